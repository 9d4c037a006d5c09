/*
 * Renders the signed-in user's profile and menu page and routes each menu tap to another screen.
 * onCreateView binds the views, registers a broadcast receiver and wires every menu entry through
 * a MenuInfo list to openChild. getMoreIndex posts to the more-index endpoint, and onIndexResult
 * writes the reply into the App's cached UserData and shows or hides entries. It also stores the
 * sign-in, guide and grade links and the temple ids in fields that the click handlers read later.
 * The live-push entry runs a longer chain: openChild, then CameraTask for runtime permissions,
 * then checkLastLiveStatu, then getLastLiveStatuResult, which picks the screen to open. The
 * broadcast receiver either re-renders from the cache or triggers a fresh request, and
 * onDestroyView unregisters it.
 */
package com.brarador.buddhas.pages;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cjt2325.cameralibrary.util.CheckPermission;
import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.BaseFragment;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.dialog.StandardNoticeDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.tencent.LivePublishActivity;
import com.brarador.buddhas.tencent.LivesEquipmentActivity;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.utils.AppUtils;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.HeadPortraitView;
import com.brarador.buddhas.widget.MonitorScrollView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements the EasyPermissions callbacks so that the permission request made by CameraTask
 * reports back to this fragment.
 */
public class FragmentMoreView extends BaseFragment implements EasyPermissions.PermissionCallbacks{

    /**
     * Set in onCreateView and used as the source of the cached UserData for every render and
     * request.
     */
    App appDefault = null;
    Activity baseActivity = null;
    /**
     * Defaults only; onCreateView replaces both with the real display size before any layout math
     * uses them.
     */
    int widthPixels=1080,heightPixels=1920;

    /**
     * Registered on the host activity in onCreateView and unregistered in onDestroyView; the two
     * must stay paired or the receiver outlives the view.
     */
    BaseBroadcastReceiver mReceiver = null;
    MonitorScrollView monitorScrollview = null;
    ImageView coverImage = null;
    LinearLayout titleLayout = null;
    //消息数
    TextView msgnumText = null;
    ImageView messageImage = null;
    TextView appTitle = null;
    ImageView signImage = null;
    //登录
    LinearLayout nologinLout = null;
    Button loginBtn = null;
    LinearLayout loginLayout = null;
    LinearLayout textParent = null;
    HeadPortraitView headPortraitView = null;
    TextView userName = null;
    //观禅号
    TextView guanchanNum = null;
    TextView guanchanNumText = null;
    //经验值
    TextView experienceValueText = null;
    //等级
    FrameLayout gradeFrame = null;
    ImageView gradeImage = null;
    TextView gradeText = null;
    //认证
    ImageView authImage = null;
    ProgressBar authProgress = null;
    TextView authEditText = null;
    TextView authEditProgressText = null;
    //说明
    TextView informationText = null;
    //首页、充值、通知
    LinearLayout homeLayout = null;
    LinearLayout rechargeLayout = null;
    LinearLayout calendarLayout = null;
    TextView homeText = null;
    //使用指南、关注、报名、绑定手机、推流
    FrameLayout guideFrame = null;
    FrameLayout followFrame = null;
    FrameLayout bespeakFrame = null;
    FrameLayout applyFrame = null;
    TextView applyStatus = null;
    FrameLayout bundFrame = null;
    FrameLayout loaderFrame = null;
    FrameLayout supportFrame = null;
    TextView bundStatus = null;
    FrameLayout pusherFrame = null;
    FrameLayout profitFrame = null;
    //我的寺庙
    FrameLayout templeManagerFrame = null;
    ImageView temple_numImg = null;
    /**
     * Created lazily on the first live-status check, then reused; dismissed when that check
     * answers and again in onDestroyView.
     */
    LoadingDialog loadDialog = null;
    /**
     * Created lazily the first time the live-status check returns error code 10, then reused.
     */
    StandardNoticeDialog standardNoticeDialog = null;

    ImageView loadImage = null;
    /**
     * These three links stay empty until onIndexResult succeeds. Until then the guide and sign-in
     * entries open WebViewPage with an empty url, and tapping the grade image does nothing.
     */
    String shiyongzhinan="";
    String qiandao_url = "";
    String yuyuezhi_url = "";
    /**
     * Filled by onIndexResult and passed unchanged to TempleManagePage; a templetype of 0 hides
     * the temple entry.
     */
    int templeid=0,templetype=0;
    /**
     * Millisecond time of the last accepted push-entry tap, used to drop repeat taps; 0 means no
     * tap yet.
     */
    long lastClick;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_more_view, container, false);
        baseActivity = this.getActivity();
        View statusBarView = view.findViewById(R.id.statusBarView);
        // Both status-bar placeholders are sized the same way: one belongs to the transparent
        // header and one to the scrolled header.
        RegHelper.setStatuBarPage(baseActivity,statusBarView);
        View statusBarView1 = view.findViewById(R.id.statusBarView1);
        RegHelper.setStatuBarPage(baseActivity,statusBarView1);
        appDefault=(App)(baseActivity.getApplication());

        //获取屏幕比例
        widthPixels = this.getResources().getDisplayMetrics().widthPixels;
        heightPixels = this.getResources().getDisplayMetrics().heightPixels;

        //注册接受广播
        mReceiver = new BaseBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(App.MESSAGE_TOKEN_CHANGED);
        intentFilter.addAction(App.MESSAGE_UDERDATA_CHANGED);
        intentFilter.addAction(App.MESSAGE_PAGESDATA_CHANGED);
        intentFilter.addAction(App.MESSAGE_UDERDATA_FRAGMENT_DATA);
        // Registered on the activity rather than the fragment, so it keeps receiving until
        // onDestroyView removes it.
        baseActivity.registerReceiver(mReceiver,intentFilter);

        monitorScrollview = (MonitorScrollView) view.findViewById(R.id.monitorScrollview);
        coverImage = (ImageView)view.findViewById(R.id.coverImage);
        titleLayout = (LinearLayout)view.findViewById(R.id.titleLayout);
        // The title bar starts transparent over the cover image; the scroll listener turns it
        // opaque once the page scrolls past the threshold.
        titleLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
        //消息改为日历图标
        messageImage = (ImageView)view.findViewById(R.id.appBack);
        messageImage.setImageResource(R.drawable.image_calendar_white);
        msgnumText = (TextView) view.findViewById(R.id.backNumText);
        appTitle = (TextView)view.findViewById(R.id.appTitle);
        appTitle.setTextColor(getResources().getColor(R.color.font_high_black));
        appTitle.setText("我的");
        // The view with id shareImage is reused as the sign-in button; openChild matches it
        // through signImage to add the sign-in url.
        signImage = (ImageView)view.findViewById(R.id.shareImage);
        signImage.setImageResource(R.drawable.image_sign_white);
        nologinLout = (LinearLayout)view.findViewById(R.id.nologinLout);
        loginBtn = (Button)view.findViewById(R.id.loginBtn);
        loginLayout = (LinearLayout)view.findViewById(R.id.loginLayout);
        textParent = (LinearLayout)view.findViewById(R.id.textParent);
        headPortraitView = (HeadPortraitView) view.findViewById(R.id.headPortraitView);
        userName = (TextView)view.findViewById(R.id.userName);
        guanchanNum = (TextView)view.findViewById(R.id.guanchanNum);
        guanchanNumText = (TextView)view.findViewById(R.id.guanchanNumText);
        //等级
        gradeFrame = (FrameLayout)view.findViewById(R.id.gradeFrame);
        gradeImage = (ImageView)view.findViewById(R.id.gradeImage);
        gradeText = (TextView)view.findViewById(R.id.gradeText);
        //认证、经验值
        authImage = (ImageView)view.findViewById(R.id.authImage);
        experienceValueText = (TextView)view.findViewById(R.id.experienceValueText);
        authProgress = (ProgressBar) view.findViewById(R.id.authProgress);
        authEditText = (TextView) view.findViewById(R.id.authEditText);
        authEditProgressText = (TextView) view.findViewById(R.id.authEditProgressText);
        informationText = (TextView) view.findViewById(R.id.informationText);
        homeLayout = (LinearLayout) view.findViewById(R.id.homeLayout);
        homeText = (TextView) view.findViewById(R.id.homeText);
        rechargeLayout = (LinearLayout)view.findViewById(R.id.rechargeLayout);
        //日历入口
        calendarLayout = (LinearLayout)view.findViewById(R.id.calendarLayout);

        guideFrame = (FrameLayout)view.findViewById(R.id.guideFrame);
        followFrame = (FrameLayout)view.findViewById(R.id.followFrame);
        applyFrame = (FrameLayout) view.findViewById(R.id.applyFrame);
        bundFrame = (FrameLayout)view.findViewById(R.id.bundFrame);
        bundStatus = (TextView)view.findViewById(R.id.bundStatus);
        bespeakFrame = (FrameLayout)view.findViewById(R.id.bespeakFrame);
        pusherFrame = (FrameLayout)view.findViewById(R.id.pusherFrame);
        applyStatus = (TextView)view.findViewById(R.id.applyStatus);
        profitFrame = (FrameLayout)view.findViewById(R.id.profitFrame);
        loaderFrame = (FrameLayout)view.findViewById(R.id.loaderFrame);
        supportFrame = (FrameLayout)view.findViewById(R.id.supportFrame);
        //我的寺庙
        templeManagerFrame=view.findViewById(R.id.templeManagerFrame);
        temple_numImg=view.findViewById(R.id.temple_numImg);

        loadImage = (ImageView) view.findViewById(R.id.loadImage);

        FrameLayout coverFrame = (FrameLayout)view.findViewById(R.id.coverFrame);
        // Keeps the cover at a 5:3 ratio to the screen width; for example, a width of 1080 gives a
        // height of 1080*3/5 = 648 px.
        coverFrame.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,widthPixels*3/5));

        //监听
        monitorScrollview.setOnScrollListener(new MonitorScrollView.OnScrollListener(){

            @Override
            public void onScroll(int scrollY) {
                // With integer division a 1080 px screen gives a threshold of 180. At scrollY 181
                // or more the header switches to the opaque background and dark icons, and at 180
                // or less it returns to the transparent style.
                titleLayout.setBackgroundResource(scrollY > widthPixels / 6 ? R.drawable.head_base_bg : R.drawable.item_base_transparent);
                appTitle.setTextColor(getResources().getColor(scrollY > widthPixels / 6 ? R.color.headbar_base_color : R.color.font_high_black));
                messageImage.setImageResource(scrollY > widthPixels / 6 ? R.drawable.image_calendar_icon : R.drawable.image_calendar_white);
                signImage.setImageResource(scrollY > widthPixels / 6 ? R.drawable.image_sign_icon : R.drawable.image_sign_white);
            }
        });

        //点击gradeImage
        gradeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // yuyuezhi_url is set only by a successful onIndexResult, so taps made before the
                // first load are ignored.
                if (!TextUtils.isEmpty(yuyuezhi_url)){
                    Intent intent = new Intent(baseActivity, WebViewPage.class);
                    intent.putExtra("title","等级说明");
                    intent.putExtra("url",yuyuezhi_url);
                    startActivity(intent);
                }
            }
        });
        //点击事件
        setMenuList(view);

        return view;
    }

    /***
     * item menu
     */
    class MenuInfo{
        View menuChild;
        boolean mustLogin;
        Class <?extends BaseActivity> openClass;
        int requestCode;
        String umEventId;

        /**
         * Shorter forms default the request code to -1 and the event id to empty; the nologin
         * argument is stored as mustLogin, where true means a login is required.
         */
        MenuInfo(View menu, boolean nologin, Class <?extends BaseActivity> open) {
            this(menu,nologin,open,-1,"");
        }
        MenuInfo(View menu, boolean nologin, Class <?extends BaseActivity> open, String umEvent) {
            this(menu,nologin,open,-1,umEvent);
        }

        public MenuInfo(View menu, boolean nologin, Class<?extends BaseActivity> open, int request, String umEvent) {
            menuChild = menu;
            mustLogin = nologin;
            openClass = open;
            requestCode = request;
            umEventId = umEvent;
        }
    }

    /**
     * Loads page data as soon as the view exists; initVisibleData below loads it again whenever
     * BaseFragment invokes that hook.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        getMoreIndex();
    }


    @Override
    protected void initVisibleData() {
        getMoreIndex();
    }


   /**
     * 设置所有UserData
     */
    private void setUserData(){

        // Renders only from the cached UserData, with no network call; onIndexResult's logged-out
        // branch and the broadcast receiver both call this.
        UserData userData = appDefault.getUserData();
        //head set
        TCUtils.showCirclepicWithUrl(baseActivity,headPortraitView.userImage,userData == null ? "" : userData.getUserphoto(),R.drawable.head_photo_default);
        //set cover
        TCUtils.showBlurCoverWithUrl(baseActivity,coverImage,userData == null ? "" : userData.getUserphoto(),R.drawable.head_photo_default);

        if (userData == null){
            //未登录
            nologinLout.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.GONE);
            homeText.setText("个人主页");
            informationText.setVisibility(View.GONE);
            msgnumText.setVisibility(View.GONE);
        }else{
            //登录 姓名
            userName.setText(userData.getUsertype()==10||userData.getUsertype()==11 ? userData.getAnchorname() : userData.getNickname());
            homeText.setText(userData.getUsertype() == 11 ? "僧伽主页" : "个人主页");
            //个性签名
            informationText.setVisibility(View.VISIBLE);
            informationText.setText(TextUtils.isEmpty(userData.getUseridiograph()) ? "暂无签名~" : userData.getUseridiograph());

            nologinLout.setVisibility(View.GONE);
            loginLayout.setVisibility(View.VISIBLE);
            //签到 僧侣无签到
            signImage.setVisibility(userData.getUsertype() == 11 ? View.GONE : View.VISIBLE);
            guanchanNum.setVisibility(userData.getUsertype() == 11 ? View.VISIBLE : View.GONE);
            guanchanNumText.setVisibility(userData.getUsertype() == 11 ? View.GONE : View.VISIBLE);
            //僧侣无经验值
            experienceValueText.setVisibility(userData.getUsertype()==11 ? View.GONE : View.VISIBLE);
            //观禅号
            guanchanNum.setText("观禅号："+userData.getGuanNumber());
            guanchanNumText.setText("观禅号："+userData.getGuanNumber());
            //进度
            authProgress.setProgress(userData.getInfoPercent());
            //头像
            String kuang = "资料完成"+userData.getInfoPercent() + (userData.getInfoPercent()>=80 ? "%（已点亮头像）" : "%（完成80%点亮头像）");
            authEditProgressText.setText(kuang);
            //等级
            gradeFrame.setVisibility(RegHelper.getGradeRectangle212Icon(userData.getGradeicon()) > 0 ? View.VISIBLE : View.GONE);
            if(RegHelper.getGradeRectangle212Icon(userData.getGradeicon()) > 0){
                gradeImage.setImageResource(RegHelper.getGradeRectangle212Icon(userData.getGradeicon()));
                gradeText.setText(RegHelper.getGradeRectangle212Values(userData.getGrade()));
            }
            //认证图标
            authImage.setVisibility(RegHelper.getAuthTypeIcon(userData.getAuthtype())<=0 || userData.getUsertype()==11 ? View.GONE : View.VISIBLE);
            if(RegHelper.getAuthTypeIcon(userData.getAuthtype())>0 && userData.getUsertype()!=11){
                authImage.setImageResource(RegHelper.getAuthTypeIcon(userData.getAuthtype()));
            }
        }
    }

    /**
     * 获取更多首页
     */
    public void getMoreIndex(){

        //没有连接到Activity
        if (!isAdded() || getActivity() == null){
            return;
        }

        // With no network the page shows a toast only: no loading animation, no message-count
        // refresh and no request.
        if (!RegHelper.isNetwork(baseActivity)){
            Toast.makeText(baseActivity,R.string.no_network,Toast.LENGTH_SHORT).show();
        }else{
            //消息数
            updateMessageNumData();
            //Loading Data
            AnimationDrawable mAnimationDrawable = (AnimationDrawable) baseActivity.getResources().getDrawable(R.drawable.ic_loading);
            loadImage.setImageDrawable(mAnimationDrawable);
            loadImage.setVisibility(View.VISIBLE);
            mAnimationDrawable.start();

            JSONObject json = new JSONObject();
            UserData userData = appDefault.getUserData();
            try {
                // A logged-out user sends empty userid and token strings, and the server still
                // answers; onIndexResult then takes its logged-out branch.
                json.put("userid",userData == null ? "" : userData.getUserid());
                json.put("token",userData == null ? "" : userData.getToken());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Both the success and the failure callback feed onIndexResult; a null result marks a
            // transport failure.
            HttpRequest.getInstance().executePost(true, Constants.API_BUDDHAS_MORE_INDEX, json, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String result) {
                    onIndexResult(result);
                }

                @Override
                public void onErrorResult(String errorMsg) {
                    onIndexResult(null);
                }
            });

        }
    }

    /**
     * 获取更多首页数据回调
     * @param result
     */
    public void onIndexResult(String result){

        //没有连接到Activity
        if (!isAdded() || getActivity() == null){
            return;
        }

        // The loading animation is cleared before parsing, so it disappears on success, server
        // error and parse failure alike.
        loadImage.setImageDrawable(null);
        loadImage.setVisibility(View.GONE);

        int error_code = 0;
        String message = "";

        // These defaults apply whenever the reply has error code 0 but no data object. For
        // example, the is_apply default of -1 is not 0, so it would still show the apply entry.
        int usertype = -1,is_apply = -1,is_myearnings = -1;
        String nickname="",picurl="",idiograph="",anchor_name=""; //头像
        String phone=""; //手机
        int userlevel = 0,grade=0,gradeicon=0; //等级
        int auth_type = 0; //个人认证
        String guanchan_number = ""; //观禅号
        //推流：0-不显示，1-显示
        int is_createroom = 0,hide_pay=0;
        int gongyang_jieshou_nums = -1,gongyang_huixiang_nums=-1;
        int info_percent=0,jingyanzhi = 0,jingyanzhi_next = 0;
        int accounttype = 0;
        try {

            // A null result fails to parse here and is reported in the catch as a network
            // exception; text that is not valid JSON is reported as a JSON exception.
            JSONObject json = new JSONObject(result);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json,"message");

            if (error_code == 0 && RegHelper.getJSONObjectText(json,"data")){
                json = json.getJSONObject("data");
                RegHelper.getJSONInt(json,"id");
                usertype = RegHelper.getJSONInt(json,"usertype");
                nickname = RegHelper.getJSONString(json,"nickname");

                picurl = RegHelper.getJSONString(json,"picurl");
                idiograph = RegHelper.getJSONString(json,"idiograph");

                is_apply = RegHelper.getJSONInt(json,"is_apply");
                RegHelper.getJSONInt(json,"msgnums");
                is_myearnings = RegHelper.getJSONInt(json,"is_myearnings");
                RegHelper.getJSONString(json,"live_cover");
                anchor_name = RegHelper.getJSONString(json,"anchor_name");
                RegHelper.getJSONString(json,"fahao");
                //手机
                phone = RegHelper.getJSONString(json,"phone");
                accounttype = RegHelper.getJSONInt(json,"accounttype");
                userlevel = RegHelper.getJSONInt(json,"userlevel");
                //等级
                grade = RegHelper.getJSONInt(json,"grade");
                gradeicon = RegHelper.getJSONInt(json,"gradeicon");
                auth_type = RegHelper.getJSONInt(json,"auth_type");
                guanchan_number = RegHelper.getJSONString(json,"guanchan_number");

                is_createroom = RegHelper.getJSONInt(json,"is_createroom");
                //templetype为0时不显示我的寺庙
                templeid=RegHelper.getJSONInt(json,"templeid");
                templetype=RegHelper.getJSONInt(json,"templetype");

                gongyang_jieshou_nums = RegHelper.getJSONInt(json,"gongyang_jieshou_nums");
                gongyang_huixiang_nums = RegHelper.getJSONInt(json,"gongyang_huixiang_nums");

                // The guide, sign-in and grade links are also kept in fields, for the click
                // handlers.
                shiyongzhinan = RegHelper.getJSONString(json,"shiyongzhinan");

                info_percent = RegHelper.getJSONInt(json,"info_percent");
                qiandao_url = RegHelper.getJSONString(json, "qiandao_url");

                yuyuezhi_url = RegHelper.getJSONString(json,"yuyuezhi_url");

                jingyanzhi = RegHelper.getJSONInt(json,"jingyanzhi");
                jingyanzhi_next = RegHelper.getJSONInt(json,"jingyanzhi_next");

                hide_pay = RegHelper.getJSONInt(json,"hide_pay");
            }

        } catch (final Exception e) {
            e.printStackTrace();
            // Forcing -1 sends the parse or transport failure to the toast branch at the end.
            error_code = -1;
            message = baseActivity.getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
        }

        if (error_code == 0) {
            // Copies the server values into the cached user object and then pushes it back through
            // updateUserData; the cache is read again just below to pick the logged-in or
            // logged-out layout.
            UserData userData = appDefault.getUserData();
            if (userData != null ){

                userData.setUsertype(usertype);
                userData.setNickname(nickname);

                userData.setUserphoto(picurl);
                userData.setUseridiograph(idiograph);
                //观禅号
                userData.setGuanNumber(guanchan_number);
                userData.setAccounttype(accounttype);
                //手机号码
                userData.setUserphone(phone);
                //等级
                userData.setUserlevel(userlevel);

                userData.setGrade(grade);
                userData.setGradeicon(gradeicon);

                userData.setAnchorname(anchor_name);
                //个人认证
                userData.setAuthtype(auth_type);
                userData.setInfoPercent(info_percent);
            }
            //Update UserData
            appDefault.updateUserData(userData);

            if (appDefault.getUserData() == null){

                //未登录
                setUserData();
                //头像
                headPortraitView.setImageCover(false);

                nologinLout.setVisibility(View.VISIBLE);
                loginLayout.setVisibility(View.GONE);

                applyFrame.setVisibility(View.VISIBLE);
                applyStatus.setVisibility(View.GONE);
                pusherFrame.setVisibility(View.GONE);
                bespeakFrame.setVisibility(View.GONE);
                //登录之后显示
                bundFrame.setVisibility(View.GONE);
                guanchanNum.setVisibility(View.GONE);
                //隐藏我的寺庙
                templeManagerFrame.setVisibility(View.GONE);
                //充值+通知
                rechargeLayout.setVisibility(View.GONE);
                calendarLayout.setVisibility(View.GONE);

            }else{
                //登录
                headPortraitView.setImageCover(info_percent>=80);

                nologinLout.setVisibility(View.GONE);
                loginLayout.setVisibility(View.VISIBLE);

                // is_apply 0 hides the entry. A value of 2 shows the status label and marks it
                // selected, which openChild reads to refuse a second application; a value of 1
                // shows the entry without the label.
                applyFrame.setVisibility(is_apply != 0 ? View.VISIBLE : View.GONE);
                applyStatus.setSelected(is_apply == 2);
                applyStatus.setVisibility(is_apply == 2 ? View.VISIBLE : View.GONE);
                pusherFrame.setVisibility(is_createroom  == 1 ? View.VISIBLE : View.GONE);

                bespeakFrame.setVisibility(usertype == 10 || usertype == 11 ? View.VISIBLE : View.GONE);
                templeManagerFrame.setVisibility(templetype ==0?View.GONE:View.VISIBLE);
                //供养接收和回向两个消息数相加
                boolean has=(gongyang_jieshou_nums + gongyang_huixiang_nums)>0 ?true:false;
                temple_numImg.setVisibility(has?View.VISIBLE:View.GONE);

                // Reads the phone from the cache just updated above, so the bind-phone entry
                // disappears as soon as the server reports a phone.
                bundFrame.setVisibility(TextUtils.isEmpty(appDefault.getUserData().getUserphone()) ? View.VISIBLE : View.GONE);

                //经验值
                experienceValueText.setText("经验值："+jingyanzhi+"，距离升级："+jingyanzhi_next);

                //充值和通知
                rechargeLayout.setVisibility(hide_pay==0 ?View.VISIBLE:View.GONE);
                //日历入口只有开通了直播且未隐藏支付时显示
                calendarLayout.setVisibility(is_createroom == 1 && hide_pay==0 ? View.VISIBLE : View.GONE);
            }
            //收益记录
            profitFrame.setVisibility(is_myearnings == 1 ? View.VISIBLE : View.GONE);

        }else if(error_code == 2){
            //token失效
            appDefault.setUserData(null);
        }else{
            Toast.makeText(baseActivity,message,Toast.LENGTH_SHORT).show();
        }
    }

    //点击事件设置
    private void setMenuList(View view) {

        ArrayList<MenuInfo> menulist = new ArrayList<MenuInfo>();
        menulist.add(new MenuInfo(view.findViewById(R.id.loginBtn), true,LoginPage.class));
        menulist.add(new MenuInfo(view.findViewById(R.id.appBack), true,BuddhistCalendarPage.class));
        menulist.add(new MenuInfo(view.findViewById(R.id.shareImage), true,WebViewPage.class));
        menulist.add(new MenuInfo(view.findViewById(R.id.textParent), true,UseInfoPage.class));
        menulist.add(new MenuInfo(view.findViewById(R.id.userImage), true,UseInfoPage.class));
        menulist.add(new MenuInfo(view.findViewById(R.id.authEditText), true,UseInfoPage.class));
        menulist.add(new MenuInfo(view.findViewById(R.id.informationText), true,UseInfoPage.class));
        menulist.add(new MenuInfo(view.findViewById(R.id.authProgress), true,UseInfoPage.class));
        menulist.add(new MenuInfo(view.findViewById(R.id.authEditProgressText), true,UseInfoPage.class));
        menulist.add(new MenuInfo(view.findViewById(R.id.homeLayout), true,HomeMemberPage.class));
        menulist.add(new MenuInfo(view.findViewById(R.id.invitationLayout), true,InvitationPage.class,"my_invite_dharma_friends"));
        menulist.add(new MenuInfo(view.findViewById(R.id.rechargeLayout), true,VoucherCenterPage.class,"my_purchase_currency"));
        // The calendar entry opens VoucherCenterPage; openChild adds fromtype 20 to tell it apart
        // from the recharge entry.
        menulist.add(new MenuInfo(view.findViewById(R.id.calendarLayout), true,VoucherCenterPage.class));
        menulist.add(new MenuInfo(view.findViewById(R.id.pusherFrame), true,LivePublishActivity.class,"my_application_anchor"));
        menulist.add(new MenuInfo(view.findViewById(R.id.profitFrame), true,MyProfitPage.class));
        menulist.add(new MenuInfo(view.findViewById(R.id.bundFrame), true,BindingPhonePage.class));
        menulist.add(new MenuInfo(view.findViewById(R.id.bespeakFrame), true,AnchorBespeakPage.class));
        menulist.add(new MenuInfo(view.findViewById(R.id.loaderFrame), true,MyLoaderPage.class,"my_my_download"));
        menulist.add(new MenuInfo(view.findViewById(R.id.templeFrame), true,TempleListPage.class));
        menulist.add(new MenuInfo(view.findViewById(R.id.perfectFrame), true,MyBespeakPage.class,"my_reservation"));
        menulist.add(new MenuInfo(view.findViewById(R.id.followFrame), true,MyFollowPage.class,"my_follow"));
        menulist.add(new MenuInfo(view.findViewById(R.id.sanbaoFrame), true,SupportSamboPage.class));
        menulist.add(new MenuInfo(view.findViewById(R.id.supportFrame), true,SupportMyselftPage.class,"my_my_support"));
        menulist.add(new MenuInfo(view.findViewById(R.id.applyFrame), true,ApplyAnchorPage.class));
        menulist.add(new MenuInfo(view.findViewById(R.id.communionFrame), true, MoreBuddhasCommunion.class));
        menulist.add(new MenuInfo(view.findViewById(R.id.templeManagerFrame), true, TempleManagePage.class));
        menulist.add(new MenuInfo(view.findViewById(R.id.settingFrame), true,SettingPage.class,"my_install"));
        menulist.add(new MenuInfo(view.findViewById(R.id.guideFrame), false,WebViewPage.class));
        // Each listener captures its own MenuInfo, so a single handler, openChild, serves every
        // entry.
        for (final MenuInfo menu: menulist){
            menu.menuChild.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openChild(menu);
                }
            });
        }
    }

    private void openChild(MenuInfo menu){

        // The login check runs first. Every branch below that reads userData belongs to an entry
        // with mustLogin true, so userData is not null there; the guide entry, the only one
        // without a login, does not touch it.
        UserData userData = appDefault.getUserData();
        if (userData == null && menu.mustLogin){
            Intent intent = new Intent(baseActivity, LoginPage.class);
            startActivity(intent);
            return;
        }

        // The analytics event is sent before the entry-specific checks, so taps that return early,
        // such as repeat push taps or an application under review, are still counted.
        if (!TextUtils.isEmpty(menu.umEventId)){
            AppUtils.onUmengEvent(getContext(),menu.umEventId);
        }
        // The default target is the entry's class. The branches below add extras, replace the
        // intent or return early; entries with no field to compare against, such as settings, open
        // with no extras.
        Intent intent = new Intent(baseActivity, menu.openClass);
        //日历入口
        if (menu.menuChild == calendarLayout){
            intent.putExtra("fromtype",20);
        }else if (menu.menuChild == bundFrame){ //绑定手机号
            intent.putExtra("typeid",2);//绑定手机号动作类型
        }else if(menu.menuChild == applyFrame){ //申请主播
            //绑定手机号检测
            if (TextUtils.isEmpty(userData.getUserphone())){
                Intent intent1 = new Intent(baseActivity, BindingPhonePage.class);
                intent1.putExtra("typeid",2);//绑定手机号动作类型
                startActivity(intent1);
                return;
            }//审核
            if (applyStatus.isSelected()){
                Toast.makeText(baseActivity,"正在审核中",Toast.LENGTH_SHORT).show();
                return;
            }
        }else if (menu.menuChild == homeLayout){ //首页
            // Usertype 11 replaces the default HomeMemberPage with HomeAnchorPage; both receive
            // the user's id and start type 3.
            if (userData.getUsertype() == 11){
                intent = new Intent(baseActivity, HomeAnchorPage.class);
            }
            intent.putExtra("serverUserId",userData.getUserid());
            intent.putExtra("startType",3);
        }else if (menu.menuChild == loaderFrame){ //我的下载
            intent.putExtra("pageId",0);
        }else if (menu.menuChild == supportFrame){ //我赞助的
            intent.putExtra("pageId",0);
        }else if (menu.menuChild == pusherFrame){ //推流
            long now = System.currentTimeMillis();
            // Drops taps within one second of the last accepted one. For example, with lastClick =
            // 5000 a tap at 5800 is ignored (800 ≤ 1000), and a tap at 6100 is accepted and sets
            // lastClick to 6100.
            if (0 != lastClick && System.currentTimeMillis() - lastClick <= 1000) {
                return;
            }
            lastClick = now;
            //跳转到推流之前需要判断最后一次使用状态
            CameraTask();
            return;
        }else if(menu.menuChild == profitFrame){ //我的收益
            intent.putExtra("venerate",1);
        }else if (menu.menuChild == templeManagerFrame){ //跳转到我的寺庙管理界面
            intent.putExtra("templeid",templeid);//templeid templetype
            intent.putExtra("templetype",templetype);
        }else if (menu.menuChild == guideFrame){ //跳转到使用指南
            intent.putExtra("title","使用指南");
            intent.putExtra("url", shiyongzhinan);
        }else if (menu.menuChild == signImage){ //跳转到签到界面
            intent.putExtra("title","签到");
            intent.putExtra("url", qiandao_url);
        }else if (menu.menuChild == followFrame){ //跳转到我的关注页面
            intent.putExtra("serverUserId",userData.getUserid());
            intent.putExtra("startType",3);
        }
        startActivity(intent);

    }

    /**
     * 检测最后一次直播状态
     */
    public void checkLastLiveStatu(){

        //Camera is invalid
        if (!CheckPermission.isCameraUseable()){
            Toast.makeText(getContext(),"打开摄像头失败...",Toast.LENGTH_SHORT).show();
            return;
        }else if(CheckPermission.getRecordState() != 1){
            Toast.makeText(getContext(),"打开录音权限失败...",Toast.LENGTH_SHORT).show();
            return;
        }

        if (loadDialog == null) loadDialog = new LoadingDialog(getContext());
        // The dialog stays up until getLastLiveStatuResult dismisses it, on success and failure
        // alike.
        loadDialog.setLoadingMsg("加载中,请稍等...");
        loadDialog.show();

        JSONObject json = new JSONObject();
        UserData userData = appDefault.getUserData();
        try {
            json.put("userid",userData == null ? "" : userData.getUserid());
            json.put("token",userData == null ? "" : userData.getToken());
        } catch (Exception e) {
            e.printStackTrace();
        }

        //检测最后直播状态
        HttpRequest.getInstance().executePost(true, Constants.API_OLD_LIVE, json, new HttpRequest.ResultListener() {

            @Override
            public void onRightResult(String result) {
                getLastLiveStatuResult(result);
            }

            @Override
            public void onErrorResult(String errorMsg) {
                getLastLiveStatuResult(null);
            }
        });
    }


    public void getLastLiveStatuResult(String result){

        // Dismissed before the attach check so the dialog does not stay on screen when the answer
        // arrives after the fragment has been detached.
        if (loadDialog != null ){
            loadDialog.dismiss();
        }

        //没有连接到Activity
        if (!isAdded() || getActivity() == null){
            return;
        }

        String name = "",location = "";
        int id = 0,liveid = 0,newlive = -1,status = -1,other_device = -1;

        //弹出框通知 错误码为10
        String noticeTitle = "";
        String noticePhone = "";
        String noticeWechat = "";

        int error_code = 0;
        String message = "";
        try {

            JSONObject json = new JSONObject(result);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json,"message");

            if (error_code == 0 && RegHelper.getJSONObjectText(json,"data")){
                json = json.getJSONObject("data");
                name = RegHelper.getJSONString(json,"name");
                // id takes the response's liveid and liveid takes its uid; they are passed on as
                // user_id and user_uid respectively.
                id = RegHelper.getJSONInt(json,"liveid");
                liveid = RegHelper.getJSONInt(json,"uid");
                //是否新版本 1新 0不是
                newlive = RegHelper.getJSONInt(json,"newlive");
                //是否存在旧版直播
                status = RegHelper.getJSONInt(json,"status");
                other_device = RegHelper.getJSONInt(json,"other_device");
            }else if (error_code == 10 && RegHelper.getJSONObjectText(json,"data")){

                json = json.getJSONObject("data");
                noticeTitle = RegHelper.getJSONString(json,"title");
                noticePhone = RegHelper.getJSONString(json,"phone");
                noticeWechat = RegHelper.getJSONString(json,"weixin");
            }

        } catch (final Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = baseActivity.getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
        }

        if (error_code == 0){

            //status 1存在  other_device 1其它设备
            if (status == 1 && other_device ==1){

                //直播过(存在旧版),跳转到 查看观众界面
                Intent intent = new Intent(baseActivity, LivesEquipmentActivity.class);
                intent.putExtra("room_title",name);
                intent.putExtra("user_id",id);
                intent.putExtra("user_uid",liveid);
                intent.putExtra("user_location",location);
                intent.putExtra("newlive",newlive);
                startActivity(intent);

            }else{
                //进入推流界面
                Intent intent = new Intent(baseActivity, LivePublishActivity.class);
                startActivity(intent);
            }
        }else if(error_code == 10){

            // The dialog's phone callback dials the tapped number through AppUtils.callPhone.
            if (standardNoticeDialog == null) standardNoticeDialog = new StandardNoticeDialog(baseActivity);
            //标题
            standardNoticeDialog.setMessageContent(noticeTitle);
            standardNoticeDialog.setNoticePhone(noticePhone, new StandardNoticeDialog.OnPhoneCallListener() {
                @Override
                public void onCall(String number) {
                    AppUtils.callPhone(baseActivity,number);
                }
            });
            standardNoticeDialog.setNoticeWechat(noticeWechat);
            standardNoticeDialog.show();
        }else if(error_code == 2){
            //token失效
            appDefault.setUserData(null);
        }else{
            Toast.makeText(baseActivity,message,Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to EasyPermissions, which calls the granted or denied callbacks and,
        // when every permission is granted, runs the method annotated with RC_PUSH_PERM again.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    public static final int RC_PUSH_PERM = 1010;
    @AfterPermissionGranted(RC_PUSH_PERM)
    private void CameraTask(){
        // Camera, microphone and external storage must all be held. If any one is missing, all
        // three are requested together, and the flow resumes through the annotation instead of
        // continuing here.
        if (!EasyPermissions.hasPermissions(getContext(), android.Manifest.permission.CAMERA,
                android.Manifest.permission.RECORD_AUDIO,android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            EasyPermissions.requestPermissions(this, "请打开直播间推流权限", RC_PUSH_PERM
                    , new String[]{android.Manifest.permission.CAMERA,
                            android.Manifest.permission.RECORD_AUDIO,android.Manifest.permission.WRITE_EXTERNAL_STORAGE});
        } else {

            checkLastLiveStatu();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        //只提示第一个被拒绝的权限
        Iterator<String> iterator = perms.iterator();
        if (iterator.hasNext()) {
            String perm = iterator.next();
            if (perm.contains("CAMER")) {
                Toast.makeText(getContext(),"打开摄像头权限失败", Toast.LENGTH_SHORT).show();
            } else if (perm.contains("RECORD_AUDIO")) {
                Toast.makeText(getContext(),"打开录音权限失败", Toast.LENGTH_SHORT).show();
            }else if (perm.contains("WRITE_EXTERNAL_STORAGE")) {
                Toast.makeText(getContext(),"打开本地存储权限失败", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(),"请打开推流相关权限", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onDestroyView() {

        // The dialogs are dismissed before the view goes away so neither stays attached to a
        // destroyed window.
        AppUtils.dismissDialog(standardNoticeDialog);
        AppUtils.dismissDialog(loadDialog);

        super.onDestroyView();

        // unregisterReceiver throws when the receiver is not registered, so it is wrapped to keep
        // teardown from failing.
        try {
            if(baseActivity != null && mReceiver != null) {
                baseActivity.unregisterReceiver(mReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //同步状态值
        if(getUserVisibleHint()) {
            onVisibilityChangedToUser(true, false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        //同步状态值
        if(getUserVisibleHint()) {
            onVisibilityChangedToUser(false, false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isResumed()) {
            onVisibilityChangedToUser(isVisibleToUser, true);
        }
    }
    /**
     * 统计页面 开始和结束
     */
    public void onVisibilityChangedToUser(boolean isVisibleToUser, boolean isHappenedInSetUserVisibleHintMethod) {
        // Page views are reported to the analytics SDK under the class's simple name.
        if(isVisibleToUser) {
            MobclickAgent.onPageStart(getClass().getSimpleName());
        } else {
            MobclickAgent.onPageEnd(getClass().getSimpleName());
        }
    }

    public void updateMessageNumData(){

        if (!isAdded() || getActivity() == null){
            return;
        }

        // Unlike getMoreIndex, this call shows no toast when there is no network and simply keeps
        // the current badge.
        if (!RegHelper.isNetwork(baseActivity)) return;

        JSONObject json = new JSONObject();
        UserData userData = appDefault.getUserData();
        try {
            json.put("userid",userData == null ? "" : userData.getUserid());
            json.put("token",userData == null ? "" : userData.getToken());
        } catch (Exception e) {
            e.printStackTrace();
        }

        //获取消息状态
        HttpRequest.getInstance().executePost(false, Constants.API_FIRST_MESSAGE_NUM, json, new HttpRequest.ResultListener() {

            @Override
            public void onRightResult(String result) {
                onNumResult(result);
            }

            @Override
            public void onErrorResult(String errorMsg) {
                onNumResult(null);
            }
        });
    }

    /**
     * 获取消息数回调
     * @param result
     */
    public void onNumResult(String result) {

        if (!isAdded() || getActivity() == null){
            return;
        }

        // message1 stays 0 on any failure; only the message field of data drives the badge.
        int error_code = 0;
        int message1=0;
        try {

            JSONObject json = new JSONObject(result);
            error_code = json.getInt("error_code");
            RegHelper.getJSONString(json,"message");

            if (error_code == 0 && RegHelper.getJSONObjectText(json,"data")){
                json = json.getJSONObject("data");
                RegHelper.getJSONInt(json,"dynamic");
                message1 = RegHelper.getJSONInt(json,"message");
                RegHelper.getJSONInt(json,"leaveMessage");
                RegHelper.getJSONInt(json,"systemMessage");
            }

        } catch (final Exception e) {
            e.printStackTrace();
            error_code = -1;
            getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
        }

        // For example, a count of 3 shows the badge with "3", and 0 hides it. Any error or parse
        // failure also hides it.
        if (error_code == 0){
            //消息数
            msgnumText.setVisibility(message1 > 0 ? View.VISIBLE : View.GONE);
            msgnumText.setText(String.valueOf(message1));
        }else{
            msgnumText.setVisibility(View.GONE);
        }
    }

    /**
     * Login and user-data changes re-render from the cache without a request. A fragment-data
     * broadcast reloads the whole page for MainMenu/menu_more, or only the message count for
     * FragmentFirst/MessageChanged.
     */
    class BaseBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent.getAction().equals(App.MESSAGE_TOKEN_CHANGED) ||
                    intent.getAction().equals(App.MESSAGE_UDERDATA_CHANGED)){ //Login state
                setUserData();
            }

            if(intent.getAction().equals(App.MESSAGE_UDERDATA_FRAGMENT_DATA)){ //Get Fragment Data

                // The fragment-data action must carry extras with both fragmentId and pageId,
                // since the equals calls below run on them directly.
                String fragmentId = intent.getExtras().getString("fragmentId");
                String pageId = intent.getExtras().getString("pageId");
                if(fragmentId.equals("MainMenu") && pageId.equals("menu_more")){
                    getMoreIndex();
                }

                if(fragmentId.equals("FragmentFirst") && pageId.equals("MessageChanged")) {
                    updateMessageNumData();
                }
            }
        }
    }
}
