/*
 * Main-thread handler for order-refresh notices on the navigation screen.
 */
package com.gallano.djdriver.report.activity;

import android.os.Handler;
import android.os.Message;

/**
 * msgOrder (8): the order was refreshed from the server; shows the remark button if it now has a
 * remark.
 */
class NaviPreUiHandler extends Handler {
    final BcSelfReportNaviPreAct activity;

    NaviPreUiHandler(BcSelfReportNaviPreAct activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 8:
                // The remark check needs a live activity and a loaded order; otherwise the message
                // is dropped and not retried.
                if (!activity.isFinishing() && activity.currentOrder != null) {
                    activity.showRemarkIfNeeded();
                }
                break;
            default:
                break;
        }
        super.handleMessage(msg);
    }
}
