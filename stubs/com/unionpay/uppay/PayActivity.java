/* Stand-in for the UnionPay SDK's pay screen. It pays nothing: it finishes at once with the
   result "cancel" in its "pay_result" extra, or the answer a test has set. */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

    private static String answer;

    public static synchronized void setAnswer(String payResult) {
        answer = payResult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String payResult;
        synchronized (PayActivity.class) {
            payResult = answer != null ? answer : "cancel";
        }
        Intent data = new Intent();
        data.putExtra("pay_result", payResult);
        setResult(RESULT_OK, data);
        finish();
    }
}
