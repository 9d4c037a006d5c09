/*
 * Runs an Alipay payment through the SDK's PayTask on a new background thread, then passes the
 * result map through a Handler to an AlipayListener. One payV2 overload builds and signs the order
 * string on the device from an APPID and a private key; the other sends an order string prepared
 * by the server as it is. One shared instance keeps the context and listener given to the first
 * newInstance call. The context must be an Activity, because it is cast for PayTask and for
 * finish().
 */
package com.brarador.buddhas.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * 普通单例的支付宝工具类，不能跨线程
 * <p>回调可直接更新UI数据</p>
 *
 */
public class AlipayUtils {
    /**
     * Comes from the first newInstance call only; it is used for the warning dialog and cast to
     * Activity inside both payment runnables.
     */
    Context mContext;

    /**
     * 仅一个实例
     */
    static AlipayUtils instance;

    /**
     * 支付宝支付回调
     */
    AlipayListener mPayListener;

    /**
     * Tags Message objects posted by the payment threads; handleMessage acts only on this value
     * and ignores any other.
     */
    private static final int SDK_PAY_FLAG = 1;

    //#default constructor
    private AlipayUtils(Context ctx, AlipayListener listener){
        mContext = ctx;
        mPayListener = listener;
    }

    /**
     * 获取一个
     * @param ctx
     * @param listener
     * @return
     */
    public static AlipayUtils newInstance(Context ctx, AlipayListener listener){
        // Only the first call constructs the instance; later calls return it unchanged and ignore
        // both arguments, so a new listener must go through setPayListener.
        if(instance == null){
            instance = new AlipayUtils(ctx,listener);
        }

        return instance;
    }

    /**
     * 设置支付宝支付回调
     * @param listener
     */
    public void setPayListener(AlipayListener listener){
        mPayListener = listener;
    }

    /**
     * 异步进行处理callback，避免主线程被卡死
     * @param APPID 支付宝APPID
     * @param RSA2_PRIVATE RSA2_PRIVATE
     * @param RSA_PRIVATE RSA_PRIVATE
     */
    public void payV2(String APPID, String RSA2_PRIVATE , String RSA_PRIVATE) {
        // Needs an APPID and at least one of the two keys. Example: APPID set and both keys empty
        // shows a dialog whose button finishes the activity, and no payment starts.
        if (TextUtils.isEmpty(APPID) || (TextUtils.isEmpty(RSA2_PRIVATE) && TextUtils.isEmpty(RSA_PRIVATE))) {
            new AlertDialog.Builder(mContext)
                    .setTitle("警告").setMessage("需要配置APPID | RSA_PRIVATE")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialoginterface, int i) {
                            ((Activity) mContext).finish();
                        }
                    }).show();
            return;
        }

        // When both keys are given, the RSA2 key wins; the RSA key is used only when RSA2_PRIVATE
        // is empty.
        boolean rsa2 = !TextUtils.isEmpty(RSA2_PRIVATE);
        // The same parameter map feeds both the unsigned order string and the signature, so both
        // describe the same fields.
        Map<String, String> params = AlipayOrderInfoUtil2_0.buildOrderParamMap(APPID, rsa2);
        String orderParam = AlipayOrderInfoUtil2_0.buildOrderParam(params);

        String privateKey = rsa2 ? RSA2_PRIVATE : RSA_PRIVATE;
        String sign = AlipayOrderInfoUtil2_0.getSign(params, privateKey, rsa2);
        // The final order info is the parameter string and the sign string joined by "&".
        final String orderInfo = orderParam + "&" + sign;

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask((Activity) mContext);
                // This blocking SDK call runs on the worker thread; the result map is then handed
                // to mHandler rather than used here.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                // Moving the result into a Message lets handleMessage run on the Handler's looper
                // thread, which is why the listener may update the UI.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * A Handler built with no arguments binds to the looper of the thread that constructs it,
     * which here is the thread that created the shared instance.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // The cast holds because both runnables put the PayTask result map into
                    // msg.obj.
                    @SuppressWarnings("unchecked")
                    AlipayPayResult payResult = new AlipayPayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    payResult.getResult();// 同步返回需要验证的信息
                    // Mapping: "9000" calls onSuccess, "8000" onVerification, "6001" onCancel,
                    // "4000" and "6002" onFail with different texts, and any other status onFail.
                    // With a null listener, the result is dropped.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        if(mPayListener != null){
                            mPayListener.onSuccess("支付成功");
                        }
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        if(TextUtils.equals(resultStatus,"8000")){
                            if(mPayListener != null){
                                mPayListener.onVerification("支付结果确认中");
                            }
                        }else if(TextUtils.equals(resultStatus,"6001")){
                            if(mPayListener != null){
                                mPayListener.onCancel("支付已取消");
                            }
                        }else if(TextUtils.equals(resultStatus,"4000")){
                            if(mPayListener != null){
                                mPayListener.onFail("支付失败");
                            }
                        }else if(TextUtils.equals(resultStatus,"6002")){
                            if(mPayListener != null){
                                mPayListener.onFail("网络连接出错");
                            }
                        }else{
                            if(mPayListener != null){
                                mPayListener.onFail("支付失败");
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        };
    };

    /**
     * ali支付，直接后台返回支付信息用来支付
     * @param wx_date 后台返回的支付信息
     */
    public void payV2(final String wx_date) {
        // Skips APPID and key checks and local signing; the server string goes straight to PayTask
        // and back through the same Handler path.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask((Activity) mContext);
                Map<String, String> result = alipay.payV2(wx_date, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    /**
     * 支付宝监听
     */
    public interface AlipayListener {
        /**
         * For each result, exactly one of these methods is called, on the Handler's thread, with a
         * fixed Chinese message.
         */
        void onSuccess(String str);

        void onVerification(String str);

        void onCancel(String str);

        void onFail(String str);
    }
}
