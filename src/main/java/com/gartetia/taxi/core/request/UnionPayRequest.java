/*
 * Requests payment parameters through the unionpay call and returns them inside a CEDJDataBox. The
 * send flow is the same as in the other requests: merge the extras, build the URL, post the signed
 * form, and parse any non-empty reply. The listener then receives the result from the finally
 * block, with 7001, 7002 or 7003 for an empty reply, a failure before parsing, or a parse failure.
 * Parsing here is more tolerant than elsewhere because the "error" message is optional.
 */
package com.gartetia.taxi.core.request;

import android.text.TextUtils;

import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.HttpUtil;
import com.gartetia.taxi.core.RequestParams;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gartetia.taxi.core.entity.UnionPayParams;

import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银联支付
 */
public class UnionPayRequest extends BaseRequest {

    private final String action = "unionpay";
    private final String TAG = UnionPayRequest.class.getSimpleName();
    private final int requestCode = 504;

    public void sendRequest(ResultCallback listener, RequestParams mParams, HashMap<String, String> mExtras) {
        this.listener = listener;
        this.response = new ApiResult();
        // A placeholder result type that each normal path below overwrites.
        response.resultType = 8001;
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
        CEDJDataBox data = new CEDJDataBox();
        // Because optString is used, a missing "error" yields "" instead of failing with 7003.
        response.message = json.optString("error");
        // "code" remains mandatory, and its absence throws, which sendRequest reports as 7003.
        int code = json.getInt("code");
        if (code == 200) {
            response.resultType = 200;
            // The params object is created before "pay" is checked, so every 200 reply yields a
            // box with a UnionPayParams, left unparsed when "pay" is absent.
            UnionPayParams ylpay = new UnionPayParams();
            if (json.has("pay")) {
                JSONObject orderInfoNode = json.optJSONObject("pay");
                ylpay.parseJson(orderInfoNode);
            }
            data.ylpay = ylpay;
            response.payload = data;
        } else {
            response.resultType = json.getInt("code");
        }

        // This final assignment makes resultType equal the server code on every path, for example
        // 200 for success or the server's own code for an error.
        response.resultType = code;
    }
}
