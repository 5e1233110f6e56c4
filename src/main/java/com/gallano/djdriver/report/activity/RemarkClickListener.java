/*
 * Forwards the click to the activity; what the dialog shows is decided in showDiscountDialog.
 */
package com.gallano.djdriver.report.activity;

import android.view.View;

/**
 * Remark button: shows the order's discount/remark text.
 */
class RemarkClickListener implements View.OnClickListener {
    final ZsSelfReportBaseAct activity;

    RemarkClickListener(ZsSelfReportBaseAct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showDiscountDialog();
    }
}
