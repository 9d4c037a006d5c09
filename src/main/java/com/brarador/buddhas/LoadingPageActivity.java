/*
 * Runs the launch screen, which leads to the first-run guide, to a splash advertisement supplied
 * by the server, or straight to MainActivity. onCreate does the version check and the first-start
 * choice. getStartAnimData posts the user's id and token, and each reply goes to
 * onAdvertisementResult, with null on error. That method calls startAnimation only for a
 * successful reply with a positive showtime. The splash listeners and every fallback end in
 * jumpMainActivty or jumpLinkWebView, which start MainActivity and finish this activity.
 */
package com.brarador.buddhas;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.pages.LeadAlbum;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.SplashVideoView;
import com.brarador.buddhas.widget.SplashView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadingPageActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this activity is not the root of its task, for example because it was started again
        // on top of a running app, it closes at once and leaves that task's screens as they are.
        if(!isTaskRoot()){
            finish();
        }else {
            setContentView(R.layout.activity_loadingpage);
            // These App flags are reset on each root launch, before the first-run or splash choice
            // is made.
            App appdefault = (App) getApplication();
            appdefault.setUserLive(false);//直播标记false
            appdefault.setAppRuningView(true);
            appdefault.setScreenStatu(true);
            Log.e("--gift--","LoadingPageActivity:  getVersionName "+App.getVersionName()+"  getAppVersionName: "+appdefault.getAppVersionName());
            // A stored version name that differs from the current one, as after an upgrade, counts
            // as a first start again and empties the saved gift list so it is fetched anew.
            if(!appdefault.getAppVersionName().equals(App.getVersionName())){
                appdefault.setFirstStart(true);
                appdefault.saveAppVersionName(App.getVersionName());
                appdefault.saveGiftListData("", new ArrayList<>());//置为空重新下载
            }
            // A first start shows the LeadAlbum guide and finishes here, so no splash request is
            // made on that launch.
            if(appdefault.getFirstStart()){
                //第一次启动
                Intent intent = new Intent();
                intent.setClass(this, LeadAlbum.class);
                startActivity(intent);
                finish();
            }else{
                getStartAnimData();
            }
        }
    }

    /**
     * 获得启动画面数据
     */
    private void getStartAnimData(){
        // Without a network no splash request is sent and MainActivity opens at once.
        if(!RegHelper.isNetwork(this)){
            jumpMainActivty();
            return;
        }
        JSONObject json = new JSONObject();
        App app = (App)getApplication();
        final UserData userData = app.getUserData();
        try {
            // With no logged-in user, both fields are sent as empty strings instead of being left
            // out.
            json.put("userid", userData == null ? "" : userData.getUserid());
            json.put("token", userData == null ? "" : userData.getToken());
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpRequest net = HttpRequest.getInstance();
        // Both callbacks go to onAdvertisementResult; the error path passes null so that method
        // falls back to MainActivity.
        net.executePost(false, Constants.API_APP_START_ADVERTISEMENT, json, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String result) {
                onAdvertisementResult(result, userData);
            }

            @Override
            public void onErrorResult(String msg) {
                onAdvertisementResult(null, userData);
            }
        });
    }

    public void onAdvertisementResult(String result, UserData userData) {
        // These defaults make any failure fall through to MainActivity: error_code stays -1 unless
        // parsed, and showtime stays -1 unless the data object supplies a value.
        int error_code = -1;
        String type="",pic="",linkurl="",title="";
        int showtime=-1,bannerid=0,isshare=0,banner_closed=0;
        try {
            // A null result from the error callback makes this constructor throw, so control moves
            // to the catch with error_code -1.
            JSONObject json = new JSONObject(result);
            error_code = json.getInt("error_code");
            String errMsg = RegHelper.getJSONString(json, "message");
            if (error_code == 0) {
                // Fields are read only when a data object is present; a successful reply without
                // one keeps showtime at -1 and so skips the splash.
                if(RegHelper.getJSONObjectText(json, "data")){
                    json = json.getJSONObject("data");
                    type = RegHelper.getJSONString(json,"type");
                    pic = RegHelper.getJSONString(json,"pic");
                    showtime = RegHelper.getJSONInt(json,"showtime");
                    title = RegHelper.getJSONString(json,"title");
                    linkurl = RegHelper.getJSONString(json,"linkurl");
                    bannerid = RegHelper.getJSONInt(json,"bannerid");
                    isshare = RegHelper.getJSONInt(json,"isshare");
                    banner_closed = RegHelper.getJSONInt(json,"banner_closed");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            String errMsg = getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
        }

        if (error_code == 0) {
            // Example: error_code 0, type "1" and showtime 5 go to startAnimation as a gif splash;
            // the same reply with showtime 0 opens MainActivity directly.
            if(showtime>0){
                startAnimation(type,pic,showtime,title,linkurl,bannerid,isshare,banner_closed);
            }else {
                jumpMainActivty();
            }
        } else {
            jumpMainActivty();
        }
    }

    /**
     * 显示启动画面
     */
    public void startAnimation(String type, String pic, int showtime, final String title, final String linkurl, final int bannerid, final int isshare, final int banner_closed){
        // The type code chooses the splash view: "0" an image in SplashView, "1" SplashVideoView
        // in mode 2, "2" SplashVideoView in mode 1; any other type goes straight to MainActivity.
        if("0".equals(type)){//是图片
            // Dismissal leads to MainActivity with the launch extras, while a click passes the
            // tapped URL to jumpLinkWebView together with the advert's title and flags.
            SplashView.showSplashView(this, showtime, null, linkurl, new SplashView.OnSplashViewActionListener() {

                @Override
                public void onSplashImageClick(String actionUrl) {
                    jumpLinkWebView(title,actionUrl,bannerid,isshare,banner_closed);
                }

                @Override
                public void onSplashViewDismiss() {
                    jumpMainActivty();
                }
            });
            // The view is shown first and only then given the picture address; the gif and video
            // branches keep the same order.
            SplashView.updateSplashData(this, pic);
        }else if("1".equals(type)){//是gif
            SplashVideoView.showSplashVideoView(this, 2, showtime, pic, linkurl, new SplashVideoView.OnSplashViewListener() {

                @Override
                public void onSplashViewDismiss(boolean initiativeDismiss) {
                    jumpMainActivty();
                }
                @Override
                public void onSplashImageClick(String actionUrl) {
                    jumpLinkWebView(title,actionUrl,bannerid,isshare,banner_closed);
                }

            });
            SplashVideoView.updateSplashGifData(this, pic);
        }else if("2".equals(type)){//是视频
            SplashVideoView.showSplashVideoView(this, 1, showtime, pic,linkurl, new SplashVideoView.OnSplashViewListener() {

                @Override
                public void onSplashViewDismiss(boolean initiativeDismiss) {
                    jumpMainActivty();
                }
                @Override
                public void onSplashImageClick(String actionUrl) {
                    jumpLinkWebView(title,actionUrl,bannerid,isshare,banner_closed);
                }

            });
            SplashVideoView.updateSplashVideoData(this, pic);
        }else {
            jumpMainActivty();
        }
    }

    /**
     * Replacing the stored intent makes a later jumpMainActivty forward the newest extras and
     * data, for example from an intent delivered while the splash is still showing.
     */
    @Override
    protected void onNewIntent(Intent newintent) {
        setIntent(newintent);
    }

    /**
     * 跳转到主界面并打开链接
     */
    public void jumpLinkWebView(String title, String linkurl, int bannerid, int isshare, int banner_closed){
        // The link reaches MainActivity packed in the same EXTRA_EXTRA JSON string that a push
        // carries, marked with topage -10; the launch intent's own extras are not passed on along
        // this path.
        Intent intent = new Intent(this, MainActivity.class);
        Bundle bundle = new Bundle();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pageurl", linkurl);
            jsonObject.put("title", title);
            jsonObject.put("bannerid", bannerid);
            jsonObject.put("isshare", isshare);
            jsonObject.put("banner_closed", banner_closed);
            jsonObject.put("topage", -10);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        bundle.putString(JPushInterface.EXTRA_EXTRA, jsonObject.toString());
        intent.putExtras(bundle);

        startActivity(intent);
        finish();
    }

    /**
     * 跳转到主界面
     */
    public void jumpMainActivty(){
        // Prevents a second launch when more than one callback arrives after the activity has
        // already begun finishing.
        if (isFinishing())
            return;
        Intent intent = new Intent(this, MainActivity.class);
        // The launch intent's extras and data URI, such as a push bundle passed in by MyReceiver,
        // are copied so that MainActivity can act on them.
        if(getIntent()!=null){
            Bundle bundle = getIntent().getExtras();
            Uri uri = getIntent().getData();
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            if (uri != null) {
                intent.setData(uri);
            }
        }
        startActivity(intent);
        finish();
    }

}
