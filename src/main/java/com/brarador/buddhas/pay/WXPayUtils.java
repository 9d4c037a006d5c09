package com.brarador.buddhas.pay;

import android.content.Context;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

public class WXPayUtils {
    private static WXPayUtils instance = null;
    private Context context = null;

    private WXPayUtils(Context context){
        this.context = context;
    }

    /**
     * 单例获取
     * @param context
     * @return 用于调用微信Pay
     */
    public static WXPayUtils newInstance(Context context){
        // Only the first Context is kept. pay() does not use it, so later contexts make no
        // difference.
        if(instance == null){
            instance = new WXPayUtils(context);
        }

        return instance;
    }

    /**
     * 微信支付
     * @param wxApi wx api对象
     * @param appid 微信APPID
     * @param partnerid 微信partnerid
     * @param prepayid 微信prepayid
     * @param package_w 微信package_w
     * @param noncestr 微信noncestr
     * @param timestamp 微信timestamp
     * @param sign 后台提交的微信sign
     */
    public void pay(IWXAPI wxApi, String appid, String partnerid, String prepayid, String package_w, String noncestr, String timestamp, String sign) {
        // All values are copied unchanged. The backend's sign covers these exact fields, so any
        // local edit makes it invalid. The sendReq return value is ignored, and the payment
        // outcome does not come back through this method.
        PayReq request = new PayReq();
        request.appId = appid;
        request.partnerId = partnerid;
        request.prepayId = prepayid;
        request.packageValue = package_w;
        request.nonceStr = noncestr;
        request.timeStamp = timestamp;
        request.sign = sign;
        wxApi.sendReq(request);
    }
}
