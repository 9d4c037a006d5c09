/*
 * Pairs a picture address with a function string and parcels both as two strings, pic_url first;
 * DynamicGroupObject relies on this when it writes and rebuilds its functionList.
 */
package com.brarador.buddhas.tools;

import android.os.Parcel;
import android.os.Parcelable;

public class FunctionObject implements Parcelable{
    public String pic_url;
    public String func;

    public FunctionObject(String pic_url, String func) {
        this.pic_url = pic_url;
        this.func = func;
    }

    @Override
    public int describeContents() {
        return 0;
    }
    /**
     * Reads the two strings in the order writeToParcel wrote them; either one may come back null.
     */
    public FunctionObject(Parcel in) {
        this.pic_url = in.readString();
        this.func = in.readString();
    }

    public static final Creator<FunctionObject> CREATOR = new Creator<FunctionObject>() {
        @Override
        public FunctionObject createFromParcel(Parcel source) {
            return new FunctionObject(source);
        }

        @Override
        public FunctionObject[] newArray(int size) {
            return new FunctionObject[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.pic_url);
        dest.writeString(this.func);
    }
}
