/*
 * Background request for the pending-order list. It is queued directly, or through
 * NaviPreDelayedRunnable after a delay.
 */
package com.gallano.djdriver.report.activity;

import com.gartetia.taxi.core.CoreData;
import com.gartetia.taxi.core.CoreLayer;
import com.gallano.djdriver.entity.AppUtils;

/**
 * Asks for the driver's pending orders (partner_view, action pending_order, event 408); the reply
 * goes through coreListener to the screen's onCoreMsg, which refreshes the order.
 */
class NaviPreResumeRunnable implements Runnable {
    final BcSelfReportNaviPreAct activity;

    NaviPreResumeRunnable(BcSelfReportNaviPreAct activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The partner token and id come from appState; the action string and the final argument 1
        // are passed through unchanged.
        CoreLayer.getInstance().doDJPartnerView(activity.coreListener, new CoreData(activity.mainApp.appConfig),
                AppUtils.getDoDJPartnerView(activity.mainApp.appState.partner.mToken,
                        activity.mainApp.appState.partner.mID, "pending_order", 1));
    }
}
