/* Stand-in for the AMap map SDK's AMapException (checked). */
package com.amap.api.maps;

public class AMapException extends Exception {
    public AMapException() {
    }

    public AMapException(String message) {
        super(message);
    }
}
