/*
 * Lets the driver confirm that the car has been returned. onCreate loads the current order from
 * UnreportedOrderStore, keyed by the partner id and the order id stored in SelfReportSP. It then
 * wires the buttons, shows the pickup password and the plate and car of the inherited order, and
 * starts loadRunnable on the app executor. Loading, submission and the dialog buttons are handled
 * by the separate listener, runnable and handler objects held in fields; acquireScreenLock shows
 * the confirmation dialog.
 */
package com.gallano.djdriver.report.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetia.taxi.core.CoreMsgListener;
import com.gallano.djdriver.R;
import com.gallano.djdriver.activity.Main;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.dao.CarDbHelper;
import com.gallano.djdriver.order.UnreportedOrderStore;
import com.gallano.djdriver.entity.OrderInfo;
import com.gallano.djdriver.util.SelfReportSP;

public class BcSelfReportReturnCarAct extends ZsSelfReportBaseAct {

    final String tag = getClass().getSimpleName();

    private final int stateIdle = 0;
    private final int stateLoading = 1;
    private final int stateReturned = 4;
    private final int stateSubmitted = 5;

    private Button backButton;
    private View reportButton;

    ProgressDialog progressDialog;

    MainApp mainApp;
    OrderInfo currentOrder;

    Context activityContext;

    private UnreportedOrderStore dbHelper;
    CarDbHelper carDbHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_bc_self_report_return_car);
        activityContext = BcSelfReportReturnCarAct.this;
        initContactViews();
        // Despite its name, this loads the current order from the local database; it must run
        // before refreshUnreadCount, which needs currentOrder.
        releaseScreenLock();
        refreshUnreadCount();
        // This still runs when refreshUnreadCount has called finish(), because finish does not end
        // onCreate.
        SelfReportSP.setSelfReportState(this, 209);
    }

    private void releaseScreenLock() {
        mainApp = (MainApp) getApplication();
        carDbHelper = new CarDbHelper(BcSelfReportReturnCarAct.this);
        dbHelper = new UnreportedOrderStore(BcSelfReportReturnCarAct.this);
        String id = SelfReportSP.getDrivingOrderId(this);
        // Integer.valueOf throws NumberFormatException when the stored id is null or not numeric.
        int orderId = Integer.valueOf(id);
        currentOrder = dbHelper.getOrder(mainApp.getAppState().partner.mID, orderId);
    }

    private void refreshUnreadCount() {
        backButton = (Button) findViewById(R.id.self_start_back_btn);
        // The back button is wired before the null check, while everything after the check needs a
        // loaded order.
        backButton.setOnClickListener(clickListener);

        if (currentOrder == null) {
            Toast.makeText(BcSelfReportReturnCarAct.this, "请重试!", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        reportButton = (Button) findViewById(R.id.self_report_ok_btn);
        reportButton.setOnClickListener(clickListener);

        TextView qujianCode = (TextView) findViewById(R.id.qujian_code_v);
        // Reads the inherited order field, not currentOrder, so that field must already be filled.
        qujianCode.setText("取车密码:" + order.password);
        TextView plateNo = (TextView) findViewById(R.id.plate_no_v);
        plateNo.setText(order.user_plateno + " " + order.car);


        progressDialog = new ProgressDialog(BcSelfReportReturnCarAct.this);
        progressDialog.setMessage("正在提交，请稍等...");
        // The dialog cannot be cancelled, so the user cannot dismiss it while a submission is in
        // progress.
        progressDialog.setCancelable(false);

        // Runs on the app executor, off the main thread.
        mainApp.appState.executor.execute(loadRunnable);

    }

    private Runnable loadRunnable = new ReturnCarLoadRunnable(this);

    CoreMsgListener coreListener = new ReturnCarCoreListener(this);

    Handler uiHandler = new ReturnCarUiHandler(this);

    Runnable submitRunnable = new ReturnCarSubmitRunnable(this);

    CoreMsgListener submitListener = new ReturnCarSubmitListener(this);

    Handler submitHandler = new ReturnCarSubmitHandler(this);

    private View.OnClickListener clickListener = new ReturnCarClickListener(this);

    @Override
    public void onPause() {
        // This runs on every pause, including when the activity only goes to the background.
        Main.currentTab = 2;
        super.onPause();
    }

    /**
     * Asks the driver to confirm the return; ReturnCarConfirmListener and ReturnCarCancelListener
     * handle the two buttons.
     */
    protected void acquireScreenLock() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage("确认已还车");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new ReturnCarConfirmListener(this));
        builder.setNegativeButton("取消", new ReturnCarCancelListener(this));
        builder.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(tag, "onResume");
    }
}
