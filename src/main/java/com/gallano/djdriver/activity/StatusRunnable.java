/*
 * Runs on the activity's handler after a poll shows the order has left the waiting state. It
 * dismisses the grab dialog and then takes one of two paths. If the reply carries a new order, it
 * marks that order query_order, stores it in app state and sends it down the success path.
 * Otherwise it shows a cancelled-or-taken message whose button StatusDialogListener handles. In
 * both cases, status polling then stops.
 */
package com.gallano.djdriver.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;

import com.gartetia.taxi.core.CoreMisc;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gallano.djdriver.entity.OrderInfo;

class StatusRunnable implements Runnable {
    final CEDJDataBox payload;
    final StatusCallback callback;

    StatusRunnable(StatusCallback callback, CEDJDataBox payload) {
        this.callback = callback;
        this.payload = payload;
    }

    @Override
    public void run() {
        if (!this.callback.activity.isFinishing()) {
            ProgressDialog dialog = this.callback.activity.grabDialog;
            if (dialog != null && dialog.isShowing() && !this.callback.activity.isDestroyed() && !this.callback.activity.isFinishing()) {
                this.callback.activity.grabDialog.dismiss();
            }

            String message = "订单已取消！";
            if (payload.mPrimeOrderStatus == CoreMisc.TXOrderStatus.ORDER_STATUS_COMING) {
                message = " 订单已被其他司机接了！";
            }
            // 取消的单子变成进行中单子
            if (payload.mNewOrder != null) {
                final OrderInfo orderInfo = new OrderInfo();
                orderInfo.initWithCEDJOrderInfo(payload.mNewOrder);
                orderInfo.query_order = true;
                callback.activity.app.getAppState().setOrderInfo(callback.activity.getApplicationContext(), orderInfo);

                // What 0 is the activity's msgSuccess, so this order gets the full success
                // handling: the service notice, the list update and opening OrderDetailAct.
                callback.activity.handler.obtainMessage(0, orderInfo).sendToTarget();

            } else {
                callback.activity.alertDialog = new AlertDialog.Builder(callback.activity)
                        .setTitle("提示")
                        .setMessage(message).setPositiveButton("知道了", new StatusDialogListener(this)).show();
            }

            callback.activity.cancelPolling();
        }
    }
}
