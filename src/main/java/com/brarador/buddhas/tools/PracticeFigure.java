/*
 * Parcelable record of one figure with an id, a name, a picture url and text content.
 * writeToParcel and the Parcel constructor must handle these four fields in the same order.
 */
package com.brarador.buddhas.tools;

import android.os.Parcel;
import android.os.Parcelable;

public class PracticeFigure implements Parcelable {

    public int id;
    public String name;
    public String picurl;
    public String content;

	public PracticeFigure(int id, String name, String picurl, String content) {
        this.id = id;
        this.name = name;
        this.picurl = picurl;
        this.content = content;
	}

    /**
     * Reads an int and then three strings in the order writeToParcel writes them.
     */
    public PracticeFigure(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.picurl = in.readString();
        this.content = in.readString();
    }

    public static final Creator<PracticeFigure> CREATOR = new Creator<PracticeFigure>() {
        public PracticeFigure createFromParcel(Parcel in) {
            return new PracticeFigure(in);
        }
        public PracticeFigure[] newArray(int size) {
            return new PracticeFigure[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep in step with the Parcel constructor, because a mismatch puts values into the wrong
        // fields.
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.picurl);
        dest.writeString(this.content);
    }

}
