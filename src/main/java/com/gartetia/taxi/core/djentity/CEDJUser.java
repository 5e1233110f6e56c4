/*
 * Parses a user profile from JSON, turning an id, order counters, balance, score and coordinates
 * that arrive as strings into numbers. Most fields are assigned only when their key exists, so
 * repeated calls on one object keep earlier values for absent keys, while the final five optString
 * reads always overwrite, with "" for a missing key. Number parsing uses Integer and Double parse
 * methods, whose unchecked NumberFormatException stops the method partway and leaves the fields
 * read before it updated.
 */
package com.gartetia.taxi.core.djentity;

import java.net.MalformedURLException;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class CEDJUser extends CEDJBase {
    private static final long serialVersionUID = 2L;

    /**
     * Stays 0 unless one of the id keys holds a non-empty numeric string.
     */
    public int mID = 0;
    public String gkx_id;
    public String city_id;
    public String parking_id;
    public String is_parking_manage;
    public String check_audit_status;
    public String recommender = "";
    public String mMobile = "";
    /**
     * Filled from the "uid" key.
     */
    public String mToken = "";
    public int mOrderTotal = 0;
    public int mOrderShow = 0;
    public int mOrderNoshow = 0;
    /**
     * Defaults to "1" and keeps it when the response has no "gender" key.
     */
    public String mGender = "1";
    public String mInviteCode = "";
    public String fanli_type;
    public String audit_status;


    public String mName = "";
    public String mAddress = "";
    public double mAddressLat = 0;
    public double mAddressLng = 0;
    public String mWorkAddress = "";
    public double mWorkAddressLat = 0;
    public double mWorkAddressLng = 0;
    public String sub_mobile = "";


    /**
     * Filled from the "money" key, parsed as a double.
     */
    public double mBalance = 0;
    /**
     * Although long, it is parsed with Integer.parseInt, so only values in int range are accepted;
     * larger ones throw NumberFormatException.
     */
    public long mScore = 0;
    public int mCouponNum = 0;
    public String avatar = "";
    public String daijia_type = "";
    public String company = "";
    public String id_card = "";
    public String company_id = "";
    public String template_id;
    public String max_yongjin = "";
    public String create_from;

    public String mImUser;
    public String mImPwd;
    public double money;
    public int max_num;

    @Override
    public void initWithJson(JSONObject json) throws JSONException, MalformedURLException, ParseException {
        // Only the first present key among "id", "user_id" and "userid" is used, even if its value
        // is empty: {"id":"","user_id":"7"} gives sid "" and mID keeps its previous value.
        String sid = null;
        if (json.has("id")) {
            sid = json.getString("id");
        } else if (json.has("user_id")) {
            sid = json.getString("user_id");
        } else if (json.has("userid")) {
            sid = json.getString("userid");
        }
        if (sid != null && sid.length() > 0) {
            // A non-numeric id such as "7a" throws NumberFormatException here, before any other
            // field is read.
            mID = Integer.valueOf(sid).intValue();
        }
        if (json.has("mobile")) {
            mMobile = json.getString("mobile");
        }
        if (json.has("city_id")) {
            city_id = json.getString("city_id");
        }
        if (json.has("gkx_id")) {
            gkx_id = json.getString("gkx_id");
        }
        if (json.has("is_parking_manage")) {
            is_parking_manage = json.getString("is_parking_manage");
        }
        if (json.has("check_audit_status")) {
            check_audit_status = json.getString("check_audit_status");
        }
        if (json.has("recommender")) {
            recommender = json.getString("recommender");
        }
        if (json.has("sub_mobile")) {
            sub_mobile = json.getString("sub_mobile");
        }

        if (json.has("uid")) {
            mToken = json.getString("uid");
        }

        if (json.has("audit_status")) {
            audit_status = json.getString("audit_status");
        }

        // The order counters ignore an empty string and keep their previous value; "total":"12"
        // sets mOrderTotal to 12.
        if (json.has("total")) {
            String sOrderTotal = json.getString("total");
            if (sOrderTotal != null && sOrderTotal.length() > 0) {
                mOrderTotal = Integer.parseInt(sOrderTotal);
            }
        }
        if (json.has("show")) {
            String sAccepted = json.getString("show");
            if (sAccepted != null && sAccepted.length() > 0) {
                mOrderShow = Integer.parseInt(sAccepted);
            }
        }
        if (json.has("noshow")) {
            String sAccepted = json.getString("noshow");
            if (sAccepted != null && sAccepted.length() > 0) {
                mOrderNoshow = Integer.parseInt(sAccepted);
            }
        }

        if (json.has("invite_code")) {
            mInviteCode = json.getString("invite_code");
        }

        if (json.has("fanli_type")) {
            fanli_type = json.getString("fanli_type");
        }

        if (json.has("money")) {
            String sText = json.getString("money");
            if (sText != null && sText.length() > 0) {
                mBalance = Double.parseDouble(sText);
            }
        }

        // Unlike the order counters, an empty score string resets mScore to 0.
        if (json.has("score")) {
            String sText = json.getString("score");
            if (sText != null && sText.length() > 0) {
                mScore = Integer.parseInt(sText);
            } else {
                mScore = 0;
            }
        }

        if (json.has("coupons")) {
            // getInt throws JSONException when the value can't be read as an int, ending the parse
            // with the fields above already set.
            mCouponNum = json.getInt("coupons");
        }
        if (json.has("template_id")) {
            template_id = json.getString("template_id");
        }
        if (json.has("gender")) {
            mGender = json.getString("gender");
        }
        if (json.has("name")) {
            mName = json.getString("name");
        }
        if (json.has("address")) {
            mAddress = json.getString("address");
        }
        if (json.has("create_from")) {
            create_from = json.getString("create_from");
        }
        // For an empty string each coordinate keeps its current value, 0 on a fresh object;
        // Double.valueOf accepts text such as "39.9".
        if (json.has("address_lat")) {
            String sText = json.getString("address_lat");
            if (sText != null && sText.length() > 0) {
                mAddressLat = Double.valueOf(sText);
            }
        }
        if (json.has("address_lng")) {
            String sText = json.getString("address_lng");
            if (sText != null && sText.length() > 0) {
                mAddressLng = Double.valueOf(sText);
            }
        }
        if (json.has("workaddr")) {
            mWorkAddress = json.getString("workaddr");
        }
        if (json.has("workaddress_lat")) {
            String sText = json.getString("workaddress_lat");
            if (sText != null && sText.length() > 0) {
                mWorkAddressLat = Double.valueOf(sText);
            }
        }
        if (json.has("workaddress_lng")) {
            String sText = json.getString("workaddress_lng");
            if (sText != null && sText.length() > 0) {
                mWorkAddressLng = Double.valueOf(sText);
            }
        }
        if (json.has("im_user")) {
            mImUser = json.getString("im_user");
        }

        if (json.has("im_pwd")) {
            mImPwd = json.getString("im_pwd");
        }
        if (json.has("parking_id")) {
            parking_id = json.getString("parking_id");
        }
        // These reads have no has guard: a missing key sets the field to "", replacing any value
        // from an earlier call.
        avatar = json.optString("avatar");
        daijia_type = json.optString("daijia_type");

        company = json.optString("company");
        id_card = json.optString("id_card");
        company_id = json.optString("company_id");
    }
}
