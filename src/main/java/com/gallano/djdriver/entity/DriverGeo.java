/*
 * Driver location record whose static factories turn a reverse-geocoding JSON reply into an
 * instance. Each factory walks the reply's poi list and keeps the entry with the smallest numeric
 * distance. It fills pos, posDetail, mPosition and mPositionName from that entry's name and
 * address. Coordinates, city and the other fields keep their defaults. Both factories return null
 * when the expected keys are missing or the poi list is empty.
 */
package com.gallano.djdriver.entity;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DriverGeo implements Serializable, Cloneable
{
	private static final long serialVersionUID = 3L;

	public String mPosition = "";
	public String mCity = "";
	public String mPositionName = "";
	public String pos = "";
	public String posDetail = "";
	public String mProvince = "";

	public double mLatitude = 0;
	public double mLongitude = 0;

	public long time;

	public String mRadius = "0";
	public int mLocType;

	public double mSpeed;
	public String mDirection;

	public float BDSpeed;

	public int isWaite = 0;
	public int oddNodes = 0;

	/**
	 * Reads result.pois, taking each poi's addr and name. Malformed JSON surfaces as
	 * JSONException.
	 */
	public static DriverGeo initBDWithJson(String jsonStr) throws JSONException, MalformedURLException, ParseException
	{
		JSONObject jo = new JSONObject(jsonStr);
		if (!jo.has("result"))
		{
			return null;
		}

		JSONObject jo2 = jo.getJSONObject("result");
		if (!jo2.has("pois"))
		{
			return null;
		}

		JSONArray jarray = jo2.getJSONArray("pois");
		// Double.MAX_VALUE marks that no poi has been taken yet. It survives the loop only when
		// pois is empty, which leads to the null return.
		double dnearestDis = (double) Double.MAX_VALUE;
		DriverGeo geo = new DriverGeo();
		for (int i = 0; i < jarray.length(); i++)
		{
			JSONObject job = jarray.getJSONObject(i);
			// Distance arrives as a string, and a non-numeric value throws NumberFormatException.
			// Strict less-than keeps the first of equal distances, so distances 35, 12, 12 select
			// the second poi.
			double dDis = Double.valueOf(job.getString("distance"));
			if (dDis < dnearestDis)
			{
				geo.pos = job.getString("addr");
				geo.posDetail = job.getString("name");
				geo.mPosition = job.getString("name") + "-" + job.getString("addr");
				geo.mPositionName = job.getString("name") + "-" + job.getString("addr");
				dnearestDis = dDis;
			}
		}

		if (dnearestDis != (double) Double.MAX_VALUE)
		{
			return geo;
		}
		return null;
	}

	// 获得与高德地图拼接的位置String
	public static DriverGeo initGDWithJson(String jsonStr) throws JSONException, MalformedURLException, ParseException
	{
		JSONObject jo = new JSONObject(jsonStr);
		// Reads the reply only when its status string is exactly "1" and it carries regeocode. The
		// fields then come from regeocode.pois, using address in place of addr.
		if (!jo.has("status") || !jo.optString("status").equals("1") || !jo.has("regeocode"))
		{
			return null;
		}

		JSONObject jo2 = jo.optJSONObject("regeocode");
		if (!jo2.has("pois"))
		{
			return null;
		}

		JSONArray jarray = jo2.getJSONArray("pois");
		double dnearestDis = (double) Double.MAX_VALUE;
		DriverGeo geo = new DriverGeo();
		for (int i = 0; i < jarray.length(); i++)
		{
			JSONObject job = jarray.getJSONObject(i);
			double dDis = Double.valueOf(job.getString("distance"));
			if (dDis < dnearestDis)
			{
				geo.pos = job.getString("address");
				geo.posDetail = job.getString("name");
				geo.mPosition = job.getString("name") + "-" + job.getString("address");
				geo.mPositionName = job.getString("name") + "-" + job.getString("address");
				dnearestDis = dDis;
			}
		}

		if (dnearestDis != (double) Double.MAX_VALUE)
		{
			return geo;
		}
		return null;
	}

}
