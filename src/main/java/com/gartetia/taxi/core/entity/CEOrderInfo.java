/*
 * Wraps the four parts of an order reply and passes each JSON sub-object to the matching part's
 * own parser.
 */
package com.gartetia.taxi.core.entity;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An order as the order commands return it: the order, its info, the partner and the user. The
 * four parts are created up front, so callers fill them directly.
 */
public class CEOrderInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public CEOrder mOrder;
	public CEInfo mInfo;
	public CEPartner mPartner;
	public CEUser mUser;

	public CEOrderInfo() {
		mOrder = new CEOrder();
		mInfo = new CEInfo();
		mPartner = new CEPartner();
		mUser = new CEUser();
	}

	public void initWithJson(JSONObject obj) throws JSONException, MalformedURLException, ParseException {
		// A missing key leaves that part as constructed. A key whose value is not an object makes
		// getJSONObject throw, so the parts after it stay unfilled while the earlier ones are
		// already set.
		if (obj.has("order")) {
			mOrder.initWithJson(obj.getJSONObject("order"));
		}
		if (obj.has("info")) {
			mInfo.initWithJson(obj.getJSONObject("info"));
		}
		if (obj.has("partner")) {
			mPartner.initWithJson(obj.getJSONObject("partner"));
		}
		if (obj.has("user")) {
			mUser.initWithJson(obj.getJSONObject("user"));
		}
	}
}
