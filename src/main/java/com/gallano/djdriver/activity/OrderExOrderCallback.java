/*
 * Receives the replies to the push-receive calls from OrderExSendTask and only logs their event
 * codes at debug level under the activity's tag.
 */
package com.gallano.djdriver.activity;

import android.util.Log;

import com.gartetia.taxi.core.CoreMsg;
import com.gartetia.taxi.core.CoreMsgListener;

/**
 * Reply of the send task; the screen is gone by then, so it is only logged.
 */
class OrderExOrderCallback implements CoreMsgListener {
    final OrderEx activity;

    OrderExOrderCallback(OrderEx activity) {
        this.activity = activity;
    }

    @Override
    public void onCoreMsg(CoreMsg msg) {
        Log.d(activity.tag, "push receive reply " + msg.mEventCode);
    }
}
