/*
 * Posts the update_check action and reports only whether the server answered with code 200, plus
 * its error text, through the given ResultCallback. execute merges parameters, posts them signed,
 * parses a non-empty reply, and maps failures to 7001, 7002 or 7003. When a listener is given, the
 * finally block calls it once per execute on every path.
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
 * 升级检查
 
 */
public class UpdateCheckRequest extends BaseRequest {

    private final String tag = UpdateCheckRequest.class.getSimpleName();
    /**
     * Copied into resultCode of each result from this request.
     */
    private final int requestCode = 507;

    private final String action = "update_check";

    @Override
    public void execute(ResultCallback listener, RequestParams requestParams, HashMap<String, String> addedParams) {
        this.listener = listener;
        response = new ApiResult();
        // Overwritten by every caught or parsed outcome below.
        response.resultType = 8001;
        response.resultCode = requestCode;
        try {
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
                response.message = "无法连接到服务器，请检查你的网络或稍后重试！7001!";
                response.resultType = 7001;
            }
        } catch (Exception e) {
            response.message = "无法连接到服务器，请检查你的网络或稍后重试！7002";
            // Any exception outside parsing, including from merging, URL building, signing or
            // posting, lands here.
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
        // error is read before code, so its absence fails the parse as 7003.
        response.message = resJSON.getString("error");
        int code = resJSON.getInt("code");
        if (code == 200) {
            // No other field of a success reply is read; timestamp and payload stay as
            // constructed.
            response.resultType = 200;
        } else {
            response.resultType = code;
            response.message = resJSON.getString("error");
        }
        if (code != 200) {
            response.resultType = code;
        }
    }
}
