/*
 * Lets a temple admin search users by keyword on one tab and see the current manager list on the
 * other, then toggle each user's manager flag. The two tab frames and the PagesLayout are kept in
 * step. Which frame is selected decides which list is reloaded after a toggle. Each request
 * follows one pattern: build JSON with the user id and token, post it, and send both the success
 * and the error callback into one handler that treats null as a network failure. That handler
 * reads error_code and either refills a list adapter or toasts; error code 2 clears the stored
 * user and opens the login page. Only the manager-list path opens login for a result, and
 * onActivityResult reloads that list after a successful login.
 */
package com.brarador.buddhas.pages;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.PagesLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 寺院后台 - 管理员设置
 */
public class TempleManagerSetPage extends BaseActivity {

    /**
     * Request code matched in onActivityResult to reload the manager list after login.
     */
    private static final int REQUEST_LOGIN  =   0x01;

    FrameLayout jinFrame = null;
    FrameLayout yijinFrame = null;

    PagesLayout tabLayout = null;

    EditText inputEdit = null;
    Button searchBttn = null;

    ListView searchListView = null;
    ListView recordListView = null;

    /**
     * Both lists are replaced with new instances on every response and handed to their adapters
     * only on success.
     */
    List<RecordObject> datalist = null;
    List<RecordObject> searchlist = null;
    /**
     * Created on the first successful response for their list, then reused through updateListData.
     */
    RecordAdapter searchAdapter = null;
    RecordAdapter recordAdapter = null;

    /**
     * Spinner used only by the manager-list request; search and toggle requests use loadDialog
     * instead.
     */
    ImageView loadImage = null;
    /**
     * Empty-state panel shared by both tabs; dataText holds the text of whichever response arrived
     * last.
     */
    LinearLayout dataLayout = null;
    ImageView dataImage = null;
    TextView dataText = null;
    LinearLayout networkLayout = null;
    TextView networkBttn = null;

    App appDefault = null;
    LoadingDialog loadDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.temple_manager_set_page);
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));

        appDefault = (App) getApplication();
        loadDialog = new LoadingDialog(this);

        ImageView appBack = (ImageView) findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView)findViewById(R.id.appTitle)).setText("管理员设置");

        jinFrame = (FrameLayout) findViewById(R.id.jinFrame);
        yijinFrame = (FrameLayout) findViewById(R.id.yijinFrame);

        tabLayout = (PagesLayout) findViewById(R.id.tabLayout);

        inputEdit = (EditText) findViewById(R.id.inputEdit);
        searchBttn = (Button) findViewById(R.id.searchBttn);

        searchListView = (ListView) findViewById(R.id.searchListView);
        recordListView = (ListView) findViewById(R.id.recordListView);

        loadImage = (ImageView) findViewById(R.id.loadImage);
        dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
        dataImage = (ImageView) findViewById(R.id.dataImage);
        dataText = (TextView) findViewById(R.id.dataText);
        networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
        networkBttn = (TextView) findViewById(R.id.networkBttn);

        // tabLayout 滑动监听
        tabLayout.setOnPagesListener(new PagesLayout.OnPagesListener() {
            @Override
            public void onPageChange(int position) {
                // Frame selection mirrors the page position; any position other than 0 or 1
                // deselects both frames, which also stops onGagResult from reloading either list.
                jinFrame.setSelected(position == 0);
                yijinFrame.setSelected(position == 1);
                // 切换到管理员列表时刷新
                if (yijinFrame.isSelected()) getRecordList();
            }
        });
        // 搜索页
        jinFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabLayout.setPosition(0);
                jinFrame.setSelected(true);
                yijinFrame.setSelected(false);
                // Hides the shared empty-state panel, which may still show the manager tab's "no
                // managers" state; the manager tab does not hide it, and keeps whatever state it
                // had until its request returns.
                dataLayout.setVisibility(View.GONE);
            }
        });
        // 管理员列表页
        yijinFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabLayout.setPosition(1);
                jinFrame.setSelected(false);
                yijinFrame.setSelected(true);
            }
        });
        // Starts on the search tab; nothing is requested until the user searches or moves to the
        // manager tab.
        tabLayout.setPosition(0);

        // 搜索确定
        searchBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // The keyword is trimmed, so an empty or all-blank field still sends a search with
                // an empty string.
                getSearchData();
            }
        });

        // 网络连接错误重试按钮
        networkBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries only the manager list, since only getRecordList shows this network
                // layout.
                getRecordList();
            }
        });
    }

    /**
     * 关闭软键盘
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Uses the input field's window token, so this works only while that field is attached to
        // the window.
        imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
    }

    /**
     * When offline, it shows the network layout and sends no request. Otherwise it hides the
     * layout, starts the spinner and posts the user id and token. Both callbacks end in
     * onRecordResult, with null meaning the request failed.
     */
    public void getRecordList() {
        networkLayout.setVisibility(
                RegHelper.isNetwork(this) ? View.GONE : View.VISIBLE);
        // 设置背景色
        networkLayout.setBackgroundColor(
                getResources().getColor(R.color.font_base_white));

        // The second network check decides whether a request starts; it matches the visibility set
        // just above unless connectivity changes between the two calls.
        if (RegHelper.isNetwork(this)) {
            // 加载动画
            AnimationDrawable animDraw = (AnimationDrawable)
                    getResources().getDrawable(R.drawable.ic_loading);
            loadImage.setImageDrawable(animDraw);
            loadImage.setVisibility(View.VISIBLE);
            animDraw.start();

            // 构建请求参数
            JSONObject joData = new JSONObject();
            App app = (App) getApplication();
            UserData userData = app.getUserData();
            try {
                // A null user sends empty strings for both fields, which the server answers with
                // some error_code that the handler then toasts.
                joData.put("userid", userData == null ? "" : userData.getUserid());
                joData.put("token", userData == null ? "" : userData.getToken());
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // 网络请求
            HttpRequest.getInstance().executePost(false,
                    Constants.API_FIND_TEMPLE_MANAGER_LIST, joData, new HttpRequest.ResultListener() {
                        @Override
                        public void onRightResult(String result) {
                            onRecordResult(result);
                        }
                        @Override
                        public void onErrorResult(String errMsg) {
                            onRecordResult(null);
                        }
                    });
        }
    }

    /**
     * Clears the spinner first, so it stops on every outcome. Each element of "data" becomes a
     * RecordObject through the RegHelper getters. On failure the fresh empty list is not given to
     * the adapter, so rows from the previous success stay on screen.
     */
    private void onRecordResult(String result) {
        loadImage.setImageDrawable(null);
        loadImage.setVisibility(View.GONE);

        int error_code = -1;
        String message = "";

        datalist = new ArrayList<RecordObject>();

        try {
            JSONObject joResult = new JSONObject(result);
            error_code = joResult.getInt("error_code");
            message = RegHelper.getJSONString(joResult, "message");
            if (error_code == 0) {
                // "data" is read back as text and parsed again into an array.
                JSONArray jaData = new JSONArray(
                        RegHelper.getJSONArrayText(joResult, "data"));
                for (int idx = 0; idx < jaData.length(); idx++) {
                    JSONObject joData = jaData.getJSONObject(idx);
                    datalist.add(new RecordObject(
                            RegHelper.getJSONInt(joData, "uid"),
                            RegHelper.getJSONString(joData, "guanchan_number"),
                            RegHelper.getJSONString(joData, "nickname"),
                            RegHelper.getJSONString(joData, "picurl"),
                            RegHelper.getJSONInt(joData, "isManager")));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            error_code = -1;
            message = getResources().getString(result == null ?
                    R.string.network_exception : R.string.json_exception);
        }

        if (error_code == 0) {
            // With 0 managers the empty panel shows "暂无管理员信息"; with 3 managers it is hidden and
            // the 3 rows are shown.
            dataLayout.setVisibility(datalist.size() > 0 ? View.GONE : View.VISIBLE);
            dataText.setText("暂无管理员信息");

            if (recordAdapter == null) {
                recordAdapter = new RecordAdapter(this, datalist);
                recordListView.setAdapter(recordAdapter);
            } else {
                recordAdapter.updateListData(datalist);
            }
        } else {
            // Code 2 clears the stored user and opens login for a result, and the server message
            // is toasted as well; onActivityResult then reloads this list.
            if (error_code == 2) { // 清除用户数据并重新登录
                App app = (App) getApplication();
                app.setUserData(null);
                Intent intent = new Intent(this, LoginPage.class);
                startActivityForResult(intent, REQUEST_LOGIN); // 去登录页面
            }
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Toasts when offline. Otherwise it shows the loading dialog and posts the user id, token and
     * keyword; both callbacks end in onSearchResult.
     */
    public void getSearchData() {
        if (!RegHelper.isNetwork(this)) {
            Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
        } else {
            String keywords = inputEdit.getText().toString().trim();

            // 加载数据对话框
            loadDialog.setLoadingMsg("搜索中...");
            loadDialog.show();

            JSONObject joData = new JSONObject();
            App app = (App) getApplication();
            UserData user = app.getUserData();
            try {
                joData.put("userid", user == null ? "" : user.getUserid());
                joData.put("token", user == null ? "" : user.getToken());
                joData.put("keywords", keywords);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // 网络请求
            HttpRequest.getInstance().executePost(false,
                    Constants.API_FIND_SEARCH_USER, joData, new HttpRequest.ResultListener() {
                        @Override
                        public void onRightResult(String result) {
                            onSearchResult(result);
                        }
                        @Override
                        public void onErrorResult(String errMsg) {
                            onSearchResult(null);
                        }
                    });
        }
    }

    /**
     * Dismisses the dialog first, then parses the same record shape as the manager list; on
     * failure the old search rows stay, as in onRecordResult.
     */
    public void onSearchResult(String result) {
        loadDialog.dismiss();

        int error_code = -1;
        String message = "";

        searchlist = new ArrayList<RecordObject>();

        try {
            JSONObject joResult = new JSONObject(result);
            error_code = joResult.getInt("error_code");
            message = RegHelper.getJSONString(joResult, "message");
            if (error_code == 0) {
                JSONArray jaData = new JSONArray(
                        RegHelper.getJSONArrayText(joResult, "data"));
                for (int idx = 0; idx < jaData.length(); idx++) {
                    JSONObject joData = jaData.getJSONObject(idx);
                    searchlist.add(new RecordObject(
                            RegHelper.getJSONInt(joData, "uid"),
                            RegHelper.getJSONString(joData, "guanchan_number"),
                            RegHelper.getJSONString(joData, "nickname"),
                            RegHelper.getJSONString(joData, "picurl"),
                            RegHelper.getJSONInt(joData, "isManager")));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            error_code = -1;
            message = getResources().getString(result == null ?
                    R.string.network_exception : R.string.json_exception);
        }

        if (error_code == 0) {
            // Uses the same empty panel as the manager tab, so the text set here replaces
            // "暂无管理员信息".
            dataLayout.setVisibility(searchlist.size() > 0 ? View.GONE : View.VISIBLE);
            dataText.setText("暂无搜索信息");

            if (searchAdapter == null) {
                searchAdapter = new RecordAdapter(this, searchlist);
                searchListView.setAdapter(searchAdapter);
            } else {
                searchAdapter.updateListData(searchlist);
            }
        } else {
            if (error_code == 2) { // 清除用户数据并重新登录
                App app = (App) getApplication();
                app.setUserData(null);
                Intent intent = new Intent(this, LoginPage.class);
                // Unlike the manager-list path, this login is not started for a result, so nothing
                // is reloaded automatically after signing in.
                startActivity(intent); // 去登录页面
            }
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the row's uid and a flag taken from its current state: isManager 0 sends flag 0, and
     * any other value sends 1. The row object is not changed here; the list is fetched again once
     * the server answers.
     */
    public void setMemberGag(final RecordObject data) {
        // 加载数据对话框
        loadDialog.setLoadingMsg("提交中...");
        loadDialog.show();

        // 构建请求参数
        App app = (App) getApplication();
        UserData userData = app.getUserData();
        JSONObject joData = new JSONObject();
        try {
            joData.put("userid", userData == null ? "" : userData.getUserid());
            joData.put("token", userData == null ? "" : userData.getToken());
            joData.put("set_uid", data.uid);
            joData.put("flag", data.isManager == 0 ? 0 : 1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        HttpRequest.getInstance().executePost(false,
                Constants.API_FIND_TEMPLE_MANAGER_SET, joData, new HttpRequest.ResultListener() {
                    @Override
                    public void onRightResult(String result) {
                        onGagResult(result, data);
                    }

                    @Override
                    public void onErrorResult(String errMsg) {
                        onGagResult(null, data);
                    }
                });
    }

    /**
     * Reads only error_code and message. On success it toasts the message and reloads the list of
     * whichever tab frame is selected.
     */
    private void onGagResult(String result, final RecordObject data) {
        loadDialog.dismiss();

        int error_code = -1;
        String message = "";

        try {
            JSONObject joResult = new JSONObject(result);
            error_code = joResult.getInt("error_code");
            message = RegHelper.getJSONString(joResult, "message");
        } catch (Exception ex) {
            ex.printStackTrace();
            error_code = -1;
            message = getResources().getString(result == null ?
                    R.string.network_exception : R.string.json_exception);
        }

        if (error_code == 0) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            if (jinFrame.isSelected()) {
                // Re-runs the search with the field's current text, so if the user has edited the
                // text since the last search, a different result set comes back.
                getSearchData();
            }
            if (yijinFrame.isSelected()) {
                getRecordList();
            }
        } else {
            if (error_code == 2) { // 清除用户数据并重新登录
                App app = (App) getApplication();
                app.setUserData(null);
                Intent intent = new Intent(this, LoginPage.class);
                startActivity(intent); // 去登录页面
            }
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads only when the login page returns RESULT_OK with a true "login" extra; any other
        // result leaves the page as it was.
        if (requestCode == REQUEST_LOGIN &&
                resultCode == RESULT_OK) {
            if (data != null && data.getBooleanExtra("login", false)) {
                getRecordList();
            }
        }
    }

    /**
     * Serves both list views; each instance holds its own list reference, and taps on a row's
     * button go to setMemberGag in the outer activity.
     */
    class RecordAdapter extends BaseAdapter {

        Context mContext = null;
        List<RecordObject> datalist = null;

        public RecordAdapter(Context context, List<RecordObject> list) {
            mContext = context;
            datalist = list;
        }

        public void updateListData(List<RecordObject> list) {
            // Swaps the reference without copying, so the adapter shows whichever list the handler
            // last built.
            datalist = list;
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
            // The position serves as the id, since records carry no stable id used by the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when there is no recycled row; child views are looked up again on
            // every call.
            if (convertView == null)
                convertView = LayoutInflater.from(mContext).
                        inflate(R.layout.item_temple_manager_set, null);

            View lineView = convertView.findViewById(R.id.lineView);
            ImageView userImage = (ImageView) convertView.findViewById(R.id.userImage);
            TextView nameText = (TextView) convertView.findViewById(R.id.nameText);
            TextView messageText = (TextView) convertView.findViewById(R.id.messageText);
            Button statusBttn = (Button) convertView.findViewById(R.id.statusBttn);

            // Hides the divider on the first row only.
            lineView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

            final RecordObject data = datalist.get(position);
            TCUtils.showCirclepicWithUrl(
                    mContext, userImage, data.picurl, R.drawable.head_photo_default);
            nameText.setText(data.nickname);
            messageText.setText("观禅号:  " + data.guanchan_number);
            // isManager 1 shows "取消"; any other value shows "设为管理员".
            statusBttn.setText(data.isManager == 1 ? "取消" : "设为管理员");
            // A new listener is set on every bind, so a recycled row always acts on the record at
            // its current position.
            statusBttn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setMemberGag(data);
                }
            });

            return convertView;
        }
    }

    /**
     * One row of either list, holding the values read from the matching JSON keys unchanged.
     */
    class RecordObject {
        int uid;
        String guanchan_number;
        String nickname;
        String picurl;
        int isManager;

        public RecordObject(
                int uid, String guanchan_number, String nickname,
                String picurl, int isManager) {
            this.uid = uid;
            this.guanchan_number = guanchan_number;
            this.nickname = nickname;
            this.picurl = picurl;
            this.isManager = isManager;
        }
    }
}
