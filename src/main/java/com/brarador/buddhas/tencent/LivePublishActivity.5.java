package com.brarador.buddhas.tencent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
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
import com.brarador.buddhas.dialog.MessageDialog;
import com.brarador.buddhas.dialog.SelectEducationDialog;
import com.brarador.buddhas.dialog.ShareVideoDialog;
import com.brarador.buddhas.dialog.StandardDialog;
import com.brarador.buddhas.dialog.UserInfoDialog;
import com.brarador.buddhas.pages.HomeAnchorPage;
import com.brarador.buddhas.pages.ShareVideoPage;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.tencent.linkmic.TCLinkMicPlayView;
import com.brarador.buddhas.tencent.linkmic.TCLinkMicPublishView;
import com.brarador.buddhas.tencent.linkmic.TCLivePublishListenerImpl;
import com.brarador.buddhas.tencent.logic.LPChatMsgListAdapter;
import com.brarador.buddhas.tencent.logic.LPChatRoomMgr;
import com.brarador.buddhas.tencent.logic.TCFrequeControl;
import com.brarador.buddhas.tencent.logic.TCLocationHelper;
import com.brarador.buddhas.tools.SoftKeyBoardListener;
import com.brarador.buddhas.utils.AppUtils;
import com.brarador.buddhas.utils.DivergeViewUtils;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.RecordedButton;
import com.brarador.buddhas.widget.SpecialGiftView;
import com.tencent.rtmp.TXLivePusher;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Broadcaster screen for a live stream. It handles clicks on the preview, the publish screen and
 * the in-room menu, and it moves the chat and video layout when the soft keyboard opens or closes.
 */
public class LivePublishActivity extends BaseActivity implements TCLivePublishListenerImpl.ITCLivePlayListener,
        View.OnClickListener, TCLocationHelper.OnLocationListener, LivePushHelper.OnLivePushListener, LiveModeDialog.OnLiveModeCallBack,
        LiveBeautyDialog.OnLiveBeautyCallBack, LPChatRoomMgr.OnLPChatRoomListener, LPChatMsgListAdapter
        .ItemOnClickListener, LiveMoreMenuDialog.OnLiveMenuListener, LiveShareDialog.OnLiveShareListener,
        LiveFBSendDialog.OnLiveFBSendListener, LiveFBGivedDialog.OnLiveFBGivedListener, LiveFBOpenDialog
        .OnLiveFBOpenListener, LiveFBStatusDialog.OnLiveFBStatusListener, SoftKeyBoardListener
        .OnSoftKeyBoardChangeListener, IssuanceNoticeDialog.OnNoticeIssuanceListener, VirtualHelper
        .OnVirtualListener, LiveWebViewDialog.OnLiveWebListener, LiveDesireDialog.OnLiveRankingListener,
        LiveRankingDialog1.OnLiveRankingListener, LiveFieldGagDialog.OnLiveFieldGagListener ,LinkMicListDialog.OnLickMicAgreeListener,
        EasyPermissions.PermissionCallbacks, LiveBlackListDialog.OnLiveBlackListener,UserInfoDialog.OnUserInfoCallBack,MessageDialog.OnLiveMessageListener,
        ShareVideoDialog.OnShareLiveVedioOrShot
{

    TCLinkMicPublishView txcloudVideoView = null;

    TCLinkMicPlayView tcLinkMicPlayView = null;

    View vSelectKinds = null;

    ImageView setCameraImage = null;

    TextView txtLivePreview = null;

    View setLivesText = null;

    TextView setScreenText = null;

    FrameLayout containerFrame = null;

    ImageView heartImage = null;

    TextView  linThisRankList = null;

    LinearLayout rankingLayout = null;

    View closePushImage = null;

    LinearLayout menuLayout = null;

    FrameLayout inputMsgFrame = null;

    EditText inputMsgEdit = null;

    TextView sendTxet = null;

    ImageView imgLinkSwitch = null;

    View imgHuiXiang = null;

    SpecialGiftView mSpecailGift = null;

    TextView publishEndText = null;

    SelectEducationDialog selectLiveKinds = null;

    LiveMoreMenuDialog moreMenuDialog    =   null;

    AdmixtureDialog admixtureDialog = null;

    LiveShareDialog liveShareDialog = null;

    LiveDesireDialog desireDialog = null;

    LiveRankingDialog1 rankingDialog = null;

    LinkMicListDialog linkDialog = null;

    LiveBeautyDialog beautyDialog = null;

    LiveModeDialog  liveModeDialog = null;

    LiveModeDialog.ModeParams   modeParams  =   new LiveModeDialog.ModeParams();

    StandardDialog  standardDialog = null;

    ShareVideoDialog shareVideoDialog = null;

    App appDefault = null;

    LivePushHelper livePushHelper   =   null;

    LPChatMsgListAdapter mChatMsgAdapter = null;

    //花瓣飞舞
    DivergeViewUtils    divergeViewUtils    =   null;

    TCFrequeControl     setFrequeControl    =   null;

    LPChatRoomMgr lpChatRoomMgr     =   null;

    boolean isLoginIM = false;

    RecordedButton rbRecordVideo;

    View  vRecordContent;

    TextView imgRecoredClose;

    TextView imgScreenshot;

    boolean isGroupClose = false;

    int publisherLiveid = 0;

    String guanchan_number = "";

    int serverUserId = 0;

    String mPushNickname = "";

    int usertype = 0;

    boolean isShare = false;

    private long mLastClickTime = 0L;

    boolean isViewCovered = false;

    @Override
    public void onClick(View view) {
        super.hideInputMethod();
        UserData    userData    =   appDefault.getUserData();
        switch (view.getId()){
            case R.id.imgRecoredClose://关闭录视频
                // Leaving record mode clears the covered flag, stops the pusher's recording and
                // brings back the chat overlay and the close button.
                this.isViewCovered = false;
                txcloudVideoView.getmTXLivePusher().stopRecord();
                containerFrame.setVisibility(View.VISIBLE);
                closePushImage.setVisibility(View.VISIBLE);
                vRecordContent.setVisibility(View.GONE);
                break;
            case R.id.imgScreenshot://截屏
                // A screenshot is refused while the record button shows progress above 0, so the
                // two captures never overlap.
                if(rbRecordVideo.getCurrentPro()>0){
                    doToast("正在录屏中...");
                    return;
                }
                // The snapshot callback fills the share dialog with the live id, the viewer number
                // and the nickname cut to at most 8 characters, then shows the bitmap.
                txcloudVideoView.getmTXLivePusher().snapshot(new TXLivePusher.ITXSnapshotListener()
                {
                    @Override
                    public void onSnapshot(Bitmap bmp)
                    {
                        shareVideoDialog.setShareVideo(publisherLiveid,guanchan_number, TCUtils.getLimitString(mPushNickname,8));
                        shareVideoDialog.show(bmp);
                    }
                });
                break;
            case R.id.heartImage://点赞
                // TCFrequeControl limits likes. When canTrigger is false, the tap neither animates
                // nor sends a chat message.
                if (setFrequeControl.canTrigger())
                {
                    if(divergeViewUtils!=null)
                        divergeViewUtils.addFlar();
                   lpChatRoomMgr.sendLikePraiseMessage(getSimpleUserInfo());
                }
                break;
            case R.id.linThisRankList://本场排行榜
                rankingDialog.setRankingData(publisherLiveid,serverUserId,usertype);
                rankingDialog.show();
                break;
            case R.id.rankingLayout://本场排行榜
                hideInputMethod();
                // User type 11 gets the desire ranking dialog instead of the normal ranking, and
                // the case breaks early so only one dialog opens.
                if (usertype == 11)
                {
                    desireDialog.setRankingData(publisherLiveid,serverUserId);
                    desireDialog.show();
                    break;
                }
                rankingDialog.setRankingData(publisherLiveid,serverUserId,usertype);
                rankingDialog.show();
                break;
            case R.id.mSpecailGift:
                if(mSpecailGift.getSpecialId()>0){
                    livePushHelper.getSpecialGift(userData,mSpecailGift.getSpecialId());
                }
                break;
            case R.id.setCameraImage://切换摄像头
                // Toggling the selected state of the camera icon is the only record of which
                // camera is in use. Selected means the front camera.
                setCameraImage.setSelected(!setCameraImage.isSelected());
                txcloudVideoView.setFrontCamera(setCameraImage.isSelected());
                break;
            case R.id.setAppBack://点击返回
                txcloudVideoView.stopCameraPreview(true);
                finish();
                break;
            case R.id.vSelectKinds:
                hideInputMethod();
                // The live-kind dialog is built only after the type list loads. Until then, a tap
                // starts the request and shows a wait message.
                if(selectLiveKinds==null){
                    doToast("请稍等,正在初始化...");
                    livePushHelper.getLiveType();
                }else{
                    selectLiveKinds.show();
                }
                break;
            case R.id.setGuideText://操作指南
                String url  =   App.DOMAIN_PUBLIC+"/index.php?m=Home&c=Xieyi&a=zb_operation&version="+App.getVersionName();
                setWebViewPage(false,"主播操作指南",url,0,false);
                break;
            case R.id.setLivesText://履历直播记录
                Intent intent   =   new Intent(this, HomeAnchorPage.class);
                intent.putExtra("serverUserId",userData.getUserid());
                intent.putExtra("startType",3);
                startActivity(intent);
                break;
            case R.id.setBehaviorText://行为规范
                setWebViewPage(false,"主播直播间行为规范",App.DOMAIN_PUBLIC+"/Public/Home/zhuboguifan/index.html",0,false);
                break;
            case R.id.setBeautyLayout:
            case R.id.beautyMenu:
                beautyDialog.show();
               break;
            case R.id.setScreenText://屏幕切换
                // Selected means portrait. The label offers the other orientation, so in portrait
                // it reads "switch to landscape".
                setScreenText.setSelected(!setScreenText.isSelected());
                setScreenText.setText(setScreenText.isSelected()?"切换横屏":"切换竖屏");
                setRequestedOrientation(setScreenText.isSelected() ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case R.id.setLivemodeLayout:
                liveModeDialog.show();
                break;
            case R.id.setPublishText:
                hideInputMethod();
                if (modeParams.mLiveMode)
                {
                    // Position 0 means the portrait screen is selected and 1 means landscape. It
                    // is final so that the dialog button listeners below can capture it.
                    final int position = setScreenText.isSelected() ? 0 : 1;
                    // A publisher time count above zero means an earlier broadcast did not end
                    // normally. The user chooses between resuming that room with its stored id and
                    // times, or starting a fresh room with an empty id and zeros.
                    if (appDefault.getPublisherTimes() > 0)
                    {
                        // confirmDialog is dismissed only when it is non-null, but it is used
                        // without a check right after.
                        if (confirmDialog != null)
                            confirmDialog.dismiss();
                        confirmDialog.setMsgTitle("异常退出");
                        confirmDialog.setMessage("上次直播异常退出是否继续上次直播？");
                        confirmDialog.setPositiveButton("继续", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                confirmDialog.dismiss();
                                setLiveRoomCreated(appDefault.getPublisherRoomId(), 1, appDefault.getPublisherTimes(), position, 0);
                            }
                        });
                        confirmDialog.setNegativeButton("新直播", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                confirmDialog.dismiss();
                                setLiveRoomCreated("", 0, 0, position, 0);
                            }
                        });
                        confirmDialog.show();
                    } else {
                        setLiveRoomCreated("", 0, 0, position, 0);
                    }
                }else{
                    // When the ModeParams flag is false, the screen choice is ignored and a fresh
                    // room is created with position 1 and 1 as the last argument.
                    setLiveRoomCreated("", 0, 0, 1,1);
                }
                break;
            case R.id.txtLivePreview:
                Intent intent1 = new Intent(this, ShareVideoPage.class);
                startActivity(intent1);
                break;
            case R.id.publishEndText:
                finish();
                break;
            case R.id.closePushImage://关闭直播
                // Closing shows the dedication prompt while its icon is visible and not yet
                // selected. "Confirm" records the dedication and keeps the stream running. "Don't"
                // closes the stream. Otherwise the close goes through the plain exit confirmation.
                if (imgHuiXiang.getVisibility()==View.VISIBLE&&!imgHuiXiang.isSelected())
                {
                    // A single StandardDialog is created on first use and reused. Its title, text
                    // and both buttons are reset each time because the close path and the
                    // dedication icon path set different buttons.
                    if(standardDialog==null){
                        standardDialog = new StandardDialog(this);
                    }
                    standardDialog.setMessageTitle("温馨提示");
                    standardDialog.setMessageContent("您尚未进行回向，是否现在回向！\n获得的愿力!感恩法布施，愿普及一切\n您已激活“回向”功能\n可向直播间及十方善信回向功德\n准备完毕后，点击“确认回向”按钮开始回向");
                    standardDialog.setPositiveClick("确认回向",new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            livePushHelper.addHuiXiangData(userData,publisherLiveid);
                            imgHuiXiang.setSelected(true);
                            imgHuiXiang.setVisibility(View.GONE);
                            standardDialog.dismiss();
                        }
                    });
                    standardDialog.setNegativeClick("不回向",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            standardDialog.dismiss();
                            setPublisherClose();
                        }
                    });
                    standardDialog.show();
                }else{
                    admixtureDialog.setMsgTitle("");
                    admixtureDialog.setMessage("当前正在直播，是否退出直播？");
                    admixtureDialog.setNegativeLable("取消");
                    admixtureDialog.setPositiveLable("确定");
                    admixtureDialog.setPositiveButton(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            setPublisherClose();
                        }
                    });
                    admixtureDialog.show();
                }
                break;
            case R.id.imgHuiXiang:
                if (!imgHuiXiang.isSelected())
                {
                    if(standardDialog==null){
                        standardDialog = new StandardDialog(this);
                    }
                    standardDialog.setMessageTitle("温馨提示");
                    standardDialog.setMessageContent("感恩法布施，愿普及一切\n您已激活“回向”功能\n可向直播间及十方善信回向功德\n准备完毕后，点击“确认回向”按钮开始回向");
                    // A null listener is passed for the negative button. Without it, the negative
                    // button would keep the close-stream action set by the close path.
                    standardDialog.setNegativeClick("暂不回向",null);
                    standardDialog.setPositiveClick("确认回向",new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Selected together with GONE marks the dedication as done. Both the
                            // close path and this icon check the selected state, so it must be set
                            // before the dialog is dismissed.
                            imgHuiXiang.setSelected(true);
                            imgHuiXiang.setVisibility(View.GONE);
                            livePushHelper.addHuiXiangData(userData,publisherLiveid);
                            standardDialog.dismiss();
                        }
                    });
                    standardDialog.show();
                }else{
                    doToast("已经回向过了");
                }
                break;
            case R.id.moreMenu:
                if (moreMenuDialog != null)
                    moreMenuDialog.show();
                break;
            case R.id.videoRecordMenu:
                saveFilePermission();
                break;
            case R.id.MessageMenu:
                // The message returns when isLoginIM is true, so in this code the flag means the
                // chat login failed or is still retrying, not that it succeeded.
                if(isLoginIM){
                    doToast("聊天系统登录失败，正在重试...");
                    return;
                }
                AppUtils.onUmengEvent(this,"live_dialog_box");
                if (isGroupClose){
                    doToast("直播间当前禁止发言");
                }else{
                    // The send button text doubles as the mode flag. "发布公告" means notice mode, and
                    // opening the normal message input switches it back to plain send.
                    if(sendTxet.getText().toString().equals("发布公告"))
                        sendTxet.setText("发送");
                    showMsgInput();
                }
                break;
            case R.id.shareMenu:
                AppUtils.onUmengEvent(this,"live_share");
                // The share dialog opens only if no earlier click was recorded or more than 1000
                // ms have passed. mLastClickTime is updated on every click, even an ignored one. A
                // click at t=0 opens the dialog, a click at t=800 is ignored, and a click at
                // t=1700 is also ignored because it is measured from 800. The link-mic switch uses
                // the same timestamp, so a share click also throttles a link-mic click.
                if (0 == mLastClickTime || System.currentTimeMillis() - mLastClickTime > 1000){
                    liveShareDialog.setShareData(1,2,false);
                    liveShareDialog.show();
                }
                mLastClickTime = System.currentTimeMillis();
                break;
            case R.id.imgLinkSwitch:
                if(isLoginIM){
                    doToast("聊天系统登录失败，正在重试...");
                    return;
                }
                // Sends the inverse of the current switch state, 0 when it is selected and 1 when
                // it is not. The icon's selected state is not changed here.
                if (0 == mLastClickTime || System.currentTimeMillis() - mLastClickTime > 1000){
                    livePushHelper.setLiveLinkMicPermission(publisherLiveid,imgLinkSwitch.isSelected()?0:1);
                }
                mLastClickTime = System.currentTimeMillis();
                break;
            case R.id.linkRMenu:
                setJumpScreen();
                linkDialog.setLinkMicData(publisherLiveid,tcLinkMicPlayView.mServerUserID);
                linkDialog.show();
                break;
            case R.id.sendTxet:
                // The text is trimmed first, so input made only of whitespace counts as empty and
                // is not sent.
                String cText = inputMsgEdit.getText().toString().trim();
                if (TextUtils.isEmpty(cText))
                {
                    doToast("请输入内容");
                    return;
                }
                // In notice mode, text that RegHelper.filterExpression rejects is not sent.
                // Accepted text is sent with a "公告:" span prefix.
                if(sendTxet.getText().toString().equals("发布公告")){
                    if(!RegHelper.filterExpression(this,cText))
                        livePushHelper.sendLiveNotice(userData,publisherLiveid,"<span>公告: </span>"+cText);
                }else{
                    sendMsgData();
                }
                break;
        }
    }


    //设置键盘显示
    @Override
    public void keyBoardShow(int height) {
        // None of the layout changes happen while sharing, or before the chat adapter exists. That
        // keeps hidden views from reappearing while the share view is on screen.
        if (!isShare&&mChatMsgAdapter!=null) {
            menuLayout.setVisibility(View.GONE);
            heartImage.setVisibility(View.GONE);
            inputMsgFrame.setVisibility(View.VISIBLE);
            // While the keyboard is up, the chat list shows only 2 items so it fits above the
            // keyboard. keyBoardHide sets it back to 10.
            mChatMsgAdapter.setShowItemCount(2,true);
            // The lift is applied only in portrait and only while a link-mic view is visible. It
            // goes to whichever of the two video views is narrower, which is the small window,
            // since the wider view fills the screen.
            if(setScreenText.isSelected()){
                if(tcLinkMicPlayView.getVisibility()==View.VISIBLE){
                    if(tcLinkMicPlayView.getLayoutParams().width>txcloudVideoView.getLayoutParams().width)
                        txcloudVideoView.setInputUpTransLation(true);
                    else
                        tcLinkMicPlayView.setInputUpTransLation(true);
                }
            }
        }
    }

    @Override
    public void keyBoardHide(int height)
    {
        if (!isShare&&mChatMsgAdapter!=null)
        {
            menuLayout.setVisibility(View.VISIBLE);
            heartImage.setVisibility(View.VISIBLE);
            inputMsgFrame.setVisibility(View.GONE);
            mChatMsgAdapter.setShowItemCount(10,false);
            // The same narrower-view rule as in keyBoardShow, but with no portrait check, so a
            // lift set in portrait is undone whatever the current orientation.
            if(tcLinkMicPlayView.getVisibility()==View.VISIBLE){
                if(tcLinkMicPlayView.getLayoutParams().width>txcloudVideoView.getLayoutParams().width)
                    txcloudVideoView.setInputUpTransLation(false);
                else
                    tcLinkMicPlayView.setInputUpTransLation(false);
            }

            // In notice mode, hiding the keyboard throws away the typed text. If the edit's tag
            // holds a String, that text is put back with the cursor at the end.
            if(sendTxet.getText().toString().equals("发布公告")){
                inputMsgEdit.setText("");
                if(inputMsgEdit.getTag() instanceof String)
                {
                    inputMsgEdit.setText((String)inputMsgEdit.getTag());
                    inputMsgEdit.setSelection(inputMsgEdit.getText().length());
                }
            }

        }
    }

}
