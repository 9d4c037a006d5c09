/*
 * Plays one remote MP3 next to an avatar, title and length that come from the launching Intent,
 * with a play/pause button and a seek bar. onCreate wires the views, posts play() one second later
 * and starts a one-second Timer that copies the player's position into the seek bar and the
 * position text. The MP3RadioStreamPlayer callbacks report start, stop, error and buffering. Each
 * one sets playeEnd and the enabled state of the button and seek bar on the UI thread. The click
 * handler reads playeEnd to choose between rebuilding a finished stream and toggling pause on the
 * live one.
 */
package com.brarador.buddhas.pages;

import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.utils.RegHelper;
import com.piterwilson.audio.MP3RadioStreamDelegate;
import com.piterwilson.audio.MP3RadioStreamPlayer;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class AudioPay extends BaseActivity implements MP3RadioStreamDelegate {

    TextView shareText = null;
    ImageView headerImage = null;
    TextView nameText = null;
    TextView contentText = null;
    TextView doTime = null;
    SeekBar seek_progress = null;
    TextView lengthTime = null;
    ImageView payImg = null;
    FrameLayout bottomFrame = null;
    ImageView comitImg = null;
    ImageView modifyImg = null;

    int widthPixels = 1080;
    String pic_url = "";
    String audio_url = "";
    String audio_text = "";
    String audio_time = "";
    Timer timer;
    private final Handler playHandler = new Handler();

    /**
     * Set true only by the stopped callback, and false by the started and error callbacks. It
     * tells the button whether to build a new player or pause the current one, and keeps the timer
     * and the seek handler off a finished player.
     */
    boolean playeEnd;
    /**
     * Null until the delayed first play() runs, and replaced by a new instance on every later
     * play().
     */
    MP3RadioStreamPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_pay_page);
        RegHelper.setStatuBarPage(getApplication(), findViewById(R.id.statusBarView));

        widthPixels = getResources().getDisplayMetrics().widthPixels;
        // All four extras are read from the same Bundle, and getExtras() is dereferenced directly,
        // so the launching Intent must carry extras.
        pic_url = getIntent().getExtras().getString("pic_url");
        audio_url = getIntent().getExtras().getString("audio_url");
        audio_text = getIntent().getExtras().getString("audio_text");
        audio_time = getIntent().getExtras().getString("audio_time");

        ImageView appBack = findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        shareText = findViewById(R.id.shareText);
        headerImage = findViewById(R.id.headerImage);
        nameText = findViewById(R.id.nameText);
        contentText = findViewById(R.id.contentText);
        contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
        doTime = findViewById(R.id.doTime);
        seek_progress = findViewById(R.id.seek_progress);

        lengthTime = findViewById(R.id.lengthTime);
        payImg = findViewById(R.id.payImg);
        comitImg = findViewById(R.id.comitImg);
        modifyImg = findViewById(R.id.modifyImg);

        TCUtils.showCirclepicWithUrl(AudioPay.this, headerImage, pic_url, R.drawable.head_photo_default);
        nameText.setText(audio_text);
        lengthTime.setText(audio_time);

        // Playback starts one second after creation. onDestroy removes this callback, so closing
        // the page within that second never starts the stream.
        playHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                play();
            }
        }, 1000);

        // Both controls stay disabled until onRadioPlayerPlaybackStarted enables them, so the
        // button handler, which dereferences player, cannot run before a player exists.
        payImg.setEnabled(false);
        seek_progress.setEnabled(false);
        seek_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

                // While the user drags, the timer skips its update, so it does not pull the thumb
                // back to the playing position.
                seekBarTouch = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                seekBarTouch = false;
                if (!playeEnd) {
                    // Progress is in the same units as getCurPosition() and getDuration(), because
                    // the timer writes positions into the bar and the started callback sets its
                    // max from the duration.
                    player.seekTo(seekBar.getProgress());
                }
            }
        });
        // The task runs on the Timer's own thread every 1000 ms after a first delay of 1000 ms, so
        // every view update goes through runOnUiThread.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                Log.e("------", "timer.schedule(new TimerTask()  playeEnd" + playeEnd + " player " + (player == null) + "  seek_progress " + !seek_progress.isEnabled());
                // The poll updates the bar whenever a player exists and has not ended.
                if (!playeEnd && player != null) {

                    Log.e("------", "timer.schedule(new TimerTask()");
                    final long curPosition = player.getCurPosition();
                    // Only positive positions are shown; for example, a reading of 0 leaves the
                    // bar and the text at their previous values.
                    if (curPosition > 0 && !seekBarTouch) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                seek_progress.setProgress((int) curPosition);
                                doTime.setText(String.valueOf(curPosition));
                            }
                        });
                    }
                }
            }
        }, 1000, 1000);

        payImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // After the end, a tap stops the player and builds a new one from the start
                // instead of resuming. It also clears the selected state that the stopped callback
                // set.
                if (playeEnd) {
                    stop();
                    payImg.setSelected(false);
                    seek_progress.setEnabled(true);
                    play();
                } else {
                    // Selected means paused here. The seek bar is enabled on pause and disabled on
                    // resume, so a drag is applied while the stream is halted.
                    if (player.isPause()) {

                        payImg.setSelected(false);
                        player.setPause(false);
                        seek_progress.setEnabled(false);
                    } else {
                        payImg.setSelected(true);
                        player.setPause(true);
                        seek_progress.setEnabled(true);
                    }
                }
            }
        });


    }

    /**
     * Any current player is stopped and released first, so only one stream is held. A new player
     * is then built from audio_url, with this activity as its delegate.
     */
    private void play() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }

        player = new MP3RadioStreamPlayer();
        player.setUrlString(audio_url);
        player.setDelegate(this);
        try {
            player.play();
        } catch (IOException e) {
            // A failed start is only logged, and the controls keep their state, which is disabled
            // on the first play.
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

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Cancels a play() that is still waiting on the one-second delay.
        playHandler.removeCallbacksAndMessages(null);
        stop();
    }

    @Override
    public void onRadioPlayerPlaybackStarted(MP3RadioStreamPlayer player) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playeEnd = false;
                payImg.setEnabled(true);
                // The long duration is cast to int for the seek bar max, so it must fit in an int.
                seek_progress.setMax((int) player.getDuration());
                seek_progress.setEnabled(true);
            }
        });
    }

    @Override
    public void onRadioPlayerStopped(MP3RadioStreamPlayer player) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The button is marked selected, which is the same look as paused, and stays
                // enabled so the next tap restarts playback.
                playeEnd = true;
                payImg.setSelected(true);
                payImg.setEnabled(true);
                seek_progress.setEnabled(false);
            }
        });
    }

    @Override
    public void onRadioPlayerError(MP3RadioStreamPlayer player) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // playeEnd stays false after an error, so a tap goes to the pause toggle on the
                // existing player rather than rebuilding it.
                playeEnd = false;
                payImg.setEnabled(true);
                seek_progress.setEnabled(false);
            }
        });
    }

    @Override
    public void onRadioPlayerBuffering(MP3RadioStreamPlayer player) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The controls stay disabled while data loads; the next started callback turns
                // them back on.
                payImg.setEnabled(false);
                seek_progress.setEnabled(false);
            }
        });
    }
    /**
     * Written on the UI thread by the seek listener and read by the timer thread.
     */
    boolean seekBarTouch;
}
