/*
 * Full-screen pop-up that plays a looping frame animation over a rotating background and closes
 * itself after eight seconds. Tapping the animated image hands the type and liveid stored by
 * setGivedData to the listener and then dismisses; the close button only dismisses. show starts
 * the rotation, the frame animation and the countdown, and dismiss stops all three, clears the
 * image and reports the new visibility to the listener.
 */
package com.brarador.buddhas.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brarador.buddhas.R;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.utils.FrameAnimation;

public class LiveFBGivedDialog extends Dialog implements android.view.View.OnClickListener {
	OnLiveFBGivedListener mListener = null;

	FrameLayout givedFrame = null;
	ImageView scaleImage = null;
	ImageView givedImage = null;
	ImageView givedClose = null;
	int type;
	String liveid;

	/**
	 * The frame order rises to frame 4 and falls back, so repeated cycles play forward and back
	 * without a jump.
	 */
	int[] resIds = {
			R.drawable.image_fubao_gived1,
			R.drawable.image_fubao_gived2,
			R.drawable.image_fubao_gived3,
			R.drawable.image_fubao_gived4,
			R.drawable.image_fubao_gived3,
			R.drawable.image_fubao_gived2
	};

	FrameAnimation frameAnimation;

	/**
	 * Created anew on each show and reset to null once it has fired or been cancelled.
	 */
	CountDownTimer verifyTimer = null;
	Animation operatingAnim = null;

	public LiveFBGivedDialog(Context context) {
		this(context, 0);
	}

	/**
	 * This constructor uses the dialogStyle theme and sets the same content view before intialize
	 * looks up the views.
	 */
	protected LiveFBGivedDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, R.style.dialogStyle);
		setContentView(R.layout.dialog_live_fb_gived);
		intialize(context, 0);
	}

	public LiveFBGivedDialog(Context context, int screenMode) {
		super(context, R.style.dialogStyleFullScreen);
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.dialog_live_fb_gived);
		WindowManager.LayoutParams param = getWindow().getAttributes();
		param.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		param.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(param);
		intialize(context, screenMode);
	}

	private void intialize(Context context, int screenMode) {
		operatingAnim = AnimationUtils.loadAnimation(context, R.anim.ic_anim_fubao_circle);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);

		int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
		int heightPixels = context.getResources().getDisplayMetrics().heightPixels;
		givedFrame = (FrameLayout) findViewById(R.id.givedFrame);
		scaleImage = (ImageView) findViewById(R.id.scaleImage);
		givedImage = (ImageView) findViewById(R.id.givedImage);
		givedClose = (ImageView) findViewById(R.id.givedClose);

		ViewGroup.LayoutParams imgParams = givedImage.getLayoutParams();
		// The image is a square: half the screen height in landscape, 70% of the width in
		// portrait. Example: a 1080×1920 portrait screen gives 756 px.
		imgParams.height = widthPixels > heightPixels ? (int) (heightPixels * 0.5) : (int) (widthPixels * 0.7);
		imgParams.width = widthPixels > heightPixels ? (int) (heightPixels * 0.5) : (int) (widthPixels * 0.7);
		// The frame is 90% of the height tall in landscape and as tall as the screen is wide in
		// portrait.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, widthPixels > heightPixels ? (int) (heightPixels * 0.9) : widthPixels);
		params.gravity = Gravity.CENTER_VERTICAL;
		givedFrame.setLayoutParams(params);

		frameAnimation = new FrameAnimation(givedImage, resIds, 80, true, false);
		TCUtils.showSquarepicWithId(getContext(), scaleImage, R.drawable.image_fubao_scale_bg);

		givedClose.setOnClickListener(this);
		givedImage.setOnClickListener(this);
	}

	public void setGivedData(int type, String liveid) {
		this.type = type;
		this.liveid = liveid;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.givedImage: {
				// Without a listener the tap does nothing and the dialog stays open.
				if (mListener != null) {
					mListener.onLiveFBGivedListener(type, liveid);
					dismiss();
				}
				break;
			}
			case R.id.givedClose: {
				dismiss();
				break;
			}
		}
	}

	public interface OnLiveFBGivedListener {
		void onLiveFBGivedListener(int type, String liveid);

		void onLiveFBDismiss(boolean viewDismiss);
	}


	/**
	 * 功能说明：设置监听
	 */
	public void setOnLiveFBGivedListener(OnLiveFBGivedListener _mListener) {
		this.mListener = _mListener;
	}

	@Override
	public void show() {
		super.show();
		if (mListener != null) {
			mListener.onLiveFBDismiss(false);
		}
		if (operatingAnim != null) {
			if (scaleImage != null) {
				// Clearing first makes each show restart the rotation from its beginning.
				scaleImage.clearAnimation();
				scaleImage.startAnimation(operatingAnim);
			}
		}
		frameAnimation.restartAnimation();
		// 8 秒后自动关闭
		verifyTimer = new CountDownTimer(8000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				verifyTimer.cancel();
				verifyTimer = null;
				dismiss();
			}
		};
		verifyTimer.start();
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Cancelling here keeps a manual close from being followed by a second dismiss when the
		// countdown ends.
		if (verifyTimer != null) {
			verifyTimer.cancel();
			verifyTimer = null;
		}

		scaleImage.clearAnimation();
		frameAnimation.release();
		// Resource 0 clears the image so the last frame is not left on screen for the next show.
		givedImage.setImageResource(0);
		if (mListener != null) {
			mListener.onLiveFBDismiss(true);
		}
	}
}
