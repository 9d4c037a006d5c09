/*
 * Shows the list of accounts a given user follows, split into two tabs whose requests send type 1
 * and type 2 to the same follow endpoint. Each tab's refresh layout calls getFollowData for the
 * first page or the next one. The reply goes to onDetaResult, which drops stale replies, fills
 * that tab's list and advances its page counter. Tapping a row either fetches player info through
 * getLiveData and onPlayerResult and then opens LivePlayerActivity, or opens a profile page. Child
 * pages that return RESULT_OK make the selected tab refresh. Both tabs share load_page, the
 * empty-state panel and the network panel, so replies must be matched to their tab by the type
 * argument.
 */
package com.brarador.buddhas.pages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.tencent.LivePlayerActivity;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.HeadPortraitView;
import com.brarador.buddhas.widget.PagerLayout;
import com.brarador.buddhas.widget.twink.RefreshListenerAdapter;
import com.brarador.buddhas.widget.twink.TwinklingRefreshLayout;
import com.brarador.buddhas.widget.twink.footer.LoadingView;
import com.brarador.buddhas.widget.twink.header.LoadingHView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的关注
 */

public class MyFollowPage extends BaseActivity {
    /**
     * These two frames are the tab buttons, and their selected flag is the only record of which
     * tab is active; the retry button and onActivityResult read it to decide which list to reload.
     */
    FrameLayout anchorFrame = null;          // 主播
    FrameLayout frendsFrame = null;          // 朋友
    PagerLayout tabLayout = null;

    TwinklingRefreshLayout anchorRefreshLayout = null;                 // 上拉刷新
    ListView anchorListView = null;

    TwinklingRefreshLayout frendsRefreshLayout = null;                 // 上拉刷新
    ListView frendsListView = null;

    ImageView loadImage = null;

    /**
     * Empty-state panel shared by both tabs; each successful reply sets it from the replying tab's
     * list, and switching tabs hides it until the next reply.
     */
    LinearLayout dataLayout = null;
    TextView dataText = null;
    ImageView dataImage = null;

    /**
     * Shown whenever getFollowData finds no network, hidden again on the next call that finds one.
     */
    LinearLayout networkLayout = null;        // 网络状态
    TextView networkBttn = null;

    FollowAdapter anchorAdapter = null;
    /**
     * The adapter keeps a reference to this same list object, so clearing and appending here
     * change the rows once the adapter is notified.
     */
    List<FollowObject> anchorlist = null;

    FollowAdapter frendsAdapter = null;
    List<FollowObject> frendslist = null;

    LoadingDialog loadDialog = null;

    /**
     * Both request codes lead to a refresh of the selected tab in onActivityResult, but
     * REQUEST_LOGIN also requires the "login" extra to be true.
     */
    private final static int REQUEST_LOGIN = 1;            // 登录
    private final static int REQUEST_BACK_FRESH = 2;       // 刷新界面

    /**
     * The current-page counters start one below PAGE_FROM, at 0, meaning nothing is loaded yet; a
     * load-more before any refresh therefore asks for page 0 + 1 = 1.
     */
    int PAGE_FROM = 1;
    /**
     * Shared by both tabs: the page most recently sent. Each callback resets it to its own
     * request's page before onDetaResult reads it.
     */
    int load_page = PAGE_FROM - 1;                  // 请求页码
    int anchor_currpage = PAGE_FROM - 1;           // 主播当前页
    int frends_currpage = PAGE_FROM - 1;           // 朋友当前页

    /**
     * Whose follows are listed, read from the intent (0 when absent); comparing it with the
     * logged-in user's id switches the title, search entry and empty text between the own-list and
     * other-user forms.
     */
    int serverUserId = 0;
    /**
     * Not used for loading; it is passed on to child pages and chooses the live-video flag and
     * come_mode in onPlayerResult.
     */
    int startType = 0;

    App appDefault = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_follow_page);
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
        appDefault = (App) getApplication();

        loadDialog = new LoadingDialog(this);
        anchorlist = new ArrayList<>();
        frendslist = new ArrayList<>();

        serverUserId = getIntent().getIntExtra("serverUserId", 0);
        startType = getIntent().getIntExtra("startType", 0);

        ImageView appBack = findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns RESULT_OK like the hardware back key, so a caller that waits for OK can
                // refresh after this page closes.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        TextView appTitle = findViewById(R.id.appTitle);
        // With no logged-in user the condition is false, so the page shows the other-user title
        // and hides the search entry.
        appTitle.setText(appDefault.getUserData() != null && appDefault.getUserData().getUserid() == serverUserId ? "我的关注" : "Ta的关注");
        final FrameLayout searchFrame = findViewById(R.id.searchFrame);
        final LinearLayout searchLayout = findViewById(R.id.searchLayout);
        searchFrame.setVisibility(appDefault.getUserData() != null && appDefault.getUserData().getUserid() == serverUserId ? View.VISIBLE : View.GONE);

        anchorFrame = findViewById(R.id.anchorFrame);
        frendsFrame = findViewById(R.id.frendsFrame);
        tabLayout = findViewById(R.id.tabLayout);
        anchorRefreshLayout = findViewById(R.id.anchorRefreshLayout);
        anchorListView = findViewById(R.id.anchorListView);
        frendsRefreshLayout = findViewById(R.id.frendsRefreshLayout);
        frendsListView = findViewById(R.id.frendsListView);

        loadImage = findViewById(R.id.loadImage);
        dataLayout = findViewById(R.id.dataLayout);
        dataText = findViewById(R.id.dataText);
        dataImage = findViewById(R.id.dataImage);
        networkLayout = findViewById(R.id.networkLayout);
        networkBttn = findViewById(R.id.networkBttn);

        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyFollowPage.this, SearchFollowPage.class);
                intent.putExtra("serverUserId", serverUserId);
                intent.putExtra("startType", startType);
                // When the search page comes back with RESULT_OK, onActivityResult refreshes
                // whichever tab is selected.
                startActivityForResult(intent, REQUEST_BACK_FRESH);
            }
        });

        LoadingHView header = new LoadingHView(this);
        anchorRefreshLayout.setHeaderView(header);
        anchorRefreshLayout.setFloatRefresh(false);
        LoadingView loadingView = new LoadingView(this);
        anchorRefreshLayout.setBottomView(loadingView);
        anchorRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // The second argument is both the "type" sent to the server and the selector for
                // which list, layout and page counter the reply updates.
                getFollowData(true, 1);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                getFollowData(false, 1);
            }
        });

        LoadingHView frendsHeader = new LoadingHView(this);
        frendsRefreshLayout.setHeaderView(frendsHeader);
        frendsRefreshLayout.setFloatRefresh(false);
        LoadingView frendsLoadingView = new LoadingView(this);
        frendsRefreshLayout.setBottomView(frendsLoadingView);
        frendsRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                getFollowData(true, 2);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                getFollowData(false, 2);
            }
        });

        tabLayout.setOnPageListener(new PagerLayout.OnPageListener() {
            @Override
            public void onPageChange(int position) {
                anchorFrame.setSelected(position == 0);
                frendsFrame.setSelected(position == 1);
                if (anchorFrame.isSelected()) {
                    dataLayout.setVisibility(View.GONE);
                    // Auto-refresh only when the tab has no rows, so swiping back to a loaded tab
                    // keeps its rows and page position.
                    if (anchorlist.size() <= 0) {
                        anchorRefreshLayout.startRefresh();
                    }
                }
                if (frendsFrame.isSelected()) {
                    dataLayout.setVisibility(View.GONE);
                    if (frendslist.size() <= 0) {
                        frendsRefreshLayout.startRefresh();
                    }
                }

            }
        });

        anchorFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike a swipe, tapping a tab header always reloads it from the first page.
                tabLayout.setPosition(0);
                dataLayout.setVisibility(View.GONE);
                anchorRefreshLayout.startRefresh();
            }
        });

        frendsFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabLayout.setPosition(1);
                dataLayout.setVisibility(View.GONE);
                frendsRefreshLayout.startRefresh();
            }
        });

        networkBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reloads only the tab whose header is selected.
                if (anchorFrame.isSelected()) {
                    anchorRefreshLayout.startRefresh();
                }
                if (frendsFrame.isSelected()) {
                    frendsRefreshLayout.startRefresh();
                }
            }
        });

        // Starts on the first tab; its list loads once a refresh is triggered, by onPageChange
        // seeing an empty list or by a tap.
        anchorFrame.setSelected(true);
        frendsFrame.setSelected(false);
        tabLayout.setPosition(0);
    }

    // 关注数据
    public void getFollowData(final boolean refresh, final int type) {
        // The background color is reset on every call, whether or not the panel is visible.
        networkLayout.setVisibility(RegHelper.isNetwork(this) ? View.GONE : View.VISIBLE);
        networkLayout.setBackgroundColor(this.getResources().getColor(R.color.font_base_white));
        if (!RegHelper.isNetwork(this)) {
            // Offline, no request is sent; only the spinner that started this call is stopped, so
            // the pull gesture does not hang.
            if (type == 1) {
                if (refresh) {
                    anchorRefreshLayout.finishRefreshing();
                } else {
                    anchorRefreshLayout.finishLoadmore();
                }
            } else if (type == 2) {
                if (refresh) {
                    frendsRefreshLayout.finishRefreshing();
                } else {
                    frendsRefreshLayout.finishLoadmore();
                }
            }
        } else {
            JSONObject json = new JSONObject();
            // Refresh always asks for PAGE_FROM; load-more asks for the tab's current page plus
            // one, for example anchor_currpage 2 gives page 3.
            load_page = (refresh ? PAGE_FROM : ((type == 1 ? anchor_currpage : frends_currpage) + 1));
            // Captured because load_page is shared: another request started before this reply
            // arrives overwrites it.
            final int sent_page = load_page;
            try {
                json.put("userid", serverUserId);
                json.put("type", type);
                json.put("page", load_page);
            } catch (Exception e) {
                e.printStackTrace();
            }
            HttpRequest.getInstance().executePost(false, Constants.API_FOLLOW_ANCHOR_MEMBER, json, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String response) {
                    // Puts back this request's page so the stale guard and the page counter in
                    // onDetaResult see the page that this reply answers.
                    load_page = sent_page;
                    onDetaResult(response, refresh, type, appDefault.getUserData());
                }

                @Override
                public void onErrorResult(String errorMsg) {
                    load_page = sent_page;
                    // A failed request passes null; onDetaResult then takes its failure path and
                    // shows the network-error text.
                    onDetaResult(null, refresh, type, appDefault.getUserData());
                }
            });
        }
    }

    public void onDetaResult(String response, boolean refresh, int type, UserData userData) {
        // Stale-response guard. The request callback puts the page that request sent back into
        // load_page before this runs. It accepts only a first page or the page right
        // after the tab's current one. When a reply is dropped, its refresh or load-more
        // spinner is not finished here.
        if (load_page == PAGE_FROM || load_page == (type == 1 ? anchor_currpage : frends_currpage) + 1) {
            // Example: the anchor tab holds page 2 and a load-more sends page 3, then a refresh
            // sends page 1; the refresh reply sets anchor_currpage to 1, so the late page-3 reply
            // fails 3 == 1 + 1 and is dropped.
            int error_code = -1;
            String message = "";
            try {
                JSONObject json = new JSONObject(response);
                error_code = json.getInt("error_code");
                message = RegHelper.getJSONString(json, "message");
                if (error_code == 0) {
                    // Lists are cleared only once a refresh reply reports success, so a failed
                    // refresh leaves the old rows on screen, while load-more always appends.
                    if (refresh && type == 1) {
                        anchorlist.clear();
                    } else if (refresh && type == 2) {
                        frendslist.clear();
                    }
                    // Each array element becomes one FollowObject appended to the list of the tab
                    // that made the request.
                    JSONArray array = new JSONArray(RegHelper.getJSONArrayText(json, "data"));
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject child = array.getJSONObject(i);
                        int id = RegHelper.getJSONInt(child, "id");
                        String nickname = RegHelper.getJSONString(child, "nickname");
                        String picurl = RegHelper.getJSONString(child, "picurl");
                        String profile = RegHelper.getJSONString(child, "description");
                        int liveid = RegHelper.getJSONInt(child, "liveid");
                        // The item's own type, not the tab's, decides where a tap on the row
                        // leads.
                        int childType = RegHelper.getJSONInt(child, "type");
                        int avatarLight = RegHelper.getJSONInt(child, "avatarLight");
                        if (type == 1) {
                            anchorlist.add(new FollowObject(id, nickname, picurl, profile, liveid, childType, avatarLight));
                        } else if (type == 2) {
                            frendslist.add(new FollowObject(id, nickname, picurl, profile, liveid, childType, avatarLight));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any parse failure lands here; a null response selects the network-error string,
                // and any other failure selects the JSON-error string.
                error_code = -1;
                message = getResources().getString(response == null ? R.string.network_exception : R.string.json_exception);
            }
            // The spinner is finished on success and on failure alike, unlike a dropped stale
            // reply.
            if (type == 1) {
                if (refresh) {
                    anchorRefreshLayout.finishRefreshing();
                } else {
                    anchorRefreshLayout.finishLoadmore();
                }
            } else if (type == 2) {
                if (refresh) {
                    frendsRefreshLayout.finishRefreshing();
                } else {
                    frendsRefreshLayout.finishLoadmore();
                }
            }
            if (error_code == 0) {
                if (type == 1) {
                    // An empty list after success shows the empty panel; the text depends on
                    // whether the viewer is the listed user.
                    dataLayout.setVisibility((anchorlist.size() <= 0 ? View.VISIBLE : View.GONE));
                    dataText.setText((userData != null && userData.getUserid() == serverUserId ? "您还未关注其他主播" : "暂无数据"));
                    // The adapter is made on the first success and reused after that;
                    // updateListData hands it the same list object and triggers a redraw.
                    if (anchorAdapter == null) {
                        anchorAdapter = new FollowAdapter(LayoutInflater.from(this), anchorlist);
                        anchorListView.setAdapter(anchorAdapter);
                    } else {
                        anchorAdapter.updateListData(anchorlist);
                    }
                    // The page counter moves only on success, so after a failed load-more the next
                    // load-more asks for the same page again.
                    anchor_currpage = load_page;
                } else if (type == 2) {
                    dataLayout.setVisibility((frendslist.size() <= 0 ? View.VISIBLE : View.GONE));
                    dataText.setText((userData != null && userData.getUserid() == serverUserId ? "您还未关注其他佛友" : "暂无数据"));
                    if (frendsAdapter == null) {
                        frendsAdapter = new FollowAdapter(LayoutInflater.from(this), frendslist);
                        frendsListView.setAdapter(frendsAdapter);
                    } else {
                        frendsAdapter.updateListData(frendslist);
                    }
                    frends_currpage = load_page;
                }
            } else {
                doToast(message);
                // Error code 2 clears the stored user and opens the login page; a successful login
                // reloads the selected tab through onActivityResult.
                if (error_code == 2) {
                    appDefault.setUserData(null);
                    Intent intent = new Intent(this, LoginPage.class);
                    startActivityForResult(intent, REQUEST_LOGIN);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without the "login" extra set to true, returning from the login page reloads nothing.
        if (requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK && data != null && data.getBooleanExtra("login", false)) {
            if (anchorFrame.isSelected()) {
                anchorRefreshLayout.startRefresh();
            }
            if (frendsFrame.isSelected()) {
                frendsRefreshLayout.startRefresh();
            }
        }
        // Search, profile and player pages are all opened with this code, so closing any of them
        // with OK reloads the selected tab from page one.
        if (requestCode == REQUEST_BACK_FRESH && resultCode == Activity.RESULT_OK) {
            if (anchorFrame.isSelected()) {
                anchorRefreshLayout.startRefresh();
            }
            if (frendsFrame.isSelected()) {
                frendsRefreshLayout.startRefresh();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 返回键:返回结果并关闭页面
            setResult(Activity.RESULT_OK);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Binds FollowObject rows to item views and routes taps; it reads the list it was given
     * directly, so it shows changes to that list once notified.
     */
    private class FollowAdapter extends BaseAdapter {
        LayoutInflater inflater = null;
        List<FollowObject> datalist = null;

        public FollowAdapter(LayoutInflater inflater, List<FollowObject> datalist) {
            this.inflater = inflater;
            this.datalist = datalist;
        }

        public void updateListData(List<FollowObject> datalist) {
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
            // Row ids are positions, so they change whenever a refresh replaces the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Recycled rows keep their looked-up views in a ViewHolder tag, so each view is looked
            // up once per inflated row.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_my_follow, null);
                holder.headPortraitView = convertView.findViewById(R.id.headPortraitView);
                holder.nameText = convertView.findViewById(R.id.nameText);
                holder.timesText = convertView.findViewById(R.id.timesText);
                holder.liveText = convertView.findViewById(R.id.liveText);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final FollowObject data = datalist.get(position);
            holder.headPortraitView.setBackdropImage(R.drawable.shape_circle_ffc600);
            // The cover is shown only when avatarLight is exactly 1; any other value, including 0
            // for a missing field, turns it off.
            holder.headPortraitView.setImageCover(data.avatarLight == 1 ? true : false);
            TCUtils.showCirclepicWithUrl(MyFollowPage.this, holder.headPortraitView.userImage, data.picurl, R.drawable.head_photo_default);
            // The live marker appears for any positive liveid, the same test that routes a type-1
            // tap to the player.
            holder.liveText.setVisibility(data.liveid > 0 ? View.VISIBLE : View.GONE);
            holder.nameText.setText(data.nickname);
            holder.timesText.setText(data.description);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 1 rows that are live open the player; all other type 1 and type 2 rows
                    // open a profile page, except the listed user's own row, which just closes
                    // this page.
                    if (data.type == 1) {       // 主播
                        if (data.liveid > 0) {
                            getLiveData(data.liveid);
                        } else {
                            // The tapped account is the one whose follows are shown here, so
                            // finishing returns to the previous screen instead of opening another
                            // page for it.
                            if (data.id == serverUserId) {
                                finish();
                            } else {
                                Intent intent = new Intent(MyFollowPage.this, HomeAnchorPage.class);
                                intent.putExtra("serverUserId", data.id);
                                intent.putExtra("startType", startType);
                                startActivityForResult(intent, REQUEST_BACK_FRESH);
                            }
                        }
                    } else if (data.type == 2) { // 佛友
                        if (data.id == serverUserId) {
                            finish();
                        } else {
                            Intent intent = new Intent(MyFollowPage.this, HomeMemberPage.class);
                            intent.putExtra("serverUserId", data.id);
                            intent.putExtra("startType", startType);
                            startActivityForResult(intent, REQUEST_BACK_FRESH);
                        }
                    }
                }
            });

            return convertView;
        }

        class ViewHolder {
            HeadPortraitView headPortraitView;
            TextView nameText;
            TextView timesText;
            TextView liveText;
        }
    }

    /**
     * Row model filled from one array element; description holds the server's "description" field,
     * which the row shows in timesText.
     */
    class FollowObject {
        int id;
        String nickname;
        String picurl;
        String description;
        int liveid;
        int type;
        int avatarLight;

        public FollowObject(int id, String nickname, String picurl, String description, int liveid, int type, int avatarLight) {
            this.id = id;
            this.nickname = nickname;
            this.picurl = picurl;
            this.description = description;
            this.liveid = liveid;
            this.type = type;
            this.avatarLight = avatarLight;
        }
    }

    /**
     * Fetches playback info for a live room and shows a loading dialog that onPlayerResult
     * dismisses; offline it only shows a toast.
     */
    public void getLiveData(final int VChatRoomID) {
        if (!RegHelper.isNetwork(this)) {
            doToast(R.string.no_network);
            return;
        }
        loadDialog.setLoadingMsg("加载中...");
        loadDialog.show();
        UserData userData = appDefault.getUserData();
        JSONObject req = new JSONObject();
        try {
            // With no logged-in user the userid is sent as an empty string, not a number.
            req.put("userid", userData == null ? "" : userData.getUserid());
            req.put("liveid", VChatRoomID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequest.getInstance().executePost(false, Constants.API_GET_PLAYER_INFO, req, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String response) {
                onPlayerResult(response, VChatRoomID);
            }

            @Override
            public void onErrorResult(String errorMsg) {
                onPlayerResult(null, VChatRoomID);
            }
        });
    }

    private void onPlayerResult(String response, int VChatRoomID) {
        // Dismissed first so the dialog closes on success, on failure and on a parse error.
        loadDialog.dismiss();
        int error_code = -1;
        String message = "";
        String mPlayUrl = "", picurl = "", mGroupId = "";
        int screen_mode = 0;
        try {
            JSONObject json = new JSONObject(response);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
            // If error_code is 0 but there is no data object, the fields keep their empty defaults
            // and screen mode 0, and the player is still opened with them.
            if (error_code == 0 && RegHelper.getJSONObjectText(json, "data")) {
                json = json.getJSONObject("data");
                int play_status = RegHelper.getJSONInt(json, "play_status");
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
            // startType 4 sets the live-video flag to 1, startType 5 sets it to 3, and any other
            // value leaves it unchanged.
            if (startType == 4) {
                appDefault.setLiveVideoClose(1);
            }
            if (startType == 5) {
                appDefault.setLiveVideoClose(3);
            }
            Intent intent = new Intent(this, LivePlayerActivity.class);
            intent.putExtra("pusher_id", VChatRoomID);
            intent.putExtra("cover_pic", picurl);
            intent.putExtra("group_id", mGroupId);
            intent.putExtra("play_url", mPlayUrl);
            intent.putExtra("screen_mode", screen_mode);
            // come_mode is 2 only for startType 5; every other start type sends 1.
            intent.putExtra("come_mode", startType == 5 ? 2 : 1);
            startActivityForResult(intent, REQUEST_BACK_FRESH);
        } else {
            doToast(message);
        }
    }
}
