/*
 * Lets the driver review and report one order whose id arrives in the intent's "order_id" extra,
 * loaded from the unreported store for the current partner. The form is filled from the order, and
 * text watchers keep the distance and the fee subtotal up to date as the meter and fee fields
 * change. Date and time fields are edited through one picker dialog that also fills in the wait
 * time. On submit the input is checked, copied back into the shared order, saved locally and sent
 * through ApiDispatcher on the app executor. onResult then moves the order to the reported store
 * and finishes the screen, unless the progress dialog was cancelled first.
 */
package com.gallano.djdriver.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.gartetia.taxi.core.ApiDispatcher;
import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.ResultCallback;
import com.gallano.djdriver.R;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.order.ReportedOrderStore;
import com.gallano.djdriver.order.UnreportedOrderStore;
import com.gallano.djdriver.entity.OrderInfo;
import com.gallano.djdriver.entity.ApiParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class OrderReportDrunk extends Root implements ResultCallback {
    @SuppressWarnings("unused")
    private final String tag = getClass().getSimpleName();

    /**
     * Receives the order in onResult once the server reports success.
     */
    private ReportedOrderStore orderCache;
    /**
     * Source of the order in initData; the edited order is saved here before each submission and
     * deleted from here on success.
     */
    private UnreportedOrderStore orderDao;
    /**
     * Shared between the UI thread, which fills it on submit, and submitTask, which reads its
     * fields on the executor thread.
     */
    private OrderInfo order;
    private MainApp app;

    // UI states
    private boolean cancelled;

    // View Props
    private Button backButton;
    /**
     * Opens the same flow as a field tap: validate, copy the form into order, save, then submit.
     */
    private Button submitButton;
    private TextView orderIdView;
    private TextView mobileView;
    private TextView sourceView;
    private TextView callTimeView;
    /**
     * Holds text in datePattern form, or empty; parseTime and the dialog preset both depend on
     * that layout.
     */
    private EditText bookTimeEdit;
    private EditText driverNameEdit;
    private EditText plateEdit;
    private EditText waitTimeEdit;
    private EditText departTimeEdit;
    private EditText arriveTimeEdit;
    private EditText startLocEdit;
    private EditText endLocEdit;
    private EditText startMeterEdit;
    private EditText endMeterEdit;
    /**
     * Shows end meter minus start meter to one decimal; the submitted distance is read back from
     * this text, not recomputed.
     */
    private TextView distanceView;
    private EditText waitFeeEdit;
    private EditText originFeeEdit;
    /**
     * Display only: the sum of wait and origin fee, kept current by the fee watchers, never
     * submitted.
     */
    private TextView totalFeeView;
    private LinearLayout discountLayout;
    private TextView discountView;
    /**
     * The user-entered total; this, not totalFeeView, becomes order.totalfee.
     */
    private EditText totalFeeEdit;
    private EditText memoEdit;

    /**
     * Cancelling it sets cancelled, which makes onResult ignore the reply.
     */
    private ProgressDialog progressDialog;

    // Constants
    private final String datePattern = "yyyy-MM-dd kk:mm";
    /**
     * Ids passed to showDialog and matched in onCreateDialog to pick the title and preset text.
     */
    private final int DIALOG_BOOK_TIME = 0;
    private final int DIALOG_DEPART_TIME = 1;
    private final int DIALOG_ARRIVE_TIME = 2;

    /**
     * Builds the datePattern text from picker values, with month already 1-based, and parses it
     * back, giving epoch milliseconds in the default time zone, or 0 on failure.
     */
    @SuppressLint("SimpleDateFormat")
    private long toTimestamp(int year, int month, int day, int hour, int minute) {
        long timestamp = 0;
        SimpleDateFormat fmt = new SimpleDateFormat(datePattern);
        // Zero padding matches the pattern, so hour 9, minute 5 becomes "09:05".
        String timeStr = String.format("%4d-%02d-%02d %02d:%02d", year, month, day, hour, minute);
        try {
            Date date = fmt.parse(timeStr);

            if (date == null) {
                // error
                return timestamp;
            }

            timestamp = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            timestamp = 0;
        }

        return timestamp;
    }

    /**
     * Turns field text in datePattern form into epoch milliseconds; an empty or malformed string
     * makes parse throw, so the result is 0, which callers treat as no time set.
     */
    @SuppressLint("SimpleDateFormat")
    private long parseTime(String timeStr) {
        long timestamp = 0;
        SimpleDateFormat fmt = new SimpleDateFormat(datePattern);
        try {
            Date date = fmt.parse(timeStr);

            if (date == null) {
                // error
                return timestamp;
            }

            timestamp = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            timestamp = 0;
        }

        return timestamp;
    }

    /**
     * Runs on the app executor; the order's fields are read when the task runs, so they must be
     * filled before execute is called. The reply comes back through onResult because this activity
     * is the callback.
     */
    private Runnable submitTask = new Runnable() {

        @Override
        public void run() {
            ApiDispatcher.getInstance().updateOrder(
                    OrderReportDrunk.this,
                    app.appConfig,
                    ApiParams.buildOrderSaveParams(app.getAppState().partner.mToken, order.order_id, order.order_time,
                            order.ordersrc, order.car_type, order.trans_type, order.user_name, order.user_plateno,
                            order.time_plus, order.start_time, order.end_time, order.startloc, order.endloc,
                            order.startmeter, order.endmeter, order.distance, order.waitfee, order.originfee,
                            order.totalfee, order.invoicetitle, order.invoicecontent, order.invoiceaddress,
                            order.invoicepostcode, order.memo));
        }

    };

    /**
     * Needs order loaded first, as it reads order fields throughout; onCreate calls initData
     * before this.
     */
    private void initViews() {
        backButton = (Button) findViewById(R.id.backBtn);
        backButton.setOnClickListener(clickListener);

        orderIdView = (TextView) findViewById(R.id.orderIdTV);
        orderIdView.setText("" + order.order_id);

        mobileView = (TextView) findViewById(R.id.mobileTV);
        mobileView.setText(order.user_mobile);

        sourceView = (TextView) findViewById(R.id.orderSourceTV);
        sourceView.setText(order.ordersrc);

        callTimeView = (TextView) findViewById(R.id.callTimeTV);
        // Order times are seconds; times 1000L turns them into the milliseconds DateFormat
        // expects, with long arithmetic.
        callTimeView.setText(DateFormat.format("MM月dd日 kk时mm分", order.call_time * 1000L));

        bookTimeEdit = (EditText) findViewById(R.id.bookTimeET);
        bookTimeEdit.setText(DateFormat.format(datePattern, order.order_time * 1000L));
        bookTimeEdit.setOnClickListener(clickListener);
        // Both listeners open the picker, so it appears whether the field gains focus or is tapped
        // again.
        bookTimeEdit.setOnFocusChangeListener(focusListener);

        driverNameEdit = (EditText) findViewById(R.id.driverNameET);
        driverNameEdit.setText(order.user_name == null ? "" : order.user_name);

        plateEdit = (EditText) findViewById(R.id.carPlateET);
        plateEdit.setText(order.user_plateno);

        waitTimeEdit = (EditText) findViewById(R.id.waitTimeET);
        // time_plus is stored in seconds and shown in whole minutes, so 150 seconds shows "2".
        waitTimeEdit.setText("" + order.time_plus / 60);

        departTimeEdit = (EditText) findViewById(R.id.departTimeET);
        // Zero means no time was recorded, so the field stays empty and validateInput demands a
        // value.
        if (order.start_time == 0) {
            departTimeEdit.setText("");
        } else {
            departTimeEdit.setText(DateFormat.format(datePattern, order.start_time * 1000L));
        }
        departTimeEdit.setOnClickListener(clickListener);
        departTimeEdit.setOnFocusChangeListener(focusListener);

        arriveTimeEdit = (EditText) findViewById(R.id.arriveTimeET);
        if (order.end_time == 0) {
            arriveTimeEdit.setText("");
        } else {
            arriveTimeEdit.setText(DateFormat.format(datePattern, order.end_time * 1000L));
        }
        arriveTimeEdit.setOnFocusChangeListener(focusListener);
        arriveTimeEdit.setOnClickListener(clickListener);

        startLocEdit = (EditText) findViewById(R.id.startLoc);
        startLocEdit.setText(order.startloc);

        endLocEdit = (EditText) findViewById(R.id.endLoc);
        endLocEdit.setText(order.endloc);

        startMeterEdit = (EditText) findViewById(R.id.startMeterET);
        // Zero leaves the field empty rather than "0.0", so validateInput asks for a reading.
        if (order.startmeter > 0)
            startMeterEdit.setText("" + order.startmeter);
        startMeterEdit.addTextChangedListener(startMeterWatcher);

        endMeterEdit = (EditText) findViewById(R.id.endMeterET);
        if (order.endmeter > 0) {
            endMeterEdit.setText("" + order.endmeter);
        }
        endMeterEdit.addTextChangedListener(endMeterWatcher);

        distanceView = (TextView) findViewById(R.id.distanceTV);
        // Computed even when both meters are zero, so the view reads "0.0" and validation can
        // parse it.
        distanceView.setText(String.format("%.1f", order.endmeter - order.startmeter));

        waitFeeEdit = (EditText) findViewById(R.id.waitFeeET);
        if (order.waitfee > 0)
            waitFeeEdit.setText("" + order.waitfee);
        waitFeeEdit.addTextChangedListener(waitFeeWatcher);

        originFeeEdit = (EditText) findViewById(R.id.originFeeET);
        if (order.originfee > 0)
            originFeeEdit.setText("" + order.originfee);
        originFeeEdit.addTextChangedListener(originFeeWatcher);

        totalFeeView = (TextView) findViewById(R.id.totalFeeTV);
        // Plain concatenation of doubles, so 20.0 and 30.0 show "50.0"; later edits switch to the
        // watchers' one-decimal format.
        totalFeeView.setText("" + (order.waitfee + order.originfee));

        discountLayout = (LinearLayout) findViewById(R.id.discountLayout);
        // Hidden by default and shown only when the order carries a non-empty discount
        // description.
        discountLayout.setVisibility(View.GONE);
        discountView = (TextView) findViewById(R.id.discountTV);
        if (order.discountdesc!=null && !order.discountdesc.equals("")) {
            discountView.setText(order.discountdesc);
            discountLayout.setVisibility(View.VISIBLE);
        }

        // Not pre-filled; validateInput refuses an empty value.
        totalFeeEdit = (EditText) findViewById(R.id.totalFeeET);

        memoEdit = (EditText) findViewById(R.id.memoET);
        memoEdit.setText(order.memo);

        submitButton = (Button) findViewById(R.id.submitBtn);
        submitButton.setOnClickListener(clickListener);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在提交，请稍等...");
        progressDialog.setCancelable(true);
        // A cancel only flags the result to be ignored; the submission already on the executor
        // still runs.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                cancelled = true;
            }
        });
    }

    /**
     * Must run before initViews. If no order matches the extra, initViews is handed whatever
     * getOrder returns for that id; the extra defaults to 0 when absent.
     */
    private void initData() {
        cancelled = false;
        app = (MainApp) getApplication();
        orderCache = new ReportedOrderStore(this);
        orderDao = new UnreportedOrderStore(this);
        order = orderDao.getOrder(app.getAppState().partner.mID, getIntent().getIntExtra("order_id", 0));
    }

    /**
     * "12.5" gives 12.5 and "" gives 0 without an exception; used by the watchers and by the
     * submit copy.
     */
    private double parseOrZero(String s) {
        try {
            return s.equals("") ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * An empty field, or text Double.parseDouble cannot read, counts as 0.
     */
    private TextWatcher startMeterWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            // Both meters are reread on each change, so typing a start of 1180 with the end still
            // empty shows "-1180.0", which validateInput later rejects as a negative distance.
            double startM = parseOrZero(s.toString());
            String endMStr = endMeterEdit.getText().toString();
            double endM = parseOrZero(endMStr);

            distanceView.setText(String.format("%.1f", endM - startM));
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

    };

    /**
     * Mirror of the start watcher; both are needed so either meter edit refreshes the distance,
     * e.g. end 1203.5 with start 1180 shows "23.5".
     */
    private TextWatcher endMeterWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            double endM = parseOrZero(s.toString());
            String startMStr = startMeterEdit.getText().toString();
            double startM = parseOrZero(startMStr);

            distanceView.setText(String.format("%.1f", endM - startM));
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

    };

    /**
     * Updates only the display sum; totalFeeEdit is left for the user to type.
     */
    private TextWatcher originFeeWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            double originFee = parseOrZero(s.toString());
            String waitFeeStr = waitFeeEdit.getText().toString();
            double waitFee = parseOrZero(waitFeeStr);

            totalFeeView.setText(String.format("%.1f", originFee + waitFee));
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

    };

    /**
     * Mirror of the origin fee watcher, e.g. wait 10 and origin 45.5 show "55.5".
     */
    private TextWatcher waitFeeWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            double waitFee = parseOrZero(s.toString());
            String originFeeStr = originFeeEdit.getText().toString();
            double originFee = parseOrZero(originFeeStr);

            totalFeeView.setText(String.format("%.1f", waitFee + originFee));
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

    };

    /**
     * Opens the matching picker when one of the three time fields gains focus; focus loss and
     * other views are ignored.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                switch (v.getId()) {
                    case R.id.bookTimeET:
                        showDialog(DIALOG_BOOK_TIME);
                        break;
                    case R.id.departTimeET:
                        showDialog(DIALOG_DEPART_TIME);
                        break;
                    case R.id.arriveTimeET:
                        showDialog(DIALOG_ARRIVE_TIME);
                        break;
                }
            }
        }

    };

    /**
     * One listener shared by the back button, the three time fields and the submit button,
     * dispatched by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.backBtn:
                    finish();
                    break;
                case R.id.bookTimeET:
                    showDialog(DIALOG_BOOK_TIME);
                    break;
                case R.id.departTimeET:
                    showDialog(DIALOG_DEPART_TIME);
                    break;
                case R.id.arriveTimeET:
                    showDialog(DIALOG_ARRIVE_TIME);
                    break;
                case R.id.submitBtn:
                    if (!validateInput()) {
                        return;
                    }

                    // Cleared so a cancel from an earlier attempt does not suppress this attempt's
                    // result.
                    cancelled = false;
                    progressDialog.show();
                    order.user_name = driverNameEdit.getText().toString();
                    order.user_plateno = plateEdit.getText().toString();
                    String waitTimeStr = waitTimeEdit.getText().toString();
                    // Minutes back to seconds, so "15" becomes 900; validateInput has already
                    // refused an empty or negative value.
                    order.time_plus = waitTimeStr.length() == 0 ? 0 : Integer.parseInt(waitTimeStr) * 60;
                    // Milliseconds to seconds, the unit read back with times 1000L in initViews;
                    // the fields hold minute precision.
                    order.order_time = parseTime(bookTimeEdit.getText().toString()) / 1000;
                    order.start_time = parseTime(departTimeEdit.getText().toString()) / 1000;
                    order.end_time = parseTime(arriveTimeEdit.getText().toString()) / 1000;
                    order.startloc = startLocEdit.getText().toString();
                    order.endloc = endLocEdit.getText().toString();
                    // The empty-to-"0.0" substitution and parseOrZero both yield 0 for an empty
                    // field, so unreadable text also becomes 0.
                    order.startmeter = parseOrZero(startMeterEdit.getText().toString().length() == 0 ? "0.0"
                            : startMeterEdit.getText().toString());
                    order.endmeter = parseOrZero(endMeterEdit.getText().toString().length() == 0 ? "0.0"
                            : endMeterEdit.getText().toString());
                    // Taken from the displayed text, so the distance is the meter difference
                    // rounded to one decimal, e.g. 23.46 becomes 23.5.
                    order.distance = parseOrZero(distanceView.getText().toString().length() == 0 ? "0.0"
                            : distanceView.getText().toString());
                    order.waitfee = parseOrZero(waitFeeEdit.getText().toString().length() == 0 ? "0.0"
                            : waitFeeEdit.getText().toString());
                    order.originfee = parseOrZero(originFeeEdit.getText().toString().length() == 0 ? "0.0"
                            : originFeeEdit.getText().toString());
                    order.totalfee = parseOrZero(totalFeeEdit.getText().toString().length() == 0 ? "0.0"
                            : totalFeeEdit.getText().toString());
                    order.memo = memoEdit.getText().toString();

                    // Saved before the network call, so the edits stay in the unreported store if
                    // the submission fails or is cancelled.
                    orderDao.save(app.getAppState().partner.mID, order);

                    // The call leaves the UI thread here; this handler returns while the progress
                    // dialog stays up until onResult.
                    app.appState.executor.execute(submitTask);
                    break;
            }
        }

    };

    /**
     * Checks run in screen order; the first failing one shows its toast and returns false, so only
     * one message appears per tap.
     */
    private boolean validateInput() {
        if (bookTimeEdit.getText().toString().length() == 0) {
            ApiParams.showLongToast(this, "预约时间信息不完整");
            return false;
        }

        if (driverNameEdit.getText().toString().length() == 0) {
            ApiParams.showLongToast(this, "请输入车主姓名");
            return false;
        }

        if (plateEdit.getText().toString().length() == 0) {
            ApiParams.showLongToast(this, "请输入车牌号");
            return false;
        }

        // A negative count of minutes is refused; zero is allowed.
        if (waitTimeEdit.getText().toString().length() == 0
                || Integer.parseInt(waitTimeEdit.getText().toString()) < 0) {
            ApiParams.showLongToast(this, "请输入正确的等待时间");
            return false;
        }

        if (departTimeEdit.getText().toString().length() == 0) {
            ApiParams.showLongToast(this, "出发时间信息不完整");
            return false;
        }

        if (arriveTimeEdit.getText().toString().length() == 0) {
            ApiParams.showLongToast(this, "到达时间信息不完整");
            return false;
        }

        // Equal depart and arrive times pass; only a depart strictly after arrive is refused.
        if (parseTime(departTimeEdit.getText().toString()) > parseTime(arriveTimeEdit.getText()
                .toString())) {
            ApiParams.showLongToast(this, "出发时间必须小于到达时间");
            return false;
        }

        if (startLocEdit.getText().toString().length() == 0) {
            ApiParams.showLongToast(this, "请输入出发地点");
            return false;
        }

        if (endLocEdit.getText().toString().length() == 0) {
            ApiParams.showLongToast(this, "请输入目的地点");
            return false;
        }

        if (startMeterEdit.getText().toString().length() == 0) {
            ApiParams.showLongToast(this, "请输入起始公里数");
            return false;
        }

        if (endMeterEdit.getText().toString().length() == 0) {
            ApiParams.showLongToast(this, "请输入到达公里数");
            return false;
        }

        // Reads the watcher output, so a start meter above the end meter fails here.
        if (Double.parseDouble(distanceView.getText().toString()) < 0) {
            ApiParams.showLongToast(this, "代驾公里数不能为负值");
            return false;
        }

        if (waitFeeEdit.getText().toString().length() == 0) {
            ApiParams.showLongToast(this, "请输入等待费用");
            return false;
        }

        if (originFeeEdit.getText().toString().length() == 0) {
            ApiParams.showLongToast(this, "请输入代驾费用");
            return false;
        }

        if (totalFeeEdit.getText().toString().length() == 0) {
            ApiParams.showLongToast(this, "请输入总计费用");
            return false;
        }

        return true;
    }

    // Keeps the picker's inner text fields from taking focus, recursively
    private void disableTextFocus(ViewGroup parent) {
        int childCount = parent.getChildCount();
        View child = null;
        for (int i = 0; i < childCount; i++) {
            child = parent.getChildAt(i);
            if (child instanceof TextView) {
                child.setFocusable(false);
                child.setFocusableInTouchMode(false);
            } else if (child instanceof ViewGroup) {
                disableTextFocus((ViewGroup) child);
            }
        }
    }

    /**
     * A cancelled submission is ignored entirely: no dismiss, no store change, so the order stays
     * in the unreported store.
     */
    @Override
    public void onResult(ApiResult result) {
        if (cancelled) {
            return;
        }

        // The dialog is dismissed only while the activity is alive, so a reply arriving after
        // finish does not touch a gone window.
        if (progressDialog != null && !isFinishing()) {
            if (progressDialog.isShowing() && !isDestroyed()) {
                progressDialog.dismiss();
            }
        }

        // Only a result with resultCode 404 is acted on; inside it, resultType 200 counts as
        // success and anything else shows the server message. Any other code just closes the
        // dialog.
        if (result.resultCode == 404) {
            if (result.resultType == 200) {
                // Delete then insert, both keyed by the partner id, moves the order from the
                // unreported store to the reported one.
                orderDao.deleteByOrderId(app.getAppState().partner.mID, order.order_id);

                orderCache.insert(app.getAppState().partner.mID, order);

                // Static tab index on TabOrder, set before this screen finishes.
                TabOrder.currentTab = 1;
                // Toast and finish go through handler, so they run on its looper whatever thread
                // delivers the result.
                handler.obtainMessage(MSG_REPORT_ORDER_SUCCESS, result.message).sendToTarget();
            } else {
                handler.obtainMessage(MSG_FAIL, result.message).sendToTarget();
            }
        }
    }

    private final int MSG_REPORT_ORDER_SUCCESS = 3;
    private final int MSG_FAIL = 4;

    /**
     * Created during field initialization, so it binds to the looper of the thread building the
     * activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // On success the server message is shown and the screen closes; on failure the
                // message is shown and the form stays for a retry.
                case MSG_REPORT_ORDER_SUCCESS: {
                    ApiParams.showLongToast(OrderReportDrunk.this, (String) msg.obj);
                    finish();
                }
                break;
                case MSG_FAIL: {
                    ApiParams.showLongToast(OrderReportDrunk.this, (String) msg.obj);
                }
                break;
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail_drunk);

        // Order matters: initViews reads order and app, which initData sets.
        initData();
        initViews();
    }

    /**
     * Activity.showDialog calls this only the first time each id is shown and reuses the dialog
     * afterwards, so the title and picker preset come from the field text at first opening.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View contentView = LayoutInflater.from(this)
                .inflate(R.layout.dialog_datetime, null);
        builder.setView(contentView);

        final DatePicker datePicker = (DatePicker) contentView
                .findViewById(R.id.datePicker);
        final TimePicker timePicker = (TimePicker) contentView
                .findViewById(R.id.timePicker);
        timePicker.setIs24HourView(true);

        // Picks its target by which time field holds focus, not by dialog id; if none does,
        // nothing changes.
        builder.setPositiveButton("完成", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (bookTimeEdit.hasFocus()) {
                    // DatePicker months are 0-based, hence the +1 before toTimestamp formats them.
                    long time1 = toTimestamp(datePicker.getYear(), datePicker.getMonth() + 1,
                            datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
                            timePicker.getCurrentMinute());
                    long time2 = parseTime(departTimeEdit.getText().toString());
                    bookTimeEdit.setText(DateFormat.format(datePattern, time1));
                    // Wait time is the gap from booking to departure in minutes: booking 20:00 and
                    // departure 20:45 give 2,700,000 ms, divided by 60,000 is 45. With no
                    // departure yet parseTime gives 0, so the field is set to "0".
                    if (time2 >= time1)
                        waitTimeEdit.setText((time2 - time1) / (60 * 1000) + "");
                    else
                        waitTimeEdit.setText("0");
                } else if (departTimeEdit.hasFocus()) {
                    long time1 = toTimestamp(datePicker.getYear(), datePicker.getMonth() + 1,
                            datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
                            timePicker.getCurrentMinute());
                    departTimeEdit.setText(DateFormat.format(datePattern, time1));

                    long time2 = parseTime(bookTimeEdit.getText().toString());
                    // Same rule from the departure side: departure minus booking in minutes, or
                    // "0" when departure falls before booking.
                    if (time1 >= time2)
                        waitTimeEdit.setText((time1 - time2) / (60 * 1000) + "");
                    else
                        waitTimeEdit.setText("0");
                } else if (arriveTimeEdit.hasFocus()) {
                    long time = toTimestamp(datePicker.getYear(), datePicker.getMonth() + 1,
                            datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                    arriveTimeEdit.setText(DateFormat.format(datePattern, time));
                }
            }
        });

        // Null listener: the button only closes the dialog and leaves the field untouched.
        builder.setNeutralButton("取消", null);

        Calendar c = Calendar.getInstance();
        String title = "";
        String time = "";

        switch (id) {
            case DIALOG_BOOK_TIME:
                title = "请选择预约时间";
                time = bookTimeEdit.getText().toString();
                break;
            case DIALOG_DEPART_TIME:
                title = "请选择出发时间";
                time = departTimeEdit.getText().toString();
                break;
            case DIALOG_ARRIVE_TIME:
                title = "请选择到达时间";
                time = arriveTimeEdit.getText().toString();
                break;
        }

        // An empty field starts the pickers at today's date, 00:00.
        if (time.length() == 0) {
            datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null);
            timePicker.setCurrentHour(0);
            timePicker.setCurrentMinute(0);
        } else {
            // Relies on the datePattern layout "yyyy-MM-dd kk:mm": date and time split on the
            // space, then on "-" and ":"; the month is made 0-based again for DatePicker.init.
            String dateStr = time.split(" ")[0];
            String timeStr = time.split(" ")[1];
            int inYear = Integer.parseInt(dateStr.split("-")[0].trim());
            int inMonth = Integer.parseInt(dateStr.split("-")[1].trim()) - 1;
            int inDay = Integer.parseInt(dateStr.split("-")[2].trim());

            int inHour = Integer.parseInt(timeStr.split(":")[0].trim());
            int inMinute = Integer.parseInt(timeStr.split(":")[1].trim());

            datePicker.init(inYear, inMonth, inDay, null);
            timePicker.setCurrentHour(inHour);
            timePicker.setCurrentMinute(inMinute);
        }

        builder.setTitle(title);

        // Applied after the pickers are preset; only TextView descendants are changed, and nested
        // groups are walked recursively.
        disableTextFocus(datePicker);
        disableTextFocus(timePicker);

        return builder.create();
    }

    /**
     * Adds no teardown of its own beyond the superclass.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
