/*
 * Full-screen custom dialog that shows an HTML-formatted message above a positive and a negative
 * clickable frame. Construction inflates the layout, stretches the window and wires both frames.
 * The set-button methods later store the listeners that those click handlers read, and a frame
 * with no listener just dismisses the dialog.
 */
package com.brarador.buddhas.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brarador.buddhas.R;

public class TributeDialog extends Dialog{
	
	TextView messageText = null;
	DialogInterface.OnClickListener nlistener;
	DialogInterface.OnClickListener plistener;
	FrameLayout negativeFrame = null;
	FrameLayout positiveFrame = null;
	
	public TributeDialog(Context context, int theme) {
		// The theme argument is not used; every constructor applies R.style.dialogStyle.
		super(context, R.style.dialogStyle);
		intialize(context);
	}

	protected TributeDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, R.style.dialogStyle);
		intialize(context);
	}
	public TributeDialog(Context context) {
		this(context, 0);
	}
	
	private void intialize(Context context){

		setCanceledOnTouchOutside(false);

		setContentView(R.layout.dialog_tribute);
		
		// The window attributes are changed after setContentView so that the dialog fills the
		// screen both ways.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		
		getWindow().setAttributes(params);
		
		messageText = (TextView) findViewById(R.id.messageText);
		negativeFrame = (FrameLayout) findViewById(R.id.negativeFrame);
		positiveFrame = (FrameLayout) findViewById(R.id.positiveFrame);
		
		positiveFrame.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (plistener != null) {
					// Both frames pass this dialog and 0 as the which value, and the dialog stays
					// open unless the listener dismisses it.
					plistener.onClick(TributeDialog.this, 0);
				} else {
					dismiss();
				}
			}
		});
		
		negativeFrame.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (nlistener != null) {
					nlistener.onClick(TributeDialog.this, 0);
				} else {
					dismiss();
				}
			}
		});
	}
	
	public void setMessage(String msg){
		
		// msg is parsed as HTML, so markup tags render as styled text.
		messageText.setText(Html.fromHtml(msg));
	}
	
	public void setPositiveButton(String lable, DialogInterface.OnClickListener listener){
		TextView positiveBttn = (TextView) findViewById(R.id.positiveBttn);
		positiveBttn.setText(lable);
		
		// The listener is only stored and is read at click time, so passing null restores the
		// default dismiss.
		this.plistener = listener;
	}
	
	public void setNegativeButton(String lable, DialogInterface.OnClickListener listener){
		TextView negativeBttn = (TextView) findViewById(R.id.negativeBttn);
		negativeBttn.setText(lable);
		
		this.nlistener = listener;
	}
	
}
