/* Stand-in for the Baidu Map SDK's WalkingRouteResult: the answer to a walking-route request. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class WalkingRouteResult extends SearchResult {
    private final List<WalkingRouteLine> routeLines;

    WalkingRouteResult(ERRORNO error, List<WalkingRouteLine> routeLines) {
        super(error);
        this.routeLines = routeLines;
    }

    /** The routes found, or null when none was. */
    public List<WalkingRouteLine> getRouteLines() {
        return routeLines;
    }
}
