/*
 * Shows one offered order to the driver and lets them grab it or decline it before a countdown
 * runs out. bindOrderData reads the OrderInfo extra, fills the layout chosen by the order type and
 * starts the grab countdown. loadOrderTask fetches price options and notices, and a Timer polls
 * the order's status from onResume until onPause or a grab starts. A grab runs grabOrderTask on a
 * new thread, and its callback turns each server answer into a uiHandler message; a background
 * thread also posts a tick each second to refresh the start-time countdown. On success the grabbed
 * order becomes the app's current order, the scheduled list and seen ids are updated, the listener
 * service is started and OrderDetailAct takes over.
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

import com.gartetia.taxi.core.ApiDispatcher;
import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.djentity.CEDJBase;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gartetia.taxi.core.entity.PriceNotice;
import com.gallano.djdriver.R;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.order.UnreportedOrderStore;
import com.gallano.djdriver.entity.ApiParams;
import com.gallano.djdriver.entity.OrderInfo;
import com.gallano.djdriver.selfcheck.OrderListUtil;
import com.gallano.djdriver.selfcheck.ViewStateHelper;
import com.gallano.djdriver.service.BroadcastListenerService;
import com.gallano.djdriver.util.PermissionUtil;
import com.gallano.djdriver.util.SelfReportPrefs;
import com.gallano.djdriver.util.TimeUtil;
import com.gallano.djdriver.util.TorchController;
import com.baidu.tts.sample.BaiDuPlayer;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps order, app, uiHandler, alertDialog, grabProgressDialog, cancelOrder and cancelPollTimers
 * visible within the package, so OrderQueryCallback and OrderQueryResultTask can act on this
 * screen when a status answer arrives.
 */
public class OnGoingOrderDetailAct extends Root {
    /**
     * Shown from startGrab until a uiHandler result or a status-query result dismisses it; its
     * dismiss listener clears isRebooked.
     */
    public ProgressDialog grabProgressDialog;
    /**
     * Shown while a cancel request runs; cancelOrderCallback dismisses it before finishing.
     */
    public ProgressDialog cancelProgressDialog;
    MainApp app;
    /**
     * Grab countdown; startGrabCountdown replaces it each time, and onDestroy and stopGrabTimers
     * cancel it.
     */
    CountDownTimer countDownTimer = null;

    private Button actionButton;
    /**
     * Length of the grab countdown in seconds, first from computeGrabSeconds, then reset to the
     * normal-mode window when an assigned countdown expires.
     */
    private int countdownSeconds;
    public TextView iconText;
    public TextView titleIconText;
    private TextView timeText;
    private TextView distanceText;
    private TextView originPriceText;

    private TextView startLocText;
    private LinearLayout standardLayout;
    private LinearLayout businessLayout;
    private LinearLayout longLayout;
    private LinearLayout trainingLayout;
    private TextView trainingStartText;
    private TextView trainingTimeText;
    private TextView transTypeText;
    private TextView businessTimeText;
    private TextView businessStartText;
    private TextView endLocText;
    private TextView longStartText;
    private TextView distanceLimitText;
    public TextView oneOriginText;
    private LinearLayout originPriceLayout;
    private TextView extraText;

    private TextView addressText;

    private LinearLayout addressLayout;

    private TextView businessAddressText;
    private RelativeLayout headerLayout;
    public View commissionView;
    private LinearLayout endLocLayout;
    private TextView commissionText;
    private LinearLayout commentLayout;
    private TextView commentText;

    private TextView secondaryText;
    /**
     * statusPoller and tickThread drive the once-a-second codeFive tick; idleTimer runs only
     * during grab retries.
     */
    private UiTickRunnable statusPoller;
    private Thread tickThread;
    private TimerTask idleTask = new IdleTimerTask();
    private Timer idleTimer = new Timer();
    /**
     * Status-query timer and task, rebuilt by startStatusPolling and cancelled by
     * cancelPollTimers.
     */
    private Timer pollTimer;
    private TimerTask pollTask;
    private LinearLayout itemContainer;
    private LinearLayout topLayout;
    private TextView templateText;
    private WebView webView;
    private TextView remarkText;
    private ImageView toggleImage;
    private TextView countdownText, sourceText;
    private LinearLayout detailPanel;
    private TextView infoText;
    private TextView cancelView;
    private LinearLayout businessAddressLayout;
    private TextView assignMessageText;
    private TextView youtuiText;
    public TextView jiejiaText;
    private TextView rewardText;
    private LinearLayout distanceEstimateLayout;
    private TextView distanceEstimateText;
    private LinearLayout costTimeLayout;
    private TextView costTimeText;
    private TextView typeNameText;

    /**
     * The order on screen; it is read by request tasks on background threads and replaced by the
     * server's order when codeNone arrives.
     */
    OrderInfo order;
    /**
     * Last dialog built here or by OrderQueryResultTask; bindOrderData dismisses it if it is still
     * open.
     */
    AlertDialog alertDialog;
    /**
     * Values of msg.what for uiHandler: codeNone carries a grabbed OrderInfo (OrderQueryResultTask
     * sends the literal 0 for the same path), codeOne and codeTwo carry a failure message,
     * codeFour a retry message, and codeFive is a payload-free tick.
     */
    private final int codeNone = 0;

    private final int codeOne = 1;
    private final int codeTwo = 2;

    private final int codeThree = 3;
    private final int codeFour = 4;
    private final int codeFive = 5;

    private final String logTag = this.getClass().getSimpleName();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Coming back from the screen PermissionUtil opened under its request code re-checks the
        // permissions; any other result is ignored.
        if (requestCode == PermissionUtil.requestCode) {
            PermissionUtil.requestMissingPermissions(PermissionUtil.permissions, this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        // findViews must run first, since bindClickListeners and bindOrderData use the view fields
        // it fills.
        findViews();
        bindClickListeners();
        bindOrderData();
        // bindOrderData has already called finish when the intent carried no order; no request or
        // tick thread is started then.
        if (order == null) {
            return;
        }
        // The price answer lands in orderDetailCallback.
        app.appState.executor.execute(loadOrderTask);
        // This thread loops until interrupted; onDestroy interrupts it.
        statusPoller = new UiTickRunnable();
        tickThread = new Thread(statusPoller);
        tickThread.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the isRebooked flag that startGrab sets, so it does not outlive this screen.
        app.getAppState().isRebooked = false;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (tickThread != null) {
            tickThread.interrupt();
            tickThread = null;
        }
        // Drops ticks already queued, so handleMessage does not update views after destruction.
        uiHandler.removeMessages(codeFive);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the same confirm dialog as the back image, and super.onKeyDown is skipped for
        // this key; confirming shows the cancel dialog and sends the cancel request.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            alertDialog = new AlertDialog.Builder(OnGoingOrderDetailAct.this)
                    .setTitle("提示").setMessage("确定返回不接单吗？")

                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelProgressDialog.show();
                            cancelOrder();
                        }
                    }).setNeutralButton("取消", null).show();

            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // A new order delivered to the running screen is bound again from the new intent, its
        // prices are fetched and polling restarts; the existing tick thread keeps running.
        bindOrderData();
        bindClickListeners();
        app.appState.executor.execute(loadOrderTask);
        startStatusPolling();
        // Clears the stored intent once its extras have been read, so getIntent no longer returns
        // the order, YUYUE or click extras.
        setIntent(new Intent());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Polling stops while the screen is not in the foreground; onResume restarts it.
        cancelPollTimers();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.handlePermissionsResult(requestCode, permissions, grantResults, this, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        startStatusPolling();
    }

    /**
     * Whether idleTimer was started for the current grab; codeFour sets it and stopGrabTimers
     * clears it.
     */
    private boolean timerStarted = false;

    private class IdleTimerTask extends TimerTask {
        @Override
        public void run() {
        }
    }

    /**
     * True while an assigned order is still inside its assigned countdown; set from
     * order.assign_push in bindOrderData and cleared when that countdown expires.
     */
    private boolean assignMode;

    /**
     * Store that clearOrderCache adds the app's current order to, under the partner id.
     */
    private UnreportedOrderStore tracker;

    /**
     * Called after a successful grab: records the app's current order in tracker, sets the guide
     * and reconnect flags, then for a Drunk order removes only this order id from the order list,
     * while for any other type it clears historyOrders entirely.
     */
    private void clearOrderCache() {
        OrderInfo cached_order = app.getAppState().getOrderInfo();
        tracker.insert(app.getAppState().partner.mID, cached_order);

        app.appState.isGuideShown = true;
        app.appState.isReconnecting = true;

        if (order.order_type == CEDJBase.OrderType.Drunk) {
            OrderListUtil.removeOrder(app, app.getAppState().getOrderInfo().order_id);
        } else {
            app.appState.historyOrders.clear();
        }
    }

    /**
     * Wires the back image, the cancel text, the panel toggle and the grab button; onNewIntent
     * calls it again, and each setOnClickListener replaces the earlier listener.
     */
    private void bindClickListeners() {
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog = new AlertDialog.Builder(OnGoingOrderDetailAct.this)
                        .setTitle("提示").setMessage("确定返回不接单吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog can outlive a screen that has started finishing; the
                                // cancel request is sent only while it has not.
                                if (!isFinishing()) {
                                    cancelProgressDialog.show();
                                    cancelOrder();
                                }
                            }
                        })
                        .setNeutralButton("取消", null).show();

            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog = new AlertDialog.Builder(OnGoingOrderDetailAct.this)
                        .setTitle("提示").setMessage("确定返回不接单吗？")

                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cancelOrder();
                            }
                        }).setNeutralButton("取消", null).show();
            }
        });
        toggleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds 1 while the detail panel is shown and 2 while it is collapsed; the
                // image needs an initial tag whose text parses as an int, or parseInt throws.
                int type = Integer.parseInt(toggleImage.getTag().toString());
                if (type == 1) {
                    detailPanel.setVisibility(View.GONE);
                    toggleImage.setTag(2);
                    toggleImage.setImageDrawable(getResources().getDrawable(R.drawable.img_max));

                } else {
                    detailPanel.setVisibility(View.VISIBLE);
                    toggleImage.setTag(1);
                    toggleImage.setImageDrawable(getResources().getDrawable(R.drawable.img_min));
                }
            }
        });
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A true result stops the grab with a toast asking for the permissions, so no grab
                // request is sent while it is true.
                if (PermissionUtil.requestMissingPermissions(PermissionUtil.permissions, OnGoingOrderDetailAct.this)) {
                    ApiParams.showLongToast(context, "请打开附近设备和录音权限");
                    return;
                }
                // Orders more than 5 away (the unit shown is kilometres) need one more
                // confirmation, e.g. 7.25 appears as 7.3; in this dialog the positive button only
                // dismisses and the negative button grabs.
                if (order.user_distance > 5) {
                    new AlertDialog.Builder(OnGoingOrderDetailAct.this).setTitle("提示").setMessage("您的接单距离为" + String.format("%.1f", order.user_distance) + "公里，确认举手抢单？")
                            .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startGrab();
                                    dialog.dismiss();
                                }
                            }).setCancelable(false).create().show();
                    return;
                }
                startGrab();

            }
        });
    }

    /**
     * Set by grabOrderTask on its worker thread and cleared by codeOne and codeTwo; codeFour
     * starts idleTimer only while it is true.
     */
    private boolean grabInProgress = false;

    /**
     * Restarts the countdown from countdownSeconds: each tick rewrites the button label, and on
     * finish an assigned order still in assignMode gets a second, normal-mode countdown, while
     * every other case drops the order from the list and closes the screen.
     */
    private void startGrabCountdown() {
        if (countDownTimer != null) {

            countDownTimer.cancel();
            countDownTimer = null;
        }
        // With countdownSeconds at 0 or below there is nothing to count, and CountDownTimer.start
        // calls onFinish at once.
        countDownTimer = new CountDownTimer(countdownSeconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (order.assign_push) {
                    // The label shows whole seconds minus one, e.g. millisUntilFinished 29800
                    // gives 29 - 1 = 28.
                    actionButton.setText("确认抢单   " + (millisUntilFinished / 1000 - 1) + " 秒");
                } else {
                    actionButton.setText("举手抢单   " + (millisUntilFinished / 1000 - 1) + " 秒");
                }
            }

            @Override
            public void onFinish() {
                // Only the first expiry of an assigned order can take this branch, because
                // assignMode is cleared below before the second countdown starts.
                if (order != null && order.assign_push && assignMode) {

                    Toast.makeText(OnGoingOrderDetailAct.this, "指定模式接单失败，请在普通模式下继续接单!", Toast.LENGTH_LONG).show();
                    assignMessageText.setText("系统指定您接单，由于您确认太慢或接收有延迟导致指定时间内接单失败，请在普通模式下继续接单以免引起投诉。");
                    // Reports the lapsed assignment through assignOrderTask; the screen stays open
                    // for the normal-mode countdown.
                    app.appState.executor.execute(assignOrderTask);
                    // The normal-mode window is what remains of 60 seconds after the assigned one,
                    // e.g. receive_assign_countdown 20 leaves 40 seconds.
                    countdownSeconds = 60 - order.receive_assign_countdown;
                    assignMode = false;
                    startGrabCountdown();
                } else {
                    OrderListUtil.removeOrder(app, order.order_id);
                    countdownSeconds = 0;
                    finish();
                }
            }
        }.start();
    }

    /**
     * Set from the YUYUE extra; when true no countdown starts and the button gets a static label.
     */
    private boolean yuyue = false;

    @SuppressLint("NewApi")
    private void bindOrderData() {
        ViewStateHelper.showRetryButton(this, findViewById(R.id.tv_retry), "订单详情", 3);
        // app is assigned here rather than in onCreate. Nothing that reads app may run before
        // this method.
        app = (MainApp) getApplication();

        // Both dialogs are rebuilt on every bind; setCancelable(false) keeps them up until code
        // dismisses them.
        cancelProgressDialog = new ProgressDialog(this, R.style.ProgressDialogStyle);
        cancelProgressDialog.setMessage("取消中请稍候...");
        cancelProgressDialog.setCancelable(false);

        grabProgressDialog = new ProgressDialog(this, R.style.ProgressDialogStyle);
        grabProgressDialog.setMessage("抢单中请稍候...");
        grabProgressDialog.setCancelable(false);
        // Every dismissal of the grab dialog, whether after success, failure or a status-query
        // result, clears the isRebooked flag set by startGrab.
        grabProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                app.getAppState().isRebooked = false;
            }
        });
        tracker = new UnreportedOrderStore(this);

        // OrderInfo is the Serializable order, YUYUE selects the no-countdown mode, and a click
        // extra read further down triggers an immediate grab.
        order = (OrderInfo) getIntent().getSerializableExtra("OrderInfo");
        yuyue = getIntent().getBooleanExtra("YUYUE", false);
        if (order == null) {
            Toast.makeText(this, "订单异常", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        if (order.assign_push) {
            assignMode = true;
        } else {
            assignMode = false;
        }
        // A non-empty user_pos replaces startloc as the start text in every layout below.
        String userPos = order.startloc;
        if (!TextUtils.isEmpty(order.user_pos)) {
            userPos = order.user_pos;
        }
        if (!TextUtils.isEmpty(order.endloc)) {
            endLocLayout.setVisibility(View.VISIBLE);
            endLocText.setText(order.endloc);
        } else {
            endLocLayout.setVisibility(View.GONE);
        }
        // count_origin is text: the row shows it with a currency suffix only when it parses to a
        // number above 0, so empty, zero, negative or unparsable text hides it, e.g. "12.5" shows
        // and "abc" hides.
        if (TextUtils.isEmpty(order.count_origin)) {
            originPriceLayout.setVisibility(View.GONE);
        } else {
            try {
                if (Double.parseDouble(order.count_origin) > 0) {
                    originPriceText.setText(order.count_origin + "元");
                    originPriceLayout.setVisibility(View.VISIBLE);
                } else {
                    originPriceLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                originPriceLayout.setVisibility(View.GONE);
            }
        }
        if (!TextUtils.isEmpty(order.type_name)) {
            typeNameText.setText(order.type_name);
        } else {
            typeNameText.setVisibility(View.GONE);
        }
        // Each order type shows its own layout and start text; the types that go through
        // showOrderTime also get the countdown to a start within the hour, while Paotui,
        // Daijianche and the default case format order_time themselves and fill in the current
        // time when it is 0.
        switch (order.order_type) {

            case RDrunk:
                topLayout.setVisibility(View.GONE);
                standardLayout.setVisibility(View.VISIBLE);
                showOrderTime(order.order_time, timeText);
                startLocText.setText(userPos);
                if (!TextUtils.isEmpty(order.address)) {
                    addressLayout.setVisibility(View.VISIBLE);
                    addressText.setText(order.address);
                }
                break;
            case Business:
                businessLayout.setVisibility(View.VISIBLE);
                // hoursBetween gets both timestamps as strings; the Training case passes
                // start_time instead of order_time.
                businessTimeText.setText(TimeUtil.hoursBetween("" + order.order_time, "" + order.end_time) + "左右");
                businessStartText.setText(userPos);
                if (!TextUtils.isEmpty(order.address)) {
                    businessAddressLayout.setVisibility(View.VISIBLE);
                    businessAddressText.setText(order.address);
                }
                showOrderTime(order.order_time, timeText);
                break;
            case Long:
                longStartText.setText(userPos);
                distanceLimitText.setText(order.distance_limit + "公里");
                longLayout.setVisibility(View.VISIBLE);
                showOrderTime(order.order_time, timeText);
                break;
            case Training:
                headerLayout.setVisibility(View.GONE);
                trainingLayout.setVisibility(View.VISIBLE);
                trainingStartText.setText(userPos);
                trainingTimeText.setText(TimeUtil.hoursBetween("" + order.start_time, "" + order.end_time) + "左右");
                transTypeText.setText(order.trans_type);
                showOrderTime(order.order_time, timeText);
                break;
            case Baoche:
                standardLayout.setVisibility(View.VISIBLE);
                startLocText.setText(userPos);
                showOrderTime(order.order_time, timeText);
                break;
            case Parking:
                standardLayout.setVisibility(View.VISIBLE);
                startLocText.setText(userPos);
                templateText.setVisibility(View.VISIBLE);
                // Parking and Pickup show templateUrl as plain text and hide the web view;
                // showOrderInfoItems hides templateText again once prices arrive.
                webView.setVisibility(View.GONE);
                templateText.setText(order.templateUrl);
                showOrderTime(order.order_time, timeText);
                break;
            case Pickup:
                templateText.setText(order.templateUrl);
                templateText.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                standardLayout.setVisibility(View.VISIBLE);
                startLocText.setText(userPos);
                showOrderTime(order.order_time, timeText);
                break;
            case Paotui:
                topLayout.setVisibility(View.GONE);
                // An order_time of 0 is replaced on the order itself by the current time in
                // seconds, so later reads of the order see that time.
                if (order.order_time != 0) {
                    // order_time is in seconds; multiplying by 1000 gives the milliseconds
                    // DateFormat expects.
                    timeText.setText(DateFormat.format("MM月dd日 HH:mm", order.order_time * 1000));
                } else {
                    order.order_time = System.currentTimeMillis() / 1000;
                    timeText.setText(DateFormat.format("MM月dd日 HH:mm", order.order_time * 1000));
                }
                standardLayout.setVisibility(View.VISIBLE);
                startLocText.setText(userPos);
                if (!TextUtils.isEmpty(order.address)) {
                    addressLayout.setVisibility(View.VISIBLE);
                    addressText.setText(order.address);
                }
                break;
            case Daijianche:
                topLayout.setVisibility(View.GONE);
                if (order.order_time != 0) {
                    timeText.setText(DateFormat.format("MM月dd日 HH:mm", order.order_time * 1000));
                } else {
                    order.order_time = System.currentTimeMillis() / 1000;
                    timeText.setText(DateFormat.format("MM月dd日 HH:mm", order.order_time * 1000));
                }
                standardLayout.setVisibility(View.VISIBLE);
                countdownText.setVisibility(View.GONE);
                startLocText.setText(userPos);
                break;
            default:
                topLayout.setVisibility(View.GONE);
                if (order.order_time != 0) {
                    timeText.setText(DateFormat.format("MM月dd日 HH:mm", order.order_time * 1000));
                } else {
                    order.order_time = System.currentTimeMillis() / 1000;
                    timeText.setText(DateFormat.format("MM月dd日 HH:mm", order.order_time * 1000));
                }
                standardLayout.setVisibility(View.VISIBLE);
                countdownText.setVisibility(View.GONE);
                startLocText.setText(userPos);
                if (!TextUtils.isEmpty(order.address)) {
                    addressLayout.setVisibility(View.VISIBLE);
                    addressText.setText(order.address);
                }
                break;
        }
        // Values 1 and 2 each set a label; any other positive value shows the badge with the text
        // the view already has.
        if (order.is_youtui > 0) {
            youtuiText.setVisibility(View.VISIBLE);
            if (order.is_youtui == 1) {
                youtuiText.setText("优推");
            } else if (order.is_youtui == 2) {
                youtuiText.setText("推广优先");
            }
        } else {
            youtuiText.setVisibility(View.GONE);
        }
        // Both branches overwrite create_from_name, so isLm alone decides the source label and its
        // background.
        String fromName = order.create_from_name;
        if (!order.isLm) {
            fromName = "平台";
            sourceText.setBackgroundResource(R.drawable.bg_blue);
        } else {
            fromName = "联盟";
            sourceText.setBackgroundResource(R.drawable.bg_order);
        }
        sourceText.setText(fromName);
        if (order.one_origin > 0) {
            oneOriginText.setVisibility(View.VISIBLE);
            oneOriginText.setText("一口价" + order.one_origin);
        } else {
            oneOriginText.setVisibility(View.GONE);
        }
        // The commission text and its container are shown or hidden together.
        if (order.yongjin > 0) {
            commissionText.setVisibility(View.VISIBLE);
            commissionView.setVisibility(View.VISIBLE);
            commissionText.setText("" + order.yongjin);
            commissionText.setTypeface(MainApp.bodyFont);
        } else {
            commissionText.setVisibility(View.GONE);
            commissionView.setVisibility(View.GONE);
        }
        if (order.reward > 0) {
            rewardText.setVisibility(View.VISIBLE);
            rewardText.setText("奖励" + order.reward + "元");
        } else {
            rewardText.setVisibility(View.GONE);
        }

        // Shown with one decimal, e.g. 3.46 becomes 3.5.
        distanceText.setText(String.format("%.1f", order.user_distance));
        distanceText.setTypeface(MainApp.bodyFont);


        // computeGrabSeconds returns a double and the cast truncates toward zero, e.g. 42.9
        // becomes 42 and -0.5 becomes 0.
        countdownSeconds = (int) computeGrabSeconds(order);
        if (order.assign_push) {
            // Until the first tick the button shows the full count above its label, e.g. "42s".
            actionButton.setText(String.format("%ds\n确认抢单", countdownSeconds));
        } else {
            actionButton.setText(String.format("%ds\n举手抢单", countdownSeconds));
        }
        // Hidden when empty or exactly "0"; any other text, such as "0.0", is shown with the fee
        // wording.
        if (TextUtils.isEmpty(order.jiejia)) {
            jiejiaText.setVisibility(View.GONE);
        } else {
            if ("0".equals(order.jiejia)) {
                jiejiaText.setVisibility(View.GONE);
            } else {
                jiejiaText.setVisibility(View.VISIBLE);
                jiejiaText.setText("接驾费" + order.jiejia + "元");
            }
        }
        if (order.assign_push) {
            assignMessageText.setVisibility(View.VISIBLE);
            // The penalty warning is shown only when the app holds a positive penalty count;
            // otherwise the view is hidden.
            if (app.getAppState().assignPenaltyPoints > 0) {
                assignMessageText.setText("系统指定您接单，请确认。拒接指定单将自动扣除" + app.appState.assignPenaltyPoints + "个积点以及其他处罚。");
            } else {
                assignMessageText.setVisibility(View.GONE);
            }
        }
        if (yuyue) {
            if (order.assign_push) {
                actionButton.setText("确认抢单 ");
            } else {
                actionButton.setText("举手抢单 ");
            }
        } else {
            startGrabCountdown();
        }
        // The click extra taps the grab button right after binding, so it goes through the same
        // permission and distance checks as a real tap.
        if (getIntent().getBooleanExtra("click", false)) {
            actionButton.performClick();
        }
        // A dialog still open from an earlier order is closed, but only while the screen is alive.
        if (alertDialog != null && alertDialog.isShowing() && !isDestroyed() && !isFinishing()) {
            alertDialog.dismiss();
        }
        // The distance estimate, time estimate and comment rows each show only when their text is
        // non-empty.
        if (!TextUtils.isEmpty(order.distance_yugu)) {
            distanceEstimateLayout.setVisibility(View.VISIBLE);
            distanceEstimateText.setText(order.distance_yugu);
        } else {
            distanceEstimateLayout.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(order.costtime_yugu)) {
            costTimeLayout.setVisibility(View.VISIBLE);
            costTimeText.setText(order.costtime_yugu);
        } else {
            costTimeLayout.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(order.comment)) {
            commentLayout.setVisibility(View.VISIBLE);
            commentText.setText(order.comment);
        } else {
            commentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the price rows with one inflated row per option, colouring the selected option
     * differently in both text and background, then joins the notices into remarkText with a line
     * break between entries and none after the last, e.g. notices a and b become "a\nb", and an
     * empty list gives an empty remark. Runs on the main thread from orderDetailCallback.
     */
    private void showOrderInfoItems(PriceNotice result) {
        templateText.setVisibility(View.GONE);
        // Rows left from an earlier answer, e.g. after onNewIntent, are removed before new ones
        // are added.
        itemContainer.removeAllViews();
        if (result.priceOptions.size() > 0) {
            View view;
            for (int i = 0; i < result.priceOptions.size(); i++) {
                view = LayoutInflater.from(this).inflate(R.layout.item_order_price_info, null);
                PriceNotice.PriceOption pvo = result.priceOptions.get(i);
                TextView tvTime = (TextView) view.findViewById(R.id.item_tv_videotime);
                TextView tvPrice = (TextView) view.findViewById(R.id.item_tv_videoprice);
                if (pvo.selected) {
                    tvPrice.setTextColor(getResources().getColor(R.color.link_blue));
                    tvPrice.setText(pvo.price);
                    tvPrice.setBackgroundColor(getResources().getColor(R.color.white_text_color));
                    tvTime.setTextColor(getResources().getColor(R.color.link_blue));
                    tvTime.setText(pvo.time);
                    tvTime.setBackgroundColor(getResources().getColor(R.color.white_text_color));
                } else {
                    tvPrice.setTextColor(getResources().getColor(R.color.amap_navi_color_forbidden_yellow_subtitle));
                    tvPrice.setText(pvo.price);
                    tvPrice.setBackgroundColor(getResources().getColor(R.color.black_text));
                    tvTime.setTextColor(getResources().getColor(R.color.amap_navi_color_forbidden_yellow_subtitle));
                    tvTime.setText(pvo.time);
                    tvTime.setBackgroundColor(getResources().getColor(R.color.black_text));
                }
                itemContainer.addView(view);
            }
        }
        String msg = "";
        for (int i = 0; i < result.notices.size(); i++) {
            if (i == result.notices.size() - 1) {
                msg += result.notices.get(i);
            } else {
                msg += result.notices.get(i) + "\n";
            }
        }
        remarkText.setText(msg);
    }

    /**
     * Also gives the two icon text views the app's body font and sets the WebView up with
     * JavaScript, zoom and wide-viewport layout.
     */
    private void findViews() {
        businessAddressLayout = (LinearLayout) findViewById(R.id.layout_business_address);
        businessAddressText = (TextView) findViewById(R.id.tv_business_address);
        addressText = (TextView) findViewById(R.id.tv_address);
        addressLayout = (LinearLayout) findViewById(R.id.layout_address);
        originPriceText = (TextView) findViewById(R.id.tv_cost);
        originPriceLayout = (LinearLayout) findViewById(R.id.layout_cost);
        topLayout = (LinearLayout) findViewById(R.id.layout_top);
        endLocLayout = (LinearLayout) findViewById(R.id.layout_endloc);
        youtuiText = (TextView) findViewById(R.id.tv_youtui);
        assignMessageText = (TextView) findViewById(R.id.tv_assign_push);
        jiejiaText = (TextView) findViewById(R.id.tv_jiejia);
        rewardText = (TextView) findViewById(R.id.tv_reward);
        distanceText = (TextView) findViewById(R.id.tv_distance);
        timeText = (TextView) findViewById(R.id.tv_time);
        startLocText = (TextView) findViewById(R.id.tv_user_loc);
        webView = (WebView) findViewById(R.id.webview);
        oneOriginText = (TextView) findViewById(R.id.tv_one_origin);
        countdownText = (TextView) findViewById(R.id.tv_countdown);
        sourceText = (TextView) findViewById(R.id.tv_source);
        infoText = (TextView) findViewById(R.id.tv_info);
        typeNameText = (TextView) findViewById(R.id.tv_info_type_name);
        extraText = (TextView) findViewById(R.id.tv_extra_text);
        toggleImage = (ImageView) findViewById(R.id.img_toggle);
        detailPanel = (LinearLayout) findViewById(R.id.layout_detail);
        actionButton = (Button) findViewById(R.id.tv_action);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        standardLayout = (LinearLayout) findViewById(R.id.layout_standard);
        trainingLayout = (LinearLayout) findViewById(R.id.layout_trainning);
        businessLayout = (LinearLayout) findViewById(R.id.layout_business);
        trainingStartText = (TextView) findViewById(R.id.tv_start_loc);
        trainingTimeText = (TextView) findViewById(R.id.tv_training_time);
        transTypeText = (TextView) findViewById(R.id.tv_trans_type);
        businessTimeText = (TextView) findViewById(R.id.tv_business_time);
        businessStartText = (TextView) findViewById(R.id.tv_business_loc);
        endLocText = (TextView) findViewById(R.id.tv_endloc);
        longStartText = (TextView) findViewById(R.id.tv_long_start_loc);
        distanceLimitText = (TextView) findViewById(R.id.tv_distance_limit);
        longLayout = (LinearLayout) findViewById(R.id.layout_long);
        secondaryText = (TextView) findViewById(R.id.tv_sec_loc);
        templateText = (TextView) findViewById(R.id.tv_template);
        commissionText = (TextView) findViewById(R.id.tv_commission);
        headerLayout = (RelativeLayout) findViewById(R.id.layout_header);
        commissionView = findViewById(R.id.layout_commission);
        iconText = (TextView) findViewById(R.id.tv_icon);
        titleIconText = (TextView) findViewById(R.id.text);
        iconText.setTypeface(MainApp.bodyFont);
        titleIconText.setTypeface(MainApp.bodyFont);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        // Every link opens inside the same WebView rather than in another app; returning true
        // marks the navigation as handled here.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        itemContainer = (LinearLayout) findViewById(R.id.layout_item_container);
        remarkText = (TextView) findViewById(R.id.tv_remark);
        distanceEstimateLayout = (LinearLayout) findViewById(R.id.layout_distance_estimate);
        distanceEstimateText = (TextView) findViewById(R.id.tv_distance_estimate);
        costTimeLayout = (LinearLayout) findViewById(R.id.layout_cost_time);
        costTimeText = (TextView) findViewById(R.id.tv_cost_time);
        commentLayout = (LinearLayout) findViewById(R.id.layout_comment);
        commentText = (TextView) findViewById(R.id.tv_comment);
    }

    /**
     * Moves this order to the end of scheduledOrders, replacing any entry with the same order_id,
     * then rebuilds seenIds as the string ids of the whole list in list order. If several entries
     * share the id only the last match is removed. Example: ids 3, 7, 9 with order 7 give 3, 9, 7
     * and seenIds "3", "9", "7".
     */
    private void updateOrderList() {
        int j = -1;
        for (int i = 0; i < app.appState.scheduledOrders.size(); i++) {
            if (order.order_id == app.appState.scheduledOrders.get(i).order_id) {
                j = i;
            }
        }
        if (j != -1) {
            app.appState.scheduledOrders.remove(j);
        }
        app.appState.scheduledOrders.add(order);
        app.appState.seenIds.clear();
        for (int i = 0; i < app.appState.scheduledOrders.size(); i++) {
            app.appState.seenIds.add(app.appState.scheduledOrders.get(i).order_id + "");
        }
    }

    /**
     * Seconds left to grab, counted from receiveTime in milliseconds: the window is one minute for
     * Drunk orders and five minutes for every other type, and an assigned Drunk order returns
     * receive_assign_countdown unchanged. Dividing by the window and multiplying by it again
     * leaves (window - elapsed) / 1000, e.g. a Drunk order received 15000 ms ago gives (60000 -
     * 15000) / 1000 = 45.0. The result goes negative once the window has passed.
     */
    private double computeGrabSeconds(OrderInfo info) {
        int grabTimeout = 5 * 60 * 1000;
        switch (info.order_type) {

            case Drunk:
                if (order.assign_push) {
                    return order.receive_assign_countdown > 0 ? order.receive_assign_countdown : order.receive_assign_countdown;
                }
                grabTimeout = 1 * 60 * 1000;

                // Elapsed time is cast to int before the subtraction.
                return (grabTimeout - (int) (System.currentTimeMillis() - info.receiveTime)) / ((double) grabTimeout) * (double) grabTimeout / 1000;

        }
        return (grabTimeout - (int) (System.currentTimeMillis() - info.receiveTime)) / ((double) grabTimeout) * (double) grabTimeout / 1000;

    }

    /**
     * Writes the formatted start time and, when the start is less than an hour away, an h:m:s
     * countdown without zero padding, e.g. 125 seconds left gives "0:2:5". Each codeFive tick
     * calls it again, so the countdown advances every second.
     */
    private void showOrderTime(long order_time, TextView timeText) {
        timeText.setText(TimeUtil.formatMonthDayTime(order_time * 1000));
        long currTime = System.currentTimeMillis() / 1000;
        long timeDiff = order_time - currTime;
        // Countdown is only shown when the order starts within the next hour
        if (timeDiff > 0 && timeDiff < 3600) {
            String s = "";
            long hour = timeDiff / 3600;
            s += hour + ":" + (timeDiff % 3600) / 60 + ":" + timeDiff % 60;
            countdownText.setText(s);
            countdownText.setVisibility(View.VISIBLE);
        } else {
            countdownText.setVisibility(View.GONE);
        }
    }

    /**
     * Cancels any earlier poll, then queries this order's status one second from now and every
     * five seconds after, on the Timer's own thread; answers go to orderStatusCallback.
     */
    private void startStatusPolling() {
        cancelPollTimers();
        try {
            pollTimer = new Timer();
            pollTask = new TimerTask() {
                @Override
                public void run() {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("uid", app.getAppState().partner.mToken);
                    params.put("orderid", "" + order.order_id);
                    ApiDispatcher.getInstance().queryOrder(orderStatusCallback, app.appConfig, params);
                }
            };
            // A new Timer and task are made each time because a cancelled Timer or TimerTask
            // cannot be scheduled again.
            pollTimer.schedule(pollTask, 1000, 5000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the countdown and idleTimer once a grab has an answer, and clears timerStarted.
     */
    private void stopGrabTimers() {
        if (countDownTimer != null) {
            countDownTimer.cancel();

        }
        timerStarted = false;
        if (idleTimer != null) {
            idleTimer.cancel();
        }
    }

    /**
     * Cancels the timer and the task in separate try blocks, so a failure on one still lets the
     * other be cancelled; it does nothing when polling never started.
     */
    final void cancelPollTimers() {
        try {
            if (pollTimer != null) {
                pollTimer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (pollTask != null) {
                pollTask.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops polling, flags the grab in isRebooked, shows the grab dialog and makes the button
     * unclickable so a second tap cannot send another request, then silences speech, the alert
     * sound, vibration and the torch before sending.
     */
    private void startGrab() {
        cancelPollTimers();
        app.getAppState().isRebooked = true;
        grabProgressDialog.show();
        actionButton.setClickable(false);
        BaiDuPlayer.getIntance().stop();
        app.getAppState().stopAlertPlayer();
        app.getAppState().cancelVibrator();
        TorchController.turnOff();


        // This request runs on a new thread rather than on app.appState.executor, as the other
        // requests do.
        new Thread(grabOrderTask).start();
    }

    /**
     * Also called by OrderQueryAlertListener to decline an assigned order; the request runs on the
     * app executor.
     */
    final void cancelOrder() {
        app.appState.executor.execute(cancelOrderTask);
    }

    /**
     * Sends the cancel request with the partner token and order id; any exception while building
     * or sending it is only printed.
     */
    public Runnable cancelOrderTask = new Runnable() {
        @Override
        public void run() {
            try {
                ApiDispatcher.getInstance().pushCancel(cancelOrderCallback, app.appConfig,
                        ApiParams.buildOrderIdOnlyParams(app.getAppState().partner.mToken, order.order_id));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Removes the order from the local list on the calling thread, then on the main thread shows
     * the server message, closes whichever dialog is showing and finishes. It does not look at the
     * result type, so any answer closes the screen.
     */
    public ResultCallback cancelOrderCallback = new ResultCallback() {
        @Override
        public void onResult(final ApiResult result) {
            OrderListUtil.removeOrder(app, order.order_id);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A duration of 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(OnGoingOrderDetailAct.this, result.message, 0).show();
                    // If the screen is already finishing, only the toast is shown.
                    if (isFinishing()) {
                        return;
                    }
                    if (cancelProgressDialog != null && cancelProgressDialog.isShowing() && !isDestroyed() && !isFinishing()) {
                        cancelProgressDialog.dismiss();
                    }
                    if (grabProgressDialog != null && !isFinishing() && grabProgressDialog.isShowing() && !isDestroyed()) {
                        grabProgressDialog.dismiss();
                    }
                    finish();
                }
            });
        }
    };
    /**
     * Used when an assigned countdown expires: sends the same request as cancelOrderTask, but the
     * answer goes to assignOrderCallback.
     */
    public Runnable assignOrderTask = new Runnable() {
        @Override
        public void run() {
            try {
                ApiDispatcher.getInstance().pushCancel(assignOrderCallback, app.appConfig,
                        ApiParams.buildOrderIdOnlyParams(app.getAppState().partner.mToken, order.order_id));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Closes the grab dialog; if assign_push is already false the order is dropped and the screen
     * finishes, otherwise the screen stays for the normal-mode countdown and assign_push is
     * cleared, so a later answer would take the finishing path.
     */
    public ResultCallback assignOrderCallback = new ResultCallback() {
        @Override
        public void onResult(final ApiResult result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (grabProgressDialog != null && !isFinishing() && grabProgressDialog.isShowing() && !isDestroyed()) {
                        grabProgressDialog.dismiss();
                    }
                    if (order.assign_push == false) {
                        OrderListUtil.removeOrder(app, order.order_id);

                        finish();
                    }
                    order.assign_push = false;
                }
            });
        }
    };

    /**
     * Sends the grab with the driver's latitude, longitude and position text and the order id;
     * grabOrderCallback receives the answer.
     */
    public Runnable grabOrderTask = new Runnable() {
        @Override
        public void run() {
            grabInProgress = true;
            ApiDispatcher.getInstance().grabOrder(grabOrderCallback, app.appConfig,
                    ApiParams.buildPosOrderMobileParams(app.getAppState().partner.mToken, app.getAppState().getDriverGeo().mLatitude,
                            app.getAppState().getDriverGeo().mLongitude, app.getAppState().getDriverGeo().mPosition
                            , order.order_id,""));
        }
    };


    /**
     * Maps the server answer to a uiHandler message: type 200 stores the returned order as the
     * app's current order and sends codeNone with it, 8011 sends codeTwo, 8001 sends codeFour
     * after a one-second pause and queues the grab again, and any other type sends codeOne. All
     * view work happens through uiHandler.
     */
    public ResultCallback grabOrderCallback = new ResultCallback() {
        @Override
        public void onResult(final ApiResult result) {

            if (result.resultType == 200) {
                CEDJDataBox box = (CEDJDataBox) result.payload;
                OrderInfo grabResult = new OrderInfo();
                grabResult.initWithCEDJOrderInfo(box.mNewOrder);
                CEDJBase.OrderType orderType = grabResult.order_type;

                if (orderType != CEDJBase.OrderType.Parking && orderType != CEDJBase.OrderType.Pickup) {
                    CEDJBase.OrderType defaultType = CEDJBase.OrderType.RDrunk;
                }
                app.getAppState().setOrderInfo(getApplicationContext(), grabResult);
                uiHandler.obtainMessage(codeNone,grabResult).sendToTarget();

            } else if (result.resultType == 8011) {
                uiHandler.obtainMessage(codeTwo, result.message).sendToTarget();
            } else if (result.resultType == 8001) {
                // The one-second wait runs on the main thread before the retry message is sent and
                // the grab is queued on the executor; retries go on for as long as the server
                // keeps answering 8001.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Message msg = new Message();
                        msg.what = codeFour;
                        msg.obj = result.message;
                        uiHandler.sendMessage(msg);
                        app.appState.executor.execute(grabOrderTask);
                    }
                });

            } else {
                uiHandler.obtainMessage(codeOne, result.message).sendToTarget();
            }
        }
    };
    /**
     * The no-argument Handler binds to the looper of the thread creating the activity, the main
     * thread, so every case below may touch views.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case codeNone:
                    // The server's order replaces the displayed one, so the ids and types read
                    // below are the grabbed order's.
                    order = (OrderInfo) msg.obj;
                    app.appState.setDriverStatus(OnGoingOrderDetailAct.this, logTag, "WORKING");

                    // Stores the grabbed order id in SelfReportPrefs as the audio order id.
                    SelfReportPrefs.setAudioOrderId(OnGoingOrderDetailAct.this, order.order_id + "");

                    actionButton.setClickable(true);
                    stopGrabTimers();
                    if (!isFinishing()) {
                        if (grabProgressDialog != null && !isFinishing() && grabProgressDialog.isShowing() && !isDestroyed()) {

                            grabProgressDialog.dismiss();
                        }

                        Toast.makeText(OnGoingOrderDetailAct.this, "接单成功", Toast.LENGTH_SHORT).show();
                    }
                    try {
                        Intent intentService = new Intent();
                        intentService.putExtra("grab_order_success", true);
                        // The extras tell BroadcastListenerService how the grab happened:
                        // query_order marks an order adopted from a status query, order_youtui
                        // flags is_youtui 1, and order_type is sent as the enum ordinal, so the
                        // receiver must read it with the same enum.
                        if (order.query_order) {
                            intentService.putExtra("query_order", true);
                        }
                        if (order.is_youtui == 1) {
                            intentService.putExtra("order_youtui", true);
                        }

                        intentService.putExtra("order_type", order.order_type.ordinal());

                        intentService.setClass(OnGoingOrderDetailAct.this, BroadcastListenerService.class);

                        // From API level 26 (O) a service started from here must go through
                        // startForegroundService, and that service then has to call
                        // startForeground soon after.
                        if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
                            startForegroundService(intentService);
                        } else {
                            startService(intentService);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    clearOrderCache();
                    // With no scheduled orders yet, a fresh list holding only this order is
                    // created and seenIds is reset to its id.
                    if (app.appState.scheduledOrders != null && app.appState.scheduledOrders.size() > 0) {
                        updateOrderList();
                    } else {
                        app.appState.scheduledOrders = new ArrayList<>();
                        app.appState.scheduledOrders.add(order);
                        app.appState.seenIds.clear();
                        app.appState.seenIds.add(order.order_id + "");
                    }
                    Intent intent = new Intent(OnGoingOrderDetailAct.this, OrderDetailAct.class);

                    intent.putExtra("order_id", order.order_id + "");
                    intent.putExtra("tag", false);
                    intent.putExtra("ongoing", true);
                    intent.putExtra("query_order", true);
                    // CLEAR_TOP together with SINGLE_TOP reuses an existing OrderDetailAct and
                    // delivers this intent to its onNewIntent instead of stacking another copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                    break;
                // Generic failure: re-enables the button, stops the timers and shows the server
                // message in a dialog whose button finishes the screen; no dialog is built while
                // finishing.
                case codeOne:
                    actionButton.setClickable(true);
                    stopGrabTimers();
                    if (!isFinishing()) {
                        if (grabProgressDialog != null && grabProgressDialog.isShowing() && !isDestroyed()) {

                            grabProgressDialog.dismiss();

                        }
                        alertDialog = new AlertDialog.Builder(OnGoingOrderDetailAct.this)
                                .setTitle("提示")
                                .setMessage((String) msg.obj)
                                .setNeutralButton("确定",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface arg0,
                                                                int arg1) {
                                                finish();
                                            }
                                        }).show();
                    }
                    grabInProgress = false;
                    break;
                // Answer 8011: shows the message as a toast, reports the failure with the order
                // type ordinal to BroadcastListenerService, and finishes at once.
                case codeTwo:
                    actionButton.setClickable(true);
                    stopGrabTimers();
                    try {
                        if (grabProgressDialog != null && !isFinishing() && grabProgressDialog.isShowing() && !isDestroyed()) {

                            grabProgressDialog.dismiss();
                        }
                    } catch (Exception e) {
                        // A failure while dismissing is recorded as an analytics event and printed
                        // instead of propagating.
                        MobclickAgent.onEvent(OnGoingOrderDetailAct.this, "MSG_GRABED_loadingPd_Exp", "");
                        e.printStackTrace();
                    }
                    Toast.makeText(OnGoingOrderDetailAct.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    Intent failureIntent = new Intent();
                    failureIntent.putExtra("grab_order_failure", true);
                    failureIntent.putExtra("order_type", order.order_type.ordinal());
                    failureIntent.setClass(OnGoingOrderDetailAct.this, BroadcastListenerService.class);
                    if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
                        startForegroundService(failureIntent);
                    } else {
                        startService(failureIntent);
                    }
                    grabInProgress = false;
                    finish();
                    break;
                // Retry progress from answer 8001: the button becomes clickable, the grab dialog's
                // text becomes the server message, and idleTimer is started at most once per grab,
                // guarded by timerStarted.
                case codeFour:

                    actionButton.setClickable(true);
                    if (grabInProgress && !timerStarted) {
                        try {
                            idleTimer = new Timer();
                            idleTimer.schedule(idleTask, 10, 3000);
                        } catch (Exception e) {
                        }
                        timerStarted = true;
                    }
                    Log.e(logTag, "抢单" + msg.obj);
                    grabProgressDialog.setMessage((String) msg.obj);

                    break;
                // Once-a-second tick: types shown through showOrderTime recompute their countdown,
                // Paotui is left as is, and Daijianche and every other type keep the countdown
                // hidden.
                case codeFive:

                    switch (order.order_type) {
                        case RDrunk:
                        case Business:
                        case Long:
                        case Training:
                        case Baoche:
                        case Parking:
                        case Pickup:
                            showOrderTime(order.order_time, timeText);
                            break;
                        case Paotui:
                            break;
                        case Daijianche:
                            countdownText.setVisibility(View.GONE);
                            break;
                        default:
                            countdownText.setVisibility(View.GONE);
                            break;
                    }
                    break;
            }

        }
    };


    /**
     * Status answers from startStatusPolling go to OrderQueryCallback, which reads this activity's
     * fields.
     */
    ResultCallback orderStatusCallback = new OrderQueryCallback(this);

    /**
     * Requests price options for this order; runs on the executor from onCreate and onNewIntent.
     */
    private Runnable loadOrderTask = new Runnable() {
        @Override
        public void run() {
            ApiDispatcher.getInstance().orderPrice(orderDetailCallback, app.appConfig,
                    ApiParams.buildIdOnlyParams(app.getAppState().partner.mToken, "" + order.order_id));
        }
    };
    public ResultCallback orderDetailCallback = new ResultCallback() {
        @Override
        public void onResult(final ApiResult result) {
            // Only answers with resultCode 512 are handled; any other code is ignored. Type 200
            // carries a PriceNotice for the rows, other types show templateText again with the
            // server message.
            if (result.resultCode == 512) {
                if (result.resultType == 200) {
                    final PriceNotice returnResult = (PriceNotice) result.payload;
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            showOrderInfoItems(returnResult);

                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            templateText.setVisibility(View.VISIBLE);
                            Toast.makeText(OnGoingOrderDetailAct.this, result.message, Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }
        }
    };

    /**
     * Sends a codeFive message every second until its thread is interrupted.
     */
    class UiTickRunnable implements Runnable {
        @Override
        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                Message m = new Message();
                m.what = codeFive;
                uiHandler.sendMessage(m);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // Thread.sleep clears the interrupt flag when it throws, so it is set again
                    // here for the loop condition to see and end the loop.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

}
