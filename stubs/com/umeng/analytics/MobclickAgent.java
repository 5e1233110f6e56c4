/* Stand-in for the Umeng analytics SDK's MobclickAgent: sends nothing anywhere; it keeps the
   page visits and events the app reports, in the order given. */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {

    private static final List<String> reports = new ArrayList<String>();

    public static void onResume(Context context) {
        keep("resume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        keep("pause " + context.getClass().getName());
    }

    public static void onEvent(Context context, String eventId) {
        keep("event " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        keep("event " + eventId + " " + label);
    }

    private static void keep(String report) {
        synchronized (reports) {
            reports.add(report);
        }
    }
}
