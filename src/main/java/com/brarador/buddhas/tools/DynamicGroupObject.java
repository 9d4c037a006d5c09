/*
 * Holds one feed post, with its text, author details, counters, pictures, function entries and
 * nested comments, as a record that can be passed between Android components in a Parcel. Every
 * field is public and also has a plain getter and setter, so callers may use either. writeToParcel
 * flattens the 23 fields in a fixed order, and the Parcel constructor, reached through CREATOR,
 * reads them back in that same order. The two nested lists are rebuilt through the CREATORs of
 * FunctionObject and DynamicChildObject. DynamicImageAdapter reads pic_list to lay out its picture
 * grid.
 */
package com.brarador.buddhas.tools;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class DynamicGroupObject implements Parcelable {
    public int dynamic_id;
    public String content;
    public int uid;
    public int avatarLight;
    public String nickname;
    public String picurl;
    public int pic_type;
    /**
     * Picture addresses, one per grid cell in DynamicImageAdapter, which takes both its cell count
     * and its cell size from this list's size.
     */
    public List<String>  pic_list;
    public List<FunctionObject>  functionList;
    public int share_num;
    public int comment_num;
    public int praise_num;
    public int is_praise;
    public int update_comment_num;
    public String create_time;
    public int user_identification;
    public int redirect_type;
    public int temple_id;
    public String type_name;
    public List<DynamicChildObject> commentList;
    public int dynamic_manage;
    public int is_stick;
    public String type_string;

    /**
     * Leaves every int at 0 and every reference null. The caller fills the fields afterwards; any
     * list left null is written to a Parcel as a null marker and read back as null.
     */
    public DynamicGroupObject() {
    }

    /**
     * Stores each argument as given, lists included, so the caller's list objects are shared with
     * this post rather than copied.
     */
    public DynamicGroupObject(int dynamic_id, String content, int uid, int avatarLight, String nickname, String picurl, int pic_type, List<String> pic_list,
                              List<FunctionObject> functionList, int share_num, int comment_num, int praise_num, int is_praise, int update_comment_num,
                              String create_time, int user_identification, int redirect_type, int temple_id, String type_name,
                              List<DynamicChildObject> commentList, int dynamic_manage, int is_stick, String type_string) {
        this.dynamic_id = dynamic_id;
        this.content = content;
        this.uid = uid;
        this.avatarLight = avatarLight;
        this.nickname = nickname;
        this.picurl = picurl;
        this.pic_type = pic_type;
        this.pic_list = pic_list;
        this.functionList = functionList;
        this.share_num = share_num;
        this.comment_num = comment_num;
        this.praise_num = praise_num;
        this.is_praise = is_praise;
        this.update_comment_num = update_comment_num;
        this.create_time = create_time;
        this.user_identification = user_identification;
        this.redirect_type = redirect_type;
        this.temple_id = temple_id;
        this.type_name = type_name;
        this.commentList = commentList;
        this.dynamic_manage = dynamic_manage;
        this.is_stick = is_stick;
        this.type_string = type_string;
    }

    /**
     * The getters and setters below only read or assign the matching public field, with no checks,
     * so direct field access and accessor calls are interchangeable.
     */
    public int getDynamic_id() {
        return dynamic_id;
    }

    public void setDynamic_id(int dynamic_id) {
        this.dynamic_id = dynamic_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getAvatarLight() {
        return avatarLight;
    }

    public void setAvatarLight(int avatarLight) {
        this.avatarLight = avatarLight;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPicurl() {
        return picurl;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }

    public int getPic_type() {
        return pic_type;
    }

    public void setPic_type(int pic_type) {
        this.pic_type = pic_type;
    }

    public List<String> getPic_list() {
        return pic_list;
    }

    public void setPic_list(List<String> pic_list) {
        this.pic_list = pic_list;
    }

    public List<FunctionObject> getFunctionList() {
        return functionList;
    }

    public void setFunctionList(List<FunctionObject> functionList) {
        this.functionList = functionList;
    }

    public int getShare_num() {
        return share_num;
    }

    public void setShare_num(int share_num) {
        this.share_num = share_num;
    }

    public int getComment_num() {
        return comment_num;
    }

    public void setComment_num(int comment_num) {
        this.comment_num = comment_num;
    }

    public int getPraise_num() {
        return praise_num;
    }

    public void setPraise_num(int praise_num) {
        this.praise_num = praise_num;
    }

    public int getIs_praise() {
        return is_praise;
    }

    public void setIs_praise(int is_praise) {
        this.is_praise = is_praise;
    }

    public int getUpdate_comment_num() {
        return update_comment_num;
    }

    public void setUpdate_comment_num(int update_comment_num) {
        this.update_comment_num = update_comment_num;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public int getUser_identification() {
        return user_identification;
    }

    public void setUser_identification(int user_identification) {
        this.user_identification = user_identification;
    }

    public int getRedirect_type() {
        return redirect_type;
    }

    public void setRedirect_type(int redirect_type) {
        this.redirect_type = redirect_type;
    }

    public int getTemple_id() {
        return temple_id;
    }

    public void setTemple_id(int temple_id) {
        this.temple_id = temple_id;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public List<DynamicChildObject> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<DynamicChildObject> commentList) {
        this.commentList = commentList;
    }

    public int getDynamic_manage() {
        return dynamic_manage;
    }

    public void setDynamic_manage(int dynamic_manage) {
        this.dynamic_manage = dynamic_manage;
    }

    public int getIs_stick() {
        return is_stick;
    }

    public void setIs_stick(int is_stick) {
        this.is_stick = is_stick;
    }

    public String getType_string() {
        return type_string;
    }

    public void setType_string(String type_string) {
        this.type_string = type_string;
    }
    /**
     * Returns 0 because none of the fields holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds a post from a Parcel written by writeToParcel. Each read must match the type and
     * position of the corresponding write, because a Parcel stores no field names and a single
     * shift would misread every later value.
     */
    public DynamicGroupObject(Parcel in) {
        this.dynamic_id = in.readInt();
        this.content = in.readString();
        this.uid = in.readInt();
        this.avatarLight = in.readInt();
        this.nickname = in.readString();
        this.picurl = in.readString();
        this.pic_type = in.readInt();
        // Returns null when the list was written as null, and otherwise a new ArrayList, so the
        // unparcelled pic_list is never the sender's list object.
        this.pic_list = in.createStringArrayList();
        // Relies on FunctionObject.CREATOR to read each element exactly as
        // FunctionObject.writeToParcel wrote it.
        this.functionList = in.createTypedArrayList(FunctionObject.CREATOR);
        this.share_num = in.readInt();
        this.comment_num = in.readInt();
        this.praise_num = in.readInt();
        this.is_praise = in.readInt();
        this.update_comment_num = in.readInt();
        this.create_time = in.readString();
        this.user_identification = in.readInt();
        this.redirect_type = in.readInt();
        this.temple_id = in.readInt();
        this.type_name = in.readString();
        // Elements are rebuilt by DynamicChildObject.CREATOR, so that class's write and read order
        // must also agree for this post to decode.
        this.commentList = in.createTypedArrayList(DynamicChildObject.CREATOR);
        this.dynamic_manage = in.readInt();
        this.is_stick = in.readInt();
        this.type_string = in.readString();
    }

    /**
     * Lets Android recreate posts from a Parcel and allocate typed arrays, for example when a post
     * travels inside an Intent or Bundle.
     */
    public static final Creator<DynamicGroupObject> CREATOR = new Creator<DynamicGroupObject>() {
        @Override
        public DynamicGroupObject createFromParcel(Parcel source) {
            return new DynamicGroupObject(source);
        }

        @Override
        public DynamicGroupObject[] newArray(int size) {
            return new DynamicGroupObject[size];
        }
    };

    /**
     * Writes the fields in the same order the Parcel constructor reads them. Adding a field means
     * inserting a write here and a read there at the same position; flags is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.dynamic_id);
        dest.writeString(this.content);
        dest.writeInt(this.uid);
        dest.writeInt(this.avatarLight);
        dest.writeString(this.nickname);
        dest.writeString(this.picurl);
        dest.writeInt(this.pic_type);
        // A null list is written as a length of -1 so the reader can restore null.
        dest.writeStringList(pic_list);
        dest.writeTypedList(functionList);
        dest.writeInt(this.share_num);
        dest.writeInt(this.comment_num);
        dest.writeInt(this.praise_num);
        dest.writeInt(this.is_praise);
        dest.writeInt(this.update_comment_num);
        dest.writeString(this.create_time);
        dest.writeInt(this.user_identification);
        dest.writeInt(this.redirect_type);
        dest.writeInt(this.temple_id);
        dest.writeString(this.type_name);
        // Each comment is written through its own writeToParcel, and a null element is marked so
        // the reader gets null back.
        dest.writeTypedList(commentList);
        dest.writeInt(this.dynamic_manage);
        dest.writeInt(this.is_stick);
        dest.writeString(this.type_string);
    }
}
