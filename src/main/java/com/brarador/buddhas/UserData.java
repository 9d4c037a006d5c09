/*
 * Holds one user's ids, type and level codes, token, phone and display strings as a mutable bean
 * that Android can pass between components as a Parcelable. Values come in through the full
 * constructor or by reading back a Parcel written by writeToParcel, and the two sides rely on
 * handling the same fields in the same order. toString renders the fields as a JSON string for
 * text output.
 */
package com.brarador.buddhas;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class UserData implements Parcelable{

    private int userid;
    private String username;
    private String token;
    private int usertype;
    private int accounttype;
    private int userlevel;
    private int grade;
    private int gradeicon;
    private int templetype;
    private int authtype;
    private String userphoto;
    private String nickname;
    private String anchorname;
    private String anchorcover;
    private String useridiograph;
    private String brief;
    private String userphone;
    private String guanNumber;
    /**
     * Not a parameter of the full constructor, so it stays 0 there until setInfoPercent is called.
     * It is carried through Parcels but left out of toString.
     */
    private int infoPercent;

    /**
     * Sets every field except infoPercent from the arguments. Strings are stored as given, so a
     * null argument stays null.
     */
    public UserData(int userid, String username, String token, int usertype, int accounttype, int userlevel, int grade,
                    int gradeicon, int templetype, int authtype, String userphoto, String nickname,
                    String anchorname, String anchorcover, String useridiograph, String brief,
                    String userphone, String guanNumber) {
        super();
        this.userid = userid;
        this.username = username;
        this.token = token;
        this.usertype = usertype;
        this.accounttype = accounttype;
        this.userlevel = userlevel;
        this.grade = grade;
        this.gradeicon = gradeicon;
        this.templetype = templetype;
        this.authtype = authtype;
        this.userphoto = userphoto;
        this.nickname = nickname;
        this.anchorname = anchorname;
        this.anchorcover = anchorcover;
        this.useridiograph = useridiograph;
        this.brief = brief;
        this.userphone = userphone;
        this.guanNumber = guanNumber;
    }

    /**
     * Rebuilds an instance from a Parcel written by writeToParcel. A Parcel holds no field names,
     * so each read must match the write at the same position in type and order. Swapping two
     * readString calls would swap those values, and reading an int where a String was written
     * would misalign every field after it.
     */
    public UserData(Parcel in){
        super();
        userid = in.readInt();
        username = in.readString();
        token = in.readString();
        usertype = in.readInt();
        accounttype = in.readInt();
        userlevel = in.readInt();
        grade = in.readInt();
        gradeicon = in.readInt();
        templetype = in.readInt();
        authtype = in.readInt();
        userphoto = in.readString();
        nickname = in.readString();
        anchorname = in.readString();
        anchorcover = in.readString();
        useridiograph = in.readString();
        brief = in.readString();
        userphone = in.readString();
        guanNumber = in.readString();
        infoPercent = in.readInt();
    }

    public int getInfoPercent() {
        return infoPercent;
    }

    public void setInfoPercent(int infoPercent) {
        this.infoPercent = infoPercent;
    }

    public int getUserid() {
        return userid;
    }

    /**
     * Package-private, so only code in com.brarador.buddhas can change the id after construction.
     * The username setter below is restricted the same way.
     */
    void setUserid(int userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    void setUsername(String username) {
        this.username = username;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getUsertype() {
        return usertype;
    }

    public void setUsertype(int usertype) {
        this.usertype = usertype;
    }

    public int getAccounttype() {
        return accounttype;
    }

    public void setAccounttype(int accounttype) {
        this.accounttype = accounttype;
    }

    public int getUserlevel() {
        return userlevel;
    }

    public void setUserlevel(int userlevel) {
        this.userlevel = userlevel;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public int getGradeicon() {
        return gradeicon;
    }

    public void setGradeicon(int gradeicon) {
        this.gradeicon = gradeicon;
    }

    public int getTempletype() {
        return templetype;
    }

    public void setTempletype(int templetype) {
        this.templetype = templetype;
    }

    public int getAuthtype() {
        return authtype;
    }

    public void setAuthtype(int authtype) {
        this.authtype = authtype;
    }

    public String getUserphoto() {
        return userphoto;
    }

    public void setUserphoto(String userphoto) {
        this.userphoto = userphoto;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAnchorname() {
        return anchorname;
    }

    public void setAnchorname(String anchorname) {
        this.anchorname = anchorname;
    }

    public String getAnchorcover() {
        return anchorcover;
    }

    public void setAnchorcover(String anchorcover) {
        this.anchorcover = anchorcover;
    }

    public String getUseridiograph() {
        return useridiograph;
    }

    public void setUseridiograph(String useridiograph) {
        this.useridiograph = useridiograph;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getUserphone() {
        return userphone;
    }

    public void setUserphone(String userphone) {
        this.userphone = userphone;
    }

    public String getGuanNumber() {
        return guanNumber;
    }

    public void setGuanNumber(String guanNumber) {
        this.guanNumber = guanNumber;
    }

    @Override
    public int describeContents() {
        // Every field is an int or a String and none is a file descriptor, so there are no special
        // contents to flag.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // A field added to the class must be written here and read back in the Parcel constructor
        // at the same position. writeString accepts null, and the matching readString returns
        // null.
        out.writeInt(userid);
        out.writeString(username);
        out.writeString(token);
        out.writeInt(usertype);
        out.writeInt(accounttype);
        out.writeInt(userlevel);
        out.writeInt(grade);
        out.writeInt(gradeicon);
        out.writeInt(templetype);
        out.writeInt(authtype);
        out.writeString(userphoto);
        out.writeString(nickname);
        out.writeString(anchorname);
        out.writeString(anchorcover);
        out.writeString(useridiograph);
        out.writeString(brief);
        out.writeString(userphone);
        out.writeString(guanNumber);
        out.writeInt(infoPercent);
    }

    @Override
    public String toString() {
        // Builds one JSON key per field, named after the field, except infoPercent. Android's
        // JSONObject.put removes the key when the value is null, so a null username leaves
        // "username" out of the output instead of printing null.
        try {
            JSONObject jobj = new JSONObject();
            jobj.put("userid", userid);
            jobj.put("username", username);
            jobj.put("token", token);
            jobj.put("usertype", usertype);
            jobj.put("accounttype", accounttype);
            jobj.put("userlevel", userlevel);
            jobj.put("grade", grade);
            jobj.put("gradeicon", gradeicon);
            jobj.put("templetype", templetype);
            jobj.put("authtype", authtype);
            jobj.put("userphoto", userphoto);
            jobj.put("nickname", nickname);
            jobj.put("anchorname", anchorname);
            jobj.put("anchorcover", anchorcover);
            jobj.put("useridiograph", useridiograph);
            jobj.put("brief", brief);
            jobj.put("userphone", userphone);
            jobj.put("guanNumber", guanNumber);
            return jobj.toString();
        } catch (Exception e) {
        }
        // Reached only when building the JSON threw; the exception is discarded and the caller
        // receives null instead of a string.
        return null;
    }

    /**
     * Android looks up this public static final field named CREATOR to turn a Parcel back into
     * UserData. createFromParcel delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<UserData> CREATOR = new Parcelable.Creator<UserData>() {
        @Override
        public UserData createFromParcel(Parcel source) {
            return new UserData(source);
        }

        @Override
        public UserData[] newArray(int size) {
            // Only allocates an array of nulls of the requested size for the framework to fill.
            return new UserData[size];
        }
    };

}
