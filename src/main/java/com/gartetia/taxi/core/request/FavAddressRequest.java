/*
 * Posts the fav_address action and reports its outcome as a single ApiResult to the given
 * ResultCallback. execute builds and posts the signed request, then parseResponse turns a
 * non-empty JSON reply into fields of the shared response. The callback sits in finally, so when a
 * listener is given it fires once per call, on success or failure.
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
 * 常用地址
 *
 */
public class FavAddressRequest extends BaseRequest {

    private final String tag = FavAddressRequest.class.getSimpleName();
    /**
     * Identifies this request in the resultCode of every result it reports.
     */
    private final int requestCode = 523;

    private final String action = "fav_address";

    @Override
    public void execute(ResultCallback listener, RequestParams requestParams, HashMap<String, String> addedParams) {
        this.listener = listener;
        response = new ApiResult();
        response.resultType = 8001;
        response.resultCode = requestCode;
        try {
            // params is reassigned here, before signParams reads it for the post.
            params = HttpUtil.copyNonEmpty(addedParams, params);
            String requestUrl = buildUrl(action, requestParams);
            String responseContent = HttpUtil.postForm(signParams(params), requestUrl);
            // A null or empty body is reported as 7001 without parsing.
            if (!TextUtils.isEmpty(responseContent)) {
                try {
                    parseResponse(responseContent);
                } catch (Exception e) {
                    // Any parse exception, such as a missing code or error key, becomes 7003.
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
        response.message = resJSON.getString("error");
        int code = resJSON.getInt("code");
        if (code == 200) {
            response.resultType = 200;
            // optLong gives 0 when time is absent.
            response.timestamp = resJSON.optLong("time");
        } else {
            response.resultType = code;
            response.message = resJSON.getString("error");
        }
        // Non-200 codes pass through as the result type, so code 401 gives type 401.
        if (code != 200) {
            response.resultType = code;
        }
    }
}
