/*
 * Negative button of the start confirmation. Nothing is sent and no state changes, so the driver
 * can open the confirmation again.
 */
package com.gallano.djdriver.report.activity;

import android.content.DialogInterface;

/**
 * Cancel of the start (step 200) dialog: only closes it.
 */
class SelfReportStartCancelListener implements DialogInterface.OnClickListener {
    final BcSelfReportStartAct activity;

    SelfReportStartCancelListener(BcSelfReportStartAct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
