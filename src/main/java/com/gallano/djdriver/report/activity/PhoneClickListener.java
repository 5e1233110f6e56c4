/*
 * Makes the same choice as NoChatClickListener: the label's text is never read, and only the
 * groupAdmin list decides who is called.
 */
package com.gallano.djdriver.report.activity;

import android.view.View;

import com.gartetia.taxi.core.djentity.CEDJOrder;
import com.gallano.djdriver.entity.ApiParams;

import java.util.ArrayList;

/**
 * Phone label: "组长电话" calls the group leader, "电话" the customer.
 */
class PhoneClickListener implements View.OnClickListener {
    final ZsSelfReportBaseAct activity;

    PhoneClickListener(ZsSelfReportBaseAct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ArrayList<CEDJOrder.GroupInfo> groupAdmin = activity.order.groupAdmin;
        // For example, an order with two admins calls the one at index 0, while an empty list
        // falls back to the customer.
        if (groupAdmin != null && !groupAdmin.isEmpty()) {
            ApiParams.showDialPrompt(activity.context, groupAdmin.get(0).mobile);
        } else {
            ApiParams.showDialPrompt(activity.context, activity.order.user_mobile);
        }
    }
}
