/*
 * Tracks a driver's work status together with timers, photo and face requirements, an ungrab
 * counter and an optional luck_draw link, all parsed from JSON. Status text maps to the
 * DriverStatus enum case-insensitively through getStatus_data, and getStatus_string maps back to
 * the upper-case constants, so "online" comes back as "ONLINE".
 */
package com.gartetia.taxi.core.entity;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class CEDriverStatus implements Serializable{
	
	private static final long serialVersionUID = 1L;

	public final static String ONLINE = "ONLINE";
	public final static String OFFLINE = "OFFLINE";
	public final static String WORKING = "WORKING";
	public final static String NOTKNOWN = "";
	public enum DriverStatus{
		 DS_NOTKNOWN,
		 DS_ONLINE,
		 DS_OFFLINE,
		 DS_WORKING
	}
	
	/**
	 * Any text other than the three names, including "", gives DS_NOTKNOWN; a null argument throws
	 * NullPointerException because equalsIgnoreCase is called on it.
	 */
	public static DriverStatus getStatus_data(String status) {
		if (status.equalsIgnoreCase(ONLINE)) {
			return DriverStatus.DS_ONLINE;
		} else if (status.equalsIgnoreCase(OFFLINE)) {
			return DriverStatus.DS_OFFLINE;
		} else if (status.equalsIgnoreCase(WORKING)) {
			return DriverStatus.DS_WORKING;
		} else {
			return DriverStatus.DS_NOTKNOWN;
		}
	}

	/**
	 * DS_NOTKNOWN and null both give "", the value of NOTKNOWN, since no branch matches them.
	 */
	public static String getStatus_string(DriverStatus status) {
		String r_status = "";

		if (DriverStatus.DS_ONLINE == status) {
			r_status = ONLINE;
		} else if (DriverStatus.DS_OFFLINE == status) {
			r_status = OFFLINE;
		} else if (DriverStatus.DS_WORKING == status) {
			r_status = WORKING;
		}
		return r_status;
	}

	public int ungrab_num;
	public int time;
	public boolean need_photo;
	public boolean need_face;
	private DriverStatus mDriverStatus;
	public int mOnlineTime = 0;

	public String img;
	public String url;
	
	public CEDriverStatus() {
		setDriverStatus(DriverStatus.DS_NOTKNOWN);
	}
	
	public void initWithJson(JSONObject jb) throws JSONException, MalformedURLException,
			ParseException {
		if(jb.has("time")) {
			// Integer.valueOf accepts only whole numbers, so "12.5" throws NumberFormatException;
			// empty text is skipped and leaves the previous value.
			String time_str =jb.getString("time");
			if(time_str != null && time_str.length() > 0) {
				time = Integer.valueOf(time_str);
			}
		}
		if(jb.has("ot")) {
			String ot =jb.getString("ot");
			if(ot != null && ot.length() > 0) {
				mOnlineTime = Integer.valueOf(ot);
			}
		}
		if(jb.has("need_photo")) {
			need_photo =jb.optBoolean("need_photo");
		}
		if(jb.has("need_face")) {
			need_face =jb.optBoolean("need_face");
		}
		if(jb.has("status")) {
			setDriverStatus(jb.getString("status"));
		}
		// partner_status is applied after status, so it wins when both keys are present.
		if(jb.has("partner_status")) {
			setDriverStatus(jb.getString("partner_status"));
		}
		// Unconditional: a missing ungrab_num resets the count to 0.
		ungrab_num = jb.optInt("ungrab_num");
		if (jb.has("luck_draw")) {
			// getJSONObject throws JSONException if luck_draw is not an object; url and img keep
			// their earlier values when the inner keys are absent.
			JSONObject luck = jb.getJSONObject("luck_draw");
			if (luck.has("url")) {
				url = luck.optString("url");
			}
			if (luck.has("img")) {
				img = luck.optString("img");
			}
		}
	}

	public DriverStatus getDriverStatus() {
		return mDriverStatus;
	}

	public void setDriverStatus(String status) {
		mDriverStatus = getStatus_data(status);
	}

	public void setDriverStatus(DriverStatus status) {
		mDriverStatus = status;
	}
	

}
