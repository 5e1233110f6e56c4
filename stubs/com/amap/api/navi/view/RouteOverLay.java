/*
 * Stand-in for the AMap navigation SDK's RouteOverLay: puts a navigation path on an AMap as one
 * polyline (plus start and end markers unless hidden), which the map keeps; destroy() takes them off.
 */
package com.amap.api.navi.view;

import android.content.Context;
import android.graphics.Bitmap;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.model.RouteOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public class RouteOverLay {
    private final AMap map;
    private final AMapNaviPath path;
    private Bitmap startBitmap, endBitmap, wayBitmap;
    private RouteOverlayOptions options;
    private boolean showStart = true, showEnd = true, showVia = true;
    private int zIndex;
    private float transparency = 1f;
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Marker> markers = new ArrayList<>();

    /**
     * The context is ignored here.
     */
    public RouteOverLay(AMap map, AMapNaviPath path, Context context) {
        this.map = map;
        this.path = path;
    }

    public void setStartPointBitmap(Bitmap b) { startBitmap = b; }
    public void setEndPointBitmap(Bitmap b) { endBitmap = b; }
    public void setWayPointBitmap(Bitmap b) { wayBitmap = b; }
    public void setRouteOverlayOptions(RouteOverlayOptions options) { this.options = options; }
    public void showStartMarker(boolean show) { showStart = show; }
    public void showEndMarker(boolean show) { showEnd = show; }
    public void showViaMarker(boolean show) { showVia = show; }

    public void addToMap() {
        if (map == null || path == null) return;
        List<LatLng> pts = new ArrayList<>();
        for (NaviLatLng p : path.getCoordList()) pts.add(new LatLng(p.getLatitude(), p.getLongitude()));
        if (pts.isEmpty()) return;
        PolylineOptions po = new PolylineOptions().addAll(pts);
        // Only the line width of the options is used here; their traffic textures are never drawn,
        // where the real overlay colours the route by traffic.
        if (options != null && options.getLineWidth() > 0) po.width(options.getLineWidth());
        Polyline line = map.addPolyline(po);
        line.setZIndex(zIndex);
        line.setTransparency(transparency);
        polylines.add(line);
        if (showStart) markers.add(addMarker(pts.get(0), startBitmap));
        if (showVia) {
            for (int i = 1; i < pts.size() - 1; i++) markers.add(addMarker(pts.get(i), wayBitmap));
        }
        if (showEnd) markers.add(addMarker(pts.get(pts.size() - 1), endBitmap));
    }

    private Marker addMarker(LatLng at, Bitmap icon) {
        MarkerOptions mo = new MarkerOptions().position(at);
        if (icon != null) mo.icon(BitmapDescriptorFactory.fromBitmap(icon));
        return map.addMarker(mo);
    }

    public void destroy() {
        for (Polyline p : polylines) p.remove();
        for (Marker m : markers) m.remove();
        polylines.clear();
        markers.clear();
    }

    public void setZindex(int zIndex) {
        this.zIndex = zIndex;
        for (Polyline p : polylines) p.setZIndex(zIndex);
    }

    public void setTransparency(float transparency) {
        this.transparency = transparency;
        for (Polyline p : polylines) p.setTransparency(transparency);
    }

    public List<String> getPolylineIdList() {
        List<String> ids = new ArrayList<>();
        for (Polyline p : polylines) ids.add(p.getId());
        return ids;
    }

    public AMapNaviPath getAMapNaviPath() { return path; }
}
