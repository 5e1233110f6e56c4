/*
 * Shows the stored order's reserved time and start location for a start report, and sends the
 * report after the driver confirms. onCreate runs the base setup, inflates the layout, wires the
 * contact bar and loads currentOrder. It always calls initViews, which closes the screen with a
 * retry toast when no order was found. The report button opens the confirm dialog only while no
 * progress dialog is showing. The picker's positive callback hands reportRunnable to the app-wide
 * executor. Package-private fields such as reportHandler, progressDialog and stateFlag are visible
 * to the helper classes constructed with this in the same package.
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

public class BcSelfReportStartAct extends ZsSelfReportBaseAct {
    private final int stateIdle = 0;
    private final int stateReported = 1;

    Runnable reportRunnable = new SelfReportStartRunnable(this);
    Context activityContext;
    MainApp mainApp;
    OrderInfo currentOrder;
    private UnreportedOrderStore localOrderDao;
    InputMethodManager inputMethodManager;

    Handler reportHandler = new SelfReportStartHandler(this);

    CoreMsgListener reportCoreListener = new SelfReportStartCoreListener(this);

    private Button backButton;
    LinearLayout rootLayout;
    EditText reserveTimeInput;
    private TextView startLocationView;
    ParkTimePicker slideView;
    private Button reportButton;
    ProgressDialog progressDialog;
    int stateFlag;

    final String tag = getClass().getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initContactViews, which finds its views with findViewById
        // and reads the order and context that super.onCreate filled in.
        setContentView(R.layout.act_bc_self_report_start);

        activityContext = this;
        initContactViews();
        loadOrder();

        initViews();
        // State value 200 is written even when initViews has just called finish for a missing
        // order, because finish does not stop the rest of onCreate.
        SelfReportSP.setSelfReportState(this, 200);
        Log.e(tag, "onCreate");
    }

    private void loadOrder() {
        mainApp = (MainApp) getApplication();
        localOrderDao = new UnreportedOrderStore(this);
        // When the saved order id is not a number, currentOrder stays null and initViews shows
        // the retry toast.
        try {
            final int orderId = Integer.valueOf(SelfReportSP.getDrivingOrderId(this));
            // The order is looked up by the partner id from app state and the saved driving order
            // id, the same key the base class uses.
            currentOrder = localOrderDao.getOrder(mainApp.getAppState().partner.mID, orderId);
        } catch (NumberFormatException e) {
            currentOrder = null;
        }

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Reporting needs progressDialog, which initViews creates only when an order exists.
            // It is skipped while that dialog shows, so repeated taps during a submission do
            // nothing.
            if (v == reportButton && progressDialog != null && !progressDialog.isShowing()) {
                showReportConfirmDialog();
            } else if (v == backButton) {
                finish();
            }
        }
    };

    private ParkTimePicker.ParkTimePickerListener slideListener = new ParkTimePicker.ParkTimePickerListener() {
        @Override
        public void onPositiveClicked() {
            // The report work is queued on the app's shared executor instead of running on the
            // main thread.
            mainApp.getAppState().executor.execute(reportRunnable);
        }

        @Override
        public void onNegativeClicked() {
        }
    };

    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (inputMethodManager != null && reserveTimeInput.getWindowToken() != null) {
                inputMethodManager.hideSoftInputFromWindow(reserveTimeInput.getWindowToken(), 0);
            }
        }
    };

    private void initViews() {
        rootLayout = (LinearLayout) findViewById(R.id.self_start_root_ll);

        slideView = new ParkTimePicker(this);
        slideView.setListener(slideListener);

        backButton = (Button) findViewById(R.id.self_start_back_btn);
        backButton.setOnClickListener(clickListener);

        if (currentOrder == null) {
            Toast.makeText(this, "请重试!", Toast.LENGTH_SHORT).show();
            BcSelfReportStartAct.this.finish();
        } else {
            reserveTimeInput = (EditText) findViewById(R.id.self_start_reserve_time_et);
            // order_time is read as seconds and scaled to the milliseconds DateFormat takes. The L
            // suffix keeps the product long, so an int of 1,500,000,000 gives 1,500,000,000,000
            // instead of overflowing.
            reserveTimeInput.setText(DateFormat.format("yyyy-MM-dd kk:mm", currentOrder.order_time * 1000L));
            reserveTimeInput.setEnabled(false);

            startLocationView = (TextView) findViewById(R.id.self_start_location_tv);
            startLocationView.setText(currentOrder.startloc);
            startLocationView.setFocusable(true);
            startLocationView.setFocusableInTouchMode(true);
            startLocationView.requestFocus();
            // The location text is made focusable and given focus, so it holds the initial focus
            // instead of the disabled time field.
            startLocationView.requestFocusFromTouch();

            reportButton = (Button) findViewById(R.id.self_start_report_btn);
            reportButton.setOnClickListener(clickListener);

            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("正在提交，请稍等...");
            // Not cancelable, so the back key cannot dismiss it once shown.
            progressDialog.setCancelable(false);
        }
    }

    protected void showReportConfirmDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The message combines the current time from TimeUtil with the driver's position from app
        // state. Both button listeners receive this activity.
        builder.setMessage("现在时间是【" + TimeUtil.getCurrentDateTime()
                + "】，您当前位置是【" + mainApp.getAppState().getDriverGeo().mPosition + "】");

        builder.setTitle("提示");

        builder.setPositiveButton("确认", new SelfReportStartConfirmListener(this));

        builder.setNegativeButton("取消", new SelfReportStartCancelListener(this));
        builder.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(tag, "onResume");
    }

    @Override
    public void onPause() {
        // Stores tab index 2 in the static Main.currentTab on every pause, before the base class
        // releases its screen locks.
        Main.currentTab = 2;
        super.onPause();
    }

}
