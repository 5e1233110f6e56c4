/*
 * Starts driving an order and routes the driver to the right self-report screen. navigateToOrder
 * runs only for orders flagged jump_togo. It stamps ready and navigation start times and positions
 * into SelfReportPrefs, resets the per-order report state, starts StatusReporter, sends a
 * goto-point update on a background thread, and opens SelfReportNaviPreAct without waiting for
 * that call. openReportPage reads the stored report state and driving order id. It refuses while
 * another order is mid-report, and otherwise opens the activity that matches the state.
 */
package com.gallano.djdriver.util;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.gartetia.taxi.core.ApiDispatcher;
import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.djentity.CEDJBase;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.entity.ApiParams;
import com.gallano.djdriver.entity.OrderInfo;
import com.gallano.djdriver.report.activity.SelfReportCheckOutAct;
import com.gallano.djdriver.report.activity.SelfReportCostAct;
import com.gallano.djdriver.report.activity.SelfReportDrivingAct;
import com.gallano.djdriver.report.activity.SelfReportNaviPreAct;
import com.gallano.djdriver.report.activity.SelfReportStartAct;
import com.gallano.djdriver.report.activity.SelfReportStartConfirmAct;

import java.util.ArrayList;

public class OrderNavigator {
    
    public static void navigateToOrder(final Context context, final MainApp app) {
        // Cleared before the jump_togo check, so it is reset even when the method returns early.
        app.appState.isGuideShown = false;
        final OrderInfo order = app.getAppState().getOrderInfo();
        // Orders without jump_togo leave every stored report value untouched.
        if (!order.jump_togo) {
            return;
        }
        final String orderId = String.valueOf(order.order_id);
        // Both times are stored in whole seconds since the epoch.
        SelfReportPrefs.setSelfReportReadyTime(context, System.currentTimeMillis() / 1000);
        SelfReportPrefs.setSelfReportNaviStartTime(context, System.currentTimeMillis() / 1000);
        SelfReportPrefs.setSelfReportReadyLoc(context, app.appState.getDriverGeo().mPosition);
        // A failure while storing order_time is printed and skipped, so navigation still proceeds.
        try {
            SelfReportPrefs.setSelfReportRealOrderTime(context, order.order_time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Must run before the track and timer resets below so that the new order id is current
        // while its data is being cleared.
        resetReportState(context, orderId);
        // 默认数据还原为当前车位置
        SelfReportPrefs.setSelfCheckOutStartLoc(context, app.appState.getDriverGeo().mPosition);
        app.appState.bearing = order.r_lat;
        app.appState.heading = order.r_lng;
        StatusReporter.getInstance().start(app, order.order_id);
        // Starts each order with an empty navigation track, a zero navigation time and an
        // uninitialised wait start.
        SelfReportPrefs.saveNaviTrack(context, new ArrayList<>());
        SelfReportPrefs.setSelfReportNaviTime(context, 0);
        SelfReportPrefs.setWaitStartTimeInit(context, false);
        // The network call runs off the caller's thread and its result is ignored, so a failed
        // update neither blocks nor cancels navigation. Longitude is passed before latitude, and
        // the time is in seconds.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiDispatcher.getInstance().editOrder(new ResultCallback() {
                    @Override
                    public void onResult(ApiResult result) {
                    }
                }, app.appConfig, ApiParams.buildGotoPointParams(
                        app.getAppState().partner.mToken,
                        order.order_id, String.valueOf(app.appState.lastLatLng.longitude),
                        String.valueOf(app.appState.lastLatLng.latitude), 
                        String.valueOf(System.currentTimeMillis()/1000), null, 
                        app.appState.getDriverGeo().mPosition, 
                        null, null, null, null));
            }
        }).start();
        // Opens the navigation screen straight away, without waiting for editOrder to finish.
        Intent intent = new Intent(context, SelfReportNaviPreAct.class);
        intent.putExtra("order_id", order.order_id);
        context.startActivity(intent);
    }

    /**
     * Makes orderId the driving order, clears the wait detail, zeroes both track indexes and marks
     * self-reporting as active.
     */
    private static void resetReportState(Context context, final String orderId) {
        SelfReportPrefs.setDrivingOrderId(context, orderId);
        SelfReportPrefs.setWaitDetail(context, "");
        SelfReportPrefs.setRealTrackInd(context, 0);
        SelfReportPrefs.setNavRealTrackInd(context, 0);
        SelfReportPrefs.setSelfReporting(context, true);
    }

    public static void openReportPage(Context context,MainApp app, OrderInfo order, boolean isNotification) {
        CEDJBase.OrderType orderType;
        int orderId;
        Intent intent = null;
        orderType = order.order_type;
        orderId = order.order_id;
        final String orderIdStr = String.valueOf(orderId);
        // With no report in progress, the state is reset to this order and the start page opens.
        if (!SelfReportPrefs.isSelfReporting(context, app)) {
            resetReportState(context, orderIdStr);
            intent = new Intent(context, SelfReportStartAct.class);
            intent.putExtra("order_id", orderId);
            context.startActivity(intent);
        } else if (SelfReportPrefs.isSelfReporting(context, app)) {
            int reportState = SelfReportPrefs.getSelfReportState(context);
            // Any of the listed states counts as a report in progress. If its stored order id
            // differs from this one, the user is told which order to finish first and nothing
            // opens; for example, state 4 for order "15" blocks a request for order 20.
            if ((reportState == 3 || reportState == 2 || reportState == 4
                    || reportState == 5 || reportState == 6 || reportState == 7
                    || reportState == 100 || reportState == 102 || reportState == 101
                    || reportState == 103 || reportState == 104 || reportState == 200
                    || reportState == 201 || reportState == 202 || reportState == 203
                    || reportState == 204 || reportState == 205 || reportState == 206
                    || reportState == 213 || reportState == 207 || reportState == 208
                    || reportState == 209 || reportState == 210 || reportState == 211
                    || reportState == 212) && !orderIdStr.equals(SelfReportPrefs.getDrivingOrderId(context))) {
                Toast.makeText(
                            context,
                            "当前有一个报单，单号 " + 
                            SelfReportPrefs.getDrivingOrderId(context) + "，请先完成该报单!",
                            Toast.LENGTH_LONG).show();
                return;
            }
            // In state 1 a different order simply takes over the stored driving order id, so the
            // start page opens for the new order.
            if (reportState == 1 && !orderIdStr.equals(SelfReportPrefs.getDrivingOrderId(context))) { // 跳过换单号
                SelfReportPrefs.setDrivingOrderId(context, orderIdStr);
                reportState = 1;
            }
            // States map to screens: 1 is start, 2 navigation, 3 start confirm, 4 and 5 driving, 6
            // cost and 7 checkout. Any other state, including the 100s and 200s for the same
            // order, falls back to the start page.
            if (reportState == 1) {
                intent = new Intent(context, SelfReportStartAct.class);
                intent.putExtra("order_id", orderId);
            } else if (reportState == 2) {
                intent = new Intent(context, SelfReportNaviPreAct.class);
                intent.putExtra("order_id", orderId);
            } else if (reportState == 3) {
                intent = new Intent(context, SelfReportStartConfirmAct.class);
                intent.putExtra("order_id", orderId);
            } else if (reportState == 4 || reportState == 5) {
                intent = new Intent(context, SelfReportDrivingAct.class);
                intent.putExtra("order_id", orderId);
            } else if (reportState == 6) {
                intent = new Intent(context, SelfReportCostAct.class);
                intent.putExtra("order_id", orderId);
            } else if (reportState == 7) {
                intent = new Intent(context, SelfReportCheckOutAct.class);
                intent.putExtra("order_id", orderId);
            } else {
                intent = new Intent(context, SelfReportStartAct.class);
                intent.putExtra("order_id", orderId);
            }
            context.startActivity(intent);
        } else {
            if (!isNotification) {
                Toast.makeText(
                        context,
                        "当前有一个报单，单号 "
                                + SelfReportPrefs.getDrivingOrderId(context) + "，请先完成该报单!",
                        Toast.LENGTH_LONG).show();

            }
            return;
        }
    }
    
}
