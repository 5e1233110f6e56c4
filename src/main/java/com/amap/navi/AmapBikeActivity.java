/*
 * Walk, ride or e-bike navigation screen. Start and end coordinates and a mode are read from the
 * Intent, then the map view and a button that opens a dialog of installed map apps are set up.
 * Once the engine reports init success, routes are requested for the mode with multiple
 * alternatives. On success, the chosen route and its alternatives are drawn (except in mode 2) and
 * GPS navigation starts. The routeOverlays list is shared between drawing and onPolylineClick,
 * where tapping a line makes that path the main one.
 */
package com.amap.navi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.MyNaviListener;
import com.amap.api.navi.enums.NaviType;
import com.amap.api.navi.enums.TravelStrategy;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.InnerNaviInfo;
import com.amap.api.navi.model.NaviCongestionInfo;
import com.amap.api.navi.model.NaviPath;
import com.amap.api.navi.model.NaviPoi;
import com.amap.api.navi.model.RouteOverlayOptions;
import com.amap.api.navi.view.RouteOverLay;
import com.gallano.djdriver.R;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.selfcheck.ViewStateHelper;
import com.gallano.djdriver.util.MapAppFinder;
import com.gallano.djdriver.widget.MapSelectDialog;

import java.util.ArrayList;

public class AmapBikeActivity extends AMapBaseActivity implements MyNaviListener,
        AMap.OnPolylineClickListener {


    /**
     * The four coordinates default to 0.0 when the Intent lacks the matching extra.
     */
    public double startLat;
    public double startLong;
    public double endLat;
    public double endLong;
    private TextView modeSwitchButton;

    private MainApp mainApp;

    private Context context;
    /**
     * 0 requests a walk route, 1 a ride route and 2 an e-bike route; any other value requests no
     * route at all.
     */
    private int travelMode;

    /**
     * Filled lazily on the first dialog open and reused afterwards; if the lookup returns an empty
     * list, it is repeated on every click.
     */
    private ArrayList<String> routeNames = new ArrayList();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Guarded because the base onCreate leaves naviEngine null when the engine could not be
        // obtained.
        if (naviEngine != null) {
            naviEngine.setIsNaviTravelView(true);
        }
        // Content is set after super.onCreate so the base's requestWindowFeature call comes first.
        setContentView(R.layout.na_amap_bike_activity);

        mainApp = (MainApp) getApplication();
        context = this;
        // Extras are read here, before any engine callback such as onInitNaviSuccess reads the
        // coordinates and mode.
        readIntentExtras();
        initViews(savedInstanceState);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        startLat = intent.getDoubleExtra("startlat", 0.0);
        startLong = intent.getDoubleExtra("startlong", 0.0);
        endLat = intent.getDoubleExtra("endlat", 0.0);
        endLong = intent.getDoubleExtra("endlong", 0.0);
        travelMode = intent.getIntExtra("mode", 0);
    }

    private void initViews(Bundle savedInstanceState) {
        // The top bar title reads "bicycle mode".
        ViewStateHelper.showRetryButton(this, findViewById(R.id.topbar_layout), " 自行车模式 ", 3);
        naviView = (AMapNaviView) findViewById(R.id.map_view);
        // This assigns the base class's naviView and starts its lifecycle, which the inherited
        // onPause, onResume and onDestroy depend on.
        naviView.onCreate(savedInstanceState);
        naviView.setAMapNaviViewListener(this);
        modeSwitchButton = findViewById(R.id.userLocationButton);
        modeSwitchButton.setVisibility(View.VISIBLE);
        modeSwitchButton.setText("其他导航模式");
        modeSwitchButton.setOnClickListener(modeSwitchListener);

        if (naviEngine != null) {
            // Multi-route mode is set together with the polyline listener, and both happen only
            // when an engine exists; without the listener, taps on alternatives do nothing.
            naviEngine.setMultipleRouteNaviMode(true);
            naviView.getMap().addOnPolylineClickListener(this);
        }
    }


    private View.OnClickListener modeSwitchListener = new View.OnClickListener() {
        public void onClick(View param1View) {
            // Clicks from any other view id are ignored.
            if (param1View.getId() == R.id.userLocationButton)
                showRouteDialog();
        }
    };


    protected void showRouteDialog() {
        try {
            // Any exception from the lookup or the dialog is caught and reported as "failed to
            // get, please tap again", so a retry simply reopens the dialog.
            if (routeNames.size()==0) routeNames = MapAppFinder.getInstalledMapApps(context);
            MapSelectDialog dialog = new MapSelectDialog(this, context,
                    R.style.PickerSelectDialog_Scale, routeNames,
                    new LatLng(startLat, startLong), new LatLng(endLat, endLong));

            dialog.show();

        } catch (Exception e) {
            Toast.makeText(context, "获取失败,请重新点击.", Toast.LENGTH_SHORT).show();
        }

    }


    @Override
    public void onSuggestChangePath(long l, long l1, int i, String s) {

    }

    @Override
    public void onCalculateRouteSuccess(AMapCalcRouteResult arg0) {
        super.onCalculateRouteSuccess(arg0);
        // In mode 2 (e-bike) no overlays are drawn here, but navigation starts in every mode.
        if (travelMode != 2) {
            drawRouteOverlays();
        }
        // NaviType.GPS navigates on real positioning rather than simulation.
        naviEngine.startNavi(NaviType.GPS);
    }

    @Override
    public void onInitNaviSuccess() {
        super.onInitNaviSuccess();
        // The points are labelled "start" and "end" and are built from the coordinates read out of
        // the Intent.
        NaviPoi startPoint = new NaviPoi("起点", new LatLng(startLat, startLong), "");
        NaviPoi endPoint = new NaviPoi("终点", new LatLng(endLat, endLong), "");
        naviEngine.setIsNaviTravelView(true);
        if (travelMode == 0) {//步行路径

            // No waypoints are passed; TravelStrategy.MULTIPLE asks for several candidate routes,
            // which drawRouteOverlays later reads back from getNaviPaths.
            naviEngine.calculateWalkRoute(startPoint, null, endPoint,
                    TravelStrategy.MULTIPLE);

        } else if (travelMode == 1) { // 骑行路线
            naviEngine.calculateRideRoute(startPoint, null, endPoint,
                    TravelStrategy.MULTIPLE);
        } else if (travelMode == 2) { // 电动车
            // The e-bike call takes no waypoint argument.
            naviEngine.calculateEleBikeRoute(startPoint, endPoint,
                    TravelStrategy.MULTIPLE);
        }
    }

    /**
     * Holds every overlay currently on the map: the main path first, then the alternatives.
     * onPolylineClick searches it to map a tapped line to its path.
     */
    ArrayList<RouteOverLay> routeOverlays = new ArrayList();

    private void clearRouteOverlays() {
        for (RouteOverLay routeOverLay : routeOverlays) {
            // Each overlay is destroyed before the list is cleared, so its lines leave the map
            // instead of piling up on each redraw.
            routeOverLay.destroy();
        }
        routeOverlays.clear();
    }

    private void drawRouteOverlays() {
        clearRouteOverlays();

        // 初始化路线通畅等状态icon
        Bitmap smoothTraffic = BitmapFactory.decodeResource(this.getResources(), R.drawable.custtexture_green);
        Bitmap slowTraffic = BitmapFactory.decodeResource(this.getResources(), R.drawable.custtexture_slow);
        Bitmap congestedTraffic = BitmapFactory.decodeResource(this.getResources(), R.drawable.custtexture);
        Bitmap seriousCongestedTraffic = BitmapFactory.decodeResource(this.getResources(), R.drawable.custtexture_bad);
        Bitmap unknownTraffic = BitmapFactory.decodeResource(this.getResources(), R.drawable.custtexture_no);


        Bitmap unSelectedSmoothTraffic = BitmapFactory.decodeResource(this.getResources(), R.drawable.custtexture_green_yellow);
        Bitmap unSelectedSlowTraffic = BitmapFactory.decodeResource(this.getResources(), R.drawable.custtexture_slow_yellow);
        Bitmap unSelectedCongestedTraffic = BitmapFactory.decodeResource(this.getResources(), R.drawable.custtexture_yellow);
        Bitmap unSelectedSeriousCongestedTraffic = BitmapFactory.decodeResource(this.getResources(), R.drawable.custtexture_bad_yellow);
        Bitmap unSelectedUnknownTraffic = BitmapFactory.decodeResource(this.getResources(), R.drawable.custtexture_no_yellow);

        //添加选中路线和备选路线
        //选中路线
        RouteOverLay routeOverLay = new RouteOverLay(naviView.getMap(), naviEngine.getNaviPath(), this);
        routeOverLay.setStartPointBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.amap_car_battery));
        routeOverLay.setEndPointBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_dest));
        routeOverLay.setWayPointBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_waypoint));
        RouteOverlayOptions routeOverlayOptions = new RouteOverlayOptions();
        routeOverlayOptions.setUnknownTraffic(unknownTraffic);
        routeOverlayOptions.setSmoothTraffic(smoothTraffic);
        routeOverlayOptions.setSlowTraffic(slowTraffic);
        routeOverlayOptions.setJamTraffic(congestedTraffic);
        routeOverlayOptions.setVeryJamTraffic(seriousCongestedTraffic);
        routeOverlayOptions.setLineWidth(60);
        routeOverLay.setRouteOverlayOptions(routeOverlayOptions);
        routeOverLay.addToMap();
        routeOverlays.add(routeOverLay);

        //备选路线
        for (AMapNaviPath path : naviEngine.getNaviPaths().values()) {
            // The main path is skipped by id so it is not drawn twice; for example, with paths 1,
            // 2 and 3 and main path 2, only 1 and 3 become alternatives.
            if (path.getPathid() == naviEngine.getNaviPath().getPathid()) {
                continue;
            }
            RouteOverLay tempOverLay = new RouteOverLay(naviView.getMap(), path, this);
            RouteOverlayOptions options = new RouteOverlayOptions();
            options.setUnknownTraffic(unSelectedUnknownTraffic);
            options.setSmoothTraffic(unSelectedSmoothTraffic);
            options.setSlowTraffic(unSelectedSlowTraffic);
            options.setJamTraffic(unSelectedCongestedTraffic);
            options.setVeryJamTraffic(unSelectedSeriousCongestedTraffic);
            options.setLineWidth(50);

            tempOverLay.setRouteOverlayOptions(options);
            // A z-index of -1 keeps the alternatives beneath the main route, and their markers are
            // hidden so only the main route's points show.
            tempOverLay.setZindex(-1);
            tempOverLay.showStartMarker(false);
            tempOverLay.showEndMarker(false);
            tempOverLay.showViaMarker(false);
            tempOverLay.addToMap();
            routeOverlays.add(tempOverLay);
        }
    }

    @Override
    public void onUpdateNaviPath() {
        // Each path update redraws every overlay from scratch through drawRouteOverlays.
        drawRouteOverlays();
    }

    @Override
    public void updateBackupPath(NaviPath[] naviPaths) {
        // The naviPaths argument is not read; the redraw takes paths from the engine.
        drawRouteOverlays();
    }

    @Override
    public void onInnerNaviInfoUpdate(InnerNaviInfo innerNaviInfo) {
    }

    @Override
    public void onInnerNaviInfoUpdate(InnerNaviInfo[] innerNaviInfos) {
    }

    @Override
    public void onUpdateTmcStatus(NaviCongestionInfo naviCongestionInfo) {
    }

    @Override
    public void onUpdateGpsSignalStrength(int signalStrength) {
    }

    @Override
    public void onSelectRouteId(int routeId) {
    }

    @Override
    public void onStopNavi() {
    }

    @Override
    public void onPolylineClick(Polyline polyline) {
        // The overlay that owns the tapped polyline becomes opaque at z-index 1 and its path id is
        // sent to selectMainPathID, while every other overlay is dimmed to 0.5 and moved back to
        // -1. For example, tapping an alternative raises it and lowers the former main route.
        for (RouteOverLay routeOverLay : routeOverlays) {
            if (routeOverLay != null && routeOverLay.getPolylineIdList().contains(polyline.getId())) {
                long pathId = routeOverLay.getAMapNaviPath().getPathid();
                routeOverLay.setTransparency(1.0f);//选中路线透明度设置为1.0f
                routeOverLay.setZindex(1);
                Log.d(tag, "pathId=====================><:" + pathId);
                naviEngine.selectMainPathID(pathId);
            } else {
                routeOverLay.setTransparency(0.5f);//没选中的路线透明度设置为0.5f
                routeOverLay.setZindex(-1);
            }
        }
    }
}
