/*
 * Holds a set of counters, scores and income figures parsed from the object under the "info" key
 * of a response. initWithJson assigns every field on each call through opt* reads, so a key
 * missing from the response resets its field to the reader's default rather than keeping an
 * earlier value. Counts and scores are ints, rates and most income totals stay as text, and three
 * figures are doubles.
 */
package com.gartetia.taxi.core.djentity;

import java.net.MalformedURLException;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class CEDJPartnerInfo extends CEDJBase {
    private static final long serialVersionUID = 3L;

    public int djf;
    public String djf_note;
    public String djf_url;
    public int month_orders;
    public double sendorder_income;//承接京力
    public double order_invite2;
    public int total_evalutes;
    public int push_score;//累计京力值
    public int month_push_score;//本月京力值
    public int lmonth_push_score;//上月京力值
    public String good_evalute_percent;//好评
    public String ontime_order;//准点接单
    public String cancel_order;//取消订单率
    public String speed;//到接速度
    public String total_orders;//累计接单
    public String month_income;//本月收入
    public String today_income;//今日收入
    public String total_income;//累计收入
    public double level;//用户级别
    public int total_online;//累计在线
    public String ltotal_orders;
    public int ltotal_online;
    public int total_work_day;
    public String ltotal_work_day;
    public int min_money;
    public String order_invite;
    public String ytd_income;//年度累计收入
    public String ytd_sendorder_income;//年度累计承接京里值
    public String lmonth_income;//上月收入

    @Override
    public void initWithJson(JSONObject json) throws JSONException, MalformedURLException, ParseException {
        // getJSONObject throws JSONException when "info" is absent or not an object; that happens
        // before any assignment, so a failed call leaves every field as it was.
        JSONObject info = json.getJSONObject("info");
        // optString gives "" for a missing key, so text fields are not left null by this method.
        djf_url = info.optString("djf_url");
        djf_note = info.optString("djf_note");
        djf = info.optInt("djf");
        // optInt gives 0 when the key is missing or its value can't be read as a number.
        month_orders = info.optInt("month_orders");
        // optDouble gives NaN, not 0, for a missing key, so sendorder_income, order_invite2 and
        // level can hold NaN; every comparison with NaN is false, e.g. level > 0 and level <= 0
        // are both false.
        sendorder_income = info.optDouble("sendorder_income");
        order_invite2 = info.optDouble("order_invite2");
        total_evalutes = info.optInt("total_evalutes");
        push_score = info.optInt("push_score");
        month_push_score = info.optInt("month_push_score");
        good_evalute_percent = info.optString("good_evalute_percent");
        ontime_order = info.optString("ontime_order");
        cancel_order = info.optString("cancel_order");
        speed = info.optString("speed");
        total_orders = info.optString("total_orders");
        month_income = info.optString("month_income");
        today_income = info.optString("today_income");
        total_income = info.optString("total_income");
        level = info.optDouble("level");
        total_online = info.optInt("total_online");
        // The current figure is read as an int while ltotal_work_day below is read as text, so
        // comparing the two needs a parse first.
        total_work_day = info.optInt("total_work_day");
        order_invite = info.optString("order_invite");
        ytd_income = info.optString("ytd_income");
        ytd_sendorder_income = info.optString("ytd_sendorder_income");

        // Last-month values follow the same opt* defaults as the fields above; the order of these
        // reads doesn't matter since each touches only its own field.
        min_money = info.optInt("min_money");
        lmonth_income = info.optString("lmonth_income");
        ltotal_orders = info.optString("ltotal_orders");
        ltotal_online = info.optInt("ltotal_online");
        ltotal_work_day = info.optString("ltotal_work_day");
        lmonth_push_score = info.optInt("lmonth_push_score");
    }
}
