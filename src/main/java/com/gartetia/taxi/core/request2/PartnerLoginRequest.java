/*
 * Logs a partner in and turns the reply into a CEDJDataBox holding the partner, its token, the
 * mobile number and the face-check flag. execute posts the signed params, passes a non-empty reply
 * to parseResponse, and maps failures to 7001, 7002 or 7003 before calling the listener once.
 * parseResponse treats codes 200, 8008 and 8009 apart from all others, and every branch puts the
 * dataBox into payload, so the caller receives the mobile field whatever code the server sends.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆
 *
 */
public class PartnerLoginRequest extends BaseRequest {

    private final String TAG = PartnerLoginRequest.class.getSimpleName();

    private final String action = "partner_login";
    private final int requestCode = 401;

    public PartnerLoginRequest() {

    }

    @Override
    public void execute(ResultCallback listener, RequestParams pm, HashMap<String, String> args) {

        this.listener = listener;
        this.response = new ApiResult();
        response.resultType = 8001;
        // Tags the result so a callback shared by several requests can tell this login apart.
        response.resultCode = requestCode;

        try {
            String url;
            String resultStr;
            params = HttpUtil.copyNonEmpty(args, params);
            url = this.buildUrl(action, pm);
            // Exceptions from signing, URL building or posting are caught below as 7002; an empty
            // reply is 7001.
            resultStr = HttpUtil.postForm(signParams(params), url);
            if (!TextUtils.isEmpty(resultStr)) {
                try {
                    parseResponse(resultStr);
                } catch (Exception e) {
                    response.message = "\u65e0\u6cd5\u8fde\u63a5\u5230\u670d\u52a1\u5668\uff0c\u8bf7\u68c0\u67e5\u4f60\u7684\u7f51\u7edc\u6216\u7a0d\u540e\u91cd\u8bd5\uff017003";
                    response.resultType = 7003;
                }
            } else {
                response.message = "\u65e0\u6cd5\u8fde\u63a5\u5230\u670d\u52a1\u5668\uff0c\u8bf7\u68c0\u67e5\u4f60\u7684\u7f51\u7edc\u6216\u7a0d\u540e\u91cd\u8bd5\uff017001!";
                response.resultType = 7001;
            }
        } catch (Exception e) {
            response.message = "\u65e0\u6cd5\u8fde\u63a5\u5230\u670d\u52a1\u5668\uff0c\u8bf7\u68c0\u67e5\u4f60\u7684\u7f51\u7edc\u6216\u7a0d\u540e\u91cd\u8bd5\uff017002";
            response.resultType = 7002;
        } finally {
            if (listener != null) {
                listener.onResult(response);
            }
        }
    }

    @Override
    public void parseResponse(String respStr)
            throws JSONException, MalformedURLException, ParseException {
        JSONObject jsonRoot = new JSONObject(respStr);
        CEDJDataBox dataBox = new CEDJDataBox();

        // "error" is required for every code, since getString throws and execute then reports
        // 7003.
        response.message = jsonRoot.getString("error");
        int code = jsonRoot.getInt("code");
        // 用户的真实手机号
        dataBox.mobile = jsonRoot.optString("mobile");

        if (code == 200) {
            CEDJPartner partner = new CEDJPartner();
            // On code 200 both "partner" and "uid" are required; if either is missing the
            // exception leaves parseResponse and execute reports 7003 instead of 200.
            partner.initWithJson(jsonRoot.getJSONObject("partner"));
            // 以 uid 作为 token
            partner.mToken = jsonRoot.getString("uid");
            dataBox.mPartner = partner;
            //是否需要人脸识别 true：需要识别  false:不需要识别
            dataBox.need_face = jsonRoot.optBoolean("need_face");
            response.payload = dataBox;
            response.resultType = 200;
        } else if (code == 8008) {
            // Unlike code 200, a failure to build the partner is caught here, so 8008 still
            // reaches the caller. mPartner stays unset when "partner" or "uid" is missing, because
            // it is assigned only after both reads succeed.
            try {
                CEDJPartner partner = new CEDJPartner();
                partner.initWithJson(jsonRoot.getJSONObject("partner"));
                // 以 uid 作为 token
                partner.mToken = jsonRoot.getString("uid");
                dataBox.mPartner = partner;
            } catch (Exception e) {
                e.printStackTrace();
            }
            response.resultType = code;
            response.payload = dataBox;
            response.message = jsonRoot.optString("error");
        } else if (code == 8009) {

            try {
                // 8009 passes on only the code, the message and a dataBox holding the mobile
                // field.
                response.resultType = code;
                response.payload = dataBox;
                response.message = jsonRoot.getString("error");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // error message
            response.payload = dataBox;
            // Other non-200 codes also return the dataBox, so the mobile number still reaches the
            // caller.
            response.message = jsonRoot.getString("error");
        }

        if (code != 200) {
            response.resultType = code;
        }
    }
}
