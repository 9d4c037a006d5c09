/*
 * Shows a finished scripture-copying dedication record and lets the user share it as an image.
 * Loading runs as a chain: getBackImageData posts the record id, and onImageResult fills the
 * cover, text, avatar, name and time. Only after that succeeds does getBackImageListData fetch the
 * copied-page images that onImageListResult puts into the grid. The scroll view becomes visible
 * only at the end of that chain, so the share button works only once both requests have succeeded.
 * Sharing then runs permission check, share dialog, screenshot bitmap, a pre-share server call for
 * title and description, the share itself, and a second server call reporting success.
 */
package com.brarador.buddhas.pages;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.dialog.SharePageDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.utils.PictureUtil;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.WrapGridView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 功能描述：圆满回向
 */
public class RepairBackScriptingPage extends BaseActivity implements SharePageDialog.OnItemPageShareListener, EasyPermissions.PermissionCallbacks  {

    public static final int RC_STORE_PERM = 1110;
    /**
     * Login screen request code; onActivityResult reloads the page when a login started with this
     * code returns.
     */
    private final static int REQUEST_LOGIN = 1;
    ScrollView scrollView = null;
    ImageView coverImage = null;
    TextView contentText = null;
    ImageView statuImage = null;
    TextView nameText = null;
    TextView timeText = null;
    View vBottomCode = null;
    WrapGridView mGridView = null;

    ImageView loadImage = null;
    LinearLayout dataLayout = null;
    ImageView dataImage = null;
    TextView dataText = null;
    LinearLayout networkLayout = null;
    TextView networkBttn = null;
    LoadingDialog loadDialog = null;

    /**
     * rid is the record id sent in every request; it defaults to 0 when the extra is absent.
     */
    int rid = 0;
    /**
     * htype is sent only in the share report, as dynamic_id.
     */
    int htype = 0;
    /**
     * When non-empty, backWords replaces the server's content text; getStringExtra may return
     * null, which TextUtils.isEmpty treats as empty.
     */
    String backWords = "";
    App appDefault=null;
    SharePageDialog sharePageDialog=null;
    String picturePath="";
    /**
     * Replaced with a new list on every list response, including failed ones.
     */
    List<ItemObject> datalist = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repair_back_scripting_page);
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
        appDefault = (App) getApplication();
        loadDialog = new LoadingDialog(this);

        rid = getIntent().getIntExtra("rid", 0);
        htype = getIntent().getIntExtra("htype", 0);
        backWords = getIntent().getStringExtra("backWords");

        LinearLayout titleLayout = (LinearLayout) findViewById(R.id.titleLayout);
        // Alpha byte 0x00 makes the title bar fully transparent over the cover image.
        titleLayout.setBackgroundColor(0x00FFFFFF);
        TextView appTitle = (TextView) findViewById(R.id.appTitle);
        appTitle.setText("");
        ImageView appBack = (ImageView) findViewById(R.id.appBack);
        appBack.setImageResource(R.drawable.headbar_white_back);
        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RepairBackScriptingPage.this.finish();
            }
        });

        TextView txtBackType = (TextView) findViewById(R.id.txtBackType);
        txtBackType.setText("圆满 • 抄经");

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        coverImage = (ImageView) findViewById(R.id.coverImage);
        contentText = (TextView) findViewById(R.id.contentText);
        statuImage = (ImageView) findViewById(R.id.statuImage);
        nameText = (TextView) findViewById(R.id.nameText);
        timeText = (TextView) findViewById(R.id.timeText);
        vBottomCode = findViewById(R.id.vBottomCode);
        Button shareBttn = (Button) findViewById(R.id.shareBttn);
        mGridView = (WrapGridView) findViewById(R.id.mGridView);

        loadImage = (ImageView) findViewById(R.id.loadImage);
        dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
        dataImage = (ImageView) findViewById(R.id.dataImage);
        dataText = (TextView) findViewById(R.id.dataText);
        networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
        networkBttn = (TextView) findViewById(R.id.networkBttn);

        shareBttn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                // scrollView only turns VISIBLE after the image list loads, so this blocks sharing
                // an incomplete page.
                if (scrollView.getVisibility() != View.VISIBLE){
                    RepairBackScriptingPage.this.doToast("数据出现异常，请重新进入...");
                    return;
                }
                getStoragePermiss();
            }
        });
        // Retry restarts the whole chain from the detail request, not just the failed step.
        networkBttn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                getBackImageData();
            }
        });

        getBackImageData();
    }

    /**
     * When offline it only shows networkLayout and sends nothing. Otherwise it starts the loading
     * animation and posts userid, token and rid. Both outcomes reach onImageResult, with null
     * standing for a transport error.
     */
    public void getBackImageData(){
        networkLayout.setVisibility(RegHelper.isNetwork(this) ? View.GONE : View.VISIBLE);
        networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));
        if (RegHelper.isNetwork(this)){
            AnimationDrawable animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.ic_loading);
            loadImage.setImageDrawable(animationDrawable);
            loadImage.setVisibility(View.VISIBLE);
            animationDrawable.start();

            JSONObject json = new JSONObject();
            App app = (App) getApplication();
            UserData user = app.getUserData();
            try {
                // With no logged-in user, empty strings are sent for userid and token.
                json.put("userid", (user != null ? user.getUserid() : ""));
                json.put("token", (user != null ? user.getToken() : ""));
                json.put("rid", rid);
            } catch (Exception e) {
                e.printStackTrace();
            }
            HttpRequest.getInstance().executePost(false, Constants.API_REPAIR_HUIXIANG_DETAIL, json, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String result) {
                    RepairBackScriptingPage.this.onImageResult(result);
                }
                @Override
                public void onErrorResult(String error) {
                    RepairBackScriptingPage.this.onImageResult(null);
                }
            });
        }
    }

    /**
     * Parses the detail response and either fills the header views and chains the list request, or
     * shows the error layout.
     */
    public void onImageResult(String json_result){
        loadImage.setImageDrawable(null);
        loadImage.setVisibility(View.GONE);

        int error_code = -1;
        String message = "";
        String backgroudimg = "";
        String content = "";
        String nickname = "";
        String picurl = "";
        String timestring = "";
        try {
            // A null json_result cannot be parsed and ends in the catch block below.
            JSONObject json = new JSONObject(json_result);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
            if (error_code == 0) {
                if (RegHelper.getJSONObjectText(json, "data")) {
                    JSONObject dataObject = json.getJSONObject("data");
                    RegHelper.getJSONString(dataObject, "title1");
                    RegHelper.getJSONString(dataObject, "title2");
                    content = RegHelper.getJSONString(dataObject, "content");
                    picurl = RegHelper.getJSONString(dataObject, "picurl");
                    backgroudimg = RegHelper.getJSONString(dataObject, "backgroudimg");
                    nickname = RegHelper.getJSONString(dataObject, "nickname");
                    timestring = RegHelper.getJSONString(dataObject, "timestring");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            // A non-null body that failed to parse gets the JSON error text; a null body from
            // onErrorResult gets the network error text.
            message = getResources().getString(json_result != null ? R.string.json_exception : R.string.network_exception);
        }

        if (error_code==0){
            dataLayout.setVisibility(View.GONE);
            int displayWidth = this.getResources().getDisplayMetrics().widthPixels;
            coverImage.getLayoutParams().width = displayWidth;
            // Keeps the cover at a 564:250 ratio of the screen width; for example, a width of 1080
            // gives 1080*250/564 = 478 pixels with integer division.
            coverImage.getLayoutParams().height = displayWidth*250 /564;
            if (!TextUtils.isEmpty(backgroudimg))
                TCUtils.showSquarepicWithUrl(this, coverImage, backgroudimg, R.color.transparent);
            else
                coverImage.setImageResource(R.drawable.bg_repair_cover);
            // Text passed in by the intent takes precedence over the server's content field.
            contentText.setText(!TextUtils.isEmpty(backWords)?backWords:content);
            TCUtils.showCirclepicWithUrl(this, statuImage, picurl, R.drawable.head_photo_default);
            nameText.setText(nickname);
            timeText.setText(timestring);
            // The list request starts only from here, so it never runs when the detail request
            // fails.
            getBackImageListData();
        }else {
            dataLayout.setVisibility(View.VISIBLE);
            dataText.setText("数据加载出错,请重试");
            // Error code 2 clears the stored user and opens the login page; the reload happens in
            // onActivityResult.
            if (error_code == 2){
                App app = (App) getApplication();
                app.setUserData(null);
                Intent faceIntent = new Intent(this, LoginPage.class);
                startActivityForResult(faceIntent, REQUEST_LOGIN);
            }
            doToast(message);
        }
    }

    /**
     * Same network check, spinner and request body as getBackImageData, but for the picture list
     * endpoint, with results going to onImageListResult.
     */
    public void getBackImageListData(){
        networkLayout.setVisibility(RegHelper.isNetwork(this) ? View.GONE : View.VISIBLE);
        networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));
        if (RegHelper.isNetwork(this)){
            AnimationDrawable animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.ic_loading);
            loadImage.setImageDrawable(animationDrawable);
            loadImage.setVisibility(View.VISIBLE);
            animationDrawable.start();

            JSONObject json = new JSONObject();
            App app = (App) getApplication();
            UserData user = app.getUserData();
            try {
                json.put("userid", (user != null ? user.getUserid() : ""));
                json.put("token", (user != null ? user.getToken() : ""));
                json.put("rid", rid);
            } catch (Exception e) {
                e.printStackTrace();
            }
            HttpRequest.getInstance().executePost(false, Constants.API_REPAIR_CHAOJING_PIC_LIST, json, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String result) {
                    RepairBackScriptingPage.this.onImageListResult(result);
                }
                @Override
                public void onErrorResult(String error) {
                    RepairBackScriptingPage.this.onImageListResult(null);
                }
            });
        }
    }

    /**
     * Builds one ItemObject per element of the data array, then reveals the page and binds the
     * grid on success.
     */
    public void onImageListResult(String json_result){
        loadImage.setImageDrawable(null);
        loadImage.setVisibility(View.GONE);

        int error_code = -1;
        String message = "";
        // Created before parsing so the adapter never receives null on success; an empty array
        // gives an empty grid.
        datalist = new ArrayList<ItemObject>();
        try {
            JSONObject json = new JSONObject(json_result);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
            if (error_code == 0) {
                // getJSONArrayText returns the array's text, which is parsed again into a
                // JSONArray here.
                JSONArray jsonlist = new JSONArray(RegHelper.getJSONArrayText(json, "data"));
                for(int i = 0; i < jsonlist.length(); ++i) {
                    JSONObject dataObject = jsonlist.getJSONObject(i);
                    int pid = RegHelper.getJSONInt(dataObject, "pid");
                    int uid = RegHelper.getJSONInt(dataObject, "uid");
                    int bookid = RegHelper.getJSONInt(dataObject, "bookid");
                    // This local rid shadows the field inside the loop; the activity's rid stays
                    // unchanged.
                    int rid = RegHelper.getJSONInt(dataObject, "rid");
                    int w_key = RegHelper.getJSONInt(dataObject, "w_key");
                    String w_name = RegHelper.getJSONString(dataObject, "w_name");
                    String w_url = RegHelper.getJSONString(dataObject, "w_url");
                    int status = RegHelper.getJSONInt(dataObject, "status");
                    datalist.add(new ItemObject(pid, uid, bookid, rid, w_key, w_name, w_url, status));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = getResources().getString(json_result != null ? R.string.json_exception : R.string.network_exception);
        }

        // The only place scrollView and vBottomCode are made visible, which is what enables the
        // share button.
        if (error_code==0){
            scrollView.setVisibility(View.VISIBLE);
            vBottomCode.setVisibility(View.VISIBLE);
            mGridView.setAdapter(new ItemAdapter(LayoutInflater.from(this), datalist));
        }else {
            // Unlike a detail failure, the error layout is not shown here; only the toast and the
            // login redirect happen.
            if (error_code == 2){
                App app = (App) getApplication();
                app.setUserData(null);
                Intent faceIntent = new Intent(this, LoginPage.class);
                startActivityForResult(faceIntent, REQUEST_LOGIN);
            }
            doToast(message);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A reload needs request code, RESULT_OK and non-null data all together; a cancelled login
        // leaves the page as it is.
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK && data != null) {
            getBackImageData();
        }
    }

    /**
     * Callback for the share action. Only a successful share triggers the server report
     * getShareInfo(1, ...); errors and cancels just show a toast.
     */
    private UMShareListener umShareListener = new UMShareListener(){
        @Override
        public void onStart(SHARE_MEDIA share_media) {}

        @Override
        public void onResult(SHARE_MEDIA mPlatform) {
            // The report call passes no bitmap because the success branch of onShareResult never
            // uses it.
            RepairBackScriptingPage.this.getShareInfo(1, null, mPlatform);
        }
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(RepairBackScriptingPage.this," 分享失败啦", Toast.LENGTH_SHORT).show();
        }
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(RepairBackScriptingPage.this," 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Serves two phases: is_success 0 fetches share text before sharing, and 1 reports a completed
     * share. The fixed type 26 is sent with rid as liveid and htype as dynamic_id. The bitmap
     * parameter is named url but holds the captured page image.
     */
    private void getShareInfo(final int is_success, final Bitmap url, final SHARE_MEDIA mShare_meidia) {
        loadDialog.setLoadingMsg("分享中...");
        // The dialog stays up until onShareResult dismisses it, on success or failure.
        loadDialog.show();
        final UserData userData = appDefault.getUserData();
        JSONObject req = new JSONObject();
        try {
            req.put("userid", (userData != null ? userData.getUserid() : ""));
            req.put("type", 26);
            req.put("liveid", rid);
            req.put("dynamic_id", htype);
            req.put("is_success", is_success);
            req.put("shareto", RegHelper.getShareMeidia(mShare_meidia));
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpRequest.getInstance().executePost(true, Constants.API_SHARE, req, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String result) {
                RepairBackScriptingPage.this.onShareResult(is_success, result, mShare_meidia, url);
            }
            @Override
            public void onErrorResult(String error) {
                RepairBackScriptingPage.this.onShareResult(is_success, null, mShare_meidia, url);
            }
        });
    }

    /**
     * Dismisses the dialog and reads title and description from data. On success it either shows
     * the report message (phase 1) or launches the share with the captured bitmap (phase 0).
     */
    private void onShareResult(int is_success, String result, final SHARE_MEDIA mShare_meidia, Bitmap url) {
        loadDialog.dismiss();
        int error_code = -1;
        String message = "";
        String mShareTitle = "";
        String mShareDescription = "";
        try {
            JSONObject json = new JSONObject(result);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
            if (error_code == 0) {
                if (RegHelper.getJSONObjectText(json, "data")) {
                    JSONObject dataObject = json.getJSONObject("data");
                    mShareTitle = RegHelper.getJSONString(dataObject, "title");
                    mShareDescription = RegHelper.getJSONString(dataObject, "description");
                    RegHelper.getJSONString(dataObject, "icon");
                    RegHelper.getJSONString(dataObject, "weburl");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = getResources().getString(result != null ? R.string.json_exception : R.string.network_exception);
        }

        if (error_code == 0) {
            if (is_success == 1) {
                doToast(message);
            } else {
                // The same bitmap is used for both the full image and its thumbnail.
                UMImage mImage =  new UMImage(this, url);
                mImage.setTitle(mShareTitle);
                mImage.setThumb(new UMImage(this, url));
                mImage.setDescription(mShareDescription);
                // The share callback leads back through umShareListener.onResult to
                // getShareInfo(1, ...), which closes the two-phase flow.
                new ShareAction(this).withText(mShareTitle).withMedia(mImage).setPlatform(mShare_meidia).setCallback(umShareListener).share();
            }
        } else {
            // A failure in either phase shows the message and launches no share.
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onItemShareListener(final SHARE_MEDIA share_meidia) {
        // The media is kept in a field and also passed straight on to getShareInfo.
        mShareMeidia = share_meidia;
        // PictureUtil builds the bitmap from the scroll view together with the bottom code view,
        // so the shared image is what the page shows.
        Bitmap bitmap = PictureUtil.getBitmapByView(scrollView, vBottomCode);
        getShareInfo(0, bitmap, mShareMeidia);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to EasyPermissions lets it call the PermissionCallbacks methods and rerun the
        // @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * With the storage permission granted, it shows the share dialog; otherwise it asks for the
     * permission under RC_STORE_PERM. The dialog is created once, with this activity as its
     * listener, and reused afterwards.
     */
    @AfterPermissionGranted(RC_STORE_PERM)
    private void getStoragePermiss(){
        if (EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (sharePageDialog==null) {
                sharePageDialog = new SharePageDialog(this);
                sharePageDialog.setOnItemPageShareListener(this);
            }
            sharePageDialog.show();
        } else {
            EasyPermissions.requestPermissions(this, "请打开本地读取文件权限", RC_STORE_PERM, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) { }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A denial only shows a toast; the share dialog is not opened.
        Toast.makeText(this,"打开本地读取文件权限失败", Toast.LENGTH_SHORT).show();
    }

    /**
     * Holds the platform last chosen in the share dialog.
     */
    SHARE_MEDIA mShareMeidia=null;

    /**
     * Grid adapter that shows one image per ItemObject, loaded from its w_url.
     */
    class ItemAdapter extends BaseAdapter {
        LayoutInflater inflater;
        List<ItemObject> datalist=null;

        public ItemAdapter(LayoutInflater inflater, List<ItemObject> datalist) {
            this.inflater = inflater;
            this.datalist=datalist;
        }

        public void updateAdapterData(List<ItemObject> datalist){
            this.datalist=datalist;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // datalist comes from onImageListResult, which always creates a list, so it is not
            // null here.
            return datalist.size();
        }

        @Override
        public Object getItem(int position) {
            return datalist.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Items have no stable id, so the position is used as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row reuses its ViewHolder from the tag; only a new row is inflated and
            // tagged.
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated without a parent, so the layout's root layout parameters are not
                // applied against the grid.
                convertView = inflater.inflate(R.layout.item_scripting_words2, null);
                holder.wordsImage = (ImageView) convertView.findViewById(R.id.wordsImage);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ItemObject item = datalist.get(position);
            // Each call reloads the image for the current position, so recycled rows show the
            // right picture.
            TCUtils.showSquarepicWithUrl(inflater.getContext(), holder.wordsImage, item.w_url, R.color.transparent);
            return convertView;
        }

        class ViewHolder {
            ImageView wordsImage;
        }
    }

    /**
     * One parsed entry of the picture list; getView reads only w_url, and the other fields are
     * kept as parsed.
     */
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
