/*
 * Posts to the "crash_log" API with signed form parameters and hands the outcome to a
 * ResultCallback. execute resets the shared response field and sends the request. parseResponse
 * then reads "code", "error" and, on success, a "prices" object into payload. Exceptions never
 * leave execute, because they are turned into result types 7001 to 7003.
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

public class CrashLogRequest extends BaseRequest{
	private final String tag = CrashLogRequest.class.getSimpleName();
	private final String apiName = "crash_log";
	private final int requestType = 446;
	
	@Override
	public void execute(ResultCallback listener, RequestParams mrp,
			HashMap<String, String> extraParams) {
		this.listener=listener;
		response = new ApiResult();
		response.resultType=8001;
		response.resultCode = requestType;
		try{
			params = HttpUtil.copyNonEmpty(extraParams, params);
			String url = buildUrl(apiName,mrp);
			HashMap<String, String> signedParams = BaseRequest.signParams(params);
			String jsonString = HttpUtil.postForm(signedParams,url);
			// TextUtils.isEmpty treats null and "" alike, so both end as 7001 and parseResponse
			// never sees them.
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
		CECostPrice cost_price = new CECostPrice();		
		response.message = obj.getString("error");
		int code = obj.getInt("code");
		// Only code 200 writes payload. For {"code":500,"error":"x"}, nothing is written to
		// payload, resultType becomes 500 and message is "x".
		if(code == 200){
			JSONObject obj1 = obj.getJSONObject("prices");
			cost_price.initWithJson(obj1);
			response.payload = cost_price;
			response.resultType=200;
		}else{
			response.message = obj.getString("error");
		}
		if (code != 200) {
			response.resultType = code;
		}
	}

}
