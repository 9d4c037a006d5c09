package com.brarador.buddhas.dialog;

import android.content.Context;

/**
 * 直播间的确认框（禁言、连麦），即 StandardDialog。
 */
public class Standard3Dialog extends StandardDialog {
	public Standard3Dialog(Context context) {
		super(context);
	}
}
