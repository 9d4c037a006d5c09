/*
 * Previews a recorded clip from audio_url and draws a waveform while it plays, with a button to
 * pause, resume or replay. From here the user either returns a reset result, or opens EdiAudioPage
 * for a result and forwards that page's result when it reports a saved setting. Playback starts
 * one second after creation, and the player callbacks set playeEnd and the play button's enabled
 * state. All three buttons share one lastClick timestamp that ignores taps within a second of the
 * previous tap.
 */
package com.brarador.buddhas.pages;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.utils.RegHelper;
import com.piterwilson.audio.MP3RadioStreamDelegate;
import com.piterwilson.audio.MP3RadioStreamPlayer;
import com.shuyu.waveview.AudioWaveView;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class AuditionsPage extends BaseActivity implements MP3RadioStreamDelegate {

    /**
     * Request code for EdiAudioPage. onActivityResult compares against the literal 2, so the two
     * values must stay equal.
     */
    public static final int REQUEST_AUDIO_SETTING = 2;
    TextView timeText = null;
    AudioWaveView audioWave = null;
    View lineView = null;
    ImageView payImg = null;
    ImageView resetImg = null;
    ImageView useImg = null;

    int widthPixels = 1080;
    String audio_url = null;
    String audio_time = null;
    /**
     * Time of the previous tap on any of the three buttons, or 0 before the first tap. It is
     * shared, so a tap on one button can block a tap on another.
     */
    long lastClick;
    boolean playeEnd;
    MP3RadioStreamPlayer player;
    int timer;
    private final Handler playHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auditions_page);
        RegHelper.setStatuBarPage(getApplication(), findViewById(R.id.statusBarView));

        widthPixels = getResources().getDisplayMetrics().widthPixels;
        audio_url = getIntent().getExtras().getString("audio_url");
        audio_time = getIntent().getExtras().getString("audio_time");

        ImageView appBack = findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView appTitle = findViewById(R.id.appTitle);
        appTitle.setText("试听");

        timeText = findViewById(R.id.timeText);
        audioWave = findViewById(R.id.audioWave);
        lineView = findViewById(R.id.lineView);
        payImg = findViewById(R.id.payImg);
        resetImg = findViewById(R.id.resetImg);
        useImg = findViewById(R.id.useImg);


        playHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                play();
            }
        }, 1000);
        payImg.setEnabled(false);
        payImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A tap is handled only if more than 1000 ms have passed since the last tap.
                // lastClick is updated even for ignored taps, so with taps at 0, 500 and 1400 ms
                // only the first is handled, since 1400 - 500 = 900.
                if (0 == lastClick || System.currentTimeMillis() - lastClick > 1000) {
                    if (playeEnd) {
                        stop();
                        payImg.setSelected(false);
                        play();
                        // This path returns before lastClick is stored, so a replay does not open
                        // a new one-second window.
                        return;
                    } else {
                        // Selected marks the paused state, the same state the stopped callback
                        // sets.
                        if (player.isPause()) {

                            payImg.setSelected(false);
                            player.setPause(false);
                        } else {
                            payImg.setSelected(true);
                            player.setPause(true);
                        }
                    }
                }
                lastClick = System.currentTimeMillis();
            }
        });
        resetImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (0 == lastClick || System.currentTimeMillis() - lastClick > 1000) {

                    // Acts only once a player exists, that is, after the delayed play() has run.
                    // It then returns RESULT_OK with the audio_restet flag and closes the page.
                    if (player != null) {
                        Intent intent = new Intent();
                        intent.putExtra("audio_restet", true);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
                lastClick = System.currentTimeMillis();
            }
        });
        useImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (0 == lastClick || System.currentTimeMillis() - lastClick > 1000) {

                    if (player != null) {
                        // The waveform and the player are stopped before leaving, so nothing keeps
                        // playing behind the edit page.
                        audioWave.stopView();
                        stop();
                        Intent intent = new Intent(AuditionsPage.this, EdiAudioPage.class);
                        intent.putExtra("audio_url", audio_url);
                        intent.putExtra("audio_time", audio_time);
                        startActivityForResult(intent, REQUEST_AUDIO_SETTING);
                    }
                }
                lastClick = System.currentTimeMillis();
            }
        });
    }

    private void play() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }

        player = new MP3RadioStreamPlayer();
        player.setUrlString(audio_url);
        player.setDelegate(this);

        // count is the helper screen width divided by the helper's pixel size for one dip; if
        // those return 1080 and 3, the player gets 360. It is handed over with the wave view's own
        // list, and then startView begins drawing.
        int count = AudioPage.getScreenWidth(this) / AudioPage.dip2px(this, 1.0F);
        player.setDataList(audioWave.getRecList(), count);
        Log.e("bitmap", "audioWave.getRecList()" + audioWave.getRecList().toString());
        audioWave.startView();

        try {
            player.play();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void stop() {
        // The player is only created after a delay, so it may not exist yet
        if (player != null) {
            player.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a play() that is still waiting on the one-second delay.
        playHandler.removeCallbacksAndMessages(null);
        audioWave.stopView();
        stop();
    }

    private long curTime = 0;
    private boolean isPause = false;
    private static final int WHAT = 101;
    private Timer mTimer;
    private TimerTask mTimerTask;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK with data is handled, so a cancel from the edit page leaves this page
        // open.
        if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            boolean audio_setting = data.getBooleanExtra("audio_setting", false);
            if (audio_setting) {

                // The edit page's Intent is forwarded unchanged, so the caller receives its
                // audio_setting extra and anything else it added.
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    @Override
    public void onRadioPlayerPlaybackStarted(MP3RadioStreamPlayer player) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playeEnd = false;
                payImg.setEnabled(true);
                // The time shown is the audio_time extra, not a value read from the player.
                timeText.setText(audio_time);
            }
        });
    }

    @Override
    public void onRadioPlayerStopped(MP3RadioStreamPlayer player) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The button stays enabled and selected, so the next tap takes the playeEnd branch
                // and replays.
                playeEnd = true;
                payImg.setSelected(true);
                payImg.setEnabled(true);
            }
        });
    }

    @Override
    public void onRadioPlayerError(MP3RadioStreamPlayer player) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // After an error playeEnd is false, so the next tap pauses or resumes the existing
                // player instead of replaying.
                playeEnd = false;
                payImg.setEnabled(true);
            }
        });
    }

    @Override
    public void onRadioPlayerBuffering(MP3RadioStreamPlayer player) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Disabled while buffering; the started callback enables it again.
                payImg.setEnabled(false);
            }
        });
    }
}
