/*
 * Shows a captured picture or recorded clip in a dialog and lets the user share it to a social
 * platform, pass it to the publish page, or save a watermarked copy to the device gallery.
 * show(Bitmap) sets picture mode and show(String, String) sets video mode; an empty videoPath
 * means picture mode and decides every later branch. Sharing watermarks the media on a worker
 * thread, fetches a COS signature, uploads through COSUploadHelper, asks the share API for title,
 * icon and link, then passes them to the OnShareLiveVedioOrShot listener. TXVideoEditer progress
 * and completion callbacks post to mhandler, so follow-up steps run on the main thread. The
 * uploadimage list and the platform field carry state between these asynchronous steps.
 */
package com.brarador.buddhas.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.cjt2325.cameralibrary.util.FileUtil;
import com.brarador.buddhas.App;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.pages.FindReleaseDynamicPage1;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.tencent.logic.COSUploadHelper;
import com.brarador.buddhas.tools.GlideRoundTransformation;
import com.brarador.buddhas.tools.UploadImageObject;
import com.brarador.buddhas.utils.PictureUtil;
import com.brarador.buddhas.utils.RegHelper;
import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShareVideoDialog extends Dialog implements COSUploadHelper.OnCosUploadListener, TXVideoEditer.TXVideoGenerateListener{

    /**
     * Picture preview; only one of the two preview views is visible at a time, and the show
     * overload that was called picks which.
     */
    private ImageView imgShareLive;
    private VideoView vvShareLive;
    /**
     * Local file of the picture to share; in video mode it is the cover image passed in with the
     * clip.
     */
    private String bitmapPath;
    /**
     * Set to an empty string by show(Bitmap), so a non-empty value marks video mode everywhere
     * else in the class.
     */
    private String videoPath;
    OnShareLiveVedioOrShot onShareLiveVedioOrShot;
    /**
     * A value of 1 selects the full-screen style, the landscape layout and pic_type 2 for videos.
     */
    int screenMode;
    Activity activity;
    int liveid = 0;
    String anchorId;
    String anchorName;
    COSUploadHelper cosHelper = null;
    /**
     * Holds the file prepared for the current share or save; each pipeline clears it and then adds
     * a single entry whose path, and later its uploaded URL, are read by the click handlers,
     * mhandler and onCosUploadResult.
     */
    List<UploadImageObject> uploadimage = null;
    /**
     * Target chosen by the last tap: 1 to 5 are the social platforms mapped in onShareResult and 7
     * is local save; mhandler and onCosUploadResult read it after their asynchronous steps finish.
     */
    private int platform = 0;
    /**
     * Counts playback restarts after VideoView errors; it is reset only when a new video is shown.
     */
    private int errorTime;
    LoadingDialog loadDialog = null;
    App appDefault = null;
    TXVideoEditer mTXVideoEditer;
    /**
     * When true, dismiss deletes the files listed in uploadimage; a local save sets it false so
     * the saved file survives, and both show overloads set it true again.
     */
    boolean isDeleteFile = true;


    public ShareVideoDialog(@NonNull Activity context, int screenMode) {
        // The window style has to be chosen in the super call, before any view exists, so it is
        // picked from screenMode here.
        super(context, screenMode == 1 ? R.style.dialogStyleFullScreen : R.style.CustomGiftDialog);
        initDialog(context, screenMode);
        activity = context;
    }

    /**
     * Values kept for later steps: liveid is sent to the share API, and the anchor name and id are
     * drawn into the watermark.
     */
    public void setShareVideo(int liveid, String anchorId, String anchorName) {
        this.anchorId = anchorId;
        this.anchorName = anchorName;
        this.liveid = liveid;

    }

    public void setOnShareLiveVedioOrShot(OnShareLiveVedioOrShot onShareLiveVedioOrShot) {
        this.onShareLiveVedioOrShot = onShareLiveVedioOrShot;
    }

    /**
     * 初始化dialog
     * @param activity
     */
    public void initDialog(Activity activity, int screenMode){
        // Called from the constructor before the activity field is assigned, so only the parameter
        // may be used here.
        appDefault = (App) activity.getApplication();
        setContentView(screenMode == 1 ? R.layout.dialog_share_video_lands:R.layout.dialog_share_video);
        setCanceledOnTouchOutside(true);

        // Stretches the dialog window to fill the screen in both directions, whatever width and
        // height the style sets.
        WindowManager.LayoutParams param = getWindow().getAttributes();
        param.width = WindowManager.LayoutParams.MATCH_PARENT;
        param.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(param);

        // Upload results come back to this dialog through onCosUploadResult.
        cosHelper = new COSUploadHelper(getContext(), this);

        uploadimage = new ArrayList<>();
        this.screenMode = screenMode;

        initView(activity);
    }

    private void initView(Activity activity) {
        loadDialog = new LoadingDialog(getContext());
        imgShareLive = (ImageView) findViewById(R.id.imgShareLive);
        vvShareLive = (VideoView) findViewById(R.id.vvShareLive);
        // Both previews stay hidden until a show overload makes one of them visible.
        imgShareLive.setVisibility(View.GONE);
        vvShareLive.setVisibility(View.GONE);

        View imgShareClose = findViewById(R.id.imgShareClose);
        View buddhasLayout = findViewById(R.id.buddhasLayout);
        View wxciecleLayout = findViewById(R.id.wxciecleLayout);
        View wxLayout = findViewById(R.id.wxLayout);
        View qqLayout = findViewById(R.id.qqLayout);
        View zoneLayout = findViewById(R.id.zoneLayout);
        View sinaLayout = findViewById(R.id.sinaLayout);
        View localLayout = findViewById(R.id.localLayout);

        imgShareClose.setOnClickListener(onClickListener);
        buddhasLayout.setOnClickListener(onClickListener);
        wxciecleLayout.setOnClickListener(onClickListener);
        wxLayout.setOnClickListener(onClickListener);
        qqLayout.setOnClickListener(onClickListener);
        zoneLayout.setOnClickListener(onClickListener);
        sinaLayout.setOnClickListener(onClickListener);
        localLayout.setOnClickListener(onClickListener);
    }

    /**
     * Picture-mode entry point: writes the bitmap to a file and shows it with rounded corners.
     */
    public void show(Bitmap bitmap) {
        super.show();
        // Cancels any pending Glide load on the view so an older picture cannot replace the new
        // one.
        Glide.clear(imgShareLive);
        bitmapPath = PictureUtil.compressBitmap(getContext(), bitmap);
        // Clearing the video path switches every later branch to picture handling.
        videoPath = "";
        isDeleteFile = true;

        // Drops the file and URL of a previous share so the new picture gets watermarked and
        // uploaded afresh.
        uploadimage.clear();
        vvShareLive.setVisibility(View.GONE);
        imgShareLive.setVisibility(View.VISIBLE);
        TCUtils.showTopCirclepicWithUrl(getContext(), imgShareLive, bitmapPath, R.color.transparent, 10, GlideRoundTransformation.CornerType.ALL);
    }
    /**
     * Video-mode entry point: plays the clip muted and looping as a preview, with bitmapPath kept
     * as its cover image.
     */
    public void show(String videoPath, String bitmapPath) {
        super.show();
        errorTime = 0;
        this.videoPath = videoPath;
        this.bitmapPath = bitmapPath;

        isDeleteFile = true;
        uploadimage.clear();
        imgShareLive.setVisibility(View.GONE);
        vvShareLive.setVisibility(View.VISIBLE);
        vvShareLive.setVideoPath(videoPath);
        vvShareLive.start();
        vvShareLive.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Each playback error schedules a restart one second later, up to six times; for
                // example the seventh error finds errorTime at 6 and returns false, which leaves
                // the error to VideoView's own handling.
                if (errorTime < 6) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The restart runs a second later, so it checks the view again before
                            // using it.
                            if (vvShareLive != null) {
                                vvShareLive.start();
                            }
                        }
                    }, 1000);
                    errorTime++;
                    return true;
                }
                return false;
            }
        });
        vvShareLive.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The preview is muted and set to loop once the player is ready, since these
                // player settings are applied in this callback.
                mp.setVolume(0, 0);
                mp.setLooping(true); //实现视频循环播放
            }
        });
    }
    /**
     * Meant to follow the host's lifecycle; it only acts while a video preview is visible.
     */
    public void onResume() {
        if (!TextUtils.isEmpty(videoPath) && vvShareLive.getVisibility() == View.VISIBLE) {
            vvShareLive.start();
        }
    }
    /**
     * stopPlayback releases the player while the host is paused.
     */
    public void onPause() {
        if (!TextUtils.isEmpty(videoPath) && vvShareLive.getVisibility() == View.VISIBLE) {
            vvShareLive.stopPlayback();
        }
    }

    @Override
    public void dismiss() {
        // Suspends the preview's player before the window goes away.
        vvShareLive.suspend();
        super.dismiss();
        // File deletion runs on a new thread so dismiss returns at once; it removes each path
        // stored in uploadimage.
        if (isDeleteFile) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (UploadImageObject data : uploadimage) {
                        FileUtil.deleteFile(data.getImagePath());
                    }
                }
            }).start();
        }
    }

    /**
     * Receives the server's share title, description, icon and link, the chosen SHARE_MEDIA
     * target, and both local paths, so the host can run the platform share.
     */
    public interface OnShareLiveVedioOrShot {
        void shareLiveVedioOrShot(String title, String description, String icon, String url, SHARE_MEDIA mShare_meidia, String videoPath, String bitmapPath);
    }

    /**
     * Every share button takes one of two routes: reuse the URL of a file already uploaded for
     * this media, or run the full watermark and upload pipeline through shareLiveInfo.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imgShareClose:
                    dismiss();
                    break;
                // Opens the publish page for result, with request code 5, so the host activity's
                // onActivityResult sees what happens there.
                case R.id.buddhasLayout:
                    if (activity != null) {
                        Intent intent = new Intent(getContext(), FindReleaseDynamicPage1.class);
                        intent.putExtra("videoPath", videoPath);
                        intent.putExtra("bitmapPath", bitmapPath);
                        // pic_type is 0 for a picture and, for a video, 2 when screenMode is 1 and
                        // 1 otherwise; so a landscape clip gives 2.
                        int pic_type = 0;
                        if (!TextUtils.isEmpty(videoPath)) {
                            if (screenMode == 1) {
                                pic_type = 2;
                            }else {
                                pic_type = 1;
                            }
                        }
                        intent.putExtra("pic_type", pic_type);
                        intent.putExtra("id", 8);
                        UserData Me = appDefault.getUserData();
                        // category is 2 only when a user is logged in and their authtype is 2; a
                        // missing user or any other authtype gives 3.
                        intent.putExtra("category", Me == null ? 3 : (Me.getAuthtype() != 2 ? 3 : 2));
                        intent.putExtra("startType", 4);
                        activity.startActivityForResult(intent, 5);
                    }
                    break;
                case R.id.wxciecleLayout:
                    platform = 1;
                    // A non-empty URL in the first entry means an earlier share already uploaded
                    // this media, so it goes straight to the share request.
                    if (uploadimage.size() > 0 && !TextUtils.isEmpty(uploadimage.get(0).getImageUrl())) {
                        getShareInfo(uploadimage.get(0).getImageUrl(), platform);
                    } else {
                        shareLiveInfo();
                    }
                    break;
                case R.id.wxLayout:
                    platform = 2;
                    if (uploadimage.size() > 0 && !TextUtils.isEmpty(uploadimage.get(0).getImageUrl())) {
                        getShareInfo(uploadimage.get(0).getImageUrl(), platform);
                    } else {
                        shareLiveInfo();
                    }
                    break;
                case R.id.qqLayout:
                    platform = 3;
                    if (uploadimage.size() > 0 && !TextUtils.isEmpty(uploadimage.get(0).getImageUrl())) {
                        getShareInfo(uploadimage.get(0).getImageUrl(), platform);
                    } else {
                        shareLiveInfo();
                    }
                    break;
                case R.id.zoneLayout:
                    platform = 4;
                    if (uploadimage.size() > 0 && !TextUtils.isEmpty(uploadimage.get(0).getImageUrl())) {
                        getShareInfo(uploadimage.get(0).getImageUrl(), platform);
                    } else {
                        shareLiveInfo();
                    }
                    break;
                case R.id.sinaLayout:
                    platform = 5;
                    if (uploadimage.size() > 0 && !TextUtils.isEmpty(uploadimage.get(0).getImageUrl())) {
                        getShareInfo(uploadimage.get(0).getImageUrl(), platform);
                    } else {
                        shareLiveInfo();
                    }
                    break;
                case R.id.localLayout:
                    // The saved file must outlive the dialog, so deletion on dismiss is turned off
                    // before anything is written.
                    isDeleteFile = false;
                    platform = 7;
                    // An entry with a path means a watermarked file already exists from an earlier
                    // share or save, so it is only registered with the gallery instead of being
                    // rebuilt.
                    if (uploadimage.size() > 0 && !TextUtils.isEmpty(uploadimage.get(0).getImagePath())) {
                        final String waterVideo = uploadimage.get(0).getImagePath();
                        // The media store entry is chosen by mode: an image for a picture and a
                        // video for a clip.
                        if (TextUtils.isEmpty(videoPath)) {
                            PictureUtil.insertImageToMediaStore(getContext(), waterVideo);
                        } else {
                            // The current time in milliseconds is what this call passes in the
                            // fileSize argument.
                            long fileSize = System.currentTimeMillis();
                            PictureUtil.insertVideoToMediaStore(getContext(), waterVideo,
                                    fileSize, PictureUtil.getVideoDuration(waterVideo));
                        }
                        PictureUtil.scanFile(getContext(), waterVideo);
                        Toast.makeText(getContext(), (TextUtils.isEmpty(videoPath) ? "图片" : "视频")
                                + "已成功保存到" + waterVideo, Toast.LENGTH_SHORT).show();
                        // Hides the loading dialog in case an earlier step left it showing.
                        loadDialog.dismiss();
                    } else {
                        // No prepared file yet, so build a watermarked copy first; the gallery
                        // step then runs from mhandler.
                        saveLiveLocal();
                    }

                    break;
            }
        }
    };

    /**
     * Builds the locally saved copy on a worker thread: a video ends in mhandler with what 100111,
     * a picture with what 100112, and missing media shows a toast and closes the dialog.
     */
    public void saveLiveLocal() {
        loadDialog.setLoadingMsg("提交中...");
        loadDialog.show();
        // Forgets any earlier file, so mhandler later registers only the file made here.
        uploadimage.clear();
        if (!TextUtils.isEmpty(videoPath)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    UploadImageObject data = new UploadImageObject();

                    // The copy goes to a timestamped .mp4 file under the video save folder from
                    // PictureUtil, not next to the source.
                    String outputPath = PictureUtil.getSaveFilePath("video", System.currentTimeMillis() + ".mp4");
                    data.setImagePath(outputPath);
                    uploadimage.add(data);

                    // Below API level 21 the TXVideoEditer route is not used and the clip is
                    // copied byte for byte without a watermark.
                    if (Build.VERSION.SDK_INT < 21) {

                        int bytesum = 0;
                        try {
                            if (new File(videoPath).exists()) {
                                InputStream inStream = new FileInputStream(videoPath);
                                FileOutputStream fs = new FileOutputStream(outputPath);
                                byte[] buffer = new byte[1024];
                                int byteread = 0;
                                while ((byteread = inStream.read(buffer)) != -1) {
                                    bytesum += byteread;
                                    System.out.println(bytesum);
                                    fs.write(buffer, 0, byteread);
                                }
                                inStream.close();
                                fs.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Reports completion through the same what value as watermark generation,
                        // so mhandler treats both the same way.
                        Message message = mhandler.obtainMessage();
                        message.what = 100111;
                        mhandler.sendMessage(message);
                    } else {
                        // The editor is created once and reused; mhandler releases it only after
                        // an upload has started.
                        if (mTXVideoEditer == null) {
                            mTXVideoEditer = new TXVideoEditer(getContext());
                        }
                        mTXVideoEditer.setVideoPath(videoPath);
                        mTXVideoEditer.setVideoGenerateListener(ShareVideoDialog.this);
                        TXVideoEditConstants.TXVideoInfo info = mTXVideoEditer.getTXVideoInfo();
                        // The watermark bitmap is built at the video's own size from the anchor
                        // name and labelled anchor id.
                        Bitmap bitmap = PictureUtil.getWaterBitmap(2, getContext(), info.width, info.height, anchorName, "观禅号:" + anchorId);
                        TXVideoEditConstants.TXRect txRect = new TXVideoEditConstants.TXRect();
                        // The rect is in fractions of the frame and puts the watermark in the
                        // bottom-right corner: x is 1 minus its width fraction and y is 1 minus
                        // its height fraction. For a 720x1280 video and a 240x80 mark, width is
                        // 1/3, x about 0.667, and y is (1280 - 80) / 1280 = 0.9375.
                        float widthHeightRatio = (float) bitmap.getWidth() / bitmap.getHeight();
                        txRect.width = (float) bitmap.getWidth() / info.width;
                        txRect.x = (info.width - txRect.width * info.width) / info.width;
                        txRect.y = (info.height - txRect.width * info.width / widthHeightRatio) / info.height;
                        mTXVideoEditer.setWaterMark(bitmap, txRect);
                        // Keeps the whole clip, from zero to its full duration.
                        mTXVideoEditer.setCutFromTime(0, mTXVideoEditer.getTXVideoInfo().duration);
                        try {
                            // Generation runs inside the editor; progress and completion arrive
                            // through onGenerateProgress and onGenerateComplete.
                            mTXVideoEditer.generateVideo(0, outputPath);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // 水印视频生成失败时直接复制原视频
                            int bytesum = 0;
                            try {
                                if (new File(videoPath).exists()) {
                                    InputStream inStream = new FileInputStream(videoPath);
                                    FileOutputStream fs = new FileOutputStream(outputPath);
                                    byte[] buffer = new byte[1024];
                                    int byteread = 0;
                                    while ((byteread = inStream.read(buffer)) != -1) {
                                        bytesum += byteread;
                                        System.out.println(bytesum);
                                        fs.write(buffer, 0, byteread);
                                    }
                                    inStream.close();
                                    fs.close();
                                }
                            } catch (Exception ee) {
                                ee.printStackTrace();
                            }
                            // The plain copy signals completion just as the editor would, so the
                            // gallery step still runs.
                            Message message = mhandler.obtainMessage();
                            message.what = 100111;
                            mhandler.sendMessage(message);
                        }
                    }
                }
            }).start();
        }else if (!TextUtils.isEmpty(bitmapPath)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The picture path does not add an entry to uploadimage; the watermarked path
                    // travels only in the message.
                    String waterPicture = PictureUtil.setWaterMarketBitmap(getContext(), bitmapPath, anchorName, "观禅号:" + anchorId, true);
                    Message message = mhandler.obtainMessage();
                    message.what = 100112;
                    message.obj = waterPicture;
                    mhandler.sendMessage(message);
                }
            }).start();
        }else {
            // Neither a video nor a picture is set, so the user is told and both dialogs close.
            Toast.makeText(getContext(), "保存数据错误，请重试..", Toast.LENGTH_SHORT).show();
            loadDialog.dismiss();
            dismiss();
        }
    }

    /**
     * Runs each follow-up step on the main thread: 100110 shows generation progress, 100111
     * follows a finished video file, and 100112 follows a saved watermarked picture.
     */
    Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after the dialog was closed are dropped, so a late callback
            // never shows toasts or starts uploads.
            if (!isShowing()) {
                return;
            }
            switch (msg.what) {
                // obj holds the whole percent posted by onGenerateProgress.
                case 100110:
                    loadDialog.setLoadingMsg("提交中" + ((Integer) msg.obj).intValue() + "%...");
                    break;
                case 100111:
                    // For a local save the finished video is registered with the gallery; the
                    // editor is not released on this path and is reused by the next run.
                    if (platform == 7) {
                        if (uploadimage != null && uploadimage.size() > 0) {
                            final String waterVideo = uploadimage.get(0).getImagePath();
                            long fileSize = System.currentTimeMillis();
                            PictureUtil.insertVideoToMediaStore(getContext(), waterVideo,
                                    fileSize, PictureUtil.getVideoDuration(waterVideo));
                            PictureUtil.scanFile(getContext(), waterVideo);
                            Toast.makeText(getContext(), "视频已成功保存到" + waterVideo, Toast.LENGTH_SHORT).show();
                            loadDialog.dismiss();
                        }
                        return;
                    }
                    // For a share the finished file is uploaded, and the editor is released with
                    // its listener cleared so no later callbacks reach this dialog.
                    uploadImageData();
                    if (mTXVideoEditer != null) {
                        mTXVideoEditer.setVideoGenerateListener(null);
                        mTXVideoEditer.release();
                        mTXVideoEditer = null;
                    }
                    return;
                // obj holds the watermarked picture path from saveLiveLocal, which is added to the
                // gallery and announced.
                case 100112:
                    String waterPicture = (String) msg.obj;
                    PictureUtil.insertImageToMediaStore(getContext(), waterPicture);
                    PictureUtil.scanFile(getContext(), waterPicture);
                    Toast.makeText(getContext(), "图片已成功保存到" + waterPicture, Toast.LENGTH_SHORT).show();
                    loadDialog.dismiss();
                    break;
            }
        }
    };

    /**
     * Forwards editor progress to mhandler; the fraction is scaled by 100 and truncated, so 0.456
     * shows as 45%.
     */
    @Override
    public void onGenerateProgress(float progress) {
        Message message = mhandler.obtainMessage();
        message.what = 100110;
        message.obj = (int) (progress * 100);
        mhandler.sendMessage(message);
    }
    /**
     * The generate result is not inspected; every completion moves on through mhandler with what
     * 100111.
     */
    @Override
    public void onGenerateComplete(TXVideoEditConstants.TXGenerateResult txGenerateResult) {
        Message message = mhandler.obtainMessage();
        message.what = 100111;
        mhandler.sendMessage(message);
    }

    /**
     * Prepares the shared file on a worker thread and then uploads it; for a video on API 21 and
     * up the upload starts from mhandler once generation completes.
     */
    public void shareLiveInfo() {
        loadDialog.setLoadingMsg("提交中...");
        loadDialog.show();
        uploadimage.clear();
        if (!TextUtils.isEmpty(videoPath)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The empty URL marks the entry as not uploaded yet, and the click handler
                    // checks for this before reusing a URL.
                    UploadImageObject data = new UploadImageObject();
                    data.setImageUrl("");
                    data.setPathType(2);// pathtype 2=videoPath 3=bitmapPath with water
                    uploadimage.add(data);

                    // Below API level 21 the original clip is uploaded unchanged.
                    if (Build.VERSION.SDK_INT < 21) {
                        data.setImagePath(videoPath);
                        uploadImageData();
                    } else {
                        // The watermarked output is written next to the source clip with a
                        // timestamp name; for example /a/b/clip.mp4 becomes /a/b/<millis>.mp4.
                        String outputPath = videoPath.substring(0, videoPath.lastIndexOf("/")) + "/" + System.currentTimeMillis() + ".mp4";
                        data.setImagePath(outputPath);
                        if (mTXVideoEditer == null) {
                            mTXVideoEditer = new TXVideoEditer(getContext());
                        }
                        mTXVideoEditer.setVideoPath(videoPath);
                        mTXVideoEditer.setVideoGenerateListener(ShareVideoDialog.this);
                        TXVideoEditConstants.TXVideoInfo info = mTXVideoEditer.getTXVideoInfo();
                        Bitmap bitmap = PictureUtil.getWaterBitmap(2, getContext(), info.width, info.height, anchorName, "观禅号:" + anchorId);
                        TXVideoEditConstants.TXRect txRect = new TXVideoEditConstants.TXRect();
                        float widthHeightRatio = (float) bitmap.getWidth() / bitmap.getHeight();
                        txRect.width = (float) bitmap.getWidth() / info.width;
                        txRect.x = (info.width - txRect.width * info.width) / info.width;
                        txRect.y = (info.height - txRect.width * info.width / widthHeightRatio) / info.height;
                        mTXVideoEditer.setWaterMark(bitmap, txRect);
                        mTXVideoEditer.setCutFromTime(0, mTXVideoEditer.getTXVideoInfo().duration);
                        // If generation throws, the entry points back at the original clip and
                        // that is uploaded instead.
                        try {
                            mTXVideoEditer.generateVideo(0, outputPath);
                        } catch (Exception e) {
                            e.printStackTrace();
                            data.setImagePath(videoPath);
                            uploadImageData();
                        }
                    }
                }
            }).start();
        }else if (!TextUtils.isEmpty(bitmapPath)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    UploadImageObject data = new UploadImageObject();
                    // The watermarked picture is built synchronously on this thread, so the upload
                    // starts right after it.
                    String path = PictureUtil.setWaterMarketBitmap(getContext(), bitmapPath, anchorName, "观禅号:" + anchorId);
                    data.setImagePath(path);
                    data.setImageUrl("");
                    data.setPathType(3);
                    uploadimage.add(data);
                    uploadImageData();
                }
            }).start();
        }else {
            Toast.makeText(getContext(), "分享数据错误，请重试..", Toast.LENGTH_SHORT).show();
            loadDialog.dismiss();
            dismiss();
        }
    }

    /**
     * The first network step of a share: it requests a COS upload signature, and both outcomes go
     * to onUpdateResult, with null standing for a network error.
     */
    public void uploadImageData() {
        JSONObject req = new JSONObject();
        try {
            req.put("Action", "GetCOSSign");
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequest.getInstance().executePost(false, Constants.SVR_POST_COS_SIGN, req, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String response) {
                onUpdateResult(response);
            }

            @Override
            public void onErrorResult(String errorMsg) {
                onUpdateResult(null);
            }
        });

    }

    /**
     * Reads error_code and the message; on success it uploads the files in uploadimage with the
     * signature, otherwise it closes the loading dialog and shows the message.
     */
    public void onUpdateResult(String response) {

        int error_code;
        String message;
        String sig = "";
        // Parsing a null response throws, so the catch shows the network message; any other parse
        // failure shows the JSON message.
        try {
            JSONObject json = new JSONObject(response);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");

            if (error_code == 0) {
                json = json.getJSONObject("data");
                sig = json.getString("sign");
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = getContext().getResources().getString(response == null ?
                    R.string.network_exception : R.string.json_exception);
        }
        // The user data, the list and the signature go to the helper, and each file's result comes
        // back through onCosUploadResult.
        if (error_code == 0) {
            cosHelper.uploadImageData(appDefault.getUserData(), uploadimage, sig);
        }else {
            loadDialog.dismiss();
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * code 0 means success, and path identifies which local file the url belongs to.
     */
    @Override
    public void onCosUploadResult(int code, String url, String path) {
        if (code == 0) {
            for (UploadImageObject data : uploadimage) {
                // The uploaded URL is stored on the matching entry so later share taps reuse it,
                // and only the first match starts the share request.
                if (data.getImagePath().equals(path)) {
                    data.setImageUrl(url);
                    getShareInfo(url, platform);
                    break;
                }
            }
        } else {
            // A failed upload ends the flow here with a toast; the user can tap again to retry.
            loadDialog.dismiss();
            Toast.makeText(getContext(), "上传失败，请重试..", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks the share API for the share content of the uploaded file; the response and the target
     * code both go to onShareResult.
     */
    private void getShareInfo(String url, final int shareto) {
        loadDialog.setLoadingMsg("分享中...");
        loadDialog.show();
        UserData userData = appDefault.getUserData();
        JSONObject req = new JSONObject();
        try {
            // A missing login sends an empty user id instead of failing.
            req.put("userid", userData == null ? "" : userData.getUserid());
            // type is 19 when a video is set and 20 for a picture; a video takes precedence when
            // both paths are present.
            if (!TextUtils.isEmpty(videoPath)) {
                req.put("type", 19);
            }else if (!TextUtils.isEmpty(bitmapPath)) {
                req.put("type", 20);
            }
            req.put("liveid", liveid);
            // file_id carries the uploaded URL rather than a local path.
            req.put("file_id", url);
            req.put("shareto", shareto);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequest.getInstance().executePost(true, Constants.API_SHARE, req, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String response) {
                onShareResult(response, shareto);
            }

            @Override
            public void onErrorResult(String errorMsg) {
                onShareResult(null, shareto);
            }
        });
    }

    /**
     * Turns the share API reply into the listener call, or into a toast on failure.
     */
    private void onShareResult(String response, final int shareto) {
        // Closed first, so the loading dialog goes away on every outcome.
        loadDialog.dismiss();
        int error_code;
        String message;
        String mShareTitle = "", mShareDescription = "", mShareUrl = "", icon = "";
        try {
            JSONObject json = new JSONObject(response);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
            if (error_code == 0) {
                // Title, description, icon and link stay empty strings when the reply has no data
                // object.
                if (RegHelper.getJSONObjectText(json, "data")) {
                    json = json.getJSONObject("data");
                    mShareTitle = RegHelper.getJSONString(json, "title");
                    mShareDescription = RegHelper.getJSONString(json, "description");
                    icon = RegHelper.getJSONString(json, "icon");
                    mShareUrl = RegHelper.getJSONString(json, "weburl");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = getContext().getResources().getString(response == null ?
                    R.string.network_exception : R.string.json_exception);
        }
        if (error_code == 0) {
            if (onShareLiveVedioOrShot != null) {
                // Codes 1 to 5 map to the five platforms; any other value keeps the WEIXIN_CIRCLE
                // default.
                SHARE_MEDIA mShare_meidia = SHARE_MEDIA.WEIXIN_CIRCLE;
                switch (shareto) {
                    case 1:
                        mShare_meidia = SHARE_MEDIA.WEIXIN_CIRCLE;
                        break;
                    case 2:
                        mShare_meidia = SHARE_MEDIA.WEIXIN;
                        break;
                    case 3:
                        mShare_meidia = SHARE_MEDIA.QQ;
                        break;
                    case 4:
                        mShare_meidia = SHARE_MEDIA.QZONE;
                        break;
                    case 5:
                        mShare_meidia = SHARE_MEDIA.SINA;
                        break;
                }
                // With no listener set, a successful reply produces no visible result.
                onShareLiveVedioOrShot.shareLiveVedioOrShot(mShareTitle, mShareDescription, icon,mShareUrl, mShare_meidia, videoPath, bitmapPath);
            }
        }else {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

}
