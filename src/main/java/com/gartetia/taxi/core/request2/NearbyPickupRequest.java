/*
 * Fetches partner entries from the nearby_pickup endpoint and returns them as a CEDJPartner list
 * inside a CEDJDataBox. execute builds a fresh ApiResult with resultCode 503, posts the signed
 * params and passes a non-empty body to parseResponse. An empty body gives 7001, a failure while
 * sending gives 7002 and a parse failure gives 7003. In each case the listener is called from the
 * finally block.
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
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyPickupRequest extends BaseRequest {

    private final String tag = NearbyPickupRequest.class.getSimpleName();

    private final String endpoint = "nearby_pickup";

    private final int requestCode = 503;

    public void execute(ResultCallback listener, final RequestParams reqParam, HashMap<String, String> paramsCustom) {
        this.listener = listener;
        this.response = new ApiResult();
        this.response.resultType = 8001;
        this.response.resultCode = requestCode;
        try {
            // paramsCustom is merged into the inherited params before they are signed and posted.
            this.params = HttpUtil.copyNonEmpty(paramsCustom, this.params);
            String url = buildUrl(endpoint, reqParam);
            String json = HttpUtil.postForm(signParams(this.params), url);

            if (!TextUtils.isEmpty(json)) {
                try {
                    parseResponse(json);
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
            if (this.listener != null) {
                this.listener.onResult(this.response);
            }
        }
    }

    /**
     * On code 200 the partner key is required, because getString throws when it is absent, and
     * execute reports that as 7003. Any other code does not assign payload and leaves that code as
     * resultType, with the server's error text as message.
     */
    public void parseResponse(String json) throws JSONException, MalformedURLException, ParseException {
        JSONObject obj = new JSONObject(json);
        CEDJDataBox jdb = new CEDJDataBox();

        int code = obj.getInt("code");
        this.response.resultType = code;

        this.response.message = obj.getString("error");
        if (code == 200) {
            ArrayList<CEDJPartner> partnerList = new ArrayList<CEDJPartner>();
            String json_partners = obj.getString("partner");
            // An empty string yields an empty list rather than null, so mPickupPartnerList is set
            // on every successful reply. For example, "partner":[{...},{...},{...}] gives three
            // CEDJPartner entries, each filled by initWithJson.
            if (json_partners.length() > 0) {
                JSONArray arr = new JSONArray(json_partners);
                int len = arr.length();
                if (len > 0) {
                    for (int i = 0; i < len; i++) {
                        CEDJPartner partner = new CEDJPartner();
                        JSONObject json_partner = arr.getJSONObject(i);
                        partner.initWithJson(json_partner);
                        partnerList.add(partner);
                    }
                }
            }
            jdb.mPickupPartnerList = partnerList;
            this.response.payload = jdb;
        } else {
            this.response.message = obj.getString("error");
        }
        if (code != 200) {
            this.response.resultType = code;
        }
    }
}
