/*
 * Uploads a video file to COS and then, if a cover path is given, the cover, and gives the
 * listener both URLs only after both steps succeed. One upload runs at a time: mBusy guards entry,
 * and each started upload gets an increasing id so that callbacks from an older upload are dropped
 * in finish. Cancelling sets mCancelled, which silences progress and final callbacks until the
 * next upload resets it. Each putObject call builds a fresh COS client and returns the request's
 * immediate code, where non-zero means the upload did not start.
 */
package com.brarador.buddhas.tencent.logic;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.brarador.buddhas.tencent.base.TCConstants;
import com.tencent.cos.COSClient;
import com.tencent.cos.COSClientConfig;
import com.tencent.cos.model.COSRequest;
import com.tencent.cos.model.COSResult;
import com.tencent.cos.model.PutObjectRequest;
import com.tencent.cos.model.PutObjectResult;
import com.tencent.cos.task.listener.IUploadTaskListener;

import java.io.File;

/**
 * 视频上传客户端：先把视频传到 COS，再传封面（有封面时），全部成功后回调两者的地址
 */
public class TVCClient {
    private static final String TAG = "TVCClient";
    /** 已有上传任务 */
    private static final int ERR_UPLOAD_BUSY = 1001;
    /** 文件不存在 */
    private static final int ERR_FILE_NOT_EXIST = 1002;

    private Context mContext;
    private String mUserId;
    /**
     * True from a successful start until finish reports a result or cancleUploadVideo is called.
     */
    private boolean mBusy = false;
    private boolean mCancelled = false;
    /**
     * Bumped for each started upload; callbacks capture their own copy and compare it with this to
     * tell whether they still belong to the current upload.
     */
    private int mUploadId = 0;

    public TVCClient(Context context, String userId) {
        // The application context is kept, so the client does not hold on to an Activity.
        mContext = context.getApplicationContext();
        mUserId = userId;
    }

    /**
     * @return 0 表示上传已开始，结果通过 listener 回调
     */
    public int uploadVideo(final TVCUploadInfo info, final TVCUploadListener listener) {
        // These checks return an error code directly and never call the listener; the listener is
        // used only after 0 is returned.
        if (mBusy) {
            return ERR_UPLOAD_BUSY;
        }
        // isFile is false both for a missing path and for a directory.
        if (!new File(info.videoPath).isFile()) {
            return ERR_FILE_NOT_EXIST;
        }
        mBusy = true;
        mCancelled = false;
        // Example: the first upload gets id 1; if it is cancelled and a second one starts with id
        // 2, a late callback still carrying 1 is ignored.
        final int uploadId = ++mUploadId;
        Log.i(TAG, "uploadVideo user:" + mUserId + " type:" + info.videoType + " path:" + info.videoPath);
        int code = putObject(info.videoPath, info.videoCosPath, info.sign, new IUploadTaskListener() {
            @Override
            public void onSuccess(COSRequest request, COSResult result) {
                final String videoUrl = ((PutObjectResult) result).source_url;
                // With no cover, the result is reported at once, with an empty string as the cover
                // URL.
                if (TextUtils.isEmpty(info.coverPath)) {
                    finish(uploadId, listener, 0, null, videoUrl, "");
                    return;
                }
                // The cover upload starts only inside the video's success callback, so the two
                // uploads never overlap and the video URL is captured for the final report.
                int coverCode = putObject(info.coverPath, info.coverCosPath, info.sign, new IUploadTaskListener() {
                    @Override
                    public void onSuccess(COSRequest request, COSResult result) {
                        finish(uploadId, listener, 0, null, videoUrl, ((PutObjectResult) result).source_url);
                    }

                    @Override
                    public void onFailed(COSRequest request, COSResult result) {
                        finish(uploadId, listener, result.code, result.msg, null, null);
                    }

                    @Override
                    public void onCancel(COSRequest request, COSResult result) {
                        finish(uploadId, listener, -1, "上传取消", null, null);
                    }

                    @Override
                    public void onProgress(COSRequest request, long currentSize, long totalSize) {
                    }
                });
                // If the cover request cannot start, the upload fails with that code, and the
                // video URL already obtained is not reported.
                if (coverCode != 0) {
                    finish(uploadId, listener, coverCode, "封面上传失败", null, null);
                }
            }

            @Override
            public void onFailed(COSRequest request, COSResult result) {
                finish(uploadId, listener, result.code, result.msg, null, null);
            }

            @Override
            public void onCancel(COSRequest request, COSResult result) {
                finish(uploadId, listener, -1, "上传取消", null, null);
            }

            @Override
            public void onProgress(COSRequest request, long currentSize, long totalSize) {
                // Only the video upload reports progress; the cover listener ignores it. Both the
                // cancel flag and the id are checked, so stale or cancelled progress is dropped.
                if (!mCancelled && uploadId == mUploadId) {
                    listener.onProgress(currentSize, totalSize);
                }
            }
        });
        // A failed start frees the client for another upload; the caller learns the reason from
        // the returned code alone.
        if (code != 0) {
            mBusy = false;
        }
        return code;
    }

    /**
     * 取消当前上传：之后的结果不再回调
     */
    public boolean cancleUploadVideo() {
        // Returns false when nothing is running. It does not call into COS; it only marks later
        // callbacks of this upload to be ignored and lets a new upload start.
        if (!mBusy) {
            return false;
        }
        mCancelled = true;
        mBusy = false;
        return true;
    }

    private int putObject(String srcPath, String cosPath, String sign, IUploadTaskListener taskListener) {
        PutObjectRequest req = new PutObjectRequest();
        req.setBucket(TCConstants.COS_BUCKET);
        req.setCosPath(cosPath);
        req.setSign(sign);
        req.setBiz_attr(null);
        req.setSrcPath(srcPath);
        req.setListener(taskListener);
        COSClientConfig config = new COSClientConfig();
        config.setEndPoint(TCConstants.COS_REGION);
        // A new client is built for every request, with the bucket, region and app id taken from
        // TCConstants.
        COSClient client = new COSClient(mContext, TCConstants.COS_APPID, config, "qcloudvideo");
        // The code returned by the start call, where 0 means the request was accepted and the
        // outcome will arrive through taskListener.
        return client.putObject(req).code;
    }

    private void finish(int uploadId, TVCUploadListener listener, int code, String msg, String videoUrl, String coverUrl) {
        // Drops results from an upload that a newer uploadVideo call has replaced.
        if (uploadId != mUploadId) {
            return;
        }
        finish(listener, code, msg, videoUrl, coverUrl);
    }

    private void finish(TVCUploadListener listener, int code, String msg, String videoUrl, String coverUrl) {
        // After a cancel nothing is reported, and mBusy stays as the cancel left it.
        if (mCancelled) {
            return;
        }
        // Cleared before the listener runs, so the listener may start another upload from inside
        // its own callback.
        mBusy = false;
        if (code == 0) {
            listener.onSucess(videoUrl, coverUrl);
        } else {
            listener.onFailed(code, msg);
        }
    }
}
