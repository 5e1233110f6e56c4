package com.gallano.djdriver.report.activity;

import com.gartetia.taxi.core.CoreMsg;
import com.gartetia.taxi.core.CoreMsgListener;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gallano.djdriver.entity.OrderInfo;

/**
 * Pending-order reply (408 with code 200): the fresh copy of the order on screen replaces both
 * order6 and the base class's order, and uiHandler redraws (as onCoreMsg of the navigation
 * screens).
 */
class ReturnCarCoreListener implements CoreMsgListener {
    final BcSelfReportReturnCarAct activity;

    ReturnCarCoreListener(BcSelfReportReturnCarAct activity) {
        this.activity = activity;
    }

    @Override
    public void onCoreMsg(CoreMsg msg) {
        if (msg.mEventType != 408 || msg.mEventCode != 200 || !(msg.mEventObject instanceof CEDJDataBox)) {
            return;
        }
        CEDJDataBox box = (CEDJDataBox) msg.mEventObject;
        if (box.mPendingOrderList == null || activity.order6 == null) {
            return;
        }
        for (int i = 0; i != box.mPendingOrderList.size(); ++i) {
            OrderInfo fresh = new OrderInfo();
            fresh.initWithCEDJOrderInfo(box.mPendingOrderList.get(i));
            if (fresh.order_id == activity.order6.order_id) {
                activity.order6 = fresh;
                activity.order = fresh;
                break;
            }
        }
        activity.uiHandler.obtainMessage(1).sendToTarget();
    }
}
