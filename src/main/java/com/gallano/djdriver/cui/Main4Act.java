/*
 * Runs the driver app's main screen: a four-page pager kept in step with a bottom radio-button tab
 * bar, plus a floating shortcut window, push setup, permission requests and a badge for the
 * received-order count. Broadcasts delivered to MReceiver finish the screen, open the work-status
 * page or update the badge, while a battery receiver stores the charge percentage in app state. On
 * resume it checks the network, reacts to flags in shared app state and to one-shot intent extras,
 * and on a first run starts worker threads that load pending orders and the account. The shared
 * apiCallback rebuilds the pending-order state and, when exactly one order is pending, hands it to
 * orderHandler, which stores it and opens either the order detail page or the report page.
 */
package com.gallano.djdriver.cui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.gartetia.taxi.core.ApiDispatcher;
import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.djentity.CEDJBase;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gartetia.taxi.core.ResultCallback;
import com.gallano.djdriver.R;
import com.gallano.djdriver.activity.OrderDetailAct;
import com.gallano.djdriver.activity.Root;
import com.gallano.djdriver.activity.TabOrder;
import com.gallano.djdriver.activity.WorkStatusAct;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.entity.ApiParams;
import com.gallano.djdriver.entity.OrderInfo;
import com.gallano.djdriver.order.UnreportedOrderStore;
import com.gallano.djdriver.util.DriverStats;
import com.gallano.djdriver.util.OrderNavigator;
import com.gallano.djdriver.util.PermissionUtil;
import com.gallano.djdriver.util.QrCodeUtil;
import com.gallano.djdriver.util.SelfReportPrefs;
import com.gallano.djdriver.widget.BadgeView;
import com.gallano.djdriver.widget.CViewPager;
import com.gallano.djdriver.widget.MainPagerAdapter;
import com.baidu.android.pushservice.BasicPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushNotificationBuilder;
import com.baidu.push.Utils;
import com.lzf.easyfloat.EasyFloat;
import com.lzf.easyfloat.anim.DefaultAnimator;
import com.lzf.easyfloat.enums.ShowPattern;
import com.lzf.easyfloat.enums.SidePattern;
import com.lzf.easyfloat.interfaces.OnFloatCallbacks;
import com.lzf.easyfloat.permission.PermissionUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Main4Act extends Root {

	/**
	 * Ordinals of this enum index both the pager pages and tabRadioIds, so its order must match
	 * both.
	 */
	public enum TAB_ENUM {TAB_STATION, TAB_MY_ORDER, TAB_MAP, TAB_MORE}
	public long lastBackPressTime;

	private String logTag = getClass().getSimpleName();
	private Context ctx;
	public MainApp app;

	public MainPagerAdapter pagerAdapter;
	CViewPager viewPager;
	/**
	 * Static, so the selected page index is shared by every instance of this screen and outlives a
	 * recreated activity within the same process.
	 */
	public static int selectedTab = TAB_ENUM.TAB_STATION.ordinal();
	public RadioGroup tabGroup;
	/**
	 * Radio ids in TAB_ENUM ordinal order, so tabRadioIds[selectedTab] is the button for the
	 * current page.
	 */
	private int[] tabRadioIds = {R.id.tab_station, R.id.tab_order, R.id.tab_map, R.id.tab_more };
	protected MReceiver receiver;
	protected IntentFilter receiverFilter;
	private RadioButton stationRadio;
	private RadioButton myOrderRadio;
	private RadioButton moreRadio;
	private RadioButton mapRadio;
	private UnreportedOrderStore orderManager;

	/**
	 * Used only to post delayed runnables; handleMessage adds nothing beyond the default.
	 */
	Handler delayHandler = new Handler(){

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
	    }
    };

    public Dialog dialog;
    public boolean driverStatus;

	/**
	 * Held between acquireScreenLock and releaseScreenLock; wl is nulled on release, while kl is
	 * kept and only re-enabled.
	 */
	private PowerManager pm;
	KeyguardManager km;
	private KeyguardManager.KeyguardLock kl;
	private PowerManager.WakeLock wl;

    private BadgeView badgeView;
    private Button badgeButton;
    AlertDialog networkAlertDialog;

    /**
     * The main icon may bring this screen back, and the close icon hides the float by the same tag
     * that showFloatWindow sets.
     */
    private void bindFloatClicks(View view) {
        ImageView toMain = (ImageView) view.findViewById(R.id.iv_main);
        toMain.setOnClickListener(v -> onFloatIconClick(v));
        ImageView toClose = (ImageView) view.findViewById(R.id.iv_close);
        toClose.setOnClickListener(v -> EasyFloat.hideAppFloat("testFloat"));
    }

    private void onFloatPermissionConfirm(DialogInterface dialog, int which) {
        showFloatWindow();
    }

    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日    HH:mm:ss     ");

	//取消锁屏
	private void releaseScreenLock() {
		// Nulling the wake lock after release makes repeated calls harmless, since both
		// acquireScreenLock and onDestroy call this.
		if (wl != null){
			wl.release();
			wl = null;
		}
		if (kl != null){
			kl.reenableKeyguard();
		}
	}

    private void initBadgeView() {
        badgeButton = (Button) findViewById(R.id.badge_button);

        // 创建一个BadgeView对象，view为你需要显示提醒的控件
        badgeView = new BadgeView(this, badgeButton);
        // 设置显示的位置
        badgeView.setBadgePosition(5);
        // 设置文本颜色
        badgeView.setTextColor(Color.WHITE);
        // 设置背景颜色
        badgeView.setBadgeBackgroundColor(Color.RED);
        // 设置文本大小
        badgeView.setTextSize(12);
    }

	private void initTabIcons() {
		stationRadio = (RadioButton) findViewById(R.id.tab_station);
		myOrderRadio = (RadioButton) findViewById(R.id.tab_order);
		moreRadio = (RadioButton) findViewById(R.id.tab_more);
		mapRadio = (RadioButton) findViewById(R.id.tab_map);
		
		// Icons are drawn 17 dp square; setCompoundDrawables uses the drawable's own bounds, so
		// each drawable gets setBounds before it is attached.
		int w = QrCodeUtil.dp2px(ctx, 17);

		Drawable drawable = getResources().getDrawable(R.drawable.main_station_icon);
		drawable.setBounds(0, 0, w, w);
		stationRadio.setCompoundDrawables(null, drawable, null, null);

		drawable = getResources().getDrawable(R.drawable.main_order_icon);
		drawable.setBounds(0, 0, w, w);
		myOrderRadio.setCompoundDrawables(null, drawable, null, null);

		drawable = getResources().getDrawable(R.drawable.main_more_icon);
		drawable.setBounds(0, 0, w, w);
		moreRadio.setCompoundDrawables(null, drawable, null, null);

		drawable = getResources().getDrawable(R.drawable.main_map_icon);
		drawable.setBounds(0, 0, w, w);
		mapRadio.setCompoundDrawables(null, drawable, null, null);
	}

	private void initViewPager(Bundle savedInstanceState) {
		viewPager = (CViewPager) findViewById(R.id.view_pager);
		// A limit of 4 keeps all four pages in memory, so switching tabs does not rebuild a page.
		viewPager.setOffscreenPageLimit(4);
		pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(),
				this.getApplicationContext());
		viewPager.setAdapter(pagerAdapter);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
                // Returning early when the page already matches stops the radio check below and
                // the group listener from bouncing between pager and tab bar.
                if (position == selectedTab) return;
				selectedTab = position;
				// Checking the radio fires the group listener, which returns at once because
				// selectedTab already equals this position.
				tabGroup.check(tabRadioIds[selectedTab]);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

		});
		initTabIcons();

		float density = getResources().getDisplayMetrics().density;
		// A 16 dp margin in pixels, e.g. density 2.0 gives 32 px between pages.
		viewPager.setPageMargin((int) (density * 16));

		tabGroup = (RadioGroup) findViewById(R.id.tab_group);

		//底部tab状态转换...
		RadioButton myOrder = (RadioButton)findViewById(R.id.tab_order);
		// Chooses which sub-tab TabOrder shows: 0 when history orders exist, otherwise 1, and with
		// history empty and a non-empty banner text it also opens the order detail page with that
		// text as the order id. The "ongoing" broadcast is sent in every case.
		myOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (app != null) {
					if(app.appState.historyOrders.size() == 0) {
						TabOrder.currentTab = 1;
						if (!TextUtils.isEmpty(app.getAppState().bannerText)){
							Intent mIntent = new Intent(Main4Act.this, OrderDetailAct.class);
							mIntent.putExtra("order_id", app.getAppState().bannerText);
							startActivity(mIntent);
						} else {
							TabOrder.currentTab = 1;
						}
					} else {
						TabOrder.currentTab = 0;
					}
				} else {
					TabOrder.currentTab = 1;
				}
				sendBroadcast(new Intent("ongoing"));
			}
		});

		//case 事件
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Ignores a check of the button that already matches selectedTab, which is the
				// echo from onPageSelected.
				if (checkedId == tabRadioIds[selectedTab])
					return;
				// Maps the checked id to its ordinal; an unknown id leaves selectedTab unchanged,
				// so the pager stays where it is.
				switch (checkedId) {
				case R.id.tab_station:
					selectedTab = TAB_ENUM.TAB_STATION.ordinal();
					break;
				case R.id.tab_order:
					selectedTab = TAB_ENUM.TAB_MY_ORDER.ordinal();
					break;
				case R.id.tab_map:
					selectedTab = TAB_ENUM.TAB_MAP.ordinal();
					break;
				case R.id.tab_more:
					selectedTab = TAB_ENUM.TAB_MORE.ordinal();
					break;

				default:
					break;
				}

				// Smooth scroll; onPageSelected then sees position equal to selectedTab and
				// returns.
				viewPager.setCurrentItem(selectedTab, true);
			}
		});
		// A saved tab index is read first, so the comparison in the group listener during
		// selectTab below uses it.
		if (savedInstanceState != null) {
			selectedTab = savedInstanceState.getInt("tab_index", 0);
		}
		selectTab(TAB_ENUM.TAB_STATION.ordinal());
	}

	/**
	 * Checks the radio button for a page ordinal and the group listener moves the pager; index
	 * must be 0 to 3 or the array lookup throws.
	 */
	public void selectTab(int index) {
		tabGroup.check(tabRadioIds[index]);
	}

	@Override
	public void onBackPressed() { moveTaskToBack(true); }

	@RequiresApi(api = Build.VERSION_CODES.M)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Dropping the saved fragment state keeps the support fragment manager from restoring old
        // page fragments, so the new MainPagerAdapter builds its pages fresh.
        if (savedInstanceState != null)
            savedInstanceState.remove("android:support:fragments");

		ctx = this;
		app = (MainApp) getApplication();
		receiver = new MReceiver();
		receiverFilter = new IntentFilter();
		receiverFilter.addAction("workstatuserr");
		receiverFilter.addAction("order_num");
        receiverFilter.addAction("login_out_action");
		receiverFilter.addAction("invalid_user_action");
        // From Android 13 the receiver is registered as not exported, so these actions are
        // accepted only from within the app; older versions use the plain call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, receiverFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, receiverFilter);
        }


		setContentView(R.layout.activity_main5);
		// Must follow setContentView because it looks up the pager, tab group and radio buttons in
		// that layout.
		initViewPager(savedInstanceState);

		orderManager = new UnreportedOrderStore(ctx);

        requestRuntimePermissions();

        // Push setup runs one second later on the main thread rather than during onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initPush();
            }
        }, 1000);

        //调用初始化收件箱小红点
        initBadgeView();

        // Battery changes arrive at batteryReceiver until it is unregistered in onDestroy.
        IntentFilter batteryFilter = new IntentFilter();
        batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        context.registerReceiver(batteryReceiver, batteryFilter);

        // With overlay permission the float is shown at once; otherwise a dialog asks, and its
        // confirm button calls showFloatWindow.
        if(PermissionUtils.checkPermission(this)) {
            showFloatWindow();
        } else {
            new AlertDialog.Builder(this)
                    .setMessage("使用浮窗功能，需要您授权悬浮窗权限。")
                    .setPositiveButton("去开启", (dialog, which) -> onFloatPermissionConfirm(dialog, which))
                    .setNegativeButton("取消", null)
                    .show();
        }
	}

    /**
     * Both logout actions finish this screen, workstatuserr marks the check as passed and opens
     * the work status page with page index 3, and order_num refreshes the badge.
     */
    public class MReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("login_out_action".equals(intent.getAction())) {
				Main4Act.this.finish();// 退出登陆
			} else if (intent.getAction().equals("invalid_user_action")) {
				Main4Act.this.finish();
			} else if ("workstatuserr".equals(intent.getAction())){
				app.appState.isCheckPassed = true;
				Intent work_check = new Intent(context,WorkStatusAct.class);
				FragAct.pageIndex = 3;
				context.startActivity(work_check);
			}else if (intent.getAction().equals("order_num")){
				// The badge shows the count only above zero, e.g. receiveCount 3 shows "3", while
				// 0 hides it.
				if (app.getAppState().receiveCount > 0){
					badgeView.setText(app.getAppState().receiveCount+"");
					badgeView.show();
				}else {
					badgeView.hide();
				}
			}
			else if (intent.getAction().equals("alert")){
				Toast.makeText(Main4Act.this,intent.getStringExtra("alerts"),Toast.LENGTH_SHORT).show();
			}

		}
	}
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Two back presses within 2000 ms send the app to the background. Example:
        // lastBackPressTime 0 and a press at 10000 gives 10000 > 2000, so the toast shows and
        // 10000 is stored; a press at 11500 gives 1500, so the task moves back. Returning true
        // consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                Toast.makeText(this, "再按一次退出司机端", Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else
				moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	@Override
	public void onDestroy() {
		// Both receivers were registered in onCreate, so both are unregistered here before the
		// wake lock and keyguard are released.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		if (batteryReceiver != null){
			unregisterReceiver(batteryReceiver);
		}
		super.onDestroy();
        synchronized (this) {
            releaseScreenLock();
        }
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent replaces the current one so both this call and the later one from
		// onResume read the same extras; consumed extras are cleared, so onResume does not act on
		// them twice.
		setIntent(intent);
		handleIntentExtras(getIntent());
	}

	@Override
	public void onPause() { super.onPause(); MobclickAgent.onPause(this); }

	private void handleIntentExtras(Intent intent) {
		if (intent != null) {
			// A new or pushed order wakes the screen, shows the order tab, and 200 ms later
			// refreshes the order tab's new-order page on the main thread.
			if (intent.hasExtra("new_order_action") || intent.hasExtra("push_order_action")) {
				acquireScreenLock();
				selectTab(Main4Act.TAB_ENUM.TAB_MY_ORDER.ordinal());
				// Replacing the intent with an empty one makes these extras one-shot across later
				// onResume calls.
				setIntent(new Intent());
				delayHandler.postDelayed(new Runnable() {
					public void run() {
						pagerAdapter.orderTab.newOrderFrag.refreshOrders();
						Log.d(logTag, "postDelayed");
					}
				}, 200);
			}

			// The default 0 stands for an absent extra, so a tabIndex of 0 never triggers a
			// switch.
			if(intent.getIntExtra("tabIndex", 0) != 0) {
				selectTab(intent.getIntExtra("tabIndex", 0));
				setIntent(new Intent());
			}

			// Only a true value is copied; a false or missing extra leaves driverStatus unchanged.
			if (intent.getBooleanExtra("DriverStatus", false)) {
				driverStatus = intent.getBooleanExtra("DriverStatus", false);
				setIntent(new Intent());
			}
		}
	}

	@SuppressLint("InvalidWakeLockTag")
	private void acquireScreenLock() {
		// Any earlier lock is released first, so at most one wake lock is held and the keyguard is
		// re-enabled before it is disabled again.
		releaseScreenLock();
		pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		//解锁
		wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
		// ACQUIRE_CAUSES_WAKEUP turns the screen on at once; the lock has no timeout and lasts
		// until releaseScreenLock.
		wl.acquire();
		kl = km.newKeyguardLock("unLock");
		kl.disableKeyguard();
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
		// The network check is scheduled three seconds ahead, so the steps below run before it.
		checkNetworkConnection();

        // Opens the current order detail once, since openMyOrderDetail clears isRefreshed.
        if (app.getAppState().isRefreshed)
			openMyOrderDetail();
        handleIntentExtras(getIntent());

		// autoDispatch is consumed here; with TabOrder sub-tab 2 the order detail opens, otherwise
		// only the order tab is selected.
		if (app.appState.autoDispatch) {
            app.appState.autoDispatch = false;
            if (TabOrder.currentTab == 2) {
                openMyOrderDetail();
            }else
                selectTab(TAB_ENUM.TAB_MY_ORDER.ordinal());
        }

		// isFirstRun is set, for example, by a float icon click while the app is in the
		// background; clearing it here makes the loads run once per set.
		if (app.appState.isFirstRun) {
			app.appState.isFirstRun = false;
			refreshOrderData();
		}
    }

    private void openMyOrderDetail() {
        selectTab(TAB_ENUM.TAB_MY_ORDER.ordinal());
        app.getAppState().isRefreshed = false;
        Intent myOrder = new Intent(Main4Act.this, OrderDetailAct.class);
        // orderRemark is passed as the order id, with tag true.
        myOrder.putExtra("order_id", app.appState.orderRemark);
        myOrder.putExtra("tag", true);
        startActivity(myOrder);
	}

	private void refreshOrderData() {
		// Each load runs on its own new thread; both pass apiCallback, whose result codes tell the
		// two replies apart.
		new Thread(loadPendingOrdersTask).start();
		new Thread(loadAccountTask).start();
		// The status report runs only when the log text is non-empty; its reply is dropped because
		// no callback is passed.
		if (app.getAppState().logBuilder != null && app.getAppState().logBuilder.toString().length() > 0) {
			new Thread(reportStatusTask).start();
		}
	}

    private void checkNetworkConnection() {
		Handler handler = new Handler();
		// Runs three seconds later on the main thread. Without a connection it builds a
		// non-cancelable dialog whose settings button opens Wi-Fi settings and whose retry button
		// schedules this check again; with a connection it dismisses any earlier dialog, ignoring
		// errors from that dismiss.
		handler.postDelayed(new Runnable() {
			public void run() {
				if (!DriverStats.isNetworkConnected(ctx)) {
					networkAlertDialog = new AlertDialog.Builder(ctx).setTitle("提示")
							.setMessage("无法连接到服务器，请检查你的网络或稍后重试！")
							.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
									startActivity(intent);
									dialog.dismiss();
								}
							}).setNeutralButton("重试", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									checkNetworkConnection();
								}
							}).create();
					// Showing a dialog over a finishing activity can throw, so it is shown only
					// while this screen is alive.
					if (!((Activity) ctx).isFinishing()) {
						networkAlertDialog.show();
						networkAlertDialog.setCancelable(false);
					}
				} else {
					if(networkAlertDialog != null)
					{
						try
						{
							networkAlertDialog.dismiss();
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		}, 3000);
	}

	//根据订单来源设置报单状态
	protected void handleOrderAction(OrderInfo order) {
		// Orders created from HELP get self-report state 4; all others get state 2, a navigation
		// start time in whole seconds (e.g. 12345 ms stores 12) and an empty track. Both branches
		// skip when the order's driving flag is already set.
		if(!TextUtils.isEmpty(order.createFrom) && order.createFrom.equals("HELP")) {
			if (!SelfReportPrefs.isDrivingFlag(ctx, order.order_id + "")) {
				SelfReportPrefs.setSelfReportState(ctx, 4);
			}
		}else {
			if (!SelfReportPrefs.isDrivingFlag(ctx, order.order_id + "")) {
				SelfReportPrefs.setSelfReportState(ctx, 2);
				SelfReportPrefs.setSelfReportNaviStartTime(this, System.currentTimeMillis() / 1000);
				SelfReportPrefs.saveNaviTrack(this, new ArrayList<>());
			}
		}
	}

	private Runnable reportStatusTask = new Runnable() {
		@Override
		public void run() {
			// Sends the token, the accumulated log text and the notice; the reply is not observed.
			ApiDispatcher.getInstance().thirdApks(null, app.appConfig,
					ApiParams.buildPhonesParams(app.getAppState().partner.mToken, app.getAppState().logBuilder.toString(), app.getAppState().notice));
		}
	};

	// 获取司机账户信息
	private Runnable loadAccountTask = new Runnable() {
		@Override
		public void run() {
            // The reply arrives in apiCallback under result code 510.
            ApiDispatcher.getInstance().user(apiCallback, app.appConfig,
					ApiParams.buildUidParams(app.getAppState().partner.mToken));
		}
	};

	// 请求结果回调
    ResultCallback apiCallback = new ResultCallback() {

		@Override
		public void onResult(ApiResult result) {
            // Code 408 is the pending-order reply from loadPendingOrdersTask and is read only with
            // result type 200.
            if (result.resultCode == 408) {
                if (result.resultType == 200) {
                    CEDJDataBox model = (CEDJDataBox) result.payload;
                    if (model.mPendingOrderList != null) {
						// seenIds and receiveCount are rebuilt from scratch each time, so they
						// reflect only the latest list; isPaused becomes true when at least one
						// order is present.
						app.appState.seenIds.clear();
						app.appState.scheduledOrders = new ArrayList<OrderInfo>();
						List<OrderInfo> scheduledOrders = new ArrayList<OrderInfo>();
						app.appState.receiveCount = model.mPendingOrderList.size();
						boolean f = false;
                        for (int i = 0; i != model.mPendingOrderList.size(); i++) {
                            OrderInfo order = new OrderInfo();
                            order.initWithCEDJOrderInfo(model.mPendingOrderList.get(i));
                            scheduledOrders.add(order);
							app.appState.isPaused = true;
							app.appState.seenIds.add(order.order_id + "");

                            // f records whether the stored driving order id is still among the
                            // pending orders.
                            if (!TextUtils.isEmpty(SelfReportPrefs.getDrivingOrderId(ctx))) {
								if (SelfReportPrefs.getDrivingOrderId(ctx).equals(order.order_id + "")) {
									f = true;
								}
							}
                        }

						// If no pending order matches the stored driving order id, that id is
						// cleared and hasOrder drops to false, so stale state from an order
						// that has left the list does not linger.
						if (!f) {
							SelfReportPrefs.setDrivingOrderId(ctx, "");
							app.getAppState().hasOrder = false;
						}

						app.appState.scheduledOrders = scheduledOrders;
						// Only a single pending order is handled further: it goes to orderHandler
						// under what 5000, so the page is opened from the handler's thread. With
						// none pending, the self-report state returns to 1 and the stored location
						// lists and driving flag are cleared. Example: orders 7 and 9 with stored
						// driving id "9" keep that id and set receiveCount to 2, but send no
						// message.
						if (model.mPendingOrderList.size() == 1) {
							Message message = new Message();
							OrderInfo order = new OrderInfo();
							order.initWithCEDJOrderInfo(model.mPendingOrderList.get(0));
							message.what = 5000;
							message.obj = order;
							orderHandler.sendMessage(message);
						} else if (model.mPendingOrderList.size() == 0) {
							SelfReportPrefs.setSelfReportState(Main4Act.this, 1);
							SelfReportPrefs.saveDrivingLocData(Main4Act.this, new ArrayList<>());
							SelfReportPrefs.saveDrivingLocDataFenglin(Main4Act.this, new ArrayList<>());
							SelfReportPrefs.saveDrivingLocAllData(Main4Act.this, new ArrayList<>());
							SelfReportPrefs.setDriving(ctx, false);
						}
                    }

                }
            } else if (result.resultCode == 510) {
                // Code 510 is the account reply; type 200 or 8008 with a payload replaces and
                // saves the partner record.
                if (result.resultType == 200 || result.resultType == 8008) {
                    if (result.payload != null) {
						CEDJDataBox model = (CEDJDataBox) result.payload;
                        app.getAppState().partner = model.mPartner;
                        app.getAppState().savePartnerInfo(Main4Act.this, false);
                    }
                }
            }

		}
	};

    //待执行订单
	private Runnable loadPendingOrdersTask = new Runnable() {
		@Override
		public void run() {
            // Requests page 1 of the pending_order list using the partner token and id.
            ApiDispatcher.getInstance().partnerViewList(apiCallback, app.appConfig, ApiParams.buildUserActionPageParams
                    (app.getAppState().partner.mToken, app.getAppState().partner.mID, "pending_order", 1));
		}
	};

	/**
	 * Created on the thread that constructs the activity, so handleMessage runs there; only what
	 * 5000 is handled.
	 */
	private Handler orderHandler = new Handler() { //更新指令
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 5000) {
				OrderInfo order = (OrderInfo) msg.obj;
                SelfReportPrefs.setAudioOrderId(Main4Act.this, order.order_id + "");

				// The order is saved under the partner id before any check, so it is stored even
				// when no page is opened.
				orderManager.save(app.getAppState().partner.mID, order);
                CEDJBase.OrderType order_type = order.order_type;
                // Continues only for the Drunk type or when the order is the stored driving order;
                // other orders stop here. If its driving flag is not yet set, the detail page
                // opens instead of the report page.
                if (order_type == CEDJBase.OrderType.Drunk || (!TextUtils.isEmpty(SelfReportPrefs.getDrivingOrderId(ctx))
						&& (order.order_id + "").equals( SelfReportPrefs.getDrivingOrderId(ctx) ) ) ) {

					if (!SelfReportPrefs.isDrivingFlag(ctx, order.order_id + "")) {
						Intent order_detail = new Intent(Main4Act.this, OrderDetailAct.class);
						order_detail.putExtra("order_id", order.order_id + "");
						order_detail.putExtra("tag", false);
						startActivity(order_detail);
						return;
					}

				} else {
					return;
				}

                // Every order type reaches the same report page call with false.
                handleOrderAction(order);
                if (order_type == CEDJBase.OrderType.Parking) {
                    OrderNavigator.openReportPage(Main4Act.this, app, order, false);

                } else if (order_type == CEDJBase.OrderType.Pickup) {
                    OrderNavigator.openReportPage(Main4Act.this, app, order, false);

                } else {
					OrderNavigator.openReportPage(Main4Act.this, app, order, false);
				}
			}
		}
	};

	// 推送
	private void initPush() {
		// Starts the push service with the api_key value from Utils.getMetaValue, then makes a
		// basic notification builder with its own channel id and name the default.
		PushManager.startWork(getApplicationContext(),
				0, Utils.getMetaValue(this, "api_key"));

		PushNotificationBuilder basicPushNotificationBuilder = new BasicPushNotificationBuilder();
		basicPushNotificationBuilder.setChannelId("testDefaultChannelId");
		basicPushNotificationBuilder.setChannelName("testDefaultChannelName");
		PushManager.setDefaultNotificationBuilder(this, basicPushNotificationBuilder);
	}

    private void requestRuntimePermissions() {
        List<String> denied = new ArrayList<String>();
        // Only permissions not yet granted are requested, under request code 123; if all are
        // granted no request is made.
        for (String item : PermissionUtil.getAllPermissions()) {
            if (ContextCompat.checkSelfPermission(this, item) != PackageManager.PERMISSION_GRANTED) {
                denied.add(item);
            }
        }
        String[] deniedPermissions = new String[denied.size()];
        deniedPermissions = denied.toArray(deniedPermissions);
        if (!denied.isEmpty()) {
            ActivityCompat.requestPermissions(this, deniedPermissions, 123);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {}

    /**
     * Shows a draggable float tagged testFloat at the top left, 40 dp down, that snaps to a
     * horizontal side after dragging; ShowPattern.BACKGROUND limits it to times when the app is in
     * the background. The callbacks are empty.
     */
    private void showFloatWindow() {
		EasyFloat.with(this)
                .setLayout(R.layout.float_layout, view -> bindFloatClicks(view))
                .setShowPattern(ShowPattern.BACKGROUND)
                .setSidePattern(SidePattern.RESULT_HORIZONTAL)
                .setTag("testFloat")
                .setDragEnable(true)
                .hasEditText(false)
                .setGravity(Gravity.LEFT | Gravity.TOP, 0, QrCodeUtil.dp2px(this, 40))
                .setMatchParent(false, false)
                .setAnimator(new DefaultAnimator())
                .registerCallbacks(new OnFloatCallbacks() {
                    @Override
                    public void createdResult(boolean isCreated, String msg, View view) {}

                    @Override
                    public void show(View view) {}

                    @Override
                    public void hide(View view) {}

                    @Override
                    public void dismiss() {}

                    @Override
                    public void touchEvent(View view, MotionEvent event) {}

                    @Override
                    public void drag(View view, MotionEvent event) {}

                    @Override
                    public void dragEnd(View view) {}
                })
                .show();
	}

	//进入主界面
    private void onFloatIconClick(View view) {
        // Nothing happens while the app is in the foreground; otherwise isFirstRun is set so the
        // next onResume reloads orders, and this screen is started in a new or reset task.
        if (!ApiParams.isAppInForeground(ctx)) {
            app.appState.isFirstRun = true;
            Intent intent = new Intent(ctx, Main4Act.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            ctx.startActivity(intent);
        }
    }

    BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                // The percent is level times 100 over scale, e.g. level 45 and scale 50 give 90;
                // integer division drops any fraction, and the result is stored in maxRecords.
                int current = intent.getExtras().getInt("level");// 获得当前电量
                int total = intent.getExtras().getInt("scale");// 获得总电量
                int percent = current * 100 /total;
                app.appState.maxRecords = percent;
            }
        }
    };

}
