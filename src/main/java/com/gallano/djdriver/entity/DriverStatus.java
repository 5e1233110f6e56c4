/*
 * Holds the four driver state names as plain String constants.
 */
package com.gallano.djdriver.entity;

public class DriverStatus {
    public static final String OFFLINE = "OFFLINE";
    public static final String ONLINE = "ONLINE";
    public static final String WORKING = "WORKING";
    public static final String SHUTTLE = "SHUTTLE";
}
