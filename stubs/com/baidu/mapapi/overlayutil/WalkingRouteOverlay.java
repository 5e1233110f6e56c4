/*
 * Stand-in for Baidu's sample WalkingRouteOverlay (com.baidu.mapapi.overlayutil): puts a walking
 * route on a BaiduMap as a line through its points with a marker at its start and its end.
 */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.search.route.WalkingRouteLine;

import java.util.ArrayList;
import java.util.List;

public class WalkingRouteOverlay implements BaiduMap.OnMarkerClickListener {
    private final BaiduMap map;
    private WalkingRouteLine line;
    private final List<Overlay> added = new ArrayList<Overlay>();

    public WalkingRouteOverlay(BaiduMap map) {
        this.map = map;
    }

    public void setData(WalkingRouteLine line) {
        this.line = line;
    }

    public void addToMap() {
        if (map == null || line == null) {
            return;
        }
        added.add(map.addOverlay(new MarkerOptions().position(line.getStarting())));
        added.add(map.addOverlay(new MarkerOptions().position(line.getTerminal())));
        if (line.getPoints().size() >= 2) {
            added.add(map.addOverlay(new PolylineOptions().points(line.getPoints())));
        }
    }

    /** What this overlay put on the map. */
    public List<Overlay> getOverlays() {
        return added;
    }

    /** A tap on one of this route's markers is taken here; others are not. */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return added.contains(marker);
    }
}
