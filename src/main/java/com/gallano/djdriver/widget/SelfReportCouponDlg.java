/*
 * A dialog for entering a coupon code. On OK it rejects an empty code, otherwise it passes the
 * order id and code to the caller held in obj (UrptOrderFragment, SelfReportCheckOutAct or
 * SelfReportCostAct) and closes. Cancel just closes.
 */
package com.gallano.djdriver.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.gallano.djdriver.R;
import com.gallano.djdriver.fragment.UrptOrderFragment;
import com.gallano.djdriver.report.activity.SelfReportCheckOutAct;
import com.gallano.djdriver.report.activity.SelfReportCostAct;

public class SelfReportCouponDlg extends Dialog {


	private EditText couponEt;
	private Button cancelBtn;
	private Button okBtn;


	Context context;
	private String orderId;
	/**
	 * The caller to route the code to; its runtime type picks the method, and any other type makes
	 * OK dismiss without any call.
	 */
	private Object obj;
	public SelfReportCouponDlg(Context context, int theme,Object obj,String orderId) {
		super(context, theme);
		this.context = context;
		this.obj = obj;
		this.orderId = orderId;
	}
	/**
	 * Leaves context, obj and orderId null, so a non-empty code only dismisses, since null fails
	 * every instanceof check.
	 */
	public SelfReportCouponDlg(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dlg_self_report_yhj);

		couponEt = (EditText) findViewById(R.id.coupon_et);

		cancelBtn = (Button) findViewById(R.id.cancel_btn);
		cancelBtn.setOnClickListener(mCancelBtnOnClickListener);
		okBtn = (Button) findViewById(R.id.ok_btn);
		okBtn.setOnClickListener(mOkBtnOnClickListener);
	}

	private View.OnClickListener mCancelBtnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {

			dismiss();
		}
	};

	private View.OnClickListener mOkBtnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			String coupon = couponEt.getText().toString();
			// An empty code shows the toast and keeps the dialog open.
			if(TextUtils.isEmpty(coupon)){
				Toast.makeText(context,"券号码不能为空！", Toast.LENGTH_SHORT).show();
			}else{
				if(obj instanceof UrptOrderFragment){
					((UrptOrderFragment)obj).submitOrderAction(orderId, coupon); 
				}else if(obj instanceof SelfReportCheckOutAct){
					((SelfReportCheckOutAct)obj).requestPaymentStatus(orderId, coupon); 
				}else if(obj instanceof SelfReportCostAct){
					((SelfReportCostAct)obj).sendPaymentRequest(orderId, coupon); 
				}
				// Dismissed after routing, whichever branch matched.
				dismiss();
			}
		}
	};
}
