/*
 * Stand-in for Android-PullToRefresh's PullToRefreshBase: a vertical LinearLayout with a header
 * (picture and label) above the refreshable view. Pulling down while that view is at its top, or
 * setRefreshing(), shows the header and calls the app's refresh listener; onRefreshComplete hides it.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private final T refreshableView;
    private final LinearLayout header;
    private final ImageView headerImage;
    private final TextView headerLabel;
    private final ILoadingLayout loadingLayout;
    private OnRefreshListener<T> refreshListener;
    private boolean refreshing;
    private final int touchSlop;
    private final int pullDistance;
    private float downY;
    private boolean pulling;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullDistance = (int) (64 * context.getResources().getDisplayMetrics().density);

        header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER);
        headerImage = new ImageView(context);
        headerLabel = new TextView(context);
        header.addView(headerImage);
        header.addView(headerLabel);
        header.setVisibility(GONE);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        loadingLayout = new ILoadingLayout() {
            @Override
            public void setLoadingDrawable(Drawable drawable) {
                headerImage.setImageDrawable(drawable);
            }

            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                // The text here replaces the header's only label; the library shows it as a second
                // line under its pull and release text.
                headerLabel.setText(label);
            }
        };
    }

    /** Builds the view that scrolls under the header. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the refreshable view shows its first row at its top, so a pull may start. */
    protected abstract boolean isReadyForPullStart();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public ILoadingLayout getLoadingLayoutProxy() {
        return loadingLayout;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        refreshListener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Shows the header and calls the app's refresh listener, as a finished pull does. */
    public void setRefreshing() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        header.setVisibility(VISIBLE);
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    public void onRefreshComplete() {
        refreshing = false;
        // The header vanishes at once here; the library scrolls it out of view.
        header.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!refreshing && isReadyForPullStart() && event.getY() - downY > touchSlop) {
                    pulling = true;
                }
                break;
            default:
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            // Nothing moves while the finger drags here and the header only appears after release,
            // whereas the library slides the header and list down with the finger.
            case MotionEvent.ACTION_UP:
                boolean pulledFarEnough = pulling && event.getY() - downY >= pullDistance;
                pulling = false;
                if (pulledFarEnough) {
                    setRefreshing();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                return true;
            default:
                return pulling || super.onTouchEvent(event);
        }
    }
}
