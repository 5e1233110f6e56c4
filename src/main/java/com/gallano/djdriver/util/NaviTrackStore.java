/*
 * Saves a navigation track as a JSON array in a private SharedPreferences file and reads it back
 * into LocationPoints. It also reads one boolean flag from a second file. Each preferences object
 * is created on first use and cached in a static field, so later calls reuse it whatever Context
 * they pass. Each point is stored as an object with keys a, o and t for latitude, longitude and
 * timestamp.
 */
package com.gallano.djdriver.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.gallano.djdriver.entity.LocationPoint;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NaviTrackStore {

    private static SharedPreferences reportPrefs;
    private static SharedPreferences distancePrefs;

    private static SharedPreferences getDistancePrefs(Context context) {
        if (distancePrefs == null) {
            distancePrefs = context.getSharedPreferences("zs_self_report_distances", Context.MODE_PRIVATE);
        }
        return distancePrefs;
    }

    /**
     * The flag comes from the report file, not from the file that holds the track.
     */
    public static boolean isPaiJianNavi(Context context) {
        reportPrefs = getReportPrefs(context);
        return reportPrefs.getBoolean("IsPaiJianNavi", false);
    }


    public static ArrayList<LocationPoint> loadNaviTrack(Context context) {
        distancePrefs = getDistancePrefs(context);
        ArrayList<LocationPoint> points = new ArrayList<>();
        String allStr = distancePrefs.getString("NaviTrack", "");
        if (!TextUtils.isEmpty(allStr)) {
            try {
                JSONArray pointsArray = new JSONArray(allStr);
                for (int i = 0; i < pointsArray.length(); i++) {
                    JSONObject pointObj = pointsArray.getJSONObject(i);
                    LocationPoint point = new LocationPoint();
                    // optDouble and optLong don't throw on a missing key: the coordinates become
                    // NaN and the timestamp becomes 0.
                    point.latitude = pointObj.optDouble("a");
                    point.longitude = pointObj.optDouble("o");
                    point.timestamp = pointObj.optLong("t");
                    points.add(point);
                }
            } catch (Exception e) {
                // A bad entry stops parsing, but the points read before it are still returned.
                e.printStackTrace();
            }
        }
        return points;
    }

    private static SharedPreferences getReportPrefs(Context context) {
        if (reportPrefs == null) {
            reportPrefs = context.getSharedPreferences("zs_self_report", Context.MODE_PRIVATE);
        }
        return reportPrefs;
    }

    public static void saveNaviTrack(Context context, List<LocationPoint> points) {
        distancePrefs = getDistancePrefs(context);
        SharedPreferences.Editor editor = distancePrefs.edit();
        JSONArray pointsArray = new JSONArray();
        try {
            for (int i = 0; i < points.size(); i++) {
                LocationPoint point = points.get(i);
                JSONObject pointObj = new JSONObject();
                pointObj.put("a", point.latitude);
                pointObj.put("o", point.longitude);
                pointObj.put("t", point.timestamp);
                pointsArray.put(i, pointObj);
            }
        } catch (Exception e) {
            // A failure while building stops the loop, and the points already added are still
            // saved below.
            e.printStackTrace();
        }
        // An empty list is stored as an empty string, which loadNaviTrack reads as no track.
        if (points.size() == 0) {
            editor.putString("NaviTrack", "");
            editor.commit();
        } else {
            try {
                editor.putString("NaviTrack", pointsArray.toString());
                editor.commit();
            } catch (Error e) {
                e.printStackTrace();
            }
        }

    }
}
