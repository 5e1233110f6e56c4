/*
 * Requests price details from the order_prices endpoint and reports them through the callback.
 * execute signs and posts the parameters and routes a non-empty body to parseResponse.
 * parseResponse sets resultType from the body's code and, on 200, attaches a PriceNotice built
 * from the "prices" object. Network, empty-body and parse failures each leave a different
 * resultType with the same connection message.
 */
package com.gartetia.taxi.core.request;

import android.text.TextUtils;

import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.HttpUtil;
import com.gartetia.taxi.core.RequestParams;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.entity.PriceNotice;

import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderPriceRequest extends BaseRequest {

	private final String tag = OrderPriceRequest.class.getSimpleName();

	private final String endpoint = "order_prices";
	/**
	 * Stored as resultCode on every result this class delivers, whatever the outcome.
	 */
	private final int requestCode = 0x200;

	@Override
	public void execute(ResultCallback listener, RequestParams stateParams, HashMap<String, String> params) {
		this.listener = listener;
		response = new ApiResult();

		response.resultType = 8001;
		response.resultCode = requestCode;

        try {
			this.params = HttpUtil.copyNonEmpty(params, this.params);
			String url = buildUrl(endpoint, stateParams);
			HashMap<String, String> sParams = signParams(this.params);
			String responseJson = HttpUtil.postForm(sParams, url);
			if (TextUtils.isEmpty(responseJson)) {
				response.message = "无法连接到服务器，请检查你的网络或稍后重试！7001!";
				response.resultType = 7001;
			} else {
				try {
					parseResponse(responseJson);
				} catch (Exception e) {
					response.message = "无法连接到服务器，请检查你的网络或稍后重试！7003";
					response.resultType = 7003;
				}
			}
		} catch (Exception e) {
			response.message = "无法连接到服务器，请检查你的网络或稍后重试！7002";
            response.resultType = 7002;
		} finally {
			if (this.listener != null) {
				this.listener.onResult(response);
			}
		}
    }

	/**
	 * Parses the order price response into the result.
	 *
	 * @param jsonString response body
	 * @throws JSONException
	 * @throws java.net.MalformedURLException
	 * @throws java.text.ParseException
	 */
    public void parseResponse(String jsonString) throws JSONException,
            MalformedURLException, ParseException {
        JSONObject jobj = new JSONObject(jsonString);
        // Read before the code check, so a missing "error" key fails the whole parse even on 200,
        // and execute reports 7003.
        response.message = jobj.getString("error");
        int code = jobj.getInt("code");
		if (code == 200){
			Object payload;
          	{
				// A 200 body without "prices" still counts as success, with a null payload that
				// callers must handle.
				PriceNotice notice = null;
              	if (jobj.has("prices")) {
                  	notice = new PriceNotice();
                  	notice.parseJson(jobj.optJSONObject("prices"));
              	}
              	payload = notice;
          	}
          	response.resultType = code;
          	response.payload = payload;
        } else {
          	response.resultType = code;
  			response.message = jobj.getString("error");
        }
          
        if (code != 200) {
          	response.resultType = code;
        }
    }
}
