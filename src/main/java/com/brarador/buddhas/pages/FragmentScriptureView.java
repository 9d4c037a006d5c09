/*
 * Shows a paged list of scriptures for one category and tag, with menuSelected.id sent as the
 * order, and opens a tapped item either as an article page or as a text file in a reader page. The
 * list starts from items passed in the arguments or from a refresh. Refresh and load-more both go
 * through getAudioListData, which posts a page request and hands the reply to onAudioListResult,
 * while load_page and curr_page track the pending page and the last applied one. For text items,
 * getScripReadData asks for storage permissions and fetches details. onScripReadResult then opens
 * a local copy or starts a download whose result arrives through the ASDOWN_ITEM_UPDATE broadcast
 * and ends in setScriptureRead.
 */
package com.brarador.buddhas.pages;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.dialog.PopWinMenu;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.object.HttpSubtask;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.tools.ASBookHelper;
import com.brarador.buddhas.tools.ASDBHelper;
import com.brarador.buddhas.tools.ASDownBean;
import com.brarador.buddhas.tools.ASDownManager;
import com.brarador.buddhas.tools.PracticeScripture;
import com.brarador.buddhas.tools.StatuMenu;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.twink.RefreshListenerAdapter;
import com.brarador.buddhas.widget.twink.TwinklingRefreshLayout;
import com.brarador.buddhas.widget.twink.footer.LoadingView;
import com.brarador.buddhas.widget.twink.header.LoadingHView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentScriptureView extends ScrollAbleFragment {

    /**
     * Handle of the most recent list request, kept so the next getAudioListData call can cancel it
     * before posting a new one.
     */
    HttpSubtask mRequest;
    /**
     * Lock shared by getAudioListData and both list callbacks, so setting up a request and
     * applying a reply never interleave.
     */
    Object syncObject;

    Activity baseActivity = null;
    App appDefault = null;
    /**
     * Placeholder width until onCreate reads the real display width.
     */
    int widthPixels = 1080;

    LayoutInflater mInflater = null;

    /**
     * PAGE_FROM is the first server page, load_page the page being requested and curr_page the
     * last page applied, both starting at 0 for nothing loaded. Example: a refresh sets load_page
     * to 1, success sets curr_page to 1, then load-more asks for 2.
     */
    int PAGE_FROM = 1, load_page = PAGE_FROM - 1, curr_page = PAGE_FROM - 1, PAGE_SIZE = 10;

    LoadingDialog loadDialog = null;

    ASDownManager asdownManager = null;
    BaseBroadcastReceiver mReceiver = null;

    TwinklingRefreshLayout refreshLayout = null;
    LinearLayout statuLayout = null;
    TextView statuText = null;
    ImageView statuImage = null;
    ListView listView = null;
    LinearLayout networkLayout = null;
    TextView networkBttn = null;

    /**
     * Backing list shared with ScriptureAdapter by reference, so clearing or appending here
     * changes what the adapter shows once it is notified.
     */
    List<PracticeScripture> datalist = null;
    ScriptureAdapter mAdapter = null;

    private int cateid;
    private int tagid;
    List<StatuMenu> statulist;
    /**
     * Items from the arguments. When non-empty, initData copies them into datalist instead of
     * loading page 1 over the network.
     */
    private ArrayList<PracticeScripture> scripturelist;

    /**
     * Current sort choice. Its id is sent as the order of every list request, so it must be set
     * before any load runs.
     */
    StatuMenu menuSelected = null;
    PopWinMenu popWinShare = null;

    /**
     * Listener of the latest permission request. A newer request replaces it, so only that one
     * receives the outcome in onRequestPermissionsResult.
     */
    private PermissionListener mListener;

    /**
     * The keys written here must match the ones read back in initVariables.
     */
    public static FragmentScriptureView newInstance(int cateid, int tagid,
                                                    ArrayList<StatuMenu> statulist,
                                                    ArrayList<PracticeScripture> datalist) {
        Bundle bundle = new Bundle();
        bundle.putInt("cateid", cateid);
        bundle.putInt("tagid", tagid);
        bundle.putParcelableArrayList("statulist", statulist);
        bundle.putParcelableArrayList("datalist", datalist);

        FragmentScriptureView fragment = new FragmentScriptureView();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        baseActivity = getActivity();
        appDefault = (App) baseActivity.getApplication();
        widthPixels = baseActivity.getResources().getDisplayMetrics().widthPixels;
        mInflater = LayoutInflater.from(baseActivity);
        syncObject = new Object();
        datalist = new ArrayList<PracticeScripture>();
        loadDialog = new LoadingDialog(baseActivity);
        // Download manager for the books group. onScripReadResult hands texts that are not yet
        // saved locally to it.
        asdownManager = ASDownManager.getInstance(baseActivity, "books");

        // Download progress reaches this fragment only through this receiver, which stays
        // registered until onDestroy.
        mReceiver = new BaseBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ASDOWN_ITEM_UPDATE");
        baseActivity.registerReceiver(mReceiver, filter);
    }

    @Override
    public void initVariables(Bundle bundle) {
        // initViews reads statulist directly, so the fragment needs these arguments to build its
        // views.
        if (bundle != null) {
            cateid = bundle.getInt("cateid");
            tagid = bundle.getInt("tagid");
            statulist = bundle.getParcelableArrayList("statulist");
            scripturelist = bundle.getParcelableArrayList("datalist");
        }
    }

    @Override
    public View getScrollableView() {
        // Returns null until initViews has run.
        return listView;
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scripture_view,
                container, false);
        refreshLayout = (TwinklingRefreshLayout) view.findViewById(R.id.refreshLayout);
        statuLayout = (LinearLayout) view.findViewById(R.id.statuLayout);
        statuText = (TextView) view.findViewById(R.id.statuText);
        statuImage = (ImageView) view.findViewById(R.id.statuImage);
        listView = (ListView) view.findViewById(R.id.listView);
        networkLayout = (LinearLayout) view.findViewById(R.id.networkLayout);
        networkBttn = (TextView) view.findViewById(R.id.networkBttn);

        // Pulling down reloads from the first page, and pulling up appends the next page.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                getAudioListData(true);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                getAudioListData(false);
            }
        });
        LoadingHView header = new LoadingHView(baseActivity);
        refreshLayout.setHeaderView(header);
        refreshLayout.setFloatRefresh(false);
        LoadingView loadingView = new LoadingView(baseActivity);
        refreshLayout.setBottomView(loadingView);

        // The first menu entry is the default order. With an empty statulist, menuSelected stays
        // null.
        if (statulist.size() > 0) {
            menuSelected = statulist.get(0);
            statuText.setText(menuSelected.title);
        }
        statuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPopuWindow(statuImage);
            }
        });

        // Retry button for the offline notice. It reruns the refresh path, which checks
        // connectivity again.
        networkBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshLayout.startRefresh();
            }
        });

        return view;
    }

    @Override
    protected void initData() {
        // An empty or absent seed list falls back to a network refresh through the refresh
        // listener.
        if (scripturelist != null && scripturelist.size() > 0) {
            datalist.clear();
            datalist.addAll(scripturelist);
            if (mAdapter == null) {
                mAdapter = new ScriptureAdapter(mInflater, datalist);
                listView.setAdapter(mAdapter);
            } else {
                mAdapter.updateAdapter(datalist);
            }
            // The list was seeded with page 1 from the arguments, so curr_page is set to PAGE_FROM
            // here and the first load-more asks for the page after it.
            curr_page = load_page = PAGE_FROM;
        } else {
            refreshLayout.startRefresh();
        }
    }

    /**
     * The popup is built on first use and reused, so later taps on the status bar show the same
     * instance.
     */
    private void setPopuWindow(View view) {
        if (popWinShare == null) {
            OnItemClickListener itemClickListener = new OnItemClickListener();
            popWinShare = new PopWinMenu(baseActivity, statulist, itemClickListener);
            // Losing focus closes the menu.
            popWinShare.getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus)
                        popWinShare.dismiss();
                }
            });
        }
        popWinShare.setFocusable(true);
        popWinShare.showAsDropDown(view, 0, 0);
        popWinShare.update();
    }

    /**
     * Picking an entry changes the order and reloads from page 1. The old items stay visible until
     * that reply clears them.
     */
    class OnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            menuSelected = statulist.get(position);
            statuText.setText(menuSelected.title);
            popWinShare.dismiss();
            refreshLayout.startRefresh();
        }
    }

    /**
     * Shared by refresh and load-more. The refresh flag picks the page here and later decides
     * whether datalist is cleared.
     */
    private void getAudioListData(final boolean refresh) {
        // The offline notice is only toggled while the list is empty, so a filled list stays on
        // screen when the network drops.
        if (datalist.size() <= 0) {
            networkLayout.setVisibility(RegHelper.isNetwork(baseActivity) ? View.GONE : View.VISIBLE);
        }
        // Offline calls post nothing and leave the paging state unchanged.
        if (RegHelper.isNetwork(baseActivity)) {
            synchronized (syncObject) {
                if (mRequest != null) {
                    mRequest.cancle();
                }
                // Example: with curr_page 3, load-more gives load_page 4. A refresh always gives
                // 1, whatever curr_page is.
                load_page = refresh ? PAGE_FROM : (curr_page + 1);

                App app = (App) baseActivity.getApplication();
                UserData userData = app.getUserData();
                JSONObject json = new JSONObject();
                try {
                    json.put("type", 3);
                    json.put("type_id", tagid);
                    json.put("gid_two", cateid);
                    // A user without stored data sends an empty userid.
                    json.put("userid", userData == null ? "" : userData.getUserid());
                    json.put("order", menuSelected.id);
                    json.put("page", load_page);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Both callbacks take syncObject, so a reply waits while a newer request is still
                // being set up.
                mRequest = HttpRequest.getInstance().executePost(true, Constants.API_SCRIPTURE_LIST, json,
                        new HttpRequest.ResultListener() {
                            @Override
                            public void onRightResult(String response) {
                                synchronized (syncObject) {
                                    onAudioListResult(response, refresh);
                                }
                            }

                            @Override
                            public void onErrorResult(String error) {
                                synchronized (syncObject) {
                                    onAudioListResult(null, refresh);
                                }
                            }
                        });
            }
        }
    }

    private void onAudioListResult(String response, boolean refresh) {
        // Drops the reply unless load_page is the first page or the one right after curr_page.
        // With curr_page 2, a pending page 1 or 3 passes and anything else is ignored.
        if (load_page != PAGE_FROM && load_page != (curr_page + 1)) {
            return;
        }

        int error_code;
        String message;
        try {
            JSONObject json = new JSONObject(response);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");

            // Any reply other than error_code 0 with a data object leaves datalist untouched.
            if (error_code == 0 && RegHelper.getJSONObjectText(json, "data")) {
                json = json.getJSONObject("data");

                // A refresh replaces the list only once a valid reply arrives, so a failed refresh
                // keeps the old items.
                if (refresh) datalist.clear();
                JSONArray array = new JSONArray(RegHelper.getJSONArrayText(json, "jingwenList"));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonChild = array.getJSONObject(i);
                    int jingwen_id = RegHelper.getJSONInt(jsonChild, "jingwen_id");
                    String jingwen_name = RegHelper.getJSONString(jsonChild, "jingwen_name");
                    String picurl = RegHelper.getJSONString(jsonChild, "picurl");
                    String play_num = RegHelper.getJSONString(jsonChild, "play_num");
                    String create_time = RegHelper.getJSONString( jsonChild, "create_time");
                    String read_time = RegHelper.getJSONString(jsonChild, "read_time");
                    int jingwen_tag = RegHelper.getJSONInt(jsonChild, "jingwen_tag");
                    String introduction = RegHelper.getJSONString(jsonChild, "introduction");
                    String author = RegHelper.getJSONString(jsonChild, "author");

                    datalist.add(new PracticeScripture(jingwen_id, jingwen_name, picurl,
                            play_num, create_time, read_time, jingwen_tag, introduction, author));
                }
                // Tells the refresh layout how many items this page brought.
                refreshLayout.finishData(array.length());
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            // A null response comes from onErrorResult and selects the network message. Any other
            // parse failure selects the JSON message.
            message = getResources().getString(response == null ? R.string.network_exception : R.string.json_exception);
        }

        // The refresh or load-more animation is ended after success and failure alike.
        if (refresh) refreshLayout.finishRefreshing();
        else refreshLayout.finishLoadmore();

        // curr_page advances only on success, so after a failed load-more the next pull asks for
        // the same page again.
        if (error_code == 0) {
            if (mAdapter == null) {
                mAdapter = new ScriptureAdapter(mInflater, datalist);
                listView.setAdapter(mAdapter);
            } else {
                mAdapter.updateAdapter(datalist);
            }
            curr_page = load_page;
        } else {
            // error_code 2 clears the stored user data before the message is shown.
            if (error_code == 2) ((App) baseActivity.getApplication()).setUserData(null);
            Toast.makeText(baseActivity, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Time of the last tap seen by getScripReadData, with 0 meaning none yet.
     */
    private long mLastClickTime = 0;
    public void getScripReadData(final PracticeScripture data) {
        if (!RegHelper.isNetwork(baseActivity)) { //是否处于上网状态。
            Toast.makeText(baseActivity, R.string.no_network, Toast.LENGTH_SHORT).show();
        } else {
            // 防止用户快速双击
            if (0 == mLastClickTime || System.currentTimeMillis() - mLastClickTime > 3 * 1000) {

                // 先权限，再其他操作
                String[] permission = {
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
                // The detail request is posted only from onGranted. That happens at once when both
                // permissions are already held, or after the system dialog otherwise.
                requestRuntimePermission(permission, new PermissionListener() {
                    @Override
                    public void onGranted() {
                        // The dialog stays up until onScripReadResult, which both callbacks reach.
                        loadDialog.show();
                        UserData userData = appDefault.getUserData();
                        JSONObject json = new JSONObject();
                        try {
                            json.put("userid", (userData == null?"":userData.getUserid()));
                            json.put("jingwen_id", data.jingwen_id);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        HttpRequest.getInstance().executePost(true, Constants.API_SCRIPTURE_LIST_DETAILS, json,
                                new HttpRequest.ResultListener() {
                                    @Override
                                    public void onRightResult(String response) {
                                        onScripReadResult(response);
                                    }

                                    @Override
                                    public void onErrorResult(String error) {
                                        onScripReadResult(null);
                                    }
                                });
                    }

                    @Override
                    public void onDenied(List<String> deniedPermission) {
                        Toast.makeText(baseActivity, "请打开读写权限", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // Updated on every online call, whether or not it was handled, so each tap restarts
            // the 3-second window.
            mLastClickTime = System.currentTimeMillis();
        }
    }

    /**
     * Parses the detail reply and opens the text. A copy already known locally goes straight to
     * the reader; otherwise a download starts and the reader opens from the broadcast.
     */
    public void onScripReadResult(String response) {
        loadDialog.dismiss();
        int error_code;
        String message;

        // Empty defaults keep these fields usable when error_code is 0 but no data object came
        // back.
        String jingwen_id = "", jingwen_name = "", create_time = "", jingwen_url = "";
        int is_collect = 0;
        String author = "", introduction = "", picurl = "";
        try {
            JSONObject json = new JSONObject(response);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");

            if (error_code == 0 && RegHelper.getJSONObjectText(json, "data")) {
                json = json.getJSONObject("data");
                jingwen_id = RegHelper.getJSONString(json, "jingwen_id");
                RegHelper.getJSONString(json, "people_name");
                RegHelper.getJSONString(json, "people_picurl");
                jingwen_name = RegHelper.getJSONString(json, "jingwen_name");
                jingwen_url = RegHelper.getJSONString(json, "jingwen_url");
                create_time = RegHelper.getJSONString(json, "create_time");
                is_collect = RegHelper.getJSONInt(json, "is_collect");

                author = RegHelper.getJSONString(json, "author");
                introduction = RegHelper.getJSONString(json, "introduction");
                picurl = RegHelper.getJSONString(json, "picurl");
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = getResources().getString(response == null ? R.string.network_exception : R.string.json_exception);
        }

        if (error_code == 0) {
            // Only URLs ending in ".txt" or ".TXT" are accepted. A URL shorter than 4 characters
            // is rejected as well.
            String jingwenTXT = jingwen_url.length() < 4 ? "" : jingwen_url.substring(jingwen_url.length() - 4);
            if (!(jingwenTXT.equals(".txt") || jingwenTXT.equals(".TXT"))) {
                getBaseActivity().doToast("文件格式解析错误");
            } else {
                ASDownBean loaderBean = null;
                // Looks for a saved book with the same id. The loop has no break, so the last
                // match wins.
                List<ASDownBean> locallist = ASDBHelper.getInstance().getAllBookLocal();
                for (ASDownBean object : locallist) {
                    if (object.file_id.equals(jingwen_id)) {
                        loaderBean = object;
                    }
                }
                if (loaderBean == null) {
                    // file_type 2 is the value BaseBroadcastReceiver checks before opening the
                    // reader, so this download leads back to setScriptureRead when it reports
                    // state 4.
                    loaderBean = new ASDownBean();
                    loaderBean.file_id = jingwen_id;
                    loaderBean.file_type = 2;
                    loaderBean.file_name = jingwen_name;
                    loaderBean.extname = "txt";
                    loaderBean.file_size = 0;
                    loaderBean.file_format_size = "";
                    loaderBean.file_cover = picurl;
                    loaderBean.file_url = jingwen_url;
                    loaderBean.file_anchor = author;
                    loaderBean.file_introduction = introduction;
                    loaderBean.file_date = create_time;
                    loaderBean.downloadState = -1;
                    loaderBean.is_collect = is_collect;
                    asdownManager.down(loaderBean);
                } else {
                    // is_collect is taken from the server reply even for local copies, so the
                    // reader gets the current value.
                    loaderBean.is_collect = is_collect;
                    setScriptureRead(loaderBean);
                }
            }
        } else {
            // error_code 2 also clears the user data and opens LoginPage before the message.
            if (error_code == 2) {
                appDefault.setUserData(null);
                Intent intent = new Intent(baseActivity, LoginPage.class);
                startActivity(intent);
            }
            Toast.makeText(baseActivity, message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver stops calling into this
        // fragment once it is destroyed.
        if (mReceiver != null) {
            baseActivity.unregisterReceiver(mReceiver);
        }
    }

    /**
     * Acts on any download update it receives. State 4 on a file_type 2 bean opens the reader,
     * state 5 shows a download error, and other states are ignored.
     */
    class BaseBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ASDOWN_ITEM_UPDATE")) {
                ASDownBean bean = (ASDownBean) intent.getSerializableExtra("ITEM_BEAN");
                switch (bean.downloadState) {
                    case 4:
                        if (bean.file_type == 2) {
                            setScriptureRead(bean);
                        }
                        break;
                    case 5:
                        Toast.makeText(baseActivity, "下载错误", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        }
    }
    private void setScriptureRead(ASDownBean bean){
        // The encoding is worked out once and stored on the bean before it goes into the intent,
        // so the reader receives it with the book.
        if (bean.book_encoding == null || TextUtils.isEmpty(bean.book_encoding)) {
            bean.book_encoding = ASBookHelper.getEncoding(bean);
        }
        Intent intent0 = new Intent(baseActivity, DetailsScriptureReadPage.class);
        intent0.putExtra("book", bean);
        startActivity(intent0);
    }

    /**
     * Rows are rebound on every getView call, recycled ones included. The click listener is
     * replaced with one for the current item, so a reused row never opens its previous item.
     */
    class ScriptureAdapter extends BaseAdapter {
        LayoutInflater mInflater;
        List<PracticeScripture> audioList;

        public ScriptureAdapter(LayoutInflater mInflater, List<PracticeScripture> audioList) {
            this.mInflater = mInflater;
            this.audioList = audioList;
        }

        /**
         * Both callers pass datalist itself, so in practice this only triggers a redraw.
         */
        public void updateAdapter(List<PracticeScripture> audioList) {
            this.audioList = audioList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return audioList.size();
        }

        @Override
        public Object getItem(int position) {
            return audioList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_list_scripture_view, null);
            }
            ImageView pictureImage = (ImageView) convertView.findViewById(R.id.pictureImage);
            TextView nameText = (TextView) convertView.findViewById(R.id.titleText);
            TextView contentText = (TextView) convertView.findViewById(R.id.contentText);
            TextView contextText = (TextView) convertView.findViewById(R.id.contextText);

            final PracticeScripture data = audioList.get(position);
            TCUtils.showSquarepicWithUrl(baseActivity, pictureImage, data.picurl, R.drawable.image_default_scripture);
            nameText.setText(data.jingwen_name);
            contentText.setText(data.introduction);
            contextText.setText(data.author);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tag 2 opens the article page by id, and tag 1 goes through the permission,
                    // detail and download path. Other tags do nothing on tap.
                    if(data.jingwen_tag == 2){
                        Intent intent = new Intent(baseActivity, ScriptureArticlePage.class);
                        intent.putExtra("jingwen_id", data.jingwen_id);
                        startActivity(intent);
                    }else if(data.jingwen_tag == 1){
                        getScripReadData(data);
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Only the permissions not yet held are requested, with code 1. When none are missing,
     * onGranted runs at once on the calling thread.
     */
    public void requestRuntimePermission(String[] permissions, PermissionListener listener) {
        mListener = listener;
        List<String> permissionList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(baseActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }
        if (!permissionList.isEmpty()) {
            // The fragment's own requestPermissions sends the answer to onRequestPermissionsResult
            // below, which matches on the same code 1.
            requestPermissions(permissionList.toArray(
                    new String[permissionList.size()]), 1);
        } else {
            mListener.onGranted();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // An empty result calls neither onGranted nor onDenied, so the pending action is
                // dropped.
                if (grantResults.length > 0) {
                    List<String> deniedPermissions = new ArrayList<>();
                    for (int i = 0; i < grantResults.length; i++) {
                        int grantResult = grantResults[i];
                        String permission = permissions[i];
                        // Any denial sends the whole denied list to onDenied, and the granted
                        // permissions are not reported.
                        if (grantResult != PackageManager.PERMISSION_GRANTED)
                            deniedPermissions.add(permission);
                    }
                    if (deniedPermissions.isEmpty()) {
                        if (mListener != null)
                            mListener.onGranted();
                    } else {
                        if (mListener != null)
                            mListener.onDenied(deniedPermissions);
                    }
                }
                break;
            default:
                break;
        }
    }
}
