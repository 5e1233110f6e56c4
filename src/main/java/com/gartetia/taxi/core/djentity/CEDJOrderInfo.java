/*
 * Groups an order with its info, partner, user and parking lines, parsing each nested JSON object
 * into the matching record. The constructor creates empty records up front, so initWithJson can
 * fill them in place and callers can read them even when a key is absent. Only mLines stays null
 * until "lines" appears.
 */
package com.gartetia.taxi.core.djentity;

import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CEDJOrderInfo extends CEDJBase {

    public CEDJOrder mOrder;
    public CEDJInfo mInfo;
    public CEDJPartner mPartner;
    public CEDJUser mUser;

    public ArrayList<CEDJParkingLines> mLines;

    private static final long serialVersionUID = 3L;

    public CEDJOrderInfo() {
        mOrder = new CEDJOrder();
        mInfo = new CEDJInfo();
        mPartner = new CEDJPartner();
        mUser = new CEDJUser();
        mLines = null;
    }

    /**
     * Nested records are updated in place rather than replaced, so a second call merges into the
     * values left by the first.
     */
    public void initWithJson( JSONObject obj )
            throws JSONException, MalformedURLException, ParseException
    {
        if (obj.has("order")) {
            JSONObject orderObj = obj.getJSONObject("order");
            mOrder.initWithJson(orderObj);
        }
        if (obj.has("info")) {
            JSONObject partnerObj = obj.getJSONObject("info");
            mInfo.initWithJson(partnerObj);
        }
        if (obj.has("partner")) {
            JSONObject gpsObj = obj.getJSONObject("partner");
            mPartner.initWithJson(gpsObj);
        }
        if (obj.has("user")) {
            JSONObject userObj = obj.getJSONObject("user");
            mUser.initWithJson(userObj);
        }

        // As with "nvs" in CECostPrice, the list is replaced whenever the key is present. Empty
        // text gives an empty list, and each array element must be a JSON object.
        if (obj.has("lines")) {
            mLines = new ArrayList<CEDJParkingLines>();
            String strTmp = obj.getString("lines");
            if (strTmp.length() > 0) {
                JSONArray jsonArray = new JSONArray(strTmp);
                int count = jsonArray.length();
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        JSONObject tmpJson = jsonArray.getJSONObject(i);
                        CEDJParkingLines tmpVal = new CEDJParkingLines();
                        tmpVal.initWithJson(tmpJson);
                        mLines.add(tmpVal);
                    }
                }
            }
        }

    }

}
