/*
 * A gift category, made of an id, a name and its gifts, that can be passed through a Parcel.
 * writeToParcel writes cateid, name and the gift list in that order, and the Parcel constructor
 * reads them back in the same order, so the two must change together.
 */
package com.brarador.buddhas.tools;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class GiftGroupData implements Parcelable{
	public int cateid;
	public String name;
	public List<GiftChildData> childlist;
	
	public GiftGroupData(int cateid,String name,List<GiftChildData> childlist){
		this.cateid = cateid;
		this.name = name;
		this.childlist = childlist;
	}
	
	/**
	 * Gives readTypedList an empty list to fill.
	 */
	private GiftGroupData(){
		this.childlist = new ArrayList<GiftChildData>();
	}
	
	public GiftGroupData(Parcel in){
		this();
		cateid = in.readInt();
		name = in.readString();
		in.readTypedList(childlist,GiftChildData.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(cateid);
		dest.writeString(name);
		dest.writeTypedList(childlist);
	}
	
	public static final Parcelable.Creator<GiftGroupData> CREATOR =  new Parcelable.Creator<GiftGroupData>() {

		@Override
		public GiftGroupData createFromParcel(Parcel source) {
			return new GiftGroupData(source);
		}

		@Override
		public GiftGroupData[] newArray(int size) {
			return new GiftGroupData[size];
		}
	};
}
