/* Stand-in for Alibaba Cloud Push's PushControlService: the push channel's connection. */
package com.alibaba.sdk.android.push;

public interface PushControlService {

    boolean isConnected();

    void reconnect();

    void reset();

    void setConnectionChangeListener(ConnectionChangeListener listener);

    interface ConnectionChangeListener {

        void onConnect();

        void onDisconnect(String code, String message);
    }
}
