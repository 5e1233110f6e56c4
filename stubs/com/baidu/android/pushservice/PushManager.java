/* Stand-in for Baidu Push's PushManager. No push server is reached: it keeps the api key and
   notification builder the app gives. The app declares no Baidu push receiver, so nothing is
   delivered back. */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

    private static int loginType;
    private static String apiKey;
    private static PushNotificationBuilder notificationBuilder;

    public static synchronized void startWork(Context context, int type, String key) {
        loginType = type;
        apiKey = key;
    }

    public static synchronized void setDefaultNotificationBuilder(Context context, PushNotificationBuilder builder) {
        notificationBuilder = builder;
    }
}
