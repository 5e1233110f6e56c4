/* Stand-in for the AMap map SDK's MyLocationStyle: keeps the settings the app makes. */
package com.amap.api.maps.model;

public class MyLocationStyle {
    private long interval = 1000;
    private int myLocationType;

    public MyLocationStyle interval(long interval) { this.interval = interval; return this; }
    public MyLocationStyle myLocationType(int type) { this.myLocationType = type; return this; }
    public long getInterval() { return interval; }
    public int getMyLocationType() { return myLocationType; }
}
