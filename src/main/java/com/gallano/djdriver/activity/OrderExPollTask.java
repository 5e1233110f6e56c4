/*
 * On each timer run, posts a code 3 tick to the activity handler. The counting and redrawing
 * happen in the handler's tick, not on the Timer thread.
 */
package com.gallano.djdriver.activity;

import java.util.TimerTask;

/**
 * Once-a-second countdown of the offered orders. It runs on the Timer thread, so it only posts the
 * tick (code 3) to the activity handler, which counts down and redraws on the UI thread.
 */
class OrderExPollTask extends TimerTask {
    final OrderEx activity;

    OrderExPollTask(OrderEx activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The handler exists from construction on, but the order list only after onCreate.
        if (activity.orderList != null) {
            activity.uiHandler.obtainMessage(3).sendToTarget();
        }
    }
}
