/*
 * Stores a location trail for each unreported order so the trail survives restarts. addOrderRecord
 * appends one point to the stored JSON array of every such order, getOrderRecords reads a trail
 * back as LocationPoint objects, and clearOrderRecords drops it. All three synchronize on the
 * instance and share one SharedPreferences file, so their read-modify-write steps cannot
 * interleave within one instance.
 */
package com.gallano.djdriver.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.entity.LocationPoint;
import com.gallano.djdriver.entity.OrderInfo;
import com.gallano.djdriver.order.UnreportedOrderStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the driver's positions against the orders that are taken but not yet reported: every
 * accepted location fix (MainApp's location listener) is appended, while the driver is WORKING, to
 * the track of each unreported order of the signed-in driver. Tracks live in the
 * "pending_order_tracks" preferences, one JSON array per order id (keys a = latitude,
 * o = longitude, t = time in ms), capped at MAX_POINTS.
 */
public class PendingOrderSaver {

    public static final int MAX_POINTS = 2000;
    private static final String PREFS = "pending_order_tracks";

    private final MainApp app;

    public PendingOrderSaver(MainApp app) {
        this.app = app;
    }

    public synchronized void addOrderRecord(LocationPoint point) {
        // Nothing is stored without a signed-in partner, and nothing outside the WORKING status
        // (compared ignoring case).
        if (point == null || app.appState == null || app.appState.partner == null) {
            return;
        }
        if (!"WORKING".equalsIgnoreCase(app.appState.getDriverStatus())) {
            return;
        }
        List<OrderInfo> orders;
        try {
            // A failing order lookup is treated like having no orders, and the fix is dropped
            // without notice.
            orders = new UnreportedOrderStore(app).getOrders(app.appState.partner.mID);
        } catch (Exception e) {
            return;
        }
        if (orders == null || orders.isEmpty()) {
            return;
        }
        SharedPreferences sp = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        for (OrderInfo order : orders) {
            // The key is the order id as text, the same key built by getOrderRecords and
            // clearOrderRecords.
            String key = "" + order.order_id;
            // A missing or unparseable stored value starts a fresh array, so a damaged trail is
            // replaced by the new point.
            JSONArray track = parse(sp.getString(key, ""));
            JSONObject jp = new JSONObject();
            try {
                jp.put("a", point.latitude);
                jp.put("o", point.longitude);
                // A zero timestamp is replaced by the current time in ms.
                jp.put("t", point.timestamp != 0 ? point.timestamp : System.currentTimeMillis());
            } catch (JSONException e) {
                // put throws only for NaN or infinite coordinates, and such a fix is skipped for
                // this order.
                continue;
            }
            track.put(jp);
            // Keeps the newest MAX_POINTS entries. With 2001 entries the copy starts at index 1,
            // dropping only the oldest.
            if (track.length() > MAX_POINTS) {
                JSONArray trimmed = new JSONArray();
                for (int i = track.length() - MAX_POINTS; i < track.length(); i++) {
                    trimmed.put(track.opt(i));
                }
                track = trimmed;
            }
            ed.putString(key, track.toString());
        }
        // One commit writes all orders' trails synchronously on the calling thread.
        ed.commit();
    }

    /** The saved track of orderId, oldest first. */
    public synchronized ArrayList<LocationPoint> getOrderRecords(int orderId) {
        ArrayList<LocationPoint> points = new ArrayList<LocationPoint>();
        // An order with no stored key gives an empty list.
        JSONArray track = parse(app.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("" + orderId, ""));
        for (int i = 0; i < track.length(); i++) {
            JSONObject jp = track.optJSONObject(i);
            if (jp == null) {
                continue;
            }
            LocationPoint p = new LocationPoint();
            // optDouble gives NaN for a missing coordinate, and optLong gives 0 for a missing
            // time.
            p.latitude = jp.optDouble("a");
            p.longitude = jp.optDouble("o");
            p.timestamp = jp.optLong("t");
            points.add(p);
        }
        return points;
    }

    public synchronized void clearOrderRecords(int orderId) {
        app.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove("" + orderId).commit();
    }

    private static JSONArray parse(String s) {
        if (s == null || s.length() == 0) {
            return new JSONArray();
        }
        try {
            return new JSONArray(s);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
