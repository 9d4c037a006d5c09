/*
 * Lists a temple's pictures fetched from a server, lets the user open each one in an edit page,
 * add new ones and delete them, and tells the calling screen whether anything changed. onCreate
 * wires the views and calls getReceiveData, which posts the temple id with the user's credentials.
 * onConcernResult then parses the reply into datalist and binds it through ReceiveAdapter. A
 * delete runs from a row's close icon through deletePicture to onUpdateResult, which removes the
 * entry locally instead of reloading. The isChange flag is raised by deletes or by the edit page's
 * result and is returned on both back paths.
 */
package com.brarador.buddhas.pages;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TemplePicturePage extends BaseActivity {
    /**
     * Request code for the edit page, used both for adding and for editing, so onActivityResult
     * treats both the same way.
     */
    private static final int TEMPLE_PICTURE_EDIT = 1;

    TwinklingRefreshLayout refreshLayout = null;
    ListView listView = null;
    ReceiveAdapter receiveAdapter = null;
    /**
     * Current pictures; ReceiveAdapter holds a reference to this same list object, so changes made
     * here appear after notifyDataSetChanged.
     */
    List<PicTureObject> datalist = null;
    LoadingDialog loadDialog = null;

    /**
     * The latest list request, kept so a reload can cancel it before starting another.
     */
    HttpSubtask mRequest;
    /**
     * Lock shared by request setup in getReceiveData and by both result callbacks, so replacing
     * mRequest and handling a reply do not interleave.
     */
    Object syncObject;

    ImageView loadImage = null;
    LinearLayout dataLayout = null;
    TextView dataText = null;
    LinearLayout networkLayout = null;
    TextView networkBttn = null;
    /**
     * True until the first list result arrives; while true, loads show the full-page loading
     * animation in loadImage.
     */
    boolean isFirst = true;
    /**
     * The -1 initializer is overwritten in onCreate, where a missing "templeid" extra yields 0.
     */
    int templeid = -1;
    /**
     * Set after a successful delete or when the edit page reports a change; returned to the caller
     * as the "isChange" extra.
     */
    boolean isChange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.temple_picture_page);
        RegHelper.setStatuBarPage(this,findViewById(R.id.statusBarView));
        templeid = getIntent().getIntExtra("templeid",0);
        datalist = new ArrayList<>();
        loadDialog = new LoadingDialog(this);
        syncObject = new Object();
        ImageView appBack = (ImageView) findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Same result as onBackPressed, so both ways of leaving report isChange.
                setResult(RESULT_OK,new Intent().putExtra("isChange",isChange));
                finish();
            }
        });
        TextView appTitle = (TextView) findViewById(R.id.appTitle);
        appTitle.setText("寺院图片");

        TextView appRightText = (TextView) findViewById(R.id.appRightText);
        appRightText.setVisibility(View.VISIBLE);
        appRightText.setTextColor(getResources().getColor(R.color.font_high_black));
        appRightText.setText("添加");
        appRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TemplePicturePage.this,TemplePictureEidtPage.class);
                // Opened with no extras for a new picture; item clicks below pass the picture's
                // pid, description, title and url instead.
                startActivityForResult(intent,TEMPLE_PICTURE_EDIT);
            }
        });

        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
        listView = (ListView) findViewById(R.id.listView);
        loadImage = (ImageView) findViewById(R.id.loadImage);
        dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
        dataText = (TextView) findViewById(R.id.dataText);
        networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
        networkBttn = (TextView) findViewById(R.id.networkBttn);

        //刷新载入头部
        LoadingHView headerView = new LoadingHView(this);
        refreshLayout.setHeaderView(headerView);
        refreshLayout.setFloatRefresh(false);
        //刷新载入底部（上拉刷新）
        LoadingView loadingView = new LoadingView(this);
        refreshLayout.setBottomView(loadingView);
        // Only pull-down refresh is enabled, so the whole list always arrives in one request.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                getReceiveData();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes datalist directly, since no header views are added to this
                // ListView.
                PicTureObject concern = datalist.get(i);
                Intent intent = new Intent(TemplePicturePage.this,TemplePictureEidtPage.class);
                intent.putExtra("pid",concern.pid);
                intent.putExtra("description",concern.description);
                intent.putExtra("title",concern.title);
                intent.putExtra("url",concern.url);
                startActivityForResult(intent,TEMPLE_PICTURE_EDIT);
            }
        });

        networkBttn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retry button on the offline layout reruns the same load.
                getReceiveData();
            }
        });
        // First load happens at creation while isFirst is still true, so the loading animation
        // shows.
        getReceiveData();
    }

    public void getReceiveData(){
        // The offline layout is visible only when there is no network; it is hidden again on the
        // next call that finds a connection.
        networkLayout.setVisibility(RegHelper.isNetwork(this)?View.GONE:View.VISIBLE);
        networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));
        if (RegHelper.isNetwork(this)) {
            if (isFirst) {
                AnimationDrawable anim =
                        (AnimationDrawable) getResources().getDrawable(R.drawable.ic_loading);
                loadImage.setImageDrawable(anim);
                loadImage.setVisibility(View.VISIBLE);
                anim.start();
            }
            // The previous request, if any, is cancelled inside the lock before mRequest is
            // pointed at the new one.
            synchronized (syncObject) {
                if (mRequest != null) {
                    mRequest.cancle();
                }
                JSONObject params = new JSONObject();
                App app = (App) getApplication();
                UserData user = app.getUserData();
                try {
                    // Without a logged-in user, empty strings are sent instead of failing on the
                    // null user.
                    params.put("userid", user == null ? "" : user.getUserid());
                    params.put("token", user == null ? "" : user.getToken());
                    params.put("tid", templeid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mRequest = HttpRequest.getInstance().executePost(true, Constants.API_FIND_TEMPLE_PICLIST, params, new HttpRequest.ResultListener() {
                    @Override
                    public void onRightResult(String msg) {
                        synchronized (syncObject){
                            onConcernResult(msg);
                        }
                    }

                    @Override
                    public void onErrorResult(String msg) {
                        synchronized (syncObject){
                            // The error path passes null, which onConcernResult reports as a
                            // network exception.
                            onConcernResult(null);
                        }
                    }
                });
            }
        } else {
            // Offline, no request is made, but the refresh header still has to be stopped or it
            // would keep spinning.
            refreshLayout.finishRefreshing();
        }
    }

    /**
     * The loading animation is cleared on the first result whether it succeeded or not. An
     * error_code of 0 means success: datalist is cleared and refilled from "data". For example, a
     * reply with two pictures leaves datalist at size 2 and hides dataLayout, while an empty array
     * shows dataLayout with the empty text.
     */
    public void onConcernResult(String msg){
        if (isFirst) {
            loadImage.setImageDrawable(null);
            loadImage.setVisibility(View.GONE);
            isFirst = false;
        }
        int code = -1;
        String message = null;
        try {
            JSONObject jsonObject = new JSONObject(msg);
            code = jsonObject.getInt("error_code");
            message = RegHelper.getJSONString(jsonObject, "message");
            if (code == 0) {
                // Clearing only on success keeps the previously shown pictures when the server
                // returns an error code.
                datalist.clear();
                JSONArray jsonArray = new JSONArray(RegHelper.getJSONArrayText(jsonObject,"data"));
                for (int i=0;i<jsonArray.length();i++) {
                    JSONObject json = jsonArray.getJSONObject(i);
                    int pid = RegHelper.getJSONInt(json,"pid");
                    int tid = RegHelper.getJSONInt(json,"tid");
                    String title = RegHelper.getJSONString(json,"title");
                    String url = RegHelper.getJSONString(json,"url");
                    String description = RegHelper.getJSONString(json,"description");
                    datalist.add(new PicTureObject(pid,tid,title,url,description));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = -1;
            // The catch resets code to -1; a null msg (the error path) shows network_exception and
            // any other failure shows json_exception.
            message = getResources().getString(msg == null ? R.string.network_exception : R.string.json_exception);
        }
        // The refresh header is stopped in every outcome, success or error.
        refreshLayout.finishRefreshing();
        if (code == 0) {
            dataLayout.setVisibility(datalist.size() > 0 ? View.GONE : View.VISIBLE);
            dataText.setText("暂无内容");
            // The adapter is created on the first success; later results pass the same list
            // object, so updateListData just refreshes the rows.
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
     * Offline it only shows a toast. Otherwise a blocking dialog stays up until onUpdateResult
     * dismisses it, and the pid is posted with flag 1 to the picture update endpoint. Unlike
     * getReceiveData, no lock or cancellation is used here.
     */
    public void deletePicture(final int pid) {
        if(!RegHelper.isNetwork(this)){
            doToast(R.string.no_network);
        }else{
            loadDialog.setLoadingMsg("提交中...");
            loadDialog.show();
            JSONObject params = new JSONObject();
            App app = (App) getApplication();
            UserData user = app.getUserData();
            try {
                params.put("userid",user.getUserid());
                params.put("token",user.getToken());
                params.put("pid",pid);
                params.put("flag",1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            HttpRequest.getInstance().executePost(true, Constants.API_FIND_TEMPLE_PICUPDATE, params, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String msg) {
                    onUpdateResult(msg,pid);
                }

                @Override
                public void onErrorResult(String msg) {
                    onUpdateResult(null,pid);
                }
            });
        }
    }

    public void onUpdateResult(String msg,int pid){
        // The dialog is dismissed first so it closes in every outcome, including parse failures.
        loadDialog.dismiss();
        int code = -1;
        String message = null;
        try {
            JSONObject jsonObject = new JSONObject(msg);
            code = jsonObject.getInt("error_code");
            message = RegHelper.getJSONString(jsonObject, "message");
        } catch (Exception e) {
            e.printStackTrace();
            code = -1;
            message = getResources().getString(msg == null ? R.string.network_exception : R.string.json_exception);
        }
        // On success the picture is removed locally instead of reloading. For example, pids [5, 8,
        // 9] with pid 8 deleted become [5, 9] and dataLayout stays hidden; deleting the last
        // picture leaves size 0 and shows dataLayout.
        if(code == 0){
            doToast(message);
            isChange = true;
            for(int i=0;i<datalist.size();i++){
                PicTureObject caseObject = datalist.get(i);
                if(pid == caseObject.pid){
                    datalist.remove(caseObject);
                    // The break ends the loop right after the removal, so the loop never reads
                    // indexes that the removal has shifted.
                    break;
                }
            }
            dataLayout.setVisibility(datalist.size() > 0 ? View.GONE : View.VISIBLE);
            // The adapter exists here because deletes start from a row it built, and it shares
            // datalist, so notifying is enough.
            receiveAdapter.notifyDataSetChanged();
        }else{
            doToast(message);
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK,new Intent().putExtra("isChange",isChange));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            switch (requestCode) {
                case TEMPLE_PICTURE_EDIT:
                    if(data != null && data.getBooleanExtra("isChange",false)){
                        isChange = true;
                        getReceiveData();
                    }
                    break;
            }
        }
    }

    /**
     * Binds each picture to a row, reusing inflated rows through a ViewHolder stored in the view
     * tag.
     */
    class ReceiveAdapter extends BaseAdapter {
        Context context = null;
        List<PicTureObject> datalist = null;

        class ViewHolder {
            ImageView imgPicture;
            ImageView imgPictureClose;
            TextView etPicTitle;
            TextView etPicContent;
        }

        public ReceiveAdapter(Context context, List<PicTureObject> datalist) {
            this.context = context;
            this.datalist = datalist;
        }

        public void updateListData(List<PicTureObject> datalist) {
            // Replaces the list reference; from onConcernResult this is the same object, so the
            // call acts as a plain refresh.
            this.datalist = datalist;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return datalist == null ? 0 : datalist.size();
        }

        @Override
        public Object getItem(int position) {
            return datalist.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, not the picture's pid; the item click handler also indexes
            // by position.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_temple_edit_picture, null);
                holder.imgPicture = (ImageView) convertView.findViewById(R.id.imgPicture);
                holder.imgPictureClose = (ImageView) convertView.findViewById(R.id.imgPictureClose);
                holder.etPicTitle = (TextView) convertView.findViewById(R.id.etPicTitle);
                holder.etPicContent = (TextView) convertView.findViewById(R.id.etPicContent);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Each bind attaches a new close listener for this row's current picture, so a
            // recycled row deletes the picture it now shows, not the one it was first built for.
            final PicTureObject picTureObject = datalist.get(position);

            // Loads the picture from its url, with a placeholder drawable shown until it arrives.
            TCUtils.showSquarepicWithUrl(getApplication(),holder.imgPicture, picTureObject.url, R.drawable.tencent_video_base_picture);
            holder.etPicTitle.setText(picTureObject.title);
            holder.etPicContent.setText(picTureObject.description);

            holder.imgPictureClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deletePicture(picTureObject.pid);
                }
            });

            return convertView;
        }
    }

    /**
     * Holds one picture's fields as parsed from the list reply; pid identifies it for edits and
     * deletes.
     */
    class PicTureObject {
        int pid;
        int tid;
        String title;
        String url;
        String description;

        public PicTureObject(int pid,int tid,String title,String url,String description){
            this.pid = pid;
            this.tid = tid;
            this. title = title;
            this.url = url;
            this.description = description;
        }
    }
}
