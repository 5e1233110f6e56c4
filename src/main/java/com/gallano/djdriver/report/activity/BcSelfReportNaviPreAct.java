/*
 * Shows the walk from the driver to an order's pickup point on a Baidu map, with a running
 * elapsed-time counter and the distance travelled so far from stored location points. onCreate
 * reads the order id from SelfReportSP and resolves the order. It then builds the views and the
 * map, sets the navi-pre flag and registers a receiver whose "location_navi_pre_action" broadcasts
 * call refreshRoute. Two java.util.Timers drive periodic work and are both cancelled in onDestroy.
 * Route results arrive in onGetWalkingRouteResult, and core messages in onCoreMsg, which swaps in
 * a fresh copy of the order and notifies uiHandler.
 */
package com.gallano.djdriver.report.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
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
import com.gallano.djdriver.selfcheck.OrderListUtil;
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
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BcSelfReportNaviPreAct extends ZsSelfReportBaseAct implements CoreMsgListener, OnGetRoutePlanResultListener {

	final String tag = getClass().getSimpleName();

	private final int modeNone = 0;
	private final int modeStart = 1;

	/**
	 * What onCoreMsg sends to uiHandler after it has handled a pending-order list.
	 */
	private final int msgOrder = 8;

	/**
	 * What RefreshTask posts to timerHandler on each one-second tick.
	 */
	private final int msgLocation = 1;

	MainApp mainApp;
	Context activityContext;
	OrderInfo currentOrder;

	private UnreportedOrderStore dbHelper;

	ProgressDialog progressDialog;

	BaiduMap map;

	RoutePlanSearch routeSearch = null;

	NaviReceiver naviReceiver;

	/**
	 * Cache of installed map apps, filled by acquireScreenLock only while it is empty, so a scan
	 * that finds nothing is repeated on the next call.
	 */
	private ArrayList<String> mapApps = new ArrayList<String>();

	Timer timer = new Timer();
	RefreshTask refreshTask = new RefreshTask();

	/**
	 * A Timer runs its tasks on its own background thread, so this task touches no views and
	 * instead hands a msgLocation message to timerHandler.
	 */
	class RefreshTask extends java.util.TimerTask {
		@Override
		public void run() {
			Message message = new Message();
			message.what = msgLocation;
			timerHandler.sendMessage(message);
		}
	}

	long startTime = 0;

	/**
	 * Start of the walk in epoch seconds, read from SelfReportSP; releaseScreenLock measures the
	 * trip duration from it.
	 */
	long startTimeSec = 0;
	long lastUpdateTime = 0;

	/**
	 * Both strings are filled by releaseScreenLock just before the arrival dialog is shown.
	 */
	String distanceKm = "";
	String durationSec = "";

	private TextView timeView;
	private TextView distanceView;
	private View startButton;
	private View naviView;

	/**
	 * Set by releaseScreenLock; once true, refreshUnreadCount stops rewriting the elapsed-time
	 * text, which freezes it at the moment arrival was requested.
	 */
	boolean arrived = false;

	Handler timerHandler = new NaviPreTimerHandler(this);

	Handler uiHandler = new NaviPreUiHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_bc_self_report_navi_pre);
		mainApp = (MainApp) getApplication();
		activityContext = BcSelfReportNaviPreAct.this;
		initContactViews();

		// loadOrder may call finish() and leave currentOrder null; the early return keeps initViews from
		// dereferencing it, so the receiver is then never registered.
		loadOrder();
		if (currentOrder == null) {
			return;
		}
		initViews();
		// NaviReceiver only refreshes the route while this flag is true.
		SelfReportSP.setIsNaviPre(activityContext, true);
		SelfReportSP.setSelfReportState(activityContext, 201);
		IntentFilter inFilter = new IntentFilter();
		inFilter.addAction("location_navi_pre_action");
		naviReceiver = new NaviReceiver();
		// The receiver is registered after initViews because refreshRoute needs distanceView and
		// map to exist before the first broadcast arrives.
		this.registerReceiver(naviReceiver, inFilter);
		initContent();
	}

	/**
	 * Order matters here: timeView must be assigned before refreshUnreadCount, and initMap must
	 * run before refreshRoute, which clears the map and re-plans the route.
	 */
	private void initViews() {
		naviView = findViewById(R.id.navi_v);
		naviView.setOnClickListener(clickListener);

		timeView = (TextView) findViewById(R.id.navi_time);
		distanceView = (TextView) findViewById(R.id.navi_dis);
		TextView startLoc = (TextView) findViewById(R.id.custom_loc);
		startLoc.setText(currentOrder.startloc);

		// This local is the custom_time label and shadows the timeView field, which holds the
		// navi_time label that refreshUnreadCount updates.
		TextView timeView = (TextView) findViewById(R.id.custom_time);
		// order_time is in seconds and is multiplied by 1000 because formatTime takes
		// milliseconds.
		timeView.setText("预约时间："
				+ TimeUtil.formatTime(currentOrder.order_time * 1000));

		startButton = findViewById(R.id.start_btn);
		startButton.setOnClickListener(clickListener);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在提交，请稍等...");

		initMap();

		refreshUnreadCount();

		refreshRoute();
		if (currentOrder == null) {
			Toast.makeText(activityContext, "请重新进入", Toast.LENGTH_SHORT).show();
			finish();
		} else {

			showRemarkIfNeeded();

			// The first tick comes after 10 ms and later ticks every 1000 ms.
			timer.schedule(refreshTask, 10, 1000);
		}

	}

	final void showRemarkIfNeeded() {
		// The remark panel is only ever made visible here, never hidden, so when discountdesc is
		// empty it keeps the visibility set in the layout.
		if (!TextUtils.isEmpty(currentOrder.discountdesc)) {
			findViewById(R.id.beizhu_v).setVisibility(View.VISIBLE);
		}
	}

	private void initMap() {
		map = ((MapView) findViewById(R.id.navi_map_v)).getMap();

		// The location layer must be enabled for the setMyLocationData call in planWalkingRoute to
		// show the driver's dot.
		map.setMyLocationEnabled(true);

		routeSearch = RoutePlanSearch.newInstance();
		// The listener is set before planWalkingRoute issues the first search, so its result
		// reaches onGetWalkingRouteResult.
		routeSearch.setOnGetRoutePlanResultListener(this);
		planWalkingRoute();
	}

	/**
	 * Centers the map at zoom 16 on the order's r_lat/r_lng and shows the driver's last known
	 * position as the location dot. It then starts an asynchronous walking-route search from the
	 * driver to the order; appState.lastLatLng must be non-null.
	 */
	private void planWalkingRoute() {
		if (currentOrder == null) {
			Toast.makeText(activityContext, "请重试", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		LatLng orderLatLng = new LatLng(currentOrder.r_lat, currentOrder.r_lng);

		BitmapDescriptor startBD = BitmapDescriptorFactory
				.fromResource(R.drawable.map_start_icon);
		new MarkerOptions().position(orderLatLng).icon(startBD);

		LatLng myLatLng = new LatLng(mainApp.appState.lastLatLng.latitude,
				mainApp.appState.lastLatLng.longitude);
		BitmapDescriptor endBD = BitmapDescriptorFactory
				.fromResource(R.drawable.map_end_icon);
		new MarkerOptions().position(myLatLng).icon(endBD);

		MapStatusUpdate status = MapStatusUpdateFactory
				.newMapStatus(new MapStatus.Builder().target(orderLatLng)
						.zoom(16).build());

		map.setMapStatus(status);

		MyLocationData locData = new MyLocationData.Builder().direction(100)
				.latitude(mainApp.appState.lastLatLng.latitude)
				.longitude(mainApp.appState.lastLatLng.longitude).build();
		map.setMyLocationData(locData);

		PlanNode sn = PlanNode.withLocation(myLatLng);
		PlanNode en = PlanNode.withLocation(orderLatLng);
		routeSearch.walkingSearch((new WalkingRoutePlanOption()).from(sn).to(en));
	}

	private void loadOrder() {
		dbHelper = new UnreportedOrderStore(this);

		// Integer.valueOf throws NumberFormatException when the stored id is null or not numeric.
		String id = SelfReportSP.getDrivingOrderId(activityContext);
		int orderId = Integer.valueOf(id);
		currentOrder = OrderListUtil.findValidOrder(mainApp, orderId);
		// finish() does not end this method, so the timing and polling below still run even when
		// no order is found.
		if (currentOrder == null) {
			Toast.makeText(activityContext, "请重试", Toast.LENGTH_SHORT).show();
			finish();
		}

		startTime = System.currentTimeMillis();
		startTimeSec = SelfReportSP.getSelfReportNaviTime(activityContext);
		// The first run comes at once, with later runs every 10,000 ms.
		pollTimer.schedule(locateTask, 0, 10000);

		// A pending order id is marked as seen, and NaviPreDelayedRunnable is posted to uiHandler
		// 3000 ms later.
		if (!TextUtils.isEmpty(mainApp.appState.pendingOrderId)) {
			mainApp.appState.seenIds.add(mainApp.appState.pendingOrderId);
			uiHandler.postDelayed(new NaviPreDelayedRunnable(this), 3000);
		}
	}

	/**
	 * Each tick starts locateRunnable on a new thread, so slow work in it cannot hold up the
	 * Timer's own thread or its schedule.
	 */
	class LocateTask extends TimerTask {
		@Override
		public void run() {
			new Thread(locateRunnable).start();
		}
	}

	/**
	 * Field initializers run when the activity is constructed, before onCreate, so these exist
	 * when loadOrder schedules them even though they are declared after it.
	 */
	LocateTask locateTask = new LocateTask();

	Timer pollTimer = new Timer();

	private Runnable locateRunnable = new NaviPreLocateRunnable(this);

	private View.OnClickListener clickListener = new NaviPreClickListener(this);

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Opens a chooser listing the installed map apps, or shows a toast asking the user to download
	 * one when none is found.
	 */
	protected void acquireScreenLock() {
		if (mapApps.size() == 0) {
			mapApps = MapAppFinder.getInstalledMapApps(activityContext);
		}

		if (mapApps.size() > 0) {
			new MapAppChooserDialog(activityContext, R.style.SelfReportDlg, mapApps).show();
		} else {
			Toast.makeText(activityContext, "请先下载百度地图、高德地图等应用", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Sets arrived first, so the elapsed-time text stops changing while the dialog is open. It
	 * then asks the driver to confirm arrival and shows the current time and position. For
	 * example, startTimeSec 1000 and a current time of 1600 s give durationSec "600"; distanceKm
	 * is the stored track formatted to 3 decimals.
	 */
	public void releaseScreenLock() {
		arrived = true;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		long endTimeSec = System.currentTimeMillis() / 1000;
		long duration_sec = endTimeSec - startTimeSec;
		distanceKm = DistanceFormatter.format(SelfReportSP.getDrivingLocDataS(activityContext), 3);
		if (duration_sec > 0) {
			double speed = Double.valueOf(distanceKm) * 1000 / duration_sec
					* 60;
			String avg = String.format("%.1f", speed);
		}

		durationSec = String.valueOf(duration_sec);
		builder.setMessage("现在时间是【" + TimeUtil.getCurrentDateTime() + "】，您当前位置是【"
				+ mainApp.getAppState().getDriverGeo().mPosition + "】，您确定已到达预约位置了？确定后不可修改！还没到请点取消！");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new NaviPreConfirmListener(this));
		builder.setNegativeButton("取消", new NaviPreCancelListener(this));
		builder.show();
	}

	/**
	 * Shows the time elapsed since the stored navi start time as HH:MM:SS. For example, a
	 * difference of 3725 s gives 3725/3600=1, (125)/60=2 and 3725%60=5, so "01:02:05"; 100 hours
	 * or more prints three hour digits.
	 */
	protected void refreshUnreadCount() {
		long curSec = System.currentTimeMillis() / 1000;
		long diff = curSec - SelfReportSP.getSelfReportNaviTime(activityContext);
		NumberFormat formatter = new DecimalFormat("00");
		String sign = formatter.format(diff / 3600) + ":"
				+ formatter.format((diff % 3600) / 60) + ":"
				+ formatter.format(diff % 60);
		if (!arrived) {
			timeView.setText("耗时：" + sign);
		}
	}

	Runnable arrivedRunnable = new NaviPreArrivedRunnable(this);

	CoreMsgListener dataListener = new NaviPreDataListener(this);

	Runnable startRunnable = new NaviPreStartRunnable(this);

	Handler msgHandler = new NaviPreMsgHandler(this);

	@Override
	public void onDestroy() {
		// onCreate can return before the receiver is registered, so unregistering may throw; the
		// exception is swallowed so that both timers below are still cancelled.
		try {
			unregisterReceiver(naviReceiver);
		} catch (Exception e) {

		}
		timer.cancel();
		pollTimer.cancel();
		super.onDestroy();
	}

	/**
	 * Registered without a Handler, so onReceive runs on the main thread and refreshRoute can
	 * touch views directly.
	 */
	class NaviReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("location_navi_pre_action")) {
				if (SelfReportSP.getIsNaviPre(activityContext)) {
					refreshRoute();
				}
			}
		}
	}

	/**
	 * Updates the distance text, then clears the map and requests the route again, because clear()
	 * also removes the previous route overlay.
	 */
	public void refreshRoute() {
		String distance = DistanceFormatter.format(
				SelfReportSP.getDrivingLocDataS(activityContext), 3);
		distanceView.setText("行进距离：" + distance + "公里");

		map.clear();
		planWalkingRoute();
		List<LatLng> points = new ArrayList<LatLng>();
		ArrayList<DrivingLocDataC> ps = SelfReportSP.getDrivingLocDataS(activityContext);
		int pointN = ps.size();
		// t counts the points stored after the saved index. For example, 12 points with index 10
		// give t=2, which passes the check; all 12 points are then collected from index 0, and the
		// camera moves to the driver's current geo position.
		int t = pointN - SelfReportSP.getDrivingPointInd(activityContext);
		if (t >= 2) {
			Log.e(tag, "n NaviPre pointN  = " + pointN + " " + SelfReportSP.getDrivingPointInd(activityContext) + " " + t);
			for (int i = 0; i < pointN; i++) {
				double lat = ps.get(i).latitude;
				double lng = ps.get(i).longitude;
				points.add(new LatLng(lat, lng));
			}
			MapStatusUpdate status = MapStatusUpdateFactory
					.newMapStatus(new MapStatus.Builder().target(
							new LatLng(mainApp.appState.getDriverGeo().mLatitude,
									mainApp.appState.getDriverGeo().mLongitude))
							.zoom(16).build());
			map.animateMapStatus(status);
		}
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult arg0) {

	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult arg0) {

	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {
		// A null result or any error shows a toast. Null then returns, an ambiguous-address error
		// returns silently, and other errors fall through and draw nothing.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(activityContext, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			if (result == null) {
				return;
			}
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			// 起终点或途经点地址有岐义
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			WalkingRouteOverlay overlay = new WalkingRouteOverlay(map);
			map.setOnMarkerClickListener(overlay);
			// Only the first route line is drawn, and the overlay also becomes the map's
			// marker-click listener.
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e(tag, "onResume");
		if (mainApp.appState.needResumeRefresh) {
			// The flag is cleared before resumeRunnable is queued on the executor, so a second
			// resume does not queue it again.
			mainApp.appState.needResumeRefresh = false;
			mainApp.appState.executor.execute(resumeRunnable);
		} else {
			// sReported is an inherited field; it is set only when no resume refresh was pending.
			sReported = true;
		}
	}

	private Runnable resumeRunnable = new NaviPreResumeRunnable(this);

	CoreMsgListener coreListener = new NaviPreCoreListener(this);

	/**
	 * Acts only on event type 408 with code 200 and a non-null pending list. It clears
	 * needPendingRefresh and seenIds, then replaces both currentOrder and the inherited order with
	 * the first entry whose order_id matches. msgOrder is posted to uiHandler whether or not a
	 * match was found; currentOrder must be non-null here.
	 */
	@Override
	public void onCoreMsg(CoreMsg msg) {
		if (msg.mEventType == 408) {
			if (msg.mEventCode == 200) {
				CEDJDataBox dataBox = (CEDJDataBox) msg.mEventObject;
				if (dataBox.mPendingOrderList != null) {
					mainApp.appState.needPendingRefresh = false;
					mainApp.appState.seenIds.clear();
					for (int i = 0; i != dataBox.mPendingOrderList.size(); ++i) {
						OrderInfo newOrder = new OrderInfo();
						newOrder.initWithCEDJOrderInfo(dataBox.mPendingOrderList.get(i));
						if (newOrder.order_id == currentOrder.order_id) {
							currentOrder = newOrder;
							order = newOrder;
							break;
						}
					}
					uiHandler.obtainMessage(msgOrder).sendToTarget();
					return;
				}
			}
		}
	}
}
