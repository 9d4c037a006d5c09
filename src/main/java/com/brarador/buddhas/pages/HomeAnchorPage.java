/*
 * Shows a profile page for the user whose id arrives as the serverUserId intent extra, and adapts
 * it to whether the logged-in viewer owns that page. onCreate binds the views and hides every
 * data-dependent section. It also registers a broadcast receiver, builds a two-tab pager and, for
 * startType 1 or 2, opens a replay or live player straight away; it then calls getHomeAnchorData.
 * The server reply goes through onHomeResult, which fills the fields read later by the click
 * handlers (nickname, explanation URLs, attention, fansNum, intimacy counts, liveInfo) and reveals
 * the sections. The follow, intimacy and live-info requests each show loadDialog and pass success
 * or failure to a matching on…Result method; there, error_code 2 clears the stored user and opens
 * LoginPage. Child pages that return RESULT_OK trigger a full reload.
 */
package com.brarador.buddhas.pages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.ScrollAbleFragment;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.IntimityAddDialog;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.tencent.LivePlayerActivity;
import com.brarador.buddhas.tencent.LiveReplayActivity;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.tencent.logic.TCUserInfoMgr;
import com.brarador.buddhas.tools.ConvertUtil;
import com.brarador.buddhas.tools.FollowData;
import com.brarador.buddhas.tools.IntimityData;
import com.brarador.buddhas.tools.LiveInfo;
import com.brarador.buddhas.tools.TabMenu;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.HeadPortraitView;
import com.brarador.buddhas.widget.PagerTabStrip;
import com.brarador.buddhas.widget.ScrollableLayout;
import com.brarador.buddhas.widget.WrapGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主播主页
 */
public class HomeAnchorPage extends BaseActivity implements View.OnClickListener{
    /**
     * REQUEST_LOGIN is the request code for LoginPage, and its value 1 is also reused as the
     * come_mode extra given to the player activities.
     */
    private static final int REQUEST_LOGIN = 1;
    /**
     * Request code for child pages whose RESULT_OK makes onActivityResult reload the page data;
     * its value 2 also serves as an alternative come_mode value.
     */
    private static final int REQUEST_REFRESH = 2;
    /**
     * Holds the last count delivered by the HOME_ANCHOR_DYNAMIC_NUM broadcast, so it can be
     * combined with the replay count when that broadcast arrives later.
     */
    int dynamicSize = 0;
    ImageView headerImage = null;
    TextView appTitle = null;
    TextView followText = null;

    /**
     * Shown only while the last response had live_status 1; tapping it hands liveInfo to
     * startLivePlay.
     */
    ImageView liveImage = null;
    ScrollableLayout scrollableLayout = null;
    HeadPortraitView headPortraitView = null;
    FrameLayout gradeFrame = null;
    ImageView gradeImage = null;
    TextView gradeText = null;
    TextView userName = null;
    TextView guanchanNum = null;
    TextView shanxinText = null;
    TextView userFamaiText = null;
    TextView msgText = null;
    TextView userIdiograph = null;

    /**
     * Holds the viewer's own and available intimacy values plus the add button; onHomeResult hides
     * it for the page owner, for viewers with usertype 11 and for grade 10000.
     */
    FrameLayout intimityFrame = null;
    TextView myIntimityText = null;
    TextView hasIntimityText = null;
    TextView addIntimityText = null;

    /**
     * Row of fubi, yuanli, renqi and qinjin values, hidden when the profile's grade is 10000.
     */
    LinearLayout itemLayout = null;
    LinearLayout fubiLayout = null;
    TextView fubiText = null;
    LinearLayout yuanliLayout = null;
    TextView yuanliText = null;
    LinearLayout renqiLayout = null;
    TextView renqiText = null;
    LinearLayout qinjinLayout = null;
    TextView qinjinText = null;

    LinearLayout abstractLayout = null;
    TextView userAbstractText = null;
    TextView abstractMoreTxet = null;

    LinearLayout intimityLayout = null;
    TextView intimityTitleText = null;
    TextView allIntimityText = null;
    TextView intimityNullText = null;
    WrapGridView intimityGridview = null;
    LinearLayout followLayout = null;
    TextView followTitleText = null;
    TextView allFollowText = null;
    TextView followNullText = null;
    WrapGridView followGridview = null;

    FrameLayout dynamicFrame = null;
    FrameLayout playbackFrame = null;
    ViewPager memuViewPager = null;

    /**
     * loadImage animates while the main request is in flight; networkLayout appears when no
     * network is detected, and networkBttn retries getHomeAnchorData.
     */
    ImageView loadImage = null;
    LinearLayout networkLayout = null;
    TextView networkBttn = null;

    // 广播接收类
    BaseBroadcastReceiver mReceiver = null;
    // 等待对话框
    LoadingDialog loadDialog = null;
    /**
     * Its add listener, set in onCreate, sends the chosen amount to the server through
     * setIntimityData.
     */
    IntimityAddDialog intimityDialog = null;

    // 包含动态和回放的菜单
    MenuAdapter menuAdapter = null;
    /**
     * Index 0 is the dynamic tab and index 1 the replay tab; MenuAdapter.instantiateItem may swap
     * in the restored fragment for an entry.
     */
    List<TabMenu> menulist = null;
    /**
     * Both lists are replaced with fresh empty lists at the start of every onHomeResult call,
     * before parsing.
     */
    List<IntimityData> intimitylist = null;// 亲近弟子
    List<FollowData> followlist = null;// 我的关注

    App appDefault = null;    // 全局应用对象
    /**
     * Values 4 and 5 are also tested in startLivePlay, onPlayerResult and the broadcast receiver,
     * and are forwarded unchanged to pages opened from here.
     */
    int startType = 0;        // 0：直接进入，1：点播回放进入，2：直播进入
    /**
     * Compared with the logged-in user's id throughout to switch between owner and visitor
     * presentation; 0 when the extra is absent.
     */
    int serverUserId = 0;    // 进入页面显示的主人id
    // 进入页面后获取到的数据
    String nickname = "";
    String fubi_url = "";
    String yuanlizhi_url = "";
    /**
     * Total intimacy shown in qinjinText; after a successful add it grows locally by the added
     * amount without a reload.
     */
    int qinjinzhi = 0;
    String qinjinzhi_url = "";
    String renqi_url = "";
    String userAbstract = "";
    /**
     * 1 means the viewer follows this user; the current value is sent as the flag to the follow
     * API and flipped when the call succeeds.
     */
    int attention = 0;
    /**
     * Follower count shown both in shanxinText and renqiText; adjusted by one after each
     * successful follow toggle.
     */
    int fansNum = 0; // 粉丝数量
    String cover = "";
    /**
     * Assigned only when a response reports live_status 1; startLivePlay does nothing when it is
     * still null.
     */
    LiveInfo liveInfo = null;

    /*** 指定用户亲近值独有数据*/
    int qinjinzhi_my = 0;
    /**
     * Viewer's available intimacy; decreases by the amount added, while qinjinzhi_my increases by
     * the same amount.
     */
    int qinjinzhi_balance = 0;

    /**
     * Timestamp of the last live-entry tap, used by startLivePlay to ignore taps that follow
     * within one second.
     */
    private long mLastClickTime = 0;// 跳转观看直播时屏蔽双击事件

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.home_anchor_page);
        // Adjusts the status bar area through RegHelper using the statusBarView placeholder from
        // the layout.
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));

        appDefault = (App) getApplication();
        // 注册广播接收类
        mReceiver = new BaseBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(App.MESSAGE_UDERDATA_VIDEO_CLOSE);
        filter.addAction("HOME_ANCHOR_DYNAMIC_NUM");
        filter.addAction("HOME_ANCHOR_VIDEO_NUM");
        // The receiver stays registered for the whole activity life and is unregistered in
        // onDestroy.
        registerReceiver(mReceiver, filter);

        loadDialog = new LoadingDialog(HomeAnchorPage.this);
        intimityDialog = new IntimityAddDialog(HomeAnchorPage.this);
        startType = getIntent().getIntExtra("startType", 0);
        // serverUserId is read from the extras bundle with a default of 0; it must be set before
        // the tabs are built below, because each fragment receives it.
        serverUserId = getIntent().getExtras().getInt("serverUserId", 0);

        ImageView appBack = (ImageView) findViewById(R.id.appBack);
        appTitle = (TextView) findViewById(R.id.appTitle);
        // Preliminary title; onHomeResult sets it again because the logged-in user may change, for
        // example after a login round trip.
        appTitle.setText(appDefault.getUserData() != null && appDefault.getUserData().getUserid()
                == serverUserId ? "我的主页" : "僧伽主页");
        followText = (TextView) findViewById(R.id.appRightText);
        followText.setText("关注");

        headerImage = (ImageView) findViewById(R.id.headerImage);
        liveImage = (ImageView) findViewById(R.id.liveImage);
        scrollableLayout = (ScrollableLayout) findViewById(R.id.scrollableLayout);
        headPortraitView = (HeadPortraitView) findViewById(R.id.headPortraitView);
        gradeFrame = (FrameLayout) findViewById(R.id.gradeFrame);
        gradeImage = (ImageView) findViewById(R.id.gradeImage);
        gradeText = (TextView) findViewById(R.id.gradeText);
        userName = (TextView) findViewById(R.id.userName);
        guanchanNum = (TextView) findViewById(R.id.guanchanNum);
        shanxinText = (TextView) findViewById(R.id.shanxinText);
        userFamaiText = (TextView) findViewById(R.id.userFamaiText);
        msgText = (TextView) findViewById(R.id.msgText);
        userIdiograph = (TextView) findViewById(R.id.userIdiograph);

        intimityFrame = (FrameLayout) findViewById(R.id.intimityFrame);
        myIntimityText = (TextView) findViewById(R.id.myIntimityText);
        hasIntimityText = (TextView) findViewById(R.id.hasIntimityText);
        addIntimityText = (TextView) findViewById(R.id.addIntimityText);

        itemLayout = (LinearLayout) findViewById(R.id.itemLayout);
        fubiLayout = (LinearLayout) findViewById(R.id.fubiLayout);
        fubiText = (TextView) findViewById(R.id.fubiText);
        yuanliLayout = (LinearLayout) findViewById(R.id.yuanliLayout);
        yuanliText = (TextView) findViewById(R.id.yuanliText);
        renqiLayout = (LinearLayout) findViewById(R.id.renqiLayout);
        renqiText = (TextView) findViewById(R.id.renqiText);
        qinjinLayout = (LinearLayout) findViewById(R.id.qinjinLayout);
        qinjinText = (TextView) findViewById(R.id.qinjinText);

        abstractLayout = (LinearLayout) findViewById(R.id.abstractLayout);
        userAbstractText = (TextView) findViewById(R.id.userAbstractText);
        abstractMoreTxet = (TextView) findViewById(R.id.abstractMoreTxet);

        intimityLayout = (LinearLayout) findViewById(R.id.intimityLayout);
        intimityTitleText = (TextView) findViewById(R.id.intimityTitleText);
        allIntimityText = (TextView) findViewById(R.id.allIntimityText);
        intimityNullText = (TextView) findViewById(R.id.intimityNullText);
        intimityGridview = (WrapGridView) findViewById(R.id.intimityGridview);
        followLayout = (LinearLayout) findViewById(R.id.followLayout);
        followTitleText = (TextView) findViewById(R.id.followTitleText);
        allFollowText = (TextView) findViewById(R.id.allFollowText);
        followNullText = (TextView) findViewById(R.id.followNullText);
        followGridview = (WrapGridView) findViewById(R.id.followGridview);

        dynamicFrame = (FrameLayout) findViewById(R.id.dynamicFrame);
        playbackFrame = (FrameLayout) findViewById(R.id.playbackFrame);
        memuViewPager = (ViewPager) findViewById(R.id.memuViewPager);

        loadImage = (ImageView) findViewById(R.id.loadImage);
        networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
        networkBttn = (TextView) findViewById(R.id.networkBttn);

        // Every section that depends on server data starts hidden and is revealed only by a
        // successful onHomeResult.
        gradeFrame.setVisibility(View.GONE);
        followText.setVisibility(View.GONE);
        liveImage.setVisibility(View.GONE);

        intimityFrame.setVisibility(View.GONE);
        msgText.setVisibility(View.GONE);
        itemLayout.setVisibility(View.GONE);
        abstractLayout.setVisibility(View.GONE);
        intimityLayout.setVisibility(View.GONE);
        followLayout.setVisibility(View.GONE);
        dynamicFrame.setVisibility(View.GONE);
        playbackFrame.setVisibility(View.GONE);
        memuViewPager.setVisibility(View.GONE);

        appBack.setOnClickListener(this);
        followText.setOnClickListener(this);
        liveImage.setOnClickListener(this);

        // The avatar inside HeadPortraitView carries the R.id.userImage id handled in onClick.
        headPortraitView.userImage.setOnClickListener(this);
        addIntimityText.setOnClickListener(this);
        msgText.setOnClickListener(this);

        yuanliLayout.setOnClickListener(this);
        renqiText.setOnClickListener(this);
        qinjinLayout.setOnClickListener(this);

        userAbstractText.setOnClickListener(this);
        abstractMoreTxet.setOnClickListener(this);

        allIntimityText.setOnClickListener(this);
        allFollowText.setOnClickListener(this);

        dynamicFrame.setOnClickListener(this);
        playbackFrame.setOnClickListener(this);
        networkBttn.setOnClickListener(this);

        // The dialog returns the amount as text; it is converted with 0 passed as the default
        // before the add request is sent.
        intimityDialog.setOnAddIntimityListener(new IntimityAddDialog.OnAddIntimityListener() {
            @Override
            public void onIntimityListener(int intimity_id, String amount) {
                setIntimityData(intimity_id, ConvertUtil.convertToInt(amount, 0));
            }
        });

        // 初始化菜单选择项
        menulist = new ArrayList<>();
        // Each tab fragment is created with newInstance(1, startType, serverUserId) so it loads
        // content for the same user as this page.
        menulist.add(new TabMenu(0, "动态", 0, new DynamicReleaseView().newInstance(1, startType, serverUserId)));
        menulist.add(new TabMenu(1, "回放", 0, new AnchorVideoView().newInstance(1, startType, serverUserId)));
        // 页面切换时更新菜单选中状态
        memuViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                // 选中后相应菜单并滚动嵌套
                setMenuSelected(position);
                // Points the ScrollableLayout helper at the selected page's fragment so nested
                // scrolling follows the visible list.
                scrollableLayout.getHelper().setCurrentScrollableContainer(menulist.get(position).scrollFragment);
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // 判断是否为点播或是正在直播
        if (startType == 1) {
            int liveid = getIntent().getIntExtra("liveid", 0);
            String file_id = getIntent().getExtras().getString("file_id");
            Intent intent = new Intent(HomeAnchorPage.this, LiveReplayActivity.class);
            intent.putExtra("pusher_id",  liveid);
            intent.putExtra("play_type",  1);
            intent.putExtra("cover_pic",  TCUserInfoMgr.getInstance().getHeadPic());
            intent.putExtra("file_id",  file_id);
            intent.putExtra("come_mode", REQUEST_LOGIN);
            // Started with REQUEST_REFRESH, so a RESULT_OK from the player reloads the page.
            startActivityForResult(intent, REQUEST_REFRESH);
        } else if (startType == 2) {
            // startType 2 opens the live player in the same way, using the liveid and groupid
            // extras.
            int liveid = getIntent().getIntExtra("liveid", 0);
            String groupid = getIntent().getExtras().getString("groupid");
            Intent intent = new Intent(HomeAnchorPage.this, LivePlayerActivity.class);
            intent.putExtra("pusher_id",  liveid);
            intent.putExtra("cover_pic",  TCUserInfoMgr.getInstance().getHeadPic());
            intent.putExtra("group_id",  groupid);
            intent.putExtra("play_url",  "");
            intent.putExtra("come_mode", startType == 5 ? REQUEST_REFRESH : REQUEST_LOGIN);
            startActivityForResult(intent, REQUEST_REFRESH);
        }

        // Runs in all cases, including after launching a player, so the page is ready when the
        // user returns.
        getHomeAnchorData();
    }

    /**
     * 设置菜单
     */
    private void setItemMenu(int releaseSize, int videoSize) {
        // Picks the dynamic tab only when there are no replays and at least one dynamic item;
        // otherwise the replay tab. For example, releaseSize 3 and videoSize 0 give 0, both 0 give
        // 1, and videoSize 2 gives 1.
        int currentItem = videoSize == 0 && releaseSize > 0 ? 0 : 1;
        memuViewPager.setCurrentItem(currentItem);
        // Called directly because ViewPager fires onPageSelected only when the page actually
        // changes, so the tab highlight could otherwise stay stale.
        setMenuSelected(currentItem);
    }
    private void setMenuSelected(int position) {
        // Exactly one of the two tab frames is marked selected, matching the pager position 0 or
        // 1.
        dynamicFrame.setSelected(position == 0);
        playbackFrame.setSelected(position == 1);
    }

    // 设置返回结果
    private void setPageClose() {
        // Returns RESULT_OK with child=true to the caller; both the back arrow and the back key
        // call this before finish.
        Intent intent = new Intent();
        intent.putExtra("child", true);
        setResult(RESULT_OK, intent);
    }

    @Override
    public void onClick(View v) {
        // A null userData means nobody is logged in; the follow, avatar, add-intimacy and message
        // actions then open LoginPage with REQUEST_LOGIN instead.
        UserData userData = appDefault.getUserData();
        switch (v.getId()) {
            case R.id.appBack:
                setPageClose();
                finish();
                break;
            case R.id.appRightText:
                // 关注按钮
                if (userData == null) {
                    Intent intent = new Intent(HomeAnchorPage.this, LoginPage.class);
                    startActivityForResult(intent, REQUEST_LOGIN);
                } else {
                    // Passes the current attention value; onFollowBtnResult flips it only once the
                    // server confirms.
                    setFollowState(attention);
                }
                break;
            case R.id.liveImage:
                // 直播
                startLivePlay(liveInfo, appDefault);
                break;
            case R.id.userImage:
                if (userData == null) {
                    Intent intent = new Intent(HomeAnchorPage.this, LoginPage.class);
                    startActivityForResult(intent, REQUEST_LOGIN);
                } else if (userData != null && userData.getUserid() == (serverUserId)) {
                    // 主人自己
                    Intent intent = new Intent(HomeAnchorPage.this, UseInfoPage.class);
                    startActivity(intent);
                }
                break;
            case R.id.addIntimityText:
                // 增加亲近值，先获取可用亲近值
                if (userData == null) {
                    Intent intent = new Intent(HomeAnchorPage.this, LoginPage.class);
                    startActivityForResult(intent, REQUEST_LOGIN);
                } else {
                    // Fetches the viewer's available intimacy first; the add dialog opens only
                    // after that request succeeds.
                    getIntimityAmount(serverUserId);
                }
                break;
            case R.id.msgText:
                // 进入与主播的私信页面
                if (userData == null) {
                    Intent intent = new Intent(HomeAnchorPage.this, LoginPage.class);
                    startActivityForResult(intent, REQUEST_LOGIN);
                } else {
                    Intent intent = new Intent(HomeAnchorPage.this, MessageContext.class);
                    intent.putExtra("serverUserId", serverUserId);
                    intent.putExtra("nickname", nickname);
                    startActivity(intent);
                }
                break;
            // The explanation pages open WebViewPage with URLs taken from the last response, which
            // stay empty strings until data has loaded.
            case R.id.fubiLayout:
                comeToWebPage("福币说明", fubi_url, false, 0, 0);
                break;
            case R.id.yuanliLayout:
                comeToWebPage("愿力值说明", yuanlizhi_url, false, 0, 0);
                break;
            case R.id.renqiLayout:
                comeToWebPage("人气值说明", renqi_url, false, 0, 0);
                break;
            case R.id.renqiText:
                // The follower list page opens only for the owner, matching the ">>" suffix that
                // onHomeResult adds for the owner.
                if (userData != null && userData.getUserid() == serverUserId) {
                    // 只有自己看自己的人气值才可以进入
                    Intent intent = new Intent(HomeAnchorPage.this, FansAnchorPage.class);
                    intent.putExtra("serverUserId",serverUserId);
                    startActivityForResult(intent, REQUEST_REFRESH);
                }
                break;
            case R.id.qinjinLayout:
                comeToWebPage("亲近值说明", qinjinzhi_url, false, 0, 0);
                break;
            case R.id.userAbstractText:
            case R.id.abstractMoreTxet:
                // Hands the abstract, cover and nickname from the last response to
                // BuddhasBurefPage, with the user id passed as a string.
                Intent intent2 = new Intent(HomeAnchorPage.this, BuddhasBurefPage.class);
                intent2.putExtra("pageType", 1);
                intent2.putExtra("brife", userAbstract);
                intent2.putExtra("ancthorid", String.valueOf(serverUserId));
                intent2.putExtra("briefCover", cover);
                intent2.putExtra("nickname", nickname);
                startActivityForResult(intent2, REQUEST_REFRESH);
                break;
            case R.id.allIntimityText:
                // intimityType 2 and the page's startType are forwarded to the member list page.
                Intent intimityMember = new Intent(HomeAnchorPage.this, IntimityAnchorMemberPage.class);
                intimityMember.putExtra("serverUserId", serverUserId);
                intimityMember.putExtra("intimityType", 2);
                intimityMember.putExtra("startType", startType);
                startActivityForResult(intimityMember, REQUEST_REFRESH);
                break;
            case R.id.allFollowText:
                {
                    Intent intent = new Intent(HomeAnchorPage.this, MyFollowPage.class);
                    intent.putExtra("serverUserId", serverUserId);
                    intent.putExtra("startType", startType);
                    startActivityForResult(intent, REQUEST_REFRESH);
                }
                break;
            case R.id.dynamicFrame:
                // 选中动态
                memuViewPager.setCurrentItem(0);
                break;
            case R.id.playbackFrame:
                memuViewPager.setCurrentItem(1);
                break;
            case R.id.networkBttn:
                // Retry button shown by networkLayout; it repeats the whole page load.
                getHomeAnchorData();
                break;
        }
    }

    /**
     * Every explanation page is started with REQUEST_REFRESH, so a RESULT_OK from the web page
     * reloads this profile.
     */
    private void comeToWebPage(String title, String url, boolean isShare, int id, int banner_closed) {
        Intent intent = new Intent(HomeAnchorPage.this, WebViewPage.class);
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("isshare", isShare);
        intent.putExtra("banner_closed",banner_closed);
        startActivityForResult(intent, REQUEST_REFRESH);
    }

    private void startLivePlay(LiveInfo data , App appDefault) {
        // Debounces taps: a tap proceeds only on the first use or when more than 1000 ms have
        // passed since the stored time. The time is restamped on every tap, ignored ones included.
        // For example, taps at T, T+600 and T+1500 open the player once, because the third tap
        // comes only 900 ms after the restamp at T+600.
        if(data != null){
            if (0 == mLastClickTime || System.currentTimeMillis() - mLastClickTime > 1000) {
                // Type 0 opens the live player; any other type opens the replay player with the
                // file id.
                if (data.getType() == 0) {
                    // startType 4 and 5 record different close codes in the App object before the
                    // live player starts (1 and 3); for replays both record 2.
                    if (startType == 4)
                        appDefault.setLiveVideoClose(1);
                    if (startType == 5)
                        appDefault.setLiveVideoClose(3);
                    // 直播
                    Intent intent = new Intent(HomeAnchorPage.this, LivePlayerActivity.class);
                    intent.putExtra("pusher_id", data.getLiveid());
                    intent.putExtra("cover_pic", data.getFrontcover());
                    intent.putExtra("group_id", data.getGroupid());
                    intent.putExtra("play_url", data.getPlay_url());
                    intent.putExtra("screen_mode",data.getScreen_mode());
                    // come_mode becomes 2 when this page was started with startType 5, otherwise
                    // 1.
                    intent.putExtra("come_mode", startType == 5 ? REQUEST_REFRESH : REQUEST_LOGIN);
                    startActivityForResult(intent, REQUEST_REFRESH);
                } else {
                    if (startType == 4 || startType == 5)
                        appDefault.setLiveVideoClose(2);
                    // 点播
                    Intent intent = new Intent(HomeAnchorPage.this, LiveReplayActivity.class);
                    intent.putExtra("pusher_id", data.getLiveid());
                    intent.putExtra("cover_pic", data.getFrontcover());
                    intent.putExtra("group_id", data.getGroupid());
                    intent.putExtra("file_id", data.getFile_id());
                    intent.putExtra("play_url", data.getPlay_url());
                    intent.putExtra("screen_mode",data.getScreen_mode());
                    intent.putExtra("come_mode", REQUEST_LOGIN);
                    startActivityForResult(intent, REQUEST_REFRESH);
                }
            }

            mLastClickTime = System.currentTimeMillis();
        }
    }

    /*** 网络请求 主播主页数据*/
    private void getHomeAnchorData() {
        // Offline, only the retry layout is shown and no request is made, so any previously loaded
        // content stays on screen.
        networkLayout.setVisibility(RegHelper.isNetwork(HomeAnchorPage.this) ? View.GONE : View.VISIBLE);
        networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));
        // 只可以在有网络的情况下进行访问
        if (RegHelper.isNetwork(HomeAnchorPage.this)) {
            // 开启显示加载图片
            AnimationDrawable anim = (AnimationDrawable) getResources().getDrawable(R.drawable.ic_loading);
            loadImage.setImageDrawable(anim);
            loadImage.setVisibility(View.VISIBLE);
            anim.start();

            // 添加数据 userid-用户ID token-服务器验证,唯一标识符 ancthorid-主播id
            JSONObject json = new JSONObject();
            UserData userData = appDefault.getUserData();
            try {
                // Anonymous viewers send empty strings for userid and token; ancthorid always
                // carries the profile id.
                json.put("userid", userData == null ? "" : userData.getUserid());
                json.put("token", userData == null ? "" : userData.getToken());
                json.put("ancthorid", serverUserId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 发起网络请求
            HttpRequest.getInstance().executePost(true, Constants.API_HOME_ANCHOR_DATA, json,
                    new HttpRequest.ResultListener() {
                        @Override
                        public void onRightResult(String response) {
                            onHomeResult(response, userData);
                        }

                        @Override
                        public void onErrorResult(String errorMsg) {
                            onHomeResult(null, userData);
                        }
                    });
        }
    }

    /**
     * Resets the loader, parses the response into local values and shared fields, and then either
     * fills the page or shows the error.
     */
    private void onHomeResult(String response, UserData userData) {
        loadImage.setImageDrawable(null);
        loadImage.setVisibility(View.GONE);
        int grade = 0, gradeicon = 0;

        String famai = "", picurl = "", idiograph = "",  guanchan_number = "";
        int fubi = 0, yuanlizhi = 0, live_status = 0,avatarLight = 0;

        // Fresh lists mean a failed or partial parse leaves empty lists, which hides the two grid
        // sections on success.
        intimitylist = new ArrayList<>();
        followlist = new ArrayList<>();

        int error_code;
        String message;
        try {
            JSONObject json = new JSONObject(response);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
            // When error_code is 0 but no data object is present, parsing is skipped; the page is
            // still shown with the local defaults and with the fields from any earlier response.
            if (error_code == 0 && RegHelper.getJSONObjectText(json, "data")) {
                json = json.getJSONObject("data");

                nickname = RegHelper.getJSONString(json, "nickname");
                RegHelper.getJSONInt(json, "userlevel");
                grade = RegHelper.getJSONInt(json, "grade");
                gradeicon = RegHelper.getJSONInt(json, "gradeicon");
                RegHelper.getJSONInt(json, "usertype");
                RegHelper.getJSONInt(json, "is_auth");
                famai = RegHelper.getJSONString(json, "famai");
                picurl = RegHelper.getJSONString(json, "picurl");
                idiograph = RegHelper.getJSONString(json, "idiograph");
                userAbstract = RegHelper.getJSONString(json, "abstract");
                guanchan_number = RegHelper.getJSONString(json, "guanchan_number");
                cover = RegHelper.getJSONString(json, "cover");

                fubi = RegHelper.getJSONInt(json, "fubi");
                fubi_url =  RegHelper.getJSONString(json, "fubi_url");
                yuanlizhi =  RegHelper.getJSONInt(json, "yuanlizhi");
                yuanlizhi_url =  RegHelper.getJSONString(json, "yuanlizhi_url");
                qinjinzhi =  RegHelper.getJSONInt(json, "qinjinzhi");
                qinjinzhi_url = RegHelper.getJSONString(json, "qinjinzhi_url");
                renqi_url = RegHelper.getJSONString(json, "renqi_url");
                RegHelper.getJSONInt(json, "messageNum");
                attention = RegHelper.getJSONInt(json, "attention");
                fansNum = RegHelper.getJSONInt(json, "fansNum");

                qinjinzhi_my = RegHelper.getJSONInt(json, "qinjinzhi_my");
                qinjinzhi_balance = RegHelper.getJSONInt(json, "qinjinzhi_balance");

                avatarLight = RegHelper.getJSONInt(json, "avatarLight");
                live_status = RegHelper.getJSONInt(json, "live_status");
                // live_param is read only when live_status is 1; a missing object then throws and
                // the whole response is treated as a parse error.
                if(live_status == 1){
                    JSONObject live_param = json.getJSONObject("live_param");
                    liveInfo = new LiveInfo(RegHelper.getJSONInt(live_param, "liveid"),
                            RegHelper.getJSONString(live_param, "title"),
                            RegHelper.getJSONInt(live_param, "uid"),
                            RegHelper.getJSONString(live_param, "username"),
                            RegHelper.getJSONString(live_param, "nickname"),
                            RegHelper.getJSONString(live_param, "headpic"),
                            RegHelper.getJSONString(live_param, "file_id"),
                            RegHelper.getJSONString(live_param, "frontcover"),
                            RegHelper.getJSONInt(live_param, "viewer_count"),
                            RegHelper.getJSONString(live_param, "groupid"),
                        RegHelper.getJSONInt(live_param, "type"),"",
                        RegHelper.getJSONString(live_param, "play_url"),
                        RegHelper.getJSONString(live_param, "create_time"),
                        RegHelper.getJSONString(live_param, "guanchan_number"),
                        RegHelper.getJSONInt(live_param, "screen_mode"));
                }

                // 取出亲近弟子
                JSONArray array = new JSONArray(RegHelper.getJSONArrayText(json, "qinjinList"));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonChild = array.getJSONObject(i);
                    int id = RegHelper.getJSONInt(jsonChild, "id");
                    // This local nickname shadows the field, so the page owner's nickname is not
                    // overwritten while the list is parsed.
                    String nickname = RegHelper.getJSONString(jsonChild, "nickname");
                    int usertype = RegHelper.getJSONInt(jsonChild, "usertype");
                    int userlevel = RegHelper.getJSONInt(jsonChild, "userlevel");
                    int grade_m = RegHelper.getJSONInt(jsonChild, "grade");
                    int gradeicon_m = RegHelper.getJSONInt(jsonChild, "gradeicon");
                    String picurl_m = RegHelper.getJSONString(jsonChild, "picurl");
                    int amount = RegHelper.getJSONInt(jsonChild, "amount");
                    String guanchan_number_m = RegHelper.getJSONString(jsonChild, "guanchan_number");
                    int liveid = RegHelper.getJSONInt(jsonChild, "liveid");
                    String groupid = RegHelper.getJSONString(jsonChild, "groupid");
                    String play_url = RegHelper.getJSONString(jsonChild, "play_url");
                    int screen_mode=RegHelper.getJSONInt(jsonChild, "screen_mode");

                    int avatarLightChild = RegHelper.getJSONInt(jsonChild, "avatarLight");
                    intimitylist.add(new IntimityData(id, nickname, usertype, userlevel,
                            grade_m, gradeicon_m, picurl_m, amount, guanchan_number_m, liveid, groupid, play_url,screen_mode,avatarLightChild));
                }
                // 取出我的关注
                JSONArray array2 = new JSONArray(RegHelper.getJSONArrayText(json, "attentionList"));
                for (int i = 0; i < array2.length(); i++) {
                    JSONObject jsonChild = array2.getJSONObject(i);
                    int id = RegHelper.getJSONInt(jsonChild, "id");
                    String username = RegHelper.getJSONString(jsonChild, "username");
                    String nickname = RegHelper.getJSONString(jsonChild, "nickname");
                    int usertype = RegHelper.getJSONInt(jsonChild, "usertype");
                    String picurl_m = RegHelper.getJSONString(jsonChild, "picurl");
                    int userlevel = RegHelper.getJSONInt(jsonChild, "userlevel");
                    int grade_m = RegHelper.getJSONInt(jsonChild, "grade");
                    int gradeicon_m = RegHelper.getJSONInt(jsonChild, "gradeicon");
                    int ispush = RegHelper.getJSONInt(jsonChild, "ispush");
                    String guanchan_number_m = RegHelper.getJSONString(jsonChild, "guanchan_number");
                    int liveid = RegHelper.getJSONInt(jsonChild, "liveid");
                    String groupid = RegHelper.getJSONString(jsonChild, "groupid");
                    String play_url = RegHelper.getJSONString(jsonChild, "play_url");
                    int screen_mode=RegHelper.getJSONInt(jsonChild, "screen_mode");

                    int avatarLightChild = RegHelper.getJSONInt(jsonChild, "avatarLight");
                    followlist.add(new FollowData(id, username, nickname, usertype, picurl_m,
                            userlevel, grade_m, gradeicon_m, ispush, guanchan_number_m, liveid, groupid, play_url,screen_mode,avatarLightChild));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including the null response from the error callback, makes error_code
            // -1 and picks network_exception for null and json_exception otherwise.
            error_code = -1;
            message = getResources().getString(response == null ?
                    R.string.network_exception : R.string.json_exception);
        }

        if (error_code == 0) {
            // 设置标题
            appTitle.setText(userData != null && userData.getUserid() == serverUserId ? "我的主页" : "僧伽主页");
            intimityTitleText.setText(userData != null && userData.getUserid() == serverUserId ? "我的亲近弟子" : "亲近弟子");
            followTitleText.setText(userData != null && userData.getUserid() == serverUserId ? "我的关注" : "Ta的关注");
            // 显示亲近值与私信界面
            intimityFrame.setVisibility(userData != null && (userData.getUserid() == (serverUserId) || userData.getUsertype()==11) || grade == 10000 ? View.GONE : View.VISIBLE);
            // Private messages are offered to everyone except the owner, including anonymous
            // viewers, who are sent to login on tap.
            msgText.setVisibility(userData != null && userData.getUserid() == serverUserId ? View.GONE : View.VISIBLE);
            itemLayout.setVisibility(grade == 10000 ? View.GONE : View.VISIBLE);
            liveImage.setVisibility(live_status == 1 ? View.VISIBLE : View.GONE);
            if(live_status == 1){
                // Glide plays the animated live indicator drawable only while the user is live.
                Glide.with(this).load(R.drawable.image_gif_liveon).into(liveImage);
            }

            // 添加用户数据
            headPortraitView.setBackdropShow(false);
            headPortraitView.setImageCover(avatarLight == 1);
            TCUtils.showCirclepicWithUrl(this, headPortraitView.userImage, picurl, R.drawable.head_photo_default);
            // The grade badge appears only when RegHelper maps gradeicon to a positive resource
            // id.
            gradeFrame.setVisibility(RegHelper.getGradeRectangle212Icon(gradeicon) > 0 ? View.VISIBLE : View.GONE);
            // 显示用户等级的图标
            if (RegHelper.getGradeRectangle212Icon(gradeicon) > 0) {
                gradeImage.setImageResource(RegHelper.getGradeRectangle212Icon(gradeicon));
                gradeText.setText(RegHelper.getGradeRectangle212Values(grade));
            }

            // 判断登录的用户id和头界面所示id是否相同
            followText.setVisibility(userData != null && userData.getUserid() == serverUserId ? View.GONE : View.VISIBLE);
            followText.setText(attention == 1 ? "已关注" : "关注");

            userName.setText(nickname);
            guanchanNum.setText("观禅号：" + guanchan_number);
            shanxinText.setText("善信：" + fansNum);
            // 法脉如果为空的话不显示
            userFamaiText.setText(TextUtils.isEmpty(famai) ? "" : "法脉：" + famai);
            userIdiograph.setText(TextUtils.isEmpty(idiograph) ? "暂无签名~" : idiograph);

            setIntimityViewShow();

            // 添加数值数据
            fubiText.setText(fubi + "");
            yuanliText.setText(yuanlizhi + "");
            // 判断当前用户是否是主人
            renqiText.setText(userData != null && userData.getUserid() == serverUserId ? fansNum + ">>" : fansNum + "");
            // 亲近值显示当前后端传回的数字
            qinjinText.setText(qinjinzhi + "");

            abstractLayout.setVisibility(View.VISIBLE);
            userAbstractText.setText(userAbstract);
            // Each grid section is shown only when its list is non-empty and grade is not 10000,
            // and it gets a new adapter on every successful load.
            intimityLayout.setVisibility(intimitylist.size() > 0 && grade != 10000 ? View.VISIBLE : View.GONE);
            if (intimitylist.size() > 0 && grade != 10000) {
                IntimityAdapter intimityAdapter = new IntimityAdapter(LayoutInflater.from(this), intimitylist);
                intimityGridview.setAdapter(intimityAdapter);
            }
            followLayout.setVisibility(followlist.size() > 0 && grade != 10000 ? View.VISIBLE : View.GONE);
            if (followlist.size() > 0 && grade != 10000) {
                FollowAdapter followAdapter = new FollowAdapter(LayoutInflater.from(this), followlist);
                followGridview.setAdapter(followAdapter);
            }

            dynamicFrame.setVisibility(View.VISIBLE);
            playbackFrame.setVisibility(View.VISIBLE);
            memuViewPager.setVisibility(View.VISIBLE);
            // The pager adapter is created only once, so reloads do not recreate the tab
            // fragments; the offscreen limit equal to the tab count keeps both pages alive.
            if (menuAdapter == null) {
                // 设置菜单嵌套
                memuViewPager.setOffscreenPageLimit(menulist.size());
                menuAdapter = new MenuAdapter(getSupportFragmentManager(), menulist);
                memuViewPager.setAdapter(menuAdapter);
                if(menulist.size()>0){
                    // The scroll container is set for tab 0 at first; later page changes update it
                    // in onPageSelected.
                    scrollableLayout.getHelper().setCurrentScrollableContainer(menulist.get(0).scrollFragment);
                }
            }
        } else {
            // Error code 2 clears the stored user and opens LoginPage for a result; a successful
            // login that returns data reloads the page.
            if (error_code == 2) {
                appDefault.setUserData(null);
                Intent intent = new Intent(HomeAnchorPage.this, LoginPage.class);
                startActivityForResult(intent, REQUEST_LOGIN);
            }
            doToast(message);
        }
    }

    /**
     * 设置亲近值信息
     */
    private void setIntimityViewShow() {
        // Redraws both intimacy labels from qinjinzhi_my and qinjinzhi_balance; used after loading
        // and after a successful add.
        myIntimityText.setText("我的亲近值：" + qinjinzhi_my);
        hasIntimityText.setText("可用亲近值：" + qinjinzhi_balance);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in onCreate, then notifies the FragmentFirst screen
        // through the App object that message data changed.
        unregisterReceiver(mReceiver);
        // 通知首页消息数据变化
        appDefault.changedFragemtData("FragmentFirst", "MessageChanged");
    }

    /*** 关注或取消关注主播*/
    public void setFollowState(final int attention) {
        // The parameter shadows the field; it is the state before the toggle, sent to the server
        // as flag.
        if (!RegHelper.isNetwork(HomeAnchorPage.this)) {
            doToast(R.string.no_network);
        } else {
            // 添加对话窗和添加头数据
            loadDialog.show();
            JSONObject json = new JSONObject();
            UserData userData = appDefault.getUserData();
            try {
                json.put("userid", userData == null ? "" : userData.getUserid());
                json.put("token", userData == null ? "" : userData.getToken());
                json.put("anchorid", serverUserId);
                json.put("flag", attention);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 发起网络请求
            HttpRequest.getInstance().executePost(false, Constants.API_BOOKING_FOLLOW_BTN, json,
                    new HttpRequest.ResultListener() {
                        @Override
                        public void onRightResult(String response) {
                            onFollowBtnResult(response, appDefault, serverUserId, attention);
                        }

                        @Override
                        public void onErrorResult(String errorMsg) {
                            onFollowBtnResult(null, appDefault, serverUserId, attention);
                        }
                    });
        }
    }

    // 关注结果：成功后切换关注状态并更新粉丝数量
    public void onFollowBtnResult(String response, App app, int serverUserId, int flags) {
        // Dismisses the dialog shown by setFollowState and parses only error_code and message.
        loadDialog.dismiss();
        int error_code;
        String message;
        try {
            JSONObject json = new JSONObject(response);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = getResources().getString(response == null ?
                    R.string.network_exception : R.string.json_exception);
        }
        if (error_code == 0) {
            doToast(message);
            // 新旧变量相反
            attention = flags == 0 ? 1 : 0;
            fansNum = attention == 1 ? fansNum + 1 : fansNum - 1;
            followText.setText(attention == 1 ? "已关注" : "关注");
            shanxinText.setText("善信：" + fansNum);
            renqiText.setText(app.getUserData() != null && app.getUserData().getUserid()
                    == (serverUserId) ? fansNum + ">>" : fansNum + "");
            // Pushes the new follow state into the App object so other screens can reflect it.
            app.updateFollowData(serverUserId, attention);
        } else {
            doToast(message);
            if (error_code == 2) {
                app.setUserData(null);
                Intent intent = new Intent(HomeAnchorPage.this, LoginPage.class);
                // Started without a request code here, so returning from login does not reload
                // this page automatically.
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A login result reloads the page only when it carries RESULT_OK and a non-null data
        // intent.
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
            if (data != null) {
                getHomeAnchorData();
            }
        }
        if (requestCode == REQUEST_REFRESH && resultCode == RESULT_OK) {
            getHomeAnchorData();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press (repeat count 0) sets the close result and finishes; repeats
        // from a held key go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            setPageClose();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 获取到可用亲近值
     */
    private void getIntimityAmount(final int id) {
        if (!RegHelper.isNetwork(HomeAnchorPage.this)) {
            doToast(R.string.no_network);
        } else {
            // 添加对话窗和添加头数据
            loadDialog.show();
            JSONObject json = new JSONObject();
            UserData userData = appDefault.getUserData();
            try {
                json.put("userid", userData == null ? "" : userData.getUserid());
                json.put("token", userData == null ? "" : userData.getToken());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 发起网络请求
            HttpRequest.getInstance().executePost(false, Constants.API_INTIMITY_VALUES, json,
                    new HttpRequest.ResultListener() {
                        @Override
                        public void onRightResult(String response) {
                            onIntimityGetResult(response, id);
                        }

                        @Override
                        public void onErrorResult(String errorMsg) {
                            onIntimityGetResult(null, id);
                        }
                    });
        }
    }

    private void onIntimityGetResult(String response, int id) {
        loadDialog.dismiss();
        int error_code;
        String message;
        int amount = 0;
        try {
            JSONObject json = new JSONObject(response);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
            if (error_code == 0 && RegHelper.getJSONObjectText(json, "data")) {
                json = json.getJSONObject("data");
                // The available amount is read from data.qinjinzhi and stays 0 when the data
                // object is missing.
                amount = RegHelper.getJSONInt(json, "qinjinzhi");
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = getResources().getString(response == null ?
                    R.string.network_exception : R.string.json_exception);
        }

        if (error_code == 0) {
            // The dialog receives the target id and available amount, and on confirm calls back
            // into setIntimityData through the listener set in onCreate.
            intimityDialog.setAddIntimityData(id, amount);
            intimityDialog.show();
        } else {
            if (error_code == 2) {
                appDefault.setUserData(null);
                Intent intent = new Intent(HomeAnchorPage.this, LoginPage.class);
                startActivity(intent);
            }
            doToast(message);
        }
    }

    /**
     * 设置选中用户的亲近值
     */
    private void setIntimityData(final int id, final int amount) {
        if (!RegHelper.isNetwork(HomeAnchorPage.this)) {
            doToast(R.string.no_network);
        } else {
            // 添加对话窗和添加头数据
            loadDialog.show();
            JSONObject json = new JSONObject();
            UserData userData = appDefault.getUserData();
            try {
                json.put("userid", userData == null ? "" : userData.getUserid());
                json.put("token", userData == null ? "" : userData.getToken());
                json.put("anchorid", id);
                json.put("amount", amount);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 发起网络请求
            HttpRequest.getInstance().executePost(false, Constants.API_INTIMITY_ADD, json,
                    new HttpRequest.ResultListener() {
                        @Override
                        public void onRightResult(String response) {
                            onIntimityResult(response, id, amount);
                        }

                        @Override
                        public void onErrorResult(String errorMsg) {
                            onIntimityResult(null, id, amount);
                        }
                    });
        }
    }

    /**
     * amount1 is the amount the user asked to add; the local totals are updated from it.
     */
    private void onIntimityResult(String response, int id, int amount1) {
        loadDialog.dismiss();
        int error_code;
        String message;
        try {
            JSONObject json = new JSONObject(response);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
            if (error_code == 0 && RegHelper.getJSONObjectText(json, "data")) {
                json = json.getJSONObject("data");
                RegHelper.getJSONInt(json, "amount");
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = getResources().getString(response == null ?
                    R.string.network_exception : R.string.json_exception);
        }

        if (error_code == 0) {
            doToast(message);
            /*** 更新原有的的亲近值数据*/
            qinjinzhi += amount1;
            qinjinText.setText(qinjinzhi + "");
            /*** 刷新自己的亲近值 和 可用的亲近值*/
            qinjinzhi_my = qinjinzhi_my + amount1;
            qinjinzhi_balance = qinjinzhi_balance - amount1;
            setIntimityViewShow();
        } else {
            if (error_code == 2) {
                appDefault.setUserData(null);
                Intent intent = new Intent(HomeAnchorPage.this, LoginPage.class);
                startActivity(intent);
            }
            doToast(message);
        }
    }

    /** 获取到服务器播放数据*/
    public void getLiveData(final int VChatRoomID) {
        if (!RegHelper.isNetwork(HomeAnchorPage.this)) {
            doToast(R.string.no_network);
        } else {
            loadDialog.setLoadingMsg("加载中...");
            loadDialog.show();

            // 发起网络请求
            UserData userData = appDefault.getUserData();
            JSONObject req = new JSONObject();
            try {
                req.put("userid", userData == null ? "" : userData.getUserid());
                // Only userid and liveid are sent; anonymous viewers send an empty userid.
                req.put("liveid", VChatRoomID);
            } catch (Exception e) {
                e.printStackTrace();
            }
            HttpRequest.getInstance().executePost(false, Constants.API_GET_PLAYER_INFO, req,
                    new HttpRequest.ResultListener() {
                        @Override
                        public void onRightResult(String response) {
                            onPlayerResult(response, VChatRoomID, appDefault);
                        }

                        @Override
                        public void onErrorResult(String errorMsg) {
                            onPlayerResult(null, VChatRoomID, appDefault);
                        }
                    });
        }
    }

    /**
     * On success it opens the live player using the groupid, play_url, picurl and screen_mode from
     * the reply, with the same close codes and come_mode rule as startLivePlay.
     */
    private void onPlayerResult(String response, int VChatRoomID, App appDefault) {
        loadDialog.dismiss();
        String mGroupId = "";
        String mPlayUrl = "";
        String picurl = "";
        int screen_mode=0;

        int error_code;
        String message;
        try {
            JSONObject json = new JSONObject(response);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
            if (error_code == 0 && RegHelper.getJSONObjectText(json, "data")) {
                json = json.getJSONObject("data");
                RegHelper.getJSONInt(json, "play_status");
                mGroupId = RegHelper.getJSONString(json, "groupid");
                mPlayUrl = RegHelper.getJSONString(json, "play_url");
                picurl = RegHelper.getJSONString(json, "picurl");
                screen_mode=RegHelper.getJSONInt(json, "screen_mode");

            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = getResources().getString(response == null ?
                    R.string.network_exception : R.string.json_exception);
        }

        // Unlike startLivePlay there is no type check: this path always opens the live player.
        if (error_code == 0) {
            if (startType == 4)
                appDefault.setLiveVideoClose(1);
            if (startType == 5)
                appDefault.setLiveVideoClose(3);
            // 直播
            Intent intent = new Intent(HomeAnchorPage.this, LivePlayerActivity.class);
            intent.putExtra("pusher_id", VChatRoomID);
            intent.putExtra("cover_pic", picurl);
            intent.putExtra("group_id", mGroupId);
            intent.putExtra("play_url", mPlayUrl);
            intent.putExtra("screen_mode", screen_mode);
            intent.putExtra("come_mode", startType == 5 ? REQUEST_REFRESH : REQUEST_LOGIN);
            startActivityForResult(intent, REQUEST_REFRESH);
        } else {
            doToast(message);
        }
    }

    /**
     * Handles the three actions registered in onCreate; each branch compares the action string
     * independently.
     */
    class BaseBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 直播结束通知关闭直播页面
            if (intent.getAction().equals(App.MESSAGE_UDERDATA_VIDEO_CLOSE)) {
                // A close notice with liveType 1 finishes this page only when it was opened with
                // startType 4.
                if (intent.getExtras().getInt("liveType") == 1) {
                    if (startType == 4)
                        HomeAnchorPage.this.finish();
                }
            }
            // 动态数量
            if (intent.getAction().equals("HOME_ANCHOR_DYNAMIC_NUM")) {
                Bundle bundle = intent.getExtras();
                int num = bundle.getInt("actionType");
                // Stores the dynamic count for later; no tab change happens until the replay count
                // arrives.
                dynamicSize = num;
            }
            // 回放数量
            if (intent.getAction().equals("HOME_ANCHOR_VIDEO_NUM")) {
                Bundle bundle = intent.getExtras();
                int num = bundle.getInt("actionType");
                // Combines this replay count with the stored dynamic count, so the dynamic
                // broadcast must arrive first, otherwise the previous value (0 at start) is used.
                setItemMenu(dynamicSize, num);
            }
        }
    }

    /**
     * Serves the fragments held in menulist to the pager and exposes each TabMenu to PagerTabStrip
     * as its icon tab.
     */
    private class MenuAdapter extends FragmentPagerAdapter implements PagerTabStrip.IconTabProvider {
        private List<TabMenu> menulist;

        public MenuAdapter(FragmentManager fm, List<TabMenu> menulist) {
            super(fm);
            this.menulist = menulist;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return menulist.get(position).menuTitle;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed whenever
            // notifyDataSetChanged is called.
            return POSITION_NONE;
        }

        @Override
        public TabMenu getIconTab(int position) {
            return menulist.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the pre-built fragment from menulist rather than creating a new one.
            return menulist.get(position).scrollFragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After recreation the pager may hand back a restored fragment instead of calling getItem.
            Object item = super.instantiateItem(container, position);
            // Stores the fragment actually attached back into menulist, so onPageSelected and the
            // scroll helper use the live instance.
            menulist.get(position).scrollFragment = (ScrollAbleFragment) item;
            // Re-targets the nested scroll container when the restored page is the one currently
            // shown.
            if (position == memuViewPager.getCurrentItem())
                scrollableLayout.getHelper().setCurrentScrollableContainer(menulist.get(position).scrollFragment);
            return item;
        }

        @Override
        public int getCount() {
            return menulist.size();
        }
    }

    /**
     * Grid adapter for the intimate-disciple list; each row shows avatar, name and grade badge and
     * opens that member's page.
     */
    private class IntimityAdapter extends BaseAdapter {
        LayoutInflater inflater;
        List<IntimityData> intimitylist;

        public IntimityAdapter(LayoutInflater inflater, List<IntimityData> intimitylist) {
            this.inflater = inflater;
            this.intimitylist = intimitylist;
        }

        public void updateGroupData(List<IntimityData> intimitylist) {
            this.intimitylist = intimitylist;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return intimitylist.size();
        }

        @Override
        public Object getItem(int position) {
            // Row data is read directly from the list in getView, so getItem and getItemId return
            // placeholders.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates and caches the row views in a ViewHolder tag the first time, and reuses
            // them for recycled rows.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_home_anchor_intimity, null);
                holder.headPortraitView = (HeadPortraitView) convertView.findViewById(R.id.headPortraitView);
                holder.nameText = (TextView) convertView.findViewById(R.id.nameText);
                holder.gradeFrame = (FrameLayout) convertView.findViewById(R.id.gradeFrame);
                holder.gradeImage = (ImageView) convertView.findViewById(R.id.gradeImage);
                holder.gradeText = (TextView) convertView.findViewById(R.id.gradeText);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final IntimityData data = intimitylist.get(position);
            holder.headPortraitView.setBackdropShow(false);
            holder.headPortraitView.setImageCover(data.avatarLight == 1);
            TCUtils.showCirclepicWithUrl(HomeAnchorPage.this, holder.headPortraitView.userImage, data.picurl, R.drawable.head_photo_default);
            // Passes the row index to the portrait view along with the flag to display it.
            holder.headPortraitView.setPositionShow(true, position);

            holder.nameText.setText(data.nickname);
            // The grade badge is shown only when RegHelper maps gradeicon to a positive drawable
            // id, the same rule as the header.
            holder.gradeFrame.setVisibility(RegHelper.getGradeRectangle212Icon(data.gradeicon) <= 0 ?
                    View.GONE : View.VISIBLE);
            if (RegHelper.getGradeRectangle212Icon(data.gradeicon) > 0) {
                holder.gradeImage.setImageResource(RegHelper.getGradeRectangle212Icon(data.gradeicon));
                holder.gradeText.setText(RegHelper.getGradeRectangle212Values(data.grade));
            }

            // A fresh listener is set on each bind, so a recycled row opens the member it
            // currently displays.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HomeAnchorPage.this, HomeMemberPage.class);
                    intent.putExtra("serverUserId", data.id);
                    intent.putExtra("startType", startType);
                    startActivityForResult(intent, REQUEST_REFRESH);
                }
            });

            return convertView;
        }

        private class ViewHolder {
            HeadPortraitView headPortraitView;
            TextView nameText;
            FrameLayout gradeFrame;
            ImageView gradeImage;
            TextView gradeText;
        }
    }

    /**
     * Grid adapter for the followed-users list; rows show a live badge and route taps by live
     * state and user type.
     */
    private class FollowAdapter extends BaseAdapter {
        LayoutInflater inflater;
        List<FollowData> followlist;

        public FollowAdapter(LayoutInflater inflater, List<FollowData> followlist) {
            this.inflater = inflater;
            this.followlist = followlist;
        }

        public void updateGroupData(List<FollowData> followlist) {
            this.followlist = followlist;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return followlist.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_home_anchor_follow, null);
                holder.headPortraitView = (HeadPortraitView) convertView.findViewById(R.id.headPortraitView);
                holder.nameText = (TextView) convertView.findViewById(R.id.nameText);
                holder.gradeFrame = (FrameLayout) convertView.findViewById(R.id.gradeFrame);
                holder.gradeImage = (ImageView) convertView.findViewById(R.id.gradeImage);
                holder.gradeText = (TextView) convertView.findViewById(R.id.gradeText);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final FollowData data = followlist.get(position);
            holder.headPortraitView.setBackdropShow(false);
            holder.headPortraitView.setImageCover(data.avatarLight == 1);
            TCUtils.showCirclepicWithUrl(HomeAnchorPage.this, holder.headPortraitView.userImage, data.picurl, R.drawable.head_photo_default);
            // The live badge is shown for entries whose liveid is above 0.
            holder.headPortraitView.setLiveShow(data.liveid > 0 ? true : false);
            holder.nameText.setText(data.nickname);
            holder.gradeFrame.setVisibility(RegHelper.getGradeRectangle212Icon(data.gradeicon) <= 0 ?
                    View.GONE : View.VISIBLE);
            if (RegHelper.getGradeRectangle212Icon(data.gradeicon) > 0) {
                holder.gradeImage.setImageResource(RegHelper.getGradeRectangle212Icon(data.gradeicon));
                holder.gradeText.setText(RegHelper.getGradeRectangle212Values(data.grade));
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A live entry fetches play details first. Otherwise, an entry for this page's
                    // own user does nothing, usertype 11 opens another instance of this page, and
                    // other types open HomeMemberPage.
                    if (data.liveid > 0) {
                        getLiveData(data.liveid);
                    } else if (data.id != serverUserId) {
                        if (data.usertype == 11) {
                            Intent intent = new Intent(HomeAnchorPage.this, HomeAnchorPage.class);
                            intent.putExtra("serverUserId", data.id);
                            intent.putExtra("startType", startType);
                            startActivityForResult(intent, REQUEST_REFRESH);
                        } else {
                            Intent intent = new Intent(HomeAnchorPage.this, HomeMemberPage.class);
                            intent.putExtra("serverUserId", data.id);
                            intent.putExtra("startType", startType);
                            startActivityForResult(intent, REQUEST_REFRESH);
                        }
                    }
                }
            });
            return convertView;
        }

        private class ViewHolder {
            HeadPortraitView headPortraitView;
            TextView nameText;
            FrameLayout gradeFrame;
            ImageView gradeImage;
            TextView gradeText;
        }
    }
}
