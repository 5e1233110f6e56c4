/*
 * Thin adapter that lets the activity's onCoreMsg receive NaviPreResumeRunnable's replies. No
 * thread switch happens here, so onCoreMsg runs on whichever thread delivers the reply.
 */
package com.gallano.djdriver.report.activity;

import com.gartetia.taxi.core.CoreMsg;
import com.gartetia.taxi.core.CoreMsgListener;

/**
 * Passes pending-order replies to the screen's own onCoreMsg.
 */
class NaviPreCoreListener implements CoreMsgListener {
    final BcSelfReportNaviPreAct activity;

    NaviPreCoreListener(BcSelfReportNaviPreAct activity) {
        this.activity = activity;
    }

    @Override
    public void onCoreMsg(CoreMsg msg) {
        activity.onCoreMsg(msg);
    }
}
