/*
 * Every click, including the backdrop and cancel, first dismisses the dialog; only the clear and
 * issue entries then report a code. Show and dismiss events reach the same listener, so it must be
 * set before show().
 */
package com.brarador.buddhas.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;

import com.brarador.buddhas.R;

/**
 * 直播间公告菜单：1 清空公告，2 发布新公告（调用方随后弹出输入框）。
 * 显示与关闭通过 onNoticeDismiss(false/true) 告知调用方。
 */
public class IssuanceNoticeDialog extends Dialog implements View.OnClickListener {

	OnNoticeIssuanceListener mListener = null;

	public IssuanceNoticeDialog(Activity activity, int screenMode) {
		// screenMode 1 picks the right-side style; any other value picks the bottom style.
		super(activity, screenMode == 1 ? R.style.dialogStyleLiveRight : R.style.dialogStyleLiveBottom);
		setContentView(R.layout.dialog_issuance_notice);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(params);
		// The root frame and cancel text are registered too, so tapping outside the menu or on
		// cancel just closes it.
		findViewById(R.id.rootFrame).setOnClickListener(this);
		findViewById(R.id.cancleText).setOnClickListener(this);
		findViewById(R.id.clearText).setOnClickListener(this);
		findViewById(R.id.issueText).setOnClickListener(this);
		setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				if (mListener != null) mListener.onNoticeDismiss(false);
			}
		});
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mListener != null) mListener.onNoticeDismiss(true);
			}
		});
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (mListener == null) return;
		// Only clearText and issueText produce a code; any other view only dismisses.
		if (v.getId() == R.id.clearText) mListener.onNoticeIssuanceListener(1);
		else if (v.getId() == R.id.issueText) mListener.onNoticeIssuanceListener(2);
	}

	public interface OnNoticeIssuanceListener {
		void onNoticeDismiss(boolean isClosed);
		void onNoticeIssuanceListener(int code);
	}

	public void setOnNoticeIssuanceListener(OnNoticeIssuanceListener listener) {
		mListener = listener;
	}
}
