/*
 * Click handler that dials the first entry of the order's groupAdmin list.
 */
package com.gallano.djdriver.report.activity;

import android.view.View;

import com.gartetia.taxi.core.djentity.CEDJOrder;
import com.gallano.djdriver.entity.ApiParams;

import java.util.ArrayList;

/**
 * Contact button of an order with a chat group: calls the group leader (as the group branch of
 * SelfReportBaseAct.initViews).
 */
class ChatClickListener implements View.OnClickListener {
    final ZsSelfReportBaseAct activity;

    ChatClickListener(ZsSelfReportBaseAct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ArrayList<CEDJOrder.GroupInfo> groupAdmin = activity.order.groupAdmin;
        // With a null or empty list the click does nothing: unlike NoChatClickListener, there is
        // no fallback to the customer's number. Only the admin at index 0 is ever offered.
        if (groupAdmin != null && !groupAdmin.isEmpty()) {
            ApiParams.showDialPrompt(activity.context, groupAdmin.get(0).mobile);
        }
    }
}
