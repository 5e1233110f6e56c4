/* Stand-in for the Alipay SDK's PayTask. Billing: no Alipay is reached. payV2 answers the
   SDK's "user cancelled" status (6001), unless a test has set an answer with setTestAnswer. */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /** The SDK's status for a payment the user left unpaid. */
    static final String STATUS_CANCELLED = "6001";

    private static String answerStatus;
    private static String answerResult;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** For tests: the status (e.g. "9000" paid) and result text later payments answer; a null
        status makes them answer cancelled again. */
    public static synchronized void setTestAnswer(String resultStatus, String result) {
        answerStatus = resultStatus;
        answerResult = result;
    }

    /**
     * Ignores orderInfo and showLoading and returns at once, where the SDK's payV2 blocks while
     * Alipay runs the payment.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> answer = new HashMap<String, String>();
        synchronized (PayTask.class) {
            answer.put("resultStatus", answerStatus != null ? answerStatus : STATUS_CANCELLED);
            answer.put("result", answerStatus != null && answerResult != null ? answerResult : "");
        }
        answer.put("memo", "");
        return answer;
    }
}
