/* Stand-in for Alibaba Cloud Push's CloudPushService: registering this device for push. */
package com.alibaba.sdk.android.push;

import android.content.Context;

public interface CloudPushService {

    void register(Context context, CommonCallback callback);

    String getDeviceId();
}
