/*
 * Shows one temple's introduction from values passed in the launching intent, and lets the user
 * share it and follow or unfollow it. The follow state is kept only in followText's selected flag.
 * It is set from the incoming attention value, flipped after each successful attention request,
 * and returned to the caller as "isAttention" when the page closes through the back arrow or the
 * back key. Following requires a logged-in user. The request goes through setTempleAttentionData,
 * and its single result handler dismisses the dialog and updates the label.
 */
package com.brarador.buddhas.pages;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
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
import com.brarador.buddhas.utils.AppUtils;
import com.brarador.buddhas.utils.RegHelper;

import org.json.JSONObject;

public class IntroduceTemplePage extends BaseActivity {
    TextView shareText = null;
    ImageView pictureImage = null, loadImage = null, dataImage = null, networkImage = null;
    TextView contentText = null, followText = null, dataText = null, networkBttn = null;
    LinearLayout dataLayout = null, networkLayout = null;
    LoadingDialog loadDialog = null;

    /**
     * Default width, replaced in onCreate by the real screen width.
     */
    int widthPixels = 1080;
    int temple_id = 0, temple_attention = 0;
    String temple_title = "", temple_content = "", temple_cover = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.introduce_temple_page);
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));

        widthPixels = getResources().getDisplayMetrics().widthPixels;
        loadDialog = new LoadingDialog(this);

        // getExtras() must be non-null, so the launcher has to pass extras. A missing int reads as
        // 0 and a missing string reads as null.
        temple_id = getIntent().getExtras().getInt("temple_id");
        temple_title = getIntent().getExtras().getString("temple_title");
        temple_content = getIntent().getExtras().getString("temple_content");
        temple_cover = getIntent().getExtras().getString("temple_cover");
        temple_attention = getIntent().getExtras().getInt("temple_attention");

        ImageView appBack = (ImageView) findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("callback", true);
                // Reports the current on-screen follow state, not the value received at launch, so
                // the caller can refresh its own list without a reload.
                intent.putExtra("isAttention", followText.isSelected() ? 1 : 0);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        TextView appTitle = (TextView) findViewById(R.id.appTitle);
        appTitle.setText(temple_title);

        shareText = (TextView) findViewById(R.id.appRightText);
        shareText.setText("分享");
        shareText.setVisibility(View.VISIBLE);

        pictureImage = (ImageView) findViewById(R.id.pictureImage);
        contentText = (TextView) findViewById(R.id.contentText);
        followText = (TextView) findViewById(R.id.followText);

        loadImage = (ImageView) findViewById(R.id.loadImage);
        dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
        dataImage = (ImageView) findViewById(R.id.dataImage);
        dataText = (TextView) findViewById(R.id.dataText);
        networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
        networkImage = (ImageView) findViewById(R.id.networkImage);
        networkBttn = (TextView) findViewById(R.id.networkBttn);

        TCUtils.showSquarepicWithUrl(this, pictureImage, temple_cover, R.drawable.image_default_audio);
        contentText.setText(temple_content);
        // Only an attention value of exactly 1 starts the page in the followed state. Any other
        // value, including a missing extra read as 0, shows it as not followed.
        followText.setSelected(temple_attention == 1);
        followText.setText(followText.isSelected() ? "取消关注" : "关注寺院");

        shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.onUmengEvent(IntroduceTemplePage.this, "temple_introduces_share");
                App app = (App) getApplication();
                UserData userData = app.getUserData();
                // The share content is keyed by temple_id. The remaining arguments are passed to
                // BaseActivity's share view as they stand.
                setShareViewShow(userData, 0, 17, temple_id, "", 0, 0, 3);
            }
        });

        followText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.onUmengEvent(IntroduceTemplePage.this, "temple_introduces_attention");
                App app = (App) getApplication();
                // Without a logged-in user, the login page opens and no request is sent. The page
                // is not reloaded after login, so the user has to tap again.
                if (app.getUserData() == null) {
                    Intent intent = new Intent(IntroduceTemplePage.this, LoginPage.class);
                    startActivity(intent);
                    return;
                }
                // The flag describes the current state: 1 when the temple is already followed and
                // 0 when it is not. The server decides what to do from it.
                int flag = followText.isSelected() ? 1 : 0;
                setTempleAttentionData(temple_id, flag);
            }
        });
    }

    /** 添加/取消寺院关注 */
    public void setTempleAttentionData(final int tid, final int flag) {
        // When offline, the method returns before showing the dialog, so nothing needs to be
        // dismissed.
        if (!RegHelper.isNetwork(this)) {
            doToast(R.string.no_network);
            return;
        }
        // Shown here and dismissed only in onTempleAttentionResult, which both success and error
        // callbacks reach.
        loadDialog.show();

        JSONObject jsonObject = new JSONObject();
        App appDefault = (App) getApplication();
        UserData userData = appDefault.getUserData();
        try {
            // An absent user sends empty credentials rather than skipping the request. The
            // server's reply, such as error_code 2, then decides the outcome.
            jsonObject.put("userid", userData == null ? "" : userData.getUserid());
            jsonObject.put("token", userData == null ? "" : userData.getToken());
            jsonObject.put("tid", tid);
            jsonObject.put("flag", flag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequest.getInstance().executePost(false, Constants.API_BUDDHISM_TEMPLE_ATTENTION, jsonObject, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String response) {
                onTempleAttentionResult(response);
            }

            @Override
            public void onErrorResult(String errorMsg) {
                // A null response makes the JSON parse throw, so the catch below picks the
                // network-exception message instead of the JSON one.
                onTempleAttentionResult(null);
            }
        });
    }

    public void onTempleAttentionResult(String response) {
        loadDialog.dismiss();
        // Stays -1 on any parse failure, which forces the error branch.
        int error_code = -1;
        String message = "";
        try {
            JSONObject jsonObject = new JSONObject(response);
            error_code = jsonObject.getInt("error_code");
            message = RegHelper.getJSONString(jsonObject, "message");
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = getResources().getString(response == null ? R.string.network_exception : R.string.json_exception);
        }
        // On success the state is flipped locally rather than read back from the server. For
        // example, a selected label with flag 1 sent becomes unselected, and the other label text
        // is shown.
        if (error_code == 0) {
            followText.setSelected(!followText.isSelected());
            followText.setText(followText.isSelected() ? "取消关注" : "关注寺院");
            doToast(message);
        } else {
            // Error code 2 discards the stored user and opens login. The server message is still
            // shown by the toast that follows.
            if (error_code == 2) {
                App app = (App) getApplication();
                app.setUserData(null);
                Intent intent = new Intent(this, LoginPage.class);
                startActivity(intent);
            }
            doToast(message);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // The back key repeats the back-arrow behaviour so both exits return the same result.
        // Returning true consumes the key so the default handling does not run as well.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                Intent intent = new Intent();
                intent.putExtra("callback", true);
                intent.putExtra("isAttention", followText.isSelected() ? 1 : 0);
                setResult(RESULT_OK, intent);
                finish();
                result = true;
            }
            break;
            default:
                result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
