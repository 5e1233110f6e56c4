/* Stand-in for the AMap search SDK's AMapException (checked) and its success code. */
package com.amap.api.services.core;

public class AMapException extends Exception {
    public static final int CODE_AMAP_SUCCESS = 1000;
    /** Answer to a request that lacks its start or end point. */
    public static final int CODE_AMAP_CLIENT_INVALID_PARAMETER = 1901;

    public AMapException() {
    }

    public AMapException(String message) {
        super(message);
    }
}
