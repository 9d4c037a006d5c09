// Stand-in for the GSYRecordWave library's MP3RadioStreamPlayer: plays an audio URL with MediaPlayer and feeds waveform amplitudes to the data list through a Visualizer.
package com.piterwilson.audio;

import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

public class MP3RadioStreamPlayer {

    private MediaPlayer mMediaPlayer;
    private Visualizer mVisualizer;
    private String mUrlString;
    private MP3RadioStreamDelegate mDelegate;
    private ArrayList<Short> mDataList;
    private int mMaxSize;
    private boolean mPause, mPrepared, mStopped;

    public void setUrlString(String urlString) {
        mUrlString = urlString;
    }

    public void setDelegate(MP3RadioStreamDelegate delegate) {
        mDelegate = delegate;
    }

    /** Amplitudes of the playing audio are appended to the list, keeping at most maxSize values. */
    public void setDataList(ArrayList<Short> dataList, int maxSize) {
        mDataList = dataList;
        mMaxSize = maxSize;
    }

    public void play() throws IOException {
        mMediaPlayer = new MediaPlayer();
        // These callbacks run on the Looper of the thread that called play, or on the main Looper
        // if that thread has none. The library calls its delegate from its own playback thread
        // instead.
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                mp.start();
                startWaveCapture();
                if (mDelegate != null) mDelegate.onRadioPlayerPlaybackStarted(MP3RadioStreamPlayer.this);
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stop();
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mDelegate != null) mDelegate.onRadioPlayerError(MP3RadioStreamPlayer.this);
                return true;
            }
        });
        if (mDelegate != null) mDelegate.onRadioPlayerBuffering(this);
        mMediaPlayer.setDataSource(mUrlString);
        mMediaPlayer.prepareAsync();
    }

    private void startWaveCapture() {
        if (mDataList == null) return;
        try {
            mVisualizer = new Visualizer(mMediaPlayer.getAudioSessionId());
            mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[0]);
            mVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
                @Override
                public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
                    if (mPause) return;
                    int peak = 0;
                    for (byte b : waveform) {
                        peak = Math.max(peak, Math.abs((b & 0xff) - 128));
                    }
                    synchronized (mDataList) {
                        // Amplitude is the 8-bit Visualizer peak times 256 (a byte of 200 gives 72
                        // * 256 = 18432). This is coarser than the library, which measures decoded
                        // 16-bit PCM.
                        mDataList.add((short) (peak * 256));
                        while (mDataList.size() > mMaxSize) mDataList.remove(0);
                    }
                }

                @Override
                public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
                }
            }, Visualizer.getMaxCaptureRate() / 2, true, false);
            mVisualizer.setEnabled(true);
        } catch (RuntimeException e) {
            // no audio-capture permission or effect on this device: the audio plays without a waveform
            Log.w("MP3RadioStreamPlayer", "waveform capture unavailable", e);
            mVisualizer = null;
        }
    }

    public boolean isPause() {
        return mPause;
    }

    public void setPause(boolean pause) {
        mPause = pause;
        if (mMediaPlayer == null || !mPrepared) return;
        if (pause) {
            mMediaPlayer.pause();
        } else {
            mMediaPlayer.start();
        }
    }

    public void seekTo(int position) {
        if (mMediaPlayer != null && mPrepared) mMediaPlayer.seekTo(position);
    }

    public long getCurPosition() {
        return mMediaPlayer != null && mPrepared ? mMediaPlayer.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return mMediaPlayer != null && mPrepared ? mMediaPlayer.getDuration() : 0;
    }

    public void stop() {
        if (mStopped) return;
        mStopped = true;
        if (mVisualizer != null) mVisualizer.setEnabled(false);
        if (mMediaPlayer != null && mPrepared) mMediaPlayer.stop();
        mPrepared = false;
        if (mDelegate != null) mDelegate.onRadioPlayerStopped(this);
    }

    public void release() {
        if (mVisualizer != null) {
            mVisualizer.release();
            mVisualizer = null;
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
