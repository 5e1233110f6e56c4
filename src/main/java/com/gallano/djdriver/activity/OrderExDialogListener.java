/*
 * Runs after the grab-failure dialog is closed. It clears orderFlag so the tick can switch offers
 * again, points currentIndex at the first offer with time left and redraws the list. With no offer
 * left, it leaves through exitOrder. The search starts from the top of the list, not from the
 * failed offer.
 */
package com.gallano.djdriver.activity;

import android.content.DialogInterface;

import com.gallano.djdriver.entity.OrderInfo;

/**
 * Closes the grab-failure dialog and goes on with the next live offer, or leaves when none is
 * left.
 */
class OrderExDialogListener implements DialogInterface.OnClickListener {
    final OrderEx activity;

    OrderExDialogListener(OrderEx activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.orderFlag = false;
        for (int i = 0; i < activity.orderList.size(); i++) {
            OrderInfo item = activity.orderList.get(i);
            if (item.valid_time > 0) {
                activity.currentIndex = i;
                if (activity.orderAdapter != null) {
                    activity.orderAdapter.notifyDataSetChanged();
                }
                return;
            }
        }
        activity.exitOrder();
    }
}
