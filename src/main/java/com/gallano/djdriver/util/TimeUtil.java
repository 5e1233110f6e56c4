/*
 * Formats times, dates and durations as display strings, mostly in Chinese patterns, and keeps two
 * small preference records: a saved clock time in seconds under "curtime" and the last push time
 * under "push_time". saveCurrentTime and getStoredTime share one cached SharedPreferences in the
 * static prefs field, and isTimeSynced compares that saved time with the current clock. Formatters
 * take either epoch milliseconds or epoch seconds, as noted per method, and use the device's
 * default time zone except getWeekdayName.
 */
package com.gallano.djdriver.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil {
    /**
     * Shared HH:mm formatter used by formatTimestamp; every other method builds its own.
     */
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private static SharedPreferences prefs;

    public static boolean isTimeSynced(Context ctx) {
        long currTime = System.currentTimeMillis() / 1000;
        long storedTime = getStoredTime(ctx);
        // True when the saved seconds lie within 300 s of now either way; with nothing saved the
        // stored value is 0, so the check fails.
        if (Math.abs(storedTime - currTime) > 5 * 60) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Example: 3725 s gives 3725/3600 = 1 hour, 125/60 = 2 minutes and 5 seconds, printed as
     * 01小时02分钟05秒; hours above 99 print all their digits.
     */
    public static String formatDurationChinese(long seconds) {
        DecimalFormat formater = new DecimalFormat("00");
        StringBuffer colleTime = new StringBuffer();
        colleTime.append(formater.format(seconds / 3600));
        colleTime.append("小时");
        colleTime.append(formater.format((seconds % 3600) / 60));
        colleTime.append("分钟");
        colleTime.append(formater.format(seconds % 60));
        colleTime.append("秒");
        return colleTime.toString();
    }

    /**
     * Same split as above, giving "01:02:05" for 3725.
     */
    public static String formatDurationColon(long seconds) {
        DecimalFormat formater = new DecimalFormat("00");
        StringBuffer waitTime = new StringBuffer();
        waitTime.append(formater.format(seconds / 3600));
        waitTime.append(":");
        waitTime.append(formater.format((seconds % 3600) / 60));
        waitTime.append(":");
        waitTime.append(formater.format(seconds % 60));
        return waitTime.toString();
    }

    public static String getCurrentDate() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return sdf.format(date);
    }

    public static String getCurrentDateTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date str_date = new Date(System.currentTimeMillis());
        return formatter.format(str_date);
    }

    public static String formatHourMinute(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH时mm分");
        // format(Object) accepts a Number and reads it as epoch milliseconds, as do the
        // Long-taking formatters below; a null Long throws.
        return sdf.format(timestamp);
    }

    public static String formatTime(Long str_date) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(str_date);
    }

    public static String formatTimeSeconds(Long str_date) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        return sdf.format(str_date);
    }

    public static String formatMonthDay(Long str_date) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
        return sdf.format(str_date);
    }

    public static String formatShortTime(Long mills) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(mills);
    }

    public static String formatDateTimeSeconds(long seconds) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Input here is epoch seconds, hence the multiplication by 1000.
        Date start_date = new Date(seconds*1000);
        String timeStr = sdf.format(start_date);
        return timeStr;
    }

    /**
     * Inputs are epoch seconds as decimal strings; null or empty gives "0小时", and a non-numeric
     * string throws NumberFormatException.
     */
    public static String hoursBetween(String beginTime, String endTime) {
        if (beginTime == null || endTime == null || beginTime.length() == 0 || endTime.length() == 0) {
            return "0小时";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        Long start = Long.parseLong(beginTime) * 1000;
        Long end = Long.parseLong(endTime) * 1000;
        Date start_date = new Date(start);
        Date end_date = new Date(end);

        long temp = 0;
        long from = start_date.getTime();
        long to = end_date.getTime();
        if (from < to) {
            temp = (to - from);
        } else {
            temp = (from - to);
        }
        long _day = 1000 * 60 * 60 * 24;
        long _hour = 1000 * 60 * 60;
        long _min = 1000 * 60;
        long _s = 1000;
        long day = temp / (_day);
        // Whole hours of the absolute gap: for begin "0" and end "90000", temp is 90,000,000 ms,
        // day is 1, hour is 25 - 24 = 1, and adding day * 24 back gives "25小时".
        long hour = temp / (_hour) - day * 24;
        long min = temp / (_min);
        long s = temp / (_s);
        if (day > 0) {
            hour += (day * 24);
        }
        return hour + "小时";
    }

    public static String formatMonthDayTime(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日  HH:mm");
        return sdf.format(timestamp);
    }

    public static long getStoredTime(Context ctx) {
        prefs = getPrefs(ctx);
        return prefs.getLong("time", 0);
    }

    public static String getPushTime(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("push_time", Context.MODE_PRIVATE);
        return sp.getString("push_time", "");
    }

    public static String getWeekdayName() {
        String weekday = "";
        Calendar cal = Calendar.getInstance();
        // The weekday is read in GMT+8, not the device zone; Calendar numbers Sunday as 1, which
        // maps to 天.
        cal.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        weekday = String.valueOf(cal.get(Calendar.DAY_OF_WEEK));
        if ("1".equals(weekday)) {
            weekday = "天";
        } else if ("2".equals(weekday)) {
            weekday = "一";
        } else if ("3".equals(weekday)) {
            weekday = "二";
        } else if ("4".equals(weekday)) {
            weekday = "三";
        } else if ("5".equals(weekday)) {
            weekday = "四";
        } else if ("6".equals(weekday)) {
            weekday = "五";
        } else if ("7".equals(weekday)) {
            weekday = "六";
        }
        return "周" + weekday;
    }

    public static String formatYearMonth(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
        return sdf.format(timestamp);
    }

    public static String formatYearMonthChinese(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
        return sdf.format(timestamp);
    }

    private static SharedPreferences getPrefs(Context ctx) {
        // The first Context passed fixes the cached instance for all later calls.
        if (prefs == null) {
            prefs = ctx.getSharedPreferences("curtime", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public static boolean isRecent(long timestamp) {
        long now = System.currentTimeMillis() / 1000;
        // timestamp is epoch seconds; true when it lies within 120 s of now in either direction.
        long diff = timestamp - now;
        if (Math.abs(diff) > 120) {
            return false;
        } else {
            return true;
        }
    }

    public static void saveCurrentTime(Context ctx) {
        prefs = getPrefs(ctx);
        SharedPreferences.Editor e = prefs.edit();
        long time = System.currentTimeMillis() / 1000;
        e.putLong("time", time);
        // commit() writes to storage synchronously before returning.
        e.commit();
    }

    public static void savePushTime(Context ctx) { //推送消息记录时间内容
        SimpleDateFormat sf = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
        SharedPreferences sp = ctx.getSharedPreferences("push_time", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        // Stored as month-day hour:minute text with no year; getPushTime hands back this string as
        // is.
        e.putString("push_time", sf.format(new Date()));
        e.commit();
    }

    public static String formatTimestamp(String timestamp) {
        String timeStr = null;
        try {
            // timestamp is epoch milliseconds; unparseable input is logged and yields null.
            long timestampLong = Long.parseLong(timestamp);
            timeStr = timeFormat.format(new Date(timestampLong));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeStr;
    }

    public static int max(int a, int b) {
        if (a > b) {
            return a;
        }
        return b;
    }

    /**
     * Returns a when the two are equal or a is smaller; if either argument is NaN the comparison
     * is false and a is returned.
     */
    public static double min(double a, double b) {
        if (a > b) {
            return b;
        }
        return a;
    }
}
