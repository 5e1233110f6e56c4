/*
 * Runs on the app executor after confirmation. It reads the driver position from appState and
 * posts a single order edit.
 */
package com.gallano.djdriver.report.activity;

import com.gartetia.taxi.core.CoreData;
import com.gartetia.taxi.core.CoreLayer;
import com.gallano.djdriver.entity.AppUtils;
import com.gallano.djdriver.entity.DriverGeo;

/**
 * Sends the go-to-park report (step 213): the driver's position and the time of setting off, in
 * the goto fields of an order edit. The reply goes to coreListener.
 */
class GotoParkRunnable implements Runnable {
    final BcSelfReportReturnCarGotoParkAct activity;

    GotoParkRunnable(BcSelfReportReturnCarGotoParkAct activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // geo is read once, so longitude, latitude and the position text all come from the same
        // snapshot.
        DriverGeo geo = activity.mainApp.appState.getDriverGeo();
        // Arguments in order: token, order id, longitude, latitude, Unix time in seconds, null,
        // position text, then four nulls. The time is truncated to whole seconds, so 12345 ms is
        // sent as 12.
        CoreLayer.getInstance().doEditOrder(activity.coreListener, new CoreData(activity.mainApp.appConfig),
                AppUtils.getDoEditOrderParams(activity.mainApp.appState.partner.mToken, activity.currentOrder.order_id,
                        String.valueOf(geo.mLongitude), String.valueOf(geo.mLatitude),
                        String.valueOf(System.currentTimeMillis() / 1000), null, geo.mPosition, null,
                        null, null, null));
    }
}
