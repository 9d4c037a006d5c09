/*
 * Full-screen bottom sheet offering five share targets. A tap on any registered view closes it,
 * and only a platform tap reports a SHARE_MEDIA value to the listener.
 */
package com.brarador.buddhas.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;

import com.brarador.buddhas.R;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 页面/动态的底部分享平台选择框，选中的平台交给 OnItemPageShareListener。
 */
public class SharePageDialog extends Dialog implements View.OnClickListener {

	int sharePage = LiveShareDialog.Share_Default;
	OnItemPageShareListener mListener = null;

	public SharePageDialog(Activity activity) {
		super(activity, R.style.dialogStyleLiveBottom);
		setContentView(R.layout.dialog_share_live_portrait);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(params);
		// The root frame and the cancel text are registered too, so tapping outside the panel or
		// on cancel closes the sheet through onClick.
		int[] ids = {R.id.rootFrame, R.id.cancleText, R.id.wxciecleLayout, R.id.wxLayout, R.id.qqLayout, R.id.zoneLayout, R.id.sinaLayout};
		for (int id : ids) findViewById(id).setOnClickListener(this);
	}

	/** 分享的页面类别（LiveShareDialog.Share_*），与 LiveShareDialog 一样只作记录。 */
	public void setSharePage(int sharePage) {
		this.sharePage = sharePage;
	}

	@Override
	public void onClick(View v) {
		SHARE_MEDIA media = null;
		switch (v.getId()) {
			case R.id.wxciecleLayout: media = SHARE_MEDIA.WEIXIN_CIRCLE; break;
			case R.id.wxLayout: media = SHARE_MEDIA.WEIXIN; break;
			case R.id.qqLayout: media = SHARE_MEDIA.QQ; break;
			case R.id.zoneLayout: media = SHARE_MEDIA.QZONE; break;
			case R.id.sinaLayout: media = SHARE_MEDIA.SINA; break;
			default: break;
		}
		// Dismisses before calling back, so the sheet is already closing when the listener starts
		// sharing. Root frame and cancel leave media null and produce no callback.
		dismiss();
		if (media != null && mListener != null) mListener.onItemShareListener(media);
	}

	public interface OnItemPageShareListener {
		void onItemShareListener(SHARE_MEDIA share_media);
	}

	public void setOnItemPageShareListener(OnItemPageShareListener listener) {
		mListener = listener;
	}
}
