/*
 * Immutable point that records the wall-clock millisecond it was created; that time is used to
 * compute speed between points.
 */
package com.gallano.djdriver.sign;

public class TimedPoint{
    public final float posX;
    public final float posY;
    public final long timestamp;

    public TimedPoint(float x, float y) {
        posX = x;
        posY = y;
        timestamp = System.currentTimeMillis();
    }

    public float distanceTo(TimedPoint point) {
        return (float) Math.sqrt(Math.pow(point.posX - posX, 2) + Math.pow(point.posY - posY, 2));
    }

    public float speedTo(TimedPoint point) {
        // Distance per millisecond, positive when the argument is the older point: 30 units over
        // 10 ms gives 3. Two points at the same spot in the same millisecond give 0/0 = NaN, which
        // the self-inequality test turns into 0.
        float speed = (float) distanceTo(point) / (float) (timestamp - point.timestamp);
        if (speed != speed) {
            return 0;
        }
        return speed;
    }
}
