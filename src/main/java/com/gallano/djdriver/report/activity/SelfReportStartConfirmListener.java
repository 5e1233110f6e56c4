/*
 * Positive button of the start confirmation.
 */
package com.gallano.djdriver.report.activity;

import android.content.DialogInterface;

/**
 * Confirm of the start (step 200) dialog: shows the progress dialog and sends the report off the UI thread.
 */
class SelfReportStartConfirmListener implements DialogInterface.OnClickListener {
    final BcSelfReportStartAct activity;

    SelfReportStartConfirmListener(BcSelfReportStartAct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Shown before queuing; SelfReportStartHandler dismisses it on any reply.
        activity.progressDialog.show();
        // reportRunnable runs its network request on the shared executor, off the UI thread.
        activity.mainApp.appState.executor.execute(activity.reportRunnable);
    }
}
