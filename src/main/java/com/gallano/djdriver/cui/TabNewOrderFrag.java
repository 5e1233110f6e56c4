/*
 * Hosts a ViewPager for the nearby and reservation order fragments and runs the repeating
 * new-order alert sound. On resume it shows the order tab and calls refreshOrders. refreshOrders
 * stops the alerts when historyOrders is empty; otherwise, on the executor, it sends the
 * comma-joined order ids to verifyOrder2. handleOrderResponse removes orders that are no longer
 * WAITING, reloads the nearby list, and stops the alerts once none remain. A SPEAK_MUSIC broadcast
 * starts the sound loop: playSoundDelayed waits one second, playNewOrderSound plays a clip, and
 * the clip's completion calls playSoundDelayed again.
 */
package com.gallano.djdriver.cui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartetia.taxi.core.ApiDispatcher;
import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.djentity.CEDJBase.OrderType;
import com.gartetia.taxi.core.djentity.CEDJOrder;
import com.gallano.djdriver.R;
import com.gallano.djdriver.adapter.TabOrderPagerAdapter;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.entity.ApiParams;
import com.gallano.djdriver.entity.OrderInfo;
import com.gallano.djdriver.selfcheck.OrderListUtil;
import com.gallano.djdriver.util.TorchController;
import com.baidu.tts.sample.BaiDuPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

@SuppressLint("NewApi")
public class TabNewOrderFrag extends Fragment {
	com.gallano.djdriver.app.MainApp app;
	public OrderPushCNearbyFrag nearbyFrag = new OrderPushCNearbyFrag();
	public OrderPushYuyueFrag yuyueFrag = new OrderPushYuyueFrag();
	public static enum TAB_NEW_ORDER {
		NEARBY, // 附近订单
		YUYUE // 预约订单
	};
	/**
	 * Page index used by showOrderTab; NEARBY is ordinal 0.
	 */
	public static int defaultTab = TAB_NEW_ORDER.NEARBY.ordinal();
	private ViewPager viewPager;

	public Activity activity;
	private TabOrderPagerAdapter pagerAdapter;
	private Context context;
	Main4Act mainActivity;

	private final String tag = getClass().getSimpleName();

	/**
	 * Registered for four actions in onCreate, but only SPEAK_MUSIC is acted on here. It clears
	 * driverSession.started and starts the sound loop.
	 */
	private BroadcastReceiver orderReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null && context != null) {
				if (action.equalsIgnoreCase("SPEAK_MUSIC")) {
					app.driverSession.started = false;
					Log.d("tagge===tActivity", "SPEAK_MUSIC");
					playSoundDelayed();
				}
			}
		}
	};

	/**
	 * Runs on the UI thread. The speech session is stopped only when BaiDuPlayer is playing and
	 * the session is speaking. Separate try blocks mean a failure stopping the player still lets
	 * the speech check run.
	 */
	private void stopAlertSound() {
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					app.getAppState().stopSystemPlayer();
					app.getAppState().stopAllAlerts();
					TorchController.turnOff();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if (BaiDuPlayer.getIntance().mIsPlaying && app.driverSession.speaking) {
						app.driverSession.stop();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Only resultType 200 is handled. Each returned order that is not "WAITING" is matched to
	 * historyOrders by comparing its string id with "" + order_id. The id goes into a set, so
	 * duplicates are removed once.
	 */
	private void handleOrderResponse(ApiResult result) {
		if (result.resultType == 200) {
			ArrayList<CEDJOrder> r = (ArrayList<CEDJOrder>) result.payload;
			HashSet<Integer> removeIds = new HashSet<Integer>();
			for (CEDJOrder ceoi : r) {
				if (!ceoi.mOrderStatus.equals("WAITING")) {
					for (OrderInfo order : app.appState.historyOrders) {
						if (ceoi.order_id.equals("" + order.order_id)) {
							removeIds.add(order.order_id);
							break;
						}
					}
				}
			}

			if (removeIds.size() > 0) {
				// Removal happens after the scan. So if removeOrder changes historyOrders, it does
				// not do so during the loop over that list.
				for (Integer id : removeIds) {
					OrderListUtil.removeOrder(app, id);
				}
				mainActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							nearbyFrag.reloadOrders();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
				
			}
			// This check runs even when nothing was removed, so an already-empty list also stops
			// the alerts.
			if (app.appState.historyOrders.size() == 0) {
				stopAlertSound();
			}
		}
	}

	/**
	 * Ids 12 and 34 first give "12,34,", which is trimmed to "12,34". With no ids the string stays
	 * empty and no request is sent.
	 */
	private void requestOrderStatus() {
		ResultCallback responseListener = (ApiResult result) -> {
			handleOrderResponse(result);
		};

		 String ordersString = "";
		 try {
			if (app.appState.historyOrders.size() > 0) {
				 for (OrderInfo order : app.appState.historyOrders) {
					 ordersString = ordersString + order.order_id+",";
				 }
			 }
			if (ordersString.length() > 1) {
				ordersString = ordersString.substring(0,
						ordersString.length() - 1);
			}
		 } catch (Exception e) {
			 e.printStackTrace();
		 }
		 
		 if (TextUtils.isEmpty(ordersString)) {
			 return;
		 }

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("order_ids", ordersString);
		// The uid parameter carries the partner token.
		params.put("uid", app.getAppState().partner.mToken);

		ApiDispatcher.getInstance().verifyOrder2(responseListener,
				app.appConfig, params);
	}

	/**
	 * Returning early without starting a player also ends the loop, because only a finished clip
	 * schedules the next one. This happens when detached, when orderHistory is empty (after
	 * showing a notification instead) or when the session is speaking.
	 */
	private void playNewOrderSound() {
		try {
			if (activity == null) {
				Log.d("tagge===tActivity", "return");
				return;
			}

			Log.d("tagge===tActivity", "null");
			app = (com.gallano.djdriver.app.MainApp) activity.getApplication();

			if (app.appState.orderHistory.size() == 0) {
				ApiParams.showDriverNotification(context, app, 200, "");
				return;
			}

			if (app.driverSession.speaking) {
				return;
			}

			// The previous player is stopped before a new one replaces systemPlayer.
			app.getAppState().stopSystemPlayer();

			// The last entry of orderHistory decides the clip.
			int orderHistoryCount = app.appState.orderHistory.size();
			OrderType orderType = app.appState.orderHistory.get(orderHistoryCount-1).order_type;

			// the sound played depends on the type of the newest order
			switch (orderType) {
			case RDrunk:
				app.getAppState().systemPlayer = MediaPlayer.create(
						mainActivity, R.raw.new_order_sound_r_drunk);
				break;
			case Business:
				app.getAppState().systemPlayer = MediaPlayer
						.create(mainActivity, R.raw.new_order_sound_business);
				break;
			case Long:
				app.getAppState().systemPlayer = MediaPlayer.create(
						mainActivity, R.raw.new_order_sound_long);
				break;
			case Training:
				app.getAppState().systemPlayer = MediaPlayer.create(
						mainActivity, R.raw.new_order_sound_training);
				break;
			// Parking and Pickup share one clip.
			case Parking:
				app.getAppState().systemPlayer = MediaPlayer.create(
						mainActivity, R.raw.new_order_sound_parking_pickup);
				break;
			case Pickup:
				app.getAppState().systemPlayer = MediaPlayer.create(
						mainActivity, R.raw.new_order_sound_parking_pickup);
				break;
			default:
				app.getAppState().systemPlayer = MediaPlayer
						.create(mainActivity, R.raw.new_order_sound_default);
				break;
			}
			// The completion listener calls playSoundDelayed, which is what makes the clip repeat.
			app.getAppState().systemPlayer
					.setOnCompletionListener(completionListener);
			app.getAppState().systemPlayer.start();
		} catch (Exception e) {
			Log.d("tagge===tActivity", e.getMessage());
		}
	}

	/**
	 * Without an attached activity it tries to switch the main activity to TAB_STATION, ignoring
	 * any exception. Otherwise it scrolls the pager to defaultTab and reloads the nearby list.
	 */
	public void showOrderTab() {
		if (activity == null || mainActivity == null) {
			try {
				Log.d(tag, "null == getActivity() ");
				mainActivity.selectTab(Main4Act.TAB_ENUM.TAB_STATION.ordinal());
			} catch (Exception e) {

			}
		} else {
			Log.d(tag, "null != getActivity() ");
			viewPager.setCurrentItem(defaultTab, true);
			try {
				nearbyFrag.reloadOrders();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Carries the delayed sound tasks; onDestroy removes any still pending.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}

	};

	private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			playSoundDelayed();
		}
	};

	/**
	 * Puts a 1000 ms gap between the end of one clip and the next attempt.
	 */
	protected void playSoundDelayed() {
		Runnable task = new Runnable() {

			@Override
			public void run() {
				playNewOrderSound();
			}

		};
		handler.postDelayed(task, 1000);
	}

	public void refreshOrders() {
		// app is null before onCreate, so an earlier call does nothing.
		if (app == null)
			return;

		if (app.appState.historyOrders.size() == 0) {
			stopAlertSound();
			return;
		}
		app.appState.executor.execute(() -> {
			requestOrderStatus();
		} );
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
		// The context must be an Activity, and onCreate further casts it to Main4Act.
		activity = (Activity) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (com.gallano.djdriver.app.MainApp) activity.getApplication();
		mainActivity = (Main4Act) context;
		IntentFilter filter = new IntentFilter();
		filter.addAction("update_ui_action");
		filter.addAction("invalid_user_action");
		filter.addAction("yuyue");
		filter.addAction("SPEAK_MUSIC");
		// Registered on the application context, so it outlives the fragment's view and is
		// unregistered in onDestroy.
		MainApp.getAppContext().registerReceiver(
				orderReceiver, filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.frag_tab_new_order,
				container, false);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MainApp.getAppContext().unregisterReceiver(orderReceiver);
		// Drops pending sound tasks so that no clip starts after destruction.
		handler.removeCallbacksAndMessages(null);
		try {
			app.getAppState().stopSystemPlayer();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The nearby fragment's timers are cancelled only while this fragment still holds both
		// activity references.
		if (activity != null && mainActivity != null && nearbyFrag != null) {
			nearbyFrag.cancelTimers();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		showOrderTab();
		refreshOrders();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		viewPager = (ViewPager) view.findViewById(R.id.tab_order_pager);

		// Uses the child fragment manager and gives the adapter a reference back to this fragment.
		pagerAdapter = new TabOrderPagerAdapter(getChildFragmentManager());
		pagerAdapter.newOrderTab = this;
		viewPager.setAdapter(pagerAdapter);
	}
}
