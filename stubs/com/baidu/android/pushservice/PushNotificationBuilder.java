/* Stand-in for Baidu Push's PushNotificationBuilder: keeps the notification channel the app names. */
package com.baidu.android.pushservice;

public abstract class PushNotificationBuilder {

    String channelId;
    String channelName;

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }
}
