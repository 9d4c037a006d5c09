/*
 * Displays one scripture article identified by the jingwen_id extra and lets the user add it to or
 * remove it from their collection. onCreate wires the views and calls getScriptureData, which
 * posts the id with any logged-in user's credentials. onScriptureResult then fills the title,
 * author, time, collection state and Base64-encoded HTML body. Tapping the collection row sends
 * the opposite of the current selection through setEnshrineData, and onEnshrineResult flips the
 * selection only after the server reports code 0. A login started with REQUEST_LOGIN reloads the
 * article when it returns an OK result carrying data.
 */
package com.brarador.buddhas.pages;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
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
import com.brarador.buddhas.utils.RegHelper;

import org.json.JSONObject;

/**
 * 经文文章页面
 */
public class ScriptureArticlePage extends BaseActivity {
    /**
     * Request code for login launches whose OK result triggers a reload in onActivityResult.
     */
    private static final int REQUEST_LOGIN = 1;     //登陆请求

    //基础布局
    TextView appTitle = null;
    TextView titleText = null;
    ImageView userImage = null;
    TextView nameText = null;
    TextView timesText = null;
    LinearLayout enshrineLayout = null;
    TextView enshrineText = null;
    TextView contentText = null;
    ImageView loadImage = null;
    LinearLayout dataLayout = null;
    TextView dataText = null;
    LinearLayout networkLayout = null;
    TextView networkBttn = null;

    LoadingDialog loadDialog = null;
    /**
     * Starts as the launching extra and is overwritten by the id in each detail response that
     * carries data.
     */
    int jingwen_id = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.scripture_article_page);
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
        loadDialog = new LoadingDialog(this);
        jingwen_id = getIntent().getExtras().getInt("jingwen_id");

        ImageView appBack = (ImageView) findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        appTitle = (TextView) findViewById(R.id.appTitle);
        TextView shareText = (TextView) findViewById(R.id.appRightText);
        shareText.setVisibility(View.VISIBLE);
        shareText.setText("分享");
        shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App app = (App) getApplication();
                UserData user = app.getUserData();
                // The user may be null here when nobody is logged in. The numeric arguments are
                // passed to setShareViewShow as they stand.
                setShareViewShow(user, 0, 13, jingwen_id, "", 0);
            }
        });

        titleText = (TextView) findViewById(R.id.titleText);
        userImage = (ImageView) findViewById(R.id.userImage);
        nameText = (TextView) findViewById(R.id.nameText);
        timesText = (TextView) findViewById(R.id.timesText);
        enshrineLayout = (LinearLayout) findViewById(R.id.enshrineLayout);
        enshrineText = (TextView) findViewById(R.id.enshrineText);
        contentText = (TextView) findViewById(R.id.contentText);

        loadImage = (ImageView) findViewById(R.id.loadImage);
        dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
        dataText = (TextView) findViewById(R.id.dataText);
        networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
        networkBttn = (TextView) findViewById(R.id.networkBttn);

        enshrineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests the opposite of the row's current selection. The row itself is not
                // toggled until onEnshrineResult sees success.
                setEnshrineData(jingwen_id, 4, !enshrineLayout.isSelected());
            }
        });

        //网络失败重新加载
        networkBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry re-runs the whole load, starting with the connectivity check.
                getScriptureData();
            }
        });

        getScriptureData();
    }

    //获取经文信息
    private void getScriptureData() {
        // The offline panel shows when there is no network and hides otherwise. When offline, no
        // request is sent and the panel stays until a retry finds a connection.
        networkLayout.setVisibility(RegHelper.isNetwork(this) ? View.GONE : View.VISIBLE);
        networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));

        if (RegHelper.isNetwork(this)) {
            // The animation started here is removed by onScriptureResult on every outcome, success
            // or failure.
            AnimationDrawable loadDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.ic_loading);
            loadImage.setImageDrawable(loadDrawable);
            loadImage.setVisibility(View.VISIBLE);
            loadDrawable.start();

            JSONObject json = new JSONObject();
            App app = (App) getApplication();
            UserData user = app.getUserData();

            try {
                // Anonymous reads are allowed: with no user, empty strings are sent in place of
                // userid and token.
                json.put("userid", user == null ? "" : user.getUserid());
                json.put("token", user == null ? "" : user.getToken());
                json.put("jingwen_id", jingwen_id);
            } catch (Exception e) {
                e.printStackTrace();
            }

            //执行操作
            HttpRequest.getInstance().executePost(false, Constants.API_SCRIPTURE_LIST_DETAILS, json, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String strResponse) {
                    onScriptureResult(strResponse);
                }

                @Override
                public void onErrorResult(String strErrResult) {
                    // Null is passed so the parse in onScriptureResult fails and the network-error
                    // message is chosen.
                    onScriptureResult(null);
                }
            });
        }
    }

    /**
     * 经文数据响应
     *
     * @param result 经文结果
     */
    private void onScriptureResult(String result) {
        loadImage.setImageDrawable(null);
        loadImage.setVisibility(View.GONE);

        int code = -1;
        String msg = "";
        String people_name = "";
        String people_picurl = "";
        String jingwen_name = "";
        String create_time = "";
        String content = "";
        int is_collect = 0;

        try {
            JSONObject json = new JSONObject(result);
            code = json.getInt("error_code");
            msg = RegHelper.getJSONString(json, "message");

            // When code is 0 but this check fails, the empty defaults above are displayed, with
            // is_collect 0 and the content view hidden.
            if (code == 0 && RegHelper.getJSONObjectText(json, "data")) {
                json = json.getJSONObject("data");
                jingwen_id = RegHelper.getJSONInt(json, "jingwen_id");
                people_name = RegHelper.getJSONString(json, "people_name");
                people_picurl = RegHelper.getJSONString(json, "people_picurl");
                jingwen_name = RegHelper.getJSONString(json, "jingwen_name");
                create_time = RegHelper.getJSONString(json, "create_time");
                is_collect = RegHelper.getJSONInt(json, "is_collect");
                content = RegHelper.getJSONString(json, "content");
            }
        } catch (Exception e) {
            code = -1;
            // Parsing null throws and selects network_exception. A non-null body that fails to
            // parse or lacks error_code selects json_exception.
            msg = getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
            e.printStackTrace();
        }

        if (code == 0) {
            enshrineLayout.setSelected(is_collect == 1);
            // The label is chosen from enshrineText's own selected state. That state follows the
            // row only when enshrineText sits inside enshrineLayout, because ViewGroup.setSelected
            // passes selection on to its children. Example: is_collect 1 gives "已收藏", any other
            // value gives "加入收藏".
            enshrineText.setText(enshrineText.isSelected() ? "已收藏" : "加入收藏");
            TCUtils.showCirclepicWithUrl(this, userImage, people_picurl, R.drawable.head_photo_default);
            titleText.setText(jingwen_name);
            appTitle.setText(jingwen_name);
            nameText.setText(people_name);
            timesText.setText(create_time);

            contentText.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
            // The content arrives Base64-encoded and is decoded with the platform default charset,
            // then rendered as HTML. An empty string decodes to nothing, and the view is hidden in
            // that case.
            contentText.setText(Html.fromHtml(new String(Base64.decode(content, Base64.DEFAULT))));
        } else {
            if (code == 2) {
                App app = (App) getApplication();
                app.setUserData(null);

                Intent intent = new Intent(this, LoginPage.class);
                // This login is started for a result, so a successful login reloads the article
                // through onActivityResult.
                startActivityForResult(intent, REQUEST_LOGIN);
            }

            doToast(msg);
        }
    }

    //收藏或取消收藏
    public void setEnshrineData(int type_id, int type, boolean isAdd) {
        if (!RegHelper.isNetwork(this)) {
            doToast(R.string.no_network);
        } else {
            App app = (App) getApplication();
            UserData user = app.getUserData();

            // Without a user, the login page opens instead. On return the article is reloaded,
            // which refreshes is_collect, but the toggle itself is not resent.
            if (user == null) {
                Intent intent = new Intent(this, LoginPage.class);
                startActivityForResult(intent, REQUEST_LOGIN);
            } else {
                loadDialog.show();
                JSONObject json = new JSONObject();
                try {
                    // Unlike the detail request, this one carries userid without a token.
                    json.put("userid", user == null ? "" : user.getUserid());
                    json.put("type_id", type_id);
                    json.put("type", type);
                    // isAdd true sends status 1, and false sends 0.
                    json.put("status", isAdd ? 1 : 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //执行操作
                HttpRequest.getInstance().executePost(true, Constants.API_THIRD_ENSHRINE, json, new HttpRequest.ResultListener() {
                    @Override
                    public void onRightResult(String strResponse) {
                        onEnshrineResult(strResponse);
                    }

                    @Override
                    public void onErrorResult(String strResult) {
                        onEnshrineResult(null);
                    }
                });
            }
        }
    }

    /**
     * 收藏返回情况
     *
     * @param result 更新结果
     */
    public void onEnshrineResult(String result) {
        // Dismissed before parsing so the dialog closes on every outcome.
        loadDialog.dismiss();
        int code = -1;
        String msg = "";

        try {
            JSONObject json = new JSONObject(result);
            code = json.getInt("error_code");
            msg = RegHelper.getJSONString(json, "message");
        } catch (Exception e) {
            code = -1;
            msg = getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
            e.printStackTrace();
        }

        if (code == 0) {
            doToast(msg);

            // On success the row flips its local state rather than reading the state from the
            // reply. For example, a row showing "加入收藏" becomes selected and then reads "已收藏".
            enshrineLayout.setSelected(!enshrineLayout.isSelected());
            enshrineText.setText(enshrineText.isSelected() ? "已收藏" : "加入收藏");
        } else {
            if (code == 2) {
                App app = (App) getApplication();
                app.setUserData(null);

                Intent intent = new Intent(this, LoginPage.class);
                // Unlike in onScriptureResult, this login is not started for a result, so
                // returning from it does not reload the article.
                startActivity(intent);
            }

            doToast(msg);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Requires non-null data, so a login page that finishes with RESULT_OK but no Intent does
        // not trigger a reload.
        if (requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK && data != null) {
            getScriptureData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
