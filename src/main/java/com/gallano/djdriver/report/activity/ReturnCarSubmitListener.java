package com.gallano.djdriver.report.activity;

import com.gartetia.taxi.core.CoreMsg;
import com.gartetia.taxi.core.CoreMsgListener;

/**
 * Hands the submit reply to submitHandler (what = reply code).
 */
class ReturnCarSubmitListener implements CoreMsgListener {
    final BcSelfReportReturnCarAct activity;

    ReturnCarSubmitListener(BcSelfReportReturnCarAct activity) {
        this.activity = activity;
    }

    @Override
    public void onCoreMsg(CoreMsg msg) {
        activity.submitHandler.obtainMessage(msg.mEventCode, msg).sendToTarget();
    }
}
