/*
 * Holds a single rule message; mMsg starts as "" and is replaced only when the reply contains msg.
 */
package com.gartetia.taxi.core.entity;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class CERule implements Serializable{
	
	private static final long serialVersionUID = 1L;
	public String mMsg;
	
	public CERule() {
		mMsg = "";
	}
	
	public void initWithJson(JSONObject jb) throws JSONException, MalformedURLException,
			ParseException {
		if(jb.has("msg")) {
			mMsg = jb.getString("msg");
		}
	}
	


}
