/*
 * Holds the two UnionPay values read from JSON. mMode is stored in mode and tn in tradeNo, each
 * only when its key is present.
 */
package com.gartetia.taxi.core.entity;

import java.net.MalformedURLException;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银联支付的参数
 */
public class UnionPayParams {

	public String tradeNo;

	public String mode;

	public UnionPayParams() {

	}

	public void parseJson(JSONObject json) throws JSONException,
			MalformedURLException, ParseException {

		if (json.has("mMode"))
			this.mode = json.optString("mMode");

		if (json.has("tn"))
			this.tradeNo = json.optString("tn");

	}
}
