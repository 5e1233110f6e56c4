/*
 * Holds an IM user's name and avatar, both starting as ""; initWithJson overwrites each only when
 * its key is present, so absent keys keep earlier values.
 */
package com.gartetia.taxi.core.entity;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class CEImUser implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public String mName;
	public String mAvatar;
	
	public CEImUser()
	{
		mName = "";
		mAvatar = "";
	}

	public void initWithJson(JSONObject obj) throws JSONException,
			MalformedURLException, ParseException {
		if (obj.has("name"))
		{
			mName = obj.getString("name");
		}
		if(obj.has("avatar"))
		{
			mAvatar = obj.getString("avatar");
		}
	}
}
