/*
 * Performs the authorized_login call and turns the reply into a CEDJDataBox holding a partner
 * and/or a mobile number. The send flow matches the other requests: merge the extras, build the
 * URL, post the signed form and parse any non-empty body. The listener is then called from the
 * finally block with 200, a server code, or 7001, 7002 or 7003. parseResponse fills the box in
 * different ways for codes 200, 8008 and 8009. Any other code leaves the payload untouched.
 */
package com.gartetia.taxi.core.request;

import android.text.TextUtils;

import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.HttpUtil;
import com.gartetia.taxi.core.RequestParams;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gartetia.taxi.core.djentity.CEDJPartner;

import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorizedLoginRequest extends BaseRequest {
    private final String action = "authorized_login";
    private final String TAG = AuthorizedLoginRequest.class.getSimpleName();
    private final int requestCode = 494;

    public void sendRequest(ResultCallback listener, RequestParams mParams, HashMap<String, String> mExtras) {
        this.listener = listener;
        this.response = new ApiResult();
        // A placeholder result type that each normal path below overwrites.
        response.resultType = 8001;
        response.resultCode = requestCode;
        try {
            // The merge happens before signing so that signParams covers the extras.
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
            if (listener != null) {
                listener.onResult(response);
            }
        }
    }


    public void parseResponse(String content) throws JSONException, MalformedURLException, ParseException {

        JSONObject json = new JSONObject(content);
        CEDJDataBox data = new CEDJDataBox();

        // 如果有错误信息
        response.message = json.getString("error");

        int code = json.getInt("code");
        if (code == 200) {

            // On 200 the partner is optional, and without it the payload is an empty box.
            if (json.has("partner")) {
                CEDJPartner user = new CEDJPartner();
                user.initWithJson(json.getJSONObject("partner"));
                // The token comes from the top-level "uid", and optString gives "" when that key
                // is missing.
                user.mToken = json.optString("uid");
                data.mPartner = user;
                data.mobile = json.optString("mobile");
            }

            response.payload = data;

            response.resultType = 200;
        } else if (code == 8008) {
            // Partner parsing for 8008 is best-effort and any failure is printed and swallowed. If
            // initWithJson succeeds but "uid" is missing, mPartner is never assigned, yet the box
            // is still returned with resultType 8008.
            try {
                CEDJPartner user = new CEDJPartner();
                user.initWithJson(json.getJSONObject("partner"));
                user.mToken = json.getString("uid");

                data.mPartner = user;
            } catch (Exception e) {
                e.printStackTrace();
            }

            response.resultType = code;
            response.payload = data;
            response.message = json.optString("error");
        } else if (code == 8009) {
            try {
                response.resultType = code;
                // For 8009 the box carries only the mobile number, "" when it is absent.
                data.mobile = json.optString("mobile");
                response.payload = data;
                response.message = json.getString("error");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Codes other than 200, 8008 and 8009 leave payload as the fresh ApiResult had it.
            response.message = json.getString("error");

        }

        // This sets resultType to the server code for every non-200 branch, including the final
        // else.
        if (code != 200) {
            response.resultType = code;
        }
    }
}
