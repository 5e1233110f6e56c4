/* Stand-in for the Baidu Map SDK's OnGetRoutePlanResultListener: where route answers arrive (the app's three kinds). */
package com.baidu.mapapi.search.route;

public interface OnGetRoutePlanResultListener {
    void onGetWalkingRouteResult(WalkingRouteResult result);

    void onGetTransitRouteResult(TransitRouteResult result);

    void onGetDrivingRouteResult(DrivingRouteResult result);
}
