/*
 * Posts a "real_track" form and returns the reply to the callback as an ApiResult. On code 200 the
 * payload is a CEDistance read from the top-level reply object. Empty replies, exceptions while
 * posting and parse failures become types 7001, 7002 and 7003. The callback is called in every
 * case.
 */
package com.gartetia.taxi.core.request2;

import android.text.TextUtils;

import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.HttpUtil;
import com.gartetia.taxi.core.RequestParams;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.entity.CEDistance;
import com.gartetia.taxi.core.request.BaseRequest;

import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RealTrackRequest extends BaseRequest {
	private final String tag = RealTrackRequest.class.getSimpleName();
	private final String action = "real_track";
	/**
	 * Written into resultCode of every result this class creates.
	 */
	private final int requestCode = 445;

	// execute
	public void execute(ResultCallback callback, RequestParams params, HashMap<String, String> args) {
		this.listener = callback;
		this.response = new ApiResult();
		this.response.resultType = 8001;
		this.response.resultCode = this.requestCode;

		try {
			this.params = HttpUtil.copyNonEmpty(args, this.params);
			String url = this.buildUrl(this.action, params);
			// Blocks until the reply arrives, so execute and the callback both run on the caller's
			// thread.
			String xmlPacket = HttpUtil.postForm(BaseRequest.signParams(this.params), url);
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
	 * Reads "code" and then "error". If either is missing, parsing stops with JSONException, which
	 * execute reports as 7003.
	 */
	public void parseResponse(String xmlPacket) throws JSONException, MalformedURLException, ParseException {

		JSONObject jsonObj = new JSONObject(xmlPacket);

		int tagInt = jsonObj.getInt("code");
		this.response.resultType = tagInt;
		this.response.message = jsonObj.getString("error");
		if (tagInt == 200) {
			this.response.resultType = 200;
			CEDistance distance = new CEDistance();
			// CEDistance reads from the same top-level object that carries "code" and "error"; no
			// nested key is used.
			distance.initWithJson(jsonObj);
			this.response.payload = distance;
		} else {
			this.response.message = jsonObj.getString("error");
		}
		// A non-200 code such as 401 becomes resultType 401, and no payload is assigned.
		if (tagInt != 200)
			this.response.resultType = tagInt;
	}

}
