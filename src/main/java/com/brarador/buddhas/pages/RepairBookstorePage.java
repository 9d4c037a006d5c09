/*
 * Fetches a book list from the server, then shows each book as a row whose file the user can
 * download, pause or delete. getBookData posts the user's id and token, and onBookResult parses
 * the reply. It then drops the books that already exist as local files and writes the rest into a
 * SQLite table through the static dbController. The TasksManager singleton reads that table once,
 * when it is first created, into the list that TaskItemAdapter binds. Download callbacks update
 * the row holders, and a finished download is reported back to the server through mHnadler and
 * setBookDownedData. The same table-then-singleton order has to hold on every load, and onDestroy
 * resets the singleton for the next page.
 */
package com.brarador.buddhas.pages;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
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

import com.cjt2325.cameralibrary.util.FileUtil;
import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.PermissionListener;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.downloader.DLManager;
import com.brarador.buddhas.downloader.interfaces.SimpleDListener;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.utils.GiftFileData;
import com.brarador.buddhas.utils.PictureUtil;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.RoundProgressBar;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadConnectListener;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RepairBookstorePage extends BaseActivity {

    /**
     * Used as the request code of the login screen started from onBookResult and checked in
     * onActivityResult.
     */
    private static final int REQUEST_LOGIN = 1;
    ListView listView = null;
    RecyclerView recyclerView = null;
    /**
     * Replaced by a new list on each onBookResult. mHnadler later searches it by bid to find which
     * book to report as downloaded.
     */
    List<ItemObject> scriptlist = null;

    LoadingDialog loadDialog = null;
    ImageView loadImage = null;

    LinearLayout dataLayout = null;
    TextView dataText = null;
    LinearLayout networkLayout = null;
    TextView networkBttn = null;

    /**
     * Used only by ItemAdapter's download flow (dlStart and dlCancel). The RecyclerView rows
     * download through FileDownloader.
     */
    DLManager dlManager = null;

    /**
     * Holds the listener of the most recent requestRuntimePermission call. A second request made
     * before the first result arrives replaces it, so only the newest caller is told the outcome.
     */
    private PermissionListener mListener;

    /**
     * Asks only for the permissions not yet granted. If all of them are already held, the listener
     * is called at once and synchronously, with no system dialog.
     */
    public void requestRuntimePermission(String[] permissions, PermissionListener listener) {
        mListener = listener;
        List<String> permissionList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }
        if (!permissionList.isEmpty()) {
            // Request code 1 is the value onRequestPermissionsResult tests for. Only the missing
            // permissions are passed, so the result arrays cover that subset.
            ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), 1);
        } else {
            mListener.onGranted();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1 && mListener != null) {
            List<String> deniedPermission = new ArrayList<>();
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    deniedPermission.add(permissions[i]);
                }
            }
            // For example, if two permissions were asked for and one came back denied,
            // deniedPermission holds that one name and onDenied receives it.
            if (grantResults.length > 0 && deniedPermission.isEmpty()) {
                mListener.onGranted();
            } else {
                mListener.onDenied(deniedPermission);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repair_bookstore_page);
        RegHelper.setStatuBarPage(this, this.findViewById(R.id.statusBarView));

        dlManager = DLManager.getInstance(this);
        loadDialog = new LoadingDialog(this);
        // Building the controller also empties the task table, so every opening of this page
        // starts with no stored rows.
        dbController = new TasksManagerDBController();

        ImageView appBack = (ImageView) this.findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                RepairBookstorePage.this.finish();
            }
        });

        TextView textView = (TextView) this.findViewById(R.id.appTitle);
        textView.setText("书库");

        listView = (ListView) this.findViewById(R.id.listView);
        recyclerView = (RecyclerView) this.findViewById(R.id.recyclerView);
        // The RecyclerView is the list that gets an adapter (in onBookResult). The ListView is
        // only looked up here.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        loadImage = (ImageView) this.findViewById(R.id.loadImage);
        dataLayout = (LinearLayout) this.findViewById(R.id.dataLayout);
        dataText = (TextView) this.findViewById(R.id.dataText);
        networkLayout = (LinearLayout) this.findViewById(R.id.networkLayout);
        networkBttn = (TextView) this.findViewById(R.id.networkBttn);
        // The retry button simply reruns the whole fetch. It is only visible while the network
        // check fails.
        networkBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getBookData();
            }
        });

        // The first load runs as soon as the views are wired.
        getBookData();
    }

    //================================================== 获取书库列表 ==================================================
    public void getBookData() {

        // Without a network, only the offline layout is shown and no request is sent. With a
        // network, that layout is hidden and a spinner animation runs until onBookResult clears
        // it.
        networkLayout.setVisibility(RegHelper.isNetwork(this) ? View.GONE : View.VISIBLE);
        if (RegHelper.isNetwork(this)) {

            @SuppressLint("ResourceType")
            AnimationDrawable animbable = (AnimationDrawable) getResources().getDrawable(R.drawable.ic_loading);
            loadImage.setImageDrawable(animbable);
            loadImage.setVisibility(View.VISIBLE);
            animbable.start();

            JSONObject json = new JSONObject();
            App app = ((App) getApplication());
            UserData userData = app.getUserData();
            try {
                // A missing user sends empty strings for both fields rather than leaving the keys
                // out, so the server always receives userid and token.
                json.put("userid", (userData == null ? "" : userData.getUserid()));
                json.put("token", (userData == null ? "" : userData.getToken()));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Both outcomes go to onBookResult. A failure passes null, which onBookResult reports
            // as a network error instead of a parse error.
            HttpRequest.getInstance().executePost(false, Constants.API_REPAIR_SHUKU_LIST, json, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String string) {
                    onBookResult(string, userData);
                }

                @Override
                public void onErrorResult(String string) {
                    onBookResult(null, userData);
                }
            });
        }
    }

    /**
     * Clears the spinner, parses the reply into a fresh scriptlist, filters it against local
     * files, stores each remaining book as a task row and then attaches a new TaskItemAdapter. An
     * error_code of 2 clears the stored user and opens the login screen. Any other nonzero code
     * only shows the message.
     */
    public void onBookResult(String response, UserData userData) {

        loadImage.setImageDrawable(null);
        loadImage.setVisibility(View.GONE);

        scriptlist = new ArrayList<ItemObject>();

        String message;
        int error_code;
        try {
            // A null response makes this constructor throw, which the catch turns into the
            // network_exception message. Malformed text gets json_exception instead.
            JSONObject json = new JSONObject(response);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
            if (error_code == 0) {
                // The "data" entry is read as text and then parsed again as an array. Each element
                // becomes an ItemObject with loaderType and progress both at 0.
                JSONArray data = new JSONArray(RegHelper.getJSONArrayText(json, "data"));
                for (int i = 0; i < data.length(); i++) {
                    JSONObject object = data.getJSONObject(i);

                    int bid = RegHelper.getJSONInt(object, "bid");
                    String bname = RegHelper.getJSONString(object, "name");
                    String dcount = RegHelper.getJSONString(object, "dcount");
                    String durl = RegHelper.getJSONString(object, "durl");
                    String bstring = RegHelper.getJSONString(object, "bstring");

                    scriptlist.add(new ItemObject(bid, bname, dcount, durl, bstring));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Setting -1 here sends parse failures down the error branch below without triggering
            // the login redirect, which only happens for code 2.
            error_code = -1;
            message = this.getResources().getString((response == null ? R.string.network_exception : R.string.json_exception));
        }

        if (error_code == 0) {
            // This returns the same list object it was given, changed in place. With a logged-in
            // user, books whose file is already saved are removed, so they get no row.
            List<ItemObject> checkedlist = getCheckLocalFiles(userData, scriptlist);

            // The empty-state layout is shown when no rows remain, either because the server sent
            // none or because all of them were filtered out.
            dataLayout.setVisibility((checkedlist.size() > 0) ? View.GONE : View.VISIBLE);
            dataText.setText("书库暂无经书");
            for (int i = 0; i < checkedlist.size(); i++) {
                ItemObject script = checkedlist.get(i);
                // The row's index is i, so getAllTasks later returns the rows in server order. The
                // target path combines the book name and the user id (empty when logged out) with
                // ".txt". The task id comes from durl plus this path, so two books with the same
                // url and path share one row.
                dbController.addTask(i, script, FileDownloadUtils.generateFilePath(PictureUtil.getRootPath() + "/guanchan/bookstore/script_write", script.name + (userData == null ? "" : userData.getUserid()) + ".txt"));
            }

            // The adapter's field initializer calls TasksManager.getImpl(). That call must come
            // after the rows above are written, because a newly created manager loads its list
            // from the table at that moment.
            taskAdapter = new TaskItemAdapter();
            recyclerView.setAdapter(taskAdapter);
            // Binds the download service if needed. The weak reference lets the connect callbacks
            // refresh this page without keeping it alive after it is destroyed.
            TasksManager.getImpl().onCreate(new WeakReference<RepairBookstorePage>(this));

        } else {
            // Code 2 clears the stored user and starts the login screen for a result. A successful
            // return carrying the "register" extra reloads the list through onActivityResult.
            if (error_code == 2) {
                ((App) getApplication()).setUserData(null);

                final Intent intent = new Intent(this, LoginPage.class);
                startActivityForResult(intent, REQUEST_LOGIN);
            }
            doToast(message);
        }
    }

    /**
     * Matches local ".txt" files to books by base name. Without a user, a book is marked usable
     * (loaderType 1) when any file name contains the book name. With a user, a book is removed
     * when a file name equals the book name plus the user id exactly. For example, book "A" and
     * user "7" match only "A7.txt".
     */
    public static List<ItemObject> getCheckLocalFiles(UserData userData, List<ItemObject> giftlist) {
        List<GiftFileData> localgift = getGiftNameFromPath(PictureUtil.getSaveFilePath("bookstore/script_write", ""));

        if (userData == null) {
            for (ItemObject gift : giftlist) {
                for (GiftFileData filedata : localgift) {
                    if (filedata.fileMd5.contains(gift.name)) {
                        gift.loaderType = 1;
                    }
                }
            }
        } else {
            // The loop runs backwards so that removing index i does not shift the items it has not
            // checked yet. Removing by object again after a second match finds nothing and changes
            // nothing.
            for (int i = giftlist.size() - 1; i >= 0; i--) {
                ItemObject gift = giftlist.get(i);
                for (GiftFileData filedata : localgift) {
                    if (filedata.fileMd5.equals(gift.name + userData.getUserid())) {
                        giftlist.remove(gift);
                    }
                }
            }
        }
        return giftlist;
    }

    /**
     * Returns one GiftFileData for each plain file whose name contains ".txt". The first field
     * gets the name with every ".txt" removed, and that is the value getCheckLocalFiles compares
     * against. A missing folder, an unreadable folder or an empty folder gives an empty list.
     */
    public static List<GiftFileData> getGiftNameFromPath(String path) {
        List<GiftFileData> filelist = new ArrayList<GiftFileData>();
        File pathfolder = new File(path);
        if (pathfolder.exists()) {
            File[] files = pathfolder.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    if (!file.isDirectory()) {
                        String filename = file.getName();
                        if (filename.contains(".txt")) {
                            // The replace call removes every ".txt", not only the suffix. So
                            // "a.txt.txt" becomes "a".
                            filelist.add(new GiftFileData(filename.replace(".txt", ""), filename, file.getAbsolutePath()));
                        }
                    }
                }
            }
        }
        return filelist;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the login request is handled. Cancelled logins, or logins without the "register"
        // flag, leave the list as it is.
        if (requestCode == REQUEST_LOGIN) {
            if (resultCode == RESULT_OK && data != null) {
                boolean result = data.getBooleanExtra("register", false);
                if (result) getBookData();
            }
        }
    }

    /**
     * Tells the server that a book was downloaded, sending its name and bid together with the user
     * credentials. mHnadler calls it after a row finishes. Without a network it only shows a toast
     * and sends nothing.
     */
    public void setBookDownedData(final ItemObject data) {

        if (!RegHelper.isNetwork(this)) {
            doToast(R.string.no_network);
            return;
        }

        JSONObject json = new JSONObject();
        App app = ((App) getApplication());
        UserData userData = app.getUserData();
        try {
            json.put("userid", (userData == null ? "" : userData.getUserid()));
            json.put("token", (userData == null ? "" : userData.getToken()));
            json.put("rname", data.name);
            json.put("rtype", data.bid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both outcomes go to onFeedResult. As in getBookData, a null body there is turned into
        // the network error message.
        HttpRequest.getInstance().executePost(false, Constants.API_REPAIR_BOOK_DOWNLOADED, json, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String string) {
                onFeedResult(string, data);
            }

            @Override
            public void onErrorResult(String string) {
                onFeedResult(null, data);
            }
        });
    }

    /**
     * Parses only error_code and message. On success the server's message is shown. Code 2 clears
     * the user and opens login with no result requested, so nothing reloads after that login.
     */
    public void onFeedResult(String response, final ItemObject data) {

        String message;
        int error_code;
        try {
            JSONObject json = new JSONObject(response);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
        } catch (Exception ex) {
            ex.printStackTrace();
            error_code = -1;
            message = this.getResources().getString((response == null ? R.string.network_exception : R.string.json_exception));
        }

        if (error_code == 0) {
            doToast(message);
        } else {
            if (error_code == 2) {
                ((App) getApplication()).setUserData(null);

                final Intent intent = new Intent(this, LoginPage.class);
                startActivity(intent);
            }
            doToast(message);
        }
    }

    @Override
    public void finish() {
        // Every way of leaving through finish reports RESULT_OK to the caller, whether or not
        // anything was downloaded.
        setResult(RESULT_OK);
        super.finish();
    }

    //================================ ItemObject ================================
    class ItemObject {
        /**
         * Holds one book exactly as the server's list sent it. The name field is both the display
         * title and the key used to match local files.
         */
        int bid;
        String name;
        String dcount;
        String durl;
        String bstring;
        /**
         * A value of 1 means a matching local file exists: the row label switches and the click
         * opens the book instead of downloading it. loaderProgress is a percentage from 0 to 100
         * that only ItemAdapter's flow updates.
         */
        int loaderType;
        int loaderProgress;

        public ItemObject(int bid, String bname, String dcount, String durl, String bstring) {
            this.bid = bid;
            this.name = bname;
            this.dcount = dcount;
            this.durl = durl;
            this.bstring = bstring;
            this.loaderType = 0;
            this.loaderProgress = 0;
        }
    }

    //================================================== ItemAdapter ==================================================
    class ItemAdapter extends BaseAdapter {

        /**
         * These are the message codes that the download callbacks send to UIHandler. Each one
         * decides whether the handler shows a toast, refreshes the list or calls setItemSelected.
         */
        public static final int FINISH_TO_DOWNLOAD = 0;
        public static final int FAILED_TO_DOWNLOAD = 1;
        public static final int NETWORK_ERROR = 2;
        public static final int ERROR_REPEAT_URL = 3;
        public static final int LOADER_PROGRESS = 4;
        Context mContext = null;
        List<ItemObject> datalist = null;
        Handler handler = null;

        /**
         * Maps a file-name key to its url while a download runs. It is a concurrent map because
         * the download callbacks may clear entries off the UI thread while isLoading reads them
         * from clicks.
         */
        private Map<String, String> downloadingStickers = new ConcurrentHashMap<String, String>();

        public ItemAdapter(Context context, List<ItemObject> datalist) {
            mContext = context;
            this.datalist = datalist;
            handler = new UIHandler();
        }

        /**
         * Swaps the list reference and redraws. The list is not copied, so later changes to the
         * caller's list show on the next redraw.
         */
        public void updateListData(List<ItemObject> datalist) {
            this.datalist = datalist;
            this.notifyDataSetChanged();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_repair_bookstore, null);
            }

            View lineView = convertView.findViewById(R.id.lineView);
            TextView titleText = (TextView) convertView.findViewById(R.id.titleText);
            TextView timesText = (TextView) convertView.findViewById(R.id.timesText);
            FrameLayout loaderFrame = (FrameLayout) convertView.findViewById(R.id.loaderFrame);
            RoundProgressBar loaderProgress = (RoundProgressBar) convertView.findViewById(R.id.loaderProgress);
            TextView progressTxet = (TextView) convertView.findViewById(R.id.progressTxet);
            TextView loaderText = (TextView) convertView.findViewById(R.id.loaderText);

            // The divider is hidden on the first row only.
            lineView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

            final ItemObject data = datalist.get(position);
            titleText.setText(data.name);
            timesText.setText(data.bstring);

            loaderProgress.setMax(100);
            loaderProgress.setProgress(data.loaderProgress);
            progressTxet.setText("已下载\n" + data.loaderProgress + "%");

            loaderText.setText(data.loaderType == 1 ? "使用" : "下载");
            // The progress ring and the text button are shown in turn. For example, a progress of
            // 0 or 100 shows the text button, and 55 shows the ring.
            loaderFrame.setVisibility((data.loaderProgress > 0 && data.loaderProgress < 100) ? View.VISIBLE : View.GONE);
            loaderText.setVisibility((data.loaderProgress > 0 && data.loaderProgress < 100) ? View.GONE : View.VISIBLE);

            progressTxet.setOnClickListener(new OnProgressClickListener(data, mContext, handler, loaderFrame, loaderText));
            loaderText.setOnClickListener(new OnLoderClickListener(data, mContext, handler, loaderFrame, loaderText));
            return convertView;
        }

        /**
         * Handles the text button. It checks the network first, then opens a book already marked
         * as local, rejects an empty url, and otherwise asks for storage permission before
         * starting the download.
         */
        private class OnLoderClickListener implements View.OnClickListener {
            ItemObject data;
            Context mContext;
            Handler handler;
            FrameLayout loaderFrame;
            TextView loaderText;

            public OnLoderClickListener(ItemObject data, Context context, Handler handler, FrameLayout loaderFrame, TextView loaderText) {
                this.data = data;
                mContext = context;
                this.handler = handler;
                this.loaderFrame = loaderFrame;
                this.loaderText = loaderText;
            }

            @Override
            public void onClick(View view) {
                if (!RegHelper.isNetwork(RepairBookstorePage.this)) {
                    doToast("请检查网络设置");
                    Log.e("Tracker", "Network error onClick,download sticker,animate_file : " + data.name);
                } else if (data.loaderType == 1) {
                    setItemSelected(data);
                } else if (TextUtils.isEmpty(data.durl)) {
                    doToast("下载地址有误！");
                } else {
                    // Both read and write storage are requested. If they are already granted,
                    // onGranted runs at once inside this click.
                    String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                    requestRuntimePermission(permissions, new PermissionListener() {
                        @Override
                        public void onGranted() {
                            loaderFrame.setVisibility(View.VISIBLE);
                            loaderText.setVisibility(View.GONE);
                            // isLoading stops a second tap from starting a parallel download for
                            // the same key. The ring is shown either way.
                            if (!isLoading(data)) {
                                startDownloadGift(mContext, handler, data);
                            }
                        }

                        @Override
                        public void onDenied(List<String> deniedPermission) {
                            doToast("请打开读写权限");
                        }
                    });
                }
            }
        }

        /**
         * Tapping the progress ring cancels the download for this url, frees its loading key,
         * resets progress to 0 and sends LOADER_PROGRESS so that the row redraws with the text
         * button.
         */
        private class OnProgressClickListener implements View.OnClickListener {
            ItemObject data;
            Context mContext;
            Handler handler;
            FrameLayout loaderFrame;
            TextView loaderText;

            public OnProgressClickListener(ItemObject data, Context context, Handler handler, FrameLayout loaderFrame, TextView loaderText) {
                this.data = data;
                mContext = context;
                this.handler = handler;
                this.loaderFrame = loaderFrame;
                this.loaderText = loaderText;
            }

            @Override
            public void onClick(View view) {
                dlManager.dlCancel(data.durl);
                loaderFrame.setVisibility(View.GONE);
                loaderText.setVisibility(View.VISIBLE);

                // This key has to match the one that startDownloadGift used with loadingStart, so
                // that the right map entry is removed.
                String fileName = data.name + data.bid + ".txt";

                loadingEnd(fileName);
                data.loaderProgress = 0;
                Message message = new Message();
                message.obj = data;
                message.what = LOADER_PROGRESS;
                handler.sendMessage(message);
            }
        }

        /**
         * A Handler created with no Looper argument binds to the thread that creates it, which
         * here is the UI thread of the adapter's constructor. So messages sent from download
         * callbacks are handled there.
         */
        private class UIHandler extends Handler {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // A finished download goes to setItemSelected. Failure, network and repeated-url
                // messages refresh the list, and some also show a toast.
                if (msg.what == FINISH_TO_DOWNLOAD) { // 完成下载
                    ItemObject data = (ItemObject) msg.obj;
                    setItemSelected(data);
                } else if (msg.what == FAILED_TO_DOWNLOAD) { // 下载失败
                    notifyDataSetChanged();
                } else if (msg.what == NETWORK_ERROR) { // 网络异常
                    doToast("网络异常，请检查网络设置");
                    notifyDataSetChanged();
                } else if (msg.what == ERROR_REPEAT_URL) { // 重复的URL
                    doToast("重复的下载地址");
                    notifyDataSetChanged();
                } else if (msg.what == LOADER_PROGRESS) { // 下载进度条
                    notifyDataSetChanged();
                }
            }
        }

        private void setItemSelected(ItemObject item) {

        }

        /**
         * Records that a download for this key is running. loadingEnd clears it, and is called on
         * stop, finish, error and a manual cancel.
         */
        private void loadingStart(String loaderKey, String url) {
            this.downloadingStickers.put(loaderKey, url);
            Log.e("Tracker", "loading start, loaderKey:" + loaderKey + " url: " + url);
        }

        private void loadingEnd(String loaderKey) {
            this.downloadingStickers.remove(loaderKey);
            Log.e("Tracker", "loading end, loaderKey:" + loaderKey);
        }

        public boolean isLoading(ItemObject item) {
            App app = (App) getApplication();
            UserData userData = app.getUserData();
            // The key here is name, bid, user id (empty when logged out) and ".txt". With no user
            // it equals the key that startDownloadGift stores. For example, book "A" with bid 3
            // gives "A3.txt".
            String loaderKey = item.name + item.bid + (userData == null ? "" : userData.getUserid()) + ".txt";
            return this.downloadingStickers.containsKey(loaderKey);
        }

        /**
         * Deletes any old file, marks the key as loading, then starts dlManager. Each callback
         * writes progress into the ItemObject and posts a message, so the UI changes only on the
         * handler thread.
         */
        private void startDownloadGift(final Context mContext, final Handler handler, final ItemObject data) {
            String url = data.durl;
            String fileName = data.name + data.bid + ".txt";
            String fileDir = PictureUtil.getSaveFilePath("bookstore/script_write", "");

            FileUtil.deleteFile(PictureUtil.getSaveFilePath("bookstore/script_write", fileName));
            // The key is marked before dlStart, so a tap that arrives while the download is still
            // preparing already sees it as loading.
            loadingStart(fileName, url);
            Log.e("tracker", String.format("start to download sticker, name:%s, fileName:%s, fileDir:%s, url:%s", url, fileName, fileDir, url));
            dlManager.dlStart(url, fileDir, fileName, new SimpleDListener() {
                @Override
                public void onPrepare() {
                    Log.e("tracker", "download file onPrepare");
                }

                @Override
                public void onStart(String fileName, String realUrl, int fileLength) {
                    Log.e("tracker", String.format("download file onStart, fileName:%s, fileLength:%s, realUrl:%s", fileName, fileLength, realUrl));
                }

                @Override
                public void onProgress(int progress, int currentBytes, int totalBytes) {
                    Log.e("tracker", String.format("download file onProgress, fileName:%s, progress:%s", fileName, progress));
                    // Progress only moves up. A report of 35 after 40 keeps 40, so the ring never
                    // goes backwards.
                    data.loaderProgress = progress < data.loaderProgress ? data.loaderProgress : progress;
                    Message message = new Message();
                    message.obj = data;
                    message.what = LOADER_PROGRESS;
                    handler.sendMessage(message);
                }

                @Override
                public void onStop(int progress) {
                    Log.e("tracker", String.format("download file onStop, name:%s", data.name));
                    // A stop resets progress to 0 and is reported as FAILED_TO_DOWNLOAD, so the
                    // row returns to its download button.
                    loadingEnd(fileName);
                    data.loaderProgress = 0;
                    Message message = new Message();
                    message.obj = data;
                    message.what = FAILED_TO_DOWNLOAD;
                    handler.sendMessage(message);
                }

                @Override
                public void onFinish(File file) {
                    Log.e("tracker", String.format("download file success, name:%s, path:%s, fileName:%s", data.name, file.getAbsolutePath(), fileName));
                    // Progress is not reset here, so the row keeps its last percentage while
                    // UIHandler passes the item to setItemSelected.
                    loadingEnd(fileName);
                    Message message = new Message();
                    message.obj = data;
                    message.what = FINISH_TO_DOWNLOAD;
                    handler.sendMessage(message);
                }

                @Override
                public void onError(int status, String error) {
                    Log.e("tracker", String.format("download sticker onError , name:%s, error:%s, status:%s", data.name, error, status));
                    loadingEnd(fileName);
                    data.loaderProgress = 0;
                    Message message = new Message();
                    message.obj = data;
                    // The status code alone decides the message: 101 sends ERROR_REPEAT_URL, 0 and
                    // 138 send NETWORK_ERROR, and any other value sends FAILED_TO_DOWNLOAD.
                    if (status == 101) {
                        message.what = ERROR_REPEAT_URL;
                        handler.sendMessage(message);
                    } else if (status == 0 || status == 138) {
                        message.what = NETWORK_ERROR;
                        handler.sendMessage(message);
                    } else {
                        message.what = FAILED_TO_DOWNLOAD;
                        handler.sendMessage(message);
                    }
                }
            });
        }
    }

    //=================================== TasksManager ===================================
    static TasksManagerDBController dbController;
    /**
     * Set in onBookResult and set to null in onDestroy. postNotifyDataChanged and mHnadler reach
     * the adapter through this field.
     */
    TaskItemAdapter taskAdapter;

    /**
     * Lazy singleton that holds the task list for the RecyclerView and the in-flight
     * FileDownloader tasks. It also tracks the service connection. onDestroy sets the instance
     * back to null, so the next page builds a new one from the table.
     */
    public static class TasksManager {

        private static TasksManager tasksManager = null;

        public static TasksManager getImpl() {
            if (tasksManager == null) {
                tasksManager = new TasksManager();
            }
            return tasksManager;
        }

        private TasksManager() {
        }

        private FileDownloadConnectListener listener;
        private SparseArray<BaseDownloadTask> taskSparseArray = new SparseArray<>();
        /**
         * Read once when the singleton is created and never reloaded. The table must therefore be
         * filled before the first getImpl call. In this class that happens because onBookResult
         * writes the rows before it builds TaskItemAdapter.
         */
        private List<TasksManagerModel> modelList = dbController.getAllTasks();

        public void addTaskForViewHolder(final BaseDownloadTask task) {
            // Keyed by the download id, so starting the same url and path again replaces the
            // earlier entry.
            taskSparseArray.put(task.getId(), task);
        }

        public void removeTaskForViewHolder(final int id) {
            taskSparseArray.remove(id);
        }

        /**
         * Attaches the holder as the task's tag, so that download callbacks can find the row to
         * update. An id with no running task is ignored.
         */
        public void updateViewHolder(final int id, final TaskItemViewHolder holder) {
            BaseDownloadTask task = taskSparseArray.get(id);
            if (task == null) {
                return;
            }

            task.setTag(holder);
        }

        public void releaseTask() {
            taskSparseArray.clear();
        }

        private void registerServiceConnectionListener(final WeakReference<RepairBookstorePage> activityWeakReference) {
            // Any earlier listener is removed first, so repeated registrations never leave two
            // listeners that each refresh the page.
            if (listener != null) {
                FileDownloader.getImpl().removeServiceConnectListener(listener);
            }

            listener = new FileDownloadConnectListener() {

                @Override
                public void connected() {
                    // Connect and disconnect events each trigger a full refresh once the page is
                    // still alive. That refresh lets onBindViewHolder re-enable buttons once
                    // isReady turns true.
                    if (activityWeakReference == null
                            || activityWeakReference.get() == null) {
                        return;
                    }

                    activityWeakReference.get().postNotifyDataChanged();
                }

                @Override
                public void disconnected() {
                    if (activityWeakReference == null
                            || activityWeakReference.get() == null) {
                        return;
                    }

                    activityWeakReference.get().postNotifyDataChanged();
                }
            };

            FileDownloader.getImpl().addServiceConnectListener(listener);
        }

        private void unregisterServiceConnectionListener() {
            FileDownloader.getImpl().removeServiceConnectListener(listener);
            listener = null;
        }

        /**
         * When the service is already connected, no listener is registered. Rows bound in that
         * case see isReady as true straight away.
         */
        public void onCreate(final WeakReference<RepairBookstorePage> activityWeakReference) {
            if (!FileDownloader.getImpl().isServiceConnected()) {
                FileDownloader.getImpl().bindService();
                registerServiceConnectionListener(activityWeakReference);
            }
        }

        /**
         * Unregisters the listener, drops task references and clears the singleton. The next
         * getImpl then reloads its list from the table.
         */
        public void onDestroy() {
            unregisterServiceConnectionListener();
            releaseTask();
            tasksManager = null;
        }

        public boolean isReady() {
            return FileDownloader.getImpl().isServiceConnected();
        }

        public TasksManagerModel get(final int position) {
            return modelList.get(position);
        }

        /**
         * Removes by index and returns the removed model. An index of -1 or an index past the end
         * throws, as in any list.
         */
        public TasksManagerModel setRemove(int position) {
            return modelList.remove(position);
        }

        public TasksManagerModel getById(final int id) {
            for (TasksManagerModel model : modelList) {
                if (model.getId() == id) {
                    return model;
                }
            }
            return null;
        }

        /**
         * Only the library's completed status counts as downloaded. Paused and error states do
         * not.
         */
        public boolean isDownloaded(final int status) {
            return status == FileDownloadStatus.completed;
        }

        public int getStatus(final int id, final String path) {
            return FileDownloader.getImpl().getStatus(id, path);
        }

        public long getTotal(final int id) {
            return FileDownloader.getImpl().getTotal(id);
        }

        public long getSoFar(final int id) {
            return FileDownloader.getImpl().getSoFar(id);
        }

        public int getTaskCounts() {
            return modelList.size();
        }

        public List<TasksManagerModel> getTaskDataList() {
            // Returns the live list rather than a copy. TaskItemAdapter keeps this same object, so
            // removals made here are seen by the adapter.
            return modelList;
        }

        public List<TasksManagerModel> removeTaskDataList(int position) {
            modelList.remove(position);
            return modelList;
        }

        /**
         * With no explicit path, the library's default save path for the url is used. An empty url
         * gives a null path, and the overload below then returns null.
         */
        public TasksManagerModel addTask(ItemObject script) {
            return addTask(script, createPath(script.durl));
        }

        /**
         * Returns the existing model when the url and path already have a row. Otherwise it stores
         * a new row at index 0 and adds it to the end of the in-memory list.
         */
        public TasksManagerModel addTask(ItemObject script, final String path) {
            String url = script.durl;
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path)) {
                return null;
            }

            // The id depends only on url and path. It is the same id used as the table's primary
            // key and by FileDownloader for status and progress.
            final int id = FileDownloadUtils.generateId(url, path);
            TasksManagerModel model = getById(id);
            if (model != null) {
                return model;
            }

            TasksManagerModel newmodel = dbController.addTask(0, script, path);
            if (newmodel != null) {
                modelList.add(newmodel);
            }
            return newmodel;
        }

        public String createPath(final String url) {
            return TextUtils.isEmpty(url) ? null : FileDownloadUtils.getDefaultSaveFilePath(url);
        }
    }

    //=================================== TasksManagerModel ===================================
    private static class TasksManagerModel {
        /**
         * id is the FileDownloader id and the primary key. index holds the row position and is
         * stored in the "position" column, and getAllTasks orders by it.
         */
        private int id;
        private int index;
        private String path;
        private int bid;
        private String name;
        private String dcount;
        private String durl;
        private String bstring;
        private int loaderType;

        public TasksManagerModel() {
        }

        /**
         * These constants are the column names, shared by the table definition, toContentValues
         * and injectValue. Renaming one changes all three together.
         */
        public static final String ID = "id";
        public static final String INDEX = "position";
        public static final String PATH = "path";
        public static final String BID = "bid";
        public static final String NAME = "name";
        public static final String DCOUNT = "dcount";
        public static final String DURL = "durl";
        public static final String BSTRING = "bstring";
        public static final String LOADERTYPE = "loaderType";


        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public int getBid() {
            return bid;
        }

        public void setBid(int bid) {
            this.bid = bid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDcount() {
            return dcount;
        }

        public void setDcount(String dcount) {
            this.dcount = dcount;
        }

        public String getDurl() {
            return durl;
        }

        public void setDurl(String durl) {
            this.durl = durl;
        }

        public String getBstring() {
            return bstring;
        }

        public void setBstring(String bstring) {
            this.bstring = bstring;
        }

        public int getLoaderType() {
            return loaderType;
        }

        public void setLoaderType(int loaderType) {
            this.loaderType = loaderType;
        }

        /**
         * Packs every field under its column name, ready for the replace call in the controller.
         */
        public ContentValues toContentValues() {
            ContentValues cv = new ContentValues();
            cv.put(ID, id);
            cv.put(INDEX, index);
            cv.put(PATH, path);
            cv.put(BID, bid);
            cv.put(NAME, name);
            cv.put(DCOUNT, dcount);
            cv.put(DURL, durl);
            cv.put(BSTRING, bstring);
            cv.put(LOADERTYPE, loaderType);

            return cv;
        }
    }

    //=================================== TasksManagerDBOpenHelper ===================================
    private static class TasksManagerDBOpenHelper extends SQLiteOpenHelper {

        /**
         * Changing the version number triggers onUpgrade on devices that already have the
         * database.
         */
        public static final String DATABASE_NAME = "tasksmanager.db";
        public final static int DATABASE_VERSION = 3;

        public TasksManagerDBOpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Uses IF NOT EXISTS, so running this again on an existing table does nothing. id is an
         * INTEGER PRIMARY KEY, which lets replace overwrite a row with the same id.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            final StringBuilder sql = new StringBuilder();
            sql.append("CREATE TABLE IF NOT EXISTS ");
            sql.append(TasksManagerDBController.TABLE_NAME);
            sql.append(String.format(
                    "(%s INTEGER PRIMARY KEY, %s INTEGER, %s VARCHAR, %s INTEGER, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s INTEGER )",
                    TasksManagerModel.ID, TasksManagerModel.INDEX, TasksManagerModel.PATH,
                    TasksManagerModel.BID, TasksManagerModel.NAME, TasksManagerModel.DCOUNT,
                    TasksManagerModel.DURL, TasksManagerModel.BSTRING, TasksManagerModel.LOADERTYPE));

            db.execSQL(sql.toString());
        }

        /**
         * Only a move from version 1 to 2 clears the table. Any other pair of versions leaves the
         * rows and schema as they are.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion == 1 && newVersion == 2) {
                db.delete(TasksManagerDBController.TABLE_NAME, null, null);
            }
        }
    }

    //=================================== TasksManagerDBController ===================================
    private static class TasksManagerDBController {
        /**
         * One writable handle is opened per controller and kept for its lifetime. A new controller
         * is built on each onCreate.
         */
        private final SQLiteDatabase db;
        public static final String TABLE_NAME = "tasksmanger";

        private TasksManagerDBController() {
            TasksManagerDBOpenHelper openHelper = new TasksManagerDBOpenHelper(App.getGlobalContext());
            db = openHelper.getWritableDatabase();
            // Every new controller empties the table. Rows from an earlier visit never survive
            // into a new page.
            db.execSQL("delete from " + TABLE_NAME);
        }

        /**
         * The query sorts by position in descending order, and the walk below starts from the last
         * row and moves back. So the list comes out in ascending order: positions 2,1,0 from the
         * query become 0,1,2.
         */
        public List<TasksManagerModel> getAllTasks() {
            Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NAME + " ORDER BY " + TasksManagerModel.INDEX + " desc", null);
            List<TasksManagerModel> list = new ArrayList<>();
            try {
                // An empty result makes moveToLast fail, and an empty list is returned. The
                // finally block still closes the cursor.
                if (!c.moveToLast()) {
                    return list;
                }

                do TasksManagerDBController.this.injectValue(list, c); while (c.moveToPrevious());
            } finally {
                if (c != null) c.close();
            }
            return list;
        }

        /**
         * Reads each column by name and appends one model. Column order in the table therefore
         * does not matter.
         */
        private void injectValue(List<TasksManagerModel> list, Cursor cursor) {
            final TasksManagerModel model = new TasksManagerModel();
            model.setId(cursor.getInt(cursor.getColumnIndex(TasksManagerModel.ID)));
            model.setIndex(cursor.getInt(cursor.getColumnIndex(TasksManagerModel.INDEX)));
            model.setPath(cursor.getString(cursor.getColumnIndex(TasksManagerModel.PATH)));
            model.setBid(cursor.getInt(cursor.getColumnIndex(TasksManagerModel.BID)));
            model.setName(cursor.getString(cursor.getColumnIndex(TasksManagerModel.NAME)));
            model.setDcount(cursor.getString(cursor.getColumnIndex(TasksManagerModel.DCOUNT)));
            model.setDurl(cursor.getString(cursor.getColumnIndex(TasksManagerModel.DURL)));
            model.setBstring(cursor.getString(cursor.getColumnIndex(TasksManagerModel.BSTRING)));
            model.setLoaderType(cursor.getInt(cursor.getColumnIndex(TasksManagerModel.LOADERTYPE)));

            list.add(model);
        }

        /**
         * Returns null for an empty path or a failed write. Because replace is used, writing the
         * same url and path again overwrites the earlier row, along with its position.
         */
        public TasksManagerModel addTask(int position, ItemObject script, String path) {
            if (TextUtils.isEmpty(path)) {
                return null;
            }

            // It must be the same id formula as TasksManager.addTask and FileDownloader use, or
            // lookups by id would miss this row.
            final int id = FileDownloadUtils.generateId(script.durl, path);
            final TasksManagerModel model = new TasksManagerModel();
            model.setId(id);
            model.setIndex(position);
            model.setPath(path);
            model.setBid(script.bid);
            model.setName(script.name);
            model.setDcount(script.dcount);
            model.setDurl(script.durl);
            model.setBstring(script.bstring);
            model.setLoaderType(script.loaderType);

            // replace returns -1 on failure and the row id otherwise.
            boolean succeed = db.replace(TABLE_NAME, null, model.toContentValues()) != -1;

            return succeed ? model : null;
        }
    }

    //=================================== TaskItemAdapter ===================================
    private class TaskItemAdapter extends RecyclerView.Adapter<TaskItemViewHolder> {

        /**
         * Taken during construction, so getImpl, and with it the first table read, happens at that
         * moment.
         */
        List<TasksManagerModel> tasklist = TasksManager.getImpl().getTaskDataList();

        public TaskItemAdapter() {
        }

        /**
         * The position argument is not used. It re-reads the manager's list, which already lacks
         * the removed model, and redraws everything.
         */
        public void removeData(int position) {
            tasklist = TasksManager.getImpl().getTaskDataList();
            this.notifyDataSetChanged();
        }

        @NonNull
        @Override
        public TaskItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final TaskItemViewHolder holder = new TaskItemViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_bookstore_tasks_manager, parent, false));
            // One shared listener serves every row. It finds its row through the holder stored as
            // the button's tag in onBindViewHolder.
            holder.taskActionBtn.setOnClickListener(taskActionOnClickListener);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull TaskItemViewHolder holder, int position) {

            final TasksManagerModel model = tasklist.get(position);

            // Records which task id and list position this holder now shows. The download
            // callbacks and the click handler rely on both values.
            holder.update(model.getId(), position);
            holder.taskActionBtn.setTag(holder);

            holder.lineView.setVisibility((position == 0 ? View.GONE : View.VISIBLE));
            holder.titleText.setText(model.getName());
            holder.timesText.setText(model.getBstring());

            // Retags a running task with this holder, so progress keeps reaching the right row
            // after recycling.
            TasksManager.getImpl().updateViewHolder(holder.id, holder);
            holder.taskActionBtn.setEnabled(true);
            // Until the download service connects, the button stays disabled. The connect listener
            // triggers a refresh that comes back here with isReady true.
            if (TasksManager.getImpl().isReady()) {
                if (model.getLoaderType() == 1) {
                    holder.taskActionBtn.setText(R.string.loader_downed);
                    holder.loaderText.setText(R.string.loader_downed);
                } else {
                    // not start
                    holder.loaderText.setText(R.string.loader_down);

                    // A row not marked as local has any file at its path deleted on each bind, and
                    // is shown at zero with the start label.
                    File targetFile = new File(TasksManager.getImpl().get(holder.position).getPath());
                    targetFile.delete();

                    holder.taskActionBtn.setEnabled(true);
                    holder.updateNotDownloaded(FileDownloadStatus.INVALID_STATUS, 0, 0);
                }
            } else {
                holder.taskActionBtn.setEnabled(false);
            }
        }

        @Override
        public int getItemCount() {
            return tasklist.size();
        }

        /**
         * One listener is shared by every task. Each callback checks that the tagged holder still
         * shows the task before it touches any views.
         */
        private FileDownloadListener taskDownloadListener = new FileDownloadSampleListener() {

            private TaskItemViewHolder checkCurrentHolder(final BaseDownloadTask task) {
                TaskItemViewHolder tag = (TaskItemViewHolder) task.getTag();
                // A recycled holder that now shows a different id gets no updates. The task keeps
                // running, and updateViewHolder retags it when its row is bound again.
                if (tag.id != task.getId()) {
                    return null;
                }

                return tag;
            }

            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.pending(task, soFarBytes, totalBytes);

                final TaskItemViewHolder tag = checkCurrentHolder(task);

                if (tag == null) {
                    return;
                }

                // Pending, connected and progress all show the running state, with the pause label
                // and a percentage.
                tag.updateDownloading(FileDownloadStatus.pending, soFarBytes, totalBytes);
            }

            @Override
            protected void started(BaseDownloadTask task) {
                super.started(task);

                final TaskItemViewHolder tag = checkCurrentHolder(task);

                if (tag == null) {
                    return;
                }
            }

            @Override
            protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                super.connected(task, etag, isContinue, soFarBytes, totalBytes);

                final TaskItemViewHolder tag = checkCurrentHolder(task);
                if (tag == null) {
                    return;
                }

                tag.updateDownloading(FileDownloadStatus.connected, soFarBytes
                        , totalBytes);
            }

            @Override
            protected void progress(final BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.progress(task, soFarBytes, totalBytes);
                final TaskItemViewHolder tag = checkCurrentHolder(task);
                if (tag == null) {
                    return;
                }

                tag.updateDownloading(FileDownloadStatus.progress, soFarBytes, totalBytes);
            }

            @Override
            protected void error(final BaseDownloadTask task, Throwable e) {
                super.error(task, e);

                final TaskItemViewHolder tag = checkCurrentHolder(task);
                if (tag == null) {
                    return;
                }

                // On error the holder shows the bytes so far, drops the task from the manager and
                // relabels the text for a restart.
                tag.updateNotDownloaded(FileDownloadStatus.error, task.getLargeFileSoFarBytes(), task.getLargeFileTotalBytes());
                TasksManager.getImpl().removeTaskForViewHolder(task.getId());

                tag.loaderText.setText(R.string.loader_restart);
            }

            @Override
            protected void paused(final BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.paused(task, soFarBytes, totalBytes);

                final TaskItemViewHolder tag = checkCurrentHolder(task);
                if (tag == null) {
                    return;
                }

                // A pause keeps the partial percentage on screen and forgets the task object. The
                // next start creates a new task with the same id.
                tag.updateNotDownloaded(FileDownloadStatus.paused, soFarBytes, totalBytes);
                TasksManager.getImpl().removeTaskForViewHolder(task.getId());
            }

            @Override
            protected void completed(final BaseDownloadTask task) {
                super.completed(task);

                final TaskItemViewHolder tag = checkCurrentHolder(task);
                if (tag == null) {
                    return;
                }

                // Completion removes the model from the shared list and triggers the server report
                // through mHnadler.
                tag.updateDownloaded();
                TasksManager.getImpl().removeTaskForViewHolder(task.getId());
            }
        };

        /**
         * Chooses the action by comparing the button's current text with string resources. The
         * holder's update methods set that text, so they also decide what the next click does.
         */
        private View.OnClickListener taskActionOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() == null) {
                    return;
                }

                TaskItemViewHolder holder = (TaskItemViewHolder) v.getTag();
                final TasksManagerModel model = TasksManager.getImpl().get(holder.position);
                // The labels must differ from each other. If two resources had the same text, the
                // first matching branch would always win.
                final CharSequence action = ((TextView) v).getText();
                if (action.equals(v.getResources().getString(R.string.loader_pause))) {
                    // to pause
                    FileDownloader.getImpl().pause(holder.id);
                    // After pausing, clear drops the task's stored progress and temp file for this
                    // path, so the next start downloads from the beginning.
                    FileDownloader.getImpl().clear(holder.id, model.getPath());
                } else if (action.equals(v.getResources().getString(R.string.loader_start))) {
                    // to start

                    if (!RegHelper.isNetwork(RepairBookstorePage.this)) {
                        doToast("请检查网络设置");
                        return;
                    }

                    String url = model.getDurl();
                    if (TextUtils.isEmpty(url)) {
                        doToast("下载地址有误！");
                        return;
                    }

                    String path = model.getPath();

                    // Progress is called back up to 100 times per download. The shared listener
                    // updates whichever holder is the task's tag.
                    final BaseDownloadTask task = FileDownloader.getImpl().create(url)
                            .setPath(path)
                            .setCallbackProgressTimes(100)
                            .setListener(taskDownloadListener);

                    // The task is registered and tagged with this holder before start, so the
                    // first callbacks already find their row.
                    TasksManager.getImpl().addTaskForViewHolder(task);
                    TasksManager.getImpl().updateViewHolder(holder.id, holder);

                    task.start();
                } else if (action.equals(v.getResources().getString(R.string.loader_downed))) {

                    // This label only leads to updateDownloaded when a network is present, because
                    // that path ends with a server request.
                    if (!RegHelper.isNetwork(RepairBookstorePage.this)) {
                        doToast("请检查网络设置");
                    } else {
                        holder.updateDownloaded();
                    }

                } else if (action.equals(v.getResources().getString(R.string.loader_delete))) {

                    // 删除下载的文件
                    File targetFile = new File(TasksManager.getImpl().get(holder.position).getPath());
                    // Deletes the file and resets the row to the start label with zero progress.
                    // The model stays in the list.
                    targetFile.delete();

                    holder.taskActionBtn.setEnabled(true);
                    holder.updateNotDownloaded(FileDownloadStatus.INVALID_STATUS, 0, 0);
                }
            }
        };
    }

    //=================================== TaskItemViewHolder ===================================
    private class TaskItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * id is the FileDownloader task id and position is the adapter position at bind time. Both
         * are set only through update.
         */
        private int id;
        private int position;

        private View lineView;
        private TextView titleText;
        private TextView timesText;
        private FrameLayout loaderFrame;
        private RoundProgressBar loaderProgress;
        private TextView progressTxet;
        private TextView loaderText;
        private Button taskActionBtn;

        public TaskItemViewHolder(@NonNull View itemView) {
            super(itemView);
            assignViews();
        }

        /**
         * Shortcut for lookups inside this row's own layout rather than the activity's.
         */
        private View findViewById(final int id) {
            return itemView.findViewById(id);
        }

        /**
         * Must run before updateViewHolder in each bind, because callbacks match a task to a
         * holder through this id.
         */
        public void update(final int id, final int position) {
            this.id = id;
            this.position = position;
        }

        public void updateDownloaded() {
            // This removes the model with this holder's task id from the shared list, wherever it
            // now sits. Rows below it shift up by one, and their holders keep stale positions
            // until the rebind triggered by the message. The message carries the bid in arg1 and
            // the removed position in arg2 for mHnadler.
            TasksManagerModel model = TasksManager.getImpl().getById(this.id);
            int index = TasksManager.getImpl().getTaskDataList().indexOf(model);
            TasksManager.getImpl().setRemove(index);
            Message message = new Message();
            message.arg1 = model.getBid();
            message.arg2 = index;
            message.what = 1;
            mHnadler.sendMessage(message);

            // After the list change and the message, the holder shows full progress and relabels
            // the button to delete until the rebind redraws it.
            loaderProgress.setMax(100);
            loaderProgress.setProgress(100);
            progressTxet.setText("已下载\n100%");

            loaderText.setText(R.string.loader_down);
            taskActionBtn.setText(R.string.loader_delete);
        }

        /**
         * The status argument is not used for display. Progress is shown only when both counts are
         * positive, for example 300 of 1000 gives 30%. Otherwise the ring is set to 0 of 1. The
         * ring and text are hidden in both cases, and the text button and start label are shown.
         */
        public void updateNotDownloaded(final int status, final long sofar, final long total) {
            if (sofar > 0 && total > 0) {
                final float percent = sofar
                        / (float) total;
                int progress = (int) (percent * 100);
                loaderProgress.setMax(100);
                loaderProgress.setProgress(progress);
                progressTxet.setText("已下载\n" + progress + "%");
            } else {
                loaderProgress.setMax(1);
                loaderProgress.setProgress(0);
                progressTxet.setText("已下载\n" + 0 + "%");
            }

            taskActionBtn.setText(R.string.loader_start);

            loaderProgress.setVisibility(View.GONE);
            progressTxet.setVisibility(View.GONE);
            loaderText.setVisibility(View.VISIBLE);
        }

        public void updateDownloading(final int status, final long sofar, final long total) {

            // Float division keeps the fraction: 512 of 2048 gives 0.25, shown as 25%. The value
            // is truncated, not rounded, so 999 of 1000 shows 99%.
            final float percent = sofar
                    / (float) total;

            int progress = (int) (percent * 100);
            loaderProgress.setMax(100);
            loaderProgress.setProgress(progress);
            progressTxet.setText("已下载\n" + progress + "%");

            // Sets the pause label, so the next tap on this button pauses the download.
            loaderText.setText(R.string.loader_down);
            taskActionBtn.setText(R.string.loader_pause);

            loaderProgress.setVisibility(View.VISIBLE);
            progressTxet.setVisibility(View.VISIBLE);
            loaderText.setVisibility(View.GONE);
        }

        private void assignViews() {
            lineView = findViewById(R.id.lineView);
            titleText = (TextView) findViewById(R.id.titleText);
            timesText = (TextView) findViewById(R.id.timesText);
            loaderFrame = (FrameLayout) findViewById(R.id.loaderFrame);
            loaderProgress = (RoundProgressBar) findViewById(R.id.loaderProgress);
            progressTxet = (TextView) findViewById(R.id.progressTxet);
            loaderText = (TextView) findViewById(R.id.loaderText);
            taskActionBtn = (Button) findViewById(R.id.task_action_btn);
        }
    }

    /**
     * Download service callbacks may arrive off the UI thread, so the refresh is posted. The
     * second null check covers onDestroy running between the post and the run.
     */
    public void postNotifyDataChanged() {
        if (taskAdapter != null) {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (taskAdapter != null) {
                        taskAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // The manager is torn down first, and the adapter is set to null before the rest.
        // Refreshes posted later then find no adapter and skip.
        TasksManager.getImpl().onDestroy();
        taskAdapter = null;
        // Pauses every FileDownloader task, including tasks from other screens.
        FileDownloader.getImpl().pauseAll();
        super.onDestroy();
    }

    //=================================== UIHandler ===================================
    private Handler mHnadler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only code 1 is handled. updateDownloaded sends it with the bid in arg1 and the
            // removed index in arg2.
            switch (msg.what) {
                case 1:

                    // Nothing happens when the book list is empty or missing. So after a finished
                    // download with no list, neither the redraw nor the report takes place.
                    if (scriptlist != null && scriptlist.size() > 0) {
                        taskAdapter.removeData(msg.arg2);

                        int bid = msg.arg1;
                        // The first book with a matching bid is reported. Other books with the
                        // same bid are not.
                        for (ItemObject object : scriptlist) {
                            if (object.bid == bid) {
                                setBookDownedData(object);
                                break;
                            }
                        }
                    }
                    break;
            }
        }
    };
}
