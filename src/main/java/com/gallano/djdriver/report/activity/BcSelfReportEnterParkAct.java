/*
 * Handles the park-arrival step of a self-report. It shows how many photos the order has, loads
 * the station's parking spaces into two spinners, lets the driver add photos through
 * BucketHomeFragmentActivity, and, after a confirm dialog, submits the arrival with
 * requestArriveStop. The order comes from OrderListUtil.findValidOrder using the id kept in
 * SelfReportSP, and photoTask rereads it from UnreportedOrderStore on the shared executor. Space
 * requests reply to spaceCallback or onCoreMsg, which call loadStationSpaces; that method decides
 * on the main thread whether to show the controls and then has spaceHandler fill the spinners. A
 * successful submission switches to tab 2, deletes the local record for the order and finishes.
 */
package com.gallano.djdriver.report.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetia.taxi.core.CoreMsgListener;
import com.gartetia.taxi.core.CoreMsg;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gartetia.taxi.core.entity.CEStationSpaces;
import com.gallano.djdriver.R;
import com.gallano.djdriver.activity.Main;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.selfcheck.OrderListUtil;
import com.gallano.djdriver.dao.CarDbHelper;
import com.gallano.djdriver.order.UnreportedOrderStore;
import com.gallano.djdriver.entity.OrderInfo;
import com.gallano.djdriver.util.ReportPrefs;
import com.gallano.djdriver.util.SelfReportSP;
import com.gallano.djdriver.util.TimeUtil;
import com.cf.mediachooser.BucketHomeFragmentActivity;

import org.json.JSONArray;
import org.json.JSONException;

public class BcSelfReportEnterParkAct extends ZsSelfReportBaseAct implements CoreMsgListener {
	final String tag = getClass().getSimpleName();
	MainApp mainApp;
	Context activityContext;
	Spinner parkNum1Spinner, parkNum2Spinner;
	View imgInfoLayout;
	TextView imgInfoNumTv;
	private Button backBtn;
	private Button reportBtn;
	OrderInfo currentOrder;
	UnreportedOrderStore orderDao;
	ProgressDialog progressDialog;
	CEStationSpaces stationSpaces;
	/**
	 * Request code for the photo picker; onActivityResult compares against the literal 105.
	 */
	public final int requestCode = 105;
	/**
	 * msgIdle and msgLoad share 0, and msgImages and msgSpaces share 1; each code is only
	 * meaningful to the handler that switches on it.
	 */
	private final int msgIdle = 0;
	private final int msgImages = 1;
	private final int msgLoad = 0;
	private final int msgSpaces = 1;
	private final int msgSubmitOk = 4;
	private final int msgSubmitFail = 5;

	CarDbHelper localStore;

	/**
	 * Sets up the app reference, local stores and current order. It must run before initViews,
	 * which finishes the activity when no valid order was found.
	 */
	private void refreshUnreadCount() {
		mainApp = (MainApp) getApplication();
		localStore = new CarDbHelper(this);
		orderDao = new UnreportedOrderStore(this);
		
		int orderId = Integer.valueOf(SelfReportSP
				.getDrivingOrderId(this));
		currentOrder = OrderListUtil.findValidOrder(mainApp, orderId);

	}

	private TextView pickPictureTv;
	private final int msgRefresh = 8;

	final void initViews() {
		backBtn = (Button) findViewById(R.id.self_start_back_btn);
		backBtn.setOnClickListener(clickListener);

		// The back button is wired before this check, so it still works during the early return;
		// everything after it needs currentOrder.
		if (currentOrder == null) {
			Toast.makeText(this, "请重试!", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		reportBtn = (Button) findViewById(R.id.self_start_report_btn);
		reportBtn.setOnClickListener(clickListener);
		pickPictureTv = (TextView) findViewById(R.id.pick_picture);
		pickPictureTv.setPaintFlags(pickPictureTv.getPaintFlags()
				| Paint.UNDERLINE_TEXT_FLAG);
		pickPictureTv.setOnClickListener(clickListener);
		imgInfoLayout = findViewById(R.id.urpt_order_img_info);
		imgInfoNumTv = (TextView) findViewById(R.id.urpt_order_img_info_num);

		// showImages expects currentOrder.imgL to be non-null.
		showImages();

		parkNum1Spinner = (Spinner) findViewById(R.id.enter_park_parking_num_1);
		parkNum2Spinner = (Spinner) findViewById(R.id.enter_park_parking_num_2);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在提交，请稍等...");
		// The progress dialog cannot be cancelled; only dismissTask, posted by resultCallback,
		// closes it.
		progressDialog.setCancelable(false);
		mainApp.appState.executor.execute(stationTask);
	}

	/**
	 * With photos present, their paths are collected into a JSON array stored as the count view's
	 * tag, and a tap opens ImageBrowerAct at index 0. For example, two paths give "已上传2张图片". With
	 * no photos, the tag is an empty string and a tap opens the photo picker instead.
	 */
	private void showImages() {
		String num = "未上传图片";
		int size = currentOrder.imgL.size();
		if (size > 0) {
			imgInfoLayout.setVisibility(View.VISIBLE);
			num = ("已上传" + size + "张图片");
			JSONArray array = new JSONArray();
			for (int i = 0; i < size; i++) {
				array.put(currentOrder.imgL.get(i));
			}
			imgInfoNumTv.setPaintFlags(imgInfoNumTv.getPaintFlags()
					| Paint.UNDERLINE_TEXT_FLAG);
			imgInfoNumTv.setTag(array.toString());
			imgInfoNumTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// An empty tag skips the viewer; a tag that fails to parse as JSON is printed
					// and ignored.
					if (!TextUtils.isEmpty((String) imgInfoNumTv.getTag()))
						try {
							Intent intent = new Intent(BcSelfReportEnterParkAct.this,
									ImageBrowerAct.class);
							JSONArray jsonarray = new JSONArray(
									(String) imgInfoNumTv.getTag());
							intent.putExtra("photoPathL",
									jsonarray.toString());
							intent.putExtra("imageIndex", 0);
							startActivity(intent);
						} catch (JSONException e) {
							e.printStackTrace();
						}
				}
			});
		} else {
			imgInfoLayout.setVisibility(View.GONE);
			imgInfoNumTv.setTag("");
			imgInfoNumTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					releaseScreenLock();
				}
			});
		}
		imgInfoNumTv.setText(num);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			switch (v.getId()) {
			case R.id.self_start_back_btn:
				finish();
				break;
			case R.id.self_start_report_btn:
				acquireScreenLock();
				break;
			case R.id.pick_picture:
				releaseScreenLock();
				break;
			}
		}
	};

	/**
	 * Shows a confirm dialog with the current time and position. On confirm, it shows the progress
	 * dialog and sends the order key with both spinner selections, using "" for a spinner with no
	 * selection, for example when there is no second area. The reply goes to resultCallback.
	 */
	protected void acquireScreenLock() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String time = TimeUtil
				.getCurrentTime();
		builder.setMessage("现在时间是【" + time + "】，您当前位置是【"
				+ mainApp.getAppState().getDriverGeo().mPosition + "】");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				progressDialog.show();
				mainApp.appState.driverService.requestArriveStop(resultCallback, currentOrder.order_key,
						parkNum1Spinner.getSelectedItem() != null
								? String.valueOf(parkNum1Spinner.getSelectedItem()) : "",
						parkNum2Spinner.getSelectedItem() != null
								? String.valueOf(parkNum2Spinner.getSelectedItem()) : "");
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Sets shared app-state values (folder-choice flag, photo stage "ruku", upload order id,
	 * auto-accept off) before launching the picker for result 105.
	 */
	protected void releaseScreenLock() {
		mainApp.appState.needToImgChooseFolder = true;
		mainApp.getAppData().photoStage = "ruku";
		Intent intent = new Intent(activityContext, BucketHomeFragmentActivity.class);
		mainApp.appState.uploadImgOrderIdStr = String.valueOf(currentOrder.order_id);
		mainApp.appState.isAutoAccept = false;
		this.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_bc_self_report_enter_park);

		activityContext = this;
		initContactViews();
		refreshUnreadCount();
		initViews();

		// Marks the report as state 205, in progress and not finished, then reloads the order's
		// photos in the background.
		SelfReportSP.setSelfReportState(this, 205);
		SelfReportSP.setIsSelfReporting(this, true);
		ReportPrefs.setFinished(this, false);
		mainApp.appState.executor.execute(photoTask);
		Log.e(tag, "onCreate");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e(tag, "onResume");
	}

	@Override
	public void onPause() {
		Main.currentTab = 2;
		super.onPause();
	}

	/**
	 * Any result for request 105, whatever its result code, re-requests the station's parking
	 * spaces.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 105) {
			mainApp.appState.executor.execute(spaceTask);
		} 
	}

	/**
	 * Both codes 0 and 1 redraw the photo info, and only when an order is present, because
	 * photoTask may have found none.
	 */
	Handler photoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msgIdle:
			case msgImages:
				if (currentOrder != null)
					showImages();
				break;
			}
		}
	};
	/**
	 * Runs on the executor. With no current order, it reads the id from SelfReportSP; otherwise it
	 * rereads the same order so newly uploaded images appear. It then asks photoHandler to redraw
	 * on the main thread.
	 */
	private Runnable photoTask = new Runnable() {
		@Override
		public void run() {
			UnreportedOrderStore dao = new UnreportedOrderStore(
					BcSelfReportEnterParkAct.this);
			if (currentOrder == null) {
				currentOrder = dao.getOrder(mainApp
						.getAppState().partner.mID, Integer
						.valueOf(SelfReportSP.getDrivingOrderId(activityContext)));
			} else {
				currentOrder = dao.getOrder(mainApp
						.getAppState().partner.mID, currentOrder.order_id);
			}
			photoHandler.sendEmptyMessage(msgImages);
		}
	};

	/**
	 * A successful upload reloads the order so the photo count updates.
	 */
	CoreMsgListener uploadCallback = new CoreMsgListener() {
		@Override
		public void onCoreMsg(CoreMsg nodeMsg) {
			if (nodeMsg.mEventCode == 200) {
				mainApp.appState.executor.execute(photoTask);
			}
		}
	};

	/**
	 * 到达车位Request回调
	 */
	CoreMsgListener resultCallback = new CoreMsgListener() {
		// The progress dialog is dismissed first for every outcome, so a failed submit leaves the
		// screen ready to retry. Only code 200 with a non-null bundle leaves the screen; failures
		// are just logged.
		@Override
		public void onCoreMsg(CoreMsg nodeMsg) {
			uiHandler.post(dismissTask);
			if (nodeMsg.mEventCode == 200) {
				Bundle bundleWaitResult = (Bundle) nodeMsg.mEventObject;
				if (bundleWaitResult != null) {
					Main.switchToTab(2);
					localStore.deleteByKey(currentOrder.order_id);
					finish();
				}
			} else {
				Log.e(tag, "failed to wait");
			}
		}
	};

	Runnable dismissTask = new Runnable() {
		@Override
		public void run() {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		}
	};

	/**
	 * Fills the first spinner from area 0. The second spinner is filled from area 1, or hidden
	 * when there is only one area. For example, one area with three spaces gives one visible
	 * spinner, and the hidden one submits "".
	 */
	Handler spaceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msgSpaces:
				// stationSpaces is read again here because a newer reply may have replaced it
				// after loadStationSpaces posted this message.
				if (stationSpaces == null || stationSpaces.areas.size() <= 0) {
					Toast.makeText(activityContext, "当前站点没有停车位信息，请重试！",
							Toast.LENGTH_LONG).show();
				} else {
					ArrayAdapter<String> adp1 = new ArrayAdapter<String>(
							activityContext,
							android.R.layout.simple_spinner_item,
							stationSpaces.areas.get(0).spaces);
					adp1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					parkNum1Spinner.setAdapter(adp1);
					if (stationSpaces.areas.size() < 2) {
						parkNum2Spinner.setVisibility(View.GONE);
					} else {
						ArrayAdapter<String> adp2 = new ArrayAdapter<String>(
								activityContext,
								android.R.layout.simple_spinner_item,
								stationSpaces.areas.get(1).spaces);
						adp2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						parkNum2Spinner.setAdapter(adp2);
					}
				}
				break;
			}
		}
	};
	/**
	 * Besides msgRefresh, this handler also runs the runnables posted by loadStationSpaces and
	 * resultCallback on the main thread.
	 */
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msgRefresh:
				loadStationSpaces();
				break;
			}
		}
	};

	CoreMsgListener spaceCallback = new CoreMsgListener() {
		@Override
		public void onCoreMsg(CoreMsg msg) {
			// Only event type 427 with code 200 is used; the space list is stored and the UI
			// update is posted through loadStationSpaces.
			if (msg.mEventType == 427 && msg.mEventCode == 200) {
				stationSpaces = ((CEDJDataBox) msg.mEventObject).stationSpaces;
				loadStationSpaces();
			}
		}
	};

	/**
	 * Requests the same station spaces as stationTask. This one runs after the photo picker
	 * returns, while stationTask runs from initViews.
	 */
	private Runnable spaceTask = new Runnable() {
		@Override
		public void run() {
			mainApp.appState.driverService.requestStationSpaces(
					spaceCallback, currentOrder.station_id + "");
		}
	};

	private Runnable stationTask = new Runnable() {
		@Override
		public void run() {
			mainApp.appState.driverService.requestStationSpaces(
					spaceCallback, currentOrder.station_id + "");
		}
	};

	/**
	 * msgIdle shows the report button, photo info and picker link again.
	 */
	Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msgIdle:
				reportBtn.setVisibility(View.VISIBLE);
				imgInfoLayout.setVisibility(View.VISIBLE);
				pickPictureTv.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			resultHandler.sendEmptyMessage(msgIdle);
		}
	};

	/**
	 * The activity's own listener. Event 408 rebuilds app state's pending orders from the server
	 * list, keeps both currentOrder and the base-class order field in step with the matching
	 * entry, and then reloads spaces. Event 427 stores the spaces just as spaceCallback does.
	 */
	@Override
	public void onCoreMsg(CoreMsg msg) {
		if (msg.mEventType == 408) {
			if (msg.mEventCode == 200) {
				CEDJDataBox rBox = (CEDJDataBox) msg.mEventObject;
				if (rBox.mPendingOrderList != null) {
					mainApp.appState.needPendingRefresh = false;
					mainApp.appState.pendingOrders.clear();
					for (int i = 0; i != rBox.mPendingOrderList.size(); ++i) {
						OrderInfo driverOrder = new OrderInfo();
						driverOrder
								.initWithCEDJOrderInfo(rBox.mPendingOrderList
										.get(i));
						mainApp.appState.pendingOrders.add(driverOrder);
						// Matching is by order_id; the whole list is still copied into
						// pendingOrders whether or not a match is found.
						if (driverOrder.order_id == currentOrder.order_id) {
							currentOrder = driverOrder;
							order = driverOrder;
						}
					}
					uiHandler.obtainMessage(msgRefresh).sendToTarget();
				}
			}
		} else if (msg.mEventType == 427) {
			if (msg.mEventCode == 200) {
				CEDJDataBox regBox = (CEDJDataBox) msg.mEventObject;

				stationSpaces = regBox.stationSpaces;

				loadStationSpaces();

			}
		}

	}

	/**
	 * Counts the spaces in the first two areas on the main thread. When both counts are 0, it
	 * shows a toast and hides the report button, photo info and picker, so arrival cannot be
	 * submitted without a space. Otherwise it shows them and has spaceHandler fill the spinners.
	 * For example, area 0 with 3 spaces and no area 1 gives counts 3 and 0, so the controls are
	 * shown.
	 */
	private void loadStationSpaces() {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				int spaceNum1 = 0, spaceNum2 = 0;

				if (stationSpaces != null
						&& stationSpaces.areas.size() > 0
						&& stationSpaces.areas.get(0) != null)
					spaceNum1 = stationSpaces.areas.get(0)
							.spaces.size();
				if (stationSpaces != null
						&& stationSpaces.areas.size() > 1
						&& stationSpaces.areas.get(1) != null)
					spaceNum2 = stationSpaces.areas.get(1)
							.spaces.size();
				if (spaceNum1 == 0 && spaceNum2 == 0) {
					Toast.makeText(activityContext, "当前站点没有停车位信息，请重试！",
							Toast.LENGTH_SHORT).show();
					reportBtn.setVisibility(View.GONE);
					imgInfoLayout.setVisibility(View.GONE);
					pickPictureTv.setVisibility(View.GONE);
				} else {
					reportBtn.setVisibility(View.VISIBLE);
					imgInfoLayout.setVisibility(View.VISIBLE);
					pickPictureTv.setVisibility(View.VISIBLE);
					spaceHandler.sendEmptyMessage(msgSpaces);
				}
			}
		});
	}


}
