/*
 * Handles order-query replies from the core layer. Only successful query events that carry a
 * CEDJDataBox whose main order has a positive id and is no longer waiting go further. On the UI
 * thread it sets valid_time of the matching offers to zero, so they count as expired. It then
 * posts code 3, so the handler's tick moves to the next live offer or closes the screen.
 */
package com.gallano.djdriver.activity;

import com.gartetia.taxi.core.CoreMisc;
import com.gartetia.taxi.core.CoreMsg;
import com.gartetia.taxi.core.CoreMsgListener;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gallano.djdriver.entity.OrderInfo;

/**
 * Order-state replies of the refresh task (event 416, as in OrderQueryCallback): an offer that is
 * no longer waiting was taken by another driver or cancelled, so it is dropped from the list on
 * the UI thread, and the countdown tick (code 3) redraws or leaves the screen.
 */
class OrderExCoreCallback implements CoreMsgListener {
    final OrderEx activity;

    OrderExCoreCallback(OrderEx activity) {
        this.activity = activity;
    }

    @Override
    public void onCoreMsg(CoreMsg msg) {
        if (msg.mEventType != CoreMsg.KJC_EVT_TYPE_DJ_QUERYORDER || msg.mEventCode != 200
                || !(msg.mEventObject instanceof CEDJDataBox)) {
            return;
        }
        final CEDJDataBox box = (CEDJDataBox) msg.mEventObject;
        // An id of zero or below, or a status that is still waiting, leaves every offer as it is.
        if (box.mPrimeOrderID <= 0 || box.mPrimeOrderStatus == CoreMisc.TXOrderStatus.ORDER_STATUS_WAITING) {
            return;
        }
        // The list is changed on the handler's thread, the same thread the tick's countdown runs
        // on.
        activity.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (activity.orderList == null) {
                    return;
                }
                for (OrderInfo item : activity.orderList) {
                    if (item.order_id == box.mPrimeOrderID) {
                        // An expired entry is skipped by the countdown like any other.
                        item.valid_time = 0;
                    }
                }
                activity.uiHandler.obtainMessage(3).sendToTarget();
            }
        });
    }
}
