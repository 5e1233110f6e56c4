/*
 * Runs on the main thread once a status query shows the order is no longer waiting. Unless the
 * screen is finishing, it closes the grab dialog, then either adopts the box's new order, storing
 * it as the app's current order marked query_order and sending it to the activity's handler as
 * message 0, the same path as a successful grab, or shows the box's alert message with
 * OrderQueryAlertListener on its button. In both cases polling then stops.
 */
package com.gallano.djdriver.activity;

import android.app.AlertDialog;

import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gallano.djdriver.entity.OrderInfo;

class OrderQueryResultTask implements Runnable {
    final OrderQueryCallback callback;
    final CEDJDataBox box;

    OrderQueryResultTask(OrderQueryCallback callback, CEDJDataBox box) {
        this.callback = callback;
        this.box = box;
    }

    @Override
    public void run() {
        if (!callback.activity.isFinishing()) {
            if (callback.activity.grabProgressDialog != null && callback.activity.grabProgressDialog.isShowing() && !callback.activity.isDestroyed() && !callback.activity.isFinishing()) {
                callback.activity.grabProgressDialog.dismiss();

            }
            String alertMsg = box.alertMsg;

            if (box.mNewOrder != null) {
                OrderInfo newOrder = new OrderInfo();
                newOrder.initWithCEDJOrderInfo(box.mNewOrder);
                newOrder.query_order = true;
                callback.activity.app.getAppState().setOrderInfo(callback.activity.getApplicationContext(), newOrder);
                callback.activity.uiHandler.obtainMessage(0, newOrder).sendToTarget();
            } else {

                callback.activity.alertDialog = new AlertDialog.Builder(callback.activity)
                        .setTitle("提示").setMessage(alertMsg)
                        .setPositiveButton("知道了", new OrderQueryAlertListener(this)).show();

            }


            callback.activity.cancelPollTimers();
        }
    }
}
