/*
 * Builds an account and app configuration snapshot from a JSON object, with two small inner
 * holders for key/value pairs and a mini-program target. The constructor seeds defaults and
 * creates the lists that parsing appends to. initWithJson then overwrites a field only when its
 * key is present, except for a few counters, flags and reason lists that are reset on every call.
 * The parking and bridge lists are appended to rather than replaced, so a second call adds to what
 * the first call left. Numbers sent as strings are parsed here, and a malformed number escapes as
 * an unchecked NumberFormatException.
 */
package com.gartetia.taxi.core.djentity;

import com.gartetia.taxi.core.entity.CEDJContact;
import com.gartetia.taxi.core.entity.TextItem;

import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CEDJPartnerConfig extends CEDJBase {

    private static final long serialVersionUID = 3L;

    /**
     * Non-static inner class, so each instance is tied to an enclosing config; initWithJson
     * creates them through the implicit outer reference while filling paotui_cats.
     */
    public class KeyValue {
        public int key;
        public String value;

        public KeyValue() {
        }

        /**
         * Copies integer "k" and string "v" only when present, so a missing key keeps the prior
         * value (0 or null on a fresh instance); a non-numeric "k" becomes 0 through optInt's
         * default.
         */
        public void initWithJson2(JSONObject value) throws JSONException, MalformedURLException, ParseException {
            if (value.has("k")) this.key = value.optInt("k");
            if (value.has("v")) this.value = value.optString("v");
        }
    }

    /**
     * Holds a mini-program target; initWithJson3 fills appId, pagePath and productId from the
     * lower-case keys "appid", "pagepath" and "productid", and leaves absent ones null.
     */
    public class MiniProgram {
        public String appId;
        public String pagePath;
        public String productId;

        public MiniProgram() {
        }

        public void initWithJson3(JSONObject value) {
            if (value.has("appid")) this.appId = value.optString("appid");
            if (value.has("pagepath")) this.pagePath = value.optString("pagepath");
            if (value.has("productid")) this.productId = value.optString("productid");
        }
    }

    public String mPromotionVersion;
    /**
     * Parsed from the string key "new_promotions" with Integer.valueOf, so although declared long
     * it only accepts int-range digits.
     */
    public long mNewPromotions;
    public UpdateInfo versionC;

    public String mTitle;
    public String mUrl;
    public double mMoney;
    public double tixian_money;
    /**
     * Parsed with Integer.parseInt, e.g. "120" gives 120, while "12.5" or anything above
     * 2147483647 throws NumberFormatException.
     */
    public long	mScore;
    public double	mIncome;
    public double	mTotalIncome;
    public double	today_income;
    public double mLevel;

    public String mImUser;
    public String mImPwd;

    public String protocol;
    public String driver_id;
    public int mOnlineTime;
    public int orders;
    public CEDJContact contact;
    public int min_money;
    public int max_money;
    public boolean checkin;
    /**
     * cancel_reasons and parking_cancel_reasons are replaced on every parse, while parkings, info,
     * begin_bridge and loading_bridge are only appended to.
     */
    public ArrayList<String> cancel_reasons;
    public ArrayList<CEParking> parkings;
    public  ArrayList<String> parking_cancel_reasons;
    /**
     * Filled from the JSON key "bridge", not from a key named "info".
     */
    public ArrayList<TextItem> info;
    public ArrayList<TextItem> begin_bridge;
    public ArrayList<TextItem> loading_bridge;
    public String audit_status;
    public String cancel_order_msg;
    public String zd_msg;
    public String pt_msg;
    public String zd_agent;
    public String zd_agent_msg;
    public String zd_income;
    public String zd_income_url;
    public String money_msg;
    public String push_score_url;
    public String rank_push;
    public boolean task_ok;
    public boolean has_daijia;
    public String baidu_map_ak;
    public String city_name;
    public int FlashMilliSecond;
    public String charge_msg;
    public String dj_card_url;
    public String daijiao_url;
    public String no_show_order;
    public String bikan;
    public String alert_msg;
    public String end_vip_time;
    public boolean is_zdvip;
    public String zd_card_url;
    public String order_task_note;

    public String notice;
    /**
     * Set only from the nested price_template "name"; the top-level "name" key goes to Name
     * instead.
     */
    public String name;
    /**
     * Set from the nested price_template "id".
     */
    public String template_id;
    public String avatar;

    public String face_id;
    public int grade;
    public String grade_name;
    public String grade_url;
    public String kefu;
    public String mobile;
    public int nodbc;
    public int help_timeout_mins;
    public String xname;
    public String honour;
    public int sub_num;
    public boolean hide_daijiao;
    public boolean has_duantu;
    public boolean has_paotui;
    public boolean hide_zjhelp;
    public boolean hide_hongbao;
    public boolean daohang_multi;
    public boolean hide_nearby_list;
    public int TgSmKdScore;
    public String sjyq_reward;
    public boolean is_baoxian;
    public int dis_jiupian;
    public int jiupian_interval;
    public boolean zdy_one_origin;
    public boolean zdy_fanli;

    public boolean can_igonre_notice;
    public boolean is_monthpay;
    public String	ZjDdTip;

    /**
     * Receives the top-level "name" key and differs from name only by letter case.
     */
    public String Name;

    public int ungrab_num;
    public int youtui_num;
    public int open_youtui;
    public String youtui_desc;
    public boolean close_chg_youtui;


    public String djf;

    public int OnlineLocTimeOut;
    public int OnlineLocMaxRadius;
    public int MinChargeMoney;

    public int db_locscan;

    /**
     * Stays null until a non-empty "more_meuns" array arrives; an empty array leaves the previous
     * list in place.
     */
    public List<TipLink> more_meuns;

    public String TgSmkdTip;

    public int RestartMaxTime;

    /**
     * Fed from key "bmds" with the same rule: null until a non-empty array is seen, and unchanged
     * by an empty one.
     */
    public List<LinkItem> bmdList;

    public int EndRecordMins;

    public int EndTrackMins;
    public int DenyAssignScore;

    public boolean ShowErrorLog;

    public String payhd_url;
    public String payhd_msg;

    /**
     * Null until key "paotui_cats" is seen, then replaced by a fresh list each time that key is
     * present.
     */
    public ArrayList<KeyValue> paotui_cats;

    public String	HelpOrderNote;
    public boolean ShowUpload;
    public String hongbaoTitle;

    public boolean ShowBaoOffline;

    public int ZiPaiTimeOut;
    /**
     * Built from key "shangjia_baifang"; a new MiniProgram replaces the old one whenever the key
     * is present.
     */
    public MiniProgram mShangjia_baifang;

    public String api_domain;
    public boolean db_accuracy;

    public boolean db_end;

    public String BmdUrl;

    public int total_push_score;
    public int today_push_score;

    public int assign_countdown;

    /**
     * Seeds empty strings and zeroes and creates every list that initWithJson appends to, since
     * those loops add without a null check. Fields not named here start at Java defaults (null, 0,
     * false), and bmdList, more_meuns and paotui_cats stay null until parsing creates them.
     */
    public CEDJPartnerConfig(){
        super();

        mPromotionVersion = "";
        mNewPromotions = 0;
        mTitle = "";
        mUrl = "";
        mMoney = 0;
        tixian_money = 0;
        mScore = 0;
        mIncome = 0;
        mTotalIncome = 0;
        notice = "";
        protocol = "";
        driver_id = "";
        mOnlineTime = 0;
        orders = 0;
        contact = null;
        min_money = 0;
        max_money = 0;
        cancel_reasons = new ArrayList<String>();
        parking_cancel_reasons = new ArrayList<>();
        parkings = new ArrayList<CEParking>();
        info = new ArrayList<TextItem>();
        begin_bridge = new ArrayList<TextItem>();
        loading_bridge = new ArrayList<TextItem>();
        audit_status = "";
        cancel_order_msg = "";
        zd_msg = "";
        pt_msg = "";
        zd_agent = "";
        zd_agent_msg = "";
        zd_income = "";
        zd_income_url = "";
        money_msg = "";

        // These defaults hold until the matching key arrives: 180 for OnlineLocTimeOut, 30 for
        // MinChargeMoney and 1000 for FlashMilliSecond; has_daijia starts true, so a missing key
        // reads as enabled.
        OnlineLocTimeOut = 180;
        OnlineLocMaxRadius = 100;  // 离散点半径
        MinChargeMoney = 30;
        has_daijia = true;
        baidu_map_ak = "YOUR_BAIDU_MAP_AK";

        FlashMilliSecond = 1000;
    }

    /**
     * Most keys follow one pattern: has() guards the read, so an absent key keeps the constructor
     * default or the value from an earlier call. The opt* reads fall back on a type mismatch
     * (optInt gives 0, optBoolean gives false for "yes"), while get* reads throw JSONException.
     * There is no rollback, so an exception leaves every field written before it already updated.
     */
    public void initWithJson(JSONObject value) throws JSONException, MalformedURLException, ParseException {
        if (value.has("nodbc")) this.nodbc = value.optInt("nodbc");
        if (value.has("api_domain")) this.api_domain = value.optString("api_domain");
        // Each call builds a fresh MiniProgram, and the nested value must be a JSON object because
        // initWithJson3 calls has() on what optJSONObject returns.
        if (value.has("shangjia_baifang")) {
            this.mShangjia_baifang = new MiniProgram();
            this.mShangjia_baifang.initWithJson3(value.optJSONObject("shangjia_baifang"));
        }
        // Rebuilds paotui_cats in array order; the value must be an array, because cats_list is
        // used without a null check.
        if (value.has("paotui_cats")) {
            JSONArray cats_list = value.optJSONArray("paotui_cats");
            this.paotui_cats = new ArrayList<KeyValue>();
            for (int j = 0; j < cats_list.length(); j++) {
                KeyValue obj = new KeyValue();
                obj.initWithJson2(cats_list.optJSONObject(j));
                this.paotui_cats.add(obj);
            }
        }
        if (value.has("ShowBaoOffline")) this.ShowBaoOffline = value.optBoolean("ShowBaoOffline");
        if (value.has("FlashMilliSecond")) this.FlashMilliSecond = value.optInt("FlashMilliSecond");
        if (value.has("city_name")) this.city_name = value.optString("city_name");
        if (value.has("baidu_map_ak")) this.baidu_map_ak = value.optString("baidu_map_ak");
        if (value.has("daohang_multi")) this.daohang_multi = value.optBoolean("daohang_multi");
        if (value.has("help_timeout_mins")) this.help_timeout_mins = value.optInt("help_timeout_mins");
        if (value.has("honour")) this.honour = value.optString("honour");
        if (value.has("xname")) this.xname = value.optString("xname");
        if (value.has("TgSmKdScore")) this.TgSmKdScore = value.optInt("TgSmKdScore");
        if (value.has("sjyq_reward")) this.sjyq_reward = value.optString("sjyq_reward");
        if (value.has("mobile")) this.mobile = value.optString("mobile");

        if (value.has("open_youtui")) this.open_youtui = value.optInt("open_youtui");


        // The top-level "name" lands in capitalised Name; lower-case name is set only from
        // price_template at the end.
        if (value.has("name")) this.Name = value.optString("name");

        if (value.has("close_chg_youtui")) this.close_chg_youtui = value.optBoolean("close_chg_youtui");
        if (value.has("can_igonre_notice")) this.can_igonre_notice = value.optBoolean("can_igonre_notice");
        if (value.has("ZjDdTip")) this.ZjDdTip = value.optString("ZjDdTip");
        if (value.has("is_monthpay")) this.is_monthpay = value.optBoolean("is_monthpay");

        if (value.has("avatar")) this.avatar = value.optString("avatar");
        if (value.has("grade")) this.grade = value.optInt("grade");
        if (value.has("grade_name")) this.grade_name = value.optString("grade_name");
        if (value.has("grade_url")) this.grade_url = value.optString("grade_url");
        if (value.has("hide_daijiao")) this.hide_daijiao = value.optBoolean("hide_daijiao");
        if (value.has("has_duantu")) this.has_duantu = value.optBoolean("has_duantu");
        if (value.has("has_paotui")) this.has_paotui = value.optBoolean("has_paotui");
        if (value.has("has_daijia")) this.has_daijia = value.optBoolean("has_daijia");
        if (value.has("hide_nearby_list")) this.hide_nearby_list = value.optBoolean("hide_nearby_list");
        if (value.has("task_ok")) this.task_ok = value.optBoolean("task_ok");
        if (value.has("ShowUpload")) this.ShowUpload = value.optBoolean("ShowUpload");
        if (value.has("RestartMaxTime")) this.RestartMaxTime = value.optInt("RestartMaxTime");
        if (value.has("hongbaoTitle")) this.hongbaoTitle = value.optString("hongbaoTitle");
        if (value.has("EndTrackMins")) this.EndTrackMins = value.optInt("EndTrackMins");
        if (value.has("EndRecordMins")) this.EndRecordMins = value.optInt("EndRecordMins");
        if (value.has("djf")) this.djf = value.optString("djf");
        if (value.has("ZiPaiTimeOut")) this.ZiPaiTimeOut = value.optInt("ZiPaiTimeOut");
        if (value.has("ShowErrorLog")) this.ShowErrorLog = value.optBoolean("ShowErrorLog");
        if (value.has("payhd_msg")) this.payhd_msg = value.optString("payhd_msg");
        if (value.has("payhd_url")) this.payhd_url = value.optString("payhd_url");
        if (value.has("DenyAssignScore")) this.DenyAssignScore = value.optInt("DenyAssignScore");
        if (value.has("TgSmkdTip")) this.TgSmkdTip = value.optString("TgSmkdTip");

        if (value.has("HelpOrderNote")) this.HelpOrderNote = value.optString("HelpOrderNote");
        if (value.has("MinChargeMoney")) this.MinChargeMoney = value.optInt("MinChargeMoney");
        if (value.has("tixian_money")) this.tixian_money = value.optDouble("tixian_money");
        if (value.has("today_income")) this.today_income = value.optDouble("today_income");
        if (value.has("BmdUrl")) this.BmdUrl = value.optString("BmdUrl");
        if (value.has("ungrab_num")) this.ungrab_num = value.optInt("ungrab_num");
        if (value.has("OnlineLocTimeOut")) this.OnlineLocTimeOut = value.optInt("OnlineLocTimeOut");
        if (value.has("OnlineLocMaxRadius")) this.OnlineLocMaxRadius = value.optInt("OnlineLocMaxRadius");
        if (value.has("db_locscan")) this.db_locscan = value.optInt("db_locscan");
        if (value.has("youtui_desc")) this.youtui_desc = value.optString("youtui_desc");
        if (value.has("dis_jiupian")) this.dis_jiupian = value.optInt("dis_jiupian");
        if (value.has("jiupian_interval")) this.jiupian_interval = value.optInt("jiupian_interval");

        if (value.has("kefu")) this.kefu = value.optString("kefu");
        if (value.has("face_id")) this.face_id = value.optString("face_id");
        if (value.has("zdy_one_origin")) this.zdy_one_origin = value.optBoolean("zdy_one_origin");
        if (value.has("zdy_fanli")) this.zdy_fanli = value.optBoolean("zdy_fanli");
        if (value.has("hide_zjhelp")) this.hide_zjhelp = value.optBoolean("hide_zjhelp");
        if (value.has("hide_hongbao")) this.hide_hongbao = value.optBoolean("hide_hongbao");

        if (value.has("total_push_score")) this.total_push_score = value.optInt("total_push_score");
        if (value.has("today_push_score")) this.today_push_score = value.optInt("today_push_score");

        if (value.has("assign_countdown")) this.assign_countdown = value.optInt("assign_countdown");
        if (value.has("youtui_num")) this.youtui_num = value.optInt("youtui_num");

        // The list is rebuilt only for a non-empty array, so "bmds": [] keeps whatever bmdList
        // held before, which is null on a fresh instance; each element goes through
        // LinkItem.initWithJson in order.
        if (value.has("bmds")) {
            JSONArray bmdList = value.optJSONArray("bmds");
            if (bmdList.length() > 0) {
                this.bmdList = new ArrayList<LinkItem>();
                for (int j = 0; j < bmdList.length(); j++) {
                    LinkItem obj = new LinkItem();
                    obj.initWithJson(bmdList.optJSONObject(j));
                    this.bmdList.add(obj);
                }
            }
        }

        // Same rule as bmds: an empty "more_meuns" array leaves more_meuns unchanged, and each
        // element goes through TipLink.initWithJson.
        if (value.has("more_meuns")) {
            JSONArray moreMeunsList = value.optJSONArray("more_meuns");
            if (moreMeunsList.length() > 0) {
                this.more_meuns = new ArrayList<TipLink>();
                for (int j = 0; j < moreMeunsList.length(); j++) {
                    TipLink obj = new TipLink();
                    obj.initWithJson(moreMeunsList.optJSONObject(j));
                    this.more_meuns.add(obj);
                }
            }
        }

        if (value.has("db_accuracy")) this.db_accuracy = value.optBoolean("db_accuracy");
        if (value.has("db_end")) this.db_end = value.optBoolean("db_end");

        // From here the reads switch to get*, so getBoolean and getInt throw JSONException when a
        // present value cannot be read as that type, instead of falling back to a default.
        if (value.has("is_baoxian")) this.is_baoxian = value.getBoolean("is_baoxian");
        if (value.has("charge_msg")) this.charge_msg = value.getString("charge_msg");
        if (value.has("dj_card_url")) this.dj_card_url = value.getString("dj_card_url");

        if (value.has("daijiao_url")) this.daijiao_url = value.getString("daijiao_url");

        if (value.has("no_show_order")) this.no_show_order = value.getString("no_show_order");
        if (value.has("bikan")) this.bikan = value.getString("bikan");

        if (value.has("alert_msg")) this.alert_msg = value.getString("alert_msg");
        if (value.has("end_vip_time")) this.end_vip_time = value.getString("end_vip_time");
        if (value.has("is_zdvip")) this.is_zdvip = value.getBoolean("is_zdvip");
        if (value.has("zd_card_url")) this.zd_card_url = value.getString("zd_card_url");
        if (value.has("sub_num")) this.sub_num = value.getInt("sub_num");
        if (value.has("order_task_note")) {
            this.order_task_note = value.getString("order_task_note");
        }

        if (value.has("money_msg")) this.money_msg = value.getString("money_msg");

        if (value.has("push_score_url")) this.push_score_url = value.getString("push_score_url");

        if (value.has("rank_push")) this.rank_push = value.getString("rank_push");

        if (value.has("zd_income")) this.zd_income = value.getString("zd_income");
        if (value.has("zd_income_url")) this.zd_income_url = value.getString("zd_income_url");

        if (value.has("zd_agent_msg")) this.zd_agent_msg = value.getString("zd_agent_msg");
        if (value.has("cancel_order_msg")) this.cancel_order_msg = value.getString("cancel_order_msg");

        if (value.has("zd_msg")) this.zd_msg = value.getString("zd_msg");
        if (value.has("zd_agent")) this.zd_agent = value.getString("zd_agent");
        if (value.has("pt_msg")) this.pt_msg = value.getString("pt_msg");

        // The value is read as a string and converted only when non-empty, so "" keeps
        // mNewPromotions as it was and "3" sets it to 3; text such as "3a" throws
        // NumberFormatException, which is unchecked and not declared.
        String new_promotions = null;
        if (value.has("new_promotions")) {
            new_promotions = value.getString("new_promotions");
        }
        if (value.has("audit_status")) this.audit_status = value.getString("audit_status");
        if (new_promotions != null && new_promotions.length() > 0) {
            this.mNewPromotions = Integer.valueOf(new_promotions);
        }

        if (value.has("promotion_version")) {
            this.mPromotionVersion = value.getString("promotion_version");
        }

        // The promotion value must be a JSON object, or getJSONObject throws; inside it, title and
        // url are copied only when present.
        if (value.has("promotion")) {
            JSONObject promotion = value.getJSONObject("promotion");
            if (promotion.has("title")) this.mTitle = promotion.getString("title");
            if (promotion.has("url")) this.mUrl = promotion.getString("url");
        }

        // money, score, income, total_income and level share one rule: the string is parsed only
        // when non-empty, e.g. "12.50" gives 12.5, while "" keeps the previous value.
        if (value.has("money")) {
            String money = value.getString("money");
            if (money != null && money.length() > 0) {
                this.mMoney = Double.parseDouble(money);
            }
        }

        if (value.has("score")) {
            String score = value.getString("score");
            if (score != null && score.length() > 0) {
                this.mScore = Integer.parseInt(score);
            }
        }

        if (value.has("income")) {
            String income = value.getString("income");
            if (income != null && income.length() > 0) {
                this.mIncome = Double.parseDouble(income);
            }
        }

        if (value.has("total_income")) {
            String total_income = value.getString("total_income");
            if (total_income != null && total_income.length() > 0) {
                this.mTotalIncome = Double.parseDouble(total_income);
            }
        }

        String levelS = null;
        if (value.has("level")) {
            levelS = value.getString("level");
            if (levelS != null && levelS.length() > 0) this.mLevel = Double.parseDouble(levelS);
        }

        if (value.has("im_user")) {
            this.mImUser = value.getString("im_user");
        }

        if (value.has("im_pwd")) {
            this.mImPwd = value.getString("im_pwd");
        }


        if (value.has("protocol")) {
            this.protocol = value.getString("protocol");
        }

        if (value.has("driver_id")) {
            this.driver_id = value.getString("driver_id");
        }

        // The same string-to-int pattern applies to the online time key "ot": "45" sets
        // mOnlineTime to 45, and "" or a missing key keeps it.
        String ot = null;
        if (value.has("ot")) {
            ot = value.getString("ot");
        }

        if (ot != null && ot.length() > 0) {
            this.mOnlineTime = Integer.valueOf(ot);
        }

        if (value.has("notice")) {
            this.notice = value.getString("notice");
        }

        // Unlike the guarded reads, orders, max_money, min_money and checkin are set on every
        // call, so a missing key resets them to 0 or false instead of keeping the previous value.
        this.orders = value.optInt("orders");

        // A new CEDJContact replaces the old one whenever "contact" is present, and
        // CEDJContact.initWithJson does the nested parsing.
        if (value.has("contact")) {
            this.contact = new CEDJContact();
            this.contact.initWithJson(value.getJSONObject("contact"));
        }

        if (value.has("audit_status")) {
            this.audit_status = value.getString("audit_status");
        }

        this.max_money = value.optInt("max_money");
        this.min_money = value.optInt("min_money");

        this.checkin = value.optBoolean("checkin");

        // Both reason lists are rebuilt from scratch on every call, so a missing key empties them;
        // elements go through optString, e.g. [1,"late"] gives "1" and "late".
        this.cancel_reasons = new ArrayList<String>();
        JSONArray car_cancel_reasons = value.optJSONArray("cancel_reasons");
        if(car_cancel_reasons!=null){
            for(int i=0;i<car_cancel_reasons.length();i++){
                this.cancel_reasons.add(car_cancel_reasons.optString(i));
            }
        }

        this.parking_cancel_reasons =  new ArrayList<String>();
        JSONArray parking_cancel_reason1s = value.optJSONArray("parking_cancel_reasons");
        if(parking_cancel_reason1s != null){
            for(int i=0; i<parking_cancel_reason1s.length(); i++){
                this.parking_cancel_reasons.add(parking_cancel_reason1s.optString(i));
            }
        }


        // Entries are appended to the constructor's list, so repeated calls accumulate. Each entry
        // is parsed on its own and added only after CEParking.initWithJson succeeds; a failing
        // entry is printed and skipped, so the rest still load.
        JSONArray parkings = value.optJSONArray("parkings");
        if(parkings!=null){
            for(int i=0;i<parkings.length();i++){
                CEParking parking = new CEParking();
                try{
                    parking.initWithJson(parkings.optJSONObject(i));
                    this.parkings.add(parking);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }


        // The "bridge" array feeds the info list, with "img" stored as label and "link" as value.
        // Each element must be an object carrying both strings; one element lacking either throws
        // JSONException and stops the whole parse, unlike the parkings loop.
        JSONArray bridge = value.optJSONArray("bridge");
        if(bridge!=null){
            for(int i=0;i<bridge.length();i++){
                TextItem bridgeURL = new TextItem();
                bridgeURL.setLabel(bridge.getJSONObject(i).getString("img"));
                bridgeURL.setValue(bridge.getJSONObject(i).getString("link"));
                this.info.add(bridgeURL);
            }
        }

        // begin_bridge and loading_bridge use the same img/link shape and likewise append to the
        // lists made in the constructor.
        JSONArray begin_bridge = value.optJSONArray("begin_bridge");
        if(begin_bridge!=null){
            for(int i=0;i<begin_bridge.length();i++){
                TextItem bridgeURL = new TextItem();
                bridgeURL.setLabel(begin_bridge.getJSONObject(i).getString("img"));
                bridgeURL.setValue(begin_bridge.getJSONObject(i).getString("link"));
                this.begin_bridge.add(bridgeURL);
            }
        }

        JSONArray loading_bridge = value.optJSONArray("loading_bridge");
        if(loading_bridge!=null){
            for(int i=0;i<loading_bridge.length();i++){
                TextItem bridgeURL = new TextItem();
                bridgeURL.setLabel(loading_bridge.getJSONObject(i).getString("img"));
                bridgeURL.setValue(loading_bridge.getJSONObject(i).getString("link"));
                this.loading_bridge.add(bridgeURL);
            }
        }

        if (value.has("version")) {
            // versionC is rebuilt from the nested "version" value through the UpdateInfo
            // constructor whenever the key is present.
            this.versionC = new UpdateInfo(value.optJSONObject("version"));
        }

        // A non-object value gives null and leaves the template fields untouched.
        if (value.optJSONObject("price_template") != null) {
            JSONObject jPriceTemplate = value.optJSONObject("price_template");
            // "id" goes to template_id and "name" to the lower-case name field, which is separate
            // from the capitalised Name taken from the top level.
            if(jPriceTemplate.has("id"))  this.template_id = jPriceTemplate.optString("id");
            if(jPriceTemplate.has("name"))  this.name = jPriceTemplate.optString("name");
        }

    }

}
