// Stand-in for the Tencent COS v4 upload request (the signature and attributes are not checked by the local store).
package com.tencent.cos.model;

import com.tencent.cos.task.listener.IUploadTaskListener;

public class PutObjectRequest extends COSRequest {
    private String mBucket;
    private String mCosPath;
    private String mSrcPath;
    private IUploadTaskListener mListener;

    public void setBucket(String bucket) {
        mBucket = bucket;
    }

    public String getBucket() {
        return mBucket;
    }

    public void setCosPath(String cosPath) {
        mCosPath = cosPath;
    }

    public String getCosPath() {
        return mCosPath;
    }

    /**
     * The signature is ignored in this stub, while the SDK sends it to authorize the upload.
     */
    public void setSign(String sign) {
    }

    public void setBiz_attr(String bizAttr) {
    }

    public void setSrcPath(String srcPath) {
        mSrcPath = srcPath;
    }

    public String getSrcPath() {
        return mSrcPath;
    }

    public void setListener(IUploadTaskListener listener) {
        mListener = listener;
    }

    public IUploadTaskListener getListener() {
        return mListener;
    }
}
