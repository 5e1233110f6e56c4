/*
 * Holds the taxi and user positions and distances, plus a user audio link and text message, read
 * from JSON. initWithJson copies each key that is present onto a field and keeps the constructor's
 * zeros or empty strings for the rest. The taxi coordinates accept two key names each.
 */
package com.gartetia.taxi.core.entity;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class CEInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public double mTaxiLatitude;	// 纬度/ 39.92
	public double mTaxiLongitude;	// 经度/ 116.46
	public String mTaxiPos;			// “江南 区卡司”
	public double mTaxiDistance;	// 500.1 米

	public double mUserLatitude;	// 纬度/ 39.92
	public double mUserLongitude;	// 经度/ 116.46
	public String mUserPos;			// “江南 区卡司”
	public double mUserDistance;	// 500.1 米
	public String mUserAudio; //mp3地址
	public String mUserMsg; //文字消息
	
	public CEInfo() {
		mTaxiLatitude = 0.0f;
		mTaxiLongitude = 0.0f;
		mTaxiPos = "";
		mTaxiDistance = 0.0f;
		
		mUserLatitude = 0.0f;
		mUserLongitude = 0.0f;
		mUserPos = "";
		mUserDistance = 0.0f;

		mUserAudio = "";
		mUserMsg = "";
	}
	
	public void initWithJson( JSONObject jo ) throws JSONException, MalformedURLException, ParseException {
		// The latitude key takes precedence. taxi_lat is read only when latitude is absent, and
		// only when its text is non-empty, so an empty value keeps 0 instead of failing to parse
		// as a number.
		if ( jo.has("latitude") ) {
			mTaxiLatitude = jo.getDouble("latitude");
		}
		else if ( jo.has("taxi_lat") ) {
			String lat = jo.getString("taxi_lat");
			if ( lat.length() > 0 ) {
				mTaxiLatitude = jo.getDouble("taxi_lat");
			}
		}

		if ( jo.has("longitude") ) {
			mTaxiLongitude = jo.getDouble("longitude");
		}
		else if( jo.has("taxi_lng") ) {
			String lng = jo.getString("taxi_lng");
			if ( lng.length() > 0 ) {
				mTaxiLongitude = jo.getDouble("taxi_lng");
			}
		}

		// An empty taxi_distance likewise leaves the distance at 0.
		if ( jo.has("taxi_distance") ) {
			String lng = jo.getString("taxi_distance");
			if ( lng.length() > 0 ) {
				mTaxiDistance = jo.getDouble("taxi_distance");
			}
		}

		if ( jo.has("taxi_pos") ) {
			mTaxiPos = jo.getString("taxi_pos");
		}

		// The user fields are read directly without the empty-text check, so an empty user_lat or
		// user_distance throws JSONException.
		if ( jo.has("user_distance") ) {
			mUserDistance = jo.getDouble("user_distance");
		}

		if ( jo.has("user_lat") ) {
			mUserLatitude = jo.getDouble("user_lat");
		}

		if ( jo.has("user_lng") ) {
			mUserLongitude = jo.getDouble("user_lng");
		}

		if ( jo.has("user_pos") ) {
			mUserPos = jo.getString("user_pos");
		}

		if ( jo.has("audio") ) {
			mUserAudio = jo.getString("audio");
		}

		if ( jo.has("msg") ) {
			mUserMsg = jo.getString("msg");
		}
	}
}
