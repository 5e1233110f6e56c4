package com.gallano.djdriver.report.activity;

import android.content.DialogInterface;

/**
 * Confirm of the return-car start (step 206) dialog: shows the progress dialog and sends the report off the UI thread.
 */
class ReturnCarStartConfirmListener implements DialogInterface.OnClickListener {
    final BcSelfReportReturnCarStartAct activity;

    ReturnCarStartConfirmListener(BcSelfReportReturnCarStartAct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.progressDialog.show();
        activity.mainApp.appState.executor.execute(activity.reportRunnable);
    }
}
