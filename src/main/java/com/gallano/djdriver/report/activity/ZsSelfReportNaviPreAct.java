/*
 * Guides the driver to the pickup point of the order whose id is stored in SelfReportSP, and
 * records when the driver confirms arrival. onCreate loads the order, then builds the views and
 * the Baidu map. It asks RoutePlanSearch for a walking route from the driver's last location to
 * the order's r_lat/r_lng, and draws the first route line when onGetWalkingRouteResult arrives. A
 * one-second Timer drives the elapsed-time label through tickHandler, and a ten-second Timer
 * starts pending-order requests; pending-order core messages and location broadcasts lead to
 * refreshRoute. Confirming arrival saves the time and stop location, then a background loop waits
 * for the stored order to be marked routing_finish before opening ZsSelfReportPaiJianAct.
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

import com.gartetia.taxi.core.CoreMsgListener;
import com.gartetia.taxi.core.CoreMsg;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gallano.djdriver.R;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.order.UnreportedOrderStore;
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
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.gallano.djdriver.util.MapAppFinder;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ZsSelfReportNaviPreAct extends ZsSelfReportBaseAct implements
        CoreMsgListener, OnGetRoutePlanResultListener {

    private final String tag = this.getClass().getSimpleName();
    MainApp app;

    Context context;
    private View naviView;
    private View startButton;
    OrderInfo currentOrder;
    private TextView durationText;
    private TextView distanceText;
    BaiduMap map;
    RoutePlanSearch routeSearch = null;
    /**
     * Installed map apps, filled lazily by showMapAppChooser; while it stays empty, each click
     * searches again.
     */
    private ArrayList<String> mapApps = new ArrayList<String>();
    /**
     * Runs tickTask once per second and is cancelled in onDestroy. A TimerTask can be scheduled
     * only once, so initViews must not run twice on one instance.
     */
    Timer timer = new Timer();
    TickTask tickTask = new TickTask();
    private final int stateNone = 0;
    /**
     * stateReady is the what code that TickTask sends and tickHandler checks for.
     */
    private final int stateReady = 1;
    private final int stateArrived = stateReady;
    /**
     * msgRefresh is the only what code uiHandler acts on; any other message is ignored.
     */
    private final int msgRefresh = 8;

    /**
     * Wall-clock milliseconds at which loadOrder found the order.
     */
    long startTime = 0;
    /**
     * Stored navi time in seconds since the epoch, as confirmArrival writes it, read once in
     * loadOrder; confirmArrival measures elapsed seconds from it.
     */
    long baseTime = 0;
    long pendingTime = 0;

    private String distance = "";// 公里数
    private String elapsedSeconds = "";// 耗时秒数
    /**
     * Once true, the duration label stops updating. It is set by confirmArrival and
     * waitFinishRunnable, and put back to its earlier value when the arrival dialog is cancelled.
     */
    boolean arrived = false;

    PollTask pollTask = new PollTask();
    Timer pollTimer = new Timer();
    private UnreportedOrderStore orderRepo;
    private ProgressDialog progressDialog;
    /**
     * Stays null when onCreate returns before registering it, which is why onDestroy checks it.
     */
    ZsSelfReportNaviPreAct.NaviBroadcastReceiver receiver;
    /**
     * Sends the navigation area to the map-app chooser and the start button to the arrival dialog.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.navi_v:
                    showMapAppChooser();
                    break;
                case R.id.start_btn:
                    confirmArrival();
                    break;
            }
        }
    };

    /**
     * Runs on the app executor after arrival is confirmed. Once a second it rereads the stored
     * report id and the order it names. It stops when the id becomes 0, when the order's
     * routing_finish is true, or when the sleep is interrupted; a missing order only makes it
     * reread the id and keep waiting. With id 57 and routing_finish false, it keeps looping until
     * order 57 is stored as finished.
     */
    Runnable waitFinishRunnable = new Runnable() {
        @Override
        public void run() {
            arrived = true;
            int mReportId = Integer.valueOf(SelfReportSP.getDrivingOrderId(context));
            while (true) {
                if (mReportId == 0) {
                    break;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    break;
                }
                OrderInfo order = new UnreportedOrderStore(context).getOrder(
                        app.getAppState().partner.mID, mReportId);
                if (order == null) {
                    mReportId = Integer.valueOf(SelfReportSP
                            .getDrivingOrderId(context));
                    continue;
                }

                if (order.routing_finish) {
                    break;
                }

                mReportId = Integer.valueOf(SelfReportSP
                        .getDrivingOrderId(context));
            }

            // Copied to a final local so the UI runnable can read it. A nonzero id, including one
            // left by an interrupt, opens the delivery screen; 0 only closes the progress dialog
            // and this screen stays.
            final int reportId = mReportId;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Exceptions from dismiss are swallowed so the screen change below still runs.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception e) {
                        }
                    }
                    if (reportId != 0) {
                        // The literal 0 is Toast.LENGTH_SHORT.
                        Toast.makeText(context, "，点击\"继续\"开始下一单", 0).show();
                        startActivity(new Intent(context,
                                ZsSelfReportPaiJianAct.class));
                        finish();
                    }
                }
            });
        }
    };

    /**
     * Same handling as onCoreMsg, kept as a separate listener object. For event type 408 with code
     * 200 and a non-null pending list, it swaps in the fresh copy of the current order and asks
     * uiHandler to refresh.
     */
    CoreMsgListener coreListener = new CoreMsgListener() {
        @Override
        public void onCoreMsg(CoreMsg msg) {
            if (msg.mEventType == 408 && msg.mEventCode == 200) {
                CEDJDataBox mDataBox = (CEDJDataBox) msg.mEventObject;
                if (mDataBox.mPendingOrderList != null) {
                    app.getAppState().seenIds.clear();
                    app.getAppState().needPendingRefresh = false;
                    // Stops at the first order with the same order_id; if none matches,
                    // currentOrder is kept. currentOrder must be non-null here.
                    for (int i = 0; i != mDataBox.mPendingOrderList
                            .size(); i++) {
                        OrderInfo o = new OrderInfo();
                        o.initWithCEDJOrderInfo(mDataBox.mPendingOrderList
                                .get(i));
                        if (o.order_id == currentOrder.order_id) {
                            currentOrder = o;
                            // Keeps the inherited order field pointing at the same object as
                            // currentOrder.
                            order = currentOrder;
                            break;
                        }
                    }
                    // The refresh is sent whether or not a match was found.
                    uiHandler.obtainMessage(msgRefresh).sendToTarget();
                }
            }
        }
    };

    /**
     * Created without a Looper during construction, so it handles messages on the main thread.
     * That lets TickTask, which fires on the Timer's thread, update the label through it.
     */
    Handler tickHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == stateReady) {
                refreshUnreadCount();
            }
        }
    };

    /**
     * Run on the executor from onResume when needResumeRefresh was set. It marks sReported, clears
     * seenIds and asks uiHandler to refresh, which redraws only if the distance changed.
     */
    private Runnable resumeTask = new Runnable() {
        @Override
        public void run() {
            sReported = true;
            app.getAppState().seenIds.clear();
            uiHandler.obtainMessage(msgRefresh).sendToTarget();
        }
    };

    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgRefresh:
                    String content = DistanceFormatter.format(
                            SelfReportSP.getDrivingLocDataS(context), 3);
                    String text = distanceText.getText().toString();
                    // Skips the redraw when the label already contains the current formatted
                    // distance. A label showing 1.234 and a distance of 1.234 returns here, so the
                    // map is cleared and redrawn only when the distance text changes.
                    if (text.contains(content)) {
                        return;
                    }
                    refreshRoute();
            }
        }
    };
    /**
     * Does nothing without a partner or while the driver status is OFFLINE. Otherwise seenIds is
     * reset to hold only the partner id before the pending order list is requested. It runs on a
     * new thread from PollTask, and also once on the main thread three seconds after loadOrder
     * when a pending order id exists.
     */
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            if (app.getAppState().partner == null)
                return;
            if ("OFFLINE".equals(app.getAppState().getDriverStatus())) {
                return;
            }

            app.getAppState().seenIds.clear();
            app.getAppState().seenIds.add("" + app.getAppState().partner.mID);
            app.getAppState().getPendingOrderList();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_zs_self_report_navi_pre);
        app = (MainApp) getApplication();
        context = this;
        initContactViews();
        // loadOrder must run before initViews, which reads currentOrder's fields. When no order is
        // found, onCreate stops here, so views, flags, receiver and tick timer are never set up.
        loadOrder();
        if (currentOrder == null) {
            return;
        }
        initViews();
        // The IsNaviPre flag lets NaviBroadcastReceiver redraw; state code 101 is stored alongside
        // it.
        SelfReportSP.setIsNaviPre(context, true);
        SelfReportSP.setSelfReportState(context, 101);
        SelfReportSP.setIsSelfReporting(context, true);

        IntentFilter filter = new IntentFilter();
        // Must match the action that NaviBroadcastReceiver checks.
        filter.addAction("location_navi_pre_action");
        receiver = new NaviBroadcastReceiver();
        registerReceiver(receiver, filter);
        initContent();
    }

    /**
     * Needs currentOrder set. order_time is treated as seconds and scaled by the long 1000L, so
     * the multiplication is done in long; an int product would overflow past 2 147 483 seconds.
     */
    private void initViews() {
        naviView = findViewById(R.id.navi_v);
        naviView.setOnClickListener(clickListener);

        durationText = (TextView) findViewById(R.id.navi_time);
        distanceText = (TextView) findViewById(R.id.navi_dis);

        ((TextView) findViewById(R.id.custom_loc)).setText(currentOrder.startloc);
        ((TextView) findViewById(R.id.custom_time)).setText("取件时间："
                + TimeUtil.formatTime(currentOrder.order_time * 1000L));

        startButton = findViewById(R.id.start_btn);
        startButton.setOnClickListener(clickListener);
        // Created here and shown only after the arrival dialog is confirmed.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在提交，请稍等...");
        // initMap must come first because it creates map and routeSearch, which refreshRoute and
        // planRoute use. refreshRoute then clears the map and plans again, so a second walking
        // search is sent.
        initMap();
        refreshUnreadCount();
        refreshRoute();

        if (currentOrder == null) {
            Toast.makeText(context, "请重新进入", 0).show();
            finish();
        } else {
            showRemark();
            // First tick after 10 ms, then every 1000 ms.
            timer.schedule(tickTask, 10, 1000);
        }
    }

    /**
     * Shows the remark view only when discountdesc is non-empty; otherwise the layout's own
     * visibility stands.
     */
    final void showRemark() {
        if (!TextUtils.isEmpty(currentOrder.discountdesc)) {
            View view = findViewById(R.id.beizhu_v);
            view.setVisibility(View.VISIBLE);
        }
    }

    private void initMap() {
        MapView mapView = (MapView) findViewById(R.id.navi_map_v);
        map = mapView.getMap();
        map.setMyLocationEnabled(true);
        routeSearch = RoutePlanSearch.newInstance();
        routeSearch.setOnGetRoutePlanResultListener(this);
        planRoute();
    }

    /**
     * Centres the camera on the order's r_lat/r_lng at zoom 16 and sets the my-location dot to the
     * driver's last known position with a fixed direction of 100. It then starts an asynchronous
     * walking search from that position to the order point, whose result lands in
     * onGetWalkingRouteResult. app.appState.lastLatLng must be non-null.
     */
    private void planRoute() {
        // With no order, it shows a retry toast and closes the screen instead of planning.
        if (currentOrder == null) {
            Toast.makeText(context, "请重试", 0).show();
            finish();
            return;
        }
        LatLng ll = new LatLng(currentOrder.r_lat, currentOrder.r_lng);
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory
                .fromResource(R.drawable.map_start_icon);

        OverlayOptions option = new MarkerOptions().position(ll).icon(
                bitmapDescriptor);

        LatLng l2 = new LatLng(app.appState.lastLatLng.latitude, app.appState.lastLatLng.longitude);

        BitmapDescriptor b = BitmapDescriptorFactory
                .fromResource(R.drawable.map_end_icon);

        OverlayOptions o2 = new MarkerOptions().position(l2).icon(b);

        MapStatus mMapStatus = new MapStatus.Builder().target(ll).zoom(16)
                .build();
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
                .newMapStatus(mMapStatus);
        map.setMapStatus(mMapStatusUpdate);

        MyLocationData locData = new MyLocationData.Builder().direction(100)
                .latitude(app.appState.lastLatLng.latitude)
                .longitude(app.appState.lastLatLng.longitude).build();

        map.setMyLocationData(locData);

        PlanNode from = PlanNode.withLocation(l2);
        PlanNode to = PlanNode.withLocation(ll);
        routeSearch.walkingSearch((new WalkingRoutePlanOption()).from(from).to(
                to));
    }

    /**
     * Sets orderRepo and currentOrder from the stored report id and the partner id. Only when an
     * order is found does it record startTime, read baseTime and start polling.
     */
    private void loadOrder() {
        orderRepo = new UnreportedOrderStore(this);
        // finish() does not return, so this method returns on its own when no order is found.
        int mReportId = Integer.valueOf(SelfReportSP.getDrivingOrderId(context));
        currentOrder = orderRepo.getOrder(app.getAppState().partner.mID, mReportId);

        if (currentOrder == null) {
            Toast.makeText(context, "请重试", 0).show();
            finish();
            return;
        }
        startTime = System.currentTimeMillis();
        baseTime = SelfReportSP.getSelfReportNaviTime(context);
        // Polls every 10 000 ms starting immediately. Cancelled in onDestroy.
        pollTimer.schedule(pollTask, 0, 10000);

        // When a pending order id is set, it is marked as seen, and pollRunnable runs once on the
        // main thread after 3000 ms, in addition to the timed polls.
        if (!TextUtils.isEmpty(app.appState.pendingOrderId)) {
            app.appState.seenIds.add(app.appState.pendingOrderId);
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pollRunnable.run();
                }
            }, 3000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Each tick starts a fresh Thread for pollRunnable instead of running it on the Timer thread.
     */
    class PollTask extends TimerTask {
        @Override
        public void run() {
            new Thread(pollRunnable).start();
        }
    }

    /**
     * Opens MapAppChooserDialog with the cached apps, or shows a toast asking the user to install
     * a map app when none is found.
     */
    protected void showMapAppChooser() {
        if (mapApps.size() == 0) {
            mapApps = MapAppFinder.getInstalledMapApps(context);
        }

        int count = mapApps.size();
        if (count > 0) {
            new MapAppChooserDialog(context, R.style.SelfReportDlg, mapApps)
                    .show();
        } else {
            Toast.makeText(context, "请先下载百度地图、高德地图等应用", 0).show();
        }
    }

    /**
     * Saves the arrival time and stop location at once, before the user answers. It keeps the
     * earlier arrived value and navi time so Cancel can put them back. elapsedSeconds is derived
     * from baseTime: with baseTime 1000 and a current time of 1600 s, seconds is 600 and
     * elapsedSeconds becomes "600". distance holds the formatted track length.
     */
    public void confirmArrival() {
        final boolean wasArrived = arrived;
        final long prevNaviTime = SelfReportSP.getSelfReportNaviTime(context);
        arrived = true;
        SelfReportSP.setSelfReportNaviTime(context, System.currentTimeMillis() / 1000);
        SelfReportSP.setSelfCheckOutStopLoc(context, app.appState.getDriverGeo().mPosition);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        long seconds = (System.currentTimeMillis() / 1000)
                - baseTime;
        distance = (DistanceFormatter.format(SelfReportSP
                .getDrivingLocDataS(context), 3));
        if (seconds > 0) {
            String.format("%.1f", ((Double.valueOf(distance) * 1000
                    / seconds) * 60));
        }
        elapsedSeconds = String.valueOf(seconds);

        builder.setMessage("现在时间是【" + TimeUtil.getCurrentDateTime()
                + "】，您当前位置是【" + app.getAppState().getDriverGeo().mPosition
                + "】，您确定已到达取件位置了？确定后不可修改！还没到请点取消！"
        );
        builder.setTitle("提示");
        // Confirm writes the time and stop location again at the moment of the click, shows the
        // progress dialog and hands waitFinishRunnable to the app executor, which later leaves
        // this screen.
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                arrived = true;
                SelfReportSP.setSelfReportNaviTime(context, System
                        .currentTimeMillis() / 1000);
                SelfReportSP.setSelfCheckOutStopLoc(context, app.appState.getDriverGeo().mPosition);

                dialog.dismiss();
                progressDialog.show();
                app.appState.executor.execute(waitFinishRunnable);
            }
        });

        // Cancel restores arrived and the navi time saved before the dialog opened.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                arrived = wasArrived;
                SelfReportSP.setSelfReportNaviTime(context, prevNaviTime);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Updates the elapsed-time label: seconds since the stored navi time, split into two-digit
     * hours, minutes and seconds. For 3725 s: 3725/3600 = 1, (3725%3600)/60 = 2 and 3725%60 = 5,
     * giving 01:02:05. The "00" pattern is a minimum width, so 100 hours shows as 100. Once
     * arrived is true, the label is left as it is.
     */
    protected void refreshUnreadCount() {
        long seconds = (System.currentTimeMillis() / 1000)
                - SelfReportSP.getSelfReportNaviTime(context);
        NumberFormat formatter = new DecimalFormat("00");
        String h = formatter.format(seconds / 3600);
        String m = formatter.format((seconds % 3600) / 60);
        String s = formatter.format(seconds % 60);

        String t = h + ":" + m + ":" + s;
        if (!arrived)
            durationText.setText("取件耗时：" + t);
    }

    /**
     * Only event type 408 with code 200 and a non-null pending list is handled. The fresh copy of
     * the current order, matched by order_id, replaces currentOrder, and a refresh is requested
     * afterwards whether or not one matched. currentOrder must be non-null.
     */
    @Override
    public void onCoreMsg(CoreMsg msg) {
        if (msg.mEventType == 408 && msg.mEventCode == 200) {
            CEDJDataBox mDataBox = (CEDJDataBox) msg.mEventObject;
            if (mDataBox.mPendingOrderList != null) {
                app.appState.needPendingRefresh = false;
                app.appState.seenIds.clear();
                for (int i = 0; i != mDataBox.mPendingOrderList.size(); i++) {
                    OrderInfo o = new OrderInfo();
                    o.initWithCEDJOrderInfo(mDataBox.mPendingOrderList
                            .get(i));

                    boolean isSameOrder = o.order_id == currentOrder.order_id;

                    if (isSameOrder) {
                        currentOrder = o;
                        order = currentOrder;
                        break;
                    }
                }

                uiHandler.obtainMessage(msgRefresh).sendToTarget();
            }
        }
    }

    /**
     * Cancelling both Timers stops further ticks and polls. The receiver is unregistered only when
     * onCreate got far enough to register it.
     */
    @Override
    public void onDestroy() {
        timer.cancel();
        pollTimer.cancel();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    /**
     * Fires on the Timer thread and only posts stateReady, so the view work happens on
     * tickHandler's main-thread looper.
     */
    class TickTask extends TimerTask {
        @Override
        public void run() {
            Message msg = new Message();
            msg.what = stateReady;
            tickHandler.sendMessage(msg);
        }
    }

    /**
     * Writes the track length to the label, clears the map and re-plans the walking route. If
     * fewer than two stored points lie past the drive point index, it returns there; otherwise it
     * moves the camera to the driver's current position at zoom 16. With n 5 and removeCount 4,
     * pointN is 1 and the camera stays put.
     */
    public void refreshRoute() {

        // 轨迹总里程
        String content = DistanceFormatter.format(
                SelfReportSP.getDrivingLocDataS(context), 3);
        distanceText.setText("行进距离：" + content + "公里");
        // 轨迹起终点
        map.clear();
        planRoute();

        // 轨迹
        List<LatLng> overlayOptions = new ArrayList<LatLng>();
        // 历史点
        ArrayList<DrivingLocDataC> policies = SelfReportSP.getDrivingLocDataS(
                context);
        int n = policies.size();
        int removeCount = SelfReportSP.getDrivingPointInd(context);
        int pointN = n - removeCount;
        if (pointN < 2) {
            return;
        }
        Log.e(tag, "n NaviPre pointN  = " + n + " " + removeCount + " " + pointN);

        for (int i = 0; i < n; i++) {
            DrivingLocDataC policy = policies.get(i);
            double latitude = policy.latitude;
            double longitude = policy.longitude;

            LatLng llA = new LatLng(latitude, longitude);
            overlayOptions.add(llA);
        }

        MapStatusUpdate msu = MapStatusUpdateFactory
                .newMapStatus(new MapStatus.Builder().target(
                        new LatLng(app.appState.getDriverGeo()
                                .mLatitude, app.appState.getDriverGeo()
                                .mLongitude)).zoom(16).build());

        map.animateMapStatus(msu);
    }

    /**
     * Required by OnGetRoutePlanResultListener. Only walking searches are sent here, so driving
     * and transit results are ignored.
     */
    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult arg0) {

    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult arg0) {

    }

    /**
     * On a null result or any error, a not-found toast is shown and nothing is drawn. Otherwise
     * the first route line is drawn through a WalkingRouteOverlay, which also becomes the map's
     * marker click listener. Earlier overlays are removed only by map.clear in refreshRoute.
     */
    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
        if (walkingRouteResult == null
                || walkingRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(context, "抱歉，未找到结果", 0).show();
            return;
        }
        if (walkingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
            WalkingRouteOverlay overlay = new WalkingRouteOverlay(map);
            map.setOnMarkerClickListener(overlay);
            List<WalkingRouteLine> routeLines = walkingRouteResult.getRouteLines();
            WalkingRouteLine line = routeLines.get(0);
            overlay.setData(line);
            overlay.addToMap();
        }
    }

    /**
     * Both branches end with sReported true. Only when needResumeRefresh was set are seenIds
     * cleared and a refresh run on the executor, and the flag is reset so this happens once.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.e(tag, "onResume");
        if (app.appState.needResumeRefresh) {
            app.appState.needResumeRefresh = false;
            app.appState.executor.execute(resumeTask);
        } else {
            sReported = true;
        }

    }

    /**
     * Registered on the main thread in onCreate, so refreshRoute can touch views. It redraws only
     * for the expected action and while the stored IsNaviPre flag is true; the outer context is
     * used because the parameter shadows the field.
     */
    class NaviBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("location_navi_pre_action")) {
                if (SelfReportSP.getIsNaviPre(ZsSelfReportNaviPreAct.this.context)) {
                    refreshRoute();
                }
            }
        }
    }
}
