/*
 * Plain holder for one location fix: latitude, longitude and time.
 */
package com.gallano.djdriver.entity;

public class DrivingLocDataC {
    public double latitude;
    public double longitude;
    public long time;
}
