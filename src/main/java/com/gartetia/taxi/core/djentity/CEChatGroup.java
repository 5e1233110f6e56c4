/*
 * Fills a chat group's name and avatar from a JSON object, starting from empty strings.
 */
package com.gartetia.taxi.core.djentity;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A chat group of the reply to "chat_group", kept by group id: its shown name and avatar.
 */
public class CEChatGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	public String mName;
	public String mAvatar;

	public CEChatGroup()
	{
		mName = "";
		mAvatar = "";
	}

	public void initWithJson(JSONObject obj) throws JSONException,
			MalformedURLException, ParseException {
		// Each key is read only when present, so a missing key keeps the current value instead of
		// clearing it.
		if (obj.has("name"))
		{
			mName = obj.getString("name");
		}
		if (obj.has("avatar"))
		{
			mAvatar = obj.getString("avatar");
		}
	}
}
