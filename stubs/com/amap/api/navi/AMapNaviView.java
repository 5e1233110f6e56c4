/*
 * Stand-in for the AMap navigation SDK's AMapNaviView: a plain FrameLayout holding an AMap that
 * keeps what is drawn on it; it keeps the view listener and mode, and reports itself loaded to
 * the listener after onCreate.
 */
package com.amap.api.navi;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.amap.api.maps.AMap;

public class AMapNaviView extends FrameLayout {
    private final AMap map = new AMap();
    private AMapNaviViewListener listener;
    private int naviMode;
    private String state = "new";

    public AMapNaviView(Context context) {
        this(context, null);
    }

    public AMapNaviView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AMapNaviView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // An empty View fills the layout where the real view draws the navigation map.
        addView(new View(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public AMap getMap() { return map; }

    public void setAMapNaviViewListener(AMapNaviViewListener listener) { this.listener = listener; }
    public AMapNaviViewListener getAMapNaviViewListener() { return listener; }

    public void setNaviMode(int mode) { naviMode = mode; }
    public int getNaviMode() { return naviMode; }

    public void onCreate(Bundle savedInstanceState) {
        state = "created";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AMapNaviViewListener l = listener;
                if (l != null && !"destroyed".equals(state)) l.onNaviViewLoaded();
            }
        });
    }

    public void onResume() { state = "resumed"; }
    public void onPause() { state = "paused"; }
    public void onDestroy() { state = "destroyed"; }

    /** The last lifecycle call the app made: new, created, resumed, paused or destroyed. */
    public String getLifecycleState() { return state; }
}
