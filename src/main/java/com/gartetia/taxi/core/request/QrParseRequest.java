/*
 * Posts the ewm_parse action and, on a 200 reply, returns a ContactInfo read from that reply in
 * the result's extra field. execute signs and posts the merged parameters, parses any non-empty
 * body, and reports through the callback from finally if a listener was given. Failures map to
 * fixed codes instead of propagating to the caller.
 */
package com.gartetia.taxi.core.request;

import android.text.TextUtils;

import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.HttpUtil;
import com.gartetia.taxi.core.RequestParams;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.entity.ContactInfo;

import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二维码识别
 *
 */
public class QrParseRequest extends BaseRequest {

    private final String tag = QrParseRequest.class.getSimpleName();
    /**
     * Copied into resultCode so the result can be matched to this request.
     */
    private final int requestCode = 532;

    private final String action = "ewm_parse";

    @Override
    public void execute(ResultCallback listener, RequestParams requestParams, HashMap<String, String> addedParams) {
        this.listener = listener;
        response = new ApiResult();
        response.resultType = 8001;
        response.resultCode = requestCode;
        try {
            params = HttpUtil.copyNonEmpty(addedParams, params);
            String requestUrl = buildUrl(action, requestParams);
            // postForm returns the reply body, so execute waits for the post to finish and the
            // callback runs on the calling thread.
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
            // Reached for exceptions from merging, URL building, signing or posting; parse errors
            // were already caught as 7003.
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
            // parseJson receives the whole top-level reply object, not a nested field.
            ContactInfo contactInfo = new ContactInfo();
            contactInfo.parseJson(resJSON);
            response.extra = contactInfo;
        } else {
            response.resultType = code;
            response.message = resJSON.getString("error");
        }
        // A non-200 code leaves extra unset and becomes the result type.
        if (code != 200) {
            response.resultType = code;
        }
    }
}
