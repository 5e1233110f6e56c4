package com.gallano.djdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.amap.api.location.AMapLocationClient;
import com.gallano.djdriver.app.DriverAppData;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.entity.LocationPoint;
import com.gallano.djdriver.entity.OrderInfo;
import com.gallano.djdriver.report.activity.SelfReportCheckOutAct;
import com.gallano.djdriver.report.activity.SelfReportCostAct;
import com.gallano.djdriver.report.activity.SelfReportDrivingAct;
import com.gallano.djdriver.report.activity.SelfReportStartAct;
import com.gallano.djdriver.selfcheck.FareCalculator;
import com.gallano.djdriver.util.DistanceHelper;
import com.gallano.djdriver.util.OrderNavigator;
import com.gallano.djdriver.util.SelfReportPrefs;
import com.gallano.djdriver.util.TrackHelper;
import com.gartetia.taxi.core.djentity.CECostPrice;
import com.gartetia.taxi.core.djentity.CEDJBase;
import com.gartetia.taxi.core.djentity.DjPriceConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * The rules the trip jobs rest on: the fare (selfcheck.FareCalculator with the price config as the
 * server sends it), the track's distance, and the steps and resume of the self-report flow
 * (util.OrderNavigator).
 */
@RunWith(RobolectricTestRunner.class)
public class TripRulesTest {

    private static MainApp app() {
        return (MainApp) AppRun.app();
    }

    @Before
    public void appState() {
        // the state the app makes at its start, with its location client
        app().appState = new DriverAppData();
        app().appState.initialize(app());
        try {
            app().appState.locationClient = new AMapLocationClient(app());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Start price 30 for 3 km, then 5 a started km; 10 free waiting minutes, then 10 a started 10. */
    private static JSONObject prices() throws Exception {
        return new JSONObject().put("qb", 30).put("qb_distance", 3).put("distance_plus", 1)
                .put("distance_price", 5).put("first_wait", 10).put("wait_plus", 10).put("wait_price", 10)
                .put("discount", 0).put("coupon", 0).put("pay_money", 0);
    }

    private static DjPriceConfig config(JSONObject json) {
        DjPriceConfig c = new DjPriceConfig();
        c.initWithJson(json);
        return c;
    }

    @After
    public void keepLocationClientForShutdown() {
        // the app's shutdown (MainApp.finishApp) stops the location client of its state
        if (app().appState == null) {
            app().appState = new DriverAppData();
        }
        if (app().appState.locationClient == null) {
            try {
                app().appState.locationClient = new AMapLocationClient(app());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static OrderInfo order(int id, CEDJBase.OrderType type) {
        OrderInfo o = new OrderInfo();
        o.order_id = id;
        o.order_type = type;
        return o;
    }

    private static LocationPoint point(double lat, double lng) {
        LocationPoint p = new LocationPoint();
        p.latitude = lat;
        p.longitude = lng;
        p.count = 1;
        return p;
    }

    private static double fare(DjPriceConfig c, String km, int waitMinutes, CEDJBase.OrderType type,
                               ArrayList<LocationPoint> track) {
        SelfReportPrefs.setSelfReportDrivingMidWaitTime(app(), waitMinutes * 60L);
        return FareCalculator.calcTotalPrice(0, 20 * 60, app(), c, new CECostPrice(), km, true,
                order(1, type), Double.parseDouble(km), track);
    }

    private static double fare(DjPriceConfig c, String km, int waitMinutes) {
        ArrayList<LocationPoint> track = new ArrayList<>();
        track.add(point(31.23, 121.47));
        track.add(point(31.24, 121.47));
        return fare(c, km, waitMinutes, CEDJBase.OrderType.Drunk, track);
    }

    @Test
    public void fareStartPriceAndDistanceSteps() throws Exception {
        DjPriceConfig c = config(prices());
        assertEquals(30, fare(c, "2.5", 0), 1e-9);
        assertEquals(30, fare(c, "3.0", 0), 1e-9);
        // 5.3 km: 2.3 km past the start distance is 3 started km
        assertEquals(45, fare(c, "5.3", 0), 1e-9);
        // whole-km rounding takes 5.3 to 5 first, so 2 km are charged
        assertEquals(40, fare(config(prices().put("is_int_distance", true).put("is_round", true)), "5.3", 0), 1e-9);
    }

    @Test
    public void fareWaitingFee() throws Exception {
        DjPriceConfig c = config(prices().put("first_wait", 5));
        // free 5 minutes, then each started 10: 25 minutes charge 2 steps
        assertEquals(50, fare(c, "2", 25), 1e-9);
        assertEquals(30, fare(c, "2", 5), 1e-9);
        // a free wait equal to the step charges whole steps from the first minute: 25 -> 2, 9 -> 0
        assertEquals(50, fare(config(prices()), "2", 25), 1e-9);
        assertEquals(30, fare(config(prices()), "2", 9), 1e-9);
    }

    /** A fence round the city, 31-32 N and 121-122 E. */
    private static JSONArray cityFence() throws Exception {
        return new JSONArray()
                .put(new JSONObject().put("lat", 31.0).put("lng", 121.0))
                .put(new JSONObject().put("lat", 31.0).put("lng", 122.0))
                .put(new JSONObject().put("lat", 32.0).put("lng", 122.0))
                .put(new JSONObject().put("lat", 32.0).put("lng", 121.0));
    }

    /** A trip that starts inside cityFence and ends outside it. */
    private static ArrayList<LocationPoint> leavingTheFence() {
        ArrayList<LocationPoint> leaving = new ArrayList<>();
        leaving.add(point(31.2, 121.4));
        leaving.add(point(30.5, 121.4));
        return leaving;
    }

    @Test
    public void fareLongDistanceAndOutOfZone() throws Exception {
        app().getAppState().outDistanceNoticed = true;
        app().getAppState().outDistanceRate = 0;
        app().getAppState().outRegionRate = 0;
        // past 10 km the step becomes 8 for each started 2 km: 30 + 7*5 + 3*8
        DjPriceConfig far = config(prices().put("out_distance", 10).put("out_distance_plus", 2)
                .put("out_distance_price", 8).put("hide_out_notice", true));
        assertEquals(89, fare(far, "15", 0), 1e-9);

        // a fence round the city: a trip that ends outside it is charged half again (out_overflow_price 50)
        DjPriceConfig zone = config(prices().put("out_region_points", cityFence())
                .put("out_qb_distance", 1).put("out_overflow_price", 50));
        ArrayList<LocationPoint> inside = new ArrayList<>();
        inside.add(point(31.2, 121.4));
        inside.add(point(31.3, 121.5));
        assertEquals(45, fare(zone, "5.3", 0, CEDJBase.OrderType.Drunk, inside), 1e-9);
        app().getAppState().outRegionRate = 0;
        // 45 + 45 * 0.5, with a waiting fee kept out of the rate
        assertEquals(67.5, fare(zone, "5.3", 0, CEDJBase.OrderType.Drunk, leavingTheFence()), 1e-9);
        assertEquals(0.5, app().getAppState().outRegionRate, 1e-9);
        app().getAppState().outRegionRate = 0;
    }

    @Test
    public void fareOutOfZoneKeepsAFractionalOverflowPercent() throws Exception {
        app().getAppState().outDistanceRate = 0;
        app().getAppState().outRegionRate = 0;
        // a trip leaving the fence is charged 12.5 percent more: 40 + 40 * 0.125
        DjPriceConfig zone = config(prices().put("out_region_points", cityFence())
                .put("out_qb_distance", 1).put("out_overflow_price", 12.5));
        assertEquals(45, fare(zone, "4.3", 0, CEDJBase.OrderType.Drunk, leavingTheFence()), 1e-9);
        app().getAppState().outRegionRate = 0;
    }

    @Test
    public void fareBusinessNightBandsFixedPriceAndDiscounts() throws Exception {
        // a business order started 3 hours ago falls in the 0-6 hour band: djx 20 + band 50 + 2 km past 10
        SelfReportPrefs.setSelfCheckOutStartTime(app(), System.currentTimeMillis() / 1000 - 3 * 3600);
        DjPriceConfig biz = config(prices().put("biz_qb", "0-6:50,6-12:90").put("djx", 20)
                .put("qb_distance2", 10).put("first_wait", 0));
        assertEquals(80, fare(biz, "12", 0, CEDJBase.OrderType.Business, new ArrayList<LocationPoint>()), 1e-9);
        // 7 hours in: the 6-12 band
        SelfReportPrefs.setSelfCheckOutStartTime(app(), System.currentTimeMillis() / 1000 - 7 * 3600);
        assertEquals(120, fare(biz, "12", 0, CEDJBase.OrderType.Business, new ArrayList<LocationPoint>()), 1e-9);

        assertEquals(88, fare(config(prices().put("one_origin", 88)), "25", 30), 1e-9);
        assertEquals(0, fare(config(prices().put("vip", 1)), "25", 30), 1e-9);
        // discount and coupon come off the fare
        assertEquals(37, fare(config(prices().put("discount", 5).put("coupon", 3)), "5.3", 0), 1e-9);
    }

    @Test
    public void trackDistanceCountsOwnUncorrectedPointsAndCutsTo10Metres() {
        ArrayList<LocationPoint> track = new ArrayList<>();
        for (int i = 0; i <= 9; i++) {
            track.add(point(31.2310 + i * 0.0004, 121.4710));
        }
        // 9 steps of 0.0004 degrees of latitude, about 44.5 m each
        assertEquals(400, TrackHelper.sumTrackDistance(track), 2);
        assertEquals(0.40, TrackHelper.calcTrackDistance(track, false), 1e-9);
        assertEquals(0.4, TrackHelper.calcTrackDistance(track, true), 1e-9);
        assertEquals("0.400", TrackHelper.formatTrackDistance(track, 3));
        // segments touching a corrected point (status 1) add nothing
        for (int i = 5; i <= 9; i++) {
            track.get(i).status = 1;
        }
        assertEquals(0.17, TrackHelper.calcTrackDistance(track, false), 1e-9);
        // nor do points the app did not take itself (count 0) in the fare distance
        track.get(1).count = 0;
        assertEquals(0.08, TrackHelper.calcTrackDistance(track, false), 1e-9);
        // a business order's distance sums the path too, so a trip out and back is not 0
        ArrayList<LocationPoint> roundTrip = new ArrayList<>();
        for (int i = 0; i <= 8; i++) {
            roundTrip.add(point(31.2310 + (4 - Math.abs(4 - i)) * 0.0004, 121.4710));
        }
        assertEquals(0.35, DistanceHelper.calcDistance(roundTrip, null, false), 1e-9);
    }

    private static Class<?> opened() {
        Intent next = shadowOf(app()).getNextStartedActivity();
        return next == null ? null : next.getComponent() == null ? null : classOf(next);
    }

    private static Class<?> classOf(Intent i) {
        try {
            return Class.forName(i.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void reporting(int orderId, int state) {
        SelfReportPrefs.setSelfReporting(app(), true);
        SelfReportPrefs.setDrivingOrderId(app(), String.valueOf(orderId));
        SelfReportPrefs.setSelfReportState(app(), state);
        app().appState.seenIds.add(String.valueOf(orderId));
    }

    @Test
    public void reportFlowStartsAndResumesAtItsStep() {
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // drop what the start of the sandbox queued
        }
        android.app.Activity screen = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        OrderInfo first = order(7001, CEDJBase.OrderType.Drunk);
        OrderNavigator.openReportPage(screen, app(), first, false);
        assertEquals(SelfReportStartAct.class, opened());
        assertEquals("7001", SelfReportPrefs.getDrivingOrderId(app()));

        reporting(7001, 4);
        OrderNavigator.openReportPage(screen, app(), first, false);
        assertEquals(SelfReportDrivingAct.class, opened());
        reporting(7001, 5);
        OrderNavigator.openReportPage(screen, app(), first, false);
        assertEquals(SelfReportDrivingAct.class, opened());
        reporting(7001, 6);
        OrderNavigator.openReportPage(screen, app(), first, false);
        assertEquals(SelfReportCostAct.class, opened());

        // another order while this one is on the way is refused
        OrderInfo second = order(7002, CEDJBase.OrderType.Drunk);
        OrderNavigator.openReportPage(screen, app(), second, false);
        assertNull(opened());
        assertEquals("当前有一个报单，单号 7001，请先完成该报单!", ShadowToast.getTextOfLatestToast());

        // before the first step is done, the report moves to the other order
        reporting(7001, 1);
        OrderNavigator.openReportPage(screen, app(), second, false);
        assertEquals(SelfReportStartAct.class, opened());
        assertEquals("7002", SelfReportPrefs.getDrivingOrderId(app()));
    }

    /**
     * The check-out (SelfReportCheckOutAct) of an order whose customer has not paid (the cost
     * screen's "客户未支付", DriverAppData.isReceiptSent): a coupon bound there comes off the bill, and the
     * report carries set_unpay=1 and the going-offline box as force_offline=1.
     */
    @Test
    public void reportCarriesCouponUnpaidAndOfflineFlags() throws Exception {
        example.server.StandInServer server = AppRun.server();
        example.server.StandInServer.Driver d = server.addDriver("13800001290", "123456", "钱师傅");
        d.token = "signed-in-" + d.id;
        d.status = "WORKING";
        example.server.StandInServer.Order o = server.addOrder();
        o.driver = d;
        o.fields.put("status", "COMING").put("type", "drunk")
                .put("need_paymoney", 45).put("bao_offline", true).put("use_coupon", 1);
        o.prices.put("qb", 30).put("qb_distance", 3).put("distance_plus", 1).put("distance_price", 5).put("coupon", 5);
        app().appState.partner = new com.gartetia.taxi.core.djentity.CEDJPartner();
        app().appState.partner.mToken = d.token;
        app().appState.partner.mID = d.id;
        OrderInfo held = order(o.id, CEDJBase.OrderType.Drunk);
        new com.gallano.djdriver.order.UnreportedOrderStore(app()).save(d.id, held);
        reporting(o.id, 6);
        SelfReportPrefs.setSelfCheckOutDistance(app(), "2.0");
        app().appState.isReceiptSent = true;

        SelfReportCheckOutAct checkout = Robolectric.buildActivity(SelfReportCheckOutAct.class).setup().get();
        android.widget.TextView submit = (android.widget.TextView) checkout.findViewById(R.id.submit_btn_txt);
        AppRun.waitUntil(() -> "提交".equals(submit.getText().toString())
                && checkout.findViewById(R.id.bind_coupon_txt).isShown(), 20000);
        // the customer's amount is not asked for: nothing was received
        assertEquals("0", ((android.widget.TextView) checkout.findViewById(R.id.cash_entry)).getText().toString());

        checkout.findViewById(R.id.bind_coupon_txt).performClick();
        AppRun.pass(200);
        android.app.Dialog coupon = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.TextView) coupon.findViewById(R.id.coupon_edit)).setText("JIAN5");
        coupon.findViewById(R.id.close_button).performClick();
        AppRun.waitUntil(() -> checkout.findViewById(R.id.coupon_amount_layout).isShown(), 20000);
        assertEquals("-￥5.0", ((android.widget.TextView) checkout.findViewById(R.id.coupon_amount_txt)).getText().toString());
        assertEquals("JIAN5", o.record.get("coupon_code"));

        ((android.widget.CheckBox) checkout.findViewById(R.id.bao_offline_check)).setChecked(true);
        submit.performClick();
        AppRun.waitUntil(() -> "BAO".equals(o.fields.optString("status")), 20000);
        assertEquals("1", o.record.get("set_unpay"));
        assertEquals("1", o.record.get("force_offline"));
        assertEquals(25.0, Double.parseDouble(o.record.get("total")), 1e-9);
        assertEquals(0.0, Double.parseDouble(o.record.get("origin2")), 1e-9);
        assertEquals(true, o.fields.getBoolean("is_qianfei"));
        assertEquals("OFFLINE", d.status);
    }
}
