/*
 * Holds a check-in reply whose success flag and score are parsed from JSON.
 */
package com.gartetia.taxi.core.entity;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class CECheckin implements Serializable{
	
	private static final long serialVersionUID = 1L;
	public String score = "";
	public boolean success;
	
	public CECheckin() {
	}
	
	public void initWithJson(JSONObject jb) throws JSONException, MalformedURLException,
			ParseException {
		// Boolean.valueOf is true only for the text "true" in any letter case, so a JSON true or
		// "TRUE" succeeds while 1 or "yes" gives false.
		success = Boolean.valueOf(jb.optString("success"));
		score = jb.optString("score");
	}
	


}
