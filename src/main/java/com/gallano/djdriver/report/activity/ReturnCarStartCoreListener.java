package com.gallano.djdriver.report.activity;

import com.gartetia.taxi.core.CoreMsg;
import com.gartetia.taxi.core.CoreMsgListener;

/**
 * Hands the reply of the return-car start (step 206) report to reportHandler (the reply comes on the request thread).
 */
class ReturnCarStartCoreListener implements CoreMsgListener {
    final BcSelfReportReturnCarStartAct activity;

    ReturnCarStartCoreListener(BcSelfReportReturnCarStartAct activity) {
        this.activity = activity;
    }

    @Override
    public void onCoreMsg(CoreMsg msg) {
        activity.reportHandler.obtainMessage(msg.mEventCode, msg).sendToTarget();
    }
}
