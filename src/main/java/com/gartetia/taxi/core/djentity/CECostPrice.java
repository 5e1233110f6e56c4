/*
 * Holds a fare breakdown and the payment options that go with it, filled from a JSON object by
 * initWithJson. The constructor sets starting values, and initWithJson replaces most fields only
 * when their key is present. A reused instance therefore keeps earlier values for keys a later
 * object omits, except cost_time_desc and end_time, which are overwritten on every call. The
 * entries under "nvs" become a list of CEDJCostPriceNvs items.
 */
package com.gartetia.taxi.core.djentity;

import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CECostPrice extends CEDJBase {

    public double mQb;
    public double moling;
    public String mQbValue;
    public String mQbDistance;
    public double mWait;
    public int mWaitValue;
    public double mDistance;
    public double mDistanceValue;
    public double mDj;
    public double mOrigin;
    public String mDiscount;
    public String mFanli;
    public String mOneOrigin;
    public double mTotal;
    public int mUseCoupon;

    public boolean hide_saoma;
    public double mCoupon;
    public int djx;
    public boolean need_more_money;
    public boolean hide_cash;
    public boolean only_saomapay;
    public String syt_msg;
    public int is_self_order;

    public double order_pay_coupon;
    public String total_n_desc;
    public String hide_saoma_tip;
    public String confirm_tip;
    public String pay_url;
    public String weixin_skm;
    public String alipay_skm;
    public boolean show_skm;
    public String saoma_tip;
    public String tjpay_tip;
    public boolean pay_daofu;

    public double mTotal_n;
    public String cost_time_desc;
    public long end_time;
    private static final long serialVersionUID = 3L;

    /** nvs;*/
    public ArrayList<CEDJCostPriceNvs> mNvs;

    /**
     * Fields not set here keep Java defaults: moling, mTotal_n and order_pay_coupon start at 0,
     * the booleans other than pay_daofu start false, and the other strings and mNvs start null.
     * pay_daofu alone starts true.
     */
    public CECostPrice() {
        mQb = 0.0;
        mQbValue = "";
        mQbDistance = "";
        mWait = 0.0;
        mWaitValue = 0;


        mDistance = 0.0;
        mDistanceValue = 0.0;
        mDj = 0.0;
        mOrigin = 0;
        mDiscount = "0";
        mFanli = "0";
        mOneOrigin = "0";
        mTotal = 0.0;
        mUseCoupon = 0;

        mCoupon = 0.0;
        cost_time_desc = "";
        end_time  = 0;
        djx = 0;
        pay_daofu = true;

    }

    /**
     * Two kinds of lookup are mixed. The opt calls fall back on a wrong type (NaN for optDouble,
     * false for optBoolean, 0 for optInt), while the get calls throw JSONException. A "qb",
     * "total" or "distance" value that is neither a number nor numeric text therefore stops the
     * parse partway, leaving the fields read before it updated.
     */
    public void initWithJson( JSONObject obj )
            throws JSONException, MalformedURLException, ParseException
    {
        if (obj.has("order_pay_coupon")) {
            order_pay_coupon = (obj.optDouble("order_pay_coupon"));
        }
        if (obj.has("total_n_desc")) {
            total_n_desc = (obj.optString("total_n_desc"));
        }
        if (obj.has("hide_saoma_tip")) {
            hide_saoma_tip = (obj.optString("hide_saoma_tip"));
        }
        if (obj.has("confirm_tip")) {
            confirm_tip = (obj.optString("confirm_tip"));
        }
        if (obj.has("pay_url")) {
            pay_url = (obj.optString("pay_url"));
        }
        if (obj.has("weixinskm")) {
            // The JSON keys "weixinskm" and "alipayskm" carry no underscore, unlike the fields
            // they fill.
            weixin_skm = (obj.optString("weixinskm"));
        }
        if (obj.has("alipayskm")) {
            alipay_skm = (obj.optString("alipayskm"));
        }
        if (obj.has("show_skm")) {
            show_skm = (obj.optBoolean("show_skm"));
        }
        if (obj.has("hide_cash")) {
            hide_cash = (obj.optBoolean("hide_cash"));
        }
        if (obj.has("hide_saoma")) {
            hide_saoma = (obj.optBoolean("hide_saoma"));
        }
        if (obj.has("pay_daofu")) {
            pay_daofu = (obj.optBoolean("pay_daofu"));
        }
        if (obj.has("saoma_tip")) {
            saoma_tip = (obj.optString("saoma_tip"));
        }
        if (obj.has("syt_msg")) {
            syt_msg = (obj.optString("syt_msg"));
        }
        if (obj.has("need_more_money")) {
            need_more_money = (obj.optBoolean("need_more_money"));
        }
        if (obj.has("only_saomapay")) {
            only_saomapay = (obj.optBoolean("only_saomapay"));
        }
        if (obj.has("is_self_order")) {
            is_self_order = (obj.optInt("is_self_order"));
        }

        if (obj.has("qb")) {
            mQb = (obj.getDouble("qb"));
        }
        if (obj.has("moling")) {
            moling = (obj.getDouble("moling"));
        }
        if (obj.has("qb_value")) {
            mQbValue = obj.getString("qb_value");

        }
        if (obj.has("qb_distance")) {
            mQbDistance = obj.getString("qb_distance");
        }
        if (obj.has("wait")) {
            // "wait" uses optDouble and becomes NaN on a non-numeric value, whereas "wait_value"
            // uses getInt and throws.
            mWait = (obj.optDouble("wait"));
        }
        if (obj.has("wait_value")) {
            mWaitValue = obj.getInt("wait_value");
        }

        if (obj.has("djx")) {
            djx = obj.getInt("djx");
        }
        if (obj.has("distance")) {
            mDistance = (obj.getDouble("distance"));
        }
        if (obj.has("distance_value")) {
            mDistanceValue = (obj.getDouble("distance_value"));
        }
        if (obj.has("dj")) {
            mDj = (obj.optDouble("dj"));
        }
        if (obj.has("origin")) {
            mOrigin = (obj.optDouble("origin"));
        }
        if (obj.has("discount")) {
            mDiscount = obj.getString("discount");
        }
        if (obj.has("fanli")) {
            mFanli = obj.getString("fanli");
        }
        if (obj.has("one_origin")) {
            mOneOrigin = obj.getString("one_origin");
        }
        if (obj.has("total")) {
            mTotal = (obj.getDouble("total"));
        }
        if (obj.has("use_coupon")) {
            mUseCoupon = obj.getInt("use_coupon");
        }

        if (obj.has("coupon")) {
            try {
                mCoupon = obj.optDouble("coupon");
            } catch (Exception e) {
                mCoupon = 0;
            }
        }
        if (obj.has("total_n")) {
            mTotal_n = obj.optDouble("total_n");
        }

        // The list is replaced whenever the key is present, even if it ends up empty. The value is
        // taken as text and reparsed as a JSON array of objects; for example,
        // [{"name":"a","value":"1"}] gives one item, in array order. An empty string gives an
        // empty list, and text that is not an array of objects throws JSONException.
        if (obj.has("nvs")) {
            mNvs = new ArrayList<CEDJCostPriceNvs>();
            String strTmp = obj.getString("nvs");
            if (strTmp.length() > 0) {
                JSONArray jsonArray = new JSONArray(strTmp);
                int count = jsonArray.length();
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        JSONObject tmpJson = jsonArray.getJSONObject(i);
                        CEDJCostPriceNvs tmpVal = new CEDJCostPriceNvs();
                        tmpVal.initWithJson(tmpJson);
                        mNvs.add(tmpVal);
                    }
                }
            }
        }
        // A missing key sets cost_time_desc to the optString fallback "" and end_time to 0.
        cost_time_desc = obj.optString("cost_time_desc");
        end_time = obj.optLong("end_time");

    }

}
