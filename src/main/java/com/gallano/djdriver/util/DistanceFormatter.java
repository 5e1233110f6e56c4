/*
 * Turns tracks and metre values into kilometre strings. Point lists of mixed types are first
 * normalised by toLocationPoints into LocationPoint objects and then handed to TrackHelper, which
 * does the summing and formatting. Plain metre values are divided by 1000 and formatted here. The
 * baseKm variant parses TrackHelper's string back into a number to add an offset, so it depends on
 * that string being parseable.
 */
package com.gallano.djdriver.util;

import android.content.Context;

import com.gallano.djdriver.entity.DrivingLocDataC;
import com.gallano.djdriver.entity.LocationPoint;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Kilometre strings for the navigation and track screens. Track lists may hold any point type with
 * public latitude/longitude fields (LocationPoint, DrivingLocDataC, the report screens' route
 * points); the sums are those of TrackHelper.
 */
public class DistanceFormatter {

    /** Length of the track in km with decimals places, e.g. 1534 m with 3 gives "1.534". */
    public static String format(List<?> points, int decimals) {
        // Null and unrecognised entries are dropped before summing, so a null list is passed on as
        // an empty one.
        return TrackHelper.formatTrackDistance(toLocationPoints(points), decimals);
    }

    /** A distance in metres given as text, in km with decimals places; unreadable text counts as 0. */
    public static String format(String metres, int decimals) {
        double m = 0;
        try {
            // Null, blank and non-numeric text all become 0, so "abc" with 2 decimals gives
            // "0.00". Surrounding spaces are trimmed before parsing.
            if (metres != null && metres.trim().length() > 0) {
                m = Double.parseDouble(metres.trim());
            }
        } catch (NumberFormatException e) {
            m = 0;
        }
        return format(m, decimals);
    }

    /** A distance in metres in km with decimals places. */
    public static String format(double metres, int decimals) {
        // The pattern is built at run time: decimals 2 gives "%.2f", so 1534 m becomes "1.53".
        // Without a Locale, String.format uses the default locale for the decimal separator. A
        // negative decimals makes an invalid pattern, and String.format throws.
        return String.format("%." + decimals + "f", metres / 1000);
    }

    /** Length of the track in km (two decimals) with the configured mileage correction. */
    public static String format(Context context, List<?> points) {
        return TrackHelper.formatDistanceWithExtra(context, toLocationPoints(points), false);
    }

    /** As format(context, points), plus baseKm kilometres already driven before this track. */
    public static String format(Context context, List<?> points, double baseKm) {
        String km = format(context, points);
        // A zero baseKm returns TrackHelper's string untouched, keeping its exact formatting.
        if (baseKm == 0) {
            return km;
        }
        double total = baseKm;
        try {
            // If km does not parse as a number, only baseKm is counted. Otherwise, for example,
            // baseKm 3.5 and "1.25" give "4.75".
            total += Double.parseDouble(km);
        } catch (NumberFormatException ignored) {
        }
        return String.format("%.2f", total);
    }

    /**
     * LocationPoint entries are added as the same objects, not copies. DrivingLocDataC is
     * converted with its time as the timestamp. Any other object goes through reflection, and
     * nulls and unusable objects are skipped. The result is never null.
     */
    static ArrayList<LocationPoint> toLocationPoints(List<?> points) {
        ArrayList<LocationPoint> out = new ArrayList<LocationPoint>();
        if (points == null) {
            return out;
        }
        for (Object o : points) {
            if (o instanceof LocationPoint) {
                out.add((LocationPoint) o);
            } else if (o instanceof DrivingLocDataC) {
                DrivingLocDataC d = (DrivingLocDataC) o;
                LocationPoint p = new LocationPoint();
                p.latitude = d.latitude;
                p.longitude = d.longitude;
                p.timestamp = d.time;
                out.add(p);
            } else if (o != null) {
                // Reflected points get no timestamp, so it keeps LocationPoint's default.
                LocationPoint p = fromFields(o);
                if (p != null) {
                    out.add(p);
                }
            }
        }
        return out;
    }

    /**
     * getField finds public fields named latitude and longitude, inherited ones included. Their
     * values must be Number instances, such as a boxed double or float. A missing field, a null or
     * non-numeric value, or an access failure returns null, so the caller skips the point.
     */
    private static LocationPoint fromFields(Object o) {
        try {
            Field lat = o.getClass().getField("latitude");
            Field lng = o.getClass().getField("longitude");
            LocationPoint p = new LocationPoint();
            p.latitude = ((Number) lat.get(o)).doubleValue();
            p.longitude = ((Number) lng.get(o)).doubleValue();
            return p;
        } catch (Exception e) {
            return null;
        }
    }
}
