/*
 * Part of the stand-in for the app's own server (see StandInServer): the calls of going on duty, position reports, self-check and the station dashboard.
 */
package example.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DutyCalls {

    /** What the server keeps of a driver's duty besides StandInServer.Driver. */
    public static final class Duty {
        /** Seconds on duty today before the current shift; ot adds the running shift. */
        public long onlineSeconds;
        /** Epoch ms the driver went ONLINE or WORKING, 0 while OFFLINE. */
        public long onDutySince;
        /** The account is frozen: partner_status answers 8009. */
        public boolean frozen;
        /** The kind of orders the driver takes ("daijia", "paotui", "" = both), from partner_status onlytype. */
        public String onlyType = "";
        /** Home-going mode flags, from partner_status is_back and is_back_taxi. */
        public String isBack = "0";
        public String isBackTaxi = "0";
        /** The last position reported (partner_status or partner_geo). */
        public double latitude;
        public double longitude;
        public String pos = "";
        public String speed = "";
        /** The dashboard's notice line and the partner's offers. */
        public String notice = "";
        public boolean hasDaijia = true;
        public boolean hasPaotui;
        public String youtuiDesc = "";
        /** 1 = priority dispatch on, 2 = off (open_youtui). */
        public int openYoutui = 2;
        public double minMoney;
        /** The app release on offer (partner_config version); empty = none. */
        public String releaseVersion = "";
        public String releaseUrl = "";
        /** What the driver uploaded and reported. */
        public final List<String> selfies = new ArrayList<String>();
        public String privsError;
        public int safeBacks;
        public String apks;
        public String localPhones;

        long onlineNow() {
            long running = onDutySince > 0 ? (System.currentTimeMillis() - onDutySince) / 1000 : 0;
            return onlineSeconds + running;
        }
    }

    private static final Map<Integer, Duty> duties = new HashMap<Integer, Duty>();

    private DutyCalls() {
    }

    /** The duty record of a driver (made on first use). */
    public static synchronized Duty duty(StandInServer.Driver d) {
        Duty u = duties.get(d.id);
        if (u == null) {
            u = new Duty();
            duties.put(d.id, u);
        }
        return u;
    }

    static void register(StandInServer server) {
        server.on("partner_geo", new StandInServer.Handler() {
            @Override
            public JSONObject answer(StandInServer.Driver d, Map<String, String> p) throws JSONException {
                Duty u = duty(d);
                keepPosition(u, p);
                if (p.containsKey("speed")) {
                    u.speed = p.get("speed");
                }
                JSONObject r = StandInServer.reply(200, "");
                r.put("latitude", u.latitude);
                r.put("longitude", u.longitude);
                return r;
            }
        });
        server.on("upstatus", new StandInServer.Handler() {
            @Override
            public JSONObject answer(StandInServer.Driver d, Map<String, String> p) throws JSONException {
                Duty u = duty(d);
                if ("1".equals(p.get("chg_youtui"))) {
                    if (u.youtuiDesc.length() == 0) {
                        return StandInServer.reply(400, "未开通优推");
                    }
                    u.openYoutui = u.openYoutui == 1 ? 2 : 1;
                    return StandInServer.reply(200, u.openYoutui == 1 ? "优推已开启" : "优推已关闭");
                }
                if (p.containsKey("privs_error")) {
                    u.privsError = p.get("privs_error");
                }
                return StandInServer.reply(200, "");
            }
        });
        server.on("safe_back", new StandInServer.Handler() {
            @Override
            public JSONObject answer(StandInServer.Driver d, Map<String, String> p) throws JSONException {
                Duty u = duty(d);
                u.safeBacks++;
                u.latitude = number(p.get("lat"), u.latitude);
                u.longitude = number(p.get("lng"), u.longitude);
                JSONObject r = StandInServer.reply(200, "已报平安，第" + u.safeBacks + "次");
                r.put("success", "true");
                r.put("score", d.score);
                return r;
            }
        });
        server.on("upload_imgs", new StandInServer.Handler() {
            @Override
            public JSONObject answer(StandInServer.Driver d, Map<String, String> p) throws JSONException {
                JSONArray imgs = new JSONArray();
                // each file part (imgs0, imgs1, ..., or the protocol signature's sign_img)
                for (String part : p.keySet()) {
                    if (!p.containsKey(part + " bytes")) {
                        continue;
                    }
                    // each file at its own address, served there on a GET
                    String path = "/imgs/" + d.id + "_" + p.get("imgtype") + "_" + server.files.size() + ".jpg";
                    server.files.put(path, p.get(part + " bytes").getBytes(StandardCharsets.ISO_8859_1));
                    imgs.put("https://upload.service.example" + path);
                }
                if (imgs.length() == 0) {
                    return StandInServer.reply(400, "no image");
                }
                if ("zipai".equals(p.get("imgtype"))) {
                    Duty u = duty(d);
                    for (int i = 0; i < imgs.length(); i++) {
                        u.selfies.add(imgs.getString(i));
                    }
                    d.needPhoto = false;
                }
                TripCalls.photos(server, d, p, imgs);
                String said = server.account.uploaded(d, p, imgs);
                JSONObject r = StandInServer.reply(200, said == null ? "上传成功" : said);
                r.put("imgs", imgs);
                return r;
            }
        });
    }

    /** partner_status: the status the driver asks for, unless the server wants a check first. */
    static JSONObject status(StandInServer.Driver d, Map<String, String> p) throws JSONException {
        Duty u = duty(d);
        if (u.frozen) {
            return StandInServer.reply(8009, "账户已冻结");
        }
        keepPosition(u, p);
        if (p.containsKey("onlytype")) {
            u.onlyType = p.get("onlytype");
        } else if (p.containsKey("loc_type")) {
            // the full status report (buildOnlineStatusParams, always with loc_type) leaves onlytype out for both kinds
            u.onlyType = "";
        }
        if (p.containsKey("is_back")) {
            u.isBack = p.get("is_back");
        }
        if (p.containsKey("is_back_taxi")) {
            u.isBackTaxi = p.get("is_back_taxi");
        }
        String status = p.get("status");
        boolean check = d.needFace || d.needPhoto;
        if (status != null && status.length() > 0 && !(check && !"OFFLINE".equals(status))) {
            boolean was = !"OFFLINE".equals(d.status);
            boolean now = !"OFFLINE".equals(status);
            if (now && !was) {
                u.onDutySince = System.currentTimeMillis();
            } else if (!now && was) {
                u.onlineSeconds = u.onlineNow();
                u.onDutySince = 0;
            }
            d.status = status;
        }
        JSONObject r = StandInServer.reply(200, check ? (d.needFace ? "请先进行人脸识别" : "请先上传自拍") : "");
        r.put("status", d.status);
        r.put("partner_status", d.status);
        r.put("time", System.currentTimeMillis() / 1000);
        r.put("ot", String.valueOf(u.onlineNow()));
        r.put("need_face", d.needFace);
        r.put("need_photo", d.needPhoto);
        return r;
    }

    /** partner_config: the dashboard fields the duty jobs read. */
    static void config(StandInServer.Driver d, JSONObject r) throws JSONException {
        Duty u = duty(d);
        r.put("ot", String.valueOf(u.onlineNow()));
        r.put("notice", u.notice);
        r.put("min_money", u.minMoney);
        r.put("has_daijia", u.hasDaijia);
        r.put("has_paotui", u.hasPaotui);
        r.put("youtui_desc", u.youtuiDesc);
        r.put("open_youtui", u.openYoutui);
        JSONObject version = new JSONObject();
        version.put("version", u.releaseVersion);
        version.put("url", u.releaseUrl);
        version.put("title", u.releaseVersion.length() > 0 ? "新版本" + u.releaseVersion : "");
        version.put("content", "");
        version.put("force", 0);
        r.put("version", version);
    }

    /** third_apks: the launcher apps and phone numbers of the driver's phone. */
    static void apks(StandInServer.Driver d, Map<String, String> p) {
        Duty u = duty(d);
        u.apks = p.get("apks");
        u.localPhones = p.get("local_phones");
    }

    private static void keepPosition(Duty u, Map<String, String> p) {
        if (p.containsKey("latitude") && p.containsKey("longitude")) {
            u.latitude = number(p.get("latitude"), u.latitude);
            u.longitude = number(p.get("longitude"), u.longitude);
            if (p.containsKey("pos")) {
                u.pos = p.get("pos");
            }
        }
    }

    private static double number(String s, double otherwise) {
        try {
            return Double.parseDouble(s);
        } catch (Exception e) {
            return otherwise;
        }
    }

    /**
     * The parts of a multipart/form-data body: text parts as parameters, file parts as
     * "<file NAME, N bytes>" under their part name and their bytes (one char each) under "NAME bytes".
     */
    static void parseMultipart(String contentType, byte[] body, Map<String, String> into) {
        int b = contentType.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = "--" + contentType.substring(b + 9).trim();
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String headers = part.substring(0, head);
            String content = part.substring(head + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = attribute(headers, "name");
            if (name == null) {
                continue;
            }
            String file = attribute(headers, "filename");
            if (file != null) {
                into.put(name, "<file " + file + ", " + content.length() + " bytes>");
                into.put(name + " bytes", content);
            } else {
                into.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String attribute(String headers, String key) {
        int i = headers.indexOf(" " + key + "=\"");
        if (i < 0) {
            i = headers.indexOf(";" + key + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int start = i + key.length() + 3;
        int end = headers.indexOf('"', start);
        return end < 0 ? null : headers.substring(start, end);
    }
}
