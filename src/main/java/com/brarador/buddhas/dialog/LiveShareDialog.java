/*
 * A share dialog that offers five targets: WeChat Moments, WeChat, QQ Zone, Sina Weibo and QQ.
 * When one is tapped, it logs an analytics event, hands the chosen SHARE_MEDIA target and the
 * stored share data to the listener, and closes. Callers set the data with a setShareData overload
 * before the user taps. sharePage picks which analytics event name is recorded. The screen mode
 * picks both the window style and the layout: 1 means landscape shown from the right, and anything
 * else means portrait shown from the bottom. show and dismiss each tell the listener whether the
 * dialog is now visible through onDialogDismiss.
 */
package com.brarador.buddhas.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarador.buddhas.R;
import com.brarador.buddhas.utils.AppUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class LiveShareDialog extends Dialog implements View.OnClickListener{

	OnLiveShareListener mListener;
	/**
	 * onDialogDismiss receives false right after show and true right after dismiss;
	 * onShareItemListener receives the tapped target together with the fields set by setShareData.
	 */
	public interface OnLiveShareListener{
		public void onDialogDismiss(boolean isDismiss);
		public void onShareItemListener(SHARE_MEDIA share_media, int shareType, String file_id, int shareId, boolean isFubao);
	}

	/**
	 * These page values select the event name in onUmengPlatform; a sharePage outside 0 to 5 still
	 * shares but logs no event.
	 */
	public final static int Share_Default = 0;
	public final static int Share_Live = 1;
	public final static int Share_Bodhisatva = 2;
	public final static int Share_Temple = 3;
	public final static int Share_Anchor = 4;
	public final static int Share_Live_Back = 5;

	int sharePage = Share_Default;
	int shareId = 0;
	/**
	 * If setShareData is never called, the listener gets type 8, id 0, an empty file_id and
	 * isFubao false.
	 */
	int shareType = 8;
	String file_id = "";
	boolean isFubao = false;

	/**
	 * Starts at -1 so the first intialize call, with mode 0 or 1, always differs and inflates a
	 * layout.
	 */
	int screenMode = -1;

	public LiveShareDialog(Context context, int screenMode) {
		// Only mode 1 gets the right-side style; any other value, including 0 from the short
		// constructor, gets the bottom style.
		super(context, screenMode == 1 ? R.style.dialogStyleLiveRight : R.style.dialogStyleLiveBottom);
		setCanceledOnTouchOutside(false);
		intialize(context, screenMode);
	}

	/**
	 * Ignores cancelable and cancelListener; always uses the bottom style and portrait mode.
	 */
	protected LiveShareDialog(Context context, boolean cancelable,
							  DialogInterface.OnCancelListener cancelListener) {
		super(context, R.style.dialogStyleLiveBottom);
		intialize(context, 0);
	}

	public LiveShareDialog(Context context) {
		this(context, 0);
	}

	public void setOnLiveShareListener(OnLiveShareListener listener){
		mListener = listener;
	}

	/**
	 * The shorter overloads leave the fields they omit, file_id and/or shareId, at whatever an
	 * earlier call stored, so data can carry over between uses.
	 */
	public void setShareData(int sharePage, int shareType, boolean isFubao){
		this.sharePage = sharePage;
		this.shareType = shareType;
		this.isFubao = isFubao;
	}

	public void setShareData(int sharePage, int shareType, int shareId, boolean isFubao){
		this.sharePage = sharePage;
		this.shareType = shareType;
		this.shareId = shareId;
		this.isFubao = isFubao;
	}

	public void setShareData(int sharePage, int shareType, String file_id, int shareId, boolean isFubao){
		this.sharePage = sharePage;
		this.shareType = shareType;
		this.file_id = file_id;
		this.shareId = shareId;
		this.isFubao = isFubao;
	}

	/**
	 * Re-inflates only when the mode changes. A repeated call with the same mode does nothing,
	 * while a new mode replaces the content view and re-binds every click target on the new views.
	 */
	public void intialize(Context context, int screenMode){
		if (this.screenMode != screenMode) {
			this.screenMode = screenMode;
			setContentView(screenMode == 1 ? R.layout.dialog_share_live_landscape : R.layout.dialog_share_live_portrait);
			FrameLayout rootFrame = (FrameLayout) findViewById(R.id.rootFrame);
			LinearLayout wxciecleLayout = (LinearLayout) findViewById(R.id.wxciecleLayout);
			LinearLayout wxLayout = (LinearLayout) findViewById(R.id.wxLayout);
			LinearLayout qqLayout = (LinearLayout) findViewById(R.id.qqLayout);
			LinearLayout zoneLayout = (LinearLayout) findViewById(R.id.zoneLayout);
			LinearLayout sinaLayout = (LinearLayout) findViewById(R.id.sinaLayout);
			TextView cancleText = (TextView) findViewById(R.id.cancleText);

			rootFrame.setOnClickListener(this);
			wxciecleLayout.setOnClickListener(this);
			wxLayout.setOnClickListener(this);
			qqLayout.setOnClickListener(this);
			zoneLayout.setOnClickListener(this);
			sinaLayout.setOnClickListener(this);
			cancleText.setOnClickListener(this);

			// The window is stretched to fill the screen in both directions, so rootFrame, whose
			// tap dismisses, receives touches on any area outside the share items.
			WindowManager.LayoutParams params = getWindow().getAttributes();

			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.MATCH_PARENT;

			getWindow().setAttributes(params);
		}
	}

	@Override
	public void onClick(View v) {
		// rootFrame and cancelText close the dialog directly. Each platform item does nothing at
		// all without a listener: no event is logged and the dialog stays open.
		switch (v.getId()){
			case R.id.rootFrame:
			case R.id.cancleText: dismiss(); break;
			case R.id.wxciecleLayout:{
				if (mListener != null) {
					// The event is logged before the listener call, and dismiss follows it, so the
					// listener sees onShareItemListener and then onDialogDismiss(true).
					onUmengPlatform("朋友圈");
					mListener.onShareItemListener(SHARE_MEDIA.WEIXIN_CIRCLE, shareType, file_id, shareId, isFubao);
					dismiss();
				}
			} break;
			case R.id.zoneLayout:{
				if (mListener != null) {
					onUmengPlatform("空间");
					mListener.onShareItemListener(SHARE_MEDIA.QZONE, shareType, file_id, shareId, isFubao);
					dismiss();
				}
			} break;
			case R.id.sinaLayout:{
				if (mListener != null) {
					onUmengPlatform("微博");
					mListener.onShareItemListener(SHARE_MEDIA.SINA, shareType, file_id, shareId, isFubao);
					dismiss();
				}
			} break;
			case R.id.wxLayout:{
				if (mListener != null) {
					onUmengPlatform("微信");
					mListener.onShareItemListener(SHARE_MEDIA.WEIXIN, shareType, file_id, shareId, isFubao);
					dismiss();
				}
			} break;
			case R.id.qqLayout: {
				if (mListener != null) {
					onUmengPlatform("QQ");
					mListener.onShareItemListener(SHARE_MEDIA.QQ, shareType, file_id, shareId, isFubao);
					dismiss();
				}
			} break;
		}
	}



	@Override
	public void show() {
		super.show();
		if (mListener != null) {
			mListener.onDialogDismiss(false);
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
		if (mListener != null) {
			mListener.onDialogDismiss(true);
		}
	}

	/**
	 * Uses the key "platform_name" with the given label; for example, sharePage Share_Temple and a
	 * QQ tap log "temple_share_platform" with value "QQ".
	 */
	private void onUmengPlatform(String platform_name){
		switch (sharePage){
			case Share_Default: AppUtils.onUmengEvent(getContext(), "share_platform", "platform_name", platform_name); break;
			case Share_Live: AppUtils.onUmengEvent(getContext(), "live_share_platform", "platform_name", platform_name); break;
			case Share_Bodhisatva: AppUtils.onUmengEvent(getContext(), "bodhisattva_line_share_platform", "platform_name", platform_name); break;
			case Share_Temple: AppUtils.onUmengEvent(getContext(), "temple_share_platform", "platform_name", platform_name); break;
			case Share_Anchor: AppUtils.onUmengEvent(getContext(), "abbot_share_platform", "platform_name", platform_name); break;
			case Share_Live_Back: AppUtils.onUmengEvent(getContext(), "live_back_share_platform", "platform_name", platform_name); break;
		}
	}
}
