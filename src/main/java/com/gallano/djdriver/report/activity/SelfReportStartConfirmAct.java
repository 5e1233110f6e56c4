/*
 * Runs the screen where a driver waits at the pickup point before starting a self-reported order,
 * and submits the trip start once the driver slides the control. onCreate loads the order from the
 * local unreported-order store, persists a wait-start time and starts a one-second fee timer. Each
 * tick goes through timeHandler to updateWaitState, which draws elapsed time, reports progress to
 * the server and computes the waiting fee. The fee rules come from the price config fetched by
 * loadOrderRunnable and delivered through loadOrderCallback. The slider's hint text doubles as
 * state: it selects which photo check (selfie, seat cover, rear box mat or custom) runs before
 * startDriving. startDriving's request result arrives in uploadHandler, which opens the driving or
 * cost screen.
 */
package com.gallano.djdriver.report.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.gartetia.taxi.core.ApiDispatcher;
import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.ServerUrls;
import com.gartetia.taxi.core.djentity.CEDJBase;
import com.gartetia.taxi.core.djentity.DjPriceConfig;
import com.gallano.djdriver.R;
import com.gallano.djdriver.activity.AccidentPhotosAct;
import com.gallano.djdriver.activity.OrderDetailAct;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.entity.ApiParams;
import com.gallano.djdriver.entity.LocationPoint;
import com.gallano.djdriver.entity.OrderInfo;
import com.gallano.djdriver.order.UnreportedOrderStore;
import com.gallano.djdriver.util.ConfigPrefs;
import com.gallano.djdriver.util.DialogUtil;
import com.gallano.djdriver.util.FileUtil;
import com.gallano.djdriver.util.HttpUtils;
import com.gallano.djdriver.util.NumberFormatter;
import com.gallano.djdriver.util.OrderNavigator;
import com.gallano.djdriver.util.RecordServiceStarter;
import com.gallano.djdriver.util.SelfReportPrefs;
import com.gallano.djdriver.util.SoundPlayHelper;
import com.gallano.djdriver.util.TimeUtil;
import com.gallano.djdriver.hongbao.DriverWorkCardAct;
import com.gallano.djdriver.widget.CustomSlideToUnlockView;
import com.baidu.tts.sample.BaiDuPlayer;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class SelfReportStartConfirmAct extends SelfReportBaseAct {
    private final String TAG = getClass().getSimpleName();
    private MainApp app;
    private UnreportedOrderStore orderStore;
    private OrderInfo orderInfo;
    private View contentView;
    private TextView waitCountdownText;
    /**
     * What codes for timeHandler: fee ticks drive updateWaitState, and wait ticks drive the
     * early-arrival countdown. timeHandler also handles the plain codes 6 and 7 from the
     * price-config fetch.
     */
    private final int feeTickWhat = 0x01;
    private final int waitTickWhat = 0x02;
    private LinearLayout groupAdminLL, customerPhoneLL;
    /**
     * Makes the "fee has started" sound and vibration fire only once per activity instance, the
     * first time waitFee becomes positive.
     */
    private boolean isWarningShown = false;
    private TextView dialText, teamText, waitFeeText, elapsedText, cancelReasonText, noticeText;
    private CustomSlideToUnlockView uploadImage;

    /**
     * onCreate replaces these with a daemon Timer and a fresh task before scheduling. The wait
     * timer and task are replaced only when the driver arrives before the appointment time.
     */
    Timer feeTimer = new Timer();
    FeeTickTask feeTask = new FeeTickTask();
    Timer waitTimer = new Timer();
    WaitTickTask waitTask = new WaitTickTask();
    /**
     * Two-digit pieces of the elapsed wait, rewritten by updateWaitState on every tick.
     */
    String hours = "0", minutes = "0", seconds = "0";

    /**
     * Only assigned inside updateWaitState after the free period has passed, so it keeps its last
     * value between recomputations; showWaitFeeDialog also reads it.
     */
    double waitFee;
    private ProgressDialog progressDialog;

    /**
     * File Uri of the captured photo, set by openCamera and cleared when the driver skips the
     * photo; uploadImages attaches its path only when it is non-null.
     */
    private Uri photoUri;//相机拍照文件
    /**
     * Once true, updateSlideHint shows the plain start or pickup hint instead of a photo prompt.
     * It is set after a camera failure, a custom photo result or an upload.
     */
    public boolean cameraFailed;
    /**
     * Stays null until loadOrderCallback succeeds; until then updateWaitState skips the fee
     * calculation and the notice text.
     */
    private DjPriceConfig priceConfig;
    private TimeReceiver timeReceiver;
    private Context context;
    public IntentFilter timeFilter;
    /**
     * These hint strings also act as state. onUnlock and openCamera compare the slider hint
     * against them exactly, and uploadZipaiPhotos matches substrings of them, so editing the text
     * changes which branch runs.
     */
    public String rearBoxHint = "右滑 出发前先点击后备箱垫拍照";
    public String seatCoverHint = "右滑 出发前先点击座椅套拍照";
    public String selfPhotoHint = "右滑 出发前先点击自拍";
    public String pickupHint = "右滑  已取件开始出发送件";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.self_report_start_confirm);
        // Must run before anything that touches orderInfo or app, because both are assigned here.
        loadOrderData();
        // State 3 marks this waiting step; onResume forwards to the report page whenever the
        // stored state has moved past 3.
        SelfReportPrefs.setSelfReportState(this, 3);
        context = this;

        // A "time_error" broadcast makes TimeReceiver clear the wait-start flag and close the
        // screen, so the next visit computes a fresh wait start.
        timeReceiver = new TimeReceiver();
        timeFilter = new IntentFilter();
        timeFilter.addAction("time_error");
        registerReceiver(timeReceiver,timeFilter);
        super.initViews();

        // Returning right after finish keeps the rest of onCreate from dereferencing a null order.
        if(orderInfo == null){
                    Toast.makeText(SelfReportStartConfirmAct.this, "订单初始化失败，请重试", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
        }
        SelfReportPrefs.setSelfReporting(this, true);
        // If this order is already the driving order and its start flag is set, the trip has
        // begun, so the screen jumps straight to the driving screen instead of waiting again.
        if ((orderInfo.order_id + "").equals(SelfReportPrefs.getDrivingOrderId(context))
                && SelfReportPrefs.isOrderStarted(context, "order_start" + orderInfo.order_id)) {
            startActivity(new Intent(this, SelfReportDrivingAct.class));
            finish();
            return;
        }
        initViews();

        // 每秒刷新等候计时
        feeTimer = new Timer(true);
        feeTask = new FeeTickTask();
        // initWaitStart must run before updateWaitState so that a wait-start time is stored. The
        // timer then ticks every 1000 ms after a 10 ms delay.
        initWaitStart();
        updateWaitState();
        feeTimer.schedule(feeTask, 10, 1000);
        Log.e(TAG, "onCreate");
        SelfReportPrefs.setSelfReportingStart(context,false);
        // Fetches the price config off the main thread; the result comes back through
        // loadOrderCallback and timeHandler.
        new Thread(loadOrderRunnable).start();
        // Errand orders that need no selfie skip the waiting step and submit the start at once.
        // progressDialog already exists at this point because initViews ran above.
        if(orderInfo.order_type == CEDJBase.OrderType.Paotui && !orderInfo.need_zipai){
            startDriving();
        }else {
            RecordServiceStarter.delayedStartConfirm(this,app,timeHandler);
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering mirrors the registration in onCreate. Timer cancellation is wrapped so
        // that an exception there is only printed.
        if (timeReceiver != null)
            unregisterReceiver(timeReceiver);
        super.onDestroy();
        try {
            stopTimers();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

		Log.e(TAG, "onResume");
        app.appState.restartLocation();
        // The first resume comes right after onCreate, which already started a fetch. Later
        // resumes refetch the price config on the shared executor.
        if(!firstLoad){
                app.appState.executor.execute(loadOrderRunnable);
        }
        firstLoad = false;
        // A state above 3 means a later step was already reached, so the matching report page is
        // opened instead.
        if(SelfReportPrefs.getSelfReportState(context) > 3){
                OrderNavigator.openReportPage(context,app,orderInfo,false);
        }
    }

    private void loadOrderData() {
        app = (MainApp) getApplication();
        orderStore = new UnreportedOrderStore(this);
        int orderId = 0;
        try {
            // A missing or non-numeric stored id leaves orderId at 0. If the store then returns
            // null, onCreate shows its failure toast and finishes.
            orderId = Integer.valueOf(SelfReportPrefs.getDrivingOrderId(this));
        } catch (Exception ex) {

        }
        orderInfo = orderStore.getOrder(
                app.getAppState().partner.mID, orderId
        );
    }

    /**
     * Runs on the Timer thread and only posts a message, so all view updates happen on
     * timeHandler's thread, the one that built this activity.
     */
    class FeeTickTask extends TimerTask {
        @Override
        public void run() {
            Message message = new Message();
            message.what = feeTickWhat;
            timeHandler.sendMessage(message);
        }
    }

    class WaitTickTask extends TimerTask {
        @Override
        public void run() {
            Message message = new Message();
            message.what = waitTickWhat;
            timeHandler.sendMessage(message);
        }
    }

    /**
     * Works in epoch seconds. If the driver is early, waiting is counted from the appointment
     * time. Otherwise the current time is stored only on the first visit, so re-entering the
     * screen keeps the original start.
     */
    private void initWaitStart() {
        long now = System.currentTimeMillis() / 1000;
        // Example: appointment at 1000 and now 900 gives a start of 1000. A first visit at 1100
        // stores 1100, and a later visit at 1200 with the flag already set keeps 1100.
        if (now < SelfReportPrefs.getSelfReportRealOrderTime(this)) {
            long day = SelfReportPrefs.getSelfReportRealOrderTime(this);
            SelfReportPrefs
                    .setSelfReportConfirmWaitStartTime(this,day);
        } else if (!SelfReportPrefs.isWaitStartTimeInit(this)) {
            SelfReportPrefs.setSelfReportConfirmWaitStartTime(this, now);
        }
        // Set on both paths; only TimeReceiver clears it.
        SelfReportPrefs.setWaitStartTimeInit(this, true);
    }

    public void initViews() {
        customerPhoneLL = (LinearLayout) findViewById(R.id.dial_ll);
        dialText = (TextView) findViewById(R.id.telephone_tv);
        groupAdminLL = (LinearLayout) findViewById(R.id.group_admin_ll);
        teamText = (TextView) findViewById(R.id.team_phone_tv);
        noticeText = (TextView) findViewById(R.id.text_notice);
        waitFeeText = (TextView) findViewById(R.id.wait_fee_text);
        elapsedText = (TextView) findViewById(R.id.elaspsed_text);
        uploadImage = (CustomSlideToUnlockView) findViewById(R.id.upload_img_btn);
        uploadImage.setmCallBack(slideCallback);
        waitCountdownText = (TextView) findViewById(R.id.wait_countdown_text);
        contentView = findViewById(R.id.content_view);
        // 提前到达时显示倒计时,到预约时间后才开始计算等候时间.

        long now = System.currentTimeMillis() / 1000;
        // Early arrival hides the wait content and shows a countdown. Example: 1800 s before the
        // appointment, the countdown shows 1800 s formatted, and the wait timer refreshes it each
        // second until timeHandler swaps the views back.
        if (now < SelfReportPrefs.getSelfReportRealOrderTime(this)) {
            long day = SelfReportPrefs.getSelfReportRealOrderTime(this);
            long time = day - now;
            waitCountdownText.setText("您提前到达, 【" + TimeUtil.formatDurationColon(time) + "】后开始为您计算等候时间。");
            waitTimer = new Timer(true);
            waitTask = new WaitTickTask();
            waitTimer.schedule(waitTask, 10, 1000);
            contentView.setVisibility(View.GONE);
            waitCountdownText.setVisibility(View.VISIBLE);
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在提交，请稍等...");
        // Not cancelable, so the driver cannot dismiss it while a submission is in flight.
        progressDialog.setCancelable(false);
        if(orderInfo.order_type == CEDJBase.OrderType.Paotui){
            showOrderStatus("取件前等候");
        }else {
            showOrderStatus("出发前等候");
            // The prompt sound plays once per order: the per-order flag is stored after the first
            // play, and a failing sound call is ignored.
            if(!SelfReportPrefs.isOrderStarted(context,"startBtn_confirm"+orderInfo.order_id)){
                try {
                    SoundPlayHelper.playPrompt(app, 2, context, null);
                } catch (Exception e){}
                SelfReportPrefs.putFlag(context,"startBtn_confirm"+orderInfo.order_id,true);
            }
        }
        // Must be assigned before updateSlideHint, which may set this button's text.
        skipButton = (Button) findViewById(R.id.skip_btn);
        updateSlideHint();
        skipButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSkipButtonClick(v);
            }
        });

        // The support button shares clickListener with the phone fields, which branches on the
        // view id.
        findViewById(R.id.wait_start_kf).setOnClickListener(clickListener);

        cancelReasonText = (TextView) findViewById(R.id.confirm_btn_wait_cancel_reason);
        // This text opens confirmEndWait; updateWaitState makes it visible once a waiting fee has
        // accrued.
        cancelReasonText.setText("客户原因取消");
        cancelReasonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmEndWait();
            }
        });

        // Only the first group admin is shown. Its mobile number is kept in the view tag for
        // clickListener to dial.
        if (orderInfo.groupAdmin != null && orderInfo.groupAdmin.size() > 0) {
            groupAdminLL.setVisibility(View.VISIBLE);
            teamText.setOnClickListener(clickListener);
            teamText.setText(orderInfo.groupAdmin.get(0).name + "(" + orderInfo.groupAdmin.get(0).mobile + ")");
            teamText.setTag(orderInfo.groupAdmin.get(0).mobile);
        } else {
            groupAdminLL.setVisibility(View.GONE);
        }
        // The tag carries the customer number to clickListener. With no number the whole row is
        // hidden.
        if (!TextUtils.isEmpty(orderInfo.dj_mobile)) {
            customerPhoneLL.setVisibility(View.VISIBLE);
            dialText.setText("如联系不到客户点击拨打");
            dialText.setOnClickListener(clickListener);
            dialText.setTag(orderInfo.dj_mobile);
        } else {
            customerPhoneLL.setVisibility(View.GONE);
        }
    }

    private Button skipButton;

    /**
     * 提取滑动条通用提示更新逻辑
     */
    private void updateSlideHint() {
        // cameraFailed takes precedence, so after an upload, a skip or a camera failure the slider
        // always offers the plain start step.
        if (cameraFailed) {
            if(orderInfo.order_type == CEDJBase.OrderType.Paotui){
                uploadImage.setTextHint(pickupHint);
            }else {
                uploadImage.setTextHint("右滑 启动车辆出发");
            }
        } else if (orderInfo.need_zipai && orderInfo.zipai_front) {

            if (!TextUtils.isEmpty(orderInfo.zdy_zipai_title)) {
                uploadImage.setTextColorResId(Color.WHITE);
                uploadImage.setTextHint("右滑 " + orderInfo.zdy_zipai_title);
                return;
            }

            // Checked in a fixed order: rear box mat, then seat cover, then the plain selfie. Only
            // one photo prompt is offered per pass.
            if (orderInfo.zipai_hbxd) {
                uploadImage.setTextColorResId(Color.RED);
                uploadImage.setTextHint(rearBoxHint);
                skipButton.setText("无法自拍申请跳过");
            } else if (orderInfo.zipai_czt) {
                uploadImage.setTextColorResId(Color.RED);
                uploadImage.setTextHint(seatCoverHint);
                skipButton.setText("无法自拍申请跳过");
            } else {
                uploadImage.setTextColorResId(Color.WHITE);
                uploadImage.setTextHint(selfPhotoHint);
                skipButton.setText("无法自拍申请跳过");
            }
        } else {
            if(orderInfo.order_type == CEDJBase.OrderType.Paotui){
                uploadImage.setTextHint(pickupHint);
            }else{
                uploadImage.setTextHint("右滑 启动车辆出发");
            }
        }
    }

    /**
     * onUnlock fires when the driver completes the slide. The current hint text decides whether a
     * photo dialog, the custom photo page or the trip start follows.
     */
    CustomSlideToUnlockView.SlideListener slideCallback=new CustomSlideToUnlockView.SlideListener() {
        @Override
        public void onProgress(int dis) {

        }

        /**
         * 处理自拍确认
         */
        private void onCameraConfirm(DialogInterface dialog, int which) {
            openCamera();
        }

        /**
         * 处理座椅套确认
         */
        private void onSeatConfirm(DialogInterface dialog, int which) {
            openCamera();
        }

        /**
         * 处理后备箱垫确认
         */
        private void onRearBoxConfirm(DialogInterface dialog, int which) {
            openCamera();
        }

        @Override
        public void onUnlock() {
            if (uploadImage.getTextHint().toString().equals(selfPhotoHint)) {
                // 自拍
                DialogUtil.showConfirmDialog(context, "司机着装检查",
                        "请您将手机前置摄像头对准您的上半身，确保照片里您的上半身、工装、头盔等清晰可见。请认真对待如不合规将有相应处罚。", (dialog, which) -> onCameraConfirm(dialog, which));
            }else if(uploadImage.getTextHint().toString().equals(seatCoverHint)){
                // 座椅套
                new AlertDialog.Builder(context)
                        .setTitle("座椅套使用检查")
                        .setMessage("请将座椅套套好在客户车座椅上，拍照上传。请认真对待如不合规将有相应处罚。")
                        .setPositiveButton("确定", (dialog, which) -> onSeatConfirm(dialog, which))
                        .show();
            }else if(uploadImage.getTextHint().toString().equals(rearBoxHint)){
                // 后备箱垫
                new AlertDialog.Builder(context)
                        .setTitle("后备箱垫使用检查")
                        .setMessage("请将后备箱垫铺好在客户后备箱后，拍照上传。请认真对待如不合规将有相应处罚。")
                        .setPositiveButton("确定", (dialog, which) -> onRearBoxConfirm(dialog, which))
                        .show();
            }else if(!TextUtils.isEmpty(orderInfo.zdy_zipai_title) && uploadImage.getTextHint().toString().contains(orderInfo.zdy_zipai_title)){
                // The custom photo page is opened with request code 1. A RESULT_OK return switches
                // the slider to the start hint.
                Intent intent = new Intent(SelfReportStartConfirmAct.this,AccidentPhotosAct.class);
                intent.putExtra("zdy_zipai_imgs",orderInfo.zdy_zipai_imgs);
                intent.putExtra("zdy_zipai_title", orderInfo.zdy_zipai_title);
                intent.putExtra("order_id",orderInfo.order_id+"");
                intent.putExtra("camera_url",orderInfo.camera_url);
                startActivityForResult(intent, 1);
            }
            else {
                // With requiresPhoto returning true here, this branch always starts the trip; the
                // slider is reset either way so it can be slid again.
                if(requiresPhoto()){
                    proceedStart();//上传过照片进入行程
                }
                uploadImage.resetView();
            }
        }
    };

    boolean needCharge = false;

    /**
     * Protected hooks; in this class the gate always passes and proceedStart just calls
     * startDriving.
     */
    protected boolean requiresPhoto() {
        return true;
    }

    protected void proceedStart() {
        startDriving();
    }

    private Runnable loadOrderRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Requests the order's price config with the driver token. A thrown exception
                // makes uploadHandler show an error and close the screen.
                ApiDispatcher.getInstance().price(loadOrderCallback, app.appConfig,
                        ApiParams.buildUidOrderParams(app.getAppState().partner.mToken, orderInfo.order_id));
            } catch (Exception e) {
                uploadHandler.sendEmptyMessage(5);
                e.printStackTrace();
            }
        }
    };
    boolean firstLoad = true;
    Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case feeTickWhat: //订单开始的读秒
                    updateWaitState();
                    break;
                // When the appointment time is reached, both the countdown timer and its task are
                // cancelled and the wait content becomes visible.
                case waitTickWhat:
                    // 提前到达时刷新倒计时,到预约时间后显示等候内容
                    long now = System.currentTimeMillis() / 1000;
                    if (now < SelfReportPrefs.getSelfReportRealOrderTime(SelfReportStartConfirmAct.this)) {
                        long day = SelfReportPrefs.getSelfReportRealOrderTime(SelfReportStartConfirmAct.this);
                        long time = day - now;
                        waitCountdownText.setText("您提前到达,【" + TimeUtil.formatDurationColon(time) + "】后开始为您计算等候时间。");
                        waitCountdownText.setVisibility(View.VISIBLE);
                    } else {
                        waitCountdownText.setVisibility(View.GONE);
                        if (waitTask != null)
                            waitTask.cancel();
                        waitTimer.cancel();
                        contentView.setVisibility(View.VISIBLE);
                        waitCountdownText.setVisibility(View.GONE);
                    }
                    break;
                // loadOrderCallback assigns priceConfig before sending this message, so it is
                // non-null here. The fee rules are stored per order, and updateWaitState runs
                // immediately so the notice appears without waiting for the next tick.
                case 6:
                    SelfReportPrefs.clearPriceReport(context);
                    SelfReportPrefs.setWaitOrderId(context,orderInfo.order_id);
                    SelfReportPrefs.setFirstWait(context, orderInfo.order_id+"", priceConfig.firstWait);
                    SelfReportPrefs.setWaitPlus(context, orderInfo.order_id+"", priceConfig.waitPlus);
                    SelfReportPrefs.setWaitPrice(context, orderInfo.order_id+"", priceConfig.waitPrice);
                    updateWaitState();
                    break;
                // Offers a retry of the price-config fetch on a new thread; nothing is shown if
                // the screen is already closing.
                case 7:
                    if (!((Activity) context).isFinishing())
                        new AlertDialog.Builder(context)
                                .setTitle("提示")
                                .setMessage("获取免费等候信息失败，请重试！")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        new Thread(loadOrderRunnable).start();
                                    }
                                }).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Ends waiting through a chain of dialogs: this confirm leads to showWaitFeeDialog. That
     * dialog then either charges the waiting fee or opens the order detail as cancelled.
     */
    private void confirmEndWait(){

        if (!((Activity) context).isFinishing())
            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("确认终止等候并结束订单？")
                    .setPositiveButton("确定", (dialog, which) -> stopWaitConfirm(dialog, which))
                    .setNeutralButton("继续等候", null).show();
    }

    protected void startDriving() {
        // Restarts locating only when there is no fix or no place name.
        refreshLocation();// 刷新位置信息.
        // Provisional start time; editOrderCallback replaces it with the server timestamp on
        // success.
        SelfReportPrefs.setSelfCheckOutStartTime(this,
                System.currentTimeMillis() / 1000);// 立刻开始计时
        long now = System.currentTimeMillis() / 1000;
        long wait = 0;
        // Waiting seconds, or 0 if the wait start lies in the future. Example: start 1000 and now
        // 1420 store 420.
        if (now > SelfReportPrefs
                .getSelfReportConfirmWaitStartTime(this)) {
            wait = now
                    - SelfReportPrefs
                    .getSelfReportConfirmWaitStartTime(this);
        }
        SelfReportPrefs.setSelfCheckOutWaitTime(context, (int) wait);
        ArrayList<LocationPoint> locs = new ArrayList<>();
        LocationPoint loc = new LocationPoint();
        loc.latitude = app.appState.lastLatLng.latitude;
        loc.longitude = app.appState.lastLatLng.longitude;
        loc.timestamp = System.currentTimeMillis() / 1000;

        // A 0,0 fix is treated as no fix. Otherwise the point is kept only when the reported
        // accuracy radius is above 0 and below the configured maximum. An unparseable radius falls
        // back to 80, so with a maximum of 50 a radius of 35 is kept while 0, 60 or the fallback
        // 80 are not.
        if (loc.latitude != 0 || loc.longitude != 0) {
            float radius = 80;
            try {
                radius = Float.parseFloat(app.appState.getDriverGeo().mRadius);
            } catch (Exception ex) {

            }

            // 只记录精度足够的起点
            if (radius < ConfigPrefs.getOnlineLocMaxRadius(this) && radius > 0) {
                locs.add(loc);
            }
        }
        // The starting trace is written only if this order has no driving flag and no history is
        // being loaded, so an existing trace is not overwritten.
        if(!SelfReportPrefs.isDrivingFlag(context,orderInfo.order_id+"") && !app.loadHistory){
            SelfReportPrefs.saveDrivingLocData(this,locs);
            SelfReportPrefs.saveDrivingLocDataFenglin(this,locs);
            SelfReportPrefs.saveDrivingLocAllData(this,locs);
        }
        SelfReportPrefs.setSelfReportStartLoc(this, app.appState.getDriverGeo().mPositionName);
        ConfigPrefs.setDisCha(0.0, context);
        app.getAppState().currentOrderTime = 0L;
        app.getAppState().currentOrder = null;
        SelfReportPrefs.setDriving(context,true);
        // Shown here because the submission result comes back asynchronously through
        // uploadHandler, which dismisses it.
        if (null != progressDialog && !isFinishing() && !progressDialog.isShowing())
            progressDialog.show();

        app.appState.executor.execute(requestRunnable);
    }

    /**
     * Stops only the fee ticker; the early-arrival countdown timer is cancelled by timeHandler
     * instead.
     */
    private void stopTimers() {
        if (feeTask != null) {
            feeTask.cancel();
        }
        if (feeTimer != null) {
            feeTimer.cancel();
        }
    }

    /**
     * resetAfterUpload runs right after the async call is issued rather than when it completes.
     * The progress dialog is dismissed and the slider switches to the start hint at once.
     */
    private void uploadImages(String url, HashMap<String, String> headParas) {
        progressDialog.show();
        ArrayList<String> files = new ArrayList<>();
        if(photoUri != null){
            files.add(photoUri.getPath());
        }

        HttpUtils.uploadImagesAsync(url, headParas, files,null, app);
        resetAfterUpload();
    }

    /**
     * Marks the photo step done: the skip button changes to the work-card text that
     * onSkipButtonClick checks for.
     */
    private void resetAfterUpload() {
        if(orderInfo.order_type.equals(CEDJBase.OrderType.Paotui)){
            uploadImage.setTextHint(pickupHint);
        }else{
            uploadImage.setTextHint("右滑 启动车辆出发");
        }
        skipButton.setText("向客户展示电子工牌");
        uploadImage.setTextColorResId(Color.WHITE);
        if (null != progressDialog && !isFinishing() && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Opens the order detail with the cancel extra set, then closes this screen.
     */
    private void openOrderDetail(DialogInterface dialog, int which) {
        //跳到详情页面
        Intent intent = new Intent(this, OrderDetailAct.class);
        intent.putExtra("cencal_order", true);
        intent.putExtra("tag", false);
        intent.putExtra("order_id",orderInfo.order_id+"");
        startActivity(intent);
        finish();
    }

    private final int requestWhat = 0x03;
    private final int pollWhat = 0x04;

    /**
     * Works in epoch seconds against the stored wait start. Example: 3725 s elapsed shows
     * 01"02"05.
     */
    private void updateWaitState() {
        long waitElapsed;
        long now = System.currentTimeMillis() / 1000;
        if (now > SelfReportPrefs.getSelfReportConfirmWaitStartTime(SelfReportStartConfirmAct.this)) {
            waitElapsed = now - SelfReportPrefs.getSelfReportConfirmWaitStartTime(SelfReportStartConfirmAct.this);
            DecimalFormat formatter = new DecimalFormat("00");
            hours = String.valueOf(formatter.format(waitElapsed / 3600));
            minutes = String.valueOf(formatter.format(waitElapsed % 3600 / 60));
            seconds = String.valueOf(formatter.format(waitElapsed % 60));
            String text = hours + "\"" + minutes + "\"" + seconds;
            elapsedText.setText(text);
            // lastReportedWait starts at 0, so the first report goes out at 61 s, the next at 122
            // s, and so on.
            if(waitElapsed - lastReportedWait > 60){
                lastReportedWait = waitElapsed;//发送等候时间。
                new Thread(reportWaitRunnable).start();
            }
            try {
                // Sends the elapsed seconds to the server at the times isReminderDue allows, on
                // the shared executor, so the tick never blocks on the network.
                if (isReminderDue(waitElapsed)) {
                    String message = String.valueOf(waitElapsed);
                    app.appState.executor.execute(() -> {
                        reportPhotoType(message);
                    });
                }
                // 每满5分钟语音播报已等候时长
                double waitMinutes = waitElapsed / 60.0;
                if (waitMinutes % 5 == 0 && waitElapsed / 60 > 0) {
                    String speech = "您已经等候" + waitElapsed / 60 + "分钟，您已经等候" + waitElapsed / 60 + "分钟";
                    String announcement = waitMinutes <= 20 ? speech + "，务必告知客户超时等候要收费" : speech;
                    BaiDuPlayer.getIntance().playNav(announcement);
                }
            } catch (Exception e) {
                System.out.println("异常+SelfReportDrivingAct" + e.getMessage());
            }

            // Equal free and step periods charge whole completed steps: first=plus=10, price 5 and
            // 25 minutes give floor(2.5)=2, so the fee is 10. Otherwise any started step after the
            // free time counts: first 15, plus 10, price 5 and 27 minutes give ceil(1.2)=2, so the
            // fee is 10.
            if (priceConfig != null) {
                double ts = waitElapsed / 60.0;
                int first = priceConfig.firstWait;
                int plus = priceConfig.waitPlus;
                if (first == plus) {
                    if (ts >= first) {
                        waitFee = Math.floor(ts / plus);
                        waitFee *= priceConfig.waitPrice;
                    }
                }else {
                    if(ts > first)
                        waitFee = priceConfig.waitPrice * Math.ceil((ts-first)/plus);
                }
            }
        }
        // The notice is refreshed whenever the config is loaded, even before waiting has begun, so
        // it also shows during an early arrival.
        if (priceConfig != null) {
            String msg;
                msg = "提示：客户预约" + TimeUtil.formatTime(SelfReportPrefs.getSelfReportRealOrderTime(this) * 1000) + "出发，免等候" +
                        (priceConfig.firstWait)
                        + "分钟之后每超" + priceConfig.waitPlus + "分钟" + NumberFormatter.formatDecimal(priceConfig.waitPrice, 1) + "元，不足" + priceConfig.waitPlus + "分钟按" + priceConfig.waitPlus + "分钟计算。请及时提醒客户。";
            // The first positive fee plays a sound and vibrates for 15000 ms. Every positive fee
            // shows the fee and the cancel-reason option.
            if (waitFee > 0) {
                if (!isWarningShown) {
                    isWarningShown = true;
                    SoundPlayHelper.playPrompt(app, 17, this, null);//等待中已计费.
                    app.getAppState().vibrate(this, timeHandler, 15000);
                }
                cancelReasonText.setVisibility(View.VISIBLE);
                waitFeeText.setText("等候费" + NumberFormatter.formatPrice(waitFee) + "元");
                waitFeeText.setVisibility(View.VISIBLE);
            }
            noticeText.setText(msg);
        }
    }

    private void showWaitFeeDialog() {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("本单已产生等候费" + NumberFormatter.formatPrice(waitFee) + "元，是否需要向客户收取？")
                .setPositiveButton("需要", (dialog, which) -> chargeClientConfirm(dialog, which))
                .setNeutralButton("不需要", (dialog, which) -> openOrderDetail(dialog, which)).show();
    }

    /**
     * needCharge changes what requestRunnable sends and sends the success path to the cost screen
     * instead of the driving screen.
     */
    private void chargeClientConfirm(DialogInterface dialog, int which) {
        needCharge = true;
        startDriving();
    }

    private void stopWaitConfirm(DialogInterface dialog, int which) {
        showWaitFeeDialog();
    }

    private long lastReportedWait = 0;

    /**
     * Dropping the photo means no file is attached. Passing false adds the skip flag and uploads
     * without the quality-check dialog.
     */
    private void skipZipai(DialogInterface dialog, int which) {
        photoUri = null;
        uploadZipaiPhotos(false);
    }

    private void onSkipButtonClick(View v) {
        // After a photo upload or skip, resetAfterUpload has relabelled this button, so it opens
        // the electronic work card instead of the skip dialog.
        if(skipButton.getText().toString().startsWith("向客户展示电子工牌")){
            startActivity(new Intent(this, DriverWorkCardAct.class));
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("确认当前无法自拍，申请跳过？确定后系统将取消当前订单自拍，同时按质检不合格进行自动处罚。")
                .setPositiveButton("确定", (dialog, which) -> skipZipai(dialog, which))
                .setNeutralButton("取消", null)
                .show();
    }

    /**
     * 打开相机
     */
    private void openCamera() {
        try {
            //调用系统相机
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The front camera is requested only for the selfie prompt.
            if(uploadImage.getTextHint().toString().equals(selfPhotoHint)){
                intent.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_FRONT);
            }
            intent.putExtra("autofocus", true); // 自动对焦
            intent.putExtra("fullScreen", false); // 不全屏
            intent.putExtra("showActionIcons", false);

            //判断内存卡是否可用，可用的话就进行存储
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                // 设定拍照存放位置
                File photoFile = FileUtil.getImageFile("phone");
                // The file Uri is kept for uploadImages and the media scan even when a content Uri
                // is handed to the camera.
                photoUri = Uri.fromFile(photoFile);

                // From Android N on, passing a file Uri to another app raises
                // FileUriExposedException, so a FileProvider content Uri with read and write
                // grants is used instead.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    // 7.0以下
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                } else {
                    // 7.0以上添加Intent.FLAG_GRANT_READ_URI_PERMISSION和Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    Uri photoURI = FileProvider.getUriForFile(
                            context.getApplicationContext(),
                            "com.gallano.djdriver.fileprovider",
                            photoFile
                    );
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }

                // 启动相机，为了拿到拍照完成的图片，使用startActivityForResult，
                startActivityForResult(intent, 100);
            }else{
                if(orderInfo.order_type.equals(CEDJBase.OrderType.Paotui)){
                    uploadImage.setTextHint(pickupHint);
                }else{
                    uploadImage.setTextHint("右滑 启动车辆出发");
                }
                cameraFailed = true;
                Toast.makeText(this, "未检测到CDcard，拍照不可用!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Any failure, typically a missing camera permission, abandons the photo step and asks
            // for the permission.
            if(orderInfo.order_type.equals(CEDJBase.OrderType.Paotui)){
                uploadImage.setTextHint(pickupHint);
            }else{
                uploadImage.setTextHint("右滑 启动车辆出发");
            }
            cameraFailed = true;
            Toast.makeText(this, "请在手机设置打开摄像头权限.", Toast.LENGTH_LONG).show();
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    1);

        }
    }

    private void refreshLocation() {
        LatLng lastLocation = app.appState.lastLatLng;
        if (lastLocation.latitude == 0 || lastLocation.longitude == 0
                || TextUtils.isEmpty(app.appState.getDriverGeo().mPositionName)) {
            app.appState.restartLocation();
        }
    }

    /**
     * 调用系统相机返回图片
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On a successful capture the photo is announced to the media scanner, then
        // uploadZipaiPhotos shows the quality-check dialog. A cancelled capture changes nothing,
        // so the slider still offers the same photo step.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                //让图库看到照片
                if (photoUri == null) {
                    // photoUri can be null here if the field was lost while the camera was open,
                    // so it is rebuilt from FileUtil.
                    File file = FileUtil.getImageFile("phone");
                    photoUri = Uri.fromFile(file);
                }
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri));

                uploadZipaiPhotos(true);
            }
        }else if(requestCode == 1 && resultCode == RESULT_OK){
            if(orderInfo.order_type.equals(CEDJBase.OrderType.Paotui)){
                uploadImage.setTextHint(pickupHint);
            }else{
                uploadImage.setTextHint("右滑 启动车辆出发");
            }
            cameraFailed = true;
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();

            // Phone views carry their number in the tag set by initViews.
            if (id == R.id.team_phone_tv || id == R.id.telephone_tv) {
                String phone = view.getTag().toString();
                ApiParams.showDialPrompt(context,phone);

            } else if (id == R.id.wait_start_kf) {
                // Recording is restarted only if the last recording time is within the past 300
                // seconds; the toast appears either way.
                if(System.currentTimeMillis()/1000 - ConfigPrefs.getRecordTime(context) < 5*60){
                    RecordServiceStarter.restartRecord(context);
                }
                Toast.makeText(context,"已处理请尝试微信语音",Toast.LENGTH_SHORT).show();
            }
        }
    };

    private void uploadZipaiPhotos(boolean bool) {
        // Set first so every later hint refresh treats the photo step as done.
        cameraFailed = true;
        final String url = ServerUrls.uploadUrl + "?type=upload_imgs";
        final HashMap<String, String> headParas = new HashMap<>();
        HttpUtils.addClientHeaders(headParas, app.appConfig);
        headParas.put("uid", app.getAppState().partner.mToken);
        headParas.put("orderid", orderInfo.order_id + "");
        headParas.put("imgtype","zipai");
        String reviewMsg = "请确保您的自拍照里上半身、工装、头盔等清晰可见！如不合规将有对应处罚。";
        // The photo name sent to the server is picked from the current hint text, with the selfie
        // as the default.
        if (uploadImage.getTextHint().toString().contains("后备箱垫")) {
            headParas.put("names[]", "后备箱垫拍照");
            reviewMsg = "请确保您的后备箱垫拍照清晰可见！如不合规将有对应处罚。";
        } else if (uploadImage.getTextHint().toString().contains("座椅套")) {
            headParas.put("names[]", "座椅套拍照");
            reviewMsg = "请确保您的座椅套拍照清晰可见！如不合规将有对应处罚。";
        } else {
            headParas.put("names[]", "司机自拍");
        }
        // true means a real photo was taken and the driver must confirm it or retake it; false is
        // the skip path, which uploads straight away.
        if(bool){
            if (!isFinishing())
                new AlertDialog.Builder(this)
                        .setTitle("质检完成提示")
                        .setMessage(reviewMsg)
                        .setPositiveButton("确定", (dialog, which) -> uploadAfterConfirm(url, headParas, dialog, which))
                        .setNeutralButton("重拍", (dialog, which) -> retakePhoto(dialog, which)).show();
        }else{
            headParas.put("nozipai_skip","1");
            uploadImages(url, headParas);
        }

    }

    private void uploadAfterConfirm(String url, HashMap<String, String> headParas, DialogInterface dialog, int which) {
        dialog.dismiss();
        uploadImages(url, headParas);
    }

    /**
     * The slider hint is unchanged, so the camera reopens for the same photo type.
     */
    private void retakePhoto(DialogInterface dialog, int which) {
        dialog.dismiss();
        app.appState.lastCity = "1";
        openCamera();
    }

    private void reportPhotoType(String message){
        // Passes a null callback, so the server reply is not handled.
        ApiDispatcher.getInstance().editOrder(null, app.appConfig,
                ApiParams.buildOrderTimePlusParams(app.getAppState().partner.mToken, orderInfo.order_id, message));
    }

    /**
     * Only whole minutes count. Example: 300 and 600 s are due, 360 s is not, and every whole
     * minute after 600 s (660, 720…) is due; 61 s is never due.
     */
    private boolean isReminderDue(long waitElapsed) {
        if (waitElapsed <= 0 || waitElapsed % 60 != 0) {
            return false;
        }
        // 前10分钟内每5分钟提醒一次
        if (waitElapsed <= 10 * 60) {
            return waitElapsed / 60 % 5 == 0;
        }
        // 10分钟后每分钟提醒
        return true;
    }

    /**
     * 提交订单开始行程（需收等候费时提交等候时长）
     */
    private Runnable requestRunnable = new Runnable() {
        @Override
        public void run() {
            // With needCharge only the order id and waiting seconds are sent. Otherwise the full
            // start request carries the wait time, start time, start place name and current
            // coordinates.
            HashMap<String, String> paras = needCharge ? ApiParams.buildOrderTimePlusParams(app.getAppState().partner.mToken, orderInfo.order_id, SelfReportPrefs.getSelfCheckOutWaitTime(SelfReportStartConfirmAct.this) + "")
                    : ApiParams.buildOrderDetailParams(
                            app.getAppState().partner.mToken, orderInfo.order_id, null, null, null, null, null,
                            null, null, null, SelfReportPrefs.getSelfCheckOutWaitTime(SelfReportStartConfirmAct.this) + "",
                            SelfReportPrefs.getSelfCheckOutStartTime(SelfReportStartConfirmAct.this) + "",
                            null,
                            SelfReportPrefs.getSelfReportStartLoc(SelfReportStartConfirmAct.this),
                            null, null, null, null, null,
                            null, null, null, null,
                            null, null, null, null, null, null,
                            String.valueOf(app.appState.lastLatLng.latitude),
                            String.valueOf(app.appState.lastLatLng.longitude),
                            null, null, null
                    );

            ApiDispatcher.getInstance().editOrder(editOrderCallback, app.appConfig, paras);
        }
    };

    private ResultCallback editOrderCallback = new ResultCallback() {

        @Override
        public void onResult(ApiResult result) {
            Log.e(TAG, "mEditOrderListener " + result.resultType);
            // On success the server timestamp becomes the trip start time. Both outcomes are
            // posted to uploadHandler so screen changes happen on its thread.
            if (result.resultType == 200) {
                SelfReportPrefs.setSelfCheckOutStartTime(SelfReportStartConfirmAct.this, result.timestamp);
                uploadHandler.obtainMessage(MSG_UPLOAD_SUCCESS, result).sendToTarget();
            } else {
                uploadHandler.obtainMessage(MSG_UPLOAD_FAIL, result.message).sendToTarget();
            }
        }
    };
    private final static int MSG_UPLOAD_SUCCESS = 3;
    private final static int MSG_UPLOAD_FAIL = 4;

    /**
     * Handles the start-request outcome (3 and 4), photo upload results (1000 and 1001) and the
     * price-fetch exception (5).
     */
    private Handler uploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPLOAD_SUCCESS:
                    ApiResult res = (ApiResult) msg.obj;
                    // Resets recording and per-trip state on the app before moving on, so the next
                    // screen starts from zero distance and fee.
                    ConfigPrefs.setRecordTime(SelfReportStartConfirmAct.this, 0L);
                    RecordServiceStarter.setRecordState(SelfReportStartConfirmAct.this, 3);
                    if (res.payload != null && !TextUtils.isEmpty(res.payload.toString())){
                        BaiDuPlayer.getIntance().play(res.payload.toString());
                    }
                    SelfReportPrefs.setSelfReportDrivingMidWaitTime(SelfReportStartConfirmAct.this,SelfReportPrefs.getSelfCheckOutWaitTime(SelfReportStartConfirmAct.this));
                    stopTimers();
                    app.appState.isAgentOnly = false;
                    app.getAppState().distance = 0;
                    SelfReportPrefs.setSelfReportDrivingStopTime(SelfReportStartConfirmAct.this, 0);
                    SelfReportPrefs.setMidWait(SelfReportStartConfirmAct.this, false);
                    app.getAppState().isDriving = false;
                    app.getAppState().isNavigating = false;
                    app.getAppState().distance = 0;
                    app.getAppState().totalFee = 0;
                    Intent intent;
                    // A charged stop goes to the cost screen with the start time, locations and
                    // manual inputs cleared. Otherwise the trip continues on the driving screen.
                    if (needCharge) {
                        SelfReportPrefs.setOrderState(context,orderInfo.order_id+"",1);
                        SelfReportPrefs.setSelfCheckOutStartTime(SelfReportStartConfirmAct.this, 0);
                        SelfReportPrefs.setSelfReportStartLoc(SelfReportStartConfirmAct.this, "");
                        SelfReportPrefs.setSelfCheckOutStopLoc(SelfReportStartConfirmAct.this, "");
                        SelfReportPrefs.setSelfInputCostTime(app, "0");
                        SelfReportPrefs.setOutFee(SelfReportStartConfirmAct.this, 0);
                        SelfReportPrefs.setSelfInputDistance(app, "0");
                        SelfReportPrefs.setSelfCheckOutDistance(app, "0");
                        intent = new Intent(SelfReportStartConfirmAct.this, SelfReportCostAct.class);
                    } else {
                        intent = new Intent(SelfReportStartConfirmAct.this, SelfReportDrivingAct.class);
                    }
                    startActivity(intent);
                    if (progressDialog!= null && !SelfReportStartConfirmAct.this.isFinishing() && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    finish();
                    break;
                case MSG_UPLOAD_FAIL:
                    if (progressDialog != null && !SelfReportStartConfirmAct.this.isFinishing() && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(SelfReportStartConfirmAct.this, "提交失败，请重试。错误信息：" + (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case 1000:
                    Toast.makeText(SelfReportStartConfirmAct.this, "上传成功", Toast.LENGTH_SHORT).show();
                    resetAfterUpload();
                    break;
                // A failed upload restores the start hint in white, so the driver can still start
                // the trip.
                case 1001:
                    if (null != progressDialog && !isFinishing() && progressDialog.isShowing())
                        progressDialog.dismiss();
                    uploadImage.setTextColorResId(Color.WHITE);
                    if(orderInfo.order_type == CEDJBase.OrderType.Paotui){
                        uploadImage.setTextHint(pickupHint);
                    }else{
                        uploadImage.setTextHint("右滑 启动车辆出发");
                    }
                    if (!isFinishing())
                        Toast.makeText(SelfReportStartConfirmAct.this, "上传失败，" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    Toast.makeText(SelfReportStartConfirmAct.this, "错误,请重试", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
            }
        }
    };

    // 上报已等候时长
    private Runnable reportWaitRunnable = new Runnable() {
        @Override
        public void run() {
            // Sends whatever lastReportedWait holds when the thread runs; there is no callback.
            ApiDispatcher.getInstance().editOrder(null, app.appConfig,
                    ApiParams.buildTimePlusParams(app.getAppState().partner.mToken, lastReportedWait+"", orderInfo.order_id));
        }
    };

    public class TimeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            // Clearing the flag makes initWaitStart store a new wait start on the next visit.
            if ("time_error".equals(intent.getAction())) {
                SelfReportPrefs.setWaitStartTimeInit(SelfReportStartConfirmAct.this, false);
                finish();
            }
        }
    }

    private ResultCallback loadOrderCallback = new ResultCallback() {
        @Override
        public void onResult(ApiResult result) {
            // Only replies with code 442 are handled; any other code is ignored.
            if (result.resultCode == 442) {
                if (result.resultType == 200) {
                    // Saves the recording settings and the raw price JSON for this order, then
                    // lets timeHandler store the fee rules on the main thread.
                    priceConfig = (DjPriceConfig) result.payload;
                    ConfigPrefs.setNeedRecord(context, priceConfig.needRecord);
                    ConfigPrefs.setRealTrackTime(context, priceConfig.realTrackTime);
                    app.appState.isCaptureOn = priceConfig.needMoreMoney;
                    SelfReportPrefs.setDjPrices(context, String.valueOf(orderInfo.order_id), priceConfig.rawJson.toString());
                    timeHandler.sendEmptyMessage(6);
                } else {
                    timeHandler.sendEmptyMessage(7);
                }
            }
        }
    };
}
