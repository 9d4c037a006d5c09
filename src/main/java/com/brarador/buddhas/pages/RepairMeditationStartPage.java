/*
 * Runs a timed meditation session. The launching intent supplies raw resource ids for a start
 * voice, background music and end voice, plus a preparation time and session length as H:M:S
 * strings. Each TimerHelper tick calls process(), which counts down the remaining milliseconds and
 * posts messages to a Handler; the Handler updates the labels and switches the audio phase.
 * playUrlType holds that phase (0 start voice, 1 background loop, 2 end voice), and the
 * MediaPlayer completion and error callbacks read it to chain to the next clip. At the end,
 * RepairBackPage opens with the session length in whole seconds and this screen finishes.
 */
package com.brarador.buddhas.pages;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.tools.TimerHelper;
import com.brarador.buddhas.utils.RegHelper;

import java.io.IOException;

public class RepairMeditationStartPage extends BaseActivity implements TimerHelper.TimerProcessor,MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener,MediaPlayer.OnPreparedListener
{
    TimerHelper timerHelper;
    MediaPlayer mediaPlayer = null;

    LinearLayout dataLayout = null;
    ImageView dataImage = null;
    TextView dataText = null;
    LinearLayout networkLayout = null;
    TextView networkBttn = null;
    TextView txtTiming = null;
    TextView txtTimingStatus = null;


    /**
     * Raw resource ids taken from the intent; -1 means no clip for that slot.
     */
    int startVoice = -1;
    int endVoice = -1;
    int backmusic = -1;
    /**
     * Session length in whole seconds, handed to RepairBackPage as total_stat.
     */
    int total_stat = 0;

    /**
     * Remaining milliseconds, decremented by process(); -1 when the extra is missing or not in
     * H:M:S form.
     */
    long timing = -1;
    long prepareTime = -1;

    LoadingDialog loadDialog = null;

    //播放地址   0:开始地址   1:背景地址    2:结束地址
    private int playUrlType = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repair_meditation_start_page);
        RegHelper.setStatuBarPage(this,findViewById(R.id.statusBarView));

        startVoice = getIntent().getIntExtra("startVoice",-1);
        endVoice = getIntent().getIntExtra("endVoice",-1);
        // A missing extra, or a string without exactly three colon-separated parts, parses to -1,
        // which later counts as no preparation phase.
        prepareTime = parseString(getIntent().getStringExtra("prepareTime"));
        timing = parseString(getIntent().getStringExtra("timing"));
        backmusic = getIntent().getIntExtra("backmusic",-1);

        // Taken before the countdown starts decrementing timing, so it keeps the full length:
        // "00:20:00" gives 1,200,000 ms and 1200 seconds.
        total_stat = (int)(timing / 1000);

        // Catches both a missing or malformed timing extra (-1) and an explicit zero.
        if(timing <= 0)
        {
            doToast("打坐时间错误，请重新选择");
            finish();
            return;
        }

        loadDialog = new LoadingDialog(this);

        LinearLayout topBarLayout = (LinearLayout)findViewById(R.id.titleLayout);
        // This colour has a zero alpha byte, so the bar is drawn fully transparent.
        topBarLayout.setBackgroundColor(0xFFFFFF);

        ImageView backBttn = (ImageView)findViewById(R.id.appBack);
        backBttn.setImageResource(R.drawable.headbar_white_back);
        backBttn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        TextView txtTitle = (TextView)findViewById(R.id.appTitle);
        txtTitle.setTextColor(0xFFFFFFFF);
        txtTitle.setText("打坐");

        dataLayout = (LinearLayout)findViewById(R.id.dataLayout);
        dataImage = (ImageView)findViewById(R.id.dataImage);
        dataText = (TextView)findViewById(R.id.dataText);
        networkLayout = (LinearLayout)findViewById(R.id.networkLayout);
        networkBttn = (TextView)findViewById(R.id.networkBttn);
        txtTiming = (TextView)findViewById(R.id.txtTiming);
        txtTimingStatus = (TextView)findViewById(R.id.txtTimingStatus);

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnPreparedListener(this);

        // Both branches set phase 0; only the label and the first value shown differ between the
        // preparation countdown and the session countdown.
        if(prepareTime <= 0)
        {
            playUrlType = 0;
            txtTimingStatus.setText("当前打坐倒计时");
            txtTiming.setText(setSecond(timing));
        }
        else
        {
            playUrlType = 0;
            txtTimingStatus.setText("准备时间倒计时");
            txtTiming.setText(setSecond(prepareTime));
        }

        // With a preparation time, audio waits until process() reaches zero and the Handler's
        // 10011 case calls startMusic().
        if(prepareTime <= 0)
        {
            startMusic();
        }

        // Each tick that calls process() subtracts 1000 ms, so the displayed countdown matches
        // real time only with a one-second tick period.
        timerHelper = new TimerHelper(1000,1000,this);
        timerHelper.startTimer();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

    }

    @Override
    protected void onPause()
    {
        super.onPause();

    }

    /**
     * Picks the clip for the current phase and prepares it asynchronously; playback begins in
     * onPrepared. A missing start voice falls through to the background phase. A missing
     * background track returns with the player reset and silent. A missing end voice opens the
     * result page directly.
     */
    public void startMusic()
    {
        if(mediaPlayer != null)
        {
            if(playUrlType == 0 && startVoice < 0)
            {
                playUrlType = 1;
            }

            try
            {
                // setDataSource is only accepted in the idle state, so the player is reset before
                // every new clip.
                mediaPlayer.reset();
                switch (playUrlType)
                {
                    case 0:
                        mediaPlayer.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/" + startVoice));
                        break;
                    case 1:
                        if(backmusic >= 0)
                        {
                            mediaPlayer.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/" + backmusic));
                        }
                        else
                        {
                            return;
                        }
                        break;
                    case 2:
                        if(endVoice < 0)
                        {
                            startRepairPage();
                            pauseMusic();
                            return;
                        }
                        mediaPlayer.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/" + endVoice));
                        break;
                }
                mediaPlayer.prepareAsync();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    public void pauseMusic()
    {
        if(mediaPlayer != null && mediaPlayer.isPlaying())
        {
            mediaPlayer.pause();
        }
    }

    /**
     * Only total_stat varies; the other extras are fixed values. finish() removes this screen so
     * Back does not return to a finished session.
     */
    public void startRepairPage()
    {
        Intent intent = new Intent(this,RepairBackPage.class);
        intent.putExtra("htype",3);
        intent.putExtra("rtype",0);
        intent.putExtra("rid",0);
        intent.putExtra("rname","");
        intent.putExtra("total_stat",total_stat);
        intent.putExtra("taskplan",0);
        startActivity(intent);
        finish();
    }

    /**
     * The start voice hands over to the background track. The background track restarts itself,
     * which makes it loop for the whole session. The end voice leads to the result page.
     */
    @Override
    public void onCompletion(MediaPlayer mp)
    {
        if(this.playUrlType == 0)
        {
            this.playUrlType = 1;
            startMusic();
        }
        else if(this.playUrlType == 2)
        {
            startRepairPage();
        }
        else if(this.playUrlType == 1)
        {
            startMusic();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp)
    {
        mp.start();
    }

    /**
     * Mirrors onCompletion for each phase. Returning true marks the error as handled, so the
     * player does not also call onCompletion. A failing background track is retried after one
     * second instead of immediately.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        if(this.playUrlType == 0)
        {
            playUrlType = 1;
            startMusic();
            return true;
        }
        else if(this.playUrlType == 2)
        {
            startRepairPage();
            return true;
        }
        else if(this.playUrlType == 1)
        {
            handler.postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    startMusic();
                }
            },1000);
            return true;
        }
        return false;
    }

    /**
     * The preparation time is counted down first and the session time only once it reaches zero.
     * For example, with prepareTime 3000, ticks leave 2000 and 1000 (message 10010 each), then 0
     * (message 10011). The timer keeps running into the session and stops when timing reaches zero
     * (message 10012).
     */
    @Override
    public void process()
    {
        if(prepareTime > 0)
        {
            prepareTime -= 1000;
            if(prepareTime > 0)
            {
                Message msg = handler.obtainMessage();
                msg.what = 10010;
                msg.obj = setSecond(prepareTime);
                handler.sendMessage(msg);
            }
            else
            {
                Message msg = handler.obtainMessage();
                msg.what = 10011;
                msg.obj = setSecond(prepareTime);
                handler.sendMessage(msg);
            }
        }
        else if(timing > 0)
        {
            timing -= 1000;
            if(timing > 0)
            {
                Message msg = handler.obtainMessage();
                msg.what = 10010;
                msg.obj = setSecond(timing);
                handler.sendMessage(msg);
            }
            else
            {
                Message msg = handler.obtainMessage();
                msg.what = 10012;
                msg.obj = setSecond(timing);
                handler.sendMessage(msg);
                timerHelper.stopTimer();
            }
        }
        else
        {
            timerHelper.stopTimer();
        }
    }

    /**
     * Created as a field initializer during activity construction, so its messages run on the main
     * thread, where the views may be changed.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 10010:
                {
                    txtTiming.setText((String)msg.obj);
                    break;
                }
                // The preparation phase has ended: the label switches to the session countdown and
                // the start voice begins.
                case 10011:
                {
                    txtTimingStatus.setText("当前打坐倒计时");
                    txtTiming.setText(setSecond(timing));
                    playUrlType = 0;
                    startMusic();
                    break;
                }
                // The session has ended: the end voice plays. The result page opens either when
                // that clip completes or after three seconds, whichever comes first.
                case 10012:
                {
                    doToast("打坐结束");
                    txtTiming.setText((String)msg.obj);
                    playUrlType = 2;
                    startMusic();
                    postDelayed(new Runnable() {
                        @Override
                        public void run()
                        {
                            // startRepairPage() calls finish(), so this check stops the result
                            // page from being opened twice when the end voice already completed or
                            // failed.
                            if(!isFinishing())
                            {
                                startRepairPage();
                            }
                        }
                    },3*1000);
                    break;
                }
            }
        }
    };


    /**
     * The timer is stopped so process() posts no more messages. Listeners are detached before
     * release so no late callback restarts playback or opens the result page.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if(timerHelper != null)
        {
            timerHelper.stopTimer();
            timerHelper = null;
        }
        if(mediaPlayer != null)
        {
            mediaPlayer.stop();
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Converts "H:M:S" into milliseconds, e.g. "01:30:00" gives (3600 + 1800) * 1000 = 5,400,000.
     * Null or a string without exactly three parts yields -1. A non-numeric part throws
     * NumberFormatException.
     */
    public long parseString(String time)
    {
        long ableTime = -1;

        if(time == null)
        {
            return ableTime;
        }
        String[] strs = time.split("\\:");
        if(strs.length == 3)
        {
            int hour = Integer.parseInt(strs[0]);
            int minute = Integer.parseInt(strs[1]);
            int second = Integer.parseInt(strs[2]);
            ableTime = (hour * 60 * 60 + minute * 60 + second) * 1000;
        }

        return ableTime;
    }


    /**
     * Formats milliseconds as HH:MM:SS, dropping any partial second: 5,400,000 becomes 5400 s,
     * giving "01:30:00".
     */
    private String setSecond(long mSencond)
    {
        String stime = "";
        long sencond = mSencond / 1000;

        String second = "" + (sencond % 60);
        String minute = "" + ((sencond / 60) % 60);
        // Hours wrap modulo 25, so 25 hours or more shows a smaller hour value.
        String hour = "" + ((sencond / 60 / 60) % 25);

        // Pads only single digits, giving each field at least two characters.
        if(hour.length() == 1)
        {
            hour = "0" + hour;
        }
        if(minute.length() == 1)
        {
            minute = "0" + minute;
        }
        if(second.length() == 1)
        {
            second = "0" + second;
        }
        stime = hour + ":" + minute + ":" + second;
        return stime;
    }
}
