/*
 * Parses a list of saved addresses: initWithJson turns each element of the addrs array into an
 * Addrs through its own initWithJson, keeping array order.
 */
package com.gartetia.taxi.core.entity;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CEDJAddressList implements Serializable{
	
	public static final long serialVersionUID = 1L;
	/**
	 * Stays null when the reply has no addrs key; an empty array gives an empty list.
	 */
	public List<Addrs> addrs;
	
	
	public void initWithJson(JSONObject jb) throws JSONException, MalformedURLException,
			ParseException {
		if(jb.has("addrs")) {
			addrs = new ArrayList<Addrs>();
			// getJSONArray throws JSONException when addrs is not an array, leaving addrs as the
			// empty list created just before.
			JSONArray ja = jb.getJSONArray("addrs");
			for (int i = 0; i < ja.length(); i++) {
				Addrs addr = new Addrs();
				addr.initWithJson(ja.getJSONObject(i));
				addrs.add(addr);
			}
		}
		
	}
	
	/**
	 * Inner (non-static) class, so each Addrs holds a reference to its CEDJAddressList, and
	 * serializing one also serializes the enclosing list.
	 */
	public class Addrs implements Serializable{
		public String address;
		public String id;
		public String city_id;
		public String name;
		public String latitude;
		public String longitude;
		public String user_id;
		public String mobile;
		public String phone_sub;
		public String position;
		public String is_default;
		public String baidu_latitude;
		public String baidu_longitude;
		public String create_time;
		public String is_shoujian;
		
		/**
		 * Only id, name, mobile, address, latitude and longitude are filled, all as strings; the
		 * other nine fields stay null.
		 */
		public void initWithJson(JSONObject jb) {
			if(jb.has("id")) {
				id = jb.optString("id");
			}
			if(jb.has("name")) {
				name = jb.optString("name");
			}
			if(jb.has("mobile")) {
				mobile = jb.optString("mobile");
			}
			if(jb.has("address")) {
				address = jb.optString("address");
			}
			if(jb.has("latitude")) {
				latitude = jb.optString("latitude");
			}
			if(jb.has("longitude")) {
				longitude = jb.optString("longitude");
			}
		}
		
		
		
	}
	


}
