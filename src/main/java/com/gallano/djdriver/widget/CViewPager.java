/*
 * Both touch hooks return false, so the pager neither intercepts nor consumes any gesture and the
 * pages get every touch.
 */
package com.gallano.djdriver.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The main screen's pager. Pages change only through the bottom tabs (setCurrentItem); finger
 * swipes are left to the pages, so the map tab can be dragged without turning the page.
 */
public class CViewPager extends ViewPager {

    public CViewPager(Context context) {
        super(context);
    }

    public CViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false keeps drags with the child views, such as the map.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
