/*
 * Stand-in for the Baidu Map SDK's GeoCoder. The app only makes one (newInstance) and never asks it
 * anything, so it holds nothing.
 */
package com.baidu.mapapi.search.geocode;

public class GeoCoder {
    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }
}
