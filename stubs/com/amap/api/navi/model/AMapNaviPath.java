/* Stand-in for the AMap navigation SDK's AMapNaviPath: a calculated route (its points and length). */
package com.amap.api.navi.model;

import java.util.Collections;
import java.util.List;

public class AMapNaviPath {
    private final long pathId;
    private final List<NaviLatLng> coords;
    private final int allLength;

    public AMapNaviPath(long pathId, List<NaviLatLng> coords, int allLength) {
        this.pathId = pathId;
        this.coords = Collections.unmodifiableList(coords);
        this.allLength = allLength;
    }

    public long getPathid() { return pathId; }
    public List<NaviLatLng> getCoordList() { return coords; }
    /** Length in metres. */
    public int getAllLength() { return allLength; }
}
