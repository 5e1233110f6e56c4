/*
 * Asks the server to grab an order (request code 403) and turns the reply into a CEDJDataBox
 * holding the driver status and the new order. execute runs the same copy, URL, post and parse
 * sequence as the other requests here, then calls the listener from finally. It maps an empty
 * reply to 7001, a parse failure to 7003 and any earlier exception to 7002. parseResponse writes
 * the code, message and payload into this.response.
 */
package com.gartetia.taxi.core.request2;

import android.text.TextUtils;

import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.HttpUtil;
import com.gartetia.taxi.core.RequestParams;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gartetia.taxi.core.djentity.CEDJOrderInfo;
import com.gartetia.taxi.core.entity.CEDriverStatus;
import com.gartetia.taxi.core.request.BaseRequest;

import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GrabOrderRequest extends BaseRequest
{
    private final String tag = GrabOrderRequest.class.getSimpleName();
    private final String apiName = "grab_order";
    private final int requestCode = 403;

    public void execute(ResultCallback listener, RequestParams reqParams, HashMap<String, String> params)
    {
        this.listener = listener;
        this.response = new ApiResult();
        this.response.resultType = 8001;
        this.response.resultCode = requestCode;

        try {
            this.params = HttpUtil.copyNonEmpty(params, this.params);
            String url = buildUrl(apiName, reqParams);
            Map<String, String> results = signParams(this.params);

            String json = HttpUtil.postForm(results, url);

            if (!TextUtils.isEmpty(json)) {
                try {
                    parseResponse(json);
                } catch (Exception e) {
                    this.response.message = "无法连接到服务器，请检查你的网络或稍后重试！7003";
                    this.response.resultType = 7003;
                }
            } else {
                this.response.message = "无法连接到服务器，请检查你的网络或稍后重试！7001!";
                this.response.resultType = 7001;
            }
        } catch (Exception e) {
            this.response.message = "无法连接到服务器，请检查你的网络或稍后重试！7002";
            this.response.resultType = 7002;
        }
        finally {
            if (this.listener != null) {
                this.listener.onResult(this.response);
            }
        }
    }

    public void parseResponse(String json) throws JSONException, MalformedURLException, ParseException
    {
        JSONObject root = new JSONObject(json);
        CEDJDataBox databox = new CEDJDataBox();

        // Both "code" and "error" are required; either one missing throws JSONException, which
        // execute reports as 7003 even for a 200 reply.
        int code = root.getInt("code");
        this.response.message = root.getString("error");
        this.response.resultType = code;

        if (code == 200) {
            CEDriverStatus status = new CEDriverStatus();
            databox.mDriverStatus = status;
            // Driver status is read from the top-level reply, not from a nested object.
            status.initWithJson(root);

            databox.mNewOrder = new CEDJOrderInfo();

            // The box is published only when "order" is present. A 200 reply without it leaves the
            // payload untouched, drops the status built above and ignores "info", "partner" and
            // "user".
            if (root.has("order")) {
                if (root.has("order")) {
                    JSONObject one = root.getJSONObject("order");
                    // mOrder, mInfo, mPartner and mUser are used straight after new
                    // CEDJOrderInfo(), so they must already be non-null; a NullPointerException
                    // here ends as 7003.
                    databox.mNewOrder.mOrder.initWithJson(one);
                }

                if (root.has("info")) {
                    JSONObject one = root.getJSONObject("info");
                    databox.mNewOrder.mInfo.initWithJson(one);
                }

                if (root.has("partner")) {
                    JSONObject one = root.getJSONObject("partner");
                    databox.mNewOrder.mPartner.initWithJson(one);
                }

                if (root.has("user")) {
                    JSONObject one = root.getJSONObject("user");
                    databox.mNewOrder.mUser.initWithJson(one);
                }
                this.response.payload = databox;
            }
        } else {
            this.response.message = root.getString("error");
        }

        if (code != 200) {
            this.response.resultType = code;
        }
    }
}
