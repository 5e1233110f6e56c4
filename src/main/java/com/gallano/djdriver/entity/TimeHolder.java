/*
 * Mutable holder for one long value, timeMillis.
 */
package com.gallano.djdriver.entity;

public class TimeHolder {
    public long timeMillis;
}
