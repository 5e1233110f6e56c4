/*
 * Fetches the "partner_task" action and parses a reply with code 200 into a CalendarData payload.
 * execute posts the signed parameters and passes a non-empty body to parseTask. It maps an empty
 * body to 7001, a build or send failure to 7002 and a parse failure to 7003, then reports through
 * the callback in the finally block. On success the payload is the CalendarData itself, not a data
 * box, so callers must cast to that type.
 */
package com.gartetia.taxi.core.request2;

import android.text.TextUtils;

import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.HttpUtil;
import com.gartetia.taxi.core.RequestParams;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gartetia.taxi.core.entity.CalendarData;
import com.gartetia.taxi.core.request.BaseRequest;

import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 车主任务获取接口
 */
public class PartnerTaskRequest extends BaseRequest {
	
	private final String TAG = PartnerTaskRequest.class.getSimpleName();
	
	private final String action = "partner_task";	
	
	@SuppressWarnings("unused")
	private final int requestCode = 522;
	
	public void execute(ResultCallback listener, RequestParams requestParams, HashMap<String, String> params){
		this.listener = listener;
		this.response = new ApiResult();
		this.response.resultType = 8001;
        this.response.resultCode = requestCode;
		
		try {
			// Params are prepared first because signParams below signs this.params, not the
			// caller's map.
			this.params = HttpUtil.copyNonEmpty(params, this.params);
			String url = buildUrl(action, requestParams);			
			String result = HttpUtil.postForm(signParams(this.params), url);
			if (!TextUtils.isEmpty(result)) {
				try {
					// parseTask writes into the response created above, so it must run after that
					// assignment.
					parseTask(result);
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
	
	public void parseTask(String jsonString) throws JSONException,
			MalformedURLException, ParseException {
		JSONObject object = new JSONObject(jsonString);		
        CEDJDataBox dataBox = new CEDJDataBox();
		response.message = object.getString("error");
		int code = object.getInt("code");
		if (code==200) {
			CalendarData data = new CalendarData();
			// parseJson reads from the top-level reply object, and payload is assigned only after
			// it returns, so a parse failure leaves no partial payload and execute reports 7003.
			data.parseJson(object);			
            response.resultType = 200;
            response.payload = data;
		} else {
			response.message = object.getString("error");
		}
		// Any other code is copied into resultType with no payload; for example, code 403 gives
		// resultType 403 and the server's "error" text.
		if (code!=200) {
			response.resultType = code;
		}
	}
	
}
