/*
 * Shows a full-window dialog with body text, an optional banner line and an optional link button,
 * looked up in `intialize`. All clickable views share one listener. Tapping the close view or the
 * content root dismisses the dialog. Tapping the link button hands the dialog and the stored
 * `linkurl` to a `BannerClickListener` and leaves the dialog open, so that listener decides
 * whether to close it. The banner row and link button are made visible only by their setters, and
 * only for non-empty text.
 */
package com.brarador.buddhas.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.brarador.buddhas.R;

public class BannerDialog extends Dialog {

    TextView txtContent = null;
    TextView txtBanner = null;
    Button btnLinkEnter = null;

    View vBannerRoot = null;
    View vRootContent = null;
    View vClose = null;

    BannerClickListener plistener = null;

    /**
     * Saved by `setPositiveClick` together with `plistener` and passed unchanged on a link-button
     * click. It stays null if no non-empty label was ever given.
     */
    String linkurl;

    public BannerDialog(Context context, int theme) {
        super(context, R.style.dialogStyle);
        intialize(context);
    }

    protected BannerDialog(
            Context context,
            boolean cancelable,
            DialogInterface.OnCancelListener cancelListener
    ) {
        super(context, R.style.dialogStyle);
        intialize(context);
    }

    public BannerDialog(Context context) {
        this(context, 0);
    }

    private void intialize(Context context) {
        setContentView(R.layout.dialog_banner);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

        txtContent = findViewById(R.id.txtContent);
        txtBanner = findViewById(R.id.txtBanner);
        btnLinkEnter = findViewById(R.id.btnLinkEnter);

        vBannerRoot = findViewById(R.id.vBannerRoot);
        vRootContent = findViewById(R.id.vRootContent);
        vClose = findViewById(R.id.vClose);

        // This works because field initializers, including `onClickListener`, run before the
        // constructor body calls `intialize`. The listener is therefore already non-null here.
        btnLinkEnter.setOnClickListener(onClickListener);
        vClose.setOnClickListener(onClickListener);
        vRootContent.setOnClickListener(onClickListener);
    }

    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Views are told apart by id. Any id not listed falls through the switch and does
            // nothing.
            switch (view.getId()) {
                case R.id.vRootContent:
                case R.id.vClose:
                    dismiss();
                    break;
                case R.id.btnLinkEnter:
                    // With no listener, a link-button click does nothing and the dialog stays
                    // open.
                    if (plistener != null) {
                        plistener.onClickView(BannerDialog.this, linkurl);
                    }
                    break;
            }
        }
    };

    public void setContentText(String msg) {
        txtContent.setText(msg);
    }

    public void setBannerText(String msg) {
        // A null or empty `msg` changes neither the text nor the visibility. No method here hides
        // the banner row again once shown.
        if (! TextUtils.isEmpty(msg)) {
            vBannerRoot.setVisibility(View.VISIBLE);
            txtBanner.setText(msg);
        }
    }


    public void setPositiveClick(String lable, String linkurl,BannerClickListener listener) {
        // An empty label skips the whole call, listener and url included. The button then keeps
        // its layout visibility, and its clicks do nothing unless an earlier call set a listener.
        if (! TextUtils.isEmpty(lable)) {
            btnLinkEnter.setText(lable);
            btnLinkEnter.setVisibility(View.VISIBLE);
            this.plistener = listener;
            this.linkurl = linkurl;
        }
    }

    /**
     * Callback for the link button. `url` is exactly the value given to `setPositiveClick` and may
     * be null.
     */
    public interface BannerClickListener {
        void onClickView(Dialog dialog, String url);
    }
}
