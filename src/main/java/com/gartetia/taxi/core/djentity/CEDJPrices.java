/*
 * Holds price fields read from JSON. initWithJson uses opt lookups, so a missing key gives 0, an
 * empty string or false instead of throwing.
 */
package com.gartetia.taxi.core.djentity;

import org.json.JSONObject;

public class CEDJPrices {
	public int qb_distance;
	public String qb_time; 
	public int qb;
	
	public int distance_plus;
	public int distance_price;
	
	public int wait_plus;
	public int wait_price;
	
	public int discount;
	public int coupon;
	public int pay_money;
	public int vip;
	/** 是否一次单程下单 */
	public int one_origin = 0;

	/** 是否为往返 */
	public boolean is_round = false;

	/** 返回时间戳 */
	public long start_time;

	/**
	 * Keeps the source object so that keys not copied to fields can still be read after
	 * initWithJson.
	 */
	public JSONObject jo;
	public void initWithJson( JSONObject jo )  {
		qb_distance = jo.optInt("qb_distance");		
		qb_time = jo.optString("qb_time");		
		qb = jo.optInt("qb");		
		distance_plus = jo.optInt("distance_plus");		
		distance_price = jo.optInt("distance_price");		
		wait_plus = jo.optInt("wait_plus");		
		wait_price = jo.optInt("wait_price");		
		// Read as a double and truncated toward zero when cast, so 12.9 becomes 12; pay_money is
		// handled the same way.
		discount = (int) jo.optDouble("discount");		
		coupon = jo.optInt("coupon");		
		pay_money = (int) jo.optDouble("pay_money");		
		vip = jo.optInt("vip");
		one_origin = jo.optInt("one_origin");
		start_time = jo.optLong("start_time");
		is_round = jo.optBoolean("is_round");
		this.jo = jo;
	}
}
