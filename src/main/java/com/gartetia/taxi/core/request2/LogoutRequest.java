/*
 * Sends the logout action to the server and reports the outcome through a ResultCallback instead
 * of throwing. execute builds the URL with the inherited buildUrl, posts the signed params, and
 * hands any non-empty reply to parseResponse, which fills the ApiResult that execute created. Each
 * failure becomes resultType 7001, 7002 or 7003, and the listener, if set, is called once from the
 * finally block.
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

/**
 * 登出
 */
public class LogoutRequest extends BaseRequest {

    private final String TAG = LogoutRequest.class.getSimpleName();

    private final String action = "logout";
    /**
     * Copied into response.resultCode so a callback shared by several requests can tell this
     * result apart.
     */
    private final int requestCode = 420;

    public LogoutRequest() {

    }

    @Override
    public void execute(ResultCallback listener, RequestParams pm, HashMap<String, String> args) {

        this.listener = listener;
        // parseResponse writes into this field, so it may only run after execute has created it.
        this.response = new ApiResult();
        response.resultType = 8001;
        response.resultCode = requestCode;
        try {

            String url;
            String resultStr;
            params = HttpUtil.copyNonEmpty(args, params);
            url = this.buildUrl(action, pm);
            // The call blocks until the reply arrives. An exception from signing, URL building or
            // posting lands in the outer catch as 7002, while a null or empty reply gives 7001.
            resultStr = HttpUtil.postForm(signParams(params), url);
            if (!TextUtils.isEmpty(resultStr)) {
                try {
                    parseResponse(resultStr);
                } catch (Exception e) {
                    response.message = "\u65e0\u6cd5\u8fde\u63a5\u5230\u670d\u52a1\u5668\uff0c\u8bf7\u68c0\u67e5\u4f60\u7684\u7f51\u7edc\u6216\u7a0d\u540e\u91cd\u8bd5\uff017003";
                    response.resultType = 7003;
                }
            } else {
                response.message = "\u65e0\u6cd5\u8fde\u63a5\u5230\u670d\u52a1\u5668\uff0c\u8bf7\u68c0\u67e5\u4f60\u7684\u7f51\u7edc\u6216\u7a0d\u540e\u91cd\u8bd5\uff017001!";
                response.resultType = 7001;
            }
        } catch (Exception e) {
            response.message = "\u65e0\u6cd5\u8fde\u63a5\u5230\u670d\u52a1\u5668\uff0c\u8bf7\u68c0\u67e5\u4f60\u7684\u7f51\u7edc\u6216\u7a0d\u540e\u91cd\u8bd5\uff017002";
            response.resultType = 7002;
        } finally {
            if (listener != null) {
                listener.onResult(response);
            }
        }

    }

    @Override
    public void parseResponse(String respStr)
            throws JSONException, MalformedURLException, ParseException {
        JSONObject jsonRoot = new JSONObject(respStr);
        CEDJDataBox dataBox = new CEDJDataBox();

        int code = jsonRoot.getInt("code");
        response.resultType = code;
        // getString throws when "error" is missing, so even a code 200 reply without it ends as
        // 7003 in execute.
        response.message = jsonRoot.getString("error");

        if (code == 200) {
            // On success the payload is a new CEDJDataBox; nothing from the reply is stored in it
            // here.
            response.payload = dataBox;
            response.resultType = 200;
        } else {
            response.message = jsonRoot.getString("error");
        }

        if (code != 200) {
            response.resultType = code;
        }
    }

}
