package com.gallano.djdriver.report.activity;

import com.gartetia.taxi.core.CoreData;
import com.gartetia.taxi.core.CoreLayer;
import com.gallano.djdriver.entity.AppUtils;

/**
 * Runs on the app executor: asks for the driver's pending orders (partner_view, action
 * pending_order, event 408), so the order on screen is refreshed from the server; the reply goes
 * to coreListener.
 */
class ReturnCarLoadRunnable implements Runnable {
    final BcSelfReportReturnCarAct activity;

    ReturnCarLoadRunnable(BcSelfReportReturnCarAct activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        CoreLayer.getInstance().doDJPartnerView(activity.coreListener, new CoreData(activity.app6.appConfig),
                AppUtils.getDoDJPartnerView(activity.app6.appState.partner.mToken,
                        activity.app6.appState.partner.mID, "pending_order", 1));
    }
}
