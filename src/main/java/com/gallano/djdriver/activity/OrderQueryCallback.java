/*
 * Handles each status-query answer for OnGoingOrderDetailAct. Only an answer with resultCode 416
 * and type 200, whose box names a prime order id above 0 with a status other than waiting, is
 * acted on: the shown order is removed from the local list and OrderQueryResultTask is posted to
 * the screen's handler, which moves the rest to the main thread.
 */
package com.gallano.djdriver.activity;

import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.CoreMisc;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gallano.djdriver.selfcheck.OrderListUtil;

class OrderQueryCallback implements ResultCallback {
    final OnGoingOrderDetailAct activity;

    OrderQueryCallback(OnGoingOrderDetailAct activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(ApiResult result) {
        if (result.resultCode == 416 && result.resultType == 200) {
            CEDJDataBox box = (CEDJDataBox) result.payload;

            if (box.mPrimeOrderID > 0 && box.mPrimeOrderStatus != CoreMisc.TXOrderStatus.ORDER_STATUS_WAITING) {
                OrderListUtil.removeOrder(activity.app, activity.order.order_id);
                activity.uiHandler.post(new OrderQueryResultTask(this, box));
            }
        }
    }
}
