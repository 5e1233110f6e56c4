/*
 * Calls the xdm action and returns the URL string the server sends back. sendRequest merges the
 * extras, builds the URL and posts the signed form, then parses any non-empty reply. The listener
 * is called once from the finally block. resultType is 200 or the server code after parsing, or
 * 7001, 7002 or 7003 for an empty reply, a failure before parsing, or a parse failure.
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

public class XdmRequest extends BaseRequest {
    private final String action = "xdm";
    private final String TAG = XdmRequest.class.getSimpleName();
    private final int requestCode = 505;

    public void sendRequest(ResultCallback listener, RequestParams mParams, HashMap<String, String> mExtras) {
        this.listener = listener;
        this.response = new ApiResult();
        // A placeholder result type that each normal path below overwrites.
        response.resultType = 8001;
        // The number 505 marks this request, so a callback shared by several requests can tell
        // which one answered.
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
        // "error" is required on every reply, and a missing key throws, which sendRequest reports
        // as 7003.
        response.message = json.getString("error");
        int code = json.getInt("code");
        if (code == 200) {
            response.resultType = 200;
            // The payload is a plain String, not an entity. optString gives "" when "url" is
            // missing, so such a reply still reports 200.
            response.payload = json.optString("url");
        } else {
            response.resultType = code;
            response.message = json.getString("error");
        }

        // This sets resultType to the server code for every non-200 reply.
        if (code != 200) {
            response.resultType = code;
        }
    }
}
