/* Stand-in for the AMap map SDK's TileOverlayOptions: keeps its tile provider (a heat map here). */
package com.amap.api.maps.model;

public class TileOverlayOptions {
    private HeatmapTileProvider tileProvider;

    public TileOverlayOptions tileProvider(HeatmapTileProvider provider) {
        this.tileProvider = provider;
        return this;
    }

    public HeatmapTileProvider getTileProvider() { return tileProvider; }
}
