// Stand-in for the Alipay SDK (not served here): no Alipay stands behind this phone, so a payment ends
// unpaid (resultStatus 6001, the user left it). Only a test's own call sets another answer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public final class PayTask {

    private static String sResultStatus = "6001";

    /** For tests only: the resultStatus that later payments answer */
    public static void setResultStatusForTest(String resultStatus) {
        sResultStatus = resultStatus;
    }

    public PayTask(Activity activity) {}

    /**
     * This ignores orderInfo and showLoading and shows nothing, unlike Alipay's payV2, which opens
     * checkout for orderInfo.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", sResultStatus);
        result.put("result", "");
        result.put("memo", "");
        return result;
    }
}
