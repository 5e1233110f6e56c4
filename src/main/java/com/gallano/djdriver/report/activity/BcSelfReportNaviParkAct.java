/*
 * Runs the drive-to-parking step of the self-report flow. It loads the current order, sets
 * self-report state 204 and the navigation flags in SelfReportSP, and shows a map with a walking
 * route from the driver's last known location to the order's destination. While the screen lives,
 * a one-second timer refreshes the elapsed-time label through timeHandler, and a ten-second timer
 * starts a thread for locationRunnable. A location_navi_pre_action broadcast redraws the distance,
 * the route and the camera from the points stored in SelfReportSP. The screen closes through
 * routeTask and mainHandler, either after the arrival dialog is confirmed or when onResume finds a
 * pending report.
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

public class BcSelfReportNaviParkAct extends ZsSelfReportBaseAct implements
		CoreMsgListener, OnGetRoutePlanResultListener {
	private final String tag = this.getClass().getSimpleName();
	private TextView timeView;
	private TextView distanceView;
	private View startBtn;
	private ProgressDialog progressDialog;
	Context activityContext;
	private View naviView;
	BaiduMap map;
	private final int routeStateIdle = 0;
	private final int routeStateWalk = 1;
	/**
	 * mainHandler codes: msgRefresh redraws the remark, and msgUpdate closes the progress dialog
	 * and then the screen.
	 */
	private final int msgRefresh = 8;
	private final int msgUpdate = 1;
	RoutePlanSearch routeSearch = null;
	private UnreportedOrderStore orderDao;
	/**
	 * Installed map apps, filled lazily by acquireScreenLock and reused on later taps.
	 */
	private ArrayList<String> mapApps = new ArrayList<String>();
	/**
	 * This timer and locationTimer are cancelled in onDestroy.
	 */
	Timer elapsedTimer = new Timer();
	ElapsedTimerTask elapsedTask = new ElapsedTimerTask();
	long startTime = 0;
	/**
	 * Saved navigation start, compared against seconds since the epoch, so it holds seconds too.
	 */
	long elapsedBase = 0;
	long lastUpdate = 0;
	private String distanceKm = "";
	private String elapsedSecs = "";
	/**
	 * Set when the arrival dialog opens. From then on refreshUnreadCount stops rewriting the time
	 * label, so the label keeps the value shown at that moment.
	 */
	boolean arrived = false;
	OrderInfo currentOrder;
	MainApp mainApp;
	LocationReceiver receiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_bc_self_report_navi_park);

		mainApp = (MainApp) getApplication();
		activityContext = this;
		initContactViews();
		// Must run before initViews: initMap and drawRoute read currentOrder, and refreshUnreadCount
		// reads the saved start time.
		initData();
		initViews();
		// naviPre true lets LocationReceiver redraw. The receiver is registered only after
		// initViews, so refreshNavi never runs before the views and the map exist.
		SelfReportSP.setIsNaviPre(activityContext, true);
		SelfReportSP.setSelfReportState(activityContext, 204);
		SelfReportSP.setIsSelfReporting(activityContext, true);
		IntentFilter filter = new IntentFilter();
		filter.addAction("location_navi_pre_action");
		receiver = new LocationReceiver();
		registerReceiver(receiver, filter);
		initContent();
	}

	/**
	 * initMap must come before refreshNavi, which clears and redraws the map. refreshUnreadCount
	 * fills the time label at once instead of waiting for the first tick. The elapsed timer starts
	 * only when an order was found: first after 10 ms, then every second.
	 */
	private void initViews() {
		naviView = findViewById(R.id.navi_v);
		naviView.setOnClickListener(clickListener);
		timeView = (TextView) findViewById(R.id.navi_time);
		distanceView = (TextView) findViewById(R.id.navi_dis);
		startBtn = findViewById(R.id.start_btn);
		startBtn.setOnClickListener(clickListener);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在提交，请稍等...");
		
		initMap();
		
		refreshUnreadCount();
		refreshNavi();
		if (currentOrder == null) {
			Toast.makeText(activityContext, "请重新进入", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			showRemark();
			elapsedTimer.schedule(elapsedTask, 10, 1000);
		}
	}

	/**
	 * Shows the remark block only when the order has a discount description, and never hides it
	 * again. The destination label reads the inherited order field.
	 */
	final void showRemark() {
		if (!TextUtils.isEmpty(currentOrder.discountdesc)) {
			findViewById(R.id.beizhu_v).setVisibility(View.VISIBLE);
		}
		((TextView) findViewById(R.id.custom_loc)).setText(order.topos);
	}

	/**
	 * The route search must exist and have this activity as its listener before drawRoute starts
	 * the first walking search.
	 */
	private void initMap() {
		MapView mapView = (MapView) findViewById(R.id.navi_map_v);
		map = mapView.getMap();
		map.setMyLocationEnabled(true);
		routeSearch = RoutePlanSearch.newInstance();
		routeSearch.setOnGetRoutePlanResultListener(this);
		drawRoute();
	}

	/**
	 * Centers the map on the order's destination at zoom 16, puts the my-location dot at
	 * appState.lastLatLng, and requests a walking route from that point to the destination. The
	 * route is drawn later, in onGetWalkingRouteResult. With no order it closes the screen
	 * instead.
	 */
	private void drawRoute() {
		if (currentOrder == null) {
			Toast.makeText(activityContext, "请重试", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			LatLng eLatLng = new LatLng(currentOrder.topos_lat, currentOrder.topos_lng);
			BitmapDescriptor eicon = BitmapDescriptorFactory
					.fromResource(R.drawable.map_start_icon);
			MarkerOptions oo = new MarkerOptions().position(eLatLng).icon(
					eicon);

			LatLng dLatLng = new LatLng(mainApp.appState.lastLatLng.latitude,
					mainApp.appState.lastLatLng.longitude);
			BitmapDescriptor dicon = BitmapDescriptorFactory
					.fromResource(R.drawable.map_end_icon);
			MarkerOptions oo1 = new MarkerOptions().position(dLatLng).icon(
					dicon);

			MapStatus mMapStatus = new MapStatus.Builder().target(eLatLng)
					.zoom(16).build();
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
					.newMapStatus(mMapStatus);
			map.setMapStatus(mMapStatusUpdate);

			MyLocationData locData = new MyLocationData.Builder()
			.direction(100).latitude(mainApp.appState.lastLatLng.latitude)
					.longitude(mainApp.appState.lastLatLng.longitude).build();
			map.setMyLocationData(locData);
			PlanNode planNode1 = PlanNode.withLocation(dLatLng);
			PlanNode planNode2 = PlanNode.withLocation(eLatLng);
			routeSearch.walkingSearch(new WalkingRoutePlanOption().from(
					planNode1).to(planNode2));
		}
	}

	/**
	 * Runs on the Timer's own thread, so it only sends what 1 to timeHandler, which updates the
	 * label on the main thread.
	 */
	class ElapsedTimerTask extends TimerTask {
		@Override
		public void run() {
			Message message = new Message();
			message.what = 1;
			timeHandler.sendMessage(message);
		}
	}

	Handler timeHandler = new Handler() {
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
	 * Loads the order and the saved navigation start, then starts locationTimer at once and
	 * repeats it every 10 s. finish() does not return, so the rest runs even with no order.
	 * locationTimer is declared further down, but every field initializer runs when the activity
	 * is constructed, before onCreate, so the timer already exists here.
	 */
	private void initData() {
		orderDao = new UnreportedOrderStore(this);
		try {
			int order_id = Integer.valueOf(SelfReportSP.getDrivingOrderId(activityContext));
			currentOrder = currentOrder = OrderListUtil.findValidOrder(mainApp, order_id);
		} catch (NumberFormatException e) {
		}
		if (currentOrder == null) {
			Toast.makeText(activityContext, "请重试", Toast.LENGTH_SHORT).show();
			finish();
		}
		startTime = System.currentTimeMillis();
		elapsedBase = SelfReportSP.getSelfReportNaviTime(activityContext);
		locationTimer.schedule(locationTask, 0, 10000);
		// When a pending order id is set, it is added to seenIds and the arrival dialog opens by
		// itself after 3 s.
		if (!TextUtils.isEmpty(mainApp.appState.pendingOrderId)) {
			mainApp.appState.seenIds.add(mainApp.appState.pendingOrderId);
			mainHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					releaseScreenLock();
				}
			}, 3000);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.navi_v:
				acquireScreenLock();
				break;
			case R.id.start_btn:
				releaseScreenLock();
				break;

			default:
				break;
			}

		}
	};

	/**
	 * The app list is queried only while the cache is empty, so with no map app installed every
	 * tap queries again. With at least one app, a chooser dialog lists them.
	 */
	protected void acquireScreenLock() {
		if (mapApps.size() == 0) {
			mapApps = MapAppFinder.getInstalledMapApps(activityContext);
		}
		if (mapApps.size() > 0) {
			MapAppChooserDialog dlg = new MapAppChooserDialog(activityContext,
					R.style.SelfReportDlg, mapApps);
			dlg.show();
		} else {
			Toast.makeText(activityContext, "请先下载百度地图、高德地图等应用",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Sets arrived before the driver answers, so the time label freezes even if the dialog is
	 * cancelled. elapsedMillis holds seconds: at 1,000,600 s with elapsedBase 1,000,000 it is 600,
	 * and elapsedSecs becomes "600".
	 */
	public void releaseScreenLock() {
		arrived = true;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		long elapsedMillis = (System.currentTimeMillis() / 1000)
				- elapsedBase;
		distanceKm = DistanceFormatter.format(
				SelfReportSP.getDrivingLocDataS(activityContext), 3);
		if (elapsedMillis > 0) {
			String.format("%.1f", Double.valueOf(Double.valueOf(distanceKm)
					* 1000.0 / elapsedMillis * 60.0));
		}
		elapsedSecs = String.valueOf(elapsedMillis);
		String currentTimeString = TimeUtil.getCurrentDateTime();
		String mPosition = mainApp.getAppState().getDriverGeo().mPosition;
		String msgString = "现在时间是【" + currentTimeString + "】，"
				+ "您当前位置是【" + mPosition + "】，您确定已到达停车场了？确定后不可修改！还没到请点取消！";
		builder.setMessage(msgString);
		builder.setTitle("提示");
		// Confirming shows the progress dialog and runs routeTask, which closes both through
		// msgUpdate; cancelling only closes this dialog.
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						progressDialog.show();
						mainApp.appState.executor.execute(routeTask);
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	/**
	 * Writes the time since the saved navigation start as hh:mm:ss. For 3725 s: 3725/3600 = 1 h,
	 * 125/60 = 2 min and 3725%60 = 5 s, shown as 01:02:05. The 00 pattern only pads to two digits,
	 * so 100 hours or more print three.
	 */
	protected void refreshUnreadCount() {
		long nowElapsedSeconds = (System.currentTimeMillis() / 1000)
				- SelfReportSP.getSelfReportNaviTime(activityContext);
		// 格式化为 时:分:秒
		NumberFormat nf = new DecimalFormat("00");
		long hours = nowElapsedSeconds / 3600;
		long minutes = (nowElapsedSeconds % 3600) / 60;
		long seconds = nowElapsedSeconds % 60;
		String elapsedTime = nf.format(hours) + ":" + nf.format(minutes) + ":"
				+ nf.format(seconds);
		if (!arrived) { // 到达后不更新时间啦,显示到达时的时间
			timeView.setText("耗时：" + elapsedTime);
		}
	}

	Timer locationTimer = new Timer();
	LocationTimerTask locationTask = new LocationTimerTask();
	/**
	 * Created on the main thread. Besides its two codes it also carries the delayed arrival dialog
	 * posted in initData.
	 */
	Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msgRefresh:
				showRemark();
				break;
			case msgUpdate:
				progressDialog.dismiss();
				finish();
				break;
			}
		}
	};

	/**
	 * Each tick starts a new Thread for locationRunnable instead of running it on the Timer
	 * thread.
	 */
	class LocationTimerTask extends TimerTask {

		@Override
		public void run() {
			new Thread(locationRunnable).start();
		}

	}

	private Runnable locationRunnable = new Runnable() {
		@Override
		public void run() {
		}
	};

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		elapsedTimer.cancel();
		locationTimer.cancel();
		// The arrival dialog still pending would show on a finished activity.
		mainHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Redraws only while SelfReportSP's naviPre flag, set true in onCreate, is still true.
	 */
	class LocationReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("location_navi_pre_action")) {
				boolean refresh = SelfReportSP.getIsNaviPre(activityContext);
				if (refresh) {
					refreshNavi();
				}
			}
		}
	}

	/**
	 * Updates the distance label, clears the map and redraws the route, so every call starts a new
	 * walking search. The camera follows the driver only when at least two points are stored
	 * beyond the saved point index. With 12 points and index 10, navi is 2 and the map animates to
	 * the driver at zoom 16; with index 11 it stays put.
	 */
	public void refreshNavi() {
		String distance = DistanceFormatter.format(
				SelfReportSP.getDrivingLocDataS(activityContext), 3);
		distanceView.setText("行进距离：" + distance + "公里");
		map.clear();
		drawRoute();
		List<LatLng> points = new ArrayList<LatLng>();
		ArrayList<DrivingLocDataC> pointL = SelfReportSP.getDrivingLocDataS(activityContext);
		int pointN = pointL.size();
		int navi = pointN - SelfReportSP.getDrivingPointInd(activityContext);
		if (navi >= 2) {
			Log.e(tag, "n NaviPre pointN  = " + pointN + " "
					+ SelfReportSP.getDrivingPointInd(activityContext) + " " + navi);
			for (int i = 0; i < pointN; i++) {
				double a = pointL.get(i).latitude;
				double b = pointL.get(i).longitude;
				LatLng location = new LatLng(a, b);
				points.add(location);
			}
			MapStatus mMapStatus = new MapStatus.Builder()
					.target(new LatLng(mainApp.appState.getDriverGeo()
							.mLatitude, mainApp.appState.getDriverGeo()
							.mLongitude)).zoom(16).build();
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
					.newMapStatus(mMapStatus);
			map.animateMapStatus(mMapStatusUpdate);
		}
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {
	}

	/**
	 * A null or failed result shows a not-found toast and stops. On success the first route line
	 * is drawn, and the overlay also becomes the map's marker click listener.
	 */
	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(activityContext, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			// 起终点或途经点地址有岐义
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			WalkingRouteOverlay overlay = new WalkingRouteOverlay(map);
			map.setOnMarkerClickListener(overlay);
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
		}
	}

	/**
	 * A report pending on return is handled here: the flag is cleared first so it is acted on only
	 * once, then routeTask closes the screen. Otherwise the inherited sReported flag is set.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.e(tag, "onResume");
		if (mainApp.appState.reportPending) {
			mainApp.appState.reportPending = false;
			mainApp.appState.executor.execute(routeTask);
		} else {
			sReported = true;
		}
	}

	Runnable routeRunnable = new Runnable() {
		@Override
		public void run() {
			mainHandler.obtainMessage(msgRefresh).sendToTarget();
		}
	};

	/**
	 * Forwards to this activity's own onCoreMsg, so both listener forms share one implementation.
	 */
	CoreMsgListener coreListener = new CoreMsgListener() {
		@Override
		public void onCoreMsg(CoreMsg msg) {
			BcSelfReportNaviParkAct.this.onCoreMsg(msg);
		}
	};

	private Runnable routeTask = new Runnable() {
		public void run() {
			mainHandler.obtainMessage(msgUpdate).sendToTarget();
		}
	};

	/**
	 * For event type 408 with code 200 and a non-null pending list, it clears needPendingRefresh
	 * and seenIds. The first entry whose id matches replaces both currentOrder and the inherited
	 * order. The remark is redrawn through mainHandler whether or not a match was found.
	 */
	@Override
	public void onCoreMsg(CoreMsg msg) {
		if (msg.mEventType == 408 && msg.mEventCode == 200) {
			CEDJDataBox db = (CEDJDataBox) msg.mEventObject;
			if (null != db.mPendingOrderList) {
				mainApp.appState.needPendingRefresh = false;
				mainApp.appState.seenIds.clear();
				OrderInfo oi;
				int len = db.mPendingOrderList.size();
				for (int index = 0; index != len; ++index) {
					oi = new OrderInfo();
					oi.initWithCEDJOrderInfo(db.mPendingOrderList
							.get(index));
					if (oi.order_id == currentOrder.order_id) {
						currentOrder = oi;
						order = oi;
						break;
					}
				}
				mainHandler.obtainMessage(msgRefresh).sendToTarget();
				return;
			}
		}
	}

}
