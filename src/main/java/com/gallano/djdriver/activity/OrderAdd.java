/*
 * Screen where a driver creates a new designated-driving order or back-reports an earlier one,
 * chosen by the "type" intent extra, where 1 means a new order. onCreate reads that extra, then
 * initData sets app, the defaults and the driver's current position, then initViews wires the
 * widgets, so those three steps must run in that order. Pressing submit runs validateInput and
 * then submitOrder, which sends the request on a worker thread. The reply comes back through
 * onResult, which turns each result code into a Handler message so that dialogs, toasts and
 * navigation run on the main thread. A broadcast receiver keeps the pickup location in step with
 * position updates or a manual map pick, and a QR scan path posts scanned content to the same
 * dispatcher.
 */
package com.gallano.djdriver.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.bertsir.zbar.Qr.ScanResult;
import cn.bertsir.zbar.QrConfig;

import com.gartetia.taxi.core.ApiDispatcher;
import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gartetia.taxi.core.djentity.CEDJOrderInfo;
import com.gartetia.taxi.core.entity.CEDJAddressList;
import com.gartetia.taxi.core.entity.ContactInfo;
import com.gallano.djdriver.R;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.cui.PriceSwitchActivity;
import com.gallano.djdriver.entity.ApiParams;
import com.gallano.djdriver.entity.LocationItem;
import com.gallano.djdriver.entity.NameInfo;
import com.gallano.djdriver.entity.OrderInfo;
import com.gallano.djdriver.order.UnreportedOrderStore;
import com.gallano.djdriver.selfcheck.ViewStateHelper;
import com.gallano.djdriver.util.ClickGuard;
import com.gallano.djdriver.util.SelfReportPrefs;
import com.gallano.djdriver.util.TimeUtil;
import com.bigkoo.pickerview.TimePickerView;

import java.util.Calendar;
import java.util.Date;

public class OrderAdd extends Root implements ResultCallback {
    /**
     * Used as the log tag and as the caller tag passed to setDriverStatus when an order is
     * created.
     */
    private final String tag = getClass().getSimpleName();

    private TextView periodView;
    private TextView noticeView;
    private Context context;
    private TextView typeView;
    private LinearLayout locationContainer;
    private TextView locationView;
    private RadioGroup typeGroup;
    private EditText phoneEdit;
    private EditText timeEdit;
    private Button submitButton;
    private MainApp app;
    private EditText callerPhoneEdit;
    private TextView callerView;
    private View typeSelectView;
    private TextView modeView;
    private View modeSelectView;
    private TextView contactsView;
    private Button callerButton;
    private LinearLayout callerLayout;
    private CheckBox noAutoCheck;
    private EditText merchantPriceEdit;
    private EditText fixedPriceEdit;
    private LinearLayout merchantPriceLayout;
    private LinearLayout fixedPriceLayout;
    private ProgressDialog progressDialog;
    private UnreportedOrderStore orderStore;
    /**
     * Seconds since the epoch, not milliseconds. initData sets it to now, the time picker replaces
     * it, and submitOrder sends it as text.
     */
    private long orderTime;
    private TimePickerView timePicker;
    private OrderInfo newOrder;
    private Button scanButton;
    private TextView priceTableView;
    /**
     * Set when the progress dialog is cancelled and reset at the start of initData and
     * submitOrder. While it is true, onResult drops every reply and only re-enables the submit
     * button.
     */
    private boolean cancelled;


    private String[] typeNames;
    private String[] modeNames;

    /**
     * Handler message codes. onResult posts the create pair for result code 406, the add-caller
     * pair for 410 and the get-caller pair for 532.
     */
    private final int msgCreateOk = 0;
    private final int msgCreateFail = 1;


    private final int msgAddCallerOk = 2;
    private final int msgAddCallerFail = 3;

    private final int msgGetCallerOk = 4;
    private final int msgGetCallerFail = 5;

    /**
     * Indexes into the parallel code and name arrays. They start at 0, so the first entry of each
     * array is the default.
     */
    int selectedTypeIndex = 0;
    int selectedModeIndex = 0;

    private String selectedType = "";
    /**
     * 服务类型
     */
    private String selectedMode = "";

    /**
     * typeCodes[i] is the value sent for the label typeNames[i], and modeCodes pairs with
     * modeNames in the same way. refreshSelections reads both arrays of a pair with one index, so
     * each pair must keep the same length and order.
     */
    private String[] typeCodes = {"HELP", "CUSTOMERCALL", "CALLCENTER"};
    private String[] modeCodes = {"drunk", "business", "baoche"};

    /**
     * 1：代驾单，其他：补报订单
     */
    private int orderType = 1;

    /**
     * Pickup point sent with the order. LocationReceiver may replace the whole object after a
     * manual map pick, so code should not keep a reference to the old instance.
     */
    LocationItem location = new LocationItem();
    private LocationReceiver locationReceiver = new LocationReceiver();
    /**
     * Becomes true after a manual map pick and stops later position broadcasts from overwriting
     * the picked point. Nothing in this class sets it back to false.
     */
    private boolean locationSelected;

    // 插入空格限制
    private TextWatcher spaceStripWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Removes every space by splitting on a single space and joining the pieces, so "138
            // 0013" becomes "1380013". Each edit is rewritten only when its own text holds a
            // space. Calling setText fires this watcher again, but the new text has no space, so
            // the second pass changes nothing and the loop stops.
            if (s.toString().contains(" ")) {
                if (phoneEdit.getText().toString().contains(" ")) {
                    String str[] = s.toString().split(" ");
                    String str3 = "";
                    for (int i = 0; i < str.length; i++) {
                        str3 += str[i];
                    }
                    phoneEdit.setText(str3);
                    // setText puts the cursor at the start, so it is moved back to the end to let
                    // the user keep typing.
                    int selection = phoneEdit.getText().toString().length();
                    phoneEdit.setSelection(selection);
                }

                if (callerPhoneEdit.getText().toString().contains(" ")) {
                    String str[] = s.toString().split(" ");
                    String str2 = "";
                    for (int i = 0; i < str.length; i++) {
                        str2 += str[i];
                    }
                    callerPhoneEdit.setText(str2);
                    int selection = callerPhoneEdit.getText().toString().length();
                    callerPhoneEdit.setSelection(selection);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Needs app, context and typeNames to be set already, so it runs only after initData and after
     * onCreate has assigned context.
     */
    private void initViews() {
        periodView = (TextView) findViewById(R.id.order_period);
        // The app state's errorCode is taken as a number of minutes added to the current time. For
        // example, a value of 15 adds 15 × 60 × 1000 = 900000 ms, and the banner then shows the
        // clock time 15 minutes from now.
        long protectTime = System.currentTimeMillis() + 1000 * 60 * app.getAppState().errorCode;
        periodView.setText("截止到" + TimeUtil.formatHourMinute(protectTime) + "为报单保护时间，平台暂时不会为您线上派单。离开当前页面平台会正常派单。");

        noticeView = (TextView) findViewById(R.id.text_notice);
        if (!TextUtils.isEmpty(app.getAppState().cityName))
        {
            noticeView.setText(app.getAppState().cityName);
            noticeView.setVisibility(View.VISIBLE);
        }
        else
            noticeView.setVisibility(View.GONE);

        // Listens for manual map picks and for driver position updates. It is registered here and
        // unregistered in onDestroy, so initViews must run exactly once per instance or
        // unregisterReceiver and registration will no longer pair up.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.gallano.djdriver.activity.LocationSelectAMapActivity");
        filter.addAction("position_update_action");
        registerReceiver(locationReceiver, filter);
        TextView titleView = (TextView) findViewById(R.id.subBarTitle);
        titleView.setVisibility(View.VISIBLE);

        ImageView view = (ImageView) findViewById(R.id.back_image);
        view.setImageResource(R.drawable.sel_close);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        callerView = (TextView) findViewById(R.id.caller);
        typeSelectView = findViewById(R.id.type_container);
        typeSelectView.setOnClickListener(clickListener);
        typeView = (TextView) findViewById(R.id.type);
        scanButton = (Button) findViewById(R.id.scan_button);
        typeView.setOnClickListener(clickListener);
        scanButton.setOnClickListener(clickListener);

        modeSelectView = findViewById(R.id.mode_container);
        modeSelectView.setOnClickListener(clickListener);
        modeView = (TextView) findViewById(R.id.mode);
        modeView.setOnClickListener(clickListener);
        // Needs typeView and modeView, which are found just above, so this call cannot move
        // earlier.
        refreshSelections();

        priceTableView = (TextView) findViewById(R.id.subBarRightBtn);
        priceTableView.setText("价格表");
        priceTableView.setVisibility(View.VISIBLE);
        priceTableView.setOnClickListener(clickListener);

        contactsView = (TextView) findViewById(R.id.contacts);
        contactsView.setOnClickListener(clickListener);

        locationContainer = (LinearLayout) findViewById(R.id.location_container);

        locationView = (TextView) findViewById(R.id.location);
        locationView.setOnClickListener(clickListener);

        phoneEdit = (EditText) findViewById(R.id.customerPhone);
        phoneEdit.addTextChangedListener(spaceStripWatcher);

        callerPhoneEdit = (EditText) findViewById(R.id.delegateCallerPhone);
        callerPhoneEdit.addTextChangedListener(spaceStripWatcher);

        typeGroup = (RadioGroup) findViewById(R.id.service_mode);
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
            }
        });
        timeEdit = (EditText) findViewById(R.id.appointedTime);
        timeEdit.setOnClickListener(clickListener);

        submitButton = (Button) findViewById(R.id.sendOrder);
        submitButton.setOnClickListener(clickListener);

        callerLayout = (LinearLayout) findViewById(R.id.caller_layout);
        callerButton = (Button) findViewById(R.id.caller_add);
        callerButton.setOnClickListener(clickListener);
        callerButton.setText(Html.fromHtml("<u>代叫人选填</u>"));

        // One dialog is shared by order submission, the QR fetch and the caller replies, and each
        // flow sets its own message before showing it. Back presses and outside touches cannot
        // dismiss it.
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

        // Must come after timeEdit is found, because initTimePicker writes the default "leave now"
        // text into it.
        initTimePicker();
        merchantPriceEdit = (EditText) findViewById(R.id.merchant_price);
        merchantPriceLayout = (LinearLayout) findViewById(R.id.merchant_price_layout);

        fixedPriceEdit = (EditText) findViewById(R.id.fixed_price);
        fixedPriceLayout = (LinearLayout) findViewById(R.id.fixed_price_layout);

        // For a new order, the merchant-markup field appears only when isCalling is set and the
        // fixed-price field only when isRegistered is set. For a back-reported order, the
        // fixed-price field is relabelled as the order amount, which validateInput then requires.
        String subTitle = "";
        if (orderType == 1) {
            if (app.appState.isCalling) {
                merchantPriceLayout.setVisibility(View.VISIBLE);
            } else {
                merchantPriceLayout.setVisibility(View.GONE);
            }

            if (app.appState.isRegistered) {
                fixedPriceLayout.setVisibility(View.VISIBLE);
            } else {
                fixedPriceLayout.setVisibility(View.GONE);
            }
            subTitle = "创建代驾单";
        } else {
            merchantPriceLayout.setVisibility(View.GONE);
            TextView amountTextView = (TextView) findViewById(R.id.hint_amount);
            amountTextView.setText("订单金额");

            TextView timeTextView = (TextView) findViewById(R.id.hint_time);
            timeTextView.setText("订单时间");

            subTitle = "补报之前漏报未报订单";
        }

        titleView.setText(subTitle);

        noAutoCheck = (CheckBox) findViewById(R.id.mode_no_auto);
        // When checked, the driver may choose a different pickup point. When unchecked, the point
        // goes back to the driver's current position. The checked state is also sent with the
        // order as "noauto".
        noAutoCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                {
                    locationContainer.setVisibility(View.VISIBLE);
                }
                else
                {
                    locationContainer.setVisibility(View.GONE);
                    location.pos = app.getAppState().appInfo.mDriverGeo.mPositionName;
                    location.lati = app.getAppState().appInfo.mDriverGeo.mLatitude + "";
                    location.logi = app.getAppState().appInfo.mDriverGeo.mLongitude + "";

                }

                locationView.setText(location.pos);
            }
        });
        // Shows the position that initData copied from the driver's location.
        locationView.setText(location.pos);

    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // ClickGuard decides whether this tap is allowed. A refused tap does nothing for any
            // of the views handled below, which keeps a fast double tap from opening two dialogs
            // or sending two orders.
            if (!ClickGuard.isClickAllowed()) {
                return;
            }
            switch (v.getId()) {
                case R.id.type_container:
                case R.id.type:
                    showTypeDialog();
                    break;
                case R.id.scan_button:
                    startQrScan();
                    break;
                case R.id.sendOrder:
                    if (validateInput()) {
                        submitOrder();
                    }
                    break;
                case R.id.caller_add:
                    callerLayout.setVisibility(View.VISIBLE);
                    callerButton.setVisibility(View.GONE);
                    break;
                case R.id.appointedTime:
                    showTimePicker();
                    break;
                case R.id.mode_container:
                case R.id.mode:
                    showModeDialog();
                    break;
                case R.id.subBarRightBtn:
                    // The price table always opens with orderType 1, whatever type this screen was
                    // opened with.
                    Intent intent2 = new Intent(OrderAdd.this, PriceSwitchActivity.class);
                    intent2.putExtra("orderType", 1);
                    startActivity(intent2);
                    break;
                case R.id.contacts:
                    // Request code 0. The picked contact comes back through onActivityResult,
                    // which does not check the request code.
                    Intent intent3 = new Intent(OrderAdd.this, FrequentContactsAct.class);
                    startActivityForResult(intent3, 0);
                    break;
                case R.id.location:
                    // The map picker answers by broadcast rather than by activity result. The
                    // "user_address" extra is the value LocationReceiver requires before it
                    // accepts the pick.
                    Intent intent4 = new Intent(OrderAdd.this, LocationSelectAMapActivity.class);
                    intent4.putExtra("from", "user_address");
                    startActivity(intent4);
                    break;
            }
        }
    };

    private void startQrScan() {
        QrConfig qrConfig = new QrConfig.Builder().setDesText("(识别二维码)").setShowDes(false).setShowLight(true)
                .setShowTitle(false).setShowAlbum(true).setCornerColor(Color.WHITE)
                .setLineColor(Color.WHITE).setLineSpeed(2000).setScanType(1).setScanViewType(1)
                .setCustombarcodeformat(25).setPlaySound(true).i(false)
                .setTitleText("扫描二维码").setTitleBackgroudColor(Color.BLUE).setTitleTextColor(Color.BLACK)
                .setScreenOrientation(1).setOpenAlbumText("选择要识别的图片").setLooperScan(false)
                .setLooperWaittime(5000).setScanLineStyle(1).create();
        cn.bertsir.zbar.QrManager manager = cn.bertsir.zbar.QrManager.getInstance();
        // The scanner calls back with the decoded content. A null result or empty content only
        // shows a toast; otherwise the progress dialog is shown and the content is sent to the
        // server with the partner token.
        manager.init(qrConfig).startScan(this, new cn.bertsir.zbar.QrManager.OnScanResultCallback() {
            @Override
            public void onScanSuccess(ScanResult result) {
                Log.e(tag, "onScanSuccess: " + result);
                if (result == null || TextUtils.isEmpty(result.getContent())) {
                    Toast.makeText(OrderAdd.this, "参数格式不对，请更换码重新扫描", Toast.LENGTH_LONG).show();
                    return;
                }

                progressDialog.setMessage("获取数据中，请稍等...");
                progressDialog.show();
                // qrParse runs on the app executor, off the main thread. Its reply reaches
                // onResult because this activity is passed as the callback.
                app.appState.executor.execute(() -> submitScanResult(result));
            }

            private void submitScanResult(ScanResult result) {
                {
                    ApiDispatcher.getInstance().qrParse(OrderAdd.this, app.appConfig,
                            ApiParams.buildUrlParams(app.getAppState().partner.mToken, result.getContent()));
                }
            }
        });
    }

    private void initTimePicker() {
        timeEdit.setText("现在出发");
        // The picker shows month, day, hour and minute, wraps cyclically, and is limited to the
        // current year and the next one.
        timePicker = new TimePickerView(context, TimePickerView.Type.MONTH_DAY_HOUR_MIN);
        timePicker.setCyclic(true);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int year = calendar.get(Calendar.YEAR);
        timePicker.setRange(year, year + 1);
        timePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // Converted to seconds to match orderTime. The check allows 60 s of slack: with
                // now at 1000000 s, a new order accepts 999950 but rejects 999930, and a
                // back-reported order accepts only times at or before 999940.
                long pickedTime = date.getTime() / 1000;
                if (orderType == 1) {
                    if (pickedTime < System.currentTimeMillis() / 1000 - 60) {
                        Toast.makeText(context, "预约出发时间不能小于当前时间，请重新选择", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    if (pickedTime > System.currentTimeMillis() / 1000 - 60) {
                        Toast.makeText(context, "订单时间不能大于当前时间，请重新选择", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // Both the stored time and the label change only after the check above passes, so
                // a rejected pick leaves the earlier choice in place.
                orderTime = pickedTime;
                timeEdit.setText(TimeUtil.formatMonthDayTime(date.getTime()));
            }
        });
    }


    /**
     * Sets app first, because every later line here and all of initViews read from it.
     */
    private void initData() {
        cancelled = false;
        app = (MainApp) getApplication();
        typeNames = new String[]{"自助开单", "客户直接呼叫", "平台单"};
        modeNames = new String[]{"酒后代驾", "长途包时", "包车服务"};

        selectedType = typeCodes[selectedTypeIndex];
        selectedMode = modeCodes[selectedModeIndex];
        orderStore = new UnreportedOrderStore(this);

        // The default departure time is now, in seconds, and it matches the "leave now" text that
        // initTimePicker shows.
        orderTime = System.currentTimeMillis() / 1000;
        location.pos = app.getAppState().appInfo.mDriverGeo.mPositionName;
        location.lati = app.getAppState().appInfo.mDriverGeo.mLatitude + "";
        location.logi = app.getAppState().appInfo.mDriverGeo.mLongitude + "";
    }

    /**
     * Checks run in order, and the first failure shows a toast, makes the submit button clickable
     * again and returns false. A back-reported order must have an amount; every order needs a
     * customer phone and a time.
     */
    private boolean validateInput() {
        if (orderType != 1 && TextUtils.isEmpty(fixedPriceEdit.getText().toString()))
        {
            ApiParams.showShortToast(this, "请输入订单金额");
            submitButton.setClickable(true);
            return false;
        }

        if (phoneEdit.getText().toString().equals("")) {
            ApiParams.showShortToast(this, "请输入客户手机号");
            submitButton.setClickable(true);
            return false;
        }
        if (timeEdit.getText().toString().length() == 0) {
            ApiParams.showShortToast(this, "请输入预约时间");
            submitButton.setClickable(true);
            return false;
        }

        // Merchant markup and fixed price cannot both be set, because only one pricing mode can be
        // sent with the order.
        if (merchantPriceEdit.getText().toString().length() > 0 && fixedPriceEdit.getText().toString().length() > 0)
        {
            ApiParams.showShortToast(this, "商家加价和一口价只能选一个");
            submitButton.setClickable(true);
            return false;
        }

        if (merchantPriceEdit.getText().toString().length() > 0) {
            // A merchant markup requires a caller phone of exactly 11 or 12 characters. For
            // example, 11 characters passes and 10 is rejected.
            if (callerPhoneEdit.getText().length() != 11 && callerPhoneEdit.getText().length() != 12)
            {
                ApiParams.showShortToast(this, "商家加价模式代叫人电话必填");
                submitButton.setClickable(true);
                return false;
            }
        }
        return true;
    }

    private void sendHelpStatus() {
        // A null callback is passed, so the reply is never routed to onResult.
        ApiDispatcher.getInstance().reportLocation(null, app.appConfig, ApiParams.buildHelpParams(app.getAppState().partner.mToken, null, "1"));
    }

    /**
     * If the stored time lies on the side that the picker would reject, the picker is reset to
     * now. This way a new order never opens on a stale past time, and a back-reported order never
     * opens on a future one.
     */
    private void showTimePicker() {

        if (orderType == 1) {
            if (orderTime < System.currentTimeMillis() / 1000) {
                timePicker.setTime(new Date(System.currentTimeMillis()));
            }
        } else {
            if (orderTime > System.currentTimeMillis() / 1000) {
                timePicker.setTime(new Date(System.currentTimeMillis()));
            }
        }

        timePicker.show();
    }

    /**
     * Updates the sent code and the shown label together from the current indexes, so the two stay
     * in step.
     */
    private void refreshSelections() {
        selectedType = typeCodes[selectedTypeIndex];
        typeView.setText(typeNames[selectedTypeIndex]);

        selectedMode = modeCodes[selectedModeIndex];
        modeView.setText(modeNames[selectedModeIndex]);
    }

    /**
     * Choosing an item updates the index and the labels. The neutral cancel button leaves the
     * earlier choice unchanged.
     */
    private void showTypeDialog() {
        new AlertDialog.Builder(context).setTitle("请选择").setIcon(android.R.drawable.ic_dialog_info).setSingleChoiceItems(typeNames, selectedTypeIndex, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedTypeIndex = which;
                refreshSelections();
                dialog.dismiss();
            }
        }).setNeutralButton("取消", null).show();
    }

    private void showModeDialog() {
        new AlertDialog.Builder(context).setTitle("请选择").setIcon(android.R.drawable.ic_dialog_info).setSingleChoiceItems(modeNames, selectedModeIndex, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedModeIndex = which;
                refreshSelections();
                dialog.dismiss();
            }
        }).setNeutralButton("取消", null).show();
    }

    /**
     * Clears cancelled first so that the reply to this send is not dropped.
     */
    private void submitOrder() {
        cancelled = false;

        progressDialog.setMessage("正在提交，请稍等...");
        progressDialog.show();
        String orderSource = "";

        // A new order always sends the type "budan2", the mode "drunk" and the source "budan2",
        // whatever the dialogs show. Other types send their chosen codes with an empty source.
        if (orderType == 1) {
            selectedType = "budan2";
            selectedMode = "drunk";
            orderSource = "budan2";
        }

        final String from = orderSource;

        final NameInfo nameInfo = new NameInfo();
        // The caller phone is carried in the name field of NameInfo.
        nameInfo.name = callerPhoneEdit.getText().toString();
        // A hidden location container means no manual pickup was chosen, so the driver's position
        // is read again at send time and any older value is replaced.
        if (locationContainer.getVisibility() != View.VISIBLE)
        {
            location.pos = app.getAppState().getDriverGeo().mPositionName;
            location.lati = app.getAppState().getDriverGeo().mLatitude + "";
            location.logi = app.getAppState().getDriverGeo().mLongitude + "";
        }

        // The province and city fields both carry the departure: the literal "leave now" text, or
        // else orderTime as a string, so an orderTime of 5000 becomes "5000".
        if (!TextUtils.isEmpty(timeEdit.getText().toString()))
        {
            if (timeEdit.getText().toString().equals("现在出发"))
            {
                nameInfo.province = "现在出发";
                nameInfo.city = "现在出发";
            }
            else
            {
                nameInfo.province = orderTime + "";
                nameInfo.city = orderTime + "";
            }
        }

        // The request runs on a new thread, and the form fields are read there when the request is
        // built. The reply arrives through onResult.
        new Thread(new Runnable() {
            @Override
            public void run() {

                // The stored add code from SelfReportPrefs is sent along and then cleared after
                // either a success or a failure reply.
                ApiDispatcher.getInstance().addOrder(OrderAdd.this, app.appConfig, ApiParams.buildOrderWithVerifyParams(app.getAppState().partner.mToken, location.pos,
                        location.lati, location.logi,
                        selectedType, selectedMode, phoneEdit.getText().toString(), from,
                        nameInfo,
                        fixedPriceEdit.getText().toString(),
                        merchantPriceEdit.getText().toString(),
                        noAutoCheck.isChecked() ? "noauto" : "",
                        SelfReportPrefs.getOrderAddCode(OrderAdd.this)));
            }
        }).start();
    }

    /**
     * Created while the activity is being constructed on the main thread, so handleMessage runs
     * there and can touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgCreateOk:
                    if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    SelfReportPrefs.setOrderAddCode(OrderAdd.this, "");
                    // On success, the driver status becomes WORKING and the broadcast service is
                    // started before the detail screen opens.
                    app.appState.pendingText = "orderauto";
                    app.appState.setDriverStatus(OrderAdd.this, tag, "WORKING");
                    ApiParams.startBroadcastService(OrderAdd.this);
                    ApiParams.showLongToast(OrderAdd.this, (String) msg.obj);

                    // newOrder was assigned in onResult before this message was posted, so its
                    // order_id is ready here. The same id is also saved as the audio order id.
                    Intent intent = new Intent(OrderAdd.this, OrderDetailAct.class);
                    intent.putExtra("order_add_act", true);
                    intent.putExtra("order_id", "" + newOrder.order_id);
                    intent.putExtra("tag", false);
                    SelfReportPrefs.setAudioOrderId(OrderAdd.this, "" + newOrder.order_id);
                    startActivity(intent);
                    finish();
                    submitButton.setClickable(true);
                    break;
                case msgCreateFail:
                    SelfReportPrefs.setOrderAddCode(OrderAdd.this, "");
                    if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    submitButton.setClickable(true);
                    ApiParams.showLongToast(OrderAdd.this, (String) msg.obj);
                    break;
                case msgAddCallerOk:
                case msgAddCallerFail:
                    ApiParams.showLongToast(OrderAdd.this, (String) msg.obj);
                    if (!isFinishing() && progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    break;
                case msgGetCallerOk:
                    // For this message, the payload comes from result.extra rather than from the
                    // message text.
                    ContactInfo contact = (ContactInfo) msg.obj;
                    if (!isFinishing() && progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    callerLayout.setVisibility(View.VISIBLE);
                    callerButton.setVisibility(View.GONE);
                    callerPhoneEdit.setText(contact.mobile);
                    callerView.setText("代叫人-" + contact.name);
                    break;
                case msgGetCallerFail:
                    ApiParams.showLongToast(OrderAdd.this, (String) msg.obj);
                    if (!isFinishing() && progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    break;
            }
        }
    };


    /**
     * Replies from addOrder and qrParse both arrive here. Result codes 406, 532 and 410 are mapped
     * to handler messages, and any other code is ignored.
     */
    @Override
    public void onResult(ApiResult result) {
        if (cancelled) {
            if (!isFinishing()) {
                submitButton.setClickable(true);
            }
            return;
        }


        if (result.resultCode == 406) {
            if (result.resultType == 200) {

                // The payload is cast to CEDJDataBox. The order is saved under the partner ID in
                // the unreported-order store and added to scheduledOrders before the UI is told,
                // so the detail screen can find it.
                CEDJOrderInfo order = ((CEDJDataBox) result.payload).mNewOrder;
                newOrder = new OrderInfo();
                newOrder.initWithCEDJOrderInfo(order);
                orderStore.insert(app.getAppState().partner.mID, newOrder);

                {
                    app.appState.scheduledOrders.add(newOrder);
                    // Makes the orders tab open on its second page the next time it is shown.
                    TabOrder.currentTab = 1;
                }

                handler.obtainMessage(msgCreateOk, result.message).sendToTarget();
            } else {
                handler.obtainMessage(msgCreateFail, result.message).sendToTarget();

            }
        } else if (result.resultCode == 532) {
            if (result.resultType == 200) {
                handler.obtainMessage(msgGetCallerOk, result.extra).sendToTarget();
            } else {
                handler.obtainMessage(msgGetCallerFail, result.message).sendToTarget();
            }
        } else if (result.resultCode == 410) {
            if (result.resultType == 200) {
                handler.obtainMessage(msgAddCallerOk, result.message).sendToTarget();
            } else {
                handler.obtainMessage(msgAddCallerFail, result.message).sendToTarget();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, and the request code is not checked. A null "addrs" extra
        // leaves the caller fields as they are.
        switch (resultCode) {
            case Activity.RESULT_OK:
                Bundle bundle = data.getExtras();
                CEDJAddressList.Addrs addrs = (CEDJAddressList.Addrs) bundle.getSerializable("addrs");
                if (addrs != null) {
                    callerPhoneEdit.setText(addrs.mobile);
                    callerView.setText("代叫人-" + addrs.name);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Does not call the default back handling. The "sub_act_type" extra, 3 when absent, is
        // passed to ViewStateHelper, which decides what happens next.
        int type = getIntent().getIntExtra("sub_act_type", 3);
        ViewStateHelper.dispatchActionByCode(type, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_order_dialog);
        context = this;
        Intent intent = getIntent();
        // Must be read before initData and initViews, because both branch on orderType.
        orderType = intent.getIntExtra("type", 1);
        initData();

        initViews();
        // This overrides the city-name visibility set in initViews. The type and mode pickers are
        // hidden for a new order because submitOrder overwrites those values anyway.
        if (orderType == 1) {
            noticeView.setVisibility(View.VISIBLE);
            typeSelectView.setVisibility(View.GONE);
            modeSelectView.setVisibility(View.GONE);
        } else {
            noticeView.setVisibility(View.GONE);
            typeSelectView.setVisibility(View.VISIBLE);
            modeSelectView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // When the screen closes, the help status is reported on the executor, the trip flag is
        // cleared and the receiver registered in initViews is removed.
        app.appState.executor.execute(() -> sendHelpStatus());
        app.getAppState().isTripStarted = false;
        unregisterReceiver(locationReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume and cleared in onDestroy.
        app.getAppState().isTripStarted = true;
    }

    /**
     * A manual pick is accepted only when its "from" extra is "user_address" and its location is
     * not null, and it replaces the whole location object. Position updates overwrite the fields
     * only until a manual pick has been made.
     */
    private class LocationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.gallano.djdriver.activity.LocationSelectAMapActivity".equals(action)) {
                String from = intent.getStringExtra("from");
                LocationItem location = (LocationItem) intent.getSerializableExtra("location");
                if (location == null) {
                    return;
                }
                if (from.equals("user_address")) {
                    locationSelected = true;
                    OrderAdd.this.location = location;
                    locationView.setText(OrderAdd.this.location.pos);
                }
            } else if ("position_update_action".equals(action)) {
                if (!locationSelected) {
                    location.pos = app.getAppState().appInfo.mDriverGeo.mPositionName;
                    location.lati = app.getAppState().appInfo.mDriverGeo.mLatitude + "";
                    location.logi = app.getAppState().appInfo.mDriverGeo.mLongitude + "";

                    locationView.setText(OrderAdd.this.location.pos);
                }
            }
        }
    }
}
