/*
 * Holds one match entry from the server: start time, from and to descriptions, positions and
 * coordinates, price, degree, audio text and the matched user. initWithJson copies each known key
 * that is present. Absent keys keep the field's current value, so a sparse object yields a partly
 * filled match rather than an error. CEOrder_PC and the user_view command build lists of these
 * from a "match" array.
 */
package com.gartetia.taxi.core_pc.entity_pc;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class CEMatch_PC implements Serializable, Cloneable  
{
	private static final long serialVersionUID = 1L; 
	
	public long mStartTime = 0;
	public String mID = "";
	public double mFromLng = 0.0, mFromLat = 0.0;
	public String mFromPos = "";
	public double mToLng = 0.0, mToLat = 0.0;
	public String mToPos = ""; 
	
	public String mFromDesc = "", mToDesc = "";
	public double mPrice = 0.0;
	public String mAudioText = "";
	public int mDegree = 0; 
	
	public CEUser_PC mMatchUser = null;
	
	
	/**
	 * we think an user is not valid if no name
	 */
	public boolean isValidMatchUser()
	{
		// Returns false when no "user" key was parsed or when the parsed user's name is empty.
		if(mMatchUser == null || mMatchUser.mName.length() <= 0) return false;
		return true;
	}
	

	
	public void initWithJson(JSONObject jsonObject) throws JSONException, 
		MalformedURLException, ParseException 
	{
		String str_key = "", str_value = "";
		
		str_key = "start_time";
		if(jsonObject.has(str_key))
		{
			str_value = jsonObject.getString(str_key);
			if(str_value != null && str_value.length() > 0)
			{ 
				// The value is parsed as an int and then widened to long. Text outside the int
				// range, or text that is not digits, throws NumberFormatException out of
				// initWithJson.
				mStartTime = Integer.parseInt(str_value);
			}
		} 
			
		str_key = "id";
		if(jsonObject.has(str_key))
		{
			mID = jsonObject.getString(str_key);
		}

		str_key = "start_desc";
		if(jsonObject.has(str_key))
		{
			mFromDesc = jsonObject.getString(str_key);
		}
		
		str_key = "to_desc";
		if(jsonObject.has(str_key))
		{
			mToDesc = jsonObject.getString(str_key);
		}
		
		str_key = "pos";
		if(jsonObject.has(str_key))
		{
			mFromPos = jsonObject.getString(str_key);
		}
		
		str_key = "to_pos";
		if(jsonObject.has(str_key))
		{
			mToPos = jsonObject.getString(str_key);
		}
		
		// distances are checked but not stored
		str_key = "start_dis";
		if(jsonObject.has(str_key))
		{
		}
		
		str_key = "to_dis";
		if(jsonObject.has(str_key))
		{
		}
		
		str_key = "lng";
		// JSON null and empty strings are skipped and leave 0.0. Numbers and numeric strings both
		// pass through getString and then parseDouble, so 116.4 and "116.4" both give 116.4.
		if(jsonObject.has(str_key) && jsonObject.isNull(str_key) == false)
		{
			str_value = jsonObject.getString(str_key);
			if(str_value != null && str_value.length() != 0)
			{
				mFromLng = Double.parseDouble(str_value);
			}
		}
		
		str_key = "lat";
		if(jsonObject.has(str_key) && jsonObject.isNull(str_key) == false)
		{
			str_value = jsonObject.getString(str_key);
			if(str_value != null && str_value.length() != 0)
			{
				mFromLat = Double.parseDouble(str_value);
			}
		}
		
		str_key = "to_lng";
		if(jsonObject.has(str_key) && jsonObject.isNull(str_key) == false)
		{
			str_value = jsonObject.getString(str_key);
			if(str_value != null && str_value.length() != 0)
			{
				mToLng = Double.parseDouble(str_value);
			}
		}
		
		str_key = "to_lat";
		if(jsonObject.has(str_key) && jsonObject.isNull(str_key) == false)
		{
			str_value = jsonObject.getString(str_key);
			if(str_value != null && str_value.length() != 0)
			{
				mToLat = Double.parseDouble(str_value);
			}
		}
		
		str_key = "degree";
		if(jsonObject.has(str_key))
		{
			// getInt also accepts a numeric string, but a non-numeric value throws JSONException.
			mDegree = jsonObject.getInt(str_key);
		}
		
		str_key = "user";
		if(jsonObject.has(str_key))
		{
			// A "user" key replaces any earlier user object, and its value must be a JSON object
			// or getJSONObject throws.
			mMatchUser = new CEUser_PC();
			mMatchUser.initWithJson(jsonObject.getJSONObject(str_key));
		}
		
		str_key = "audio_txt";
		if(jsonObject.has(str_key))
		{
			mAudioText = jsonObject.getString(str_key);
		}
		
		str_key = "price";
		if(jsonObject.has(str_key) && jsonObject.isNull(str_key) == false)
		{
			str_value = jsonObject.getString(str_key);
			if(str_value != null && str_value.length() != 0)
			{
				mPrice = Double.parseDouble(str_value);
			}
		}
	}
}
