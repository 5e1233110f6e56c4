/*
 * Stand-in for the route-overlay helper (mapkit.route.overlay) the app's AMap screens use: the common
 * part of WalkRouteOverlay and RideRouteOverlay. It puts a route on an AMap as a start marker, an end
 * marker and a line through the path's points, and can take them off again.
 */
package mapkit.route.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class RouteOverlay {
    protected final Context context;
    protected final AMap map;
    private final LatLonPoint start;
    private final LatLonPoint end;
    private final List<LatLonPoint> pathPoints;
    private final int lineColor;
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();

    RouteOverlay(Context context, AMap map, List<LatLonPoint> pathPoints, LatLonPoint start, LatLonPoint end,
            int lineColor) {
        this.context = context;
        this.map = map;
        this.pathPoints = pathPoints != null ? pathPoints : new ArrayList<LatLonPoint>();
        this.start = start;
        this.end = end;
        this.lineColor = lineColor;
    }

    /** The route from start to end: the start, the path's points, the end. */
    private List<LatLng> routePoints() {
        List<LatLng> points = new ArrayList<LatLng>();
        if (start != null) {
            points.add(toLatLng(start));
        }
        for (LatLonPoint p : pathPoints) {
            LatLng ll = toLatLng(p);
            if (points.isEmpty() || !points.get(points.size() - 1).equals(ll)) {
                points.add(ll);
            }
        }
        if (end != null) {
            LatLng ll = toLatLng(end);
            if (points.isEmpty() || !points.get(points.size() - 1).equals(ll)) {
                points.add(ll);
            }
        }
        return points;
    }

    public void addToMap() {
        if (start != null) {
            markers.add(map.addMarker(new MarkerOptions().position(toLatLng(start))));
        }
        if (end != null) {
            markers.add(map.addMarker(new MarkerOptions().position(toLatLng(end))));
        }
        List<LatLng> points = routePoints();
        if (points.size() >= 2) {
            polylines.add(map.addPolyline(new PolylineOptions().addAll(points).width(18).color(lineColor)));
        }
    }

    /** Takes off the map what this overlay put on it. */
    public void removeFromMap() {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
        for (Polyline polyline : polylines) {
            polyline.remove();
        }
        polylines.clear();
    }

    /** Centres the camera on the route, at the largest zoom that shows all of it. */
    public void zoomToSpan() {
        List<LatLng> points = routePoints();
        if (points.isEmpty()) {
            return;
        }
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        for (LatLng p : points) {
            minLat = Math.min(minLat, p.latitude);
            maxLat = Math.max(maxLat, p.latitude);
            minLng = Math.min(minLng, p.longitude);
            maxLng = Math.max(maxLng, p.longitude);
        }
        LatLng centre = new LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2);
        // At zoom z the world's 360 degrees span 2^z tiles; keep the route within about one tile.
        double span = Math.max(maxLat - minLat, maxLng - minLng);
        float zoom = 19f;
        if (span > 0) {
            zoom = (float) Math.max(3, Math.min(19, Math.floor(Math.log(360 / span) / Math.log(2))));
        }
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(centre, zoom));
    }

    private static LatLng toLatLng(LatLonPoint p) {
        return new LatLng(p.getLatitude(), p.getLongitude());
    }
}
