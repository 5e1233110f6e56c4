/*
 * Shows a map centred on a destination taken from shared app state, places markers on it and, when
 * not in user mode, asks the AMap RouteSearch service for a walking or riding route and draws the
 * first path it returns. initViews registers a LocationReceiver, so each "location_update_action"
 * broadcast rebuilds the markers and starts a new walking search; onDestroy unregisters it. The
 * mode label also holds state: each route callback writes the text that the click handler later
 * compares to pick the next mode. The navigation button opens a map-app chooser only in one case;
 * otherwise it shows a dialog whose confirm button closes the screen.
 */
package com.gallano.djdriver.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import mapkit.route.overlay.RideRouteOverlay;
import mapkit.route.overlay.WalkRouteOverlay;
import mapkit.route.util.RouteErrorHandler;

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
import com.gallano.djdriver.R;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.selfcheck.ViewStateHelper;
import com.gallano.djdriver.util.MapAppFinder;
import com.gallano.djdriver.util.SelfReportPrefs;
import com.gallano.djdriver.widget.MapSelectDialog;

import java.util.ArrayList;

/**
 * Implements the route-search listener so that searchRoute can register this activity for results;
 * only the walk and ride callbacks do any work.
 */
public class MapNaviAct extends Root implements RouteSearch.OnRouteSearchListener {

	private MainApp app;
	private String latitudeText, longitudeText;
	private Context context;
	/**
	 * Both points are rebuilt from app.appState on every updateMarkers call and are read by
	 * searchRoute and by the map chooser, so they stay null until the first updateMarkers.
	 */
	private LatLng originLatLng, destLatLng;
	private RideRouteResult rideRouteResult;
	private WalkRouteResult walkRouteResult;

	private MapView mapView;

	/**
	 * Kept in a field so that onDestroy can unregister it; it is null only if initViews never ran.
	 */
	LocationReceiver initMap;

	// 显示用户图标
	private boolean showUser;

	// 可选地图
	private ArrayList<String> choices = new ArrayList<String>();

	private TextView modeTextView;
	private Button clearButton;
	private TextView navTextView;
	private ProgressDialog progressDialog;

    /**
     * Taken from the "fromOrderDetail" intent extra; it makes the navigation button visible and is
     * one of the two conditions for opening the map chooser.
     */
    private boolean fromOrderDetail;
    
  //地图操作类
    AMap aMap;
    
    //路线搜索
    RouteSearch routeSearch;

    //定位操作类
    private MyLocationStyle locationStyle;

    private final String className = this.getClass().getSimpleName();

	private void initViews(Bundle saveInstanceState) {
		ViewStateHelper.showRetryButton(this, findViewById(R.id.header_footer),"查看地图",3);
		
        IntentFilter filter = new IntentFilter();
        filter.addAction("location_update_action");
        initMap = new LocationReceiver();
        // This registration is matched by the unregisterReceiver call in onDestroy.
        registerReceiver(initMap, filter);

		modeTextView = (TextView) findViewById(R.id.navi_map_mode_tv);
		modeTextView.setOnClickListener(clickListener);

		clearButton = (Button) findViewById(R.id.navi_map_clear_order_btn);
		clearButton.setOnClickListener(clickListener);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在提交，请稍等...");


		navTextView = (TextView) findViewById(R.id.share_tv);
        // The button is made visible only here; when fromOrderDetail is false it keeps whatever
        // visibility the layout gives it.
        if(fromOrderDetail)navTextView.setVisibility(View.VISIBLE);
		navTextView.setText("导航");
		navTextView.setOnClickListener(clickListener);

		initMapView(saveInstanceState);
	}

	private void initMapView(Bundle savedInstanceState){
		mapView = (MapView) findViewById(R.id.navi_map_view);
		// MapView needs onCreate before getMap; the later lifecycle calls are forwarded in
		// onPause, onResume and onDestroy.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		initLocationStyle();
		aMap.setMyLocationEnabled(true);
		// Needs app (set in onCreate), aMap and modeTextView to exist already, which is why it
		// runs last in the init chain.
		updateMarkers();
	}

	private void initLocationStyle() {

		locationStyle = new MyLocationStyle();
		// 设置定位定位一次间隔15000毫秒
		locationStyle.interval(15000);
		locationStyle.myLocationType(6);
		aMap.setMyLocationStyle(locationStyle);
		aMap.setMyLocationEnabled(true);
		// 设置缩放级别
		CameraUpdate mCameraUpdate = CameraUpdateFactory.zoomTo(15);
		aMap.moveCamera(mCameraUpdate);
		//设置定位触发的，移动至中心点
		aMap.getUiSettings().setMyLocationButtonEnabled(true);
	}

    // 更新大头针位置
	private void updateMarkers() {
		// Passing true to clear removes markers and overlays but keeps the my-location layer.
		aMap.clear(true);
		
		// 加载标志
	    originLatLng = new LatLng(app.appState.lastLatLng.latitude,app.appState.lastLatLng.longitude);
		// Builds the destination from appState.bearing as latitude and appState.heading as
		// longitude.
		destLatLng = new LatLng(app.appState.bearing, app.appState.heading); 
        // In user mode a single user icon is drawn, the mode toggle is hidden and no route is
        // requested.
        if (showUser) {
			modeTextView.setVisibility(View.GONE);
			BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.ic_mark_user);
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(destLatLng);
			markerOptions.icon(bitmapDescriptor);
			aMap.addMarker(markerOptions);
		} else { 
			modeTextView.setVisibility(View.VISIBLE);
			BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.navi_map_dragpoint_end);
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(destLatLng);
			markerOptions.icon(bitmapDescriptor);
			BitmapDescriptor bitmapDescriptor2 = BitmapDescriptorFactory.fromResource(R.drawable.navi_map_dragpoint_start);
			MarkerOptions markerOptions2 = new MarkerOptions();
			markerOptions2.position(destLatLng);
			markerOptions2.icon(bitmapDescriptor2);
			aMap.addMarker(markerOptions);
			aMap.addMarker(markerOptions2);
			// Starts a walking search with route type 0. The result arrives later in
			// onWalkRouteSearched, which clears the map, so these markers are replaced by the
			// route overlay.
			searchRoute(walkMode,0);
		}
		// Runs in both branches before any route result arrives; zoomToSpan in a route callback
		// later reframes the camera.
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(destLatLng, 13.0f));
	}

	/**
	 * Looks up installed map apps only while the list is empty. Any exception, from the lookup or
	 * from the dialog, shows a retry toast; if the lookup failed the list is still empty, so the
	 * next tap tries again.
	 */
	protected void showChoices() {
		try {
			if (choices.size() == 0) {
				choices = MapAppFinder.getInstalledMapApps(context);
			}
			new MapSelectDialog(this, context, R.style.participate_dialog, choices, originLatLng, destLatLng).show();
		} catch (Exception e) {
			Toast.makeText(context, "获取失败,请重新点击.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * These values are only compared inside searchRoute; any other mode creates a RouteSearch but
	 * starts no query.
	 */
	private final int walkMode = 3;
	private final int rideMode = 4;

    /**
     * Creates a new RouteSearch on every call and stores it in the field. routeType is passed as
     * the mode argument of the query. Results come back asynchronously to this activity's
     * callbacks.
     */
    public void searchRoute(int routeMode,int routeType) {
        try {
            // If the constructor throws, no search is started.
            routeSearch = new RouteSearch(this);
        }catch (AMapException e){
            return;
        }
        routeSearch.setRouteSearchListener(this);
        // Reads the current originLatLng and destLatLng, so it must run after updateMarkers has
        // set them.
        RouteSearch.FromAndTo mFromAndTo = new RouteSearch.FromAndTo(new LatLonPoint(originLatLng.latitude, originLatLng.longitude),
                new LatLonPoint(destLatLng.latitude, destLatLng.longitude));
        if (routeMode == walkMode) {// 步行路线规划
            RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(mFromAndTo, routeType);// 第一个参数表示路径规划的起点和终点
            routeSearch.calculateWalkRouteAsyn(query);// 异步路径规划步行模式查询
        }
        else if (routeMode == rideMode) {// 骑车路线规划
            RouteSearch.RideRouteQuery query = new RouteSearch.RideRouteQuery(mFromAndTo, routeType);// 第一个参数表示路径规划的起点和终点
            routeSearch.calculateRideRouteAsyn(query);// 异步路径规划骑车模式查询
        }
    }

    /**
     * Declared as an inner class so it can call updateMarkers on the enclosing activity.
     */
    class LocationReceiver extends BroadcastReceiver {

        public LocationReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter registered in initViews holds only this action.
            if (action.equals("location_update_action")) {
                updateMarkers();
            }
        }

    }
	@Override
	public void onBusRouteSearched(BusRouteResult result, int rCode) {

	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {

	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
		// Clears the map first so that a walk or ride overlay from an earlier search is not left
		// behind when the mode changes.
		aMap.clear(true);
		if (rCode == AMapException.CODE_AMAP_SUCCESS) {
			if (result != null && result.getPaths() != null) {
				if (result.getPaths().size() > 0) {
					walkRouteResult = result;
					WalkPath walkPath = walkRouteResult.getPaths().get(0);
					// The label is set before the null check, so the next tap requests a riding
					// route even if this path turns out to be null.
					modeTextView.setText("切换骑行模式");
					if(walkPath==null) {
						Toast.makeText(context, "暂无骑行路线", Toast.LENGTH_LONG).show();
						return;
					}
					WalkRouteOverlay walkRouteOverlay = new WalkRouteOverlay(
							this, aMap, walkPath,
							walkRouteResult.getStartPos(),
							walkRouteResult.getTargetPos());
					// removeFromMap clears anything this overlay drew before addToMap draws it,
					// and zoomToSpan then fits the camera to the route.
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
            // Any code other than success is handed to RouteErrorHandler.
            RouteErrorHandler.showError(this, rCode);
		}
	}

	@Override
	public void onRideRouteSearched(RideRouteResult result, int rCode) {
		// Clears the map for the same reason as in the walking callback.
		aMap.clear(true);
		if (rCode == AMapException.CODE_AMAP_SUCCESS) {
			if (result != null && result.getPaths() != null) {
				if (result.getPaths().size() > 0) {
					rideRouteResult = result;
					final RidePath ridePath = rideRouteResult.getPaths().get(0);
					if(ridePath==null){
						return;
					}
					RideRouteOverlay rideRouteOverlay = new RideRouteOverlay(
							this, aMap, ridePath,
							rideRouteResult.getStartPos(),
							rideRouteResult.getTargetPos());
					rideRouteOverlay.removeFromMap();
					rideRouteOverlay.addToMap();
					rideRouteOverlay.zoomToSpan();

					// The label changes only after the route is drawn, so a null ride path leaves
					// the toggle unchanged.
					modeTextView.setText("切换步行模式");
				} else if (result.getPaths() == null) {
					Toast.makeText(context, "对不起，没有搜索到相关数据！", Toast.LENGTH_LONG).show();
				}

			} else {
				Toast.makeText(context, "对不起，没有搜索到相关数据！", Toast.LENGTH_LONG).show();
			}
		} else {
            RouteErrorHandler.showError(this, rCode);
		}
	}


	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			// The label text decides the mode. After a ride result the label holds the walk-mode
			// text, so this branch searches on foot. Any other text, including the walk-result
			// label or the initial layout text, requests a riding route.
			case R.id.navi_map_mode_tv:
				if (modeTextView.getText().toString().equals("切换步行模式")) {
                    searchRoute(walkMode,0);
                } else {
                    searchRoute(rideMode,0);
				}
				break;
			case R.id.share_tv:
                // The chooser opens only when the self-report state is above 2 and the screen was
                // opened from order detail; otherwise the dialog below appears.
                if (SelfReportPrefs.getSelfReportState(MapNaviAct.this) > 2 && fromOrderDetail) {
                    showChoices();
                }else {
                    new AlertDialog.Builder(MapNaviAct.this)
                            .setTitle("提示")
                            .setMessage("请在订单页面【右滑开始服务】，进入【前往客户位置】导航。")
                            .setPositiveButton("确定",new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The positive button closes the map screen, while the neutral
                                    // button only dismisses the dialog.
                                    finish();
                                }
                            })
                            .setNeutralButton("取消", null)
                            .show();
                }
				break;
			case R.id.navi_map_clear_order_btn:
                // Clears the pending order and restarts location; the map is redrawn only when the
                // receiver next gets a location broadcast.
                app.getAppState().nextOrder = null;
                app.appState.restartLocation();
				break;
			default:
				break;
			}
		}
	};

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.navi_map_activity);
        app = (MainApp) getApplication();
        context = this;
        // The extras are read before initViews because initViews and updateMarkers use showUser
        // and fromOrderDetail.
        showUser = getIntent().getBooleanExtra("showUser", false);
        latitudeText = getIntent().getStringExtra("latitude");
        longitudeText = getIntent().getStringExtra("longitude");
        fromOrderDetail = getIntent().getBooleanExtra("fromOrderDetail", false);
        initViews(saveInstanceState);
    }


	@Override
	public void onDestroy() {
        // The null check covers the case where initViews never registered the receiver.
        if (initMap != null) unregisterReceiver(initMap);
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public void onPause() {
	    super.onPause();
	    // MapView needs its host's pause and resume events forwarded to it.
	    mapView.onPause();
	}

	@Override
	public void onResume() {
	    super.onResume();
	    mapView.onResume();
	}

}
