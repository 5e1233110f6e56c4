/*
 * Background task queued by NaviPreConfirmListener; NaviPreDataListener handles its reply.
 */
package com.gallano.djdriver.report.activity;

import com.gartetia.taxi.core.CoreData;
import com.gartetia.taxi.core.CoreLayer;
import com.gallano.djdriver.entity.AppUtils;
import com.gallano.djdriver.entity.DriverGeo;

/**
 * Sends the arrival report: distance walked (km) and time taken (s) as the goto distance and
 * duration, the arrival position and time as the ready fields of an order edit. The reply goes to
 * dataListener.
 */
class NaviPreArrivedRunnable implements Runnable {
    final BcSelfReportNaviPreAct activity;

    NaviPreArrivedRunnable(BcSelfReportNaviPreAct activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // A single snapshot of the driver position supplies both arrival coordinates.
        DriverGeo geo = activity.mainApp.appState.getDriverGeo();
        // Argument positions: token, order id, three nulls in the goto position and time slots,
        // distanceKm, null, durationSec, then longitude, latitude and Unix seconds. distanceKm and
        // durationSec are sent as the activity holds them at the moment of sending.
        CoreLayer.getInstance().doEditOrder(activity.dataListener, new CoreData(activity.mainApp.appConfig),
                AppUtils.getDoEditOrderParams(activity.mainApp.appState.partner.mToken, activity.currentOrder.order_id,
                        null, null, null, activity.distanceKm, null, activity.durationSec,
                        String.valueOf(geo.mLongitude), String.valueOf(geo.mLatitude),
                        String.valueOf(System.currentTimeMillis() / 1000)));
    }
}
