/*
 * Shows the start step of a self-reported order: it loads the order, displays its reservation time
 * as read-only text and its start location, and lets the driver report the start. onCreate marks
 * self-reporting as active and clears the paused flag, loading the order before building the views
 * that depend on it; with no order it shows a toast and closes. Reporting stores the current time
 * in seconds and the driver's position as the navigation start, then asks for confirmation; OK
 * saves the page_start_react state and hands the order to SchedulerManager, and either button
 * closes the page.
 */
package com.gallano.djdriver.report.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gallano.djdriver.R;
import com.gallano.djdriver.activity.Main;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.order.UnreportedOrderStore;
import com.gallano.djdriver.entity.OrderInfo;
import com.gallano.djdriver.util.ReportPrefs;
import com.gallano.djdriver.util.SelfReportSP;
import com.gallano.djdriver.util.TimeUtil;
import com.gallano.djdriver.widget.ParkTimePicker;

public class ZsSelfReportStartAct extends ZsSelfReportBaseAct {

	final String tag = getClass().getSimpleName();

	private final int stateIdle = 0;
	private final int stateRunning = 1;

	private TextView locationText;
	private Button backButton, reportButton;
	private ProgressDialog progressDialog;

	LinearLayout rootLayout;
	ParkTimePicker reportTypePicker;
	EditText reserveTimeEdit;

	MainApp app;

	Context ctx;

	private UnreportedOrderStore orderDao;
	OrderInfo orderInfo;

	InputMethodManager inputMethodManager;

	int pendingMode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_zs_self_report_start);
		ctx = this;
		initContactViews();
		// releaseScreenLock loads orderInfo and the input method manager; refreshUnreadCount needs
		// orderInfo already set.
		releaseScreenLock();

		refreshUnreadCount();
		// mark the start step as the current report page
		SelfReportSP.setSelfReportState(this, 100);
		SelfReportSP.setIsSelfReporting(this, true);
		// Opening the start page always resets the report to not paused.
		ReportPrefs.setReportPaused(this, false);
		Log.e(tag, "onCreate");
	}

	private void releaseScreenLock() {
		app = (MainApp) getApplication();

		orderDao = new UnreportedOrderStore(this);

		// Integer.valueOf throws NumberFormatException if the stored id is null, empty or not
		// numeric.
		int orderId = Integer.valueOf(SelfReportSP.getDrivingOrderId(this));

		orderInfo = orderDao.getOrder(app.getAppState().partner.mID, orderId);

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	private void refreshUnreadCount() {
		rootLayout = (LinearLayout) findViewById(R.id.self_start_root_ll);

		// The picker's listener writes reserve-time picks back into reserveTimeEdit.
		reportTypePicker = new ParkTimePicker(this);
		reportTypePicker.setListener(pickerListener);

		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v == reportButton) {
					acquireScreenLock();
				} else if (v == backButton) {
					finish();
				}
			}
		};

		backButton = (Button) findViewById(R.id.self_start_back_btn);
		backButton.setOnClickListener(clickListener);
		if (orderInfo == null) {
			Toast.makeText(this, "请重试!", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			reserveTimeEdit = (EditText) findViewById(R.id.self_start_reserve_time_et);

			// order_time is scaled from seconds to milliseconds; the 1000L literal makes the
			// multiplication long.
			reserveTimeEdit.setText(DateFormat.format("yyyy-MM-dd kk:mm",
					orderInfo.order_time * 1000L));
			// The field only displays the time and cannot be typed into.
			reserveTimeEdit.setEnabled(false);

			locationText = (TextView) findViewById(R.id.self_start_location_tv);
			locationText.setText(orderInfo.startloc);

			// Focus is requested on the location text in both normal and touch mode when the page
			// opens.
			locationText.setFocusable(true);
			locationText.setFocusableInTouchMode(true);
			locationText.requestFocus();
			locationText.requestFocusFromTouch();

			reportButton = (Button) findViewById(R.id.self_start_report_btn);
			reportButton.setOnClickListener(clickListener);

			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("正在提交，请稍等...");
			progressDialog.setCancelable(false);
		}
	}

	protected void acquireScreenLock() {
		// Written before the dialog, so cancelling still leaves the new start time and position;
		// the delivery navigation page later measures elapsed seconds from this value.
		SelfReportSP.setSelfReportNaviTime(this, System.currentTimeMillis() / 1000);
		SelfReportSP.setSelfReportStartLoc(this, app.appState.getDriverGeo().mPosition);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("现在时间是【"
				+ TimeUtil.getCurrentDateTime()
				+ "】，您当前位置是【" + app.getAppState().getDriverGeo().mPosition + "】");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				SelfReportSP.setSelfReportState(ZsSelfReportStartAct.this, 0);
				SelfReportSP.setSelfReportState(ZsSelfReportStartAct.this,
						ReportPrefs.page_start_react);
				SchedulerManager.getInstance(ctx).schedule(orderInfo);
				finish();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});

		builder.show();
	}

	private ParkTimePicker.ParkTimePickerListener pickerListener = new ParkTimePicker.ParkTimePickerListener() {
		@Override
		public void onPicked(int pickerType, String timeStr, long timeInMillis) {
			// Only reserve-time picks are handled; the chosen milliseconds are shown in the same
			// pattern as the initial value.
			switch (pickerType) {
			case ParkTimePicker.pickTypeReserveTime:

				String rtStr = DateFormat.format("yyyy-MM-dd kk:mm", timeInMillis)
						.toString();
				reserveTimeEdit.setText(rtStr);

				break;
			}
		}

		@Override
		public void onCancel(int pickerType) {

		}
	};

	@Override
	public void onResume() {
		super.onResume();
		Log.e(tag, "onResume");
	}

	@Override
	public void onPause() {
		// Every pause, including the one caused by finish, sets Main.currentTab to 2 before the
		// base class runs.
		Main.currentTab = 2;
		super.onPause();
	}

	private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				inputMethodManager.hideSoftInputFromWindow(
						rootLayout.getWindowToken(), 0);
			}
		}
	};
}
