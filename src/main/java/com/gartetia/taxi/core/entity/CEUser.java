/*
 * Holds a user's identity and order counts parsed from JSON; initWithJson copies the keys that are
 * present and keeps the constructor defaults for the rest.
 */
package com.gartetia.taxi.core.entity;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class CEUser implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public int mID;
	public String mMobile;
	public String mToken;
	public int mOrderTotal;
	public int mOrderShow;
	public int mOrderNoshow;
	
	public CEUser() {
		mID = 0;
		mMobile = "";
		mToken = "";
		mOrderTotal = 0;
		mOrderShow = 0;
		mOrderNoshow = 0;
	}

	public void initWithJson( JSONObject jo ) throws JSONException, MalformedURLException, ParseException {
		// The first key present among id, user_id and userid gives mID. Empty text leaves it at 0,
		// and non-numeric text throws NumberFormatException.
		String vi = null;
		if ( jo.has("id") ) {
			vi = jo.getString("id");
		}
		else if ( jo.has("user_id") ) {
			vi = jo.getString("user_id");
		}
		else if ( jo.has("userid")) {
			vi = jo.getString("userid");
		}
		if ( vi != null && vi.length() > 0 ) {
			mID = Integer.valueOf(vi);
		}
		
		if ( jo.has("mobile") ) {
			mMobile = jo.getString("mobile");
		}
		
		// The token comes from the uid key, which is separate from the id keys used for mID.
		if ( jo.has("uid") ) {
			mToken = jo.getString("uid");
		}
		
		if ( jo.has("total") ) {
			mOrderTotal = jo.getInt("total");
		}
		if ( jo.has("show") ) {
			mOrderShow = jo.getInt("show");
		}
		if ( jo.has("noshow") ) {
			mOrderNoshow = jo.getInt("noshow");
		}
	}
}
