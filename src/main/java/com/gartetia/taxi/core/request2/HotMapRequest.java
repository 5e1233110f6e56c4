/*
 * Requests the hot map (request code 530) and, on code 200, hands the listener a CEDJHotMapList
 * built from the whole reply. execute copies params, builds the URL, posts the map from signParams
 * and passes a non-empty reply to parseResponse. 7001 marks an empty reply, 7003 a parse failure
 * and 7002 an exception in the steps before it. The listener, if set, is called once from finally
 * with this.response.
 */
package com.gartetia.taxi.core.request2;

import android.text.TextUtils;

import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.HttpUtil;
import com.gartetia.taxi.core.RequestParams;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.entity.CEDJHotMapList;
import com.gartetia.taxi.core.request.BaseRequest;

import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HotMapRequest extends BaseRequest
{
    private final String tag = HotMapRequest.class.getSimpleName();
    private final String apiName = "hot_map";
    private final int requestCode = 530;

    public HotMapRequest()
    {
        super();
    }

    public void execute(ResultCallback listener, RequestParams reqParams, HashMap<String, String> params)
    {
        this.listener = listener;
        // A fresh ApiResult is made on each call, so no earlier result is reused; 8001 is replaced
        // on each branch below.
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

    public void parseResponse(String json)  throws JSONException, MalformedURLException, ParseException
    {
        JSONObject root = new JSONObject(json);

        // "error" is read with getString, so a reply lacking it throws and is reported as 7003
        // even when code is 200.
        int code = root.getInt("code");
        this.response.resultType = code;
        this.response.message = root.getString("error");

        if (code == 200) {
            CEDJHotMapList list = new CEDJHotMapList();
            // The list is given the top-level object, not a nested one.
            list.initWithJson(root);
            this.response.payload = list;
        } else {
            this.response.message = root.getString("error");
        }

        if (code != 200) {
            this.response.resultType = code;
        }
    }
}
