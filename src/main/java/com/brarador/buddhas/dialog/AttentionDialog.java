/*
 * Shows a prompt with a user's avatar, nickname and a single button, using the right-side style
 * when screenMode is 1 and the bottom style otherwise. The button calls onAttention when a
 * listener is set and dismisses only when none is, so the listener decides whether the dialog
 * closes. Tapping rootFrame, the full-window background, always dismisses it.
 */
package com.brarador.buddhas.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarador.buddhas.R;
import com.brarador.buddhas.tencent.base.TCUtils;

public class AttentionDialog extends Dialog {
	
	OnAttentionListener mListener = null;

	public AttentionDialog(Context context, int screenMode) {
		super(context, ( screenMode==1 ? R.style.dialogStyleRight: R.style.dialogStyleBottom));
		intialize(context, screenMode);
	}

	protected AttentionDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, R.style.dialogStyleBottom);
		intialize(context, 0);
	}

	public AttentionDialog(Context context) {
		this(context, 0);
	}

	private void intialize(Context context, int screenMode) {
		setCanceledOnTouchOutside(true);
		setContentView( screenMode==1 ? R.layout.dialog_attention_landscape: R.layout.dialog_attention_portrait);

		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(params);
		
		int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
		FrameLayout        rootFrame = (FrameLayout)findViewById(R.id.rootFrame);
		rootFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		FrameLayout        attentionFrame = (FrameLayout)findViewById(R.id.attentionFrame);
		ImageView          bgImage        = (ImageView)findViewById(R.id.bgImage);
		Button      attentionImage = (Button)findViewById(R.id.attentionImage);
		// In portrait the card height is widthPixels*340/750, multiplied before dividing so
		// integer math keeps precision. For example, a 1080-pixel-wide screen gives 367200/750 =
		// 489.
		if(screenMode!=1) {
			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(-1, widthPixels*340/750);
			param.gravity = Gravity.BOTTOM;
			attentionFrame.setLayoutParams(param);
		}
		
		attentionImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mListener!=null) {
					mListener.onAttention();
				} else {
					dismiss();
				}
			}
		});
		
	}
	
	/**
	 * Looks the view up on each call; this works any time after construction, since every
	 * constructor sets the content view.
	 */
	public void setImageUrl(String url) {
		ImageView userImage = (ImageView)findViewById(R.id.userImage);
		TCUtils.showCirclepicWithUrl(getContext(),userImage, url, R.drawable.head_photo_default);
	}
	
	public void setNickname(String nickname) {
		TextView nameText   = (TextView)findViewById(R.id.nameText);
		nameText.setText(nickname);
	}
	
	public void setOnAttentionListener(OnAttentionListener listener) {
		this.mListener = listener;
	}
	
	public interface OnAttentionListener {
		public void onAttention();
	}
	
}
