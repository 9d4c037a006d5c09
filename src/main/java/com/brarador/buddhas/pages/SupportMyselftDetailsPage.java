/*
 * Shows the details of one offering record, identified by the support_id extra. onCreate binds the
 * views and click handlers. getDetailData then posts the id to the detail endpoint when a network
 * is available, and onDetailResult copies the reply into the views. The reply also fills the
 * linkurl, videourl and cover_url fields, which the table and video click handlers read later. An
 * error code of 2 clears the stored user and opens the login page, and onActivityResult reloads
 * the details once that login reports success.
 */
package com.brarador.buddhas.pages;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.utils.AppUtils;
import com.brarador.buddhas.utils.RegHelper;

import org.json.JSONObject;

public class SupportMyselftDetailsPage extends BaseActivity {

    /**
     * Request code checked in onActivityResult, so only a result from the login page can trigger a
     * reload.
     */
    private static final int REQUEST_LOGIN = 1;
    TextView shareText = null;
    TextView nameText = null;
    TextView tableText = null;
    TextView amountText = null;
    TextView daysText = null;
    TextView qiyanText = null;
    ImageView templeImage = null;
    TextView templeText = null;
    TextView areaText = null;
    TextView contentText = null;
    TextView backText = null;

    FrameLayout videoFrame = null;

    View linBackVideo = null;
    View linBackWarn = null;
    ImageView videoImage = null;
    TextView msgText = null;

    Button commitBttn = null;

    ImageView loadImage = null;
    LinearLayout dataLayout = null;
    TextView dataText = null;
    LinearLayout networkLayout = null;
    TextView networkBttn = null;

    /**
     * Starts as the intent extra and is replaced by the id in a successful reply. The share, table
     * and request paths all read the current value.
     */
    int support_id = 0;
    /**
     * Empty until a successful reply. The table click sends whatever value it holds at that
     * moment, so a click before the load finishes passes an empty url.
     */
    String linkurl = "";
    /**
     * An empty string means no video: the video click does nothing and no thumbnail is built.
     */
    String videourl = "";
    String cover_url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.support_myself_details_page);

        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
        // Requires the launching intent to carry extras; getInt returns 0 when the support_id key
        // is absent.
        support_id = getIntent().getExtras().getInt("support_id");

        ImageView appBack = (ImageView) findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView appTitle = (TextView) findViewById(R.id.appTitle);
        appTitle.setText("供养详情");

        shareText = (TextView) findViewById(R.id.appRightText);
        shareText.setText("分享");
        shareText.setVisibility(View.VISIBLE);
        nameText = (TextView) findViewById(R.id.nameText);
        tableText = (TextView) findViewById(R.id.tableText);
        amountText = (TextView) findViewById(R.id.amountText);
        daysText = (TextView) findViewById(R.id.daysText);
        qiyanText = (TextView) findViewById(R.id.qiyanText);
        templeImage = (ImageView) findViewById(R.id.templeImage);
        templeText = (TextView) findViewById(R.id.templeText);
        areaText = (TextView) findViewById(R.id.areaText);
        contentText = (TextView) findViewById(R.id.contentText);
        backText = (TextView) findViewById(R.id.backText);

        videoFrame = (FrameLayout) findViewById(R.id.videoFrame);
        linBackVideo = findViewById(R.id.linBackVideo);
        linBackWarn = findViewById(R.id.linBackWarn);
        videoImage = (ImageView) findViewById(R.id.videoImage);
        msgText = (TextView) findViewById(R.id.msgText);

        commitBttn = (Button) findViewById(R.id.commitBttn);

        loadImage = (ImageView) findViewById(R.id.loadImage);
        dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
        dataText = (TextView) findViewById(R.id.dataText);
        networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
        networkBttn = (TextView) findViewById(R.id.networkBttn);

        commitBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tableText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SupportMyselftDetailsPage.this, WebViewPage.class);
                intent.putExtra("id", support_id);
                intent.putExtra("title", "表法");
                intent.putExtra("url", linkurl);
                startActivity(intent);
            }
        });

        shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user data is read from App at click time, so it reflects a login completed
                // after this page opened.
                App app = (App) getApplication();
                UserData userData = app.getUserData();

                setShareViewShow(userData, 0, 22, support_id, "", 0);
            }
        });

        videoFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prevents opening the player before a reply has arrived, or when the record has
                // no video.
                if (!TextUtils.isEmpty(videourl)) {
                    Intent intent = new Intent(SupportMyselftDetailsPage.this, BannerVideoPage.class);
                    intent.putExtra("video_url", videourl);
                    intent.putExtra("video_cover_url", cover_url);
                    startActivity(intent);
                }
            }
        });

        // Retry for the offline panel; it reruns the same network check and request.
        networkBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDetailData();
            }
        });

        // First load. Later loads come only from the retry button and from a successful login.
        getDetailData();
    }

    private void getDetailData() {
        // When offline, the network panel is shown and neither the spinner nor the request starts,
        // so the page keeps its initial layout until a retry.
        boolean keybool = RegHelper.isNetwork(this);
        networkLayout.setVisibility(keybool? View.GONE : View.VISIBLE);
        if (RegHelper.isNetwork(this)) {

            // The loading frames animate only after start(). onDetailResult clears the drawable
            // and hides the view on both success and failure.
            AnimationDrawable animated = (AnimationDrawable) getResources().getDrawable(R.drawable.ic_loading);
            loadImage.setImageDrawable(animated);
            loadImage.setVisibility(View.VISIBLE);
            animated.start();

            JSONObject jobject = new JSONObject();
            try {
                jobject.put("id", support_id);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Both callbacks funnel into onDetailResult. The error path passes null, so the result
            // handler can tell a transport failure from an unreadable body.
            HttpRequest.getInstance().executePost(true, Constants.API_SUPPORT_MYSELF_DETAIL, jobject, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String result) {
                    onDetailResult(result);
                }

                @Override
                public void onErrorResult(String error) {
                    onDetailResult(null);
                }
            });
        }
    }

    public void onDetailResult(String result) {
        loadImage.setImageDrawable(null);
        loadImage.setVisibility(View.GONE);
        // -1 marks a reply that could not be used. It is replaced only by the server's error_code,
        // and only 0 counts as success.
        int eid = -1;
        String msg = "";

        int price = 0;
        String title = "";
        String danwei = "";
        String qiyan = "";
        int status = 0;
        int is_huixiang = 0;
        String name = "";
        String address = "";
        String shuoming = "";
        String status_format = "";

        try {
            JSONObject jobject = new JSONObject(result);
            eid = jobject.getInt("error_code");
            msg = RegHelper.getJSONString(jobject, "message");
            if (eid == 0) {
                // If data is absent, eid stays 0 and the views below are filled with the defaults:
                // empty strings, price 0 and status 0.
                if (RegHelper.getJSONObjectText(jobject, "data")) {
                    jobject = jobject.getJSONObject("data");
                    support_id = RegHelper.getJSONInt(jobject, "id");
                    RegHelper.getJSONInt(jobject, "temple_id");
                    RegHelper.getJSONInt(jobject, "gongpin_id");
                    price = RegHelper.getJSONInt(jobject, "price");
                    title = RegHelper.getJSONString(jobject, "title");
                    danwei = RegHelper.getJSONString(jobject, "danwei");
                    qiyan = RegHelper.getJSONString(jobject, "qiyan");
                    RegHelper.getJSONString(jobject, "realname");
                    status = RegHelper.getJSONInt(jobject, "status");
                    is_huixiang = RegHelper.getJSONInt(jobject, "is_huixiang");
                    RegHelper.getJSONString(jobject, "addtime");

                    videourl = RegHelper.getJSONString(jobject, "videourl");

                    name = RegHelper.getJSONString(jobject, "name");
                    cover_url = RegHelper.getJSONString(jobject, "cover_url");
                    RegHelper.getJSONString(jobject, "province");
                    RegHelper.getJSONString(jobject, "city");
                    RegHelper.getJSONString(jobject, "district");
                    address = RegHelper.getJSONString(jobject, "address");

                    linkurl = RegHelper.getJSONString(jobject, "linkurl");
                    shuoming = RegHelper.getJSONString(jobject, "shuoming");
                    status_format = RegHelper.getJSONString(jobject, "status_format");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            eid = -1;
            // A null result (from onErrorResult) fails to parse and selects network_exception. A
            // non-null body that fails to parse selects json_exception.
            msg = getResources().getString((result != null) ? R.string.json_exception : R.string.network_exception);
        }

        if(eid == 0) {
            nameText.setText(title);
            // Example: a price of 30 is shown as "30福币".
            amountText.setText(price + "福币");
            daysText.setText(danwei);
            qiyanText.setText(qiyan);
            TCUtils.showSquarepicWithUrl(this, templeImage, cover_url, R.drawable.image_default_audio);
            templeText.setText(name);
            areaText.setText(address);
            msgText.setText(shuoming);
            backText.setText(status_format);
            // Status 2 swaps the status text for the video frame; any other status shows the text
            // and hides the frame.
            backText.setVisibility((status == 2) ? View.GONE : View.VISIBLE);

            videoFrame.setVisibility((status == 2) ? View.VISIBLE : View.GONE);
            // Example: status 2 with an empty videourl hides this block. Status 1 keeps it visible
            // even with no video, although the line above hides its frame.
            linBackVideo.setVisibility((status == 2 && TextUtils.isEmpty(videourl)) ? View.GONE : View.VISIBLE);
            // The warning block appears for any nonzero is_huixiang.
            linBackWarn.setVisibility((is_huixiang == 0) ? View.GONE : View.VISIBLE);

            commitBttn.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(videourl)) {
                // The sizes come from the layout params rather than the measured view. They are
                // copied into finals together with the url, so the worker uses this reply's values
                // even if videourl changes later.
                final int width = videoImage.getLayoutParams().width;
                final int height = videoImage.getLayoutParams().height;
                final String url = videourl;
                // The thumbnail is generated from the video URL on a worker thread and set on the
                // UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap bitmap = AppUtils.createVideoThumbnail(url, width, height);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                videoImage.setImageBitmap(bitmap);
                            }
                        });
                    }
                }).start();
            }
        } else {
            // Error 2 drops the stored user and asks for a fresh login. The toast below still
            // shows the server's message for every failure, this one included.
            if(eid == 2) {
                App app = (App)getApplication();
                app.setUserData(null);

                Intent intent = new Intent(this, LoginPage.class);
                startActivityForResult(intent, REQUEST_LOGIN);
            }
            doToast(msg);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Reloads only when login returns RESULT_OK with a login extra of true. A cancelled login
        // leaves the page as the failed load left it.
        if(requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                if( intent.getBooleanExtra("login", false) )
                    getDetailData();
            }

        }
    }
}
