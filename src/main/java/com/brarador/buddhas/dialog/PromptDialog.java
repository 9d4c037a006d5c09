/*
 * Shows a full-window prompt with an optional round picture, a message and a time line, closed
 * through a single cancel text. The constructors inflate the layout and wire the cancel click, and
 * the setters then fill views looked up by id on each call. A listener passed to setCancleButton
 * replaces the default dismiss, so that listener must close the dialog itself.
 */
package com.brarador.buddhas.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarador.buddhas.R;
import com.brarador.buddhas.tencent.base.TCUtils;

//提示对话框
public class PromptDialog extends Dialog {
	DialogInterface.OnClickListener klistener;
	TextView cancleText = null;

	public PromptDialog(Context context, int theme) {
		super(context, R.style.dialogStyle);
		intialize(context);
	}

	protected PromptDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, R.style.dialogStyle);
		intialize(context);
	}

	public PromptDialog(Context context) {
		this(context, 0);
	}

	private void intialize(final Context context) {
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.dialog_prompt);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(lp);
		cancleText = (TextView) findViewById(R.id.cancleText);
		cancleText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (klistener != null) {
					// Passes 0 as the which argument, and nothing here dismisses the dialog.
					klistener.onClick(PromptDialog.this, 0);
				} else {
					dismiss();
				}
			}
		});
	}

	public void setMessageImage(String url, int defIcon) {
		ImageView pictureImage = (ImageView) findViewById(R.id.pictureImage);
		// A null url hides the picture, yet the loader below is still called with that null url
		// and the default icon.
		pictureImage.setVisibility(url == null ? View.GONE : View.VISIBLE);
		TCUtils.showCirclepicWithUrl(this.getContext(), pictureImage, url,
				defIcon);

	}

	public void setMessage(String msg) {
		TextView msgText = (TextView) findViewById(R.id.msgText);
		msgText.setText(msg);
	}

	public void setMessageTime(String msg) {
		TextView timeText = (TextView) findViewById(R.id.timeText);
		timeText.setText(msg);
	}

	public void setCancleButton(DialogInterface.OnClickListener listener) {
		klistener = listener;
	}
}
