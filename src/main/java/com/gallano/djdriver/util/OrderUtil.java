/*
 * Turns an order-origin code into display text: CUSTOMERCALL and HELP get Chinese labels, any
 * other code passes through unchanged, and null or empty gives "".
 */
package com.gallano.djdriver.util;

import android.text.TextUtils;

public class OrderUtil {
    public static String getCreateFromDisText(String str) {
        if (!TextUtils.isEmpty(str)) {
            if (str.equals("CUSTOMERCALL")) {
                str = "客户呼叫";
            } else if (str.equals("HELP")) {
                str = "帮客户叫单";
            }
        } else {
            str = "";
        }
        return str;
    }
}
