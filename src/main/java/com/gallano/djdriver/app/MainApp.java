/*
 * Application subclass that starts up the driver app and keeps the driver's position current while
 * it runs. In the main process it builds shared state (DriverAppData, RequestParams, fonts, image
 * loader, analytics) on a background thread with its own Looper. In the ":channel" process it only
 * sets up push. Each AMap location fix updates the shared DriverGeo in appState, may append track
 * points to persisted lists, resolves an address and sends broadcasts so screens can refresh; an
 * unusable fix falls back once to the OS GPS and then the network provider. A repeating alarm
 * starts PartnerAlarmService every minute, DrivingTimerTask restarts location when fixes go stale
 * or inaccurate, and uncaught exceptions are appended to a dated file before the process is
 * killed.
 */
package com.gallano.djdriver.app;

import android.widget.TabHost;
import android.widget.LinearLayout;
import android.view.View;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.StrictMode;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;
import android.support.multidex.MultiDexApplication;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.PushControlService;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.gartetia.taxi.core.RequestParams;
import com.gallano.djdriver.cui.Main4Act;
import com.gallano.djdriver.crypto.DeviceIdHelper;
import com.gallano.djdriver.entity.DriverGeo;
import com.gallano.djdriver.entity.LocationPoint;
import com.gallano.djdriver.entity.OrderVoicePlayer;
import com.gallano.djdriver.service.BroadcastListenerService;
import com.gallano.djdriver.service.PartnerAlarmService;
import com.gallano.djdriver.util.ConfigPrefs;
import com.gallano.djdriver.util.AppUtils;
import com.gallano.djdriver.util.CoordinateUtil;
import com.gallano.djdriver.util.HttpUtils;
import com.gallano.djdriver.util.PendingOrderSaver;
import com.gallano.djdriver.util.PopupNotifyer;
import com.gallano.djdriver.util.PointInPolygonChecker;
import com.gallano.djdriver.util.PrefsHelper;
import com.gallano.djdriver.util.SelfReportPrefs;
import com.gallano.djdriver.util.TimeUtil;
import com.gallano.djdriver.util.TorchController;
import com.gallano.djdriver.util.NaviPreUtil;
import com.gallano.djdriver.util.TrackHelper;
import com.baidu.android.pushservice.PushManager;
import com.lzf.easyfloat.EasyFloat;
import com.gallano.djdriver.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.taobao.accs.utl.AdapterUtilityImpl;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainApp extends MultiDexApplication {
	/**
	 * Set by initAppConfig from the app_tag string: 1 for "dj", 2 for "bc". Any other tag leaves
	 * it at the default 0.
	 */
	public static int appType;
	public static String appName = "";
	public ArrayList<LocationPoint> cachedLocations;
	private final String logTag = "MainApp";
	protected boolean initialized = false;
	public PendingOrderSaver appHelper;
	public DriverAppData appState = null;
	public AppPlaceholder extraTask;
	public RequestParams appConfig = null;
	/**
	 * Seconds since the epoch, refreshed at the start of every AMap fix and shared with the
	 * distance and restart checks in the listener.
	 */
	public long currentTime;
	public long lastCheckTime;
	public String city = "";
	public PendingIntent alarmIntent;
	public Timer locationTimer = new Timer();
	/**
	 * A TimerTask instance can be scheduled only once on a java.util.Timer, so resetDrivingTask
	 * must supply a fresh instance before it is scheduled again.
	 */
	public DrivingTimerTask drivingTask = new DrivingTimerTask();
	public Timer drivingTimer = new Timer();
	public String deviceInfo = "";
	/**
	 * Seconds since the epoch of the last usable AMap fix. DrivingTimerTask compares it with the
	 * current time to detect a stalled client.
	 */
	public long lastFixTime;// 上次定位时间
	public boolean locationEnabled = true;
	public int locationMode = 1;
	public String lastAddress = "";
	public OrderVoicePlayer driverSession;
	public static PopupNotifyer disNotifyer = new PopupNotifyer();
	public View floatView;
	public View statusBar;
	public TabHost tabHost;
	public LinearLayout tabsLayout;
	public Timer waitTimer = new Timer();
	public Timer orderTimer = new Timer();
	public boolean listening = false;
	public AppConsts.PushServiceType pushServiceType;// 推送的类型
	public boolean loadHistory = false;
	/**
	 * Evaluated once at class load, under the external storage root, so the directory depends on
	 * storage being mounted at that moment.
	 */
	public static final String crashLogDir = Environment.getExternalStorageDirectory().getPath() + "/111111/";
	/**
	 * The date is fixed when the class loads, so a process that runs past midnight keeps appending
	 * crashes to the earlier day's file.
	 */
	public static final String crashLogFile = TimeUtil.getCurrentDate() + ".txt";
	public static Context appContext;
	public static Typeface digitFont;
	public static Typeface bodyFont;
	private NotificationManager notificationManager = null;
	boolean channelCreated = false;
	/**
	 * Any Message delivered here re-runs initApp. The postDelayed Runnable in initPush is run
	 * directly and never reaches handleMessage.
	 */
	private Handler mainHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			initApp();
		}

		;
	};
	/**
	 * Installed as the default handler in onCreate. saveCrashLog ends by killing the process, so
	 * no later handler runs.
	 */
	Thread.UncaughtExceptionHandler crashHandler = new Thread.UncaughtExceptionHandler() {
		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			saveCrashLog(ex);
			// 自行处理异常并关闭程序

		}
	};
	/**
	 * 高德地图位置
	 */
	private AMapLocationListener mMapLocListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation aMapLocation) {
			double distance = 0;
			// Stored in seconds; every timestamp compared below (lastFixTime, track point
			// timestamps, elapsedTime, lastPingTime) uses the same unit.
			currentTime = System.currentTimeMillis() / 1000;
			Log.e(logTag,
					"坐标c:Latitude:" + aMapLocation.getLatitude()
							+ ",Longitude:" + aMapLocation.getLongitude());
			DriverGeo geo = null;
			// Latitude or longitude below 0.1 counts as a failed fix, which covers the 0,0 a
			// client reports without a position. geo stays null on this branch.
			if (aMapLocation.getLatitude() < 0.1|| aMapLocation.getLongitude() < 0.1) {

				sendBroadcast(new Intent("location_update_failed_actioin"));
				// Asks the OS GPS provider for one fix through gpsLocationListener. That listener
				// removes itself on its first callback and falls back to the network provider.
				requestGpsUpdates();
				appState.isVisible = false;
			} else {
				appState.isVisible = true;
				// Distance in metres from the previous stored driver position to this fix,
				// computed before the geo is overwritten. Later it decides whether updatePosition
				// sends the wider refresh broadcast (over 500 m).
				distance = AMapUtils.calculateLineDistance(new LatLng(aMapLocation.getLatitude(),aMapLocation.getLongitude()), new LatLng(getAppState().getDriverGeo().mLatitude,getAppState().getDriverGeo().mLongitude));
				geo = getAppState().getDriverGeo();
				geo.mLatitude = aMapLocation.getLatitude();
				geo.mLongitude = aMapLocation.getLongitude();
				geo.mRadius = "" + aMapLocation.getAccuracy();
				geo.mLocType = aMapLocation.getLocationType();
				geo.BDSpeed = aMapLocation.getSpeed();
				geo.mSpeed = aMapLocation.getSpeed();
				geo.mProvince = aMapLocation.getProvince();
				// isWaite is 1 while a mid-trip wait is active and 0 otherwise, and is copied into
				// the track point's status below.
				if(SelfReportPrefs.isMidWait(MainApp.this)){
					geo.isWaite =1;
				}else {
					geo.isWaite = 0;
				}
				geo.mDirection = aMapLocation.getBearing()+"";
				appState.lastLatLng = new LatLng(aMapLocation.getLatitude(),aMapLocation.getLongitude());

				lastFixTime = currentTime;

				LocationPoint lp = new LocationPoint();
				lp.latitude = appState.lastLatLng.latitude;
				lp.longitude = appState.lastLatLng.longitude;
				lp.level = appState.offset;
				lp.timestamp = currentTime;
				// The track point fields are filled crosswise: speed receives the accuracy,
				// address the bearing and accuracy the speed. Readers of LocationPoint depend on
				// this mapping.
				lp.speed = "" + aMapLocation.getAccuracy();
				lp.type = aMapLocation.getLocationType();
				lp.address = aMapLocation.getBearing()+"";
				lp.status = geo.isWaite;
				lp.accuracy = geo.mSpeed;
				// With a non-empty fence list, count is 0 inside the fence and 1 outside. With no
				// fences it keeps LocationPoint's default, and that value is copied into
				// geo.oddNodes.
				if(getAppState().couponList!=null && getAppState().couponList.size()>0){
					if(PointInPolygonChecker.isInsideFence(true,MainApp.getAppContext(),getAppState().couponList, lp)){
						lp.count=0;
					}else{
						lp.count=1;
					}

				}
				geo.oddNodes = lp.count;
				System.out.println(lp.count+"===="+aMapLocation.getAccuracy()+"="+aMapLocation.getLatitude()+"="+aMapLocation.getLongitude());
				ArrayList<LocationPoint> allMiles = SelfReportPrefs.loadDrivingLocAllData(MainApp.this);
				// Track recording only happens while the self-report state is 4 or 5. allMiles
				// then receives every usable fix, while locData receives only points that pass the
				// checks below.
				if (SelfReportPrefs.getSelfReportState(MainApp.this) == 4 || SelfReportPrefs.getSelfReportState(MainApp.this) == 5) {
					if ((SelfReportPrefs.isSelfReporting(MainApp.this, MainApp.this)
							&& !SelfReportPrefs.isMidWait(MainApp.this)&& !SelfReportPrefs
							.isArriveClicked(MainApp.this)) || SelfReportPrefs.isDriving(MainApp.this)) {
						// 保存轨迹点
						ArrayList<LocationPoint> locData = SelfReportPrefs.loadDrivingLocData(MainApp.this);
						// Fixes that pass TrackHelper's validity check against the full and the
						// accepted history are appended and persisted, and the track screen is
						// told to redraw.
						if (TrackHelper.isLocationValid(MainApp.this, aMapLocation, appState, lp,allMiles,locData)
								) {
							// 合法, 添加轨迹点
							locData.add(lp);
							SelfReportPrefs.saveDrivingLocData(MainApp.this, locData);

							sendBroadcast(new Intent("location_driving_action"));
						} else if (locData.size() > 1) {
							// For a rejected fix, the gap since the last accepted point decides
							// what happens. For example, a gap of 400 s accepts the point if it is
							// accurate enough, 60 s only triggers a redraw broadcast, and 20 s
							// does nothing.
							long timeDiff = currentTime - locData.get(locData.size() - 1).timestamp;
							if (timeDiff > 300) {
								// 只要精度好,补加进去
								if (TrackHelper.isAccurateLocation(
										MainApp.this, aMapLocation, appState, lp)) {
									locData.add(lp);
									SelfReportPrefs
											.saveDrivingLocData(MainApp.this, locData);
									sendBroadcast(new Intent(
											"location_driving_action"));
								}
							} else if (timeDiff > 30) {
								// 通知上传
								sendBroadcast(new Intent("location_driving_action"));// 每隔30秒刷新一次轨迹
							}
						}
					}
					// Appended and persisted on every usable fix in states 4 and 5, whether or not
					// the point reached locData.
					allMiles.add(lp);
					SelfReportPrefs.saveDrivingLocAllData(MainApp.this, allMiles);
				}
				// 接驾途中的轨迹点（仅在前往客户处时保存）
				new NaviPreUtil(MainApp.this).dealReceiveLoc();
				// A rolling window of the latest four points kept in appState.orderList. Once it
				// holds four, the oldest is removed before the new one is added, so the size stays
				// at 4.
				ArrayList<LocationPoint> recentPoints = appState.orderList;
				if (recentPoints.size() < 4) {
					recentPoints.add(lp);
				} else {
					recentPoints.remove(0);
					recentPoints.add(lp);
				}
				getAppState().setDriverGeo(getApplicationContext(), geo);
				sendBroadcast(new Intent("location_update_action"));// 通知界面更新坐标信息
				// Every usable fix is also handed to PendingOrderSaver after the shared geo is
				// stored and the update broadcast is sent.
				appHelper.addOrderRecord(lp);
			}
			// 地址为空时手动解析地址
			Log.e(logTag, "位置:" + aMapLocation.getAddress() + "定位类型"
					+ aMapLocation.getLocationType());
			// Without an address from AMap, a reverse geocode runs on a new thread. It runs when
			// the driver is not OFFLINE and has moved over 100 m since the last geocode, or when
			// isDebug forces one. A null currentLatLng counts as 101 m, so the first fix always
			// qualifies; isDebug is cleared after one forced run.
			if (TextUtils.isEmpty(aMapLocation.getAddress())) {
				if (((appState.currentLatLng == null) ? 101
						: AMapUtils.calculateLineDistance(new LatLng(aMapLocation.getLatitude(),aMapLocation.getLongitude()),appState.currentLatLng)) > 100
						&& !appState.getDriverStatus().equals("OFFLINE")
						|| appState.isDebug) {
					appState.currentLatLng = new LatLng(aMapLocation.getLatitude(),aMapLocation.getLongitude());
					MapGeocodeTask mapGeocodeTask = new MapGeocodeTask();
					mapGeocodeTask.location = aMapLocation;
					appState.isDebug = false;
					mapGeocodeTask.distance = distance;
					// titleText serves as the geocoder key. A value starting with "AMAP-" selects
					// the AMap service, anything else the Baidu one.
					mapGeocodeTask.mapKey = appState.titleText;
					new Thread(mapGeocodeTask).start();
				}
			} else {
				geo.mPositionName = aMapLocation.getAddress();
				geo.mPosition = aMapLocation.getAddress();
				geo.pos = aMapLocation.getAddress();
				geo.time =  System.currentTimeMillis() / 1000;
				// The POI search updates the position again asynchronously when it returns. The
				// updatePosition call right after uses the AMap address at once, so the geo can be
				// written twice for one fix.
				searchPoi(geo, distance, aMapLocation);
				updatePosition(geo, distance, aMapLocation);
			}
			/*
			 * 超过重启间隔时重新启动定时任务
			 */
			if (!appState.getDriverStatus().equals("OFFLINE")
					&& appState.elapsedTime != 0) {
				// The alarm is cancelled and restarted only when both elapsedTime and the last
				// restart are further back than the configured maximum in seconds. Setting
				// lastPingTime first stops the next fixes from restarting it again.
				if (currentTime - appState.elapsedTime > (ConfigPrefs.getRestartMaxTime(appContext))) {
					if (currentTime - appState.lastPingTime > ConfigPrefs
							.getRestartMaxTime(appContext)) {
						appState.lastPingTime = currentTime;
						cancelAlarm();
						startAlarm();
					}
				}
			}
		}
	};

	/**
	 * GPS定位监听
	 */
	private LocationListener gpsLocationListener = new LocationListener() {
		@SuppressLint("MissingPermission")
		@Override
		public void onLocationChanged(Location location) {
			// The OS listener is used for a single fix only; removing it first stops repeated
			// callbacks every 2 s.
			try {
				LocationManager mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				mLocationManager.removeUpdates(gpsLocationListener);
				if (location != null) {
					// Only latitude and longitude reach the shared geo on this path, so address,
					// speed and accuracy keep the values from the last AMap fix.
					handleSystemLocation(location);
				} else {
					mLocationManager.requestLocationUpdates(
							LocationManager.NETWORK_PROVIDER, 2000,
							0, networkLocationListener);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			// 位置提供者状态发生变化时触发，之前可用现在不可用或者之前不可用，现在可用
			// provider确定是哪个位置提供者， status：GPS_EVENT_FIRST_FIX表示第一次定位，GPS_EVENT_STARTED表示卫星开始搜索动作，GPS_EVENT_STOPPED表示卫星设备停止工作
		}

		@Override
		public void onProviderEnabled(String provider) {
			// 位置提供者被用户启用了
		}

		@Override
		public void onProviderDisabled(String provider) {
			// provider确定是哪个位置提供者被用户禁用了
		}
	};

	/**
	 * NET定位监听
	 */
	private LocationListener networkLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			try {
				LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				// The last step of the fallback chain: the network listener removes itself, and a
				// null location is simply dropped.
				locationManager.removeUpdates(networkLocationListener);
				if (location != null) {
					handleSystemLocation(location);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			// 位置提供者状态发生变化时触发，之前可用现在不可用或者之前不可用，现在可用
			// provider确定是哪个位置提供者， status：GPS_EVENT_FIRST_FIX表示第一次定位，GPS_EVENT_STARTED表示卫星开始搜索动作，GPS_EVENT_STOPPED表示卫星设备停止工作
		}

		@Override
		public void onProviderEnabled(String provider) {
			// 位置提供者被用户启用了
		}

		@Override
		public void onProviderDisabled(String provider) {
			// provider确定是哪个位置提供者被用户禁用了
		}
	};

	public MainApp() {
		// Registers WeChat and QQ Zone credentials with Umeng social's PlatformConfig when the
		// Application object is constructed, before onCreate.
		PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID",
				"YOUR_WEIXIN_APP_SECRET");
		PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
	}

	public class DrivingTimerTask extends TimerTask {

		@Override
		public void run() {
			// Run by drivingTimer, which is scheduled elsewhere. It never stops the client, only
			// restarts it or starts it if it is not running.
			Log.e(logTag, "DrivingTimerTask run");
			if (appState.locationClient.isStarted()) {
				// A radius below 5 while auto dispatch is on forces a restart straight away,
				// without the freshness check below.
				if (appState.radius < 5 && appState.autoDispatch) {
					Log.e("MainApp", "有效点大小" + appState.radius);
					appState.restartLocation();
				} else {
					// 80 m is used when the stored radius does not parse. Since the check is
					// "fRadius >= 80", an unparseable radius always restarts. Otherwise a restart
					// happens when the last fix is over 30 s old, e.g. 45 s.
					float fRadius = 80.f;
					try {
						fRadius = Float.parseFloat(getAppState().getDriverGeo().mRadius);
					} catch (Exception e) {
					}
					long t = System.currentTimeMillis() / 1000;
					if ((t - lastFixTime) > 30 || fRadius >= 80) {
						appState.restartLocation();
						Log.d(logTag, "高德地图重新请求定位");
					}
				}
			} else {
				Log.d(logTag, "高德地图失败,重新请求定位");
				appState.locationClient.startLocation();
			}
		}

	}

	class MapGeocodeTask implements Runnable {
		public AMapLocation location;
		protected String mapKey;
		protected double distance;

		@Override
		public void run() {
			DriverGeo geo = getAppState().getDriverGeo();
			try {
				String url = null;
				String k;
				// For mapKey "AMAP-abc" the key is "abc" and the AMap URL takes
				// longitude,latitude. The other branch first shifts the coordinates with
				// CoordinateUtil and passes latitude,longitude (ll[1], ll[0]) to the Baidu
				// geocoder.
				if (mapKey.startsWith("AMAP-")) {
					k = mapKey.split("AMAP-")[1];
					url = "https://restapi.amap.com/v3/geocode/regeo?location=" + location.getLongitude() + "," + location.getLatitude() + "&key=" + k + "&poitype=&radius=&extensions=all&batch=false&roadlevel=1" + "&output=json";
				} else {
					k = mapKey;
					double ll[] = CoordinateUtil.offsetCoordinate(location.getLongitude(), location.getLatitude());
					url = "http://api.map.baidu.com/geocoder/v2/?ak=" + mapKey + "&location=" + ll[1] + "," + ll[0] + "&output=json&pois=1";
				}
				String result = HttpUtils.httpPost(url, new HashMap<String, String>());
				// 日志中隐藏地图密钥
				Log.e(logTag, "MapRunnable-url " + (k.isEmpty() ? url : url.replace(k, "***")));
				Log.e(logTag, "MapRunnable " + result);
				// Any failure, whether an HTTP failure marker, a parse that yields null or an
				// exception, leaves the geo unchanged without a log line.
				if (!result.equals(HttpUtils.FAIL_MARKER)) {
					// 成功
					DriverGeo geo2 = null;
					if (mapKey.startsWith("AMAP-")) {
						geo2 = DriverGeo.initGDWithJson(result);
					} else {
						geo2 = DriverGeo.initBDWithJson(result);
					}
					if (geo2 != null) {
						// Only the address fields are copied from the parsed result. Coordinates
						// stay as the location listener set them, and updatePosition then stores
						// and broadcasts them.
						geo.time =  System.currentTimeMillis() / 1000;;// 收到时间
						geo.posDetail = geo2.posDetail;
						geo.mPosition = geo2.mPosition;
						geo.mPositionName = geo2.mPositionName;
						geo.pos = geo2.pos;
						updatePosition(geo, distance, location);
					}
				}
			} catch (Exception e) {
			}
		}
	}


	private void initImageLoader() {
		File cacheDir = StorageUtils.getCacheDirectory(this);
		// Unlimited disk cache in the app cache directory and a 2 MB LRU memory cache for the
		// shared ImageLoader.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).diskCache(new UnlimitedDiskCache(cacheDir)).memoryCache(new LruMemoryCache(2 * 1024 * 1024)).build();
		ImageLoader.getInstance().init(config);
	}

	@SuppressLint("NewApi")
	private Notification createNotification() {
		Notification.Builder builder = null;
		Notification notification = null;
		// From API 26 a channel is needed. It is created once per process, tracked by
		// channelCreated, and uses the package name as its id.
		if (Build.VERSION.SDK_INT >= 26) {
			if (null == notificationManager) {
				notificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
			}
			String channelId = getPackageName();
			if (!channelCreated) {
				// 创建NotificationChannel
				NotificationChannel notificationChannel = new NotificationChannel(channelId, "BackgroundLocation", NotificationManager.IMPORTANCE_DEFAULT);
				notificationChannel.enableLights(true);
				notificationChannel.setLightColor(Color.BLUE);
				notificationChannel.setShowBadge(true);
				notificationManager.createNotificationChannel(notificationChannel);
				channelCreated = true;
			}
			builder = new Notification.Builder(getApplicationContext(), channelId);
		} else {
			builder = new Notification.Builder(getApplicationContext());
		}
		builder.setSmallIcon(com.gallano.djdriver.R.drawable.taxi)
				.setContentTitle("微代驾司机端")
				.setContentText("正在后台运行")
				.setWhen(System.currentTimeMillis());

		Intent iMainFrm = new Intent(this, Main4Act.class);

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, iMainFrm, 0);
		// These setters run after the earlier ones, so the built notification shows the second
		// content text.
		builder.setContentIntent(contentIntent).setContentTitle("微代驾司机端").setSmallIcon(com.gallano.djdriver.R.drawable.taxi).setContentText("正在后台定位").setWhen(System.currentTimeMillis());
		// build() exists from API 16; older versions use the deprecated getNotification().
		if (Build.VERSION.SDK_INT >= 16) {
			notification = builder.build();
		} else {
			notification = builder.getNotification();
		}
		return notification;
	}

	private void updatePosition(DriverGeo geo, double distance,
								AMapLocation location) {
		getAppState().setDriverGeo(getApplicationContext(), geo);
		sendBroadcast(new Intent("position_update_action"));
		// A move of over 500 m since the previous stored position also sends the
		// "driver_geo_update" extra broadcast.
		if (distance > 500) {
			// 坐标点当前位置移动超过500米后,重新解析最近位置
			Intent intent = new Intent();
			intent.putExtra("driver_geo_update", "");
			sendBroadcast(intent);
		}
		Log.d("MainApp", "城市:" + location.getCity());

		// An empty or null city leaves the stored geo as it is. Otherwise the city is stored and
		// the text after it is used as a short position name.
		if (location.getCity() == null || location.getCity().equals("")) {
		} else {

			DriverGeo g = getAppState().getDriverGeo();
			g.mCity = location.getCity();
			// The trimming happens only when the city appears after position 0. For example, with
			// mPosition "ProvCityRoad 5" and city "City", indexOf is 4 and mPositionName becomes
			// "Road 5-" plus posDetail. A position that starts with the city is not changed.
			if (g.mPosition.indexOf(location.getCity()) > 0) {
				if ((location.getCity().length()) > 0)
					g.mPositionName = g.mPosition.substring(
							g.mPosition.indexOf(location.getCity())
									+ location.getCity().length(),
							g.mPosition.length()) + "-" + g.posDetail;
			}
			getAppState().setDriverGeo(getApplicationContext(), g);
		}

	}

	@RequiresApi(api = 26)
	private void createPushChannel() {
		// Creates a high-importance push channel with lights and the given vibration pattern. Push
		// messages need a channel to be shown on API 26 and later.
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
			String id = "42";
			CharSequence name = "推送通知";
			int importance = NotificationManager.IMPORTANCE_HIGH;
			NotificationChannel mChannel = new NotificationChannel(id, name, importance);
			String description = "推送显示通知信息";
			mChannel.setDescription(description);
			mChannel.enableLights(true);
			mChannel.setLightColor(Color.RED);
			mChannel.enableVibration(true);
			mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
			notificationManager.createNotificationChannel(mChannel);
		}
	}

	private void unlockHiddenApi() {
		// Below API 28 the method returns at once. From 28 it uses reflection to get the current
		// ActivityThread and sets its mHiddenApiWarningShown field to true; any reflection failure
		// is ignored.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
			return;
		}

		try {
			Class<?> activityThreadClass =
					Class.forName("android.app.ActivityThread");
			Method activityThreadMethod =
					activityThreadClass.getDeclaredMethod("currentActivityThread");
			activityThreadMethod.setAccessible(true);
			Object currentActivityThread =
					activityThreadMethod.invoke(null);

			Field mHiddenApiWarningShown =
					activityThreadClass.getDeclaredField("mHiddenApiWarningShown");
			mHiddenApiWarningShown.setAccessible(true);
			mHiddenApiWarningShown.setBoolean(currentActivityThread, true);
		} catch (Exception e) {
		}
	}

	/**
	 * 获取Context
	 */
	public static Context getAppContext() {
		return appContext;
	}

	/**
	 * 加载API域名
	 */
	private void loadApiDomain() {
		// The stored "api_domain" preference ends up in authToken; it is an empty string when
		// nothing was saved.
		appConfig.authToken = (String) PrefsHelper.INSTANCE.get(appContext,
				"api_domain", "");
	}

	/**
	 * 初始化渠道数据
	 */
	private void initAppConfig() {
		appConfig.platform = "android";
		appConfig.channel = "HOME";
		String tag = getString(com.gallano.djdriver.R.string.app_tag);
		// A tag other than "dj" or "bc" leaves appType and userRole as they were.
		if (tag.equals("dj")) {
			appType = 1;
			appConfig.userRole = "djdriver";
		} else if (tag.equals("bc")) {
			appType = 2;
			appConfig.userRole = "pkdriver";
		}
		appName = getResources().getString(R.string.app_name);
	}

	/**
	 * 加载渠道数据
	 */
	private void loadChannel(Context context) {
		// The UMENG_CHANNEL manifest value replaces the "HOME" set in initAppConfig, so loadConfig
		// must call initAppConfig first.
		String channel = readMetaData(context, "UMENG_CHANNEL");
		if (channel != null) {
			appConfig.channel = channel;
		} else {
			appConfig.channel = "HOME";
		}
	}

	/**
	 * 获取配置参数值
	 */
	private static String readMetaData(Context context, String dataKey) {
		// Returns null when the key is absent. A missing metaData bundle also gives null, through
		// the caught exception.
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			Object oChannel = appInfo.metaData.get(dataKey);
			if (oChannel != null) {
				return oChannel.toString();
			}
		} catch (Exception e) {
		}
		return null;
	}

	public static String getProcessName(Context context, int pid) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningApps = manager.getRunningAppProcesses();
		// Returns null when no running process has the pid. onCreate then treats the process as
		// neither the main nor the channel process and skips all setup.
		if (runningApps == null || runningApps.isEmpty()) {
			return null;
		}
		for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
			if (procInfo.pid == pid) {
				return procInfo.processName;
			}
		}
		return null;
	}

	/**
	 * 加载版本号和版本名称
	 */
	private void loadVersionInfo(Context context) throws Exception {
		PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
				context.getPackageName(), 0);
		appConfig.appVersion = packageInfo.versionName;
		appConfig.protocolVersion = packageInfo.versionCode;
	}

	public void resetDrivingTask() {
		// Only replaces the field; the caller still has to schedule the new task on drivingTimer.
		drivingTask = new DrivingTimerTask();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		String processName = getProcessName(this, Process.myPid());
		// Extra processes stop here. Only ":channel" gets push set up, and the main process
		// continues with full setup.
		if (!getPackageName().equals(processName)) {
			if ("com.gallano.djdriver:channel".equals(processName)) {
				initPush(this);
			}
			return;
		}
		// Setup runs on a new thread that prepares its own Looper and then loops forever, so
		// Handlers created during initApp on this thread stay usable. initPush below runs at once
		// on the calling thread, in parallel with this setup.
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
				StrictMode.setVmPolicy(builder.build());
				if (Build.VERSION.SDK_INT >= 24) {
					builder.detectFileUriExposure();
				}
				if (loadHistory) {
					cachedLocations = SelfReportPrefs.loadDisTrackData(MainApp.this, "--");
				}
				EasyFloat.init(MainApp.this, false);
				unlockHiddenApi();
				// The crash handler is installed before initApp, so failures during setup are
				// logged to the file.
				Thread.setDefaultUncaughtExceptionHandler(crashHandler);
				// appContext has to be set before initApp: initAmapLocation and the location
				// listener read it.
				appContext = getApplicationContext();
				if (Build.VERSION.SDK_INT >= 21)
					TorchController.setContext(appContext);
				appHelper = new PendingOrderSaver(MainApp.this);
				initApp();
				EasyFloat.init(MainApp.this, false);
				PushManager.startWork(getApplicationContext(), 0, "YOUR_BAIDU_PUSH_API_KEY");
				Looper.loop();
			}
		}.start();
		initPush(this);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		// Android does not call onTerminate on production devices, so finishApp is normally
		// reached only through direct calls.
		finishApp();
		Log.e(logTag, "MainApp onTerminate");
	}

	public DriverAppData getAppState() {
		return this.appState;
	}

	@SuppressLint("MissingPermission")
	public void initDeviceInfo(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			try {
				// Concatenating a null id yields the text "null", which is why the check below
				// tests for it as well as for an empty string.
				appConfig.deviceId = "" + tm.getDeviceId();
			} catch (SecurityException se) {
				appConfig.deviceId = "";
			}
			if (TextUtils.isEmpty(appConfig.deviceId) || "null".equals(appConfig.deviceId)) {
				// The helper is constructed for its side effects before its static getDeviceId is
				// read.
				new DeviceIdHelper(this);
				appConfig.deviceId = "" + DeviceIdHelper.getDeviceId();
			}
			System.out.println("=================" + appConfig.deviceId);
			appConfig.osType = android.os.Build.MODEL + "_" + android.os.Build.VERSION.RELEASE + "_"
					+ android.os.Build.VERSION.SDK;
		} catch (Exception ex) {
		}
	}

	/**
	 * 初始化定位
	 */
	public void initAmapLocation() {
		String processName = AppUtils.getProcessName(getAppContext());
		// Returns early outside the main process; appState is then not given a location client.
		if (!getPackageName().equals(processName)) {
			return;
		}
		// Seeding lastLatLng with 0,0 means the first real fix measures its distance from 0,0.
		appState.lastLatLng = new LatLng(0.0,0.0);
		//地图隐私政策同意
		AMapLocationClient.updatePrivacyShow(appContext, true, true);
		AMapLocationClient.updatePrivacyAgree(appContext, true);
		// 启动定位服务
		try {
			appState.locationClient = new AMapLocationClient(getApplicationContext());
			appState.locationClient.setLocationListener(mMapLocListener);
			appState.isLocating = false;
			appState.locationOption = new AMapLocationClientOption();
			appState.locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			// The interval is fixed when the client is set up: 180 s while OFFLINE, 40 s
			// otherwise. A later status change does not change it here.
			if (appState.getDriverStatus().equals("OFFLINE")) {
				appState.locationOption.setInterval(180 * 1000);
			} else {
				appState.locationOption.setInterval(40 * 1000);
			}
			appState.locationOption.setNeedAddress(true);
			//关闭缓存机制
			appState.locationOption.setLocationCacheEnable(false);
			appState.locationClient.setLocationOption(appState.locationOption);
			appState.isLocating = true;
			Log.d(logTag, "高德地图loc初始化成功.");
		} catch (Exception ex) {
			appState.isLocating = false;
			Log.d(logTag, "高德地图loc初始化失败:" + ex.toString());
		}
		// The client is started only if setup did not throw. The background notification lines
		// below still use locationClient either way.
		if (appState.isLocating) {
			appState.restartLocation();
			Log.d(logTag, "高德地图定位SDK启用");
		}
		appState.notification = createNotification();
		appState.notification.sound = null;
		// A second notification is built for background location; the one stored in appState has
		// its sound cleared.
		appState.locationClient.enableBackgroundLocation(2001, createNotification());
	}

	public void initApp() {
		Log.e(logTag, "MainApp doInit");
		this.initialized = true;
		// Order matters: appState and appConfig must exist before loadConfig and initAmapLocation,
		// which write into them.
		appState = new DriverAppData();
		appState.initialize(getApplicationContext());
		pushServiceType = AppConsts.PushServiceType.PST_BDY;
		appConfig = new RequestParams();
		loadConfig();
		initAmapLocation();

		// ---------------------------------------------
		// 补充初始化设置
		// ---------------------------------------------
		appState.pendingOrders = new ArrayList<>();
		//引导界面新引进
		SharedPreferences sf = getSharedPreferences("first_pref", MODE_PRIVATE);
		// The voice player is created only after the first-run guide has been completed; on first
		// launch driverSession stays null.
		boolean isFirstIn = sf.getBoolean("isFirstIn", true);
		if (!isFirstIn) {
			driverSession = new OrderVoicePlayer(this);
		}
		// 初始化UniversalImageLoader

		initImageLoader();

		// Both typefaces are loaded into static fields, so any screen can use them after initApp.
		digitFont = Typeface.createFromAsset(getAssets(), "fonts/DS-DIGI.TTF");
		bodyFont = Typeface.createFromAsset(getAssets(), "fonts/Berthold.ttf");

		UMConfigure.init(this, null, null,
				UMConfigure.DEVICE_TYPE_PHONE, null);
	}

	@SuppressLint("MissingPermission")
	protected void requestGpsUpdates() {
		try {
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// Updates every 2000 ms with no minimum distance. The listener removes itself after
			// its first callback.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, gpsLocationListener);
		} catch (Exception e) {
			System.out.println("异常" + e.getMessage());
		}
	}

	public void startAlarm() {
		if (android.os.Build.VERSION.SDK_INT >= 26) {
			// From API 26 the service must be started as a foreground service, so the
			// PendingIntent targets getForegroundService.
			alarmIntent = PendingIntent.getForegroundService(getApplicationContext(), 0,
					new Intent(getApplicationContext(), PartnerAlarmService.class), 0);
		} else {
			alarmIntent = PendingIntent.getService(getApplicationContext(), 0,
					new Intent(getApplicationContext(), PartnerAlarmService.class), 0);
		}
		long firstTime = SystemClock.elapsedRealtime();
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// Fires at once and then every 60 s on elapsed-realtime time, waking the device. Request
		// code 0 with the same Intent means a restart replaces the earlier alarm.
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, 60 * 1000, alarmIntent);
	}

	public void cancelAlarm() {
		// Does nothing when startAlarm has never run in this process.
		if (alarmIntent != null) {
			AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			am.cancel(alarmIntent);
		}
	}

	protected void saveCrashLog(Throwable ex) {
		String crash = null;
		ByteArrayOutputStream baos = null;
		PrintStream ps = null;
		try {
			//获取错误信息
			baos = new ByteArrayOutputStream();
			ps = new PrintStream(baos);
			ex.printStackTrace(ps);
			// If capturing the trace fails, crash stays null and the text "null" is written to the
			// file.
			crash = new String(baos.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (ps != null) {
					ps.close();
				}
				if (baos != null) {
					baos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		//输出日志
		Log.d("example", "崩溃信息" + "\n" + crash);
		File dir = new File(crashLogDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, crashLogFile);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		try {
			// Each crash is appended with a timestamp line in front. Write errors are only
			// printed, and the process is killed either way.
			String time = TimeUtil.getCurrentDateTime() + "\n" + crash;
			FileOutputStream fos = new FileOutputStream(file, true);
			fos.write(time.getBytes());
			fos.close();
		} catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		Process.killProcess(Process.myPid());
	}

	protected void handleSystemLocation(Location location) {
		DriverGeo geo = getAppState().getDriverGeo();
		geo.mLatitude = location.getLatitude();
		geo.mLongitude = location.getLongitude();
		appState.lastLatLng = new LatLng(location.getLatitude(),location.getLongitude());

		getAppState().setDriverGeo(getApplicationContext(), geo);
		// 通知activity
		sendBroadcast(new Intent("location_update_action"));
		Intent intent = new Intent();
		intent.putExtra("driver_geo_update", "");
		sendBroadcast(intent);
	}

	/**
	 * 结束应用时，关闭相关功能
	 */
	public void finishApp() {
		Log.e(logTag, "MainApp doFini");
		// 设置了附加任务时直接抛出异常
		if (null != extraTask) {
			throw null;
		}
		appState.locationClient.disableBackgroundLocation(true);
		cancelAlarm();
		stopService(new Intent(getBaseContext(), PartnerAlarmService.class));
		// 清理资源
		if (appState != null) {
			appState.release(getApplicationContext());
		}
		getAppState().stopRecording();
	}

	protected void searchPoi(final DriverGeo geo, final double distance,
							 final AMapLocation location) {
		// An empty keyword with the fix's city code, limited to a 1000 m radius around the fix,
		// asks for 20 results on the first page. Only the first result is used.
		PoiSearch.Query query = new PoiSearch.Query("", null, location.getCityCode());
		query.setPageSize(20);// 设置每页最多返回多少条poi item
		query.setPageNum(0);// 设置查第一页
		PoiSearch poiSearch;
		try {
			poiSearch = new PoiSearch(this, query);
			poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
				@Override
				public void onPoiItemSearched(PoiItem poiItem, int i) {

				}

				@Override
				public void onPoiSearched(PoiResult poiResult, int i) {
					// The first POI's title becomes posDetail, and province + city + district +
					// snippet fills all three position fields. An empty result leaves the geo
					// untouched.
					if (poiResult != null && poiResult.getPois().size() > 0) {
						geo.posDetail = poiResult.getPois().get(0).getTitle();
						geo.mPositionName = poiResult.getPois().get(0).getProvinceName()
								+ poiResult.getPois().get(0).getCityName()
								+ poiResult.getPois().get(0).getAdName()
								+ poiResult.getPois().get(0).getSnippet();
						geo.mPosition = poiResult.getPois().get(0).getProvinceName()
								+ poiResult.getPois().get(0).getCityName()
								+ poiResult.getPois().get(0).getAdName()
								+ poiResult.getPois().get(0).getSnippet();
						geo.pos = poiResult.getPois().get(0).getProvinceName()
								+ poiResult.getPois().get(0).getCityName()
								+ poiResult.getPois().get(0).getAdName()
								+ poiResult.getPois().get(0).getSnippet();

						geo.time =  System.currentTimeMillis() / 1000;;// 收到时间
						updatePosition(geo, distance, location);
					}

				}
			});
			poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(location.getLatitude(),location.getLongitude()),1000));
			poiSearch.searchPOIAsyn();
		}catch (AMapException e){

		}

	}

	/**
	 * The order is fixed: initAppConfig sets the defaults, loadChannel overrides the channel, and
	 * a version lookup failure is only printed.
	 */
	public void loadConfig() {
		initAppConfig();
		initDeviceInfo(getApplicationContext());
		loadChannel(getApplicationContext());
		loadApiDomain();
		try {
			loadVersionInfo(getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called from both the main and the ":channel" process. It also calls itself again after a
	 * disconnect, so channel creation and registration can run more than once.
	 */
	public void initPush(Context context) {
		if (Build.VERSION.SDK_INT >= 26) {
			createPushChannel();
		}
		PushServiceFactory.init(context);
		final CloudPushService cloudPushService = PushServiceFactory.getCloudPushService();
		cloudPushService.register(context, new CommonCallback() {
			@Override
			public void onSuccess(String s) {
				Log.e(logTag, "init cloudchannel success===" + s);

				// On success, the push device id is passed to BroadcastListenerService as
				// "xg_token"; on API 26 and later the service is started as a foreground service.
				if (!TextUtils.isEmpty(cloudPushService.getDeviceId())) {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), BroadcastListenerService.class);
					intent.putExtra("xg_token", cloudPushService.getDeviceId());

					if (26 <= Build.VERSION.SDK_INT) {
						getApplicationContext().startForegroundService(intent);
					} else {
						getApplicationContext().startService(intent);
					}
				}
			}

			@Override
			public void onFailed(String errorCode, String errorMessage) {
				Log.e(logTag, "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
				System.out.println("init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
			}
		});
		final PushControlService pushControlService = PushServiceFactory.getPushControlService();
		pushControlService.setConnectionChangeListener(new PushControlService.ConnectionChangeListener() {
			@Override
			public void onConnect() {
			}

			@Override
			public void onDisconnect(String s, String s1) {
				// The network state is recorded at the moment of disconnect. After 30 s, with the
				// network up and push still disconnected, a drop that happened while offline only
				// reconnects. A drop that happened while online resets the service and runs
				// initPush again.
				final boolean offline = !AdapterUtilityImpl.isNetworkConnected(getApplicationContext());
				mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (AdapterUtilityImpl.isNetworkConnected(getApplicationContext()) && !pushControlService.isConnected()) {
							if (offline) {
								pushControlService.reconnect();
							} else {
								pushControlService.reset();
								initPush(getApplicationContext());
							}
						}
					}
				}, 30000);
			}
		});
		// Registers the MiPush channel with the Alibaba push service on every initPush call.
		com.alibaba.sdk.android.push.register.MiPushRegister.register(context, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
		// The app's own push connection (NotificationService); its receiver hands each message on to BroadcastListenerService as json_data.
		context.startService(new Intent(context, com.mimerel.client.NotificationService.class));
	}
}
