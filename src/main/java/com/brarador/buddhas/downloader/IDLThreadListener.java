package com.brarador.buddhas.downloader;

/**
 * @Description:  任务监听
 */
interface IDLThreadListener {

    /**
     * 任务停止
     */
    void onStop(DLThreadInfo threadInfo);

    /**
     * 任务完成
     */
    void  onFinish(DLThreadInfo threadInfo);

    /**
     * 任务进行中
     * @param size
     */
    void onProgress(int size);
}
