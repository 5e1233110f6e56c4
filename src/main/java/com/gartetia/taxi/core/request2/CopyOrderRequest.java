/*
 * Sends a copy_order form POST and reports the outcome through a ResultCallback. It follows the
 * same flow as the sibling requests: a fresh ApiResult with resultCode 444, parseResponse on a
 * non-empty body, and the failure codes 7001 for an empty body, 7002 for errors while sending and
 * 7003 for unparsable JSON. Only the code and error keys of the reply are read.
 */
package com.gartetia.taxi.core.request2;

import android.text.TextUtils;

import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.HttpUtil;
import com.gartetia.taxi.core.RequestParams;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gartetia.taxi.core.request.BaseRequest;

import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CopyOrderRequest extends BaseRequest {

    private final String tag = CopyOrderRequest.class.getSimpleName();

    private final String endpoint = "copy_order";

    private final int requestCode = 444;

    public void execute(ResultCallback listener, final RequestParams reqParam, HashMap<String, String> paramsCustom) {
        this.listener = listener;
        this.response = new ApiResult();
        this.response.resultType = 8001;
        this.response.resultCode = requestCode;
        try {
            // paramsCustom is merged into the inherited params, which are then signed and posted
            // to the URL built from endpoint and reqParam.
            this.params = HttpUtil.copyNonEmpty(paramsCustom, this.params);
            String url = buildUrl(endpoint, reqParam);
            String json = HttpUtil.postForm(signParams(this.params), url);

            if (!TextUtils.isEmpty(json)) {
                try {
                    parseResponse(json);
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
            if (this.listener != null) {
                this.listener.onResult(this.response);
            }
        }
    }

    /**
     * resultType takes the server's code at once, so a 200 reply reports 200 and any other code
     * reports itself. On success payload is a new, empty CEDJDataBox. A reply without code or
     * error throws here, and execute reports that as 7003.
     */
    public void parseResponse(String json) throws JSONException, MalformedURLException, ParseException {
        JSONObject obj = new JSONObject(json);
        CEDJDataBox jdb = new CEDJDataBox();

        int code = obj.getInt("code");
        this.response.resultType = code;

        this.response.message = obj.getString("error");
        if (code == 200) {
            this.response.resultType = 200;
            this.response.payload = jdb;
        } else {
            this.response.message = obj.getString("error");
        }
        if (code != 200) {
            this.response.resultType = code;
        }
    }
}
