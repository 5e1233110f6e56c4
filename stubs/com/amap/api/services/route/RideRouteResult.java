/* Stand-in for the AMap search SDK's RideRouteResult: the paths found and the request's start and end. */
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class RideRouteResult {
    private final RouteSearch.RideRouteQuery query;
    private final List<RidePath> paths;

    RideRouteResult(RouteSearch.RideRouteQuery query, List<RidePath> paths) {
        this.query = query;
        this.paths = paths;
    }

    public RouteSearch.RideRouteQuery getRideQuery() { return query; }
    public List<RidePath> getPaths() { return paths; }
    public LatLonPoint getStartPos() { return query.getFromAndTo().getFrom(); }
    public LatLonPoint getTargetPos() { return query.getFromAndTo().getTo(); }
}
