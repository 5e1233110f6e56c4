/*
 * A red rounded label that starts hidden; show and hide only toggle its visibility. When built
 * with a target, attachTo swaps the target for a FrameLayout holding the target and then the
 * badge, which draws on top. Position and colour can be changed after attaching by replacing the
 * badge's FrameLayout params or recolouring its drawable.
 */
package com.gallano.djdriver.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small round count label laid over another view (the target). The target is wrapped in a
 * FrameLayout in its own place in the layout, and the badge sits in that frame at one of five
 * positions: 1 top left, 2 top right, 3 bottom left, 4 bottom right, 5 centre.
 */
public class BadgeView extends TextView {

    /**
     * Kept as a field so setBadgeBackgroundColor can recolour the same drawable.
     */
    private final GradientDrawable background = new GradientDrawable();

    public BadgeView(Context context) {
        super(context);
        init();
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BadgeView(Context context, View target) {
        super(context);
        init();
        attachTo(target);
    }

    private void init() {
        background.setShape(GradientDrawable.RECTANGLE);
        // A 9 dp radius on an 18 dp minimum height makes a one-digit badge a circle and stretches
        // longer counts into a pill.
        background.setCornerRadius(dip(9));
        background.setColor(Color.RED);
        setBackground(background);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setMinWidth((int) dip(18));
        setMinHeight((int) dip(18));
        int pad = (int) dip(4);
        setPadding(pad, 0, pad, 0);
        // The default is top right, the same as position 2, and it takes effect once the badge
        // sits in a FrameLayout.
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        // Stays hidden until show is called, even after setText.
        setVisibility(View.GONE);
    }

    private float dip(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void attachTo(View target) {
        if (target == null) {
            return;
        }
        ViewParent parent = target.getParent();
        // A target that is not yet inside a ViewGroup is left alone, and the badge stays
        // unattached.
        if (!(parent instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) parent;
        int index = group.indexOfChild(target);
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        // The target must be removed first, because a view that already has a parent cannot be
        // added to the frame.
        group.removeView(target);
        FrameLayout frame = new FrameLayout(getContext());
        frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        frame.addView(this);
        // Reuses the target's index and layout params, so the frame takes exactly the target's old
        // slot.
        group.addView(frame, index, targetParams);
    }

    public void setBadgePosition(int position) {
        int gravity;
        switch (position) {
            case 1:
                gravity = Gravity.TOP | Gravity.LEFT;
                break;
            case 3:
                gravity = Gravity.BOTTOM | Gravity.LEFT;
                break;
            case 4:
                gravity = Gravity.BOTTOM | Gravity.RIGHT;
                break;
            case 5:
                gravity = Gravity.CENTER;
                break;
            case 2:
            default:
                gravity = Gravity.TOP | Gravity.RIGHT;
                break;
        }
        // Replaces the layout params entirely; any position other than 1, 3, 4 or 5 falls back to
        // top right.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
        setLayoutParams(params);
    }

    public void setBadgeBackgroundColor(int color) {
        background.setColor(color);
        // Redraws so the new colour shows straight away.
        invalidate();
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
