package com.gallano.djdriver;

import static com.gallano.djdriver.AppRun.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.gallano.djdriver.activity.DriverDetail;
import com.gallano.djdriver.activity.HeatMapAct;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.cui.Main4Act;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import example.server.StandInServer;

/** Map jobs (I) from the start: login, then the Map tab. */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {

    private final StandInServer server = AppRun.server();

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
     * I1, I2: the Map tab asks for the drivers around the driver's fix and marks those on duty
     * within reach; a marker opens that driver's profile with the customers' comments.
     */
    @Test
    public void nearbyDriversAndProfile() {
        StandInServer.Driver me = server.addDriver("13800131401", "123456", "严师傅");
        StandInServer.Driver near = server.addDriver("13800131402", "123456", "华师傅");
        StandInServer.Driver off = server.addDriver("13800131403", "123456", "金师傅");
        StandInServer.Driver far = server.addDriver("13800131404", "123456", "魏师傅");
        near.status = "ONLINE";
        far.status = "ONLINE";
        server.account.place(near, 39.9060, 116.4090);
        server.account.place(off, 39.9050, 116.4080);
        server.account.place(far, 31.2304, 121.4737);
        server.account.addComment(near, "开车很稳，准时到达", "139****0001", 1765000000L, 5);

        Main4Act main = AccountRun.login(me);
        AMapLocationClient.setTestLocation(39.9042, 116.4074);
        MainApp app = (MainApp) AppRun.app();
        assertTrue(AppRun.waitUntil(() -> app.getAppState().getDriverGeo().mLatitude > 39, 10000));
        AccountRun.tab(main, R.id.tab_map);

        List<MapView> views = new ArrayList<MapView>();
        maps(main.getWindow().getDecorView(), views);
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
        assertEquals(1, map[0].getMapScreenMarkers().size());
        assertTrue(server.calls("nearby_taxi").stream().anyMatch(c -> me.token.equals(c.params.get("uid"))
                && c.params.get("latitude").startsWith("39.904")));

        map[0].performMarkerClick(map[0].getMapScreenMarkers().get(0));
        DriverDetail detail = next(DriverDetail.class);
        assertTrue(AppRun.screen(detail).contains("华师傅"));
        assertTrue(AppRun.waitUntil(() -> AppRun.screen(detail).contains("开车很稳，准时到达"), 10000));
    }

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

    /** I3: the heat map shows the orders around the driver: all recent ones, then only those still waiting. */
    @Test
    public void heatMap() throws Exception {
        StandInServer.Driver me = server.addDriver("13800131411", "123456", "陶师傅");
        StandInServer.Order waiting = server.addOrder();
        waiting.fields.put("latitude", 30.2741).put("longitude", 120.1551);
        StandInServer.Order done = server.addOrder();
        done.fields.put("latitude", 30.2750).put("longitude", 120.1560).put("status", "FINISHED");
        StandInServer.Order far = server.addOrder();
        far.fields.put("latitude", 22.5431).put("longitude", 114.0579);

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
        AMapLocationClient.setTestLocation(30.2745, 120.1555);
        MainApp app = (MainApp) AppRun.app();
        assertTrue(AppRun.waitUntil(() -> app.getAppState().getDriverGeo().mLatitude > 30, 10000));
        AccountRun.tab(main, R.id.tab_map);
        // the tab pages share their title bar's ids: "订单热力图" on the page shown
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) main.findViewById(R.id.view_pager);
        View shown = null;
        float stride = pager.getWidth() + pager.getPageMargin();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (Math.round(pager.getChildAt(i).getLeft() / stride) == pager.getCurrentItem()) {
                shown = pager.getChildAt(i);
            }
        }
        shown.findViewById(R.id.leftActionButton).performClick();
        HeatMapAct heat = next(HeatMapAct.class);
        assertTrue(AppRun.waitUntil(() -> heatPoints(heat) == 2, 10000));

        ((android.widget.RadioButton) heat.findViewById(R.id.realtime)).performClick();
        assertTrue(AppRun.waitUntil(() -> heatPoints(heat) == 1, 10000));
        assertTrue(server.calls("hot_map").stream().anyMatch(c -> me.token.equals(c.params.get("uid"))
                && "realtime".equals(c.params.get("map_type"))));
    }
}
