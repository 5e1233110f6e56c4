/*
 * Posts the throw_order action and reports the result to the caller's ResultCallback as one
 * ApiResult. execute sends the signed, merged parameters and, for a non-empty reply, lets
 * parseResponse set the type from the server's code and the message from its error text; nothing
 * else is read. The callback runs from finally, after any failure has been mapped to a local code.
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
 * 扔单
 *
 */
public class ThrowOrderRequest extends BaseRequest {

    private final String tag = ThrowOrderRequest.class.getSimpleName();
    /**
     * Placed in resultCode of every result this request reports.
     */
    private final int requestCode = 450;

    private final String action = "throw_order";

    @Override
    public void execute(ResultCallback listener, RequestParams requestParams, HashMap<String, String> addedParams) {
        this.listener = listener;
        response = new ApiResult();
        response.resultType = 8001;
        response.resultCode = requestCode;
        try {
            // Only params, as reassigned here, is signed and posted; requestParams feeds only the
            // URL.
            params = HttpUtil.copyNonEmpty(addedParams, params);
            String requestUrl = buildUrl(action, requestParams);
            String responseContent = HttpUtil.postForm(signParams(params), requestUrl);
            if (!TextUtils.isEmpty(responseContent)) {
                try {
                    parseResponse(responseContent);
                } catch (Exception e) {
                    response.message = "无法连接到服务器，请检查你的网络或稍后重试！7003";
                    response.resultType = 7003;
                }
            } else {
                // No body at all is reported as 7001, distinct from a malformed one (7003).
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
        // A missing error or code key throws here and ends as 7003.
        response.message = resJSON.getString("error");
        int code = resJSON.getInt("code");
        if (code == 200) {
            response.resultType = 200;
        } else {
            response.message = resJSON.getString("error");
        }
        // So code 404 yields type 404 with the server's error text.
        if (code != 200) {
            response.resultType = code;
        }
    }
}
