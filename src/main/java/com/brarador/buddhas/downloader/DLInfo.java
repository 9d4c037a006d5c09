/*
 * State of one download task, shared by the manager's worker thread and its main-thread callbacks.
 * realUrl starts equal to baseUrl and is replaced once connected.
 */
package com.brarador.buddhas.downloader;

import com.brarador.buddhas.downloader.interfaces.IDListener;

import java.io.File;

/**
 * 一个下载任务
 */
class DLInfo {
    String baseUrl;
    String realUrl;
    File file;
    int totalBytes;
    int currentBytes;
    boolean isStop;
    IDListener listener;
    DLThreadInfo thread;

    DLInfo(String baseUrl, File file, IDListener listener) {
        this.baseUrl = baseUrl;
        this.realUrl = baseUrl;
        this.file = file;
        this.listener = listener;
    }
}
