/*
 * Fetches an announcement through the notice call and delivers it as a MessageInfo through a
 * ResultCallback. sendRequest merges the extras, builds the URL and posts the signed form, then
 * parses any non-empty reply. The listener is called once from the finally block. resultType is
 * 200 or the server code after parsing, or 7001, 7002 or 7003 for an empty reply, a failure before
 * parsing, or a parse failure.
 */
package com.gartetia.taxi.core.request;

import android.text.TextUtils;

import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.HttpUtil;
import com.gartetia.taxi.core.RequestParams;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.djentity.MessageInfo;

import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公告消息
 */
public class NoticeRequest extends BaseRequest {
    private final String action = "notice";
    private final String TAG = NoticeRequest.class.getSimpleName();
    private final int requestCode = 517;

    public void sendRequest(ResultCallback listener, RequestParams mParams, HashMap<String, String> mExtras) {
        this.listener = listener;
        this.response = new ApiResult();
        // A placeholder result type that each normal path below overwrites.
        response.resultType = 8001;
        // The number 517 marks this request, so a callback shared by several requests can tell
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
        // "error" is required even on success, and its absence throws, which sendRequest reports
        // as 7003.
        response.message = json.getString("error");
        int code = json.getInt("code");
        if (code == 200) {
            response.resultType = 200;
            // A 200 reply without "notice" still reports success but leaves payload as the fresh
            // ApiResult had it.
            if (json.has("notice")) {
                MessageInfo messageInfo = new MessageInfo();
                // optJSONObject returns null when "notice" is not a JSON object, and that null is
                // passed straight to initWithJson.
                JSONObject messageInfoNode = json.optJSONObject("notice");
                messageInfo.initWithJson(messageInfoNode);
                response.payload = messageInfo;
            } else {
                response.message = json.getString("error");
            }
        } else {
            response.resultType = code;
            response.message = json.getString("error");
        }

        // This sets resultType to the server code for every non-200 branch.
        if (code != 200) {
            response.resultType = code;
        }
    }
}
