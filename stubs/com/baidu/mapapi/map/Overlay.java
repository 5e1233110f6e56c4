/* Stand-in for the Baidu Map SDK's Overlay: something added to a BaiduMap (a Marker or a Polyline). */
package com.baidu.mapapi.map;

public abstract class Overlay {
    BaiduMap map;

    /** The map this overlay is on, or null once the map was cleared. */
    public BaiduMap getMap() {
        return map;
    }
}
