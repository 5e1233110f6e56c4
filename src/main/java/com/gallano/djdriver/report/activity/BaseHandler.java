/*
 * Main-thread handler for the report screen's clock check; it acts only on code 3001 and ignores
 * every other message.
 */
package com.gallano.djdriver.report.activity;

import android.os.Handler;
import android.os.Message;

/**
 * 3001: the phone clock differs from the server time, shown as the time-error dialog.
 */
class BaseHandler extends Handler {
    final ZsSelfReportBaseAct activity;

    BaseHandler(ZsSelfReportBaseAct activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 3001:
                // A finishing activity is skipped so no dialog is shown on a window that is going
                // away.
                if (!activity.isFinishing()) {
                    activity.showTimeError(msg);
                }
                break;
            default:
                break;
        }
    }
}
