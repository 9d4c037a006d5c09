/*
 * A vertical LinearLayout whose content can be dragged up and down and then settles at either 0 or
 * a maximum offset. onMeasure adds up the children's heights to find how far the content overflows
 * the view (maxSlide). The intercept and touch handlers track one active pointer and scroll once
 * the touch slop is passed. Releasing a drag, or a change in content size, starts an OverScroller
 * animation that computeScroll replays frame by frame. Each frame is reported to the optional
 * OnScrollListener.
 */
package com.brarador.buddhas.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.OverScroller;
import android.widget.LinearLayout;
import android.widget.ListView;

public class BlurLayout extends LinearLayout
{
    OverScroller mScroller;
    VelocityTracker ev_tracker;
    int mTouchSlop;
    /**
     * True once the current gesture counts as a drag. Until then, moves are only checked against
     * the touch slop and do not scroll.
     */
    boolean haveSloped;
    int minumFling;
    int maxumFling;
    /**
     * Finger Y and scroll Y at the start of the current drag. The new scroll position is
     * slideFromY plus how far the finger has moved from touchFromY.
     */
    float touchFromY;
    int slideFromY;
    /**
     * Lowest scroll offset a drag may reach. It is only a lower clamp during ACTION_MOVE, and it
     * defaults to 0.
     */
    int minBound;
    /**
     * Upper target offset. The settle logic uses whichever is larger of this and maxSlide.
     */
    int maxBound;
    int overLength;
    /**
     * Id, not index, of the pointer that drives the drag. It is looked up with findPointerIndex on
     * every move, because indexes shift when other fingers go down or up.
     */
    int pointer_id;
    /**
     * How many pixels the content is taller than the view; measurement keeps it at 0 or more.
     */
    int maxSlide;

    OnScrollListener mListener;
    public BlurLayout(Context context)
    {
        super(context);
        intialize(context);
    }

    public BlurLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        intialize(context);
    }

    @SuppressLint("NewApi")
    public BlurLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        intialize(context);
    }
    public void setMinBound(int minBound){
        this.minBound = minBound;
    }
    public void setMaxBound(int maxBound){
        this.maxBound = maxBound;
    }
    /**
     * Ignores the requested orientation and always stays vertical, because the scroll maths
     * assumes children are stacked along Y.
     */
    public void setOrientation(int orientation)
    {
        super.setOrientation(LinearLayout.VERTICAL);
    }
    public void setOnScrollListener(OnScrollListener listener){
       this.mListener = listener;
    }
    public void intialize(Context context)
    {
        super.setOrientation(LinearLayout.VERTICAL);
        mScroller = new OverScroller(context);
        ViewConfiguration conf = ViewConfiguration.get(context);
        maxumFling = conf.getScaledMaximumFlingVelocity();
        minumFling = conf.getScaledMinimumFlingVelocity();
        mTouchSlop= conf.getScaledTouchSlop();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // 36dp in pixels, for example 108 px at density 3.
        overLength = (int)(36*dm.density);
    }
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {

        // Needs fixed dimensions, because the view's own size is taken directly from the specs
        // while the children may be taller.
        if(MeasureSpec.getMode(widthMeasureSpec)!= MeasureSpec.EXACTLY
                ||MeasureSpec.getMode(heightMeasureSpec)!=MeasureSpec.EXACTLY)
        {
            throw new RuntimeException("ScrollLayout width And height must be exactly");
        }
        int count = getChildCount();
        int childWidthMeasureSpec;
        int childHeightMeasureSpec;
        View child;
        LinearLayout.LayoutParams lp;
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        for(int i=0;i<count;i++)
        {
            child = getChildAt(i);
            if(child.getVisibility()==View.GONE)
                continue;
            lp  = (LinearLayout.LayoutParams)child.getLayoutParams();
            if(lp.width>0)
            {
                childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(lp.width,MeasureSpec.EXACTLY);
            }else if(lp.width==LayoutParams.MATCH_PARENT){
                childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(parentWidth-getPaddingLeft()-getPaddingRight()-lp.leftMargin-lp.rightMargin,MeasureSpec.EXACTLY);
            }else{
                // Children that wrap their width get an UNSPECIFIED spec, with a quarter of the
                // inner width passed as the size hint.
                childWidthMeasureSpec  = MeasureSpec.makeMeasureSpec((parentWidth-getPaddingLeft()-getPaddingRight())>>2,MeasureSpec.UNSPECIFIED);
            }
            if(lp.height>0)
            {
                childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(lp.height,MeasureSpec.EXACTLY);
            }else{
                // Children without a fixed height get a very large AT_MOST bound, so they report
                // their full content height instead of being squeezed to fit the parent.
                childHeightMeasureSpec = MeasureSpec.makeMeasureSpec((1<<29)-1,MeasureSpec.AT_MOST);
            }
            if(child instanceof ListView){
                Log.i("--","debug");
            }
            child.measure(childWidthMeasureSpec,childHeightMeasureSpec);
        }
        setMeasuredDimension(parentWidth,parentHeight);

        // Total content height: padding plus each visible child's height and vertical margins.
        int content = getPaddingTop()+getPaddingBottom();
        for(int i=0;i<count;i++){
            child= getChildAt(i);
            if(child.getVisibility()==View.GONE)
                continue;
            lp = (LinearLayout.LayoutParams)child.getLayoutParams();
            int measuredHeight = child.getMeasuredHeight();
            content+=(lp.topMargin+lp.bottomMargin+measuredHeight);

        }
        parentHeight = getMeasuredHeight();
        // Clamped to the view height so maxSlide never goes negative. For example, content of 800
        // in a 1200 view gives 0.
        content = Math.max(content, parentHeight);
        if(maxSlide != content-parentHeight){
            maxSlide = content-parentHeight;
            onScrollSizeChanged();
        }
    }

    /**
     * Re-settles after the scroll range changes. It starts from the running animation's target if
     * one is active, or else from the current scroll.
     */
    void onScrollSizeChanged(){
        int currentY;
        if(mScroller.isFinished()){
            currentY = getScrollY();
        }else{
            currentY = mScroller.getFinalY();
        }
        int finalY = Math.max(maxBound, maxSlide);
        if(currentY!=finalY){
            if(!mScroller.isFinished()){
                mScroller.abortAnimation();
            }
            // Same half-way rule as a slow release: 100 against a target of 300 is below 150, so
            // the view goes back to 0.
            if(currentY<finalY/2){
                finalY=0;
            }
            // Two milliseconds per pixel, capped at 360. A 100 px move takes 200 ms; 500 px takes
            // 360 ms.
            int duration = Math.min(Math.abs(finalY-currentY)*2, 360);
            int offset =finalY-currentY;
            mScroller.startScroll(0, currentY, 0, offset,duration);
            invalidate();
        }
    }
    void onSecondaryPointerUp(MotionEvent ev)
    {
        // Gets the index of the pointer that just lifted from the action bits.
        int pointerIndex = (ev.getAction()&MotionEvent.ACTION_POINTER_INDEX_MASK)>>MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int pointerId = ev.getPointerId(pointerIndex);
        if(pointerId==pointer_id)
        {
            if(ev_tracker!=null){
                ev_tracker.clear();
            }
            // Hands the drag to the other remaining finger. It re-anchors touchFromY and
            // slideFromY so the content does not jump, and clears stale velocity samples.
            pointerIndex = pointerIndex==0?1:0;
            pointer_id = ev.getPointerId(pointerIndex);
            touchFromY= ev.getY(pointerIndex);
            slideFromY = getScrollY();
        }
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        int actionIndex = ev.getActionMasked();
        boolean intercept= false;
        switch(actionIndex)
        {
            case MotionEvent.ACTION_DOWN:
                pointer_id = ev.getPointerId(0);
                if(!mScroller.isFinished())
                {
                    // A touch during a settle animation is taken from the children at once, so
                    // onTouchEvent can stop the animation.
                    intercept = true;

                }else{
                    slideFromY  = getScrollY();
                    touchFromY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int index = ev.findPointerIndex(pointer_id);
                float moveDistance = touchFromY-ev.getY(index);
                int absolute
                        = (int)Math.abs(moveDistance);
                // Past the slop, the layout takes the gesture and stops the parent from taking it.
                // The anchors are reset to this point so scrolling starts with no jump.
                if(absolute>mTouchSlop)
                {
                    ViewParent parent  = getParent();
                    if(parent!=null){
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                    intercept = true;
                    haveSloped = true;
                    slideFromY = getScrollY();
                    touchFromY = ev.getY(index);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
        }
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        if(ev_tracker==null)
            ev_tracker  = VelocityTracker.obtain();
        ev_tracker.addMovement(ev);
        int actionIndex = ev.getActionMasked();
        switch(actionIndex)
        {
            case MotionEvent.ACTION_DOWN:
                // Touching while the animation runs freezes it where it is, and the gesture is
                // treated as a drag straight away.
                if(!mScroller.isFinished())
                {
                    ViewParent parent = getParent();
                    if(parent!=null){
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                    mScroller.abortAnimation();
                    haveSloped = true;
                }else{
                    haveSloped = false;
                }
                pointer_id = ev.getPointerId(0);
                slideFromY = getScrollY();
                touchFromY = ev.getY();
                break;
            case MotionEvent.ACTION_CANCEL:
                onTouchFinish();
                break;
            case MotionEvent.ACTION_MOVE:
                int index = ev.findPointerIndex(pointer_id);
                // Positive when the finger has moved up, which raises the scroll offset.
                int moveDistance = (int)(touchFromY-ev.getY(index));
                if(haveSloped)
                {
                    /*
                    *here is a scroll of bottom view
                    */
                    moveDistance = slideFromY+moveDistance;
                    // Only the minimum is enforced while dragging. A drag can pass the maximum,
                    // and the release animation then brings it back.
                    int max = Math.max(moveDistance, minBound);
                    scrollTo(0,max);
                    if(mListener!=null){
                        mListener.onScroll(max);
                    }
                }else{
                    ViewParent parent = getParent();
                    if(parent!=null){
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                    // Until the slop is passed the move does not scroll, but the parent is already
                    // stopped from intercepting.
                    haveSloped = Math.abs(moveDistance)>mTouchSlop;
                }
                break;
            case MotionEvent.ACTION_UP:
                onTouchFinish();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
        }
        return true;
    }

    public void onTouchFinish()
    {
        // Velocity in pixels per second, capped at the system maximum fling speed. The tracker is
        // recycled afterwards and a new one is obtained on the next event.
        ev_tracker.computeCurrentVelocity(1000, maxumFling);
        int YVelocity = (int)ev_tracker.getYVelocity();
        ev_tracker.recycle();
        ev_tracker = null;
        int maxDis=Math.max(maxBound, maxSlide);
        int currentY = getScrollY();
        int finalY ;
        if(Math.abs(YVelocity)>minumFling)
        {
            // A fast fling chooses the end by direction. A negative velocity (finger moving up)
            // goes to the maximum; otherwise it goes to 0.
            if(YVelocity<0)
                finalY = maxDis;
            else finalY = 0;
        }else {
            // A slow release snaps to the nearer end. With maxDis 400, a scroll of 200 or more
            // goes to 400, and less goes to 0.
            if(currentY>=maxDis/2)
                finalY = maxDis;
            else finalY = 0;
        }
        int duration =  Math.min(Math.abs(finalY-currentY)*2,360);
        mScroller.startScroll(0, currentY, 0, finalY-currentY, duration);
        invalidate();
    }
    @Override
    public void computeScroll()
    {
        // While the scroller is active, each frame applies its Y, asks for another frame and
        // reports the offset to the listener.
        if(mScroller.computeScrollOffset())
        {
            int y = mScroller.getCurrY();
            scrollTo(0,y);
            invalidate();
            if(mListener!=null){
                mListener.onScroll(y);
            }
        }
    }
    /**
     * Receives the vertical scroll offset in pixels on each drag move and each animation frame.
     */
    public interface OnScrollListener{
        void onScroll(int y);
    }
}
