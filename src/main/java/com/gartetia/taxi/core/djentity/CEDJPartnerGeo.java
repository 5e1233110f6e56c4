/*
 * Holds a position label and coordinates, read from a JSON object as strings and parsed.
 */
package com.gartetia.taxi.core.djentity;

import java.net.MalformedURLException;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class CEDJPartnerGeo extends CEDJBase {
	public String mPosition;
	public double mLatitude;
	public double mLongitude;
	
	public CEDJPartnerGeo() {
		this.mPosition = null;
		this.mLatitude = 0;
		this.mLongitude = 0;
		
		this.mPosition = "";
	}
	
	/**
	 * Each value is applied only when present and non-empty, so "" keeps the old value; "31.2"
	 * gives 31.2, while non-numeric text throws NumberFormatException.
	 */
	public void initWithJson(JSONObject value)
			throws JSONException, MalformedURLException, ParseException {
		String latitude = null;
		if (value.has("latitude")) {
			latitude = value.getString("latitude");
		}
		if (latitude != null && latitude.length() > 0) {
			this.mLatitude = Double.parseDouble(latitude);
		}
		
		String longitude = null;
		if (value.has("longitude")) {
			longitude = value.getString("longitude");
		}
		if (longitude != null && longitude.length() > 0) {
			this.mLongitude = Double.parseDouble(longitude);
		}
		
		if (value.has("pos")) {
			String pos = value.getString("pos");
			if (pos != null && pos.length() > 0) {
				this.mPosition = pos;
			}
		}
	}

}
