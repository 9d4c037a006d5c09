// Stand-in for SmartRefreshLayout 1.x: pull the content down past the header height to refresh; pulling up over-scrolls and springs back.
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private View mContent, mHeader, mFooter;
    private OnRefreshListener mRefreshListener;
    private boolean mEnableLoadMore = true, mEnableOverScrollDrag = false, mRefreshing = false;
    private float mDownY, mOffset;
    private boolean mDragging;
    private final int mTouchSlop;
    private ValueAnimator mAnimator;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) mContent = getChildAt(0);
    }

    public void setRefreshHeader(RefreshHeader header) {
        if (mHeader != null) removeView(mHeader);
        mHeader = (View) header;
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        applyOffset(mOffset);
    }

    public void setRefreshFooter(RefreshFooter footer) {
        if (mFooter != null) removeView(mFooter);
        mFooter = (View) footer;
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        applyOffset(mOffset);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setEnableLoadMore(boolean enable) {
        mEnableLoadMore = enable;
        applyOffset(mOffset);
    }

    public void setEnableOverScrollDrag(boolean enable) {
        mEnableOverScrollDrag = enable;
    }

    public void autoRefresh() {
        if (mRefreshing) return;
        mRefreshing = true;
        animateTo(headerHeight());
        if (mRefreshListener != null) mRefreshListener.onRefresh(this);
    }

    public void finishRefresh() {
        mRefreshing = false;
        animateTo(0);
    }

    public void finishLoadMore() {
        if (mOffset < 0) animateTo(0);
    }

    private int headerHeight() {
        int h = mHeader != null ? mHeader.getHeight() : 0;
        // Uses the header view's laid-out height, or 60dp before layout. The library uses its own
        // configured header height rather than the view's size.
        return h > 0 ? h : (int) (60 * getResources().getDisplayMetrics().density);
    }

    private void applyOffset(float offset) {
        mOffset = offset;
        if (mContent != null) mContent.setTranslationY(offset);
        if (mHeader != null) {
            mHeader.setTranslationY(offset - mHeader.getHeight());
            mHeader.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        }
        if (mFooter != null) {
            mFooter.setTranslationY(mFooter.getHeight() + offset);
            mFooter.setVisibility(mEnableLoadMore && offset < 0 ? VISIBLE : INVISIBLE);
        }
    }

    private void animateTo(float target) {
        if (mAnimator != null) mAnimator.cancel();
        mAnimator = ValueAnimator.ofFloat(mOffset, target);
        mAnimator.setDuration(250);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyOffset((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        applyOffset(mOffset);
    }

    private boolean canPull(float dy) {
        if (mContent == null || mRefreshing) return false;
        if (dy > mTouchSlop) return !mContent.canScrollVertically(-1);
        if (dy < -mTouchSlop) return (mEnableLoadMore || mEnableOverScrollDrag) && !mContent.canScrollVertically(1);
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                mDragging = canPull(ev.getY() - mDownY);
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) mDragging = canPull(ev.getY() - mDownY);
                // The offset is half the finger travel, linearly (a 300 px drag moves the content
                // 150 px). The library damps the pull so it grows ever slower.
                if (mDragging) applyOffset((ev.getY() - mDownY) / 2);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging && mOffset >= headerHeight()) {
                    autoRefresh();
                } else if (!mRefreshing) {
                    animateTo(0);
                }
                mDragging = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
