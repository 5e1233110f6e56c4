/*
 * Fetches a tip text (request code 432) either from the server through execute or from a stored
 * reply through loadFromCache. Both paths end in parseResponse and a single onResult call. On code
 * 200 the reply becomes a CEDJDataBox holding the raw JSON and, when present, a CEDJText built
 * from the "text" object. loadFromCache does not create its own ApiResult, so the constructor sets
 * one up first.
 */
package com.gartetia.taxi.core.request2;

import android.text.TextUtils;

import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.HttpUtil;
import com.gartetia.taxi.core.RequestParams;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gartetia.taxi.core.djentity.CEDJText;
import com.gartetia.taxi.core.request.BaseRequest;

import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TextRequest extends BaseRequest
{
    private final String tag = TextRequest.class.getSimpleName();
    private final String apiName = "get_text";
    private final int requestCode = 432;

    public TextRequest()
    {
        super();
        // This lets loadFromCache write to this.response without execute having run; execute
        // replaces it with a fresh one.
        this.response = new ApiResult();
        this.response.resultType = 8001;
        this.response.resultCode = requestCode;
    }

    // Parses an already available response string without a network request
    public void loadFromCache(ResultCallback listener, RequestParams reqParams, String response)
    {
        this.listener = listener;

        // A parse error in the stored string is reported as 7003, the same code a bad network
        // reply gets.
        try {
            parseResponse(response);
            // this.response is reused here, so a non-200 cached reply keeps any payload left from
            // an earlier call.
            CEDJDataBox box = (CEDJDataBox) this.response.payload;
            if (box != null) {
                // Clearing mJson means a cached load hands back an empty string where a network
                // load hands back the raw reply.
                box.mJson = "";
            }
        } catch (Exception e) {
            this.response.message = "无法连接到服务器，请检查你的网络或稍后重试！7003";
            this.response.resultType = 7003;
        }
        finally {
            if (this.listener != null) {
                this.listener.onResult(this.response);
            }
        }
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

    public void parseResponse(String json)  throws JSONException, MalformedURLException, ParseException
    {
        JSONObject root = new JSONObject(json);
        CEDJDataBox databox = new CEDJDataBox();

        // Both "error" and "code" are required; if either is missing the parse throws and the
        // caller reports 7003.
        this.response.message = root.getString("error");
        int code = root.getInt("code");

        if (code == 200) {
            // The full reply text is kept in the box; loadFromCache blanks it again.
            databox.mJson = json;
            if (root.has("text")) {
                databox.mTipText = new CEDJText();
                JSONObject obj = root.getJSONObject("text");
                databox.mTipText.initWithJson(obj);
            }
            this.response.payload = databox;
            this.response.resultType = 200;
        } else {
            this.response.message = root.getString("error");
        }

        if (code != 200) {
            this.response.resultType = code;
        }
    }
}
