package com.gallano.djdriver.report.activity;

import android.view.View;

import com.gallano.djdriver.R;

/**
 * Back leaves the screen; OK asks to confirm the return (acquireScreenLock shows that dialog).
 */
class ReturnCarClickListener implements View.OnClickListener {
    final BcSelfReportReturnCarAct activity;

    ReturnCarClickListener(BcSelfReportReturnCarAct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.self_start_back_btn:
                activity.finish();
                break;
            case R.id.self_report_ok_btn:
                activity.acquireScreenLock();
                break;
            default:
                break;
        }
    }
}
