/*
 * Sends the partner_config request on a new thread through ApiDispatcher and turns its result into
 * an UpdateInfo with a status. A newer version opens UpdateDialogAct; either way, a caller that
 * asked to be notified hears the outcome through the one static listener. download stores its
 * target path in a static field before its thread starts, and onDownloadFinished reads that field,
 * so a second download replaces the path the first one would install.
 */
package com.cf.update;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.FileProvider;

import com.gartetia.taxi.core.ApiDispatcher;
import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.entity.ApiParams;
import com.cf.update.download.FileDownloader;
import com.cf.update.download.Md5Utils;

import java.io.File;

/**
 * Checks for a newer app version and downloads it. The offered version is the "version" object
 * of partner_config [424], the same one StationFrag compares; it is newer when parseVersion of
 * it exceeds parseVersion of the installed versionName. A newer version opens UpdateDialogAct,
 * whose "update" button calls download; FileDownloader reports its progress through showProgress
 * and its end through onDownloadFinished, which opens the system installer on the file.
 */
public class UpdateChecker {

	public static final int STATUS_UPDATE = 0;
	public static final int STATUS_MESSAGE = 1;

	private static final String CHANNEL_ID = "update";
	/**
	 * One id for every download notification, so each showProgress call replaces the one before
	 * it.
	 */
	private static final int NOTIFICATION_ID = 0x7570;

	/**
	 * One listener for the whole process; setting a new one replaces the old one.
	 */
	private static UpdateListener updateListener;
	/** The file the running download writes; onDownloadFinished installs it. */
	private static String apkPath;

	public static void setUpdateListener(UpdateListener listener) {
		updateListener = listener;
	}

	/** A check whose result only shows as the update dialog, when there is a newer version. */
	public static void checkUpdate(Context context, boolean manual) {
		checkUpdate(context, manual, false);
	}

	/**
	 * manual: the driver asked for the check (More tab) rather than the start-up check (MainAct);
	 * both check the same way. notify: the listener set with setUpdateListener hears the outcome.
	 */
	public static void checkUpdate(final Context context, boolean manual, final boolean notify) {
		// The application context is kept because the callback can run after the calling screen is
		// gone; it must be the MainApp instance, or the cast throws ClassCastException.
		final Context appContext = context.getApplicationContext();
		final MainApp app = (MainApp) appContext;
		final ResultCallback callback = new ResultCallback() {
			@Override
			public void onResult(ApiResult result) {
				UpdateInfo info;
				int status = STATUS_MESSAGE;
				// Only a result with code 424 and type 200 carries the partner config; any other
				// result is reported with the server's message.
				if (result.resultCode == 424 && result.resultType == 200) {
					info = new UpdateInfo(((CEDJDataBox) result.payload).mPartnerConfig.versionC);
					// A missing or empty version does not parse, so isNewer returns false and the
					// driver is told the app is current: "" splits into one empty part, and
					// Integer.parseInt("") throws.
					if (isNewer(appContext, info.version)) {
						status = STATUS_UPDATE;
						showUpdateDialog(appContext, info);
					} else {
						info.message = "当前已是最新版本";
					}
				} else {
					info = new UpdateInfo();
					info.message = result.message;
				}
				if (notify && updateListener != null) {
					updateListener.onUpdateResult(status, info);
				}
			}
		};
		// Checked before any thread starts; when it fails, the callback runs at once on the
		// caller's thread and no request is sent.
		if (app.getAppState().partner == null) {
			// Not signed in: partner_config needs the driver's uid.
			callback.onResult(notSignedIn());
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// partner_config is sent with the signed-in driver's token and the promotion
				// version from the config already held.
				ApiDispatcher.getInstance().partnerConfig(callback, app.appConfig,
						ApiParams.buildPromotionParams(app.getAppState().partner.mToken,
								app.getAppState().getPartnerConfig().mPromotionVersion));
			}
		}).start();
	}

	private static ApiResult notSignedIn() {
		ApiResult result = new ApiResult();
		result.message = "请先登录";
		return result;
	}

	/** True when version parses higher than the installed versionName; false on any failure. */
	static boolean isNewer(Context context, String version) {
		try {
			String current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			// For example, an offered "2.1.0" gives 20100 and an installed "2.0.9" gives 20009, so
			// the offer is newer; equal values do not count as newer.
			return parseVersion(version) > parseVersion(current);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * "major.minor.patch" as one number, two decimal digits a part: "1.2" is 10200, "1.2.3" is
	 * 10203. Parts after the third are ignored. A part that is not a number throws
	 * NumberFormatException.
	 */
	public static int parseVersion(String version) {
		String[] parts = version.trim().split("\\.");
		int value = 0;
		for (int i = 0; i < 3; i++) {
			// Missing parts count as zero, so "2.10" runs 2, then 210, then 21000.
			value = value * 100 + (i < parts.length ? Integer.parseInt(parts[i].trim()) : 0);
		}
		return value;
	}

	private static void showUpdateDialog(Context context, UpdateInfo info) {
		Intent intent = new Intent(context, UpdateDialogAct.class);
		intent.putExtra("url", info.url);
		intent.putExtra("title", info.title);
		intent.putExtra("content", info.content);
		intent.putExtra("version", info.version);
		intent.putExtra("force", info.force);
		// Needed because the context passed in is the application context, which has no task of
		// its own.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		UpdateState.dialogShown = true;
	}

	/**
	 * Downloads url on a new thread into the app's files/update/ folder, under the MD5 of the
	 * URL. handler gets FileDownloader's progress messages (what 100, obj the percentage).
	 */
	public static void download(final Context context, final Handler handler, final String url) {
		// The same URL always gives the same file name, so downloading it again writes to the same
		// file.
		final String dir = context.getFilesDir().getAbsolutePath() + "/update/";
		final String fileName = Md5Utils.md5(url) + ".apk";
		// Set before the thread starts so that onDownloadFinished, called from the download, finds
		// it; a later download call overwrites it.
		apkPath = dir + fileName;
		showProgress(context, "新版本下载中...0%", false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!FileDownloader.downloadFile(handler, context, url, dir, fileName)) {
					showProgress(context, "新版本下载失败", true);
				}
			}
		}).start();
	}

	/** The download's state as a notification; done makes it a plain, dismissable one. */
	public static void showProgress(Context context, String text, boolean done) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// From API 26 a notification needs a channel; creating the same channel id again is
		// allowed, so this runs on every call.
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "版本更新",
					NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		// While the download runs, the notification cannot be swiped away; once done, a tap
		// dismisses it.
		builder.setSmallIcon(done ? android.R.drawable.stat_sys_download_done : android.R.drawable.stat_sys_download)
				.setContentTitle("版本更新").setContentText(text).setOngoing(!done).setAutoCancel(done);
		manager.notify(NOTIFICATION_ID, builder.build());
	}

	/**
	 * Called by FileDownloader when its loop ends; the file is handed to the system installer.
	 */
	public static void onDownloadFinished(Context context) {
		if (apkPath == null || !new File(apkPath).exists()) {
			showProgress(context, "新版本下载失败", true);
			return;
		}
		showProgress(context, "下载完成", true);
		// getUriForFile needs a FileProvider declared with this authority and with paths that
		// cover files/update/; otherwise it throws IllegalArgumentException.
		Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(apkPath));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		// The read grant lets the installer open the content URI; NEW_TASK is needed because the
		// context may not be an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(intent);
	}
}
