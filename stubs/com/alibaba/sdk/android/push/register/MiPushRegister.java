/* Stand-in for Alibaba Cloud Push's MiPushRegister (the Xiaomi push channel): keeps the app id
   and key it is given; registers nowhere. */
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public class MiPushRegister {

    private static String appId;
    private static String appKey;

    public static void register(Context context, String id, String key) {
        appId = id;
        appKey = key;
    }
}
