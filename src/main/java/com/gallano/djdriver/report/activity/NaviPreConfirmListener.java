/*
 * Positive button of the arrival dialog.
 */
package com.gallano.djdriver.report.activity;

import android.content.DialogInterface;

/**
 * Arrival confirmed: shows the progress dialog and sends the arrival report off the UI thread.
 */
class NaviPreConfirmListener implements DialogInterface.OnClickListener {
    final BcSelfReportNaviPreAct activity;

    NaviPreConfirmListener(BcSelfReportNaviPreAct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The dialog stays visible until NaviPreDataListener dismisses it when the reply comes in.
        if (activity.progressDialog != null) {
            activity.progressDialog.show();
        }
        // arrivedRunnable holds the request; queuing it on the executor keeps the network call off
        // the UI thread.
        activity.mainApp.appState.executor.execute(activity.arrivedRunnable);
    }
}
