/*
 * OrderInfo holds one driver-side order as a mutable bag of public fields, filled in one of two
 * ways: from a push JSON string (initWithJson → parsePushJson → the per-section init methods) or
 * from a core CEDJOrderInfo object (initWithCEDJOrderInfo). The constructor seeds defaults, and
 * the JSON path mostly overwrites only fields whose keys are present, so those defaults show
 * through for anything the payload omits. parsePushJson matches the "sleep" map against mID, so
 * setID has to run before initWithJson for that lookup to find the right entry. updateUserDistance
 * can later fill user_distance from the driver's coordinates, but only while no positive distance
 * has been set by either init path.
 */
package com.gallano.djdriver.entity;

import android.text.format.DateFormat;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.gartetia.taxi.core.CoreMisc;
import com.gartetia.taxi.core.djentity.CEDJBase;
import com.gartetia.taxi.core.djentity.CEDJCostPriceNvs;
import com.gartetia.taxi.core.djentity.CEDJInfo;
import com.gartetia.taxi.core.djentity.CEDJOrder;
import com.gartetia.taxi.core.djentity.CEDJOrderInfo;
import com.gartetia.taxi.core.djentity.CEDJPartner;
import com.gartetia.taxi.core.djentity.CEDJUser;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.selfcheck.OrderListUtil;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable with a fixed version id, and Cloneable through a shallow clone, so copies share
 * every list and nested object with the source.
 */
public class OrderInfo implements Serializable, Cloneable {
    /**
     * Changing this value makes instances serialized under the old value fail to deserialize, so
     * change it only together with an incompatible field change.
     */
    private static final long serialVersionUID = 3L;

    public String title = "";
    public int reward = 0;
    public  String address;
    public  int is_youtui;

    public ArrayList<CEDJOrder.ZipaiTitle> zdy_option_imgs;
    public ArrayList<CEDJOrder.ZipaiTitle> zdy_zipai_imgs;
    public String zdy_zipai_notice;
    public boolean is_shigu;
    public String camera_url;
    public String latitude_amap;
    public String longitude_amap;
    public double topos_lat_amap;
    public double topos_lng_amap;
    /**
     * Starts as an empty list, but initWithCEDJOrderInfo replaces the reference with the core
     * order's list, after which both objects share the same list.
     */
    public ArrayList<String> imgL = new ArrayList<String>();
    public ArrayList<String> imgs_name = new ArrayList<String>();

    public String dj_mobile = "";
    public String type_name = "";
    public String topos = "";
    public double topos_lat = 0;
    public double topos_lng = 0;

    public String partner_name;
    public int one_origin;
    // 路程
    public double taxi_distance;
    public int taxi_num;
    public boolean is_yuyue;
    public String dd_name = "";
    public String dd_phone = "";
    public String password = "";
    public String comment = "";

    public String list_from_name;
    public String tj_ewm_title;
    public String tj_ewm_link;
    public String tj_ewm_desc;
    public String zdy_zipai_title;
    public String templateUrl = "";

    public String mChatGroup;
    public String createFrom;
    public   String create_from_name;

    public int coupon;
    public String discount_desc;
    public String end_mobile;
    public ArrayList<CEDJOrder.GroupInfo> groupAdmin;
    public ArrayList<CEDJOrder.GroupInfo> groupUsers;
    public String pay_descs;
    public String pswp;
    public String whopay;
    public String whopay_mobile;
    public int price;
    public long receiveTime;
    public int receive_assign_countdown;
    public String baoxian = "";
    public boolean need_zipai = false;
    public String sub_create_from;
    /**
     * Stays WEIXIN_ORDER unless the push JSON carries one of the four known "type" strings; an
     * unrecognised type leaves the current value untouched.
     */
    public CEDJBase.PushOrderType push_type = CEDJBase.PushOrderType.WEIXIN_ORDER;

    /**
     * Many fields initialised here are declared further down the class; the values set here are
     * what a caller sees for any key a later JSON parse does not carry.
     */
    public OrderInfo() {
        taxi_id = "";
        is_qianfei = false;
        query_order = false;
        sh_yongjin = "";
        min_yongjin = 0;
        group_zz = 0;
        need_paydesc = "";
        need_zipai = false;
        zipai_front = false;
        baoxian = "";

        // ID: 
        order_id = 0;
        // 编号: 
        order_no = "";

        // UNKNOWN only until a parse: initOrderWithJson replaces it with TIMEOUT when the order
        // object has no "status" key, and initWithCEDJOrderInfo copies the core status.
        order_status = CoreMisc.TXOrderStatus.ORDER_STATUS_UNKNOWN;

            // 加价的倍率/百分比
        price_plus = 0;
            // 加时的倍率/百分比
        time_plus = 0;

            // 距离（用户当前位置-驾驶员当前位置）
        user_distance = 0;

        // 用户当前位置
        user_pos = "";
        // 用户当前位置经度
        user_lng = 0;
        // 用户当前位置纬度
        user_lat = 0;

        // 用户信息
        user_msg = "";

        // 用户留言音频位置
        audio_url = "";

        // 用户留言信息
        user_msg = "";

        // 用户备注
        user_notice = "";

        // 用户姓名
        user_name = "";

        // 用户号码
        user_mobile = "";

        // 有效时间
        valid_time = 40;
        // 有效时间
        valid_time1 = 40;

        is_played = false;

        audio_name = "";

        create_time = 0;
        call_time = 0;
        // 预约时间: 
        order_time = 0;
        // 车牌号码: 
        user_plateno = "";
        // 起始点: 
        startloc = "";
        // 结束点: 
        endloc = "";
        // 起始公里表: 
        startmeter = 0;
        // 结束公里表: 
        endmeter = 0;
        // 运营里程: 
        distance = 0;
        // 等待费用: 
        waitfee = 0;
        // 未折扣金额: 
        originfee = 0;
        // 总计金额: 
        totalfee = 0;
        budget = 0;
        // 优惠金额: 
        discount = 0;
        // 发票抬头: 
        invoicetitle = "";
        // 发票内容: 
        invoicecontent = "";
        // 发票地址: 
        invoiceaddress = "";
        // 发票邮编: 
        invoicepostcode = "";
        // 获取来源: 
        ordersrc = "";
        // 开始服务时间: 
        starttime = 0;
        // 结束服务时间: 
        endtime = 0;
        // 描述: 
        memo = "";
        // 优惠描述: 
        discountdesc = "";
        // 用车类型: 
        car_type = "";
        // 变速器: 
        trans_type = "";
        // 订单类型
        order_type = CEDJBase.OrderType.Drunk;
        // With these at 0.0, updateUserDistance's "> 0.1" checks skip the order's own position
        // until latitude and longitude have been parsed or copied in.
        r_lat = 0.0;
        r_lng = 0.0;
        start_time = 0L;
        end_time =  0L;

        company = "";
        distance_limit = "";
        mSleep = 0;
        mID = "";
        mVip = 0;
        income = "";
        count_origin = "";
        service_fee = "";
        baodan_no = "";
        result_url = "";
        sub_create_from = "";
    }

    /**
     * Sections are applied in a fixed order: type, order, info, user, report, gift, sleep, then
     * assign_push. Because report and gift run after order, a present "id" or "countdown" there
     * overrides the value from the order section (gift wins over report). A checked exception
     * aborts the rest, leaving the sections already applied in place.
     */
    private void parsePushJson(String pushJson) throws MalformedURLException, ParseException, JSONException {
        JSONObject jo = new JSONObject(pushJson);

        // String match is exact and case-sensitive, unlike the case-insensitive order-type match
        // in initOrderWithJson.
        if (jo.has("type")) {
            String ts = jo.getString("type");
            if (ts.equals("push_dj_order")) {
                push_type = CEDJBase.PushOrderType.PUSH_ORDER;
            } else if (ts.equals("weixin_dj_order")) {
                push_type = CEDJBase.PushOrderType.WEIXIN_ORDER;
            } else if (ts.equals("push_report")) {
                push_type = CEDJBase.PushOrderType.PUSH_REPORT;
            } else if (ts.equals("push_gift")) {
                push_type = CEDJBase.PushOrderType.PUSH_GIFT;
            }
        }

        // order runs before info, so info's optString reads of from/create_from and its isLm
        // computation see the order fields already set.
        if (jo.has("order")) {
            JSONObject jorder = jo.getJSONObject("order");
            initOrderWithJson(jorder);
        }

        if (jo.has("info")) {
            JSONObject jinfo = jo.getJSONObject("info");
            initInfoWithJson(jinfo);
        }

        if (jo.has("user")) {
            JSONObject juser = jo.getJSONObject("user");
            initUserWithJson(juser);
        }

        if (jo.has("report")) {
            JSONObject jreport = jo.getJSONObject("report");
            initReportWithJson(jreport);
        }
        if (jo.has("gift")) {
            JSONObject jReport = jo.getJSONObject("gift");
            initGiftWithJson(jReport);
        }
        // Scans the sleep object's keys for one equal to mID and stores its integer. On a match
        // the method returns immediately, so a top-level "assign_push" in the same payload is not
        // read in that case.
        if (jo.has("sleep")) {
            JSONObject jSleepC = jo.getJSONObject("sleep");

            Iterator<String> tKeys = jSleepC.keys();
            while (tKeys.hasNext()) {
                String tKey = tKeys.next();
                if (tKey != null && tKey.equals(mID)) {
                    mSleep = jSleepC.getInt(tKey);
                    return;
                }
            }
        }
        // Boolean.valueOf is true only for the text "true" in any letter case; for example "1" or
        // "yes" give false.
        if (jo.has("assign_push")) {
            assign_push = Boolean.valueOf(jo.optString("assign_push"));
        }
    }

    /**
     * super.clone copies field values only, so lists such as imgL, mNvs and groupUsers are shared
     * with the original. The catch can only hand back null if Cloneable were removed from the
     * class.
     */
    @Override
    public Object clone() {
        OrderInfo oi = null;
        try {
            oi = (OrderInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return oi;
    }

    /**
     * Appends the current local time, formatted down to the second, as a "ts" query parameter, so
     * calls made in different seconds produce different URLs for the same audio file.
     */
    public String getAudioUrlTs() {
        String ts = DateFormat.format("yyyy-MM-dd-HH-mm-ss", System.currentTimeMillis()).toString();
        return audio_url + "?ts=" + ts;
    }

    /**
     * Gift payloads reuse order_id and the countdown fields, so a gift push displays through the
     * same id and timer as an order.
     */
    public void initGiftWithJson(JSONObject gift) throws JSONException {
        if (gift.has("id")) {
            order_id = gift.getInt("id");
        }
        if (gift.has("price")) {
            price = gift.getInt("price");
        }
        // 倒计时: 
        if (gift.has("countdown")) {
            valid_time = gift.getInt("countdown");
            // valid_time1 is always assigned together with valid_time, so both start from the same
            // countdown.
            valid_time1 = valid_time;
        }
    }

    /**
     * Only user_notice, audio and msg are guarded for presence here; from, create_from, isLm and
     * templateUrl are reassigned on every call, with optString yielding an empty string for a
     * missing key.
     */
    public void initInfoWithJson(JSONObject info) throws JSONException, MalformedURLException, ParseException {
        // 距离（用户当前位置-驾驶员当前位置）
        if (info.has("user_distance")) {
            // The payload distance is divided by 1000, for example 2500 becomes 2.5. A positive
            // result also makes updateUserDistance return without recomputing.
            user_distance = info.getDouble("user_distance") / 1000;
        }
        // 客人纬度
        if (info.has("user_lat")) {
            user_lat = info.getDouble("user_lat");
        }
        // 客人经度
        if (info.has("user_lng")) {
            user_lng = info.getDouble("user_lng");
        }
        // 客人位置
        if (info.has("user_pos")) {
            user_pos = info.getString("user_pos");
        }
        if (info.has("user_notice")) {
            user_notice = info.getString("user_notice");
        }
        if (info.has("audio")) {
            audio_url = info.getString("audio");
            // Keeps the text after the last '/', for example "a/b/c.mp3" gives "c.mp3"; with no
            // slash, lastIndexOf returns -1 and the whole URL is kept.
            audio_name = audio_url.substring(audio_url.lastIndexOf("/")+1);
        }
        if (info.has("msg")) {
            user_msg = info.getString("msg");
        }

        from = info.optString("from");
        // isLm is recomputed after create_from is assigned, so the final value reflects both
        // fields.
        isLm = OrderListUtil.isUnionOrder(this);
        create_from = info.optString("create_from");
        isLm = OrderListUtil.isUnionOrder(this);
        // 模板中以单引号括起的部分为地址
        String templates = info.optString("template");
        int start = templates.indexOf("'");
        if (start > 0) {
            int end = templates.indexOf("'", start+1);
            String template = end > start ? templates.substring(start+1, end) : templates.substring(start+1);
            templateUrl = template;
        } else {
            templateUrl = templates;
        }
    }

    /**
     * Most keys overwrite a field only when present, and for string fields only when non-null and
     * non-empty. status, order_start, yongjin and one_origin are exceptions that change the field
     * even when their key is absent.
     */
    public void initOrderWithJson(JSONObject order) throws JSONException, MalformedURLException, ParseException {
        if (order.has("address")) {
            address = order.optString("address");
        }
        if (order.has("count_origin")) {
            // Stored as the text of a double, so 12 becomes "12.0", and a non-numeric value
            // becomes "NaN" through optDouble's fallback.
            count_origin = "" + order.optDouble("count_origin");
        }
        if (order.has("type_name")) {
            type_name = order.optString("type_name");
        }
        if (order.has("is_youtui")) {
            is_youtui = order.optInt("is_youtui");
        }

        // 订单ID
        if (order.has("id")) {
            order_id = order.getInt("id");
        }
        if (order.has("jiejia")) {
            jiejia = order.getString("jiejia");
        }

        // 编号: 
        if (order.has("order_no")) {
            order_no = order.getString("order_no");
        }

        if (order.has("push_note")) {
            push_note = order.getString("push_note");
        }

        // 状态: 
        if (order.has("status")) {
            // A missing status means TIMEOUT, not UNKNOWN.
            String status = order.getString("status");
            order_status = CoreMisc.parseOrderStatus(status);
        } else {
            order_status = CoreMisc.TXOrderStatus.ORDER_STATUS_TIMEOUT;
        }

        // 加价: 
        if (order.has("priceplus")) {
            // The cast truncates, so 1.9 becomes 1; the same applies to timeplus.
            price_plus = (int) order.getDouble("priceplus");
        }

        // 加时: 
        if (order.has("timeplus")) {
            time_plus = (int) order.getDouble("timeplus");
        }

        // 有效时间
        if (order.has("countdown")) {
            valid_time = order.getInt("countdown");
            valid_time1 = valid_time;
        }

        // 订单类型: 
        if (order.has("type")) {
            if (!order.isNull("type")) {
                String t = order.getString("type");
                if (t != null && t.length() != 0) {
                    if (t.equalsIgnoreCase("rdrunk")) {
                        order_type = CEDJBase.OrderType.RDrunk;
                    } else if (t.equalsIgnoreCase("business")) {
                        order_type = CEDJBase.OrderType.Business;
                    } else if (t.equalsIgnoreCase("training")) {
                        order_type = CEDJBase.OrderType.Training;
                    } else if (t.equalsIgnoreCase("long")) {
                        order_type = CEDJBase.OrderType.Long;
                    } else if (t.equalsIgnoreCase("baoche")) {
                        order_type = CEDJBase.OrderType.Baoche;
                    } else if (t.equalsIgnoreCase("zhisong")) {
                        order_type = CEDJBase.OrderType.ZhiSong;
                    } else if (t.equalsIgnoreCase("parking")) {
                        order_type = CEDJBase.OrderType.Parking;
                    } else if (t.equalsIgnoreCase("pickup")) {
                        order_type = CEDJBase.OrderType.Pickup;
                    } else if (t.equalsIgnoreCase("djc")) {
                        order_type = CEDJBase.OrderType.Daijianche;
                    } else if (t.equalsIgnoreCase("paotui")
                            ) {
                        order_type = CEDJBase.OrderType.Paotui;
                    } else {
                        order_type = CEDJBase.OrderType.Drunk;
                    }
                }
            }else{
                order_type = CEDJBase.OrderType.Drunk;
            }
        }

        if (order.has("car_type")) {
            if (!order.isNull("car_type")) {
                String t = order.getString("car_type");
                if (t != null && t.length()!=0) {
                    car_type = t;
                }
            }
        }

        if (order.has("trans_type")) {
            if (!order.isNull("trans_type")) {
                String t = order.getString("trans_type");
                if (t != null && t.length()!=0) {
                    trans_type = t;
                }
            }
        }

        // 起始点: 
        if (order.has("startloc")) {
            if (!order.isNull("startloc")) {
                String t = order.getString("startloc");
                if (t != null && t.length()!=0) {
                    startloc = t;
                }else{
                    startloc = "未知";
                }
            }else{
                startloc = "未知";
            }
        }

        // 目的地: 
        if (order.has("endloc")) {
            if (!order.isNull("endloc")) {
                String t = order.getString("endloc");
                if (t != null && t.length()!=0) {
                    endloc = t;
                }else{
                    endloc = "未知";
                }
            }else{
                endloc = "未知";
            }
        }

        // 用户纬度: 
        if (order.has("latitude")) {
            if (!order.isNull("latitude")) {
                String t = order.getString("latitude");
                if (t != null && t.length()!=0) {
                    r_lat = Double.parseDouble(t);
                }
            }
        }

        // 用户经度: 
        if (order.has("longitude")) {
            if (!order.isNull("longitude")) {
                String t = order.getString("longitude");
                if (t != null && t.length()!=0) {
                    r_lng = Double.parseDouble(t);
                }
            }
        }

        // 开始服务时间: 
        if (order.has("start_time")) {
            if (!order.isNull("start_time")) {
                String t = order.getString("start_time");
                if (t != null && t.length()!=0) {
                    // Parsed with Long.parseLong, so a fractional or non-numeric string throws
                    // NumberFormatException rather than being skipped.
                    start_time = Long.parseLong(t);
                }
            }
        }

        // 结束服务时间: 
        if (order.has("end_time")) {
            if (!order.isNull("end_time")) {
                String t = order.getString("end_time");
                if (t != null && t.length()!=0) {
                    end_time = Long.parseLong(t);
                }
            }
        }

        // Both "ordertime" and "order_time" feed order_time; "order_time" is read second and wins
        // when both are present.
        if (order.has("ordertime")) {
            if (!order.isNull("ordertime")) {
                String t = order.getString("ordertime");
                if (t != null && t.length()!=0) {
                    order_time = Long.parseLong(t);
                }
            }
        }

        if (order.has("order_time")) {
            if (!order.isNull("order_time")) {
                String t = order.getString("order_time");
                if (t != null && t.length()!=0) {
                    order_time = Long.parseLong(t);
                }
            }
        }

        if (order.has("distance_limit")) {
            if (!order.isNull("distance_limit")) {
                String t = order.getString("distance_limit");
                if (t != null && t.length()!=0) {
                    distance_limit = t;
                }
            }
        }

        if (order.has("title")) {
            if (!order.isNull("title")) {
                String t = order.getString("title");
                if (t != null && t.length()!=0) {
                    title = t;
                }
            }
        }
        // An unparsable reward is ignored and the previous value kept, unlike the coordinate and
        // time fields, where a parse failure propagates.
        if (order.has("reward")) {
            if (!order.isNull("reward")){
                String t = order.getString("reward");
                try{
                    reward = Integer.parseInt(t);
                }catch (Exception e){}
            }
        }

        // optLong, optInt and optInt yield 0 when a key is missing, so a payload without these
        // keys resets order_start, yongjin and one_origin to 0.
        order_start = order.optLong("order_start");
        // 佣金
        yongjin = order.optInt("yongjin");
        if (order.has("assign_push")) {
            // The top-level "assign_push" read later in parsePushJson overrides this value unless
            // the sleep lookup returned first.
            assign_push = Boolean.valueOf(order.optString("assign_push"));
        }
        one_origin = order.optInt("one_origin");
        if (order.has("comment")) {
            if (!order.isNull("comment")) {
                String t = order.getString("comment");
                if (t != null && t.length()!=0) {
                    comment = t;
                }
            }
        }
        // 预估订单距离
        // 预估订单耗时
        if (order.has("distance_yugu")) {
            if (!order.isNull("distance_yugu")) {
                String t = order.getString("distance_yugu");
                if (t != null && t.length()!=0) {
                    distance_yugu = t;
                }
            }
        }
        if (order.has("costtime_yugu")) {
            if (!order.isNull("costtime_yugu")) {
                String t = order.getString("costtime_yugu");
                if (t != null && t.length()!=0) {
                    costtime_yugu = t;
                }
            }
        }
    }

    /**
     * optInt falls back to 0, so an "id" that is not numeric sets order_id to 0 instead of
     * throwing.
     */
    public void initReportWithJson(JSONObject report) throws JSONException {
        if (report.has("id")) {
            order_id = report.optInt("id");
        }
        if (report.has("audio")) {
            audio_url = report.getString("audio");
            audio_name = audio_url.substring(audio_url.lastIndexOf("/")+1);
        }
    }

    /**
     * Only the mobile number is taken from the user section.
     */
    public void initUserWithJson(JSONObject user) throws JSONException, MalformedURLException, ParseException {
        // user_mobile
        if (user.has("mobile")) {
            user_mobile = user.getString("mobile");
        }
    }

    /**
     * Copies the core order, info, user and partner sections into this object, skipping any
     * section that is null so its fields keep their earlier values. Lists and other objects are
     * assigned by reference and stay shared with the core object.
     */
    public void initWithCEDJOrderInfo(CEDJOrderInfo info) {
        if (info.mOrder != null) {
        this.taxi_distance_desc = info.mOrder.taxi_distance_desc;
        this.create_from = info.mOrder.create_from;
        this.need_confirm = info.mOrder.need_confirm;
        this.taxi_distance = info.mOrder.taxi_distance;
        this.address = info.mOrder.address;
        this.distance_yugu = info.mOrder.distance_yugu;
        this.costtime_yugu = info.mOrder.costtime_yugu;
        this.yikoujia = info.mOrder.yikoujia;
        this.yikoujia_desc = info.mOrder.yikoujia_desc;
        this.hide_show_topos = info.mOrder.hide_show_topos;
        this.zdy_zipai_notice = info.mOrder.zdy_zipai_notice;
        this.is_shigu = info.mOrder.is_shigu;
        this.camera_url = info.mOrder.camera_url;
        this.success_times = info.mOrder.success_times;

        this.latitude_amap = info.mOrder.latitude_amap;
        this.longitude_amap = info.mOrder.longitude_amap;
        this.topos_lat_amap = info.mOrder.topos_lat_amap;
        this.topos_lng_amap = info.mOrder.topos_lng_amap;

        this.end_mobile = info.mOrder.end_mobile;
        this.sub_type = info.mOrder.sub_type;
        this.parking_id = info.mOrder.parking_id;
        this.goto_time = info.mOrder.goto_time;
        this.list_from_name = info.mOrder.list_from_name;
        this.is_yuyue = info.mOrder.is_yuyue;
        this.dd_name = info.mOrder.dd_name;
        this.dd_phone = info.mOrder.dd_phone;

        this.password = info.mOrder.password;
        this.comment = info.mOrder.comment;

        this.pswp = info.mOrder.pswp;
        this.whopay = info.mOrder.whopay;
        this.bao_offline = info.mOrder.bao_offline;
        this.discount_desc = info.mOrder.discount_desc;
        this.whopay_mobile = info.mOrder.whopay_mobile;
        this.pay_descs = info.mOrder.pay_descs;

        this.tj_ewm_title = info.mOrder.tj_ewm_title;
        this.tj_ewm_link = info.mOrder.tj_ewm_link;
        this.tj_ewm_desc = info.mOrder.tj_ewm_desc;
        this.is_youtui = info.mOrder.is_youtui;

        this.taxi_id = info.mOrder.taxi_id;
        this.jiejia = info.mOrder.jiejia;
        this.group_zz = info.mOrder.group_zz;

        this.zdy_zipai_title = info.mOrder.zdy_zipai_title;
        this.need_zipai = info.mOrder.need_zipai;
        this.zipai_hbxd = info.mOrder.zipai_hbxd;
        this.zipai_czt = info.mOrder.zipai_czt;
        this.zipai_front = info.mOrder.zipai_front;
        this.zdy_zipai_imgs = info.mOrder.zdy_zipai_imgs;
        this.zdy_option_imgs = info.mOrder.zdy_option_imgs;
        this.sub_create_from = info.mOrder.sub_create_from;
        this.need_paymoney = info.mOrder.need_paymoney;
        this.mNvs = info.mOrder.mNvs;
        // The core object's mNO and mID become order_no and order_id.
        this.order_no = info.mOrder.mNO;
        this.order_id = info.mOrder.mID;
        this.income = info.mOrder.income;
        this.reward = info.mOrder.reward;
        this.is_qianfei = info.mOrder.is_qianfei;
        this.need_paydesc = info.mOrder.need_paydesc;
        this.count_origin = info.mOrder.count_origin;
        this.service_fee = info.mOrder.service_fee;
        this.sh_yongjin = info.mOrder.sh_yongjin;
        this.min_yongjin = info.mOrder.min_yongjin;
        this.baoxian = info.mOrder.baoxian;
        this.baodan_no = info.mOrder.baodan_no;
        this.result_url = info.mOrder.result_url;

            this.create_time = info.mOrder.mCreateTime;
            this.order_time = info.mOrder.mOrderTime;
            this.call_time = info.mOrder.mCallTime;

        this.partner_name = info.mOrder.partner_name;
        // mOrderFrom is compared case-insensitively to four channels to produce a display label,
        // with anything else shown as "其它"; it must be non-null, because equalsIgnoreCase is
        // called on it.
        if(info.mOrder.mOrderFrom.equalsIgnoreCase("CALLCENTER")){
            //呼叫中心
            this.ordersrc = "呼叫中心";

        }else if(info.mOrder.mOrderFrom.equalsIgnoreCase("CUSTOMERCALL")){
            //客户直接呼叫
            this.ordersrc = "客户直接呼叫";

        }else if(info.mOrder.mOrderFrom.equalsIgnoreCase("WEB")){
            //网页
            this.ordersrc = "网页";

        }else if(info.mOrder.mOrderFrom.equalsIgnoreCase("APP")){
            //app
            this.ordersrc = MainApp.appName + "客户端";
        }else{
            //其它
            this.ordersrc = "其它";
        }

            this.order_status = info.mOrder.status;
            this.startloc = info.mOrder.mStartLoc;
            this.endloc = info.mOrder.mEndLoc;
            this.user_name = info.mOrder.mUsername;
            this.user_plateno = info.mOrder.mPlateNo;
            this.user_mobile = info.mOrder.mMobile;
            this.is_invalid_mobile = info.mOrder.is_invalid_mobile;

            this.discount = info.mOrder.mDiscount;
            this.mVip = info.mOrder.mVip;
            this.discountdesc = info.mOrder.mDiscountDesc;
            this.budget = info.mOrder.mBudget;
            this.car_type = info.mOrder.car_type;

            this.trans_type = info.mOrder.trans_type;
            this.order_type = info.mOrder.order_type;
            this.r_lat = info.mOrder.r_lat;
            this.r_lng = info.mOrder.r_lng;
            this.start_time = info.mOrder.start_time;
            this.end_time = info.mOrder.end_time;

            this.r_distance = info.mOrder.r_distance;
            this.distance_limit = info.mOrder.mDistanceLimit;
            this.mChatGroup = info.mOrder.mChatGroup;

            this.mUseCoupon = info.mOrder.mUseCoupon;
            this.mClientAgent = info.mOrder.mClientAgent;

        this.groupAdmin =  info.mOrder.groupAdmin;
        this.groupUsers =  info.mOrder.groupUsers;

            this.imgL = info.mOrder.imgL;
            this.imgs_name = info.mOrder.imgs_name;

            this.coupon = info.mOrder.mCoupon;

            // createFrom and create_from receive the same core value, so both stay in sync after
            // this copy.
            this.createFrom = info.mOrder.create_from;
            this.create_from_name = info.mOrder.create_from_name;

            this.taxi_num = info.mOrder.taxi_num;

            this.dj_mobile = info.mOrder.dj_mobile;
            this.type_name = info.mOrder.type_name;

            this.topos = info.mOrder.topos;
            this.topos_lat = info.mOrder.topos_lat;
            this.topos_lng = info.mOrder.topos_lng;
            this.jump_togo = info.mOrder.jump_togo;

            this.order_start = info.mOrder.order_start;
            this.isLm = info.mOrder.isLm;
            this.yongjin = info.mOrder.yongjin;
            this.one_origin = info.mOrder.one_origin;
        }

        CEDJInfo mInfo = info.mInfo;
        if (mInfo != null) {
            this.user_lat = mInfo.mUserLatitude;
            this.user_lng = mInfo.mUserLongitude;
            this.user_pos = mInfo.mUserPos;
            this.user_distance = mInfo.mUserDistance;
            this.user_msg = mInfo.mUserMsg;
            this.audio_url = mInfo.mUserAudio;
        }
        CEDJUser mUser = info.mUser;
        if (mUser != null) {
            // A user-section mobile overrides the order's mMobile only when non-empty, so an empty
            // one keeps the order's number.
            if (mUser.mMobile != null && mUser.mMobile.length() > 0) {
                this.user_mobile = info.mUser.mMobile;
            }
        }
        CEDJPartner mPartner = info.mPartner;
        if (mPartner != null) {
            this.company = mPartner.mCompany;
        }
        if (info.mOrder != null) {
        // Requires ceCar to be non-null; a null name or color appears as the text "null" in the
        // joined "name color" string.
        this.car = info.mOrder.ceCar.car_name + " " + info.mOrder.ceCar.color;

        this.order_tonum = info.mOrder.order_tonum;
        }

        // Reset to true on every call, whatever the caller set before.
        this.isShowGrab = true;
        // 行程
        if (info.mOrder != null) {
        this.flight_detail = info.mOrder.flight_detail;
        this.flight_detail_link = info.mOrder.flight_detail_link;
        }
    }

    /**
     * Entry point for push payloads. The three checked exceptions are only printed, so on failure
     * the object keeps whatever was parsed before the error, while unchecked exceptions such as
     * NumberFormatException still reach the caller.
     */
    public void initWithJson(String jsonString){
        try {
            parsePushJson(jsonString);

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null is ignored, so the previous mID, which the constructor sets to "", survives.
     */
    public void setID(String sID){
        if(sID != null) {
            mID = sID;
        }
    }
    /**
     * Fills user_distance, in km, from the driver position (lat, lng) only when it is not already
     * positive and both driver coordinates exceed 0.1. When both the user position and the order
     * position (r_lat, r_lng) are valid, the r_ block runs last and wins, also setting r_distance.
     * For example, a straight-line distance of 1500 m gives 1.5.
     */
    public void updateUserDistance(double lat, double lng) {
        if(user_distance > 0){
            return;
        }
        if(lat > 0.1 && lng > 0.1){
            LatLng locationC = new LatLng(lat, lng);
            if(user_lat > 0.1 && user_lng > 0.1) {
                LatLng locationS = new LatLng(user_lat, user_lng);
                user_distance = (AMapUtils.calculateLineDistance(locationS, locationC)) / 1000f;
            }
            if(r_lat > 0.1 && r_lng > 0.1) {
                LatLng locationS = new LatLng(r_lat, r_lng);
                user_distance = r_distance = (AMapUtils.calculateLineDistance(locationS, locationC)) / 1000f;
            }
        }

    }

    public String sub_type;
    public boolean need_confirm;
    public boolean query_order;

    public String sh_yongjin = "";
    public int min_yongjin;

    public int group_zz;
    public double need_paymoney;
    public String need_paydesc;
    public boolean is_qianfei;
    public boolean hide_show_topos;
    public int order_id;
    public String order_no;
    public CoreMisc.TXOrderStatus order_status;
    // 加价的倍率/百分比
    public int price_plus;
    // 加时的倍率/百分比
    public int time_plus;
    // 距离（用户当前位置-驾驶员当前位置）
    public double user_distance;
    // 用户当前位置
    public String user_pos;

    // 用户当前位置经度
    public double user_lng;
    // 用户当前位置纬度
    public double user_lat;
    public String user_msg;
    public String audio_url;
    // 用户备注
    public String user_notice;
    // 用户姓名
    public String user_name;
    // 用户号码
    public String user_mobile;
    public boolean is_invalid_mobile = false;
    public double r_lng;
    public double r_lat;
    // 有效时间
    public int valid_time;
    /**
     * Always written together with valid_time, from the same countdown.
     */
    public int valid_time1;
    public boolean is_played;
    public String audio_name;

    public long create_time;
    public long call_time;
    public long order_time;
    // 等待费用
    public double waitfee;
    // 优惠的金额
    public double discount;
    public String discountdesc;
    public String trans_type;
    /**
     * Set either by updateUserDistance, in km, or copied from the core order.
     */
    public double r_distance;
    public long order_start;
    public int yongjin;
    /**
     * false unless a payload sends "true" in any letter case, via the order section or the top
     * level.
     */
    public boolean assign_push = false;

    /**
     * Starts empty; initWithCEDJOrderInfo replaces it with the core order's list reference.
     */
    public ArrayList<CEDJCostPriceNvs> mNvs = new ArrayList<CEDJCostPriceNvs>();

    public boolean zipai_hbxd = false;
    public boolean zipai_czt = false;
    public boolean zipai_front = false;
    public String taxi_id;
    public String jiejia;
    public String car = "";
    public String order_tonum = "";
    public String taxi_distance_desc = "";
    public String distance_yugu;
    public String costtime_yugu;
    public int success_times;

    public int yikoujia;
    public String yikoujia_desc;

    public String user_plateno;
    public String startloc;
    public String endloc;
    public double startmeter;
    public double endmeter;
    public double distance;
    public double originfee;
    public double totalfee;
    public double budget;
    public String invoicetitle;
    public String invoicecontent;
    public String invoiceaddress;
    public String invoicepostcode;
    public String ordersrc;
    public long starttime;
    public long endtime;
    public long start_time;
    public long end_time;
    public String memo;
    public String car_type;
    public CEDJBase.OrderType order_type;
    public String company;
    public String distance_limit;
    /**
     * Set from the "sleep" object entry whose key equals mID; stays 0 when no key matches.
     */
    public int mSleep;
    public String mID;
    public int mVip;
    public String income = "";
    public String count_origin = "";
    public String service_fee;
    /**
     * Recomputed in initInfoWithJson from from/create_from, or copied from the core order.
     */
    public boolean isLm = false;
    public boolean bao_offline;
    public boolean jump_togo = false;
    /**
     * initWithCEDJOrderInfo sets this back to true on every call.
     */
    public boolean isShowGrab = true;
    public String baodan_no;
    public String result_url;

    // 行程
    public String flight_detail = "";
    // 行程
    public String flight_detail_link = "";
    public int mUseCoupon;
    public String mClientAgent;

    public boolean isShowDetail = false;
    public int parking_id;
    public String goto_time;
    public String from = "";
    public String create_from = "";
    public String push_note;
}
