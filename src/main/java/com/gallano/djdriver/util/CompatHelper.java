/*
 * Gets round the API 26 orientation check for translucent activities. needsOrientationFix applies
 * only on exactly API 26 and then reads the theme's window attributes; fixOrientation reaches
 * Activity's private mActivityInfo by reflection and clears its requested orientation. Callers
 * check first and fix only when needed.
 */
package com.gallano.djdriver.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Android 8.0 (API 26) throws "Only fullscreen opaque activities can request orientation" when a
 * translucent activity asks for a fixed orientation. needsOrientationFix tells whether activity
 * is such a case, fixOrientation drops its requested orientation before the check runs.
 */
public class CompatHelper {

    public static boolean needsOrientationFix(Activity activity) {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            return false;
        }
        return isTranslucentOrFloating(activity);
    }

    public static boolean isTranslucentOrFloating(Activity activity) {
        try {
            TypedArray ta = activity.obtainStyledAttributes(new int[]{
                    android.R.attr.windowIsTranslucent,
                    android.R.attr.windowIsFloating,
                    android.R.attr.windowSwipeToDismiss});
            boolean translucent = ta.getBoolean(0, false);
            boolean floating = ta.getBoolean(1, false);
            // Swipe-to-dismiss counts only when the theme does not set windowIsTranslucent at all.
            boolean swipe = !ta.hasValue(0) && ta.getBoolean(2, false);
            ta.recycle();
            return translucent || floating || swipe;
        } catch (Exception e) {
            return false;
        }
    }

    /** Sets the activity's requested orientation to unspecified; true when it could. */
    public static boolean fixOrientation(Activity activity) {
        try {
            // A field that cannot be found or read ends in false, with nothing changed.
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo info = (ActivityInfo) field.get(activity);
            info.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
