/*
 * Shows a Baidu map whose mode onResume picks from preference flags in SelfReportSP and from app
 * state: a recorded driving track, a single pickup marker, start and end markers joined by a line,
 * or a default mode where the pager's current page decides which driver list is drawn as markers.
 * Driver lists arrive through onDjDriversUpdated and onJsDriversUpdated, which keep the new list
 * and redraw only in default mode when the matching page is showing. A LocationReceiver,
 * registered in onCreate and unregistered in onDestroy, moves the my-location dot and redraws the
 * track. DriverMarker inflates a layout for each driver and renders it into a bitmap icon through
 * viewToBitmap.
 */
package com.gallano.djdriver.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartetia.taxi.core.djentity.CEDJBase;
import com.gartetia.taxi.core.djentity.CEDJPartner;
import com.gallano.djdriver.R;
import com.gallano.djdriver.adapter.DriverViewPagerAdapter;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.entity.AppUtils;
import com.gallano.djdriver.entity.OrderInfo;
import com.gallano.djdriver.entity.DrivingLocDataC;
import com.gallano.djdriver.util.DistanceFormatter;
import com.gallano.djdriver.util.SelfReportUtil;
import com.gallano.djdriver.util.SelfReportSP;
import com.baidu.mapapi.map.BaiduMap;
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
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own gesture and touch listener, so map touches pass through gestureDetector before
 * the MapView handles them.
 */
@SuppressLint("NewApi")
public class TabLocationEx extends Root implements GestureDetector.OnGestureListener, View.OnTouchListener {

	/**
	 * The same instance given to registerReceiver must be passed to unregisterReceiver in
	 * onDestroy.
	 */
	LocationReceiver locationReceiver;
	
	MapView mapView;
	BaiduMap baiduMap;
	Context context;
	Button locateButton;
	
	ViewPager driversPager;
	TabPageIndicator titleIndicator;
	RadioGroup switchGroup;
	RadioButton listRadio;
	RadioButton mapRadio;
	
	View titleAllView;
	
	DriverViewPagerAdapter pagerAdapter;

	private RelativeLayout drivingTrackTitleLayout;
	private LinearLayout drivingTrackDistanceLayout;
	private View drivingTrackBackButton;
	private TextView drivingTrackDistanceText;
	
	private RelativeLayout msgMapTitleLayout;  //消息中点击地图
	private View msgMapNaviButton;
	private View msgMapBackButton;
	
	final String tag = this.getClass().getSimpleName();
	/**
	 * Used only for the default-mode camera; the other modes pass a zoom of 16f directly.
	 */
	final int defaultZoom = 14;
	final int overviewZoom = 12;
	MainApp app;
	
	/**
	 * Overwritten by drawDrivingTrack and drawRouteLine; baiduMap.clear removes the drawn line but
	 * leaves this field set.
	 */
	OverlayOptions routeOverlay;
	OverlayOptions overlayOptions = null;
	
	/**
	 * Each gesture callback sets this to false; LocationReceiver reads it.
	 */
	boolean scrolling;
	GestureDetector gestureDetector;
	
	ArrayList<String> pendingIds = new ArrayList<String>();
	
	/**
	 * Hides the pager widgets, clears the map and sets the distance text, then draws the polyline
	 * only when at least two points lie past the stored index. Example: with 10 points and index
	 * 0, in is 10 and the track is drawn; with index 9, in is 1, so the map stays cleared with no
	 * line, though the distance text is still updated.
	 */
	private void drawDrivingTrack() {
		driversPager.setVisibility(View.GONE);
		titleAllView.setVisibility(View.GONE);
		switchGroup.setVisibility(View.GONE);
		titleIndicator.setVisibility(View.GONE);
		
		// Clearing first keeps repeated location_driving_action broadcasts from stacking polylines
		// on top of each other.
		baiduMap.clear();

		List<LatLng> orgin = new ArrayList<LatLng>();
		
		ArrayList<DrivingLocDataC> pointList = app.appState.drivingTrack;
		// The distance always covers the whole list, whatever the stored index is.
		drivingTrackDistanceText.setText(DistanceFormatter.format(this, pointList) + "公里");
		int n = pointList.size();
		// Callers in this class reset the index to 0 first, so in equals the full point count.
		int in = n - SelfReportSP.getDrivingPointInd(this);
		
		if(in >= 2){ 
			Log.e(tag, "n mDrivingPointInd pointN  = " + n + " " + SelfReportSP.getDrivingPointInd(this) + " " + in);
			// Starts at 0, so every point is drawn even when the index is nonzero; the index only
			// decides whether anything is drawn.
			for(int i = 0; i < n; i++){	
				double laf = pointList.get(i).latitude;
				double lat = pointList.get(i).longitude;
				LatLng tempo = new LatLng(laf,lat);
			    orgin.add(tempo);
			    
			}
			// ARGB colour whose alpha byte 0xAA makes the line partly transparent.
			routeOverlay = new PolylineOptions().width(10).color(0xAA0000F9).points(orgin);
			baiduMap.addOverlay(routeOverlay);
			// Centres on the driver's position rather than on the track's last point.
			LatLng target = new LatLng(app.appState.getDriverGeo().mLatitude, app.appState.getDriverGeo().mLongitude);
			MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(target).zoom(16f).build());
		    baiduMap.animateMapStatus(update);  
		}		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_location_ex);
		
		context = this;
		// initMap needs mapView from initViews, and the receiver is registered last so its
		// callbacks find baiduMap already set.
		initFields();
		initViews();
		initMap();
		registerReceivers();
		
		if(app.appState.mImAppData.isMsgShowMap || app.appState.isShowUserLoc){
			
		}else{
		 
		}
		AppUtils.gpsEnableCheck(this);
		Log.e(tag, "onCreate");
	} 
	
	/**
	 * app has to be set here before any method reads app.appState; the driver lists start empty,
	 * so a refresh before the first update draws no markers.
	 */
	private void initFields() {
		app = (MainApp)getApplication();
		gestureDetector = new GestureDetector(this);
		djDrivers = new ArrayList<CEDJPartner>();
		jsDrivers = new ArrayList<CEDJPartner>();
	}
	
	/**
	 * Finds and wires every view; the track and message title bars start hidden, and onResume
	 * decides which of them to show.
	 */
	private void initViews() {
		mapView = (MapView)findViewById(R.id.driver_mv);
		mapView.setOnTouchListener(this);
		
		driversPager = (ViewPager)findViewById(R.id.drivers_vp);
		pagerAdapter = new DriverViewPagerAdapter(getSupportFragmentManager());
		driversPager.setAdapter(pagerAdapter);
		driversPager.setOnPageChangeListener(pageChangeListener);
		
		titleIndicator = (TabPageIndicator)findViewById(R.id.title_tpi);
		titleIndicator.setViewPager(driversPager);
		// The indicator gets the same listener, so page selections still reach pageChangeListener
		// after setViewPager attaches the indicator to the pager.
		titleIndicator.setOnPageChangeListener(pageChangeListener);
		
		locateButton = (Button)findViewById(R.id.locate_btn);
		locateButton.setOnClickListener(locateClickListener);
		
		titleAllView = findViewById(R.id.switch_rg_title_all);
		findViewById(R.id.title_left).setOnClickListener(titleLeftListener);
		
		switchGroup = (RadioGroup)findViewById(R.id.switch_rg);
		switchGroup.setOnCheckedChangeListener(checkedChangeListener);
		
		listRadio = (RadioButton)findViewById(R.id.list_rb);
		mapRadio = (RadioButton)findViewById(R.id.map_rb);
		
		drivingTrackTitleLayout = (RelativeLayout)findViewById(R.id.driving_track_title_rl);
		drivingTrackTitleLayout.setVisibility(View.GONE);
		drivingTrackDistanceLayout = (LinearLayout)findViewById(R.id.driving_track_distance_ll);
		drivingTrackDistanceLayout.setVisibility(View.GONE);
		drivingTrackBackButton = findViewById(R.id.driving_track_back_btn);
		drivingTrackBackButton.setOnClickListener(drivingBackListener);
		drivingTrackDistanceText = (TextView)findViewById(R.id.driving_track_distance_tv);
		
		msgMapTitleLayout = (RelativeLayout)findViewById(R.id.msg_map_title_rl);
		msgMapTitleLayout.setVisibility(View.GONE);
		msgMapNaviButton = findViewById(R.id.msg_map_navi_btn);
		msgMapNaviButton.setOnClickListener(naviListener);
		msgMapBackButton = findViewById(R.id.msg_map_back_btn);
		msgMapBackButton.setOnClickListener(msgBackListener);
	}
	
	/**
	 * Turns on the my-location layer so that setMyLocationData in LocationReceiver has something
	 * to show. The first status sets only the zoom, with no target.
	 */
	private void initMap() {
		baiduMap = mapView.getMap();
		baiduMap.setMyLocationEnabled(true);
		MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus( new MapStatus.Builder().zoom(16f).build());
		baiduMap.setMapStatus(update);
		baiduMap.setOnMarkerClickListener(
			new BaiduMap.OnMarkerClickListener(){
				@Override
				public boolean onMarkerClick(Marker marker) {
				    // Returning true consumes the marker click, so the map takes no default
				    // action.
				    return true;
				}				
			});
	}
	
	private void registerReceivers() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("position_update_action");
		filter.addAction("location_update_action");
		filter.addAction("location_update_failed_actioin");
		filter.addAction("location_driving_action");
		locationReceiver = new LocationReceiver();
		registerReceiver(locationReceiver, filter);
	}
	
	/**
	 * Passes the pause to the MapView before the activity's own pause.
	 */
	@Override
	public void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		mapView.onResume();
		if(app.appState.mImAppData.isMsgShowMap || app.appState.isShowUserLoc){
			
		}else{
			 
		}
		if(SelfReportSP.getIsFromSelfReportDrivingTabLocation(this)){
			if(SelfReportSP.getIsFromSelfReportDrivingMain(this)){
				// Clears the main-screen flag that comes with this entry path, so the track is not
				// shown again from that flag.
				SelfReportSP.setIsFromSelfReportDrivingMain(this, false);
			}  
			// Resetting the index to 0 before drawDrivingTrack makes every recorded point count
			// toward in.
			SelfReportSP.setDrivingPointInd(this, 0);
			drawDrivingTrack();
			// Consumes the one-shot flag, so the next resume falls through to another branch.
			SelfReportSP.setIsFromSelfReportDrivingTabLocation(this, false);
			drivingTrackTitleLayout.setVisibility(View.VISIBLE);
			drivingTrackDistanceLayout.setVisibility(View.VISIBLE);
			msgMapTitleLayout.setVisibility(View.GONE);
			// Recentres on lastLatLng and keeps the current zoom.
			LatLng target = new LatLng(app.appState.lastLatLng.latitude, app.appState.lastLatLng.longitude);  
			MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(target).build());
			baiduMap.setMapStatus(update);
		}else if(app.appState.mImAppData.isMsgShowMap) {  
			locateButton.setVisibility(View.GONE);
			drivingTrackTitleLayout.setVisibility(View.GONE);
			drivingTrackDistanceLayout.setVisibility(View.GONE);
			msgMapTitleLayout.setVisibility(View.VISIBLE);
			showPickupMarker(); 
		} else if(app.appState.isShowUserLoc){
			locateButton.setVisibility(View.GONE);
			drivingTrackTitleLayout.setVisibility(View.GONE);
			drivingTrackDistanceLayout.setVisibility(View.GONE);
			msgMapTitleLayout.setVisibility(View.VISIBLE);
			showRouteMarkers();
		} else {
			locateButton.setVisibility(View.VISIBLE);
			// Checking listRadio fires checkedChangeListener when its state changes, which moves
			// the pager to page 0.
			listRadio.setChecked(true); 
			// Resetting these flags stops onDjDriversUpdated and onJsDriversUpdated from returning
			// early, so driver updates are drawn again.
			SelfReportSP.setIsDrivingTrackShow(this, false);
			app.appState.mImAppData.isMsgShowMap = false;
			app.appState.isShowUserLoc = false;
			driversPager.setVisibility(View.VISIBLE);
			titleAllView.setVisibility(View.VISIBLE);
			switchGroup.setVisibility(View.VISIBLE);
			titleIndicator.setVisibility(View.VISIBLE);
			drivingTrackTitleLayout.setVisibility(View.GONE);
			drivingTrackDistanceLayout.setVisibility(View.GONE);
			msgMapTitleLayout.setVisibility(View.GONE);
			// Removes overlays from earlier modes; driver markers come back on the next driver
			// update or page change.
			baiduMap.clear();
			LatLng target = new LatLng(app.appState.getDriverGeo().mLatitude, app.appState.getDriverGeo().mLongitude);
			MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(target).zoom(defaultZoom).build());
		    baiduMap.setMapStatus(update);   
		}
		super.onResume();
	}
	
	/**
	 * Message mode: hides the pager widgets and shows one marker at the coordinates stored in
	 * mImAppData, zoom 16.
	 */
	private void showPickupMarker() {
		driversPager.setVisibility(View.GONE);
		titleAllView.setVisibility(View.GONE);
		switchGroup.setVisibility(View.GONE);
		titleIndicator.setVisibility(View.GONE);
		
		baiduMap.clear();
		LatLng target = new LatLng(app.getAppState().mImAppData.showMapLat, app.getAppState().mImAppData.showMapLng);
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_marka);
		MarkerOptions option = new MarkerOptions().position(target).icon(bitmap);
		baiduMap.addOverlay(option);
		MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(target).zoom(16f).build());
		baiduMap.setMapStatus(update);
}
 
	
	/**
	 * User-location mode: an end marker at userLat/userLng, a start marker at lastLatLng and a
	 * line between them, with the camera on the end point.
	 */
	private void showRouteMarkers() {
		driversPager.setVisibility(View.GONE);
		titleAllView.setVisibility(View.GONE);
		switchGroup.setVisibility(View.GONE);
		titleIndicator.setVisibility(View.GONE);
		
		baiduMap.clear();
		//添加终点图标
		LatLng targetEnd = new LatLng(app.appState.userLat,app.appState.userLng);
		BitmapDescriptor bdEnd = BitmapDescriptorFactory.fromResource(R.drawable.map_end_icon);
		//构建MarkerOption，用于在地图上添加Marker
		MarkerOptions optionEnd = new MarkerOptions().position(targetEnd).icon(bdEnd);
		baiduMap.addOverlay(optionEnd);
		
		//添加起点图标
		LatLng targetStart = new LatLng(app.appState.lastLatLng.latitude, app.appState.lastLatLng.longitude);
		BitmapDescriptor bdStart = BitmapDescriptorFactory.fromResource(R.drawable.map_start_icon);
		//构建MarkerOption，用于在地图上添加Marker
		MarkerOptions optionStart = new MarkerOptions().position(targetStart).icon(bdStart);
		baiduMap.addOverlay(optionStart);
		
		//连线
		drawRouteLine();
		
		MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(targetEnd).zoom(16f).build());
		baiduMap.setMapStatus(update);
}

	/**
	 * Draws a straight two-point segment from lastLatLng to the user, not a road route.
	 */
	private void drawRouteLine() {
		List<LatLng> orgin = new ArrayList<LatLng>();
		orgin.add(new LatLng(app.appState.lastLatLng.latitude, app.appState.lastLatLng.longitude));
		orgin.add(new LatLng(app.appState.userLat,app.appState.userLng)); 
		routeOverlay = new PolylineOptions().width(10).color(0xAAF90000).points(orgin);
		baiduMap.addOverlay(routeOverlay);
	}
	@Override
	public void onDestroy() {
		// Unregistering before the map is destroyed keeps broadcasts from reaching a destroyed
		// map.
		unregisterReceiver(locationReceiver);
		mapView.onDestroy();
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// Consumes the flag and opens the self-report flow for a Drunk order instead of leaving
		// through super.
		if(app.appState.isFromOrderReceived){
			app.appState.isFromOrderReceived = false;
			OrderInfo info = new OrderInfo();
			info.order_type = CEDJBase.OrderType.Drunk;   
			// Integer.valueOf throws NumberFormatException when the stored id is not a decimal
			// integer, and this branch has no catch.
			info.order_id = Integer.valueOf(SelfReportSP.getDrivingOrderId(context)); 
			SelfReportUtil.toSelfReport(context, app, info, false); 
		}else {  
			// A failure in the normal back handling is logged as an analytics event instead of
			// crashing the activity.
			try {
				super.onBackPressed();
			} catch (Exception e) {
				MobclickAgent.onEvent(context, "TabLocationEx_onBackPressed_Error");
				e.printStackTrace();
			} 
		}
	}
	
	// GestureDetector.OnGestureListener
	// View.OnTouchListener
	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		// Returns what the detector reports; the callbacks below return false, so the MapView
		// still gets the touch for panning.
		return gestureDetector.onTouchEvent(arg1);
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		scrolling = false;
		return false;
	}

	@Override
	public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
		scrolling = false;
		return false;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {
		scrolling = false;
	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,	float arg3) {
		scrolling = false;
		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {
		scrolling = false;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		scrolling = false;
		return false;
	}

	/**
	 * Measuring with UNSPECIFIED lets the view take its natural size, and laying it out at the
	 * origin lets the drawing cache capture it. The returned bitmap is the view's own cache.
	 */
	public Bitmap viewToBitmap(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		return view.getDrawingCache();
	}

	/**
	 * Replaced by the list passed to the matching update method; before any update these are the
	 * empty lists from initFields.
	 */
	List<CEDJPartner> djDrivers;
	List<CEDJPartner> jsDrivers;

	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int index) { 
			SelfReportSP.setIsFromSelfReportDrivingMain(context, false);
			if(index == 0) { 
				refreshDjDriverMarkers();
			} else {
				refreshJsDriverMarkers();
			}
		}
		
	};
	
	View.OnClickListener locateClickListener = new View.OnClickListener() {

		// Centres on lastLatLng and keeps the current zoom.
		@Override
		public void onClick(View v) { 
				// 我的位置
				LatLng target = new LatLng(app.appState.lastLatLng.latitude, app.appState.lastLatLng.longitude);
				MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(target).build());
				baiduMap.setMapStatus(update);
		}
		
	};
	    
	
	/**
	 * Returns early while the activity is finishing. Otherwise it clears the map and djMarkers,
	 * then adds one kind-0 marker per driver, and djMarkers maps each added Marker back to its
	 * partner.
	 */
	final void refreshDjDriverMarkers() {

		if (isFinishing())
			return;

		
		baiduMap.clear();
		djMarkers.clear();
		for (int j = 0; j != djDrivers.size(); j++) {
			LatLng itemLocation = new LatLng(djDrivers.get(j).mLatitude,
					djDrivers.get(j).mLongitude);
			DriverMarker driverMarker = new DriverMarker(0, itemLocation,
					djDrivers.get(j).mName, djDrivers.get(j).mStatus,
					djDrivers.get(j).mIsBack,
					djDrivers.get(j).mMobile, djDrivers.get(j).mLevel2,
					this);
			// A failure building one driver's icon skips only that driver; the loop goes on with
			// the next one.
			try {
				BitmapDescriptor bd = BitmapDescriptorFactory
						.fromBitmap(driverMarker.buildIcon());
				MarkerOptions option = new MarkerOptions().position(
						itemLocation).icon(bd);
				Marker m = (Marker) baiduMap.addOverlay(option);
				djMarkers.put(m, djDrivers.get(j));
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}

	}

	/**
	 * Does nothing on page 0, so an update of jsDrivers cannot wipe the markers from djDrivers.
	 */
	final void refreshJsDriverMarkers() {
		if (driversPager.getCurrentItem() == 0)
			return;
		
		baiduMap.clear();
		jsMarkers.clear();
		for (int j = 0; j != jsDrivers.size(); j++) {
			LatLng itemLocation = new LatLng(jsDrivers.get(j).mLatitude,
					jsDrivers.get(j).mLongitude);
			// The kind-1 icon uses only the name, so status, isBack and level are passed as
			// blanks.
			DriverMarker driverMarker = new DriverMarker(1, itemLocation,
					jsDrivers.get(j).mName, "", 0,
					jsDrivers.get(j).mMobile, 0, this);
			try {
				BitmapDescriptor bd = BitmapDescriptorFactory
						.fromBitmap(driverMarker.buildIcon());
				MarkerOptions option = new MarkerOptions().position(
						itemLocation).icon(bd); 
				Marker m = (Marker) baiduMap.addOverlay(option);
				jsMarkers.put(m, jsDrivers.get(j));
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}

	}

	HashMap<Marker, CEDJPartner> djMarkers = new HashMap<Marker, CEDJPartner>();
	HashMap<Marker, CEDJPartner> jsMarkers = new HashMap<Marker, CEDJPartner>();

	/**
	 * Dials only while page 1 is showing and only for a non-null, non-empty number.
	 */
	public void callJsDriver(String mobile) { 

		if (driversPager.getCurrentItem() == 1) { // 接送司机
			if (mobile != null && !mobile.equals("")) {
				AppUtils.makeCall(this, mobile);
			}
		}
	}

	/**
	 * Ignored in track, message and user-location modes. A null list keeps the previous jsDrivers;
	 * otherwise the list is stored and drawn at once if page 1 is current.
	 */
	public void onJsDriversUpdated(List<CEDJPartner> drivers) { 
		if(SelfReportSP.getIsDrivingTrackShow(this)){
			return;  
		}
		if (app.appState.mImAppData.isMsgShowMap || app.appState.isShowUserLoc)
			return;
		if (drivers == null)
			Log.e(tag, "更新了周边0个接送司机");
		else {
			Log.e(tag,
					String.format("更新了周边%d个接送司机", drivers.size()));
			jsDrivers = drivers;
			if (driversPager.getCurrentItem() == 1) {
				refreshJsDriverMarkers();
			}
		}
	}

	public void callDjDriver(String mobile) {
		if (driversPager.getCurrentItem() == 0) { // 代驾司机
			if (mobile != null && !mobile.equals("")) {
				AppUtils.makeCall(this, mobile);
			}
		}
	}

	/**
	 * Same rules as onJsDriversUpdated, for page 0. Errors such as OutOfMemoryError thrown while
	 * building bitmaps are caught and printed.
	 */
	public void onDjDriversUpdated(List<CEDJPartner> drivers) {
		if(SelfReportSP.getIsDrivingTrackShow(this)){
			return;   
		}
		if (app.appState.mImAppData.isMsgShowMap || app.appState.isShowUserLoc)
			return;

		if (drivers == null) {
			Log.e(tag, "更新了周边0个代驾司机");
		} else {
			Log.e(tag,
					String.format("更新了周边%d个代驾司机", drivers.size()));
			djDrivers = drivers;
			if (driversPager.getCurrentItem() == 0) {
				try { 
					refreshDjDriverMarkers();
				} catch (Error e) {
					e.printStackTrace();
				}
			}
		}
	}

	RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup g, int id) {
			// list_rb selects page 0 and any other id selects page 1; the page change then redraws
			// markers through onPageSelected.
			if(id == R.id.list_rb){
				driversPager.setCurrentItem(0);
			}else{
				driversPager.setCurrentItem(1);  
			}
			
		}
		
	};

	/**
	 * Resets the track state and calls onResume directly to choose the mode again. The track flag
	 * was already consumed, so another branch runs; mapView.onResume and super.onResume run again
	 * as well.
	 */
	View.OnClickListener drivingBackListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) { 
			SelfReportSP.setIsFromSelfReportDrivingMain(context, false);
			SelfReportSP.setDrivingPointInd(context, 0);
			onResume();
		}
		
	};
	
	View.OnClickListener msgBackListener = new View.OnClickListener() { 
		@Override
		public void onClick(View v) {
			onBackPressed();
		}  
	};
	
	View.OnClickListener naviListener = new View.OnClickListener() { 
		@Override
		public void onClick(View v) {
		} 
	};
	
	View.OnClickListener titleLeftListener = new View.OnClickListener() { 
		@Override
		public void onClick(View v) {
			onBackPressed();
		}  
	};
	
	/**
	 * Runs on the main thread, so it may touch the map and views directly.
	 */
	class LocationReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.e(tag, "LocationBroadcastReceiver onReceive");
			// The dot uses lastLatLng read from app state rather than data from the intent, and
			// always has direction 100.
			if(action.equals("location_update_action")) {
				MyLocationData locData = new MyLocationData.Builder()
											.direction(100)
											.latitude(app.appState.lastLatLng.latitude)
											.longitude(app.appState.lastLatLng.longitude)
											.build();
				baiduMap.setMyLocationData(locData);
				if (scrolling) {
					
				}
			} else if(action.equals("location_update_failed_actioin")) {
				
			} else if(action.equals("location_driving_action")){
		    	Log.e(tag, "location_driving_action");
				// Redraws only while the track view is on and more than one stored point exists.
				if(SelfReportSP.getIsDrivingTrackShow(TabLocationEx.this) && SelfReportSP.getDrivingLocDataS(TabLocationEx.this).size() > 1){
					drawDrivingTrack();
					// Overwrites the text drawDrivingTrack set, this time with the distance over
					// the points stored in SelfReportSP.
					drivingTrackDistanceText.setText(DistanceFormatter.format(TabLocationEx.this, SelfReportSP.getDrivingLocDataS(TabLocationEx.this)) +  "公里");
				}
		    }
		}
		
	}
		

/**
 * Holds one driver's display values for buildIcon. Kind 0 uses status, isBack and level; kind 1
 * uses only the name.
 */
class DriverMarker {

	LatLng position;
	String name;
	String status;

	String driverName = "";
	String statusText = "";
	String mobile = "";
    double level = 0;
    int kind = 0;
    long isBack = 0;
	Context context;

	public DriverMarker(int kind_, LatLng position, String name, String status, long isBack_,
			String mobile_, double level_, Context context) {
		this.position = position;
		this.name = name;
		this.status = status;
		this.context = context;
		this.kind = kind_;

		this.driverName = name;
		this.statusText = status;
		this.mobile = mobile_;
		this.level = level_;
		this.isBack = isBack_;

	}

	/**
	 * Returns null when inflating runs out of memory, or when kind is neither 0 nor 1.
	 */
	public Bitmap buildIcon() {

		Bitmap bitmap = null;

		if (kind == 0) // 代驾
		{
			// 司机
			LayoutInflater inflater = LayoutInflater.from(context);
			View v;
			try {
				v = inflater.inflate(R.layout.map_dj_driver, null);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				return null;
			}

			LinearLayout mStatusll = (LinearLayout) v
					.findViewById(R.id.driver_status_ll);
			// An online status with isBack 1 gets the back background and any other online driver
			// gets free; every other status, compared without case, gets busy.
			if (statusText.equalsIgnoreCase("online")) {
				if(isBack==1){
					mStatusll.setBackgroundResource(R.drawable.search_annotation_back);
				}else{
					mStatusll.setBackgroundResource(R.drawable.search_annotation_free);
				}
			} else {
				mStatusll.setBackgroundResource(R.drawable.search_annotation_busy);
			}
			TextView textName = (TextView) v.findViewById(R.id.driver_name_tv);
			// Shows the raw double after the name, for example "name 4.5".
			textName.setText(driverName + " " + level);

			// Example: level 3.7 gives n = 3 and a half star, so three on, one half and one off;
			// level 3.2 gives three on and two off; level 5 gives five on, with the i == n branch
			// never reached.
			int n = (int) Math.floor(level);
			boolean halfStar = false;
			if (level >= (Math.floor(level) + 0.5)) {
				halfStar = true;
			}

			ImageView iv;

			LinearLayout mTextll = (LinearLayout) v
					.findViewById(R.id.driver_level_ll);
			mTextll.removeAllViews();
			for (int i = 0; i != 5; i++) {
				if (i < n) {
					iv = new ImageView(context);
					iv.setImageResource(R.drawable.star_on_25);
					mTextll.addView(iv);

				} else if (i == n) {
					iv = new ImageView(context);
					if (halfStar){
						iv.setImageResource(R.drawable.star_half_25);
					}else{
						iv.setImageResource(R.drawable.star_off_25);
					}
					mTextll.addView(iv);
				} else {
					iv = new ImageView(context);
					iv.setImageResource(R.drawable.star_off_25);
					mTextll.addView(iv);
				}
			}

			bitmap = viewToBitmap(v);
		} else if (kind == 1) // 接送
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			View v;
			try {
				v = inflater.inflate(R.layout.map_js_driver, null);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				return null;
			}
			TextView textName = (TextView) v.findViewById(R.id.driver_name_tv);
			textName.setText(driverName);

			bitmap = viewToBitmap(v);

		}

		return bitmap;
	}

}

}
