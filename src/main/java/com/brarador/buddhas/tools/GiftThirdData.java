/*
 * Parcelable holder for one combo option of a gift, built by GiftPackageLoader from each item's
 * liansong entries. writeToParcel and the Parcel constructor must handle the same ten fields in
 * the same order, or the values are read into the wrong fields. thirdSelect and the two local path
 * fields are never parceled, so an unparceled copy always has false and empty paths.
 */
package com.brarador.buddhas.tools;

import android.os.Parcel;
import android.os.Parcelable;

public class GiftThirdData implements Parcelable {
    public int liansong_id;
    public int nums;
    public String unit;
    public String nums_txt;
    public String desccontent;
    public String animate_type;
    public String animate_file;
    public String animate_file_h;
    public int is_animate;
    public int is_online;
    /**
     * Selection state for this option; it starts false and is not written to the parcel.
     */
    public boolean thirdSelect = false;
    /**
     * Local file path for animate_file, empty until set elsewhere; not parceled.
     */
    public String animate_file_path = ""; //本地连送连送礼物文件地址
    /**
     * Local file path for animate_file_h, empty until set elsewhere; not parceled.
     */
    public String animate_file_h_path = ""; //本地连送连送礼物文件地址
	public GiftThirdData(int liansong_id,int nums,String unit,String nums_txt,String desccontent,String animate_type,String animate_file,String animate_file_h,int is_animate
            ,int is_online) {
        this.liansong_id = liansong_id;
        this.nums = nums;
        this.unit = unit;
        this.nums_txt = nums_txt;
        this.desccontent = desccontent;
        this.animate_type = animate_type;
        this.animate_file = animate_file;
        this.animate_file_h = animate_file_h;
        this.is_animate = is_animate;
        this.is_online = is_online;
        this.animate_file_path = "";
        this.animate_file_h_path = "";
	}

    /**
     * Reads in the exact order of writeToParcel: two ints, six strings, two ints. The field
     * initializers leave thirdSelect false and both paths empty in the copy.
     */
    public GiftThirdData(Parcel in) {
        this.liansong_id = in.readInt();
        this.nums = in.readInt();
        this.unit = in.readString();
        this.nums_txt = in.readString();
        this.desccontent = in.readString();
        this.animate_type = in.readString();
        this.animate_file = in.readString();
        this.animate_file_h = in.readString();
        this.is_animate = in.readInt();
        this.is_online = in.readInt();
    }

    /**
     * Android uses this to rebuild objects and arrays from a Parcel; it only delegates to the
     * Parcel constructor.
     */
    public static final Creator<GiftThirdData> CREATOR = new Creator<GiftThirdData>() {
        public GiftThirdData createFromParcel(Parcel in) {
            return new GiftThirdData(in);
        }
        public GiftThirdData[] newArray(int size) {
            return new GiftThirdData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the format contract shared with the Parcel constructor; add a new field
        // at the same position in both.
        dest.writeInt(this.liansong_id);
        dest.writeInt(this.nums);
        dest.writeString(this.unit);
        dest.writeString(this.nums_txt);
        dest.writeString(this.desccontent);
        dest.writeString(this.animate_type);
        dest.writeString(this.animate_file);
        dest.writeString(this.animate_file_h);
        dest.writeInt(this.is_animate);
        dest.writeInt(this.is_online);
    }

}
