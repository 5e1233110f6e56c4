/*
 * Part of the stand-in for the app's own server (see StandInServer): the calls of receiving, grabbing and opening orders,
 * and the stand-in push server (com.ixlerex.push protocol) through which a customer's order is offered to the app.
 */
package example.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class OrderCalls {

    private OrderCalls() {
    }

    static void register(final StandInServer server) {
        server.page("/push-gs-server/", new PushServer.Apply());
        server.on("push_receive", (d, p) -> {
            StandInServer.Order o = order(server, p.get("order_id"));
            if (o == null) {
                return StandInServer.reply(400, "订单不存在");
            }
            if (o.driver == d && o.fields.optBoolean("need_confirm")) {
                // the driver takes an order the platform assigned to him (指派): it needs no more confirming
                o.fields.put("need_confirm", false);
                o.record.put("confirmed", String.valueOf(System.currentTimeMillis() / 1000));
            }
            JSONObject r = StandInServer.reply(200, "");
            r.put("assign_countdown", o.fields.optInt("assign_countdown", 0));
            return r;
        });
        server.on("verify_order2", (d, p) -> {
            JSONObject r = StandInServer.reply(200, "");
            String ids = p.get("order_ids");
            int i = 0;
            for (String id : ids == null ? new String[0] : ids.split(",")) {
                StandInServer.Order o = order(server, id);
                if (o != null) {
                    r.put(String.valueOf(i++), o.fields);
                }
            }
            return r;
        });
        server.on("grab_order", (d, p) -> {
            StandInServer.Order o = order(server, p.get("orderid"));
            if (o == null) {
                return StandInServer.reply(8012, "订单已失效");
            }
            if (o.driver == d) {
                return grabbed(o, d);
            }
            if (o.driver != null || !"WAITING".equals(o.fields.optString("status"))) {
                return StandInServer.reply(8011, "手慢了，订单已被其他司机抢走");
            }
            if (o.fields.optInt("busy", 0) > 0) {
                // the customer's side is still settling the order: the app is to ask again
                o.fields.put("busy", o.fields.optInt("busy") - 1);
                return StandInServer.reply(8001, "抢单中，请稍候");
            }
            o.driver = d;
            o.fields.put("status", "COMING");
            o.fields.put("partner_id", d.id);
            d.status = "WORKING";
            return grabbed(o, d);
        });
        server.on("query_order", (d, p) -> {
            StandInServer.Order o = order(server, p.get("orderid"));
            JSONObject r = StandInServer.reply(200, "");
            r.put("orders", new JSONArray());
            if (o == null) {
                r.put("status", "timeout");
                return r;
            }
            r.put("id", String.valueOf(o.id));
            if (o.driver == d) {
                r.put("status", "success");
                r.put("myorder", orderInfo(o, d));
            } else if (o.driver != null) {
                r.put("status", "deal");
                r.put("alertMsg", "订单已被其他司机接走");
            } else {
                r.put("status", "waiting");
            }
            return r;
        });
        server.on("order_prices", (d, p) -> {
            StandInServer.Order o = order(server, p.get("id"));
            if (o == null) {
                return StandInServer.reply(400, "订单不存在");
            }
            JSONObject r = StandInServer.reply(200, "");
            // the order's fare options (qb: time, price, selected) and notices, as the customer's order
            // carries them, else the start price of the order's price config
            JSONObject prices = new JSONObject();
            JSONObject given = o.fields.optJSONObject("prices");
            if (given != null) {
                prices.put("qb", given.has("qb") ? given.getJSONArray("qb") : new JSONArray());
                prices.put("notice", given.has("notice") ? given.getJSONArray("notice") : new JSONArray());
            } else {
                JSONObject option = new JSONObject();
                option.put("time", o.prices.optString("qb_time", ""));
                option.put("price", String.valueOf(o.prices.optDouble("qb", 0)));
                option.put("selected", true);
                prices.put("qb", new JSONArray().put(option));
                JSONArray lines = new JSONArray();
                if (o.prices.optString("notice", "").length() > 0) {
                    lines.put(o.prices.optString("notice"));
                }
                prices.put("notice", lines);
            }
            r.put("prices", prices);
            return r;
        });
        server.on("push_cancel", (d, p) -> {
            // the driver declines an offer: it stays open for the others, his refusal is recorded
            StandInServer.Order o = order(server, p.get("orderid"));
            if (o == null) {
                return StandInServer.reply(400, "订单不存在");
            }
            JSONArray declined = o.fields.optJSONArray("declined");
            if (declined == null) {
                declined = new JSONArray();
                o.fields.put("declined", declined);
            }
            declined.put(d.id);
            return StandInServer.reply(200, "已拒绝");
        });
        server.on("add_order", (d, p) -> {
            // an order the driver opens for a customer in front of him: stored as his, under way
            String mobile = p.get("mobile");
            if (mobile == null || !mobile.matches("1\\d{10}")) {
                return StandInServer.reply(400, "客户手机号不正确");
            }
            StandInServer.Order o = server.addOrder();
            o.fields.put("type", p.containsKey("order_type") ? p.get("order_type") : "drunk");
            o.fields.put("mobile", mobile);
            o.fields.put("startloc", p.containsKey("position") ? p.get("position") : "");
            o.fields.put("latitude", parse(p.get("lat")));
            o.fields.put("longitude", parse(p.get("lng")));
            String time = p.get("ordertime");
            o.fields.put("order_time", time != null && time.matches("\\d+") ? Long.parseLong(time) : System.currentTimeMillis() / 1000);
            for (String key : new String[] {"from", "order_agent", "one_origin", "fanli", "phone2", "order_sub_type",
                "m_destination", "m_destination_lat", "m_destination_lng", "order_dd_phone", "weight", "whopay", "parking_id", "comment"}) {
                if (p.containsKey(key)) {
                    o.fields.put(key, p.get(key));
                }
            }
            o.driver = d;
            o.fields.put("partner_id", d.id);
            o.fields.put("status", "COMING");
            d.status = "WORKING";
            JSONObject r = grabbed(o, d);
            r.put("error", "补单成功");
            return r;
        });
        server.on("agent_order2", (d, p) -> {
            // a customer's order the driver passes on to the platform (派单): waiting for a driver
            String mobile = p.get("mobile");
            if (mobile == null || mobile.length() == 0) {
                return StandInServer.reply(400, "请输入客户联系方式");
            }
            StandInServer.Order o = server.addOrder();
            long now = System.currentTimeMillis() / 1000;
            String time = p.get("order_time");
            o.fields.put("type", "drunk");
            o.fields.put("mobile", mobile);
            o.fields.put("startloc", p.containsKey("pos") ? p.get("pos") : "");
            o.fields.put("latitude", parse(p.get("lat")));
            o.fields.put("longitude", parse(p.get("lng")));
            o.fields.put("order_time", time != null && time.matches("\\d+") ? Long.parseLong(time) : now);
            o.fields.put("time", now);
            o.fields.put("YMD", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(now * 1000)));
            o.fields.put("taxi_num", p.containsKey("taxi_num") ? p.get("taxi_num") : "1");
            o.fields.put("no_daibuche", "1".equals(p.get("no_daibuche")));
            o.fields.put("sub_create_from", p.containsKey("sub_create_from") ? p.get("sub_create_from") : "");
            o.fields.put("push_type", "all");
            o.fields.put("can_cancel", true);
            o.fields.put("agent_id", d.id);
            return StandInServer.reply(200, "下单成功");
        });
        server.on("user_view", (d, p) -> {
            // the orders the driver passed on to the platform, newest first
            List<JSONObject> newest = new ArrayList<JSONObject>();
            for (StandInServer.Order o : server.orders.values()) {
                if (o.fields.optInt("agent_id") == d.id
                        && (!p.containsKey("sub_create_from") || p.get("sub_create_from").equals(o.fields.optString("sub_create_from")))) {
                    JSONObject item = orderInfo(o, o.driver);
                    item.put("partner", o.driver != null ? o.driver.toJson() : new JSONObject());
                    newest.add(0, item);
                }
            }
            JSONArray list = new JSONArray(newest);
            JSONObject r = StandInServer.reply(200, "");
            r.put("action", p.containsKey("action") ? p.get("action") : "");
            r.put("page", p.containsKey("page") ? p.get("page") : "1");
            r.put("total", list.length());
            r.put("total_page", 1);
            r.put("money", d.balance);
            r.put("orders", list);
            return r;
        });
        server.on("user_cancel_order", (d, p) -> {
            StandInServer.Order o = order(server, p.get("orderid"));
            if (o == null || o.fields.optInt("agent_id") != d.id) {
                return StandInServer.reply(400, "订单不存在");
            }
            if (!o.fields.optBoolean("can_cancel")) {
                return StandInServer.reply(400, "订单已不能取消");
            }
            o.fields.put("status", "CANCEL");
            o.fields.put("can_cancel", false);
            JSONObject r = StandInServer.reply(200, "订单已取消");
            r.put("status", d.status);
            return r;
        });
        server.on("xdm", (d, p) -> {
            // the driver's order code: the page a customer opens by scanning it, for this driver
            JSONObject r = StandInServer.reply(200, "");
            String url = "https://m.service.example/m/xdm.php?partner_id=" + d.id;
            if (p.containsKey("source")) {
                url += "&source=" + p.get("source");
            }
            r.put("url", url);
            return r;
        });
        server.on("fav_address", (d, p) -> {
            // the driver's frequent contacts (merchants): list, add, edit, delete
            JSONArray addrs = contacts(d);
            String action = p.containsKey("action") ? p.get("action") : "";
            String msg = "";
            if ("add".equals(action) || "edit".equals(action)) {
                JSONObject a = null;
                if ("edit".equals(action)) {
                    for (int i = 0; i < addrs.length(); i++) {
                        if (addrs.getJSONObject(i).optString("id").equals(p.get("id"))) {
                            a = addrs.getJSONObject(i);
                        }
                    }
                    if (a == null) {
                        return StandInServer.reply(400, "商户不存在");
                    }
                } else {
                    a = new JSONObject().put("id", String.valueOf(nextContactId++));
                    addrs.put(a);
                }
                for (String key : new String[] {"name", "mobile", "address", "position", "latitude", "longitude"}) {
                    a.put(key, p.containsKey(key) ? p.get(key) : "");
                }
                msg = "add".equals(action) ? "添加成功" : "保存成功";
            } else if ("del".equals(action)) {
                boolean found = false;
                for (int i = 0; i < addrs.length(); i++) {
                    if (addrs.getJSONObject(i).optString("id").equals(p.get("id"))) {
                        addrs.remove(i);
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    return StandInServer.reply(400, "商户不存在");
                }
                msg = "删除成功";
            }
            JSONObject r = StandInServer.reply(200, msg);
            r.put("addrs", new JSONArray(addrs.toString()));
            r.put("time", System.currentTimeMillis() / 1000);
            return r;
        });
        server.on("config", (d, p) -> {
            // the price list: the cities and fare tables the run set (priceList), the driver's
            // city being the one nearest to the position sent
            JSONObject r = StandInServer.reply(200, "");
            for (java.util.Iterator<String> k = priceList.keys(); k.hasNext(); ) {
                String key = k.next();
                r.put(key, priceList.get(key));
            }
            JSONArray cities = priceList.optJSONArray("cities");
            double lat = parse(p.get("latitude"));
            double lng = parse(p.get("longitude"));
            JSONObject near = null;
            double best = Double.MAX_VALUE;
            for (int i = 0; cities != null && i < cities.length(); i++) {
                JSONObject c = cities.getJSONObject(i);
                double dist = Math.pow(c.optDouble("latitude") - lat, 2) + Math.pow(c.optDouble("longitude") - lng, 2);
                if (dist < best) {
                    best = dist;
                    near = c;
                }
            }
            if (near != null) {
                r.put("city", near);
            }
            return r;
        });
        server.on("partner_view:parking_waiting", (d, p) -> {
            // the reservation hall: the orders still waiting for a driver
            JSONArray list = new JSONArray();
            for (StandInServer.Order o : server.orders.values()) {
                if (o.driver == null && "WAITING".equals(o.fields.optString("status"))) {
                    list.put(o.fields);
                }
            }
            JSONObject r = StandInServer.reply(200, "");
            r.put("action", p.get("action"));
            r.put("page", p.containsKey("page") ? p.get("page") : "1");
            r.put("total", list.length());
            r.put("total_page", 1);
            r.put("money", d.balance);
            r.put("orders", list);
            return r;
        });
    }

    /**
     * The price list config answers (ConfigRequest keys: cities[{name, price, city_id, id,
     * latitude, longitude}], prices, business_prices, paotui_prices...), as a run sets it.
     */
    public static final JSONObject priceList = new JSONObject();

    private static final java.util.Map<Integer, JSONArray> contacts = new java.util.HashMap<Integer, JSONArray>();
    private static int nextContactId = 1;

    /** A driver's frequent contacts, as fav_address keeps them (id, name, mobile, address, latitude, longitude). */
    public static synchronized JSONArray contacts(StandInServer.Driver d) {
        JSONArray a = contacts.get(d.id);
        if (a == null) {
            a = new JSONArray();
            contacts.put(d.id, a);
        }
        return a;
    }

    static double parse(String number) {
        try {
            return number == null ? 0 : Double.parseDouble(number);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static StandInServer.Order order(StandInServer server, String id) {
        try {
            return id == null ? null : server.orders.get(Integer.valueOf(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** An order as the app reads it: order, info, partner (the driver), user. */
    static JSONObject orderInfo(StandInServer.Order o, StandInServer.Driver d) throws JSONException {
        JSONObject r = new JSONObject();
        r.put("order", o.fields);
        JSONObject info = new JSONObject();
        info.put("latitude", o.fields.optDouble("latitude", 0));
        info.put("longitude", o.fields.optDouble("longitude", 0));
        info.put("user_pos", o.fields.optString("startloc"));
        info.put("user_lat", o.fields.optDouble("latitude", 0));
        info.put("user_lng", o.fields.optDouble("longitude", 0));
        // the customer's distance from the driver, as the customer's side gave it with the order
        info.put("user_distance", o.fields.optString("user_distance", "0"));
        r.put("info", info);
        if (d != null) {
            r.put("partner", d.toJson());
        }
        JSONObject user = new JSONObject();
        user.put("mobile", o.fields.optString("mobile"));
        user.put("name", o.fields.optString("name"));
        r.put("user", user);
        return r;
    }

    private static JSONObject grabbed(StandInServer.Order o, StandInServer.Driver d) throws JSONException {
        JSONObject r = orderInfo(o, d);
        r.put("code", 200);
        r.put("error", "");
        r.put("status", d.status);
        r.put("partner_status", d.status);
        r.put("time", System.currentTimeMillis() / 1000);
        return r;
    }

    /**
     * The stand-in push server: apply.htm answers the client's apply with the host and port of a
     * TCP endpoint that speaks the com.ixlerex.push frames (8-byte header: version, method,
     * connection, message type, body length; APPLY and KEEPALIVE answered with status 10,
     * SENDMESSAGE carrying an offer's json as its content, ANNOUNCE taken as the acknowledgement).
     */
    static final class PushServer {

        static final int PORT = 5222;
        private static ServerSocket socket;
        private static final List<Client> clients = new ArrayList<Client>();
        /** The acknowledgements (ANNOUNCE) the clients sent, one per delivered message. */
        static int announced;
        /** Connections applied for (APPLY answered) since the server started. */
        static int applied;

        static final class Client {
            final Socket socket;
            String clientId = "";

            Client(Socket socket) {
                this.socket = socket;
            }
        }

        static final class Apply implements HttpHandler {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                InputStream in = ex.getRequestBody();
                while (in.read() >= 0) {
                    // the body is appkey and clientid; the stand-in takes any
                }
                String host = ex.getLocalAddress().getAddress().getHostAddress();
                listen(ex.getLocalAddress().getAddress());
                String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><apply status=\"10\" authCode=\"\">"
                        + "<host>" + host + "</host><port>" + PORT + "</port></apply>";
                byte[] out = xml.getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
                ex.sendResponseHeaders(200, out.length);
                OutputStream os = ex.getResponseBody();
                os.write(out);
                os.close();
            }
        }

        static synchronized void listen(InetAddress address) throws IOException {
            if (socket != null) {
                return;
            }
            socket = new ServerSocket(PORT, 50, address);
            Thread t = new Thread(() -> {
                while (true) {
                    try {
                        final Client c = new Client(socket.accept());
                        synchronized (clients) {
                            clients.add(c);
                        }
                        Thread r = new Thread(() -> read(c), "push-client");
                        r.setDaemon(true);
                        r.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }, "push-server");
            t.setDaemon(true);
            t.start();
        }

        private static void read(Client c) {
            try {
                DataInputStream in = new DataInputStream(c.socket.getInputStream());
                while (true) {
                    byte[] head = new byte[8];
                    in.readFully(head);
                    int method = head[1];
                    int length = ((head[4] & 0xff) << 24) | ((head[5] & 0xff) << 16) | ((head[6] & 0xff) << 8)
                            | (head[7] & 0xff);
                    byte[] body = new byte[length];
                    in.readFully(body);
                    if (method == 1) {
                        if (body.length >= 48) {
                            StringBuilder id = new StringBuilder();
                            for (int i = 32; i < 48; i++) {
                                id.append(String.format("%02X", body[i] & 0xff));
                            }
                            c.clientId = id.toString();
                        }
                        send(c, 1, new byte[] {10});
                        synchronized (clients) {
                            applied++;
                        }
                    } else if (method == 0) {
                        send(c, 0, new byte[] {10});
                    } else if (method == 3) {
                        synchronized (clients) {
                            announced++;
                        }
                    }
                }
            } catch (IOException e) {
                synchronized (clients) {
                    clients.remove(c);
                }
            }
        }

        private static void send(Client c, int method, byte[] body) throws IOException {
            byte[] frame = new byte[8 + body.length];
            frame[0] = 2;
            frame[1] = (byte) method;
            frame[2] = 0;
            frame[3] = 1;
            frame[4] = (byte) (body.length >>> 24);
            frame[5] = (byte) (body.length >>> 16);
            frame[6] = (byte) (body.length >>> 8);
            frame[7] = (byte) body.length;
            System.arraycopy(body, 0, frame, 8, body.length);
            synchronized (c) {
                OutputStream out = c.socket.getOutputStream();
                out.write(frame);
                out.flush();
            }
        }

        /** Sends a message (status 10, a title, the content, no dictionary) to every connected client; returns how many took it. */
        static int sendMessage(String title, String content) {
            Charset cs = Charset.defaultCharset();
            byte[] t = title.getBytes(cs);
            byte[] m = content.getBytes(cs);
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            b.write(10);
            b.write(t.length);
            b.write(t, 0, t.length);
            b.write(m.length >>> 8);
            b.write(m.length & 0xff);
            b.write(m, 0, m.length);
            b.write(0);
            int sent = 0;
            List<Client> to;
            synchronized (clients) {
                to = new ArrayList<Client>(clients);
            }
            for (Client c : to) {
                try {
                    send(c, 2, b.toByteArray());
                    sent++;
                } catch (IOException e) {
                    synchronized (clients) {
                        clients.remove(c);
                    }
                }
            }
            return sent;
        }

        static synchronized int clients() {
            synchronized (clients) {
                return clients.size();
            }
        }
    }

    /**
     * Offers a customer's order to the drivers' apps: a push_dj_order message through the push
     * server, as the app's receiver takes it (the content goes on to BroadcastListenerService as
     * json_data). Returns how many push connections took it.
     */
    public static int offer(StandInServer.Order o) throws JSONException {
        JSONObject msg = orderInfo(o, null);
        msg.put("type", "push_dj_order");
        return PushServer.sendMessage("新订单", msg.toString());
    }

    /** Push connections open now. */
    public static int pushClients() {
        return PushServer.clients();
    }

    /** Push connections applied for since the server started (an app that starts later makes a new one). */
    public static int pushConnections() {
        synchronized (PushServer.clients) {
            return PushServer.applied;
        }
    }
}
