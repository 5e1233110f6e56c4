/*
 * Holds a cubic Bézier curve defined by four TimedPoints and evaluates it. sampleCoordinate
 * computes one axis at parameter t, and getLength samples both axes to sum chord lengths.
 */
package com.gallano.djdriver.sign;

public class BezierCurve {
    public TimedPoint start;
    public TimedPoint control1;
    public TimedPoint control2;
    public TimedPoint end;

    public BezierCurve(TimedPoint startPoint, TimedPoint control1, TimedPoint control2, TimedPoint endPoint) {
        this.start = startPoint;
        this.control1 = control1;
        this.control2 = control2;
        this.end = endPoint;
    }

    /**
     * Approximates the arc length with 10 straight chords over t = 0, 0.1 … 1. Each chord is added
     * to a float, so its fraction is kept.
     */
    public float getLength() {
        int detail = 10;
        float length = 0;
        double x;
        double y;
        double lastX = 0;
        double lastY = 0;
        for (int i = 0; i <= detail; i++) {
            float t = (float) i / detail;
            x = sampleCoordinate(t, start.posX, control1.posX, control2.posX, end.posX);
            y = sampleCoordinate(t, start.posY, control1.posY, control2.posY, end.posY);
            // The first sample only seeds lastX and lastY, so 11 samples give 10 chords.
            if (i > 0) {
                double dx = x - lastX;
                double dy = y - lastY;
                length += Math.sqrt(dx * dx + dy * dy);
            }
            lastX = x;
            lastY = y;
        }
        return length;
    }

    /**
     * Bernstein form with u = 1 − t. At t = 0.5 the weights are 0.125, 0.375, 0.375 and 0.125, so
     * coordinates 0, 0, 10, 10 give 3.75 + 1.25 = 5.
     */
    public double sampleCoordinate(float t, float start, float control1, float control2, float end) {
        double dt = t;
        double u = 1.0 - dt;
        return start * u * u * u + control1 * 3.0 * u * u * dt + control2 * 3.0 * u * dt * dt + end * t * t * t;
    }
}
