/* Stand-in for the AMap map SDK's Polyline: a line the app added to an AMap, kept by that map. */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class Polyline {
    private final String id;
    private final List<LatLng> points;
    private float width;
    private int color;
    private float zIndex;
    private float transparency = 1f;
    private final List<Polyline> owner;

    /** Made by AMap.addPolyline; owner is the map's polyline list. */
    public Polyline(String id, PolylineOptions options, List<Polyline> owner) {
        this.id = id;
        this.points = new ArrayList<>(options.getPoints());
        this.width = options.getWidth();
        this.color = options.getColor();
        this.owner = owner;
    }

    public String getId() { return id; }
    public List<LatLng> getPoints() { return points; }
    public float getWidth() { return width; }
    public void setWidth(float width) { this.width = width; }
    public int getColor() { return color; }
    public float getZIndex() { return zIndex; }
    public void setZIndex(float zIndex) { this.zIndex = zIndex; }
    public float getTransparency() { return transparency; }
    public void setTransparency(float transparency) { this.transparency = transparency; }

    public void remove() {
        if (owner != null) owner.remove(this);
    }
}
