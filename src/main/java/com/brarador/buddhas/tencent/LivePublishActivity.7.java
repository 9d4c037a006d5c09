package com.brarador.buddhas.tencent;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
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
import com.brarador.buddhas.dialog.UserInfoDialog;
import com.brarador.buddhas.pages.LoginPage;
import com.brarador.buddhas.pages.VoucherCenterPage;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.tencent.linkmic.TCLinkMicPublishView;
import com.brarador.buddhas.tencent.linkmic.TCLivePublishListenerImpl;
import com.brarador.buddhas.tencent.logic.LPChatMsgListAdapter;
import com.brarador.buddhas.tencent.logic.LPChatRoomMgr;
import com.brarador.buddhas.tencent.logic.TCChatEntity;
import com.brarador.buddhas.tencent.logic.TCLocationHelper;
import com.brarador.buddhas.tencent.logic.TCSimpleUserInfo;
import com.brarador.buddhas.tools.SoftKeyBoardListener;
import com.brarador.buddhas.utils.MarqueeManager;
import com.brarador.buddhas.utils.MemberInUtils;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.SpecialGiftView;
import com.brarador.buddhas.widget.WheelView;
import com.tencent.imsdk.TIMMessage;
import java.util.List;
import org.json.JSONObject;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * This screen is the anchor's publishing page. It joins the chat group, fetches the pusher URL and
 * live info, and answers the callbacks of its many dialogs and helpers.
 */
public class LivePublishActivity extends BaseActivity implements TCLivePublishListenerImpl.ITCLivePlayListener,
        View.OnClickListener, TCLocationHelper.OnLocationListener, LivePushHelper.OnLivePushListener,
        LiveModeDialog.OnLiveModeCallBack, LiveBeautyDialog.OnLiveBeautyCallBack, LPChatRoomMgr.OnLPChatRoomListener,
        LPChatMsgListAdapter.ItemOnClickListener, LiveMoreMenuDialog.OnLiveMenuListener,
        LiveShareDialog.OnLiveShareListener, LiveFBSendDialog.OnLiveFBSendListener, LiveFBGivedDialog.OnLiveFBGivedListener,
        LiveFBOpenDialog.OnLiveFBOpenListener, LiveFBStatusDialog.OnLiveFBStatusListener, SoftKeyBoardListener.OnSoftKeyBoardChangeListener,
        IssuanceNoticeDialog.OnNoticeIssuanceListener,VirtualHelper.OnVirtualListener,LiveWebViewDialog.OnLiveWebListener,
        LiveDesireDialog.OnLiveRankingListener, LiveRankingDialog1.OnLiveRankingListener, LiveFieldGagDialog.OnLiveFieldGagListener,
        LinkMicListDialog.OnLickMicAgreeListener,EasyPermissions.PermissionCallbacks,LiveBlackListDialog.OnLiveBlackListener,
        UserInfoDialog.OnUserInfoCallBack,MessageDialog.OnLiveMessageListener, ShareVideoDialog.OnShareLiveVedioOrShot {
    //视频view
    TCLinkMicPublishView txcloudVideoView = null;
    String publisherGroupid,publisherTitle,publisherLocation;
    int publisherLiveid,publisherMembernum;

    TextView txtLiveKinds = null;
    ImageView heartImage = null, userImage = null;
    TextView userName = null, guanchanText = null, txtUserNumber = null,
            linThisRankList = null, fobiText = null;
    View closePushImage = null;
    TextView networkText = null;
    LinearLayout rightMenuLayout = null, menuLayout = null;

    ImageView imgLinkSwitch = null;

    TextView txtCloseContent = null;
    SpecialGiftView mSpecailGift =  null;
    TextView msgText = null;
    SelectEducationDialog selectLiveKinds = null;
    LiveMoreMenuDialog moreMenuDialog = null;
    UserInfoDialog userInfoDialog = null;
    LiveShareDialog liveShareDialog = null;
    LiveFieldGagDialog fieldGagDialog = null;
    LiveBlackListDialog blackListDialog = null;
    Handler mHandler = new Handler();

    App appDefault = null;
    LivePushHelper livePushHelper = null;
    VirtualHelper  virtualHelper = null;
    MemberInUtils memberInUtils = null;
    MarqueeManager marqueeManager = null;
    CountDownTimer verifyTimer = null;
    //IM
    LPChatRoomMgr lpChatRoomMgr = null;
    /**
     * isLoginIM records that a join failure has been reported. isGroupClose mirrors the group-wide
     * gag, and isPageCover is true while a covering view is shown.
     */
    boolean isLoginIM = false,isGroupClose = false,isMute = false,isPageCover = false;
    //主播相关
    String guanchan_number="";
    int serverUserId = 0;
    String mPushUsername="",mPushNickname="";
    String mPushHeadPic = "";
    String liveName = "";
    int usertype=0;
    int mAttentionNum = 0, mFobiTotal = 0, mYuanLiTotal = 0;
    String fubaorule_url = "";
    int bigGiftAnimMenu = 0;
    String charity_title = "", charity_link = "";
    /**
     * 300 is used until the live info response replaces it.
     */
    int hxbtime = 300;
    TextView dailyText = null;
    @Override
    public void onLPJoinGroupCallback(int code, String msg, boolean isFirst, UserData userData) {
        //进房间成功
        if(code == 0){
            // isLoginIM is true only after a failed join was reported, so "entered room" is shown
            // only as a recovery notice after a failure, and only once.
            if(isLoginIM) {
                isLoginIM = false;
                handleRoomMsg(false, new TCSimpleUserInfo("","","",0,0,0,0,0),
                        new SimpleTIMInfo("进入房间成功"));
            }
            //获取推流地址
            livePushHelper.getPusherUrl(publisherLiveid,publisherGroupid,publisherTitle,mPushHeadPic,
                    mPushNickname,mPushHeadPic,publisherLocation);
            return;
        }
        // The failure notice is shown once per run of failures. Later failures only reschedule the
        // retry and add no new chat lines.
        if(!isLoginIM){
            isLoginIM = true;
            handleRoomMsg(false, new TCSimpleUserInfo("","","",0,0,0,0,0),
                    new SimpleTIMInfo("进入房间失败，正在重试,code:"+code+"-"+msg));
        }
        //一秒后重试进群
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A retry that fires after the activity has started finishing is skipped, so
                // joining stops once the page is closing.
                if(!isFinishing())
                    lpChatRoomMgr.joinGroup(isFirst,userData,getSimpleUserInfo(),publisherGroupid);
            }
        },1000);
    }

    @Override
    public void onLPGroupDelete() {

    }

    @Override
    public void onLPSendMsgCallback(int code, TIMMessage timMessage) {

    }

    @Override
    public void onLiveInfoCallback(String response) {
        //主播信息返回
        int error_code = -1,viewer_count=0,userlevel=0,grade=0,gradeicon=0,isforbid=-1,minlevel=4,is_fubao=0,isLinkmic=0,
                is_showrobot=0,renqizhi = 0,specialgift_id=0,specialgift_jindu=0;
        String message = "",content_desc="",fubao_desc="",notice_message="",specialgift_tag="";
        try {
            JSONObject json = new JSONObject(response);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json,"message");
            // Fields are read only on error_code 0 with a data object present. Otherwise they keep
            // the defaults above, for example minlevel 4 and hxbtime 300.
            if (error_code == 0 && RegHelper.getJSONObjectText(json,"data")) {
                JSONObject dataObj = json.getJSONObject("data");
                serverUserId =  RegHelper.getJSONInt(dataObj,"uid");
                mPushUsername = RegHelper.getJSONString(dataObj,"username");
                mPushNickname = RegHelper.getJSONString(dataObj,"nickname");
                usertype =  RegHelper.getJSONInt(dataObj,"usertype");
                liveName =  RegHelper.getJSONString(dataObj,"name");
                mPushHeadPic =  RegHelper.getJSONString(dataObj,"picurl");
                mAttentionNum =  RegHelper.getJSONInt(dataObj,"attentionNum");
                viewer_count = RegHelper.getJSONInt(dataObj,"viewer_count");
                mFobiTotal = RegHelper.getJSONInt(dataObj,"amount_count");
                RegHelper.getJSONInt(dataObj,"open_ranking");
                isforbid =  RegHelper.getJSONInt(dataObj,"isforbid");
                guanchan_number = RegHelper.getJSONString(dataObj,"guanchan_number");
                charity_title = RegHelper.getJSONString(dataObj,"charity_title");
                charity_link = RegHelper.getJSONString(dataObj,"charity_link");
                is_showrobot = RegHelper.getJSONInt(dataObj,"is_showrobot");
                RegHelper.getJSONInt(dataObj,"is_showdailytask");
                RegHelper.getJSONInt(dataObj,"is_showfubao");
                content_desc = RegHelper.getJSONString(dataObj,"content_desc");
                userlevel = RegHelper.getJSONInt(dataObj,"userlevel");
                grade =  RegHelper.getJSONInt(dataObj,"grade");
                gradeicon =  RegHelper.getJSONInt(dataObj,"gradeicon");
                minlevel =  RegHelper.getJSONInt(dataObj,"minlevel");
                fubao_desc = RegHelper.getJSONString(dataObj,"fubao_desc");
                is_fubao =  RegHelper.getJSONInt(dataObj,"is_fubao");
                fubaorule_url =  RegHelper.getJSONString(dataObj,"fubaorule_url");
                notice_message =  RegHelper.getJSONString(dataObj,"message");
                isLinkmic =  RegHelper.getJSONInt(dataObj,"isLinkmic");
                mYuanLiTotal = RegHelper.getJSONInt(dataObj,"yuanlizhi");
                renqizhi =  RegHelper.getJSONInt(dataObj,"renqizhi");
                hxbtime =  RegHelper.getJSONInt(dataObj,"hxbtime");
                bigGiftAnimMenu=  RegHelper.getJSONInt(dataObj,"is_queue_gift");
                specialgift_id = RegHelper.getJSONInt(dataObj,"specialgift_id");
                specialgift_jindu = RegHelper.getJSONInt(dataObj,"specialgift_jindu");
                specialgift_tag =   RegHelper.getJSONString(dataObj,"specialgift_tag");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse failure is treated as an error. A null response is reported as a network
            // error, and any other failure as a JSON error.
            error_code = -1;
            message = getResources().getString(response == null ? R.string.network_exception : R.string.json_exception);
        }
        if(error_code == 0){
            UserData userData = appDefault.getUserData();
            if(userData != null) {
                userData.setUserlevel(userlevel);
                userData.setGrade(grade);
                userData.setGradeicon(gradeicon);
            }
            // updateUserData is called even when no user data exists, in which case it receives
            // null.
            appDefault.updateUserData(userData);
            isGroupClose = (isforbid == 1)?true:false;
            TCUtils.showCirclepicWithUrl(this,userImage, mPushHeadPic, R.drawable.head_photo_default);
            userName.setText(TCUtils.getLimitString(mPushNickname,10));
            // The viewer count never goes down because of this response. If the local count is 12
            // and the server reports 8, 12 stays on screen.
            publisherMembernum = (publisherMembernum > viewer_count)? publisherMembernum:viewer_count;
            txtUserNumber.setText("观众:"+publisherMembernum);
            guanchanText.setText("人气:"+renqizhi);
            // Anchors with usertype 11 show their 愿力 total and a 供养 ranking label. All others show
            // the 福币 total and a 赞赏 label.
            fobiText.setText((usertype == 11)?"愿力: "+mYuanLiTotal:"福币: "+ mFobiTotal);
            linThisRankList.setText((usertype == 11)?"供养\n榜单":"赞赏\n榜单");
            mSpecailGift.setSpecialData(specialgift_id,specialgift_jindu);
            txtCloseContent.setText(specialgift_tag);
            //default IM msg
            handleRoomMsg(false, new TCSimpleUserInfo("","","",0,0,0,0,0),
                    new SimpleTIMInfo(content_desc));
            if(marqueeManager != null) {
                marqueeManager.setFubaoMarqueeControl(1, fubao_desc);
                // An empty notice sends mode 3 with the clear key, which removes the notice
                // marquee. A non-empty notice is sent as mode 2 with its text.
                marqueeManager.setFubaoMarqueeControl(TextUtils.isEmpty(notice_message) ? 3 : 2,
                        TextUtils.isEmpty(notice_message) ? "Marquee_Notice_Clear" : notice_message);
            }
            setFuBaoIconAnim((is_fubao == 1)?true:false);

            // minlevel falls back to 4 when the server sends no data.
            memberInUtils.setMemberMinLevel(minlevel);
            //更新主播的连麦状态
            imgLinkSwitch.setSelected((isLinkmic == 1)?true:false);
            if(virtualHelper != null) {
                virtualHelper.setVirtualShow((is_showrobot == 1)?true:false);
            }
            //验证主播

            verifyTimer = new CountDownTimer(120000, 1000) {

                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    if(livePushHelper != null) {
                        livePushHelper.setLivePush(serverUserId, publisherLiveid);
                    }
                }
            };
            verifyTimer.start();
            //获取在线用户列表
            livePushHelper.getUserList(appDefault.getUserData(),serverUserId);
        }else{
            // Error code 2 opens the login page for a result, and the message is still shown as a
            // toast.
            if(error_code == 2) {
                Intent intent = new Intent(this, LoginPage.class);
                startActivityForResult(intent, 1);
            }
            doToast(message);
        }
    }

    @Override
    public void onViewDismiss(boolean dismiss) {
        // isPageCover is always the inverse of dismiss. Banners are refreshed only when the
        // covering view goes away.
        isPageCover = (dismiss == true)?false:true;
        setJumpScreen(dismiss);
        if(dismiss && livePushHelper != null){
            livePushHelper.getListBannerData(appDefault.getUserData());
        }
    }

    @Override
    public void onBackAnchorInfo(boolean isAnchor) {
        // The anchor's info dialog is reopened only while isLiveClose() holds.
        if(userInfoDialog != null && isLiveClose()){
            userInfoDialog.show();
        }
    }

    @Override
    public void onSetWebView(String url) {
        setWebViewPage(false, "什么是愿力值", url, 0,false);
    }
    private long mLastClickTime = 0;
    @Override
    public void onWebItemListener(int webType, int shareType, int id) {
        if (webType == 1) {
            // Taps are throttled. The first one always opens the share dialog; later ones open it
            // only when more than 1000 ms have passed since the previous tap.
            if (0 == mLastClickTime) {
                liveShareDialog.intialize(this,0);
                liveShareDialog.setShareData(0,shareType,id,false);
                liveShareDialog.show();
            } else if (System.currentTimeMillis() - mLastClickTime > 1000) {
                liveShareDialog.intialize(this,0);
                liveShareDialog.setShareData(0,shareType,id,false);
                liveShareDialog.show();
            }
            // This is updated even when a tap was ignored. Taps 600 ms apart, for example, keep
            // pushing the window forward and never reopen the dialog.
            mLastClickTime = System.currentTimeMillis();
        } else if(webType == 2){
            if(livePushHelper != null){
                livePushHelper.getDailyData();
            }
        }
    }

    @Override
    public void onJavaScriptShare(int type,int liveid,String file_id) {
        // The share dialog is posted through mHandler, so it is shown on the looper thread that
        // created mHandler rather than on the thread that invoked the script callback.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                liveShareDialog.setShareData(1,type,file_id,liveid,false);
                liveShareDialog.show();
            }
        });

    }

    @Override
    public void onJavaScriptLogin() {
    }

    @Override
    public void onJavaScriptRecharge() {
        Intent intent = new Intent(this, VoucherCenterPage.class);
        intent.putExtra("fromtype",1);
        startActivityForResult(intent,1);
    }

    @Override
    public void onLiveFieldGag(int codeType, int serverUserId, String nickname, String IMUserId, int flagStatus) {
        if(codeType == 1){
            handleFiledControlMsg(getSimpleUserInfo(),new SimpleTIMInfo(String.valueOf(serverUserId),nickname,IMUserId,String.valueOf(flagStatus)));
        } else if(codeType == 2){
            handleGagMember(true, getSimpleUserInfo(),new SimpleTIMInfo(IMUserId,nickname,IMUserId,String.valueOf(flagStatus)));
        } else if(codeType == 3){
            // codeType 3 asks for login when there is no user. Otherwise it only closes the
            // dialog.
            if(appDefault.getUserData() == null){
                startLoginRequest();
            } else {
                fieldGagDialog.dismiss();
            }
        }
    }

    @Override
    public void onLivePullBlack(int codeType, int serverUserId, String nickname, String IMUserId, int flagStatus) {
        switch (codeType){
            case 2:
                // The trailing 1 selects the blacklist form of the message. The empty third
                // argument means no IM id is carried separately.
                handleGagMember(true, getSimpleUserInfo(),new SimpleTIMInfo(IMUserId,nickname,"",String.valueOf(flagStatus),1));
                break;
            case 3:
                // As with the gag dialog, code 3 either starts login or closes the blacklist
                // dialog; other codes besides 2 are ignored.
                if(appDefault.getUserData() == null){
                    startLoginRequest();
                }else {
                    blackListDialog.dismiss();
                }
                break;
        }
    }

    @Override
    public void onDailyCallback(int nums, String text) {
        if(dailyText != null){
            // An empty text hides the daily label but still sets it, so later text needs no extra
            // reset.
            dailyText.setVisibility((TextUtils.isEmpty(text))?View.GONE:View.VISIBLE);
            dailyText.setText(text);
        }
    }

    @Override
    public void onLiveTypeCallback(int error, boolean isSelected, int selTypeid, String selName, List<WheelView.Item> list) {
        // Nothing happens on an error or an empty list. The selection dialog is built only from
        // the first non-empty list; later lists change only the selected label.
        if(error == 0 && list != null && list.size()>0){
            if(isSelected){
                txtLiveKinds.setText(selName);
                // The type id is kept in the view's tag so it can be read back together with the
                // shown name.
                txtLiveKinds.setTag(selTypeid);
            }
            if(selectLiveKinds == null) {
                selectLiveKinds = new SelectEducationDialog(this, 3);
                selectLiveKinds.setOfferingsTitle("直播类型分类");
                selectLiveKinds.setOfferingsSubmit("确定");
                selectLiveKinds.setListData(list);
                selectLiveKinds.setSelectItemListener(new SelectEducationDialog.OnSelectItemListener() {
                    @Override
                    public void onSubmit(WheelView.Item item) {
                        if(item != null){
                            txtLiveKinds.setText(item.getName());
                            txtLiveKinds.setTag(item.getTypeid());
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onMemberGagCallback(TCChatEntity tcChatEntity, int isShutup,int liveid) {
        // The open user dialog is updated first, so its shutup and black state matches what is
        // broadcast next.
        if(userInfoDialog != null && userInfoDialog.isShowing()){
            userInfoDialog.setShutupAndBlack(tcChatEntity.getIdentifier(),liveid,isShutup);
        }
        // liveid 0 sends the same blacklist form as the blacklist dialog. Any other liveid sends
        // the plain gag message.
        if(liveid == 0) {
            handleGagMember(true, getSimpleUserInfo(),
                    new SimpleTIMInfo(tcChatEntity.getIdentifier(), tcChatEntity.getNickName(), "",
                            String.valueOf(isShutup),1));
        } else {
            handleGagMember(true, getSimpleUserInfo(),
                    new SimpleTIMInfo(tcChatEntity.getIdentifier(), tcChatEntity.getNickName(), "", String.valueOf(isShutup)));
        }
    }

    @Override
    public void onGroupGagCallback(int isShutup) {
        // isGroupClose must be updated before the menu reads it in onPushMuteCallback.
        isGroupClose = (isShutup == 1)?true:false;
        handleGagGroup(true, getSimpleUserInfo(),new SimpleTIMInfo(String.valueOf(isShutup)));
    }

    @Override
    public void onPushMuteCallback(boolean Mute) {
        // The mute state and menu change only while the video view exists. Otherwise the request
        // is dropped without a toast.
        if(txcloudVideoView != null){
            isMute = Mute;
            moreMenuDialog.setShowingData(isMute,isGroupClose);

            txcloudVideoView.setMute(isMute);
            doToast((isMute)?"已关闭声音":"已开启声音");
        }
    }

    @Override
    public void onPublisherCloseCallback(String msg) {
        if(msgText != null) {
            msgText.setText(msg);
        }
    }

    private void setRightViewShow(int screenMode,boolean isShow){
        // Screen mode 1 toggles the four overlay controls. Any other mode toggles only menuLayout.
        if(screenMode == 1){
            closePushImage.setVisibility((isShow)?View.VISIBLE:View.GONE);
            networkText.setVisibility((isShow)?View.VISIBLE:View.GONE);
            rightMenuLayout.setVisibility((isShow)?View.VISIBLE:View.GONE);
            heartImage.setVisibility((isShow)?View.VISIBLE:View.GONE);
        } else {
            menuLayout.setVisibility((isShow)?View.VISIBLE:View.GONE);
        }
    }

    @Override
    public void onLiveBannersList(int error_code, String message, List<LiveRightMenu> datalist) {
        if (error_code == 0) {
            if (rightMenuLayout != null) {
                // Old menu entries are removed before rebuilding, so repeated banner refreshes do
                // not stack duplicates.
                rightMenuLayout.removeAllViews();
                setRightMenuView(datalist);
            }
        }else{
            doToast(message);
        }
    }

}
