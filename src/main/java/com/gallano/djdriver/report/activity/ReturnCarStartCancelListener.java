package com.gallano.djdriver.report.activity;

import android.content.DialogInterface;

/**
 * Cancel of the return-car start (step 206) dialog: only closes it.
 */
class ReturnCarStartCancelListener implements DialogInterface.OnClickListener {
    final BcSelfReportReturnCarStartAct activity;

    ReturnCarStartCancelListener(BcSelfReportReturnCarStartAct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
