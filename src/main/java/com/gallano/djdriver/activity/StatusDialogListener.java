/*
 * Handles the button on StatusRunnable's dialog. When the status is COMING and the order was an
 * assigned push, submitGrab sends pushCancel and grabCallback later closes the screen; otherwise
 * the activity finishes at once.
 */
package com.gallano.djdriver.activity;

import android.content.DialogInterface;

import com.gartetia.taxi.core.CoreMisc;

class StatusDialogListener implements DialogInterface.OnClickListener {
    final StatusRunnable runnable;

    StatusDialogListener(StatusRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.runnable.payload.mPrimeOrderStatus == CoreMisc.TXOrderStatus.ORDER_STATUS_COMING) {
            if (this.runnable.callback.activity.orderInfo.assign_push) {
                this.runnable.callback.activity.submitGrab();
                return;
            }
        }
        this.runnable.callback.activity.finish();
    }
}
