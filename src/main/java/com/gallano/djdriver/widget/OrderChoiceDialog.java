/*
 * A non-cancelable dialog that offers ways to open an order screen and counts down a help timeout.
 * A daemon Timer fires CountdownTask once a second. The task posts a message to tickHandler, which
 * decrements remainingSeconds and redraws the countdown on the handler's thread. At zero the
 * handler sends a help report through the executor, stops the timers and dismisses the dialog.
 * Every dismissal goes through the dismiss listener set in initViews, which cancels the timer. The
 * refresh option sends the same report with a callback that toasts the result and dismisses the
 * dialog.
 */
package com.gallano.djdriver.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetia.taxi.core.ApiDispatcher;
import com.gartetia.taxi.core.ApiResult;
import com.gallano.djdriver.R;
import com.gallano.djdriver.activity.OrderAdd;
import com.gallano.djdriver.activity.PaotuiOrder;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.entity.ApiParams;
import com.gallano.djdriver.util.ConfigPrefs;
import com.gallano.djdriver.hongbao.OrderXDMAct;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Timer;
import java.util.TimerTask;

public class OrderChoiceDialog extends Dialog {

    private Activity activity;
    Context context;
    private final int dialogType = 1;

    private LinearLayout addOrderLayout;
    private LinearLayout paotuiOrderLayout;
    private LinearLayout shortcutLayout;
    private LinearLayout scanLayout;
    private TextView scanTitle;
    private TextView countdownText;
    private TextView noticeText;
    private TextView remarkText;
    private MainApp app;
    /**
     * These two initial instances are replaced in initViews before any scheduling, so only the
     * later pair ever runs.
     */
    Timer timer = new Timer();
    CountdownTask countdownTask = new CountdownTask();
    /**
     * Seconds left on the countdown. It is overwritten in initViews, so 480 only applies before
     * onCreate.
     */
    private int remainingSeconds = 480;
    private String minutesText = "0";
    private String secondsText = "0";

    class CountdownTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the Timer's thread, so it only posts a message and leaves all view work to
            // tickHandler.
            Message message = new Message();
            message.what = 1;
            tickHandler.sendMessage(message);
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the dialog, which is
     * where handleMessage and the countdown TextView updates run.
     */
    Handler tickHandler = new Handler() {

        void sendHelpRequest() {
            // The callback is null, so the outcome of this automatic help report is not acted on.
            ApiDispatcher.getInstance().reportLocation(null,
                    app.appConfig,
                    ApiParams.buildHelpParams(app.getAppState().partner.mToken, null, "1"));
        }

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1) {

                // At zero the count stays at zero, the help request is sent and the timer is
                // cancelled, whether or not the dialog can still be dismissed.
                if (remainingSeconds > 0 ) {
                    remainingSeconds -= 1;

                }else {

                    // The network report runs on the shared executor rather than on the handler's
                    // thread.
                    app.appState.executor.execute(()-> sendHelpRequest());
                    stopTimers(OrderChoiceDialog.this);

                    // Dismissing is skipped if the activity is finishing or destroyed, or if the
                    // dialog is no longer showing. This avoids acting on a window that is gone.
                    if (!activity.isFinishing()
                            && OrderChoiceDialog.this.isShowing()
                            && !OrderChoiceDialog.this.activity.isDestroyed()) {
                        OrderChoiceDialog.this.dismiss();
                    }
                }

                // Two-digit minutes and seconds joined by a double quote. For example, 125 seconds
                // becomes "02" and "05", which gives 02"05.
                NumberFormat format = new DecimalFormat("00");
                minutesText = String.valueOf(format.format(remainingSeconds / 60));
                secondsText = String.valueOf(format.format(remainingSeconds % 60));
                String leftTimeText = minutesText + "\"" + secondsText;
                countdownText.setText(leftTimeText);
            }

            super.handleMessage(msg);
        }
    };

    public OrderChoiceDialog(Activity a, Context c, int theme) {
        // The context is cast to Activity to reach MainApp, so passing a non-Activity context
        // throws ClassCastException.
        super(c, theme);
        this.activity = a;
        this.context = c;
        app = (MainApp) ((Activity) context).getApplication();
    }

    private void initViews() {
        // Overrides the field default of 480 seconds with the help protection minutes
        // (partner_config help_timeout_mins) times sixty.
        remainingSeconds = app.getAppState().helpTimeoutMins * 60;
        // A daemon timer, so it does not keep the process alive. The first tick comes after 10 ms
        // and then one every second. The first tick decrements right away, so for 8 minutes the
        // first text shown is 07"59.
        timer = new Timer(true);
        countdownTask = new CountdownTask();
        timer.schedule(countdownTask, 10, 1000);

        // These lookups need the content view, which onCreate sets before it calls initViews.
        countdownText = findViewById(R.id.countdown_text);
        noticeText = findViewById(R.id.notice_text);
        addOrderLayout = findViewById(R.id.add_order_layout);
        paotuiOrderLayout = findViewById(R.id.paotui_order_layout);
        shortcutLayout = findViewById(R.id.shortcut_layout);
        remarkText = findViewById(R.id.remark_text);

        scanLayout = findViewById(R.id.scan_order_layout);
        scanTitle = findViewById(R.id.scan_title_text);
        scanTitle.setText(Html.fromHtml("扫码开单"));

        // Each entry is shown only if its service flag in ConfigPrefs is set. The add-order entry
        // is also hidden when the app state says hideAddOrder.
        if (ConfigPrefs.getHasDuantu(activity)) {
            shortcutLayout.setVisibility(View.VISIBLE);
        } else {
            shortcutLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(app.getAppState().remark)) {
            remarkText.setText(app.getAppState().remark);
        }

        shortcutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, OrderXDMAct.class);
                intent.putExtra("duantu", true);
                context.startActivity(intent);

                OrderChoiceDialog.this.dismiss();
            }
        });

        addOrderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, OrderAdd.class);
                context.startActivity(intent);

                OrderChoiceDialog.this.dismiss();
            }
        });

        paotuiOrderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, PaotuiOrder.class);
                context.startActivity(intent);

                OrderChoiceDialog.this.dismiss();
            }
        });

        scanLayout.setOnClickListener(this::openScanOrder);

        if (!TextUtils.isEmpty(app.getAppState().notice)) {
            noticeText.setText(app.getAppState().notice);
        }

        if (ConfigPrefs.getHasDaijia(activity)) {

            if (app.getAppState().hideAddOrder) {
                addOrderLayout.setVisibility(View.GONE);
            } else {
                addOrderLayout.setVisibility(View.VISIBLE);
            }

            scanLayout.setVisibility(View.VISIBLE);

        } else {
            addOrderLayout.setVisibility(View.GONE);
            scanLayout.setVisibility(View.GONE);
        }

        if (ConfigPrefs.getHasPaotui(activity)) {
            paotuiOrderLayout.setVisibility(View.VISIBLE);
        } else {
            paotuiOrderLayout.setVisibility(View.GONE);
        }

        // With cancel disabled, Back and outside touches do nothing. The dialog closes only
        // through an option, a refresh result or the countdown reaching zero.
        setCancelable(false);
        // Every dismiss path cancels the ticking, so the handler stops receiving messages after
        // the dialog closes.
        setOnDismissListener(this::stopTimers);

        findViewById(R.id.refresh_order_layout).setOnClickListener(this::onRefreshClick);
    }

    private void openScanOrder(View v) {
        Intent intent = new Intent(activity, OrderXDMAct.class);
        context.startActivity(intent);

        OrderChoiceDialog.this.dismiss();
    }

    private void stopTimers(DialogInterface di) {
        // This can run twice, directly at zero and again through the dismiss listener. Cancelling
        // a TimerTask or Timer that is already cancelled has no further effect.
        if (this.countdownTask != null) {
            this.countdownTask.cancel();
        }

        if (this.timer != null) {
            this.timer.cancel();
        }
    }

    private void showError(ApiResult result) {

        // The dispatcher callback may arrive off the main thread, so the toast and the dismiss are
        // moved onto the activity's UI thread. Both are skipped if the activity is finishing.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {

                    Toast.makeText(activity, result.message, Toast.LENGTH_SHORT).show();

                    OrderChoiceDialog.this.dismiss();
                }
            }
        });
    }

    private void requestData() {
        // Sends the same help parameters as the countdown, but every result passed to the callback
        // is toasted and closes the dialog.
        ApiDispatcher.getInstance().reportLocation(r -> showError(r),
                app.appConfig,
                ApiParams.buildHelpParams(app.getAppState().partner.mToken, null, "1"));
    }

    //刷新
    private void onRefreshClick(View view) {
        // Runs the request on the executor so the click handler returns at once.
        app.appState.executor.execute(()-> requestData());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, which looks up its views and starts the
        // countdown.
        setContentView(R.layout.dialog_order_choice_driver);

        initViews();
    }
}
