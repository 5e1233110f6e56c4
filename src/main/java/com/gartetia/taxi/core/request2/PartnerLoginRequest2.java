/*
 * Posts signed form parameters to the "partner_password" action and turns the JSON reply into an
 * ApiResult for the caller's ResultCallback. execute creates a fresh response and sends the
 * request. It passes any non-empty body to parseLogin and maps failures to 7001 for an empty body,
 * 7002 for building or sending, and 7003 for parsing. The finally block reports the response once
 * if a listener was given. parseLogin writes into the response field, so it needs execute to have
 * created it first.
 */
package com.gartetia.taxi.core.request2;

import android.text.TextUtils;

import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.HttpUtil;
import com.gartetia.taxi.core.RequestParams;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gartetia.taxi.core.djentity.CEDJPartner;
import com.gartetia.taxi.core.request.BaseRequest;

import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 *	获取车主的登录密码
 */
public class PartnerLoginRequest2 extends BaseRequest {

	private final String TAG = PartnerLoginRequest2.class.getSimpleName();
	
	private final String action = "partner_password";	
	@SuppressWarnings("unused")
	private final int requestCode = 409;
	public void execute(ResultCallback listener, RequestParams requestParams, HashMap<String, String> params){
		this.listener = listener;
		this.response = new ApiResult();
		// 8001 is only a starting value that every normal path below replaces, so a listener sees
		// 8001 only when a non-Exception throwable escapes the try and the finally block still
		// reports.
		this.response.resultType = 8001;
        this.response.resultCode = requestCode;
		
		try {
			this.params = HttpUtil.copyNonEmpty(params, this.params);
			// execute waits for postForm to return the body as a string, so the whole round trip
			// runs on the calling thread.
			String url = buildUrl(action, requestParams);			
			String result = HttpUtil.postForm(signParams(this.params), url);
			if (!TextUtils.isEmpty(result)) {
				try {
					// The inner try keeps parse failures apart from transport failures, so
					// malformed JSON gives 7003 rather than 7002.
					parseLogin(result);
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
	
	public void parseLogin(String jsonString) throws JSONException,
			MalformedURLException, ParseException {
		JSONObject object = new JSONObject(jsonString);		
		CEDJDataBox dataBox = new CEDJDataBox();
		response.message = object.getString("error");
		int code = object.getInt("code");	
		if (code==200) {	
			CEDJPartner partner = new CEDJPartner();
			JSONObject jsonObject = object.getJSONObject("partner");
			partner.initWithJson(jsonObject);
			// The token comes from the top-level "uid" key, not from the nested partner object,
			// and is assigned after initWithJson, so any mToken that call set is replaced.
			partner.mToken =  object.getString("uid");	
			dataBox.mPartner = partner;
			response.payload = dataBox;
			response.resultType = 200;
		} else {
			response.message = object.getString("error");
		}		
		// Any code other than 200 becomes resultType with no payload set; for example, a reply
		// with code 401 gives resultType 401 and the "error" text as message.
		if (code!=200) {
			response.resultType = code;
		}
	}
}
