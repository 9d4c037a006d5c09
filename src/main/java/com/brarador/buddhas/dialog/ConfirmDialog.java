/*
 * Shows a confirm dialog with an optional title, a message and positive and negative buttons, all
 * looked up once in `intialize`. Each button calls its listener with this dialog and which value 0
 * when one is set, and otherwise dismisses. A set listener replaces the dismiss, so it must close
 * the dialog itself if needed. Either title setter makes `msgTitle` visible before filling it. The
 * two-argument constructor can choose a full-screen style instead of the default one.
 */
package com.brarador.buddhas.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.brarador.buddhas.R;

public class ConfirmDialog extends Dialog {

    TextView msgTitle = null;
    TextView messageText = null;
    Button positiveBttn = null;
    Button negativeBttn = null;

    DialogInterface.OnClickListener plistener;
    DialogInterface.OnClickListener nlistener;

    public ConfirmDialog(Context context) {
        this(context, 0);
    }

    protected ConfirmDialog(
            Context context,
            boolean cancelable,
            DialogInterface.OnCancelListener cancelListener
    ) {
        super(context, R.style.dialogStyle);
        intialize(context);
    }

    /**
     * An `IS_FULL_SCREEN` of 1 picks `R.style.dialogStyleFullScreen`. Any other value, including
     * the 0 passed by the one-argument constructor, picks `R.style.dialogStyle`.
     */
    public ConfirmDialog(Context context, int IS_FULL_SCREEN) {
        super(context, IS_FULL_SCREEN == 1? R.style.dialogStyleFullScreen:R.style.dialogStyle);
        intialize(context);
    }

    /**
     * Sets the layout, stretches the window to `MATCH_PARENT` both ways and then finds the views.
     * All setters below depend on these fields being filled.
     */
    private void intialize(Context context) {
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_confirm);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

        msgTitle = findViewById(R.id.msgTitle);
        messageText = findViewById(R.id.messageText);
        positiveBttn = findViewById(R.id.positiveBttn);
        negativeBttn = findViewById(R.id.negativeBttn);

        positiveBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so `setPositiveButton` may be called before
                // or after `show`.
                if (plistener != null) {
                    plistener.onClick(ConfirmDialog.this, 0);
                } else {
                    dismiss();
                }
            }
        });

        negativeBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nlistener != null) {
                    nlistener.onClick(ConfirmDialog.this, 0);
                } else {
                    dismiss();
                }
            }
        });
    }

    /**
     * Resolves the resource id through the context, and `getString` throws if it is not found.
     */
    public void setMsgTitle(int msg) {
        msgTitle.setVisibility(View.VISIBLE);
        msgTitle.setText(getContext().getString(msg));
    }

    public void setMsgTitle(String msg) {
        msgTitle.setVisibility(View.VISIBLE);
        msgTitle.setText(msg);
    }

    /**
     * Returns the text currently in `msgTitle`. If no title setter ran, this is whatever the
     * layout holds.
     */
    public String getMsgTitle() {
        return msgTitle.getText().toString();
    }

    public void setMessage(int msg) {
        messageText.setText(getContext().getString(msg));
    }

    public void setMessage(String msg) {
        messageText.setText(msg);
    }

    public void setPositiveButton(String lable, DialogInterface.OnClickListener listener) {
        positiveBttn.setText(lable);
        this.plistener = listener;
    }

    /**
     * Passing null as the listener makes the negative button fall back to dismissing.
     */
    public void setNegativeButton(String lable, DialogInterface.OnClickListener listener) {
        negativeBttn.setText(lable);
        this.nlistener = listener;
    }

    /**
     * Changes only the negative label and keeps the current `nlistener`, unlike
     * `setNegativeButton`.
     */
    public void setNegativeLable(String lable) {
        negativeBttn.setText(lable);
    }

}
