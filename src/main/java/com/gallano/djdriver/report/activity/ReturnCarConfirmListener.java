package com.gallano.djdriver.report.activity;

import android.content.DialogInterface;

/**
 * "确认已还车" confirmed: shows the progress dialog and submits off the UI thread.
 */
class ReturnCarConfirmListener implements DialogInterface.OnClickListener {
    final BcSelfReportReturnCarAct activity;

    ReturnCarConfirmListener(BcSelfReportReturnCarAct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.progressDialog.show();
        activity.app6.appState.executor.execute(activity.submitRunnable);
    }
}
