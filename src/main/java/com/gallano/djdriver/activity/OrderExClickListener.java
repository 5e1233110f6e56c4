/*
 * Routes the order screen's button clicks by view id to OrderEx, reading and changing the
 * activity's shared fields directly. The grab button acts only when the agreement box is ticked
 * and currentIndex points inside orderList. The voice button switches between stopping and
 * starting sound on the alert player and the driver session.
 */
package com.gallano.djdriver.activity;

import android.view.View;
import android.widget.Toast;

import com.gallano.djdriver.R;

/**
 * Buttons of the order screen: back leaves, the voice button replays or stops the order sound,
 * the grab button takes the order on screen once the agreement is ticked, and the agreement link
 * shows the agreement.
 */
class OrderExClickListener implements View.OnClickListener {
    final OrderEx activity;

    OrderExClickListener(OrderEx activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                activity.exitOrder();
                break;
            case R.id.voice_ibtn:
                toggleVoice();
                break;
            case R.id.strive_btn:
                if (activity.agreementCheckBox.isChecked()) {
                    // The range check keeps a grab from starting when no offer is current, for
                    // example when currentIndex is -1 or past the end of orderList.
                    if (activity.currentIndex >= 0 && activity.currentIndex < activity.orderList.size()) {
                        activity.grabOrder(activity.orderList.get(activity.currentIndex));
                    }
                } else {
                    Toast.makeText(activity, "请先阅读并同意协议", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.aggrement_show:
                activity.dialCustomer();
                break;
            default:
                break;
        }
    }

    private void toggleVoice() {
        // The player counts as busy only when it exists and soundPlaying is set; this class and
        // the completion listener keep that flag.
        boolean playerBusy = activity.alertPlayer != null && activity.soundPlaying;
        if (playerBusy || activity.mainApp.driverSession.started) {
            // Stop whichever source is sounding.
            if (playerBusy) {
                activity.alertPlayer.pause();
                // Rewinding after the pause makes the next start replay from the beginning.
                activity.alertPlayer.seekTo(0);
                activity.soundPlaying = false;
            }
            // The session is stopped in both stop cases, so this press leaves both sources silent.
            activity.mainApp.driverSession.stop();
        } else if (activity.alertPlayer != null) {
            activity.alertPlayer.seekTo(0);
            activity.alertPlayer.start();
            activity.soundPlaying = true;
        } else {
            activity.mainApp.driverSession.start();
        }
    }
}
