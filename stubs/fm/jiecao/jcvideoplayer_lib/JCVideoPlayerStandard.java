// Stand-in for the app's modified JieCaoVideoPlayer JCVideoPlayerStandard: the player with thumbnail, title bar, a page-wired startVideo button, favourite mark, and start/pause/destroy for the page's lifecycle.
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarador.buddhas.R;

public class JCVideoPlayerStandard extends JCVideoPlayer {

    public ImageView backButton, thumbImageView;
    public TextView titleTextView;
    /** A big play button the page shows and wires itself (startVideo() on click); hidden once playback begins. */
    public ImageView startVideo;
    private TextView mEnshrineText;

    public JCVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        // This stub returns 0 as its layout id and builds its views in code in init, whereas the
        // library's standard player returns its XML layout resource and gets these views from that
        // layout.
        return 0;
    }

    @Override
    public void init(Context context) {
        super.init(context);
        int density = (int) getResources().getDisplayMetrics().density;
        thumbImageView = new ImageView(context);
        thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(thumbImageView, 1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout top = new LinearLayout(context);
        top.setGravity(Gravity.CENTER_VERTICAL);
        backButton = new ImageView(context);
        backButton.setImageResource(android.R.drawable.ic_menu_revert);
        backButton.setVisibility(GONE);
        titleTextView = new TextView(context);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setSingleLine(true);
        mEnshrineText = new TextView(context);
        mEnshrineText.setTextColor(Color.WHITE);
        mEnshrineText.setText("已收藏");
        mEnshrineText.setVisibility(GONE);
        top.addView(backButton, new LinearLayout.LayoutParams(40 * density, 40 * density));
        top.addView(titleTextView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        top.addView(mEnshrineText);
        top.setPadding(8 * density, 0, 8 * density, 0);
        addView(top, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        startVideo = new ImageView(context);
        startVideo.setImageResource(android.R.drawable.ic_media_play);
        startVideo.setVisibility(GONE);
        addView(startVideo, new LayoutParams(60 * density, 60 * density, Gravity.CENTER));

        thumbImageView.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void setUp(String url, int screen, Object... objects) {
        super.setUp(url, screen, objects);
        titleTextView.setText(objects.length > 0 ? String.valueOf(objects[0]) : "");
    }

    public void startVideo() {
        onEvent(JCUserAction.ON_CLICK_START_ICON);
        prepareMediaPlayer();
    }

    @Override
    public void setUiWitStateAndScreen(int state) {
        super.setUiWitStateAndScreen(state);
        boolean showing = state == CURRENT_STATE_PLAYING || state == CURRENT_STATE_PAUSE
                || state == CURRENT_STATE_PLAYING_BUFFERING_START;
        thumbImageView.setVisibility(showing ? INVISIBLE : VISIBLE);
        if (state != CURRENT_STATE_NORMAL) startVideo.setVisibility(GONE);
        backButton.setVisibility(currentScreen == SCREEN_WINDOW_FULLSCREEN ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {
        if (v == thumbImageView) {
            if (currentState == CURRENT_STATE_NORMAL && url != null) {
                onEvent(JCUserActionStandard.ON_CLICK_START_THUMB);
                prepareMediaPlayer();
            }
        } else if (v == backButton) {
            backPress();
        } else {
            if (v.getId() == R.id.surface_container) onEvent(JCUserActionStandard.ON_CLICK_BLANK);
            super.onClick(v);
        }
    }

    /** true while the video plays (also while it buffers). */
    public boolean getPlayStatu() {
        return currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PLAYING_BUFFERING_START;
    }

    /** Shows the favourite mark in the title bar. */
    public void setEnshrineStatus(boolean enshrined) {
        mEnshrineText.setVisibility(enshrined ? VISIBLE : GONE);
    }

    public void start() {
        if (sCurrentPlayer == this && currentState == CURRENT_STATE_PAUSE) {
            onEvent(JCUserAction.ON_CLICK_RESUME);
            JCMediaManager.instance().mediaPlayer.start();
            setUiWitStateAndScreen(CURRENT_STATE_PLAYING);
        }
    }

    public void pause() {
        if (sCurrentPlayer == this && getPlayStatu()) {
            onEvent(JCUserAction.ON_CLICK_PAUSE);
            JCMediaManager.instance().mediaPlayer.pause();
            saveCurrentProgress();
            setUiWitStateAndScreen(CURRENT_STATE_PAUSE);
        }
    }

    public void onDestroy() {
        if (sCurrentPlayer == this) releaseAllVideos();
    }
}
