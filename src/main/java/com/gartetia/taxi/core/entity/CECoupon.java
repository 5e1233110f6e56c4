/*
 * Builds a coupon from server JSON. initWithJson copies the id, value, due time, code and status
 * onto public fields, and getStatus_obj maps the status text to a TXCouponStatus. Missing keys
 * keep the constructor defaults, except the status, which is set again on every call.
 */
package com.gartetia.taxi.core.entity;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CECoupon implements Serializable {

	private static final long serialVersionUID = 1L;
	public enum TXCouponStatus {
		CS_NOTKNOWN,
		CS_WAITING,
		CS_TIMEOUT,
		CS_USED,
	}

	public static final String NOTKNOWN = "";
	public static final String WAITING = "WAITING";
	public static final String TIMEOUT = "TIMEOUT";
	public static final String USED = "USED";

	public int mID;
	public String mCouponCode;
	public TXCouponStatus mCouponStatus;
	public double mCouponValue;
	public Date mDueTime;
	
	public CECoupon() {
		mID = 0;
		mCouponCode = "";
		mCouponStatus = TXCouponStatus.CS_NOTKNOWN;
		mCouponValue = 0f;
		mDueTime = null;
	}
	
	public void initWithJson( JSONObject jo ) throws JSONException, MalformedURLException, ParseException {
		// The first key present among id, coupon_id and couponid gives mID; empty text leaves it
		// at 0.
		String vi = null;
		if ( jo.has("id") ) {
			vi = jo.getString("id");
		}
		else if ( jo.has("coupon_id") ) {
			vi = jo.getString("coupon_id");
		}
		else if ( jo.has("couponid")) {
			vi = jo.getString("couponid");
		}
		if ( vi != null && vi.length() > 0 ) {
			mID = Integer.valueOf(vi);
		}
		
		if ( jo.has("value")) {
			mCouponValue = jo.getDouble("value");
		}
		
		if ( jo.has("time") ) {
			long tm = jo.getLong("time");
			// time is in seconds and Date takes milliseconds, so 100 becomes 100000.
			mDueTime = new Date( tm* 1000L );
		}

		if ( jo.has("coupon_code") ) {
			mCouponCode = jo.getString("coupon_code");
		}
		
		// Stays null when the key is absent, so getStatus_obj returns CS_NOTKNOWN and overwrites
		// any earlier status.
		String status = null;
		if ( jo.has("status") ) {
			status = jo.getString("status");
		}
		mCouponStatus = getStatus_obj(status);
	}

	public static TXCouponStatus getStatus_obj( String status ) {
		// Case is ignored. Null, empty or unlisted text, such as VALID, gives CS_NOTKNOWN.
		TXCouponStatus status_obj = TXCouponStatus.CS_NOTKNOWN;
		if ( status != null ) {
			if ( status.equalsIgnoreCase(WAITING) ) {
				status_obj = TXCouponStatus.CS_WAITING;
			}
			else if ( status.equalsIgnoreCase(TIMEOUT) ) {
				status_obj = TXCouponStatus.CS_TIMEOUT;
			}
			else if ( status.equalsIgnoreCase(USED) ) {
				status_obj = TXCouponStatus.CS_USED;
			}
		}
		return status_obj;
	}
}
