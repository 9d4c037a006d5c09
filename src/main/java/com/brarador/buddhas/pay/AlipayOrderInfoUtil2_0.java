/*
 * Builds the parameters of an app-pay request and signs them on the device. buildOrderParamMap
 * supplies the fixed fields plus a time-based out_trade_no. buildOrderParam turns the map into a
 * URL-encoded, key-sorted query string, and getSign signs the same sorted pairs unencoded and
 * returns a URL-encoded sign pair. Both must receive the same map, and sign_type in that map must
 * match the rsa2 flag passed to getSign, or the stated type and the algorithm used differ.
 */
package com.brarador.buddhas.pay;

import android.util.Base64;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 支付宝 app 支付的订单参数与签名 (客户端签名方式)
 */
public class AlipayOrderInfoUtil2_0 {

    public static Map<String, String> buildOrderParamMap(String appId, boolean rsa2) {
        Map<String, String> map = new HashMap<>();
        // The timestamp uses the device's default time zone, and Locale.US keeps the digits ASCII
        // in every locale.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        try {
            JSONObject biz = new JSONObject();
            biz.put("timeout_express", "30m");
            biz.put("product_code", "QUICK_MSECURITY_PAY");
            biz.put("total_amount", "0.01");
            biz.put("subject", "1");
            biz.put("body", "");
            // out_trade_no is the 14-digit local time followed by a random number from 0 to 9999
            // with no padding, so its length varies from 15 to 18 characters.
            biz.put("out_trade_no", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + (int) (Math.random() * 10000));
            map.put("biz_content", biz.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        map.put("app_id", appId);
        map.put("method", "alipay.trade.app.pay");
        map.put("charset", "utf-8");
        map.put("sign_type", rsa2 ? "RSA2" : "RSA");
        map.put("timestamp", now);
        map.put("version", "1.0");
        return map;
    }

    // key=value(URL编码)&...
    public static String buildOrderParam(Map<String, String> map) {
        return join(map, true);
    }

    // 按键排序后签名, 返回 sign=...
    public static String getSign(Map<String, String> map, String privateKey, boolean rsa2) {
        try {
            // privateKey must be the Base64 of a PKCS#8 RSA key. Any decoding, key or signing
            // failure lands in the catch.
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
            // RSA2 selects SHA-256 with RSA; otherwise SHA-1 with RSA is used.
            Signature signature = Signature.getInstance(rsa2 ? "SHA256WithRSA" : "SHA1WithRSA");
            signature.initSign(key);
            signature.update(join(map, false).getBytes("UTF-8"));
            // NO_WRAP keeps the Base64 on one line. The result is then URL-encoded because '+',
            // '/' and '=' would otherwise change meaning in a query string.
            String sign = Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
            return "sign=" + URLEncoder.encode(sign, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the sign pair is still returned, with an empty value.
            return "sign=";
        }
    }

    /**
     * Keys are sorted in natural String order and joined as k=v pairs separated by '&'. For
     * example, {b=2, a=x y} gives a=x y&b=2 unencoded and a=x+y&b=2 with form encoding. An
     * exception inside the loop ends it, and the pairs built so far are returned.
     */
    private static String join(Map<String, String> map, boolean encode) {
        List<String> keys = new ArrayList<>(map.keySet());
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        try {
            for (String k : keys) {
                if (sb.length() > 0) sb.append('&');
                String v = map.get(k);
                sb.append(k).append('=').append(encode ? URLEncoder.encode(v, "UTF-8") : v);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
