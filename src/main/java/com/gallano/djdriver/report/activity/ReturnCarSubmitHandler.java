package com.gallano.djdriver.report.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.gartetia.taxi.core.CoreMsg;

/**
 * Result of "car returned": 200 drops the order's local car record and opens the fee step
 * (BcSelfReportCostAct, step 210); anything else shows the server's message.
 */
class ReturnCarSubmitHandler extends Handler {
    final BcSelfReportReturnCarAct activity;

    ReturnCarSubmitHandler(BcSelfReportReturnCarAct activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        if (activity.isFinishing()) {
            return;
        }
        if (msg.what == 200) {
            activity.carDbHelper.deleteByKey(activity.order6.order_id);
            activity.startActivity(new Intent(activity, BcSelfReportCostAct.class));
            activity.finish();
        } else {
            CoreMsg reply = (CoreMsg) msg.obj;
            String text = reply != null && !TextUtils.isEmpty(reply.mEventMsg) ? reply.mEventMsg : "提交失败，请重试";
            Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
        }
    }
}
