/*
 * Describes one gift entry, with its price, animation files and a nested list of GiftThirdData,
 * and carries it between Android components in a Parcel. The two constructors differ only in
 * whether gitfNums and gitfEndTime are supplied. The fields after gitfEndTime hold local display
 * and loading state. writeToParcel does not write them, so a copy rebuilt through CREATOR starts
 * with them at their initial values.
 */
package com.brarador.buddhas.tools;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class GiftChildData implements Parcelable{
    public int id;
    public String name;
    public String face;
    public int price;
    public int is_animate;
    public int is_online;
    public String multiple;
    public String desccontent;
    public String animate_type;
    public String animate_file;
    public String animate_file_h;
    public int corner_mark;
    public List<GiftThirdData> liansonglist;
    /**
     * Starts at 0, but both constructors and the Parcel constructor overwrite it.
     */
    public int giftType = 0;
    public int gitfNums;
    public String gitfEndTime;

    /**
     * giftSelect, the two path fields and loader_progress are never parcelled. After a Parcel
     * round trip they fall back to these initializers, losing any selection or load progress set
     * on the sender's copy.
     */
    public boolean giftSelect = false;
    public String animate_file_path = "";
    public String animate_file_h_path = "";
    public int loader_progress = 0;

    /**
     * Leaves gitfNums at 0 and gitfEndTime null, and writeToParcel then sends those values for the
     * two fields.
     */
    public GiftChildData(int id, String name, String face, int price, int is_animate, int is_online,
                         String multiple, String desccontent, String animate_type, String animate_file,
                         String animate_file_h, int corner_mark, List<GiftThirdData> liansonglist,int giftType) {
        this.id = id;
        this.name = name;
        this.face = face;
        this.price = price;
        this.is_animate = is_animate;
        this.is_online = is_online;
        this.multiple = multiple;
        this.desccontent = desccontent;
        this.animate_type = animate_type;
        this.animate_file = animate_file;
        this.animate_file_h = animate_file_h;
        this.corner_mark = corner_mark;
        this.liansonglist = liansonglist;
        this.giftType = giftType;

        // Sets the local loading state to the same values the field initializers give.
        this.animate_file_path = "";
        this.animate_file_h_path = "";
        this.loader_progress = 0;
    }

    public GiftChildData(int id, String name, String face, int price, int is_animate, int is_online,
                         String multiple, String desccontent, String animate_type, String animate_file,
                         String animate_file_h, int corner_mark, List<GiftThirdData> liansonglist,int giftType,int gitfNums,String gitfEndTime) {
        this.id = id;
        this.name = name;
        this.face = face;
        this.price = price;
        this.is_animate = is_animate;
        this.is_online = is_online;
        this.multiple = multiple;
        this.desccontent = desccontent;
        this.animate_type = animate_type;
        this.animate_file = animate_file;
        this.animate_file_h = animate_file_h;
        this.corner_mark = corner_mark;
        this.liansonglist = liansonglist;
        this.giftType = giftType;
        this.gitfNums = gitfNums;
        this.gitfEndTime = gitfEndTime;

        this.animate_file_path = "";
        this.animate_file_h_path = "";
        this.loader_progress = 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads gitfNums, gitfEndTime and giftType last, in that order, mirroring writeToParcel rather
     * than the constructor's argument order. Any change to either side must keep the positions
     * equal.
     */
    public GiftChildData(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.face = in.readString();
        this.price = in.readInt();
        this.is_animate = in.readInt();
        this.is_online = in.readInt();
        this.multiple = in.readString();
        this.desccontent = in.readString();
        this.animate_type = in.readString();
        this.animate_file = in.readString();
        this.animate_file_h = in.readString();
        this.corner_mark = in.readInt();
        // Elements are rebuilt by GiftThirdData.CREATOR, and a list written as null comes back
        // null.
        this.liansonglist = in.createTypedArrayList(GiftThirdData.CREATOR);
        this.gitfNums = in.readInt();
        this.gitfEndTime = in.readString();
        this.giftType = in.readInt();
    }

    public static final Creator<GiftChildData> CREATOR = new Creator<GiftChildData>() {
        @Override
        public GiftChildData createFromParcel(Parcel source) {
            return new GiftChildData(source);
        }

        @Override
        public GiftChildData[] newArray(int size) {
            return new GiftChildData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.face);
        dest.writeInt(this.price);
        dest.writeInt(this.is_animate);
        dest.writeInt(this.is_online);
        dest.writeString(this.multiple);
        dest.writeString(this.desccontent);
        dest.writeString(this.animate_type);
        dest.writeString(this.animate_file);
        dest.writeString(this.animate_file_h);
        dest.writeInt(this.corner_mark);
        dest.writeTypedList(this.liansonglist);
        // These three values follow the nested list so that the read side takes them in the same
        // sequence.
        dest.writeInt(this.gitfNums);
        dest.writeString(this.gitfEndTime);
        dest.writeInt(this.giftType);
    }
}
