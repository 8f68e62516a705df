// Billing stand-in for Alipay's PayTask: there is no Alipay here, so every payment answers
// unpaid ("6001", the user left the payment) unless a test itself switched it to paid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Pays an order; the answer is a map with "resultStatus", "result" and "memo".
 */
public class PayTask {
    private static volatile boolean paid;

    public PayTask(Activity activity) {
    }

    /**
     * FOR TESTS ONLY: makes every later payV2 answer paid ("9000") when true, unpaid when false.
     * Nothing in the app calls this.
     */
    public static void setPaidForTests(boolean paidForTests) {
        paid = paidForTests;
    }

    /**
     * orderInfo and showLoading are ignored here, while Alipay's payV2 pays that signed order and
     * blocks until the payment ends.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", paid ? "9000" : "6001");
        result.put("result", "");
        result.put("memo", paid ? "" : "用户中途取消");
        return result;
    }
}
