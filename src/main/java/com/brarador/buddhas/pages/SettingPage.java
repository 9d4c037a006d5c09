/*
 * Settings screen offering password change, cache clearing, an about page, feedback, a
 * configuration toggle and logout. Logout runs through a confirm dialog, setExitOut, a server post
 * and then onExitOutResult, which clears the local session and the QQ and WeChat authorizations
 * only when the server answers with code 0. Cache clearing runs on a worker thread in clearCache,
 * which reports back through the handler field so that the label update happens on the main
 * thread.
 */
package com.brarador.buddhas.pages;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.CurrencyDialog;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.tools.CacheDataManager;
import com.brarador.buddhas.utils.RegHelper;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONObject;

public class SettingPage extends BaseActivity {
    private static final int REQUEST_LOGIN = 1;
    LoadingDialog loadDialog=null;
    FrameLayout modifyPwdFrame=null,clear_cacheFrame=null,abountFrame=null,feedbackFrame=null,configFrame=null;
    TextView CacheSizeText=null;
    Button outBttn=null;
    CurrencyDialog currencyDialog=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_page);
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
        loadDialog=new LoadingDialog(this);
        currencyDialog=new CurrencyDialog(this);
        ImageView appBack=findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingPage.this.finish();
            }
        });
        TextView appTitle=findViewById(R.id.appTitle);
        appTitle.setText("设置");
        modifyPwdFrame=findViewById(R.id.modifyPwdFrame);
        clear_cacheFrame=findViewById(R.id.clear_cacheFrame);
        CacheSizeText=findViewById(R.id.CacheSizeText);
        abountFrame=findViewById(R.id.abountFrame);
        TextView aboutText=findViewById(R.id.aboutText);
        App app = (App) getApplication();
        aboutText.setText("关于我们   (版本号:"+App.getVersionName()+")");
        feedbackFrame=findViewById(R.id.feedbackFrame);
        configFrame=findViewById(R.id.configFrame);
        outBttn=findViewById(R.id.outBttn);
        try{
            // The label shows the size string from CacheDataManager. If reading the size throws,
            // the label keeps its layout text.
            CacheSizeText.setText("清除缓存   ("+CacheDataManager.getTotalCacheSize(this)+")");
        }catch (Exception e){
            e.printStackTrace();
        }
        modifyPwdFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingPage.this, ModifyPwdPage.class);
                startActivity(intent);
            }
        });
        clear_cacheFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currencyDialog.setSingleButton(false);
                // The confirm dialog lists what clearing removes. The positive choice starts
                // clearCache on a new thread, so the deletion and its two-second wait never block
                // the UI thread.
                currencyDialog.setMessageGravity("清除缓存将删除：\n1.缓存的图片　　\n2.缓存的留言记录");
                currencyDialog.setNegativeClick("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                currencyDialog.setPositiveClick("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new Thread(new clearCache()).start();
                        dialog.dismiss();
                    }
                });
                currencyDialog.show();
            }
        });
        abountFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingPage.this, WebViewPage.class);
                intent.putExtra("title","关于我们");
                // The about URL is built on App.DOMAIN_PUBLIC, with phonetype=2 and the current
                // version name added as query parameters.
                intent.putExtra("url", App.DOMAIN_PUBLIC+"/index.php?m=Home&c=Index&a=aboutUs&phonetype=2&version="+App.getVersionName());
                startActivity(intent);
            }
        });
        feedbackFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingPage.this, FeedbackPage.class);
                startActivity(intent);
            }
        });
        configFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the app's configuration flag and then ends the whole process with
                // System.exit(0). Nothing after this call runs, and no further lifecycle callbacks
                // follow.
                App app = (App) getApplication();
                app.setAppConfig(!app.geAppConfig());
                System.exit(0);
            }
        });
        outBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currencyDialog.setSingleButton(false);
                currencyDialog.setMessage("是否退出当前账号？");
                currencyDialog.setNegativeClick("再看看", null);
                currencyDialog.setPositiveClick("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The confirm dialog is closed before setExitOut shows its own loading
                        // dialog.
                        dialog.dismiss();
                        SettingPage.this.setExitOut();
                    }
                });
                currencyDialog.show();
            }
        });
    }
    public void setExitOut(){
        // Without a connection the user only gets a toast and stays logged in. Otherwise the
        // loading dialog stays up until onExitOutResult dismisses it.
        if (!RegHelper.isNetwork(this)) {
            doToast(R.string.no_network);
        } else {
            loadDialog.setLoadingMsg("退出中...");
            loadDialog.show();
            JSONObject jsonObject = new JSONObject();
            App app = (App) getApplication();
            final UserData userData = app.getUserData();
            try {
                // Only the user id is sent with this request; no token is included.
                jsonObject.put("userid", userData.getUserid());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Both outcomes reach onExitOutResult, the failure as null so that the network-error
            // text is chosen.
            HttpRequest.getInstance().executePost(true, Constants.API_LOGIN_LOGIN, jsonObject, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String response) {
                    SettingPage.this.onExitOutResult(response);
                }

                @Override
                public void onErrorResult(String error) {
                    SettingPage.this.onExitOutResult(null);
                }
            });
        }
    }

    public void onExitOutResult(String result){
        // The loading dialog is closed first, on every outcome.
        loadDialog.dismiss();
        String message;
        int code;
        try {
            JSONObject json = new JSONObject(result);
            code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
        } catch (Exception e) {
            e.printStackTrace();
            message = getResources().getString(result == null ? R.string.network_exception: R.string.json_exception);
            code = -1;
        }
        // Code 0 clears the session, revokes the QQ and WeChat authorizations held by UMShareAPI,
        // releases it, calls app.changedFragemtData with MainMenu and menu_more, and closes the
        // screen.
        if (code == 0) {
            App app = (App) getApplication();
            app.setUserData(null);
            UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.QQ, null);
            UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.WEIXIN, null);
            UMShareAPI.get(this).release();
            app.changedFragemtData("MainMenu", "menu_more");
            finish();
        } else {
            // Code 2 also drops the stored session, but the screen stays open and only the message
            // is shown.
            if (code == 2) {
                App app = (App) getApplication();
                app.setUserData(null);
            }
            doToast(message);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Deletes cached data, waits two seconds and then rereads the size. Only a size string
     * starting with "0" sends message 0, so a partial clear or any exception ends silently, with
     * no toast and an unchanged label.
     */
    class clearCache implements  Runnable{
        @Override
        public void run() {
            try {
                CacheDataManager.clearAllCache(SettingPage.this);
                Thread.sleep(2000);
                String totalSize = CacheDataManager.getTotalCacheSize(SettingPage.this);
                if (totalSize.startsWith("0"))
                    handler.sendEmptyMessage(0);
            }catch (Exception e){}
        }
    }
    /**
     * The handler is created when the activity is constructed on the main thread, so this
     * no-argument Handler delivers messages there and handleMessage may update views. Message 0
     * confirms the clear and refreshes the size label; other codes are ignored.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    Toast.makeText(SettingPage.this, "清理完成", Toast.LENGTH_SHORT).show();
                    try{
                        CacheSizeText.setText("清除缓存   ("+CacheDataManager.getTotalCacheSize(SettingPage.this)+")");
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

}
