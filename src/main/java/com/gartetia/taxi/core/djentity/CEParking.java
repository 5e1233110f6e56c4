/*
 * Reads six text fields (id, code, name, lat, lng, address) from JSON; every call overwrites all
 * six, using "" for any missing key.
 */
package com.gartetia.taxi.core.djentity;

import org.json.JSONObject;

public class CEParking extends CEDJBase {
    private static final long serialVersionUID = 3L;

    public String id = "";
    public String code = "";
    public String name = "";
    public String lat = "";
    public String lng = "";
    public String address = "";


    @Override
    public void initWithJson(JSONObject json) throws Exception {
        id = json.optString("id");
        name = json.optString("name");
        code = json.optString("code");
        lat = json.optString("lat");
        lng = json.optString("lng");
        address = json.optString("address");
    }
}
