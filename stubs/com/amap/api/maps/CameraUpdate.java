/* Stand-in for the AMap map SDK's CameraUpdate: a new zoom and/or centre for a map. */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class CameraUpdate {
    final LatLng target;   // null: keep the centre
    final Float zoom;      // null: keep the zoom

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public LatLng getTarget() { return target; }
    public Float getZoom() { return zoom; }
}
