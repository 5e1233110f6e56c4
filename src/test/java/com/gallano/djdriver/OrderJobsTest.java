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
import android.view.View;

import com.gallano.djdriver.activity.GuideActivity;
import com.gallano.djdriver.activity.Login;
import com.gallano.djdriver.activity.OnGoingOrderDetailAct;
import com.gallano.djdriver.activity.OrderAdd;
import com.gallano.djdriver.activity.OrderDetailAct;
import com.gallano.djdriver.activity.XieYiActivity;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.cui.Main4Act;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ServiceController;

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

    /**
     * Each test is a fresh start of the app, as in a new process: the static click guard begins
     * unset (the sandbox keeps statics between tests while the app clock starts again).
     */
    @org.junit.Before
    public void freshProcess() {
        org.robolectric.util.ReflectionHelpers.setStaticField(com.gallano.djdriver.util.ClickGuard.class, "lastClickTime", 0L);
    }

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
        while (true) {
            assertTrue("main screen", AppRun.waitUntil(() -> shadowOf(AppRun.app()).peekNextStartedActivity() != null, 20000));
            Intent i = shadowOf(AppRun.app()).getNextStartedActivity();
            if (i.getComponent() != null && i.getComponent().getClassName().equals(Main4Act.class.getName())) {
                mainController = Robolectric.buildActivity(Main4Act.class, i).setup();
                break;
            }
            if (i.getComponent() != null && i.getComponent().getPackageName().equals(AppRun.app().getPackageName())) {
                AppRun.start(i);
            }
        }
        runServices();
        return mainController.get();
    }

    /** The main screen's controller, to bring it back to the front as the system does. */
    ActivityController<Main4Act> mainController;

    /**
     * On duty (job B1's own step, StationFrag.toggleOnline: the status set, then reported), until
     * the status holds at the app and the server (a report still under way from the login can
     * set it back, as it would on a device).
     */
    void goOnDuty(Main4Act main) {
        final MainApp app = (MainApp) main.getApplication();
        final String mobile = app.getAppState().partner.mMobile;
        for (int i = 0; i < 5; i++) {
            app.getAppState().setDriverStatus(app, "test", "ONLINE");
            app.startService(new Intent(app, com.gallano.djdriver.service.BroadcastListenerService.class)
                    .putExtra("driver_status", ""));
            if (until(() -> "ONLINE".equals(AppRun.server().driver(mobile).status), 20000)
                    && !until(() -> !"ONLINE".equals(app.getAppState().getDriverStatus())
                            || !"ONLINE".equals(AppRun.server().driver(mobile).status), 2000)) {
                return;
            }
        }
        throw new AssertionError("on duty");
    }

    /** Brings Main4Act to the front with the intents the app started for it (pause, new intent, resume). */
    void deliverToMain() {
        Intent i;
        while ((i = shadowOf(AppRun.app()).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(Main4Act.class.getName())) {
                mainController.pause().newIntent(i).resume();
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

    /** Login, on duty, the customer's order offered through push, Main4Act brought to the front: the offer list. */
    Main4Act offerShown(String mobile, StandInServer.Order o) throws Exception {
        final int connections = OrderCalls.pushConnections();
        final Main4Act main = login(mobile);
        goOnDuty(main);
        assertTrue("push connection", until(() -> OrderCalls.pushConnections() > connections, 20000));
        final MainApp app = (MainApp) main.getApplication();
        // offered again while the app has not kept it (a push sent as the connection settles can be lost)
        boolean kept = false;
        for (int i = 0; i < 4 && !kept; i++) {
            assertTrue(OrderCalls.offer(o) > 0);
            kept = until(() -> !app.getAppState().historyOrders.isEmpty(), 5000);
        }
        assertTrue("offer kept", kept);
        deliverToMain();
        return main;
    }

    /** Taps the first offer of the list: its detail screen, once it has asked the server for the order's state. */
    OnGoingOrderDetailAct openOffer(Main4Act main) {
        android.support.v7.widget.RecyclerView list = nearbyList(main.getWindow().getDecorView());
        list.getChildAt(0).findViewById(R.id.llDetail).performClick();
        OnGoingOrderDetailAct detail = next(OnGoingOrderDetailAct.class);
        shadowOf(AppRun.app()).grantPermissions(com.gallano.djdriver.util.PermissionUtil.permissions);
        return detail;
    }

    @Test
    public void c1_pushedOfferIsListedOnMyOrders() throws Exception {
        StandInServer.Order o = customerOrder("business", "西湖文化广场");
        Main4Act main = offerShown("13811110001", o);
        ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());
        android.support.v7.widget.RecyclerView list = nearbyList(main.getWindow().getDecorView());
        assertEquals(1, list.getAdapter().getItemCount());
        String shown = AppRun.texts(list);
        assertTrue(shown, shown.contains("西湖文化广场"));
        assertTrue(shown, shown.contains("平台"));
        assertTrue(AppRun.server().calls("push_receive").stream()
                .anyMatch(c -> String.valueOf(o.id).equals(c.params.get("order_id"))));
    }

    @Test
    public void c3_offerDetailGrabbedOpensTheOrder() throws Exception {
        StandInServer.Order o = customerOrder("business", "武林广场");
        o.fields.put("prices", new org.json.JSONObject()
                .put("qb", new org.json.JSONArray().put(new org.json.JSONObject().put("time", "22:00-06:00").put("price", "58元").put("selected", true)))
                .put("notice", new org.json.JSONArray().put("超出10公里每公里加收3元")));
        Main4Act main = offerShown("13811110003", o);
        OnGoingOrderDetailAct detail = openOffer(main);
        assertTrue("status poll", until(() -> !AppRun.server().calls("query_order").isEmpty(), 20000));
        assertTrue("fares shown", until(() -> AppRun.screen(detail).contains("超出10公里每公里加收3元"), 10000));
        String shownDetail = AppRun.screen(detail);
        assertTrue(shownDetail, shownDetail.contains("武林广场") && shownDetail.contains("58元"));
        click(detail, R.id.tv_action);
        assertTrue("grabbed", until(() -> detail.isFinishing(), 20000));
        assertEquals("接单成功", ShadowToast.getTextOfLatestToast());
        StandInServer.Driver d = AppRun.server().driver("13811110003");
        assertTrue(o.driver == d);
        assertEquals("COMING", o.fields.getString("status"));
        assertTrue("working", until(() -> "WORKING".equals(d.status), 10000));
        Intent shown = shadowOf(AppRun.app()).getNextStartedActivity();
        while (shown != null && !shown.getComponent().getClassName().equals(OrderDetailAct.class.getName())) {
            shown = shadowOf(AppRun.app()).getNextStartedActivity();
        }
        assertEquals(String.valueOf(o.id), shown.getStringExtra("order_id"));
    }

    @Test
    public void c3_offerTakenByAnotherDriverIsClosedWithTheServersWord() throws Exception {
        StandInServer.Order o = customerOrder("business", "黄龙体育中心");
        Main4Act main = offerShown("13811110004", o);
        OnGoingOrderDetailAct detail = openOffer(main);
        o.driver = AppRun.server().addDriver("13811119004", "123456", "李师傅");
        o.fields.put("status", "COMING");
        click(detail, R.id.tv_action);
        assertTrue("closed", until(() -> detail.isFinishing(), 20000));
        assertEquals("手慢了，订单已被其他司机抢走", ShadowToast.getTextOfLatestToast());
        assertEquals(1, AppRun.server().calls("grab_order").stream()
                .filter(c -> c.params.get("orderid").equals(String.valueOf(o.id))).count());
    }

    @Test
    public void c3_grabAnsweredBusyIsSentAgainUntilTaken() throws Exception {
        StandInServer.Order o = customerOrder("business", "城站火车站");
        o.fields.put("busy", 2);
        Main4Act main = offerShown("13811110005", o);
        OnGoingOrderDetailAct detail = openOffer(main);
        click(detail, R.id.tv_action);
        assertTrue("grabbed", until(() -> detail.isFinishing(), 30000));
        assertEquals(3, AppRun.server().calls("grab_order").stream()
                .filter(c -> c.params.get("orderid").equals(String.valueOf(o.id))).count());
        assertTrue(o.driver == AppRun.server().driver("13811110005"));
        assertEquals("接单成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void c2_offerTheCustomerCancelledIsDroppedWhenTheDriverComesBack() throws Exception {
        StandInServer.Order o = customerOrder("business", "杭州东站");
        Main4Act main = offerShown("13811110002", o);
        final MainApp app = (MainApp) main.getApplication();
        o.fields.put("status", "CANCEL");
        final int asked = AppRun.server().calls("verify_order2").size();
        mainController.pause().stop().restart().start().resume();
        assertTrue("dropped", until(() -> app.getAppState().historyOrders.isEmpty(), 20000));
        assertTrue(AppRun.server().calls("verify_order2").size() > asked);
        AppRun.pass(1500);
        android.support.v7.widget.RecyclerView list = nearbyList(main.getWindow().getDecorView());
        assertEquals(0, list.getAdapter().getItemCount());
        View parent = (View) list.getParent();
        assertEquals(View.VISIBLE, parent.findViewById(R.id.no_nearby_order).getVisibility());
    }

    @Test
    public void c4_offerGrabbedFromTheList() throws Exception {
        StandInServer.Order o = customerOrder("business", "钱江新城");
        Main4Act main = offerShown("13811110014", o);
        shadowOf(AppRun.app()).grantPermissions(com.gallano.djdriver.util.PermissionUtil.permissions);
        nearbyList(main.getWindow().getDecorView()).getChildAt(0).findViewById(R.id.detail).performClick();
        OnGoingOrderDetailAct detail = next(OnGoingOrderDetailAct.class);
        assertTrue("grabbed", until(() -> detail.isFinishing(), 20000));
        assertTrue(o.driver == AppRun.server().driver("13811110014"));
        assertEquals("接单成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void c5_offerIgnoredFromTheList() throws Exception {
        StandInServer.Order o = customerOrder("business", "湖滨银泰");
        Main4Act main = offerShown("13811110015", o);
        final MainApp app = (MainApp) main.getApplication();
        nearbyList(main.getWindow().getDecorView()).getChildAt(0).findViewById(R.id.icon).performClick();
        android.app.AlertDialog confirm = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定返回不接单吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("ignored", until(() -> "已忽略".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertTrue(app.getAppState().historyOrders.isEmpty());
        assertEquals(AppRun.server().driver("13811110015").id, o.fields.getJSONArray("declined").getInt(0));
        assertEquals("WAITING", o.fields.getString("status"));
    }

    @Test
    public void c6_reservationHallListsTheWaitingOrders() throws Exception {
        StandInServer.Order o = customerOrder("business", "萧山国际机场");
        o.fields.put("order_time", System.currentTimeMillis() / 1000 + 3 * 3600);
        Main4Act main = login("13811110006");
        AppRun.pass(1000);
        main.findViewById(R.id.find_order_lay).performClick();
        com.gallano.djdriver.cui.FragAct hall = next(com.gallano.djdriver.cui.FragAct.class);
        // the hall lists every waiting order of the server; this one is among those the list holds
        assertTrue("listed", until(() -> {
            com.gallano.djdriver.cui.OrderPushYuyueFrag list = hallList(hall.getSupportFragmentManager());
            return list != null && list.displayOrders.stream().anyMatch(x -> x.order_id == o.id && "萧山国际机场".equals(x.startloc));
        }, 20000));
        StandInServer.Call asked = AppRun.server().calls("partner_view").stream()
                .filter(c -> "parking_waiting".equals(c.params.get("action"))).reduce((a, b) -> b).get();
        assertEquals(String.valueOf(AppRun.server().driver("13811110006").id), asked.params.get("userid"));
    }

    @Test
    public void c11_orderAddedForACustomerInFrontOfTheDriver() throws Exception {
        Main4Act main = login("13811110011");
        goOnDuty(main);
        main.findViewById(R.id.jiebanhuicheng).performClick();
        android.app.Dialog menu = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.add_order_layout).performClick();
        OrderAdd add = next(OrderAdd.class);
        final int sent = AppRun.server().calls("add_order").size();
        AppRun.pass(1000);
        click(add, R.id.sendOrder);
        assertEquals("请输入客户手机号", ShadowToast.getTextOfLatestToast());
        AppRun.pass(1000);
        type(add, R.id.customerPhone, "13900002222");
        click(add, R.id.sendOrder);
        assertTrue("added", until(() -> add.isFinishing(), 20000));
        assertEquals(sent + 1, AppRun.server().calls("add_order").size());
        assertEquals("补单成功", ShadowToast.getTextOfLatestToast());
        StandInServer.Driver d = AppRun.server().driver("13811110011");
        StandInServer.Order o = null;
        for (StandInServer.Order each : AppRun.server().orders.values()) {
            if (each.driver == d) {
                o = each;
            }
        }
        assertEquals("13900002222", o.fields.getString("mobile"));
        assertEquals("drunk", o.fields.getString("type"));
        assertEquals("budan2", o.fields.getString("order_agent"));
        assertTrue("working", until(() -> "WORKING".equals(d.status), 10000));
        Intent shown = shadowOf(AppRun.app()).getNextStartedActivity();
        while (shown != null && !shown.getComponent().getClassName().equals(OrderDetailAct.class.getName())) {
            shown = shadowOf(AppRun.app()).getNextStartedActivity();
        }
        assertTrue(shown.getBooleanExtra("order_add_act", false));
        assertEquals(String.valueOf(o.id), shown.getStringExtra("order_id"));
    }

    static com.gallano.djdriver.cui.OrderPushYuyueFrag hallList(android.support.v4.app.FragmentManager fm) {
        for (android.support.v4.app.Fragment f : fm.getFragments()) {
            if (f instanceof com.gallano.djdriver.cui.OrderPushYuyueFrag) {
                return (com.gallano.djdriver.cui.OrderPushYuyueFrag) f;
            }
            if (f != null && f.isAdded()) {
                com.gallano.djdriver.cui.OrderPushYuyueFrag inner = hallList(f.getChildFragmentManager());
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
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
