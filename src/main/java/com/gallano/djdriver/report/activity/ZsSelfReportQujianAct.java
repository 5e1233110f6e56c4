/*
 * Shows the pick-up confirmation step of a self-reported order. onCreate loads the order by
 * partner id and stored order id, then wires the back and confirm buttons; with no order it shows
 * a toast and closes. Confirming records the current time in seconds and the driver's position as
 * the next navigation start and asks again; OK saves the page_qujian_react state and hands the
 * order to SchedulerManager, and either dialog button closes the page.
 */
package com.gallano.djdriver.report.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.gallano.djdriver.R;
import com.gallano.djdriver.activity.Main;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.order.UnreportedOrderStore;
import com.gallano.djdriver.entity.OrderInfo;
import com.gallano.djdriver.util.ReportPrefs;
import com.gallano.djdriver.util.SelfReportSP;

public class ZsSelfReportQujianAct extends ZsSelfReportBaseAct {

	private final String tag = getClass().getSimpleName();

	private Button backButton;
	private View confirmButton;
	private ProgressDialog progressDialog;

	private MainApp app;

	Context ctx;

	private UnreportedOrderStore orderDao;
	private OrderInfo orderInfo;

	int pendingMode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_zs_self_report_qujian);
		ctx = this;
		initContactViews();
		// releaseScreenLock loads orderInfo and must run before refreshUnreadCount, which uses it
		// to decide whether to wire the confirm button.
		releaseScreenLock();

		refreshUnreadCount();
		// mark the pick-up step as the current report page
		SelfReportSP.setSelfReportState(this, 102);
	}

	private void releaseScreenLock() {
		app = (MainApp) getApplication();

		orderDao = new UnreportedOrderStore(this);

		// Integer.valueOf throws NumberFormatException if the stored id is null, empty or not
		// numeric.
		int orderId = Integer.valueOf(SelfReportSP.getDrivingOrderId(this));
		orderInfo = orderDao.getOrder(app.getAppState().partner.mID, orderId);
	}

	private void refreshUnreadCount() {

		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v == backButton) {
					finish();
				} else if (v == confirmButton) {
					acquireScreenLock();
				}
			}
		};

		backButton = (Button) findViewById(R.id.self_start_back_btn);
		backButton.setOnClickListener(clickListener);
		if (orderInfo == null) {
			Toast.makeText(this, "请重试!", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			confirmButton = (Button) findViewById(R.id.self_report_ok_btn);
			confirmButton.setOnClickListener(clickListener);

			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("正在提交，请稍等...");
			progressDialog.setCancelable(false);
		}
	}

	protected void acquireScreenLock() {
		// Start time and position are written before the dialog shows, so they are overwritten
		// even if the driver cancels; the time is in seconds, the unit the navigation page
		// subtracts from.
		SelfReportSP.setSelfReportNaviTime(this, System.currentTimeMillis() / 1000);
		SelfReportSP.setSelfReportStartLoc(this, app.appState.getDriverGeo().mPosition);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认已取到件");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				SelfReportSP.setSelfReportState(ZsSelfReportQujianAct.this, 0);
				SelfReportSP.setSelfReportState(ZsSelfReportQujianAct.this,
						ReportPrefs.page_qujian_react);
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

	@Override
	public void onResume() {
		super.onResume();
		Log.e(tag, "onResume");
	}

	@Override
	public void onPause() {
		// Runs on every pause, including the one caused by finish, before the base class handles
		// it.
		Main.currentTab = 2;
		super.onPause();
	}
}
