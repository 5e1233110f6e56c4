/*
 * Shows one offered order to the driver and runs grabbing it, declining it or timing out. onCreate
 * must call bindViews before bindOrderData, which fills the views from the OrderInfo intent extra
 * and starts the grab countdown; bindClickListeners then attaches the buttons. A grab runs
 * lockRunnable, and lockCallback turns each server reply into a handler message that ends on the
 * main thread as success, retry, failure or error. A one-second tick thread refreshes the
 * order-time countdown, a five-second Timer polls the order status through StatusCallback, and a
 * separate request loads the price notice. orderInfo, the dialogs and app state are shared between
 * the UI thread and these background callbacks.
 */
package com.gallano.djdriver.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ant.liao.GifView;
import com.gartetia.taxi.core.ApiDispatcher;
import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.djentity.CEDJBase;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gartetia.taxi.core.entity.PriceNotice;
import com.gallano.djdriver.R;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.entity.ApiParams;
import com.gallano.djdriver.entity.OrderInfo;
import com.gallano.djdriver.order.UnreportedOrderStore;
import com.gallano.djdriver.selfcheck.OrderListUtil;
import com.gallano.djdriver.selfcheck.ViewStateHelper;
import com.gallano.djdriver.service.BroadcastListenerService;
import com.gallano.djdriver.util.SelfReportPrefs;
import com.gallano.djdriver.util.TimeUtil;
import com.gallano.djdriver.util.TorchController;
import com.baidu.tts.sample.BaiDuPlayer;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class OldOnGoingOrderDetailAct extends Root {
    MainApp app;
    private TextView cancelText;
    private ImageView detailToggle;
    private LinearLayout detailPanel;
    private TextView statusText;
    private TextView orderTimeView;
    private TextView countdownView;
    private TextView pickupLocView;
    private LinearLayout endLocRow;
    private TextView endLocView;
    private TextView distanceView;
    private TextView sourceTagView;
    private TextView typeNameView;
    private TextView commissionView;
    private TextView priceView;
    private LinearLayout priceRow;
    private LinearLayout timeRow;
    public View commissionRow;
    private Button jiedanButton;
    private LinearLayout rideLayout;
    private LinearLayout trainingLayout;
    private TextView trainingLocView;
    private TextView timeRangeView;
    private TextView transTypeView;
    private RelativeLayout trainingTimeRow;
    private LinearLayout businessLayout;
    private TextView businessTimeView;
    private TextView businessStartView;
    private TextView longStartView;
    private LinearLayout longLayout;
    private TextView distanceLimitView;
    private TextView rewardView;
    private TextView youtuiView;
    private TextView assignHintView;
    private GifView assignGif;
    public TextView jiejiaView;
    public TextView oneOriginView;
    private TextView templateUrlView;
    private TextView itemsText;
    private WebView webView;
    private TextView addressText;
    private LinearLayout itemsContainer;
    AlertDialog alertDialog;
    /**
     * True only during the first, assigned window of an assigned-push order. startCountdown's
     * onFinish clears it when that window ends, so the next onFinish removes the order and closes
     * the screen instead of opening another window.
     */
    private boolean assignPending;
    /**
     * Taken from the YUYUE extra, which defaults to false; when true, bindOrderData starts no
     * countdown and gives the grab button a fixed label.
     */
    private boolean isAppointment = false;
    /**
     * Set by lockRunnable at the start of each grab request and cleared on failure or error;
     * msgProgress schedules grabTimer only while it is true.
     */
    private boolean grabbing = false;

    /**
     * Created in bindOrderData; after a successful grab, clearPendingOrders records the partner id
     * and the app-state order in it.
     */
    private UnreportedOrderStore locationReporter;
    public ProgressDialog grabDialog;
    private TickRunnable workerRunnable;
    private Thread tickThread;
    public ProgressDialog cancelDialog;
    CountDownTimer countDownTimer = null;
    /**
     * Length in seconds of the next CountDownTimer: either computeCountdown's result, or 60 minus
     * receive_assign_countdown for the second window of an assigned order.
     */
    private int countdownSeconds;
    public TextView iconText;
    public TextView hintText;
    private TextView extraView;
    /**
     * Handler message codes. StatusRunnable sends the literal 0, which arrives as msgSuccess, so
     * changing these numbers changes that path.
     */
    private final int msgSuccess = 0;
    private final int msgError = 1;
    private final int msgFailure = 2;
    private final int msgUnused = 3;
    private final int msgProgress = 4;
    private final int msgTick = 5;
    /**
     * Status polling timer and task: startStatusPolling replaces them and cancelPolling stops
     * them.
     */
    private Timer statusTimer;
    private TimerTask statusTask;
    private String tag = getClass().getSimpleName();
    private final String logTag = getClass().getSimpleName();
    OrderInfo orderInfo;
    /**
     * Receives every StatusPollTask reply; it holds this activity so StatusRunnable and
     * StatusDialogListener can reach app, orderInfo, handler, the dialogs and submitGrab.
     */
    ResultCallback statusCallback = new StatusCallback(this);

    /**
     * Posts msgTick once a second so the order-time countdown text refreshes. It runs until the
     * thread is interrupted; onDestroy interrupts it.
     */
    class TickRunnable implements Runnable {

        @Override
        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                Message msg = new Message();
                msg.what = msgTick;
                handler.sendMessage(msg);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // Thread.sleep clears the interrupted flag when it throws; setting it again
                    // lets the while condition see it, so the loop ends instead of ticking on.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /**
     * Limits msgProgress to scheduling grabTimer once per grab; stopTimers resets it.
     */
    private boolean pollScheduled = false;
    private Timer grabTimer = new Timer();


    @Override
    public void onDestroy() {
        super.onDestroy();
        // startGrab sets this flag and grabDialog's dismiss listener clears it; clearing it here
        // as well covers a screen destroyed while the dialog was never dismissed.
        app.getAppState().isRebooked = false;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (tickThread != null) {
            tickThread.interrupt();
            tickThread = null;
        }
        // Interrupting stops new ticks, but msgTick messages already queued would still reach
        // handleMessage after destruction; this drops them.
        handler.removeMessages(msgTick);
    }


    /**
     * Runs after a successful grab. The app-state order it records was stored just before the
     * success message was sent, by lockCallback or StatusRunnable, so it is the accepted order
     * rather than the offered one.
     */
    private void clearPendingOrders() {
        // journal
        locationReporter.insert(app.getAppState().partner.mID, app.getAppState().getOrderInfo());

        app.appState.isGuideShown = true;
        app.appState.isReconnecting = true;
        if (orderInfo.order_type != CEDJBase.OrderType.Drunk) {
            // empty history orders to reset but not for drunk
            app.appState.historyOrders.clear();
        } else {
            // For Drunk, only this order's entry is removed, by id, and the other history entries
            // stay.
            OrderListUtil.removeOrder(app, app.getAppState().getOrderInfo().order_id);
        }

    }


    private class IdleTimerTask extends TimerTask {
        @Override
        public void run() {
            // idle, just waiting
        }
    }

    private TimerTask grabTask = new IdleTimerTask();

    ///////////////////////////////////////////////////////////////////////////

    private void bindClickListeners() {

        ((ImageView) findViewById(R.id.title_left)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Confirming shows cancelDialog and calls submitGrab, which sends the
                        // pushCancel request for this order; grabCallback then dismisses the
                        // dialog and closes the screen.
                        alertDialog = new AlertDialog.Builder(OldOnGoingOrderDetailAct.this).setTitle("提示").setMessage("确定返回不接单吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (!isFinishing()) {
                                    cancelDialog.show();
                                    submitGrab();
                                }
                            }
                        }).setNeutralButton("取消", null).show();
                    }
                }
        );

        // Same confirm and pushCancel as the title button, except that cancelDialog is not shown.
        cancelText.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog = new AlertDialog.Builder(OldOnGoingOrderDetailAct.this).setTitle("提示").setMessage("确定返回不接单吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                submitGrab();
                            }
                        }).setNeutralButton("取消", null).show();
                    }
                }
        );

        detailToggle.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tag 1 means the panel is open: a click hides it and stores 2, while any
                        // other value opens it and stores 1. The tag must parse as an integer,
                        // otherwise parseInt throws.
                        if (Integer.parseInt(detailToggle.getTag().toString()) == 1) {
                            detailPanel.setVisibility(View.GONE);
                            detailToggle.setTag(2);
                            detailToggle.setImageDrawable(getResources().getDrawable(R.drawable.icon_money_up));
                        } else {
                            detailPanel.setVisibility(View.VISIBLE);
                            detailToggle.setTag(1);
                            detailToggle.setImageDrawable(getResources().getDrawable(R.drawable.icon_money_down));
                        }
                    }
                }
        );

        jiedanButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startGrab();
                    }
                }
        );
    }

    /**
     * Replaces any running timer with one lasting countdownSeconds that ticks every second. When
     * time runs out during an assigned window, it sends pushCancel through assignRunnable and
     * opens a second window; in every other case it removes the order from the list and closes the
     * screen.
     */
    private void startCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        countDownTimer = new CountDownTimer(countdownSeconds * 1000, 1000) {
            @Override
            public void onFinish() {
                if (orderInfo != null && orderInfo.assign_push && assignPending) {
                    // 指定转抢提示
                    Toast.makeText(OldOnGoingOrderDetailAct.this, "指定模式接单失败，请在普通模式下继续接单!", Toast.LENGTH_LONG).show();
                    assignHintView.setText("系统指定您接单，由于您确认太慢或接收有延迟导致指定时间内接单失败，请在普通模式下继续接单以免引起投诉。");
                    app.appState.executor.execute(assignRunnable);

                    // The second window is what remains of 60 seconds: a receive_assign_countdown
                    // of 15 gives 45. assignPending is cleared so the next onFinish takes the else
                    // branch; assignCallback later clears assign_push, which switches onTick to
                    // the plain label.
                    countdownSeconds = 60 - orderInfo.receive_assign_countdown;
                    assignPending = false;
                    startCountdown();
                } else {
                    OrderListUtil.removeOrder(app, orderInfo.order_id);

                    countdownSeconds = 0;
                    finish();

                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                if (orderInfo.assign_push) {
                    // The label shows one less than the whole seconds left: with 30 500 ms
                    // remaining it reads 29.
                    jiedanButton.setText("确认抢单" + "   " + (millisUntilFinished / 1000 - 1) + " 秒");
                } else {
                    jiedanButton.setText("举手抢单" + "   " + (millisUntilFinished / 1000 - 1) + " 秒");
                }
            }
        }.start();
    }

    ///////////////////////////////////////////////////////////////////////////

    @SuppressLint("NewApi")
    private void bindOrderData() {
        // Order setup; onNewIntent runs it again. app and both progress dialogs are created
        // here, so everything that uses them depends on this having run.
        View closeButton = findViewById(R.id.btn_close);
        ViewStateHelper.showRetryButton(this, closeButton, "订单详情", 3);
        app = (MainApp) getApplication();

        cancelDialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
        cancelDialog.setMessage("取消中请稍候...");
        cancelDialog.setCancelable(false);

        grabDialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
        grabDialog.setMessage("抢单中请稍候...");
        grabDialog.setCancelable(false);

        // isRebooked, set in startGrab, is cleared whenever grabDialog is dismissed from any of
        // the result paths.
        grabDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                app.getAppState().isRebooked = false;
            }
        });

        locationReporter = new UnreportedOrderStore(this);

        orderInfo = (OrderInfo) getIntent().getSerializableExtra("OrderInfo");
        isAppointment = Boolean.valueOf(getIntent().getBooleanExtra("YUYUE", false));

        // A missing order ends the screen here; onCreate then checks orderInfo itself and starts
        // no background work.
        if (orderInfo == null) {
            Toast.makeText(this, "订单异常", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // assignPending starts true only for assigned pushes, which lets the first onFinish in
        // startCountdown open the second window.
        if (orderInfo.assign_push) {
            // 指定转抢
            assignGif.setGifImage(R.drawable.icon_assign_order);
            assignGif.setVisibility(View.VISIBLE);
            assignPending = true;
        } else {
            assignPending = false;
            assignGif.setVisibility(View.GONE);
        }

        String addressToShow;
        // The user's current position takes precedence over the order's start location; the chosen
        // text fills whichever start-address view the order type uses below.
        if (TextUtils.isEmpty(orderInfo.user_pos)) {
            addressToShow = orderInfo.startloc;

        } else {
            addressToShow = orderInfo.user_pos;

        }

// 地址信息
        if (TextUtils.isEmpty(orderInfo.endloc)) {
            endLocRow.setVisibility(View.GONE);
        } else {
            endLocRow.setVisibility(View.VISIBLE);
            endLocView.setText(orderInfo.endloc);

        }

// price
        if (TextUtils.isEmpty(orderInfo.count_origin)) {
            priceRow.setVisibility(View.GONE);
        } else {
            try {
                if (Double.parseDouble(orderInfo.count_origin) > 0) {
                    priceView.setText(orderInfo.count_origin + "元");
                    priceRow.setVisibility(View.VISIBLE);
                } else {
                    priceRow.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                priceRow.setVisibility(View.GONE);
            }
        }
        // typename
        if (!TextUtils.isEmpty(orderInfo.type_name)) {
            typeNameView.setText(orderInfo.type_name);
        } else {
            typeNameView.setVisibility(View.GONE);
        }

        // Each type reveals its own layout group and start-address view. Types shown through
        // showOrderTime also get their countdown refreshed by msgTick; Paotui, Daijianche and the
        // default case format order_time directly.
        switch (orderInfo.order_type) {
            case RDrunk: {
                timeRow.setVisibility(View.GONE);
                rideLayout.setVisibility(View.VISIBLE);
                showOrderTime(orderInfo.order_time, orderTimeView);
                pickupLocView.setText(addressToShow);
            }
            break;
            case Business: {
                businessLayout.setVisibility(View.VISIBLE);
                // Business and Training show a span from TimeUtil.hoursBetween, which is given the
                // timestamps as strings, followed by 左右.
                businessTimeView.setText(TimeUtil.hoursBetween("" + orderInfo.order_time, "" + orderInfo.end_time) + "左右");
                businessStartView.setText(addressToShow);
                showOrderTime(orderInfo.order_time, orderTimeView);
            }
            break;
            case Long: {
                longStartView.setText(addressToShow);
                distanceLimitView.setText(orderInfo.distance_limit + "公里");
                longLayout.setVisibility(View.VISIBLE);
                showOrderTime(orderInfo.order_time, orderTimeView);
            }
            break;
            case Training: {
                trainingTimeRow.setVisibility(View.GONE);
                trainingLayout.setVisibility(View.VISIBLE);
                trainingLocView.setText(addressToShow);
                timeRangeView.setText(TimeUtil.hoursBetween("" + orderInfo.start_time, "" + orderInfo.end_time) + "左右");
                transTypeView.setText(orderInfo.trans_type);
                showOrderTime(orderInfo.order_time, orderTimeView);

            }
            break;
            case Baoche: {
                rideLayout.setVisibility(View.VISIBLE);
                pickupLocView.setText(addressToShow);
                showOrderTime(orderInfo.order_time, orderTimeView);

            }
            break;
            case Parking: {
                rideLayout.setVisibility(View.VISIBLE);
                pickupLocView.setText(addressToShow);
                templateUrlView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                templateUrlView.setText(orderInfo.templateUrl);
                showOrderTime(orderInfo.order_time, orderTimeView);

            }
            break;
            case Pickup: {
                templateUrlView.setText(orderInfo.templateUrl);
                templateUrlView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                rideLayout.setVisibility(View.VISIBLE);
                pickupLocView.setText(addressToShow);
                showOrderTime(orderInfo.order_time, orderTimeView);
            }
            break;

            case Paotui: {
                timeRow.setVisibility(View.GONE);
                // An order_time of 0 is replaced by the current time in seconds and written back
                // into orderInfo, so later reads of the order see that time rather than 0. The
                // value is in seconds, hence the * 1000 for DateFormat.format, which takes
                // milliseconds.
                if (orderInfo.order_time != 0) {
                    orderTimeView.setText(DateFormat.format("MM月dd日 HH:mm", orderInfo.order_time * 1000));
                } else {
                    orderInfo.order_time = System.currentTimeMillis() / 1000;
                    orderTimeView.setText(DateFormat.format("MM月dd日 HH:mm", orderInfo.order_time * 1000));
                }
                rideLayout.setVisibility(View.VISIBLE);
                pickupLocView.setText(addressToShow);
            }
            break;

            case Daijianche: {
                timeRow.setVisibility(View.GONE);
                if (orderInfo.order_time != 0) {
                    orderTimeView.setText(DateFormat.format("MM月dd日 HH:mm", orderInfo.order_time * 1000));
                } else {
                    orderInfo.order_time = System.currentTimeMillis() / 1000;
                    orderTimeView.setText(DateFormat.format("MM月dd日 HH:mm", orderInfo.order_time * 1000));
                }
                rideLayout.setVisibility(View.VISIBLE);
                // Daijianche and the default case hide the countdown here and again on every tick.
                countdownView.setVisibility(View.GONE);
                pickupLocView.setText(addressToShow);
            }
            break;
            default: {
                timeRow.setVisibility(View.GONE);
                if (orderInfo.order_time != 0) {
                    orderTimeView.setText(DateFormat.format("MM月dd日 HH:mm", orderInfo.order_time * 1000));
                } else {
                    orderInfo.order_time = System.currentTimeMillis() / 1000;
                    orderTimeView.setText(DateFormat.format("MM月dd日 HH:mm", orderInfo.order_time * 1000));
                }
                rideLayout.setVisibility(View.VISIBLE);
                countdownView.setVisibility(View.GONE);
                pickupLocView.setText(addressToShow);
            }
            break;
        }


        // youhui
        if (orderInfo.is_youtui > 0) {
            youtuiView.setVisibility(View.VISIBLE);
            if (orderInfo.is_youtui == 1){
                youtuiView.setText("优推");
            }else if (orderInfo.is_youtui == 2){
                youtuiView.setText("推广优先");
            }
        } else {
            youtuiView.setVisibility(View.GONE);
        }


        String from = orderInfo.create_from_name;

        String showTag = "";
        if (orderInfo.isLm == false) {
            sourceTagView.setBackgroundResource(R.drawable.drawable_border_tag);
            showTag = "平台";
        } else {
            sourceTagView.setBackgroundResource(R.drawable.wx_tag);
            showTag = "联盟";
        }
        sourceTagView.setText(showTag);

        if (orderInfo.one_origin > 0){
            oneOriginView.setVisibility(View.VISIBLE);
            oneOriginView.setText("一口价" + orderInfo.one_origin);
        }else {
            oneOriginView.setVisibility(View.GONE);
        }

        // hide yongjin panel if zero
        if (orderInfo.yongjin <= 0) {
            commissionView.setVisibility(View.GONE);
            commissionRow.setVisibility(View.GONE);
        } else {
            commissionView.setVisibility(View.VISIBLE);
            commissionRow.setVisibility(View.VISIBLE);
            commissionView.setText("" + orderInfo.yongjin);
            commissionView.setTypeface(MainApp.bodyFont);
        }

        if (orderInfo.reward <= 0) {
            rewardView.setVisibility(View.GONE);
        } else {
            rewardView.setVisibility(View.VISIBLE);
            rewardView.setText("奖励" + orderInfo.reward + "元");
        }

        // Shown to one decimal place: a user_distance of 3.14 shows as 3.1.
        distanceView.setText(String.format("%.1f", orderInfo.user_distance));
        distanceView.setTypeface(MainApp.bodyFont);

        // update countdown
        countdownSeconds = (int) computeCountdown(orderInfo);
        if (orderInfo.assign_push) {
            jiedanButton.setText(String.format("%ds\n确认抢单", countdownSeconds));
        } else {
            jiedanButton.setText(String.format("%ds\n举手", countdownSeconds));
        }

        // The fee line is hidden when jiejia is empty or the string "0".
        if (TextUtils.isEmpty(orderInfo.jiejia)) {
            jiejiaView.setVisibility(View.GONE);
        } else {
            if ("0".equals(orderInfo.jiejia)) {
                jiejiaView.setVisibility(View.GONE);
            } else {
                jiejiaView.setVisibility(View.VISIBLE);
                jiejiaView.setText("接驾费" + orderInfo.jiejia + "元");
            }
        }


        // 抢单模式有指定单
        if (orderInfo.assign_push) {
            assignHintView.setVisibility(View.VISIBLE);
            // The penalty warning appears only when assignPenaltyPoints is positive; otherwise the
            // hint stays hidden even for an assigned push.
            if (app.getAppState().assignPenaltyPoints > 0) {
                assignHintView.setText("系统指定您接单，请确认。拒接指定单将自动扣除" + app.appState.assignPenaltyPoints + "个积点以及其他处罚。");
            } else {
                assignHintView.setVisibility(View.GONE);
            }
        }

        // Appointments get a fixed label and no timer, so they never time out on this screen.
        if (isAppointment) {
            if (orderInfo.assign_push) {
                jiedanButton.setText("确认抢单 ");
            } else {
                jiedanButton.setText("举手抢单 ");
            }
        } else {
            startCountdown();
        }

        if (Boolean.valueOf(getIntent().getBooleanExtra("click", false))) {
            jiedanButton.performClick();
        }

        // Closes a confirm dialog left open from before this bind, such as one still showing when
        // onNewIntent arrives.
        if (alertDialog != null && alertDialog.isShowing() && !isDestroyed() && !isFinishing()) {
            alertDialog.dismiss();
        }
    }

    /**
     * Renders the PriceNotice loaded by templateRunnable; loadCallback runs it on the UI thread.
     * The container is emptied first so a reload after onNewIntent doesn't stack rows. Each option
     * becomes one inflated row: white text on red when selected, and the unselected colours on
     * grey otherwise.
     */
    private void showOrderItems(PriceNotice orderDetail) {
        templateUrlView.setVisibility(View.GONE);
        itemsContainer.removeAllViews();
        final int fontColorSelected = getResources().getColor(R.color.white);
        final int fontColorUnselected = getResources().getColor(R.color.font_price_unselected);
        final int backgroundColorSelected = getResources().getColor(R.color.red);
        final int backgroundColorUnselected = getResources().getColor(R.color.grey);
        if (orderDetail.priceOptions.size() > 0) {
            for (int i = 0; i < orderDetail.priceOptions.size(); i++) {
                TextView priceItem, timeItem;
                View item = LayoutInflater.from(this).inflate(R.layout.item_order_price_new, null);
                PriceNotice.PriceOption option = orderDetail.priceOptions.get(i);
                timeItem = item.findViewById(R.id.time_txt);
                priceItem = item.findViewById(R.id.price_txt);
                if (option.selected) {
                    priceItem.setTextColor(fontColorSelected);
                    priceItem.setText(option.price);
                    priceItem.setBackgroundColor(backgroundColorSelected);

                    timeItem.setTextColor(fontColorSelected);
                    timeItem.setText(option.time);
                    timeItem.setBackgroundColor(backgroundColorSelected);

                } else {
                    priceItem.setTextColor(fontColorUnselected);
                    priceItem.setText(option.price);
                    priceItem.setBackgroundColor(backgroundColorUnselected);

                    timeItem.setTextColor(fontColorUnselected);
                    timeItem.setText(option.time);
                    timeItem.setBackgroundColor(backgroundColorUnselected);
                }

                itemsContainer.addView(item);
            }
        }

        String buffer = "";
        // Notices are joined with newlines and no trailing one, so ["a", "b"] puts a line break
        // between a and b; an empty list leaves the text empty.
        for (int i = 0; i < orderDetail.notices.size(); i++) {
            if (i == orderDetail.notices.size() - 1) {
                buffer = buffer + orderDetail.notices.get(i);
            } else {
                buffer = buffer + orderDetail.notices.get(i) + "\n";
            }

        }

        itemsText.setText(buffer);


    }

    ///////////////////////////////////////////////////////////////////////////

    private void bindViews() {
        // Must run before bindOrderData, which writes into every view found here.
        priceView = (TextView) findViewById(R.id.text_price);
        priceRow = (LinearLayout) findViewById(R.id.layout_price);
        timeRow = (LinearLayout) findViewById(R.id.layout_time);
        assignGif = (GifView) findViewById(R.id.id_gifview);
        assignGif.setGifImageType(GifView.GifImageType.COVER);
        endLocRow = (LinearLayout) findViewById(R.id.layout_end_loc);

        youtuiView = (TextView) findViewById(R.id.text_youtui);
        assignHintView = (TextView) findViewById(R.id.text_assign_hint);
        jiejiaView = (TextView) findViewById(R.id.text_jiejia);

        rewardView = (TextView) findViewById(R.id.text_reward);
        distanceView = (TextView) findViewById(R.id.text_distance);
        orderTimeView = (TextView) findViewById(R.id.text_order_time);
        pickupLocView = (TextView) findViewById(R.id.tv_pickup_loc);

        webView = (WebView) findViewById(R.id.webview_drunkorder);
        oneOriginView = (TextView) findViewById(R.id.text_one_origin);
        countdownView = (TextView) findViewById(R.id.text_countdown);
        sourceTagView = (TextView) findViewById(R.id.text_drunk_tag);
        statusText = (TextView) findViewById(R.id.tv_driver_status);
        typeNameView = (TextView) findViewById(R.id.text_order_name);
        addressText = (TextView) findViewById(R.id.tv_address);
        detailToggle = (ImageView) findViewById(R.id.btn_show_details);
        detailPanel = (LinearLayout) findViewById(R.id.layout_details);
        jiedanButton = (Button) findViewById(R.id.btn_jiedan);
        cancelText = (TextView) findViewById(R.id.tv_cancel);


        rideLayout = (LinearLayout) findViewById(R.id.group_ride);
        trainingLayout = (LinearLayout) findViewById(R.id.group_training);
        businessLayout = (LinearLayout) findViewById(R.id.group_business);

        trainingLocView = (TextView) findViewById(R.id.tv_training_loc);
        timeRangeView = (TextView) findViewById(R.id.text_time_range);
        transTypeView = (TextView) findViewById(R.id.text_trans_type);
        businessTimeView = (TextView) findViewById(R.id.text_biz_time);
        businessStartView = (TextView) findViewById(R.id.text_biz_start);

        endLocView = (TextView) findViewById(R.id.tv_end_loc);
        longStartView = (TextView) findViewById(R.id.text_long_start);
        distanceLimitView = (TextView) findViewById(R.id.text_dist_limit);

        longLayout = (LinearLayout) findViewById(R.id.group_long);

        extraView = (TextView) findViewById(R.id.text_extra2);
        templateUrlView = (TextView) findViewById(R.id.text_template_url);
        commissionView = (TextView) findViewById(R.id.text_balance);
        trainingTimeRow = (RelativeLayout) findViewById(R.id.layout_training_time);
        // Looked up as a plain View and shown or hidden together with commissionView.
        commissionRow = findViewById(R.id.text_rank_title);
        iconText = (TextView) findViewById(R.id.text_icon);
        hintText = (TextView) findViewById(R.id.text);
        iconText.setTypeface(MainApp.bodyFont);
        hintText.setTypeface(MainApp.bodyFont);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true); // enable javascript
        settings.setSupportZoom(true);  // enable pinch zooming
        settings.setLoadWithOverviewMode(true); // whole page fit in view by default
        settings.setUseWideViewPort(true); // respect HTML's viewport meta tag
        // keep browsing inside this web view
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        itemsContainer = findViewById(R.id.container_order_item);
        itemsText = findViewById(R.id.text_order_notice);


    }

    ///////////////////////////////////////////////////////////////////////////

    private void updateOrderList() {
        //replace old order with the new one
        int pos = -1;
        // Keeps the last index whose order_id matches. Only that one entry is removed before the
        // fresh copy is appended, so the order moves to the end of the list.
        for (int j = 0; j < app.appState.scheduledOrders.size(); j++) {
            if (orderInfo.order_id == app.appState.scheduledOrders.get(j).order_id) {
                pos = j;
            }
        }
        if (pos != -1) {
            app.appState.scheduledOrders.remove(pos);
        }
        app.appState.scheduledOrders.add(orderInfo);
        // seenIds is rebuilt from scratch as decimal strings, one per scheduled order: ids 7 and 9
        // give "7" and "9".
        app.appState.seenIds.clear();
        for (int i = 0; i < app.appState.scheduledOrders.size(); i++)
            app.appState.seenIds.add("" + app.appState.scheduledOrders.get(i).order_id);
    }


    ///////////////////////////////////////////////////////////////////////////
    // seconds left for grabbing the order
    private double computeCountdown(OrderInfo orderInfo) {
        int duration;
        int cacheDuration;
        // Drunk assigned pushes return the server's receive_assign_countdown as it is, whatever
        // its sign. Other Drunk orders get a 60 000 ms window and every other type gets 300 000
        // ms, counted from receiveTime.
        switch (orderInfo.order_type) {
            case Drunk: {
                // The assign flag is read from the field, while the type and receiveTime come from
                // the argument; the one caller passes the field itself.
                if (this.orderInfo.assign_push) {
                    duration = this.orderInfo.receive_assign_countdown;
                    if (duration > 0) {
                        return duration;
                    }
                    return duration;
                }
                cacheDuration = 60000;
            }
            break;
            default:
                cacheDuration = 300000;
                break;
        }
        duration = (int) (System.currentTimeMillis() - orderInfo.receiveTime);
        // The divide and multiply by cacheDuration cancel out, leaving the remaining milliseconds
        // over 1000. A Drunk order received 15 000 ms ago gives (60000 − 15000) / 1000 = 45
        // seconds, and past the window the value goes negative.
        return (cacheDuration - duration) / (double) cacheDuration * cacheDuration / 1000.0;
    }

    ///////////////////////////////////////////////////////////////////////////
    private void showOrderTime(long orderTimeStamp, TextView showView) {
        // orderTimeStamp is in seconds, so it is scaled to milliseconds for TimeUtil.
        showView.setText(TimeUtil.formatMonthDayTime(orderTimeStamp * 1000));

        long orderTimeLeft = orderTimeStamp - System.currentTimeMillis() / 1000;
        // Shown only within the last hour before the order time, so the hour part is always 0 and
        // no part is zero-padded: 754 s left reads 0:12:34 and 65 s reads 0:1:5. Past or more
        // distant times hide the view.
        if (orderTimeLeft > 0 && orderTimeLeft < 3600) {
            long countdownMinute = orderTimeLeft % 3600;
            String countdownString = orderTimeLeft / 3600 + ":" + countdownMinute / 60 + ":" + countdownMinute % 60;
            countdownView.setText(countdownString);
            countdownView.setVisibility(View.VISIBLE);
        } else {
            countdownView.setVisibility(View.GONE);
        }
    }
    ///////////////////////////////////////////////////////////////////////////
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The handler is created during construction with no Looper argument, so it runs on
            // the main thread. Background callbacks reach the UI through these messages, through
            // posts or through runOnUiThread.
            switch (msg.what) {
                case msgSuccess:
                    // lockCallback and StatusRunnable both send the accepted order as msg.obj;
                    // from here on it replaces the offered order.
                    orderInfo = (OrderInfo) msg.obj;

                    app.appState.setDriverStatus(OldOnGoingOrderDetailAct.this, logTag, "WORKING");
                    SelfReportPrefs.setAudioOrderId(OldOnGoingOrderDetailAct.this, "" + orderInfo.order_id);
                    jiedanButton.setClickable(true);
                    // Stopping the countdown keeps its onFinish from removing the order or closing
                    // the screen while the success path runs.
                    stopTimers();
                    if (!isFinishing()) {
                        if (grabDialog != null && !isFinishing() && grabDialog.isShowing() && !isDestroyed()) {
                            grabDialog.dismiss();
                        }
                        Toast.makeText(OldOnGoingOrderDetailAct.this, "接单成功", Toast.LENGTH_SHORT).show();

                    }
                    try {
                        Intent intent = new Intent();
                        intent.putExtra("grab_order_success", true);
                        // 查询单
                        if (orderInfo.query_order) {
                            intent.putExtra("query_order", true);
                        }

                        // 优推
                        if (orderInfo.is_youtui == 1) {
                            intent.putExtra("order_youtui", true);
                        }

                        // The service receives the order type as its enum ordinal.
                        intent.putExtra("order_type", orderInfo.order_type.ordinal());
                        intent.setClass(OldOnGoingOrderDetailAct.this, BroadcastListenerService.class);

                        if (android.os.Build.VERSION_CODES.O <= android.os.Build.VERSION.SDK_INT) {
                            startForegroundService(intent);
                        } else {
                            startService(intent);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // clean up
                    clearPendingOrders();

                    // A null or empty list is replaced by a new one holding only this order, and
                    // seenIds is reset to its id; otherwise updateOrderList swaps in the new copy.
                    if (app.appState.scheduledOrders == null || app.appState.scheduledOrders.size() <= 0) {
                        app.appState.scheduledOrders = new ArrayList<>();
                        app.appState.scheduledOrders.add(orderInfo);
                        app.appState.seenIds.clear();
                        app.appState.seenIds.add("" + orderInfo.order_id);
                    } else {
                        updateOrderList();
                    }
                    Intent intent1 = new Intent(OldOnGoingOrderDetailAct.this, OrderDetailAct.class);
                    intent1.putExtra("order_id", "" + orderInfo.order_id);
                    intent1.putExtra("tag", false);
                    intent1.putExtra("ongoing", true);
                    intent1.putExtra("query_order", true);
                    // CLEAR_TOP with SINGLE_TOP lets an OrderDetailAct already in the task receive
                    // this intent through onNewIntent instead of stacking a second instance.
                    intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent1);
                    finish();
                    break;

                case msgTick: {
                    // Only types shown through showOrderTime are recomputed each second; Paotui is
                    // left as it is, and Daijianche and the other types keep the countdown hidden.
                    switch (orderInfo.order_type) {
                        case RDrunk:
                        case Business:
                        case Long:
                        case Training:
                        case Baoche:
                        case Parking:
                        case Pickup:
                            showOrderTime(orderInfo.order_time, orderTimeView);

                            break;
                        case Paotui: {

                        }
                        break;

                        case Daijianche: {
                            countdownView.setVisibility(View.GONE);
                        }
                        break;
                        default:
                            countdownView.setVisibility(View.GONE);
                            break;

                    }

                }
                break;

                // Sent on each 8001 retry. The button is re-enabled and grabDialog shows the
                // server's latest message, while pollScheduled keeps grabTimer from being
                // scheduled more than once per grab.
                case msgProgress:
                    jiedanButton.setClickable(true);
                    if (grabbing) {
                        if (pollScheduled == false) {
                            try {
                                // A cancelled Timer accepts no new tasks, so a fresh one is
                                // created before scheduling.
                                grabTimer = new Timer();
                                grabTimer.schedule(grabTask, 10, 3000);
                            } catch (Exception e) {
                                // ignored
                            }
                            pollScheduled = true;
                        }

                    }
                    Log.e(logTag, "抢单" + msg.obj);
                    grabDialog.setMessage((String) msg.obj);
                    break;

                // Result type 8011 ends the grab: timers stop, the dialog closes, the service is
                // told with grab_order_failure, and the screen finishes.
                case msgFailure:
                    jiedanButton.setClickable(true);
                    stopTimers();
                    try {
                        if (grabDialog != null && !isFinishing() && grabDialog.isShowing() && !isDestroyed()) {
                            grabDialog.dismiss();
                        }
                    } catch (Exception e) {
                        MobclickAgent.onEvent(OldOnGoingOrderDetailAct.this, "MSG_GRABED_loadingPd_Exp", "");
                        e.printStackTrace();
                    }

                    Toast.makeText(OldOnGoingOrderDetailAct.this, (String) msg.obj, Toast.LENGTH_SHORT).show();

                    // 抢单失败
                    Intent intent = new Intent();
                    intent.putExtra("grab_order_failure", true);
                    intent.putExtra("order_type", orderInfo.order_type.ordinal());
                    intent.setClass(OldOnGoingOrderDetailAct.this, BroadcastListenerService.class);

                    if (android.os.Build.VERSION_CODES.O <= android.os.Build.VERSION.SDK_INT) {
                        startForegroundService(intent);
                    } else {
                        startService(intent);
                    }
                    grabbing = false;
                    finish();
                    break;

                // Any other result type stops the timers and shows a message dialog whose button
                // closes the screen; grabbing is cleared whether or not the dialog appears.
                case msgError:
                    jiedanButton.setClickable(true);
                    stopTimers();

                    if (!isFinishing()) {
                        if (grabDialog != null && !isFinishing() && grabDialog.isShowing() && !isDestroyed() && !isFinishing()) {
                            grabDialog.dismiss();
                        }
                        alertDialog = new AlertDialog.Builder(OldOnGoingOrderDetailAct.this).setTitle("提示").setMessage((String) msg.obj).setNeutralButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).show();

                    }
                    grabbing = false;
                    break;
            }
        }
    };

    private void stopTimers() {
        // Cancels the grab countdown, so its onFinish can't remove the order or close the screen
        // after a result, and cancels grabTimer, which msgProgress replaces before scheduling
        // again.
        if (countDownTimer != null) countDownTimer.cancel();
        pollScheduled = false;
        if (grabTimer != null) grabTimer.cancel();
    }


    final void cancelPolling() {
        // Cancelling an already-cancelled Timer or TimerTask has no effect, so onPause, startGrab,
        // startStatusPolling and StatusRunnable can all call this repeatedly.
        try {
            if (statusTimer != null)
                statusTimer.cancel();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            if (statusTask != null)
                statusTask.cancel();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    ///////////////////////////////////////////////////////////////////////////

    public Runnable grabRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Sends the pushCancel request with the partner token and this order id;
                // grabCallback handles the reply. submitGrab runs it on the app executor.
                ApiDispatcher.getInstance().pushCancel(
                        grabCallback,
                        app.appConfig,
                        ApiParams.buildOrderIdOnlyParams(
                                app.getAppState().partner.mToken,
                                orderInfo.order_id));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };


    public ResultCallback grabCallback = new ResultCallback() {
        @Override
        public void onResult(final ApiResult result) {
            // The order leaves the shared list on the callback's thread whatever the result; the
            // toast, the dialog dismissal and finish then run on the UI thread.
            OrderListUtil.removeOrder(app, orderInfo.order_id);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(OldOnGoingOrderDetailAct.this, result.message, Toast.LENGTH_SHORT).show();
                    if (!isFinishing()) {
                        if (cancelDialog != null && cancelDialog.isShowing() && !isFinishing() && !isDestroyed())
                            cancelDialog.dismiss();
                        if (grabDialog != null && !isFinishing() && grabDialog.isShowing()) {
                            grabDialog.dismiss();
                        }
                        finish();
                    }
                }
            });
        }
    };

    ///////////////////////////////////////////////////////////////////////////
    // assign
    public Runnable assignRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Same pushCancel request as grabRunnable, but the reply goes to assignCallback,
                // which keeps the screen open for an assigned order.
                ApiDispatcher.getInstance().pushCancel(assignCallback,
                        app.appConfig,
                        ApiParams.buildOrderIdOnlyParams(
                                app.getAppState().partner.mToken,
                                orderInfo.order_id));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };


    public ResultCallback assignCallback = new ResultCallback() {
        @Override
        public void onResult(final ApiResult result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (grabDialog != null && !isFinishing() && grabDialog.isShowing() && !isDestroyed()) {
                        grabDialog.dismiss();
                    }
                    // 不是转抢
                    if (!OldOnGoingOrderDetailAct.this.orderInfo.assign_push) {
                        OrderListUtil.removeOrder(app, orderInfo.order_id);
                        finish();
                    }
                    OldOnGoingOrderDetailAct.this.orderInfo.assign_push = false;
                }
            });
        }
    };

    ///////////////////////////////////////////////////////////////////////////

    public Runnable lockRunnable = new Runnable() {

        @Override
        public void run() {
            // Marks a grab in progress and sends grabOrder with the driver's latitude, longitude
            // and position text from app state. It runs on its own thread from startGrab and on
            // the executor for 8001 retries.
            grabbing = true;
            ApiDispatcher.getInstance().grabOrder(
                    lockCallback,
                    app.appConfig, ApiParams.buildPosOrderMobileParams(
                            app.getAppState().partner.mToken,
                            app.getAppState().getDriverGeo().mLatitude,
                            app.getAppState().getDriverGeo().mLongitude,
                            app.getAppState().getDriverGeo().mPosition,
                            orderInfo.order_id, ""));
        }
    };


    public ResultCallback lockCallback = new ResultCallback() {

        @Override
        public void onResult(ApiResult result) {
            // Maps the reply's resultType to a handler message: 200 is success, 8011 failure, 8001
            // retry, and anything else error. The accepted order is stored in app state before
            // msgSuccess is sent, which clearPendingOrders depends on.
            if (result.resultType == 200) {
                CEDJDataBox databox = (CEDJDataBox) result.payload;
                final OrderInfo grabbedOrder = new OrderInfo();
                grabbedOrder.initWithCEDJOrderInfo(databox.mNewOrder);
                if (grabbedOrder.order_type == CEDJBase.OrderType.Parking ||
                        grabbedOrder.order_type == CEDJBase.OrderType.Pickup) {
                } else if (grabbedOrder.order_type == CEDJBase.OrderType.RDrunk) {

                }

                app.getAppState().setOrderInfo(getApplicationContext(), grabbedOrder);

                handler.obtainMessage(msgSuccess, grabbedOrder).sendToTarget();
            } else if (result.resultType == 8011) {
                handler.obtainMessage(msgFailure, result.message).sendToTarget();
            } else if (result.resultType == 8001) {
                // For 8001, the retry waits one second on the UI thread, sends the progress text
                // and queues lockRunnable again; this repeats until another result type arrives.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        handler.obtainMessage(msgProgress, result.message).sendToTarget();
                        app.appState.executor.execute(lockRunnable);
                    }
                });

            } else {
                handler.obtainMessage(msgError, result.message).sendToTarget();
            }
        }
    };

    ///////////////////////////////////////////////////////////////////////////
    // templateUrl

    private Runnable templateRunnable = new Runnable() {

        @Override
        public void run() {
            // Requests the price notice for this order id; replies go to loadCallback.
            ApiDispatcher.getInstance().orderPrice(loadCallback,
                    app.appConfig, ApiParams.buildIdOnlyParams(app.getAppState().partner.mToken, "" + orderInfo.order_id));
        }
    };


    public ResultCallback loadCallback = new ResultCallback() {

        @Override
        public void onResult(final ApiResult result) {
            // Only replies with resultCode 512 are acted on. Type 200 renders the PriceNotice
            // rows; any other type leaves the template-URL text visible and toasts the server
            // message.
            if (result.resultCode == 512) {
                if (result.resultType == 200) {
                    final PriceNotice orderDetail = (PriceNotice) result.payload;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showOrderItems(orderDetail);
                        }
                    });

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            templateUrlView.setVisibility(View.VISIBLE);
                            Toast.makeText(OldOnGoingOrderDetailAct.this, result.message, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }
    };

    private void startStatusPolling() {
        // Cancelling first keeps at most one status timer alive when onResume and onNewIntent both
        // start polling. The first poll comes after one second, then one every five seconds.
        cancelPolling();

        try {
            statusTimer = new Timer();
            statusTask = new StatusPollTask();

            statusTimer.schedule(statusTask, 1000, 5000);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    private void startGrab() {
        // Status polling stops for the grab and restarts only from onResume or onNewIntent.
        cancelPolling();
        app.getAppState().isRebooked = true;
        grabDialog.show();
        // Every handler result case except msgTick makes the button clickable again.
        jiedanButton.setClickable(false);

        // stop speech synthizer service
        BaiDuPlayer.getIntance().stop();
        app.getAppState().stopAllAlerts();

        app.getAppState().cancelVibrator();

        TorchController.turnOff();
        // The grab request gets its own thread rather than the shared executor used for retries.
        new Thread(lockRunnable).start();
    }

    /**
     * Runs on the status Timer's thread. It sends the partner token as uid along with the order
     * id, and each reply goes to statusCallback.
     */
    private class StatusPollTask extends TimerTask {
        @Override
        public void run() {
            HashMap<String, String> parameters = new HashMap<>();
            parameters.put("uid", app.getAppState().partner.mToken);
            parameters.put("orderid", "" + orderInfo.order_id);
            ApiDispatcher.getInstance().queryOrder(statusCallback, app.appConfig, parameters);
        }
    }


    ///////////////////////////////////////////////////////////////////////////

    final void submitGrab() {
        // Called from the title button, the cancel text, the Back confirm and
        // StatusDialogListener; the pushCancel reply arrives in grabCallback.
        app.appState.executor.execute(grabRunnable);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_detail_old);

        // bindViews must run first because bindOrderData writes into the views it finds.
        bindViews();
        bindOrderData();
        bindClickListeners();
        // The price notice load is started after bindOrderData, because it needs app and
        // orderInfo.
        if (orderInfo == null) {
            return;
        }
        app.appState.executor.execute(templateRunnable);

        // The tick thread starts only for a valid order and is interrupted in onDestroy.
        workerRunnable = new TickRunnable();
        tickThread = new Thread(workerRunnable);
        tickThread.start();


    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back only opens the confirm dialog and does not call super; confirming shows
            // cancelDialog and sends pushCancel through submitGrab.
            alertDialog = new AlertDialog.Builder(OldOnGoingOrderDetailAct.this)
                    .setTitle("提示").setMessage("确定返回不接单吗？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            cancelDialog.show();
                            submitGrab();
                        }
                    }).setNeutralButton("取消", null).show();


            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // bindOrderData reads the extras through getIntent, so the new intent must be set before
        // it runs.
        setIntent(intent);
        bindOrderData();
        // setOnClickListener replaces the earlier listeners rather than adding to them, so
        // rebinding doesn't double the handlers.
        bindClickListeners();
        app.appState.executor.execute(templateRunnable);
        startStatusPolling();

        // detach intent object
        setIntent(new Intent());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Polling runs only while the screen is in the foreground: it stops here and restarts in
        // onResume.
        cancelPolling();
    }

    @Override
    public void onResume() {
        super.onResume();
        startStatusPolling();
    }
}
