/*
 * Stand-in for EasyFloat: float windows on Android's own WindowManager. A window is the app's
 * layout added as an overlay, kept by its tag; with ShowPattern.BACKGROUND it is visible only while
 * none of the app's activities is started (counted through the callbacks init registers).
 */
package com.lzf.easyfloat;

import android.animation.Animator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.lzf.easyfloat.enums.ShowPattern;
import com.lzf.easyfloat.enums.SidePattern;
import com.lzf.easyfloat.interfaces.OnFloatAnimator;
import com.lzf.easyfloat.interfaces.OnFloatCallbacks;
import com.lzf.easyfloat.interfaces.OnInvokeView;

import java.util.HashMap;
import java.util.Map;

public class EasyFloat {

    private static final Map<String, Builder> floats = new HashMap<>();
    private static int startedActivities;
    private static boolean initialized;

    /**
     * isDebug is ignored here; the library uses it to turn on its logging.
     */
    public static void init(Application application, boolean isDebug) {
        if (initialized) {
            return;
        }
        initialized = true;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
                refreshAll();
            }

            @Override
            public void onActivityResumed(Activity activity) {}

            @Override
            public void onActivityPaused(Activity activity) {}

            @Override
            public void onActivityStopped(Activity activity) {
                if (startedActivities > 0) {
                    startedActivities--;
                }
                refreshAll();
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

            @Override
            public void onActivityDestroyed(Activity activity) {}
        });
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static View getAppFloatView(String tag) {
        Builder f = floats.get(tag);
        return f == null ? null : f.view;
    }

    public static void hideAppFloat(String tag) {
        Builder f = floats.get(tag);
        if (f != null) {
            f.hiddenByApp = true;
            f.refresh();
        }
    }

    private static void refreshAll() {
        for (Builder f : floats.values()) {
            f.refresh();
        }
    }

    public static class Builder {
        private final Activity activity;
        private int layoutId;
        private OnInvokeView invokeView;
        private ShowPattern showPattern;
        private SidePattern sidePattern;
        private String tag;
        private boolean dragEnable = true;
        private boolean hasEditText;
        private int gravity;
        private int offsetX;
        private int offsetY;
        private boolean widthMatch;
        private boolean heightMatch;
        private OnFloatAnimator animator;
        private OnFloatCallbacks callbacks;

        private WindowManager windowManager;
        private WindowManager.LayoutParams params;
        private View view;
        private FrameLayout root;
        private boolean hiddenByApp;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setLayout(int layoutId, OnInvokeView invokeView) {
            this.layoutId = layoutId;
            this.invokeView = invokeView;
            return this;
        }

        public Builder setShowPattern(ShowPattern showPattern) {
            this.showPattern = showPattern;
            return this;
        }

        public Builder setSidePattern(SidePattern sidePattern) {
            this.sidePattern = sidePattern;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setDragEnable(boolean dragEnable) {
            this.dragEnable = dragEnable;
            return this;
        }

        public Builder hasEditText(boolean hasEditText) {
            this.hasEditText = hasEditText;
            return this;
        }

        public Builder setGravity(int gravity, int offsetX, int offsetY) {
            this.gravity = gravity;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            return this;
        }

        public Builder setMatchParent(boolean widthMatch, boolean heightMatch) {
            this.widthMatch = widthMatch;
            this.heightMatch = heightMatch;
            return this;
        }

        public Builder setAnimator(OnFloatAnimator animator) {
            this.animator = animator;
            return this;
        }

        public Builder registerCallbacks(OnFloatCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public void show() {
            String key = tag == null ? "default" : tag;
            Builder old = floats.get(key);
            if (old != null) {
                // A tag holds one window; showing it again brings the existing one back.
                old.hiddenByApp = false;
                old.refresh();
                return;
            }
            Context appContext = activity.getApplicationContext();
            windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
            root = new FloatLayout(activity);
            view = LayoutInflater.from(activity).inflate(layoutId, root, false);
            root.addView(view);
            if (invokeView != null) {
                invokeView.invoke(view);
            }
            params = new WindowManager.LayoutParams();
            params.type = Build.VERSION.SDK_INT >= 26
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE;
            params.format = PixelFormat.RGBA_8888;
            params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            if (!hasEditText) {
                // With hasEditText the window stays focusable for its whole life here; the library
                // keeps it unfocusable and gives it focus only while one of its EditTexts is being
                // typed into.
                params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            }
            params.gravity = gravity;
            params.x = offsetX;
            params.y = offsetY;
            params.width = widthMatch ? WindowManager.LayoutParams.MATCH_PARENT : WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = heightMatch ? WindowManager.LayoutParams.MATCH_PARENT : WindowManager.LayoutParams.WRAP_CONTENT;
            // No overlay permission is checked or requested here, so a denied permission surfaces
            // only as the failure caught below; the library checks it first and asks the user for
            // it.
            try {
                windowManager.addView(root, params);
            } catch (RuntimeException e) {
                if (callbacks != null) {
                    callbacks.createdResult(false, String.valueOf(e.getMessage()), null);
                }
                return;
            }
            floats.put(key, this);
            if (callbacks != null) {
                callbacks.createdResult(true, null, view);
            }
            root.setVisibility(View.GONE);
            refresh();
        }

        /** Shows or hides the window by its pattern, the app's state and hideAppFloat. */
        void refresh() {
            boolean visible = !hiddenByApp
                    && (showPattern != ShowPattern.BACKGROUND || startedActivities == 0);
            boolean wasVisible = root.getVisibility() == View.VISIBLE;
            if (visible == wasVisible) {
                return;
            }
            root.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (visible && animator != null) {
                Animator a = animator.enterAnim(view);
                if (a != null) {
                    a.start();
                }
            }
            if (callbacks != null) {
                if (visible) {
                    callbacks.show(view);
                } else {
                    callbacks.hide(view);
                }
            }
        }

        /** The window's root: passes taps to the app's views and turns a move into a drag. */
        private class FloatLayout extends FrameLayout {
            private final int touchSlop;
            private float downX;
            private float downY;
            private int startX;
            private int startY;
            private boolean dragging;

            FloatLayout(Context context) {
                super(context);
                touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            }

            @Override
            public boolean onInterceptTouchEvent(MotionEvent event) {
                if (callbacks != null) {
                    callbacks.touchEvent(view, event);
                }
                track(event);
                return dragging;
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                track(event);
                return true;
            }

            private void track(MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        startX = params.x;
                        startY = params.y;
                        dragging = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (!dragEnable) {
                            break;
                        }
                        float dx = event.getRawX() - downX;
                        float dy = event.getRawY() - downY;
                        if (!dragging && Math.abs(dx) + Math.abs(dy) < touchSlop) {
                            break;
                        }
                        dragging = true;
                        params.x = startX + (int) dx;
                        params.y = startY + (int) dy;
                        windowManager.updateViewLayout(this, params);
                        if (callbacks != null) {
                            callbacks.drag(view, event);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (dragging) {
                            if (sidePattern == SidePattern.RESULT_HORIZONTAL) {
                                int screenWidth = getResources().getDisplayMetrics().widthPixels;
                                // The window jumps to the nearer edge here; the library animates
                                // it there.
                                params.x = params.x + getWidth() / 2 < screenWidth / 2 ? 0 : screenWidth - getWidth();
                                windowManager.updateViewLayout(this, params);
                            }
                            if (callbacks != null) {
                                callbacks.dragEnd(view);
                            }
                        }
                        dragging = false;
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
