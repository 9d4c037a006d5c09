package com.brarador.buddhas.dialog;

import android.app.Activity;

/**
 * 直播间的单按钮提示框，即 StandardDialog。
 */
public class Standard2Dialog extends StandardDialog {
	public Standard2Dialog(Activity activity) {
		super(activity);
	}
}
