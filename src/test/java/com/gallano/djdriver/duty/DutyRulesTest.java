package com.gallano.djdriver.duty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.amap.api.location.AMapLocationClient;
import com.gallano.djdriver.AppRun;
import com.gallano.djdriver.R;
import com.gallano.djdriver.activity.Login;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.cui.Main4Act;
import com.gallano.djdriver.entity.ApiParams;
import com.gallano.djdriver.entity.LocationPoint;
import com.gallano.djdriver.selfcheck.DriverSelfCheck;
import com.gallano.djdriver.util.PointInPolygonChecker;
import com.gartetia.taxi.core.djentity.CEDJPartner;
import com.gartetia.taxi.core.djentity.DjPriceConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import example.server.DutyCalls;
import example.server.StandInServer;

/** The rules the duty jobs rest on: status changes and their notices, the self-check, the heartbeat gate, the fence. */
@RunWith(RobolectricTestRunner.class)
public class DutyRulesTest {

    /**
     * Returns the running MainApp only after its worker-thread start has filled in the app state,
     * the executor and the location client, waiting up to 5000 ms for them.
     */
    private static MainApp app() {
        final MainApp app = (MainApp) AppRun.app();
        // the app starts on a worker thread; its end (onTerminate) needs the location client
        AppRun.waitUntil(() -> app.getAppState() != null && app.getAppState().executor != null
                && app.getAppState().locationClient != null, 5000);
        return app;
    }

    /**
     * Reads the title of the notice posted under the given id from the Robolectric shadow, or null
     * when no notice with that id is showing, so tests can assert both that a notice is there and
     * that it is not.
     */
    private static String title(int id) {
        NotificationManager nm = (NotificationManager) AppRun.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(id);
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    /**
     * Clears every notice so that the next title check sees only notices posted after this call.
     */
    private static void clearNotices() {
        ((NotificationManager) AppRun.app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    /** 200/300: the status notice follows the status, is dropped while OFFLINE, and is not repeated within 5 minutes. */
    @Test
    public void statusNotices() throws Exception {
        // a new process: TimeUtil keeps its preferences handle in a static field
        java.lang.reflect.Field prefs = com.gallano.djdriver.util.TimeUtil.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        // With the static handle cleared, TimeUtil fetches its preferences from this test's app
        // and not from one left over by an earlier test.
        prefs.set(null, null);
        MainApp app = app();
        Context c = AppRun.app();
        // While OFFLINE the 200 notice is dropped but the 300 notice is posted, so the next four
        // lines check both sides of the offline rule.
        app.getAppState().setDriverStatus(c, "test", "OFFLINE");
        ApiParams.showDriverNotification(c, app, 200, "");
        assertNull(title(101));
        ApiParams.showDriverNotification(c, app, 300, "");
        assertEquals(MainApp.appName + "司机下班了", title(101));

        clearNotices();
        app.getAppState().setDriverStatus(c, "test", "ONLINE");
        ApiParams.showDriverNotification(c, app, 200, "");
        assertNull(title(101));    // the 300 just now counts: no second notice within 5 minutes

        // The stored time is in seconds (currentTimeMillis divided by 1000), so subtracting 6 * 60
        // puts the last notice 360 s back, past the 300 s window, and the next 200 posts its
        // notice.
        c.getSharedPreferences("curtime", Context.MODE_PRIVATE).edit()
                .putLong("time", System.currentTimeMillis() / 1000 - 6 * 60).commit();
        ApiParams.showDriverNotification(c, app, 200, "");
        assertEquals(MainApp.appName + "司机空闲中", title(101));
    }

    /** A frozen account asking to go on duty gets 8009: the app signs out and opens Login with the reason. */
    @Test
    public void frozenAccountIsSignedOut() {
        final StandInServer.Driver d = DutyRun.driver("13820000001");
        DutyCalls.duty(d).frozen = true;
        Main4Act main = DutyRun.login("13820000001");
        // The slide only records a service start; runServices runs it so that the duty request is
        // made and its reply arrives.
        AppRun.slide(main.findViewById(R.id.work_status_start));
        DutyRun.runServices();
        Login login = AppRun.next(Login.class);
        assertEquals("账户已冻结", login.getIntent().getStringExtra("login_out_reason"));
        assertEquals(MainApp.appName + "司机账户已冻结", title(101));
        // Both ends are checked: the app's own state and the server's record must each end
        // OFFLINE.
        assertEquals("OFFLINE", app().getAppState().getDriverStatus());
        assertEquals("OFFLINE", d.status);
    }

    /** A face check the server wants keeps the driver off duty and shows the server's message; no camera opens. */
    @Test
    public void faceCheckKeepsTheDriverOff() {
        final StandInServer.Driver d = DutyRun.driver("13820000002");
        Main4Act main = DutyRun.login("13820000002");
        // needFace is set only after login, so it applies to the duty request the slide below
        // makes.
        d.needFace = true;
        AppRun.slide(main.findViewById(R.id.work_status_start));
        // settle keeps running service starts until the toast with the server's message appears,
        // then lets late replies land before the status is read.
        DutyRun.settle(() -> "请先进行人脸识别".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("OFFLINE", d.status);
        assertEquals("已下班", ((android.widget.TextView) main.findViewById(R.id.work_status)).getText().toString());
        org.robolectric.shadows.ShadowActivity.IntentForResult asked;
        // Every activity started for a result is drained, and none of them may carry the
        // image-capture action; this is how the test shows that no camera was opened.
        while ((asked = shadowOf(main).getNextStartedActivityForResult()) != null) {
            assertFalse(android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.intent.getAction()));
        }
    }

    /** The self-check names each failing check, and an account error counts for one run only. */
    @Test
    public void selfCheckVerdicts() {
        MainApp app = app();
        app.getAppState().partner = new CEDJPartner();
        // The partner with an empty token is the set-up for the first run, which expects an
        // account error.
        app.getAppState().partner.mToken = "";
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> verdicts = new ArrayList<Integer>();
        // Collects each verdict's what code on the main looper; one message arrives per runChecks
        // call, which is what the size waits below count on.
        Handler h = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                verdicts.add(msg.what);
            }
        };
        DriverSelfCheck check = new DriverSelfCheck(app, screen, h);
        LocationManager lm = (LocationManager) AppRun.app().getSystemService(Context.LOCATION_SERVICE);
        // The first run is set up to fail: GPS provider off, maxRecords of 15 and isCouponUsed
        // set.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        app.getAppState().maxRecords = 15;
        app.getAppState().isCouponUsed = true;
        check.runChecks();
        // The verdict comes from another thread, so the test waits up to 8 s for the first
        // message.
        assertTrue(AppRun.waitUntil(() -> verdicts.size() == 1, 8000));
        assertEquals(90897, (int) verdicts.get(0));
        assertEquals("检测异常", app.getAppState().checkResult);
        assertEquals(2, app.getAppState().level);
        String info = app.getAppState().checkInfo;
        // checkInfo starts with the account error and holds each other failure as a dot-delimited
        // part.
        assertTrue(info, info.startsWith("account error") && info.contains(".battery error.") && info.contains(".gps error."));
        assertTrue(app.getAppState().isGpsOpen && app.getAppState().isTtsReady && app.getAppState().isNetworkOk);

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        app.getAppState().maxRecords = 100;
        check.runChecks();
        assertTrue(AppRun.waitUntil(() -> verdicts.size() == 2, 8000));
        info = app.getAppState().checkInfo;
        assertFalse(info, info.contains("account") || info.contains("battery") || info.contains("gps"));
        // The second run is set up to pass: account, battery and gps are all gone from checkInfo,
        // which shows the account error counted for one run only, and the three flags that were
        // set after the first run are now all cleared.
        assertFalse(app.getAppState().isGpsOpen || app.getAppState().isTtsReady || app.getAppState().isNetworkOk);
    }

    /** The heartbeat: at most one partner_geo in 45 s, another once 45 s have passed, none while OFFLINE. */
    @Test
    public void heartbeatGate() {
        final StandInServer.Driver d = DutyRun.driver("13820000003");
        Main4Act main = DutyRun.login("13820000003");
        AMapLocationClient.setTestLocation(22.5431, 114.0579, 10f, 0f, "深圳市福田区深南大道1号", "深圳市");
        // A condition that never holds turns the wait into a plain 1.5 s pause, letting the app's
        // threads handle the fix before calls are counted.
        AppRun.waitUntil(() -> false, 1500);
        assertEquals(0, geoCalls(d));    // OFFLINE: no heartbeat

        AppRun.slide(main.findViewById(R.id.work_status_start));
        // The heartbeat gate opens only once the server holds the driver ONLINE.
        DutyRun.settle(() -> "ONLINE".equals(d.status));
        AMapLocationClient.setTestLocation(22.5432, 114.0580, 10f, 0f, "深圳市福田区深南大道2号", "深圳市");
        assertTrue(AppRun.waitUntil(() -> geoCalls(d) == 1, 8000));
        AMapLocationClient.setTestLocation(22.5433, 114.0581, 10f, 0f, "深圳市福田区深南大道3号", "深圳市");
        // This fix arrives within 45 s of the last heartbeat, so after a 1.5 s pause the count is
        // still 1.
        AppRun.waitUntil(() -> false, 1500);
        assertEquals(1, geoCalls(d));

        app().getAppState().lastHeartbeat -= 46;    // the last heartbeat is now 46 s old
        // With the last heartbeat 46 s old, past the 45 s gate, this fix sends the second
        // partner_geo, and the server keeps its latitude of 22.5434.
        AMapLocationClient.setTestLocation(22.5434, 114.0582, 10f, 0f, "深圳市福田区深南大道4号", "深圳市");
        assertTrue(AppRun.waitUntil(() -> geoCalls(d) == 2, 8000));
        assertEquals(22.5434, DutyCalls.duty(d).latitude, 1e-9);
    }

    /**
     * Counts logged partner_geo calls whose uid is this driver's token, so calls from other
     * drivers in the shared server log are left out; a driver with no token counts zero.
     */
    private static int geoCalls(StandInServer.Driver d) {
        int n = 0;
        for (StandInServer.Call c : AppRun.server().calls("partner_geo")) {
            if (d.token != null && d.token.equals(c.params.get("uid"))) {
                n++;
            }
        }
        return n;
    }

    /** The fence check of a position: inside, outside, on the edge (as asked), and no fence. */
    @Test
    public void fenceCheck() {
        List<DjPriceConfig.LatLngPoint> fence = new ArrayList<DjPriceConfig.LatLngPoint>();
        // A square fence from 30.0 to 30.2 latitude and 120.0 to 120.2 longitude, given as four
        // corners in order.
        double[][] corners = {{30.0, 120.0}, {30.0, 120.2}, {30.2, 120.2}, {30.2, 120.0}};
        for (double[] c : corners) {
            DjPriceConfig.LatLngPoint p = new DjPriceConfig.LatLngPoint();
            p.lat = c[0];
            p.lng = c[1];
            fence.add(p);
        }
        Context c = app();
        // (30.1, 120.1) is the centre and lies inside; longitude 120.3 lies east of the square and
        // latitude 30.3 north of it, so both are outside.
        assertTrue(PointInPolygonChecker.isInsideFence(true, c, fence, point(30.1, 120.1)));
        assertFalse(PointInPolygonChecker.isInsideFence(true, c, fence, point(30.1, 120.3)));
        assertFalse(PointInPolygonChecker.isInsideFence(true, c, fence, point(30.3, 120.1)));
        // (30.0, 120.1) lies on the southern edge: the first argument decides whether the edge
        // counts, true here and false on the next line.
        assertTrue(PointInPolygonChecker.isInsideFence(true, c, fence, point(30.0, 120.1)));
        assertFalse(PointInPolygonChecker.isInsideFence(false, c, fence, point(30.0, 120.1)));
        // With only the first two corners the fence has no area, so even this edge point is
        // outside.
        assertFalse(PointInPolygonChecker.isInsideFence(true, c, fence.subList(0, 2), point(30.0, 120.1)));
    }

    private static LocationPoint point(double lat, double lng) {
        LocationPoint p = new LocationPoint();
        p.latitude = lat;
        p.longitude = lng;
        return p;
    }
}
