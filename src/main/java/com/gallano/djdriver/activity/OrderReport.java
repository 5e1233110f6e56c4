/*
 * Shows a form for reporting one finished order and uploads the result. The order is loaded from
 * the unreported-order store by the id passed in the launching intent. The order type decides
 * which input rows are visible and which rules validateInput applies. Text watchers keep the
 * distance and fee-sum fields current while the user types. On submit, the view values are copied
 * back into the shared OrderInfo, saved locally, and sent on the app executor. A successful reply
 * moves the order into the reported store and closes the screen. onCreate must run initAppConfig
 * before initViews, and the constructor must build every listener before initViews attaches them.
 */
package com.gallano.djdriver.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetia.taxi.core.ApiDispatcher;
import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.djentity.CEDJBase;
import com.gartetia.taxi.core.djentity.CEDJBase.OrderType;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gartetia.taxi.core.entity.CEDriverStatus;
import com.gallano.djdriver.R;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.entity.ApiParams;
import com.gallano.djdriver.entity.OrderInfo;
import com.gallano.djdriver.order.ReportedOrderStore;
import com.gallano.djdriver.order.UnreportedOrderStore;
import com.gallano.djdriver.selfcheck.ViewStateHelper;
import com.gallano.djdriver.util.SelfReportPrefs;
import com.gallano.djdriver.widget.DateTimePopup;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The screen's state is the single OrderInfo in order. Views are only a way to edit it: nothing
 * reaches the server until the submit click copies each field back into order.
 */
public class OrderReport extends Root {

    private final String className = getClass().getSimpleName();

    private MainApp app;
    /**
     * Holds orders not yet reported, keyed by the partner id. The submit click saves edits here
     * first, and the success callback deletes the order from it.
     */
    private UnreportedOrderStore orderDao;
    /**
     * Receives the order after the server accepts the report, under the same partner id.
     */
    private ReportedOrderStore orderCache;

    private LinearLayout rootLayout;

    private TextView orderIdText;
    private TextView orderTypeText;
    private TextView mobileText;
    private TextView sourceText;
    private TextView callTimeText;

    private LinearLayout reserveTimeLayout;
    private EditText reserveTime;

    private LinearLayout orderTimeLayout;
    private TextView orderTimeText;

    private LinearLayout transSpinnerLayout;
    private Spinner transSpinner;
    /**
     * Positions here are the spinner positions. initViews matches order.trans_type against these
     * strings, and the selection listener writes transTypes[pos] back, so the array order must
     * stay the same as the adapter order.
     */
    private final String[] transTypes =
            { "手动档", "自动档" };
    private ArrayAdapter<String> transAdapter;

    private LinearLayout carTypeSpinnerLayout;
    private Spinner carTypeSpinner;
    /**
     * Indexed by spinner position in the same way as transTypes, and matched by exact string
     * equality against order.car_type when the screen opens.
     */
    private final String[] carTypes =
            { "经济型小轿车","舒适型小轿车","豪华型小轿车","商务车","SUV","7-12座面包车","12-32座中巴","33-60座大巴","婚礼用车" };
    private ArrayAdapter<String> carTypeAdapter;

    private LinearLayout driverNameLayout;
    private EditText driverName;
    private LinearLayout plateNoLayout;
    private EditText plateNo;
    private LinearLayout waitMinutesLayout;
    private EditText waitMinutes;
    private LinearLayout startTimeLayout;
    private EditText startTime;
    private LinearLayout endTimeLayout;
    private EditText endTime;

    private LinearLayout trainingLayout;
    private EditText trainingMinutes;

    private LinearLayout startLocLayout;
    private EditText startLoc;
    private LinearLayout endLocLayout;
    private EditText endLoc;
    private LinearLayout startMeterLayout;
    private EditText startMeter;
    private LinearLayout endMeterLayout;
    private EditText endMeter;
    private LinearLayout driveMeterLayout;
    private EditText driveMeter;
    private LinearLayout waitFeeLayout;
    private EditText waitFee;
    private LinearLayout feeLabelLayout;
    private TextView feeLabel;
    private EditText driveFee;

    /**
     * Never prefilled from the order, so the user must type it on every report. At submit its
     * value becomes order.totalfee, not the value shown in totalFee.
     */
    private EditText cashReceived;

    private LinearLayout totalFeeLayout;
    /**
     * Display only. The wait-fee and drive-fee watchers rewrite it as their sum, and the submit
     * click never reads it.
     */
    private TextView totalFee;
    private LinearLayout budgetLayout;
    private TextView budget;

    private LinearLayout discountLayout;
    private TextView discountText;

    private EditText memo;

    private Button submitButton;

    /**
     * Cancellable. Cancelling only sets cancelled; the request that is already running keeps
     * going.
     */
    private ProgressDialog progressDialog;
    private ResultCallback submitCallback;
    private Handler resultHandler;
    /**
     * Set by the progress dialog's cancel and cleared at the start of each upload. While it is
     * true, submitCallback drops the server result.
     */
    private boolean cancelled;

    /**
     * -1 when the intent carries no "order_id" extra. It is also compared with the stored
     * self-report order id after a successful upload.
     */
    private int orderId;
    private OrderInfo order;

    private DateTimePopup timePicker;
    private InputMethodManager inputMethodManager;

    // Returns 0 when the text cannot be parsed
    @SuppressLint("SimpleDateFormat")
    private long parseTime(String text){
        long ret = 0;
        // This is the same pattern initViews uses to fill the time fields, so text written there
        // parses back here. Pattern letter k is hour-of-day counted 1 to 24.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd kk:mm");
        try {
            Date d = fmt.parse(text);
            if (d != null)
                ret = d.getTime();
        } catch (ParseException e) {
            // A failed parse leaves ret at 0. validateInput and the submit click then compare or
            // store that 0 as if it were a real time.
            e.printStackTrace();
        }
        return ret;
    }

    // Returns 0 when the text is not a complete number
    private double parseOrZero(String text){
        try {
            // Double.parseDouble ignores surrounding whitespace, so " 12.5 " gives 12.5, while
            // "12km" or "" fall through to 0.
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Sets waitMinutes to the gap from the reserve time to the start time, in whole minutes. It
     * acts only for Drunk and RDrunk orders. Example: reserve 20:00 and start 20:45 differ by
     * 2,700,000 ms, and 2,700,000 / 60000 gives 45.
     */
    private void updateWaitMinutes(String reserveTimeText, String startTimeText){
        // Both arguments come from getText().toString(), so they are never null. An empty field
        // leaves waitMinutes untouched.
        if (reserveTimeText.equals("") ||startTimeText.equals("")){
            return;
        }
        if (order.order_type == CEDJBase.OrderType.Drunk||
                order.order_type == CEDJBase.OrderType.RDrunk){
            long rtime = parseTime(reserveTimeText);
            long stime = parseTime(startTimeText);
            // A start before the reserve time would give a negative wait, so that case writes "0"
            // instead.
            if (stime >= rtime){
                waitMinutes.setText(""+(stime-rtime)/60000);
            } else {
                waitMinutes.setText("0");
            }
        }
    }

    /**
     * Built in the constructor and handed to timePicker in initViews. It is called when the user
     * confirms a date in the popup.
     */
    private DateTimePopup.PickerCallback pickerListener;

    private void initViews(){
        rootLayout = (LinearLayout)findViewById(R.id.rootLayout_order_report);
        // One popup is shared by the reserve, start and end fields. Each click or focus handler
        // sets its title, current text and target EditText before showing it.
        timePicker = new DateTimePopup(this);
        timePicker.setListener(pickerListener);

        // Uses the same retry-button helper as other screens, with its own title text and a mode
        // number of 3.
        ViewStateHelper.showRetryButton(this, findViewById(R.id.imgbtn_left), "报单", 3);

        orderIdText = (TextView)findViewById(R.id.orderIdText);
        // Needs a non-null order. initAppConfig loads it, which is why onCreate calls that method
        // first.
        orderIdText.setText(order.order_id+"");

        orderTypeText = (TextView)findViewById(R.id.orderTypeText);

        mobileText = (TextView)findViewById(R.id.mobileText);
        mobileText.setText(order.user_mobile);

        sourceText = (TextView)findViewById(R.id.sourceText);
        sourceText.setText(order.ordersrc);

        callTimeText = (TextView)findViewById(R.id.callTimeText);
        // call_time is stored in seconds, and DateFormat.format expects milliseconds, hence the
        // multiplication by 1000L.
        callTimeText.setText(DateFormat.format("MM月dd日 kk时mm分",order.call_time*1000L));

        reserveTimeLayout = (LinearLayout)findViewById(R.id.reserveTimeLayout);
        // Every optional row starts hidden here. The order-type branch at the end of this method
        // makes the right subset visible.
        reserveTimeLayout.setVisibility(View.GONE);

        orderTimeText = (TextView)findViewById(R.id.orderTimeText);
        orderTimeText.setText(DateFormat.format("MM月dd日 kk时mm分",order.order_time*1000L));
        orderTimeLayout = (LinearLayout)findViewById(R.id.orderTimeLayout);
        orderTimeLayout.setVisibility(View.GONE);

        reserveTime = (EditText)findViewById(R.id.reserveTimeText);
        // Prefilled from order_time, so validateInput's check that this field is not empty passes
        // even for types whose reserve row is hidden.
        reserveTime.setText(DateFormat.format("yyyy-MM-dd kk:mm", order.order_time*1000));
        reserveTime.setOnClickListener(clickListener);
        reserveTime.setOnFocusChangeListener(focusListener);

        transSpinnerLayout = (LinearLayout)findViewById(R.id.transSpinnerLayout);
        transSpinnerLayout.setVisibility(View.GONE);
        transSpinner = (Spinner)findViewById(R.id.transSpinner);
        transSpinner.setAdapter(transAdapter);
        // Starts at position 0. The loop then moves the spinner to the entry equal to
        // order.trans_type, so a null or unknown value leaves the first entry selected.
        transSpinner.setSelection(0);
        for (int i = 0; i < transTypes.length; i++){
            if (order.trans_type!= null && order.trans_type.equals(transTypes[i]))
                transSpinner.setSelection(i);
        }
        transSpinner.setPrompt("请选择自驾车型");
        transSpinner.setOnItemSelectedListener(itemSelectedListener);

        carTypeSpinnerLayout = (LinearLayout)findViewById(R.id.carTypeSpinnerLayout);
        carTypeSpinnerLayout.setVisibility(View.GONE);
        carTypeSpinner = (Spinner)findViewById(R.id.carTypeSpinner);
        carTypeSpinner.setAdapter(carTypeAdapter);
        // Uses the same default-then-match rule as the transmission spinner, against
        // order.car_type.
        carTypeSpinner.setSelection(0);
        for (int i = 0; i < carTypes.length; i++){
            if (order.car_type != null &&order.car_type.equals(carTypes[i]))
                carTypeSpinner.setSelection(i);
        }
        carTypeSpinner.setPrompt("请选自驾车型");
        carTypeSpinner.setOnItemSelectedListener(itemSelectedListener);

        driverNameLayout =(LinearLayout)findViewById(R.id.driverNameLayout);
        driverNameLayout.setVisibility(View.GONE);
        driverName = (EditText)findViewById(R.id.driverNameText);
        // A null user_name becomes an empty field, which the driver-name checks in validateInput
        // then reject.
        driverName.setText(order.user_name==null?"":order.user_name);

        plateNoLayout = (LinearLayout)findViewById(R.id.plateNoLayout);
        plateNoLayout.setVisibility(View.GONE);
        plateNo = (EditText)findViewById(R.id.plateNoText);
        plateNo.setText(order.user_plateno);

        waitMinutesLayout = (LinearLayout)findViewById(R.id.waitMinutesLayout);
        waitMinutesLayout.setVisibility(View.GONE);
        waitMinutes = (EditText)findViewById(R.id.waitMinutesText);
        // time_plus is in seconds and the field shows whole minutes. Example: 1800 becomes 30, and
        // the submit click multiplies by 60 again. Any seconds left over after the last full
        // minute are lost.
        waitMinutes.setText(""+order.time_plus/60);

        startTimeLayout = (LinearLayout)findViewById(R.id.startTimeLayout);
        startTimeLayout.setVisibility(View.GONE);
        startTime = (EditText)findViewById(R.id.startTimeText);
        // A start_time of 0 means the time is not set, so the field stays empty. The types that
        // require a start time then fail validation until one is picked.
        startTime.setText(order.start_time==0?"":DateFormat.format("yyyy-MM-dd kk:mm",order.start_time*1000));
        startTime.setOnClickListener(clickListener);
        startTime.setOnFocusChangeListener(focusListener);

        endTimeLayout = (LinearLayout)findViewById(R.id.endTimeLayout);
        endTimeLayout.setVisibility(View.GONE);
        endTime = (EditText)findViewById(R.id.endTimeText);
        endTime.setText(order.end_time==0?"":DateFormat.format("yyyy-MM-dd kk:mm",order.end_time*1000));
        endTime.setOnFocusChangeListener(focusListener);
        endTime.setOnClickListener(clickListener);

        trainingLayout = (LinearLayout) findViewById(R.id.trainingMinutesLayout);
        trainingLayout.setVisibility(View.GONE);
        trainingMinutes  = (EditText)findViewById(R.id.trainingMinutesText);
        // Derived from the stored times rather than a stored field. Example: an end 5400 s after
        // the start shows 90. When both times are 0 it shows 0.
        trainingMinutes.setText(""+(order.end_time-order.start_time)/60);

        startLocLayout = (LinearLayout)findViewById(R.id.startLocLayout);
        startLocLayout.setVisibility(View.GONE);
        startLoc = (EditText)findViewById(R.id.startLocText);
        startLoc.setText(order.startloc);

        endLocLayout = (LinearLayout)findViewById(R.id.endLocLayout);
        endLocLayout.setVisibility(View.GONE);
        endLoc = (EditText)findViewById(R.id.endLocText);
        endLoc.setText(order.endloc);

        startMeterLayout = (LinearLayout)findViewById(R.id.startMeterLayout);
        startMeterLayout.setVisibility(View.GONE);
        startMeter = (EditText)findViewById(R.id.startMeterText);
        // The text is set before the watcher is attached, so filling the field does not fire a
        // recalculation while driveMeter is still unassigned.
        startMeter.setText(order.startmeter>0?(""+order.startmeter):"");
        startMeter.addTextChangedListener(new TextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                // Recomputes the distance as end reading minus start reading, with an empty or
                // non-numeric side counted as 0. Example: start 1200.5 and end 1235 give "34.5".
                double dLeft = s.toString().equals("")?0:parseOrZero(s.toString());
                double dRight = endMeter.getText().toString().equals("")?
                                    0:parseOrZero(endMeter.getText().toString());
                driveMeter.setText(String.format("%.1f", dRight-dLeft));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });

        endMeterLayout = (LinearLayout)findViewById(R.id.endMeterLayout);
        endMeterLayout.setVisibility(View.GONE);
        endMeter = (EditText)findViewById(R.id.endMeterText);
        // As with startMeter, this field is filled before its watcher exists.
        endMeter.setText(order.endmeter>0?(""+order.endmeter):"");
        endMeter.addTextChangedListener(new TextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                // Here s is the end reading, so the operands are swapped to keep the result as end
                // minus start.
                double dLeft = s.toString().equals("")?0:parseOrZero(s.toString());
                double dRight = startMeter.getText().toString().equals("")?
                        0:parseOrZero(startMeter.getText().toString());
                driveMeter.setText(String.format("%.1f", dLeft-dRight));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });

        driveMeterLayout = (LinearLayout)findViewById(R.id.driveMeterLayout);
        driveMeterLayout.setVisibility(View.GONE);
        driveMeter = (EditText)findViewById(R.id.driveMeterText);
        // Taken from the stored meter readings without a watcher. After that, only the two meter
        // watchers rewrite it, and validateInput parses it with Double.parseDouble.
        driveMeter.setText(String.format("%.1f",order.endmeter-order.startmeter));

        waitFeeLayout = (LinearLayout)findViewById(R.id.waitFeeLayout);
        waitFeeLayout.setVisibility(View.GONE);
        waitFee = (EditText)findViewById(R.id.waitFeeText);
        // A stored fee of 0 or less shows as empty, so types that require a wait fee make the user
        // enter one, even "0".
        waitFee.setText(order.waitfee>0?(""+order.waitfee):"");
        // Attached after setText for the same reason as the meter fields: the watcher reads
        // driveFee and totalFee, which are not assigned yet at this point.
        waitFee.addTextChangedListener(new TextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                // Recomputes the total as wait fee plus drive fee, with an empty or invalid side
                // counted as 0. Example: 20 and 88.5 show "108.5".
                double dLeft = s.toString().equals("")?0:parseOrZero(s.toString());
                double dRight = driveFee.getText().toString().equals("")?
                        0:parseOrZero(driveFee.getText().toString());
                totalFee.setText(String.format("%.1f", dLeft+dRight));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });

        feeLabelLayout = (LinearLayout) findViewById(R.id.feeLabelLayout);
        feeLabel = (TextView) findViewById(R.id.feeLabelText);

        driveFee = (EditText)findViewById(R.id.driveFeeText);
        // Filled before its watcher is attached. Its watcher mirrors the wait-fee one, so editing
        // either fee keeps totalFee equal to their sum.
        driveFee.setText(order.originfee>0?(""+order.originfee):"");
        driveFee.addTextChangedListener(new TextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                double dLeft = s.toString().equals("")?0:parseOrZero(s.toString());
                double dRight = waitFee.getText().toString().equals("")?
                        0:parseOrZero(waitFee.getText().toString());
                totalFee.setText(String.format("%.1f", dLeft+dRight));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });

        totalFeeLayout = (LinearLayout)findViewById(R.id.totalFeeLayout);
        totalFee = (TextView)findViewById(R.id.totalFeeText);
        // The initial value is plain double concatenation rather than %.1f, so 0 plus 0 shows
        // "0.0", and later edits switch to the watchers' one-decimal format.
        totalFee.setText((order.waitfee+order.originfee)+"");

        cashReceived = (EditText) findViewById(R.id.cashReceivedText);

        budgetLayout = (LinearLayout)findViewById(R.id.budgetLayout);
        budgetLayout.setVisibility(View.GONE);
        budget = (TextView)findViewById(R.id.budgetText);
        // Display only. Only the Baoche branch below makes its row visible.
        budget.setText(""+order.budget);

        discountLayout = (LinearLayout)findViewById(R.id.discountLayout);
        discountText = (TextView)findViewById(R.id.discountText);
        // A null or empty description hides the row. Otherwise the text is rendered as HTML
        // markup.
        if (order.discountdesc==null||order.discountdesc.equals("")) {
            discountLayout.setVisibility(View.GONE);
        } else {
            discountText.setText(Html.fromHtml(order.discountdesc));
            discountLayout.setVisibility(View.VISIBLE);
        }
        memo = (EditText)findViewById(R.id.memoText);
        memo.setText(order.memo);

        submitButton = (Button)findViewById(R.id.submitButton_report);
        submitButton.setOnClickListener(clickListener);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在提交，请稍等...");
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelled = true;
            }
        });

        // Each branch sets the type label, the fee label and which rows are visible. The rows
        // chosen here match the fields that validateInput checks for the same type. Any type not
        // named, including Drunk, falls to the last branch.
        if (order.order_type == OrderType.RDrunk){
            orderTypeText.setText("预约代驾");
            reserveTimeLayout.setVisibility(View.VISIBLE);
            orderTimeLayout.setVisibility(View.GONE);
            driverNameLayout.setVisibility(View.VISIBLE);
            plateNoLayout.setVisibility(View.VISIBLE);
            waitMinutesLayout.setVisibility(View.VISIBLE);
            startTimeLayout.setVisibility(View.VISIBLE);
            endTimeLayout.setVisibility(View.VISIBLE);
            startLocLayout.setVisibility(View.VISIBLE);
            endLocLayout.setVisibility(View.VISIBLE);
            startMeterLayout.setVisibility(View.VISIBLE);
            endMeterLayout.setVisibility(View.VISIBLE);
            driveMeterLayout.setVisibility(View.VISIBLE);
            waitFeeLayout.setVisibility(View.VISIBLE);
            feeLabel.setText("代驾费用:");
        } else if (order.order_type == OrderType.Business){
            orderTypeText.setText("长途商务");
            reserveTimeLayout.setVisibility(View.VISIBLE);
            orderTimeLayout.setVisibility(View.GONE);
            driverNameLayout.setVisibility(View.VISIBLE);
            plateNoLayout.setVisibility(View.VISIBLE);
            startTimeLayout.setVisibility(View.VISIBLE);
            endTimeLayout.setVisibility(View.VISIBLE);
            startLocLayout.setVisibility(View.VISIBLE);
            feeLabel.setText("代驾费用:");
        } else if (order.order_type == OrderType.Long) {
            orderTypeText.setText("预约长途");
            reserveTimeLayout.setVisibility(View.VISIBLE);
            orderTimeLayout.setVisibility(View.GONE);
            driverNameLayout.setVisibility(View.VISIBLE);
            plateNoLayout.setVisibility(View.VISIBLE);
            startTimeLayout.setVisibility(View.VISIBLE);
            startLocLayout.setVisibility(View.VISIBLE);
            endLocLayout.setVisibility(View.VISIBLE);
            startMeterLayout.setVisibility(View.VISIBLE);
            endMeterLayout.setVisibility(View.VISIBLE);
            driveMeterLayout.setVisibility(View.VISIBLE);
            feeLabel.setText("代驾费用:");
        } else if (order.order_type == OrderType.Training) {
            orderTypeText.setText("预约陪练");
            reserveTimeLayout.setVisibility(View.VISIBLE);
            orderTimeLayout.setVisibility(View.GONE);
            transSpinnerLayout.setVisibility(View.VISIBLE);
            startTimeLayout.setVisibility(View.VISIBLE);
            startLocLayout.setVisibility(View.VISIBLE);
            trainingLayout.setVisibility(View.VISIBLE);
            feeLabel.setText("陪练费用:");
        } else if (order.order_type == OrderType.Baoche) {
            orderTypeText.setText("包车服务");
            reserveTimeLayout.setVisibility(View.VISIBLE);
            orderTimeLayout.setVisibility(View.GONE);
            carTypeSpinnerLayout.setVisibility(View.VISIBLE);
            startTimeLayout.setVisibility(View.VISIBLE);
            startLocLayout.setVisibility(View.VISIBLE);
            endLocLayout.setVisibility(View.VISIBLE);
            budgetLayout.setVisibility(View.VISIBLE);
            feeLabel.setText("包车费用:");
        } else if (order.order_type == OrderType.Paotui){
            orderTypeText.setText("同城跑腿");
            reserveTimeLayout.setVisibility(View.GONE);
            orderTimeLayout.setVisibility(View.VISIBLE);
            driverNameLayout.setVisibility(View.VISIBLE);
            plateNoLayout.setVisibility(View.VISIBLE);
            waitMinutesLayout.setVisibility(View.VISIBLE);
            startTimeLayout.setVisibility(View.VISIBLE);
            endTimeLayout.setVisibility(View.VISIBLE);
            startLocLayout.setVisibility(View.VISIBLE);
            endLocLayout.setVisibility(View.VISIBLE);
            startMeterLayout.setVisibility(View.VISIBLE);
            endMeterLayout.setVisibility(View.VISIBLE);
            driveMeterLayout.setVisibility(View.VISIBLE);
            waitFeeLayout.setVisibility(View.VISIBLE);
            feeLabel.setText("跑腿费用:");
        } else if (order.order_type == OrderType.Daijianche){
            orderTypeText.setText("代验车");
            reserveTimeLayout.setVisibility(View.GONE);
            orderTimeLayout.setVisibility(View.VISIBLE);
            driverNameLayout.setVisibility(View.VISIBLE);
            plateNoLayout.setVisibility(View.VISIBLE);
            waitMinutesLayout.setVisibility(View.VISIBLE);
            startTimeLayout.setVisibility(View.VISIBLE);
            endTimeLayout.setVisibility(View.VISIBLE);
            startLocLayout.setVisibility(View.VISIBLE);
            endLocLayout.setVisibility(View.VISIBLE);
            startMeterLayout.setVisibility(View.VISIBLE);
            endMeterLayout.setVisibility(View.VISIBLE);
            driveMeterLayout.setVisibility(View.VISIBLE);
            waitFeeLayout.setVisibility(View.VISIBLE);
            feeLabel.setText("检车费用:");
        } else {
            orderTypeText.setText("普通代驾");
            reserveTimeLayout.setVisibility(View.GONE);
            orderTimeLayout.setVisibility(View.VISIBLE);
            driverNameLayout.setVisibility(View.VISIBLE);
            plateNoLayout.setVisibility(View.VISIBLE);
            waitMinutesLayout.setVisibility(View.VISIBLE);
            startTimeLayout.setVisibility(View.VISIBLE);
            endTimeLayout.setVisibility(View.VISIBLE);
            startLocLayout.setVisibility(View.VISIBLE);
            endLocLayout.setVisibility(View.VISIBLE);
            startMeterLayout.setVisibility(View.VISIBLE);
            endMeterLayout.setVisibility(View.VISIBLE);
            driveMeterLayout.setVisibility(View.VISIBLE);
            waitFeeLayout.setVisibility(View.VISIBLE);
            feeLabel.setText("代驾费用:");
        }
    }

    /**
     * Must run before initViews, which reads order, both adapters and inputMethodManager. It also
     * clears cancelled for the fresh screen.
     */
    private void initAppConfig(){
        cancelled = false;
        app = (MainApp)getApplication();
        orderCache = new ReportedOrderStore(this);
        orderDao = new UnreportedOrderStore(this);

        Intent intent = getIntent();
        orderId = intent.getIntExtra("order_id", -1);
        // The order is looked up by both the logged-in partner's id and the order id from the
        // intent.
        order = orderDao.getOrder(app.getAppState().partner.mID, orderId);

        // Both adapters wrap the fixed label arrays, so spinner positions equal array indexes.
        transAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, transTypes);
        transAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        carTypeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, carTypes);
        carTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        inputMethodManager= (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private final int zeroValue = 0;
    private final int oneValue = 1;
    /**
     * Runs on the app executor, not on the UI thread. It only reads order, which the submit click
     * has already filled.
     */
    private Runnable submitTask;

    private View.OnClickListener clickListener;

    private View.OnFocusChangeListener focusListener;

    private AdapterView.OnItemSelectedListener itemSelectedListener;

    /**
     * Checks the fields of the current order type in a fixed order. Only the first failure is
     * shown as a long toast, and the method returns false. It returns true only when every check
     * for that type passes. Types with no branch of their own use the final else, which checks the
     * reserve time plus the full driving set.
     */
    private boolean validateInput(){
        if (order.order_type == OrderType.RDrunk){
            if (driverName.getText().toString().length() == 0){
                ApiParams.showLongToast(this, "请输入车主姓名");
            } else if (plateNo.getText().toString().length() == 0) {
                ApiParams.showLongToast(this, "请输入车牌号");
            } else if (waitMinutes.getText().toString().length() != 0 &&
                    Integer.parseInt(waitMinutes.getText().toString()) < 0){
                ApiParams.showLongToast(this, "请输入正确的等待时间");
            } else if (startTime.getText().toString().length() == 0) {
                ApiParams.showLongToast(this, "出发时间信息不完整");
            } else if (endTime.getText().toString().length() == 0) {
                ApiParams.showLongToast(this, "到达时间信息不完整");
            } else if (parseTime(startTime.getText().toString())>parseTime(endTime.getText().toString())) {
                ApiParams.showLongToast(this, "出发时间必须小于到达时间");
            } else if (startLoc.getText().toString().length() == 0) {
                ApiParams.showLongToast(this, "请输入出发地点");
            } else if (endLoc.getText().toString().length() == 0) {
                ApiParams.showLongToast(this, "请输入目的地点");
            } else if (startMeter.getText().toString().length() == 0) {
                ApiParams.showLongToast(this, "请输入起始公里数");
            } else if (endMeter.getText().toString().length() == 0) {
                ApiParams.showLongToast(this, "请输入到达公里数");
            } else if (Double.parseDouble(driveMeter.getText().toString()) < 0){
                ApiParams.showLongToast(this, "代驾公里数不能为负值");
            } else if (waitFee.getText().toString().length() == 0) {
                ApiParams.showLongToast(this, "请输入等待费用");
            } else if (driveFee.getText().toString().length() == 0) {
                ApiParams.showLongToast(this, "请输入代驾费用");
            } else if (cashReceived.getText().toString().length() == 0) {
                ApiParams.showLongToast(this, "请输入实收现金");
            } else {
                return true;
            }
        } else if (order.order_type == OrderType.Business) {
            if (driverName.getText().toString().length() == 0){
                ApiParams.showLongToast(this, "请输入车主姓名");
            } else if (plateNo.getText().toString().length() == 0) {
                ApiParams.showLongToast(this, "请输入车牌号");
            } else if (startTime.getText().toString().length() == 0) {
                ApiParams.showLongToast(this, "出发时间信息不完整");
            } else if (endTime.getText().toString().length() == 0) {
                ApiParams.showLongToast(this, "到达时间信息不完整");
            } else if (parseTime(startTime.getText().toString())>parseTime(endTime.getText().toString())) {
                ApiParams.showLongToast(this, "出发时间必须小于到达时间");
            } else if (startLoc.getText().toString().length() == 0) {
                ApiParams.showLongToast(this, "请输入出发地点");
            } else if (driveFee.getText().toString().length() == 0) {
                ApiParams.showLongToast(this, "请输入代驾费用");
            } else if (cashReceived.getText().toString().length() == 0) {
                ApiParams.showLongToast(this, "请输入实收现金");
            } else {
                return true;
            }
        } else if (order.order_type == OrderType.Long){
            if (driverName.getText().toString().length() == 0){
                ApiParams.showLongToast(this, "请输入车主姓名");
            } else if (plateNo.getText().toString().length() == 0) {
                ApiParams.showLongToast(this, "请输入车牌号");
            } else if (startTime.getText().toString().length() == 0) {
                ApiParams.showLongToast(this, "出发时间信息不完整");
            } else if (startLoc.getText().toString().length() == 0) {
                ApiParams.showLongToast(this, "请输入出发地点");
            } else if (startMeter.getText().toString().length() == 0) {
                ApiParams.showLongToast(this, "请输入起始公里数");
            } else if (endMeter.getText().toString().length() == 0) {
                ApiParams.showLongToast(this, "请输入到达公里数");
            } else if (Double.parseDouble(driveMeter.getText().toString()) < 0){
                ApiParams.showLongToast(this, "无效的代驾公里数");
            } else if (driveFee.getText().toString().length() == 0) {
                ApiParams.showLongToast(this, "请输入代驾费用");
            } else if (cashReceived.getText().toString().length() == 0) {
                ApiParams.showLongToast(this, "请输入实收现金");
            } else {
                return true;
            }
        } else if (order.order_type == OrderType.Training){
            if (startTime.getText().toString().length() == 0) {
                ApiParams.showLongToast(this, "出发时间信息不完整");
            } else if (startLoc.getText().toString().length() == 0) {
                ApiParams.showLongToast(this, "请输入出发地点");
            } else if (trainingMinutes.getText().toString().length() != 0 &&
                    Integer.parseInt(trainingMinutes.getText().toString()) < 0) {
                ApiParams.showLongToast(this, "请输入正确的陪练时间");
            } else if (driveFee.getText().toString().length() == 0) {
                ApiParams.showLongToast(this, "请输入陪练费用");
            } else if (cashReceived.getText().toString().length() <= 0) {
                ApiParams.showLongToast(this, "请输入实收现金");
            } else {
                return true;
            }
        } else if (order.order_type == OrderType.Baoche){
            if (startTime.getText().toString().length() == 0) {
                ApiParams.showLongToast(this, "出发时间信息不完整");
            } else if (startLoc.getText().toString().length() == 0) {
                ApiParams.showLongToast(this, "请输入出发地点");
            } else if (endLoc.getText().toString().length() == 0) {
                ApiParams.showLongToast(this, "请输入目的地点");
            } else if (driveFee.getText().toString().length() == 0) {
                ApiParams.showLongToast(this, "请输入包车费用");
            } else if (cashReceived.getText().toString().length() <= 0) {
                ApiParams.showLongToast(this, "请输入实收现金");
            } else {
                return true;
            }
        } else {
            if (reserveTime.getText().toString().length() == 0) {
                ApiParams.showLongToast(this, "预约时间信息不完整");
            } else if (driverName.getText().toString().length() == 0){
                ApiParams.showLongToast(this, "请输入车主姓名");
            } else if (plateNo.getText().toString().length() == 0) {
                ApiParams.showLongToast(this, "请输入车牌号");
            } else if (waitMinutes.getText().toString().length() != 0 &&
                    Integer.parseInt(waitMinutes.getText().toString()) < 0){
                ApiParams.showLongToast(this, "请输入正确的等待时间");
            } else if (startTime.getText().toString().length() == 0) {
                ApiParams.showLongToast(this, "出发时间信息不完整");
            } else if (endTime.getText().toString().length() == 0) {
                ApiParams.showLongToast(this, "到达时间信息不完整");
            } else if (parseTime(startTime.getText().toString())>parseTime(endTime.getText().toString())) {
                ApiParams.showLongToast(this, "出发时间必须小于到达时间");
            } else if (startLoc.getText().toString().length() == 0) {
                ApiParams.showLongToast(this, "请输入出发地点");
            } else if (endLoc.getText().toString().length() == 0) {
                ApiParams.showLongToast(this, "请输入目的地点");
            } else if (startMeter.getText().toString().length() == 0) {
                ApiParams.showLongToast(this, "请输入起始公里数");
            } else if (endMeter.getText().toString().length() == 0) {
                ApiParams.showLongToast(this, "请输入到达公里数");
            } else if (Double.parseDouble(driveMeter.getText().toString()) < 0){
                ApiParams.showLongToast(this, "代驾公里数不能为负值");
            } else if (waitFee.getText().toString().length() == 0) {
                ApiParams.showLongToast(this, "请输入等待费用");
            } else if (driveFee.getText().toString().length() == 0) {
                ApiParams.showLongToast(this, "请输入代驾费用");
            } else if (cashReceived.getText().toString().length() == 0) {
                ApiParams.showLongToast(this, "请输入实收现金");
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Field initializers run before this body, and this body runs before onCreate. All listeners
     * and callbacks are therefore ready when initViews attaches them.
     */
    public OrderReport() {
        this.submitTask = new Runnable() {
            @Override
            public void run() {
                // Cleared on the executor thread just before sending, so a cancel of an earlier
                // attempt does not suppress this attempt's result.
                OrderReport.this.cancelled = false;
                // Every argument comes from order as the submit click left it, not from the views.
                // The argument order must match buildOrderSaveParams.
                ApiDispatcher.getInstance().updateOrder(
                        OrderReport.this.submitCallback,
                        OrderReport.this.app.appConfig,
                        ApiParams.buildOrderSaveParams(
                                OrderReport.this.app.getAppState().partner.mToken,
                                OrderReport.this.order.order_id,
                                OrderReport.this.order.order_time,
                                OrderReport.this.order.ordersrc,
                                OrderReport.this.order.car_type,
                                OrderReport.this.order.trans_type, OrderReport.this.order.user_name,
                                OrderReport.this.order.user_plateno, OrderReport.this.order.time_plus,
                                OrderReport.this.order.start_time, OrderReport.this.order.end_time,
                                OrderReport.this.order.startloc, OrderReport.this.order.endloc,
                                OrderReport.this.order.startmeter, OrderReport.this.order.endmeter,
                                OrderReport.this.order.distance, OrderReport.this.order.waitfee,
                                OrderReport.this.order.originfee, OrderReport.this.order.totalfee,
                                OrderReport.this.order.invoicetitle, OrderReport.this.order.invoicecontent,
                                OrderReport.this.order.invoiceaddress, OrderReport.this.order.invoicepostcode,
                                OrderReport.this.order.memo
                        )
                );
            }
        };

        this.pickerListener = new DateTimePopup.PickerCallback() {
            @Override
            public void onConfirm(DateTimePopup popup) {
                // Confirming either the reserve time or the start time recalculates the wait
                // minutes. Confirming the end time changes nothing else.
                if (popup.getEditText() == OrderReport.this.reserveTime) {
                    OrderReport.this.updateWaitMinutes(
                            OrderReport.this.reserveTime.getText().toString(), OrderReport.this.startTime.getText().toString());
                } else if (popup.getEditText() == OrderReport.this.startTime) {
                    OrderReport.this.updateWaitMinutes(
                            OrderReport.this.reserveTime.getText().toString(), OrderReport.this.startTime.getText().toString());
                }
            }

            @Override
            public void onCancel(DateTimePopup popupView) {
            }
        };

        this.clickListener= new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Shared by the submit button and the three time fields, and told apart by view
                // id.
                switch (v.getId()) {
                    case R.id.submitButton_report:
                        // A failed check has already shown its toast, so the click just stops with
                        // order unchanged.
                        if (!OrderReport.this.validateInput()) {
                            return;
                        }
                        OrderReport.this.order.user_name = OrderReport.this.driverName.getText().toString();
                        OrderReport.this.order.user_plateno = OrderReport.this.plateNo.getText().toString();
                        String waitString = OrderReport.this.waitMinutes.getText().toString();
                        OrderInfo orderInfo = OrderReport.this.order;
                        // Minutes become seconds. Example: "25" gives 1500.
                        int time_plus = waitString.length() == 0 ? 0 : Integer.parseInt(waitString) * 60;
                        orderInfo.time_plus = time_plus;

                        int i;
                        String trainTime = OrderReport.this.trainingMinutes.getText().toString();
                        if (trainTime.length() != 0) {
                            // Used only when the type is Training, as the duration added to
                            // start_time.
                            i = Integer.parseInt(trainTime) * 60;
                        } else {
                            i = 0;
                        }

                        orderInfo = OrderReport.this.order;
                        // Only types that show the reserve time field take the order time from it.
                        // Every other type keeps the order_time that was loaded from the store. Values
                        // are stored in seconds, so the millisecond result of parseTime is divided
                        // by 1000.
                        orderInfo.order_time = OrderReport.this.reserveTimeLayout.getVisibility() == View.VISIBLE
                                ? OrderReport.this.parseTime(OrderReport.this.reserveTime.getText().toString()) / 1000L : OrderReport.this.order.order_time;
                        orderInfo = OrderReport.this.order;
                        // An empty or unparseable start field gives 0 / 1000, so 0.
                        orderInfo.start_time = OrderReport.this.parseTime(OrderReport.this.startTime.getText().toString()) / 1000L;
                        orderInfo = OrderReport.this.order;
                        long j2;
                        // Example: a Training start S with 90 minutes entered gives S + 5400.
                        // Other types parse the end field, which gives 0 if it cannot be parsed.
                        if (OrderReport.this.order.order_type == CEDJBase.OrderType.Training) {
                            j2 = OrderReport.this.order.start_time + (long) i;
                        } else {
                            j2 = OrderReport.this.parseTime(OrderReport.this.endTime.getText().toString()) / 1000L;
                        }
                        orderInfo.end_time = j2;
                        OrderReport.this.order.startloc = OrderReport.this.startLoc.getText().toString();
                        OrderReport.this.order.endloc = OrderReport.this.endLoc.getText().toString();
                        // An empty numeric field, or one that is not a number, is stored as 0.0
                        // instead of failing in Double.parseDouble.
                        OrderReport.this.order.startmeter = parseOrZero(OrderReport.this.startMeter.getText().toString().length() == 0 ? "0.0" : OrderReport.this.startMeter.getText().toString());
                        OrderReport.this.order.endmeter = parseOrZero(OrderReport.this.endMeter.getText().toString().length() == 0 ? "0.0" : OrderReport.this.endMeter.getText().toString());
                        OrderReport.this.order.distance = parseOrZero(OrderReport.this.driveMeter.getText().toString().length() == 0 ? "0.0" : OrderReport.this.driveMeter.getText().toString());
                        OrderReport.this.order.waitfee = parseOrZero(OrderReport.this.waitFee.getText().toString().length() == 0 ? "0.0" : OrderReport.this.waitFee.getText().toString());
                        OrderReport.this.order.originfee = parseOrZero(OrderReport.this.driveFee.getText().toString().length() == 0 ? "0.0" : OrderReport.this.driveFee.getText().toString());
                        // The stored total is the cash the user typed, not the wait-plus-drive sum
                        // shown in totalFee.
                        OrderReport.this.order.totalfee = parseOrZero(OrderReport.this.cashReceived.getText().toString().length() == 0 ? "0.0" : OrderReport.this.cashReceived.getText().toString());
                        OrderReport.this.order.memo = OrderReport.this.memo.getText().toString();
                        // Saved locally before the upload. Edits stay in the unreported store if
                        // the request fails or is cancelled, since only success deletes them.
                        OrderReport.this.orderDao.save(OrderReport.this.app.getAppState().partner.mID, OrderReport.this.order);
                        // The dialog is shown on the UI thread before the work is handed to the
                        // executor. submitCallback later ignores the result if the user cancels
                        // it.
                        OrderReport.this.progressDialog.show();
                        OrderReport.this.app.appState.executor.execute(OrderReport.this.submitTask);
                        return;
                    // Each time field opens the shared popup with its own title and current text,
                    // anchored to rootLayout, then hides the soft keyboard. The same steps also
                    // run from the focus listener, so the first tap, which gives focus, opens it
                    // as well.
                    case R.id.endTimeText:
                        OrderReport.this.timePicker.setTitle("到达时间");
                        OrderReport.this.timePicker.setDateTime(OrderReport.this.endTime.getText().toString());
                        OrderReport.this.timePicker.setEditText(OrderReport.this.endTime);
                        OrderReport.this.timePicker.showAtLocation(OrderReport.this.rootLayout, 80, 0, 0);
                        OrderReport.this.inputMethodManager.hideSoftInputFromWindow(OrderReport.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        break;
                    case R.id.reserveTimeText:
                        OrderReport.this.timePicker.setTitle("预约时间");
                        OrderReport.this.timePicker.setDateTime(OrderReport.this.reserveTime.getText().toString());
                        OrderReport.this.timePicker.setEditText(OrderReport.this.reserveTime);
                        OrderReport.this.timePicker.showAtLocation(OrderReport.this.rootLayout, 80, 0, 0);
                        OrderReport.this.inputMethodManager.hideSoftInputFromWindow(OrderReport.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        break;
                    case R.id.startTimeText:
                        OrderReport.this.timePicker.setTitle("出发时间");
                        OrderReport.this.timePicker.setDateTime(OrderReport.this.startTime.getText().toString());
                        OrderReport.this.timePicker.setEditText(OrderReport.this.startTime);
                        OrderReport.this.timePicker.showAtLocation(OrderReport.this.rootLayout, 80, 0, 0);
                        OrderReport.this.inputMethodManager.hideSoftInputFromWindow(OrderReport.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        break;
                }
            }
        };

        this.focusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Acts only when focus is gained. Losing focus falls through to break without
                // touching the popup.
                switch (v.getId()) {
                    case R.id.endTimeText:
                        if (hasFocus) {
                            OrderReport.this.timePicker.setTitle("到达时间");
                            OrderReport.this.timePicker.setDateTime(OrderReport.this.endTime.getText().toString());
                            OrderReport.this.timePicker.setEditText(OrderReport.this.endTime);
                            OrderReport.this.timePicker.showAtLocation(OrderReport.this.rootLayout, Gravity.BOTTOM, 0, 0);
                            OrderReport.this.inputMethodManager.hideSoftInputFromWindow(OrderReport.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            break;
                        }
                        break;
                    case R.id.reserveTimeText:
                        if (hasFocus) {
                            OrderReport.this.timePicker.setTitle("预约时间");
                            OrderReport.this.timePicker.setDateTime(OrderReport.this.reserveTime.getText().toString());
                            OrderReport.this.timePicker.setEditText(OrderReport.this.reserveTime);
                            OrderReport.this.timePicker.showAtLocation(OrderReport.this.rootLayout, Gravity.BOTTOM, 0, 0);
                            OrderReport.this.inputMethodManager.hideSoftInputFromWindow(OrderReport.this
                                    .getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            break;
                        }
                        break;
                    // Here setEditText runs after showAtLocation, unlike the other two fields. The
                    // popup's target is still set before the user can confirm.
                    case R.id.startTimeText:
                        if (hasFocus) {
                            OrderReport.this.timePicker.setTitle("出发时间");
                            OrderReport.this.timePicker.setDateTime(OrderReport.this.startTime.getText().toString());
                            OrderReport.this.timePicker.showAtLocation(OrderReport.this.rootLayout, Gravity.BOTTOM, 0, 0);
                            OrderReport.this.timePicker.setEditText(OrderReport.this.startTime);
                            OrderReport.this.inputMethodManager.hideSoftInputFromWindow(OrderReport.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            break;
                        }
                        break;
                }
            }
        };

        this.itemSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // pos indexes the same array given to that spinner's adapter. Selecting an item
                // writes the label into order right away, without waiting for submit.
                switch (parent.getId()) {
                    case R.id.carTypeSpinner:
                        OrderReport.this.order.car_type = OrderReport.this.carTypes[pos];
                        return;
                    case R.id.transSpinner:
                        OrderReport.this.order.trans_type = OrderReport.this.transTypes[pos];
                        return;
                    default:
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };

        // Only passes UI work to resultHandler by message: what 0 means success and what 1 means
        // failure, with the server message as obj. Store updates happen here before posting.
        this.submitCallback = new ResultCallback() {
            @Override
            public void onResult(ApiResult result) {
                // Ignore the result once the user has cancelled the progress dialog
                if (!OrderReport.this.cancelled) {
                    // 200 counts as success, and payload is then read as a CEDJDataBox carrying
                    // the driver's new status.
                    if (result.resultType == 200) {
                        CEDJDataBox box = (CEDJDataBox) result.payload;
                        String newStatus = CEDriverStatus.getStatus_string(box.mDriverStatus.getDriverStatus());
                        // The app's driver status is rewritten only when the server's status
                        // string differs, ignoring case.
                        if (!newStatus.equalsIgnoreCase(OrderReport.this.app.appState.getDriverStatus()))
                            OrderReport.this.app.appState.setDriverStatus(OrderReport.this.app.getApplicationContext(), "tag", newStatus);
                        // Deleting from the unreported store and inserting into the reported store
                        // both use the current partner id. Together they move the order from one
                        // store to the other.
                        OrderReport.this.orderDao.deleteByOrderId(OrderReport.this.app.getAppState().partner.mID, OrderReport.this.order.order_id);
                        OrderReport.this.orderCache.insert(OrderReport.this.app.getAppState().partner.mID, OrderReport.this.order);
                        TabOrder.currentTab = 1;

                        // Self-reporting is switched off only when the stored driving order id is
                        // non-empty and equals this screen's order id. Reporting another order
                        // leaves the flag as it is.
                        String currentId = SelfReportPrefs.getDrivingOrderId(OrderReport.this);
                        if (!TextUtils.isEmpty(currentId)
                                && currentId.equals(String.valueOf(OrderReport.this.orderId))) {
                            SelfReportPrefs.setSelfReporting(OrderReport.this, false);
                        }

                        OrderReport.this.resultHandler.obtainMessage(0, result.message).sendToTarget();
                    } else {
                        OrderReport.this.resultHandler.
                                obtainMessage(1, result.message).sendToTarget();
                    }
                }
            }
        };

        // Both cases dismiss the dialog only while it is showing and the activity is neither
        // finishing nor destroyed. Both then toast the server message.
        this.resultHandler= new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what) {
                case 0:
                    if (OrderReport.this.progressDialog != null
                            && OrderReport.this.isFinishing() == false
                                && OrderReport.this.progressDialog.isShowing()
                                    && OrderReport.this.isDestroyed() == false) {
                        OrderReport.this.progressDialog.dismiss();
                    }
                    Toast.makeText(OrderReport.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    // Flags the order list and the history for reload and records which order was
                    // reported, before this screen closes.
                    OrderReport.this.app.appState.needRefreshOrders = true;
                    OrderReport.this.app.appState.needRefreshHistory = true;
                    OrderReport.this.app.appState.reportedOrderId = "" + OrderReport.this.order.order_id;
                    TabOrder.currentTab = 1;
                    ((MainApp) OrderReport.this.getApplication()).appState.orderReportDone = true;
                    OrderReport.this.finish();
                    return;

                // A failure keeps the screen open with the inputs intact, so pressing submit again
                // re-validates and re-sends.
                case 1:
                    if (OrderReport.this.progressDialog != null
                            && OrderReport.this.isFinishing() == false
                                && OrderReport.this.progressDialog.isShowing()
                                    && OrderReport.this.isDestroyed() == false) {
                        OrderReport.this.progressDialog.dismiss();
                    }
                    Toast.makeText(OrderReport.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report);
        initAppConfig();
        initViews();
    }

}
