/*
 * Shows a live room's gift ranking as a dialog with two swipeable tabs: a day list (type 0) and a
 * total list (type 1). Each tab has a pull-to-refresh layout, a ListView and a row adapter.
 * setRankingData stores the room and anchor ids and loads the first day page. Tab changes,
 * pull-down, pull-up and the retry button all go through getRankList, which posts a paged request
 * and hands the reply to onRankResult. Both the request start and the reply handling lock
 * syncObject, so the shared page counter and the in-flight request are changed by one side at a
 * time.
 */
package com.brarador.buddhas.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarador.buddhas.App;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.object.HttpSubtask;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.tencent.logic.TCChatEntity;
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
 * The listener hears about show and dismiss and receives the user picked from a row; rows open
 * user info only when a listener has been set.
 */
public class LiveRankingDialog1 extends Dialog implements View.OnClickListener {

    OnLiveRankingListener mListener = null;

    Context mContext = null;

    /**
     * screenMode 1 selects the landscape dialog style, layout and row layout; any other value
     * selects the portrait ones.
     */
    int screenMode = 0;
    int liveid = 0;
    int serverUserId = 0;
    /**
     * usertype 11 switches every label to the 供养 wording; any other value uses 赞赏.
     */
    int usertype = 0;

    TextView titleText;
    TextView txtRankDay;
    TextView txtRankTotal;
    TwinklingRefreshLayout dayRefresh;
    ListView dayListView;
    TwinklingRefreshLayout totalRefresh;
    ListView totalListView;
    PagerLayout tabLayout;
    TextView txtGiftNum;

    List<RankObject> daylist = null;
    List<RankObject> totallist = null;
    RankAdapter dayAdapter = null;
    RankAdapter totalAdapter = null;
    ImageView loadImage;
    LinearLayout dataLayout;
    ImageView dataImage;
    TextView dataText;
    LinearLayout networkLayout;
    TextView networkBttn;

    /**
     * Pages are 1-based: PAGE_FROM is the first page, and each tab's counter starts one below it
     * (0), meaning nothing has been loaded yet.
     */
    int PAGE_FROM = 1;
    int PAGE_SIZE = 10;
    /**
     * Page of the most recent request, shared by both tabs; a request for either tab overwrites
     * it, and onRankResult compares it with the tab's counter.
     */
    int load_page = PAGE_FROM - 1;
    int day_curr_page = PAGE_FROM - 1;
    int total_curr_page = PAGE_FROM - 1;
    /**
     * Lock taken when a request is started and when its reply is handled, guarding load_page,
     * mRequest and the two lists.
     */
    Object syncObject;
    /**
     * Latest request; it is cancelled before a new one is sent, so a new load replaces rather than
     * joins the previous one.
     */
    HttpSubtask mRequest;

    public LiveRankingDialog1(Context context, int screenMode) {
        // The style and layout follow the mode passed in, and the window is then stretched to
        // match its parent in both directions.
        super(context, screenMode == 1 ? R.style.dialogStyleLiveRight : R.style.dialogStyleLiveBottom);
        setCanceledOnTouchOutside(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(screenMode == 1 ? R.layout.dialog_ranking_landscape : R.layout.dialog_ranking_portrait);

        WindowManager.LayoutParams param = getWindow().getAttributes();
        param.width = WindowManager.LayoutParams.MATCH_PARENT;
        param.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(param);

        mContext = context;

        syncObject = new Object();
        daylist = new ArrayList<>();
        totallist = new ArrayList<>();

        // intialize gets screenMode as a parameter, because the field is only assigned afterwards;
        // the adapter reads the field, but only once a reply arrives.
        intialize(context, screenMode);

        this.screenMode = screenMode;
    }

    private void intialize(final Context context, final int screenMode) {
        View vMark = findViewById(R.id.vMark);
        View closeImage = findViewById(R.id.closeImage);
        titleText = findViewById(R.id.titleText);
        txtRankDay = findViewById(R.id.txtRankDay);
        txtRankTotal = findViewById(R.id.txtRankTotal);
        dayRefresh = findViewById(R.id.dayRefresh);
        dayListView = findViewById(R.id.dayListView);
        totalRefresh = findViewById(R.id.totalRefresh);
        totalListView = findViewById(R.id.totalListView);
        tabLayout = findViewById(R.id.tabLayout);
        txtGiftNum = findViewById(R.id.txtGiftNum);
        loadImage = findViewById(R.id.loadImage);
        dataLayout = findViewById(R.id.dataLayout);
        dataImage = findViewById(R.id.dataImage);
        dataText = findViewById(R.id.dataText);
        networkLayout =findViewById(R.id.networkLayout);
        networkBttn = findViewById(R.id.networkBttn);

        // Each refresh layout gets its own header and footer instance, because an Android view can
        // have only one parent.
        LoadingHView header1 = new LoadingHView(getContext());
        LoadingHView header2 = new LoadingHView(getContext());
        dayRefresh.setHeaderView(header1);
        totalRefresh.setHeaderView(header2);

        LoadingView loadingView1 = new LoadingView(getContext());
        LoadingView loadingView2 = new LoadingView(getContext());
        dayRefresh.setBottomView(loadingView1);
        totalRefresh.setBottomView(loadingView2);

        // Swiping syncs the tab labels, hides the empty panel and reloads the first page of the
        // visible tab; e.g. position 1 selects txtRankTotal and calls getRankList(true, 1).
        tabLayout.setOnPageListener(new PagerLayout.OnPageListener() {
            @Override
            public void onPageChange(int position) {
                txtRankDay.setSelected(position == 0);
                txtRankTotal.setSelected(position == 1);
                dataLayout.setVisibility(View.GONE);

                if(txtRankDay.isSelected()) {
                    getRankList(true, 0);
                }

                if(txtRankTotal.isSelected()) {
                    getRankList(true, 1);
                }
            }
        });

        // Pull-down reloads from the first page; pull-up asks for the page after the last one
        // loaded for this tab.
        dayRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                getRankList(true, 0);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                getRankList(false, 0);
            }
        });

        totalRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                getRankList(true, 1);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                getRankList(false, 1);
            }
        });

        // The position indexes totallist directly, since the adapter shows that same list object.
        // The listener check matters because onShowUserInfoDialog calls it without a check.
        totalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(mListener != null){
                    onShowUserInfoDialog(totallist.get(position));
                }
            }
        });

        dayListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(mListener != null){
                    onShowUserInfoDialog(daylist.get(position));
                }
            }
        });

        txtRankDay.setOnClickListener(this);
        txtRankTotal.setOnClickListener(this);
        closeImage.setOnClickListener(this);
        vMark.setOnClickListener(this);
        networkBttn.setOnClickListener(this);
    }

    /**
     * Builds a chat entity from the row's nickname and uid, and passes it with the fixed id 5. It
     * then dismisses, which also reports onViewDismiss(true). It needs mListener to be non-null.
     */
    public void onShowUserInfoDialog(RankObject object) {
        TCChatEntity entity = new TCChatEntity();
        entity.setNickName(object.nickname);
        entity.setIdentifier(object.uid);

        mListener.onOpenUserInfoDialog(5, entity);
        dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.closeImage:
            case R.id.vMark:
                dismiss();
                break;
            case R.id.txtRankDay:
                txtRankDay.setSelected(true);
                txtRankTotal.setSelected(false);
                // The label tap sets the selection directly and also moves the pager to the
                // matching page.
                tabLayout.setPosition(0);
                break;
            case R.id.txtRankTotal:
                txtRankTotal.setSelected(true);
                txtRankDay.setSelected(false);
                tabLayout.setPosition(1);
                break;
            case R.id.networkBttn:
                // Retry reloads the first page of whichever tab label is selected.
                if(txtRankDay.isSelected()) {
                    getRankList(true, 0);
                }

                if(txtRankTotal.isSelected()) {
                    getRankList(true, 1);
                }
                break;
        }
    }

    // 设置资料数据源
    public void setRankingData(int liveid, int serverUserId, int usertype) {
        // Must be called before any load, because liveid and serverUserId are sent with every
        // request and default to 0.
        this.liveid = liveid;
        this.serverUserId = serverUserId;
        this.usertype = usertype;

        // The count reads "--" until a refresh reply supplies the total.
        titleText.setText(usertype == 11 ? "供养榜单" : "赞赏榜单");
        txtGiftNum.setText(usertype == 11 ? "供养: --" : "赞赏: --");

        // Resets to the first tab and selects the day label, then loads its first page directly.
        tabLayout.setPosition(0, false);
        txtRankDay.setSelected(true);
        txtRankTotal.setSelected(false);

        getRankList(true, 0);
    }

    /*
     * 设置自定义事件监听
     */
    public void setOnLiveRankingListener(OnLiveRankingListener listener) {
        mListener = listener;
    }

    /*
     * 排行弹框自定义事件监听
     */
    public interface OnLiveRankingListener {

        // 打开用户信息面板
        void onOpenUserInfoDialog(int id, TCChatEntity chatEntity);

        // 查看控件释放
        void onViewDismiss(boolean isClose);
    }

    /**
     * Reports onViewDismiss(false) after showing, so the listener sees both opening and closing
     * through one callback.
     */
    @Override
    public void show() {
        super.show();

        if(mListener != null){
            mListener.onViewDismiss(false);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();

        if(mListener != null){
            mListener.onViewDismiss(true);
        }
    }

    /*
     * 获得榜单列表
     * */
    public void getRankList(boolean refresh, int type) {
        // Without a network the retry panel is shown and no request is sent; the refresh or
        // load-more of the list is finished.
        networkLayout.setVisibility(RegHelper.isNetwork(getContext()) ? View.GONE : View.VISIBLE);
        // The retry panel is painted white so it covers the list beneath it while offline.
        networkLayout.setBackgroundColor(getContext().getResources().getColor(R.color.font_base_white));

        // Offline, the pending gesture is ended, chosen by refresh and type, so the spinner does
        // not stay; load_page and the lists are left as they are.
        if(!RegHelper.isNetwork(getContext())) {
            if(refresh) {
                if(type == 0) { dayRefresh.finishRefreshing(); } else { totalRefresh.finishRefreshing(); }
            } else {
                if(type == 0) { dayRefresh.finishLoadmore(); } else { totalRefresh.finishLoadmore(); }
            }
            return;
        }

        // The loading animation runs only for a refresh; onRankResult's refresh branch clears it.
        if(refresh) {
            AnimationDrawable drawable = (AnimationDrawable) getContext().getResources().getDrawable(R.drawable.ic_loading);
            loadImage.setImageDrawable(drawable);
            loadImage.setVisibility(View.VISIBLE);
            drawable.start();
        }

        // 获得用户标识
        UserData userData = App.getApplication().getUserData();

        // Cancel, page choice and the new request happen under one lock, so a reply cannot be
        // handled while load_page is half-updated.
        synchronized(syncObject) {
            // 终止请求
            if(mRequest != null) {
                mRequest.cancle();
            }

            // 指定请求页
            if(type == 0) {
                // Refresh always asks for page 1; load-more asks for the next page, e.g.
                // day_curr_page 2 gives load_page 3.
                load_page = refresh ? PAGE_FROM : (day_curr_page + 1);
            } else {
                load_page = refresh ? PAGE_FROM : (total_curr_page + 1);
            }

            //组合参数
            JSONObject json = new JSONObject();
            try {
                // Without a logged-in user, empty strings are sent for userid and token.
                json.put("userid", userData == null ? "" : userData.getUserid());
                json.put("token", userData == null ? "" : userData.getToken());
                json.put("liveid", liveid);
                json.put("anchorid", serverUserId);
                json.put("page", load_page);
                json.put("type", type);
            } catch(Exception error) {
                // A failed put is only logged, and the request still goes out with the fields
                // already added.
                error.printStackTrace();
            }

            // 请求网络数据
            mRequest = HttpRequest.getInstance().executePost(true, Constants.API_GET_RANKING_LIST_LIVE, json,
                    new HttpRequest.ResultListener() {
                        @Override
                        public void onRightResult(final String response) {
                            // Both reply paths take the same lock. The error path passes a null
                            // response, so parsing fails and the network-exception message is
                            // chosen.
                            synchronized(syncObject) {
                                onRankResult(response, refresh, type);
                            }
                        }

                        @Override
                        public void onErrorResult(final String errorMsg) {
                            synchronized(syncObject) {
                                onRankResult(null, refresh, type);
                            }
                        }
                    }
            );
        }
    }

    /**
     * Handles one reply for the given tab. It drops the reply if stale, parses it, clears the list
     * on refresh and appends rows, ends the gesture and updates the empty panel and adapter. On
     * success it records the loaded page; on failure it shows toasts.
     */
    private void onRankResult(final String response, boolean refresh, int type) {
        // Only a first-page reply or the tab's next page is accepted. E.g. day_curr_page 1 with
        // load_page 5, set by a total-tab request, fails both tests and returns without touching
        // lists, adapters or refresh state.
        if((type == 0 && load_page != PAGE_FROM && load_page != (day_curr_page + 1)) ||
                (type == 1 && load_page != PAGE_FROM && load_page != (total_curr_page + 1))) {
            return;
        }

        // error starts at -1, so any exception, including a missing error_code, leads to the
        // failure path.
        int error = -1;
        String msg = "";
        String giftNum = "";
        try {
            JSONObject json = new JSONObject(response);
            error = json.getInt("error_code");
            msg = RegHelper.getJSONString(json, "message");

            // 请求成功时
            if(error == 0) {
                // When data is absent the lists stay unchanged, yet the reply still counts as
                // success below and advances the page counter.
                if(RegHelper.getJSONObjectText(json, "data")) {
                    // 下拉刷新
                    if(refresh) {
                        // The list is cleared only on refresh, so load-more appends to the rows
                        // already shown.
                        if(type == 0) {
                            daylist.clear();
                        } else {
                            totallist.clear();
                        }
                    }

                    JSONObject data = new JSONObject(RegHelper.getJSONString(json, "data"));

                    // 显示赞赏/供养数量
                    giftNum = RegHelper.getJSONString(data, "total");

                    JSONArray array = new JSONArray(RegHelper.getJSONArrayText(data, "list"));
                    for(int i = 0; i < array.length(); i++) {
                        JSONObject child = array.getJSONObject(i);

                        // The three grade values are read once and shared by both branches, which
                        // build the same RankObject for different lists.
                        int grade = RegHelper.getJSONInt(child, "grade");
                        int gradeicon = RegHelper.getJSONInt(child, "gradeicon");
                        int avatarLight = RegHelper.getJSONInt(child, "avatarLight");
                        if(type == 0) {
                            daylist.add(new RankObject(RegHelper.getJSONString(child, "amount_total"),
                                    RegHelper.getJSONString(child, "uid"),
                                    RegHelper.getJSONString(child, "nickname"),
                                    RegHelper.getJSONString(child, "picurl"),
                                    RegHelper.getJSONString(child, "all_amount_total"),
                                    RegHelper.getJSONInt(child, "userlevel"),
                                    grade,
                                    gradeicon,
                                    RegHelper.getJSONInt(child, "usertype"),
                            RegHelper.getJSONString(child,"guanchan_number"),avatarLight));
                        } else {
                            totallist.add(new RankObject(RegHelper.getJSONString(child, "amount_total"),
                                    RegHelper.getJSONString(child, "uid"),
                                    RegHelper.getJSONString(child, "nickname"),
                                    RegHelper.getJSONString(child, "picurl"),
                                    RegHelper.getJSONString(child, "all_amount_total"),
                                    RegHelper.getJSONInt(child, "userlevel"),
                                    grade,
                                    gradeicon,
                                    RegHelper.getJSONInt(child, "usertype"),RegHelper.getJSONString(child,"guanchan_number"),avatarLight));
                        }
                    }

                    // 确认加载数据
                    if(type == 0) {
                        // Passes the number of rows received in this page to the refresh layout.
                        dayRefresh.finishData(array.length());
                    } else {
                        totalRefresh.finishData(array.length());
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            error = -1;
            // A null response, from the error callback, picks the network message; any other
            // failure picks the JSON message.
            msg = getContext().getResources().getString(response == null ? R.string.network_exception : R.string.json_exception);
        }

        // 终止刷新动作
        if(refresh) {
            // The gesture that started the request is ended whether the reply succeeded or not.
            if(type == 0) {
                dayRefresh.finishRefreshing();
            } else {
                totalRefresh.finishRefreshing();
            }

            // Removing the drawable stops showing the loading animation set by getRankList.
            loadImage.setImageDrawable(null);
            loadImage.setVisibility(View.GONE);

            // The total is only updated on refresh; it stays empty when the reply failed or lacked
            // data.
            txtGiftNum.setText((usertype == 11 ? "供养: " : "赞赏: ") + giftNum);
        } else {
            if(type == 0) {
                dayRefresh.finishLoadmore();
            } else {
                totalRefresh.finishLoadmore();
            }
        }

        if(error == 0) {
            if(type == 0) {
                // The empty panel shows when the tab's list has no rows, e.g. a refresh that
                // returned an empty list.
                dataLayout.setVisibility(daylist.size() > 0 ? View.GONE : View.VISIBLE);
                dataText.setText("暂无数据");
            } else {
                dataLayout.setVisibility(totallist.size() > 0 ? View.GONE : View.VISIBLE);
                dataText.setText("暂无数据");
            }

            if(type == 0) {
                // The adapter is created on the first success and holds the list object itself, so
                // later replies only need to notify it.
                if(dayAdapter == null) {
                    dayAdapter = new RankAdapter(LayoutInflater.from(getContext()), daylist);
                    dayListView.setAdapter(dayAdapter);
                } else {
                    dayAdapter.updateListData(daylist);
                }
            } else {
                if(totalAdapter == null) {
                    totalAdapter = new RankAdapter(LayoutInflater.from(getContext()), totallist);
                    totalListView.setAdapter(totalAdapter);
                } else {
                    totalAdapter.updateListData(totallist);
                }
            }

            if(type == 0) {
                // The counter advances only on success, so after a failure the next load-more asks
                // for the same page again.
                day_curr_page = load_page;
            } else {
                total_curr_page = load_page;
            }
            // 显示异常信息
        } else {
            // Shows the server or exception message; error code 2 adds a second toast about the
            // login.
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();

            if(error == 2) {
                Toast.makeText(getContext(), "登录失效", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /*
     * 榜单信息类
     * */
    class RankObject {

        String amount_total;            // 打赏 and  供养数量
        String uid;                     // 用户标识
        String nickname;                // 用户昵称
        String picurl;                  // 头像地址
        String all_amount_total;        // 打赏/供养总数
        int userlevel;                  // 用户等级
        int grade;                      // 身份等级
        int gradeicon;                  // 等级图标
        int usertype;           // 身份类型
        String guanchan_number;
        /**
         * A value of 1 turns on the avatar cover in the row.
         */
        int avatarLight;

        /**
         * Stores the parsed values as given; the list order set by the reply decides each row's
         * rank.
         */
        public RankObject(String amount_total, String uid, String nickname, String picurl,
                          String all_amount_total, int userlevel, int grade, int gradeicon, int usertype, String guanchan_number,int avatarLight) {
            this.amount_total = amount_total;
            this.uid = uid;
            this.nickname = nickname;
            this.picurl = picurl;
            this.all_amount_total = all_amount_total;
            this.userlevel = userlevel;
            this.grade = grade;
            this.gradeicon = gradeicon;
            this.usertype = usertype;
            this.guanchan_number = guanchan_number;
            this.avatarLight = avatarLight;
        }
    }

    /*
     * 适配器
     */
    class RankAdapter extends BaseAdapter {

        LayoutInflater inflater = null;
        /**
         * This is the dialog's own day or total list, not a copy, so rows added there appear after
         * notifyDataSetChanged.
         */
        List<RankObject> datalist = null;

        public RankAdapter(LayoutInflater inflater, List<RankObject> datalist) {
            this.inflater = inflater;
            this.datalist = datalist;
        }

        /**
         * The dialog passes the same list it was built with; the point of the call is the redraw.
         */
        public void updateListData(List<RankObject> datalist) {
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
            // The row id is its position, so ids change when a refresh reorders the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows reuse their tagged holder, skipping the view lookups on each scroll.
            ViewHolder viewHolder = null;
            if(convertView == null) {
                viewHolder = new ViewHolder();
                // The row layout follows the dialog's screenMode and is inflated without a parent.
                convertView = inflater.inflate(screenMode == 1 ? R.layout.item_ranking_list_land :
                        R.layout.item_ranking_list1, null);
                viewHolder.rankText = convertView.findViewById(R.id.rankText);
                viewHolder.headPortraitView = convertView.findViewById(R.id.headPortraitView);
                viewHolder.gradeFrame = convertView.findViewById(R.id.gradeFrame);
                viewHolder.gradeImage = convertView.findViewById(R.id.gradeImage);
                viewHolder.gradeText = convertView.findViewById(R.id.gradeText);
                viewHolder.masterName = convertView.findViewById(R.id.masterName);
                viewHolder.amountText = convertView.findViewById(R.id.amountText);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            RankObject data = datalist.get(position);

            // The rank is the position plus 1, so it follows the server's order; e.g. the third
            // row shows "3".
            viewHolder.rankText.setText("" + (position + 1));
            viewHolder.headPortraitView.setBackdropShow(false);
            // The avatar backdrop is always hidden; the cover shows only when avatarLight is 1,
            // and a default head image is used while the picture loads.
            viewHolder.headPortraitView.setImageCover(data.avatarLight == 1);
            TCUtils.showCirclepicWithUrl(getContext(), viewHolder.headPortraitView.userImage,
                    data.picurl, R.drawable.head_photo_default);

            viewHolder.masterName.setText(data.nickname);
            viewHolder.amountText.setText("福币:" + data.amount_total);

            // The badge shows only when the icon lookup returns a positive resource id; its label
            // then comes from the grade value.
            viewHolder.gradeFrame.setVisibility(RegHelper.getGradeRectangle212Icon(data.gradeicon) > 0 ? View.VISIBLE : View.GONE);
            if(RegHelper.getGradeRectangle212Icon(data.gradeicon) > 0) {
                viewHolder.gradeImage.setImageResource(RegHelper.getGradeRectangle212Icon(data.gradeicon));
                viewHolder.gradeText.setText(RegHelper.getGradeRectangle212Values(data.grade));
            }

            return convertView;
        }

        /**
         * Caches one row's views so getView can refill a recycled row without searching it again.
         */
        class ViewHolder {

            TextView rankText;             // 名次
            HeadPortraitView headPortraitView;  // 用户头像
            FrameLayout gradeFrame;        // 等级外框
            ImageView gradeImage;          // 等级图标
            TextView gradeText;            // 等级数值
            TextView masterName; // 用户昵称
            TextView amountText; // 福币数量
        }
    }
}
