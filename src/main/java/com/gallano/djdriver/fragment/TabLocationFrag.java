/*
 * Drives the driver-side map tab: it draws nearby drivers, transfer drivers, an order start point,
 * an order route or a recorded driving track on one BaiduMap, depending on mode flags kept in the
 * shared app state and in SelfReportSP. onCreate builds the listeners and registers a location
 * broadcast receiver, then onViewCreated binds views to those listeners and sets up the map.
 * onResume picks exactly one mode from the flags and shows the panels for it. Partner callbacks
 * replace the driver lists and redraw only when the matching pager page is current. Every mode
 * clears the map first, so only one layer of overlays is visible at a time.
 */
package com.gallano.djdriver.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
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
import com.gallano.djdriver.adapter.DriverViewPagerAdapter;
import com.gallano.djdriver.activity.DriverDetail;
import com.gallano.djdriver.app.DriverAppData;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.cui.Main4Act;
import com.gallano.djdriver.entity.AppUtils;
import com.gallano.djdriver.entity.OrderInfo;
import com.gallano.djdriver.entity.DrivingLocDataC;
import com.gallano.djdriver.map.MapState;
import com.gallano.djdriver.util.DistanceFormatter;
import com.gallano.djdriver.util.MapAppFinder;
import com.gallano.djdriver.util.SelfReportUtil;
import com.gallano.djdriver.util.SelfReportSP;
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
 * Acts as touch and gesture listener for the map, so that user panning can cancel a pending
 * locate, and as the listener for driver-list and message callbacks from the pager fragments.
 */
public class TabLocationFrag extends Fragment
    implements View.OnTouchListener, GestureDetector.OnGestureListener,
        DJDriverFragment.DriverListener, JSDriverFragment.PickupListener {
    final String tag = getClass().getSimpleName();

    final int defaultZoom = 14;
    final int overviewZoom = 12;

    Context context;
    MapView mapView;
    BaiduMap baiduMap;
    private RelativeLayout orderPanel;
    private LinearLayout driverPanel;
    private Button backButton;
    private TextView distanceText;
    private RadioButton onlineRadio;
    private RelativeLayout bottomPanel;
    private Button cancelButton;
    OverlayOptions overlay = null;
    private ArrayList<String> mapAppNames = new ArrayList<>();

    Button locateButton;
    OverlayOptions routeOverlay;
    RadioGroup tabGroup;
    ViewPager pager;
    private View hintView;
    TabPageIndicator tabIndicator;
    DriverViewPagerAdapter pagerAdapter;
    /**
     * Maps each drawn marker back to the partner it represents so a marker tap can find its
     * driver; it is cleared together with the map so stale markers never resolve.
     */
    private HashMap<Marker,CEDJPartner> nearbyMarkers = new HashMap<Marker, CEDJPartner>();
    private HashMap<Marker,CEDJPartner> transferMarkers = new HashMap<Marker, CEDJPartner>();
    List<CEDJPartner> nearbyDrivers;
    List<CEDJPartner> transferDrivers;
    GestureDetector gestureDetector;
    /**
     * Set to true by the locate button and reset to false by every gesture callback below, so any
     * touch on the map clears a pending locate request.
     */
    boolean requestingLocation;
    LocationReceiver receiver;

    ViewPager.OnPageChangeListener pageListener;
    View.OnClickListener locateClickListener;
    RadioGroup.OnCheckedChangeListener tabListener;

    /**
     * Turning the driving-track flag off here means later driving broadcasts and partner updates
     * are no longer suppressed or redrawn as a track.
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SelfReportSP.setIsDrivingTrackShow(context, false);
        }
    };

    /**
     * Leaves only one mode per tap: picking up is checked first, so when both flags are set the
     * first tap clears pickingUp and a second tap clears orderRoute.
     */
    View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DriverAppData state = app.appState;
            MapState mapState = state.mapState;
            if (mapState.pickingUp) {
                mapState.pickingUp = false;
            }
            else if (state.orderRoute) {
                state.orderRoute = false;

                // Only an order-route that came from a received order starts a self-report; the
                // order type is fixed to Drunk and the id is read back from SelfReportSP.
                if (state.isFromOrderReceived) {
                    state.isFromOrderReceived = false;

                    OrderInfo order = new OrderInfo();
                    order.order_type = CEDJBase.OrderType.Drunk;
                    // Integer.valueOf throws NumberFormatException if the stored order id is not a
                    // decimal integer, which would end the click handler there.
                    order.order_id = Integer.valueOf(SelfReportSP.getDrivingOrderId(context));
                    SelfReportUtil.toSelfReport(context, app, order, false);
                }
            }
        }
    };

    /**
     * The list of installed map apps is cached after the first non-empty lookup; an empty result
     * is looked up again on every tap, and while it stays empty a toast asks the user to install a
     * map app instead.
     */
    View.OnClickListener hintClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.hint_msg_text_view: {
                    if (mapAppNames.size() == 0)
                        mapAppNames = MapAppFinder.getInstalledMapApps(context);
                    if (mapAppNames.size() > 0) {
                        MapAppChooserDialog dialog = new MapAppChooserDialog(context, R.style.Dialog,
                                mapAppNames);
                        dialog.show();
                    }
                    else {
                        Toast.makeText(context, "请先下载百度地图、高德地图等应用", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
            }
        }
    };

    MainApp app;

    /**
     * Reacts to location broadcasts: a normal update moves the my-location dot, and a driving
     * update redraws the track and distance while the track view is on.
     */
    class LocationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e(tag, "LocationBroadcastReceiver onReceive");
            if ("location_update_action".equals(action)) {
                // The dot is placed from the app state's lastLatLng rather than from the intent,
                // so the state must be updated before this broadcast arrives; the heading is fixed
                // at 100.
                MyLocationData data = new MyLocationData.Builder().direction(100)
                        .latitude(TabLocationFrag.this.app.appState.lastLatLng.latitude)
                        .longitude(TabLocationFrag.this.app.appState.lastLatLng.longitude).build();
                baiduMap.setMyLocationData(data);
            }
            else if ("location_update_failed_actioin".equals(action)) {
                // a failed update leaves the map as it is
            }
            else if ("location_driving_action".equals(action)) {
                Log.e(tag, "location_driving_action");
                // Needs both the track flag and more than one stored point; with zero or one point
                // there is no line to draw, so the view stays unchanged.
                if (SelfReportSP.getIsDrivingTrackShow(TabLocationFrag.this.context)) {
                    if (SelfReportSP.getDrivingLocDataS(TabLocationFrag.this.context).size() > 1) {
                        showDrivingRoute();
                        // This text overwrites the distance that showDrivingRoute just set from
                        // the in-memory track, using the points stored in SelfReportSP instead.
                        TabLocationFrag.this.distanceText.setText(
                                DistanceFormatter.format(
                                        TabLocationFrag.this.context,
                                        SelfReportSP.getDrivingLocDataS(TabLocationFrag.this.context),
                                        TabLocationFrag.this.app.getAppState().baseDistance) + "公里"
                        );
                    }
                }
            }
        }
    }

    /**
     * Registered once in onCreate and paired with the unregister in onDestroy; registering again
     * without unregistering would add a second receiver.
     */
    private void registerLocationReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("position_update_action");
        filter.addAction("location_update_action");
        filter.addAction("location_update_failed_actioin");
        filter.addAction("location_driving_action");
        receiver = new LocationReceiver();
        context.registerReceiver(receiver, filter);
    }

    /**
     * Hands every map touch to the gesture detector, whose callbacks all only clear
     * requestingLocation; the detector's result is returned as this listener's result.
     */
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return gestureDetector.onTouchEvent(motionEvent);
    }

    public boolean onDown(MotionEvent motionEvent) {
        requestingLocation = false;
        return false;
    }

    public void onShowPress(MotionEvent motionEvent) {
        requestingLocation = false;
    }

    public boolean onSingleTapUp(MotionEvent motionEvent) {
        requestingLocation = false;
        return false;
    }

    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        requestingLocation = false;
        return false;
    }

    public void onLongPress(MotionEvent motionEvent) {
        requestingLocation = false;
    }

    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        requestingLocation = false;
        return false;
    }

    /**
     * Must run after initListeners, because the page, locate and tab listeners passed here are
     * null until then; the order, driver and bottom panels start hidden and onResume decides which
     * to show.
     */
    private void bindViews(View view) {
        mapView = (MapView)view.findViewById(R.id.bmapsView);
        mapView.setOnTouchListener(this);

        pager = (ViewPager)view.findViewById(R.id.pager);
        // Casting context to Main4Act means this fragment only works inside that activity; the
        // pager's child pages use the activity's fragment manager.
        pagerAdapter = new DriverViewPagerAdapter(((Main4Act)context).getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(pageListener);

        tabIndicator = (TabPageIndicator)view.findViewById(R.id.tab_indicator);
        // The indicator and the pager share pageListener, so a page change from either side runs
        // the same map switch.
        tabIndicator.setViewPager(pager);
        tabIndicator.setOnPageChangeListener(pageListener);

        locateButton = (Button)view.findViewById(R.id.locate_button);
        locateButton.setOnClickListener(locateClickListener);
        tabGroup = (RadioGroup)view.findViewById(R.id.tab_group);
        tabGroup.setOnCheckedChangeListener(tabListener);
        onlineRadio = (RadioButton)view.findViewById(R.id.radio_online);

        orderPanel = (RelativeLayout) view.findViewById(R.id.order_panel);
        orderPanel.setVisibility(View.GONE);

        driverPanel = (LinearLayout) view.findViewById(R.id.driver_panel);
        driverPanel.setVisibility(View.GONE);
        backButton.setOnClickListener(backClickListener);

        distanceText = (TextView) view.findViewById(R.id.distance_text);

        bottomPanel = (RelativeLayout) view.findViewById(R.id.bottom_panel);
        bottomPanel.setVisibility(View.GONE);

        hintView = view.findViewById(R.id.hint_msg_text_view);
        hintView.setOnClickListener(hintClickListener);
        cancelButton.setOnClickListener(cancelClickListener);
    }

    /**
     * Turns on the my-location layer and starts at zoom 16; the marker listener looks the tapped
     * marker up in the two marker maps to decide what to open.
     */
    private void initMap() {
        baiduMap  = mapView.getMap();
        baiduMap.setMyLocationEnabled(true);

        MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(16).build());
        baiduMap.setMapStatus(u);

        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            public boolean onMarkerClick(Marker marker) {
                // A nearby-driver marker opens DriverDetail with the partner passed as a
                // Serializable extra under "driver_detail"; the cast throws ClassCastException if
                // the partner is not Serializable.
                if (nearbyMarkers.containsKey(marker)) {
                    Intent intent = new Intent(context, DriverDetail.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("driver_detail", (Serializable) nearbyMarkers.get(marker));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                else if (transferMarkers.containsKey(marker)) {
                    CEDJPartner driver = transferMarkers.get(marker);
                    AppUtils.showCallDialog(context, "联系接车司机" + driver.mName + "？", driver.mMobile);
                }
                return false;
            }
        });
    }

    /**
     * Runs from onCreate, before any view exists, so it only creates objects; the map is first
     * touched when these listeners fire after bindViews and initMap.
     */
    private void initListeners() {
        app = (MainApp) ((Activity)context).getApplication();
        gestureDetector = new GestureDetector(this);
        // Both lists start empty so showNearbyDrivers and showTransferDrivers can iterate before
        // the first partner update arrives.
        nearbyDrivers = new ArrayList<CEDJPartner>();
        transferDrivers = new ArrayList<CEDJPartner>();

        pageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int pos) {
                // Page 0 is nearby drivers and page 1 is transfer drivers; each case clears the
                // map, redraws that page's markers and refreshes the adapter, and any other page
                // changes nothing.
                switch (pos) {
                    case 0:
                        baiduMap.clear();
                        showNearbyDrivers();
                        MapStatusUpdate u0 = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(new LatLng(
                                app.appState.getDriverGeo().mLatitude, app.appState.getDriverGeo().mLongitude)).zoom(14).build());
                        pagerAdapter.updateAdapter();
                        break;
                    case 1:
                        baiduMap.clear();
                        // showTransferDrivers checks pager.getCurrentItem(), which already reads 1
                        // inside onPageSelected, so its markers are drawn here.
                        showTransferDrivers();
                        MapStatusUpdate u1 = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(new LatLng(
                                app.appState.getDriverGeo().mLatitude, app.appState.getDriverGeo().mLongitude)).zoom(14).build());
                        baiduMap.setMapStatus(u1);
                        pagerAdapter.updateAdapter();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        };

        // Marks a locate request as pending and asks the app state to restart location; any map
        // gesture before the fix arrives clears the flag again.
        locateClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestingLocation = true;
                app.getAppState().restartLocation();
            }
        };

        // The online tab shows the driver pager and the offline tab hides it; the map and its
        // markers are left as they are.
        tabListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.radio_online:
                        pager.setVisibility(View.VISIBLE);
                        break;
                    case R.id.radio_offline:
                        pager.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Centres the map at zoom 16 on a single start marker taken from mapState, with the pager and
     * tabs hidden so nothing else can redraw the map.
     */
    private void showOrderStart() {
        pager.setVisibility(View.GONE);
        tabGroup.setVisibility(View.GONE);
        tabIndicator.setVisibility(View.GONE);

        baiduMap.clear();
        LatLng pos = new LatLng(app.getAppState().mapState.latitude,
                app.getAppState().mapState.longitude);
        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromResource(R.drawable.order_start);
        OverlayOptions option = new MarkerOptions().position(pos).icon(descriptor);
        baiduMap.addOverlay(option);
        MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(pos).zoom(16).build());
        baiduMap.setMapStatus(u);
    }

    /**
     * Draws the recorded driving track as one polyline and centres on the driver's current
     * position; the distance text is updated even when there are too few points to draw.
     */
    private void showDrivingRoute() {
        pager.setVisibility(View.GONE);
        tabGroup.setVisibility(View.GONE);
        tabIndicator.setVisibility(View.GONE);

        baiduMap.clear();

        List<LatLng> p = new ArrayList<LatLng>();
        ArrayList<DrivingLocDataC> points = app.appState.drivingTrack;
        distanceText.setText(DistanceFormatter.format(context, points,
                app.getAppState().baseDistance) + "公里");
        int pointN = points.size();
        // Points from the stored index onward count toward the minimum, e.g. 10 points with index
        // 9 gives n = 1, so nothing is drawn; onResume resets the index to 0 so the full track
        // qualifies.
        int n = pointN - SelfReportSP.getDrivingPointInd(context);
        if (n < 2) {
            return;
        }

        Log.e(tag, "n mDrivingPointInd pointN  = " + pointN + " " + SelfReportSP.getDrivingPointInd(context)
                + " " + n);
        // The polyline itself always takes every point from index 0, whatever the stored index.
        for (int j = 0; j < pointN; j++)
        {
            DrivingLocDataC rp = points.get(j);
            p.add(new LatLng(rp.latitude, rp.longitude));
        }

        // The colour is ARGB, here a partly transparent blue, which tells the track apart from the
        // reddish order route in drawRoute.
        routeOverlay = new PolylineOptions().width(10).color(0xaa0000f9).points(p);
        baiduMap.addOverlay(routeOverlay);

        MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(new LatLng(
                app.appState.getDriverGeo().mLatitude, app.appState.getDriverGeo().mLongitude)).zoom(16).build());
        baiduMap.animateMapStatus(u);
    }

    /**
     * Draws the order destination marker, the driver's current-location marker and a straight line
     * between them, then centres on the destination at zoom 16.
     */
    private void showOrderRoute() {
        pager.setVisibility(View.GONE);
        tabGroup.setVisibility(View.GONE);
        tabIndicator.setVisibility(View.GONE);

        baiduMap.clear();
        LatLng pos = new LatLng(app.appState.orderLat, app.appState.orderLng);
        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromResource(R.drawable.order_dest);
        OverlayOptions option = new MarkerOptions().position(pos).icon(descriptor);
        baiduMap.addOverlay(option);

        pos = new LatLng(app.appState.lastLatLng.latitude, app.appState.lastLatLng.longitude);
        descriptor = BitmapDescriptorFactory.fromResource(R.drawable.driver_cur_location);
        option = new MarkerOptions().position(pos).icon(descriptor);
        baiduMap.addOverlay(option);

        // drawRoute adds to the overlays placed above, so it must run after the clear at the top
        // of this method and not before.
        drawRoute();

        pos = new LatLng(app.appState.orderLat, app.appState.orderLng);
        MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(pos).zoom(16).build());
        baiduMap.setMapStatus(u);
    }

    /**
     * The route is a single straight segment from lastLatLng to the order point, not a road route;
     * it replaces routeOverlay but does not clear earlier overlays.
     */
    private void drawRoute() {
        List<LatLng> p = new ArrayList<LatLng>();
        p.add(new LatLng(app.appState.lastLatLng.latitude, app.appState.lastLatLng.longitude));
        p.add(new LatLng(app.appState.orderLat, app.appState.orderLng));

        routeOverlay = new PolylineOptions().width(10).color(0xaaf90000).points(p);
        baiduMap.addOverlay(routeOverlay);
    }

    /**
     * Rebuilds nearby markers from scratch: the map and the marker map are cleared, then each
     * partner gets a rendered icon at its position.
     */
    private void showNearbyDrivers() {
        baiduMap.clear();
        nearbyMarkers.clear();
        for (int i = 0; i != nearbyDrivers.size(); ++i) {
            LatLng pos = new LatLng(nearbyDrivers.get(i).mLatitude, nearbyDrivers.get(i).mLongitude);
            RouteMarkerRenderer markerRenderer = new RouteMarkerRenderer(
                    0,
                    pos,
                    nearbyDrivers.get(i).mName,
                    nearbyDrivers.get(i).mStatus,
                    nearbyDrivers.get(i).mIsBack,
                    nearbyDrivers.get(i).mMobile,
                    nearbyDrivers.get(i).mLevel2,
                    context
            );
            // A failure to render or add one driver's marker is logged and skipped, so the rest of
            // the drivers are still drawn and the failed one gets no entry in nearbyMarkers.
            try {
                Bitmap bitmap = markerRenderer.createIcon();
                BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
                OverlayOptions option = new MarkerOptions().position(pos).icon(descriptor);
                Marker marker = (Marker) baiduMap.addOverlay(option);
                nearbyMarkers.put(marker, nearbyDrivers.get(i));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing while the nearby page is shown, so a transfer update cannot wipe the nearby
     * markers.
     */
    private void showTransferDrivers() {
        if (pager.getCurrentItem() == 0) {
            return;
        }
        baiduMap.clear();
        transferMarkers.clear();
        for (int i = 0; i != transferDrivers.size(); ++i) {
            LatLng pos = new LatLng(transferDrivers.get(i).mLatitude, transferDrivers.get(i).mLongitude);
            // Transfer markers use renderer type 1 with empty status and zero back flag and level,
            // since that layout shows only the name.
            RouteMarkerRenderer markerRenderer = new RouteMarkerRenderer(
                    1,
                    pos,
                    transferDrivers.get(i).mName,
                    "",
                    0,
                    transferDrivers.get(i).mMobile,
                    0,
                    context
            );
            try {
                Bitmap bitmap = markerRenderer.createIcon();
                BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
                OverlayOptions option = new MarkerOptions().position(pos).icon(descriptor);
                Marker marker = (Marker) baiduMap.addOverlay(option);
                transferMarkers.put(marker, transferDrivers.get(i));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a marker icon by inflating a layout, filling it in and capturing it as a bitmap; type
     * 0 is a nearby driver with colour and stars, type 1 is a transfer driver with just a label.
     */
    class RouteMarkerRenderer {
        LatLng position;
        String name;
        String statusText;
        Context context;
        String label = "";
        String status = "";
        String phone = "";
        double level = 0;
        int type = 0;
        long isBack = 0;

        public RouteMarkerRenderer(int type, LatLng position, String name, String statusText,
                                   long isBack, String phone, double level, Context context) {
            this.position = position;
            this.name = name;
            this.statusText = statusText;
            this.context = context;
            this.type = type;
            label = name;
            status = statusText;
            this.phone = phone;
            this.level = level;
            this.isBack = isBack;
        }

        /**
         * Returns null when inflation runs out of memory or when type is neither 0 nor 1; callers
         * then fail on the null inside their try block and skip that marker.
         */
        public Bitmap createIcon() {
            if (type == 0) {
                View view = null;
                try {
                    view = LayoutInflater.from(context).inflate(R.layout.driver_marker_layout, null);
                }
                catch (OutOfMemoryError ex) {
                    ex.printStackTrace();
                    return null;
                }

                LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout);

                // Status is compared ignoring case: an online driver with isBack equal to 1 is
                // yellow, any other online driver is blue, and any other status, including empty,
                // is green.
                if (status.equalsIgnoreCase("online")) {
                    if (isBack == 1) {
                        layout.setBackgroundResource(R.drawable.marker_yellow);
                    }
                    else {
                        layout.setBackgroundResource(R.drawable.marker_blue);
                    }
                }
                else {
                    layout.setBackgroundResource(R.drawable.marker_green);
                }

                TextView textView = (TextView) view.findViewById(R.id.marker_label);
                // The label shows the raw level value after the name, e.g. "Name 3.5".
                textView.setText(label + " " + level);

                // Example for level 3.7: levelInt is 3 and levelHalf is true because 3.7 >= 3.5,
                // so the loop draws three red stars, one half star at index 3 and one gray star.
                long levelInt = (int) Math.floor(level);
                boolean levelHalf = (level >= Math.floor(level) + 0.5);
                LinearLayout levelLayout = (LinearLayout) view.findViewById(R.id.level_layout);
                levelLayout.removeAllViews();
                // Exactly five stars are drawn; for level 5.0 all five are red because index 5 is
                // never reached, and for 2.2 the star at index 2 is gray since 2.2 < 2.5.
                for (int i = 0; i != 5; ++i) {
                    if (i < levelInt) {
                        ImageView starView = new ImageView(context);
                        starView.setImageResource(R.drawable.star_red);
                        levelLayout.addView(starView);
                    }
                    else if (i == levelInt) {
                        ImageView starView = new ImageView(context);
                        if (levelHalf) {
                            starView.setImageResource(R.drawable.star_half_red);
                        }
                        else {
                            starView.setImageResource(R.drawable.star_gray);
                        }
                        levelLayout.addView(starView);
                    }
                    else {
                        ImageView starView = new ImageView(context);
                        starView.setImageResource(R.drawable.star_gray);
                        levelLayout.addView(starView);
                    }
                }

                // The view is never attached to a window, so captureView measures and lays it out
                // itself before taking the drawing cache.
                Bitmap bitmap = captureView(view);
                return bitmap;
            }
            else if (type == 1) {
                View view = null;
                try {
                    view = LayoutInflater.from(context).inflate(R.layout.transfer_marker_layout, null);
                }
                catch (OutOfMemoryError ex) {
                    ex.printStackTrace();
                    return null;
                }

                TextView textView = (TextView) view.findViewById(R.id.marker_label);
                textView.setText(label);

                Bitmap bitmap = captureView(view);
                return bitmap;
            }
            return null;
        }
    }

    /**
     * Shows order messages only while the nearby-driver page is current; null or empty messages
     * are dropped.
     */
    @Override
    public void onOrderMessage(String msg) {
        if (pager.getCurrentItem() != 0)
            return;

        if (msg == null)
            return;
        if (msg.equals(""))
            return;

        AppUtils.showMessage(context, msg);
    }

    /**
     * Driver lists are ignored while the driving track, a pickup or an order route is shown, so
     * partner updates cannot clear those modes' overlays.
     */
    @Override
    public void onNearbyDriversUpdated(List<CEDJPartner> partners) {
        // 司机模式下不更新
        if (SelfReportSP.getIsDrivingTrackShow(context))
            return;

        // 乘客下单模式下不更新
        MapState s = app.appState.mapState;
        if (s.pickingUp)
            return;

        // 接送司机下单模式下不更新
        if (app.appState.orderRoute)
            return;

        // A null list keeps the previous drivers and markers instead of clearing them.
        if (partners == null) {
            Log.e(tag, "更新了周边0个代驾司机");
            return;
        }

        Log.e(tag, String.format("更新了周边%d个代驾司机", partners.size()));
        // The caller's list is kept by reference and read again on later page switches; it is
        // redrawn now only if page 0 is showing.
        nearbyDrivers = partners;

        // 如果当前为代驾司机主页面，显示周边的代驾司机
        if (pager.getCurrentItem() == 0)
            showNearbyDrivers();
    }

    /**
     * Same gating as the nearby update, but for transfer drivers and page 1.
     */
    @Override
    public void onTransferDriversUpdated(List<CEDJPartner> partners) {
        // 司机模式下不更新
        if (SelfReportSP.getIsDrivingTrackShow(context))
            return;

        // 乘客下单模式下不更新
        MapState s = app.appState.mapState;
        if (s.pickingUp)
            return;

        // 接送司机下单模式下不更新
        if (app.appState.orderRoute)
            return;

        if (partners == null) {
            Log.e(tag, "更新了周边0个接送司机");
            return;
        }

        Log.e(tag, String.format("更新了周边%d个接送司机", partners.size()));
        transferDrivers = partners;

        // 如果当前为接送司机页面，显示周边的接送司机
        if (pager.getCurrentItem() == 1)
            showTransferDrivers();
    }

    /**
     * Shows transfer messages only while the transfer page is current; null or empty messages are
     * dropped.
     */
    @Override
    public void onTransferMessage(String msg) {
        if (pager.getCurrentItem() != 1)
            return;

        if (msg == null)
            return;
        if (msg.equals(""))
            return;

        AppUtils.showMessage(context, msg);
    }

    /**
     * The layout exists only from here on, so view binding and map setup happen here, after
     * onCreate has built the listeners they use.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);
        initMap();
    }

    /**
     * context must be set before initListeners, which takes the application from it, and before
     * the receiver and location service are started with it.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        context = getActivity();
        initListeners();
        registerLocationReceiver();

        AppUtils.startLocationService(context);

        Log.e(tag, "onCreate");
    }

    /**
     * Only inflates the layout; views are looked up in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.tab_location_frag, container, false);
        return view;
    }

    /**
     * Picks one display mode in priority order: a driving track requested by self-report, then
     * picking up, then order route, then the default driver map.
     */
    @Override
    public void onResume() {
        mapView.onResume();

        MapState s = app.appState.mapState;
        // This flag is one-shot: it is cleared after the track is shown, so the next resume falls
        // through to the other modes unless it is set again.
        if (SelfReportSP.getIsFromSelfReportDrivingTabLocation(context)) {
            if(SelfReportSP.getIsFromSelfReportDrivingMain(context)){
                app.statusBar.setVisibility(View.GONE);
                SelfReportSP.setIsFromSelfReportDrivingMain(context, false);
            }
            // Resetting the stored point index to 0 lets showDrivingRoute count the whole track
            // toward its two-point minimum.
            SelfReportSP.setDrivingPointInd(context, 0);
            showDrivingRoute();
            SelfReportSP.setIsFromSelfReportDrivingTabLocation(context, false);

            orderPanel.setVisibility(View.VISIBLE);
            driverPanel.setVisibility(View.VISIBLE);
            bottomPanel.setVisibility(View.GONE);
            LatLng pos = new LatLng(app.appState.lastLatLng.latitude, app.appState.lastLatLng.longitude);
            MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(pos).build());
            baiduMap.setMapStatus(u);
        }
        else if (s.pickingUp) {
            locateButton.setVisibility(View.GONE);
            app.statusBar.setVisibility(View.GONE);
            orderPanel.setVisibility(View.GONE);
            driverPanel.setVisibility(View.GONE);
            bottomPanel.setVisibility(View.VISIBLE);
            showOrderStart();
        }
        else if (app.appState.orderRoute) {
            locateButton.setVisibility(View.GONE);
            app.statusBar.setVisibility(View.GONE);
            orderPanel.setVisibility(View.GONE);
            driverPanel.setVisibility(View.GONE);
            bottomPanel.setVisibility(View.VISIBLE);
            showOrderRoute();
        }
        else {
            locateButton.setVisibility(View.VISIBLE);
            app.statusBar.setVisibility(View.VISIBLE);
            // Checking the online tab fires tabListener, which makes the pager visible again.
            onlineRadio.setChecked(true);
            SelfReportSP.setIsDrivingTrackShow(context, false);

            app.appState.mapState.pickingUp = false;
            app.appState.orderRoute = false;

            pager.setVisibility(View.VISIBLE);
            tabGroup.setVisibility(View.VISIBLE);
            tabIndicator.setVisibility(View.VISIBLE);

            orderPanel.setVisibility(View.GONE);
            driverPanel.setVisibility(View.GONE);
            bottomPanel.setVisibility(View.GONE);

            baiduMap.clear();
            MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(new LatLng(
                    app.appState.getDriverGeo().mLatitude, app.appState.getDriverGeo().mLongitude))
                    .zoom(14).build());
            baiduMap.setMapStatus(u);
        }
        super.onResume();
    }

    /**
     * Forwards the fragment pause to the map view, which needs the host's lifecycle calls.
     */
    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    /**
     * Unregisters the receiver registered in onCreate before destroying the map view, so no
     * broadcast reaches the map after it is gone.
     */
    @Override
    public void onDestroy() {
        context.unregisterReceiver(receiver);

        mapView.onDestroy();
        super.onDestroy();
    }

    // 截图
    public Bitmap captureView(View view) {
        // UNSPECIFIED lets the view take its natural size, and laying it out at the origin with
        // that size gives the drawing cache a real width and height to capture.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return view.getDrawingCache();
    }
}
