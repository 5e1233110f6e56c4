/*
 * Runs the screen a driver uses while travelling to the return-car point of a self-reported order.
 * On creation it loads the order from UnreportedOrderStore using the order id and driver id held
 * in preferences and app state. It writes self-report flags to SelfReportSP, listens for location
 * broadcasts, and starts two timers: a one-second tick that redraws elapsed time and a ten-second
 * poll for pending orders through CoreLayer. The map shows a walking route from the driver's
 * position to the order's r_lat/r_lng point, redrawn on each location broadcast. Pending-order
 * replies in onCoreMsg swap in a fresh copy of the current order. The arrived flag links the
 * confirmation dialog, the time display and the start button.
 */
package com.gallano.djdriver.report.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetia.taxi.core.CoreData;
import com.gartetia.taxi.core.CoreLayer;
import com.gartetia.taxi.core.CoreMsgListener;
import com.gartetia.taxi.core.CoreMsg;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gallano.djdriver.R;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.order.UnreportedOrderStore;
import com.gallano.djdriver.entity.AppUtils;
import com.gallano.djdriver.entity.OrderInfo;
import com.gallano.djdriver.entity.DrivingLocDataC;

import com.gallano.djdriver.util.DistanceFormatter;
import com.gallano.djdriver.util.SelfReportSP;
import com.gallano.djdriver.util.TimeUtil;
import com.gallano.djdriver.widget.MapAppChooserDialog;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.gallano.djdriver.util.MapAppFinder;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BcSelfReportReturnCarNaviAct extends ZsSelfReportBaseAct implements CoreMsgListener, OnGetRoutePlanResultListener {
    /**
     * Simple class name, used as the log tag in updateDistanceText and onResume.
     */
    final String tag = getClass().getSimpleName();
    /**
     * Kept as a field so anonymous listeners and inner classes can pass this activity as a Context
     * without qualifying it.
     */
    Context activityContext;
    MainApp mainApp;
    OrderInfo orderInfo;
    private UnreportedOrderStore orderDao;

    private View naviView;
    private TextView timeText;
    private TextView distanceText;
    private View startButton;
    ProgressDialog progressDialog;
    BaiduMap baiduMap;
    RoutePlanSearch routePlanSearch = null;

    NaviPreReceiver naviPreReceiver;
    Timer timer = new Timer();
    TickTask tickTask = new TickTask();
    /**
     * startTime is wall-clock milliseconds, while naviStartTime is read from preferences and
     * subtracted from currentTimeMillis()/1000, so it is treated as seconds.
     */
    long startTime = 0;
    long naviStartTime = 0;
    long lastTime = 0;

    /**
     * Both strings are filled only by releaseScreenLock, from the stored input distance and the
     * seconds since naviStartTime.
     */
    private String distanceKm = "";
    private String elapsedSeconds = "";
    /**
     * Set true as soon as the arrival dialog opens and reset only by its cancel button or a dialog
     * cancel; while true the time text is frozen and the start button does nothing.
     */
    boolean arrived = false;

    class NaviPreReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("location_navi_pre_action")) {
                // The preference flag is set true in onCreate before registration, so broadcasts
                // are acted on from the first one received.
                if (SelfReportSP.getIsNaviPre(activityContext)) {
                    updateDistanceText();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: loadOrder must fill orderInfo before initViews, because initViews,
        // initMap and planWalkingRoute all read it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_bc_self_report_return_car_navi);
        mainApp = (MainApp) getApplication();
        activityContext = this;
        initContactViews();
        loadOrder();
        initViews();

        // These preference writes happen before the receiver is registered, so NaviPreReceiver's
        // flag check already passes for the first broadcast.
        SelfReportSP.setIsNaviPre(activityContext, true);
        SelfReportSP.setSelfReportState(activityContext, 208);

        SelfReportSP.setIsSelfReporting(activityContext, true);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("location_navi_pre_action");
        naviPreReceiver = new NaviPreReceiver();
        registerReceiver(naviPreReceiver, intentFilter);

        initContent();
    }

    private void initViews() {
        naviView = findViewById(R.id.navi_v);
        naviView.setOnClickListener(clickListener);

        timeText = (TextView) findViewById(R.id.navi_time);
        distanceText = (TextView) findViewById(R.id.navi_dis);

        TextView locText = (TextView) findViewById(R.id.custom_loc);
        if (orderInfo != null) {
            locText.setText(orderInfo.startloc);
        }

        startButton = findViewById(R.id.start_btn);
        startButton.setOnClickListener(clickListener);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在提交，请稍等...");

        // initMap must run before updateDistanceText, which clears baiduMap and replans through
        // routePlanSearch.
        initMap();

        refreshUnreadCount();
        updateDistanceText();

        // finish() does not stop the rest of onCreate, so this second null check keeps the tick
        // timer from starting for a missing order.
        if (orderInfo == null) {
            Toast.makeText(activityContext, "请重新进入", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            showRemarkIfAny();
            // The first tick fires after 10 ms, then every 1000 ms on the timer thread; TickTask
            // only posts a message, so view updates happen on the handler's thread.
            timer.schedule(tickTask, 10, 1000);
        }

    }

    /**
     * Only ever makes the remark view visible; once shown it stays visible even if a later order
     * copy has no discountdesc.
     */
    final void showRemarkIfAny() {
        if (orderInfo != null && !TextUtils.isEmpty(orderInfo.discountdesc)) {
            findViewById(R.id.beizhu_v).setVisibility(View.VISIBLE);
        }
    }

    private void initMap() {
        MapView mapView = (MapView) findViewById(R.id.navi_map_v);
        baiduMap = mapView.getMap();
        baiduMap.setMyLocationEnabled(true);
        routePlanSearch = RoutePlanSearch.newInstance();
        // Walking route results come back to onGetWalkingRouteResult on this activity.
        routePlanSearch.setOnGetRoutePlanResultListener(this);
        planWalkingRoute();
    }

    private void planWalkingRoute() {
        if (orderInfo == null) {
            Toast.makeText(activityContext, "请重试", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            LatLng orderStart = new LatLng(orderInfo.r_lat, orderInfo.r_lng);
            BitmapDescriptor dStart = BitmapDescriptorFactory.fromResource(R.drawable.map_start_icon);
            OverlayOptions oStart = new MarkerOptions().position(orderStart).icon(dStart);

            LatLng orderEnd = new LatLng(mainApp.appState.currentLatLng.latitude, mainApp.appState.currentLatLng.longitude);
            BitmapDescriptor dEnd = BitmapDescriptorFactory.fromResource(R.drawable.map_end_icon);
            OverlayOptions oEnd = new MarkerOptions().position(orderEnd).icon(dEnd);

            // The camera centres on the order's r_lat/r_lng point at zoom 16, not on the driver.
            MapStatus mapStatus = new MapStatus.Builder().target(orderStart).zoom(16).build();
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
            baiduMap.setMapStatus(mapStatusUpdate);

            // The my-location dot is placed at the driver's current app-state position with a
            // fixed direction of 100.
            MyLocationData mLocationData = new MyLocationData.Builder().
                    direction(100).
                    latitude(mainApp.appState.currentLatLng.latitude).
                    longitude(mainApp.appState.currentLatLng.longitude).build();
            baiduMap.setMyLocationData(mLocationData);

            // The search runs from the driver's current position to the order's r_lat/r_lng point;
            // the variable names run the other way.
            PlanNode startNode = PlanNode.withLocation(orderEnd);
            PlanNode endNode = PlanNode.withLocation(orderStart);
            WalkingRoutePlanOption walkingRoutePlanOption = new WalkingRoutePlanOption().from(startNode).to(endNode);
            routePlanSearch.walkingSearch(walkingRoutePlanOption);
        }
    }

    private void loadOrder() {
        orderDao = new UnreportedOrderStore(this);
        // The stored order id is a string parsed with Integer.valueOf, so a non-numeric value
        // throws NumberFormatException here.
        int orderid = Integer.valueOf(SelfReportSP.getDrivingOrderId(activityContext));
        int driverid = (int) mainApp.getAppState().partner.mID;
        orderInfo = orderDao.getOrder(driverid, orderid);
        if (orderInfo == null) {
            Toast.makeText(activityContext, "请重试", Toast.LENGTH_SHORT).show();
            finish();
        }
        startTime = System.currentTimeMillis();
        naviStartTime = SelfReportSP.getSelfReportNaviTime(activityContext);

        // The poll runs at once and then every 10000 ms; the timer and task are field
        // initializers, so they exist before onCreate calls this.
        refreshTimer.schedule(refreshTask, 0, 10000);

        // When app state holds a pending order id, it is recorded in seenIds and one extra
        // pending-order request is sent on the app executor after 3 seconds.
        if (!TextUtils.isEmpty(mainApp.appState.pendingOrderId)) {
            mainApp.appState.seenIds.add(mainApp.appState.pendingOrderId);
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mainApp.appState.executor.execute(resumeRunnable);
                }
            }, 3000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * The list of installed map apps is looked up only while the cached list is empty, so apps
     * installed later show up only if none were found before.
     */
    protected void acquireScreenLock() {
        if (mapAppNames.size() == 0) {
            mapAppNames = MapAppFinder.getInstalledMapApps(activityContext);
        }

        if (mapAppNames.size() > 0) {
            MapAppChooserDialog mapAppChooserDialog = new MapAppChooserDialog(activityContext, R.style.SelfReportDlg, mapAppNames);
            mapAppChooserDialog.show();
        } else {
            Toast.makeText(activityContext, "请先下载百度地图、高德地图等应用", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * arrived is set before the dialog appears so the one-second tick stops overwriting the time
     * text while the driver decides.
     */
    public void releaseScreenLock() {
        arrived = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        long nowTime = System.currentTimeMillis() / 1000;
        // Seconds since navigation start, e.g. now 1000 and naviStartTime 400 gives moveTime 600,
        // stored as elapsedSeconds "600".
        long moveTime = nowTime - naviStartTime;
        String distanceM = SelfReportSP.getSelfInputDistance(activityContext);
        distanceKm = DistanceFormatter.format(distanceM, 3);
        if (moveTime > 0) {
            String speedStr = String.format("%.1f", Double.valueOf(distanceKm) * 1000 / moveTime * 60);
        }
        elapsedSeconds = String.valueOf(moveTime);
        String message = "现在时间是【" + TimeUtil.getCurrentDateTime() + "】，您当前位置是【" +
                mainApp.getAppState().getDriverGeo().mPosition + "】，您确定已到达还车地点了？确定后不可修改！还没到请点取消！";
        builder.setMessage(message);
        builder.setTitle("提示");
        // Confirming only closes the dialog and leaves arrived true, so the start button no longer
        // reopens it.
        builder.setPositiveButton("确认", new
                DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // Cancelling, by button or by dismissing the dialog, resets arrived so the time display
        // resumes and the button works again.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                arrived = false;
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                arrived = false;
            }
        });
        builder.show();
    }

    /**
     * Formats the seconds since the stored navigation time as hours, minutes and seconds; e.g.
     * moveTime 3725 gives hour 1, minute 2, second 5, shown as 01:02:05. The "00" pattern sets a
     * minimum of two digits, so 100 hours prints as 100.
     */
    protected void refreshUnreadCount() {
        long nowTime = System.currentTimeMillis() / 1000;
        long moveTime = nowTime - SelfReportSP.getSelfReportNaviTime(activityContext);
        DecimalFormat df = new DecimalFormat("00");
        long hour = moveTime / 3600;
        long minite = moveTime % 3600 / 60;
        long second = moveTime % 60;
        String time = df.format(hour) + ":" + df.format(minite) + ":" + df.format(second);
        if (!arrived) {
            timeText.setText("耗时：" + time);
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(naviPreReceiver);
        timer.cancel();
        refreshTimer.cancel();
        if (routePlanSearch != null) {
            routePlanSearch.destroy();
        }
        ((MapView) findViewById(R.id.navi_map_v)).onDestroy();
        super.onDestroy();
    }

    /**
     * Runs on the Timer thread; message code 1 matches MSG_NAVI_UPDATE, which tickHandler turns
     * into refreshUnreadCount.
     */
    class TickTask extends TimerTask {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            tickHandler.sendMessage(message);
        }
    }

    /**
     * Every call clears all map overlays and plans the walking route again, so the route is
     * redrawn on each location broadcast as well as at start.
     */
    public void updateDistanceText() {
        String distance = DistanceFormatter.format(SelfReportSP.getSelfInputDistance(activityContext), 3);
        distanceText.setText("行进距离：" + distance + "公里");
        baiduMap.clear();
        planWalkingRoute();

        List<LatLng> latLngList = new ArrayList<LatLng>();
        ArrayList<DrivingLocDataC> pointList = SelfReportSP.getDrivingLocDataS(activityContext);
        // pointN counts stored points past the saved driving point index; e.g. 10 points with
        // index 8 gives 2 and the camera moves, while index 9 gives 1 and it stays.
        int pointN = pointList.size() - SelfReportSP.getDrivingPointInd(activityContext);
        if (pointN >= 2) {
            Log.e(tag, "n NaviPre pointN  = " + pointList.size() + " " + SelfReportSP.getDrivingPointInd(activityContext) + " " + pointN);
            for (int i = 0; i < pointList.size(); i++) {
                double la = pointList.get(i).latitude;
                double lo = pointList.get(i).longitude;
                LatLng latLng = new LatLng(la, lo);
                latLngList.add(latLng);
            }
            MapStatus mapStatus = new MapStatus.Builder().
                    target(new LatLng(mainApp.appState.getDriverGeo().mLatitude, mainApp.appState.getDriverGeo().mLongitude)).zoom(16).build();
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
            // Animates to the driver's current geo position at zoom 16, unlike planWalkingRoute,
            // which jumps to the order point.
            baiduMap.animateMapStatus(mapStatusUpdate);
        }
    }


    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 界面监听
     * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // navi_v opens the external map-app chooser; start_btn opens the arrival confirmation
            // only while arrived is false.
            switch (view.getId()) {
                case R.id.navi_v:
                    acquireScreenLock();
                    break;
                case R.id.start_btn:
                    if (!arrived) {
                        releaseScreenLock();
                    }
                    break;
            }
        }
    };
    private final int STATE_IDLE = 0;
    private final int STATE_NAVIGATING = 1;

    private final int MSG_REFRESH = 8;
    private final int MSG_NAVI_UPDATE = 1;

    /**
     * Starts empty so that the first tap on the navigation view triggers the installed-app lookup.
     */
    private ArrayList<String> mapAppNames = new ArrayList<String>();

    /**
     * The timer thread starts a new Thread for every poll, so one slow CoreLayer call does not
     * delay the next tick.
     */
    class RefreshTask extends TimerTask {
        @Override
        public void run() {
            new Thread(refreshRunnable).start();
        }
    }

    Timer refreshTimer = new Timer();
    RefreshTask refreshTask = new RefreshTask();

    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 底层监听
    * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
    CoreMsgListener coreListener = new CoreMsgListener() {
        @Override
        public void onCoreMsg(CoreMsg coreMessage) {
            BcSelfReportReturnCarNaviAct.this.onCoreMsg(coreMessage);
        }
    };
    /**
     * A no-argument Handler binds to the looper of the thread that builds the activity, so
     * refreshUnreadCount runs there rather than on the Timer thread.
     */
    Handler tickHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NAVI_UPDATE:
                    refreshUnreadCount();
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Requests the first page of "pending_order" data with the partner token and id, passing this
     * activity, which implements CoreMsgListener.
     */
    private Runnable resumeRunnable = new Runnable() {
        @Override
        public void run() {
            CoreLayer.getInstance().doDJPartnerView(BcSelfReportReturnCarNaviAct.this, new CoreData(mainApp.appConfig),
                    AppUtils.getDoDJPartnerView(mainApp.appState.partner.mToken, mainApp.appState.partner.mID, "pending_order", 1));
        }
    };
    /**
     * Receives MSG_REFRESH from onCoreMsg so the remark check touches views on the handler's
     * thread.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH:
                    showRemarkIfAny();
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Same request as resumeRunnable, used by the ten-second RefreshTask poll.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            CoreLayer.getInstance().doDJPartnerView(BcSelfReportReturnCarNaviAct.this, new CoreData(mainApp.appConfig),
                    AppUtils.getDoDJPartnerView(mainApp.appState.partner.mToken, mainApp.appState.partner.mID, "pending_order", 1));
        }
    };

    Runnable locateRunnable = new Runnable() {
        public void run() {
            updateDistanceText();
        }
    };

    CoreMsgListener pendingListener = new CoreMsgListener() {
        @Override
        public void onCoreMsg(CoreMsg coreMessage) {
            if (404 == coreMessage.mEventType && 200 == coreMessage.mEventCode) {
                arrived = true;
                Toast.makeText(activityContext, "系统已允许您到达还车地点了", Toast.LENGTH_SHORT).show();
                timeText.setText("等待结算");
                startButton.performClick();
            } else if (404 == coreMessage.mEventType && 403 == coreMessage.mEventCode) {
                Toast.makeText(activityContext, "不要重复提交", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activityContext, "系统忙，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        Log.e(tag, "onResume");
        // needResumeRefresh is a one-shot flag: it is cleared before the request is queued so
        // later resumes skip the extra fetch until something sets it again.
        if (mainApp.appState.needResumeRefresh) {
            mainApp.appState.needResumeRefresh = false;
            mainApp.appState.executor.execute(resumeRunnable);
        } else {
            sReported = true;
        }
    }

    Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NAVI_UPDATE:
                    updateDistanceText();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
        // A null result or any error code shows a toast and leaves the map with no route overlay.
        if (walkingRouteResult == null || walkingRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(activityContext, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
            return;
        }

        if (walkingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
            // Only the first route line is drawn; the overlay is also set as the map's marker
            // click listener.
            WalkingRouteOverlay overlay = new WalkingRouteOverlay(baiduMap);
            baiduMap.setOnMarkerClickListener(overlay);
            overlay.setData(walkingRouteResult.getRouteLines().get(0));
            overlay.addToMap();
        }
    }

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {

    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

    }

    @Override
    public void onCoreMsg(CoreMsg coreMessage) {
        // Only event type 408 with code 200 is handled here; every other message is ignored.
        if (408 == coreMessage.mEventType && 200 == coreMessage.mEventCode) {
            CEDJDataBox mDJDataBox = (CEDJDataBox) coreMessage.mEventObject;
            if (mDJDataBox.mPendingOrderList != null) {
                // Whenever a list is present, even an empty one, the pending-refresh flag is
                // cleared and seenIds is emptied.
                mainApp.appState.needPendingRefresh = false;
                mainApp.appState.seenIds.clear();
                for (int i = 0; i != mDJDataBox.mPendingOrderList.size(); ++i) {
                    OrderInfo oi = new OrderInfo();
                    oi.initWithCEDJOrderInfo(mDJDataBox.mPendingOrderList.get(i));
                    // The first entry with the same order_id replaces both orderInfo and the base
                    // class's order field; without a match the current copy is kept.
                    if (orderInfo != null && oi.order_id == orderInfo.order_id) {
                        orderInfo = oi;
                        order = oi;
                        break;
                    }
                }
                // Posted whether or not a match was found, so the remark view is rechecked on
                // every successful reply.
                uiHandler.obtainMessage(MSG_REFRESH).sendToTarget();
            }
        }
    }
}
