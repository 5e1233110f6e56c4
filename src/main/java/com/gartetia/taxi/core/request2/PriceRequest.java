/*
 * Requests the "prices" action and turns the "prices" object of a reply with code 200 into a
 * DjPriceConfig payload. execute posts the signed parameters and passes a non-empty body to
 * parsePrices. It maps an empty body to 7001, a build or send failure to 7002 and a parse failure
 * to 7003, then reports through the callback in the finally block. parsePrices relies on execute
 * having created the response.
 */
package com.gartetia.taxi.core.request2;

import android.text.TextUtils;

import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.HttpUtil;
import com.gartetia.taxi.core.RequestParams;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.djentity.DjPriceConfig;
import com.gartetia.taxi.core.request.BaseRequest;

import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 价格表接口 
 *
 */
public class PriceRequest extends BaseRequest{
	private final String TAG = PriceRequest.class.getSimpleName();
	
	private final String action = "prices";
	@SuppressWarnings("unused")
	private final int requestCode = 442;
	
	public void execute(ResultCallback listener, RequestParams requestParams, HashMap<String, String> params){
		this.listener = listener;
		this.response = new ApiResult();
		this.response.resultType = 8001;
        this.response.resultCode = requestCode;
		
		try {
			this.params = HttpUtil.copyNonEmpty(params, this.params);
			String url = buildUrl(action, requestParams);
			// signParams receives the params prepared above, and postForm returns the body as a
			// string, so execute blocks until the reply arrives.
			String result = HttpUtil.postForm(signParams(this.params), url);
			if (!TextUtils.isEmpty(result)) {
				try {
					parsePrices(result);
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
			// 调用方不为空的话通知调用方
			if (this.listener != null) {
				this.listener.onResult(response);
			}
		}
	}
	
	public void parsePrices(String jsonString) throws JSONException,
			MalformedURLException, ParseException {
		JSONObject object = new JSONObject(jsonString);
		int code = object.getInt("code");		
		// resultType is set before the code is checked, so any server code passes straight
		// through; a non-200 reply assigns no payload and carries only the "error" text.
		response.resultType = code;
		response.message = object.getString("error");
		if (code==200) {			
			DjPriceConfig ps = new DjPriceConfig();
			// getJSONObject throws when "prices" is missing or is not an object, which execute
			// reports as 7003 even though resultType was already set to 200 here.
			ps.initWithJson(object.getJSONObject("prices"));
			
			response.payload = ps;
		} else {
			response.message = object.getString("error");
		}
	}
}
