/*
 * Posts the partner_order form and reports the outcome to the listener as one ApiResult. execute
 * copies the caller's extras into the inherited params, builds the URL from the action and
 * RequestParams, then signs and posts synchronously. parseResponse then writes the code and
 * message into that same response. resultType ends as the server code or as a local 7001, 7002 or
 * 7003 failure, and resultCode stays 471 on every path.
 */
package com.gartetia.taxi.core.request;

import android.text.TextUtils;

import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.HttpUtil;
import com.gartetia.taxi.core.RequestParams;
import com.gartetia.taxi.core.ResultCallback;

import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts partner_order and reports the server code and message only. 471 is the code OrderAdapter
 * handles (toast and refresh) that no other request carries; no screen sends this request.
 */
public class PartnerOrderRequest extends BaseRequest {
    private final String action = "partner_order";
    private final String TAG = PartnerOrderRequest.class.getSimpleName();
    private final int requestCode = 471;

    @Override
    public void execute(ResultCallback listener, RequestParams mParams, HashMap<String, String> mExtras) {
        this.listener = listener;
        this.response = new ApiResult();
        // A starting value only: every path below overwrites resultType before the listener sees
        // it.
        response.resultType = 8001;
        response.resultCode = requestCode;

        try {
            // Extras go into params before signing, so the signature covers them.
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
            // Runs on every path, and on the thread that called execute, because postForm returns
            // the body directly.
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
        } else {
            response.message = json.getString("error");
        }

        if (code != 200) {
            response.resultType = code;
        }
    }
}
