/*
 * A full-screen dialog that shows one tappable image for a special gift. Tapping it passes the
 * user and message info stored through setUserInfoIMInfo to the listener and closes the dialog.
 * show sets the image and starts a one-minute countdown that closes the dialog if it is not
 * tapped. dismiss cancels the countdown, clears the image and reports to the listener, so each
 * show/dismiss cycle starts fresh.
 */
package com.brarador.buddhas.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brarador.buddhas.R;
import com.brarador.buddhas.tencent.SimpleTIMInfo;
import com.brarador.buddhas.tencent.logic.TCSimpleUserInfo;

public class LiveSpecialGiftDialog extends Dialog implements View.OnClickListener{

	OnLiveSpecialGiftListener mListener;
	public interface OnLiveSpecialGiftListener{
		public void onViewDismiss(boolean isDismiss);
		public void onSpecialGiftClick(TCSimpleUserInfo user, SimpleTIMInfo mInfo);
	}

	TCSimpleUserInfo userInfo;
	SimpleTIMInfo simpleTIMInfo;

	FrameLayout openFrame;
	ImageView openImage;

	/**
	 * Non-null only between show and either dismiss or the countdown finishing.
	 */
	CountDownTimer verifyTimer;
	public LiveSpecialGiftDialog(Context context, int screenMode) {
		super(context, R.style.dialogStyleFullScreen);
		mListener = null;
		openFrame = null;
		openImage = null;
		verifyTimer = null;

		setCanceledOnTouchOutside(false);
		setContentView(R.layout.dialog_live_special_gift);

		WindowManager.LayoutParams param = getWindow().getAttributes();
		param.width = WindowManager.LayoutParams.MATCH_PARENT;
		param.height = WindowManager.LayoutParams.MATCH_PARENT;

		getWindow().setAttributes(param);
		intialize(context, screenMode);
	}

	/**
	 * Ignores cancelable and cancelListener and uses dialogStyle with mode 0.
	 */
	protected LiveSpecialGiftDialog(Context context, boolean cancelable,
									DialogInterface.OnCancelListener cancelListener) {
		super(context, R.style.dialogStyle);
		intialize(context, 0);
	}

	public LiveSpecialGiftDialog(Context context) {
		this(context, 0);
	}

	private void intialize(Context context, int screenMode){
		openFrame = (FrameLayout) findViewById(R.id.openFrame);
		openImage = (ImageView) findViewById(R.id.openImage);

		openImage.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Without a listener a tap neither reports nor closes; the dialog then stays until the
		// countdown ends.
		switch (v.getId()){
			case R.id.openImage:{
				if (mListener != null) {
					mListener.onSpecialGiftClick(userInfo, simpleTIMInfo);
					dismiss();
				}
			} break;
		}
	}

	@Override
	public void show() {
		super.show();
		if (mListener != null) {
			mListener.onViewDismiss(false);
		}
		// Set again on every show because dismiss clears the image to resource 0.
		openImage.setImageResource(R.drawable.icon_live_specialgift);

		// dismiss automatically after one minute
		verifyTimer = new CountDownTimer(1000 * 60, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				// Clearing the field before dismiss makes dismiss's null check skip a second
				// cancel.
				verifyTimer.cancel();
				verifyTimer = null;
				dismiss();
			}
		};
		verifyTimer.start();
	}

	public void setLiveSpecialListener(OnLiveSpecialGiftListener listener){
		mListener = listener;
	}

	/**
	 * Stored as given and passed unchanged to onSpecialGiftClick; null values are forwarded as
	 * null.
	 */
	public void setUserInfoIMInfo(TCSimpleUserInfo sInfo, SimpleTIMInfo mInfo){
		userInfo = sInfo;
		simpleTIMInfo = mInfo;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		if (verifyTimer != null){
			verifyTimer.cancel();
			verifyTimer = null;
		}
		// Resource 0 removes the drawable while the dialog is hidden.
		openImage.setImageResource(0);
		if (mListener != null) {
			mListener.onViewDismiss(true);
		}
	}
}
