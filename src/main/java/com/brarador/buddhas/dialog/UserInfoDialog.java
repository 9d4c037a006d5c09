/*
 * Shows another user's profile in a live room as a dialog, filled from an HTTP lookup, and turns
 * its buttons (follow, report, private message, mute, blacklist) into network requests or listener
 * callbacks. The constructor picks a portrait or landscape layout, and intialize binds the views
 * and the fixed report reasons. The caller then calls initUserId, which clears the previous user's
 * values and starts getUserInfo; that request's reply goes to setUserInfoData, which sets userId
 * and the follow, mute and blacklist flags. Until a reply succeeds, userId stays -1 and the action
 * buttons only show a wait message. Follow and report requests show a shared loading overlay and
 * handle their replies in onAttentionResult and onReportResult.
 */
package com.brarador.buddhas.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarador.buddhas.App;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.tencent.logic.TCChatEntity;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.HeadPortraitView;
import com.brarador.buddhas.widget.WrapListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The dialog is the single click listener for every registered view, and onClick tells them apart
 * by view id.
 */
public class UserInfoDialog extends Dialog implements View.OnClickListener{

    /**
     * Action codes passed as the value argument of onUserInfoCallBack. Codes 1 to 4 come from
     * button taps and expired-login replies; 5 and 6 are sent only from dismiss, when the dialog
     * was opened with flag 5 or 6.
     */
    public static final int UserInfo_Login = 1;             //跳转登录页面
    public static final int UserInfo_Message = 2;           //发送消息
    public static final int UserInfo_Forbid = 3;            //禁言
    public static final int UserInfo_PullBlack = 4;         //拉黑
    public static final int UserInfo_To_Rank = 5;           //跳转排行榜
    public static final int UserInfo_To_Desire = 6;

    /********screenMode = 0竖屏 = 1横屏***********/
    int screenMode;

    /**
     * Optional. When it is null, the login-redirect branches in onClick are skipped and fall
     * through to the normal action.
     */
    OnUserInfoCallBack mListener = null;
    /**
     * One instance serves both the follow and the report loading overlays.
     */
    AnimationDrawable animationDrawable = null;                         //加载框动画
    Context mContext = null;

    View infoFrame = null;                                          //资料主体显示
    HeadPortraitView headPortraitView = null;                       //头像
    FrameLayout gradeFrame = null;                                  //等级框
    ImageView gradeImage = null;                                    //等级图标
    TextView gradeText = null;                                      //等级名称
    TextView userName = null;                                       //用户昵称
    TextView fobiText = null;                                       //观禅号
    TextView qinjinText = null;                                     //亲近值
    TextView txtIntroduce = null;                                   //简介
    TextView attentText = null;                                     //关注
    TextView reportText = null;                                     //举报
    TextView txtMessageAnchor = null;                               //密聊
    TextView vForbid = null;                                        //禁言
    TextView vPullBlack = null;                                     //黑名单
    View line1View = null;                                          //线
    View line2View = null;                                          //线
    View line3View = null;                                          //线
    View closeImage = null;                                         //关闭按钮
    View bottomView = null;                                         //底部背景
    View bottomLayout = null;                                       //底部按钮

    View reportFrame = null;                                        //举报信息列表
    WrapListView listView=null;                                     //举报列表
    TextView reportBttn = null;                                     //返回按钮
    List<ReportObject> reportlist = null;                           //数据
    ReportAdapter mAdapter = null;                                  //adapter

    FrameLayout loadFrame = null;                                   //加载框
    ImageView loadImage = null;                                     //加载动画

    App appDefault = null;
    /**
     * Entity of the user being shown. It must be set by initUserId before setShutupAndBlack or any
     * callback uses it, and a lookup by id overwrites its identifier with the server's username.
     */
    TCChatEntity data = null;
    int VChatRoomID = 0;                                            //房间id
    /**
     * The raw flag given to initUserId. It is kept so that dismiss can pick a navigation callback
     * for values 5 and 6, even though the lookup itself only ever uses 0 or 1.
     */
    int flag = -1;
    /**
     * Uid of the shown user, or -1 while a lookup is pending or has not succeeded. Follow,
     * message, mute and blacklist taps are blocked while it is -1.
     */
    int userId = -1;
    int anchorid = 0;
    /**
     * 1 when the current user follows the shown user. It is sent as the request flag and flipped
     * locally after a successful follow request.
     */
    int isAttention = 0;
    int isShutup = 0;       //禁言、解除禁言
    int isBlack = 0;        //拉黑、解除黑名单

    /**
     * A screenMode of 1 selects the right-side style and the landscape layout; any other value
     * selects the bottom style and the portrait layout.
     */
    public UserInfoDialog(Context context, int screenMode) {
        super(context, screenMode == 1 ? R.style.dialogStyleLiveRight : R.style.dialogStyleLiveBottom);
        setCanceledOnTouchOutside(false);
        setContentView(screenMode == 1 ? R.layout.dialog_user_info_landscape : R.layout.dialog_user_info_portrait);
        animationDrawable = (AnimationDrawable) context.getResources().getDrawable(R.drawable.ic_loading);
        mContext = context;

        // Both branches set width and height to -1, which is MATCH_PARENT, so the window fills the
        // screen in either orientation.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        if (screenMode == 1){
            params.width = -1;
            params.height = -1;
        }else {
            params.width = -1;
            params.height = -1;
        }
        getWindow().setAttributes(params);
        // Must run after setContentView, because intialize finds every view in the content that
        // was just set.
        intialize(context, screenMode);
    }

    protected UserInfoDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, R.style.dialogStyle);
        intialize(context, 0);
    }

    /**
     * Defaults to portrait mode.
     */
    public UserInfoDialog(Context context){
        this(context, 0);
    }

    /**
     * Binds the views, builds the report reasons, registers the click listeners and wires the
     * report list.
     */
    private void intialize(Context context, int screenMode) {
        this.screenMode = screenMode;
        View rootFrame = findViewById(R.id.rootFrame);
        headPortraitView = (HeadPortraitView) findViewById(R.id.headPortraitView);
        infoFrame = findViewById(R.id.infoFrame);
        gradeFrame = (FrameLayout) findViewById(R.id.gradeFrame);
        gradeImage = (ImageView) findViewById(R.id.gradeImage);
        gradeText = (TextView) findViewById(R.id.gradeText);
        userName = (TextView) findViewById(R.id.userName);
        fobiText = (TextView) findViewById(R.id.fobiText);
        qinjinText = (TextView) findViewById(R.id.qinjinText);
        attentText = (TextView) findViewById(R.id.attentText);
        txtIntroduce = (TextView) findViewById(R.id.txtIntroduce);
        reportText = (TextView) findViewById(R.id.reportText);
        txtMessageAnchor = (TextView) findViewById(R.id.txtMessageAnchor);
        vForbid = (TextView) findViewById(R.id.vForbid);
        vPullBlack = (TextView) findViewById(R.id.vPullBlack);
        closeImage = findViewById(R.id.closeImage);
        bottomView = findViewById(R.id.bottomView);
        bottomLayout = findViewById(R.id.bottomLayout);
        line1View = findViewById(R.id.line1View);
        line2View = findViewById(R.id.line2View);
        line3View = findViewById(R.id.line3View);

        reportFrame = findViewById(R.id.reportFrame);
        listView = (WrapListView) findViewById(R.id.listView);
        reportBttn = (TextView)findViewById(R.id.reportBttn);

        loadFrame = (FrameLayout)findViewById(R.id.loadFrame);
        loadImage = (ImageView) findViewById(R.id.loadImage);

        // Grade and closeness stay hidden until a successful reply decides whether to show them.
        gradeFrame.setVisibility(View.GONE);    //等级标记
        qinjinText.setVisibility(View.GONE);    //亲近标记
        // Five fixed reasons. Each item's text is also the exact content string sent in the report
        // request.
        reportlist = new ArrayList<>();
        reportlist.add(new ReportObject("广告欺骗"));
        reportlist.add(new ReportObject("骚扰谩骂"));
        reportlist.add(new ReportObject("反动政治"));
        reportlist.add(new ReportObject("淫秽色情"));
        reportlist.add(new ReportObject("其他内容"));

        // rootFrame works as a backdrop: a tap on it closes the dialog, or returns from the report
        // panel to the info panel.
        rootFrame.setOnClickListener(this);
        // loadFrame and reportFrame have no case in onClick. Registering them makes them
        // clickable, so taps on them are consumed and do nothing instead of reaching a parent
        // view.
        loadFrame.setOnClickListener(this);
        reportText.setOnClickListener(this);
        closeImage.setOnClickListener(this);
        attentText.setOnClickListener(this);
        reportFrame.setOnClickListener(this);
        reportBttn.setOnClickListener(this);
        txtMessageAnchor.setOnClickListener(this);
        vForbid.setOnClickListener(this);
        vPullBlack.setOnClickListener(this);

        // The adapter holds the same list object, so flipping the selected flags in reportlist
        // changes what it draws.
        mAdapter = new ReportAdapter(LayoutInflater.from(context), screenMode, reportlist);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks only the tapped reason as selected, redraws, and sends the report right
                // away with that reason, with no confirm step.
                ReportObject data = reportlist.get(position);
                for(ReportObject object: reportlist){
                    object.selected = object == data ? true : false;
                }
                mAdapter.updateListAdapter(reportlist);
                setReportSendData(data.valuesMsg);
            }
        });
    }

    /**
     * Applies a mute or blacklist change only when name matches the shown user's identifier, which
     * requires data to be set. A liveid of 0 writes the value to both isBlack and isShutup. For
     * example, liveid 0 with isShutup 1 switches both buttons to their undo labels, while any
     * other liveid updates only the mute button.
     */
    public void setShutupAndBlack(String name, int liveid, int isShutup) {
        if (name.equals(data.getIdentifier())){
            if (liveid == 0){
                this.isBlack = isShutup;
                vPullBlack.setText(isBlack == 1 ? "解除\n黑名单" : "拉黑");
                this.isShutup = isShutup;
                vForbid.setText(this.isShutup == 1 ? "解除禁言" : "禁言");
            }else {
                this.isShutup = isShutup;
                vForbid.setText(this.isShutup == 1 ? "解除禁言" : "禁言");
            }
        }
    }

    /**
     * The dialog is reused between users, so every profile field is cleared first; otherwise the
     * old user's details would show until the new reply arrives.
     */
    public void initUserId(final TCChatEntity data, final int anchorid, final int liveid, final int flag, boolean isAdmin, boolean isAnchor) {
        this.flag = flag;
        this.data = data;
        appDefault = App.getApplication();
        headPortraitView.userImage.setImageResource(0);
        userName.setText("");
        fobiText.setText("观禅号:--");
        qinjinText.setText("亲近值:--");
        txtIntroduce.setText("");
        gradeFrame.setVisibility(View.GONE);
        gradeImage.setImageResource(0);
        gradeText.setText("");

        // The blacklist button and its divider appear only for the anchor; the mute button and its
        // divider appear for the anchor or an admin.
        vPullBlack.setVisibility(isAnchor ? View.VISIBLE : View.GONE);
        line3View.setVisibility(isAnchor ? View.VISIBLE : View.GONE);
        vForbid.setVisibility((isAnchor || isAdmin) ? View.VISIBLE : View.GONE);
        line2View.setVisibility((isAnchor || isAdmin) ? View.VISIBLE : View.GONE);
        // Only flag 1 looks up by username; every other value, including 5 and 6, looks up by user
        // id.
        getUserInfo(data.getIdentifier(), anchorid, liveid, flag == 1 ? 1 : 0);
    }

    /**
     * Resets userId to -1 before the request so that taps wait for fresh data. It reads
     * appDefault, which only initUserId assigns, so initUserId must be called at least once before
     * this method.
     */
    public void getUserInfo(final String touserid, final int anchorid,final int liveid, final int flag){
        VChatRoomID = liveid;
        this.anchorid = anchorid;
        userId = -1;
        // With no network it only shows a toast, so userId stays -1 and the buttons keep asking
        // the user to wait.
        if (!RegHelper.isNetwork(mContext)){
            Toast.makeText(mContext, R.string.no_network,Toast.LENGTH_SHORT).show();
        }else {
            UserData userData = appDefault.getUserData();
            JSONObject json = new JSONObject();
            try {
                // When logged out, userid and token are sent as empty strings.
                json.put("userid", userData == null ? "" : userData.getUserid());
                json.put("token", userData == null ? "" : userData.getToken());
                json.put("anchorid", anchorid);
                json.put("touserid", touserid);
                json.put("liveid", liveid);
                json.put("flag", flag);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Both outcomes go through setUserInfoData. A transport error passes null, which that
            // method reports as a network exception.
            HttpRequest.getInstance().executePost(false, Constants.API_LIVE_USERINFO, json, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String response) {
                    setUserInfoData(response, flag, touserid);
                }

                @Override
                public void onErrorResult(String errorMsg) {
                    setUserInfoData(null, flag, touserid);
                }
            });
        }
    }

    /**
     * flag -- 0 按用户id查询，1 按用户名查询
     * touserid -- 用户id或用户名
     * @param response
     */
    public void setUserInfoData(String response, final int flag, final String touserid){
        // These locals shadow the fields of the same names. They are copied to the fields only
        // when error_code is 0, so a failed reply leaves the previous state in place.
        int error_code = -1, uid=0, isAttention=0, isShutup=0, isBlack=0, usertype=0;
        String message = "", username = "",pusherPicurl = "",pusherNickname = "",guanchanNumber = "",
                introduce = "";
        int avatarLight=0, grade=0, gradeicon=0, amount=0;
        try {
            JSONObject json = new JSONObject(response);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
            if (error_code == 0){
                // If the reply has error_code 0 but no data object, the defaults remain and userId
                // becomes 0, not -1, which unlocks the action buttons.
                if (RegHelper.getJSONObjectText(json, "data")) {
                    json = json.getJSONObject("data");
                    uid = RegHelper.getJSONInt(json, "uid");
                    isAttention = RegHelper.getJSONInt(json, "isAttention");
                    isBlack = RegHelper.getJSONInt(json, "isBlack");
                    isShutup = RegHelper.getJSONInt(json, "isShutup");
                    username = RegHelper.getJSONString(json, "username");
                    pusherPicurl = RegHelper.getJSONString(json, "picurl");
                    pusherNickname = RegHelper.getJSONString(json, "nickname");
                    guanchanNumber = RegHelper.getJSONString(json, "guanchan_number");
                    introduce = RegHelper.getJSONString(json, "idiograph");
                    avatarLight = RegHelper.getJSONInt(json, "avatarLight");
                    grade = RegHelper.getJSONInt(json, "grade");
                    gradeicon = RegHelper.getJSONInt(json, "gradeicon");
                    amount = RegHelper.getJSONInt(json, "amount");
                    usertype = RegHelper.getJSONInt(json, "usertype");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            // When parsing throws, the toast message depends on whether response was null (the
            // network error path) or was non-null text that was not valid JSON.
            message = mContext.getResources().getString(response==null?R.string.network_exception:R.string.json_exception);
        }
        if (error_code == 0){
            this.userId = uid;
            this.isAttention = isAttention;
            this.isShutup = isShutup;
            this.isBlack = isBlack;
            // avatarLight equal to 1 turns on the portrait's cover overlay.
            headPortraitView.setImageCover(avatarLight == 1 ? true : false);
            TCUtils.showCirclepicWithUrl(mContext, headPortraitView.userImage, pusherPicurl, R.drawable.head_photo_default);
            userName.setText(pusherNickname);
            fobiText.setText("观禅号:" + guanchanNumber);
            // A usertype of 11 hides the closeness line; every other usertype shows it.
            qinjinText.setVisibility(usertype == 11 ? View.GONE : View.VISIBLE);
            qinjinText.setText("亲近值:" + amount);
            txtIntroduce.setText(TextUtils.isEmpty(introduce) ? "这个人很忙，忘记签名了。" : introduce);
            // The lookup result is used as a drawable resource id, and a value of 0 or less means
            // there is no icon. In that case the whole grade frame is hidden and the image and
            // text are left cleared.
            gradeFrame.setVisibility(RegHelper.getGradeRectangle212Icon(gradeicon) > 0 ? View.VISIBLE : View.GONE);
            if (RegHelper.getGradeRectangle212Icon(gradeicon) > 0){
                gradeImage.setImageResource(RegHelper.getGradeRectangle212Icon(gradeicon));
                gradeText.setText(RegHelper.getGradeRectangle212Values(grade));
            }

            UserData userData = appDefault.getUserData();
            // In id mode the identifier is replaced with the username, so that setShutupAndBlack,
            // which compares names, matches later updates for this user.
            if (flag == 0) data.setIdentifier(username);
            if (userData != null){
                // Hides the action bar and the report link when the profile is the viewer's own.
                // For example, in id mode with touserid "123" and a logged-in userid of 123,
                // isHide is true.
                boolean isHide = flag == 0 ? touserid.equals(""+userData.getUserid()) : touserid.equals(userData.getUsername());
                bottomLayout.setVisibility(isHide ? View.GONE : View.VISIBLE);
                bottomView.setVisibility(isHide ? View.GONE : View.VISIBLE);
                reportText.setVisibility(isHide ? View.GONE : View.VISIBLE);
                if (!isHide){
                    attentText.setSelected(isAttention == 1);
                    attentText.setTextColor(attentText.isSelected() ? 0xFF979797 : 0xFF04A936);
                    attentText.setText(attentText.isSelected() ? "取消关注" : "+关注");
                    vForbid.setText(isShutup == 1 ? "解除禁言" : "禁言");
                    vPullBlack.setText(isBlack == 1 ? "解除\n黑名单" : "拉黑");
                }
            }else {
                attentText.setTextColor(0xFF04A936);
                attentText.setText("+关注");
            }
        }else {
            // On failure the fields keep their previous values, and userId stays at the -1 set by
            // getUserInfo.
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
        }
    }

    public void setOnUserInfoCallBack(OnUserInfoCallBack mListener){
        this.mListener = mListener;
    }

    @Override
    public void show() {
        super.show();
        if (mListener != null){
            mListener.onDismiss(false);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (mListener != null){
            if (flag == 5){
                mListener.onUserInfoCallBack(UserInfo_To_Rank, data, userId, 0);
            }else if (flag == 6){
                mListener.onUserInfoCallBack(UserInfo_To_Desire, data, userId, 0);
            }
            mListener.onDismiss(true);
        }
    }

    @Override
    public void onClick(View v) {
        UserData userData = App.getApplication().getUserData();
        switch (v.getId()) {
            case R.id.rootFrame:            //隐藏 or 显示
                if (reportFrame.getVisibility() == View.GONE){
                    dismiss();
                }else {
                    reportFrame.setVisibility(View.GONE);
                    infoFrame.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.reportText:           //举报
                // The report panel needs a login only when a listener can handle the redirect;
                // with no listener, the panel opens even when logged out.
                if (userData == null && mListener != null){
                    dismiss();
                    mListener.onUserInfoCallBack(UserInfo_Login, data, userId, 0);
                }else {
                    reportFrame.setVisibility(View.VISIBLE);
                    infoFrame.setVisibility(View.GONE);
                }
                break;
            case R.id.closeImage:           //隐藏对话框
                dismiss();
                break;
            case R.id.attentText:           //关注
                if (userData == null && mListener != null){ //跳转登录界面
                    dismiss();
                    mListener.onUserInfoCallBack(UserInfo_Login, data, userId, 0);
                }else {
                    // Blocks the tap until a lookup has set userId.
                    if (userId == -1){
                        Toast.makeText(getContext(), "请稍等，还没加载出来...", Toast.LENGTH_SHORT).show();
                    }else {
                        setAttentionSendData(isAttention);
                    }
                }
                break;
            case R.id.txtMessageAnchor:     //密聊
                if (userData == null && mListener != null){
                    dismiss();
                    mListener.onUserInfoCallBack(UserInfo_Login, data, userId, 0);
                }else {
                    if (userId == -1){
                        Toast.makeText(getContext(), "请稍等，还没加载出来...", Toast.LENGTH_SHORT).show();
                    }else {
                        // The message callback runs before dismiss. With flag 5 or 6, dismiss then
                        // also sends the rank or desire callback.
                        if (mListener != null){mListener.onUserInfoCallBack(UserInfo_Message, data, userId, 0);}
                        dismiss();
                    }
                }
                break;
            case R.id.reportBttn:           //返回
                reportFrame.setVisibility(View.GONE);
                infoFrame.setVisibility(View.VISIBLE);
                break;
            case R.id.vForbid:              //禁言
                // Unlike the report, follow and message branches, this one sends the login
                // callback before dismissing.
                if (userData == null && mListener != null){ //跳转登录界面
                    mListener.onUserInfoCallBack(UserInfo_Login, data, userId, 0);
                    dismiss();
                }else {
                    if (userId == -1){
                        Toast.makeText(getContext(), "请稍等，还没加载出来...", Toast.LENGTH_SHORT).show();
                    }else {
                        // Passes the current isShutup so the listener knows whether to mute or
                        // unmute; no label changes here until setShutupAndBlack is called.
                        if (mListener != null){ mListener.onUserInfoCallBack(UserInfo_Forbid, data, userId, isShutup);}
                    }
                }
                break;
            case R.id.vPullBlack:           //拉黑
                if (userData == null && mListener != null){ //跳转登录界面
                    mListener.onUserInfoCallBack(UserInfo_Login, data, userId, 0);
                    dismiss();
                }else {
                    if (userId == -1){
                        Toast.makeText(getContext(), "请稍等，还没加载出来...", Toast.LENGTH_SHORT).show();
                    }else {
                        // Passes the current isBlack in the fourth argument for the same reason.
                        if (mListener != null){mListener.onUserInfoCallBack(UserInfo_PullBlack, data, userId, isBlack);}
                    }
                }
                break;
        }
    }

    /**
     * 设置关注 or 取消
     */
    private void setAttentionSendData(int flag){
        if (RegHelper.isNetwork(mContext)){
            loadImage.setImageDrawable(animationDrawable);
            loadFrame.setVisibility(View.VISIBLE);
            animationDrawable.start();
            JSONObject json = new JSONObject();
            UserData userData = appDefault.getUserData();
            try {
                json.put("Action", "ChangeCount");
                json.put("userid", userData == null ? "" : userData.getUserid());
                json.put("token", userData == null ? "" : userData.getToken());
                // The anchorid key carries the uid of the user being shown, not the room's anchor.
                json.put("anchorid", userId);
                json.put("flag", flag);
            } catch (Exception e) {
                e.printStackTrace();
            }
            HttpRequest.getInstance().executePost(false, Constants.API_BOOKING_FOLLOW_BTN, json, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String response) {
                    onAttentionResult(response);
                }

                @Override
                public void onErrorResult(String errorMsg) {
                    onAttentionResult(null);
                }
            });
        }
    }

    //关注，取消关注结果回调
    private void onAttentionResult(String response){
        loadImage.setImageDrawable(null);
        loadFrame.setVisibility(View.GONE);
        int error_code = -1;
        String message = "";
        try {
            JSONObject json = new JSONObject(response);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = mContext.getResources().getString(response==null?R.string.network_exception:R.string.json_exception);
        }
        if (error_code == 0){
            // For example, 0 becomes 1, and the label switches to the unfollow text in grey; from
            // 1 it becomes 0, with the follow text in green.
            isAttention = (isAttention == 0) ? 1 : 0;
            attentText.setSelected(isAttention == 1 ? true : false);
            attentText.setTextColor(attentText.isSelected() ? 0xFF979797 : 0xFF04A936);
            attentText.setText(attentText.isSelected() ? "取消关注" : "+关注");
        }else {
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            // An error_code of 2 asks the listener for the login page but leaves the dialog open.
            if (error_code == 2){   //登录失效
                if (mListener != null){
                    mListener.onUserInfoCallBack(UserInfo_Login, data, userId, 0);
                }
            }
        }
    }

    /**
     * 设置举报内容
     * @param contentMsg 举报的内容
     */
    private void setReportSendData(String contentMsg){
        if (RegHelper.isNetwork(mContext)){
            loadImage.setImageDrawable(animationDrawable);
            loadFrame.setVisibility(View.VISIBLE);
            animationDrawable.start();
            JSONObject json = new JSONObject();
            UserData userData = appDefault.getUserData();
            try {
                json.put("Action", "ChangeCount");
                json.put("userid", userData == null ? "" : userData.getUserid());
                json.put("token", userData == null ? "" : userData.getToken());
                json.put("anchorid", userId);
                json.put("liveid", VChatRoomID);
                json.put("content", contentMsg);
            } catch (Exception e) {
                e.printStackTrace();
            }
            HttpRequest.getInstance().executePost(false, Constants.API_GET_REPORT_COMMIT, json, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String response) {
                    onReportResult(response);
                }

                @Override
                public void onErrorResult(String errorMsg) {
                    onReportResult(null);
                }
            });
        }
    }

    //举报结果回调
    private void onReportResult(String response){
        loadImage.setImageDrawable(null);
        loadFrame.setVisibility(View.GONE);
        int error_code = -1;
        String message = "";
        try {
            JSONObject json = new JSONObject(response);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = mContext.getResources().getString(response==null?R.string.network_exception:R.string.json_exception);
        }
        // On success it goes back to the info panel and clears every selection, so the next report
        // starts with nothing selected.
        if (error_code == 0){
            reportFrame.setVisibility(View.GONE);
            infoFrame.setVisibility(View.VISIBLE);
            for (ReportObject object: reportlist){
                object.selected = false;
            }
            mAdapter.updateListAdapter(reportlist);
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
        }else {
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            if (error_code == 2){   //登录失效
                if (mListener != null){
                    mListener.onUserInfoCallBack(UserInfo_Login, data, userId, 0);
                }
            }
        }
    }

    /**
     * One report reason. selected drives the highlight in ReportAdapter.
     */
    class ReportObject{
        String valuesMsg;
        boolean selected;
        public ReportObject(String valuesMsg){
            this.valuesMsg = valuesMsg;
            this.selected = false;
        }
    }

    /**
     * Draws the report reasons, using the landscape item layout when screenMode is 1.
     */
    class ReportAdapter extends BaseAdapter{
        LayoutInflater inflater;
        int screenMode;
        List<ReportObject> datalist;
        public ReportAdapter(LayoutInflater inflater, int screenMode, List<ReportObject> datalist){
            this.inflater = inflater;
            this.screenMode = screenMode;
            this.datalist = datalist;
        }
        /**
         * The caller passes the same list the adapter already holds, so the assignment keeps it
         * and the notify call forces a redraw.
         */
        public void updateListAdapter(List<ReportObject> datalist){
            this.datalist = datalist;
            this.notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            return datalist.size();
        }
        @Override
        public Object getItem(int position) {
            return datalist.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their inflated layout, and only the text and selected state are
            // set again below.
            if (convertView == null){
                convertView = inflater.inflate(screenMode == 1 ? R.layout.item_report_view_lands : R.layout.item_report_view, null);
            }
            TextView reportText = (TextView) convertView.findViewById(R.id.reportText);
            ReportObject data = datalist.get(position);
            reportText.setText(data.valuesMsg);
            // The selected state is set on every bind, so a recycled row never keeps the previous
            // item's highlight.
            reportText.setSelected(data.selected);
            return convertView;
        }
    }

    /**
     * Implemented by the host screen. onUserInfoCallBack receives an action code, the shown
     * entity, its userId and, for mute or blacklist, the current state (0 otherwise). onDismiss
     * receives false when the dialog shows and true when it closes.
     */
    public interface OnUserInfoCallBack{
        void onUserInfoCallBack(int value, TCChatEntity data, int anchroid, int isBlack);//value: UserInfo_* 操作类型
        void onDismiss(boolean isTrue);             //false ： 对话框显示, true ： 对话框关闭
    }
}
