/*
 * Carries one comment and can be passed through a Parcel. The Parcel constructor reads fields in
 * exactly the order writeToParcel writes them, with ints and strings interleaved. Adding or
 * reordering a field therefore needs the same change in both places, or every later field is read
 * wrongly.
 */
package com.brarador.buddhas.tools;

import android.os.Parcel;
import android.os.Parcelable;

public class DynamicChildObject implements Parcelable {

	public int comment_id;
	public String nickname;
	public String picurl;
	public String create_time;
	public String content;
	public int to_uid;
	public String to_name;
	public int userid;
	/**
	 * Passed to RegHelper.getMemberRole by DynamicChildAdapter to choose the role badge.
	 */
	public int user_identification;
	/**
	 * A value of 1 makes DynamicChildAdapter draw the avatar cover; any other value does not.
	 */
	public int avatarLight;


	public DynamicChildObject(int comment_id, String nickname, String picurl, String create_time, String content, int to_uid, String to_name, int userid, int user_identification, int avatarLight){

		this.comment_id = comment_id;
		this.nickname = nickname;
		this.picurl = picurl;
		this.create_time = create_time;
		this.content = content;
		this.to_uid = to_uid;
		this.to_name = to_name;
		this.userid = userid;
		this.user_identification = user_identification;
		this.avatarLight = avatarLight;
	}


	public DynamicChildObject(Parcel in) {

		comment_id = in.readInt();
		nickname = in.readString();
		picurl = in.readString();
		create_time = in.readString();
		content = in.readString();
		to_uid = in.readInt();
		to_name = in.readString();
		userid = in.readInt();
		user_identification = in.readInt();
		avatarLight = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {


		out.writeInt(comment_id);
		out.writeString(nickname);
		out.writeString(picurl);
		out.writeString(create_time);
		out.writeString(content);
		out.writeInt(to_uid);
		out.writeString(to_name);
		out.writeInt(userid);
		out.writeInt(user_identification);
		out.writeInt(avatarLight);
	}

	/**
	 * Lets Android rebuild instances and arrays from a Parcel, delegating to the Parcel
	 * constructor.
	 */
	public static final Creator<DynamicChildObject> CREATOR = new Creator<DynamicChildObject>() {
		@Override
		public DynamicChildObject createFromParcel(Parcel in) {
			return new DynamicChildObject(in);
		}

		@Override
		public DynamicChildObject[] newArray(int size) {
			return new DynamicChildObject[size];
		}
	};
}
