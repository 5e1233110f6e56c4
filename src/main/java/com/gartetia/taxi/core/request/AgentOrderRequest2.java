/*
 * Sends the agent_order2 call in one blocking step: merge the extras into params, build the URL,
 * post the body, parse the reply, then call the listener once from finally. The branch taken
 * decides resultType: 200 or the server code after a good parse, 7003 when parsing throws, 7001
 * for an empty body, and 7002 when anything before parsing throws.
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
 * Posts agent_order2, the order a driver places for a customer (SendOrderAct); the caller reads
 * only the code and message.
 */
public class AgentOrderRequest2 extends BaseRequest {
    private final String action = "agent_order2";
    private final String TAG = AgentOrderRequest2.class.getSimpleName();
    private final int requestCode = 456;

    public void send(ResultCallback listener, RequestParams mParams, HashMap<String, String> mExtras) {
        this.listener = listener;
        this.response = new ApiResult();
        // Starting type; each handled path below replaces it before the listener runs.
        response.resultType = 8001;
        response.resultCode = requestCode;

        try {
            params = HttpUtil.copyNonEmpty(mExtras, params);
            String url = buildUrl(action, mParams);
            // postForm returns the reply body, so send waits on the network and reports on the
            // caller's own thread.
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

    @Override
    public void parseResponse(String content) throws JSONException, MalformedURLException, ParseException {
        JSONObject json = new JSONObject(content);

        // A reply lacking "error" or "code" throws here, and send turns that into 7003. For
        // {"code":403,"error":"x"} the result is type 403 with message "x".
        response.message = json.getString("error");
        int code = json.getInt("code");
        if (code == 200) {
            response.resultType = 200;
        } else {
            response.message = json.getString("error");
        }

        if (code != 200) {
            response.resultType = code;
        }
    }
}
