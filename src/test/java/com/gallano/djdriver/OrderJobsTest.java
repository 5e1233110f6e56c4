package com.gallano.djdriver;

import static com.gallano.djdriver.AppRun.click;
import static com.gallano.djdriver.AppRun.next;
import static com.gallano.djdriver.AppRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.gallano.djdriver.activity.GuideActivity;
import com.gallano.djdriver.activity.Login;
import com.gallano.djdriver.activity.XieYiActivity;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.cui.Main4Act;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import example.server.OrderCalls;
import example.server.StandInServer;

/**
 * Receiving, grabbing and opening orders (jobs C1-C17), each from the start: the launcher, login,
 * then the taps a driver makes; a customer's order made at the stand-in server reaches the app
 * through the push stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

    private final Map<String, ServiceController<? extends Service>> services =
            new HashMap<String, ServiceController<? extends Service>>();

    /** Runs the services the app started (as the system does), each created once. */
    @SuppressWarnings("unchecked")
    void runServices() {
        Intent i;
        while ((i = shadowOf(AppRun.app()).getNextStartedService()) != null) {
            if (i.getComponent() == null) {
                continue;
            }
            String name = i.getComponent().getClassName();
            ServiceController<? extends Service> c = services.get(name);
            try {
                if (c == null) {
                    c = Robolectric.buildService((Class<? extends Service>) Class.forName(name), i).create();
                    services.put(name, c);
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            c.withIntent(i).startCommand(0, 0);
        }
    }

    /** Waits, running the app's services, until the condition holds. */
    boolean until(java.util.concurrent.Callable<Boolean> condition, long millis) {
        return AppRun.waitUntil(() -> {
            runServices();
            return condition.call();
        }, millis);
    }

    /** First run, agreement, guide, password login: the main screen. */
    Main4Act login(String mobile) {
        StandInServer server = AppRun.server();
        if (server.driver(mobile) == null) {
            server.addDriver(mobile, "123456", "王师傅");
        }
        AppRun.launch();
        XieYiActivity agreement = next(XieYiActivity.class);
        click(agreement, R.id.bt_enter);
        GuideActivity guide = next(GuideActivity.class);
        ViewPager pages = (ViewPager) guide.findViewById(R.id.viewpage);
        pages.setCurrentItem(7, false);
        AppRun.pass(100);
        for (int c = 0; c < pages.getChildCount(); c++) {
            pages.getChildAt(c).performClick();
        }
        Login login = next(Login.class);
        type(login, R.id.mobile_input, mobile);
        type(login, R.id.password_input, "123456");
        click(login, R.id.button_login);
        Main4Act main = next(Main4Act.class);
        runServices();
        return main;
    }

    /** On duty (job B1's own step, StationFrag.toggleOnline: the status set, then reported). */
    void goOnDuty(Main4Act main) {
        final MainApp app = (MainApp) main.getApplication();
        app.getAppState().setDriverStatus(app, "test", "ONLINE");
        app.startService(new Intent(app, com.gallano.djdriver.service.BroadcastListenerService.class)
                .putExtra("driver_status", ""));
        assertTrue("on duty", until(() -> "ONLINE".equals(AppRun.server().driver(app.getAppState().partner.mMobile).status), 10000));
    }

    /** Delivers the screens the app brought to the front to Main4Act as a new intent. */
    void deliverToMain(Main4Act main) throws Exception {
        Intent i;
        while ((i = shadowOf(AppRun.app()).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(Main4Act.class.getName())) {
                Method m = Main4Act.class.getDeclaredMethod("onNewIntent", Intent.class);
                m.setAccessible(true);
                m.invoke(main, i);
            }
        }
        AppRun.pass(500);
    }

    StandInServer.Order customerOrder(String type, String startloc) throws Exception {
        StandInServer.Order o = AppRun.server().addOrder();
        o.fields.put("type", type);
        o.fields.put("startloc", startloc);
        o.fields.put("latitude", 30.27);
        o.fields.put("longitude", 120.15);
        o.fields.put("order_time", System.currentTimeMillis() / 1000);
        o.fields.put("mobile", "13900001111");
        return o;
    }

    @Test
    public void c1_pushedOfferReachesTheAppAndOpensMyOrders() throws Exception {
        final Main4Act main = login("13811110001");
        goOnDuty(main);
        assertTrue("push connection", until(() -> OrderCalls.pushClients() > 0, 20000));
        StandInServer.Order o = customerOrder("business", "西湖文化广场");
        assertTrue(OrderCalls.offer(o) > 0);
        final MainApp app = (MainApp) main.getApplication();
        assertTrue("offer kept", until(() -> !app.getAppState().historyOrders.isEmpty(), 20000));
        deliverToMain(main);
        ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(!AppRun.server().calls("push_receive").isEmpty());
    }

    /** The list of NearbyOrderAdapter under a view. */
    static android.support.v7.widget.RecyclerView nearbyList(android.view.View v) {
        if (v instanceof android.support.v7.widget.RecyclerView
                && ((android.support.v7.widget.RecyclerView) v).getAdapter()
                        instanceof com.gallano.djdriver.adapter.NearbyOrderAdapter) {
            return (android.support.v7.widget.RecyclerView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.support.v7.widget.RecyclerView r = nearbyList(g.getChildAt(i));
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }
}
