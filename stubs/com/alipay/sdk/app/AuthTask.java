/* Stand-in for the Alipay SDK's AuthTask (sign-in). No Alipay is reached: authV2 answers the
   SDK's "user cancelled" status (6001), unless a test has set an answer with setTestAnswer. */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {

    private static String answerStatus;
    private static String answerResult;

    private final Activity activity;

    public AuthTask(Activity activity) {
        this.activity = activity;
    }

    /** For tests: the status (e.g. "9000") and result text (e.g. "result_code=200&auth_code=...")
        later sign-ins answer; a null status makes them answer cancelled again. */
    public static synchronized void setTestAnswer(String resultStatus, String result) {
        answerStatus = resultStatus;
        answerResult = result;
    }

    /**
     * Ignores authInfo and showLoading and returns at once, where the SDK's authV2 blocks while
     * Alipay runs the sign-in.
     */
    public Map<String, String> authV2(String authInfo, boolean showLoading) {
        Map<String, String> answer = new HashMap<String, String>();
        synchronized (AuthTask.class) {
            answer.put("resultStatus", answerStatus != null ? answerStatus : PayTask.STATUS_CANCELLED);
            answer.put("result", answerStatus != null && answerResult != null ? answerResult : "");
        }
        answer.put("memo", "");
        return answer;
    }
}
