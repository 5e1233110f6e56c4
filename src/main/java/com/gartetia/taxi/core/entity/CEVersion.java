/*
 * Parses a version record from JSON into five text fields and an integer force flag.
 */
package com.gartetia.taxi.core.entity;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "version" object of the "check_version" reply: the newest version, where to get it, what it
 * brings, and whether the update is forced.
 */
public class CEVersion implements Serializable {

	private static final long serialVersionUID = 1L;

	public String mVersion;
	public String mUrl;
	public String mTitle;
	public String mContent;
	public String mMinVersion;
	public int mForce;

	public CEVersion() {
		mVersion = "";
		mUrl = "";
		mTitle = "";
		mContent = "";
		mMinVersion = "";
		mForce = 0;
	}

	public void initWithJson(JSONObject obj) throws JSONException, MalformedURLException, ParseException {
		// Every read uses an opt method, so a missing key never throws: strings become empty and
		// force becomes 0.
		mVersion = obj.optString("version");
		mUrl = obj.optString("url");
		mTitle = obj.optString("title");
		mContent = obj.optString("content");
		mMinVersion = obj.optString("min_version");
		// optInt also gives 0 when the value cannot be read as a number.
		mForce = obj.optInt("force");
	}
}
