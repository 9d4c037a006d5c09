/*
 * Download states used both as ASDownBean.downloadState and as Message.what codes; STATE_NONE is
 * -1 and the others run from 1 to 7.
 */
package com.brarador.buddhas.tools;

/**
 * 下载状态
 */
public class ASDownState {

    public static final int STATE_NONE = -1;
    public static final int STATE_WAITING = 1;
    public static final int STATE_DOWNLOADING = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_DOWNLOADED = 4;
    public static final int STATE_ERROR = 5;
    public static final int STATE_CONNECTION = 6;
    public static final int STATE_DELETE = 7;


}
