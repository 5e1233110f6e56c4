/*
 * Handler that passes messages to a weakly held MessageListener, so queued messages don't keep the
 * listener alive; once it is collected, messages are ignored.
 */
package com.gallano.djdriver.util;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakMessageHandler extends Handler {

    WeakReference<MessageListener> listenerRef;

    public WeakMessageHandler(MessageListener listener) {
        listenerRef = new WeakReference<MessageListener>(listener);
    }

    @Override
    public void handleMessage(Message msg) {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onMessageReceived(msg);
        }

    }
}
