// Stand-in for the app's modified JieCaoVideoPlayer JCVideoPlayer: a FrameLayout playing one URL through JCMediaManager's MediaPlayer into a TextureView, with start, fullscreen, progress and saved-position handling.
package fm.jiecao.jcvideoplayer_lib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brarador.buddhas.R;

public abstract class JCVideoPlayer extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    public static final int SCREEN_LAYOUT_NORMAL = 0;
    static final int SCREEN_WINDOW_FULLSCREEN = 2;

    static final int CURRENT_STATE_NORMAL = 0;
    static final int CURRENT_STATE_PREPARING = 1;
    static final int CURRENT_STATE_PLAYING = 2;
    static final int CURRENT_STATE_PLAYING_BUFFERING_START = 3;
    static final int CURRENT_STATE_PAUSE = 5;
    static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    static final int CURRENT_STATE_ERROR = 7;

    private static final String PROGRESS_PREFS = "jc_video_progress";
    private static final long PROGRESS_INTERVAL = 300;

    private static JCUserAction sUserAction;
    /** The player JCMediaManager's MediaPlayer belongs to. */
    static JCVideoPlayer sCurrentPlayer;
    private static JCVideoPlayer sFullscreenPlayer;

    public int currentState = CURRENT_STATE_NORMAL;
    public int currentScreen = SCREEN_LAYOUT_NORMAL;
    public boolean loop;
    public boolean saveProgress = true;
    String url;
    Object[] objects = new Object[0];

    public ImageView startButton, fullscreenButton;
    private SeekBar progressBar;
    private TextView currentTimeTextView, totalTimeTextView;
    private ViewGroup textureViewContainer;
    /** true when the start button was built here rather than taken from the layout. */
    private boolean mOwnStartButton;

    private ViewGroup mNormalParent;
    private ViewGroup.LayoutParams mNormalParams;
    private int mNormalIndex, mNormalScreen, mNormalOrientation;

    private final Runnable mProgressTask = new Runnable() {
        @Override
        public void run() {
            setProgressAndText();
            postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    public JCVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /** 0 when the player builds its views in code. */
    public abstract int getLayoutId();

    /** Inflates getLayoutId() and takes its surface_container, start and fullscreen views; whatever is missing is built here. */
    public void init(Context context) {
        if (getLayoutId() != 0) View.inflate(context, getLayoutId(), this);
        int density = (int) getResources().getDisplayMetrics().density;
        textureViewContainer = (ViewGroup) findViewById(R.id.surface_container);
        if (textureViewContainer == null) {
            setBackgroundColor(Color.BLACK);
            textureViewContainer = new FrameLayout(context);
            textureViewContainer.setId(R.id.surface_container);
            addView(textureViewContainer, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        startButton = (ImageView) findViewById(R.id.start);
        if (startButton == null) {
            startButton = new ImageView(context);
            startButton.setImageResource(android.R.drawable.ic_media_play);
            mOwnStartButton = true;
            addView(startButton, new LayoutParams(50 * density, 50 * density, Gravity.CENTER));
        }
        fullscreenButton = (ImageView) findViewById(R.id.fullscreen);
        if (fullscreenButton == null) {
            LinearLayout bottom = new LinearLayout(context);
            bottom.setGravity(Gravity.CENTER_VERTICAL);
            bottom.setBackgroundColor(0x66000000);
            currentTimeTextView = timeText(context);
            progressBar = new SeekBar(context);
            totalTimeTextView = timeText(context);
            fullscreenButton = new ImageView(context);
            fullscreenButton.setImageResource(android.R.drawable.ic_menu_zoom);
            bottom.addView(currentTimeTextView);
            bottom.addView(progressBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            bottom.addView(totalTimeTextView);
            bottom.addView(fullscreenButton, new LinearLayout.LayoutParams(40 * density, 40 * density));
            addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            progressBar.setOnSeekBarChangeListener(this);
        }
        startButton.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
        // Only clicks are taken on the video area in this stub, and onClick does nothing for them;
        // the JieCaoVideoPlayer library also handles touch drags there to seek and to change
        // volume or brightness.
        textureViewContainer.setOnClickListener(this);
    }

    private static TextView timeText(Context context) {
        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setText("00:00");
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        text.setPadding(pad, 0, pad, 0);
        return text;
    }

    public void setUp(String url, int screen, Object... objects) {
        if (sCurrentPlayer == this) releaseAllVideos();
        this.url = url;
        this.currentScreen = screen;
        this.objects = objects;
        setUiWitStateAndScreen(CURRENT_STATE_NORMAL);
    }

    /** Binds the shared MediaPlayer to this player and prepares url; playback starts in onPrepared. */
    public void prepareMediaPlayer() {
        if (sCurrentPlayer != null && sCurrentPlayer != this) releaseAllVideos();
        sCurrentPlayer = this;
        textureViewContainer.removeAllViews();
        TextureView textureView = new TextureView(getContext());
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                JCMediaManager.instance().setSurface(new Surface(surface));
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        textureViewContainer.addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setUiWitStateAndScreen(CURRENT_STATE_PREPARING);
        JCMediaManager.instance().prepare(url, loop, this);
    }

    public void onPrepared() {
        MediaPlayer mp = JCMediaManager.instance().mediaPlayer;
        if (saveProgress) {
            int position = getContext().getSharedPreferences(PROGRESS_PREFS, Context.MODE_PRIVATE).getInt(url, 0);
            if (position > 0) mp.seekTo(position);
        }
        mp.start();
        setUiWitStateAndScreen(CURRENT_STATE_PLAYING);
    }

    void onAutoCompletion() {
        onEvent(JCUserAction.ON_AUTO_COMPLETE);
        if (saveProgress) clearSavedProgress(getContext(), url);
        setUiWitStateAndScreen(CURRENT_STATE_AUTO_COMPLETE);
    }

    void onError() {
        JCMediaManager.instance().release();
        setUiWitStateAndScreen(CURRENT_STATE_ERROR);
    }

    void onInfo(int what) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START && currentState == CURRENT_STATE_PLAYING) {
            setUiWitStateAndScreen(CURRENT_STATE_PLAYING_BUFFERING_START);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && currentState == CURRENT_STATE_PLAYING_BUFFERING_START) {
            setUiWitStateAndScreen(CURRENT_STATE_PLAYING);
        }
    }

    public void setUiWitStateAndScreen(int state) {
        currentState = state;
        removeCallbacks(mProgressTask);
        switch (state) {
            case CURRENT_STATE_PREPARING:
                resetProgressAndTime();
                break;
            case CURRENT_STATE_PLAYING:
            case CURRENT_STATE_PAUSE:
            case CURRENT_STATE_PLAYING_BUFFERING_START:
                post(mProgressTask);
                break;
            case CURRENT_STATE_AUTO_COMPLETE:
                if (progressBar != null) progressBar.setProgress(100);
                break;
        }
        startButton.setVisibility(state == CURRENT_STATE_PREPARING ? INVISIBLE : VISIBLE);
        if (mOwnStartButton) {
            startButton.setImageResource(state == CURRENT_STATE_PLAYING || state == CURRENT_STATE_PLAYING_BUFFERING_START
                    ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        }
    }

    public void onEvent(int type) {
        if (sUserAction != null && url != null) sUserAction.onEvent(type, url, currentScreen, objects);
    }

    @Override
    public void onClick(View v) {
        if (v == startButton) {
            if (TextUtils.isEmpty(url)) {
                Toast.makeText(getContext(), "No url", Toast.LENGTH_SHORT).show();
                return;
            }
            switch (currentState) {
                case CURRENT_STATE_NORMAL:
                    onEvent(JCUserAction.ON_CLICK_START_ICON);
                    prepareMediaPlayer();
                    break;
                case CURRENT_STATE_ERROR:
                    onEvent(JCUserAction.ON_CLICK_START_ERROR);
                    prepareMediaPlayer();
                    break;
                case CURRENT_STATE_AUTO_COMPLETE:
                    onEvent(JCUserAction.ON_CLICK_START_AUTO_COMPLETE);
                    prepareMediaPlayer();
                    break;
                case CURRENT_STATE_PLAYING:
                    onEvent(JCUserAction.ON_CLICK_PAUSE);
                    JCMediaManager.instance().mediaPlayer.pause();
                    saveCurrentProgress();
                    setUiWitStateAndScreen(CURRENT_STATE_PAUSE);
                    break;
                case CURRENT_STATE_PAUSE:
                    onEvent(JCUserAction.ON_CLICK_RESUME);
                    JCMediaManager.instance().mediaPlayer.start();
                    setUiWitStateAndScreen(CURRENT_STATE_PLAYING);
                    break;
            }
        } else if (v == fullscreenButton) {
            if (currentScreen == SCREEN_WINDOW_FULLSCREEN) {
                quitFullscreen();
            } else {
                enterFullscreen();
            }
        }
    }

    /**
     * Moves this same view into the activity's content view and moves it back on quit; the
     * JieCaoVideoPlayer library instead builds a second player of the same class for fullscreen.
     */
    private void enterFullscreen() {
        if (!(getContext() instanceof Activity) || !(getParent() instanceof ViewGroup)) return;
        Activity activity = (Activity) getContext();
        mNormalParent = (ViewGroup) getParent();
        mNormalIndex = mNormalParent.indexOfChild(this);
        mNormalParams = getLayoutParams();
        mNormalScreen = currentScreen;
        mNormalOrientation = activity.getRequestedOrientation();
        mNormalParent.removeView(this);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(this,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        currentScreen = SCREEN_WINDOW_FULLSCREEN;
        sFullscreenPlayer = this;
        setUiWitStateAndScreen(currentState);
        onEvent(JCUserAction.ON_ENTER_FULLSCREEN);
    }

    private void quitFullscreen() {
        Activity activity = (Activity) getContext();
        ((ViewGroup) getParent()).removeView(this);
        mNormalParent.addView(this, mNormalIndex, mNormalParams);
        activity.setRequestedOrientation(mNormalOrientation);
        currentScreen = mNormalScreen;
        sFullscreenPlayer = null;
        setUiWitStateAndScreen(currentState);
        onEvent(JCUserAction.ON_QUIT_FULLSCREEN);
    }

    /** Leaves fullscreen if a player is in it; false when there was nothing to undo. */
    public static boolean backPress() {
        if (sFullscreenPlayer == null) return false;
        sFullscreenPlayer.quitFullscreen();
        return true;
    }

    public static void releaseAllVideos() {
        JCVideoPlayer player = sCurrentPlayer;
        if (player == null) return;
        player.saveCurrentProgress();
        JCMediaManager.instance().release();
        sCurrentPlayer = null;
        player.textureViewContainer.removeAllViews();
        player.setUiWitStateAndScreen(CURRENT_STATE_NORMAL);
    }

    public static void setJcUserAction(JCUserAction userAction) {
        sUserAction = userAction;
    }

    void saveCurrentProgress() {
        if (!saveProgress || url == null) return;
        if (currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PAUSE
                || currentState == CURRENT_STATE_PLAYING_BUFFERING_START) {
            getContext().getSharedPreferences(PROGRESS_PREFS, Context.MODE_PRIVATE).edit()
                    .putInt(url, getCurrentPositionWhenPlaying()).apply();
        }
    }

    /** Forgets the saved position of url, or of every url when url is null. */
    public static void clearSavedProgress(Context context, String url) {
        if (url == null) {
            context.getSharedPreferences(PROGRESS_PREFS, Context.MODE_PRIVATE).edit().clear().apply();
        } else {
            context.getSharedPreferences(PROGRESS_PREFS, Context.MODE_PRIVATE).edit().remove(url).apply();
        }
    }

    private boolean hasMedia() {
        return sCurrentPlayer == this && JCMediaManager.instance().mediaPlayer != null
                && (currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PAUSE
                || currentState == CURRENT_STATE_PLAYING_BUFFERING_START || currentState == CURRENT_STATE_AUTO_COMPLETE);
    }

    public int getCurrentPositionWhenPlaying() {
        return hasMedia() ? JCMediaManager.instance().mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return hasMedia() ? JCMediaManager.instance().mediaPlayer.getDuration() : 0;
    }

    public void setProgressAndText() {
        int position = getCurrentPositionWhenPlaying();
        int duration = getDuration();
        if (progressBar != null && duration > 0) progressBar.setProgress(position * 100 / duration);
        if (currentTimeTextView != null) currentTimeTextView.setText(JCUtils.stringForTime(position));
        if (totalTimeTextView != null) totalTimeTextView.setText(JCUtils.stringForTime(duration));
    }

    public void setBufferProgress(int bufferProgress) {
        if (progressBar != null && bufferProgress != 0) progressBar.setSecondaryProgress(bufferProgress);
    }

    public void resetProgressAndTime() {
        if (progressBar != null) {
            progressBar.setProgress(0);
            progressBar.setSecondaryProgress(0);
        }
        if (currentTimeTextView != null) currentTimeTextView.setText(JCUtils.stringForTime(0));
        if (totalTimeTextView != null) totalTimeTextView.setText(JCUtils.stringForTime(0));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // the position is applied when the drag ends
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        removeCallbacks(mProgressTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PAUSE) {
            onEvent(JCUserAction.ON_SEEK_POSITION);
            JCMediaManager.instance().mediaPlayer.seekTo(seekBar.getProgress() * getDuration() / 100);
            post(mProgressTask);
        }
    }
}
