/*
 * Parcelable record of one scripture entry: id, name, picture, play count, creation and read
 * times, a tag, an introduction and an author. Both ints are written first and seventh, between
 * the strings, so the Parcel constructor must keep exactly the same order. The string fields are
 * stored as given, with no parsing or defaults.
 */
package com.brarador.buddhas.tools;

import android.os.Parcel;
import android.os.Parcelable;

public class PracticeScripture implements Parcelable {

    public int jingwen_id;
    public String jingwen_name;
    public String picurl;
    public String play_num;
    public String create_time;
    public String read_time;
    public int jingwen_tag;
    public String introduction;
    public String author;

	/**
	 * Nine positional parameters, most of them strings, so a swap between neighbouring strings
	 * compiles silently.
	 */
	public PracticeScripture(int jingwen_id, String jingwen_name, String picurl, String play_num, String create_time,String read_time,int jingwen_tag,String introduction,String author) {
        this.jingwen_id = jingwen_id;
        this.jingwen_name = jingwen_name;
        this.picurl = picurl;
        this.play_num = play_num;
        this.create_time = create_time;
        this.read_time = read_time;
        this.jingwen_tag = jingwen_tag;
        this.introduction = introduction;
        this.author = author;
	}

    /**
     * Reads int, five strings, int, two strings, matching writeToParcel; a mismatch misreads every
     * later field.
     */
    public PracticeScripture(Parcel in) {
        this.jingwen_id = in.readInt();
        this.jingwen_name = in.readString();
        this.picurl = in.readString();
        this.play_num = in.readString();
        this.create_time = in.readString();
        this.read_time = in.readString();
        this.jingwen_tag = in.readInt();
        this.introduction = in.readString();
        this.author = in.readString();
    }

    /**
     * Lets Android rebuild objects and arrays from a Parcel by delegating to the Parcel
     * constructor.
     */
    public static final Creator<PracticeScripture> CREATOR = new Creator<PracticeScripture>() {
        public PracticeScripture createFromParcel(Parcel in) {
            return new PracticeScripture(in);
        }
        public PracticeScripture[] newArray(int size) {
            return new PracticeScripture[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel format; any change here needs the same change in the Parcel
        // constructor.
        dest.writeInt(this.jingwen_id);
        dest.writeString(this.jingwen_name);
        dest.writeString(this.picurl);
        dest.writeString(this.play_num);
        dest.writeString(this.create_time);
        dest.writeString(this.read_time);
        dest.writeInt(this.jingwen_tag);
        dest.writeString(this.introduction);
        dest.writeString(this.author);
    }

}
