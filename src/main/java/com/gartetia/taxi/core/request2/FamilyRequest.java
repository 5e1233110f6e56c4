/*
 * Fetches the "get_family" record for request code 425 and reports it through a ResultCallback.
 * execute copies the caller's params into the inherited params map, builds the URL and posts the
 * map returned by signParams as a form. A non-empty reply goes to parseResponse, which fills the
 * ApiResult held in this.response. Every outcome, success or failure, ends in one onResult call
 * from the finally block when a listener is set.
 */
package com.gartetia.taxi.core.request2;

import android.text.TextUtils;

import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.HttpUtil;
import com.gartetia.taxi.core.RequestParams;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gartetia.taxi.core.djentity.CEDJPartner;
import com.gartetia.taxi.core.request.BaseRequest;

import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FamilyRequest extends BaseRequest
{
    private final String tag = FamilyRequest.class.getSimpleName();
    private final String apiName = "get_family";
    private final int requestCode = 425;

    public void execute(ResultCallback listener, RequestParams reqParams, HashMap<String, String> params)
    {
        this.listener = listener;
        this.response = new ApiResult();
        // 8001 is only a starting value; each branch below replaces it with the server code or
        // with 7001, 7002 or 7003.
        this.response.resultType = 8001;
        this.response.resultCode = requestCode;

        try {
            this.params = HttpUtil.copyNonEmpty(params, this.params);
            String url = buildUrl(apiName, reqParams);
            Map<String, String> results = signParams(this.params);

            String json = HttpUtil.postForm(results, url);

            // An empty or null reply gives 7001. parseResponse exceptions are caught inside as
            // 7003, so 7002 covers only failures in the steps above.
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
        CEDJDataBox databox = new CEDJDataBox();

        // The message is overwritten only when the reply has "error"; a missing "code" throws and
        // becomes 7003.
        if (root.has("error")) {
            this.response.message = root.getString("error");
        }
        int code = root.getInt("code");
        this.response.resultType = code;

        if (code == 200) {
            if (root.has("family")) {
                databox.mPartner = new CEDJPartner();
                // The whole root, not a nested "family" object, goes to CEDJPartner; without
                // "family" the payload is left untouched.
                databox.mPartner.initWithJson(root);
                this.response.payload = databox;
            }
        }

        if (code != 200) {
            this.response.resultType = code;
        }
    }
}
