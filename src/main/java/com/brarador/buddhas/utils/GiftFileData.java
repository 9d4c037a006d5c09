/*
 * Parcelable holder for a gift file's MD5, name and path, so it can travel in an Intent or Bundle.
 */
package com.brarador.buddhas.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class GiftFileData implements Parcelable {

	public String fileMd5;

	public String fileName;

	public String filePath;

	public GiftFileData(String fileMd5,String fileName,String filePath) {
		this.fileMd5 = fileMd5;
		this.fileName = fileName;
		this.filePath = filePath;
	}

	/**
	 * Reads in the same order writeToParcel writes: MD5, name, path.
	 */
	public GiftFileData(Parcel in){
		fileMd5 = in.readString();
		fileName = in.readString();
		filePath = in.readString();
	}

	public static final Parcelable.Creator<GiftFileData> CREATOR = new Parcelable.Creator<GiftFileData>() {

		@Override
		public GiftFileData createFromParcel(Parcel in) {
			return new GiftFileData(in);
		}

		@Override
		public GiftFileData[] newArray(int size) {
			return new GiftFileData[size];
		}
	};

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(fileMd5);
		out.writeString(fileName);
		out.writeString(filePath);
	}
}
