/*
 * Shows a paged, pull-to-refresh list of posts for one category taken from the fragment arguments,
 * and handles the actions on each post: praise, share, report, the temple rejoice payment, the
 * sign-up page, image preview and the video, audio and detail pages. getADynamicList requests a
 * page, and its callback onDynamicListResult parses the JSON into datalist; GroupAdapter binds
 * that same list to the ListView, and its click handlers call back into the fragment's request
 * methods. Every request callback reads error_code: 0 is success, 2 clears the stored user, and a
 * null or unparsable reply becomes -1 with a resource message. A broadcast receiver, registered in
 * onCreate and unregistered in onDestroy, refreshes the list, the comment tip or single posts when
 * other pages change them. Dialogs are built in onCreate and configured in initViews, so that
 * order of calls is required.
 */
package com.brarador.buddhas.pages;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.brarador.buddhas.dialog.ListBankDialog;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.dialog.ReportDialog;
import com.brarador.buddhas.dialog.SharePageDialog;
import com.brarador.buddhas.dialog.ShareSupportRejoiceDialog;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 全部动态列表
 * 分类 category 0-全部,1-寺院,2-僧侣,3-信众
 */
public class FragmentFindAllDynamic extends ScrollAbleFragment {

    /**
     * Bundle key for the tab position, written by both factories and read back in initVariables.
     */
    private static final String ARG_POSITION = "position";
    /**
     * Listener from the latest requestRuntimePermission call; onRequestPermissionsResult reports
     * to it, so a second request made before the first result arrives replaces the first listener.
     */
    private PermissionListener mListener;
    /**
     * Scroll distance saved at the last idle stop; the idle handler compares it with h to decide
     * whether the back-to-top button shows, and the button's click resets it to 0.
     */
    int scrollY = 0;
    /**
     * Latest estimated scroll distance in pixels, recomputed by the scroll listener on every
     * scroll event that has a visible child.
     */
    int h = 0;
    private int mPosition;
    FragmentActivity baseActivity = null;
    App appDefault = null;
    /**
     * Paging state: PAGE_FROM is the first page, load_page is the page last requested and
     * curr_page is the page last applied; both start at 0, so the first load-more asks for page 1.
     * widthPixels keeps 1080 until onCreate reads the display, and item sizes scale as widthPixels
     * * n / 750, so n = 126 gives 181 px on a 1080 px screen.
     */
    int PAGE_FROM = 1, load_page = PAGE_FROM - 1, curr_page = PAGE_FROM - 1, PAGE_SIZE = 10, widthPixels = 1080;
    BaseBroadcastReceiver mReceiver = null;
    /**
     * Lock shared by getADynamicList and its result callbacks, so the request bookkeeping and the
     * page counters are not changed while a result is being applied.
     */
    Object syncObject;
    /**
     * List request in flight; a new list request cancels it first, so only the newest request is
     * left to deliver a result.
     */
    HttpSubtask mRequest;
    ListBankDialog listDialog = null;
    ReportDialog reportDialog = null;
    IWillRejoiceDialog rejoiceDialog = null;
    LoadingDialog loadDialog = null;
    ImageShowDialog imageDialog = null;
    CurrencyDialog chongzhiDialog = null;
    ShareSupportRejoiceDialog shareDialog = null;
    SharePageDialog sharePageDialog = null;
    FrameLayout messageFrame = null;
    TextView message_prompt = null;
    TwinklingRefreshLayout refreshLayout = null;
    ListView listView = null;
    ImageView releaseImage = null, topImage = null;
    /**
     * True only while the user drags the list by touch; the idle and fling states set it back to
     * false.
     */
    boolean scrollFlag = false;
    /**
     * category comes from the arguments (0 all, 1 temples, 2 monks, 3 believers); it is sent with
     * every list request and picks the analytics title in onUmentEvent.
     */
    int lastVisibleItemPosition = 0, category;
    ImageView loadImage = null;
    LinearLayout dataLayout = null;
    TextView dataText = null;
    ImageView dataImage = null;
    /**
     * The one list of posts; GroupAdapter holds this same reference, so code here edits entries in
     * place and then calls updateGroupData to redraw.
     */
    List<DynamicGroupObject> datalist = null;
    GroupAdapter mAdapter = null;
    LinearLayout networkLayout = null;
    ImageView networkImage = null;
    TextView networkText = null, networkBttn = null;
    /**
     * Timestamp of the last click, shared by the release, audio and share buttons. It is updated
     * even when a click is dropped, so taps spaced closer than the window keep the button blocked.
     */
    long lastClick;
    /**
     * Debounce window in ms for the release button; the audio and share handlers use 1000 ms
     * written inline.
     */
    int MIN_CLICK_DELAY_TIME_DYNAMIC = 500;
    /**
     * Share text fetched from the server in onShareResult just before the share action starts.
     */
    private String mShareTitle = "", mShareDescription = "";
    private UMImage mShareImage = null;
    private String mShareUrl = "";
    /**
     * Post of the current share flow, set in getShareInfo; the share-success callback reuses it to
     * report the share and to update that post's share_num.
     */
    DynamicGroupObject shareData;
    /**
     * Type of the current share flow (0 a post, 1 a rejoice); stored so the success callback
     * reports with the same type as the first request.
     */
    int statusType;
    /**
     * When false, the next single getView call skips the content binding and sets this back to
     * true; onPraiseResult clears it so a praise redraw updates only the counters.
     */
    boolean isPraise = true;
    /**
     * Id returned by the last successful rejoice submit, -1 until then; getShareInfo sends it as
     * dynamic_id when status_type is not 0.
     */
    int gongyang_id = -1;

    /**
     * 新评论已查看后，清除列表中各条动态的新评论数。
     */
    private void setShowItemCommentChanged() {
        // The receiver can fire before the first page arrives, when the adapter is still null, so
        // both are checked.
        if (datalist != null && mAdapter != null) {
            for (DynamicGroupObject model : datalist) {
                // getView shows the msgNum badge only for values above 0, so zeroing hides every
                // badge on the next redraw.
                model.update_comment_num = 0;
            }
            mAdapter.updateGroupData(datalist);
        }
    }

    /**
     * Returns a FragmentFigure, not this class, carrying only the position argument.
     */
    public static FragmentFigure newInstance(int position) {
        FragmentFigure fragment = new FragmentFigure();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_POSITION, position);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds one category tab; position and category are read back by initVariables.
     */
    public static FragmentFindAllDynamic newInstance(int position, int category) {
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_POSITION, position);
        bundle.putInt("category", category);
        FragmentFindAllDynamic videoFm = new FragmentFindAllDynamic();
        videoFm.setArguments(bundle);
        videoFm.setForceLoad(true, 1000);
        return videoFm;
    }

    /**
     * Runs before initViews: it creates the receiver, the lock, datalist and every dialog that
     * initViews then configures.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseActivity = getActivity();
        appDefault = (App) baseActivity.getApplication();
        syncObject = new Object();
        datalist = new ArrayList<DynamicGroupObject>();
        // Real screen width, the base for every widthPixels * n / 750 size used when rows are
        // bound.
        widthPixels = baseActivity.getResources().getDisplayMetrics().widthPixels;
        mReceiver = new BaseBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(App.MESSAGE_TOKEN_CHANGED);
        filter.addAction(App.MESSAGE_UDERDATA_DYNAMIC_DATA);
        filter.addAction(App.MESSAGE_NEW_DYNAMIC_DATA);
        filter.addAction(App.MESSAGE_NEW_DYNAMIC_COMMENT_DATA);
        // Registered on the activity, so onDestroy must unregister it from the same activity.
        baseActivity.registerReceiver(mReceiver, filter);

        // 打赏隨喜
        rejoiceDialog = new IWillRejoiceDialog(baseActivity);
        // 选择支付弹窗
        listDialog = new ListBankDialog(baseActivity, R.style.bankListDialog);
        // 加载框
        loadDialog = new LoadingDialog(baseActivity);
        // 图片预览
        imageDialog = new ImageShowDialog(baseActivity);
        // 充值弹窗提示
        chongzhiDialog = new CurrencyDialog(baseActivity);
        // 举报
        reportDialog = new ReportDialog(baseActivity);
        // 喜舍成功分享
        shareDialog = new ShareSupportRejoiceDialog(baseActivity);
        // 分享弹窗
        sharePageDialog = new SharePageDialog(baseActivity);
    }

    @Override
    public void initVariables(Bundle bundle) {
        // With no bundle, mPosition and category stay 0, and category 0 requests the full list.
        if (bundle != null) {
            mPosition = bundle.getInt(ARG_POSITION);
            category = bundle.getInt("category");
        }
    }

    @Override
    public View getScrollableView() {
        // Null until initViews has run.
        return listView;
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment framework attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_find_all_dynamic, null);
        messageFrame = (FrameLayout) view.findViewById(R.id.messageFrame);
        message_prompt = (TextView) view.findViewById(R.id.message_prompt);
        refreshLayout = (TwinklingRefreshLayout) view.findViewById(R.id.refreshLayout);
        listView = (ListView) view.findViewById(R.id.listView);
        releaseImage = (ImageView) view.findViewById(R.id.releaseImage);
        topImage = (ImageView) view.findViewById(R.id.topImage);
        loadImage = (ImageView) view.findViewById(R.id.loadImage);
        dataLayout = (LinearLayout) view.findViewById(R.id.dataLayout);
        dataText = (TextView) view.findViewById(R.id.dataText);
        dataImage = (ImageView) view.findViewById(R.id.dataImage);
        networkLayout = (LinearLayout) view.findViewById(R.id.networkLayout);
        networkImage = (ImageView) view.findViewById(R.id.networkImage);
        networkText = (TextView) view.findViewById(R.id.networkText);
        networkBttn = (TextView) view.findViewById(R.id.networkBttn);
        // 设置RefreshListener, 下拉刷新和上拉加载的回调接口，在回调方法中获取数据并结束刷新
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                getADynamicList(true);
                getCommenTip();
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                getADynamicList(false);
            }
        });
        // 下拉刷新动画效果
        LoadingHView header = new LoadingHView(baseActivity);
        refreshLayout.setHeaderView(header);
        refreshLayout.setFloatRefresh(false);
        // 上拉加载动画效果
        LoadingView loadingView = new LoadingView(baseActivity);
        refreshLayout.setBottomView(loadingView);
        // 资讯消息提示点击事件
        message_prompt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UserData userData = appDefault.getUserData();
                if (userData == null) {
                    Intent intent = new Intent(baseActivity, LoginPage.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(baseActivity, FindDynamicNewPrompt.class);
                    startActivity(intent);
                }
            }
        });
        // 喜舍提交
        rejoiceDialog.setOnRejoiceListener(new IWillRejoiceDialog.OnRejoiceListener() {

            @Override
            public void onRejoiceListener(int rejoice_id, String name, String amount, int dynamic_id) {
                setRejoiceData(rejoice_id, name, amount, dynamic_id);
            }
        });
        // 新-分享弹窗
        shareDialog.setImageView(R.drawable.image_visit_success_share);
        // Shown after a successful rejoice: sharing uses status type 1, so getShareInfo sends
        // gongyang_id and does not read a post id. SMS is ignored.
        shareDialog.setShareVisitClickListener(new ShareSupportRejoiceDialog.OnVisitShareListener() {
            @Override
            public void onVisitListener(SHARE_MEDIA mShare_meidia) {
                if (mShare_meidia != SHARE_MEDIA.SMS) {
                    int statusType = 1;
                    getShareInfo(false, mShare_meidia, shareData, statusType);
                }
            }
        });
        // 充值提示
        chongzhiDialog.setMessage("当前余额不足,充值才可以继续随喜供养\n请您去充值");
        chongzhiDialog.setMessageGravity(Gravity.CENTER_HORIZONTAL);
        chongzhiDialog.setNegativeClick("稍后再说", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                /* 关闭会话框 */
                arg0.dismiss();
            }
        });
        chongzhiDialog.setPositiveClick("前去充值", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(baseActivity, VoucherCenterPage.class);
                startActivity(intent);
            }
        });
        // 网络连接失败
        networkBttn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getADynamicList(true);
                getCommenTip();
            }
        });
        // 设置滚动监听，控制回到顶部按钮
        listView.setOnScrollListener(new OnScrollListener() {
            /** 当前第一个可见元素索引 */
            private int mCurrentfirstVisibleItem = 0;
            // Records keyed by adapter position; a row never seen at the top has no record and
            // adds 0 to the sum.
            private SparseArray recordSp = new SparseArray<ItemRecod>(0);

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // On idle with h at least 750 px, the button shows only if this stop lies further
                // down than the previous one: a stop at 1200 after 800 shows it, and a later stop
                // at 900 hides it. The stop is then saved in scrollY.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {// 停止滚动
                        scrollFlag = false;
                        Log.e("height", "h: " + h + "--scrollY:" + scrollY);
                        if (h >= 750) {
                            if (scrollY >= h) {
                                topImage.setVisibility(View.INVISIBLE);
                                topImage.setEnabled(false);
                            } else {
                                topImage.setVisibility(View.VISIBLE);
                                topImage.setEnabled(true);
                            }
                            scrollY = h;
                        } else {
                            topImage.setVisibility(View.INVISIBLE);
                            topImage.setEnabled(false);
                        }
                        // At the very top the button is always hidden, whatever the distance logic
                        // decided.
                        if (listView.getFirstVisiblePosition() == 0) {
                            topImage.setVisibility(View.INVISIBLE);
                            topImage.setEnabled(false);
                        }
                    }
                    break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: {// 手动滚动中
                        scrollFlag = true;
                    }
                    break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING: {// 惯性滚动
                        scrollFlag = false;
                    }
                    break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Saved for getScrollY, which sums the rows above this position.
                mCurrentfirstVisibleItem = firstVisibleItem;
                View firstView = absListView.getChildAt(0);
                if (null != firstView) {
                    ItemRecod itemRecord = (ItemRecod) recordSp.get(firstVisibleItem);
                    if (null == itemRecord) {
                        itemRecord = new ItemRecod();
                    }
                    itemRecord.height = firstView.getHeight();
                    itemRecord.top = firstView.getTop();
                    // SparseArray.append works like put when the key is not the largest, so
                    // revisiting a position overwrites its record.
                    recordSp.append(firstVisibleItem, itemRecord);
                    h = getScrollY();// 滚动距离
                }
            }

            // Sums the recorded heights of all rows above the first visible one, then subtracts
            // that row's top, which is negative when it is partly off screen. Rows at 0 and 1
            // recorded as 300 and 400 px, with row 2 at top -50, give 700 - (-50) = 750.
            private int getScrollY() {
                int height = 0;
                for (int i = 0; i < mCurrentfirstVisibleItem; i++) {
                    ItemRecod itemRecod = (ItemRecod) recordSp.get(i);
                    if (null != itemRecod) {
                        height += itemRecod.height;
                    }
                }
                ItemRecod itemRecod = (ItemRecod) recordSp.get(mCurrentfirstVisibleItem);
                if (null == itemRecod) {
                    itemRecod = new ItemRecod();
                }
                return height - itemRecod.top;
            }

            // 记录每个条目的高度和顶部位置
            class ItemRecod {
                int height = 0;
                int top = 0;
            }


        });
        // 回到顶部
        topImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps to the first row; scrollY is reset so the next idle comparison starts from
                // the top.
                listView.setSelectionAfterHeaderView();
                topImage.setVisibility(View.INVISIBLE);
                topImage.setEnabled(false);
                scrollY = 0;

            }
        });
        // 发布动态
        releaseImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounced by MIN_CLICK_DELAY_TIME_DYNAMIC. A logged-out user goes to login;
                // templetype above 0 opens a hint page instead of the publish page.
                if (0 == lastClick || (System.currentTimeMillis() - lastClick) > MIN_CLICK_DELAY_TIME_DYNAMIC) {
                    UserData userData = appDefault.getUserData();
                    if (userData == null) {
                        Intent intent = new Intent(baseActivity, LoginPage.class);
                        startActivity(intent);
                        return;
                    }
                    int templetype = userData.getTempletype();
                    if (templetype > 0) {
                        Intent intent = new Intent(baseActivity, PublishHintsPage.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(baseActivity, FindReleaseDynamicPage1.class);
                        intent.putExtra("typid", 0);
                        // 僧侣发布到僧侣分类，其余发布到信众分类
                        intent.putExtra("category", userData.getAuthtype() == 2 ? 2 : 3);
                        startActivity(intent);
                    }
                }
                lastClick = System.currentTimeMillis();
            }
        });

        return view;
    }

    /**
     * 列表滚动到指定位置
     */
    private void setListViewPos(int pos) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
            listView.smoothScrollToPosition(pos);
        } else {
            listView.setSelection(pos);
        }
    }

    // 获取listview滑动的距离
    public int getScrollY() {
        View c = listView.getChildAt(0);
        if (c == null) {
            return 0;
        }
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int top = c.getTop();
        return -top + firstVisiblePosition * c.getHeight();
    }

    @Override
    protected void initData() {
        // Starting the refresh calls the refresh listener's onRefresh, which loads page 1 and the
        // comment tip.
        refreshLayout.startRefresh();
    }

    /**
     * 打赏
     */
    public void setRejoiceData(int rejoice_id, String name, String amount, int dynamic_id) {
        boolean netStatus = RegHelper.isNetwork(baseActivity);
        if (!netStatus) {
            Toast.makeText(baseActivity, R.string.no_network, Toast.LENGTH_SHORT).show();
        } else {
            loadDialog.setLoadingMsg("提交中...");
            loadDialog.show();
            JSONObject req = new JSONObject();
            UserData userData = appDefault.getUserData();
            try {
                req.put("userid", (userData == null) ? "" : userData.getUserid());
                req.put("token", (userData == null) ? "" : userData.getToken());
                req.put("temple_id", rejoice_id);
                req.put("realname", name);
                req.put("amount", amount);
                req.put("faxian_dynamic_id", dynamic_id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            HttpRequest.getInstance().executePost(false, Constants.API_FIND_SUIXI_SUBMIT, req, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String result) {
                    onSubmitResult(result);
                }

                @Override
                public void onErrorResult(String errStr) {
                    onSubmitResult(null);
                }
            });
        }
    }

    /**
     * A null result makes new JSONObject throw, which gives the network_exception message; a
     * malformed body gives json_exception. Code 0 shows the share dialog, 3 shows the recharge
     * prompt, 2 clears the user and shows the message, and anything else only shows the message.
     */
    public void onSubmitResult(String result) {
        loadDialog.dismiss();
        int error_code = -1;
        String message = "";
        try {
            JSONObject outjson = new JSONObject(result);
            error_code = outjson.getInt("error_code");
            message = RegHelper.getJSONString(outjson, "message");
            // Saved so a later rejoice share can send this id.
            if (error_code == 0 && RegHelper.getJSONObjectText(outjson, "data")) {
                JSONObject json = outjson.getJSONObject("data");
                gongyang_id = RegHelper.getJSONInt(json, "gongyang_id");
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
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

    /**
     * 获取信息提示
     */
    public void getCommenTip() {
        boolean netStatus = RegHelper.isNetwork(baseActivity);
        networkLayout.setVisibility(netStatus ? View.GONE : View.VISIBLE);
        networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));
        if (netStatus) {
            JSONObject req = new JSONObject();
            UserData userData = appDefault.getUserData();
            try {
                req.put("userid", (userData == null) ? "" : userData.getUserid());
                req.put("token", (userData == null) ? "" : userData.getToken());
            } catch (Exception e) {
                e.printStackTrace();
            }
            HttpRequest.getInstance().executePost(true, Constants.API_FIND_DYNAMIC_NEW_COMMENTIP, req, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String result) {
                    onCommentTipResult(result);
                }

                @Override
                public void onErrorResult(String errStr) {
                    onCommentTipResult(null);
                }
            });
        }
    }

    /**
     * On success the prompt frame shows only when tip is 1, and any other value or a missing data
     * object hides it. Code 2 clears the user without a toast, unlike the other errors.
     */
    public void onCommentTipResult(String result) {
        int error_code = -1;
        int tip = -1;
        String message = "";
        try {
            JSONObject outjson = new JSONObject(result);
            error_code = outjson.getInt("error_code");
            message = RegHelper.getJSONString(outjson, "message");
            if (error_code == 0 && RegHelper.getJSONObjectText(outjson, "data")) {
                JSONObject json = outjson.getJSONObject("data");
                tip = RegHelper.getJSONInt(json, "tip");/* 1-提示 */
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
        }
        if (error_code == 0) {
            messageFrame.setVisibility(tip == 1 ? View.VISIBLE : View.GONE);
        } else if (error_code == 2) {
            appDefault.setUserData(null);
        } else {
            Toast.makeText(baseActivity, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 广播接收动作
     */
    class BaseBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(App.MESSAGE_TOKEN_CHANGED)) {
                getCommenTip();
            }
            if (intent.getAction().equals(App.MESSAGE_NEW_DYNAMIC_DATA)) {
                // Skipped when the fragment is detached, because startRefresh drives views and the
                // request touches resources.
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                refreshLayout.startRefresh();
            }
            if (intent.getAction().equals(App.MESSAGE_NEW_DYNAMIC_COMMENT_DATA)) {
                getCommenTip();
                setShowItemCommentChanged();
            }
            if (intent.getAction().equals(App.MESSAGE_UDERDATA_DYNAMIC_DATA)) {
                // updateType 1 removes every post with the given id; any other value copies the
                // counters and comments from the dynamicJson extra into each matching post.
                if (datalist == null || datalist.size() <= 0) {
                    return;
                }
                int dynamic_id = intent.getExtras().getInt("faxian_dynamic_id");
                if (intent.getExtras().getInt("updateType") == 1) {
                    // Iterating backwards keeps remove from skipping the element that would shift
                    // into the removed slot.
                    for (int i = datalist.size() - 1; i >= 0; i--) {
                        DynamicGroupObject obj = datalist.get(i);
                        if (obj.dynamic_id == dynamic_id) {
                            datalist.remove(obj);
                        }
                    }
                    if (mAdapter != null) {
                        mAdapter.updateGroupData(datalist);
                    }
                } else {
                    JSONObject json;
                    try {
                        // A missing dynamicJson extra makes the JSONObject constructor throw; the
                        // catch leaves the list and adapter untouched.
                        json = new JSONObject(intent.getExtras().getString("dynamicJson"));
                        int shareNums = RegHelper.getJSONInt(json, "shareNums");
                        int praiseNums = RegHelper.getJSONInt(json, "praiseNums");
                        int praiseState = RegHelper.getJSONInt(json, "praiseState");
                        int commentNums = RegHelper.getJSONInt(json, "commentNums");
                        List<DynamicChildObject> commentlist = DynamicUtils.getUpdateCommentList(json);
                        for (DynamicGroupObject object : datalist) {
                            if (object.dynamic_id == dynamic_id) {
                                object.share_num = shareNums;
                                object.praise_num = praiseNums;
                                object.is_praise = praiseState;
                                object.comment_num = commentNums;
                                // The post was just viewed elsewhere, so its new-comment badge is
                                // cleared.
                                object.update_comment_num = 0;
                                object.commentList = commentlist;
                            }
                        }
                        if (mAdapter != null) {
                            mAdapter.updateGroupData(datalist);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        baseActivity.unregisterReceiver(mReceiver);
    }

    /**
     * 动态总列表
     */
    public void getADynamicList(final boolean refresh) {
        if (isAdded() && getActivity() != null) {
            boolean netStatus = RegHelper.isNetwork(baseActivity);
            networkLayout.setVisibility(netStatus ? View.GONE : View.VISIBLE);
            networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));
            if (netStatus) {
                synchronized (syncObject) {
                    if (mRequest != null) {
                        mRequest.cancle();
                    }

                    load_page = refresh ? PAGE_FROM : (curr_page + 1);
                    JSONObject req = new JSONObject();
                    UserData userData = appDefault.getUserData();
                    try {
                        req.put("userid", (userData == null) ? "" : userData.getUserid());
                        req.put("token", (userData == null) ? "" : userData.getToken());
                        req.put("ancthorid", "");
                        req.put("page", load_page);
                        req.put("pageNum", PAGE_SIZE);
                        req.put("category", category);
                        // Pages after the first send the id of the first post in datalist. On an
                        // empty list get(0) throws, the catch below swallows it, and the request
                        // goes out without this key.
                        if(load_page>1){
                            int first_dynamic_id = datalist.get(0).dynamic_id;
                            req.put("first_dynamic_id", first_dynamic_id);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mRequest = HttpRequest.getInstance().executePost(true, Constants.API_FIND_DYNAMIC_LIST, req, new HttpRequest.ResultListener() {
                        @Override
                        public void onRightResult(String result) {
                            // Results are applied under the same lock that request setup uses, so
                            // load_page cannot change while a page is applied.
                            synchronized (syncObject) {
                                onDynamicListResult(result, refresh);
                            }
                        }

                        @Override
                        public void onErrorResult(String errStr) {
                            synchronized (syncObject) {
                                onDynamicListResult(null, refresh);
                            }
                        }
                    });
                }
            }
        }
    }

    public void onDynamicListResult(String result, boolean refresh) {
        // Results are dropped when the fragment is detached or when load_page is neither the first
        // page nor the page after curr_page, so a reply for a page already applied is not appended
        // twice.
        if (isAdded() && getActivity() != null && (load_page == PAGE_FROM || load_page == (curr_page + 1))) {
            int error_code = -1;
            String message = "";
            try {
                JSONObject outjson = new JSONObject(result);
                error_code = outjson.getInt("error_code");
                message = RegHelper.getJSONString(outjson, "message");
                if (error_code == 0) {
                    // The list is cleared only after a successful reply, so a failed refresh keeps
                    // the old posts.
                    if (refresh) {
                        datalist.clear();
                    }
                    JSONArray outarray = new JSONArray(RegHelper.getJSONArrayText(outjson, "data"));
                    for (int i = 0; i < outarray.length(); i++) {
                        JSONObject json = outarray.getJSONObject(i);
                        int dynamic_id = RegHelper.getJSONInt(json, "faxian_dynamic_id");
                        String content = RegHelper.getJSONString(json, "content");
                        int uid = RegHelper.getJSONInt(json, "uid");
                        int avatarLight = RegHelper.getJSONInt(json, "avatarLight");
                        String nickname = RegHelper.getJSONString(json, "nickname");
                        String picurl = RegHelper.getJSONString(json, "picurl");
                        int pic_type = RegHelper.getJSONInt(json, "pic_type");/* 0-图片 1、2-视频 3-语音 */
                        int share_num = RegHelper.getJSONInt(json, "share_num");
                        int comment_num = RegHelper.getJSONInt(json, "comment_num");
                        int praise_num = RegHelper.getJSONInt(json, "praise_num");
                        int is_praise = RegHelper.getJSONInt(json, "is_praise");
                        int update_comment_num = RegHelper.getJSONInt(json, "update_comment_num");
                        String create_time = RegHelper.getJSONString(json, "create_time");
                        int user_identification = RegHelper.getJSONInt(json, "user_identification");
                        int redirect_type = RegHelper.getJSONInt(json, "redirect_type");/* 1-寺院 2-僧侣 3-信众 */
                        int temple_id = RegHelper.getJSONInt(json, "temple_id");
                        String type_name = RegHelper.getJSONString(json, "type_name");
                        int dynamic_manage = RegHelper.getJSONInt(json, "dynamic_manage");

                        int is_stick = RegHelper.getJSONInt(json, "is_stick");
                        String type_string = RegHelper.getJSONString(json, "type_string");
                        //piclist
                        JSONArray picarray = new JSONArray(RegHelper.getJSONArrayText(json, "pic_list"));
                        List<String> piclist = new ArrayList<String>();
                        for (int index = 0; index < picarray.length(); index++) {
                            String picObj = picarray.getString(index);
                            piclist.add(picObj);
                        }
                        //functionList
                        JSONArray functionarray = new JSONArray(RegHelper.getJSONArrayText(json, "functionList"));
                        List<FunctionObject> functionlist = new ArrayList<FunctionObject>();
                        for (int index = 0; index < functionarray.length(); index++) {
                            JSONObject functionObj = functionarray.getJSONObject(index);
                            functionlist.add(new FunctionObject(RegHelper.getJSONString(functionObj, "pic_url"), RegHelper.getJSONString(functionObj, "func")));
                        }
                        //commentList
                        JSONArray commentarray = new JSONArray(RegHelper.getJSONArrayText(json, "commentList"));
                        List<DynamicChildObject> commentlist = new ArrayList<DynamicChildObject>();
                        for (int index = 0; index < commentarray.length(); index++) {
                            JSONObject commentObj = commentarray.getJSONObject(index);
                            int avatarLight_c = RegHelper.getJSONInt(commentObj, "avatarLight");
                            commentlist.add(new DynamicChildObject(RegHelper.getJSONInt(commentObj, "comment_id"), RegHelper.getJSONString(commentObj, "nickname"), RegHelper.getJSONString(commentObj, "picurl"), RegHelper.getJSONString(commentObj, "create_time"), RegHelper.getJSONString(commentObj, "content"), RegHelper.getJSONInt(commentObj, "to_uid"), RegHelper.getJSONString(commentObj, "to_name"), RegHelper.getJSONInt(commentObj, "userid"), RegHelper.getJSONInt(commentObj, "user_identification"), avatarLight_c));

                        }
                        // 总的列表
                        datalist.add(new DynamicGroupObject(dynamic_id, content, uid, avatarLight, nickname, picurl, pic_type, piclist, functionlist, share_num, comment_num, praise_num, is_praise, update_comment_num, create_time, user_identification, redirect_type, temple_id, type_name, commentlist, dynamic_manage, is_stick, type_string));
                    }
                    // Passes this page's post count to the refresh layout.
                    refreshLayout.finishData(outarray.length());
                }
            } catch (Exception e) {
                e.printStackTrace();
                error_code = -1;
                message = baseActivity.getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
            }
            // The animation matching the direction is always ended, even after an error.
            if (refresh) {
                refreshLayout.finishRefreshing();
            } else {
                refreshLayout.finishLoadmore();
            }
            if (error_code == 0) {
                // The empty-state panel shows only after a successful reply leaves datalist empty.
                dataLayout.setVisibility(datalist.size() > 0 ? View.GONE : View.VISIBLE);
                dataImage.setBackgroundResource(R.drawable.ic_no_follow);
                dataText.setText("哎呀，空空如也\n" + "你可以试着逛一下别的页面啦！");
                // The adapter is created on the first successful page; the new-comment frame is
                // shown then only for a logged-in user.
                if (mAdapter == null) {
                    messageFrame.setVisibility(appDefault.getUserData() == null ? View.GONE : View.VISIBLE);
                    mAdapter = new GroupAdapter(LayoutInflater.from(baseActivity), datalist);
                    listView.setAdapter(mAdapter);
                } else {
                    mAdapter.updateGroupData(datalist);
                }
                if (refresh) {
                    listView.setSelectionAfterHeaderView();
                }
                // curr_page advances only on success, so a failed load-more asks for the same page
                // again.
                curr_page = load_page;
            } else if (error_code == 2) {
                appDefault.setUserData(null);
            } else {
                Toast.makeText(baseActivity, message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 子menu
     */
    private void setStatusMenu(WrapLinearLayout menuWrapLayout, final DynamicGroupObject groupData) {
        menuWrapLayout.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widthPixels * 126 / 750, widthPixels * 48 / 750);
        for (int index = 0; index < groupData.functionList.size(); index++) {
            final FunctionObject data = groupData.functionList.get(index);
            ImageView imageView = new ImageView(baseActivity);
            imageView.setLayoutParams(params);
            TCUtils.showSquarepicWithUrlFit(baseActivity, imageView, data.pic_url, R.drawable.item_base_transparent);
            menuWrapLayout.addView(imageView);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserData userData = appDefault.getUserData();
                    if (userData == null) {
                        Intent intent = new Intent(baseActivity, LoginPage.class);
                        startActivity(intent);
                    } else {
                        if (data.func.equals("suixiAction")) {// 随喜
                            onUmentEvent("rejoice");
                            WhetherOrNotGongYang(groupData.temple_id, groupData.dynamic_id);
                        } else if (data.func.equals("applyAction")) {// 我要报名
                            onUmentEvent("sign_up");
                            Intent intent = new Intent(baseActivity, IWantSignPage.class);
                            intent.putExtra("faxian_dynamic_id", groupData.dynamic_id);
                            intent.putExtra("temple_id", groupData.temple_id);
                            startActivity(intent);
                        }
                        Log.e("data--", "data.func--" + data.func);
                    }
                }
            });
        }
    }

    /**
     * 下一页---动态详情
     */
    public void setNextPage(final DynamicGroupObject data) {
        UserData userData = appDefault.getUserData();
        if (userData == null) {
            Intent intent = new Intent(baseActivity, LoginPage.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(baseActivity, DiscoverDynamicDetails.class);
            intent.putExtra("faxian_dynamic_id", data.dynamic_id);
            intent.putExtra("templeType", 1);
            intent.putExtra("dynamic_type", 1);
            startActivity(intent);
        }
    }

    /**
     * 图片布局(可根据条件动态调整layout)
     */
    private void setPicViewShow(final WrapGridView picGridview, final DynamicGroupObject data) {
        picGridview.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    setNextPage(data);
                }
                return false;
            }
        });
        if (data.pic_list.size() == 2 || data.pic_list.size() == 4) {
            picGridview.setNumColumns(2);
            picGridview.setLayoutParams(new LinearLayout.LayoutParams(widthPixels * 466 / 750, RelativeLayout.LayoutParams.WRAP_CONTENT));
        } else {
            picGridview.setNumColumns(data.pic_list.size() == 1 ? 1 : 3);
            picGridview.setLayoutParams(new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * 图片预览
     */
    private void setItemPicClick(final DynamicGroupObject data, final int position) {
        // 运行时权限申请
        String[] PERMISSIONS = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        requestRuntimePermission(PERMISSIONS, new PermissionListener() {
            @Override
            public void onGranted() {
                List<ImageObject> imagelist = new ArrayList<ImageObject>();
                for (int index = 0; index < data.pic_list.size(); index++) {
                    imagelist.add(new ImageObject(data.pic_list.get(index), false, true));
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

    /*
     * 视频动态视频播放 --0 视频地址，1 视频封面图
     */
    private void setVideoViewShow(ImageView videoCoverImage, final DynamicGroupObject data) {
        // pic_list index 0 is the video URL and 1 the cover; a list with one entry leaves the
        // cover empty.
        String video_cover_url = "";// 封面
        String video_url = "";// 视频地址
        for (int index = 0; index < data.pic_list.size(); index++) {
            if (index == 0) {
                video_url = data.pic_list.get(index);
            } else if (index == 1) {
                video_cover_url = data.pic_list.get(index);
            }
        }
        // Cover size is 464 by 348 of 750 width units, about 668 by 501 px on a 1080 px screen.
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(widthPixels * 464 / 750, widthPixels * 348 / 750);
        videoCoverImage.setLayoutParams(param);
        TCUtils.showSquarepicWithUrl(baseActivity, videoCoverImage, video_cover_url, R.drawable.tencent_video_base_picture);
        // The intent is built at bind time, so a tap plays the values of the post this row last
        // showed.
        final Intent intent = new Intent(baseActivity, SimpleVideoPage.class);
        intent.putExtra("video_url", video_url);
        intent.putExtra("video_cover_url", video_cover_url);
        videoCoverImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(intent);
            }
        });
    }

    /*
     * 语音动态语音播放 0=语音地址，1=语音封面图，2=语音标题，3=语音时长
     */
    private void setAudioViewShow(ImageView music_userImage, TextView music_nameText, TextView music_timeText, FrameLayout audioFrame, final DynamicGroupObject data) {
        // pic_list index 0 is the audio URL, 1 the cover, 2 the title and 3 the duration; missing
        // indexes leave empty strings.
        String audio_url = "";// 语音url
        String pic_audio = "";// 封面url
        String audio_title = "";// 标题
        String audio_time = "";// 语音时长
        String content = data.content;
        for (int index = 0; index < data.pic_list.size(); index++) {
            if (index == 0) {
                audio_url = data.pic_list.get(index);
            } else if (index == 1) {
                pic_audio = data.pic_list.get(index);
            } else if (index == 2) {
                audio_title = data.pic_list.get(index);
            } else if (index == 3) {
                audio_time = data.pic_list.get(index);
            }
        }
        TCUtils.showSquarepicWithUrl(baseActivity, music_userImage, pic_audio, R.drawable.tencent_video_base_picture);
        music_nameText.setText(audio_title);
        music_timeText.setText("时长:" + audio_time);
        final Intent intent = new Intent(baseActivity, WavePlayActivity.class);
        intent.putExtra("pic_url", pic_audio);
        intent.putExtra("audio_url", audio_url);
        intent.putExtra("audio_text", audio_title);
        intent.putExtra("audio_time", audio_time);
        intent.putExtra("audio_content", data.content);
        intent.putExtra("dynamic_id", data.dynamic_id);
        intent.putExtra("audio_type", 1);
        Log.e("position", "audioTime--" + audio_time);
        audioFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1000 ms debounce that shares lastClick with the release and share buttons.
                if (0 == lastClick || (System.currentTimeMillis() - lastClick) > 1000) {
                    startActivity(intent);
                }
                lastClick = System.currentTimeMillis();
            }
        });
    }

    /**
     * 是否打赏/供养
     */
    private void WhetherOrNotGongYang(final int temple_id, final int dynamic_id) {
        boolean netStatus = RegHelper.isNetwork(baseActivity);
        if (!netStatus) {
            Toast.makeText(baseActivity, R.string.no_network, Toast.LENGTH_SHORT).show();
        } else {
            loadDialog.setLoadingMsg("提交中...");
            loadDialog.show();
            JSONObject req = new JSONObject();
            UserData userData = appDefault.getUserData();
            try {
                req.put("userid", userData.getUserid());
                req.put("token", userData.getToken());
                req.put("temple_id", temple_id);
                req.put("type", 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
            HttpRequest.getInstance().executePost(false, Constants.API_IS_CAN_GONGYANG, req, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String result) {
                    onWhetherResult(result, temple_id, dynamic_id);
                }

                @Override
                public void onErrorResult(String errStr) {
                    onWhetherResult(null, temple_id, dynamic_id);
                }
            });
        }
    }

    /**
     * Code 0 opens the rejoice dialog for this temple and post; code 2 clears the user and opens
     * login, and every failure also shows the message.
     */
    private void onWhetherResult(String result, int temple_id, int dynamic_id) {
        loadDialog.dismiss();
        int error_code = -1;
        String message = "";
        try {
            JSONObject outjson = new JSONObject(result);
            error_code = outjson.getInt("error_code");
            message = RegHelper.getJSONString(outjson, "message");
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
        }
        if (error_code == 0) {
            rejoiceDialog.setInputRange(1, 0);// 输入限制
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

    /**
     * 点赞
     */
    public void setPraiseData(final DynamicGroupObject data) {
        loadDialog.show();
        JSONObject req = new JSONObject();
        UserData userData = appDefault.getUserData();
        try {
            req.put("userid", (userData == null) ? "" : userData.getUserid());
            req.put("token", (userData == null) ? "" : userData.getToken());
            req.put("faxian_dynamic_id", data.dynamic_id);
            req.put("praise", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequest.getInstance().executePost(false, Constants.API_FIND_DYNAMIC_PRAISE, req, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String result) {
                onPraiseResult(result, data);
            }

            @Override
            public void onErrorResult(String errStr) {
                onPraiseResult(null, data);
            }
        });
    }

    /**
     * On success, every post with the same id flips is_praise and takes the server's count, and
     * isPraise is cleared so the redraw rebinds only the counters. data is normally the same
     * object as the list entry, so the toast check sees the flipped value.
     */
    public void onPraiseResult(String result, final DynamicGroupObject data) {
        loadDialog.dismiss();
        int error_code = -1;
        int num = 0;
        String message = "";
        try {
            JSONObject outjson = new JSONObject(result);
            error_code = outjson.getInt("error_code");
            message = RegHelper.getJSONString(outjson, "message");
            if (error_code == 0 && RegHelper.getJSONObjectText(outjson, "data")) {
                JSONObject json = outjson.getJSONObject("data");
                num = RegHelper.getJSONInt(json, "num");
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = baseActivity.getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
        }
        if (error_code == 0) {
            isPraise = false;
            for (DynamicGroupObject object : datalist) {
                if (object.dynamic_id == data.dynamic_id) {
                    object.is_praise = object.is_praise == 0 ? 1 : 0;
                    object.praise_num = num;
                }
            }
            // Only reachable from rows the adapter created, so mAdapter is set by now.
            mAdapter.updateGroupData(datalist);
            if (data.is_praise == 0) {// 已经被赞过
                Toast.makeText(baseActivity, "您已赞过该动态", Toast.LENGTH_SHORT).show();
            } else if (data.is_praise == 1) {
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

    /**
     * 分享提交-友盟
     * status_type 0-分享动态，其他-分享随喜供养
     */
    private void getShareInfo(final boolean isShare, final SHARE_MEDIA mShare_meidia, DynamicGroupObject data, final int status_type) {
        loadDialog.setLoadingMsg("提交中...");
        loadDialog.show();
        shareData = data;
        statusType = status_type;
        UserData userData = appDefault.getUserData();
        JSONObject req = new JSONObject();
        try {
            req.put("userid", (userData == null) ? "" : userData.getUserid());
            req.put("ancthorid", "");
            req.put("type", status_type == 0 ? 16 : 21);
            req.put("dynamic_id", status_type == 0 ? data.dynamic_id : gongyang_id);
            req.put("file_id", "");
            req.put("is_success", isShare ? 1 : 0);/*  0-分享失败 1-分享成功  */
            req.put("shareto", RegHelper.getShareMeidia(mShare_meidia));
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequest.getInstance().executePost(true, Constants.API_SHARE, req, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String result) {
                onShareResult(result, isShare, mShare_meidia, status_type);
            }

            @Override
            public void onErrorResult(String errStr) {
                onShareResult(null, isShare, mShare_meidia, status_type);
            }
        });
    }

    /**
     * On a first-phase success it builds a web link with title, thumbnail and description and
     * starts sharing to the chosen platform. On a report success for a post share it stores the
     * returned share count; a rejoice share changes no post.
     */
    private void onShareResult(String result, boolean isShare, SHARE_MEDIA mShare_meidia, int status_type) {
        loadDialog.dismiss();
        int error_code = -1, num = 0;
        String message = "", icon = "";
        try {
            JSONObject outjson = new JSONObject(result);
            error_code = outjson.getInt("error_code");
            message = RegHelper.getJSONString(outjson, "message");
            if (error_code == 0 && RegHelper.getJSONObjectText(outjson, "data")) {
                JSONObject json = outjson.getJSONObject("data");
                if (!isShare) {
                    mShareTitle = RegHelper.getJSONString(json, "title");
                    mShareDescription = RegHelper.getJSONString(json, "description");
                    icon = RegHelper.getJSONString(json, "icon");
                    mShareUrl = RegHelper.getJSONString(json, "weburl");
                } else {
                    num = RegHelper.getJSONInt(json, "num");// 分享数
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = baseActivity.getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
        }
        if (error_code == 0) {
            if (!isShare) {
                mShareImage = new UMImage(baseActivity, icon);
                UMWeb web = new UMWeb(mShareUrl);
                web.setTitle(mShareTitle);
                web.setThumb(mShareImage);
                web.setDescription(mShareDescription);
                // 开始分享
                new ShareAction(baseActivity)
                        .withText(mShareTitle).withMedia(mShareImage).withMedia(web).setPlatform(mShare_meidia)
                        .setCallback(umShareListener).share();
            } else {
                if (status_type == 0) {
                    if (shareData != null) {
                        for (DynamicGroupObject object : datalist) {
                            if (object.dynamic_id == shareData.dynamic_id) {
                                object.share_num = num;
                            }
                        }
                        mAdapter.updateGroupData(datalist);
                    }
                }
            }
        } else {
            Toast.makeText(baseActivity, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Outcome of the share SDK. Success reports back through getShareInfo(true, ...) using
     * shareData and statusType, which the first-phase call left set; error and cancel only show a
     * toast.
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
            String shareCode = " 分享失败啦";
            if (t != null) {
                shareCode += "\n" + t.getMessage();
            }
            Toast.makeText(baseActivity, shareCode, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(baseActivity, " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share SDK needs the activity result to deliver its callbacks to umShareListener.
        UMShareAPI.get(baseActivity).onActivityResult(requestCode, resultCode, data);
        com.umeng.socialize.utils.Log.d("result", "onActivityResult");
    }

    /**
     * 运行时权限动态申请
     */
    public void requestRuntimePermission(String[] permissions, PermissionListener listener) {
        mListener = listener;
        List<String> permissionList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(baseActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }
        if (!permissionList.isEmpty()) {// 有未授权的权限时申请
            requestPermissions(permissionList.toArray(new String[permissionList.size()]), 1);
        } else {
            mListener.onGranted();
        }
    }

    /**
     * With an empty result array, as when the request is interrupted, neither callback runs; if
     * any permission is denied, onDenied receives just the denied ones.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0) {
                    List<String> deniedPermission = new ArrayList<>();
                    for (int i = 0; i < grantResults.length; i++) {
                        int grantResult = grantResults[i];
                        String permission = permissions[i];
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            deniedPermission.add(permission);
                        }
                    }

                    if (deniedPermission.isEmpty()) {// 授权了
                        if (mListener != null) {
                            mListener.onGranted();
                        }
                    } else {// 未授权
                        if (mListener != null) {
                            mListener.onDenied(deniedPermission);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * Binds datalist rows; mCollapsedStatus keeps each position's expanded or collapsed text state
     * across recycled views.
     */
    class GroupAdapter extends BaseAdapter {
        LayoutInflater inflater;
        List<DynamicGroupObject> grouplist;
        private SparseBooleanArray mCollapsedStatus;

        public GroupAdapter(LayoutInflater inflater, List<DynamicGroupObject> grouplist) {
            this.inflater = inflater;
            this.grouplist = grouplist;
            mCollapsedStatus = new SparseBooleanArray();
        }

        /**
         * Callers pass datalist itself, so this mostly triggers the redraw.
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
            // Rows are read straight from grouplist, so item lookup and ids are not used.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled row keeps its old content and listeners, so every field and listener
            // below is set again for the new post.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_dynamic_group, null);
            }
            final HeadPortraitView headPortraitView = (HeadPortraitView) convertView.findViewById(R.id.headPortraitView);
            TextView nameText = (TextView) convertView.findViewById(R.id.nameText);//昵称
            ImageView gradeImage = (ImageView) convertView.findViewById(R.id.gradeImage);//等级
            TextView statusText = (TextView) convertView.findViewById(R.id.statusText);//类型名称
            TextView reportText = (TextView) convertView.findViewById(R.id.reportText);//举报
            TextView timeText = (TextView) convertView.findViewById(R.id.timeText);//时间
            ExpandableTextView expand_text_view = (ExpandableTextView) convertView.findViewById(R.id.expand_text_view);
            TextView expandable_text = (TextView) convertView.findViewById(R.id.expandable_text);
            CardView videoCardView = (CardView) convertView.findViewById(R.id.videoCardView);
            ImageView videoCoverImage = (ImageView) convertView.findViewById(R.id.videoCoverImage);//视频封面
            WrapGridView picGridview = (WrapGridView) convertView.findViewById(R.id.picGridview);//图片展示
            FrameLayout audioFrame = (FrameLayout) convertView.findViewById(R.id.audioFrame);
            ImageView music_userImage = (ImageView) convertView.findViewById(R.id.music_userImage);//语音封面
            TextView music_nameText = (TextView) convertView.findViewById(R.id.music_nameText);//语音名称
            TextView music_timeText = (TextView) convertView.findViewById(R.id.music_timeText);//语音时长
            TextView musicPlayText = (TextView) convertView.findViewById(R.id.music_playText);//播放
            WrapLinearLayout menuWrapLayout = (WrapLinearLayout) convertView.findViewById(R.id.menuWrapLayout);//子menu
            LinearLayout shareLayout = (LinearLayout) convertView.findViewById(R.id.shareLayout);//分享
            TextView shareText = (TextView) convertView.findViewById(R.id.shareText);
            TextView shareNumText = (TextView) convertView.findViewById(R.id.shareNumText);//分享数目
            LinearLayout praiseLayout = (LinearLayout) convertView.findViewById(R.id.praiseLayout);//点赞
            ImageView praiseImage = (ImageView) convertView.findViewById(R.id.praiseImage);//点赞图标
            TextView praiseText = (TextView) convertView.findViewById(R.id.praiseText);//点赞
            TextView praiseNumText = (TextView) convertView.findViewById(R.id.praiseNumText);//点赞数
            LinearLayout commentLayout = (LinearLayout) convertView.findViewById(R.id.commentLayout);//评论
            TextView commentText = (TextView) convertView.findViewById(R.id.commentText);//评论
            TextView commentNumText = (TextView) convertView.findViewById(R.id.commentNumText);//评论数
            TextView msgNum = (TextView) convertView.findViewById(R.id.msgNum);
            WrapListView wrapListview = (WrapListView) convertView.findViewById(R.id.wrapListview);/* 子评论列表 */
            TextView childMText = (TextView) convertView.findViewById(R.id.childMText);//更多评论>>
            LinearLayout bottomLayout = (LinearLayout) convertView.findViewById(R.id.bottomLayout);
            View commentView = convertView.findViewById(R.id.commentView);
            final DynamicGroupObject data = grouplist.get(position);

            // 点赞刷新后跳过一次完整的内容绑定
            if (isPraise) {
                headPortraitView.setBackdropShow(false);
                headPortraitView.setImageCover(data.avatarLight == 1);
                TCUtils.showCirclepicWithUrl(baseActivity, headPortraitView.userImage, data.picurl, R.drawable.head_photo_default);
                nameText.setText(data.nickname);
                statusText.setText(data.type_name);
                // A positive member role value is used directly as the badge drawable resource.
                gradeImage.setVisibility(RegHelper.getMemberRole(data.user_identification) > 0 ? View.VISIBLE : View.GONE);
                if (RegHelper.getMemberRole(data.user_identification) > 0) {
                    gradeImage.setImageResource(RegHelper.getMemberRole(data.user_identification));
                }
                timeText.setText(data.create_time);
                expand_text_view.setVisibility(TextUtils.isEmpty(data.content) ? View.GONE : View.VISIBLE);
                expand_text_view.setText(data.content, mCollapsedStatus, position);
                // Chooses the media block by pic_type; the branches below hide it again when
                // pic_list is empty.
                videoCardView.setVisibility(data.pic_type == 1 || data.pic_type == 2 ? View.VISIBLE : View.GONE);
                audioFrame.setVisibility(data.pic_type == 3 ? View.VISIBLE : View.GONE);
                picGridview.setVisibility(data.pic_type == 0 ? View.VISIBLE : View.GONE);
                // 填充布局内容
                if (data.pic_type == 0) {// 文字 图片   0-图片 1、2-视频 3-语音
                    picGridview.setVisibility(data.pic_list.size() > 0 ? View.VISIBLE : View.GONE);
                    if (data.pic_list.size() > 0) {
                        setPicViewShow(picGridview, data);
                        DynamicImageAdapter picAdapter = new DynamicImageAdapter(baseActivity, data);
                        picGridview.setAdapter(picAdapter);
                        picAdapter.setOnConvertViewListener(new DynamicImageAdapter.OnConvertViewListener() {
                            @Override
                            public void onConvertView(DynamicGroupObject groupData, int position) {
                                setItemPicClick(groupData, position);// Image图片预览-多个
                            }
                        });
                    }
                } else if (data.pic_type == 1 || data.pic_type == 2) {// 视频 : 视频地址0，封面图1
                    videoCardView.setVisibility(data.pic_list.size() > 0 ? View.VISIBLE : View.GONE);
                    if (data.pic_list.size() > 0) {
                        setVideoViewShow(videoCoverImage, data);
                    }
                } else if (data.pic_type == 3) {// 语音：语音地址0 语音封面图1 语音标题2 语音时长3
                    audioFrame.setVisibility(data.pic_list.size() > 0 ? View.VISIBLE : View.GONE);
                    if (data.pic_list.size() > 0) {
                        setAudioViewShow(music_userImage, music_nameText, music_timeText, audioFrame, data);
                    }
                }
                menuWrapLayout.setVisibility(data.functionList.size() > 0 ? View.VISIBLE : View.GONE);
                if (data.functionList.size() > 0) {
                    setStatusMenu(menuWrapLayout, data);
                }
                commentView.setVisibility(data.commentList.size() > 0 ? View.VISIBLE : View.GONE);
                bottomLayout.setVisibility(data.commentList.size() > 0 ? View.VISIBLE : View.GONE);
                DynamicChildAdapter childAdapter = new DynamicChildAdapter(baseActivity, null, 3, data);
                wrapListview.setAdapter(childAdapter);
            } else {
                isPraise = true;
            }
            // Counters and badges are bound on every call, including the skipped one, so a praise
            // result always shows.
            praiseImage.setSelected(data.is_praise == 1);/* 0 没赞过 1-赞过了 */
            shareNumText.setText("(" + data.share_num + ")");
            praiseNumText.setText("(" + data.praise_num + ")");
            commentNumText.setText("(" + data.comment_num + ")");
            // The more-comments link appears only when a post carries 4 or more comments.
            childMText.setVisibility(data.commentList.size() >= 4 ? View.VISIBLE : View.GONE);
            msgNum.setVisibility(data.update_comment_num > 0 ? View.VISIBLE : View.GONE);
            msgNum.setText(String.valueOf(data.update_comment_num));
            // Listeners capture this row's data, so they are set again on every bind.
            reportText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.onUmengEvent(baseActivity, "buddhist_exchange_report");
                    onUmentEvent("report_enter");
                    if (appDefault.getUserData() == null) {
                        Intent intent = new Intent(baseActivity, LoginPage.class);
                        startActivity(intent);
                    } else {
                        reportDialog.setReporteData(data.dynamic_id, 0);
                        reportDialog.show();
                    }
                }
            });

            wrapListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    setNextPage(data);
                }
            });
            shareLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onUmentEvent("share");
                    // 1000 ms debounce shared through lastClick; the dialog's listener is replaced
                    // each time so it shares the tapped post with status type 0.
                    if (0 == lastClick || (System.currentTimeMillis() - lastClick) > 1000) {
                        sharePageDialog.setOnItemPageShareListener(new SharePageDialog.OnItemPageShareListener() {
                            @Override
                            public void onItemShareListener(SHARE_MEDIA mShare_meidia) {
                                int statusType = 0;
                                getShareInfo(false, mShare_meidia, data, statusType);
                            }
                        });
                        sharePageDialog.show();
                    }
                    lastClick = System.currentTimeMillis();
                }
            });
            praiseLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onUmentEvent("fabulous");
                    if (appDefault.getUserData() == null) {
                        Intent intent = new Intent(baseActivity, LoginPage.class);
                        startActivity(intent);
                    } else {
                        setPraiseData(data);
                    }
                }
            });
            commentLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onUmentEvent("comment");
                    setNextPage(data);
                }
            });
            headPortraitView.userImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserData userData = appDefault.getUserData();
                    if (userData == null) {
                        Intent intent = new Intent(baseActivity, LoginPage.class);
                        startActivity(intent);
                    } else {
                        // redirect_type picks the temple, monk or member page; any other value
                        // does nothing.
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
            childMText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setNextPage(data);
                }
            });
            expandable_text.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setNextPage(data);
                }
            });
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setNextPage(data);
                }
            });
            return convertView;
        }
    }

    /**
     * Sends the event buddhist_exchange_ plus the given name, with a title matching the category;
     * category values outside 0 to 3 send nothing.
     */
    public void onUmentEvent(String evnet) {
        switch (category) {
            case 0:
                AppUtils.onUmengEvent(baseActivity, "buddhist_exchange_" + evnet, "title", "全部");
                break;
            case 1:
                AppUtils.onUmengEvent(baseActivity, "buddhist_exchange_" + evnet, "title", "寺院");
                break;
            case 2:
                AppUtils.onUmengEvent(baseActivity, "buddhist_exchange_" + evnet, "title", "僧侣");
                break;
            case 3:
                AppUtils.onUmengEvent(baseActivity, "buddhist_exchange_" + evnet, "title", "信众");
                break;
        }
    }
}
