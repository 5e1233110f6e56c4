/*
 * Positive-button handler of the go-to-park confirmation.
 */
package com.gallano.djdriver.report.activity;

import android.content.DialogInterface;

/**
 * Confirm of the go-to-park dialog: shows the progress dialog and sends the report off the UI
 * thread.
 */
class GotoParkConfirmListener implements DialogInterface.OnClickListener {
    final BcSelfReportReturnCarGotoParkAct activity;

    GotoParkConfirmListener(BcSelfReportReturnCarGotoParkAct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Shown before the task is queued, so the report button stays blocked
        // (GotoParkClickListener checks isShowing) until GotoParkUiHandler dismisses it.
        activity.progressDialog.show();
        // reloadRunnable runs on the shared executor, which keeps its network request off the UI
        // thread.
        activity.mainApp.appState.executor.execute(activity.reloadRunnable);
    }
}
