/*
 * Click handler that picks a number from the loaded order and opens the dial prompt.
 */
package com.gallano.djdriver.report.activity;

import android.view.View;

import com.gartetia.taxi.core.djentity.CEDJOrder;
import com.gallano.djdriver.entity.ApiParams;

import java.util.ArrayList;

/**
 * Contact button of an order without a chat group: calls the group leader if there is one, else
 * the customer (as SelfReportBaseAct.initViews).
 */
class NoChatClickListener implements View.OnClickListener {
    final ZsSelfReportBaseAct activity;

    NoChatClickListener(ZsSelfReportBaseAct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ArrayList<CEDJOrder.GroupInfo> groupAdmin = activity.order.groupAdmin;
        // The group leader takes priority, and only the first admin is used. The customer's
        // user_mobile is dialled only when groupAdmin is null or empty.
        if (groupAdmin != null && !groupAdmin.isEmpty()) {
            ApiParams.showDialPrompt(activity.context, groupAdmin.get(0).mobile);
        } else {
            ApiParams.showDialPrompt(activity.context, activity.order.user_mobile);
        }
    }
}
