/*
 * Holds a taxi's and a user's coordinates, distances and place labels, plus an audio value and a
 * message, parsed from JSON by initWithJson. Numeric values arrive as text and go through
 * Double.parseDouble. A missing key or empty text leaves the field at its previous value, which is
 * 0 or "" on a new instance.
 */
package com.gartetia.taxi.core.djentity;

import java.net.MalformedURLException;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class CEDJInfo extends CEDJBase {

    public double mTaxiLatitude;
    public double mTaxiLongitude;
    public String mTaxiPos;
    public double mTaxiDistance;
    public double mUserLatitude;
    public double mUserLongitude;
    public String mUserPos;
    public double mUserDistance;
    public String mUserAudio;
    public String mUserMsg;


    private static final long serialVersionUID = 2L;

    public CEDJInfo() {
        mTaxiLatitude = 0;
        mTaxiLongitude = 0;
        mTaxiPos = "";
        mTaxiDistance = 0;
        mUserLatitude = 0;
        mUserLongitude = 0;
        mUserPos = "";
        mUserDistance = 0;
        mUserAudio = "";
        mUserMsg = "";
    }

    public void initWithJson( JSONObject obj )
            throws JSONException, MalformedURLException, ParseException
    {
        // The taxi coordinates accept two keys, and "latitude" wins whenever it is present. For
        // example, {"latitude":"","taxi_lat":"30.5"} leaves mTaxiLatitude unchanged, because the
        // empty first key blocks the fallback.
        String strTmp = null;
        if (obj.has("latitude")) {
            strTmp = obj.getString("latitude");
        } else if (obj.has("taxi_lat")){
            strTmp = obj.getString("taxi_lat");
        }
        if ( strTmp != null && (strTmp.length() > 0) ) {
            mTaxiLatitude = Double.parseDouble(strTmp);
        }
        // Resetting before each key ensures a value left from the previous key is never parsed
        // into the next field.
        strTmp = null;
        if (obj.has("longitude")) {
            strTmp = obj.getString("longitude");
        } else if (obj.has("taxi_lng")){
            strTmp = obj.getString("taxi_lng");
        }
        if ( strTmp != null && (strTmp.length() > 0) ) {
            mTaxiLongitude = Double.parseDouble(strTmp);
        }

        strTmp = null;
        if (obj.has("taxi_distance")) {
            strTmp = (obj.getString("taxi_distance"));
        }
        if ((strTmp != null) && (strTmp.length() > 0)) {
            // Non-numeric text such as "n/a" throws NumberFormatException here, ending the parse
            // with the earlier fields already set.
            mTaxiDistance = Double.parseDouble(strTmp);
        }
        if (obj.has("taxi_pos")) {
            mTaxiPos = (obj.getString("taxi_pos"));
        }
        strTmp = null;
        if (obj.has("user_distance")) {
            strTmp = (obj.getString("user_distance"));
        }
        if ((strTmp != null) && (strTmp.length() > 0)) {
            mUserDistance = Double.parseDouble(strTmp);
        }
        strTmp = null;
        if (obj.has("user_lat")) {
            strTmp = (obj.getString("user_lat"));
        }
        if ((strTmp != null) && (strTmp.length() > 0)) {
            mUserLatitude = Double.parseDouble(strTmp);
        }
        strTmp = null;
        if (obj.has("user_lng")) {
            strTmp = (obj.getString("user_lng"));
        }
        if ((strTmp != null) && (strTmp.length() > 0)) {
            mUserLongitude = Double.parseDouble(strTmp);
        }
        if (obj.has("user_pos")) {
            mUserPos = (obj.getString("user_pos"));
        }
        if (obj.has("audio")) {
            mUserAudio = (obj.getString("audio"));
        }
        if (obj.has("msg")) {
            mUserMsg = (obj.getString("msg"));
        }

    }

}
