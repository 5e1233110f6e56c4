package com.gallano.djdriver.report.activity;

import android.widget.Toast;

import com.gartetia.taxi.core.CoreMsg;
import com.gartetia.taxi.core.CoreMsgListener;

/**
 * Reply of the arrival report (as pendingListener of the return-car navigation): 200 lets the
 * driver arrive and starts the next step, 403 is a repeated submission, anything else means the
 * server is busy. The reply comes off the UI thread.
 */
class NaviPreDataListener implements CoreMsgListener {
    final BcSelfReportNaviPreAct activity;

    NaviPreDataListener(BcSelfReportNaviPreAct activity) {
        this.activity = activity;
    }

    @Override
    public void onCoreMsg(final CoreMsg msg) {
        // All handling moves to the UI thread because it touches the dialog, shows toasts and may
        // start the next screen.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                    activity.progressDialog.dismiss();
                }
                // arrived is set before startRunnable runs, so repeated arrive taps are ignored
                // while NaviPreMsgHandler processes message 2. startRunnable is called directly,
                // because it only posts to msgHandler.
                if (msg.mEventCode == 200) {
                    activity.arrived = true;
                    Toast.makeText(activity.activityContext, "系统已允许您到达预约位置了", Toast.LENGTH_SHORT).show();
                    activity.startRunnable.run();
                } else if (msg.mEventCode == 403) {
                    // A 403 leaves arrived as it was.
                    Toast.makeText(activity.activityContext, "不要重复提交", Toast.LENGTH_SHORT).show();
                } else {
                    // Any other code resets arrived so the driver can submit the arrival again.
                    activity.arrived = false;
                    Toast.makeText(activity.activityContext, "系统忙，请稍后再试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
