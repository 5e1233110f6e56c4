/*
 * Screen where a driver files an order by hand: order type and service type come from dialogs over
 * parallel name and code arrays, the order time from a picker that accepts only past times, and
 * the phones and amount from text fields. Submitting validates the fields, shows a progress dialog
 * and calls ApiDispatcher.addOrder on a new thread with this activity as the callback. onResult
 * turns a successful reply into an OrderInfo, stores it and posts a message to resultHandler. On
 * the main thread, resultHandler then marks the driver WORKING, opens the order detail screen and
 * finishes. The click handler, the dialog's cancel listener and onResult share the cancelled flag
 * and the submit button's clickable state.
 */
package com.gallano.djdriver.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetia.taxi.core.ApiDispatcher;
import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gartetia.taxi.core.djentity.CEDJOrderInfo;
import com.gallano.djdriver.R;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.cui.PriceSwitchActivity;
import com.gallano.djdriver.entity.ApiParams;
import com.gallano.djdriver.entity.NameInfo;
import com.gallano.djdriver.entity.OrderInfo;
import com.gallano.djdriver.order.UnreportedOrderStore;
import com.gallano.djdriver.selfcheck.ViewStateHelper;
import com.gallano.djdriver.util.SelfReportPrefs;
import com.gallano.djdriver.util.TimeUtil;
import com.bigkoo.pickerview.TimePickerView;

import java.util.Calendar;
import java.util.Date;

/**
 * Implements ResultCallback so that addOrder can hand its reply back to onResult in this activity.
 */
public class MakeOrder extends Root implements com.gartetia.taxi.core.ResultCallback {
    private TextView tipView;

    private View orderTypeRow;
    private TextView orderTypeText;
    private View serviceTypeRow;
    private TextView serviceTypeText;

    private EditText phoneInput;
    private EditText proxyPhoneInput;
    private RadioGroup radioGroup;
    private EditText orderTimeInput;

    private Button submitButton;

    private ProgressDialog progressDialog;

    private EditText amountInput;
    private EditText merchantPriceInput;
    private LinearLayout amountLayout;
    private LinearLayout merchantPriceLayout;

    private TimePickerView timePicker;

    /**
     * Passed as the caller tag when the driver status is set after a successful submit.
     */
    private final String className = this.getClass().getSimpleName();

    /**
     * Compile-time constants so they can serve as case labels in resultHandler; onResult posts
     * them as the message what code.
     */
    private final int msgSuccess = 0;
    private final int msgFailure = 1;

    /**
     * Seconds since the epoch of the picked order time; 0 means nothing has been picked yet, and
     * validateInput rejects 0.
     */
    private long orderTime;

    private Context context;

    private MainApp app;

    /**
     * Filled in by onResult before the success message is posted, because resultHandler reads its
     * order_id.
     */
    private OrderInfo newOrder;
    private UnreportedOrderStore orderStore;

    /**
     * Each index selects both a label and a code from the parallel arrays; both start at 0, so the
     * default codes are "HELP" and "drunk".
     */
    int orderTypeIndex = 0;
    int serviceTypeIndex = 0;
    private String orderTypeCode = "";
    private String serviceTypeCode = "";
    private String[] orderTypeNames;
    private String[] serviceTypeNames;
    /**
     * Parallel to orderTypeNames and serviceTypeNames set in initData, with 3 and 4 entries;
     * position i of a names array and of its codes array describe the same choice.
     */
    private String[] orderTypeCodes = {"HELP", "CUSTOMERCALL", "CALLCENTER"};
    private String[] serviceTypeCodes = {"drunk", "paotui", "business", "djc"};

    /**
     * Set by the progress dialog's cancel listener, reset before each submit, and checked by
     * onResult to drop a reply.
     */
    private boolean cancelled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_order);

        context = this;
        // Must run before initViews, since updateTypeLabels reads the name arrays created here and
        // would hit null otherwise.
        initData();
        // 初始化控件
        initViews();
    }

    @Override
    public void onBackPressed() {
        // Defaults to 3 when the extra is absent; back handling is handed to ViewStateHelper and
        // super.onBackPressed is not called here.
        int subType = getIntent().getIntExtra("sub_act_type", 3);
        ViewStateHelper.dispatchActionByCode(subType, this);
    }

    private void initViews() {
        final View retryButton = findViewById(R.id.self_check_retry_top);
        ViewStateHelper.showRetryButton(this, retryButton, "补报之前漏报未报订单", 3);

        tipView = (TextView) findViewById(R.id.make_order_tips);

        orderTypeRow = findViewById(R.id.order_type);
        orderTypeRow.setOnClickListener(clickListener);

        orderTypeText = (TextView) findViewById(R.id.order_type_label);
        orderTypeText.setOnClickListener(clickListener);

        serviceTypeRow = findViewById(R.id.service_type);
        serviceTypeRow.setOnClickListener(clickListener);

        serviceTypeText = (TextView) findViewById(R.id.service_type_label);
        serviceTypeText.setOnClickListener(clickListener);
        findViewById(R.id.price_switch).setOnClickListener(clickListener);
        
        // Shows the labels for the index-0 defaults and copies the matching codes.
        updateTypeLabels();

        phoneInput = (EditText) findViewById(R.id.client_phone);
        // One shared watcher instance strips spaces from both phone fields.
        phoneInput.addTextChangedListener(spaceRemover);

        proxyPhoneInput = (EditText) findViewById(R.id.proxy_phone);
        proxyPhoneInput.addTextChangedListener(spaceRemover);

        radioGroup = (RadioGroup) findViewById(R.id.making_order_delay_options);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int id) {
            }
        });

        orderTimeInput = (EditText) this.findViewById(R.id.order_time);
        orderTimeInput.setOnClickListener(clickListener);

        submitButton = (Button) this.findViewById(R.id.submit_order_button);
        submitButton.setOnClickListener(clickListener);
        // The dialog cannot be dismissed by back or by touching outside, so it stays until
        // resultHandler dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在提交，请稍等...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelled = true;
            }
        });

        initTimePicker();

        merchantPriceInput = (EditText) findViewById(R.id.create_order_merchant_price);
        merchantPriceLayout = (LinearLayout) findViewById(R.id.create_order_merchant_price_layout);
        amountInput = (EditText) findViewById(R.id.create_order_amount);
        amountLayout = (LinearLayout) findViewById(R.id.create_order_amount_layout);
        // The merchant price row starts hidden, so only the amount row is shown for pricing.
        merchantPriceLayout.setVisibility(View.GONE);
        orderTypeRow.setVisibility(View.VISIBLE);
        serviceTypeRow.setVisibility(View.VISIBLE);
    }

    private void initTimePicker() {
        // Wheels for month, day, hour and minute, cycling, limited to the current year and the
        // next.
        timePicker = new TimePickerView(context, TimePickerView.Type.MONTH_DAY_HOUR_MIN);
        timePicker.setCyclic(true);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int year = calendar.get(Calendar.YEAR);
        timePicker.setRange(year, year + 1);
        timePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // Converts to the seconds unit sent as orderTime; for example a time picked 30
                // seconds ago gives picked greater than now minus 60 and lands in the rejection
                // branch.
                long picked = date.getTime() / 1000;
                // Times are compared in seconds. A pick later than one minute before now is
                // rejected, and orderTime and the field both keep their earlier values. The picker
                // is reset to now, so it does not reopen on the rejected time.
                if (picked > (System.currentTimeMillis() / 1000 - 60)) {
                    Toast.makeText(context, "订单时间不能大于当前时间，请重新选择", Toast.LENGTH_SHORT).show();
                    timePicker.setTime(new Date(System.currentTimeMillis()));
                } else {
                    orderTime = picked;
                    // The field shows a formatted month-day-time text while orderTime keeps the
                    // raw seconds that are submitted.
                    orderTimeInput.setText(TimeUtil.formatMonthDayTime(date.getTime()));
                }
            }
        });
    }

    private void initData() {
        cancelled = false;
        app = (MainApp) this.getApplication();
        orderTypeNames = new String[] {"自助开单", "客户直接呼叫", "平台单"};
        serviceTypeNames = new String[] {"日常代驾", "同城跑腿", "长途商务", "代验车"};
        orderTypeCode = orderTypeCodes[orderTypeIndex];
        serviceTypeCode = serviceTypeCodes[serviceTypeIndex];
        orderStore = new UnreportedOrderStore(this);
    }

    private TextWatcher spaceRemover= new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Example: typing gives "138 0013 8000" in the client field; split on spaces gives
            // three parts, joined to "13800138000" and written back.
            if (s.toString().contains(" ")) {
                if (phoneInput.getText().toString().contains(" ")) {
                    String[] temp = s.toString().split(" ");
                    String phone2 = "";
                    for (int index = 0; temp.length > index; ++index) {
                        phone2 += temp[index];
                    }
                    // setText fires this watcher again, but the new text has no spaces, so the
                    // second pass does nothing; setSelection then puts the cursor at the end.
                    phoneInput.setText(phone2);
                    phoneInput.setSelection(phoneInput.getText().toString().length());
                }
                if (proxyPhoneInput.getText().toString().contains(" ")) {
                    String[] temp = s.toString().split(" ");
                    String phone2 = "";
                    for (int index = 0; temp.length > index; ++index) {
                        phone2 += temp[index];
                    }
                    proxyPhoneInput.setText(phone2);
                    proxyPhoneInput.setSelection(proxyPhoneInput.getText().toString().length());
                }
            }
        }
        @Override
        public void afterTextChanged(Editable s) {}
    };

    /**
     * Created without a Looper argument, so it is bound to the thread that builds the activity,
     * the main thread, and UI work posted from onResult runs there.
     */
    private Handler resultHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case msgFailure:
                        // Dismisses only while the window is alive and the dialog is up, so a
                        // reply arriving after the activity is closing does not touch a dead
                        // window.
                        if (null != progressDialog && !isFinishing() && progressDialog.isShowing() && !isDestroyed()) {
                            progressDialog.dismiss();
                        }
                        // Re-enables the button the click handler disabled, letting the driver fix
                        // the input and submit again.
                        submitButton.setClickable(true);
                        ApiParams.showLongToast(MakeOrder.this, (String) msg.obj);
                        break;

                    case msgSuccess:
                        if (null != progressDialog && !isFinishing() && progressDialog.isShowing() && !isDestroyed()) {
                            progressDialog.dismiss();
                        }
                            //设置司机服务状态为服务中
                        app.appState.setDriverStatus(MakeOrder.this, className, "WORKING");
                        ApiParams.startBroadcastService(MakeOrder.this);
                        ApiParams.showLongToast(MakeOrder.this, (String) msg.obj);

                        // The detail screen gets the order id as a string and tag false; the same
                        // id is saved in SelfReportPrefs just before launch.
                        Intent detailIntent = new Intent(MakeOrder.this, OrderDetailAct.class);
                        detailIntent.putExtra("order_id", newOrder.order_id + "");
                        detailIntent.putExtra("tag", false);
                        SelfReportPrefs.setAudioOrderId(MakeOrder.this, newOrder.order_id + "");
                        startActivity(detailIntent);
                        // Closes this form so back from the detail screen does not return to an
                        // already submitted order.
                        finish();

                        submitButton.setClickable(true);
                        break;
                }
            }
        };

    /**
     * Checks run in order and stop at the first failure, which shows a toast, re-enables the
     * submit button and returns false. An amount, a client phone and a picked time are required.
     */
    private boolean validateInput() {
        String amount = amountInput.getText().toString();
        if (TextUtils.isEmpty(amount)) {
            ApiParams.showShortToast(this, "请输入订单金额");
            submitButton.setClickable(true);
            return false;
        }
        if (phoneInput.getText().toString().equals("")) {
            ApiParams.showShortToast(this, "请输入客户手机号");
            submitButton.setClickable(true);
            return false;
        }

        // Both are checked: the text is only set together with orderTime, and orderTime of 0 means
        // no pick.
        if (orderTimeInput.getText().toString().length() == 0 || orderTime == 0) {
            ApiParams.showShortToast(this, "请输入订单时间");
            submitButton.setClickable(true);
            return false;
        }

        // A merchant markup and a fixed amount cannot both be given.
        if (merchantPriceInput.getText().toString().length() > 0 && amountInput.getText().toString().length() > 0) {
            ApiParams.showShortToast(this, "商家加价和一口价只能选一个");
            submitButton.setClickable(true);
            return false;
        }

        // With a merchant markup, the proxy phone must be 11 or 12 characters long.
        if (merchantPriceInput.getText().toString().length() > 0 && (proxyPhoneInput.getText().length() != 11 && proxyPhoneInput.getText().length() != 12)) {
            ApiParams.showShortToast(this, "商家加价模式代叫人电话必填");
            submitButton.setClickable(true);
            return false;
        }

        return true;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.submit_order_button: {
                    // Disabled before validation to block double taps; a failed check or a reply
                    // through resultHandler enables it again.
                    submitButton.setClickable(false);

                    if (!validateInput()) {
                        return;
                    }
                    // Cleared so a cancel from an earlier attempt does not make onResult drop this
                    // reply.
                    cancelled = false;
                    progressDialog.show();
                    final NameInfo driverInfo = new NameInfo();
                    // The proxy caller's phone is carried in the name field of NameInfo.
                    driverInfo.name = proxyPhoneInput.getText().toString();

                    // The network call runs off the main thread; orderTime is passed for both time
                    // arguments, and the hidden merchant price field's text is sent as it stands.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ApiDispatcher.getInstance().addOrder(MakeOrder.this, app.appConfig, ApiParams
                                .buildCallOrderParams(
                                    app.getAppState().partner.mToken,
                                    app.getAppState().appInfo.mDriverGeo.mPositionName,
                                    app.getAppState().appInfo.mDriverGeo.mLatitude + "",
                                    app.getAppState().appInfo.mDriverGeo.mLongitude + "",
                                    orderTypeCode,
                                    serviceTypeCode,
                                    orderTime,
                                    orderTime,
                                    phoneInput.getText().toString(),
                                    "",
                                    driverInfo,
                                    amountInput.getText().toString(),
                                    merchantPriceInput.getText().toString(),
                                    ""));
                        }
                    }).start();

                    break;
                }
                case R.id.order_time: {
                    showTimePicker();
                    break;
                }
                // The label and its whole row open the same picker dialog.
                case R.id.order_type_label:
                case R.id.order_type:
                    showOrderTypeDialog();
                    break;
                case R.id.service_type_label:
                case R.id.service_type:
                    showServiceTypeDialog();
                    break;
                case R.id.price_switch: {
                    // Opens the price switch screen with orderType 1.
                    Intent jumper = new Intent(MakeOrder.this, PriceSwitchActivity.class);
                    jumper.putExtra("orderType", 1);
                    startActivity(jumper);
                    break;
                }
                default:
                    break;
            }
        }
    };

    private void showTimePicker() {
        timePicker.show();
    }

    /**
     * Keeps each code field in step with the label on screen; for example serviceTypeIndex 1 gives
     * code "paotui" and the second service name.
     */
    private void updateTypeLabels() {
        orderTypeCode = orderTypeCodes[orderTypeIndex];
        orderTypeText.setText(orderTypeNames[orderTypeIndex]);
        serviceTypeCode = serviceTypeCodes[serviceTypeIndex];
        serviceTypeText.setText(serviceTypeNames[serviceTypeIndex]);
    }

    private void showOrderTypeDialog() {
        new AlertDialog.Builder(context)
            .setTitle("请选择")
            .setIcon(android.R.drawable.ic_dialog_info)
            .setSingleChoiceItems(orderTypeNames, orderTypeIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which comes from the names array shown, and the codes array has the same
                    // length, so the index is valid for both.
                    orderTypeIndex = which;
                    updateTypeLabels();
                    dialog.dismiss();
                }
            })
            .setNeutralButton("取消", null)
            .show();
    }

    private void showServiceTypeDialog() {
        new AlertDialog.Builder(context)
            .setTitle("请选择")
            .setIcon(android.R.drawable.ic_dialog_info)
            .setSingleChoiceItems(serviceTypeNames, serviceTypeIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    serviceTypeIndex = which;
                    updateTypeLabels();
                    dialog.dismiss();
                }
            })
            .setNeutralButton("取消", null)
            .show();
    }

    // callback
    @Override
    public void onResult(ApiResult apiResp) {
        // A reply after a cancel is dropped, only re-enabling the button unless the activity is
        // already finishing.
        if (cancelled) {
            if (!isFinishing()) {
                submitButton.setClickable(true);
            }
            return;
        }
        // Only result code 406 is handled here; within it, result type 200 is success and any
        // other type posts the server message as a failure.
        if (apiResp.resultCode == 406) {
            if (apiResp.resultType == 200) {
                CEDJDataBox newSend = (CEDJDataBox) apiResp.payload;
                CEDJOrderInfo newSendOrder = newSend.mNewOrder;
                newOrder = new OrderInfo();
                newOrder.initWithCEDJOrderInfo(newSendOrder);
                // The new order is stored under the partner ID and added to the app's scheduled
                // orders, and the shared tab index is set to 1.
                orderStore.insert(app.getAppState().partner.mID, newOrder);
                app.appState.scheduledOrders.add(newOrder);
                TabOrder.currentTab = 1;
                // Posted last so newOrder is already set when resultHandler reads it on the main
                // thread.
                resultHandler.obtainMessage(msgSuccess, apiResp.message).sendToTarget();
            } else {
                resultHandler.obtainMessage(msgFailure, apiResp.message).sendToTarget();
            }
        }
    }
}
