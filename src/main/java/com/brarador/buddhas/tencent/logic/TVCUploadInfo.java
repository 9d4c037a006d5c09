/*
 * Holds the parameters of one upload for TVCClient, which reads the package-private fields
 * directly. An empty or null coverPath skips the cover upload.
 */
package com.brarador.buddhas.tencent.logic;

/**
 * 一次视频上传的参数：视频与封面的文件类型、本地路径、COS 存储路径，以及上传签名
 */
public class TVCUploadInfo {
    final String videoType;
    final String videoPath;
    final String videoCosPath;
    final String coverType;
    final String coverPath;
    final String coverCosPath;
    /**
     * The same signature is sent with both the video request and the cover request.
     */
    final String sign;

    public TVCUploadInfo(String videoType, String videoPath, String videoCosPath,
                         String coverType, String coverPath, String coverCosPath, String sign) {
        this.videoType = videoType;
        this.videoPath = videoPath;
        this.videoCosPath = videoCosPath;
        this.coverType = coverType;
        this.coverPath = coverPath;
        this.coverCosPath = coverCosPath;
        this.sign = sign;
    }
}
