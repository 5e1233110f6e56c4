/*
 * Part of the stand-in for the app's own server (see StandInServer): the calls of driving an order, its fare and report, and the order history.
 */
package example.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class TripCalls {

    /** Parameters that name the call or the client rather than the order. */
    private static final String[] NOT_RECORDED = {"type", "uid", "userid", "orderid", "id", "action",
        "client_agent", "market", "client_app", "client_version", "uuid", "client_ua"};

    private static final java.util.Random RANDOM = new java.util.Random();

    private TripCalls() {
    }

    static void register(final StandInServer server) {
        server.on("partner_view:pending_order", new StandInServer.Handler() {
            @Override
            public JSONObject answer(StandInServer.Driver d, Map<String, String> p) throws JSONException {
                List<StandInServer.Order> held = new ArrayList<StandInServer.Order>();
                for (StandInServer.Order o : server.orders.values()) {
                    if (o.driver == d && !reported(o) && !"CANCEL".equals(o.fields.optString("status"))) {
                        held.add(o);
                    }
                }
                return list(d, p, held);
            }
        });
        server.on("partner_view:view_order", new StandInServer.Handler() {
            @Override
            public JSONObject answer(StandInServer.Driver d, Map<String, String> p) throws JSONException {
                boolean arrears = "1".equals(p.get("qianfei"));
                List<StandInServer.Order> done = new ArrayList<StandInServer.Order>();
                for (StandInServer.Order o : server.orders.values()) {
                    if (o.driver == d && reported(o) && (!arrears || inArrears(o))) {
                        done.add(0, o);
                    }
                }
                return list(d, p, done);
            }
        });
        server.on("partner_view:order_detail", new StandInServer.Handler() {
            @Override
            public JSONObject answer(StandInServer.Driver d, Map<String, String> p) throws JSONException {
                StandInServer.Order o = order(server, d, p.get("id"));
                if (o == null) {
                    return StandInServer.reply(400, "订单不存在");
                }
                if ("1".equals(p.get("set_pay"))) {
                    o.fields.put("is_qianfei", false);
                    o.record.put("set_pay", "1");
                }
                if (p.containsKey("sub_action")) {
                    o.record.put("sub_action", p.get("sub_action"));
                }
                JSONObject r = StandInServer.reply(200, "");
                r.put("order", o.fields);
                r.put("info", new JSONObject());
                r.put("partner", d.toJson());
                return r;
            }
        });
        server.on("prices", new StandInServer.Handler() {
            @Override
            public JSONObject answer(StandInServer.Driver d, Map<String, String> p) throws JSONException {
                StandInServer.Order o = order(server, d, p.get("orderid"));
                if (o == null) {
                    return StandInServer.reply(400, "订单不存在");
                }
                JSONObject r = StandInServer.reply(200, "");
                r.put("prices", o.prices);
                return r;
            }
        });
        server.on("edit_order", new StandInServer.Handler() {
            @Override
            public JSONObject answer(StandInServer.Driver d, Map<String, String> p) throws JSONException {
                StandInServer.Order o = order(server, d, p.get("orderid"));
                if (o == null) {
                    return StandInServer.reply(400, "订单不存在");
                }
                if (p.containsKey("ykjVerifyCode")) {
                    // the customer's code for cancelling the fixed price, as the SMS gave it
                    if (!p.get("ykjVerifyCode").equals(o.record.get("ykj_code"))) {
                        return StandInServer.reply(400, "验证码错误");
                    }
                    o.fields.put("yikoujia", 0);
                    o.record.put("ykj_cancelled", "1");
                    return StandInServer.reply(200, "一口价已取消，按正常打表计费");
                }
                String password = o.fields.optString("password");
                if (p.containsKey("password") && password.length() > 0 && !password.equals(p.get("password"))) {
                    // the errand's arrival with the recipient's password, which must be the order's
                    return StandInServer.reply(8001, "收件密码错误，请向收件人核对后重新输入");
                }
                String message = "";
                if ("1".equals(p.get("sendpwd"))) {
                    message = "收件密码已重新发送给" + o.fields.optString("dd_phone", o.fields.optString("mobile"));
                }
                if ("1".equals(p.get("ykjSendCode"))) {
                    // the SMS to the customer: a new 4-digit code, kept for the check
                    o.record.put("ykj_code", String.valueOf(1000 + RANDOM.nextInt(9000)));
                    message = "验证码已发送给客户" + o.fields.optString("mobile");
                }
                if (p.containsKey("taxi_num")) {
                    o.fields.put("taxi_num", Integer.parseInt(p.get("taxi_num")));
                    message = "已修改为" + p.get("taxi_num") + "人代驾";
                }
                record(o, p);
                JSONObject r = StandInServer.reply(200, message);
                r.put("time", System.currentTimeMillis() / 1000);
                return r;
            }
        });
        server.on("real_track", new StandInServer.Handler() {
            @Override
            public JSONObject answer(StandInServer.Driver d, Map<String, String> p) throws JSONException {
                StandInServer.Order o = order(server, d, p.get("orderid"));
                if (o == null) {
                    return StandInServer.reply(400, "订单不存在");
                }
                o.record.put("real_track_distance", p.get("distance"));
                JSONObject r = StandInServer.reply(200, "");
                r.put("distance", p.containsKey("distance") ? p.get("distance") : "0");
                r.put("count_bytime", o.prices.optBoolean("count_bytime"));
                r.put("overflow_price", "0");
                r.put("voice", "");
                return r;
            }
        });
        server.on("order_track", new StandInServer.Handler() {
            @Override
            public JSONObject answer(StandInServer.Driver d, Map<String, String> p) throws JSONException {
                StandInServer.Order o = order(server, d, p.get("orderid"));
                if (o == null) {
                    return StandInServer.reply(400, "订单不存在");
                }
                String tracks = p.containsKey("tracks") ? p.get("tracks") : "";
                String had = o.record.get("tracks");
                o.record.put("tracks", had == null || had.length() == 0 ? tracks
                        : tracks.length() == 0 ? had : had + ";" + tracks);
                return StandInServer.reply(200, "");
            }
        });
        server.on("count_prices", new StandInServer.Handler() {
            @Override
            public JSONObject answer(StandInServer.Driver d, Map<String, String> p) throws JSONException {
                StandInServer.Order o = order(server, d, p.get("orderid"));
                if (o == null) {
                    return StandInServer.reply(400, "订单不存在");
                }
                JSONObject bill = bill(o, p);
                o.record.put("total", String.valueOf(bill.getDouble("total")));
                JSONObject r = StandInServer.reply(200, "");
                r.put("prices", bill);
                r.put("tjpay_tip", "");
                r.put("can_screen", false);
                return r;
            }
        });
        server.on("order_coupon", new StandInServer.Handler() {
            @Override
            public JSONObject answer(StandInServer.Driver d, Map<String, String> p) throws JSONException {
                StandInServer.Order o = order(server, d, p.get("orderid"));
                if (o == null) {
                    return StandInServer.reply(400, "订单不存在");
                }
                String code = p.get("coupon_code");
                if (code == null || code.length() == 0) {
                    return StandInServer.reply(400, "请输入优惠码");
                }
                o.record.put("coupon_code", code);
                return StandInServer.reply(200, "优惠码" + code + "已绑定");
            }
        });
        server.on("update_order", new StandInServer.Handler() {
            @Override
            public JSONObject answer(StandInServer.Driver d, Map<String, String> p) throws JSONException {
                StandInServer.Order o = order(server, d, p.get("orderid"));
                if (o == null) {
                    return StandInServer.reply(400, "订单不存在");
                }
                record(o, p);
                o.fields.put("status", "BAO");
                o.fields.put("is_qianfei", "1".equals(p.get("set_unpay")));
                if (p.containsKey("distance")) {
                    o.fields.put("distance", p.get("distance"));
                }
                // the money of the report: the driving fee and the waiting fee the app sent, and their sum
                double origin = OrderCalls.parse(p.get("origin"));
                double feewait = OrderCalls.parse(p.get("feewait"));
                String income = String.valueOf(origin + feewait);
                o.fields.put("income", income);
                o.fields.put("list", new JSONArray()
                        .put(new JSONObject().put("name", "代驾费").put("value", String.valueOf(origin)))
                        .put(new JSONObject().put("name", "等候费").put("value", String.valueOf(feewait)))
                        .put(new JSONObject().put("name", "司机收入").put("value", income)));
                if ("1".equals(p.get("force_offline"))) {
                    d.status = "OFFLINE";
                } else if ("WORKING".equals(d.status)) {
                    d.status = "ONLINE";
                }
                JSONObject r = StandInServer.reply(200, "报单成功");
                r.put("status", d.status);
                r.put("time", System.currentTimeMillis() / 1000);
                return r;
            }
        });
        server.on("cancel_order", new StandInServer.Handler() {
            @Override
            public JSONObject answer(StandInServer.Driver d, Map<String, String> p) throws JSONException {
                StandInServer.Order o = order(server, d, p.get("orderid"));
                if (o == null) {
                    return StandInServer.reply(400, "订单不存在");
                }
                record(o, p);
                o.fields.put("status", "CANCEL");
                if ("1".equals(p.get("force_offline"))) {
                    d.status = "OFFLINE";
                } else if ("WORKING".equals(d.status)) {
                    d.status = "ONLINE";
                }
                JSONObject r = StandInServer.reply(200, "销单成功");
                r.put("status", d.status);
                r.put("time", System.currentTimeMillis() / 1000);
                return r;
            }
        });
        server.on("throw_order", new StandInServer.Handler() {
            @Override
            public JSONObject answer(StandInServer.Driver d, Map<String, String> p) throws JSONException {
                StandInServer.Order o = order(server, d, p.get("orderid"));
                if (o == null) {
                    return StandInServer.reply(400, "订单不存在");
                }
                record(o, p);
                o.driver = null;
                o.fields.put("status", "WAITING");
                return StandInServer.reply(200, "成功丢回大厅");
            }
        });
        server.on("call", new StandInServer.Handler() {
            @Override
            public JSONObject answer(StandInServer.Driver d, Map<String, String> p) throws JSONException {
                StandInServer.Order o = order(server, d, p.get("orderid"));
                if (o == null) {
                    return StandInServer.reply(400, "订单不存在");
                }
                o.record.put("call_mobile", p.get("mobile"));
                return StandInServer.reply(200, "");
            }
        });
    }

    /**
     * upload_imgs for an order (DutyCalls takes the call): the order keeps the photo under its
     * name and adds each photo to its images (imgs, imgs_name), and a sample photo the order asks
     * for (zdy_zipai_imgs, key k = imgtype) gets its image.
     */
    static void photos(StandInServer server, StandInServer.Driver d, Map<String, String> p, JSONArray imgs)
            throws JSONException {
        StandInServer.Order o = p.containsKey("orderid") ? order(server, d, p.get("orderid")) : null;
        if (o == null || imgs.length() == 0) {
            return;
        }
        o.record.put("photo " + p.get("names[]"), imgs.getString(0));
        for (int i = 0; i < imgs.length(); i++) {
            o.fields.append("imgs", imgs.getString(i)).append("imgs_name", p.get("names[]"));
        }
        JSONArray samples = o.fields.optJSONArray("zdy_zipai_imgs");
        for (int i = 0; samples != null && i < samples.length(); i++) {
            if (samples.getJSONObject(i).optString("k").equals(p.get("imgtype"))) {
                samples.getJSONObject(i).put("i", imgs.getString(0));
            }
        }
    }

    /** is_qianfei as the app reads it (a boolean), or as 1. */
    private static boolean inArrears(StandInServer.Order o) {
        return o.fields.optBoolean("is_qianfei") || o.fields.optInt("is_qianfei") == 1;
    }

    static boolean reported(StandInServer.Order o) {
        return "BAO".equals(o.fields.optString("status")) || "COMPLETE".equals(o.fields.optString("status"));
    }

    /** The driver's order of the given id, or null. */
    private static StandInServer.Order order(StandInServer server, StandInServer.Driver d, String id) {
        StandInServer.Order o = OrderCalls.order(server, id);
        return o != null && o.driver == d ? o : null;
    }

    private static void record(StandInServer.Order o, Map<String, String> p) {
        for (Map.Entry<String, String> e : p.entrySet()) {
            boolean skip = false;
            for (String k : NOT_RECORDED) {
                skip |= k.equals(e.getKey());
            }
            if (!skip) {
                o.record.put(e.getKey(), e.getValue());
            }
        }
    }

    /** A page of orders as partner_view lists them: each order flat, with its driver. */
    private static JSONObject list(StandInServer.Driver d, Map<String, String> p, List<StandInServer.Order> orders)
            throws JSONException {
        int page = 1;
        int size = 200;
        try {
            page = Math.max(1, Integer.parseInt(p.get("page")));
        } catch (Exception e) {
        }
        try {
            size = Math.max(1, Integer.parseInt(p.get("page_size")));
        } catch (Exception e) {
        }
        JSONArray rows = new JSONArray();
        for (int i = (page - 1) * size; i < orders.size() && i < page * size; i++) {
            JSONObject row = new JSONObject(orders.get(i).fields.toString());
            row.put("list_from_name", sourceName(orders.get(i)));
            JSONObject partner = d.toJson();
            for (Iterator<String> k = partner.keys(); k.hasNext(); ) {
                String key = k.next();
                if (!row.has(key)) {
                    row.put(key, partner.get(key));
                }
            }
            rows.put(row);
        }
        JSONObject r = StandInServer.reply(200, "");
        r.put("action", p.get("action"));
        r.put("page", page);
        r.put("total", orders.size());
        r.put("total_page", (orders.size() + size - 1) / size);
        r.put("money", d.balance);
        r.put("orders", rows);
        return r;
    }

    /**
     * The name of an order's source, from the code the driver's order form sent (from), in the
     * words of the app's forms; a customer's order, which has none, came from the platform.
     */
    private static String sourceName(StandInServer.Order o) {
        int at = java.util.Arrays.asList("HELP", "CUSTOMERCALL", "CALLCENTER", "budan2").indexOf(o.fields.optString("from"));
        return at < 0 ? "平台" : new String[] {"自助开单", "客户直接呼叫", "平台单", "补单"}[at];
    }

    /**
     * The bill of an order from its price config and the trip the driver sent: start price with
     * its distance, then each started step of distance, then the waiting minutes past the free
     * wait, each started step of them.
     */
    private static JSONObject bill(StandInServer.Order o, Map<String, String> p) throws JSONException {
        JSONObject c = o.prices;
        double km = OrderCalls.parse(p.get("distance"));
        double waitMin = Math.ceil(OrderCalls.parse(p.get("timeplus")) / 60.0);
        double qb = c.optDouble("qb", 0);
        double over = Math.max(0, km - c.optDouble("qb_distance", 0));
        double plus = c.optDouble("distance_plus", 0);
        double distanceFee = plus > 0 ? Math.ceil(over / plus) * c.optDouble("distance_price", 0) : 0;
        double waitFee = 0;
        int waitPlus = c.optInt("wait_plus", 0);
        int firstWait = c.optInt("first_wait", 0);
        if (waitPlus > 0 && waitMin > firstWait) {
            waitFee = Math.ceil((waitMin - firstWait) / waitPlus) * c.optDouble("wait_price", 0);
        }
        double coupon = o.record.containsKey("coupon_code") ? c.optDouble("coupon", 0) : 0;
        double total = qb + distanceFee + waitFee - coupon;
        JSONObject b = new JSONObject();
        b.put("qb", qb);
        b.put("dj", qb + distanceFee);
        b.put("qb_distance", c.optDouble("qb_distance", 0));
        b.put("distance", distanceFee);
        b.put("distance_value", over);
        b.put("wait", waitFee);
        b.put("wait_value", waitMin);
        b.put("coupon", coupon);
        b.put("use_coupon", o.fields.optInt("use_coupon"));
        b.put("total", total);
        b.put("is_self_order", 0);
        JSONArray nvs = new JSONArray();
        nvs.put(new JSONObject().put("name", "起步价").put("value", String.valueOf(qb)));
        nvs.put(new JSONObject().put("name", "里程费").put("value", String.valueOf(distanceFee)));
        nvs.put(new JSONObject().put("name", "等候费").put("value", String.valueOf(waitFee)));
        if (coupon > 0) {
            nvs.put(new JSONObject().put("name", "优惠券").put("value", String.valueOf(-coupon)));
        }
        nvs.put(new JSONObject().put("name", "应付金额").put("value", String.valueOf(total)));
        b.put("nvs", nvs);
        return b;
    }

}
