/*
 * Shows the computed fare for a self-reported order and relays payment results. initData must run
 * before initViews: it loads the order from UnreportedOrderStore using the partner id and the
 * order id saved in SelfReportSP, and initViews finishes the activity if no order is found.
 * Otherwise initViews starts two background requests. orderTask refreshes the order through
 * loadHandler, and costTask fetches the fare through checkoutHandler, which fills in the total and
 * picks which pay layout to show. Broadcasts with action "user_pay_action" pass through payHandler
 * to showPayResult, which speaks the message and shows it in a dialog.
 */
package com.gallano.djdriver.report.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetia.taxi.core.CoreMsgListener;
import com.gartetia.taxi.core.CoreMsg;
import com.gartetia.taxi.core.djentity.CECostPrice;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gallano.djdriver.entity.KeywordLibrary;
import com.gallano.djdriver.R;
import com.gallano.djdriver.activity.Main;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.ui.TitleBarUtil;
import com.gallano.djdriver.order.UnreportedOrderStore;
import com.gallano.djdriver.entity.OrderInfo;
import com.gallano.djdriver.util.SelfReportSP;
import com.baidu.tts.sample.BaiDuPlayer;

import org.json.JSONObject;

public class BcSelfReportCostAct extends SelfReportBaseAct {
	final String tag = getClass().getSimpleName();
	Context context;
	MainApp app;
	private void initData() {
		app = (MainApp) getApplication();
		hasPaid = false;
		orderDao = new UnreportedOrderStore(this);
		// Integer.valueOf throws NumberFormatException if the stored id is not numeric, which
		// aborts onCreate before any view is set up.
		int orderId = Integer.valueOf(SelfReportSP
				.getDrivingOrderId(this));
		order = orderDao.getOrder(
				app.getAppState().partner.mID,
				orderId);
	}
	private PayResultReceiver payReceiver;

	private void registerPayReceiver() {
		IntentFilter payFilter = new IntentFilter();
		payFilter.addAction("user_pay_action");
		payReceiver = new PayResultReceiver();
		// On API 33 and later, the receiver is registered as not exported, so only this app's
		// broadcasts reach it. Older releases do not have that flag, so senders must instead hold
		// KeywordLibrary.RECEIVER_PERMISSION.
		if (android.os.Build.VERSION.SDK_INT >= 33)
			registerReceiver(payReceiver, payFilter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(payReceiver, payFilter, KeywordLibrary.RECEIVER_PERMISSION, null);
	}

	LinearLayout costLayout;
	private View checkoutBtn;
	View loadLayout, payLayout, payTotalLayout;
	TextView checkoutTotalTv;
	ProgressDialog progressDialog;
	private View refreshPayView;
	private UnreportedOrderStore orderDao;
	OrderInfo order;
	boolean hasPaid;

	private void initViews() {
		TitleBarUtil.initTitle(this, findViewById(R.id.title_all),
				"帐单", 3);

		refreshPayView = findViewById(R.id.refresh_pay);
		refreshPayView.setOnClickListener(clickListener);

		costLayout = (LinearLayout) findViewById(R.id.cost_all);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在提交，请稍等...");
		progressDialog.setCancelable(true);
		// Cancelling the progress dialog clears hasPaid, hides both pay layouts and brings back
		// the refresh button so the user can request the fare again.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				hasPaid = false;
				payLayout.setVisibility(View.GONE);
				payTotalLayout.setVisibility(View.GONE);
				refreshPayView.setVisibility(View.VISIBLE);
			}
		});
		refreshPayView = findViewById(R.id.refresh_pay);
		payLayout = findViewById(R.id.pay_l);
		payTotalLayout = findViewById(R.id.pay_total_l);
		loadLayout = findViewById(R.id.load_l);
		checkoutTotalTv = (TextView) findViewById(R.id.self_checkout_total_tv);

		// The order check comes after the listeners are set but before the requests start, because
		// orderTask and costTask both read fields of order.
		if (order == null) {
			Toast.makeText(this, "请重试!", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		// Both pay layouts stay hidden behind the loading view until checkoutHandler receives a
		// fare.
		payLayout.setVisibility(View.GONE);
		payTotalLayout.setVisibility(View.GONE);
		loadLayout.setVisibility(View.VISIBLE);

		app.appState.executor.execute(orderTask);
		app.appState.executor.execute(costTask);

		checkoutBtn = findViewById(R.id.self_driving_to_check_out);
		// PaymentConfirmingAct receives the order and the most recently fetched costPrice. Before
		// any fare arrives, costPrice is the empty CECostPrice created at field initialisation.
		checkoutBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("order", order);
				bundle.putSerializable("cost", costPrice);
				bundle.putBoolean("delayFlag", false);
				Intent intent = new Intent(context,
						PaymentConfirmingAct.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	/**
	 * Used by the refresh button. The fare is always requested again, but the order is reloaded
	 * only while reloading is true, and loadHandler sets that flag back to false on each 408
	 * event.
	 */
	final void reloadCost() {
		payLayout.setVisibility(View.GONE);
		payTotalLayout.setVisibility(View.GONE);
		loadLayout.setVisibility(View.VISIBLE);
		if (reloading)
			app.appState.executor.execute(orderTask);
		app.appState.executor.execute(costTask);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.refresh_pay:
				reloadCost();
				break;
			}
		}
	};
	private final int msgIdle = 0;
	private final int msgPayStart = 1;
	private final int msgPayDone = 2;
	private final int msgPayFail = 3;
	private final int msgLoad = 6;
	private final int msgRefresh = 7;
	private final int msgResult = 8;

	/**
	 * Only msgIdle and msgResult are handled. msgIdle dismisses the progress dialog and hides the
	 * loading view, and msgResult shows a payment result.
	 */
	Handler payHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msgIdle:
				progressDialog.dismiss();
				loadLayout.setVisibility(View.GONE);
				break;
			case msgResult:
				showPayResult(msg);
				break;
			}
		}
	};

	protected void showPayResult(Message m) {
		ContextThemeWrapper themedContext;
		// Holo dialog themes exist from API 11, so older devices fall back to a light theme
		// without a title bar.
		if (android.os.Build.VERSION.SDK_INT >= 11)
			themedContext = new ContextThemeWrapper(this,
					android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		else
			themedContext = new ContextThemeWrapper(this,
					android.R.style.Theme_Light_NoTitleBar);
		try {
			// m.obj is expected to be a JSON string with a "msg" field. If it is missing or cannot
			// be parsed, the exception is caught and printed, and no dialog or speech occurs.
			JSONObject payResponseJO = new JSONObject((String) m.obj);
			String message = payResponseJO.getString("msg");
			BaiDuPlayer.getIntance().play(message);
			Dialog payResultDialog = new AlertDialog.Builder(themedContext)
					.setTitle("支付通知").setMessage("\n" + message + "\n")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).create();
			// The dialog cannot be cancelled, so the user has to close it with the confirm button,
			// whose handler does nothing else.
			payResultDialog.setCancelable(false);
			payResultDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class PayResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.e(tag, "BroadReceiverC onReceive");
			// Broadcasts carry the result JSON in the "data" extra, which is forwarded as the
			// message object for showPayResult.
			if (action.equals("user_pay_action")) {
				Message msg = new Message();
				msg.obj = intent.getStringExtra("data");
				msg.what = msgResult;
				payHandler.sendMessage(msg);
			}
		}
	}

	boolean reloading = false;
	CECostPrice costPrice = new CECostPrice();

	Runnable costTask = new Runnable() {
		@Override
		public void run() {
			app.appState.driverService.requestCalcCost(
					checkoutHandler, order.used_time,
					order.wait_time, order.used_mile,
					order.id, 0);
		}
	};

	CoreMsgListener checkoutHandler = new CoreMsgListener() {
		@Override
		public void onCoreMsg(CoreMsg message) {
			// Event code 200 means the fare arrived. Any other code, unless hasPaid is set, sends
			// msgIdle, which hides the loading view and leaves the refresh button visible.
			if (message.mEventCode == 200) {
				Bundle payBundle = (Bundle) message.mEventObject;
				if (payBundle.containsKey("cost_price")) {
					costPrice = (CECostPrice) payBundle
							.getSerializable("cost_price");
					// When onlineTime is 0, only the total layout is shown; otherwise only the
					// full pay layout is shown. For example, if mTotal is 58.5, the total view
					// shows "58.5".
					if (app.getAppState().onlineTime == 0) {
						payLayout.setVisibility(View.GONE);
						payTotalLayout.setVisibility(View.VISIBLE);
					} else {
						payLayout.setVisibility(View.VISIBLE);
						payTotalLayout.setVisibility(View.GONE);
					}
					loadLayout.setVisibility(View.GONE);
					refreshPayView.setVisibility(View.GONE);
					checkoutTotalTv.setText("" + costPrice.mTotal);
				}

			} else {
				if (!hasPaid)
					payHandler.sendEmptyMessage(msgIdle);
			}
		}
	};

	Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msgRefresh:
				reloading = true;
				app.appState.executor.execute(orderTask);
				break;
			}
		}
	};

	CoreMsgListener loadHandler = new CoreMsgListener() {
		@Override
		public void onCoreMsg(CoreMsg nodeMsg) {
			// Only event type 408 is handled. reloading is cleared whether or not the request
			// succeeded.
			if (nodeMsg.mEventType == 408) {
				reloading = false;
				if (nodeMsg.mEventCode == 200) {
					CEDJDataBox rBox = (CEDJDataBox) nodeMsg.mEventObject;
					// The app's pendingOrders cache is cleared, and the returned list is searched
					// for the entry with the same order_id. The first match replaces order and
					// clears hasPaid; if nothing matches, order stays as it was.
					if (rBox.mPendingOrderList != null) {
						app.getAppState().needPendingRefresh = false;
						app.getAppState().pendingOrders.clear();
						for (int i = 0; i != rBox.mPendingOrderList.size(); ++i) {
							OrderInfo driverOrder = new OrderInfo();
							driverOrder
									.initWithCEDJOrderInfo(rBox.mPendingOrderList
											.get(i));
							if (order.order_id == driverOrder.order_id) {
								hasPaid = false;
								order = driverOrder;
								break;
							}
						}
						payHandler.obtainMessage(msgIdle)
								.sendToTarget();
					} else if ((order.status
							.equalsIgnoreCase("CONFIRMING"))
							&& !hasPaid) {
						app.getAppState().needPendingRefresh = false;
						app.getAppState().pendingOrders.clear();
						payHandler.obtainMessage(msgIdle).sendToTarget();
					}
				} else {
					Log.e(tag,
							"loadTask response code: " + nodeMsg.mEventCode);
				}
			}
		}
	};

	CoreMsgListener resultHandler = new CoreMsgListener() {
		@Override
		public void onCoreMsg(CoreMsg nodeMsg) {
			if (nodeMsg.mEventObject instanceof Bundle) {
				Bundle bundlePayResult = (Bundle) nodeMsg.mEventObject;
				Message msgPayResult = new Message();
				msgPayResult.what = msgResult;
				msgPayResult.obj = bundlePayResult
						.getString("pay_result");
				payHandler.sendMessage(msgPayResult);
			}
		}
	};

	/**
	 * Requests the order using order_key and sends the reply to loadHandler.
	 */
	private Runnable orderTask = new Runnable() {
		@Override
		public void run() {
			app.appState.driverService.requestOrderInfo(loadHandler, order.order_key);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_bc_self_report_cost);

		context = this;
		initData();
		initViews();
		// The self-report state 210 is saved after the views are set up. This step and receiver
		// registration still run even when initViews has called finish.
		SelfReportSP.setSelfReportState(this, 210);

		registerPayReceiver();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e(tag, "onResume");
	}



	@Override
	public void onPause() {
		// Main.currentTab is set to 2 each time this screen pauses.
		Main.currentTab = 2;
		super.onPause();
	}



	@Override
	public void onDestroy() {
		// Unregisters the receiver that was registered in onCreate.
		unregisterReceiver(payReceiver);
		super.onDestroy();
	}

}
