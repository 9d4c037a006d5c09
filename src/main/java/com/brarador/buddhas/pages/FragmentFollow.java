/*
 * Shows the feed of followed accounts as a paged, pull-to-refresh list of posts and stream
 * entries, with a header grid of live streams. It also runs the per-post actions: like, share,
 * offering, image viewing and media playback. getFollowData sends a page request under syncObject;
 * onFollowResult checks load_page against curr_page, parses the reply into datalist and livelist,
 * and hands them to GroupAdapter and LiveAdapter. A broadcast receiver edits datalist or livelist
 * in place, or starts a refresh, when other screens report changes. Each action posts a request
 * with the stored user, shows loadDialog, and handles the reply in a matching on*Result method
 * that redraws through the same adapter.
 */
package com.brarador.buddhas.pages;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarador.buddhas.App;
import com.brarador.buddhas.PermissionListener;
import com.brarador.buddhas.R;
import com.brarador.buddhas.ScrollAbleFragment;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.CurrencyDialog;
import com.brarador.buddhas.dialog.IWillRejoiceDialog;
import com.brarador.buddhas.dialog.ImageObject;
import com.brarador.buddhas.dialog.ImageShowDialog;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.dialog.SharePageDialog;
import com.brarador.buddhas.dialog.ShareSupportRejoiceDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.object.HttpSubtask;
import com.brarador.buddhas.tencent.LivePlayerActivity;
import com.brarador.buddhas.tencent.LiveReplayActivity;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.tools.DynamicChildAdapter;
import com.brarador.buddhas.tools.DynamicChildObject;
import com.brarador.buddhas.tools.DynamicGroupObject;
import com.brarador.buddhas.tools.DynamicImageAdapter;
import com.brarador.buddhas.tools.FunctionObject;
import com.brarador.buddhas.utils.AppUtils;
import com.brarador.buddhas.utils.DynamicUtils;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.AutoTextView;
import com.brarador.buddhas.widget.ExpandableTextView;
import com.brarador.buddhas.widget.HeadPortraitView;
import com.brarador.buddhas.widget.WrapGridView;
import com.brarador.buddhas.widget.WrapLinearLayout;
import com.brarador.buddhas.widget.WrapListView;
import com.brarador.buddhas.widget.twink.RefreshListenerAdapter;
import com.brarador.buddhas.widget.twink.TwinklingRefreshLayout;
import com.brarador.buddhas.widget.twink.footer.LoadingView;
import com.brarador.buddhas.widget.twink.header.LoadingHView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * getScrollableView hands the feed list to the base class, and initViews, initVariables and
 * initData are the base-class hooks that build views, read arguments and start loading. Most
 * fields below are set in initViews and then read by every later method, by the receiver and by
 * the network callbacks, so those all rely on initViews having run first.
 */
public class FragmentFollow extends ScrollAbleFragment {

    /**
     * Activity captured in initViews; it holds the receiver registration and is the context for
     * every dialog and every Intent built here.
     */
    Activity baseActivity = null;
    App appDefault = null;
    BaseBroadcastReceiver mReceiver = null;
    /**
     * Screen width in pixels, read in initViews; the 1080 default only holds until then. Sizes
     * below are scaled from a 750-unit design width as widthPixels * units / 750 with integer
     * division, e.g. on a 1080-pixel screen 126 units become 1080 * 126 / 750 = 181 pixels.
     */
    int widthPixels = 1080;
    TwinklingRefreshLayout refreshLayout = null;
    ListView listView = null;
    ImageView loadImage = null;
    LinearLayout dataLayout = null;
    ImageView dataImage = null;
    TextView dataText = null;
    LinearLayout networkLayout = null;
    ImageView networkImage = null;
    TextView networkText = null;
    TextView networkBttn = null;

    /**
     * The one list that backs the feed. GroupAdapter keeps this same reference, so the receiver
     * and the result handlers edit it in place and then call updateGroupData to redraw; a refresh
     * clears and refills it rather than replacing it.
     */
    List<GroupInfo> datalist = null;
    GroupAdapter mAdapter = null;
    /**
     * True until the first feed reply arrives; while true, getFollowData shows the animated
     * loading image and onFollowResult hides it.
     */
    boolean isFirst = true;
    // Http访问请求
    int PAGE_FROM = 1;
    /**
     * load_page is the page most recently requested and curr_page the last page applied to
     * datalist; both start at PAGE_FROM - 1 = 0, meaning nothing loaded. A refresh requests
     * PAGE_FROM, a load-more requests curr_page + 1, and curr_page takes load_page only after a
     * successful reply.
     */
    int load_page = PAGE_FROM - 1;
    int curr_page = PAGE_FROM - 1;
    int PAGE_SIZE = 10;
    int statusType = 0;//1 登录,2 关注
    /**
     * Handle of the latest feed request; getFollowData calls cancle on it before sending the next
     * one.
     */
    HttpSubtask mRequest;
    /**
     * Lock held both while a feed request is issued and while its reply is handled, so load_page,
     * curr_page and mRequest are read and written under one monitor.
     */
    Object syncObject;
    /**
     * Dialogs built once in initViews and reused for every action; loadDialog is shown before each
     * action request and dismissed first thing in that action's result handler.
     */
    LoadingDialog loadDialog = null;
    ImageShowDialog imageDialog = null;
    SharePageDialog sharePageDialog = null;
    IWillRejoiceDialog rejoiceDialog = null;
    ShareSupportRejoiceDialog shareDialog = null;
    CurrencyDialog chongzhiDialog = null;
    /**
     * Id of the latest offering record, stored by onSubmitResult from its reply; getShareInfo
     * sends it as dynamic_id when sharing without a post. Stays -1 until a successful submit
     * returns a gongyang_id.
     */
    int gongyang_id = -1;

    /**
     * Set by initVariables: true when the isdefault argument is 0, which makes the first initData
     * call skip loading.
     */
    boolean isAddFirst = true;
    /**
     * Live-stream header of the list, inflated and added once by addHeaderView; liveLayout and
     * liveGridview are its children and are reused on every refresh.
     */
    View headerView = null;
    LinearLayout liveLayout = null;
    WrapGridView liveGridview = null;
    /**
     * Live streams from the latest reply. It is rebuilt on each reply, but only a refresh fills it
     * and passes it to the header adapter; the receiver removes ended streams from it.
     */
    List<LiveObject> livelist = null;
    LiveAdapter liveAdapter = null;
    /**
     * Time of the last stream launch in setLivePlay, used to drop a second launch within 1000 ms;
     * 0 means none yet.
     */
    private long mLastClickTime = 0;

    /**
     * Click time shared by the audio tap and the share button, so a tap on either within 1000 ms
     * of a tap on the other is dropped as well; 0 means no click yet.
     */
    long lastClick = 0;

    /**
     * Builds the fragment with isdefault in its arguments; initVariables reads it back, and
     * isdefault 0 defers the first load. setForceLoad is a base-class setting given true and 1000.
     */
    public static FragmentFollow newInstance(int isdefault) {
        FragmentFollow f = new FragmentFollow();
        Bundle bundle = new Bundle();
        bundle.putInt("isdefault", isdefault);
        f.setArguments(bundle);
        f.setForceLoad(true, 1000);
        return f;
    }


    /**
     * Gives the base class the feed ListView as the view that scrolls.
     */
    @Override
    public View getScrollableView() {
        return listView;
    }

    /**
     * Inflates the page, registers the broadcast receiver, builds the reusable dialogs and wires
     * the pull-to-refresh, dialog and empty-state button callbacks. No feed request is sent here;
     * loading starts from initData or from a pull.
     */
    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_follow, null);
        datalist = new ArrayList<GroupInfo>();
        syncObject = new Object();
        baseActivity = getActivity();
        appDefault = (App) baseActivity.getApplication();
        // Replaces the 1080 default with the real screen width before any row is laid out.
        widthPixels = baseActivity.getResources().getDisplayMetrics().widthPixels;
        //广播接收者
        mReceiver = new BaseBroadcastReceiver();
        // The five actions handled by BaseBroadcastReceiver. The receiver is registered on the
        // activity, not on the fragment, and stays registered until onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(App.MESSAGE_UPDATE_LIVE_DATA);
        filter.addAction(App.MESSAGE_TOKEN_CHANGED);
        filter.addAction(App.MESSAGE_UDERDATA_DYNAMIC_DATA);
        filter.addAction(App.MESSAGE_NEW_DYNAMIC_DATA);
        filter.addAction(App.MESSAGE_UPDATE_FOLLOW_DATA);
        baseActivity.registerReceiver(mReceiver, filter);

        loadDialog = new LoadingDialog(baseActivity);
        imageDialog = new ImageShowDialog(baseActivity);
        sharePageDialog = new SharePageDialog(baseActivity);
        rejoiceDialog = new IWillRejoiceDialog(baseActivity);
        shareDialog = new ShareSupportRejoiceDialog(baseActivity);
        chongzhiDialog = new CurrencyDialog(baseActivity);


        refreshLayout = (TwinklingRefreshLayout) v.findViewById(R.id.refreshLayout);
        listView = (ListView) v.findViewById(R.id.listView);
        loadImage = (ImageView) v.findViewById(R.id.loadImage);
        dataLayout = (LinearLayout) v.findViewById(R.id.dataLayout);
        dataImage = (ImageView) v.findViewById(R.id.dataImage);
        dataImage.setBackgroundResource(R.drawable.ic_go_fishing);
        dataText = (TextView) v.findViewById(R.id.dataText);

        networkLayout = (LinearLayout) v.findViewById(R.id.networkLayout);
        networkImage = (ImageView) v.findViewById(R.id.networkImage);
        networkText = (TextView) v.findViewById(R.id.networkText);
        networkBttn = (TextView) v.findViewById(R.id.networkBttn);

        // Header and footer animations for pull-down and pull-up. A pull-down reloads from the
        // first page through getFollowData(true); a pull-up asks for the next page through
        // getFollowData(false).
        LoadingHView header = new LoadingHView(baseActivity);
        refreshLayout.setHeaderView(header);
        refreshLayout.setFloatRefresh(false);
        LoadingView loadingView = new LoadingView(baseActivity);
        refreshLayout.setBottomView(loadingView);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                getFollowData(true);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                getFollowData(false);
            }
        });

        //添加福供电子名单
        rejoiceDialog.setOnRejoiceListener(new IWillRejoiceDialog.OnRejoiceListener() {
            // After the user enters a name and amount in the offering dialog, the values go to
            // setRejoiceData; rejoice_id is passed on as the temple id, which onWhetherResult
            // stored in the dialog together with the post id.
            @Override
            public void onRejoiceListener(int rejoice_id, String realname, String amount, int dynamic_id) {
                setRejoiceData(rejoice_id, realname, amount, dynamic_id);
            }
        });
        shareDialog.setImageView(R.drawable.image_visit_success_share);
        // Share dialog shown after a successful offering. A chosen platform other than SMS fetches
        // share content through getShareInfo with no post, which makes it send type 21 and
        // gongyang_id; an SMS choice does nothing here.
        shareDialog.setShareVisitClickListener(new ShareSupportRejoiceDialog.OnVisitShareListener() {
            @Override
            public void onVisitListener(SHARE_MEDIA mShare_meidia) {
                if (mShare_meidia != SHARE_MEDIA.SMS) {
                    getShareInfo(false, mShare_meidia, null);
                }
            }
        });
        // Top-up dialog, shown by onSubmitResult when the submit reply has error_code 3; the
        // positive button opens VoucherCenterPage and the negative one only closes the dialog.
        chongzhiDialog.setMessage("当前余额不足,充值才可以继续随喜供养\n请您去充值");
        chongzhiDialog.setMessageGravity(Gravity.CENTER_HORIZONTAL);
        chongzhiDialog.setNegativeClick("稍后再说", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        chongzhiDialog.setPositiveClick("前去充值", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(baseActivity, VoucherCenterPage.class);
                startActivity(intent);
            }
        });

        // The empty-state button acts on statusType: 1, set when no user is logged in, opens
        // LoginPage; 2, set when the loaded feed is empty, asks App to switch to FragmentFirst
        // with FirstHot; 0 does nothing.
        networkBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (statusType == 1) {
                    Intent intent = new Intent(baseActivity, LoginPage.class);
                    startActivity(intent);
                }
                if (statusType == 2) {
                    appDefault.changedFragemtData("FragmentFirst", "FirstHot");

                }
            }
        });


        return v;
    }

    @Override
    public void initVariables(Bundle bundle) {
        if (null != bundle) {
            int isdefault = bundle.getInt("isdefault");
            isAddFirst = (isdefault == 0);
        }
    }

    /**
     * 首次进入不要加载数据
     */
    @Override
    protected void initData() {
        // The first call with isAddFirst set only clears the flag; every later call, and the first
        // call when isdefault was non-zero, reloads page 1.
        if (isAddFirst) {
            isAddFirst = false;
        } else {
            getFollowData(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in initViews; without it the activity would keep delivering
        // broadcasts to a destroyed fragment.
        baseActivity.unregisterReceiver(mReceiver);
    }

    /**
     * Runs on the main thread for each action registered in initViews. Live updates and post
     * updates edit livelist or datalist in place; token, new-post and follow changes start a full
     * refresh instead.
     */
    class BaseBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras read as 0. live_type 1 removes the stream with that liveid from the
            // header list; any other live_type copies viewer_count into feed rows showing that
            // stream. A liveid of 0 or an empty list returns at once.
            if (intent.getAction().equals(App.MESSAGE_UPDATE_LIVE_DATA)) {
                int liveid = intent.getIntExtra("liveid", 0);
                int viewer_count = intent.getIntExtra("viewer_count", 0);
                int live_type = intent.getIntExtra("live_type", 0);

                if (live_type == 1) {
                    if (0 == liveid) {
                        return;
                    }
                    if (null == livelist || livelist.size() <= 0) {
                        return;
                    }
                    // Walks backwards so that removing an entry does not shift the next one to be
                    // checked; every entry with the matching liveid is removed, not only the
                    // first.
                    for (int index = livelist.size() - 1; index >= 0; index--) {
                        LiveObject data = livelist.get(index);
                        if (liveid == data.liveid) {
                            livelist.remove(data);
                        }
                    }
                    // This refreshes the header grid and rebinds the feed adapter. If no page has
                    // loaded yet, mAdapter is null and this call throws.
                    if (null != liveAdapter) {
                        liveAdapter.notifyDataSetChanged();
                    }
                    mAdapter.updateGroupData(datalist);
                } else {

                    if (0 == liveid) {
                        return;
                    }
                    if (null == datalist || datalist.size() <= 0) {
                        return;
                    }
                    // Only stream rows (bigtype 2) carry liveInfo; post rows are passed over by
                    // the null check.
                    for (GroupInfo data : datalist) {
                        if (null != data.liveInfo) {
                            if (liveid == data.liveInfo.liveid) {
                                data.liveInfo.viewer_count = viewer_count;
                            }
                        }
                    }
                    mAdapter.updateGroupData(datalist);
                }
            }
            // These three actions call startRefresh on the layout rather than fetching directly;
            // the onRefresh listener set in initViews then calls getFollowData(true).
            if (intent.getAction().equals(App.MESSAGE_TOKEN_CHANGED) || intent.getAction().equals(App.MESSAGE_NEW_DYNAMIC_DATA) || intent.getAction().equals(App.MESSAGE_UPDATE_FOLLOW_DATA)) {
                refreshLayout.startRefresh();
            }
            // Post updates from other screens, ignored while the feed is empty. updateType 1
            // removes the post; any other value copies counts and comments from the dynamicJson
            // extra into the matching rows.
            if (intent.getAction().equals(App.MESSAGE_UDERDATA_DYNAMIC_DATA) && datalist != null && datalist.size() > 0) {
                int dynamic_id = intent.getExtras().getInt("faxian_dynamic_id");
                int updateType = intent.getExtras().getInt("updateType");

                if (updateType == 1) {
                    // Backward walk for the same reason as the live removal: each row with the
                    // matching dynamic_id goes, repeats included.
                    for (int index = datalist.size() - 1; index >= 0; index--) {
                        GroupInfo data = datalist.get(index);
                        if (null != data.groupObject) {

                            if (data.groupObject.dynamic_id == dynamic_id) {
                                datalist.remove(data);
                            }
                        }

                    }
                    if (null != mAdapter) {
                        mAdapter.updateGroupData(datalist);
                    }
                } else {
                    // A parse failure of the extra is only logged; datalist is left as it was and
                    // the list is not redrawn.
                    try {
                        JSONObject json = new JSONObject(intent.getExtras().getString("dynamicJson"));


                        int shareNums = RegHelper.getJSONInt(json, "shareNums");
                        int praiseNums = RegHelper.getJSONInt(json, "praiseNums");
                        int praiseState = RegHelper.getJSONInt(json, "praiseState");
                        int commentNums = RegHelper.getJSONInt(json, "commentNums");
                        // One comment list is built, and that same instance is set on every
                        // matching row.
                        List<DynamicChildObject> commentlist = DynamicUtils.getUpdateCommentList(json);
                        for (GroupInfo object : datalist) {
                            if (null != object.groupObject) {
                                if (object.groupObject.dynamic_id == dynamic_id) {
                                    object.groupObject.share_num = shareNums;
                                    object.groupObject.praise_num = praiseNums;
                                    object.groupObject.is_praise = praiseState;
                                    object.groupObject.comment_num = commentNums;
                                    // Counts and comments now come straight from the update, so
                                    // the new-comment badge is reset to 0 and is hidden on the
                                    // next bind.
                                    object.groupObject.update_comment_num = 0;
                                    object.groupObject.commentList = commentlist;
                                }
                            }
                        }
                        if (null != mAdapter) {
                            mAdapter.updateGroupData(datalist);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 已关注头部
     *
     * @param livelist
     */
    private void addHeaderView(List<LiveObject> livelist) {
        // The header view is inflated and added to the list only on the first call, since each
        // ListView.addHeaderView call adds another copy. Later calls only toggle the live section,
        // hidden for an empty list, and bind a new LiveAdapter over the given list.
        if (null == headerView) {
            headerView = LayoutInflater.from(baseActivity).inflate(R.layout.header_fragment_follow, null);
            liveLayout = (LinearLayout) headerView.findViewById(R.id.liveLayout);
            liveGridview = (WrapGridView) headerView.findViewById(R.id.liveGridview);
            listView.addHeaderView(headerView);
        }
        liveLayout.setVisibility(livelist.size() > 0 ? View.VISIBLE : View.GONE);
        liveAdapter = new LiveAdapter(LayoutInflater.from(baseActivity), livelist);
        liveGridview.setAdapter(liveAdapter);
    }

    /**
     * 获取关注数据
     *
     * @param refresh 刷新 // 加载
     */
    private void getFollowData(boolean refresh) {
        // Stamps lastRefreshTime on every call, before any of the early exits below.
        lastRefreshTime = System.currentTimeMillis();
        // Nothing happens while the fragment is not added or has no activity; this call then does
        // not close the pull animation either.
        if (isAdded() && getActivity() != null) {
            UserData user = appDefault.getUserData();
            // No logged-in user: show the login prompt, set statusType 1 for the button and close
            // whichever pull animation started this call, refresh or load-more.
            if (user == null) {
                networkLayout.setVisibility(View.VISIBLE);
                networkLayout.setBackgroundColor(getResources().getColor(R.color.page_base_bg));
                networkImage.setBackgroundResource(R.drawable.ic_no_follow);
                networkText.setText("登录APP方可关注大师,了解动态~~~");
                networkBttn.setVisibility(View.VISIBLE);
                networkBttn.setText("立即登录");
                statusType = 1;
                if (refresh) {
                    refreshLayout.finishRefreshing();
                } else {
                    refreshLayout.finishLoadmore();
                }
            } else {
                // With nothing loaded, the empty-state panel is hidden when online and shown when
                // offline; once rows exist the panel is left as it is.
                if (datalist.size() <= 0) {
                    networkLayout.setVisibility(RegHelper.isNetwork(baseActivity) ? View.GONE : View.VISIBLE);
                }
                // Offline: close the animation and send no request, leaving load_page and
                // curr_page unchanged.
                if (!RegHelper.isNetwork(baseActivity)) {
                    if (refresh) {
                        refreshLayout.finishRefreshing();
                    } else {
                        refreshLayout.finishLoadmore();
                    }
                    return;
                }
                // 第一次加载显示加载动画

                if (isFirst) {
                    // The animation resource is cast to AnimationDrawable and started by hand; the
                    // first reply clears it.
                    AnimationDrawable drawable = (AnimationDrawable) getResources().getDrawable(R.drawable.ic_loading);
                    loadImage.setImageDrawable(drawable);
                    loadImage.setVisibility(View.VISIBLE);
                    drawable.start();
                }

                // 联网访问
                synchronized (syncObject) {
                    // Issuing and cancelling under syncObject keeps mRequest and load_page in step
                    // with the reply handlers, which take the same lock.
                    if (null != mRequest) {
                        mRequest.cancle();
                    }
                    // A refresh asks for PAGE_FROM; a load-more asks for the page after the last
                    // one applied. For example, after pages 1 to 3 have loaded, curr_page is 3 and
                    // a load-more requests 4; if that fails, curr_page stays 3 and the next
                    // load-more asks for 4 again.
                    load_page = refresh ? PAGE_FROM : curr_page + 1;
                    JSONObject json = new JSONObject();
                    try {
                        // user is non-null on this branch, so these always send the user's id and
                        // token.
                        json.put("userid", (user == null ? "" : user.getUserid()));
                        json.put("token", (user == null ? "" : user.getToken()));
                        json.put("page", load_page);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Both outcomes go to onFollowResult under the lock; the error path passes
                    // null, which onFollowResult turns into the network-error message.
                    mRequest = HttpRequest.getInstance().executePost(false, Constants.API_HOME_FOLLOW_DATA, json, new HttpRequest.ResultListener() {
                        @Override
                        public void onRightResult(String response) {
                            synchronized (syncObject) {
                                onFollowResult(response, refresh);
                            }
                        }

                        @Override
                        public void onErrorResult(String errorMsg) {
                            synchronized (syncObject) {
                                onFollowResult(null, refresh);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Handles one feed reply: hides the first-load animation, drops stale replies, parses live
     * streams and feed rows, closes the pull animation, then updates the empty state, header and
     * adapter. It calls view methods directly and does nothing once the fragment is detached.
     */
    private void onFollowResult(String response, boolean refresh) {
        if (isAdded() && getActivity() != null) {
            // 第一次加载
            if (isFirst) {
                // The loading image is hidden on the first reply of any kind, including one that
                // is then dropped as stale or fails.
                loadImage.setImageDrawable(null);
                loadImage.setVisibility(View.GONE);
                isFirst = false;
            }
            // Accepts a reply only when load_page is the first page or the page right after
            // curr_page. Example: curr_page 2 and load_page 3 passes; once page 3 is applied,
            // curr_page is 3, so a second reply for load_page 3 matches neither 1 nor 4 and is
            // dropped rather than appended twice.
            if (load_page != PAGE_FROM && load_page != curr_page + 1) {
                return;
            }
            int error_code;
            String message;
            // A fresh list on every reply; live entries are parsed into it only on refresh, and
            // only a refresh hands it to the header.
            livelist = new ArrayList<LiveObject>();
            try {
                // A null response, as passed by the error path, makes this throw; the catch below
                // then picks the network-error string, while a non-null response that fails to
                // parse gets the JSON-error string.
                JSONObject json = new JSONObject(response);
                error_code = json.getInt("error_code");
                message = RegHelper.getJSONString(json, "message");
                if (error_code == 0) {
                    json = json.getJSONObject("data");

                    // A refresh empties datalist in place, keeping the reference GroupAdapter
                    // holds, and also reads the live array; a load-more appends to the rows
                    // already there.
                    if (refresh) {
                        datalist.clear();
                        //直播
                        JSONArray array = new JSONArray(RegHelper.getJSONArrayText(json, "live"));
                        for (int index = 0; index < array.length(); index++) {
                            JSONObject groupJson = array.getJSONObject(index);
                            int liveid = RegHelper.getJSONInt(groupJson, "liveid");
                            String name = RegHelper.getJSONString(groupJson, "name");
                            int screen_mode = RegHelper.getJSONInt(groupJson, "screen_mode");
                            int uid = RegHelper.getJSONInt(groupJson, "uid");
                            String username = RegHelper.getJSONString(groupJson, "username");
                            String nickname = RegHelper.getJSONString(groupJson, "nickname");
                            String picurl = RegHelper.getJSONString(groupJson, "picurl");
                            String file_id = RegHelper.getJSONString(groupJson, "file_id");
                            String frontcover = RegHelper.getJSONString(groupJson, "frontcover");
                            String groupid = RegHelper.getJSONString(groupJson, "groupid");
                            String play_url = RegHelper.getJSONString(groupJson, "play_url");
                            String title = RegHelper.getJSONString(groupJson, "title");
                            int viewer_count = RegHelper.getJSONInt(groupJson, "viewer_count");
                            String create_time = RegHelper.getJSONString(groupJson, "create_time");
                            // Header entries are built with type 0, which setLivePlay opens in the
                            // live player.
                            LiveObject data = new LiveObject(liveid, name, screen_mode, uid, username, nickname, picurl, file_id, frontcover, groupid, play_url, title, viewer_count, create_time, 0, RegHelper.getJSONInt(groupJson, "avatarLight"));
                            livelist.add(data);
                        }
                    }


                    JSONArray array = new JSONArray(RegHelper.getJSONArrayText(json, "dongtai"));
                    for (int index = 0; index < array.length(); index++) {
                        JSONObject groupJson = array.getJSONObject(index);
                        // bigtype 2 entries become stream rows and bigtype 1 entries become post
                        // rows; entries with any other bigtype are skipped.
                        int bigtype = RegHelper.getJSONInt(groupJson, "bigtype");
                        if (bigtype == 2) {

                            int liveid = RegHelper.getJSONInt(groupJson, "liveid");
                            String name = RegHelper.getJSONString(groupJson, "name");
                            int screen_mode = RegHelper.getJSONInt(groupJson, "screen_mode");
                            int uid = RegHelper.getJSONInt(groupJson, "uid");
                            String username = RegHelper.getJSONString(groupJson, "username");
                            String nickname = RegHelper.getJSONString(groupJson, "nickname");
                            String picurl = RegHelper.getJSONString(groupJson, "picurl");
                            String file_id = RegHelper.getJSONString(groupJson, "file_id");
                            String frontcover = RegHelper.getJSONString(groupJson, "frontcover");
                            String groupid = RegHelper.getJSONString(groupJson, "groupid");
                            String play_url = RegHelper.getJSONString(groupJson, "play_url");
                            String title = RegHelper.getJSONString(groupJson, "title");
                            int viewer_count = RegHelper.getJSONInt(groupJson, "viewer_count");
                            String create_time = RegHelper.getJSONString(groupJson, "create_time");
                            // Stream rows inside the feed are built with type 1, so setLivePlay
                            // opens them as replays with their file_id.
                            LiveObject data = new LiveObject(liveid, name, screen_mode, uid, username, nickname, picurl, file_id, frontcover, groupid, play_url, title, viewer_count, create_time, 1, RegHelper.getJSONInt(groupJson, "avatarLight"));
                            datalist.add(new GroupInfo(bigtype, data, null));
                        }
                        if (bigtype == 1) {
                            int dynamic_id = RegHelper.getJSONInt(groupJson, "faxian_dynamic_id");
                            String content = RegHelper.getJSONString(groupJson, "content");
                            int uid = RegHelper.getJSONInt(groupJson, "uid");
                            int avatarLight = RegHelper.getJSONInt(groupJson, "avatarLight");
                            String nickname = RegHelper.getJSONString(groupJson, "nickname");
                            String picurl = RegHelper.getJSONString(groupJson, "picurl");
                            int pic_type = RegHelper.getJSONInt(groupJson, "pic_type");
                            int share_num = RegHelper.getJSONInt(groupJson, "share_num");
                            int comment_num = RegHelper.getJSONInt(groupJson, "comment_num");
                            int praise_num = RegHelper.getJSONInt(groupJson, "praise_num");
                            int is_praise = RegHelper.getJSONInt(groupJson, "is_praise");
                            int update_comment_num = RegHelper.getJSONInt(groupJson, "update_comment_num");
                            String create_time = RegHelper.getJSONString(groupJson, "create_time");
                            int user_identification = RegHelper.getJSONInt(groupJson, "user_identification");
                            int redirect_type = RegHelper.getJSONInt(groupJson, "redirect_type");
                            int temple_id = RegHelper.getJSONInt(groupJson, "temple_id");
                            String type_name = RegHelper.getJSONString(groupJson, "type_name");
                            int dynamic_manage = RegHelper.getJSONInt(groupJson, "dynamic_manage");
                            int is_stick = RegHelper.getJSONInt(groupJson, "is_stick");
                            String type_string = RegHelper.getJSONString(groupJson, "type_string");


                            // pic_list holds plain strings whose meaning follows pic_type: image
                            // URLs for type 0, video URL then cover for types 1 and 2, and audio
                            // URL, cover, title and duration for type 3, as read by the
                            // set*ViewShow methods.
                            JSONArray childArray = new JSONArray(RegHelper.getJSONArrayText(groupJson, "pic_list"));
                            List<String> piclist = new ArrayList<String>();
                            for (int indei = 0; indei < childArray.length(); indei++) {
                                piclist.add(childArray.getString(indei));
                            }
                            JSONArray childArray1 = new JSONArray(RegHelper.getJSONArrayText(groupJson, "functionList"));
                            List<FunctionObject> functionlist = new ArrayList<FunctionObject>();
                            for (int indem = 0; indem < childArray1.length(); indem++) {
                                JSONObject childJson = childArray1.getJSONObject(indem);
                                FunctionObject mData = new FunctionObject(RegHelper.getJSONString(childJson, "pic_url"), RegHelper.getJSONString(childJson, "func"));
                                functionlist.add(mData);
                            }
                            JSONArray childArray2 = new JSONArray(RegHelper.getJSONArrayText(groupJson, "commentList"));
                            List<DynamicChildObject> commentlist = new ArrayList<DynamicChildObject>();
                            for (int indej = 0; indej < childArray2.length(); indej++) {
                                JSONObject childJson = childArray2.getJSONObject(indej);
                                DynamicChildObject mData = new DynamicChildObject(RegHelper.getJSONInt(childJson, "comment_id"),
                                        RegHelper.getJSONString(childJson, "nickname"),
                                        RegHelper.getJSONString(childJson, "picurl"),
                                        RegHelper.getJSONString(childJson, "create_time"),
                                        RegHelper.getJSONString(childJson, "content"),
                                        RegHelper.getJSONInt(childJson, "to_uid"),
                                        RegHelper.getJSONString(childJson, "to_name"),
                                        RegHelper.getJSONInt(childJson, "userid"),
                                        RegHelper.getJSONInt(childJson, "user_identification"),
                                        RegHelper.getJSONInt(childJson, "avatarLight"));
                                commentlist.add(mData);
                            }
                            DynamicGroupObject data = new DynamicGroupObject(dynamic_id, content, uid, avatarLight,
                                    nickname, picurl, pic_type, piclist, functionlist, share_num, comment_num,
                                    praise_num, is_praise, update_comment_num, create_time, user_identification,
                                    redirect_type, temple_id, type_name, commentlist, dynamic_manage, is_stick, type_string);
                            datalist.add(new GroupInfo(bigtype, null, data));
                        }
                    }
                    // Passes the raw count of dongtai entries, skipped ones included, to the
                    // refresh layout.
                    refreshLayout.finishData(array.length());
                }
            } catch (Exception e) {
                e.printStackTrace();
                error_code = -1;
                message = getResources().getString(response == null ? R.string.network_exception : R.string.json_exception);
            }
            // Closed for success, server error and parse failure alike; only stale replies and
            // detached fragments skip this.
            if (refresh) {
                refreshLayout.finishRefreshing();
            } else {
                refreshLayout.finishLoadmore();
            }

            // On success the empty-state panel shows only when datalist ended up empty, with the
            // follow prompt, and statusType becomes 2 only in that case; otherwise statusType
            // keeps its last value while the panel is hidden.
            if (error_code == 0) {
                networkLayout.setVisibility(datalist.size() > 0 ? View.GONE : View.VISIBLE);
                networkLayout.setBackgroundColor(getResources().getColor(R.color.page_base_bg));
                networkImage.setBackgroundResource(R.drawable.ic_no_follow);
                networkText.setText("您没有关注~\n您要一直孤单寂寞冷?");

                networkBttn.setVisibility(View.VISIBLE);
                networkBttn.setText("马上关注");
                if (networkLayout.getVisibility() == View.VISIBLE) {
                    statusType = 2;
                }
                // The header is rebuilt only on refresh, because livelist is filled only then.
                if (refresh) {
                    addHeaderView(livelist);
                }
                // The adapter is created on the first success and bound to datalist itself; later
                // replies only redraw it.
                if (null == mAdapter) {
                    mAdapter = new GroupAdapter(LayoutInflater.from(baseActivity), datalist);
                    listView.setAdapter(mAdapter);
                } else {
                    mAdapter.updateGroupData(datalist);
                }
                // curr_page advances only here, after a successful reply; the stale check and the
                // next load-more page both depend on that.
                curr_page = load_page;
            } else if (error_code == 2) {
                // error_code 2 clears the stored user without a message, so the next load shows
                // the login prompt; any other failure shows the server or error message.
                appDefault.setUserData(null);
            } else {
                Toast.makeText(baseActivity, message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 直播播放
     *
     * @param data
     */
    private void setLivePlay(LiveObject data) {
        // A null entry is ignored, and a second launch within 1000 ms of the last one is dropped.
        // type 0 opens LivePlayerActivity with the play URL; any other type opens
        // LiveReplayActivity, which also gets file_id. mLastClickTime is updated only when an
        // activity is started.
        if (null != data) {
            if (0 == mLastClickTime || System.currentTimeMillis() - mLastClickTime > 1000) {
                if (data.type == 0) {

                    //事件
                    AppUtils.onUmengEvent(getContext(), "live_entrance", "enter_name", "关注");

                    Intent intent = new Intent(baseActivity, LivePlayerActivity.class);
                    intent.putExtra("pusher_id", data.liveid);
                    intent.putExtra("cover_pic", data.frontcover);
                    intent.putExtra("group_id", data.groupid);
                    intent.putExtra("play_url", data.play_url);
                    intent.putExtra("screen_mode", data.screen_mode);
                    startActivity(intent);
                } else {
                    //事件
                    AppUtils.onUmengEvent(getContext(), "live_playback", "enter_name", "关注");
                    Intent intent = new Intent(baseActivity, LiveReplayActivity.class);
                    intent.putExtra("pusher_id", data.liveid);
                    intent.putExtra("cover_pic", data.frontcover);
                    intent.putExtra("group_id", data.groupid);
                    intent.putExtra("file_id", data.file_id);
                    intent.putExtra("play_url", data.play_url);
                    intent.putExtra("screen_mode", data.screen_mode);
                    startActivity(intent);
                }
                mLastClickTime = System.currentTimeMillis();
            }
        }
    }

    //********************************************** 各种动态区块事件 ****************************************
    //动态状态设置
    private void setStatusMenu(WrapLinearLayout menuWrapLayout, DynamicGroupObject groupData) {
        // Rows are recycled, so the buttons are rebuilt from functionList on every bind. Each
        // button is 126 by 48 design units, 181 by 69 pixels on a 1080-pixel screen. A tap with no
        // logged-in user opens LoginPage; suixiAction starts the offering check, applyAction opens
        // the sign-up page with the post and temple ids, and any other func does nothing.
        menuWrapLayout.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widthPixels * 126 / 750, widthPixels * 48 / 750);
        for (int index = 0; index < groupData.functionList.size(); index++) {
            FunctionObject data = groupData.functionList.get(index);
            ImageView imageView = new ImageView(baseActivity);
            imageView.setLayoutParams(params);
            TCUtils.showSquarepicWithUrl(baseActivity, imageView, data.pic_url, R.drawable.item_base_transparent);
            menuWrapLayout.addView(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    UserData user = appDefault.getUserData();
                    if (user == null) {
                        Intent intent = new Intent(baseActivity, LoginPage.class);
                        startActivity(intent);
                    } else if (data.func.equals("suixiAction")) {
                        onUmentEvent("rejoice");
                        WhetherOrNotGongYang(groupData.temple_id, groupData.dynamic_id);
                    } else if (data.func.equals("applyAction")) {
                        onUmentEvent("sign_up");
                        Intent intent = new Intent(baseActivity, IWantSignPage.class);
                        intent.putExtra("faxian_dynamic_id", groupData.dynamic_id);
                        intent.putExtra("temple_id", groupData.temple_id);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * 图片
     *
     * @param picGridview
     * @param data
     */
    private void setPicViewShow(WrapGridView picGridview, DynamicGroupObject data) {
        // Returns false so the grid still gets the touch. An ACTION_UP outside any picture opens
        // the details page.
        picGridview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP
                        && picGridview.pointToPosition((int) event.getX(), (int) event.getY()) == AdapterView.INVALID_POSITION) {
                    setNextPage(data);
                }
                return false;
            }
        });
        // Two or four images use a 2-column grid 466 units wide, 671 pixels on a 1080-pixel
        // screen; one image uses 1 column, and three, five or more use 3 columns, both at full
        // width.
        if (data.pic_list.size() == 2 || data.pic_list.size() == 4) {
            picGridview.setNumColumns(2);
            picGridview.setLayoutParams(new LinearLayout.LayoutParams(widthPixels * 466 / 750, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            picGridview.setNumColumns(data.pic_list.size() == 1 ? 1 : 3);
            picGridview.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    //====================获取动态图片点击位置
    private void setItemPicClick(DynamicGroupObject data, int position) {
        // Asks for storage read and write access before showing the viewer. Once granted, every
        // picture of the post is wrapped in an ImageObject and the viewer opens at the tapped
        // position; a denial only shows a toast.
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        requestRuntimePermission(permissions, new PermissionListener() {
            @Override
            public void onGranted() {
                List<ImageObject> imagelist = new ArrayList<ImageObject>();
                for (int index = 0; index < data.pic_list.size(); index++) {
                    ImageObject imageOject = new ImageObject(data.pic_list.get(index), false, true);
                    imagelist.add(imageOject);
                }
                imageDialog.setDataList(imagelist, position, 0);
                imageDialog.show();
            }

            @Override
            public void onDenied(List<String> deniedPermission) {
                Toast.makeText(baseActivity, "请打开读写权限", Toast.LENGTH_SHORT).show();
            }
        });


    }

    //视频
    private void setVideoViewShow(ImageView videoCoverImage, DynamicGroupObject data) {
        // pic_list[0] is the video URL and pic_list[1] its cover; a missing entry leaves the empty
        // string. The cover is sized 464 by 348 design units, 668 by 501 pixels on a 1080-pixel
        // screen, and a tap opens SimpleVideoPage with both values.
        String videoCover = "";
        String videoUrl = "";
        for (int index = 0; index < data.pic_list.size(); index++) {
            if (index == 0) {
                videoUrl = data.pic_list.get(index);
            } else if (index == 1) {
                videoCover = data.pic_list.get(index);
            }
        }
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(widthPixels * 464 / 750, widthPixels * 348 / 750);
        videoCoverImage.setLayoutParams(param);
        TCUtils.showSquarepicWithUrl(baseActivity, videoCoverImage, videoCover, R.drawable.tencent_video_base_picture);
        final Intent intent = new Intent(baseActivity, SimpleVideoPage.class);
        intent.putExtra("video_url", videoUrl);
        intent.putExtra("video_cover_url", videoCover);
        videoCoverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(intent);
            }
        });
    }

    //音频
    private void setAudioViewShow(ImageView audioCoverImage, TextView audioTitleText, TextView audioDurationText, FrameLayout audioFrame, DynamicGroupObject data) {
        // pic_list entries 0 to 3 are the audio URL, cover, title and duration; missing entries
        // stay empty and any beyond index 3 are ignored. The values fill the row and the Intent
        // for WavePlayActivity, together with the post text and id.
        String audioUrl = "";
        String picAudio = "";
        String audioTitle = "";
        String audioTime = "";
        String content = data.content;
        for (int index = 0; index < data.pic_list.size(); index++) {
            if (index == 0) {
                audioUrl = data.pic_list.get(index);
            } else if (index == 1) {
                picAudio = data.pic_list.get(index);
            } else if (index == 2) {
                audioTitle = data.pic_list.get(index);
            } else if (index == 3) {
                audioTime = data.pic_list.get(index);
            }
        }
        TCUtils.showSquarepicWithUrl(baseActivity, audioCoverImage, picAudio, R.drawable.tencent_video_base_picture);
        audioTitleText.setText(audioTitle);
        audioDurationText.setText(audioTime);
        final Intent intent = new Intent(baseActivity, WavePlayActivity.class);
        intent.putExtra("pic_url", picAudio);
        intent.putExtra("audio_url", audioUrl);
        intent.putExtra("audio_text", audioTitle);
        intent.putExtra("audio_time", audioTime);
        intent.putExtra("audio_content", data.content);
        intent.putExtra("dynamic_id", data.dynamic_id);
        intent.putExtra("audio_type", 1);
        audioFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // lastClick is reset on every tap, even a dropped one, so steady tapping keeps the
                // window open. Example: taps at 0, 800 and 1500 ms start the player once; the tap
                // at 800 ms is dropped and moves lastClick to 800, so the one at 1500 ms, only 700
                // ms later, is dropped too.
                if (0 == lastClick || System.currentTimeMillis() - lastClick > 1000) {
                    startActivity(intent);
                }
                lastClick = System.currentTimeMillis();
            }
        });
    }

    //跳转到下一页面
    public void setNextPage(DynamicGroupObject data) {
        // Opens the post details page with the post id and templeType 1 for a logged-in user, or
        // LoginPage otherwise. Most taps on a post row end here.
        UserData user = appDefault.getUserData();
        if (user == null) {
            Intent intent = new Intent(baseActivity, LoginPage.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(baseActivity, DiscoverDynamicDetails.class);
            intent.putExtra("faxian_dynamic_id", data.dynamic_id);
            intent.putExtra("templeType", 1);
            startActivity(intent);
        }
    }

    //===============================  随喜供养 ====================================
    private void WhetherOrNotGongYang(final int temple_id, final int dynamic_id) {


        // Offline shows a toast and sends nothing. Otherwise asks the server whether an offering
        // may be made to this temple, with type 2, and passes the reply to onWhetherResult. The
        // user is read here without a null check, so callers must already have checked for a
        // logged-in user, as setStatusMenu does.
        if (!RegHelper.isNetwork(baseActivity)) {
            Toast.makeText(baseActivity, R.string.no_network, Toast.LENGTH_SHORT).show();
            return;
        } else {

            loadDialog.setLoadingMsg("提交中...");
            loadDialog.show();
            JSONObject json = new JSONObject();
            UserData user = appDefault.getUserData();
            try {
                json.put("userid", user.getUserid());
                json.put("token", user.getToken());
                json.put("temple_id", temple_id);
                json.put("type", 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
            HttpRequest.getInstance().executePost(false, Constants.API_IS_CAN_GONGYANG, json, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String response) {
                    onWhetherResult(response, temple_id, dynamic_id);
                }

                @Override
                public void onErrorResult(String errorMsg) {
                    onWhetherResult(null, temple_id, dynamic_id);
                }
            });
        }
    }


    /**
     * 结束 成功去添加供养名单
     *
     * @param response
     */
    private void onWhetherResult(String response, int temple_id, int dynamic_id) {
        // Dismisses the loading dialog first, so it closes on every outcome. error_code 0 opens
        // the offering dialog for this temple and post; 2 clears the stored user and opens
        // LoginPage; every failure, 2 included, shows the message.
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
            message = getResources().getString(response == null ? R.string.network_exception : R.string.json_exception);
        }

        if (error_code == 0) {
            rejoiceDialog.setInputRange(1, 0);
            rejoiceDialog.setRejoiceData(temple_id, dynamic_id);
            rejoiceDialog.show();

        } else {
            if (error_code == 2) {
                appDefault.setUserData(null);
                Intent intent = new Intent(baseActivity, LoginPage.class);
                startActivity(intent);
            }
            Toast.makeText(baseActivity, message, Toast.LENGTH_SHORT).show();
        }
    }


    //==================点赞操作=========================

    public void setPraiseData(final DynamicGroupObject data) {
        // Sends praise 1 for the post and handles both outcomes in onPraiseResult; the loading
        // dialog stays up until then. The like button only calls this with a logged-in user.
        loadDialog.show();
        JSONObject json = new JSONObject();
        UserData userData = appDefault.getUserData();
        try {
            json.put("userid", (userData == null ? "" : userData.getUserid()));
            json.put("token", (userData == null ? "" : userData.getToken()));
            json.put("faxian_dynamic_id", data.dynamic_id);
            json.put("praise", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequest.getInstance().executePost(false, Constants.API_FIND_DYNAMIC_PRAISE, json, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String response) {
                onPraiseResult(response, data);
            }

            @Override
            public void onErrorResult(String errorMsg) {
                onPraiseResult(null, data);
            }
        });
    }

    public void onPraiseResult(String response, DynamicGroupObject data) {
        // On success flips is_praise on each row with this post id and copies the server's num
        // into praise_num; num stays 0 when the reply has no data object.
        loadDialog.dismiss();
        int error_code;
        String message;
        int num = 0;
        try {
            JSONObject json = new JSONObject(response);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
            if (error_code == 0) {
                if (RegHelper.getJSONObjectText(json, "data")) {
                    json = json.getJSONObject("data");
                    num = RegHelper.getJSONInt(json, "num");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = baseActivity.getResources().getString(response == null ? R.string.network_exception : R.string.json_exception);
        }
        if (error_code == 0) {
            for (GroupInfo object : datalist) {
                if (null != object.groupObject) {
                    if (object.groupObject.dynamic_id == data.dynamic_id) {
                        // Flips 0 to 1 and any other value to 0.
                        object.groupObject.is_praise = 0 == (object.groupObject.is_praise) ? 1 : 0;
                        object.groupObject.praise_num = num;
                    }
                }
            }

            mAdapter.updateGroupData(datalist);
            // data is normally the same object as the row just flipped, so this reads the new
            // state: now 1 shows the server message, now 0 shows the already-liked text. Example:
            // is_praise 0 before the tap becomes 1 above, so the server message is shown.
            if (0 == (data.is_praise)) {
                Toast.makeText(baseActivity, "您已赞过该动态", Toast.LENGTH_SHORT).show();
            } else if (1 == (data.is_praise)) {
                Toast.makeText(baseActivity, message, Toast.LENGTH_SHORT).show();
            }
        } else {
            if (error_code == 2) {
                appDefault.setUserData(null);
                Intent intent = new Intent(baseActivity, LoginPage.class);
                startActivity(intent);
            }
            Toast.makeText(baseActivity, message, Toast.LENGTH_SHORT).show();
        }
    }

    //******************************* 分享操作 *******************************************
    private String mShareTitle = "";
    /**
     * Content of the latest share, filled by onShareResult from the first-phase reply and read
     * when the share action is built.
     */
    private String mShareDescription = "";
    private UMImage mShareImage = null;
    private String mShareUrl = "";

    /**
     * Sharing takes two calls. With isShare false it records an attempt and fetches the title,
     * description, icon and web URL to share; with isShare true, sent after the platform reports
     * success, it records the success and returns the new share count. A post sends type 16 with
     * its id; no post sends type 21 with gongyang_id.
     */
    private void getShareInfo(final boolean isShare, final SHARE_MEDIA mShare_meidia, final DynamicGroupObject shareData) {
        loadDialog.setLoadingMsg("提交中...");
        loadDialog.show();
        UserData userData = appDefault.getUserData();
        // 向服务端提交分享数据
        JSONObject json = new JSONObject();
        try {
            json.put("userid", (userData == null ? "" : userData.getUserid()));
            json.put("ancthorid", "");
            json.put("type", (null != shareData ? 16 : 21));
            json.put("dynamic_id", (null != shareData ? shareData.dynamic_id : gongyang_id));
            json.put("file_id", "");
            json.put("is_success", isShare ? 1 : 0);
            json.put("shareto", RegHelper.getShareMeidia(mShare_meidia));
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequest.getInstance().executePost(true, Constants.API_SHARE, json, new HttpRequest.ResultListener() {

            @Override
            public void onRightResult(String response) {
                onShareResult(response, isShare, mShare_meidia, shareData);
            }

            @Override
            public void onErrorResult(String errorMsg) {
                onShareResult(null, isShare, mShare_meidia, shareData);
            }
        });
    }

    private void onShareResult(String response, final boolean isShare, final SHARE_MEDIA mShare_meidia, final DynamicGroupObject shareData) {
        // Closes the loading dialog, then for a first-phase success builds the web page share and
        // starts it on the chosen platform; for a second-phase success updates share_num on rows
        // with the shared post. A second-phase success with no post changes nothing, and any
        // failure shows the message.
        loadDialog.dismiss();
        String icon = "";
        int error_code;
        String message;
        int num = 0;
        try {
            JSONObject json = new JSONObject(response);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
            if (error_code == 0) {
                if (RegHelper.getJSONObjectText(json, "data")) {
                    json = json.getJSONObject("data");
                    if (!isShare) {

                        mShareTitle = RegHelper.getJSONString(json, "title");
                        mShareDescription = RegHelper.getJSONString(json, "description");
                        icon = RegHelper.getJSONString(json, "icon");
                        mShareUrl = RegHelper.getJSONString(json, "weburl");

                    } else {
                        num = RegHelper.getJSONInt(json, "num");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = baseActivity.getResources().getString(response == null ? R.string.network_exception : R.string.json_exception);
        }
        if (error_code == 0) {
            if (!isShare) {
                // icon stays empty when the reply has no data object; the image is still built
                // from it.
                mShareImage = new UMImage(baseActivity, icon);
                UMWeb web = new UMWeb(mShareUrl);
                web.setTitle(mShareTitle);
                web.setThumb(mShareImage);
                web.setDescription(mShareDescription);
                new ShareAction(baseActivity)
                        .withText(mShareTitle)
                        .withMedia(mShareImage)
                        .withMedia(web)
                        .setPlatform(mShare_meidia)
                        .setCallback(new UMShareListener() {
                            @Override
                            public void onStart(SHARE_MEDIA share_media) {

                            }

                            @Override
                            public void onResult(SHARE_MEDIA share_media) {
                                Toast.makeText(baseActivity, " 分享成功", Toast.LENGTH_SHORT).show();
                                // A platform success starts the second phase with the same post,
                                // which reports the share and refreshes its count.
                                getShareInfo(true, share_media, shareData);
                            }

                            @Override
                            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                String message = " 分享失败啦";
                                if (throwable != null) {
                                    message += "\n" + (throwable.getMessage());
                                }
                                Toast.makeText(baseActivity, message, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA share_media) {
                                Toast.makeText(baseActivity, " 分享取消了", Toast.LENGTH_SHORT).show();
                            }
                        }).share();
            } else {
                if (null != shareData) {
                    for (GroupInfo object : datalist) {
                        if (null != object.groupObject) {
                            if (object.groupObject.dynamic_id == shareData.dynamic_id) {

                                object.groupObject.share_num = num;
                            }
                        }
                    }
                    mAdapter.updateGroupData(datalist);

                }
            }
        } else {
            Toast.makeText(baseActivity, message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on to UMShareAPI, which the share library needs to complete
        // shares that return through another app's screen.
        UMShareAPI.get(baseActivity).onActivityResult(requestCode, resultCode, data);
        Log.d("result", "onActivityResult");
    }

    //***************************************************************
    //运行时权限处理
    private PermissionListener mListener;

    /**
     * Keeps the listener for the permission reply, replacing any earlier one, and requests only
     * the permissions not yet granted, with request code 1. If all are granted already, onGranted
     * runs at once within this call.
     */
    public void requestRuntimePermission(String[] permissions, PermissionListener listener) {

        mListener = listener;
        List<String> permissionList = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(baseActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }
        if (!permissionList.isEmpty()) {
            // Only the permissions not yet granted are requested. The request goes through this
            // fragment, so the result arrives in its onRequestPermissionsResult.
            requestPermissions(permissionList.toArray(new String[permissionList.size()]), 1);
        } else {
            mListener.onGranted();
        }
    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Handles request code 1 from requestRuntimePermission: collects every denied permission
        // and calls onGranted when none were denied, otherwise onDenied with the denied names. An
        // empty result array, which Android sends when the request is interrupted, calls neither.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0) {
                    List<String> deniedPermissions = new ArrayList<String>();
                    for (int i = 0; i < grantResults.length; i++) {
                        int grantResult = grantResults[i];
                        String permission = permissions[i];
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            deniedPermissions.add(permission);
                        }
                    }
                    if (deniedPermissions.isEmpty()) {
                        if (mListener != null) {
                            mListener.onGranted();
                        }
                    } else {
                        if (mListener != null) {
                            mListener.onDenied(deniedPermissions);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    //===============================  友盟统计 ======================================
    public void onUmentEvent(String evnet) {
        // Event ids are built from a fixed prefix and the action name, for example share gives
        // buddhist_exchange_share, always with the same title attribute.
        AppUtils.onUmengEvent(baseActivity, "buddhist_exchange_" + evnet, "title", "动态");
    }
    //===============================  添加福供电子名单 ====================================

    /**
     * 添加福供电子名单
     *
     * @param temple_id
     * @param realname
     * @param amount
     */
    public void setRejoiceData(final int temple_id, String realname, String amount, int dynamic_id) {
        // Offline shows a toast and sends nothing. Otherwise submits the name, the amount as
        // typed, the temple and the post id, and hands the reply to onSubmitResult.
        if (!RegHelper.isNetwork(baseActivity)) {
            Toast.makeText(baseActivity, R.string.no_network, Toast.LENGTH_SHORT).show();
            return;
        } else {
            loadDialog.setLoadingMsg("提交中...");
            loadDialog.show();
            JSONObject json = new JSONObject();
            UserData userData = appDefault.getUserData();

            try {
                json.put("userid", (userData == null ? "" : userData.getUserid()));
                json.put("token", (userData == null ? "" : userData.getToken()));
                json.put("temple_id", temple_id);
                json.put("realname", realname);
                json.put("amount", amount);
                json.put("faxian_dynamic_id", dynamic_id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            HttpRequest.getInstance().executePost(false, Constants.API_FIND_SUIXI_SUBMIT, json, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String response) {
                    onSubmitResult(response);
                }

                @Override
                public void onErrorResult(String errorMsg) {
                    onSubmitResult(null);
                }
            });
        }

    }


    /**
     * 结束 福供电子名单
     *
     * @param response
     */
    public void onSubmitResult(String response) {
        // error_code 0 stores gongyang_id, when the reply has a data object, and opens the share
        // dialog; 3 opens the top-up dialog; 2 clears the stored user and shows the message; other
        // codes only show the message.
        loadDialog.dismiss();
        int error_code;
        String message;
        try {
            JSONObject json = new JSONObject(response);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
            if (error_code == 0) {
                if (RegHelper.getJSONObjectText(json, "data")) {
                    json = json.getJSONObject("data");
                    gongyang_id = RegHelper.getJSONInt(json, "gongyang_id");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = getResources().getString(response == null ? R.string.network_exception : R.string.json_exception);
        }
        if (error_code == 0) {
            shareDialog.show();
        } else if (error_code == 3) {
            chongzhiDialog.show();
        } else {
            if (error_code == 2) {
                appDefault.setUserData(null);
            }
            Toast.makeText(baseActivity, message, Toast.LENGTH_SHORT).show();
        }

    }

    //============================  GroupAdapter  ===========================
    class GroupAdapter extends BaseAdapter {
        /**
         * Adapter for the feed rows. Stream rows and post rows share one layout, and each bind
         * shows or hides the parts for its kind; mCollapsedStatus keeps each row's text expanded
         * or collapsed by position across recycling.
         */
        LayoutInflater inflater;
        List<GroupInfo> grouplist;
        private SparseBooleanArray mCollapsedStatus;

        public GroupAdapter(LayoutInflater inflater, List<GroupInfo> grouplist) {
            super();
            this.inflater = inflater;
            this.grouplist = grouplist;
            mCollapsedStatus = new SparseBooleanArray();
        }

        /**
         * Callers pass datalist itself, so this mostly just redraws; the assignment only matters
         * if a different list is passed.
         */
        public void updateGroupData(List<GroupInfo> grouplist) {
            this.grouplist = grouplist;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return grouplist.size();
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
            // Recycled views carry the previous row's visibility and listeners, so each branch
            // below sets every part it depends on, and both branches set a click listener on the
            // whole row.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_fragment_follow, null);
            }
            HeadPortraitView headPortraitView = (HeadPortraitView) convertView.findViewById(R.id.headPortraitView);
            TextView anchorText = (TextView) convertView.findViewById(R.id.anchorText);
            ImageView gradeImage = (ImageView) convertView.findViewById(R.id.gradeImage);
            TextView statusText = (TextView) convertView.findViewById(R.id.statusText);

            //直播
            LinearLayout liveLayout = (LinearLayout) convertView.findViewById(R.id.liveLayout);
            CardView liveCardView = (CardView) convertView.findViewById(R.id.liveCardView);
            ImageView coverImage = (ImageView) convertView.findViewById(R.id.coverImage);
            TextView titleText = (TextView) convertView.findViewById(R.id.titleText);
            TextView viewsText = (TextView) convertView.findViewById(R.id.viewsText);
            ImageView liveOffIamge = (ImageView) convertView.findViewById(R.id.liveOffIamge);

            //音频
            FrameLayout audioFrame = (FrameLayout) convertView.findViewById(R.id.audioFrame);
            ImageView audioCoverImage = (ImageView) convertView.findViewById(R.id.audioCoverImage);
            TextView audioTitleText = (TextView) convertView.findViewById(R.id.audioTitleText);
            TextView audioDurationText = (TextView) convertView.findViewById(R.id.audioDurationText);
            TextView audioPlayText = (TextView) convertView.findViewById(R.id.audioPlayText);
            //动态
            WrapLinearLayout menuWrapLayout = (WrapLinearLayout) convertView.findViewById(R.id.menuWrapLayout);
            LinearLayout dynamicLayout = (LinearLayout) convertView.findViewById(R.id.dynamicLayout);
            ExpandableTextView expandableTextView = (ExpandableTextView) convertView.findViewById(R.id.expandableTextView);


            //视频
            CardView videoCardView = (CardView) convertView.findViewById(R.id.videoCardView);
            ImageView videoCoverImage = (ImageView) convertView.findViewById(R.id.videoCoverImage);
            //图片列表
            WrapGridView picGridview = (WrapGridView) convertView.findViewById(R.id.picGridview);
            TextView timeText = (TextView) convertView.findViewById(R.id.timeText);

            //分享评论点赞
            LinearLayout bottomLayout = (LinearLayout) convertView.findViewById(R.id.bottomLayout);
            LinearLayout shareLayout = (LinearLayout) convertView.findViewById(R.id.shareLayout);
            TextView shareText = (TextView) convertView.findViewById(R.id.shareText);
            LinearLayout praiseLayout = (LinearLayout) convertView.findViewById(R.id.praiseLayout);
            ImageView praiseImage = (ImageView) convertView.findViewById(R.id.praiseImage);
            TextView praiseText = (TextView) convertView.findViewById(R.id.praiseText);
            FrameLayout commentFrame = (FrameLayout) convertView.findViewById(R.id.commentFrame);
            TextView commentText = (TextView) convertView.findViewById(R.id.commentText);
            TextView commentNumText = (TextView) convertView.findViewById(R.id.commentNumText);

            //评论列表
            View commentView = convertView.findViewById(R.id.commentView);
            LinearLayout commentListLayout = (LinearLayout) convertView.findViewById(R.id.commentListLayout);
            WrapListView wrapListview = (WrapListView) convertView.findViewById(R.id.wrapListview);
            TextView childMText = (TextView) convertView.findViewById(R.id.childMText);


            // Positions start at 0 for the first feed row; ListView leaves out the header added by
            // addHeaderView when it calls this.
            GroupInfo object = grouplist.get(position);
            // Stream row: only the author header, live card and time are shown; badge, tag,
            // buttons, post body and action bar are hidden.
            if (2 == object.bigtype) {
                gradeImage.setVisibility(View.GONE);
                statusText.setVisibility(View.GONE);
                liveLayout.setVisibility(View.VISIBLE);
                menuWrapLayout.setVisibility(View.GONE);
                dynamicLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                final LiveObject data = object.liveInfo;
                TCUtils.showSquarepicWithUrl(baseActivity, coverImage, data.frontcover, R.drawable.tencent_video_base_picture);
                TCUtils.showCirclepicWithUrl(baseActivity, headPortraitView.userImage, data.picurl, R.drawable.head_photo_default);
                anchorText.setText(data.nickname);
                viewsText.setText(data.viewer_count + "人已看");
                timeText.setText(data.create_time);
                liveOffIamge.setVisibility(View.VISIBLE);
                titleText.setText(data.title);
                headPortraitView.setBackdropShow(false);
                headPortraitView.setImageCover(data.avatarLight == 1 ? true : false);
                headPortraitView.userImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserData userData = appDefault.getUserData();
                        if (userData == null) {
                            Intent intent = new Intent(baseActivity, LoginPage.class);
                            startActivity(intent);
                        } else {
                            // The avatar opens HomeAnchorPage when the logged-in user's usertype
                            // is 11 and HomeMemberPage otherwise, in both cases for the stream
                            // owner's uid.
                            if (userData.getUsertype() == 11) {
                                Intent intent = new Intent(baseActivity, HomeAnchorPage.class);
                                intent.putExtra("serverUserId", data.uid);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(baseActivity, HomeMemberPage.class);
                                intent.putExtra("serverUserId", data.uid);
                                startActivity(intent);

                            }
                        }
                    }
                });
                liveLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setLivePlay(data);
                    }
                });
                // An empty listener replaces any post-row listener left on a recycled view, so
                // tapping a stream row outside the live card does nothing.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            } else {
                // Post row: shows the author, optional tag and role badge, then the action
                // buttons, text, one media block, the count bar and the comment preview.
                final DynamicGroupObject data = object.groupObject;
                statusText.setVisibility(TextUtils.isEmpty(data.type_name) ? View.GONE : View.VISIBLE);
                liveLayout.setVisibility(View.GONE);
                menuWrapLayout.setVisibility(View.VISIBLE);
                dynamicLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);

                headPortraitView.setBackdropShow(false);
                headPortraitView.setImageCover(data.avatarLight == 1 ? true : false);
                TCUtils.showCirclepicWithUrl(baseActivity, headPortraitView.userImage, data.picurl, R.drawable.head_photo_default);
                anchorText.setText(data.nickname);
                // getMemberRole yields a drawable id for the role, used both as the show test and
                // as the image; 0 or less hides the badge.
                gradeImage.setVisibility(RegHelper.getMemberRole(data.user_identification) > 0 ? View.VISIBLE : View.GONE);
                if (RegHelper.getMemberRole(data.user_identification) > 0) {
                    gradeImage.setImageResource(RegHelper.getMemberRole(data.user_identification));
                }

                timeText.setText(data.create_time);
                statusText.setText(data.type_name);
                menuWrapLayout.setVisibility(data.functionList.size() > 0 ? View.VISIBLE : View.GONE);
                if (data.functionList.size() > 0) {
                    setStatusMenu(menuWrapLayout, data);
                }
                expandableTextView.setVisibility(TextUtils.isEmpty(data.content) ? View.GONE : View.VISIBLE);
                if (!TextUtils.isEmpty(data.content)) {
                    // Passing mCollapsedStatus and the position lets the text view restore this
                    // row's expanded state.
                    expandableTextView.setText(data.content, mCollapsedStatus, position);
                }
                // pic_type picks the media block: 0 images, 1 or 2 video, 3 audio, any other value
                // none. Each branch then hides its block again when pic_list is empty.
                videoCardView.setVisibility((data.pic_type == 1 || data.pic_type == 2) ? View.VISIBLE : View.GONE);
                audioFrame.setVisibility(data.pic_type == 3 ? View.VISIBLE : View.GONE);
                picGridview.setVisibility((data.pic_type == 0) ? View.VISIBLE : View.GONE);
                if (data.pic_type == 0) {
                    picGridview.setVisibility(data.pic_list.size() > 0 ? View.VISIBLE : View.GONE);
                    if (data.pic_list.size() > 0) {
                        setPicViewShow(picGridview, data);
                        // A new image adapter per bind; tapping a picture reaches setItemPicClick
                        // with that picture's position.
                        DynamicImageAdapter picAdapter = new DynamicImageAdapter(baseActivity, data);
                        picGridview.setAdapter(picAdapter);
                        picAdapter.setOnConvertViewListener(new DynamicImageAdapter.OnConvertViewListener() {
                            @Override
                            public void onConvertView(DynamicGroupObject groupData, int position) {
                                setItemPicClick(groupData, position);
                            }
                        });
                    }
                } else if (data.pic_type == 1 || data.pic_type == 2) {
                    // 视频显示
                    videoCardView.setVisibility(data.pic_list.size() > 0 ? View.VISIBLE : View.GONE);
                    if (data.pic_list.size() > 0) {
                        setVideoViewShow(videoCoverImage, data);
                    }
                } else if (data.pic_type == 3) {
                    audioFrame.setVisibility(data.pic_list.size() > 0 ? View.VISIBLE : View.GONE);
                    if (data.pic_list.size() > 0) {
                        setAudioViewShow(audioCoverImage, audioTitleText, audioDurationText, audioFrame, data);
                    }
                }
                //分享评论点赞
                praiseImage.setSelected(data.is_praise == 1);
                shareText.setText("分享(" + data.share_num + ")");
                praiseText.setText("赞(" + data.praise_num + ")");
                commentText.setText("评论(" + data.comment_num + ")");
                // The more-comments link shows when the post's comment list holds more than 3
                // entries; the badge shows only for a positive update_comment_num.
                childMText.setVisibility((data.commentList.size() > 3) ? View.VISIBLE : View.GONE);
                commentNumText.setVisibility((data.update_comment_num > 0) ? View.VISIBLE : View.GONE);
                commentNumText.setText(String.valueOf(data.update_comment_num));
                //评论列表

                commentView.setVisibility(data.commentList.size() > 0 ? View.VISIBLE : View.GONE);
                commentListLayout.setVisibility(data.commentList.size() > 0 ? View.VISIBLE : View.GONE);
                // The comment preview gets a new adapter per bind with the post and 3; tapping any
                // comment opens the details page.
                DynamicChildAdapter childAdapter = new DynamicChildAdapter(baseActivity, null, 3, data);
                wrapListview.setAdapter(childAdapter);
                wrapListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        setNextPage(data);
                    }
                });
                //分享
                shareLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //友盟统计 分享
                        onUmentEvent("share");
                        // Share taps within 1000 ms of the last tap on share or audio are dropped.
                        // The dialog listener is set just before showing it, so the chosen
                        // platform is tied to this row's post.
                        if (0 == lastClick || System.currentTimeMillis() - lastClick > 1000) {
                            sharePageDialog.setOnItemPageShareListener(new SharePageDialog.OnItemPageShareListener() {
                                @Override
                                public void onItemShareListener(SHARE_MEDIA mShare_meidia) {
                                    getShareInfo(false, mShare_meidia, data);
                                }
                            });
                            sharePageDialog.show();
                        }
                        lastClick = System.currentTimeMillis();
                    }
                });
                //点赞
                praiseLayout.setOnClickListener(new View.OnClickListener() {
                    // The event is counted on every tap; a logged-out tap opens LoginPage instead
                    // of sending the like.
                    @Override
                    public void onClick(View v) {
                        onUmentEvent("fabulous");

                        UserData user = appDefault.getUserData();
                        if (user == null) {
                            Intent intent = new Intent(baseActivity, LoginPage.class);
                            startActivity(intent);
                        } else {
                            setPraiseData(data);
                        }
                    }
                });
                commentFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onUmentEvent("comment");
                        setNextPage(data);
                    }
                });
                //点击头像进入福佛基地
                headPortraitView.userImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserData userData = appDefault.getUserData();
                        if (userData == null) {
                            Intent intent = new Intent(baseActivity, LoginPage.class);
                            startActivity(intent);
                        } else {
                            // The avatar target follows redirect_type: 1 opens the temple page by
                            // temple_id, 2 the anchor page and 3 the member page by uid; other
                            // values do nothing.
                            if (data.redirect_type == 1) {
                                Intent intent = new Intent(baseActivity, BuddhismDeatilsPage.class);
                                intent.putExtra("tid", data.temple_id);
                                startActivity(intent);
                            } else if (data.redirect_type == 2) {
                                Intent intent = new Intent(baseActivity, HomeAnchorPage.class);
                                intent.putExtra("serverUserId", data.uid);
                                startActivity(intent);
                            } else if (data.redirect_type == 3) {
                                Intent intent = new Intent(baseActivity, HomeMemberPage.class);
                                intent.putExtra("serverUserId", data.uid);
                                startActivity(intent);
                            }
                        }
                    }
                });
                //点击更多
                childMText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setNextPage(data);
                    }
                });
                //点击文字
                expandableTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setNextPage(data);
                    }
                });
                //点击
                convertView.setOnClickListener(new View.OnClickListener() {
                    // A tap anywhere else on a post row opens the details page.
                    @Override
                    public void onClick(View v) {
                        setNextPage(data);

                    }
                });
            }
            return convertView;
        }
    }


    /**
     * One feed row. onFollowResult sets liveInfo for bigtype 2 and groupObject for bigtype 1,
     * leaving the other null, which is why the receiver and result handlers null-check before use.
     */
    class GroupInfo {
        int bigtype;//大类型 1 动态 2 直播
        LiveObject liveInfo;
        DynamicGroupObject groupObject;

        public GroupInfo(int bigtype, LiveObject liveInfo, DynamicGroupObject groupObject) {
            this.bigtype = bigtype;
            this.liveInfo = liveInfo;
            this.groupObject = groupObject;

        }
    }

    /**
     * Adapter for the live header grid; each cell shows the streamer's avatar, nickname and viewer
     * count, and a tap goes to setLivePlay.
     */
    private class LiveAdapter extends BaseAdapter {
        LayoutInflater inflater;
        List<LiveObject> datalist;

        public LiveAdapter(LayoutInflater inflater, List<LiveObject> datalist) {
            super();
            this.inflater = inflater;
            this.datalist = datalist;
        }

        public void updateData(List<LiveObject> datalist) {
            this.datalist = datalist;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return datalist.size();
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
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_follow_live, null);
            }
            final HeadPortraitView headPortraitView = (HeadPortraitView) convertView.findViewById(R.id.headPortraitView);
            AutoTextView anchorText = (AutoTextView) convertView.findViewById(R.id.anchorText);
            TextView viewsText = (TextView) convertView.findViewById(R.id.viewsText);
            final LiveObject data = datalist.get(position);

            headPortraitView.setBackdropImage(R.drawable.shape_circle_stroke_83ededed);
            headPortraitView.setImageCover(data.avatarLight == 1 ? true : false);
            TCUtils.showCirclepicWithUrl(baseActivity, headPortraitView.userImage, data.picurl, R.drawable.head_photo_default);
            anchorText.setText(data.nickname);
            viewsText.setText(data.viewer_count + "人观看");
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setLivePlay(data);
                }
            });
            return convertView;
        }
    }

    /**
     * 直播
     */
    private class LiveObject {
        /**
         * Data for one stream, built from either the live array or a bigtype 2 feed entry; type
         * tells setLivePlay which player to open.
         */
        int liveid;
        String name;
        int screen_mode;
        int uid;
        String username;
        String nickname;
        String picurl;
        String file_id;
        String frontcover;
        String groupid;
        String play_url;
        String title;
        int viewer_count;
        String create_time;
        int type;//0 直播 1 直播回放
        int avatarLight;

        public LiveObject(int liveid, String name, int screen_mode, int uid, String username, String nickname, String picurl, String file_id, String frontcover, String groupid, String play_url, String title, int viewer_count, String create_time, int type, int avatarLight) {
            this.liveid = liveid;
            this.name = name;
            this.screen_mode = screen_mode;
            this.uid = uid;
            this.username = username;
            this.nickname = nickname;
            this.picurl = picurl;
            this.file_id = file_id;
            this.frontcover = frontcover;
            this.groupid = groupid;
            this.play_url = play_url;
            this.title = title;
            this.viewer_count = viewer_count;
            this.create_time = create_time;
            this.type = type;
            this.avatarLight = avatarLight;
        }

    }
}
