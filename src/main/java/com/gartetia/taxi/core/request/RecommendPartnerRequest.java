/*
 * Builds the URL from recommend_partner and the given RequestParams, merges the extras into
 * params, signs them and posts the form synchronously. parseResponse copies the server's code and
 * error into the shared response. Empty bodies, unreadable bodies and thrown failures become 7001,
 * 7003 and 7002. The listener, if set, receives the result exactly once with resultCode 105.
 */
package com.gartetia.taxi.core.request;

import android.text.TextUtils;

import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.RequestParams;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.HttpUtil;

import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a signed form POST to the "recommend_partner" endpoint (a driver recommends another driver,
 * like CommandRecommendPartner) and reports only the status code and message; there is no payload.
 */
public class RecommendPartnerRequest extends BaseRequest{
	private final String tag = RecommendPartnerRequest.class.getSimpleName();
	private final String apiName = "recommend_partner";
	private final int requestType = 105;
	
	@Override
	public void execute(ResultCallback listener, RequestParams mrp,
			HashMap<String, String> extraParams) {
		this.listener=listener;
		response = new ApiResult();
		response.resultType=8001;
		response.resultCode = requestType;
		try{
			// Merged first so signParams sees the extras.
			params = HttpUtil.copyNonEmpty(extraParams, params);
			String url = buildUrl(apiName,mrp);
			HashMap<String, String> signedParams = BaseRequest.signParams(params);
			String jsonString = HttpUtil.postForm(signedParams,url);
			if(!TextUtils.isEmpty(jsonString)){
				try {
					parseResponse(jsonString);
				} catch (Exception e) {
					response.message="无法连接到服务器，请检查你的网络或稍后重试！7003";
					response.resultType=7003;
				}
			}else{
				response.message="无法连接到服务器，请检查你的网络或稍后重试！7001!";
				response.resultType=7001;
			}
		} catch (Exception e) {
			response.message="无法连接到服务器，请检查你的网络或稍后重试！7002";
			response.resultType=7002;
		}finally {
            // Reached on every path, including after a 7002, so callers get an answer even when
            // posting fails.
            if(this.listener!=null){
                this.listener.onResult(response);
                
            }
        }
		
	}

	@Override
	public void parseResponse(String jsonArrayString) throws JSONException,
			MalformedURLException, ParseException {
		// The reply must be one JSON object; anything else throws, and execute reports 7003.
		JSONObject obj = new JSONObject(jsonArrayString);
		response.message = obj.getString("error");
		int code = obj.getInt("code");
		// Example: code 200 gives resultType 200; code 403 with error "x" gives resultType 403 and
		// message "x".
		if(code == 200){
			response.resultType=200;
		}else{
			response.message = obj.getString("error");
		}
		if (code != 200) {
			response.resultType = code;
		}
	}

}
