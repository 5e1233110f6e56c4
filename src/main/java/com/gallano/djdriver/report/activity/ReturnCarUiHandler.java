package com.gallano.djdriver.report.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.gallano.djdriver.R;

/**
 * Redraws the pickup password and the plate from the refreshed order.
 */
class ReturnCarUiHandler extends Handler {
    final BcSelfReportReturnCarAct activity;

    ReturnCarUiHandler(BcSelfReportReturnCarAct activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (activity.isFinishing() || activity.order == null) {
            return;
        }
        TextView qujianCode = (TextView) activity.findViewById(R.id.qujian_code_v);
        if (qujianCode != null) {
            qujianCode.setText("取车密码:" + activity.order.password);
        }
        TextView plateNo = (TextView) activity.findViewById(R.id.plate_no_v);
        if (plateNo != null) {
            plateNo.setText(activity.order.user_plateno + " " + activity.order.car);
        }
    }
}
