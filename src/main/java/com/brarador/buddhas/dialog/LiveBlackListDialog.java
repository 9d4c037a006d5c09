/*
 * Full-screen dialog with two tabs for managing a blacklist: the first searches members by
 * keyword, and the second lists members already on the list. Each row's button toggles a member's
 * status through a POST request. Both tabs page their data the same way. A fetch picks a load page
 * (page 1 on refresh, the current page plus one on load-more) and sends it with the user id, token
 * and the anchor id given to setInitBlackData. The result handler applies a reply only if it
 * matches the expected page, then fills a list that an inner adapter shows. A successful toggle
 * updates matching search rows in place, reloads the blacklist tab if it is selected, and the host
 * hears about show, dismiss, toggles and error code 2 through OnLiveBlackListener.
 */
package com.brarador.buddhas.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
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
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.utils.AppUtils;
import com.brarador.buddhas.utils.RegHelper;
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
 * Acts as its own click listener for the back button, both tab frames, the search button and the
 * retry button. setInitBlackData should be called before any tab fetches, because serverUserId is
 * sent as anchorid in every request.
 */
public class LiveBlackListDialog extends Dialog implements View.OnClickListener{

    /**
     * Optional; every place that calls it checks for null first.
     */
    OnLiveBlackListener     mListener = null;
    /**
     * Set only by the public constructor; used for system services, resources, toasts and
     * inflating rows.
     */
    Context                 mContext = null;
    /**
     * One animation instance shared by every loading overlay: startLoading attaches and starts it,
     * stopLoading detaches it.
     */
    AnimationDrawable loadDrawable = null;
    App appDefault = null;

    /***views**/
    TextView appTitle = null;
    FrameLayout jinFrame = null;
    FrameLayout yijinFrame = null;
    PagerLayout tabLayout = null;
    EditText inputGEdit = null;
    TextView searchGText = null;
    ListView listGView = null;
    LinearLayout dataGLayout = null;
    TextView dataGText = null;
    ListView listRView = null;
    LinearLayout dataRLayout = null;
    TextView dataRText = null;
    /**
     * Backing list for the search tab. gAdapter holds this same instance, so clearing through
     * gAdapter in dismiss empties dataGlist too.
     */
    List<RecordObject> dataGlist = new ArrayList<>();
    /**
     * Backing list for the blacklist tab, shared with rAdapter in the same way; dismiss does not
     * clear it.
     */
    List<RecordObject> dataRlist = new ArrayList<>();
    RecordAdapter gAdapter = null;
    RecordAdapter rAdapter = null;
    TwinklingRefreshLayout refresRhLayout = null;
    TwinklingRefreshLayout refresGhLayout = null;
    LinearLayout loadLayout = null;
    ImageView loadImage = null;
    TextView loadText = null;
    LinearLayout networkLayout = null;
    TextView networkBttn = null;

    /**Search Key**/
    String keyWord = "";//搜索关键词

    /**加载参数**/
    int PAGE_FROM = 1;
    /**
     * Load page is the page being requested and Curr page is the last one accepted; both start at
     * 0. A reply is applied only when its load page is 1 or equals Curr page plus one.
     */
    int GLoad_page = PAGE_FROM-1;
    int GCurr_page = PAGE_FROM-1;
    int RLoad_page = PAGE_FROM-1;
    int RCurr_page = PAGE_FROM-1;
    /**
     * Sent as anchorid in every request and stays 0 until setInitBlackData is called.
     */
    int serverUserId = 0;

    public LiveBlackListDialog(Context context) {
        super(context, R.style.dialog);
        setCanceledOnTouchOutside(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_live_blacklist);
        // The window attributes are set to match parent in both directions after setContentView,
        // so the dialog fills the screen.
        WindowManager.LayoutParams param = getWindow().getAttributes();
        param.width   = WindowManager.LayoutParams.MATCH_PARENT;
        param.height  = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(param);
        mContext = context;
        appDefault = App.getApplication();
        loadDrawable = (AnimationDrawable)context.getResources().getDrawable(R.drawable.ic_loading);
        intialize(context);
    }

    /**
     * Uses R.style.dialogStyle instead of R.style.dialog and calls only intialize.
     */
    protected LiveBlackListDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, R.style.dialogStyle);
        intialize(context);
    }

    /**
     * Looks up every view, wires the tab, load-more, search and retry listeners, and finally
     * selects the first tab.
     */
    private void intialize(Context context){

        ImageView appBack = (ImageView)findViewById(R.id.appBack);
        appTitle = (TextView)findViewById(R.id.appTitle);
        appTitle.setText("黑名单管理");
        appBack.setOnClickListener(this);
        jinFrame = (FrameLayout)findViewById(R.id.jinFrame);
        yijinFrame = (FrameLayout)findViewById(R.id.yijinFrame);
        tabLayout = (PagerLayout)findViewById(R.id.tabLayout);
        inputGEdit = (EditText)findViewById(R.id.inputGEdit);
        searchGText = (TextView)findViewById(R.id.searchGText);
        listGView = (ListView)findViewById(R.id.listGView);
        dataGLayout = (LinearLayout)findViewById(R.id.dataGLayout);
        dataGText = (TextView)findViewById(R.id.dataGText);
        listRView = (ListView)findViewById(R.id.listRView);
        dataRLayout = (LinearLayout)findViewById(R.id.dataRLayout);
        dataRText = (TextView)findViewById(R.id.dataRText);
        loadLayout = (LinearLayout)findViewById(R.id.loadLayout);
        loadImage = (ImageView)findViewById(R.id.loadImage);
        loadText = (TextView)findViewById(R.id.loadText);
        refresRhLayout = (TwinklingRefreshLayout)findViewById(R.id.refresRhLayout);
        refresGhLayout = (TwinklingRefreshLayout)findViewById(R.id.refresGhLayout);
        networkLayout = (LinearLayout)findViewById(R.id.networkLayout);
        networkBttn = (TextView)findViewById(R.id.networkBttn);
        tabLayout.setOnPageListener(new PagerLayout.OnPageListener() {
            @Override
            public void onPageChange(int position) {
                // Only the frame matching the position is marked selected, and onClick and the
                // retry button read that state to tell which tab is current.
                jinFrame.setSelected(position==0);
                yijinFrame.setSelected(position==1);
                // The blacklist is fetched from page 1 each time the second tab becomes current
                // while the dialog is showing, so switching to it always reloads. During
                // construction isShowing is false, so setPosition(0) triggers no request.
                if(isShowing() && yijinFrame.isSelected()){
                    getRecordList();
                }
            }
        });

        /**上拉加载更多**/
        refresRhLayout.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // Pull-down refresh is disabled on this layout; only load-more is used, and it
                // appends the next page without clearing the list.
                getRecordList(false);
            }
        });
        LoadingHView header = new LoadingHView(getContext());
        refresRhLayout.setHeaderView(header);
        refresRhLayout.setEnableRefresh(false);
        LoadingView loadingView = new LoadingView(getContext());
        refresRhLayout.setBottomView(loadingView);

        refresGhLayout.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // Load-more on the search tab passes isLoad false, so no overlay is shown, and it
                // appends the next page for the stored keyWord.
                getSearchGData(false,false);
            }
        });
        LoadingHView GHeader = new LoadingHView(getContext());
        refresGhLayout.setHeaderView(GHeader);
        refresGhLayout.setEnableRefresh(false);
        LoadingView GLoadingView = new LoadingView(getContext());
        refresGhLayout.setBottomView(GLoadingView);

        jinFrame.setOnClickListener(this);
        yijinFrame.setOnClickListener(this);
        tabLayout.setPosition(0);
        searchGText.setOnClickListener(this);
        // Caps the search box length through RegHelper with a limit of 16.
        RegHelper.filterLength(getContext(),inputGEdit,16,"昵称长度不能超过8个字符",false,false,false,true);
        inputGEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard search key runs the same checks as the search button: blank or
                // emoji input only shows a toast. Every branch returns false.
                if(actionId==EditorInfo.IME_ACTION_SEARCH){
                    hideKeyboard();
                    if(TextUtils.isEmpty(inputGEdit.getText().toString().trim())) {
                        Toast.makeText(getContext(), "搜索内容不能为空...", Toast.LENGTH_SHORT).show();
                        return false;
                    }else if(AppUtils.containsEmoji(inputGEdit.getText().toString().trim())){
                        Toast.makeText(getContext(), "不支持表情输入", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    // keyWord is stored so later load-more pages reuse this term even if the text
                    // box is edited afterwards.
                    keyWord = inputGEdit.getText().toString().trim();
                    getSearchGData();
                }
                return false;
            }
        });
        networkBttn.setOnClickListener(this);
    }

    /**
     * The id becomes anchorid in every request, so set it before showing the dialog.
     */
    public void setInitBlackData(int serverUserId) {
        this.serverUserId = serverUserId;
    }

    public void setOnLiveBlackListListener(OnLiveBlackListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.appBack:
                dismiss();
                break;
            case R.id.jinFrame:
                tabLayout.setPosition(0);
                break;
            case R.id.yijinFrame:
                tabLayout.setPosition(1);
                break;
            case R.id.searchGText://搜索
                // A valid keyword restarts the search from page 1 with the captioned overlay;
                // invalid input only shows a toast.
                hideKeyboard();
                if(TextUtils.isEmpty(inputGEdit.getText().toString().trim())) {
                    Toast.makeText(getContext(), "搜索内容不能为空...", Toast.LENGTH_SHORT).show();
                    return;
                }else if(AppUtils.containsEmoji(inputGEdit.getText().toString().trim())){
                    Toast.makeText(getContext(), "不支持表情输入", Toast.LENGTH_SHORT).show();
                    return;
                }
                keyWord = inputGEdit.getText().toString().trim();
                getSearchGData();
                break;
            case R.id.networkBttn:
                //刷新禁言记录
                if(yijinFrame.isSelected())
                    getRecordList();
                break;
        }
    }

    @Override
    public void show() {
        super.show();
        // The listener gets false only after the window has been shown.
        if (mListener != null) {
            mListener.onViewDismiss(false);
        }
    }

    @Override
    public void dismiss() {
        // Resets the search side so the next show starts on the first tab with an empty box, an
        // empty list and no empty-state view. The blacklist data is kept and reloaded when the
        // second tab is chosen.
        hideKeyboard();
        super.dismiss();
        // Each reset is null-guarded, so dismiss also works when intialize has not bound these
        // views.
        if(tabLayout!=null){
            tabLayout.setPosition(0);
        }
        if(gAdapter!=null){
            gAdapter.clearAllData();
        }
        if(inputGEdit!=null){
            inputGEdit.setText("");
        }
        if(dataGLayout!=null){
            dataGLayout.setVisibility(View.GONE);
        }
        keyWord = "";
        if (mListener != null) {
            mListener.onViewDismiss(true);
        }
    }

    /**
     * Called before each search request and on dismiss.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputGEdit.getWindowToken(),0); //隐藏键盘
    }

    /**
     * An empty loadStr hides the caption and shows only the animation: getRecordList passes "",
     * while search and toggle pass a caption.
     */
    private void startLoading(String loadStr){
        loadImage.setImageDrawable(loadDrawable);
        loadLayout.setVisibility(View.VISIBLE);
        loadText.setVisibility(TextUtils.isEmpty(loadStr)?View.GONE:View.VISIBLE);
        loadText.setText(loadStr);
        loadDrawable.start();
    }

    private void stopLoading(){
        loadImage.setImageDrawable(null);
        loadLayout.setVisibility(View.GONE);
        loadText.setVisibility(View.GONE);
    }

    public void getRecordList(){
        getRecordList(true);
    }

    /**
     * refresh true requests page 1 and replaces dataRlist; false requests RCurr_page+1 and
     * appends. For example, with RCurr_page 2, a load-more requests page 3.
     */
    public void getRecordList(final boolean refresh){
        // The offline banner is visible only when RegHelper reports no network.
        networkLayout.setVisibility(RegHelper.isNetwork(mContext)?View.GONE:View.VISIBLE);
        networkLayout.setBackgroundColor(mContext.getResources().getColor(R.color.font_base_white));
        if(RegHelper.isNetwork(mContext)){
            startLoading("");
            RLoad_page = refresh?PAGE_FROM:RCurr_page+1;
            UserData userData = appDefault.getUserData();
            JSONObject json = new JSONObject();
            try {
                json.put("userid", userData==null?"":userData.getUserid());
                json.put("token", userData==null?"":userData.getToken());
                json.put("anchorid",serverUserId);
                // liveid is 0 in every request this dialog sends.
                json.put("liveid",0);
                json.put("page",RLoad_page);
            }catch (Exception e){
                e.printStackTrace();
            }
            // Both callbacks go to onRecordResult. The error path passes null so the handler can
            // tell a failed request from an unreadable body.
            HttpRequest.getInstance().executePost(false, Constants.API_MEMBER_GAG_LIST, json, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String response) {
                    onRecordResult(response,refresh);
                }

                @Override
                public void onErrorResult(String errorMsg) {
                    onRecordResult(null,refresh);
                }
            });
        }else if(!refresh){
            // An offline load-more still calls finishLoadmore to close the footer the pull opened;
            // an offline refresh relies on the banner instead.
            refresRhLayout.finishLoadmore();
        }
    }

    private void onRecordResult(String response,boolean refresh){
        stopLoading();
        // Drops stale replies: page 1 is always accepted, otherwise only the page right after the
        // last accepted one. For example, after page 3 is accepted RCurr_page is 3, so a late
        // reply for page 2 fails the check (2 is neither 1 nor 4).
        if(RLoad_page==PAGE_FROM||RLoad_page==RCurr_page+1) {
            int error_code = -1;
            String message = "";
            try {
                JSONObject json = new JSONObject(response);
                error_code = json.getInt("error_code");
                message = RegHelper.getJSONString(json, "message");
                // The list is cleared only on a refresh and only after the reply carries error
                // code 0, so a failed refresh leaves the old rows in place.
                if (error_code == 0) {
                    if(refresh)
                        dataRlist.clear();
                    JSONArray array = new JSONArray(RegHelper.getJSONArrayText(json, "data"));
                    for (int index = 0; index < array.length(); index++) {
                        JSONObject jsonChild = array.getJSONObject(index);
                        // Blacklist rows are built with isShutup and isManager set to 1, so every
                        // row's button shows the selected, remove-from-list state.
                        dataRlist.add(new RecordObject(
                                RegHelper.getJSONInt(jsonChild, "uid"),
                                RegHelper.getJSONString(jsonChild, "guanchan_number"),
                                RegHelper.getJSONString(jsonChild, "nickname"),
                                RegHelper.getJSONString(jsonChild, "username"),
                                RegHelper.getJSONString(jsonChild, "picurl"),
                                1,1
                        ));
                    }
                    // Passes this page's item count to the refresh layout.
                    refresRhLayout.finishData(array.length());
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any parse failure resets error_code, so the success branch below is skipped. The
                // message is chosen by whether the request failed (response null) or its body
                // could not be read.
                error_code = -1;
                message = mContext.getResources().getString(response==null?R.string.network_exception:R.string.json_exception);
            }

            // The matching finish call is made on success and on failure, so the pending refresh
            // or load-more is closed either way.
            if(refresh){
                refresRhLayout.finishRefreshing();
            } else {
                refresRhLayout.finishLoadmore();
            }

            if (error_code == 0) {
                // The empty-state view depends on the whole list, not just this page, so a short
                // last page keeps earlier rows visible.
                dataRLayout.setVisibility(dataRlist.size() > 0 ? View.GONE : View.VISIBLE);
                dataRText.setText("暂无黑名单信息");
                // The adapter is created on the first success and reused afterwards; it always
                // receives dataRlist itself.
                if (rAdapter == null) {
                    rAdapter = new RecordAdapter(LayoutInflater.from(mContext), dataRlist,false);
                    listRView.setAdapter(rAdapter);
                } else {
                    rAdapter.updateListData(dataRlist);
                }
                // The current page advances only on success, so a failed load-more asks for the
                // same page again next time.
                RCurr_page = RLoad_page;
            }else{
                Toast.makeText(mContext,message, Toast.LENGTH_SHORT).show();
                if(error_code==2&&mListener!=null) {
                    mListener.onLivePullBlack(3,0, "","",0);//3是token验证失败
                }
            }
        }
    }

    public void getSearchGData(){
        getSearchGData(true,true);
    }

    /**
     * isLoad controls the overlay. refresh true restarts at page 1 and replaces dataGlist; false
     * requests GCurr_page+1 and appends. When offline, a toast is shown and no request is sent.
     */
    public void getSearchGData(boolean isLoad,final boolean refresh){
        if(!RegHelper.isNetwork(mContext)) {
            Toast.makeText(mContext, R.string.no_network, Toast.LENGTH_SHORT).show();
            if(!refresh)
                refresGhLayout.finishLoadmore();
            return;
        }
        if(isLoad)
            startLoading("搜索中...");
        GLoad_page = refresh?PAGE_FROM:GCurr_page+1;
        UserData userData = appDefault.getUserData();
        JSONObject json = new JSONObject();
        try {
            json.put("userid", userData==null?"":userData.getUserid());
            json.put("token", userData==null?"":userData.getToken());
            // skey carries the stored keyWord, not the box's current text.
            json.put("skey", keyWord);
            json.put("anchorid",serverUserId);
            json.put("liveid",0);
            json.put("page",GLoad_page);
        }catch (Exception e){
            e.printStackTrace();
        }
        HttpRequest.getInstance().executePost(false, Constants.API_ANCHOR_MEMBER_SEARCH, json, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String response) {
                onSearchGResult(response,refresh);
            }

            @Override
            public void onErrorResult(String errorMsg) {
                onSearchGResult(null,refresh);
            }
        });
    }

    public void onSearchGResult(String response,final boolean refresh){
        // Replies arriving after dismiss are ignored, so dataGlist, which dismiss emptied, is not
        // refilled.
        if(isShowing()){
            stopLoading();
            // Same stale-page check as onRecordResult, using the search tab's counters.
            if(GLoad_page==PAGE_FROM||GLoad_page==GCurr_page+1) {
                int error_code = -1;
                String message = "";
                try {
                    JSONObject json = new JSONObject(response);
                    error_code = json.getInt("error_code");
                    message = RegHelper.getJSONString(json, "message");
                    if (error_code == 0) {
                        if(refresh)
                            dataGlist.clear();
                        JSONArray array = new JSONArray(RegHelper.getJSONArrayText(json, "data"));
                        for (int index = 0; index < array.length(); index++) {
                            JSONObject jsonChild = array.getJSONObject(index);
                            // Search rows carry the server's isShutup and isManager, so each
                            // button reflects that member's current state.
                            dataGlist.add(new RecordObject(
                                    RegHelper.getJSONInt(jsonChild, "uid"),
                                    RegHelper.getJSONString(jsonChild, "guanchan_number"),
                                    RegHelper.getJSONString(jsonChild, "nickname"),
                                    RegHelper.getJSONString(jsonChild, "username"),
                                    RegHelper.getJSONString(jsonChild, "picurl"),
                                    RegHelper.getJSONInt(jsonChild, "isShutup"),
                                    RegHelper.getJSONInt(jsonChild, "isManager")
                            ));
                        }
                        refresGhLayout.finishData(array.length());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    error_code = -1;
                    message = mContext.getResources().getString(response==null?R.string.network_exception:R.string.json_exception);
                }

                if(refresh){
                    refresGhLayout.finishRefreshing();
                } else {
                    refresGhLayout.finishLoadmore();
                }

                if (error_code == 0) {
                    // dataGlist may hold rows from earlier pages, so the empty view depends on the
                    // total count.
                    dataGLayout.setVisibility(dataGlist.size() > 0 ? View.GONE : View.VISIBLE);
                    dataGText.setText("暂无搜索信息");
                    if (gAdapter == null) {
                        gAdapter = new RecordAdapter(LayoutInflater.from(mContext), dataGlist,true);
                        listGView.setAdapter(gAdapter);
                    } else {
                        gAdapter.updateListData(dataGlist);
                    }
                    // GCurr_page moves only on success, so a failed search load-more retries the
                    // same page.
                    GCurr_page = GLoad_page;
                }else{
                    Toast.makeText(mContext,message, Toast.LENGTH_SHORT).show();
                    if(error_code==2&&mListener!=null) {
                        mListener.onLivePullBlack(3,0, "","",0);//3是token验证失败
                    }
                }
            }
        }
    }

    /**
     * Toggles one member. second is 1 when the row's isShutup is 0 and 0 otherwise, and tag and
     * liveid are 0. For example, a row with isShutup 1 sends second 0.
     */
    public void setMemberGag(final RecordObject data){
        if(!RegHelper.isNetwork(mContext)) {
            Toast.makeText(mContext, R.string.no_network, Toast.LENGTH_SHORT).show();
            return;
        }
        startLoading("提交中...");
        UserData userData = appDefault.getUserData();
        JSONObject json = new JSONObject();
        try {
            json.put("userid", userData==null?"":userData.getUserid());
            json.put("token", userData==null?"":userData.getToken());
            json.put("anchorid",serverUserId);
            json.put("liveid",0);
            json.put("uid",data.uid);
            json.put("second",data.isShutup==0?1:0);
            json.put("tag",0);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Both callbacks pass the same data object, so the handler knows which member to update.
        HttpRequest.getInstance().executePost(false, Constants.API_MEMBER_SET_GAG, json, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String response) {
                onGagResult(response,data);
            }

            @Override
            public void onErrorResult(String errorMsg) {
                onGagResult(null,data);
            }
        });
    }

    private void onGagResult(String response,RecordObject data){
        // Once the dialog is dismissed the reply is ignored, including the list updates and the
        // listener call.
        if(isShowing()) {
            stopLoading();
            int error_code = -1;
            String message = "";
            try {
                JSONObject json = new JSONObject(response);
                error_code = json.getInt("error_code");
                message = RegHelper.getJSONString(json, "message");
            } catch (Exception e) {
                e.printStackTrace();
                error_code = -1;
                message = mContext.getResources().getString(response == null ? R.string.network_exception : R.string.json_exception);
            }
            if (error_code == 0) {
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                if(mListener!=null) {
                    // The listener call comes before the loop because, when data is itself an
                    // element of dataGlist, the loop flips its isShutup. The new state must be
                    // computed while data still holds the old value.
                    mListener.onLivePullBlack(2,data.uid,data.nickname, data.username,data.isShutup==0?1:0);
                }
                // Every search row with this uid gets the flipped state, and its on-screen row is
                // rebound in place.
                for(int i=0;i<dataGlist.size();i++){
                    RecordObject value = dataGlist.get(i);
                    if(value.uid==data.uid){
                        value.isShutup=data.isShutup==0?1:0;
                        gAdapter.notifyItemDataChanged(data.uid,listGView);
                    }
                }
                // The blacklist tab is refetched from page 1 so the toggled member appears there
                // or drops out.
                if(yijinFrame.isSelected())
                    getRecordList();
            } else {
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                if(error_code==2&&mListener!=null) {
                    mListener.onLivePullBlack(3,0, "","",0);//3是token验证失败
                }
            }
        }
    }

    /**
     * Used by both tabs. isLine true, used for the search tab, hides the divider on the first row.
     * It keeps a reference to the caller's list rather than its own, so changes to dataGlist or
     * dataRlist appear after a notify.
     */
    class RecordAdapter extends BaseAdapter{
        LayoutInflater inflater = null;
        List<RecordObject> datalist = null;
        boolean isLine = false;

        public RecordAdapter(LayoutInflater inflater,List<RecordObject> datalist,boolean isLine){
            this.inflater = inflater;
            this.datalist = datalist;
            this.isLine = isLine;
        }

        public void updateListData(List<RecordObject> datalist){
            this.datalist = datalist;
            notifyDataSetChanged();
        }

        /**
         * Clears the caller's list itself, which for gAdapter is dataGlist.
         */
        public void clearAllData(){
            datalist.clear();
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
            // Row position doubles as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are looked up once per inflated row and cached in the tag; recycled rows reuse
            // that holder.
            if(convertView==null){
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_black_list, null);
                holder.lineView = convertView.findViewById(R.id.lineView);
                holder.userImage = (ImageView)convertView.findViewById(R.id.userImage);
                holder.nameText = (TextView)convertView.findViewById(R.id.nameText);
                holder.messageText = (TextView)convertView.findViewById(R.id.messageText);
                holder.statusBttn = (Button)convertView.findViewById(R.id.statusBttn);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }

            holder.lineView.setVisibility(position==0&&isLine?View.GONE:View.VISIBLE);
            final RecordObject data = datalist.get(position);
            TCUtils.showCirclepicWithUrl(mContext, holder.userImage,
                    data.picurl, R.drawable.head_photo_default);
            holder.nameText.setText(data.nickname);
            holder.messageText.setText("观禅号:  "+data.guanchan_number);
            // isShutup 1 selects the button and gives it the remove label; any other value gives
            // the add label.
            holder.statusBttn.setText(data.isShutup==1?"解除黑名单":"加入黑名单");
            holder.statusBttn.setSelected(data.isShutup==1);
            // The click listener is reset on every bind, so a recycled row toggles the member it
            // now shows.
            holder.statusBttn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setMemberGag(data);
                }
            });
            return convertView;
        }

        /**
         * Rebinds only the on-screen row whose uid matches by passing its existing child view back
         * into getView, without a full notifyDataSetChanged. For example, with first visible
         * position 5 and a match at 7, the child index is 2. Off-screen rows pick up the change
         * when next bound, since getView reads the list. The loop stops at the first match.
         */
        public void notifyItemDataChanged(int id,ListView listView ){
            if(listView!=null){
                int visibleFirstPosi = listView.getFirstVisiblePosition();
                int visibleLastPosi = listView.getLastVisiblePosition();
                for(int i=visibleFirstPosi;i<=visibleLastPosi;i++){
                    RecordObject object = (RecordObject) listView.getItemAtPosition(i);
                    if(id==object.uid){
                        View view = listView.getChildAt(i-visibleFirstPosi);
                        getView(i,view,listView);
                        break;
                    }
                }
                return;
            }
        }

        class ViewHolder{
            View lineView;
            ImageView userImage;
            TextView nameText;
            TextView messageText;
            Button statusBttn;
        }
    }

    /**
     * Holds one member row filled from a JSON entry; onGagResult changes isShutup in place.
     */
    class RecordObject{
        int uid;
        String guanchan_number;
        String nickname;
        String username;
        String picurl;
        int isShutup;
        int isManager;

        public RecordObject(int uid,String guanchan_number,String nickname,String username,String picurl,int isShutup,int isManager){
            this.uid = uid;
            this.guanchan_number = guanchan_number;
            this.nickname = nickname;
            this.username = username;
            this.picurl = picurl;
            this.isShutup = isShutup;
            this.isManager = isManager;
        }
    }

    /**
     * onViewDismiss is called from show and dismiss. onLivePullBlack is called with type 2 and the
     * member's new state after a successful toggle, and with type 3 whenever a reply carries error
     * code 2.
     */
    public interface OnLiveBlackListener {
        void onLivePullBlack(int type,int uid,String nickname, String username,int isShutup);//2是从黑名单提交数据，3是token验证失败
        void onViewDismiss(boolean dismiss);//false是显示、true是隐藏
    }
}
