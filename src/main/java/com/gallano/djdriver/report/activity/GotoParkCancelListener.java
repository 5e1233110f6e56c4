/*
 * Negative-button handler for the confirmation dialog. It sends nothing, so the driver can start
 * the report again from the report button.
 */
package com.gallano.djdriver.report.activity;

import android.content.DialogInterface;

/**
 * Cancel of the go-to-park dialog: only closes it.
 */
class GotoParkCancelListener implements DialogInterface.OnClickListener {
    final BcSelfReportReturnCarGotoParkAct activity;

    GotoParkCancelListener(BcSelfReportReturnCarGotoParkAct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
