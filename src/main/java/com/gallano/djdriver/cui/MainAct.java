/*
 * Runs the driver's main screen: a sliding left menu beside a content frame. onCreate builds the
 * menu, registers receivers for logout and battery broadcasts, marks the driver ONLINE and starts
 * the broadcast service. On each resume, one-shot flags on app.appState pick what the content
 * frame shows. showMainOnResume starts true, and each branch that shows other content clears it,
 * so the main fragment is shown last only when no branch claimed the frame. Pending orders are
 * fetched on the app executor, and the screen work from that callback is posted to the main-thread
 * handlers.
 */
package com.gallano.djdriver.cui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.gartetia.taxi.core.ApiDispatcher;
import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gallano.djdriver.R;
import com.gallano.djdriver.activity.TabOrder;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.entity.ApiParams;
import com.gallano.djdriver.entity.OrderInfo;
import com.gallano.djdriver.util.ConfigPrefs;
import com.gallano.djdriver.util.DriverStats;
import com.gallano.djdriver.util.OrderNavigator;
import com.cf.update.UpdateChecker;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MainAct extends SlidingFragmentActivity {
    /**
     * The simple class name, passed to setDriverStatus as the caller tag.
     */
    private final String tag = getClass().getSimpleName();
    public SlidingMenu slidingMenu;
    public LeftSlidingMenuFragment leftMenuFragment;
    public MainApp app;
    private Context context;
    private AlertDialog networkDialog;
    public Dialog dialog;
    /**
     * Replaced by a new MainFrag whenever switchFragment gets a MainFrag, so it points at the
     * instance last put in the content frame; pendingOrderListener casts it back to MainFrag.
     */
    public Fragment mainFragment = new MainFrag();
    /**
     * Reset to true at the start of every onResume; branches that show other content set it false
     * so the main fragment does not overwrite them.
     */
    boolean showMainOnResume = true;

    protected MReceiver logoutReceiver;
    protected IntentFilter logoutFilter;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Creates leftMenuFragment and hands it menuHandler; onResume and the handlers dereference
        // leftMenuFragment afterwards.
        setupSlidingMenu();
        setContentView(R.layout.act_main_cui);

        app = (MainApp) getApplication();
        context = this;

        logoutReceiver = new MReceiver();
        logoutFilter = new IntentFilter();
        logoutFilter.addAction("login_out_action");
        logoutFilter.addAction("invalid_user_action");
        // Lives with the activity: onDestroy unregisters it.
        registerReceiver(logoutReceiver, logoutFilter);

        IntentFilter batteryFilter = new IntentFilter();
        batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so batteryReceiver gets the current level
        // as soon as it registers, not only on the next change.
        context.registerReceiver(batteryReceiver, batteryFilter);

        app.appState.setDriverStatus(context, tag, "ONLINE");
        ApiParams.showDriverNotification(context, app, 200, "");
        ApiParams.startBroadcastService(context);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(logoutReceiver);
        // Wrapped so that a failure here does not skip clearing menuHandler or calling
        // super.onDestroy.
        try {
            unregisterReceiver(batteryReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A network check or menu selection still pending would show on a finished activity.
        menuHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent delivered to the already running activity is checked for the ungrab action
        // straight away.
        handleUngrabIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        showMainOnResume = true;
        try {
            // Empty in this class and public, so a subclass may fill it; anything it throws is
            // printed and the resume continues.
            onResumeCheck();
        } catch (Exception e) {
            e.printStackTrace();
        }

        checkNetwork();

        // The left menu fragment is put back into menu_frame on every resume; a failed commit is
        // printed rather than crashing the resume.
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.replace(R.id.menu_frame, leftMenuFragment);
        try {
            t.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        MobclickAgent.onResume(this);
        // Each appState flag below is cleared before it is acted on, so it fires on one resume
        // only.
        if (app.appState.isChecking) {
            app.appState.isChecking = false;
            switchFragment(mainFragment);
        }
        // After an SMS was sent, both the menu and the content frame switch to the More page.
        if (app.appState.isSmsSent) {
            showMainOnResume = false;
            app.appState.isSmsSent = false;
            leftMenuFragment.showMoreFragment();
            showMoreContent();
        }
        if (app.appState.isGuideShown) {
            app.appState.isGuideShown = false;
            // jump_togo picks the path: go straight to the order, or open the orders list through
            // the menu.
            if (app.getAppState().getOrderInfo().jump_togo) {
                OrderNavigator.navigateToOrder(context, app);
            } else {
                showMainOnResume = false;
                try {
                    leftMenuFragment.openOrders();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Only the first run fetches the pending order list.
        if (app.appState.isFirstRun) {
            app.appState.isFirstRun = false;
            requestPendingOrders();
        }
        if (app.appState.isPrivacyAccepted) {
            showMainOnResume = false;
            app.appState.isPrivacyAccepted = false;
            try {
                leftMenuFragment.openOrders();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // TabOrder.currentTab is set to 1 on every resume where the privacy flag is not set.
            TabOrder.currentTab = 1;
        }

        // The launch intent is read again on every resume; handleUngrabIntent clears its action
        // once handled.
        handleUngrabIntent(getIntent());

        if (showMainOnResume) {
            switchFragment(mainFragment);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Like the resume flags, isDefault is cleared first, so the update check runs once.
        if (app.appState.isDefault) {
            app.appState.isDefault = false;
            checkAppUpdate();
        }
    }

    public void onResumeCheck() {
    }

    /**
     * A MainFrag argument is never shown itself: a fresh MainFrag is built and stored in
     * mainFragment. Other fragments are used as given. showContent then closes the menu, and any
     * failure is printed.
     */
    public void switchFragment(Fragment fragment) {
        try {
            Fragment newContent = fragment;
            if (fragment instanceof MainFrag) {
                mainFragment = newContent = new MainFrag();
            }
            FragmentTransaction t = getSupportFragmentManager().beginTransaction();
            t.replace(R.id.content_frame, newContent).commit();
            getSlidingMenu().showContent();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshCurrentFragment() {
        switchFragment(mainFragment);
    }

    /**
     * Requests page 1 of the "pending_order" list with the partner's token and ID; the answer
     * arrives in pendingOrderListener.
     */
    private Runnable pendingOrderTask = new Runnable() {
        @Override
        public void run() {
            ApiDispatcher.getInstance().partnerViewList(
                    pendingOrderListener,
                    app.appConfig,
                    ApiParams.buildUserActionPageParams(
                            app.getAppState().partner.mToken,
                            app.getAppState().partner.mID,
                            "pending_order",
                            1L));
        }
    };

    ResultCallback pendingOrderListener = new ResultCallback() {
        @Override
        public void onResult(final ApiResult result) {
            // Only a result with code 408 and type 200 is handled; any other result leaves
            // appState unchanged.
            if (result.resultCode == 408 && result.resultType == 200) {
                final CEDJDataBox data = (CEDJDataBox) result.payload;
                if (data.mPendingOrderList != null) {
                    // A non-null list, even an empty one, first wipes seenIds and scheduledOrders
                    // so the rebuild below starts clean.
                    app.appState.seenIds.clear();
                    app.appState.scheduledOrders = new ArrayList<OrderInfo>();
                    try {
                        // menuHandler was created on the main thread, so the fragment refresh runs
                        // there; it happens only when the list has at least one order.
                        menuHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (data.mPendingOrderList.size() > 0) {
                                    app.appState.receiveCount = data.mPendingOrderList.size();
                                    ((MainFrag) mainFragment).refreshPendingOrders();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Each pending order becomes an OrderInfo, and its id is recorded in seenIds
                    // as a string. For example, 3 orders give receiveCount 3, three ids in
                    // seenIds, three entries in scheduledOrders, and isPaused true; an empty list
                    // leaves isPaused untouched.
                    List<OrderInfo> ois = new ArrayList<OrderInfo>();
                    app.appState.receiveCount = data.mPendingOrderList.size();
                    for (int i = 0; i != data.mPendingOrderList.size(); ++i) {
                        OrderInfo oi = new OrderInfo();
                        oi.initWithCEDJOrderInfo(data.mPendingOrderList.get(i));
                        ois.add(oi);

                        app.appState.isPaused = true;
                        app.appState.seenIds.add(String.valueOf(oi.order_id));
                    }
                    app.appState.scheduledOrders = ois;

                    // With exactly one pending order, its report page opens directly: element 0 is
                    // converted again and sent to orderHandler as message 5000.
                    if (data.mPendingOrderList.size() == 1) {
                        Message msg = new Message();
                        OrderInfo oi = new OrderInfo();
                        oi.initWithCEDJOrderInfo(data.mPendingOrderList.get(0));
                        msg.what = 5000;
                        msg.obj = oi;
                        orderHandler.sendMessage(msg);
                    }
                }
            }
        }
    };

    /**
     * Opens the report page on the thread that created this handler, which matters because the
     * listener may call in from elsewhere.
     */
    private Handler orderHandler = new Handler() {
        public void handleMessage(Message message) {
            if (message.what == 5000) {
                OrderInfo oi = (OrderInfo) message.obj;
                OrderNavigator.openReportPage(context, app, oi, true);
            }
        }
    };

    /**
     * Shared with leftMenuFragment, which can send 101050 to refresh the avatar; the delayed tasks
     * from checkNetwork and handleUngrabIntent also run here and are dropped in onDestroy.
     */
    Handler menuHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 101050) {
                leftMenuFragment.updateAvatarView();
            }
        }
    };

    /**
     * After a 3-second delay, checks connectivity. Offline shows a dialog whose settings button
     * opens Wi-Fi settings and whose retry button schedules another delayed check. Online
     * dismisses the last dialog, if any.
     */
    private void checkNetwork() {
        menuHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!DriverStats.isNetworkConnected(context)) {
                    networkDialog = new AlertDialog.Builder(context)
                            .setTitle("提示")
                            .setMessage("\n网络错误\n")
                            .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                                    startActivity(intent);
                                    dialog.dismiss();
                                }
                            })
                            .setNeutralButton("重试", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    checkNetwork();
                                }
                            })
                            .create();
                    networkDialog.show();
                    // With cancel disabled, the back key cannot close the dialog; only its buttons
                    // do.
                    networkDialog.setCancelable(false);
                } else {
                    if (networkDialog != null) {
                        try {
                            networkDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, 3000);

    }

    private void handleUngrabIntent(Intent intent) {
        // For the ungrab action: stores the current time in prefs, selects the Yuyue menu entry
        // after one second, and keeps onResume from showing the main fragment.
        if ("ungrab_num".equals(intent.getAction())) {
            ConfigPrefs.setUngrabTime(context, System.currentTimeMillis());
            menuHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    leftMenuFragment.selectYuyue();
                }
            }, 1000);
            showMainOnResume = false;
            // Handled once: the launch intent is read again on each resume.
            intent.setAction(null);
        }
    }

    private void showMoreContent() {
        try {

            FragmentTransaction t = getSupportFragmentManager().beginTransaction();

            t.remove(leftMenuFragment.moreFragment);

            // The new instance is stored back on leftMenuFragment, so the menu and this activity
            // refer to the same page in the content frame.
            leftMenuFragment.moreFragment = new MoreCFrag();

            t = getSupportFragmentManager().beginTransaction();

            t.replace(R.id.content_frame, leftMenuFragment.moreFragment).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestPendingOrders() {
        // Runs the request on appState.executor instead of the calling thread.
        app.appState.executor.execute(pendingOrderTask);
    }

    private void setupSlidingMenu() {
        leftMenuFragment = new LeftSlidingMenuFragment();
        setBehindContentView(R.layout.act_main_behind_menu);
        leftMenuFragment.handler = menuHandler;

        slidingMenu = getSlidingMenu();
        slidingMenu.setMode(SlidingMenu.LEFT);
        slidingMenu.setBehindOffsetRes(R.dimen.sliding_menu_behind_offset);
        slidingMenu.setFadeDegree(0.35f);
        // 设置触摸屏幕的模式
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        slidingMenu.setShadowDrawable(R.drawable.shadow);
        slidingMenu.setShadowWidthRes(R.dimen.sliding_menu_shadow_width);
        slidingMenu.setFadeEnabled(true);
        slidingMenu.setBehindScrollScale(0.333f);
    }

    private void checkAppUpdate() {
        UpdateChecker.checkUpdate(context, false);
    }

    /**
     * Both registered actions end the activity the same way; onDestroy then unregisters this
     * receiver.
     */
    public class MReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("login_out_action".equals(intent.getAction())) {
                finish();
            } else if (intent.getAction().equals("invalid_user_action")) {
                finish();
            }
        }
    }

    BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                int level = intent.getExtras().getInt("level");// 获得当前电量
                int scale = intent.getExtras().getInt("scale");// 获得手机总电量
                // Integer percentage, truncated: level 33 of scale 70 gives 3300 / 70 = 47, which
                // is stored in appState.maxRecords.
                int percentage = level * 100 / scale;
                app.appState.maxRecords = percentage;
            }
        }
    };
}
