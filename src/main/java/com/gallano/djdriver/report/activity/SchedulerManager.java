package com.gallano.djdriver.report.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.gallano.djdriver.entity.OrderInfo;

/**
 * Moves a delivery (ZhiSong) self-report order on to its next screen once a step has been
 * confirmed and its page status saved: the start step goes on to the walk to the pick-up point,
 * the pick-up step to the delivery navigation. The next screen reads the order id from the report
 * preferences, as every Zs screen does.
 */
public class SchedulerManager {

    private static SchedulerManager instance;

    private Context context;
    private int lastOrderId;

    private SchedulerManager() {
    }

    /** The shared manager; context is the screen that confirmed its step. */
    public static synchronized SchedulerManager getInstance(Context context) {
        if (instance == null) {
            instance = new SchedulerManager();
        }
        instance.context = context;
        return instance;
    }

    /** Opens the step that follows the confirming screen; does nothing for other screens. */
    public void schedule(OrderInfo order) {
        if (context == null) {
            return;
        }
        Class<?> next = nextStep(context.getClass());
        if (next == null) {
            return;
        }
        if (order != null) {
            lastOrderId = order.order_id;
        }
        Intent intent = new Intent(context, next);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Id of the last order scheduled, 0 when none. */
    public int getLastOrderId() {
        return lastOrderId;
    }

    static Class<?> nextStep(Class<?> step) {
        if (ZsSelfReportStartAct.class.isAssignableFrom(step)) {
            return ZsSelfReportNaviPreAct.class;
        }
        if (ZsSelfReportQujianAct.class.isAssignableFrom(step)) {
            return ZsSelfReportPaiJianNaviAct.class;
        }
        return null;
    }
}
