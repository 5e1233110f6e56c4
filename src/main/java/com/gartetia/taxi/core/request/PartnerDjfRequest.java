/*
 * Sends one signed form POST for the "partner_djf" action and reports the outcome to a
 * ResultCallback as an ApiResult. execute builds the result, posts the signed this.params, and
 * passes any non-empty body to parseResponse. parseResponse copies the server's code and error
 * text into the result and, on code 200, attaches a WalletInfo payload. Failures map to fixed
 * types: 7001 for an empty body, 7002 for an exception before parsing and 7003 for a parse
 * failure.
 */
package com.gartetia.taxi.core.request;

import android.text.TextUtils;

import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.HttpUtil;
import com.gartetia.taxi.core.RequestParams;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.entity.WalletInfo;

import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PartnerDjfRequest extends BaseRequest {
	private final String tag=PartnerDjfRequest.class.getSimpleName();
	private final String action = "partner_djf";
	/**
	 * Stored as resultCode on every ApiResult this class produces.
	 */
	private final int requestCode = 520;

	//execute
	public void execute(ResultCallback callback,RequestParams params,HashMap<String,String> args){
		this.listener = callback;
		this.response = new ApiResult();
		// 8001 is only a starting value; every path that ends normally overwrites it with a server
		// code or a 7001/7002/7003 failure type.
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
			// Runs on every path, failures included, so a given callback is called once per
			// execute. It runs on the calling thread, after postForm has returned.
			if (this.listener != null) {
				this.listener.onResult(this.response);
			}
		}

	}
	 public void parseResponse(String xmlPacket) throws JSONException, MalformedURLException, ParseException {
		 JSONObject jsonObj = new JSONObject(xmlPacket);
		    
		 // "error" and "code" are both required. A missing key throws JSONException, which execute
		 // turns into type 7003. The error text is kept even when code is 200.
		 this.response.message = jsonObj.getString("error");
		 int tagInt = jsonObj.getInt("code");
		 if (tagInt == 200) {
			 this.response.resultType = tagInt;
			 WalletInfo walletInfo = new WalletInfo();
			 walletInfo.parseSummary(jsonObj);
			 this.response.payload = walletInfo;
		 } else {
			 this.response.resultType = tagInt;
			 this.response.message = jsonObj.getString("error");
		 }
		 if (tagInt != 200) {
			 this.response.resultType = tagInt;
		 }
	 }
}
