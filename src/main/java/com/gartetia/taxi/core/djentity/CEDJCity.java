/*
 * Holds a city's name, price key, letter and two identifiers, read from a JSON object. Every field
 * starts as "" and most change only when their key is present.
 */
package com.gartetia.taxi.core.djentity;

import java.net.MalformedURLException;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class CEDJCity extends CEDJBase {

    public String mName;
    public String mPriceKey;
    public String mLetter;
    public String id;
    public String city_id;


    private static final long serialVersionUID = 2L;

    public CEDJCity() {
        mName = "";
        mPriceKey = "";
        mLetter = "";
        id = "";
        city_id = "";
    }

    public void initWithJson( JSONObject obj )
            throws JSONException, MalformedURLException, ParseException
    {
        if (obj.has("name")) {
            mName = (obj.getString("name"));
        }
        // Both mPriceKey and mLetter come from "price", so after a parse where that key is present
        // they always hold the same text.
        if (obj.has("price")) {
            mPriceKey = (obj.getString("price"));
        }
        if (obj.has("city_id")) {
            city_id = obj.optString("city_id");
        }
        if (obj.has("price")) {
            mLetter = (obj.getString("price"));
        }
        // Assigned on every call: a missing "id" resets the field to the optString fallback "".
        id = obj.optString("id");

    }

}
