/*
 * Holds invite texts for sharing, with per-channel variants, an id and an image URL, filled by
 * initWithJson from a JSON object. Fields start as empty strings and keep them for any key that is
 * absent.
 */
package com.gartetia.taxi.core_pc.entity_pc;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class CEText_PC implements Serializable, Cloneable
{
	private static final long serialVersionUID = 2L;
	public String mTextID = null, mInviteText = null, mInviteTextWeibo = null;
	public String mInviteTextWeixin = null, mImageUrl = null;

	
	public CEText_PC()
	{
		// The constructor replaces the null initializers, so every field holds a non-null string
		// before parsing.
		mTextID = "";
		mInviteText = "";
		mInviteTextWeibo = "";
		mInviteTextWeixin = "";
		mImageUrl = "";
	}

	
	public void initWithJson(JSONObject jsonObject) throws JSONException, 
		MalformedURLException, ParseException
	{	 
		String str_key = "";
		
		str_key = "textid";
		if(jsonObject.has(str_key))
		{
			mTextID = jsonObject.getString(str_key);
		}
		
		str_key = "invite_text";
		if(jsonObject.has(str_key))
		{
			mInviteText = jsonObject.getString(str_key);
		}
		
		str_key = "invite_text_weibo";
		if(jsonObject.has(str_key))
		{
			mInviteTextWeibo = jsonObject.getString(str_key);
		}
		
		str_key = "invite_text_weixin";
		if(jsonObject.has(str_key))
		{
			mInviteTextWeixin = jsonObject.getString(str_key);
		}
		
		// "text" is read after "invite_text" and writes the same field, so when both keys are
		// present "text" wins.
		str_key = "text";
		if(jsonObject.has(str_key))
		{
			mInviteText = jsonObject.getString(str_key);
		}
		
		str_key = "img";
		if(jsonObject.has(str_key))
		{
			mImageUrl = jsonObject.getString(str_key);
		}
	}
}
