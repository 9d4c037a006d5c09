/*
 * A full-screen loading dialog that the user cannot cancel. It plays a frame animation from the
 * moment it is built, can show a message under it, and can switch to a transparent background with
 * gray text.
 */
package com.brarador.buddhas.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarador.buddhas.R;

/**
 * 自定义加载dialog
 * */
public class LoadingDialog extends Dialog {
	/**
	 * Delegates to the theme constructor with the full-screen style.
	 */
	public LoadingDialog(Context context) {
		this(context, R.style.dialogStyleFull);
	}

	protected LoadingDialog(Context context, boolean cancelable,
							DialogInterface.OnCancelListener cancelListener) {
		super(context, R.style.dialogStyleFull);
		intialize(context);
	}

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		intialize(context);
	}

	private void intialize(Context context){
		// Back cannot cancel it; only code calling dismiss closes it.
		setCancelable(false);
		setContentView(R.layout.dialog_loading);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(params);
		ImageView loadImage = findViewById(R.id.loadImage);
		// The cast requires ic_loading to be an animation drawable. The animation starts during
		// construction, so it is already running when the dialog is shown.
		AnimationDrawable drawable = (AnimationDrawable) getContext().getResources().getDrawable(R.drawable.ic_loading);
		loadImage.setImageDrawable(drawable);
		drawable.start();
	}

	public void setLoadingMsg(String msg){
		TextView loadText = findViewById(R.id.loadText);
		loadText.setVisibility(View.VISIBLE);
		loadText.setText(msg);
	}

	/**
	 * Returns the trimmed text of loadText whether or not setLoadingMsg ever made it visible.
	 */
	public String getLoadMsg(){
        TextView loadText = findViewById(R.id.loadText);
		return loadText.getText().toString().trim();
	}

	/**
	 * Consumes every key release so none reaches default dialog handling.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return true;
	}

	/**
	 * Can be called any time after construction; it changes only the content background and the
	 * message color.
	 */
	public void setTransBackground(){
        findViewById(R.id.vContent).setBackgroundResource(R.color.transparent);
		TextView loadText = findViewById(R.id.loadText);
		loadText.setTextColor(getContext().getResources().getColor(R.color.font_hint_gray));
	}
}
