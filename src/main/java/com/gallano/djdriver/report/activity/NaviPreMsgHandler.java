/*
 * Main-thread dispatcher of the navigation screen, fed by NaviPreLocateRunnable (1) and
 * NaviPreStartRunnable (2).
 */
package com.gallano.djdriver.report.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/**
 * 1 (MSG_NAVI_UPDATE): redraws the distance and the walking route. 2: arrival accepted; stops the
 * timers and opens the get-car step (BcSelfReportGetCarAct, step 202).
 */
class NaviPreMsgHandler extends Handler {
    final BcSelfReportNaviPreAct activity;

    NaviPreMsgHandler(BcSelfReportNaviPreAct activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages that arrive after the activity began finishing are dropped.
        if (activity.isFinishing()) {
            return;
        }
        switch (msg.what) {
            case 1:
                // The route redraw needs the order, so ticks are skipped until it is loaded.
                if (activity.currentOrder != null) {
                    activity.refreshRoute();
                }
                break;
            case 2:
                // Both timers are cancelled before leaving, so their tasks stop posting to this
                // screen once the next step opens.
                activity.timer.cancel();
                activity.pollTimer.cancel();
                activity.startActivity(new Intent(activity, BcSelfReportGetCarAct.class));
                activity.finish();
                break;
            default:
                break;
        }
        super.handleMessage(msg);
    }
}
