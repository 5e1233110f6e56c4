/*
 * Contact record whose three strings start as "" and are then overwritten from JSON.
 */
package com.gartetia.taxi.core.entity;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class CEDJContact implements Serializable{
	
	private static final long serialVersionUID = 1L;
	public String name;
	public String time;
	public String phone;
	
	public CEDJContact() {
		name = "";
		time = "";
		phone = "";
	}
	
	/**
	 * Each optString call yields "" for a missing key, so name, time and phone are not left null
	 * after parsing.
	 */
	public void initWithJson(JSONObject jb) throws JSONException, MalformedURLException,
			ParseException {
		name = jb.optString("name");
		time = jb.optString("time");
		phone = jb.optString("phone");
	}
	


}
