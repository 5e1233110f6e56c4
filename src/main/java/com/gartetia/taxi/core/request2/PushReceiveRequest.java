/*
 * Sends the push_receive action to the server and reports one ApiResult to the callback. request
 * merges extraParams into the inherited params, signs them, posts them as a form and parses the
 * reply. Because postForm returns the reply body directly, request finishes only after the server
 * answers. The finally block calls the callback with the result on success and after any caught
 * exception. The resultCode is always 423.
 */
package com.gartetia.taxi.core.request2;

import android.text.TextUtils;

import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.HttpUtil;
import com.gartetia.taxi.core.RequestParams;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.request.BaseRequest;

import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiveRequest extends BaseRequest {
    private final int requestCode = 423;
    private final String action = "push_receive";
    private final String TAG = PushReceiveRequest.class.getSimpleName();

    public void request(ResultCallback listener, RequestParams params, HashMap<String, String> extraParams) {
        this.listener = listener;
        response = new ApiResult();
        // Each path that ends normally or catches an Exception overwrites 8001, so the callback
        // sees it only if an Error escapes.
        response.resultType = 8001;
        response.resultCode = requestCode;

        try {
            this.params = HttpUtil.copyNonEmpty(extraParams, this.params);

            // The URL comes from the params argument, while the posted form is the signed
            // this.params.
            String urlPath = buildUrl(action, params);
            String responseString = HttpUtil.postForm(BaseRequest.signParams(this.params), urlPath);


            //parse response
            if (!TextUtils.isEmpty(responseString)) {
                try {
                    parseResponse(responseString);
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
                this.listener.onResult(response);
            }
        }

    }

    @Override
    public void parseResponse(String responseString) throws JSONException, MalformedURLException, ParseException {
        // Both "error" and "code" are required, even on success; if either is missing, request
        // reports 7003.
        JSONObject root = new JSONObject(responseString);
        response.message = root.getString("error");
        int code = root.getInt("code");

        if (code == 200) {

            // Only a code of 200 fills payload, and otherwise it keeps the new ApiResult's value.
            // optInt gives 0 for a value that is not numeric; for example, "assign_countdown":15
            // gives 15.
            if (root.has("assign_countdown")) {
                response.payload = root.optInt("assign_countdown");
            }

            response.resultType = code;
        } else {
            response.message = root.getString("error");
        }

        // Any code other than 200 is passed on unchanged as resultType, with message taken from
        // "error".
        if (code != 200) {
            response.resultType = code;   //server provided error.
        }
    }
}
