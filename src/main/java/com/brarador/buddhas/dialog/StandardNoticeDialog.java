/*
 * Full-screen notice dialog built from dialog_standard_notice, showing a title, a message,
 * optional phone and wechat contact lines, one submit button and a close view. intialize inflates
 * the layout and binds the views, so the setters work only after construction. The submit button
 * calls the stored positive listener or, if none is set, dismisses; vCancel always dismisses. Each
 * contact setter hides its line for null or empty text and otherwise renders it as HTML, with a
 * fixed label followed by the value in a coloured font span. Back presses and outside touches are
 * ignored.
 */
package com.brarador.buddhas.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.brarador.buddhas.R;
import com.brarador.buddhas.utils.AppUtils;

public class StandardNoticeDialog extends Dialog {

	public StandardNoticeDialog(Context context, int theme) {
		super(context, R.style.dialogStyle);
		intialize(context);
	}

	protected StandardNoticeDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, R.style.dialogStyle);
		intialize(context);
	}

	public StandardNoticeDialog(Context context) {
		this(context,0);
	}

	TextView messageText = null;
	TextView phoneText = null;
	TextView wechatText = null;
	TextView titleText = null;
	View vCancel = null;
	TextView txtSubmit= null;

	private void intialize(Context context) {
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.dialog_standard_notice);
		int width = context.getResources().getDisplayMetrics().widthPixels;

		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(layoutParams);

		messageText = findViewById(R.id.messageText);
		phoneText = findViewById(R.id.phoneText);
		wechatText = findViewById(R.id.wechatText);
		titleText = findViewById(R.id.titleText);
		txtSubmit = findViewById(R.id.txtSubmit);
		vCancel = findViewById(R.id.vCancel);

		txtSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(plistener != null){
					plistener.onClick(StandardNoticeDialog.this, 0);
				}else {
					dismiss();
				}
			}
		});

		vCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
	}

	public void setMessageContent(String msg) {
		messageText.setText(msg);
	}

	public void setMessageTitle(String msg) {
		titleText.setText(msg);
	}

	/**
	 * color is a colour resource id, resolved through the context's resources, not a packed ARGB
	 * value.
	 */
	public void setMessageTitle(String msg,int color) {
		titleText.setText(msg);
		titleText.setTextColor(getContext().getResources().getColor(color));
	}

	public interface OnPhoneCallListener{
		void onCall(String phone);
	}
	/**
	 * The click listener is attached only when phone is non-empty; hiding the line removes no
	 * listener set by an earlier call. The callback receives the raw phone string, not the HTML
	 * label.
	 */
	public void setNoticePhone(final String phone,final OnPhoneCallListener listener) {
		phoneText.setVisibility(TextUtils.isEmpty(phone) ? View.GONE : View.VISIBLE);
		if(!TextUtils.isEmpty(phone)) {
			phoneText.setText(Html.fromHtml("客服电话：<font color='#f15353'>" + phone + "</font>"));
			phoneText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(listener != null) {
						listener.onCall(phone);
					}
				}
			});
		}
	}

	//long click wechat to copy text
	public void setNoticeWechat(final String wechat) {
		wechatText.setVisibility(TextUtils.isEmpty(wechat) ? View.GONE : View.VISIBLE);
		if(!TextUtils.isEmpty(wechat)) {
			wechatText.setText(Html.fromHtml("客服微信：<font color='#f15353'>" + wechat + "</font>"));
			wechatText.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					// Each long press registers the view for a context menu and opens it, then
					// passes the raw wechat value, without its label, to AppUtils.setCliText;
					// returning false leaves the long click unconsumed.
					registerForContextMenu(view);
					openContextMenu(view);
					AppUtils.setCliText(getContext(), wechat);
					return false;
				}
			});
		}
	}

	/**
	 * Read at click time by the submit button, so it can be set before or after the dialog is
	 * shown.
	 */
	DialogInterface.OnClickListener plistener = null;
	public void setPositiveClick(String lable, DialogInterface.OnClickListener listener){
		txtSubmit.setText(lable);
		plistener = listener;
	}

	/**
	 * Returning true swallows the back key, so the notice stays open until the submit or close
	 * view is used.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
