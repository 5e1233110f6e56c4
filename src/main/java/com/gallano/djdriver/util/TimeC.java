/*
 * Formats the current time, durations and timestamps for display, parses date strings, and checks
 * whether a timestamp is near the present. getDisplayTime and isValidTime take seconds, the
 * getDisTime methods take milliseconds, and getTimestamp returns milliseconds, so callers must
 * match the units.
 */
package com.gallano.djdriver.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeC {

	public static String getCurDisplayTimer() {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat format = new SimpleDateFormat("MM月dd日  HH:mm");
		String timeStr = format.format(cal.getTime());
		return timeStr;
	}

	/**
	 * The interval is in seconds and the hours are not capped at 24: 3725 gives "01:02:05" and
	 * 90000 gives "25:00:00".
	 */
	public static String getColonDisplayInteveralTime(long interveral) {
		NumberFormat numberFormat = new DecimalFormat("00");
		String hour = String.valueOf(numberFormat.format(interveral / 60 / 60));
		String minute = String.valueOf(numberFormat.format(interveral % 3600
				/ 60));
		String second = String.valueOf(numberFormat.format(interveral % 60));

		return new StringBuilder(String.valueOf(hour)).append(":")
				.append(minute).append(":").append(second).toString();
	}

	/**
	 * Splits the interval the same way but uses Chinese unit words: 3725 gives "01小时02分钟05秒".
	 */
	public static String getChineseDisplayInteveralTime(long interveral) {
		NumberFormat numberFormat = new DecimalFormat("00");
		String hour = String.valueOf(numberFormat.format(interveral / 60 / 60));
		String minute = String.valueOf(numberFormat.format(interveral % 3600
				/ 60));
		String second = String.valueOf(numberFormat.format(interveral % 60));

		return new StringBuilder(String.valueOf(hour)).append("小时")
				.append(minute).append("分钟").append(second).append("秒")
				.toString();
	}

	/**
	 * Parses in the default time zone with "kk" hours (1–24) and returns epoch milliseconds, or 0
	 * when parsing fails.
	 */
	public static long getTimestamp(String dateString) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd kk:mm");
		Date date = null;

		try {
			date = df.parse(dateString);
			if (date == null) {
				return 0;
			} else {
				return date.getTime();
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Takes seconds and multiplies by 1000 before formatting.
	 */
	public static String getDisplayTime(long timestamp) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(timestamp * 1000);
	}

	public static String getDisTimeMMDD(Long timestamp) {
		SimpleDateFormat format = new SimpleDateFormat("MM月dd日");
		String timeStr = format.format(timestamp);
		return timeStr;
	}

	public static String getDisTimeHHmm(Long timestamp) {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		String timeStr = format.format(timestamp);
		return timeStr;
	}
	
	public static String getDisTimeHHmmss(Long timestamp) {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
		String timeStr = format.format(timestamp);
		return timeStr;
	}

	/**
	 * Returns the current hour and minute as two zero-padded strings, for example ["09", "05"].
	 */
	public static String[] getCurHHmmArr() {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		return format.format(System.currentTimeMillis()).split(":");
	}

	/**
	 * The timestamp is in seconds and is valid when it lies within 120 seconds of now on either
	 * side, inclusive.
	 */
	public static boolean isValidTime(long timestamp) {
		boolean isValid = false;
		long curTime = System.currentTimeMillis() / 1000;
		isValid = Math.abs(timestamp - curTime) <= 120;
		return isValid;
	}
}
