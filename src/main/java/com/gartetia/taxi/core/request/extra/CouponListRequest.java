/*
 * Posts the signed coupons form, with the caller's extras merged into params, and reads the reply
 * into one ApiResult with resultCode 440. parseResponse sets resultType to the server code and,
 * only on 200, builds a CEDJDataBox payload. Empty, unreadable and failed replies give 7001, 7003
 * and 7002, and the listener is called once from finally.
 */
package com.gartetia.taxi.core.request.extra;

import android.text.TextUtils;

import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.HttpUtil;
import com.gartetia.taxi.core.RequestParams;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.djentity.CEDJCoupon;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gartetia.taxi.core.request.BaseRequest;

import java.util.ArrayList;

import org.json.JSONArray;

import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts coupons and reads the reply's "coupons" array into CEDJDataBox.mArrCoupons, like
 * CommandDJGetCoupons. No screen sends it.
 */
public class CouponListRequest extends BaseRequest {
    private final String action = "coupons";
    private final String TAG = CouponListRequest.class.getSimpleName();
    private final int requestCode = 440;

    @Override
    public void execute(ResultCallback listener, RequestParams mParams, HashMap<String, String> mExtras) {
        this.listener = listener;
        this.response = new ApiResult();
        response.resultType = 8001;
        response.resultCode = requestCode;

        try {
            params = HttpUtil.copyNonEmpty(mExtras, params);
            String url = buildUrl(action, mParams);
            String data = HttpUtil.postForm(signParams(params), url);

            if (!TextUtils.isEmpty(data)) {
                try {
                    parseResponse(data);
                } catch (Exception e) {
                    response.message = "无法连接到服务器，请检查你的网络或稍后重试！7003";
                    response.resultType = 7003;
                }
            } else {
                response.message = "无法连接到服务器，请检查你的网络或稍后重试！7001!";
                response.resultType = 7001;
            }
        } catch (Exception e) {
            response.message = "无法连接到服务器，请检查你的网络或稍后重试！7002";
            response.resultType = 7002;
        } finally {
            if (listener != null) listener.onResult(response);
        }
    }

    @Override
    public void parseResponse(String content) throws JSONException, MalformedURLException, ParseException {
        JSONObject json = new JSONObject(content);

        response.message = json.getString("error");
        int code = json.getInt("code");
        if (code == 200) {
            response.resultType = 200;
            CEDJDataBox box = new CEDJDataBox();
            // Without a "coupons" key mArrCoupons is left unassigned; with the key present it
            // always gets a list, possibly empty.
            if (json.has("coupons")) {
                // optJSONArray gives null when the value is not an array, JSON null included, and
                // that case yields an empty list rather than an error.
                JSONArray array = json.optJSONArray("coupons");
                ArrayList<CEDJCoupon> coupons = new ArrayList<CEDJCoupon>();
                if (array != null) {
                    // Entries keep the server's order, so [{...},{...}] yields two CEDJCoupon in
                    // that order. An entry that is not an object makes getJSONObject throw, so the
                    // whole call becomes 7003 and no partial list is returned.
                    for (int i = 0; i < array.length(); i++) {
                        CEDJCoupon coupon = new CEDJCoupon();
                        coupon.initWithJson(array.getJSONObject(i));
                        coupons.add(coupon);
                    }
                }
                box.mArrCoupons = coupons;
            }
            // The box goes out even when it holds no coupon list, so a 200 always has a payload.
            response.payload = box;
        } else {
            response.message = json.getString("error");
        }

        if (code != 200) {
            response.resultType = code;
        }
    }
}
