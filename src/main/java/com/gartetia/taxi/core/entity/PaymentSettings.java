/*
 * Holds payment options and account details read from a JSON object: per-method hide flags and
 * descriptions, a default method, balances and account identity. parseJson assigns a field only
 * when its key is present. On a fresh instance, missing flags therefore stay false, freeBalance
 * stays 0.0 and the strings stay null.
 */
package com.gartetia.taxi.core.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentSettings {

	public double freeBalance;

	public String outId;

	public String balance;

	public boolean isBind;

	public String outName;

	public String outAvatar;

	public String content;

	public boolean hideWeixin;

	public boolean hideAlipay;

	public boolean hideBank;

	public String defPayment;

	public String alipayDesc;

	public String bankDesc;

	public String bankOutId;

	public String weixinDesc;

	public String alipayOutId;

	public String feeDesc;

	public void parseJson(JSONObject json) throws JSONException {

		// With false as the default, optBoolean also yields false when the value is present but is
		// not boolean-like.
		if (json.has("hide_weixin"))
			hideWeixin = json.optBoolean("hide_weixin", false);

		if (json.has("hide_alipay"))
			hideAlipay = json.optBoolean("hide_alipay", false);

		if (json.has("hide_bank"))
			hideBank = json.optBoolean("hide_bank", false);

		if (json.has("def_payment"))
			defPayment = json.optString("def_payment");

		if (json.has("bank_out_id"))
			bankOutId = json.optString("bank_out_id");

		if (json.has("bank_desc"))
			bankDesc = json.optString("bank_desc");

		if (json.has("alipay_desc"))
			alipayDesc = json.optString("alipay_desc");

		if (json.has("weixin_desc"))
			weixinDesc = json.optString("weixin_desc");

		if (json.has("alipay_out_id"))
			alipayOutId = json.optString("alipay_out_id");

		// Unlike the other keys, this key is feedesc, written without an underscore.
		if (json.has("feedesc"))
			feeDesc = json.optString("feedesc");

		// optDouble returns NaN when the value cannot be read as a number, so a non-numeric
		// free_balance that is present gives NaN rather than 0.0.
		if (json.has("free_balance"))
			freeBalance = json.optDouble("free_balance");

		if (json.has("out_id"))
			outId = json.optString("out_id");

		if (json.has("balance"))
			balance = json.optString("balance");

		if (json.has("is_bind"))
			isBind = json.optBoolean("is_bind", false);

		if (json.has("out_name"))
			outName = json.optString("out_name");

		if (json.has("out_avatar"))
			outAvatar = json.optString("out_avatar");

		if (json.has("content"))
			content = json.optString("content");
	}
}
