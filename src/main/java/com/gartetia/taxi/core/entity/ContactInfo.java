/*
 * Holds a contact's mobile and name read from JSON. parseJson sets each field only when its key is
 * present and leaves the other field untouched.
 */
package com.gartetia.taxi.core.entity;

import java.net.MalformedURLException;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactInfo {

	public String mobile;

	public String name;

	public ContactInfo() {

	}

	public void parseJson(JSONObject json) throws JSONException,
			MalformedURLException, ParseException {

		if (json.has("mobile"))
			this.mobile = json.optString("mobile");

		if (json.has("name"))
			this.name = json.optString("name");
	}
}
