/*
 * Runs the customer-signature step of the self-report flow. It records self-report state 203,
 * loads the order from UnreportedOrderStore, and offers a signature pad with buttons to clear it,
 * read the service agreement and confirm. Confirming the signature disables the re-sign button and
 * runs a one-second wait on appState.executor; after that, handler re-enables the button and
 * closes the screen. A separate listener turns any core message with event code 200 into a dialog,
 * shown through refreshHandler, that says the order is already completed and closes the screen
 * once it is acknowledged.
 */
package com.gallano.djdriver.report.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.gartetia.taxi.core.CoreMsgListener;
import com.gartetia.taxi.core.CoreMsg;
import com.gallano.djdriver.R;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.order.UnreportedOrderStore;
import com.gallano.djdriver.entity.OrderInfo;
import com.gallano.djdriver.sign.SignaturePad;
import com.gallano.djdriver.util.SelfReportSP;

/**
 * 签名页面
 */
public class BcSelfReportGetCarSignAct extends SelfReportBaseAct {

	SignaturePad signPad;
	private View reSignBtn;
	private TextView agreementView;
	private View startBtn;
	MainApp app;
	private UnreportedOrderStore orderDao;
	OrderInfo order;
	/**
	 * Message codes for handler. agreementTask sends the literal 1, which must stay equal to
	 * actionRetry.
	 */
	private final int actionStart = 0, actionRetry = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_bc_self_report_get_car_sign);
		app = (MainApp) getApplication();
		orderDao = new UnreportedOrderStore(this);
		// Unlike the other steps this reads the order straight from OrderDao for the current
		// driver id; a non-numeric stored id leaves order null.
		try {
			int order_id = Integer.valueOf(SelfReportSP.getDrivingOrderId(context));
			order = orderDao.getOrder(app.getAppState().partner.mID, order_id);
		} catch (NumberFormatException e) {
		}
		// Recorded after the order lookup whether or not that lookup found an order.
		SelfReportSP.setSelfReportState(context, 203);
		reSignBtn = findViewById(R.id.self_sign_re_sign);
		reSignBtn.setOnClickListener(clickListener);
		signPad = (SignaturePad) findViewById(R.id.self_sign_sign_pad);
		agreementView = (TextView) findViewById(R.id.self_sign_agreement);
		agreementView.setPaintFlags(agreementView.getPaintFlags()
				| Paint.UNDERLINE_TEXT_FLAG);
		agreementView.setOnClickListener(clickListener);
		startBtn = findViewById(R.id.self_sign_start);
		startBtn.setOnClickListener(clickListener);
	}

	/**
	 * Re-sign clears the pad, the underlined agreement link opens the agreement dialog, and the
	 * start button asks for signature confirmation; any other id is ignored.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.self_sign_re_sign:
				signPad.clear();
				break;
			case R.id.self_sign_agreement:
				showAgreement();
				break;
			case R.id.self_sign_start:
				showSignConfirm();
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Runs on appState.executor, so the one-second sleep blocks a pool thread rather than the UI.
	 * If the sleep is interrupted it still sends the message, so the screen closes early instead
	 * of waiting.
	 */
	Runnable agreementTask = new Runnable() {
		@Override
		public void run() {
			try {
				Thread.sleep(1000l);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			handler.sendEmptyMessage(1);
		}
	};

	/**
	 * Created on the main thread with the activity, so both cases may touch views. actionStart
	 * locks the re-sign button while agreementTask waits, and actionRetry unlocks it and closes
	 * the screen.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case actionStart:
				reSignBtn.setEnabled(false);
				app.appState.executor.execute(agreementTask);
				break;
			case actionRetry:
				reSignBtn.setEnabled(true);
				finish();
				break;
			}
		}

	};

	/**
	 * 服务单已完成提示
	 */
	Runnable showDialogTask = new Runnable() {
		@Override
		public void run() {
			AlertDialog.Builder builder = new AlertDialog.Builder(BcSelfReportGetCarSignAct.this);
			builder.setMessage("该代驾服务单已经由司机端完成");
			builder.setTitle("提示");
			// Acknowledging closes the dialog first and then the activity.
			builder.setPositiveButton("知道",
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							BcSelfReportGetCarSignAct.this.finish();
						}

					});
			builder.show();
		}
	};

	/**
	 * Reacts to event code 200 of any event type without looking at the payload, and never touches
	 * views itself; it only signals refreshHandler.
	 */
	CoreMsgListener coreListener = new CoreMsgListener() {
		@Override
		public void onCoreMsg(CoreMsg msg) {
			if (msg.mEventCode == 200) {
				refreshHandler.sendEmptyMessage(0);
			}
		}
	};

	/**
	 * Any message, whatever its what value, runs showDialogTask directly on this handler's thread.
	 * That is the main thread, so the dialog is built there rather than on the thread that
	 * delivered the core message.
	 */
	final Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			showDialogTask.run();
		}
	};

	/**
	 * 签字确认对话框
	 */
	protected void showSignConfirm() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("签字是否清晰？不允许代签，一经发现从严处理。");
		builder.setTitle("客户签字");
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The start is routed through handler rather than done inline, so the
						// button lock and the background wait always begin from handleMessage.
						handler.obtainMessage(actionStart).sendToTarget();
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
	 * 显示协议信息
	 */
	protected void showAgreement() {
		// The agreement text comes from the bundled asset xieyi.html. Setting a plain
		// WebViewClient keeps followed links inside this WebView instead of handing them to
		// another app.
		WebView webView = new WebView(this);
		webView.loadUrl("file:///android_asset/xieyi.html");
		webView.setWebViewClient(new WebViewClient() {
		});

		ContextThemeWrapper dialogTheme;
		// Holo themes exist from API 11, so older devices fall back to a light theme without a
		// title bar.
		if (Build.VERSION.SDK_INT >= 11) {
			dialogTheme = new ContextThemeWrapper(this,
					android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		} else {
			dialogTheme = new ContextThemeWrapper(this,
					android.R.style.Theme_Light_NoTitleBar);
		}

		Dialog dialog = new AlertDialog.Builder(dialogTheme)
				.setTitle(MainApp.appName + "驾服务协议").setView(webView)
				.setNegativeButton("我已认真阅读，并同意该协议",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
		// Not cancelable, so back presses and outside taps do not close it; only the agree button
		// does.
		dialog.setCancelable(false);
		dialog.show();
	}

}
