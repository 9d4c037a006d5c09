/*
 * Shows a full-window dialog with a message and two buttons, positive and close, both looked up in
 * `intialize`. Each button passes this dialog and which value 0 to its listener: `plistener` for
 * the positive button and `nlistener` for the close button. A button with no listener dismisses
 * instead. A caller who gives the close button a listener must therefore dismiss the dialog inside
 * it. Outside touches do not cancel the dialog.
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

public class DynamicDelDialog extends Dialog {

    TextView messageText = null;

    Button positiveBttn = null;

    Button closeBttn = null;

    DialogInterface.OnClickListener plistener;

    DialogInterface.OnClickListener nlistener;

    public DynamicDelDialog(Context context) {
        this(context, 0);
    }

    protected DynamicDelDialog(
            Context context,
            boolean cancelable,
            DialogInterface.OnCancelListener cancelListener
    ) {
        super(context, R.style.dialogStyle);
        intialize(context);
    }

    public DynamicDelDialog(Context context, int theme) {
        super(context, R.style.dialogStyle);
        intialize(context);
    }

    /**
     * Called from every constructor. It sets the layout, stretches the window to `MATCH_PARENT`
     * both ways and finds the views the setters use.
     */
    private void intialize(Context context) {
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_dynamica_del);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

        messageText = findViewById(R.id.messageText);
        positiveBttn = findViewById(R.id.positiveBttn);
        closeBttn = findViewById(R.id.closeBttn);

        positiveBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so setting it after `show` still takes
                // effect.
                if (plistener != null) {
                    plistener.onClick(DynamicDelDialog.this, 0);
                } else {
                    dismiss();
                }
            }
        });

        closeBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nlistener != null) {
                    nlistener.onClick(DynamicDelDialog.this, 0);
                } else {
                    dismiss();
                }
            }
        });

    }

    /**
     * Resolves the resource id through the dialog's context, and `getString` throws for an unknown
     * id.
     */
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
     * A non-null listener fully replaces dismissing on the close button. Passing null brings back
     * the plain dismiss.
     */
    public void setCloseButton(String lable, DialogInterface.OnClickListener listener) {
        closeBttn.setText(lable);
        this.nlistener = listener;
    }

}
