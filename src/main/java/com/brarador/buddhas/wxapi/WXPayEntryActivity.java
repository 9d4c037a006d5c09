/*
 * Receives payment callback intents from the WeChat SDK: handleIntent parses each intent and calls
 * onResp, which rebroadcasts the result code as the errCode extra and closes the screen. Both a
 * fresh start and a reused instance go through the same handler.
 */
package com.brarador.buddhas.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brarador.buddhas.App;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调页：把 errCode（0 成功，-2 取消，-4 拒绝）以 App.INDEX_WEIXIN_PAY 广播给 VoucherPayment。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
        if (!wxApi.handleIntent(getIntent(), this)) finish(); // 外部打开且无可处理的内容
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so that getIntent returns the latest callback when the activity is reused.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Intent intent = new Intent(App.INDEX_WEIXIN_PAY);
        intent.putExtra("errCode", resp.errCode);
        sendBroadcast(intent);
        finish();
    }
}
