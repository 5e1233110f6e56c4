/*
 * Stand-in for android-wheel's WheelView: a vertical LinearLayout showing the item before, the
 * current item and the item after, built by the adapter. It keeps its adapter and current index;
 * a drag up or down (or a tap on the row above or below) moves the index, and every change is
 * told to the changing listeners.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * Unlike the library's WheelView, which is a View that draws and scrolls its items itself, this
 * stub is a LinearLayout holding one child view per row.
 */
public class WheelView extends LinearLayout {

    /**
     * This is fixed at three here; the library shows five rows by default and lets setVisibleItems
     * change that.
     */
    private static final int VISIBLE_ITEMS = 3;

    private WheelViewAdapter viewAdapter;
    private int currentItem;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final int touchSlop;
    private float downY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        viewAdapter = adapter;
        rebuild();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * Here animated is ignored and an out-of-range index is clamped to the first or last item. The
     * library's non-cyclic wheel ignores an out-of-range index and scrolls when animated is true.
     */
    public void setCurrentItem(int index, boolean animated) {
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        int count = viewAdapter.getItemsCount();
        if (index < 0) {
            index = 0;
        } else if (index >= count) {
            index = count - 1;
        }
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        rebuild();
        for (OnWheelChangedListener l : new ArrayList<>(changingListeners)) {
            l.onChanged(this, old, currentItem);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private void rebuild() {
        removeAllViews();
        if (viewAdapter == null) {
            return;
        }
        int count = viewAdapter.getItemsCount();
        for (int i = currentItem - VISIBLE_ITEMS / 2; i <= currentItem + VISIBLE_ITEMS / 2; i++) {
            View item;
            if (i >= 0 && i < count) {
                item = viewAdapter.getItem(i, null, this);
                item.setAlpha(i == currentItem ? 1f : 0.4f);
            } else {
                item = new View(getContext());
            }
            addView(item, new LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1f));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                int rowHeight = Math.max(1, getHeight() / VISIBLE_ITEMS);
                float dy = event.getY() - downY;
                int step;
                if (Math.abs(dy) < touchSlop) {
                    // A tap: the row above moves back one item, the row below forward one.
                    int row = (int) (event.getY() / rowHeight);
                    step = row - VISIBLE_ITEMS / 2;
                } else {
                    step = -Math.round(dy / rowHeight);
                    if (step == 0) {
                        step = dy < 0 ? 1 : -1;
                    }
                }
                setCurrentItem(currentItem + step, true);
                return true;
            default:
                return true;
        }
    }
}
