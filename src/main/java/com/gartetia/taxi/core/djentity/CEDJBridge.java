/*
 * Holds an image reference and a link read from the "img" and "link" keys of a JSON object. A
 * missing key leaves its field unchanged, which is null on a new instance.
 */
package com.gartetia.taxi.core.djentity;

import java.net.MalformedURLException;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class CEDJBridge extends CEDJBase {

    public String img;
    public String link;


    private static final long serialVersionUID = 3L;

    public CEDJBridge() {

    }

    public void initWithJson( JSONObject obj )
            throws JSONException, MalformedURLException, ParseException
    {
        if (obj.has("img")) {
            img = (obj.getString("img"));
        }
        if (obj.has("link")) {
            link = (obj.getString("link"));
        }

    }

}
