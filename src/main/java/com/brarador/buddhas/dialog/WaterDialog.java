/*
 * Shows a dialog built from the dialog_please_know layout, with an HTML-formatted message and one
 * button that dismisses the dialog when tapped. The constructor looks up both views first, so
 * setMessage and setPositiveButton work at any time after construction.
 */
package com.brarador.buddhas.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.brarador.buddhas.R;

public class WaterDialog extends Dialog{

    TextView contextText = null;
    TextView knowBtn = null;
    DialogInterface.OnClickListener plistener;

    public WaterDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_please_know);
        contextText = (TextView)findViewById(R.id.contextText);
        knowBtn = (TextView)findViewById(R.id.knowBtn);

        //点击取消
        knowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setMessage(String msg) {
        // The message is parsed as HTML, so tags in msg render as formatting rather than literal
        // text.
        contextText.setText(Html.fromHtml(msg));
    }

    /**
     * Sets the button label and keeps the listener in plistener; a tap still runs the dismiss
     * handler set in the constructor.
     */
    public void setPositiveButton(String lable,DialogInterface.OnClickListener listener){
        knowBtn.setText(lable);
        plistener = listener;
    }

    public int getDefaultLayoutGravity(){
        return Gravity.BOTTOM;
    }
}
