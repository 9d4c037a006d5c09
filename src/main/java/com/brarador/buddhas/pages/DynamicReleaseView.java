/*
 * Shows one ancthorid's paged feed of dynamic posts in a load-more ListView and lets the user
 * praise, share, report, delete and open each post. getADynamicList posts a page request, and
 * onDynamicListResult parses the reply into DynamicGroupObject items in datalist. GroupAdapter
 * binds that same list by reference, so every handler that edits datalist then calls
 * updateGroupData. The broadcast receiver and the praise, delete and share result handlers all
 * patch datalist in place. onCreate must run before initViews, because initViews wires
 * releaseDialog and starts the first load.
 */
package com.brarador.buddhas.pages;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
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
import com.brarador.buddhas.dialog.IWillRejoiceDialog;
import com.brarador.buddhas.dialog.ImageObject;
import com.brarador.buddhas.dialog.ImageShowDialog;
import com.brarador.buddhas.dialog.InheritDialog;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.dialog.ReportDialog;
import com.brarador.buddhas.dialog.SharePageDialog;
import com.brarador.buddhas.dialog.TempleReleaseDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.object.HttpSubtask;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.tools.DynamicChildAdapter;
import com.brarador.buddhas.tools.DynamicChildObject;
import com.brarador.buddhas.tools.DynamicGroupObject;
import com.brarador.buddhas.tools.DynamicImageAdapter;
import com.brarador.buddhas.tools.FunctionObject;
import com.brarador.buddhas.utils.AppUtils;
import com.brarador.buddhas.utils.DynamicUtils;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.ExpandableTextView;
import com.brarador.buddhas.widget.ScrollableHelper;
import com.brarador.buddhas.widget.WrapGridView;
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

public class DynamicReleaseView extends ScrollAbleFragment implements ScrollableHelper.ScrollableContainer {
    /**
     * Stores the three ints in the arguments Bundle under the same keys that initVariables reads
     * back.
     */
    public static DynamicReleaseView newInstance(int comeType, int startType, int ancthorid) {
        Bundle args = new Bundle();
        args.putInt("comeType", comeType);
        args.putInt("startType", startType);
        args.putInt("ancthorid", ancthorid);
        DynamicReleaseView fragment = new DynamicReleaseView();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Registered with the activity in onCreate and unregistered in onDestroy; Android reports a
     * leaked receiver if that pair is broken.
     */
    BaseBroadcastReceiver mReceiver = null;
    /**
     * When comeType is 1, each successful load broadcasts the total list size under
     * HOME_ANCHOR_DYNAMIC_NUM.
     */
    int comeType = 0;
    /**
     * When startType is 4 or 5, video and audio taps call setLiveVideoClose(2) before the player
     * is opened.
     */
    int startType = 0;
    /**
     * Whose posts are requested; it is also compared with the signed-in userid to decide whether
     * the create-post header is shown.
     */
    int ancthorid = 0;

    FragmentActivity baseActivity = null;
    App appDefault = null;
    /**
     * Replaced in onCreate by the real screen width; grid and cover sizes scale it by fractions of
     * 750, e.g. 1080 * 466 / 750 = 671 px.
     */
    int widthPixels = 1080;
    LayoutInflater mInflater = null;
    /**
     * Lock taken both when a list request is issued and when its result is applied, so the two
     * never interleave.
     */
    Object syncObject = null;
    /**
     * The last list request; it is cancelled before the next one is issued.
     */
    HttpSubtask mRequest = null;
    /**
     * Sent as dynamic_id only when getShareInfo gets a non-zero status type; the share button
     * always passes 0.
     */
    int gongyang_id = -1;
    /**
     * PAGE_FROM is the first page number, load_page is the page of the request in flight and
     * curr_page is the last page applied. Both of the latter start at 0, so a load-more before any
     * refresh asks for page 1.
     */
    int PAGE_FROM = 1;
    int load_page = PAGE_FROM - 1;
    int curr_page = PAGE_FROM - 1;
    int PAGE_SIZE = 10;

    //dialog
    ImageShowDialog imageDialog = null;
    /**
     * Created once in onCreate and reused for every row; each use reconfigures the dialog before
     * showing it.
     */
    ReportDialog reportDialog = null;
    LoadingDialog loadDialog = null;
    IWillRejoiceDialog rejoiceDialog = null;
    TempleReleaseDialog releaseDialog = null;
    InheritDialog inheritDialog = null;
    SharePageDialog sharePageDialog = null;

    //listview
    TwinklingRefreshLayout refreshLayout = null;
    ListView listView = null;
    ImageView loadImage = null;
    LinearLayout dataLayout = null;
    TextView dataText = null;
    ImageView dataImage = null;
    LinearLayout networkLayout = null;
    ImageView networkImage = null;
    TextView networkText = null;
    TextView networkBttn = null;

    /**
     * A single list instance for the fragment's whole life; the adapter holds the same reference,
     * so edits show after updateGroupData.
     */
    List<DynamicGroupObject> datalist = null;
    GroupAdapter mAdapter = null;
    /**
     * Inflated at most once by addHeaderView, and only for the owner of the feed.
     */
    View headerView = null;
    LinearLayout releaseFrame = null;
    ImageView releaseImage = null;
    /**
     * When false, the next getView call skips rebinding text, media and comments and sets it back
     * to true; onPraiseResult clears it so that a praise refresh only rebinds the counters.
     */
    boolean isPraise = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Everything set up here, including the dialogs, must exist before initViews, which
        // attaches a listener to releaseDialog.
        baseActivity = getActivity();
        appDefault = (App) baseActivity.getApplication();
        widthPixels = baseActivity.getResources().getDisplayMetrics().widthPixels;
        mInflater = LayoutInflater.from(baseActivity);
        syncObject = new Object();
        datalist = new ArrayList<DynamicGroupObject>();
        imageDialog = new ImageShowDialog(baseActivity);
        reportDialog = new ReportDialog(baseActivity);
        loadDialog = new LoadingDialog(baseActivity);
        rejoiceDialog = new IWillRejoiceDialog(baseActivity);
        releaseDialog = new TempleReleaseDialog(baseActivity);
        inheritDialog = new InheritDialog(baseActivity);
        sharePageDialog = new SharePageDialog(baseActivity);

        //消息接收（动态更新和新动态）
        mReceiver = new BaseBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(App.MESSAGE_UDERDATA_DYNAMIC_DATA);
        filter.addAction(App.MESSAGE_NEW_DYNAMIC_DATA);
        // BaseBroadcastReceiver handles both actions: a new post triggers a reload, and an update
        // patches or removes one item.
        baseActivity.registerReceiver(mReceiver, filter);
    }

    @Override
    public void initVariables(Bundle bundle) {
        // Reads the values written by newInstance; with no bundle, all three ids stay 0.
        if (null != bundle) {
            comeType = bundle.getInt("comeType");
            startType = bundle.getInt("startType");
            ancthorid = bundle.getInt("ancthorid");
        }
    }

    @Override
    public View getScrollableView() {
        return listView;
    }

    /**
     * Finds the views, wires the refresh layout, dialog and retry button, and then starts the
     * first load.
     */
    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dynamic_release_view, container, false);
        refreshLayout = (TwinklingRefreshLayout) view.findViewById(R.id.refreshLayout);
        listView = (ListView) view.findViewById(R.id.listView);
        loadImage = (ImageView) view.findViewById(R.id.loadImage);

        //nodata
        dataLayout = (LinearLayout) view.findViewById(R.id.dataLayout);
        dataText = (TextView) view.findViewById(R.id.dataText);
        dataImage = (ImageView) view.findViewById(R.id.dataImage);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Pushes the empty-state view below the header bar and footer bar heights, e.g. 48 px and
        // 50 px give a 98 px top margin.
        params.topMargin = getResources().getDimensionPixelSize(R.dimen.headbar_item_height)
                + getResources().getDimensionPixelSize(R.dimen.footbar_base_height);
        dataLayout.setLayoutParams(params);

        //nonetwork
        networkLayout = (LinearLayout) view.findViewById(R.id.networkLayout);
        networkImage = (ImageView) view.findViewById(R.id.networkImage);
        networkText = (TextView) view.findViewById(R.id.networkText);
        networkBttn = (TextView) view.findViewById(R.id.networkBttn);

        // A refresh reloads page 1; load-more asks for curr_page + 1.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                getADynamicList(true);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                getADynamicList(false);
            }
        });
        LoadingHView header = new LoadingHView(baseActivity);
        refreshLayout.setHeaderView(header);
        // The pull gesture is switched off, so page 1 is requested through startRefresh calls: at
        // the end of initViews, from the retry button and from the new-post broadcast.
        refreshLayout.setFloatRefresh(false);
        refreshLayout.setEnableRefresh(false);
        LoadingView loadingView = new LoadingView(baseActivity);
        refreshLayout.setBottomView(loadingView);

        //create dynamic
        releaseDialog.setOnTempleReleaseListener(new TempleReleaseDialog.OnTempleReleaseListener() {
            @Override
            public void onItemListener(int id, String name) {
                UserData userData = appDefault.getUserData();
                if (null == userData) {
                    Intent intent = new Intent(baseActivity, LoginPage.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(baseActivity, FindReleaseDynamicPage1.class);
                    intent.putExtra("id", id);
                    intent.putExtra("name", name);
                    intent.putExtra("typid", 0);
                    intent.putExtra("category", 2);
                    startActivity(intent);
                }

            }
        });

        //network try
        networkBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshLayout.startRefresh();
            }
        });

        // Starts the first load once all the listeners are in place.
        refreshLayout.startRefresh();
        return view;
    }

    @Override
    protected void initData() {

    }

    //创建动态的headerView
    private void addHeaderView() {
        // The header is inflated and attached only on the first call, because every successful
        // owner load calls this method and ListView would otherwise stack duplicate headers; the
        // click listener is simply set again each time.
        if (null == headerView) {
            headerView = LayoutInflater.from(baseActivity).inflate(R.layout.header_anchor_dynamic_view, null);
            releaseFrame = (LinearLayout) headerView.findViewById(R.id.releaseFrame);
            releaseImage = (ImageView) headerView.findViewById(R.id.releaseImage);
            listView.addHeaderView(headerView);
        }
        // Opens the post editor with no preset id or name; a guest goes to login instead.
        releaseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserData userData = appDefault.getUserData();
                if (null == userData) {
                    Intent intent = new Intent(baseActivity, LoginPage.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(baseActivity, FindReleaseDynamicPage1.class);
                    intent.putExtra("typid", 0);
                    intent.putExtra("category", 2);
                    startActivity(intent);
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        baseActivity.unregisterReceiver(mReceiver);
    }

    //获取动态列表
    public void getADynamicList(final boolean refresh) {
        // A load can be triggered after the fragment is detached; bail out rather than touch views
        // or resources.
        if (null == baseActivity || !isAdded()) {
            return;
        }

        //network layout
        networkLayout.setVisibility(RegHelper.isNetwork(baseActivity) ? View.GONE : View.VISIBLE);
        networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));

        if (!RegHelper.isNetwork(baseActivity)) {
            return;
        }

        synchronized (syncObject) {
            if (mRequest != null) {
                mRequest.cancle();
            }
            // Example: a refresh always loads page 1; after pages 1 and 2 have been applied,
            // curr_page is 2, so load-more asks for page 3.
            load_page = refresh ? PAGE_FROM : curr_page + 1;
            JSONObject json = new JSONObject();
            // Captured here and handed to the result handler, so the owner check uses the user who
            // made the request.
            final UserData userData = appDefault.getUserData();
            try {
                // A guest sends an empty userid and token, so the feed still loads without a
                // login.
                json.put("userid", userData == null ? "" : userData.getUserid());
                json.put("token", userData == null ? "" : userData.getToken());
                json.put("ancthorid", ancthorid);
                json.put("page", load_page);
                json.put("pageNum", PAGE_SIZE);
                if (load_page > 1) {
                    int first_dynamic_id = datalist.get(0).dynamic_id;
                    json.put("first_dynamic_id", first_dynamic_id);     //动态id值 第一页不传，加载更多时取已加载列表的第一条
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Both callbacks take syncObject and funnel into onDynamicListResult; null stands for
            // a failed request.
            mRequest = HttpRequest.getInstance().executePost(true, Constants.API_MASTER_DYNAMIC_LIST, json, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String result) {
                    synchronized (syncObject) {
                        onDynamicListResult(result, refresh, userData);
                    }
                }

                @Override
                public void onErrorResult(String errMsg) {
                    synchronized (syncObject) {
                        onDynamicListResult(null, refresh, userData);
                    }
                }
            });
        }
    }

    public void onDynamicListResult(String result, boolean refresh, UserData userData) {
        // Applies a reply only for a page-1 load or the page right after curr_page. For example,
        // after a load-more for page 4 is applied, curr_page becomes 4, so a second reply for that
        // same request fails 4 == 5 and is dropped. Replies are also dropped once the fragment is
        // detached.
        if (!isAdded() || getActivity() == null || !(load_page == PAGE_FROM || load_page == curr_page + 1))
            return;

        // The default is success with an empty message; a parse failure overrides both with -1 and
        // a localized message.
        int error_code = 0;
        String message = "";
        try {
            // A null result from onErrorResult fails here, and the catch turns that into the
            // network-exception message; any other unreadable body yields the JSON-exception
            // message.
            JSONObject json = new JSONObject(result);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");

            if (error_code == 0) {
                // The list is cleared only once the reply has parsed as a success, so a failed
                // refresh keeps the old rows.
                if (refresh) {
                    datalist.clear();
                }

                //动态列表
                String data1 = RegHelper.getJSONArrayText(json, "data");
                JSONArray jsonArray1 = new JSONArray(data1);
                for (int i = 0; i < jsonArray1.length(); i++) {
                    JSONObject itemJSON = jsonArray1.getJSONObject(i);

                    int faxian_dynamic_id = RegHelper.getJSONInt(itemJSON, "faxian_dynamic_id");                    //发现动态id
                    String content = RegHelper.getJSONString(itemJSON, "content");                                  //发现动态内容
                    int uid = RegHelper.getJSONInt(itemJSON, "uid");                                                //用户id
                    int avatarLight = RegHelper.getJSONInt(itemJSON, "avatarLight");                                //头像光圈
                    String nickname = RegHelper.getJSONString(itemJSON, "nickname");                                //用户昵称
                    String picurl = RegHelper.getJSONString(itemJSON, "picurl");                                    //用户头像
                    int pic_type = RegHelper.getJSONInt(itemJSON, "pic_type");                                      //媒体类型 0图片 1、2视频 3语音
                    int share_num = RegHelper.getJSONInt(itemJSON, "share_num");                                    //分享数量
                    int comment_num = RegHelper.getJSONInt(itemJSON, "comment_num");                                //评论数量
                    int praise_num = RegHelper.getJSONInt(itemJSON, "praise_num");                                  //点赞数量
                    int is_praise = RegHelper.getJSONInt(itemJSON, "is_praise");                                    //是否点赞0无1有

                    String create_time = RegHelper.getJSONString(itemJSON, "create_time");                          //动态创建时间
                    int user_identification = RegHelper.getJSONInt(itemJSON, "user_identification");                //用户身份标识

                    int update_comment_num = RegHelper.getJSONInt(itemJSON, "update_comment_num");                  //更新评论数量，没有则不显示
                    int redirect_type = RegHelper.getJSONInt(itemJSON, "redirect_type");
                    String type_name = RegHelper.getJSONString(itemJSON, "type_name");
                    int temple_id = RegHelper.getJSONInt(itemJSON, "temple_id");
                    int dynamic_manage = RegHelper.getJSONInt(itemJSON, "dynamic_manage");
                    int is_stick = RegHelper.getJSONInt(itemJSON, "is_stick");
                    String type_string = RegHelper.getJSONString(itemJSON, "type_string");

                    //功能标签列表
                    String data2 = RegHelper.getJSONArrayText(itemJSON, "functionList");
                    JSONArray jsonArray2 = new JSONArray(data2);
                    List<FunctionObject> funlist = new ArrayList<FunctionObject>();
                    for (int j = 0; j < jsonArray2.length(); j++) {
                        JSONObject itemJSON2 = jsonArray2.getJSONObject(j);
                        String pic_url = RegHelper.getJSONString(itemJSON2, "pic_url");                              //标签图片地址
                        String func = RegHelper.getJSONString(itemJSON2, "func");                                    //标签名字

                        FunctionObject functionObject = new FunctionObject(pic_url, func);
                        funlist.add(functionObject);
                    }

                    //图片列表
                    String data3 = RegHelper.getJSONArrayText(itemJSON, "pic_list");
                    JSONArray jsonArray3 = new JSONArray(data3);
                    List<String> piclist = new ArrayList<String>();
                    for (int k = 0; k < jsonArray3.length(); k++) {
                        // The entries are kept as plain strings whose meaning depends on pic_type:
                        // image URLs for 0, URL then cover for video, and URL, cover, title and
                        // duration for audio, as the set*ViewShow methods read them.
                        piclist.add(jsonArray3.getString(k));
                    }

                    //动态默认评论列表
                    String data4 = RegHelper.getJSONArrayText(itemJSON, "commentList");
                    JSONArray jsonArray4 = new JSONArray(data4);
                    List<DynamicChildObject> commentlist = new ArrayList<DynamicChildObject>();
                    for (int h = 0; h < jsonArray4.length(); h++) {
                        JSONObject itemJSON4 = jsonArray4.getJSONObject(h);

                        int comment_id = RegHelper.getJSONInt(itemJSON4, "comment_id");
                        String nickname_r = RegHelper.getJSONString(itemJSON4, "nickname");
                        String picurl_r = RegHelper.getJSONString(itemJSON4, "picurl");
                        String create_time_r = RegHelper.getJSONString(itemJSON4, "create_time");
                        String content_r = RegHelper.getJSONString(itemJSON4, "content");
                        int to_uid_r = RegHelper.getJSONInt(itemJSON4, "to_uid");
                        String to_name_r = RegHelper.getJSONString(itemJSON4, "to_name");
                        int userid_r = RegHelper.getJSONInt(itemJSON4, "userid");
                        int user_identification_r = RegHelper.getJSONInt(itemJSON4, "user_identification");
                        int avatarLight_r = RegHelper.getJSONInt(itemJSON4, "avatarLight");                 //头像光圈

                        DynamicChildObject childObject = new DynamicChildObject(comment_id, nickname_r, picurl_r, create_time_r, content_r,
                                to_uid_r, to_name_r, userid_r, user_identification_r, avatarLight_r);
                        commentlist.add(childObject);
                    }

                    DynamicGroupObject groupObject = new DynamicGroupObject(faxian_dynamic_id, content, uid, avatarLight, nickname,
                            picurl, pic_type, piclist, funlist, share_num, comment_num, praise_num, is_praise, update_comment_num,
                            create_time, user_identification, redirect_type, temple_id, type_name, commentlist, dynamic_manage, is_stick, type_string);
                    datalist.add(groupObject);
                }

                // Called only on success, with the number of items this page brought, e.g. 0 for
                // an empty last page.
                refreshLayout.finishData(jsonArray1.length());
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = baseActivity.getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
        }

        // The spinner that started this load is stopped whatever the outcome.
        if (refresh) {
            refreshLayout.finishRefreshing();
        } else {
            refreshLayout.finishLoadmore();
        }

        if (error_code == 0) {
            //set up data
            if (comeType == 1) {
                // Reports the total count loaded so far, not just this page's count.
                appDefault.sendAppBroadcast("HOME_ANCHOR_DYNAMIC_NUM", datalist.size());
            }
            // The empty-state view appears only when nothing at all is loaded, e.g. when page 1
            // returned zero items.
            dataLayout.setVisibility(datalist.size() > 0 ? View.GONE : View.VISIBLE);
            dataText.setText("暂无数据");
            dataText.setTextColor(getResources().getColor(R.color.color979797));

            // The owner check compares the userid captured at request time with ancthorid.
            if (null != userData && userData.getUserid() == ancthorid) {
                addHeaderView();
            }
            // The first success creates and attaches the adapter; later successes only notify it.
            if (null == mAdapter) {
                mAdapter = new GroupAdapter(LayoutInflater.from(baseActivity), datalist);
                listView.setAdapter(mAdapter);
            } else {
                mAdapter.updateGroupData(datalist);
            }
            // curr_page advances only on success, so a failed load-more asks for the same page
            // again next time.
            curr_page = load_page;
        } else if (error_code == 2) {//登录异常
            appDefault.setUserData(null);
        } else {
            // Any other code shows the server's message or the parse-failure message.
            Toast.makeText(baseActivity, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Binds datalist rows through the list reference it was given; mCollapsedStatus is handed to
     * each ExpandableTextView together with the row position, so the same map serves every row.
     */
    class GroupAdapter extends BaseAdapter {
        List<DynamicGroupObject> grouplist;
        LayoutInflater inflater;
        private SparseBooleanArray mCollapsedStatus;

        public GroupAdapter(LayoutInflater inflater, List<DynamicGroupObject> grouplist) {
            this.inflater = inflater;
            this.grouplist = grouplist;
            mCollapsedStatus = new SparseBooleanArray();
        }

        /**
         * Callers pass the same datalist instance, so this call mainly triggers a redraw.
         */
        public void updateGroupData(List<DynamicGroupObject> grouplist) {
            this.grouplist = grouplist;
            this.notifyDataSetChanged();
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
            ViewHolder holder;
            // Row views are inflated once and their children are cached in a ViewHolder tag;
            // recycled rows reuse them.
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_dynamic_release, null);

                holder.expand_text_view = (ExpandableTextView) convertView.findViewById(R.id.expand_text_view);
                holder.picGridview = (WrapGridView) convertView.findViewById(R.id.picGridview);

                holder.audioFrame = (FrameLayout) convertView.findViewById(R.id.audioFrame);
                holder.audioCoverImage = (ImageView) convertView.findViewById(R.id.audioCoverImage);
                holder.audioTitleText = (TextView) convertView.findViewById(R.id.audioTitleText);
                holder.audioDurationText = (TextView) convertView.findViewById(R.id.audioDurationText);
                holder.audioPlayText = (TextView) convertView.findViewById(R.id.audioPlayText);

                holder.videoCardView = (CardView) convertView.findViewById(R.id.videoCardView);
                holder.videoCoverImage = (ImageView) convertView.findViewById(R.id.videoCoverImage);
                holder.picGridview = (WrapGridView) convertView.findViewById(R.id.picGridview);

                holder.timesText = (TextView) convertView.findViewById(R.id.timesText);
                holder.deleteText = (TextView) convertView.findViewById(R.id.deleteText);
                holder.reportText = (TextView) convertView.findViewById(R.id.reportText);

                holder.shareLayout = (LinearLayout) convertView.findViewById(R.id.shareLayout);
                holder.shareNumText = (TextView) convertView.findViewById(R.id.shareNumText);
                holder.praiseLayout = (LinearLayout) convertView.findViewById(R.id.praiseLayout);
                holder.praiseImage = (ImageView) convertView.findViewById(R.id.praiseImage);
                holder.praiseNumText = (TextView) convertView.findViewById(R.id.praiseNumText);
                holder.commentLayout = (LinearLayout) convertView.findViewById(R.id.commentLayout);
                holder.commentNumText = (TextView) convertView.findViewById(R.id.commentNumText);
                holder.newNumText = (TextView) convertView.findViewById(R.id.newNumText);

                holder.commentView = convertView.findViewById(R.id.commentView);
                holder.wrapListview = (WrapListView) convertView.findViewById(R.id.wrapListview);
                holder.childMText = (TextView) convertView.findViewById(R.id.childMText);
                holder.bottomLayout = (LinearLayout) convertView.findViewById(R.id.bottomLayout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Every listener below is set again on each bind, so a recycled row always acts on its
            // current data.
            final DynamicGroupObject data = grouplist.get(position);
            // A false isPraise means this bind follows a praise, so content rebinding is skipped
            // for this one call only.
            if (isPraise) {
                holder.expand_text_view.setVisibility(TextUtils.isEmpty(data.content) ? View.GONE : View.VISIBLE);
                holder.expand_text_view.setText(data.content, mCollapsedStatus, position);

                holder.timesText.setText(data.create_time);
                // pic_type selects the media block: 0 shows images, 1 or 2 shows video and 3 shows
                // audio; any other value hides all three blocks.
                holder.videoCardView.setVisibility(data.pic_type == 1 || data.pic_type == 2 ? View.VISIBLE : View.GONE);
                holder.audioFrame.setVisibility(data.pic_type == 3 ? View.VISIBLE : View.GONE);
                holder.picGridview.setVisibility(data.pic_type == 0 ? View.VISIBLE : View.GONE);

                // Each block is hidden again when pic_list is empty, e.g. pic_type 0 with no
                // pictures shows no grid.
                if (data.pic_type == 0) {
                    holder.picGridview.setVisibility(data.pic_list.size() > 0 ? View.VISIBLE : View.GONE);
                    if (data.pic_list.size() > 0) {
                        setPicViewShow(holder.picGridview, data);
                        // A new image adapter is built on every bind; tapping a picture opens the
                        // viewer at that index through setItemPicClick.
                        DynamicImageAdapter picAdapter = new DynamicImageAdapter(baseActivity, data);
                        holder.picGridview.setAdapter(picAdapter);
                        picAdapter.setOnConvertViewListener(new DynamicImageAdapter.OnConvertViewListener() {
                            @Override
                            public void onConvertView(DynamicGroupObject groupData, int position) {
                                setItemPicClick(groupData, position);
                            }
                        });
                    }
                } else if (data.pic_type == 1 || data.pic_type == 2) {
                    holder.videoCardView.setVisibility(data.pic_list.size() > 0 ? View.VISIBLE : View.GONE);
                    if (data.pic_list.size() > 0) {
                        setVideoViewShow(holder.videoCoverImage, data);
                    }
                } else if (data.pic_type == 3) {
                    holder.audioFrame.setVisibility(data.pic_list.size() > 0 ? View.VISIBLE : View.GONE);
                    if (data.pic_list.size() > 0) {
                        setAudioViewShow(holder.audioCoverImage, holder.audioTitleText, holder.audioDurationText, holder.audioFrame, data);
                    }
                }

                // The comment area is shown only when commentList is non-empty, while the comment
                // adapter is built from data in every case.
                holder.bottomLayout.setVisibility(data.commentList.size() > 0 ? View.VISIBLE : View.GONE);
                DynamicChildAdapter childAdapter = new DynamicChildAdapter(baseActivity, null, 3, data);
                holder.wrapListview.setAdapter(childAdapter);
            } else {
                isPraise = true;
            }
            // Praise state and counters are rebound on every call, including the call right after
            // a praise.
            holder.praiseImage.setSelected(data.is_praise == 1);
            holder.shareNumText.setText("(" + data.share_num + ")");
            holder.praiseNumText.setText("(" + data.praise_num + ")");
            holder.commentNumText.setText("(" + data.comment_num + ")");
            holder.newNumText.setVisibility(data.update_comment_num > 0 ? View.VISIBLE : View.GONE);
            holder.newNumText.setText(String.valueOf(data.update_comment_num));

            // The more-comments link appears when a post has four or more comments.
            holder.childMText.setVisibility(data.commentList.size() >= 4 ? View.VISIBLE : View.GONE);
            // Delete is offered only on the signed-in user's own posts, where uid equals userid.
            holder.deleteText.setVisibility(appDefault.getUserData() != null && data.uid == appDefault.getUserData().getUserid() ? View.VISIBLE : View.GONE);
            holder.deleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The shared confirm dialog is reconfigured on each tap, so its buttons always
                    // act on this row's data.
                    inheritDialog.setSingleButton(false);
                    inheritDialog.setCloseButton(true);
                    inheritDialog.setMessage("是否确认删除此动态？");
                    inheritDialog.setPositiveClick("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getDelDyNamic(data);
                            dialog.dismiss();
                        }
                    });
                    inheritDialog.setNegativeClick("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    inheritDialog.show();
                }
            });
            holder.reportText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The post id and 0 are passed to ReportDialog as they are.
                    reportDialog.setReporteData(data.dynamic_id, 0);
                    reportDialog.show();
                }
            });
            // Tapping any comment opens the post's details rather than the comment itself.
            holder.wrapListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    setNextPage(data);
                }
            });
            holder.shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onUmentEvent("share");
                    // lastClick is shared with audio taps. A tap within 1000 ms of the previous
                    // tap on either control is ignored, and every tap, ignored or not, restarts
                    // that window; for example, taps at 0, 600 and 1200 ms open the dialog only
                    // once.
                    if (0 == lastClick || (System.currentTimeMillis() - lastClick) > 1000) {
                        sharePageDialog.setOnItemPageShareListener(new SharePageDialog.OnItemPageShareListener() {
                            @Override
                            public void onItemShareListener(SHARE_MEDIA mShare_meidia) {
                                // The share button always uses status type 0, which shares this
                                // post by its dynamic_id.
                                int statusType = 0;
                                getShareInfo(false, mShare_meidia, data, statusType);
                            }
                        });
                        sharePageDialog.show();
                    }
                    lastClick = System.currentTimeMillis();
                }
            });
            holder.praiseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onUmentEvent("fabulous");
                    // A guest is sent to login; a signed-in user posts a praise.
                    if (null == appDefault.getUserData()) {
                        Intent intent = new Intent(baseActivity, LoginPage.class);
                        startActivity(intent);
                    } else {
                        setPraiseData(data);
                    }
                }
            });
            holder.commentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onUmentEvent("comment");
                    setNextPage(data);
                }
            });
            holder.childMText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setNextPage(data);
                }
            });
            holder.expand_text_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setNextPage(data);
                }
            });
            // Tapping anywhere else on the row also opens the details page.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setNextPage(data);
                }
            });
            return convertView;
        }

        /**
         * Child views of one row, found once in getView and stored as the row's tag.
         */
        private class ViewHolder {
            ExpandableTextView expand_text_view;
            WrapGridView picGridview;

            FrameLayout audioFrame;
            ImageView audioCoverImage;
            TextView audioTitleText;
            TextView audioDurationText;
            TextView audioPlayText;

            CardView videoCardView;
            ImageView videoCoverImage;

            TextView timesText;
            TextView deleteText;
            TextView reportText;

            LinearLayout shareLayout;
            TextView shareNumText;
            LinearLayout praiseLayout;
            ImageView praiseImage;
            TextView praiseNumText;
            LinearLayout commentLayout;
            TextView commentNumText;
            TextView newNumText;
            View commentView;
            WrapListView wrapListview;
            TextView childMText;

            LinearLayout bottomLayout;
        }
    }

    //picture
    private void setPicViewShow(WrapGridView picGridview, final DynamicGroupObject data) {
        // Lifting a finger on the grid opens the details page; returning false lets the grid still
        // handle the touch itself.
        picGridview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    setNextPage(data);
                }
                return false;
            }
        });

        // Two or four pictures give one or two rows of two at 466/750 of the screen width (671 px
        // on a 1080 px screen); one picture gives a single full-width column, and three or more
        // give three columns.
        if (data.pic_list.size() == 2 || data.pic_list.size() == 4) {
            picGridview.setNumColumns(2);
            picGridview.setLayoutParams(new LinearLayout.LayoutParams(widthPixels * 466 / 750, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            picGridview.setNumColumns(data.pic_list.size() == 1 ? 1 : 3);
            picGridview.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Asks for storage read and write access first; once both are granted, it shows all of the
     * post's pictures in the viewer, starting at the tapped position.
     */
    private void setItemPicClick(final DynamicGroupObject data, final int position) {
        String[] permissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        requestRuntimePermission(permissions, new PermissionListener() {
            @Override
            public void onGranted() {
                List<ImageObject> imagelist = new ArrayList<ImageObject>();
                for (int i = 0; i < data.pic_list.size(); i++) {
                    imagelist.add(new ImageObject(data.pic_list.get(i), false, true));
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

    //video
    private void setVideoViewShow(ImageView videoCoverImage, DynamicGroupObject data) {
        String videoCover = "";                    //封面图片
        String videoUrl = "";                      //链接地址
        // pic_list holds the video URL at index 0 and its cover at index 1; later entries are
        // ignored, and a missing entry stays empty.
        for (int i = 0; i < data.pic_list.size(); i++) {
            if (0 == i) {
                videoUrl = data.pic_list.get(i);
            } else if (1 == i) {
                videoCover = data.pic_list.get(i);
            }
        }

        // The cover is sized at 464/750 by 348/750 of the screen width, e.g. 668 x 501 px on a
        // 1080 px screen.
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(widthPixels * 464 / 750, widthPixels * 348 / 750);
        videoCoverImage.setLayoutParams(param);
        TCUtils.showSquarepicWithUrl(baseActivity, videoCoverImage, videoCover, R.drawable.tencent_video_base_picture);

        // Built once per bind and reused by every tap on this cover.
        final Intent intent = new Intent(baseActivity, SimpleVideoPage.class);
        intent.putExtra("video_url", videoUrl);
        intent.putExtra("video_cover_url", videoCover);
        videoCoverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With startType 4 or 5, setLiveVideoClose(2) runs before the player opens; other
                // start types open it directly.
                if (startType == 4 || startType == 5) {
                    appDefault.setLiveVideoClose(2);
                }
                startActivity(intent);
            }
        });
    }

    //audio
    private void setAudioViewShow(ImageView audioCoverImage, TextView audioTitleText, TextView audioDurationText, FrameLayout audioFrame, DynamicGroupObject data) {
        String audioUrl = "";                      //链接地址
        String picAudio = "";                      //封面图片
        String audioTitle = "";                    //文本内容
        String audioTime = "";                     //语音长度

        String content = data.content;
        // Indexes 0 to 3 are read in turn and later entries are ignored; for example, a two-entry
        // list fills the URL and cover but leaves the title and duration empty.
        for (int i = 0; i < data.pic_list.size(); i++) {
            if (0 == i) {
                audioUrl = data.pic_list.get(i);
            } else if (1 == i) {
                picAudio = data.pic_list.get(i);
            } else if (2 == i) {
                audioTitle = data.pic_list.get(i);
            } else if (3 == i) {
                audioTime = data.pic_list.get(i);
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
                // Uses the same 1000 ms debounce and the same lastClick as the share button.
                if (0 == lastClick || (System.currentTimeMillis() - lastClick) > 1000) {
                    if (startType == 4 || startType == 5) {
                        appDefault.setLiveVideoClose(2);
                    }
                    startActivity(intent);
                }
                lastClick = System.currentTimeMillis();
            }
        });
    }

    /**
     * Time of the last share or audio tap; it is 0 until the first tap and drives the 1000 ms
     * debounce.
     */
    long lastClick;

    /**
     * Every way into a post's details goes through here with a login gate; data.dynamic_id is sent
     * under the faxian_dynamic_id key, together with templeType 0.
     */
    public void setNextPage(final DynamicGroupObject data) {
        UserData userData = appDefault.getUserData();
        if (null == userData) {
            Intent intent = new Intent(baseActivity, LoginPage.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(baseActivity, DiscoverDynamicDetails.class);
            intent.putExtra("faxian_dynamic_id", data.dynamic_id);
            intent.putExtra("templeType", 0);
            startActivity(intent);
        }
    }

    //提交赞
    public void setPraiseData(final DynamicGroupObject data) {
        // The loading dialog shown here is dismissed in onPraiseResult on both success and
        // failure.
        loadDialog.show();
        JSONObject json = new JSONObject();
        UserData userData = appDefault.getUserData();
        try {
            json.put("userid", userData == null ? "" : userData.getUserid());
            json.put("token", userData == null ? "" : userData.getToken());
            json.put("faxian_dynamic_id", data.dynamic_id);                        //发现动态id
            json.put("praise", 1);                                                 //1为点赞
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpRequest.getInstance().executePost(false, Constants.API_FIND_DYNAMIC_PRAISE, json, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String result) {
                onPraiseResult(result, data);
            }

            @Override
            public void onErrorResult(String errMsg) {
                onPraiseResult(null, data);
            }
        });
    }

    /**
     * On success, flips is_praise on every row with the same dynamic_id and sets its praise_num to
     * the server's num, which stays 0 when the reply has no data object.
     */
    public void onPraiseResult(String result, final DynamicGroupObject data) {
        loadDialog.dismiss();

        int error_code = 0;
        String message = "";
        int num = 0;                      //点赞成功后返回的赞数

        try {
            JSONObject json = new JSONObject(result);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");

            if (error_code == 0 && RegHelper.getJSONObjectText(json, "data")) {
                JSONObject data2 = json.getJSONObject("data");
                num = RegHelper.getJSONInt(data2, "num");
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = baseActivity.getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
        }

        if (error_code == 0) {
            // Tells the next getView to skip rebinding content, since only the counters changed.
            isPraise = false;
            for (DynamicGroupObject item : datalist) {
                if (item.dynamic_id == data.dynamic_id) {
                    item.is_praise = item.is_praise == 0 ? 1 : 0;
                    item.praise_num = num;
                }
            }
            mAdapter.updateGroupData(datalist);

            // When data is still an element of datalist, the loop above has just flipped it, so 0
            // here means it was 1 before the request; 1 means it was 0, and the server message is
            // shown.
            if (data.is_praise == 0) {
                Toast.makeText(baseActivity, "您已赞过该动态", Toast.LENGTH_SHORT).show();
            } else if (data.is_praise == 1) {
                Toast.makeText(baseActivity, message, Toast.LENGTH_SHORT).show();
            }
        } else {
            // Code 2 clears the session and opens login, and the message is shown as well.
            if (error_code == 2) {//登录异常
                appDefault.setUserData(null);
                Intent intent = new Intent(baseActivity, LoginPage.class);
                startActivity(intent);
            }
            Toast.makeText(baseActivity, message, Toast.LENGTH_SHORT).show();
        }
    }

    //删除动态
    private void getDelDyNamic(final DynamicGroupObject object) {
        // Checked before the loading dialog appears, so an offline tap only shows a toast.
        if (!RegHelper.isNetwork(baseActivity)) {
            Toast.makeText(baseActivity, R.string.no_network, Toast.LENGTH_SHORT).show();
            return;
        }

        loadDialog.setLoadingMsg("删除中...");
        loadDialog.show();
        JSONObject json = new JSONObject();
        UserData user = appDefault.getUserData();
        try {
            json.put("userid", user.getUserid());
            json.put("token", user.getToken());
            json.put("faxian_dynamic_id", object.dynamic_id);                       //动态id
            json.put("type", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequest.getInstance().executePost(true, Constants.API_MORE_DYNAMIC_DEL, json, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String result) {
                onDeleteResult(result, object);
            }

            @Override
            public void onErrorResult(String errMsg) {
                onDeleteResult(null, object);
            }
        });
    }

    /**
     * Reads only error_code and message; on success it removes every row with that id, scanning
     * backwards so each removal leaves the indexes still to visit in place.
     */
    private void onDeleteResult(String result, DynamicGroupObject object) {
        loadDialog.dismiss();
        int error_code = 0;
        String message = "";

        try {
            JSONObject json = new JSONObject(result);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
        }

        if (error_code == 0) {
            Toast.makeText(baseActivity, message, Toast.LENGTH_SHORT).show();
            // A zero id or an empty list skips both the removal and the follow-up notice.
            if (0 != object.dynamic_id && null != datalist && datalist.size() > 0) {
                for (int i = datalist.size() - 1; i >= 0; i--) {
                    DynamicGroupObject data = datalist.get(i);
                    if (object.dynamic_id == data.dynamic_id) {
                        datalist.remove(data);
                    }
                }
                mAdapter.updateGroupData(datalist);
                // Passes 1, the same updateType value that this class's receiver treats as a
                // removal.
                DynamicUtils.setUpdateCommentList(appDefault, 1, object);
            }
        } else {
            if (error_code == 2) {//登录异常
                appDefault.setUserData(null);
                Intent intent = new Intent(baseActivity, LoginPage.class);
                startActivity(intent);
            }
            Toast.makeText(baseActivity, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Carry the current share from getShareInfo to umShareListener, whose callbacks receive only
     * the platform.
     */
    int statusType;
    DynamicGroupObject shareData;

    /**
     * Called twice per share: once with isShare false, to fetch the title, description, icon and
     * link before the platform opens, and once with isShare true after the platform reports
     * success, to get the new share count.
     */
    private void getShareInfo(boolean isShare, SHARE_MEDIA mShare_meidia, DynamicGroupObject data, int status_type) {
        loadDialog.setLoadingMsg("提交中...");
        loadDialog.show();
        shareData = data;
        statusType = status_type;

        UserData userData = appDefault.getUserData();
        JSONObject req = new JSONObject();
        try {
            req.put("userid", userData == null ? "" : userData.getUserid());
            req.put("ancthorid", "");
            // Example: status_type 0 sends type 16 with the post's dynamic_id; any other value
            // sends type 21 with gongyang_id.
            req.put("type", status_type == 0 ? 16 : 21);
            req.put("dynamic_id", status_type == 0 ? data.dynamic_id : gongyang_id); //id值
            req.put("file_id", "");
            req.put("is_success", isShare ? 1 : 0);                                        //0为分享前1为分享后
            req.put("shareto", RegHelper.getShareMeidia(mShare_meidia));
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequest.getInstance().executePost(appDefault, 60, true, Constants.API_SHARE, req, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String result) {
                onShareResult(result, isShare, mShare_meidia, status_type);
            }

            @Override
            public void onErrorResult(String errMsg) {
                onShareResult(null, isShare, mShare_meidia, status_type);
            }
        });
    }

    private String mShareTitle = "";
    private String mShareDescription = "";
    private UMImage mShareImage = null;
    private String mShareUrl = "";

    /**
     * Before a share, stores the share texts and link in fields and launches the share; after a
     * share, copies num into share_num of the matching rows.
     */
    private void onShareResult(String result, boolean isShare, SHARE_MEDIA mShare_meidia, int status_type) {
        loadDialog.dismiss();
        int error_code = 0;
        String message = "";
        String icon = "";
        int num = 0;                                                        //成功后更新的现有分享数量

        try {
            JSONObject json = new JSONObject(result);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");

            // data is read only when RegHelper reports a data object; otherwise the share fields
            // keep their earlier values and num stays 0.
            if (error_code == 0 && RegHelper.getJSONObjectText(json, "data")) {
                JSONObject data = json.getJSONObject("data");
                if (!isShare) {
                    mShareTitle = RegHelper.getJSONString(data, "title");
                    mShareDescription = RegHelper.getJSONString(data, "description");
                    icon = RegHelper.getJSONString(data, "icon");
                    mShareUrl = RegHelper.getJSONString(data, "weburl");
                } else {
                    num = RegHelper.getJSONInt(data, "num");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = baseActivity.getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
        }

        if (error_code == 0) {
            if (!isShare) {
                // The icon URL becomes both the text-share image and the thumbnail of the web
                // card.
                mShareImage = new UMImage(baseActivity, icon);

                UMWeb web = new UMWeb(mShareUrl);
                web.setTitle(mShareTitle);  //标题
                web.setThumb(mShareImage);  //缩略图
                web.setDescription(mShareDescription);  //描述

                // umShareListener receives the platform outcome, and a success triggers the
                // after-share report.
                new ShareAction(baseActivity).withText(mShareTitle).withMedia(mShareImage).withMedia(web)
                        .setPlatform(mShare_meidia).setCallback(umShareListener).share();
            } else {
                // Counts are patched only for status type 0 and only when a shareData is saved.
                if (status_type == 0 && null != shareData) {
                    for (DynamicGroupObject item : datalist) {
                        if (item.dynamic_id == shareData.dynamic_id) {
                            item.share_num = num;
                        }
                    }
                    mAdapter.updateGroupData(datalist);
                }
            }
        } else {
            Toast.makeText(baseActivity, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * One listener serves every share; it relies on the shareData and statusType saved by the
     * pre-share call.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(baseActivity, " 分享成功", Toast.LENGTH_SHORT).show();
            getShareInfo(true, platform, shareData, statusType);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // The exception text is appended on a new line when one is present.
            String message = " 分享失败啦";
            if (t != null) {
                message = message + "\n" + t.getMessage();
            }
            Toast.makeText(baseActivity, message, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(baseActivity, " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the share SDK can complete shares and logins that return through an
        // activity result.
        UMShareAPI.get(baseActivity).onActivityResult(requestCode, resultCode, data);
        Log.d("result", "onActivityResult");
    }

    /**
     * Listener of the latest permission request; a new request replaces it, and request code 1
     * routes the answer back to it.
     */
    private PermissionListener mListener;

    /**
     * Requests only the permissions not yet granted, e.g. only write access when read access is
     * already held. When all are held, onGranted runs at once inside this call.
     */
    public void requestRuntimePermission(String[] permissions, PermissionListener listener) {
        this.mListener = listener;
        List<String> permissionList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(baseActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }
        if (!permissionList.isEmpty()) {//有未授予的权限时申请
            requestPermissions(permissionList.toArray(new String[permissionList.size()]), 1);
        } else {
            mListener.onGranted();
        }
    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // An empty result array, as happens when the request is interrupted, calls neither
                // onGranted nor onDenied.
                if (grantResults.length > 0) {
                    List<String> deniedPermissions = new ArrayList<>();
                    // Any single denial sends the whole denied list to onDenied; for example, read
                    // granted and write denied passes just the write permission.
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

    /**
     * Keeps the list in step with post changes broadcast from elsewhere in the app.
     */
    class BaseBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A new post reloads page 1 through the refresh layout.
            if (intent.getAction().equals(App.MESSAGE_NEW_DYNAMIC_DATA)) {
                refreshLayout.startRefresh();
            }

            if (intent.getAction().equals(App.MESSAGE_UDERDATA_DYNAMIC_DATA)) {
                int dynamic_id = intent.getExtras().getInt("faxian_dynamic_id");
                int updateType = intent.getExtras().getInt("updateType");

                // updateType 1 removes every row with that id, scanning backwards; any other value
                // patches counts and comments.
                if (updateType == 1) {
                    for (int i = datalist.size() - 1; i >= 0; i--) {
                        DynamicGroupObject object = datalist.get(i);
                        if (object.dynamic_id == dynamic_id) {
                            datalist.remove(object);
                        }
                    }
                    // mAdapter is null until the first successful load.
                    if (null != mAdapter) {
                        mAdapter.updateGroupData(datalist);
                    }
                } else {
                    try {
                        // dynamicJson carries the item's latest counters and comment list; a
                        // missing or unreadable payload only prints the exception.
                        JSONObject json = new JSONObject(intent.getExtras().getString("dynamicJson"));
                        int shareNums = RegHelper.getJSONInt(json, "shareNums");
                        int praiseNums = RegHelper.getJSONInt(json, "praiseNums");
                        int praiseState = RegHelper.getJSONInt(json, "praiseState");
                        int commentNums = RegHelper.getJSONInt(json, "commentNums");
                        List<DynamicChildObject> commentlist = DynamicUtils.getUpdateCommentList(json);
                        for (DynamicGroupObject item : datalist) {
                            if (item.dynamic_id == dynamic_id) {
                                item.share_num = shareNums;
                                item.praise_num = praiseNums;
                                item.is_praise = praiseState;
                                item.comment_num = commentNums;
                                // The new-comment badge is cleared, and every matching row gets
                                // the same commentList instance.
                                item.update_comment_num = 0;
                                item.commentList = commentlist;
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

    public void onUmentEvent(String evnet) {
        // Every event id gets the buddhist_exchange_ prefix, e.g. share becomes
        // buddhist_exchange_share, and a fixed title attribute is attached.
        AppUtils.onUmengEvent(baseActivity, "buddhist_exchange_" + evnet, "title", "全部");
    }
}
