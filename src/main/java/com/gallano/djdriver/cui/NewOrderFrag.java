/*
 * Hosts the new-order screen: a two-page ViewPager (nearby and yuyue) whose RadioButton tabs and
 * pages are kept in step through the static currentTab, and plays the audio alerts for pushed
 * orders. A broadcast receiver is registered on the application context in onCreate and removed in
 * onDestroy. It reacts to SPEAK_MUSIC by starting the order sound loop and to yuyue by jumping to
 * that tab. On each resume the fragment re-shows the stored tab and, on a background executor,
 * asks the server which pushed orders are no longer waiting, removes them and stops all playback
 * once none remain. The nearby page's reloadOrders fills appState.orderHistory, which decides
 * which sound plays.
 */
package com.gallano.djdriver.cui;

import android.annotation.SuppressLint;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.gartetia.taxi.core.ApiDispatcher;
import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.djentity.CEDJOrder;
import com.gallano.djdriver.R;
import com.gallano.djdriver.adapter.NewOrderPagerAdapter;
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
public class NewOrderFrag extends Fragment {
	/**
	 * Both page fragments are created once with this fragment and kept as fields, so tab switches
	 * and server syncs can call into them directly, for example nearbyFrag.reloadOrders().
	 */
	public OrderPushCNearbyFrag nearbyFrag = new OrderPushCNearbyFrag();
	public OrderPushYuyueFrag yuyueFrag = new OrderPushYuyueFrag();
	/**
	 * Ordinals double as ViewPager page positions: NEARBY is page 0 and YUYUE is page 1.
	 */
	public enum TAB_NEW_ORDER
	{
		NEARBY, YUYUE
	}
	MainApp app;
	private FragAct hostActivity;
	private RadioGroup tabGroup;
	private RadioButton nearbyTab;
	private RadioButton yuyueTab;
	private ViewPager viewPager;
	private NewOrderPagerAdapter pagerAdapter;
	/**
	 * Static, so the chosen tab outlives this fragment instance and onResume restores it; it
	 * starts as YUYUE (1) even though onViewCreated checks the nearby button first.
	 */
	public static int currentTab = TAB_NEW_ORDER.YUYUE.ordinal();
	private boolean isPlaying;
	private final String tag = this.getClass().getSimpleName();
	/**
	 * Listens for "SPEAK_MUSIC" and "yuyue".
	 */
	private BroadcastReceiver orderReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action == null || context == null) {
				return;
			}
			// SPEAK_MUSIC turns auto refresh on, which playNewOrderSound needs before it picks a
			// clip, and clears driverSession.started before queueing the sound.
			if (action.equalsIgnoreCase("SPEAK_MUSIC")) {
				app.getAppState().isAutoRefresh = true;
				app.driverSession.started = false;
				playNewOrderSound();
			} else if (action.equalsIgnoreCase("yuyue")) {
				// The yuyue action forces the reservation page, then sets its distanceMode to 3
				// before asking it to re-sort.
				currentTab = TAB_NEW_ORDER.YUYUE.ordinal();
				showYuyueTab();
				if (yuyueFrag != null) {
					yuyueFrag.distanceMode = 3;
					yuyueFrag.toggleDistanceSort();
				}
			}
		}
	};
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Swiping keeps the highlighted tab and currentTab in line with the page actually
			// shown.
			if (position == TAB_NEW_ORDER.NEARBY.ordinal()) {
				selectNearbyTab();
				currentTab = TAB_NEW_ORDER.NEARBY.ordinal();
			} else {
				showYuyueTab();
				currentTab = TAB_NEW_ORDER.YUYUE.ordinal();
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	
	/**
	 * Serves both tab buttons and the back button; back finishes the hosting FragAct.
	 */
	View.OnClickListener tabClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.tab_nearby){
				showNearbyTab();
			}else {
				if (v.getId() == R.id.tab_yuyue) {
					showYuyueTab();
				}else{
					if(v.getId()==R.id.btn_back){
						hostActivity.finish();
					}
					
				}
			
			}
		}
	};

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };


    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.new_order_frag, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tabGroup = (RadioGroup) view.findViewById(R.id.tab_order);
		// Highlights nearby at first; onResume then re-shows whichever tab currentTab holds.
		tabGroup.check(R.id.tab_nearby);
		view.findViewById(R.id.btn_back).setOnClickListener(tabClickListener);
		nearbyTab = (RadioButton) view.findViewById(R.id.tab_nearby);
		nearbyTab.setOnClickListener(tabClickListener);
		
		yuyueTab = (RadioButton) view.findViewById(R.id.tab_yuyue);
		yuyueTab.setOnClickListener(tabClickListener);

		viewPager = (ViewPager) view.findViewById(R.id.news_order_viewpager);
		pagerAdapter = new NewOrderPagerAdapter(getChildFragmentManager());
		// Gives the adapter its back reference to this fragment before the adapter is attached to
		// the pager.
		pagerAdapter.newOrderFrag = this;
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(pageChangeListener);

	}


	Context context;
	private MediaPlayer.OnCompletionListener speakCompletionListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			isPlaying = false;
			app.driverSession.setOrders(app.appState.orderHistory);
			app.driverSession.start();
		}
	};
	
	/**
	 * Attached to every alert clip, so each finished clip calls playNewOrderSound again and the
	 * alert repeats, roughly one second plus the clip length apart, until orderHistory empties or
	 * auto refresh is off.
	 */
	private MediaPlayer.OnCompletionListener queueCompletionListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			playNewOrderSound();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this.getActivity();
		app = (MainApp) getActivity().getApplication();
		hostActivity = (FragAct) getActivity();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("update_ui_action");
		intentFilter.addAction("invalid_user_action");
		intentFilter.addAction("yuyue");
		intentFilter.addAction("SPEAK_MUSIC");
		// Registered on the application context rather than the activity, so onDestroy must
		// unregister on that same context.
		MainApp.getAppContext().registerReceiver(orderReceiver, intentFilter);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistered before the null checks so the receiver is removed even when the activity is
		// gone; the nearby page's timers are then cancelled so its one-second refresh stops.
		MainApp.getAppContext().unregisterReceiver(orderReceiver);
		if (getActivity() == null || hostActivity == null) {
			return;
		}
		if (nearbyFrag != null ){
			nearbyFrag.cancelTimers();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (currentTab == TAB_NEW_ORDER.NEARBY.ordinal()) {
			showNearbyTab();
		} else {
			showYuyueTab();
		}
		// Runs after the tab is shown so expired pushes are dropped each time the screen returns.
		checkOrderStatus();

	}

	private void checkOrderStatus() {

		// With no pushed orders there is nothing to alert about, so sounds, alerts and the torch
		// are stopped without a network call.
		if (app.appState.historyOrders.size() == 0) {
			stopAllPlayback();
			return;
		}
        // The request runs on the shared executor, keeping the network call off the UI thread.
        app.appState.executor.execute(() -> syncOrderStatus());
	}

    // Removes pushed orders that the server no longer reports as waiting.
    private void syncOrderStatus() {
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onResult(ApiResult result) {
                // Only a 200 result type is processed; any other result leaves local orders and
                // playback unchanged.
                if (result.resultType != 200) {
                    return;
                }
                ArrayList<CEDJOrder> serverOrders = (ArrayList<CEDJOrder>) result.payload;
                HashSet<Integer> finishedIds = new HashSet<>();
                for (CEDJOrder order : serverOrders) {
                    // Orders still WAITING are kept; any other status marks the matching local
                    // order for removal. IDs are compared as strings, so a server id "57" matches
                    // local order_id 57.
                    if (order.mOrderStatus.equals("WAITING")) {
                        continue;
                    }
                    for (OrderInfo orderInfo : app.appState.historyOrders) {
                        if (order.order_id.equals("" + orderInfo.order_id)) {
                            finishedIds.add(orderInfo.order_id);
                            break;
                        }
                    }
                }
                if (finishedIds.size() > 0) {
                    for (Integer orderId : finishedIds) {
                        OrderListUtil.removeOrder(app, orderId);
                    }
                    // Reloading touches views, so it is posted to the UI thread.
                    hostActivity.runOnUiThread(new Runnable() {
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
                // Checked after the removals, so removing the last pending order also silences the
                // alerts.
                if (app.appState.historyOrders.size() == 0) {
                    stopAllPlayback();
                }
            }
        };
        String orderIds = "";
        try {
            for (OrderInfo orderInfo : app.appState.historyOrders) {
                orderIds = orderIds + orderInfo.order_id + ",";
            }
            // Builds a comma list and strips the trailing comma: ids 12 and 34 give "12,34," and
            // then "12,34".
            orderIds = orderIds.substring(0, orderIds.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("order_ids", orderIds);
        requestParams.put("uid", app.getAppState().partner.mToken);
        ApiDispatcher.getInstance().verifyOrder2(callback, app.appConfig, requestParams);
    }

	/**
	 * Runs on the UI thread. The two try blocks are separate, so a failure while stopping the
	 * player, alerts or torch still lets the voice session be stopped.
	 */
	private void stopAllPlayback(){
        hostActivity.runOnUiThread(new Runnable() {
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
                    // The voice session is stopped only while the Baidu player is playing and the
                    // session is speaking.
                    if (BaiDuPlayer.getIntance().mIsPlaying && app.driverSession.speaking){
                        app.driverSession.stop();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

	}
	public void showNearbyTab() {
		// With no attached activity the host is finished instead of updating this fragment's
		// views.
		if (getActivity() == null){
			try {
				hostActivity.finish();
			}catch (Exception e){}
			return;
		}
		// selectNearbyTab sets currentTab to 0 first, so setCurrentItem then moves to the nearby
		// page; the page listener reselecting the same tab changes nothing.
		selectNearbyTab();
		viewPager.setCurrentItem(currentTab, true);
		try{
			nearbyFrag.reloadOrders();
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
			}
		}, 1000);

	}

	private void showYuyueTab() {
		// Same order as showNearbyTab: currentTab becomes 1 before the pager is moved.
		selectYuyueTab();
		viewPager.setCurrentItem(currentTab, true);
	}
	

	private void selectNearbyTab() {
		currentTab = TAB_NEW_ORDER.NEARBY.ordinal();
		nearbyTab.setBackgroundResource(R.drawable.tabhost_down_background);
		yuyueTab.setBackgroundDrawable(null);
	}
	
	private void selectYuyueTab() {
		currentTab = TAB_NEW_ORDER.YUYUE.ordinal();
		yuyueTab.setBackgroundResource(R.drawable.tabhost_down_background);
		nearbyTab.setBackgroundDrawable(null);
	}


	/**
	 * Waits one second, then plays a clip chosen by the type of the newest entry in orderHistory,
	 * or posts a driver notification when there are no current orders or auto refresh is off.
	 */
	protected void playNewOrderSound() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (getActivity() == null){
					return;
				}
				app = (MainApp) getActivity().getApplication();
				// While a clip or the voice session is running and orders remain, nothing new
				// starts; the running clip's completion listener will call back later.
				if ((true == isPlaying || true == app.driverSession.speaking) && app.appState.orderHistory.size() != 0){
					return;
				}
				// Any previous system player is stopped before it is replaced.
				app.getAppState().stopSystemPlayer();
				if (app.appState.orderHistory.size() != 0 && app.getAppState().isAutoRefresh){
					// The last element is the most recently added order. Pickup and Parking share
					// one clip, and any unlisted type uses the generic clip.
					switch (app.appState.orderHistory.get(app.appState.orderHistory.size() - 1).order_type) {
					case Business:
						app.getAppState().systemPlayer = MediaPlayer.create(hostActivity, R.raw.business);
						break;
					case Pickup:
						app.getAppState().systemPlayer = MediaPlayer.create(hostActivity, R.raw.other);
						break;
					case Long:
						app.getAppState().systemPlayer = MediaPlayer.create(hostActivity, R.raw.longh);
						break;
					case RDrunk:
						app.getAppState().systemPlayer = MediaPlayer.create(hostActivity, R.raw.rdrunk);
						break;
					case Training:
						app.getAppState().systemPlayer = MediaPlayer.create(hostActivity, R.raw.traininghotel);
						break;					case Parking:
						app.getAppState().systemPlayer = MediaPlayer.create(hostActivity, R.raw.other);
						break;
					default:
						app.getAppState().systemPlayer = MediaPlayer.create(hostActivity, R.raw.newgrab);
						break;

					}
					// Chaining queueCompletionListener is what makes the alert repeat until the
					// checks above stop it.
					app.getAppState().systemPlayer.setOnCompletionListener(queueCompletionListener);
					app.getAppState().systemPlayer.start();
				} else {

					ApiParams.showDriverNotification(context, app, 200, "");
				}
			
			}
		}, 1000);
		
	}
	




}
