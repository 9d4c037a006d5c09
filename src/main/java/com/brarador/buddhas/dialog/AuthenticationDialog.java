/*
 * Shows a full-window dialog with a message and two buttons, and `intialize` builds it once from
 * every constructor. Callers then set the message and give each button a label and a
 * `DialogInterface.OnClickListener`. A click passes this dialog and which value 0 to that button's
 * listener. When no listener is set, the click dismisses the dialog instead. A set listener
 * replaces that dismiss, so it must close the dialog itself if it should close. Outside touches do
 * not cancel the dialog.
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

public class AuthenticationDialog extends Dialog {

    TextView messageText = null;

    Button monksBttn = null;

    Button real_nameBttn = null;

    /**
     * `plistener` serves `monksBttn` and `nlistener` serves `real_nameBttn`. Each stays null until
     * its setter runs, and while it is null that button simply dismisses.
     */
    DialogInterface.OnClickListener plistener;
    DialogInterface.OnClickListener nlistener;

    public AuthenticationDialog(Context context) {
        this(context, 0);
    }

    protected AuthenticationDialog(
            Context context,
            boolean cancelable,
            DialogInterface.OnCancelListener cancelListener
    ) {
        super(context, R.style.dialogStyle);
        intialize(context);
    }

    public AuthenticationDialog(Context context, int theme) {
        super(context, R.style.dialogStyle);
        intialize(context);
    }

    /**
     * Runs after `super` so the window exists. It sets the layout, stretches the window to
     * `MATCH_PARENT` both ways by writing the attributes back, and then looks up the views. The
     * setters below rely on those view fields being filled here.
     */
    private void intialize(Context context) {

        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_authentication);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

        messageText = findViewById(R.id.messageText);
        monksBttn = findViewById(R.id.monksBttn);
        real_nameBttn = findViewById(R.id.real_nameBttn);

        monksBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, not at setup, so setters called after `show`
                // still take effect.
                if (plistener != null) {
                    plistener.onClick(AuthenticationDialog.this, 0);
                } else {
                    dismiss();
                }
            }
        });

        real_nameBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nlistener != null) {
                    nlistener.onClick(AuthenticationDialog.this, 0);
                } else {
                    dismiss();
                }
            }
        });

    }

    /**
     * Resolves the string resource id through the dialog's context, and `getString` throws for an
     * id that does not resolve.
     */
    public void setMessage(int msg) {
        messageText.setText(getContext().getString(msg));
    }

    public void setMessage(String msg) {
        messageText.setText(msg);
    }

    /**
     * A later call replaces the earlier label and listener. Passing null brings back the
     * dismiss-on-click behavior.
     */
    public void setMonksButton(String lable, DialogInterface.OnClickListener listener) {
        monksBttn.setText(lable);
        this.plistener = listener;
    }

    public void setRealButton(String lable, DialogInterface.OnClickListener listener) {
        real_nameBttn.setText(lable);
        this.nlistener = listener;
    }
}
