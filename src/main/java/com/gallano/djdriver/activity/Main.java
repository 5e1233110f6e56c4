/*
 * Hosts the driver's main tabs (status, location, order, more), each one an activity started from
 * an Intent, and keeps the device position fresh. A Timer fires every 15 seconds, and
 * startBackgroundTask fires once after a second; both end in uiHandler, which calls
 * app.appState.restartLocation on the main thread. The selected tab is kept in the static
 * currentTab so onResume can restore it, and the tab host and tab bar are published on MainApp.
 * Back sends the user to the home screen instead of closing this activity.
 */
package com.gallano.djdriver.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetia.taxi.core.CoreListener;
import com.gallano.djdriver.R;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.util.SelfReportUtil;

import java.util.Timer;
import java.util.TimerTask;

public class Main extends TabActivity {
	private final String tag = this.getClass().getSimpleName();

	public Main() {
	}

	MainApp app;
	private View statusTabView;

	private View locationTabView;

	private View distanceTabView;

	private View orderTabView;

	private final int initialTab = 1;
	/**
	 * Static, so the selection survives a new instance; onCreate resets it to 0, the tab change
	 * listener updates it, and onResume applies it.
	 */
	public static int currentTab = 0;

	private View moreTabView;

	public TabHost tabHost;
	public LinearLayout tabsLayout;

	Timer timer;

	/**
	 * Runs on its own thread and waits one second before posting, so the restart happens on the
	 * main thread about a second after the trigger.
	 */
	private Runnable backgroundTask = new Runnable() {
		@Override
		public void run() {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			uiHandler.sendEmptyMessage(0);
		}
	};

	CoreListener statusListener = new CoreListener() {
		public void onResult(int result, String info) {
			Message msg = new Message();
			msg.what = result;
			msg.obj = info;
			handler.sendMessage(msg);
		}
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			// what 1 means success and schedules a location restart; any other code shows obj as a
			// short toast, or nothing when obj is null.
			if (message.what == 1) {// 1 表示成功
				startBackgroundTask();
			} else if (message.obj != null) {
				Toast.makeText(getApplicationContext(),
						message.obj.toString(), Toast.LENGTH_SHORT).show();
			}
		}
	};
	// 刷新定位
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			// The location restart happens only here; both the timer and the background task post
			// to this handler rather than calling it from their own threads.
			app.appState.restartLocation();
		}
	};
	// 定时任务
	private TimerTask timerTask = new TimerTask() {
		// Runs on the Timer's thread, so it only posts a message.
		public void run() {
			uiHandler.sendEmptyMessage(0);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.act_main);
		app = (MainApp) this.getApplication();
		{
			// 取得App对象
			this.resetCurrentTab();
			// 重置选项卡状态
			this.initTabs();
			// 初始化选项卡

		}
		this.timer = new Timer();
		// First run after 1 000 ms, then every 15 000 ms until onDestroy cancels the timer.
		this.timer.schedule(this.timerTask, 1000, 1000 * 15);// 定时任务

		Log.e(this.tag, "onCreate");

	}

	private void resetCurrentTab() {
		currentTab = 0;
	}

	private void initTabs() {
		this.tabHost = this.getTabHost();
		this.statusTabView =
		// 状态页
		LayoutInflater.from(this).inflate(R.layout.tab_mini, null);
		((TextView) statusTabView.findViewById(R.id.tab_label)).setText("状态");
		this.locationTabView =
		// 位置页
		LayoutInflater.from(this).inflate(R.layout.tab_mini, null);
		((TextView) locationTabView.findViewById(R.id.tab_label)).setText("位置");

		this.distanceTabView =
		// 里程页
		LayoutInflater.from(this).inflate(R.layout.tab_mini, null);
		((TextView) distanceTabView.findViewById(R.id.tab_label)).setText("里程");
		this.orderTabView =
		// 订单页
		LayoutInflater.from(this).inflate(R.layout.tab_mini, null);
		((TextView) orderTabView.findViewById(R.id.tab_label)).setText("订单");

		this.moreTabView =
		// 更多页
		LayoutInflater.from(this).inflate(R.layout.tab_mini, null);
		((TextView) moreTabView.findViewById(R.id.tab_label)).setText("更多");

		this.tabsLayout = (LinearLayout) this.findViewById(R.id.tabs_ll);
		this.tabHost
				.addTab(this.tabHost
						.newTabSpec("Status")
						.setIndicator(this.statusTabView)
						.setContent(
								new Intent(this, TabStatus.class)));
		this.tabHost
				.addTab(this.tabHost
						.newTabSpec("Location")
						.setIndicator(this.locationTabView)
						.setContent(
								new Intent(this,
										TabLocationEx.class)));
		this.tabHost
				.addTab(this.tabHost
						.newTabSpec("Order")
						.setIndicator(this.orderTabView)
						.setContent(
								new Intent(this, TabOrder.class)));
		this.tabHost
				.addTab(this.tabHost
						.newTabSpec("More")
						.setIndicator(this.moreTabView)
						.setContent(
								new Intent(this, TabMore.class)));

		this.tabHost
				.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
					@Override
					public void onTabChanged(String tabId) {
						// Resets every indicator to the bg_tab background and records the selected
						// index in currentTab.
						for (int i = 0; i < Main.this.tabHost.getTabWidget()
								.getChildCount(); i++) {
							View tView = Main.this.tabHost.getTabWidget()
									.getChildAt(i);
							tView.setBackgroundResource(R.drawable.bg_tab);
							Main.currentTab = Main.this.tabHost
									.getCurrentTab();
						}
					}
				});

		// Shared through the application object so code outside this activity can reach the tab
		// host and the bar.
		this.app.tabHost = this.tabHost;
		this.app.tabsLayout = this.tabsLayout;

	}

	private void prepareStart() {

	}

	@Override
	public void onResume() {
		super.onResume();
		this.tabHost.setCurrentTab(Main.currentTab);
		// A restricted account hides the tab bar whatever tabsHidden says; otherwise tabsHidden
		// decides.
		if (this.app.appState.mImAppData.restricted) {
			this.tabsLayout.setVisibility(View.GONE);
		} else {
			if (this.app.appState.tabsHidden) {
				this.tabsLayout.setVisibility(View.GONE);
			} else {
				this.tabsLayout.setVisibility(View.VISIBLE);
			}
		}
		// needRefresh is cleared before the refresh starts, so one request triggers one restart.
		if (this.app.appState.needRefresh) {
			this.app.appState.needRefresh = false;
			this.startBackgroundTask();
		}
		if (this.app.appState.isFromOrderReceived) {
			SelfReportUtil.dealFromOrderReceived(this, this.app);
		}

	}

	private void startBackgroundTask() {
		Thread thread = new Thread(this.backgroundTask);
		thread.start();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		this.prepareStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (this.timer != null) {
			this.timer.cancel();
		}
	}

	@Override
	public void onBackPressed() {
		// Opens the home screen as a new task instead of calling super, so back does not finish
		// this activity.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}
}
