/*
 * Shows a bottom sheet where the user picks a live mode, phone or device, and reports the choice
 * through a callback. setLiveModeCallBack stores a shared ModeParams and the callback, and reports
 * the current params at once. Each option click moves the highlight, writes the choice into that
 * ModeParams, calls onLiveMode and then dismisses. show and dismiss report false and true to
 * onDialogDismiss.
 */
package com.brarador.buddhas.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.brarador.buddhas.R;

/**
 * 模式选择；手机/设备；
 */
public class LiveModeDialog extends Dialog {
    public LiveModeDialog(Context context) {
        this(context, 0);
    }

    /**
     * Gets the same layout and bottom placement as the other constructors, then adds the cancel
     * settings on top.
     */
    protected LiveModeDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        this(context, 0);
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
    }


    /**
     * Pins the window to the bottom edge at full width and content height, and lets a tap outside
     * close it.
     */
    public LiveModeDialog(Context context, int theme) {
        super(context, R.style.dialogStyleLiveBottom);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_live_mode);
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(p);
        intialize(context);
    }

    private void intialize(Context context) {
        LinearLayout phoneLayout = (LinearLayout) findViewById(R.id.phoneLayout);
        LinearLayout equipmentLayout = (LinearLayout) findViewById(R.id.equipmentLayout);
        phoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no callback set, the highlight stays as it was and the click only
                // dismisses.
                if (mListener instanceof OnLiveModeCallBack) {
                    findViewById(R.id.phoneImageView).setSelected(true);
                    findViewById(R.id.phoneTextView).setSelected(true);
                    findViewById(R.id.equipmentImageView).setSelected(false);
                    findViewById(R.id.equipmentTextView).setSelected(false);
                    // mLiveMode true means phone; the shared ModeParams object is changed in place
                    // before the callback, or made here when none was set.
                    if (modeParams == null) modeParams = new ModeParams();
                    modeParams.mLiveMode = true;
                    mListener.onLiveMode(modeParams);
                }
                dismiss();
            }
        });
        // Works like the phone click, except that device sets mLiveMode to false.
        equipmentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener instanceof OnLiveModeCallBack) {
                    findViewById(R.id.phoneImageView).setSelected(false);
                    findViewById(R.id.phoneTextView).setSelected(false);
                    findViewById(R.id.equipmentImageView).setSelected(true);
                    findViewById(R.id.equipmentTextView).setSelected(true);
                    if (modeParams == null) modeParams = new ModeParams();
                    modeParams.mLiveMode = false;
                    mListener.onLiveMode(modeParams);
                }
                dismiss();
            }
        });
        // The phone option starts highlighted, even if the ModeParams passed later says device,
        // until an option is clicked.
        findViewById(R.id.phoneImageView).setSelected(true);
        findViewById(R.id.phoneTextView).setSelected(true);
        findViewById(R.id.equipmentImageView).setSelected(false);
        findViewById(R.id.equipmentTextView).setSelected(false);
    }

    /**
     * Shared with the caller, and clicks change its field in place rather than making a new object
     * unless it is null.
     */
    ModeParams modeParams = null;
    OnLiveModeCallBack mListener = null;

    /**
     * onLiveMode is called right away with the given params, which may be null at this point.
     */
    public void setLiveModeCallBack(ModeParams param, OnLiveModeCallBack callback) {
        modeParams = param;
        mListener = callback;
        if (mListener instanceof OnLiveModeCallBack) {
            mListener.onLiveMode(modeParams);
        }
    }

    @Override
    public void show() {
        super.show();
        // instanceof is false while mListener is null, so nothing is reported until
        // setLiveModeCallBack has run.
        if (mListener instanceof OnLiveModeCallBack) {
            mListener.onDialogDismiss(false);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (mListener instanceof OnLiveModeCallBack) {
            mListener.onDialogDismiss(true);
        }
    }

    /**
     * 模式选择；直播模式；
     */
    public static class ModeParams {
        /**
         * New instances start as true.
         */
        public boolean mLiveMode = true;
    }

    public interface OnLiveModeCallBack {
        public void onLiveMode(ModeParams params);

        /**
         * dismiss is false on show and true on dismiss.
         */
        public void onDialogDismiss(boolean dismiss);
    }
}
