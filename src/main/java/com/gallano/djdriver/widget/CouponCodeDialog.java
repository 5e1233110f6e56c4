/*
 * Dialog that collects a coupon code and hands it, with the order id given at construction, to
 * whichever screen object was passed as target. onCreate binds the input and both buttons. Cancel
 * only dismisses. Confirm rejects an empty code with a toast and otherwise calls one method on the
 * target, chosen by its runtime type, before dismissing.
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
import com.gallano.djdriver.activity.OrderDetailAct;
import com.gallano.djdriver.fragment.UrptOrderFragment;
import com.gallano.djdriver.report.activity.SelfReportCheckOutAct;
import com.gallano.djdriver.report.activity.SelfReportCostAct;

public class CouponCodeDialog extends Dialog {
	
	private EditText codeEdit ;
	private Button cancelButton ;
	private Button confirmButton ;
	Context context ;
	/**
	 * Held as Object so one dialog can serve several screens; confirm checks it against four types
	 * in turn, and a target of any other type receives nothing although the dialog still closes.
	 */
	private Object target ;
	private String orderId ;
	public CouponCodeDialog(Context context,int theme,Object target,String orderId){
		super(context,theme) ;
		this.context = context ;
		this.target = target ;
		this.orderId = orderId ;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_coupon_code);
		//获取组件的引用
		codeEdit = (EditText)findViewById(R.id.coupon_edit) ;
		cancelButton = (Button)findViewById(R.id.cancel_button) ;
		confirmButton = (Button) findViewById(R.id.close_button) ;
		//设置事件监听器
		cancelButton.setOnClickListener(cancelListener);
		confirmButton.setOnClickListener(confirmListener);
		
	}
	
	//取消按钮
	private View.OnClickListener cancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			//关闭对话框
			CouponCodeDialog.this.dismiss() ;
		}
	};
	
	//确定使用
	private View.OnClickListener confirmListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String code = codeEdit.getText().toString() ;
			// TextUtils.isEmpty only catches an empty string, so a code made of spaces is passed
			// on; on an empty code the dialog stays open for another try.
			if(TextUtils.isEmpty(code)){
				//显示友好的提示
				Toast.makeText(context, "券号码不能为空！", Toast.LENGTH_SHORT).show();
			}else{
				if(target instanceof UrptOrderFragment){
					((UrptOrderFragment)target).submitOrderAction(orderId,code) ;
				}else if(target instanceof SelfReportCheckOutAct){
					((SelfReportCheckOutAct)target).requestPaymentStatus(orderId, code) ;
				}else if(target instanceof SelfReportCostAct){
					((SelfReportCostAct)target).sendPaymentRequest(orderId, code) ;
				}else if(target instanceof OrderDetailAct){
					((OrderDetailAct)target).requestCancelOrder(orderId, code) ;
				}
				//关闭对话框
				CouponCodeDialog.this.dismiss() ;
			}
		}
	};



}
