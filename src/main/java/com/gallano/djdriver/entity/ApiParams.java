/*
 * Builds the string-keyed parameter maps that the driver app sends with its server requests, and
 * adds Android helpers for notifications, dialogs, toasts, dialing, launching apps, starting the
 * broadcast listener service and reading or writing text files. Every member is static and the
 * class has no fields, so calls share no state beyond what they read from MainApp's app state and
 * from system services. Each map builder returns a new HashMap. Several builders add a key only
 * when its value is non-empty, so callers must not assume every key is present. The track builders
 * flatten lists of LocationPoint into one semicolon-separated string. showDriverNotification picks
 * a title, icon and tap target from a message type and passes them to showNotification, which on
 * Android 8.0 and above posts through a notification channel.
 */
package com.gallano.djdriver.entity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.gartetia.taxi.core.RequestParams;
import com.gallano.djdriver.activity.Login;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.cui.Main4Act;
import com.gallano.djdriver.util.DriverStats;
import com.gallano.djdriver.util.TimeUtil;
import com.gallano.djdriver.service.BroadcastListenerService;
import com.gallano.djdriver.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ApiParams {

	/**
	 * Returns a new HashMap holding only the key uid. Because each call builds its own map, a
	 * caller may add further keys without affecting other requests. A null uid is stored as a null
	 * value, since HashMap accepts null values.
	 */
	public static HashMap<String, String> buildUidParams(String uid) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		return params;
	}

	/**
	 * Reports whether this app's main process is at foreground importance. It walks the processes
	 * returned by ActivityManager and returns true for the first one whose name equals the package
	 * name and whose importance is IMPORTANCE_FOREGROUND. A process running under a different
	 * name, such as a separately named service process, never matches the package name and so
	 * never counts.
	 */
	public static boolean isAppInForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = am.getRunningAppProcesses();

		// getRunningAppProcesses can return null. That case is logged and treated as not in the
		// foreground, so the loop below never iterates a null list.
		if (runningAppProcessInfoList == null) {
			Log.d("runningAppProcess:", "runningAppProcessInfoList is null!");
			return false;
		}

		for (ActivityManager.RunningAppProcessInfo appProcessInfo : runningAppProcessInfoList) {
			if (appProcessInfo.processName.equals(context.getPackageName()) && appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Starts BroadcastListenerService with an empty driver_status extra. A null context returns
	 * without doing anything. From Android 8.0 on, the service is started with
	 * startForegroundService, and the platform then expects the started service to call
	 * startForeground shortly afterwards. Older versions use a plain startService.
	 */
	public static void startBroadcastService(Context context) {
		if (context == null) {
			return;
		}
		Intent broadcastService = new Intent();
		broadcastService.putExtra("driver_status", "");
		broadcastService.setClass(context, BroadcastListenerService.class);
		if (android.os.Build.VERSION_CODES.O <= Build.VERSION.SDK_INT){
			context.startForegroundService(broadcastService);
		}else {
			context.startService(broadcastService);
		}
	}

	/**
	 * Opens the dialer with the number filled in through ACTION_DIAL. The user still has to press
	 * call, so no call permission is needed. The phone string is appended to tel: without
	 * encoding, so 12345 becomes tel:12345.
	 */
	public static void dialPhone(Context context, String phone) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_DIAL);
		intent.setData(Uri.parse("tel:" + phone));
		context.startActivity(intent);
	}

	/**
	 * Sends an implicit broadcast that carries only the given action and no extras. Receivers
	 * registered for that action string get it.
	 */
	public static void sendBroadcastAction(Context context, String action) {
		context.sendBroadcast(new Intent(action));
	}

	/**
	 * Turns a message type into a status notification. Types 200 and 300 show the driver's status
	 * with today's online time. Types 8009, 8010 and 8013 show fixed notices, and 8014 reports a
	 * recent disconnection. Type 7002, and types 200 and 300 once TimeUtil reports the time as
	 * synced, fall through to a network check. Every notification here is posted with id 101, so
	 * each one replaces the one shown before.
	 */
	public static void showDriverNotification(Context context, MainApp app, int msg_type, String extra) {
		// When the driver is offline, only types 300 and 8009 get past this check. The comparison
		// ignores case, and getDriverStatus must not return null or this call throws.
		if (app.getAppState().getDriverStatus().equalsIgnoreCase("OFFLINE") && msg_type != 300 && msg_type != 8009) {
			return;
		}

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		Intent notificationIntent = new Intent();
		// Type 8014 opens a web URL rather than an app activity, so it skips these flags. For the
		// other types, NEW_TASK lets a non-activity context such as a service start the activity.
		// CLEAR_TOP together with SINGLE_TOP brings an existing instance of the target forward and
		// closes the activities above it, instead of creating a second copy.
		if (msg_type != 8014) {
			notificationIntent.addFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		String title;
		String message;
		int icon;
		switch (msg_type) {
			case 200:
			case 300:
				// The status notice is posted only when isTimeSynced is false, and saveCurrentTime
				// is called before posting. When isTimeSynced is true, this case breaks out to the
				// network check further down instead.
				if (!TimeUtil.isTimeSynced(context.getApplicationContext())) {
					TimeUtil.saveCurrentTime(context.getApplicationContext());
					if (app.getAppState().getDriverStatus().equalsIgnoreCase("ONLINE")) {
						title = MainApp.appName + "司机空闲中";
						// The icon depends on MainApp.appType: 1 uses ic_launcher, 2 uses
						// logo_online_bc, and any other value gives 0.
						icon = MainApp.appType == 1 ? R.drawable.ic_launcher : MainApp.appType == 2 ? R.drawable.logo_online_bc : 0;
					} else if (app.getAppState().getDriverStatus().equalsIgnoreCase("WORKING")) {
						title = MainApp.appName + "司机服务中";
						icon = MainApp.appType == 1 ? R.drawable.ic_launcher : MainApp.appType == 2 ? R.drawable.logo_online_bc : 0;
					} else {
						// Any status other than ONLINE or WORKING lands here. That includes
						// OFFLINE, which can reach this point for type 300. This branch uses the
						// offline logos.
						title = MainApp.appName + "司机下班了";
						icon = MainApp.appType == 1 ? R.drawable.logo_offline_dj : MainApp.appType == 2 ? R.drawable.logo_offline_bc : 0;
					}
					// serverOnlineTime is treated as seconds and split into whole hours and
					// leftover minutes, dropping any remaining seconds. For example, 5430 gives
					// 5430/3600 = 1 hour and (5430 % 3600)/60 = 1830/60 = 30 minutes.
					message = String.format("今日在线：%d小时%d分", app.getAppState().serverOnlineTime / 3600, (app.getAppState().serverOnlineTime % 3600) / 60);
					notificationIntent.setClass(context, Main4Act.class);
					// vibrate and isOnceFlash are both false here. So neither the default
					// vibration and sound nor the explicit post time are applied.
					showNotification(101, context, title, icon, message, notificationIntent, false, false);
					return;
				}
				break;
			// Type 7002 has no notice of its own and goes straight to the network check below.
			case 7002:
				break;
			case 8009:
				// An account-frozen notice is, together with 300, the only type that offline
				// drivers still receive. It has an empty message and opens Main4Act.
				title = MainApp.appName + "司机账户已冻结";
				icon = MainApp.appType == 1 ? R.drawable.logo_offline_dj : MainApp.appType == 2 ? R.drawable.logo_offline_bc : 0;
				builder.setContentTitle(title);
				notificationIntent.setClass(context, Main4Act.class);
				showNotification(101, context, title, icon, "", notificationIntent, false, false);
				return;
			case 8010:
				title = MainApp.appName + "司机异常退出";
				icon = MainApp.appType == 1 ? R.drawable.ic_launcher : MainApp.appType == 2 ? R.drawable.logo_offline_bc : 0;
				// This is the logged-in-elsewhere notice. Tapping it opens Login, and it is the
				// only type posted from this method with vibrate set to true, so it rings and
				// vibrates.
				notificationIntent.setClass(context, Login.class);
				showNotification(101, context, title, icon, "您的账号已在其它地方登陆，如有问题请联系客服", notificationIntent, true, true);
				return;
			case 8013:
				icon = MainApp.appType == 1 ? R.drawable.ic_launcher : MainApp.appType == 2 ? R.drawable.logo_online_bc : 0;
				notificationIntent.setClass(context, Main4Act.class);
				// Uses onlineTime rather than serverOnlineTime, with the same split into hours and
				// minutes. isOnceFlash is true, so the post time is set to now.
				message = String.format("今日在线：%d小时%d分", app.getAppState().onlineTime / 3600, (app.getAppState().onlineTime % 3600) / 60);
				showNotification(101, context, "有新订单", icon, message, notificationIntent, false, true);
				return;
			case 8014://掉线
				// A zero lastOfflineTime is treated as no recorded disconnection, and nothing is
				// posted.
				if (app.getAppState().lastOfflineTime == 0) {
					return;
				}
				// lastOfflineTime is compared in seconds against the current time divided by 1000,
				// and the gap is truncated to whole minutes. For example, a gap of 750 seconds
				// gives 750/60 = 12 minutes in the title.
				long duration = (System.currentTimeMillis() / 1000 - app.getAppState().lastOfflineTime) / 60;
				title = "您刚才掉线" + (int) duration + "分钟";
				icon = MainApp.appType == 1 ? R.drawable.ic_launcher : MainApp.appType == 2 ? R.drawable.logo_online_bc : 0;
				// The tap target is offlineHelpUrl, opened through ACTION_VIEW by whichever app
				// handles that URL. This intent carries no activity flags because of the type
				// check above.
				notificationIntent.setAction(Intent.ACTION_VIEW);
				notificationIntent.setData(Uri.parse(app.appState.offlineHelpUrl));
				// The disconnection notice is posted only on Android 8.0 and above. On older
				// versions this type returns without posting.
				if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
					showNotification(101, context, title, icon, "请检查网络状况或白名单设置", notificationIntent, false, true);
				}
				return;
			// Any message type not listed above posts nothing.
			default:
				return;
		}

		//网络异常
		if (!DriverStats.isNetworkConnected(context)) {
			// This point is reached only for 7002, or for 200 and 300 when the time is already
			// synced. A notice appears only when DriverStats reports no network connection, and it
			// uses the offline logos and the server online time.
			title = MainApp.appName + "司机网络连接异常";
			icon = MainApp.appType == 1 ? R.drawable.logo_offline_dj : MainApp.appType == 2 ? R.drawable.logo_offline_bc : 0;
			notificationIntent.setClass(context, Main4Act.class);
			message = String.format("今日在线：%d小时%d分", app.getAppState().serverOnlineTime / 3600, (app.getAppState().serverOnlineTime % 3600) / 60);
			showNotification(101, context, title, icon, message, notificationIntent, false, true);
		}
	}

	/**
	 * Returns false at once when a LatLng is given, without launching anything. With a null
	 * latlng, it starts the package's launch intent if one exists and otherwise shows a
	 * not-installed toast. It then returns true in every case, including when the launch throws
	 * and only a stack trace is printed.
	 */
	public static boolean launchApp(Context context, String pkgName, LatLng latlng) {
		boolean bFind = false;
		if (null != latlng) {
			return bFind;
		}

		try {
			PackageManager manager = context.getPackageManager();
			if (manager.getLaunchIntentForPackage(pkgName) != null) {
				context.startActivity(manager.getLaunchIntentForPackage(pkgName));
			} else {
				Toast.makeText(context, "未安装此应用", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		bFind = true;
		return bFind;
	}

	public static HashMap<String, String> buildFamilyParams(String uid, String family) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("family", family);
		return params;
	}

	/**
	 * Builds the same one-key map as buildUidParams. The uid-only builders in this class differ
	 * only in name, so changing one leaves the others as they are.
	 */
	public static HashMap<String, String> buildUidOnlyMap(String uid) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		return params;
	}

	public static HashMap<String, String> buildUidOnly(String uid) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		return params;
	}

	public static HashMap<String, String> buildUidRequestParams(String uid) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		return params;
	}

	public static HashMap<String, String> buildUidQueryParams(String uid) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		return params;
	}

	public static HashMap<String, String> buildUidBodyParams(String uid) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		return params;
	}

	public static HashMap<String, String> buildPhoneListParams(String uid, String phonelist) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("phonelist", phonelist);
		return params;
	}

	/**
	 * The int id is turned into text by concatenating it with an empty string, so 42 becomes "42".
	 * buildIdOnlyParams and buildUidIdParams send the same keys from a String id.
	 */
	public static HashMap<String, String> buildIdParams(String uid, int id) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("id", "" + id);
		return params;

	}

	/**
	 * Sends the order id under the key orderid. buildOrderIdOnlyParams builds an identical map.
	 */
	public static HashMap<String, String> buildUidOrderParams(String uid, int orderid) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("orderid", "" + orderid);
		return params;
	}

	public static HashMap<String, String> buildIdOnlyParams(String uid, String id) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("id", id);
		return params;
	}

	public static HashMap<String, String> buildUidIdParams(String uid, String id) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("id", id);
		return params;
	}

	public static HashMap<String, String> buildOrderIdOnlyParams(String uid, int orderid) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("orderid", "" + orderid);
		return params;
	}

	public static HashMap<String, String> buildOrderCommentParams(String uid, int orderId, String comment) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("orderid", "" + orderId);
		params.put("comment", comment);
		return params;
	}

	/**
	 * check_update is added, as "1", only when need_check_update is true; otherwise the key is
	 * absent rather than set to "0". promotion_version is always put, even when it is null.
	 */
	public static HashMap<String, String> buildUpdateParams(String uid, String promotion_version, boolean need_check_update) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		if (need_check_update) {
			params.put("check_update", "1");
		}
		params.put("promotion_version", promotion_version);
		return params;
	}

	public static HashMap<String, String> buildPromotionParams(String uid, String promotion_version) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("promotion_version", promotion_version);
		return params;
	}

	/**
	 * This is the base map for buildHsjcrqParams and buildDtypeParams, which each add one key to
	 * the map returned here.
	 */
	public static HashMap<String, String> buildActionParams(String uid, String action) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", action);
		params.put("uid", uid);
		return params;
	}

	public static HashMap<String, String> buildActionOnlyParams(String action) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", action);
		return params;
	}

	/**
	 * Coordinates go under latitude and longitude here, while several other builders use lat and
	 * lng. The order id goes under order_id with an underscore. Doubles are written with Java's
	 * default text form, so 31.2 becomes "31.2".
	 */
	public static HashMap<String, String> buildLocationReportParams(String uid, String session_id, double latitude, double longitude, String pos, int orderid) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("latitude", "" + latitude);
		params.put("longitude", "" + longitude);
		params.put("pos", pos);
		params.put("order_id", "" + orderid);
		return params;
	}

	/**
	 * Uses the short keys lat and lng, unlike build and buildCoordParams, which send the same
	 * three values under latitude and longitude.
	 */
	public static HashMap<String, String> buildLatLngParams(String uid, double latitude, double longitude) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("lat", "" + latitude);
		params.put("lng", "" + longitude);
		params.put("uid", uid);
		return params;
	}

	public static HashMap<String, String> buildLocationOrderParams(String uid, int orderId, double latitude, double longitude, String pos) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("orderid", "" + orderId);
		params.put("lat", "" + latitude);
		params.put("lng", "" + longitude);
		params.put("pos", pos);
		return params;
	}

	/**
	 * lat and lng arrive as strings and are stored unchanged, so no number formatting happens
	 * here.
	 */
	public static HashMap<String, String> buildOrderPosMobileParams(String uid, int orderId, String lat, String lng, String pos, String mobile) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("orderid", "" + orderId);
		params.put("lat", lat);
		params.put("lng", lng);
		params.put("pos", pos);
		params.put("mobile", mobile);
		return params;
	}

	public static HashMap<String, String> buildUserUidParams(String uid) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		return params;
	}

	/**
	 * The payment type goes under pay_type here but under payment_type in buildPaymentParams.
	 */
	public static HashMap<String, String> buildPayParams(String uid, String money, String paytype, String mobile) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("money", money);
		params.put("pay_type", paytype);
		params.put("mobile", mobile);
		return params;
	}

	public static HashMap<String, String> buildPaymentParams(String money, String source, String uid, String paymentType) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("money", money);
		params.put("source", source);
		params.put("uid", uid);
		params.put("payment_type", paymentType);
		return params;
	}

	/**
	 * money_log_type and create_time are optional. Each is added only when TextUtils.isEmpty is
	 * false, so both null and "" leave the key out. source is always present.
	 */
	public static HashMap<String, String> buildMoneyLogParams(String uid, String createTime, String moneyLogType, String source) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		if (!TextUtils.isEmpty(moneyLogType)) {
			params.put("money_log_type", moneyLogType);
		}
		if (!TextUtils.isEmpty(createTime)) {
			params.put("create_time", createTime);
		}
		params.put("source", source);
		return params;
	}


	/**
	 * Identical to buildCoordParams: uid plus the coordinates under latitude and longitude.
	 */
	public static HashMap<String, String> build(String uid, double latitude, double longitude) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("latitude", "" + latitude);
		params.put("longitude", "" + longitude);
		return params;
	}

	/**
	 * client_ua carries params2.osType only when that value is non-empty. params2 itself must be
	 * non-null, because its field is read without a check. The password is stored as given.
	 */
	public static HashMap<String, String> buildLoginParams(String mobile, String password, RequestParams params2) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		params.put("password", password);
		if (!TextUtils.isEmpty(params2.osType)) {
			params.put("client_ua", params2.osType);
		}
		return params;
	}

	public static HashMap<String, String> buildMobileParams(String mobile) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		return params;
	}

	/**
	 * The user id goes under user_id with an underscore, whereas other builders use userid.
	 */
	public static HashMap<String, String> buildNewMobileParams(long userId, String newMobile) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", "" + userId);
		params.put("new_mobile", newMobile);
		return params;
	}

	/**
	 * force is added, with the value "1", only when do_ack is exactly 1. Any other value leaves
	 * the key out.
	 */
	public static HashMap<String, String> buildUserActionReportParams(String uid, long userId, String action, String id, int do_ack) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("userid", "" + userId);
		params.put("action", action);
		if (do_ack == 1) {
			params.put("force", "" + do_ack);
		}
		params.put("id", id);
		return params;
	}

	public static HashMap<String, String> buildSessionParams(String uid) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		return params;
	}

	public static HashMap<String, String> buildMapParams(String uid, double latitude, double longitude, String map_type) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("latitude", "" + latitude);
		params.put("longitude", "" + longitude);
		params.put("map_type", map_type);
		return params;
	}

	/**
	 * Sends the three numbers under the keys mobile, old and new.
	 */
	public static HashMap<String, String> buildChangeMobileParams(String mobile, String oldMobile, String newMobile) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		params.put("old", oldMobile);
		params.put("new", newMobile);
		return params;
	}

	public static HashMap<String, String> buildPrivsErrorParams(String uid, String privsError) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("privs_error", privsError);
		return params;
	}

	public static HashMap<String, String> buildErrorReportParams(String uid, String content, String errorType) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("content", content);
		params.put("error_type", errorType);
		return params;
	}

	/**
	 * no_daibuche becomes "1" or "0". Appending an empty string turns a null sMobile, position or
	 * template_id into the text "null" rather than a null value. sub_create_from, uid and o_time
	 * are stored as given.
	 */
	public static HashMap<String, String> buildCreateOrderParams(boolean no_daibuche, String sub_create_from, String uid, String sMobile, String position, double latitude, double longitude, int taxi_num, String o_time, String template_id) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("no_daibuche", no_daibuche ? "1" : "0");
		params.put("sub_create_from", sub_create_from);
		params.put("uid", uid);
		params.put("mobile", sMobile + "");
		params.put("pos", position + "");
		params.put("lat", latitude + "");
		params.put("lng", longitude + "");
		params.put("taxi_num", taxi_num + "");
		params.put("order_time", o_time);
		params.put("template_id", template_id + "");
		return params;
	}

	public static HashMap<String, String> buildSubActionParams(String uid, long userId, String action, String id, String sub_action) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("sub_action", sub_action);
		params.put("userid", "" + userId);
		params.put("action", action);
		params.put("id", id);
		return params;
	}

	public static HashMap<String, String> buildSetPayParams(String uid, long userId, String action, String id, String set_pay) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("userid", "" + userId);
		params.put("action", action);
		params.put("id", id);
		params.put("set_pay", set_pay);
		return params;
	}

	/**
	 * page_size is fixed at 5. For any other page size, use buildUserActionPageSizeParams.
	 */
	public static HashMap<String, String> buildUserActionPageParams(String uid, long userId, String action, long page) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("userid", "" + userId);
		params.put("action", action);
		params.put("page", "" + page);
		params.put("page_size", "5");
		return params;
	}

	public static HashMap<String, String> buildUserActionPageSizeParams(String uid, long userId, String action, long page, int pageSize) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("userid", "" + userId);
		params.put("action", action);
		params.put("page", "" + page);
		params.put("page_size", "" + pageSize);
		return params;
	}

	/**
	 * Starts from buildUserActionPageParams, so the result also carries page_size 5, and then adds
	 * qianfei.
	 */
	public static HashMap<String, String> buildQianfeiParams(String uid, long userId, String action, long page, String qianfei) {
		HashMap<String, String> params = buildUserActionPageParams(uid, userId, action, page);
		params.put("qianfei", qianfei);
		return params;
	}

	public static HashMap<String, String> buildHsjcrqParams(String uid, String action, String hsjcrq) {
		HashMap<String, String> params = buildActionParams(uid, action);
		params.put("hsjcrq", hsjcrq);
		return params;

	}

	/**
	 * dtype is added only when it is non-empty. uid and action always come from buildActionParams.
	 */
	public static HashMap<String, String> buildDtypeParams(String uid, String action, String dtype) {
		HashMap<String, String> params = buildActionParams(uid, action);
		if (!TextUtils.isEmpty(dtype)) {
			params.put("dtype", dtype);
		}
		return params;
	}

	public static HashMap<String, String> buildCoordParams(String uid, double latitude, double longitude) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("latitude", "" + latitude);
		params.put("longitude", "" + longitude);
		return params;
	}

	public static HashMap<String, String> buildSourceParams(String uid, String source) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("source", source);
		return params;
	}

	public static HashMap<String, String> buildUidSourceParams(String uid, String source) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("source", source);
		return params;
	}

	public static HashMap<String, String> buildUserIdParams(String uid, long userId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("userid", "" + userId);
		return params;
	}

	public static HashMap<String, String> buildUserNoParams(String uid, String userNo) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("user_no", userNo);
		return params;
	}

	public static HashMap<String, String> buildPosOrderMobileParams(String uid, double latitude, double longitude, String pos, int orderId, String mobile) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("latitude", "" + latitude);
		params.put("longitude", "" + longitude);
		params.put("pos", pos);
		params.put("orderid", "" + orderId);
		params.put("mobile", mobile);
		return params;
	}

	public static HashMap<String, String> buildUrlParams(String uid, String url) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("url", url);
		return params;
	}

	public static HashMap<String, String> buildUidMap(String uid) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		return params;
	}

	public static HashMap<String, String> buildOrderTimePlusParams(String uid, int orderId, String timeplus) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("orderid", "" + orderId);
		// String.valueOf turns a null timeplus into the text "null", so this check leaves out only
		// an empty string. A null timeplus is still put under its key, as a null value. The same
		// holds for every String.valueOf check below.
		if (!TextUtils.isEmpty(String.valueOf(timeplus))) {
			params.put("timeplus", timeplus);
		}
		return params;
	}

	public static HashMap<String, String> buildTimePlusParams(String uid, String timePlus, int orderId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("timeplus", timePlus);
		params.put("orderid", "" + orderId);

		return params;
	}

	public static HashMap<String, String> buildYkjSendCodeParams(String uid, int orderId, String sendCode) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("orderid", "" + orderId);
		params.put("ykjSendCode", sendCode);
		params.put("uid", uid);
		return params;
	}

	public static HashMap<String, String> buildYkjVerifyCodeParams(String uid, int orderId, String verifyCode) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("orderid", "" + orderId);
		params.put("ykjVerifyCode", verifyCode);
		params.put("uid", uid);
		return params;
	}

	/**
	 * waitingUpdate and timeplus2 are stored as given, with no emptiness checks, so null values
	 * are kept under their keys.
	 */
	public static HashMap<String, String> buildWaitingUpdateParams(String uid, int orderId, String waitingUpdate, String timeplus2) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("orderid", "" + orderId);
		params.put("waitingUpdate", waitingUpdate);
		params.put("timeplus2", timeplus2);
		params.put("uid", uid);
		return params;
	}

	/**
	 * status and sub_create_from are always put, even when they are null or empty.
	 */
	public static HashMap<String, String> buildOrderListParams(String uid, long userId, String action, long page, int page_size, String oList_Status, String oList_subCreateFrom) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("userid", "" + userId);
		params.put("action", action);
		params.put("page", "" + page);
		params.put("page_size", "" + page_size);
		params.put("status", oList_Status);
		params.put("sub_create_from", oList_subCreateFrom);
		return params;
	}

	/**
	 * Builds an upload for part of an order's track. The fixed fields are added first, then every
	 * LocationPoint from index to the end of the list is joined into tracks. Each point becomes
	 * ten dash-separated fields (timestamp, latitude, longitude, speed, status, accuracy, action,
	 * address, type and provider) followed by a semicolon. An index that is negative, or at least
	 * the list size, yields an empty tracks value. outfee is added only when it is non-empty.
	 */
	public static HashMap<String, String> buildRealTrackParams(long out_time, String uid, int orderid, List<LocationPoint> location_points, int index, int track_type, String distance, String countByTime, double costtime, String out_distance, String outfee) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("out_distance", out_distance);
		params.put("costtime", costtime + "");
		params.put("out_time", out_time + "");
		if (!TextUtils.isEmpty(outfee)) {
			params.put("outfee", outfee);
		}
		params.put("uid", uid);
		params.put("count_bytime", countByTime);
		params.put("orderid", "" + orderid);
		params.put("track_type", "" + track_type);
		params.put("distance", distance);

		String tracks = new String();
		// The loop starts at the caller's index and runs to the end of the list. index is a copy
		// of the caller's argument, so incrementing it here does not change the caller's variable.
		while (index >= 0 && index < location_points.size()) {
			LocationPoint p = location_points.get(index);
			String shuangyue = "#";
			String action = "";
			action = p.action;
			// action falls back to "#" in three cases: when it is null or empty, when it parses to
			// -1 (so "-1" and "-1.0" both count), and when it is not a number at all. A numeric
			// action such as "3" is kept as written.
			if (TextUtils.isEmpty(action)) {
				action = shuangyue;
			} else {
				try {
					if (Float.parseFloat(action) == -1) {
						action = shuangyue;
					}
				} catch (Exception e) {
					action = shuangyue;
				}
			}

			// An accuracy of exactly -1.0 is written as "#". Any other value is formatted to two
			// decimals, so 8.5 becomes "8.50". String.format uses the default locale, which
			// decides the decimal separator.
			String acc = p.accuracy == -1.0 ? "#" : String.format("%.2f", p.accuracy);

			// Each field is joined in its own text form. For example, the fields 100, 30.5,
			// 120.25, 3, 1, 8.50, #, A, 2 and gps give 100-30.5-120.25-3-1-8.50-#-A-2-gps; for one
			// point.
			tracks = tracks + p.timestamp + "-" + p.latitude + "-" + p.longitude + "-"
					+ p.speed + "-" + p.status + "-" + acc + "-" + action + "-"
					+ p.address + "-" + p.type + "-" + p.provider + ";";

			index++;
		}
		// Removes the final semicolon. With no points, tracks stays empty and is sent as "". Any
		// single point produces more than one character, so this check skips only the empty case.
		if (tracks.length() > 1) {
			tracks = tracks.substring(0, tracks.length() - 1);
		}

		// The full track string is logged at error level on every call, together with the uid and
		// order id.
		Log.e("getDoRealTrackParams", uid + " " + orderid + " " + tracks);
		params.put("tracks", tracks);
		return params;
	}

	/**
	 * Shorter track format with seven fields per point: timestamp, latitude, longitude, speed,
	 * status, accuracy and action. It has no address, type or provider, and no fare fields;
	 * otherwise it uses the same index range and trailing-semicolon handling as
	 * buildRealTrackParams.
	 */
	public static HashMap<String, String> buildShortRealTrackParams(String uid, int orderid, List<LocationPoint> location_points, int index, int track_type) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("orderid", "" + orderid);
		params.put("track_type", "" + track_type);

		String tracks = new String();
		while (index >= 0 && index < location_points.size()) {
			LocationPoint p = location_points.get(index);
			String acc = p.accuracy == -1.0 ? "#" : String.format("%.2f", p.accuracy);
			String action = "#";
			// Unlike the long format, action becomes "#" only when it is null, empty or exactly
			// "-1". A value such as "-1.0", or any non-numeric text, is sent unchanged.
			if (!"-1".equals(p.action) && !TextUtils.isEmpty(p.action)) {
				action = p.action;
			}

			tracks = tracks + p.timestamp + "-" + p.latitude + "-" + p.longitude + "-"
					+ p.speed + "-" + p.status + "-" + acc + "-" + action + ";";

			index++;
		}
		if (tracks.length() > 1) {
			tracks = tracks.substring(0, tracks.length() - 1);
		}

		Log.e("getDoRealTrackParams", uid + " " + orderid + " " + tracks);
		params.put("tracks", tracks);
		return params;
	}


	/**
	 * Every wait-point field is optional and is added when its value is not the empty string. The
	 * start and end coordinates and positions are passed through as strings without parsing.
	 */
	public static HashMap<String, String> buildWaitPointParams(String uid, int orderId, String timeplus, String start_wait_lat, String start_wait_lng, String start_wait_pos, String end_wait_lat, String end_wait_lng, String end_wait_pos) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("orderid", "" + orderId);
		if (!TextUtils.isEmpty(String.valueOf(timeplus))) {
			params.put("timeplus", timeplus);
		}
		if (!TextUtils.isEmpty(String.valueOf(start_wait_lat))) {
			params.put("start_wait_lat", start_wait_lat);
		}
		if (!TextUtils.isEmpty(String.valueOf(start_wait_lng))) {
			params.put("start_wait_lng", start_wait_lng);
		}
		if (!TextUtils.isEmpty(String.valueOf(start_wait_pos))) {
			params.put("start_wait_pos", start_wait_pos);
		}
		if (!TextUtils.isEmpty(String.valueOf(end_wait_lat))) {
			params.put("end_wait_lat", end_wait_lat);
		}
		if (!TextUtils.isEmpty(String.valueOf(end_wait_lng))) {
			params.put("end_wait_lng", end_wait_lng);
		}
		if (!TextUtils.isEmpty(String.valueOf(end_wait_pos))) {
			params.put("end_wait_pos", end_wait_pos);
		}
		return params;
	}

	/**
	 * Some keys differ from the parameter names: goto_dis is sent as goto_distance, and ready_time
	 * as readytime. The other fields keep their parameter names and, like them, are added only
	 * when they are not the empty string.
	 */
	public static HashMap<String, String> buildGotoPointParams(String uid, int orderId, String goto_lng, String goto_lat, String goto_time, String goto_dis, String gotopos, String goto_timeplus, String ready_lng, String ready_lat, String ready_time) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("orderid", "" + orderId);
		if (!TextUtils.isEmpty(String.valueOf(goto_lng))) {
			params.put("goto_lng", goto_lng);
		}
		if (!TextUtils.isEmpty(String.valueOf(goto_lat))) {
			params.put("goto_lat", goto_lat);
		}
		if (!TextUtils.isEmpty(String.valueOf(goto_time))) {
			params.put("goto_time", goto_time);
		}
		if (!TextUtils.isEmpty(String.valueOf(goto_dis))) {
			params.put("goto_distance", goto_dis);
		}
		if (!TextUtils.isEmpty(String.valueOf(gotopos))) {
			params.put("gotopos", gotopos);
		}
		if (!TextUtils.isEmpty(String.valueOf(goto_timeplus))) {
			params.put("goto_timeplus", goto_timeplus);
		}
		if (!TextUtils.isEmpty(String.valueOf(ready_lng))) {
			params.put("ready_lng", ready_lng);
		}
		if (!TextUtils.isEmpty(String.valueOf(ready_lat))) {
			params.put("ready_lat", ready_lat);
		}
		if (!TextUtils.isEmpty(String.valueOf(ready_time))) {
			params.put("readytime", ready_time);
		}
		return params;
	}

	/**
	 * Collects the order-detail fields. uid and orderid are always present, and every other field
	 * is added only when it is not the empty string. Some fields are renamed: o_time becomes
	 * ordertime, r_time becomes readytime, and the invoice fields become lowercase keys such as
	 * invoicetitle.
	 */
	public static HashMap<String, String> buildOrderDetailParams(String uid, int orderId, String o_time, String r_time, String readypos, String from, String car_type, String trans_type, String name, String plateno, String timeplus, String starttime, String endtime, String startloc, String endloc, String startmeter, String endmeter, String distance, String distance2, String feewait, String origin, String origin2, String invoiceTitle,
																 String invoiceContent, String invoiceAddress, String invoicePostcode, String memo, String ready_lat, String ready_lng, String start_lat, String start_lng, String end_lat, String end_lng, String wait_detail) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("orderid", "" + orderId);
		if (!TextUtils.isEmpty(String.valueOf(o_time))) {
			params.put("ordertime", o_time);
		}
		if (!TextUtils.isEmpty(String.valueOf(r_time))) {
			params.put("readytime", r_time);
		}
		if (!TextUtils.isEmpty(String.valueOf(readypos))) {
			params.put("readypos", readypos);
		}
		if (!TextUtils.isEmpty(String.valueOf(from))) {
			params.put("from", from);
		}
		if (!TextUtils.isEmpty(String.valueOf(car_type))) {
			params.put("car_type", car_type);
		}
		if (!TextUtils.isEmpty(String.valueOf(trans_type))) {
			params.put("trans_type", trans_type);
		}
		if (!TextUtils.isEmpty(String.valueOf(name))) {
			params.put("name", name);
		}
		if (!TextUtils.isEmpty(String.valueOf(plateno))) {
			params.put("plateno", plateno);
		}
		if (!TextUtils.isEmpty(String.valueOf(timeplus))) {
			params.put("timeplus", timeplus);
		}
		if (!TextUtils.isEmpty(String.valueOf(starttime))) {
			params.put("starttime", starttime);
		}
		if (!TextUtils.isEmpty(String.valueOf(endtime))) {
			params.put("endtime", endtime);
		}
		if (!TextUtils.isEmpty(String.valueOf(startloc))) {
			params.put("startloc", startloc);
		}
		if (!TextUtils.isEmpty(String.valueOf(endloc))) {
			params.put("endloc", endloc);
		}
		if (!TextUtils.isEmpty(String.valueOf(startmeter))) {
			params.put("startmeter", startmeter);
		}
		if (!TextUtils.isEmpty(String.valueOf(endmeter))) {
			params.put("endmeter", endmeter);
		}
		if (!TextUtils.isEmpty(String.valueOf(distance))) {
			params.put("distance", distance);
		}
		if (!TextUtils.isEmpty(String.valueOf(distance2))) {
			params.put("distance2", distance2);
		}
		if (!TextUtils.isEmpty(String.valueOf(feewait))) {
			params.put("feewait", feewait);
		}
		if (!TextUtils.isEmpty(String.valueOf(origin))) {
			params.put("origin", origin);
		}
		if (!TextUtils.isEmpty(String.valueOf(origin2))) {
			params.put("origin2", origin2);
		}
		if (!TextUtils.isEmpty(String.valueOf(invoiceTitle))) {
			params.put("invoicetitle", invoiceTitle);
		}
		if (!TextUtils.isEmpty(String.valueOf(invoiceContent))) {
			params.put("invoicecontent", invoiceContent);
		}
		if (!TextUtils.isEmpty(String.valueOf(invoiceAddress))) {
			params.put("invoiceaddress", invoiceAddress);
		}
		if (!TextUtils.isEmpty(String.valueOf(invoicePostcode))) {
			params.put("invoicepostcode", invoicePostcode);
		}
		if (!TextUtils.isEmpty(String.valueOf(memo))) {
			params.put("memo", memo);
		}
		if (!TextUtils.isEmpty(String.valueOf(ready_lat))) {
			params.put("ready_lat", ready_lat);
		}
		if (!TextUtils.isEmpty(String.valueOf(ready_lng))) {
			params.put("ready_lng", ready_lng);
		}
		if (!TextUtils.isEmpty(String.valueOf(start_lat))) {
			params.put("start_lat", start_lat);
		}
		if (!TextUtils.isEmpty(String.valueOf(start_lng))) {
			params.put("start_lng", start_lng);
		}
		if (!TextUtils.isEmpty(String.valueOf(end_lat))) {
			params.put("end_lat", end_lat);
		}
		if (!TextUtils.isEmpty(String.valueOf(end_lng))) {
			params.put("end_lng", end_lng);
		}
		if (!TextUtils.isEmpty(String.valueOf(wait_detail))) {
			params.put("wait_detail", wait_detail);
		}
		return params;
	}


	/**
	 * Combines the order-detail fields with the goto and ready fields of buildGotoPointParams in
	 * one map. readytime is filled from ready_time, and the distances arrive as disbestance and
	 * disbestance2. A HashMap keeps the last value put under a key, so non-empty ready_lng2 and
	 * ready_lat2 replace any ready_lng and ready_lat put earlier.
	 */
	public static HashMap<String, String> buildFullOrderDetailParams(String uid, int orderId, String o_time, String r_time, String readypos, String from, String car_type, String trans_type, String name, String plateno, String timeplus, String starttime, String endtime, String startloc, String endloc, String startmeter, String endmeter, String disbestance, String disbestance2, String feewait, String origin, String origin2, String invoiceTitle,
																	 String invoiceContent, String invoiceAddress, String invoicePostcode, String memo, String ready_lat, String ready_lng, String start_lat, String start_lng, String end_lat, String end_lng, String wait_detail, String goto_lng, String goto_lat, String goto_time, String goto_dis, String gotopos, String goto_timeplus, String ready_lng2, String ready_lat2, String ready_time) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("orderid", "" + orderId);
		if (!TextUtils.isEmpty(String.valueOf(o_time))) {
			params.put("ordertime", o_time);
		}
		if (!TextUtils.isEmpty(String.valueOf(ready_time))) 
			params.put("readytime", ready_time);
		if (!TextUtils.isEmpty(String.valueOf(readypos))) {
			params.put("readypos", readypos);
		}
		if (!TextUtils.isEmpty(String.valueOf(from))) {
			params.put("from", from);
		}
		if (!TextUtils.isEmpty(String.valueOf(car_type))) {
			params.put("car_type", car_type);
		}
		if (!TextUtils.isEmpty(String.valueOf(trans_type))) {
			params.put("trans_type", trans_type);
		}
		if (!TextUtils.isEmpty(String.valueOf(name))) {
			params.put("name", name);
		}
		if (!TextUtils.isEmpty(String.valueOf(plateno))) {
			params.put("plateno", plateno);
		}
		if (!TextUtils.isEmpty(String.valueOf(timeplus))) {
			params.put("timeplus", timeplus);
		}
		if (!TextUtils.isEmpty(String.valueOf(starttime))) {
			params.put("starttime", starttime);
		}
		if (!TextUtils.isEmpty(String.valueOf(endtime))) {
			params.put("endtime", endtime);
		}
		if (!TextUtils.isEmpty(String.valueOf(startloc))) {
			params.put("startloc", startloc);
		}
		if (!TextUtils.isEmpty(String.valueOf(endloc))) {
			params.put("endloc", endloc);
		}
		if (!TextUtils.isEmpty(String.valueOf(startmeter))) {
			params.put("startmeter", startmeter);
		}
		if (!TextUtils.isEmpty(String.valueOf(endmeter))) {
			params.put("endmeter", endmeter);
		}
		if (!TextUtils.isEmpty(String.valueOf(disbestance))) {
			params.put("distance", disbestance);
		}
		if (!TextUtils.isEmpty(String.valueOf(disbestance2))) {
			params.put("distance2", disbestance2);
		}
		if (!TextUtils.isEmpty(String.valueOf(feewait))) {
			params.put("feewait", feewait);
		}
		if (!TextUtils.isEmpty(String.valueOf(origin))) {
			params.put("origin", origin);
		}
		if (!TextUtils.isEmpty(String.valueOf(origin2))) {
			params.put("origin2", origin2);
		}
		if (!TextUtils.isEmpty(String.valueOf(invoiceTitle))) {
			params.put("invoicetitle", invoiceTitle);
		}
		if (!TextUtils.isEmpty(String.valueOf(invoiceContent))) {
			params.put("invoicecontent", invoiceContent);
		}
		if (!TextUtils.isEmpty(String.valueOf(invoiceAddress))) {
			params.put("invoiceaddress", invoiceAddress);
		}
		if (!TextUtils.isEmpty(String.valueOf(invoicePostcode))) {
			params.put("invoicepostcode", invoicePostcode);
		}
		if (!TextUtils.isEmpty(String.valueOf(memo))) {
			params.put("memo", memo);
		}
		if (!TextUtils.isEmpty(String.valueOf(ready_lat))) {
			params.put("ready_lat", ready_lat);
		}
		if (!TextUtils.isEmpty(String.valueOf(ready_lng))) {
			params.put("ready_lng", ready_lng);
		}
		if (!TextUtils.isEmpty(String.valueOf(start_lat))) {
			params.put("start_lat", start_lat);
		}
		if (!TextUtils.isEmpty(String.valueOf(start_lng))) {
			params.put("start_lng", start_lng);
		}
		if (!TextUtils.isEmpty(String.valueOf(end_lat))) {
			params.put("end_lat", end_lat);
		}
		if (!TextUtils.isEmpty(String.valueOf(end_lng))) {
			params.put("end_lng", end_lng);
		}
		if (!TextUtils.isEmpty(String.valueOf(wait_detail))) {
			params.put("wait_detail", wait_detail);
		}

		if (!TextUtils.isEmpty(String.valueOf(goto_lng))) {
			params.put("goto_lng", goto_lng);
		}
		if (!TextUtils.isEmpty(String.valueOf(goto_lat))) {
			params.put("goto_lat", goto_lat);
		}
		if (!TextUtils.isEmpty(String.valueOf(goto_time))) {
			params.put("goto_time", goto_time);
		}
		if (!TextUtils.isEmpty(String.valueOf(goto_dis))) {
			params.put("goto_distance", goto_dis);
		}
		if (!TextUtils.isEmpty(String.valueOf(gotopos))) {
			params.put("gotopos", gotopos);
		}
		if (!TextUtils.isEmpty(String.valueOf(goto_timeplus))) {
			params.put("goto_timeplus", goto_timeplus);
		}
		if (!TextUtils.isEmpty(String.valueOf(ready_lng2))) {
			params.put("ready_lng", ready_lng2);
		}
		if (!TextUtils.isEmpty(String.valueOf(ready_lat2))) {
			params.put("ready_lat", ready_lat2);
		}
		// Puts readytime a second time with the same ready_time value, so the map ends up holding
		// the same value as after the earlier put.
		if (!TextUtils.isEmpty(String.valueOf(ready_time))) {
			params.put("readytime", ready_time);
		}

		return params;
	}

	/**
	 * The finish-order variant of the order-detail map. password is always put, the same optional
	 * fields follow, and the three money fields at the end are always present. dianfume and
	 * fujiame are doubles written in Java's default text form, so 12.0 becomes "12.0".
	 */
	public static HashMap<String, String> buildFinishOrderParams(String uid, int orderId, String o_time, String r_time, String readypos, String from, String car_type, String trans_type, String name, String plateno, String timeplus, String starttime, String endtime, String startloc, String endloc, String startmeter, String endmeter, String distance, String distance2, String feewait, String origin, String origin2, String invoiceTitle,
																 String invoiceContent, String invoiceAddress, String invoicePostcode, String memo, String ready_lat, String ready_lng, String start_lat, String start_lng, String end_lat, String end_lng, String wait_detail, double dianfume, double fujiame, String qitame, String password) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("password", password);
		params.put("orderid", "" + orderId);
		if (!TextUtils.isEmpty(String.valueOf(o_time))) {
			params.put("ordertime", o_time);
		}
		if (!TextUtils.isEmpty(String.valueOf(r_time))) {
			params.put("readytime", r_time);
		}
		if (!TextUtils.isEmpty(String.valueOf(readypos))) {
			params.put("readypos", readypos);
		}
		if (!TextUtils.isEmpty(String.valueOf(from))) {
			params.put("from", from);
		}
		if (!TextUtils.isEmpty(String.valueOf(car_type))) {
			params.put("car_type", car_type);
		}
		if (!TextUtils.isEmpty(String.valueOf(trans_type))) {
			params.put("trans_type", trans_type);
		}
		if (!TextUtils.isEmpty(String.valueOf(name))) {
			params.put("name", name);
		}
		if (!TextUtils.isEmpty(String.valueOf(plateno))) {
			params.put("plateno", plateno);
		}
		if (!TextUtils.isEmpty(String.valueOf(timeplus))) {
			params.put("timeplus", timeplus);
		}
		if (!TextUtils.isEmpty(String.valueOf(starttime))) {
			params.put("starttime", starttime);
		}
		if (!TextUtils.isEmpty(String.valueOf(endtime))) {
			params.put("endtime", endtime);
		}
		if (!TextUtils.isEmpty(String.valueOf(startloc))) {
			params.put("startloc", startloc);
		}
		if (!TextUtils.isEmpty(String.valueOf(endloc))) {
			params.put("endloc", endloc);
		}
		if (!TextUtils.isEmpty(String.valueOf(startmeter))) {
			params.put("startmeter", startmeter);
		}
		if (!TextUtils.isEmpty(String.valueOf(endmeter))) {
			params.put("endmeter", endmeter);
		}
		if (!TextUtils.isEmpty(String.valueOf(distance))) {
			params.put("distance", distance);
		}
		if (!TextUtils.isEmpty(String.valueOf(distance2))) {
			params.put("distance2", distance2);
		}
		if (!TextUtils.isEmpty(String.valueOf(feewait))) {
			params.put("feewait", feewait);
		}
		if (!TextUtils.isEmpty(String.valueOf(origin))) {
			params.put("origin", origin);
		}
		if (!TextUtils.isEmpty(String.valueOf(origin2))) {
			params.put("origin2", origin2);
		}
		if (!TextUtils.isEmpty(String.valueOf(invoiceTitle))) {
			params.put("invoicetitle", invoiceTitle);
		}
		if (!TextUtils.isEmpty(String.valueOf(invoiceContent))) {
			params.put("invoicecontent", invoiceContent);
		}
		if (!TextUtils.isEmpty(String.valueOf(invoiceAddress))) {
			params.put("invoiceaddress", invoiceAddress);
		}
		if (!TextUtils.isEmpty(String.valueOf(invoicePostcode))) {
			params.put("invoicepostcode", invoicePostcode);
		}
		if (!TextUtils.isEmpty(String.valueOf(memo))) {
			params.put("memo", memo);
		}
		if (!TextUtils.isEmpty(String.valueOf(ready_lat))) {
			params.put("ready_lat", ready_lat);
		}
		if (!TextUtils.isEmpty(String.valueOf(ready_lng))) {
			params.put("ready_lng", ready_lng);
		}
		if (!TextUtils.isEmpty(String.valueOf(start_lat))) {
			params.put("start_lat", start_lat);
		}
		if (!TextUtils.isEmpty(String.valueOf(start_lng))) {
			params.put("start_lng", start_lng);
		}
		if (!TextUtils.isEmpty(String.valueOf(end_lat))) {
			params.put("end_lat", end_lat);
		}
		if (!TextUtils.isEmpty(String.valueOf(end_lng))) {
			params.put("end_lng", end_lng);
		}
		if (!TextUtils.isEmpty(String.valueOf(wait_detail))) {
			params.put("wait_detail", wait_detail);
		}
		params.put("dianfu_money", dianfume + "");
		params.put("fujia_money", fujiame + "");
		params.put("qita_money_comment", qitame);
		return params;
	}

	/**
	 * Submit map in which every key is present. Numbers are written through string concatenation.
	 * force_offline becomes "1" when true and the empty string when false. String values prefixed
	 * with "" (out_distance, outfee, readypos, costtime, costtime2) turn a null into the text
	 * "null", while the others, such as name or memo, may be stored as null.
	 */
	public static HashMap<String, String> buildOrderSubmitParams(boolean force_offline, String uid, int orderId, long orderTime, long readyTime, String readypos, String from, String car_type, String trans_type, String name, String plateno, int timeplus, long starttime, long endtime, String startloc, String endloc, double startmeter, double endmeter, String distance, double distance2, double feewait, double origin, double origin2,
																 String invoiceTitle, String invoiceContent, String invoiceAddress, String invoicePostcode, String memo, String set_unpay, String costtime, String costtime2, String out_distance, String outfee) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("out_distance", "" + out_distance);
		params.put("outfee", "" + outfee);
		params.put("force_offline", force_offline ? "1" : "");
		params.put("uid", uid);
		params.put("set_unpay", set_unpay);
		params.put("orderid", "" + orderId);
		params.put("ordertime", "" + orderTime);
		params.put("readytime", "" + readyTime);
		params.put("readypos", "" + readypos);
		params.put("from", from);
		params.put("car_type", car_type);
		params.put("trans_type", trans_type);
		params.put("name", name);
		params.put("plateno", plateno);
		params.put("timeplus", "" + timeplus);
		params.put("startmeter", "" + startmeter);
		params.put("endmeter", "" + endmeter);
		params.put("distance", distance);
		params.put("distance2", "" + distance2);
		params.put("feewait", "" + feewait);
		params.put("origin", "" + origin);
		params.put("origin2", "" + origin2);
		params.put("invoicetitle", invoiceTitle);
		params.put("invoicecontent", invoiceContent);
		params.put("invoiceaddress", invoiceAddress);
		params.put("invoicepostcode", invoicePostcode);
		params.put("memo", memo);
		params.put("starttime", "" + starttime);
		params.put("startloc", startloc);
		params.put("endtime", "" + endtime);
		params.put("endloc", endloc);
		params.put("costtime", "" + costtime);
		params.put("costtime2", "" + costtime2);
		return params;
	}

	/**
	 * Save map with no optional keys. distance is a double here, unlike the String distance in
	 * buildOrderSubmitParams.
	 */
	public static HashMap<String, String> buildOrderSaveParams(String uid, int orderId, long orderTime, String from, String car_type, String trans_type, String name, String plateno, int timeplus, long starttime, long endtime, String startloc, String endloc, double startmeter, double endmeter, double distance, double feewait, double origin, double origin2,
															   String invoiceTitle, String invoiceContent, String invoiceAddress, String invoicePostcode, String memo) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("orderid", "" + orderId);
		params.put("ordertime", "" + orderTime);
		params.put("from", from);
		params.put("car_type", car_type);
		params.put("trans_type", trans_type);
		params.put("name", name);
		params.put("plateno", plateno);
		params.put("timeplus", "" + timeplus);
		params.put("starttime", "" + starttime);
		params.put("endtime", "" + endtime);
		params.put("startloc", startloc);
		params.put("endloc", endloc);
		params.put("startmeter", "" + startmeter);
		params.put("endmeter", "" + endmeter);
		params.put("distance", "" + distance);
		params.put("feewait", "" + feewait);
		params.put("origin", "" + origin);
		params.put("origin2", "" + origin2);
		params.put("invoicetitle", invoiceTitle);
		params.put("invoicecontent", invoiceContent);
		params.put("invoiceaddress", invoiceAddress);
		params.put("invoicepostcode", invoicePostcode);
		params.put("memo", memo);
		return params;
	}

	/**
	 * Builds a call-order map. order_sub_type and order_agent are added only when non-empty, and
	 * nameInfo.name is sent as phone2 when non-empty. nameInfo must be non-null, because its field
	 * is read without a check. calltime and ordertime are written from longs.
	 */
	public static HashMap<String, String> buildCallOrderParams(String uid, String position, String lat, String lng, String from_info, String order_type, long calltime, long ordertime, String mobilename, String order_agent, NameInfo nameInfo, String api_one_origin_value, String api_couponType,String order_sub_type) {
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("one_origin", api_one_origin_value);
		params.put("fanli", api_couponType);
		params.put("uid", uid);
		params.put("position", position);
		if (!TextUtils.isEmpty(order_sub_type)) {
			params.put("order_sub_type", order_sub_type);
		}
		params.put("lat", lat + "");
		params.put("lng", lng + "");
		params.put("from", from_info);
		params.put("order_type", order_type);
		params.put("calltime", calltime + "");
		params.put("ordertime", ordertime + "");
		params.put("mobile", mobilename);
		if (!TextUtils.isEmpty(order_agent)) {
			params.put("order_agent", order_agent);
		}
		if (!TextUtils.isEmpty(nameInfo.name)) {
			params.put("phone2", nameInfo.name);
		}
		return params;
	}

	/**
	 * Variant with a verification code and without the long time parameters. calltime is taken
	 * from nameInfo.province and ordertime from nameInfo.city, each only when non-empty. As in
	 * buildCallOrderParams, nameInfo.name goes under phone2.
	 */
	public static HashMap<String, String> buildOrderWithVerifyParams(String uid, String position, String lat, String lng, String from_info, String order_type, String mobilename, String order_agent, NameInfo nameInfo, String api_one_origin_value, String api_couponType,String order_sub_type,String verifyCode) {
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("verifyCode", verifyCode);
		params.put("one_origin", api_one_origin_value);
		params.put("fanli", api_couponType);
		params.put("uid", uid);
		params.put("position", position);
		if (!TextUtils.isEmpty(order_sub_type)) {
			params.put("order_sub_type", order_sub_type);
		}
		params.put("lat", lat + "");
		params.put("lng", lng + "");
		params.put("from", from_info);
		params.put("order_type", order_type);
		params.put("mobile", mobilename);
		if (!TextUtils.isEmpty(nameInfo.province)) {
			params.put("calltime", nameInfo.province);
		}
		if (!TextUtils.isEmpty(nameInfo.city)) {
			params.put("ordertime", nameInfo.city);
		}
		if (!TextUtils.isEmpty(order_agent)) {
			params.put("order_agent", order_agent);
		}
		if (!TextUtils.isEmpty(nameInfo.name)) {
			params.put("phone2", nameInfo.name);
		}
		return params;
	}

	/**
	 * set_unpay appears, as "1", only when set_unpay is exactly 1. orderId is written as text, and
	 * the remaining values are stored as given.
	 */
	public static HashMap<String, String> buildForceOfflineParams(String force_offline_value, String uid, int orderId, String memo_value, int set_unpay, String timeplus_value, String feewait) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("timeplus", timeplus_value);
		params.put("feewait", feewait);
		params.put("uid", uid);
		params.put("force_offline", force_offline_value);
		params.put("orderid", orderId + "");
		params.put("memo", memo_value);
		if (set_unpay == 1) {
			params.put("set_unpay", "1");
		}
		return params;
	}

	/**
	 * orderId and couponCode are already strings, so concatenating them with "" only turns a null
	 * into the text "null".
	 */
	public static HashMap<String, String> buildCouponParams(String uid, String orderId, String couponCode) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("orderid", "" + orderId);
		params.put("coupon_code", "" + couponCode);
		return params;
	}

	/**
	 * Several values go under keys that differ from their parameter names: shortAddress as name,
	 * order_agent as action, and coupon_code, when non-empty, as id.
	 */
	public static HashMap<String, String> buildLocationUpdateParams(String uid, String position, String lat, String lng, String address, String shortAddress, String mobilename, String order_agent, String coupon_code) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("position", position);
		params.put("latitude", lat);
		params.put("longitude", lng);
		params.put("address", address);
		params.put("name", shortAddress);
		params.put("mobile", mobilename);
		params.put("action", order_agent);
		if (!TextUtils.isEmpty(coupon_code)) {
			params.put("id", coupon_code);
		}
		return params;
	}

	/**
	 * Asks before dialing. Confirming opens the dialer through ACTION_DIAL with the number filled
	 * in, and cancel dismisses the dialog. context should be an activity, because an AlertDialog
	 * needs a window to attach to.
	 */
	public static void showDialPrompt(final Context context, final String phone) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("是否拨打" + phone + " ?");
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + phone));
				context.startActivity(intent);
			}
		});
		builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create();
		builder.show();
	}

	/**
	 * Unlike showDialPrompt, confirming uses ACTION_CALL. That places the call directly and needs
	 * the CALL_PHONE permission to have been granted.
	 */
	public static void showCallPrompt(final Context context, String msg, final String phone) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(msg);
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
				context.startActivity(intent);
			}
		});
		builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create();
		builder.show();
	}

	/**
	 * Shows msg for Toast.LENGTH_LONG; showShortToast below does the same with LENGTH_SHORT.
	 */
	public static void showLongToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	public static void showShortToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Checks only the GPS provider, and shows nothing when it is enabled. When it is disabled, a
	 * prompt appears whose confirm button opens the system location settings screen.
	 */
	public static void showGpsDisabledDialog(final Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER) == false) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			// The cancel button has a null listener, which still dismisses the dialog.
			// setCancelable(false) stops the back key and outside touches from dismissing it, so
			// the user has to press one of the two buttons.
			builder.setTitle("提示")
					.setMessage("检测到未开启GPS定位，可能会影响接单效率，是否现在开启？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							context.startActivity(intent);
						}
					}).setNeutralButton("取消", null).setCancelable(false).create().show();
		}
	}

	/**
	 * chg_youtui is always "1"; only uid varies.
	 */
	public static HashMap<String, String> buildYoutuiParams(String uid) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("chg_youtui", "1");
		return params;

	}

	/**
	 * id is added only when order_id is non-empty.
	 */
	public static HashMap<String, String> buildActionIdParams(String uid, String action, String order_id) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("action", action);
		if (!TextUtils.isEmpty(order_id)) {
			params.put("id", order_id);
		}
		return params;
	}

	/**
	 * Both optional keys depend on cid. local_phones is added only when cid is non-empty, whatever
	 * local_phones holds, and cid itself is sent under apks.
	 */
	public static HashMap<String, String> buildPhonesParams(String uid, String cid, String local_phones) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		if (!TextUtils.isEmpty(cid)) {
			params.put("local_phones", local_phones);
		}
		if (!TextUtils.isEmpty(cid)) {
			params.put("apks", cid);
		}
		return params;
	}

	/**
	 * check_xiaoapp is always "1".
	 */
	public static HashMap<String, String> buildXiaoappParams(String money, String mobile, String uid) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("money", money);
		params.put("mobile", mobile);
		params.put("uid", uid);
		params.put("check_xiaoapp", "1");
		return params;
	}

	/**
	 * Driver status map. cdata is built as oltm_, then cdatatime, then 秒, a comma and
	 * cdatacontent, so 120 and "ok" give oltm_120秒,ok. ungrab_time comes from holder.timeMillis,
	 * so holder must be non-null. isback and is_back_taxi are written as integer text.
	 */
	public static HashMap<String, String> buildDriverStatusParams(String uid, String status, double latitude, double longitude, String pos, String clientid, String channel_id, String wx_jpy_regid, String jpy_regid, String logtype, long cdatatime, String cdatacontent, int isback, int is_back_taxi, String switch_value, TimeHolder holder, String xgToken) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("xg_token", xgToken);

		params.put("uid", uid);
		params.put("status", status);
		params.put("latitude", "" + latitude);
		params.put("longitude", "" + longitude);
		params.put("pos", pos);
		params.put("clientid", clientid);
		params.put("cdata", "oltm_" + cdatatime + "秒," + cdatacontent);
		params.put("is_back", isback + "");
		params.put("is_back_taxi", is_back_taxi + "");

		params.put("channelId", channel_id);
		params.put("jpy_regid", jpy_regid);
		params.put("switch", switch_value);
		params.put("ungrab_time", holder.timeMillis + "");
		return params;

	}

	/**
	 * Extends the status fields with speed, radius, loc_type, now_order, last_ot_time and mobile.
	 * onlytype is "paotui" when uu_type_value equals "paotui", "daijia" for any other non-empty
	 * value, and absent when uu_type_value is null or empty.
	 */
	public static HashMap<String, String> buildOnlineStatusParams(String uid, String status, double latitude, double longitude, String pos, String clientid, String channel_id, String wx_jpy_regid, String jpy_regid, String logtype, long cdatatime, String cdatacontent, int isback, int is_back_taxi, String switch_value, TimeHolder holder, String now_order, String sMobile, String xgToken, int loc_type, String real_radius, RequestParams client_lp, String last_ot_time, String uu_type_value, String aU_TYPE, String speed) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("now_from", aU_TYPE);
		params.put("speed", speed);
		params.put("radius", real_radius);
		if (!TextUtils.isEmpty(uu_type_value)) {
			if (uu_type_value.equals("paotui")) {
				params.put("onlytype", "paotui");
			} else {
				params.put("onlytype", "daijia");
			}
		}
		params.put("last_ot_time", last_ot_time);
		params.put("loc_type", "" + loc_type);
		params.put("now_order", now_order);
		params.put("uid", uid);
		params.put("xg_token", xgToken);
		params.put("status", status);
		params.put("latitude", "" + latitude);
		params.put("longitude", "" + longitude);
		params.put("pos", pos);
		params.put("clientid", clientid);
		params.put("cdata", "oltm_" + cdatatime + "秒," + cdatacontent);
		params.put("channelId", channel_id);
		params.put("jpy_regid", jpy_regid);
		params.put("switch", switch_value);
		// client_ua is added only when client_lp.osType is non-empty and switch_value is not
		// "auto". switch_value is dereferenced only after the osType check passes, so a null
		// switch_value throws only in that case.
		if (!TextUtils.isEmpty(client_lp.osType) && !switch_value.equals("auto")) {
			params.put("client_ua", client_lp.osType);
		}
		params.put("ungrab_time", holder.timeMillis + "");
		params.put("mobile", sMobile);
		return params;

	}

	/**
	 * Here the positive button is 取消 and does nothing beyond the automatic dismissal. The neutral
	 * button 呼叫 places the call through ACTION_CALL. The dialog is themed through
	 * wrapDialogContext.
	 */
	public static void showCallDialog(final Context context, final String phone) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ApiParams.wrapDialogContext(context));
		builder.setTitle("提示").setMessage(phone).setPositiveButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
			}
		}).setNeutralButton("呼叫", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + phone));
				context.startActivity(intent);
			}
		}).create().show();
	}

	/**
	 * On API 11 and above, wraps the context in the Holo light dialog theme without an action bar.
	 * Older versions get the plain light theme without a title bar. The given context is not
	 * modified.
	 */
	public static Context wrapDialogContext(Context context) {
		if (Build.VERSION.SDK_INT >= 11) {
			return new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		} else {
			return new ContextThemeWrapper(context, android.R.style.Theme_Light_NoTitleBar);
		}
	}

	/**
	 * Uploads a whole track. Unlike buildRealTrackParams, it always starts at the first point and
	 * has no fare fields, but it uses the same ten-field point format and the same action and
	 * accuracy fallbacks. track_type is a String here and is added only when non-empty.
	 */
	public static HashMap<String, String> buildTrackParams(String uid, int orderid, List<LocationPoint> location_points, String track_type) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("orderid", "" + orderid);
		if (!TextUtils.isEmpty(track_type)) {
			params.put("track_type", track_type);
		}

		String tracks = new String();
		for (int index = 0; index < location_points.size(); index++) {
			LocationPoint p = location_points.get(index);
			String shuangyue = "#";
			String action = "";
			action = p.action;
			if (TextUtils.isEmpty(action)) {
				action = shuangyue;
			} else {
				try {
					if (Float.parseFloat(action) == -1) {
						action = shuangyue;
					}
				} catch (Exception e) {
					action = shuangyue;
				}
			}

			String acc = p.accuracy == -1.0 ? "#" : String.format("%.2f", p.accuracy);

			tracks = tracks + p.timestamp + "-" + p.latitude + "-" + p.longitude + "-"
					+ p.speed + "-" + p.status + "-" + acc + "-" + action + "-"
					+ p.address + "-" + p.type + "-" + p.provider + ";";

		}


		if (tracks.length() > 1)
			tracks = tracks.substring(0, tracks.length() - 1);
		Log.e("getDoOrderTrackParams", uid + " " + orderid + " " + tracks);
		params.put("tracks", tracks);
		return params;
	}

	/**
	 * out_type is optional; the other outside-account fields are always put.
	 */
	public static HashMap<String, String> buildOutBindParams(String out_name, String out_avatar, String out_id, String uid, String is_bind, String out_type) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("out_name", out_name);
		params.put("out_avatar", out_avatar);
		params.put("out_id", out_id);
		params.put("uid", uid);
		params.put("is_bind", is_bind);
		if (!TextUtils.isEmpty(out_type)) {
			params.put("out_type", out_type);
		}
		return params;
	}

	/**
	 * gps_state is sent as loc_type, realRadius as radius, and speed_value as speed. ishelp is a
	 * long written as text.
	 */
	public static HashMap<String, String> buildSpeedParams(String uid, double latitude, double longitude, String pos, String realRadius, int gps_state, long ishelp, String speed_value) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("speed", speed_value);
		params.put("uid", uid);
		params.put("latitude", "" + latitude);
		params.put("longitude", "" + longitude);
		params.put("radius", realRadius);
		params.put("loc_type", "" + gps_state);
		params.put("pos", pos);
		params.put("ishelp", "" + ishelp);
		return params;
	}

	/**
	 * The uuid is sent under the key textid.
	 */
	public static HashMap<String, String> buildUuidParams(String uid, String uuid) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("textid", uuid);
		return params;
	}

	/**
	 * 判断两天是否是同一天
	 *
	 * @param time1 第一天的时间戳
	 * @param time2 第二天的时间戳
	 * @return 相同返回true，不同返回false
	 */
	public static boolean isSameDay(long time1, long time2) {
		// Both timestamps are milliseconds. They are compared by year, month and day of month in
		// the device's default time zone, so two instants a minute apart on either side of local
		// midnight count as different days.
		if (time1 != 0 && time2 != 0) {
			Date date1 = new Date(time1);
			Date date2 = new Date(time2);

			Calendar lastCalendar = Calendar.getInstance();
			lastCalendar.setTime(date1);
			int lastYear = lastCalendar.get(Calendar.YEAR);
			int lastMonth = lastCalendar.get(Calendar.MONTH);
			int lastDay = lastCalendar.get(Calendar.DATE);
			Calendar nowCalendar = Calendar.getInstance();
			nowCalendar.setTime(date2);
			int nowYear = nowCalendar.get(Calendar.YEAR);
			int nowMonth = nowCalendar.get(Calendar.MONTH);
			int nowDay = nowCalendar.get(Calendar.DATE);

			return (lastYear == nowYear) && (lastMonth == nowMonth) && (lastDay == nowDay);
		} else if (time1 == 0 && time2 == 0) {
			// Zero counts as unset. Two zeros compare as the same day, while one zero and one real
			// time compare as different days.
			return true;
		} else {
			return false;
		}
	}


	/**
	 * Posts a notification under notificationId. Below Android 8.0 it uses NotificationCompat,
	 * where vibrate switches on the default vibration and sound. From 8.0 on, it first creates a
	 * channel named after the app, whose id is the notification id as text (101 gives channel
	 * "101"), and sets vibration and sound on that channel. isOnceFlash only stamps the current
	 * time. The notification clears itself once tapped.
	 */
	@RequiresApi(api = 26)
	public static void showNotification(int notificationId, Context context, String title, int resIcon, String message, Intent intent, boolean vibrate, boolean isOnceFlash) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Android 8.0 以下使用 NotificationCompat.Builder
		if (android.os.Build.VERSION_CODES.O > Build.VERSION.SDK_INT){
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			builder.setSmallIcon(resIcon);
			if (!TextUtils.isEmpty(title))
				builder.setContentTitle(title);
			builder.setContentText(message);
			// 震动并响铃
			if (vibrate) {
				builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);
			}
			if (isOnceFlash) {
				builder.setWhen(System.currentTimeMillis());
			}
			builder.setPriority(Notification.PRIORITY_DEFAULT);
			builder.setAutoCancel(true);
			if (intent != null) {
				// Request code 0 with FLAG_UPDATE_CURRENT means that intents which compare as
				// equal share one PendingIntent, and its extras are replaced by the newest ones.
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				builder.setContentIntent(pendingIntent);
			}
			Notification notification = builder.build();
			// Posting again with an id that is already in use replaces the notification shown
			// under that id.
			notificationManager.notify(notificationId, notification);
		}else {
			// Android 8.0 及以上需要先创建通知渠道
			NotificationChannel notificationChannel = new NotificationChannel(notificationId+"", context.getString(R.string.app_name),
					NotificationManager.IMPORTANCE_DEFAULT);
			// From 8.0 on, the channel decides lights, badge, vibration and sound. Android keeps
			// the importance, sound and vibration a channel had when it was first created, so
			// calling this again with the same id and a different vibrate value does not change
			// them.
			notificationChannel.enableLights(true);

			notificationChannel.setLightColor(Color.GREEN);
			notificationChannel.setShowBadge(true); //桌面图标角标
			if (vibrate){
				notificationChannel.enableVibration(true);
				notificationChannel.setVibrationPattern(new long[]{1000, 500, 2000});
				notificationChannel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, Notification.AUDIO_ATTRIBUTES_DEFAULT);
			}else{
				notificationChannel.enableVibration(false);
				notificationChannel.setVibrationPattern(new long[]{0});
				notificationChannel.setSound(null, null);
			}
			// Creating a channel that already exists does not fail, so this step runs on every
			// call.
			notificationManager.createNotificationChannel(notificationChannel);

			Notification.Builder notificationBuilder = new Notification.Builder(context, notificationId+"");
			notificationBuilder.setSmallIcon(resIcon);
			if (!TextUtils.isEmpty(title)) notificationBuilder.setContentTitle(title);
			notificationBuilder.setContentText(message);
			if (isOnceFlash) {
				notificationBuilder.setWhen(System.currentTimeMillis());
			}
			notificationBuilder.setPriority(Notification.PRIORITY_DEFAULT);
			notificationBuilder.setAutoCancel(true);
			if (intent != null) {
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				notificationBuilder.setContentIntent(pendingIntent);
			}
			Notification notification = notificationBuilder.build();
			notificationManager.notify(notificationId, notification);
		}

		return;
	}

	/**
	 * Writes inString to filePath, replacing any earlier content, by copying it through a
	 * 1024-character buffer. FileWriter uses the platform default charset. Returns true on
	 * success, and false when an IOException occurs, for example when the parent directory does
	 * not exist. inString must be non-null.
	 */
	public static boolean writeStringToFile(String inString, String filePath) {
		BufferedReader br = null;
		boolean writeSuccess = true;
		try {
			// 根据指定路径，创建文件
			File file = new File(filePath);
			// 使用 StringReader 对传入的字符串进行读操作
			br = new BufferedReader(new StringReader(inString));
			// 使用Writer，对对应路径的文件进行操作

			BufferedWriter bw = new BufferedWriter(new FileWriter(file));
			char[] buf = new char[1024];         // 字符缓冲区
			int len;
			// read returns -1 once the whole string has been consumed, so the loop copies it in
			// chunks of up to 1024 characters.
			while ((len = br.read(buf)) != -1) {
				bw.write(buf, 0, len);
			}
			bw.flush();
			br.close();
			bw.close();
		} catch (IOException e) {
			writeSuccess = false;
			e.printStackTrace();
		} finally { // 关闭 br 流对象
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return writeSuccess;
	}

	/**
	 * Reads the whole file in 4096-character chunks using the platform default charset. sb is
	 * created only after the file opens, so a missing file gives null, while an IOException later
	 * in the read returns whatever was read so far.
	 */
	public static String readFileToString(File file) {
        /*
         * 读文件到 String
         * 参数：
         * file 需要读的文件
         * 返回值：
         * 文件无法打开时返回 null ，否则返回已读到的文件内容
         */
		FileReader fr = null;
		StringBuffer sb = null;
		try {
			// 根据参数 file 创建 FileReader 对象
			fr = new FileReader(file);
			char[] buf = new char[4096];
			int len;
			sb = new StringBuffer();
			while ((len = fr.read(buf)) != -1) {
				sb.append(new String(buf, 0, len));
			}


		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fr != null) {
				try {
					fr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sb != null ? sb.toString() : null;
	}

	/**
	 * do_help and cancel_help are both always put, as given.
	 */
	public static HashMap<String, String> buildHelpParams(String uid, String do_help, String cancel_help) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("do_help", do_help);
		params.put("cancel_help", cancel_help);
		return params;
	}

	/**
	 * tmpLeave is sent as the order id, under orderid.
	 */
	public static HashMap<String, String> buildMemoParams(String uid, int tmpLeave, String memo) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("orderid", "" + tmpLeave);
		params.put("memo", memo);
		return params;
	}

	/**
	 * The password is sent under sendpwd, next to the order id.
	 */
	public static HashMap<String, String> buildSendPwdParams(String uid, int orderId, String password) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("orderid", "" + orderId);
		params.put("sendpwd", password);
		params.put("uid", uid);
		return params;
	}

	/**
	 * Bill map for an order. When isShuangyue is positive, is_shuangyue is sent and startTime,
	 * distance, out_distance, out_time, outfee, costtime and overflow_price are all "0". Otherwise
	 * the caller's values fill those keys and is_shuangyue is left out. ordertime and timeplus are
	 * present in both cases.
	 */
	public static HashMap<String, String> buildOrderBillParams(String uid, int orderId, long createTime, long timeplus, String distance, long stardtTime, String costTime, String out_distance, String outfee, String overflow_price, long out_time, int isShuangyue) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("orderid", "" + orderId);
		if (isShuangyue > 0) {
			params.put("is_shuangyue", "" + isShuangyue);
			params.put("startTime", "0");
			params.put("distance", "0");
			params.put("out_distance", "0");
			params.put("out_time", "0");
			params.put("outfee", "0");
			params.put("costtime", "0");
			params.put("overflow_price", "0");
		} else {
			params.put("outfee", outfee + "0");
			params.put("distance", distance);
			params.put("startTime", stardtTime + "");
			params.put("out_time", out_time + "");
			params.put("out_distance", out_distance + "");
			params.put("costtime", costTime + "");
			params.put("overflow_price", overflow_price + "");
		}
		params.put("ordertime", createTime + "");
		params.put("timeplus", timeplus + "");
		return params;
	}

	/**
	 * id is sent as orderid, along with the taxi count as taxi_num.
	 */
	public static HashMap<String, String> buildTaxiNumParams(String uid, int id, int taxiNum) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("orderid", "" + id);
		params.put("taxi_num", "" + taxiNum);
		return params;
	}

	/**
	 * action is fixed to edit_order, and each edit field is optional. valueOf is sent under
	 * order_time, lat and lng under latitude and longitude, and pos under position.
	 */
	public static HashMap<String, String> buildEditOrderParams(String uid, int orderId, String valueOf, String lat, String lng, String pos, String flight_no, String flight_date) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("orderid", "" + orderId);
		params.put("action", "edit_order");
		if (!TextUtils.isEmpty(valueOf)) {
			params.put("order_time", valueOf);
		}
		if (!TextUtils.isEmpty(lat)) {
			params.put("latitude", lat);
		}
		if (!TextUtils.isEmpty(lng)) {
			params.put("longitude", lng);
		}
		if (!TextUtils.isEmpty(pos)) {
			params.put("position", pos);
		}
		if (!TextUtils.isEmpty(flight_no)) {
			params.put("flight_no", flight_no);
		}
		if (!TextUtils.isEmpty(flight_date)) {
			params.put("flight_date", flight_date);
		}
		return params;
	}

	/**
	 * unread is added only when it is greater than zero, and view_id only when it is non-empty.
	 * page is always sent.
	 */
	public static HashMap<String, String> buildMessageParams(String uid, int page, int unread, String view_id) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		if (unread > 0) {
			params.put("unread", "" + unread);
		}
		if (!TextUtils.isEmpty(view_id)) {
			params.put("view_id", view_id);
		}
		params.put("page", "" + page);
		return params;
	}

}
