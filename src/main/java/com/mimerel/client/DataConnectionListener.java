/*
 * Telephony listener that holds the NotificationService passed in; on data-connection state
 * changes it only calls the base PhoneStateListener method.
 */
package com.mimerel.client;

import android.telephony.PhoneStateListener;

public class DataConnectionListener extends PhoneStateListener {
    private final String tag = DataConnectionListener.class.getSimpleName();

    private final NotificationService service;

    public DataConnectionListener(NotificationService service) {
        this.service = service;
    }

    @Override
    public void onDataConnectionStateChanged(int state) {
        super.onDataConnectionStateChanged(state);
    }
}
