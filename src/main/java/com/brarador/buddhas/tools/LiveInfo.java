/*
 * Mutable holder for the details of one live room listing: owner, cover, viewer count, group,
 * location, play url, creation time and screen mode. It also carries a selection flag that is not
 * a constructor argument. Each field has a plain getter and setter with no checks or conversion.
 * The class is not Parcelable, unlike its neighbours in this package, so it cannot go into a
 * Bundle as it stands. Its fields are package-private, so classes in this package can also read
 * and write them directly without the accessors.
 */
package com.brarador.buddhas.tools;

public class LiveInfo {
    int liveid;
    String name;
    int uid;
    String username;
    String nickname;
    String picurl;
    String file_id;
    String frontcover;
    int viewer_count;
    String groupid;
    int type;
    String location;
    String play_url;
    String create_time;
    String guanchan_number;
    /**
     * Selection state; the constructor always sets it to false, and only setSelected changes it.
     */
    boolean isSelected;
    int screen_mode;

	/**
	 * Sixteen positional parameters, many of them adjacent strings, so swapped arguments compile
	 * without warning; callers must follow this order exactly.
	 */
	public LiveInfo(int liveid,
            String name, int uid, String username, String nickname, String picurl, String file_id, String frontcover, int viewer_count, String groupid, int type, String location, String play_url, String create_time,String guanchan_number,int screen_mode) {
        this.liveid = liveid;
        this.name = name;
        this.uid = uid;
        this.username = username;
        this.nickname = nickname;
        this.picurl = picurl;
        this.file_id = file_id;
        this.frontcover = frontcover;
        this.viewer_count = viewer_count;
        this.groupid = groupid;
        this.type = type;
        this.location = location;
        this.play_url = play_url;
        this.create_time = create_time;
        this.guanchan_number = guanchan_number;
        this.screen_mode = screen_mode;
        // The constructor always resets the flag, so every new instance starts unselected.
        this.isSelected = false;
    }

    /**
     * Getters and setters below only pass values through, so null strings and any int are stored
     * as given.
     */
    public int getLiveid() {
        return liveid;
    }

    public void setLiveid(int liveid) {
        this.liveid = liveid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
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

    public String getFile_id() {
        return file_id;
    }

    public void setFile_id(String file_id) {
        this.file_id = file_id;
    }

    public String getFrontcover() {
        return frontcover;
    }

    public void setFrontcover(String frontcover) {
        this.frontcover = frontcover;
    }

    /**
     * Stored as given, with no lower bound checked here.
     */
    public int getViewer_count() {
        return viewer_count;
    }

    public void setViewer_count(int viewer_count) {
        this.viewer_count = viewer_count;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getPlay_url() {
        return play_url;
    }

    public void setPlay_url(String play_url) {
        this.play_url = play_url;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getGuanchan_number() {
        return guanchan_number;
    }

    public void setGuanchan_number(String guanchan_number) {
        this.guanchan_number = guanchan_number;
    }

    /**
     * The boolean accessor follows the is/set naming pattern, so the setter is setSelected, not
     * setIsSelected.
     */
    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * Returned as stored; no allowed values are checked anywhere in this class.
     */
    public int getScreen_mode() {
        return screen_mode;
    }

    public void setScreen_mode(int screen_mode) {
        this.screen_mode = screen_mode;
    }
}
