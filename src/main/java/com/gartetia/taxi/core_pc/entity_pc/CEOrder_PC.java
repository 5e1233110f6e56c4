/*
 * Represents one order with its ids, status, type, times, endpoints, price and optional matches.
 * initWithJson copies each present key onto the fields and builds CEMatch_PC entries from "match";
 * absent keys keep their current values. The helper methods only read what parsing stored.
 * getStatus maps the status text onto PCOrderStatus, the type checks compare the type text, and
 * getFirstMatch reads the list built during parsing. Parsing never sets mOwnerID, mFriends or
 * mArrGeoPoints; setOwner is the only writer of mOwnerID here.
 */
package com.gartetia.taxi.core_pc.entity_pc;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CEOrder_PC implements Serializable, Cloneable  
{
	private static final long serialVersionUID = 1L; 
	/**
	 * getStatus compares these constants ignoring case, so "coming" and "COMING" map to the same
	 * status.
	 */
	private static final String ORDER_STATUS_INVALID = "INVALID"; 
	private static final String ORDER_STATUS_WAITING = "WAITING";
	private static final String ORDER_STATUS_COMING = "COMING";
	
	/**
	 * Unlike the other strings, mNO starts as null and stays null when "order_no" is absent.
	 */
	public String mID = "", mNO = null, mOrderStatus = "", mOrderType = "";
	public long mCreateTime = 0, mStartTime = 0;
	public String mOrderFrom = "";
	public double mPrice = 0.0, mFromLng = 0.0, mFromLat = 0.0;
	public String mFromPos = "";
	public double mToLng = 0.0, mToLat = 0.0;
	public String mToPos = ""; 
	public int mUserID = 0, mCityID = 0, mOwnerID = 0;
	public String mAudioText = "";
	/**
	 * Copied from "match_num" as sent; it is not recomputed from the size of mMatchList.
	 */
	public int mMatchNum = 0;
	
	// match
	public ArrayList<CEMatch_PC> mMatchList = null;  
	// geo
	public ArrayList<CEOrder_PC> mArrGeoPoints = null;
	// user
	public CEUser_PC mFriends = null;
	
	
	public enum PCOrderStatus
	{
		UNKNOWN,
		WAITING,
		COMING,
		INVALID
	}; 


	
	/**
	 * is the order type user
	 */
	public boolean isOrderTypeUser()
	{
		if(mOrderType == null) return false;
		// The comparison ignores case, so "USER" also counts as a user order.
		if(mOrderType.equalsIgnoreCase("user")) return true;
		return false;
	}
	
	
	/**
	 * is the order type partner
	 */
	public boolean isOrderTypePartner()
	{
		if(mOrderType == null) return false;
		if(mOrderType.equalsIgnoreCase("partner")) return true;
		return false;
	}
	
	
	/**
	 * set the order owner
	 */ 
	public void setOwner(int a_id)
	{
		mOwnerID = a_id;
	}
	
	
	/**
	 * is the order valid ?
	 */
	public boolean isValid()
	{
		// Example: an order parsed without "id" keeps "" and is invalid, while any non-empty id
		// makes it valid.
		return (mID != null && mID.length() > 0) ? true:false;
	}
	
	
	/**
	 * get the status of the order
	 */		
	public PCOrderStatus getStatus()
	{
		// The three constants differ, so the order of these checks does not change the result. Any
		// other text, including the default "", gives UNKNOWN.
		if(mOrderStatus.equalsIgnoreCase(ORDER_STATUS_COMING) == true)
		{
			return PCOrderStatus.COMING;
		}
		if(mOrderStatus.equalsIgnoreCase(ORDER_STATUS_INVALID) == true)
		{
			return PCOrderStatus.INVALID;
		}
		if(mOrderStatus.equalsIgnoreCase(ORDER_STATUS_WAITING) == true)
		{
			return PCOrderStatus.WAITING;
		}
		return PCOrderStatus.UNKNOWN;
	}

	
	/**
	 * get the first match in match list
	 */
	public CEMatch_PC getFirstMatch()
	{
		// Returns null both when no list was parsed and when the parsed list is empty.
		if(mMatchList != null && mMatchList.size() > 0)
		{
			return mMatchList.get(0);
		}
		return null;
	}
	
	
	// parse data by json
	public void initWithJson(String jsonstr) throws JSONException, 
		MalformedURLException, ParseException 
	{	 
		// Any parse failure is swallowed. A malformed string leaves the order as it was, possibly
		// partly filled, and no exception reaches the caller.
		try
		{
			JSONObject jsonObject = new JSONObject(jsonstr);
			if(jsonObject != null) initWithJson(jsonObject);
		}
		catch(Exception ex) {}
	}
	
	
	// parse data by json
	public void initWithJson(JSONObject jsonObject) throws JSONException, 
		MalformedURLException, ParseException 
	{	 
		String str_key = "", str_value = "";
		
		// ID 
		str_key = "id";
		if(jsonObject.has(str_key))
		{
			mID = jsonObject.getString(str_key);
		}

		// order num 
		str_key = "order_no"; 
		if(jsonObject.has(str_key))
		{
			mNO = jsonObject.getString(str_key);
		}

		// created time
		str_key = "create_time";
		if(jsonObject.has(str_key))
		{
			str_value = jsonObject.getString(str_key);
			if(str_value != null && str_value.length() > 0)
			{ 
				// Times are parsed as int and widened to long, so text outside the int range
				// throws NumberFormatException.
				mCreateTime = Integer.parseInt(str_value);
			}
		} 

		// start time
		str_key = "start_time";
		if(jsonObject.has(str_key))
		{
			str_value = jsonObject.getString(str_key);
			if(str_value != null && str_value.length() > 0)
			{ 
				mStartTime = Integer.parseInt(str_value);
			}
		}  
		
		// order status
		str_key = "status";
		if(jsonObject.has(str_key))
		{
			mOrderStatus = jsonObject.getString(str_key);
		}
		
		// order type : "user" or "partner"
		str_key = "type";
		if(jsonObject.has(str_key))
		{
			mOrderType = jsonObject.getString(str_key);
		}
		
		// order from
		str_key = "create_from";
		if(jsonObject.has(str_key))
		{
			mOrderFrom = jsonObject.getString(str_key);
		}
		
		// start position
		str_key = "pos";
		if(jsonObject.has(str_key))
		{
			mFromPos = jsonObject.getString(str_key);
		}
		
		// end position
		str_key = "to_pos";
		if(jsonObject.has(str_key))
		{
			mToPos = jsonObject.getString(str_key);
		} 
		
		// start lng
		str_key = "lng";
		// JSON null and empty strings are skipped and leave the coordinate at its current value.
		// Other text must parse as a double.
		if(jsonObject.has(str_key) && jsonObject.isNull(str_key) == false)
		{
			str_value = jsonObject.getString(str_key);
			if(str_value != null && str_value.length() != 0)
			{
				mFromLng = Double.parseDouble(str_value);
			}
		}
		
		// start lat:
		str_key = "lat";
		if(jsonObject.has(str_key) && jsonObject.isNull(str_key) == false)
		{
			str_value = jsonObject.getString(str_key);
			if(str_value != null && str_value.length() != 0)
			{
				mFromLat = Double.parseDouble(str_value);
			}
		} 
		
		// end lng
		str_key = "to_lng";
		if(jsonObject.has(str_key) && jsonObject.isNull(str_key) == false)
		{
			str_value = jsonObject.getString(str_key);
			if(str_value != null && str_value.length() != 0)
			{
				mToLng = Double.parseDouble(str_value);
			}
		}
		
		// end lat:
		str_key = "to_lat";
		if(jsonObject.has(str_key) && jsonObject.isNull(str_key) == false)
		{
			str_value = jsonObject.getString(str_key);
			if(str_value != null && str_value.length() != 0)
			{
				mToLat = Double.parseDouble(str_value);
			}
		}

		// price
		str_key = "price";
		if(jsonObject.has(str_key) && jsonObject.isNull(str_key) == false)
		{
			str_value = jsonObject.getString(str_key);
			if(str_value != null && str_value.length() != 0)
			{
				mPrice = Double.parseDouble(str_value);
			}
		}
		
		// user id
 		str_key = "user_id";
		// Empty ids are skipped and leave the field unchanged. Non-numeric text throws
		// NumberFormatException.
		if(jsonObject.has(str_key))
		{
			str_value = jsonObject.getString(str_key);
			if(str_value != null && str_value.length() > 0)
			{
				mUserID = Integer.parseInt(str_value);
			}
		}
		
		// city id
 		str_key = "city_id";
		if(jsonObject.has(str_key))
		{
			str_value = jsonObject.getString(str_key);
			if(str_value != null && str_value.length() > 0)
			{
				mCityID = Integer.parseInt(str_value);
			}
		} 
		
		// audio text
		str_key = "audio_txt";
		if(jsonObject.has(str_key))
		{
			mAudioText = jsonObject.getString(str_key);
		}

		// match num
		str_key = "match_num";
		if(jsonObject.has(str_key))
		{
			mMatchNum = jsonObject.getInt(str_key);
		}
		
		// match list
		str_key = "match";
		if(jsonObject.has(str_key))
		{
			String dataArrayString = jsonObject.getString(str_key);
			// The value is read as text and parsed again, so an array or a string holding array
			// text both work. An empty string leaves mMatchList unchanged.
			if(dataArrayString.length() > 0)
			{ 
				JSONArray dataArray = new JSONArray(dataArrayString);
				int cnt = 0;
				
				mMatchList = new ArrayList<CEMatch_PC>();
				cnt = dataArray.length();
				if(cnt > 0)
				{
					for(int i = 0; i < cnt; i++)
					{
						CEMatch_PC data = new CEMatch_PC();
						data.initWithJson(dataArray.getJSONObject(i));
						mMatchList.add(data);
					}
				}
			}
			return;
		}
	}

}
