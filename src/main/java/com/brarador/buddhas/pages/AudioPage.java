/*
 * Records an MP3 voice clip with a live waveform and an on-screen timer, then lets the user
 * audition, discard or use it. payImg toggles between starting and stopping a take, and flag
 * tracks which of the two the next tap does. On stop, the file is loaded into the shared
 * MediaPlayer to measure its length and takes under 10 seconds are thrown away; the chronometer
 * tick ends a take by itself after 5 minutes. The completed state offers AuditionsPage and
 * EdiAudioPage, each given the file path and a formatted duration, and their results either pass
 * back to this page's caller or reset the recorder. Pressing Home or turning the screen off
 * returns the screen to its start state.
 */
package com.brarador.buddhas.pages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.czt.mp3recorder.MP3Recorder;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.utils.PictureUtil;
import com.brarador.buddhas.utils.RegHelper;
import com.shuyu.waveview.AudioWaveView;
import com.shuyu.waveview.FileUtils;

import java.io.File;
import java.io.IOException;

public class AudioPage extends BaseActivity {

    /**
     * One request code serves both AuditionsPage and EdiAudioPage, and onActivityResult reads the
     * result extras rather than telling the two apart.
     */
    public static final int REQUEST_AUDIO_SETTING = 0x02;
    AudioWaveView audioWave = null;
    View lineView = null;
    TextView timeTitle = null;
    TextView timeText = null;
    Chronometer timeChron = null;
    ImageView payImg = null;
    TextView bottom_title = null;
    FrameLayout bottomFrame = null;
    FrameLayout completeFrame = null;
    ImageView auditionsImg = null;
    ImageView resetImg = null;
    ImageView useImg = null;
    /**
     * Fallback value only; onCreate replaces it with the real screen width before it sizes the
     * bottom bar.
     */
    int widthPixels = 1080;
    /**
     * true means the next payImg tap starts a take and false means it stops one; resolveResetPlay
     * sets it back to true.
     */
    boolean flag = true;
    //录音类
    MP3Recorder mRecorder;
    //录音文件
    String filePath;
    /**
     * Time of the last tap on any of the four buttons. It is shared, so one debounce window covers
     * them all; 0 means there has been no tap yet.
     */
    long lastClick;
    boolean mIsRecord = false;
    /**
     * One player is reused for every take and is only used here to read durations.
     * resolveResetPlay resets it so that a new file can be set as its source.
     */
    MediaPlayer mediaPlayer = new MediaPlayer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_page);
        // The screen stays on while this page is shown; if it does turn off, mBatInfoReceiver
        // resets the recording screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Both receivers registered here are unregistered in onDestroy, so the register and
        // unregister calls must stay paired.
        registerReceiver(homePressReceiver, homeFilter);

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mBatInfoReceiver, filter);

        RegHelper.setStatuBarPage(getApplication(), findViewById(R.id.statusBarView));
        widthPixels = getResources().getDisplayMetrics().widthPixels;

        ImageView appBack = (ImageView) findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView appTitle = (TextView) findViewById(R.id.appTitle);
        appTitle.setText("语音录制");
        audioWave = (AudioWaveView) findViewById(R.id.audioWave);
        lineView = findViewById(R.id.lineView);
        timeTitle = (TextView) findViewById(R.id.timeTitle);
        timeText = (TextView) findViewById(R.id.timeText);
        timeChron = (Chronometer) findViewById(R.id.timeChron);
        payImg = (ImageView) findViewById(R.id.payImg);
        bottom_title = (TextView) findViewById(R.id.bottom_title);
        completeFrame = (FrameLayout) findViewById(R.id.completeFrame);
        bottomFrame = (FrameLayout) findViewById(R.id.bottomFrame);
        // The bottom bar height is 136/750 of the screen width; on a 1080 px screen, 1080*136/750
        // = 195 px after integer division.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, widthPixels * 136 / 750);
        params.gravity = Gravity.BOTTOM;
        bottomFrame.setLayoutParams(params);
        auditionsImg = (ImageView) findViewById(R.id.auditionsImg);
        resetImg = (ImageView) findViewById(R.id.resetImg);
        useImg = (ImageView) findViewById(R.id.useImg);

        payImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap counts only if it is the first one or comes more than 1000 ms after the
                // last tap. lastClick is updated even for ignored taps, so a run of fast taps
                // keeps being ignored.
                if (0 == lastClick || System.currentTimeMillis() - lastClick > 1000) {
                    if (flag) {
                        flag = false;
                        payImg.setSelected(true);
                        timeTitle.setText("录制中");
                        bottom_title.setText("点击完成录制");
                        timeText.setVisibility(View.GONE);
                        timeChron.setVisibility(View.VISIBLE);
                        resolveRecord();
                    } else {
                        flag = true;
                        // Stopping with no path, or with no file on disk, abandons the take and
                        // returns the screen to its start state.
                        if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
                            doToast("文件不存在");
                            resolveStopRecord();
                            resolveResetPlay();
                            return;
                        }

                        resolveStopRecord();
                        try {
                            // The finished file is loaded only to read its length. An IOException
                            // here is just logged, and the duration check below still runs.
                            mediaPlayer.setDataSource(filePath);
                            mediaPlayer.prepare();
                            mediaPlayer.getDuration();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Takes of 10000 ms or more move to the completed state. For example, a
                        // 9500 ms take is rejected with a toast and reset, while a 12300 ms take
                        // is shown as 00:12.
                        if (mediaPlayer.getDuration() >= 10000) {
                            payImg.setSelected(false);
                            payImg.setEnabled(false);
                            payImg.setVisibility(View.GONE);
                            resolveStopRecord();
                            timeTitle.setText("录制时长");
                            bottom_title.setText(" ");
                            completeFrame.setVisibility(View.VISIBLE);
                            Log.e("position", "mediaPlayer.getDuration()--" + mediaPlayer.getDuration());
                            timeText.setVisibility(View.VISIBLE);
                            timeChron.setVisibility(View.GONE);
                            timeText.setText(String.valueOf(formatTime(mediaPlayer.getDuration())));
                            timeChron.stop();
                            // The chronometer is stopped and its base set to now, so it reads zero
                            // if it is shown again.
                            timeChron.setBase(SystemClock.elapsedRealtime());

                        } else {
                            doToast("录制时间需大于10秒");
                            resolveStopRecord();
                            resolveResetPlay();
                        }
                    }
                }
                lastClick = System.currentTimeMillis();
            }
        });
        timeChron.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // Runs on every tick. Once more than 300000 ms (5 minutes) have passed since the
                // base set in resolveRecord, recording stops and the fixed label 05:00 is shown,
                // without measuring the file through the MediaPlayer.
                if (SystemClock.elapsedRealtime() - timeChron.getBase() > 300000) {
                    resolveStopRecord();
                    timeChron.stop();
                    timeChron.setVisibility(View.GONE);
                    timeText.setVisibility(View.VISIBLE);
                    completeFrame.setVisibility(View.VISIBLE);
                    timeText.setText("05:00");
                    payImg.setVisibility(View.GONE);
                    payImg.setSelected(false);
                    payImg.setEnabled(false);
                    timeTitle.setText("录制时长");
                    bottom_title.setText("");
                }
            }
        });
        auditionsImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (0 == lastClick || System.currentTimeMillis() - lastClick > 1000) {//试听

                    Intent intent = new Intent(AudioPage.this, AuditionsPage.class);
                    intent.putExtra("audio_url", filePath);
                    // Once the recording was stopped at the 5-minute limit, a fixed "05:00" is sent
                    // instead of the player's measured duration.
                    if ("05:00".equals(timeText.getText().toString())) {
                        intent.putExtra("audio_time", "05:00");
                    } else {
                        intent.putExtra("audio_time", String.valueOf(formatTime(mediaPlayer.getDuration())));
                    }
                    Log.e("audio_time", "audio_time--" + mediaPlayer.getDuration());
                    Log.e("audio_time", "audio_time111--" + formatTime(mediaPlayer.getDuration()));
                    startActivityForResult(intent, REQUEST_AUDIO_SETTING);
                }
                lastClick = System.currentTimeMillis();
            }
        });

        resetImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (0 == lastClick || System.currentTimeMillis() - lastClick > 1000) {
                    resolveResetPlay();
                }
                lastClick = System.currentTimeMillis();
            }
        });

        useImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (0 == lastClick || System.currentTimeMillis() - lastClick > 1000) {
                    Intent intent = new Intent(AudioPage.this, EdiAudioPage.class);
                    intent.putExtra("audio_url", filePath);
                    // Same fixed-label rule as for auditioning.
                    if ("05:00".equals(timeText.getText().toString())) {
                        intent.putExtra("audio_time", "05:00");
                    } else {
                        intent.putExtra("audio_time", String.valueOf(formatTime(mediaPlayer.getDuration())));
                    }
                    startActivityForResult(intent, REQUEST_AUDIO_SETTING);
                }
                lastClick = System.currentTimeMillis();
            }
        });
    }

    /**
     * 录音
     */
    private void resolveRecord() {
        // The app directory is checked and created first. If that fails, filePath is left as the
        // directory path and no recorder is started.
        filePath = FileUtils.getAppPath();

        File file = new File(filePath);
        if (!file.exists() && !file.mkdirs()) {
            doToast("创建文件失败");
            return;
        }

        // The wave buffer size is half the screen width divided by 1 dp in pixels. For example, a
        // 1080 px wide screen at density 3 gives offset (int)(3 + 0.5) = 3 and size 540 / 3 = 180.
        int offset = dip2px(this, 1f);
        filePath = PictureUtil.getSaveFilePath("audio", String.valueOf(System.currentTimeMillis()) + ".mp3");

        mRecorder = new MP3Recorder(new File(filePath));
        int size = getScreenWidth(AudioPage.this) / offset;
        mRecorder.setDataList(audioWave.getRecList(), size);
        // The recorder reports errors through this Handler. what == 22 is treated as a missing
        // microphone permission, and resolveError then deletes the partial file.
        mRecorder.setErrorHandler(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 22) {
                    doToast("没有麦克风权限");
                    resolveError();
                }
            }
        });

        try {
            mRecorder.start();
            audioWave.startView();
        } catch (IOException e) {
            e.printStackTrace();
            doToast("录音出现异常");
            resolveError();
            return;
        }
        // The chronometer base is set only after start succeeds, so the 5-minute check in the tick
        // listener counts from the start of recording.
        timeChron.setBase(SystemClock.elapsedRealtime());
        timeChron.start();
        mIsRecord = true;
        Log.e("filePath", "filePath--" + filePath);
    }

    /**
     * 停止录音
     */
    private void resolveStopRecord() {
        // Stops the recorder only while it is running, but always clears mIsRecord, so the
        // repeated calls in the payImg handler do nothing further.
        if (mRecorder != null && mRecorder.isRecording()) {
            mRecorder.setPause(false);
            mRecorder.stop();
        }
        mIsRecord = false;
    }

    /**
     * 重置播放
     */
    private void resolveResetPlay() {
        // Restores the start state of every control. It does not stop the recorder itself;
        // resolveStopRecord and onPause do that.
        filePath = "";
        flag = true;
        mediaPlayer.reset();
        audioWave.stopView();
        payImg.setSelected(false);
        payImg.setEnabled(true);
        payImg.setVisibility(View.VISIBLE);
        timeTitle.setText("最大可录制时长");
        bottom_title.setText("点击开始录制");
        completeFrame.setVisibility(View.GONE);
        timeText.setVisibility(View.VISIBLE);
        timeText.setText("5分钟");
        timeChron.setVisibility(View.GONE);
        timeChron.stop();
        timeChron.setBase(SystemClock.elapsedRealtime());
    }

    private void resolveError() {
        // Deletes whatever file the failed take produced, then clears the path. The recorder and
        // waveform are stopped only if recording is still under way.
        FileUtils.deleteFile(filePath);
        filePath = "";
        if (mRecorder != null && mRecorder.isRecording()) {
            mRecorder.stop();
            audioWave.stopView();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the page, even briefly, ends an active recording.
        if (mIsRecord) {
            resolveStopRecord();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBatInfoReceiver);
        unregisterReceiver(homePressReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // audio_setting=true forwards the child's Intent as this page's result and closes the
        // page, while audio_restet=true starts over with a fresh take. The two are checked
        // separately, so a result with both set triggers both.
        if (requestCode == REQUEST_AUDIO_SETTING && resultCode == RESULT_OK && data != null) {
            if (data.getBooleanExtra("audio_setting", false)) {
                setResult(RESULT_OK, data);
                finish();
            }
        }

        if (requestCode == REQUEST_AUDIO_SETTING && resultCode == RESULT_OK && data != null) {
            if (data.getBooleanExtra("audio_restet", false)) {
                resolveResetPlay();
            }
        }

    }

    public String formatTime(int mms) {
        // Converts milliseconds to zero-padded mm:ss, truncating with integer division; for
        // example, 75500 ms gives 75 s, which gives 01:15. Minutes are not capped at two digits,
        // so 6000000 ms gives 100:00.
        int allsecond = mms / 1000;

        String minute = (allsecond / 60) + "";
        minute = minute.length() < 2 ? ("0" + minute) : minute;
        String second = (allsecond % 60) + "";
        second = second.length() < 2 ? ("0" + second) : second;
        return minute + ":" + second;
    }

    /**
     * 获取屏幕宽度的一半
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels / 2;
    }

    /**
     * 获取屏幕的高度
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    public static int dip2px(Context context, float dpValue) {
        // Rounds to the nearest pixel by adding 0.5 before truncating; for example, 1 dp at
        // density 2.625 gives (int) 3.125 = 3.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 监听Home键
     */
    private final BroadcastReceiver homePressReceiver = new BroadcastReceiver() {
        // A Home press arrives as ACTION_CLOSE_SYSTEM_DIALOGS with reason homekey; a missing
        // reason or any other reason is ignored.
        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (reason != null && reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                    System.out.println("home键监听");
                    resolveResetPlay();
                }
            }
        }
    };

    /**
     * 监听电源键
     */
    private final BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            String action = intent.getAction();
            // Screen-off resets the recording screen the same way a Home press does.
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {//如果锁屏
                System.out.println("电源键监听");
                resolveResetPlay();
            }

        }
    };


    /**
     * 隐藏虚拟按键，并且全屏
     */
    private void hideBottomUIMenu() {
        //隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.

            View decorView = getWindow().getDecorView();
            //隐藏导航栏
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
            // On API 19 and later, fullscreen, hidden navigation and immersive-sticky are
            // combined, so the system bars stay hidden and only reappear briefly after an edge
            // swipe.
            uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }


}
