/* Stand-in for the Baidu Map SDK's PolylineOptions: the points, width and colour of a line to add. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class PolylineOptions extends OverlayOptions {
    private List<LatLng> points;
    private int width = 5;
    private int color = 0xFF000000;

    public PolylineOptions() {
    }

    public PolylineOptions width(int width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions points(List<LatLng> points) {
        this.points = points;
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    @Override
    Overlay createOverlay() {
        // The app's callers draw a line only from two points on.
        if (points == null || points.size() < 2) {
            throw new IllegalArgumentException("a polyline needs at least two points");
        }
        return new Polyline(points, width, color);
    }
}
