/*
 * Runs turn-by-turn driving navigation for the current driving order and keeps a running fare hint
 * on the slide-to-arrive control. onCreate binds views, then initRoute loads the order, reads the
 * start and end locations from the intent and registers a receiver; onInitNaviSuccess plans the
 * drive route and onCalculateRouteSuccess starts GPS navigation. Each "location_driving_action"
 * broadcast calls refreshFareHint, which runs buildDistanceHint, then computeFare (which may call
 * recordWaitStart and switchToDistanceMode), then FareCalculator. These share and change
 * priceRule, hintText, fee, discount and waitMillis, so their order decides the final text.
 * Sliding to unlock leaves navigation and broadcasts "arrive_btn_click".
 */
package com.amap.navi;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.enums.NaviType;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.NaviLatLng;
import com.gartetia.taxi.core.djentity.CECostPrice;
import com.gartetia.taxi.core.djentity.CEDJBase;
import com.gartetia.taxi.core.djentity.DjPriceConfig;
import com.gallano.djdriver.R;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.order.UnreportedOrderStore;
import com.gallano.djdriver.entity.LocationItem;
import com.gallano.djdriver.entity.LocationPoint;
import com.gallano.djdriver.entity.OrderInfo;
import com.gallano.djdriver.selfcheck.FareCalculator;
import com.gallano.djdriver.util.DistanceHelper;
import com.gallano.djdriver.util.NumberFormatter;
import com.gallano.djdriver.util.SelfReportPrefs;
import com.gallano.djdriver.util.TimeUtil;
import com.gallano.djdriver.util.TrackHelper;
import com.gallano.djdriver.util.PermissionUtil;
import com.gallano.djdriver.widget.CustomSlideToUnlockView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 导航页面
 */

public class AmapNavActivity extends AMapBaseActivity {

    private OrderInfo order;
    protected LocationItem startLocation = new LocationItem();
    protected LocationItem endLocation = new LocationItem();
    private MainApp app;
    private CustomSlideToUnlockView slideUnlockView;

    /**
     * Reloaded from SelfReportPrefs at the start of each refreshFareHint; buildDistanceHint and
     * switchToDistanceMode then change its qb, countByTime and qbDistance fields.
     */
    private DjPriceConfig priceRule;
    private LocationReceiver drivingReceiver = new LocationReceiver();
    private LatLng startLatLng = null, endLatLng = null;
    private UnreportedOrderStore orderDao;
    private boolean useUserAddress;

    /**
     * Added to the stored driving value to form the seconds figure used for the hint and the
     * price. computeFare recomputes it only while it is not positive or the last discount is at
     * least 0.01.
     */
    long waitMillis;
    /**
     * Out-of-city kilometres from computeFare; the hint shows them only when positive, and
     * FareCalculator receives them.
     */
    private double fee;
    double discount;

    /**
     * onUnlock exits the route page and finishes before it broadcasts "arrive_btn_click";
     * onProgress ignores slide progress.
     */
    CustomSlideToUnlockView.SlideListener slideCallback = new CustomSlideToUnlockView
            .SlideListener() {
        @Override
        public void onUnlock() {
            AmapNaviPage.getInstance().exitRouteActivity();
            finish();
            sendBroadcast(new Intent("arrive_btn_click"));
        }

        @Override
        public void onProgress(int precent) {
        }
    };

    protected final List<NaviLatLng> startPoints = new ArrayList<NaviLatLng>();
    protected final List<NaviLatLng> endPoints = new ArrayList<NaviLatLng>();
    /**
     * Built by buildDistanceHint, may be replaced by switchToDistanceMode, then prefixed to the
     * fare text.
     */
    private String hintText = "";

    @Override
    public void onBackPressed() {
        // Asks for confirmation before leaving; the neutral button has no listener, so it only
        // closes the dialog and navigation goes on.
        new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style
                .Theme_Material_Light_Dialog)).setTitle("提示").setMessage("是否退出导航!")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AmapNaviPage.getInstance().exitRouteActivity();
                        finish();
                    }
                }).setNeutralButton("取消", null).show();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Asks again for any permission still missing each time the user returns to this page.
        PermissionUtil.requestMissingPermissions(PermissionUtil.permissions, this);
    }

    @Override
    public void onCalculateRouteSuccess(AMapCalcRouteResult aMapCalcRouteResult) {
        super.onCalculateRouteSuccess(aMapCalcRouteResult);
        // 开启导航，传1使用真实导航
        naviEngine.startNavi(NaviType.GPS);
    }

    /**
     * Uses lat/lon only when both are non-empty and parse to values above zero; otherwise it uses
     * the fallback pair. For example, lat "0" fails the check, so latOri/lonOri are used. A string
     * that is not a number throws NumberFormatException, and so does an empty fallback.
     */
    private LatLng convertGpsLatLng(String lat, String lon, String latOri, String lonOri) {
        if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lon)
                || !(Double.parseDouble(lat) > 0)
                || !(Double.parseDouble(lon) > 0)) {
            lat = latOri;
            lon = lonOri;
        }

        return new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
    }

    /**
     * 初始化订单及传递过来的起终点
     */
    private void initRoute() {
        orderDao = new UnreportedOrderStore(this);
        app = ((MainApp) getApplication());
        // Stays 0 when the stored id is missing or not an integer, because the exception is
        // swallowed.
        int orderID = 0;
        try {
            orderID = Integer.valueOf(SelfReportPrefs
                    .getDrivingOrderId(this));
        } catch (Exception e) {

        }
        order = orderDao.getOrder(app.getAppState().partner.mID, orderID);
        // Setup continues after the toast; the later access to order.order_id in refreshFareHint
        // then throws inside its try and the fallback text is shown.
        if (order == null) {
            Toast.makeText(this, "订单初始化失败，请重试", Toast.LENGTH_SHORT).show();
        }

        Intent intent = this.getIntent();
        useUserAddress = intent.getBooleanExtra("userAdress", false);
        startLocation = (LocationItem) intent.getSerializableExtra("start");
        endLocation = (LocationItem) intent.getSerializableExtra("end");

        IntentFilter drivingFilter = new IntentFilter();
        drivingFilter.addAction("location_driving_action");
        // Pairs with the unregisterReceiver call in onDestroy.
        registerReceiver(drivingReceiver, drivingFilter);
        {
            startLatLng = convertGpsLatLng(startLocation.latGd,
                    startLocation.logGd, startLocation.lati, startLocation.logi);
            NaviLatLng startNaviLatLng = new NaviLatLng(startLatLng.latitude,
                    startLatLng.longitude);
            startPoints.add(startNaviLatLng);
        }

        {
            naviEngine.setIsNaviTravelView(false);
            endLatLng = convertGpsLatLng(endLocation.latGd, endLocation.logGd, endLocation.lati, endLocation.logi);
            NaviLatLng endNaviLatLng = new NaviLatLng(endLatLng.latitude, endLatLng.longitude);
            endPoints.add(endNaviLatLng);
        }
    }

    /**
     * The time text turns seconds into minutes and zero-padded seconds; for example 125 gives
     * 2"05. When oriQb is positive, the distance is rounded to two places and the minutes rounded
     * up. The first tier keeps qb as it is, the second sets qb to thdtQb2, and otherwise qb goes
     * back to oriQb. For example, with thdtQbDistance 30, thdtQbTime 0 and distance "25.004",
     * 25.00 ≤ 30 picks the first tier. A distance string that is not a number throws up to
     * refreshFareHint's catch.
     */
    private String buildDistanceHint(String distanceStr, double seconds) {
        if (priceRule.countByTime) {
            hintText = "行驶时长：" + (int) (seconds / 60) + "\"" + new DecimalFormat("00").format(seconds % 60)
                    + " ，";
        } else {
            hintText = "里程：" + distanceStr + " 公里，";
        }

        if (priceRule.oriQb > 0) {
            // 按里程计费
            double distance = new BigDecimal(distanceStr).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            int minutes = (int) Math.ceil(seconds / 60);
            if (priceRule.thdtQbDistance > 0
                    && priceRule.thdtQbDistance >= distance
                    && (priceRule.thdtQbTime <= 0 || minutes <= priceRule.thdtQbTime)) {
                // 使用长里程
                hintText = "里程：" + distanceStr + " 公里，";
            } else if (priceRule.thdtQbDistance2 > 0
                    && priceRule.thdtQbDistance2 >= distance
                    && (priceRule.thdtQbTime <= 0 || minutes <= priceRule.thdtQbTime)) {
                // 使用第二档长里程
                priceRule.qb = priceRule.thdtQb2;
                hintText = "里程：" + distanceStr + " 公里，";
            } else {
                // 长里程失效，使用原来里程计费
                priceRule.qb = priceRule.oriQb;
            }
        }

        return hintText;
    }

    /**
     * Business orders take fee straight from DistanceHelper. Other orders start from the track
     * distance (base). When oriOutQbDistance is positive, fee becomes the part of the rounded
     * distance beyond it, capped at base. For example, distance 42.5, oriOutQbDistance 30 and base
     * 15 give min(12.5, 15) = 12.5. discount is base minus fee.
     */
    private void computeFare(ArrayList<LocationPoint> points, String distanceStr, boolean lackPathBugFlag) {
        if (order.order_type == CEDJBase.OrderType.Business) {
            // 商务车
            fee = DistanceHelper.calcDistance(points, priceRule, lackPathBugFlag);
        } else {
            fee = TrackHelper.calcTrackDistance(points, lackPathBugFlag);
            double base = fee;

            if (priceRule.oriOutQbDistance > 0 && base > 0) {
                // 实时金额优惠计算确认
                double driving_drivingdis = 0;
                try {
                    driving_drivingdis = new BigDecimal(distanceStr)
                            .setScale(2, BigDecimal.ROUND_HALF_UP)
                            .doubleValue();
                } catch (Exception ex) {
                    // An unparsable distance counts as 0, which sends the code to the zero-fee
                    // branch below.
                    driving_drivingdis = 0;
                }

                if (driving_drivingdis > priceRule.oriOutQbDistance) {
                    fee = TimeUtil
                            .min(driving_drivingdis
                                            - priceRule.oriOutQbDistance,
                                    base);
                    fee = NumberFormatter.roundTwoDecimals(fee);
                } else {
                    fee = 0;
                    // When there is no out-of-city distance and the last point has count 1, that
                    // point's index is set to 1 and the whole list is saved back to preferences.
                    if (points.size() > 0
                            && points.get(points.size() - 1).count == 1) {
                        points.get(points.size() - 1).index = 1;
                        SelfReportPrefs.saveDrivingLocData(this, points);
                    }
                }

                discount = base - fee;
                if (waitMillis <= 0
                        || Math.abs(discount) >= 0.01) {
                    waitMillis = SelfReportPrefs
                            .calcLimitedTrackDistance(points, discount, this);
                }
            }
        }

        // Out-of-city start times are recorded only when the app holds at least one out-city rule.
        if ((app.getAppState().outCityRules != null) && (app.getAppState().outCityRules.size() > 0)) {
            recordWaitStart(distanceStr, priceRule, fee, 0);
        }
        switchToDistanceMode(distanceStr);
    }

    /**
     * Stores the out-of-city start time, in epoch seconds, only when none is stored yet, so later
     * calls keep the first one. The only shown caller passes limitedDis 0, so the current time is
     * used. Business orders compare keyLength (the fee) and reset the time to 0 once it is back
     * under outQbDistance. Other orders compare the parsed distance and never reset it. The
     * priceRule parameter hides the field of the same name.
     */
    private void recordWaitStart(String dis, DjPriceConfig priceRule, double keyLength, long limitedDis) {
        double distance = 0;
        try {
            distance = new BigDecimal(dis).setScale(2,
                    BigDecimal.ROUND_HALF_UP).doubleValue();
        } catch (Exception ex) {
            distance = 0;
        }

        if (order.order_type == CEDJBase.OrderType.Business) {
            if (keyLength > priceRule.outQbDistance) {
                if (SelfReportPrefs.getOutCityTime(this) == 0) {
                    if (limitedDis > 0) {
                        SelfReportPrefs.setOutCityTime(this, limitedDis);
                    } else {
                        SelfReportPrefs.setOutCityTime(this, System.currentTimeMillis() / 1000);
                    }
                }
            } else {
                // 未超出公里数，清零出城时间
                SelfReportPrefs.setOutCityTime(this, 0);
            }
        } else {
            // 出城时间计算记录
            if (distance > 0 && distance > priceRule.outQbDistance) {
                if (SelfReportPrefs.getOutCityTime(this) == 0) {
                    if (limitedDis > 0) {
                        SelfReportPrefs.setOutCityTime(this, limitedDis);
                    } else {
                        SelfReportPrefs.setOutCityTime(this, System.currentTimeMillis() / 1000);
                    }
                }
            }
        }
    }

    /**
     * Runs after buildDistanceHint, so any positive out-of-city fee replaces a time-based hint
     * with a mileage hint. It also switches the rule to per-kilometre pricing with the
     * end-distance threshold.
     */
    private void switchToDistanceMode(String dis) {
        if (priceRule.outendQbDistance > 0 && fee > 0) {
            hintText = "里程：" + dis + " 公里，";

            //切换至按公里计费
            priceRule.countByTime = false;
            priceRule.qbDistance = priceRule.outendQbDistance;
        }
    }

    private void bindViews() {
        naviView = (AMapNaviView) findViewById(R.id.navi_view);
        slideUnlockView = (CustomSlideToUnlockView) findViewById(R.id.arrive_button);
        slideUnlockView.setmCallBack(slideCallback);
    }

    private void refreshFareHint() {
        // Views must be bound before the first refresh; a refresh before bindViews shows nothing.
        if (slideUnlockView == null) {
            return;
        }

        String distanceText;
        try {
            priceRule = SelfReportPrefs.getDjPriceInfo(this, String.valueOf(order.order_id));
            if (priceRule != null) {
                ArrayList<LocationPoint> loca = SelfReportPrefs.loadDrivingLocData(AmapNavActivity.this);
                String dis = TrackHelper.formatDistanceWithExtra(this, loca, app.getAppState().lackPathBugFlag);

                double rawDistance = SelfReportPrefs
                        .getDrivingDistance(this);
                // This sum is the value buildDistanceHint formats as a duration, and
                // FareCalculator receives it too.
                double dd = rawDistance + waitMillis;
                buildDistanceHint(dis, dd);
                computeFare(loca, dis, app.getAppState().lackPathBugFlag);
                String fs = "";
                if (fee > 0) {
                    fs = "出城：" + fee + "公里，";
                }
                CECostPrice cost_price = new CECostPrice();
                double price = FareCalculator.calcTotalPrice(
                        SelfReportPrefs.calcNaviTrackDistance(loca), dd,
                        AmapNavActivity.this, priceRule, cost_price, dis,
                        true, order, fee, loca);
                // The hint shows the price plus countPrices, and a total of zero or less is shown
                // as 0.0.
                double k = price + priceRule.countPrices;
                if (k > 0) {
                    fs += "应收：" + k + "元";
                } else {
                    fs += "应收：" + 0.0 + "元";
                }
                distanceText = hintText + fs;
            } else {
                // Without a price config, the hint shows distance and the mid-wait time rounded up
                // to whole minutes; for example 61 seconds shows as 2.
                distanceText = "里程：" + TrackHelper.formatDistanceWithExtra(this, SelfReportPrefs.loadDrivingLocData(AmapNavActivity.this), app.getAppState().lackPathBugFlag) + "公里 ，等候：" + (int) Math.ceil(SelfReportPrefs.getSelfReportDrivingMidWaitTime(this) / 60.0) + " 分钟";
            }
        } catch (Exception e) {
            // Any exception in the pricing path falls back to the same distance-and-wait text.
            distanceText = "里程：" + TrackHelper.formatDistanceWithExtra(this, SelfReportPrefs.loadDrivingLocData(AmapNavActivity.this), app.getAppState().lackPathBugFlag) + "公里，等候：" + (int) Math.ceil(SelfReportPrefs.getSelfReportDrivingMidWaitTime(this) / 60.0) + " 分钟";
        }

        slideUnlockView.setTextHint(distanceText);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // naviEngine may still be null here, so the travel-view flag is set only when it exists;
        // initRoute sets it again later.
        if (naviEngine != null)
            naviEngine.setIsNaviTravelView(false);
        // bindViews must run after setContentView, because it looks up views, and before
        // initRoute/refreshFareHint, which use them.
        setContentView(R.layout.activity_simple_navi);
        PermissionUtil.requestMissingPermissions(PermissionUtil.permissions, this);
        bindViews();

        // 导航视图
        naviView.onCreate(savedInstanceState);
        naviView.setAMapNaviViewListener(this);

        initRoute();
        refreshFareHint();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set to 1 while this page is resumed and to 0 in onDestroy.
        app.getAppState().naviPageState = 1;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PermissionUtil.requestCode) {
            PermissionUtil.requestMissingPermissions(PermissionUtil.permissions, this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.handlePermissionsResult(requestCode, permissions, grantResults, this, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        app.getAppState().naviPageState = 0;
        unregisterReceiver(drivingReceiver);
    }

    @Override
    public void onInitNaviSuccess() {
        super.onInitNaviSuccess();
        // 路径规划策略
        int type;
        // A user-supplied address forces strategy 13; otherwise the app's configured strategy is
        // used when it is not negative, and 10 when it is.
        if (useUserAddress) {
            type = 13;
        } else {
            if (app.getAppState().driveStrategy >= 0) {
                type = app.getAppState().driveStrategy;
            } else {
                type = 10;
            }
        }

        if (app.getAppState().multipleRouteNavi) {
            naviEngine.setMultipleRouteNaviMode(true);
        }

        // Uses the single start and end points that initRoute added; no waypoints are passed.
        naviEngine.calculateDriveRoute(startPoints, endPoints, null, type);
    }

    private class LocationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action == null) {
                return;
            }

            if (action.equals("location_driving_action")) {
                // The hint refreshes only while self-reporting is active, the order is not in a
                // mid-trip wait, arrival has not been clicked and the route does not use the
                // user's address.
                if (!SelfReportPrefs.isSelfReporting(AmapNavActivity.this, app)
                        || SelfReportPrefs.isMidWait(AmapNavActivity.this)
                        || SelfReportPrefs.isArriveClicked(AmapNavActivity.this)
                        || useUserAddress) {
                    return;
                }

                refreshFareHint();

            }
        }
    }
}
