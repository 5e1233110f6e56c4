/*
 * Wraps platform services: checking whether the app's task is in front, writing text to the
 * clipboard, and reading the device's phone number.
 */
package com.gallano.djdriver.util;

import android.app.ActivityManager;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.List;

public class SystemUtilC {

	/**
	 * Returns true only when the most recent running task's top activity, as a component string,
	 * contains this package name; an empty or null task list gives false.
	 */
	public static boolean isInFront(Context context) {
		String packageName = context.getPackageName();
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> appTask = am.getRunningTasks(1);
		if (appTask != null && appTask.size() > 0
				&& appTask.get(0).topActivity.toString().contains(packageName)) {
			return true;
		}
		return false;
	}

	/**
	 * Tries the android.content clipboard first and, if that throws an Error, falls back to the
	 * android.text one. Only Errors are caught, so an Exception from either attempt propagates.
	 */
	@SuppressWarnings("deprecation")
	public static void setClip(Context context, String text) {
		try {
			android.content.ClipboardManager clip = (android.content.ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			clip.setText(text);
		} catch (Error err) {
			try {
				android.text.ClipboardManager clip = (android.text.ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				clip.setText(text);
			} catch (Error err2) {
				err2.printStackTrace();
			}
		}
	}

	/**
	 * Returns "" when reading the number throws; otherwise it returns whatever getLine1Number
	 * gives, which may be null.
	 */
	public static String getLine1Number(Context context) {
		String phoneNum = "";

		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			phoneNum = tm.getLine1Number();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return phoneNum;
	}
}
