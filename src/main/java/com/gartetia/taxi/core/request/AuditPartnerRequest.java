/*
 * Sends the audit_partner call and reports the outcome once through a ResultCallback. sendRequest
 * merges the extras into the inherited params, builds the URL, posts the signed form and passes
 * any non-empty reply to parseResponse, which fills the shared ApiResult. The finally block hands
 * that result to the listener on every path. resultType ends as 200 on success or the server's
 * code on a server error. Otherwise it is 7001 for an empty reply, 7002 for a failure before
 * parsing, or 7003 for a reply that cannot be parsed.
 */
package com.gartetia.taxi.core.request;

import android.text.TextUtils;

import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.CEDJAudit_partner;
import com.gartetia.taxi.core.HttpUtil;
import com.gartetia.taxi.core.RequestParams;
import com.gartetia.taxi.core.ResultCallback;

import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AuditPartnerRequest extends BaseRequest {
    private final String action = "audit_partner";
    private final String TAG = AuditPartnerRequest.class.getSimpleName();
    private final int requestCode = 518;

    public void sendRequest(ResultCallback listener, RequestParams mParams, HashMap<String, String> mExtras) {
        this.listener = listener;
        this.response = new ApiResult();
        // A placeholder result type that each normal path below overwrites.
        response.resultType = 8001;
        // resultCode carries this request's own number (518), so a callback shared by several
        // requests can tell which one answered.
        response.resultCode = requestCode;

        try {
            // The extras must be merged before signParams runs so that they are part of the signed
            // form.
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
        // getString throws when "error" is absent, and sendRequest turns that into 7003 even for a
        // code-200 reply.
        response.message = json.getString("error");
        int code = json.getInt("code");
        if (code == 200) {
            response.resultType = 200;
            CEDJAudit_partner audit = new CEDJAudit_partner();
            // The entity is built from the whole reply object, not from a nested node.
            audit.initWithJson(json);
            response.payload = audit;
        } else {
            response.resultType = code;
            response.message = json.getString("error");
        }

        if (code != 200) {
            response.resultType = code;
        }
    }
}
