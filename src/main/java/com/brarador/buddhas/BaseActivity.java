/*
 * Serves as the shared parent for the app's screens: onCreate sets up the status bar, registers
 * the activity with ActivityCollector, creates its dialogs and listens for a local EXIT_APP
 * broadcast, and onDestroy undoes the registration and the receiver. The lifecycle hooks keep
 * App's current-activity pointer on the resumed screen, feed page timing to MobclickAgent and, for
 * screens flagged isLiveShow, broadcast foreground and background switches. It also holds the font
 * scale at 1 and offers toast helpers. Sharing runs setShareViewShow, a platform pick in the
 * dialog, a POST to Constants.API_SHARE, a UMeng ShareAction, and on success a second POST with
 * is_success 1 whose message is toasted.
 */
package com.brarador.buddhas;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.gyf.barlibrary.ImmersionBar;
import com.brarador.buddhas.dialog.AlertDialog;
import com.brarador.buddhas.dialog.ConfirmDialog;
import com.brarador.buddhas.dialog.SharePageDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.utils.RegHelper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.Log;

import java.util.List;

import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity {



    /**
     * Created and registered in onCreate and unregistered in onDestroy, so both fields must be set
     * before onDestroy can run.
     */
    private BroadcastReceiver mExitBroadcastReceiver;
    private LocalBroadcastManager mLocalBroadcatManager;
    /**
     * Same object as this, kept so the inner ExitBroadcastRecevier can compare it with App's
     * current activity.
     */
    private Activity           thisActivity = null;
    public ConfirmDialog confirmDialog = null;
    public AlertDialog   alertDialog = null;
    /********** 公共________开始 **********/
    public boolean isStatusBar  = false;
    /**
     * These flags, like isStatusBar above, are read in onCreate, onResume and onStop, so a
     * subclass must set them before super.onCreate runs; isDarkFont only matters on the
     * ImmersionBar path.
     */
    public boolean isDarkFont   = true;
    public boolean isLiveShow   = false;
    /**
     * Holds the foreground state last broadcast for isLiveShow screens; it starts false, so the
     * first onResume announces the foreground.
     */
    boolean isActive = false ;
    /**
     * Set only by initImmersionBar, so it stays null on the API 19 to 20 isStatusBar path, which
     * is why onDestroy checks it.
     */
    protected ImmersionBar mImmersionBar;
    public App getBaseApplication() {
        return (App)super.getApplication();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //4.4至5.0之间状态栏自定义
        if (isStatusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // Only reached on API 19 and 20; on every other version, or with isStatusBar
                // false, the ImmersionBar branch runs when isImmersionBarEnabled allows it.
                setStatusBarView(isStatusBar);
        }else if(isImmersionBarEnabled()){
            //初始化沉浸式状态栏
            initImmersionBar();
        }


        // 添加Activity到栈收集器中
        ActivityCollector.addActivity(this);
        thisActivity = this;
        // Each activity gets its own confirm and alert dialog, built on this context.
        confirmDialog = new ConfirmDialog(this);
        alertDialog   = new AlertDialog(this);
        mExitBroadcastReceiver   = new ExitBroadcastRecevier();
        mLocalBroadcatManager    = LocalBroadcastManager.getInstance(this);
        // Every BaseActivity in the stack registers for EXIT_APP, but the receiver only reacts in
        // the one App reports as current.
        mLocalBroadcatManager.registerReceiver(mExitBroadcastReceiver, new IntentFilter("EXIT_APP"));
    }
    // 当前页面收到退出广播时回调
    public void onReceiveAppExit() {

    }
    // 禁止app字体大小跟随系统字体大小调节
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Calling getResources here applies the font-scale reset below before the superclass
        // handles the change.
        if (newConfig.fontScale != 1)
            getResources();
        super.onConfigurationChanged(newConfig);
    }
    @Override
    public Resources getResources() {
        // When the font scale is not 1, the configuration is replaced by defaults, which set
        // fontScale back to 1, and written into these resources, so text sizes ignore the system
        // font setting; at fontScale 1.3 the returned resources end up at 1.0.
        Resources res = super.getResources();
        Configuration config=new Configuration();
        //非默认值
        if (res.getConfiguration().fontScale!=1){
            config.setToDefaults();
            res.updateConfiguration(config,res.getDisplayMetrics() );
            if (Build.VERSION.SDK_INT>=17){
                createConfigurationContext(config);
            }
            else {
                res.updateConfiguration(config, res.getDisplayMetrics());
            }
        }
        return res;
    }

     //是否可以使用沉浸式,默认为true
     protected boolean isImmersionBarEnabled() {
         // Subclasses return false here to skip the ImmersionBar setup in onCreate.
         return true;
     }
    protected void initImmersionBar() {
        //在BaseActivity里初始化
        mImmersionBar = ImmersionBar.with(this);
         // isDarkFont chooses dark or light status-bar text.
         ImmersionBar.with(this).statusBarDarkFont(isDarkFont,0.2f).init();
    }
    /**
     * The isActive parameter shadows the field of the same name and only picks the window
     * background: transparent when true, head_base_bg otherwise.
     */
    private void setStatusBarView(boolean isActive) {
        //设置沉浸式 状态栏
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Sets FLAG_TRANSLUCENT_STATUS so content can draw under the status bar.
            setTranslucentStatus(true);
        }

        //设置状态栏颜色 5.0以上有这个方法
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // Lays content out behind the status bar and lets the window draw the bar's
            // background, which is then made transparent.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setBackgroundDrawableResource(isActive?R.drawable.item_base_transparent:R.drawable.head_base_bg);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window    window    = getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        // Picks FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS from API 21 and FLAG_TRANSLUCENT_STATUS below
        // it; on sets that bit and off clears it, leaving the other window flags as they were.
        final      int             bits      = Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP?WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS:WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        window.setAttributes(winParams);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Marks this screen as App's current activity; clearReferences undoes it on pause and on
        // destroy.
        getBaseApplication().setCurrentActivity(this);
        //友盟统计
        MobclickAgent.onResume(this);
        // Page timing is keyed by the concrete subclass name, matched by onPageEnd in onPause.
        MobclickAgent.onPageStart(this.getClass().getName());
        // 判断前后台
        if (!isActive && isLiveShow){
            isActive = true ;
            App  app = (App) getApplication();
            app.setAppRuningView(true);
            Intent  intent = new Intent(App.MESSAGE_PAGE_BACKGROUND);
            // The extra carries true here and false in onStop, and goes out through the global
            // sendBroadcast, not the local manager.
            intent.putExtra("app_background", isActive);
            // 发送广播
            sendBroadcast(intent);
        }
    }
    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish while the window and its token still exist, so the keyboard
        // closes as the screen leaves.
        hideInputMethod();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Drops App's current-activity pointer only if it still points here.
        clearReferences();
        //友盟统计
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(this.getClass().getName());


    }
    // 进入后台
    @Override
    protected void onStop() {
        super.onStop();
        // Checks the whole process, not this activity: moving to another screen of the app keeps
        // the process in the foreground, so only leaving the app sends the background broadcast
        // with false.
        if (!isAppOnForeground() && isLiveShow){
            isActive = false ;
            App    app = (App) getApplication();
            app.setAppRuningView(false);
            Intent intent = new Intent(App.MESSAGE_PAGE_BACKGROUND);
            intent.putExtra("app_background", isActive);
            // 发送广播
            sendBroadcast(intent);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearReferences();
        // 从栈收集器中移除Activity
        ActivityCollector.removeActivity(this);
        // 移除receive
        mLocalBroadcatManager.unregisterReceiver(mExitBroadcastReceiver);
        if (mImmersionBar != null){
            mImmersionBar.destroy();
        }
    }
    //是否在前台
    public  boolean isAppOnForeground() {
        // True when any running process named after this package has IMPORTANCE_FOREGROUND; a null
        // process list counts as background.
        boolean flag=false;
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName =getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return flag;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                flag=true;
            }
        }
        return flag;
    }
    private void clearReferences(){
        Activity  currActivity = getBaseApplication().getCurrentActivity();
        // The equality check stops an older activity, paused or destroyed after a newer one
        // resumed, from clearing the newer one's entry.
        if (currActivity != null && currActivity.equals(this))
            getBaseApplication().setCurrentActivity(null);
    }
    public void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
        // Uses the decor view's window token, so it works whichever view holds focus; flag 0 adds
        // no hide conditions.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }
    /**
     * Inner class so it can reach thisActivity and onReceiveAppExit of the activity that
     * registered it.
     */
    public class ExitBroadcastRecevier extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("EXIT_APP")) {
                Activity currActivity = getBaseApplication().getCurrentActivity();
                // Only the activity App reports as current gets onReceiveAppExit; the others
                // ignore the broadcast.
                if (currActivity != null && currActivity.equals(thisActivity)){
                    onReceiveAppExit();
				}
            }
        }
    }
    public void doToast(CharSequence msg) {
        ((App)this.getApplication()).showToastMsg(msg);
    }
    /**
     * Format and args follow String.format, so ("%d items", 3) shows "3 items".
     */
    public void doToast(String format, Object... args) {
        ((App)this.getApplication()).showToastMsg(String.format(format, args));
    }
    public void doToast(int resId) {
        ((App)this.getApplication()).showToastMsg(resId);
    }
    /**
     * Loads the string resource first, then formats it with args.
     */
    public void doToast(int resId, Object... args) {
        ((App)this.getApplication()).showToastMsg(String.format(this.getString(resId), args));
    }
    /********** 公共________结束 **********/



    /********** 专属________开始 **********/
    private long           mLastClickTime        = 0;
    /**
     * Replaced by a new dialog on each accepted setShareViewShow call.
     */
    SharePageDialog        sharePageDialog       = null;
    /**
     * These fields hold the last setShareViewShow arguments; getShareData reads them for both the
     * prepare request and the is_success 1 report.
     */
    UserData userData;
    int      ancthorid;
    int      type;
    int      liveid;
    String   file_id;
    int      dynamic_id;
    public void setShareViewShow(final UserData userData, int ancthorid, int type, int liveid, String file_id, int dynamic_id) {
        // Defaults screenMode and sharePage to 0.
        setShareViewShow(userData,ancthorid,type,liveid,file_id,dynamic_id,0);
    }
    public void setShareViewShow(final UserData userData, int ancthorid, int type, int liveid, String file_id, int dynamic_id, int screenMode) {
        setShareViewShow(userData,ancthorid,type,liveid,file_id,dynamic_id,screenMode,0);
    }
    public void onShareDialogDismiss(int screenMode, boolean dismiss){}
    /**
     * Called from umShareListener: true when the platform share starts; on success, error or
     * cancel it hides the keyboard after a 300 ms delay.
     */
    public void onShareDialogIng(boolean isShareIng){
        if (!isShareIng){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideInputMethod();
                }
            },300);
        }
    }
    // 分享
    public void setShareViewShow(final UserData userData, int ancthorid, int type, int liveid, String file_id, int dynamic_id, int screenMode, int sharePage) {
        this.userData = userData;
        this.ancthorid = ancthorid;
        this.type = type;
        this.liveid = liveid;
        this.file_id = file_id;
        this.dynamic_id   = dynamic_id;
        // 防止一秒内重复弹出分享框
        if (0 == mLastClickTime || System.currentTimeMillis() - mLastClickTime > 1000) {
            sharePageDialog = new SharePageDialog(this);
            sharePageDialog.setSharePage(sharePage);
            sharePageDialog.setOnItemPageShareListener(new SharePageDialog.OnItemPageShareListener() {
                @Override
                public void onItemShareListener(SHARE_MEDIA mShare_meidia) {
                    // Picking a platform sends the prepare request with is_success 0.
                    getShareData(0, mShare_meidia);
                }
            });
            sharePageDialog.show();
        }
        mLastClickTime = System.currentTimeMillis();
    }

    private void getShareData(final int is_success, final SHARE_MEDIA mShare_meidia) {
        JSONObject json = new JSONObject();

        try {
            // Without userData, userid and token go out as empty strings.
            json.put("userid", userData == null ? "" : userData.getUserid());
            json.put("token", userData == null ? "" : userData.getToken());
            json.put("ancthorid", ancthorid);
            json.put("type", type);
            json.put("liveid", liveid);
            json.put("file_id", file_id);
            json.put("is_success", is_success);
            json.put("dynamic_id", dynamic_id);
            json.put("shareto", RegHelper.getShareMeidia(mShare_meidia));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both outcomes go to onShareResult; the error path passes a null response.
        HttpRequest.getInstance().executePost(false,Constants.API_SHARE, json, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String response) {
                onShareResult(response, is_success, mShare_meidia);
            }

            @Override
            public void onErrorResult(String errorMsg) {
                onShareResult(null, is_success, mShare_meidia);
            }
        });

    }

    /**
     * Share content filled by onShareResult from the data of a successful response and read when
     * the share is built.
     */
    private       String mShareTitle       = "";
    private       String mShareDescription = "";
    private       String mShareIcon        = null;
    private       String mShareUrl         = "";

    private void onShareResult(String response, final int is_success, final SHARE_MEDIA mShare_meidia) {
        // Starts at -1 so any parse failure ends in the toast branch.
        int error_code  = -1;
        String message  = "";
        try {
            JSONObject json = new JSONObject(response);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json,"message");
            // The share fields are replaced only when error_code is 0 and
            // RegHelper.getJSONObjectText accepts the data entry.
            if (error_code == 0 && RegHelper.getJSONObjectText(json, "data") ) {
                json = json.getJSONObject("data");
                mShareTitle = RegHelper.getJSONString(json,"title");
                mShareDescription = RegHelper.getJSONString(json,"description");
                mShareIcon = RegHelper.getJSONString(json, "icon");
                mShareUrl = RegHelper.getJSONString(json, "weburl");

            }

        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1 ;
            // A null response means the request failed and gives the network-exception text; any
            // other failure is treated as bad JSON.
            message = getResources().getString(response == null ? R.string.network_exception : R.string.json_exception);
        }
        if (error_code == 0){
            // is_success 1 is the report after a finished share, so only its message is shown; 0
            // is the prepare step and starts the platform share.
            if (is_success == 1) {
                doToast(message);
            } else {

                UMWeb web = new UMWeb(mShareUrl);
                web.setTitle(mShareTitle);
                UMImage thumb = null ;
                // An empty or null icon falls back to the launcher icon.
                if (TextUtils.isEmpty(mShareIcon)){
                    thumb = new UMImage(this, R.mipmap.ic_launcher);
                }else{
                    thumb = new UMImage(this, mShareIcon);
                }
                web.setThumb(thumb);
                web.setDescription(mShareDescription);
                // The callback is umShareListener, whose onResult sends the report request.
                new ShareAction(this).withText(mShareTitle).withMedia(thumb)
                        .withMedia(web).setPlatform(mShare_meidia).setCallback(umShareListener).share();
            }
        }else{
            doToast(message);
        }
    }

    /**
     * Links the platform share back to this screen: start and end call onShareDialogIng, and
     * success calls getShareData with is_success 1.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            onShareDialogIng(true);
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            getShareData(1,platform);
            onShareDialogIng(false);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            onShareDialogIng(false);
            doToast("分享失败啦");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            onShareDialogIng(false);
            doToast("分享取消了");
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result so the UMeng share SDK can complete callbacks from the platform
        // activities it opens.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        Log.d("result", "onActivityResult");
    }
    /********** 专属________结束 **********/



    public Activity getThisActivity() {
        // The same object as this once onCreate has run, null before that.
        return thisActivity;
    }
}
