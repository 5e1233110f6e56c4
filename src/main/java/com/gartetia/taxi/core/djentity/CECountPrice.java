/*
 * Carries two values from a JSON object, each set only when its key is present. optBoolean turns a
 * non-boolean "can_screen" into false, and a new instance holds null and false until initWithJson
 * runs.
 */
package com.gartetia.taxi.core.djentity;

import java.net.MalformedURLException;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class CECountPrice extends CEDJBase {

    public String tjpay_tip;
    public boolean can_screen;

    private static final long serialVersionUID = 3L;

    public CECountPrice() {

    }

    public void initWithJson( JSONObject obj )
            throws JSONException, MalformedURLException, ParseException
    {
        if (obj.has("tjpay_tip")) {
            tjpay_tip = (obj.optString("tjpay_tip"));
        }
        if (obj.has("can_screen")) {
            can_screen = (obj.optBoolean("can_screen"));
        }

    }

}
