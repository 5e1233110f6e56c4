/*
 * Posts the ditui action and reports a single ApiResult to the caller's ResultCallback. execute
 * merges the added parameters, posts them signed, and lets parseResponse copy the server's code,
 * error text and time into the shared response. Failures become local codes 7001 to 7003, and the
 * finally block delivers the result on every path when a listener is set.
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

public class RefundRequest extends BaseRequest {

    private final String tag = RefundRequest.class.getSimpleName();
    /**
     * Reported as resultCode in every result from this request.
     */
    private final int requestCode = 527;

    private final String action = "ditui";

    @Override
    public void execute(ResultCallback listener, RequestParams requestParams, HashMap<String, String> addedParams) {
        this.listener = listener;
        response = new ApiResult();
        // Placeholder; each handled outcome below overwrites it.
        response.resultType = 8001;
        response.resultCode = requestCode;
        try {
            params = HttpUtil.copyNonEmpty(addedParams, params);
            String requestUrl = buildUrl(action, requestParams);
            String responseContent = HttpUtil.postForm(signParams(params), requestUrl);
            // TextUtils.isEmpty treats null and "" alike, so both report 7001.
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
        // Read before code, so a reply lacking error fails with 7003 even when code is 200.
        response.message = resJSON.getString("error");
        int code = resJSON.getInt("code");
        if (code == 200) {
            response.resultType = 200;
            // An absent time gives 0 through optLong.
            response.timestamp = resJSON.optLong("time");
        } else {
            response.resultType = code;
            response.message = resJSON.getString("error");
        }
        // For example, {"code":500,"error":"e"} leaves type 500 and message e.
        if (code != 200) {
            response.resultType = code;
        }
    }
}
