/*
 * Runs on the app executor after the start confirmation and posts a single order edit.
 */
package com.gallano.djdriver.report.activity;

import com.gartetia.taxi.core.CoreData;
import com.gartetia.taxi.core.CoreLayer;
import com.gallano.djdriver.entity.AppUtils;
import com.gallano.djdriver.entity.DriverGeo;

/**
 * Sends the start (step 200) report for the current order: the driver's position and the time of setting off
 * (the goto fields of an order edit, as SelfReportUtil does when a report starts). The reply goes
 * to reportCoreListener.
 */
class SelfReportStartRunnable implements Runnable {
    final BcSelfReportStartAct activity;

    SelfReportStartRunnable(BcSelfReportStartAct activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // geo is read once, so both coordinates and the position text come from the same snapshot.
        DriverGeo geo = activity.mainApp.appState.getDriverGeo();
        // Arguments in order: token, order id, longitude, latitude, Unix seconds, null, position
        // text, then four nulls. Dividing by 1000 truncates, so 12345 ms is sent as 12.
        CoreLayer.getInstance().doEditOrder(activity.reportCoreListener, new CoreData(activity.mainApp.appConfig),
                AppUtils.getDoEditOrderParams(activity.mainApp.appState.partner.mToken,
                        activity.currentOrder.order_id, String.valueOf(geo.mLongitude), String.valueOf(geo.mLatitude),
                        String.valueOf(System.currentTimeMillis() / 1000), null, geo.mPosition, null,
                        null, null, null));
    }
}
