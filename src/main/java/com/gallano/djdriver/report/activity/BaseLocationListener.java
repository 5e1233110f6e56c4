/*
 * Callback for the load request. Non-200 replies are dropped silently, so the clock is checked
 * only when the server answered successfully.
 */
package com.gallano.djdriver.report.activity;

import com.gartetia.taxi.core.CoreMsg;
import com.gartetia.taxi.core.CoreMsgListener;

/**
 * Reply of the load: only a 200 reply is checked; its server time (seconds) goes to
 * checkTimeSync, which posts 3001 when the phone clock is wrong.
 */
class BaseLocationListener implements CoreMsgListener {
    final ZsSelfReportBaseAct activity;

    BaseLocationListener(ZsSelfReportBaseAct activity) {
        this.activity = activity;
    }

    @Override
    public void onCoreMsg(CoreMsg msg) {
        if (msg.mEventCode == 200) {
            // msg.time is passed on unchanged; checkTimeSync does the comparison.
            activity.checkTimeSync(msg.time);
        }
    }
}
