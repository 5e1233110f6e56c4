/*
 * Represents an order parsed from JSON. initWithJson copies the id, the price and time factors,
 * the timestamp and the count, then always sets the status through getStatus_obj. The constructor
 * leaves mOrderStatus unset, so it is null until initWithJson runs.
 */
package com.gartetia.taxi.core.entity;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CEOrder implements Serializable {
	private static final long serialVersionUID = 1L;

	public enum TXOrderStatus {
		ORDER_STATUS_SUCCESS,	//已完成
		ORDER_STATUS_WAITING,	//等待接单 
		ORDER_STATUS_TIMEOUT,	//已取消
		ORDER_STATUS_DEAL,		//已成交
		ORDER_STATUS_COMING,	//等待接单, 司机已经在赶来
		ORDER_STATUS_UNKNOWN,
	}
	
	/*
	{
		"id":"8",
		"priceplus":"1.0000",
		"time":"1369733936",
		"timeplus":"1.0000",
		"status":"timeout",
		"tonum":1
	}
	*/
	public int mID;
	public double mPricePlus;
	public double mTimePlus;
	public Date mTime;
	public TXOrderStatus mOrderStatus;
	public int mToNum;
	
	public CEOrder() {
		mID = 0;
		mPricePlus = 0f;
		mTimePlus = 0f;
		mTime = null;
		mToNum = 0;
	}

	public void initWithJson( JSONObject jo ) throws JSONException, MalformedURLException, ParseException {
		// getInt and getLong also parse numeric strings, which the quoted id and time values in
		// the sample depend on.
		if ( jo.has("id") ) {
			mID = jo.getInt("id");
		}
		// priceplus and timeplus arrive as decimal text such as 1.0000 and are parsed to double.
		if ( jo.has("priceplus") ) {
			mPricePlus = jo.getDouble("priceplus");
		}
		if ( jo.has("timeplus")) {
			mTimePlus = jo.getDouble("timeplus");
		}
		if ( jo.has("time") ) {
			long tm = jo.getLong("time");
			// The seconds are multiplied by 1000 to give milliseconds, so 1369733936 becomes
			// 1369733936000.
			mTime = new Date( tm* 1000L );
		}
		if ( jo.has("tonum") ) {
			mToNum = jo.getInt("tonum");
		}
		String status = null;
		if ( jo.has("status") ) {
			status = jo.getString("status");
		}
		mOrderStatus = getStatus_obj(status);
	}
	
	public static TXOrderStatus getStatus_obj( String status ) {
		// Case is ignored. A missing or empty status counts as waiting, and any unlisted text
		// gives ORDER_STATUS_UNKNOWN; for example, timeout gives ORDER_STATUS_TIMEOUT, while
		// cancel gives ORDER_STATUS_UNKNOWN.
		TXOrderStatus status_obj ;
		if ( status != null ) {
			if ( status.equalsIgnoreCase("success") ) {
				status_obj = TXOrderStatus.ORDER_STATUS_SUCCESS;
			}
			else if ( status.equalsIgnoreCase("coming") ) {
				status_obj = TXOrderStatus.ORDER_STATUS_COMING;
			}
			else if ( status.equalsIgnoreCase("waiting") ) {
				status_obj = TXOrderStatus.ORDER_STATUS_WAITING;
			}
			else if ( status.equalsIgnoreCase("deal") ) {
				status_obj = TXOrderStatus.ORDER_STATUS_DEAL;
			}
			else if ( status.equalsIgnoreCase("timeout") ) {
				status_obj = TXOrderStatus.ORDER_STATUS_TIMEOUT;
			}
			else if ( status.equalsIgnoreCase("") ) {
				status_obj = TXOrderStatus.ORDER_STATUS_WAITING;
			}
			else {
				status_obj = TXOrderStatus.ORDER_STATUS_UNKNOWN;
			}
		}
		else {
			status_obj = TXOrderStatus.ORDER_STATUS_WAITING;
		}
		return status_obj;
	}
}
