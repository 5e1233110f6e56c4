/*
 * Checks whether this app's own process is reported at foreground importance and, if it is not,
 * brings the app's task back to the front. bringAppToFront calls isAppInForeground first and
 * returns at once when the app is already in front. Otherwise it scans up to 100 running tasks and
 * moves the first task whose top activity belongs to this package.
 */
package com.gallano.djdriver.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class AppForegroundUtil {
    public static boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();

        // 检查当前运行的应用是否为前台进程
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Matches on the process name from the app's own ApplicationInfo, so a foreground
            // process with another name does not count.
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.processName.equals(context.getApplicationInfo().processName)) {
                return true;
            }
        }
        return false;
    }

    public static void bringAppToFront(Context context) {
        if (isAppInForeground(context))
            return;

        //把本应用的任务调到前台
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at no more than 100 tasks, so a task beyond that count is never found.
        final List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo runningTaskInfo : runningTaskInfos) {
            String packageName=runningTaskInfo.topActivity.getPackageName();
            //如果不是本应用，就忽略
            if (packageName.equals(context.getPackageName())) {
                // Only the first matching task is moved, with no extra flags, and the method stops
                // there.
                am.moveTaskToFront(runningTaskInfo.id, 0);
                return;
            }
        }
    }

}
