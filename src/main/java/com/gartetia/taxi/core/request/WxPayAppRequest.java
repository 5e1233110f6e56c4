/*
 * Calls wxpay_app and packs the reply into a CEDJPay that can hold a WeChat app payment request
 * and/or mini program payment info. sendRequest merges the extras, builds the URL, posts the
 * signed form and parses any non-empty body. The listener receives the result once from the
 * finally block. resultType is 200, the server code, or 7001, 7002 or 7003 for an empty reply, a
 * failure before parsing, or a parse failure.
 */
package com.gartetia.taxi.core.request;

import android.text.TextUtils;

import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.HttpUtil;
import com.gartetia.taxi.core.RequestParams;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.djentity.CEDJPay;
import com.gartetia.taxi.core.djentity.MiniProgramInfo;
import com.gartetia.taxi.core.entity.WxPayRequest;

import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WxPayAppRequest extends BaseRequest {
    private final String action = "wxpay_app";
    private final String TAG = WxPayAppRequest.class.getSimpleName();
    private final int requestCode = 460;

    public void sendRequest(ResultCallback listener, RequestParams mParams, HashMap<String, String> mExtras) {
        this.listener = listener;
        this.response = new ApiResult();
        // A placeholder result type that each normal path below overwrites.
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

    public void parseResponse(String content) throws JSONException, MalformedURLException, ParseException {

        JSONObject json = new JSONObject(content);

        // The container is created up front but becomes the payload only on code 200.
        CEDJPay data = new CEDJPay();

        // getString throws when "error" is absent, which sendRequest reports as 7003 even on
        // success.
        response.message = json.getString("error");
        int code = json.getInt("code");
        if (code == 200) {
            response.resultType = 200;
            // "pay" and "xiaoapp" are independent and both optional. A 200 reply with neither
            // gives an empty CEDJPay, and one with both fills both fields.
            if (json.has("pay")) {
                JSONObject cedjPayNode = json.optJSONObject("pay");
                WxPayRequest event = new WxPayRequest();
                event.parseJson(cedjPayNode);
                data.ceDriverWXPay = event;
            }

            if (json.has("xiaoapp")) {
                // optJSONObject returns null when "xiaoapp" is not a JSON object, and that null is
                // passed on to initWithJson.
                JSONObject miniProgramInfoNode = json.optJSONObject("xiaoapp");
                MiniProgramInfo xiaoAppInfo = new MiniProgramInfo();
                xiaoAppInfo.initWithJson(miniProgramInfoNode);

                data.mXiaoAppPay = xiaoAppInfo;
            }
            response.payload = data;
        } else {
            // On a non-200 reply the payload stays as the fresh ApiResult had it.
            response.message = json.getString("error");
        }

        // This sets resultType to the server code whenever it is not 200.
        if (code != 200) {
            response.resultType = code;
        }
    }
}
