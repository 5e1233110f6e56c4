/*
 * Runs the delivery-navigation step of a self-reported order. It loads the order from the
 * unreported-order store, draws a walking route from the driver's last position to the order's
 * r_lat/r_lng point, and shows a running elapsed time and travelled distance. Two timers drive it:
 * a one-second tick posts to timerHandler to redraw the elapsed time, and a ten-second tick
 * restarts location on a new thread, whose broadcasts then redraw distance and route through
 * NaviPreReceiver. The driver can open an installed map app or confirm arrival, which saves the
 * elapsed time and distance. On resume it may sync pending orders and, when the refreshed order
 * passes the checks in delayHandler, moves on to ZsSelfReportPaiJianMoneyAct.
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
import com.gallano.djdriver.util.ReportPrefs;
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

public class ZsSelfReportPaiJianNaviAct extends ZsSelfReportBaseAct
		implements CoreMsgListener, OnGetRoutePlanResultListener {

	private final String tag = getClass().getSimpleName();

	private View naviView;
	private TextView timeText;
	private TextView distanceText;
	private View startButton;
	private ProgressDialog progressDialog;

	BaiduMap baiduMap;

	private final int stateIdle = 0;
	private final int stateRunning = 1;
	private final int timeoutSeconds = 8;
	private final int retryCount = 1;

	RoutePlanSearch routeSearch = null;

	MainApp app;
	Context ctx;

	private UnreportedOrderStore orderDao;
	OrderInfo orderInfo;

	private ArrayList<String> mapApps = new ArrayList<String>();

	Timer elapsedTimer = new Timer();
	ElapsedTimerTask elapsedTask = new ElapsedTimerTask();

	/**
	 * startMillis holds the stored navigation start in seconds since the epoch, as the other
	 * report pages in this document write it with currentTimeMillis / 1000; startTime holds
	 * milliseconds.
	 */
	long startTime = 0, startMillis = 0, lastTime = 0;
	/**
	 * Snapshots taken when the arrival dialog opens, written to preferences only if the driver
	 * confirms.
	 */
	private String distanceKm = "";
	private String elapsedSeconds = "";
	/**
	 * True from the moment the arrival dialog opens until it is cancelled; while true the
	 * elapsed-time label stops changing.
	 */
	boolean arrived = false;

	LocationTimerTask locationTask = new LocationTimerTask();
	Timer locationTimer = new Timer();

	NaviPreReceiver naviReceiver;

	/**
	 * Forwards core messages to the activity's own onCoreMsg, so the field and the activity share
	 * one handler.
	 */
	CoreMsgListener coreListener = new CoreMsgListener() {
		@Override
		public void onCoreMsg(CoreMsg msg) {
			ZsSelfReportPaiJianNaviAct.this.onCoreMsg(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_zs_self_report_paijian_navi);
		app = (MainApp) getApplication();
		ctx = this;

		// loadOrder must run before initViews: initViews reads orderInfo for the address and
		// remark, and its route planning needs the order coordinates.
		initContactViews();
		loadOrder();

		initViews();

		// The navi-pre flag gates NaviPreReceiver, so location broadcasts redraw this page only
		// while it is set.
		SelfReportSP.setIsNaviPre(ctx, true);
		// mark the delivery navigation step as the current report page
		SelfReportSP.setSelfReportState(ctx, 103);
		SelfReportSP.setIsSelfReporting(ctx, true);
		// Registered here and unregistered in onDestroy; each matching broadcast can trigger
		// refreshDistance.
		IntentFilter filter = new IntentFilter();
		filter.addAction("location_navi_pre_action");
		naviReceiver = new NaviPreReceiver();
		registerReceiver(naviReceiver, filter);

		initContent();
	}

	private void initViews() {
		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the navigation area offers external map apps; the start button opens the
				// arrival confirmation.
				if (v == naviView) {
					acquireScreenLock();
				} else if (v == startButton) {
					releaseScreenLock();
				}
			}
		};

		naviView = findViewById(R.id.navi_v);
		naviView.setOnClickListener(clickListener);

		timeText = (TextView) findViewById(R.id.navi_time);
		distanceText = (TextView) findViewById(R.id.navi_dis);
		if (orderInfo != null) {
			((TextView) findViewById(R.id.custom_loc)).setText(orderInfo.startloc);
		}
		startButton = findViewById(R.id.start_btn);
		startButton.setOnClickListener(clickListener);

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在提交，请稍等...");

		// initMap has to come before refreshDistance, which clears baiduMap and re-plans the
		// route.
		initMap();

		refreshUnreadCount();
		refreshDistance();

		// A missing order closes the page and skips scheduling the one-second timer.
		if (orderInfo == null) {
			Toast.makeText(ctx, "请重新进入", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			showRemarkIfNeeded();
			// First tick after 10 ms, then every second; ticks run on the Timer thread and are
			// handed to timerHandler.
			elapsedTimer.schedule(elapsedTask, 10, 1000);
		}
	}

	final void showRemarkIfNeeded() {
		// The remark view is only ever made visible here; an empty or null discountdesc leaves it
		// as the layout defines it.
		if (!TextUtils.isEmpty(orderInfo.discountdesc)) {
			View beizhuView = findViewById(R.id.beizhu_v);
			beizhuView.setVisibility(View.VISIBLE);
		}
	}

	private void initMap() {
		MapView mapView = (MapView) findViewById(R.id.navi_map_v);
		baiduMap = mapView.getMap();
		baiduMap.setMyLocationEnabled(true);

		// Route results arrive asynchronously in onGetWalkingRouteResult through the listener set
		// below.
		routeSearch = RoutePlanSearch.newInstance();
		routeSearch.setOnGetRoutePlanResultListener(this);

		planWalkingRoute();
	}

	private void planWalkingRoute() {
		if (orderInfo == null) {
			Toast.makeText(ctx, "请重试", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		// The map is centred at zoom 16 on the order's r_lat/r_lng point, while the location dot
		// and the route start come from appState.lastLatLng.
		LatLng endPt = new LatLng(orderInfo.r_lat, orderInfo.r_lng);
		BitmapDescriptor endBD = BitmapDescriptorFactory
				.fromResource(R.drawable.map_start_icon);
		new MarkerOptions().position(endPt).icon(endBD);

		LatLng startPt = new LatLng(app.appState.lastLatLng.latitude, app.appState.lastLatLng.longitude);
		BitmapDescriptor startBD = BitmapDescriptorFactory
				.fromResource(R.drawable.map_end_icon);
		new MarkerOptions().position(startPt).icon(startBD);

		LatLng centPt = endPt;
		MapStatusUpdate centUpdate = MapStatusUpdateFactory
				.newMapStatus(new MapStatus.Builder().target(centPt).zoom(16)
						.build());
		baiduMap.setMapStatus(centUpdate);

		MyLocationData locationData = new MyLocationData.Builder()
				.direction(100).latitude(app.appState.lastLatLng.latitude)
				.longitude(app.appState.lastLatLng.longitude).build();
		baiduMap.setMyLocationData(locationData);

		PlanNode stNode = PlanNode.withLocation(startPt);
		PlanNode enNode = PlanNode.withLocation(endPt);

		// Starts an asynchronous walking search; every call of this method, including each
		// refreshDistance, issues a new one.
		routeSearch.walkingSearch(new WalkingRoutePlanOption().from(stNode).to(
				enNode));
	}

	private void loadOrder() {
		orderDao = new UnreportedOrderStore(this);

		// The order id is stored as a string; Integer.valueOf throws NumberFormatException if it
		// is null, empty or not numeric.
		int orderId = Integer.valueOf(SelfReportSP.getDrivingOrderId(ctx));
		orderInfo = orderDao.getOrder(app.getAppState().partner.mID, orderId);
		if (orderInfo == null) {
			Toast.makeText(ctx, "请重试", Toast.LENGTH_SHORT).show();
			finish();
		}

		startTime = System.currentTimeMillis();
		startMillis = SelfReportSP.getSelfReportNaviTime(ctx);

		// Restarts location immediately and then every ten seconds until onDestroy cancels the
		// timer.
		locationTimer.schedule(locationTask, 0, 10000);

		// A pending order id is marked as seen, and three seconds later the map-app chooser opens
		// on its own.
		if (!TextUtils.isEmpty(app.appState.pendingOrderId)) {
			app.appState.seenIds.add(app.appState.pendingOrderId);

			delayHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					acquireScreenLock();
				}
			}, 3000);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	protected void acquireScreenLock() {
		// Installed map apps are looked up only while the cached list is empty, so later taps
		// reuse it; with none installed a toast appears instead of the dialog.
		if (mapApps.size() == 0)
			mapApps = MapAppFinder.getInstalledMapApps(ctx);

		if (mapApps.size() > 0) {
			new MapAppChooserDialog(ctx, R.style.SelfReportDlg, mapApps)
					.show();
		} else {
			Toast.makeText(ctx, "请先下载百度地图、高德地图等应用",
					Toast.LENGTH_SHORT).show();
		}
	}

	public void releaseScreenLock() {
		// Set before the dialog appears so the elapsed-time label freezes at the moment of the
		// request; Cancel clears it again.
		arrived = true;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Seconds since the stored navigation start: stored 1000 and now 1600 gives 600, saved
		// later as the string "600".
		long seconds = System.currentTimeMillis() / 1000 - startMillis;

		// Read now, so the distance saved on confirm is the one current when the dialog opened.
		distanceKm = DistanceFormatter.format(
				SelfReportSP.getSelfInputDistance(ctx), 3);

		if (seconds > 0) {
			// average speed in metres per minute; the result is not used
			String.format("%.1f", Double.valueOf(distanceKm) * 1000 / seconds * 60);
		}

		elapsedSeconds = String.valueOf(seconds);

		builder.setMessage("现在时间是【"
				+ TimeUtil.getCurrentDateTime()
				+ "】，您当前位置是【" + app.getAppState().getDriverGeo().mPosition
				+ "】，您确定已到达派件位置了？确定后不可修改！还没到请点取消！");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// On confirm the page state, elapsed time and distance are persisted before
				// openMainActivity(1) leaves this page.
				SelfReportSP.setSelfReportState(ctx, ReportPrefs.page_paijian_navi_react);
				ReportPrefs.setElapsedTime(ctx, elapsedSeconds);
				SelfReportSP.setSelfInputDistance(ctx, distanceKm);
				openMainActivity(1);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				arrived = false;
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Runs on the Timer's background thread, so it only posts message 1 instead of touching views.
	 */
	class ElapsedTimerTask extends TimerTask {
		@Override
		public void run() {
			Message message = new Message();
			message.what = 1;
			timerHandler.sendMessage(message);
		}
	}

	/**
	 * Created with the activity on the main thread, so handleMessage may update the time label.
	 */
	Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				refreshUnreadCount();
				break;
			}
		}
	};

	/**
	 * Splits seconds since the stored navigation start into hours, minutes and seconds: 3725
	 * seconds gives 01:02:05. Hours are not wrapped, so 100 hours shows as 100.
	 */
	protected void refreshUnreadCount() {
		long now = System.currentTimeMillis() / 1000;
		long totalSeconds = now - SelfReportSP.getSelfReportNaviTime(ctx);

		NumberFormat nf = new DecimalFormat("00");
		String hourStr = nf.format(totalSeconds / 3600);
		String minStr = nf.format(totalSeconds % 3600 / 60);
		String secStr = nf.format(totalSeconds % 60);

		String timeStr = hourStr + ":" + minStr + ":" + secStr;

		// the elapsed time stops updating once arrival was reported
		if (!arrived) {
			timeText.setText("派件耗时：" + timeStr);
		}
	}

	@Override
	public void onDestroy() {
		// The receiver and both timers are stopped here; otherwise ticks and broadcasts would keep
		// reaching the destroyed activity.
		unregisterReceiver(naviReceiver);
		locationTimer.cancel();
		elapsedTimer.cancel();
		super.onDestroy();
	}

	/**
	 * Runs on create and on each navi-pre location broadcast: refreshes the distance label, clears
	 * the map and re-plans the walking route, then recentres on the driver when enough new track
	 * points exist.
	 */
	public void refreshDistance() {
		String km = DistanceFormatter.format(
				SelfReportSP.getSelfInputDistance(ctx), 3);
		distanceText.setText("行进距离：" + km + "公里");

		baiduMap.clear();
		planWalkingRoute();

		LatLng p;
		List<LatLng> points = new ArrayList<LatLng>();
		ArrayList<DrivingLocDataC> path = SelfReportSP.getDrivingLocDataS(ctx);
		int pointN = path.size();
		// n counts track points past the stored driving point index: 10 points with index 8 gives
		// n = 2, enough to recentre on the driver's current position at zoom 16.
		int n = pointN - SelfReportSP.getDrivingPointInd(ctx);
		if (n >= 2) {
			Log.e(tag, "n NaviPre pointN  = " + pointN + " "
					+ SelfReportSP.getDrivingPointInd(ctx) + " " + n);
			for (int i = 0; i < pointN; i++) {
				double lat = path.get(i).latitude;
				double lng = path.get(i).longitude;
				p = new LatLng(lat, lng);
				points.add(p);
			}

			MapStatusUpdate centUpdate = MapStatusUpdateFactory
					.newMapStatus(new MapStatus.Builder()
							.target(new LatLng(app.appState.getDriverGeo().mLatitude,
									app.appState.getDriverGeo().mLongitude)).zoom(16).build());
			baiduMap.animateMapStatus(centUpdate);
		}
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {
		// A null result or any error shows a toast and draws nothing.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(ctx, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			// Only the first returned route line is drawn, and the overlay also takes marker taps
			// on the map.
			WalkingRouteOverlay overlay = new WalkingRouteOverlay(baiduMap);
			baiduMap.setOnMarkerClickListener(overlay);
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
		}
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e(tag, "onResume");

		// The flag is cleared before the sync is queued on the app executor, so one set flag
		// yields one sync.
		if (app.appState.needSyncOrders) {
			app.appState.needSyncOrders = false;
			app.appState.executor.execute(syncRunnable);
		} else {
			sReported = true;
		}
	}

	private Runnable syncRunnable = new Runnable() {

		@Override
		public void run() {
			Api.a408_getPendingOrderList(app, ZsSelfReportPaiJianNaviAct.this);
		}
	};

	@Override
	public void onCoreMsg(CoreMsg msg) {
		int type = msg.mEventType;
		int errorCode = msg.mEventCode;

		// On a successful reply with a pending-order list, seenIds is cleared and the entry with
		// the same order_id replaces both orderInfo and order; message 8 is then posted to
		// delayHandler even when no entry matched.
		switch (type) {
		case 408:
			if (errorCode == 200) {
				CEDJDataBox dataBox = (CEDJDataBox) msg.mEventObject;
				if (dataBox.mPendingOrderList != null) {
					app.appState.needPendingRefresh = false;
					app.appState.seenIds.clear();
					for (int i = 0; i != dataBox.mPendingOrderList.size(); i++) {
						OrderInfo info = new OrderInfo();
						info.initWithCEDJOrderInfo(dataBox.mPendingOrderList
								.get(i));
						if (info.order_id == orderInfo.order_id) {
							orderInfo = info;
							order = info;
							break;
						}
					}

					delayHandler.obtainMessage(8)
							.sendToTarget();
				}
			}

			break;
		}
	}

	class LocationTimerTask extends TimerTask {

		@Override
		public void run() {
			// Each ten-second tick starts a separate thread to call restartLocation.
			new Thread(locationRunnable).start();
		}
	}

	private Runnable locationRunnable = new Runnable() {

		@Override
		public void run() {
			app.appState.restartLocation();
		}
	};

	/**
	 * Bound to the main thread, so the status check and page switch run there whichever thread
	 * posts message 8.
	 */
	Handler delayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 8:
				// The order passes when its state equals Conts.order_state_finished ignoring case,
				// or m_status is 1 or 3; the navigation start is then reset to now in seconds and
				// the current position saved before opening ZsSelfReportPaiJianMoneyAct.
				if ((!TextUtils.isEmpty(orderInfo.state)
						&& orderInfo.state
								.equalsIgnoreCase(Conts.order_state_finished))
						|| (orderInfo.m_status == 1 || orderInfo.m_status == 3)) {
					sReported = true;
					Log.e(tag, "sReported = true;");

					SelfReportSP.setSelfReportNaviTime(ctx, System.currentTimeMillis() / 1000);
					SelfReportSP.setSelfReportStartLoc(ctx, app.appState.getDriverGeo().mPosition);
					startActivity(new Intent(ZsSelfReportPaiJianNaviAct.this,
							ZsSelfReportPaiJianMoneyAct.class));

					finish();
				}
				break;
			}
		}
	};

	class NaviPreReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Location updates are ignored while the stored navi-pre flag is false.
			if (action.equals("location_navi_pre_action")) {
				if (SelfReportSP.getIsNaviPre(ctx)) {
					refreshDistance();
				}
			}
		}
	}
}
