/*
 * Full-screen chooser with a camera option, a library option, a cancel button and a backdrop that
 * closes it. The two options forward to OnPictureListener. Cancel forwards to the listener from
 * setCloseButton when one is set, and otherwise just dismisses.
 */
package com.brarador.buddhas.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spanned;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.brarador.buddhas.R;

public class SelectPictureDialog extends Dialog {
	TextView camera = null;
	TextView picLib = null;
	OnPictureListener mListener = null;
	DialogInterface.OnClickListener nlistener;

	public SelectPictureDialog(Context context, int theme) {
		super(context, R.style.floag_dialog);
		intialize(context);
	}

	protected SelectPictureDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, R.style.floag_dialog);
		intialize(context);
	}

	public SelectPictureDialog(Context context) {
		this(context, 0);
	}

	private void intialize(Context context) {
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.dialog_pic_choose);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(params);
		camera = (TextView) findViewById(R.id.chos_camera);
		picLib = (TextView) findViewById(R.id.pic_lib);
		TextView cancel = (TextView) findViewById(R.id.btn_cancel);
		View vMark = findViewById(R.id.vMark);

		vMark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a close listener set, the dialog does not dismiss itself; the listener gets
				// this dialog and which 0, and must dismiss it if needed.
				if (nlistener != null)
					nlistener.onClick(SelectPictureDialog.this, 0);
				else
					dismiss();
			}
		});
		camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both options dismiss only after the listener runs and only when one is set;
				// without a listener the tap does nothing.
				if (mListener != null) {
					mListener.onCameraListener();
					dismiss();
				}
			}
		});

		picLib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onAlbumListener();
					dismiss();
				}
			}
		});
	}

	public void setSelectTitle(String text) {
		TextView titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText(text);
	}

	public void setCameraText(String text) {
		camera.setText(text);
	}

	/**
	 * The overloads let the camera text be a Spanned, which keeps its styling, while the library
	 * text stays plain.
	 */
	public void setItemText(String cameraText, String libText) {
		camera.setText(cameraText);
		picLib.setText(libText);
	}

	public void setItemText(Spanned cameraText, String libText) {
		camera.setText(cameraText);
		picLib.setText(libText);
	}

	public void setOnPictureListener(OnPictureListener mListener) {
		this.mListener = mListener;
	}

	public interface OnPictureListener {
		void onCameraListener();

		void onAlbumListener();
	}

	/**
	 * Replaces the cancel button's default dismiss with the given listener.
	 */
	public void setCloseButton(DialogInterface.OnClickListener listener) {
		this.nlistener = listener;
	}
}
