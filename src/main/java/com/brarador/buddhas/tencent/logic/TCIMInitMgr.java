/*
 * Sets up the instant-messaging SDK once per process. It reads a stored log level from the "data"
 * preferences, builds and applies the SDK config, and installs listeners for forced logout,
 * expired signatures and connection changes. It then initialises TCLoginMgr, whose login helper
 * every later login call relies on. A static flag makes repeat calls return at once.
 */
package com.brarador.buddhas.tencent.logic;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.brarador.buddhas.App;
import com.brarador.buddhas.tencent.base.TCConstants;
import com.tencent.imsdk.TIMConnListener;
import com.tencent.imsdk.TIMGroupSettings;
import com.tencent.imsdk.TIMLogLevel;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMSdkConfig;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMUserStatusListener;

public class TCIMInitMgr {

    /**
     * Set to true only after every step of init has completed, so if any step throws, the next
     * call runs the whole setup again.
     */
    private static boolean isSDKInit = false;

    /**
     * 初始化IM，只执行一次
     *
     */
    public static void init(final Context context) {

        if(isSDKInit){
            return;
        }


        SharedPreferences pref = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        // The stored value is an index into TIMLogLevel.values(), with DEBUG's ordinal as the
        // default. A stored number outside that array's range makes the lookup below throw.
        int loglvl = pref.getInt("loglvl", TIMLogLevel.DEBUG.ordinal());

        //初始化 SDK 基本配置
        TIMSdkConfig config = new TIMSdkConfig(TCConstants.IMSDK_APPID);
        config.enableLogPrint(true)
                .setLogLevel(TIMLogLevel.values()[loglvl])
                .enableCrashReport(false);

        // The SDK is initialised with the base config here, before setUserConfig installs the
        // listeners.
        TIMManager.getInstance().init(context,config);

        //链接状态监听器
        TIMUserConfig userConfig = new TIMUserConfig()
                .setUserStatusListener(new TIMUserStatusListener() {
                    @Override
                    public void onForceOffline() {
                        // Sends a local "EXIT_APP" broadcast through the application context, so
                        // it still works after the Context passed to init has gone away.
                        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(new Intent("EXIT_APP"));
                    }

                    @Override
                    public void onUserSigExpired() {
                        // Logs in again with the app's current user data. setLoginUser fetches a
                        // fresh signature from the server, or does a guest login when the user
                        // data is null.
                        TCLoginMgr.getInstance().setLoginUser(App.getApplication().getUserData());
                    }
                })
                .setGroupSettings(new TIMGroupSettings())
                .setConnectionListener(new TIMConnListener() {
                    @Override
                    public void onConnected() {
                        Log.i("TCIMInitMgr  ", "onConnected");
                    }

                    @Override
                    public void onDisconnected(int code, String desc) {
                        Log.i("TCIMInitMgr  ", "onDisconnected");
                    }

                    @Override
                    public void onWifiNeedAuth(String name) {
                        Log.i("TCIMInitMgr  ", "onWifiNeedAuth");
                    }
                });
        TIMManager.getInstance().setUserConfig(userConfig);

        //初始化登录
        TCLoginMgr.getInstance().init(context);

        isSDKInit = true;
    }
}
