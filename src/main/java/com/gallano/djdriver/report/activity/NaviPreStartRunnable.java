/*
 * Called by NaviPreDataListener after a 200 arrival reply; posting message 2 leaves the screen
 * switch to msgHandler.
 */
package com.gallano.djdriver.report.activity;

/**
 * Asks msgHandler to move on to the next step (2).
 */
class NaviPreStartRunnable implements Runnable {
    final BcSelfReportNaviPreAct activity;

    NaviPreStartRunnable(BcSelfReportNaviPreAct activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.msgHandler.obtainMessage(2).sendToTarget();
    }
}
