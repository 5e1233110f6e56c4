/*
 * Calls the "tg" API with a signed form POST and delivers a CEDJtuiguang built from the reply.
 * execute resets the response field, posts, and passes a non-empty body to parseResponse.
 * Exceptions become result types 7001, 7002 or 7003, and the listener, if set, is called once from
 * finally. parseResponse sets the status from "code" and "error" and, on 200, fills payload.
 */
package com.gartetia.taxi.core.request;

import android.text.TextUtils;

import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.RequestParams;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.HttpUtil;
import com.gartetia.taxi.core.entity.CEDJtuiguang;

import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TuiguangRequest extends BaseRequest{
	private final String tag = TuiguangRequest.class.getSimpleName();
	private final String apiName = "tg";
	/**
	 * Copied into resultCode of every result from this class, while resultType holds the outcome.
	 */
	private final int requestType = 528;
	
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
			// Reached when copying, URL building, signing or posting throws, so 7002 means no
			// reply body was examined.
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
		response.message = obj.getString("error");
		int code = obj.getInt("code");
		if(code == 200){
			response.resultType=200;
			// Built from the whole reply after resultType is set to 200. If initWithJson throws,
			// execute replaces that status with 7003 and payload is not assigned.
			CEDJtuiguang tuiguang = new CEDJtuiguang();
			tuiguang.initWithJson(obj);
			response.payload = tuiguang;
		}else{
			response.resultType = code;
			response.message = obj.getString("error");
		}
		if (code != 200) {
			response.resultType = code;
		}
	}

}
