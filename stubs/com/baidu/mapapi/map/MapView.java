/* Stand-in for the Baidu Map SDK's MapView: a plain FrameLayout holding a BaiduMap that keeps what the app adds. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap();
    private boolean resumed;
    private boolean destroyed;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void onDestroy() {
        resumed = false;
        destroyed = true;
        map.clear();
    }

    /** Whether the app's lifecycle calls left the map resumed. */
    public boolean isMapResumed() {
        return resumed;
    }

    public boolean isMapDestroyed() {
        return destroyed;
    }
}
