/*
 * Parses a pricing payload: notice texts, entries under "qb", an area outline with its centre, and
 * a DjPriceConfig built from the same JSON. Most fields change only when their key is present, so
 * calling initWithJson again keeps earlier values for absent keys. "qb" and "notice" arrive as
 * JSON arrays encoded inside strings and are parsed a second time; each "qb" element goes to
 * CEDJQibu.initWithJson and each "area_points" object to AreaPoint.initWithJson4.
 */
package com.gartetia.taxi.core.djentity;

import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CEDJPrice extends CEDJBase {
    /**
     * Inner rather than static, so each point holds a reference to its CEDJPrice and is created
     * through that instance. Coordinates stay as text.
     */
    public class AreaPoint {
        private String latitude;
        private String longitude;


        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        /**
         * A missing key leaves that coordinate null; no numeric check is made.
         */
        public void initWithJson4(JSONObject json) {
            if (json.has("latitude")) {
                latitude = json.optString("latitude");
            }
            if (json.has("longitude")) {
                longitude = json.optString("longitude");
            }
        }

    }

    private static final long serialVersionUID = 2L;

    public String mCityKey = null;
    public String mHxCost = null;
    public String mHxStep = null;
    public boolean has_ctth;
    public String ctth_notice;
    public String thdt_notice;
    public String qbj_notice;
    public boolean has_thdt;

    public String area_img;
    /**
     * null means "notice" never appeared; an empty list means it appeared with an empty string or
     * an empty array. mArrQibu follows the same rule for "qb".
     */
    public ArrayList<String> mArrNotice;
    public ArrayList<CEDJQibu> mArrQibu;
    /**
     * Replaced by a fresh instance at the end of every initWithJson call, so this initial object
     * only serves until the first parse.
     */
    public DjPriceConfig prices = new DjPriceConfig();

    public String area_center_lat;
    public String area_center_lng;
    public List<AreaPoint> area_points;

    public CEDJPrice() {
        mCityKey = "";
        mArrNotice = null;
        mArrQibu = null;
        mHxCost = "";
        mHxStep = "";
    }

    public List<AreaPoint> getArea_points() {
        return area_points;
    }

    public void setArea_points(List<AreaPoint> area_points) {
        this.area_points = area_points;
    }

    @Override
    public void initWithJson(JSONObject json) throws JSONException, MalformedURLException, ParseException {

        // A guarded read leaves its field untouched when the key is absent; the booleans then keep
        // false on a fresh object or whatever an earlier parse set.
        if (json.has("has_ctth")) {
            has_ctth = json.optBoolean("has_ctth");
        }
        if (json.has("ctth_notice")) {
            ctth_notice = json.optString("ctth_notice");
        }

        if (json.has("thdt_notice")) {
            thdt_notice = json.getString("thdt_notice");
        }

        if (json.has("has_thdt")) {
            has_thdt = json.optBoolean("has_thdt");
        }


        if (json.has("area_img")) {
            area_img = json.getString("area_img");
        }


        if (json.has("qbj_notice")) {
            qbj_notice = json.getString("qbj_notice");
        }

        if (json.has("hxstep")) {
            mHxStep = json.getString("hxstep");
        }
        if (json.has("hxcost")) {
            mHxCost = json.getString("hxcost");
        }
        if (json.has("id")) {
            mCityKey = json.getString("id");
        }
        // The list is created as soon as the key exists, before parsing, so if new JSONArray or a
        // later element throws JSONException, mArrQibu keeps the entries added so far. Example: a
        // value of "[{"price":"10"}]" yields one CEDJQibu whose mQbPrice is "10".
        if (json.has("qb")) {
            mArrQibu = new ArrayList<CEDJQibu>();
            String qibu = json.getString("qb");
            if (qibu.length() > 0) {
                JSONArray ary = new JSONArray(qibu);
                int count = ary.length();
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        CEDJQibu e = new CEDJQibu();
                        e.initWithJson(ary.getJSONObject(i));
                        mArrQibu.add(e);
                    }
                }
            }
        }
        if (json.has("notice")) {
            mArrNotice = new ArrayList<String>();
            String text = json.getString("notice");
            // An empty string skips parsing and leaves an empty list; each element is taken with
            // getString.
            if (text.length() > 0) {
                JSONArray ary = new JSONArray(text);
                int count = ary.length();
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        String line = ary.getString(i);
                        mArrNotice.add(line);
                    }
                }
            }
        }
        // Unlike "qb", "area_points" is a real nested array. If the key holds anything other than
        // an array, optJSONArray returns null and the list stays empty.
        if (json.has("area_points")) {
            area_points = new ArrayList<AreaPoint>();
            JSONArray ary = json.optJSONArray("area_points");
            if (ary != null && ary.length() > 0) {
                for (int i = 0; i < ary.length(); i++) {
                    AreaPoint e = new AreaPoint();
                    // getJSONObject throws when an element isn't an object; points added before it
                    // remain in the list.
                    e.initWithJson4(ary.getJSONObject(i));
                    area_points.add(e);
                }
            }

        }
        if (json.has("area_center")) {
            // A non-object value makes center null and leaves both values unset.
            JSONObject center = json.optJSONObject("area_center");
            if (center != null && center.has("latitude")) {
                area_center_lat = center.getString("latitude");
            }
            if (center != null && center.has("longitude")) {
                area_center_lng = center.getString("longitude");
            }

        }

        // Runs last on every call and always replaces prices, handing DjPriceConfig the whole
        // top-level object rather than a sub-object.
        prices = new DjPriceConfig();
        prices.initWithJson(json);
    }
}
