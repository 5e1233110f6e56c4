/*
 * Holds payment request fields read from JSON. Each lowercase key (appid, partnerid, noncestr,
 * package, timestamp, prepayid, sign) is mapped to its camel-case field only when the key is
 * present, so an absent key leaves its field null on a fresh instance.
 */
package com.gartetia.taxi.core.entity;

import java.net.MalformedURLException;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class WxPayRequest {

	public String appId;

	public String sign;

	public String prepayId;

	public String partnerId;

	public String packageValue;

	public String timestamp;

	public String nonceStr;

	public void parseJson(JSONObject json) throws JSONException,
			MalformedURLException, ParseException {

		if (json.has("appid"))
			this.appId = json.getString("appid");

		if (json.has("partnerid"))
			this.partnerId = json.getString("partnerid");

		if (json.has("noncestr"))
			this.nonceStr = json.getString("noncestr");

		// package is a Java keyword, so its value is stored in packageValue.
		if (json.has("package"))
			this.packageValue = json.getString("package");

		if (json.has("timestamp"))
			this.timestamp = json.getString("timestamp");

		if (json.has("prepayid"))
			this.prepayId = json.getString("prepayid");

		if (json.has("sign"))
			this.sign = json.getString("sign");
	}
}
