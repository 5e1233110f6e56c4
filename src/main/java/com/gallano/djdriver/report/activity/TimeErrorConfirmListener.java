/*
 * Positive button of the time-error dialog.
 */
package com.gallano.djdriver.report.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * OK of the time-error dialog (as in SelfReportBaseAct): tells listeners of the time error, opens
 * the date settings and leaves the report screen.
 */
class TimeErrorConfirmListener implements DialogInterface.OnClickListener {
    final ZsSelfReportBaseAct activity;

    TimeErrorConfirmListener(ZsSelfReportBaseAct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // An exception from the broadcast or from starting settings, such as no activity handling
        // the date-settings action, is printed and the remaining steps are skipped, so the report
        // screen stays open.
        try {
            // A plain broadcast with the action string "time_error"; any registered receivers
            // decide how to react.
            activity.sendBroadcast(new Intent("time_error"));
            Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
            activity.startActivity(intent);
            activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
