/*
 * Full-screen message dialog with positive and negative buttons and a close image, configured
 * through setters after construction. When a button has a registered
 * DialogInterface.OnClickListener, it calls that listener with this dialog and 0; otherwise the
 * button just dismisses the dialog. A registered listener therefore has to dismiss the dialog
 * itself if it should close. The close image always dismisses, while back presses and outside
 * touches are ignored.
 */
package com.brarador.buddhas.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spanned;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarador.buddhas.R;

public class InheritDialog extends Dialog {

    TextView messageText=null;
    Button negativeButton =null;
    View lineView=null;
    Button positiveButton =null;
    ImageView closeImage=null;
    /**
     * Both are null until setPositiveClick or setNegativeClick runs; while null, the matching
     * button dismisses the dialog.
     */
    OnClickListener plistener=null;
    OnClickListener nlistener=null;

    public InheritDialog(Context context, int theme) {
        super(context, R.style.dialogStyle);
        intialize(context);
    }

    protected InheritDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, R.style.dialogStyle);
        intialize(context);
    }

    public InheritDialog(Context context) {
        this(context, 0);
    }

    private void intialize(Context context) {
        this.setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_inherit);
        int width = context.getResources().getDisplayMetrics().widthPixels;
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(params);

        messageText = (TextView) findViewById(R.id.messageText);
        negativeButton = (Button) findViewById(R.id.negativeButton);
        lineView = findViewById(R.id.lineView);
        positiveButton = (Button) findViewById(R.id.positiveButton);
        closeImage = (ImageView) findViewById(R.id.closeImage);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener set, the dialog stays open unless the listener dismisses it.
                if (plistener!=null)
                    plistener.onClick(InheritDialog.this,0);
                else dismiss();
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nlistener!=null)
                    nlistener.onClick(InheritDialog.this,0);
                else dismiss();
            }
        });
        // The close image dismisses unconditionally, bypassing both listeners.
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Passing true hides the negative button and its divider, leaving the positive button alone.
     */
    public void setSingleButton(boolean isSingle){
        negativeButton.setVisibility(isSingle?View.GONE:View.VISIBLE);
        lineView.setVisibility(isSingle?View.GONE:View.VISIBLE);
    }

    /**
     * Passing true hides the close image and false shows it.
     */
    public void setCloseButton(boolean isClose){
        closeImage.setVisibility(isClose?View.GONE:View.VISIBLE);
    }

    public void setMessage(String msg){
        messageText.setText(msg);
    }
    /**
     * Sets the text and also centers it; the int overload below changes only the gravity.
     */
    public void setMessageGravity(String msg){
        messageText.setText(msg);
        messageText.setGravity(Gravity.CENTER);
    }
    /**
     * Same as above for styled text: sets it and centers it.
     */
    public void setMessage1Gravity(Spanned msg1){
        messageText.setText(msg1);
        messageText.setGravity(Gravity.CENTER);
    }
    public void setMessage(int res){
        messageText.setText(res);
    }

    public void setMessage(Spanned msg){
        messageText.setText(msg);
    }

    public void setMessageGravity(int gravity){
        messageText.setGravity(gravity);
    }


    /**
     * Sets the label and the listener together; passing a null listener brings back the default
     * dismiss.
     */
    public void setPositiveClick(String lable, OnClickListener listener){
        positiveButton.setText(lable);
        plistener = listener;
    }

    public void setNegativeClick(String lable, OnClickListener listener){
        negativeButton.setText(lable);
        nlistener = listener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so the dialog stays open; other keys go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
