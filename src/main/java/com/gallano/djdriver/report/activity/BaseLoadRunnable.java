/*
 * Background task that sends an order edit carrying only the partner token and order id, with
 * every other field null. The server therefore changes nothing but still replies. That reply
 * reaches activity.locationListener, whose time value drives the clock check.
 */
package com.gallano.djdriver.report.activity;

import com.gartetia.taxi.core.CoreData;
import com.gartetia.taxi.core.CoreLayer;
import com.gallano.djdriver.entity.AppUtils;

/**
 * Runs on the app executor once the order is loaded: an empty order edit whose reply carries the
 * server time, checked by locationListener (as SelfReportBaseAct.loadOrderTask).
 */
class BaseLoadRunnable implements Runnable {
    final ZsSelfReportBaseAct activity;

    BaseLoadRunnable(ZsSelfReportBaseAct activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        CoreLayer.getInstance().doEditOrder(activity.locationListener, new CoreData(activity.app.appConfig),
                AppUtils.getDoEditOrderParams(activity.app.appState.partner.mToken, activity.order.order_id,
                        null, null, null, null, null, null, null, null, null));
    }
}
