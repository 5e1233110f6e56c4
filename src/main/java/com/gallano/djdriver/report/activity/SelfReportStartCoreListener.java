/*
 * The reply code becomes Message.what and the CoreMsg travels in obj, so SelfReportStartHandler
 * can handle the reply on reportHandler's thread and read the error text.
 */
package com.gallano.djdriver.report.activity;

import com.gartetia.taxi.core.CoreMsg;
import com.gartetia.taxi.core.CoreMsgListener;

/**
 * Hands the reply of the start (step 200) report to reportHandler (the reply comes on the request thread).
 */
class SelfReportStartCoreListener implements CoreMsgListener {
    final BcSelfReportStartAct activity;

    SelfReportStartCoreListener(BcSelfReportStartAct activity) {
        this.activity = activity;
    }

    @Override
    public void onCoreMsg(CoreMsg msg) {
        activity.reportHandler.obtainMessage(msg.mEventCode, msg).sendToTarget();
    }
}
