/*
 * Queries the "partner_status" action and exposes the reply as a CEDriverStatus inside a
 * CEDJDataBox. execute posts the signed parameters and passes a non-empty body to parseStatus. It
 * then reports through the callback in the finally block, mapping failures to 7001 for an empty
 * body, 7002 for building or sending, and 7003 for parsing. Unlike the login and task requests,
 * the status is parsed whatever code the server returns.
 */
package com.gartetia.taxi.core.request2;

import android.text.TextUtils;

import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.HttpUtil;
import com.gartetia.taxi.core.RequestParams;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gartetia.taxi.core.entity.CEDriverStatus;
import com.gartetia.taxi.core.request.BaseRequest;

import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 车主状态接口
 */
public class PartnerStatusRequest extends BaseRequest {
	
	private final String TAG = PartnerStatusRequest.class.getSimpleName();
	
	private final String action = "partner_status";	
	@SuppressWarnings("unused")
	private final int requestCode = 402;
	
	public void execute(ResultCallback listener, RequestParams requestParams, HashMap<String, String> params){
		this.listener = listener;
		this.response = new ApiResult();
		this.response.resultType = 8001;
        this.response.resultCode = requestCode;
		
		try {
			// The map produced here is the one later given to signParams, so the signed set
			// matches what is posted.
			this.params = HttpUtil.copyNonEmpty(params, this.params);
			String url = buildUrl(action, requestParams);
			String result = HttpUtil.postForm(signParams(this.params), url);
			if (!TextUtils.isEmpty(result)) {
				try {
					parseStatus(result);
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
	
	public void parseStatus(String jsonString) throws JSONException, MalformedURLException, ParseException {		
		JSONObject object = new JSONObject(jsonString);			
		CEDJDataBox dataBox = new CEDJDataBox();
		response.message = object.getString("error");
		int result = object.getInt("code");
		// resultType takes the server code as is, even when it is not 200, and the payload is
		// still built from the same object; if initWithJson then throws, execute's catch replaces
		// this code with 7003.
		this.response.resultType = result;
		CEDriverStatus status= new CEDriverStatus();
		// The whole top-level reply is handed to CEDriverStatus rather than a nested object, so
		// status fields are read from beside "code" and "error".
		status.initWithJson(object);
		dataBox.mDriverStatus = status;
		
		response.payload = dataBox;
		
		response.message = object.getString("error");		
	}
}
