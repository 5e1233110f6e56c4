/*
 * Shows a form for creating an errand ("paotui") order and submits it to the server. Sender and
 * receiver phones, addresses, goods category, weight, departure time and payer are collected;
 * addresses come back from the map picker by broadcast or from the contacts screen by activity
 * result. Submit validates the form, builds a parameter map and calls ApiDispatcher.addOrder on a
 * new thread. The reply arrives in onResult, which stores the new order and posts to a handler
 * that updates the UI and opens the order detail screen. An "orderid" extra that matches a stored
 * order prefills the form and sends it as "addmore".
 */
package com.gallano.djdriver.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetia.taxi.core.ApiDispatcher;
import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gartetia.taxi.core.djentity.CEDJOrderInfo;
import com.gartetia.taxi.core.entity.CEDJAddressList;
import com.gallano.djdriver.R;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.cui.PriceSwitchActivity;
import com.gallano.djdriver.entity.ApiParams;
import com.gallano.djdriver.entity.LocationItem;
import com.gallano.djdriver.entity.OrderInfo;
import com.gallano.djdriver.order.UnreportedOrderStore;
import com.gallano.djdriver.selfcheck.ViewStateHelper;
import com.gallano.djdriver.util.ClickGuard;
import com.gallano.djdriver.util.KeyboardUtil;
import com.gallano.djdriver.util.SelfReportPrefs;
import com.gallano.djdriver.util.TimeUtil;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import ui.picker.model.PickerItem;

/**
 * Registers itself as the addOrder callback, the click listener for every tappable view and the
 * listener for the pay-type radio group.
 */
public class PaotuiOrder extends Root implements ResultCallback,
        View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private EditText senderPhoneEdit;
    private TextView senderAddressText;
    private EditText receiverPhoneEdit;
    private TextView receiverAddressText;
    private EditText weightEdit;
    private TextView goodsTypeText;

    private RadioButton prepayRadio;
    private RadioButton payLaterRadio;
    private RadioGroup payTypeGroup;

    private Handler handler;

    /**
     * Registered in initViews and unregistered in onDestroy; it is the only path that sets
     * endLocation.
     */
    private LocationReceiver locationReceiver = new LocationReceiver();

    private TimePickerView timePicker;
    private OptionsPickerView goodsTypePicker;

    private Button submitButton;
    private TextView priceTableText;
    private TextView senderNameText;
    private TextView timeHintText;

    private MainApp mainApp;
    private ProgressDialog progressDialog;

    /**
     * startLocation starts as the driver's current position (set in initViews) and can be replaced
     * by a map pick, a contacts pick or the order being edited; endLocation changes only through
     * LocationReceiver.
     */
    LocationItem startLocation = new LocationItem();
    LocationItem endLocation = new LocationItem();

    /**
     * Epoch seconds, not milliseconds. It starts as "now" in initViews, can be changed by the time
     * picker or the edited order, and is sent as both calltime and ordertime.
     */
    private long appointTimeSeconds = 0;

    private TextView appointTimeText;
    @SuppressWarnings("unused")
	private Context context;
    private EditText commentEdit;
    /**
     * Key of the chosen config item; 0 means nothing is chosen, and validateInput rejects it.
     */
    private int parkingId = 0;
    private TextView contactsButton;

    /**
     * Holds the display values of configItems; a picked entry's text is matched back to a config
     * key rather than used by index.
     */
    private ArrayList<PickerItem> goodsTypeItems = new ArrayList<PickerItem>();

    private final int typeSend = 0;
    private final int typeAdd = 1;
    private final String tagName = getClass().getSimpleName();

    /**
     * Non-null only when the store holds an order for this partner under the "orderid" extra; it
     * switches order_agent to "addmore" and drives the prefill.
     */
    private OrderInfo editingOrder;
    private OrderInfo newOrder;
    private UnreportedOrderStore orderDao;

    /**
     * Set by the progress dialog's cancel listener and cleared before each submit; onResult checks
     * it so a late reply only re-enables the button.
     */
    private boolean submitCancelled;

    /**
     * Rebuilds the picker list from configItems. When editing, the item whose key equals the
     * order's parking_id is shown and its key adopted. If configItems is null the list stays empty
     * and parkingId stays 0, so submit stops at the goods-type check.
     */
    private void initGoodsTypes() {
        goodsTypeItems.clear();
        if (mainApp.getAppState().configItems != null) {
            for (int i = 0; i < mainApp.getAppState().configItems.size(); i++) {
                goodsTypeItems.add(new PickerItem(mainApp.getAppState().configItems
                        .get(i).value));
                if (editingOrder != null && editingOrder.parking_id == mainApp.getAppState().configItems
                        .get(i).key) {
                    goodsTypeText.setText(mainApp.getAppState().configItems.get(i).value + "");
                    parkingId = editingOrder.parking_id;
                }
            }
        }
    }

    private void initPickers() {
        goodsTypePicker = new OptionsPickerView(this);
        goodsTypePicker.setPicker(goodsTypeItems);
        goodsTypePicker.setTitle("物品分类");
        goodsTypePicker.setCyclic(false);
        goodsTypePicker.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // If two config items share the same text, the loop does not break, so the last
                // match's key wins.
                String str = goodsTypeItems.get(options1).getValue().toString()
                        .trim();
                for (int i = 0; i < mainApp.getAppState().configItems.size(); i++) {
                    if (str.equals(mainApp.getAppState().configItems.get(i).value)) {
                        parkingId = mainApp.getAppState().configItems.get(i).key;
                    }
                }
                goodsTypeText.setText(str);
            }
        });

        // Month/day/hour/minute picker that wraps around, limited to the current year and the
        // next.
        timePicker = new TimePickerView(this, TimePickerView.Type.MONTH_DAY_HOUR_MIN);
        timePicker.setCyclic(true);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        int year = c.get(Calendar.YEAR);
        timePicker.setRange(year, year + 1);
        timePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date) {
                long pickedSeconds = date.getTime() / 1000;
                // Allows 60 seconds of slack. With now at 1000 s, a pick of 950 is accepted (950 ≥
                // 940) and 930 is rejected with a toast, leaving the previous time unchanged.
                if (pickedSeconds < System.currentTimeMillis() / 1000 - 60) {
                    Toast.makeText(PaotuiOrder.this,
                            "预约出发时间不能小于当前时间，请重新选择", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    appointTimeSeconds = pickedSeconds;
                    appointTimeText.setText(TimeUtil
                            .formatMonthDayTime(date.getTime()));
                }
            }
        });
    }

    /**
     * Copies only the sender phone, start address and coordinates, and departure time from the
     * edited order. order_time is treated as seconds, hence the ×1000 for formatting. The goods
     * type is restored in initGoodsTypes.
     */
    private void fillOrderFields() {
        if (editingOrder != null) {
            senderPhoneEdit.setText(editingOrder.user_mobile);
            senderAddressText.setText(editingOrder.startloc);
            startLocation.pos = editingOrder.startloc;
            startLocation.logi = editingOrder.r_lng + "";
            startLocation.lati = editingOrder.r_lat + "";
            appointTimeSeconds = editingOrder.order_time;
            appointTimeText.setText(TimeUtil
                    .formatMonthDayTime(appointTimeSeconds * 1000));
        }
    }

    /**
     * Must run first in onCreate because later steps read mainApp and editingOrder. A missing
     * extra looks up order id 0.
     */
    private void initAppAndDao() {
        mainApp = (MainApp) getApplication();
        orderDao = new UnreportedOrderStore(this);
        ViewStateHelper.showRetryButton(this,
                findViewById(R.id.btn_retry), "创建跑腿单", 3);
        int orderid = getIntent().getIntExtra("orderid", 0);
        editingOrder = orderDao.getOrder(mainApp.getAppState().partner.mID, orderid);
    }

    private void initViews() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在提交，请稍等...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        submitCancelled = true;
                    }
                });

        // The action here must equal the one LocationReceiver checks. On API 33 and later,
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        IntentFilter localIntent = new IntentFilter();
        localIntent.addAction("com.gallano.djdriver.activity.LocationSelectAMapActivity");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(locationReceiver, localIntent, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(locationReceiver, localIntent);
        }

        commentEdit = (EditText) findViewById(R.id.comment);

        priceTableText = (TextView) findViewById(R.id.head_right);
        priceTableText.setText("价格表");
        priceTableText.setVisibility(View.VISIBLE);
        priceTableText.setOnClickListener(this);

        senderPhoneEdit = (EditText) findViewById(R.id.sender_phone);
        senderAddressText = (TextView) findViewById(R.id.sender_address);
        senderAddressText.setOnClickListener(this);
        // The sender address and startLocation default to the driver's current geo position and
        // name.
        senderAddressText.setText(mainApp.getAppState()
                .getDriverGeo().mPositionName);
        startLocation.pos = mainApp.getAppState().getDriverGeo().mPositionName;
        startLocation.lati = mainApp.getAppState().getDriverGeo().mLatitude + "";
        startLocation.logi = mainApp.getAppState().getDriverGeo().mLongitude + "";

        contactsButton = (TextView) findViewById(R.id.contacts);
        contactsButton.setOnClickListener(this);

        receiverPhoneEdit = (EditText) findViewById(R.id.receiver_phone);
        receiverAddressText = (TextView) findViewById(R.id.receiver_address);
        receiverAddressText.setOnClickListener(this);

        senderNameText = (TextView) findViewById(R.id.sender_name);

        weightEdit = (EditText) findViewById(R.id.weight);
        goodsTypeText = (TextView) findViewById(R.id.goods_type);
        goodsTypeText.setOnClickListener(this);

        timeHintText = (TextView) findViewById(R.id.time_hint_text);

        appointTimeText = (TextView) findViewById(R.id.bespoke_time);
        // Defaults to departing now. The label is text, not a formatted time, until the picker
        // sets one.
        appointTimeSeconds = System.currentTimeMillis() / 1000;
        appointTimeText.setText("现在出发");
        appointTimeText.setOnClickListener(this);

        submitButton = (Button) findViewById(R.id.submit);
        submitButton.setOnClickListener(this);

        // initPickers needs appointTimeText and goodsTypeText bound first, because its listeners
        // write to them.
        initPickers();

        payTypeGroup = (RadioGroup) findViewById(R.id.pay_type);
        prepayRadio = (RadioButton) findViewById(R.id.prepay);
        payLaterRadio = (RadioButton) findViewById(R.id.pay_later);
        payTypeGroup.setOnCheckedChangeListener(this);
    }

    /**
     * Checks fields in a fixed order and stops at the first failure with a toast. Each failure
     * re-enables the submit button that onClick disabled. Phones must be exactly 11 or 12
     * characters, so an 11-digit number passes and a 10-digit one fails.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(senderPhoneEdit.getText().toString())) {
            ApiParams.showShortToast(this, "请输入发件人电话");
            submitButton.setClickable(true);
            return false;
        } else if (11 != senderPhoneEdit.getText().toString().length()
                && 12 != senderPhoneEdit.getText().toString().length()) {
            ApiParams.showShortToast(this, "发件人电话格式不对");
            submitButton.setClickable(true);
            return false;
        } else if (TextUtils.isEmpty(senderAddressText.getText().toString())) {
            ApiParams.showShortToast(this, "请输入发件人地址");
            submitButton.setClickable(true);
            return false;
        } else if (TextUtils.isEmpty(receiverPhoneEdit.getText().toString())) {
            ApiParams.showShortToast(this, "请输入收件人电话");
            submitButton.setClickable(true);
            return false;
        } else if (11 != receiverPhoneEdit.getText().toString().length()
                && 12 != receiverPhoneEdit.getText().toString().length()) {
            ApiParams.showShortToast(this, "收件人电话格式不对");
            submitButton.setClickable(true);
            return false;
        } else if (TextUtils.isEmpty(receiverAddressText.getText().toString())) {
            ApiParams.showShortToast(this, "请输入收件人地址");
            submitButton.setClickable(true);
            return false;
        } else if (TextUtils.isEmpty(goodsTypeText.getText().toString())
                || parkingId == 0) {
            ApiParams.showShortToast(this, "请输入物品分类");
            submitButton.setClickable(true);
            return false;
        } else if (appointTimeText.getText().toString().length() == 0) {
            ApiParams.showShortToast(this, "请输入预约时间");
            submitButton.setClickable(true);
            return false;
        }
        return true;
    }

    /**
     * When the stored time is already past (for example the "now" default set at creation), the
     * picker is reset to the current time before it opens; otherwise it keeps its last value. The
     * keyboard is hidden so it does not cover the picker.
     */
    private void showTimePicker() {
        if (appointTimeSeconds < System.currentTimeMillis() / 1000) {
            timePicker.setTime(new Date(System.currentTimeMillis()));
        }
        KeyboardUtil.hideKeyboard(this);
        timePicker.show();
    }

    /**
     * Handles only resultCode 406; any other code posts nothing. With resultType 200, the
     * payload's new order is converted, saved in the unreported-order store, added to
     * scheduledOrders, and TabOrder.currentTab is set to 1 before message 0 is posted. Any other
     * resultType posts message 1 with the server text.
     */
    @Override
    public void onResult(ApiResult result) {
        if (submitCancelled) {
            if (!isFinishing()) {
                submitButton.setClickable(true);
            }
            return;
        } else if (result.resultCode == 406) {
            if (result.resultType == 200) {
                CEDJDataBox box = (CEDJDataBox) result.payload;
                CEDJOrderInfo cedjOrder = box.mNewOrder;
                newOrder = new OrderInfo();
                newOrder.initWithCEDJOrderInfo(cedjOrder);
                orderDao.insert(mainApp.getAppState().partner.mID, newOrder);
                mainApp.appState.scheduledOrders.add(newOrder);
                TabOrder.currentTab = 1;
                // newOrder is assigned before posting, so handler case 0 can read its order_id.
                handler.obtainMessage(0, result.message).sendToTarget();
            } else {
                handler.obtainMessage(1, result.message).sendToTarget();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent date) {
        if (resultCode == Activity.RESULT_OK) {
            Bundle bundle = date.getExtras();
            CEDJAddressList.Addrs addr = (CEDJAddressList.Addrs) bundle.getSerializable("addrs");
            if (addr != null) {
                this.senderPhoneEdit.setText(addr.mobile);
                this.senderNameText.setText("发件人-" + addr.name);
                this.senderAddressText.setText(addr.address);
                this.startLocation.pos = addr.address;
                this.startLocation.logi = addr.longitude;
                this.startLocation.lati = addr.latitude;
            }
        }
    }

    /**
     * Sent as "whopay": 1 for the prepay radio, 2 for pay later. It stays 1 until the group
     * reports a change.
     */
    private int payType = 1;

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (prepayRadio.getId() == checkedId) {
            payType = 1;
        } else if (payLaterRadio.getId() == checkedId) {
            payType = 2;
        }
    }

    @Override
    public void onClick(View v) {
        // ClickGuard gates every tap below, so a click it refuses does nothing, including submit.
        if (!ClickGuard.isClickAllowed()) {
            return;
        }

        Intent intent = null;

        switch (v.getId()) {
            case R.id.submit:
                // Disabled before validation to block double submits; every failure path, cancel
                // path and handler case turns it back on.
                submitButton.setClickable(false);
                if (validateInput()) {
                	submitCancelled = false;
                    progressDialog.show();
                    final HashMap<String, String> params = new HashMap<String, String>();
                    params.put("uid", mainApp.getAppState().partner.mToken);
                    params.put("position", startLocation.pos);
                    params.put("whopay", payType + "");
                    params.put("lat", startLocation.lati + "");
                    params.put("lng", startLocation.logi + "");
                    params.put("mobile", senderPhoneEdit.getText().toString());
                    params.put("comment", commentEdit.getText().toString());
                    params.put("m_destination", endLocation.pos);
                    params.put("m_destination_lat", endLocation.lati + "");
                    params.put("m_destination_lng", endLocation.logi + "");
                    params.put("parking_id", parkingId + "");
                    // An empty weight field sends a fixed default text instead of an empty string.
                    if (TextUtils.isEmpty(weightEdit.getText().toString())) {
                        params.put("weight", "小于5公斤");
                    } else {
                        params.put("weight", weightEdit.getText().toString());
                    }
                    params.put("calltime", appointTimeSeconds + "");
                    params.put("ordertime", appointTimeSeconds + "");
                    params.put("order_dd_phone", receiverPhoneEdit.getText().toString());
                    params.put("from", "budan2");
                    params.put("order_type", "paotui");
                    // An edited order goes out as "addmore"; a new one as "budan2", matching the
                    // "from" value.
                    if (editingOrder != null) {
                        params.put("order_agent", "addmore");
                    } else {
                        params.put("order_agent", "budan2");
                    }
                    // The network call runs on a new thread; the reply comes back through this
                    // activity's onResult.
                    new Thread(new Runnable() {
						@Override
						public void run() {
							ApiDispatcher.getInstance().addOrder(PaotuiOrder.this,
		                            mainApp.appConfig, params);
						}
					}).start();
                }
                break;
            case R.id.bespoke_time:
                showTimePicker();
                break;
            case R.id.head_right:
                intent = new Intent(this, PriceSwitchActivity.class);
                intent.putExtra("orderType", 2);
                intent.putExtra("map_to_price", "paotui");
                this.startActivity(intent);
                break;
            case R.id.goods_type:
                KeyboardUtil.hideKeyboard(this);
                goodsTypePicker.show();
                break;
            case R.id.contacts:
                // Contacts return through onActivityResult, unlike the address screens below.
                intent = new Intent(this, FrequentContactsAct.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.sender_address:
                // The map screen is started without a result; its choice returns as a broadcast
                // whose "from" extra ("start_address" or "end_address") tells LocationReceiver
                // which side to update.
                intent = new Intent(this, LocationSelectAMapActivity.class);
                intent.putExtra("from", "start_address");
                this.startActivity(intent);
                break;
            case R.id.receiver_address:
                intent = new Intent(this, LocationSelectAMapActivity.class);
                intent.putExtra("from", "end_address");
                this.startActivity(intent);
                break;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_order);

        context = this;

        initAppAndDao();
        initViews();
        initGoodsTypes();
        fillOrderFields();
    }

    /**
     * Clears the isTripStarted flag set in onResume, unregisters the location receiver, and queues
     * a location report on the app executor built from the partner token.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mainApp.getAppState().isTripStarted = false;
        unregisterReceiver(locationReceiver);

        mainApp.appState.executor.execute(new Runnable() {
            @Override
            public void run() {
                ApiDispatcher.getInstance().reportLocation(null,
                        mainApp.appConfig,
                        ApiParams.buildHelpParams(mainApp.getAppState().partner.mToken, null, "1"));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, paired with the reset in onDestroy.
        mainApp.getAppState().isTripStarted = true;
    }

    /**
     * The handler is built here with the no-argument constructor, so it runs messages on the
     * looper of the thread that creates the activity. onResult hands UI work to it.
     */
    @SuppressLint("HandlerLeak")
	public PaotuiOrder() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Dismisses the progress dialog only while the activity is alive and the
                    // dialog is still showing. It then marks the driver WORKING, starts the
                    // broadcast service, shows the server message, opens OrderDetailAct for the
                    // new order id, records that id in SelfReportPrefs and finishes.
                    case 0:// 发单成功
                        if (progressDialog != null && !isFinishing()
                                && progressDialog.isShowing() && !isDestroyed()) {
                            progressDialog.dismiss();
                        }

                        mainApp.appState.setDriverStatus(PaotuiOrder.this,
                                tagName, "WORKING");

                        ApiParams.startBroadcastService(PaotuiOrder.this);

                        ApiParams
                                .showLongToast(
                                        PaotuiOrder.this, (String) msg.obj);
                        Intent j = new Intent(PaotuiOrder.this,
                                OrderDetailAct.class);
                        j.putExtra("order_id", newOrder.order_id + "");
                        j.putExtra("tag", false);
                        SelfReportPrefs.setAudioOrderId(PaotuiOrder.this, newOrder.order_id + "");
                        startActivity(j);
                        finish();
                        submitButton.setClickable(true);
                        break;
                    // Failure reply: closes the dialog, re-enables submit and shows the server
                    // message; the form keeps its input for another try.
                    case 1:
                        if (progressDialog != null && !isFinishing()
                                && progressDialog.isShowing() && !isDestroyed()) {
                            progressDialog.dismiss();
                        }
                        submitButton.setClickable(true);
                        ApiParams
                                .showLongToast(
                                        PaotuiOrder.this, (String) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Replaces the whole start or end LocationItem with the broadcast one, chosen by the "from"
     * extra, and shows its position name. A broadcast without a location is ignored.
     */
    private class LocationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent locationIntent) {
            if ("com.gallano.djdriver.activity.LocationSelectAMapActivity"
                    .equals(locationIntent.getAction())) {
                String from = locationIntent.getStringExtra("from");
                LocationItem tmp = (LocationItem) locationIntent
                        .getSerializableExtra("location");
                if (tmp == null) {
                    return;
                }

                if (from.equals("start_address")) {
                    startLocation = tmp;
                    senderAddressText.setText(startLocation.pos);
                }

                if (from.equals("end_address")) {
                    endLocation = tmp;
                    receiverAddressText.setText(endLocation.pos);
                }
            }
        }
    }
}
