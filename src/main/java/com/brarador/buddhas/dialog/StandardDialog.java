/*
 * Full-screen confirmation dialog with a title, a message and two text buttons, built from the
 * dialog_standard layout. Every constructor runs intialize, which inflates the layout, looks up
 * the four text views and wires the buttons. The setters change the texts and store the positive
 * and negative listeners, which the buttons read at click time. A button whose listener is still
 * null just dismisses the dialog; a set listener is called instead, with 0 as the which value, and
 * the dialog stays open unless that listener dismisses it. Back presses and outside touches are
 * ignored, so only the buttons can close it.
 */
package com.brarador.buddhas.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.brarador.buddhas.R;

public class StandardDialog extends Dialog {

	public StandardDialog(Context context, int theme) {
		super(context, R.style.dialogStyle);
		intialize(context);
	}

	protected StandardDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, R.style.dialogStyle);
		intialize(context);
	}

	public StandardDialog(Context context) {
		this(context,0);
	}

	TextView messageText = null;
	TextView titleText = null;
	TextView txtCancel = null;
	TextView txtSubmit= null;

	/**
	 * Must finish before any setter runs, because setMessageContent, setMessageTitle,
	 * setPositiveClick and setNegativeClick all dereference the views found here.
	 */
	private void intialize(Context context) {
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.dialog_standard);
		int width = context.getResources().getDisplayMetrics().widthPixels;

		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(layoutParams);

		messageText = findViewById(R.id.messageText);
		titleText = findViewById(R.id.titleText);
		txtSubmit = findViewById(R.id.txtSubmit);
		txtCancel = findViewById(R.id.txtCancel);

		txtSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(plistener != null){
					plistener.onClick(StandardDialog.this, 0);
				}else {
					dismiss();
				}
			}
		});

		txtCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(nlistener != null) {
					nlistener.onClick(StandardDialog.this, 0);
				}else {
					dismiss();
				}
			}
		});
	}

	public void setMessageContent(String msg) {
		messageText.setText(msg);
	}

	public void setMessageTitle(String msg) {
		titleText.setText(msg);
	}
	DialogInterface.OnClickListener plistener = null;
	DialogInterface.OnClickListener nlistener = null;

	public void setPositiveClick(String lable, DialogInterface.OnClickListener listener){
		txtSubmit.setText(lable);
		plistener = listener;
	}

	public void setNegativeClick(String lable, DialogInterface.OnClickListener listener){
		txtCancel.setText(lable);
		nlistener = listener;
	}

	/**
	 * Returning true consumes the back key, so the dialog stays up; every other key goes to
	 * Dialog's default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
