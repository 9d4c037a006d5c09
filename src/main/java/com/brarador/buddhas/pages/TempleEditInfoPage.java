/*
 * Shows a temple's editable details (introduction text, two preview images with a count badge, and
 * a list of TempleBoss rows) in a pull-to-refresh ListView with a fixed header view.
 * getReceiveData posts the user's id and token, asking any earlier request to cancel under
 * syncObject, and onConcernResult parses the reply into the header views and the shared datalist,
 * then creates or refreshes ReceiveAdapter. Header taps and row taps open sub-pages through
 * startActivityForResult, and onActivityResult either reloads everything or patches the
 * introduction in place when the sub-page returns isChange. A row's delete button calls
 * deleteMaster, and onDeleteResult removes that row locally without reloading.
 */
package com.brarador.buddhas.pages;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.object.HttpSubtask;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.twink.RefreshListenerAdapter;
import com.brarador.buddhas.widget.twink.TwinklingRefreshLayout;
import com.brarador.buddhas.widget.twink.footer.LoadingView;
import com.brarador.buddhas.widget.twink.header.LoadingHView;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TempleEditInfoPage extends BaseActivity {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; they must
     * stay distinct or results would be routed to the wrong branch.
     */
    private static final int TEMPLE_EDIT_PIC = 1;
    private static final int TEMPLE_EDIT_INFO = 2;
    private static final int TEMPLE_EDIT_MASTER = 3;

    TwinklingRefreshLayout refreshLayout = null;
    ListView listView = null;
    ReceiveAdapter receiveAdapter = null;
    /**
     * The same list instance is handed to ReceiveAdapter, so clearing, adding or removing here
     * changes what the adapter shows once it is notified.
     */
    List<TempleBoss> datalist = null;

    LoadingDialog loadDialog = null;

    ImageView loadImage = null;
    LinearLayout networkLayout = null;
    TextView networkBttn = null;

    TextView txtTemplePicEdit;
    ImageView imgTemplePic1;
    ImageView imgTemplePic2;
    TextView txtTemplePicCount;
    TextView txtTempleInfoEdit;
    TextView txtTempleContent;
    TextView txtTempleMasterAdd;

    /**
     * Filled from the response's "tid"; until the first successful load it is 0, and that is what
     * the picture page would receive.
     */
    int templeid;

    /**
     * Latest fetch request, kept so a new refresh can ask the previous one to cancel; guarded by
     * syncObject together with the result handling.
     */
    HttpSubtask mRequest;
    Object syncObject;

    /**
     * True until the first response (success or failure) arrives; it limits the full-screen
     * loading animation to the initial load, while later loads use the pull-to-refresh header.
     */
    boolean isFirst = true;

    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The edit text and the second image both open the picture page; the introduction page
            // gets the currently shown text; the add button opens the master page with no extras,
            // unlike row taps, which prefill it.
            switch (v.getId()){
                case R.id.txtTemplePicEdit:
                case R.id.imgTemplePic2:
                    startActivityForResult(new Intent(TempleEditInfoPage.this, TemplePicturePage.class).putExtra("templeid", templeid), TEMPLE_EDIT_PIC);
                    break;
                case R.id.txtTempleInfoEdit:
                    startActivityForResult(new Intent(TempleEditInfoPage.this, TempleIntroducePage.class).putExtra("introduce", txtTempleContent.getText().toString()), TEMPLE_EDIT_INFO);
                    break;
                case R.id.txtTempleMasterAdd:
                    startActivityForResult(new Intent(TempleEditInfoPage.this, TempleEidtMasterPage.class), TEMPLE_EDIT_MASTER);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.temple_edit_info_page);
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));

        datalist = new ArrayList<>();
        loadDialog = new LoadingDialog(this);

        syncObject = new Object();

        ImageView appBack = (ImageView)findViewById(R.id.appBack);
        appBack.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }
        );

        TextView appTitle = (TextView)findViewById(R.id.appTitle);
        appTitle.setText("编辑信息");

        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
        listView = (ListView) findViewById(R.id.listView);

        loadImage =(ImageView) findViewById(R.id.loadImage);
        networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
        networkBttn = (TextView) findViewById(R.id.networkBttn);

        LoadingHView head = new LoadingHView(this);
        refreshLayout.setHeaderView(head);
        refreshLayout.setFloatRefresh(false);
        LoadingView footer = new LoadingView(this);
        refreshLayout.setBottomView(footer);
        // Load-more is off because one response carries the whole TempleBoss list.
        refreshLayout.setEnableLoadmore(false);

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                getReceiveData();
            }
        });

        // Retry button in the offline layout, which getReceiveData shows when there is no network.
        networkBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getReceiveData();
            }
        });

        // The header must be added before listView.setAdapter, which only happens in
        // onConcernResult, because older ListView versions reject addHeaderView after an adapter
        // is set.
        View header = LayoutInflater.from(this).inflate(R.layout.header_temple_edit_info, null);
        txtTemplePicEdit = (TextView)header.findViewById(R.id.txtTemplePicEdit);
        txtTempleInfoEdit = (TextView)header.findViewById(R.id.txtTempleInfoEdit);
        txtTempleContent = (TextView)header.findViewById(R.id.txtTempleContent);
        txtTempleMasterAdd = (TextView)header.findViewById(R.id.txtTempleMasterAdd);
        txtTemplePicCount = (TextView)header.findViewById(R.id.txtTemplePicCount);
        imgTemplePic1 = (ImageView)header.findViewById(R.id.imgTemplePic1);
        imgTemplePic2 = (ImageView)header.findViewById(R.id.imgTemplePic2);
        listView.addHeaderView(header);

        txtTemplePicEdit.setOnClickListener(onClickListener);
        imgTemplePic2.setOnClickListener(onClickListener);
        txtTempleInfoEdit.setOnClickListener(onClickListener);
        txtTempleMasterAdd.setOnClickListener(onClickListener);

        getReceiveData();
    }

    public void getReceiveData(){
        // With no network the offline layout is shown and no request is sent; only the refresh
        // indicator is stopped, so isFirst stays true for the next attempt.
        networkLayout.setVisibility(RegHelper.isNetwork(this) ? View.GONE : View.VISIBLE);
        networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));
        if(RegHelper.isNetwork(this)) {
            if(isFirst) {
                AnimationDrawable loadAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.ic_loading);
                loadImage.setImageDrawable(loadAnimation);
                loadImage.setVisibility(View.VISIBLE);
                loadAnimation.start();
            }
            // Cancelling and replacing mRequest under the lock keeps a quick second pull from
            // leaving two fetches tracked at once.
            synchronized (syncObject) {
                if (mRequest != null) {
                    mRequest.cancle();
                }
                JSONObject jsonData = new JSONObject();
                App app = (App)getApplication();
                UserData userData = app.getUserData();
                try {
                    // A missing user still sends the request, with empty strings for userid and
                    // token.
                    jsonData.put("userid", (userData == null ? "" : userData.getUserid()));
                    jsonData.put("token", (userData == null ? "" : userData.getToken()));
                }catch(Exception e){
                    e.printStackTrace();
                }
                // The error callback passes null so onConcernResult can tell a network failure
                // from a bad reply.
                mRequest = HttpRequest.getInstance().executePost(true, Constants.API_FIND_TEMPLE_SET_DETAIL, jsonData, new HttpRequest.ResultListener() {
                    @Override
                    public void onRightResult(String result) {
                        synchronized (syncObject) {
                            onConcernResult(result);
                        }
                    }
                    @Override
                    public void onErrorResult(String result) {
                        synchronized (syncObject) {
                            onConcernResult(null);
                        }
                    }
                });
            }
        } else {
            refreshLayout.finishRefreshing();
        }
    }

    public void onConcernResult(String result) {
        // The first-load indicator is removed whatever the outcome, so a failed first load does
        // not leave it spinning.
        if(isFirst) {
            loadImage.setImageDrawable(null);
            loadImage.setVisibility(View.GONE);
            isFirst = false;
        }

        int errorCode = 0;
        String message = null;
        try {
            // A null result throws here and lands in the catch, where result==null selects
            // network_exception; any other parse failure selects json_exception.
            JSONObject json = new JSONObject(result);
            errorCode = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
            if (errorCode == 0) {
                // "data" is read as a string and parsed again; if it is absent optString gives an
                // empty string, which fails to parse and ends in the json_exception path.
                json = new JSONObject(json.optString("data"));
                txtTempleContent.setText(json.optString("introduction", "暂无介绍"));
                templeid = json.optInt("tid");

                // templeImgSet must be present: if it is missing, the length check below throws
                // and the catch reports json_exception.
                JSONArray array = json.optJSONArray("templeImgSet");
                // Each slot is reset to the placeholder first so a reload with fewer images does
                // not keep a stale picture.
                imgTemplePic1.setImageResource(R.drawable.tencent_video_base_picture);
                if(array.length()>0) {
                    TCUtils.showSquarepicWithUrl(getApplication(), imgTemplePic1, array.optJSONObject(0).optString("url"), R.drawable.head_photo_default);
                    txtTemplePicCount.setText("+");
                }
                imgTemplePic2.setImageResource(R.drawable.tencent_video_base_picture);
                if(array.length()>1) {
                    TCUtils.showSquarepicWithUrl(getApplication(), imgTemplePic2, array.optJSONObject(1).optString("url"), R.drawable.head_photo_default);
                    // The badge counts images beyond the first: with 5 images it reads "+4"; with
                    // exactly one it reads "+"; with none it keeps its earlier text.
                    txtTemplePicCount.setText("+"+(array.length()-1));
                }

                // Cleared before refilling so a reload replaces rows instead of appending; if
                // parsing fails part way, the list may hold partial rows, but the adapter is not
                // notified on that path.
                datalist.clear();
                array = new JSONArray(RegHelper.getJSONArrayText(json, "templeBossSet"));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonData = array.getJSONObject(i);
                    datalist.add(new TempleBoss(RegHelper.getJSONInt(jsonData, "bid"),
                                                RegHelper.getJSONString(jsonData, "username"),
                                                RegHelper.getJSONString(jsonData, "picture"),
                                                RegHelper.getJSONInt(jsonData, "tid"),
                                                RegHelper.getJSONString(jsonData, "position"),
                                                RegHelper.getJSONString(jsonData, "introduce")));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            errorCode = -1;
            message = getResources().getString(result==null ? R.string.network_exception : R.string.json_exception);
        }
        // The refresh header is stopped on every outcome, success or error.
        refreshLayout.finishRefreshing();
        if(errorCode == 0) {
            // The adapter is created only after the first successful reply; later replies pass the
            // same list again, which mainly triggers a redraw.
            if (receiveAdapter == null) {
                receiveAdapter = new ReceiveAdapter(this, datalist);
                listView.setAdapter(receiveAdapter);
            } else {
                receiveAdapter.updateListData(datalist);
            }
        }else{
            doToast(message);
        }
    }

    /**
     * Sends the row's bid with flag 1 to the master-update endpoint while a blocking dialog is
     * shown; the returned request is not stored in mRequest, so a refresh does not cancel a
     * pending delete.
     */
    private void deleteMaster(int bid){
        loadDialog.setLoadingMsg("上传中...");
        loadDialog.show();
        JSONObject jsonData = new JSONObject();
        App app = (App)getApplication();
        UserData userData = app.getUserData();
        try {
            jsonData.put("userid", userData.getUserid());
            jsonData.put("token", userData.getToken());
            jsonData.put("bid", bid);
            jsonData.put("flag", 1);
        }catch(Exception e){
            e.printStackTrace();
        }

        HttpRequest.getInstance().executePost(true, Constants.API_FIND_TEMPLE_MASTER_UPDATE, jsonData, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String result) {
                onDeleteResult(result, bid);
            }
            @Override
            public void onErrorResult(String result) {
                onDeleteResult(null, bid);
            }
        });
    }

    /**
     * Dismisses the dialog first so it closes on success and failure alike, then shows the server
     * message in both cases.
     */
    public void onDeleteResult(String result, int bid) {
        loadDialog.dismiss();
        int errorCode = 0;
        String message = null;
        try {
            JSONObject json = new JSONObject(result);
            errorCode = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
        }catch (Exception e){
            e.printStackTrace();
            errorCode = -1;
            message = getResources().getString(result==null ? R.string.network_exception : R.string.json_exception);
        }
        if(errorCode == 0) {
            doToast(message);
            // The row is removed locally by matching bid rather than fetching the list again.
            for (int i=0; i<datalist.size(); i++) {
                if(datalist.get(i).bid == bid){
                    datalist.remove(i);
                }
            }
            // The adapter holds the same datalist, so notifying it is enough to drop the row from
            // the screen.
            receiveAdapter.notifyDataSetChanged();
        }else{
            doToast(message);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results whose data carries isChange=true cause any update.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case TEMPLE_EDIT_PIC:
                    if(data != null && data.getBooleanExtra("isChange", false)){
                        getReceiveData();
                    }
                    break;
                case TEMPLE_EDIT_INFO:
                    if(data != null && data.getBooleanExtra("isChange", false)){
                        // The introduction is patched in place from the returned "introduction"
                        // extra, with no reload; picture and master changes below refetch
                        // everything because they affect the images, templeid or the row list.
                        txtTempleContent.setText(data.getStringExtra("introduction"));
                    }
                    break;
                case TEMPLE_EDIT_MASTER:
                    if(data != null && data.getBooleanExtra("isChange", false)){
                        getReceiveData();
                    }
                    break;
            }
        }
    }

    /**
     * One row of templeBossSet; note the constructor order (bid, username, picture, tid, position,
     * introduce) differs from the field order, so callers must match it.
     */
    class TempleBoss{
        String introduce;
        String picture;
        String username;
        String position;
        int tid;
        int bid;
        public TempleBoss(int bid, String username, String picture, int tid, String position, String introduce){
            this.bid = bid;
            this.username = username;
            this.picture = picture;
            this.tid = tid;
            this.position = position;
            this.introduce = introduce;
        }
    }

    /**
     * Its datalist field shadows the activity's one but points at the same list once constructed.
     */
    class ReceiveAdapter extends BaseAdapter{

        Context context = null;
        List<TempleBoss> datalist = null;

        public ReceiveAdapter(Context context, List<TempleBoss> datalist){
            this.context = context;
            this.datalist = datalist;
        }

        public void updateListData(List<TempleBoss> datalist){
            this.datalist = datalist; notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return datalist == null ? 0 : datalist.size();
        }

        @Override
        public Object getItem(int position) {
            return datalist.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, so ids shift when a row is removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows reuse their ViewHolder through the view tag instead of repeating
            // findViewById.
            ViewHolder holder = null;
            if(convertView == null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_temple_edit_info, null);
                holder.content = convertView.findViewById(R.id.content);

                holder.mSwipeMenuLayout = (SwipeMenuLayout)convertView.findViewById(R.id.mSwipeMenuLayout);
                holder.imgUserAvatar = (ImageView)convertView.findViewById(R.id.imgUserAvatar);

                holder.btnDelete = (Button)convertView.findViewById(R.id.btnDelete);
                holder.txtUserName = (TextView)convertView.findViewById(R.id.txtUserName);

                holder.txtUserPosition = (TextView)convertView.findViewById(R.id.txtUserPosition);
                holder.txtUserContent = (TextView)convertView.findViewById(R.id.txtUserContent);

                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }

            // Closes any swipe menu left open on a recycled view so a new item never appears with
            // its delete button exposed.
            holder.mSwipeMenuLayout.quickClose();

            // The item is captured as final by the listeners below; they are reassigned on every
            // bind so a recycled view always acts on its current item.
            final TempleBoss concern = datalist.get(position);
            TCUtils.showSquarepicWithUrl(getApplication(), holder.imgUserAvatar, concern.picture, R.drawable.head_photo_default);
            holder.txtUserName.setText(concern.username);
            holder.txtUserContent.setText(concern.introduce);
            // An empty position hides the field instead of leaving a blank line.
            holder.txtUserPosition.setVisibility(TextUtils.isEmpty(concern.position)?View.GONE:View.VISIBLE);
            holder.txtUserPosition.setText(TextUtils.isEmpty(concern.position) ? "" : concern.position);

            holder.content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the master page prefilled with this row's data; its result comes back
                    // as TEMPLE_EDIT_MASTER, which reloads the page.
                    Intent intent = new Intent(TempleEditInfoPage.this, TempleEidtMasterPage.class);
                    intent.putExtra("bid", concern.bid);
                    intent.putExtra("content", concern.introduce);
                    intent.putExtra("account", concern.username);
                    intent.putExtra("position", concern.position);
                    intent.putExtra("url", concern.picture);
                    startActivityForResult(intent, TEMPLE_EDIT_MASTER);
                }
            });
            holder.btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteMaster(concern.bid);
                }
            });
            return convertView;
        }

        class ViewHolder{
            View content;
            SwipeMenuLayout mSwipeMenuLayout;
            ImageView imgUserAvatar;
            Button btnDelete;
            TextView txtUserName;
            TextView txtUserPosition;
            TextView txtUserContent;
        }
    }
}
