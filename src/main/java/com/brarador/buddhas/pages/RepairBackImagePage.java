/*
 * Shows a dedication (回向) cover card for a finished practice record and lets the user share a
 * picture of it. onCreate reads rid, htype and an optional backWords text from the Intent, binds
 * the views, and calls getBackImageData. That method posts rid with the user's credentials and
 * sends either reply into onImageResult, which fills the card or shows the error panel. Sharing
 * runs from the share button to the storage-permission check in getStoragePermiss, then
 * SharePageDialog, then onItemShareListener, which captures the card as a Bitmap and reports it
 * with is_success 0. onShareResult then launches the share, and a successful share is reported
 * again with is_success 1.
 */
package com.brarador.buddhas.pages;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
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
import com.brarador.buddhas.utils.DensityUtil;
import com.brarador.buddhas.utils.PictureUtil;
import com.brarador.buddhas.utils.RegHelper;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.List;

import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class RepairBackImagePage extends BaseActivity implements
        SharePageDialog.OnItemPageShareListener,
        EasyPermissions.PermissionCallbacks {

    /**
     * Card views filled by onImageResult. scrollView's visibility also serves as the "data loaded"
     * flag that the share button checks.
     */
    ScrollView scrollView = null;
    ImageView coverImage = null;
    TextView titleText = null;
    TextView msgText = null;
    TextView contentText = null;
    ImageView statuImage = null;
    TextView nameText = null;
    TextView timeText = null;
    View vBottomCode = null;

    /**
     * Loading animation, load-error panel and no-network panel, shown while the card has no data.
     */
    ImageView loadImage = null;
    LinearLayout dataLayout = null;
    ImageView dataImage = null;
    TextView dataText = null;
    LinearLayout networkLayout = null;
    TextView networkBttn = null;

    /**
     * One dialog reused for every share report: shown in getShareInfo and dismissed first thing in
     * onShareResult.
     */
    LoadingDialog loadDialog = null;

    // 方圆法脉id
    int rid = 0;
    // 方圆方式（3打坐,2抄经,其他持诵）
    int htype = 0;
    // 回向文
    String backWords = "";

    // 获取程序数据
    App appDefault = null;

    /**
     * 创建用户手机权限的请求码的常量
     */
    public static final int RC_STORE_PERM = 1110;

    /**
     * Views must be looked up before getBackImageData runs at the end, because its callback writes
     * into them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.repair_back_image_page);

        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
        appDefault = (App) getApplication();
        loadDialog = new LoadingDialog(this);

        // 方圆法脉id
        rid = getIntent().getIntExtra("rid", 0);
        // 方圆方式（3打坐,2抄经,其他持诵）
        htype = getIntent().getIntExtra("htype", 0);
        // 回向文
        backWords = getIntent().getStringExtra("backWords");

        ImageView appBack = (ImageView) findViewById(R.id.appBack);
        // The standard back arrow is hidden; backImage and backText both close the page instead.
        appBack.setVisibility(View.GONE);
        ImageView  backImage= (ImageView) findViewById(R.id.backImage);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView appTitle = (TextView) findViewById(R.id.appTitle);
        appTitle.setText("");
        TextView appRightText = (TextView) findViewById(R.id.appRightText);
        // The 抄写记录 link exists only for scripture copying (htype 2) and opens the copying preview
        // for the same rid.
        appRightText.setVisibility(htype == 2 ? View.VISIBLE : View.GONE);
        appRightText.setText("抄写记录");
        TextView txtBackType = (TextView) findViewById(R.id.txtBackType);
        // htype 3 shows 打坐, htype 2 shows 抄经, and any other value shows 持诵. For example, a missing
        // extra defaults to 0 and shows 持诵.
        txtBackType.setText(htype == 3 ? "圆满 • 打坐" : (htype == 2 ? "圆满 • 抄经" : "圆满 • 持诵"));
        TextView backText = (TextView) findViewById(R.id.backText);
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        coverImage = (ImageView) findViewById(R.id.coverImage);
        titleText = (TextView) findViewById(R.id.titleText);
        msgText = (TextView) findViewById(R.id.msgText);
        contentText = (TextView) findViewById(R.id.contentText);
        statuImage = (ImageView) findViewById(R.id.statuImage);
        nameText = (TextView) findViewById(R.id.nameText);
        timeText = (TextView) findViewById(R.id.timeText);
        vBottomCode = findViewById(R.id.vBottomCode);
        Button shareBttn = (Button) findViewById(R.id.shareBttn);

        loadImage = (ImageView) findViewById(R.id.loadImage);
        dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
        dataImage = (ImageView) findViewById(R.id.dataImage);
        dataText = (TextView) findViewById(R.id.dataText);
        networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
        networkBttn = (TextView) findViewById(R.id.networkBttn);

        shareBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // scrollView becomes visible only after a reply with error_code 0. This stops
                // sharing before there is a card to capture.
                if (scrollView.getVisibility() != View.VISIBLE) {
                    doToast("数据出现异常，请重新进入...");
                    return;
                }

                // The permission check comes first; the platform dialog opens only once storage
                // permission is held.
                getStoragePermiss();
            }
        });
        appRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 抄写预览
                Intent intent = new Intent(RepairBackImagePage.this, RepairScriptingPreviewPage.class);
                intent.putExtra("rid", rid);
                // comeType 3 tells the preview page which entry point opened it.
                intent.putExtra("comeType", 3);
                startActivity(intent);
            }
        });
        networkBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry from the no-network panel; it reruns the whole load.
                getBackImageData();
            }
        });

        getBackImageData();
    }


    /**
     * 获取回向文封面数据
     */
    public void getBackImageData() {

        // The no-network panel appears when offline. In that case no request is sent and nothing
        // else changes until retry.
        networkLayout.setVisibility(RegHelper.isNetwork(this) ? View.GONE : View.VISIBLE);
        networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));

        // 是否有网络
        if (RegHelper.isNetwork(this)) {
            // The animated loading drawable runs until onImageResult clears and hides it.
            AnimationDrawable drawable = (AnimationDrawable) getResources().getDrawable(R.drawable.ic_loading);
            loadImage.setImageDrawable(drawable);
            loadImage.setVisibility(View.VISIBLE);
            drawable.start();

            JSONObject json = new JSONObject();
            App app = (App) getApplication();
            UserData userData = app.getUserData();
            try {
                // With no logged-in user, empty userid and token are still sent. A failure while
                // building the JSON is only logged, and the request goes out anyway.
                json.put("userid", (userData == null ? "" : userData.getUserid()));
                json.put("token", (userData == null ? "" : userData.getToken()));
                json.put("rid", rid);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Both outcomes go to onImageResult. The error path passes null so that the handler
            // can pick a network message instead of a parse message.
            HttpRequest.getInstance().executePost(false, Constants.API_REPAIR_HUIXIANG_DETAIL, json, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String response) {
                    onImageResult(response);
                }

                @Override
                public void onErrorResult(String errorMsg) {
                    onImageResult(null);
                }
            });
        }
    }


    /**
     * 回向文封面数据结果
     *
     * @param response
     */
    public void onImageResult(String response) {
        // The loading indicator is stopped first, whatever the outcome.
        loadImage.setImageDrawable(null);
        loadImage.setVisibility(View.GONE);

        // error_code starts at -1, so any parse failure takes the error branch. If error_code is 0
        // but "data" is not an object, every field stays "" and the card is still shown, with
        // blank text and the default cover.
        int error_code = -1;
        String message = "";
        // 封面标题
        String title1 = "";
        // 封面小标题
        String title2 = "";
        // 回向文
        String content = "";
        // 用户头像
        String picurl = "";
        // 封面地址
        String backgroudimg = "";
        // 用户昵称
        String nickname = "";
        // 时间 年 月 日
        String timestring = "";
        try {
            JSONObject json = new JSONObject(response);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");

            if (error_code == 0) {
                if (RegHelper.getJSONObjectText(json, "data")) {
                    json = json.getJSONObject("data");
                    // 封面标题
                    title1 = RegHelper.getJSONString(json, "title1");
                    // 封面小标题
                    title2 = RegHelper.getJSONString(json, "title2");
                    // 回向文
                    content = RegHelper.getJSONString(json, "content");
                    // 用户头像
                    picurl = RegHelper.getJSONString(json, "picurl");
                    // 封面地址
                    backgroudimg = RegHelper.getJSONString(json, "backgroudimg");
                    // 用户昵称
                    nickname = RegHelper.getJSONString(json, "nickname");
                    // 时间 年 月 日
                    timestring = RegHelper.getJSONString(json, "timestring");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            // A null response gives the network_exception message; any other failure gives
            // json_exception.
            message = getResources().getString(response == null ? R.string.network_exception : R.string.json_exception);
        }
        if (error_code == 0) {
            scrollView.setVisibility(View.VISIBLE);
            vBottomCode.setVisibility(View.VISIBLE);
            dataLayout.setVisibility(View.GONE);

            // 封面图
            int width = getResources().getDisplayMetrics().widthPixels - DensityUtil.dp2px(this, 50);
            coverImage.getLayoutParams().width = width;
            coverImage.getLayoutParams().height = (width * 250) / 564;
            // An empty backgroudimg falls back to the bundled cover drawable.
            if (!TextUtils.isEmpty(backgroudimg)) {
                TCUtils.showSquarepicWithUrl(this, coverImage, backgroudimg, R.color.transparent);
            } else {
                coverImage.setImageResource(R.drawable.bg_repair_cover);
            }
            // 封面标题
            titleText.setText(title1);
            // 封面小标题
            msgText.setText(title2);
            // 回向文
            contentText.setText(!TextUtils.isEmpty(backWords) ? backWords : content);
            // 用户头像
            TCUtils.showCirclepicWithUrl(this, statuImage, picurl, R.drawable.head_photo_default);
            // 用户名称
            nameText.setText(nickname);
            // 时间 年 月 日
            timeText.setText(timestring);
        } else {

            dataLayout.setVisibility(View.VISIBLE);
            dataText.setText("数据加载出错,请重试");

            // error_code 2 clears the stored user and opens LoginPage for a result; the toast
            // below still shows. A successful login reloads the card through onActivityResult.
            if (error_code == 2) {
                App app = (App) getApplication();
                app.setUserData(null);
                Intent intent = new Intent(this, LoginPage.class);
                startActivityForResult(intent, REQUEST_LOGIN);
            }

            doToast(message);
        }
    }

    /**
     * Request code that pairs the LoginPage launch with its handling in onActivityResult.
     */
    private static final int REQUEST_LOGIN = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_LOGIN:
                // The reload happens only when login returns RESULT_OK with a non-null Intent;
                // cancelling leaves the error panel showing.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    getBackImageData();
                }
                break;

            default:
                break;

        }
    }

    /**
     * Callbacks for the launched share. Only onResult contacts the server, reporting success with
     * is_success 1 and a null bitmap.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        /**
         * @descrption 分享开始的回调
         * @param share_media 平台名称
         */
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        /**
         * @descrption 分享成功的回调
         * @param mPlatform 平台名称
         */
        @Override
        public void onResult(SHARE_MEDIA mPlatform) {
            getShareInfo(1, null, mPlatform);
        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台名称
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(RepairBackImagePage.this, " 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台名称
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(RepairBackImagePage.this, " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * 上报分享并获取分享信息
     */
    private void getShareInfo(int is_success, Bitmap url, SHARE_MEDIA mShare_meidia) {
        // Reports a share to the server. It is called with is_success 0 and the captured bitmap
        // before sharing, and with 1 and null after a successful share. The bitmap itself is not
        // sent; it is only carried through to onShareResult.
        loadDialog.setLoadingMsg("分享中...");
        loadDialog.show();

        UserData userData = appDefault.getUserData();
        JSONObject req = new JSONObject();
        try {
            req.put("userid", (userData == null ? "" : userData.getUserid()));
            // 分享类型
            req.put("type", 26);
            // 分享内容id
            req.put("liveid", rid);
            // 上报分享所属活动：htype（3 为打坐，2为抄经）
            req.put("dynamic_id", htype);
            // 分享结果 (0 分享前上报，1 分享成功)
            req.put("is_success", is_success);
            // 分享渠道
            req.put("shareto", RegHelper.getShareMeidia(mShare_meidia));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both outcomes forward is_success, the platform and the bitmap unchanged, so that
        // onShareResult knows which phase it is handling.
        HttpRequest.getInstance().executePost(true, Constants.API_SHARE, req, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String response) {
                onShareResult(is_success, response, mShare_meidia, url);
            }

            @Override
            public void onErrorResult(String errorMsg) {
                onShareResult(is_success, null, mShare_meidia, url);
            }
        });
    }

    /**
     * On error_code 0 with is_success 1, only the server message is shown and the flow ends. With
     * is_success 0, the bitmap is wrapped with the server's title and description and shared to
     * the chosen platform. Any error shows a toast and nothing is shared.
     */
    private void onShareResult(int is_success, String response, SHARE_MEDIA mShare_meidia, Bitmap url) {
        loadDialog.dismiss();

        // 标题
        String mShareTitle = "";
        // 描述
        String mShareDescription = "";
        // error_code starts at -1 so that a failed parse falls into the toast branch below.
        int error_code = -1;
        String message;
        try {
            JSONObject json = new JSONObject(response);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
            if (error_code == 0) {
                if (RegHelper.getJSONObjectText(json, "data")) {
                    json = json.getJSONObject("data");
                    // 标题
                    mShareTitle = RegHelper.getJSONString(json, "title");
                    // 描述
                    mShareDescription = RegHelper.getJSONString(json, "description");
                    // 图标（未使用）
                    RegHelper.getJSONString(json, "icon");
                    // 网页地址（未使用）
                    RegHelper.getJSONString(json, "weburl");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = getResources().getString(response == null ? R.string.network_exception : R.string.json_exception);
        }
        if (error_code == 0) {
            if (is_success == 1) {
                doToast(message);
                return;
            }

            // The captured card is used both as the shared image and as its own thumbnail.
            UMImage mShareImage = new UMImage(this, url);
            mShareImage.setTitle(mShareTitle);
            mShareImage.setThumb(mShareImage);
            mShareImage.setDescription(mShareDescription);

            ShareAction mShareAction = new ShareAction(RepairBackImagePage.this)
                    .withText(mShareTitle)
                    .withMedia(mShareImage)
                    .setPlatform(mShare_meidia)
                    .setCallback(umShareListener);
            mShareAction.share();
        } else {
            Toast.makeText(RepairBackImagePage.this, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Created lazily on the first permitted share tap, then reused with this page as its listener.
     */
    SharePageDialog sharePageDialog = null;

    // 分享平台
    SHARE_MEDIA mShareMeidia = null;

    @Override
    public void onItemShareListener(SHARE_MEDIA mShareMeidia) {
        // 分享平台
        this.mShareMeidia = mShareMeidia;

        // Captures the card, built from scrollView and vBottomCode, and starts the pre-share
        // report that leads to the actual share.
        Bitmap bitmap = PictureUtil.getBitmapByView(scrollView, vBottomCode);
        getShareInfo(0, bitmap, this.mShareMeidia);
    }

    // 手机读取文件路径地址
    String picturePath = "";

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 把结果转发给EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    /**
     * The annotation makes EasyPermissions call this method again once RC_STORE_PERM is granted,
     * so the dialog opens without a second tap.
     */
    @AfterPermissionGranted(RC_STORE_PERM)
    private void getStoragePermiss() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            if (sharePageDialog == null) {
                sharePageDialog = new SharePageDialog(this);
                sharePageDialog.setOnItemPageShareListener(this);
            }
            sharePageDialog.show();
        } else {
            // Shows the rationale text and asks for WRITE_EXTERNAL_STORAGE under RC_STORE_PERM.
            EasyPermissions.requestPermissions(this, "请打开本地读取文件权限", RC_STORE_PERM, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }


    /**
     * Nothing to do here; reopening the dialog after a grant is handled through the annotated
     * getStoragePermiss.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }


    /**
     * A denial only shows a toast, and the share dialog stays closed.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Toast.makeText(this, "打开本地读取文件权限失败", Toast.LENGTH_SHORT).show();
    }

}
