package com.brarador.buddhas.tencent.logic;

/**
 * Callback contract for one TVCClient upload. The helper relays each method to the main thread and
 * clears its busy flag on success or failure.
 */
public interface TVCUploadListener {
    /**
     * 上传失败时的回调
     *
     * @param errCode 错误码
     * @param errMsg 错误信息
     */
    void onFailed(int errCode, String errMsg);

    /**
     * 上传成功后的回调
     *
     * @param videoUrl 点播播放地址
     * @param coverUrl 视频封面地址
     */
    void onSucess(String videoUrl, String coverUrl);

    /**
     * 上传进度回调
     *
     * @param currentSize 当前上传数据大小
     * @param totalSize 数据总大小
     */

    void onProgress(long currentSize, long totalSize);
}
