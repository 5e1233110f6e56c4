/*
 * Turns the grab reply into handler messages. On success it builds an OrderInfo from the reply's
 * new order and stores it in the app state before posting, so the handler and later screens see
 * the same order. The other branches pass the server's message text along as the message object.
 */
package com.gallano.djdriver.activity;

import com.gartetia.taxi.core.CoreMsg;
import com.gartetia.taxi.core.CoreMsgListener;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gallano.djdriver.entity.OrderInfo;

/**
 * Grab reply (as OnGoingOrderDetailAct.grabOrderCallback): 200 keeps the grabbed order in the app
 * state and hands it to the handler (code 0); 8011 means the order is gone (code 2); 8001 asks
 * to try again (code 4, then the grab is re-sent); anything else fails (code 1).
 */
class OrderExGrabCallback implements CoreMsgListener {
    final OrderEx activity;

    OrderExGrabCallback(OrderEx activity) {
        this.activity = activity;
    }

    @Override
    public void onCoreMsg(CoreMsg msg) {
        // A 200 reply without a CEDJDataBox holding mNewOrder falls through to the last branch and
        // is handled as a failure.
        if (msg.mEventCode == 200 && msg.mEventObject instanceof CEDJDataBox
                && ((CEDJDataBox) msg.mEventObject).mNewOrder != null) {
            CEDJDataBox box = (CEDJDataBox) msg.mEventObject;
            OrderInfo grabbed = new OrderInfo();
            grabbed.initWithCEDJOrderInfo(box.mNewOrder);
            activity.mainApp.appState.setOrderInfo(activity.getApplicationContext(), grabbed);
            activity.uiHandler.obtainMessage(0, grabbed).sendToTarget();
        } else if (msg.mEventCode == 8011) {
            activity.uiHandler.obtainMessage(2, msg.mEventMsg).sendToTarget();
        } else if (msg.mEventCode == 8001) {
            // Code 4 makes the handler start the idle timer if it is not running and show this
            // text in the progress dialog, which it does not dismiss.
            activity.uiHandler.obtainMessage(4, msg.mEventMsg).sendToTarget();
            // Retried after a second, off the UI thread.
            activity.uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Each retry starts a new thread with the same grabTask, and that task reads
                    // currentIndex when it runs.
                    new Thread(activity.grabTask).start();
                }
            }, 1000);
        } else {
            activity.uiHandler.obtainMessage(1, msg.mEventMsg).sendToTarget();
        }
    }
}
