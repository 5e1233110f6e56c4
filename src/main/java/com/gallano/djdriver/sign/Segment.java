/*
 * Pairs two TimedPoints as the start and end of one straight piece.
 */
package com.gallano.djdriver.sign;

public class Segment {
    public TimedPoint start;
    public TimedPoint end;

    public Segment(TimedPoint s, TimedPoint e) {
        start = s;
        end = e;
    }
}
