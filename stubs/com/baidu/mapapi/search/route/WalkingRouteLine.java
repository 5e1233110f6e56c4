/* Stand-in for the Baidu Map SDK's WalkingRouteLine: one walking route, its points and length in metres. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class WalkingRouteLine {
    private final List<LatLng> points;
    private final int distance;

    WalkingRouteLine(List<LatLng> points, int distance) {
        this.points = new ArrayList<LatLng>(points);
        this.distance = distance;
    }

    /** The route's points, from start to end. */
    public List<LatLng> getPoints() {
        return points;
    }

    public LatLng getStarting() {
        return points.get(0);
    }

    public LatLng getTerminal() {
        return points.get(points.size() - 1);
    }

    /** Length in metres. */
    public int getDistance() {
        return distance;
    }
}
