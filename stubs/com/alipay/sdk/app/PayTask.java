// Stand-in for the Alipay payment SDK: no payment is made; payV2 answers resultStatus "6001" (cancelled) unless a test set the next result.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static Map<String, String> sNextResult;

    public PayTask(Activity activity) {
    }

    /** For tests only: the result the next payV2 call answers, once. */
    public static synchronized void setNextResult(Map<String, String> result) {
        sNextResult = result;
    }

    /**
     * Returns at once; Alipay's payV2 blocks until payment ends.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        synchronized (PayTask.class) {
            if (sNextResult != null) {
                Map<String, String> result = sNextResult;
                sNextResult = null;
                return result;
            }
        }
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "cancelled");
        return result;
    }
}
