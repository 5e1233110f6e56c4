/*
 * One heat-map point; lat and lng arrive as text and are parsed to doubles.
 */
package com.gartetia.taxi.core.entity;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class CEDJHotMap implements Serializable{
	
	private static final long serialVersionUID = 1L;
	public double lat;
	public double lng;
	
	public CEDJHotMap() {
	}
	
	public void initWithJson(JSONObject jb) throws JSONException, MalformedURLException,
			ParseException {
		
		// Empty text is skipped and leaves 0.0; text that is not a number, such as "n/a", throws
		// NumberFormatException from Double.valueOf.
		if(jb.has("lat")) {
			String la =jb.optString("lat");
			if(la != null && la.length() > 0) {
				lat = Double.valueOf(la);
			}
		}
		if(jb.has("lng")) {
			String lo = jb.optString("lng");
			if(lo != null && lo.length() > 0) {
				lng = Double.valueOf(lo);
			}
		}
	}
	


}
