/*
 * Decides whether a location lies inside a polygon given as a list of vertices. isInsideFence
 * turns each vertex into latitude and longitude through coordinates, skipping unknown kinds, and
 * stores longitude as x and latitude as y. It passes these arrays to contains, which checks first
 * whether the point lies on an edge and then runs the even-odd crossing test.
 */
package com.gallano.djdriver.util;

import android.content.Context;

import com.amap.api.maps.model.LatLng;
import com.gallano.djdriver.entity.LocationPoint;
import com.gartetia.taxi.core.djentity.DjPriceConfig;

import java.util.List;

/**
 * Point-in-polygon test for the service fence and the fare zone (out_region_points). The polygon
 * is the list of vertices in order (closed implicitly); longitude is x and latitude is y. Vertices
 * may be DjPriceConfig.LatLngPoint, AMap LatLng or LocationPoint.
 */
public class PointInPolygonChecker {

    /**
     * Tolerance for the on-edge test, used for both the cross product and the bounding box.
     */
    private static final double EPS = 1e-9;

    /**
     * Whether point lies inside fence. onEdgeInside decides a point exactly on an edge or vertex.
     * A fence of fewer than three vertices, or a null point, contains nothing.
     */
    public static boolean isInsideFence(boolean onEdgeInside, Context context, List<?> fence, LocationPoint point) {
        // The size is checked on the raw list here and again after unknown vertices are dropped.
        if (fence == null || point == null || fence.size() < 3) {
            return false;
        }
        int n = fence.size();
        double[] xs = new double[n];
        double[] ys = new double[n];
        int count = 0;
        for (Object o : fence) {
            double[] c = coordinates(o);
            if (c == null) {
                continue;
            }
            // coordinates returns {lat, lng}, so index 0 goes to y and index 1 to x.
            ys[count] = c[0];
            xs[count] = c[1];
            count++;
        }
        if (count < 3) {
            return false;
        }
        return contains(xs, ys, count, point.longitude, point.latitude, onEdgeInside);
    }

    /** Crossing-number test on the first n vertices (xs[i], ys[i]). */
    public static boolean contains(double[] xs, double[] ys, int n, double x, double y, boolean onEdgeInside) {
        boolean inside = false;
        // j trails i by one, so each pass looks at the edge from vertex j to vertex i, starting
        // with the closing edge from the last vertex to the first.
        for (int i = 0, j = n - 1; i < n; j = i++) {
            double xi = xs[i], yi = ys[i], xj = xs[j], yj = ys[j];
            // The edge check comes before the crossing test, so a point on any edge returns
            // onEdgeInside at once, whatever the parity so far.
            if (onSegment(xi, yi, xj, yj, x, y)) {
                return onEdgeInside;
            }
            // Only edges that straddle the horizontal line through y count. The half-open
            // comparison counts a vertex exactly at height y once and skips horizontal edges,
            // which also avoids dividing by zero below.
            if ((yi > y) != (yj > y)) {
                // This is the x of the edge at height y. For the edge (0,0)-(2,2) and y = 1,
                // crossX = 1, so a point at x = 0.5 toggles inside.
                double crossX = (xj - xi) * (y - yi) / (yj - yi) + xi;
                if (x < crossX) {
                    inside = !inside;
                }
            }
        }
        return inside;
    }

    private static boolean onSegment(double x1, double y1, double x2, double y2, double x, double y) {
        // A cross product of zero means the point is collinear with the edge. The box check below
        // then limits that to the segment itself.
        double cross = (x2 - x1) * (y - y1) - (y2 - y1) * (x - x1);
        if (Math.abs(cross) > EPS) {
            return false;
        }
        return x >= Math.min(x1, x2) - EPS && x <= Math.max(x1, x2) + EPS
                && y >= Math.min(y1, y2) - EPS && y <= Math.max(y1, y2) + EPS;
    }

    /** {latitude, longitude} of a vertex, or null for an unknown kind. */
    private static double[] coordinates(Object o) {
        if (o instanceof DjPriceConfig.LatLngPoint) {
            DjPriceConfig.LatLngPoint p = (DjPriceConfig.LatLngPoint) o;
            return new double[]{p.lat, p.lng};
        }
        if (o instanceof LatLng) {
            LatLng p = (LatLng) o;
            return new double[]{p.latitude, p.longitude};
        }
        if (o instanceof LocationPoint) {
            LocationPoint p = (LocationPoint) o;
            return new double[]{p.latitude, p.longitude};
        }
        return null;
    }
}
