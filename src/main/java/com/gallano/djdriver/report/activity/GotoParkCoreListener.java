/*
 * Bridges the request thread to uiHandler: the reply code becomes Message.what and the CoreMsg is
 * carried in obj, where GotoParkUiHandler reads its error text.
 */
package com.gallano.djdriver.report.activity;

import com.gartetia.taxi.core.CoreMsg;
import com.gartetia.taxi.core.CoreMsgListener;

/**
 * Hands the go-to-park reply to uiHandler (what = reply code).
 */
class GotoParkCoreListener implements CoreMsgListener {
    final BcSelfReportReturnCarGotoParkAct activity;

    GotoParkCoreListener(BcSelfReportReturnCarGotoParkAct activity) {
        this.activity = activity;
    }

    @Override
    public void onCoreMsg(CoreMsg msg) {
        activity.uiHandler.obtainMessage(msg.mEventCode, msg).sendToTarget();
    }
}
