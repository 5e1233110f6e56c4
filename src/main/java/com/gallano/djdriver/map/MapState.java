/*
 * A plain mutable holder with no logic; callers read and write its public fields directly.
 */
package com.gallano.djdriver.map;

/**
 * 地图页的状态：接驾中、选中的站点、地图中心点。
 */
public class MapState {
    public boolean pickingUp;
    public boolean stationSelected;
    public double stationLat;
    public double stationLng;
    public double latitude;
    public double longitude;
}
