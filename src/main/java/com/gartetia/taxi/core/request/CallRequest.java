/*
 * Sends the "call" API as a signed form POST and reports the outcome to a ResultCallback. execute
 * creates a new ApiResult in the inherited response field, posts, and passes a non-empty body to
 * parseResponse, which fills that object from the JSON "code" and "error" fields. Exceptions are
 * caught and mapped to result types 7001 to 7003 instead of being thrown.
 */
package com.gartetia.taxi.core.request;

import android.text.TextUtils;

import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.RequestParams;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.HttpUtil;
import com.gartetia.taxi.core.djentity.CECostPrice;

import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CallRequest extends BaseRequest{
	private final String tag = CallRequest.class.getSimpleName();
	private final String apiName = "call";
	private final int requestType = 533;
	
	@Override
	public void execute(ResultCallback listener, RequestParams mrp,
			HashMap<String, String> extraParams) {
		this.listener=listener;
		response = new ApiResult();
		response.resultType=8001;
		response.resultCode = requestType;
		try{
			// The signed map is built from params after this copy, so signing earlier would leave
			// out the entries from extraParams.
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
            // Runs in finally, so a non-null listener gets the result once per call, on success
            // and on the 7001, 7002 and 7003 failures alike.
            if(this.listener!=null){
                this.listener.onResult(response);
                
            }
        }
	}

	/**
	 * Writes into the response field, so it must run after execute has created it.
	 * {"code":200,"error":"ok"} gives resultType 200 and message "ok", while a missing "code" or
	 * "error" key throws and execute reports 7003.
	 */
	@Override
	public void parseResponse(String jsonArrayString) throws JSONException,
			MalformedURLException, ParseException {
		JSONObject obj = new JSONObject(jsonArrayString);
		CECostPrice cost_price = new CECostPrice();		
		response.message = obj.getString("error");
		int code = obj.getInt("code");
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
