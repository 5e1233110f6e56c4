/*
 * Receives the callbacks of ParkTimePicker for the go-to-park screen.
 */
package com.gallano.djdriver.report.activity;

import android.text.format.DateFormat;

import com.gallano.djdriver.widget.ParkTimePicker;

/**
 * Time picker of the go-to-park screen: a picked time goes into the time field; OK sends the
 * report like the confirm button.
 */
class GotoParkTimeListener implements ParkTimePicker.ParkTimePickerListener {
    final BcSelfReportReturnCarGotoParkAct activity;

    GotoParkTimeListener(BcSelfReportReturnCarGotoParkAct activity) {
        this.activity = activity;
    }

    @Override
    public void onPicked(int pickType, String timeText, long timeInMillis) {
        if (activity.timeEdit != null) {
            // Only timeInMillis is used; pickType and timeText are ignored. The report does not
            // read this field, because GotoParkRunnable sends the current clock time instead.
            activity.timeEdit.setText(DateFormat.format("yyyy-MM-dd kk:mm", timeInMillis));
        }
    }

    @Override
    public void onPositiveClicked() {
        if (activity.progressDialog != null) {
            activity.progressDialog.show();
        }
        // Unlike GotoParkConfirmListener, this path null-checks the progress dialog, but the
        // report is queued either way.
        activity.mainApp.appState.executor.execute(activity.reloadRunnable);
    }
}
