/* Stand-in for the AMap navigation SDK's AMapCalcRouteResult: the outcome of a route calculation. */
package com.amap.api.navi.model;

public class AMapCalcRouteResult {
    private final int errorCode;
    private final int[] routeIds;
    private final String errorDescription;
    private final String errorDetail;

    public AMapCalcRouteResult(int errorCode, int[] routeIds, String errorDescription, String errorDetail) {
        this.errorCode = errorCode;
        this.routeIds = routeIds;
        this.errorDescription = errorDescription;
        this.errorDetail = errorDetail;
    }

    public int getErrorCode() { return errorCode; }
    public int[] getRouteid() { return routeIds; }
    public String getErrorDescription() { return errorDescription; }
    public String getErrorDetail() { return errorDetail; }
}
