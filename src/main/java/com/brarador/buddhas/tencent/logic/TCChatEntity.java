/*
 * Holds the fields of one chat or gift message: sender identity and roles, text, display style,
 * and gift details. It is a plain mutable bean that other code fills through setters and reads
 * through getters. Equality and hashing look at only three fields: message type, senderName and
 * context. Two entries with those three fields equal count as the same message in hash-based
 * collections, even if their gift fields, timestamps or nickName differ.
 */
package com.brarador.buddhas.tencent.logic;

/**
 * 聊天消息的实体类，包括消息发送方的昵称、id等
 */
public class TCChatEntity {
    private String senderName;              //发送者昵称
    private String nickName;                //发送者昵称
    private String dateContent;             //发送时间
    private String context;                 //消息内容
    private String animateType;             //文字背景类型
    private String headpic;                 //头像
    private String identifier;              //发送者ID
    /**
     * Starts false, so an entity built without calling setAnchor reports a non-anchor sender.
     */
    private boolean isAnchor = false;       //是否为主播
    private int userRole;                   //用户角色
    private int type;                       //消息类型
    private String multiple;                //礼物倍数
    private String giftContext;             //礼物背景图

    private String giftName;                //礼物名字
    /**
     * The gift category number as received; it is separate from giftAnim and from the
     * message-level type.
     */
    private int giftType;
    private int giftId;                     //礼物id
    private String giftUrl;                 //礼物图片地址
    private String giftVersion;             //礼物版本
    private int giftNumber;                 //礼物个数
    private int giftPrice;                  //礼物金额 培养费   原力币
    private int giftYuanliNum;              //礼物锐单值
    private int giftAnim;                   //礼物动画 type

    private int roomrole;
    private int chatLevel;
    /**
     * Public as well as exposed through getGrade/setGrade, so it can be changed directly or
     * through the accessors with the same result.
     */
    public int grade;
    /**
     * Public for the same reason as grade; the accessors and direct field access see one value.
     */
    public int gradeicon;

    private String specialgift_tag;
    private int yuanliAdd;                  //锐单值增加
    private int jindu;                     //个人中心修炼时间


    public int getUserRole() {
        return userRole;
    }


    public void setUserRole(int userRole) {
        this.userRole = userRole;
    }

    public int getRoomrole() {
        return roomrole;
    }


    public void setRoomrole(int roomrole) {
        this.roomrole = roomrole;
    }

    public int getChatLevel() {
        return chatLevel;
    }

    public void setChatLevel(int chatLevel) {
        this.chatLevel = chatLevel;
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

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getNickName() {

        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadpic() {
        return headpic;
    }

    public void setHeadpic(String headpic) {
        this.headpic = headpic;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public boolean isAnchor() {
        return isAnchor;
    }

    public void setAnchor(boolean anchor) {
        isAnchor = anchor;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getGiftId() {
        return giftId;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    public int getGiftType() {
        return giftType;
    }

    public void setGiftType(int giftType) {
        this.giftType = giftType;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public String getGiftUrl() {
        return giftUrl;
    }

    public void setGiftUrl(String giftUrl) {
        this.giftUrl = giftUrl;
    }

    public int getGiftNumber() {
        return giftNumber;
    }

    public void setGiftNumber(int giftNumber) {
        this.giftNumber = giftNumber;
    }

    public int getGiftPrice() {
        return giftPrice;
    }

    public void setGiftPrice(int giftPrice) {
        this.giftPrice = giftPrice;
    }

    public int getGiftYuanliNum() {
        return giftYuanliNum;
    }

    public void setGiftYuanliNum(int giftYuanliNum) {
        this.giftYuanliNum = giftYuanliNum;
    }

    public int getGiftAnim() {
        return giftAnim;
    }

    public void setGiftAnim(int giftAnim) {
        this.giftAnim = giftAnim;
    }

    public String getMultiple() {
        return multiple;
    }

    public void setMultiple(String multiple) {
        this.multiple = multiple;
    }

    public String getGiftContext() {
        return giftContext;
    }

    public void setGiftContext(String giftContext) {
        this.giftContext = giftContext;
    }

    public String getAnimateType() {
        return animateType;
    }

    public void setAnimateType(String animateType) {
        this.animateType = animateType;
    }


    public String getGiftVersion() {
        return giftVersion;
    }

    public void setGiftVersion(String giftVersion) {
        this.giftVersion = giftVersion;
    }

    public String getDateContent() {
        return dateContent;
    }

    public void setDateContent(String dateContent) {
        this.dateContent = dateContent;
    }

    public int getJindu() {
        return jindu;
    }

    public void setJindu(int jindu) {
        this.jindu = jindu;
    }

    public int getYuanliAdd() {
        return yuanliAdd;
    }

    public void setYuanliAdd(int yuanliAdd) {
        this.yuanliAdd = yuanliAdd;
    }

    public String getSpecialgift_tag() {
        return specialgift_tag;
    }

    public void setSpecialgift_tag(String specialgift_tag) {
        this.specialgift_tag = specialgift_tag;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o instanceof TCChatEntity) {
            TCChatEntity other = (TCChatEntity) o;
            if(getType() != other.getType())
                return false;
            if((senderName != null) ? !senderName.equals(other.senderName) : other.senderName != null)
                return false;
            if(getContext() != null)
                return getContext().equals(other.getContext());
            else if(other.getContext() != null)
                return false;
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = (senderName != null ? senderName.hashCode() : 0);
        result = 31 * result + (getContext() != null ? getContext().hashCode() : 0);
        result = 31 * result + getType();
        return result;
    }

}
