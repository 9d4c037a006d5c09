/*
 * Shows one user's profile screen for the id passed in the "serverUserId" extra. getHomeMemberData
 * posts a request and onHomeResult parses the reply into header, stats, a closeness grid, a follow
 * grid and a two-tab pager of dynamic fragments. onHomeResult also fills the fields that later
 * taps read: attention, nickname, serverUserId and the four explanation URLs. A follow tap goes
 * through setFollowState and onFollowBtnResult. A grid tap either fetches player info through
 * getLiveData and onPlayerResult or opens another profile page. Child pages started with
 * REQUEST_REFRESH reload the profile when they return RESULT_OK, and the pager adapter is built
 * only once, on the first successful load.
 */
package com.brarador.buddhas.pages;

import android.content.Intent;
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

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.ScrollAbleFragment;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.tencent.LivePlayerActivity;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.tools.FollowData;
import com.brarador.buddhas.tools.GlideRoundTransformation;
import com.brarador.buddhas.tools.IntimityData;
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
 * One onClick method serves every clickable view registered in onCreate, and the switch in it
 * picks the action by view id.
 */
public class HomeMemberPage extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for LoginPage. onActivityResult reloads the profile only when the result is
     * RESULT_OK and carries a non-null Intent.
     */
    private static final int REQUEST_LOGIN = 1;
    /**
     * Request code for child pages. Any RESULT_OK coming back under this code reloads the profile,
     * with or without an Intent.
     */
    private static final int REQUEST_REFRESH = 2;

    TextView appTitle = null;
    ScrollableLayout scrollableLayout = null;
    HeadPortraitView headPortraitView = null;
    ImageView authImage = null;
    FrameLayout gradeFrame = null;
    ImageView gradeImage = null;
    TextView gradeText = null;
    TextView userName = null;
    TextView guanchanNum = null;
    TextView userIdiograph = null;
    TextView msgText = null;
    TextView followText = null;

    LinearLayout itemLayout = null;
    LinearLayout fuLayout = null;
    TextView fuText = null;
    TextView fuLuckText = null;
    LinearLayout huiLayout = null;
    TextView huiText = null;
    LinearLayout yuyueLayout = null;
    TextView yuyueText = null;

    LinearLayout intimityLayout = null;
    TextView allIntimityText = null;
    TextView intimityNullText = null;
    WrapGridView intimityGridview = null;

    LinearLayout followLayout = null;
    TextView allFollowText = null;
    TextView followTitleText = null;
    TextView followNullText = null;
    WrapGridView followGridview = null;

    TextView dynamicText = null;
    FrameLayout releaseFrame = null;
    TextView releaseText = null;
    FrameLayout partakeFrame = null;
    TextView partakeText = null;
    ViewPager memuViewPager = null;
    ImageView loadImage = null;
    LinearLayout networkLayout = null;
    TextView networkBttn = null;

    LoadingDialog loadDialog = null;

    MenuAdapter menuAdapter = null;
    List<TabMenu> menulist = null;

    List<IntimityData> intimitylist = null;
    List<FollowData> followlist = null;
    App appDefault = null;

    /**
     * Comes from the launching Intent and defaults to 0. It is passed on unchanged to every
     * profile or list page opened from here. onPlayerResult maps the value 5 to come_mode 2.
     */
    int startType = 0;
    /**
     * The profile being shown. onHomeResult overwrites it with the server's "ancthorid". It is
     * compared with the logged-in user id to tell whether the viewer is looking at their own
     * profile.
     */
    int serverUserId = 0;
    String nickname = "";
    /**
     * Follow state from the last profile load: 1 shows "已关注", anything else shows "关注". It is sent
     * as the flag to the follow API and flipped when that call succeeds.
     */
    int attention = 0;
    /**
     * These four URLs stay empty until a load succeeds, so a tap on a stat before then opens
     * WebViewPage with an empty url.
     */
    String fuzhi_url = "";
    String huizhi_url = "";
    String yuyuezhi_url = "";
    String choujiang_url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_member_page);
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));

        appDefault = (App) this.getApplication();
        loadDialog = new LoadingDialog(this);
        // The id is read from the extras bundle with a default of 0. startType is read directly
        // from the Intent, also with a default of 0.
        serverUserId = this.getIntent().getExtras().getInt("serverUserId", 0);
        startType = this.getIntent().getIntExtra("startType", 0);
        ImageView appBack = (ImageView) findViewById(R.id.appBack);
        appTitle = (TextView) findViewById(R.id.appTitle);
        appTitle.setText("个人主页");
        scrollableLayout = (ScrollableLayout) findViewById(R.id.scrollableLayout);
        headPortraitView = (HeadPortraitView) findViewById(R.id.headPortraitView);
        authImage = (ImageView) findViewById(R.id.authImage);
        gradeFrame = (FrameLayout) findViewById(R.id.gradeFrame);
        gradeImage = (ImageView) findViewById(R.id.gradeImage);
        gradeText = (TextView) findViewById(R.id.gradeText);
        userName = (TextView) findViewById(R.id.userName);
        guanchanNum = (TextView) findViewById(R.id.guanchanNum);
        userIdiograph = (TextView) findViewById(R.id.userIdiograph);
        msgText = (TextView) findViewById(R.id.msgText);
        followText = (TextView) findViewById(R.id.followText);

        itemLayout = (LinearLayout) findViewById(R.id.itemLayout);
        fuLayout = (LinearLayout) findViewById(R.id.fuLayout);
        fuText = (TextView) findViewById(R.id.fuText);
        fuLuckText = (TextView) findViewById(R.id.fuLuckText);
        huiLayout = (LinearLayout) findViewById(R.id.huiLayout);
        huiText = (TextView) findViewById(R.id.huiText);
        yuyueLayout = (LinearLayout) findViewById(R.id.yuyueLayout);
        yuyueText = (TextView) findViewById(R.id.yuyueText);

        intimityLayout = (LinearLayout) findViewById(R.id.intimityLayout);
        allIntimityText = (TextView) findViewById(R.id.allIntimityText);
        intimityNullText = (TextView) findViewById(R.id.intimityNullText);
        intimityGridview = (WrapGridView) findViewById(R.id.intimityGridview);

        followLayout = (LinearLayout) findViewById(R.id.followLayout);
        followTitleText = (TextView) findViewById(R.id.followTitleText);
        allFollowText = (TextView) findViewById(R.id.allFollowText);
        followNullText = (TextView) findViewById(R.id.followNullText);
        followGridview = (WrapGridView) findViewById(R.id.followGridview);

        dynamicText = (TextView) findViewById(R.id.dynamicText);
        releaseFrame = (FrameLayout) findViewById(R.id.releaseFrame);
        releaseText = (TextView) findViewById(R.id.releaseText);
        partakeFrame = (FrameLayout) findViewById(R.id.partakeFrame);
        partakeText = (TextView) findViewById(R.id.partakeText);
        memuViewPager = (ViewPager) findViewById(R.id.memuViewPager);

        loadImage = (ImageView) findViewById(R.id.loadImage);
        networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
        networkBttn = (TextView) findViewById(R.id.networkBttn);

        // These views start hidden. Which of them appear depends on the profile reply and on
        // whether the viewer owns the profile, so onHomeResult decides.
        gradeFrame.setVisibility(View.GONE);
        msgText.setVisibility(View.GONE);
        followText.setVisibility(View.GONE);
        fuLuckText.setVisibility(View.GONE);
        intimityLayout.setVisibility(View.GONE);
        followLayout.setVisibility(View.GONE);
        releaseFrame.setVisibility(View.GONE);
        partakeFrame.setVisibility(View.GONE);
        memuViewPager.setVisibility(View.GONE);

        appBack.setOnClickListener(this);
        msgText.setOnClickListener(this);
        followText.setOnClickListener(this);
        fuLayout.setOnClickListener(this);
        fuLuckText.setOnClickListener(this);
        huiLayout.setOnClickListener(this);
        yuyueLayout.setOnClickListener(this);
        allIntimityText.setOnClickListener(this);
        allFollowText.setOnClickListener(this);
        releaseFrame.setOnClickListener(this);
        partakeFrame.setOnClickListener(this);
        networkBttn.setOnClickListener(this);

        // Tab order is fixed: index 0 holds released dynamics and index 1 holds joined dynamics.
        // setMenuSelected and the releaseFrame and partakeFrame clicks rely on that order. The
        // fragments are built once here and handed to MenuAdapter later.
        menulist = new ArrayList<>();
        menulist.add(new TabMenu(0, "发布的动态", 0, DynamicReleaseView.newInstance(0,0, serverUserId)));
        menulist.add(new TabMenu(1, "参与的动态", 0, DynamicPartakeView.newInstance(0,0, serverUserId)));
        // Keeps the custom tab highlight and the ScrollableLayout's scroll target in step with the
        // visible page. Without the second call, scrolling would stay linked to the previous tab's
        // fragment.
        memuViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                setMenuSelected(position);
                scrollableLayout.getHelper().setCurrentScrollableContainer(menulist.get(position).scrollFragment);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The pager has no adapter yet. This step and the highlight of the first tab prepare the
        // default state before any data arrives.
        memuViewPager.setCurrentItem(0);
        setMenuSelected(0);

        // First load. The pager, grids and hidden sections stay unfilled until it returns.
        getHomeMemberData();
    }

    /**
     * Index 0 selects releaseFrame and index 1 selects partakeFrame. Any other index leaves both
     * unselected.
     */
    private void setMenuSelected(int index){
        releaseFrame.setSelected(index == 0);
        partakeFrame.setSelected(index == 1);
    }

    /**
     * Sets RESULT_OK with child=true for the caller without finishing. Both the back arrow and the
     * back key call it just before finish().
     */
    private void setPageClose() {
        Intent intent = new Intent();
        intent.putExtra("child", true);
        this.setResult(RESULT_OK, intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.appBack:
                setPageClose();
                finish();
                break;
            case R.id.msgText:
                // With no stored user, the tap goes to LoginPage under REQUEST_LOGIN. A successful
                // login reloads this profile through onActivityResult.
                if (appDefault.getUserData() == null) {
                    Intent intent = new Intent(this, LoginPage.class);
                    this.startActivityForResult(intent, REQUEST_LOGIN);
                } else {
                    Intent intent = new Intent(this, MessageContext.class);
                    intent.putExtra("serverUserId", serverUserId);
                    intent.putExtra("nickname", nickname);
                    startActivity(intent);
                }
                break;
            case R.id.followText:
                // Sends the current attention value as the flag. onFollowBtnResult turns that same
                // value into the new state, so the request reports the state being left.
                setFollowState(attention);
                break;
            case R.id.fuLayout:
                // Each explanation page uses the URL saved by the most recent successful profile
                // load.
                comeToWebPage("福值说明", fuzhi_url, false, 0, 0);
                break;
            case R.id.huiLayout:
                comeToWebPage("慧值说明", huizhi_url, false, 0, 0);
                break;
            case R.id.yuyueLayout:
                comeToWebPage("愉悦值说明", yuyuezhi_url, false, 0, 0);
                break;
            case R.id.fuLuckText:
                comeToWebPage("抽奖", choujiang_url, false, 0, 0);
                break;
            case R.id.allIntimityText:
                // intimityType is always 1 from this page. REQUEST_REFRESH makes an OK return
                // reload the profile.
                Intent intimity = new Intent(this, IntimityAnchorMemberPage.class);
                intimity.putExtra("serverUserId", serverUserId);
                intimity.putExtra("intimityType", 1);
                intimity.putExtra("startType", startType);
                this.startActivityForResult(intimity, REQUEST_REFRESH);
                break;
            case R.id.allFollowText:
                Intent follow = new Intent(this, MyFollowPage.class);
                follow.putExtra("serverUserId", serverUserId);
                follow.putExtra("startType", startType);
                this.startActivityForResult(follow, REQUEST_REFRESH);
                break;
            case R.id.releaseFrame:
                memuViewPager.setCurrentItem(0);
                break;
            case R.id.partakeFrame:
                memuViewPager.setCurrentItem(1);
                break;
            case R.id.networkBttn:
                // Retry button on the offline panel. It reruns the same load, which checks the
                // network again.
                getHomeMemberData();
                break;
        }
    }

    /**
     * Opens the shared web page activity. Every caller here passes isshare false, id 0 and
     * banner_closed 0. Because it uses REQUEST_REFRESH, an OK result reloads the profile.
     */
    private void comeToWebPage(String title, String url, boolean isshare, int id, int banner_closed){
        Intent intent = new Intent(this, WebViewPage.class);
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("isshare", isshare);
        intent.putExtra("banner_closed", banner_closed);
        this.startActivityForResult(intent, REQUEST_REFRESH);
    }

    private void getHomeMemberData() {
        // When offline, the panel with the retry button shows and no request is sent, so the
        // previous contents stay as they were. When online, the panel is hidden and the request
        // goes out.
        networkLayout.setVisibility(RegHelper.isNetwork(this) ? View.GONE : View.VISIBLE);
        networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));

        if (RegHelper.isNetwork(this)) {
            // The loading animation starts on every online load. onHomeResult clears the drawable
            // and hides the view on both success and failure.
            AnimationDrawable ad = (AnimationDrawable) getResources().getDrawable(R.drawable.ic_loading);
            loadImage.setImageDrawable(ad);
            loadImage.setVisibility(View.VISIBLE);
            ad.start();

            JSONObject json = new JSONObject();
            // The user is captured once, so the request parameters and the own-profile test in
            // onHomeResult use the same snapshot, even if the login changes while the request is
            // in flight.
            final UserData userData = appDefault.getUserData();
            try {
                // Anonymous viewers send empty strings for userid and token. The profile can still
                // load, and the viewer is then treated as someone else.
                json.put("userid", userData == null ? "" : userData.getUserid());
                json.put("token", userData == null ? "" : userData.getToken());
                json.put("ancthorid", serverUserId);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Both callbacks end in onHomeResult. The error path passes null, so parsing throws
            // and the catch picks network_exception because the response is null.
            HttpRequest.getInstance().executePost(false, Constants.API_HOME_MEMBER_DATA, json, new HttpRequest.ResultListener() {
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
     * Parses first into locals and fields, then applies everything to the views only when
     * error_code is 0. Otherwise it clears the login on code 2 and shows a toast.
     */
    private void onHomeResult(String response, UserData userData) {
        loadImage.setImageDrawable(null);
        loadImage.setVisibility(View.GONE);
        int error_code;
        String message = "";
        String picurl = "";
        String idiograph = "";
        int grade = 0;
        int gradeicon = 0;
        int auth_type = 0;
        String guanchan_number = "";
        int avatarLight = 0;
        int fuzhi = 0;
        int huizhi = 0;
        int yuyuezhi = 0;

        // Fresh lists on each call, so a reload never appends to the previous items. The adapters
        // below are rebuilt around these new lists.
        intimitylist = new ArrayList<>();
        followlist = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(response);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
            // If error_code is 0 but there is no "data" object, nothing is read here. The views
            // below are still filled with the default empty strings and zeros, and both lists stay
            // empty.
            if (error_code == 0 && RegHelper.getJSONObjectText(json, "data")) {
                json = json.getJSONObject("data");
                // From here on, the own-profile checks, the follow request and the grid click
                // tests use the id the server returned instead of the one from the Intent.
                serverUserId = RegHelper.getJSONInt(json, "ancthorid");
                nickname = RegHelper.getJSONString(json, "nickname");
                picurl = RegHelper.getJSONString(json, "picurl");
                idiograph = RegHelper.getJSONString(json, "idiograph");
                RegHelper.getJSONInt(json, "usertype");
                RegHelper.getJSONInt(json, "userlevel");
                grade = RegHelper.getJSONInt(json, "grade");
                gradeicon = RegHelper.getJSONInt(json, "gradeicon");
                auth_type = RegHelper.getJSONInt(json, "auth_type");
                guanchan_number = RegHelper.getJSONString(json, "guanchan_number");
                attention = RegHelper.getJSONInt(json, "attention");
                fuzhi = RegHelper.getJSONInt(json, "fuzhi");
                fuzhi_url = RegHelper.getJSONString(json, "fuzhi_url");
                huizhi = RegHelper.getJSONInt(json, "huizhi");
                huizhi_url = RegHelper.getJSONString(json, "huizhi_url");
                yuyuezhi = RegHelper.getJSONInt(json, "yuyuezhi");
                yuyuezhi_url = RegHelper.getJSONString(json, "yuyuezhi_url");
                choujiang_url = RegHelper.getJSONString(json, "choujiang_url");
                avatarLight = RegHelper.getJSONInt(json, "avatarLight");

                // Any text that fails to parse as a JSON array throws into the catch. The whole
                // load then counts as a failure and the fields already parsed are not shown.
                JSONArray array1 = new JSONArray(RegHelper.getJSONArrayText(json, "qinjinList"));
                JSONObject json1;
                for (int i = 0; i < array1.length(); i++) {
                    json1 = array1.getJSONObject(i);
                    int id = RegHelper.getJSONInt(json1, "id");
                    // This local shadows the nickname field. The field keeps the profile owner's
                    // name, which msgText passes to MessageContext.
                    String nickname = RegHelper.getJSONString(json1, "nickname");
                    int usertype1 = RegHelper.getJSONInt(json1, "usertype");
                    int userlevel1 = RegHelper.getJSONInt(json1, "userlevel");
                    int grade1 = RegHelper.getJSONInt(json1, "grade");
                    int gradeicon1 = RegHelper.getJSONInt(json1, "gradeicon");
                    String picurl1 = RegHelper.getJSONString(json1, "picurl");
                    int amount = RegHelper.getJSONInt(json1, "amount");
                    String guanchan_number1 = RegHelper.getJSONString(json1, "guanchan_number");
                    int liveid = RegHelper.getJSONInt(json1, "liveid");
                    String groupid = RegHelper.getJSONString(json1, "groupid");
                    String play_url = RegHelper.getJSONString(json1, "play_url");
                    int screen_mode = RegHelper.getJSONInt(json1, "screen_mode");
                    int avatarLight1 = RegHelper.getJSONInt(json1, "avatarLight");
                    // Arguments go in positional order and must match IntimityData's constructor,
                    // which takes 14 values ending with avatarLight.
                    intimitylist.add(new IntimityData(id, nickname, usertype1, userlevel1, grade1, gradeicon1, picurl1, amount, guanchan_number1, liveid, groupid, play_url, screen_mode, avatarLight1));
                }
                JSONArray array2 = new JSONArray(RegHelper.getJSONArrayText(json, "attentionList"));
                for (int i = 0; i < array2.length(); i++) {
                    json1 = array2.getJSONObject(i);
                    int id = RegHelper.getJSONInt(json1, "id");
                    String username = RegHelper.getJSONString(json1, "username");
                    String nickname = RegHelper.getJSONString(json1, "nickname");
                    int usertype1 = RegHelper.getJSONInt(json1, "usertype");
                    String picurl1 = RegHelper.getJSONString(json1, "picurl");
                    int userlevel1 = RegHelper.getJSONInt(json1, "userlevel");
                    int grade1 = RegHelper.getJSONInt(json1, "grade");
                    int gradeicon1 = RegHelper.getJSONInt(json1, "gradeicon");
                    int ispush = RegHelper.getJSONInt(json1, "ispush");
                    String guanchan_number1 = RegHelper.getJSONString(json1, "guanchan_number");
                    int liveid = RegHelper.getJSONInt(json1, "liveid");
                    String groupid = RegHelper.getJSONString(json1, "groupid");
                    String play_url = RegHelper.getJSONString(json1, "play_url");
                    int screen_mode = RegHelper.getJSONInt(json1, "screen_mode");
                    int avatarLight1 = RegHelper.getJSONInt(json1, "avatarLight");
                    // FollowData takes a different order from IntimityData: username comes before
                    // nickname, and picurl comes before userlevel. Keep the positions aligned with
                    // its constructor.
                    followlist.add(new FollowData(id, username, nickname, usertype1, picurl1, userlevel1, grade1, gradeicon1, ispush, guanchan_number1, liveid, groupid, play_url, screen_mode, avatarLight1));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // -1 marks a local failure, either no response or bad JSON, so it never matches the
            // success code 0 or the login-reset code 2.
            error_code = -1;
            message = getResources().getString(response == null ? R.string.network_exception : R.string.json_exception);
        }

        if (error_code == 0) {
            // Own-profile test: the viewer is logged in and their id equals serverUserId. For
            // example, user 42 viewing 42 gets no message or follow buttons, does see fuLuckText,
            // and gets the "我的" labels. Viewing user 7, or browsing anonymously, gives the
            // reverse.
            msgText.setVisibility(userData != null && userData.getUserid() == serverUserId ? View.GONE : View.VISIBLE);
            followText.setVisibility(userData != null && userData.getUserid() == serverUserId ? View.GONE : View.VISIBLE);
            fuLuckText.setVisibility(userData != null && userData.getUserid() == serverUserId ? View.VISIBLE : View.GONE);
            dynamicText.setText(userData != null && userData.getUserid() == serverUserId ? "我的动态" : "Ta的动态");
            releaseText.setText(userData != null && userData.getUserid() == serverUserId ? "我发布的动态" : "Ta发布的动态");
            partakeText.setText(userData != null && userData.getUserid() == serverUserId ? "我参与的动态" : "Ta参与的动态");
            followTitleText.setText(userData != null && userData.getUserid() == serverUserId ? "我的关注" : "Ta的关注");

            // A grade of exactly 10000 hides the block of three stat values and also hides the
            // follow section further down.
            itemLayout.setVisibility(grade == 10000 ? View.GONE : View.VISIBLE);
            headPortraitView.setBackdropShow(false);
            headPortraitView.setImageCover(avatarLight == 1);
            TCUtils.showCirclepicWithUrl(this, headPortraitView.userImage, picurl, R.drawable.head_photo_default);
            // The helper returns a drawable resource id, and a value above 0 means an icon exists
            // for this gradeicon. The same call decides both visibility and the image, so the
            // frame never shows a stale icon.
            gradeFrame.setVisibility(RegHelper.getGradeRectangle212Icon(gradeicon) > 0 ? View.VISIBLE : View.GONE);
            if (RegHelper.getGradeRectangle212Icon(gradeicon) > 0) {
                gradeImage.setImageResource(RegHelper.getGradeRectangle212Icon(gradeicon));
                gradeText.setText(RegHelper.getGradeRectangle212Values(grade));
            }
            // The badge needs an icon for auth_type and a viewer whose usertype is not 11. An
            // anonymous viewer counts as usertype 0, so they see the badge.
            authImage.setVisibility(RegHelper.getAuthTypeIcon(auth_type) > 0 && (userData != null ? userData.getUsertype() : 0) != 11 ? View.VISIBLE : View.GONE);
            if (RegHelper.getAuthTypeIcon(auth_type) > 0 && (userData != null ? userData.getUsertype() : 0) != 11) {
                authImage.setImageResource(RegHelper.getAuthTypeIcon(auth_type));
            }
            userName.setText(nickname);
            guanchanNum.setText("观禅号：" + guanchan_number);
            userIdiograph.setText(TextUtils.isEmpty(idiograph) ? "暂无签名~" : idiograph);
            followText.setText(attention == 1 ? "已关注" : "关注");
            fuText.setText(fuzhi + "");
            huiText.setText(huizhi + "");
            yuyueText.setText(yuyuezhi + "");
            // This sets a first value. On the viewer's own profile, the block below replaces it
            // according to whether the list is empty. For someone else's profile with grade 10000,
            // this line alone decides, and no adapter is attached below.
            intimityLayout.setVisibility(userData != null && userData.getUserid() == serverUserId || grade == 10000? View.VISIBLE : View.GONE);

            if (userData != null && userData.getUserid() == serverUserId) {
                // Own profile with an empty closeness list: the whole section hides, even if the
                // line above made it visible.
                intimityLayout.setVisibility(intimitylist.size() > 0 ? View.VISIBLE : View.GONE);
                if (intimitylist.size() > 0) {
                    IntimityAdapter intimityAdapter = new IntimityAdapter(LayoutInflater.from(this), intimitylist);
                    intimityGridview.setAdapter(intimityAdapter);
                }
            }
            // The follow grid needs at least one entry and a grade other than 10000. Each reload
            // builds a new adapter around the new list.
            followLayout.setVisibility(followlist.size() > 0 && grade != 10000 ? View.VISIBLE : View.GONE);
            if (followlist.size() > 0 && grade != 10000) {
                FollowAdapter followAdapter = new FollowAdapter(LayoutInflater.from(this), followlist);
                followGridview.setAdapter(followAdapter);
            }

            // The dynamics tabs and pager are revealed only after a successful load and then stay
            // visible through later reloads.
            releaseFrame.setVisibility(View.VISIBLE);
            partakeFrame.setVisibility(View.VISIBLE);
            memuViewPager.setVisibility(View.VISIBLE);

            // The adapter is created once. Later reloads keep the same fragments instead of
            // rebuilding them. The offscreen limit equals the tab count, which is 2, so both
            // fragments stay alive while switching tabs.
            if (menuAdapter == null) {
                memuViewPager.setOffscreenPageLimit(menulist.size());
                menuAdapter = new MenuAdapter(getSupportFragmentManager(), menulist);
                memuViewPager.setAdapter(menuAdapter);
                if (menulist.size() > 0) {
                    // Points the ScrollableLayout at the first fragment right away, so the layout
                    // has a scroll target before any page change fires onPageSelected.
                    scrollableLayout.getHelper().setCurrentScrollableContainer(menulist.get(0).scrollFragment);
                }
                memuViewPager.setCurrentItem(0);
                setMenuSelected(0);
            }
        } else {
            // Code 2 clears the stored user and opens LoginPage under REQUEST_LOGIN, so a
            // successful login reloads the profile. The toast below still shows the server
            // message.
            if (error_code == 2) {
                appDefault.setUserData(null);
                Intent intent = new Intent(this, LoginPage.class);
                this.startActivityForResult(intent, REQUEST_LOGIN);
            }
            doToast(message);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destruction of this activity. It tells App that "FragmentFirst" has a
        // "MessageChanged" change.
        appDefault.changedFragemtData("FragmentFirst", "MessageChanged");
    }

    /**
     * flags is the attention state at the time of the tap. When offline, only a toast is shown and
     * attention is left unchanged.
     */
    public void setFollowState(int flags) {
        if (!RegHelper.isNetwork(this)) {
            doToast(R.string.no_network);
        } else {
            // The dialog blocks further taps until onFollowBtnResult dismisses it, on success or
            // failure.
            loadDialog.show();
            JSONObject json = new JSONObject();
            UserData userData = appDefault.getUserData();
            try {
                // userid is sent as text in this request. The target user goes under "anchorid"
                // together with the current flag.
                json.put("userid", userData == null ? "" : userData.getUserid() + "");
                json.put("token", userData == null ? "" : userData.getToken());
                json.put("anchorid", serverUserId);
                json.put("flag", flags);
            } catch (Exception e) {
                e.printStackTrace();
            }

            final int finalFlags = flags;
            HttpRequest.getInstance().executePost(false, Constants.API_BOOKING_FOLLOW_BTN, json, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String response) {
                    onFollowBtnResult(response, appDefault, finalFlags);
                }

                @Override
                public void onErrorResult(String errorMsg) {
                    onFollowBtnResult(null, appDefault, finalFlags);
                }
            });
        }
    }

    /**
     * The App parameter shadows the field of the same name. Both callbacks in setFollowState pass
     * that field, so they refer to the same object.
     */
    public void onFollowBtnResult(String response, App appDefault, int flags) {
        loadDialog.dismiss();
        int error_code;
        String message = "";
        try {
            JSONObject json = new JSONObject(response);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = getResources().getString(response == null ? R.string.network_exception : R.string.json_exception);
        }

        if (error_code == 0) {
            doToast(message);
            // The new state is the opposite of the flag sent: flag 0 gives attention 1 and "已关注",
            // and flag 1 gives attention 0 and "关注". Any other flag value also gives 0.
            attention = flags == 0 ? 1 : 0;
            followText.setText(attention == 1 ? "已关注" : "关注");
            // Passes the new state to App under this profile's id, together with the label change
            // above.
            appDefault.updateFollowData(serverUserId, attention);
        } else {
            doToast(message);
            if (error_code == 2) {//登陆失效
                appDefault.setUserData(null);
                Intent intent = new Intent(this, LoginPage.class);
                // This starts LoginPage with plain startActivity, unlike the profile load.
                // Returning from login here does not reach onActivityResult, so the profile is not
                // reloaded.
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A login result reloads the profile only when it is RESULT_OK and carries an Intent.
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK && data != null) {
            getHomeMemberData();
        }
        // Any child started with REQUEST_REFRESH that returns RESULT_OK causes a full reload,
        // including web pages, list pages, other profiles and the live player.
        if (requestCode == REQUEST_REFRESH && resultCode == RESULT_OK) {
            getHomeMemberData();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event is handled, so holding the key does not repeat the close.
        // The event is consumed, and the page closes exactly as the back arrow does.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            setPageClose();
            finish();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * Fetches player details for a live id and then opens the player. Both grid adapters call it
     * when a tapped user is live (liveid > 0).
     */
    public void getLiveData(int VChatRoomID) {
        if (!RegHelper.isNetwork(this)) {
            doToast(R.string.no_network);
        } else {
            // The dialog message is set to "加载中..." before showing. The follow request shows the
            // same dialog without changing its message.
            loadDialog.setLoadingMsg("加载中...");
            loadDialog.show();

            UserData userData = appDefault.getUserData();
            JSONObject req = new JSONObject();
            try {
                req.put("userid", userData == null ? "" : userData.getUserid());
                req.put("liveid", VChatRoomID);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The id is copied into a final local so the callbacks can pass it to onPlayerResult
            // as the pusher_id.
            final int finalVChatRoomID = VChatRoomID;
            HttpRequest.getInstance().executePost(false, Constants.API_GET_PLAYER_INFO, req, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String response) {
                    onPlayerResult(response, finalVChatRoomID);
                }

                @Override
                public void onErrorResult(String errorMsg) {
                    onPlayerResult(null, finalVChatRoomID);
                }
            });
        }
    }

    /**
     * On success it launches LivePlayerActivity with the parsed fields. On a failure or a server
     * error it shows only a toast.
     */
    private void onPlayerResult(String response, int VChatRoomID) {
        loadDialog.dismiss();
        int error_code;
        String message = "";
        String mGroupId = "";
        String mPlayUrl = "";
        String picurl = "";
        int screen_mode = 0;

        try {
            JSONObject json = new JSONObject(response);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
            // If error_code is 0 but "data" is missing, the player still opens, with empty group
            // id, play url and cover, and screen_mode 0.
            if (error_code == 0 && RegHelper.getJSONObjectText(json, "data")) {
                json = json.getJSONObject("data");
                RegHelper.getJSONInt(json, "play_status");
                mGroupId = RegHelper.getJSONString(json, "groupid");
                mPlayUrl = RegHelper.getJSONString(json, "play_url");
                picurl = RegHelper.getJSONString(json, "picurl");
                screen_mode = RegHelper.getJSONInt(json, "screen_mode");
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = getResources().getString(response == null ? R.string.network_exception : R.string.json_exception);
        }

        if (error_code == 0) {
            Intent intent = new Intent(this, LivePlayerActivity.class);
            intent.putExtra("pusher_id", VChatRoomID);
            intent.putExtra("cover_pic", picurl);
            intent.putExtra("group_id", mGroupId);
            intent.putExtra("play_url", mPlayUrl);
            intent.putExtra("screen_mode", screen_mode);
            // startType 5 gives come_mode 2. Every other value gives 1.
            intent.putExtra("come_mode", startType == 5 ? 2 : 1);
            // Started under REQUEST_REFRESH, so an OK result when the player closes reloads this
            // profile.
            startActivityForResult(intent, REQUEST_REFRESH);
        } else {
            doToast(message);
        }
    }

    /**
     * Fills the follow grid from the FollowData list, one cell per followed user, and reuses cells
     * through a holder kept in the view tag.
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
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // The count comes straight from the list passed in. An empty list gives 0 cells, but
            // onHomeResult hides the section in that case anyway.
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
            // The first use of a cell inflates the layout and caches its child views in a
            // ViewHolder tag. Later uses read the holder back from the tag.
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

            FollowData data = followlist.get(position);
            // Every visual property is set on each bind, because a recycled cell may still hold a
            // previous user's avatar cover, live mark or grade.
            holder.headPortraitView.setBackdropShow(false);
            holder.headPortraitView.setImageCover(data.avatarLight == 1);
            TCUtils.showCirclepicWithUrl(HomeMemberPage.this, holder.headPortraitView.userImage, data.picurl, R.drawable.head_photo_default);
            holder.headPortraitView.setLiveShow(data.liveid > 0);
            holder.nameText.setText(data.nickname);
            // A resource id above 0 means a grade icon exists. Otherwise the frame is hidden, so
            // the image and text are left untouched.
            holder.gradeFrame.setVisibility(RegHelper.getGradeRectangle212Icon(data.gradeicon) > 0 ? View.VISIBLE : View.GONE);
            if (RegHelper.getGradeRectangle212Icon(data.gradeicon) > 0) {
                holder.gradeImage.setImageResource(RegHelper.getGradeRectangle212Icon(data.gradeicon));
                holder.gradeText.setText(RegHelper.getGradeRectangle212Values(data.grade));
            }

            // A new listener is attached on each bind, replacing the one from the cell's previous
            // user, so a tap always acts on the item now shown.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A live user opens the player first. Otherwise a profile opens, unless the
                    // tapped user is the one already shown. usertype 11 picks HomeAnchorPage, and
                    // any other value opens another HomeMemberPage.
                    if (data.liveid > 0) {
                        getLiveData(data.liveid);
                    } else if(data.id != serverUserId) {
                        Intent intent = new Intent(HomeMemberPage.this, data.usertype == 11 ? HomeAnchorPage.class : HomeMemberPage.class);
                        intent.putExtra("serverUserId", data.id);
                        intent.putExtra("startType", startType);
                        HomeMemberPage.this.startActivityForResult(intent, REQUEST_REFRESH);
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

    /**
     * Fills the closeness grid from the IntimityData list, showing picture, live mark, name and
     * closeness amount, with the same holder-based cell reuse as FollowAdapter.
     */
    private class IntimityAdapter extends BaseAdapter {

        LayoutInflater inflater;
        List<IntimityData> intimitylist;

        public IntimityAdapter(LayoutInflater inflater, List<IntimityData> intimitylist) {
            this.inflater = inflater;
            this.intimitylist = intimitylist;
        }

        public void updateGroupData(List<IntimityData> intimitylist){
            this.intimitylist = intimitylist;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return intimitylist.size();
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
                convertView = inflater.inflate(R.layout.item_home_member_intimity, null);
                holder.pictureImage = (ImageView) convertView.findViewById(R.id.pictureImage);
                holder.liveText = (TextView) convertView.findViewById(R.id.liveText);
                holder.nameText = (TextView) convertView.findViewById(R.id.nameText);
                holder.qinjinText = (TextView) convertView.findViewById(R.id.qinjinText);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            IntimityData data = intimitylist.get(position);
            // Loads the picture with a corner radius of 10 on all corners, using
            // image_default_audio as the placeholder.
            TCUtils.showTopCirclepicWithUrl(HomeMemberPage.this, holder.pictureImage, data.picurl
                    , R.drawable.image_default_audio, 10, GlideRoundTransformation.CornerType.ALL);
            // The live label depends only on liveid > 0 and is set both ways, so recycled cells do
            // not keep an old label.
            holder.liveText.setVisibility(data.liveid > 0 ? View.VISIBLE : View.GONE);
            holder.nameText.setText(data.nickname);
            holder.qinjinText.setText("亲近值：" + data.amount);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (data.liveid > 0) {
                        getLiveData(data.liveid);
                    } else if(data.id != serverUserId) {
                        // Unlike the follow grid, a non-live tap here always opens HomeAnchorPage,
                        // whatever the user's usertype.
                        Intent intent = new Intent(HomeMemberPage.this, HomeAnchorPage.class);
                        intent.putExtra("serverUserId", data.id);
                        intent.putExtra("startType", startType);
                        HomeMemberPage.this.startActivityForResult(intent, REQUEST_REFRESH);
                    }
                }
            });

            return convertView;
        }

        private class ViewHolder {
            ImageView pictureImage;
            TextView liveText;
            TextView nameText;
            TextView qinjinText;
        }
    }

    /**
     * Serves the fragments built in onCreate as the pager's pages. It also writes back any
     * fragment the pager supplies, so the menulist entries and the ScrollableLayout target refer
     * to the fragment actually shown.
     */
    private class MenuAdapter extends FragmentPagerAdapter implements PagerTabStrip.IconTabProvider {

        private List<TabMenu> menulist;

        public MenuAdapter(FragmentManager fm, List<TabMenu> menulist) {
            super(fm);
            this.menulist = menulist;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The tab title and the icon tab both come from the same TabMenu entry at that
            // position.
            return menulist.get(position).menuTitle;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager treat every page as changed whenever the
            // adapter is notified, so all pages are instantiated again.
            return POSITION_NONE;
        }

        @Override
        public TabMenu getIconTab(int position) {
            return this.menulist.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the fragment built in onCreate instead of making a new one.
            // FragmentPagerAdapter asks for it only when no fragment for that position is already
            // in the FragmentManager.
            return menulist.get(position).scrollFragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After recreation the pager may hand back a restored fragment instead of calling getItem.
            Object item = super.instantiateItem(container, position);
            // Stores whichever instance the pager supplied, so onPageSelected and this adapter's
            // later calls use the fragment actually on screen.
            menulist.get(position).scrollFragment = (ScrollAbleFragment) item;
            // Only the visible page becomes the ScrollableLayout's scroll target. The other page
            // takes over only when onPageSelected fires for it.
            if (position == memuViewPager.getCurrentItem())
                scrollableLayout.getHelper().setCurrentScrollableContainer(menulist.get(position).scrollFragment);
            return item;
        }

        @Override
        public int getCount() {
            // The page count equals the number of menu entries, which is 2 as built in onCreate.
            return menulist.size();
        }
    }
}
