/*
 * Shows a full-window recommendation card for a live stream or a replay, with title, message,
 * viewer count, status label and cover picture. intialize caches every view in a field, so
 * setLiveInfo and the text setters work right after construction. The cover and submit views both
 * fire the positive listener, and the cancel view fires the negative one. Touch outside and the
 * back key do not close it, so only these views can.
 */
package com.brarador.buddhas.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarador.buddhas.R;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.tools.LiveInfo;

//推荐对话框
public class RecommendDialog extends Dialog {

	TextView messageText = null;
	TextView titleText = null;

	TextView liveStatusText = null;
	TextView txtPersionNumber = null;
	ImageView imgAnchorCover = null;

	TextView txtCancel = null;
	TextView txtSubmit = null;

	/**
	 * Both listeners receive which = 0, so one shared listener cannot tell the buttons apart by
	 * that argument.
	 */
	DialogInterface.OnClickListener plistener = null;
	DialogInterface.OnClickListener nlistener = null;

	public RecommendDialog(Context context, int theme) {
		super(context, R.style.dialogStyle);
		intialize(context);
	}

	protected RecommendDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, R.style.dialogStyle);
		intialize(context);
	}

	public RecommendDialog(Context context) {
		this(context, 0);
	}

	private void intialize(final Context context) {
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.dialog_recommend);
		int width = context.getResources().getDisplayMetrics().widthPixels;
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(lp);

		messageText = (TextView) findViewById(R.id.messageText);
		titleText = (TextView) findViewById(R.id.titleText);
		liveStatusText=(TextView) findViewById(R.id.liveStatusText);
		txtPersionNumber=(TextView) findViewById(R.id.txtPersionNumber);
		imgAnchorCover=(ImageView) findViewById(R.id.imgAnchorCover);
		txtSubmit=(TextView) findViewById(R.id.txtSubmit);
		txtCancel=(TextView) findViewById(R.id.txtCancel);
		imgAnchorCover.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Unlike submit, a cover click with no positive listener does nothing at all.
				if (plistener != null) {
					plistener.onClick(RecommendDialog.this, 0);
				}
				
			}
		});
		txtSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With a listener set, the dialog is not dismissed here; the listener must do it.
				if (plistener != null) {
					plistener.onClick(RecommendDialog.this, 0);
				} else {
					dismiss();
				}
			}
		});
		txtCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (nlistener != null) {
					nlistener.onClick(RecommendDialog.this, 0);
				} else {
					dismiss();
				}
			}
		});
	}
	public void setLiveInfo(LiveInfo liveInfo){
		// Type 0 counts as live: a viewer_count of 15 gives "15人观看" and status "直播中", while any
		// other type gives "15人已看" and "回放".
		txtPersionNumber.setText(liveInfo.getViewer_count()+(liveInfo.getType()==0?"人观看":"人已看"));
		TCUtils.showSquarepicWithUrlFit(getContext(), imgAnchorCover, liveInfo.getFrontcover(), R.drawable.tencent_video_base_picture);
		liveStatusText.setText(liveInfo.getType()==0?"直播中":"回放");
	}
	public void setMessageContent(String msg) {
		
		messageText.setText(msg);
	}
	public void setMessageTitle(String msg) {
		titleText.setText(msg);
	}
	public void setPositiveClick(DialogInterface.OnClickListener listener) {
		plistener = listener;
	}

	public void setNegativeClick(DialogInterface.OnClickListener listener) {
		nlistener = listener;
	}

	// 屏蔽返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key other than back keeps the default Dialog handling.
		return keyCode == KeyEvent.KEYCODE_BACK ? true : super.onKeyDown(
				keyCode, event);
	}

}
