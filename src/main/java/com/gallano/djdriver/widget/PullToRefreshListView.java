/*
 * Extends ListView with a 50dp text header kept off-screen by a negative top padding equal to its
 * height. onTouchEvent tracks vertical drags that start at the top of the list, or reach it during
 * the drag, and turns half the finger travel into header padding. Along the way it moves through
 * the idle, pulling, release and refreshing states. Letting go in the release state fixes the
 * header at full height and fires the listener; drags are then ignored until onRefreshComplete
 * resets state, text and padding. Every event still goes on to ListView, so normal scrolling
 * continues during a pull.
 */
package com.gallano.djdriver.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView that refreshes when pulled down from its top. A header shows the state; pulling it
 * past its full height and letting go calls OnRefreshListener.onRefresh, and the header stays
 * until the caller reports onRefreshComplete.
 */
public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final int STATE_IDLE = 0;
    private static final int STATE_PULLING = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;

    private TextView header;
    /**
     * Header height in pixels; the same value is the hide offset and the pull distance needed to
     * reach the release state.
     */
    private int headerHeight;
    private OnRefreshListener refreshListener;
    private int state = STATE_IDLE;
    /**
     * Y of the touch the pull is measured from, or -1 while no pull is being tracked.
     */
    private float startY = -1;

    public PullToRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                getResources().getDisplayMetrics());
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setHeight(headerHeight);
        header.setText("下拉刷新");
        // Added as a header that cannot be selected, so it sits at list position 0 and
        // getFirstVisiblePosition() == 0 means the list is at its top.
        addHeaderView(header, null, false);
        setHeaderPadding(-headerHeight);
    }

    private void setHeaderPadding(int top) {
        header.setPadding(0, top, 0, 0);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    /** Hides the header once the refresh the list asked for is done. */
    public void onRefreshComplete() {
        state = STATE_IDLE;
        header.setText("下拉刷新");
        setHeaderPadding(-headerHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch that starts with the list scrolled down is not tracked yet; a later MOVE
                // may start tracking once the top comes into view.
                startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (state == STATE_REFRESHING) {
                    break;
                }
                if (startY < 0 && getFirstVisiblePosition() == 0) {
                    startY = ev.getY();
                }
                if (startY >= 0) {
                    // Half of the finger travel moves the header, so the pull feels damped.
                    int pull = (int) ((ev.getY() - startY) / 2);
                    // A drag back above the start point gives a pull of zero or less, which leaves
                    // padding and state as they were.
                    if (pull > 0) {
                        setHeaderPadding(pull - headerHeight);
                        if (pull >= headerHeight) {
                            state = STATE_RELEASE;
                            header.setText("松开刷新");
                        } else {
                            state = STATE_PULLING;
                            header.setText("下拉刷新");
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == STATE_RELEASE) {
                    state = STATE_REFRESHING;
                    header.setText("正在刷新...");
                    // Padding 0 shows the header at exactly its full height while the refresh
                    // runs.
                    setHeaderPadding(0);
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                } else if (state == STATE_PULLING) {
                    state = STATE_IDLE;
                    setHeaderPadding(-headerHeight);
                }
                // Reset at the end of every gesture, including one during a refresh, so the next
                // gesture measures from its own start.
                startY = -1;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
