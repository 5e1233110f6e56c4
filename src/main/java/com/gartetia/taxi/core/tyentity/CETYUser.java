/*
 * Fills a user record from a JSON object, copying each known key into its public field only when
 * that key is present, so absent keys keep the field defaults or values from an earlier call. The
 * numeric id comes from the first of three alternative keys found, and the new-registration flag
 * is read as an int.
 */
package com.gartetia.taxi.core.tyentity;

import com.gartetia.taxi.core.djentity.CEDJBase;

import java.net.MalformedURLException;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class CETYUser extends CEDJBase {
	private static final long serialVersionUID = 2L;
	public int mID = 0;
	public String mMobile = "";
	public String mToken = "";
	public String mInviteCode = "";
	public String mGender ="";
	public String mHeight = "";
	public String mWeight = "";
	public String mAge ="";
	public int mIsNew = 1;
	
	public void initWithJson(JSONObject json) throws JSONException, MalformedURLException, ParseException {
		String str_key = "id";
		String temp = null;
		if(json.has(str_key)) {
			temp = json.getString(str_key);
		}
		else if(json.has("user_id")){
		    temp = json.getString("user_id");
		}
		else if(json.has("userid")){
			temp = json.getString("userid");
		}
		// Only "id" is consulted when present, even if "user_id" also exists; e.g.
		// {"user_id":"42"} gives mID 42, an empty id string leaves mID unchanged, and non-numeric
		// text makes Integer.valueOf throw an unchecked NumberFormatException.
		if(temp != null && temp.length() > 0) {
			mID = Integer.valueOf(temp);
		}
		str_key = "mobile";
		if(json.has(str_key)) {
			mMobile = json.getString(str_key);			
		}
		str_key = "uid";
		if(json.has(str_key)) {
			mToken = json.getString(str_key);
		}
		str_key = "invite_code";
		if(json.has(str_key)) {
			mInviteCode = json.getString(str_key);
		}
		str_key = "gender";
		if(json.has(str_key)) {
			mGender = json.getString(str_key);
		}
		str_key = "year";
		if(json.has(str_key)){
			mAge = json.getString(str_key);
		}
		str_key = "height";
		if(json.has(str_key)) {
			mHeight = json.getString(str_key);
		}
		str_key = "weight";
		if(json.has(str_key)) {
			mWeight = json.getString(str_key);
		}
		str_key = "_newReg";
		if(json.has(str_key)) {
			mIsNew = json.getInt(str_key);
		}
	}
}
