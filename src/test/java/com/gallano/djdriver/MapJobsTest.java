/*
 * Runs the map features end to end: each test puts drivers or orders on the shared StandInServer,
 * logs in through AccountRun, sets the AMap test location, and walks to a map screen. It then
 * checks what the map holds (markers, polylines, heat tile data, the navigation engine's path) and
 * which calls reached the server. Because the server lives for the whole JVM, every test uses its
 * own phone numbers, and heatMap removes its orders when it ends. The held-order tests reuse
 * TripJobsTest's steps to reach an order's detail screen and the drive to the customer.
 */
package com.gallano.djdriver;

import static com.gallano.djdriver.AppRun.click;
import static com.gallano.djdriver.AppRun.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;
import android.view.ViewGroup;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.enums.NaviType;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.navi.AmapNavActivity;
import com.gallano.djdriver.activity.DriverDetail;
import com.gallano.djdriver.activity.HeatMapAct;
import com.gallano.djdriver.activity.LocationSelectAMapActivity;
import com.gallano.djdriver.activity.MapNaviAct;
import com.gallano.djdriver.activity.NavigationAct;
import com.gallano.djdriver.activity.OrderDetailAct;
import com.gallano.djdriver.activity.SendOrderAct;
import com.gallano.djdriver.activity.SureMapStartAddressiAct;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.cui.Main4Act;
import com.gallano.djdriver.report.activity.SelfReportNaviPreAct;
import com.gallano.djdriver.report.activity.SelfReportStartAct;
import com.gallano.djdriver.widget.MapSelectDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import example.server.StandInServer;

/** Map jobs (I) from the start: login, then the Map tab. */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {

    /**
     * A field per test instance, but AppRun.server() always returns the same server, so data piles
     * up across tests.
     */
    private final StandInServer server = AppRun.server();

    /**
     * Collects every MapView under v, depth-first. A tabbed screen can hold more than one, one per
     * page.
     */
    private static void maps(View v, List<MapView> out) {
        if (v instanceof MapView) {
            out.add((MapView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                maps(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /**
     * The Map tab asks for the drivers around the driver's fix and marks those on duty
     * within reach; a marker opens that driver's profile with the customers' comments.
     */
    @Test
    public void nearbyDriversAndProfile() {
        StandInServer.Driver me = server.addDriver("13800131401", "123456", "严师傅");
        StandInServer.Driver near = server.addDriver("13800131402", "123456", "华师傅");
        StandInServer.Driver off = server.addDriver("13800131403", "123456", "金师傅");
        StandInServer.Driver far = server.addDriver("13800131404", "123456", "魏师傅");
        // Only near and far are put on duty; off keeps the status addDriver gives it.
        near.status = "ONLINE";
        far.status = "ONLINE";
        // near and off sit within about 0.002 degrees of the fix set below, while far is about 8.7
        // degrees of latitude away.
        server.account.place(near, 39.9060, 116.4090);
        server.account.place(off, 39.9050, 116.4080);
        server.account.place(far, 31.2304, 121.4737);
        // The profile opened from near's marker must later show this comment.
        server.account.addComment(near, "开车很稳，准时到达", "139****0001", 1765000000L, 5);

        Main4Act main = AccountRun.login(me);
        // The fix is set after login. The wait below holds until the app has taken it up (latitude
        // above 39), so the Map tab asks for drivers around this point.
        AMapLocationClient.setTestLocation(39.9042, 116.4074);
        MainApp app = (MainApp) AppRun.app();
        assertTrue(AppRun.waitUntil(() -> app.getAppState().getDriverGeo().mLatitude > 39, 10000));
        AccountRun.tab(main, R.id.tab_map);

        // The views are collected once. The wait below then polls each map until one has markers
        // drawn.
        List<MapView> views = new ArrayList<MapView>();
        maps(main.getWindow().getDecorView(), views);
        // A one-element array, because the lambda can only capture effectively final locals yet
        // has to hand back the map it found.
        AMap[] map = new AMap[1];
        assertTrue(AppRun.waitUntil(() -> {
            for (MapView v : views) {
                if (v.getMap().getMapScreenMarkers().size() > 0) {
                    map[0] = v.getMap();
                    return true;
                }
            }
            return false;
        }, 10000));
        // Exactly one marker: near is both on duty and close by, off is not on duty, and far is
        // out of reach.
        assertEquals(1, map[0].getMapScreenMarkers().size());
        // The nearby request carried the driver's token as uid and the fix's latitude, which
        // starts with 39.904.
        assertTrue(server.calls("nearby_taxi").stream().anyMatch(c -> me.token.equals(c.params.get("uid"))
                && c.params.get("latitude").startsWith("39.904")));

        map[0].performMarkerClick(map[0].getMapScreenMarkers().get(0));
        // The marker click opens the profile of the driver it stands for.
        DriverDetail detail = next(DriverDetail.class);
        assertTrue(AppRun.screen(detail).contains("华师傅"));
        // The comments arrive after the name, hence the wait.
        assertTrue(AppRun.waitUntil(() -> AppRun.screen(detail).contains("开车很稳，准时到达"), 10000));
    }

    /**
     * Returns the data size of the last tile overlay found on any map, or -1 while none exists, so
     * waits for 2 or 1 keep polling until the overlay is drawn.
     */
    private static int heatPoints(HeatMapAct screen) {
        List<MapView> views = new ArrayList<MapView>();
        maps(screen.getWindow().getDecorView(), views);
        int n = -1;
        for (MapView v : views) {
            for (com.amap.api.maps.model.TileOverlayOptions t : v.getMap().getTileOverlays()) {
                n = t.getTileProvider().getData().size();
            }
        }
        return n;
    }

    /** The heat map shows the orders around the driver: all recent ones, then only those still waiting. */
    @Test
    public void heatMap() throws Exception {
        StandInServer.Driver me = server.addDriver("13800131411", "123456", "陶师傅");
        // waiting keeps addOrder's default status; done is FINISHED. Both lie near the fix used
        // below, and far lies about 8 degrees away, so the full view counts 2 and the realtime
        // view 1.
        StandInServer.Order waiting = server.addOrder();
        waiting.fields.put("latitude", 30.2741).put("longitude", 120.1551);
        StandInServer.Order done = server.addOrder();
        done.fields.put("latitude", 30.2750).put("longitude", 120.1560).put("status", "FINISHED");
        StandInServer.Order far = server.addOrder();
        far.fields.put("latitude", 22.5431).put("longitude", 114.0579);

        // The finally block removes the orders even when an assertion fails. They are removed
        // while holding the server's monitor, the same lock the other tests here take to read
        // shared server lists.
        try {
            showHeat(me);
        } finally {
            // the orders are the whole server's: later tests start without them
            synchronized (server) {
                server.orders.remove(waiting.id);
                server.orders.remove(done.id);
                server.orders.remove(far.id);
            }
        }
    }

    private void showHeat(StandInServer.Driver me) {
        Main4Act main = AccountRun.login(me);
        // The fix lies between waiting and done, a few thousandths of a degree from each.
        AMapLocationClient.setTestLocation(30.2745, 120.1555);
        MainApp app = (MainApp) AppRun.app();
        assertTrue(AppRun.waitUntil(() -> app.getAppState().getDriverGeo().mLatitude > 30, 10000));
        AccountRun.tab(main, R.id.tab_map);
        // the tab pages share their title bar's ids: "订单热力图" on the page shown
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) main.findViewById(R.id.view_pager);
        View shown = null;
        // The same page test as AppRun.page. A plain main.findViewById could return the button of
        // a hidden page.
        float stride = pager.getWidth() + pager.getPageMargin();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (Math.round(pager.getChildAt(i).getLeft() / stride) == pager.getCurrentItem()) {
                shown = pager.getChildAt(i);
            }
        }
        // If no page matched, shown is still null and this throws a NullPointerException.
        shown.findViewById(R.id.leftActionButton).performClick();
        HeatMapAct heat = next(HeatMapAct.class);
        // 2 means waiting and done; far is left out.
        assertTrue(AppRun.waitUntil(() -> heatPoints(heat) == 2, 10000));

        ((android.widget.RadioButton) heat.findViewById(R.id.realtime)).performClick();
        // The realtime view keeps only the order still waiting, so 1 remains.
        assertTrue(AppRun.waitUntil(() -> heatPoints(heat) == 1, 10000));
        // The heat-map request carried the driver's uid and map_type realtime.
        assertTrue(server.calls("hot_map").stream().anyMatch(c -> me.token.equals(c.params.get("uid"))
                && "realtime".equals(c.params.get("map_type"))));
    }

    private static AMap map(android.app.Activity screen) {
        List<MapView> views = new ArrayList<MapView>();
        maps(screen.getWindow().getDecorView(), views);
        // Uses the first MapView in the tree; it fails with IndexOutOfBoundsException on a screen
        // without one.
        return views.get(0).getMap();
    }

    /** The start to the held order's detail (a customer at 31.2304, 121.4737; the driver at 31.2300, 121.4700). */
    private static OrderDetailAct heldOrder(StandInServer.Order o) {
        // Logs in as the order's driver; TripJobsTest.openHeldOrder then walks from the main
        // screen to the order's detail.
        Main4Act main = AccountRun.login(o.driver);
        return TripJobsTest.openHeldOrder(main);
    }

    /** On to the drive to the customer, whose top-right button offers the map apps. */
    private static SelfReportNaviPreAct toCustomer(StandInServer.Order o) {
        OrderDetailAct detail = heldOrder(o);
        // Sliding the start bar starts the trip, and the report screen it opens is submitted
        // before the drive screen comes up.
        TripJobsTest.slide(detail, R.id.order_start);
        SelfReportStartAct start = next(SelfReportStartAct.class);
        click(start, R.id.sra_reported_sub);
        SelfReportNaviPreAct navi = next(SelfReportNaviPreAct.class);
        // the submit's reply, so that it does not reach the next test
        AppRun.waitUntil(() -> org.robolectric.shadows.ShadowToast.showedToast("提交成功"), 10000);
        return navi;
    }

    /**
     * An errand order's start address opens the map to it with a walking route from the
     * driver; the mode button switches to a riding route.
     */
    @Test
    public void mapToCustomerWithRoute() throws Exception {
        StandInServer.Order o = TripJobsTest.driverWithOrder("13800131421");
        // The type is set before login, so the detail screen loads the order as an errand.
        o.fields.put("type", "paotui");
        OrderDetailAct detail = heldOrder(o);
        // The address comes from the server, so the detail needs time to fill.
        assertTrue(AppRun.waitUntil(() -> AppRun.screen(detail).contains("人民广场"), 10000));
        click(detail, R.id.setout_address);
        MapNaviAct mapScreen = next(MapNaviAct.class);
        AMap map = map(mapScreen);
        // The mode label shows once the walking route is drawn. The first polyline's ends are
        // checked against the driver's and the customer's positions.
        assertTrue(AppRun.waitUntil(() -> AppRun.screen(mapScreen).contains("切换骑行模式"), 10000));
        List<LatLng> route = map.getPolylines().get(0).getPoints();
        assertEquals(31.2300, route.get(0).latitude, 1e-6);
        assertEquals(121.4700, route.get(0).longitude, 1e-6);
        assertEquals(31.2304, route.get(route.size() - 1).latitude, 1e-6);
        assertEquals(121.4737, route.get(route.size() - 1).longitude, 1e-6);

        click(mapScreen, R.id.navi_map_mode_tv);
        assertTrue(AppRun.waitUntil(() -> AppRun.screen(mapScreen).contains("切换步行模式"), 10000));
        // After switching there is still one polyline, so the riding route replaces the walking
        // one instead of being added.
        assertEquals(1, map.getPolylines().size());
    }

    /** On the way to the customer, the AMap app chosen from the installed map apps gets a riding route to the customer. */
    @Test
    public void outsideMapApp() throws Exception {
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        // Registers a package under that name, so the app's check for installed map apps finds it.
        // No other map package is installed, so the baidu row is hidden.
        shadowOf(AppRun.app().getPackageManager()).installPackage(amap);
        SelfReportNaviPreAct navi = toCustomer(TripJobsTest.driverWithOrder("13800131422"));
        click(navi, R.id.top_right_button);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MapSelectDialog);
        assertEquals(View.GONE, dialog.findViewById(R.id.baidu).getVisibility());
        dialog.findViewById(R.id.amap).performClick();
        // Picks the started intent whose data uses the amapuri scheme.
        Intent app = AccountRun.started(i -> i.getData() != null && "amapuri".equals(i.getData().getScheme()));
        assertEquals("com.autonavi.minimap", app.getPackage());
        // The whole URI must match, including parameter order. dlat and dlon are the customer's
        // coordinates from the order.
        assertEquals("amapuri://route/plan/?sourceApplication=weidaijia&dlat=31.2304&dlon=121.4737&dname=客户位置"
                + "&dev=0&t=3&rideType=elebike", app.getData().toString());
    }

    /**
     * On the way to the customer, the ride navigation starts with a riding route; the
     * navigation screen to the customer's position with a driving route from the driver's.
     */
    @Test
    public void navigationToCustomer() throws Exception {
        SelfReportNaviPreAct navi = toCustomer(TripJobsTest.driverWithOrder("13800131423"));
        // Starts ride navigation; next() waits until the bike navigation screen has been started.
        click(navi, R.id.navionBtn);
        next(com.amap.navi.AmapBikeActivity.class);
        // AMapNavi is a single instance, so the test reads the same engine state that the app's
        // screens use.
        AMapNavi engine = AMapNavi.getInstance(AppRun.app());
        assertTrue(AppRun.waitUntil(() -> engine.getNaviType() == NaviType.GPS, 10000));
        assertEquals("ride", engine.getTravelMode());
        // The path's point at index 1 is expected to carry the customer's longitude.
        assertEquals(121.4737, engine.getNaviPath().getCoordList().get(1).getLongitude(), 1e-6);

        // The drive screen is still alive, so its menu can be opened again; the customer address
        // entry opens navigation setup.
        click(navi, R.id.top_right_button);
        ShadowDialog.getLatestDialog().findViewById(R.id.userAddress).performClick();
        NavigationAct setup = next(NavigationAct.class);
        assertTrue(AppRun.screen(setup).contains("客户位置"));
        // The condition is never true, so this only lets about 1 s of real time and app time pass
        // before the setup screen's button is pressed.
        AppRun.waitUntil(() -> false, 1000);
        click(setup, R.id.btn_navi_navi);
        next(AmapNavActivity.class);
        // The engine must switch from riding to driving and be navigating by GPS again before the
        // path is read.
        assertTrue(AppRun.waitUntil(() -> "drive".equals(engine.getTravelMode()) && engine.getNaviType() == NaviType.GPS, 10000));
        List<NaviLatLng> route = engine.getNaviPath().getCoordList();
        assertEquals(31.2300, route.get(0).getLatitude(), 1e-6);
        assertEquals(121.4700, route.get(0).getLongitude(), 1e-6);
        assertEquals(31.2304, route.get(route.size() - 1).getLatitude(), 1e-6);
        assertEquals(121.4737, route.get(route.size() - 1).getLongitude(), 1e-6);
        assertEquals(13, engine.getDriveStrategy());
    }

    /**
     * The place of an order the driver makes for a customer is searched, shown on a map,
     * confirmed, and comes back to the order form.
     */
    @Test
    public void pickLocation() throws Exception {
        StandInServer.Driver me = server.addDriver("13800131424", "123456", "邹师傅");
        // A point of interest registered with the AMap search test hook, so searching its name
        // returns this one item.
        PoiItem bund = new PoiItem("B0001", new LatLonPoint(31.2400, 121.4900), "外滩", "中山东一路");
        bund.setProvinceName("上海市");
        bund.setCityName("上海市");
        bund.setAdName("黄浦区");
        PoiSearch.addTestPoi(bund);
        Main4Act main = AccountRun.login(me);
        AccountRun.tab(main, R.id.tab_station);
        // On the Station tab, the title's left text opens the form for an order made for a
        // customer.
        click(main, R.id.title_left_text);
        SendOrderAct form = next(SendOrderAct.class);
        click(form, R.id.header_origin_location);
        LocationSelectAMapActivity select = next(LocationSelectAMapActivity.class);
        AppRun.type(select, R.id.searchEditText, "外滩");
        ListView found = (ListView) select.findViewById(R.id.searchListView);
        // The adapter is set when the results arrive, so the wait covers both its absence and a
        // count other than 1.
        assertTrue(AppRun.waitUntil(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1, 10000));
        // The clicked row's view is built from the adapter for position 0, as the list would show
        // it.
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);

        SureMapStartAddressiAct shown = next(SureMapStartAddressiAct.class);
        assertTrue(AppRun.screen(shown).contains("外滩"));
        LatLng marked = map(shown).getMapScreenMarkers().get(0).getPosition();
        // The confirm screen's marker stands on the point of interest's latitude.
        assertEquals(31.2400, marked.latitude, 1e-6);
        click(shown, R.id.map_confirm);
        // The form joins the name, province, city, district and street with hyphens.
        assertTrue(AppRun.waitUntil(() -> AppRun.screen(form).contains("外滩-上海市-上海市-黄浦区-中山东一路"), 10000));
    }
}
