/*
 * Shows an admin menu overlay, in a landscape or portrait layout, with field control, notice and
 * link-mic entries. A click on an entry sends a numeric menu id to OnLiveMenuListener, and a tap
 * on the root frame around the entries dismisses the menu. show and dismiss report false and true
 * to the same listener's onDialogDismiss. setLinkmicSelect switches the link-mic entry between its
 * requested and unrequested look.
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
 * 管理员菜单更多
 */
public class LiveMoreMenuAdminDialog extends Dialog implements View.OnClickListener {

    public LiveMoreMenuAdminDialog(Context context, int theme) {
        super(context, R.style.dialogStyleLiveBottom);
        setCanceledOnTouchOutside(true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // theme 1 picks the landscape layout, and any other value, including the 0 from the
        // one-argument constructor, picks portrait.
        setContentView(theme == 1 ? R.layout.dialog_live_moremenuadmin_landscape : R.layout.dialog_live_moremenuadmin_portrait);
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The window fills the screen, so the root frame covers the area outside the menu and a
        // tap there reaches onClick and dismisses.
        p.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(p);
        intialize(context, theme);
    }

    protected LiveMoreMenuAdminDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, R.style.dialogStyle);
        setContentView(R.layout.dialog_live_moremenuadmin_portrait);
        intialize(context, 0);
    }

    public LiveMoreMenuAdminDialog(Context context) {
        this(context, 0);
    }

    private void intialize(Context context, int theme) {
        FrameLayout rootFrame = (FrameLayout) findViewById(R.id.rootFrame);

        fieldControlLayout = findViewById(R.id.fieldControlLayout);
        noticeLayout = findViewById(R.id.noticeLayout);

        linkmicLayout = findViewById(R.id.linkmicLayout);
        imgLinkMic = (ImageView) findViewById(R.id.imgLinkMic);
        txtLinkMic = (TextView) findViewById(R.id.txtLinkMic);

        rootFrame.setOnClickListener(this);

        fieldControlLayout.setOnClickListener(this);
        noticeLayout.setOnClickListener(this);
        linkmicLayout.setOnClickListener(this);
    }

    OnLiveMenuListener mListener = null;
    View fieldControlLayout = null;
    View noticeLayout = null;

    public void setOnLiveMenuListener(OnLiveMenuListener l) {
        mListener = l;
    }

    View linkmicLayout = null;
    ImageView imgLinkMic = null;
    TextView txtLinkMic = null;

    /**
     * Selected shows the "link mic requested" label with the selected icon state, and unselected
     * shows the plain "request link mic" label.
     */
    public void setLinkmicSelect(boolean isSelect) {
        txtLinkMic.setText(isSelect ? "已申请连麦" : "申请连麦");
        imgLinkMic.setSelected(isSelect);
    }

    /**
     * The ids sent are 1 for field control, 2 for link mic and 3 for notice. Field control and
     * link mic dismiss after notifying, but notice leaves the menu open. Without a listener the
     * entries do nothing and nothing dismisses.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rootFrame:
                dismiss();
                break;
            case R.id.fieldControlLayout:
                if (mListener != null) {
                    mListener.onLiveMenuListener(1);
                    dismiss();
                }
                break;
            case R.id.noticeLayout:
                if (mListener != null) {
                    mListener.onLiveMenuListener(3);
                }
                break;
            case R.id.linkmicLayout:
                if (mListener != null) {
                    mListener.onLiveMenuListener(2);
                    dismiss();
                }
                break;
        }
    }

    @Override
    public void show() {
        super.show();
        if (mListener != null) {
            mListener.onDialogDismiss(false);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (mListener != null) {
            mListener.onDialogDismiss(true);
        }
    }


    /**
     * menuId is 1, 2 or 3 as sent by onClick, and isDismiss is false on show and true on dismiss.
     */
    public interface OnLiveMenuListener {
        public void onLiveMenuListener(int menuId);

        public void onDialogDismiss(boolean isDismiss);
    }

}
