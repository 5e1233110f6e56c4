/*
 * Routes a driver to the self-report screen for a Drunk or RDrunk order and prepares a new report
 * when a Drunk order is received. The report's progress is kept in SelfReportSP: a numeric state
 * and the id of the order being reported. toSelfReport reads that state to either block the call,
 * take over the report, or open the screen for the current step. dealFromOrderReceived resets
 * those stored values for the new order, copies pickup coordinates into MainApp.appState, and
 * sends an order edit on a background thread before opening the navigation-prep screen.
 */
package com.gallano.djdriver.util;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.gartetia.taxi.core.CoreData;
import com.gartetia.taxi.core.CoreLayer;
import com.gartetia.taxi.core.CoreMsg;
import com.gartetia.taxi.core.CoreMsgListener;
import com.gartetia.taxi.core.djentity.CEDJBase;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.entity.AppUtils;
import com.gallano.djdriver.entity.DrivingLocDataC;
import com.gallano.djdriver.entity.OrderInfo;
import com.gallano.djdriver.report.activity.SelfReportCheckOutAct;
import com.gallano.djdriver.report.activity.SelfReportCostAct;
import com.gallano.djdriver.report.activity.SelfReportDrivingAct;
import com.gallano.djdriver.report.activity.SelfReportNaviPreAct;
import com.gallano.djdriver.report.activity.SelfReportStartAct;
import com.gallano.djdriver.report.activity.SelfReportStartConfirmAct;

import java.util.ArrayList;

public class SelfReportUtil {

	/**
	 * Any order type other than Drunk or RDrunk returns without doing anything; order_id is passed
	 * to each screen as an int extra, while orderId is the string form that is compared with the
	 * stored driving order id.
	 */
	public static void toSelfReport(final Context mContext,
			final MainApp mMainApp, OrderInfo orderInfo, boolean isFromMain) {
		CEDJBase.OrderType orderType = orderInfo.order_type;
		int order_id = orderInfo.order_id;
		final String orderId = String.valueOf(orderInfo.order_id);
		if (orderType == CEDJBase.OrderType.Drunk
				|| orderType == CEDJBase.OrderType.RDrunk) {

			if (!SelfReportSP.getIsSelfReporting(mContext, mMainApp)) {

				// When no report is running and the call comes from main, nothing happens;
				// otherwise this order becomes the stored driving order before its start screen
				// opens.
				if (!isFromMain) {
					SelfReportSP.setDrivingOrderId(mContext, orderId);

					Intent intent = new Intent(mContext,
							SelfReportStartAct.class);
					intent.putExtra("order_id", order_id);
					mContext.startActivity(intent);

				}
			} else if (SelfReportSP.getIsSelfReporting(mContext, mMainApp)) {
				Intent intent = null;
				// Example: with state 3 stored for order "100", a call for order "200" shows the
				// toast naming "100" and returns, while a call for "100" opens
				// SelfReportDrivingAct.
				int reportState = SelfReportSP.getSelfReportState(mContext);
				// a report for another order is still in progress
				if ((reportState == 2
						|| reportState == 3
						|| reportState == 4
						|| reportState == 6
						|| reportState == 5)
						&& !orderId
								.equals(SelfReportSP.getDrivingOrderId(mContext))) {

					Toast.makeText(
							mContext,
							"当前有一个报单，单号 "
									+ SelfReportSP.getDrivingOrderId(mContext)
									+ "，请先完成该报单!", Toast.LENGTH_LONG).show();

					return;
				}

				// State 1 for a different order shows no toast: the stored id is replaced, so the
				// new order takes over the report and its start screen opens.
				if (reportState == 1
						&& !orderId
								.equals(SelfReportSP.getDrivingOrderId(mContext))) {
					reportState = 1;
					SelfReportSP.setDrivingOrderId(mContext, orderId);
				}

				// Each state maps to one screen; a state with no branch here (for example 0 or 8)
				// leaves intent null, and then no screen is opened.
				if (reportState == 1) {
					intent = new Intent(mContext, SelfReportStartAct.class);
					intent.putExtra("order_id", order_id);
				} else if (reportState == 7) {
					intent = new Intent(mContext, SelfReportNaviPreAct.class);
					intent.putExtra("order_id", order_id);
				} else if (reportState == 2) {
					intent = new Intent(mContext,
							SelfReportStartConfirmAct.class);
					intent.putExtra("order_id", order_id);
				} else if (reportState == 3
						|| reportState == 4) {
					intent = new Intent(mContext, SelfReportDrivingAct.class);
					intent.putExtra("order_id", order_id);
				} else if (reportState == 6) {
					intent = new Intent(mContext, SelfReportCostAct.class);
					intent.putExtra("order_id", order_id);
				} else if (reportState == 5) {
					intent = new Intent(mContext, SelfReportCheckOutAct.class);
					intent.putExtra("order_id", order_id);
				}

				if (intent != null) {
					mContext.startActivity(intent);
				}

			} else {

				if (!isFromMain) {
					Toast.makeText(
							mContext,
							"当前有一个报单，单号 "
									+ SelfReportSP.getDrivingOrderId(mContext)
									+ "，请先完成该报单!", Toast.LENGTH_LONG).show();
				}

			}
		}

	}

	/**
	 * The isFromOrderReceived flag is cleared for every order type, but the report values are
	 * reset only for Drunk orders, not RDrunk.
	 */
	public static void dealFromOrderReceived(final Context context,
			final MainApp mMainApp) {
		mMainApp.appState.isFromOrderReceived = false;

		final OrderInfo orderInfo = mMainApp.getAppState().getOrderInfo();

		if (orderInfo.order_type == CEDJBase.OrderType.Drunk) {
			final String orderId = String.valueOf(orderInfo.order_id);
			SelfReportSP.setDrivingOrderId(context, orderId);

			// Times are stored in seconds (milliseconds / 1000). The ready location and the
			// check-out start location both take the driver's current position.
			SelfReportSP.setSelfReportReadyTime(context,
					System.currentTimeMillis() / 1000);
			SelfReportSP.setSelfReportReadyLoc(context,
					mMainApp.appState.getDriverGeo().mPosition);
			
			// A failure while storing the real order time is only logged, so the remaining reset
			// steps and the screen launch still run.
			try {
				SelfReportSP.setSelfReportRealOrderTime(context,
						System.currentTimeMillis() / 1000);
			} catch (Exception e) {
				e.printStackTrace();
			}

			SelfReportSP.setSelfCheckOutStartLoc(context,
					mMainApp.appState.getDriverGeo().mPosition);

			mMainApp.appState.userLat = orderInfo.r_lat;
			mMainApp.appState.userLng = orderInfo.r_lng;

			// Clears the previous order's navigation track, navigation time and wait-start flag,
			// so the new report starts from empty values.
			ArrayList<DrivingLocDataC> drivingLocDataS = new ArrayList<DrivingLocDataC>();
			SelfReportSP.setNaviLocDataS(context, drivingLocDataS);
			SelfReportSP.setSelfReportNaviTime(context, 0);
			SelfReportSP.setIsSelfReportConfirmWaitStartTimeInit(context,
					false);

			// The edit request runs on its own thread, and its listener ignores the reply. Its
			// parameters are the partner token, the order id, the last longitude and then the
			// latitude as strings, the current time in seconds and the driver position, with the
			// other slots null.
			new Thread(new Runnable() {
				@Override
				public void run() {
					CoreLayer.getInstance().doEditOrder(new CoreMsgListener() {

						@Override
						public void onCoreMsg(CoreMsg msg) {
						}
					}, new CoreData(mMainApp.appConfig),

							AppUtils.getDoEditOrderParams(mMainApp.getAppState().partner.mToken,
									orderInfo.order_id, String
											.valueOf(mMainApp.appState.lastLatLng.longitude),
									String.valueOf(mMainApp.appState.lastLatLng.latitude),
									String.valueOf(System.currentTimeMillis() / 1000), null, mMainApp.appState.getDriverGeo().mPosition,
									null, null, null, null));
				}
			}).start();

			// The screen opens right after the thread starts, without waiting for the edit request
			// to finish.
			Intent intent = new Intent(context, SelfReportNaviPreAct.class);
			intent.putExtra("order_id", orderInfo.order_id);
			context.startActivity(intent);
		}
	}
}
