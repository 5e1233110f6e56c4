/* Stand-in for the AMap search SDK's WalkPath: a walking path as its points and length. */
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.Collections;
import java.util.List;

public class WalkPath {
    private final List<LatLonPoint> polyline;
    private final float distance;

    public WalkPath(List<LatLonPoint> polyline, float distance) {
        this.polyline = Collections.unmodifiableList(polyline);
        this.distance = distance;
    }

    /** The path's points, start to end. */
    public List<LatLonPoint> getPolyline() { return polyline; }
    /** Length in metres. */
    public float getDistance() { return distance; }
}
