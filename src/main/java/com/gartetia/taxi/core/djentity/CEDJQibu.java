/*
 * Holds one entry of the "qb" array in a CEDJPrice as six text values, all starting as "".
 * initWithJson sets a field only when its key exists, so absent keys keep "" or a value from an
 * earlier call.
 */
package com.gartetia.taxi.core.djentity;

import java.net.MalformedURLException;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class CEDJQibu extends CEDJBase {
    private static final long serialVersionUID = 2L;

    public String mQbTime = null;
    public String mQbPrice = null;
    public String mQbCost = "";
    public String mQbStep = "";
    public String thdt_price = "";
    public String ctth_price = "";

    /**
     * Turns the null initializers of mQbTime and mQbPrice into ""; ctth_price keeps "" from its
     * own initializer.
     */
    public CEDJQibu() {
        mQbTime = "";
        mQbPrice = "";
        mQbCost = "";
        mQbStep = "";
        thdt_price = "";
    }

    @Override
    public void initWithJson(JSONObject json) throws JSONException, MalformedURLException, ParseException {
        if (json.has("thdt_price")) {
            thdt_price = json.getString("thdt_price");
        }
        if (json.has("ctth_price")) {
            ctth_price = json.optString("ctth_price");
        }
        if (json.has("time")) {
            mQbTime = json.getString("time");
        }
        if (json.has("price")) {
            mQbPrice = json.getString("price");
        }
        if (json.has("qbcost")) {
            mQbCost = json.getString("qbcost");
        }
        if (json.has("qbstep")) {
            mQbStep = json.getString("qbstep");
        }
    }

}
