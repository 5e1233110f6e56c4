/*
 * Opens service on a stored, not yet reported order. onCreate looks the order up by the driving
 * order id saved in SelfReportPrefs, fills the start time and start location, sets the self-report
 * flags and at once calls submitReport. submitReport writes the ready time, ready location, chosen
 * order time and an empty navigation track to SelfReportPrefs, starts StatusReporter for the
 * order, queues uploadTask on the app executor and moves on to SelfReportNaviPreAct. The server
 * reply travels from responseListener through resultHandler, which shows a toast on the main
 * thread.
 */
package com.gallano.djdriver.report.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetia.taxi.core.ApiDispatcher;
import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.djentity.CEDJBase;
import com.gallano.djdriver.R;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.entity.ApiParams;
import com.gallano.djdriver.entity.LocationPoint;
import com.gallano.djdriver.order.UnreportedOrderStore;
import com.gallano.djdriver.entity.OrderInfo;
import com.gallano.djdriver.util.SelfReportPrefs;
import com.gallano.djdriver.util.StatusReporter;
import com.gallano.djdriver.widget.DateTimePopup;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class SelfReportStartAct extends SelfReportBaseAct {

    private final String tag = this.getClass().getSimpleName();
    int orderId;

    private Context context;

    private UnreportedOrderStore orderDao;
    private OrderInfo orderInfo;
    private MainApp mainApp;



    @Override
    public void onPause() {
        super.onPause();
    }

    private LinearLayout layout;
    private EditText timeEdit;
    private TextView locationView;
    private Button submitButton;
    private InputMethodManager inputMethodManager;
    private ProgressDialog progressDialog;

    private final int typeStart = 0;
    private final int typeEnd = 1;

    private DateTimePopup timePopup;
    private DateTimePopup.PickerCallback popupListener = new DateTimePopup.PickerCallback() {

        @Override
        public void onConfirm(DateTimePopup picker) {
        }

        @Override
        public void onCancel(DateTimePopup picker) {
        }

    };

    /**
     * Routes clicks by view id: submit runs submitReport, the time field opens the picker preset
     * to the field's current text, and actionbar_back closes the activity.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.sra_reported_sub://提交
                    submitReport();
                    break;
                case R.id.sra_reported_time://显示时间
                    Log.e(tag, "mClickListener");
                    timePopup.setTitle("预约出发时间");
                    timePopup.setDateTime(timeEdit.getText().toString());
                    timePopup.setEditText(timeEdit);
                    timePopup.showAtLocation(layout, Gravity.BOTTOM, 0, 0);
                    // Closes the soft keyboard that the EditText would otherwise raise while the
                    // picker is shown.
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    break;
                case R.id.actionbar_back:
                    finish();
                    break;
            }
        }
    };


    /**
     * Repeats the click path when the time field gains focus, because a view that is focusable in
     * touch mode takes focus on the first tap instead of delivering a click, so without this the
     * first tap would not open the picker.
     */
    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            switch (v.getId()) {
                case R.id.sra_reported_time:
                    if (hasFocus) {
                        Log.e(tag, "onFocusChange");
                        timePopup.setTitle("预约出发时间");
                        timePopup.setDateTime(timeEdit.getText().toString());
                        timePopup.setEditText(timeEdit);
                        timePopup.showAtLocation(layout, Gravity.BOTTOM, 0, 0);
                        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    break;
            }

        }
    };

    /**
     * Must run after initData, since it reads orderInfo; the picker is built before the null
     * check, and the views are filled from the order after it.
     */
    private void initOrderViews() {
        layout = (LinearLayout) findViewById(R.id.sra_reported_layout);

        timePopup = new DateTimePopup(this);
        timePopup.setListener(popupListener);
        // With no stored order the activity finishes here, and onCreate's own check then stops
        // before any prefs are written.
        if (orderInfo == null) {
            Toast.makeText(this, "请重试!", Toast.LENGTH_SHORT).show();

            finish();
            return;
        }

        timeEdit = (EditText) findViewById(R.id.sra_reported_time);
        // order_time is in seconds; casting to long before multiplying by 1000 keeps the
        // millisecond value out of int arithmetic, e.g. 1,700,000,000 s becomes 1,700,000,000,000
        // ms, far past the int maximum of about 2.1 billion.
        timeEdit.setText(DateFormat.format("yyyy-MM-dd kk:mm", ((long)orderInfo.order_time) * 1000));
        if (orderInfo.order_type == CEDJBase.OrderType.Drunk){
            // 如果是代驾单 不允许修改预计时间
            timeEdit.setEnabled(false);
        }
        timeEdit.setOnClickListener(clickListener);
        timeEdit.setOnFocusChangeListener(focusListener);

        locationView = (TextView) findViewById(R.id.sra_reported_loc);
        locationView.setText(orderInfo.startloc);
        // Focus goes to the location view so the time field does not hold focus at start, which
        // would fire focusListener and open the picker unasked.
        locationView.setFocusable(true);
        locationView.setFocusableInTouchMode(true);
        locationView.requestFocus();
        locationView.requestFocusFromTouch();

        submitButton = (Button) findViewById(R.id.sra_reported_sub);
        submitButton.setOnClickListener(clickListener);

        // Not cancelable, so a back press cannot dismiss it; resultHandler dismisses it when a
        // reply arrives.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在提交，请稍等...");
        progressDialog.setCancelable(false);

    }

    /**
     * Loads orderInfo for the current partner; Integer.valueOf throws NumberFormatException if the
     * saved driving order id is empty or not a number.
     */
    private void initData(){
    	mainApp = (MainApp)getApplication();
        orderDao = new UnreportedOrderStore(this);
        int drivingOrderId = Integer.valueOf(SelfReportPrefs.getDrivingOrderId(this));
        orderInfo = orderDao.getOrder(mainApp.getAppState().partner.mID, drivingOrderId);

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

    }

    /**
     * Each call records the ready time in Unix seconds and the driver's current position name,
     * queues another upload, starts SelfReportNaviPreAct and finishes this activity.
     */
    protected void submitReport() {
        SelfReportPrefs.setSelfReportReadyTime(this, System.currentTimeMillis() / 1000);
        SelfReportPrefs.setSelfReportReadyLoc(this, mainApp.appState.getDriverGeo().mPositionName);

        // Runs on the executor thread and returns at once; the steps below do not wait for the
        // server reply.
        mainApp.appState.executor.execute(uploadTask);

        String orderTime = null;
        // If reading the field throws, the stored order_time is formatted instead, in the same
        // pattern used when the field was filled.
        try {
            orderTime = timeEdit.getText().toString();
        } catch (Exception e) {
            orderTime = "" + DateFormat.format("yyyy-MM-dd kk:mm", ((long)orderInfo.order_time) * 1000);
        }


        SimpleDateFormat simpleDateFormat= new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            // Converts the field back to Unix seconds; with minute precision the result is a whole
            // minute, e.g. a parse giving 1,700,000,040,000 ms is stored as 1,700,000,040.
            long orderTimeL = simpleDateFormat.parse(orderTime).getTime() / 1000;
            SelfReportPrefs.setSelfReportRealOrderTime(this, orderTimeL);
            Log.e(tag + "order_time",String.valueOf(orderInfo.order_time));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SelfReportPrefs.setSelfCheckOutStartLoc(this, mainApp.appState.getDriverGeo().mPositionName);
        mainApp.appState.bearing = orderInfo.r_lat;
        mainApp.appState.heading = orderInfo.r_lng;
        StatusReporter.getInstance().start(mainApp, orderInfo.order_id);
        ArrayList<LocationPoint> trackPoints = new ArrayList<>();
        // The saved navigation track is replaced by an empty list before navigation starts, and
        // its start time is taken in Unix seconds.
        SelfReportPrefs.saveNaviTrack(context, trackPoints);
        SelfReportPrefs.setSelfReportNaviStartTime(context, System.currentTimeMillis() / 1000);

        Intent nextIntent = new Intent(SelfReportStartAct.this, SelfReportNaviPreAct.class);
        nextIntent.putExtra("order_id", orderId);
        startActivity(nextIntent);
		// finish() follows startActivity so going back from the next screen does not return here.
		finish();
    }
    /**
     * Sends the go-to-point edit for this order with the last known longitude and latitude as
     * strings, the current time in seconds and the driver's position name, reading mainApp and
     * orderInfo that the main thread set up.
     */
    private Runnable uploadTask = new Runnable() {
        @Override
        public void run() {
            ApiDispatcher.getInstance().editOrder(responseListener, mainApp.appConfig,
                    ApiParams.buildGotoPointParams(mainApp.getAppState().partner.mToken, orderInfo.order_id,
                            String.valueOf(mainApp.appState.lastLatLng.longitude),
                            String.valueOf(mainApp.appState.lastLatLng.latitude),
                            String.valueOf(System.currentTimeMillis() / 1000),
                            null,
                            mainApp.appState.getDriverGeo().mPositionName,
							null, null, null, null)
            );
        }
    };

    /**
     * Does no UI work itself; it posts what 0 for resultType 200 and what 1 otherwise, each
     * carrying result.message, to resultHandler.
     */
    private ResultCallback responseListener = new ResultCallback() {
        @Override
        public void onResult(ApiResult result) {
            Log.e(tag, "mEditOrderListener " + result.resultType);
            if (result.resultType == 200) {
                handleServerTime(result.timestamp);
                resultHandler.obtainMessage(0, result.message).sendToTarget();
            } else {
                resultHandler.obtainMessage(1, result.message).sendToTarget();
            }

        }
    };

    /**
     * Built during activity construction on the main thread with the no-argument constructor, so
     * it is bound to the main looper and its toasts appear even after the activity has finished.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    // The activity has usually finished by the time the reply arrives, so the
                    // dismiss is skipped while finishing.
                    if (progressDialog != null && !SelfReportStartAct.this.isFinishing() && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    Toast.makeText(SelfReportStartAct.this, "提交成功", Toast.LENGTH_SHORT).show();

                    break;
                case 1:
                    if (progressDialog != null && !SelfReportStartAct.this.isFinishing() && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(SelfReportStartAct.this, "提交失败，请重试。错误信息：" + (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Order matters: initData must fill orderInfo before initOrderViews reads it, and the null
     * check must come before the prefs flags and submitReport.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.startorder_activity);
        context = SelfReportStartAct.this;
        initViews();
        showOrderStatus("开始服务");
        initData();
        initOrderViews();
        if (orderInfo == null) {
            Toast.makeText(this, "请重试!", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        SelfReportPrefs.setSelfReportState(this, 1);
        SelfReportPrefs.setSelfReporting(this, true);
        SelfReportPrefs.setWaitStartTimeInit(this, false);
        Log.e(tag, "onCreate");

        // The start is submitted without waiting for the submit button, and submitReport then
        // finishes this activity.
        submitReport();

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(tag, "onResume");
    }

}
