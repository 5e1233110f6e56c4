/*
 * Negative button of the arrival dialog.
 */
package com.gallano.djdriver.report.activity;

import android.content.DialogInterface;

/**
 * Not there yet: clears the arrival flag so the elapsed time runs on, and closes the dialog.
 */
class NaviPreCancelListener implements DialogInterface.OnClickListener {
    final BcSelfReportNaviPreAct activity;

    NaviPreCancelListener(BcSelfReportNaviPreAct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // With arrived false, the arrive button in NaviPreClickListener opens the confirmation
        // again.
        activity.arrived = false;
        dialog.dismiss();
    }
}
