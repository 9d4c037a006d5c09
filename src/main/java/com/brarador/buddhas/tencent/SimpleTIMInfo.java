/*
 * Holds the values of one chat or notice item in public mutable fields. Each constructor fills
 * only its own subset and leaves the rest null or 0, so a reader must know which constructor built
 * an instance. The message text lands in different fields: the three- and five-string constructors
 * store it in reason, the four-string ones in chatMsg.
 */
package com.brarador.buddhas.tencent;

import com.brarador.buddhas.tencent.logic.TCChatEntity;

public class SimpleTIMInfo {
	public String chatUserid;
	public String chatNickname;
	public String chatImuserid;
	public String chatMsg;
	public int chatStatus;
	public TCChatEntity chatEntity;
	public String reason;
	public String chatLinkUrl;
	public String chatNotice;
	public SimpleTIMInfo(){

	}
	/**
	 * guannum is stored in chatNotice and s_userid in chatUserid.
	 */
	public SimpleTIMInfo(int status, String guannum, String s_userid){
		chatStatus = status;
		chatUserid = s_userid;
		chatNotice = guannum;
	}
	public SimpleTIMInfo(int status, String notice){
		chatStatus = status;
		chatNotice = notice;
	}
	public SimpleTIMInfo(String msg){
		chatMsg = msg;
	}
	public SimpleTIMInfo(TCChatEntity entity){
		chatEntity = entity;
	}
	public SimpleTIMInfo(String userid, String imuserid, String msg){//自定义消息
		chatUserid = userid;
		chatImuserid = imuserid;
		reason = msg;
	}
	public SimpleTIMInfo(String userid, String nickname, String imuserid, String url, String msg){
		chatUserid = userid;
		chatNickname = nickname;
		chatImuserid = imuserid;
		chatLinkUrl = url;
		reason = msg;
	}
	public SimpleTIMInfo(String userid, String nickname, String imuserid, String msg){//自定义其他消息
		chatUserid = userid;
		chatNickname = nickname;
		chatImuserid = imuserid;
		chatMsg = msg;
	}
	public SimpleTIMInfo(String userid, String nickname, String imuserid, String msg, int status){//自定义其他消息
		chatUserid = userid;
		chatNickname = nickname;
		chatImuserid = imuserid;
		chatMsg = msg;
		chatStatus = status;
	}

}
