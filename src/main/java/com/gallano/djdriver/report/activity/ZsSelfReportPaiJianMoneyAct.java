package com.gallano.djdriver.report.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.gallano.djdriver.R;
import com.gallano.djdriver.activity.Main;
import com.gallano.djdriver.util.SelfReportSP;

/**
 * Fee step of the courier (Zs) flow, opened by ZsSelfReportPaiJianNaviAct once the order is
 * delivered. It shows the amount the order asks for; confirming ends the report flow (step 0).
 */
public class ZsSelfReportPaiJianMoneyAct extends ZsSelfReportBaseAct {

	private final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.self_start_back_btn) {
				finish();
			} else if (v.getId() == R.id.self_report_ok_btn) {
				confirmMoney();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_zs_self_report_paijian_money);
		findViewById(R.id.self_start_back_btn).setOnClickListener(clickListener);
		// The base class has already finished the screen when the order could not be loaded.
		if (order == null) {
			return;
		}
		initContactViews();
		((TextView) findViewById(R.id.zs_money_order)).setText("订单号：" + order.order_id);
		((TextView) findViewById(R.id.zs_money_total)).setText("应收：" + order.need_paymoney + "元");
		if (!TextUtils.isEmpty(order.need_paydesc)) {
			((TextView) findViewById(R.id.zs_money_desc)).setText(order.need_paydesc);
		}
		findViewById(R.id.self_report_ok_btn).setOnClickListener(clickListener);
	}

	protected void confirmMoney() {
		new AlertDialog.Builder(this).setTitle("提示").setMessage("确认已收款")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						SelfReportSP.setSelfReportState(ZsSelfReportPaiJianMoneyAct.this, 0);
						finish();
					}
				}).setNegativeButton("取消", null).show();
	}

	@Override
	public void onPause() {
		// As in the other Zs steps: the Main screen opens on tab 2 when shown again.
		Main.currentTab = 2;
		super.onPause();
	}
}
