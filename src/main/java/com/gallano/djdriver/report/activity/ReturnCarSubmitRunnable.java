package com.gallano.djdriver.report.activity;

import com.gartetia.taxi.core.CoreData;
import com.gartetia.taxi.core.CoreLayer;
import com.gallano.djdriver.entity.AppUtils;
import com.gallano.djdriver.entity.DriverGeo;

/**
 * Submits "car returned" (step 209): the driver's position and the time, in the ready fields of an
 * order edit. The reply goes to submitListener.
 */
class ReturnCarSubmitRunnable implements Runnable {
    final BcSelfReportReturnCarAct activity;

    ReturnCarSubmitRunnable(BcSelfReportReturnCarAct activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        DriverGeo geo = activity.app6.appState.getDriverGeo();
        CoreLayer.getInstance().doEditOrder(activity.submitListener, new CoreData(activity.app6.appConfig),
                AppUtils.getDoEditOrderParams(activity.app6.appState.partner.mToken, activity.order6.order_id,
                        null, null, null, null, null, null,
                        String.valueOf(geo.mLongitude), String.valueOf(geo.mLatitude),
                        String.valueOf(System.currentTimeMillis() / 1000)));
    }
}
