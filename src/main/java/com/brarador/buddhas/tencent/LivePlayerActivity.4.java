package com.brarador.buddhas.tencent;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.AnchorInfoDialog;
import com.brarador.buddhas.dialog.AttentionDialog;
import com.brarador.buddhas.dialog.GiftViewDialog;
import com.brarador.buddhas.dialog.GuideRegisterDialog;
import com.brarador.buddhas.dialog.IssuanceNoticeDialog;
import com.brarador.buddhas.dialog.LiveDesireDialog;
import com.brarador.buddhas.dialog.LiveFBGivedDialog;
import com.brarador.buddhas.dialog.LiveFBOpenDialog;
import com.brarador.buddhas.dialog.LiveFBSendDialog;
import com.brarador.buddhas.dialog.LiveFBStatusDialog;
import com.brarador.buddhas.dialog.LiveFieldGagDialog;
import com.brarador.buddhas.dialog.LiveMoreMenuAdminDialog;
import com.brarador.buddhas.dialog.LiveRankingDialog1;
import com.brarador.buddhas.dialog.LiveShareDialog;
import com.brarador.buddhas.dialog.LiveWebViewDialog;
import com.brarador.buddhas.dialog.MessageDialog;
import com.brarador.buddhas.dialog.SelectLinkMicDialog;
import com.brarador.buddhas.dialog.ShareVideoDialog;
import com.brarador.buddhas.dialog.UserInfoDialog;
import com.brarador.buddhas.pages.SupportSamboPage;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.tencent.linkmic.TCLinkMicPlayView;
import com.brarador.buddhas.tencent.linkmic.TCLinkMicPublishView;
import com.brarador.buddhas.tencent.linkmic.TCLivePlayListenerImpl;
import com.brarador.buddhas.tencent.logic.LPChatMsgListAdapter;
import com.brarador.buddhas.tencent.logic.LPChatRoomMgr;
import com.brarador.buddhas.tools.GiftListLoader;
import com.brarador.buddhas.tools.SoftKeyBoardListener;
import com.brarador.buddhas.utils.AppUtils;
import com.brarador.buddhas.utils.DivergeViewUtils;
import com.brarador.buddhas.utils.MarqueeManager;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.GiftViewLayout;
import com.brarador.buddhas.widget.RecordedButton;
import com.brarador.buddhas.widget.SpecialGiftView;
import com.brarador.buddhas.widget.WishGiftView;
import com.tencent.rtmp.TXLivePlayer;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Screen for watching a live stream as a viewer. It wires the player, the link-mic publisher, the
 * chat room and many dialogs, and receives their callbacks through the interfaces listed here.
 */
public class LivePlayerActivity extends BaseActivity implements LivePlayerPresent.LivePlayView,
		TCLivePlayListenerImpl.ITCLivePlayListener, LPChatRoomMgr.OnLPChatRoomListener, EasyPermissions.PermissionCallbacks,
		VirtualHelper.OnVirtualListener , LPChatMsgListAdapter.ItemOnClickListener, View.OnClickListener , GiftViewDialog.OnGiftViewCallBack,
		GuideRegisterDialog.OnGuideRegisterListener, IssuanceNoticeDialog.OnNoticeIssuanceListener, AnchorInfoDialog.OnAnchorInfoCallBack,
		LiveShareDialog.OnLiveShareListener, ShareVideoDialog.OnShareLiveVedioOrShot, LiveFBSendDialog.OnLiveFBSendListener,
		LiveFBGivedDialog.OnLiveFBGivedListener, LiveFBOpenDialog.OnLiveFBOpenListener, LiveFBStatusDialog.OnLiveFBStatusListener,
		AttentionDialog.OnAttentionListener, SoftKeyBoardListener.OnSoftKeyBoardChangeListener, LiveWebViewDialog.OnLiveWebListener,
		LiveRankingDialog1.OnLiveRankingListener, LiveDesireDialog.OnLiveRankingListener, LiveFieldGagDialog.OnLiveFieldGagListener,
		LiveMoreMenuAdminDialog.OnLiveMenuListener, MessageDialog.OnLiveMessageListener,
		UserInfoDialog.OnUserInfoCallBack {

	boolean app_background = true;
	TCLinkMicPlayView tcVideoView = null;
	TCLinkMicPublishView tcLinkMicPlayView = null;
	View vRecordContent = null;
	RelativeLayout viewFrame = null;
	DivergeViewUtils divergeViewUtils = null;
	GiftViewLayout giftviewLayout = null;
	MarqueeManager marqueeManager = null;
	ImageView heartImage = null;
	LinearLayout userLayout = null;
	TextView sambaoText = null;
	SpecialGiftView mSpecailGift = null;
	TextView followText = null;
	LinearLayout rankingLayout = null;
	TextView linThisRankList = null;
	ImageView recordVideoImage = null;
	ImageView giftImage = null;
	TextView messageImage = null;
	ImageView linMicImage = null;
	ImageView moreOpeartImage = null;
	ImageView shareImage = null;
	View backImage = null;
	EditText inputMsgEdit = null;
	TextView sendText = null;
	RecordedButton rbRecordVideo = null;
	View imgRecoredClose = null;
	View imgScreenshot = null;
	Handler mHandler = new Handler();

	ShareVideoDialog shareVideoDialog = null;
	AnchorInfoDialog anchorDialog = null;
	LivePlayerPresent playPresent = null;
	GiftViewDialog giftViewDialog = null;
	LiveShareDialog liveShareDialog = null;
	GuideRegisterDialog guiderDialog = null;
	IssuanceNoticeDialog noticeDialog = null;
	LiveDesireDialog desireDialog = null;
	LiveRankingDialog1 rankingDialog = null;
	LiveFieldGagDialog fieldGagDialog = null;
	LiveMoreMenuAdminDialog moreMenuAdminDialog = null;
	SelectLinkMicDialog selectLinkMicDialog = null;
	View vGiftPrompt = null;
	WishGiftView vWishGiftView = null;
	App appDefault = null;
	LPChatRoomMgr mTCChatRoomMgr = null;
	GiftListLoader giftLoader = new GiftListLoader(this);

	int screenMode = 0;
	int liveVChatRoomID = 0;
	int serverUserId = 0;
	String pusherNickname = "";
	String pusherPicurl = "";
	int usertype = 10;
	String famai = "";
	String content = "";
	int isAttention = 0;
	int attentionNum = 0;
	int mFobiTotal = 0;
	int mYuanLiTotal = 0;
	int mFobiBalance = 0;
	String liveIMRoomId = "";
	String guanchan_number = "";
	int avatarLight = 0;
	int temple_id = 0;
	/**
	 * One click timestamp shared by the share, sambao and special-gift buttons. A tap on any of
	 * them within 1000 ms of a tap on another is ignored.
	 */
	long mLastClickTime = 0;
	/**
	 * Set in onPause after playback is stopped. onResume uses it to restart the stream only once
	 * per pause.
	 */
	boolean mPausing = false;
	boolean isGroupForbid = false; //群禁言
	boolean isMemberForbid = false; //被禁言
	boolean isMemberBlack = false;//被拉黑
	boolean isLiveManager = false;//直播管理员
	boolean isLinkMic = false;
	boolean isLiveShow = true;
	boolean isLoginIM = false;
	boolean isViewCovered = false;

	@Override
	public void onClick(View v) {
		final UserData userData = appDefault.getUserData();
		hideKeyboard();
		switch (v.getId()) {
			case R.id.backImage:
				// While a link-mic session is pending, leaving needs confirmation, because closing
				// the player ends that session too.
				if(tcLinkMicPlayView.mPending){
					confirmDialog.setMsgTitle("提示");
					confirmDialog.setMessage("正在连麦中，是否退出直播间？");
					confirmDialog.setNegativeLable("否");
					confirmDialog.setPositiveButton("是", new DialogInterface.OnClickListener() {
						@Override public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							setPlayerClose(true);
						}
					});
					confirmDialog.show();
				}else{
					// The first exit of the day loads recommendations instead of closing. Later
					// exits close directly.
					if (!App.getApplication().getFirstDayLive()) {
						App.getApplication().setFirstDayLive();
						playPresent.getRecommend(userData, serverUserId);
					}else{
						setPlayerClose(true);
					}
				}
				break;
			case R.id.sendText:
				final String msg = inputMsgEdit.getText().toString().trim();
				if (TextUtils.isEmpty(msg)) {
					doToast("请输入内容");
					break;
				}
				// The send button's label picks the mode. "发布公告" posts the text as a room notice
				// with a fixed prefix, and anything else sends it as chat.
				if (this.sendText.getText().toString().equals("发布公告")) {
					// A notice is sent only when the filter returns false. Otherwise nothing is
					// sent and the input is kept.
					if (!RegHelper.filterExpression(this, msg)) {
						this.playPresent.sendLiveNotice(userData, this.liveVChatRoomID, "<span>公告: </span>" + msg);
					}
				} else {
					sendMsgData();
				}
				break;
			case R.id.followText:
				AppUtils.onUmengEvent(this, "live_attention");
				if (null == userData) {
					this.guiderDialog.show();
					return;
				}
				playPresent.attentionSendRequest(userData, serverUserId, 0);
				break;
			case R.id.giftImage:
				if (isLoginIM) {
					doToast("聊天系统登录失败，正在重试...");
				} else if (this.isLiveShow) {
					AppUtils.onUmengEvent(this, "live_gift");
					giftViewDialog.getGiftData(userData, serverUserId, liveIMRoomId, liveVChatRoomID, mFobiBalance);
					giftViewDialog.show();
					// The first-time gift hint is removed once the panel has been opened, and the
					// field is cleared so this happens only once.
					if (null != this.vGiftPrompt) {
						this.viewFrame.removeView(this.vGiftPrompt);
						this.vGiftPrompt = null;
					}
				}
				break;
			case R.id.userLayout:
				if (this.isLiveShow) {
					this.anchorDialog.setAnchorInfoData(this.appDefault, this.liveVChatRoomID, this.serverUserId, this.isAttention, this.attentionNum, this.pusherPicurl, this.pusherNickname, this.guanchan_number, this.famai, content, mFobiTotal, mYuanLiTotal, this.usertype, this.avatarLight);
					this.anchorDialog.show();
				}
				break;
			case R.id.shareImage:
				AppUtils.onUmengEvent(this, "live_share");
				// A tap counts when no tap has happened yet or the last one was over 1000 ms ago.
				// The timestamp below is updated even for ignored taps, so rapid repeated tapping
				// keeps the button blocked.
				if ((0 == mLastClickTime) || (System.currentTimeMillis() - mLastClickTime > 1000)) {
					liveShareDialog.intialize(this, this.screenMode);
					liveShareDialog.setShareData(1, 2, false);
					liveShareDialog.show();
				}
				mLastClickTime = System.currentTimeMillis();
				break;
			case R.id.imgRecoredClose:
				// Leaving record mode restores the live overlay. It also stops any recording still
				// in progress before the views are switched back.
				isViewCovered = false;
				tcVideoView.getmTXLivePlayer().stopRecord();
				viewFrame.setVisibility(View.VISIBLE);
				backImage.setVisibility(View.VISIBLE);
				vRecordContent.setVisibility(View.GONE);
				setOnAttentionDialogShow();
				break;
			case R.id.imgScreenshot:
				// A snapshot is refused while the record button shows progress, so capture and
				// recording never overlap.
				if (this.rbRecordVideo.getCurrentPro() > 0F) {
					doToast("正在录屏中...");
					break;
				}
				tcVideoView.getmTXLivePlayer().snapshot(new TXLivePlayer.ITXSnapshotListener() {
					@Override public void onSnapshot(Bitmap bitmap) {
						// The anchor name is cut to 8 characters for the share card.
						shareVideoDialog.setShareVideo(liveVChatRoomID, guanchan_number, TCUtils.getLimitString(pusherNickname, 8));
						shareVideoDialog.show(bitmap);
					}
				});
				break;
			case R.id.heartImage:
				// The local heart animation is optional. The like message is still sent without
				// it.
				if (null != divergeViewUtils) {
					divergeViewUtils.addFlar();
				}
				mTCChatRoomMgr.sendLikePraiseMessage(getSimpleUserInfo());
				break;
			case R.id.linThisRankList://感恩榜单
				if (isLiveShow) {
					rankingDialog.setRankingData(liveVChatRoomID, serverUserId, usertype);
					rankingDialog.show();
				}
				break;
			case R.id.rankingLayout:
				if (isLiveShow) {
					// For usertype 11 the ranking area opens the wish dialog. All other types get
					// the thanks ranking.
					if (usertype == 11) {
						desireDialog.setRankingData(liveVChatRoomID, serverUserId);
						desireDialog.show();
					} else {
						rankingDialog.setRankingData(liveVChatRoomID, serverUserId, usertype);
						rankingDialog.show();
					}
				}
				break;
			case R.id.sambaoText:
				if ((0 == mLastClickTime) || (System.currentTimeMillis() - mLastClickTime > 1000)) {
					if (null == userData) {
						guiderDialog.show();
						// This return skips the timestamp update below, so a logged-out tap does
						// not start the 1000 ms block.
						return;
					}
					Intent intent = new Intent(this, SupportSamboPage.class);
					intent.putExtra("temple_id", this.temple_id);
					intent.putExtra("comeType", 1);
					this.startActivity(intent);
				}
				mLastClickTime = System.currentTimeMillis();
				break;
			case R.id.mSpecailGift:
				if ((0 == mLastClickTime) || (System.currentTimeMillis() - mLastClickTime > 1000)) {
					if (null == userData) {
						guiderDialog.show();
						return;
					}
					// Only a special gift with a positive id leads to the permission step.
					if (mSpecailGift.getSpecialId() > 0) {
						saveSharePermission();
					}
				}
				mLastClickTime = System.currentTimeMillis();
				break;
			case R.id.messageImage:
				AppUtils.onUmengEvent(this, "live_dialog_box");
				if (null == userData) {
					this.guiderDialog.show();
					break;
				}
				if (isLoginIM) {
					doToast("聊天系统登录失败，正在重试...");
					break;
				}
				// Opening chat input always resets the button to plain chat mode, even if it was
				// last left in notice mode.
				if (this.sendText.getText().toString().equals("发布公告")) {
					this.sendText.setText("发送");
				}
				// Managers can always type. For others, a room-wide mute is reported first, then a
				// blacklist, then a personal mute.
				if (isLiveManager) {
					this.showMsgInput(true);
				} else if (isGroupForbid || isMemberForbid || isMemberBlack) {
					if (isGroupForbid) {
						Toast.makeText(this, "直播间当前禁止发言", Toast.LENGTH_SHORT).show();
					} else if (isMemberBlack) {
						Toast.makeText(this, "您已被拉黑", Toast.LENGTH_SHORT).show();
					} else if (isMemberForbid) {
						Toast.makeText(this, "您已被禁言", Toast.LENGTH_SHORT).show();
					}
				} else {
					this.showMsgInput(true);
				}
				break;
			case R.id.recordVideoImage:
				if (null == userData) {
					this.guiderDialog.show();
					return;
				}
				this.saveFilePermission();
				break;
			case R.id.linMicImage:
				if (null == userData) {
					this.guiderDialog.show();
					return;
				}
				if (!isLinkMic) {
					doToast("阿弥陀佛！没有开启连麦功能！！");
					return;
				}
				// A selected mic button means a request already exists, so the type picker is
				// shown only when it is not selected.
				if (!linMicImage.isSelected()) {
					// The picker is created once and reused. Its listener checks isLinkMic again
					// at click time, since the setting may have changed after the dialog was
					// built.
					if (null == this.selectLinkMicDialog) {
						this.selectLinkMicDialog = new SelectLinkMicDialog(this);
						this.selectLinkMicDialog.setOnLinkMicListener(new SelectLinkMicDialog.OnLinkMicListener() {
							@Override
							public void onClick(int mixtype) {
								if (!isLinkMic) {
									doToast("阿弥陀佛！没有开启连麦功能！！");
								} else {
									// mixtype 1 means audio-only push. Any other value pushes
									// video.
									tcLinkMicPlayView.setEnablePureAudioPush(mixtype == 1 ? true : false);
									pleaseLinkMic();
								}
							}
						});
					}
					this.selectLinkMicDialog.show();
				} else {
					if (tcLinkMicPlayView.mPending) {
						doToast("正在连麦中");
					} else {
						doToast("连麦申请已提交");
					}
				}
				break;
			case R.id.moreOpeartImage:
				if (this.isLiveShow) {
					if (null == this.moreMenuAdminDialog) {
						this.moreMenuAdminDialog = new LiveMoreMenuAdminDialog(this, this.screenMode);
						this.moreMenuAdminDialog.setOnLiveMenuListener(this);
					}
					this.moreMenuAdminDialog.show();
				}
				break;
		}
	}

	@Override
	public void onLiveMenuListener(int menuType) {
		switch (menuType) {
			case 1://禁言
				setJumpScreen();
				// The first argument, 2, selects the room-wide mute mode of the gag dialog.
				fieldGagDialog.setLiveFieldGagData(2, serverUserId, liveVChatRoomID, this.screenMode);
				fieldGagDialog.show();
				break;
			case 2://连麦
				if (!isLinkMic) {
					doToast("阿弥陀佛！没有开启连麦功能！！");
				} else if (!linMicImage.isSelected()) {
					if (null == selectLinkMicDialog) {
						selectLinkMicDialog = new SelectLinkMicDialog(this);
						selectLinkMicDialog.setOnLinkMicListener(new SelectLinkMicDialog.OnLinkMicListener() {
							@Override
							public void onClick(int mixtype) {
								if (!isLinkMic) {
									doToast("阿弥陀佛！没有开启连麦功能！！");
								} else {
									tcLinkMicPlayView.setEnablePureAudioPush(mixtype == 1 ? true : false);
									pleaseLinkMic();
								}
							}
						});
					}
					selectLinkMicDialog.show();
				} else {
					if (tcLinkMicPlayView.mPending) {
						doToast("正在连麦中");
					} else {
						doToast("连麦申请已提交");
					}
				}
				break;
			case 3://公告
				this.moreMenuAdminDialog.dismiss();
				// The 400 ms delay lets the menu finish closing before the notice dialog or
				// keyboard input appears.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// If notices already exist, the existing list is shown instead of starting
						// a new notice.
						if (marqueeManager.getMarqueeNoticeSize() > 0) {
							if (noticeDialog != null) {
								noticeDialog.show();
							}
						} else {
							if (sendText.getText().toString().equals("发送")) {
								sendText.setText("发布公告");
							}
							// Any unsent chat draft is saved in the view's tag before the field is
							// cleared for the notice text.
							if (!TextUtils.isEmpty(inputMsgEdit.getText().toString())) {
								inputMsgEdit.setTag(inputMsgEdit.getText().toString());
								inputMsgEdit.setText("");
							}
							showMsgInput(false);
						}
					}
				}, 400);
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (null != vWishGiftView) {
			vWishGiftView.onResume();
		}
		if (null != divergeViewUtils) {
			divergeViewUtils.onResume();
		}
		if (null != giftviewLayout) {
			giftviewLayout.onResume();
		}

		// Banner data is reloaded on every resume, so it reflects the current login state.
		if (null != playPresent) {
			playPresent.getLiveBannerData(this.appDefault.getUserData());
		}
		if (null != shareVideoDialog) {
			if (shareVideoDialog.isShowing()) {
				shareVideoDialog.onResume();
			}
		}
		tcVideoView.resume();
		// A pending link-mic session resumes its own pipeline. The plain stream restarts only
		// after a real pause while app_background is set, and only when a play URL is known.
		if (tcLinkMicPlayView != null && tcLinkMicPlayView.mPending) {
			tcLinkMicPlayView.onResume();
		} else if (mPausing && app_background) {
			mPausing = false;
			if (tcVideoView != null && !TextUtils.isEmpty(tcVideoView.mPlayUrl)) {
				tcVideoView.startPlay(tcVideoView.mPlayUrl);
			}
		}
	}

	@Override protected void onStop() {
		super.onStop();
		// Only a pending link-mic session needs stop handling. Plain playback was already stopped
		// in onPause.
		if (tcLinkMicPlayView != null && tcLinkMicPlayView.mPending) {
			tcLinkMicPlayView.onStop();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (null != vWishGiftView) {
			vWishGiftView.onPause();
		}
		if (null != divergeViewUtils) {
			divergeViewUtils.onPause();
		}
		if (null != giftviewLayout) {
			giftviewLayout.onPause();
		}
		if (tcLinkMicPlayView != null && tcLinkMicPlayView.mPending) {
			tcLinkMicPlayView.onPause();
		}
		if (null != shareVideoDialog) {
			if (shareVideoDialog.isShowing()) {
				shareVideoDialog.onPause();
			}
		}
		// The player is paused and then stopped. onResume restarts it from mPlayUrl instead of
		// continuing the old session.
		this.tcVideoView.pause();
		stopPlay(true);
		// 停止播放后，将状态设置为暂停
		mPausing = true;
		// Gift downloads are halted while the screen is not visible.
		this.giftLoader.pauseGiftDownload();
	}
}
