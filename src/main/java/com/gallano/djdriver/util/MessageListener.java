/*
 * Receiver that WeakMessageHandler passes each handled Message to.
 */
package com.gallano.djdriver.util;

import android.os.Message;

public interface MessageListener {

    void onMessageReceived(Message msg);

}
