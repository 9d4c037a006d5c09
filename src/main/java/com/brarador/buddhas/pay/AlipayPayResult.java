/*
 * Holds the resultStatus and result entries read from a raw result map.
 */
package com.brarador.buddhas.pay;

import java.util.Map;

/**
 * 支付宝支付结果 (resultStatus 9000 为成功)
 */
public class AlipayPayResult {

    private String resultStatus;
    private String result;

    public AlipayPayResult(Map<String, String> rawResult) {
        // A null map leaves both fields null.
        if (rawResult == null) return;
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
