/*
 * Holds one banner's id, the id of its file, and its picture URL.
 */
package com.brarador.buddhas.tools;

/**
 * banner的数据类型
 */

public class BannerData {

    public BannerData( int id, int fileid, String picurl ){
        this.id = id;
        this.fileid = fileid;
        this.picurl = picurl;
    }
    public int id;
    public int fileid;
    public String picurl;
}
