/*
 * Parses a distance update; each has* flag records whether its value came in the reply, so callers
 * can tell an absent field from an explicit 0 or false.
 */
package com.gartetia.taxi.core.entity;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class CEDistance implements Serializable{
	
	private static final long serialVersionUID = 1L;
	public String voice;
	public double distance;
	/**
	 * initWithJson sets these flags to true when the key arrives and never clears them, so a
	 * reused object keeps reporting true after a later reply omits the key.
	 */
	public boolean hasoverflow_price;
	public int overflow_price;
	public boolean hasovercount_bytime;
	public boolean count_bytime;
	public int jiupian_time;
	public double discha;

	
	public CEDistance() {
	}
	
	public void initWithJson(JSONObject jb) throws JSONException, MalformedURLException,
			ParseException {
		if(jb.has("voice")) {
			voice = jb.optString("voice");
		}
		if(jb.has("overflow_price")) {
			overflow_price = jb.optInt("overflow_price");
			hasoverflow_price = true;
		}
		if(jb.has("count_bytime")) {
			hasovercount_bytime = true;
			count_bytime = jb.optBoolean("count_bytime");
		}
		// distance, jiupian_time and discha keep their previous values when absent.
		if(jb.has("distance")) {
			distance = jb.optDouble("distance");
		}
		if(jb.has("jiupian_time")){
			jiupian_time = jb.optInt("jiupian_time");
		}
		if(jb.has("discha")){
			discha = jb.optDouble("discha");
		}
	}
	


}
