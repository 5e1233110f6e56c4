/*
 * On each timer run, reads the current offer inside a block synchronized on the list. If that
 * offer still has time left, it asks the core layer for its state, and it always redraws the list
 * on the UI thread. The query reply goes to the core callback, which expires the offer if it is no
 * longer waiting.
 */
package com.gallano.djdriver.activity;

import com.gartetia.taxi.core.CoreData;
import com.gartetia.taxi.core.CoreLayer;
import com.gallano.djdriver.entity.OrderInfo;

import java.util.HashMap;
import java.util.TimerTask;

/**
 * Every 5 s: asks the server for the state of the order on screen (reply to coreCallback, which
 * drops orders taken by others or cancelled) and redraws the list on the UI thread.
 */
class OrderExRefreshTask extends TimerTask {
    final OrderEx activity;

    OrderExRefreshTask(OrderEx activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.orderList == null || activity.mainApp == null) {
            return;
        }
        OrderInfo current = null;
        // The range check and the read happen in one block synchronized on the list.
        synchronized (activity.orderList) {
            if (activity.currentIndex >= 0 && activity.currentIndex < activity.orderList.size()) {
                current = activity.orderList.get(activity.currentIndex);
            }
        }
        // Expired offers are not queried; with no live current offer, only the redraw runs.
        if (current != null && current.valid_time > 0) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("uid", activity.mainApp.appState.partner.mToken);
            params.put("orderid", "" + current.order_id);
            CoreLayer.getInstance().doDJQueryOrder(activity.coreCallback,
                    new CoreData(activity.mainApp.appConfig), params);
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.orderAdapter != null) {
                    activity.orderAdapter.notifyDataSetChanged();
                }
            }
        });
    }
}
