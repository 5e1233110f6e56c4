/*
 * Sends one push-receive call for every offer in orderList, using the driver's token, push user id
 * and stored position. The order callback only logs the replies.
 */
package com.gallano.djdriver.activity;

import com.gartetia.taxi.core.CoreData;
import com.gartetia.taxi.core.CoreLayer;
import com.gallano.djdriver.entity.AppUtils;
import com.gallano.djdriver.entity.DriverGeo;
import com.gallano.djdriver.entity.OrderInfo;

import java.util.ArrayList;

/**
 * Runs on its own thread after the screen is left (exitOrder): tells the server, through the
 * push-receive call, about each offer this driver saw but did not take. Replies go to
 * orderCallback.
 */
class OrderExSendTask implements Runnable {
    final OrderEx activity;

    OrderExSendTask(OrderEx activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // With no list or no app there is nothing to report.
        if (activity.orderList == null || activity.mainApp == null) {
            return;
        }
        DriverGeo geo = activity.mainApp.appState.getDriverGeo();
        String token = activity.mainApp.appState.partner.mToken;
        // The loop walks a copy of the list, so changes to orderList while the calls run do not
        // reach the loop. Every offer is reported, expired or not.
        for (OrderInfo item : new ArrayList<OrderInfo>(activity.orderList)) {
            CoreLayer.getInstance().doDJPushReceive(activity.orderCallback, new CoreData(activity.mainApp.appConfig),
                    AppUtils.getDoDJPushReceiveParams(token, activity.mainApp.appState.pushUserId,
                            geo.mLatitude, geo.mLongitude, geo.mPosition, item.order_id));
        }
    }
}
