/*
 * Holds a live id, a user's id and profile strings, and two booking ints, and passes them between
 * Android components as a Parcelable. writeToParcel and the private Parcel constructor use the
 * same field order (two ints, four strings, two ints) and must be changed together.
 */
package com.brarador.buddhas.tools;

import android.os.Parcel;
import android.os.Parcelable;

public class BespeakObject implements Parcelable {
    public int liveid;
    public int uid;
    public String username;
    public String nickname;
    public String picurl;
    public String idiograph;
    public int booking;
    public int booking_nums;

    /**
     * Needed by the Parcelable contract; newArray returns an array filled with nulls.
     */
    public static final Parcelable.Creator<BespeakObject> CREATOR = new Creator<BespeakObject>(){
        @Override
        public BespeakObject createFromParcel(Parcel source) {
            return new BespeakObject( source );
        }

        @Override
        public BespeakObject[] newArray(int size) {
            return new BespeakObject[size];
        }
    };

    public BespeakObject( int liveid, int uid, String username, String nickname, String picurl, String idiograph, int booking, int nums  ){
        this.liveid = liveid;
        this.uid = uid;
        this.username = username;
        this.nickname = nickname;
        this.picurl = picurl;
        this.idiograph = idiograph;
        this.booking = booking;
        this.booking_nums = nums;
    }

    /**
     * Reads in exactly the order writeToParcel writes; any mismatch shifts every later field.
     */
    private BespeakObject(Parcel in) {
        this.liveid = in.readInt();
        this.uid = in.readInt();
        this.username = in.readString();
        this.nickname = in.readString();
        this.picurl = in.readString();
        this.idiograph = in.readString();
        this.booking = in.readInt();
        this.booking_nums = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt( liveid );
        dest.writeInt( uid );
        dest.writeString( username );
        dest.writeString( nickname );
        dest.writeString( picurl );
        dest.writeString( idiograph );
        dest.writeInt( booking );
        dest.writeInt( booking_nums );
    }

}
