/*
 * Dialog that sizes, positions and animates its window from the root attributes of a given layout.
 * onCreate inflates the layout against a temporary FrameLayout only so the root gets
 * FrameLayout.LayoutParams, then copies their width, height and gravity into the window, using
 * BOTTOM when no gravity is set. The constructor's third argument is stored as animStyle: a
 * negative value picks the animation from the gravity through ModeBits, a positive one is used as
 * the animation style, and 0 keeps the theme's default.
 */
package com.gallano.djdriver.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.gallano.djdriver.R;
import com.gallano.djdriver.util.ModeBits;

public class StyledDialog extends Dialog {
    private final int layoutId;
    private final int animStyle;

    public StyledDialog(Context context, int layoutId) {
        // -1 makes onCreate choose the animation from the layout gravity.
        this(context, layoutId, -1);
    }

    public StyledDialog(Context context, int layoutId, int gravity) {
        super(context, R.style.non_fixed_dialog);
        this.layoutId = layoutId;
        this.animStyle = gravity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context ctx = getContext();
        LayoutInflater li = LayoutInflater.from(ctx);
        FrameLayout fl = new FrameLayout(ctx);
        // Inflating with fl as parent but not attaching gives the root FrameLayout.LayoutParams,
        // which the cast below relies on; fl is not used again.
        View v = li.inflate(layoutId, fl, false);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)v.getLayoutParams();
        setContentView(v);
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = lp.width;
        wlp.height = lp.height;
        int gravity = lp.gravity;
        // FrameLayout.LayoutParams reports -1 when layout_gravity is unset, so such layouts are
        // placed at the bottom.
        if ( gravity == -1 ) {
            gravity = Gravity.BOTTOM;
        }
        wlp.gravity = gravity;
        // negative: pick the animation from the gravity, positive: use the given style
        if (animStyle < 0) {
            // Both checks test the same value, because wlp.gravity was just set to gravity.
            if (ModeBits.isModeOne(gravity)) {
                wlp.windowAnimations = R.style.center_dialog_animation;
            } else if (ModeBits.isModeTwo(wlp.gravity)) {
                wlp.windowAnimations = R.style.immovable_dialog_animation;
            } else {
                wlp.windowAnimations = R.style.movable_dialog_animation;
            }
        } else if ( animStyle > 0 ) {
            wlp.windowAnimations = animStyle;
        }
        // Applies the copied size, gravity and animation to the window.
        window.setAttributes(wlp);
    }
}
