/*
 * Carries a user's id, display fields, level and role numbers as public fields. The two
 * constructors differ only in sliveid: the first leaves it null, and the second sets it from its
 * second argument.
 */
package com.brarador.buddhas.tencent.logic;

/**
 * 简单用户对象，包括头像昵称等信息
 */
public class TCSimpleUserInfo {
    public String userid;
    public String sliveid;
    public String nickname;
    public String headpic;
    public int userlevel;
    public int grade;
    public int gradeicon;
    public int userrole;
    public int roomrole;

    public TCSimpleUserInfo(String userid, String nickname, String headpic,int userlevel, int grade, int gradeicon,int userrole,int roomrole) {
        this.userid = userid;
        this.nickname = nickname;
        this.headpic = headpic;
        this.userlevel = userlevel;
        this.grade = grade;
        this.gradeicon = gradeicon;
        this.userrole = userrole;
        this.roomrole = roomrole;
    }

    public TCSimpleUserInfo(String userid,String sliveid, String nickname, String headpic,int userlevel, int grade, int gradeicon,int userrole,int roomrole) {
        this.userid = userid;
        this.sliveid = sliveid;
        this.nickname = nickname;
        this.headpic = headpic;
        this.userlevel = userlevel;
        this.grade = grade;
        this.gradeicon = gradeicon;
        this.userrole = userrole;
        this.roomrole = roomrole;
    }
}
