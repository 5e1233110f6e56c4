/*
 * Parses latitude, longitude and address from JSON, keeping all three as text.
 */
package com.gartetia.taxi.core.entity;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reply to "geo": a position and its address.
 */
public class CEGeo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String mLat;
	public String mLng;
	public String mAddress;

	public CEGeo() {
		mLat = "";
		mLng = "";
		mAddress = "";
	}

	public void initWithJson(JSONObject obj) throws JSONException, MalformedURLException, ParseException {
		// optString returns an empty string for an absent key, so a partial reply leaves blanks,
		// never null; the coordinates are not checked as numbers.
		mLat = obj.optString("lat");
		mLng = obj.optString("lng");
		mAddress = obj.optString("address");
	}
}
