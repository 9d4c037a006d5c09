/*
 * Carries one followed user's profile and live-stream details so they can be sent between Android
 * components in a Parcel. The public constructor sets all 15 fields from its arguments.
 * writeToParcel writes those fields in a fixed order, and the private Parcel constructor,
 * reachable only through CREATOR, reads them back in that same order. With no no-argument
 * constructor, every instance is built either with all values supplied or from a Parcel.
 */
package com.brarador.buddhas.tools;

import android.os.Parcel;
import android.os.Parcelable;

public class FollowData implements Parcelable {
    public int id;
    public String username;
    public String nickname;
    public int usertype;
    public String picurl;
    public int userlevel;
    public int grade;
    public int gradeicon;
    public int ispush;
    public String guanchan_number;
    public int liveid;
    public String groupid;
    public String play_url;
    public int screen_mode;
    public int avatarLight;

    /**
     * Stores every argument as given. String arguments may be null; a Parcel writes null strings
     * and reads them back as null.
     */
    public FollowData(int id, String username, String nickname, int usertype, String picurl, int userlevel, int grade,
                      int gradeicon, int ispush, String guanchan_number, int liveid, String groupid,
                      String play_url, int screen_mode, int avatarLight) {
        this.id = id;
        this.username = username;
        this.nickname = nickname;
        this.usertype = usertype;
        this.picurl = picurl;
        this.userlevel = userlevel;
        this.grade = grade;
        this.gradeicon = gradeicon;
        this.ispush = ispush;
        this.guanchan_number = guanchan_number;
        this.liveid = liveid;
        this.groupid = groupid;
        this.play_url = play_url;
        this.screen_mode = screen_mode;
        this.avatarLight = avatarLight;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Private, so that only CREATOR builds instances from a Parcel. Each read mirrors the write at
     * the same position in writeToParcel; reading out of order would put values into the wrong
     * fields.
     */
    private FollowData(Parcel in) {
        this.id = in.readInt();
        this.username = in.readString();
        this.nickname = in.readString();
        this.usertype = in.readInt();
        this.picurl = in.readString();
        this.userlevel = in.readInt();
        this.grade = in.readInt();
        this.gradeicon = in.readInt();
        this.ispush = in.readInt();
        this.guanchan_number = in.readString();
        this.liveid = in.readInt();
        this.groupid = in.readString();
        this.play_url = in.readString();
        this.screen_mode = in.readInt();
        this.avatarLight = in.readInt();
    }

    public static final Creator<FollowData> CREATOR = new Creator<FollowData>() {
        @Override
        public FollowData createFromParcel(Parcel source) {
            return new FollowData(source);
        }

        @Override
        public FollowData[] newArray(int size) {
            return new FollowData[size];
        }
    };

    /**
     * The order here is the wire format. Any new field needs a write here and a read at the
     * matching position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.username);
        dest.writeString(this.nickname);
        dest.writeInt(this.usertype);
        dest.writeString(this.picurl);
        dest.writeInt(this.userlevel);
        dest.writeInt(this.grade);
        dest.writeInt(this.gradeicon);
        dest.writeInt(this.ispush);
        dest.writeString(this.guanchan_number);
        dest.writeInt(this.liveid);
        dest.writeString(this.groupid);
        dest.writeString(this.play_url);
        dest.writeInt(this.screen_mode);
        dest.writeInt(this.avatarLight);
    }
}
