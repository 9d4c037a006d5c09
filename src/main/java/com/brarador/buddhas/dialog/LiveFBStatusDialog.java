/*
 * Shows a full-screen status prompt made of an image, a message and an optional bottom button, and
 * closes it by itself after eight seconds. A tap outside the prompt does not close it. The
 * constructor loads the layout, finds the views and sizes them from the screen width. Callers then
 * use the setters to change the image, the text and whether the button shows. show tells the
 * listener false and starts the timer, and dismiss stops the timer and tells the listener true.
 */
package com.brarador.buddhas.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarador.buddhas.R;
import com.brarador.buddhas.tencent.base.TCUtils;

/**
 * 使用图片提示状态；
 */
public class LiveFBStatusDialog extends Dialog implements View.OnClickListener {

    public LiveFBStatusDialog(Context context, int theme) {
        super(context, R.style.dialogStyleFullScreen);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_live_fb_status);
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(p);
        intialize(context, theme);
    }

    protected LiveFBStatusDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, R.style.dialogStyle);
        intialize(context, 0);
    }

    public LiveFBStatusDialog(Context context) {
        this(context, 0);
    }

    /**
     * Sizes the views against a 750-unit design width, and a landscape screen uses 70% of its
     * height as the base. For example, a 1920x1080 screen gives 756, so the image becomes
     * 530*756/750 = 534 by 340*756/750 = 342 pixels after integer division. The view lookups need
     * the layout already set as the content view.
     */
    private void intialize(Context context, int theme) {
        widthPixels = context.getResources().getDisplayMetrics().widthPixels;
        int heightPixels = context.getResources().getDisplayMetrics().heightPixels;
        widthPixels = widthPixels > heightPixels ? (int) (heightPixels * 0.7) : widthPixels;
        statusClose = (ImageView) findViewById(R.id.statusClose);
        statusImage = (ImageView) findViewById(R.id.statusImage);
        masFrame = (FrameLayout) findViewById(R.id.masFrame);
        statusText = (TextView) findViewById(R.id.statusText);
        lineView = findViewById(R.id.lineView);
        statusBText = (TextView) findViewById(R.id.statusBText);

        LinearLayout.LayoutParams statusImageParams = new LinearLayout.LayoutParams(530 * widthPixels / 750, 340 * widthPixels / 750);
        statusImageParams.gravity = Gravity.CENTER_HORIZONTAL;
        statusImage.setLayoutParams(statusImageParams);

        LinearLayout.LayoutParams masFrameParams = new LinearLayout.LayoutParams(530 * widthPixels / 750, 78 * widthPixels / 750);
        masFrameParams.gravity = Gravity.CENTER_HORIZONTAL;
        masFrame.setLayoutParams(masFrameParams);

        LinearLayout.LayoutParams statusBTextParams = new LinearLayout.LayoutParams(277 * widthPixels / 750, 81 * widthPixels / 750);
        statusBTextParams.gravity = Gravity.CENTER_HORIZONTAL;
        statusBText.setLayoutParams(statusBTextParams);

        TCUtils.showSquarepicWithId(getContext(), statusImage, R.drawable.image_fubao_status_normal);

        statusClose.setOnClickListener(this);
        statusBText.setOnClickListener(this);
    }

    /**
     * Default base width that intialize overwrites with a value from the display metrics.
     */
    int widthPixels = 1080;
    ImageView statusClose = null;
    ImageView statusImage = null;
    FrameLayout masFrame = null;
    TextView statusText = null;

    View lineView = null;
    TextView statusBText = null;

    /**
     * Gets the button action and the show/dismiss notices, and may be null.
     */
    OnLiveFBStatusListener mListener = null;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.statusClose:
                dismiss();
                break;
            // The bottom button closes the dialog only when a listener is set, so without one a
            // click leaves it open.
            case R.id.statusBText:
                if (mListener != null) {
                    mListener.onLiveFBStatusListener();
                    dismiss();
                }
                break;
        }
    }

    public void setOnLiveFBStatusListener(OnLiveFBStatusListener l) {
        mListener = l;
    }

    /**
     * A new timer is made on each show, and dismiss cancels it so that a manual close is not
     * followed by a second dismiss later.
     */
    CountDownTimer verifyTimer = null;

    @Override
    public void show() {
        super.show();
        // instanceof is false for null, so this works as a null check, and false tells the
        // listener the dialog is now visible.
        if (mListener instanceof OnLiveFBStatusListener) {
            mListener.onLiveFBDismiss(false);
        }
        // Runs eight seconds with one-second ticks that do nothing, so only onFinish acts.
        verifyTimer = new CountDownTimer(8 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                verifyTimer.cancel();
                verifyTimer = null;
                dismiss();
            }
        };
        verifyTimer.start();
    }

    @Override
    public void dismiss() {
        // The close icon, the bottom button and the timer all end here, so each of them reports
        // true to the listener.
        super.dismiss();
        if (verifyTimer != null) {
            verifyTimer.cancel();
        }
        if (mListener instanceof OnLiveFBStatusListener) {
            mListener.onLiveFBDismiss(true);
        }
    }

    /**
     * 设置状态图片；设置为资源id；
     */
    public void setLiveFBStatusImage(int imgId) {
        TCUtils.showSquarepicWithId(getContext(), statusImage, imgId);
    }

    /**
     * 设置状态图片，设置为网络图片；
     */
    public void setLiveFBStatusImage(String url) {
        TCUtils.showSquarepicWithUrl(getContext(), statusImage, url, R.drawable.head_photo_default);
    }

    /**
     * @param isClick 是否显示底部按钮可以点击；
     */
    public void setLiveFBStatusShow(boolean isClick) {
        // The divider and the bottom button are shown or hidden together, and when hidden only the
        // close icon or the timer ends the prompt.
        lineView.setVisibility(isClick ? View.VISIBLE : View.GONE);
        statusBText.setVisibility(isClick ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置状态的提示文本；
     */
    public void setLiveFBStatusMsg(int txtId) {
        statusText.setText(getContext().getString(txtId));
    }

    /**
     * 设置状态提示文本；
     */
    public void setLiveFBStatusMsg(String msg) {
        statusText.setText(msg);
    }

    /**
     * 定义状态视图监听；
     */
    public interface OnLiveFBStatusListener {
        /**
         * hide is false when the dialog is shown and true when it is dismissed.
         */
        public void onLiveFBDismiss(boolean hide);

        /**
         * Called on a bottom-button click, just before the dialog dismisses.
         */
        public void onLiveFBStatusListener();
    }
}
