/* Stand-in for the AMap navigation SDK's AmapNaviPage (its built-in route screen, which is never shown here). */
package com.amap.api.navi;

public class AmapNaviPage {
    private static final AmapNaviPage INSTANCE = new AmapNaviPage();
    private int exitCount;

    public static AmapNaviPage getInstance() { return INSTANCE; }

    /** There is no route screen to close; the calls are counted. */
    public void exitRouteActivity() { exitCount++; }

    public int getExitCount() { return exitCount; }
}
