/*
 * Draws a finger signature into an off-screen bitmap that onDraw shows. Touch points go into a
 * sliding window of four, and each point after the fourth adds one Bezier segment between the
 * middle two, whose width runs from the last width to one derived from the smoothed speed. The
 * bitmap is made lazily at the view's current size and dropped by clear; getSignatureBitmap copies
 * it onto white. A stroke that ends with fewer than four points leaves a round dot instead.
 */
package com.gallano.djdriver.sign;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A pad the customer signs on with a finger. Strokes are smoothed into cubic Bezier curves
 * (BezierCurve from TimedPoint), and the pen gets thinner the faster it moves. The ink is kept in
 * a bitmap on a white ground, which getSignatureBitmap returns.
 */
public class SignaturePad extends View {

    /**
     * Pen widths in pixels: the width is MAX_WIDTH / (speed + 1), never below MIN_WIDTH.
     */
    private static final float MIN_WIDTH = 3f;
    private static final float MAX_WIDTH = 7f;
    /** Weight of the newest speed in the smoothed pen speed. */
    private static final float VELOCITY_FILTER = 0.9f;

    /**
     * Sliding window of the latest points; addPoint keeps it at no more than four.
     */
    private final List<TimedPoint> points = new ArrayList<TimedPoint>();
    private final Paint inkPaint = new Paint();
    private final Paint titlePaint = new Paint();
    /**
     * Null until the first ink, then fixed at the size the view had at that moment.
     */
    private Bitmap signatureBitmap;
    private Canvas signatureCanvas;
    /**
     * Set by any drawn segment or dot; only clear resets it.
     */
    private boolean signed;
    /**
     * Speed and width carry over from segment to segment, so the stroke width changes without
     * jumps.
     */
    private float lastVelocity;
    private float lastWidth;
    private String protocolTitle;

    public SignaturePad(Context context) {
        super(context);
        init();
    }

    public SignaturePad(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inkPaint.setAntiAlias(true);
        inkPaint.setColor(Color.BLACK);
        inkPaint.setStyle(Paint.Style.STROKE);
        inkPaint.setStrokeCap(Paint.Cap.ROUND);
        inkPaint.setStrokeJoin(Paint.Join.ROUND);
        titlePaint.setAntiAlias(true);
        titlePaint.setColor(Color.GRAY);
        titlePaint.setTextSize(32f);
        // Starts at the midpoint, 5 px.
        lastWidth = (MIN_WIDTH + MAX_WIDTH) / 2;
    }

    /** A title drawn at the top of the pad, e.g. the protocol being signed. */
    public void setProtocolTitle(String title) {
        protocolTitle = title;
        invalidate();
    }

    public boolean isSigned() {
        return signed;
    }

    /** Wipes the ink and starts over. */
    public void clear() {
        points.clear();
        lastVelocity = 0;
        lastWidth = (MIN_WIDTH + MAX_WIDTH) / 2;
        signed = false;
        signatureBitmap = null;
        signatureCanvas = null;
        invalidate();
    }

    /** The signature on a white ground, the size of the pad. */
    public Bitmap getSignatureBitmap() {
        // A pad not yet laid out has zero size, and createBitmap rejects zero, so 1 by 1 is used.
        int w = getWidth() > 0 ? getWidth() : 1;
        int h = getHeight() > 0 ? getHeight() : 1;
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        if (signatureBitmap != null) {
            canvas.drawBitmap(signatureBitmap, 0, 0, null);
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled pad consumes no touches.
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking the stroke as a scroll.
                getParent().requestDisallowInterceptTouchEvent(true);
                // Each stroke starts with an empty window and zero speed; lastWidth carries over
                // from the previous stroke.
                points.clear();
                lastVelocity = 0;
                addPoint(new TimedPoint(x, y));
                break;
            case MotionEvent.ACTION_MOVE:
                addPoint(new TimedPoint(x, y));
                break;
            case MotionEvent.ACTION_UP:
                addPoint(new TimedPoint(x, y));
                // Fewer than four points means no segment was drawn, so a dot of radius lastWidth
                // / 2 marks the touch.
                if (points.size() < 4) {
                    // A tap or a very short stroke leaves a dot.
                    ensureCanvas();
                    Paint dot = new Paint(inkPaint);
                    dot.setStyle(Paint.Style.FILL);
                    signatureCanvas.drawCircle(x, y, lastWidth / 2, dot);
                    signed = true;
                }
                // The window is emptied so the next stroke does not join this one.
                points.clear();
                break;
            default:
                // Other actions, such as cancel, are not consumed; points left behind are cleared
                // by the next ACTION_DOWN.
                return false;
        }
        invalidate();
        return true;
    }

    private void addPoint(TimedPoint point) {
        points.add(point);
        if (points.size() < 4) {
            return;
        }
        // Four points make one curve from the second to the third; the outer two give the
        // tangents for the control points.
        TimedPoint p0 = points.get(0);
        TimedPoint p1 = points.get(1);
        TimedPoint p2 = points.get(2);
        TimedPoint p3 = points.get(3);
        // Catmull-Rom control points: p1 plus a sixth of (p2 - p0), and p2 minus a sixth of (p3 -
        // p1), so neighbouring segments share tangents and join smoothly.
        TimedPoint c1 = new TimedPoint(p1.posX + (p2.posX - p0.posX) / 6f, p1.posY + (p2.posY - p0.posY) / 6f);
        TimedPoint c2 = new TimedPoint(p2.posX - (p3.posX - p1.posX) / 6f, p2.posY - (p3.posY - p1.posY) / 6f);
        BezierCurve curve = new BezierCurve(p1, c1, c2, p2);

        // The new speed weighs 0.9 against 0.1 for the previous one. E.g. speed 1 gives width
        // max(7 / 2, 3) = 3.5, speed 0 gives 7, and any speed of 4/3 or more gives 3.
        float velocity = p2.speedTo(p1);
        velocity = VELOCITY_FILTER * velocity + (1 - VELOCITY_FILTER) * lastVelocity;
        float newWidth = Math.max(MAX_WIDTH / (velocity + 1), MIN_WIDTH);
        drawCurve(curve, lastWidth, newWidth);
        lastVelocity = velocity;
        lastWidth = newWidth;
        // Dropping the oldest point keeps the window at four, so the next point makes the next
        // segment.
        points.remove(0);
    }

    private void drawCurve(BezierCurve curve, float startWidth, float endWidth) {
        ensureCanvas();
        // One line piece per unit of the length getLength reports, at least one, so short segments
        // still draw.
        int steps = Math.max(1, (int) Math.ceil(curve.getLength()));
        float widthDelta = endWidth - startWidth;
        double lastX = curve.start.posX;
        double lastY = curve.start.posY;
        for (int i = 1; i <= steps; i++) {
            float t = (float) i / steps;
            double x = curve.sampleCoordinate(t, curve.start.posX, curve.control1.posX, curve.control2.posX, curve.end.posX);
            double y = curve.sampleCoordinate(t, curve.start.posY, curve.control1.posY, curve.control2.posY, curve.end.posY);
            // The width moves linearly with t, from startWidth to endWidth.
            inkPaint.setStrokeWidth(startWidth + t * widthDelta);
            signatureCanvas.drawLine((float) lastX, (float) lastY, (float) x, (float) y, inkPaint);
            lastX = x;
            lastY = y;
        }
        signed = true;
    }

    private void ensureCanvas() {
        if (signatureBitmap == null) {
            // Same zero-size guard as getSignatureBitmap.
            int w = getWidth() > 0 ? getWidth() : 1;
            int h = getHeight() > 0 ? getHeight() : 1;
            signatureBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            signatureCanvas = new Canvas(signatureBitmap);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (protocolTitle != null && protocolTitle.length() > 0) {
            // ascent is negative, so subtracting it puts the top of the text 16 px below the top
            // edge.
            canvas.drawText(protocolTitle, 16f, 16f - titlePaint.ascent(), titlePaint);
        }
        if (signatureBitmap != null) {
            // Ink is drawn after the title, so strokes cover it.
            canvas.drawBitmap(signatureBitmap, 0, 0, null);
        }
    }
}
