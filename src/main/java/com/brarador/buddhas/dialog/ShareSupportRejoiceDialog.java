/*
 * Full-screen prompt with an image and five share targets that reports every button tap to one
 * listener. The close button reports SHARE_MEDIA.SMS, so the caller can tell a skip from a
 * platform choice.
 */
package com.brarador.buddhas.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.brarador.buddhas.R;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 供养/随喜成功后的分享提示：显示一张图和分享平台；关闭时回调 SHARE_MEDIA.SMS（不分享）。
 */
public class ShareSupportRejoiceDialog extends Dialog implements View.OnClickListener {

	OnVisitShareListener mListener = null;

	public ShareSupportRejoiceDialog(Activity activity) {
		super(activity, R.style.dialogStyle);
		// Outside taps do not dismiss. The back key can still cancel, which closes the dialog
		// without reaching onClick or the listener.
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.dialog_share_support_rejoice);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(params);
		int[] ids = {R.id.closeImage, R.id.wxciecleLayout, R.id.wxLayout, R.id.qqLayout, R.id.zoneLayout, R.id.sinaLayout};
		for (int id : ids) findViewById(id).setOnClickListener(this);
	}

	/**
	 * Takes a drawable resource id and can be called any time after construction, since the layout
	 * is inflated in the constructor.
	 */
	public void setImageView(int resId) {
		((ImageView) findViewById(R.id.shareImage)).setImageResource(resId);
	}

	@Override
	public void onClick(View v) {
		// SMS stays for any id not in the switch, which here is only closeImage.
		SHARE_MEDIA media = SHARE_MEDIA.SMS;
		switch (v.getId()) {
			case R.id.wxciecleLayout: media = SHARE_MEDIA.WEIXIN_CIRCLE; break;
			case R.id.wxLayout: media = SHARE_MEDIA.WEIXIN; break;
			case R.id.qqLayout: media = SHARE_MEDIA.QQ; break;
			case R.id.zoneLayout: media = SHARE_MEDIA.QZONE; break;
			case R.id.sinaLayout: media = SHARE_MEDIA.SINA; break;
			default: break;
		}
		dismiss();
		if (mListener != null) mListener.onVisitListener(media);
	}

	public interface OnVisitShareListener {
		void onVisitListener(SHARE_MEDIA share_media);
	}

	public void setShareVisitClickListener(OnVisitShareListener listener) {
		mListener = listener;
	}
}
