/*
 * Drives order jobs end to end: each test starts the app from the launcher, passes the agreement,
 * guide and password login, and optionally goes on duty. It then makes or offers orders at the
 * server and taps the screens a driver would. Robolectric does not run started services by itself,
 * so runServices plays the system's part, creating each service once and feeding it every intent
 * the app started. until runs those services on every poll. login keeps the main screen's
 * controller in mainController, which deliverToMain and the lifecycle tests use to bring Main4Act
 * back as the system would. Checks read both the app's state and the calls and orders the server
 * recorded.
 */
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
 * Receiving, grabbing and opening orders, each from the start: the launcher, login,
 * then the taps a driver makes; a customer's order made at the stand-in server reaches the app
 * through the push stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

    /**
     * Service controllers by class name, so a service started again gets the new intent on the
     * same instance, as on a device.
     */
    private final Map<String, ServiceController<? extends Service>> services =
            new HashMap<String, ServiceController<? extends Service>>();

    /**
     * Each test is a fresh start of the app, as in a new process: the static click guard begins
     * unset (the sandbox keeps statics between tests while the app clock starts again).
     */
    @org.junit.Before
    public void freshProcess() {
        // Clears the click guard's last click time before each test, so a tap at the start of a
        // test is not dropped as too close to one from an earlier test.
        org.robolectric.util.ReflectionHelpers.setStaticField(com.gallano.djdriver.util.ClickGuard.class, "lastClickTime", 0L);
    }

    /** Runs the services the app started (as the system does), each created once. */
    @SuppressWarnings("unchecked")
    void runServices() {
        // Drains the queue of started services; an intent without a component is skipped, since no
        // class can be built for it.
        Intent i;
        while ((i = shadowOf(AppRun.app()).getNextStartedService()) != null) {
            if (i.getComponent() == null) {
                continue;
            }
            String name = i.getComponent().getClassName();
            ServiceController<? extends Service> c = services.get(name);
            try {
                if (c == null) {
                    // The first intent for a class builds and creates the service; later intents
                    // reuse it, so onCreate runs once per class.
                    c = Robolectric.buildService((Class<? extends Service>) Class.forName(name), i).create();
                    services.put(name, c);
                }
            } catch (ClassNotFoundException e) {
                // A started class that cannot be loaded stops the test at once.
                throw new IllegalStateException(e);
            }
            // Every intent, including the one that created the service, is delivered through
            // onStartCommand.
            c.withIntent(i).startCommand(0, 0);
        }
    }

    /** Waits, running the app's services, until the condition holds. */
    boolean until(java.util.concurrent.Callable<Boolean> condition, long millis) {
        // The services are run before each check, so work the app hands to a service progresses
        // while the test waits.
        return AppRun.waitUntil(() -> {
            runServices();
            return condition.call();
        }, millis);
    }

    /** How long the driver looks at the guide (the voice player is made after two seconds there). */
    long guideTime = 100;

    /** First run, agreement, guide, password login: the main screen. */
    Main4Act login(String mobile) {
        StandInServer server = AppRun.server();
        // The driver is added only if the server has no driver with this mobile, so a test may add
        // one with its own settings first.
        if (server.driver(mobile) == null) {
            server.addDriver(mobile, "123456", "王师傅");
        }
        AppRun.launch();
        XieYiActivity agreement = next(XieYiActivity.class);
        click(agreement, R.id.bt_enter);
        GuideActivity guide = next(GuideActivity.class);
        ViewPager pages = (ViewPager) guide.findViewById(R.id.viewpage);
        // Jumps to page 7 of the guide without animation, then clicks every page child, so the one
        // holding the enter action is clicked whatever its index.
        pages.setCurrentItem(7, false);
        AppRun.pass(guideTime);
        for (int c = 0; c < pages.getChildCount(); c++) {
            pages.getChildAt(c).performClick();
        }
        Login login = next(Login.class);
        type(login, R.id.mobile_input, mobile);
        type(login, R.id.password_input, "123456");
        click(login, R.id.button_login);
        while (true) {
            // Each pass takes one queued activity start, failing after 20 s without one.
            assertTrue("main screen", AppRun.waitUntil(() -> shadowOf(AppRun.app()).peekNextStartedActivity() != null, 20000));
            Intent i = shadowOf(AppRun.app()).getNextStartedActivity();
            if (i.getComponent() != null && i.getComponent().getClassName().equals(Main4Act.class.getName())) {
                // Main4Act is built from its own intent and its controller kept, so later steps
                // can pause, resume or give it new intents.
                mainController = Robolectric.buildActivity(Main4Act.class, i).setup();
                break;
            }
            // Screens of the app opened on the way are started through AppRun; starts for other
            // packages are dropped.
            if (i.getComponent() != null && i.getComponent().getPackageName().equals(AppRun.app().getPackageName())) {
                AppRun.start(i);
            }
        }
        // Runs the services the login started before the main screen is handed back.
        runServices();
        return mainController.get();
    }

    /** The main screen's controller, to bring it back to the front as the system does. */
    ActivityController<Main4Act> mainController;

    /**
     * On duty (the on-duty job's own step, StationFrag.toggleOnline: the status set, then reported), until
     * the status holds at the app and the server (a report still under way from the login can
     * set it back, as it would on a device).
     */
    void goOnDuty(Main4Act main) {
        final MainApp app = (MainApp) main.getApplication();
        // The driver's mobile as the app holds it, used to look up the same driver at the server.
        final String mobile = app.getAppState().partner.mMobile;
        for (int i = 0; i < 5; i++) {
            // Each try does what the on-duty button does: set ONLINE in the app state, then start
            // BroadcastListenerService to report it.
            app.getAppState().setDriverStatus(app, "test", "ONLINE");
            app.startService(new Intent(app, com.gallano.djdriver.service.BroadcastListenerService.class)
                    .putExtra("driver_status", ""));
            // A try succeeds when the server reaches ONLINE within 20 s. Neither the app nor the
            // server may leave ONLINE in the 2 s after; the inner until returns true only if one
            // of them changed.
            if (until(() -> "ONLINE".equals(AppRun.server().driver(mobile).status), 20000)
                    && !until(() -> !"ONLINE".equals(app.getAppState().getDriverStatus())
                            || !"ONLINE".equals(AppRun.server().driver(mobile).status), 2000)) {
                return;
            }
        }
        // Five tries without a status that holds end the test.
        throw new AssertionError("on duty");
    }

    /** Brings Main4Act to the front with the intents the app started for it (pause, new intent, resume). */
    void deliverToMain() {
        Intent i;
        // Every queued start is taken; only those for Main4Act are delivered, each as a pause, a
        // new intent and a resume, the order the system uses for a running activity.
        while ((i = shadowOf(AppRun.app()).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(Main4Act.class.getName())) {
                mainController.pause().newIntent(i).resume();
            }
        }
        // Half a second for the screen to act on the intents it was given.
        AppRun.pass(500);
    }

    /**
     * A waiting order of the given type and start place, at a fixed position in the city, due now
     * in seconds, with a customer phone.
     */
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
        // The push connection count before login, so the wait below sees a connection this login
        // opened.
        final int connections = OrderCalls.pushConnections();
        final Main4Act main = login(mobile);
        goOnDuty(main);
        assertTrue("push connection", until(() -> OrderCalls.pushConnections() > connections, 20000));
        final MainApp app = (MainApp) main.getApplication();
        // offered again while the app has not kept it (a push sent as the connection settles can be lost)
        boolean kept = false;
        // Up to four offers. Each waits 5 s for the app's historyOrders to hold the offer; the
        // server must report at least one recipient each time.
        for (int i = 0; i < 4 && !kept; i++) {
            assertTrue(OrderCalls.offer(o) > 0);
            kept = until(() -> !app.getAppState().historyOrders.isEmpty(), 5000);
        }
        assertTrue("offer kept", kept);
        // The app asks for Main4Act when an offer arrives; delivering those intents shows the
        // offer list.
        deliverToMain();
        return main;
    }

    /** Taps the first offer of the list: its detail screen, once it has asked the server for the order's state. */
    OnGoingOrderDetailAct openOffer(Main4Act main) {
        android.support.v7.widget.RecyclerView list = nearbyList(main.getWindow().getDecorView());
        // Taps the detail area of the first row; the detail screen asks the server for the order's
        // state as it opens.
        list.getChildAt(0).findViewById(R.id.llDetail).performClick();
        OnGoingOrderDetailAct detail = next(OnGoingOrderDetailAct.class);
        // Grants the permissions the app's PermissionUtil asks for, so the grab is not stopped by
        // a permission request.
        shadowOf(AppRun.app()).grantPermissions(com.gallano.djdriver.util.PermissionUtil.permissions);
        return detail;
    }

    @Test
    public void c1_pushedOfferIsListedOnMyOrders() throws Exception {
        StandInServer.Order o = customerOrder("business", "西湖文化广场");
        Main4Act main = offerShown("13811110001", o);
        ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
        // The offer moves the main pager to page 1, where the offer list is.
        assertEquals(1, pager.getCurrentItem());
        android.support.v7.widget.RecyclerView list = nearbyList(main.getWindow().getDecorView());
        assertEquals(1, list.getAdapter().getItemCount());
        String shown = AppRun.texts(list);
        assertTrue(shown, shown.contains("西湖文化广场"));
        // The row shows the start place and 平台 as the order's source.
        assertTrue(shown, shown.contains("平台"));
        // The app confirms receipt to the server with a push_receive call carrying the order's id.
        assertTrue(AppRun.server().calls("push_receive").stream()
                .anyMatch(c -> String.valueOf(o.id).equals(c.params.get("order_id"))));
    }

    @Test
    public void c3_offerDetailGrabbedOpensTheOrder() throws Exception {
        StandInServer.Order o = customerOrder("business", "武林广场");
        // A fare table with a selected night row and a notice; the detail shows both once it has
        // loaded them.
        o.fields.put("prices", new org.json.JSONObject()
                .put("qb", new org.json.JSONArray().put(new org.json.JSONObject().put("time", "22:00-06:00").put("price", "58元").put("selected", true)))
                .put("notice", new org.json.JSONArray().put("超出10公里每公里加收3元")));
        Main4Act main = offerShown("13811110003", o);
        OnGoingOrderDetailAct detail = openOffer(main);
        // The detail polls the order's state with query_order calls.
        assertTrue("status poll", until(() -> !AppRun.server().calls("query_order").isEmpty(), 20000));
        assertTrue("fares shown", until(() -> AppRun.screen(detail).contains("超出10公里每公里加收3元"), 10000));
        String shownDetail = AppRun.screen(detail);
        assertTrue(shownDetail, shownDetail.contains("武林广场") && shownDetail.contains("58元"));
        click(detail, R.id.tv_action);
        // A successful grab closes the detail, with the success toast.
        assertTrue("grabbed", until(() -> detail.isFinishing(), 20000));
        assertEquals("接单成功", ShadowToast.getTextOfLatestToast());
        StandInServer.Driver d = AppRun.server().driver("13811110003");
        // The server hands the order to this driver, sets it to COMING, and the driver's status
        // then turns WORKING.
        assertTrue(o.driver == d);
        assertEquals("COMING", o.fields.getString("status"));
        assertTrue("working", until(() -> "WORKING".equals(d.status), 10000));
        Intent shown = shadowOf(AppRun.app()).getNextStartedActivity();
        // Skips queued starts until the order detail screen; it must carry the grabbed order's id.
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
        // Another driver takes the order at the server after the detail has opened; the grab tap
        // then gets the server's refusal.
        o.driver = AppRun.server().addDriver("13811119004", "123456", "李师傅");
        o.fields.put("status", "COMING");
        click(detail, R.id.tv_action);
        assertTrue("closed", until(() -> detail.isFinishing(), 20000));
        assertEquals("手慢了，订单已被其他司机抢走", ShadowToast.getTextOfLatestToast());
        // The refused order is asked for once only: a taken order is not grabbed again.
        assertEquals(1, AppRun.server().calls("grab_order").stream()
                .filter(c -> c.params.get("orderid").equals(String.valueOf(o.id))).count());
    }

    @Test
    public void c3_grabAnsweredBusyIsSentAgainUntilTaken() throws Exception {
        StandInServer.Order o = customerOrder("business", "城站火车站");
        // The server answers busy to the first two grabs, so three grab_order calls are expected:
        // two busy replies, then the grab that takes it.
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
        // The customer cancels while the app is in front; nothing tells the app until it comes
        // back.
        o.fields.put("status", "CANCEL");
        // verify_order2 calls before the app goes to the background, so the check below sees a new
        // one made on the way back.
        final int asked = AppRun.server().calls("verify_order2").size();
        // Main4Act goes through the full background-and-back lifecycle, which makes it check its
        // held offers with the server.
        mainController.pause().stop().restart().start().resume();
        assertTrue("dropped", until(() -> app.getAppState().historyOrders.isEmpty(), 20000));
        assertTrue(AppRun.server().calls("verify_order2").size() > asked);
        // Time for the list to redraw; then it must be empty and show the no-offers view next to
        // it.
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
        // The row's detail button opens the detail screen, which grabs by itself; no tap on the
        // detail is made.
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
        // The row's icon asks to ignore the offer; the confirm dialog text is checked before the
        // positive button.
        nearbyList(main.getWindow().getDecorView()).getChildAt(0).findViewById(R.id.icon).performClick();
        android.app.AlertDialog confirm = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定返回不接单吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("ignored", until(() -> "已忽略".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertTrue(app.getAppState().historyOrders.isEmpty());
        // The server notes this driver's id first in the order's declined list, and the order
        // stays WAITING for others.
        assertEquals(AppRun.server().driver("13811110015").id, o.fields.getJSONArray("declined").getInt(0));
        assertEquals("WAITING", o.fields.getString("status"));
    }

    @Test
    public void c6_reservationHallListsTheWaitingOrders() throws Exception {
        StandInServer.Order o = customerOrder("business", "萧山国际机场");
        // Due three hours ahead, so the order is a reservation the hall lists.
        o.fields.put("order_time", System.currentTimeMillis() / 1000 + 3 * 3600);
        Main4Act main = login("13811110006");
        // A second for the main screen to settle before the hall is opened.
        AppRun.pass(1000);
        main.findViewById(R.id.find_order_lay).performClick();
        com.gallano.djdriver.cui.FragAct hall = next(com.gallano.djdriver.cui.FragAct.class);
        // the hall lists every waiting order of the server; this one is among those the list holds
        assertTrue("listed", until(() -> {
            com.gallano.djdriver.cui.OrderPushYuyueFrag list = hallList(hall.getSupportFragmentManager());
            return list != null && list.displayOrders.stream().anyMatch(x -> x.order_id == o.id && "萧山国际机场".equals(x.startloc));
        }, 20000));
        // The last partner_view call with action parking_waiting must carry this driver's id as
        // userid.
        StandInServer.Call asked = AppRun.server().calls("partner_view").stream()
                .filter(c -> "parking_waiting".equals(c.params.get("action"))).reduce((a, b) -> b).get();
        assertEquals(String.valueOf(AppRun.server().driver("13811110006").id), asked.params.get("userid"));
    }

    @Test
    public void c11_orderAddedForACustomerInFrontOfTheDriver() throws Exception {
        Main4Act main = login("13811110011");
        goOnDuty(main);
        // jiebanhuicheng opens the order menu dialog, whose add-order row opens OrderAdd.
        main.findViewById(R.id.jiebanhuicheng).performClick();
        android.app.Dialog menu = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.add_order_layout).performClick();
        OrderAdd add = next(OrderAdd.class);
        // add_order calls so far, so exactly one more is expected after the good submit.
        final int sent = AppRun.server().calls("add_order").size();
        // Each pause between taps keeps the click guard from dropping the next tap.
        AppRun.pass(1000);
        click(add, R.id.sendOrder);
        // Submitting with no customer phone is refused on the form with a toast.
        assertEquals("请输入客户手机号", ShadowToast.getTextOfLatestToast());
        AppRun.pass(1000);
        type(add, R.id.customerPhone, "13900002222");
        click(add, R.id.sendOrder);
        assertTrue("added", until(() -> add.isFinishing(), 20000));
        assertEquals(sent + 1, AppRun.server().calls("add_order").size());
        assertEquals("补单成功", ShadowToast.getTextOfLatestToast());
        StandInServer.Driver d = AppRun.server().driver("13811110011");
        StandInServer.Order o = null;
        // The driver's order is the one the server gave to this driver; the last such order found
        // wins.
        for (StandInServer.Order each : AppRun.server().orders.values()) {
            if (each.driver == d) {
                o = each;
            }
        }
        assertEquals("13900002222", o.fields.getString("mobile"));
        // An order added this way is a drunk order with order_agent budan2.
        assertEquals("drunk", o.fields.getString("type"));
        assertEquals("budan2", o.fields.getString("order_agent"));
        assertTrue("working", until(() -> "WORKING".equals(d.status), 10000));
        Intent shown = shadowOf(AppRun.app()).getNextStartedActivity();
        while (shown != null && !shown.getComponent().getClassName().equals(OrderDetailAct.class.getName())) {
            shown = shadowOf(AppRun.app()).getNextStartedActivity();
        }
        // The detail intent marks that it came from the add form and carries the new order's id.
        assertTrue(shown.getBooleanExtra("order_add_act", false));
        assertEquals(String.valueOf(o.id), shown.getStringExtra("order_id"));
        // The detail screen is built by hand from the queued intent, since nothing else starts it
        // here.
        OrderDetailAct detail = Robolectric.buildActivity(OrderDetailAct.class, shown).setup().get();
        // the detail shows the order's number
        String number = "NO" + o.id;
        assertTrue(AppRun.screen(detail), until(() -> AppRun.screen(detail).contains(number), 20000));
    }

    @Test
    public void c11_orderAddedKeepsTheTimeShownAfterAPastPickIsRefused() throws Exception {
        Main4Act main = login("13811110031");
        goOnDuty(main);
        main.findViewById(R.id.jiebanhuicheng).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.add_order_layout).performClick();
        OrderAdd add = next(OrderAdd.class);
        AppRun.pass(1000);
        // the start time picked as it opens: now
        click(add, R.id.appointedTime);
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.pass(1000);
        String shown = ((android.widget.TextView) add.findViewById(R.id.appointedTime)).getText().toString();
        // then an earlier time, which the form refuses
        click(add, R.id.appointedTime);
        android.app.AlertDialog picker = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // The picker's custom view holds a row of three NumberPickers: month, day and hour in that
        // order.
        android.view.ViewGroup row = (android.view.ViewGroup) ((android.view.ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0);
        android.widget.NumberPicker month = (android.widget.NumberPicker) row.getChildAt(0);
        android.widget.NumberPicker day = (android.widget.NumberPicker) row.getChildAt(1);
        android.widget.NumberPicker hour = (android.widget.NumberPicker) row.getChildAt(2);
        // Goes one hour back, or one day back if the hour is 0, or one month back if it is also
        // the first day, so the pick is always earlier than now.
        if (hour.getValue() > 0) {
            hour.setValue(hour.getValue() - 1);
        } else if (day.getValue() > 1) {
            day.setValue(day.getValue() - 1);
        } else {
            month.setValue(month.getValue() - 1);
        }
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.pass(100);
        assertEquals("预约出发时间不能小于当前时间，请重新选择", ShadowToast.getTextOfLatestToast());
        // The refused pick leaves the time shown before unchanged.
        assertEquals(shown, ((android.widget.TextView) add.findViewById(R.id.appointedTime)).getText().toString());
        AppRun.pass(1000);
        type(add, R.id.customerPhone, "13900002233");
        click(add, R.id.sendOrder);
        assertTrue("added", until(() -> add.isFinishing(), 20000));
        StandInServer.Order o = ownOrder(AppRun.server().driver("13811110031"));
        // The order time sent is within ten minutes of now, so the refused earlier time did not
        // reach the server.
        assertTrue(o.fields.getLong("order_time") > System.currentTimeMillis() / 1000 - 600);
    }

    /** A position fix with an address, as the location client gives it. */
    static void at(double lat, double lng, String address) {
        // Sets the fix the location client will report, with an address and the city.
        com.amap.api.location.AMapLocationClient.setTestLocation(lat, lng, 10f, 0f, address, "杭州市");
        AppRun.pass(100);
    }

    /** Waits until the app has taken the position fix (the forms start from it). */
    static void located(android.app.Activity a) {
        final MainApp app = (MainApp) a.getApplication();
        // The app has a fix once its driver position's latitude is above 1, so a latitude of 0
        // does not count.
        assertTrue("located", AppRun.waitUntil(() -> app.getAppState().getDriverGeo().mLatitude > 1, 20000));
    }

    /** Waits until the Station has taken the driver's partner_config (its flags and help time). */
    static void configured(android.app.Activity a, java.util.concurrent.Callable<Boolean> taken) {
        assertTrue("configured", AppRun.waitUntil(taken, 20000));
        // Half a second more after the condition holds, for the screens to use the config.
        AppRun.pass(500);
    }

    /** On the place search the form opened: types the query and taps the first place found. */
    static void pickPlace(String query) {
        com.gallano.djdriver.activity.LocationSelectAMapActivity select =
                next(com.gallano.djdriver.activity.LocationSelectAMapActivity.class);
        // The search bar opens the search field; the query is typed into it and the results list
        // is polled.
        click(select, R.id.searchBar);
        type(select, R.id.searchEditText, query);
        android.widget.ListView found = (android.widget.ListView) select.findViewById(R.id.searchListView);
        assertTrue("places found", AppRun.waitUntil(() -> found.getAdapter() != null && found.getAdapter().getCount() > 0, 10000));
        // The first result is picked as a tap on its row; the form the search came from then gets
        // the place.
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        AppRun.pass(500);
    }

    static void place(String title, double lat, double lng) {
        // A place the search will find, named by title, at the given position, in the city.
        com.amap.api.services.core.PoiItem poi = new com.amap.api.services.core.PoiItem("p" + title,
                new com.amap.api.services.core.LatLonPoint(lat, lng), title, "西湖区");
        poi.setCityName("杭州市");
        com.amap.api.services.poisearch.PoiSearch.addTestPoi(poi);
    }

    /** The row views of a list, made by its adapter (header rows left out). */
    static View row(android.widget.ListView list, int i) {
        // Adapter positions count header rows, so the index is shifted past them.
        int at = list.getHeaderViewsCount() + i;
        return list.getAdapter().getView(at, null, list);
    }

    /**
     * The order the server gave to this driver: the last such order found, or null if there is
     * none.
     */
    static StandInServer.Order ownOrder(StandInServer.Driver d) {
        StandInServer.Order o = null;
        for (StandInServer.Order each : AppRun.server().orders.values()) {
            if (each.driver == d) {
                o = each;
            }
        }
        return o;
    }

    /** The order detail screen the app opened last, skipping the others. */
    static Intent detailStarted() {
        // Starts of other screens are taken off the queue and dropped; null if no order detail
        // start is queued.
        Intent shown = shadowOf(AppRun.app()).getNextStartedActivity();
        while (shown != null && !shown.getComponent().getClassName().equals(OrderDetailAct.class.getName())) {
            shown = shadowOf(AppRun.app()).getNextStartedActivity();
        }
        return shown;
    }

    @Test
    public void c7_orderThePlatformAssignedIsTakenOnFromItsDetail() throws Exception {
        // The driver is added before login so the order can be assigned to them first.
        StandInServer.Driver d = AppRun.server().addDriver("13811110007", "123456", "陈师傅");
        StandInServer.Order o = customerOrder("drunk", "南山路");
        o.driver = d;
        o.fields.put("status", "COMING");
        // The order is COMING, assigned to this driver and needing the driver's confirm, as when
        // the platform assigns it.
        o.fields.put("need_confirm", true);
        Main4Act main = login("13811110007");
        click(main, R.id.tab_order);
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) main.findViewById(R.id.orderListPager);
        AppRun.pass(500);
        View v = pager.findViewById(R.id.list_view);
        // The list may be wrapped in a pull-to-refresh view; the inner ListView is used either
        // way.
        android.widget.ListView list = v instanceof com.handmark.pulltorefresh.library.PullToRefreshListView
                ? ((com.handmark.pulltorefresh.library.PullToRefreshListView) v).getRefreshableView() : (android.widget.ListView) v;
        // Waits for more adapter rows than header and footer rows, that is at least one order row.
        assertTrue("held order listed", AppRun.waitUntil(() -> list.getAdapter() != null
                && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount(), 20000));
        // Drains the starts queued so far, so the loop below reacts only to the tap's start.
        while (shadowOf(AppRun.app()).getNextStartedActivity() != null) {
            // screens the start opened before
        }
        int at = list.getHeaderViewsCount();
        // Taps the first order row up to 20 times, each time waiting a second, until a start is
        // queued.
        for (int i = 0; i < 20 && shadowOf(AppRun.app()).peekNextStartedActivity() == null; i++) {
            list.performItemClick(list.getAdapter().getView(at, null, list), at, 0);
            AppRun.waitUntil(() -> shadowOf(AppRun.app()).peekNextStartedActivity() != null, 1000);
        }
        OrderDetailAct detail = next(OrderDetailAct.class);
        // The detail shows an AlertDialog titled 指派订单 for the assigned order; the wait needs it
        // showing with that title.
        assertTrue("dispatch dialog", AppRun.waitUntil(() -> {
            android.app.AlertDialog a = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
            return a != null && a.isShowing() && "指派订单".equals(String.valueOf(shadowOf(a).getTitle()));
        }, 20000));
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(String.valueOf(shadowOf(dialog).getMessage()).contains("给您指派了一个新订单"));
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("taken on", AppRun.waitUntil(() -> !dialog.isShowing(), 20000));
        // Confirming sends push_receive; the last one under this driver's token must carry this
        // order's id.
        assertEquals(String.valueOf(o.id), AppRun.server().calls("push_receive").stream()
                .filter(c -> d.token.equals(c.params.get("uid"))).reduce((a, b) -> b).get().params.get("order_id"));
        // The server clears need_confirm and adds confirmed to the order's record.
        assertEquals(false, o.fields.getBoolean("need_confirm"));
        assertTrue(o.record.containsKey("confirmed"));
    }

    @Test
    public void c8_customersOrderDispatchedToThePlatform() throws Exception {
        // The fix is set before login, so the form starts from this position and address.
        at(30.2741, 120.1551, "武林门");
        Main4Act main = login("13811110008");
        located(main);
        AppRun.pass(1000);
        click(main, R.id.title_left_text);
        com.gallano.djdriver.activity.SendOrderAct form = next(com.gallano.djdriver.activity.SendOrderAct.class);
        // The form's time starts at 现在出发.
        assertEquals("现在出发", ((android.widget.TextView) form.findViewById(R.id.time)).getText().toString());
        // The phone is typed with spaces; the server must receive it without them.
        type(form, R.id.header_contact_edit, "139 0000 3333");
        click(form, R.id.signin_btn);
        assertTrue("dispatched", AppRun.waitUntil(form::isFinishing, 20000));
        assertEquals("下单成功", ShadowToast.getTextOfLatestToast());
        StandInServer.Driver d = AppRun.server().driver("13811110008");
        StandInServer.Order o = null;
        for (StandInServer.Order each : AppRun.server().orders.values()) {
            // The dispatched order is found by agent_id, the id of the driver who made it.
            if (each.fields.optInt("agent_id") == d.id) {
                o = each;
            }
        }
        assertEquals("13900003333", o.fields.getString("mobile"));
        assertEquals("武林门", o.fields.getString("startloc"));
        assertEquals(30.2741, o.fields.getDouble("latitude"), 1e-6);
        assertEquals("1", o.fields.getString("taxi_num"));
        // The order is for one car, marked as made from the driver app, and waits for a driver.
        assertEquals("djdriver", o.fields.getString("sub_create_from"));
        assertEquals("WAITING", o.fields.getString("status"));
        // After the form closes, the record list opens with the new order's row as waiting.
        com.gallano.djdriver.activity.SendOrderRecordAct records = next(com.gallano.djdriver.activity.SendOrderRecordAct.class);
        android.widget.ListView list = (android.widget.ListView) records.findViewById(R.id.zteListView);
        assertTrue("listed", AppRun.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount(), 20000));
        assertTrue(AppRun.texts(row(list, 0)).contains("等待接单"));
    }

    @Test
    public void c9_dispatchedOrderListedAndCancelled() throws Exception {
        StandInServer.Driver d = AppRun.server().addDriver("13811110009", "123456", "周师傅");
        StandInServer.Order o = customerOrder("drunk", "龙翔桥");
        long now = System.currentTimeMillis() / 1000;
        // The order carries this driver's id as agent, can be cancelled, and has its creation time
        // and a matching YMD date, so the driver's record list shows it.
        o.fields.put("agent_id", d.id).put("sub_create_from", "djdriver").put("can_cancel", true)
                .put("push_type", "all").put("time", now)
                .put("YMD", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(now * 1000)));
        Main4Act main = login("13811110009");
        AppRun.pass(1000);
        click(main, R.id.sendorder_check);
        com.gallano.djdriver.activity.SendOrderRecordAct records = next(com.gallano.djdriver.activity.SendOrderRecordAct.class);
        android.widget.ListView list = (android.widget.ListView) records.findViewById(R.id.zteListView);
        assertTrue("listed", AppRun.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount(), 20000));
        View first = row(list, 0);
        assertTrue(AppRun.texts(first).contains("等待接单"));
        // The last user_view call is the list request: action view_order with this driver's id as
        // userid.
        StandInServer.Call asked = AppRun.server().calls("user_view").stream().reduce((a, b) -> b).get();
        assertEquals("view_order", asked.params.get("action"));
        assertEquals(String.valueOf(d.id), asked.params.get("userid"));
        first.findViewById(R.id.tv_cancel).performClick();
        AppRun.pass(200);
        // Cancelling goes through a confirm dialog; the server then sets the order to CANCEL.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue("cancelled", AppRun.waitUntil(() -> "订单已取消".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertEquals("CANCEL", o.fields.getString("status"));
        // The list is loaded again and the first row now shows the cancelled state.
        assertTrue("list again", AppRun.waitUntil(() -> AppRun.texts(row(list, 0)).contains("订单取消"), 20000));
    }

    @Test
    public void c10_openOrderMenuAsksForHelpAndRefreshEndsIt() throws Exception {
        StandInServer.Driver d = AppRun.server().addDriver("13811110010", "123456", "吴师傅");
        // A help protection time of 5 minutes and the errand feature switched on, both read by the
        // Station at login.
        d.config.put("help_timeout_mins", 5);
        example.server.DutyCalls.duty(d).hasPaotui = true;
        Main4Act main = login("13811110010");
        // Waits until the app state has the 5 minutes and the errand flag, so the menu below shows
        // the errand row.
        configured(main, () -> ((MainApp) main.getApplication()).getAppState().helpTimeoutMins == 5
                && com.gallano.djdriver.util.ConfigPrefs.getHasPaotui(main));
        AppRun.pass(1000);
        main.findViewById(R.id.jiebanhuicheng).performClick();
        android.app.Dialog menu = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Opening the menu asks the server for help: a partner_geo call from this driver with
        // do_help set to 1.
        assertTrue("help asked", AppRun.waitUntil(() -> AppRun.server().calls("partner_geo").stream()
                .anyMatch(c -> d.token.equals(c.params.get("uid")) && "1".equals(c.params.get("do_help"))), 10000));
        // the countdown runs from the help protection time
        assertTrue(AppRun.waitUntil(() -> ((android.widget.TextView) menu.findViewById(R.id.countdown_text)).getText().toString().startsWith("04\""), 5000));
        assertTrue(menu.isShowing());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.add_order_layout).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.paotui_order_layout).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.scan_order_layout).getVisibility());
        // The refresh row ends the help time with a cancel_help call and closes the menu.
        menu.findViewById(R.id.refresh_order_layout).performClick();
        assertTrue("help ended", AppRun.waitUntil(() -> AppRun.server().calls("partner_geo").stream()
                .anyMatch(c -> d.token.equals(c.params.get("uid")) && "1".equals(c.params.get("cancel_help"))), 10000));
        assertTrue("closed", AppRun.waitUntil(() -> !menu.isShowing(), 10000));
    }

    @Test
    public void c12_errandOrderCreatedFromTheMenu() throws Exception {
        StandInServer.Driver d = AppRun.server().addDriver("13811110012", "123456", "郑师傅");
        example.server.DutyCalls.duty(d).hasPaotui = true;
        // Two errand categories; the one at list index 1 has key 4.
        d.config.put("paotui_cats", new org.json.JSONArray()
                .put(new org.json.JSONObject().put("k", 3).put("v", "文件"))
                .put(new org.json.JSONObject().put("k", 4).put("v", "鲜花")));
        at(30.2741, 120.1551, "武林门");
        // The place the search will find when the form's destination is picked.
        place("西溪湿地", 30.2700, 120.0600);
        Main4Act main = login("13811110012");
        // Waits until the app has its config items and the errand flag, so the menu has the errand
        // row.
        configured(main, () -> ((MainApp) main.getApplication()).getAppState().configItems != null
                && com.gallano.djdriver.util.ConfigPrefs.getHasPaotui(main));
        located(main);
        goOnDuty(main);
        main.findViewById(R.id.jiebanhuicheng).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.paotui_order_layout).performClick();
        com.gallano.djdriver.activity.PaotuiOrder form = next(com.gallano.djdriver.activity.PaotuiOrder.class);
        AppRun.pass(1000);
        type(form, R.id.sender_phone, "13900005555");
        type(form, R.id.receiver_phone, "13900006666");
        click(form, R.id.receiver_address);
        pickPlace("西溪");
        String destination = ((android.widget.TextView) form.findViewById(R.id.receiver_address)).getText().toString();
        // The destination text starts with the picked place's title followed by a dash.
        assertTrue(destination, destination.startsWith("西溪湿地-"));
        AppRun.pass(1000);
        click(form, R.id.goods_type);
        android.app.AlertDialog cats = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // Picking category index 1 sends its key 4 as parking_id.
        shadowOf(cats).clickOnItem(1);
        type(form, R.id.weight, "2公斤");
        AppRun.pass(1000);
        click(form, R.id.submit);
        assertTrue("added", until(form::isFinishing, 20000));
        assertEquals("补单成功", ShadowToast.getTextOfLatestToast());
        StandInServer.Order o = ownOrder(d);
        // The server stores it as an errand order with the sender's and receiver's phones, the
        // destination at the picked place's latitude, the weight and the budan2 agent.
        assertEquals("paotui", o.fields.getString("type"));
        assertEquals("13900005555", o.fields.getString("mobile"));
        assertEquals("13900006666", o.fields.getString("order_dd_phone"));
        assertEquals(destination, o.fields.getString("m_destination"));
        assertEquals(30.27, Double.parseDouble(o.fields.getString("m_destination_lat")), 1e-6);
        assertEquals("4", o.fields.getString("parking_id"));
        assertEquals("2公斤", o.fields.getString("weight"));
        assertEquals("budan2", o.fields.getString("order_agent"));
        // The app then opens the new order's detail.
        assertEquals(String.valueOf(o.id), detailStarted().getStringExtra("order_id"));
    }

    @Test
    public void c13_scanToOrderCodeOfTheShortTripMenu() throws Exception {
        StandInServer.Driver d = AppRun.server().addDriver("13811110013", "123456", "冯师傅");
        // The short-trip feature and a 20-minute help time; the menu then has the shortcut row.
        d.config.put("has_duantu", true);
        d.config.put("help_timeout_mins", 20);
        Main4Act main = login("13811110013");
        configured(main, () -> ((MainApp) main.getApplication()).getAppState().helpTimeoutMins == 20
                && com.gallano.djdriver.util.ConfigPrefs.getHasDuantu(main));
        AppRun.pass(1000);
        main.findViewById(R.id.jiebanhuicheng).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.shortcut_layout).performClick();
        Intent opened = shadowOf(AppRun.app()).getNextStartedActivity();
        // Skips queued starts until OrderXDMAct; the code screen is built by hand from that
        // intent.
        while (!opened.getComponent().getClassName().equals(com.gallano.djdriver.hongbao.OrderXDMAct.class.getName())) {
            opened = shadowOf(AppRun.app()).getNextStartedActivity();
        }
        ActivityController<com.gallano.djdriver.hongbao.OrderXDMAct> codeCtl =
                Robolectric.buildActivity(com.gallano.djdriver.hongbao.OrderXDMAct.class, opened).setup();
        com.gallano.djdriver.hongbao.OrderXDMAct code = codeCtl.get();
        android.widget.ImageView qr = (android.widget.ImageView) code.findViewById(R.id.ewm);
        // The QR code is drawn when it holds a bitmap; its decoded content must name this driver
        // and the short-trip source.
        assertTrue("code shown", AppRun.waitUntil(() -> qr.getDrawable() instanceof android.graphics.drawable.BitmapDrawable, 20000));
        assertEquals("https://m.service.example/m/xdm.php?partner_id=" + d.id + "&source=duantu", PromotionJobsTest.decode(qr));
        assertTrue(AppRun.screen(code).contains("为报单保护时间"));
        // cancel_help calls before the screen goes, so the wait can see a new one.
        int ended = (int) AppRun.server().calls("partner_geo").stream()
                .filter(c -> "1".equals(c.params.get("cancel_help")) && d.token.equals(c.params.get("uid"))).count();
        // leaving the code ends the help time
        code.finish();
        // Finishing and destroying the screen ends the help time with one more cancel_help call.
        codeCtl.pause().stop().destroy();
        assertTrue("help ended", AppRun.waitUntil(() -> AppRun.server().calls("partner_geo").stream()
                .filter(c -> "1".equals(c.params.get("cancel_help")) && d.token.equals(c.params.get("uid"))).count() > ended, 10000));
    }

    @Test
    public void g5_orderCodeFromThePromotionHub() throws Exception {
        StandInServer.Driver d = AppRun.server().addDriver("13811110025", "123456", "褚师傅");
        Main4Act main = login("13811110025");
        click(main, R.id.tab_more);
        // The condition is always false: this lets a second of app time pass, and the result is
        // ignored.
        AppRun.waitUntil(() -> false, 1000);
        click(main, R.id.income_records);
        com.gallano.djdriver.cui.FragAct hub = next(com.gallano.djdriver.cui.FragAct.class);
        // The hub fills from a tg call; the wait's result is not asserted, and half a second more
        // lets it draw.
        AppRun.waitUntil(() -> AppRun.server().calls("tg").stream().anyMatch(c -> d.token.equals(c.params.get("uid"))), 10000);
        AppRun.pass(500);
        click(hub, R.id.tv_order_xdm);
        com.gallano.djdriver.hongbao.OrderXDMAct code = next(com.gallano.djdriver.hongbao.OrderXDMAct.class);
        android.widget.ImageView qr = (android.widget.ImageView) code.findViewById(R.id.ewm);
        assertTrue("code shown", AppRun.waitUntil(() -> qr.getDrawable() instanceof android.graphics.drawable.BitmapDrawable, 20000));
        // From the hub, the code carries the driver's id with no source.
        assertEquals("https://m.service.example/m/xdm.php?partner_id=" + d.id, PromotionJobsTest.decode(qr));
        assertTrue(AppRun.screen(code).contains("扫码开单"));
    }

    /** The 补单 form of the more tab, for a driver on duty, with the amount and the customer's phone typed. */
    private com.gallano.djdriver.activity.MakeOrder makeOrderForm(StandInServer.Driver d, String clientPhone) throws Exception {
        // The fix is set before login, so the form has a start place.
        at(30.2741, 120.1551, "武林门");
        Main4Act main = login(d.mobile);
        located(main);
        goOnDuty(main);
        click(main, R.id.tab_more);
        AppRun.waitUntil(() -> false, 1000);
        click(main, R.id.order);
        com.gallano.djdriver.activity.MakeOrder form = next(com.gallano.djdriver.activity.MakeOrder.class);
        // A second before typing keeps the click guard from dropping the form's taps.
        AppRun.pass(1000);
        type(form, R.id.create_order_amount, "88");
        type(form, R.id.client_phone, clientPhone);
        return form;
    }

    /**
     * Picks the order time an hour back, or with later an hour on (a day or month back or on where
     * the hour is the day's first or last).
     */
    private static void pickOrderTime(com.gallano.djdriver.activity.MakeOrder form, boolean later) {
        // The picker's custom view holds month, day and hour pickers in that order, as on the add
        // form.
        click(form, R.id.order_time);
        android.app.AlertDialog picker = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        android.view.ViewGroup row = (android.view.ViewGroup) ((android.view.ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0);
        android.widget.NumberPicker month = (android.widget.NumberPicker) row.getChildAt(0);
        android.widget.NumberPicker day = (android.widget.NumberPicker) row.getChildAt(1);
        android.widget.NumberPicker hour = (android.widget.NumberPicker) row.getChildAt(2);
        // Earlier means an hour back, or a day back at hour 0, or a month back on the first day.
        if (!later && hour.getValue() > 0) {
            hour.setValue(hour.getValue() - 1);
        } else if (!later) {
            if (day.getValue() > 1) day.setValue(day.getValue() - 1); else month.setValue(month.getValue() - 1);
        } else if (hour.getValue() < 23) {
            hour.setValue(hour.getValue() + 1);
        } else {
            if (month.getValue() < 12) month.setValue(month.getValue() + 1); else day.setValue(day.getValue() + 1);
        }
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.pass(1000);
    }

    @Test
    public void c14_orderMadeFromTheMoreTab() throws Exception {
        StandInServer.Driver d = AppRun.server().addDriver("13811110024", "123456", "卫师傅");
        com.gallano.djdriver.activity.MakeOrder form = makeOrderForm(d, "13900007777");
        // the order was an hour ago (a time picked must lie in the past)
        pickOrderTime(form, false);
        click(form, R.id.submit_order_button);
        assertTrue("made", until(form::isFinishing, 20000));
        assertEquals("补单成功", ShadowToast.getTextOfLatestToast());
        StandInServer.Order o = ownOrder(d);
        assertEquals("13900007777", o.fields.getString("mobile"));
        // The typed amount is stored as one_origin, and the order time sent is in the past.
        assertEquals("88", o.fields.getString("one_origin"));
        assertTrue(o.fields.getLong("order_time") < System.currentTimeMillis() / 1000);
        assertEquals(String.valueOf(o.id), detailStarted().getStringExtra("order_id"));
    }

    @Test
    public void c14_laterTimeRefusedAfterAGoodOneKeepsTheGoodOne() throws Exception {
        StandInServer.Driver d = AppRun.server().addDriver("13811110034", "123456", "毛师傅");
        com.gallano.djdriver.activity.MakeOrder form = makeOrderForm(d, "13900007778");
        // first an hour ago, which is taken; then an hour on, which is refused
        pickOrderTime(form, false);
        pickOrderTime(form, true);
        // The later pick is refused with a toast; the submit then sends the earlier time picked
        // first.
        assertEquals("订单时间不能大于当前时间，请重新选择", ShadowToast.getTextOfLatestToast());
        click(form, R.id.submit_order_button);
        assertTrue("made", until(form::isFinishing, 20000));
        assertTrue(ownOrder(d).fields.getLong("order_time") < System.currentTimeMillis() / 1000);
    }

    @Test
    public void c15_frequentContactAddedAndPickedIntoTheOrderForm() throws Exception {
        StandInServer.Driver d = AppRun.server().addDriver("13811110016", "123456", "蒋师傅");
        at(30.2741, 120.1551, "武林门");
        place("湖滨银泰in77", 30.2590, 120.1650);
        Main4Act main = login("13811110016");
        located(main);
        goOnDuty(main);
        main.findViewById(R.id.jiebanhuicheng).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.add_order_layout).performClick();
        OrderAdd add = next(OrderAdd.class);
        AppRun.pass(1000);
        click(add, R.id.contacts);
        // The start intent is kept, since the contacts result must be given back against it below.
        Intent forContacts = shadowOf(AppRun.app()).peekNextStartedActivity();
        ActivityController<com.gallano.djdriver.activity.FrequentContactsAct> contactsCtl =
                Robolectric.buildActivity(com.gallano.djdriver.activity.FrequentContactsAct.class, shadowOf(AppRun.app()).getNextStartedActivity()).setup();
        com.gallano.djdriver.activity.FrequentContactsAct contacts = contactsCtl.get();
        // No contacts yet, so the empty view shows first.
        assertTrue("empty list", AppRun.waitUntil(() -> contacts.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE, 10000));
        AppRun.pass(1000);
        click(contacts, R.id.add_contacts);
        com.gallano.djdriver.activity.AddContacts form = next(com.gallano.djdriver.activity.AddContacts.class);
        type(form, R.id.cname, "银泰花店");
        type(form, R.id.cphoneno, "13900008888");
        AppRun.pass(1000);
        click(form, R.id.caddress);
        pickPlace("银泰");
        AppRun.pass(1000);
        click(form, R.id.cadd_contact);
        assertTrue("saved", AppRun.waitUntil(form::isFinishing, 10000));
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // The server keeps the contact with its name, phone and the picked place's latitude
        // written as 30.259.
        org.json.JSONObject kept = example.server.OrderCalls.contacts(d).getJSONObject(0);
        assertEquals("银泰花店", kept.getString("name"));
        assertEquals("13900008888", kept.getString("mobile"));
        assertEquals("30.259", kept.getString("latitude"));
        // A pause and resume makes the contacts screen load its list again.
        contactsCtl.pause().resume();
        android.widget.ListView list = (android.widget.ListView) contacts.findViewById(R.id.list_researd_favorite);
        assertTrue("listed", AppRun.waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 1, 10000));
        AppRun.pass(1000);
        row(list, 0).findViewById(R.id.selectView).performClick();
        assertTrue(contacts.isFinishing());
        // The result the contacts screen set is handed to the add form, which fills the caller
        // phone from it.
        shadowOf(add).receiveResult(forContacts, android.app.Activity.RESULT_OK, shadowOf(contacts).getResultIntent());
        assertEquals("13900008888", ((android.widget.TextView) add.findViewById(R.id.delegateCallerPhone)).getText().toString());
    }

    @Test
    public void c16_offerIsSpokenThenItsAlertSoundLoops() throws Exception {
        // Every media source is given a length of 1000 ms and no preparing delay, so the alert
        // sound ends and can play again within the test.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        StandInServer.Order o = customerOrder("business", "西湖文化广场");
        at(30.2475, 120.15, "凤起路"); // 0.0225° south of the customer: 2.5 km
        int before = com.baidu.tts.sample.BaiDuPlayer.getIntance().spokenTexts().size();
        // The voice player is made only after two seconds on the guide, so the guide is kept for
        // 2.5 s here.
        guideTime = 2500;
        Main4Act main = offerShown("13811110026", o);
        final MainApp app = (MainApp) main.getApplication();
        assertTrue("spoken", AppRun.waitUntil(() -> com.baidu.tts.sample.BaiDuPlayer.getIntance().spokenTexts().size() > before, 10000));
        // The first text spoken since the count taken above ends with the distance of 2.5 km.
        String said = com.baidu.tts.sample.BaiDuPlayer.getIntance().spokenTexts().get(before);
        assertTrue(said, said.endsWith("距您2点五公里"));
        // when the voice has read the list, the service is told and the list's alert plays, again and again
        assertTrue("alert", until(() -> app.getAppState().systemPlayer != null
                && shadowOf(app.getAppState().systemPlayer).getSourceResId() == R.raw.new_order_sound_business, 20000));
        android.media.MediaPlayer first = app.getAppState().systemPlayer;
        assertTrue("again", until(() -> app.getAppState().systemPlayer != first
                && shadowOf(app.getAppState().systemPlayer).getSourceResId() == R.raw.new_order_sound_business, 10000));
    }

    @Test
    public void c17_priceListOfTheDriversCity() throws Exception {
        org.json.JSONObject list = example.server.OrderCalls.priceList;
        // Three cities, each naming a price table; Hangzhou and Shanghai have their own tables.
        list.put("cities", new org.json.JSONArray()
                .put(new org.json.JSONObject().put("name", "杭州").put("price", "hz").put("city_id", "571").put("id", "571")
                        .put("latitude", 30.27).put("longitude", 120.15))
                .put(new org.json.JSONObject().put("name", "上海").put("price", "sh").put("city_id", "21").put("id", "21")
                        .put("latitude", 31.23).put("longitude", 121.47))
                // the city nearest to 0,0
                .put(new org.json.JSONObject().put("name", "深圳").put("price", "sh").put("city_id", "755").put("id", "755")
                        .put("latitude", 22.54).put("longitude", 114.06)));
        // Hangzhou's daily table has two rows, a notice and a short-trip note; Shanghai's has one
        // row and empty area fields.
        list.put("prices", new org.json.JSONArray()
                .put(new org.json.JSONObject().put("id", "hz")
                        .put("qb", new org.json.JSONArray().put(new org.json.JSONObject().put("time", "07:00-22:00").put("price", "39元"))
                                .put(new org.json.JSONObject().put("time", "22:00-07:00").put("price", "59元")))
                        .put("notice", new org.json.JSONArray().put("起步价含5公里"))
                        .put("has_thdt", true).put("thdt_notice", "(3公里内)"))
                .put(new org.json.JSONObject().put("id", "sh")
                        .put("qb", new org.json.JSONArray().put(new org.json.JSONObject().put("time", "全天").put("price", "99元")))
                        .put("notice", new org.json.JSONArray())
                        // a city with no service area drawn
                        .put("area_points", "").put("area_center", "")));
        list.put("business_prices", new org.json.JSONArray()
                .put(new org.json.JSONObject().put("id", "hz")
                        .put("qb", new org.json.JSONArray().put(new org.json.JSONObject().put("time", "全天").put("price", "199元")))
                        .put("notice", new org.json.JSONArray().put("商务车型另计"))));
        // The fix is set near Hangzhou, so the page picks Hangzhou's tables.
        at(30.2741, 120.1551, "武林门");
        Main4Act main = login("13811110017");
        click(main, R.id.tab_more);
        AppRun.waitUntil(() -> false, 1000);
        click(main, R.id.price_switch);
        com.gallano.djdriver.cui.PriceSwitchActivity prices = next(com.gallano.djdriver.cui.PriceSwitchActivity.class);
        assertTrue("table", AppRun.waitUntil(() -> AppRun.screen(prices).contains("杭州日常代驾价格表"), 20000));
        String shown = AppRun.screen(prices);
        assertTrue(shown, shown.contains("07:00-22:00") && shown.contains("39元") && shown.contains("59元") && shown.contains("起步价含5公里"));
        // Shanghai's 99 yuan is not shown, and the short-trip note joins its label.
        assertTrue(shown, !shown.contains("99元") && shown.contains("特惠短途(3公里内)"));
        // The last config call carries this driver's token and the fix's latitude and longitude.
        StandInServer.Call asked = AppRun.server().calls("config").stream().reduce((a, b) -> b).get();
        assertEquals(AppRun.server().driver("13811110017").token, asked.params.get("uid"));
        assertEquals("30.2741", asked.params.get("latitude"));
        assertEquals("120.1551", asked.params.get("longitude"));
        click(prices, R.id.btn_business);
        shown = AppRun.screen(prices);
        assertTrue(shown, shown.contains("杭州商务代驾价格表") && shown.contains("199元") && shown.contains("商务车型另计"));
        // only the business table's own row: the daily table's second row is hidden with its texts
        assertTrue(shown, !shown.contains("22:00-07:00") && !shown.contains("59元") && !shown.contains("特惠短途"));
    }

    @Test
    public void c17_priceListFromTheOrderForm() throws Exception {
        // A single city, so the self-made order table shown is this city's, wherever the driver
        // is.
        example.server.OrderCalls.priceList.put("cities", new org.json.JSONArray()
                .put(new org.json.JSONObject().put("name", "宁波").put("price", "nb").put("city_id", "574").put("id", "574")
                        .put("latitude", 29.87).put("longitude", 121.55)));
        Main4Act main = login("13811110027");
        click(main, R.id.tab_more);
        AppRun.waitUntil(() -> false, 1000);
        click(main, R.id.order);
        com.gallano.djdriver.activity.MakeOrder form = next(com.gallano.djdriver.activity.MakeOrder.class);
        AppRun.pass(1000);
        assertTrue(AppRun.screen(form), AppRun.screen(form).contains("价格表"));
        click(form, R.id.price_switch);
        com.gallano.djdriver.cui.PriceSwitchActivity prices = next(com.gallano.djdriver.cui.PriceSwitchActivity.class);
        // the self-made order's table, asked for with create_from=HELP
        assertTrue(AppRun.screen(prices), AppRun.waitUntil(() -> AppRun.screen(prices).contains("宁波自建单价格表"), 20000));
        StandInServer.Call asked = AppRun.server().calls("config").stream().reduce((a, b) -> b).get();
        // The last config call asks with create_from HELP.
        assertEquals("HELP", asked.params.get("create_from"));
    }

    static com.gallano.djdriver.cui.OrderPushYuyueFrag hallList(android.support.v4.app.FragmentManager fm) {
        // Searches depth first: a fragment of the wanted type is returned at once; otherwise added
        // fragments' child managers are searched. Null entries are skipped.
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
        // null when no fragment of the type is found at any depth.
        return null;
    }

    /** The list of NearbyOrderAdapter under a view. */
    static android.support.v7.widget.RecyclerView nearbyList(android.view.View v) {
        // A view counts only when it is a RecyclerView whose adapter is a NearbyOrderAdapter.
        if (v instanceof android.support.v7.widget.RecyclerView
                && ((android.support.v7.widget.RecyclerView) v).getAdapter()
                        instanceof com.gallano.djdriver.adapter.NearbyOrderAdapter) {
            return (android.support.v7.widget.RecyclerView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            // Children are searched depth first in order; the first match is returned, null if
            // there is none.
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
