/*
 * Shows the order's reserved time and parking location before the driver takes the car to the
 * park. onCreate loads the order from UnreportedOrderStore, keyed by the partner id and the order
 * id stored in SelfReportSP, and gets the input method service. It then sets up a ParkTimePicker
 * whose choices go to GotoParkTimeListener and fills a read-only time field and the location
 * label. The buttons go to GotoParkClickListener, and acquireScreenLock shows a confirmation
 * dialog with the current time and the driver's position.
 */
package com.gallano.djdriver.report.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetia.taxi.core.CoreMsgListener;
import com.gallano.djdriver.R;
import com.gallano.djdriver.activity.Main;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.order.UnreportedOrderStore;
import com.gallano.djdriver.entity.OrderInfo;
import com.gallano.djdriver.util.SelfReportSP;
import com.gallano.djdriver.util.TimeUtil;
import com.gallano.djdriver.widget.ParkTimePicker;

public class BcSelfReportReturnCarGotoParkAct extends ZsSelfReportBaseAct {

    final String tag = getClass().getSimpleName();

    private final int stateIdle = 0;
    private final int stateActive = 1;

    int pickIndex;

    private Button backButton;
    private Button reportButton;
    private TextView locationView;

    ProgressDialog progressDialog;

    MainApp mainApp;
    OrderInfo currentOrder;

    Context activityContext;

    EditText timeEdit;

    LinearLayout rootLayout;

    InputMethodManager inputManager;

    private UnreportedOrderStore dbHelper;

    private ParkTimePicker.ParkTimePickerListener parkListener = new GotoParkTimeListener(this);

    ParkTimePicker parkPicker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_bc_self_report_return_car_goto_park);
        activityContext = BcSelfReportReturnCarGotoParkAct.this;
        initContactViews();
        releaseScreenLock();
        refreshUnreadCount();
        // This runs even when refreshUnreadCount has finished the activity because no order was
        // found.
        SelfReportSP.setSelfReportState(this, 213);
        Log.e(tag, "onCreate");
    }

    private void releaseScreenLock() {
        mainApp = (MainApp) getApplication();
        dbHelper = new UnreportedOrderStore(BcSelfReportReturnCarGotoParkAct.this);
        String id = SelfReportSP.getDrivingOrderId(this);
        // Integer.valueOf throws NumberFormatException when the stored id is null or not numeric.
        int orderId = Integer.valueOf(id);
        currentOrder = dbHelper.getOrder(mainApp.getAppState().partner.mID, orderId);
        inputManager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
    }

    private void refreshUnreadCount() {
        rootLayout = (LinearLayout) findViewById(R.id.self_start_root_ll);
        // The picker and the back button are set up before the null check, so they exist even when
        // the activity finishes at once.
        parkPicker = new ParkTimePicker(this);
        parkPicker.setListener(parkListener);
        backButton = (Button) findViewById(R.id.self_start_back_btn);
        backButton.setOnClickListener(clickListener);
        if (currentOrder == null) {
            Toast.makeText(BcSelfReportReturnCarGotoParkAct.this, "请重试!", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        timeEdit = (EditText) findViewById(R.id.self_start_reserve_time_et);
        // order_start is in seconds and is scaled to milliseconds. A value of 0 or less falls back
        // to the current time, so the field is never blank.
        if (currentOrder.order_start > 0) {
            timeEdit.setText(DateFormat.format("yyyy-MM-dd kk:mm", currentOrder.order_start * 1000));
        } else {
            timeEdit.setText(DateFormat.format("yyyy-MM-dd kk:mm", System.currentTimeMillis()));
        }
        // Disabled, so the user cannot type into it.
        timeEdit.setEnabled(false);

        locationView = (TextView) findViewById(R.id.self_start_location_tv);
        // Shown as topos and order_tonum joined by a hyphen.
        locationView.setText(currentOrder.topos + "-" + currentOrder.order_tonum);
        // Making the label focusable in touch mode and requesting focus gives it the screen's
        // initial focus.
        locationView.setFocusable(true);
        locationView.setFocusableInTouchMode(true);
        locationView.requestFocus();
        locationView.requestFocusFromTouch();
        reportButton = (Button) findViewById(R.id.self_start_report_btn);
        reportButton.setOnClickListener(clickListener);

        progressDialog = new ProgressDialog(BcSelfReportReturnCarGotoParkAct.this);
        progressDialog.setMessage("正在提交，请稍等...");
        progressDialog.setCancelable(false);
    }

    Runnable reloadRunnable = new GotoParkRunnable(this);

    Handler uiHandler = new GotoParkUiHandler(this);

    private View.OnClickListener clickListener = new GotoParkClickListener(this);

    private View.OnFocusChangeListener focusListener = new GotoParkFocusListener(this);

    @Override
    public void onPause() {
        // Sets the same tab index as the return-car screen, on every pause.
        Main.currentTab = 2;
        super.onPause();
    }

    /**
     * Shows the current time and the driver's position; GotoParkConfirmListener and
     * GotoParkCancelListener handle the two buttons.
     */
    protected void acquireScreenLock() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage("现在时间是【" + TimeUtil.getCurrentDateTime() + "】，您当前位置是【"
                + mainApp.getAppState().getDriverGeo().mPosition + "】");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new GotoParkConfirmListener(this));
        builder.setNegativeButton("取消", new GotoParkCancelListener(this));
        builder.show();
    }

    CoreMsgListener coreListener = new GotoParkCoreListener(this);

    @Override
    public void onResume() {
        super.onResume();
        Log.e(tag, "onResume");
    }
}
