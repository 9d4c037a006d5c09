package com.brarador.buddhas.tencent;

import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.AdmixtureDialog;
import com.brarador.buddhas.dialog.IssuanceNoticeDialog;
import com.brarador.buddhas.dialog.LinkMicListDialog;
import com.brarador.buddhas.dialog.LiveBeautyDialog;
import com.brarador.buddhas.dialog.LiveBlackListDialog;
import com.brarador.buddhas.dialog.LiveDesireDialog;
import com.brarador.buddhas.dialog.LiveFBGivedDialog;
import com.brarador.buddhas.dialog.LiveFBOpenDialog;
import com.brarador.buddhas.dialog.LiveFBSendDialog;
import com.brarador.buddhas.dialog.LiveFBStatusDialog;
import com.brarador.buddhas.dialog.LiveFieldGagDialog;
import com.brarador.buddhas.dialog.LiveModeDialog;
import com.brarador.buddhas.dialog.LiveMoreMenuDialog;
import com.brarador.buddhas.dialog.LiveRankingDialog1;
import com.brarador.buddhas.dialog.LiveShareDialog;
import com.brarador.buddhas.dialog.LiveWebViewDialog;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.dialog.MessageDialog;
import com.brarador.buddhas.dialog.ShareVideoDialog;
import com.brarador.buddhas.dialog.UserInfoDialog;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.tencent.linkmic.TCLinkMicPlayView;
import com.brarador.buddhas.tencent.linkmic.TCLinkMicPublishView;
import com.brarador.buddhas.tencent.linkmic.TCLivePublishListenerImpl;
import com.brarador.buddhas.tencent.logic.LPChatMsgListAdapter;
import com.brarador.buddhas.tencent.logic.LPChatRoomMgr;
import com.brarador.buddhas.tencent.logic.TCLocationHelper;
import com.brarador.buddhas.tools.SoftKeyBoardListener;
import com.brarador.buddhas.utils.AppUtils;
import com.brarador.buddhas.utils.PictureUtil;
import com.brarador.buddhas.widget.RecordedButton;
import com.brarador.buddhas.widget.SpecialGiftView;
import com.tencent.ugc.TXRecordCommon;
import pub.devrel.easypermissions.EasyPermissions;

//直播发起端
public class LivePublishActivity extends BaseActivity implements
		TCLivePublishListenerImpl.ITCLivePlayListener,
		View.OnClickListener,
		TCLocationHelper.OnLocationListener, LivePushHelper.OnLivePushListener, LiveModeDialog.OnLiveModeCallBack, LiveBeautyDialog.OnLiveBeautyCallBack, LPChatRoomMgr.OnLPChatRoomListener,
		LPChatMsgListAdapter.ItemOnClickListener, LiveMoreMenuDialog.OnLiveMenuListener,
		LiveShareDialog.OnLiveShareListener, LiveFBSendDialog.OnLiveFBSendListener,
		LiveFBGivedDialog.OnLiveFBGivedListener, LiveFBOpenDialog.OnLiveFBOpenListener,
		LiveFBStatusDialog.OnLiveFBStatusListener, SoftKeyBoardListener.OnSoftKeyBoardChangeListener,
		IssuanceNoticeDialog.OnNoticeIssuanceListener, VirtualHelper.OnVirtualListener,
		LiveWebViewDialog.OnLiveWebListener, LiveDesireDialog.OnLiveRankingListener,
		LiveRankingDialog1.OnLiveRankingListener, LiveFieldGagDialog.OnLiveFieldGagListener,
		LinkMicListDialog.OnLickMicAgreeListener, EasyPermissions.PermissionCallbacks,
		LiveBlackListDialog.OnLiveBlackListener, UserInfoDialog.OnUserInfoCallBack, MessageDialog.OnLiveMessageListener,
		ShareVideoDialog.OnShareLiveVedioOrShot {

	RecordedButton rbRecordVideo;
	TextView txtRecordTime, imgScreenshot, txtRecordStatu, imgRecoredClose;
	ShareVideoDialog shareVideoDialog;

	long lastClick;//上次点击的时间

	TCLinkMicPublishView txcloudVideoView;//推流
	TCLinkMicPlayView tcLinkMicPlayView;//连麦


	View vSharePicture;
	View setLivesText;//开播按钮
	TextView txtShareTitle, txtShareContent, setScreenText;
	TextView setlbsText;
	View vSelectKinds, vSelectKindView;
	TextView txtLiveKinds;//选中到类型
	ImageView setCameraImage, txtShareHeader, setUserImage;
	LinearLayout setContentView, setButtonView;
	EditText setTitleEdit;
	FrameLayout containerFrame, closeFrame;
	TextView txtLivePreview, totalText, txtCloseAnchorName, txtCloseContent;//关闭预览, 获取砖石
	ImageView closeAppImage, imgCloseAnchorAvatar;//关闭预览按钮
	TextView timeText;//开播定时器
	SpecialGiftView mSpecailGift;//自定义礼物


	TextView membersText, attentionText, attentionCloseText, msgText, publishEndText;//观众, 关注, 消息, 结束关闭(关闭推流, 关闭连麦)
	View closePushImage;//关闭推流按钮
	View vRecordContent;

	LoadingDialog loadDialog;	//加载框
	AdmixtureDialog admixtureDialog;//混音Dialog
	LiveBeautyDialog beautyDialog;//美颜设置
	LiveBeautyDialog.BeautyParams beautyParams;//美颜参数
	LiveModeDialog liveModeDialog;//直播模式
	LiveModeDialog.ModeParams modeParams = new LiveModeDialog.ModeParams();//直播模式参数
	App appDefault;//应用对象

	//===直播发起参数============
	int publisherLiveid = 0;//服务器房间号
	String guanchan_number = "";//观众
	String mPushNickname = "";
	//直播发起者相关对象==结束==============


	//横竖屏切换时调整布局
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// setLiveLayout is only visible on the pre-live settings screen. Layout is only rearranged
		// for rotation there: setViewSeat(1) for landscape and setViewSeat(0) for portrait. Other
		// orientation values leave the layout unchanged.
		if (findViewById(R.id.setLiveLayout).getVisibility() != View.GONE) { //通过此参数判断当前是设置界面还是开播界面
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setViewSeat(1);
			} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				setViewSeat(0);
			}
		}
	}

	//初始化view
	private void initView() {
		//设置页面的控件
		setlbsText = findViewById(R.id.setlbsText);
		vSelectKinds = findViewById(R.id.vSelectKinds);
		vSelectKindView = findViewById(R.id.vSelectKindView);
		txtLiveKinds = findViewById(R.id.txtLiveKinds);
		setCameraImage = findViewById(R.id.setCameraImage);
		setContentView = findViewById(R.id.setContentView);
		txtLivePreview = findViewById(R.id.txtLivePreview);
		setUserImage = findViewById(R.id.setUserImage);
		setTitleEdit = findViewById(R.id.setTitleEdit);
		setLivesText = findViewById(R.id.setLivesText);
		setButtonView = findViewById(R.id.setButtonView);
		setScreenText = findViewById(R.id.setScreenText);
		closeFrame = findViewById(R.id.closeFrame);
		closeAppImage = findViewById(R.id.closeAppImage);
		totalText = findViewById(R.id.totalText);
		txtCloseAnchorName = findViewById(R.id.txtCloseAnchorName);
		txtCloseContent = findViewById(R.id.txtCloseContent);
		imgCloseAnchorAvatar = findViewById(R.id.imgCloseAnchorAvatar);
		timeText = findViewById(R.id.timeText);
		mSpecailGift = findViewById(R.id.mSpecailGift);
		membersText = findViewById(R.id.membersText);
		attentionText = findViewById(R.id.attentionText);
		attentionCloseText = findViewById(R.id.attentionCloseText);
		msgText = findViewById(R.id.msgText);
		publishEndText = findViewById(R.id.publishEndText);
		vRecordContent = findViewById(R.id.vRecordContent);
		txtRecordTime = findViewById(R.id.txtRecordTime);
		imgScreenshot = findViewById(R.id.imgScreenshot);
		txtRecordStatu = findViewById(R.id.txtRecordStatu);
		rbRecordVideo = findViewById(R.id.rbRecordVideo);
		imgRecoredClose = findViewById(R.id.imgRecoredClose);

		vSharePicture = findViewById(R.id.vSharePicture);
		txtShareTitle = findViewById(R.id.txtShareTitle);
		txtShareContent = findViewById(R.id.txtShareContent);
		txtShareHeader = findViewById(R.id.txtShareHeader);

		//输入标题时平移窗口, 否则调整窗口大小
		setTitleEdit.setOnFocusChangeListener((v, hasFocus) -> {
			// While the title field has focus the window pans, so the keyboard does not shrink the
			// preview. Otherwise it resizes.
			LivePublishActivity.this.getWindow().setSoftInputMode(hasFocus ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		});


		setCameraImage.setSelected(true);
		// Selected means portrait. Both dialogs below read this flag as mode 0 for portrait and 1
		// for landscape, so it must be set before they are built.
		setScreenText.setSelected(true);//默认竖屏
		loadDialog = new LoadingDialog(this);
		admixtureDialog = new AdmixtureDialog(this, setScreenText.isSelected() ? 0 : 1);//默认竖屏

		// Beauty and whitening levels are restored from saved app settings before the dialog is
		// bound to them.
		beautyParams = new LiveBeautyDialog.BeautyParams(AppUtils.getLiveBeautyParam(LivePublishActivity.this), AppUtils.getLiveWhiteParam(LivePublishActivity.this));
		beautyDialog = new LiveBeautyDialog(this);
		beautyDialog.setScreenMode(setScreenText.isSelected() ? 0 : 1);//默认竖屏
		beautyDialog.setLiveBeautyCallBack(beautyParams, this);
		liveModeDialog = new LiveModeDialog(this);
		liveModeDialog.setLiveModeCallBack(modeParams, this);
		txtLivePreview.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线

		UserData userData = appDefault.getUserData();
		// Category selection is always hidden here, both the selector and its view.
		vSelectKinds.setVisibility(View.GONE); //主播选择直播分类
		vSelectKindView.setVisibility(View.GONE);

		// Users whose type is 10 do not get the start-live button.
		setLivesText.setVisibility(userData != null && userData.getUsertype() == 10 ? View.GONE : View.VISIBLE);

		//如果缓存中有参数就加载
		if (appDefault.getPublisherTimes() > 0) {
			// The last used title is only restored when a previous publish count greater than zero
			// is stored.
			setTitleEdit.setText(appDefault.getPublisherTitle());
		}

		// The button's maximum is 30000 ms, so a clip is capped at 30 seconds. onOver stops the
		// recording when that limit is reached.
		rbRecordVideo.setMax(30000);
		rbRecordVideo.setNotMove(true);
		rbRecordVideo.setOnGestureListener(new RecordedButton.OnGestureListener() {
			@Override
			public void onLongClick() {

				// Recording is refused while a link-mic session is pending, so a local recording
				// never starts during a co-host connection.
				if(tcLinkMicPlayView.mPending){
					doToast("连麦过程中无法录制视频");
					return;
				}

				// Debounce: a second long press within 1000 ms of the last accepted one is
				// rejected. lastClick of 0 means no press has been accepted yet, so the first
				// press always passes. Only accepted presses update lastClick.
				if(0 != lastClick && (System.currentTimeMillis() - lastClick) <= 1000){
					doToast("点击太快了...");
					return;
				}

				lastClick = System.currentTimeMillis();//记录本次点击时间

				txtRecordTime.setVisibility(View.VISIBLE);
				rbRecordVideo.setSplit();
				// Each recording gets a new file name from the current time in milliseconds, so
				// back-to-back recordings do not overwrite each other. Recording starts before the
				// listener is attached on the next line.
				txcloudVideoView.getmTXLivePusher().startRecord(PictureUtil.getExternalFilesDir(LivePublishActivity.this, Environment.DIRECTORY_MOVIES, "TXLP_" + System.currentTimeMillis() + ".mp4"));
				txcloudVideoView.getmTXLivePusher().setVideoRecordListener(new TXRecordCommon.ITXVideoRecordListener() {
					@Override
					public void onRecordEvent(int event, Bundle bundle) {
						Log.e("VideoRecordListener", "onRecordEvent var1: " + event + "  bundle: " + bundle);
					}

					@Override
					public void onRecordProgress(long progress) {
						Log.e("VideoRecordListener", "onRecordProgress progress: " + progress);
						// The status text is only set when it differs, so repeated progress
						// callbacks do not reassign the same text each time.
						if (!txtRecordStatu.getText().equals("松开停止录制")) {
							txtRecordStatu.setText("松开停止录制");
						}
						// progress is narrowed to int before formatting. That is fine here because
						// the 30000 ms cap keeps it well within int range.
						txtRecordTime.setText(AppUtils.formatTime((int) progress));
						rbRecordVideo.setProgress(progress);
					}

					@Override
					public void onRecordComplete(TXRecordCommon.TXRecordResult txRecordResult) {
						Log.e("VideoRecordListener", "onRecordComplete txRecordResult.retCode: " + txRecordResult.retCode + "  txRecordResult.descMsg: " + txRecordResult.descMsg
								+ "  txRecordResult.coverPath: " + txRecordResult.coverPath + "  txRecordResult.videoPath: " + txRecordResult.videoPath);

						//录制结束
						txtRecordTime.setVisibility(View.GONE);
						txtRecordStatu.setText("长按开始录制");
						// Clips shorter than 5000 ms of button progress are discarded. The UI is
						// reset and the share dialog is not shown. For example, a 3.2 s press
						// gives a progress of 3200, which is under 5000, so the clip is dropped.
						if(rbRecordVideo.getCurrentPro() < 5000){
							Toast.makeText(LivePublishActivity.this, "录制时间少于5秒钟,请重新录制...", Toast.LENGTH_SHORT).show();
							txtRecordTime.setText("00:00");
							rbRecordVideo.setProgress(0);
							return;
						}

						// The shared video is labelled with the room id, the viewer count text and
						// the nickname limited by TCUtils.getLimitString with a length of 8.
						// shareVideoDialog must already be created before the first recording
						// completes.
						shareVideoDialog.setShareVideo(publisherLiveid, guanchan_number, TCUtils.getLimitString(mPushNickname, 8));
						shareVideoDialog.show(txRecordResult.videoPath, txRecordResult.coverPath);
						// After a successful clip, the live controls and the close-push button
						// come back and the recording panel is hidden.
						containerFrame.setVisibility(View.VISIBLE);
						closePushImage.setVisibility(View.VISIBLE);
						vRecordContent.setVisibility(View.GONE);
						rbRecordVideo.setProgress(0);

					}
				});
			}

			@Override
			public void onClick() {
			}

			@Override
			public void onLift() {
				// Lifting the finger ends the recording. Completion, and the 5 s check, arrive
				// later through onRecordComplete.
				txcloudVideoView.getmTXLivePusher().stopRecord();
			}

			@Override
			public void onOver() {
				txcloudVideoView.getmTXLivePusher().stopRecord();
			}
		});
	}

}
