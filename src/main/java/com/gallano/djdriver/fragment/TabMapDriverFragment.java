/*
 * Shows nearby drivers as custom markers on an AMap map tab. Drivers are fetched with
 * ApiDispatcher.nearbyTaxi when the tab becomes visible, on resume, on a toolbar refresh, and when
 * the camera settles more than 200 m from the last queried point. Requests run on the app state's
 * executor through mRunnable or moveRequestRunnable. onResult packs each ApiResult into a Message
 * for resultHandler, which draws markers or shows an error. Map position, moving flag and move
 * time live in mainApp's app state, and onCreate must run before onViewCreated because initData
 * builds the listener that initViews attaches.
 */
package com.gallano.djdriver.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.gartetia.taxi.core.ApiDispatcher;
import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gartetia.taxi.core.djentity.CEDJPartner;
import com.gartetia.taxi.core.ResultCallback;
import com.gallano.djdriver.R;
import com.gallano.djdriver.activity.DriverDetail;
import com.gallano.djdriver.activity.HeatMapAct;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.cui.Main4Act;
import com.gallano.djdriver.entity.ApiParams;
import com.gallano.djdriver.selfcheck.ViewStateHelper;
import com.gallano.djdriver.util.ClickGuard;
import com.gallano.djdriver.util.QrCodeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class TabMapDriverFragment extends Fragment implements
        JSDriverFragment.PickupListener, ResultCallback {
    final String tag = this.getClass().getSimpleName();
    private Context context;
    /**
     * Anchor point of the last nearby query; camera moves are measured against it to decide
     * whether a new query is worth sending.
     */
    public double lastLatitude;
    public double lastLongitude;
    final int defaultZoom = 16;
    final float defaultRotation = 12.471351f;
    /**
     * Six badge drawables indexed by grade minus one in setLevelDrawable, so grade 1 maps to index
     * 0 and any grade above six reuses the last entry.
     */
    private int levelImgResIds[] = {R.drawable.borderless_border_white_1,
            R.drawable.borderless_border_white_2,
            R.drawable.borderless_border_white_3,
            R.drawable.borderless_border_white_4,
            R.drawable.borderless_border_white_5,
            R.drawable.borderless_border_white_6,};
    private MainApp mainApp;
    private AMap aMap;
    private List<CEDJPartner> partners;
    private ArrayList<String> partnerIds = new ArrayList<String>();
    public Main4Act mainActivity;
    ImageView headerImage;
    MapView mapView;
    Button heatMapButton;

    /**
     * Links each marker on the map to the partner it was drawn for, so a marker tap can open that
     * partner's details; rebuilt on every redraw.
     */
    private HashMap<Marker, CEDJPartner> markerPartners = new HashMap<Marker, CEDJPartner>();
    private TextView refreshTip;
    View.OnClickListener locateClickListener;

    /**
     * Full refresh query: first moves the distance anchor to the current map centre, then requests
     * drivers around that same centre, so the next camera move is measured from here.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(tag, "mRunnable");
            lastLatitude = mainApp.getAppState().mapLatitude;// 最后的坐标
            lastLongitude = mainApp.getAppState().mapLongitude;
            ApiDispatcher.getInstance().nearbyTaxi(
                    TabMapDriverFragment.this,
                    mainApp.appConfig,
                    ApiParams.buildCoordParams(mainApp.getAppState().partner.mToken,
                            mainApp.getAppState().mapLatitude, mainApp.getAppState().mapLongitude));
        }
    };
    private LocationReceiver locationReceiver;
    private MyLocationStyle locationStyle;
    boolean userVisible;

    /**
     * Receiver is registered on the activity context and unregistered in onDestroy, so each call
     * here needs a matching onDestroy.
     */
    private void registerLocationReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("location_update_action");
        filter.addAction("location_update_failed_actioin");
        filter.addAction("position_update_action");

        locationReceiver = new LocationReceiver();
        context.registerReceiver(locationReceiver, filter);
    }

    /**
     * Needs mapView.onCreate before initMap calls getMap, and needs locateClickListener already
     * built by initData in onCreate, otherwise the button gets a null listener.
     */
    private void initViews(View v, Bundle savedInstanceState) {
        ViewStateHelper.showDualButtons(this, context, v
                , "订单热力图", toolbarClickListener, "刷新", toolbarClickListener
                , "司机分布");

        refreshTip = (TextView) v.findViewById(R.id.tv_refresh_tip);
        headerImage = (ImageView) v.findViewById(R.id.header_img);
        mapView = (MapView) v.findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        heatMapButton = (Button) v.findViewById(R.id.btn_to_locate);
        heatMapButton.setOnClickListener(locateClickListener);
    }

    /**
     * Sets a badge drawable to the left of the text, clamping the grade to the table size; for
     * example grade 8 becomes 6 and uses index 5, while grade 0 or below removes any drawable.
     */
    private void setLevelDrawable(TextView mtvAdvPhone, int level) {
        if (level > 0) {
            Resources res = context.getResources();
            if (level > levelImgResIds.length) {
                level = levelImgResIds.length;
            }
            Drawable drawable = res.getDrawable(levelImgResIds[level - 1]);
            // setCompoundDrawables draws nothing unless bounds are set, so the drawable's minimum
            // size is applied first.
            drawable
                    .setBounds(0, 0, drawable.getMinimumWidth(),
                            drawable.getMinimumHeight());
            mtvAdvPhone
                    .setCompoundDrawables(drawable,
                            null,
                            null, null);

        } else {

            mtvAdvPhone
                    .setCompoundDrawables(null,
                            null,
                            null, null);
        }
    }

    /**
     * Wires marker taps and camera events; camera moves only trigger a query while the map tab is
     * the selected tab.
     */
    private void initMap() {
        aMap = mapView.getMap();
        configureMap();
        aMap.setOnMarkerClickListener(marker -> onMarkerClick(marker));

        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // Flag is raised on every camera step and cleared when the move finishes, letting
                // other code in the app state see that the map is being dragged.
                mainApp.getAppState().mapMoving = true;
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                mainApp.getAppState().mapMoving = false;//移动完成
                Log.d(tag, "setOnMapTouchListener");
                if (Main4Act.selectedTab == Main4Act.TAB_ENUM.TAB_MAP.ordinal()) {
                    mainApp.getAppState().mapMoveTime = System.currentTimeMillis() / 1000;
                    mainApp.getAppState().mapLatitude = cameraPosition.target.latitude;
                    mainApp.getAppState().mapLongitude = cameraPosition.target.longitude;
                    // Distance in metres between the last queried point and the new centre; for
                    // example, a 150 m drag leaves the anchor unchanged, while a later 100 m drag
                    // in the same direction adds up to 250 m and triggers a query.
                    float diff = AMapUtils.calculateLineDistance(new LatLng(lastLatitude, lastLongitude), new LatLng(mainApp.getAppState().mapLatitude, mainApp.getAppState().mapLongitude));

                    // Anchor is moved before the request is queued, so several quick moves past
                    // the threshold do not all compare against the same old point.
                    if (diff > 200) {
                        refreshTip.setVisibility(View.VISIBLE);
                        lastLatitude = mainApp.getAppState().mapLatitude;// 移动完成，记录坐标
                        lastLongitude = mainApp.getAppState().mapLongitude;
                        mainApp.appState.executor.execute(moveRequestRunnable);
                    }
                }
                Log.d(tag, "Thread");
            }
        });
    }

    /**
     * Turns on the location layer with a 15000 ms refresh interval, disables rotation and tilt
     * gestures, and zooms to defaultZoom.
     */
    private void configureMap() {
        locationStyle = new MyLocationStyle();//初始化定位蓝点样式类
        int interval = 15000;
        locationStyle.interval(interval);//设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒。
        locationStyle.myLocationType(5); //定位蓝点展示模式
        aMap.setMyLocationStyle(locationStyle);
        aMap.setMyLocationEnabled(true);
        CameraUpdate mCameraUpdate = CameraUpdateFactory.zoomTo(defaultZoom);
        aMap.moveCamera(mCameraUpdate);

        UiSettings uSettings = aMap.getUiSettings();
        uSettings.setMyLocationButtonEnabled(false);// 隐藏SDK处理定位的按钮
        uSettings.setRotateGesturesEnabled(false);// 禁掉旋转手势
        uSettings.setTiltGesturesEnabled(false);// 禁掉倾斜手势
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层

        uSettings.setGestureScaleByMapCenter(true);// 以地图中心点为伸缩点

        // Centres on the driver only when both coordinates are positive; a zero or negative value
        // leaves the camera at the SDK default centre with only the zoom applied.
        if (mainApp.getAppState().getDriverGeo().mLatitude > 0 && mainApp.getAppState().getDriverGeo().mLongitude > 0) {
            mCameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(
                    mainApp.getAppState().getDriverGeo().mLatitude,
                    mainApp.getAppState().getDriverGeo().mLongitude
            ), defaultZoom);

            aMap.moveCamera(mCameraUpdate);
        }
    }

    /**
     * Must run before initViews; it creates the empty partner list that onResult clears and the
     * listener that initViews attaches.
     */
    private void initData() {
        partners = new ArrayList<>();
        locateClickListener = view -> onLocateClick(view);
    }

    /**
     * Called from onResume: resets the shared map centre to the driver's position and clears move
     * state, then clears drawn markers (true keeps the location layer) before refetching on the
     * map tab.
     */
    private void resetToMyLocation() {
        mainApp.getAppState().mapLatitude = mainApp.getAppState().getDriverGeo().mLatitude;
        mainApp.getAppState().mapLongitude = mainApp.getAppState().getDriverGeo().mLongitude;
        mainApp.getAppState().mapMoveTime = 0;
        mainApp.getAppState().mapMoving = false;
        refreshTip.setVisibility(View.VISIBLE);
        aMap.clear(true);
        if (Main4Act.selectedTab == Main4Act.TAB_ENUM.TAB_MAP.ordinal()) {
            refreshCurrentLocation();
        }
    }

    /**
     * Taps on markers with no partner entry do nothing here. Returning false leaves the event
     * unconsumed so the map's default marker handling still runs.
     */
    private boolean onMarkerClick(Marker marker) {
        if (markerPartners.containsKey(marker)) {
            Intent intent = new Intent(context, DriverDetail.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("driver_detail", markerPartners.get(marker));
            intent.putExtras(bundle);
            startActivity(intent);
        }
        return false;
    }

    private void onLocateClick(View view) {
        refreshCurrentLocation();
    }

    /**
     * Map coordinates are copied from the driver position before mRunnable is queued, because
     * mRunnable reads them when it runs. The query only runs on the map tab, but the camera still
     * moves to the driver at zoom 16 when both coordinates are positive.
     */
    private void refreshCurrentLocation() {
        mainApp.getAppState().restartLocation();
        mainApp.getAppState().mapLatitude = mainApp.getAppState().getDriverGeo().mLatitude;
        mainApp.getAppState().mapLongitude = mainApp.getAppState().getDriverGeo().mLongitude;
        if (Main4Act.selectedTab == Main4Act.TAB_ENUM.TAB_MAP.ordinal()) {
            mainApp.appState.executor.execute(mRunnable);
        }
        CameraUpdate mCameraUpdate;
        if (mainApp.getAppState().getDriverGeo().mLatitude > 0 && mainApp.getAppState().getDriverGeo().mLongitude > 0) {
            mCameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(
                    mainApp.getAppState().getDriverGeo().mLatitude,
                    mainApp.getAppState().getDriverGeo().mLongitude
            ), 16);

            aMap.moveCamera(mCameraUpdate);
        }
        // Move time and moving flag are reset after the camera move, so the programmatic jump is
        // not treated as a user drag in the app state.
        mainApp.getAppState().mapMoveTime = 0;
        mainApp.getAppState().mapMoving = false;
    }

    /**
     * ClickGuard gates repeated taps. The right toolbar text runs a full refresh and shows a toast
     * as soon as the request is queued; the left action button opens HeatMapAct.
     */
    View.OnClickListener toolbarClickListener = view -> {
        if (!ClickGuard.isClickAllowed()) return;
        if (view.getId() == R.id.rightText) {
            refreshTip.setVisibility(View.VISIBLE);
            mainApp.appState.executor.execute(mRunnable);
            Toast.makeText(mainActivity, "刷新成功", Toast.LENGTH_LONG).show();
        } else if (view.getId() == R.id.leftActionButton) {
            startActivity(new Intent(mainActivity, HeatMapAct.class));
        }
    };

    /**
     * Renders an unattached view into a bitmap: UNSPECIFIED specs let the view take its natural
     * size, layout places it at that size, and the drawing cache supplies the pixels.
     */
    public Bitmap captureView(View v) {
        Bitmap bmp;
        v.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        // 整个View的大小 参数是左上角 和右下角的坐标
        v.buildDrawingCache();
        bmp = v.getDrawingCache();
        return bmp;
    }

    /**
     * Holds one partner's display data and renders it into a marker bitmap; only type 0 and type 1
     * produce a bitmap.
     */
    class MarkerBitmapBuilder {
        LatLng position;
        String label;
        int grade;
        String gradeName;
        String statusLabel;
        String honour = "";
        String status = "";
        String mobile = "";
        double level = 0;
        int type = 0;
        long helpFlag = 0;
        Context context;
        long isBack;

        String name = "";

        public MarkerBitmapBuilder(int grade,
                                   String gradeName, String honour,
                                   int type, LatLng pos, String label,
                                   String status, long isBack, String mobile,
                                   double level, Context activity, long helpFlag) {
            this.position = pos;
            this.label = label;
            this.grade = grade;
            this.gradeName = gradeName;
            this.statusLabel = status;
            this.context = activity;
            this.type = type;
            this.name = label;
            this.status = status;
            this.mobile = mobile;
            this.level = level;
            this.isBack = isBack;
            this.honour = honour;
            this.helpFlag = helpFlag;
        }

        /**
         * Type 0 builds the driver card, type 1 a simple name icon, and any other type returns
         * null. An OutOfMemoryError while inflating also returns null.
         */
        public Bitmap a() {
            if (type == 0) {
                View ll;
                try {
                    ll = LayoutInflater.from(context).inflate(R.layout.marker_driver_item, null);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    return null;
                }
                LinearLayout backColorLayout = (LinearLayout) ll.findViewById(R.id.marker_bg);
                // Status is compared case-insensitively to "online"; among online drivers isBack
                // == 1 wins over helpFlag == 1, and anything not online gets the rest background.
                if (status.equalsIgnoreCase("online")) {
                    if (isBack == 1) {
                        backColorLayout.setBackgroundResource(R.drawable.map_back);
                    } else if (helpFlag == 1) {
                        backColorLayout.setBackgroundResource(R.drawable.map_helper);
                    } else {
                        backColorLayout.setBackgroundResource(R.drawable.map_normal);
                    }
                } else {
                    backColorLayout.setBackgroundResource(R.drawable.map_rest);
                }

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) backColorLayout.getLayoutParams();
                TextView mTextMarkerName = (TextView) ll.findViewById(R.id.txtdriverName);
                TextView mTextMarkerHonour = (TextView) ll.findViewById(R.id.txtHonour);
                // Card height depends on the honour line: 40 dp with the honour text hidden when
                // it is empty, 60 dp with it shown otherwise.
                if (TextUtils.isEmpty(honour)) {
                    mTextMarkerName.setText(name + " " + level);//司机TextView
                    mTextMarkerHonour.setVisibility(View.GONE);
                    layoutParams.height = QrCodeUtil.dp2px((Context) getActivity(), 40);

                } else {
                    layoutParams.height = QrCodeUtil.dp2px((Context) getActivity(), 60);
                    mTextMarkerName.setText(name + " " + level);//司机TextView
                    mTextMarkerHonour.setVisibility(View.VISIBLE);
                    mTextMarkerHonour.setText("" + this.honour);
                }

                setLevelDrawable(mTextMarkerName, grade);
                backColorLayout.setLayoutParams(layoutParams);

                long roundLevel;
                boolean isHalfStar = false;
                // Whole stars come from the floor of the rating, and a fraction of at least 0.5
                // adds a half star; for example 3.7 gives 3 hollow_1 images, a border_5 at index 3
                // and a border_4 at index 4.
                roundLevel = (int) Math.floor(level);
                //小数部分不小于0.5时显示半星
                if (level >= Math.floor(level) + 0.5)
                    isHalfStar = true;

                LinearLayout mLlCarRating = (LinearLayout) ll.findViewById(R
                        .id.llDrvRatings);
                mLlCarRating.removeAllViews();

                // Exactly five images are added whatever the rating; a rating of 5.0 or more fills
                // all five with hollow_1.
                for (int i = 0; i != 5; i++) { //5颗星
                    if (i < roundLevel) {
                        ImageView startImg = new ImageView(context);
                        startImg.setImageResource(R.drawable.hollow_1);
                        mLlCarRating.addView(startImg);
                    } else if (i == roundLevel) {
                        ImageView startImg = new ImageView(context);
                        if (isHalfStar)
                            startImg.setImageResource(R.drawable.border_5);
                        else
                            startImg.setImageResource(R.drawable.border_4);

                        mLlCarRating.addView(startImg);

                    } else {
                        ImageView startImg = new ImageView(context);
                        startImg.setImageResource(R.drawable.border_4);
                        mLlCarRating.addView(startImg);
                    }
                }

                return captureView(ll);
            } else if (type == 1) {
                View ll;
                try {
                    ll = LayoutInflater.from(context).inflate(R.layout.person_icon, null);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    return null;
                }
                TextView label = (TextView) ll.findViewById(R.id.txtdriverName);
                label.setText(name);

                return captureView(ll);
            } else {
                return null;
            }
        }
    }

    /**
     * Rebuilds all markers from partners. It does nothing while the activity is finishing, and it
     * always clears the map and marker table before reading the list, so an empty or null list
     * leaves the map with no markers.
     */
    private void drawPartnerMarkers() {
        if (mainActivity.isFinishing()) return;
        if (aMap != null) aMap.clear(true);
        markerPartners.clear();

        if (partners == null || partners.size() == 0) {
            return;
        }

        for (int i = 0; i < partners.size(); i++) {
            // Each partner is handled in its own try block, so a failure building one marker skips
            // only that partner.
            try {
                LatLng pos = new LatLng(partners.get(i).mLatitude, partners
                        .get(i).mLongitude);
                int grade = partners.get(i).grade;
                String gradeName = partners.get(i).grade_name;
                String honour = partners.get(i).honour;
                String name = partners.get(i).mName;
                String status = partners.get(i).mStatus;
                long isBack = partners.get(i).mIsBack;
                String mobile = partners.get(i).mMobile;
                double level = partners.get(i).mLevel2;
                Context activity = context;
                long helpFlag = partners.get(i).mIsHelp;
                BitmapDescriptor personColor = BitmapDescriptorFactory.fromBitmap(new MarkerBitmapBuilder(grade, gradeName, honour, 0, pos, name, status, isBack, mobile, level, activity, helpFlag).a());

                MarkerOptions options = new MarkerOptions();
                options.position(pos);
                options.icon(personColor);
                Marker marker = aMap.addMarker(options);
                markerPartners.put(marker, partners.get(i));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPartnersLoaded(List<CEDJPartner> partners) {
        if (partners == null) {
            Log.e(tag, "更新了周边0个接送司机");
            return;
        }
        Log.e(tag, String.format("更新了周边%d个接送司机",
                partners.size()));
    }

    @Override
    public void onMessage(String message) {
        if (message != null && !message.equals(""))
            ApiParams.showLongToast(context, message);
    }

    /**
     * Always hides the refresh tip first; a null list returns without touching the current markers
     * or the stored list.
     */
    public void showPartners(List<CEDJPartner> partners) {
        refreshTip.setVisibility(View.GONE);
        if (partners == null) {
            Log.e(tag, "更新了周边0个代驾司机");
            return;
        }
        Log.e(tag, String.format("更新了周边%d个代驾司机", partners.size()));
        this.partners = partners;

        // Catches Error, not just Exception, so an OutOfMemoryError while rendering bitmaps is
        // logged instead of ending the process.
        try {
            drawPartnerMarkers();
        } catch (Error error) {
            error.printStackTrace();
        }

    }

    /**
     * Used for camera moves, where the anchor has already been updated by the caller; it skips the
     * request when either map coordinate is exactly zero.
     */
    Runnable moveRequestRunnable = new Runnable() {
        @Override
        public void run() {
            if (mainApp.getAppState().mapLatitude == 0 || mainApp.getAppState().mapLongitude == 0) return;
            ApiDispatcher.getInstance().nearbyTaxi(
                    TabMapDriverFragment.this,
                    mainApp.appConfig,
                    ApiParams.buildCoordParams(mainApp.getAppState().partner.mToken,
                            mainApp.getAppState().mapLatitude, mainApp.getAppState().mapLongitude));
        }
    };

    /**
     * Receives messages posted by onResult. For code 412, arg1 picks the path: 0 draws the new
     * list, 1 shows the error and clears, 2 and 3 show the message, clear, then redraw the
     * now-empty list. Code 100 only hides the refresh tip.
     */
    Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 412) {
                switch (msg.arg1) {
                    case 0:
                        showPartners(partners);
                        break;
                    case 1:
                        showErrorAndClear((String) msg.obj);
                        break;
                    case 2:
                        if (!TextUtils.isEmpty((String) msg.obj) && getActivity() != null)
                            ApiParams.showLongToast(mainActivity, (String) msg.obj);
                        showErrorAndClear((String) msg.obj);
                        showPartners(partners);
                        break;
                    case 3:
                        showErrorAndClear((String) msg.obj);
                        showPartners(partners);
                        break;
                }
            } else if (msg.what == 100) {
                refreshTip.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onResult(ApiResult result) {
        if (result.resultCode == 412) {
            Message msg = new Message();
            msg.what = 412;
            if (result.resultType == 200) {
                CEDJDataBox t = (CEDJDataBox) result.payload;
                if (t != null && t.mPartnerList != null) {
                    if (t.mPartnerList.size() == 0) {
                        msg.arg1 = 2;
                        msg.obj = "周边暂无司机，请确认您是否已上线接单！";
                        // partners is cleared in place on the failure paths, so it must still be a
                        // mutable list; initData and showErrorAndClear both set it to an
                        // ArrayList.
                        partners.clear();
                    } else {
                        msg.arg1 = 0;
                        partners = t.mPartnerList;
                    }
                } else {
                    partners.clear();
                    msg.arg1 = 3;
                    msg.obj = "数据解析错误，请稍后再试";
                }

            } else {
                partners.clear();
                msg.arg1 = 1;
                msg.obj = result.message;
            }
            resultHandler.sendMessage(msg);
        }
    }

    /**
     * Markers are cleared only when there is a non-empty message to show; the refresh tip is
     * hidden in every case.
     */
    public void showErrorAndClear(String errinfo) {
        if (errinfo != null && !errinfo.equals("")) {
            ApiParams.showLongToast(context, errinfo);
            partners = new ArrayList<>();
            try {
                drawPartnerMarkers();
            } catch (Error error) {
                error.printStackTrace();
            }
        }
        refreshTip.setVisibility(View.GONE);
    }

    /**
     * Caches the activity as context, application and Main4Act; every later method depends on
     * these being set here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        mainApp = (MainApp) getActivity().getApplication();
        mainActivity = (Main4Act) getActivity();
        initData();
    }

    /**
     * Listens for the three actions registered in registerLocationReceiver. A null action or
     * context returns early, and any exception shows a long toast through the fragment's context,
     * not the receiver's parameter.
     */
    class LocationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String actionName = intent.getAction();
            if (actionName == null || context == null)
                return;

            try {
                if ("location_update_failed_actioin".equals(actionName)) {

                } else if ("position_update_action".equals(actionName)) {

                }
            } catch (Exception e) {
                Toast.makeText(TabMapDriverFragment.this.context, "获取失败,请退出重进", Toast.LENGTH_LONG)
                        .show();
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only inflates the layout; finding the views and setting up the map wait for
        // onViewCreated.
        return inflater.inflate(R.layout.fragment_map, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (locationReceiver != null)
            context
                    .unregisterReceiver(locationReceiver);

        if (mapView != null) aMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        if (resultHandler != null) resultHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        // Each resume also re-centres on the driver and refetches when the map tab is selected.
        super.onResume();
        mapView.onResume();
        resetToMyLocation();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        Log.i("sys", "mf onSaveInstanceState");
        super.onSaveInstanceState(savedInstanceState);
        // Forwarded so the map view can restore its state when mapView.onCreate gets the bundle
        // again.
        mapView.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view, savedInstanceState);
        initMap();
        registerLocationReceiver();
        ApiParams.showGpsDisabledDialog(context);
        Log.e(tag, "onCreate");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        // Can be called before onCreate and onViewCreated, while mainApp and aMap are still null;
        // onResume then moves the camera.
        if (isVisibleToUser && mainApp != null && aMap != null) {
            refreshCurrentLocation();
        }
    }
}
