/*
 * Shows a bottom gift picker: tabs of gift groups, each a swipeable set of grid pages, fed either
 * from the app's cached gift list or from a package list fetched from the server. getGiftData
 * opens a session by storing the sender, recipient and room, rebuilding the pages and fetching the
 * balance. Tapping a grid item sets selectGift. The send button then posts a gift-give request, or
 * first shows a quantity menu for items with corner_mark 2. A successful single send starts a
 * 20-second countdown on a resend button, driven by a Timer and the handler; package counts or the
 * balance are updated and results reach the OnGiftViewCallBack listener. The isClick, isRun and
 * selectGift fields are shared across these paths and reset whenever the page or selection
 * changes.
 */
package com.brarador.buddhas.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarador.buddhas.App;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.tencent.logic.TCChatEntity;
import com.brarador.buddhas.tools.GiftChildData;
import com.brarador.buddhas.tools.GiftGridAdapter;
import com.brarador.buddhas.tools.GiftGroupData;
import com.brarador.buddhas.tools.GiftThirdData;
import com.brarador.buddhas.tools.TabMenu;
import com.brarador.buddhas.utils.DensityUtil;
import com.brarador.buddhas.utils.GiftUtils;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.NoScrollViewPager;
import com.brarador.buddhas.widget.PageIndicator;
import com.brarador.buddhas.widget.PagerTabStrip;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: 礼物浮框
 */

public class GiftViewDialog extends Dialog implements android.view.View.OnClickListener {

    /**
     * Receives results. onHttpCode gets status codes: 2 when no user data is set or the server
     * returns 2, 3 from a send, and 4 when a coin or balance view is tapped with a user set.
     * onDismiss gets false when getGiftData opens a session and true on dismiss. onGiftCallBack
     * gets result code 1 after a server-confirmed send, and 2 for a gift with id 0, which this
     * class sends without any request.
     */
    public interface OnGiftViewCallBack {
        void onHttpCode(int errorCode);
        void onDismiss(boolean isDismissed);
        void onGiftCallBack(UserData userData, int nResultCode, TCChatEntity chatEntity, int balance, int nums);
    }
    /**
     * May be null; every call to it in this class is guarded by a null check.
     */
    OnGiftViewCallBack mListener = null;

    /**
     * Gifts per grid page in each orientation. Both are 8, so a page holds one row of 8 in
     * landscape or two rows of 4 in portrait.
     */
    public final int PAGENUM_LAND	= 8;
    public final int PAGENUM_PORT	= 8;
    /**
     * Spinner frames from R.drawable.ic_loading, started while the balance request runs.
     */
    AnimationDrawable animationDrawable = null;

    Context mContext = null;
    App appDefault = null;

    PagerTabStrip giftTabStrip = null;
    NoScrollViewPager groupViewpager = null;

    TextView fubiText = null;
    TextView balanceText = null;
    TextView txtPackageTitle = null;
    ImageView loadImage = null;
    TextView sendText = null;
    TextView timeSendText = null;
    TextView txtBugCoin = null;
    LinearLayout menuLayout = null;
    TextView txtSupportGift = null;
    TextView txtPackageGift = null;
    View vPackageNothing = null;
    View vPackageDot = null;

    /**
     * Message code posted by the timer thread once per tick and handled by mHandler.
     */
    private static final int COUNTTIME = 111;
    /**
     * Built tab pages. Set to null before every rebuild and left null when no group list is
     * available; setChangedPackageNums and the group page listener walk it.
     */
    List<GroupData> groupViews = null;
    /**
     * Gift chosen in a grid. It is null until an item is tapped and is cleared on tab switch, page
     * change and dismiss.
     */
    GiftChildData selectGift = null;
    /**
     * Package tab data, filled with a single group by onPackageResult. It is emptied at the start
     * of each package response, so a failed fetch leaves it empty and the next package view
     * fetches again.
     */
    List<GiftGroupData> packageList = null;
    UserData userData = null;
    /**
     * Recipient id, sent as tf_userid in the gift request.
     */
    int serverUserId = 0;
    String IMRoomId = "";
    /**
     * Room id, sent as room_id; a value of 0 makes the balance fetch close the dialog.
     */
    int VChatRoomID = 0;
    /**
     * Last known balance. It is set by getGiftData and after a non-package send; the balance fetch
     * only updates the label.
     */
    int mBalance = 0;
    /**
     * Send guard. It is cleared when a send starts and set again when its response arrives, or
     * when the selection, page or session changes, so further send taps in between do nothing.
     */
    boolean isClick = true;

    /**
     * Whether a successful single send should show the resend countdown; the quantity menu sets it
     * only for quantities of 1 or less.
     */
    private boolean isRun = false;
    /**
     * Countdown time left in milliseconds. initTimer resets it to mTotaltime and each tick lowers
     * it by mOnetime.
     */
    private int Totaltime;
    private int mTotaltime = 20000;
    /**
     * Tick period in milliseconds, which is also the amount each tick subtracts.
     */
    private int mOnetime = 1000;
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Time of the last accepted tab switch, 0 before the first; switches within 500 ms of it are
     * ignored.
     */
    long lastClickTime;

    /**
     * 1 selects the landscape layouts; any other value selects the portrait ones.
     */
    int screenMode = 0;

    /**
     * Created with the no-argument Handler constructor, so it runs on the thread that builds the
     * dialog. The timer thread's messages therefore update views there, not on the timer thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case COUNTTIME:
                    // Whole seconds shown as at least two digits: Totaltime 20000 shows 20 and
                    // 5000 shows 05.
                    DecimalFormat df=new DecimalFormat("#00");
                    String strTotaltime = df.format(Totaltime/1000);
                    String s = strTotaltime+"s";
                    timeSendText.setText(strTotaltime);
                    // Starting at 20000, the ticks show 20, 19 and so on down to 00. After showing
                    // 00 the value drops to -1000, which ends the countdown after 21 ticks, about
                    // 20 seconds, since the first tick comes at delay 0.
                    Totaltime=Totaltime-mOnetime;
                    if (Totaltime < 0) {
                        isRun = false;
                        clearTimer();
                        // Restores the normal send button once the resend window closes.
                        sendText.setVisibility(View.VISIBLE);
                        timeSendText.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    /**
     * 构造函数，默认为竖屏
     * @param context
     */
    public GiftViewDialog(Context context) {
        this(context,0);
    }
    public GiftViewDialog(Context context,int screenMode) {
        super(context, R.style.dialogStyleLiveBottom);
        // Outside taps don't cancel the dialog; closing by tapping the backdrop goes through the
        // rootFrame click handler instead.
        this.setCanceledOnTouchOutside(false);
        // The layout is set before intialize looks up views, since every findViewById there
        // searches this content.
        this.setContentView(screenMode==1?R.layout.dialog_gift_view_landscape:R.layout.dialog_gift_view_portrait);

        animationDrawable = (AnimationDrawable)context.getResources().getDrawable(R.drawable.ic_loading);

        mContext = context;
        this.screenMode = screenMode;
        appDefault = App.getApplication();

        // Stretches the dialog window to the full screen on both axes, so rootFrame covers
        // everything around the panel.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.FILL_PARENT;
        params.height = ViewGroup.LayoutParams.FILL_PARENT;
        getWindow().setAttributes(params);
        intialize(context, screenMode);
    }

    protected GiftViewDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, R.style.dialogStyle);
        intialize(context, 0);
    }

    /**
     * Looks up the views and routes their clicks to onClick. It relies on the content view already
     * being set.
     */
    private void intialize(Context context, int screenMode) {
        FrameLayout rootFrame = (FrameLayout) findViewById(R.id.rootFrame);

        giftTabStrip = (PagerTabStrip) findViewById(R.id.giftTabStrip);
        groupViewpager = (NoScrollViewPager) findViewById(R.id.groupViewpager);

        fubiText = (TextView) findViewById(R.id.fubiText);
        balanceText = (TextView) findViewById(R.id.balanceText);
        txtPackageTitle = (TextView) findViewById(R.id.txtPackageTitle);
        loadImage = (ImageView) findViewById(R.id.loadImage);

        sendText = (TextView)findViewById(R.id.sendText);
        timeSendText = (TextView)findViewById(R.id.timeSendText);
        txtBugCoin = (TextView) findViewById(R.id.txtBugCoin);
        menuLayout = (LinearLayout) findViewById(R.id.menuLayout);
        txtSupportGift = (TextView) findViewById(R.id.txtSupportGift);
        txtPackageGift = (TextView) findViewById(R.id.txtPackageGift);
        vPackageNothing = findViewById(R.id.vPackageNothing);
        vPackageDot = findViewById(R.id.vPackageDot);

        groupViewpager.setNoScroll(false);
        // Starts empty, so the first visit to the package tab triggers a fetch.
        packageList = new ArrayList<GiftGroupData>();
        txtPackageTitle.setText("包裹");

        rootFrame.setOnClickListener(this);
        fubiText.setOnClickListener(this);
        balanceText.setOnClickListener(this);
        sendText.setOnClickListener(this);
        txtSupportGift.setOnClickListener(this);
        txtPackageGift.setOnClickListener(this);
        timeSendText.setOnClickListener(this);
        txtBugCoin.setOnClickListener(this);
    }

    /**
     * Starts a gift session and is meant to be called each time the picker is shown for a
     * recipient. It stores the sender, recipient and room ids, shows the passed balance at once,
     * and resets the send controls to the support tab. It then rebuilds the pages and refreshes
     * the balance from the server, whose reply overwrites the label on success.
     */
    public void getGiftData(UserData userData, int serverUserId, String IMRoomId, int VChatRoomID, int mBalance) {
        this.userData = userData;
        this.serverUserId = serverUserId;
        this.IMRoomId = IMRoomId;
        this.VChatRoomID = VChatRoomID;
        this.mBalance = mBalance;
        balanceText.setText(""+mBalance);

        isClick = true;
        if (mListener != null) {
            // Tells the listener the picker is open; dismiss later sends true.
            mListener.onDismiss(false);
        }

        if (timeSendText != null) {
            timeSendText.setVisibility(View.GONE);
        }

        if (sendText != null) {
            sendText.setVisibility(View.VISIBLE);
        }

        txtSupportGift.setSelected(true);
        txtPackageGift.setSelected(false);
        txtPackageTitle.setVisibility(View.GONE);

        // Cleared before the rebuild; it stays null if no cached gift list exists.
        groupViews = null;
        initGroupView(screenMode);

        getBalabceData(userData, VChatRoomID);
    }

    public void setOnGiftViewCallBack(OnGiftViewCallBack mListener) {
        this.mListener = mListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rootFrame:
                this.dismiss();
                break;
            case R.id.fubiText:
            case R.id.balanceText:
            case R.id.txtBugCoin:
                // Coin and balance taps: with no user data the listener gets code 2; otherwise it
                // gets code 4 and the dialog closes. Both happen only when a listener is set.
                if (userData == null) {
                    if (mListener != null) {
                        mListener.onHttpCode(2);
                    }
                } else {
                    if (mListener != null) {
                        mListener.onHttpCode(4);
                        dismiss();
                    }
                }
                break;
            case R.id.txtSupportGift:
                // Ignored when this tab is already active or within 500 ms of the last switch, so
                // rapid taps don't rebuild the pages twice.
                if (txtSupportGift.isSelected() || (lastClickTime != 0 && System.currentTimeMillis() - lastClickTime <= 500)) {
                    return;
                }
                txtSupportGift.setSelected(true);
                txtPackageGift.setSelected(false);
                txtPackageTitle.setVisibility(View.GONE);
                timeSendText.setVisibility(View.GONE);
                menuLayout.setVisibility(View.GONE);
                sendText.setVisibility(View.VISIBLE);
                // A switch drops the selection and hides the quantity menu before the pages are
                // rebuilt for the other source.
                selectGift = null;
                groupViews = null;
                initGroupView(screenMode);
                // Stamped only after a switch goes through, so ignored taps don't extend the 500
                // ms window.
                lastClickTime = System.currentTimeMillis();
                break;
            case R.id.txtPackageGift:
                // Code 2 is reported only when there is no user data and a listener is set; in
                // every other case the tab switch below runs.
                if (userData == null && mListener != null) {
                    mListener.onHttpCode(2);
                } else {
                    if (txtPackageGift.isSelected() || (lastClickTime != 0 && System.currentTimeMillis() - lastClickTime <= 500)) {
                        return;
                    }
                    txtPackageGift.setSelected(true);
                    txtSupportGift.setSelected(false);
                    txtPackageTitle.setVisibility(View.VISIBLE);
                    timeSendText.setVisibility(View.GONE);
                    menuLayout.setVisibility(View.GONE);
                    sendText.setVisibility(View.VISIBLE);
                    selectGift = null;
                    groupViews = null;
                    // With an empty packageList this fetches the package and rebuilds when the
                    // reply arrives, instead of building now.
                    initGroupView(screenMode);
                    lastClickTime = System.currentTimeMillis();
                }
                break;
            case R.id.sendText:
                if (userData == null && mListener != null) {
                    mListener.onHttpCode(2);
                } else {
                    // A package tab with no items shows only a toast and sends nothing. Only the
                    // first group of packageList is checked.
                    if (txtPackageGift != null && txtPackageGift.isSelected() && (packageList == null
                            || packageList.size() == 0 || packageList.get(0).childlist == null || packageList.get(0).childlist.size() == 0)) {
                        Toast.makeText(mContext, "您的礼物包裹是空的", Toast.LENGTH_SHORT).show();
                        break;
                    }

                    // Without a selection the normal send button stays in place and nothing is
                    // sent.
                    if (selectGift == null) {
                        Toast.makeText(mContext, "请选择礼物", Toast.LENGTH_SHORT).show();
                        sendText.setVisibility(View.VISIBLE);
                        timeSendText.setVisibility(View.GONE);
                        break;
                    }

                    // isClick false means an earlier send is still waiting for its response, so
                    // the tap is ignored.
                    if (isClick) {
                        isClick = false;
                        // A gift with id 0 is not posted. An entity with count 1 and a fixed
                        // context text goes straight to onGiftCallBack with result code 2, balance
                        // 0 and nums 0; isClick is restored only when a listener exists.
                        if (selectGift.id == 0){
                            TCChatEntity entity = new TCChatEntity();
                            entity.setGiftId(selectGift.id);
                            entity.setGiftUrl(selectGift.face);
                            entity.setGiftNumber(1);
                            entity.setGiftPrice(selectGift.price);
                            entity.setGiftName(selectGift.name);
                            entity.setGiftAnim(selectGift.is_animate);
                            entity.setMultiple(selectGift.multiple);
                            entity.setGiftContext("红包");

                            if (mListener != null) {
                                isClick = true;
                                mListener.onGiftCallBack(userData, 2, entity, 0, 0);
                            }

                        }else {
                            // corner_mark 2 gifts offer quantities. The menu is built from
                            // liansonglist and shown, and the guard is released at once because
                            // nothing is sent until a row is tapped.
                            if (selectGift.corner_mark == 2) {
                                setThirdView(menuLayout, selectGift);
                                isClick = true;
                                menuLayout.setVisibility(View.VISIBLE);
                            } else {
                                // Plain gifts send one unit; isRun true makes a successful
                                // response start the resend countdown.
                                isRun = true;
                                setGiftSendData(1, selectGift, null);
                            }
                        }
                    }
                }
                break;
            // Resend during the countdown: sends one more unit of the selection without the
            // isClick guard, and success restarts the countdown from 20.
            case R.id.timeSendText:
                if (selectGift == null) {
                    Toast.makeText(mContext, "请选择礼物", Toast.LENGTH_SHORT).show();
                    sendText.setVisibility(View.VISIBLE);
                    timeSendText.setVisibility(View.GONE);
                    break;
                }
                isRun = true;
                setGiftSendData(1, selectGift, null);
                break;
        }
    }

    /**
     * Rebuilds the quantity menu with one row per liansonglist entry, in list order.
     * removeAllViews runs first so rows don't pile up across openings.
     */
    private void setThirdView(LinearLayout menuLayout, final GiftChildData giftSelect) {
        LayoutInflater mInflater = LayoutInflater.from(mContext);

        menuLayout.removeAllViews();
        for (int index = 0; index < giftSelect.liansonglist.size(); index++) {
            View convertView = mInflater.inflate(R.layout.item_gift_third_menu, null);
            TextView itemText = (TextView)convertView.findViewById(R.id.itemText);
            View lineView = convertView.findViewById(R.id.lineView);
            // The divider is hidden on the first row only.
            lineView.setVisibility(index == 0?View.GONE:View.VISIBLE);
            final GiftThirdData data = giftSelect.liansonglist.get(index);
            // Row text is the count and unit in dark text, followed after a full-width space by
            // nums_txt in grey when that is not empty.
            itemText.setText(Html.fromHtml("<font color='#1b1b1b'>"+data.nums+data.unit+"</font>"+(TextUtils.isEmpty(data.nums_txt)?"":"　<font color='#979797'>"+data.nums_txt+"</font>")));

            menuLayout.addView(convertView);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides the menu, then sends data.nums units of the gift the menu was built
                    // for; selectGift only has to be non-null.
                    menuLayout.setVisibility(View.GONE);
                    if (selectGift != null) {
                        // Countdown only for quantities of 1 or less. For example, nums 66 sets
                        // isRun false, and onVoucherResult skips the countdown for numbers above 1
                        // anyway.
                        isRun = data.nums > 1? false : true;
                        setGiftSendData(data.nums, giftSelect, data);
                    }
                }
            });
        }
    }

    /**
     * Fetches the balance for userData's id, or an empty id when it is null. Both outcomes go to
     * onBalabceResult, a failure with a null response.
     */
    private void getBalabceData(final UserData userData, int VChatRoomID) {
        // A room id of 0 closes the dialog; the spinner and the request below still run.
        if (VChatRoomID == 0) {
            dismiss();
        }

        // The spinner stays visible until onBalabceResult hides it.
        if (animationDrawable != null) {
            loadImage.setImageDrawable(animationDrawable);
            loadImage.setVisibility(View.VISIBLE);
            animationDrawable.start();
        }

        JSONObject json = new JSONObject();
        try {
            json.put("userid", userData == null? "" : userData.getUserid());
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpRequest.getInstance().executePost(false, Constants.API_GET_USER_BALANCE, json, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String response) {
                onBalabceResult(response, userData);
            }
            @Override
            public void onErrorResult(String errorMsg) {
                onBalabceResult(null, userData);
            }
        });
    }
    /**
     * Hides the spinner, then reads error_code, message and data.balance from the reply.
     */
    private void onBalabceResult(String response, final UserData userData) {
        loadImage.setImageDrawable(null);
        loadImage.setVisibility(View.GONE);

        int errorcode = 0;
        String message = "";
        int balance = 0;

        try {
            JSONObject json = new JSONObject(response);
            errorcode = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");

            // Error code 0 without a data object leaves balance at 0, which is then displayed.
            if (errorcode == 0 && RegHelper.getJSONObjectText(json, "data")) {
                JSONObject object = json.getJSONObject("data");
                balance = RegHelper.getJSONInt(object, "balance");
            }

        } catch (Exception e) {
            e.printStackTrace();
            // A null response fails to parse and picks the network-exception text; any other parse
            // failure picks the JSON-exception text. Both set the error to -1.
            errorcode = -1;
            message = mContext.getResources().getString(response == null? R.string.network_exception : R.string.json_exception);
        }

        if (errorcode == 0) {
            balanceText.setText(""+balance);
        } else {
            // Errors are shown only when user data is set.
            if (userData != null) {
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Loads the user's package with userid and token, sent as empty strings without user data.
     * Without a network only a toast is shown and packageList is left as is. isRefresh true
     * rebuilds the pages on success.
     */
    private void getPackageList(final boolean isRefresh) {
        if (!RegHelper.isNetwork(mContext)) {
            Toast.makeText(mContext, R.string.no_network, Toast.LENGTH_SHORT).show();
            return;
        }

        JSONObject json = new JSONObject();
        try {
            json.put("userid", userData == null? "" : userData.getUserid());
            json.put("token", userData == null? "" : userData.getToken());
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpRequest.getInstance().executePost(false, Constants.API_GET_USER_PACKAGE, json, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String response) {
                onPackageResult(response, isRefresh);
            }

            @Override
            public void onErrorResult(String errorMsg) {
                onPackageResult(null, isRefresh);
            }
        });
    }

    private void onPackageResult(String response, boolean isRefresh) {
        int errorcode = 0;
        String message = "";
        int noread = 0;

        // Cleared before parsing. A failure at any point leaves it empty, because the group is
        // added only after every item has parsed.
        packageList.clear();

        try {
            JSONObject json = new JSONObject(response);
            errorcode = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");

            List<GiftChildData> childlist = new ArrayList<GiftChildData>();
            if (errorcode == 0 && RegHelper.getJSONObjectText(json, "data")) {
                json = json.getJSONObject("data");
                noread = RegHelper.getJSONInt(json, "noread");
                JSONArray childArray = new JSONArray(RegHelper.getJSONArrayText(json, "list"));

                for(int indej = 0; indej < childArray.length(); indej++){
                    JSONObject jsonChild = childArray.getJSONObject(indej);

                    int id_c = RegHelper.getJSONInt(jsonChild, "id");
                    String name_c = RegHelper.getJSONString(jsonChild, "name");
                    String face_c = RegHelper.getJSONString(jsonChild, "face");
                    int price_c = RegHelper.getJSONInt(jsonChild, "price");
                    int is_animate_c = RegHelper.getJSONInt(jsonChild, "is_animate");
                    int is_online_c = RegHelper.getJSONInt(jsonChild, "is_online");
                    String multiple_c = RegHelper.getJSONString(jsonChild, "multiple");
                    String desccontent_c = RegHelper.getJSONString(jsonChild, "desccontent");
                    String animate_type_c = RegHelper.getJSONString(jsonChild, "animate_type");
                    String animate_file_c = RegHelper.getJSONString(jsonChild, "animate_file");
                    String animate_file_h_c = RegHelper.getJSONString(jsonChild, "animate_file_h");
                    int corner_mark_c = RegHelper.getJSONInt(jsonChild, "corner_mark");

                    int nums_c = RegHelper.getJSONInt(jsonChild, "nums");
                    String endtime_c = RegHelper.getJSONString(jsonChild, "endtime");

                    JSONArray thirdArray = new JSONArray(RegHelper.getJSONArrayText(jsonChild, "liansong"));
                    List<GiftThirdData> thirdlist = new ArrayList<GiftThirdData>();
                    // Every package item is type 1. setGiftSendData uses this to check remaining
                    // counts, and onVoucherResult uses it to update counts instead of the balance.
                    int giftType = 1;

                    // Each liansong entry becomes one quantity option in the item's menu.
                    for(int indek = 0; indek < thirdArray.length(); indek++){
                        JSONObject jsonThird = thirdArray.getJSONObject(indek);

                        int liansong_id = RegHelper.getJSONInt(jsonThird, "liansong_id");
                        int nums_t = RegHelper.getJSONInt(jsonThird, "nums");
                        String unit_t = RegHelper.getJSONString(jsonThird, "unit");
                        String nums_txt_t = RegHelper.getJSONString(jsonThird, "nums_txt");
                        String desccontent_t = RegHelper.getJSONString(jsonThird, "desccontent");
                        String animate_type_t = RegHelper.getJSONString(jsonThird, "animate_type");
                        String animate_file_t = RegHelper.getJSONString(jsonThird, "animate_file");
                        String animate_file_h_t = RegHelper.getJSONString(jsonThird, "animate_file_h");
                        int is_animate_t = RegHelper.getJSONInt(jsonThird, "is_animate");
                        int is_online_t = RegHelper.getJSONInt(jsonThird, "is_online");

                        thirdlist.add(new GiftThirdData(liansong_id, nums_t, unit_t, nums_txt_t, desccontent_t,
                                animate_type_t, animate_file_t, animate_file_h_t, is_animate_t, is_online_t));
                    }
                    childlist.add(new GiftChildData(id_c, name_c, face_c, price_c, is_animate_c, is_online_c,
                            multiple_c, desccontent_c, animate_type_c, animate_file_c, animate_file_h_c, corner_mark_c, thirdlist, giftType, nums_c, endtime_c));
                }
                // All package items go into one group with id 10020. The parsed list is saved on
                // the app object before GiftUtils.getCheckLocalFiles replaces packageList with its
                // result.
                packageList.add(new GiftGroupData(10020, "包裹", childlist));
                appDefault.savePackageListData(packageList);
                packageList = GiftUtils.getCheckLocalFiles(mContext, packageList);
            } else if (errorcode == 0) {
                packageList.add(new GiftGroupData(10020, "包裹", childlist));
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorcode = -1;
            message = mContext.getResources().getString(response == null? R.string.network_exception : R.string.json_exception);
        }

        if (errorcode == 0) {
            // Here the dot follows the server's noread flag; initGroupView sets it from whether
            // the package has items.
            vPackageDot.setVisibility(noread == 1? View.VISIBLE : View.GONE);
            if (isRefresh) {
                groupViews = null;
                initGroupView(screenMode);
            }
        } else if (errorcode == 2) {
            if (mListener != null) {
                mListener.onHttpCode(errorcode);
            }
        } else {
            if (userData != null) {
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Posts one gift-give request for number units of childData to the recipient in the current
     * room. thirdData is the chosen quantity option or null and is only passed on to
     * onVoucherResult; callers set isRun first. Without user data the buttons are reset and the
     * listener gets code 2.
     */
    public void setGiftSendData(final int number, final GiftChildData childData, final GiftThirdData thirdData) {
        if (userData == null) {
            sendText.setVisibility(View.VISIBLE);
            timeSendText.setVisibility(View.GONE);
            if (mListener != null) {
                mListener.onHttpCode(2);
            }
            return;
        }

        // Package gifts (type 1) may not exceed their remaining count. For example, gitfNums 3
        // with number 10 is refused with a toast and no request.
        if (childData != null && childData.giftType == 1 && (childData.gitfNums <= 0 || number > childData.gitfNums)) {
            Toast.makeText(mContext, "该礼物剩余数量不足..", Toast.LENGTH_SHORT).show();
            return;
        }

        JSONObject json = new JSONObject();
        try {
            json.put("userid", userData == null? "" : userData.getUserid());
            json.put("token", userData == null? "" : userData.getToken());
            json.put("tf_userid", serverUserId);
            json.put("room_id", VChatRoomID);
            json.put("gift_id", childData.id);
            json.put("gifttype", childData.giftType);
            json.put("nums", number);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both success and failure end in onVoucherResult, a failure with a null response.
        HttpRequest.getInstance().executePost(true, Constants.API_GIFT_GIVE, json, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String response) {
                onVoucherResult(response, number, childData, thirdData);
            }
            @Override
            public void onErrorResult(String errorMsg) {
                onVoucherResult(null, number, childData, thirdData);
            }
        });
    }
    /**
     * Handles a gift-give reply, releasing isClick first whatever the outcome. On error code 0 it
     * runs the countdown for single sends, updates package counts or the balance, and reports the
     * gift through onGiftCallBack with code 1. Codes 2 and 3 go to onHttpCode; other errors reset
     * the buttons and show a toast only for quantity-menu sends.
     */
    public void onVoucherResult(String response, int number, GiftChildData childData, GiftThirdData thirdData) {
        int errorcode = 0;
        String message = "";
        int balance = 0;
        int amount_count = 0;
        String desccontent = "";

        isClick = true;

        try {
            JSONObject json = new JSONObject(response);
            errorcode = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");

            if (errorcode == 0 && RegHelper.getJSONObjectText(json, "data")) {
                json = json.getJSONObject("data");

                balance = RegHelper.getJSONInt(json, "balance");
                amount_count = RegHelper.getJSONInt(json, "amount_count");
                desccontent = RegHelper.getJSONString(json, "desccontent");
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorcode = -1;
            message = mContext.getResources().getString(response == null? R.string.network_exception : R.string.json_exception);
        }

        if (errorcode == 0) {
            // Only sends of one unit or less touch the countdown; larger quantity sends leave the
            // buttons as they are.
            if (number <= 1) {
                // INVISIBLE keeps the send button's space in the layout while the countdown button
                // shows.
                sendText.setVisibility(isRun? View.INVISIBLE : View.VISIBLE);
                timeSendText.setVisibility(isRun? View.VISIBLE : View.GONE);
                if (isRun) {
                    // Stopping the old timer before making a new one keeps a single countdown
                    // running, so a resend restarts it from 20 seconds.
                    clearTimer();
                    initTimer();
                    // The first tick fires at once, then one every mOnetime milliseconds.
                    mTimer.schedule(mTimerTask, 0, mOnetime);
                }
            }

            // Package gifts lower their local count; other gifts store the returned balance in
            // mBalance and the label. The returned balance is still passed to the listener in both
            // cases.
            if (childData.giftType == 1) {
                setChangedPackageNums(childData, number);
            } else {
                mBalance = balance;
                balanceText.setText(""+balance);
            }

            if (mListener != null) {
                final TCChatEntity entity = new TCChatEntity();
                entity.setGiftId(childData.id);
                // For quantity-menu sends the name joins the option's count, unit and nums_txt,
                // and the option's animation flag and type replace the gift's.
                entity.setGiftName(thirdData == null? childData.name : thirdData.nums+thirdData.unit+thirdData.nums_txt);
                entity.setGiftUrl(childData.face);
                entity.setGiftNumber(number);
                entity.setGiftPrice(childData.price);
                entity.setGiftAnim(thirdData == null? childData.is_animate : thirdData.is_animate);
                entity.setMultiple(childData.multiple);
                entity.setGiftContext(desccontent);
                entity.setAnimateType(thirdData == null? childData.animate_type : thirdData.animate_type);
                entity.setGiftVersion("1");
                // Result code 1 marks a server-confirmed send; amount_count stays 0 when the data
                // object is missing.
                mListener.onGiftCallBack(userData, 1, entity, balance, amount_count);
            }

        } else if(errorcode == 2 || errorcode == 3){
            sendText.setVisibility(View.VISIBLE);
            timeSendText.setVisibility(View.GONE);
            if (mListener != null) {
                mListener.onHttpCode(errorcode);
            }

        } else {
            sendText.setVisibility(View.VISIBLE);
            timeSendText.setVisibility(View.GONE);
            // A toast appears only when thirdData is set, so a failed single send shows no
            // message.
            if (thirdData != null) {
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Rebuilds the tab pages for the active tab; callers set groupViews to null first. The package
     * tab uses packageList and fetches it first when empty, with the fetch rebuilding on success.
     * The support tab uses the app's cached gift list. A null list leaves the current pages in
     * place.
     */
    private void initGroupView(final int screenMode) {
        List<GiftGroupData> grouplist = null;

        if (txtPackageGift.isSelected()) {
            if (packageList == null || packageList.size() <= 0) {
                getPackageList(true);
                return;
            }
            grouplist = packageList;
            // The empty-state view and the dot are chosen from whether the first group has items.
            vPackageNothing.setVisibility((grouplist.get(0).childlist == null || grouplist.get(0).childlist.size() <= 0)?View.VISIBLE : View.GONE);
            vPackageDot.setVisibility((grouplist.get(0).childlist == null || grouplist.get(0).childlist.size() <= 0)?View.GONE : View.VISIBLE);
            // Selection flags live on the shared gift objects, so they are cleared before new
            // pages are built from them.
            for (GiftGroupData data : grouplist) {
                for (GiftChildData info : data.childlist) {
                    info.giftSelect = false;
                    for (GiftThirdData object : info.liansonglist) {
                        object.thirdSelect = false;
                    }
                }
            }
        } else {
            grouplist = appDefault.getGiftListData();
            vPackageNothing.setVisibility(View.GONE);
        }

        if (grouplist != null) {
            groupViews = new ArrayList<GroupData>();
            for (int index = 0; index < grouplist.size(); index++) {
                final GiftGroupData groupInfo = grouplist.get(index);
                LayoutInflater inflater = LayoutInflater.from(mContext);
                // Each group gets its own inflated page holding an inner pager and a page
                // indicator.
                View groupView = inflater.inflate(screenMode==1?R.layout.dialog_gift_group_item_land:R.layout.dialog_gift_group_item, null);
                ViewPager childViewpager = (ViewPager) groupView.findViewById(R.id.childViewpager);
                PageIndicator childIndicator = (PageIndicator) groupView.findViewById(R.id.childIndicator);
                List<ChildData> childViews = intChildView(childViewpager, childIndicator, groupInfo.childlist, screenMode);
                // Tab entries carry the group's cateid and name.
                groupViews.add(new GroupData(groupView, new TabMenu(groupInfo.cateid, groupInfo.name, 0, null), childViews));
            }

            ViewGroupAdapter groupAdapter = new ViewGroupAdapter(groupViews);
            groupViewpager.setAdapter(groupAdapter);
            groupViewpager.setCurrentItem(0);

            giftTabStrip.setViewPager(groupViewpager);
            // The tab strip is sized at 60 dp per group, converted to pixels by DensityUtil; for
            // example, 3 groups make it 180 dp wide.
            giftTabStrip.getLayoutParams().width =  groupViews.size() * DensityUtil.dp2px(getContext(), 60);

            // The listener reads the groupViews field when a page is selected, so it acts on the
            // latest build.
            groupViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageSelected(int index) {
                    // Clears the selection on every gift of every group and refreshes every grid
                    // page, then stops the countdown and resets the send state, so no selection
                    // carries over between tabs.
                    for (GroupData data : groupViews) {
                        for (ChildData object : data.childViews) {
                            for (GiftChildData info : object.childlist) {
                                info.giftSelect = false;
                            }
                            object.mAdapter.updateGiftData(object.childlist);
                        }
                    }

                    isRun = false;
                    clearTimer();
                    sendText.setVisibility(View.VISIBLE);
                    timeSendText.setVisibility(View.GONE);
                    isClick = true;
                    selectGift = null;
                    menuLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Splits one group's gifts into grid pages of pageNums items, wires each page's item clicks
     * and the inner pager, and returns the pages. A null list returns an empty list and leaves the
     * pager and indicator untouched; an empty list gives zero pages.
     */
    private List<ChildData> intChildView(ViewPager childViewpager, final PageIndicator childIndicator, final List<GiftChildData> childlist, final int screenMode) {
        List<ChildData> childDatas = new ArrayList<GiftViewDialog.ChildData>();

        if (childlist != null) {
            int pageNums = screenMode == 1? PAGENUM_LAND : PAGENUM_PORT;

            // index moves ahead by a page before each page is built, so the loop makes ceil(size /
            // pageNums) pages. For example, 19 gifts give 3 pages of 8, 8 and 3.
            for (int index = 0; index < childlist.size();) {
                index = index + pageNums;
                LayoutInflater mInflater = LayoutInflater.from(mContext);
                final GridView mGridView = (GridView) mInflater.inflate(R.layout.item_dialog_giftview_child, null);
                mGridView.setNumColumns(screenMode == 1? PAGENUM_LAND : PAGENUM_PORT/2);
                // is8 is true when at least a full page remains; otherwise lastSize is what is
                // left, for example 19 - 2 * 8 = 3 on the third page.
                boolean is8 = childlist.size() - childDatas.size() * pageNums >= pageNums;
                int lastSize = childlist.size() - childDatas.size() * pageNums;

                // Each adapter gets the whole list together with its page index, page size and
                // item count.
                final GiftGridAdapter mAdapter = new GiftGridAdapter(mContext, appDefault, childlist, childDatas.size(), pageNums, is8?pageNums : lastSize, screenMode);
                mGridView.setAdapter(mAdapter);
                mAdapter.setOnGridItemListener(new GiftGridAdapter.OnGridItemListener() {
                    @Override
                    public void onGridItemClick(GiftChildData gift) {
                        // Exactly one gift of this group is marked selected, compared by identity.
                        // Only this page's adapter is refreshed; other pages refresh when swiped
                        // to.
                        selectGift = gift;
                        for (GiftChildData object : childlist) {
                            object.giftSelect = object == gift;
                        }
                        mAdapter.updateGiftData(childlist);

                        // A new selection cancels a running countdown and re-arms the send button
                        // and guard.
                        isRun = false;
                        clearTimer();
                        sendText.setVisibility(View.VISIBLE);
                        timeSendText.setVisibility(View.GONE);

                        isClick = true;
                        menuLayout.setVisibility(View.GONE);
                    }
                });
                // Every page of the group shares the same childlist reference, which
                // setChangedPackageNums relies on.
                childDatas.add(new ChildData(mGridView, mAdapter, childlist));
            }

            childIndicator.setPageCount(childDatas.size());
            final List<ChildData> itemDatas = childDatas;
            ViewChildAdapter childAdapter = new ViewChildAdapter(childDatas);
            childViewpager.setAdapter(childAdapter);
            childViewpager.setCurrentItem(0);

            childViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageSelected(int index) {
                    // Swiping to another page of the group clears its selection and refreshes the
                    // page shown, so a gift selected on one page isn't sent from another.
                    childIndicator.setPageIndex(index);
                    final ChildData data = itemDatas.get(index);
                    for (GiftChildData object : childlist) {
                        object.giftSelect = false;
                    }
                    data.mAdapter.updateGiftData(childlist);

                    isRun = false;
                    clearTimer();
                    sendText.setVisibility(View.VISIBLE);
                    timeSendText.setVisibility(View.GONE);
                    menuLayout.setVisibility(View.GONE);

                    isClick = true;
                    selectGift = null;
                }
            });
        }
        return childDatas;
    }

    /**
     * Outer pager adapter over prebuilt group pages. instantiateItem attaches a stored view and
     * returns it as the key, and destroyItem detaches it, so views are reused rather than inflated
     * again. It also supplies each tab's TabMenu to PagerTabStrip.
     */
    private class ViewGroupAdapter extends PagerAdapter implements PagerTabStrip.IconTabProvider {

        List<GroupData> itemDatas = null;
        public ViewGroupAdapter(List<GroupData> itemDatas) {
            this.itemDatas = itemDatas;
        }
        @Override
        public int getCount() {
            return itemDatas.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return itemDatas.get(position).tabMenu.menuTitle;
        }

        /**
         * Returns the grid adapter of page index in group position, or null when either index is
         * out of range.
         */
        public GiftGridAdapter getGridAdapter(int position, int index) {
            GiftGridAdapter mAdapter = null;
            try {
                GroupData data = itemDatas.get(position);
                ChildData value = data.childViews.get(index);
                mAdapter = value.mAdapter;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mAdapter;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(itemDatas.get(position).groupView);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(itemDatas.get(position).groupView);
            return itemDatas.get(position).groupView;
        }

        @Override
        public TabMenu getIconTab(int position) {
            return itemDatas.get(position).tabMenu;
        }
    }
    /**
     * One outer tab: its inflated page, its tab entry and its inner grid pages.
     */
    private class GroupData {
        View groupView = null;
        TabMenu tabMenu = null;
        List<ChildData> childViews = null;

        public GroupData(View groupView, TabMenu tabMenu, List<ChildData> childViews) {
            this.groupView = groupView;
            this.tabMenu = tabMenu;
            this.childViews = childViews;
        }
    }

    /**
     * Inner pager adapter over one group's prebuilt grid views, attached and detached the same way
     * as in ViewGroupAdapter.
     */
    private class ViewChildAdapter extends PagerAdapter {

        List<ChildData> itemDatas = null;
        public ViewChildAdapter(List<ChildData> itemDatas) {
            this.itemDatas = itemDatas;
        }
        @Override
        public int getCount() {
            return itemDatas.size();
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(itemDatas.get(position).childView);
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(itemDatas.get(position).childView);
            return itemDatas.get(position).childView;
        }
    }
    /**
     * One grid page. childlist is the whole group's list, shared with the group's other pages, not
     * only the items on this page.
     */
    private class ChildData {
        View childView = null;
        GiftGridAdapter mAdapter = null;
        List<GiftChildData> childlist = null;

        public ChildData(View childView, GiftGridAdapter mAdapter,
                         List<GiftChildData> childlist) {
            this.childView = childView;
            this.mAdapter = mAdapter;
            this.childlist = childlist;
        }
    }

    /**
     * After a successful package send, takes num off the local count of every package entry with
     * childData's id. An entry that reaches exactly zero is removed from the shared list and the
     * whole view is rebuilt from packageList; otherwise the page's adapter is refreshed. For
     * example, a count of 5 minus 2 leaves 3, while a count of 1 minus 1 removes the entry.
     */
    private void setChangedPackageNums(GiftChildData childData, int num) {
        if (groupViews != null) {
            Iterator<GroupData> iterator = groupViews.iterator();
            while (iterator.hasNext()) {
                List<GiftChildData> doneList = null;
                for (ChildData object : iterator.next().childViews) {
                    boolean isZearo = false;
                    // Walks backwards so a removal does not shift items not yet visited. Pages
                    // sharing an already counted list are only refreshed.
                    for (int index = object.childlist == doneList? -1 : object.childlist.size() -1; index >= 0; index--) {
                        GiftChildData value = object.childlist.get(index);
                        if (value.id == childData.id) {
                            value.gitfNums = value.gitfNums - num;
                            // setGiftSendData refuses numbers above the count, so a send through
                            // it lands on zero at the lowest.
                            if (value.gitfNums == 0) {
                                object.childlist.remove(index);
                                isZearo = true;
                            }
                        }
                    }
                    doneList = object.childlist;

                    if (isZearo) {
                        groupViews = null;
                        initGroupView(screenMode);
                    } else {
                        object.mAdapter.updateGiftData(object.childlist);
                    }
                }
            }
        }
    }

    /**
     * Resets the time left to 20000 ms and makes a new daemon Timer and task. The task only posts
     * COUNTTIME, so views change on mHandler's thread; scheduling is left to the caller.
     */
    private void initTimer() {
        Totaltime = mTotaltime;
        mTimer = new Timer(true);
        mTimerTask =  new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(COUNTTIME);
            }
        };
    }

    /**
     * Cancels and drops the task and timer. It can be called when neither exists, as the reset
     * paths do.
     */
    private void clearTimer() {
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Closes the dialog, stops the countdown, clears the selection and the quantity menu, then
     * notifies the listener with onDismiss(true).
     */
    @Override
    public void dismiss() {
        super.dismiss();
        clearTimer();
        selectGift = null;
        menuLayout.setVisibility(View.GONE);
        if (mListener != null) {
            mListener.onDismiss(true);
        }
    }

}
