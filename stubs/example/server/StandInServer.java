/*
 * Stand-in for the app's own server (the *.example hosts named by ServerUrls and the request
 * classes), which can't be had. HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443 (stubs/hosts maps
 * the hosts here), form posts with the call in "type", JSON replies with "code" and "error".
 * It keeps its state in memory (drivers, orders) and answers from that state and the request's
 * parameters; runs and tests make their data through it. A type it does not know gets code 404.
 */
package example.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    /** A driver account. */
    public static class Driver {
        public int id;
        public String mobile;
        public String password;
        public String name;
        public String token;
        public String status = "OFFLINE";
        public double balance;
        public double todayIncome;
        public int todayOrders;
        public int score;
        public boolean needFace;
        public boolean needPhoto;
        /** More partner_config keys a run sets for this driver (menus, contact, mini program...). */
        public final JSONObject config = new JSONObject();

        public JSONObject toJson() throws JSONException {
            JSONObject p = new JSONObject();
            p.put("id", id);
            p.put("userid", id);
            p.put("name", name);
            p.put("mobile", mobile);
            p.put("phone", mobile);
            p.put("driver_id", String.valueOf(id));
            p.put("status", status);
            p.put("balance", balance);
            p.put("avatar", "");
            return p;
        }
    }

    /** One request the server took: its type and its form and query parameters. */
    public static class Call {
        public final String type;
        public final Map<String, String> params;

        Call(String type, Map<String, String> params) {
            this.type = type;
            this.params = params;
        }
    }

    /** An order a customer made; fields holds the order as the app reads it (CEDJOrder keys). */
    public static class Order {
        public int id;
        public Driver driver;
        public final JSONObject fields = new JSONObject();
        /** The price config the server gives for the order (DjPriceConfig keys). */
        public final JSONObject prices = new JSONObject();
        /** What the driver's in-trip updates and report sent for the order, by parameter. */
        public final Map<String, String> record = new LinkedHashMap<String, String>();
    }

    /** Answers one type of call for a signed-in driver. */
    public interface Handler {
        JSONObject answer(Driver driver, Map<String, String> params) throws JSONException;
    }

    /** Seconds between position fixes during a trip (partner_config db_locscan). */
    public int locScanSeconds = 5;

    private final Map<String, Driver> drivers = new LinkedHashMap<String, Driver>();
    private final Map<String, Handler> handlers = new LinkedHashMap<String, Handler>();
    private final Map<String, HttpHandler> pages = new LinkedHashMap<String, HttpHandler>();
    public final Map<Integer, Order> orders = new LinkedHashMap<Integer, Order>();
    /** The reasons a driver may give for cancelling an order (partner_config cancel_reasons). */
    public final JSONArray cancelReasons = new JSONArray();
    private int nextOrderId = 5001;
    private final List<Call> calls = new ArrayList<Call>();
    private int nextId = 1001;
    private HttpServer http;
    private HttpsServer https;

    /** Money, promotion, messages and settings kept by AccountCalls (top-ups, withdrawals, notices...). */
    public final AccountCalls account;
    /** Invitation texts and driver tasks kept by InfoCalls. */
    public final InfoCalls info;
    private final Map<String, Handler> byMobile = new LinkedHashMap<String, Handler>();
    /** Files handed out on a plain GET of their path (e.g. a new version's package). */
    public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

    public StandInServer() {
        DutyCalls.register(this);
        OrderCalls.register(this);
        TripCalls.register(this);
        account = AccountCalls.register(this);
        info = InfoCalls.register(this);
    }

    /** The handler for a type of call the app sends without uid, naming the driver by "mobile". */
    public void onMobile(String type, Handler handler) {
        byMobile.put(type, handler);
    }

    /** The handler for a type of call (each job area registers its own). */
    public void on(String type, Handler handler) {
        handlers.put(type, handler);
    }

    /** A path of the plain HTTP server answered by its own handler (e.g. the push server's apply page). */
    public void page(String path, HttpHandler handler) {
        pages.put(path, handler);
    }

    /** A customer's order, waiting for a driver. */
    public synchronized Order addOrder() {
        Order o = new Order();
        o.id = nextOrderId++;
        try {
            o.fields.put("id", o.id);
            o.fields.put("order_id", String.valueOf(o.id));
            o.fields.put("order_no", "NO" + o.id);
            o.fields.put("status", "WAITING");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        orders.put(o.id, o);
        return o;
    }

    public synchronized Driver addDriver(String mobile, String password, String name) {
        Driver d = new Driver();
        d.id = nextId++;
        d.mobile = mobile;
        d.password = password;
        d.name = name;
        drivers.put(mobile, d);
        return d;
    }

    public synchronized Driver driver(String mobile) {
        return drivers.get(mobile);
    }

    public synchronized Driver driverById(int id) {
        for (Driver d : drivers.values()) {
            if (d.id == id) {
                return d;
            }
        }
        return null;
    }

    /** The requests the server took, oldest first. */
    public synchronized List<Call> calls() {
        return new ArrayList<Call>(calls);
    }

    /** The requests of one type the server took, oldest first. */
    public synchronized List<Call> calls(String type) {
        List<Call> out = new ArrayList<Call>();
        for (Call c : calls) {
            if (c.type.equals(type)) {
                out.add(c);
            }
        }
        return out;
    }

    /**
     * Listens on port 80 and, with the key store of the system property standin.keystore
     * (password standin.storepass), on port 443 of 127.0.0.1 (or of standin.address).
     */
    public void start() throws Exception {
        String address = System.getProperty("standin.address", "127.0.0.1");
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        };
        http = HttpServer.create(new InetSocketAddress(address, 80), 0);
        http.createContext("/", handler);
        for (Map.Entry<String, HttpHandler> page : pages.entrySet()) {
            http.createContext(page.getKey(), page.getValue());
        }
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        String store = System.getProperty("standin.keystore");
        if (store != null) {
            char[] pass = System.getProperty("standin.storepass", "standin").toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            InputStream in = new FileInputStream(store);
            try {
                ks.load(in, pass);
            } finally {
                in.close();
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", handler);
            https.setExecutor(Executors.newCachedThreadPool());
            https.start();
        }
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
        if (https != null) {
            https.stop(0);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        byte[] file;
        synchronized (this) {
            file = "GET".equals(ex.getRequestMethod()) ? files.get(ex.getRequestURI().getPath()) : null;
        }
        if (file != null) {
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            ex.sendResponseHeaders(200, file.length);
            OutputStream os = ex.getResponseBody();
            os.write(file);
            os.close();
            return;
        }
        Map<String, String> params = new LinkedHashMap<String, String>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        if (contentType == null || !contentType.startsWith("multipart/")) {
            parseForm(new String(body.toByteArray(), StandardCharsets.UTF_8), params);
        } else {
            DutyCalls.parseMultipart(contentType, body.toByteArray(), params);
        }
        String type = params.containsKey("type") ? params.get("type") : "";
        String reply;
        try {
            JSONObject r;
            synchronized (this) {
                calls.add(new Call(type, params));
                r = answer(type, params);
            }
            reply = r.toString();
        } catch (JSONException e) {
            reply = "{\"code\":500,\"error\":\"" + e.getMessage() + "\"}";
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.length() == 0) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                into.put(k, v);
            }
        }
    }

    public static JSONObject reply(int code, String error) throws JSONException {
        JSONObject r = new JSONObject();
        r.put("code", code);
        r.put("error", error);
        return r;
    }

    private Driver byToken(Map<String, String> p) {
        String uid = p.get("uid");
        for (Driver d : drivers.values()) {
            if (d.token != null && d.token.equals(uid)) {
                return d;
            }
        }
        return null;
    }

    /** The reply to one call, from the state and the call's parameters. */
    JSONObject answer(String type, Map<String, String> p) throws JSONException {
        if ("partner_login".equals(type)) {
            Driver d = drivers.get(p.get("mobile"));
            if (d == null || !d.password.equals(p.get("password"))) {
                return reply(400, "手机号或密码错误");
            }
            d.token = UUID.randomUUID().toString().replace("-", "");
            JSONObject r = reply(200, "");
            r.put("uid", d.token);
            r.put("mobile", d.mobile);
            r.put("partner", d.toJson());
            r.put("need_face", d.needFace);
            return r;
        }
        if ("partner_getpassword".equals(type)) {
            Driver d = drivers.get(p.get("mobile"));
            return d == null ? reply(400, "该手机号未注册") : reply(200, "密码已通过短信发送到" + d.mobile);
        }
        if ("time".equals(type)) {
            JSONObject r = reply(200, "");
            r.put("time", System.currentTimeMillis() / 1000);
            return r;
        }
        if ("partner_password".equals(type)) {
            // ModifyPsd sends mobile, old and new (no uid); the reply carries the account again.
            Driver d = drivers.get(p.get("mobile"));
            if (d == null || !d.password.equals(p.get("old"))) {
                return reply(400, "原密码错误");
            }
            d.password = p.get("new");
            JSONObject r = reply(200, "密码修改成功");
            r.put("uid", d.token);
            r.put("mobile", d.mobile);
            r.put("partner", d.toJson());
            return r;
        }
        if (byMobile.containsKey(type) && !p.containsKey("uid")) {
            Driver d = drivers.get(p.get("mobile"));
            return d == null ? reply(400, "该手机号未注册") : byMobile.get(type).answer(d, p);
        }
        Driver d = byToken(p);
        if (d == null) {
            return reply(8010, "登录已失效，请重新登录");
        }
        if ("user".equals(type)) {
            JSONObject r = reply(200, "");
            r.put("uid", d.token);
            r.put("mobile", d.mobile);
            r.put("partner", d.toJson());
            r.put("need_face", d.needFace);
            return r;
        }
        if ("partner_config".equals(type)) {
            JSONObject r = reply(200, "");
            r.put("name", d.name);
            r.put("mobile", d.mobile);
            r.put("driver_id", String.valueOf(d.id));
            r.put("money", d.balance);
            r.put("tixian_money", d.balance);
            r.put("today_income", d.todayIncome);
            r.put("orders", d.todayOrders);
            r.put("score", d.score);
            r.put("djf", d.score);
            r.put("db_locscan", locScanSeconds);
            r.put("cancel_reasons", cancelReasons);
            r.put("hongbaoTitle", info.hongbaoTitle);
            r.put("avatar", "");
            DutyCalls.config(d, r);
            if (account.release.length() > 0) {
                r.put("version", account.release);
            }
            for (java.util.Iterator<String> k = d.config.keys(); k.hasNext(); ) {
                String key = k.next();
                r.put(key, d.config.get(key));
            }
            return r;
        }
        if ("partner_status".equals(type)) {
            return DutyCalls.status(d, p);
        }
        if (handlers.containsKey(type + ":" + p.get("action"))) {
            return handlers.get(type + ":" + p.get("action")).answer(d, p);
        }
        if ("partner_view".equals(type)) {
            JSONObject r = reply(200, "");
            r.put("action", p.containsKey("action") ? p.get("action") : "");
            r.put("page", p.containsKey("page") ? p.get("page") : "1");
            r.put("total", 0);
            r.put("total_page", 0);
            r.put("money", d.balance);
            r.put("orders", new JSONArray());
            return r;
        }
        if ("third_apks".equals(type)) {
            DutyCalls.apks(d, p);
            return reply(200, "");
        }
        Handler h = handlers.get(type);
        if (h != null) {
            return h.answer(d, p);
        }
        return reply(404, "未知的请求: " + type);
    }
}
