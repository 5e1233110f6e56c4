/* Stand-in for the UnionPay SDK's UPPayAssistEx. Billing: no payment plugin or bank is reached.
   startPay opens the stand-in pay screen (uppay.PayActivity) for a result, which answers
   "cancel" in its "pay_result" extra unless a test has set another answer with
   setTestPayResult. checkWalletInstalled asks the package manager for the wallet app. */
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.unionpay.uppay.PayActivity;

public class UPPayAssistEx {

    public static final int PLUGIN_VALID = 0;
    /** The request code the pay screen's result comes back under. */
    public static final int REQUEST_CODE = 10;

    private static final String WALLET_PACKAGE = "com.unionpay";

    /** For tests: the "pay_result" later payments answer (e.g. "success"); null answers "cancel" again. */
    public static void setTestPayResult(String payResult) {
        PayActivity.setAnswer(payResult);
    }

    public static int startPay(Context context, String spId, String sysProvider, String tradeNo, String mode) {
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra("tn", tradeNo);
        intent.putExtra("mode", mode);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        return PLUGIN_VALID;
    }

    public static boolean checkWalletInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(WALLET_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
