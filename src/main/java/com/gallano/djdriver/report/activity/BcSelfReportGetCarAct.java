/*
 * Runs the car pick-up step of the self-report flow. It loads the order whose id is saved in
 * SelfReportSP, shows that order's parking password, plate and car, and lets the driver attach
 * photos or confirm the pick-up. Tapping the photo link writes upload settings into the shared
 * appState and opens an image chooser. When the chooser returns, a background task starts a
 * main-thread poll of appState.reportPending, and once that flag reads false the image summary is
 * rebuilt. A core message of type 408 with code 200 can swap in a fresh copy of the order, and it
 * also triggers that rebuild.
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
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetia.taxi.core.CoreMsgListener;
import com.gartetia.taxi.core.CoreMsg;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gallano.djdriver.R;
import com.gallano.djdriver.activity.Main;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.order.UnreportedOrderStore;
import com.gallano.djdriver.selfcheck.OrderListUtil;
import com.gallano.djdriver.entity.OrderInfo;
import com.gallano.djdriver.util.SelfReportSP;
import com.cf.mediachooser.BucketHomeFragmentActivity;

import org.json.JSONArray;

public class BcSelfReportGetCarAct extends ZsSelfReportBaseAct implements
		CoreMsgListener {
	private final String tag = this.getClass().getSimpleName();
	private TextView pickPictureView;
	/**
	 * In onActivityResult a parameter of the same name hides this field, so that check uses the
	 * literal 105, and acquireScreenLock also passes 105; all three must stay equal.
	 */
	public final int requestCode = 105;
	/**
	 * Message code that makes handler dismiss the progress dialog and rebuild the image summary.
	 */
	private final int msgRefresh = 8;
	private ProgressDialog progressDialog;
	EditText commentEdit;
	int retryCount;
	OrderInfo currentOrder;
	Context activityContext;
	private UnreportedOrderStore prefsDao;
	MainApp mainApp;
	private Button startBackBtn;
	private View reportOkBtn;
	TextView imgInfoNumView;
	View imgInfoView;
	String imagePath = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_bc_self_report_get_car);
		activityContext = this;
		initContactViews();
		// refreshUnreadCount must run before initViews because it is what fills currentOrder.
		refreshUnreadCount();
		initViews();
		// finish() does not return from onCreate, so state 202 is saved even when initViews has
		// already ended the activity for a missing order.
		SelfReportSP.setSelfReportState(this, 202);
	}

	/**
	 * Fills mainApp, prefsDao and currentOrder: it parses the order id saved in SelfReportSP and
	 * looks that id up through OrderListUtil.findValidOrder.
	 */
	private void refreshUnreadCount() {
		mainApp = (MainApp) getApplication();
		prefsDao = new UnreportedOrderStore(this);
		// A stored order id that is empty or not numeric leaves currentOrder null.
		try {
			int order_id = Integer.valueOf(SelfReportSP.getDrivingOrderId(this));
			// May return null; initViews checks currentOrder for null and finishes instead of building the
			// order views.
			currentOrder = OrderListUtil.findValidOrder(mainApp, order_id);
		} catch (NumberFormatException e) {
		}
	}

	/**
	 * Back closes the screen, the OK button opens the pick-up confirmation in releaseScreenLock,
	 * and the underlined photo link starts the image chooser in acquireScreenLock.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.self_start_back_btn:
				finish();
				break;
			case R.id.self_report_ok_btn:
				releaseScreenLock();
				break;
			case R.id.pick_picture:
				acquireScreenLock();
				break;
			}

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result for request 105 starts the poll whatever resultCode says, so cancelling the
		// chooser still rebuilds the image summary once reportPending is false.
		if (requestCode == 105) {// 选图回调
			mainApp.appState.executor.execute(uploadTask);
		}
	}

	final void initViews() {
		startBackBtn = (Button) findViewById(R.id.self_start_back_btn);
		startBackBtn.setOnClickListener(clickListener);

		// Every view set up below reads currentOrder, so a missing order ends the activity before any of
		// them are touched.
		if (currentOrder == null) {
			Toast.makeText(this, "请重试!", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			reportOkBtn = (Button) findViewById(R.id.self_report_ok_btn);
			reportOkBtn.setOnClickListener(clickListener);
			pickPictureView = (TextView) findViewById(R.id.pick_picture);
			// 下划线
			pickPictureView.setPaintFlags(pickPictureView.getPaintFlags()
					| Paint.UNDERLINE_TEXT_FLAG);
			pickPictureView.setOnClickListener(clickListener);
			((TextView) findViewById(R.id.qujian_code_v)).setText("泊车密码:"
					+ order.password);
			((TextView) findViewById(R.id.plate_no_v)).setText(order.user_plateno
					+ " " + order.car);

			imgInfoView = findViewById(R.id.urpt_order_img_info);
			imgInfoNumView = (TextView) findViewById(R.id.urpt_order_img_info_num);
			setupImageInfo();

			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("正在提交，请稍等...");
			// Not cancelable, so the driver cannot back out of it while it shows; only msgRefresh
			// dismisses it.
			progressDialog.setCancelable(false);
			commentEdit = (EditText) findViewById(R.id.comment_v);

		}
	}

	/**
	 * Rebuilds the photo summary from currentOrder.imgL. With three images the block is shown, the
	 * label reads 已上传3张图片, and the label's tag holds a JSON array string of the three entries.
	 * With none, the block is hidden, the tag is an empty string and the label reads 未上传图片. The
	 * underline flag is only ever added, so a label that once had images stays underlined.
	 */
	private void setupImageInfo() {
		String orderImgInfoNumStr = "未上传图片";
		int imgNum = currentOrder.imgL.size();
		if (imgNum > 0) {
			imgInfoView.setVisibility(View.VISIBLE);
			orderImgInfoNumStr = "已上传" + imgNum + "张图片";

			// Copying the list into a JSONArray lets the tag carry the whole list as one JSON
			// string.
			JSONArray imgArr = new JSONArray();
			for (int j = 0; j < imgNum; j++)
				imgArr.put(currentOrder.imgL.get(j));

			// convert to underline text
			imgInfoNumView.setPaintFlags(imgInfoNumView.getPaintFlags()
					| Paint.UNDERLINE_TEXT_FLAG);
			imgInfoNumView.setTag(imgArr.toString());
			// Both branches install a fresh listener that does nothing, replacing whatever an
			// earlier call set.
			imgInfoNumView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
		} else {
			imgInfoView.setVisibility(View.GONE);
			imgInfoNumView.setTag("");
			imgInfoNumView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
		}
		imgInfoNumView.setText(orderImgInfoNumStr);
	}

	/**
	 * Before starting the chooser it writes upload settings into the shared appState: the folder
	 * flag on, the upload type string, this order's id as a string, and auto-accept off. The
	 * result comes back to onActivityResult under request code 105.
	 */
	protected void acquireScreenLock() {
		mainApp.appState.needToImgChooseFolder = true;
		mainApp.getAppState().uploadImageType = "jieche";
		Intent intent = new Intent(activityContext,
				BucketHomeFragmentActivity.class);
		mainApp.appState.uploadImgOrderIdStr = String.valueOf(currentOrder.order_id);
		mainApp.appState.isAutoAccept = false;
		startActivityForResult(intent, 105);
	}

	/**
	 * Asks the driver to confirm the car has been picked up. Confirming only closes this screen,
	 * and cancelling leaves it open; no report is sent from here.
	 */
	protected void releaseScreenLock() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认已接到车");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	/**
	 * Runs on appState.executor, off the main thread, and only hands pollTask to handler, so the
	 * polling and the view updates happen on the handler's thread.
	 */
	private Runnable uploadTask = new Runnable() {
		@Override
		public void run() {
			handler.post(pollTask);
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		Log.e(tag, "onResume");
	}

	@Override
	public void onPause() {
		// Written before super.onPause on every pause, including the one after finish.
		Main.currentTab = 2;
		super.onPause();
	}

	/**
	 * Checks appState.reportPending every 2000 ms. While the flag is true the task reposts itself;
	 * once it is false it sends msgRefresh once and stops. Nothing else cancels it.
	 */
	Runnable pollTask = new Runnable() {
		@Override
		public void run() {
			if (!mainApp.appState.reportPending) {
				handler.obtainMessage(msgRefresh).sendToTarget();
				return;
			}
			handler.postDelayed(pollTask, 2000);
		}
	};

	/**
	 * Built with the no-argument constructor while the activity is constructed on the main thread,
	 * so msgRefresh handling may touch views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int msgWhat = msg.what;
			switch (msgWhat) {
			case msgRefresh:
				progressDialog.dismiss();
				setupImageInfo();
				break;
			}
		};
	};

	@Override
	public void onCoreMsg(CoreMsg msg) {
		if (msg.mEventType == 408 && msg.mEventCode == 200) {
			CEDJDataBox db = (CEDJDataBox) msg.mEventObject;
			if (null != db.mPendingOrderList) {
				mainApp.appState.needPendingRefresh = false;
				mainApp.appState.seenIds.clear();
				OrderInfo oi;
				int len = db.mPendingOrderList.size();
				for (int index = 0; index != len; ++index) {
					oi = new OrderInfo();
					oi.initWithCEDJOrderInfo(db.mPendingOrderList
							.get(index));
					// Only the first order with the same id replaces the cached one; if none
					// matches, currentOrder stays as it was but the view is still refreshed.
					if (oi.order_id == currentOrder.order_id) {
						currentOrder = oi;
						order = oi;
						break;
					}
				}
				handler.obtainMessage(msgRefresh).sendToTarget();
				return;
			}
		}
	}
}
