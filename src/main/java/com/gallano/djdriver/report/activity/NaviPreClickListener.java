/*
 * Dispatches by view id; any other id is ignored.
 */
package com.gallano.djdriver.report.activity;

import android.view.View;

import com.gallano.djdriver.R;

/**
 * The navigation button offers the installed map apps (acquireScreenLock); the arrive button asks
 * to confirm arrival (releaseScreenLock) unless that is already under way.
 */
class NaviPreClickListener implements View.OnClickListener {
    final BcSelfReportNaviPreAct activity;

    NaviPreClickListener(BcSelfReportNaviPreAct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navi_v:
                activity.acquireScreenLock();
                break;
            case R.id.start_btn:
                // arrived becomes true on a 200 reply in NaviPreDataListener and is reset on
                // cancel or failure, so after arrival is accepted the button stops opening the
                // dialog. A 403 reply leaves it unchanged.
                if (!activity.arrived) {
                    activity.releaseScreenLock();
                }
                break;
            default:
                break;
        }
    }
}
