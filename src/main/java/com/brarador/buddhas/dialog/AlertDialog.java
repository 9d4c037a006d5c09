/*
 * Shows a full-window, one-button alert from the alert_dialog layout, where screenMode 1 selects
 * the full-screen style and any other value the regular one. The button is found once in
 * intialize, while the title and message views are looked up again on each setter call.
 */
package com.brarador.buddhas.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.brarador.buddhas.R;

public class AlertDialog extends Dialog{

    Button sureBttn;
    DialogInterface.OnClickListener listener = null;

    public AlertDialog(Context context) {
        this(context, 0);
    }


    public AlertDialog(Context context, int screenMode) {
        super(context, screenMode == 1? R.style.dialogStyleFullScreen : R.style.dialogStyle);
        intialize(context);
    }


    protected AlertDialog(Context context, boolean cancelable,
                          DialogInterface.OnCancelListener cancelListener) {
        super(context, R.style.dialogStyle);
        intialize(context);
    }

    private void intialize(Context context) {
        // Touches outside the window do not close the dialog.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.alert_dialog);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        sureBttn = (Button) findViewById(R.id.sureBttn);
        sureBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A set listener replaces the default dismiss, so it must call dismiss itself to
                // close the dialog; it receives 0 as the which argument.
                if (listener != null) {
                    listener.onClick(AlertDialog.this, 0);
                }
                else {
                    dismiss();
                }
            }
        });

    }

    public void setTitle(String title) {
        TextView titleText = (TextView) findViewById(R.id.title);
        // Only the exact empty string hides the title view; any other text, including a string of
        // spaces, shows it.
        titleText.setVisibility(title.equals("") ? View.GONE : View.VISIBLE);
        titleText.setText(title);
        titleText.setText(title);
    }



    public void setMessage(String msg) {
        TextView message = (TextView) findViewById(R.id.message);
        message.setText(msg);
    }

    public void setButtonListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the button text and the listener together, while the one-argument overload keeps the
     * layout's label.
     */
    public void setButtonListener(String label, DialogInterface.OnClickListener listener) {
        sureBttn.setText(label);
        this.listener = listener;
    }

}
