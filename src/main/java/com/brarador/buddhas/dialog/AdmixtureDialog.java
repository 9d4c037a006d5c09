/*
 * Shows a full-window dialog from the dialog_admixture layout with a title, a message and up to
 * two buttons. Each constructor picks a style and then builds the views once; after that, the
 * setters only change text, visibility and which listener each button calls. A button with no
 * listener set closes the dialog, while a set listener takes over and must call dismiss itself if
 * the dialog should close.
 */
package com.brarador.buddhas.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.brarador.buddhas.R;

/**
 * 混合对话框
 */

public class AdmixtureDialog extends Dialog{

    /**
     * Filled by intialize from the layout. Every constructor runs intialize, and the setters below
     * depend on these views being found.
     */
    TextView msgTitle = null;
    TextView messageText = null;
    Button positiveBttn = null;
    View centerView = null;
    Button negativeBttn = null;

    /**
     * Read on each click rather than captured, so a listener can be replaced while the dialog is
     * showing.
     */
    DialogInterface.OnClickListener plistener;
    DialogInterface.OnClickListener nlistener;

    public AdmixtureDialog(Context context) {
        this(context, 0);
    }

    public AdmixtureDialog(Context context, int screenMode) {
        // screenMode 1 selects the full-screen style; 0, which the one-argument constructor
        // passes, and any other number use the regular style.
        super(context, screenMode == 1 ? R.style.dialogStyleFullScreen : R.style.dialogStyle);
        intialize(context);
    }

    protected AdmixtureDialog(Context context, boolean cancelable,
                              DialogInterface.OnCancelListener cancelListener) {
        super(context, R.style.dialogStyle);
        intialize(context);
    }

    private void intialize(Context context) {
        setCanceledOnTouchOutside(false);
        // Must come before the findViewById calls below, which would otherwise find no views and
        // return null.
        setContentView(R.layout.dialog_admixture);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Width and height are both MATCH_PARENT, so the dialog window stretches over the whole
        // screen.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

        msgTitle = (TextView) findViewById(R.id.msgTitle);
        messageText = (TextView) findViewById(R.id.messageText);
        positiveBttn = (Button) findViewById(R.id.positiveBttn);
        centerView =  findViewById(R.id.centerView);
        negativeBttn = (Button) findViewById(R.id.negativeBttn);
        positiveBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (plistener != null) {
                    // Both buttons pass 0 as the which argument, so one listener shared by both
                    // buttons cannot tell them apart by that value.
                    plistener.onClick(AdmixtureDialog.this, 0);
                } else {
                    dismiss();
                }
            }
        });

        negativeBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nlistener != null) {
                    nlistener.onClick(AdmixtureDialog.this, 0);
                } else {
                    dismiss();
                }
            }
        });
    }

    public void setMsgTitle(int msg) {
        msgTitle.setVisibility(View.VISIBLE);
        msgTitle.setText(getContext().getString(msg));
    }

    public void setMsgTitle(String msg) {
        msgTitle.setVisibility(TextUtils.isEmpty(msg)? View.GONE : View.VISIBLE);
        msgTitle.setText(msg);
    }

    public void setMessage(int msg) {
        messageText.setText(getContext().getString(msg));
    }

    public void setMessage(String msg) {
        messageText.setText(msg);
    }

    public void setPositiveLable(String lable) {
        positiveBttn.setVisibility(TextUtils.isEmpty(lable)? View.GONE : View.VISIBLE);
        // centerView follows whichever label setter ran last. For example, setPositiveLable("OK")
        // followed by setNegativeLable("") leaves the positive button shown but hides centerView.
        centerView.setVisibility(TextUtils.isEmpty(lable)? View.GONE : View.VISIBLE);
        positiveBttn.setText(lable);
    }

    public void setPositiveButton(DialogInterface.OnClickListener listener) {
        plistener = listener;
    }

    public void setNegativeLable(String lable) {
        negativeBttn.setVisibility(TextUtils.isEmpty(lable)? View.GONE : View.VISIBLE);
        centerView.setVisibility(TextUtils.isEmpty(lable)? View.GONE : View.VISIBLE);
        negativeBttn.setText(lable);
    }

    public void setNegativeButton(DialogInterface.OnClickListener listener) {
        nlistener = listener;
    }
}
