/* Stand-in for the AMap map SDK's HeatmapTileProvider: keeps the points and gradient it was built from. */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class HeatmapTileProvider {
    private final List<LatLng> data;
    private final Gradient gradient;

    private HeatmapTileProvider(Builder b) {
        this.data = Collections.unmodifiableList(new ArrayList<>(b.data));
        this.gradient = b.gradient;
    }

    public List<LatLng> getData() { return data; }
    public Gradient getGradient() { return gradient; }

    public static class Builder {
        private final List<LatLng> data = new ArrayList<>();
        private Gradient gradient;

        public Builder() {
        }

        public Builder data(Collection<LatLng> points) {
            data.clear();
            data.addAll(points);
            return this;
        }

        public Builder gradient(Gradient gradient) {
            this.gradient = gradient;
            return this;
        }

        public HeatmapTileProvider build() {
            return new HeatmapTileProvider(this);
        }
    }
}
