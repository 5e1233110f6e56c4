/*
 * Runs a driver's work-status self-check and shows the result row by row. onCreate creates a
 * DriverSelfCheck bound to uiHandler, binds the views and asks for any permissions not yet
 * granted. onResume either shows results already stored in app.appState or calls refreshStatus,
 * which shows the loading panel and starts the checks. Messages that reach uiHandler call
 * updateStatusViews. That method reads flags on app.appState and live permission checks, marks
 * each row red or normal, builds a comma-separated privsError string and queues uploadTask on the
 * app's executor. Buttons open system settings screens, a recharge page, a help web page, a
 * delayed alarm test and a position sync.
 */
package com.gallano.djdriver.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetia.taxi.core.ApiDispatcher;
import com.gallano.djdriver.R;
import com.gallano.djdriver.app.AppConsts;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.cui.FragAct;
import com.gallano.djdriver.cui.WebViewCAct;
import com.gallano.djdriver.entity.ApiParams;
import com.gallano.djdriver.selfcheck.DriverSelfCheck;
import com.gallano.djdriver.selfcheck.ViewStateHelper;
import com.gallano.djdriver.util.DeviceCheck;
import com.gallano.djdriver.util.PermissionUtil;
import com.gallano.djdriver.util.QrCodeUtil;
import com.gallano.djdriver.service.AlarmService;

public class WorkStatusAct extends Root {
	private final String logTag = getClass().getSimpleName();

	private Context context;
	private MainApp app;
	/**
	 * Runs the device checks. It is created in onCreate with uiHandler, so the messages it sends
	 * are handled by the switch below.
	 */
	private DriverSelfCheck statusManager;

	// ========== 顶部面板 ==========
	private View statusPanel;
	private View loadingPanel;
	private View hiddenPanel;
	private View batteryPanel;
	private View accountPanel;
	private View networkPanel;
	private View gpsPanel;
	private View timePanel;
	private View syncPanel;
	private View extraPanel;
	private ImageView statusIcon;
	private TextView batteryTitle;
	private TextView batteryDesc;
	private TextView accountTitle;
	private TextView accountDesc;
	private TextView gpsTitle;
	private TextView gpsDesc;
	private TextView timeTitle;
	private TextView timeDesc;
	private TextView syncTitle;
	private TextView syncDesc;
	private TextView networkTitle;
	private TextView networkDesc;
	private TextView alarmButton;
	private TextView refreshButton;
	private TextView reloadButton;
	private TextView lastSyncText;
	private TextView lastSyncLabel;

	// ========== 权限面板 ==========
	private TextView cameraTitle;
	private TextView cameraDesc;
	private TextView cameraSettingButton;
	private RelativeLayout cameraLayout;
	private TextView recordTitle;
	private TextView recordDesc;
	private TextView recordSettingButton;
	private RelativeLayout recordLayout;
	private TextView nearbyTitle;
	private TextView nearbyDesc;
    private RelativeLayout nearbyLayout;
	private TextView nearbySettingButton;
	private RelativeLayout readWriteLayout;
	private TextView readWriteTitle;
	private TextView readWriteDesc;
	private TextView readWriteSettingButton;

	/**
	 * Eight loading frames. frameRunnable shows one every 100 ms, so a full loop takes 800 ms.
	 * frameIndex holds the position of the next frame to show.
	 */
	private int[] iconFrames = { R.drawable.ic00,  R.drawable.ic01,  R.drawable.ic02,  R.drawable.ic03,
								R.drawable.ic04,  R.drawable.ic05, R.drawable.ic08, R.drawable.ic09 };
	private int frameIndex = 0;
	/**
	 * Starts true. This class only ever sets it to false, in each failing row of updateStatusViews
	 * except the time row.
	 */
	public boolean allNormal = true;

	/**
	 * Built in a field initializer while the activity is constructed on the main thread, so it
	 * uses the main looper and may touch views directly.
	 */
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			uiHandler.removeCallbacks(frameRunnable);
			switch (msg.what) {
				// 检测完成,状态全部正常
				case 90896: {
					Toast.makeText(context, "状态正常", Toast.LENGTH_SHORT).show();
					// finish() does not end this case, so updateStatusViews still runs before the
					// activity closes. The page stays open only when it was launched with the
					// boolean extra "station" set to true.
					if (!getIntent().getBooleanExtra("station", false)) finish();
					updateStatusViews();
					break;
				}
				// 检测完成,显示检测结果
				case 90897: {
					updateStatusViews();
					break;
				}
			}
		}
	};

	/**
	 * One listener serves every button and dispatches on view id. Both id_refresh and
	 * id_re_get_status2 rerun the full check through refreshStatus.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.id_re_get_status2) {
				refreshStatus();
			} else if (view.getId() == R.id.id_push_alarm) {
				showAlarmDialog();
			} else if (view.getId() == R.id.id_refresh) {
				refreshStatus();
			} else if (view.getId() == R.id.openBtn) {
				openRecharge();
			} else if (view.getId() == R.id.enableNet) {
				Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				startActivity(intent);
			} else if (view.getId() == R.id.enableGPS) {
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} else if (view.getId() == R.id.id_set_time) {
				Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
				startActivity(intent);
			} else if (view.getId() == R.id.id_back) {
				finish();
			} else if (view.getId() == R.id.syncBtn) {
				syncPosition();
			} else if (view.getId() == R.id.open_camera_setting || view.getId() == R.id.open_record_setting
					|| view.getId() == R.id.open_nearby_setting || view.getId() == R.id.open_read_write_setting) {
				// All four permission rows use the same shortcut into the app's permission
				// settings.
				DeviceCheck.openPermissionSettings(WorkStatusAct.this);
			} else if (view.getId() == R.id.id_push_mesg) {
				// WebViewCAct receives its title, share flag and address through shared app-state
				// fields, so these must be set before the activity starts.
				app.getAppState().webTitle = "推送检测";
				app.getAppState().webShareEnabled = false;
				app.getAppState().webUrl = "https://mp.weixin.qq.com/s/Wor9qkAVkeB8nKQLNusSEw";
				Intent webIntent = new Intent(context, WebViewCAct.class);
				context.startActivity(webIntent);
			}
		}
	};

	/**
	 * Each run shows the current frame and advances the index, wrapping after the last one (7 → 8
	 * → 0). It then reposts itself on frameHandler, so it loops until removed from that handler.
	 */
	public Runnable frameRunnable = new Runnable() {
		@Override
		public void run() {
			statusIcon.setImageDrawable(getResources().getDrawable(iconFrames[frameIndex]));
			frameIndex++;
			if (frameIndex >= iconFrames.length) frameIndex = 0;
			frameHandler.postDelayed(frameRunnable, 100);
		}
	};

	Handler frameHandler = new Handler();

	/**
	 * Must run after setContentView, and after app is assigned, because it reads
	 * app.appState.checkTime. It also starts the loading animation.
	 */
	private void initViews() {
		ViewStateHelper.showActionCodeButton(WorkStatusAct.this, findViewById(R.id.action_code_button), "工作状态", 1);

		statusPanel = findViewById(R.id.false_cont);
		loadingPanel = findViewById(R.id.id_lodding);
		hiddenPanel = findViewById(R.id.offline);
		batteryPanel = findViewById(R.id.not_enough_panel);
		accountPanel = findViewById(R.id.overdraft_panel);
		gpsPanel = findViewById(R.id.disable_gps_panel);
		networkPanel = findViewById(R.id.disable_net_panel);
		timePanel = findViewById(R.id.disable_time_panel);
		syncPanel = findViewById(R.id.not_sync_panel);
		extraPanel = findViewById(R.id.extra_blank_panel);
		statusIcon = (ImageView) findViewById(R.id.id_call_icon);

		findViewById(R.id.openBtn).setOnClickListener(clickListener);
		findViewById(R.id.enableGPS).setOnClickListener(clickListener);
		findViewById(R.id.enableNet).setOnClickListener(clickListener);
		findViewById(R.id.id_set_time).setOnClickListener(clickListener);
		findViewById(R.id.id_push_mesg).setOnClickListener(clickListener);
		findViewById(R.id.syncBtn).setOnClickListener(clickListener);
		findViewById(R.id.id_back).setOnClickListener(clickListener);

		refreshButton = (TextView) findViewById(R.id.id_refresh);
		refreshButton.setOnClickListener(clickListener);
		reloadButton = (TextView) findViewById(R.id.id_re_get_status2);
		reloadButton.setOnClickListener(clickListener);

		lastSyncText = (TextView) findViewById(R.id.id_sync_text);
		lastSyncLabel = (TextView) findViewById(R.id.id_sync_date);
		lastSyncLabel.setText("上次" + app.appState.checkTime);
		lastSyncText.setText("上次" + app.appState.checkTime);

		// Starts the animation loop on frameHandler. The loop stops only when onDestroy removes
		// it.
		frameHandler.postDelayed(frameRunnable, 100);

		batteryTitle = (TextView) findViewById(R.id.not_enough_text);
		accountTitle = (TextView) findViewById(R.id.overdraft_text);
		gpsTitle = (TextView) findViewById(R.id.disable_gps_text);
		syncTitle = (TextView) findViewById(R.id.not_sync_text);
		timeTitle = (TextView) findViewById(R.id.disable_time_text);
		networkTitle = (TextView) findViewById(R.id.disable_net_text);
		batteryDesc = (TextView) findViewById(R.id.not_enough_desc);
		accountDesc = (TextView) findViewById(R.id.overdraft_desc);
		gpsDesc = (TextView) findViewById(R.id.disable_gps_desc);
		networkDesc = (TextView) findViewById(R.id.disable_net_desc);
		syncDesc = (TextView) findViewById(R.id.not_sync_desc);
		timeDesc = (TextView) findViewById(R.id.disable_time_desc);

		alarmButton = (TextView) findViewById(R.id.id_push_alarm);
		alarmButton.setOnClickListener(clickListener);

		cameraTitle = (TextView) findViewById(R.id.no_camera_appendix_text);
		cameraDesc = (TextView) findViewById(R.id.no_camera_desc);
		cameraSettingButton = (TextView) findViewById(R.id.open_camera_setting);
		cameraSettingButton.setOnClickListener(clickListener);
		cameraLayout = (RelativeLayout) findViewById(R.id.hide_for_camera);

		recordTitle = (TextView) findViewById(R.id.no_record_appendix_text);
		recordDesc = (TextView) findViewById(R.id.no_record_desc);
		recordSettingButton = (TextView) findViewById(R.id.open_record_setting);
		recordSettingButton.setOnClickListener(clickListener);
		recordLayout = (RelativeLayout) findViewById(R.id.hide_for_record);

		nearbyTitle = (TextView) findViewById(R.id.no_nearby_appendix_text);
		nearbyDesc = (TextView) findViewById(R.id.no_nearby_desc);
		nearbySettingButton = (TextView) findViewById(R.id.open_nearby_setting);
		nearbySettingButton.setOnClickListener(clickListener);
		nearbyLayout = (RelativeLayout) findViewById(R.id.hide_for_nearby);

		readWriteLayout = (RelativeLayout) findViewById(R.id.hide_for_read_write);
		readWriteTitle = (TextView) findViewById(R.id.no_read_write_appendix_text);
		readWriteDesc = (TextView) findViewById(R.id.no_read_write_desc);
		readWriteSettingButton = (TextView) findViewById(R.id.open_read_write_setting);
		readWriteSettingButton.setOnClickListener(clickListener);
	}

	private void showAlarmDialog() {
		new AlertDialog.Builder(context)
				.setTitle("提示")
				.setMessage("请立即点击右侧锁屏键息屏,息屏后不要打开手机,等待30分钟后看是否有语音提醒")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The same intent with request code 0 produces an equal PendingIntent each
						// time. A second confirm therefore replaces the pending alarm instead of
						// adding another one.
						Intent i = new Intent(context.getApplicationContext(),
								AlarmService.class);
						PendingIntent pending = PendingIntent.getService(
								context.getApplicationContext(), 0, i, 0);
						AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
						// SystemClock.elapsedRealtime(): 系统开机到现在的毫秒数
						// 30分钟后启动 AlarmService
						alarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
								SystemClock.elapsedRealtime() + 30 * 60
										* 1000, pending);
					}
				}).create().show();
	}

	// 动态申请权限
	private void requestPermissions() {
		if(PermissionUtil.hasPermissions(PermissionUtil.getAllPermissions(), this)){
			//已经全部授予过权限了，不再弹出申请框
			return;
		}
		// Requests the full permission list, not only the missing ones, with request code 1.
		ActivityCompat.requestPermissions(this, PermissionUtil.getAllPermissions(), 1);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_work_status);
		context = this;
		app = (MainApp) getApplication();
		// Must exist before onResume, because refreshStatus calls runChecks on it.
		statusManager = new DriverSelfCheck(app, context, uiHandler);
		initViews();
		//动态申请权限
		requestPermissions();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the self-reposting frame callback so it does not keep running after the activity
		// is gone.
		frameHandler.removeCallbacks(frameRunnable);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is consumed once. Stored results are shown without a new check, then cleared,
		// so the next resume runs the checks again.
		if (app.appState.isCheckPassed) {
			updateStatusViews();
			app.appState.isCheckPassed = false;
		} else {
			refreshStatus();
		}
		// Set on every resume, whichever branch ran.
		app.appState.statusPageOpened = true;
	}

	protected void openRecharge() {
		// Passes page settings through shared app fields, plus the static FragAct.pageIndex, all
		// set before FragAct is started.
		app.deviceInfo = "充值";
		app.locationEnabled = true;
		app.lastAddress = AppConsts.payUrl;
		Intent intent = new Intent(context, FragAct.class);
		FragAct.pageIndex = 1;
		context.startActivity(intent);
	}

	// 根据检测结果刷新各状态面板,并上传权限异常
	public void updateStatusViews() {
		// Swaps the loading panel for the result panel. refreshStatus does the reverse.
		loadingPanel.setVisibility(View.GONE);
		statusPanel.setVisibility(View.VISIBLE);
		hiddenPanel.setVisibility(View.GONE);

		// 电量检测
		if (app.appState.isTtsReady) {
			batteryPanel.setVisibility(View.VISIBLE);
			batteryTitle.setTextColor(getResources().getColor(R.color.red));
			batteryDesc.setTextColor(getResources().getColor(R.color.red));
			allNormal = false;
		} else {
			batteryTitle.setTextColor(getResources().getColor(R.color.playcolor));
			batteryDesc.setTextColor(getResources().getColor(R.color.gray));
			batteryTitle.setText("电量充足");
			batteryDesc.setText("电量高于20%,电量充足");
		}

		// 账号异常
		if (app.appState.isNetworkOk) {
			allNormal = false;
			accountPanel.setVisibility(View.VISIBLE);
			accountTitle.setTextColor(getResources().getColor(R.color.red));
			accountDesc.setTextColor(getResources().getColor(R.color.red));
		} else {
			accountTitle.setTextColor(getResources().getColor(R.color.playcolor));
			accountDesc.setTextColor(getResources().getColor(R.color.gray));
			accountTitle.setText("账号正常");
			accountDesc.setText("您的账号余额充足");
		}

		// 网络异常
		if (app.appState.isBoundDevice) {
			allNormal = false;
			networkPanel.setVisibility(View.VISIBLE);
			networkTitle.setTextColor(getResources().getColor(R.color.red));
			networkDesc.setTextColor(getResources().getColor(R.color.red));
		} else {
			networkTitle.setTextColor(getResources().getColor(R.color.playcolor));
			networkDesc.setTextColor(getResources().getColor(R.color.gray));
			networkTitle.setText("网络正常");
			networkDesc.setText("您的网络连接正常.");
		}
		// Rebuilt from empty on every call. Only the GPS row and the four permission rows add to
		// it; battery, account, network, time and sync do not.
		app.getAppState().privsError = "";
		// GPS异常
		if (app.appState.isGpsOpen) {
			allNormal = false;
			app.getAppState().privsError = "GPS";
			gpsTitle.setText("定位异常");
			gpsDesc.setText("您的GPS开启异常");
			gpsPanel.setVisibility(View.VISIBLE);
			gpsTitle.setTextColor(getResources().getColor(R.color.red));
			gpsDesc.setTextColor(getResources().getColor(R.color.red));
		} else {
			gpsTitle.setTextColor(getResources().getColor(R.color.playcolor));
			gpsDesc.setTextColor(getResources().getColor(R.color.gray));
			gpsTitle.setText("定位正常");
			gpsDesc.setText("您的GPS开启正常");
		}

		// 时间异常
		if (app.appState.isAuthorized) {
			timePanel.setVisibility(View.VISIBLE);
			timeTitle.setTextColor(getResources().getColor(R.color.red));
			timeDesc.setTextColor(getResources().getColor(R.color.red));
			timeTitle.setText("系统时间错误");
			timeDesc.setText("请设置为自动确定日期和时间");
		} else {
			timeTitle.setTextColor(getResources().getColor(R.color.playcolor));
			timeDesc.setTextColor(getResources().getColor(R.color.gray));
			timeTitle.setText("时间正常");
			timeDesc.setText("您的时间和服务器一致");
		}

		// 位置异常
		if (app.appState.positionNotSynced) {
			allNormal = false;
			syncPanel.setVisibility(View.VISIBLE);
			syncTitle.setTextColor(getResources().getColor(R.color.red));
			syncDesc.setTextColor(getResources().getColor(R.color.red));
		} else {
			syncTitle.setTextColor(getResources().getColor(R.color.playcolor));
			syncDesc.setTextColor(getResources().getColor(R.color.gray));
			syncTitle.setText("位置已同步");
			syncDesc.setText("您的当前位置与服务器位置一致");
		}

		// 摄像头权限
		if (!DeviceCheck.hasCameraPermission(app)) {
			allNormal = false;
			cameraTitle.setTextColor(getResources().getColor(R.color.red));
			cameraDesc.setTextColor(getResources().getColor(R.color.red));
			cameraLayout.setVisibility(View.VISIBLE);
			// Appends with a comma separator. With a GPS problem already recorded this gives
			// "GPS,摄像头"; with nothing recorded it gives just "摄像头".
			app.getAppState().privsError = TextUtils.isEmpty(app.getAppState().privsError) ? "摄像头" : app.getAppState().privsError+",摄像头";
			cameraTitle.setText("摄像头权限未申请!");
			cameraDesc.setText("点击右侧设置或者本机设置,选择权限管理,勾选摄像头,录音权限!右侧设置无软件管理,请在手机设置添加应用权限");
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cameraLayout.getLayoutParams();
			// Failing permission rows grow to 70 dp to fit the longer instructions. Passing rows
			// are set back to 58 dp, so the height always follows the latest result.
			params.height = QrCodeUtil.dp2px(this, 70.0F);
			cameraLayout.setLayoutParams(params);
		} else {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cameraLayout.getLayoutParams();
			params.height = QrCodeUtil.dp2px(this, 58.0F);
			cameraLayout.setLayoutParams(params);
			cameraTitle.setTextColor(getResources().getColor(R.color.playcolor));
			cameraDesc.setTextColor(getResources().getColor(R.color.gray));
			cameraTitle.setText("摄像头权限正常!");
			cameraDesc.setText("摄像头权限已申请!");
		}

		// 录音权限
		boolean recordStr = DeviceCheck.hasRecordPermission(context);
		// The row passes when the record permission check succeeds or when appState already holds
		// a recorder, whichever is true.
		if (recordStr || app.getAppState().recorder != null) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recordLayout.getLayoutParams();
			params.height = QrCodeUtil.dp2px(this, 58.0F);
			recordLayout.setLayoutParams(params);
			recordTitle.setTextColor(getResources().getColor(R.color.playcolor));
			recordDesc.setTextColor(getResources().getColor(R.color.gray));
			recordTitle.setText("录音权限正常!");
			recordDesc.setText("录音权限已申请!");
		} else {
			allNormal = false;
			recordLayout.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recordLayout.getLayoutParams();
			params.height = QrCodeUtil.dp2px(this, 70.0F);
			recordLayout.setLayoutParams(params);
			recordTitle.setTextColor(getResources().getColor(R.color.red));
			recordDesc.setTextColor(getResources().getColor(R.color.red));
			recordTitle.setText("录音权限未申请!");
			app.getAppState().privsError = TextUtils.isEmpty(app.getAppState().privsError) ? "录音" : app.getAppState().privsError+",录音";
			recordDesc.setText("点击右侧设置或者本机设置,选择权限管理,勾选摄像头,录音权限!右侧设置无软件管理,请在手机设置添加应用权限");
		}

		// 附近设备权限
		if (PermissionUtil.hasNearbyDevicePermission(this)) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) nearbyLayout.getLayoutParams();
			params.height = QrCodeUtil.dp2px(this, 58.0F);
			nearbyLayout.setLayoutParams(params);
			nearbyTitle.setTextColor(getResources().getColor(R.color.playcolor));
			nearbyDesc.setTextColor(getResources().getColor(R.color.gray));
			nearbyTitle.setText("附近设备权限正常!");
			nearbyDesc.setText("附近设备权限已申请!");
		} else {
			allNormal = false;
			nearbyLayout.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) nearbyLayout.getLayoutParams();
			params.height = QrCodeUtil.dp2px(this, 70.0F);
			nearbyLayout.setLayoutParams(params);
			nearbyTitle.setTextColor(getResources().getColor(R.color.red));
			nearbyDesc.setTextColor(getResources().getColor(R.color.red));
			nearbyTitle.setText("连接附近设备权限未申请!");
			app.getAppState().privsError = TextUtils.isEmpty(app.getAppState().privsError) ? "附近设备" : app.getAppState().privsError+",附近设备";
			nearbyDesc.setText("点击右侧设置或者本机设置,选择权限管理,勾选附近设备权限!右侧设置无软件管理,请在手机设置添加应用权限");
		}

		// 读写存储权限
		if (PermissionUtil.hasStoragePermission(this)) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) readWriteLayout.getLayoutParams();
			params.height = QrCodeUtil.dp2px(this, 58.0F);
			readWriteLayout.setLayoutParams(params);
			readWriteTitle.setTextColor(getResources().getColor(R.color.playcolor));
			readWriteDesc.setTextColor(getResources().getColor(R.color.gray));
			readWriteTitle.setText("读写权限正常!");
			readWriteDesc.setText("读写权限已申请!");
		} else {
			allNormal = false;
            readWriteLayout.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) readWriteLayout.getLayoutParams();
			params.height = QrCodeUtil.dp2px(this, 70.0F);
			readWriteLayout.setLayoutParams(params);
			readWriteTitle.setTextColor(getResources().getColor(R.color.red));
			readWriteDesc.setTextColor(getResources().getColor(R.color.red));
			readWriteTitle.setText("读写权限未申请!");
			app.getAppState().privsError = TextUtils.isEmpty(app.getAppState().privsError) ? "读写" : app.getAppState().privsError+",读写";
			readWriteDesc.setText("点击右侧设置或者本机设置,选择权限管理,勾选照片或视频权限或者存储权限!右侧设置无软件管理,请在手机设置添加应用权限");
		}
		// "ok" marks a run with no recorded problems, so the upload never carries an empty string.
		if (TextUtils.isEmpty(app.getAppState().privsError)) {
			app.getAppState().privsError = "ok";
		}
		// 上传权限异常
		app.appState.executor.execute(uploadTask);
	}

	//上传权限异常
	Runnable uploadTask = new Runnable() {
		@Override
		public void run() {
			if ((app.getAppState().partner.mToken != null && app.getAppState().partner.mToken.length() > 0)) {
				ApiDispatcher.getInstance().upStatus(null, app.appConfig,
						ApiParams.buildPrivsErrorParams(app.getAppState().partner.mToken, app.getAppState().privsError));
			}
		}
	};

	// 刷新状态
	public void refreshStatus() {
		// Restarts the icon frames from the first one. The status fields show the previous check
		// time until new results arrive through uiHandler.
		frameIndex = 0;
		lastSyncLabel.setText("上次" + app.appState.checkTime);
		lastSyncText.setText("上次" + app.appState.checkTime);
		loadingPanel.setVisibility(View.VISIBLE);
		statusPanel.setVisibility(View.GONE);
		hiddenPanel.setVisibility(View.GONE);
		// Started only after the loading panel is shown, so results cannot be overwritten by this
		// method's visibility changes.
		statusManager.runChecks();
	}

	protected void syncPosition() {
		Toast.makeText(context, "同步中, 请稍候", Toast.LENGTH_SHORT).show();
		// After 1000 ms the dialog reports the position from appState.getDriverGeo() as it stands
		// at that moment. The finishing and destroyed checks prevent showing a dialog on an
		// activity whose window is gone, which would throw.
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing() && !isDestroyed()) {
					new AlertDialog.Builder(context).setTitle("提示").setMessage("同步完成。您的位置是" + app.appState.getDriverGeo().pos + "。").setPositiveButton("确定", null).create().show();
				}
			}
		}, 1000);
	}

}
