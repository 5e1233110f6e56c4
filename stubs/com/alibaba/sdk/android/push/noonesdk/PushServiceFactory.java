/* Stand-in for Alibaba Cloud Push's PushServiceFactory. No push server is reached: the services
   keep the app's registration callback and connection listener, and these hear only what a run
   sends through the static deliver* methods (a registration with its device id, a failure, a
   connect, a disconnect). */
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.PushControlService;

public class PushServiceFactory {

    private static final Push push = new Push();

    public static void init(Context context) {
        push.init(context);
    }

    public static CloudPushService getCloudPushService() {
        return push;
    }

    public static PushControlService getPushControlService() {
        return push;
    }

    /** For tests and runs: the push server accepted the registration and gave this device id. */
    public static void deliverRegistration(String deviceId) {
        CommonCallback callback = push.registered(deviceId);
        if (callback != null) {
            callback.onSuccess(deviceId);
        }
    }

    /** For tests and runs: the push server refused the registration. */
    public static void deliverRegistrationFailure(String errorCode, String errorMessage) {
        CommonCallback callback = push.registered(null);
        if (callback != null) {
            callback.onFailed(errorCode, errorMessage);
        }
    }

    /** For tests and runs: the push channel came up. */
    public static void deliverConnect() {
        PushControlService.ConnectionChangeListener listener = push.connected(true);
        if (listener != null) {
            listener.onConnect();
        }
    }

    /** For tests and runs: the push channel went down. */
    public static void deliverDisconnect(String code, String message) {
        PushControlService.ConnectionChangeListener listener = push.connected(false);
        if (listener != null) {
            listener.onDisconnect(code, message);
        }
    }

    private static final class Push implements CloudPushService, PushControlService {

        private Context context;
        private CommonCallback callback;
        private ConnectionChangeListener listener;
        private String deviceId;
        private boolean connected;
        private int reconnects;

        synchronized void init(Context context) {
            this.context = context;
        }

        synchronized CommonCallback registered(String id) {
            deviceId = id;
            CommonCallback pending = callback;
            callback = null;
            return pending;
        }

        synchronized ConnectionChangeListener connected(boolean up) {
            connected = up;
            return listener;
        }

        @Override
        public synchronized void register(Context context, CommonCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        public synchronized String getDeviceId() {
            return deviceId;
        }

        @Override
        public synchronized boolean isConnected() {
            return connected;
        }

        @Override
        public synchronized void reconnect() {
            reconnects++;
        }

        @Override
        public synchronized void reset() {
            deviceId = null;
            connected = false;
        }

        @Override
        public synchronized void setConnectionChangeListener(ConnectionChangeListener listener) {
            this.listener = listener;
        }
    }
}
