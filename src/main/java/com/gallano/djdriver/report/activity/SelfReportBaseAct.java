/*
 * Base activity for the order-reporting screens: onCreate reads the driving order id from
 * SelfReportPrefs, loads that order for the signed-in partner from UnreportedOrderStore, and
 * finishes with a toast if either step fails. If the order loads, loadOrderTask runs on the app
 * executor, and its callback passes the server timestamp to handleServerTime. When TimeUtil judges
 * that timestamp not recent, a 3001 message goes to timeHandler, which shows a blocking dialog
 * that opens date settings. The fields order, app and context are set once in onCreate and read by
 * every listener later. onResume and onDestroy pair up to take and release the keyguard and wake
 * locks.
 */
package com.gallano.djdriver.report.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetia.taxi.core.ApiDispatcher;
import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.djentity.CEDJOrder;
import com.gallano.djdriver.R;
import com.gallano.djdriver.activity.OrderDetailAct;
import com.gallano.djdriver.activity.Root;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.order.UnreportedOrderStore;
import com.gallano.djdriver.entity.ApiParams;
import com.gallano.djdriver.entity.OrderInfo;
import com.gallano.djdriver.selfcheck.OrderListUtil;
import com.gallano.djdriver.util.SelfReportPrefs;
import com.gallano.djdriver.util.TimeUtil;
import com.gallano.djdriver.widget.HtmlNoticeDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/*
 *  报单界面基类，处理服务器时间
 */
public class SelfReportBaseAct extends Root {

	/**
	 * Static, so every instance of this class and its subclasses shares one value; the remark
	 * button opens the discount dialog only while it is true and otherwise shows a loading toast.
	 */
	public static boolean remarkLoaded;
	/**
	 * Assigned in initViews; showOrderStatus and showLeaveWarning declare their own local of the
	 * same name and never touch this field.
	 */
	private TextView statusView;
	public MainApp app;

	public Context context;
	public OrderInfo order;
	

	/**
	 * Both locks stay null until acquireScreenLock creates them; releaseScreenLock nulls the wake
	 * lock again after releasing it.
	 */
	private PowerManager.WakeLock wakeLock = null;
	private KeyguardManager.KeyguardLock keyguardLock = null;
	private UnreportedOrderStore orderManager;


	/**
	 * Executed from onCreate only after order is known to be non-null; every request parameter
	 * except token and order id is null. The response goes to serverTimeListener, which uses only
	 * its timestamp.
	 */
	public Runnable loadOrderTask = new Runnable() {

		@Override
		public void run() {
			ApiDispatcher
					.getInstance()
					.editOrder(
							serverTimeListener,
							app.appConfig,
							ApiParams.buildGotoPointParams(app.getAppState().partner.mToken,
									order.order_id, null, null,null,null,null,null,null,null,null));
		}

	};

	/**
	 * Called from every onResume; the keyguard lock is created once and reused, and the wake lock is
	 * guarded by the null check and taken at most once until releaseScreenLock clears it.
	 */
	private void acquireScreenLock() {
		KeyguardManager keyguardMgr = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		if (keyguardLock == null) {
			keyguardLock = keyguardMgr.newKeyguardLock("ReportBaseAct.Lock");
		}
		// The keyguard is disabled only while the lock screen is actually restricting input.
		if (keyguardMgr.inKeyguardRestrictedInputMode()) {
			keyguardLock.disableKeyguard();
		}
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			// PARTIAL_WAKE_LOCK combined with ACQUIRE_CAUSES_WAKEUP turns the screen on when the
			// lock is acquired; the tag is the runtime class's canonical name, so each subclass
			// shows up under its own tag.
			wakeLock = pm.newWakeLock(
					PowerManager.PARTIAL_WAKE_LOCK
							| PowerManager.ACQUIRE_CAUSES_WAKEUP, this.getClass()
							.getCanonicalName());

			wakeLock.acquire();
		}
	}

	/**
	 * Results other than resultType 200 are ignored, so a failed request never raises the time
	 * dialog.
	 */
	private ResultCallback serverTimeListener = new ResultCallback() {

		@Override
		public void onResult(ApiResult result) {
			if (result.resultType == 200) {
				handleServerTime(result.timestamp);
			}

		}
	};



	/**
	 * Sends the driver's current latitude and longitude as strings, plus the pos value, order id
	 * and customer mobile; the callback is null, so the reply is discarded. It runs on the app
	 * executor, started from callCustomer.
	 */
	private void reportLocation() {

		ApiDispatcher
				.getInstance()
				.call(
						null,
						app.appConfig,
						ApiParams.buildOrderPosMobileParams(
								app.getAppState().partner.mToken,
								order.order_id,//订单id
								app.getAppState().getDriverGeo().mLatitude + "",
								app.getAppState().getDriverGeo().mLongitude + "",
								app.getAppState().getDriverGeo().pos,
                                order.user_mobile));

	}

	/**
	 * The value is in seconds, as showTimeErrorDialog multiplies it by 1000. The dialog is not
	 * built here; the message is posted to timeHandler so the dialog is built on that handler's
	 * thread.
	 */
	public void handleServerTime(long serverTimeSeconds) {

		Message m = new Message();
		// 判断时间是否正常
		if (!TimeUtil.isRecent(serverTimeSeconds)) {

			// Must match the case in timeHandler; the boxed Long in obj is unboxed again in
			// showTimeErrorDialog.
			m.what = 3001;
			m.obj = serverTimeSeconds;
			timeHandler.sendMessage(m);
		}

	}

	/**
	 * Created while the activity is being constructed, so it is bound to that thread's looper and
	 * its messages run there.
	 */
	public Handler timeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 3001:
				showTimeErrorDialog(msg);
				break;
			}
		}

	};

	protected void showTimeErrorDialog(Message msg) {
		long serverTime = (Long) msg.obj;

		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
		// Seconds times 1000 gives the milliseconds Date expects, formatted in the device's
		// default time zone.
		String serverTimeStr = dateformat.format(new Date(serverTime * 1000));

		Dialog aboutDialog = new AlertDialog.Builder(this)
				.setTitle("手机时间错误，无法报单")
				.setMessage(
						"当前正确时间为" + serverTimeStr
								+ "，请访问“设定”→“日期和时间”选择自动日期和时间")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// If starting the settings screen throws, finish is skipped and the
						// exception is only printed.
						try {
							sendBroadcast(new Intent("time_error"));
							Intent intent = new Intent(
									Settings.ACTION_DATE_SETTINGS);
							context.startActivity(intent);
							finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
				}).setCancelable(false).create();

		// The dialog is built but not shown once the activity is finishing.
		if (isFinishing())
			return;

		aboutDialog.show();

	}

	/**
	 * Needs the layout to be set first. Each button is wired only if its view is in the layout.
	 * Tapping chat dials the first group admin when groupAdmin is non-null; otherwise, in the
	 * branch without a chat group, it dials user_mobile. The name label shows user_name, or
	 * user_mobile when the name is empty.
	 */
	public void initViews() {
	    View chat=findViewById(R.id.id_img_chat);
	    if(chat!=null) {
            if(order==null) {
                Toast.makeText(context, "获取订单失败", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            if (!TextUtils.isEmpty(order.mChatGroup)) {
                // 群助
                chat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<CEDJOrder.GroupInfo> groupAdmin = order.groupAdmin;
                        if (groupAdmin != null) {
                            // Only the admin at index 0 is dialed.
                            ApiParams.showDialPrompt(context, groupAdmin.get(0).mobile);
                        }
                    }
                });
            } else {
                // 第一电话
                chat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<CEDJOrder.GroupInfo> groupAdmin = order.groupAdmin;
                        if (groupAdmin != null) {
                            ApiParams.showDialPrompt(context, groupAdmin.get(0).mobile);
                        } else {
                            ApiParams.showDialPrompt(context, order.user_mobile);
                        }
                    }
                });

            }
        }

		TextView nameTextView = (TextView) findViewById(R.id.id_txt_name);
		ArrayList<CEDJOrder.GroupInfo> groupAdmin = order.groupAdmin;
		if (groupAdmin != null) {
			groupAdmin.size();
		}

		if (!TextUtils.isEmpty(order.user_name)) {
			nameTextView.setText(order.user_name);
		} else {
			nameTextView.setText(order.user_mobile);
		}
		ImageView imageView = (ImageView) findViewById(R.id.id_img_customer);
		// 状态
		statusView = (TextView) findViewById(R.id.id_txt_status);
		//phone
		View call = findViewById(R.id.id_img_call);
		if(call!=null)
		call.setOnClickListener(v -> callCustomer(v));
        //remark
		View remark = findViewById(R.id.id_bt_remark);
		if(remark!=null) {
            remark.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (remarkLoaded) {
                        showDiscountDialog();
                    } else {
                        Toast.makeText(context, "备注加载中，请稍候", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
	}

	/**
	 * Does nothing unless the layout has the driving-close container. The close icon opens
	 * OrderDetailAct for this order, passing order_id as a string and tag false, then finishes
	 * this screen.
	 */
	public void showOrderStatus(String status) {
		View reportLayout = findViewById(R.id.id_lyt_driving_close);
		if (reportLayout!=null) {
			findViewById(R.id.id_img_warning).setVisibility(View.GONE);

			TextView statusView = (TextView) findViewById(R.id.id_txt_driving_close);
			statusView.setText(status);
			statusView.setVisibility(View.VISIBLE);

			ImageView closeView = (ImageView) findViewById(R.id.id_img_close);
			closeView.setImageResource(R.drawable.btn_detail_close);
			closeView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, OrderDetailAct.class);
					intent.putExtra("order_id", order.order_id + "");
					intent.putExtra("tag", false);
					startActivity(intent);
					finish();
				}

			});

		}
	}

	/**
	 * Same view setup as showOrderStatus, except the close icon first asks for confirmation; only
	 * the positive button navigates and finishes.
	 */
	public void showLeaveWarning(String status, boolean isWorking) {
		View reportLayout = findViewById(R.id.id_lyt_driving_close);
		if (reportLayout!=null) {
			findViewById(R.id.id_img_warning).setVisibility(View.GONE);

			TextView statusView = (TextView) findViewById(R.id.id_txt_driving_close);
			statusView.setText(status);
			statusView.setVisibility(View.VISIBLE);

			ImageView closeView = (ImageView) findViewById(R.id.id_img_close);
			closeView.setImageResource(R.drawable.btn_detail_close);
			closeView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					builder.setTitle("提示");
					builder.setMessage("确认要离开打表界面？离开后请尽快返回，以免影响里程及计费。");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(context,
											OrderDetailAct.class);
									intent.putExtra("order_id",
											order.order_id + "");
									intent.putExtra("tag", false);
									startActivity(intent);
									finish();
								}
							});
					builder.setNeutralButton("取消", null);

					// The confirmation is not shown while the activity is finishing.
					if (isFinishing())
						return;

					builder.create().show();
				}
			});

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The flag keeps the screen on while this window is visible, whatever the wake lock state.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		context = this;
		app = (MainApp) getApplication();
		orderManager = new UnreportedOrderStore(this);
		String orderIdStr = SelfReportPrefs.getDrivingOrderId(context);
		if (TextUtils.isEmpty(orderIdStr)) {
			Toast.makeText(context, "获取订单失败", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// A non-numeric id string throws NumberFormatException, which is not caught here.
		int orderId = Integer.valueOf(orderIdStr);
		// The order is looked up by the partner's ID together with the order id.
		order = orderManager.getOrder(app.getAppState().partner.mID, orderId);
		if (order == null) {
			Toast.makeText(context, "获取订单失败", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		app.appState.executor.execute(loadOrderTask);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		releaseScreenLock();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume; acquireScreenLock's null checks keep it from creating a second
		// keyguard lock or taking the wake lock twice.
		acquireScreenLock();
	}
    //打电话
	private void callCustomer(View mobile) {
		if (order.is_invalid_mobile) {
			new AlertDialog.Builder(context).setMessage(order.user_mobile)
					.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();
		} else {
			ApiParams.dialPhone(context, order.user_mobile);
			app.appState.executor.execute(() -> reportLocation());
		}
	}

	/**
	 * The keyguard is re-enabled only when input is not currently restricted. The wake lock is
	 * released only if it is held, then nulled so the next acquireScreenLock creates a fresh one.
	 */
	private void releaseScreenLock() {
		if (keyguardLock != null) {
			KeyguardManager keyguardMgr = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
			if (!keyguardMgr.inKeyguardRestrictedInputMode()) {
				keyguardLock.reenableKeyguard();
			}
		}
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	/**
	 * The dialog is always constructed but only shown when discountdesc is non-empty and the
	 * activity is not finishing.
	 */
	public void showDiscountDialog(){
        Dialog dialog = new HtmlNoticeDialog(context, R.style.chatting_dialog_style, order.discountdesc);
        dialog.setCancelable(false);
        if (!TextUtils.isEmpty(order.discountdesc) && !isFinishing()) {
            dialog.show();
        }
    }
}
