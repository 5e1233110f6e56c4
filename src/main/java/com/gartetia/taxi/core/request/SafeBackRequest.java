/*
 * Sends a signed "safe_back" form POST and delivers an ApiResult to the callback. The flow matches
 * the other request classes: execute sets the starting state, posts, maps transport or parse
 * failures to 7001/7002/7003, and always calls back. On code 200, parseResponse adds a CECheckin
 * payload.
 */
package com.gartetia.taxi.core.request;

import android.text.TextUtils;

import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.HttpUtil;
import com.gartetia.taxi.core.RequestParams;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.entity.CECheckin;

import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SafeBackRequest extends BaseRequest {
	private final String tag=SafeBackRequest.class.getSimpleName();
	private final String action = "safe_back";
	/**
	 * Copied into resultCode of each result built here.
	 */
	private final int requestCode = 519;

	//execute
	public void execute(ResultCallback callback,RequestParams params,HashMap<String,String> args){
		this.listener = callback;
		this.response = new ApiResult();
		this.response.resultType=8001;
		this.response.resultCode = this.requestCode;

		try {
			this.params = HttpUtil.copyNonEmpty(args, this.params);
			String url=this.buildUrl(this.action, params);
			String xmlPacket=HttpUtil.postForm(BaseRequest.signParams(this.params), url);
			// Parse..
			if (!TextUtils.isEmpty(xmlPacket)) {
				try {
					this.parseResponse(xmlPacket);
				} catch (Exception ex) {
					this.response.message = "无法连接到服务器，请检查你的网络或稍后重试！7003";
					this.response.resultType = 7003;
				}
			} else {
				this.response.message = "无法连接到服务器，请检查你的网络或稍后重试！7001!";
				this.response.resultType = 7001;
			}
		} catch (Exception ex) {
			this.response.message = "无法连接到服务器，请检查你的网络或稍后重试！7002";
			this.response.resultType = 7002;
		} finally {
			if (this.listener != null) {
				this.listener.onResult(this.response);
			}
		}

	}
	
	 /**
	  * The CECheckin is filled from the whole top-level JSON object, not from a nested key. For
	  * example, {"code":403,"error":"x"} gives resultType 403 and message "x", and no payload is
	  * assigned.
	  */
	 public void parseResponse(String xmlPacket) throws JSONException, MalformedURLException, ParseException {
		 JSONObject jsonObj = new JSONObject(xmlPacket);
		 this.response.message = jsonObj.getString("error");
		 int tagInt = jsonObj.getInt("code");
		 if (tagInt == 200) {
			 this.response.resultType = tagInt;
			 CECheckin checkin = new CECheckin();
			 checkin.initWithJson(jsonObj);
			 this.response.payload = checkin;
		 } else {
			 this.response.message = jsonObj.getString("error");
		 }
		 if (tagInt != 200) {
			 this.response.resultType = tagInt;
		 }
    }
}
