/*
 * Sends an order coupon request (request code 441) and reports success or failure with a
 * CEDJDataBox payload. execute follows the shared copy, URL, post and parse sequence, then calls
 * the listener from finally. It uses 7001 for an empty reply, 7003 for a parse failure and 7002
 * for earlier exceptions. parseResponse gives an empty box on code 200 and the box from buildBox
 * on any other code.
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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderCouponRequest extends BaseRequest
{
    /**
     * Kept apart from the inherited params; only buildBox reads it, looking for the "action" key.
     */
    private HashMap<String, String> params3 = new HashMap<>();
    private final String tag = OrderCouponRequest.class.getSimpleName();
    private final String apiName = "order_coupon";
    private final int requestCode = 441;

    private CEDJDataBox buildBox()
    {
        CEDJDataBox box = new CEDJDataBox();

        // Without an "action" key, mAction keeps whatever value a new CEDJDataBox starts with.
        if (params3.containsKey("action")) {
            box.mAction = params3.get("action");
        }

        return box;
    }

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

        // "error" is read before "code", and both must exist, or parsing throws and execute
        // reports 7003.
        this.response.message = root.getString("error");
        int code = root.getInt("code");

        if (code == 200) {
            this.response.payload = databox;
            this.response.resultType = 200;
        } else {
            this.response.message = root.getString("error");
        }

        if (code != 200) {
            this.response.resultType = code;
            // Any non-200 code, for example 401, still gets a box, so callers receive a payload on
            // both branches.
            this.response.payload = buildBox();
        }
    }
}
