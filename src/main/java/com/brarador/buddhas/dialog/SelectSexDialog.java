/*
 * Fills the picker from SelectEducationDialog with two labels and converts between those labels
 * and the codes 1 and 2.
 */
package com.brarador.buddhas.dialog;

import android.app.Activity;

import java.util.Arrays;

/**
 * 性别选择：1 男，2 女。
 */
public class SelectSexDialog extends SelectEducationDialog {

	public SelectSexDialog(Activity activity) {
		super(activity, 3);
		setOfferingsTitle("选择性别");
		setListSoure(Arrays.asList("男", "女"));
	}

	public void setIsSex(String sex) {
		// Any value other than 女, including null, selects index 0.
		vSelectEducation.setSeletion("女".equals(sex) ? 1 : 0);
	}

	public interface OnSubmitListener {
		void onSubmit(int sex);
	}

	public void setOnSubmitListener(final OnSubmitListener listener) {
		// The nested OnSubmitListener above hides the parent's, so the parent type is named in
		// full. The chosen label maps to 2 for 女 and to 1 for anything else.
		super.setOnSubmitListener(new SelectEducationDialog.OnSubmitListener() {
			@Override
			public void onSubmit(String sex) {
				listener.onSubmit("女".equals(sex) ? 2 : 1);
			}
		});
	}
}
