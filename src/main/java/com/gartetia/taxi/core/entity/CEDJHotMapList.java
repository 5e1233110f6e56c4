/*
 * Parses a heat-map reply: a center latitude and longitude given as text, plus an orders array
 * whose elements each become a CEDJHotMap through its initWithJson.
 */
package com.gartetia.taxi.core.entity;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CEDJHotMapList implements Serializable{
	
	private static final long serialVersionUID = 1L;
	public double latitude;
	public double longitude;
	public ArrayList<CEDJHotMap> hotMaps;
	

	
	public CEDJHotMapList() {
	}
	
	public void initWithJson(JSONObject jb) throws JSONException, MalformedURLException,
			ParseException {
		
		// Same rule as CEDJHotMap: empty text leaves 0.0, and non-numeric text throws
		// NumberFormatException.
		if(jb.has("latitude")) {
			String la =jb.optString("latitude");
			if(la != null && la.length() > 0) {
				latitude = Double.valueOf(la);
			}
		}
		if(jb.has("longitude")) {
			String lo = jb.optString("longitude");
			if(lo != null && lo.length() > 0) {
				longitude = Double.valueOf(lo);
			}
		}
		// optString returns an array value as its JSON text, which is parsed again here; a missing
		// key gives "" and skips the block.
		String string = jb.optString("orders");
		if(string.length()>0){
			JSONArray jarr = new JSONArray(string);
			int size = jarr.length();
			// hotMaps stays null for a missing or empty orders array, so callers must check for
			// null before iterating.
			if(size>0){
				hotMaps = new ArrayList<CEDJHotMap>();
				for (int i = 0; i < size; i++) {
					CEDJHotMap hotmap = new CEDJHotMap();

					JSONObject hot = jarr.getJSONObject(i);
					hotmap.initWithJson(hot);
					hotMaps.add(hotmap);
				}
			}
		}


	}
	


}
