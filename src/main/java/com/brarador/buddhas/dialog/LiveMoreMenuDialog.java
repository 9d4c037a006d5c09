/*
 * Shows a full-screen menu overlay with seven entries: gag, voice, field control, fubao, camera,
 * notice and blacklist. It uses a landscape or portrait layout. A click on an entry sends one of
 * the LiveMenu_ constants to OnLiveMenuListener, and a tap on the root frame outside the entries
 * dismisses. setShowingData matches the gag and voice entries' icon state and label to the current
 * state. show and dismiss report false and true through onDialogDismiss.
 */
package com.brarador.buddhas.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarador.buddhas.R;

/**
 * 菜单选项
 */
public class LiveMoreMenuDialog extends Dialog implements View.OnClickListener {
    /**
     * Menu ids passed to onLiveMenuListener, each matched to one entry view in onClick.
     */
    public static final int LiveMenu_Gag = 1;
    public static final int LiveMenu_Voice = 2;
    public static final int LiveMenu_FieldControl = 3;
    public static final int LiveMenu_FuBao = 4;
    public static final int LiveMenu_Cameral = 5;
    public static final int LiveMenu_Notice = 6;
    public static final int LiveMenu_BlackList = 7;


    public LiveMoreMenuDialog(Context context, int theme) {
        super(context, R.style.dialogStyleLiveBottom);
        setCanceledOnTouchOutside(true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // theme 1 picks the landscape layout and any other value picks portrait.
        setContentView(theme == 1 ? R.layout.dialog_live_moremenu_landscape : R.layout.dialog_live_moremenu_portrait);
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The window fills the screen, so the root frame takes every tap outside the entries and
        // dismisses the menu.
        p.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(p);
        intialize(context, theme);
    }

    protected LiveMoreMenuDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, R.style.dialogStyle);
        intialize(context, 0);
    }

    public LiveMoreMenuDialog(Context context) {
        this(context, 0);
    }

    private void intialize(Context context, int theme) {
        FrameLayout rootFrame = (FrameLayout) findViewById(R.id.rootFrame);

        gagLayout = findViewById(R.id.gagLayout);
        voiceLayout = findViewById(R.id.voiceLayout);
        fieldControlLayout = findViewById(R.id.fieldControlLayout);
        fubaoLayout = findViewById(R.id.fubaoLayout);
        noticeLayout = findViewById(R.id.noticeLayout);
        cameraLayout = findViewById(R.id.cameraLayout);
        pullBlackLayout = findViewById(R.id.pullBlackLayout);
        gagImage = (ImageView) findViewById(R.id.gagImage);
        gagText = (TextView) findViewById(R.id.gagText);
        voiceImage = (ImageView) findViewById(R.id.voiceImage);
        voiceText = (TextView) findViewById(R.id.voiceText);

        rootFrame.setOnClickListener(this);

        gagLayout.setOnClickListener(this);
        voiceLayout.setOnClickListener(this);
        fieldControlLayout.setOnClickListener(this);
        fubaoLayout.setOnClickListener(this);
        noticeLayout.setOnClickListener(this);
        cameraLayout.setOnClickListener(this);
        pullBlackLayout.setOnClickListener(this);
    }

    OnLiveMenuListener mListener = null;
    View gagLayout = null;
    View voiceLayout = null;
    View fieldControlLayout = null;
    View fubaoLayout = null;
    View noticeLayout = null;
    View cameraLayout = null;
    View pullBlackLayout = null;
    ImageView gagImage;
    TextView gagText;
    ImageView voiceImage;
    TextView voiceText;

    /**
     * The label names the action a click would take. isGag true selects the gag icon and shows
     * "lift the gag", and false shows "gag everyone". isVoice true selects the voice icon and
     * shows "turn sound on", and false shows "turn sound off".
     */
    public void setShowingData(boolean isVoice, boolean isGag) {
        gagImage.setSelected(isGag);
        gagText.setText(isGag ? "解除禁言" : "全场禁言");
        voiceImage.setSelected(isVoice);
        voiceText.setText(isVoice ? "开启声音" : "关闭声音");
    }

    public void setOnLiveMenuListener(OnLiveMenuListener l) {
        mListener = l;
    }

    /**
     * Gag, voice and camera notify the listener but keep the menu open, where setShowingData can
     * refresh the gag and voice labels. Field control, notice, fubao and blacklist notify and then
     * dismiss. Without a listener no entry does anything and none dismisses.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rootFrame:
                dismiss();
                break;
            case R.id.gagLayout:
                if (mListener != null) {
                    mListener.onLiveMenuListener(LiveMenu_Gag);
                }
                break;
            case R.id.voiceLayout:
                if (mListener != null) {
                    mListener.onLiveMenuListener(LiveMenu_Voice);
                }
                break;
            case R.id.fieldControlLayout:
                if (mListener != null) {
                    mListener.onLiveMenuListener(LiveMenu_FieldControl);
                    dismiss();
                }
                break;
            case R.id.cameraLayout:
                if (mListener != null) {
                    mListener.onLiveMenuListener(LiveMenu_Cameral);
                }
                break;
            case R.id.noticeLayout:
                if (mListener != null) {
                    mListener.onLiveMenuListener(LiveMenu_Notice);
                    dismiss();
                }
                break;
            case R.id.fubaoLayout:
                if (mListener != null) {
                    mListener.onLiveMenuListener(LiveMenu_FuBao);
                    dismiss();
                }
                break;
            case R.id.pullBlackLayout:
                if (mListener != null) {
                    mListener.onLiveMenuListener(LiveMenu_BlackList);
                    dismiss();
                }
                break;
        }
    }

    @Override
    public void show() {
        super.show();
        // Tells the listener false once the window is showing.
        if (mListener != null) {
            mListener.onDialogDismiss(false);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Every dismissal, from the root frame or from an entry, reaches this and reports true.
        if (mListener != null) {
            mListener.onDialogDismiss(true);
        }
    }


    /**
     * menuId is one of the LiveMenu_ constants, and isDismiss is false on show and true on
     * dismiss.
     */
    public interface OnLiveMenuListener {
        public void onLiveMenuListener(int menuId);

        public void onDialogDismiss(boolean isDismiss);
    }

}
