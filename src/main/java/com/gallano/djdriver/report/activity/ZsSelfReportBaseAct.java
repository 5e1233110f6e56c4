/*
 * Shared base for the self-report screens: it keeps the screen on and unlocked while visible,
 * loads the current order and wires the contact bar. onCreate finishes with a toast when the order
 * cannot be found; otherwise loadRunnable runs on the app executor. Each resume takes the keyguard
 * and wake locks, calls the onDataReady hook and refreshes the unread badge, and each pause gives
 * the locks back. The report screens call initContactViews after setting their layout, since it
 * looks views up by id and reads order and context set in onCreate.
 */
package com.gallano.djdriver.report.activity;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetia.taxi.core.CoreMsgListener;
import com.gallano.djdriver.R;
import com.gallano.djdriver.activity.Root;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.order.UnreportedOrderStore;
import com.gallano.djdriver.entity.OrderInfo;
import com.gallano.djdriver.util.AppStateUtil;
import com.gallano.djdriver.util.SelfReportSP;
import com.gallano.djdriver.util.TimeUtil;
import com.gallano.djdriver.widget.HtmlNoticeDialog;
import com.easemob.chatuidemo.utils.MsgUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ZsSelfReportBaseAct extends Root {
    private TextView unreadBadge;

    public MainApp app;

    Context context;

    public OrderInfo order;
    private UnreportedOrderStore orderDao;

    private Runnable loadRunnable = new BaseLoadRunnable(this);

    CoreMsgListener locationListener = new BaseLocationListener(this);

    public Handler handler = new BaseHandler(this);

    private PowerManager.WakeLock wakeLock = null;

    private KeyguardManager.KeyguardLock keyguardLock = null;

    /**
     * Static, so one value is shared by every instance of this class and its subclasses.
     */
    public static boolean sReported = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_KEEP_SCREEN_ON holds the display on only while this window is visible, alongside
        // the wake lock taken in onResume.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        context = this;
        app = (MainApp) getApplication();

        orderDao = new UnreportedOrderStore(this);
        // Order id comes from preferences as text; a non-numeric value leaves order null.
        try {
            final int orderId = Integer.valueOf(SelfReportSP.getDrivingOrderId(context));
            order = orderDao.getOrder(app.getAppState().partner.mID, orderId);
        } catch (NumberFormatException e) {
            order = null;
        }
        // finish only schedules closing, so subclass onCreate code after super.onCreate still runs
        // when the order is missing.
        if (order == null) {
            Toast.makeText(context, "获取订单失败", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            app.appState.executor.execute(loadRunnable);
        }
    }

    public void initContent() {
    }

    public void onDataReady() {
    }

    @Override
    public void onResume() {
        super.onResume();
        acquireScreenLock();
        // onDataReady is called on every resume, whether or not loadRunnable has finished.
        onDataReady();
        refreshUnreadCount();
    }

    @Override
    public void onPause() {
        super.onPause();
        releaseScreenLock();
    }

    // Posts a time-error message when the given server time does not match the phone's clock
    public void checkTimeSync(long tss) {
        // TimeUtil.isRecent makes the decision. tss is boxed into a Long in m.obj, which
        // showTimeError reads back with a Long cast.
        boolean equals = TimeUtil.isRecent(tss);
        if (!equals) {
            Message m = new Message();
            m.what = 3001;
            m.obj = tss;
            handler.sendMessage(m);
        }
    }

    public void initContactViews() {
        Button contactBtn = (Button) findViewById(R.id.contact_btn);
        if (contactBtn != null) {
            // A null order is checked only when the layout has a contact button, and the screen
            // then closes with a toast.
            if (order == null) {
                Toast.makeText(context, "获取订单失败", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            // A non-empty chat group gets the chat listener. Otherwise the button text is greyed
            // and it gets the no-chat listener.
            if (!TextUtils.isEmpty(order.mChatGroup)) {
                contactBtn.setOnClickListener(new ChatClickListener(this));
            } else {
                contactBtn.setTextColor(Color.parseColor("#C8C8C8"));
                contactBtn.setOnClickListener(new NoChatClickListener(this));
            }
        }

        unreadBadge = (TextView) findViewById(R.id.msg_unread_v);

        TextView phoneTV = (TextView) findViewById(R.id.phone_v);
        if (phoneTV != null) {
            // The label depends only on whether groupAdmin is set, and both cases share the same
            // phone click listener.
            if (order.groupAdmin != null) {
                phoneTV.setText("组长电话");
            } else {
                phoneTV.setText("电话");
            }

            phoneTV.setOnClickListener(new PhoneClickListener(this));
        }

        View remarkView = findViewById(R.id.beizhu_v);
        if (remarkView != null) {
            remarkView.setOnClickListener(new RemarkClickListener(this));
        }

        View userNameView = findViewById(R.id.contact_user_name_v);
        if (userNameView != null) {
            ((TextView) userNameView).setText("客户: " + order.user_name);
        }
    }


    private void acquireScreenLock() {
        // 使窗口在锁屏模式下显示
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        // A new keyguard lock is made on every resume; pause re-enables and drops it.
        keyguardLock = keyguardManager.newKeyguardLock("ReportBaseAct.Lock");
        if (keyguardManager.inKeyguardRestrictedInputMode()) {
            // The keyguard is disabled only when the device is currently in restricted input mode.
            keyguardLock.disableKeyguard();
        }
        // A wake lock is made only when none is stored, and releaseScreenLock clears the field
        // after releasing, so the next resume builds a fresh one. SCREEN_DIM_WAKE_LOCK with
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired.
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, getClass().getCanonicalName());
            wakeLock.acquire();
        }
    }

    private void releaseScreenLock() {
        if (keyguardLock != null) {
            // The keyguard is re-enabled on every pause, whatever the restricted input mode.
            keyguardLock.reenableKeyguard();
            keyguardLock = null;
        }
        // Only a held lock is released, since releasing a wake lock that is not held throws.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    private void refreshUnreadCount() {
        if (AppStateUtil.isChatAvailable(context)) {
            if (unreadBadge != null) {
                // The badge shows the unread count for the order's chat group when it is above
                // zero: a count of 3 shows 3. A count of 0 hides the badge with GONE.
                int count = MsgUtil.getUnreadMsgCount(order.mChatGroup);
                if (count > 0) {
                    unreadBadge.setVisibility(View.VISIBLE);
                    unreadBadge.setText(String.valueOf(count));
                } else {
                    unreadBadge.setVisibility(View.GONE);
                }
            }
        }
    }

    protected void showTimeError(Message msg) {
        long tss = (Long) msg.obj;
        // tss is in seconds, so it is scaled to milliseconds for Date; a tss of 60 gives 60000 ms.
        Date d = new Date(tss * 1000);
        SimpleDateFormat format = new SimpleDateFormat("yyyy\u5e74MM\u6708dd\u65e5 HH:mm:ss");
        String dstr = format.format(d);


        // Not cancelable, so only the positive button closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(ZsSelfReportBaseAct.this)
                .setTitle("手机时间错误，无法报单")
                .setMessage("当前正确时间为" + dstr
                        + "，请访问“设定”→“日期和时间”选择自动日期和时间").setPositiveButton("确定",
                        new TimeErrorConfirmListener(this)).setCancelable(false);
        AlertDialog d2 = builder.create();
        d2.show();
    }

    public void showDiscountDialog() {
        HtmlNoticeDialog discountDialog = new HtmlNoticeDialog(context, R.style.SelfReportDlg, order.discountdesc);
        discountDialog.setCancelable(false);

        // The dialog is built in every case but shown only when there is discount text and the
        // activity is not finishing, since showing a window for a finishing activity can fail.
        if (!TextUtils.isEmpty(order.discountdesc) && !isFinishing()) {
            discountDialog.show();
        }
    }
}
