/*
 * Shows the driver map tab in one of four modes, chosen in onResume from stored flags: a
 * driving-track mode that draws the recorded route and distance, a single-marker mode for a
 * business message, a start/end mode for a navigation message, and a default mode with a pager of
 * nearby drivers. Nearby driver lists arrive through the DjDriverListener and JsDriverListener
 * callbacks and are drawn as bitmap markers, and each placed marker is mapped back to its partner
 * for the marker click handler. A broadcast receiver registered in onCreate and unregistered in
 * onDestroy updates the my-location layer and redraws the track. onCreate runs initFields before
 * onViewCreated runs bindViews, because bindViews attaches listeners that initFields creates.
 */
package com.gallano.djdriver.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartetia.taxi.core.djentity.CEDJPartner;
import com.gallano.djdriver.R;
import com.gallano.djdriver.adapter.DriverViewPagerAdapter;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.cui.MainAct;
import com.gallano.djdriver.entity.AppUtils;
import com.gallano.djdriver.entity.DrivingLocDataC;
import com.gallano.djdriver.fragment.DJDriverFragment;
import com.gallano.djdriver.fragment.JSDriverFragment;
import com.gallano.djdriver.util.DistanceFormatter;
import com.gallano.djdriver.util.SelfReportSP;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TabLocationFrag extends Fragment implements OnGestureListener, OnTouchListener,
		DJDriverFragment.DjDriverListener, JSDriverFragment.JsDriverListener {
	
	/**
	 * Log tag for every message in this fragment, including those from the inner receiver.
	 */
	final String tag = getClass().getSimpleName();
	// 广播接收器
	class LocationReceiver extends BroadcastReceiver { // 自定义广播类
		/**
		 * Dispatches on the broadcast action; the failed-update action reaches its branch but
		 * changes nothing.
		 */
		@Override
		public void onReceive(Context context, Intent intent) { // 重写方法
			String action = intent.getAction();
			Log.e(tag, "LocationBroadcastReceiver onReceive");
			if (action.equals("location_update_action")) {
				// Uses a fixed direction of 100 and reads app.appState.lastLatLng, so that
				// position must be set before this broadcast is sent.
				MyLocationData locData = new MyLocationData.Builder().direction(100)
						.latitude(app.appState.lastLatLng.latitude).longitude(app.appState.lastLatLng.longitude).build();
				baiduMap.setMyLocationData(locData);
				if (!gestureActive) {
				}
			} else if (action.equals("location_update_failed_actioin")) {

			} else if (action.equals("location_driving_action")) {
				Log.e(tag, "location_driving_action");
				// Needs the track-show flag and more than one stored point; with exactly one point
				// nothing is drawn and the distance text keeps its old value.
				if (SelfReportSP.getIsDrivingTrackShow(TabLocationFrag.this.context)
						&& SelfReportSP.getDrivingLocDataS(TabLocationFrag.this.context).size() > 1) {
					drawDrivingRoute();
					// Runs after drawDrivingRoute has set the text from app.appState.drivingTrack,
					// so this value, computed from the points in SelfReportSP, is the one that
					// stays on screen.
					distanceText.setText(DistanceFormatter.format(TabLocationFrag.this.context,
							SelfReportSP.getDrivingLocDataS(TabLocationFrag.this.context)) + "公里");
				}
			}
		}
	}

	Context context;
	MapView mapView;
	BaiduMap baiduMap;
	Button locateButton;
	RelativeLayout msgMapTitleLayout;
	RadioGroup switchGroup;
	RadioButton listRadio;
	TabPageIndicator titleIndicator;
	ViewPager driversPager;
	DriverViewPagerAdapter pagerAdapter;
	GestureDetector gestureDetector;
	MainApp app;
	/**
	 * Zoom used when the default driver-list mode recenters on the driver.
	 */
	final int zoomLevel = 14;
	final int fallbackZoom = 12;
	/**
	 * Keeps the options of the last polyline drawn, whether the driving track or the straight
	 * navigation line.
	 */
	OverlayOptions routeOverlay;
	OverlayOptions markerOverlay = null;
	ArrayList<String> nameList = new ArrayList<String>();

	List<CEDJPartner> driverList;
	List<CEDJPartner> jsDriverList;
	/**
	 * Set to false by every gesture callback below.
	 */
	boolean gestureActive;

	LocationReceiver locationReceiver;

	private RelativeLayout drivingTrackTitleLayout;
	private LinearLayout drivingTrackDistanceLayout;
	private TextView distanceText;
	private Button trackButton;
	private Button naviButton;
	private View msgMapNaviButton;

	OnClickListener locateClickListener;
	OnCheckedChangeListener checkedChangeListener;
	OnPageChangeListener pageChangeListener;

	/**
	 * context must be set first: initFields casts it to an Activity to reach MainApp, and the
	 * receiver is registered on it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this.getActivity();
		initFields();
		registerLocationReceiver();
		boolean memoryZ = app.appState.mImAppData.isMsgShowMap || app.appState.isShowUserLoc;
		AppUtils.gpsEnableCheck(context);

		Log.e(tag, "onCreate");
	}

	/**
	 * Called from onViewCreated after bindViews, because it needs mapView to be bound already.
	 */
	private void initMap() {
		baiduMap = mapView.getMap();
		baiduMap.setMyLocationEnabled(true); // 开启定位图层
		// 不设置精确位置, 会定位到天安门广场
		MapStatus ms = new MapStatus.Builder().zoom(16).build();
		MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(ms);
		baiduMap.setMapStatus(u);

		// The lookup tries the driver map first and then the pickup map; returning false leaves
		// the map's own marker click handling in place.
		baiduMap.setOnMarkerClickListener(new OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				CEDJPartner partner = driverMarkers.get(marker);
				if (partner != null) { // 点击的是代驾司机
				}
				partner = jsDriverMarkers.get(marker);
				if (partner != null) { // 点击的是接送司机
					
				}				
				return false;
			}
		});
	}

	/**
	 * Registers four actions; onReceive has branches only for the last three, so a position update
	 * broadcast falls through all of them.
	 */
	private void registerLocationReceiver() {
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("position_update_action"); // 向服务
																			// 注册业务
		iFilter.addAction("location_update_action"); // 位置更新广播消息
		iFilter.addAction("location_update_failed_actioin"); // 位置更新失败广播消息
		iFilter.addAction("location_driving_action"); // 代驾司机点更新广播
		locationReceiver = new LocationReceiver();
		// onDestroy unregisters this same receiver instance on the same context.
		context.registerReceiver(locationReceiver, iFilter);
	}

	/**
	 * Hides the list UI, clears every overlay including driver markers, then draws the whole
	 * drivingTrack as one polyline. The stored point index only decides whether to draw: with 5
	 * points and index 4, un is 1 and nothing is drawn; with index 0, un is 5 and all 5 points are
	 * drawn, because the loop always starts at 0.
	 */
	private void drawDrivingRoute() {
		// 只显示地图 隐藏司机列表及title
		driversPager.setVisibility(View.GONE);
		switchGroup.setVisibility(View.GONE);
		titleIndicator.setVisibility(View.GONE);
		baiduMap.clear();
		final List<LatLng> pointList = new ArrayList<LatLng>();
		List<DrivingLocDataC> routePointList = app.appState.drivingTrack; // 全部
		// Distance is shown even when too few points exist to draw a line.
		distanceText.setText(DistanceFormatter.format(context, routePointList) + "公里");
		int pointN = routePointList.size();
		int un = pointN - SelfReportSP.getDrivingPointInd(context);
		if (un >= 2) { // 至少有两个点才画线
			Log.e(tag,
					"n mDrivingPointInd pointN  = " + pointN + " " + SelfReportSP.getDrivingPointInd(context)
							+ " " + un);
			for (int i = 0; i < pointN; i++) {
				double lat = routePointList.get(i).latitude;
				double lng = routePointList.get(i).longitude;
				pointList.add(new LatLng(lat, lng));
			}
			routeOverlay = new PolylineOptions().width(10).color(0xaa0000f9).points(pointList);
			baiduMap.addOverlay(routeOverlay);
			// 设置缩放
			MapStatus ms = new MapStatus.Builder().target(new LatLng(app.appState.getDriverGeo().mLatitude, 
					app.appState.getDriverGeo().mLongitude)).zoom(16).build();
			// The camera animates to the driver's current position at zoom 16 rather than to the
			// route's start or end.
			MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(ms);
			baiduMap.animateMapStatus(u);
		}
	}

	/**
	 * Creates the app reference, gesture detector, empty driver lists and the three listeners that
	 * bindViews later attaches, so it must run before bindViews.
	 */
	private void initFields() {
		app = (MainApp) ((Activity) context).getApplication();
		gestureDetector = new GestureDetector(this);
		driverList = new ArrayList<CEDJPartner>();
		jsDriverList = new ArrayList<CEDJPartner>();
		pageChangeListener = new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			// Page 0 redraws the designated-driver markers and any other page redraws the
			// pickup-driver markers, so switching pages replaces the markers on the map.
			@Override
			public void onPageSelected(int pos) {
				if (pos == 0) { // djdrivers
					refreshDjDrivers();
				} else {
					refreshJsDrivers();
				}
			}
		};

		locateClickListener = new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// newLatLng changes only the map center, so the user's current zoom is kept.
				LatLng pt = new LatLng(app.appState.getDriverGeo().mLatitude, app.appState.getDriverGeo().mLongitude);
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(pt);
				baiduMap.animateMapStatus(u);
			}
		};
		checkedChangeListener = new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The list radio maps to page 0 and any other button to page 1; setCurrentItem
				// then fires onPageSelected, which redraws markers.
				if (checkedId == R.id.list_rb) {
					driversPager.setCurrentItem(0);
				} else {
					driversPager.setCurrentItem(1);
				}
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View v = inflater.inflate(R.layout.tab_location_ex, container, false);
		return v;
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		// bindViews must run before initMap, which reads mapView.
		bindViews(v);
		initMap();
	}

	/**
	 * Holds one driver's marker data and renders it into a bitmap; type 0 builds the
	 * designated-driver layout with status and stars, type 1 builds the pickup-driver layout with
	 * just the name.
	 */
	class DriverMarkerIcon {
		LatLng position;
		String name = "";
		String rawStatus = "";
		String displayName = "";
		String status = "";
		String mobile = "";
		double level = 0;
		Context context;
		int type = 0; // djdriver, jsdriver
		long isBack = 0;

		public DriverMarkerIcon(int typ, LatLng position, String yName, String yStatus, long isBack,
				String yPhone, double yLevel, Context yContext) {
			this.position = position;
			this.name = yName;
			this.rawStatus = yStatus;
			this.context = yContext;
			this.type = typ;
			this.displayName = yName;
			this.status = yStatus;
			this.mobile = yPhone;
			this.level = yLevel;
			this.isBack = isBack;
		}

		/**
		 * Returns null when inflating the layout runs out of memory or when type is neither 0 nor
		 * 1; the callers catch the exception that follows and skip that driver.
		 */
		public Bitmap buildIcon() {
			Bitmap ret = null;

			if (type == 0) { // djdriver
				View view = null;
				try {
					view = LayoutInflater.from(context).inflate(R.layout.map_dj_driver, null);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					return ret;
				}
				LinearLayout statusLayout = (LinearLayout) view.findViewById(R.id.driver_status_ll);

				// Online with isBack 1 shows the returning background, online otherwise shows
				// free, and any other status, including an empty one, shows busy.
				if (this.status.equalsIgnoreCase("online")) {
					if (isBack == 1) {
						statusLayout.setBackgroundResource(R.drawable.search_annotation_back);
					} else {
						statusLayout.setBackgroundResource(R.drawable.search_annotation_free);
					}
				} else {
					statusLayout.setBackgroundResource(R.drawable.search_annotation_busy);
				}

				TextView driverNameTV = (TextView) view.findViewById(R.id.driver_name_tv);
				driverNameTV.setText(displayName + " " + level);

				// Star rule with a worked case: level 3.7 gives fullCount 3 and 3.7 is at least
				// 3.5, so the row is 3 full, 1 half, 1 empty; level 3.2 gives 3 full and 2 empty;
				// level 5 or above fills all five, since i never equals fullCount.
				int fullCount = (int) Math.floor(level);
				boolean ishalf = false;
				if (level >= (Math.floor(level) + 0.5)) {
					ishalf = true;
				}

				LinearLayout levelLayout = (LinearLayout) view.findViewById(R.id.driver_level_ll);
				// Clears any stars the layout already holds so exactly five are added below.
				levelLayout.removeAllViews();
				for (int i = 0; i != 5; i++) {
					if (i < fullCount) {
						ImageView driverlevel = new ImageView(context);
						driverlevel.setImageResource(R.drawable.star_on);
						levelLayout.addView(driverlevel);
					} else if (i == fullCount) {
						ImageView driverlevel = new ImageView(context);
						if (ishalf) {
							driverlevel.setImageResource(R.drawable.star_half);
						} else {
							driverlevel.setImageResource(R.drawable.star_off);
						}
						levelLayout.addView(driverlevel);
					} else {
						ImageView driverlevel = new ImageView(context);
						driverlevel.setImageResource(R.drawable.star_off);
						levelLayout.addView(driverlevel);
					}
				}

				ret = viewToBitmap(view);

			} else if (type == 1) { // jsdriver
				View view = null;
				try {
					view = LayoutInflater.from(context).inflate(R.layout.map_js_driver, null);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					return ret;
				}
				TextView driverNameTV = (TextView) view.findViewById(R.id.driver_name_tv);
				driverNameTV.setText(displayName);
				ret = viewToBitmap(view);
			}

			return ret;
		}
	}

	/**
	 * Casts context to MainAct to get the fragment manager for the driver pager adapter. The track
	 * and message layouts start hidden and onResume then decides which to show.
	 */
	private void bindViews(View v) {
		mapView = (MapView) v.findViewById(R.id.driver_mv);
		mapView.setOnTouchListener(this);
		driversPager = (ViewPager) v.findViewById(R.id.drivers_vp);
		pagerAdapter = new DriverViewPagerAdapter(((MainAct) context).getSupportFragmentManager());
		driversPager.setAdapter(pagerAdapter);
		driversPager.setOnPageChangeListener(pageChangeListener);
		titleIndicator = (TabPageIndicator) v.findViewById(R.id.title_tpi);
		// setViewPager makes the indicator the pager's page listener, replacing the listener set
		// just above, so registering pageChangeListener on the indicator is what keeps
		// onPageSelected firing.
		titleIndicator.setViewPager(driversPager);
		titleIndicator.setOnPageChangeListener(pageChangeListener);
		locateButton = (Button) v.findViewById(R.id.locate_btn);
		locateButton.setOnClickListener(locateClickListener);
		switchGroup = (RadioGroup) v.findViewById(R.id.switch_rg);
		switchGroup.setOnCheckedChangeListener(checkedChangeListener);
		listRadio = (RadioButton) v.findViewById(R.id.list_rb);
		drivingTrackTitleLayout = (RelativeLayout) v.findViewById(R.id.driving_track_title_rl);
		drivingTrackTitleLayout.setVisibility(View.GONE);
		drivingTrackDistanceLayout = (LinearLayout) v.findViewById(R.id.driving_track_distance_ll);
		drivingTrackDistanceLayout.setVisibility(View.GONE);
		trackButton.setOnClickListener(trackClickListener);
		distanceText = (TextView) v.findViewById(R.id.driving_track_distance_tv);
		msgMapTitleLayout = (RelativeLayout) v.findViewById(R.id.msg_map_title_rl);
		msgMapTitleLayout.setVisibility(View.GONE);
		msgMapNaviButton = v.findViewById(R.id.msg_map_navi_btn);
		msgMapNaviButton.setOnClickListener(msgNaviClickListener);
		naviButton.setOnClickListener(naviClickListener);
	}

	/**
	 * Forwards the pause to the MapView, which needs the fragment's lifecycle calls.
	 */
	@Override
	public void onPause() {
		mapView.onPause();
		super.onPause();
	}

	/**
	 * Chooses the mode in priority order: a pending driving-track request, then a business message
	 * map, then a navigation message map, otherwise the default list view. Only the last branch
	 * resets the flags that make the driver callbacks skip updates.
	 */
	@Override
	public void onResume() {
		mapView.onResume();
		boolean memoryZ = app.appState.mImAppData.isMsgShowMap || app.appState.isShowUserLoc;

		if (SelfReportSP.getIsFromSelfReportDrivingTabLocation(context)) { // 代驾中轨迹去了
			if (SelfReportSP.getIsFromSelfReportDrivingMain(context)) {
				app.floatView.setVisibility(View.GONE);
				SelfReportSP.setIsFromSelfReportDrivingMain(context, false);
			}
			// Resetting the index to 0 makes un equal the full track size, so the track is drawn
			// whenever at least two points exist.
			SelfReportSP.setDrivingPointInd(context, 0);
			drawDrivingRoute(); // 司机移动的轨迹
			// The flag is consumed here, so the next resume falls through to the other modes
			// unless the track is requested again.
			SelfReportSP.setIsFromSelfReportDrivingTabLocation(context, false);

			drivingTrackTitleLayout.setVisibility(View.VISIBLE);
			drivingTrackDistanceLayout.setVisibility(View.VISIBLE);
			msgMapTitleLayout.setVisibility(View.GONE);
			
			// Sets the center straight to the last reported location with no zoom, so it overrides
			// where drawDrivingRoute's animation was heading.
			MapStatus ms = new MapStatus.Builder().target(new LatLng(app.appState.lastLatLng.latitude,
					app.appState.lastLatLng.longitude)).build();
			MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(ms);
			baiduMap.setMapStatus(u);
			
		} else if (app.appState.mImAppData.isMsgShowMap) { // 点业务消息
			locateButton.setVisibility(View.GONE);
			app.floatView.setVisibility(View.GONE);
			drivingTrackTitleLayout.setVisibility(View.GONE);
			drivingTrackDistanceLayout.setVisibility(View.GONE);
			msgMapTitleLayout.setVisibility(View.VISIBLE);
			showSingleMarker();
		} else if (app.appState.isShowUserLoc) { // 点导航消息
			locateButton.setVisibility(View.GONE);
			app.floatView.setVisibility(View.GONE);
			drivingTrackTitleLayout.setVisibility(View.GONE);
			drivingTrackDistanceLayout.setVisibility(View.GONE);
			msgMapTitleLayout.setVisibility(View.VISIBLE);
			showRouteMarkers();
		} else {
			locateButton.setVisibility(View.VISIBLE);
			app.floatView.setVisibility(View.VISIBLE);
			listRadio.setChecked(true);
			// Clearing these three flags lets onDjDriversChanged and onJsDriversChanged draw
			// markers again.
			SelfReportSP.setIsDrivingTrackShow(context, false);
			app.appState.mImAppData.isMsgShowMap = false;
			app.appState.isShowUserLoc = false;
			driversPager.setVisibility(View.VISIBLE);
			switchGroup.setVisibility(View.VISIBLE);
			titleIndicator.setVisibility(View.VISIBLE);
			drivingTrackTitleLayout.setVisibility(View.GONE);
			drivingTrackDistanceLayout.setVisibility(View.GONE);
			msgMapTitleLayout.setVisibility(View.GONE);
			
			// Removes any leftover track or message overlays; driver markers come back on the next
			// driver list update or page change.
			baiduMap.clear();
			// 设置缩放到zoomLevel, 以显示周围司机
			MapStatus ms = new MapStatus.Builder().target(new LatLng(app.appState.getDriverGeo().mLatitude, 
					app.appState.getDriverGeo().mLongitude)).zoom(zoomLevel).build();
			MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(ms);
			baiduMap.setMapStatus(u);
		}
		super.onResume();
	}

	/**
	 * Places one marker at the position stored in mImAppData and centers on it at zoom 16, with
	 * the list UI hidden.
	 */
	private void showSingleMarker() {
		// 只显示地图 隐藏司机列表及title
		driversPager.setVisibility(View.GONE);
		switchGroup.setVisibility(View.GONE);
		titleIndicator.setVisibility(View.GONE);

		baiduMap.clear();
		LatLng lat = new LatLng(app.getAppState().mImAppData.showMapLat, app.getAppState().mImAppData.showMapLng);
		BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.icon_marka);
		OverlayOptions Marker = new MarkerOptions().position(lat).icon(icon);
		baiduMap.addOverlay(Marker);
		
		MapStatus ms = new MapStatus.Builder().target(lat).zoom(16).build();
		MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(ms);
		baiduMap.setMapStatus(u);

	}

	/**
	 * Marks the user's position as the start and app.appState.lastLatLng as the end, joins them
	 * with a straight line and centers on the start.
	 */
	private void showRouteMarkers() {
		// 只显示地图 隐藏司机列表及title
		driversPager.setVisibility(View.GONE);
		switchGroup.setVisibility(View.GONE);
		titleIndicator.setVisibility(View.GONE);

		baiduMap.clear();
		// 开始点
		LatLng start = new LatLng(app.appState.userLat, app.appState.userLng);
		BitmapDescriptor icon1 = BitmapDescriptorFactory.fromResource(R.drawable.map_start_icon);
		OverlayOptions sm = new MarkerOptions().position(start).icon(icon1);
		baiduMap.addOverlay(sm);

		// 结束点
		LatLng dest = new LatLng(app.appState.lastLatLng.latitude, app.appState.lastLatLng.longitude);
		BitmapDescriptor icon2 = BitmapDescriptorFactory.fromResource(R.drawable.map_end_icon);
		OverlayOptions em = new MarkerOptions().position(dest).icon(icon2);
		baiduMap.addOverlay(em);

		// 线
		drawStraightRoute();

		MapStatus ms = new MapStatus.Builder().target(start).zoom(16).build();
		MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(ms);
		baiduMap.setMapStatus(u);
	}

	/**
	 * Draws a two-point polyline from the last location to the user's position and stores it in
	 * routeOverlay, replacing any track options kept there.
	 */
	private void drawStraightRoute() {
		final List<LatLng> pointList = new ArrayList<LatLng>();
		pointList.add(new LatLng(app.appState.lastLatLng.latitude, app.appState.lastLatLng.longitude));
		pointList.add(new LatLng(app.appState.userLat, app.appState.userLng));
		routeOverlay = new PolylineOptions().width(10).color(0xaaf90000).points(pointList);
		baiduMap.addOverlay(routeOverlay);
	}

	/**
	 * Undoes the registration done in onCreate and releases the MapView.
	 */
	@Override
	public void onDestroy() {
		context.unregisterReceiver(locationReceiver);
		mapView.onDestroy();
		super.onDestroy();
	}

	/**
	 * Each gesture callback returns false, so this usually returns false and the MapView still
	 * handles the touch for panning and zooming.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		gestureActive = false;
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		gestureActive = false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		gestureActive = false;
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		gestureActive = false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		gestureActive = false;
		return false;
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		gestureActive = false;
		return false;
	}

	/**
	 * Sets the track request flag and sends the driving broadcast; the receiver draws the route
	 * only when the track-show flag is set and more than one point is stored.
	 */
	final OnClickListener trackClickListener = new OnClickListener() { 
		@Override
		public void onClick(View arg0) {
			SelfReportSP.setIsFromSelfReportDrivingTabLocation(context, true);
			AppUtils.sendBroadcast(context, "location_driving_action");
		}
	};

	/**
	 * Starts navigation to the order's position and address, then asks MainAct to switch to its
	 * layoutMapFrag.
	 */
	final OnClickListener naviClickListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			DriveService.NavigateTo.navigate(context, app.appState.orderLat, app.appState.orderLng,
					app.appState.orderAddress);
			MainAct act = (MainAct) getActivity();
			act.switchFrag(act.layoutMapFrag);
		}
	};
	/**
	 * Starts navigation to the user's position with the navigation address.
	 */
	final OnClickListener msgNaviClickListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			DriveService.NavigateTo.navigate(context, app.appState.userLat, app.appState.userLng,
					app.appState.naviAddress);
		}
	};

	/**
	 * Measures with UNSPECIFIED so the view takes its natural size, lays it out at the origin,
	 * then returns its drawing cache as the marker image.
	 */
	public Bitmap viewToBitmap(View view) {
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		return view.getDrawingCache();
	}

	/**
	 * Map each placed marker back to its partner for the click handler; each refresh clears and
	 * refills only its own map.
	 */
	HashMap<Marker, CEDJPartner> driverMarkers = new HashMap<Marker, CEDJPartner>();
	HashMap<Marker, CEDJPartner> jsDriverMarkers = new HashMap<Marker, CEDJPartner>();

	/**
	 * Clears every overlay, then adds one marker per driver in list order. An exception for one
	 * driver, such as a failed icon, is printed and that driver is skipped while the rest are
	 * still drawn.
	 */
	final void refreshDjDrivers() {
		baiduMap.clear();
		driverMarkers.clear();
		for (int i = 0; i != driverList.size(); i++) {
			LatLng point = new LatLng(driverList.get(i).mLatitude, driverList.get(i).mLongitude);
			DriverMarkerIcon dmi = new DriverMarkerIcon(0, point, driverList.get(i).mName, 
					driverList.get(i).mStatus, driverList.get(i).mIsBack, 
					driverList.get(i).mMobile, driverList.get(i).mLevel2, context);
			try {
				Bitmap bitmapIcon = dmi.buildIcon();
				BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(bitmapIcon);
				MarkerOptions options = new MarkerOptions().position(point).icon(icon);
				Marker mark = (Marker) baiduMap.addOverlay(options);
				driverMarkers.put(mark, driverList.get(i));
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	final void refreshJsDrivers() {
		// Draws only when the pager is not on page 0, so pickup markers never replace
		// designated-driver markers on the list page.
		if (driversPager.getCurrentItem() != 0) { // 接送司机
			baiduMap.clear();
			jsDriverMarkers.clear();
			for (int i = 0; i != jsDriverList.size(); i++) {
				LatLng point = new LatLng(jsDriverList.get(i).mLatitude, jsDriverList.get(i).mLongitude);
				// Pickup icons use type 1 with empty status and level 0, so only the name is
				// shown.
				DriverMarkerIcon dmi = new DriverMarkerIcon(1, point, jsDriverList.get(i).mName, "", 0, 
					jsDriverList.get(i).mMobile, 0.0, context);
				try {
					Bitmap bitmapIcon = dmi.buildIcon();
					BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(bitmapIcon);
					MarkerOptions options = new MarkerOptions().position(point).icon(icon);
					Marker mark = (Marker) baiduMap.addOverlay(options);
					jsDriverMarkers.put(mark, jsDriverList.get(i));
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	@Override
	public void onCallJsDriver(String phone) { // 电话
		// Dials only while the pickup page is showing and the number is non-empty.
		if (driversPager.getCurrentItem() == 1 && phone != null && !phone.equals("")) {
			AppUtils.makeCall(context, phone);
		}
	}

	@Override
	public void onJsDriversChanged(List<CEDJPartner> drivers) {
		// Updates that arrive during track, business-message or navigation mode are dropped and
		// the old list is kept, so the special view is not overwritten by markers.
		if (SelfReportSP.getIsDrivingTrackShow(context) || app.appState.mImAppData.isMsgShowMap || app.appState.isShowUserLoc) {

		} else if (drivers == null) {
			Log.e(tag, "更新了周边0个接送司机");
		} else {
			Log.e(tag, String.format("更新了周边%d个接送司机", drivers.size()));
			// Stores the given list itself; markers are redrawn now only if page 1 is showing,
			// otherwise on the next switch to that page.
			jsDriverList = drivers;
			if (driversPager.getCurrentItem() == 1) {
				refreshJsDrivers();
			}
		}
	}

	@Override
	public void onCallDjDriver(String phone) { // 电话
		if (driversPager.getCurrentItem() == 0 && phone != null && !phone.equals("")) {
			AppUtils.makeCall(context, phone);
		}
	}

	@Override
	public void onDjDriversChanged(List<CEDJPartner> drivers) {
		if (SelfReportSP.getIsDrivingTrackShow(context) || app.appState.mImAppData.isMsgShowMap || app.appState.isShowUserLoc) {
		} else if (drivers == null) {
			Log.e(tag, "更新了周边0个代驾司机");
		} else {
			Log.e(tag, String.format("更新了周边%d个代驾司机", drivers.size()));
			// Stores the given list itself; markers are redrawn now only if page 0 is showing.
			driverList = drivers;
			if (driversPager.getCurrentItem() == 0) {
				refreshDjDrivers();
			}
		}
	}
}
