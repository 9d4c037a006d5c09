/*
 * Shows an update message in a full-screen dialog that neither the back key nor an outside tap can
 * close, with two buttons the caller wires up. Each button calls the listener set through
 * setUpdateNow or setUpdateNext with which 0, or dismisses when none is set. A listener that wants
 * the dialog closed must dismiss it itself. setUpdate(true) hides the next button and its divider,
 * leaving updateNow as the only way out.
 */
package com.brarador.buddhas.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.brarador.buddhas.R;

public class AppUpdateDialog extends Dialog {

	TextView        updateText = null;
	Button          updateNext = null;
	View            lineView   = null;
	Button          updateNow  = null;
	
	DialogInterface.OnClickListener nowlistener  = null;
	DialogInterface.OnClickListener nextlistener = null;
	
	public AppUpdateDialog(Context context, int theme) {
		super(context, R.style.dialogStyle);
		intialize(context);
	}

	protected AppUpdateDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, R.style.dialogStyle);
		intialize(context);
	}

	public AppUpdateDialog(Context context) {
		this(context, 0);
	}

	private void intialize(Context context) {
		setCanceledOnTouchOutside(false);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.dialog_app_update);

		int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(params);
		
		updateText     = (TextView)findViewById(R.id.updateText);
		updateNext     = (Button)findViewById(R.id.updateNext);
		lineView       = findViewById(R.id.lineView);
		updateNow      = (Button)findViewById(R.id.updateNow);
		// Lets long release notes scroll inside the fixed layout.
		updateText.setMovementMethod(ScrollingMovementMethod.getInstance());
		updateNow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(nowlistener!=null) {
					nowlistener.onClick(AppUpdateDialog.this, 0);
				} else {
					dismiss();
				}
			}   
		});
		updateNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(nextlistener!=null) {
					nextlistener.onClick(AppUpdateDialog.this, 0);
				} else {
					dismiss();
				}
			}
		});
	}
	
	public void setMessage(String msg) {
		updateText.setText(msg);
	}
	
	/**
	 * Hides updateNext and lineView together, so the remaining button is not left beside a stray
	 * separator.
	 */
	public void setUpdate(boolean update) {
		updateNext.setVisibility(update ? View.GONE : View.VISIBLE);
		lineView.setVisibility(update ? View.GONE : View.VISIBLE);
	}

	public void setMessage(int res) {
		updateText.setText(res);
	}
	
	public void setUpdateNow(DialogInterface.OnClickListener listener) {
		this.nowlistener = listener;
	}
	
	public void setUpdateNext(DialogInterface.OnClickListener listener) {
		this.nextlistener = listener;
	}
	
	/**
	 * Swallowing the back key, together with setCanceledOnTouchOutside(false), means only the
	 * buttons can close the dialog.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
