package com.gallano.djdriver.report.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gartetia.taxi.core.djentity.CECostPrice;
import com.gallano.djdriver.R;
import com.gallano.djdriver.activity.Root;
import com.gallano.djdriver.entity.OrderInfo;

import org.json.JSONObject;

/**
 * Waits for the customer's payment of a valet-parking bill (opened from BcSelfReportCostAct with
 * the Serializable extras "order" and "cost" and the boolean "delayFlag"). It shows the order and
 * the total, and the result of the "user_pay_action" broadcast when the payment is reported.
 */
public class PaymentConfirmingAct extends Root {

	private TextView statusView;
	private PayResultReceiver payReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_payment_confirming);

		OrderInfo order = (OrderInfo) getIntent().getSerializableExtra("order");
		CECostPrice cost = (CECostPrice) getIntent().getSerializableExtra("cost");
		boolean delayFlag = getIntent().getBooleanExtra("delayFlag", false);

		((TextView) findViewById(R.id.payment_confirming_order)).setText(
				order == null ? "" : "订单号：" + order.order_id);
		((TextView) findViewById(R.id.payment_confirming_total)).setText(
				cost == null ? "" : "应收：" + cost.mTotal + "元");
		statusView = (TextView) findViewById(R.id.payment_confirming_status);
		statusView.setText(delayFlag ? "稍后支付" : "等待客户支付...");

		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		findViewById(R.id.payment_confirming_back).setOnClickListener(clickListener);
		findViewById(R.id.payment_confirming_done).setOnClickListener(clickListener);

		payReceiver = new PayResultReceiver();
		registerReceiver(payReceiver, new IntentFilter("user_pay_action"));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(payReceiver);
		super.onDestroy();
	}

	/** The broadcast's "data" extra is the pay result JSON; its "msg" is shown. */
	class PayResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				statusView.setText(new JSONObject(intent.getStringExtra("data")).getString("msg"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
