/*
 * Specialises JCVideoPlayer into a looping player that does not save progress and shows a
 * thumbnail, a loading spinner and a thin bottom progress bar. setUp sizes the start, fullscreen
 * and spinner views according to the screen mode, and setUiWitStateAndScreen routes each player
 * state to a changeUiTo method that sets the spinner's and thumbnail's visibility and refreshes
 * the start icon. The bottom bar mirrors playback as a percentage and buffering as secondary
 * progress, and is zeroed on reset and filled on completion. Tapping the video surface sends a
 * VIDEO_PLAYER_FINISH broadcast, and a user seek in the normal state only shows a toast.
 */
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;

import com.brarador.buddhas.R;

/**
 * Simple video player showing a thumbnail, a loading indicator and a bottom progress bar.
 */

public class JCVideoPlayerSimple extends JCVideoPlayer {

    public ImageView thumbImageView;

    public ProgressBar bottomProgressBar, loadingProgressBar;
    Context context;

    public JCVideoPlayerSimple(Context context) {
        super(context);
    }

    public JCVideoPlayerSimple(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        this.context = context;
        loop = true;
        saveProgress = false;
        // The three views are looked up after super.init; the visibility and progress methods
        // below dereference them, so the layout must contain these ids.
        thumbImageView = (ImageView) findViewById(R.id.thumb);
        bottomProgressBar = (ProgressBar) findViewById(R.id.bottom_progress);
        loadingProgressBar = (ProgressBar) findViewById(R.id.loading);
    }

    @Override
    public int getLayoutId() {
        return R.layout.jc_layout_base;
    }

    @Override
    public void setUp(String url, int screen, Object... objects) {
        super.setUp(url, screen, objects);
        // screen 2 is fullscreen, 0 and 1 are the normal layouts
        if (currentScreen == 2) {
            fullscreenButton.setImageResource(R.drawable.jc_shrink);
            // The int cast happens before doubling, so a dimension of 40.6 px gives a 40 px start
            // button and an 80 px spinner.
            changeStartButtonSize((int) getResources().getDimension(R.dimen.jc_start_button_w_h_fullscreen));
            changeLoadingProgressSize((int) getResources().getDimension(R.dimen.jc_start_button_w_h_fullscreen) * 2);
        } else if (currentScreen == 0 || currentScreen == 1) {
            fullscreenButton.setImageResource(R.drawable.jc_enlarge);
            changeStartButtonSize((int) getResources().getDimension(R.dimen.jc_start_button_w_h_normal));
            changeLoadingProgressSize((int) getResources().getDimension(R.dimen.jc_start_button_w_h_normal) * 2);
        }
    }

    public void changeStartButtonSize(int size) {
        // Both the start and fullscreen buttons get the same square size by editing their existing
        // layout params objects.
        ViewGroup.LayoutParams lp = startButton.getLayoutParams();
        lp.height = size;
        lp.width = size;
        lp = fullscreenButton.getLayoutParams();
        lp.height = size;
        lp.width = size;
    }

    public void changeLoadingProgressSize(int size) {
        ViewGroup.LayoutParams lp = loadingProgressBar.getLayoutParams();
        lp.height = size;
        lp.width = size;
    }

    public void startVideo(boolean isLoop) {
        prepareMediaPlayer();
    }

    public void start() {
        try {
            // If anything here throws, the exception is printed and swallowed and the UI is not
            // moved to state 2, the playing branch of setUiWitStateAndScreen.
            onEvent(4);
            JCMediaManager.instance().mediaPlayer.start();
            setUiWitStateAndScreen(2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pause() {
        try {
            // Mirrors start: on success the UI goes to state 5, the paused branch; on an exception
            // nothing further changes.
            onEvent(3);
            JCMediaManager.instance().mediaPlayer.pause();
            setUiWitStateAndScreen(5);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUiWitStateAndScreen(int state) {
        super.setUiWitStateAndScreen(state);
        // Switches on currentState after super has run rather than on the argument; states without
        // a case, such as 4, leave the views as they are.
        switch (currentState) {
            case 0: // normal
                changeUiToNormal();
                break;
            case 1: // preparing
                changeUiToPreparingShow();
                break;
            case 2: // playing
                changeUiToPlayingShow();
                break;
            case 5: // paused
                changeUiToPauseShow();
                break;
            case 7: // error
                changeUiToError();
                break;
            case 6: // completed
                changeUiToCompleteShow();
                // Forced to 100 because setProgressAndText uses integer division and may stop
                // short, e.g. 9990 of 10000 ms gives 99.
                bottomProgressBar.setProgress(100);
                break;
            case 3: // buffering
                changeUiToPlayingBufferingShow();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Taps on the surface never reach super; they only send the finish broadcast, while every
        // other view falls through to the default handler.
        if (v.getId() == R.id.surface_container) {
            Intent intent = new Intent("VIDEO_PLAYER_FINISH");
            getContext().sendBroadcast(intent);
        } else {
            super.onClick(v);
        }

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // A drag by the user while in state 0 shows a toast and is not passed to super;
        // programmatic changes always are.
        if (fromUser == true && currentState == 0) {
            Toast.makeText(getContext(), "Play video first", Toast.LENGTH_SHORT).show();
        } else {
            super.onProgressChanged(seekBar, progress, fromUser);
        }
    }

    @Override
    public void setProgressAndText() {
        super.setProgressAndText();
        int position = getCurrentPositionWhenPlaying();
        int duration = getDuration();
        // Integer percentage, e.g. 30000 ms of 120000 ms gives 25; a zero duration is replaced by
        // 1 so the division cannot fail.
        int progress = position * 100 / (duration == 0 ? 1 : duration);
        // A zero result is skipped, so the bar keeps its last value instead of jumping back to
        // empty.
        if (progress != 0) bottomProgressBar.setProgress(progress);
    }

    @Override
    public void setBufferProgress(int bufferProgress) {
        super.setBufferProgress(bufferProgress);
        // As with playback progress, a zero buffer value leaves the secondary bar unchanged.
        if (bufferProgress != 0) bottomProgressBar.setSecondaryProgress(bufferProgress);
    }

    @Override
    public void resetProgressAndTime() {
        super.resetProgressAndTime();
        bottomProgressBar.setProgress(0);
        bottomProgressBar.setSecondaryProgress(0);
    }

    public void changeUiToNormal() {
        // Each changeUiTo method treats screens 0 and 1 exactly like screen 2 and does nothing for
        // other values; the first argument is the spinner's visibility, the second the
        // thumbnail's.
        switch (currentScreen) {
            case 0:
            case 1:
                setAllControlsVisible(View.INVISIBLE, View.VISIBLE);
                updateStartImage();
                break;
            case 2:
                setAllControlsVisible(View.INVISIBLE, View.VISIBLE);
                updateStartImage();
                break;
        }
    }

    public void changeUiToPreparingShow() {
        switch (currentScreen) {
            case 0:
            case 1:
                // GONE removes the thumbnail from layout while the spinner shows during
                // preparation.
                setAllControlsVisible(View.VISIBLE, View.GONE);
                break;
            case 2:
                setAllControlsVisible(View.VISIBLE, View.GONE);
                break;
        }
    }

    public void changeUiToPreparingClear() {
        switch (currentScreen) {
            case 0:
            case 1:
                setAllControlsVisible(View.VISIBLE, View.VISIBLE);
                break;
            case 2:
                setAllControlsVisible(View.VISIBLE, View.VISIBLE);
                break;
        }
    }

    @Override
    public void onPrepared() {
        super.onPrepared();
        // Hides both the spinner and the thumbnail as soon as the media player reports it is
        // ready, before any state change arrives.
        setAllControlsVisible(View.INVISIBLE, View.INVISIBLE);
    }

    public void changeUiToPlayingShow() {
        switch (currentScreen) {
            case 0:
            case 1:
                setAllControlsVisible(View.INVISIBLE, View.INVISIBLE);
                updateStartImage();
                break;
            case 2:
                setAllControlsVisible(View.INVISIBLE, View.INVISIBLE);
                updateStartImage();
                break;
        }
    }

    public void changeUiToPlayingClear() {
        switch (currentScreen) {
            case 0:
            case 1:
                setAllControlsVisible(View.INVISIBLE, View.INVISIBLE);
                break;
            case 2:
                setAllControlsVisible(View.INVISIBLE, View.INVISIBLE);
                break;
        }
    }

    public void changeUiToPauseShow() {
        switch (currentScreen) {
            case 0:
            case 1:
                setAllControlsVisible(View.INVISIBLE, View.INVISIBLE);
                updateStartImage();
                break;
            case 2:
                setAllControlsVisible(View.INVISIBLE, View.INVISIBLE);
                updateStartImage();
                break;
        }
    }

    public void changeUiToPauseClear() {
        switch (currentScreen) {
            case 0:
            case 1:
                setAllControlsVisible(View.INVISIBLE, View.INVISIBLE);
                break;
            case 2:
                setAllControlsVisible(View.INVISIBLE, View.INVISIBLE);
                break;
        }
    }

    public void changeUiToPlayingBufferingShow() {
        switch (currentScreen) {
            case 0:
            case 1:
                // While buffering the spinner reappears over the playing video, the thumbnail
                // stays hidden and the start icon is not refreshed.
                setAllControlsVisible(View.VISIBLE, View.INVISIBLE);
                break;
            case 2:
                setAllControlsVisible(View.VISIBLE, View.INVISIBLE);
                break;
        }
    }

    public void changeUiToPlayingBufferingClear() {
        switch (currentScreen) {
            case 0:
            case 1:
                setAllControlsVisible(View.VISIBLE, View.INVISIBLE);
                updateStartImage();
                break;
            case 2:
                setAllControlsVisible(View.VISIBLE, View.INVISIBLE);
                updateStartImage();
                break;
        }
    }

    public void changeUiToCompleteShow() {
        switch (currentScreen) {
            case 0:
            case 1:
                // On completion the spinner is hidden and the thumbnail is removed from layout
                // rather than shown again.
                setAllControlsVisible(View.INVISIBLE, View.GONE);
                updateStartImage();
                break;
            case 2:
                setAllControlsVisible(View.INVISIBLE, View.GONE);
                updateStartImage();
                break;
        }

    }

    public void changeUiToCompleteClear() {
        switch (currentScreen) {
            case 0:
            case 1:
                setAllControlsVisible(View.INVISIBLE, View.VISIBLE);
                updateStartImage();
                break;
            case 2:
                setAllControlsVisible(View.INVISIBLE, View.VISIBLE);
                updateStartImage();
                break;
        }
    }

    public void changeUiToError() {
        switch (currentScreen) {
            case 0:
            case 1:
                setAllControlsVisible(View.INVISIBLE, View.INVISIBLE);
                updateStartImage();
                break;
            case 2:
                setAllControlsVisible(View.INVISIBLE, View.INVISIBLE);
                updateStartImage();
                break;
        }
    }

    /**
     * Visibility values are passed straight to setVisibility, so they must be View.VISIBLE,
     * View.INVISIBLE or View.GONE.
     */
    public void setAllControlsVisible(int loadingProgress, int thumbImg) {
        loadingProgressBar.setVisibility(loadingProgress);
        thumbImageView.setVisibility(thumbImg);
    }

    // playing shows the pause icon; in the error state the icon is left unchanged
    public void updateStartImage() {
        if (currentState == 2) {
            startButton.setImageResource(R.drawable.jc_click_pause_selector);
        } else if (currentState != 7) {
            startButton.setImageResource(R.drawable.jc_click_play_selector);
        }
    }
}
