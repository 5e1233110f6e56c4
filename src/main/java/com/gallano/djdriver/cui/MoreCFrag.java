/*
 * Builds the driver's "more" page, which shows the account summary, balance, grade, contact
 * details and a list of server-supplied menu rows; each fixed row opens an activity or starts an
 * action. requestDriverInfo runs the partner-config call on the shared executor. Its reply reaches
 * responseListener, which copies fields into the shared app state and then posts refreshUi to the
 * UI thread. Every view that refreshUi touches is bound in onViewCreated, so a reply must not be
 * drawn before that. Background work such as the error-log upload and the update check reports
 * back through the handler's message codes. Most navigation helpers write values onto the shared
 * MainApp, its appState and the static FragAct.pageIndex just before starting the target activity.
 */
package com.gallano.djdriver.cui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetia.taxi.core.ApiDispatcher;
import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.ServerUrls;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gartetia.taxi.core.djentity.TipLink;
import com.gallano.djdriver.entity.KeywordLibrary;
import com.gallano.djdriver.R;
import com.gallano.djdriver.activity.AccountCenter;
import com.gallano.djdriver.activity.AnnouncementListAct;
import com.gallano.djdriver.activity.DriverRenZhengAct;
import com.gallano.djdriver.activity.DriverSchoolAct;
import com.gallano.djdriver.activity.HealthClockingAct;
import com.gallano.djdriver.activity.Login;
import com.gallano.djdriver.activity.MakeOrder;
import com.gallano.djdriver.activity.ModifyPsd;
import com.gallano.djdriver.activity.PayCodeUploadAct;
import com.gallano.djdriver.activity.PushScope;
import com.gallano.djdriver.activity.ShowImgAct;
import com.gallano.djdriver.activity.TopUpAct;
import com.gallano.djdriver.app.AppConsts;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.entity.ApiParams;
import com.gallano.djdriver.entity.TimeHolder;
import com.gallano.djdriver.selfcheck.ViewStateHelper;
import com.gallano.djdriver.util.ConfigPrefs;
import com.gallano.djdriver.util.HttpUtils;
import com.gallano.djdriver.util.NumberFormatter;
import com.gallano.djdriver.util.ProtocolHelper;
import com.gallano.djdriver.util.UrlHelper;
import com.gallano.djdriver.hongbao.DriverWorkCardAct;
import com.gallano.djdriver.service.BroadcastListenerService;
import com.cf.update.UpdateChecker;
import com.cf.update.UpdateInfo;
import com.cf.update.UpdateListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreCFrag extends Fragment {
	private MainApp app;
	private final String tag = this.getClass().getSimpleName();
	private Context context;
	protected MReceiver receiver;
	protected IntentFilter filter;
	private TextView balanceView;
	private TextView scoreView;
	private TextView titleView;
	private View walletView;
	private View miniProgramView;
	private View promoView;
	private View payCodeView;
	private View authView;
	private View schoolView;
	private TextView contactNameView;
	private TextView contactHintView;
	private TextView companyView;
	private TextView workTypeView;
	private boolean checkingUpdate = false;
	private boolean updateCancelled = false;
	/**
	 * Shared by the update check and the error-log upload. It is created in onViewCreated, so both
	 * click paths depend on the view already existing.
	 */
	private ProgressDialog progressDialog;
	private TextView homeButtonView;
	private View modeOnView;
	private View modeOffView;
	private ImageView avatarView;
	private TextView nameView;
	private TextView phoneView;
	private DisplayImageOptions imageOptions;
	private LinearLayout backgroundLayout;
	/**
	 * Holds one inflated row per TipLink in menus. renderMenus clears and rebuilds it on every
	 * refreshUi.
	 */
	public LinearLayout menuContainer;

	/**
	 * Replaced wholesale by each accepted config reply. When it is null or empty, renderMenus
	 * hides the container instead of adding rows.
	 */
	public List<TipLink> menus;

	/**
	 * One listener dispatches on the clicked view's id. Each id handled here must also be given
	 * this listener in onViewCreated, or its branch is never reached.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.check_update) {
				checkUpdate();
			} else if (view.getId() == R.id.im_avatar) {
				// The avatar URL is wrapped in a one-element JSON array, and that array's text is
				// passed as the "img" extra to ShowImgAct.
				JSONArray imgArray = new JSONArray();
				imgArray.put(app.appState.partner.mAvatar);
				Intent intent = new Intent(context, ShowImgAct.class);
				if (!TextUtils.isEmpty(imgArray.toString())) {
					intent.putExtra("img", imgArray.toString());
					context.startActivity(intent);
				}
			}else if (view.getId() == R.id.mini_program_view) {
				openMiniProgram();
			}  else if (view.getId() == R.id.djf_card_view) {
				startActivity(new Intent(context, DriverWorkCardAct.class));
			} else if (view.getId() == R.id.health_clocking) {
				openHealthClocking();
			} else if (view.getId() == R.id.home_button) {
				// The safe-arrival request goes through the executor with the driver's token and
				// current coordinates. Its reply lands in responseListener like the config call,
				// so a 519 result ends up as a toast.
				app.appState.executor.execute(new Runnable() {
					@Override
					public void run() {
						ApiDispatcher.getInstance().safeBack(responseListener, app.appConfig, ApiParams.buildLatLngParams(app.getAppState().partner.mToken, app.getAppState().getDriverGeo().mLatitude, app.getAppState().getDriverGeo().mLongitude));
					}});
			} else if (view.getId() == R.id.order) {
				openMakeOrder();
			} else if (view.getId() == R.id.more_homepage) {
				Intent intent = new Intent(context, AccountCenter.class);
				intent.putExtra("djf", true);
				context.startActivity(intent);
			} else if (view.getId() == R.id.price_switch) {
				startActivity(new Intent(context, PriceSwitchActivity.class));
			} else if (view.getId() == R.id.logout) {
				confirmLogout();
			} else if (view.getId() == R.id.driver_school) {
				startActivity(new Intent(context, DriverSchoolAct.class));
			} else if (view.getId() == R.id.driver_school_view) {
				uploadErrorLog();
			} else if (view.getId() == R.id.auth_view) {
				startActivity(new Intent(context, DriverRenZhengAct.class));
			}
			else if (view.getId() == R.id.paycode_view) {
				startActivity(new Intent(context, PayCodeUploadAct.class));

			} else if (view.getId() == R.id.modify_pwd) {
				openModifyPassword();
			} else if (view.getId() == R.id.about_us) {
				openAboutUs();
			} else if (view.getId() == R.id.service_agreement) {
				openServiceAgreement();
			} else if (view.getId() == R.id.push_scope) {
				openPushScope();
			} else if (view.getId() == R.id.call_contact) {
				callContact();
			} else if (view.getId() == R.id.call_service) {
				callService();
			} else if (view.getId() == R.id.top_up) {
				openTopUp();
			} else if (view.getId() == R.id.check_updates) {
				showComingSoon();
			} else if (view.getId() == R.id.service_guide) {
				openServiceGuide();
			} else if (view.getId() == R.id.announcements) {
				openAnnouncements();
			} else if (view.getId() == R.id.message_notice) {
				openNotice();
			} else if (view.getId() == R.id.income_records) {
				openIncomeRecords();
			} else if (view.getId() == R.id.account_withdraw) {
				openAccountWithdraw();
			} else if (view.getId() == R.id.register_report) {
				setPendingFlag();
			} else if (view.getId() == R.id.mode_on) {
				// The background is switched and pendingCount is written before refreshTask is
				// queued. The task reads pendingCount only when it runs, so it reports 1 here and
				// 0 for mode_off.
				backgroundLayout.setBackgroundResource(R.drawable.back_mode_on);
				app.appState.pendingCount = 1;
				app.appState.executor.execute(refreshTask);
			} else if (view.getId() == R.id.mode_off) {
				backgroundLayout.setBackgroundResource(R.drawable.back_mode_off);
				app.appState.pendingCount = 0;
				app.appState.executor.execute(refreshTask);

			} else if (view.getId() == R.id.driver_safe_report) {
				doNothing();
			}

		}
	};


	/**
	 * Handles only "logout_user_action", as filtered in onViewCreated. An EventCode of 200 runs
	 * the full local logout; any other code only shows the broadcast's "mEventMsg" text.
	 */
	public class MReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("logout_user_action".equals(action))//退出接收
			{
				// A missing EventCode reads as 0, which takes the toast branch instead of logging
				// out.
				int code = intent.getIntExtra("EventCode", 0);
				if (code == 200)
				{
					logout();
				} else {
					if (!getActivity().isFinishing()) {
						Toast.makeText(getActivity(), intent.getStringExtra("mEventMsg"), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	/**
	 * Shared by the partner-config and safe-arrival calls. Only two result codes are acted on, and
	 * any other result is ignored.
	 */
	ResultCallback responseListener = new ResultCallback() {

		@Override
		public void onResult(ApiResult result) {
			if (result.resultCode == 424) {
				// The payload is cast to CEDJDataBox only when resultCode is 424 and resultType is
				// 200. The fields below are then copied into the shared app state before the UI is
				// redrawn from it.
				if (result.resultType == 200) {
					CEDJDataBox config = (CEDJDataBox) result.payload;
					app.getAppState().partnerConfig.mShangjia_baifang = config.mPartnerConfig.mShangjia_baifang;
					app.getAppState().partnerConfig.driver_id = config.mPartnerConfig.driver_id;

					app.getAppState().setMoney(context, config.mPartnerConfig.mMoney);
					app.getAppState().accuracy = config.mPartnerConfig.tixian_money;
					app.appState.djf = config.mPartnerConfig.djf;
					app.getAppState().partner.grade_name = config.mPartnerConfig.grade_name;
					menus = config.mPartnerConfig.more_meuns;
					// When the reply has no contact, the previous department name, hotline and
					// support phone stay in the state unchanged.
					if (config.mPartnerConfig.contact != null) {
						app.appState.departmentName = config.mPartnerConfig.contact.name;
						app.appState.serviceHotline = config.mPartnerConfig.contact.time;
						app.appState.supportPhone = config.mPartnerConfig.contact.phone;
					}
					app.appState.partner.mAvatar = config.mPartnerConfig.avatar;
					// If the fragment is detached, the state is still updated but nothing is
					// redrawn. The next onResume or visibility change requests the config again.
					if(getActivity()!=null)
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							refreshUi();
						}
					});
				}
			}else if(result.resultCode == 519){
					// A 519 result forwards its message as what 1, so the handler shows the toast
					// on the main thread.
					Message message = new Message();
					message.obj = result.message;
					message.what = 1;
					handler.sendMessage(message);
				}
		}
	};

	/**
	 * Writes the withdraw label, the sound flag, locationMode 1 and the cash URL onto the shared
	 * state, then opens AccountCenter. Unlike the more_homepage row, it passes no "djf" extra.
	 */
	private void openAccountWithdraw() {

		app.getAppState().pushContent = "账户提现";
		app.getAppState().isSoundEnabled = true;
		app.locationMode = 1;

		app.getAppState().pushTitle = AppConsts.cashUrl;
		Intent intent = new Intent(context, AccountCenter.class);
		context.startActivity(intent);
	}

	private void openIncomeRecords() {
		// The static page index must be set before startActivity so that it is already in place
		// when FragAct is created; this path uses index 4.
		FragAct.pageIndex = 4;
		Intent intent = new Intent(context, FragAct.class);
		context.startActivity(intent);
	}

	private void openServiceGuide() {
		// Sets locationEnabled to true, the page label and a URL under mainSiteUrl on the app
		// object, then opens FragAct with page index 1.
		app.locationEnabled = true;
		app.deviceInfo = "服务指南";
		app.lastAddress = ServerUrls.mainSiteUrl + "/static/protocol/service_driver.htm";
		Intent intent = new Intent(context, FragAct.class);
		FragAct.pageIndex = 1;
		context.startActivity(intent);
	}

	/**
	 * openMiniProgram dereferences mShangjia_baifang without a null check. Hiding the row whenever
	 * it is null keeps that click unreachable in that case.
	 */
	private void updateMiniProgramVisibility() {
		if (app.getAppState().getPartnerConfig().mShangjia_baifang != null) {
			miniProgramView.setVisibility(View.VISIBLE);
		} else {
			miniProgramView.setVisibility(View.GONE);
		}
	}

	private void bindNameViews(View parent) {
		nameView = (TextView) parent.findViewById(R.id.name);
		phoneView = (TextView) parent.findViewById(R.id.phone);
	}

	/**
	 * Six grade icons, indexed by grade minus 1.
	 */
	private int[] levelIcons = new int[] { R.drawable.ic_level1, R.drawable.ic_level2, R.drawable.ic_level3, R.drawable.ic_level4, R.drawable.ic_level5,
			R.drawable.ic_level6, };

	/**
	 * A grade above the array length is clamped, so grade 8 shows ic_level6. A grade of 0 or below
	 * clears any left drawable from the text view.
	 */
	private void setGradeIcon(TextView txtView, int rateGrade) {
		if (rateGrade > 0) {
			Resources res = getActivity().getResources();
			if (rateGrade > levelIcons.length) {
				rateGrade = levelIcons.length;
			}
			Drawable bitmap = res.getDrawable(levelIcons[rateGrade - 1]);
			// setCompoundDrawables draws using the drawable's own bounds. Without setBounds the
			// icon would have empty bounds and would not show.
			bitmap.setBounds(0, 0, bitmap.getMinimumWidth(), bitmap.getMinimumHeight());
			txtView.setCompoundDrawables(bitmap, null, null, null);
		} else {
			txtView.setCompoundDrawables(null, null, null, null);
		}
	}

	private void renderMenus() {
		menuContainer.removeAllViews();

		if (menus != null && menus.size() > 0) {
			for (int i = 0; i < menus.size(); i++) {
				// 创建菜单项视图
				View cusListLabel = LayoutInflater.from(context).inflate(R.layout.label_more_menu_item, null);
				// Declared final so that each row's lambda captures its own TipLink and not the
				// loop variable.
				final TipLink tipItem = menus.get(i);
				RelativeLayout menuLayout = (RelativeLayout) cusListLabel.findViewById(R.id.menu_layout);
				TextView titleView = (TextView) cusListLabel.findViewById(R.id.title);
				TextView tipView = (TextView) cusListLabel.findViewById(R.id.tip);

				titleView.setText(tipItem.title);
				tipView.setText(tipItem.tip);

				menuLayout.setOnClickListener(view -> onMenuClick(tipItem, view));
				menuContainer.addView(cusListLabel);
			}
		} else {
			// Only this branch changes the container's visibility.
			menuContainer.setVisibility(View.GONE);
		}
	}

	private void onMenuClick(TipLink tipItem, View view) {
		openMenuItem(tipItem);
	}

	// 获取司机配置信息
	private void requestDriverInfo() {
		app.appState.executor.execute(new Runnable() {

			@Override
			public void run() {
				ApiDispatcher.getInstance().partnerConfig(responseListener, app.appConfig,
						ApiParams.buildPromotionParams(app.getAppState().partner.mToken, app.getAppState().getPartnerConfig().mPromotionVersion));
			}
		});

	}

	private void logout() {
		// Marks the driver OFFLINE, turns off auto-login and broadcasts "login_out_action". It
		// then clears the notification (by deleting channel "0" on Android O and later, or by
		// cancelling the notification whose id is the app_name string id on older versions),
		// finishes the host, opens Login and cancels the alarm.
		app.getAppState().setDriverStatus(context, tag, "OFFLINE");
		SharedPreferences sp = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
		// commit writes synchronously, so the auto-login flag is saved before the host activity is
		// finished below.
		sp.edit().putBoolean("is_auto_login", false).commit();
		ApiParams.sendBroadcastAction(context, "login_out_action");
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			notificationManager.deleteNotificationChannel("0");
		}else {
			notificationManager.cancel(com.gallano.djdriver.R.string.app_name);
		}
		((Main4Act) context).finish();
		Intent intent1 = new Intent(context, Login.class);
		context.startActivity(intent1);
		app.cancelAlarm();
	}

	/**
	 * Called on the UI thread after each accepted config reply. It reads the shared state only, so
	 * it shows whatever the latest reply and the defaults left there.
	 */
	private void refreshUi() {
		updateMiniProgramVisibility();
		// walletView is the service_agreement row. It is hidden for appType 2 or when no protocol
		// URL exists for the driver's mobile, which is the URL openServiceAgreement would load.
		if(MainApp.appType==2 || TextUtils.isEmpty(ProtocolHelper.getProtocol(context, app.appState.partner.mMobile))){
			walletView.setVisibility(View.GONE);
		}else{
			walletView.setVisibility(View.VISIBLE);
		}
		if(MainApp.appType==2){
			promoView.setVisibility(View.GONE);
		}
		renderMenus();
		// The text has the form "<balance>元(可提<withdrawable>元)", with both amounts passed through
		// NumberFormatter.formatPrice.
		balanceView.setText(NumberFormatter.formatPrice(app.appState.getMoney()) + "元" + "(可提" + NumberFormatter.formatPrice(app.appState.accuracy) + "元" + ")");

		companyView.setText(app.appState.departmentName);
		contactNameView.setText(app.appState.serviceHotline);
		if (!TextUtils.isEmpty(app.getAppState().partner.work_type)) {
			workTypeView.setText(app.getAppState().partner.work_type);
		}

		if (app.getAppState().isConnected) {
			schoolView.setVisibility(View.VISIBLE);
		} else {
			schoolView.setVisibility(View.GONE);
		}

		if (app.getAppState().isWaiting) {
			authView.setVisibility(View.VISIBLE);
		} else {
			authView.setVisibility(View.GONE);
		}

		// Shows the name and driver_id separated by two spaces; the grade icon is then added to
		// the left of this same text view.
		nameView.setText(app.getAppState().partner.mName + "  " + app.getAppState().partnerConfig.driver_id);
		setGradeIcon(nameView, app.getAppState().partner.grade);
		String phone = "";
		try {
			String mobile = app.getAppState().partner.mMobile;
			// Keeps the first 3 and the last digits from index 7 on, so an 11-digit number shows
			// as its first 3 digits, "****" and its last 4. A null number or one shorter than 7
			// characters throws, the catch logs it, and an empty string is shown.
			phone = mobile.substring(0, 3) + "****" + mobile.substring(7);
		} catch (Exception e) {
			e.printStackTrace();
		}
		phoneView.setText(phone);

		scoreView.setText(app.appState.djf + "分");
		ImageLoader.getInstance().displayImage(app.appState.partner.mAvatar, avatarView, imageOptions);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Both references are taken once here, while getActivity is non-null. Later callbacks use
		// these fields even if the fragment is detached.
		context = getActivity();
		app = (MainApp) getActivity().getApplication();
		// The default icon is shown both when loading fails and when the avatar URL is empty.
		// Images are cached in memory and on disk.
		imageOptions = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.default_icon).cacheInMemory(true).cacheOnDisk(true)
				.showImageForEmptyUri(R.drawable.default_icon).build();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.activity_more, container, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onViewCreated on the same host activity.
		getActivity().unregisterReceiver(receiver);
	}

	@Override
	public void onResume() {

		super.onResume();

		// setUserVisibleHint uses the same tab check, so the config is refreshed from either entry
		// point only while the more tab is selected.
		if (Main4Act.selectedTab == Main4Act.TAB_ENUM.TAB_MORE.ordinal()) {
			requestDriverInfo();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ViewStateHelper.showActionCodeButton(getActivity(), view, "更多", 1);

		avatarView = (ImageView) view.findViewById(R.id.im_avatar);
		avatarView.setOnClickListener(clickListener);

		homeButtonView = (TextView) view.findViewById(R.id.home_button);
		// The home button is always made visible with fixed text. Its click sends the safe-arrival
		// request.
		homeButtonView.setVisibility(View.VISIBLE);
		homeButtonView.setText("平安到家");
		homeButtonView.setOnClickListener(clickListener);
		view.findViewById(R.id.djf_card_view).setOnClickListener(clickListener);


		miniProgramView = view.findViewById(R.id.mini_program_view);
		miniProgramView.setOnClickListener(clickListener);


		view.findViewById(R.id.hongbao).setOnClickListener(clickListener);
		payCodeView=view.findViewById(R.id.paycode_view);
		payCodeView.setOnClickListener(clickListener);
		authView=view.findViewById(R.id.auth_view);
		authView.setOnClickListener(clickListener);
		view.findViewById(R.id.driver_school).setOnClickListener(clickListener);
		view.findViewById(R.id.more_homepage).setOnClickListener(clickListener);
		view.findViewById(R.id.cancel_view).setVisibility(View.GONE);
		view.findViewById(R.id.driver_school_view).setOnClickListener(clickListener);
		view.findViewById(R.id.check_update).setOnClickListener(clickListener);
		view.findViewById(R.id.price_switch).setOnClickListener(clickListener);
		view.findViewById(R.id.check_updates).setOnClickListener(clickListener);
		view.findViewById(R.id.modify_pwd).setOnClickListener(clickListener);
		view.findViewById(R.id.about_us).setOnClickListener(clickListener);
		view.findViewById(R.id.service_agreement).setOnClickListener(clickListener);
		view.findViewById(R.id.push_scope).setOnClickListener(clickListener);
		view.findViewById(R.id.call_contact).setOnClickListener(clickListener);
		view.findViewById(R.id.call_service).setOnClickListener(clickListener);
		view.findViewById(R.id.register_report).setOnClickListener(clickListener);
		view.findViewById(R.id.order).setOnClickListener(clickListener);
		view.findViewById(R.id.health_clocking).setOnClickListener(clickListener);
		view.findViewById(R.id.service_guide).setOnClickListener(clickListener);
		view.findViewById(R.id.message_notice).setOnClickListener(clickListener);
		view.findViewById(R.id.driver_safe_report).setOnClickListener(clickListener);
		view.findViewById(R.id.announcements).setOnClickListener(clickListener);
		view.findViewById(R.id.top_up).setOnClickListener(clickListener);
		view.findViewById(R.id.account_withdraw).setOnClickListener(clickListener);
		view.findViewById(R.id.income_records).setOnClickListener(clickListener);
		view.findViewById(R.id.logout).setOnClickListener(clickListener);
		titleView = ((TextView) view.findViewById(R.id.top_title));
		balanceView = (TextView) view.findViewById(R.id.balance);
		scoreView = (TextView) view.findViewById(R.id.score);

		menuContainer = (LinearLayout) view.findViewById(R.id.menu_container);

		// The dialog can be cancelled; cancelling it only sets updateCancelled.
		progressDialog = new ProgressDialog(context);
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {


			@Override
			public void onCancel(DialogInterface dialog) {
				updateCancelled = true;
			}
		});
		contactHintView = (TextView) view.findViewById(R.id.contact_hint);
		contactHintView.setText("其它联系当地司管");
		contactNameView = (TextView) view.findViewById(R.id.contact_name);
		// Shows the hotline already in the shared state until the first config reply arrives and
		// refreshUi replaces it.
		contactNameView.setText(app.appState.serviceHotline);
		// These two fields point at the service_agreement and order rows. refreshUi toggles their
		// visibility by appType and protocol availability.
		walletView=view.findViewById(R.id.service_agreement);
		promoView = view.findViewById(R.id.order);
		bindNameViews(view);
		backgroundLayout = (LinearLayout) view.findViewById(R.id.background_layout);
		// For appType 2 the whole background layout is hidden, and refreshUi also hides the wallet
		// and promo rows.
		if(MainApp.appType == 2){
			backgroundLayout.setVisibility(View.GONE);
		}
		modeOnView = view.findViewById(R.id.mode_on);
		modeOffView = view.findViewById(R.id.mode_off);
		modeOnView.setOnClickListener(clickListener);
		modeOffView.setOnClickListener(clickListener);
		workTypeView = (TextView) view.findViewById(R.id.work_type);
		schoolView=view.findViewById(R.id.driver_school_view);

		companyView = (TextView) view.findViewById(R.id.company);
		// A new receiver is created each time the view is created, and the filter accepts only the
		// logout action.
		receiver = new MReceiver();

		filter = new IntentFilter();
		filter.addAction("logout_user_action");
		// Registered on the host activity, so the receiver outlives this fragment's view until
		// onDestroy; only this app's own broadcasts reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(receiver, filter, KeywordLibrary.RECEIVER_PERMISSION, null);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser) // 相当于Fragment的onResume
		{
			// Visibility alone is not enough; the config is also requested only while the more tab
			// is the selected one.
			if (Main4Act.selectedTab == Main4Act.TAB_ENUM.TAB_MORE.ordinal()) {
				requestDriverInfo();
			}
		}
	}

	protected void openAboutUs() {
		// Sets locationEnabled to false and locationMode to 1, along with the label and the
		// about-page URL, then opens FragAct with page index 1.
		app.deviceInfo = "关于我们";
		app.locationEnabled = false;
		app.lastAddress = ServerUrls.mainSiteUrl + "/static/about.php";
		app.locationMode = 1;
		Intent intent = new Intent(context, FragAct.class);
		FragAct.pageIndex = 1;
		context.startActivity(intent);
	}

	protected void openTopUp() {
		// Writes the top-up label, the sound flag and the pay URL onto the shared state, then
		// opens TopUpAct. FragAct.pageIndex is also set to 1 on this path.
		app.appState.pushContent = "充值";
		app.appState.isSoundEnabled = true;
		app.appState.pushTitle = AppConsts.payUrl;
		Intent intent = new Intent(context, TopUpAct.class);
		FragAct.pageIndex = 1;
		context.startActivity(intent);
	}

	private void openAnnouncements() {
		Intent intent = new Intent(context, AnnouncementListAct.class);

		context.startActivity(intent);
	}

	private void openNotice() {
		app.locationEnabled = true;
		app.deviceInfo = "公告";
		// Casts the context to Main4Act to reach its app for the base URL, so the same host-type
		// precondition as logout applies.
		app.lastAddress = UrlHelper.getBaseUrl(((Main4Act) this.context).app);
		Intent intent = new Intent(context, FragAct.class);
		FragAct.pageIndex = 1;
		context.startActivity(intent);
	}

	/**
	 * Only sets isSmsSent on the shared state; it makes no network call and no UI change.
	 */
	protected void setPendingFlag() {
		app.appState.isSmsSent = true;
	}

	protected void confirmLogout() {
		// Confirming does not log out directly. It starts BroadcastListenerService with a
		// "login_out" extra, while the local logout happens only when MReceiver gets a
		// logout_user_action with EventCode 200.
		new AlertDialog.Builder(context).setTitle("提示").setMessage("确定要退出登录？").setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intentBroadcast = new Intent(context, BroadcastListenerService.class);
				intentBroadcast.putExtra("login_out", "");
				// From Android O, an app in the background may not start a background service, so
				// startForegroundService is used there.
				if (android.os.Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
					context.startForegroundService(intentBroadcast);
				} else {
					context.startService(intentBroadcast);
				}
			}
		}).setNeutralButton("取消", null).show();

	}

	protected void callContact() {
		// Dials the support phone taken from the last config reply. callService below uses the
		// number stored in ConfigPrefs instead.
		ApiParams.showDialPrompt(context, app.appState.supportPhone);

	}

	protected void callService() {
		ApiParams.showDialPrompt(context, ConfigPrefs.getCallPhone(context));

	}

	protected void openMakeOrder() {
		Intent intent = new Intent(context, MakeOrder.class);
		context.startActivity(intent);
	}

	private void openPushScope() {
		Intent intent = new Intent(context, PushScope.class);
		context.startActivity(intent);
	}

	/**
	 * Used by the check_updates row. Both buttons only close the dialog.
	 */
	protected void showComingSoon() {
		new AlertDialog.Builder(context).setTitle("提示").setMessage("敬请期待").setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setNeutralButton("取消", null).show();

	}

	protected void openModifyPassword() {
		startActivity(new Intent(context, ModifyPsd.class));
		// The slide animation must be set right after startActivity for it to apply to this
		// transition.
		getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	protected void checkUpdate() {
		// Resets the cancel flag and shows the progress dialog. The listener is set before the
		// check starts so that its result reaches updateListener.
		checkingUpdate = true;
		updateCancelled = false;
		progressDialog.setMessage("正在检查版本更新...");
		progressDialog.show();
		UpdateChecker.setUpdateListener(updateListener);
		UpdateChecker.checkUpdate(context, true, true);
	}

	UpdateListener updateListener = new UpdateListener() {

		@Override
		public void onUpdateResult(final int status, final UpdateInfo info) {
			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					handler.sendEmptyMessage(1500);
					if (status == 1) {
						Toast.makeText(context, info.message, Toast.LENGTH_SHORT).show();
					}
				}
			});

		}
	};


	/**
	 * Codes: 1500 ends the update check, 7 reports an upload success, 1 shows a server message,
	 * and 8 reports an upload failure. Messages come from worker threads and callbacks and are
	 * handled on the thread that created this handler.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1500:// 更新检查结束
					// Dismissing is skipped once the fragment is detached.
					if (progressDialog != null  && getActivity() != null) {
						progressDialog.dismiss();
					}
					break;
				case 7:// 上传成功提示
					// Case 7 is skipped when getActivity() returns null because the fragment
					// was detached before the upload finished.
					if (getActivity() == null) {
						break;
					}
					Toast.makeText(getActivity(), msg.obj + "", Toast.LENGTH_SHORT).show();
					if (!getActivity().isFinishing()) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
					}
					break;
				case 1:// 服务器消息提示
					if (getActivity() != null && !getActivity().isFinishing()) {
						Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
					}
					break;
				case 8:// 上传失败
					// On failure the dialog is dismissed first, without checking the activity. The
					// toast then appends the server's error text, or nothing if it was never read.
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					if (getActivity() != null && !getActivity().isFinishing()) {
						Toast.makeText(getActivity(), "上传失败，" + msg.obj, Toast.LENGTH_SHORT).show();
					}
					break;
			}
			// Every code falls through to the base implementation after its own handling.
			super.handleMessage(msg);
		}
	};

	protected void openServiceAgreement() {
		app.deviceInfo = "服务协议";
		// The URL comes from ProtocolHelper for the driver's mobile. It is the same lookup
		// refreshUi uses to decide whether this row is shown.
		app.lastAddress = ProtocolHelper.getProtocol(context, app.appState.partner.mMobile);
		app.locationEnabled = false;
		app.locationMode = 1;
		Intent webIntent = new Intent(context, FragAct.class);
		FragAct.pageIndex = 1;
		context.startActivity(webIntent);
	}

	/**
	 * Shows the shared progress dialog, then posts to the upload endpoint on a plain thread. The
	 * outcome returns only through handler codes 7 and 8, which dismiss the dialog.
	 */
	private void uploadErrorLog() {

		progressDialog.show();

		// 后台线程上传错误日志
		new Thread(new Runnable() {

			@Override
			public void run() {
				int flag = 0;

				String uploadUrl = ServerUrls.uploadUrl + "?type=upload_imgs";
				HashMap<String, String> params = new HashMap<String, String>();
				HttpUtils.addClientHeaders(params, app.appConfig);
				params.put("uid", app.getAppState().partner.mToken);
				params.put("imgtype", "errorlog");

				String error = "";
				List<String> imagePaths = new ArrayList<>();

				// The helper returns HttpUtils.FAIL_MARKER on a transport failure. In that case
				// parsing is skipped and flag stays 0.
				String jsonData = HttpUtils.postDirectoryFiles(uploadUrl, params);
				if (!jsonData.equals(HttpUtils.FAIL_MARKER)) {
					try {
						JSONObject jsonObject = new JSONObject(jsonData);
						// error is read before code so the server's text is available to both the
						// success toast and the failure toast.
						error = jsonObject.getString("error");
						int code = jsonObject.getInt("code");
						// Only code 200 sets flag to 1 and sends what 7. Any other code leaves
						// flag at 0, and the check below sends what 8.
						if (code == 200) {

							flag = 1;
							Message msg = new Message();
							msg.what = 7;
							msg.obj = error;
							handler.sendMessage(msg);
						}
					} catch (JSONException e) {
						Message msg = new Message();
						msg.what = 8;
						msg.obj = error;
						handler.sendMessage(msg);

					}
				}
				// Reached with flag 0 for a transport failure, a non-200 code or a parse error.
				if (flag == 0) {

					Message msg = new Message();
					msg.what = 8;
					msg.obj = error;
					handler.sendMessage(msg);

				}
			}
		}).start();
	}

	private void openHealthClocking() {
		startActivity(new Intent(getActivity(), HealthClockingAct.class));
	}

	/**
	 * The click target for driver_safe_report; it does nothing.
	 */
	private void doNothing() {

	}

	private void openMenuItem(TipLink tipItem) {
		// A row with an empty URL only shows a toast. Otherwise the title, webFlag false and the
		// URL are written onto the shared state before WebViewCAct starts.
		if (TextUtils.isEmpty(tipItem.url)) {
			Toast.makeText(context, "暂无查看内容", Toast.LENGTH_SHORT).show();
			return;
		}

		app.getAppState().webTitle = tipItem.title;
		app.getAppState().webFlag = false;
		app.getAppState().webUrl = tipItem.url;

		Intent intent = new Intent(context, WebViewCAct.class);
		context.startActivity(intent);
	}

	private void openMiniProgram() {
		// All three launch values come from mShangjia_baifang in the last config reply. The row
		// that calls this is hidden by updateMiniProgramVisibility when that object is null.
		final String WX_APP_ID = app.getAppState().partnerConfig.mShangjia_baifang.appId;
		IWXAPI api = WXAPIFactory.createWXAPI(context , WX_APP_ID);

		WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
		req.userName = app.getAppState().partnerConfig.mShangjia_baifang.productId; // 填小程序原始id
		req.path = app.getAppState().partnerConfig.mShangjia_baifang.pagePath;        // 拉起小程序页面的可带参路径，不填默认拉起小程序首页
		req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 正式版
		api.sendReq(req);

	}

	// 上报司机状态
	private Runnable refreshTask = new Runnable() {

		@Override
		public void run() {
			// Passes a null callback, so the reply is not handled. The report carries the current
			// status, location, push registration ids, pendingCount and the "manual" marker, all
			// read when the task runs.
			ApiDispatcher.getInstance().partnerStatus(null, app.appConfig,
					ApiParams.buildDriverStatusParams(app.getAppState().partner.mToken, app.getAppState().getDriverStatus(), app.getAppState().getDriverGeo().mLatitude,
							app.getAppState().getDriverGeo().mLongitude,
							app.getAppState().getDriverGeo().mPositionName, app.getAppState().pushUserId,
							app.getAppState().pushChannelId, "bdy", app.getAppState().jpushRegId, app.getAppState().miPushRegId,
							app.getAppState().onlineTime, "arg1:" + app.city, app.getAppState().waitSeconds,
							app.getAppState().pendingCount, "manual", new TimeHolder(), app.getAppState().deviceRegId));
		}
	};
}
