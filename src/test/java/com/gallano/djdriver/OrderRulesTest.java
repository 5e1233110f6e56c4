/*
 * Robolectric tests that pin the order rules. The @Before step waits until the app has built its
 * appState and location client. The offer tests build OrderInfo objects straight from JSON through
 * offer(). One of them puts those offers into appState.historyOrders before attaching an
 * OrderPushCNearbyFrag, whose own checks decide which offers stay. The hall and form tests go the
 * way a driver does: started() runs OrderJobsTest.freshProcess, waiting() seeds orders on the
 * server from AppRun.server(), the driver logs in, and clicks drive the screens; shown() reads the
 * hall's displayOrders back and submit() returns a form's toast.
 */
package com.gallano.djdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.gallano.djdriver.activity.MakeOrder;
import com.gallano.djdriver.activity.OrderAdd;
import com.gallano.djdriver.activity.PaotuiOrder;
import com.gallano.djdriver.cui.FragAct;
import com.gallano.djdriver.cui.Main4Act;
import com.gallano.djdriver.cui.OrderPushYuyueFrag;

import org.json.JSONArray;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import example.server.StandInServer;

import android.support.v4.app.FragmentActivity;

import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.cui.OrderPushCNearbyFrag;
import com.gallano.djdriver.entity.OrderInfo;
import com.gartetia.taxi.core.djentity.CEDJBase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the order jobs rest on: the parse of an offer's json_data (as the push carries it),
 * an offer's expiry in the offer list (one minute for a drunk-driving offer, five for the others),
 * the reservation hall's sort and type filter, and the checks of the order forms. (A grab answered
 * 8011 or 8001 is in OrderJobsTest's grab tests.)
 */
@RunWith(RobolectricTestRunner.class)
public class OrderRulesTest {

    /** The app's own start (on its setup thread) has made its state and location client, which its shutdown stops. */
    @Before
    public void appStarted() {
        // The cast ties these tests to MainApp being the test application; if the state or
        // location client is not up within 20000 ms the test fails here rather than on a null
        // appState later.
        final MainApp app = (MainApp) AppRun.app();
        assertTrue(AppRun.waitUntil(() -> app.appState != null && app.appState.locationClient != null, 20000));
    }

    /**
     * Runs the app's own parse on a raw push message with no screen around it, so a field the
     * message lacks keeps OrderInfo's default.
     */
    static OrderInfo offer(String json) {
        OrderInfo o = new OrderInfo();
        o.initWithJson(json);
        return o;
    }

    @Test
    public void offerJsonDataGivesTheOrderItsTypeDistanceAndPlace() throws Exception {
        // Order fields sit under "order" and the customer figures under "info"; assign_push is
        // sent as the string "true", and the test expects it read as true.
        JSONObject msg = new JSONObject()
                .put("type", "push_dj_order")
                .put("order", new JSONObject().put("id", 77).put("type", "business")
                        .put("startloc", "西湖文化广场").put("status", "WAITING"))
                .put("info", new JSONObject().put("user_distance", 2500).put("user_pos", "环城北路"))
                .put("assign_push", "true");
        OrderInfo o = offer(msg.toString());
        assertEquals(CEDJBase.PushOrderType.PUSH_ORDER, o.push_type);
        assertEquals(77, o.order_id);
        assertEquals(CEDJBase.OrderType.Business, o.order_type);
        // metres from the customer's side, kilometres in the app
        assertEquals(2.5, o.user_distance, 0.0001);
        assertEquals("环城北路", o.user_pos);
        assertTrue(o.assign_push);

        // a report push is told apart (the service passes it on instead of listing it)
        assertEquals(CEDJBase.PushOrderType.PUSH_REPORT, offer("{\"type\":\"push_report\"}").push_type);
        // an unknown order type and a null one are taken as drunk driving; a message without a type stays a weixin order
        assertEquals(CEDJBase.OrderType.Drunk, offer("{\"type\":\"push_dj_order\",\"order\":{\"type\":\"moon\"}}").order_type);
        // This message has no top-level type at all, yet its null order type is still read and
        // mapped to Drunk.
        assertEquals(CEDJBase.OrderType.Drunk, offer("{\"order\":{\"type\":null}}").order_type);
        assertEquals(CEDJBase.PushOrderType.WEIXIN_ORDER, offer("{\"order\":{\"type\":\"business\"}}").push_type);
        // a malformed message leaves what was read before it
        OrderInfo broken = offer("{\"type\":\"push_dj_order\",\"order\":{\"id\":78,\"type\":\"long\"},\"info\":5}");
        // The type read before the failure ("long" to Long) stays set.
        assertEquals(CEDJBase.OrderType.Long, broken.order_type);
        // Nothing in this message sets assign_push, so it must keep its false default.
        assertFalse(broken.assign_push);
    }

    @Test
    public void offersExpireAfterOneMinuteForDrunkDrivingAndFiveForOthers() {
        // A bare FragmentActivity hosts the list, so no login or driver is needed; its application
        // is the MainApp the @Before step waited on.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MainApp app = (MainApp) host.getApplication();
        // Each age is one second past a limit: 61 s is past the one-minute drunk limit but within
        // five minutes, and 301 s is past five, so only 82 should survive.
        long now = System.currentTimeMillis();
        OrderInfo drunk = offer("{\"type\":\"push_dj_order\",\"order\":{\"id\":81,\"type\":\"drunk\"}}");
        drunk.receiveTime = now - 61 * 1000;
        OrderInfo business = offer("{\"type\":\"push_dj_order\",\"order\":{\"id\":82,\"type\":\"business\"}}");
        business.receiveTime = now - 61 * 1000;
        OrderInfo old = offer("{\"type\":\"push_dj_order\",\"order\":{\"id\":83,\"type\":\"long\"}}");
        old.receiveTime = now - 301 * 1000;
        // The offers go into historyOrders before the fragment is added, so its first build sees
        // all three.
        app.appState.historyOrders.add(drunk);
        app.appState.historyOrders.add(business);
        app.appState.historyOrders.add(old);

        OrderPushCNearbyFrag list = new OrderPushCNearbyFrag();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        AppRun.pass(100);
        // orderHistory, the list shown, is already filtered on that first build, while
        // historyOrders is only pruned by the later timed check.
        assertEquals(1, app.appState.orderHistory.size());
        assertEquals(82, app.appState.orderHistory.get(0).order_id);
        // the list's once-a-second check drops the expired offers from the kept ones too
        assertTrue(AppRun.waitUntil(() -> app.appState.historyOrders.size() == 1, 10000));
        assertEquals(82, app.appState.historyOrders.get(0).order_id);
        // Stops the list's repeating timers so they do not keep firing after the test ends.
        list.cancelTimers();
    }

    /** The start as a driver goes it (launcher, agreement, guide, login), through the job tests' steps. */
    static OrderJobsTest started() {
        // Borrows OrderJobsTest's instance steps; the returned run is later used for its login
        // step.
        OrderJobsTest run = new OrderJobsTest();
        run.freshProcess();
        return run;
    }

    static StandInServer.Order waiting(String type, int hoursAhead, double userLat) throws Exception {
        // Each call adds a new order to the server and fills in its fields; startloc is the type
        // with a suffix, so each row can be told apart on screen.
        StandInServer.Order o = AppRun.server().addOrder();
        // order_time is in Unix seconds, e.g. hoursAhead 2 gives now/1000 + 7200; pick-up and
        // customer share userLat and one fixed longitude.
        o.fields.put("type", type).put("startloc", type + "单").put("latitude", userLat).put("longitude", 120.1551)
                .put("user_lat", userLat).put("user_lng", 120.1551)
                .put("order_time", System.currentTimeMillis() / 1000 + hoursAhead * 3600);
        return o;
    }

    /** The ids of the hall's shown orders among the given ones, in the order shown. */
    static List<Integer> shown(OrderPushYuyueFrag hall, StandInServer.Order... mine) {
        // Ids of the given orders are gathered first, then displayOrders is walked, so the result
        // keeps the hall's order and ignores any other orders the server lists; an order not shown
        // is simply absent.
        List<Integer> ids = new ArrayList<Integer>();
        for (StandInServer.Order o : mine) {
            ids.add(o.id);
        }
        List<Integer> out = new ArrayList<Integer>();
        for (OrderInfo o : hall.displayOrders) {
            if (ids.contains(o.order_id)) {
                out.add(o.order_id);
            }
        }
        return out;
    }

    @Test
    public void reservationHallSortsByTimeOrDistanceAndFiltersByType() throws Exception {
        OrderJobsTest run = started();
        // The driver is at latitude 30.2741 on the orders' longitude, so near is 0.01° off, mid
        // 0.1° and far 0.2°, while their times run far 1 h, near 2 h, mid 3 h; time and distance
        // sorts therefore give different orders.
        OrderJobsTest.at(30.2741, 120.1551, "武林门");
        StandInServer.Order far = waiting("drunk", 1, 30.4741);
        StandInServer.Order near = waiting("business", 2, 30.2841);
        StandInServer.Order mid = waiting("rdrunk", 3, 30.3741);
        Main4Act main = run.login("13811120001");
        OrderJobsTest.located(main);
        AppRun.pass(1000);
        main.findViewById(R.id.find_order_lay).performClick();
        FragAct hallAct = AppRun.next(FragAct.class);
        // The hall loads from the server after FragAct opens, so the list fragment is looked up
        // afresh on each poll until all three ids show or 20 s pass.
        assertTrue("listed", AppRun.waitUntil(() -> {
            OrderPushYuyueFrag h = OrderJobsTest.hallList(hallAct.getSupportFragmentManager());
            return h != null && shown(h, far, near, mid).size() == 3;
        }, 20000));
        OrderPushYuyueFrag hall = OrderJobsTest.hallList(hallAct.getSupportFragmentManager());
        View v = hall.getView();
        // soonest first, then latest first
        assertEquals(Arrays.asList(far.id, near.id, mid.id), shown(hall, far, near, mid));
        // A tap on the time sort while it is selected reverses it, so the 3 h order (mid) comes
        // first.
        v.findViewById(R.id.ll_time_sort).performClick();
        assertEquals(Arrays.asList(mid.id, near.id, far.id), shown(hall, far, near, mid));
        // nearest first, then farthest first
        v.findViewById(R.id.ll_distance_sort).performClick();
        // Switching to distance starts with ascending distance; the next tap on the same control
        // flips it.
        assertEquals(Arrays.asList(near.id, mid.id, far.id), shown(hall, far, near, mid));
        v.findViewById(R.id.ll_distance_sort).performClick();
        assertEquals(Arrays.asList(far.id, mid.id, near.id), shown(hall, far, near, mid));
        // back to time: soonest first again
        v.findViewById(R.id.ll_time_sort).performClick();
        // Time had been left latest-first, yet choosing it again after distance starts from
        // soonest.
        assertEquals(Arrays.asList(far.id, near.id, mid.id), shown(hall, far, near, mid));

        // Labels are tried in this order and expected is indexed alongside: drunk shows under
        // 日常代驾, rdrunk under 预约代驾 and business under 长途商务, while none of the three is of the 包车服务
        // kind, so that filter leaves nothing; 全部 ends the loop showing all three soonest first.
        String[] labels = {"日常代驾", "预约代驾", "长途商务", "包车服务", "全部"};
        List<List<Integer>> expected = Arrays.asList(Arrays.asList(far.id), Arrays.asList(mid.id),
                Arrays.asList(near.id), new ArrayList<Integer>(), Arrays.asList(far.id, near.id, mid.id));
        for (int i = 0; i < labels.length; i++) {
            v.findViewById(R.id.ll_order_type_filter).performClick();
            AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
            // The dialog lists 全部 first, unlike labels, so each label's position is looked up in
            // the dialog's own order rather than taken from i; e.g. 全部 is index 0 there but 4
            // here.
            shadowOf(choose).clickOnItem(Arrays.asList("全部", "日常代驾", "预约代驾", "长途商务", "包车服务").indexOf(labels[i]));
            AppRun.pass(100);
            assertEquals(labels[i], ((TextView) v.findViewById(R.id.tv_order_type_filter)).getText().toString());
            // The label is passed as the message so a failure names the filter that broke.
            assertEquals(labels[i], expected.get(i), shown(hall, far, near, mid));
        }
    }

    /** Taps a form's submit button as a person does (a second apart) and gives the message shown. */
    static String submit(Activity form, int button) {
        // 1100 ms keeps taps more than a second apart; the toast reset makes the returned text
        // belong to this tap and not an earlier one.
        AppRun.pass(1100);
        ShadowToast.reset();
        AppRun.click(form, button);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void orderFormsRefuseMissingOrWrongFields() throws Exception {
        OrderJobsTest run = started();
        // Before login the driver gets errand rights through DutyCalls and one goods category, key
        // 3 named 文件; no category is picked below, which is what brings up the goods-type message.
        StandInServer.Driver d = AppRun.server().addDriver("13811120002", "123456", "韩师傅");
        example.server.DutyCalls.duty(d).hasPaotui = true;
        d.config.put("paotui_cats", new JSONArray().put(new JSONObject().put("k", 3).put("v", "文件")));
        OrderJobsTest.at(30.2741, 120.1551, "武林门");
        Main4Act main = run.login("13811120002");
        // Waits until the login has loaded config items and stored the paotui flag, since the
        // errand entry below needs it.
        OrderJobsTest.configured(main, () -> ((MainApp) main.getApplication()).getAppState().configItems != null
                && com.gallano.djdriver.util.ConfigPrefs.getHasPaotui(main));
        AppRun.pass(1000);

        // added order: fixed price and merchant mark-up exclude each other; a mark-up needs the caller's phone
        main.findViewById(R.id.jiebanhuicheng).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.add_order_layout).performClick();
        OrderAdd add = AppRun.next(OrderAdd.class);
        AppRun.type(add, R.id.customerPhone, "13900009999");
        AppRun.type(add, R.id.fixed_price, "50");
        AppRun.type(add, R.id.merchant_price, "10");
        // The conflict message comes first even though the caller phone is still empty, so the
        // conflict check runs before the phone check.
        assertEquals("商家加价和一口价只能选一个", submit(add, R.id.sendOrder));
        AppRun.type(add, R.id.fixed_price, "");
        // With only the mark-up left, a 7-digit caller phone still gets the required-field
        // message.
        AppRun.type(add, R.id.delegateCallerPhone, "1390000");
        assertEquals("商家加价模式代叫人电话必填", submit(add, R.id.sendOrder));
        add.finish();

        // errand: both phones are needed with 11 or 12 digits, the receiver's address and a goods type
        AppRun.pass(1100);
        main.findViewById(R.id.jiebanhuicheng).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.paotui_order_layout).performClick();
        PaotuiOrder errand = AppRun.next(PaotuiOrder.class);
        assertEquals("请输入发件人电话", submit(errand, R.id.submit));
        // 1390000555 has 10 digits and fails the format check; 13900005555 has 11 and passes.
        AppRun.type(errand, R.id.sender_phone, "1390000555");
        assertEquals("发件人电话格式不对", submit(errand, R.id.submit));
        AppRun.type(errand, R.id.sender_phone, "13900005555");
        assertEquals("请输入收件人电话", submit(errand, R.id.submit));
        // 1390000666612 has 13 digits and fails; 057188886666 has 12 and passes, the upper end of
        // the rule.
        AppRun.type(errand, R.id.receiver_phone, "1390000666612");
        assertEquals("收件人电话格式不对", submit(errand, R.id.submit));
        AppRun.type(errand, R.id.receiver_phone, "057188886666");
        assertEquals("请输入收件人地址", submit(errand, R.id.submit));
        ((TextView) errand.findViewById(R.id.receiver_address)).setText("西溪湿地");
        assertEquals("请输入物品分类", submit(errand, R.id.submit));
        errand.finish();

        // order made afterwards: amount, phone, then a picked time
        AppRun.click(main, R.id.tab_more);
        // A condition that is never true just lets a second pass for the More tab to show before
        // its order entry is tapped.
        AppRun.waitUntil(() -> false, 1000);
        AppRun.click(main, R.id.order);
        MakeOrder made = AppRun.next(MakeOrder.class);
        assertEquals("请输入订单金额", submit(made, R.id.submit_order_button));
        AppRun.type(made, R.id.create_order_amount, "60");
        assertEquals("请输入客户手机号", submit(made, R.id.submit_order_button));
        AppRun.type(made, R.id.client_phone, "13900009999");
        assertEquals("请输入订单时间", submit(made, R.id.submit_order_button));
        AppRun.pass(1000);
        // After a last second, no add_order call may carry this driver's token, which shows every
        // refusal stopped its form before sending.
        assertTrue(AppRun.server().calls("add_order").stream().noneMatch(c -> d.token.equals(c.params.get("uid"))));
    }
}
