/*
 * Sends the "recommend_user" API as a signed form POST and reports only a status and a message,
 * with no payload. execute builds a fresh ApiResult, posts, and parses a non-empty reply.
 * Exceptions are mapped to 7001, 7002 or 7003, and the listener, when not null, is called from
 * finally.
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

public class RecommendUserRequest extends BaseRequest{
	private final String tag = RecommendUserRequest.class.getSimpleName();
	private final String apiName = "recommend_user";
	private final int requestType = 106;
	
	@Override
	public void execute(ResultCallback listener, RequestParams mrp,
			HashMap<String, String> extraParams) {
		this.listener=listener;
		response = new ApiResult();
		response.resultType=8001;
		// resultCode carries this class's fixed number 106 while resultType carries the outcome,
		// so one listener can tell results of different requests apart.
		response.resultCode = requestType;
		try{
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
            if(this.listener!=null){
                this.listener.onResult(response);
                
            }
        }
		
	}

	@Override
	public void parseResponse(String jsonArrayString) throws JSONException,
			MalformedURLException, ParseException {
		JSONObject obj = new JSONObject(jsonArrayString);
		// The "error" text becomes the message on both success and failure, so a 200 reply also
		// needs this key. Without it, getString throws and execute reports 7003.
		response.message = obj.getString("error");
		int code = obj.getInt("code");
		if(code == 200){
			response.resultType=200;
		}else{
			response.message = obj.getString("error");
		}
		// Any code other than 200, for example 401, is passed through unchanged as the resultType.
		if (code != 200) {
			response.resultType = code;
		}
	}

}
