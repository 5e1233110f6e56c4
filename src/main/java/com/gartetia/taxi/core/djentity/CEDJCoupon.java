/*
 * Builds a coupon from a server JSON object. initWithJson copies each known key that is present
 * onto a public field and leaves the constructor defaults for the rest. getStatus_obj turns the
 * status text into a TXCouponStatus. Some fields accept more than one key, and where two keys feed
 * one field, the key checked later wins.
 */
package com.gartetia.taxi.core.djentity;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CEDJCoupon implements Serializable {

	private static final long serialVersionUID = 1L;
	public enum TXCouponStatus {
		CS_NOTKNOWN,
		CS_VALID,
		CS_TIMEOUT,
		CS_USED,
		CS_VALIDALL,
	}

	public static final String NOTKNOWN = "";
	public static final String WAITING = "WAITING";
	public static final String TIMEOUT = "TIMEOUT";
	public static final String USED = "USED";
	public static final String VALIDALL = "VALIDALL";
	public static final String VALID = "VALID";				//可用

	public int mID;
	public String mCouponCode;
	public TXCouponStatus mCouponStatus;
	public double mCouponValue;
	public Date mDueTime;
	public Date mCreateTime;
	
	public CEDJCoupon() {
		mID = 0;
		mCouponCode = "";
		mCouponStatus = TXCouponStatus.CS_NOTKNOWN;
		mCouponValue = 0f;
		mDueTime = null;
		mCreateTime = null;
	}
	
	public void initWithJson( JSONObject jo ) throws JSONException, MalformedURLException, ParseException {
		// The first key present among id, coupon_id and couponid gives mID. Empty text leaves it
		// at 0, and non-numeric text throws NumberFormatException.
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
		// This is checked after value, so when both keys exist, price overwrites value.
		if ( jo.has("price") ) {
			mCouponValue = jo.getDouble("price");
		}

		if ( jo.has("time") ) {
			long tm = jo.getLong("time");
			// Times arrive in seconds and Date takes milliseconds, so a time of 100 becomes
			// 100000.
			mDueTime = new Date( tm* 1000L );
		}
		if ( jo.has("expire_time") ) {
			long tm = jo.getLong("expire_time");
			// expire_time overrides time unless it is -1, which marks a coupon with no time limit;
			// in that case the due time from time, if any, is kept.
			if ( tm != -1 ) {	//-1表示无期限
				mDueTime = new Date( tm* 1000L );
			}
		}
		if ( jo.has("create_time") ) {
			long tm = jo.getLong("create_time");
			mCreateTime = new Date( tm* 1000L );
		}

		if ( jo.has("coupon_code") ) {
			mCouponCode = jo.getString("coupon_code");
		}
		
		if ( jo.has("status") ) {
			mCouponStatus = getStatus_obj(jo.getString("status"));
		}
	}

	public static TXCouponStatus getStatus_obj( String status ) {
		// Case is ignored. WAITING and VALID both give CS_VALID, and null or any other text gives
		// CS_NOTKNOWN.
		TXCouponStatus status_obj = TXCouponStatus.CS_NOTKNOWN;
		if ( status != null ) {
			if ( status.equalsIgnoreCase(WAITING) ) {
				status_obj = TXCouponStatus.CS_VALID;
			}
			else if ( status.equalsIgnoreCase(TIMEOUT) ) {
				status_obj = TXCouponStatus.CS_TIMEOUT;
			}
			else if ( status.equalsIgnoreCase(USED) ) {
				status_obj = TXCouponStatus.CS_USED;
			}
			else if ( status.equalsIgnoreCase(VALIDALL) ) {
				status_obj = TXCouponStatus.CS_VALIDALL;
			}
			else if ( status.equalsIgnoreCase(VALID) ) {
				status_obj = TXCouponStatus.CS_VALID;
			}
		}
		return status_obj;
	}
}
