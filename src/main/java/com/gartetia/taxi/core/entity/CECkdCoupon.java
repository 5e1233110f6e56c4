/*
 * Builds a coupon from server JSON. initWithJson copies the keys that are present onto public
 * fields, and getStatus_obj maps the status text to a TXCouponStatus. Times are stored as raw Long
 * numbers rather than Dates. The status is set on every call and falls back to CS_NOTKNOWN when
 * the key is missing.
 */
package com.gartetia.taxi.core.entity;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class CECkdCoupon implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum TXCouponStatus {
		CS_NOTKNOWN,
		CS_WAITING,
		CS_TIMEOUT,
		CS_USED,
		CS_VALID,
		CS_VALIDALL,
		CS_EXPIRED,
	}

	public static final String NOTKNOWN = "";
	public static final String WAITING = "WAITING";
	public static final String TIMEOUT = "TIMEOUT";
	public static final String USED = "USED";
	public static final String VALID = "VALID";//可用
	public static final String EXPIRED = "expired";//过期

	public int mID;
	public String mCouponCode;
	public int mCouponValue; // value = price
	public TXCouponStatus mCouponStatus;
	public String mName;
	public Long mDueTime;
	public Long mConsumeTime;
	/**
	 * Never read from JSON; only the constructor sets it, to false.
	 */
	public boolean choosed;

	public CECkdCoupon() {
		mID = 0;
		mCouponCode = "";
		mCouponStatus = TXCouponStatus.CS_NOTKNOWN;
		mCouponValue = 0;
		mDueTime = null;
		mName = "";
		choosed = false;
	}

	public void initWithJson(JSONObject jo) throws JSONException, MalformedURLException, ParseException {
		// The first key present among id, coupon_id and couponid gives mID. Empty text leaves it
		// at 0, and non-numeric text throws NumberFormatException.
		String vi = null;
		if (jo.has("id")) {
			vi = jo.getString("id");
		} else if (jo.has("coupon_id")) {
			vi = jo.getString("coupon_id");
		} else if (jo.has("couponid")) {
			vi = jo.getString("couponid");
		}
		if (vi != null && vi.length() > 0) {
			mID = Integer.valueOf(vi);
		}
		if (jo.has("price")) {
			mCouponValue = jo.getInt("price");
		}

		if (jo.has("expire_time")) {
			mDueTime = jo.getLong("expire_time");
		}
		// The id key also supplies the coupon code, so mID and mCouponCode can hold the same
		// value.
		if (jo.has("id")) {
			mCouponCode = jo.getString("id");
		}
		if (jo.has("name")) {
			mName = jo.getString("name");
		}
		String status = null;
		if (jo.has("status")) {
			status = jo.getString("status");
		}
		mCouponStatus = getStatus_obj(status);
		// A consume_time that cannot be read as a long sets mConsumeTime to 0 instead of failing
		// the whole parse.
		try {
			if (jo.has("consume_time")) {
				mConsumeTime = jo.getLong("consume_time");
			}
		} catch (Exception e) {
			mConsumeTime = 0L;
		}
	}

	public static TXCouponStatus getStatus_obj(String status) {
		// Case is ignored, so the lowercase EXPIRED constant still matches the text EXPIRED. Null
		// or unmatched text gives CS_NOTKNOWN.
		TXCouponStatus status_obj = TXCouponStatus.CS_NOTKNOWN;
		if (status != null) {
			if (status.equalsIgnoreCase(WAITING)) {
				status_obj = TXCouponStatus.CS_WAITING;
			} else if (status.equalsIgnoreCase(TIMEOUT)) {
				status_obj = TXCouponStatus.CS_TIMEOUT;
			} else if (status.equalsIgnoreCase(USED)) {
				status_obj = TXCouponStatus.CS_USED;
			} else if (status.equalsIgnoreCase(VALID)) {
				status_obj = TXCouponStatus.CS_VALID;
			} else if (status.equalsIgnoreCase(EXPIRED)) {
				status_obj = TXCouponStatus.CS_EXPIRED;
			}
		}
		return status_obj;
	}
}
