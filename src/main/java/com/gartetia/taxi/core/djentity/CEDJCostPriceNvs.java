/*
 * Holds one name/value pair of a cost breakdown; CECostPrice builds one for each element of its
 * "nvs" array. Both fields start null and are set only when their key is present.
 */
package com.gartetia.taxi.core.djentity;

import java.net.MalformedURLException;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class CEDJCostPriceNvs extends CEDJBase {

    public String mName;
    public String mValue;


    private static final long serialVersionUID = 2L;

    public CEDJCostPriceNvs() {
        mName = null;
        mValue = null;
    }

    public void initWithJson( JSONObject obj )
            throws JSONException, MalformedURLException, ParseException
    {
        if (obj.has("name")) {
            mName = (obj.getString("name"));
        }
        if (obj.has("value")) {
            mValue = (obj.getString("value"));
        }

    }

}
