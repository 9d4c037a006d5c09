/*
 * Full-screen prompt that asks whether to link by video or by voice and reports the choice as an
 * int code. The back key is swallowed and outside touches do not cancel, so the dialog closes only
 * through the close image or a choice.
 */
package com.brarador.buddhas.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.brarador.buddhas.R;

public class SelectLinkMicDialog extends Dialog implements View.OnClickListener {
	View txtLinkVideo = null;
	View txtLinkVoice = null;
	ImageView imgClose = null;
	OnLinkMicListener onLinkMicListener = null; 
	
	/**
	 * Every constructor ends in intialize with the dialogStyle theme.
	 */
	public SelectLinkMicDialog(Context context, int theme) {
		super(context, R.style.dialogStyle);
		intialize(context);
	}
	
	protected SelectLinkMicDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, R.style.dialogStyle);
		intialize(context);
	}

	public SelectLinkMicDialog(Context context) {
		this(context, 0);
	}
	
	private void intialize(Context context) {
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.dialog_select_linkmic);
		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		this.getWindow().setAttributes(params);
		
		imgClose = (ImageView) findViewById(R.id.imgClose);
		txtLinkVideo = findViewById(R.id.txtLinkVideo);
		txtLinkVoice = findViewById(R.id.txtLinkVoice);	
		
		imgClose.setOnClickListener(this);
		txtLinkVideo.setOnClickListener(this);
		txtLinkVoice.setOnClickListener(this);		
	}
	
	public void setOnLinkMicListener(OnLinkMicListener onLinkMicListener) {
		this.onLinkMicListener = onLinkMicListener;
	}

	/**
	 * linkType is 0 for video and 1 for voice, matching the two buttons handled in onClick.
	 */
	public interface OnLinkMicListener {
		void onClick(int linkType);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgClose:
			dismiss();
			break;
		case R.id.txtLinkVideo:
			// For either option, the dialog stays open when no listener is set.
			if (onLinkMicListener != null) {
				onLinkMicListener.onClick(0);
				dismiss();
			}
			break;
		case R.id.txtLinkVoice:
			if (onLinkMicListener != null) {
				onLinkMicListener.onClick(1);
				dismiss();
			}
			break;

		default:
			break;
		}
	}

}
