/*
 * Part of the stand-in for the app's own server (see StandInServer): the calls of account, money, promotion, messages, maps and settings.
 * What these jobs change stays here (top-ups, withdrawals, bound payout accounts, notices read)
 * for tests to read through StandInServer.account.
 */
package example.server;

import org.json.JSONObject;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AccountCalls {

    /** A top-up the app asked for. It stays unpaid: no payment channel reaches this server. */
    public static final class Payment {
        public int id;
        public StandInServer.Driver driver;
        /** wxpay_app, wxpay_xiaoapp, alipay2 or unionpay. */
        public String channel;
        public double money;
        public boolean paid;
    }

    /** A withdrawal (tixian) the server took; the money has left the driver's balance. */
    public static final class Withdrawal {
        public StandInServer.Driver driver;
        public double money;
        public String paymentType;
    }

    /** An announcement to all drivers; readBy holds the ids of drivers who marked it read. */
    public static final class Notice {
        public int id;
        public String title;
        public String content;
        public String color = "";
        public String createTime;
        public final Set<Integer> readBy = new HashSet<Integer>();
    }

    /** Announcements, newest first as the list shows them; noticesPerPage to a page. */
    public final List<Notice> notices = new ArrayList<Notice>();
    public int noticesPerPage = 10;
    private int nextNotice = 301;

    /**
     * The app release the server offers, sent as partner_config "version" (version, url, title,
     * content, force, min_version); empty while none is published.
     */
    public final JSONObject release = new JSONObject();

    /** A line of a driver's money log (tg_income); last is the balance after it. */
    public static final class MoneyLog {
        public StandInServer.Driver driver;
        public String type;
        public String typeName;
        public double change;
        public double last;
        /** yyyy-MM-dd HH:mm:ss */
        public String createTime;
    }

    /** A customer who signed up through a driver's invitation (promotion, tg). */
    public static final class Customer {
        public StandInServer.Driver driver;
        public String mobile;
        /** yyyy-MM-dd */
        public String date;
    }

    public final List<MoneyLog> moneyLog = new ArrayList<MoneyLog>();
    public final List<Customer> customers = new ArrayList<Customer>();
    /** The income log's rules (tg_income rules, HTML) and the address of its detail page (url). */
    public String incomeRules = "";
    public String incomeUrl = "";

    /** A study link of the driver school (partner_docs): a wdj:// route or a web page. */
    public static final class Doc {
        public String title;
        public String url;
        public String color = "";
    }

    public final List<Doc> docs = new ArrayList<Doc>();

    /** The last position each driver (by id) reported: latitude, longitude. */
    public final Map<Integer, double[]> positions = new LinkedHashMap<Integer, double[]>();
    /** How far nearby_taxi looks around the point asked about, in metres. */
    public double nearbyRadius = 5000;
    /** A customer's comment on a driver (comments). */
    public static final class Comment {
        public StandInServer.Driver driver;
        public String content;
        public String mobile;
        /** epoch seconds */
        public long time;
        /** the customer's rating, 0 to 5 stars */
        public int stars;
    }

    public final List<Comment> comments = new ArrayList<Comment>();

    public final List<Payment> payments = new ArrayList<Payment>();
    public final List<Withdrawal> withdrawals = new ArrayList<Withdrawal>();
    /** Payout accounts bound per driver id: out_type (weixin, alipay, bank) to out_id. */
    public final Map<Integer, Map<String, String>> bound = new LinkedHashMap<Integer, Map<String, String>>();
    /** The server's WeChat app id and mini program (original id) for payments; none: no WeChat pay. */
    public String wxAppId;
    public String wxMiniProgramId;
    private int nextPayment = 9001;

    /**
     * A driver's documents (audit_partner): the image of each imgtype the driver uploaded, the
     * audit status ("0" not submitted, "99" in review, "1" passed), the server's notice, which
     * groups it asks for (hideGzz, hideJzxy, hasHealth) and the nucleic-acid test date the health
     * clock-in sent (hsjcrq, epoch seconds).
     */
    public static final class Audit {
        public final Map<String, String> imgs = new LinkedHashMap<String, String>();
        public String status = "0";
        public String notice = "";
        public boolean hideGzz;
        public boolean hideJzxy;
        public boolean hasHealth;
        public String hsjcrq = "";
        public int clockIns;
    }

    /** A file upload (upload_imgs) the server took: its imgtype, names[], action and file parts. */
    public static final class Upload {
        public StandInServer.Driver driver;
        public String imgtype;
        public String names;
        public String action;
        /** The file parts as the server saw them ("<file NAME, N bytes>"). */
        public final List<String> files = new ArrayList<String>();
    }

    public final Map<Integer, Audit> audits = new LinkedHashMap<Integer, Audit>();
    public final List<Upload> uploads = new ArrayList<Upload>();

    private AccountCalls() {
    }

    /** The document record of a driver (made on first use). */
    public synchronized Audit audit(StandInServer.Driver d) {
        Audit a = audits.get(d.id);
        if (a == null) {
            a = new Audit();
            audits.put(d.id, a);
        }
        return a;
    }

    /**
     * upload_imgs (DutyCalls): keeps the upload; a document image replaces the one of its imgtype.
     * Returns the reply's message for an error log (how many files came), else null.
     */
    synchronized String uploaded(StandInServer.Driver d, Map<String, String> p, JSONArray urls) throws org.json.JSONException {
        Upload u = new Upload();
        u.driver = d;
        u.imgtype = p.get("imgtype");
        u.names = p.get("names[]");
        u.action = p.get("action");
        for (String part : p.keySet()) {
            if (p.containsKey(part + " bytes")) {
                u.files.add(p.get(part));
            }
        }
        uploads.add(u);
        if (u.imgtype != null && !p.containsKey("orderid") && !"errorlog".equals(u.imgtype) && !"zipai".equals(u.imgtype) && urls.length() > 0) {
            audit(d).imgs.put(u.imgtype, urls.getString(0));
        }
        return "errorlog".equals(u.imgtype) ? "已上传" + u.files.size() + "个日志文件" : null;
    }

    /** The audit_partner reply: the record's fields at the top level, the images under imgs. */
    private JSONObject auditReply(StandInServer.Driver d, String message) throws org.json.JSONException {
        Audit a = audit(d);
        JSONObject r = StandInServer.reply(200, message);
        r.put("status", a.status);
        r.put("notice", a.notice);
        r.put("hide_gzz", a.hideGzz);
        r.put("hide_jzxy", a.hideJzxy);
        r.put("has_health", a.hasHealth);
        r.put("hsjcrq", a.hsjcrq);
        r.put("imgs", new JSONObject(a.imgs));
        return r;
    }

    private void audits(StandInServer server) {
        // The driver's documents, pay codes and health codes.
        StandInServer.Handler load = (d, p) -> auditReply(d, "");
        server.on("audit_partner:img", load);
        server.on("audit_partner:skm", load);
        // Submitting for review needs every document the record asks for.
        server.on("audit_partner:audit", (d, p) -> {
            Audit a = audit(d);
            if ("99".equals(a.status) || "1".equals(a.status)) {
                return StandInServer.reply(400, "资料已提交审核");
            }
            List<String> need = new ArrayList<String>(java.util.Arrays.asList("jszzm", "jszfm", "sfzzm", "sfzfm"));
            if (!a.hideGzz) {
                need.add("scsfzzm");
            }
            if (!a.hideJzxy) {
                need.addAll(java.util.Arrays.asList("sjjzdjxy", "sjjzdjxy2", "sjjzdjxy3"));
            }
            if (a.hasHealth) {
                need.addAll(java.util.Arrays.asList("jklm", "hsjcbg", "xqktbg"));
            }
            for (String type : need) {
                if (!a.imgs.containsKey(type)) {
                    return StandInServer.reply(400, "资料不全: " + type);
                }
            }
            a.status = "99";
            return auditReply(d, "提交成功，请等待审核");
        });
        // Removes a pay code (dtype).
        server.on("audit_partner:delete", (d, p) -> {
            String type = p.get("dtype");
            if (!"weixinskm".equals(type) && !"alipayskm".equals(type)) {
                return StandInServer.reply(400, "参数有误");
            }
            if (audit(d).imgs.remove(type) == null) {
                return StandInServer.reply(400, "收款码不存在");
            }
            return auditReply(d, "删除成功");
        });
        // The health record; with hsjcrq the clock-in, which needs the three codes and a past date.
        server.on("audit_partner:jkm", (d, p) -> {
            Audit a = audit(d);
            if (!p.containsKey("hsjcrq")) {
                return auditReply(d, "");
            }
            long date;
            try {
                date = Long.parseLong(p.get("hsjcrq"));
            } catch (RuntimeException e) {
                return StandInServer.reply(400, "核酸检测时间有误");
            }
            if (date <= 0 || date > System.currentTimeMillis() / 1000) {
                return StandInServer.reply(400, "核酸检测时间有误");
            }
            for (String type : new String[] {"hesuanma", "jiankangma", "xingchengma"}) {
                if (!a.imgs.containsKey(type)) {
                    return StandInServer.reply(400, "请先上传" + type);
                }
            }
            a.hsjcrq = p.get("hsjcrq");
            a.clockIns++;
            return auditReply(d, "打卡成功");
        });
        // The driver centre's figures, from the customers' comments, the driver's orders
        // (with the income of their reports), money log and time on duty.
        server.on("partner_info", (d, p) -> {
            int comments = 0;
            int good = 0;
            double stars = 0;
            for (Comment c : this.comments) {
                if (c.driver == d) {
                    comments++;
                    good += c.stars >= 4 ? 1 : 0;
                    stars += c.stars;
                }
            }
            int done = 0;
            int cancelled = 0;
            // on time: ready at the customer (readytime) by the order's time; speed: the reported
            // distance over the time driven (starttime to endtime, seconds)
            int timed = 0;
            int onTime = 0;
            double km = 0;
            long seconds = 0;
            String month = new java.text.SimpleDateFormat("yyyy-MM").format(new java.util.Date());
            double income = 0;
            double monthIncome = 0;
            for (StandInServer.Order o : server.orders.values()) {
                String status = o.fields.optString("status");
                if (o.driver == d && ("BAO".equals(status) || "COMPLETE".equals(status))) {
                    done++;
                    // the income update_order keeps, this month's by the order's time
                    income += o.fields.optDouble("income", 0);
                    monthIncome += monthOf(o).equals(month) ? o.fields.optDouble("income", 0) : 0;
                    Map<String, String> rec = o.record;
                    if (rec.containsKey("readytime") && rec.containsKey("ordertime")) {
                        timed++;
                        onTime += Long.parseLong(rec.get("readytime")) <= Long.parseLong(rec.get("ordertime")) ? 1 : 0;
                    }
                    if (rec.containsKey("distance") && rec.containsKey("starttime") && rec.containsKey("endtime")) {
                        km += Double.parseDouble(rec.get("distance"));
                        seconds += Long.parseLong(rec.get("endtime")) - Long.parseLong(rec.get("starttime"));
                    }
                } else if (o.driver == d && "CANCEL".equals(status)) {
                    cancelled++;
                }
            }
            for (MoneyLog m : moneyLog) {
                if (m.driver == d && m.change > 0) {
                    income += m.change;
                    monthIncome += m.createTime.startsWith(month) ? m.change : 0;
                }
            }
            JSONObject info = new JSONObject();
            info.put("total_evalutes", comments);
            info.put("good_evalute_percent", comments == 0 ? "0" : String.valueOf(Math.round(100.0 * good / comments)));
            info.put("level", comments == 0 ? 0 : stars / comments);
            info.put("total_orders", String.valueOf(done));
            info.put("cancel_order", String.valueOf(cancelled));
            info.put("ontime_order", (timed == 0 ? 0 : Math.round(100.0 * onTime / timed)) + "%");
            info.put("speed", money(seconds <= 0 ? 0 : km * 3600 / seconds) + "km/h");
            info.put("total_income", money(income));
            info.put("month_income", money(monthIncome));
            info.put("total_online", DutyCalls.duty(d).onlineNow());
            info.put("djf", d.score);
            JSONObject r = StandInServer.reply(200, "");
            r.put("info", info);
            return r;
        });
    }

    static AccountCalls register(StandInServer server) {
        AccountCalls a = new AccountCalls();
        // The session ends; the driver is off duty and the token no longer signs calls.
        server.on("logout", (d, p) -> {
            d.status = "OFFLINE";
            d.token = null;
            return StandInServer.reply(200, "已退出登录");
        });
        a.money(server);
        a.audits(server);
        a.messages(server);
        a.promotion(server);
        a.maps(server);
        return a;
    }

    /** A new announcement, put first in the list. */
    public synchronized Notice addNotice(String title, String content, String createTime) {
        Notice n = new Notice();
        n.id = nextNotice++;
        n.title = title;
        n.content = content;
        n.createTime = createTime;
        notices.add(0, n);
        return n;
    }

    public synchronized Doc addDoc(String title, String url) {
        Doc doc = new Doc();
        doc.title = title;
        doc.url = url;
        docs.add(doc);
        return doc;
    }

    /** Money in (change > 0) or out of a driver's balance, logged as tg_income shows it. */
    public synchronized MoneyLog addMoneyLog(StandInServer.Driver d, String type, String typeName, double change,
            String createTime) {
        MoneyLog m = new MoneyLog();
        m.driver = d;
        m.type = type;
        m.typeName = typeName;
        m.change = change;
        d.balance += change;
        m.last = d.balance;
        m.createTime = createTime;
        moneyLog.add(m);
        return m;
    }

    /** A customer who signed up with the driver's invitation. */
    public synchronized Customer addCustomer(StandInServer.Driver d, String mobile, String date) {
        Customer c = new Customer();
        c.driver = d;
        c.mobile = mobile;
        c.date = date;
        customers.add(c);
        return c;
    }

    private static String money(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(Math.round(v * 100) / 100.0);
    }

    /** A driver's position, as partner_status / partner_geo report it. */
    public synchronized void place(StandInServer.Driver d, double latitude, double longitude) {
        positions.put(d.id, new double[] {latitude, longitude});
    }

    public synchronized Comment addComment(StandInServer.Driver d, String content, String mobile, long time, int stars) {
        Comment c = new Comment();
        c.stars = stars;
        c.driver = d;
        c.content = content;
        c.mobile = mobile;
        c.time = time;
        comments.add(c);
        return c;
    }

    /** Metres between two points (haversine on a sphere of the earth's mean radius). */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private void maps(StandInServer server) {
        // The other drivers on duty within nearbyRadius of the point asked about.
        server.on("nearby_taxi", (d, p) -> {
            double lat;
            double lng;
            try {
                lat = Double.parseDouble(p.get("latitude"));
                lng = Double.parseDouble(p.get("longitude"));
            } catch (RuntimeException e) {
                return StandInServer.reply(400, "位置有误");
            }
            JSONArray rows = new JSONArray();
            for (Map.Entry<Integer, double[]> e : positions.entrySet()) {
                StandInServer.Driver other = server.driverById(e.getKey());
                if (other == null || other == d || "OFFLINE".equals(other.status)) {
                    continue;
                }
                double m = metres(lat, lng, e.getValue()[0], e.getValue()[1]);
                if (m <= nearbyRadius) {
                    rows.put(other.toJson().put("latitude", e.getValue()[0]).put("longitude", e.getValue()[1])
                            .put("distance", String.valueOf(Math.round(m))));
                }
            }
            JSONObject r = StandInServer.reply(200, "");
            r.put("partner", rows);
            return r;
        });
        // The orders around the point asked about, for the heat map: all of them (recent) or
        // those still waiting for a driver (realtime).
        server.on("hot_map", (d, p) -> {
            double lat;
            double lng;
            try {
                lat = Double.parseDouble(p.get("latitude"));
                lng = Double.parseDouble(p.get("longitude"));
            } catch (RuntimeException e) {
                return StandInServer.reply(400, "位置有误");
            }
            boolean realtime = "realtime".equals(p.get("map_type"));
            JSONArray rows = new JSONArray();
            for (StandInServer.Order o : server.orders.values()) {
                double olat = o.fields.optDouble("latitude", Double.NaN);
                double olng = o.fields.optDouble("longitude", Double.NaN);
                if (Double.isNaN(olat) || Double.isNaN(olng) || metres(lat, lng, olat, olng) > nearbyRadius) {
                    continue;
                }
                if (realtime && !"WAITING".equals(o.fields.optString("status"))) {
                    continue;
                }
                rows.put(new JSONObject().put("lat", olat).put("lng", olng));
            }
            JSONObject r = StandInServer.reply(200, "");
            r.put("latitude", String.valueOf(lat));
            r.put("longitude", String.valueOf(lng));
            r.put("orders", rows);
            return r;
        });
        // The comments customers left on a driver (userid).
        server.on("comments", (d, p) -> {
            JSONArray rows = new JSONArray();
            for (Comment c : comments) {
                if (String.valueOf(c.driver.id).equals(p.get("userid"))) {
                    rows.put(new JSONObject().put("content", c.content).put("mobile", c.mobile).put("time", String.valueOf(c.time))
                            .put("action", String.valueOf(c.stars)));
                }
            }
            JSONObject r = StandInServer.reply(200, "");
            r.put("comments", rows);
            return r;
        });
    }

    /** The month (yyyy-MM) of an order's time (order_time). */
    private static String monthOf(StandInServer.Order o) {
        return new java.text.SimpleDateFormat("yyyy-MM").format(new java.util.Date(o.fields.optLong("order_time") * 1000));
    }

    private void promotion(StandInServer server) {
        // The promotion figures, from the driver's money log (type tuiguang), invited customers
        // and the orders the promotion brought.
        server.on("tg", (d, p) -> {
            String month = new java.text.SimpleDateFormat("yyyy-MM").format(new java.util.Date());
            double fanli = 0;
            double monthFanli = 0;
            for (MoneyLog m : moneyLog) {
                if (m.driver == d && "tuiguang".equals(m.type)) {
                    fanli += m.change;
                    monthFanli += m.createTime.startsWith(month) ? m.change : 0;
                }
            }
            int kehu = 0;
            int monthKehu = 0;
            for (Customer c : customers) {
                if (c.driver == d) {
                    kehu++;
                    monthKehu += c.date.startsWith(month) ? 1 : 0;
                }
            }
            // the reported orders the promotion brought (is_youtui), this month's by the order's time
            int daijiao = 0;
            int monthDaijiao = 0;
            for (StandInServer.Order o : server.orders.values()) {
                if (o.driver == d && TripCalls.reported(o) && o.fields.optInt("is_youtui") > 0) {
                    daijiao++;
                    monthDaijiao += monthOf(o).equals(month) ? 1 : 0;
                }
            }
            String link = "https://m.service.example/mx/partner/index.php?partner_id=" + d.id;
            JSONObject r = StandInServer.reply(200, "");
            r.put("fanli", money(fanli));
            r.put("month_fanli", money(monthFanli));
            r.put("kehu_num", String.valueOf(kehu));
            r.put("month_kehu_num", String.valueOf(monthKehu));
            r.put("youtui_score", String.valueOf(d.score));
            r.put("month_youtui_score", String.valueOf(monthDaijiao * server.info.pushScore));
            r.put("daijiao_num", String.valueOf(daijiao));
            r.put("month_daijiao_num", String.valueOf(monthDaijiao));
            r.put("daijiao_tg_push_score", server.info.pushScore);
            r.put("daijiao_tg_income", server.info.orderReward);
            r.put("daijiao_sh_income", server.info.scanReward);
            r.put("invite_link", link);
            // the reward for a new customer the driver brings, as get_text gives it (invite_fanli)
            r.put("XkReward", "新客户奖励" + server.info.inviteReward + "元");
            r.put("mptgXkReward", "名片推广新客户奖励" + server.info.inviteReward + "元");
            r.put("text", new JSONObject().put("partner_invite_url", link).put("partner_invite_text", d.name + "邀请您加入")
                    .put("link_share_url", link)
                    .put("link_share_title", d.name + "邀请您加入").put("sms_share", d.name + "邀请您加入: " + link));
            return r;
        });
        // The money log by day, filtered by type (money_log_type) and month (create_time, yyyyMM),
        // with its rules and detail page.
        server.on("tg_income", (d, p) -> {
            String type = p.get("money_log_type");
            String month = p.get("create_time");
            JSONObject days = new JSONObject();
            JSONArray types = new JSONArray();
            java.util.Set<String> seen = new java.util.HashSet<String>();
            for (MoneyLog m : moneyLog) {
                if (m.driver != d) {
                    continue;
                }
                if (seen.add(m.type)) {
                    types.put(new JSONObject().put("type", m.type).put("type_name", m.typeName));
                }
                if ((type == null || type.length() == 0 || type.equals(m.type))
                        && (month == null || month.length() == 0 || m.createTime.replace("-", "").startsWith(month))) {
                    String day = m.createTime.substring(0, 10);
                    if (!days.has(day)) {
                        days.put(day, new JSONArray());
                    }
                    days.getJSONArray(day).put(new JSONObject().put("type", m.typeName)
                            .put("change_money", (m.change > 0 ? "+" : "") + money(m.change))
                            .put("last_money", m.last).put("last_moneyS", money(m.last))
                            .put("create_time", m.createTime));
                }
            }
            JSONObject r = StandInServer.reply(200, "");
            r.put("order_logs", days);
            r.put("type_arr", types);
            r.put("balance", d.balance);
            r.put("tixian_money", d.balance);
            r.put("tg_money", 0);
            r.put("rules", incomeRules);
            r.put("url", incomeUrl);
            return r;
        });
    }

    private Notice notice(String id) {
        for (Notice n : notices) {
            if (String.valueOf(n.id).equals(id)) {
                return n;
            }
        }
        return null;
    }

    private void messages(StandInServer server) {
        // A page of announcements (only the unread ones with unread=1); view_id marks one read.
        server.on("notices", (d, p) -> {
            if (p.containsKey("view_id")) {
                Notice n = notice(p.get("view_id"));
                if (n == null) {
                    return StandInServer.reply(400, "公告不存在");
                }
                n.readBy.add(d.id);
            }
            List<Notice> list = new ArrayList<Notice>();
            synchronized (this) {
                for (Notice n : notices) {
                    if (!"1".equals(p.get("unread")) || !n.readBy.contains(d.id)) {
                        list.add(n);
                    }
                }
            }
            int page = 1;
            try {
                page = Math.max(1, Integer.parseInt(p.get("page")));
            } catch (RuntimeException e) {
                page = 1;
            }
            JSONArray rows = new JSONArray();
            for (int i = (page - 1) * noticesPerPage; i < Math.min(list.size(), page * noticesPerPage); i++) {
                Notice n = list.get(i);
                rows.put(new JSONObject().put("id", String.valueOf(n.id)).put("title", n.title)
                        .put("color", n.color).put("create_time", n.createTime));
            }
            JSONObject r = StandInServer.reply(200, p.containsKey("view_id") ? "提交成功" : "");
            r.put("notices", rows);
            r.put("page", page);
            r.put("total_page", (list.size() + noticesPerPage - 1) / noticesPerPage);
            return r;
        });
        // The driver school's links.
        server.on("partner_docs", (d, p) -> {
            JSONArray rows = new JSONArray();
            for (Doc doc : docs) {
                rows.put(new JSONObject().put("title", doc.title).put("url", doc.url).put("color", doc.color));
            }
            JSONObject r = StandInServer.reply(200, "");
            r.put("docs", rows);
            return r;
        });
        // One announcement, with whether this driver has read it.
        server.on("notice", (d, p) -> {
            Notice n = notice(p.get("id"));
            if (n == null) {
                return StandInServer.reply(400, "公告不存在");
            }
            JSONObject r = StandInServer.reply(200, "");
            r.put("notice", new JSONObject().put("id", String.valueOf(n.id)).put("title", n.title)
                    .put("content", n.content).put("color", n.color).put("create_time", n.createTime)
                    .put("isread", n.readBy.contains(d.id) ? "1" : "0"));
            return r;
        });
    }

    private static double amount(Map<String, String> p) {
        try {
            return Double.parseDouble(p.get("money"));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private Payment pay(StandInServer.Driver d, String channel, double money) {
        Payment pay = new Payment();
        pay.id = nextPayment++;
        pay.driver = d;
        pay.channel = channel;
        pay.money = money;
        payments.add(pay);
        return pay;
    }

    private Map<String, String> bound(StandInServer.Driver d) {
        Map<String, String> b = bound.get(d.id);
        if (b == null) {
            b = new LinkedHashMap<String, String>();
            bound.put(d.id, b);
        }
        return b;
    }

    private void money(StandInServer server) {
        // A WeChat payment order, or with check_xiaoapp the mini program that pays it.
        server.on("wxpay_app", (d, p) -> {
            double money = amount(p);
            if (money <= 0) {
                return StandInServer.reply(400, "充值金额有误");
            }
            boolean xiaoapp = "1".equals(p.get("check_xiaoapp")) && wxMiniProgramId != null;
            if (!xiaoapp && wxAppId == null) {
                return StandInServer.reply(400, "暂不支持微信支付");
            }
            Payment pay = pay(d, xiaoapp ? "wxpay_xiaoapp" : "wxpay_app", money);
            JSONObject r = StandInServer.reply(200, "");
            if (xiaoapp) {
                r.put("xiaoapp", new JSONObject().put("title", "充值" + p.get("money") + "元")
                        .put("appid", wxAppId == null ? "" : wxAppId).put("productid", wxMiniProgramId)
                        .put("pagepath", "pages/pay/index?id=" + pay.id));
            } else {
                r.put("pay", new JSONObject().put("appid", wxAppId).put("partnerid", String.valueOf(d.id))
                        .put("prepayid", String.valueOf(pay.id)).put("noncestr", Integer.toHexString(pay.id))
                        .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
                        .put("package", "Sign=WXPay").put("sign", ""));
            }
            return r;
        });
        // An Alipay order string for PayTask (WithdrawAct asks with no money for the auth string).
        server.on("alipay2", (d, p) -> {
            double money = amount(p);
            JSONObject r = StandInServer.reply(200, "");
            if (money <= 0) {
                r.put("pay", "apiname=com.alipay.account.auth&target_id=" + d.id);
                return r;
            }
            Payment pay = pay(d, "alipay2", money);
            r.put("pay", "out_trade_no=" + pay.id + "&total_amount=" + p.get("money") + "&subject=充值");
            return r;
        });
        // A UnionPay trade number; the app names the driver by mobile.
        StandInServer.Handler unionpay = (d, p) -> {
            double money = amount(p);
            if (money <= 0) {
                return StandInServer.reply(400, "充值金额有误");
            }
            Payment pay = pay(d, "unionpay", money);
            JSONObject r = StandInServer.reply(200, "");
            r.put("pay", new JSONObject().put("tn", String.valueOf(pay.id)).put("mMode", "00"));
            return r;
        };
        server.on("unionpay", unionpay);
        server.onMobile("unionpay", unionpay);
        // The payout settings WithdrawAct shows.
        server.on("partner_account", (d, p) -> {
            Map<String, String> b = bound(d);
            JSONObject r = StandInServer.reply(200, "");
            r.put("balance", String.valueOf(d.balance));
            r.put("is_bind", b.containsKey("weixin"));
            r.put("out_id", b.containsKey("weixin") ? b.get("weixin") : "");
            r.put("out_name", b.containsKey("weixin_name") ? b.get("weixin_name") : "");
            r.put("alipay_out_id", b.containsKey("alipay") ? b.get("alipay") : "");
            r.put("bank_out_id", b.containsKey("bank") ? b.get("bank") : "");
            return r;
        });
        // Binds a payout account (WeChat by OAuth, or an Alipay / bank account typed in).
        server.on("authorized_login", (d, p) -> {
            String outId = p.get("out_id");
            if (outId == null || outId.length() == 0) {
                return StandInServer.reply(400, "绑定失败");
            }
            String type = p.containsKey("out_type") ? p.get("out_type") : "weixin";
            bound(d).put(type, outId);
            if ("weixin".equals(type) && p.containsKey("out_name")) {
                bound(d).put("weixin_name", p.get("out_name"));
            }
            JSONObject r = StandInServer.reply(200, "绑定成功");
            r.put("uid", d.token);
            r.put("mobile", d.mobile);
            r.put("partner", d.toJson());
            return r;
        });
        // The money leaves the balance to the bound account of the chosen channel.
        server.on("tixian", (d, p) -> {
            double money = amount(p);
            String type = p.get("payment_type");
            String channel = "支付宝".equals(type) ? "alipay" : "微信".equals(type) ? "weixin" : "bank";
            if (money < 1) {
                return StandInServer.reply(400, "最低提现金额不能小于1元");
            }
            if (!bound(d).containsKey(channel)) {
                return StandInServer.reply(400, "请先绑定" + type + "账号");
            }
            if (money > d.balance) {
                return StandInServer.reply(400, "余额不足");
            }
            addMoneyLog(d, "tixian", "提现", -money,
                    new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
            Withdrawal w = new Withdrawal();
            w.driver = d;
            w.money = money;
            w.paymentType = type;
            withdrawals.add(w);
            return StandInServer.reply(200, "提现申请已提交，" + p.get("money") + "元将转入" + type + "账号");
        });
    }
}
