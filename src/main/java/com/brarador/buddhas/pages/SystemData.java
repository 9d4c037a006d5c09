/*
 * Shows one system message, chosen by the int extra mid, and lets the user delete it. onCreate
 * reads mid, wires the title bar and calls getSystemCon, which posts userid, token and mid.
 * onSystemResult then hides the loader and fills the image and text. The right title-bar text (删除)
 * calls setSystemRead, which posts a delete for the current mid. On success the page returns
 * RESULT_OK with the extra system set to true. In both reply handlers error_code 2 clears the
 * stored user and opens LoginPage before the toast.
 */
package com.brarador.buddhas.pages;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.tools.GlideCircleTransform;
import com.brarador.buddhas.utils.RegHelper;

import org.json.JSONObject;

/**
 * 系统消息
 */
public class SystemData extends BaseActivity {


    ImageView messImg = null;
    TextView titleText = null;
    TextView contntText = null;
    TextView contextText = null;
    ImageView loadImage = null;
    LoadingDialog loadDialog = null;
    /**
     * -1 until onCreate reads the extra. onSystemResult may overwrite it with the server's mid,
     * and that value is what the delete request sends.
     */
    int mid = -1;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_data);
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));

        loadDialog = new LoadingDialog(this);
        Bundle bundle = getIntent().getExtras();
        // Bundle.getInt gives 0 when the mid key is absent.
        mid = bundle.getInt("mid");
        ImageView appBack = (ImageView)findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView appTitle = (TextView)findViewById(R.id.appTitle);
        appTitle.setText("系统消息");

        TextView appRightText = (TextView)findViewById(R.id.appRightText);
        appRightText.setVisibility(View.VISIBLE);
        appRightText.setText("删除");
        // The title-bar text is used as the delete button.
        appRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSystemRead();
            }
        });
        messImg = (ImageView)findViewById(R.id.messImg);
        titleText = (TextView)findViewById(R.id.titleText);
        contntText = (TextView)findViewById(R.id.contntText);
        contextText = (TextView)findViewById(R.id.contextText);
        loadImage = (ImageView)findViewById(R.id.loadImage);
        getSystemCon();
    }

    public void getSystemCon() {
        if (!RegHelper.isNetwork(this)) {
            doToast(R.string.no_network);
        }else {


            // The animation runs until onSystemResult clears the image, whether the reply succeeds
            // or fails.
            AnimationDrawable animDraw =(AnimationDrawable) getResources().getDrawable(R.drawable.ic_loading);
            loadImage.setImageDrawable(animDraw);
            loadImage.setVisibility(View.VISIBLE);
            animDraw.start();

            JSONObject json = new JSONObject();
            App app = (App) getApplication();
            UserData user = app.getUserData();
            try {
                json.put("userid", user == null ? "" : user.getUserid());
                json.put("token", user == null ? "" : user.getToken());
                json.put("mid", mid);
            } catch (Exception e) {
                e.printStackTrace();
            }

            HttpRequest.getInstance().executePost(false, Constants.API_SYSTEM_DATA, json,
                    new HttpRequest.ResultListener() {
                        @Override
                        public void onRightResult(String mJson) {
                            onSystemResult(mJson);
                        }

                        @Override
                        public void onErrorResult(String error) {
                            onSystemResult(null);
                        }
                    });
        }
    }

    /**
     * A null result means the request failed; the loader is hidden first so every outcome removes
     * it.
     */
    public void onSystemResult(String result) {
        loadImage.setImageDrawable(null);
        loadImage.setVisibility(View.GONE);
        int errorcode = -1;
        String message = null;
        // These start empty, so a good reply without a data object still shows a blank message
        // instead of failing.
        String title = "", content = "", picurl = "";
        try {
            JSONObject object = new JSONObject(result);
            errorcode = object.getInt("error_code");
            message = RegHelper.getJSONString(object, "message");
            if(errorcode == 0) {
                // The fields are read only when RegHelper.getJSONObjectText reports true for data.
                if(RegHelper.getJSONObjectText(object, "data")) {
                    JSONObject data = object.getJSONObject("data");
                    mid = RegHelper.getJSONInt(data, "mid");
                    title = RegHelper.getJSONString(data, "title");
                    content = RegHelper.getJSONString(data, "content");
                    picurl = RegHelper.getJSONString(data, "picurl");
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
            errorcode = -1;
            message = getResources().getString(result == null ? R.string.network_exception:R.string.json_exception);
        }

        if(errorcode == 0) {
            try {

                //显示消息图片
                RequestManager req = Glide.with(this);
                // Glide loads picurl cropped to a circle, showing the launcher icon until it
                // arrives. DiskCacheStrategy.RESULT caches the transformed image rather than the
                // source.
                req.load(picurl)
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .placeholder(R.mipmap.ic_launcher)
                        .transform(new GlideCircleTransform(this))
                        .into(messImg);
                titleText.setText("系统消息");
                contntText.setText(content);
            }catch (Exception e){
                e.printStackTrace();
            }

        } else {
            // Error code 2 drops the stored user and opens LoginPage. This page is not finished,
            // and the toast still shows.
            if(errorcode == 2) {
                App app = (App)getApplication();
                app.setUserData(null);
                Intent intent = new Intent(this, LoginPage.class);
                startActivity(intent);
            }
            doToast(message);
        }
    }


    //删除消息
    private  void setSystemRead(){
        // When offline it only shows a toast; no dialog appears and no request is sent.
        if (!RegHelper.isNetwork(getApplication())) {
            doToast(R.string.no_network);
        }else {
            loadDialog.setLoadingMsg("删除中...");
            loadDialog.show();
            JSONObject json = new JSONObject();
            App app = (App) getApplication();
            UserData user = app.getUserData();
            try {
                json.put("userid", user.getUserid());
                json.put("token", user.getToken());
                json.put("mid", mid);
            } catch (Exception e) {
                e.printStackTrace();
            }
            HttpRequest.getInstance().executePost(false, Constants.API_SYSTEM_DEL, json,
                    new HttpRequest.ResultListener() {
                        @Override
                        public void onRightResult(String mJson) {
                            onDeleteResult(mJson);
                        }
                        @Override
                        public void onErrorResult(String error) {
                            onDeleteResult(null);
                        }
                    });
        }
    }

    /**
     * Parses the delete reply; a null result means the request failed.
     */
    private void onDeleteResult(String result) {
        loadDialog.dismiss();
        int errorcode = -1;
        String message = null;
        try {
            JSONObject object = new JSONObject(result);
            errorcode = object.getInt("error_code");
            message = RegHelper.getJSONString(object, "message");
        } catch (Exception e) {
            e.printStackTrace();
            errorcode = -1;
            message = getResources().getString(result == null?R.string.network_exception:R.string.json_exception);
        }
        // The caller receives RESULT_OK with system set to true, and this page closes.
        if (errorcode == 0) {
            doToast(message);
            Intent intent = new Intent();
            intent.putExtra("system", true);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // The same code 2 handling as in onSystemResult: the user is cleared and LoginPage is
            // opened, then the message is shown.
            if(errorcode == 2) {
                App app = (App) getApplication();
                app.setUserData(null);
                Intent intent = new Intent(this, LoginPage.class);
                startActivity(intent);
            }
            doToast(message);
        }
    }

}
