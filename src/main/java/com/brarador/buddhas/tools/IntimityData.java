/*
 * Parcelable holder for one user entry: profile and level values, an amount, and the fields of a
 * live room (id, group, play url, screen mode). All fourteen fields are public, set by the
 * constructor and written to the parcel. The Parcel constructor must read them in the same order
 * and with the same types as writeToParcel.
 */
package com.brarador.buddhas.tools;

import android.os.Parcel;
import android.os.Parcelable;

public class IntimityData implements Parcelable {
    public int id;
    public String nickname;
    public int usertype;
    public int userlevel;
    public int grade;
    public int gradeicon;
    public String picurl;
    public int amount;
    public String guanchan_number;
    public int liveid;
    public String groupid;
    public String play_url;
    public int screen_mode;
    public int avatarLight;
	/**
	 * Fourteen positional parameters with several neighbouring ints and strings, so swapped
	 * arguments of the same type still compile; keep the call order matched to this list.
	 */
	public IntimityData(int id, String nickname, int usertype, int userlevel, int grade, int gradeicon, String picurl,int amount,String guanchan_number,int liveid,String groupid,String play_url,int screen_mode,int avatarLight) {
        this.id = id;
        this.nickname = nickname;
        this.usertype = usertype;
        this.userlevel = userlevel;
        this.grade = grade;
        this.gradeicon = gradeicon;
        this.picurl = picurl;
        this.amount = amount;
        this.guanchan_number = guanchan_number;
        this.liveid = liveid;
        this.groupid = groupid;
        this.play_url = play_url;
        this.screen_mode = screen_mode;
        this.avatarLight = avatarLight;
	}

    /**
     * Private, so it is reached only through CREATOR when Android unparcels the object.
     */
    private IntimityData(Parcel in) {
        this.id = in.readInt();
        this.nickname = in.readString();
        this.usertype = in.readInt();
        this.userlevel = in.readInt();
        this.grade = in.readInt();
        this.gradeicon = in.readInt();
        this.picurl = in.readString();
        this.amount = in.readInt();
        this.guanchan_number = in.readString();
        this.liveid = in.readInt();
        this.groupid = in.readString();
        this.play_url = in.readString();
        this.screen_mode = in.readInt();
        this.avatarLight = in.readInt();
    }

    /**
     * Lets Android build single objects and arrays from a Parcel by delegating to the private
     * constructor.
     */
    public static final Creator<IntimityData> CREATOR = new Creator<IntimityData>() {
        public IntimityData createFromParcel(Parcel in) {
            return new IntimityData(in);
        }
        public IntimityData[] newArray(int size) {
            return new IntimityData[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Ints and strings alternate here, so a reorder or a type change in only one of the two
        // methods misreads every later field.
        dest.writeInt(this.id);
        dest.writeString(this.nickname);
        dest.writeInt(this.usertype);
        dest.writeInt(this.userlevel);
        dest.writeInt(this.grade);
        dest.writeInt(this.gradeicon);
        dest.writeString(this.picurl);
        dest.writeInt(this.amount);
        dest.writeString(this.guanchan_number);
        dest.writeInt(this.liveid);
        dest.writeString(this.groupid);
        dest.writeString(this.play_url);
        dest.writeInt(this.screen_mode);
        dest.writeInt(this.avatarLight);
    }

}
