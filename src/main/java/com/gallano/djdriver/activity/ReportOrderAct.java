/*
 * Takes an order number and, when it matches an unreported order of the current partner in
 * UnreportedOrderStore, opens OrderReport with that order's order_id. A second view opens
 * OrderAdd, and back navigation returns to Main4Act after setting appState.backFromReport. On each
 * resume, a true closeReportOrder flag is cleared and the screen closes.
 */
package com.gallano.djdriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.gallano.djdriver.R;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.order.UnreportedOrderStore;
import com.gallano.djdriver.cui.Main4Act;
import com.gallano.djdriver.entity.OrderInfo;
import com.gallano.djdriver.selfcheck.ViewStateHelper;

public class ReportOrderAct extends Root implements View.OnClickListener{
	
	private Button queryButton;
	private EditText orderIdEdit;
	private MainApp app;
	private OrderInfo order;
	private UnreportedOrderStore store;
	
	/**
	 * 返回主页面
	 */
	private void backToMain(){
		// Set on the shared app state before Main4Act is started.
		app.appState.backFromReport = true;
		Intent intent = new Intent(this, Main4Act.class);
		// CLEAR_TOP with SINGLE_TOP brings back an existing Main4Act and removes activities
		// stacked above it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		startActivity(intent);
		finish();
	}
	
	/**
	 * 打开补单页面
	 */
	private void openOrderAdd(){
		Intent intent = new Intent(ReportOrderAct.this, OrderAdd.class);
		// Passes the value 2 under "type" to OrderAdd.
		intent.putExtra("type", 2);
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reportorder);
		orderIdEdit = (EditText)findViewById(R.id.id_edit);
		queryButton = (Button)findViewById(R.id.button_query);
		queryButton.setOnClickListener(this);
		
		app = (MainApp) getApplication();
		
		ViewStateHelper.showRetryButton(this,
                findViewById(R.id.entrancebuttons_easyloc), "手动报单",3);
		// This view is handled in onClick and leads to openOrderAdd.
		findViewById(R.id.location_videoclip).setOnClickListener(this);
		
	}
	
	 @Override
	    public void onResume() {
	        
	        super.onResume();
	        // Cleared before finishing so the flag closes the screen only once.
	        if (((MainApp)getApplication()).appState.closeReportOrder) {
	            ((MainApp)getApplication()).appState.closeReportOrder = false;
	            finish();
	        }
	    }
	 
	@Override
	public void onBackPressed() {
			// backToMain already starts Main4Act and finishes; the super call then runs default
			// back handling on an activity that is already finishing.
			backToMain();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_query:
			 {
				 String id = orderIdEdit.getText().toString();
				 // Empty input and input with any non-digit, e.g. "12a", are both rejected before
				 // the store is opened.
				 if (TextUtils.isEmpty(id)) {
					 Toast.makeText(this, "请输入订单号", Toast.LENGTH_SHORT).show();
					 return;
				 }
				 if (!TextUtils.isDigitsOnly(id)) {
					 Toast.makeText(this, "订单号错误", Toast.LENGTH_SHORT).show();
					 return;
				 }
				 store = new UnreportedOrderStore(this);
				 // The lookup is scoped to the current partner's mID, so another partner's order
				 // number gives null and the same error toast.
				 order = store.getOrderByNo(app.getAppState().partner.mID, id);
				 if (order == null) {
					 Toast.makeText(this, "订单号错误", Toast.LENGTH_SHORT).show();
					 orderIdEdit.requestFocus();
					 return;
				 }
				Intent intent = new Intent(ReportOrderAct.this,OrderReport.class);
				intent.putExtra("order_id", order.order_id);
				startActivity(intent);
			}
			break;
			case R.id.btn_back:
				{
					backToMain();
				}
				break;
		case R.id.location_videoclip:
		{
			openOrderAdd();
		}
		break;
		default:
			break;
		}
	}
}
