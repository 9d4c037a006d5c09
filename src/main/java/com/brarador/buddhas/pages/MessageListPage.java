/*
 * Shows a two-tab message screen: tab 0 lists private messages and tab 1 lists system notices,
 * each in its own pull-to-refresh ListView backed by an inner adapter over a list of plain row
 * objects. Choosing a tab through PagesLayout starts a refresh on that tab's layout, whose
 * listener posts the user's id, token and page number and feeds the JSON reply into onMessResult
 * or onSystemResult, which fill the list and build the adapter on the first success. The text of
 * editText doubles as the edit-mode state that the check boxes, the batch delete and the back key
 * all read, with checkNum counting checked rows. Single-row, batch and clear-all deletes use
 * similar request and result pairs that either reload or empty the list, and an error_code of 2
 * clears the stored user and opens the login page.
 */
package com.brarador.buddhas.pages;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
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
import com.brarador.buddhas.dialog.DynamicDelDialog;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.tencent.LivePublishActivity;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.utils.AppUtils;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.PagesLayout;
import com.brarador.buddhas.widget.twink.RefreshListenerAdapter;
import com.brarador.buddhas.widget.twink.TwinklingRefreshLayout;
import com.brarador.buddhas.widget.twink.footer.LoadingView;
import com.brarador.buddhas.widget.twink.header.LoadingHView;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Row state lives in the activity's own lists; the adapters hold the same list references, so
 * edits made to msgdatalist or sysdatalist appear after notifyDataSetChanged without being copied
 * anywhere.
 */
public class MessageListPage extends BaseActivity {
    /**
     * Request codes for startActivityForResult; onActivityResult reloads the message list after
     * REQUEST_LOGIN or REQUEST_MESSAGE_REPLY returns RESULT_OK with a true flag extra, and the
     * system list after REQUEST_MESSAGE_SYSTEM does.
     */
    private final static int REQUEST_LOGIN = 1;
    private final static int REQUEST_MESSAGE_REPLY = 2;
    private final static int REQUEST_MESSAGE_SYSTEM = 3;
    /**
     * Number of rows checked in edit mode, shared by both setItemSelected overloads; it is reset
     * to 0 each time edit mode starts and decides between the delete and cancel labels.
     */
    private int checkNum;
    /**
     * The label of editText is the edit-mode state: "编辑" means not editing, "取消" means editing
     * with nothing checked and "删除" means editing with at least one row checked. The click handler
     * and onBackPressed compare against these exact strings, so changing the wording means
     * changing every comparison.
     */
    TextView deleteText = null, editText = null;
    FrameLayout msgFrame = null;
    ImageView msgImage = null;
    FrameLayout systemFrame = null;
    ImageView systemIamge = null;
    PagesLayout tabLayout = null;
    TwinklingRefreshLayout freshMLayout = null;
    ListView listMView = null;
    TwinklingRefreshLayout freshSLayout = null;
    ListView listSView = null;
    ImageView loadImage = null;
    LinearLayout dataLayout = null;
    TextView dataText = null;
    LinearLayout networkLayout = null;
    TextView networkBttn = null;
    /**
     * Each adapter keeps the list object it was built with, and updateListData is always given
     * that same reference back; replacing the field instead of clearing it would leave the adapter
     * showing the old list until the next updateListData call.
     */
    MessageAdapter msgAdapter = null;
    List<MessageObject> msgdatalist = null;
    SystemAdapter sysAdapter = null;
    List<SystemObject> sysdatalist = null;
    LoadingDialog loadDialog = null;
    /**
     * Cleared by the first result of each tab, success or not, so the full-screen loadImage
     * animation shows only for that tab's first request; later loads rely on the refresh header
     * and footer.
     */
    boolean msgFirst = true;
    boolean sysFirst = true;
    int msgPageNum = 1;
    int sysPageNum = 1;
    int itemWidth = 0;
    /**
     * Paging cursor shared by both tabs: load_page is the page last requested and curr_page the
     * page last applied, both starting at 0. A refresh asks for PAGE_FROM and a load-more for
     * curr_page + 1, so a load-more before any success also asks for page 1; curr_page moves only
     * on a successful result.
     */
    int PAGE_FROM = 1, load_page = PAGE_FROM - 1, curr_page = PAGE_FROM - 1;
    int PAGE_SIZE = 10;
    DynamicDelDialog dynamicDelDialog = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_list_page);
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
        loadDialog = new LoadingDialog(this);
        dynamicDelDialog = new DynamicDelDialog(this);
        itemWidth = getResources().getDimensionPixelSize(R.dimen.width60);
        msgdatalist = new ArrayList<MessageObject>();
        sysdatalist = new ArrayList<SystemObject>();
        ImageView appBack = (ImageView) findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.appTitle)).setText("消息");
        editText = (TextView) findViewById(R.id.editText);
        deleteText = (TextView) findViewById(R.id.deleteText);
        msgFrame = (FrameLayout) findViewById(R.id.msgFrame);
        msgImage = (ImageView) findViewById(R.id.msgImage);
        systemFrame = (FrameLayout) findViewById(R.id.systemFrame);
        systemIamge = (ImageView) findViewById(R.id.systemIamge);
        tabLayout = (PagesLayout) findViewById(R.id.tabLayout);
        freshMLayout = (TwinklingRefreshLayout) findViewById(R.id.freshMLayout);
        listMView = (ListView) findViewById(R.id.listMView);
        freshSLayout = (TwinklingRefreshLayout) findViewById(R.id.freshSLayout);
        listSView = (ListView) findViewById(R.id.listSView);
        loadImage = (ImageView) findViewById(R.id.loadImage);
        dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
        dataText = (TextView) findViewById(R.id.dataText);
        networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
        networkBttn = (TextView) findViewById(R.id.networkBttn);
        // Called with the new tab index; the selected flags of msgFrame and systemFrame are what
        // every other handler reads to tell which tab is active. The chosen layout's startRefresh
        // leads to its onRefresh listener below, which requests page 1, and the label is reset to
        // edit.
        tabLayout.setOnPagesListener(new PagesLayout.OnPagesListener() {
            @Override
            public void onPageChange(int position) {
                msgFrame.setSelected(position == 0);
                systemFrame.setSelected(position == 1);
                if (msgFrame.isSelected()) {
                    msgPageNum = 1;
                    freshMLayout.startRefresh();
                    editText.setText("编辑");
                }
                if (systemFrame.isSelected()) {
                    sysPageNum = 1;
                    freshSLayout.startRefresh();
                    editText.setText("编辑");
                }
            }
        });
        // Frame clicks log an event through AppUtils.onUmengEvent and hand the switch to
        // tabLayout; the frame selection flags are set in onPageChange.
        msgFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.onUmengEvent(MessageListPage.this, "message_message_message");
                tabLayout.setPosition(0);
            }
        });
        systemFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.onUmengEvent(MessageListPage.this, "message_system_message");
                tabLayout.setPosition(1);
            }
        });
        // The message tab is marked selected here so the edit and delete handlers see an active
        // tab from the start.
        msgFrame.setSelected(true);
        systemFrame.setSelected(false);
        tabLayout.setPosition(0);
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until the active tab's adapter exists, that is until its first
                // successful load; because the label can leave edit only past this guard, the
                // notifyDataSetChanged calls here and in onBackPressed always find an adapter.
                if (msgFrame.isSelected() && msgAdapter == null ||
                        systemFrame.isSelected() && sysAdapter == null) return;
                switch (editText.getText().toString()) {
                    // Entering edit mode: every row of the active tab gets isSelected true, which
                    // makes getView show its check box, and selected 0 so no row starts checked;
                    // checkNum is reset to match.
                    case "编辑":
                        if (msgFrame.isSelected()) {
                            for (MessageObject data : msgdatalist) {
                                data.isSelected = true;
                                data.selected = 0;
                            }
                            msgAdapter.notifyDataSetChanged();
                        } else if (systemFrame.isSelected()) {
                            for (SystemObject data : sysdatalist) {
                                data.isSelected = true;
                                data.selected = 0;
                            }
                            sysAdapter.notifyDataSetChanged();
                        }
                        editText.setText("取消");
                        checkNum = 0;
                        // Pull-to-refresh is turned off on both lists while check boxes are shown,
                        // so a reload cannot replace rows mid-selection. It is turned back on when
                        // edit mode ends.
                        freshMLayout.setEnableRefresh(false);
                        freshSLayout.setEnableRefresh(false);
                        break;
                    // Reached only after setItemSelected set the delete label, so at least one row
                    // was checked. The label returns to edit and refresh is re-enabled before the
                    // request; the batch goes out with type 0, so the delete method builds the id
                    // list from rows whose selected is 1 and ignores the null row argument.
                    case "删除":
                        if (msgFrame.isSelected()) {
                            if (msgdatalist.size() > 0) {
                                editText.setText("编辑");
                                freshMLayout.setEnableRefresh(true);
                                freshSLayout.setEnableRefresh(true);
                                setDeleteRead(null, 0);
                            } else doToast("无消息可删除");
                        } else if (systemFrame.isSelected()) {
                            if (sysdatalist.size() > 0) {
                                editText.setText("编辑");
                                freshMLayout.setEnableRefresh(true);
                                freshSLayout.setEnableRefresh(true);
                                setSystemRead(null, 0);
                            } else doToast("无消息可删除");
                        }
                        break;
                    // Leaves edit mode: rows of the active tab get isSelected false so their check
                    // boxes hide, and refresh is re-enabled on both layouts.
                    case "取消":
                        if (msgFrame.isSelected()) {
                            for (MessageObject data : msgdatalist) {
                                data.isSelected = false;
                                data.selected = 0;
                            }
                            msgAdapter.notifyDataSetChanged();
                        } else if (systemFrame.isSelected()) {
                            for (SystemObject data : sysdatalist) {
                                data.isSelected = false;
                                data.selected = data.selected == 1 ? 0 : 1;
                            }
                            sysAdapter.notifyDataSetChanged();
                        }
                        editText.setText("编辑");
                        freshMLayout.setEnableRefresh(true);
                        freshSLayout.setEnableRefresh(true);
                        break;
                }
            }
        });
        // The header delete is a clear-all for the active tab, separate from the per-row batch:
        // after the user confirms in dynamicDelDialog, setMDelectData or setSDelectData asks the
        // server to drop every item of that kind. Message and buttons are set again on each click
        // because the one dialog instance serves both tabs.
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (msgFrame.isSelected()) {
                    if (msgdatalist.size() > 0) {
                        dynamicDelDialog.setMessage("是否确认清空消息？");
                        dynamicDelDialog.setCloseButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        dynamicDelDialog.setPositiveButton("清空", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setMDelectData();
                                dialog.dismiss();
                            }
                        });
                        dynamicDelDialog.show();
                    } else doToast("无消息可删除");
                }
                if (systemFrame.isSelected()) {
                    if (sysdatalist.size() > 0) {
                        dynamicDelDialog.setMessage("是否确认清空消息？");
                        dynamicDelDialog.setCloseButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        dynamicDelDialog.setPositiveButton("清空", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setSDelectData();
                                dialog.dismiss();
                            }
                        });
                        dynamicDelDialog.show();
                    } else doToast("无消息可删除");
                }
            }
        });
        // Retry always reloads the message list, whichever tab is showing.
        networkBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMessageList(true);
            }
        });
        // Pull-down maps to a page-1 reload and pull-up to the next page; the boolean travels to
        // the result handler, where it chooses between clearing and appending and between
        // finishRefreshing and finishLoadmore.
        freshMLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                getMessageList(true);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                getMessageList(false);
            }
        });
        freshSLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                getSystemList(true);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                getSystemList(false);
            }
        });
        LoadingHView headSView = new LoadingHView(this);
        freshMLayout.setHeaderView(headSView);
        freshMLayout.setFloatRefresh(false);
        // Only freshMLayout is refreshed here; freshSLayout is first refreshed from onPageChange
        // when tab 1 is chosen.
        freshMLayout.startRefresh();
        LoadingView footMView = new LoadingView(this);
        freshMLayout.setBottomView(footMView);
        LoadingHView headView = new LoadingHView(this);
        freshSLayout.setHeaderView(headView);
        freshSLayout.setFloatRefresh(false);
        LoadingView footView = new LoadingView(this);
        freshSLayout.setBottomView(footView);
    }

    @Override
    public void onBackPressed() {
        // While the label is anything but edit, back leaves edit mode instead of closing: rows of
        // the active tab are unchecked and lose their check boxes, and checkNum is left as is
        // until the next entry into edit mode zeroes it.
        if (!editText.getText().toString().equals("编辑")) {
            if (msgFrame.isSelected()) {
                for (MessageObject data : msgdatalist) {
                    data.isSelected = false;
                    data.selected = 0;
                }
                msgAdapter.notifyDataSetChanged();
                editText.setText("编辑");
            } else if (systemFrame.isSelected()) {
                for (SystemObject data : sysdatalist) {
                    data.isSelected = false;
                    data.selected = 0;
                }
                sysAdapter.notifyDataSetChanged();
                editText.setText("编辑");
            }
            freshMLayout.setEnableRefresh(true);
            freshSLayout.setEnableRefresh(true);
        } else finish();
    }

    @Override
    protected void onDestroy() {
        // Runs on every close, whether or not anything was read or deleted, so the receiver
        // registered under FragmentFirst is told of a change each time.
        super.onDestroy();
        App application = (App) getApplication();
        application.changedFragemtData("FragmentFirst", "MessageChanged");
    }

    /**
     * Requests one page of private messages. Offline, it only shows networkLayout and returns, so
     * no result handler runs. Without a stored user the id and token are sent as empty strings
     * instead of skipping the call.
     */
    public void getMessageList(boolean refresh) {
        networkLayout.setVisibility(RegHelper.isNetwork(this) ? View.GONE : View.VISIBLE);
        networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));
        if (!RegHelper.isNetwork(this)) return;
        if (msgFirst) {
            final AnimationDrawable animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.ic_loading);
            loadImage.setImageDrawable(animationDrawable);
            loadImage.setVisibility(View.VISIBLE);
            animationDrawable.start();
        }
        JSONObject jsonObject = new JSONObject();
        App application = (App) getApplication();
        final UserData userData = application.getUserData();
        // The page is recorded before sending; e.g. with curr_page 2, a refresh sets load_page 1
        // and a load-more sets 3. The result handler reads this field again rather than a value
        // captured for this request.
        load_page = refresh ? PAGE_FROM : curr_page + 1;
        try {
            jsonObject.put("userid", userData == null ? "" : userData.getUserid());
            jsonObject.put("token", userData == null ? "" : userData.getToken());
            jsonObject.put("page", load_page);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both callbacks route to onMessResult; a failure passes null, which the handler turns
        // into the network-error message.
        HttpRequest.getInstance().executePost(false, Constants.API_MESSAGE_LIST, jsonObject, new HttpRequest.ResultListener() {

            @Override
            public void onRightResult(String result) {
                onMessResult(result, refresh);
            }

            @Override
            public void onErrorResult(String result) {
                onMessResult(null, refresh);
            }
        });
    }

    /**
     * Applies a page of messages to the list; the first-load spinner is cleared whatever the
     * outcome.
     */
    public void onMessResult(String result, boolean refresh) {
        if (msgFirst) {
            loadImage.setImageDrawable(null);
            loadImage.setVisibility(View.GONE);
            msgFirst = false;
        }
        // Applies the reply only while load_page is the first page or one past curr_page.
        // load_page holds the latest request, not the one answering: with curr_page 2 a load-more
        // sets load_page 3, its reply passes and sets curr_page to 3; a further reply with no new
        // request then sees 3, not 4, and is ignored, while any reply after a refresh passes
        // because load_page is 1.
        if (load_page == PAGE_FROM || load_page == curr_page + 1) {
            int error_code;
            String message;
            try {
                // A null result fails this parse and drops into the catch, where the null test
                // picks the network message over the JSON one; any exception, including one while
                // reading rows after error_code was 0, ends as error_code -1.
                JSONObject jsonObject = new JSONObject(result);
                error_code = jsonObject.getInt("error_code");
                message = RegHelper.getJSONString(jsonObject, "message");
                if (error_code == 0) {
                    // A refresh clears before appending, so page 1 replaces the list; a load-more
                    // appends, e.g. 10 rows followed by 10 more gives 20.
                    if (refresh) msgdatalist.clear();
                    String dataText = RegHelper.getJSONArrayText(jsonObject, "data");
                    JSONArray jsonReps = new JSONArray(dataText);
                    for (int i = 0; i < jsonReps.length(); i++) {
                        JSONObject object = jsonReps.getJSONObject(i);
                        // Each row is built with selected 0 and the constructor sets isSelected
                        // false, so fresh rows arrive unchecked and outside edit mode even if edit
                        // mode was on.
                        MessageObject data = new MessageObject(RegHelper.getJSONInt(object, "id"),
                                RegHelper.getJSONInt(object, "uid"), RegHelper.getJSONInt(object, "touid"),
                                RegHelper.getJSONString(object, "nickname"), RegHelper.getJSONString(object, "picurl"),
                                RegHelper.getJSONString(object, "content"), RegHelper.getJSONString(object, "addtime"),
                                RegHelper.getJSONInt(object, "reply"), RegHelper.getJSONInt(object, "status"), 0,
                                RegHelper.getJSONInt(object, "no_read_num"));
                        msgdatalist.add(data);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                error_code = -1;
                message = getResources().getString(result == null ?
                        R.string.network_exception : R.string.json_exception);
            }
            if (refresh) freshMLayout.finishRefreshing();
            else freshMLayout.finishLoadmore();
            if (error_code == 0) {
                // The empty view and the edit button follow the list size: an empty result shows
                // the shared dataLayout with the generic no-data text and hides editText.
                dataLayout.setVisibility(msgdatalist.size() > 0 ? View.GONE : View.VISIBLE);
                dataText.setText("暂无数据");
                dataText.setTextColor(getResources().getColor(R.color.color979797));
                editText.setVisibility(msgdatalist.size() > 0 ? View.VISIBLE : View.GONE);
                // The adapter is built on the first successful result, which is also the point
                // from which the edit handler's null guard lets edit mode start for this tab.
                if (msgAdapter == null) {
                    msgAdapter = new MessageAdapter(this, msgdatalist);
                    listMView.setAdapter(msgAdapter);
                } else msgAdapter.updateListData(msgdatalist);
                // The cursor advances only here, so a failed load-more asks for the same page
                // again next time.
                curr_page = load_page;
            } else {
                // On error_code 2 the login page is opened under REQUEST_LOGIN, and its OK result
                // with a true login extra reloads the message list in onActivityResult.
                if (error_code == 2) {
                    App application = (App) getApplication();
                    application.setUserData(null);
                    Intent intent = new Intent(this, LoginPage.class);
                    startActivityForResult(intent, REQUEST_LOGIN);
                }
                doToast(message);
            }
        }
    }

    /**
     * Deletes messages by id. type 0 is the batch from edit mode: ids of rows with selected 1 are
     * joined with a trailing comma, e.g. ids 5 and 9 give "5,9,", and data may be null. Any other
     * type sends the single data.id from a row's swipe delete. The loading dialog stays up until
     * onMDeleteResult dismisses it.
     */
    private void setDeleteRead(MessageObject data, int type) {
        if (!RegHelper.isNetwork(getApplication())) {
            doToast(R.string.no_network);
            return;
        }
        loadDialog.setLoadingMsg("删除中...");
        loadDialog.show();
        JSONObject jsonObject = new JSONObject();
        App application = (App) getApplication();
        UserData userData = application.getUserData();
        StringBuffer stringBuilder = new StringBuffer();
        for (int i = 0; i < msgdatalist.size(); i++) {
            MessageObject item = msgdatalist.get(i);
            if (item.selected == 1) {
                stringBuilder.append(item.id).append(",");
            }
        }
        String delid = stringBuilder.toString();
        try {
            jsonObject.put("userid", userData.getUserid());
            jsonObject.put("token", userData.getToken());
            jsonObject.put("messageid", type == 0 ? delid : data.id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequest.getInstance().executePost(false, Constants.API_MESSAGE_CHANGE, jsonObject, new HttpRequest.ResultListener() {

            @Override
            public void onRightResult(String result) {
                onMDeleteResult(result);
            }

            @Override
            public void onErrorResult(String result) {
                onMDeleteResult(null);
            }
        });
    }

    /**
     * On success shows the server message and reloads page 1, which rebuilds every row with
     * isSelected false and so also hides edit-mode check boxes. On error_code 2 the login page is
     * opened with plain startActivity, so no reload follows a successful login here.
     */
    private void onMDeleteResult(String result) {
        loadDialog.dismiss();
        int error_code;
        String message;
        try {
            JSONObject jsonObject = new JSONObject(result);
            error_code = jsonObject.getInt("error_code");
            message = RegHelper.getJSONString(jsonObject, "message");
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = getResources().getString(result == null ?
                    R.string.network_exception : R.string.json_exception);
        }
        if (error_code == 0) {
            doToast(message);
            getMessageList(true);
        } else {
            if (error_code == 2) {
                App application = (App) getApplication();
                application.setUserData(null);
                Intent intent = new Intent(this, LoginPage.class);
                startActivity(intent);
            }
            doToast(message);
        }
    }

    /**
     * Same flow as getMessageList for system notices; paging uses the same load_page and curr_page
     * fields as the message tab.
     */
    public void getSystemList(boolean refresh) {
        networkLayout.setVisibility(RegHelper.isNetwork(this) ? View.GONE : View.VISIBLE);
        if (!RegHelper.isNetwork(this)) return;
        if (sysFirst) {
            final AnimationDrawable animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.ic_loading);
            loadImage.setImageDrawable(animationDrawable);
            loadImage.setVisibility(View.VISIBLE);
            animationDrawable.start();
        }
        JSONObject jsonObject = new JSONObject();
        App application = (App) getApplication();
        final UserData userData = application.getUserData();
        load_page = refresh ? PAGE_FROM : curr_page + 1;
        try {
            jsonObject.put("userid", userData == null ? "" : userData.getUserid());
            jsonObject.put("token", userData == null ? "" : userData.getToken());
            jsonObject.put("page", load_page);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequest.getInstance().executePost(false, Constants.API_SYSTEM_LIST, jsonObject, new HttpRequest.ResultListener() {

            @Override
            public void onRightResult(String result) {
                onSystemResult(result, refresh);
            }

            @Override
            public void onErrorResult(String result) {
                onSystemResult(null, refresh);
            }
        });
    }

    /**
     * Mirrors onMessResult for system notices, with the same page test, clear-or-append rule,
     * empty view handling and error_code 2 login path.
     */
    public void onSystemResult(String result, boolean refresh) {
        if (sysFirst) {
            loadImage.setImageDrawable(null);
            loadImage.setVisibility(View.GONE);
            sysFirst = false;
        }
        if (load_page == PAGE_FROM || load_page == curr_page + 1) {
            int error_code;
            String message;
            try {
                JSONObject jsonObject = new JSONObject(result);
                error_code = jsonObject.getInt("error_code");
                message = RegHelper.getJSONString(jsonObject, "message");
                if (error_code == 0) {
                    if (refresh) sysdatalist.clear();
                    String dataText = RegHelper.getJSONArrayText(jsonObject, "data");
                    JSONArray jsonReps = new JSONArray(dataText);
                    for (int i = 0; i < jsonReps.length(); i++) {
                        JSONObject object = jsonReps.getJSONObject(i);
                        // topage is kept for the row tap, where 0 opens the notice detail and any
                        // other value goes to setItemClick.
                        SystemObject data = new SystemObject(RegHelper.getJSONInt(object, "mid"),
                                RegHelper.getJSONInt(object, "userid"), RegHelper.getJSONString(object, "title"),
                                RegHelper.getJSONString(object, "content"), RegHelper.getJSONInt(object, "guanlianid"),
                                RegHelper.getJSONInt(object, "topage"), RegHelper.getJSONString(object, "addtime"),
                                RegHelper.getJSONInt(object, "status"), RegHelper.getJSONString(object, "picurl"), 0);
                        sysdatalist.add(data);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                error_code = -1;
                message = getResources().getString(result == null ?
                        R.string.network_exception : R.string.json_exception);
            }
            if (refresh) freshSLayout.finishRefreshing();
            else freshSLayout.finishLoadmore();
            if (error_code == 0) {
                dataLayout.setVisibility(sysdatalist.size() > 0 ? View.GONE : View.VISIBLE);
                dataText.setText("暂无数据");
                dataText.setTextColor(getResources().getColor(R.color.color979797));
                editText.setVisibility(sysdatalist.size() > 0 ? View.VISIBLE : View.GONE);
                if (sysAdapter == null) {
                    sysAdapter = new SystemAdapter(this, sysdatalist);
                    listSView.setAdapter(sysAdapter);
                } else sysAdapter.updateListData(sysdatalist);
                curr_page = load_page;
            } else {
                if (error_code == 2) {
                    App application = (App) getApplication();
                    application.setUserData(null);
                    Intent intent = new Intent(this, LoginPage.class);
                    startActivityForResult(intent, REQUEST_LOGIN);
                }
                doToast(message);
            }
        }
    }

    /**
     * System counterpart of setDeleteRead: type 0 sends the checked rows' mid values joined with
     * trailing commas, any other type the one row's mid, under the key mid.
     */
    private void setSystemRead(SystemObject sys, int type) {
        if (!RegHelper.isNetwork(getApplication())) {
            doToast(R.string.no_network);
            return;
        }
        loadDialog.setLoadingMsg("删除中...");
        loadDialog.show();
        JSONObject jsonObject = new JSONObject();
        App application = (App) getApplication();
        UserData userData = application.getUserData();
        StringBuffer stringBuilder = new StringBuffer();
        for (int i = 0; i < sysdatalist.size(); i++) {
            SystemObject item = sysdatalist.get(i);
            if (item.selected == 1) {
                stringBuilder.append(item.mid).append(",");
            }
        }
        String delid = stringBuilder.toString();
        try {
            jsonObject.put("userid", userData.getUserid());
            jsonObject.put("token", userData.getToken());
            jsonObject.put("mid", type == 0 ? delid : sys.mid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequest.getInstance().executePost(false, Constants.API_SYSTEM_DEL, jsonObject, new HttpRequest.ResultListener() {

            @Override
            public void onRightResult(String result) {
                onSDeleteResult(result);
            }

            @Override
            public void onErrorResult(String result) {
                onSDeleteResult(null);
            }
        });
    }

    /**
     * On success reloads system notices from page 1; error_code 2 opens the login page without a
     * request code, so onActivityResult does not reload afterwards.
     */
    private void onSDeleteResult(String result) {
        loadDialog.dismiss();
        int error_code;
        String message;
        try {
            JSONObject jsonObject = new JSONObject(result);
            error_code = jsonObject.getInt("error_code");
            message = RegHelper.getJSONString(jsonObject, "message");
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = getResources().getString(result == null ?
                    R.string.network_exception : R.string.json_exception);
        }
        if (error_code == 0) {
            doToast(message);
            getSystemList(true);
        } else {
            if (error_code == 2) {
                App application = (App) getApplication();
                application.setUserData(null);
                Intent intent = new Intent(this, LoginPage.class);
                startActivity(intent);
            }
            doToast(message);
        }
    }

    /**
     * Asks the server to delete every private message of the user; unlike the per-row deletes it
     * sends no ids, and with no stored user it sends an empty id and token.
     */
    public void setMDelectData() {
        if (!RegHelper.isNetwork(this)) {
            doToast(R.string.no_network);
            return;
        }
        loadDialog.setLoadingMsg("删除中...");
        loadDialog.show();
        JSONObject jsonObject = new JSONObject();
        App application = (App) getApplication();
        final UserData userData = application.getUserData();
        try {
            jsonObject.put("userid", userData == null ? "" : userData.getUserid());
            jsonObject.put("token", userData == null ? "" : userData.getToken());
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequest.getInstance().executePost(false, Constants.API_MSG_DELETE_ALL, jsonObject, new HttpRequest.ResultListener() {

            @Override
            public void onRightResult(String result) {
                onMsgDeleteResult(result);
            }

            @Override
            public void onErrorResult(String result) {
                onMsgDeleteResult(null);
            }
        });
    }

    /**
     * On success empties the list locally instead of reloading, so the empty view appears at once
     * with a text specific to private messages.
     */
    private void onMsgDeleteResult(String result) {
        loadDialog.dismiss();
        int error_code;
        String message;
        try {
            JSONObject jsonObject = new JSONObject(result);
            error_code = jsonObject.getInt("error_code");
            message = RegHelper.getJSONString(jsonObject, "message");
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = getResources().getString(result == null ?
                    R.string.network_exception : R.string.json_exception);
        }
        if (error_code == 0) {
            doToast(message);
            msgdatalist.clear();
            dataLayout.setVisibility(msgdatalist.size() > 0 ? View.GONE : View.VISIBLE);
            dataText.setText("暂无留言消息哦");
            msgAdapter.updateListData(msgdatalist);
        } else {
            if (error_code == 2) {
                App application = (App) getApplication();
                application.setUserData(null);
                Intent intent = new Intent(this, LoginPage.class);
                startActivityForResult(intent, REQUEST_LOGIN);
            }
            doToast(message);
        }
    }

    /**
     * System counterpart of setMDelectData, posting to the clear-all endpoint for notices.
     */
    public void setSDelectData() {
        if (!RegHelper.isNetwork(this)) {
            doToast(R.string.no_network);
            return;
        }
        loadDialog.setLoadingMsg("删除中...");
        loadDialog.show();
        JSONObject jsonObject = new JSONObject();
        App application = (App) getApplication();
        final UserData userData = application.getUserData();
        try {
            jsonObject.put("userid", userData == null ? "" : userData.getUserid());
            jsonObject.put("token", userData == null ? "" : userData.getToken());
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequest.getInstance().executePost(false, Constants.API_SYS_DELETE_ALL, jsonObject, new HttpRequest.ResultListener() {

            @Override
            public void onRightResult(String result) {
                onSysDeleteResult(result);
            }

            @Override
            public void onErrorResult(String result) {
                onSysDeleteResult(null);
            }
        });
    }

    /**
     * Same handling as onMsgDeleteResult for notices, with the notice-specific empty text; the
     * dialog is dismissed only if it is still showing.
     */
    private void onSysDeleteResult(String result) {
        if (loadDialog.isShowing()) {
            loadDialog.dismiss();
        }
        int error_code;
        String message;
        try {
            JSONObject jsonObject = new JSONObject(result);
            error_code = jsonObject.getInt("error_code");
            message = RegHelper.getJSONString(jsonObject, "message");
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = getResources().getString(result == null ?
                    R.string.network_exception : R.string.json_exception);
        }
        if (error_code == 0) {
            doToast(message);
            sysdatalist.clear();
            dataLayout.setVisibility(sysdatalist.size() > 0 ? View.GONE : View.VISIBLE);
            dataText.setText("暂无系统消息哦");
            sysAdapter.updateListData(sysdatalist);
        } else {
            if (error_code == 2) {
                App application = (App) getApplication();
                application.setUserData(null);
                Intent intent = new Intent(this, LoginPage.class);
                startActivityForResult(intent, REQUEST_LOGIN);
            }
            doToast(message);
        }
    }

    /**
     * Each request code reloads only when the opened page returns RESULT_OK with its flag extra
     * true; a cancelled page or a missing extra leaves the lists as they are. After login only the
     * message list is reloaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK
                && data != null && data.getBooleanExtra("login", false)) {
            getMessageList(true);
        }
        if (requestCode == REQUEST_MESSAGE_REPLY && resultCode == Activity.RESULT_OK && data != null && data.getBooleanExtra("reply", false)) {
            getMessageList(true);
        }
        if (requestCode == REQUEST_MESSAGE_SYSTEM && resultCode == Activity.RESULT_OK && data != null && data.getBooleanExtra("system", false)) {
            getSystemList(true);
        }
    }

    /**
     * Positions map straight into datalist and the position doubles as the item id, so ids shift
     * whenever the list is cleared or refilled.
     */
    class MessageAdapter extends BaseAdapter {
        Context context = null;
        List<MessageObject> datalist = null;

        public MessageAdapter(Context context, List<MessageObject> datalist) {
            this.context = context;
            this.datalist = datalist;
        }

        /**
         * Every call here passes the list the adapter already holds, so this works as a plain
         * redraw.
         */
        public void updateListData(List<MessageObject> datalist) {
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

        /**
         * Rows are recycled through ViewHolder, so every visible property and every listener is
         * set again on each call; anything skipped here would keep the state of the row the view
         * last showed.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_message_list, null);
                holder.mSwipeMenuLayout = (SwipeMenuLayout) convertView.findViewById(R.id.mSwipeMenuLayout);
                holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.itemLayout);
                holder.checkImg = (ImageView) convertView.findViewById(R.id.checkImg);
                holder.leftView = convertView.findViewById(R.id.leftView);
                holder.messImg = (ImageView) convertView.findViewById(R.id.messImg);
                holder.msgNumText = (TextView) convertView.findViewById(R.id.msgNumText);
                holder.titleText = (TextView) convertView.findViewById(R.id.titleText);
                holder.contntText = (TextView) convertView.findViewById(R.id.contntText);
                holder.timeText = (TextView) convertView.findViewById(R.id.timeText);
                holder.replyText = (TextView) convertView.findViewById(R.id.replyText);
                holder.deleteText = (TextView) convertView.findViewById(R.id.deleteText);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Closes any swipe menu left open on a recycled row before it shows another message.
            holder.mSwipeMenuLayout.quickClose();
            final MessageObject data = datalist.get(position);
            holder.titleText.setText(data.nickname);
            holder.contntText.setText(data.content);
            holder.timeText.setText(data.addtime);
            TCUtils.showCirclepicWithUrl(getApplication(), holder.messImg, data.picurl, R.drawable.ic_message_img);
            holder.replyText.setVisibility(data.reply == 0 ? View.GONE : View.VISIBLE);
            // isSelected is the edit-mode flag and swaps leftView for the check box; the check
            // mark itself comes from selected further down.
            holder.checkImg.setVisibility(data.isSelected ? View.VISIBLE : View.GONE);
            holder.leftView.setVisibility(data.isSelected ? View.GONE : View.VISIBLE);
            // Reply opens MessageReplyPage with the other user's id and this message's id; a true
            // reply extra on return reloads the list.
            holder.replyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MessageListPage.this, MessageReplyPage.class);
                    intent.putExtra("touid", data.touid);
                    intent.putExtra("replyid", data.id);
                    startActivityForResult(intent, REQUEST_MESSAGE_REPLY);
                }
            });
            // Swipe delete removes just this row through setDeleteRead with type 1, independent of
            // edit mode and checkNum.
            holder.deleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDeleteRead(data, 1);
                }
            });
            // The unread badge shows only for rows with status 0 and a positive count; its text is
            // set either way.
            holder.msgNumText.setVisibility(data.status == 0 && data.no_read_num > 0 ? View.VISIBLE : View.GONE);
            holder.msgNumText.setText(String.valueOf(data.no_read_num));
            holder.checkImg.setSelected(data.selected == 1);
            holder.checkImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setItemSelected(data);
                }
            });
            // In edit mode a tap anywhere on the row toggles its check, as the check box does;
            // otherwise it opens the conversation under REQUEST_MESSAGE_REPLY, so a true reply
            // extra on return refreshes the list.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (data.isSelected) setItemSelected(data);
                    else {
                        Intent intent = new Intent(MessageListPage.this, MessageContext.class);
                        intent.putExtra("id", data.id);
                        intent.putExtra("nickname", data.nickname);
                        startActivityForResult(intent, REQUEST_MESSAGE_REPLY);
                    }
                }
            });
            return convertView;
        }

        class ViewHolder {
            SwipeMenuLayout mSwipeMenuLayout;
            LinearLayout itemLayout;
            ImageView checkImg;
            View leftView;
            ImageView messImg;
            TextView msgNumText;
            TextView titleText;
            TextView contntText;
            TextView timeText;
            TextView replyText;
            TextView deleteText;
        }
    }

    /**
     * Toggles one row's check and keeps checkNum and the label in step; the row is found by
     * reference. Example: checking two rows gives checkNum 2 and the delete label; unchecking one
     * leaves 1 and the label stays; unchecking the last gives 0 and the label becomes cancel, with
     * edit mode still on.
     */
    private void setItemSelected(MessageObject check) {
        boolean isSelected = false;
        for (MessageObject data : msgdatalist) {
            if (check != data) continue;
            data.selected = data.selected == 1 ? 0 : 1;
            if (data.selected == 1) {
                isSelected = true;
                checkNum++;
                break;
            } else checkNum--;
        }
        Log.e("checkNum", "checkNum++" + checkNum + "checkNum--" + checkNum);
        editText.setText(isSelected || checkNum != 0 ? "删除" : "取消");
        msgAdapter.updateListData(msgdatalist);
    }

    /**
     * Same toggle for system rows; checkNum is shared with the message overload and counts only
     * the tab that entered edit mode, since entering zeroes it.
     */
    private void setItemSelected(SystemObject check) {
        boolean isSelected = false;
        for (SystemObject data : sysdatalist) {
            if (check != data) continue;
            data.selected = data.selected == 1 ? 0 : 1;
            if (data.selected == 1) {
                isSelected = true;
                checkNum++;
                break;
            } else checkNum--;
        }
        Log.e("checkNum", "checkNum++" + checkNum + "checkNum--" + checkNum);
        editText.setText(isSelected || checkNum != 0 ? "删除" : "取消");
        sysAdapter.updateListData(sysdatalist);
    }

    /**
     * Same recycling and list-sharing rules as MessageAdapter, over system notices.
     */
    class SystemAdapter extends BaseAdapter {
        Context context = null;
        List<SystemObject> sysList = null;

        public SystemAdapter(Context context, List<SystemObject> sysList) {
            this.context = context;
            this.sysList = sysList;
        }

        public void updateListData(List<SystemObject> sysList) {
            this.sysList = sysList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return sysList.size();
        }

        @Override
        public Object getItem(int position) {
            return sysList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_system_list, null);
                holder.mSwipeMenuLayout = (SwipeMenuLayout) convertView.findViewById(R.id.mSwipeMenuLayout);
                holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.itemLayout);
                holder.checkImg = (ImageView) convertView.findViewById(R.id.checkImg);
                holder.leftView = convertView.findViewById(R.id.leftView);
                holder.messImg = (ImageView) convertView.findViewById(R.id.messImg);
                holder.titleText = (TextView) convertView.findViewById(R.id.titleText);
                holder.contntText = (TextView) convertView.findViewById(R.id.contntText);
                holder.timeText = (TextView) convertView.findViewById(R.id.timeText);
                holder.deleteText = (TextView) convertView.findViewById(R.id.deleteText);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.mSwipeMenuLayout.quickClose();
            final SystemObject sys = sysList.get(position);
            holder.titleText.setText(sys.title);
            holder.contntText.setText(sys.content);
            holder.timeText.setText(sys.addtime);
            TCUtils.showCirclepicWithUrl(getApplication(), holder.messImg, sys.picurl, R.drawable.ic_message_img);
            holder.checkImg.setVisibility(sys.isSelected ? View.VISIBLE : View.GONE);
            holder.leftView.setVisibility(sys.isSelected ? View.GONE : View.VISIBLE);
            holder.checkImg.setSelected(sys.selected == 1);
            holder.checkImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setItemSelected(sys);
                }
            });
            holder.deleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSystemRead(sys, 1);
                }
            });
            // Unlike message rows, a tap here does not toggle the check in edit mode; only the
            // check box does. Integer.valueOf boxes topage and the comparison unboxes it, so the
            // test equals topage != 0; 0 opens SystemData for the notice's mid under
            // REQUEST_MESSAGE_SYSTEM.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Integer.valueOf(sys.topage) != 0) setItemClick(sys);
                    else {
                        Intent intent = new Intent(MessageListPage.this, SystemData.class);
                        intent.putExtra("mid", sys.mid);
                        startActivityForResult(intent, REQUEST_MESSAGE_SYSTEM);
                    }
                }
            });
            return convertView;
        }

        class ViewHolder {
            SwipeMenuLayout mSwipeMenuLayout;
            LinearLayout itemLayout;
            ImageView checkImg;
            View leftView;
            ImageView messImg;
            TextView titleText;
            TextView contntText;
            TextView timeText;
            TextView deleteText;
        }
    }

    /**
     * Dispatches a notice tap by topage: 2 and 3 open other pages with fixed extras, 4 closes this
     * screen, and 10 opens LivePublishActivity only for a stored user whose usertype is 11. Any
     * other nonzero value, such as 1, leaves the tap without effect.
     */
    public void setItemClick(SystemObject system) {
        if (system.topage == 2) {
            Intent intent = new Intent(this, VenerateBuddhasPage.class);
            intent.putExtra("type", 2);
            startActivity(intent);
        } else if (system.topage == 3) {
            Intent intent = new Intent(this, WithRecordPage.class);
            intent.putExtra("venerate", 2);
            startActivity(intent);
        } else if (system.topage == 4) {
            finish();
        } else if (system.topage == 10) {//直播
            App application = (App) getApplication();
            UserData userData = application.getUserData();
            if (userData != null && userData.getUsertype() == 11) {
                Intent intent = new Intent(this, LivePublishActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * One private-message row. selected (0 or 1) is the check mark and isSelected the edit-mode
     * flag; neither is sent to the server, only the ids of rows whose selected is 1.
     */
    class MessageObject {
        int id, uid, touid, selected, no_read_num;
        String nickname, picurl, content, addtime;
        int reply, status;
        boolean isSelected;

        public MessageObject(int id, int uid, int touid, String nickname, String picurl, String content, String addtime, int reply, int status, int selected, int no_read_num) {
            this.id = id;
            this.uid = uid;
            this.touid = touid;
            this.nickname = nickname;
            this.picurl = picurl;
            this.content = content;
            this.addtime = addtime;
            this.reply = reply;
            this.status = status;
            this.selected = selected;
            this.no_read_num = no_read_num;
            this.isSelected = false;
        }
    }

    /**
     * One system-notice row, keyed by mid for detail and delete requests; selected and isSelected
     * play the same roles as in MessageObject, and topage picks what a tap opens.
     */
    class SystemObject {
        int mid, userid, selected;
        String title, content;
        int guanlianid, topage;
        String addtime;
        int status;
        String picurl;
        boolean isSelected;

        public SystemObject(int mid, int userid, String title, String content, int guanlianid, int topage, String addtime, int status, String picurl, int selected) {
            this.mid = mid;
            this.userid = userid;
            this.title = title;
            this.content = content;
            this.guanlianid = guanlianid;
            this.topage = topage;
            this.addtime = addtime;
            this.status = status;
            this.picurl = picurl;
            this.selected = selected;
            this.isSelected = false;
        }
    }
}
