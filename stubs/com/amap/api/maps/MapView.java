/* Stand-in for the AMap map SDK's MapView: a plain FrameLayout (one empty child as the map surface) holding an AMap that keeps what the app adds. */
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final AMap map = new AMap();
    private String state = "new";

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addView(new View(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public AMap getMap() { return map; }

    public void onCreate(Bundle savedInstanceState) { state = "created"; }
    public void onResume() { state = "resumed"; }
    public void onPause() { state = "paused"; }
    public void onDestroy() { state = "destroyed"; }
    /**
     * Saves nothing into outState, where the SDK's MapView keeps its map state there.
     */
    public void onSaveInstanceState(Bundle outState) { }

    /** The last lifecycle call the app made: new, created, resumed, paused or destroyed. */
    public String getLifecycleState() { return state; }
}
