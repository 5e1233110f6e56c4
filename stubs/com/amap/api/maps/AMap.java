/*
 * Stand-in for the AMap map SDK's AMap: draws nothing; keeps what the app adds (markers,
 * polylines, tile overlays), the camera, the location style and the listeners, so they can be
 * read back. Camera moves are reported to the camera-change listener.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnPolylineClickListener {
        void onPolylineClick(Polyline polyline);
    }

    private final List<Marker> markers = new CopyOnWriteArrayList<>();
    private final List<Polyline> polylines = new CopyOnWriteArrayList<>();
    private final List<TileOverlayOptions> tileOverlays = new CopyOnWriteArrayList<>();
    private final List<OnPolylineClickListener> polylineClickListeners = new CopyOnWriteArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private int nextId;
    private volatile CameraPosition camera = new CameraPosition(new LatLng(0, 0), 10f);
    private boolean myLocationEnabled;
    private MyLocationStyle myLocationStyle;
    private OnMarkerClickListener markerClickListener;
    private OnCameraChangeListener cameraChangeListener;

    public Marker addMarker(MarkerOptions options) {
        Marker m = new Marker("Marker" + newId(), options, markers);
        markers.add(m);
        return m;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline p = new Polyline("Polyline" + newId(), options, polylines);
        polylines.add(p);
        return p;
    }

    /**
     * Returns nothing, where the SDK returns a TileOverlay. The options object is kept as given,
     * so getTileOverlays hands back the same objects.
     */
    public void addTileOverlay(TileOverlayOptions options) {
        tileOverlays.add(options);
    }

    /** Removes everything the app added. */
    public void clear() {
        markers.clear();
        polylines.clear();
        tileOverlays.clear();
    }

    /** Removes everything the app added; the my-location layer is not an overlay here, so it stays either way. */
    public void clear(boolean keepMyLocationOverlay) {
        clear();
    }

    /**
     * Takes zoom and centre as given, without the SDK's clamping of zoom to the map's limits. It
     * calls both camera listeners synchronously, before returning, rather than as the map redraws.
     */
    public void moveCamera(CameraUpdate update) {
        CameraPosition old = camera;
        CameraPosition now = new CameraPosition(
                update.target != null ? update.target : old.target,
                update.zoom != null ? update.zoom : old.zoom);
        camera = now;
        OnCameraChangeListener l = cameraChangeListener;
        if (l != null) {
            l.onCameraChange(now);
            l.onCameraChangeFinish(now);
        }
    }

    public CameraPosition getCameraPosition() { return camera; }

    public UiSettings getUiSettings() { return uiSettings; }

    public void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; }
    public boolean isMyLocationEnabled() { return myLocationEnabled; }
    public void setMyLocationStyle(MyLocationStyle style) { myLocationStyle = style; }
    public MyLocationStyle getMyLocationStyle() { return myLocationStyle; }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) { markerClickListener = listener; }
    public void setOnCameraChangeListener(OnCameraChangeListener listener) { cameraChangeListener = listener; }
    public void addOnPolylineClickListener(OnPolylineClickListener listener) { polylineClickListeners.add(listener); }

    /** The markers the app added and has not removed. */
    public List<Marker> getMapScreenMarkers() { return new ArrayList<>(markers); }
    public List<Polyline> getPolylines() { return new ArrayList<>(polylines); }
    public List<TileOverlayOptions> getTileOverlays() { return new ArrayList<>(tileOverlays); }

    /** A tap on a marker (a run's call): handed to the app's marker listener. */
    public boolean performMarkerClick(Marker marker) {
        OnMarkerClickListener l = markerClickListener;
        return l != null && l.onMarkerClick(marker);
    }

    /** A tap on a polyline (a run's call): handed to the app's polyline listeners. */
    public void performPolylineClick(Polyline polyline) {
        for (OnPolylineClickListener l : polylineClickListeners) l.onPolylineClick(polyline);
    }

    private synchronized int newId() {
        return ++nextId;
    }
}
