/*
 * Checks a local video (and an optional cover image) before upload, fetches an upload signature
 * from the app server, then hands the files to a TVCClient and reports the outcome to one
 * ITXVideoPublishListener. startTXUGCUpload runs the local checks and the signature request, and
 * only an error_code of 0 leads into setUploadClient. setUploadClient builds a TVCUploadInfo with
 * remote keys from createNetUrl and extensions from getFileType. The mPublishing flag and the
 * mTVCClient instance are shared between calls: the flag rejects a second start while it is set,
 * and both are cleared by the upload's success or failure callback or by a successful
 * canclePublish. Upload results are posted to the main looper through mHandler, while validation
 * and signature errors reach the listener directly.
 */
package com.brarador.buddhas.tencent.logic;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.tools.UploadImageObject;
import com.brarador.buddhas.utils.RegHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class TXUGCUploadHelper
{
    private final static String TAG = "TXUGC";
    /**
     * Frame time for getVideoThumb in microseconds, which is the unit
     * MediaMetadataRetriever.getFrameAtTime expects: 500 * 1000 = 500000 µs, or half a second into
     * the video.
     */
    private final static long COVER_TIME = 500 * 1000; //微秒
    private Context mContext;
    private Handler mHandler;
    private ITXVideoPublishListener mListener;
    /**
     * Blocks overlapping uploads. It is set after uploadVideo is called and cleared by the
     * upload's success or failure callback or by a successful cancel.
     */
    private boolean mPublishing;
    /**
     * Created lazily in setUploadClient and reused until a final callback sets it back to null, so
     * an upload started after a finished one gets a fresh client.
     */
    private TVCClient mTVCClient = null;

    private UserData userData;
    private UploadImageObject uploadData;

    //视频上传回调
    public interface ITXVideoPublishListener
    {
        void onPublishProgress(long uploadBytes, long totalBytes);

        void onPublishComplete(int errCode, String errMsg, String videoUrl, String coverUrl);
    }

    public void setListener(ITXVideoPublishListener listener)
    {
        mListener = listener;
    }

    /**
     * With a null context, mContext and mHandler both stay null, and upload outcomes are then
     * never delivered because every handler post is skipped.
     */
    public TXUGCUploadHelper(Context context) {
        if (context != null)
        {
            mContext = context;
            mHandler = new Handler(mContext.getMainLooper());
        }
    }

    public void startTXUGCUpload(UserData userData, UploadImageObject uploadData){

        // The arguments are stored before validation, so these fields change even when the call is
        // rejected below.
        this.userData = userData;
        this.uploadData = uploadData;

        // The checks run in a fixed order and stop at the first failure: busy (1009), null data
        // (1010), empty video path (1013), missing video file (1014), then a missing cover file
        // (1016). Each one is reported synchronously on the calling thread.
        if (mPublishing)
        {
            Log.e(TAG, "there is existing publish task");
            if(mListener != null){
                mListener.onPublishComplete(1009,"视频正在上传中","","");
            }
            return;
        }

        if (null == uploadData)
        {
            Log.e(TAG, "publishVideo invalid param");
            if(mListener != null){
                mListener.onPublishComplete(1010,"视频正在上传中","","");
            }
            return;
        }

        if (TextUtils.isEmpty(uploadData.getVideoPath()))
        {
            Log.e(TAG, "publishVideo invalid videoPath");
            if(mListener != null){
                mListener.onPublishComplete(1013,"视频文件的路径错误","","");
            }
            return;
        }

        boolean bVideoFileExist = false;
        try
        {
            File file = new File(uploadData.getVideoPath());
            // A directory makes this false, and an exception thrown while checking the file also
            // leaves the flag false.
            if (file.isFile() && file.exists())
            {
                bVideoFileExist = true;
            }
            else
            {
                bVideoFileExist = false;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (!bVideoFileExist)
        {
            Log.e(TAG, "publishVideo invalid video file");
            if(mListener != null){
                mListener.onPublishComplete(1014,"当前路径下视频文件不存在","","");
            }
            return;
        }

        // The cover is optional: an empty image path skips this check, and only existence is
        // tested, not whether the path is a regular file.
        if(!TextUtils.isEmpty(uploadData.getImagePath())){
            File fileImage = new File(uploadData.getImagePath());
            if(!fileImage.exists()){
                if(mListener != null){
                    mListener.onPublishComplete(1016,"视频文件封面路径不对","","");
                }
                return;
            }
        }

        // Requests an upload signature with no parameters. The response must carry error_code 0
        // and data.sign before the upload can start.
        HttpRequest.getInstance().executePost(false, Constants.SVR_POST_COS_SIGN, null, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String result) {
                String sign = "";
                int code = -1;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    code = jsonObject.getInt("error_code");
                    String message = RegHelper.getJSONString(jsonObject, "message");
                    if(code == 0){
                        JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                        sign = jsonObjectData.getString("sign");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    code = -1;
                    String localStr ="";
                    if (result ==null){
                        // The message chosen here goes nowhere. Only code = -1 matters: it is
                        // reported as the failure code below.
                        localStr =mContext.getResources().getString(R.string.network_exception);
                    }else {
                        localStr =mContext.getResources().getString(R.string.json_exception);
                    }
                }

                if(code == 0){
                    // The method's own parameters are passed here, not the fields, so a later call
                    // to startTXUGCUpload cannot swap the data used for this upload.
                    setUploadClient(userData,uploadData,sign);
                    return;
                }else{
                    // A non-zero error_code or a parse failure is reported to the listener as a
                    // failed upload.
                    if(mListener != null){
                        mListener.onPublishComplete(code,"签名获取失败","","");
                    }
                }

            }

            @Override
            public void onErrorResult(String errorMsg) {
                // Transport errors are also reported to the listener as a failed upload.
                if(mListener != null){
                    mListener.onPublishComplete(-1,errorMsg,"","");
                }
            }
        });

    }

    private void setUploadClient(UserData userData, UploadImageObject uploadData,String sign) {

        if (mTVCClient == null)
        {
            // The client is keyed by the user id as a string and is built only when no client is
            // held.
            mTVCClient = new TVCClient(mContext,String.valueOf(userData.getUserid()));
        }

        //把用户的设置传递下去
        TVCUploadInfo info = new TVCUploadInfo(getFileType(uploadData.getVideoPath()), uploadData.getVideoPath(),createNetUrl(true,userData,uploadData), getFileType(uploadData.getImagePath()), uploadData.getImagePath(),createNetUrl(false,userData,uploadData), sign);
        // The returned start code is checked below, and any non-zero value is treated as an
        // immediate failure. The final result arrives later through this listener.
        int publishCode = mTVCClient.uploadVideo(info, new TVCUploadListener()
        {
            @Override
            public void onSucess(final String videoUrl, final String coverUrl)
            {
                // The listener is invoked on the main looper. The client and the flag are reset on
                // whichever thread delivers this callback, so the reset can happen before or after
                // the posted runnable runs.
                if (mHandler != null)
                {
                    mHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (mListener != null)
                            {
                                mListener.onPublishComplete(0, "publish success", videoUrl, coverUrl);
                            }
                        }
                    });
                }

                mTVCClient = null;
                mPublishing = false;
            }

            @Override
            public void onFailed(final int errCode, final String errMsg)
            {
                if (mHandler != null)
                {
                    mHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (mListener != null)
                            {
                                mListener.onPublishComplete(errCode, errMsg, "", "");
                            }
                        }
                    });
                }

                mTVCClient = null;
                mPublishing = false;
            }

            @Override
            public void onProgress(final long currentSize, final long totalSize)
            {
                if (mHandler != null)
                {
                    // postAtTime takes an absolute uptimeMillis, and 1000 ms after boot has
                    // already passed, so each progress update runs as soon as the main looper
                    // reaches it, in arrival order.
                    mHandler.postAtTime(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (mListener != null)
                            {
                                mListener.onPublishProgress(currentSize, totalSize);
                            }
                        }
                    }, 1000);
                }
            }
        });


        // A rejected start is reported through the handler, but mTVCClient is kept, so the next
        // upload reuses it.
        if (publishCode != 0)
        {
            Log.e(TAG, "publishCode 发布失败，错误码：" + publishCode);
            if (mHandler != null)
            {
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (mListener != null)
                        {
                            mListener.onPublishComplete(publishCode, "发布失败，错误码：" + publishCode, "", "");
                        }
                    }
                });
            }
        }
        // This is set after uploadVideo returns, even when publishCode is non-zero. A later
        // success or failure callback clears it again.
        mPublishing = true;
    }

    /**
     * Builds the remote object key. For example, pathType 2, user id 42 and video /sdcard/a.mp4
     * give /video/42/<yyyyMMdd>/42_<millis>.mp4. Unknown pathType values fall back to dynamic.
     */
    private String createNetUrl(boolean isVideo,UserData userData,UploadImageObject uploadData) {

        // The clock is read on each call, so the video key and the cover key built for one upload
        // may carry different millis.
        long stm = System.currentTimeMillis();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        Date st = new Date(stm);
        String time = formatter.format(st);

        String type = "dynamic";
        if(uploadData.getPathType() == 1){
            type = "image";
        }else if(uploadData.getPathType() == 2){
            type = "video";
        }else if(uploadData.getPathType() == 3){
            type = "share";
        }else if(uploadData.getPathType() == 4){
            type = "userheaderimage";
        }else if(uploadData.getPathType() == 5){
            type = "audio";
        }

        String path = "";
        String imgPath;
        if(isVideo){
            imgPath = uploadData.getVideoPath();
        }else{
            imgPath = uploadData.getImagePath();
        }

        // An empty path, such as a missing cover, yields an empty key. A non-empty path must
        // contain a dot, because a lastIndexOf result of -1 makes substring throw.
        if(TextUtils.isEmpty(imgPath)){
            path = "";
        }else{
            String houzhui = imgPath.substring(imgPath.lastIndexOf("."));
            path = "/" + type + "/" + userData.getUserid() + "/" + time + "/" + userData.getUserid() + "_" + stm + houzhui;
        }

        return path;
    }

    /**
     * Returns false and leaves mPublishing set when no client exists or the client does not
     * cancel. Only a successful cancel clears the flag.
     */
    public boolean canclePublish()
    {
        boolean ret = false;
        if (mTVCClient != null)
        {
            ret = mTVCClient.cancleUploadVideo();
        }
        if (ret)
        {
            mPublishing = false;
        }
        return ret;
    }

    /**
     * Returns the text after the last dot, so /sdcard/a.mp4 gives mp4. Null, empty or dotless
     * paths give an empty string.
     */
    private String getFileType(String path)
    {
        String type = "";
        if (path == null || path.length() == 0)
        {
            return type;
        }
        int i = path.lastIndexOf(".");
        if (i != -1)
        {
            type = path.substring(i + 1);
        }
        return type;
    }

    /*
     * 根据视频文件截取图片作为封面
     */
    private String getVideoThumb(String videoPath)
    {
        // Returns null when the video file is missing. After an exception, the path is still
        // returned if it was already computed, even though the JPEG may not have been written.
        String strCoverFilePath = null;
        try
        {
            File videoFile = new File(videoPath);
            if (!videoFile.exists())
            {
                Log.e(TAG, "record: video file is not exists when record finish");
                return null;
            }
            MediaMetadataRetriever media = new MediaMetadataRetriever();
            media.setDataSource(videoPath);
            Bitmap thumb = media.getFrameAtTime(COVER_TIME);

            String strFileName = "";
            // The cover goes next to the video with its extension swapped, so /sdcard/a.mp4
            // becomes /sdcard/a.jpg. A path with no dot gives just .jpg, and any file already at
            // the target path is replaced.
            int nPosition = videoPath.lastIndexOf(".");
            if (nPosition != -1)
            {
                strFileName = videoPath.substring(0, nPosition);
            }
            strCoverFilePath = strFileName+ ".jpg";

            File f = new File(strCoverFilePath);
            if (f.exists())
            {
                f.delete();
            }
            FileOutputStream fOut = null;
            fOut = new FileOutputStream(f);
            // Quality 100 is the highest JPEG setting. A null frame from the retriever throws here
            // and is caught below.
            thumb.compress(Bitmap.CompressFormat.JPEG, 100, fOut);

            fOut.flush();
            fOut.close();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return strCoverFilePath;

    }

}
