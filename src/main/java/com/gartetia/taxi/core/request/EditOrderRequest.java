/*
 * Posts the edit_order action and reports the outcome as one ApiResult to the caller's
 * ResultCallback. execute merges the added parameters into the inherited params, posts them signed
 * to the URL built from the action, and passes a non-empty reply to parseResponse, which fills the
 * shared response field. When a listener is given, the finally block calls it once per execute on
 * every path.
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
 * 修改订单
 *
 */
public class EditOrderRequest extends BaseRequest {

    private final String tag = EditOrderRequest.class.getSimpleName();
    private final int requestCode = 200001;

    private final String action = "edit_order";

    @Override
    public void execute(ResultCallback listener, RequestParams requestParams, HashMap<String, String> addedParams) {
        this.listener = listener;
        response = new ApiResult();
        // Placeholder type; every caught or parsed outcome below overwrites it.
        response.resultType = 8001;
        response.resultCode = requestCode;
        try {
            params = HttpUtil.copyNonEmpty(addedParams, params);
            String requestUrl = buildUrl(action, requestParams);
            String responseContent = HttpUtil.postForm(signParams(params), requestUrl);
            // An empty reply gives 7001, a parse failure 7003, and any other exception 7002.
            if (!TextUtils.isEmpty(responseContent)) {
                try {
                    parseResponse(responseContent);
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
        }finally {
            if (this.listener != null){
                this.listener.onResult(response);
            }
        }
    }

    @Override
    public void parseResponse(String responseContent) throws JSONException, MalformedURLException, ParseException {
        JSONObject resJSON = new JSONObject(responseContent);
        // getString throws when error is missing, so even a 200 reply then reports 7003.
        response.message = resJSON.getString("error");
        int code = resJSON.getInt("code");
        if (code == 200) {
            response.resultType = 200;
            // optLong gives 0 without time; {"code":200,"error":"","time":1234} yields type 200
            // and timestamp 1234.
            response.timestamp = resJSON.optLong("time");
            if (resJSON.has("push_msg")) {
                response.payload = resJSON.optString("push_msg");
            }
        } else {
            response.message = resJSON.getString("error");
        }
        // Other codes pass through, so {"code":403,"error":"x"} yields type 403 and message x.
        if (code != 200) {
            response.resultType = code;
        }
    }
}
