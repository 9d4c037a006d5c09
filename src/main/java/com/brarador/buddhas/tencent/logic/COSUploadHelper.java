/*
 * Uploads a list of local files to Tencent COS one at a time and reports each result on the main
 * thread. uploadImageData saves the user data, then loops over the items and calls doUploadCover
 * for each. doUploadCover builds a unique remote path through createNetUrl and sends a put request
 * with the shared signature. The task listener turns each success or failure into a MAIN_CALL_BACK
 * message, so OnCosUploadListener runs on the main looper. If putObject returns a nonzero code,
 * one retry is posted a second later, and a second such failure reports -1 directly.
 */
package com.brarador.buddhas.tencent.logic;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.brarador.buddhas.UserData;
import com.brarador.buddhas.tencent.base.TCConstants;
import com.brarador.buddhas.tools.UploadImageObject;
import com.tencent.cos.COSClient;
import com.tencent.cos.COSClientConfig;
import com.tencent.cos.model.COSRequest;
import com.tencent.cos.model.PutObjectRequest;
import com.tencent.cos.model.PutObjectResult;
import com.tencent.cos.task.listener.IUploadTaskListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class COSUploadHelper {
    private static final String TAG = "COSUploadHelper";
    private Context mContext;
    private OnCosUploadListener mListerner;

    private Handler mMainHandler;
    private static final int MAIN_CALL_BACK     = 1;
    private static final int MAIN_PROCESS_UPLOAD = 2;
    private static final int MAIN_PROCESS_UPLOAD_AGAIN = 3;

    /**
     * Set by uploadImageData and read by createNetUrl, including during delayed retries, so it
     * must be assigned before any upload starts.
     */
    private UserData userData;

    private List<UploadImageObject> uploadimage;

    /**
     * Last millisecond value used in a file name; createNetUrl keeps it strictly increasing so
     * names made within the same millisecond stay distinct.
     */
    private long mLastTimestamp;

    /**
     * resultCode is 0 with the URL on success, the COS error code and message on failure, or -1
     * when the upload could not start.
     */
    public interface OnCosUploadListener {
        void onCosUploadResult(int resultCode, String resultMsg, String path);
    }

    public COSUploadHelper(Context context, OnCosUploadListener listerner) {
        this.mContext = context;
        this.mListerner = listerner;

        // Bound to the main looper, so listener callbacks and retries run on the UI thread
        // whatever thread the COS callbacks use.
        mMainHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(android.os.Message message) {
                switch (message.what) {
                    case MAIN_CALL_BACK:
                        Bundle data = (Bundle) message.obj;
                        int code = data.getInt("code");
                        // On success this key holds the source URL; on failure it holds the error
                        // message.
                        String url = data.getString("access_url");
                        String path = data.getString("path");
                        if (mListerner != null) {
                            mListerner.onCosUploadResult(code, url, path);
                        }
                        break;

                    case MAIN_PROCESS_UPLOAD_AGAIN:
                        Bundle dataAgain = (Bundle) message.obj;
                        UploadImageObject path_again = dataAgain.getParcelable("path");
                        String sigExpire_again = dataAgain.getString("sig");
                        // isFirst is false here, so a second start failure goes to the listener
                        // instead of scheduling another retry.
                        doUploadCover(path_again, sigExpire_again, false);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Synchronized so two callers can't read and bump mLastTimestamp at the same time; for
     * example, two calls at millisecond 1000 yield 1000 and then 1001.
     */
    private synchronized String createNetUrl(UserData userData, UploadImageObject data) {
        long timestap = System.currentTimeMillis();
        if (timestap <= mLastTimestamp) {
            timestap = mLastTimestamp + 1;
        }
        mLastTimestamp = timestap;
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMdd");
        Date date = new Date(timestap);//获取当前时间
        // Types 1, 2, 3, 4 and 6 map to named folders; any other value, including 5, falls back to
        // dynamic.
        String pathType = "dynamic";
        if (data.getPathType() == 1) {
            pathType = "image";
        }else if(data.getPathType() == 2){
            pathType = "video";
        }else if(data.getPathType() == 3){ // 分享
            pathType = "share";
        }else if(data.getPathType() == 4){
            pathType = "userheaderimage";
        }else if(data.getPathType() == 6){
            pathType = "scripting";
        }
        Log.e(TAG, "getImagePath " + data.getImagePath());
        // The suffix keeps the dot, so the image path must contain one; for /sdcard/a.jpg with
        // type 1 the result is /image/<userid>/<yyyyMMdd>/<userid>_<timestamp>.jpg.
        String prefixName = data.getImagePath().substring(data.getImagePath().lastIndexOf("."));
        return "/" + pathType + "/" + userData.getUserid() + "/" + dateformat.format(date) + "/" + userData.getUserid() + "_" + timestap + prefixName;
    }

    /**
     * @param isFirst 是否是第一次调用，如果第一次上传失败，则间隔一秒后再次尝试上传
     */
    private void doUploadCover(UploadImageObject path, String sig, boolean isFirst) {

        // An empty path is skipped without any callback, so the listener gets no result for that
        // item.
        if (TextUtils.isEmpty(path.getImagePath())) {
            return;
        }
        Log.e(TAG, "uploadCover do upload path:" + path.getImagePath());

        String cosPath = createNetUrl(userData, path);
        // 上传操作
        PutObjectRequest req = new PutObjectRequest();
        req.setBucket(TCConstants.COS_BUCKET);
        req.setCosPath(cosPath);
        req.setSign(sig);
        req.setBiz_attr(null);
        req.setSrcPath(path.getImagePath());
        req.setListener(new IUploadTaskListener() {

            @Override
            public void onCancel(com.tencent.cos.model.COSRequest request, com.tencent.cos.model.COSResult result) {
                String text = "上传出错： ret =" + result.code + "; msg =" + result.msg;
                Log.e("XIAO", text);
            }

            @Override
            public void onProgress(COSRequest request, long currentValue, long totalValue) {
            }

            @Override
            public void onSuccess(com.tencent.cos.model.COSRequest request,
                                  com.tencent.cos.model.COSResult result) {
                PutObjectResult putObjectResult = (PutObjectResult) result;
                Log.e(TAG, "uploadCover do upload sucess, url:" + putObjectResult.access_url);

                Message msg = new Message();
                msg.what = MAIN_CALL_BACK;
                Bundle data = new Bundle();
                data.putInt("code", 0);
                data.putString("access_url", putObjectResult.source_url);
                data.putString("path", path.getImagePath());
                msg.obj = data;
                mMainHandler.sendMessage(msg);
            }

            @Override
            public void onFailed(com.tencent.cos.model.COSRequest request,
                                 com.tencent.cos.model.COSResult result) {
                Log.e(TAG, "uploadCover do upload fail, error code:" + result.code + ",msg:" + result.msg);

                Message msg = new Message();
                msg.what = MAIN_CALL_BACK;
                Bundle data = new Bundle();
                data.putInt("code", result.code);
                data.putString("access_url", result.msg);
                data.putString("path", path.getImagePath());
                msg.obj = data;
                mMainHandler.sendMessage(msg);
            }
        });

        // 配置Region
        COSClientConfig cosConfig = new COSClientConfig();
        cosConfig.setEndPoint(TCConstants.COS_REGION);

        // 上传操作
        COSClient cosClient = new COSClient(mContext, TCConstants.COS_APPID, cosConfig,
                "qcloudphoto");
        // putObject returns a result at once; a nonzero code is handled below, while later
        // outcomes arrive through the task listener.
        PutObjectResult res = cosClient.putObject(req);
        if (res.code != 0) {
            File pathFile = new File(path.getImagePath());
            Log.e(TAG, "uploadCover start fail, file exists:" + pathFile.exists() + ", length:" + pathFile.length());
            // Only the first attempt is retried, once, 1000 ms later through the main handler,
            // with the same object and signature.
            if (isFirst) {
                Log.e(TAG, "uploadCover start fail, try again after 1000ms");
                Bundle data = new Bundle();
                data.putParcelable("path", path);
                data.putString("sig", sig);
                Message message = new Message();
                message.what = MAIN_PROCESS_UPLOAD_AGAIN;
                message.obj = data;
                mMainHandler.sendMessageDelayed(message, 1 * 1000);
            } else {
                Log.e(TAG, "uploadCover start fail");
                if (mListerner != null) {
                    // Called directly; because retries run from the main handler, this still
                    // happens on the main thread.
                    mListerner.onCosUploadResult(-1, "uploadCover start fail", path.getImagePath());
                }
            }
        }
    }

    public void uploadImageData(UserData userData, List<UploadImageObject> uploadimage, String sig) {
        // Both fields are saved before the loop because createNetUrl and delayed retries read
        // userData from the field.
        this.uploadimage = uploadimage;
        this.userData = userData;
        // Each item starts its own upload with the same signature, and results come back
        // separately for each item.
        for(int i=0;i<uploadimage.size();i++){
            UploadImageObject path = uploadimage.get(i);
            doUploadCover(path, sig, true);
        }

    }

}
