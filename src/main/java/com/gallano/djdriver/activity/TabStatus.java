/*
 * Shows the driver's status tab: avatar, name, star rating, score, balance and income figures,
 * current position, and a radio group that switches the driver between ONLINE, WORKING and
 * OFFLINE. While visible, onResume registers a broadcast receiver for position and status actions,
 * starts the driver service if needed, asks it for a location, and queues loadTask on the shared
 * executor. loadTask passes this activity as the CoreMsgListener, so the server reply arrives in
 * onCoreMsg. onCoreMsg merges the returned partner config into app state and hands the UI work to
 * handlers created on the main thread: noticeHandler for the banner, refreshHandler for the
 * figures and stars, and verifyHandler for the agreement dialog. The receiver is registered only
 * between onResume and onPause, so broadcasts update the screen only while it is in the
 * foreground.
 */
package com.gallano.djdriver.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gartetia.taxi.core.CoreMsgListener;
import com.gartetia.taxi.core.CoreMsg;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gallano.djdriver.R;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.util.ProtocolHelper;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.nostra13.universalimageloader.core.ImageLoader;

public class TabStatus extends Root implements CoreMsgListener {
	final String tag = getClass().getSimpleName();
	MainApp app;
	Context context;
	private IntentFilter statusFilter;
	private LinearLayout levelLayout;
	private TextView driverNameTv;
	private ImageView avatarIv;
	private RadioGroup statusGroup;
	private Button priceBtn, activityBtn;
	TextView positionTv, updateTimeTv;
	private Button updateBtn;
	private Dialog serviceDialog;
	CheckBox needCompanionCb, jsDriverCb;
	TextView activityCountTv;
	private TextView levelTv;
	TextView scoreTv;
	TextView balanceTv;
	TextView incomeTv, totalIncomeTv;
	AlertDialog alertDialog;
	View noticeAll;
	TextView noticeTv;
	private final int stateNone = 0, stateLimit = 31;
	/**
	 * Message code that onCoreMsg uses when posting notice text to noticeHandler; it is a final
	 * int so it can serve as a switch case label there.
	 */
	private final int noticeCode = 40;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_status);

		context = this;
		// initData must run before initViews because initViews reads app.appState through the app
		// field that initData assigns.
		initData();
		initViews();
		initExtra();
	}

	private boolean codeSent = false;
	String sentMobile = "";

	/**
	 * Asks ProtocolHelper whether the given protocol value needs an update for the partner's
	 * mobile number. If it does, the value is remembered in sentMobile and message 310 is posted,
	 * so verifyHandler shows the agreement dialog on the main thread rather than on the caller's
	 * thread.
	 */
	private void requestCode(String data) {
		if (ProtocolHelper.needsProtocolUpdate(this, app.appState.partner.mMobile, data)) {
			sentMobile = data;
			verifyHandler.sendEmptyMessage(310);
		}
	}

	private void initData() {
		app = (MainApp) getApplication();
		// These four actions are the only broadcasts statusReceiver reacts to; success and failure
		// actions of each pair are handled the same way.
		statusFilter = new IntentFilter();
		statusFilter.addAction("position_update_action");
		statusFilter.addAction("position_update_failed_action");
		statusFilter.addAction("driver_status_update_action");
		statusFilter.addAction("driver_status_update_fail");
	}

	private void initViews() {
		priceBtn = (Button) findViewById(R.id.price_btn);
		priceBtn.setOnClickListener(clickListener);
		activityBtn = (Button) findViewById(R.id.activity_btn);
		activityBtn.setOnClickListener(clickListener);

		avatarIv = (ImageView) findViewById(R.id.driver_avatar_iv);
		ImageLoader.getInstance().displayImage(app.appState.partner.mAvatar, avatarIv);
		driverNameTv = (TextView) findViewById(R.id.driver_name_tv);
		driverNameTv.setText(app.appState.partner.mName);

		noticeAll = findViewById(R.id.notice_all);
		noticeTv = (TextView) findViewById(R.id.notice);
		noticeAll.setVisibility(View.GONE);

		levelLayout = (LinearLayout) findViewById(R.id.driver_level_ll);
		// Fills the five star ImageViews, which must be the first five children of levelLayout.
		// Stars below floor(level) are on, the star at floor(level) is half when the fraction is
		// at least 0.5, and the rest are off. For example, 3.6 gives on, on, on, half, off, while
		// 3.4 gives on, on, on, off, off.
		double level = app.appState.partner.mLevel2;
		for (int i = 0; i < 5; i++) {
			if (i < (int) Math.floor(level))
				((ImageView) levelLayout.getChildAt(i))
						.setImageResource(R.drawable.star_on);
			else {
				if (i == (int) Math.floor(level)) {
					if ((level - Math.floor(level)) >= 0.5)
						((ImageView) levelLayout.getChildAt(i))
								.setImageResource(R.drawable.star_half);
					else
						((ImageView) levelLayout.getChildAt(i))
								.setImageResource(R.drawable.star_off);
				} else
					((ImageView) levelLayout.getChildAt(i))
							.setImageResource(R.drawable.star_off);
			}
		}

		levelTv = (TextView) findViewById(R.id.driver_level_tv);
		// Shows the raw double, so a level of 4 appears as "4.0".
		levelTv.setText(app.appState.partner.mLevel2 + "");

		scoreTv = (TextView) findViewById(R.id.driver_score_tv);
		scoreTv.setText(app.appState.getDriverScore() + "");
		scoreTv.setOnClickListener(clickListener);
		// setFlags replaces every paint flag with the underline flag, which clears anti-aliasing;
		// that is why setAntiAlias(true) follows.
		scoreTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		scoreTv.getPaint().setAntiAlias(true);

		balanceTv = (TextView) findViewById(R.id.driver_balance_tv);
		// Balance is shown with one decimal: 12.34 becomes "12.3" and 12.36 becomes "12.4".
		balanceTv.setText(String.format("%.1f", Double.valueOf(app.appState.getMoney())));
		balanceTv.setOnClickListener(clickListener);
		balanceTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		balanceTv.getPaint().setAntiAlias(true);

		incomeTv = (TextView) findViewById(R.id.driver_income_tv);
		incomeTv.setText(app.appState.getDriverIncome() + "");
		totalIncomeTv = (TextView) findViewById(R.id.driver_total_income_tv);
		totalIncomeTv.setText(app.appState.getDriverTotalIncome() + "");
		activityCountTv = (TextView) findViewById(R.id.activity_count_tv);
		activityCountTv.setVisibility(View.GONE);

		needCompanionCb = (CheckBox) findViewById(R.id.need_companion_cb);
		needCompanionCb
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The label flips with the checked state, and the flag is stored through
						// app state as 1 when checked and 0 when unchecked.
						if (isChecked) {
							buttonView.setText("禁用代驾");
						} else {
							buttonView.setText("启用代驾");
						}
						app.getAppState()
								.setRequriedCompanion(context, isChecked ? 1
										: 0);
					}

				});
		jsDriverCb = (CheckBox) findViewById(R.id.js_driver_cb);
		jsDriverCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked)
					buttonView.setText("禁用接驾");
				else
					buttonView.setText("启用接驾");
				app.getAppState().setjsDriver(context,
						isChecked ? 1 : 0);
			}
		});

		statusGroup = (RadioGroup) findViewById(R.id.driver_status_rg);
		// Each selection sends requestOrderUpdate with the current geo and the matching status
		// string. Because the listener is attached before updateStatusRadio runs, a check() call
		// there that changes the selection also sends such a request.
		statusGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkId) {
				switch (checkId) {
				case R.id.available_rb:
					app.appState.driverService
							.requestOrderUpdate(app.appState.getDriverGeo(), "ONLINE");
					break;
				case R.id.working_rb:
					app.appState.driverService
							.requestOrderUpdate(app.appState.getDriverGeo(), "WORKING");
					break;
				case R.id.offwork_rb:
					app.appState.driverService
							.requestOrderUpdate(app.appState.getDriverGeo(), "OFFLINE");
					break;
				}
			}
		});

		// Puts the radio selection in line with the status already held in app state.
		updateStatusRadio();

		// The notice dialog is built once and cannot be cancelled by back or an outside touch; its
		// only button opens TabPriceWeb.
		alertDialog = new AlertDialog.Builder(this).setTitle(MainApp.appName + "新公告")
				.setMessage("公告").setPositiveButton("查看", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(context, TabPriceWeb.class);
						startActivity(intent);
					}
				}).setCancelable(false).create();
		positionTv = (TextView) findViewById(R.id.position_tv);
		positionTv.setText(app.appState.getDriverGeo().mPosition);
		updateTimeTv = (TextView) findViewById(R.id.update_time_tv);
		// Time stamp in month/day hour:minute:second form; statusReceiver rewrites it whenever a
		// position broadcast arrives.
		updateTimeTv.setText("更新时间："
				+ DateFormat.format("MM/dd kk:mm:ss",
						System.currentTimeMillis()));
		updateBtn = (Button) findViewById(R.id.update_btn);
		updateBtn.setOnClickListener(clickListener);
	}

	private void initExtra() {

	}

	@Override
	public void onResume() {
		super.onResume();

		// Registration here pairs with unregisterReceiver in onPause; the position text shows a
		// waiting message until the next position broadcast replaces it.
		registerReceiver(statusReceiver, statusFilter);
		positionTv.setText("正在更新，请稍等...");

		// The service is started only once; the location result comes back as a position_update
		// broadcast handled by statusReceiver.
		if (!app.appState.driverService.isStarted())
			app.appState.driverService.start();
		app.appState.driverService.requestLocation();

		updateStatusRadio();
		// Runs the price-box request off the main thread; its response is handled in onCoreMsg.
		app.appState.executor.execute(loadTask);
	}

	/**
	 * Maps the stored status string to a radio button. A status other than the three known strings
	 * leaves the selection unchanged, and the status is expected to be non-null because equals is
	 * called on it. Every branch hides the companion checkbox and shows the jsDriver checkbox.
	 */
	final void updateStatusRadio() {
		if (app.getAppState().getDriverStatus().equals("ONLINE")) {
			statusGroup.check(R.id.available_rb);
			needCompanionCb.setVisibility(View.GONE);
			jsDriverCb.setVisibility(View.VISIBLE);
		} else if (app.getAppState().getDriverStatus().equals("WORKING")) {
			statusGroup.check(R.id.working_rb);
			needCompanionCb.setVisibility(View.GONE);
			jsDriverCb.setVisibility(View.VISIBLE);
		} else if (app.getAppState().getDriverStatus().equals("OFFLINE")) {
			statusGroup.check(R.id.offwork_rb);
			needCompanionCb.setVisibility(View.GONE);
			jsDriverCb.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterReceiver(statusReceiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		getParent().onBackPressed();
	}

	/**
	 * Shared by every clickable view. Score and balance both open InfoListAct; the update button
	 * only refreshes the position.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.price_btn:
				startActivity(new Intent(TabStatus.this, TabPriceWeb.class));
				break;

			case R.id.activity_btn:
				intent = new Intent(TabStatus.this, ActivityListAct.class);
				startActivity(intent);
				break;

			case R.id.driver_score_tv:
				intent = new Intent(TabStatus.this, InfoListAct.class);
				startActivity(intent);
				break;

			case R.id.driver_balance_tv:
				intent = new Intent(TabStatus.this, InfoListAct.class);
				startActivity(intent);
				break;

			case R.id.update_btn:
				positionTv.setText("正在更新...");
				// The new position arrives later through statusReceiver, which replaces the
				// "updating" text.
				app.appState.driverService.requestLocation();
				break;
			}
		}
	};
	/**
	 * Builds the address text from intent extras. The street number is inserted after the address
	 * only when present; for example, address A, street number 12, direction D and street S give
	 * "A12附近 DS", or "A附近 DS" without the number.
	 */
	private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("position_update_action")
					|| action.equals("position_update_failed_action")) {
				String address;
				if (intent.getStringExtra("streetNumber") == null) {
					address = intent.getStringExtra("address") + "附近 "
							+ intent.getStringExtra("direction")
							+ intent.getStringExtra("street");
				} else {
					address = intent.getStringExtra("address")
							+ intent.getStringExtra("streetNumber") + "附近 "
							+ intent.getStringExtra("direction")
							+ intent.getStringExtra("street");
				}

				positionTv.setText(address);
				updateTimeTv.setText("更新时间："
						+ DateFormat.format("MM/dd kk:mm:ss",
								System.currentTimeMillis()));
				// A position update also refreshes the radio selection, so a status change made
				// elsewhere shows up with the next location.
				updateStatusRadio();
			} else if (action.equals("driver_status_update_action")
					|| action.equals("driver_status_update_fail")) {
				updateStatusRadio();
			}
		}
	};

	/**
	 * Passes this activity as the listener, so the response is delivered to onCoreMsg.
	 */
	private Runnable loadTask = new Runnable() {
		@Override
		public void run() {
			app.appState.driverService.requestPriceBox(TabStatus.this);
		}
	};
	Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			app.appState.driverService.requestPriceBox(TabStatus.this);
		}
	};
	/**
	 * Repaints income, total income, balance, score and stars from app state. onCoreMsg posts here
	 * instead of touching views itself.
	 */
	Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			incomeTv.setText("" + app.getAppState().getDriverIncome());
			totalIncomeTv.setText("" + app.getAppState().getDriverTotalIncome());
			// Balance is cast to double so the %.1f format accepts it.
			balanceTv.setText(String.format("%.1f", (double) app.getAppState().getMoney()));
			scoreTv.setText(app.getAppState().getDriverScore() + "");
			refreshStars();
		};
	};

	@Override
	public void onCoreMsg(CoreMsg nodeMsg) {
		// Only event type 424 with code 200 is handled; all other messages are ignored.
		if (nodeMsg.mEventType == 424) {
			if (nodeMsg.mEventCode == 200) {
				CEDJDataBox regBox = (CEDJDataBox) nodeMsg.mEventObject;
				// When the server reports no new promotions, the stored title and URL are kept.
				// The count is then added to the stored one: stored 2 plus new 3 gives 5, and new
				// 0 keeps 2. The check must come before the addition, because it tests the
				// server's own value.
				if (regBox.mPartnerConfig.mNewPromotions <= 0) {
					regBox.mPartnerConfig.mTitle = app.getAppState().getPartnerConfig().mTitle;
					regBox.mPartnerConfig.mUrl = app.getAppState().getPartnerConfig().mUrl;
				}
				regBox.mPartnerConfig.mNewPromotions += app.getAppState().getPartnerConfig().mNewPromotions;
				// Notice text goes to noticeHandler, which hides the banner when the text is
				// empty.
				Message smsg = new Message();
				smsg.what = noticeCode;
				smsg.obj = regBox.mPartnerConfig.notice;
				noticeHandler.sendMessage(smsg);
				// Online time is copied and saved before setPartnerConfig replaces the stored
				// config with the new one.
				app.getAppState().onlineTime = regBox.mPartnerConfig.mOnlineTime;
				app.getAppState().saveOnlineInfo(this);
				app.getAppState().setPartnerConfig(this, regBox.mPartnerConfig);
				app.getAppState().setMoney(getApplicationContext(),
						regBox.mPartnerConfig.mMoney);
				app.getAppState()
						.changeDriverScore(getApplicationContext(),
								regBox.mPartnerConfig.mScore);
				app.getAppState().changeDriverTotalIncome(getApplicationContext(),
						regBox.mPartnerConfig.mTotalIncome);
				app.getAppState().changeDriverIncome(getApplicationContext(),
						regBox.mPartnerConfig.mIncome);
				app.getAppState().changeDriverLevel(getApplicationContext(),
						regBox.mPartnerConfig.mLevel);

				// Logs in to IM only when no login entry exists for the current partner token and
				// an IM user is set. The credentials are read from the config just stored, so they
				// are the server's new values.
				if (!app.getAppState().mIsImLoginedMap.containsKey(app.getAppState().partner.mToken)
						&& !TextUtils.isEmpty(app.getAppState().getPartnerConfig().mImUser))
					loginIm(app.getAppState().getPartnerConfig().mImUser, app.getAppState().getPartnerConfig().mImPwd);
				requestCode(regBox.mPartnerConfig.protocol);

				// Tells registered receivers, including statusReceiver, to refresh the driver
				// status display.
				sendBroadcast(new Intent("driver_status_update_action"));

				// UI refresh is queued last, after app state holds all the new figures.
				refreshHandler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * Tries an IM login only while mImAppData.loginTimes is at most 3 and both credentials are
	 * non-empty. Success does nothing, progress and errors are only logged, and any exception
	 * thrown by the call is printed and swallowed.
	 */
	public void loginIm(String imUser, String imPwd) {
		// 调用sdk登陆方法登陆聊天服务器

		if (app.appState.mImAppData.loginTimes <= 3
				&& !TextUtils.isEmpty(imUser)
				&& !TextUtils.isEmpty(imPwd)) {
			try {
				EMChatManager.getInstance().login(imUser, imPwd,
						new EMCallBack() {// 回调
							@Override
							public void onSuccess() {

							}

							@Override
							public void onProgress(int progress, String status) {
								Log.d("login im BCmain1",
										status);
							}

							@Override
							public void onError(int code, final String message) {
								Log.e("login im BCmain1",
										message);
							}

						});

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * The dialog is created lazily once and reused; it is shown only when not already showing, so
	 * repeated 310 messages never stack dialogs. It cannot be cancelled, and its button opens
	 * TabPriceWeb.
	 */
	protected void showAgreementDialog() {
		if (serviceDialog == null) {
			serviceDialog = new AlertDialog.Builder(this)
					.setTitle("服务协议更新通知")
					.setMessage("查阅协议并继续使用软件的，视为同意该修改，后续服务按新协议标准执行。")
					.setPositiveButton("查看", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(context,
									TabPriceWeb.class);
							startActivity(intent);
						}
					}).setCancelable(false).create();
		}
		if (!serviceDialog.isShowing())
			serviceDialog.show();
	}

	/**
	 * Runs on the main thread; message 310 from requestCode is its only case.
	 */
	private Handler verifyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 310:
				showAgreementDialog();
				break;
			}
		}
	};

	/**
	 * Same star algorithm as initViews, but it reads app.appState.level instead of partner.mLevel2
	 * and also updates the level text.
	 */
	protected void refreshStars() {
		levelLayout = (LinearLayout) findViewById(R.id.driver_level_ll);
		double level = app.appState.level;
		for (int i = 0; i < 5; i++) {
			if (i < (int) Math.floor(level))
				((ImageView) levelLayout.getChildAt(i))
						.setImageResource(R.drawable.star_on);
			else {
				if (i == (int) Math.floor(level)) {
					if ((level - Math.floor(level)) >= 0.5)
						((ImageView) levelLayout.getChildAt(i))
								.setImageResource(R.drawable.star_half);
					else
						((ImageView) levelLayout.getChildAt(i))
								.setImageResource(R.drawable.star_off);
				} else
					((ImageView) levelLayout.getChildAt(i))
							.setImageResource(R.drawable.star_off);
			}
		}

		levelTv.setText(app.appState.level + "");
	}

	/**
	 * Shows the notice banner with the message text, or hides it when the text is null or empty.
	 */
	private Handler noticeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case noticeCode:
				if (TextUtils.isEmpty((String) msg.obj)) {
					noticeAll.setVisibility(View.GONE);
				} else {
					noticeAll.setVisibility(View.VISIBLE);
					noticeTv.setText((String) msg.obj);
				}
				break;
			}
		}
	};
	
	/**
	 * Message 20 refreshes the balance; message 10 refreshes income and score; any other code does
	 * nothing.
	 */
	Handler starHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 20:
				balanceTv
				.setText(String.format("%.1f", app.getAppState().getMoney()));
				break;

			case 10:
				incomeTv.setText(app.getAppState().getDriverIncome() + "");
				scoreTv.setText(app.getAppState().getDriverScore() + "");
				break;

			default:
				break;
			}
		}
	};
}
