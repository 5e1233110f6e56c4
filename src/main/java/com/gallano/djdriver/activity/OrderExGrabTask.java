/*
 * Reads the current order through currentIndex and the driver's stored position. It then calls the
 * core layer's grab with the partner token, the coordinates, the position text and the order id.
 * currentIndex must point inside orderList when it runs, because get is called without a range
 * check.
 */
package com.gallano.djdriver.activity;

import com.gartetia.taxi.core.CoreData;
import com.gartetia.taxi.core.CoreLayer;
import com.gallano.djdriver.entity.AppUtils;
import com.gallano.djdriver.entity.DriverGeo;
import com.gallano.djdriver.entity.OrderInfo;

/**
 * Sends the grab request for the order on screen, with the driver's position; the reply goes to
 * grabCallback. Runs on its own thread (grabOrder).
 */
class OrderExGrabTask implements Runnable {
    final OrderEx activity;

    OrderExGrabTask(OrderEx activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        OrderInfo order = activity.orderList.get(activity.currentIndex);
        DriverGeo geo = activity.mainApp.appState.getDriverGeo();
        CoreLayer.getInstance().doDJGrabOrder(activity.grabCallback, new CoreData(activity.mainApp.appConfig),
                AppUtils.getDoGrabOrderParams(activity.mainApp.appState.partner.mToken, geo.mLatitude,
                        geo.mLongitude, geo.mPosition, order.order_id, ""));
    }
}
