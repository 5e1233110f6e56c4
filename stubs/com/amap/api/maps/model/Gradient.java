/* Stand-in for the AMap map SDK's heat-map Gradient: keeps its colours and start points. */
package com.amap.api.maps.model;

public class Gradient {
    private final int[] colors;
    private final float[] startPoints;

    public Gradient(int[] colors, float[] startPoints) {
        this.colors = colors.clone();
        this.startPoints = startPoints.clone();
    }

    public int[] getColors() { return colors.clone(); }
    public float[] getStartPoints() { return startPoints.clone(); }
}
