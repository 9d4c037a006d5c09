/*
 * Decides, at the start of each touch, whether the outer ScrollView may take the drag. It uses the
 * EditText's bounds and whether the EditText can scroll its text. Both setters must have been
 * called; until then touches pass through unchanged. The layout never intercepts touches itself;
 * it only sets the parent's disallow flag and clears it when the gesture ends.
 */
package com.brarador.buddhas.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ScrollView;

/**
 * Holds a multi-line EditText inside a ScrollView: while a touch starts on the field and the field
 * can scroll its own text, the parent ScrollView is kept from taking the drag.
 */
public class MyLinearLayout extends android.widget.LinearLayout {

    private ScrollView parentScrollview;
    private EditText editText;

    public MyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParentScrollview(ScrollView parentScrollview) {
        this.parentScrollview = parentScrollview;
    }

    public void setEditeText(EditText editText) {
        this.editText = editText;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Until both views are set, the parent's flag is never touched.
        if (parentScrollview != null && editText != null) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                Rect rect = new Rect();
                editText.getHitRect(rect);
                // getHitRect gives the field's bounds in its parent's coordinates, which match the
                // event's coordinates only when the field is a direct child of this layout.
                boolean inEdit = rect.contains((int) ev.getX(), (int) ev.getY());
                boolean canScroll = editText.canScrollVertically(1) || editText.canScrollVertically(-1);
                // Passing false when the touch is outside the field, or the text fits, lets the
                // ScrollView scroll the whole form as usual.
                parentScrollview.requestDisallowInterceptTouchEvent(inEdit && canScroll);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // Clears the flag at the end of every gesture so the next one starts with the
                // parent free to intercept.
                parentScrollview.requestDisallowInterceptTouchEvent(false);
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
