/* Stand-in for the AMap search SDK's BusRouteResult: a callback argument the app receives and does not read (no bus or drive search is made). */
package com.amap.api.services.route;

public class BusRouteResult {
}
