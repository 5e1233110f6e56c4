/*
 * Holds a message's title and body, filled from JSON by initWithJson; an absent key leaves its
 * field as the empty string set by the constructor.
 */
package com.gartetia.taxi.core.djentity;

import java.net.MalformedURLException;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class CEDJMessage extends CEDJBase {
	private static final long serialVersionUID = 2L;
	
	public String mTitle;
	public String mBody;

	public CEDJMessage() {
		mTitle = "";
		mBody = "";
	}

	/*
	 * 	{"title":"优惠卷","body":"我给了你一个二百万的优惠券 ，快用了"}
	 */
	public void initWithJson( JSONObject jo ) throws JSONException, MalformedURLException, ParseException {
		if ( jo.has("title") ) {
			mTitle = jo.getString("title");
		}
		if ( jo.has("body")) {
			mBody = jo.getString("body");
		}
	}
}
