/*
 * Holds a parking line's title, time and tips as strings read from JSON; each key is copied only
 * when present, so a missing key leaves the empty-string default.
 */
package com.gartetia.taxi.core.djentity;

import java.net.MalformedURLException;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class CEDJParkingLines extends CEDJBase {
    private static final long serialVersionUID = 3;
    public String mTitle = "";
    public String mTime = "";
    public String mTips = "";


    public void initWithJson(JSONObject json) throws JSONException, MalformedURLException, ParseException {

        if (json.has("title"))
            mTitle = json.getString("title");
        if (json.has("time"))
            mTime = json.getString("time");
        if (json.has("tips"))
            mTips = json.getString("tips");

    }
}
