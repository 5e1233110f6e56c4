/*
 * Handler for RefreshTask's ticks; every other code falls through to Handler's default handling.
 */
package com.gallano.djdriver.report.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Once-a-second tick of RefreshTask (msgLocation = 1): redraws the elapsed-time label
 * (refreshUnreadCount does that, despite its name).
 */
class NaviPreTimerHandler extends Handler {
    final BcSelfReportNaviPreAct activity;

    NaviPreTimerHandler(BcSelfReportNaviPreAct activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // A tick that arrives while the activity is finishing is ignored, so nothing is
                // redrawn on a closing screen.
                if (!activity.isFinishing()) {
                    activity.refreshUnreadCount();
                }
                break;
            default:
                break;
        }
        super.handleMessage(msg);
    }
}
