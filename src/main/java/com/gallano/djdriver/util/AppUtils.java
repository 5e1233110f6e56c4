/*
 * Static helpers for the running app: look up this process's name, read the default display width,
 * restart the app by scheduling its launch activity and then killing the process, and copy text to
 * the clipboard with a fallback to the older clipboard class.
 */
package com.gallano.djdriver.util;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.WindowManager;

public class AppUtils {

    /**
     * Walks the running app processes for the entry whose pid equals this process's pid and
     * returns its name; when no entry matches, the empty-string default at the end is returned.
     */
    public static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return "";
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // Pixel width of the default display, read through the deprecated Display.getWidth call.
        @SuppressWarnings("deprecation")
        int width = wm.getDefaultDisplay().getWidth();
        return width;

    }

    public static void restartApp(Context context) {
        //获取启动包名
        String packageName = context.getPackageName();

        PackageManager mPackageManager = context.getPackageManager();
        //获取到要启动的那个应用的启动activity
        Intent mIntent = mPackageManager.getLaunchIntentForPackage(packageName);
        //给该intent设置flag
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent intent = PendingIntent.getActivity(context, 0,
                mIntent, 0);
        //让AlarmManager在1秒钟后发出这个pendingIntent
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The alarm has to be registered before killProcess below, because nothing after that call
        // runs in this process; RTC with now plus 1000 ms sets a wall-clock firing time.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000,
                intent);
        //关掉进程
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static void copyToClipboard(Context context, String text) {
        // Only an Error from this first attempt triggers the retry through
        // android.text.ClipboardManager; an Exception from either attempt is not caught here.
        try {
            ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(text);
        } catch (Error e) {
            try {
                android.text.ClipboardManager cmb = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(text);
            } catch (Error error) {
                error.printStackTrace();
            }
        }
    }

}
