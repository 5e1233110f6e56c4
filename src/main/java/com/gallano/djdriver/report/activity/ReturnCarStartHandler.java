package com.gallano.djdriver.report.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.gartetia.taxi.core.CoreMsg;
import com.gallano.djdriver.util.SelfReportSP;

/**
 * Result of the return-car start (step 206) report (message what = reply code): 200 marks the step reported, keeps the
 * start time and opens the next step; anything else shows the server's message.
 */
class ReturnCarStartHandler extends Handler {
    final BcSelfReportReturnCarStartAct activity;

    ReturnCarStartHandler(BcSelfReportReturnCarStartAct activity) {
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
            // 1 is stateReported.
            activity.stateFlag = 1;
            SelfReportSP.setSelfReportNaviTime(activity, System.currentTimeMillis() / 1000);
            activity.startActivity(new Intent(activity, BcSelfReportReturnCarNaviParkAct.class));
            activity.finish();
        } else {
            CoreMsg reply = (CoreMsg) msg.obj;
            String text = reply != null && !TextUtils.isEmpty(reply.mEventMsg) ? reply.mEventMsg : "提交失败，请重试";
            Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
        }
    }
}
