/*
 * Fires on both gaining and losing focus, whatever the value of hasFocus.
 */
package com.gallano.djdriver.report.activity;

import android.view.View;

/**
 * Any focus change hides the soft keyboard (the time field is read-only).
 */
class GotoParkFocusListener implements View.OnFocusChangeListener {
    final BcSelfReportReturnCarGotoParkAct activity;

    GotoParkFocusListener(BcSelfReportReturnCarGotoParkAct activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // inputManager, rootLayout and its window token can each be missing, for example before
        // the view is attached, so the keyboard is hidden only when all three exist.
        if (activity.inputManager != null && activity.rootLayout != null
                && activity.rootLayout.getWindowToken() != null) {
            activity.inputManager.hideSoftInputFromWindow(activity.rootLayout.getWindowToken(), 0);
        }
    }
}
