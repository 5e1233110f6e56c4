package com.gallano.djdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
 * The rules the order jobs rest on: the parse of an offer's json_data (as the push carries it) and
 * an offer's expiry in the offer list (one minute for a drunk-driving offer, five for the others).
 */
@RunWith(RobolectricTestRunner.class)
public class OrderRulesTest {

    /** The app's own start (on its setup thread) has made its state and location client, which its shutdown stops. */
    @Before
    public void appStarted() {
        final MainApp app = (MainApp) AppRun.app();
        assertTrue(AppRun.waitUntil(() -> app.appState != null && app.appState.locationClient != null, 20000));
    }

    static OrderInfo offer(String json) {
        OrderInfo o = new OrderInfo();
        o.initWithJson(json);
        return o;
    }

    @Test
    public void offerJsonDataGivesTheOrderItsTypeDistanceAndPlace() throws Exception {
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
        assertEquals(CEDJBase.OrderType.Drunk, offer("{\"order\":{\"type\":null}}").order_type);
        assertEquals(CEDJBase.PushOrderType.WEIXIN_ORDER, offer("{\"order\":{\"type\":\"business\"}}").push_type);
        // a malformed message leaves what was read before it
        OrderInfo broken = offer("{\"type\":\"push_dj_order\",\"order\":{\"id\":78,\"type\":\"long\"},\"info\":5}");
        assertEquals(CEDJBase.OrderType.Long, broken.order_type);
        assertFalse(broken.assign_push);
    }

    @Test
    public void offersExpireAfterOneMinuteForDrunkDrivingAndFiveForOthers() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MainApp app = (MainApp) host.getApplication();
        long now = System.currentTimeMillis();
        OrderInfo drunk = offer("{\"type\":\"push_dj_order\",\"order\":{\"id\":81,\"type\":\"drunk\"}}");
        drunk.receiveTime = now - 61 * 1000;
        OrderInfo business = offer("{\"type\":\"push_dj_order\",\"order\":{\"id\":82,\"type\":\"business\"}}");
        business.receiveTime = now - 61 * 1000;
        OrderInfo old = offer("{\"type\":\"push_dj_order\",\"order\":{\"id\":83,\"type\":\"long\"}}");
        old.receiveTime = now - 301 * 1000;
        app.appState.historyOrders.add(drunk);
        app.appState.historyOrders.add(business);
        app.appState.historyOrders.add(old);

        OrderPushCNearbyFrag list = new OrderPushCNearbyFrag();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        AppRun.pass(100);
        assertEquals(1, app.appState.orderHistory.size());
        assertEquals(82, app.appState.orderHistory.get(0).order_id);
        // the list's once-a-second check drops the expired offers from the kept ones too
        assertTrue(AppRun.waitUntil(() -> app.appState.historyOrders.size() == 1, 10000));
        assertEquals(82, app.appState.historyOrders.get(0).order_id);
        list.cancelTimers();
    }
}
