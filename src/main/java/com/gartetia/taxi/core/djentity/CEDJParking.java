/*
 * Holds a parking spot's id, coordinates, name and code, all kept as text from a JSON object, so
 * no number parsing happens here. Each field starts as "" and changes only when its key is
 * present.
 */
package com.gartetia.taxi.core.djentity;

import java.net.MalformedURLException;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class CEDJParking extends CEDJBase {

    public String mId;
    public String mLng;
    public String mLat;
    public String mName;
    public String mCode;


    private static final long serialVersionUID = 2L;

    public CEDJParking() {
        mId = "";
        mLng = "";
        mLat = "";
        mName = "";
        mCode = "";
    }

    public void initWithJson( JSONObject obj )
            throws JSONException, MalformedURLException, ParseException
    {
        if (obj.has("id")) {
            mId = (obj.getString("id"));
        }
        if (obj.has("lat")) {
            mLat = (obj.getString("lat"));
        }
        if (obj.has("lng")) {
            mLng = (obj.getString("lng"));
        }
        if (obj.has("name")) {
            mName = (obj.getString("name"));
        }
        if (obj.has("code")) {
            mCode = (obj.getString("code"));
        }

    }

}
