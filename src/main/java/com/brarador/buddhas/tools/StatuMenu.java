/*
 * Id and title pair made Parcelable. Both fields are written and read in the same order, id then
 * title.
 */
package com.brarador.buddhas.tools;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 菜单/排序项（放进 Bundle 传给分类页，所以是 Parcelable）
 */
public class StatuMenu implements Parcelable {
    public int id;
    public String title;

    public StatuMenu(int id, String title) {
        this.id = id;
        this.title = title;
    }

    /**
     * The read order must match writeToParcel; changing one without the other scrambles the
     * fields.
     */
    protected StatuMenu(Parcel in) {
        id = in.readInt();
        title = in.readString();
    }

    /**
     * Android looks up this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<StatuMenu> CREATOR = new Creator<StatuMenu>() {
        public StatuMenu createFromParcel(Parcel in) {
            return new StatuMenu(in);
        }

        public StatuMenu[] newArray(int size) {
            return new StatuMenu[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
    }
}
