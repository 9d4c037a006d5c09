/*
 * setAddIntimityData supplies the target id and the available amount. On submit, the number-only
 * input is checked against that amount before the id and the entered text go to the listener and
 * the dialog closes.
 */
package com.brarador.buddhas.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brarador.buddhas.R;

/**
 * 给亲近弟子增加亲近值：显示可用亲近值，输入数量后回调 (弟子 id, 数量)。
 */
public class IntimityAddDialog extends Dialog {

	TextView titleText;
	EditText contentEdit;
	/**
	 * Target id and available amount are both 0 until setAddIntimityData is called.
	 */
	int intimityId = 0;
	int amount = 0;
	OnAddIntimityListener mListener = null;

	public IntimityAddDialog(final Activity activity) {
		super(activity, R.style.dialogStyle);
		setContentView(R.layout.dialog_input_add);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(params);
		titleText = findViewById(R.id.titleText);
		contentEdit = findViewById(R.id.contentEdit);
		contentEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Nine digits allow at most 999,999,999, below 2,147,483,647, so parseInt below cannot
		// overflow.
		contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)}); // 不超过 int
		findViewById(R.id.cancelText).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.submitText).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String value = contentEdit.getText().toString().trim();
				// Empty or zero input is rejected first. With amount 50, entering 60 hits the next
				// branch, while 50 passes.
				if (TextUtils.isEmpty(value) || Integer.parseInt(value) <= 0) {
					Toast.makeText(activity, "请输入亲近值", Toast.LENGTH_SHORT).show();
				} else if (Integer.parseInt(value) > amount) {
					Toast.makeText(activity, "可用亲近值不足", Toast.LENGTH_SHORT).show();
				} else {
					// The listener receives the trimmed text, not a parsed int; the dialog closes
					// even when no listener is set.
					if (mListener != null) mListener.onIntimityListener(intimityId, value);
					dismiss();
				}
			}
		});
	}

	public void setAddIntimityData(int id, int amount) {
		this.intimityId = id;
		this.amount = amount;
		titleText.setText("可用亲近值：" + amount);
		// Clears the previous input, so each reuse starts empty.
		contentEdit.setText("");
	}

	public interface OnAddIntimityListener {
		void onIntimityListener(int intimity_id, String amount);
	}

	public void setOnAddIntimityListener(OnAddIntimityListener listener) {
		mListener = listener;
	}
}
