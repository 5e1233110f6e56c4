/*
 * Serializable car entry whose two strings start empty and are filled from one JSON object.
 */
package com.gartetia.taxi.core_pc.entity_pc;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One car of the "car" reply's "data" list, under the keys a user's car has in CEUser_PC.
 */
public class CECar_PC implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;

	public String mCarBrand = "";
	public String mCarModel = "";

	public CECar_PC()
	{
	}

	public void initWithJson(JSONObject json_data) throws JSONException, MalformedURLException, ParseException
	{
		// Each key is read only when present, so an absent brand or model keeps "" instead of
		// throwing.
		if (json_data.has("car_brand")) {
			mCarBrand = json_data.getString("car_brand");
		}
		if (json_data.has("car_model")) {
			mCarModel = json_data.getString("car_model");
		}
	}
}
