/* Stand-in for Baidu Push's BasicPushNotificationBuilder. */
package com.baidu.android.pushservice;

public class BasicPushNotificationBuilder extends PushNotificationBuilder {

    public BasicPushNotificationBuilder() {
    }
}
