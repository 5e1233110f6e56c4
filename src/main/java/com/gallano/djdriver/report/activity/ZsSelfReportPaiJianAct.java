/*
 * Handles the delivery step of self-reporting. onCreate loads the order named by the stored report
 * id, wires the buttons and stores state code 104; with no order, it shows a retry toast and
 * finishes. The OK button opens a confirmation dialog whose Confirm only finishes the activity,
 * and every pause sets Main.currentTab to 2.
 */
package com.gallano.djdriver.report.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.gallano.djdriver.R;
import com.gallano.djdriver.activity.Main;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.order.UnreportedOrderStore;
import com.gallano.djdriver.entity.OrderInfo;
import com.gallano.djdriver.util.SelfReportSP;

public class ZsSelfReportPaiJianAct extends ZsSelfReportBaseAct {

    private final String tag = this.getClass().getSimpleName();
    private MainApp app;
    Context context;

    private Button backButton;
    private View okButton;
    private ProgressDialog progressDialog;
    private UnreportedOrderStore orderRepo;
    private OrderInfo currentOrder;

    /**
     * Back closes the screen; OK opens the confirmation dialog built in acquireScreenLock.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.self_start_back_btn:
                    finish();
                    break;
                case R.id.self_report_ok_btn:
                    acquireScreenLock();
                    break;
            }

        }
    };
    /**
     * Loads the order by the stored report id. currentOrder stays null when nothing is stored, and
     * refreshUnreadCount then closes the screen. A non-numeric id leaves it null too.
     */
    private void releaseScreenLock() {
        app = (MainApp) getApplication();
        orderRepo = new UnreportedOrderStore(this);
        try {
            // partner must be non-null; only a NumberFormatException is caught below.
            int mReportId = Integer.valueOf(SelfReportSP.getDrivingOrderId(this));
            currentOrder =
                    orderRepo.getOrder(app.getAppState().partner.mID, mReportId);
        } catch (NumberFormatException e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_zs_self_report_paijian);
        context = ZsSelfReportPaiJianAct.this;
        initContactViews();
        // releaseScreenLock must run first, since refreshUnreadCount decides from currentOrder
        // whether the screen stays open.
        releaseScreenLock();
        refreshUnreadCount();
        SelfReportSP.setSelfReportState(this, 104);
    }

    /**
     * Binds the buttons. Back is always wired; OK and a non-cancelable progress dialog are set up
     * only when an order was loaded, and otherwise a retry toast is shown and the screen finishes.
     */
    private void refreshUnreadCount() {
        backButton = (Button) findViewById(R.id.self_start_back_btn);
        backButton.setOnClickListener(clickListener);

        if (currentOrder == null) {
            Toast.makeText(this, "请重试!", 0).show();
            finish();
        } else {
            okButton = (Button) findViewById(R.id.self_report_ok_btn);
            okButton.setOnClickListener(clickListener);
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("正在提交，请稍等...");
            progressDialog.setCancelable(false);
        }
    }

    /**
     * Shows the delivery confirmation. Confirm finishes this activity and Cancel only closes the
     * dialog; nothing is submitted or saved here.
     */
    protected void acquireScreenLock() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确认已完成派件" );
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ZsSelfReportPaiJianAct.this.finish();
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(tag, "onResume");

    }

    @Override
    public void onPause() {
        // Main.currentTab is set to 2 on every pause, including the one before the screen
        // finishes.
        Main.currentTab = 2;
        super.onPause();
    }

}
