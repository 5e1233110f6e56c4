/*
 * Handles each status-poll reply for OldOnGoingOrderDetailAct. It acts only on resultCode 416 with
 * type 200 and a positive prime order id; once that order is no longer waiting, it drops the order
 * from the list and posts a StatusRunnable to the activity's handler, which runs it on the main
 * thread.
 */
package com.gallano.djdriver.activity;

import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.CoreMisc;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gallano.djdriver.selfcheck.OrderListUtil;

class StatusCallback implements ResultCallback {
    final OldOnGoingOrderDetailAct activity;

    StatusCallback(OldOnGoingOrderDetailAct activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(ApiResult result) {
        if (result.resultCode == 416) {
            if (result.resultType == 200) {
                CEDJDataBox payload = (CEDJDataBox) result.payload;
                if (payload.mPrimeOrderID > 0) {
                    if (payload.mPrimeOrderStatus != CoreMisc.TXOrderStatus.ORDER_STATUS_WAITING) {
                        OrderListUtil.removeOrder(activity.app, activity.orderInfo.order_id);
                        activity.handler.post(new StatusRunnable(this, payload));
                    }
                }
            }
        }
    }
}
