/*
 * Does no work itself; posting message 1 moves the redraw onto msgHandler's thread, so the task
 * can be started from any thread.
 */
package com.gallano.djdriver.report.activity;

/**
 * Started on a new thread every 10 s: has msgHandler redraw the distance and the route on the UI
 * thread (MSG_NAVI_UPDATE = 1).
 */
class NaviPreLocateRunnable implements Runnable {
    final BcSelfReportNaviPreAct activity;

    NaviPreLocateRunnable(BcSelfReportNaviPreAct activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.msgHandler.obtainMessage(1).sendToTarget();
    }
}
