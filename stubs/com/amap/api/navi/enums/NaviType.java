/* Stand-in for the AMap navigation SDK's NaviType constants. */
package com.amap.api.navi.enums;

public class NaviType {
    /** Real (GPS) navigation; the app's comment gives 1. */
    public static final int GPS = 1;
}
