/*
 * Stand-in for SlidingMenu: a RelativeLayout holding the behind view (the menu) under the above
 * view (the content). Showing the menu slides the content right, leaving the behind offset of it on
 * screen; showing the content slides it back. With TOUCHMODE_MARGIN a swipe from the left edge opens
 * the menu, and a tap on the content beside an open menu closes it.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class SlidingMenu extends RelativeLayout {

    public static final int LEFT = 0;
    public static final int TOUCHMODE_MARGIN = 0;

    private View behindView;
    private View aboveView;
    private boolean menuShowing;
    private int mode = LEFT;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int behindOffset;
    private int shadowWidth;
    private Drawable shadowDrawable;
    private float fadeDegree;
    private boolean fadeEnabled;
    private float behindScrollScale;
    private final int touchSlop;
    private final int edgeMargin;
    private float downX;
    private boolean edgeDrag;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        edgeMargin = (int) (48 * context.getResources().getDisplayMetrics().density);
    }

    /** Puts the menu view behind the content. */
    public void setMenu(View view) {
        if (behindView != null) {
            removeView(behindView);
        }
        behindView = view;
        detach(view);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.rightMargin = behindOffset;
        addView(view, 0, lp);
        view.setVisibility(menuShowing ? VISIBLE : INVISIBLE);
    }

    /** Puts the content view above the menu. */
    public void setContent(View view) {
        if (aboveView != null) {
            removeView(aboveView);
        }
        aboveView = view;
        detach(view);
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        place();
    }

    public View getMenu() {
        return behindView;
    }

    public View getContent() {
        return aboveView;
    }

    public void setMode(int mode) {
        // Kept but unused: the menu always sits on the left here, while the library puts it on the
        // right or on both sides for RIGHT and LEFT_RIGHT.
        this.mode = mode;
    }

    public void setTouchModeAbove(int touchModeAbove) {
        this.touchModeAbove = touchModeAbove;
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
    }

    public void setShadowDrawable(int resId) {
        // Kept but never drawn here; the library draws this shadow along the content's edge beside
        // the menu.
        shadowDrawable = getResources().getDrawable(resId);
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        if (behindView != null) {
            ((LayoutParams) behindView.getLayoutParams()).rightMargin = behindOffset;
            behindView.requestLayout();
        }
        place();
    }

    public void setFadeDegree(float fadeDegree) {
        this.fadeDegree = fadeDegree;
    }

    public void setFadeEnabled(boolean fadeEnabled) {
        this.fadeEnabled = fadeEnabled;
    }

    public void setBehindScrollScale(float behindScrollScale) {
        // Unused here, so the menu stands still; the library scrolls it by this fraction of the
        // content's movement.
        this.behindScrollScale = behindScrollScale;
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void showMenu() {
        // The content jumps into place here, where the library animates the slide.
        menuShowing = true;
        place();
    }

    public void showContent() {
        menuShowing = false;
        place();
    }

    private void place() {
        if (behindView != null) {
            behindView.setVisibility(menuShowing ? VISIBLE : INVISIBLE);
            // A faded menu is dimmed while the content covers it and clear once it is open.
            behindView.setAlpha(fadeEnabled && !menuShowing ? 1f - fadeDegree : 1f);
        }
        if (aboveView != null) {
            aboveView.setTranslationX(menuShowing ? Math.max(0, getWidth() - behindOffset) : 0);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        place();
    }

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                edgeDrag = !menuShowing && touchModeAbove == TOUCHMODE_MARGIN && downX < edgeMargin;
                // With the menu open, a touch on the content beside it belongs to the menu.
                return menuShowing && aboveView != null && downX >= aboveView.getTranslationX();
            case MotionEvent.ACTION_MOVE:
                return edgeDrag && event.getX() - downX > touchSlop;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return menuShowing || edgeDrag;
            case MotionEvent.ACTION_UP:
                if (menuShowing) {
                    showContent();
                } else if (edgeDrag && event.getX() - downX > getWidth() / 4f) {
                    showMenu();
                }
                edgeDrag = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                edgeDrag = false;
                return true;
            default:
                return true;
        }
    }
}
