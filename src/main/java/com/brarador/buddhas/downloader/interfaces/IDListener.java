/*
 * Callback contract for a file download, reporting the preparation, start (URL, target path,
 * size), progress, completion, stop with bytes done, and errors with a code and message.
 */
package com.brarador.buddhas.downloader.interfaces;

import java.io.File;

public interface IDListener {

    /**
     * 开始下载
     */
    void onStart(String url, String file, int fileSize);


    /**
     * 下载进度
     */
    void onProgress(int currSize, int totalSize, int progress);


    /**
     * 下载完成
     */
    void onFinish(File file);


    /**
     * 停止
     */
    void onStop(int currSize);


    /**
     * 准备阶段
     */
    void onPrepare();
    
    /**
     * 下载出错
     */
    void onError(int code, String msg);

}
