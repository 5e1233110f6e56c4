/*
 * Lets the driver enter the fee for the order and submit it after confirming. onCreate loads the
 * order by the id in SelfReportSP and stores state 212. If the order is found, it wires the OK
 * button and starts loadRunnable on the app executor, and that reply is checked by resultHandler.
 * The OK button parses the fee into currentOrder.totalfee, asks for confirmation and runs
 * resumeRunnable. The reply passes through coreListener to submitHandler, which hides the progress
 * dialog. A 111/111 event finishes this screen and opens BcSelfReportReturnCarNaviParkAct, while
 * anything else only shows a toast.
 */
package com.gallano.djdriver.report.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.gartetia.taxi.core.CoreMsg;
import com.gartetia.taxi.core.CoreMsgListener;
import com.gallano.djdriver.R;
import com.gallano.djdriver.activity.Main;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.entity.OrderInfo;
import com.gallano.djdriver.ui.TitleBarUtil;
import com.gallano.djdriver.util.SelfReportSP;

//确认用车费用
public class BcSelfReportReturnCarReportAct extends ZsSelfReportBaseAct {
	final String tag = getClass().getSimpleName();

	private final int MSG_NONE = 0, MSG_NEXT = 1, MSG_SUBMIT_RESULT = 4, MSG_LOAD_RESULT = 5;

	private View okButton;
	private EditText costInput;
	ProgressDialog progressDialog;
	Context activityContext;
	com.gallano.djdriver.order.UnreportedOrderStore dbHelper;
	MainApp mainApp;
	OrderInfo currentOrder;
	com.gallano.djdriver.dao.CarDbHelper orderDao;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_bc_self_report_return_car_report);
		activityContext = this;
		initContactViews();
		// Despite its name, this loads the order and the two stores. It must run before
		// refreshUnreadCount, which checks currentOrder.
		releaseScreenLock();
		refreshUnreadCount();

		SelfReportSP.setSelfReportState(activityContext, 212);
	}
	
	private void releaseScreenLock() {
		mainApp = (MainApp) getApplication();
		orderDao = new com.gallano.djdriver.dao.CarDbHelper(this);
		dbHelper = new com.gallano.djdriver.order.UnreportedOrderStore(this);
		int orderId = Integer.valueOf(SelfReportSP.getDrivingOrderId(activityContext));
		currentOrder = dbHelper.getOrder(mainApp.getAppState().partner.mID, orderId);
	}
	private void refreshUnreadCount() {
		if (currentOrder == null) {
			Toast.makeText(activityContext, "请重试!", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			okButton = (Button) findViewById(R.id.self_report_ok_btn);
			okButton.setOnClickListener(clickListener);
			
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("正在提交，请稍等...");
			// The progress dialog cannot be dismissed by the driver. Only submitHandler hides it.
			progressDialog.setCancelable(false);

	        TitleBarUtil.initTitle(BcSelfReportReturnCarReportAct.this, findViewById(R.id.title_all),
	        		"完善信息", 3);

	        costInput = (EditText) findViewById(R.id.self_check_cost_origin2_et);

			// This load starts only when the order exists. On a missing order the screen finishes
			// first.
			mainApp.appState.executor.execute(loadRunnable);
		}
	}
	private View.OnClickListener clickListener = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.self_report_ok_btn:
					acquireScreenLock();
					break;
				default:
					break;
			}
		}
	};
	
	protected void acquireScreenLock() {
		// An empty field submits a fee of 0. For example, "12.5" becomes 12.5, while "abc" shows a
		// toast and returns before any dialog opens.
		if (costInput.getText().toString() == null || costInput.getText().toString().length() == 0) {
			currentOrder.totalfee = 0;
		} else {
			// Text that is not a number asks the driver to correct the fee.
			try {
				currentOrder.totalfee = Double.parseDouble(costInput.getText().toString());
			} catch (NumberFormatException e) {
				Toast.makeText(activityContext, "请输入正确的费用", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// The fee is already stored on currentOrder at this point, so cancelling the dialog keeps
		// the parsed value in memory.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认提交");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				progressDialog.show();
		    	mainApp.appState.executor.execute(resumeRunnable);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}
	
	Runnable resumeRunnable = new Runnable() {
		public void run() {
			// Both failure paths post MSG_FAIL to the inherited reportHandler. The progress dialog
			// shown before this call stays open in that case.
			if (server.ServerInit(activityContext)) {
				if (!server.request(BcSelfReportReturnCarReportAct.this, coreListener)) {
					reportHandler.obtainMessage(MSG_FAIL).sendToTarget();
				}
			}else{
				reportHandler.obtainMessage(MSG_FAIL).sendToTarget();
			}
		}
	};
	
	CoreMsgListener coreListener = new CoreMsgListener() {
		public void onCoreMsg(CoreMsg msg) {
			Message msg2 = new Message();
			msg2.what = MSG_SUBMIT_RESULT;
        	msg2.obj = msg;
        	// Every event, of any type, goes to submitHandler, and the event is checked there.
        	submitHandler.sendMessage(msg2);
		}
	};
	
	Handler submitHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_SUBMIT_RESULT:
					// hide keeps the dialog instance, so the next confirmation can show it again.
					progressDialog.hide();
					CoreMsg msgCore = msg.obj == null ? null : (CoreMsg)(msg.obj);
					if (msgCore != null && msgCore.mEventType == 111 
							&& msgCore.mEventCode == 111) {
				        Toast.makeText(activityContext, "验签并保存成功", Toast.LENGTH_LONG).show();

						// finish only schedules this screen's end, so the following startActivity
						// still runs.
						finish();
						Intent intent = new Intent(BcSelfReportReturnCarReportAct.this,
								BcSelfReportReturnCarNaviParkAct.class);
						startActivity(intent);
						return;
					} else {
				        // Any reply other than 111/111, including a null one, ends here with a
				        // toast and no retry.
				        Toast.makeText(activityContext, "网络异常导致验签失败！", Toast.LENGTH_LONG).show();
						return;
					}
				case MSG_LOAD_RESULT:
					
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	private Runnable loadRunnable = new Runnable() {
		public void run() {
			if (server.ServerInit(activityContext)) {
				server.requestWithView(getWindow().getDecorView(), 
						BcSelfReportReturnCarReportAct.this, coreListener2);
			}
		}
	};

	CoreMsgListener coreListener2 = new CoreMsgListener() {
		public void onCoreMsg(CoreMsg msg) {
			Message msg2 = new Message();
			msg2.what = MSG_LOAD_RESULT;
        	msg2.obj = msg;
        	resultHandler.sendMessage(msg2);
		}
	};
	
	Handler resultHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg != null && msg.obj != null) {
				CoreMsg msgCore = (CoreMsg)(msg.obj);
				// A 478 event with code 200 needs nothing more. Any other 478 code goes to
				// makeSrvError, and any other event type posts MSG_FAIL. A null message or object
				// is ignored.
				if (msgCore.mEventType == 478
					&& msgCore.mEventCode == 200) {
					// success needs no further action
				}else if (msgCore.mEventType == 478) {
					makeSrvError(msgCore.mEventCode);
				}else {
					reportHandler.obtainMessage(MSG_FAIL).sendToTarget();
				}
			}
		}
	};
	
    @Override
    public void onResume() {
        super.onResume();
		Log.e(tag, "onResume");
    }
    
    @Override
    public void onPause() {
    	// Main.currentTab is set each time this screen pauses, not only when it closes.
    	Main.currentTab = 2;
    	super.onPause();
    }
}
