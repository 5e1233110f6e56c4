/*
 * Fetches data from the "tg_income" API with a signed form POST and delivers it through a
 * ResultCallback. execute resets the response field, posts, and lets parseResponse read the
 * status. On code 200, a WalletInfo filled from the whole reply becomes the payload. Exceptions
 * are mapped to result types 7001 to 7003 instead of being thrown.
 */
package com.gartetia.taxi.core.request;

import android.text.TextUtils;

import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.RequestParams;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.HttpUtil;
import com.gartetia.taxi.core.entity.WalletInfo;

import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/** 获取分享收益详单 API */
public class TgIncomeRequest extends BaseRequest{
	private final String tag = TgIncomeRequest.class.getSimpleName();
	private final String apiName = "tg_income";
	private final int requestType = 529;
	
	@Override
	public void execute(ResultCallback listener, RequestParams mrp,
			HashMap<String, String> extraParams) {
		this.listener=listener;
		response = new ApiResult();
		// 8001 is only a starting value, and every success or caught exception below replaces it
		// before the listener is called.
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
					// A body that arrives but fails to parse ends as 7003, even if parseResponse
					// had already set 200.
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
		response.message = obj.getString("error");
		int code = obj.getInt("code");
		if(code == 200){
			response.resultType=200;
			// WalletInfo reads from the whole reply object, not a nested one, and is built only
			// after resultType is set to 200. If parseDetail throws, execute overwrites that
			// status with 7003.
			WalletInfo walletInfo = new WalletInfo();
			walletInfo.parseDetail(obj);
			response.payload = walletInfo;
		}else{
			response.resultType = code;
			response.message = obj.getString("error");
		}
		if (code != 200) {
			response.resultType = code;
		}
	}

}
