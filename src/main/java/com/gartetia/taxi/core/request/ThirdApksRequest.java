/*
 * Calls the "third_apks" API with a signed form POST and hands the result to a ResultCallback.
 * execute prepares a new ApiResult, posts, and passes a non-empty reply to parseResponse.
 * Exceptions become result types 7001 to 7003. On code 200, the payload is the reply's "error"
 * string, the same text as message.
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

/** 获取第三方下载信息 API */
public class ThirdApksRequest extends BaseRequest{
	private final String tag = ThirdApksRequest.class.getSimpleName();
	private final String apiName = "third_apks";
	private final int requestType = 515;
	
	@Override
	public void execute(ResultCallback listener, RequestParams mrp,
			HashMap<String, String> extraParams) {
		this.listener=listener;
		response = new ApiResult();
		response.resultType=8001;
		response.resultCode = requestType;
		try{
			// params is reassigned from the copy before signing, so the signed form is built from
			// the map that includes the extraParams step.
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
            // The null check lets execute run without a listener, in which case the result is only
            // left in the response field.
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
			// For {"code":200,"error":"text"}, both message and payload hold "text", so a caller
			// reading payload gets a String.
			response.payload = obj.getString("error");
		}else{
			response.message = obj.getString("error");
		}
		if (code != 200) {
			response.resultType = code;
		}
	}

}
