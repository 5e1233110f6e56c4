/*
 * Receives the codes posted by the grab callback, the core callback and the timer tasks, and
 * applies them on the handler's thread; once the activity is finishing it drops them all. Success
 * marks the driver WORKING, tells BroadcastListenerService about the order and hands over to
 * acceptOrder. A failure stops the idle timer and waits behind a dialog, and a gone order leaves
 * the screen. A tick counts the offers down, and a retry request starts the idle timer.
 */
package com.gallano.djdriver.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.gallano.djdriver.entity.OrderInfo;
import com.gallano.djdriver.service.BroadcastListenerService;

/**
 * UI side of the order screen. The codes are OrderEx's codeNone..codeFour (0-4):
 * 0 grab succeeded, 1 grab failed, 2 order gone, 3 countdown tick, 4 server asks to retry.
 */
class OrderExHandler extends Handler {
    final OrderEx activity;

    OrderExHandler(OrderEx activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages can still arrive while the screen is closing; dropping them keeps dialogs and
        // toasts off a finishing activity.
        if (activity.isFinishing()) {
            return;
        }
        switch (msg.what) {
            case 0:
                dismissProgress();
                OrderInfo order = (OrderInfo) msg.obj;
                // The status is set before the service is told and before acceptOrder runs.
                activity.mainApp.appState.setDriverStatus(activity, activity.tag, "WORKING");
                Toast.makeText(activity, "接单成功", Toast.LENGTH_SHORT).show();
                notifyService(order);
                activity.acceptOrder();
                break;
            case 1:
                dismissProgress();
                activity.cancelIdleTimer();
                // Holds the countdown back until the driver has closed the failure dialog.
                activity.orderFlag = true;
                new AlertDialog.Builder(activity)
                        .setTitle("提示")
                        .setMessage(msg.obj == null ? "抢单失败" : (String) msg.obj)
                        .setPositiveButton("确定", activity.dialogListener)
                        .setCancelable(false)
                        .show();
                break;
            case 2:
                dismissProgress();
                activity.cancelIdleTimer();
                if (msg.obj != null) {
                    Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                }
                // Unlike a failure, a gone order ends the screen at once, without looking for
                // another offer.
                activity.exitOrder();
                break;
            case 3:
                tick();
                break;
            case 4:
                // timerRunning keeps the same task from being scheduled again when a later retry
                // reply posts code 4 once more. The flag is set even when schedule threw.
                if (!activity.timerRunning) {
                    try {
                        activity.idleTimer.schedule(activity.idleTask, 10, 3000);
                    } catch (Exception e) {
                        // a TimerTask can be scheduled once only
                    }
                    activity.timerRunning = true;
                }
                if (msg.obj != null && activity.progressDialog != null) {
                    activity.progressDialog.setMessage((String) msg.obj);
                }
                break;
            default:
                break;
        }
    }

    private void dismissProgress() {
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
    }

    private void notifyService(OrderInfo order) {
        try {
            Intent service = new Intent();
            service.putExtra("grab_order_success", true);
            // Only true flags are added, so for an order that is not a query order, or whose
            // is_youtui is not 1, the service finds that extra missing.
            if (order.query_order) {
                service.putExtra("query_order", true);
            }
            if (order.is_youtui == 1) {
                service.putExtra("order_youtui", true);
            }
            // The order type is sent as its enum ordinal, so the service reads a position in that
            // enum, not a name.
            service.putExtra("order_type", order.order_type.ordinal());
            service.setClass(activity, BroadcastListenerService.class);
            // From Android 8 (API 26) the code uses startForegroundService; older versions use
            // startService.
            if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
                activity.startForegroundService(service);
            } else {
                activity.startService(service);
            }
        } catch (Exception e) {
            // A failure to start the service is printed and swallowed, so acceptOrder still runs.
            e.printStackTrace();
        }
    }

    /**
     * Counts every offer down by a second. While a grab is in flight or its failure dialog is open
     * (orderFlag) nothing expires; when the order on screen runs out the next live one is shown,
     * and with none left the screen closes.
     */
    private void tick() {
        // An absent or empty list has nothing to count down and nothing to switch to.
        if (activity.orderList == null || activity.orderList.isEmpty()) {
            return;
        }
        // grabbing is read before the countdown. Offers still lose a second each during a grab,
        // but no switch, redraw or exit happens until it ends.
        boolean grabbing = activity.orderFlag
                || (activity.progressDialog != null && activity.progressDialog.isShowing());
        for (OrderInfo item : activity.orderList) {
            if (item.valid_time > 0) {
                item.valid_time--;
            }
        }
        if (grabbing) {
            return;
        }
        // The current offer is replaced when the index is out of range or its time has run out.
        // Example: times [1, 6, 4] become [0, 5, 3] after the countdown, so currentIndex 0 moves
        // to 1.
        if (activity.currentIndex < 0 || activity.currentIndex >= activity.orderList.size()
                || activity.orderList.get(activity.currentIndex).valid_time <= 0) {
            int next = -1;
            for (int i = 0; i < activity.orderList.size(); i++) {
                if (activity.orderList.get(i).valid_time > 0) {
                    next = i;
                    break;
                }
            }
            if (next < 0) {
                activity.exitOrder();
                return;
            }
            activity.currentIndex = next;
            if (activity.orderAdapter != null) {
                activity.orderAdapter.notifyDataSetChanged();
            }
        }
        // currentIndex is valid here: it either passed the check above or was just set to a live
        // offer.
        if (activity.countdownView != null) {
            activity.countdownView.setText(activity.orderList.get(activity.currentIndex).valid_time + "秒");
        }
    }
}
