/*
 * Shows a full-window dialog with a message, an optional second text `serveText`, positive and
 * negative buttons divided by `lineView`, and a close image. The positive and negative buttons
 * call their listeners with this dialog and which value 0, or dismiss when none is set. The close
 * image calls `clistener` if set and then dismisses regardless. The back key is consumed and
 * outside touches do not cancel, so neither closes the dialog. The remaining setters switch parts
 * on or off and set text and gravity.
 */
package com.brarador.buddhas.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarador.buddhas.R;

public class CurrencyDialog extends Dialog {

    TextView messageText = null;

    TextView serveText = null;

    Button negativeButton = null;

    View lineView = null;

    Button positiveButton = null;

    ImageView closeImage = null;

    DialogInterface.OnClickListener plistener = null;
    DialogInterface.OnClickListener nlistener = null;
    DialogInterface.OnClickListener clistener = null;

    public CurrencyDialog(Context context, int theme) {
        super(context, R.style.dialogStyle);
        intialize(context);
    }

    protected CurrencyDialog(
            Context context,
            boolean cancelable,
            DialogInterface.OnCancelListener cancelListener
    ) {
        super(context, R.style.dialogStyle);
        intialize(context);
    }

    public CurrencyDialog(Context context) {
        this(context, 0);
    }

    private void intialize(Context context) {
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_currency);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

        messageText = findViewById(R.id.messageText);
        serveText = findViewById(R.id.serveText);
        negativeButton = findViewById(R.id.negativeButton);
        lineView = findViewById(R.id.lineView);
        positiveButton = findViewById(R.id.positiveButton);
        closeImage = findViewById(R.id.closeImage);

        // A set `plistener` replaces the dismiss, so it must call `dismiss` itself for the dialog
        // to close.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (plistener != null) {
                    plistener.onClick(CurrencyDialog.this, 0);
                } else {
                    dismiss();
                }
            }
        });

        // Same rule for the negative button: `nlistener`, when set, runs instead of dismissing.
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nlistener != null) {
                    nlistener.onClick(CurrencyDialog.this, 0);
                } else {
                    dismiss();
                }
            }
        });

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calls clistener when one was passed to setColseClick, then closes.
                if (clistener != null) {
                    clistener.onClick(CurrencyDialog.this, 0);
                }
                dismiss();
            }
        });

    }

    /**
     * `true` hides both the negative button and `lineView` with `GONE`, leaving a single positive
     * button. `false` shows both again.
     */
    public void setSingleButton(boolean isSingle){
        negativeButton.setVisibility(isSingle? View.GONE:View.VISIBLE);
        lineView.setVisibility(isSingle? View.GONE:View.VISIBLE);
    }

    /**
     * `true` hides `closeImage` with `GONE` and `false` shows it, so the argument means hide.
     */
    public void setCloseButton(boolean isClose){
        closeImage.setVisibility(isClose?View.GONE:View.VISIBLE);
    }

    public void setMessage(String msg) {
        messageText.setText(msg);
    }

    /**
     * Sets the text and centers it in one call. The String is the text itself, not a gravity
     * value.
     */
    public void setMessageGravity(String msg){
        messageText.setText(msg);
        messageText.setGravity(Gravity.CENTER);
    }

    public void setMessage1Gravity(Spanned msg1){
        messageText.setText(msg1);
        messageText.setGravity(Gravity.CENTER);
    }

    /**
     * `msg` is a string resource id resolved by `TextView.setText(int)`, which throws if the id is
     * not found.
     */
    public void setMessage(int msg) {
        messageText.setText(msg);
    }

    public void setMessage(Spanned msg){
        messageText.setText(msg);
    }

    /**
     * Takes `Gravity` flags, for example `Gravity.START | Gravity.CENTER_VERTICAL`, and replaces
     * the current gravity.
     */
    public void setMessageGravity(int gravity) {
        messageText.setGravity(gravity);
    }

    /**
     * Every `serveText` setter makes the view visible before setting its text, and none of them
     * hides it again.
     */
    public void setMessageServe(String msg) {
        serveText.setVisibility(View.VISIBLE);
        serveText.setText(msg);
    }

    public void setMessageServe(int msg) {
        serveText.setVisibility(View.VISIBLE);
        serveText.setText(msg);
    }

    public void setMessageServe(Spanned msg){
        serveText.setVisibility(View.VISIBLE);
        serveText.setText(msg);
    }

    public void setMessageServeGravity(int gravity) {
        serveText.setGravity(gravity);
    }

    /**
     * A null listener makes the positive button fall back to dismissing.
     */
    public void setPositiveClick(String lable, DialogInterface.OnClickListener listener) {
        positiveButton.setText(lable);
        this.plistener = listener;
    }

    public void setNegativeClick(String lable, DialogInterface.OnClickListener listener) {
        negativeButton.setText(lable);
        this.nlistener = listener;
    }

    /**
     * The listener is only notified. The close image dismisses after it in every case, so it
     * cannot keep the dialog open.
     */
    public void setColseClick(DialogInterface.OnClickListener listener) {
        this.clistener = listener;
    }

    /**
     * Returning true for `KEYCODE_BACK` consumes the key, so the default back handling never
     * cancels this dialog. Every other key goes on to `Dialog`.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
