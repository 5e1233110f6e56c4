/*
 * Shows a map-and-list screen of other drivers around the current driver, using the Baidu map SDK.
 * The screen can be in one of four modes, checked in order each time it resumes: a recorded
 * driving track, a selected station, a route to a pickup point, or the default nearby-driver view.
 * Location broadcasts and partner-list callbacks feed shared fields in the application state
 * (`app.appState`). They then redraw markers into `baiduMap`, and each redraw clears the map
 * first. Setup must run in this order: `onCreate` builds the listeners and adapter,
 * `onViewCreated` binds views, then builds the map, then registers the receiver.
 */
package com.gallano.djdriver.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetia.taxi.core.djentity.CEDJBase;
import com.gartetia.taxi.core.djentity.CEDJPartner;
import com.gallano.djdriver.R;
import com.gallano.djdriver.activity.DriverDetail;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.app.DriverAppData;
import com.gallano.djdriver.cui.Main4Act;
import com.gallano.djdriver.entity.AppUtils;
import com.gallano.djdriver.entity.OrderInfo;
import com.gallano.djdriver.entity.DrivingLocDataC;
import com.gallano.djdriver.map.MapState;
import com.gallano.djdriver.util.MapAppFinder;
import com.gallano.djdriver.util.DistanceFormatter;
import com.gallano.djdriver.util.SelfReportUtil;
import com.gallano.djdriver.util.SelfReportSP;
import com.gallano.djdriver.adapter.DriverViewPagerAdapter;
import com.gallano.djdriver.widget.MapAppChooserDialog;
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
import com.viewpagerindicator.TabPageIndicator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The class-level NewApi suppression covers calls such as `setBackground`, which need a newer API
 * level than the minimum. Pickup drivers reach this fragment through its own `PickupListener`
 * callbacks, while nearby drivers come through the separate `driverListener` field.
 */
@SuppressLint("NewApi")
public class TabLocationExFrag extends Fragment implements
		View.OnTouchListener, GestureDetector.OnGestureListener,JSDriverFragment.PickupListener {

	/**
	 * Turns one driver into a marker icon by inflating a layout and capturing it as a bitmap.
	 * `render` reads only the `display*` fields, `level`, `isBack` and `mode`; `position`,
	 * `driverName` and `driverStatus` are stored but not drawn.
	 */
	class DriverMarkerRenderer {
		LatLng position;
		Context context;
		String driverName = "";
		String driverStatus = "";
		
		String displayName="";
		String displayStatus="";
		String displayMobile="";
		double level = 0;
		int mode =0;
		long isBack = 0;
		
		public DriverMarkerRenderer(int mode,LatLng position, String name, String status,
				 long isBack,String mobile,double level,Context context) {
			this.position = position;
			this.driverName = name;
			this.driverStatus = status;
			this.context = context;
			this.mode = mode;
			this.displayName = name;
			this.displayStatus = status;
			this.displayMobile = mobile;
			this.level = level;
			this.isBack = isBack;
		}
		/**
		 * Mode 0 draws a bubble for a nearby driver with a background that reflects status and a
		 * five-star rating. Mode 1 draws a name-only bubble for a pickup driver. Any other mode
		 * returns null, and so does running out of memory while inflating.
		 */
		public Bitmap render() {
			if(mode == 0)
			{
				View view = null;
				try {
					view = LayoutInflater.from(context).inflate(
							R.layout.driver_marker_layout, null);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					return null;
				}
				LinearLayout layout = (LinearLayout) view
						.findViewById(R.id.bubblelayout);

				// The status check ignores case, so "Online" also counts as online. An online
				// driver with `isBack` equal to 1 gets the busy background, and any other `isBack`
				// value gets the free background. Every other status, including an empty one, gets
				// the offline background.
				if (this.displayStatus.equalsIgnoreCase("online")) {
					if (this.isBack == 1) {
						layout.setBackgroundResource(R.drawable.busy_driver_marker);
					} else {
						layout.setBackgroundResource(R.drawable.free_driver_marker);
					}
				} else {
					layout.setBackgroundResource(R.drawable.offline_driver_marker);
				}
				TextView name = (TextView) view.findViewById(R.id.driver_name);

				// The raw double is appended to the name, so a level of 4.5 displays as "Name 4.5"
				// and a level of 4 displays as "Name 4.0".
				name.setText(this.displayName + " " + this.level);
				
				// Example with level 3.5: `fullCount` is 3 and `half` is true, so stars 0 to 2 are
				// full, star 3 is half and star 4 is empty. With level 3.2, star 3 is empty
				// instead. With level 5 or more, every index is below `fullCount`, so all five
				// stars are full. With a negative level, `fullCount` is below 0, so all five stars
				// are empty.
				long fullCount = (int) Math.floor(this.level);
				boolean  half = this.level >= Math.floor(this.level)+0.5;
				
				LinearLayout starLayout = (LinearLayout) view.findViewById(R.id.star_bar);
				// Clearing the bar first means it ends up with exactly five star images, whatever
				// placeholder children the layout declared.
				starLayout.removeAllViews();
				for(int i=0;i!=5;++i)
				{
					if(i < fullCount)
					{
						ImageView view2 = new ImageView(context);
						view2.setImageResource(R.drawable.star);
						starLayout.addView(view2);
					}
					else if(i==fullCount)
					{
						ImageView view2 = new ImageView(context);
						if(half)
						{
							view2.setImageResource(R.drawable.star_half);
						}
						else
						{
							view2.setImageResource(R.drawable.empty_star);
						}
						starLayout.addView(view2);
					}
					else
					{
						ImageView view2 = new ImageView(context);
						view2.setImageResource(R.drawable.empty_star);
						starLayout.addView(view2);
					}
				}
				
				// The view is never attached to a window, so `captureView` has to measure and lay
				// it out before drawing.
				return captureView(view);
			}
			else if(mode == 1)
			{
				View view = null;
				try {
					view = LayoutInflater.from(context).inflate(
							R.layout.driver_marker_layout_2, null);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					return null;
				}
				TextView name = (TextView) view.findViewById(R.id.driver_name);

				name.setText(this.displayName);
				return captureView(view);
			}
			return null;
		}

	}

	/**
	 * Handles the five actions registered in `registerLocationReceiver`. Two of them are accepted
	 * but do nothing. Any exception raised while handling an action is swallowed and shown to the
	 * user as a long toast.
	 */
	class LocationReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A null action or a null context ends handling before anything touches the map.
			if (action == null || context == null) {
				return;
			}
			Log.e(tag, "LocationBroadcastReceiver onReceive");
			try {
			if (action.equals("poi_update_loc")) {
				updateMyLocation();
			} else if (action.equals("location_update_action")) {
			} else if (action.equals("location_update_failed_actioin")) {
			} else if (action.equals("location_driving_action")) {
				Log.e(tag, "location_driving_action");
				// The route is redrawn only while the driving-track flag is set and the stored
				// track has at least two points. The distance text is then set again from the
				// stored track, after `drawDrivingRoute` has set it from
				// `app.appState.drivingTrack`.
				if(SelfReportSP.getIsDrivingTrackShow(TabLocationExFrag.this.context))
				{
					if(SelfReportSP.getDrivingLocDataS(TabLocationExFrag.this.context).size() > 1)
					{
						drawDrivingRoute();
						distanceText.setText(DistanceFormatter.format(TabLocationExFrag.this.context, SelfReportSP
								.getDrivingLocDataS(TabLocationExFrag.this.context),  app.getAppState().baseDistance) + "公里");
					}
				}
			}
			else if(action.equals("position_update_action"))
			{
				// Moves the blue "my location" dot to `lastLatLng`, always with a fixed direction
				// of 100. The camera and the markers are left as they are.
				MyLocationData locData = new MyLocationData.Builder()
				.direction(100).latitude(app.appState.lastLatLng.latitude)
				.longitude(app.appState.lastLatLng.longitude).build();
				baiduMap.setMyLocationData(locData);
			}
			}
			catch(Exception e)
			{
				Toast.makeText(TabLocationExFrag.this.context, "获取失败,请退出重进", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Shown while a refresh is pending, and hidden again when partner data or a city message
	 * arrives.
	 */
	private TextView loadingView;
	final String tag = getClass().getSimpleName();

	MainApp app;
	Context context;

	ViewPager viewPager;
	DriverViewPagerAdapter pagerAdapter;
	TabPageIndicator tabIndicator;
	GestureDetector gestureDetector;

	MapView mapView;
	ImageView mapIcon;
	BaiduMap baiduMap;
	OverlayOptions routeOverlay;
	Button locateButton;

	View listContainer;
	RadioGroup tabGroup;

	ViewPager.OnPageChangeListener pageChangeListener;
	View.OnClickListener locateClickListener;
	RadioGroup.OnCheckedChangeListener checkedListener;
	private RadioButton listRadio;
	private RadioButton mapRadio;

	private RelativeLayout bottomPanel;
	private LinearLayout infoPanel;
	private View stationEntry;
	private RelativeLayout statusPanel;
	private TextView distanceText;
	private View drunkButton;
	private View cityButton;

	LocationReceiver receiver;

	final int defaultZoom = 14;
	final int fallbackZoom = 12;
	/**
	 * Both lists start empty in `setupListeners`. Partner callbacks replace them with new lists
	 * rather than merging, and a null result leaves the previous list in place.
	 */
	List<CEDJPartner> nearbyDrivers;
	List<CEDJPartner> pickupDrivers;
	
	public Main4Act mainActivity;
	OverlayOptions pendingOverlay = null;
	/**
	 * Holds the result of `MapAppFinder.getInstalledMapApps`. It is filled on the first click and
	 * reused afterwards, but while the result is empty the lookup is repeated on every click.
	 */
	private ArrayList<String> cityNames = new ArrayList<String>();
	/**
	 * Each map links a marker currently on the map to the partner it was drawn for, so that a
	 * marker click can find its driver. Both maps are cleared whenever the map is cleared for a
	 * redraw, because those markers are gone.
	 */
	private HashMap<Marker,CEDJPartner> driverMarkers = new HashMap<Marker,CEDJPartner>();
	private HashMap<Marker,CEDJPartner> pickupMarkers = new HashMap<Marker,CEDJPartner>();

	/**
	 * Clearing the driving-track flag before switching tabs stops the driving-broadcast redraw and
	 * the `onPartnersLoaded` early returns from staying in effect.
	 */
	View.OnClickListener stationClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			SelfReportSP.setIsDrivingTrackShow(context, false);
			mainActivity.selectTab(Main4Act.TAB_ENUM.TAB_STATION.ordinal());
		}
	};

	View.OnClickListener drunkClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Only one flag is cleared per click. A selected station takes priority; pickup mode
			// is cleared only when no station is selected. `Integer.valueOf` throws
			// `NumberFormatException` if the stored driving order id is not numeric.
			DriverAppData state = app.appState;
			MapState mapState = state.mapState;
			if (mapState.stationSelected) {
				mapState.stationSelected = false;
			} else if (state.pickupMode) {
				state.pickupMode = false;
				if (state.isFromOrderReceived) {
					state.isFromOrderReceived = false;

					OrderInfo order = new OrderInfo();
					order.order_type = CEDJBase.OrderType.Drunk;
					order.order_id = Integer.valueOf(SelfReportSP.getDrivingOrderId(context));
					SelfReportUtil.toSelfReport(context, app, order, false);
				}
			}
		}
	};

	View.OnClickListener cityClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Only the map-app button is handled, even though the switch could take other ids.
			switch (view.getId()) {
			case R.id.city_select_btn:
				if (cityNames.size() == 0) {
					cityNames = MapAppFinder.getInstalledMapApps(context);
				}
				if (cityNames.size() > 0) {
					new MapAppChooserDialog(context, R.style.FullHeightDialog,
							cityNames).show();
				} else {
					Toast.makeText(context, "请先下载百度地图、高德地图等应用", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			}
		}
	};

	boolean userVisible = false;

	/**
	 * The left button closes the host activity. The right button shows the loading view and calls
	 * `refreshPager`, then shows the toast whether or not anything was rebuilt.
	 */
	View.OnClickListener refreshClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.nav_left_button) {				
				mainActivity.finish();
			} else if (view.getId() == R.id.nav_right_button) {
				loadingView.setVisibility(View.VISIBLE);
				refreshPager();
				Toast.makeText(context, "刷新成功", Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Hides the list and tab controls, then leaves exactly one marker on the map, at the selected
	 * station's coordinates. The camera jumps there at zoom 16 without animation.
	 */
	private void showCurrentLocation() {
		viewPager.setVisibility(View.GONE);
		listContainer.setVisibility(View.GONE);
		tabGroup.setVisibility(View.GONE);
		tabIndicator.setVisibility(View.GONE);

		baiduMap.clear();
		LatLng target = new LatLng(app.getAppState().mapState.stationLat,
				app.getAppState().mapState.stationLng);

		BitmapDescriptor icon = BitmapDescriptorFactory
				.fromResource(R.drawable.nav_to);

		OverlayOptions options = new MarkerOptions().position(target).icon(icon);

		baiduMap.addOverlay(options);
		MapStatusUpdate statusUpdate = MapStatusUpdateFactory
				.newMapStatus(new MapStatus.Builder().target(target).zoom(16)
						.build());
		baiduMap.setMapStatus(statusUpdate);
	}

	/**
	 * Hides the list controls and clears the map, then draws the driving track as one polyline and
	 * animates the camera to the driver's position at zoom 16.
	 */
	private void drawDrivingRoute() {

		viewPager.setVisibility(View.GONE);
		listContainer.setVisibility(View.GONE);
		tabGroup.setVisibility(View.GONE);
		tabIndicator.setVisibility(View.GONE);
		baiduMap.clear();
		List<LatLng> latLngPoints = new ArrayList<LatLng>();

		ArrayList<DrivingLocDataC> points = app.appState.drivingTrack;
		
		// The distance label is updated before the point check, so it changes even when no line is
		// drawn.
		distanceText.setText(DistanceFormatter.format(context, points,  app.getAppState().baseDistance)+ "公里");

		int n = points.size();
		// The number of points beyond the stored point index decides whether anything is drawn.
		// Example: 10 points with a stored index of 9 gives 1, so the method returns and leaves
		// the map empty. With an index of 0, which `onResume` sets, any track of two or more
		// points is drawn, and every point from index 0 is used.
		int pointN = n - SelfReportSP.getDrivingPointInd(context);
		if (pointN < 2)
			return;
		Log.e(tag, "n mDrivingPointInd pointN  = " + n + " "
				+ SelfReportSP.getDrivingPointInd(context) + " " + pointN);
		for (int i = 0; i < n; ++i) {
			double la = points.get(i).latitude;
			double lb = points.get(i).longitude;

			latLngPoints.add(new LatLng(la, lb));
		}
		
		// A 10-pixel line; the colour value is in ARGB form, giving a semi-transparent blue.
		routeOverlay = new PolylineOptions().width(10).color(0xaa0000f9)
				.points(latLngPoints);
		baiduMap.addOverlay(routeOverlay);
		MapStatusUpdate statusUpdate = MapStatusUpdateFactory
				.newMapStatus(new MapStatus.Builder()
						.target(new LatLng(app.appState.getDriverGeo().mLatitude,
								app.appState.getDriverGeo().mLongitude)).zoom(16)
						.build());

		baiduMap.animateMapStatus(statusUpdate);

	}

	/**
	 * Hides the list controls, then draws a pickup-point marker, a marker at the driver's own last
	 * position, and the straight line between them. The camera is centred on the pickup point at
	 * zoom 16.
	 */
	private void showRouteOverview() {
		viewPager.setVisibility(View.GONE);
		listContainer.setVisibility(View.GONE);
		tabGroup.setVisibility(View.GONE);
		tabIndicator.setVisibility(View.GONE);

		baiduMap.clear();
		LatLng target = new LatLng(app.appState.pickupLat, app.appState.pickupLng);

		BitmapDescriptor icon = BitmapDescriptorFactory
				.fromResource(R.drawable.wait_me);

		OverlayOptions options = new MarkerOptions().position(target).icon(icon);

		baiduMap.addOverlay(options);

		LatLng myTarget = new LatLng(app.appState.lastLatLng.latitude,
				app.appState.lastLatLng.longitude);

		icon = BitmapDescriptorFactory.fromResource(R.drawable.my_location_1);

		options = new MarkerOptions().position(myTarget).icon(icon);

		baiduMap.addOverlay(options);
		drawRouteLine();

		MapStatusUpdate statusUpdate = MapStatusUpdateFactory
				.newMapStatus(new MapStatus.Builder().target(target).zoom(16)
						.build());
		baiduMap.setMapStatus(statusUpdate);
	}

	/**
	 * This is a straight two-point segment from `lastLatLng` to the pickup coordinates in
	 * semi-transparent red, not a road route. Callers must clear the map first or the old segments
	 * stay.
	 */
	private void drawRouteLine() {
		List<LatLng> latLngPoints = new ArrayList<LatLng>();
		latLngPoints
				.add(new LatLng(app.appState.lastLatLng.latitude,
						app.appState.lastLatLng.longitude));
		latLngPoints.add(new LatLng(app.appState.pickupLat, app.appState.pickupLng));
		routeOverlay = new PolylineOptions().width(10).color(0xaaf90000)
				.points(latLngPoints);
		baiduMap.addOverlay(routeOverlay);
	}

	/**
	 * Does nothing unless the current adapter reports that it is empty. In that case it hides the
	 * loading view, replaces the `pagerAdapter` field with a new adapter built on the child
	 * fragment manager, and registers `driverListener` on it. If that registration returns true,
	 * it hides the loading view again and replaces the field once more.
	 */
	private void refreshPager() {
		if (pagerAdapter.isEmpty()) {
			System.out.println("fragement===null");
			loadingView.setVisibility(View.GONE);
			pagerAdapter = new DriverViewPagerAdapter(getChildFragmentManager());
			pagerAdapter.notifyDataSetChanged();
			if(pagerAdapter.addListener(driverListener))
			{
				System.out.println("setlisterfragement===null");
				loadingView.setVisibility(View.GONE);
				pagerAdapter = new DriverViewPagerAdapter(getChildFragmentManager());
				pagerAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Stops if the host activity is finishing. The map and the marker lookup are cleared before
	 * the null and empty checks, so an empty list leaves a blank map. Each driver is handled in
	 * its own try block, so if one marker fails, only that driver is skipped and the rest are
	 * still drawn.
	 */
	private void showNearbyDrivers() {
		if(mainActivity.isFinishing())
		{
			return;
		}
		if(baiduMap != null)
		{
			baiduMap.clear();
		}
		driverMarkers.clear();
		if(nearbyDrivers == null)
		{
			return;
		}
		if(nearbyDrivers.size() == 0)
		{
			return;
		}
		for (int i = 0; i != nearbyDrivers.size(); ++i) {
			try {
			LatLng target = new LatLng(nearbyDrivers.get(i).mLatitude,
					nearbyDrivers.get(i).mLongitude);

			DriverMarkerRenderer renderer = new DriverMarkerRenderer(0,target,
					nearbyDrivers.get(i).mName,
					nearbyDrivers.get(i).mStatus,
					nearbyDrivers.get(i).mIsBack,
					nearbyDrivers.get(i).mMobile,
					nearbyDrivers.get(i).mLevel2,
					context);
			BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(renderer.render());
			OverlayOptions options = new MarkerOptions().position(target).icon(icon);
			Marker marker = (Marker)baiduMap.addOverlay(options);
			driverMarkers.put(marker, nearbyDrivers.get(i));
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	/**
	 * Returns with the map untouched while the pager is on page 0, the nearby-driver page.
	 * Otherwise it replaces every marker with a mode 1 bubble for each pickup driver; those carry
	 * no status, rating or return flag.
	 */
	private void showPickupDrivers() {
		if (viewPager.getCurrentItem() == 0) {
			return;
		}
		baiduMap.clear();
		pickupMarkers.clear();

		for (int i = 0; i != pickupDrivers.size(); ++i) {
			LatLng target = new LatLng(pickupDrivers.get(i).mLatitude,
					pickupDrivers.get(i).mLongitude);

			DriverMarkerRenderer renderer = new DriverMarkerRenderer(1,target,
					pickupDrivers.get(i).mName,
					"",
					0,
					pickupDrivers.get(i).mMobile,
					0,
					context);
			try {
			BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(renderer.render());
			OverlayOptions options = new MarkerOptions().position(target).icon(icon);
			Marker marker = (Marker)baiduMap.addOverlay(options);
			pickupMarkers.put(marker, pickupDrivers.get(i));
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Copies the driver's position into the map coordinates and moves the "my location" dot. The
	 * copy is made both before and after the dot update. Only while the map tab is selected does
	 * it also rebuild the pager and recentre: immediately if the view is not yet centred, or once
	 * the user's last map move is more than 180 seconds old.
	 */
	private void updateMyLocation() {

		Log.e(tag, "LocationBroadcastReceiver LOCATION_UPDATE_MAP");

		app.getAppState().mapLatitude = app.getAppState().getDriverGeo().mLatitude;
		app.getAppState().mapLongitude = app.getAppState().getDriverGeo().mLongitude;

		MyLocationData locData = new MyLocationData.Builder()
				.direction(100).latitude(app.appState.lastLatLng.latitude)
				.longitude(app.appState.lastLatLng.longitude).build();
		baiduMap.setMyLocationData(locData);
		app.getAppState().mapLatitude = app.getAppState().getDriverGeo().mLatitude;
		app.getAppState().mapLongitude = app.getAppState().getDriverGeo().mLongitude;
		
		
		if(Main4Act.selectedTab == Main4Act.TAB_ENUM.TAB_MAP.ordinal())
		{
			if(!app.getAppState().centered)
			{
				refreshPager();
				centerOnCurrentLocation();
			}
			else
			{
				if(app.getAppState().mapMoveTime > 0)
				{
					// `mapMoveTime` is in seconds. Example: a move stamped at 1000 recentres on an
					// update at 1181, because 181 exceeds 180, but not on one at 1180. A value of
					// 0 means no pending move, so no recentre happens.
					if(System.currentTimeMillis()/1000 - app.getAppState().mapMoveTime >180)
					{						
						refreshPager();
						centerOnCurrentLocation();
						app.getAppState().mapMoveTime = 0;
					}
				}
			}
		}
		
		
		
	}

	/**
	 * Registered once from `onViewCreated` and unregistered in `onDestroy`. The two actions whose
	 * names differ only slightly must match the sender's spelling exactly, or those broadcasts are
	 * never delivered here.
	 */
	private void registerLocationReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("poi_update_loc");
		filter.addAction("location_update_action");
		filter.addAction("location_update_failed_actioin");
		filter.addAction("location_driving_action");
		filter.addAction("position_update_action");
		receiver = new LocationReceiver();
		context.registerReceiver(receiver, filter);
	}

	/**
	 * Relies on `onCreate` having run first: the click, page and checked-change listener fields,
	 * and `pagerAdapter`, are attached here as they stand at that moment. Replacing the field
	 * later does not change which listener or adapter a view holds.
	 */
	private void bindViews(View view) {
		loadingView = (TextView) view.findViewById(R.id.loading_widget);
		// The left button is hidden here but is still wired to `refreshClickListener` further
		// down.
		view.findViewById(R.id.nav_left_button).setVisibility(View.GONE);
		view.findViewById(R.id.nav_right_button).setVisibility(View.VISIBLE);
		((TextView) view.findViewById(R.id.nav_right_button)).setText("刷新");

		((TextView) view.findViewById(R.id.nav_right_button))
				.setOnClickListener(refreshClickListener);

		mapIcon = (ImageView) view.findViewById(R.id.map_icon);
		mapView = (MapView) view.findViewById(R.id.map);
		mapView.setOnTouchListener(this);

		viewPager = (ViewPager) view.findViewById(R.id.pager);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(pageChangeListener);

		if (pagerAdapter.addListener(driverListener)) {
			loadingView.setVisibility(View.GONE);
			pagerAdapter = new DriverViewPagerAdapter(getChildFragmentManager());
			pagerAdapter.notifyDataSetChanged();
			
		}
		

		tabIndicator = (TabPageIndicator) view.findViewById(R.id.tab_indicator);
		tabIndicator.setViewPager(viewPager);
		tabIndicator.setOnPageChangeListener(pageChangeListener);
		

		locateButton = (Button) view.findViewById(R.id.locate_button);
		locateButton.setOnClickListener(locateClickListener);

		listContainer = (View) view.findViewById(R.id.list_container);
		view.findViewById(R.id.nav_left_button).setOnClickListener(refreshClickListener);

		tabGroup = (RadioGroup) view.findViewById(R.id.tab_switch);
		tabGroup.setOnCheckedChangeListener(checkedListener);

		listRadio = (RadioButton) view.findViewById(R.id.driver_list_button);
		mapRadio = (RadioButton) view.findViewById(R.id.map_button);

		bottomPanel = (RelativeLayout) view.findViewById(R.id.bottom_panel);
		// The bottom, info and status panels start hidden; `onResume` decides which of them each
		// mode shows.
		bottomPanel.setVisibility(View.GONE);
		infoPanel = (LinearLayout) view.findViewById(R.id.info_panel);
		infoPanel.setVisibility(View.GONE);

		stationEntry = (View) view.findViewById(R.id.btn_station);
		stationEntry.setOnClickListener(stationClickListener);

		distanceText = (TextView) view.findViewById(R.id.d_text);

		statusPanel = (RelativeLayout) view.findViewById(R.id.status_panel);
		statusPanel.setVisibility(View.GONE);

		cityButton = view.findViewById(R.id.city_select_btn);
		cityButton.setOnClickListener(cityClickListener);

		drunkButton = view.findViewById(R.id.drunk_select_btn);
		drunkButton.setOnClickListener(drunkClickListener);

	}

	/**
	 * Must run after `bindViews`, because it reads `mapView`. It turns on the location layer, sets
	 * zoom 16, and installs the marker-click and camera-change handlers.
	 */
	private void setupMap() {
		baiduMap = mapView.getMap();
		baiduMap.setMyLocationEnabled(true);
		MapStatusUpdate status = MapStatusUpdateFactory
				.newMapStatus(new MapStatus.Builder().zoom(16).build());
		baiduMap.setMapStatus(status);
		
		baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker marker) {
				  
				// A nearby-driver marker opens the detail screen with its partner under the
				// "driver_detail" key. A pickup-driver marker offers to call that driver's mobile
				// number. Returning false means the click is not consumed.
				if(driverMarkers.containsKey(marker))
				{
					Intent intent = new Intent(TabLocationExFrag.this.context,	DriverDetail.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("driver_detail", (Serializable) driverMarkers.get(marker));
					intent.putExtras(bundle);
					startActivity(intent);
				}				
				else if(pickupMarkers.containsKey(marker))
				{
					CEDJPartner info = pickupMarkers.get(marker);
					AppUtils.makeCallEx(TabLocationExFrag.this.context, "联系接车司机"+info.mName+"？", info.mMobile);					
				}
				return false;
			}
		});
		
		baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener()
		{

			@Override
			public void onMapStatusChange(MapStatus mapStatus) {
				
			}

			@Override
			public void onMapStatusChangeFinish(MapStatus mapStatus) {
				// Each finished camera change while the map tab is selected records the time in
				// seconds and the new centre, then asks the pager to refresh. That timestamp
				// starts the 180-second window checked in `updateMyLocation`.
				if(Main4Act.selectedTab == Main4Act.TAB_ENUM.TAB_MAP.ordinal())
				{
				
				app.getAppState().mapMoveTime = System.currentTimeMillis() /1000;
				app.getAppState().mapLatitude = mapStatus.target.latitude;
				 app.getAppState().mapLongitude = mapStatus.target.longitude;
				 loadingView.setVisibility(View.VISIBLE);
					refreshPager();
				}
			}			
			@Override
			public void onMapStatusChangeStart(MapStatus mapStatus) {
				
			}
			
			@Override
			public void onMapStatusChangeStart(MapStatus mapStatus, int reason) {
				
			}
		});
	}

	/**
	 * Runs from `onCreate`, before any view exists. It creates the listener objects that
	 * `bindViews` attaches later, and the empty driver lists that the draw methods iterate.
	 */
	private void setupListeners() {
		gestureDetector = new GestureDetector(this);

		nearbyDrivers = new ArrayList<CEDJPartner>();
		pickupDrivers = new ArrayList<CEDJPartner>();

		pageChangeListener = new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Page 0 redraws nearby drivers; an `Error` such as running out of memory while
				// rendering is printed rather than thrown. Page 1 clears the map, draws pickup
				// drivers and moves the camera to the driver's position at `defaultZoom`. Both
				// pages then call `refreshPager`.
				switch (position) {
				case 0: {
					try {
					showNearbyDrivers();
					}
					catch(Error e)
					{
						e.printStackTrace();
					}
					MapStatus status = new MapStatus.Builder().target(new LatLng(
							app.appState.getDriverGeo().mLatitude,
							app.appState.getDriverGeo().mLongitude)).zoom(defaultZoom).build();
					MapStatusUpdate updateMap = MapStatusUpdateFactory.newMapStatus(status);							
					refreshPager();
				}
					break;
				case 1: {
					baiduMap.clear();
					showPickupDrivers();
					MapStatusUpdate status = MapStatusUpdateFactory
							.newMapStatus(new MapStatus.Builder()
									.target(new LatLng(
											app.appState.getDriverGeo().mLatitude,
											app.appState.getDriverGeo().mLongitude))
									.zoom(defaultZoom).build());
					baiduMap.setMapStatus(status);
					refreshPager();
				}
					break;
				default:
					break;
				}

			}

		};

		// Resetting `mapMoveTime` and `centered` before calling `updateMyLocation` makes that call
		// rebuild the pager and recentre right away whenever the map tab is selected.
		locateClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				app.getAppState().restartLocation();
				app.getAppState().mapMoveTime = 0;
				app.getAppState().centered = false;
				updateMyLocation();
			}
		};

		checkedListener = new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The list button shows the pager and hides the map and its icon, and the map
				// button does the reverse. In each case the chosen radio button gets the
				// highlighted background and the other's is removed.
				switch (checkedId) {
				case R.id.driver_list_button:
					Drawable d = context.getResources().getDrawable(
							R.drawable.switch_button_selected);
					listRadio.setBackground(d);
					mapRadio.setBackground(null);
					viewPager.setVisibility(View.VISIBLE);
					mapView.setVisibility(View.GONE);
					mapIcon.setVisibility(View.GONE);
					refreshPager();
					break;
				case R.id.map_button:
					Drawable md = context.getResources().getDrawable(
							R.drawable.switch_button_selected);
					mapRadio.setBackground(md);
					listRadio.setBackground(null);
					viewPager.setVisibility(View.GONE);
					mapView.setVisibility(View.VISIBLE);
					mapIcon.setVisibility(View.VISIBLE);
					refreshPager();
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Skips centring when latitude times longitude is below 1e-7. This covers a zero, unset
	 * position, and also any position where exactly one coordinate is negative. Example: 30 and
	 * 120 give 3600, so the map centres; 0 and 120 give 0, so it returns. The position passes
	 * through `AppUtils.reverseCoordinateToGeoPoint` before the camera moves there at zoom 16.
	 */
	private void centerOnCurrentLocation() {
		if (app.getAppState().getDriverGeo().mLatitude
				* app.getAppState().getDriverGeo().mLongitude < 0.0000001) {
			return;
		}
		MapStatus status = new MapStatus.Builder()
				.target(AppUtils.reverseCoordinateToGeoPoint(
						app.getAppState().getDriverGeo().mLatitude,
						app.getAppState().getDriverGeo().mLongitude))
				.zoom(16).build();
		MapStatusUpdate updateMap = MapStatusUpdateFactory
				.newMapStatus(status);
		baiduMap.setMapStatus(updateMap);
	}

	/**
	 * Receives nearby-driver results from the pager's fragments. A non-empty city arriving while
	 * on page 0 is saved, and the nearby list is reset to empty and redrawn, which leaves a blank
	 * map. The loading view is hidden in every case.
	 */
	public DJDriverFragment.PartnerListener driverListener = new DJDriverFragment.PartnerListener() {
		@Override
		public void onMessage(String city) {
			if(viewPager.getCurrentItem() == 0 && city != null)
			{
				if(!city.equals(""))
				{
					AppUtils.saveCity(context, city);
					nearbyDrivers = new ArrayList<CEDJPartner>();
					if(viewPager.getCurrentItem() == 0)
					{
						try
						{
						showNearbyDrivers();
						}
						catch(Error e)
						{
							e.printStackTrace();
						}
					}					
				}
			}
			loadingView.setVisibility(View.GONE);
		}

		@Override
		public void onPartnersLoaded(List<CEDJPartner> nearbyDrivers_) {
			loadingView.setVisibility(View.GONE);
			if(SelfReportSP.getIsDrivingTrackShow(context))
			{
				return;
			}
			
			DriverAppData state = app.appState;
			MapState mapState = state.mapState;
			if (mapState.stationSelected) {
				return;
			}
			if (state.pickupMode) {
				return;
			}

			if(nearbyDrivers_ == null)
			{
				Log.e(tag, "更新了周边0个代驾司机");
			}
			else
			{
				Log.e(tag, String.format("更新了周边%d个代驾司机", nearbyDrivers_.size()));
				nearbyDrivers = nearbyDrivers_;
				if(viewPager.getCurrentItem() == 0)
				{
					try
					{
				showNearbyDrivers();
					}
					catch(Error e)
					{
						e.printStackTrace();
					}
				}
			}
		}

	};

	/**
	 * Receives pickup-driver results. The guards are the same as for nearby drivers. A list
	 * replaces `pickupDrivers` and is drawn only while page 1 is showing.
	 */
	@Override
	public void onPartnersLoaded(List<CEDJPartner> pickupDrivers_) {
		if(SelfReportSP.getIsDrivingTrackShow(context))
		{
			return;
		}
		
		DriverAppData state = app.appState;
		MapState mapState = state.mapState;
		if (mapState.stationSelected) {
			return;
		}
		if (state.pickupMode) {
			return;
		}
		
		if(pickupDrivers_ == null)
		{
			Log.e(tag, "更新了周边0个接送司机");
		}
		else
		{
			Log.e(tag, String.format("更新了周边%d个接送司机", pickupDrivers_.size()));
			pickupDrivers = pickupDrivers_;
			if(viewPager.getCurrentItem() == 1)
			{
				showPickupDrivers();				
			}			
		}

	}

	/**
	 * Saves a non-empty city only while the pickup page is showing; the map is not redrawn.
	 */
	@Override
	public void onMessage(String city) {
		if(viewPager.getCurrentItem() == 1 && city != null)
		{
			if(!city.equals(""))
			{
				AppUtils.saveCity(context, city);
			}
		}		
	}

	/**
	 * The casts require the host activity to be a `Main4Act` whose application is a `MainApp`;
	 * otherwise a `ClassCastException` is thrown here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this.getActivity();
		app = (MainApp) this.getActivity().getApplication();
		mainActivity = (Main4Act) this.getActivity();
		setupListeners();
		pagerAdapter = new DriverViewPagerAdapter(this.getChildFragmentManager());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View eventFragment = inflater.inflate(R.layout.frag_location_ex,
				container, false);
		return eventFragment;
	}

	/**
	 * The receiver exists only if `onViewCreated` ran. The location layer is switched off before
	 * the map view is destroyed.
	 */
	@Override
	public void onDestroy() {
		if (receiver != null)
			context.unregisterReceiver(receiver);
		
		if (mapView != null) {			
			baiduMap.setMyLocationEnabled(false);
			mapView.onDestroy();
			
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		mapView.onPause();
		super.onPause();
	}

	/**
	 * Chooses the mode in priority order: the one-shot driving-track flag, then a selected
	 * station, then pickup mode, then the default view. The driving-track branch clears its flag
	 * after drawing, so the next resume falls through to another mode. The default branch clears
	 * all mode flags and recentres at `defaultZoom`.
	 */
	@Override
	public void onResume() {
		app.getAppState().mapLatitude = app.getAppState().getDriverGeo().mLatitude;
		app.getAppState().mapLongitude = app.getAppState().getDriverGeo().mLongitude;
		
		mapView.onResume();

		DriverAppData state = app.appState;

		

		boolean stationSelected = state.mapState.stationSelected;
		boolean pickupMode = state.pickupMode;

		boolean orderActive = SelfReportSP.getIsFromSelfReportDrivingTabLocation(context);
		
		if (orderActive) {

			if(SelfReportSP.getIsFromSelfReportDrivingMain(context))
			{
				SelfReportSP.setIsFromSelfReportDrivingMain(context, false);
			}

			// Resetting the point index to 0 makes `drawDrivingRoute` count the whole stored
			// track. The camera update just below then overrides its animation and centres on
			// `lastLatLng` without changing the zoom.
			SelfReportSP.setDrivingPointInd(context, 0);
			

			drawDrivingRoute();

			SelfReportSP.setIsFromSelfReportDrivingTabLocation(context, false);

			bottomPanel.setVisibility(View.VISIBLE);
			infoPanel.setVisibility(View.VISIBLE);
			statusPanel.setVisibility(View.GONE);
			
			MapStatusUpdate statusUpdate = MapStatusUpdateFactory
					.newMapStatus(new MapStatus.Builder()
							.target(new LatLng(app.appState.lastLatLng.latitude,
									app.appState.lastLatLng.longitude)).build());
			baiduMap.setMapStatus(statusUpdate);
		} else if (state.mapState.stationSelected) {
			locateButton.setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);
			mapIcon.setVisibility(View.GONE);
			bottomPanel.setVisibility(View.GONE);
			infoPanel.setVisibility(View.GONE);
			statusPanel.setVisibility(View.VISIBLE);

			showCurrentLocation();

		} else if (state.pickupMode) {
			locateButton.setVisibility(View.GONE);
			
			mapIcon.setVisibility(View.GONE);
			bottomPanel.setVisibility(View.GONE);
			infoPanel.setVisibility(View.GONE);
			statusPanel.setVisibility(View.VISIBLE);
			
			showRouteOverview();

		} else {
			loadingView.setVisibility(View.VISIBLE);
			locateButton.setVisibility(View.VISIBLE);
			SelfReportSP.setIsDrivingTrackShow(context, false);
			app.appState.mapState.stationSelected = false;
			app.appState.pickupMode = false;

			listContainer.setVisibility(View.VISIBLE);
			tabGroup.setVisibility(View.VISIBLE);
			tabIndicator.setVisibility(View.VISIBLE);
			bottomPanel.setVisibility(View.GONE);
			infoPanel.setVisibility(View.GONE);
			statusPanel.setVisibility(View.GONE);

			baiduMap.clear();			
			
			MapStatusUpdate status = MapStatusUpdateFactory
					.newMapStatus(new MapStatus.Builder()
							.target(new LatLng(
									app.appState.getDriverGeo().mLatitude,
									app.appState.getDriverGeo().mLongitude))
							.zoom(defaultZoom).build());
			baiduMap.setMapStatus(status);

		}

		// Runs after every branch, so the tab indicator ends up hidden even though the default
		// branch made it visible.
		tabIndicator.setVisibility(View.GONE);
		super.onResume();
	}

	/**
	 * Every gesture callback below returns false, so the detector never consumes a touch and the
	 * map still pans and zooms normally.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * The order matters: views are bound before `setupMap` reads `mapView`, and the receiver is
	 * registered only once `baiduMap` exists, because its handlers use the map. Location updates
	 * are then restarted.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindViews(view);

		setupMap();
		
		registerLocationReceiver();
		boolean stationSelected = app.appState.mapState.stationSelected;
		boolean pickupMode = app.appState.pickupMode;
		
		app.appState.restartLocation();
		Log.e(tag, "onCreate");
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Records the visibility and asks the pager to rebuild whenever the fragment becomes visible.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		userVisible = isVisibleToUser;
		if (isVisibleToUser) {
			refreshPager();
		}
	}

	/**
	 * Measuring with UNSPECIFIED lets the detached view take its natural size. Laying it out at
	 * the origin with that size gives the drawing cache real content; without that step there is
	 * nothing to capture.
	 */
	public Bitmap captureView(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		return view.getDrawingCache();
	}
}
