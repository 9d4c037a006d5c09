/*
 * Shows a full-window dialog that renders an HTML message, with one positive button and an image
 * view `delImage`. Both controls end by dismissing. The image dismisses directly. The button first
 * calls the listener from `setPositiveButton`, if one is set, with this dialog and which value 0.
 * Outside touches do not cancel the dialog.
 */
package com.brarador.buddhas.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarador.buddhas.R;

public class BindingDialog extends Dialog {

    ImageView delImage = null;
    TextView messageText = null;
    Button positiveBttn = null;

    DialogInterface.OnClickListener plistener;

    public BindingDialog(Context context, int theme) {
        super(context, R.style.dialogStyle);
        intialize(context);
    }

    protected BindingDialog(
            Context context,
            boolean cancelable,
            DialogInterface.OnCancelListener cancelListener
    ) {
        super(context, R.style.dialogStyle);
        intialize(context);
    }

    public BindingDialog(Context context) {
        this(context, 0);
    }

    /**
     * Called from every constructor. It sets the layout, makes the window fill its parent, looks
     * up the three views and attaches their click handlers.
     */
    public void intialize(Context context) {

        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_binding);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

        delImage = findViewById(R.id.delImage);
        messageText = findViewById(R.id.messageText);
        positiveBttn = findViewById(R.id.positiveBttn);

        delImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        positiveBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before `dismiss`, so it sees the dialog still showing but
                // cannot keep it open.
                if (plistener != null) {
                    plistener.onClick(BindingDialog.this, 0);
                }
                dismiss();
            }
        });

    }

    /**
     * The two flags together center in both directions, the same effect as `Gravity.CENTER`.
     */
    public int getDefaultLayoutGravity() {
        return Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
    }

    public void setMessage(String msg) {
        // `msg` is parsed as HTML, so tags such as `<b>` format the text and literal angle
        // brackets must be escaped.
        messageText.setText(Html.fromHtml(msg));
    }

    /**
     * Replaces any earlier label and listener. A null listener leaves the button dismissing only.
     */
    public void setPositiveButton(String lable, DialogInterface.OnClickListener listener) {
        positiveBttn.setText(lable);
        this.plistener = listener;
    }

}
