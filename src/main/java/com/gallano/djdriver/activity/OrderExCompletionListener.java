/*
 * When the alert player finishes, clears the sounding flag and then starts the driver session,
 * unless the app is gone or the screen is finishing, so the session follows the sound.
 */
package com.gallano.djdriver.activity;

import android.media.MediaPlayer;

/**
 * The alert sound has ended: the voice notifier reads out the offers from here on.
 */
class OrderExCompletionListener implements MediaPlayer.OnCompletionListener {
    final OrderEx activity;

    OrderExCompletionListener(OrderEx activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        activity.soundPlaying = false;
        if (activity.mainApp != null && !activity.isFinishing()) {
            activity.mainApp.driverSession.start();
        }
    }
}
