/*
 * Loads one scripture home screen with a single POST request that carries this page's category id
 * and attribute. It shows the reply as a horizontal banner gallery in the list header and a list
 * of category rows below it. Pull-to-refresh, the retry button and a page-data broadcast all lead
 * to getScriptureData, and onScriptureResult refills the two shared lists, gallerylist and
 * datalist, which the adapters read directly. Tapping an item with jingwen_tag 2 opens an article
 * page. Tag 1 asks for storage permission, then fetches details and either opens the reader for a
 * locally stored text book or starts a download; a later download broadcast opens the reader.
 * syncObject guards the single pending request handle, mRequest.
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
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.object.HttpSubtask;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.tools.ASBookHelper;
import com.brarador.buddhas.tools.ASDBHelper;
import com.brarador.buddhas.tools.ASDownBean;
import com.brarador.buddhas.tools.ASDownManager;
import com.brarador.buddhas.utils.AppUtils;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.RecyclerGallery;
import com.brarador.buddhas.widget.twink.RefreshListenerAdapter;
import com.brarador.buddhas.widget.twink.TwinklingRefreshLayout;
import com.brarador.buddhas.widget.twink.footer.LoadingView;
import com.brarador.buddhas.widget.twink.header.LoadingHView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentScripture extends ScrollAbleFragment {
    // BroadcastReceiver
    BaseBroadcastReceiver mReceiver = null;
    /**
     * Set in onCreate and used as the context for dialogs, toasts, intents, permission checks and
     * the receiver registration.
     */
    Activity baseActivity = null;
    App appDefault = null;
    /**
     * Replaced in onCreate by the real screen width; GalleryAdapter scales the banner images from
     * it.
     */
    int widthPixels = 1080;
    LayoutInflater mInflater = null;
    /**
     * Shared download manager for the "books" store; onScripReadResult hands it the text files
     * that are not yet stored locally.
     */
    ASDownManager asdownManager = null;

    TwinklingRefreshLayout refreshLayout = null;
    ListView listView = null;
    ImageView loadImage = null;
    LinearLayout dataLayout = null;
    TextView dataText = null;
    LinearLayout networkLayout = null;
    TextView networkBttn = null;
    /**
     * Created once in onCreate and refilled in place by onScriptureResult; ScriptureAdapter keeps
     * this same list object, so replacing it instead of clearing it would leave the adapter on
     * stale data.
     */
    List<ScriptureObject> datalist = null;
    ScriptureAdapter mAdapter = null;
    LoadingDialog loadDialog = null;

    View headerView = null;
    LinearLayout headerLayout = null;
    RecyclerGallery recyclerGallery = null;
    GalleryAdapter galleryAdapter;
    /**
     * The same list object is passed to every GalleryAdapter and to the banner click handler, so
     * it too is only cleared and refilled.
     */
    List<GalleryObject> gallerylist = null;

    /**
     * Time of the last getScripReadData call made while online, used for the 3000 ms double-tap
     * guard; 0 means no such call yet.
     */
    private long mLastClickTime = 0;

    /**
     * 记录position
     */
    private static final String ARG_POSITION = "position";

    private int mPosition;

    /**
     * cateid and attribute are sent in the home request body; they read as 0 when the fragment was
     * made by the position-only factory.
     */
    private int cateid;
    private int attribute;

    /**
     * Handle of the latest home request; it is replaced only while holding syncObject so that a
     * new refresh can cancel the previous one first.
     */
    HttpSubtask mRequest;
    /**
     * Lock created in onCreate; it serializes the cancel-and-replace of mRequest with the handling
     * of each reply.
     */
    Object syncObject;

    /**
     * 通过position 来区分Page
     */
    public static Fragment newInstance(int position) {
        // Stores only the position, so initVariables later reads cateid and attribute as 0 from
        // this bundle.
        FragmentScripture f = new FragmentScripture();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }

    /**
     * The keys "cateid" and "attribute" must match the ones initVariables reads back.
     */
    public static FragmentScripture newInstance(int cateid,int attribute) {
        Bundle bundle = new Bundle();
        bundle.putInt("cateid", cateid);
        bundle.putInt("attribute", attribute);
        FragmentScripture videoFm = new FragmentScripture();
        videoFm.setArguments(bundle);
        return videoFm;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseActivity = getActivity();
        appDefault = (App)baseActivity.getApplication();
        widthPixels = baseActivity.getResources().getDisplayMetrics().widthPixels;
        mInflater = LayoutInflater.from(baseActivity);
        // The "books" name selects which download store this page shares with the rest of the app.
        asdownManager = ASDownManager.getInstance(baseActivity, "books");

        loadDialog = new LoadingDialog(baseActivity);

        syncObject = new Object();
        gallerylist = new ArrayList<GalleryObject>();
        // Both lists exist before any view or reply, so the adapters and result handling never see
        // null lists.
        datalist = new ArrayList<ScriptureObject>();
    }

    @Override
    public void initVariables(Bundle bundle) {
        // Bundle.getInt returns 0 for any key that is missing, so either factory leaves the other
        // factory's values at 0.
        mPosition = bundle.getInt(ARG_POSITION);
        cateid= bundle.getInt("cateid");
        attribute= bundle.getInt("attribute");
    }

    @Override
    public View getScrollableView() {
        // The host uses this as the scrolling view; it is null until initViews has run.
        return listView;
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent; the host fragment code receives the returned view.
        View v = inflater.inflate(R.layout.fragment_scripture, null);

        refreshLayout = (TwinklingRefreshLayout)v.findViewById(R.id.refreshLayout);
        listView = (ListView)v.findViewById(R.id.listView);
        loadImage = (ImageView)v.findViewById(R.id.loadImage);
        dataLayout = (LinearLayout)v.findViewById(R.id.dataLayout);
        dataText = (TextView)v.findViewById(R.id.dataText);
        networkLayout = (LinearLayout)v.findViewById(R.id.networkLayout);
        networkBttn = (TextView)v.findViewById(R.id.networkBttn);

        // Registered on the activity here and unregistered in onDestroy; it reacts to the
        // page-data broadcast and to download item updates.
        mReceiver = new BaseBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(App.MESSAGE_UDERDATA_FRAGMENT_DATA);
        filter.addAction("ASDOWN_ITEM_UPDATE");
        baseActivity.registerReceiver(mReceiver, filter);

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {//下拉刷新
                getScriptureData();
            }
        });

        LoadingHView header = new LoadingHView(baseActivity);
        this.refreshLayout.setHeaderView(header);//Header
        // Pull-down refresh only: the header does not float and load-more is off, so the footer
        // view never triggers a load.
        this.refreshLayout.setFloatRefresh(false);
        LoadingView loadingView = new LoadingView(baseActivity);
        this.refreshLayout.setBottomView(loadingView);//底部样式
        this.refreshLayout.setEnableLoadmore(false);

        networkBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry starts the same refresh path as a pull, which ends in getScriptureData.
                refreshLayout.startRefresh();
            }
        });
        return v;
    }

    @Override
    protected void initData() {
        // The first load starts the refresh animation, so the listener fetches the data and the
        // header shows progress.
        refreshLayout.startRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the catch keeps that from crashing teardown.
        try{
            if(baseActivity != null && mReceiver != null){
                baseActivity.unregisterReceiver(mReceiver);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Inflates and attaches the header only once, because ListView.addHeaderView would add a
     * duplicate each time; the layout manager and a fresh GalleryAdapter are set on every call.
     */
    private void addHeaderView(List<GalleryObject> gallerylist){
        if(headerView == null){
            headerView = mInflater.inflate(R.layout.header_fragment_scripture, null);
            headerLayout = (LinearLayout)headerView.findViewById(R.id.headerLayout);
            recyclerGallery = (RecyclerGallery)headerView.findViewById(R.id.recyclerGallery);
            listView.addHeaderView(headerView);
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(baseActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerGallery.setLayoutManager(linearLayoutManager);

        // For example, a reply with 0 banners hides the whole header block while the list below
        // still shows.
        headerLayout.setVisibility(gallerylist.size() > 0 ? View.VISIBLE : View.GONE);

        galleryAdapter = new GalleryAdapter(mInflater, gallerylist);
        recyclerGallery.setAdapter(galleryAdapter);
        galleryAdapter.setOnItemClickLitener(new OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // Reads the item by the adapter's bind-time position from the shared banner list.
                final GalleryObject data = gallerylist.get(position);
                AppUtils.onUmengEvent(getContext(),"spiritual_scripture", "title",data.name);
                // The view report uses the banner's id, while the open actions below use its
                // fileid.
                setBrowseItemData(data.id);

                // Tag 2 opens the article page and tag 1 takes the download-and-read path; any
                // other tag only logs the event and reports the view.
                if(data.jingwen_tag == 2){
                    Intent intent = new Intent(baseActivity, ScriptureArticlePage.class);
                    intent.putExtra("jingwen_id", data.fileid);
                    startActivity(intent);

                }else if(data.jingwen_tag == 1){
                    getScripReadData(data.fileid);
                }
            }
        });
    }

    /**
     * Returns early when the fragment is detached, because it needs the activity and views; in
     * that case the refresh is not finished here.
     */
    private void getScriptureData(){
        if(!isAdded() || getActivity()==null)
            return;

        // The offline panel is decided only while there is no data yet, so with rows already shown
        // an offline refresh keeps the old content visible.
        if(datalist.size() <= 0){
            networkLayout.setVisibility(RegHelper.isNetwork(baseActivity) ? View.GONE : View.VISIBLE);
        }

        // When there is no network, nothing is requested here and the refresh is finished.
        if(!RegHelper.isNetwork(baseActivity)){
            refreshLayout.finishRefreshing();
        }else{
            // Cancel, rebuild and store happen as one step under the lock, which the reply
            // callbacks also take.
            synchronized (syncObject) {
                if(mRequest != null){
                    // A request still pending from an earlier refresh is cancelled before the new
                    // one replaces it in mRequest.
                    mRequest.cancle();
                }

                JSONObject json = new JSONObject();
                try {
                    json.put("cateid", cateid);
                    json.put("attribute", attribute);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mRequest = HttpRequest.getInstance().executePost(true, Constants.API_THIRD_HOME, json, new HttpRequest.ResultListener() {
                    @Override
                    public void onRightResult(String response) {
                        synchronized (syncObject) {
                            // Both outcomes go through onScriptureResult under the same lock; the
                            // error path passes null, which makes parsing throw so the catch picks
                            // the network-error message.
                            onScriptureResult(response);
                        }
                    }

                    @Override
                    public void onErrorResult(String errorMsg) {
                        synchronized (syncObject) {
                            onScriptureResult(null);
                        }
                    }
                });
            }
        }
    }

    /**
     * Parses the home reply, refills the shared lists only on error_code 0 with a data object,
     * then updates the views; error_code 2 clears the stored user, and any other code shows a
     * toast with the server or local message.
     */
    private void onScriptureResult(String response){
        if(!isAdded() || getActivity()==null)
            return;

        int error_code = -1;
        String message = "";

        try {

            // A null or non-JSON reply throws here, and the catch sets error_code to -1 with a
            // message chosen by whether the response was null.
            JSONObject json = new JSONObject(response);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");

            if (error_code == 0) {
                if(RegHelper.getJSONObjectText(json, "data")){
                    json = json.getJSONObject("data");

                    // The lists are cleared only once a data object is present, so a reply with
                    // error_code 0 but no data keeps the previous contents on screen.
                    gallerylist.clear();
                    datalist.clear();

                    JSONArray array = new JSONArray(RegHelper.getJSONArrayText(json, "big_banner"));
                    JSONObject jsonChild;

                    for(int i=0; i<array.length(); i++){
                        jsonChild = array.getJSONObject(i);
                        int id = RegHelper.getJSONInt(jsonChild, "id");
                        int fileid = RegHelper.getJSONInt(jsonChild, "fileid");
                        String name = RegHelper.getJSONString(jsonChild, "name");
                        String picurl = RegHelper.getJSONString(jsonChild, "picurl");
                        int jingwen_tag = RegHelper.getJSONInt(jsonChild, "jingwen_tag");

                        gallerylist.add(new GalleryObject(id, fileid, name, picurl, jingwen_tag));
                    }

                    array = new JSONArray(RegHelper.getJSONArrayText(json, "category"));
                    for(int i=0; i<array.length(); i++){
                        jsonChild = array.getJSONObject(i);
                        // This local cateid shadows the field; it is the row's own category id,
                        // which a tap on the row passes on to ListScripturePage.
                        int cateid = RegHelper.getJSONInt(jsonChild, "cateid");
                        String title = RegHelper.getJSONString(jsonChild, "title");
                        String content = RegHelper.getJSONString(jsonChild, "content");

                        // The featured item sits under the key "postion" as spelled here;
                        // getJSONObject throws when it is absent, which ends the whole parse with
                        // the lists only partly refilled.
                        JSONObject jsonThird = jsonChild.getJSONObject("postion");
                        int id = RegHelper.getJSONInt(jsonThird, "id");
                        int fileid = RegHelper.getJSONInt(jsonThird, "fileid");
                        String picurl = RegHelper.getJSONString(jsonThird, "picurl");
                        String name = RegHelper.getJSONString(jsonThird, "name");
                        int jingwen_tag = RegHelper.getJSONInt(jsonThird, "jingwen_tag");

                        PosObject posObject = new PosObject(id, fileid, picurl, name, jingwen_tag);
                        datalist.add(new ScriptureObject(cateid, title, content, posObject));
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = getResources().getString(response == null ? R.string.network_exception : R.string.json_exception);
        }

        // Runs on every outcome after the attach check, so the refresh header always stops.
        refreshLayout.finishRefreshing();

        if(error_code == 0){
            // The empty message shows only when both lists are empty: for example, 0 banners and 0
            // categories give VISIBLE, and 1 banner with 0 categories gives GONE.
            dataLayout.setVisibility(datalist.size() <= 0 && gallerylist.size() <= 0 ? View.VISIBLE : View.GONE);

            addHeaderView(gallerylist);
            // The first success creates the adapter; later ones pass the same list again, and
            // updateAdapter calls notifyDataSetChanged.
            if(mAdapter == null){
                mAdapter = new ScriptureAdapter(mInflater, datalist);
                listView.setAdapter(mAdapter);
            }else{
                mAdapter.updateAdapter(datalist);
            }

        }else if(error_code == 2){
            // error_code 2 only drops the stored user data here, with no toast and no view update.
            App app = (App) baseActivity.getApplication();
            app.setUserData(null);
        }else{
            // A reply that broke off while parsing may already have changed both shared lists, so
            // the adapters that show them are told.
            if(mAdapter != null){
                // galleryAdapter is set in addHeaderView, which runs before mAdapter is first
                // created, so it is never null whenever mAdapter exists.
                mAdapter.notifyDataSetChanged();
                galleryAdapter.notifyDataSetChanged();
            }
            Toast.makeText(baseActivity, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends a view report for an item id without waiting for it; nothing is sent offline, and both
     * reply callbacks ignore the result.
     */
    public void setBrowseItemData(int id){
        if(RegHelper.isNetwork(baseActivity)){

            JSONObject json = new JSONObject();
            try {
                json.put("id", id);

            } catch (Exception e) {
                e.printStackTrace();
            }

            HttpRequest.getInstance().executePost(true, Constants.API_XIUXING_POSITION_VIEW, json, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String response) {

                }

                @Override
                public void onErrorResult(String errorMsg) {

                }
            });
        }
    }

    /**
     * Offline shows a toast; online, a call within 3000 ms of the previous one is ignored, but the
     * time is updated anyway, so taps at 10000, 11500 and 14000 ms run only the first, because
     * each gap is measured from the tap just before.
     */
    public void getScripReadData(final int fileid) {

        if (!RegHelper.isNetwork(baseActivity)) {
            Toast.makeText(baseActivity, R.string.no_network, Toast.LENGTH_SHORT).show();
        } else {
            if (0 == mLastClickTime ||  (System.currentTimeMillis() - mLastClickTime) > 3000) {
                String permissions[] = new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};

                // Storage access is requested first, and only onGranted goes on to the details
                // request.
                requestRuntimePermission(permissions, new PermissionListener() {
                    @Override
                    public void onGranted() {


                        // Shown before the request; onScripReadResult dismisses it on both success
                        // and error.
                        loadDialog.show();

                        UserData userData = appDefault.getUserData();
                        JSONObject json = new JSONObject();
                        try {
                            // Without a logged-in user an empty string is sent as userid.
                            json.put("userid", userData == null ? "" : userData.getUserid());
                            json.put("jingwen_id", fileid);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Both outcomes go to onScripReadResult; an error passes null so the parse
                        // fails into the network-error message.
                        HttpRequest.getInstance().executePost(true, Constants.API_SCRIPTURE_LIST_DETAILS, json, new HttpRequest.ResultListener() {
                            @Override
                            public void onRightResult(String response) {
                                onScripReadResult(response);
                            }

                            @Override
                            public void onErrorResult(String errorMsg) {
                                onScripReadResult(null);
                            }
                        });
                    }

                    @Override
                    public void onDenied(List<String> deniedPermission) {
                        // On denial nothing is fetched; the toast asks the user to turn on read
                        // and write permission.
                        Toast.makeText(baseActivity, "请打开读写权限", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            mLastClickTime = System.currentTimeMillis();
        }
    }

    public void onScripReadResult(String response){
        // Dismissed before the attach check, so the loading dialog closes even when the page has
        // already been left.
        loadDialog.dismiss();
        // The reply can arrive after the user has left the page, when the fragment's resources
        // and activity can no longer be used.
        if(!isAdded() || getActivity()==null)
            return;

        int error_code = -1;
        String message = "";

        String jingwen_id = "";
        String jingwen_name = "";
        String create_time = "";
        String jingwen_url = "";
        int is_collect = 0;
        String author = "";
        String introduction = "";
        String picurl = "";

        try {

            JSONObject json = new JSONObject(response);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");

            if (error_code == 0) {
                if(RegHelper.getJSONObjectText(json, "data")){
                    json = json.getJSONObject("data");
                    jingwen_id = RegHelper.getJSONString(json, "jingwen_id");//经文id
                    // These two values are read but not kept.
                    RegHelper.getJSONString(json, "people_name");//作者姓名
                    RegHelper.getJSONString(json, "people_picurl");//头像

                    jingwen_name = RegHelper.getJSONString(json, "jingwen_name");//经文名称
                    jingwen_url = RegHelper.getJSONString(json, "jingwen_url");//经文地址
                    create_time = RegHelper.getJSONString(json, "create_time");//创建时间

                    is_collect = RegHelper.getJSONInt(json, "is_collect");//是否收藏

                    author = RegHelper.getJSONString(json, "author");
                    introduction = RegHelper.getJSONString(json, "introduction");
                    picurl = RegHelper.getJSONString(json, "picurl");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = getResources().getString(response == null ? R.string.network_exception : R.string.json_exception);
        }

        if (error_code == 0) {
            // Takes the last four characters as the extension: "a.txt" gives ".txt"; a URL shorter
            // than four characters gives "" and ends in the format error toast.
            String jingwenTXT = jingwen_url.length() >= 4 ? jingwen_url.substring(jingwen_url.length()-4) : "";

            // Only the exact forms ".txt" and ".TXT" pass; a mixed case such as ".Txt" is treated
            // as an unsupported format.
            if(jingwenTXT.equals(".txt") || jingwenTXT.equals(".TXT")){
                ASDownBean loaderBean = null;
                // Looks for a stored book whose file_id matches; the loop does not break, so with
                // duplicates the last match is used.
                List<ASDownBean> locallist = ASDBHelper.getInstance().getAllBookLocal();

                for (ASDownBean object : locallist) {
                    if(object.file_id.equals(jingwen_id)){
                        loaderBean = object;
                    }
                }

                // A book not yet stored gets a new bean with downloadState -1 and isLoader false
                // and is handed to the download manager; the reader opens later when the
                // ASDOWN_ITEM_UPDATE broadcast reports state 4 for it.
                if(loaderBean == null){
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
                    loaderBean.isLoader = false;
                    asdownManager.down(loaderBean);
                }else{
                    // A stored book takes the collect flag from this reply and opens in the reader
                    // right away, with no new download.
                    loaderBean.is_collect = is_collect;
                    setScriptureRead(loaderBean);
                }

            }else{
                Toast.makeText(baseActivity, "文件格式解析错误", Toast.LENGTH_SHORT).show();
            }

        } else {
            // error_code 2 drops the stored user and opens the login page; the server message is
            // still shown as a toast afterwards.
            if(error_code == 2){
                appDefault.setUserData(null);
                Intent intent = new Intent(baseActivity, LoginPage.class);
                startActivity(intent);
            }
            Toast.makeText(baseActivity, message, Toast.LENGTH_SHORT).show();
        }
    }

    private void setScriptureRead(ASDownBean bean){
        // The encoding is detected only when the bean has none, and it is written onto the bean
        // before the bean goes into the intent, so the reader gets it.
        if(bean.book_encoding == null || TextUtils.isEmpty(bean.book_encoding)){
            bean.book_encoding = ASBookHelper.getEncoding(bean);
        }

        Intent intent0 = new Intent(baseActivity, DetailsScriptureReadPage.class);
        intent0.putExtra("book", bean);
        startActivity(intent0);
    }

    /**
     * 私有对象
     * */
    class ScriptureObject{
        /**
         * One category row: its id, title and text, plus the featured item parsed from that
         * category's "postion" object.
         */
        int cateid;
        String title;
        String content;
        PosObject posObject;

        public ScriptureObject(int cateid, String title, String content, PosObject posObject){
            this.cateid = cateid;
            this.title = title;
            this.content = content;
            this.posObject = posObject;
        }
    }

    /**
     * Featured item of a category row; jingwen_tag picks how a tap opens it (2 article page, 1
     * reader) and fileid identifies the scripture to open.
     */
    class PosObject{
        int id;
        int fileid;
        String picurl;
        String name;
        int jingwen_tag;

        public PosObject(int id, int fileid, String picurl, String name, int jingwen_tag){
            this.id = id;
            this.fileid = fileid;
            this.picurl = picurl;
            this.name = name;
            this.jingwen_tag = jingwen_tag;
        }
    }

    /**
     * One banner of the header gallery, opened by the same jingwen_tag rule as the category rows.
     */
    class GalleryObject{
        int id;
        int fileid;
        String name;
        String picurl;
        int jingwen_tag;

        public GalleryObject(int id, int fileid, String name, String picurl, int jingwen_tag){
            this.id = id;
            this.fileid = fileid;
            this.name = name;
            this.picurl = picurl;
            this.jingwen_tag = jingwen_tag;
        }
    }

    /**
     * Handles the two actions registered in initViews; every broadcast with either action reaches
     * this fragment while it is registered.
     */
    class BaseBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent.getAction().equals(App.MESSAGE_UDERDATA_FRAGMENT_DATA)){
                // Both extras are read without null checks, so the sender must supply fragmentId
                // and pageId.
                String fragmentId = intent.getExtras().getString("fragmentId");
                String pageId = intent.getExtras().getString("pageId");

                // Only the matching fragment and page pair triggers a refetch; other pages'
                // broadcasts are ignored.
                if(fragmentId.equals("FragmentFourth") && pageId.equals("FourthScripture")){
                    getScriptureData();
                }
            }

            if(intent.getAction().equals("ASDOWN_ITEM_UPDATE")){
                final ASDownBean bean = (ASDownBean) intent.getSerializableExtra("ITEM_BEAN");

                // State 5 shows a download error; state 4 opens the reader for text books
                // (file_type 2, the value set in onScripReadResult) whose isLoader is false; every
                // other state is ignored.
                switch (bean.downloadState){
                    case 5:
                        Toast.makeText(baseActivity, "下载错误", Toast.LENGTH_SHORT).show();
                        break;
                    case 4:

                        if(bean.file_type == 2){
                            if(!bean.isLoader){
                                setScriptureRead(bean);
                            }
                        }

                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * ListView Scripture adapter
     * */
    class ScriptureAdapter extends BaseAdapter {

        /**
         * Keeps a reference to the list, not a copy, so it sees every in-place refill made by
         * onScriptureResult.
         */
        LayoutInflater inflater;
        List<ScriptureObject> datalist;

        public ScriptureAdapter(LayoutInflater inflater, List<ScriptureObject> datalist){
            this.inflater = inflater;
            this.datalist = datalist;
        }

        /**
         * Swaps in the given list and redraws; in this fragment it is always passed the same
         * datalist object.
         */
        public void updateAdapter(List<ScriptureObject> datalist){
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
            // The row id is just the position, so ids are not stable across refreshes.
            return position;
        }

        @Override
        public View getView(final int position, View v, ViewGroup parent) {
            ViewHolder holder;

            // A recycled row brings its ViewHolder in its tag, which skips the findViewById
            // lookups.
            if (v != null) {
                holder = (ViewHolder) v.getTag();
            } else {
                v = inflater.inflate(R.layout.item_fragment_scripture, null);

                holder = new ViewHolder();

                holder.pictureImage = (ImageView)v.findViewById(R.id.pictureImage);
                holder.titleText = (TextView)v.findViewById(R.id.titleText);
                holder.contentText = (TextView)v.findViewById(R.id.contentText);

                v.setTag(holder);
            }

            final ScriptureObject data = datalist.get(position);

            TCUtils.showSquarepicWithUrl(baseActivity, holder.pictureImage, data.posObject.picurl, R.drawable.image_default_scripture);
            holder.titleText.setText(data.title);
            holder.contentText.setText(data.content);

            // Listeners are set again on every bind, so a recycled row always acts on the position
            // it currently shows.
            holder.pictureImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row is read again at click time by position, so a tap after a refill
                    // acts on the item now at that position.
                    final ScriptureObject data = datalist.get(position);

                    setBrowseItemData(data.posObject.id);

                    if(data.posObject.jingwen_tag == 2){
                        Intent intent = new Intent(baseActivity, ScriptureArticlePage.class);
                        intent.putExtra("jingwen_id", data.posObject.fileid);
                        startActivity(intent);

                    }else if(data.posObject.jingwen_tag == 1){
                        getScripReadData(data.posObject.fileid);
                    }
                }
            });

            // A tap on the rest of the row opens the category list; a tap on the picture runs its
            // own listener instead.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.onUmengEvent(getContext(),"scripture_recommend", "title",data.title);

                    Intent intent = new Intent(baseActivity, ListScripturePage.class);
                    intent.putExtra("title", data.title);
                    intent.putExtra("cateid", data.cateid);
                    startActivity(intent);
                }
            });

            return v;
        }

        private class ViewHolder {
            ImageView pictureImage;
            TextView titleText;
            TextView contentText;
        }
    }

    /**
     * RecyclerView 点击事件监听
     * */
    public interface OnItemClickLitener {
        /**
         * Receives the bound item's view and its adapter position from GalleryAdapter.
         */
        void onItemClick(View view, int position);
    }

    /**
     * RecyclerView Gallery adapter
     * */
    class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder>{
        /**
         * Reads the shared banner list by reference, like ScriptureAdapter.
         */
        LayoutInflater inflater;
        List<GalleryObject> datalist;
        private OnItemClickLitener mOnItemClickLitener;

        public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener){
            this.mOnItemClickLitener = mOnItemClickLitener;
        }

        public GalleryAdapter(LayoutInflater inflater, List<GalleryObject> datalist){
            this.inflater = inflater;
            this.datalist = datalist;
        }

        @Override
        public int getItemCount() {
            return datalist.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflated against the RecyclerView without attaching, so the item gets layout params
            // from that parent.
            View view = inflater.inflate(R.layout.item_gallery_scripture, viewGroup, false);
            final GalleryAdapter.ViewHolder viewHolder = new GalleryAdapter.ViewHolder(view);

            viewHolder.lineView = view.findViewById(R.id.lineView);
            viewHolder.galleryImage = (ImageView)view.findViewById(R.id.galleryImage);
            viewHolder.titleText = (TextView)view.findViewById(R.id.titleText);

            // Scales a 208 by 288 image from a 750-wide layout to the screen with integer
            // division: at 1080 pixels wide this gives 299 by 414.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widthPixels*208/750, widthPixels*288/750);
            viewHolder.galleryImage.setLayoutParams(params);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, final int i) {
            final GalleryObject data = datalist.get(i);

            // The divider view shows only before the first banner.
            viewHolder.lineView.setVisibility(i==0 ? View.VISIBLE : View.GONE);
            TCUtils.showSquarepicWithUrl(baseActivity, viewHolder.galleryImage, data.picurl, R.drawable.image_default_scripture_recommend);
            viewHolder.titleText.setText(data.name);

            // A click listener is attached only if one was set when the item is bound; the
            // position passed is the bind-time index i.
            if(mOnItemClickLitener != null){
                viewHolder.galleryImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickLitener.onItemClick(viewHolder.itemView, i);
                    }
                });
            }
        }

        class ViewHolder extends RecyclerView.ViewHolder{
            View lineView;
            ImageView galleryImage;
            TextView titleText;

            public ViewHolder(View arg0) {
                super(arg0);
            }
        }
    }

    /**
     * 运行时权限处理
     */
    private PermissionListener mListener;

    /**
     * Collects the permissions not yet granted and requests them with code 1; when all are already
     * granted it calls onGranted at once, before returning. Each call replaces mListener, so only
     * the latest listener receives the result.
     */
    public void requestRuntimePermission(String[] permissions, PermissionListener listener) {
        mListener = listener;
        List<String> permissionList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(baseActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }
        if (!permissionList.isEmpty()) {  //存在未授予的权限时申请，否则表示都已授予
            // The fragment's own requestPermissions is used, so the answer arrives in this
            // fragment's onRequestPermissionsResult.
            requestPermissions(permissionList.toArray(new String[permissionList.size()]), 1);
        } else {
            mListener.onGranted();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // Empty result arrays, as when the request is interrupted, call neither onGranted
                // nor onDenied.
                if (grantResults.length > 0) {
                    List<String> deniedPermissions = new ArrayList<>();
                    for (int i = 0; i < grantResults.length; i++) {
                        int grantResult = grantResults[i];
                        String permission = permissions[i];
                        // A single refusal is enough to call onDenied, which receives only the
                        // refused permissions.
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
        }
    }
}
