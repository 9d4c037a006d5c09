/*
 * Shows a temple identified by the tid extra. getTempleData posts tid with the user's credentials,
 * and onTempleResult fills the fields and views from the reply. The stored name, introduction,
 * cover URL and attention flag are handed to the introduction page. The attention value that page
 * returns is kept for the next visit and passed on as this page's result. The support button only
 * needs tid.
 */
package com.brarador.buddhas.pages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.utils.RegHelper;

import org.json.JSONObject;

/**
 * 寺院主页（extra tid）：封面、名称、简介，进入寺院介绍（可关注）和供养寺院。
 * 关注状态在寺院介绍页改变时，把其 callback 结果转给调用方。
 */
public class BuddhismDeatilsPage extends BaseActivity {

    private static final int REQUEST_INTRODUCE = 1;
    int tid = 0, is_attention = 0;
    /**
     * These start empty, so opening the introduction page before the reply arrives passes empty
     * strings and attention 0.
     */
    String name = "", cover_url = "", introduction = "";
    ImageView coverImage;
    TextView appTitle, nameText, introduceText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buddhism_details_page);
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
        // A missing extra leaves tid at 0, which is still sent to the server.
        tid = getIntent().getIntExtra("tid", 0);
        findViewById(R.id.appBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        appTitle = (TextView) findViewById(R.id.appTitle);
        coverImage = (ImageView) findViewById(R.id.coverImage);
        nameText = (TextView) findViewById(R.id.nameText);
        introduceText = (TextView) findViewById(R.id.introduceText);
        findViewById(R.id.introduceBttn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BuddhismDeatilsPage.this, IntroduceTemplePage.class);
                intent.putExtra("temple_id", tid);
                intent.putExtra("temple_title", name);
                intent.putExtra("temple_content", introduction);
                intent.putExtra("temple_cover", cover_url);
                intent.putExtra("temple_attention", is_attention);
                // Waits for a result so that attention changes made there come back through
                // onActivityResult.
                startActivityForResult(intent, REQUEST_INTRODUCE);
            }
        });
        findViewById(R.id.supportBttn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BuddhismDeatilsPage.this, SupportTemplePage.class);
                intent.putExtra("temple_id", tid);
                startActivity(intent);
            }
        });
        getTempleData();
    }

    private void getTempleData() {
        if (!RegHelper.isNetwork(this)) {
            // Without a network the page keeps its empty fields and does not retry.
            doToast(R.string.no_network);
            return;
        }
        JSONObject json = new JSONObject();
        UserData user = ((App) getApplication()).getUserData();
        try {
            json.put("userid", user == null ? "" : user.getUserid());
            json.put("token", user == null ? "" : user.getToken());
            json.put("tid", tid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequest.getInstance().executePost(true, Constants.API_BUDDHISM_TEMPLE_DETAIL, json, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String result) {
                onTempleResult(result);
            }

            @Override
            public void onErrorResult(String errorMsg) {
                // Null marks a request failure, so the catch block shows the network message
                // rather than the JSON one.
                onTempleResult(null);
            }
        });
    }

    private void onTempleResult(String result) {
        int error_code;
        String message;
        try {
            JSONObject json = new JSONObject(result);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
            // Fields and views change only when the code is 0 and getJSONObjectText returns true
            // for data. Otherwise a code 0 reply updates nothing and shows no toast.
            if (error_code == 0 && RegHelper.getJSONObjectText(json, "data")) {
                json = json.getJSONObject("data");
                name = RegHelper.getJSONString(json, "name");
                cover_url = RegHelper.getJSONString(json, "cover_url");
                introduction = RegHelper.getJSONString(json, "introduction");
                is_attention = RegHelper.getJSONInt(json, "is_attention");
                appTitle.setText(name);
                nameText.setText(name);
                introduceText.setText(introduction);
                TCUtils.showSquarepicWithUrl(this, coverImage, cover_url, R.drawable.item_base_transparent);
            }
        } catch (Exception e) {
            error_code = -1;
            message = getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
        }
        // Any nonzero code, including -1 from a failed parse, shows the message while the page
        // stays open.
        if (error_code != 0) doToast(message);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_INTRODUCE && resultCode == RESULT_OK && data != null) {
            // Keeps the previous value when the extra is absent, so the next opening of the
            // introduction page starts from the latest state.
            is_attention = data.getIntExtra("isAttention", is_attention);
            // Forwards the same Intent as this page's result. The caller receives it only when
            // this page finishes, and a later result would replace it.
            setResult(RESULT_OK, data);
        }
    }
}
