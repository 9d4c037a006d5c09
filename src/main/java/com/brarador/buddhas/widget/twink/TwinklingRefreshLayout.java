/*
 * Wraps a scrolling child in a RelativeLayout that adds a header frame above it and a footer frame
 * below it, and moves the header, the footer and the child with translationY instead of a new
 * layout. onInterceptTouchEvent records the down point, and on a move checkPullStart decides
 * whether to take the gesture. onTouchEvent then turns the finger distance into an offset, and on
 * release it either starts refresh or load-more or springs back. A view-tree scroll listener also
 * starts load-more when the child reaches its bottom. isRefreshing and isLoadingMore block any new
 * pull, so callers must end them with finishRefreshing or finishLoadmore.
 */
package com.brarador.buddhas.widget.twink;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.brarador.buddhas.widget.twink.footer.LoadingView;
import com.brarador.buddhas.widget.twink.header.LoadingHView;

/**
 * Pull-to-refresh / load-more container. Its first child is the content (a list or scroll view).
 * Pulling the content down past the header height calls onRefresh; pulling it up at the bottom,
 * or scrolling it to the bottom, calls onLoadMore. finishRefreshing/finishLoadmore end the state.
 */
public class TwinklingRefreshLayout extends RelativeLayout {

    private FrameLayout mHeadLayout, mBottomLayout;
    private LoadingHView mHeaderView;
    private LoadingView mBottomView;
    private View mChildView;
    private RefreshListenerAdapter mListener;
    /**
     * Pixel sizes computed in the constructor from dp (header 60, footer 50, drag cap 150);
     * mTouchSlop is the platform's minimum move before a touch counts as a drag.
     */
    private int mHeadHeight, mBottomHeight, mMaxOffset, mTouchSlop;
    /**
     * Offsets are the visible heights of the header and footer, with 0 meaning hidden; mTouchX and
     * mTouchY hold the down point, and mTouchY is moved to where a pull begins.
     */
    private float mHeadOffset, mBottomOffset, mTouchX, mTouchY;
    // 0: no pull, 1: pulling down, 2: pulling up
    private int mPullState = 0;
    private boolean enableRefresh = true, enableLoadmore = true, floatRefresh = false;
    /**
     * noMoreData is set by finishData and cleared by each refresh; childAtBottom keeps the result
     * of the last scroll check, so load-more fires once on reaching the bottom and not on every
     * scroll while the child stays there.
     */
    private boolean isRefreshing = false, isLoadingMore = false, noMoreData = false, childAtBottom = false;

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // On a density-2 screen the header is 120 px, the footer 100 px and the pull cap 300 px.
        float density = getResources().getDisplayMetrics().density;
        mHeadHeight = (int) (60 * density);
        mBottomHeight = (int) (50 * density);
        mMaxOffset = (int) (150 * density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeadLayout = new FrameLayout(context);
        mBottomLayout = new FrameLayout(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Read before the two frames are appended, so index 0 is the XML content; with no XML
        // child it is null and updateChildTranslation skips it.
        mChildView = getChildAt(0);
        LayoutParams headParams = new LayoutParams(LayoutParams.MATCH_PARENT, mHeadHeight);
        headParams.addRule(ALIGN_PARENT_TOP);
        addView(mHeadLayout, headParams);
        LayoutParams bottomParams = new LayoutParams(LayoutParams.MATCH_PARENT, mBottomHeight);
        bottomParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(mBottomLayout, bottomParams);
        // Offset 0 moves the header up by its own height and the footer down by its own height, so
        // both start out of view.
        setHeadOffset(0);
        setBottomOffset(0);
    }

    public void setHeaderView(LoadingHView headerView) {
        mHeaderView = headerView;
        mHeadLayout.removeAllViews();
        // A null view just empties the frame; the null checks on mHeaderView then skip the header
        // callbacks.
        if (headerView != null) mHeadLayout.addView(headerView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setBottomView(LoadingView bottomView) {
        mBottomView = bottomView;
        mBottomLayout.removeAllViews();
        if (bottomView != null) mBottomLayout.addView(bottomView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        mListener = listener;
    }

    public void setEnableRefresh(boolean enable) {
        enableRefresh = enable;
    }

    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    /** true: the header floats over the content instead of pushing it down. */
    public void setFloatRefresh(boolean floatRefresh) {
        this.floatRefresh = floatRefresh;
    }

    /**
     * Starts a refresh as if pulled down, even when pulling is disabled. Posted, so a listener set
     * right after this call still gets onRefresh.
     */
    public void startRefresh() {
        post(new Runnable() {
            @Override
            public void run() {
                if (!isRefreshing) doRefresh();
            }
        });
    }

    public void finishRefreshing() {
        isRefreshing = false;
        // isRefreshing is cleared first so that setHeadOffset also resets the header's hint
        // through onPulling(0).
        setHeadOffset(0);
    }

    public void finishLoadmore() {
        // The flag is cleared before the offset for the same reason, so the footer hint goes back
        // to its pull state.
        isLoadingMore = false;
        setBottomOffset(0);
    }

    /** Row count of the page just loaded: an empty page means there is nothing more to load. */
    public void finishData(int count) {
        // A negative count counts as empty; through canLoadMore the flag stops both the pull-up
        // and the scroll trigger until the next doRefresh.
        noMoreData = count <= 0;
    }

    private void doRefresh() {
        isRefreshing = true;
        // A refresh reloads from the start, so it lifts an earlier no-more-data state.
        noMoreData = false;
        // Runs with isRefreshing already true, so onPulling is skipped and the header keeps the
        // refreshing state set below.
        setHeadOffset(mHeadHeight);
        if (mHeaderView != null) mHeaderView.onRefreshing();
        if (mListener != null) mListener.onRefresh(this);
    }

    private void doLoadMore() {
        isLoadingMore = true;
        setBottomOffset(mBottomHeight);
        if (mBottomView != null) mBottomView.onLoading();
        if (mListener != null) mListener.onLoadMore(this);
    }

    private boolean canLoadMore() {
        // Load-more is refused while a refresh runs, so the two never overlap.
        return enableLoadmore && !noMoreData && !isRefreshing && !isLoadingMore;
    }

    private void setHeadOffset(float offset) {
        mHeadOffset = offset;
        // Translation is offset minus height: offset 0 gives -60 dp (hidden), and an offset of 60
        // dp gives 0 (fully shown).
        mHeadLayout.setTranslationY(offset - mHeadHeight);
        // A fraction of 1 or more means the pull has passed the refresh point; 90 px on a 120 px
        // header gives 0.75.
        if (mHeaderView != null && !isRefreshing) mHeaderView.onPulling(offset / mHeadHeight);
        updateChildTranslation();
    }

    private void setBottomOffset(float offset) {
        mBottomOffset = offset;
        // Mirror of the header: offset 0 puts the footer 50 dp below the bottom edge, and the full
        // offset puts it at 0.
        mBottomLayout.setTranslationY(mBottomHeight - offset);
        if (mBottomView != null && !isLoadingMore) mBottomView.onPulling(offset / mBottomHeight);
        updateChildTranslation();
    }

    private void updateChildTranslation() {
        // With floatRefresh the content ignores the header and only moves up by the footer offset;
        // otherwise it moves down with the header and up with the footer.
        if (mChildView != null) mChildView.setTranslationY((floatRefresh ? 0 : mHeadOffset) - mBottomOffset);
    }

    private boolean canChildScroll(int direction) {
        // Direction -1 asks whether the child can still scroll up (it is not at its top); 1 asks
        // whether it can scroll down (it is not at its bottom).
        return mChildView != null && mChildView.canScrollVertically(direction);
    }

    /** Decides from a move whether a pull starts; returns true when it does. */
    private boolean checkPullStart(MotionEvent ev) {
        float dy = ev.getY() - mTouchY;
        // A pull needs a vertical move larger than the slop and at least as large as the
        // horizontal move, so sideways swipes stay with the child.
        if (isRefreshing || isLoadingMore || Math.abs(dy) <= mTouchSlop || Math.abs(dy) < Math.abs(ev.getX() - mTouchX)) {
            return false;
        }
        // A pull-down starts only when the child is at its top; a pull-up only when it is at its
        // bottom and load-more is allowed.
        if (dy > 0 && enableRefresh && !canChildScroll(-1)) {
            mPullState = 1;
        } else if (dy < 0 && canLoadMore() && !canChildScroll(1)) {
            mPullState = 2;
        } else {
            return false;
        }
        // Moving the start point here makes the first pixel of the pull offset 0 rather than the
        // slop distance already moved.
        mTouchY = ev.getY();
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchX = ev.getX();
                mTouchY = ev.getY();
                // Each gesture starts with no pull, and the down itself is not intercepted, so the
                // child still receives taps.
                mPullState = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Returning true takes the rest of the gesture away from the child and sends it to
                // onTouchEvent.
                if (mPullState == 0 && checkPullStart(ev)) return true;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Taking the down keeps move events coming here when no child consumed it.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mPullState == 0) {
                    // Reached when no child took the touch, so a pull may still begin here.
                    checkPullStart(event);
                    return true;
                }
                // The finger distance is halved and then capped: a 200 px move gives 100 px, and a
                // 700 px move gives the 300 px cap on a density-2 screen.
                float offset = Math.min(Math.abs(event.getY() - mTouchY) / 2, mMaxOffset);
                // Moving back past the start point gives offset 0 instead of a pull in the other
                // direction.
                boolean forward = mPullState == 1 ? event.getY() > mTouchY : event.getY() < mTouchY;
                if (mPullState == 1) setHeadOffset(forward ? offset : 0);
                else setBottomOffset(forward ? offset : 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean up = event.getActionMasked() == MotionEvent.ACTION_UP;
                if (mPullState == 1) {
                    // Only a release past the full header height starts a refresh; a cancel or a
                    // short pull springs back to 0.
                    if (up && mHeadOffset >= mHeadHeight) doRefresh();
                    else setHeadOffset(0);
                } else if (mPullState == 2) {
                    if (up && mBottomOffset >= mBottomHeight) doLoadMore();
                    else setBottomOffset(0);
                }
                mPullState = 0;
                return true;
        }
        return super.onTouchEvent(event);
    }

    // Loads more when the content is scrolled onto its bottom end.
    private final ViewTreeObserver.OnScrollChangedListener mScrollWatcher = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            // This counts as the bottom only if the child can also scroll up, so short content
            // that fits without scrolling never triggers load-more here.
            boolean atBottom = canChildScroll(-1) && !canChildScroll(1);
            // Fires once, on the move from not-at-bottom to at-bottom.
            if (atBottom && !childAtBottom && canLoadMore()) doLoadMore();
            childAtBottom = atBottom;
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(mScrollWatcher);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(mScrollWatcher);
        super.onDetachedFromWindow();
    }
}
