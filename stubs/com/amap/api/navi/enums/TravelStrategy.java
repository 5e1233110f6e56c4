/* Stand-in for the AMap navigation SDK's TravelStrategy. */
package com.amap.api.navi.enums;

public enum TravelStrategy {
    MULTIPLE
}
