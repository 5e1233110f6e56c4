/*
 * Reports a failed audit answer on the UI thread. It dismisses the loading dialog when the dialog
 * is showing and its activity is alive, clears the submit flag, and toasts the server's message.
 */
package com.gallano.djdriver.activity;

import android.widget.Toast;

class ToastRunnable implements Runnable {

    final ResponseRunnable response;

    ToastRunnable(ResponseRunnable extraRunnable) {
        this.response = extraRunnable;
    }

    @Override
    public void run() {
        if (response.activity.loadingDialog != null && !response.activity.isFinishing() && response.activity.loadingDialog.isShowing() && !response.activity.isDestroyed()) {
            response.activity.loadingDialog.dismiss();
        }
        if (response.activity.submitPending) {
            response.activity.submitPending = false;
        }
        Toast.makeText(response.activity, response.result.message, Toast.LENGTH_SHORT).show();
    }
}
