/*
 * Parcelable record of one audio item: an int id and six strings for name, play count, times and
 * dates. Every value except audio_id is kept as text and nothing is parsed here. The Parcel
 * constructor must read the fields in the order writeToParcel writes them.
 */
package com.brarador.buddhas.tools;

import android.os.Parcel;
import android.os.Parcelable;

public class PracticeAudio implements Parcelable {

    public int audio_id;
    public String name;
    public String play_num;
    public String time_str;
    public String time_int;
    public String create_time;
    public String read_time;

	public PracticeAudio(int audio_id,String name, String play_num, String time_str, String time_int,String create_time,String read_time) {
        this.audio_id = audio_id;
        this.name = name;
        this.play_num = play_num;
        this.time_str = time_str;
        this.time_int = time_int;
        this.create_time = create_time;
        this.read_time = read_time;
	}

    /**
     * Reads one int and then six strings, matching writeToParcel; changing either method alone
     * shifts every value after the change.
     */
    public PracticeAudio(Parcel in) {
        this.audio_id = in.readInt();
        this.name = in.readString();
        this.play_num = in.readString();
        this.time_str = in.readString();
        this.time_int = in.readString();
        this.create_time = in.readString();
        this.read_time = in.readString();
    }

    /**
     * Android rebuilds single objects and arrays from a Parcel through this; it only delegates to
     * the Parcel constructor.
     */
    public static final Creator<PracticeAudio> CREATOR = new Creator<PracticeAudio>() {
        public PracticeAudio createFromParcel(Parcel in) {
            return new PracticeAudio(in);
        }
        public PracticeAudio[] newArray(int size) {
            return new PracticeAudio[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the parcel format; add any new field at the same position in both
        // methods.
        dest.writeInt(this.audio_id);
        dest.writeString(this.name);
        dest.writeString(this.play_num);
        dest.writeString(this.time_str);
        dest.writeString(this.time_int);
        dest.writeString(this.create_time);
        dest.writeString(this.read_time);
    }

}
