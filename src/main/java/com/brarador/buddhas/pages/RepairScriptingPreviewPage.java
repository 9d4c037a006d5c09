/*
 * Shows a grid of the handwritten character images for one scripture copy, fetched from the server
 * by the id passed in the launching intent. The intent's comeType picks the mode: 1 and 2 show the
 * editing hint and let a long press open RepairScriptingModifyPage, 2 also shows the submit bar,
 * and 3 is read-only. getBackImageData posts the request, onImageResult parses the reply into
 * ItemObject rows and hands them to ItemAdapter. onActivityResult calls getBackImageData again
 * after a successful login or edit, so the grid is reloaded from the server.
 */
package com.brarador.buddhas.pages;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.utils.RegHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  修复和抄写=启动抄写
 *      1. 预览 (comeType=1 有提示语)
 *      2. 等待回向 (comeType=2 有提示语、提交回向功能)
 *      3. 抄写记录 (comeType=3 无提示语、不可长按修改)
 *
 */
public class RepairScriptingPreviewPage extends BaseActivity {

    /**
     * Request codes let onActivityResult tell whether a login or an edit has returned.
     */
    private static final int REQUEST_LOGIN = 1;
    private static final int REQUEST_MODIFY = 2;

    GridView gridView = null;
    ImageView loadImage = null;
    LinearLayout dataLayout = null;
    ImageView dataImage = null;
    TextView dataText = null;
    LinearLayout networkLayout = null;
    TextView networkBttn = null;
    LoadingDialog loadDialog = null;
    // 主界面变量
    List<ItemObject> datalist = null;

    // data
    int comeType = 1;
    /**
     * These defaults are replaced in onCreate, where a missing extra gives -1 rather than 1; rname
     * becomes null when its extra is absent.
     */
    int rid = 1;
    int rtype = 1;
    int total_stat = 1;
    int taskplan = 1;
    String rname = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repair_scripting_preview_page);
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
        loadDialog = new LoadingDialog(this);

        // Intent and Bundle
        comeType = getIntent().getIntExtra("comeType", 1);
        // A missing or negative rid only shows a toast: no listeners are attached and nothing is
        // loaded, but the page stays open.
        rid = getIntent().getIntExtra("rid", -1);
        rtype = getIntent().getIntExtra("rtype", -1);
        rname = getIntent().getStringExtra("rname");
        total_stat = getIntent().getIntExtra("total_stat", -1);
        taskplan = getIntent().getIntExtra("taskplan", -1);

        if (rid < 0) {
            doToast("抄录经书id错误,请重试");

        } else {
            // Widget
            ImageView appBack = (ImageView) findViewById(R.id.appBack);
            appBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            TextView appTitle = (TextView) findViewById(R.id.appTitle);
            // Any comeType other than 1, 2 or 3 leaves the layout's default title.
            if (comeType == 1) {
                appTitle.setText("预览");
            } else if (comeType == 2) {
                appTitle.setText("等待回向");
            } else if (comeType == 3) {
                appTitle.setText("抄写记录");
            }

            TextView msgText = (TextView) findViewById(R.id.msgText);
            FrameLayout bottomFrame = (FrameLayout) findViewById(R.id.bottomFrame);
            TextView commitText = (TextView) findViewById(R.id.commitText);
            msgText.setText(Html.fromHtml("<font color='#8c4d39'>操作提示：</font>如个别经文书写错误，请长按文字进行修改！"));
            // For example, comeType 2 shows both the hint and the bottom submit frame, 1 shows
            // only the hint, and 3 hides both.
            msgText.setVisibility(comeType == 1 || comeType == 2 ? View.VISIBLE : View.GONE);
            bottomFrame.setVisibility(comeType == 2 ? View.VISIBLE : View.GONE);

            gridView = (GridView) findViewById(R.id.gridView);
            loadImage = (ImageView) findViewById(R.id.loadImage);
            dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
            dataImage = (ImageView) findViewById(R.id.dataImage);
            dataText = (TextView) findViewById(R.id.dataText);
            networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
            networkBttn = (TextView) findViewById(R.id.networkBttn);

            if (comeType != 3) {
                // Read-only mode (3) gets no long-press handler, so characters cannot be edited
                // from the record view.
                gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                        ItemObject object = (ItemObject) gridView.getAdapter().getItem(i);
                        Intent intent = new Intent(RepairScriptingPreviewPage.this, RepairScriptingModifyPage.class);
                        intent.putExtra("pid", object.pid);
                        intent.putExtra("rid", object.rid);
                        // The item's bookid is sent under the key "rtype" that the edit page
                        // reads.
                        intent.putExtra("rtype", object.bookid);
                        intent.putExtra("w_key", object.w_key);
                        intent.putExtra("w_name", object.w_name);
                        intent.putExtra("w_url", object.w_url);
                        // Editing uses a request code, so an OK result triggers a reload of the
                        // grid.
                        startActivityForResult(intent, REQUEST_MODIFY);
                        return false;
                    }
                });
            }

            // Action
            commitText.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    Intent intent = new Intent(RepairScriptingPreviewPage.this, RepairBackPage.class);
                    intent.putExtra("htype", 2);
                    intent.putExtra("rtype", rtype);
                    intent.putExtra("rid", rid);
                    intent.putExtra("rname", rname);
                    intent.putExtra("total_stat", total_stat);
                    intent.putExtra("taskplan", taskplan);
                    startActivity(intent);
                    // -1 is the value of RESULT_OK, reported to whichever page started this one
                    // before it closes and hands over to RepairBackPage.
                    setResult(-1);
                    finish();
                }
            });

            networkBttn.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    // The retry button repeats the whole request, checking the network state
                    // again.
                    getBackImageData();
                }
            });

            getBackImageData();
        }
    }

    // 请求数据
    public void getBackImageData() {
        // Offline, the network panel is shown and no request is sent; online, it is hidden and the
        // loading animation runs until onImageResult stops it.
        int visibility = RegHelper.isNetwork(this)? View.GONE :View.VISIBLE;
        networkLayout.setVisibility(visibility);
        networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));
        if (RegHelper.isNetwork(this)) {
            AnimationDrawable animationDrawable = (AnimationDrawable)getResources().getDrawable(R.drawable.ic_loading);
            loadImage.setImageDrawable(animationDrawable);
            loadImage.setVisibility(View.VISIBLE);
            animationDrawable.start();

            JSONObject jsonObject = new JSONObject();
            App app = (App) getApplication();
            UserData userData = app.getUserData();

            try {
                // With no logged-in user, empty strings are sent for userid and token, and the
                // server's reply decides what happens next.
                jsonObject.put("userid", userData == null? "" : userData.getUserid());
                jsonObject.put("token", userData == null? "" : userData.getToken());
                jsonObject.put("rid", rid);

            } catch (Exception e) {
                e.printStackTrace();
            }

            HttpRequest.getInstance().executePost(false, Constants.API_REPAIR_CHAOJING_PIC_LIST, jsonObject, new HttpRequest.ResultListener() {
                @Override public void onRightResult(String response) {
                    // Both callbacks go to the same handler; passing null on error lets it choose
                    // the network message over the parse message.
                    onImageResult(response);
                }
                @Override public void onErrorResult(String errorMsg) {
                    onImageResult(null);
                }
            });

        }
    }
    // 请求返回
    public void onImageResult(String response) {
        // The loading animation is cleared first, before either success or failure is handled.
        loadImage.setImageDrawable(null);
        loadImage.setVisibility(View.GONE);

        // The list is replaced even when the request fails, but the adapter is only swapped on
        // success, so a failed reload leaves the grid that was already on screen.
        datalist = new ArrayList<>();
        int error_code = -1;
        String message = "";
        try {
            JSONObject jsonObject = new JSONObject(response);
            error_code = jsonObject.getInt("error_code");
            message = RegHelper.getJSONString(jsonObject, "message");

            if (error_code == 0) {
                // Each entry in "data" becomes one ItemObject, in the order the server sent it;
                // only error_code 0 reads this array.
                JSONArray jsonArray = new JSONArray(RegHelper.getJSONArrayText(jsonObject, "data"));
                for (int i = 0 ; i < jsonArray.length() ; i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    int pid = RegHelper.getJSONInt(object, "pid");
                    int uid = RegHelper.getJSONInt(object, "uid");
                    int bookid = RegHelper.getJSONInt(object, "bookid");
                    int rid = RegHelper.getJSONInt(object, "rid");
                    int w_key = RegHelper.getJSONInt(object, "w_key");
                    String w_name = RegHelper.getJSONString(object, "w_name");
                    String w_url = RegHelper.getJSONString(object, "w_url");
                    int status = RegHelper.getJSONInt(object, "status");
                    datalist.add(new ItemObject(pid, uid, bookid, rid, w_key, w_name, w_url, status));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Whenever parsing throws, a null response (the error callback) selects the
            // network-exception text and any other response the JSON-exception text.
            error_code = -1;
            message = getResources().getString(response == null?
                    R.string.network_exception : R.string.json_exception);
        }
        if (error_code == 0) {
            gridView.setAdapter(new ItemAdapter(LayoutInflater.from(this), datalist));
        } else {
            // Code 2 clears the stored user and opens LoginPage; its result comes back through
            // onActivityResult, and the server message is still shown as a toast.
            if (error_code == 2) { // 账户异常
                App app = (App) getApplication();
                app.setUserData(null);
                Intent intent = new Intent(this, LoginPage.class);
                startActivityForResult(intent, REQUEST_LOGIN);
            }
            doToast(message);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A login only reloads when it returns OK with an intent, while an edit only needs OK.
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK && data != null) {
            getBackImageData();
        }
        if (requestCode == REQUEST_MODIFY && resultCode == RESULT_OK) {
            getBackImageData();
        }
    }

    // 条目内容设置
    class ItemAdapter extends BaseAdapter {
        /**
         * The adapter keeps its own reference to the list it was built with, not the activity's
         * datalist field.
         */
        LayoutInflater inflater;
        List<ItemObject> datalist;

        public ItemAdapter(LayoutInflater inflater, List<ItemObject> datalist) {
            this.inflater = inflater;
            this.datalist = datalist;
        }

        /**
         * Swaps the list and asks the grid to redraw.
         */
        public void updateAdapterData(List<ItemObject> datalist) {
            this.datalist = datalist;
            this.notifyDataSetChanged();
        }

        @Override public int getCount() {
            return datalist.size();
        }

        @Override public Object getItem(int i) {
            return datalist.get(i);
        }

        @Override public long getItemId(int i) {
            // Ids are list positions, so they are not stable across reloads.
            return i;
        }

        @Override public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Recycled cells reuse their ViewHolder, so the image view is looked up only when a
            // cell is first inflated.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = inflater.inflate(R.layout.item_scripting_words, null);
                viewHolder.wordsImage = (ImageView) view.findViewById(R.id.wordsImage);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // 区域
            ItemObject data = datalist.get(position);

            // Set value
            TCUtils.showSquarepicWithUrl(inflater.getContext(), viewHolder.wordsImage, data.w_url, R.color.transparent);

            return view;
        }

        class ViewHolder {   // 子布局参数设置
            ImageView wordsImage;
        }
    }

    // 数据对象
    class ItemObject {
        int pid;
        int uid;
        int bookid;
        int rid;
        int w_key;
        String w_name;
        String w_url;
        int status;

        public ItemObject(int pid, int uid, int bookid, int rid, int w_key, String w_name, String w_url, int status) {
            this.pid = pid;
            this.uid = uid;
            this.bookid = bookid;
            this.rid = rid;
            this.w_key = w_key;
            this.w_name = w_name;
            this.w_url = w_url;
            this.status = status;
        }
    }

}
