/*
 * Shows a two-tab Android screen: one tab lists texts to copy, the other lists copy records, and
 * both are filled from POST requests. A tab switch, a pull-to-refresh or the retry button all call
 * getEnshrineData. It works out the page for the selected tab, cancels the pending request and
 * posts a new one. The reply comes back to onEnshrineResult, which rebuilds or extends that tab's
 * list and passes it to the tab's adapter. Most methods branch on which frame is selected rather
 * than on which endpoint was called, so the selected state of the two frames acts as the shared
 * switch. Tapping a row checks login and then opens another page; a RESULT_OK return from the
 * pages started for a result refreshes the visible tab.
 */
package com.brarador.buddhas.pages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.object.HttpSubtask;
import com.brarador.buddhas.utils.GiftFileData;
import com.brarador.buddhas.utils.PictureUtil;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.PagerLayout;
import com.brarador.buddhas.widget.twink.RefreshListenerAdapter;
import com.brarador.buddhas.widget.twink.TwinklingRefreshLayout;
import com.brarador.buddhas.widget.twink.footer.LoadingView;
import com.brarador.buddhas.widget.twink.header.LoadingHView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lifecycle: onCreate builds the lists and views, registers the receiver and wires every listener;
 * onDestroy unregisters the receiver.
 */
public class RepairScriptingPage extends BaseActivity {

    /**
     * Registered in onCreate for the repair-data update action and unregistered in onDestroy;
     * while registered, that broadcast closes this screen.
     */
    BaseBroadcastReceiver mReceiver = null;
    FrameLayout scriptingFrame = null;
    FrameLayout recordFrame = null;
    PagerLayout tabLayout = null;
    TwinklingRefreshLayout scriptingRefreshLayout = null;
    ListView scriptingListView = null;
    TwinklingRefreshLayout recordRefreshLayout = null;
    ListView recordListView = null;
    ImageView loadImage = null;
    LinearLayout dataLayout = null;
    ImageView dataImage = null;
    TextView dataText = null;
    LinearLayout networkLayout = null;
    TextView networkBttn = null;

    /**
     * Lock held while a request is set up and while its reply is handled, so load_page and the
     * lists are not read by one step while another changes them.
     */
    Object syncObject;
    /**
     * Paging state: pages start at PAGE_FROM (1), and load_page is the page of the newest request.
     * curr_page_figure and curr_page_video hold the last page each tab loaded successfully; they
     * start at 0, meaning nothing is loaded yet. Example: once a refresh succeeds,
     * curr_page_figure is 1 and a load-more asks for page 2.
     */
    int PAGE_FROM = 1;
    int load_page = PAGE_FROM - 1;
    int PAGE_SIZE = 10;
    int curr_page_figure = PAGE_FROM - 1;
    int curr_page_video = PAGE_FROM - 1;
    /**
     * The adapters hold these same list objects, so clearing or appending here, then notifying, is
     * what changes the rows on screen.
     */
    List<ScriptObject> scriptinglist = null;
    List<RecordObject> recordlist = null;
    ScriptAdapter scriptAdapter = null;
    RecordAdapter recordAdapter = null;
    /**
     * Handle of the newest request; it is cancelled before another one is started.
     */
    HttpSubtask mRequest;
    LoadingDialog loadDialog = null;

    /**
     * Request codes checked in onActivityResult. REQUEST_LOGIN is used only by the error-code-2
     * path in onEnshrineResult.
     */
    private static final int REQUEST_LOGIN = 1;
    private static final int REQUEST_START = 2;
    private static final int REQUEST_BOOKSTORE = 3;
    private static final int REQUEST_PREVIEW = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repair_scripting_page);
        RegHelper.setStatuBarPage(RepairScriptingPage.this, findViewById(R.id.statusBarView));

        // These objects must exist before any listener below can fire, since getEnshrineData and
        // onEnshrineResult use them.
        loadDialog = new LoadingDialog(this);
        syncObject = new Object();
        scriptinglist = new ArrayList<ScriptObject>();
        recordlist = new ArrayList<RecordObject>();

        mReceiver = new BaseBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(App.MESSAGE_UPDATE_REPAIR_DATA);
        registerReceiver(mReceiver, filter);

        ImageView appBack = (ImageView) findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                (RepairScriptingPage.this).finish();
            }
        });

        TextView appTitle = (TextView) findViewById(R.id.appTitle);
        appTitle.setText("抄经");

        scriptingFrame = (FrameLayout) findViewById(R.id.scriptingFrame);
        recordFrame = (FrameLayout) findViewById(R.id.recordFrame);
        tabLayout = (PagerLayout) findViewById(R.id.tabLayout);
        scriptingRefreshLayout = (TwinklingRefreshLayout) findViewById(R.id.scriptingRefreshLayout);
        scriptingListView = (ListView) findViewById(R.id.scriptingListView);
        recordRefreshLayout = (TwinklingRefreshLayout) findViewById(R.id.recordRefreshLayout);
        recordListView = (ListView) findViewById(R.id.recordListView);
        Button bookstoreBttn = (Button) findViewById(R.id.bookstoreBttn);
        loadImage = (ImageView) findViewById(R.id.loadImage);
        dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
        dataImage = (ImageView) findViewById(R.id.dataImage);
        dataText = (TextView) findViewById(R.id.dataText);
        networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
        networkBttn = (TextView) findViewById(R.id.networkBttn);

        // Each refresh layout gets its own header and footer instances, because an Android view
        // can have only one parent.
        LoadingHView loadingHView = new LoadingHView(this);
        LoadingHView loadingHView2 = new LoadingHView(this);
        scriptingRefreshLayout.setHeaderView(loadingHView);
        recordRefreshLayout.setHeaderView(loadingHView2);
        scriptingRefreshLayout.startRefresh();

        LoadingView loadingView = new LoadingView(this);
        LoadingView loadingView2 = new LoadingView(this);
        scriptingRefreshLayout.setBottomView(loadingView);
        recordRefreshLayout.setBottomView(loadingView2);
        // Nothing in this class turns load-more back on, so in practice only the refresh path
        // (page 1) sends requests.
        scriptingRefreshLayout.setEnableLoadmore(false);
        recordRefreshLayout.setEnableLoadmore(false);
        tabLayout.setOnPageListener(new PagerLayout.OnPageListener() {
            @Override
            public void onPageChange(int position) {
                // The two selected flags are set as opposites. Every later branch depends on them,
                // and the empty-list placeholder is hidden until the new reply decides again.
                scriptingFrame.setSelected(position == 0);
                recordFrame.setSelected(position == 1);
                dataLayout.setVisibility(View.GONE);
                // Each tab switch reloads that tab from page 1, replacing whatever it showed
                // before.
                if (scriptingFrame.isSelected()) {
                    getEnshrineData(true, Constants.API_REPAIR_CHAOJING_LIST);
                }
                if (recordFrame.isSelected()) {
                    getEnshrineData(true, Constants.API_REPAIR_CHAOJING_DETAIL_LIST);
                }
            }
        });
        scriptingFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabLayout.setPosition(0);
            }
        });
        recordFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabLayout.setPosition(1);
            }
        });
        // Runs after the page listener is attached, so any change callback it raises marks
        // scriptingFrame as selected and loads its list.
        tabLayout.setPosition(0);
        scriptingRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                getEnshrineData(true, Constants.API_REPAIR_CHAOJING_LIST);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                getEnshrineData(false, Constants.API_REPAIR_CHAOJING_LIST);
            }
        });
        recordRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                getEnshrineData(true, Constants.API_REPAIR_CHAOJING_DETAIL_LIST);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                getEnshrineData(false, Constants.API_REPAIR_CHAOJING_DETAIL_LIST);
            }
        });
        // A user who is not logged in gets the login page without a result code, so returning from
        // it does not refresh. A logged-in user opens the bookstore for a result.
        bookstoreBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App app = (App) getApplication();
                if (app.getUserData() == null) {
                    Intent intent = new Intent(RepairScriptingPage.this, LoginPage.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(RepairScriptingPage.this, RepairBookstorePage.class);
                    startActivityForResult(intent, REQUEST_BOOKSTORE);
                }
            }
        });
        // Retry restarts the refresh spinner of the visible tab. The layout's refresh listener
        // then calls getEnshrineData.
        networkBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scriptingFrame.isSelected()) {
                    scriptingRefreshLayout.startRefresh();
                }
                if (recordFrame.isSelected()) {
                    recordRefreshLayout.startRefresh();
                }
            }
        });
    }

    /**
     * Loads one page for the selected tab from urlAPI. refresh=true asks for page 1 and replaces
     * the list; false asks for the page after the last one loaded. The reply arrives in
     * onEnshrineResult.
     */
    private void getEnshrineData(final boolean refresh, final String urlAPI) {
        // The no-network panel is updated only while the tab's list is empty, so rows already
        // loaded stay visible when offline.
        if (scriptingFrame.isSelected() && scriptinglist.size() <= 0) {
            networkLayout.setVisibility(RegHelper.isNetwork(this) ? View.GONE : View.VISIBLE);
        }
        if (recordFrame.isSelected() && recordlist.size() <= 0) {
            networkLayout.setVisibility(!RegHelper.isNetwork(this) ? View.VISIBLE : View.GONE);
        }

        // Offline: no request is sent; the spinner that matches the refresh flag is stopped and a
        // toast is shown.
        if (!RegHelper.isNetwork(this)) {
            if (scriptingFrame.isSelected()) {
                if (refresh) {
                    scriptingRefreshLayout.finishRefreshing();
                } else {
                    scriptingRefreshLayout.finishLoadmore();
                }
                doToast(R.string.no_network);
            }
            if (recordFrame.isSelected()) {
                if (refresh) {
                    recordRefreshLayout.finishRefreshing();
                } else {
                    recordRefreshLayout.finishLoadmore();
                }
                doToast(R.string.no_network);
            }
        } else {
            synchronized (syncObject) {
                // Cancelling here leaves the newest request as the intended source of the reply;
                // onEnshrineResult also drops replies that no longer match the paging state.
                if (mRequest != null) {
                    mRequest.cancle();
                }

                if (scriptingFrame.isSelected()) {
                    // Example: if curr_page_figure is 3, a load-more sets load_page to 4 and a
                    // refresh sets it to 1.
                    load_page = refresh ? PAGE_FROM : curr_page_figure + 1;
                }
                if (recordFrame.isSelected()) {
                    load_page = refresh ? PAGE_FROM : curr_page_video + 1;
                }
                JSONObject json = new JSONObject();
                App app = (App) getApplication();
                UserData userData = app.getUserData();
                try {
                    // A logged-out user sends empty strings for userid and token instead of
                    // leaving the keys out.
                    json.put("userid", userData == null ? "" : userData.getUserid());
                    json.put("token", userData == null ? "" : userData.getToken());
                    json.put("page", load_page);
                    json.put("flag", 11);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mRequest = HttpRequest.getInstance().executePost(false, urlAPI, json,
                        new HttpRequest.ResultListener() {
                            // Both callbacks take the same lock as request setup. An error passes
                            // null as the result, and the catch block in onEnshrineResult turns
                            // that into the network-exception message.
                            public void onRightResult(String result) {
                                synchronized (syncObject) {
                                    onEnshrineResult(result, refresh);
                                }
                            }

                            public void onErrorResult(String error) {
                                synchronized (syncObject) {
                                    onEnshrineResult(null, refresh);
                                }
                            }
                        });
            }
        }
    }

    /**
     * Parses one page reply. On success it fills the selected tab's list, updates its adapter and
     * page counter; on failure it shows a toast and keeps the old rows. It always stops the tab's
     * spinner, except when it returns early.
     */
    private void onEnshrineResult(String result, boolean refresh) {
        // No view work once the activity is finishing.
        if (isFinishing()) return;
        // Drops a reply whose load_page is neither page 1 nor one past the last loaded page of the
        // selected tab. Example: with curr_page_video 2, load_page 3 passes and load_page 5
        // returns here. This early return also skips stopping the spinner.
        if ((scriptingFrame.isSelected() && load_page != PAGE_FROM && load_page != curr_page_figure + 1)
                || (recordFrame.isSelected() && load_page != PAGE_FROM && load_page != curr_page_video + 1)) {
            return;
        }

        // Starts at -1 so that a parse failure before getInt lands in the error branch.
        int error_code = -1;
        String message = null;
        try {
            JSONObject json = new JSONObject(result);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
            if (error_code == 0) {
                // The list is cleared only after a successful refresh reply, so a failed refresh
                // leaves the old rows in place.
                if (scriptingFrame.isSelected() && refresh) scriptinglist.clear();
                if (recordFrame.isSelected() && refresh) recordlist.clear();

                JSONArray jsonArr;
                JSONObject dObject;
                jsonArr = new JSONArray(RegHelper.getJSONArrayText(json, "data"));
                for (int i = 0; i < jsonArr.length(); i++) {
                    dObject = jsonArr.getJSONObject(i);
                    // Rows go to whichever tab is selected when the reply is handled; the endpoint
                    // that produced them is not checked.
                    if (scriptingFrame.isSelected()) {
                        int rid = RegHelper.getJSONInt(dObject, "rid");
                        int rtype = RegHelper.getJSONInt(dObject, "rtype");
                        String rname = RegHelper.getJSONString(dObject, "rname");
                        int status = RegHelper.getJSONInt(dObject, "status");
                        int w_key = RegHelper.getJSONInt(dObject, "w_key");
                        int taskplan = RegHelper.getJSONInt(dObject, "taskplan");
                        String cstring = RegHelper.getJSONString(dObject, "cstring");
                        scriptinglist.add(new ScriptObject(rid, rtype, rname, status, w_key, cstring, taskplan));
                    }
                    if (recordFrame.isSelected()) {
                        int rid = RegHelper.getJSONInt(dObject, "rid");
                        int rtype = RegHelper.getJSONInt(dObject, "rtype");
                        String rname = RegHelper.getJSONString(dObject, "rname");
                        String sdate = RegHelper.getJSONString(dObject, "sdate");
                        int status = RegHelper.getJSONInt(dObject, "status");
                        int w_key = RegHelper.getJSONInt(dObject, "w_key");
                        int taskplan = RegHelper.getJSONInt(dObject, "taskplan");
                        recordlist.add(new RecordObject(rid, rtype, rname, sdate, status, w_key, taskplan));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            // A null result (error callback) selects the network-exception text; a reply that is
            // present but cannot be parsed selects the JSON-exception text.
            message = getResources().getString((result == null ? R.string.network_exception : R.string.json_exception));
        }

        // Stops the spinner matching the kind of request: refreshing or load-more.
        if (scriptingFrame.isSelected()) {
            if (refresh) scriptingRefreshLayout.finishRefreshing();
            else scriptingRefreshLayout.finishLoadmore();
        }
        if (recordFrame.isSelected()) {
            if (refresh) recordRefreshLayout.finishRefreshing();
            else recordRefreshLayout.finishLoadmore();
        }

        if (error_code == 0) {
            if (scriptingFrame.isSelected()) {
                // After a successful reply, the placeholder shows only when the tab's list ended
                // up empty.
                dataLayout.setVisibility(scriptinglist.size() > 0 ? View.GONE : View.VISIBLE);
                dataText.setText("还没有内容~");
                // The adapter is created on the first successful reply and only notified
                // afterwards. The page counter advances only here, so a failed load-more asks for
                // the same page again next time.
                if (scriptAdapter == null) {
                    scriptAdapter = new ScriptAdapter(LayoutInflater.from(this), scriptinglist);
                    scriptingListView.setAdapter(scriptAdapter);
                } else
                    scriptAdapter.updateAdapterData(scriptinglist);
                curr_page_figure = load_page;
            }
            if (recordFrame.isSelected()) {
                dataLayout.setVisibility(recordlist.size() > 0 ? View.GONE : View.VISIBLE);
                dataText.setText("还没有内容~");
                if (recordAdapter == null) {
                    recordAdapter = new RecordAdapter(LayoutInflater.from(this), recordlist);
                    recordListView.setAdapter(recordAdapter);
                } else
                    recordAdapter.updateAdapterData(recordlist);
                curr_page_video = load_page;
            }
        } else {
            // Code 2 clears the stored user and opens login for a result; returning RESULT_OK with
            // data refreshes the visible tab. The toast below still shows for code 2 and for every
            // other non-zero code.
            if (error_code == 2) {
                App app = (App) getApplication();
                app.setUserData(null);
                Intent intent = new Intent(this, LoginPage.class);
                startActivityForResult(intent, REQUEST_LOGIN);
            }
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rows of the texts-to-copy tab. It reads the activity's list object directly, so getCount
     * reflects clears and appends once notified.
     */
    class ScriptAdapter extends BaseAdapter {
        LayoutInflater inflater;
        List<ScriptObject> datalist;

        public ScriptAdapter(LayoutInflater inflater, List<ScriptObject> datalist) {
            this.inflater = inflater;
            this.datalist = datalist;
        }

        public void updateAdapterData(List<ScriptObject> datalist) {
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
            // Recycled row views are reused. Child views are looked up again on every bind because
            // no holder is kept.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_repair_scripting, null);
            }
            View lineView = convertView.findViewById(R.id.lineView);
            TextView nameText = (TextView) convertView.findViewById(R.id.nameText);
            TextView timesText = (TextView) convertView.findViewById(R.id.timesText);
            TextView statusText = (TextView) convertView.findViewById(R.id.statusText);

            // Hides the divider above the first row only.
            lineView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            final ScriptObject data = datalist.get(position);
            nameText.setText(data.rname);
            timesText.setText(data.cstring);
            statusText.setText("开始抄写");

            // The click listener is set again on each bind, so a recycled row always acts on the
            // item it now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setItemClick(data.rid, data.rtype, data.rname, data.w_key, data.taskplan);
                }
            });
            return convertView;
        }
    }

    /**
     * Rows of the records tab. It uses the same item layout as ScriptAdapter, but shows sdate in
     * place of cstring and sends clicks to setItemRecordClick.
     */
    class RecordAdapter extends BaseAdapter {
        LayoutInflater inflater;
        List<RecordObject> datalist;

        public RecordAdapter(LayoutInflater inflater, List<RecordObject> datalist) {
            this.inflater = inflater;
            this.datalist = datalist;
        }

        public void updateAdapterData(List<RecordObject> datalist) {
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
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_repair_scripting, null);
            }
            View lineView = convertView.findViewById(R.id.lineView);
            TextView nameText = (TextView) convertView.findViewById(R.id.nameText);
            TextView timesText = (TextView) convertView.findViewById(R.id.timesText);
            TextView statusText = (TextView) convertView.findViewById(R.id.statusText);

            lineView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            final RecordObject data = datalist.get(position);
            nameText.setText(data.rname);
            timesText.setText(data.sdate);
            statusText.setText("查看已抄全文");

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the row's status, not its taskplan; status decides which page opens.
                    setItemRecordClick(data.rid, data.rtype, data.rname, data.w_key, data.status);
                }
            });
            return convertView;
        }
    }

    /**
     * Requires login first. For a logged-in user, a row whose rtype is not 1 must have a matching
     * local file, or the user is sent to the bookstore. Otherwise the start page opens with the
     * row's fields and the file path. Example: rtype 2 with no matching file shows a toast and
     * opens the bookstore for a result.
     */
    private void setItemClick(int rid, int rtype, String rname, int w_key, int taskplan) {
        App app = (App) getApplication();
        if (app.getUserData() == null) {
            Intent intent = new Intent(this, LoginPage.class);
            startActivity(intent);
        } else {
            GiftFileData data = getCheckLocalFiles(rtype, rname);
            if (data == null && rtype != 1) {
                doToast("经书不存在,请重新下载...");
                Intent intent = new Intent(this, RepairBookstorePage.class);
                startActivityForResult(intent, REQUEST_BOOKSTORE);
            } else {// rtype 1 needs no local file
                Intent intent = new Intent(this, RepairScriptingStartPage.class);
                intent.putExtra("rid", rid);
                intent.putExtra("rtype", rtype);
                intent.putExtra("rname", rname);
                intent.putExtra("w_key", w_key);
                intent.putExtra("taskplan", taskplan);
                // An empty string when no local file matched, which can only happen for rtype 1.
                intent.putExtra("fileUrl", (data == null) ? "" : data.filePath);
                startActivityForResult(intent, REQUEST_START);
            }
        }
    }

    /**
     * Returns the first local entry whose fileMd5 contains rinfo as a substring, or null when the
     * folder is missing or empty or nothing matches. Because this is a substring test, a short
     * name can match a longer one. File.listFiles gives no ordering, so among several matches the
     * one chosen is not fixed.
     */
    public static GiftFileData getCheckLocalFiles(int rtype, String rinfo) {
        GiftFileData mdata = null;
        List<GiftFileData> localgift = getGiftNameFromPath(PictureUtil.getSaveFilePath("bookstore/script_write", ""));
        for (GiftFileData data : localgift) {
            if (data.fileMd5.contains(rinfo)) {
                mdata = data;
                break;
            }
        }
        return mdata;
    }

    /**
     * Lists plain files in filepath whose name contains ".txt" anywhere, skipping directories. The
     * result is empty if the path does not exist or cannot be listed. replace removes every
     * occurrence, so "a.txt.bak" is kept with the stripped name "a.bak".
     */
    public static List<GiftFileData> getGiftNameFromPath(String filepath) {
        List<GiftFileData> filelist = new ArrayList<>();
        File f = new File(filepath);
        if (f.exists()) {
            File[] files = f.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    if (file.isDirectory()) continue;
                    if (file.getName().contains(".txt")) {
                        filelist.add(new GiftFileData(file.getName().replace(".txt", ""), file.getName(), file.getAbsolutePath()));
                    }
                }
            }
        }
        return filelist;
    }

    /**
     * Requires login first. Status 0 opens the preview for a result, passing w_key as total_stat
     * and a fixed taskplan of 100. Any other status opens the back-scripting page without a result
     * code, so returning from it does not refresh this screen.
     */
    private void setItemRecordClick(int rid, int rtype, String rname, int w_key, int status) {
        App app = (App) getApplication();
        if (app.getUserData() == null) {
            Intent intent = new Intent(this, LoginPage.class);
            startActivity(intent);
        } else {
            if (status == 0) {
                Intent intent = new Intent(this, RepairScriptingPreviewPage.class);
                intent.putExtra("comeType", 2);
                intent.putExtra("rid", rid);
                intent.putExtra("rtype", rtype);
                intent.putExtra("rname", rname);
                intent.putExtra("total_stat", w_key);
                intent.putExtra("taskplan", 100);
                startActivityForResult(intent, REQUEST_PREVIEW);
            } else {
                Intent intent = new Intent(this, RepairBackScriptingPage.class);
                intent.putExtra("rid", rid);
                intent.putExtra("htype", 2);
                startActivity(intent);
            }
        }
    }

    /**
     * A RESULT_OK return from any of the four request codes restarts the visible tab's refresh. A
     * login return also needs non-null data. Any other combination is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK && data != null) {
            if (scriptingFrame.isSelected()) {
                scriptingRefreshLayout.startRefresh();
            }
            if (recordFrame.isSelected()) {
                recordRefreshLayout.startRefresh();
            }
        } else if (requestCode == REQUEST_START && resultCode == RESULT_OK) {
            if (scriptingFrame.isSelected()) {
                scriptingRefreshLayout.startRefresh();
            }
            if (recordFrame.isSelected()) {
                recordRefreshLayout.startRefresh();
            }
        } else if (requestCode == REQUEST_PREVIEW && resultCode == RESULT_OK) {
            if (scriptingFrame.isSelected()) {
                scriptingRefreshLayout.startRefresh();
            }
            if (recordFrame.isSelected()) {
                recordRefreshLayout.startRefresh();
            }
        } else if (requestCode == REQUEST_BOOKSTORE && resultCode == RESULT_OK) {
            if (scriptingFrame.isSelected()) {
                scriptingRefreshLayout.startRefresh();
            }
            if (recordFrame.isSelected()) {
                recordRefreshLayout.startRefresh();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check only matters if onCreate failed before the receiver was created.
        if (mReceiver != null)
            unregisterReceiver(mReceiver);
    }

    /**
     * Closes this screen when the repair-data update action arrives; other actions are ignored.
     */
    class BaseBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(App.MESSAGE_UPDATE_REPAIR_DATA)) {
                finish();
            }
        }
    }

    /**
     * One row of the texts-to-copy tab, built in onEnshrineResult from the reply's fields of the
     * same names.
     */
    private class ScriptObject {
        int rid;
        int rtype;
        String rname;
        int status;
        int w_key;
        String cstring;
        int taskplan;

        public ScriptObject(int rid, int rtype, String rname, int status, int w_key, String cstring, int taskplan) {
            this.rid = rid;
            this.rtype = rtype;
            this.rname = rname;
            this.status = status;
            this.w_key = w_key;
            this.taskplan = taskplan;
            this.cstring = cstring;
        }
    }

    /**
     * One row of the records tab. Unlike ScriptObject, it carries sdate instead of cstring.
     */
    class RecordObject {
        int rid;
        int rtype;
        String rname;
        String sdate;
        int status;
        int w_key;
        int taskplan;

        public RecordObject(int rid, int rtype, String rname, String sdate, int status, int w_key, int taskplan) {
            this.rid = rid;
            this.rtype = rtype;
            this.rname = rname;
            this.sdate = sdate;
            this.status = status;
            this.w_key = w_key;
            this.taskplan = taskplan;
        }
    }
}
