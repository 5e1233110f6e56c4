/*
 * Collects the customer's signature before the fee screen. onCreate loads the order by the id in
 * SelfReportSP, stores state 211 and wires three controls. The re-sign control clears the pad, the
 * underlined agreement text opens a dialog with a bundled HTML agreement, and the start control
 * asks for confirmation. On confirmation, a signed pad closes this screen and opens
 * BcSelfReportReturnCarReportAct. The runnables, listener and handlers declared here only pass
 * messages on to handlers that call super.
 */
package com.gallano.djdriver.report.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.Toast;

import com.gartetia.taxi.core.CoreMsg;
import com.gartetia.taxi.core.CoreMsgListener;
import com.gallano.djdriver.R;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.entity.OrderInfo;
import com.gallano.djdriver.sign.SignaturePad;
import com.gallano.djdriver.util.SelfReportSP;

public class BcSelfReportReturnCarSignAct extends SelfReportBaseAct {
	
	private final int MSG_NONE = 0, MSG_NEXT = 1;
	
	private View reSignButton;
	private TextView agreementText;
	private View startButton;
	SignaturePad signaturePad;
	private com.gallano.djdriver.order.UnreportedOrderStore dbHelper;
	MainApp app;
	OrderInfo order;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.act_bc_self_report_return_car_sign);
		
		app = (MainApp)getApplication();
		dbHelper = new com.gallano.djdriver.order.UnreportedOrderStore(this);
		// context is inherited. The stored id must be numeric text, or Integer.valueOf throws.
		int orderId = Integer.valueOf(SelfReportSP.getDrivingOrderId(context));
		order = dbHelper.getOrder(app.getAppState().partner.mID, orderId);

		SelfReportSP.setSelfReportState(context, 211);

		reSignButton = findViewById(R.id.self_sign_re_sign);
		reSignButton.setOnClickListener(clickListener);
		signaturePad = (SignaturePad) findViewById(R.id.self_sign_sign_pad);
		agreementText = (TextView) findViewById(R.id.self_sign_agreement);
		// The underline is added to the existing paint flags with OR, so the flags already set are
		// kept.
		agreementText.setPaintFlags(agreementText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		agreementText.setOnClickListener(clickListener);
		startButton = findViewById(R.id.self_sign_start);
		startButton.setOnClickListener(clickListener);
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.self_sign_re_sign:
					signaturePad.clear();
					break;
				case R.id.self_sign_agreement:
					releaseScreenLock();
					break;
				case R.id.self_sign_start:
					acquireScreenLock();
					break;
				default:
					break;
			}
		}
	};

	Runnable nextRunnable = new Runnable() {
		public void run() {
			// The message goes to nextHandler, which passes it only to super.
			nextHandler.obtainMessage(MSG_NEXT).sendToTarget();
		}
	};

	Handler nextHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	Runnable loadRunnable = new Runnable() {
		public void run() {
			loadHandler.obtainMessage(MSG_NONE).sendToTarget();
		}
	};

	CoreMsgListener coreListener = new CoreMsgListener() {
		public void onCoreMsg(CoreMsg msg) {
			// The CoreMsg rides along as obj, but loadHandler does not read it.
			loadHandler.obtainMessage(MSG_NEXT, msg).sendToTarget();
		}
	};

	Handler loadHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

    protected void acquireScreenLock() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage("签字是否清晰？不允许代签，一经发现从严处理。");
    	builder.setTitle("客户签字");
    	builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
				// The pad is checked when the driver confirms. If it is unsigned, the dialog still
				// closes, and the driver must sign and tap again.
				if (signaturePad.isSigned()) {
					Intent intent = new Intent(BcSelfReportReturnCarSignAct.this,
							BcSelfReportReturnCarReportAct.class);
					// This screen is finished before the fee screen starts, so going back does not
					// return to the signature pad.
					finish();
					startActivity(intent);
				} else {
					Toast.makeText(context, "抱歉，您未签字", Toast.LENGTH_SHORT).show();
				}
    		}
    	});
    	builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    		}
    	});
    	builder.show();
    }

    protected void releaseScreenLock() {
    	WebView wv = new WebView(this);
        wv.loadUrl("file:///android_asset/xieyi.html");
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link in the same view and returning true keeps navigation inside
                // this WebView.
                view.loadUrl(url);
                return true;
            }
        });
    	Context wrapper;
    	// API 11 and later get a Holo light dialog theme. Older versions fall back to the light
    	// no-title theme.
    	if (Build.VERSION.SDK_INT >= 11) {
    		wrapper = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
    	} else {
    		wrapper = new ContextThemeWrapper(this, android.R.style.Theme_Light_NoTitleBar);
    	}
    	Dialog alertDialog = new AlertDialog.Builder(wrapper)
	        .setTitle(MainApp.appName + "服务协议")
	        .setView(wv)
	        .setNegativeButton("我已认真阅读，并同意该协议", new DialogInterface.OnClickListener() {
	            // The empty listener still closes the dialog, because AlertDialog buttons close it
	            // after their callback runs.
	            public void onClick(DialogInterface dialog, int whichButton) {
	            }
	        }).create();
        // With cancelling off, back and outside taps do not close the dialog, so the agreement
        // button is the only way out.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }
}
