/*
 * Builds its two children in code: a full-size hint text and a left-aligned thumb that moves by
 * translationX rather than by layout. onTouchEvent tracks the drag in offset and downX. moveTo
 * clamps the offset to the free track and fades the hint. On release the thumb either snaps to the
 * end and unlocks, or resetView brings it back.
 */
package com.gallano.djdriver.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallano.djdriver.R;

/**
 * Slide-to-confirm bar: a hint text across the bar and a thumb at its left end. Dragging the thumb
 * reports its offset through SlideListener.onProgress; releasing it near the right end calls
 * onUnlock, any other release springs the thumb back.
 */
public class CustomSlideToUnlockView extends RelativeLayout {

    public interface SlideListener {
        /** The thumb was released at the right end of the bar. */
        void onUnlock();

        /** The thumb moved; the value is its offset from the left end in pixels. */
        void onProgress(int progress);
    }

    /** Share of the free track the thumb must cover before a release counts as unlock. */
    private static final float UNLOCK_RATIO = 0.85f;

    private TextView hintView;
    private ImageView thumbView;
    private SlideListener callBack;
    private float downX;
    /**
     * The thumb's current offset in pixels, always kept between 0 and maxOffset by moveTo.
     */
    private int offset;
    private boolean dragging;

    public CustomSlideToUnlockView(Context context) {
        super(context);
        init(context);
    }

    public CustomSlideToUnlockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomSlideToUnlockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        hintView = new TextView(context);
        hintView.setGravity(Gravity.CENTER);
        hintView.setTextColor(Color.WHITE);
        LayoutParams hintParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The hint is added first so the thumb, added second, draws above it.
        addView(hintView, hintParams);

        thumbView = new ImageView(context);
        thumbView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        thumbView.setBackgroundResource(R.drawable.shape_round_normal_left_blue);
        LayoutParams thumbParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        thumbParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        addView(thumbView, thumbParams);
    }

    public void setmCallBack(SlideListener callBack) {
        this.callBack = callBack;
    }

    public void setTextHint(String hint) {
        hintView.setText(hint);
    }

    public CharSequence getTextHint() {
        return hintView.getText();
    }

    /** Callers pass a colour value (e.g. Color.WHITE), which is applied to the hint text. */
    public void setTextColorResId(int color) {
        hintView.setTextColor(color);
    }

    /** Sets the drawable of the sliding thumb. */
    public void setIVBackgroundResourceId(int resId) {
        thumbView.setBackgroundResource(resId);
    }

    /** Puts the thumb back at the left end. */
    public void resetView() {
        // Does not call onProgress, so a listener tracking progress is not told about the jump
        // back to 0.
        offset = 0;
        dragging = false;
        thumbView.setTranslationX(0);
        hintView.setAlpha(1f);
    }

    private int maxOffset() {
        // The free track length. It is 0 before layout or when the thumb is as wide as the bar,
        // and 0 turns unlocking off.
        int max = getWidth() - thumbView.getWidth();
        return max > 0 ? max : 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch that starts on the thumb begins a slide.
                dragging = event.getX() <= thumbView.getTranslationX() + thumbView.getWidth();
                // Stores where the finger would be at offset 0, so the grab point stays under the
                // finger. With offset 40 and a touch at 90, downX is 50, and moving the finger to
                // 150 puts the thumb at 100.
                downX = event.getX() - offset;
                // Returning false on a down outside the thumb means this view receives no more
                // events from that gesture.
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    moveTo((int) (event.getX() - downX));
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    int max = maxOffset();
                    // Only a real lift unlocks, never a cancel. With a 600 px bar and a 100 px
                    // thumb, max is 500, so a release at offset 425 or more unlocks.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && max > 0 && offset >= max * UNLOCK_RATIO) {
                        // Snaps to the end first so the thumb sits fully right when onUnlock runs.
                        moveTo(max);
                        if (callBack != null) {
                            callBack.onUnlock();
                        }
                    } else {
                        resetView();
                    }
                    return true;
                }
                return false;
            default:
                return dragging;
        }
    }

    private void moveTo(int x) {
        int max = maxOffset();
        // Clamping keeps the thumb inside the bar whatever the finger does.
        if (x < 0) {
            x = 0;
        } else if (x > max) {
            x = max;
        }
        offset = x;
        thumbView.setTranslationX(x);
        if (max > 0) {
            // The hint fades linearly with the slide: offset 250 of 500 leaves alpha 0.5, and the
            // hint is fully transparent at the end.
            hintView.setAlpha(1f - (float) x / max);
        }
        if (callBack != null) {
            callBack.onProgress(x);
        }
    }
}
