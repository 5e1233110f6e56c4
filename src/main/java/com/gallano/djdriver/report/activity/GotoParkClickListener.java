/*
 * Routes the back and report buttons of the go-to-park screen by view id; any other id is ignored.
 */
package com.gallano.djdriver.report.activity;

import android.view.View;

import com.gallano.djdriver.R;

/**
 * Back leaves the screen; the report button asks for confirmation (acquireScreenLock shows it).
 */
class GotoParkClickListener implements View.OnClickListener {
    final BcSelfReportReturnCarGotoParkAct activity;

    GotoParkClickListener(BcSelfReportReturnCarGotoParkAct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.self_start_back_btn:
                activity.finish();
                break;
            case R.id.self_start_report_btn:
                // Nothing happens while progressDialog is null or already showing, so a second
                // confirmation cannot open while a report is being sent.
                if (activity.progressDialog != null && !activity.progressDialog.isShowing()) {
                    activity.acquireScreenLock();
                }
                break;
            default:
                break;
        }
    }
}
