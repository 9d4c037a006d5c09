/*
 * Shows one item's detail page, identified by the zhuanti_id and id extras, with a title header,
 * an optional video cover that opens a player page, a web view of the content and a paged comment
 * list where the user can add and delete comments. getDetailsData posts a page request and
 * onDetailsResult parses the reply: it fills the header only on a refresh, appends comments and
 * advances curr_page. Adding and deleting comments run through saveCommentData/onSaveResult and
 * updateDelCommentData/onDelResult, which change datalist in place and adjust commentNum through
 * setCommentsShow. syncObject guards mRequest and the page counters between starting a request and
 * handling its result. An error_code of 2 from the server clears the stored user and opens the
 * login page.
 */
package com.brarador.buddhas.pages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.ImageObject;
import com.brarador.buddhas.dialog.ImageShowDialog;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.object.HttpSubtask;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.tools.InvalidSettingsProblem;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.WrapListView;
import com.brarador.buddhas.widget.twink.RefreshListenerAdapter;
import com.brarador.buddhas.widget.twink.TwinklingRefreshLayout;
import com.brarador.buddhas.widget.twink.footer.LoadingView;
import com.brarador.buddhas.widget.twink.header.LoadingHView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 二级资讯详情页面
public class SpecialTwoDetailsPage extends BaseActivity {
    /**
     * Request code for the login page opened when a details reply returns error_code 2;
     * onActivityResult reloads the page when that login comes back with RESULT_OK and a non-null
     * Intent.
     */
    private final static int REQUEST_LOGIN = 1;

    TextView appTitle = null;
    TextView shareText = null;
    ScrollView scrollView = null;
    TwinklingRefreshLayout refreshLayout = null;
    LinearLayout containerLayout = null;
    LinearLayout titlesLayout = null;
    TextView titleText = null;
    TextView timesText = null;
    TextView commentsNumText = null;
    TextView browseNumText = null;
    FrameLayout videoFrame = null;
    ImageView videoCoverImage = null;
    WebView specialWebView = null;
    LinearLayout commentsLayout = null;
    TextView totalCommentsText = null;
    WrapListView wrapListView = null;
    View coverView = null;
    LinearLayout inputMsgLayout = null;
    EditText inputMsgEdit = null;
    TextView sendText = null;
    TextView allText = null;
    ImageView loadImage = null;
    LinearLayout networkLayout = null;
    TextView networkBttn = null;

    /**
     * Comments bound to the list. A refresh clears it and a load-more appends to it, and
     * CommentsAdapter holds this same list object.
     */
    List<CommentsObject> datalist = null;
    CommentsAdapter mAdapter = null;
    App appDefault = null;
    /**
     * Stays true until the first details reply is handled. While it is true, getDetailsData shows
     * the animated loadImage, and onDetailsResult hides it exactly once.
     */
    boolean isFirst = true;
    /**
     * Lock held while mRequest is replaced and load_page is chosen, and also by both result
     * callbacks while onDetailsResult runs.
     */
    Object syncObject = null;
    /**
     * The details request in flight. Each new getDetailsData call cancels it before posting
     * another one.
     */
    HttpSubtask mRequest = null;
    /**
     * Pages are numbered from PAGE_FROM (1). load_page and curr_page start at 0, meaning no page
     * loaded yet. load_page is the page being requested and curr_page is the last page applied
     * successfully, so after a refresh succeeds curr_page is 1 and the next load-more asks for
     * page 2.
     */
    int PAGE_FROM = 1;
    int load_page = PAGE_FROM - 1;
    int curr_page = PAGE_FROM - 1;
    int PAGE_SIZE = 10;
    /**
     * Both default to 0 when the extra is absent. Each successful refresh overwrites them with the
     * server's values, and they go out with every details, comment and share request.
     */
    int zhuanti_id = 0;
    int id = 0;
    String video_url = "";
    String video_cover_url = "";
    /**
     * Running comment total. A refresh sets it from the server's commentNum, and setCommentsShow
     * then moves it by +1 after an add and -1 after a delete.
     */
    int commentNum = 0;
    int widthPixels = 1080;

    LoadingDialog loadDialog = null;
    ImageShowDialog imageDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard hidden when the page opens and resizes the window when it appears, so
        // the input bar stays visible above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.special_two_details_page);
        InvalidSettingsProblem.assistActivity(this);
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
        widthPixels = this.getResources().getDisplayMetrics().widthPixels;
        appDefault = (App) getApplication();
        syncObject = new Object();
        datalist = new ArrayList<CommentsObject>();
        loadDialog = new LoadingDialog(this);
        imageDialog = new ImageShowDialog(this);
        zhuanti_id = getIntent().getIntExtra("zhuanti_id", 0);
        id = getIntent().getIntExtra("id", 0);

        ImageView appBack = (ImageView) this.findViewById(R.id.appBack);
        appTitle = (TextView) this.findViewById(R.id.appTitle);
        appTitle.setText("资讯详情");
        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        shareText = (TextView) this.findViewById(R.id.appRightText);
        shareText.setVisibility(View.VISIBLE);
        shareText.setText("分享");
        shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App app = (App)getApplication();
                UserData userData = app.getUserData();
                // The current user is passed even when it is null, together with zhuanti_id and id
                // as a string.
                setShareViewShow(userData, 0, 25, zhuanti_id, String.valueOf(id), 0);
            }
        });

        refreshLayout = (TwinklingRefreshLayout) this.findViewById(R.id.refreshLayout);
        scrollView = (ScrollView) this.findViewById(R.id.scrollView);
        containerLayout = (LinearLayout) this.findViewById(R.id.containerLayout);
        titlesLayout = (LinearLayout) this.findViewById(R.id.titlesLayout);
        titleText = (TextView) this.findViewById(R.id.titleText);
        timesText = (TextView) this.findViewById(R.id.timesText);
        commentsNumText = (TextView) this.findViewById(R.id.commentsNumText);
        browseNumText = (TextView) this.findViewById(R.id.browseNumText);
        videoFrame = (FrameLayout) this.findViewById(R.id.videoFrame);
        videoCoverImage = (ImageView) this.findViewById(R.id.videoCoverImage);
        specialWebView = (WebView) this.findViewById(R.id.specialWebView);
        commentsLayout = (LinearLayout) this.findViewById(R.id.commentsLayout);
        totalCommentsText = (TextView) this.findViewById(R.id.totalCommentsText);
        wrapListView = (WrapListView) this.findViewById(R.id.wrapListView);
        coverView = this.findViewById(R.id.coverView);
        inputMsgLayout = (LinearLayout) this.findViewById(R.id.inputMsgLayout);
        inputMsgEdit = (EditText) this.findViewById(R.id.inputMsgEdit);
        sendText = (TextView) this.findViewById(R.id.sendText);
        allText = (TextView) this.findViewById(R.id.allText);
        loadImage = (ImageView) this.findViewById(R.id.loadImage);
        networkLayout = (LinearLayout) this.findViewById(R.id.networkLayout);
        networkBttn = (TextView) this.findViewById(R.id.networkBttn);

        // Every content section starts hidden. onDetailsResult reveals them only after a
        // successful reply, and the input bar appears only after the first success.
        titlesLayout.setVisibility(View.GONE);
        videoFrame.setVisibility(View.GONE);
        specialWebView.setVisibility(View.GONE);
        commentsLayout.setVisibility(View.GONE);
        wrapListView.setVisibility(View.GONE);
        inputMsgLayout.setVisibility(View.GONE);

        // coverView's height is the screen height minus the status bar minus twice
        // item_trailer_height. For example, a 2340 px screen with an 80 px status bar and a 150 px
        // dimension gives 2340 - 80 - 300 = 1960 px. setCommentsShow makes it visible.
        int statuBarHeight = RegHelper.getStatusBarHeight(this);
        int bottomHeight = getResources().getDimensionPixelSize(R.dimen.item_trailer_height) * 2;
        ViewGroup.LayoutParams clayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDisplayMetrics().heightPixels-statuBarHeight-bottomHeight);
        coverView.setLayoutParams(clayoutParams);
        coverView.setVisibility(View.GONE);

        //设置下拉刷新样式
        LoadingHView headerView =new LoadingHView(this);
        refreshLayout.setHeaderView(headerView);
        refreshLayout.setFloatRefresh(false);
        //设置上拉刷新样式
        LoadingView loadingView =new LoadingView(this);
        refreshLayout.setBottomView(loadingView);
        // Pulling down reloads page PAGE_FROM together with the header; pulling up requests page
        // curr_page + 1.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                getDetailsData(true);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                getDetailsData(false);
            }
        });
        networkBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startRefresh fires onRefresh through the listener above, so a retry runs
                // getDetailsData(true).
                refreshLayout.startRefresh();
            }
        });
        videoFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // video_url stays empty until a refresh supplies one, so a tap before that shows a
                // toast instead of starting the player.
                if (TextUtils.isEmpty(video_url)) {
                    doToast("播放地址错误");
                }else {
                    Intent intent = new Intent(SpecialTwoDetailsPage.this, SimpleVideoPage.class);
                    intent.putExtra("video_url", video_url);
                    intent.putExtra("video_cover_url", video_cover_url);
                    startActivity(intent);
                }
            }
        });
        inputMsgEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Sends on the keyboard's Done action or on a hardware Enter key. Returning false
                // still lets the editor run its default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    sendMsgData();
                }
                return false;
            }
        });
        inputMsgEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Puts the hint back once the field is empty, because showMsgInput blanks it.
                if (TextUtils.isEmpty(s.toString())) {
                    inputMsgEdit.setHint("点击说点什么...");
                }
            }
        });
        inputMsgEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMsgInput();
            }
        });
        sendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMsgData();
            }
        });
        commentsNumText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls by the full content height. ScrollView clamps scrollTo to its maximum,
                // so this lands at the bottom, where the comments are.
                scrollView.scrollTo(0, containerLayout.getHeight());
            }
        });
        totalCommentsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollView.scrollTo(0, containerLayout.getHeight());
            }
        });
        allText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollView.scrollTo(0, containerLayout.getHeight());
            }
        });

        //加载文章详情数据
        getDetailsData(true);
    }

    @Override
    public void finish() {
        // updateSpecialData runs after super.finish(), so the App object is told to refresh on
        // every close that goes through finish, including the back arrow.
        super.finish();
        App app = (App)getApplication();
        app.updateSpecialData();
    }

    /**
     * Hides the keyboard first. With no logged-in user it opens LoginPage with plain
     * startActivity, so no reload happens afterwards. A message that is empty after trimming only
     * shows a toast.
     */
    private void sendMsgData() {
        hideKeyboard();
        App app = App.getApplication();
        UserData userData = app.getUserData();
        if (userData == null) {
            Intent intent = new Intent(this, LoginPage.class);
            startActivity(intent);
        }else {
            String msg = inputMsgEdit.getText().toString().trim();
            if (TextUtils.isEmpty(msg)) {
                Toast.makeText(this, "请输入内容", Toast.LENGTH_LONG).show();
            }else {
                saveCommentData(msg);
            }
        }
    }
    /**
     * Blanks the hint while the user types, focuses the input bar and forces the soft keyboard
     * onto the edit field.
     */
    private void showMsgInput() {
        //获取焦点
        inputMsgEdit.setHint("");
        inputMsgLayout.requestFocus();
        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        //显示软键盘
        imm.showSoftInput(inputMsgEdit, InputMethodManager.SHOW_FORCED);
    }
    /**
     * Restores the hint and closes the keyboard using the edit field's window token.
     */
    public void hideKeyboard() {
        inputMsgEdit.setHint("点击说点什么...");
        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        //隐藏软键盘
        imm.hideSoftInputFromWindow(inputMsgEdit.getWindowToken(), 0);
    }

    /**
     * Without a network it shows networkLayout and only ends whichever gesture matches refresh.
     * With a network it cancels any earlier request under the lock, chooses load_page and posts
     * {zhuanti_id, id, page}. Both callbacks take the lock again, and the error callback passes
     * null, so onDetailsResult reports a network error.
     */
    private void getDetailsData(final boolean refresh) {
        networkLayout.setVisibility(RegHelper.isNetwork(this) ? View.GONE : View.VISIBLE);
        networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));

        if (RegHelper.isNetwork(this) == false) {
            if (refresh) {
                refreshLayout.finishRefreshing();
            } else {
                refreshLayout.finishLoadmore();
            }
        } else {
            if (isFirst) {
                AnimationDrawable drawable = (AnimationDrawable) getResources().getDrawable(R.drawable.ic_loading);
                loadImage.setImageDrawable(drawable);
                loadImage.setVisibility(View.VISIBLE);
                drawable.start();
            }
            synchronized (syncObject) {
                if (mRequest != null) {
                    mRequest.cancle();
                }
                // For example, with curr_page at 2 a load-more requests 3, while a refresh always
                // requests 1.
                load_page = refresh ? PAGE_FROM : (curr_page + 1);
                JSONObject json = new JSONObject();
                try {
                    json.put("zhuanti_id", zhuanti_id);
                    json.put("id", id);
                    json.put("page", load_page);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mRequest = HttpRequest.getInstance().executePost(false, Constants.API_NEWS_DETAILS, json,
                        new HttpRequest.ResultListener() {
                            @Override
                            public void onRightResult(String response) {
                                synchronized (syncObject) {
                                    onDetailsResult(response, refresh);
                                }
                            }

                            @Override
                            public void onErrorResult(String errorMsg) {
                                synchronized (syncObject) {
                                    onDetailsResult(null, refresh);
                                }
                            }
                        });
            }
        }
    }
    private void onDetailsResult(String response, final boolean refresh) {
        if (isFirst) {
            loadImage.setImageDrawable(null);
            loadImage.setVisibility(View.GONE);
            isFirst = false;
        }

        // The reply is applied only when load_page is the first page or the page right after
        // curr_page. curr_page moves only on success, so after a failed load-more the next attempt
        // asks for the same page again.
        if (load_page == PAGE_FROM || load_page == (curr_page + 1)) {
            int error_code = -1;
            String message = "";
            String title = "";
            String addtime = "";
            String views = "";
            String comments = "";
            String content_url = "";
            try {
                // A null response makes this parse throw, and the catch then picks
                // network_exception instead of json_exception.
                JSONObject json = new JSONObject(response);
                error_code = json.getInt("error_code");
                message = RegHelper.getJSONString(json, "message");
                if (error_code == 0) {
                    if (RegHelper.getJSONObjectText(json, "data")) {
                        json = json.getJSONObject("data");
                        // Header fields are read, and datalist is cleared, only on a refresh; a
                        // load-more only appends that page's comments.
                        if (refresh) {
                            datalist.clear();
                            id = RegHelper.getJSONInt(json, "id");
                            zhuanti_id = RegHelper.getJSONInt(json, "zhuanti_id");
                            title = RegHelper.getJSONString(json, "title");
                            video_cover_url = RegHelper.getJSONString(json, "viedopic");
                            video_url = RegHelper.getJSONString(json, "viedourl");
                            addtime = RegHelper.getJSONString(json, "addtime");
                            views = RegHelper.getJSONString(json, "views");
                            commentNum = RegHelper.getJSONInt(json, "commentNum");
                            comments = RegHelper.getJSONString(json, "comments");
                            content_url = RegHelper.getJSONString(json, "content_url");
                        }
                        JSONArray array = new JSONArray(RegHelper.getJSONArrayText(json, "commentlist"));
                        for (int i = 0; i < array.length(); i++) {
                            json = array.getJSONObject(i);
                            int _id = RegHelper.getJSONInt(json, "id");
                            int userid = RegHelper.getJSONInt(json, "userid");
                            String content = RegHelper.getJSONString(json, "content");
                            String _addtime = RegHelper.getJSONString(json, "addtime");
                            String nickname = RegHelper.getJSONString(json, "nickname");
                            String picurl = RegHelper.getJSONString(json, "picurl");
                            datalist.add(new CommentsObject(_id, userid, content, _addtime, nickname, picurl));
                        }
                        // Passes the number of comments in this page to the refresh layout.
                        refreshLayout.finishData(array.length());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                error_code = -1;
                message = getResources().getString(response == null ? R.string.network_exception : R.string.json_exception);
            }
            // The pull gesture is ended before any UI update, whatever the outcome.
            if (refresh) {
                refreshLayout.finishRefreshing();
            } else {
                refreshLayout.finishLoadmore();
            }

            if (error_code == 0) {
                if (refresh) {
                    shareText.setVisibility(View.VISIBLE);
                    titlesLayout.setVisibility(View.VISIBLE);
                    titleText.setText(title);
                    timesText.setText(addtime);
                    // setCommentsShow(0) below writes commentsNumText and totalCommentsText again
                    // from commentNum.
                    commentsNumText.setText(Html.fromHtml("<u>" + comments + "</u>"));
                    browseNumText.setText(views);

                    videoFrame.setVisibility(TextUtils.isEmpty(video_url) ? View.GONE : View.VISIBLE);
                    if (!TextUtils.isEmpty(video_url)) {
                        TCUtils.showSquarepicWithUrl(this, videoCoverImage, video_cover_url, R.drawable.image_default_xiuxing_banner);
                    }
                    specialWebView.setVisibility(TextUtils.isEmpty(content_url) ? View.GONE : View.VISIBLE);
                    if (!TextUtils.isEmpty(content_url)) {
                        initWebView(specialWebView, content_url);
                    }
                    totalCommentsText.setText("(共" + comments + ")");

                    // Sends the refreshed zhuanti_id, id, commentNum and views to the App object.
                    appDefault.updateNewsData(zhuanti_id, id, commentNum, views);
                }
                // A delta of zero redraws the counts and binds or refreshes the adapter over
                // datalist.
                setCommentsShow(0);
                if (refresh) {
                    scrollView.smoothScrollTo(0, 0);//回到顶部
                }
                if (inputMsgLayout.getVisibility() == View.GONE) {
                    inputMsgLayout.setVisibility(View.VISIBLE);
                }
                // The page is committed only here, after a successful reply.
                curr_page = load_page;
            } else {
                // Error code 2 clears the stored user and opens login for a result, so a
                // successful login triggers a reload through onActivityResult.
                if (error_code == 2) {
                    ((App)getApplication()).setUserData(null);
                    Intent intent = new Intent(this, LoginPage.class);
                    startActivityForResult(intent, REQUEST_LOGIN);
                }
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returning true stops the WebView from following any link the page tries to open, so it stays
     * on content_url.
     */
    private class WebviewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return true;
        }
    }
    private class WebChromesClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String titles) {
            super.onReceivedTitle(view, titles);
        }
    }
    /**
     * Turns on JavaScript, disables caching so every load fetches the content again, exposes
     * AndroidtoJs to page scripts as "android", turns off file access and then loads the URL.
     */
    public void initWebView(WebView specialWebView, String url) {
        WebSettings webSet = specialWebView.getSettings();
        webSet.setJavaScriptEnabled(true);//设置js功能可用
        webSet.setCacheMode(WebSettings.LOAD_NO_CACHE);

        specialWebView.addJavascriptInterface(new AndroidtoJs(), "android");//AndroidtoJs类对象映射到js的android对象

        webSet.setAllowFileAccess(false);

        specialWebView.loadUrl(url);
        //　监听webview变化
        specialWebView.setWebViewClient(new WebviewClient());
        //　监听标题
        specialWebView.setWebChromeClient(new WebChromesClient());
    }
    public class AndroidtoJs {
        @JavascriptInterface
        public void seeBigImgs(String[] imgs, int showid) {
            List<ImageObject> imagelist = new ArrayList<ImageObject>();
            for (int i = 0; i < imgs.length; i++) {
                imagelist.add(new ImageObject(imgs[i],false,true));
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    imageDialog.setDataList(imagelist, showid, 0);
                    imageDialog.show();
                }
            });
        }
    }

    /**
     * Adds itemNum to commentNum and formats the total. At 10000 or more it is divided by 10000
     * and shown with two decimals, so 12345 becomes 1.2345 and is shown as "1.23" with the 万 unit.
     * Below that the plain number is shown, for example 37.
     */
    private void setCommentsShow(int itemNum) {
        commentNum += itemNum;
        if (commentNum >= 10000) {
            double commentStr =  (double)commentNum / 10000.0 ;
            commentsNumText.setText(Html.fromHtml("<u>" + (new DecimalFormat("##########0.00")).format(commentStr) + "万</u>"));
            totalCommentsText.setText("(共" + (new DecimalFormat("##########0.00")).format(commentStr) + "万条评论)");
        }else {
            commentsNumText.setText(Html.fromHtml("<u>" + commentNum + "条评论</u>"));
            totalCommentsText.setText("(共" + commentNum + "条评论)");
        }

        commentsLayout.setVisibility(View.VISIBLE);
        coverView.setVisibility(View.VISIBLE);
        // The list is hidden while datalist is empty.
        wrapListView.setVisibility(datalist.size() <= 0 ? View.GONE : View.VISIBLE);

        // The adapter is created once; later calls pass the same list and only trigger
        // notifyDataSetChanged.
        if (mAdapter == null) {
            mAdapter = new CommentsAdapter(this, datalist);
            wrapListView.setAdapter(mAdapter);
        } else {
            mAdapter.updateAdapter(datalist);
        }
    }

    /**
     * Without a network it only shows a toast. Otherwise it shows the loading dialog and posts
     * userid and token (empty strings when logged out) together with zhuanti_id, id and the
     * content.
     */
    private void saveCommentData(String content) {
        if (RegHelper.isNetwork(this) == false) {
            doToast(R.string.no_network);
        } else {
            loadDialog.setLoadingMsg("提交中...");
            loadDialog.show();

            JSONObject json = new JSONObject();
            App app = (App)getApplication();
            UserData userData = app.getUserData();
            try {
                json.put("userid", userData == null ? "" : userData.getUserid());
                json.put("token", userData == null ? "" : userData.getToken());
                json.put("zhuanti_id", zhuanti_id);
                json.put("id", id);
                json.put("content", content);
            } catch (Exception e) {
                e.printStackTrace();
            }
            HttpRequest.getInstance().executePost(true,
                Constants.API_SPECIAL_COMMENT_ADD, json, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String response) {
                    onSaveResult(response);
                }

                @Override
                public void onErrorResult(String errorMsg) {
                    onSaveResult(null);
                }
            });
        }
    }
    /**
     * The dialog is dismissed first on every path. The local id shadows the field id, so the
     * page's id is not changed here.
     */
    private void onSaveResult(String response) {
        loadDialog.dismiss();

        int error_code = -1;
        String message = "";
        int id = 0;
        int userid = 0;
        String content = "";
        String addtime = "";
        String nickname = "";
        String picurl = "";
        try {
            JSONObject json = new JSONObject(response);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
            if (error_code == 0) {
                if (RegHelper.getJSONObjectText(json, "data")) {
                    json = json.getJSONObject("data");
                    id = RegHelper.getJSONInt(json, "id");
                    userid = RegHelper.getJSONInt(json, "userid");
                    content = RegHelper.getJSONString(json, "content");
                    addtime = RegHelper.getJSONString(json, "addtime");
                    nickname = RegHelper.getJSONString(json, "nickname");
                    picurl = RegHelper.getJSONString(json, "picurl");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = getResources().getString(response == null ? R.string.network_exception : R.string.json_exception);
        }
        if (error_code == 0) {
            doToast(message);
            inputMsgEdit.setText("");
            // The new comment goes to the top of the list, and the count rises by one, only when
            // the server returns an id above 0. The input is cleared on any success.
            if (id > 0) {
                datalist.add(0, new CommentsObject(id, userid, content, addtime, nickname, picurl));
                setCommentsShow(1);
            }
        } else {
            // Login here opens with plain startActivity, so the page does not reload after it.
            if (error_code == 2) {
                ((App)getApplication()).setUserData(null);
                Intent intent = new Intent(this, LoginPage.class);
                startActivity(intent);
            }
            doToast(message);
        }
    }

    /**
     * Shares the activity's datalist. updateAdapter replaces the reference and notifies the list,
     * and the item id is simply the position.
     */
    class CommentsAdapter extends BaseAdapter {
        Context mContext;
        List<CommentsObject> datalist;

        public CommentsAdapter(Context mContext, List<CommentsObject> datalist) {
            this.mContext = mContext;
            this.datalist = datalist;
        }
        public void updateAdapter(List<CommentsObject> datalist) {
            this.datalist = datalist;
            notifyDataSetChanged();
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
            ViewHolder holder;
            // Reuses recycled rows through the ViewHolder kept in the view's tag, so findViewById
            // runs only when a row is first inflated.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_special_details, null);

                holder.userImage = (ImageView) convertView.findViewById(R.id.userImage);
                holder.nameText = (TextView) convertView.findViewById(R.id.nameText);
                holder.timesText = (TextView) convertView.findViewById(R.id.timesText);
                holder.contentText = (TextView) convertView.findViewById(R.id.contentText);
                holder.deleteText = (TextView) convertView.findViewById(R.id.deleteText);

                convertView.setTag(holder);
            }
            final CommentsObject data = datalist.get(position);
            TCUtils.showCirclepicWithUrl(mContext, holder.userImage, data.picurl, R.drawable.head_photo_default);
            holder.nameText.setText(data.nickname);
            holder.timesText.setText(data.addtime);
            holder.contentText.setText(data.content);
            // Delete shows only when a user is logged in and their userid equals the comment's
            // userid. The listener is set on every bind, because a recycled row may still hold an
            // earlier comment.
            holder.deleteText.setVisibility(appDefault.getUserData() != null && appDefault.getUserData().getUserid() == data.userid
                    ? View.VISIBLE : View.GONE);

            holder.deleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateDelCommentData(data);
                }
            });
            return convertView;
        }
        private class ViewHolder {
            ImageView userImage;
            TextView nameText;
            TextView timesText;
            TextView contentText;
            TextView deleteText;
        }
    }

    /**
     * One comment row as parsed from the server. id is what delete matching and the delete request
     * use.
     */
    class CommentsObject {
        int id;
        int userid;
        String content;
        String addtime;
        String nickname;
        String picurl;

        public CommentsObject(int id, int userid, String content, String addtime, String nickname, String picurl) {
            this.id = id;
            this.userid = userid;
            this.content = content;
            this.addtime = addtime;
            this.nickname = nickname;
            this.picurl = picurl;
        }
    }
    /**
     * Without a network it only shows a toast. Otherwise it shows the loading dialog and posts
     * userid, token and the comment's id, passing the clicked object through to onDelResult.
     */
    private void updateDelCommentData(final CommentsObject data) {
        if (RegHelper.isNetwork(this) == false) {
            doToast(R.string.no_network);
        } else {
            loadDialog.setLoadingMsg("提交中...");
            loadDialog.show();

            JSONObject json = new JSONObject();
            App app = (App)getApplication();
            UserData userData = app.getUserData();
            try {
                json.put("userid", userData == null ? "" : userData.getUserid());
                json.put("token", userData == null ? "" : userData.getToken());
                json.put("id", data.id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            HttpRequest.getInstance().executePost(true,
                Constants.API_SPECIAL_COMMENT_DEL, json, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String response) {
                    onDelResult(response, data);
                }

                @Override
                public void onErrorResult(String errorMsg) {
                    onDelResult(null, data);
                }
            });
        }
    }
    /**
     * The dialog is dismissed first. On success it walks datalist from the end; for each entry
     * whose id matches, it removes the clicked object, and setCommentsShow(-1) then lowers the
     * count by one and redraws.
     */
    private void onDelResult(String response, CommentsObject data) {
        loadDialog.dismiss();

        int error_code = -1;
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
            for (int i = datalist.size() - 1; i >= 0; i--) {
                CommentsObject object = datalist.get(i);
                if (data.id == object.id) {
                    datalist.remove(data);
                }
            }
            setCommentsShow(-1);
        } else {
            doToast(message);
            if (error_code == 2) {
                ((App)getApplication()).setUserData(null);
                Intent intent = new Intent(this, LoginPage.class);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only for the login request, when it returns RESULT_OK with a non-null Intent;
        // startRefresh goes through onRefresh to getDetailsData(true).
        if (requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK && data != null) {
            refreshLayout.startRefresh();
        }
    }

}
