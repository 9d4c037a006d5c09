/*
 * Wraps a Tencent TXLivePusher camera push in a FrameLayout that acts either as the main push view
 * or as a small, draggable link-mic window, chosen by a styled boolean attribute read in init. In
 * main mode, init builds and previews a pusher at once; in link-mic mode the view stays hidden
 * until initLinkMicView builds a pusher for video or voice-only use. After a pusher exists,
 * setPushListener wires a TCLivePublishListenerImpl, and startPlay pushes to a URL. Events,
 * kick-out requests and switch requests then reach the caller through that adapter. Lifecycle
 * methods pause, resume and stop the preview and the push, and release drops the pusher, so
 * pusher-guarded calls do nothing until a new init.
 */
package com.brarador.buddhas.tencent.linkmic;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarador.buddhas.dialog.StandardDialog;
import com.brarador.buddhas.R;
import com.brarador.buddhas.dialog.LiveBeautyDialog;
import com.brarador.buddhas.utils.DensityUtil;
import com.brarador.buddhas.utils.RegHelper;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class TCLinkMicPublishView extends FrameLayout {
    private View               vVideoContent;
    private View               vVoiceContent;
    private TextView           txtVoiceTime;
    private View               vVoiceClose;

    private View                mBtnKickout;
    private TextView            txtPlaySwitch;

    private TXCloudVideoView    mVideoView;
    private ImageView           mLoadingImg;

    private TXLivePushConfig    mTXPushConfig;// 推流参数

    private TXLivePusher        mTXLivePusher;//推流

    /**
     * Created by setPushListener and nulled by release; the kick-out button, the switch text and
     * the timeout runnable reach the caller only through it, so they report nothing while it is
     * null.
     */
    private TCLivePublishListenerImpl mTCPlayListener;
    /**
     * Created lazily by getTimeOutRunnable; release cancels it with removeCallbacks on this view,
     * which only cancels posts made through this view.
     */
    private Runnable            mTimeOutRunnable;
    /**
     * Becomes true once startPlay actually starts a push; the timeout runnable reads false as an
     * unanswered request, and empty resets it.
     */
    public boolean              mPending   = false;
    public boolean              isFirst    = true;
    /**
     * Sent with every kick-out callback; empty resets it to "".
     */
    public String               mUserID    = "";
    public String               mPlayUrl   = "";

    /**
     * Read by initLinkMicView to choose voice or video setup, so it must be set before that call;
     * closeLinkMick uses it for the dialog text only when the dialog is first built.
     */
    private boolean enablePureAudioPush;

    /**
     * Comes from attribute index 0 of LinkMicView, default false; the voice, video and loading
     * subviews are looked up only when it is true.
     */
    public boolean isLinkMic=false;
    /**
     * Filled by setViewSeat, or from display metrics by init's posted runnable if still
     * non-positive; used for the size choice, drag clamping and full-width checks.
     */
    int screenWidth;
    int screenHeight;

    public TCLinkMicPublishView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public void init(AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_link_mic, this, true);
        mVideoView = (TXCloudVideoView) findViewById(R.id.play_video_view);

        mBtnKickout=findViewById(R.id.btn_kick_out);
        txtPlaySwitch=(TextView) findViewById(R.id.txtPlaySwitch);

        // getBoolean(0, false) reads the first LinkMicView attribute; with no attribute set,
        // main-push mode is chosen.
        TypedArray t = getContext().obtainStyledAttributes(attrs, R.styleable.LinkMicView);
        isLinkMic = t.getBoolean(0, false);

        if(!isLinkMic){
            initPushConfig();
        }else{
            vVideoContent=findViewById(R.id.vVideoContent);
            vVoiceContent=findViewById(R.id.vVoiceContent);
            vVoiceClose=findViewById(R.id.vVoiceClose);
            txtVoiceTime=(TextView) findViewById(R.id.txtVoiceTime);

            mLoadingImg = (ImageView) findViewById(R.id.loading_imageview);
            setVisibility(GONE);
        }

        // Runs after the current message, so a setViewSeat call made before it with positive sizes
        // is kept; only non-positive sizes are replaced by display metrics.
        post(new Runnable() {
            @Override
            public void run() {
                if(screenWidth<=0 || screenHeight<=0) {
                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    screenWidth = dm.widthPixels;
                    screenHeight = dm.heightPixels;
                }
            }
        });
    }

    public void setEnablePureAudioPush(boolean enable) {
        this.enablePureAudioPush = enable;
    }

    public boolean isEnablePureAudioPush() {
        return enablePureAudioPush;
    }

    /**
     * Replaces mTXLivePusher and mTXPushConfig with new objects and starts the camera preview into
     * mVideoView; a listener must be set with setPushListener afterwards, because the new pusher
     * has none.
     */
    public void initPushConfig() {
        //推流
        mTXLivePusher =new TXLivePusher(getContext());
        mTXPushConfig=new TXLivePushConfig();

        //视频参数
        mTXPushConfig.setVideoFPS(20);// 帧率二十帧每秒
        // 最低码率，所谓码率也就是比特率
        mTXPushConfig.setMinVideoBitrate(500);
        // 最高码率
        mTXPushConfig.setMaxVideoBitrate(1000);
        // 初始码率
        mTXPushConfig.setVideoBitrate(800);
        // 开启码率自适应
        mTXPushConfig.setAutoAdjustBitrate(true);
        // 码率自适应策略
        mTXPushConfig.setAutoAdjustStrategy(3);
        // Below API 18 hardware acceleration gets 0, and from API 18 on it gets 1; every branch
        // passes resolution 0, which initData may change on API 24+.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mTXPushConfig.setHardwareAcceleration(0);// 关闭硬件加速
            mTXPushConfig.setVideoResolution(0);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            mTXPushConfig.setHardwareAcceleration(1); // 开启硬件加速
            mTXPushConfig.setVideoResolution(0);
        } else {
            mTXPushConfig.setHardwareAcceleration(1); // 开启硬件加速
            mTXPushConfig.setVideoResolution(0);
        }

        mTXPushConfig.setConnectRetryInterval(30);// 重连间隔
        mTXPushConfig.setConnectRetryCount(10);// 重连次数
        mTXPushConfig.setTouchFocus(false);
        //暂停推流的图片
        mTXPushConfig.setPauseImg(RegHelper.decodeResource(getResources(),R.drawable.tencent_pause_publish));
        mTXPushConfig.setPauseFlag(1);

        mTXLivePusher.setRenderRotation(0);
        mTXPushConfig.setHomeOrientation(1);
        //美颜
        mTXLivePusher.setBeautyFilter(0,6,3,3);

        mTXLivePusher.setConfig(mTXPushConfig);

        mTXLivePusher.setVideoQuality(1, false, false);
        mTXLivePusher.startCameraPreview(mVideoView);

        // The kick-out button goes through the confirmation dialog in closeLinkMick; the switch
        // text asks the caller to swap to the non-main view and passes no view.
        mBtnKickout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                closeLinkMick();
            }
        });
        txtPlaySwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mTCPlayListener!=null){
                    mTCPlayListener.onSwitchPlay(false,null);
                }
            }
        });
    }

    /**
     * Builds the link-mic pusher: screen mode 1 sets render rotation 0 and home orientation 0, and
     * any other mode sets home orientation 1. Needs link-mic mode, because the subviews come from
     * init, and existing layout params, because it writes getLayoutParams directly.
     */
    public void initLinkMicView(int userPublisherScreenMode,String voiceNickname) {
        //推流
        mTXLivePusher =new TXLivePusher(getContext());
        mTXPushConfig=new TXLivePushConfig();

        if(userPublisherScreenMode==1){
            mTXLivePusher.setRenderRotation(0);
            mTXPushConfig.setHomeOrientation(0);
        }else{
            mTXPushConfig.setHomeOrientation(1);
        }

        // API below 18 passes 0, API 18 to 23 passes 2, and API 24+ passes 1.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mTXPushConfig.setHardwareAcceleration(0);// 关闭硬件加速
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            mTXPushConfig.setHardwareAcceleration(2);
        } else {
            mTXPushConfig.setHardwareAcceleration(1); // 开启硬件加速
        }

        //视频参数
        mTXPushConfig.setVideoFPS(20);// 帧率二十帧每秒
        // 最低码率，所谓码率也就是比特率
        mTXPushConfig.setMinVideoBitrate(500);
        // 最高码率
        mTXPushConfig.setMaxVideoBitrate(1000);
        // 初始码率
        mTXPushConfig.setVideoBitrate(800);
        // 关闭码率自适应
        mTXPushConfig.setAutoAdjustBitrate(false);
        // 分辨率
        mTXPushConfig.setVideoResolution(0);
        // 码率自适应策略
        mTXPushConfig.setAutoAdjustStrategy(3);
        mTXPushConfig.setConnectRetryInterval(30);// 重连间隔
        mTXPushConfig.setConnectRetryCount(10);// 重连次数
        mTXPushConfig.setTouchFocus(false);
        // The pure-audio flag enters the config before setConfig; the branch below then picks the
        // video or the voice layout.
        mTXPushConfig.enablePureAudioPush(enablePureAudioPush);//是否纯语音连麦
        mTXLivePusher.setConfig(mTXPushConfig);
        mTXLivePusher.setVideoQuality(5, false, false);
        if (!enablePureAudioPush) {

            vVideoContent.setVisibility(VISIBLE);
            mBtnKickout.setVisibility(VISIBLE);
            txtPlaySwitch.setVisibility(VISIBLE);
            vVoiceContent.setVisibility(GONE);

            //暂停推流的图片
            mTXPushConfig.setPauseImg(RegHelper.decodeResource(getResources(),userPublisherScreenMode==0?R.drawable.tencent_pause_user:R.drawable.tencent_pause_user_land));
            mTXPushConfig.setPauseFlag(1);
            //美颜
            mTXLivePusher.setBeautyFilter(0,6,2,2);

            mTXLivePusher.startCameraPreview(mVideoView);
            mBtnKickout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeLinkMick();

                }
            });
            txtPlaySwitch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mTCPlayListener!=null){
                        mTCPlayListener.onSwitchPlay(false,null);
                    }
                }
            });

            // A landscape screen gives a 180x101 dp box and a portrait screen gives 101x180 dp; if
            // both sizes are still 0 the comparison is false and the portrait box is used.
            if(screenWidth>screenHeight){
                this.getLayoutParams().height= DensityUtil.dp2px(getContext(),101);
                this.getLayoutParams().width=DensityUtil.dp2px(getContext(),180);
            }else{
                this.getLayoutParams().height= DensityUtil.dp2px(getContext(),180);
                this.getLayoutParams().width=DensityUtil.dp2px(getContext(),101);
            }

        } else{
            // Voice-only shows a 50 dp wide, 70 dp tall tile with the nickname; setSelected(true)
            // lets a marquee-ellipsized TextView scroll.
            vVideoContent.setVisibility(GONE);
            vVoiceContent.setVisibility(VISIBLE);
            vVoiceClose.setVisibility(VISIBLE);
            vVoiceClose.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeLinkMick();

                }
            });

            txtVoiceTime.setText(voiceNickname);
            txtVoiceTime.setSelected(true);

            this.getLayoutParams().height=DensityUtil.dp2px(getContext(),70);
            this.getLayoutParams().width= DensityUtil.dp2px(getContext(),50);
        }
    }

    /**
     * Does nothing without a pusher. Each call makes a new adapter that replaces both
     * mTCPlayListener and the pusher's listener; its URL stays unset until startPlay.
     */
    public void setPushListener(TCLivePublishListenerImpl.ITCLivePlayListener listener){
        if(mTXLivePusher!=null){
            mTCPlayListener=new TCLivePublishListenerImpl();
            mTCPlayListener.setListener(listener);
            mTXLivePusher.setPushListener(mTCPlayListener);
        }
    }

    //主播清晰度
    public void initData(int videoResolution,boolean isVertical){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mTXPushConfig.setHardwareAcceleration(1);
            mTXPushConfig.setVideoResolution(videoResolution<=0? 0:1);
        }
        //暂停推流的图片
        mTXPushConfig.setPauseImg(RegHelper.decodeResource(getResources(),isVertical?R.drawable.tencent_pause_publish:R.drawable.tencent_pause_publish_lands));
    }

    /**
     * The given sizes replace the display metrics. Orientation 1 gives home orientation 0 and any
     * other value gives 1, then the preview is stopped and restarted; there is no null check, so a
     * pusher must exist.
     */
    public void setViewSeat(int Orientation, int screenWidth, int screenHeight) {
        this.screenWidth=screenWidth;
        this.screenHeight=screenHeight;
        mTXPushConfig.setHomeOrientation(Orientation==1? 0:1);
        mTXLivePusher.setRenderRotation(0);
        mTXLivePusher.stopCameraPreview(false);
        mTXLivePusher.startCameraPreview(mVideoView);
    }

    /**
     * Has an effect only in link-mic mode; the cast assumes ic_fresh_loading is an
     * AnimationDrawable.
     */
    public void startLoading(){
        if(isLinkMic) {
            setVisibility(VISIBLE);
            mLoadingImg.setVisibility(VISIBLE);
            mLoadingImg.setImageResource(R.drawable.ic_fresh_loading);
            AnimationDrawable ad = (AnimationDrawable) mLoadingImg.getDrawable();
            ad.start();
        }

    }

    /**
     * false hides the whole view but leaves the close button visible for the next showing; true
     * switches to the voice tile without touching the pusher.
     */
    public void setLiveVoiceLinkMic(boolean isOpen,String voiceNickname){
        if (!isOpen){
            setVisibility(GONE);
            vVoiceClose.setVisibility(VISIBLE);
        }else {
            setVisibility(VISIBLE);
            vVideoContent.setVisibility(GONE);
            vVoiceContent.setVisibility(VISIBLE);
            vVoiceClose.setVisibility(GONE);
            txtVoiceTime.setText(voiceNickname);
            txtVoiceTime.setSelected(true);

            this.getLayoutParams().height=DensityUtil.dp2px(getContext(),70);
            this.getLayoutParams().width= DensityUtil.dp2px(getContext(),50);
        }
    }

    public void stopLoading() {
        if(isLinkMic) {
            mLoadingImg.setVisibility(GONE);
            // getDrawable returns null if startLoading never set an image, hence the check.
            AnimationDrawable ad = (AnimationDrawable) mLoadingImg.getDrawable();
            if(ad != null){
                ad.stop();
            }
        }
    }

    public TXCloudVideoView getVideoView() {
        return mVideoView;
    }

    public void startPlay(String playUrl) {
        // A null or empty URL is ignored. Otherwise the URL is stored before the pusher check so
        // stopPlay sees it; stopPusher before startPusher restarts any push already running, and
        // mPending is set only when a pusher exists.
        if(playUrl != null && playUrl.length() > 0){
            mPlayUrl=playUrl;
            if(mTCPlayListener != null){
                mTCPlayListener.setPlayUrl(playUrl);
            }
            if (mTXLivePusher != null) {
                mTXLivePusher.stopPusher();
                mTXLivePusher.startPusher(playUrl);
                mPending = true;
            }
        }
    }

    public void stopPlay(boolean clearLastFrame) {
        stopLoading();
        // Nothing is stopped when no URL was ever pushed; release stops such a preview itself.
        if (!TextUtils.isEmpty(mPlayUrl) && mTXLivePusher != null) {
            mTXLivePusher.stopCameraPreview(clearLastFrame);
            mTXLivePusher.stopPusher();
        }
    }
    public void stopCameraPreview(boolean clearLastFrame) {
        if (mTXLivePusher != null) {
            mTXLivePusher.stopCameraPreview(clearLastFrame);
        }
    }

    /**
     * Keeps the camera preview and pauses the push and the background music; onPause instead stops
     * and clears the preview and leaves the push running.
     */
    public void pause(){
        if (mVideoView != null) {
            mVideoView.onPause();
        }
        if (mTXLivePusher != null) {
            mTXLivePusher.pauseBGM();
            mTXLivePusher.pausePusher();
        }
    }

    public void resume(){
        if (mVideoView != null) {
            mVideoView.onResume();
        }
        if (mTXLivePusher != null) {
            mTXLivePusher.resumeBGM();
            mTXLivePusher.resumePusher();
        }
    }

    /**
     * Set by onStop and used once by onResume, so resumePusher follows only a stop and not a plain
     * onPause.
     */
    boolean mTXPasuing = false;
    public void onResume(){
        if (mVideoView != null) {
            mVideoView.onResume();
            // The preview restarts only while a pusher exists; release clears the pusher.
            if (mTXLivePusher != null) {
                mTXLivePusher.startCameraPreview(mVideoView);
            }
        }

        if (mTXLivePusher != null) {
            mTXLivePusher.resumeBGM();
        }
        if(mTXPasuing) {
            mTXPasuing = false;
            if(mTXLivePusher != null){
                mTXLivePusher.resumePusher();
            }
        }
    }

    public void onPause(){
        if (mVideoView != null) {
            mVideoView.onPause();
            if (mTXLivePusher != null) {
                mTXLivePusher.stopCameraPreview(true);
            }
        }
        if (mTXLivePusher != null) {
            mTXLivePusher.pauseBGM();
        }
    }

    public void onStop(){
        mTXPasuing = true;
        if(mTXLivePusher != null){
            mTXLivePusher.pausePusher();
        }
    }

    /**
     * After this mVideoView is null, so getVideoView returns null and no preview can be shown
     * again.
     */
    public void onDestroy(){
        release();
        if(mVideoView != null){
            mVideoView.onDestroy();
            mVideoView = null;
        }
    }

    /**
     * stopPlay runs while mPlayUrl is still set, before empty clears it, and stopCameraPreview
     * covers a preview started without a URL. The listener is detached before the pusher is
     * dropped. Afterwards setViewSeat, setHardwareAcceleration and setVideoQuality still need a
     * pusher because they do not check for null.
     */
    public void release() {
        setVisibility(GONE);
        stopPlay(true);
        stopCameraPreview(true);
        empty();
        if(mTCPlayListener != null){
            mTCPlayListener.setListener(null);
            mTCPlayListener = null;
        }
        if(mTXLivePusher != null){
            mTXLivePusher.setPushListener(null);
            mTXLivePusher.setConfig(null);
            mTXLivePusher=null;
        }
        if(mTimeOutRunnable != null){
            removeCallbacks(mTimeOutRunnable);
            mTimeOutRunnable = null;
        }
    }

    /**
     * Resets only the request state; the pusher and the views are untouched.
     */
    public void empty() {
        mPending = false;
        isFirst = true;
        mUserID = "";
        mPlayUrl = "";
    }

    /**
     * Clears position and translation so that only params place the view. A width equal to
     * screenWidth counts as full screen and hides the kick-out and switch controls, and
     * onTouchEvent also stops dragging at that width.
     */
    public void setLinkParams(FrameLayout.LayoutParams params){
        setLayoutParams(params);
        setX(0);
        setY(0);
        setTranslationX(0f);
        setTranslationY(0f);

        if(params.width==screenWidth) {
            mBtnKickout.setVisibility(View.GONE);
            txtPlaySwitch.setVisibility(View.GONE);
        }else{
            mBtnKickout.setVisibility(View.VISIBLE);
            txtPlaySwitch.setVisibility(View.VISIBLE);
        }
    }

    public void setInputUpTransLation(boolean hasFocus){
        if (hasFocus){
            // Moves the view so its top sits 30 dp below the parent's top; e.g. top 500 px with 30
            // dp = 90 px gives translationY -410.
            setTranslationY(-(getTop()-DensityUtil.dp2px(getContext(),30)));
        }else{
            setTranslationY(0f);
        }
    }

    /**
     * If no push started, it reports LINKMIC_UNANSWERED for mUserID, stops and clears; once a push
     * is pending it does nothing.
     */
    class TCLinkMicTimeoutRunnable implements Runnable{
        @Override
        public void run() {
            if(!mPending){
                if(mTCPlayListener != null){
                    mTCPlayListener.onKickOutLinkMicMember(TCLivePublishListenerImpl.LINKMIC_UNANSWERED,mUserID);
                }
                stopPlay(true);
                empty();
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    /// 视频参数 begin ///
    //////////////////////////////////////////////////////////////////////////////////////////////////

    public TXLivePusher getmTXLivePusher() {
        return mTXLivePusher;
    }

    // 设置美颜效果
    public void setBeautyFilter(LiveBeautyDialog.BeautyParams params){
        if(mTXLivePusher != null){
            mTXLivePusher.setBeautyFilter(params.mBeautyStyle, params.mBeautyProgress, params.mWhiteProgress, params.mRuddyProgress);
        }
    }
    //设置滤镜效果
    public void setFilter(Bitmap bitmap){
        if(mTXLivePusher != null){
            mTXLivePusher.setFilter(bitmap);
        }
    }
    // 设置静音
    public void setMute(boolean isMute){
        if(mTXLivePusher != null){
            mTXLivePusher.setMute(isMute);
        }
    }
    // 切换前后摄像头
    public void setFrontCamera(boolean isChecked){
        if(mTXLivePusher != null){
            mTXLivePusher.switchCamera();
            mTXPushConfig.setFrontCamera(isChecked);
        }
    }
    public void setCameraPreview(TXCloudVideoView txCloudVideoView){
        if(mTXLivePusher != null){
            mTXLivePusher.startCameraPreview(txCloudVideoView);
        }
    }

    /**
     * Turns hardware acceleration off and reapplies the config; there is no null check, so a
     * pusher must exist.
     */
    public void setHardwareAcceleration(){
        mTXPushConfig.setHardwareAcceleration(0); // 关闭硬件加速
        mTXLivePusher.setConfig(mTXPushConfig);
    }
    // 设置画质及是否开启自适应
    public void setVideoQuality(int QUALITY,boolean needAdjustBitrate, boolean needAdjustResolution){
        mTXLivePusher.setVideoQuality(QUALITY, needAdjustBitrate, needAdjustResolution);
    }

    public StandardDialog standardDialog;

    /**
     * The dialog is built once and reused, so its text reflects enablePureAudioPush at the first
     * call. Confirming only reports LINKMIC_KICKOUT for mUserID; this view does not stop the push
     * here.
     */
    public void closeLinkMick(){
        if(standardDialog==null){
            standardDialog=new StandardDialog(getContext());
            standardDialog.setMessageContent("是否关闭"+(enablePureAudioPush?"语音":"视频")+"连麦?");
            standardDialog.setPositiveClick("关闭连麦", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    standardDialog.dismiss();
                    if(mTCPlayListener!=null){
                        mTCPlayListener.onKickOutLinkMicMember(TCLivePublishListenerImpl.LINKMIC_KICKOUT,mUserID);
                    }
                }
            });
            standardDialog.setNegativeClick("暂不关闭",null);
        }
        standardDialog.show();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    /// 视频参数 end ///
    //////////////////////////////////////////////////////////////////////////////////////////////////


    float downX;
    float downY;
    /**
     * 0 means not yet fetched; the height is looked up on the first touch that may drag.
     */
    int statusBar=0;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A full-width view is not draggable, so it gets default touch handling.
        if(this.getWidth()==screenWidth){
            return  super.onTouchEvent(event);
        }
        //获取状态栏高度
        if (statusBar==0){
            statusBar=RegHelper.getStatusBarHeight(getContext());
        }
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                break;
            // Moves by the raw pointer delta since the last event, then clamps x to [0,
            // screenWidth - width] and y to [statusBar, screenHeight - height]; e.g. screenWidth
            // 1080 and width 300 clamp newX 900 to 780. Upper bounds are skipped while the screen
            // size is 0.
            case MotionEvent.ACTION_MOVE:
                float moveX = event.getRawX();
                float moveY = event.getRawY();
                float diffX = moveX - downX;
                float diffY = moveY - downY;
                float newX = getX() + diffX;
                float newY = getY() + diffY;
                //x
                if(newX < 0){
                    newX = 0;
                }
                if(screenWidth > 0 && (newX > screenWidth - this.getWidth())){
                    newX = screenWidth - this.getWidth();
                }
                //y
                if(newY < statusBar){
                    newY = statusBar;
                }
                if(screenHeight > 0 && newY > screenHeight- this.getHeight()){
                    newY = screenHeight - this.getHeight();
                }
                setX(newX);
                setY(newY);
                // Re-anchoring makes the next move apply only the new delta.
                downX = moveX;
                downY = moveY;
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        // Returning true for every action keeps this view receiving the rest of the gesture.
        return true;
    }

    /**
     * One shared instance, so a post and the later removeCallbacks in release refer to the same
     * object.
     */
    public Runnable getTimeOutRunnable() {
        if(mTimeOutRunnable == null){
            mTimeOutRunnable = new TCLinkMicTimeoutRunnable();
        }
        return mTimeOutRunnable;
    }
}
