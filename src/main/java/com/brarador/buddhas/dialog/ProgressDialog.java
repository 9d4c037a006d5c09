/*
 * Shows download progress as a bar out of 100 with a percentage label. Back and outside taps are
 * disabled, and setCancleButton wires the layout's one button to a caller's listener.
 */
package com.brarador.buddhas.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brarador.buddhas.R;

/**
 * 应用更新下载进度框，进度 0~1。
 */
public class ProgressDialog extends Dialog {

	ProgressBar progressBar;
	TextView loadText;
	TextView cancleText;

	public ProgressDialog(Activity activity) {
		super(activity, R.style.dialogStyle);
		setCancelable(false);
		setContentView(R.layout.dialog_progress_download);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(params);
		progressBar = findViewById(R.id.progressBar);
		loadText = findViewById(R.id.loadText);
		cancleText = findViewById(R.id.cancleText);
		progressBar.setMax(100);
	}

	public void setProgress(float progress) {
		// Truncates, so 0.375 shows 37% and 0.999 shows 99%; 1 gives 100.
		int percent = (int) (progress * 100);
		progressBar.setProgress(percent);
		loadText.setText("正在下载...(" + percent + "%)");
	}

	public void setCancleButton(String label, final DialogInterface.OnClickListener listener) {
		cancleText.setText(label);
		cancleText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reported as the negative button together with this dialog. The dialog is not
				// dismissed here; the listener decides.
				listener.onClick(ProgressDialog.this, DialogInterface.BUTTON_NEGATIVE);
			}
		});
	}
}
