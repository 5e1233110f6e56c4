/*
 * Fetches the server time (request code 447) and stores it in the ApiResult's timestamp field
 * instead of a payload. execute copies params, builds the URL, posts the map from signParams and
 * parses a non-empty reply. An empty reply gives 7001, a parse failure 7003 and an earlier
 * exception 7002. The listener, if set, gets this.response once from finally.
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

public class TimeRequest extends BaseRequest
{
    private final String tag = TimeRequest.class.getSimpleName();
    private final String apiName = "time";
    private final int requestCode = 447;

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
            // This runs even after 7002, so a set listener always hears back.
            if (this.listener != null) {
                this.listener.onResult(this.response);
            }
        }
    }

    public void parseResponse(String json) throws JSONException, MalformedURLException, ParseException
    {
        JSONObject root = new JSONObject(json);
        CEDJDataBox databox = new CEDJDataBox();

        // A reply without "code" or "error" throws and is reported as 7003.
        int code = root.getInt("code");
        this.response.message = root.getString("error");
        this.response.resultType = code;

        if (code == 200) {
            // optLong returns 0 when "time" is missing or not a number, so a 200 reply can still
            // carry a zero timestamp.
            this.response.timestamp = root.optLong("time");
        } else {
            // On non-200 codes the timestamp is not written.
            this.response.message = root.getString("error");
        }

        if (code != 200) {
            this.response.resultType = code;
        }
    }
}
