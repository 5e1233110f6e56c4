/*
 * Shows the pre-navigation step of a driver's self-report. It loads the current unreported order
 * from the local store, using the order ID saved in SelfReportPrefs, and shows its pickup,
 * destination and contact details on an AMap map with a ride or walk route to the order's
 * location. While the screen is open, a one-second timer redraws the elapsed time, a location
 * broadcast redraws the distance from the stored navigation track, and a 30-second timer uploads
 * new track points. Submitting, by sliding or automatically for some HELP orders, records the
 * ready time and place, queues the track upload and the order edit on the app executor, then opens
 * SelfReportStartConfirmAct and closes this screen. loadOrder() must run before initViews(Bundle),
 * because it assigns order and startLocText, which the map, markers and info refresh read.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RidePath;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.amap.navi.AmapBikeActivity;
import com.gartetia.taxi.core.ApiDispatcher;
import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.djentity.CEDJBase;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gallano.djdriver.R;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.order.UnreportedOrderStore;
import com.gallano.djdriver.entity.ApiParams;
import com.gallano.djdriver.entity.LocationPoint;
import com.gallano.djdriver.entity.OrderInfo;
import com.gallano.djdriver.util.ConfigPrefs;
import com.gallano.djdriver.util.MapAppFinder;
import com.gallano.djdriver.util.SelfReportPrefs;
import com.gallano.djdriver.util.TimeUtil;
import com.gallano.djdriver.util.TrackHelper;
import com.gallano.djdriver.widget.CustomSlideToUnlockView;
import com.gallano.djdriver.widget.MapSelectDialog;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

public class SelfReportNaviPreAct extends SelfReportBaseAct implements ResultCallback, RouteSearch.OnRouteSearchListener {
	/**
	 * Log tag, taken from the runtime class's simple name.
	 */
	private final String tag = this.getClass().getSimpleName();
	private MainApp app;
	private Context context;
	/**
	 * Registered in onCreate and unregistered in onDestroy; it redraws the distance each time a
	 * "location_navi_pre_action" broadcast arrives.
	 */
	LocationReceiver locationReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selfreportnavi_pre_act);
		// Runs before context is assigned, so the activity itself is passed here.
		SelfReportPrefs.setSelfReportState(this, 2);
		app = (MainApp) getApplication();
		context = this;
		// The no-argument initViews comes from the superclass; it runs before loadOrder, so it
		// cannot depend on this class's order field.
		initViews();
		loadOrder();
		initViews(savedInstanceState);
		// Both flags are raised only after the views exist: the receiver and trackRunnable check
		// them before doing any work.
		SelfReportPrefs.setNaviPre(context, true);
		SelfReportPrefs.setSelfReporting(context, true);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("location_navi_pre_action");
		locationReceiver = new LocationReceiver();
		registerReceiver(locationReceiver, intentFilter);
		checkWorkingStatus();
		// Orders created from "HELP" that are not Paotui and whose sub_type is not "noauto" skip
		// the slide and are submitted at once, which also finishes the activity during onCreate;
		// sub_type is dereferenced directly, so such orders need a non-null sub_type.
		if (order != null && !TextUtils.isEmpty(order.createFrom) && order.createFrom.equals("HELP") && !CEDJBase.OrderType.Paotui.equals(order.order_type) && !order.sub_type.equals("noauto")) {
			autoSubmit = true;
			submitReportAuto();
		}
	}

	private void addOrderMarkers() {
		// Sets the two endpoints that planRoute, startNavi and showNaviChooser later read; initMap
		// calls this before planRoute, so the route query always has both points.
		myLocation = new LatLng(app.appState.lastLatLng.latitude, app.appState.lastLatLng.longitude);
		orderLocation = new LatLng(order.r_lat, order.r_lng);

		BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.map_nav_start);
		MarkerOptions markerOption1 = new MarkerOptions();
		markerOption1.position(orderLocation);
		markerOption1.icon(bitmapDescriptor);

		BitmapDescriptor bitmapDes2 = BitmapDescriptorFactory.fromResource(R.drawable.map_nav_end);
		MarkerOptions markerOption2 = new MarkerOptions();
		markerOption2.position(orderLocation);
		markerOption2.icon(bitmapDes2);

		aMap.addMarker(markerOption1);
		aMap.addMarker(markerOption2);
	}

	private void checkWorkingStatus() {
		"WORKING".equalsIgnoreCase(app.appState.getDriverStatus());
	}

	/**
	 * Only acts while the naviPre flag is set; submitReport clears that flag, so broadcasts
	 * arriving after a submit leave the distance text alone.
	 */
	class LocationReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("location_navi_pre_action") && SelfReportPrefs.isNaviPre(SelfReportNaviPreAct.this.context)) {
				updateDistance();
			}
		}

	}

	private Button cancelButton;
	private CustomSlideToUnlockView slideUnlockView;

	private TextView switchModeButton;

	private MapView mapView;
	private AMap aMap;
	private MyLocationStyle locationStyle;

	private LatLng myLocation;
	private LatLng orderLocation;
	private TextView startLabel;
	private TextView timeLabel;
	private TextView endLabel;
	private TextView durationLabel;
	private TextView distanceLabel;

	private TextView timerText;
	private TextView distanceText;

	private TextView startLocText;

	private TextView moreButton;
	private ProgressDialog progressDialog;

	private LinearLayout groupLayout;
	private TextView groupText;

	private LinearLayout djLayout;
	private TextView djText;

	private LinearLayout addressLayout;
	private TextView addressText;

	private LinearLayout distanceLayout;
	private TextView distanceValueText;

	/**
	 * Created in loadOrder and used there to look the order up by partner ID and order ID.
	 */
	private UnreportedOrderStore orderDao;
	private OrderInfo order;

	/**
	 * Despite its name, it caches the installed map apps from MapAppFinder; showNaviChooser fills
	 * it only while it is empty.
	 */
	private ArrayList<String> addressHistory = new ArrayList<String>();

	/**
	 * Binds the views, builds the map and the route, then fills in the order fields and starts the
	 * one-second refresh; it relies on loadOrder having already run.
	 */
	private void initViews(Bundle savedInstanceState) {
		distanceLayout = (LinearLayout) findViewById(R.id.routeDescriptionLayout);
		distanceValueText = (TextView) findViewById(R.id.routeDistanceValueText);

		djLayout = (LinearLayout) findViewById(R.id.cusLayout);
		djText = (TextView) findViewById(R.id.cusTelText);

		groupLayout = (LinearLayout) findViewById(R.id.companyLayout);
		groupText = (TextView) findViewById(R.id.companyTelText);

		addressText = (TextView) findViewById(R.id.remarkText);
		addressLayout = (LinearLayout) findViewById(R.id.remarkLayout);

		durationLabel = (TextView) findViewById(R.id.tripDurationLabel);
		distanceLabel = (TextView) findViewById(R.id.tripDistanceLabel);
		startLabel = (TextView) findViewById(R.id.labelStartLoc);
		timeLabel = (TextView) findViewById(R.id.labelStartTime);
		endLabel = (TextView) findViewById(R.id.endLabel);

		switchModeButton = (TextView) findViewById(R.id.bottomRouteSwitchButton);
		switchModeButton.setOnClickListener(clickListener);
		TextView mNavBtn = (TextView) findViewById(R.id.navionBtn);
		mNavBtn.setOnClickListener(clickListener);
		((TextView) findViewById(R.id.navionBtn)).setBackgroundResource(R.drawable.btn_right_gray_selector);
		moreButton = (TextView) findViewById(R.id.top_right_button);
		moreButton.setVisibility(View.VISIBLE);
		moreButton.setText("更多");
		moreButton.setOnClickListener(clickListener);
		
		cancelButton = (Button) findViewById(R.id.nav_cancel_btn);
		cancelButton.setOnClickListener(clickListener);

		timerText = (TextView) findViewById(R.id.currentTimeInNavi);
		distanceText = (TextView) findViewById(R.id.currentDistanceInNavi);

		slideUnlockView = (CustomSlideToUnlockView) findViewById(R.id.slide_to_unlock);

		// Built once here and dismissed by submitHandler when an edit-order reply arrives.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在提交，请稍等...");

		initMap(savedInstanceState);

		// Both updates are drawn once right away; afterwards the timer and the location broadcast
		// keep them current.
		updateElapsedTime();
		updateDistance();

		// Elapsed time and distance only need prefs, so they are drawn before this check, but
		// every step below reads order and is skipped when it is missing.
		if (order == null) {
			Toast.makeText(context, "请重新进入", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// Writes the loaded order's ID back to prefs, so a later loadOrder finds this same order.
		SelfReportPrefs.setDrivingOrderId(context, order.order_id + "");
		refreshOrderInfo();

		// The first tick comes after 10 ms, then one every 1000 ms; each tick posts a message to
		// refreshHandler, because views can only be changed on the main thread.
		refreshTimer.schedule(refreshTask, 10, 1000);
		slideUnlockView.setmCallBack(slideListener);

		// Paotui orders reuse the layout with pickup-style labels and slide hint; all other orders
		// keep the layout defaults and only get a different status text.
		if (CEDJBase.OrderType.Paotui == order.order_type) {
			showOrderStatus("取件中");
			startLabel.setText("取件地址：");
			timeLabel.setText("预约时间：");
			endLabel.setText("目的地点：");
			slideUnlockView.setTextHint("右滑  已抵达发件人位置");
			distanceLabel.setText("行进距离：");
			durationLabel.setText("        耗时：");
		} else {
			showOrderStatus("前往客户位置");
		}

		onOrderRefreshed();
	}

	private void initMap(Bundle savedInstanceState) {
		mapView = (MapView) findViewById(R.id.reportNavDrivingMap);
		// AMap's MapView needs the activity lifecycle passed on to it; onResume, onPause,
		// onSaveInstanceState and onDestroy do the same further down.
		mapView.onCreate(savedInstanceState);

		aMap = mapView.getMap();
		setupMap();

		// After finish() this returns before the markers and the route, since both dereference
		// order.
		if (order == null) {
			Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		addOrderMarkers();
		// The first route is always a ride route with route mode 0; the switch button then
		// alternates between walk and ride.
		planRoute(RIDE_MODE, 0);
	}

	private void setupMap() {

		locationStyle = new MyLocationStyle();
		// The my-location dot is refreshed every 15000 ms, which is 15 seconds.
		locationStyle.interval(15000);

		locationStyle.myLocationType(4);

		aMap.setMyLocationStyle(locationStyle);
		aMap.setMyLocationEnabled(true);

		// Zoom level 15 is the start view; zoomToSpan in the route callbacks later moves the
		// camera to fit the route.
		CameraUpdate clu = CameraUpdateFactory.zoomTo(15f);
		aMap.moveCamera(clu);
		aMap.getUiSettings().setMyLocationButtonEnabled(true);
		aMap.getUiSettings().setZoomControlsEnabled(false);

	}

	/**
	 * Uses startLocText, which is bound only in loadOrder; the start time label is rewritten from
	 * order_time, which is in seconds, so it is multiplied by 1000 before formatting and replaces
	 * the "客户出发时间：" text set in loadOrder.
	 */
	private void refreshOrderInfo() {
		TextUtils.isEmpty(order.discountdesc);

		startLocText.setText(order.startloc);

		// The destination row is hidden when the order has no end location, so a refreshed order
		// without one clears an earlier value.
		if (!TextUtils.isEmpty(order.endloc)) {
			findViewById(R.id.endlocLayout).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.endlocHintText)).setText(order.endloc);
		} else {
			findViewById(R.id.endlocLayout).setVisibility(View.GONE);
		}

		((TextView) findViewById(R.id.starttimeHintText)).setText(TimeUtil.formatMonthDayTime(order.order_time * 1000));

	}

	/**
	 * Shows the order's address, distance, group admin and fallback number; initViews(Bundle) and
	 * the reload from the server both call it.
	 */
	private void onOrderRefreshed() {
		if (!TextUtils.isEmpty(order.address)) {
			addressLayout.setVisibility(View.VISIBLE);
			addressText.setText(order.address);
		}

		if (!TextUtils.isEmpty(order.taxi_distance_desc)) {
			distanceLayout.setVisibility(View.VISIBLE);
			distanceValueText.setText(order.taxi_distance_desc);
		} else {
			distanceLayout.setVisibility(View.GONE);
		}

		// Only the first group admin is shown; the admin's mobile is stored as the view tag, and
		// the click listener reads it back to offer a call.
		if (order.groupAdmin == null || order.groupAdmin.size() <= 0) {
			groupLayout.setVisibility(View.GONE);
		} else {
			groupLayout.setVisibility(View.VISIBLE);
			groupText.setOnClickListener(clickListener);
			groupText.setText(order.groupAdmin.get(0).name + "(" + order.groupAdmin.get(0).mobile + ")");
			groupText.setTag(order.groupAdmin.get(0).mobile);
		}

		// Instead of a number, the fallback row shows a prompt text; the dj_mobile to dial is kept
		// in the tag.
		if (!TextUtils.isEmpty(order.dj_mobile)) {
			djLayout.setVisibility(View.VISIBLE);
			djText.setText("如联系不到客户点击拨打");
			djText.setOnClickListener(clickListener);
			djText.setTag(order.dj_mobile);
		} else {
			djLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Reads the order ID saved in prefs, loads that order, writes the pickup text and start time,
	 * and starts the 30-second track upload.
	 */
	private void loadOrder() {
		orderDao = new UnreportedOrderStore(this);

		// If the saved ID is missing or not a number, oid stays 0 and the lookup below is made
		// with that value.
		int oid = 0;
		try {
			oid = Integer.valueOf(SelfReportPrefs.getDrivingOrderId(this));
		} catch (Exception e) {
		}
		order = orderDao.getOrder(app.getAppState().partner.mID, oid);

		// finish() does not return from this method, so the steps below still run when order is
		// null.
		if (order == null) {
			Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
			finish();
		}

		// Failures here, including a null order, are only logged, so the start time and the track
		// timer below are still set up.
		try {
			startLocText = (TextView) findViewById(R.id.pickupLocText);
			startLocText.setText(order.startloc);

			TextView startTimeText = (TextView) findViewById(R.id.starttimeHintText);
			startTimeText.setText("客户出发时间：" + TimeUtil.formatMonthDayTime(order.order_time * 1000));
		} catch (Exception e) {
			e.printStackTrace();
		}

		pageStartTime = System.currentTimeMillis();
		// Read from prefs in seconds and later subtracted from the current time in seconds to get
		// the trip duration sent on submit.
		reportStartTime = SelfReportPrefs.getSelfReportNaviStartTime(context);
		// The first run is after 30 seconds, then one every 30 seconds, until a submit cancels the
		// timer or trackRunnable finds self-reporting has ended.
		trackTimer.schedule(trackTask, 30000, 30000);
	}

	private final int MSG_SUCCESS = 0;
	private final int MSG_FAILURE = 1;
	private final int MSG_REFRESH_ORDER = 8;
	/**
	 * MSG_DEFAULT has the same value as MSG_FAILURE, but refreshHandler and submitHandler are
	 * separate handlers, so the tick message never reaches the submit logic.
	 */
	private final int MSG_DEFAULT = MSG_FAILURE;

	Timer refreshTimer = new Timer();
	RefreshTask refreshTask = new RefreshTask();

	long pageStartTime = 0;
	long reportStartTime = 0;
	long lastTickTime = 0;
	/**
	 * Filled at submit time and read later by submitRunnable on the executor thread, so they have
	 * to be set before that runnable is queued.
	 */
	private String mileage = "";
	private String durationSeconds = "";
	/**
	 * Set only by submitReportAuto; once true, updateElapsedTime stops writing the timer text.
	 */
	private boolean submitted = false;

	RealTrackTask trackTask = new RealTrackTask();
	private Timer trackTimer = new Timer();

	class RealTrackTask extends TimerTask {
		@Override
		public void run() {
			// Each tick starts a new thread, so the network call in trackRunnable never blocks the
			// Timer thread.
			new Thread(trackRunnable).start();
		}
	}

	class RefreshTask extends TimerTask {
		@Override
		public void run() {
			Message message = new Message();
			message.what = MSG_DEFAULT;
			refreshHandler.sendMessage(message);
		}
	}

	/**
	 * A finished slide submits the report, then returns the slider to its start so it does not
	 * stay in the unlocked position.
	 */
	CustomSlideToUnlockView.SlideListener slideListener = new CustomSlideToUnlockView.SlideListener() {

		@Override
		public void onProgress(int cur_dis) {

		}

		@Override
		public void onUnlock() {
			submitReport();
			slideUnlockView.resetView();
		}

	};

	boolean autoSubmit;

	// 自助报单
	public void submitReport() {
		// The ready time, in seconds, and the ready location go to prefs first, because
		// submitRunnable reads them from prefs, not from fields.
		SelfReportPrefs.setSelfReportReadyTime(context, System.currentTimeMillis() / 1000);
		SelfReportPrefs.setSelfReportReadyLoc(context, app.appState.getDriverGeo().mPositionName);
		int order_state = 0;
		long order_time = order.order_time - System.currentTimeMillis() / 1000;
		if (order_time < 0)
			order_state = -1;// 过期
		else if (order_time == 0)
			order_state = 0;// 准点
		else
			order_state = 1;// 早到

		// The value is in seconds, not milliseconds: both operands are epoch seconds, e.g. now
		// 1,000,600 minus start 1,000,000 gives 600, sent as durationSeconds "600".
		long durationMill = (System.currentTimeMillis() / 1000) - reportStartTime;
		// The distance is rebuilt from the whole stored navigation track each time, in the same
		// way updateDistance builds the text on screen.
		mileage = TrackHelper.formatTrackDistance(SelfReportPrefs.loadNaviTrack(context), 3);

		// avg speed
		String speed = "";
		if (durationMill > 0) {
			double speed_d = Double.valueOf(mileage);
			speed_d *= 1000;
			speed_d = speed_d / durationMill;
			speed_d *= 60;

			speed = String.format("%.1f", speed_d);
		}

		durationSeconds = String.valueOf(durationMill);

		// The track upload passes a null callback, so its outcome is never seen; the order edit
		// reports back through editOrderListener.
		app.appState.executor.execute(reportRunnable);
		SelfReportPrefs.setSelfReportStartLoc(context, app.appState.getDriverGeo().mPositionName);
		app.appState.executor.execute(submitRunnable);
		// Clearing naviPre turns off LocationReceiver's updates and marks the pre-navigation step
		// as over in prefs.
		SelfReportPrefs.setNaviPre(context, false);

		app.appState.bearing = order.r_lat;
		app.appState.heading = order.r_lng;

		// The success toast is shown without waiting for the server; a failed edit shows up later
		// as a toast from submitHandler.
		Toast.makeText(context, "提交成功", Toast.LENGTH_SHORT).show();
		if (ConfigPrefs.getNeedRecord(context)) {
			ConfigPrefs.setConfirmRecordTime(context, System.currentTimeMillis() / 1000);
		}

		Intent next = new Intent(context, SelfReportStartConfirmAct.class);
		startActivity(next);
		// finish() only schedules the close, so the track timer is still cancelled below.
		this.finish();

		// Stops the 30-second real-track uploads; the remaining track was already queued by
		// reportRunnable above.
		try {
			if (trackTask != null) {
				trackTask.cancel();
			}
			if (trackTimer != null) {
				trackTimer.cancel();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Does the same submission as submitReport, but also sets submitted to freeze the timer text
	 * and cancels the track timer before calling finish().
	 */
	public void submitReportAuto() {
		submitted = true;
		SelfReportPrefs.setSelfReportReadyTime(context, System.currentTimeMillis() / 1000);
		SelfReportPrefs.setSelfReportReadyLoc(context, app.appState.getDriverGeo().mPositionName);
		AlertDialog.Builder confirmBuider = new AlertDialog.Builder(this);
		int order_state = 0;
		long order_time = order.order_time - System.currentTimeMillis() / 1000;
		if (order_time < 0)
			order_state = -1;// 过期
		else if (order_time == 0)
			order_state = 0;// 准点
		else
			order_state = 1;// 早到

		long durationMill = (System.currentTimeMillis() / 1000) - reportStartTime;
		mileage = TrackHelper.formatTrackDistance(SelfReportPrefs.loadNaviTrack(context), 3);

		// avg speed
		String speed = "";
		if (durationMill > 0) {
			double speed_d = Double.valueOf(mileage);
			speed_d *= 1000;
			speed_d = speed_d / durationMill;
			speed_d *= 60;

			speed = String.format("%.1f", speed_d);
		}

		durationSeconds = String.valueOf(durationMill);

		// Here too, mileage, durationSeconds and the ready time and location are stored before the
		// runnables are queued, since those runnables read them when they run.
		app.appState.executor.execute(reportRunnable);
		SelfReportPrefs.setSelfReportStartLoc(context, app.appState.getDriverGeo().mPositionName);
		app.appState.executor.execute(submitRunnable);
		SelfReportPrefs.setNaviPre(context, false);

		app.appState.bearing = order.r_lat;
		app.appState.heading = order.r_lng;

		Toast.makeText(context, "提交成功", Toast.LENGTH_SHORT).show();
		if (ConfigPrefs.getNeedRecord(context)) {
			ConfigPrefs.setConfirmRecordTime(context, System.currentTimeMillis() / 1000);
		}

		Intent next = new Intent(context, SelfReportStartConfirmAct.class);
		startActivity(next);

		try {
			if (trackTask != null) {
				trackTask.cancel();
			}
			if (trackTimer != null) {
				trackTimer.cancel();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		finish();
	}

	/**
	 * Offers the installed map apps for outside navigation between the same two endpoints; any
	 * exception, for example from an endpoint not yet set, shows a retry toast.
	 */
	protected void showNaviChooser() {
		try {
			// The app list is queried only while the cache is empty, so an empty result is queried
			// again on the next tap.
			if (addressHistory.size() == 0)
				addressHistory = MapAppFinder.getInstalledMapApps(context);
			new MapSelectDialog(this, context, R.style.popupwindow_alpha_animation, addressHistory, new LatLng(myLocation.latitude, myLocation.longitude), new LatLng(orderLocation.latitude,
					orderLocation.longitude)).show();
		} catch (Exception ex) {
			Toast.makeText(context, "获取失败,请重新点击.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 导航工具
	 */
	private final int WALK_MODE = 3;
	/**
	 * 3 and 4 are this class's own mode codes, used by planRoute and the switch button, not AMap
	 * route modes; dirVal is the value passed to AMap as the route mode.
	 */
	private final int RIDE_MODE = 4;
	private WalkRouteResult walkResult;
	private RideRouteResult rideResult;
	/**
	 * A new RouteSearch is built on every planRoute call, and its results arrive in the
	 * on*RouteSearched callbacks below.
	 */
	RouteSearch routeSearch = null;

	/**
	 * dirMode is WALK_MODE or RIDE_MODE, and any other value issues no query. If the RouteSearch
	 * constructor throws, no route is planned.
	 */
	public void planRoute(int dirMode, int dirVal) {

		try {
			routeSearch = new RouteSearch(this);
		} catch (AMapException e) {
			return;
		}
		routeSearch.setRouteSearchListener(this);
		// Route from the driver's position to the order location; both are set by addOrderMarkers
		// and not refreshed here.
		RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(new LatLonPoint(myLocation.latitude, myLocation.longitude), new LatLonPoint(orderLocation.latitude, orderLocation.longitude));

		if (dirMode == WALK_MODE) {
			RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, dirVal);
			routeSearch.calculateWalkRouteAsyn(query);
		} else if (dirMode == RIDE_MODE) {
			RouteSearch.RideRouteQuery query = new RouteSearch.RideRouteQuery(fromAndTo, dirVal);
			routeSearch.calculateRideRouteAsyn(query);
		}

	}

	/**
	 * Called on the UI thread from initViews and from the broadcast receiver; it rebuilds the
	 * figure from the full stored track, not from an increment.
	 */
	public void updateDistance() {
		String distance = TrackHelper.formatTrackDistance(SelfReportPrefs.loadNaviTrack(context), 3);
		distanceText.setText(distance + "公里");
	}

	/**
	 * Created on the main thread when the activity is built, so RefreshTask's messages are handled
	 * on the main thread.
	 */
	Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_DEFAULT) {
				updateElapsedTime();
			}
		}
	};

	protected void updateElapsedTime() {
		// The start time comes from prefs in seconds, so the duration is in seconds.
		long duration = (System.currentTimeMillis() / 1000) - SelfReportPrefs.getSelfReportNaviStartTime(context);
		NumberFormat format = new DecimalFormat("00");
		// Splits the seconds into hours, minutes and seconds with two-digit padding; e.g. 3725
		// gives 1, 125/60 = 2 and 5, shown as "01:02:05".
		String durationText = format.format(duration / 3600) + ":" + format.format((duration % 3600) / 60) + ":" + format.format(duration % 60);
		if (!this.submitted) {
			timerText.setText(durationText);
		}
	}

	/**
	 * Unregisters the receiver and cancels the one-second timer, so no tick posts to
	 * refreshHandler after the views are gone.
	 */
	@Override
	public void onDestroy() {
		unregisterReceiver(locationReceiver);
		refreshTimer.cancel();
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
		Log.e(tag, "onResume");
		// The reconnect flag is used only once: it is cleared, then the pending orders are fetched
		// again, and their result arrives in onResult.
		if (app.appState.isReconnecting) {
			app.appState.isReconnecting = false;
			app.appState.executor.execute(pendingOrderRunnable);
		} else {
			remarkLoaded = true;
		}
	}

	/**
	 * Only dismisses the progress dialog while the activity is not finishing; a failure shows the
	 * server's message from msg.obj.
	 */
	private Handler submitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SUCCESS:
				if (progressDialog != null && !isFinishing() && progressDialog.isShowing())
					progressDialog.dismiss();
				break;
			case MSG_FAILURE:
				if (progressDialog != null && !isFinishing() && progressDialog.isShowing())
					progressDialog.dismiss();
				Toast.makeText(context, "提交失败，请重试。错误信息：" + (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	private ResultCallback editOrderListener = new ResultCallback() {
		@Override
		public void onResult(ApiResult apiResult) {
			Log.e(tag, "mEditOrderListener " + apiResult.resultType);
			// resultType 200 counts as success, and the server timestamp is handed to
			// handleServerTime before the UI message is posted.
			if (apiResult.resultType == 200) {
				handleServerTime(apiResult.timestamp);
				submitHandler.obtainMessage(MSG_SUCCESS, apiResult.message).sendToTarget();
			} else {
				submitHandler.obtainMessage(MSG_FAILURE, apiResult.message).sendToTarget();
			}

		}
	};

	/**
	 * Uploads the complete stored navigation track for this order with the fixed argument "-9".
	 */
	private Runnable reportRunnable = new Runnable() {
		public void run() {
			ApiDispatcher.getInstance().orderTrack(null, app.appConfig, ApiParams.buildTrackParams(app.getAppState().partner.mToken, order.order_id, SelfReportPrefs.loadNaviTrack(context),
					"-9"));
		}
	};

	private Runnable submitRunnable = new Runnable() {

		public void run() {
			// Most optional order fields are passed as null; the ready time and location come from
			// prefs, the position from the app's last known coordinates, and the mileage and
			// duration from the fields set at submit.
			ApiDispatcher.getInstance().editOrder(editOrderListener, app.appConfig,

			ApiParams.buildFullOrderDetailParams(app.getAppState().partner.mToken, order.order_id, String.valueOf(SelfReportPrefs.getSelfReportRealOrderTime(context)),
					String.valueOf(SelfReportPrefs.getSelfReportReadyTime(context)), SelfReportPrefs.getSelfReportReadyLoc(context), null, null, null, null, null, null, null, null, null, null,
					null, null, null, null, null, null, null, null, null, null, null, null, String.valueOf(app.appState.lastLatLng.latitude), String.valueOf(app.appState.lastLatLng.longitude), null, null,
					null, null, null, null, null, null, mileage, order.user_pos, durationSeconds, String.valueOf(app.appState.lastLatLng.longitude),
					String.valueOf(app.appState.lastLatLng.latitude), String.valueOf(System.currentTimeMillis() / 1000)));
		}
	};

	private Runnable trackRunnable = new Runnable() {
		public void run() {
			Log.e(tag, "mRealTrackTask");
			try {
				// When self-reporting has ended, the timer is cancelled from within its own task
				// and no upload is made.
				if (!SelfReportPrefs.isSelfReporting(context, app)) {
					trackTimer.cancel();
					return;
				}
				ArrayList<LocationPoint> locations = SelfReportPrefs.loadNaviTrack(context);
				// The saved index marks how many track points have already been sent; it is stored
				// in prefs, so it is shared with anything else that reads the same track.
				int trackIndex = SelfReportPrefs.getNavRealTrackInd(context);
				// If no new point has been added since the last run, nothing is sent.
				if (trackIndex == locations.size()) {
					return;
				} else {
					// The index moves to the current size before the request is sent; e.g. with
					// index 12 and 20 points stored, 20 is saved and points from index 12 on are
					// uploaded.
					SelfReportPrefs.setNavRealTrackInd(context, locations.size());
					ApiDispatcher.getInstance().realTrack(null, app.appConfig, ApiParams.buildShortRealTrackParams(app.getAppState().partner.mToken, order.order_id, locations, trackIndex, -2));
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	/**
	 * Fetches page 1 of "pending_order" for this partner; this activity receives the result
	 * through onResult.
	 */
	private Runnable pendingOrderRunnable = new Runnable() {

		public void run() {
			ApiDispatcher.getInstance().partnerViewList(SelfReportNaviPreAct.this, app.appConfig, ApiParams.buildUserActionPageParams(app.getAppState().partner.mToken, app.getAppState().partner.mID, "pending_order", 1));
		}
	};

	@Override
	public void onResult(ApiResult apiResult) {
		// Only replies with resultCode 408 and resultType 200 are handled; any other reply is
		// ignored.
		if (apiResult.resultCode == 408 && apiResult.resultType == 200) {
			CEDJDataBox orderList = (CEDJDataBox) apiResult.payload;
			if (orderList.mPendingOrderList != null) {
				app.appState.isPaused = false;
				// Gathers the ID of every pending order so the app's seen set can be replaced in
				// one step below.
				HashSet<String> nseenIds = new HashSet<String>();
				for (int i = 0; i != orderList.mPendingOrderList.size(); ++i) {
					OrderInfo orderInfo = new OrderInfo();
					orderInfo.initWithCEDJOrderInfo(orderList.mPendingOrderList.get(i));
					// A matching order replaces both this class's order field and the superclass's
					// field it hides, so both layers see the fresh data.
					if (orderInfo.order_id == order.order_id) {
						order = orderInfo;
						super.order = orderInfo;
					}
					nseenIds.add(orderInfo.order_id + "");

				}
				// The old set is replaced, not merged, so an empty list leaves an empty set.
				app.appState.seenIds = nseenIds;
				// The views are updated through orderHandler, which was created on the main
				// thread, rather than directly from this callback.
				orderHandler.obtainMessage(MSG_REFRESH_ORDER).sendToTarget();
			}
		}
	}

	Handler orderHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_REFRESH_ORDER) {
				// Redraws everything that depends on order and marks the remark as loaded, as
				// onResume does when no reconnect is pending.
				initViews();
				refreshOrderInfo();
				onOrderRefreshed();
				remarkLoaded = true;
			}
		}
	};

	/**
	 * 路线规划回调
	 */
	@Override
	public void onRideRouteSearched(RideRouteResult result, int errCode) {
		aMap.clear(true);// 清理地图上的覆盖物（保留定位图层）
		// Only the first path returned is drawn; on success the button text changes to offer
		// walking.
		if (errCode == AMapException.CODE_AMAP_SUCCESS) {
			if (result != null && result.getPaths() != null) {
				if (result.getPaths().size() > 0) {
					rideResult = result;
					RidePath path = rideResult.getPaths().get(0);
					if (path == null) {
						return;
					}
					mapkit.route.overlay.RideRouteOverlay rideRouteOverlay = new mapkit.route.overlay.RideRouteOverlay(this, aMap, path, rideResult.getStartPos(), rideResult.getTargetPos());
					rideRouteOverlay.removeFromMap();
					rideRouteOverlay.addToMap();
					rideRouteOverlay.zoomToSpan();
					// The button text doubles as the route mode state: the click listener plans a
					// walk route only when it reads exactly this text.
					switchModeButton.setText("切换步行模式");
				} else if (result.getPaths() == null) {
					Toast.makeText(context, "对不起，没有搜索到相关数据！", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(context, "对不起，没有搜索到相关数据！", Toast.LENGTH_LONG).show();
			}
		} else {
			mapkit.route.util.RouteErrorHandler.showError(this, errCode);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult arg0, int arg1) {

	}

	/**
	 * Mirrors the ride callback, but the button text is set to offer riding before the path is
	 * checked, so the next tap plans a ride route.
	 */
	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int errCode) {
		aMap.clear(true);// 清理地图上的覆盖物（保留定位图层）
		if (errCode == AMapException.CODE_AMAP_SUCCESS) {
			if (result != null && result.getPaths() != null) {
				if (result.getPaths().size() > 0) {
					walkResult = result;
					WalkPath path = walkResult.getPaths().get(0);
					switchModeButton.setText("切换骑行模式");
					if (path == null) {
						Toast.makeText(context, "暂无骑行路线", Toast.LENGTH_LONG).show();// 没有步行路径则退出，不做后续处理
						return;
					}
					mapkit.route.overlay.WalkRouteOverlay walkRouteOverlay = new mapkit.route.overlay.WalkRouteOverlay(this, aMap, path, walkResult.getStartPos(), walkResult.getTargetPos());
					walkRouteOverlay.removeFromMap();
					walkRouteOverlay.addToMap();
					walkRouteOverlay.zoomToSpan();

				} else if (result.getPaths() == null) {
					Toast.makeText(context, "对不起，没有搜索到相关数据！", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(context, "对不起，没有搜索到相关数据！", Toast.LENGTH_LONG).show();
			}
		} else {
			mapkit.route.util.RouteErrorHandler.showError(this, errCode);
		}
	}

	@Override
	public void onBusRouteSearched(BusRouteResult arg0, int arg1) {
	}

	/**
	 * Shared click listener for all the buttons on this screen, which it tells apart by view ID.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.navionBtn:
				startNavi();
				break;
			// Clears the app's next order and restarts location tracking; it does not close this
			// activity.
			case R.id.nav_cancel_btn:
				app.getAppState().nextOrder = null;
				app.appState.restartLocation();
				break;
			case R.id.top_right_button:
				showNaviChooser();
				break;
			// Alternates modes using the button text: after a ride route it reads "切换步行模式" and
			// plans a walk route; after a walk route the text differs and a ride route is planned.
			case R.id.bottomRouteSwitchButton:
				if (switchModeButton.getText().toString().equals("切换步行模式"))
					planRoute(WALK_MODE, 0);
				else
					planRoute(RIDE_MODE, 0);
				break;
			case R.id.cusTelText:
			case R.id.companyTelText:
				// The tag holds the phone number set in onOrderRefreshed, so these rows need a
				// non-null tag before they can be clicked.
				String tag = v.getTag().toString();
				ApiParams.showDialPrompt(context, tag);
				break;
			case R.id.slide_to_unlock:
				submitReport();
				break;
			default:
				break;
			}
		}
	};

	private void startNavi() {
		// A zero latitude or longitude counts as an unknown position, and so does a null point;
		// then a dialog sends the driver to outside navigation.
		if (myLocation == null || myLocation.latitude == 0 || myLocation.longitude == 0 || orderLocation == null || orderLocation.latitude == 0 || orderLocation.longitude == 0) {
			new AlertDialog.Builder(context).setTitle("提示").setMessage("请检查起点终点，此位置暂无路线不能导航，请选择外置导航！").setPositiveButton("知道了", null).show();
			return;
		}
		com.amap.navi.a.a_2.a(this, AmapBikeActivity.class, new LatLng(myLocation.latitude, myLocation.longitude), new LatLng(orderLocation.latitude, orderLocation.longitude), 1);
	}
}
