/*
 * Builds the fee text from the order it was created with and shows it in a dialog, unless the
 * activity is finishing.
 */
package com.gallano.djdriver.activity;

import android.app.AlertDialog;
import android.view.View;

import com.gallano.djdriver.entity.OrderInfo;

/**
 * Fee line of a league order: shows what this order pays the league (commission, fixed price).
 */
class OrderExFeeClickListener implements View.OnClickListener {
    final OrderEx activity;
    final OrderInfo order;

    OrderExFeeClickListener(OrderEx activity, OrderInfo order) {
        this.activity = activity;
        this.order = order;
    }

    @Override
    public void onClick(View v) {
        // Example: yongjin 10 and one_origin 50 give the commission part with 10% and the
        // fixed-price part with 50, joined by a comma. With neither above zero, the league-order
        // label is shown alone.
        StringBuilder text = new StringBuilder();
        if (order.yongjin > 0) {
            text.append("佣金").append(order.yongjin).append("%");
        }
        if (order.one_origin > 0) {
            if (text.length() > 0) {
                text.append("，");
            }
            text.append("一口价").append(order.one_origin);
        }
        if (text.length() == 0) {
            text.append("联盟订单");
        }
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("收费说明")
                .setMessage(text.toString())
                .setPositiveButton("知道了", null)
                .show();
    }
}
