/*
 * Holds one lazily created Tracker shared by every caller; getInstance is synchronized, so
 * concurrent first calls still create a single instance.
 */
package com.gartetia.taxi.core;

public class Tracker {
    private static Tracker instance;

    public static synchronized Tracker getInstance() {
        if (instance == null) {
            instance = new Tracker();
        }
        return instance;
    }

    public void logRequest(String message, String url, boolean rsa) {
    }

    public void logResponse(String message, String url) {
    }

}
