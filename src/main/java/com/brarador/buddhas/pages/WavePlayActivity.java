/*
 * Plays one remote MP3 voice clip with a play/pause button and a seek bar, and depending on the
 * launch mode also offers sharing or an editor. onCreate reads the clip details from the launching
 * intent, wires the views, and starts the stream one second later. The player's delegate callbacks
 * enable and disable the controls, and a one-second timer copies the player position into the seek
 * bar. The flags playeEnd, seekBarTouch, is_fromUser and seek_progress are shared by the seek bar
 * listener, the timer, the play button and the callbacks to decide what a tap or an update does.
 * Sharing posts to the share API for a title, link and icon, hands them to the Umeng share action,
 * then reports success with a second post.
 */
package com.brarador.buddhas.pages;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.dialog.SharePageDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.utils.RegHelper;
import com.piterwilson.audio.MP3RadioStreamDelegate;
import com.piterwilson.audio.MP3RadioStreamPlayer;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Acts as its own MP3RadioStreamDelegate, so the player built in play() reports start, stop, error
 * and buffering back to this activity.
 */
public class WavePlayActivity extends BaseActivity implements MP3RadioStreamDelegate {

    ImageView headerImage = null;
    TextView nameText = null;
    TextView contentText = null;
    TextView erroText = null;
    TextView doTime = null;
    TextView lengthTime = null;
    ImageView payImg = null;
    FrameLayout bottomFrame = null;
    ImageView comitImg = null;
    ImageView modifyImg = null;
    private String mShareTitle = "";
    private String mShareDescription = "";
    private UMImage mShareImage = null;
    private String mShareUrl = "";
    SharePageDialog sharePageDialog = null;
    LoadingDialog loadDialog = null;
    String pic_url = "";
    String audio_url = "";
    String audio_text = "";
    String audio_time = "";
    String audio_content = "";
    /**
     * A value of 1 means playback mode, with the share button shown and the bottom frame hidden;
     * any other value, including the default 0 read in onCreate, means edit mode.
     */
    int audio_type = -1;
    /**
     * Read from the intent only when audio_type is 1; otherwise it stays -1 and is still sent as
     * is in share requests.
     */
    int dynamic_id = -1;

    BigDecimal bigDecimal = null;

    /**
     * One timestamp shared by every button's one-second tap guard, so a tap on one button also
     * blocks a tap on another within the next second.
     */
    long lastClick;
    /**
     * Holds the last seek bar progress and whether that change came from a drag;
     * onRadioPlayerStopped uses both to decide whether the clip counts as finished.
     */
    int seek_progress = 0;
    boolean is_fromUser;
    /**
     * Set true once the player reports stopped; after that the play button restarts from scratch,
     * while the timer and drag-to-seek do nothing.
     */
    boolean playeEnd;
    MP3RadioStreamPlayer player;

    SeekBar seekBar;
    /**
     * True while the user is dragging, so the timer does not pull the thumb back to the playing
     * position mid-drag.
     */
    boolean seekBarTouch;
    Timer timer;
    /**
     * Created on the main thread, so the delayed play() runs there; onDestroy clears its pending
     * callbacks.
     */
    private final Handler playHandler = new Handler();

    /**
     * Request code for the edit page, checked in onActivityResult.
     */
    public static final int REQUEST_AUDIO_SETTING = 2;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_pay_page);

        // Keeps the screen on while this page is open, so playback is not cut off by the display
        // timing out.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //监听home键
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Each receiver registered here must be unregistered in onDestroy, or the activity leaks.
        registerReceiver(homePressReceiver, homeFilter);
        //监听电源键
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mBatInfoReceiver, filter);

        RegHelper.setStatuBarPage(getApplication(), findViewById(R.id.statusBarView));

        // getExtras() is used without a null check, so the activity must be started with these
        // extras present.
        pic_url = getIntent().getExtras().getString("pic_url");
        audio_url = getIntent().getExtras().getString("audio_url");
        audio_text = getIntent().getExtras().getString("audio_text");
        audio_time = getIntent().getExtras().getString("audio_time");
        audio_content = getIntent().getExtras().getString("audio_content");
        audio_type = getIntent().getExtras().getInt("audio_type", 0);
        Log.e("position", "audio_time--" + audio_time);
        if (audio_type == 1) {
            dynamic_id = getIntent().getExtras().getInt("dynamic_id");
        }
        Log.e("content", "audio_content111--" + audio_content);
        sharePageDialog = new SharePageDialog(this);
        loadDialog = new LoadingDialog(this);

        ImageView appBack = (ImageView) findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView appTitle = (TextView) findViewById(R.id.appTitle);
        // The title depends on the mode: playback when audio_type is 1, editing otherwise.
        appTitle.setText(audio_type == 1 ? "播放语音" : "编辑语音");

        TextView appRightText = (TextView) findViewById(R.id.appRightText);
        appRightText.setTextColor(getResources().getColor(R.color.font_high_black));
        appRightText.setText("分享");

        headerImage = (ImageView) findViewById(R.id.headerImage);
        nameText = (TextView) findViewById(R.id.nameText);
        erroText = (TextView) findViewById(R.id.erroText);
        contentText = (TextView) findViewById(R.id.contentText);
        contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
        doTime = (TextView) findViewById(R.id.doTime);
        seekBar = (SeekBar) findViewById(R.id.seek_progress);
        lengthTime = (TextView) findViewById(R.id.lengthTime);
        payImg = (ImageView) findViewById(R.id.payImg);
        bottomFrame = (FrameLayout) findViewById(R.id.bottomFrame);
        comitImg = (ImageView) findViewById(R.id.comitImg);
        modifyImg = (ImageView) findViewById(R.id.modifyImg);

        // Starts the stream after one second, so player stays null until then; this is why stop()
        // and both receivers check it for null.
        playHandler.postDelayed(new Runnable() {
            public void run() {
                play();
            }
        }, 1000);
        // Both controls stay disabled until onRadioPlayerPlaybackStarted enables them, so neither
        // can act on a player that has not started.
        payImg.setEnabled(false);
        seekBar.setEnabled(false);

        appRightText.setVisibility(audio_type == 1 ? View.VISIBLE : View.GONE); //分享按钮
        bottomFrame.setVisibility(audio_type == 1 ? View.GONE : View.VISIBLE); //底部的文字

        TCUtils.showCirclepicWithUrl(this, headerImage, pic_url, R.drawable.head_photo_default);
        nameText.setText(audio_text);
        contentText.setText(audio_content);
        // The error text view is shown only when there is content text to go with it.
        erroText.setVisibility(!TextUtils.isEmpty(audio_content) ? View.VISIBLE : View.GONE);
        Log.e("content", "audio_content--" + audio_content);

        // A placeholder maximum; onRadioPlayerPlaybackStarted replaces it with a value derived
        // from audio_time.
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Divides the progress by 1,000,000 and rounds half up to a whole number for the
                // label, e.g. 2,600,000 gives 2.6, then 3, which is passed to TCUtils.formattTime.
                double ff = Double.valueOf(progress) / 1000000;
                bigDecimal = new BigDecimal(String.valueOf(ff)).setScale(0, BigDecimal.ROUND_HALF_UP); //四舍五入取整
                doTime.setText(TCUtils.formattTime(Integer.valueOf(bigDecimal.toString()))); //格式化 00:00

                Log.e("position", "doTime--" + progress);
                Log.e("position", "doTimeFloat--" + new DecimalFormat("##########0.00").format(ff));
                Log.e("position", "BigDecimal--" + new BigDecimal(String.valueOf(ff)).setScale(0, BigDecimal.ROUND_HALF_UP));

                // Programmatic updates from the timer arrive with fromUser false, so this flag
                // ends up reflecting only the most recent change.
                is_fromUser = fromUser; //是否是用户操作
                seek_progress = progress;
                Log.e("seekBar", "拖动--" + String.valueOf(progress));
                Log.e("seekBar", "百分比--" + String.valueOf(progress + "/" + seekBar.getMax()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seekBarTouch = true;
                Log.e("seekBar", "滑动--" + String.valueOf(seekBar.getProgress()));
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seekBarTouch = false;
                // Seeks only when the player has not reported stopped, passing the raw progress
                // value straight to seekTo.
                if (!playeEnd) {
                    player.seekTo(seekBar.getProgress());
                    Log.e("position", "seekBar--" + seekBar.getProgress());
                    Log.e("seekBar", "停止--" + String.valueOf(seekBar.getProgress()));
                }
            }
        });

        timer = new Timer();
        // Fires every second after a one-second delay on the Timer's own thread, reading player
        // and the flags that the UI thread writes.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!playeEnd && null != player && seekBar.isEnabled()) {
                    long position = player.getCurPosition();
                    // Skips zero positions and any update during a drag, so the thumb neither
                    // snaps back to the start nor fights the user's finger.
                    if (position > 0 && !seekBarTouch) {
                        seekBar.setProgress((int) position);
                    }
                }
            }
        }, 1000, 1000);

        payImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap counts only if no tap came within the last second; ignored taps still
                // reset lastClick, so taps at 0, 800 and 1500 ms act only on the first.
                if (0L == lastClick || (System.currentTimeMillis() - lastClick) > 1000) {
                    // After the end the old player is stopped and play() builds a fresh one from
                    // the start, rather than unpausing.
                    if (playeEnd) {
                        stop();
                        payImg.setSelected(false);
                        seekBar.setEnabled(true);
                        play();
                        return;
                    }
                    // Toggles pause on the running player; a selected button means paused.
                    if (player.isPause()) {
                        payImg.setSelected(false);
                        player.setPause(false);
                        // The seek bar stays enabled while playing so the timer keeps its position
                        // current.
                        seekBar.setEnabled(true);
                    } else {
                        payImg.setSelected(true);
                        player.setPause(true);
                        seekBar.setEnabled(true);
                    }
                }
                // Updated on every tap, accepted or not, which is what extends the guard window.
                lastClick = System.currentTimeMillis();
            }
        });

        appRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (0L == lastClick || (System.currentTimeMillis() - lastClick) > 1000) {
                    // Only opens the dialog; the real share starts when an item is chosen and the
                    // dialog listener fires.
                    sharePageDialog.show();
                }
                lastClick = System.currentTimeMillis();
            }
        });
        //页面分享
        sharePageDialog.setOnItemPageShareListener(new SharePageDialog.OnItemPageShareListener() {
            @Override
            public void onItemShareListener(SHARE_MEDIA mShare_meidia) {
                // false marks the first request, which fetches the share content before anything
                // is shared.
                getShareInfo(false, mShare_meidia);
            }
        });
        modifyImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (0L == lastClick || (System.currentTimeMillis() - lastClick) > 1000) {
                    // Stops playback before leaving so audio does not continue behind the edit
                    // page.
                    stop(); //停播
                    Intent intent = new Intent(WavePlayActivity.this, EdiAudioPage.class);
                    intent.putExtra("pic_url", pic_url);
                    intent.putExtra("audio_text", audio_text);
                    intent.putExtra("audio_url", audio_url);
                    intent.putExtra("audio_time", audio_time);
                    intent.putExtra("audio_type", 1);
                    // The result comes back in onActivityResult under REQUEST_AUDIO_SETTING.
                    startActivityForResult(intent, REQUEST_AUDIO_SETTING);
                }
                lastClick = System.currentTimeMillis();
            }
        });

        comitImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (0L == lastClick || (System.currentTimeMillis() - lastClick) > 1000) {
                    // Leaves the page through the overridden finish(), which also sets RESULT_OK.
                    finish();
                }
                lastClick = System.currentTimeMillis();
            }
        });
    }

    /**
     * Every exit through finish(), including the back arrow, sets RESULT_OK without data.
     */
    @Override
    public void finish() {
        super.finish();
        setResult(RESULT_OK);
    }

    @Override
    protected void onDestroy() {
        // Cancels the timer and removes the delayed start, so play() never runs if the page is
        // destroyed within the first second.
        super.onDestroy();
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
        // Passing null removes every pending runnable and message on this handler.
        playHandler.removeCallbacksAndMessages(null);
        stop();
        unregisterReceiver(mBatInfoReceiver); //监听电源键
        unregisterReceiver(homePressReceiver); //监听home键
    }

    /**
     * Stops and releases any previous player before building a new one, so a restart never leaves
     * two streams running.
     */
    private void play() {
        if (null != player) {
            player.stop();
            player.release();
            player = null;
        }
        player = new MP3RadioStreamPlayer();
        player.setUrlString(audio_url);
        player.setDelegate(this);
        try {
            // An IOException is only printed, leaving the controls in whatever state the last
            // callback set.
            player.play();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only stops the stream; releasing the player happens in play() when it is replaced.
     */
    private void stop() {
        // the player is only created after the delayed start
        if (null != player) {
            player.stop();
        }
    }

    @Override
    public void onRadioPlayerPlaybackStarted(final MP3RadioStreamPlayer player) {
        // The callback body is posted with runOnUiThread, so the view changes always run on the
        // main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playeEnd = false;
                payImg.setEnabled(true);
                seekBar.setEnabled(true);
                // The seek bar maximum becomes the parsed audio_time times 1000, while the
                // total-length label shows audio_time unchanged.
                int in_seek = TCUtils.parseString(audio_time);
                Log.e("position", "seek--" + in_seek);
                seekBar.setMax(in_seek * 1000);
                lengthTime.setText(audio_time);
                Log.e("position", "lengthTime--" + audio_time);
                Log.e("position", "seekBar.setMax--" + in_seek * 1000);
            }
        });
    }

    @Override
    public void onRadioPlayerStopped(final MP3RadioStreamPlayer player) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // From here on, a tap on the button restarts playback through play().
                playeEnd = true;
                Log.e("payimg", "is_fromUser---" + is_fromUser);
                // The button is marked finished when the last progress reached the maximum, or
                // when that progress did not come from a drag.
                payImg.setSelected(seek_progress >= seekBar.getMax() || !is_fromUser); //选中为播放完毕
                if (payImg.isSelected()) {
                    doTime.setText("00:00");
                    // Resets the label and the maximum; onRadioPlayerPlaybackStarted sets the real
                    // maximum again on restart.
                    seekBar.setMax(0);
                }
                payImg.setEnabled(true);
                seekBar.setEnabled(false);
            }
        });
    }

    @Override
    public void onRadioPlayerError(final MP3RadioStreamPlayer player) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Leaves playeEnd false, so the next tap takes the pause-toggle path on the
                // existing player instead of restarting it.
                playeEnd = false;
                payImg.setEnabled(true);
                seekBar.setEnabled(false);
            }
        });
    }

    @Override
    public void onRadioPlayerBuffering(final MP3RadioStreamPlayer player) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both controls stay locked while the stream buffers, until the started callback
                // enables them again.
                payImg.setEnabled(false);
                seekBar.setEnabled(false);
            }
        });
    }

    /**
     * Converts "m:ss" text to milliseconds, e.g. "3:05" gives (3*60+5)*1000 = 185000; text without
     * a colon or with non-numeric parts throws.
     */
    public int parseString(String time) {
        String[] strs = time.split(":");
        int minute = Integer.parseInt(strs[0]);
        int second = Integer.parseInt(strs[1]);

        return (minute * 60 + second) * 1000;
    }

    /**
     * Turns milliseconds into zero-padded "mm:ss", e.g. 185000 gives 185 seconds, then "03:05";
     * minutes above 99 keep all their digits.
     */
    public String formatTime(int time) {
        int allsecond = time / 1000;
        String minute = allsecond / 60 + "";
        if (minute.length() < 2) {
            minute = "0" + minute;
        }
        String second = allsecond % 60 + "";
        if (second.length() < 2) {
            second = "0" + second;
        }
        return minute + ":" + second;
    }

    //第三方分享接口
    private void getShareInfo(final boolean isShare, final SHARE_MEDIA mShare_meidia) {
        // Without a network only a toast is shown, and no request or loading dialog is started.
        if (!RegHelper.isNetwork(this)) {
            Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
        } else {
            loadDialog.setLoadingMsg("提交中...");

            loadDialog.show();
            App app = (App) getApplication();
            UserData userData = app.getUserData();
            JSONObject req = new JSONObject();
            try {
                // Sends empty strings when no user is logged in.
                req.put("userid", userData == null ? "" : userData.getUserid());
                req.put("token", userData == null ? "" : userData.getToken());
                req.put("dynamic_id", dynamic_id);
                req.put("type", 16);
                // 0 marks the first request that fetches share content; 1 marks the follow-up
                // report after a successful share.
                req.put("is_success", isShare ? 1 : 0); //是否是成功的
                req.put("shareto", RegHelper.getShareMeidia(mShare_meidia));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Both outcomes go to onShareResult; an error passes a null response, which that
            // method turns into the network message.
            HttpRequest.getInstance().executePost(true, Constants.API_SHARE, req, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String response) {
                    onShareResult(response, isShare, mShare_meidia);
                }

                @Override
                public void onErrorResult(String errorMsg) {
                    onShareResult(null, isShare, mShare_meidia);
                }
            });
        }
    }

    /**
     * 第三方分享接口
     *
     * @param response
     * @param isShare      是否分享的成功
     * @param mShare_meidia
     */
    private void onShareResult(String response, boolean isShare, SHARE_MEDIA mShare_meidia) {
        // The dialog is dismissed first, so it closes on every outcome.
        loadDialog.dismiss(); //加载完成挂掉

        String icon = "";
        int error_code = -1;
        String message;
        try {
            JSONObject json = new JSONObject(response);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
            // Share fields are read only for the first request; the follow-up report ignores the
            // data block.
            if (error_code == 0 && RegHelper.getJSONObjectText(json, "data") && !isShare) {
                json = json.getJSONObject("data");
                mShareTitle = RegHelper.getJSONString(json, "title");
                mShareDescription = RegHelper.getJSONString(json, "description");
                icon = RegHelper.getJSONString(json, "icon");
                mShareUrl = RegHelper.getJSONString(json, "weburl");
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            // A null response means the request itself failed; any other parse failure is reported
            // as a JSON problem.
            message = response == null ? getResources().getString(R.string.network_exception) : getResources().getString(R.string.json_exception);
        }

        // After a successful report (isShare true) nothing more happens, which ends the
        // two-request cycle.
        if (error_code == 0) {
            if (!isShare) {
                mShareImage = new UMImage(this, icon);
                UMWeb web = new UMWeb(mShareUrl);
                web.setTitle(mShareTitle);
                web.setThumb(mShareImage);
                web.setDescription(mShareDescription);
                new ShareAction(this).withText(mShareTitle).withMedia(mShareImage).withMedia(web)
                        .setPlatform(mShare_meidia).setCallback(umShareListener).share();
            }
        } else {
            // Shows either the server message or the exception message chosen in the catch block.
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Receives the Umeng share outcome for the ShareAction started in onShareResult; only a
     * successful result triggers the follow-up report.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(WavePlayActivity.this, " 分享成功", Toast.LENGTH_SHORT).show();

            //后台二次统计
            getShareInfo(true, platform);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            String s = " 分享失败啦";
            if (t != null) {
                s = s + "\n" + t.getMessage();
            }
            Toast.makeText(WavePlayActivity.this, s, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(WavePlayActivity.this, " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to UMShareAPI first, so share platforms that return through an
        // activity result can complete their callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        com.umeng.socialize.utils.Log.d("result", "onActivityResult");
        // Only an edit result flagged audio_setting closes this page and passes the edit data back
        // to the caller.
        if (requestCode == REQUEST_AUDIO_SETTING && resultCode == RESULT_OK && data != null) {
            if (data.getBooleanExtra("audio_setting", false)) {
                setResult(RESULT_OK, data); //编辑音频回调
                finish();
            }
        }
    }

    /**
     * 监听系统home键操作
     */
    private final BroadcastReceiver homePressReceiver = new BroadcastReceiver() {
        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Home presses and other system-dialog dismissals share this action; the reason extra
            // tells them apart.
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                // Only the "homekey" reason pauses; other reasons are ignored.
                if (reason != null && reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                    System.out.println("home键监听");
                    // player is still null during the first second, so nothing is paused before
                    // play() has run.
                    if (null != player) {
                        payImg.setSelected(true); //暂停按钮
                        player.setPause(true); //停播
                    }
                }
            }
        }
    };

    //监听电源键
    private final BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Pauses on screen off and marks the button as paused, so playback does not continue
            // with the display off.
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                System.out.println("电源键监听");
                if (null != player) {
                    payImg.setSelected(true); //暂停按钮
                    player.setPause(true); //停播
                }
            }

        }
    };

    /**
     * 全局隐藏底部菜单 (底部虚拟键盘)
     */
    @SuppressLint({"NewApi", "InlinedApi"})
    private void hideBottomUIMenu() {
        // API levels 12 to 18 pass View.GONE as the visibility flags; 19 and above hide the
        // navigation and status bars in sticky immersive mode, so they return after a swipe.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }
}
