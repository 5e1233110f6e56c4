package com.gallano.djdriver.report.activity;

import android.content.DialogInterface;

/**
 * Cancel of the return confirmation: only closes the dialog.
 */
class ReturnCarCancelListener implements DialogInterface.OnClickListener {
    final BcSelfReportReturnCarAct activity;

    ReturnCarCancelListener(BcSelfReportReturnCarAct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
