/*
 * Reacts to two broadcast actions by name: the update action redraws the offer list through the
 * adapter, and the invalid-user action leaves the order screen through exitOrder. Any other action
 * is ignored.
 */
package com.gallano.djdriver.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * update_ui_action redraws the offer list; invalid_user_action (the driver was logged out) closes
 * the order screen.
 */
class OrderExUpdateReceiver extends BroadcastReceiver {
    final OrderEx activity;

    OrderExUpdateReceiver(OrderEx activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("update_ui_action".equals(action)) {
            // The adapter may not be set yet, and then the redraw is skipped.
            if (activity.orderAdapter != null) {
                activity.orderAdapter.notifyDataSetChanged();
            }
        } else if ("invalid_user_action".equals(action)) {
            activity.exitOrder();
        }
    }
}
