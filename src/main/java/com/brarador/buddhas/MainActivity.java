/*
 * Main tabbed screen of the app: it keeps six bottom-menu views mapped to fragments and switches
 * between them by showing one and hiding the rest, so each fragment is added once and then kept.
 * On creation it registers a broadcast receiver, starts background loaders for gift lists, city
 * lists and gift packages, checks the server for a newer app version, and routes any deep-link URI
 * or JPush extras to the matching page. When a push target needs a logged-in user, it opens the
 * login page for a result and stores the target in fields so onActivityResult can resume it. Time
 * spent in some tabs is measured with timestamp fields and reported through CensusLoader. Gift
 * animation files that have no local path are downloaded with a per-file in-flight map, and
 * failures are reported as toasts through a main-looper handler.
 */
package com.brarador.buddhas;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.android.api.JPluginPlatformInterface;
import cn.jpush.android.api.JPushInterface;

import com.cjt2325.cameralibrary.util.CheckPermission;
import com.brarador.buddhas.dialog.AppUpdateDialog;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.dialog.ProgressDialog;
import com.brarador.buddhas.dialog.StandardNoticeDialog;
import com.brarador.buddhas.downloader.DLManager;
import com.brarador.buddhas.downloader.interfaces.SimpleDListener;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.object.HttpSubtask;
import com.brarador.buddhas.pages.AlertDialogPage;
import com.brarador.buddhas.pages.FragmentFifthView;
import com.brarador.buddhas.pages.FragmentFirstView;
import com.brarador.buddhas.pages.FragmentFourthView1;
import com.brarador.buddhas.pages.FragmentMoreView;
import com.brarador.buddhas.pages.FragmentYouZanShopView;
import com.brarador.buddhas.pages.HomeAnchorPage;
import com.brarador.buddhas.pages.LoginPage;
import com.brarador.buddhas.pages.VenerateBuddhasPage;
import com.brarador.buddhas.pages.WebViewPage;
import com.brarador.buddhas.pages.WithRecordPage;
import com.brarador.buddhas.tencent.LivePlayerActivity;
import com.brarador.buddhas.tencent.LivePublishActivity;
import com.brarador.buddhas.tencent.LivesEquipmentActivity;
import com.brarador.buddhas.tools.AppLoader;
import com.brarador.buddhas.tools.CensusLoader;
import com.brarador.buddhas.tools.CityListLoader;
import com.brarador.buddhas.tools.CityObject;
import com.brarador.buddhas.tools.ConvertUtil;
import com.brarador.buddhas.tools.GiftChildData;
import com.brarador.buddhas.tools.GiftGroupData;
import com.brarador.buddhas.tools.GiftListLoader;
import com.brarador.buddhas.tools.GiftPackageLoader;
import com.brarador.buddhas.tools.GiftThirdData;
import com.brarador.buddhas.tools.TimeHelper;
import com.brarador.buddhas.tools.TimerHelper;
import com.brarador.buddhas.utils.AppUtils;
import com.brarador.buddhas.utils.InstallUtils;
import com.brarador.buddhas.utils.PictureUtil;
import com.brarador.buddhas.utils.RegHelper;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Acts as the AppLoader listener for the update download (progress, breakdown, completion) and as
 * the EasyPermissions callback target for the camera and audio permission request behind the push
 * button.
 */
public class MainActivity extends BaseActivity implements AppLoader.OnLoaderListener, EasyPermissions.PermissionCallbacks{
    /**
     * Message codes sent by gift download callbacks to UIHandler; FAILED_TO_DOWNLOAD,
     * NETWORK_ERROR and ERROR_REPEAT_URL each produce a toast, while FINISH_TO_DOWNLOAD has an
     * empty branch.
     */
    public final static int FINISH_TO_DOWNLOAD = 0;
    public final static int FAILED_TO_DOWNLOAD = 1;
    public final static int NETWORK_ERROR = 2;
    public final static int ERROR_REPEAT_URL = 3;

    /**
     * Pending update-check request, kept so onDestroy can cancel it.
     */
    HttpSubtask updatetask;
    /**
     * Created only when the user accepts an update in the dialog; the progress dialog's cancel
     * button and onDestroy both cancel it.
     */
    AppLoader apploader;
    ProgressDialog uiProgress;
    /**
     * Set in onComplete and reused by onActivityResult to try the install again with the same
     * downloaded file.
     */
    private InstallUtils mInstallUtil;
    public static final int RC_PUSH_PERM = 1120;
    /**
     * Menu view to fragment map built in setChildren; menu_third maps to null, so selecting it
     * only updates the push button visibility and never changes the shown fragment.
     */
    HashMap<View, BaseFragment> children =null;
    CityListLoader cityLoader = new CityListLoader(this);
    BaseBroadcastReceiver mReceiver = null;
    /**
     * One-second timer that counts how long the app has been open into startApp; stopped in
     * onDestroy and on the double-back exit.
     */
    TimerHelper mBroadcastHelper = null;
    /**
     * Seconds counted since creation; each tick saves it under census key 2, so after 30 ticks the
     * saved value is 30.
     */
    int startApp = 0;
    /**
     * Time of the last back press that showed the exit toast; starts at 0, so the first press
     * never exits.
     */
    private long lastPressBackKeyTime;
    private static final int REQUEST_LOGIN = 1;
    GiftListLoader giftLoader = new GiftListLoader(this);
    GiftPackageLoader packLoader = null;
    ImageView pushImage = null;
    LoadingDialog loadDialog = null;
    StandardNoticeDialog standardNoticeDialog = null;
    private JPluginPlatformInterface pHuaweiPushInterface;
    /**
     * Menu view whose fragment is currently shown; null until the first setSelected call, which
     * setChildren makes.
     */
    private View CurrentView = null;
    /**
     * Entry timestamps in milliseconds for three tabs, 0 meaning no timer is running: templeTimes
     * starts on menu_second, faxianTimes on menu_third and xiuxingTimes on menu_fourth.
     */
    long templeTimes = 0;//在学习了
    long faxianTimes = 0;//娱乐中
    long xiuxingTimes = 0;//修行中

    /**
     * Values from the last push extras, kept in fields because onActivityResult needs topage, id
     * and screen_mode after the login page returns; -1 means not set.
     */
    int id = -1;
    int screen_mode = -1;
    int secondid = -1;
    int isneedlogin = -1;
    int topage = -1;
    String pageurl = null;

    long lastClick;//防止多次点击
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Calls made in this order because setSelected, reached from setChildren and showImDialog,
        // reads pushImage and children, so pushImage is looked up before setChildren and children
        // are built before push extras are routed.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        final App appDefault = (App) getApplication();
        mReceiver = new BaseBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(App.MESSAGE_PAGESDATA_CHANGED);
        filter.addAction(App.MESSAGE_JPUSH_RECEIVE);
        filter.addAction(App.MESSAGE_JPUSH_DIALOG);
        filter.addAction(App.MESSAGE_JPUSH_NOTIFICATION);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(App.MESSAGE_TOKEN_CHANGED);
        filter.addAction(App.MESSAGE_UDERDATA_CHANGED);
        filter.addAction(App.MESSAGE_UPDATE_LIVE_DATA);
        // From API level 33 a runtime receiver must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out, while system screen
        // broadcasts still arrive.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }

        uiProgress = new ProgressDialog(this);
        // The cancel button stops the running APK download and closes the progress dialog; it is
        // shown only after apploader has been created.
        uiProgress.setCancleButton("取消下载", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                apploader.cancleTask();
                dialog.dismiss();
            }
        });
        giftLoader.startGiftDownload();
        // The gift list is saved with its version, then scanned for missing animation files with
        // isSave true, so finished downloads write their paths back into this list and save it
        // again.
        giftLoader.setOnGiftListener(new GiftListLoader.OnGiftListListener() {
            @Override
            public void onGiftListener(String version, List<GiftGroupData> giftlist) {
                appDefault.saveGiftListData(version, giftlist);
                setGiftLoader(true, appDefault, giftlist);
            }
        });

        cityLoader.startCityDownload();
        cityLoader.setOnCityListener(new CityListLoader.OnCityListListener() {
            @Override
            public void onCityListener(String keyVersion, List<CityObject> citylist, List<CityObject> hotclist) {
                // City data is only stored; no further work is triggered here.
                appDefault.saveCityListData(keyVersion, citylist, hotclist);
            }
        });
        packLoader = new GiftPackageLoader(this, appDefault);
        packLoader.startPackDownload();
        // Package gifts go through the same download scan with isSave false, so their files are
        // fetched but no path is written back or saved.
        packLoader.setOnGiftPackageListener(new GiftPackageLoader.OnGiftPackageListener() {
            @Override
            public void onPackageListener(List<GiftGroupData> packlist) {
                setGiftLoader(false, appDefault, packlist);
            }
        });
        loadDialog = new LoadingDialog(this);
        pushImage = findViewById(R.id.pushImage);
        // Resets shared app state at start: not live, main view running, screen on.
        appDefault.setUserLive(false);
        appDefault.setAppRuningView(true);
        appDefault.setScreenStatu(true);
        UserData userData = appDefault.getUserData();
        // The push button is shown only for logged-in users whose type is 10 or 11; the same test
        // is repeated in setSelected, the receiver and setPushComePage.
        pushImage.setVisibility((userData != null && (userData.getUsertype() == 10 || userData.getUsertype() == 11)) ? View.VISIBLE : View.GONE);
        // The update check is skipped on the very first start of the app.
        if(!appDefault.getFirstStart()) {
            updateAppVersion();
        }
        setChildren();
        setWebStartApp(getIntent());
        // Both the launch URI and the launch extras are handled, so a push that started the app is
        // routed once the tabs exist.
        showImDialog(getIntent().getExtras());
        Log.e("RegistrationID", JPushInterface.getRegistrationID(this));
        pHuaweiPushInterface = new JPluginPlatformInterface(getApplicationContext());
        // Reports the counter left from the previous session under key 2 before the new timer
        // starts counting from startApp.
        CensusLoader.getInstance().setAppStartCensusData(2, appDefault.getCensusData(2));
        mBroadcastHelper = new TimerHelper(1000, 1000, new TimerHelper.TimerProcessor() {

            @Override
            public void process() {
                startApp++;
                appDefault.saveCensusData(2, startApp);
            }
        });
        mBroadcastHelper.startTimer();
        pushImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user who is not logged in is sent to the login page; otherwise an analytics
                // event is sent and clicks are debounced so one within 1000 ms of the last
                // accepted click is ignored, for example clicks at 0 ms and 600 ms start
                // CameraTask once.
                if(appDefault.getUserData() == null) {
                    Intent intent = new Intent(MainActivity.this, LoginPage.class);
                    startActivity(intent);
                }else{
                    AppUtils.onUmengEvent(MainActivity.this,"my_application_anchor");
                    if(0 == lastClick || (System.currentTimeMillis() - lastClick) > 1000){
                        lastClick = System.currentTimeMillis();
                        CameraTask();
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the menu_more fragment is refreshed on resume, and only while it is the selected
        // tab.
        if(CurrentView != null && findViewById(R.id.menu_more) == CurrentView && children.get(CurrentView) != null) {
            children.get(CurrentView).refreshVisibleFragment();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Background list and package downloads are paused whenever the activity leaves the
        // foreground.
        cityLoader.pauseCityDownload();
        giftLoader.pauseGiftDownload();
        if(packLoader != null){
            packLoader.pausePackDownload();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown mirrors onCreate: unregister the receiver, cancel the update request and
        // download, stop the second counter and reset it, and close the notice dialog if it
        // exists.
        if(mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        if(updatetask != null) {
            updatetask.cancle();
        }
        if(apploader != null) {
            apploader.cancleTask();
        }
        mBroadcastHelper.stopTimer();
        startApp = 0;
        AppUtils.dismissDialog(standardNoticeDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Start and stop are forwarded to the JPush plugin interface so it follows this activity's
        // lifecycle.
        pHuaweiPushInterface.onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        pHuaweiPushInterface.onStop(this);
    }

    @Override
    public void onReceiveAppExit() {
        // Shows the signed-in-elsewhere dialog only when it is not already showing and a user is
        // logged in; both buttons clear the stored user, and only the positive one opens the login
        // page.
        super.onReceiveAppExit();

        final App appDefault = (App) getApplication();
        if(!confirmDialog.isShowing() && appDefault.getUserData() != null){
            confirmDialog.setMessage("您的帐号已在其它设备登录");
            confirmDialog.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    appDefault.setUserData(null);
                }
            });
            confirmDialog.setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    appDefault.setUserData(null);
                    Intent intent = new Intent(MainActivity.this, LoginPage.class);
                    startActivity(intent);
                }
            });
            confirmDialog.show();
        }

    }

    //网页启动app
    private void setWebStartApp(Intent intent) {
        // Routes a deep-link URI by its host: personHome opens the anchor page with serverUserId,
        // tapeInfo adds liveid, file_id and startType 1, and initInfo adds liveid, groupid and
        // startType 2; ids that are missing or not numeric become 0 through convertToInt, and
        // other hosts are ignored.
        String scheme = intent.getScheme();
        Uri uri = intent.getData();

        Intent intents = null;
        if (uri != null) {
            String host = uri.getHost();
            if(host.equals("personHome")){
                String ancthorid = uri.getQueryParameter("ancthorid");
                intents = new Intent(this, HomeAnchorPage.class);
                intents.putExtra("serverUserId",ConvertUtil.convertToInt(ancthorid,0));
                startActivity(intents);
            }else if(host.equals("tapeInfo")){
                String file_id = uri.getQueryParameter("file_id");
                String liveid = uri.getQueryParameter("liveid");
                String ancthorid = uri.getQueryParameter("ancthorid");
                intents = new Intent(this, HomeAnchorPage.class);
                intents.putExtra("serverUserId",ConvertUtil.convertToInt(ancthorid,0));
                intents.putExtra("liveid",ConvertUtil.convertToInt(liveid,0));
                intents.putExtra("file_id",file_id);
                intents.putExtra("startType",1);
                startActivity(intents);
            }else if(host.equals("initInfo")){
                String liveid = uri.getQueryParameter("liveid");
                String groupid = uri.getQueryParameter("groupid");
                String ancthorid = uri.getQueryParameter("ancthorid");
                intents = new Intent(this, HomeAnchorPage.class);
                intents.putExtra("serverUserId",ConvertUtil.convertToInt(ancthorid,0));
                intents.putExtra("liveid",ConvertUtil.convertToInt(liveid,0));
                intents.putExtra("groupid",groupid);
                intents.putExtra("startType",2);
                startActivity(intents);
            }
        }
    }
    @Override
    protected void onNewIntent(Intent intent) {
        // Only push extras are handled for a new intent; deep-link URIs are read only in onCreate.
        showImDialog(intent.getExtras());
    }
    private void updateAppVersion(){
        final App app = (App) getApplication();
        UserData userData = app.getUserData();

        JSONObject json = new JSONObject();
        try {
            // An anonymous user is sent as an empty userid; phonetype 2 and the current version
            // name go with it.
            json.put("userid", (userData == null ? "" : userData.getUserid()));
            json.put("phonetype", 2);
            json.put("version", App.getVersionName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        updatetask = HttpRequest.getInstance().executePost(false, Constants.URL_APP_HUPDATE, json, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String response) {
                String version = "";
                String downloadaddress = "";
                int isupdate = -1;
                String content = "";
                int error_code = -1;
                try {
                    JSONObject json = new JSONObject(response);
                    error_code = json.getInt("error_code");
                    // Fields are read only when error_code is 0 and a data object is present; a
                    // parse failure forces error_code to -1 so no dialog appears.
                    if(error_code == 0 && RegHelper.getJSONObjectText(json,"data")){
                        json = json.getJSONObject("data");
                        version = RegHelper.getJSONString(json,"version");
                        downloadaddress = RegHelper.getJSONString(json,"downloadaddress");
                        isupdate = RegHelper.getJSONInt(json,"isupdate");
                        content = RegHelper.getJSONString(json,"content");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    error_code = -1;
                }
                if(error_code == 0){
                    if(!TextUtils.isEmpty(version)){
                        boolean needUpdate = false;
                        final String apk_url = downloadaddress;
                        App app = (App) getApplication();
                        // Versions are compared as integers after removing the dots, for example
                        // server "2.1.0" gives 210 and installed "2.0.9" gives 209, so 210 > 209
                        // shows the dialog.
                        needUpdate = Integer.valueOf(version.replace(".", "")) > Integer.valueOf(App.getVersionName().replace(".", ""));
                        if(needUpdate){
                            final AppUpdateDialog dialog = new AppUpdateDialog(MainActivity.this);
                            dialog.setMessage(content);
                            // Passes true to setUpdate only when the server sends isupdate equal
                            // to 1.
                            dialog.setUpdate(isupdate == 1);
                            dialog.setUpdateNow(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // The loader reports back to this activity through onProgress,
                                    // onBreakDown and onComplete while the progress dialog is
                                    // shown.
                                    apploader = new AppLoader(MainActivity.this, apk_url, MainActivity.this);
                                    apploader.start();
                                    uiProgress.show();
                                }
                            });
                            dialog.show();
                        }
                    }
                }
            }

            @Override
            public void onErrorResult(String errorMsg) {}
        });
    }

    @Override
    public void onProgress(float progress) {
        uiProgress.setProgress(progress);
    }

    @Override
    public void onBreakDown() {
        // Only a toast is shown here; the progress dialog stays open.
        doToast("下载出错，重新开始下载");
    }

    @Override
    public void onComplete(String filepath) {
        // The installer helper is kept in a field so onActivityResult can call install again after
        // the unknown-sources settings screen returns.
        uiProgress.dismiss();
        mInstallUtil = new InstallUtils(this, filepath);
        mInstallUtil.install();
    }

    public void setChildren(){
        // Keys are the menu views themselves, so lookups in setSelected and the receiver depend on
        // findViewById returning the same view objects.
        children = new HashMap<>();
        children.put(findViewById(R.id.menu_first), new FragmentFirstView());
        children.put(findViewById(R.id.menu_second), new FragmentYouZanShopView());
        children.put(findViewById(R.id.menu_third), null);
        children.put(findViewById(R.id.menu_fourth), new FragmentFourthView1());
        children.put(findViewById(R.id.menu_more), new FragmentMoreView());
        children.put(findViewById(R.id.menu_fifth), new FragmentFifthView());

        Set<View> keyset = children.keySet();
        for(View menu : keyset) {
            menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelected(v);
                }
            });
        }
        // Selecting the first menu here adds its fragment, so the screen is never empty after
        // creation.
        setSelected(findViewById(R.id.menu_first));
    }

    public void setSelected(View selected){
        App app = (App) getApplication();
        UserData userData = app.getUserData();
        // Visibility is updated on every call, even when the tab does not change or has no
        // fragment.
        pushImage.setVisibility((selected == findViewById(R.id.menu_first) && userData != null && (userData.getUsertype() == 10 || userData.getUsertype() == 11)) ? View.VISIBLE : View.GONE);
        // Reselecting the current tab or a tab mapped to null does nothing further.
        if(selected != CurrentView && children.get(selected) != null) {

            BaseFragment fragment = children.get(selected);
            FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
            // A fragment is added on its first selection only; afterwards it is just shown again,
            // keeping its state.
            if(!fragment.isAdded()) {
                mFragmentTransaction.add(R.id.mainContentPager, fragment);
            }
            // The previous fragment is hidden rather than removed, so every visited tab stays
            // added.
            if(CurrentView != null && selected != CurrentView && children.get(CurrentView).isAdded()){
                mFragmentTransaction.hide(children.get(CurrentView));
            }
            mFragmentTransaction.show(fragment);
            // commitAllowingStateLoss lets the switch happen even after the activity state was
            // saved, for example when the receiver changes tabs while the activity is stopped.
            mFragmentTransaction.commitAllowingStateLoss();

            // The refresh is skipped on the very first selection, since the fragment has just been
            // added.
            if(CurrentView != null && selected != CurrentView) {
                fragment.refreshVisibleFragment();
            }
            CurrentView = selected;
            Set<View> keyset = children.keySet();
            for(View menu : keyset) {
                menu.setSelected(menu == selected);
            }
            setMenuCensusData(selected);
        }
    }

    private void setMenuCensusData(View selected){
        // Entering a tab reports and clears the timers of the other tabs (durations under codes
        // 10, 12 and 8), then starts its own timer and reports an entry event (9, 11 or 7); for
        // example entering menu_second at 1,000,000 ms and menu_first at 1,060,000 ms reports the
        // 60,000 ms interval under 10. menu_fifth has no branch, so a running timer keeps going
        // through it.
        if(selected == findViewById(R.id.menu_first)) {

            if(templeTimes > 0){
                CensusLoader.getInstance().setAppCensusData(10, TimeHelper.formatIntervalDuration(System.currentTimeMillis(), templeTimes));
            }
            if(faxianTimes > 0){
                CensusLoader.getInstance().setAppCensusData(12, TimeHelper.formatIntervalDuration(System.currentTimeMillis(), faxianTimes));
            }
            if(xiuxingTimes > 0){
                CensusLoader.getInstance().setAppCensusData(8, TimeHelper.formatIntervalDuration(System.currentTimeMillis(), xiuxingTimes));
            }
            templeTimes = 0;
            faxianTimes = 0;
            xiuxingTimes = 0;

        }else if(selected == findViewById(R.id.menu_second)) {
            if(faxianTimes > 0){
                CensusLoader.getInstance().setAppCensusData(12, TimeHelper.formatIntervalDuration(System.currentTimeMillis(), faxianTimes));
            }
            if(xiuxingTimes > 0){
                CensusLoader.getInstance().setAppCensusData(8, TimeHelper.formatIntervalDuration(System.currentTimeMillis(), xiuxingTimes));
            }
            templeTimes = System.currentTimeMillis();
            faxianTimes = 0;
            xiuxingTimes = 0;
            CensusLoader.getInstance().setAppCensusData(9);

        }else if(selected == findViewById(R.id.menu_third)){
            if(templeTimes > 0){
                CensusLoader.getInstance().setAppCensusData(10, TimeHelper.formatIntervalDuration(System.currentTimeMillis(), templeTimes));
            }
            if(xiuxingTimes > 0){
                CensusLoader.getInstance().setAppCensusData(8, TimeHelper.formatIntervalDuration(System.currentTimeMillis(), xiuxingTimes));
            }
            templeTimes = 0;
            faxianTimes = System.currentTimeMillis();
            xiuxingTimes = 0;
            CensusLoader.getInstance().setAppCensusData(11);

        }else if(selected == findViewById(R.id.menu_fourth)) {
            if(templeTimes > 0){
                CensusLoader.getInstance().setAppCensusData(10, TimeHelper.formatIntervalDuration(System.currentTimeMillis(), templeTimes));
            }
            if(faxianTimes > 0){
                CensusLoader.getInstance().setAppCensusData(12, TimeHelper.formatIntervalDuration(System.currentTimeMillis(), faxianTimes));
            }
            templeTimes = 0;
            faxianTimes = 0;
            xiuxingTimes = System.currentTimeMillis();
            CensusLoader.getInstance().setAppCensusData(7);

        }else if(selected == findViewById(R.id.menu_more)){
            if(templeTimes > 0){
                CensusLoader.getInstance().setAppCensusData(10, TimeHelper.formatIntervalDuration(System.currentTimeMillis(), templeTimes));
            }
            if(faxianTimes > 0){
                CensusLoader.getInstance().setAppCensusData(12, TimeHelper.formatIntervalDuration(System.currentTimeMillis(), faxianTimes));
            }
            if(xiuxingTimes > 0){
                CensusLoader.getInstance().setAppCensusData(8, TimeHelper.formatIntervalDuration(System.currentTimeMillis(), xiuxingTimes));
            }
            templeTimes = 0;
            faxianTimes = 0;
            xiuxingTimes = 0;
        }
    }

    //处理推送附带的跳转参数
    public void showImDialog(Bundle bundle){
        // Only the JPush EXTRA_EXTRA string is read; a missing bundle, missing key or an empty
        // JSON object "{}" leaves all stored fields untouched.
        String extra = null;
        if(bundle != null) {
            if(bundle.containsKey(JPushInterface.EXTRA_EXTRA)) {
                extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
            }
        }

        if(extra != null && !extra.equals("{}")){
            try{
                JSONObject json = new JSONObject(extra);
                // These values go into fields rather than locals because a login detour finishes
                // in onActivityResult, which needs topage, id and screen_mode.
                id = RegHelper.getJSONInt(json, "id");
                secondid = RegHelper.getJSONInt(json, "secondid");
                pageurl = RegHelper.getJSONString(json, "pageurl");
                isneedlogin = RegHelper.getJSONInt(json, "isneedlogin");
                topage = RegHelper.getJSONInt(json, "topage");
                String title = RegHelper.getJSONString(json, "title");
                int bannerid = RegHelper.getJSONInt(json,"bannerid");
                int isshare = RegHelper.getJSONInt(json,"isshare");
                int banner_closed = RegHelper.getJSONInt(json,"banner_closed");
                Intent intent;
                App appDefault = (App) getApplication();
                //前往其它界面
                if(topage == -10){
                    intent = new Intent(MainActivity.this, WebViewPage.class);
                    intent.putExtra("id", bannerid);
                    intent.putExtra("title", title);
                    intent.putExtra("url", pageurl);
                    intent.putExtra("isshare", isshare);
                    intent.putExtra("banner_closed", banner_closed);
                    startActivity(intent);
                }
                else if(topage == 1){
                    intent = new Intent(MainActivity.this, WebViewPage.class);
                    intent.putExtra("id", id);
                    intent.putExtra("title", "观禅");
                    intent.putExtra("url", pageurl);
                    intent.putExtra("isneedlogin", isneedlogin);
                    startActivity(intent);
                }
                else if(topage == 2){
                    // When isneedlogin is 1 and nobody is logged in, the login page is opened for
                    // a result and the target is opened later in onActivityResult; otherwise it
                    // opens at once.
                    if(isneedlogin == 1){
                        if(appDefault.getUserData() == null) {
                            intent = new Intent(MainActivity.this, LoginPage.class);
                            startActivityForResult(intent, REQUEST_LOGIN);
                        }else{
                            intent = new Intent(MainActivity.this, VenerateBuddhasPage.class);
                            intent.putExtra("type", 3);
                            startActivity(intent);
                        }
                    }else{
                        intent = new Intent(MainActivity.this, VenerateBuddhasPage.class);
                        intent.putExtra("type", 3);
                        startActivity(intent);
                    }
                }
                else if(topage == 3){
                    if(isneedlogin == 1){
                        if(appDefault.getUserData() == null) {
                            intent = new Intent(MainActivity.this, LoginPage.class);
                            startActivityForResult(intent, REQUEST_LOGIN);
                        }else {
                            intent = new Intent(MainActivity.this, WithRecordPage.class);
                            intent.putExtra("venerate", 3);
                            startActivity(intent);
                        }
                    }else{
                        intent = new Intent(MainActivity.this, WithRecordPage.class);
                        intent.putExtra("venerate", 3);
                        startActivity(intent);
                    }
                }
                else if(topage == 4){//更多学佛

                    // topage 4 only switches to the menu_more tab.
                    setSelected(findViewById(R.id.menu_more));

                }
                else if(topage == 10){// 修行主播
                    if(isneedlogin == 1){
                        if(appDefault.getUserData() == null) {
                            intent = new Intent(MainActivity.this, LoginPage.class);
                            startActivityForResult(intent, REQUEST_LOGIN);
                        }else{
                            // setPushComePage opens the publish page only for user types 10 or 11,
                            // so other users get no response.
                            setPushComePage(appDefault.getUserData());
                        }
                    }else{
                        setPushComePage(appDefault.getUserData());
                    }
                }
                else if(topage == 11){// 进入观看直播
                    if(isneedlogin == 1){
                        if(appDefault.getUserData() == null){
                            intent = new Intent(MainActivity.this, LoginPage.class);
                            // The pageurl key is read as an int and used as the screen mode; it is
                            // stored only on the login path because the other paths pass it
                            // directly.
                            screen_mode = RegHelper.getJSONInt(json, "pageurl");
                            startActivityForResult(intent, REQUEST_LOGIN);
                        }else{
                            comeInLivePlayer(id, RegHelper.getJSONInt(json, "pageurl"));
                        }
                    }else{
                        comeInLivePlayer(id, RegHelper.getJSONInt(json, "pageurl"));
                    }
                }
            }catch (Exception e) {
                // Any parse or routing exception is swallowed, so bad extras simply do nothing.
                e.printStackTrace();
            }
        }
    }

    private void setPushComePage(UserData userData){
        // Opens the publish page only for user types 10 and 11; a null user or any other type
        // results in no action.
        if(userData != null && (userData.getUsertype() == 10 || userData.getUsertype() == 11)) {
            Intent intent = new Intent(MainActivity.this, LivePublishActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with InstallUtils.UNKNOWN_CODE retries the install with the helper stored in
        // onComplete.
        if(requestCode == InstallUtils.UNKNOWN_CODE){
            mInstallUtil.install();
        }
        // Results with resultCode 10001 are forwarded to the JPush plugin interface.
        if(resultCode == 10001){
            pHuaweiPushInterface.onActivityResult(this, requestCode, resultCode, data);
        }
        // Every result is forwarded to UMShareAPI so its share flows can complete.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // Resumes the push target stored by showImDialog once the login page returns RESULT_OK
        // with the login extra set; topage 1, 4 and -10 never required login, so they are not
        // replayed here.
        if (requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK) {
            if(data != null && data.getBooleanExtra("login",false)) {
                if(topage == 2){
                    Intent intent = new Intent(MainActivity.this, VenerateBuddhasPage.class);
                    intent.putExtra("type", 3);
                    startActivity(intent);
                }
                else if(topage == 3){
                    Intent intent = new Intent(MainActivity.this, WithRecordPage.class);
                    intent.putExtra("venerate", 3);
                    startActivity(intent);
                }
                else if(topage == 10){// 修行主播
                    App app = (App) getApplication();
                    setPushComePage(app.getUserData());
                }
                else if(topage == 11){// 进入观看直播
                        // screen_mode was captured when the login page was opened for topage 11.
                        comeInLivePlayer(id, screen_mode);
                }
            }
        }
    }

    public void comeInLivePlayer(int  PUSHER_ID,int screen_mode){
        App appDefault = (App) getApplication();
        // Playback is refused while the user is broadcasting; otherwise the close flag is set on
        // the app and the player is started.
        if(appDefault.getUserLive()){
            doToast("直播中,不能观看直播");
        }else{
            appDefault.setLiveVideoClose(1);
            App.getApplication().setLiveVideoClose(2);
            Intent intent = new Intent(this, LivePlayerActivity.class);
            intent.putExtra("pusher_id", PUSHER_ID);
            // Cover, group and play URL are sent empty; only the pusher id and screen mode carry
            // values.
            intent.putExtra("cover_pic", "");//主播头像
            intent.putExtra("group_id", "");
            intent.putExtra("play_url", "");//直播URL
            intent.putExtra("screen_mode", screen_mode);//判断横竖屏
            startActivity(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                long currentTime = System.currentTimeMillis();

                // A second back press within 2000 ms exits, for example presses at 10,000 and
                // 11,500 ms; a press at 12,100 ms instead shows the toast again and becomes the
                // new reference time.
                if(currentTime - lastPressBackKeyTime < 2000){
                    App app = (App) getApplication();
                    app.setAppRuningView(false);
                    mBroadcastHelper.stopTimer();
                    // The counter is reported and zeroed here, and running tab timers are flushed,
                    // because the process is killed right after finish.
                    CensusLoader.getInstance().setAppStartCensusData(2, app.getCensusData(2));
                    app.saveCensusData(2, 0);

                    if(templeTimes > 0){
                        CensusLoader.getInstance().setAppCensusData(10, TimeHelper.formatIntervalDuration(System.currentTimeMillis(), templeTimes));
                    }
                    if(faxianTimes > 0){
                        CensusLoader.getInstance().setAppCensusData(12, TimeHelper.formatIntervalDuration(System.currentTimeMillis(), faxianTimes));
                    }
                    if(xiuxingTimes > 0){
                        CensusLoader.getInstance().setAppCensusData(8, TimeHelper.formatIntervalDuration(System.currentTimeMillis(), xiuxingTimes));
                    }
                    finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }else{
                    doToast("再按一次退出程序");
                    lastPressBackKeyTime = currentTime;
                }
                // The back key is always consumed, so super never handles it.
                flag = true;
                break;

            default:
                flag = super.onKeyDown(keyCode, event);
                break;
        }
        return flag;
    }


    @AfterPermissionGranted(RC_PUSH_PERM)
    private void CameraTask(){
        // All three permissions are needed before the live status check; if any is missing they
        // are requested with RC_PUSH_PERM, and granting them calls this method again.
        if (EasyPermissions.hasPermissions(this, android.Manifest.permission.CAMERA,
                android.Manifest.permission.RECORD_AUDIO,android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            checkLastLiveStatu();
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, "请打开直播间推流权限",
                    RC_PUSH_PERM, android.Manifest.permission.CAMERA,
                    android.Manifest.permission.RECORD_AUDIO,android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // EasyPermissions handles the request result.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // The loop breaks after the first entry, so only the first denied permission gets a toast;
        // "CAMER" matches the camera permission name.
        for (String s :perms) {
            if(s.contains("CAMER")){
                Toast.makeText(this,"打开摄像头权限失败",Toast.LENGTH_SHORT).show();
            }else if(s.contains("RECORD_AUDIO")){
                Toast.makeText(this,"打开录音权限失败",Toast.LENGTH_SHORT).show();
            }else if(s.contains("WRITE_EXTERNAL_STORAGE")){
                Toast.makeText(this,"打开本地存储权限失败",Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(this,"请打开推流相关权限",Toast.LENGTH_SHORT).show();
            }
            break;
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    //点击推流,检查直播状态
    public void checkLastLiveStatu(){
            // Camera and audio recording are tried locally before any request is sent; a record
            // state other than 1 counts as failure.
            if(!CheckPermission.isCameraUseable()){
                doToast("打开摄像头失败...");
            }else if(CheckPermission.getRecordState() != 1){
                doToast("打开录音权限失败...");
            }
            else{
            // The loading dialog is dismissed in getLastLiveStatuResult, which both success and
            // error callbacks reach.
            loadDialog.setLoadingMsg("加载中,请稍等...");
            loadDialog.show();
            JSONObject json = new JSONObject();
            App app = (App) getApplication();
            final UserData userData = app.getUserData();
            try {
                json.put("userid", (userData == null ? "" : userData.getUserid()));
                json.put("token", (userData == null ? "" : userData.getToken()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            HttpRequest.getInstance().executePost(true, Constants.API_OLD_LIVE, json, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String response) {
                getLastLiveStatuResult(response,userData);
            }

            @Override
            public void onErrorResult(String errorMsg) {
                // On error a null response is passed, so parsing fails in the result handler and
                // its catch block picks the network_exception message.
                getLastLiveStatuResult(null,userData);
            }
        });
        }
    }
    public void getLastLiveStatuResult(String response,UserData userData){
        // Outcomes: code 0 with status 1 and other_device 1 opens the equipment page for the
        // existing room; any other code 0 goes to setPushComePage; code 10 shows the notice
        // dialog; code 2 logs the user out; anything else toasts the message.
        if(loadDialog != null){
            loadDialog.dismiss();
        }
        int error_code = -1;
        String message = null;
        String name = "";// 直播开启后设置直播间的标题
        int liveid = 0;// 直播id
        int uid = 0;// 创建直播间人的id
        int newlive = -1;// 是否创建新的直播间
        int status = -1;//非0表示当前有直播打开
        int other_device = -1;//1为同一账号开启直播,0为更换账号开启直播
        String noticeTitle = "";
        String noticePhone = "";
        String noticeWechat = "";
        try {
            JSONObject json = new JSONObject(response);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
            if(error_code == 0 && RegHelper.getJSONObjectText(json, "data")) {
                json = json.getJSONObject("data");
                name = RegHelper.getJSONString(json, "name");
                liveid = RegHelper.getJSONInt(json, "liveid");
                uid = RegHelper.getJSONInt(json, "uid");
                newlive = RegHelper.getJSONInt(json, "newlive");
                status = RegHelper.getJSONInt(json, "status");
                other_device = RegHelper.getJSONInt(json, "other_device");
            }else if(error_code == 10 && RegHelper.getJSONObjectText(json, "data")) {
                json = json.getJSONObject("data");
                noticeTitle = RegHelper.getJSONString(json, "title");
                noticePhone = RegHelper.getJSONString(json, "phone");
                noticeWechat = RegHelper.getJSONString(json, "weixin");
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            // The message distinguishes a missing response from a response that failed to parse.
            message = getResources().getString(response == null ? R.string.network_exception :R.string.json_exception);
        }
        if(error_code == 0){
            if(status == 1 && other_device == 1){//直播
                Intent intent = new Intent(MainActivity.this, LivesEquipmentActivity.class);
                intent.putExtra("room_title", name);
                // The user_id extra carries the live id from the response.
                intent.putExtra("user_id",liveid);
                intent.putExtra("user_uid", uid);
                intent.putExtra("user_location","");
                intent.putExtra("newlive", newlive);
                startActivity(intent);
            }else {// 推流
                setPushComePage(userData);
            }
        }else if(error_code == 10){
            // The notice dialog is created once and reused; onDestroy dismisses it.
            if(standardNoticeDialog == null){
                standardNoticeDialog = new StandardNoticeDialog(this);
            }
            standardNoticeDialog.setMessageContent(noticeTitle);
            standardNoticeDialog.setNoticePhone(noticePhone, new StandardNoticeDialog.OnPhoneCallListener() {
                @Override
                public void onCall(String phone) {
                    AppUtils.callPhone(MainActivity.this, phone);
                }
            });
            standardNoticeDialog.setNoticeWechat(noticeWechat);
            standardNoticeDialog.show();
        }else if (error_code == 2) {
            App app = (App) getApplication();
            app.setUserData(null);
        }else{
            Toast.makeText(this,message,Toast.LENGTH_SHORT).show();
        }
    }

    private void setGiftLoader(boolean isSave, App appDefault, List<GiftGroupData> giftlist){
        Handler handler = new UIHandler();
        // Without a network connection the whole scan is skipped after one toast.
        if(!RegHelper.isNetwork(this)) {
            doToast("Network error onClick");
            return;
        }
        // A gift with corner_mark 2 has its downloads checked per liansonglist entry; other gifts
        // are checked themselves. An online item (is_online 2) missing either path gets both files
        // requested, portrait as mode 0 and landscape as mode 1.
        for(GiftGroupData group : giftlist){
                for (GiftChildData child : group.childlist) {
                    if (child.corner_mark == 2) {
                        //连送礼物
                        for(GiftThirdData third : child.liansonglist) {
                            if (third.is_online == 2 && (TextUtils.isEmpty(third.animate_file_path) || TextUtils.isEmpty(third.animate_file_h_path))) {
                                startDownloadGift(0, appDefault, handler, giftlist, child, third, isSave);
                                startDownloadGift(1, appDefault, handler, giftlist,child, third, isSave);
                            }
                        }
                    }else {
                        if (child.is_online == 2 && (TextUtils.isEmpty(child.animate_file_path) || TextUtils.isEmpty(child.animate_file_h_path))) {
                            startDownloadGift(0, appDefault, handler, giftlist, child, null, isSave);
                            startDownloadGift(1, appDefault, handler, giftlist,child, null, isSave);
                        }
                    }
                }
        }
    }

    /**
     * Entries last from the start of a download until its stop, finish or error callback, keyed by
     * the target file name.
     */
    private void loadingStart(String key, String url) {
        downloadingStickers.put(key, url);
    }

    private void loadingEnd(String key) {
        downloadingStickers.remove(key);
    }

    public boolean isLoading(String key) {
        return downloadingStickers.containsKey(key);
    }

    private void startDownloadGift(int screenMode, final App appDefault, final Handler handler, final List<GiftGroupData> giftlist, final GiftChildData childData, final GiftThirdData thirdData, final boolean isSave){
        // Mode 1 picks the landscape URL, any other mode the portrait URL, from the liansong entry
        // when one is given and otherwise from the gift.
        String url = "";
        if(screenMode == 1){
            url = thirdData == null ? childData.animate_file_h : thirdData.animate_file_h;
        }else{
            url = thirdData == null ? childData.animate_file : thirdData.animate_file;
        }
        // The file name joins the animation type with the md5 of the URL, so the same URL with the
        // same type always maps to one file name and in-flight check.
        final String filename = (thirdData == null ? childData.animate_type : thirdData.animate_type) + RegHelper.md5_string(url) + ".svga";
        String dirpath = PictureUtil.getExternalFilesDir(this, "gift");

        // A file name already downloading is skipped, so repeated scans do not start duplicate
        // downloads.
        if(!isLoading(filename)){
            loadingStart(filename, url);
            DLManager dlManager = DLManager.getInstance(this);
            dlManager.dlStart(url, dirpath, filename, new SimpleDListener(){

                @Override
                public void onPrepare() {
                }

                @Override
                public void onStart(String fileName, String realUrl, int fileLength) {
                }

                @Override
                public void onProgress(int progress, int currentBytes, int totalBytes) {
                }

                @Override
                public void onStop(int progress) {
                    loadingEnd(filename);
                    handler.sendEmptyMessage(FAILED_TO_DOWNLOAD);
                }

                @Override
                public void onFinish(File file) {
                    // With isSave true the saved path is written into the matching gift by id, or
                    // into its liansong entry by liansong_id, for the mode of this download, and
                    // the whole list is saved again with the stored gift version.
                    if(isSave) {
                        for (GiftGroupData group : giftlist) {
                            for (GiftChildData child : group.childlist) {
                                if (child.id == childData.id) {
                                    if (thirdData == null) {
                                        if (screenMode == 1) {
                                            child.animate_file_h_path = file.getAbsolutePath();
                                        } else {
                                            child.animate_file_path = file.getAbsolutePath();
                                        }
                                    } else {
                                        for (GiftThirdData object : child.liansonglist) {
                                            if (object.liansong_id == thirdData.liansong_id) {
                                                if (screenMode == 1) {
                                                    object.animate_file_h_path = file.getAbsolutePath();
                                                } else {
                                                    object.animate_file_path = file.getAbsolutePath();
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        appDefault.saveGiftListData(appDefault.getGiftVersionData(), giftlist);
                    }
                    // The file name is released after saving, so a later scan sees the path
                    // instead of starting again.
                    loadingEnd(filename);
                }

                @Override
                public void onError(int errorCode, String msg) {
                    // The in-flight entry is released before reporting so a later scan can retry;
                    // code 101 maps to the repeated-URL toast, 0 and 138 to the network toast,
                    // anything else to the generic failure toast.
                    loadingEnd(filename);
                    if (errorCode == 101) {
                        handler.sendEmptyMessage(ERROR_REPEAT_URL);
                    }
                    else if(errorCode == 0 || errorCode == 138){
                        handler.sendEmptyMessage(NETWORK_ERROR);
                    }else{
                        handler.sendEmptyMessage(FAILED_TO_DOWNLOAD);
                    }
                }
            });
        }
    }
    /**
     * Shared by all gift downloads started from this activity.
     */
    private Map<String, String> downloadingStickers = new ConcurrentHashMap<String, String>();
    /**
     * Handler that turns download result codes into toasts on the main thread.
     */
    private class UIHandler extends Handler {
        // setGiftLoader is also reached from GiftPackageLoader's worker thread, which has no looper
        UIHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == FINISH_TO_DOWNLOAD) {
            }
            if (msg.what == FAILED_TO_DOWNLOAD) {
                doToast("failed to download sticker");
            }
            if (msg.what == NETWORK_ERROR) {
                doToast("Network error");
            }
            if(msg.what == ERROR_REPEAT_URL){
                doToast("重复的下载地址");
            }
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy; each action is checked in turn, and
     * one intent matches at most one of them.
     */
    class BaseBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            App app = (App) getApplication();
            if(intent.getAction().equals(App.MESSAGE_PAGESDATA_CHANGED)){
                // pageId 1 to 6 selects menu_first, second, third, fourth, more and fifth in that
                // order; any other value is ignored.
                int pageId = intent.getExtras().getInt("pageId");
                if(pageId == 1){
                    setSelected(findViewById(R.id.menu_first));
                }else if(pageId == 2){
                    setSelected(findViewById(R.id.menu_second));
                }else if(pageId == 3){
                    setSelected(findViewById(R.id.menu_third));
                }else if(pageId == 4){
                    setSelected(findViewById(R.id.menu_fourth));
                }else if(pageId == 5){
                    setSelected(findViewById(R.id.menu_more));
                }else if(pageId == 6){
                    setSelected(findViewById(R.id.menu_fifth));
                }
            }
            if(intent.getAction().equals(App.MESSAGE_JPUSH_RECEIVE)) {
                // Live notices are ignored while nobody is logged in; otherwise an alert page is
                // opened with the message, pusher id and screen mode, the ints defaulting to 0.
                if(app.getUserData() == null){
                    return;
                }
                String message = intent.getStringExtra("message");
                int PUSHER_ID = intent.getIntExtra("PUSHER_ID",0);// 老师自己的ID
                int screen_mode = intent.getIntExtra("screen_mode",0);
                Intent intents = new Intent(MainActivity.this, AlertDialogPage.class);
                intents.putExtra("message", message);
                intents.putExtra("PUSHER_ID", PUSHER_ID);
                intents.putExtra("screen_mode", screen_mode);
                startActivity(intents);
            }
            if(intent.getAction().equals(App.MESSAGE_JPUSH_DIALOG)) {
                int PUSHER_ID = intent.getIntExtra("PUSHER_ID",0);// 老师自己的ID
                int screen_mode = intent.getIntExtra("screen_mode",0);
                // This action opens the live player directly, subject to the live check in
                // comeInLivePlayer.
                comeInLivePlayer(PUSHER_ID, screen_mode);
            }
            if(intent.getAction().equals(App.MESSAGE_JPUSH_NOTIFICATION)) {
                // Notification bundles go through the same routing as launch extras.
                showImDialog(intent.getBundleExtra("bundle"));
            }

            if(intent.getAction().equals(App.MESSAGE_TOKEN_CHANGED) || intent.getAction().equals(App.MESSAGE_UDERDATA_CHANGED)){
                // The push button is refreshed only while the first tab is shown, because
                // setSelected hides it on every other tab.
                if(CurrentView != null && findViewById(R.id.menu_first) == CurrentView) {
                    UserData userData = app.getUserData();
                    pushImage.setVisibility((userData != null && (userData.getUsertype() == 10 || userData.getUsertype() == 11)) ? View.VISIBLE : View.GONE);
                }
            }
            if(Intent.ACTION_SCREEN_ON.equals(intent.getAction())){//屏幕亮屏
                app.setScreenStatu(true);
            }else if(Intent.ACTION_SCREEN_OFF.equals(intent.getAction())){//屏幕黑屏
                app.setScreenStatu(false);
            } else if(Intent.ACTION_USER_PRESENT.equals(intent.getAction())){//解锁
                app.setScreenStatu(false);
            }

            if(intent.getAction().equals(App.MESSAGE_UPDATE_LIVE_DATA)){
                // Rescans the stored gift list with isSave true so any newly listed animation
                // files are downloaded and saved.
                setGiftLoader(true, app, app.getGiftListData());
            }
        }
    }

}
