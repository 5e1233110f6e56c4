/*
 * Shows an incoming order offer to the driver, who can grab it, accept it or back out. onCreate
 * reads an OrderInfo from the "new_order_action" extra, or finishes at once if there is none.
 * initOrder builds the shared order list and the alert sound, then showOrderInfo fills the views,
 * and startOrderWatch starts the receiver, the one-second poll, the wake lock and the orderActive
 * flag. Orders delivered later through onNewIntent join the same list and switch the screen to a
 * list view. acceptOrder and exitOrder both call releaseResources and then return to Main4Act. The
 * OrderEx* helper objects get this activity and work on its package-visible fields.
 */
package com.gallano.djdriver.activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.Vibrator;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartetia.taxi.core.CoreMsgListener;
import com.gartetia.taxi.core.djentity.CEDJBase.OrderType;
import com.gallano.djdriver.R;
import com.gallano.djdriver.widget.OrderListAdapter;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.cui.Main4Act;
import com.gallano.djdriver.order.UnreportedOrderStore;
import com.gallano.djdriver.entity.AppUtils;
import com.gallano.djdriver.entity.OrderInfo;
import com.gallano.djdriver.util.ProtocolHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class OrderEx extends Activity {
	/**
	 * Static flag other classes can read: set true at the end of startOrderWatch and false in
	 * releaseResources.
	 */
	public static boolean orderActive = false;
	final String tag = getClass().getSimpleName();
	MainApp mainApp;
	private UnreportedOrderStore dataStore;
	private SharedPreferences settings;
	private TextView startLocView;
	private TextView endLocView;
	private ImageView leftImage;
	Context context;
	/**
	 * Index into orderList; grabOrder uses it for Drunk orders in place of the order it was
	 * passed. initOrder resets it to 0.
	 */
	public int currentIndex;
	/**
	 * Created in initOrder and set to null by releaseResources; onResume and onDestroy test it for
	 * null to tell whether the order resources are still held.
	 */
	private Timer pollTimer;
	MediaPlayer alertPlayer;
	private LinearLayout orderInfoLayout;
	private RelativeLayout rootLayout;
	/**
	 * True while an alert sound plays; onNewIntent starts a new alert only when this is false and
	 * driverSession has not started.
	 */
	boolean soundPlaying;
	/**
	 * The same list instance goes to driverSession and to orderAdapter, so an add here is seen by
	 * both; the adapter still needs refresh() to redraw.
	 */
	List<OrderInfo> orderList;
	boolean orderFlag;
	long startTimestamp;
	public ProgressDialog progressDialog;
	OrderListAdapter orderAdapter;
	private ListView ordersList;
	private TextView titleText;
	private TextView distanceView;
	private TextView positionView;
	private AudioManager audioManager;
	private Timer refreshTimer;
	private TimerTask refreshTask;
	private Vibrator vibrator;
	private TextView distanceExView;
	private TextView feeView;
	private TextView carTypeView;
	private TextView typeView;
	private TextView durationView;
	private TextView orderTimeView;
	private LinearLayout orderExInfoLayout;
	ImageButton voiceButton;
	CheckBox agreementCheckBox;
	private TextView agreementShowView;
	TextView countdownView;
	Button striveButton;
	private final int tickInterval = 1000;
	private final int retryLimit = 10;
	private final int codeNone = 0;
	private final int codeOne = codeNone + 1;
	private final int codeTwo = codeNone + 2;
	private final int codeThree = codeNone + 3;
	private final int codeFour = codeNone + 4;
	int pendingIndex;
	private final int timeoutSeconds = 15;
	private WakeLock wakeLock = null;
	private KeyguardLock keyguardLock = null;
	/**
	 * These helpers are built during field initialization, before onCreate runs, and each keeps a
	 * reference to this activity.
	 */
	private TimerTask pollTask = new OrderExPollTask(this);
	private BroadcastReceiver updateReceiver = new OrderExUpdateReceiver(this);
	CoreMsgListener coreCallback = new OrderExCoreCallback(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		setContentView(R.layout.act_ordinary_order);
		context = this;
		
		Intent intent = this.getIntent();
		
		// With no order extra the activity finishes without initOrder, so pollTimer stays null and
		// onResume and onDestroy skip their order work.
		OrderInfo order = getOrderFromIntent(intent);
		if (order != null) {
			// initOrder must run first, because showOrderInfo binds the list view to orderAdapter
			// and startOrderWatch uses audioManager, settings and pollTimer, all created there.
			initOrder(order);
			showOrderInfo(order);
			startOrderWatch();
		} else {
			finish();
		}
	}
	
	private void initOrder(OrderInfo order) {
		pendingIndex = 0;
		currentIndex = 0;
		orderFlag = false;
		
		mainApp = (MainApp) getApplication();
		dataStore = new UnreportedOrderStore(this);
		pollTimer = new Timer();
		settings = getSharedPreferences("app_settings", 0);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		
		orderList = new ArrayList<OrderInfo>();
		// driverSession and the adapter share this list, so each later add reaches both.
		mainApp.driverSession.setOrders(orderList);
		orderAdapter = new OrderListAdapter(this, getApplication());
		orderAdapter.setOrders(orderList);
		orderList.add(order);
		soundPlaying = false;
		boolean playSound = false;
		// Drunk orders create a player but do not play it. Parking and Pickup play the assign
		// sound when assign_push is set and the parking sound otherwise. Any other type creates no
		// player, which leaves alertPlayer null.
		if (order.order_type == OrderType.Drunk) {
			alertPlayer = MediaPlayer.create(this, R.raw.anyi_new_order);
			playSound = false;
		} else if (order.order_type == OrderType.Parking ||
				   order.order_type == OrderType.Pickup)  {
			if (order.assign_push) {
				alertPlayer = MediaPlayer.create(this, R.raw.assign_new_order);
			} else {
				alertPlayer = MediaPlayer.create(this, R.raw.parking_new_order);
			}			
			playSound = true;
		}
		// While the alert plays, driverSession.start() is skipped here; with no sound the session
		// starts at once.
		if (playSound) {
			alertPlayer.setOnCompletionListener(completionListener);
			alertPlayer.start();
			soundPlaying = true;
		} else {
			soundPlaying = false;
			mainApp.driverSession.start();
		}
		
		// onResume calls startRefreshTimer again; because it cancels the previous timer first,
		// only one refresh timer runs.
		startRefreshTimer();
	}
	
	/**
	 * Sets the default single-order layout for every order, then the switch below swaps in the
	 * extended layout for the scheduled order types.
	 */
	public void showOrderInfo(final OrderInfo order) {
		titleText = (TextView)findViewById(R.id.title_mid_text);
		leftImage = (ImageView)findViewById(R.id.title_left);
		leftImage.setImageResource(R.drawable.header_back);
		leftImage.setOnClickListener(clickListener);
		findViewById(R.id.title_right).setVisibility(View.GONE);
		
		voiceButton = (ImageButton)findViewById(R.id.voice_ibtn);
		voiceButton.setOnClickListener(clickListener);
		voiceButton.setImageResource(R.drawable.voice_play);
		
		countdownView = (TextView) findViewById(R.id.countdown_tv);
		
		striveButton = (Button)findViewById(R.id.strive_btn);
		striveButton.setOnClickListener(clickListener);
		
		agreementCheckBox = (CheckBox)findViewById(R.id.aggrement_v);
		agreementCheckBox.setChecked(true);
		
		agreementShowView = (TextView)findViewById(R.id.aggrement_show);
		agreementShowView.setPaintFlags(agreementShowView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);	
		agreementShowView.setOnClickListener(clickListener);
		
		orderInfoLayout = (LinearLayout) findViewById(R.id.order_info_ll);
		
		// 公里数
		distanceView= (TextView)findViewById(R.id.distance_tv);
		distanceView.setText(String.format("乘客距您：%.1f公里", order.user_distance));
		
		feeView = (TextView) findViewById(R.id.shoufei_tv);
		showFeeView(order);
		
		// 奖励
		TextView rewardView = (TextView) findViewById(R.id.reward_tv);
		rewardView.setVisibility(View.GONE);
		String rewardExp = "";
		// Example: reward 20 with isLm and yongjin 10 gives "接单奖励：20 元，佣金10%". With reward 0 the
		// commission alone is shown, and with neither the view stays hidden.
		if (order.reward > 0) {
			rewardView.setVisibility(View.VISIBLE);
			rewardExp = String.format("接单奖励：%d 元", order.reward);
		}
		if (order.isLm && order.yongjin > 0) {
			if (rewardExp.length() > 0) {
				rewardExp += "，";
			}
			rewardExp += "佣金" + order.yongjin + "%";
		}
		if (rewardExp.length() > 0) {
			rewardView.setVisibility(View.VISIBLE);
			rewardView.setText(rewardExp);
		}
		// 位置
		positionView = (TextView)findViewById(R.id.position_tv);	
		// This plain text is replaced at once by the same position with a prefix: 【联盟】 when isLm,
		// 【平台】 otherwise.
		positionView.setText(order.user_pos);
		if (order.isLm) {
			positionView.setText("【联盟】" + order.user_pos);
		} else {
			positionView.setText("【平台】" + order.user_pos);
		}
		
		orderExInfoLayout = (LinearLayout) findViewById(R.id.order_ex_info_ll);
		
		typeView = (TextView) findViewById(R.id.type_tv);
		carTypeView = (TextView) findViewById(R.id.car_type_tv);
		carTypeView.setVisibility(View.GONE);
		
		distanceExView = (TextView)findViewById(R.id.distance_ex_tv);
		distanceExView.setVisibility(View.GONE);
		
		orderTimeView = (TextView) findViewById(R.id.order_time_tv);
		orderTimeView.setVisibility(View.GONE);
		
		durationView = (TextView)findViewById(R.id.duration_tv);
		durationView.setVisibility(View.GONE);
		
		startLocView = (TextView)findViewById(R.id.start_loc_tv);
		startLocView.setVisibility(View.GONE);
		
		endLocView = (TextView)findViewById(R.id.end_loc_tv);
		endLocView.setVisibility(View.GONE);
		
		rootLayout = (RelativeLayout)findViewById(R.id.order_root_rl);
		ordersList = (ListView)findViewById(R.id.orders_lv);
		ordersList.setAdapter(orderAdapter);
		
		progressDialog = new ProgressDialog(this, R.style.processDialog);
		progressDialog.setMessage("抢单中请稍候...");
		
		titleText.setText(order.title);
		if (order.assign_push) {
			titleText.setText("系统指定您接单");
		}
		// RDrunk, Business, Long and Training hide order_info_ll and show order_ex_info_ll with
		// the extended fields; every other type keeps the simple layout.
		switch (order.order_type) {
		case RDrunk:
			distanceView = (TextView)findViewById(R.id.distance_tv);
			// RDrunk rewrites the position without its prefix and the reward text without the
			// commission part, overriding what was set above.
			distanceView.setText(String.format("乘客距您：%.1f公里", order.user_distance));
			if (order.reward > 0) {
				rewardView.setVisibility(View.VISIBLE);
				rewardView.setText(String.format("接单奖励：%d 元", order.reward));
			}
			positionView = (TextView)findViewById(R.id.position_tv);	
			positionView.setText(order.user_pos);
			
			voiceButton.setImageResource(R.drawable.voice_play_ex);
			striveButton.setBackgroundResource(R.drawable.strive_order_pressed_ex);
				
			typeView.setText("预约酒后代驾");
			distanceExView.setText(String.format("距离：%.1f公里", order.r_distance));
			distanceExView.setVisibility(View.VISIBLE);
			// start_time is multiplied by 1000L to turn seconds into the milliseconds DateFormat
			// expects; the long literal makes the product a long.
			orderTimeView.setText("时间：" + 
					DateFormat.format("MM月dd日 kk:mm", order.start_time * 1000L));
			orderTimeView.setVisibility(View.VISIBLE);
			startLocView.setText("地点：" + order.startloc);
			startLocView.setVisibility(View.VISIBLE);
			orderInfoLayout.setVisibility(View.GONE);
			orderExInfoLayout.setVisibility(View.VISIBLE);
			break;
		case Business:
			voiceButton.setImageResource(R.drawable.voice_play_ex);
			striveButton.setBackgroundResource(R.drawable.strive_order_pressed_ex);
			
			typeView.setText("预约商务代驾");
			distanceExView.setText(String.format("距离：%.1f公里", order.r_distance));
			distanceExView.setVisibility(View.VISIBLE);
			// Business shows its reward in the separate reward_ex_tv view, so the rewardView text
			// set above is kept.
			TextView exRewardView = (TextView)findViewById(R.id.reward_ex_tv);
			if (order.reward > 0) {
				exRewardView.setVisibility(View.VISIBLE);
				exRewardView.setText(String.format("接单奖励：%d 元", order.reward));
			}
			orderTimeView.setText("时间：" + 
					DateFormat.format("MM月dd日 kk:mm", order.start_time * 1000L) + "-" + DateFormat.format("MM月dd日 kk:mm", order.end_time * 1000L));
			orderTimeView.setVisibility(View.VISIBLE);
			// Hours and minutes from a span in seconds: start 0 and end 5400 give 5400/3600 = 1
			// and 5400%3600/60 = 30, shown as "1小时30分钟".
			durationView.setText(String.format("时长：%d小时%d分钟", (order.end_time - order.start_time) / 3600, (order.end_time - order.start_time) % 3600 / 60));
			durationView.setVisibility(View.VISIBLE);
			startLocView.setText("地点：" + order.startloc);
			startLocView.setVisibility(View.VISIBLE);
			
			orderInfoLayout.setVisibility(View.GONE);
			orderExInfoLayout.setVisibility(View.VISIBLE);
			break;
		case Long:
			voiceButton.setImageResource(R.drawable.voice_play_ex);
			striveButton.setBackgroundResource(R.drawable.strive_order_pressed_ex);
			
			typeView.setText("预约长途代驾");
			distanceExView.setText(String.format("距离：%.1f公里", order.r_distance));
			distanceExView.setVisibility(View.VISIBLE);
			if (order.reward > 0) {
				rewardView.setVisibility(View.VISIBLE);
				rewardView.setText(String.format("接单奖励：%d 元", order.reward));
			}
			orderTimeView.setText("时间：" +
					DateFormat.format("MM月dd日 kk:mm", order.start_time * 1000L));
			orderTimeView.setVisibility(View.VISIBLE);
			startLocView.setText("出发地：" + order.startloc);
			startLocView.setVisibility(View.VISIBLE);
			// Long orders reuse the end-location view to show distance_limit as the mileage.
			endLocView.setText("里程数：" + order.distance_limit);
			endLocView.setVisibility(View.VISIBLE);
			
			orderInfoLayout.setVisibility(View.GONE);
			orderExInfoLayout.setVisibility(View.VISIBLE);
			break;
		case Training:
			voiceButton.setImageResource(R.drawable.voice_play_ex);
			striveButton.setBackgroundResource(R.drawable.strive_order_pressed_ex);
			
			typeView.setText("预约陪练");
			carTypeView.setText("要求车型：" + order.trans_type);
			carTypeView.setVisibility(View.VISIBLE);
			
			distanceExView.setText(String.format("距离：%.1f公里", order.r_distance));
			distanceExView.setVisibility(View.VISIBLE);
			if (order.reward > 0) {
				rewardView.setVisibility(View.VISIBLE);
				rewardView.setText(String.format("接单奖励：%d 元", order.reward));
			}
			orderTimeView.setText("时间：" +
					DateFormat.format("yyyy年MM月dd日", order.start_time * 1000L));
			orderTimeView.setVisibility(View.VISIBLE);
			durationView.setText(String.format("时长：%d小时%d分钟", (order.end_time - order.start_time) / 3600, (order.end_time - order.start_time) % 3600 / 60));
			durationView.setVisibility(View.VISIBLE);
			startLocView.setText("地点：" + order.startloc);
			startLocView.setVisibility(View.VISIBLE);
			
			orderInfoLayout.setVisibility(View.GONE);
			orderExInfoLayout.setVisibility(View.VISIBLE);
			break;
		default:
			orderExInfoLayout.setVisibility(View.GONE);
			orderInfoLayout.setVisibility(View.VISIBLE);
			
			striveButton.setBackgroundResource(R.drawable.strive_order_pressed);
			break;
		}
	}

	/**
	 * The fee link appears only for isLm orders. setFlags here replaces the paint's flags with
	 * underline alone, whereas the agreement link ORs underline into its existing flags.
	 */
	private void showFeeView(final OrderInfo order) {
		if (order.isLm) {
			feeView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
			feeView.setVisibility(View.VISIBLE);
			feeView.setOnClickListener(new OrderExFeeClickListener(this, order));
		} else {
			feeView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Returns null when the extra is missing; the cast expects the extra to be an OrderInfo.
	 */
	private OrderInfo getOrderFromIntent(Intent intent) {
		if (intent.hasExtra("new_order_action")) {
			OrderInfo order = (OrderInfo)intent.getSerializableExtra("new_order_action");
			return order;
		}
		return null;
	}
	
	/**
	 * Opens the protocol dialog for the partner's mobile number held in appState.
	 */
	protected void dialCustomer(){
		ProtocolHelper.showProtocolDialog(this, mainApp.appState.partner.mMobile, ProtocolHelper.getProtocol(this, mainApp.appState.partner.mMobile), null);
	}
		
	private void startOrderWatch() {
		// Sets the music stream to the "default_volume" setting, or to the stream's maximum when
		// that setting is absent, so the alert can be heard.
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int defaultVol = settings.getInt("default_volume", maxVolume);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, defaultVol, 0);
		IntentFilter filter = new IntentFilter();
		filter.addAction("update_ui_action");
		filter.addAction("invalid_user_action");
		registerReceiver(updateReceiver, filter);
		
		// The poll task first runs after 1 s and then every 1 s until releaseResources cancels the
		// timer.
		pollTimer.schedule(pollTask, 1000, 1000);
		acquireWakeLock();
		
		orderActive = true;
	}
	
	/**
	 * Marks backFromOrder, then brings Main4Act forward: CLEAR_TOP removes activities above an
	 * existing instance and SINGLE_TOP reuses it. This activity then finishes.
	 */
	private void goToMain() {
		Intent intent = new Intent();
		mainApp.appState.backFromOrder = true;
		intent.setClass(this, Main4Act.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);			       
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		// Back is treated as leaving the offer, so resources are released and sendTask runs.
		exitOrder();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// After releaseResources pollTimer is null, so a resume then does not restart the refresh
		// timer.
		if (pollTimer != null) {
			startRefreshTimer();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Skipped once acceptOrder or exitOrder has released; a second unregisterReceiver would
		// otherwise throw.
		if (pollTimer != null) {
			releaseResources();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
		// Pattern: wait 600 ms, vibrate 1200 ms; repeat index 0 loops it until onPause cancels.
		long[] pattern = {600,1200};
		vibrator.vibrate(pattern, 0);
		super.onStart();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (vibrator != null)
			vibrator.cancel();
		MobclickAgent.onPause(this);
		cancelRefreshTimer();
	}
		
	@Override
	public void onNewIntent(Intent intent) {
		// Runs when a further intent reaches this existing instance. An order whose order_id is
		// already in orderList is ignored entirely.
		super.onNewIntent(intent);
		OrderInfo order = getOrderFromIntent(intent);
		if (order != null) {
			boolean found = false;
			for (OrderInfo item : orderList) {
				if (item.order_id == order.order_id) {
					found = true;
					break;
				}
			}
			if (!found) {
				orderList.add(order);
				// A new alert is started only when no alert is playing and driverSession has not
				// started; otherwise the order is just added quietly.
				if (!soundPlaying && !mainApp.driverSession.started) {
					soundPlaying = true;
					// no player exists yet when the first order had no alert sound
					if (alertPlayer != null) {
						// The previous player is reset before a new one is created for this order.
						alertPlayer.reset();
					}
					boolean playSound = false;
					// Same sound choice as initOrder; for a type that is neither Drunk, Parking
					// nor Pickup the reset player is kept and the session starts.
					if (order.order_type == OrderType.Drunk) {
						alertPlayer = MediaPlayer.create(this, R.raw.anyi_new_order);
						playSound = false;
					} else if (order.order_type == OrderType.Parking ||
									order.order_type == OrderType.Pickup) {
						if (order.assign_push) {
							alertPlayer = MediaPlayer.create(this, R.raw.assign_new_order);
						} else {
							alertPlayer = MediaPlayer.create(this, R.raw.parking_new_order);
						}
						playSound = true;
					}
					if (playSound) {
						alertPlayer.setOnCompletionListener(completionListener);
						alertPlayer.start();
					} else {
						soundPlaying = false;
						mainApp.driverSession.start();
					}
				}
				// With more than one order the single-order panel is hidden and the list of orders
				// is shown.
				orderAdapter.refresh();					
				rootLayout.setVisibility(View.GONE);
				ordersList.setVisibility(View.VISIBLE);
				titleText.setText("叫车单");
			}
		}
	}
	
	private View.OnClickListener clickListener = new OrderExClickListener(this);
	
    final void acceptOrder() {
    	// Stores the current order under the partner ID in the unreported-order store before any
    	// state is torn down.
    	dataStore.save(mainApp.getAppState().partner.mID, mainApp.getAppState().getOrderInfo());
		// Tab indices that the main screens read when they are shown again.
		TabOrder.currentTab = 0;
		Main.currentTab = 2;
		releaseResources();

		mainApp.appState.refreshOrders = true;
		mainApp.appState.refreshStatus = true;
		goToMain();
    }
         
    /**
     * sendTask runs on its own thread after goToMain has already finished this activity.
     */
    final void exitOrder() {
    	releaseResources();
    	goToMain();
    	Thread thread = new Thread(sendTask);
		thread.start();
    }
    
    /**
     * Stops the driver session, the wake lock, the receiver, the player and the timers. pollTimer
     * is set to null because onResume and onDestroy test it to skip a second release.
     */
    private void releaseResources() {
    	mainApp.driverSession.stop();
	    synchronized (OrderEx.this) {
	    	releaseWakeLock();
	    }
	    if (updateReceiver != null) {	
	    	try {
	    		// unregisterReceiver throws IllegalArgumentException when the receiver is not
	    		// registered; that case is caught and logged.
	    		unregisterReceiver(updateReceiver);
	    	} catch (IllegalArgumentException e) {
	    		e.printStackTrace();
	    	}
	    }
	    if (alertPlayer != null) {
	    	alertPlayer.release();
	    }
	    if (pollTimer != null) {
	    	pollTimer.cancel();
	    	pollTimer = null;
	    }
	    if (pollTask != null) {
	    	pollTask.cancel();
	    	pollTask = null;
	    }
	    cancelIdleTimer();
	    orderFlag = false;
	    orderActive = false;
	    AppUtils.sendNotification(OrderEx.this, mainApp, 200, "");
    }
    
    /**
     * The keyguard is disabled only if the device is locked now. The wake lock, dim screen plus
     * ACQUIRE_CAUSES_WAKEUP, turns the screen on and is created only while wakeLock is null.
     */
    private void acquireWakeLock() {
	    KeyguardManager kmgr = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
	    keyguardLock = kmgr.newKeyguardLock("OrderEx.Lock");
	    if (kmgr.inKeyguardRestrictedInputMode()) {
	    	keyguardLock.disableKeyguard();
	    }
	    if (wakeLock == null) {
	    	Log.d(tag, "Acquiring wake lock");
	    	PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE); 
	    	wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, getClass().getCanonicalName()); 
	    	wakeLock.acquire();
	    }
    }
	    
    private void releaseWakeLock() {
	    // The keyguard is re-enabled only when it is not in restricted input mode. The wake lock
	    // is released only if it is held, then set to null so acquireWakeLock can create a new
	    // one.
	    if (keyguardLock != null && !((KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode()) {
	    	keyguardLock.reenableKeyguard();
	    }
	    if (wakeLock != null && wakeLock.isHeld()) {
	    	wakeLock.release();
	    	wakeLock = null;
	    }
    }
    
    private class IdleTimerTask extends TimerTask {
    	@Override
    	public void run() {
    	}
    }
	     
    /**
     * Cancels the idle task and timer and clears timerRunning; calling TimerTask.cancel or
     * Timer.cancel again has no further effect.
     */
    final void cancelIdleTimer() {
	    if (idleTask != null) idleTask.cancel();
	    if (idleTimer != null) idleTimer.cancel();
	    timerRunning = false;
    }

	private MediaPlayer.OnCompletionListener completionListener = new OrderExCompletionListener(this);
	
	boolean timerRunning;
	Timer idleTimer = new Timer();
    TimerTask idleTask= new IdleTimerTask();
    
	public CoreMsgListener orderCallback = new OrderExOrderCallback(this);
	
    Handler uiHandler = new OrderExHandler(this);

	public Runnable sendTask = new OrderExSendTask(this);
    
    public void grabOrder(OrderInfo order) {
    	// The refresh timer is stopped while a grab is in progress; onResume starts it again only
    	// while pollTimer is still set.
    	cancelRefreshTimer();
    	// Drunk orders get valid_time 0 on the list entry at currentIndex; every other type on the
    	// order passed in. Both paths then show the progress dialog and run grabTask on a new
    	// thread.
    	if (order.order_type == OrderType.Drunk) {
    		orderList.get(currentIndex).valid_time = 0;
			progressDialog.show();
            Thread thread = new Thread(grabTask);
            thread.start();
    	} else {
    		order.valid_time = 0;
			progressDialog.show();
            Thread thread = new Thread(grabTask);
            thread.start();
    	}
    }
    
    public CoreMsgListener grabCallback = new OrderExGrabCallback(this);
    
    public Runnable grabTask = new OrderExGrabTask(this);
    
    public DialogInterface.OnClickListener dialogListener = new OrderExDialogListener(this);
	
    private void startRefreshTimer() {
    	// A cancelled Timer cannot be scheduled again, so a new Timer and task are made each time.
    	// The first run is after 1 s, then every 5 s.
    	cancelRefreshTimer();
    	try {
    		refreshTimer = new Timer();
    		refreshTask = new OrderExRefreshTask(this);
    		refreshTimer.schedule(refreshTask, 1000, 5000);
    	} catch (Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * Each cancel has its own try block, so a failure in the first does not skip the second. The
     * fields keep their cancelled objects until startRefreshTimer replaces them.
     */
    final void cancelRefreshTimer() {
    	try {
	    	if (refreshTimer != null) refreshTimer.cancel();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	try {
	    	if (refreshTask != null) refreshTask.cancel();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
}
