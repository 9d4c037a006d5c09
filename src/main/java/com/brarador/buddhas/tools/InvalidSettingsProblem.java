/*
 * Registers a global layout listener on the first child of the activity's content frame. Whenever
 * the bottom of the visible window area moves, it sets that child's height to the visible height
 * or back to match_parent. Call assistActivity after the content view is set so the child exists.
 * The created object is kept alive only by the listener.
 */
package com.brarador.buddhas.tools;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 全屏/沉浸式页面弹出软键盘时 adjustResize 不生效：按可见区域重设内容布局高度
 */
public class InvalidSettingsProblem {

    private View mChildOfContent;
    private FrameLayout.LayoutParams frameLayoutParams;
    private int usableHeightPrevious;

    public static void assistActivity(Activity activity) {
        new InvalidSettingsProblem(activity);
    }

    private InvalidSettingsProblem(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        // With no content child yet, nothing is registered.
        if (mChildOfContent == null) return;
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        // The cast requires the content child to carry FrameLayout layout params.
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom;
        // Acts only when the visible bottom has moved, so the requestLayout below does not cause
        // repeated resizing.
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // A loss of more than a quarter of the root height counts as the keyboard being open.
            // For example, root 2000 and visible bottom 1200 give a difference of 800, which
            // exceeds 500, so the height becomes 1200.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // 键盘弹出
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                // Smaller differences are treated as the keyboard being hidden, and the child
                // fills its parent again.
                frameLayoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            }
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }
}
