/*
 * Previews a recorded local video and shares it. The play button's label doubles as the playback
 * state, and the right title action pauses playback and opens a platform picker. Picking a
 * platform starts a chain: a worker thread copies the video, or on API 21 and later burns a user
 * watermark into it. The main-thread handler then fetches a COS signature and uploads the file,
 * the share API is asked for page details with is_success 0, and the social share sheet opens.
 * Once that succeeds, the share is reported again with is_success 1 and the page closes. The
 * uploadimage list and mSharemeidia carry state between these steps.
 */
package com.brarador.buddhas.pages;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cjt2325.cameralibrary.util.FileUtil;
import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.dialog.ProgressBarDialog;
import com.brarador.buddhas.dialog.SharePageDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.tencent.logic.COSUploadHelper;
import com.brarador.buddhas.tools.UploadImageObject;
import com.brarador.buddhas.utils.PictureUtil;
import com.brarador.buddhas.utils.RegHelper;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXVodPlayConfig;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as its own listener for clicks, COS upload results, the share picker, player events and
 * video generation, so every callback in the share chain lands on this activity.
 */
public class ShareVideoPreviewPage extends BaseActivity implements View.OnClickListener,
        COSUploadHelper.OnCosUploadListener,
        SharePageDialog.OnItemPageShareListener,
        ITXVodPlayListener,
        TXVideoEditer.TXVideoGenerateListener {

    ImageView loadImage = null;
    LinearLayout dataLayout = null;
    ImageView dataImage = null;
    TextView dataText = null;
    LinearLayout networkLayout = null;
    ImageView networkImage = null;
    TextView networkBttn = null;
    TextView appTitle = null;

    //播放器
    TXCloudVideoView tcVideoView;
    TextView txtStartPlay = null;
    View txtAgainVideo = null;
    View vVideoCover = null;
    ImageView imgVideoCover = null;

    /**
     * video_url is a local file path: it is played, read for copying or editing, and deleted in
     * onDestroy.
     */
    String video_url = "", video_cover_url = "";
    int video_duration = 0;

    TXVodPlayer mTXVodPlayer = null;
    /**
     * Set only by onPause when it actually paused a playing video, so onResume restarts only
     * playback that the lifecycle stopped, not playback the user paused.
     */
    boolean mPausedOnBackground = false;

    LoadingDialog loadDialog = null;
    ProgressBarDialog progressBarDialog = null;
    SharePageDialog sharePageDialog = null;

    COSUploadHelper cosHelper = null;
    /**
     * Entries are appended on the worker thread in shareLiveInfo and read on the main thread after
     * upload; each attempt without a stored URL appends one more entry, and the whole list is
     * handed to the uploader.
     */
    List<UploadImageObject> uploadimage = null;
    App appDefault = null;

    /**
     * Created lazily on the worker thread and released by the handler once the processed file is
     * ready, so each share attempt gets a fresh editor.
     */
    TXVideoEditer mTXVideoEditer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_video_preview_page);
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));

        // Extras must be present, since getExtras() returns null otherwise; they are read before
        // initView because it uses the duration and cover URL.
        video_url = getIntent().getExtras().getString("video_url");
        video_cover_url = getIntent().getExtras().getString("video_cover_url");
        video_duration = getIntent().getIntExtra("video_duration", 0);

        //初始化相关内容
        initView();

        loadDialog = new LoadingDialog(this);
        // The activity is passed as the upload listener, so results come back through
        // onCosUploadResult.
        cosHelper = new COSUploadHelper(this, this);

        uploadimage = new ArrayList<>();
        appDefault = (App) getApplication();
    }

    /**
     * 初始化相关内容
     */
    public void initView() {
        tcVideoView = (TXCloudVideoView) findViewById(R.id.tcVideoView);

        ImageView appBack = (ImageView) findViewById(R.id.appBack);
        appBack.setOnClickListener(this);

        View appRightText = findViewById(R.id.appRightText);
        appRightText.setVisibility(View.VISIBLE);

        appTitle = (TextView) findViewById(R.id.appTitle);
        // Integer division drops the remainder before formatting, e.g. 65432 becomes 65.
        appTitle.setText("总时长 " + TCUtils.formattTime(video_duration / 1000));

        loadImage = (ImageView) findViewById(R.id.loadImage);
        dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
        dataImage = (ImageView) findViewById(R.id.dataImage);
        dataText = (TextView) findViewById(R.id.dataText);

        networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
        networkImage = (ImageView) findViewById(R.id.networkImage);
        networkBttn = (TextView) findViewById(R.id.networkBttn);

        txtStartPlay = (TextView) findViewById(R.id.txtStartPlay);
        txtAgainVideo = findViewById(R.id.txtAgainVideo);
        vVideoCover = findViewById(R.id.vVideoCover);
        imgVideoCover = (ImageView) findViewById(R.id.imgVideoCover);
        TCUtils.showSquarepicWithUrl(this, imgVideoCover, video_cover_url, R.color.transparent);

        txtStartPlay.setOnClickListener(this);
        txtAgainVideo.setOnClickListener(this);
        appRightText.setOnClickListener(this);
        imgVideoCover.setOnClickListener(this);

        // With autoplay on, startPlay begins playing at once, which is why the click handlers
        // switch the label to the pause text right after calling it.
        mTXVodPlayer = new TXVodPlayer(this);
        TXVodPlayConfig mTXVPConfig = new TXVodPlayConfig();

        mTXVodPlayer.setPlayerView(tcVideoView);
        mTXVodPlayer.setRenderRotation(0);
        mTXVodPlayer.setRenderMode(1);//不满屏
        mTXVodPlayer.setVodListener(this);
        mTXVodPlayer.setConfig(mTXVPConfig);
        mTXVodPlayer.enableHardwareDecode(true);//硬解码
        mTXVodPlayer.setAutoPlay(true);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // This branch runs only while the video is playing, and it pauses playback so that it
        // does not go on in the background.
        if (mTXVodPlayer != null && mTXVodPlayer.isPlaying()) {
            mTXVodPlayer.pause();
            txtStartPlay.setText("继续");
            mPausedOnBackground = true;

            // The cover overlay is shown whenever playback is stopped and hidden whenever it runs.
            vVideoCover.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPausedOnBackground) {
            mPausedOnBackground = false;
            // Resumes only if the label still shows the continue text, meaning nothing changed the
            // player state while the page was hidden.
            if (mTXVodPlayer != null && "继续".equals(txtStartPlay.getText().toString())) {
                mTXVodPlayer.resume();
                txtStartPlay.setText("暂停");

                vVideoCover.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The source recording is deleted when the page is destroyed; the file written for upload
        // has its own timestamped path and is not touched here.
        if (!TextUtils.isEmpty(video_url)) {
            FileUtil.deleteFile(video_url);
        }

        //停止播放
        if (mTXVodPlayer != null) {
            // The listener is detached before stopping so no play event reaches the views during
            // teardown.
            mTXVodPlayer.setVodListener(null);
            mTXVodPlayer.stopPlay(true);
        }
        tcVideoView.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The label text drives the player: the preview text starts from the beginning, the pause
        // text pauses, the continue text resumes.
        switch (v.getId()) {
            case R.id.appBack:
            case R.id.txtAgainVideo: {
                // Both back and re-record open ShareVideoPage and finish this page, which leads to
                // onDestroy deleting the current recording.
                startActivity(new Intent(this, ShareVideoPage.class));
                finish();
                break;
            }
            // Pauses without setting mPausedOnBackground, so onResume will not auto-resume after
            // the share dialog; the dialog is created once and reused.
            case R.id.appRightText: {
                if (mTXVodPlayer.isPlaying()) {
                    mTXVodPlayer.pause();
                    txtStartPlay.setText("继续");
                }

                vVideoCover.setVisibility(View.VISIBLE);

                if (sharePageDialog == null) {
                    sharePageDialog = new SharePageDialog(this);
                    sharePageDialog.setOnItemPageShareListener(this);
                }
                sharePageDialog.show();

                break;
            }
            case R.id.imgVideoCover:
                // Tapping the cover only starts or resumes playback; pausing is left to
                // txtStartPlay.
                if ("预览".equals(txtStartPlay.getText().toString())) {
                    mTXVodPlayer.startPlay(video_url);//播放url
                    txtStartPlay.setText("暂停");

                    vVideoCover.setVisibility(View.GONE);
                } else if ("继续".equals(txtStartPlay.getText().toString())) {
                    mTXVodPlayer.resume();
                    txtStartPlay.setText("暂停");

                    vVideoCover.setVisibility(View.GONE);
                }
                break;
            case R.id.txtStartPlay:
                if ("预览".equals(txtStartPlay.getText().toString())) {
                    mTXVodPlayer.startPlay(video_url);//播放url
                    txtStartPlay.setText("暂停");

                    vVideoCover.setVisibility(View.GONE);
                } else if ("暂停".equals(txtStartPlay.getText().toString())) {
                    mTXVodPlayer.pause();
                    txtStartPlay.setText("继续");

                    vVideoCover.setVisibility(View.VISIBLE);
                } else if ("继续".equals(txtStartPlay.getText().toString())) {
                    mTXVodPlayer.resume();
                    txtStartPlay.setText("暂停");

                    vVideoCover.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取分享信息
     */

    public void shareLiveInfo() {
        //显示加载动画
        loadDialog.setLoadingMsg("提交中...");
        loadDialog.show();

        // A URL on the first entry means an earlier attempt already uploaded the file, so
        // processing and upload are skipped and only the share request is repeated for the newly
        // chosen platform.
        if (uploadimage.size() > 0 && !TextUtils.isEmpty(uploadimage.get(0).getImageUrl())) {
            getShareInfo(0, uploadimage.get(0).getImageUrl(), mSharemeidia);
        } else {
            // The progress dialog is only created on API 21 and later, where the editor reports
            // generate progress; the handler null-checks it because the copy path never creates
            // it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (progressBarDialog == null) progressBarDialog = new ProgressBarDialog(this);
                progressBarDialog.show();
            }
            if (!TextUtils.isEmpty(video_url)) {
                // File work runs off the main thread; every branch ends by posting message 100111,
                // directly or through onGenerateComplete, and the handler continues the chain on
                // the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        UploadImageObject data = new UploadImageObject();
                        // A timestamped name keeps each attempt's output apart from the source,
                        // which onDestroy deletes.
                        final String outputPath = PictureUtil.getSaveFilePath("video", System.currentTimeMillis() + ".mp4");
                        data.setImagePath(outputPath);
                        data.setPathType(2);
                        // The entry is registered before the file is written; onCosUploadResult
                        // later finds it by this path.
                        uploadimage.add(data);

                        // Below API 21 the file is copied unchanged in 1024-byte chunks, with no
                        // watermark.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            //小于5.0普通拷贝
                            //复制文件
                            int bytesum = 0;
                            int byteread = 0;
                            try {
                                File oldfile = new File(video_url);
                                if (oldfile.exists()) { //文件存在时
                                    InputStream inStream = new FileInputStream(video_url); //读入原文件
                                    FileOutputStream fs = new FileOutputStream(outputPath);
                                    byte[] buffer = new byte[1024];
                                    while ((byteread = inStream.read(buffer)) != -1) {
                                        bytesum += byteread; //字节数 文件大小
                                        System.out.println(bytesum);
                                        fs.write(buffer, 0, byteread);
                                    }
                                    inStream.close();
                                    fs.close();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();

                            }

                            // Posted even when the source is missing or the copy throws, so the
                            // upload step still runs.
                            Message message = mhandler.obtainMessage();
                            message.what = 100111;
                            mhandler.sendMessage(message);
                        } else {
                            //5.0以上需要创建本地水印

                            if (mTXVideoEditer == null) {
                                mTXVideoEditer = new TXVideoEditer(ShareVideoPreviewPage.this);
                            }
                            // The listener set here routes progress and completion back through
                            // onGenerateProgress and onGenerateComplete to the handler.
                            mTXVideoEditer.setVideoPath(video_url);
                            mTXVideoEditer.setVideoGenerateListener(ShareVideoPreviewPage.this);

                            TXVideoEditConstants.TXVideoInfo info = mTXVideoEditer.getTXVideoInfo();
                            UserData userData = App.getApplication().getUserData();

                            // The watermark bitmap is built for the source frame size from the
                            // user's anchor name and number.
                            Bitmap bitmap = PictureUtil.getWaterBitmap(2, ShareVideoPreviewPage.this,
                                    info.width, info.height, userData.getAnchorname(),
                                    "观禅号:" + userData.getGuanNumber());

                            //水印坐标配置
                            TXVideoEditConstants.TXRect txRect = new TXVideoEditConstants.TXRect();
                            // The rectangle uses fractions of the frame: width is bitmap width
                            // over video width, x works out to 1 minus width, and y to 1 minus
                            // bitmap height over video height, which puts the mark in the
                            // bottom-right corner. For a 720x1280 video and a 180x60 bitmap: width
                            // 0.25, x 0.75, k 3, y (1280 - 60) / 1280 = 0.953125.
                            float k = (float) bitmap.getWidth() / bitmap.getHeight(); //水印的宽高比
                            txRect.width = (float) bitmap.getWidth() / (float) info.width;
                            txRect.x = ((float) info.width - txRect.width * (float) info.width) / (float) info.width;
                            txRect.y = ((float) info.height - txRect.width * (float) info.width / k) / (float) info.height;

                            //添加水印信息
                            mTXVideoEditer.setWaterMark(bitmap, txRect);

                            //裁剪视频
                            mTXVideoEditer.setCutFromTime(0, mTXVideoEditer.getTXVideoInfo().duration);
                            // The cut spans 0 to the reported duration, so nothing is trimmed; if
                            // generateVideo throws, the code falls back to the plain copy and
                            // posts completion itself.
                            try {
                                mTXVideoEditer.generateVideo(0, outputPath);
                            } catch (Exception e) {
                                e.printStackTrace();
                                //复制文件
                                int bytesum = 0;
                                int byteread = 0;
                                try {
                                    File oldfile = new File(video_url);
                                    if (oldfile.exists()) { //文件存在时
                                        InputStream inStream = new FileInputStream(video_url); //读入原文件
                                        FileOutputStream fs = new FileOutputStream(outputPath);
                                        byte[] buffer = new byte[1024];
                                        while ((byteread = inStream.read(buffer)) != -1) {
                                            bytesum += byteread; //字节数 文件大小
                                            System.out.println(bytesum);
                                            fs.write(buffer, 0, byteread);
                                        }
                                        inStream.close();
                                        fs.close();
                                    }
                                } catch (Exception error) {
                                    error.printStackTrace();

                                }

                                Message message = mhandler.obtainMessage();
                                message.what = 100111;
                                mhandler.sendMessage(message);
                            }
                        }
                    }
                }).start();
            } else {
                // Without a source path there is nothing to upload, so the loading dialog is
                // closed here.
                Toast.makeText(this, "分享数据错误，请重试..", Toast.LENGTH_SHORT).show();
                loadDialog.dismiss();
            }
        }
    }

    /**
     * Created on the main thread, so its work runs there; messages are ignored once the activity
     * is finishing. 100111 means the output file is ready, and 100110 carries a whole-number
     * percent in obj.
     */
    Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isFinishing()) {
                switch (msg.what) {
                    // 视频处理完成
                    case 100111: {
                        if (progressBarDialog != null)
                            progressBarDialog.dismiss();

                        //获取签名
                        uploadImageData();

                        //取消监听
                        if (mTXVideoEditer != null) {
                            // The editor is detached and released after the signature request is
                            // sent; clearing the field makes the next attempt create a new one.
                            mTXVideoEditer.setVideoGenerateListener(null);
                            mTXVideoEditer.release();
                            mTXVideoEditer = null;
                        }

                        break;
                    }
                    // 视频处理进度
                    case 100110: {
                        if (progressBarDialog != null)
                            progressBarDialog.setLoadingMsg((int) msg.obj);
                        break;
                    }

                }
            }
        }
    };

    /**
     * 获取上传签名
     */
    public void uploadImageData() {
        //读取签名
        JSONObject req = new JSONObject();
        try {
            req.put("Action", "GetCOSSign");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both callbacks funnel into onUpdateResult, the error one with a null response.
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

    public void onUpdateResult(String response) {
        int error_code = -1;
        String message = "", sig = "";

        try {
            // A null or malformed response throws here and lands in the catch, which picks the
            // network message for null and the JSON message otherwise.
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
            message = getResources().getString((response == null) ? R.string.network_exception : R.string.json_exception);
        }

        // A zero error_code implies the sign was read, since a missing sign throws and resets the
        // code; only then does the upload of every entry in uploadimage start, and any other
        // outcome ends the chain with a toast.
        if (error_code == 0)
            cosHelper.uploadImageData(appDefault.getUserData(), uploadimage, sig);
        else {
            loadDialog.dismiss();
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Failed uploads, where code is not 0, close the loading dialog and show a message.
     * The URL is stored on the matching entry so that a retry can reuse it through shareLiveInfo.
     */
    @Override
    public void onCosUploadResult(int code, String url, String path) {
        // The upload is matched to its entry by local path, and only the first match triggers the
        // share request.
        if (code == 0) {
            for (UploadImageObject data : uploadimage) {
                if (data.getImagePath().equals(path)) {
                    data.setImageUrl(url);
                    getShareInfo(0, url, mSharemeidia);
                    break;
                }
            }
        } else {
            loadDialog.dismiss();
            Toast.makeText(this, "上传失败，请重试..", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 选中的分享平台
     */
    SHARE_MEDIA mSharemeidia = null;

    /**
     * is_success 0 asks the server for share page details before sharing, and 1 reports a
     * completed share; the same loading dialog is reused with new text, and the platform is sent
     * as converted by RegHelper.getShareMeidia.
     */
    private void getShareInfo(final int is_success, final String url, final SHARE_MEDIA mShare_meidia) {
        loadDialog.setLoadingMsg("分享中...");
        loadDialog.show();

        final UserData userData = appDefault.getUserData();
        JSONObject req = new JSONObject();
        try {
            // A missing user sends an empty userid rather than failing.
            req.put("userid", (userData == null ? "" : (userData.getUserid())));
            req.put("type", 24);
            req.put("file_id", url);
            req.put("is_success", is_success);
            req.put("shareto", RegHelper.getShareMeidia(mShare_meidia));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both callbacks go to onShareResult with the same is_success and platform, the error one
        // with a null response.
        HttpRequest.getInstance().executePost(true, Constants.API_SHARE, req, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String response) {
                onShareResult(is_success, response, mShare_meidia);
            }

            @Override
            public void onErrorResult(String errorMsg) {
                onShareResult(is_success, null, mShare_meidia);
            }
        });
    }

    /**
     * 分享信息回调
     */

    private void onShareResult(int is_success, String response, SHARE_MEDIA mShare_meidia) {
        // Dismissed first because every outcome below either finishes, shows a toast or hands off
        // to the share sheet.
        loadDialog.dismiss();
        int error_code = -1;
        String message = "";
        String mShareTitle = "", mShareDescription = "", mShareUrl = "", icon = "";
        try {
            JSONObject json = new JSONObject(response);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");

            // The share fields are read only when error_code is 0 and RegHelper.getJSONObjectText
            // accepts data; otherwise they stay empty strings.
            if (error_code == 0 && RegHelper.getJSONObjectText(json, "data")) {
                json = json.getJSONObject("data");
                mShareTitle = RegHelper.getJSONString(json, "title");
                mShareDescription = RegHelper.getJSONString(json, "description");
                icon = RegHelper.getJSONString(json, "icon");
                mShareUrl = RegHelper.getJSONString(json, "weburl");
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = getResources().getString((response == null) ? R.string.network_exception : R.string.json_exception);
        }
        if (error_code == 0) {
            // After the report with is_success 1, the page shows the server message and closes.
            // With 0, it builds a web card from the returned title, description, icon and URL and
            // opens the chosen platform, whose outcome arrives in umShareListener.
            if (is_success == 1) {
                doToast(message);
                finish();
            } else {
                UMWeb web = new UMWeb(mShareUrl);
                web.setTitle(mShareTitle);
                web.setThumb(new UMImage(this, icon));
                web.setDescription(mShareDescription);

                new ShareAction(this).withText(mShareTitle).withMedia(web)
                        .setPlatform(mShare_meidia)
                        .setCallback(umShareListener).share();
            }

        } else
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onItemShareListener(SHARE_MEDIA mShare_meidia) {
        // The platform is stored before shareLiveInfo because the later async steps read it from
        // this field, not from a parameter.
        mSharemeidia = mShare_meidia;
        shareLiveInfo();
    }

    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA mPlatform) {
            // The first entry that holds an uploaded URL is reported.
            for (UploadImageObject data : uploadimage) {
                if (!TextUtils.isEmpty(data.getImageUrl())) {
                    // The platform from the callback is passed on, so the report names where the
                    // share actually went, and its success branch closes the page.
                    getShareInfo(1, data.getImageUrl(), mPlatform);
                    break;
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // Failure and cancel only inform the user; no report is sent and the page stays open
            // for another try.
            Toast.makeText(ShareVideoPreviewPage.this, " 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(ShareVideoPreviewPage.this, " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onPlayEvent(TXVodPlayer txVodPlayer, int event, Bundle param) {
        if (event == TXLiveConstants.PLAY_EVT_PLAY_PROGRESS) { // 播放进度
            int progress_ms = param.getInt("EVT_PLAY_PROGRESS_MS");
            int duration_ms = param.getInt("EVT_PLAY_DURATION_MS");

            int progressSeconds = progress_ms / 1000;
            int durationSeconds = duration_ms / 1000;
        } else if (event == TXLiveConstants.PLAY_EVT_PLAY_END) { // 播放结束
            // Resetting the label to the preview text makes the next tap call startPlay again
            // instead of resume.
            txtStartPlay.setText("预览");

            vVideoCover.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNetStatus(TXVodPlayer txVodPlayer, Bundle bundle) {

    }

    @Override
    public void onGenerateProgress(float progress) {
        Message message = mhandler.obtainMessage();
        message.what = 100110;
        // Scales the fraction to an int percent by truncating, e.g. 0.456 becomes 45; the handler
        // hands it to the progress dialog on the main thread.
        message.obj = (int) (progress * 100);
        mhandler.sendMessage(message);
    }

    @Override
    public void onGenerateComplete(TXVideoEditConstants.TXGenerateResult txGenerateResult) {
        // Posts the same ready message as the copy path without inspecting the result, so the
        // handler treats both paths alike.
        Message message = mhandler.obtainMessage();
        message.what = 100111;
        mhandler.sendMessage(message);
    }
}
