/*
 * Runs the checkout step of a self-reported driving order: it loads the order kept in the local
 * unreported-order store, shows the trip summary saved in SelfReportPrefs, asks the server for a
 * fare breakdown, and finally submits the settled order. When the server cannot price the trip, it
 * fetches a price configuration instead and computes the fare on the device with FareCalculator.
 * Network calls run as Runnables on the app executor, and their ResultCallback listeners post
 * results to three Handlers, which update the views on the thread that created them. The submit
 * button's text also acts as state: while it shows a photo label, taps lead to a camera or
 * photo-check flow, and only the text "提交" lets submitSettlement run. A successful submit moves
 * the order from the unreported store to the reported store, clears the self-report preferences
 * and opens the order detail screen.
 */
package com.gallano.djdriver.report.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetia.taxi.core.ApiDispatcher;
import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.ServerUrls;
import com.gartetia.taxi.core.djentity.CECostPrice;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gartetia.taxi.core.djentity.CEDJOrderInfo;
import com.gartetia.taxi.core.djentity.DjPriceConfig;
import com.gartetia.taxi.core.entity.CEDriverStatus;
import com.gallano.djdriver.entity.KeywordLibrary;
import com.gallano.djdriver.R;
import com.gallano.djdriver.activity.AccidentPhotosAct;
import com.gallano.djdriver.activity.OrderDetailAct;
import com.gallano.djdriver.activity.ShowImgAct;
import com.gallano.djdriver.activity.TabOrder;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.entity.ApiParams;
import com.gallano.djdriver.entity.LocationPoint;
import com.gallano.djdriver.entity.OrderInfo;
import com.gallano.djdriver.selfcheck.FareCalculator;
import com.gallano.djdriver.order.ReportedOrderStore;
import com.gallano.djdriver.order.UnreportedOrderStore;
import com.gallano.djdriver.util.ConfigPrefs;
import com.gallano.djdriver.util.DialogUtil;
import com.gallano.djdriver.util.FileUtil;
import com.gallano.djdriver.util.HttpUtils;
import com.gallano.djdriver.util.RecordServiceStarter;
import com.gallano.djdriver.util.SelfReportPrefs;
import com.gallano.djdriver.util.TimeUtil;
import com.gallano.djdriver.util.TrackHelper;
import com.gallano.djdriver.widget.CouponCodeDialog;
import com.gallano.djdriver.widget.QrCodeDialog;
import com.cf.mediachooser.BucketHomeFragmentActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * Implements ResultCallback itself, so the order-detail refresh started by refreshRunnable reports
 * back through onResult. The other requests use dedicated listener fields.
 */
public class SelfReportCheckOutAct extends SelfReportBaseAct implements ResultCallback {
    private final String logTag = getClass().getSimpleName();
    /**
     * Fare breakdown shown on screen and read by submitSettlement for the wait and base fees. It
     * is assigned by costCoreListener from the server, or created and filled in place by
     * FareCalculator in showFeeBreakdown.
     */
    private CECostPrice costPrice;
    /**
     * Order being checked out. loadOrderData reads it from the unreported store, and onResult
     * replaces it after each successful refresh. If it is null when bindViews runs, the activity
     * finishes.
     */
    private OrderInfo orderInfo;

    /**
     * Store that receives the order once the server accepts the submission, in submitCoreListener.
     */
    private ReportedOrderStore reportedStore;
    /**
     * Unreported-order store. submitSettlement saves the edited order here before uploading it,
     * and a successful submit deletes it by order id.
     */
    private UnreportedOrderStore orderDao;
    /**
     * Set when the user cancels the progress dialog. While it is set, submitCoreListener drops
     * submit results other than the price-config reply. Each run of submitRunnable clears it
     * again.
     */
    private boolean submitCancelled;

    private CheckBox offlineCheckBox;
    private TextView payMoneyHint;
    /**
     * True when a receipt has already been sent and refreshOrderView hid the cash fields; false
     * when the payment section is shown.
     */
    public boolean payDisabled;
    /**
     * Lets refreshOrderView show the QR dialog only on the first refresh after creation.
     */
    public boolean firstVisit = true;
    private TextView payLabel;
    /**
     * True only when the saved self-report state was 6 at creation. Message 10 consumes it once to
     * stamp the selfie-timeout start time.
     */
    public boolean needsTimestamp = false;

    private TextView totalText;
    private TextView discountText;
    private TextView fanliText;
    private TextView waitFeeText;
    private TextView waitTimeText;
    private TextView distanceFeeText;
    private TextView overKmText;
    private TextView qbFeeText;
    private TextView kmStartText;
    private RelativeLayout oneOriginLayout;
    private RelativeLayout discountLayout;
    private RelativeLayout fanliLayout;
    private RelativeLayout waitLayout;
    private RelativeLayout distanceLayout;
    private ProgressDialog progressDialog;
    private RelativeLayout kmStartLayout;

    private Button submitButton;
    private TextView refreshButton;
    private TextView maleButton;
    private TextView femaleButton;
    private EditText nameEdit;
    private EditText plateEdit;
    /**
     * Gender codes for the passenger title. The title is stored as a suffix on the passenger name
     * rather than as its own field.
     */
    private final int GENDER_UNDEFINE = 0;
    private final int GENDER_MALE = 1;
    private final int GENDER_FEMALE = 2;
    /**
     * Static photo-prompt labels for the submit button. clickListener and uploadZipaiPhotos
     * classify the button text by the substrings "后备箱垫", "座椅套" and "自拍", so edits to these labels
     * must keep those substrings.
     */
    public String hbxdLabel = "报单前后备箱垫拍照";
    public String czLabel = "报单前座椅套拍照";
    private View loadingView;
    private View loadingBar;

    private TextView oneOriginText;

    // Handler 消息类型
    private final int MSG_SUBMIT_SUCCESS = 0;
    private final int MSG_SUBMIT_FAIL = 1;
    private final int MSG_COST_SUCCESS = 2;
    private final int MSG_COST_FAIL = 3;
    private final int MSG_TRACK_SUCCESS = 4;
    private final int MSG_TRACK_FAIL = 5;
    private final int MSG_COUPON_SUCCESS = 6;
    private final int MSG_REQUEST_FAIL = 7;
    private final int MSG_ORDER_LOADED = 8;
    private final int MSG_USER_PAY = 9;
    private final int MSG_ZIPAI_TIMESTAMP = 10;
    private final int FLAG_LAST = 1;
    /**
     * Set to "1" when the user submits after a receipt was sent for a non-zero amount. It is sent
     * with the submit parameters and switches refreshRunnable's mode from "bao" to "baox".
     */
    private String payFlagValue;

    private LinearLayout payLayout;
    private LinearLayout genderLayout;
    private TextView orderTimeText;
    private TextView waitText;
    private TextView distanceText;
    private TextView endLocText;
    private TextView timePlusText;
    private TextView carNoText;
    private TextView driverNameText;
    private TextView plateText;

    private EditText cashEdit;
    private TextView needPayDescText;
    private LinearLayout needPayLayout;
    private EditText memoEdit;


    private View couponLayout;
    private TextView bindCouponText;
    private View couponAmountLayout;
    private TextView couponAmountText;


    private MainApp mainApp;

    /**
     * Set to true by costHandler on message 2. Until then submitSettlement refuses to submit and
     * re-requests the fare instead.
     */
    private boolean costLoaded = false;
    /**
     * Incremented on every fare request made by costRunnable.
     */
    private int costRequestCount = 0;

    TextView imgCountIcon;
    View imgContainer;
    View bucketView;
    TextView imgCountText;

    // 摄像头拍摄的照片路径
    private Uri photoUri;

    private int gender = GENDER_UNDEFINE;

    /**
     * At most one countdown exists at a time, because startZipaiCountdown returns early while this
     * is non-null. Code that wants to restart the countdown cancels the timer and sets this field
     * to null first.
     */
    private CountDownTimer countdownTimer = null;
    private PayResultReceiver payReceiver;
    private Context activityContext;
    /**
     * Set when a payment broadcast arrives.
     */
    private boolean payCompleted = false;
    /**
     * Becomes true once a photo has been taken or the camera failed. After that, onResume skips
     * its refresh and refreshOrderView shows "提交" on the submit button.
     */
    public boolean photoTaken;
    /**
     * Default selfie label. openCamera compares the button text with this exact string to ask the
     * camera for the front lens.
     */
    public String zipaiLabel = "报单前请先点击自拍";

    /**
     * Validates the form, copies the passenger and trip data into orderInfo, saves orderInfo
     * locally, then submits it on the executor. Success or failure comes back through
     * submitCoreListener as message 0 or 1.
     */
    private void submitSettlement() {
        // With no fare loaded yet, it starts another fare request and stops here. The user has to
        // tap again after the fare arrives.
        if (!costLoaded) {
            Toast.makeText(this, "正在从服务器取费用计算结果，请稍候再试！", Toast.LENGTH_SHORT).show();
            mainApp.appState.executor.execute(costRunnable);
            return;
        }

        if (cashEdit.getText().toString() == null || cashEdit.getText().toString().length() == 0) {
            Toast.makeText(this, "请输入实收现金", Toast.LENGTH_SHORT).show();
            return;
        }
        // The title is appended to the name, so "Wang" with male selected is stored as "Wang先生".
        // bindViews strips the suffix again when it loads the order.
        String gendername = "";
        if (gender == GENDER_MALE) {
            gendername = "先生";
        } else if (gender == GENDER_FEMALE) {
            gendername = "女士";
        }

        if (!TextUtils.isEmpty(nameEdit.getText().toString())) {
            SelfReportPrefs.setSelfCheckOutPassengerName(this, nameEdit.getText().toString() + gendername);
        } else {
            SelfReportPrefs.setSelfCheckOutPassengerName(this, "");
        }
        SelfReportPrefs.setSelfCheckOutCarNumber(this, plateEdit.getText().toString());

        // Reads the values back from the preferences, so the order sent matches what was just
        // persisted.
        orderInfo.user_name = SelfReportPrefs.getSelfCheckOutPassengerName(this);
        orderInfo.user_plateno = SelfReportPrefs.getSelfCheckOutCarNumber(this);
        orderInfo.time_plus = (int) SelfReportPrefs.getSelfReportDrivingMidWaitTime(this);
        // Logs the previous order time before it is overwritten from the preferences.
        Log.e(logTag + "order_time", String.valueOf(orderInfo.order_time));
        orderInfo.order_time = SelfReportPrefs.getSelfReportRealOrderTime(this);
        orderInfo.start_time = SelfReportPrefs.getSelfCheckOutStartTime(this);
        orderInfo.end_time = SelfReportPrefs.getSelfReportDrivingStopTime(this);
        orderInfo.endloc = endLocText.getText().toString();

        // An empty stored distance is treated as 0.0 km.
        orderInfo.distance = Double.parseDouble(SelfReportPrefs.getSelfCheckOutDistance(this).length() == 0 ? "0.0" : SelfReportPrefs.getSelfCheckOutDistance(this));
        // costPrice is non-null here: costLoaded only becomes true on message 2, and that path
        // finishes the activity when costPrice is null.
        orderInfo.waitfee = costPrice.mWait;
        orderInfo.originfee = costPrice.mDj;
        // Cash text that does not parse, such as "12..5", records a total fee of 0.
        try {
            orderInfo.totalfee = Double.parseDouble(cashEdit.getText().toString());
        } catch (Exception e) {
            orderInfo.totalfee = 0;
        }
        orderInfo.memo = memoEdit.getText().toString();
        // Saving before the network call keeps the edited order on the device if the submit fails
        // or is cancelled.
        orderDao.save(mainApp.getAppState().partner.mID, orderInfo);

        // The dialog stays up until messageHandler handles message 0 or 1. Cancelling it only sets
        // submitCancelled; the request keeps running.
        progressDialog.show();
        mainApp.appState.executor.execute(submitRunnable);
    }

    private void setGender(int value) {
        gender = value;
        refreshGenderBackground();
    }

    /**
     * Reacts to a payment broadcast: it clears the receipt-sent flag and refreshes the order, so
     * refreshOrderView recomputes the payment section from the new order data.
     */
    private void onPayResult(Message msg) {
        payCompleted = true;
        mainApp.getAppState().isReceiptSent = false;
        mainApp.appState.executor.execute(refreshRunnable);
    }

    /**
     * Listens for "user_pay_action". On API 33 and later the receiver is registered as not
     * exported; older versions require senders to hold KeywordLibrary.RECEIVER_PERMISSION.
     * onDestroy unregisters it.
     */
    private void registerPayReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("user_pay_action");
        payReceiver = new PayResultReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(payReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(payReceiver, filter, KeywordLibrary.RECEIVER_PERMISSION, null);
        }
    }

    /**
     * Looks up the views and wires their listeners, pre-fills the passenger fields from orderInfo,
     * fills the trip summary from SelfReportPrefs, and starts the first fare request.
     * loadOrderData must run first, because this method reads orderInfo and mainApp.
     */
    private void bindViews() {
        offlineCheckBox = (CheckBox) findViewById(R.id.bao_offline_check);
        maleButton = (TextView) findViewById(R.id.male_btn_txt);
        maleButton.setOnClickListener(clickListener);
        femaleButton = (TextView) findViewById(R.id.female_btn_txt);
        femaleButton.setOnClickListener(clickListener);
        payLabel = (TextView) findViewById(R.id.pay_label);
        needPayDescText = (TextView) findViewById(R.id.need_pay_desc);
        needPayLayout = (LinearLayout) findViewById(R.id.need_pay_desc_layout);

        payLayout = (LinearLayout) findViewById(R.id.sub_pay_layout);

        orderTimeText = (TextView) findViewById(R.id.order_time_text);
        carNoText = (TextView) findViewById(R.id.car_no_text);
        driverNameText = (TextView) findViewById(R.id.driver_name_text);
        plateText = (TextView) findViewById(R.id.plate_text);
        timePlusText = (TextView) findViewById(R.id.time_plus_text);
        waitText = (TextView) findViewById(R.id.wait_text);
        endLocText = (TextView) findViewById(R.id.end_loc_text);
        distanceText = (TextView) findViewById(R.id.distance_text);

        submitButton = (Button) findViewById(R.id.submit_btn_txt);
        submitButton.setOnClickListener(clickListener);

        refreshButton = (TextView) findViewById(R.id.refresh_btn_txt);
        refreshButton.setText("刷新帐单");
        refreshButton.setVisibility(View.INVISIBLE);
        // The button is hidden, but its listener is retakeListener, which starts a new fare
        // request.
        refreshButton.setOnClickListener(retakeListener);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在提交，请稍等...");
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                submitCancelled = true;
            }
        });

        kmStartText = (TextView) findViewById(R.id.km_start_text);
        qbFeeText = (TextView) findViewById(R.id.qb_fee_text);
        overKmText = (TextView) findViewById(R.id.over_km_text);
        distanceFeeText = (TextView) findViewById(R.id.distance_fee_text);
        waitTimeText = (TextView) findViewById(R.id.wait_time_text);
        waitFeeText = (TextView) findViewById(R.id.wait_fee_text);
        fanliText = (TextView) findViewById(R.id.fanli_text);
        discountText = (TextView) findViewById(R.id.discount_text);
        oneOriginText = (TextView) findViewById(R.id.oneorigin_text);
        totalText = (TextView) findViewById(R.id.total_text);

        cashEdit = (EditText) findViewById(R.id.cash_entry);
        payMoneyHint = (TextView) findViewById(R.id.sub_pay_money_text);
        memoEdit = (EditText) findViewById(R.id.memo_txt);

        kmStartLayout = (RelativeLayout) findViewById(R.id.km_start_layout);
        distanceLayout = (RelativeLayout) findViewById(R.id.distance_layout);
        waitLayout = (RelativeLayout) findViewById(R.id.wait_layout);
        fanliLayout = (RelativeLayout) findViewById(R.id.fanli_layout);
        discountLayout = (RelativeLayout) findViewById(R.id.discount_layout);
        oneOriginLayout = (RelativeLayout) findViewById(R.id.oneorigin_layout);

        nameEdit = (EditText) findViewById(R.id.pass_name_text);
        genderLayout = (LinearLayout) findViewById(R.id.sub_passenger_lay);
        genderLayout.setOnClickListener(clickListener);
        plateEdit = (EditText) findViewById(R.id.car_no_edit);
        plateEdit.setCursorVisible(false);
        plateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                plateEdit.setCursorVisible(true);
            }
        });

        loadingView = (View) findViewById(R.id.loading_msg_layout);
        loadingBar = (View) findViewById(R.id.loading_progress);

        couponLayout = (View) findViewById(R.id.bind_coupon_layout);
        bindCouponText = (TextView) findViewById(R.id.bind_coupon_txt);
        bindCouponText.setPaintFlags(bindCouponText.getPaintFlags() | android.graphics.Paint.UNDERLINE_TEXT_FLAG);
        bindCouponText.setText("绑定优惠券");
        couponAmountLayout = findViewById(R.id.coupon_amount_layout);
        couponAmountText = (TextView) findViewById(R.id.coupon_amount_txt);

        // The views are found before this check so that findViewById calls stay in one place; when
        // there is no order, the activity closes before any order field is read.
        if (orderInfo == null) {
            Toast.makeText(this, "请重试!", Toast.LENGTH_SHORT).show();
            this.finish();
            return;
        }

        // Splits the title back out of the stored name. For example, "Wang女士" shows "Wang" with
        // female selected. replace removes every occurrence of the suffix, and a name that is only
        // a suffix, such as "先生", is shown unchanged because the stripped text would be empty.
        if (orderInfo.user_name != null && orderInfo.user_name.length() > 0) {
            String passengerName;
            if (orderInfo.user_name.endsWith("先生")) {
                passengerName = orderInfo.user_name.replace("先生", "");
                gender = GENDER_MALE;
            } else if (orderInfo.user_name.endsWith("女士")) {
                passengerName = orderInfo.user_name.replace("女士", "");
                gender = GENDER_FEMALE;
            } else {
                passengerName = orderInfo.user_name;
                gender = GENDER_UNDEFINE;
            }

            refreshGenderBackground();
            if (passengerName != null && passengerName.length() > 0)
                nameEdit.setText(passengerName);
            else
                nameEdit.setText(orderInfo.user_name);
        }
        if (orderInfo.user_plateno != null && orderInfo.user_plateno.length() > 0) {
            plateEdit.setText(orderInfo.user_plateno);
        }

        // Every fare row starts hidden. costHandler reveals only the rows that match the kind of
        // fare returned.
        kmStartLayout.setVisibility(View.GONE);
        distanceLayout.setVisibility(View.GONE);
        waitLayout.setVisibility(View.GONE);
        fanliLayout.setVisibility(View.GONE);
        discountLayout.setVisibility(View.GONE);
        oneOriginLayout.setVisibility(View.GONE);

        // The trip summary comes from the self-report preferences, not from orderInfo.
        orderTimeText.setText(TimeUtil.formatDateTimeSeconds(SelfReportPrefs.getSelfReportRealOrderTime(this)));
        carNoText.setText(SelfReportPrefs.getSelfCheckOutStartLoc(this));
        driverNameText.setText(SelfReportPrefs.getSelfCheckOutPassengerName(this));
        plateText.setText(SelfReportPrefs.getSelfCheckOutCarNumber(this));

        // Stored durations are seconds, cast to int before they are formatted as Chinese duration
        // text.
        int totalSeconds = (int) SelfReportPrefs.getSelfCheckOutWaitTime(this);
        timePlusText.setText(TimeUtil.formatDurationChinese(totalSeconds));

        distanceText.setText(SelfReportPrefs.getSelfCheckOutDistance(this) + "公里");
        int waitSeconds = (int) SelfReportPrefs.getSelfReportDrivingMidWaitTime(this);
        waitText.setText(TimeUtil.formatDurationChinese(waitSeconds));
        endLocText.setText(SelfReportPrefs.getSelfCheckOutStopLoc(this));

        imgCountIcon = (TextView) findViewById(R.id.img_count_icon);
        imgContainer = findViewById(R.id.img_container);
        bucketView = findViewById(R.id.bucket_view);
        imgCountText = (TextView) findViewById(R.id.img_count_text);

        showPhotos();

        loadingView.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        // First fare request. Its result arrives at costHandler as message 2 or 3.
        mainApp.appState.executor.execute(costRunnable);
    }

    /**
     * Sets the submit button prompt for the required photo. A custom photo title always wins and
     * gets no countdown. Otherwise the elapsed time is now minus the stored start time: with
     * timeoutSec 120 and a start 30 s ago, a 90 s countdown ticks every second; after 120 s the
     * static label is shown instead.
     */
    private void startZipaiCountdown() {
        if (!TextUtils.isEmpty(orderInfo.zdy_zipai_title)) {
            submitButton.setText(orderInfo.zdy_zipai_title);
            return;
        }

        // Both this value and the stored timeout value are compared in seconds.
        Long curTimestamp = System.currentTimeMillis() / 1000;
        Long diffTime = curTimestamp - ConfigPrefs.getZiPaiTimeout(this);
        if (diffTime > mainApp.getAppState().timeoutSec) {

            if (!TextUtils.isEmpty(orderInfo.zdy_zipai_title)) {
                submitButton.setText(orderInfo.zdy_zipai_title);
            } else if (orderInfo.zipai_hbxd) {
                submitButton.setText(hbxdLabel);
            } else if (orderInfo.zipai_czt) {
                submitButton.setText(czLabel);
            } else {
                submitButton.setText(zipaiLabel);
            }
            return;
        }
        // Keeps a countdown that is already running instead of starting a second one.
        if (countdownTimer != null)
            return;

        // Remaining time in milliseconds, for example (120 − 30) × 1000 = 90000.
        countdownTimer = new CountDownTimer((mainApp.getAppState().timeoutSec - diffTime) * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!TextUtils.isEmpty(orderInfo.zdy_zipai_title)) {
                    submitButton.setText("报单前请在" + (millisUntilFinished / 1000) + "秒内" + orderInfo.zdy_zipai_title);
                } else if (orderInfo.zipai_hbxd)
                    submitButton.setText("报单前请在" + (millisUntilFinished / 1000) + "秒内后备箱垫拍照");
                else if (orderInfo.zipai_czt)
                    submitButton.setText("报单前请在" + (millisUntilFinished / 1000) + "秒内座椅套拍照");
                else
                    submitButton.setText("报单前请在" + (millisUntilFinished / 1000) + "秒内点击自拍");

            }

            @Override
            public void onFinish() {
                if (!TextUtils.isEmpty(orderInfo.zdy_zipai_title)) {
                    submitButton.setText(orderInfo.zdy_zipai_title);
                } else if (orderInfo.zipai_hbxd)
                    submitButton.setText(hbxdLabel);
                else if (orderInfo.zipai_czt)
                    submitButton.setText(czLabel);
                else
                    submitButton.setText(zipaiLabel);

            }
        }.start();
    }

    /**
     * Prepares the stores and loads the in-progress order for the current partner. An empty or
     * non-numeric stored order id leaves the id at 0 before the lookup.
     */
    private void loadOrderData() {
        mainApp = ((MainApp)getApplication());
        submitCancelled = false;
        reportedStore = new ReportedOrderStore(this);
        orderDao = new UnreportedOrderStore(this);
        int orderId = 0;
        try {
            orderId = Integer.valueOf(SelfReportPrefs.getDrivingOrderId(this));
        } catch (Exception e) {
        }
        orderInfo = orderDao.getOrder(mainApp.getAppState().partner.mID, orderId);
    }

    /**
     * Creation order matters: the state flag is read before it is overwritten, the order is loaded
     * before the views are bound, and the pay receiver is registered last.
     */
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        Intent intent = getIntent();
        // Unless the caller passes can_screen=true, FLAG_SECURE blocks screenshots and display on
        // non-secure screens.
        if (!intent.getBooleanExtra("can_screen", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.self_report_check_out_layout);
        activityContext = this;
        // Records whether the saved state was 6 before overwriting it with 7, so message 10 later
        // knows to stamp the selfie-timeout start.
        if (SelfReportPrefs.getSelfReportState(this) == 6) {
            needsTimestamp = true;
        }
        SelfReportPrefs.setSelfReportState(this, 7);

        loadOrderData();
        bindViews();
        registerPayReceiver();

        showOrderStatus("完善客户信息");

        Log.e(logTag, "onCreate");
    }

    /**
     * Unregisters the pay receiver and stops the countdown, so no tick reaches the views after
     * destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(payReceiver);
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Every resume, including a return from the photo screens, refreshes the order detail behind a
     * progress dialog. refreshOrderView dismisses the dialog. Once photoTaken is true, the refresh
     * is skipped.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.e(logTag, "onResume");
        if (photoTaken) {
            return;
        }
        progressDialog.show();

        mainApp.appState.executor.execute(refreshRunnable);
    }

    /**
     * Receives refreshRunnable's order-detail result. Results tagged with any code other than 408
     * are ignored. On success the payload becomes a new orderInfo, and message 8 redraws the
     * screen on the handler's thread; on failure, message 7 shows the server message.
     */
    @Override
    public void onResult(ApiResult result) {
        if (result.resultCode != 408) {
            return;
        }
        if (result.resultType == 200) {
            CEDJOrderInfo ceOrder = (CEDJOrderInfo)result.payload;
            OrderInfo order = new OrderInfo();
            order.initWithCEDJOrderInfo(ceOrder);
            orderInfo = order;
            messageHandler.obtainMessage(8, order).sendToTarget();
        } else {
            messageHandler.obtainMessage(7, result.message).sendToTarget();
        }
    }

    /**
     * Prepares the upload of the photo just taken and asks the driver to confirm it. The photo
     * kind is read from the submit button text and sent as names[]. If the text is not "提交", any
     * overrun past the time limit is also sent: a start 200 s ago with timeoutSec 120 gives
     * timeout=80, and nothing is added when the result is zero or less.
     */
    @SuppressLint("SuspiciousIndentation")
    protected void uploadZipaiPhotos() {
        // Set before the dialog appears, so a resume while the dialog is open does not start a
        // refresh.
        photoTaken = true;
        String uploadUrl = ServerUrls.uploadUrl + "?type=upload_imgs";
        HashMap<String, String> params = new HashMap<String, String>();
        HttpUtils.addClientHeaders(params, mainApp.appConfig);
        params.put("uid", mainApp.getAppState().partner.mToken);
        params.put("orderid", orderInfo.order_id + "");
        params.put("imgtype", "zipai");

        if (!submitButton.getText().toString().equals("提交")) {
            Long curTimestamp = System.currentTimeMillis() / 1000;
            Long diffTime = curTimestamp - ConfigPrefs.getZiPaiTimeout(this) - mainApp.getAppState().timeoutSec;
            if (diffTime > 0) {
                params.put("timeout", diffTime + "");

            }
        }
        String content;
        if (submitButton.getText().toString().contains("后备箱垫")) {
            content = "请确保您的后备箱垫拍照清晰可见！如不合规将有对应处罚。";
            params.put("names[]", "后备箱垫拍照");
        } else if (submitButton.getText().toString().contains("座椅套")) {
            content = "请确保您的座椅套拍照清晰可见！如不合规将有对应处罚。";
            params.put("names[]", "座椅套拍照");
        } else {
            content = "请确保您的自拍照里上半身、工装、头盔等清晰可见！如不合规将有对应处罚。";
            params.put("names[]", "司机自拍");
        }
        // Skips the dialog when the activity is finishing, because showing a dialog on a finishing
        // activity would fail.
        if (!isFinishing())
            new AlertDialog.Builder(this)
                    .setTitle("质检完成提示").setMessage(content)
                    .setPositiveButton("确定", (dialog, i) -> confirmAndUpload(uploadUrl, params, dialog, i))
                    .setNeutralButton("重拍", (dialog, i) -> retakePhotos(dialog, i)).show();
    }

    /**
     * Redraws the state that depends on the order: the submit button's photo prompt or "提交", the
     * photo count, the amount-due note, the cash section, the one-time QR dialog and the offline
     * checkbox. It then dismisses the progress dialog that onResume showed.
     */
    protected void refreshOrderView() {
        if (photoTaken) {
            if (countdownTimer != null) {
                countdownTimer.cancel();
                countdownTimer = null;
            }
            submitButton.setText("提交");
        } else {
            // The photo countdown runs only when the order requires a photo and zipai_front is
            // false; in every other case submitting is allowed at once.
            if (!orderInfo.zipai_front && orderInfo.need_zipai) {
                startZipaiCountdown();
            } else {
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                    countdownTimer = null;
                }

                submitButton.setText("提交");
            }
        }
        showPhotos();
        if (orderInfo != null) {
            if (!TextUtils.isEmpty(orderInfo.need_paydesc)) {
                needPayLayout.setVisibility(View.VISIBLE);
                needPayDescText.setText(orderInfo.need_paydesc);
            } else {
                needPayLayout.setVisibility(View.GONE);
            }

            // Three payment cases. An amount due of zero or less is pre-filled (for example 0.0)
            // and the section is hidden. When a receipt was already sent, the cash is forced to
            // "0" and hidden. Otherwise the section is shown with the amount due as its default.
            if (orderInfo.need_paymoney <= 0) {
                cashEdit.setText(orderInfo.need_paymoney + "");
                payLayout.setVisibility(View.GONE);
            } else if (mainApp.getAppState().isReceiptSent) {
                payDisabled = true;
                payMoneyHint.setVisibility(View.GONE);
                cashEdit.setText("0");
                cashEdit.setVisibility(View.GONE);
                payLabel.setVisibility(View.GONE);
                payLayout.setVisibility(View.GONE);
            } else {
                payDisabled = false;
                payLayout.setVisibility(View.VISIBLE);

                payLabel.setVisibility(View.VISIBLE);
                cashEdit.setText(orderInfo.need_paymoney + "");

                cashEdit.setVisibility(View.VISIBLE);
            }
        }
        if (firstVisit) {
            firstVisit = false;
            if (!TextUtils.isEmpty(orderInfo.tj_ewm_link)) {
                showQrDialog();
            }
        }
        // The offline checkbox appears only for orders that allow it. Its checked state is the
        // first argument of the submit parameters.
        if (orderInfo.bao_offline) {
            offlineCheckBox.setVisibility(View.VISIBLE);
        } else {
            offlineCheckBox.setVisibility(View.GONE);
        }
        if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Local fare fallback, reached when the price request returns code 442. The price config is
     * kept in djDetail, so a later call without one reuses the last config and returns silently if
     * there has never been one. FareCalculator fills costPrice in place, and message 2 then shows
     * the result and sets costLoaded.
     */
    protected void showFeeBreakdown(ApiResult result) {
        DjPriceConfig config = null;
        if (result.resultType == 200) {
            config = (DjPriceConfig) result.payload;
            djDetail = config;
        }
        if (djDetail == null) {
            return;
        }
        ArrayList<LocationPoint> trackList = SelfReportPrefs.loadDrivingLocData(this);
        String checkOutDistance = SelfReportPrefs.getSelfInputDistance(this);
        String speedText = SelfReportPrefs.getSelfInputCostTime(this);
        // A missing or non-numeric cost-time input reaches the calculator as −1.
        Double speedValue = -1d;
        try {
            speedValue = Double.parseDouble(speedText);
        } catch (Exception ignored) {
        }

        long trackDistanceKm = SelfReportPrefs.calcNaviTrackDistance(trackList);
        double outDistanceKm = TrackHelper.calcTrackDistance(trackList, mainApp.getAppState().isSoundOn);
        if (costPrice == null) {
            costPrice = new CECostPrice();
        }
        FareCalculator.calcTotalPrice(trackDistanceKm, speedValue, this, djDetail, costPrice, checkOutDistance, true, orderInfo, outDistanceKm, trackList);

        costHandler.obtainMessage(2, "").sendToTarget();
    }

    /**
     * Last price configuration received. showFeeBreakdown sets and reads it.
     */
    private DjPriceConfig djDetail;

    // 接收用户支付广播
    class PayResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null || context == null)
            {
                return;
            }
            Log.e(logTag, "BroadReceiverC onReceive");
            if ("user_pay_action".equals(action)) {
                    Message msg = new Message();
                    msg.obj = intent.getStringExtra("data");
                    msg.what = 9;
                    messageHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Closes the confirm dialog and starts uploading the photo.
     */
    private void confirmAndUpload(String uploadUrl, HashMap<String, String> params, DialogInterface dialog, int i) {
        dialog.dismiss();
        uploadPhotos(uploadUrl, params);
    }

    /**
     * Closes the dialog and reopens the camera so the photo can be retaken. lastCity is set to "1"
     * in the shared app state before the camera opens.
     */
    private void retakePhotos(DialogInterface dialog, int i) {
        dialog.dismiss();
        // 发起重新拍摄
        mainApp.appState.lastCity = "1";
        openCamera();
    }

    /**
     * Shows how many order images exist. It stores them as a JSON array string in the container's
     * tag, which is passed to ShowImgAct as the "img" extra. With no images, a tap only shows a
     * toast. The bucket view opens the media chooser after the order id is placed in the shared
     * app state field lastCity.
     */
    private void showPhotos() {
        int count = orderInfo.imgL.size();

        if (count > 0) {
            imgCountText.setText(count + "张");
            JSONArray ja = new JSONArray();
            for (int i = 0; i < count; i++) {
                ja.put(orderInfo.imgL.get(i));
            }
            imgContainer.setTag(ja.toString());
            imgContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activityContext, ShowImgAct.class);
                    String img = (String) v.getTag();
                    if (!TextUtils.isEmpty(img)) {
                        intent.putExtra("img", img);
                        activityContext.startActivity(intent);
                    }
                }
            });
        } else {
            imgCountText.setText("0张");
            imgContainer.setTag("");
            imgContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(activityContext, "暂无照片", Toast.LENGTH_SHORT).show();
                }
            });
        }

        bucketView.setTag(orderInfo.order_id);
        bucketView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainApp.appState.isEnabledLocation = true;
                Intent intent = new Intent(activityContext, BucketHomeFragmentActivity.class);
                mainApp.appState.lastCity = String.valueOf(orderInfo.order_id);
                mainApp.appState.isAutoAccept = false;
                activityContext.startActivity(intent);
            }
        });
    }

    /**
     * Highlights the selected title. An undefined gender uses the neutral background.
     */
    private void refreshGenderBackground() {
        if (gender == GENDER_MALE) {
            genderLayout.setBackgroundResource(R.drawable.male_bg);
        } else if (gender == GENDER_FEMALE) {
            genderLayout.setBackgroundResource(R.drawable.female_bg);
        } else {
            genderLayout.setBackgroundResource(R.drawable.unknown_bg);
        }
    }

    /**
     * Shows the order's QR dialog, which the user cannot dismiss with back. The dialog gets
     * messageHandler so it can post messages back to this activity. It is not shown while the
     * activity is finishing or destroyed.
     */
    private void showQrDialog() {
        Dialog dialog = new QrCodeDialog(this, activityContext, R.style.CouponCodeDialog, orderInfo.tj_ewm_title, orderInfo.tj_ewm_desc, orderInfo.tj_ewm_link, messageHandler);
        dialog.setCancelable(false);
        if (!isFinishing() && !isDestroyed() && !dialog.isShowing())
            dialog.show();
    }

    /**
     * Opens the system camera with request code 100 and writes the photo to a file from FileUtil.
     * The front-lens hint is added only for the exact selfie label. If anything throws, the photo
     * step is skipped: the button becomes "提交", photoTaken is set, and camera and storage
     * permissions are requested.
     */
    private void openCamera() {
        try {
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            if (submitButton.getText().toString().equals(zipaiLabel))
                intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
            intent.putExtra("autofocus", true);

            intent.putExtra("fullScreen", false);
            intent.putExtra("showActionIcons", false);

            // 图片路径
            if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {//判断是否有SD卡

                File file = FileUtil.getImageFile("phone");
                photoUri = Uri.fromFile(file);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);//将拍摄的照片保存在指定路径
                } else {
                    Uri fileUri = FileProvider.getUriForFile(activityContext.getApplicationContext(), "com.gallano.djdriver.fileprovider", file);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);//将拍摄的照片保存在指定路径
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 授权文件读取
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION); // 授权文件写入
                }
                // 跳转到照相界面
                startActivityForResult(intent, 100);
            } else {
                Toast.makeText(SelfReportCheckOutAct.this, "未检测到CDcard，拍照不可用!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            submitButton.setText("提交");
            photoTaken = true;
            Toast.makeText(activityContext, "请在手机设置权限管理打开摄像头权限.", Toast.LENGTH_LONG).show();
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    //请求回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful capture continues; after a cancel the button keeps its photo label, so
        // the driver can try again.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                // photoUri is an unsaved field, so it is null if the activity was recreated while
                // the camera was open. It is rebuilt here from FileUtil.
                if (photoUri == null) {
                    photoUri = Uri.fromFile(FileUtil.getImageFile("phone"));
                }
                // Asks the media scanner to index the new photo file.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri));
                uploadZipaiPhotos();
            }
        } else if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {//看是否有授权
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                }
                submitButton.setText("提交");
                photoTaken = true;
            }
        }
    }

    /**
     * Uploads the single captured file in the background. The button is reset straight away,
     * without waiting for the upload; messages 1000 and 1001 report the upload outcome.
     */
    private void uploadPhotos(String uploadUrl, HashMap<String, String> params) {
        progressDialog.show();
        ArrayList<String> imgPaths = new ArrayList<String>();
        imgPaths.add(photoUri.getPath());
        HttpUtils.uploadImagesAsync(uploadUrl, params, imgPaths, null, mainApp);
        resetSubmitButton();
    }

    /**
     * Restores the submit state after a photo upload: the button text, the progress dialog and the
     * running countdown.
     */
    private void resetSubmitButton() {
        submitButton.setText("提交");
        if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    /**
     * Finishes a successful submission. It clears the stored tracks and the self-report state,
     * resets the state to 1, clears the driving order id, starts the confirm recording for this
     * order, opens the order detail with CLEAR_TOP and closes this screen.
     */
    protected void onSubmitSuccess(Message msg) {
        SelfReportPrefs.setOutCityTime(this, 0);
        SelfReportPrefs.saveDrivingLocDataFenglin(this, new ArrayList<LocationPoint>());
        SelfReportPrefs.saveDrivingLocData(this, new ArrayList<LocationPoint>());
        SelfReportPrefs.saveDrivingLocAllData(this, new ArrayList<LocationPoint>());
        SelfReportPrefs.setSelfReportState(this, 1);
        SelfReportPrefs.setDrivingOrderId(activityContext, "");
        Toast.makeText(this, (String) msg.obj, Toast.LENGTH_SHORT).show();
        SelfReportPrefs.setSelfReporting(this, false);
        SelfReportPrefs.setWaitStartTimeInit(this, false);
        SelfReportPrefs.setStopAudioOrderId(activityContext, "" + orderInfo.order_id);
        ConfigPrefs.setRecordTime(this, System.currentTimeMillis() / 1000);
        RecordServiceStarter.startConfirmRecord(this, 9);
        mainApp.appState.isPrivacyAccepted = true;
        mainApp.appState.orderRemark = "" + orderInfo.order_id;
        mainApp.appState.address = (String) msg.obj;
        TabOrder.currentTab = 2;
        if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Intent intent = new Intent(this, OrderDetailAct.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("order_id", mainApp.appState.orderRemark);
        intent.putExtra("tag", true);
        startActivity(intent);
        finish();
    }

    /**
     * Runs a coupon request for the current order on the executor. payStatusListener handles the
     * result.
     */
    public void requestPaymentStatus(final String orderId, final String checkGmf) {
        mainApp.appState.executor.execute(new Runnable() {
            @Override
            public void run() {
                ApiDispatcher.getInstance().orderCoupon(payStatusListener, mainApp.appConfig, ApiParams.buildCouponParams(mainApp.getAppState().partner.mToken, String.valueOf(orderInfo.order_id), checkGmf));
            }
        });
    }

    /**
     * Requests the price configuration after the server fails to compute the fare. The reply
     * reaches submitCoreListener with code 442 and goes to showFeeBreakdown.
     */
    private Runnable submitOrderRunnable = new Runnable() {
        @Override
        public void run() {
            ApiDispatcher.getInstance().price(submitCoreListener, mainApp.appConfig, ApiParams.buildUidOrderParams(mainApp.getAppState().partner.mToken, orderInfo.order_id));
        }
    };

    /**
     * Re-requests the fare breakdown from the server.
     */
    private View.OnClickListener retakeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadingView.setVisibility(View.GONE);
            loadingBar.setVisibility(View.GONE);
            mainApp.appState.executor.execute(costRunnable);
        }
    };

    /**
     * A tap on the submit button is handled according to the button's text. Photo labels show an
     * explanation dialog that leads to the camera, a custom title opens AccidentPhotosAct, and
     * "提交" starts the settlement. The gender buttons only change the selection.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.male_btn_txt:
                    setGender(GENDER_MALE);
                    break;
                case R.id.submit_btn_txt:
                    // The checks run in a fixed order: trunk mat, seat cover, selfie, then the
                    // custom title. A custom title containing "自拍" therefore takes the selfie
                    // branch.
                    if (!submitButton.getText().toString().equals("提交")) {
                        if (submitButton.getText().toString().contains("后备箱垫")) {
                            new AlertDialog.Builder(activityContext)
                                    .setTitle("后备箱垫使用检查")
                                    .setMessage("请将后备箱垫铺好在客户后备箱后，拍照上传。请认真对待如不合规将有相应处罚。")
                                    .setPositiveButton("确定", (dialog, i) -> onBoxConfirm(dialog, i)).show();
                        } else if (submitButton.getText().toString().contains("座椅套")) {
                            new AlertDialog.Builder(activityContext)
                                    .setTitle("座椅套使用检查")
                                    .setMessage("请将座椅套套好在客户车座椅上，拍照上传。请认真对待如不合规将有相应处罚。")
                                    .setPositiveButton("确定", (dialog, i) -> onSeatConfirm(dialog, i)).show();
                        } else if (submitButton.getText().toString().contains("自拍")) {
                            DialogUtil.showConfirmDialog(activityContext,"司机着装检查", "请您将手机前置摄像头对准您的上半身，确保照片里您的上半身、工装、头盔等清晰可见。请认真对待如不合规将有相应处罚。",
                                    (dialog, i) -> onSelfConfirm(dialog, i));
                        } else if (!TextUtils.isEmpty(orderInfo.zdy_zipai_title) && submitButton.getText().toString().contains(orderInfo.zdy_zipai_title)) {
                            Intent intent = new Intent(SelfReportCheckOutAct.this, AccidentPhotosAct.class);
                            intent.putExtra("zdy_zipai_imgs", orderInfo.zdy_zipai_imgs);
                            intent.putExtra("zdy_zipai_title", orderInfo.zdy_zipai_title);
                            intent.putExtra("order_id", orderInfo.order_id + "");
                            intent.putExtra("camera_url", orderInfo.camera_url);
                            startActivity(intent);
                        }
                    } else {
                        // Submitting after a receipt was sent for a non-zero amount marks the
                        // request with payFlagValue "1". In every other case the flag keeps its
                        // earlier value.
                        if (mainApp.getAppState().isReceiptSent && orderInfo.need_paymoney != 0) {
                            payFlagValue = "1";
                            submitSettlement();
                        } else {
                            submitSettlement();
                        }
                    }
                    break;
                case R.id.female_btn_txt:
                    setGender(GENDER_FEMALE);
                    break;
                default:
                    break;
            }
        }

        private void onSelfConfirm(DialogInterface dialog, int i) {
            openCamera();
        }

        private void onBoxConfirm(DialogInterface dialog, int i) {
            openCamera();
        }

        private void onSeatConfirm(DialogInterface dialog, int i) {
            openCamera();
        }
    };

    /**
     * Sends the full order update on the executor. The values come from orderInfo, as filled in by
     * submitSettlement, and from the self-report preferences. The result comes back through
     * submitCoreListener.
     */
    private Runnable submitRunnable = new Runnable() {
        @Override
        public void run() {
            submitCancelled = false;
            ApiDispatcher.getInstance().updateOrder(submitCoreListener, mainApp.appConfig, ApiParams.buildOrderSubmitParams(offlineCheckBox.isChecked(), mainApp.getAppState().partner.mToken,
                    orderInfo.order_id, SelfReportPrefs.getSelfReportRealOrderTime(SelfReportCheckOutAct.this), SelfReportPrefs.getSelfReportReadyTime(SelfReportCheckOutAct.this),
                    SelfReportPrefs.getSelfReportReadyLoc(SelfReportCheckOutAct.this), orderInfo.ordersrc, orderInfo.car_type, orderInfo.trans_type, orderInfo.user_name,
                    orderInfo.user_plateno, orderInfo.time_plus, SelfReportPrefs.getSelfCheckOutStartTime(activityContext), orderInfo.end_time, SelfReportPrefs.getSelfReportStartLoc(SelfReportCheckOutAct.this),
                    SelfReportPrefs.getSelfCheckOutStopLoc(SelfReportCheckOutAct.this), orderInfo.startmeter, orderInfo.endmeter, SelfReportPrefs.getSelfInputDistance(SelfReportCheckOutAct.this),
                    orderInfo.distance, orderInfo.waitfee, orderInfo.originfee, orderInfo.totalfee, orderInfo.invoicetitle, orderInfo.invoicecontent, orderInfo.invoiceaddress,
                    orderInfo.invoicepostcode, orderInfo.memo, payFlagValue, SelfReportPrefs.getSelfInputCostTime(SelfReportCheckOutAct.this), SelfReportPrefs.getSelfInputCostTime(SelfReportCheckOutAct.this),
                    SelfReportPrefs.getOutDistance(SelfReportCheckOutAct.this), SelfReportPrefs.getOutFee(SelfReportCheckOutAct.this)));
        }
    };

    /**
     * Handles both the price-config request and the order update. Code 442 goes to the local fare
     * calculation even after a cancel. For the update, a success syncs the driver status when it
     * changed, moves the order from the unreported store to the reported store, and posts message
     * 0; a failure posts message 1.
     */
    private ResultCallback submitCoreListener = new ResultCallback() {
        @Override
        public void onResult(ApiResult apiResult) {
            // 返回计价配置时在本地计算费用
            if (apiResult.resultCode == 442) {
                showFeeBreakdown(apiResult);
                return;
            }
            if (submitCancelled) {
                return;
            }
            if (apiResult.resultType == 200) {
                Object resultPayload = apiResult.payload;
                CEDJDataBox dataBox = (CEDJDataBox) resultPayload;
                // The broadcast service is started only when the server's driver status string
                // differs from the local one, ignoring case.
                if (!CEDriverStatus.getStatus_string(dataBox.mDriverStatus.getDriverStatus()).equalsIgnoreCase(mainApp.appState.getDriverStatus())) {
                    mainApp.appState.setDriverStatus(mainApp.getApplicationContext(), "tag", CEDriverStatus.getStatus_string(dataBox.mDriverStatus.getDriverStatus()));
                    mainApp.appState.pendingText = "orderauto";
                    ApiParams.startBroadcastService(activityContext);
                }
                orderDao.deleteByOrderId(mainApp.getAppState().partner.mID, orderInfo.order_id);

                reportedStore.insert(mainApp.getAppState().partner.mID, orderInfo);
                TabOrder.currentTab = 2;
                messageHandler.obtainMessage(0, apiResult.message).sendToTarget();
            } else {
                messageHandler.obtainMessage(1, apiResult.message).sendToTarget();
            }
        }
    };

    /**
     * Handles submit results, photo-upload results, coupon and refresh results, payment broadcasts
     * and the timestamp request on the thread that created the activity.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    onSubmitSuccess(msg);
                    break;
                case 1:
                    // The failure toast is shown only while the progress dialog is still up, so a
                    // cancelled submit fails silently.
                    if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        Toast.makeText(SelfReportCheckOutAct.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1000:
                    resetSubmitButton();
                    Toast.makeText(activityContext, "上传成功", Toast.LENGTH_SHORT).show();
                    break;
                case 1001:
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                        countdownTimer = null;
                    }
                    submitButton.setText("提交");
                    if (!isFinishing()) {
                        if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (activityContext != null) {
                            Toast.makeText(activityContext, "上传失败，" + msg.obj, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                // A coupon was bound, so the fare is fetched again to include it.
                case 6:
                    if (!isFinishing())
                        Toast.makeText(SelfReportCheckOutAct.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    loadingView.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.GONE);
                    mainApp.appState.executor.execute(costRunnable);
                    break;
                case 7:
                    if (!isFinishing())
                        Toast.makeText(SelfReportCheckOutAct.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case 8:
                    refreshOrderView();
                    break;
                case 9:
                    onPayResult(msg);
                    break;
                // Stamps the selfie-timeout start only once, then restarts the countdown from the
                // full time limit when the order requires a photo.
                case 10:
                    if (needsTimestamp) {
                        needsTimestamp = false;
                        ConfigPrefs.setZiPaiTimeout(SelfReportCheckOutAct.this, System.currentTimeMillis() / 1000);
                        if (orderInfo != null && !orderInfo.zipai_front && orderInfo.need_zipai) {
                            if (countdownTimer != null) {
                                countdownTimer.cancel();
                                countdownTimer = null;
                            }
                            startZipaiCountdown();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles only results with code 441. Success posts message 6, which re-requests the fare, and
     * failure posts message 7, which shows a toast.
     */
    ResultCallback payStatusListener = new ResultCallback() {
        @Override
        public void onResult(ApiResult apiResult) {
            if (apiResult.resultCode == 441) {
                if (apiResult.resultType == 200) {
                    messageHandler.obtainMessage(6, apiResult.message).sendToTarget();
                } else {
                    messageHandler.obtainMessage(7, apiResult.message).sendToTarget();
                }
            }
        }
    };

    /**
     * Asks the server for the fare breakdown. Every input except the order id comes from the
     * self-report preferences.
     */
    private Runnable costRunnable = new Runnable() {
        @Override
        public void run() {
            costRequestCount++;
            ApiDispatcher.getInstance().countPrices(costCoreListener, mainApp.appConfig,
                    ApiParams.buildOrderBillParams(mainApp.getAppState().partner.mToken,
                            orderInfo.order_id,
                            SelfReportPrefs.getSelfReportRealOrderTime(SelfReportCheckOutAct.this),
                            (int)SelfReportPrefs.getSelfReportDrivingMidWaitTime(SelfReportCheckOutAct.this),
                            SelfReportPrefs.getSelfInputDistance(SelfReportCheckOutAct.this),
                            SelfReportPrefs.getSelfCheckOutStartTime(SelfReportCheckOutAct.this),
                            SelfReportPrefs.getSelfInputCostTime(SelfReportCheckOutAct.this),
                            SelfReportPrefs.getOutDistance(SelfReportCheckOutAct.this),
                            SelfReportPrefs.getOutFee(SelfReportCheckOutAct.this),
                            SelfReportPrefs.getOverflowPrice(SelfReportCheckOutAct.this),
                            SelfReportPrefs.getAllOutCityTime(SelfReportCheckOutAct.this),
                            SelfReportPrefs.getShuangYueFlag(activityContext, orderInfo.order_id + "")));
        }
    };

    /**
     * Stores the server's breakdown and posts message 2; on failure it posts message 3 with the
     * server message.
     */
    private ResultCallback costCoreListener = new ResultCallback() {
        @Override
        public void onResult(ApiResult apiResult) {
            Log.e(logTag, "mCostCoreListener " + apiResult.resultType);
            if (apiResult.resultType == 200) {
                costPrice = (CECostPrice) apiResult.payload;
                costHandler.obtainMessage(2, apiResult.message).sendToTarget();
            } else {
                costHandler.obtainMessage(3, apiResult.message).sendToTarget();
            }
        }
    };

    /**
     * Message 2 shows the breakdown. When mOneOrigin is 0, the start, distance and wait rows are
     * shown, plus the rebate and discount rows when they are non-zero. When it is above 0, only
     * the one-price row is shown, and a negative value shows neither. Message 3 starts the local
     * fallback.
     */
    private Handler costHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.e(logTag, "mCostHandler " + msg.what);
            int which = msg.what;
            switch (which) {
                case 2:
                    loadingView.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.GONE);

                    // Marked as loaded before the null check. The null branch closes the activity,
                    // so submitSettlement never reads a null costPrice.
                    costLoaded = true;
                    if (costPrice == null) {
                        Toast.makeText(activityContext, "获取订单失败", Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }

                    if (Double.valueOf(costPrice.mOneOrigin) == 0) {
                        kmStartLayout.setVisibility(View.VISIBLE);
                        distanceLayout.setVisibility(View.VISIBLE);
                        waitLayout.setVisibility(View.VISIBLE);

                        kmStartText.setText(costPrice.mQbDistance + "km" + "起步 " + costPrice.mQbValue);
                        qbFeeText.setText("+ ￥" + costPrice.mQb);
                        overKmText.setText("超出 " + costPrice.mDistanceValue + "km");
                        distanceFeeText.setText("+ ￥" + costPrice.mDistance);
                        waitTimeText.setText("等候 " + costPrice.mWaitValue + "分钟");
                        waitFeeText.setText("+ ￥" + costPrice.mWait);

                        if (Double.valueOf(costPrice.mFanli) != 0) {
                            fanliLayout.setVisibility(View.VISIBLE);
                            fanliText.setText("+ ￥" + costPrice.mFanli);
                        }

                        if (Double.valueOf(costPrice.mDiscount) != 0) {
                            discountLayout.setVisibility(View.VISIBLE);
                            discountText.setText("- ￥" + costPrice.mDiscount);
                        }
                    } else if (Double.valueOf(costPrice.mOneOrigin) > 0) {
                        oneOriginLayout.setVisibility(View.VISIBLE);
                        oneOriginText.setText("- ￥" + costPrice.mOneOrigin);
                    }
                    // The bind-coupon link appears only when mUseCoupon is 1, hides when it is 0,
                    // and is left unchanged for other values.
                    if (costPrice.mUseCoupon == 1) {
                        couponLayout.setVisibility(View.VISIBLE);
                        bindCouponText.setTag(orderInfo.order_id);
                        bindCouponText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 打开绑定优惠券窗口
                                CouponCodeDialog couponDialog = new CouponCodeDialog(SelfReportCheckOutAct.this, R.style.CouponCodeDialog, SelfReportCheckOutAct.this, String.valueOf(orderInfo.order_id));
                                couponDialog.show();
                            }
                        });
                    } else if (costPrice.mUseCoupon == 0) {
                        couponLayout.setVisibility(View.GONE);
                    }

                    if (costPrice.mCoupon > 0) {
                        couponAmountLayout.setVisibility(View.VISIBLE);
                        couponAmountText.setText("-￥" + costPrice.mCoupon);
                    } else {
                        couponAmountLayout.setVisibility(View.GONE);
                    }
                    totalText.setText("￥" + costPrice.mTotal);

                    break;
                case 3:
                    Toast.makeText(SelfReportCheckOutAct.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    Toast.makeText(SelfReportCheckOutAct.this, "开始本地计算费用", Toast.LENGTH_SHORT).show();
                    mainApp.appState.executor.execute(submitOrderRunnable);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Uploads the stored driving track for the order. The result goes through trackListener to
     * trackHandler.
     */
    private Runnable trackRunnable = new Runnable() {
        @Override
        public void run() {
            ArrayList<LocationPoint> trackList = SelfReportPrefs.loadDrivingLocData(SelfReportCheckOutAct.this);
            ApiDispatcher.getInstance().orderTrack(trackListener, mainApp.appConfig,
                    ApiParams.buildTrackParams(mainApp.getAppState().partner.mToken, orderInfo.order_id, trackList,""));
        }
    };

    private ResultCallback trackListener = new ResultCallback() {
        @Override
        public void onResult(ApiResult apiResult) {
            Log.e(logTag, "mOrderTrackCoreListener " + apiResult.resultType);
            if (apiResult.resultType == 200) {
                trackHandler.obtainMessage(4, apiResult.message).sendToTarget();
            } else {
                trackHandler.obtainMessage(5, apiResult.message).sendToTarget();
            }
        }
    };

    /**
     * Only failures are shown to the user; a successful track upload (message 4) is silently
     * ignored.
     */
    private Handler trackHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.e(logTag, "mOrderTrackHandler " + msg.what);
            int which = msg.what;
            switch (which) {
                case 5:
                    Toast.makeText(SelfReportCheckOutAct.this, "行驶轨迹上传失败， 错误信息: " + (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Asks for the order detail. The mode is "baox" when payFlagValue is "1" and "bao" otherwise,
     * and the result returns to this activity's onResult.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            ApiDispatcher.getInstance().partnerViewOrder(SelfReportCheckOutAct.this, mainApp.appConfig,
                    ApiParams.buildSubActionParams(mainApp.getAppState().partner.mToken,
                            mainApp.getAppState().partner.mID, "order_detail", "" + orderInfo.order_id,
                            !TextUtils.isEmpty(payFlagValue)
                                    && "1".equals(payFlagValue)
                                    ? "baox" : "bao"));
        }
    };

}
