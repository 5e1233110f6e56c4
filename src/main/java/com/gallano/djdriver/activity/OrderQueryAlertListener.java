/*
 * Button handler for the status-query alert: an assigned order whose status is ORDER_STATUS_COMING
 * is declined through cancelOrder, and in every other case the order screen simply finishes.
 */
package com.gallano.djdriver.activity;

import android.content.DialogInterface;

import com.gartetia.taxi.core.CoreMisc;

class OrderQueryAlertListener implements DialogInterface.OnClickListener {
    final OrderQueryResultTask task;

    OrderQueryAlertListener(OrderQueryResultTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (task.box.mPrimeOrderStatus == CoreMisc.TXOrderStatus.ORDER_STATUS_COMING && task.callback.activity.order.assign_push) {
            task.callback.activity.cancelOrder();
        } else {
            task.callback.activity.finish();
        }
    }
}
