/*
 * Requests "count_prices" as a signed form POST and returns two parsed objects through one
 * ApiResult. execute posts and catches exceptions: 7001 for an empty body, 7002 for a failure
 * before or during the post, and 7003 for a body that cannot be parsed. It then calls the listener
 * from finally. On code 200, parseResponse puts the "prices" object into payload and the whole
 * reply into extra.
 */
package com.gartetia.taxi.core.request;

import android.text.TextUtils;

import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.RequestParams;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.HttpUtil;
import com.gartetia.taxi.core.djentity.CECostPrice;
import com.gartetia.taxi.core.djentity.CECountPrice;

import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CountPricesRequest extends BaseRequest{
	private final String tag = CountPricesRequest.class.getSimpleName();
	private final String apiName = "count_prices";
	private final int requestType = 100001;
	
	@Override
	public void execute(ResultCallback listener, RequestParams mrp,
			HashMap<String, String> extraParams) {
		this.listener=listener;
		response = new ApiResult();
		// 8001 is only a starting value, and each success or caught exception below replaces it.
		response.resultType=8001;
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
		CECostPrice cost_price = new CECostPrice();
		CECountPrice count_price = new CECountPrice();
		response.message = obj.getString("error");
		int code = obj.getInt("code");
		if(code == 200){
			// A 200 reply without a "prices" object throws here. execute then replaces the status
			// with 7003 and its own message.
			JSONObject obj1 = obj.getJSONObject("prices");
			cost_price.initWithJson(obj1);
			response.payload = cost_price;
			// payload is already set when this runs. If this parse throws, the listener gets 7003
			// with payload still filled.
			count_price.initWithJson(obj);
			response.extra = count_price;
			response.resultType=200;
		}else{
			response.message = obj.getString("error");
		}
		if (code != 200) {
			response.resultType = code;
		}
	}

}
