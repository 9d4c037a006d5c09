/*
 * Detects the soft keyboard showing and hiding by measuring a view's visible window height on
 * every global layout pass. Each height is compared with the last recorded one: a drop of more
 * than 200 pixels reports a show with the size of the drop, and a rise of more than 200 reports a
 * hide. setListener builds the object, which registers the layout listener in the constructor, and
 * then attaches the callback. While setActivityHide(true) is in effect, each pass only clears the
 * recorded height.
 */
package com.brarador.buddhas.tools;

import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

public class SoftKeyBoardListener {

    /**
     * Baseline height. 0 means not yet known, and the next measured pass only records its height
     * without any callback.
     */
    private int rootViewVisibleHeight;//纪录根视图的显示高度
    private OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener;
    public boolean isHide = false;

    /**
     * Visible height captured once at construction; later measurements larger than this are
     * ignored.
     */
    private int  screenHeight;
    public void setActivityHide(boolean bHide) {
        isHide = bHide;
    }

    public SoftKeyBoardListener(final View containerView) {

        //获取屏幕的高度
        Rect screenRect = new Rect();
        containerView.getWindowVisibleDisplayFrame(screenRect);
        screenHeight = screenRect.height();

        //获取View可见区域的高度
        containerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // While hidden, the baseline is zeroed, so the first pass after unhiding sets a
                // new baseline silently instead of reporting a change.
                if (isHide) {
                    rootViewVisibleHeight  = 0;
                }else {
                    //获取View可见区域的高度
                    Rect r = new Rect();
                    containerView.getWindowVisibleDisplayFrame(r);
                    int visibleHeight = r.height();
                    Log.e("SoftKeyBoardListener", "rootViewVisibleHeight: " + rootViewVisibleHeight+"  visibleHeight: " + visibleHeight);
                    if(visibleHeight > screenHeight)
                        return ;
                    // The first measurement only sets the baseline, so a keyboard already open at
                    // that point is never reported as shown.
                    if (rootViewVisibleHeight == 0) {
                        rootViewVisibleHeight = visibleHeight;
                        return;
                    }

                    if (rootViewVisibleHeight == visibleHeight)
                        return;

                    //根视图显示高度变小超过200，可以看作软键盘显示了
                    if (rootViewVisibleHeight - visibleHeight > 200) {
                        if (onSoftKeyBoardChangeListener != null)
                            onSoftKeyBoardChangeListener.keyBoardShow(rootViewVisibleHeight - visibleHeight);

                        rootViewVisibleHeight = visibleHeight;
                        return;
                    }

                    //根视图显示高度变大超过200，可以看作软键盘隐藏了
                    if (visibleHeight - rootViewVisibleHeight > 200) {
                        if (onSoftKeyBoardChangeListener != null)
                            onSoftKeyBoardChangeListener.keyBoardHide(visibleHeight - rootViewVisibleHeight);

                        rootViewVisibleHeight = visibleHeight;
                        return;
                    }
                }
            }
        });
    }

    /**
     * Private, so callers attach the callback only through setListener. Passing null keeps the
     * height tracking but skips the callbacks.
     */
    private void setOnSoftKeyBoardChangeListener(OnSoftKeyBoardChangeListener listener) {
        this.onSoftKeyBoardChangeListener = listener;
    }


    /**
     * The layout listener is registered before the callback is set; a pass in between finds no
     * callback and only updates the baseline.
     */
    public static SoftKeyBoardListener setListener(View containerView, OnSoftKeyBoardChangeListener  onSoftKeyBoardChangeListener) {
        SoftKeyBoardListener softKeyBoardListener = new SoftKeyBoardListener(containerView);
        softKeyBoardListener.setOnSoftKeyBoardChangeListener(onSoftKeyBoardChangeListener);
        return softKeyBoardListener;
    }

    /**
     * Both methods get the change in visible height in pixels, always more than 200.
     */
    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }
}
