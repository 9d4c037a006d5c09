/*
 * Shows an endless paging banner. The adapter reports Integer.MAX_VALUE items when there are at
 * least two. The list starts at a multiple of the data size so swiping works both ways. Page views
 * are ImageViews bound by the listener with the raw adapter position. current is shared by auto
 * play, the scroll listener and the dot indicator, which always shows current modulo the data
 * size. Auto play posts a runnable every 4 seconds. It is stopped while dragging, restarted each
 * time scrolling settles, and stopped on detach.
 */
package com.brarador.buddhas.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Endless banner: a horizontal RecyclerView that settles page by page, optional dots and optional
 * auto play. The page views are bound by the listener; positions run past the data size, so
 * callers take them modulo the list size.
 */
public class RecyclerViewBanner extends FrameLayout {

    public interface OnSwitchRvBannerListener {
        void switchBanner(int position, ImageView bannerImage);
    }

    private static final int PLAY_INTERVAL = 4000;

    final RecyclerView recyclerView;
    private final LinearLayoutManager layoutManager;
    private final PageIndicator indicator;
    private List<?> datas = new ArrayList<Object>();
    private boolean autoPlay = false;
    /**
     * Adapter position of the shown page, not the data index.
     */
    private int current = 0;
    private OnSwitchRvBannerListener listener;

    private final Runnable playTask = new Runnable() {
        @Override
        public void run() {
            if (autoPlay && datas.size() > 1) {
                // Advances one adapter position. The settle that follows restarts the timer, so
                // the next step comes 4 s after the scroll ends.
                recyclerView.smoothScrollToPosition(++current);
                indicator.setPageIndex(current % datas.size());
                postDelayed(this, PLAY_INTERVAL);
            }
        }
    };

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = createItemView(parent);
            view.setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem(position, holder.itemView);
        }

        @Override
        public int getItemCount() {
            // One item (or none) gives a plain, non-endless list.
            return datas.size() > 1 ? Integer.MAX_VALUE : datas.size();
        }
    };

    public RecyclerViewBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Snaps so each scroll settles on one whole page.
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // A user drag stops auto play until the scroll settles.
                    removeCallbacks(playTask);
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE && !datas.isEmpty()) {
                    int first = layoutManager.findFirstCompletelyVisibleItemPosition();
                    // -1 means no page is fully visible, in which case the previous position is
                    // kept.
                    if (first >= 0) current = first;
                    indicator.setPageIndex(current % datas.size());
                    restartPlay();
                }
            }
        });
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new PageIndicator(context, null);
        // The dot row is 16 dp tall along the bottom edge.
        addView(indicator, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (16 * getResources().getDisplayMetrics().density), Gravity.BOTTOM));
    }

    public void setOnSwitchRvBannerListener(OnSwitchRvBannerListener listener) {
        this.listener = listener;
        // Rebinds visible pages so they are drawn by the new listener.
        adapter.notifyDataSetChanged();
    }

    public void setRvBannerDatas(List<?> list) {
        datas = list == null ? new ArrayList<Object>() : list;
        // start in the middle of the endless range so both directions can be swiped
        current = datas.size() > 1 ? datas.size() * 10000 : 0;
        adapter.notifyDataSetChanged();
        // Jumps without animation.
        recyclerView.scrollToPosition(current);
        indicator.setPageCount(datas.size());
        indicator.setPageIndex(0);
        // Restarting here resets the 4 s wait for the new list.
        restartPlay();
    }

    public void isShowIndicatorPoint(boolean show) {
        indicator.setVisibility(show ? VISIBLE : GONE);
    }

    public void isShowIndicatorPlay(boolean play) {
        autoPlay = play;
        restartPlay();
    }

    View createItemView(ViewGroup parent) {
        ImageView image = new ImageView(parent.getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return image;
    }

    void bindItem(int position, View view) {
        // Assumes createItemView returned an ImageView; the position is the adapter position and
        // must be taken modulo the data size.
        if (listener != null) listener.switchBanner(position, (ImageView) view);
    }

    void notifyItems() {
        adapter.notifyDataSetChanged();
    }

    private void restartPlay() {
        removeCallbacks(playTask);
        // Play needs at least two items, since a single page cannot advance.
        if (autoPlay && datas.size() > 1) postDelayed(playTask, PLAY_INTERVAL);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restartPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the timer so it does not keep scrolling a detached view.
        removeCallbacks(playTask);
        super.onDetachedFromWindow();
    }
}
