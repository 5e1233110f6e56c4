/*
 * Serializable record filled in place from one JSON object; all four fields are strings, the
 * measured value included.
 */
package com.gartetia.taxi.core.tyentity;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One blood-glucose record of the "glus" list: its id, the measured value, when it was taken,
 * and the note the user added.
 */
public class CETYGlu implements Serializable {

	private static final long serialVersionUID = 1L;

	public String mID;
	public String mGlu;
	public String mTime;
	public String mNote;

	/**
	 * Empty strings, so the fields are never null before initWithJson runs.
	 */
	public CETYGlu() {
		mID = "";
		mGlu = "";
		mTime = "";
		mNote = "";
	}

	public void initWithJson(JSONObject obj) throws JSONException, MalformedURLException, ParseException {
		// optString gives "" for a missing key, so a partial entry still loads.
		mID = obj.optString("id");
		mGlu = obj.optString("glu");
		mTime = obj.optString("time");
		mNote = obj.optString("note");
	}
}
