/*
 * Parses the status and message of a gift reply from JSON.
 */
package com.gartetia.taxi.core.entity;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reply to "grab_gift" when the gift was granted: its status and message.
 */
public class CEGift implements Serializable {

	private static final long serialVersionUID = 1L;

	public String mStatus;
	public String mMsg;

	public CEGift() {
		mStatus = "";
		mMsg = "";
	}

	public void initWithJson(JSONObject obj) throws JSONException, MalformedURLException, ParseException {
		// Each key is read only when present, so a missing key keeps the empty default set by the
		// constructor.
		if (obj.has("status")) {
			mStatus = obj.getString("status");
		}
		if (obj.has("msg")) {
			mMsg = obj.getString("msg");
		}
	}
}
