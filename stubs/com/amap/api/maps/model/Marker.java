/* Stand-in for the AMap map SDK's Marker: a marker the app added to an AMap, kept by that map. */
package com.amap.api.maps.model;

import java.util.List;

public class Marker {
    private final String id;
    private LatLng position;
    private BitmapDescriptor icon;
    private final List<Marker> owner;

    /** Made by AMap.addMarker; owner is the map's marker list. */
    public Marker(String id, MarkerOptions options, List<Marker> owner) {
        this.id = id;
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.owner = owner;
    }

    public String getId() { return id; }
    public LatLng getPosition() { return position; }
    public void setPosition(LatLng position) { this.position = position; }
    public BitmapDescriptor getIcon() { return icon; }

    public void remove() {
        if (owner != null) owner.remove(this);
    }
}
