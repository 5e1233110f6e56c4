/*
 * Packs two coordinates and a travel mode into an Intent for the given activity class and starts
 * it from the calling activity.
 */
package com.amap.navi.a;

import android.app.Activity;
import android.content.Intent;

import com.amap.api.maps.model.LatLng;

/**
 * Starts a route screen (AmapBikeActivity) with the extras it reads: startlat, startlong, endlat,
 * endlong and mode (0 walk, 1 ride, 2 electric bike).
 */
public class a_2 {
    /**
     * start and end must not be null; each latitude and longitude goes as a double extra.
     */
    public static void a(Activity activity, Class<?> target, LatLng start, LatLng end, int mode) {
        Intent intent = new Intent(activity, target);
        intent.putExtra("startlat", start.latitude);
        intent.putExtra("startlong", start.longitude);
        intent.putExtra("endlat", end.latitude);
        intent.putExtra("endlong", end.longitude);
        intent.putExtra("mode", mode);
        activity.startActivity(intent);
    }
}
