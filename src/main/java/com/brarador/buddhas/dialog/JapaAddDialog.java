/*
 * Reuses the shared input layout with its own title. Submit trims the text and rejects empty input
 * with a toast; otherwise it passes the name to the listener and closes.
 */
package com.brarador.buddhas.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brarador.buddhas.R;

/**
 * 添加课诵标题：回调输入的名称。
 */
public class JapaAddDialog extends Dialog {

	OnAddJapaListener mListener = null;

	public JapaAddDialog(final Activity activity) {
		super(activity, R.style.dialogStyle);
		setContentView(R.layout.dialog_input_add);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(params);
		((TextView) findViewById(R.id.titleText)).setText("添加课诵");
		// Kept as a final local so the click listener can read it.
		final EditText contentEdit = findViewById(R.id.contentEdit);
		findViewById(R.id.cancelText).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.submitText).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = contentEdit.getText().toString().trim();
				if (TextUtils.isEmpty(name)) {
					Toast.makeText(activity, "请输入课诵名称", Toast.LENGTH_SHORT).show();
					return;
				}
				if (mListener != null) mListener.onJapaListener(name);
				// Cleared so the next show starts empty; on rejection the text is kept.
				contentEdit.setText("");
				dismiss();
			}
		});
	}

	public interface OnAddJapaListener {
		void onJapaListener(String name);
	}

	public void setOnAddJapaListener(OnAddJapaListener listener) {
		mListener = listener;
	}
}
