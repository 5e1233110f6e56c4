/*
 * Holds a failed audit answer together with its activity, and when run posts a ToastRunnable to
 * the activity's UI thread.
 */
package com.gallano.djdriver.activity;

import com.gartetia.taxi.core.ApiResult;

class ResponseRunnable implements Runnable {
    final DriverRenZhengAct activity;
    final ApiResult result;

    ResponseRunnable(DriverRenZhengAct activity, ApiResult result) {
        this.activity = activity;
        this.result = result;
    }

    public void run() {
        this.activity.runOnUiThread(new ToastRunnable(this));
    }
}
