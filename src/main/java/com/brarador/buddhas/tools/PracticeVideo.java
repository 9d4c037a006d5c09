/*
 * Parcelable record of one video with an int id, a title, a cover url and a view count kept as
 * text. The Parcel constructor reads the four fields in the order writeToParcel writes them.
 */
package com.brarador.buddhas.tools;

import android.os.Parcel;
import android.os.Parcelable;

public class PracticeVideo implements Parcelable {

    public int vid;
    public String title;
    public String cover_url;
    public String views;

    public PracticeVideo(int vid, String title, String cover_url, String views) {
        this.vid = vid;
        this.title = title;
        this.cover_url = cover_url;
        this.views = views;
    }

    /**
     * Reads an int and then three strings; the order must match writeToParcel.
     */
    public PracticeVideo(Parcel in) {
        this.vid = in.readInt();
        this.title = in.readString();
        this.cover_url = in.readString();
        this.views = in.readString();
    }

    public static final Creator<PracticeVideo> CREATOR = new Creator<PracticeVideo>() {
        public PracticeVideo createFromParcel(Parcel in) {
            return new PracticeVideo(in);
        }
        public PracticeVideo[] newArray(int size) {
            return new PracticeVideo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep in step with the Parcel constructor, or values land in the wrong fields.
        dest.writeInt(this.vid);
        dest.writeString(this.title);
        dest.writeString(this.cover_url);
        dest.writeString(this.views);
    }

}
