/*
 * Posts the tixian action and reports the outcome as one ApiResult to the caller's ResultCallback.
 * execute merges the added parameters into params, signs and posts them to the URL built from the
 * action, and hands any non-empty reply to parseResponse. Empty replies, transport failures and
 * parse failures become 7001, 7002 and 7003, and the finally block reports the result once.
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
 * 提现请求
 *
 */
public class WithdrawRequest extends BaseRequest {

    private final String tag = WithdrawRequest.class.getSimpleName();
    /**
     * Copied into resultCode of every result this request reports.
     */
    private final int requestCode = 501;

    private final String action = "tixian";

    @Override
    public void execute(ResultCallback listener, RequestParams requestParams, HashMap<String, String> addedParams) {
        this.listener = listener;
        response = new ApiResult();
        response.resultType = 8001;
        response.resultCode = requestCode;
        try {
            params = HttpUtil.copyNonEmpty(addedParams, params);
            String requestUrl = buildUrl(action, requestParams);
            String responseContent = HttpUtil.postForm(signParams(params), requestUrl);
            // A null or empty body skips parsing and reports 7001.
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
                // With a null listener the result is built but never delivered.
                this.listener.onResult(response);
            }
        }
    }

    @Override
    public void parseResponse(String responseContent) throws JSONException, MalformedURLException, ParseException {
        JSONObject resJSON = new JSONObject(responseContent);
        // getString throws if error is missing, turning the reply into 7003.
        response.message = resJSON.getString("error");
        int code = resJSON.getInt("code");
        if (code == 200) {
            response.resultType = 200;
            // On success the message also holds the server's error text, so
            // {"code":200,"error":"done"} gives type 200 and message done.
            response.message = resJSON.getString("error");
        } else {
            response.resultType = code;
            response.message = resJSON.getString("error");
        }
        if (code != 200) {
            response.resultType = code;
        }
    }
}
