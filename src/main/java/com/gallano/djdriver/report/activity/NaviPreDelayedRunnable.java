/*
 * Each run creates a fresh NaviPreResumeRunnable and hands it to the shared executor, so the
 * request never runs on the thread that calls run.
 */
package com.gallano.djdriver.report.activity;

/**
 * Posted 3 s after a leftover pending-order key was queued: reloads the pending orders on the app
 * executor.
 */
class NaviPreDelayedRunnable implements Runnable {
    final BcSelfReportNaviPreAct activity;

    NaviPreDelayedRunnable(BcSelfReportNaviPreAct activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.mainApp.appState.executor.execute(new NaviPreResumeRunnable(activity));
    }
}
