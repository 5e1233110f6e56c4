/*
 * Throttles clicks with one static timestamp under a class lock: the first call always passes, and
 * later ones pass only 800 ms or more after the last one that passed. elapsedRealtime does not
 * change with the wall clock.
 */
package com.gallano.djdriver.util;

import android.os.SystemClock;

/**
 * Drops repeated taps: a click is allowed only when the last allowed one is at least
 * MIN_INTERVAL_MS ago. One timestamp is shared by every screen.
 */
public class ClickGuard {

    private static final long MIN_INTERVAL_MS = 800;
    private static long lastClickTime = 0;

    public static synchronized boolean isClickAllowed() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < MIN_INTERVAL_MS) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
