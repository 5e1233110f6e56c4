/*
 * Runs the metering screen for a self-reported order. It loads the current driver's saved order
 * and fetches its price rule, then recomputes distance, out-of-city figures and fare from the
 * location points stored in SelfReportPrefs whenever a location broadcast arrives. A mid-way wait
 * swaps the app's location timer for a one-second tick that adds up waiting seconds in
 * preferences; ending the wait restarts location sampling. Arrival runs tryArrive, then
 * recordLocation, then a confirm or password dialog, then submitOrderData and arriveUploadTask,
 * whose reply opens SelfReportCostAct. Most shared state lives in SelfReportPrefs and
 * mainApp.appState, so the order of writes between handlers matters.
 */
package com.gallano.djdriver.report.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.gartetia.taxi.core.ApiDispatcher;
import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.djentity.CECostPrice;
import com.gartetia.taxi.core.djentity.CEDJBase.OrderType;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gartetia.taxi.core.djentity.DjPriceConfig;
import com.gartetia.taxi.core.entity.CEDistance;
import com.gallano.djdriver.R;
import com.gallano.djdriver.activity.MapNaviAct;
import com.gallano.djdriver.activity.NavigationAct;
import com.gallano.djdriver.activity.OrderDetailAct;
import com.gallano.djdriver.app.DriverAppData;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.entity.ApiParams;
import com.gallano.djdriver.entity.DriverGeo;
import com.gallano.djdriver.entity.LocationPoint;
import com.gallano.djdriver.entity.OrderInfo;
import com.gallano.djdriver.order.UnreportedOrderStore;
import com.gallano.djdriver.selfcheck.FareCalculator;
import com.gallano.djdriver.util.ChineseNumberUtil;
import com.gallano.djdriver.util.ConfigPrefs;
import com.gallano.djdriver.util.DistanceHelper;
import com.gallano.djdriver.util.MapAppFinder;
import com.gallano.djdriver.util.NumberFormatter;
import com.gallano.djdriver.util.PermissionUtil;
import com.gallano.djdriver.util.PointInPolygonChecker;
import com.gallano.djdriver.util.PrefsHelper;
import com.gallano.djdriver.util.SelfReportPrefs;
import com.gallano.djdriver.util.SoundPlayHelper;
import com.gallano.djdriver.util.TimeUtil;
import com.gallano.djdriver.util.TrackHelper;
import com.gallano.djdriver.widget.CustomSlideToUnlockView;
import com.gallano.djdriver.widget.MapSelectDialog;
import com.gallano.djdriver.widget.StyledDialog;
import com.gallano.djdriver.widget.VerifyCodeView;
import com.baidu.tts.sample.BaiDuPlayer;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One activity instance drives one order. currentOrder must be non-null before any view code runs,
 * and priceRule stays null until the price request answers.
 */
public class SelfReportDrivingAct extends SelfReportBaseAct {
	private final String logTag = getClass().getSimpleName();
	//============================常量
	private final int msgPriceLoaded = 2;
	private final int msgPriceFailed = 3;
	private final int msgSubmitFailed = 4;
	private final int msgSubmitOk = 5;
	/**
	 * Epoch seconds of the last recordLocation call. The confirm dialogs submit directly only
	 * while fewer than 60 seconds have passed since then.
	 */
	public long lastLocateTime;
	/**
	 * msgEditError and msgTrackError are the what codes resendListener posts; their values match
	 * cases 12 and 13 of arriveHandler.
	 */
	private final int msgEditDone = 11;
	private final int msgEditError = 12;
	private final int msgTrackError = 13;
	
	/**
	 * Scheduled on timer by initOrder. Each period it starts a fresh thread for mRealTrackTask, so
	 * the upload never runs on the Timer's own thread.
	 */
	RealTrackTask realTrackTask = new RealTrackTask();//轨迹上传
	
	/**
	 * Cancelled in openCostPage and by mRealTrackTask once self-reporting is off. A cancelled
	 * java.util.Timer cannot take new tasks.
	 */
	Timer timer = new Timer();
	private AlertDialog verifyDialog;
	private TextView distanceText, durationText,incomeLabel, priceText,
		elapsedText, waitMinutesText,stopwatchText,noticeText,contactPhoneText,contactText;
	private TextView navigateText,totalText,discountText;
	private ProgressDialog loadingDialog;
	private View pendingView,progressView,doneView;
	
	//==================订单数据 
	private DjPriceConfig priceRule;
	private OrderInfo currentOrder;
	private UnreportedOrderStore orderLoader;
	private Button  midwayButton;
	
	MainApp mainApp;
	private CustomSlideToUnlockView arriveSlider,continueSlider;
	private Context activityContext;
	DriverAppData appData;
	DrivingReceiver drivingReceiver;
	
	 private Gson gson;
	 /**
	  * Set by arriveHandler cases 4 and 5, so openCostPage and its finish() run at most once even
	  * when a retried submission answers again.
	  */
	 private boolean arriveHandled = false;//避免多次提交
	 private boolean flagUnused = false;
	 
	 /**
	  * Seconds added on top of the driving time stored in prefs. computeFee recalculates it from
	  * deltaFee, and it feeds travelSeconds and the cost time written in recordLocation.
	  */
	 long extraSeconds;
	 //============================显示计费相关内容
	 private TextView feeValueText, couponText,bonusText,unitText,hintText;
	 private LinearLayout bonusLayout,mapLayout,destLayout,destContainer,topPriceLayout;
	 private TextView topPriceText,statusText,destLabel,destText;
	 /**
	  * Cleared when a real-track request is sent and set again in onDistanceReply. Until a reply
	  * arrives, mRealTrackTask sends nothing, so at most one upload is in flight.
	  */
	 private boolean realTrackEnabled = true;
	 private TextView mapText;
	 private View refreshView;
	 
	 @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the permission request code is handled, by asking again for whatever is still
		// missing. Results from MapNaviAct (request 99) reach this method and are ignored.
		if(requestCode==PermissionUtil.requestCode){
			PermissionUtil.requestMissingPermissions(PermissionUtil.permissions, this);
		}
	}
	 
	 /**
	  * Lets onResume skip loadOrderTask on the first resume, which directly follows onCreate.
	  */
	 boolean firstResume = true;
	 @Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.self_report_driving);
			PermissionUtil.requestMissingPermissions(PermissionUtil.permissions, this);
			
			// This calls the base class version explicitly. This class's own initViews runs later,
			// after initOrder, because it reads currentOrder.order_type.
			super.initViews();
			gson = new Gson();
			 
			activityContext = this;
			mainApp = (MainApp) getApplication();
			appData =  mainApp.appState;
			contactText = (TextView)findViewById(R.id.customer_call);
			
			Drawable drawable= getResources().getDrawable(R.drawable.reset_phone_icon_selector) ;  
			// Bounds must be set before setCompoundDrawables; without them the drawable has zero
			// size and is not drawn.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			contactText.setCompoundDrawables(drawable, null, null, null);
			contactText.setVisibility(View.VISIBLE);
		
			contactText.setOnClickListener(clickListener);
			navigateText = (TextView)findViewById(R.id.navigation);
			navigateText.setOnClickListener(clickListener);
			initOrder();
			// initOrder already calls finish() on null. This return keeps onCreate from touching
			// currentOrder.
			if(currentOrder==null){
				Toast.makeText(this, "订单初始化失败，请重试", 0).show();
				finish();
				return;
			}
			// These flags tell DrivingReceiver and mRealTrackTask, through isSelfReporting, that
			// this order is being metered.
			mainApp.getAppState().autoDispatch = true;
			SelfReportPrefs.setDrivingFlag(activityContext, ""+currentOrder.order_id, true);
			SelfReportPrefs.setDrivingOrderId(context, ""+currentOrder.order_id);
			SelfReportPrefs.setSelfReporting(context, true);
			
			validateOrder();//验证
			initViews();
			// Both flags start false so location broadcasts refresh the fare. The receiver skips
			// refreshes while either flag is true.
			SelfReportPrefs.setMidWait(this, false);
			SelfReportPrefs.setArriveClicked(this,false);
			
			refreshDuration();
			
			registerDrivingReceiver();
			ApiParams.showGpsDisabledDialog(this);
			SelfReportPrefs.setFlag(activityContext,true, currentOrder.order_id+"");
			
			// State 5 is written by startWaiting and state 4 by the end-of-wait handler. Reopening
			// the screen during a wait resumes it with startWaiting(false), keeping the stored
			// start time and wait location.
			if(SelfReportPrefs.getSelfReportState(this)==5){
				startWaiting(false);
			}else{
				// The timer and drivingTask are replaced rather than rescheduled, because a
				// cancelled Timer or TimerTask cannot be scheduled again. The first run comes
				// after 80 ms, then every getDbLocScan seconds, e.g. 5 gives 5000 ms.
				mainApp.locationTimer.cancel();
				mainApp.locationTimer = new Timer();
				mainApp.resetDrivingTask();
				mainApp.locationTimer.schedule(mainApp.drivingTask, 80, ConfigPrefs.getDbLocScan(context)*1000);
				SelfReportPrefs.setSelfReportState(this, 4);
			}
			
			// The pending order list is fetched 7 seconds later on its own thread. Its reply comes
			// back through priceListener with resultCode 408.
			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					new Thread(pendingOrderTask).start();
					
				}
			}, 7000);
			// The loading dialog shown by initViews stays up until the reply produces uiHandler
			// message 6 or 7.
			new Thread(priceQueryTask).start();//获取费率等
			
			mainApp.appState.locationClient.startLocation();
			
			final AlertDialog diaTip = new AlertDialog.Builder(activityContext).setTitle("请您在行驶过程中：").setMessage(
					"1）使用内置导航或客户指定路线行驶，保持司机端常亮，以免产生里程纠纷。\n\n"
					+ "2）请将手机置于仪表台处，保持录音正常清晰，以保障司乘权益。\n\n"
					+ "3）行驶过程中有任何异常状况，请及时联系客服。\n\n"
			        + "4）起步事故有免赔10％处罚，起步务必且慢且当心。"
					).setPositiveButton("我已绕车检查确认车况，出发！", null).create();
			diaTip.show();
			// BUTTON1 is the positive button. getButton returns null until the dialog has been
			// shown, so the colour must be set after show().
			diaTip.getButton(AlertDialog.BUTTON1).setTextColor(Color.RED);
		}
	 /**
	  * Binds the views, shows the loading dialog and applies the destination and order-type
	  * layout. It requires currentOrder to be non-null.
	  */
	 public void initViews() {
		mapText = (TextView)findViewById(R.id.show_map);
		mapText.setOnClickListener(clickListener);
		discountText = (TextView) findViewById(R.id.discount_job);
		hintText = (TextView) findViewById(R.id.map_hint);
		mapLayout = (LinearLayout) findViewById(R.id.rl_map);
		noticeText = (TextView) findViewById(R.id.notice_text);
		topPriceLayout = (LinearLayout) findViewById(R.id.rl_top_price);
		topPriceText = (TextView) findViewById(R.id.top_price_text);
		destLayout = (LinearLayout) findViewById(R.id.ll_info);
		destLabel = (TextView) findViewById(R.id.dest_label);
		destContainer = (LinearLayout) findViewById(R.id.ll_dest);
		destText = (TextView) findViewById(R.id.dest_text);
		contactPhoneText = (TextView) findViewById(R.id.contact_phone);
		bonusText = (TextView) findViewById(R.id.outOfCity_txt);
		bonusLayout = (LinearLayout) findViewById(R.id.ll_outcity);
		feeValueText = (TextView) findViewById(R.id.tv_fee);
		unitText = (TextView) findViewById(R.id.tv_distance_unit);
		couponText = (TextView) findViewById(R.id.coupon_txt);
		statusText = (TextView) findViewById(R.id.card_status_txt);
		pendingView = findViewById(R.id.button_pending);
		progressView = findViewById(R.id.progress_slider_view);
		// progressView and doneView belong to the mid-way wait layout. startWaiting shows them and
		// the end-of-wait handler hides them again.
		progressView.setVisibility(View.GONE);
		arriveSlider = (CustomSlideToUnlockView) findViewById(R.id.slider);
		arriveSlider.setmCallBack(slideCallback);
		midwayButton = (Button) findViewById(R.id.show_ddlist);
		midwayButton.setOnClickListener(midwayClick);
		distanceText = (TextView) findViewById(R.id.label);
		distanceText.setText("0");
		// elapsedText (tv_waitminute) later shows priceRule.startTime as a time, and
		// waitMinutesText (tv_distance_value) shows waiting minutes. refreshWaitMinutes and
		// uiHandler case 6 fill them.
		elapsedText = (TextView) findViewById(R.id.tv_waitminute);
		waitMinutesText = (TextView) findViewById(R.id.tv_distance_value);
		doneView = findViewById(R.id.ddlist_done_btn);
		doneView.setVisibility(View.GONE);
		durationText = (TextView) findViewById(R.id.stop_watch1);
		stopwatchText = (TextView) findViewById(R.id.stop_watch2);
		continueSlider = (CustomSlideToUnlockView) findViewById(R.id.slider2);
		continueSlider.setmCallBack(continueCallback);
		priceText = (TextView) findViewById(R.id.bill_txt);
		totalText = (TextView) findViewById(R.id.total_txt);
		incomeLabel = (TextView) findViewById(R.id.l2);
		loadingDialog = new ProgressDialog(this);
		// It can be cancelled here. tryArrive and confirmClick make it non-cancelable while the
		// arrival fix is taken.
		loadingDialog.setCancelable(true);
		loadingDialog.setMessage("加载中");
		if (!isFinishing()
				&& !loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		refreshView = findViewById(R.id.refresh_image);
		refreshView.setOnClickListener(clickListener);
		
		mainApp.getAppState().orderType = currentOrder.order_type;
		showDestination();
		showOrderTypeUi();
	}
	
	
	/**
	 * Shows either driving time or distance, then picks the short-trip tier and may rewrite
	 * priceRule.qb. refreshFeeDisplay computes prices before calling this, so the fare calculation
	 * sees a qb change only on the next refresh.
	 */
	private void updateDistance(String distance,double travelSeconds)
	{
		if(priceRule.countByTime)
		{
			// When counting by time the text is minutes, a quote mark and two-digit seconds.
			// Example: 125 seconds gives 2"05.
			String seconds = new DecimalFormat("00").format(travelSeconds%60).toString();
			distanceText.setText((int)(travelSeconds/60)+"\""+seconds);
			unitText.setText("行驶时长");
		}
		else
		{	
			distanceText.setText(distance);
			unitText.setText("行驶里程");
		}
		
		// Tiers apply only when the rule has a positive original start price.
		if(priceRule.oriQb<=0.0){
			return;
		}
		// The distance is rounded half-up to two decimals, e.g. 2.345 becomes 2.35, and the
		// minutes are rounded up. Example: 125 seconds counts as 3 minutes.
		double value = new BigDecimal(distance).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		int valueTime = (int) Math.ceil(this.travelSeconds/60.0);
		// First tier: the distance is within thdtQbDistance and either there is no time cap or the
		// minutes are within thdtQbTime. With a 3 km limit, a 10-minute cap, 2.50 km and 3
		// minutes, this branch shows distance even in time mode.
		if(priceRule.thdtQbDistance>0.0&&priceRule.thdtQbDistance>=value&&(priceRule.thdtQbTime<=0.0||valueTime<=priceRule.thdtQbTime)){
			distanceText.setText(distance);
			unitText.setText("行驶里程");
			discountText.setVisibility(View.VISIBLE);
			discountText.setText("特惠短途"+NumberFormatter.formatPrice(priceRule.thdtQbDistance)+"公里内");
			return;
		}else if(priceRule.thdtQbDistance2>0.0&&priceRule.thdtQbDistance2>=value&&(priceRule.thdtQbTime<=0.0||valueTime<=priceRule.thdtQbTime)){
			distanceText.setText(distance);
			priceRule.qb = priceRule.thdtQb2;
			unitText.setText("行驶里程");
			discountText.setVisibility(View.VISIBLE);
			discountText.setText("特惠短途"+NumberFormatter.formatPrice(priceRule.thdtQbDistance2)+"公里内");
			return;
		}else {
			// Outside both tiers the banner is hidden and qb goes back to oriQb, which undoes an
			// earlier second-tier switch.
			discountText.setVisibility(View.GONE);
			priceRule.qb = priceRule.oriQb;
			return;		
		}
	}
	
	/**
	 * Does nothing when the order has no destination text. The "lat#lng" tag set here is split
	 * back apart by the dest_text click handler.
	 */
	private void showDestination() {
		if (!TextUtils.isEmpty(currentOrder.topos)) {
			destContainer.setVisibility(View.VISIBLE);
			destLayout.setVisibility(View.VISIBLE);
			destText.setVisibility(View.VISIBLE);
			// label: 客户预计到达 / 目的地：
			if (currentOrder.order_type == OrderType.Paotui) {
				destLabel.setText("目的地：");
			} else {
				destLabel.setText("客户预计到达：");
			}
			String tag = currentOrder.topos_lat + "#" + currentOrder.topos_lng;
			destText.setTag(tag);
			destText.setText(Html.fromHtml("<u>" + currentOrder.topos + "</u>"));
			destText.setOnClickListener(clickListener);
		}
	}
	
	/**
	 * There are three layouts: errand (Paotui), inspection-drive (Daijianche) and every other
	 * order type. Each sets the labels, the slider hints and how the mid-way button behaves.
	 */
	private void showOrderTypeUi() {
		if (currentOrder.order_type == OrderType.Paotui) {
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mapLayout.getLayoutParams(); 
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenHeight = dm.heightPixels;
			// The errand map area is set to the screen height divided by 2.5, e.g. 1920 px becomes
			// 768 px.
			param.height = (int) (screenHeight/2.5);
			mapLayout.setLayoutParams(param);
			hintText.setText("跑腿里程/公里");
			showLeaveWarning("送件中", true);
			contactText.setText("联系收件人");
			// Whether the order carries a recipient password decides the hint, matching the two
			// forms of showVerifyCodeDialog.
			if(TextUtils.isEmpty(currentOrder.password)){
				arriveSlider.setTextHint("右滑 抵达收件人位置");
			}else{
				arriveSlider.setTextHint("右滑 已送达验证收件人");
			}
			incomeLabel.setText("本单收入");
			continueSlider.setTextHint("右滑 继续驾驶");
			midwayButton.setText(Html.fromHtml("<u>中途等候</u>"));
			setPaotuiButton();
		} else if (currentOrder.order_type.equals(OrderType.Daijianche)) {
			incomeLabel.setText("应收金额/元");
			hintText.setText("等候分钟");
			showLeaveWarning("驾驶中", true);
			contactText.setText("联系客服");
			arriveSlider.setTextHint("右滑 抵达客户目的地");
			continueSlider.setTextHint("右滑  检车完毕还车给客户");
			// The per-order Daijianche flag is set once the first wait ends. From then on the
			// button only shows a label and takes no clicks.
			if (SelfReportPrefs.isDjcFlag(this, currentOrder.order_id + "")) {
				midwayButton.setText(Html.fromHtml("<u>离开检测厂还车中</u>"));
				midwayButton.setOnClickListener(null);
			} else {
				midwayButton.setText(Html.fromHtml("<u>已到达检测站</u>"));
			}
		} else {
			incomeLabel.setText("应收金额/元");
			hintText.setText("等候分钟");
			showLeaveWarning("驾驶中", true);
			contactText.setText("联系客服");
			arriveSlider.setTextHint("右滑 抵达客户目的地");
			continueSlider.setTextHint("右滑 继续驾驶");
			midwayButton.setText(Html.fromHtml("<u>中途等候</u>"));
		}
	}

	

	/**
	 * Handles replies to the finish-order request and to the password resend. The what codes come
	 * from editOrderArriveListener and resendListener.
	 */
	private Handler arriveHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Success: the cost page opens once, and then the full stored track is uploaded in the
			// background.
			case 4:
				ApiResult result = (ApiResult) msg.obj;
				Toast.makeText(SelfReportDrivingAct.this, "提交成功", 0).show();
				if(!arriveHandled){
					arriveHandled = true;
					openCostPage();
				}
				mainApp.appState.executor.execute(trackUploadTask); 
				if (loadingDialog != null
						&& !isFinishing()
						&& loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				break;
			// Any failure other than 8001: the finish request is sent once more and the cost page
			// opens without waiting for that second reply.
			case 5:
				if (loadingDialog != null
						&& !isFinishing()
						&& loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				if(!arriveHandled){
					mainApp.appState.executor.execute(arriveUploadTask); 
					arriveHandled = true;
					openCostPage();
				}
				break;
			// Result 8001: the server message is shown and the driver stays on this screen, so
			// arrival can be tried again.
			case 11:
				Toast.makeText(SelfReportDrivingAct.this, (String) msg.obj, 0).show();
				if (loadingDialog != null
						&& !isFinishing()
						&& loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				break;
			// Both resend outcomes clear resendingCode, so the resend button works again.
			case 12:
				resendingCode = false;
				Toast.makeText(SelfReportDrivingAct.this, (String) msg.obj, 0).show();
				break;
			case 13:
				resendingCode = false;
				Toast.makeText(SelfReportDrivingAct.this, (String) msg.obj, 0).show();
				break;
			default:
				break;
			}
		}
	};
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.customer_call: //拨打电话
				// For an errand with a recipient phone, that number is dialled. Otherwise the
				// configured service number is used.
				if(currentOrder!=null&&OrderType.Paotui==currentOrder.order_type&&!TextUtils.isEmpty(currentOrder.dd_phone)){
					ApiParams.showDialPrompt(activityContext,currentOrder.dd_phone);
				}else{
					ApiParams.showDialPrompt(activityContext,ConfigPrefs.getCallPhone(activityContext));
				}
				break;
			case R.id.show_map:
				showDestinationMap();
				break;
			case R.id.refresh_image:
				refreshLocation();
				break;
			case R.id.contact_phone:
				ApiParams.showDialPrompt(activityContext, v.getTag().toString());
				break;
			case R.id.dest_text: //跳转地图
				// Reverses the "lat#lng" tag from showDestination. The coordinates go into
				// appState.bearing and appState.heading, with isUpdating set, before MapNaviAct
				// starts.
				String locationData = (String) v.getTag();
				double latitude = Double.valueOf(locationData.split("#")[0]);
				double longitude = Double.valueOf(locationData.split("#")[1]);
				//先短暂设置目的地
				DriverAppData dd = mainApp.appState;
				dd.isUpdating = true;
				dd.bearing = latitude;
				dd.heading = longitude;
				Intent mapIntent = new Intent(activityContext, MapNaviAct.class);
				if (currentOrder.order_type != OrderType.Paotui) {
					mapIntent.putExtra("showUser", true);
				}
				startActivityForResult(mapIntent, 99);
				break;
			case R.id.navigation:
				Intent nav = new Intent(SelfReportDrivingAct.this,NavigationAct.class);
				
				if (!TextUtils.isEmpty(currentOrder.topos)) {
					nav.putExtra("topos", currentOrder.topos);
				}
				// Coordinates are passed only when both are positive, so a zero default never
				// becomes a destination.
				if (currentOrder.topos_lat > 0 && currentOrder.topos_lng > 0) {
					nav.putExtra("topos_lat", currentOrder.topos_lat);
					nav.putExtra("topos_lng", currentOrder.topos_lng);
				}
				startActivity(nav);
				break;
			default:
				break;
			}
		}
	};
	
	//=============================中途等候计时
	class TickTask extends TimerTask {
		@Override
		public void run() {
			Message msg = new Message();
			msg.what = 1;
			uiHandler.sendMessage(msg);
		}
	}

	/**
	 * Runs on the Timer thread and hands each upload to a new thread.
	 */
	class RealTrackTask extends TimerTask {
		@Override
		public void run() {
			new Thread(mRealTrackTask).start();
		}
	}

	/**
	 * startWaiting replaces this instance each time, because a TimerTask can be scheduled only
	 * once.
	 */
	TickTask tickTask = new TickTask();

	/**
	 * The order id in prefs is parsed as an int. A missing or non-numeric value leaves 0, and the
	 * lookup uses the partner id and that id.
	 */
	private void initOrder() {
		orderLoader=new UnreportedOrderStore(this);
		int orderid =0;
		try{
			orderid = Integer.valueOf(SelfReportPrefs.getDrivingOrderId(this));
		}catch(Exception ex){}
		currentOrder = orderLoader.getOrder(mainApp.getAppState().partner.mID,orderid);
		if(currentOrder==null){
			Toast.makeText(this, "订单初始化失败，请重试", 0).show();
			finish();
		}
		// Both the first delay and the period are getRealTrackTime seconds, e.g. 30 gives 30000
		// ms. Timer.schedule rejects a period that is not positive.
		timer.schedule(realTrackTask,ConfigPrefs.getRealTrackTime(this)*1000,ConfigPrefs.getRealTrackTime(this)*1000);
	}

	private void showDestinationMap() {
		try{
			// A LatLng is passed only when both coordinates are positive; otherwise null is
			// passed. An empty destination name falls back to a fixed label. Any exception while
			// building the dialog shows a retry toast.
			MapSelectDialog dialog = new MapSelectDialog(this,context,R.style.AlertDialogStyle, MapAppFinder.getInstalledMapApps(context), (currentOrder.topos_lat>0.0&&currentOrder.topos_lng>0.0)?new LatLng(currentOrder.topos_lat, currentOrder.topos_lng):null,TextUtils.isEmpty(currentOrder.topos)?"客户位置":currentOrder.topos);
			dialog.setCustomDest(true);
			dialog.show();
		}catch(Exception ex){
			Toast.makeText(context, "获取失败,请重新点击.", 0).show();
		}
	}


	/**
	 * Main-thread dispatcher. 1 is a wait tick, 6 means the price rule was applied, 9 and 10 ask
	 * for a fare refresh, 7 means the price request failed, and 8 means the request could not be
	 * started.
	 */
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 1: {
				// time is the length of the current wait segment in seconds, and duration adds the
				// total of earlier segments.
				long stopTime = SelfReportPrefs.getSelfReportMidWaitStartTime(SelfReportDrivingAct.this);
				long time = System.currentTimeMillis() / 1000 - stopTime;
				final Long duration = SelfReportPrefs
						.getSelfReportDrivingMidWaitTime(SelfReportDrivingAct.this)
						+ time;
				try {
					// 每满5分钟播报一次等候时长
					if (duration / 60d % 5 == 0 && 0 < duration / 60) {
						String content = "您已经等候" + duration / 60
								+ "分钟，您已经等候" + duration / 60 + "分钟";
						// The extra reminder is added only while the current segment is 20 minutes
						// (1200 s) or less.
						if (time / 60d <= 20) {
							content += "，务必告知客户超时等候要收费";
						}
						BaiDuPlayer.getIntance().play(
								content);
						mainApp.appState.executor.execute(new Runnable() {
							@Override
							public void run() {
								ApiDispatcher.getInstance().editOrder(null,mainApp.appConfig,
										ApiParams.buildWaitingUpdateParams(mainApp.getAppState().partner.mToken, currentOrder.order_id, "1", ""+duration));
							}
						});
					}
				} catch (Exception ex) {
					System.out.println("异常+SelfReportDrivingAct"+ex.getMessage());
				}
				NumberFormat formatter = new DecimalFormat("00");
				// Shows the current segment as hours, minutes and seconds. Example: 3725 seconds
				// gives 01"02"05.
				String seconds = formatter.format(time / 3600) + "\"" + formatter.format((time % 3600) / 60) + "\"" + formatter.format(time % 60);
				stopwatchText.setText(seconds);
				checkAutoExitMidway(time);
				break;
			}
			case 6:// 费率加载完成后显示界面
				// Only ordinary orders let the rule hide the mid-way button. Errand and inspection
				// orders keep the button set up in showOrderTypeUi.
				if(!currentOrder.order_type.equals(OrderType.Daijianche)&&!currentOrder.order_type.equals(OrderType.Paotui))
				{
					if(priceRule.hideWait)
					{
						midwayButton.setVisibility(View.INVISIBLE);
						midwayButton.setOnClickListener(null);
					}
					else
					{
						midwayButton.setVisibility(View.VISIBLE);
						midwayButton.setOnClickListener(midwayClick);
					}
				}
				
				if (!TextUtils.isEmpty(priceRule.discountDesc)) {
					noticeText.setText(Html.fromHtml(priceRule.discountDesc));
					noticeText.setVisibility(View.VISIBLE);
				} else {
					noticeText.setVisibility(View.INVISIBLE);
				}
				refreshWaitMinutes();
				elapsedText.setText(TimeUtil.formatTimeSeconds(priceRule.startTime*1000L));

				// The start prompt plays once per order, guarded by the "order_start"+id flag. It
				// does not play for errands. notifyRecord and a "YIPIN" create_from each choose a
				// different prompt id.
				if (OrderType.Paotui != currentOrder.order_type
						&& !SelfReportPrefs.isOrderStarted(
								context, "order_start" + currentOrder.order_id)) {
					if (priceRule.notifyRecord) {
						if(!TextUtils.isEmpty(currentOrder.create_from)&& "YIPIN".equals(currentOrder.create_from)){
							SoundPlayHelper.playPrompt(mainApp, 22, activityContext, null);
						}else{
							SoundPlayHelper.playPrompt(mainApp, 19, activityContext, null);
						}
					} else {
						if(!TextUtils.isEmpty(currentOrder.create_from)&& "YIPIN".equals(currentOrder.create_from)){
							SoundPlayHelper.playPrompt(mainApp, 25, activityContext,
									null);
						}else{
							SoundPlayHelper.playPrompt(mainApp, 26, activityContext, null);
						}						
					}
					SelfReportPrefs.putFlag(context, "order_start"+ currentOrder.order_id, true);
				}
				// isCaptureOn decides whether showArriveDialog offers the extra fees button.
				mainApp.appState.isCaptureOn = priceRule.needMoreMoney;
				// This must follow applyPriceInfo, which has just set couponList, the fence that
				// saveOrderFees tests points against.
				saveOrderFees();
				if(priceRule.daohangOut){
					mapText.setVisibility(View.VISIBLE);
				}else{
					mapText.setVisibility(View.GONE);
				}				
				if (loadingDialog != null
						&& !isFinishing()
						&& loadingDialog.isShowing()&&!isDestroyed()) {
					loadingDialog.dismiss();
				}
				// Until this point tryArrive refuses to proceed.
				pageLoaded = true;
				break;
			// 10 comes from DrivingReceiver on every location update and 9 from onDistanceReply
			// when the counting mode changes.
			case 10:
			case 9: // 需刷新价格
				refreshFeeDisplay();
				break;
			case 7://费率加载失败
				if (loadingDialog != null
						&& !isFinishing()
						&& loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// The retry button starts priceQueryTask again, which leads back to message 6 or
				// 7.
				if (!((Activity) activityContext).isFinishing()) {
					new AlertDialog.Builder(activityContext).setTitle("提示")
							.setMessage("获取价格信息失败，请重试！")
							.setPositiveButton("确定",new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,int which) {
											new Thread(priceQueryTask).start();
										}
									}).show();
				}
				break;
			case 8:
				Toast.makeText(activityContext, "错误,请重试", 0).show();
				finish();
				break;
			}
			super.handleMessage(msg);
		}
	};
	//==================================
	
    private void registerDrivingReceiver() {
        // Location updates and arrival requests both arrive by broadcast. onDestroy unregisters
        // this receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("location_driving_action");
        filter.addAction("arrive_btn_click");
        drivingReceiver = new DrivingReceiver();
        registerReceiver(drivingReceiver, filter);
    }
    
    /**
     * Set when a password resend is sent and cleared by arriveHandler cases 12 and 13. It blocks
     * duplicate resend requests while one is pending.
     */
    private boolean resendingCode = false;
	/**
	 * Works like tryArrive, but always waits 2 seconds for a fix before recordLocation, with no
	 * price-loaded check.
	 */
	View.OnClickListener confirmClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			mainApp.appState.locationClient.startLocation();
			SelfReportPrefs.setArriveClicked(SelfReportDrivingAct.this,true);// 标记抵达按钮被点击
			if (loadingDialog != null && !isFinishing()) {
				loadingDialog.setMessage("刷新中，请稍候");
				loadingDialog.show();
				loadingDialog.setCancelable(false);
			}
			arriveSlider.setClickable(false);
			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					recordLocation();
				}
			}, 2000);
		}
	};
	
	/**
	 * Returns true and shows a confirmation when metering started less than 120 seconds ago, e.g.
	 * 90 seconds. The dialog's OK button reaches tryArrive through onConfirmStop. The caller goes
	 * ahead directly only when false is returned.
	 */
	private boolean confirmTooShort() {
		long duration = System.currentTimeMillis() / 1000
				- SelfReportPrefs.getSelfCheckOutStartTime(this);
		if (duration < 120
				&& !isFinishing()) {
			new AlertDialog.Builder(activityContext)
					.setTitle("提示")
					.setMessage("本次打表时间太短有异常！确认停止打表结束订单？")
					.setPositiveButton("确定", this::onConfirmStop)
					.setNegativeButton("继续打表", null)
					.show();
			return true;
		}
		return false;
	}
	
	
	/**
	 * 抵达目的地侧滑解锁事件
	 */
	CustomSlideToUnlockView.SlideListener slideCallback = new CustomSlideToUnlockView.SlideListener() {
		@Override
		public void onUnlock() {
			// Arrival goes ahead only when requestMissingPermissions returns false.
			if(!PermissionUtil.requestMissingPermissions(PermissionUtil.permissions, SelfReportDrivingAct.this)){
				if(confirmTooShort()){
					return;
				}
				tryArrive();
			}
		}

		@Override
		public void onProgress(int progress) {

		}
	};

	/*
	 * 结束中途等候的侧滑事件
	 */
	CustomSlideToUnlockView.SlideListener continueCallback = new CustomSlideToUnlockView.SlideListener() {
		@Override
		public void onUnlock() {
			// What 2 ends the mid-way wait. The same path runs when checkAutoExitMidway detects
			// the driver has moved away.
			editOrderHandler.obtainMessage(2, "").sendToTarget();
		}

		@Override
		public void onProgress(int progress) {

		}
	};
	
	/**
	 * Changes only the mid-way button, and only for ordinary orders whose rule has outAddTime off
	 * and hideWait on.
	 */
	private void updateConfirmButton(ArrayList<LocationPoint> allLocPoint) {
		if (!currentOrder.order_type.equals(OrderType.Daijianche) && !currentOrder.order_type.equals(OrderType.Paotui)) {
			if (!priceRule.outAddTime) {
				if (priceRule.hideWait) {
					// The latest point counts as a wait point when fee is positive or the last two
					// stored points both have count 1.
					boolean isWaitPoint = false;
					if (fee > 0 ) {
						isWaitPoint = true;
					}
					if (!isWaitPoint) {
						if (allLocPoint != null && allLocPoint.size() >= 2) {
							isWaitPoint = allLocPoint.get(allLocPoint.size() - 1).count == 1 
									&& allLocPoint.get(allLocPoint.size() - 2).count == 1;
						}
					}
					if (midwayButton.getVisibility() == View.INVISIBLE) {
						// A hidden button becomes visible for a wait point, or when there is no
						// time cap and the distance is within a positive thdtQbDistance. Example:
						// limit 3 km, 2 km driven, no wait point: the button is shown.
						if (!isWaitPoint && !(priceRule.thdtQbTime <= 0 && priceRule.thdtQbDistance > 0 && FareCalculator.parseMoney(distanceStr) <= priceRule.thdtQbDistance)) {
							return;
						}
						midwayButton.setVisibility(View.VISIBLE);
						midwayButton.setOnClickListener(midwayClick);
					} else {
						// A visible button is hidden again once, with no wait point, the distance
						// passes thdtQbDistance. Example: 3.5 km against 3 km.
						if (!isWaitPoint && priceRule.thdtQbDistance > 0  && FareCalculator.parseMoney(distanceStr) > priceRule.thdtQbDistance) {
							midwayButton.setVisibility(View.INVISIBLE);
							midwayButton.setOnClickListener(null);
						}
					}
				}
			}
		}
	}
	
	/**
	 * 按出城区域重新标记已保存的轨迹点，然后刷新计价
	 */
	private void saveOrderFees() {
		// Replays the stored track one point at a time, with cData holding every point up to the
		// current one. Only rules that define out-region points do this.
		if (priceRule.outRegionPoints != null
				&& priceRule.outRegionPoints.size() > 0) {
			ArrayList<LocationPoint> locus = SelfReportPrefs.loadDrivingLocData(this);
			ArrayList<LocationPoint> result = new ArrayList<LocationPoint>();
			ArrayList<LocationPoint> cData = new ArrayList<LocationPoint>();
			for (int i = 0; i < locus.size(); i++) {
				LocationPoint curPoint = locus.get(i);
				cData.add(curPoint);
				// Once an out-of-city time is recorded, each point is tagged by the fence: 0
				// inside and 1 outside.
				if (SelfReportPrefs.getOutCityTime(activityContext) > 0) {
					boolean isContains = PointInPolygonChecker
							.isInsideFence(true, this,mainApp.getAppState().couponList,
									curPoint);
					if (isContains) {
						curPoint.count = 0;
					} else {
						curPoint.count = 1;
					}
				} else {
					// Before that time exists, the distance and fee of the prefix so far are
					// computed so that markWaitStart can set the time at the point where it
					// crosses. The fee field is overwritten as a side effect.
					String tempDistance = TrackHelper.formatDistanceWithExtra(
							activityContext, cData, mainApp.getAppState().isSoundOn);
					if (currentOrder.order_type == OrderType.Business) {
						fee = DistanceHelper.calcDistance(cData, priceRule,
								mainApp.getAppState().isSoundOn);
					} else {
						fee = TrackHelper.calcTrackDistance(cData,
								mainApp.getAppState().isSoundOn);
					}
					markWaitStart(tempDistance, priceRule, fee,curPoint.timestamp);
					if (SelfReportPrefs.getOutCityTime(activityContext) > 0) {
						boolean isContains = PointInPolygonChecker
								.isInsideFence(true, this,mainApp.getAppState().couponList,
										curPoint);
						if (isContains) {
							curPoint.count = 0;
						} else {
							curPoint.count = 1;
						}
					} else {
						// The point is tagged 0 while no out-of-city time has been set.
						curPoint.count = 0;
					}
				}
				result.add(curPoint);
			}
			SelfReportPrefs.saveDrivingLocData(this, result);
		}
		refreshFeeDisplay(); // 初始化计价
	}
	
	/**
	 * Records the epoch second of the first out-of-city moment, using the point timestamp or the
	 * current time when that is 0.
	 */
	private void markWaitStart(String distanceStr, DjPriceConfig rule,double distance,long timestamp) {
		double value = 0;
		try {
			value = new BigDecimal(distanceStr).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
		} catch (Exception ex) {
		}
		// For Business orders the helper distance is compared with outQbDistance. Crossing it sets
		// the time once, and falling back below it resets the time to 0.
		if(currentOrder.order_type==OrderType.Business){
			if(distance>rule.outQbDistance){
				if(SelfReportPrefs.getOutCityTime(activityContext)==0){
					if(timestamp>0){
						SelfReportPrefs.setOutCityTime(activityContext, timestamp);
					}else{
						SelfReportPrefs.setOutCityTime(activityContext, System.currentTimeMillis() / 1000);
					}
				}
			}else{
				SelfReportPrefs.setOutCityTime(activityContext, 0);
			}
		}else if (value > 0 && value > rule.outQbDistance
				&& SelfReportPrefs.getOutCityTime(activityContext) == 0) {
			if(timestamp>0){
				SelfReportPrefs.setOutCityTime(activityContext, timestamp);
			}else{
				SelfReportPrefs.setOutCityTime(activityContext, System.currentTimeMillis() / 1000);
			}
		}
	}
	
	/**
	 * Once out-of-city distance appears with a positive outendQbDistance, the rule switches to
	 * distance mode with that start distance. The change stays on priceRule until the rule is
	 * fetched again or onDistanceReply changes the mode.
	 */
	private void applyShortTripDiscount() {
		if (priceRule.outendQbDistance > 0 && fee > 0) {
			distanceText.setText(distanceStr);
			unitText.setText("行驶里程");
			priceRule.countByTime = false;
			priceRule.qbDistance = priceRule.outendQbDistance;
		}
	}
	
	/**
	 * Errands have no mid-way wait, so the button is hidden with no listener.
	 */
	private void setPaotuiButton() {
		midwayButton.setVisibility(View.INVISIBLE);
		midwayButton.setOnClickListener(null);
		TextView tv = (TextView) findViewById(R.id.show_card_list);
		tv.setText("跑腿费");
	}
	
	/**
	 * Runs after a wait ends. For inspection orders the flag set just before switches the label to
	 * the return trip and removes the click.
	 */
	private void updateMidwayButton() {
		if (currentOrder.order_type.equals(OrderType.Daijianche)) {
			if (SelfReportPrefs.isDjcFlag(this, currentOrder.order_id + "")) {
				midwayButton.setText(Html.fromHtml("<u>离开检测厂还车中</u>"));
				midwayButton.setOnClickListener(null);
			} else {
				midwayButton.setText(Html.fromHtml("<u>已到达检测站</u>"));
			}
		} else {
			midwayButton.setText(Html.fromHtml("<u>中途等候</u>"));
		}
	}
	
	/**
	 * Runs every 30 seconds of the current segment, and only when the rule sets waitMaxDis. The
	 * check happens only while the geo history holds exactly three entries. Moving beyond
	 * waitMaxDis from the saved wait location ends the wait and announces it.
	 */
	private void checkAutoExitMidway(long time) {
		if (time % 30 == 0 && priceRule != null && priceRule.waitMaxDis > 0) {
			TrackHelper.addRecentGeo(mainApp);
			if (mainApp.getAppState().geoHistory.size() == 3) {
				DriverGeo waitLocation = gson.fromJson((String) PrefsHelper.INSTANCE.get(this, "wait_location", ""),DriverGeo.class);
				if (TrackHelper.isFarFromRecent(mainApp, priceRule.waitMaxDis,waitLocation)) {
					editOrderHandler.obtainMessage(2, "").sendToTarget();
					BaiDuPlayer.getIntance()
							.play("您已自动退出中途等候,切换到驾驶状态，请留意。您已自动退出中途等候,切换到驾驶状态，请留意。");
				}
			}
		}
	}
	
	/**
	 * Stops location sampling and the track timer, builds the spoken summary for SelfReportCostAct
	 * and closes this screen.
	 */
	protected void openCostPage() {
		SelfReportPrefs.setArriveClicked(this, false);
		mainApp.drivingTask.cancel();
		mainApp.locationTimer.cancel();
		Intent intent = new Intent(this, SelfReportCostAct.class);
		String defaultVoice = "";
		// The "music" extra gives minutes and distance in time mode and distance only otherwise,
		// in Chinese digits. It also gives billable wait minutes when above 0.
		if(priceRule.countByTime){
			defaultVoice+="时长"+ChineseNumberUtil.toChineseDigits(SelfReportPrefs.getSelfInputCostTime(mainApp))+"分,里程"+ChineseNumberUtil.toChineseDigits(SelfReportPrefs.getSelfInputDistance(mainApp))+"公里,";
		}else{
			defaultVoice+="里程"+ChineseNumberUtil.toChineseDigits(SelfReportPrefs.getSelfInputDistance(mainApp))+"公里,";
		}
		try{
			Double.parseDouble(SelfReportPrefs.getOutDistance(this));
		}catch(Exception ex){
			
		}
		if(FareCalculator.calcBillableWaitTime(this, priceRule)>0){
			defaultVoice+="等候"+ChineseNumberUtil.toChineseDigits(""+FareCalculator.calcBillableWaitTime(this, priceRule))+"分钟,";
		}		
		intent.putExtra("music", defaultVoice);
		startActivity(intent);
		
		SelfReportPrefs.setDriving(activityContext, false);// 行驶标记


		try {
			if(realTrackTask!=null){
				realTrackTask.cancel();
			}
			if(timer!=null){
				timer.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		mainApp.getAppState().autoDispatch = false;
		
		// On a background thread: records the stop time and this order id, and resets the
		// after-report track to an empty list.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ConfigPrefs.setStopDrivingTime(SelfReportDrivingAct.this,System.currentTimeMillis() / 1000);// 记录下结束时间
				SelfReportPrefs.setOrderIdAfterReport(context, currentOrder.order_id + "");
				SelfReportPrefs.saveTrackAfterReport(context, currentOrder.order_id + "",new ArrayList<LocationPoint>());
			}
		}).start();
		finish();
	}
	
	/**
	 * Cancels the wait tick and drivingTimer. mainApp.locationTimer is left running; openCostPage,
	 * startWaiting and the end-of-wait handler are the places that cancel it.
	 */
	@Override
	public void onDestroy() {
		if(drivingReceiver!=null){
			unregisterReceiver(drivingReceiver);
		}
		super.onDestroy();
		if(tickTask!=null){
			tickTask.cancel();
		}
		if(mainApp!=null&&mainApp.drivingTimer!=null){
			mainApp.drivingTimer.cancel();
		}	
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press always asks for confirmation and is consumed. Confirming opens
		// OrderDetailAct for this order with tag false and finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("提示");
			builder.setMessage("确认要离开打表界面？离开后请尽快返回，以免影响里程及计费。");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(context, OrderDetailAct.class);
					intent.putExtra("order_id", "" + currentOrder.order_id);
					intent.putExtra("tag", false);
					startActivity(intent);
					finish();
				}
			});
			builder.setNeutralButton("取消", null);
			if (!isFinishing()) {
				builder.create().show();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Target of the method reference in confirmTooShort, so the short-trip confirmation leads into
	 * the normal arrival path.
	 */
	private void onConfirmStop(DialogInterface dialog, int which) {
		tryArrive();
	}
	
	/**
	 * 定位刷新与抵达按钮的广播
	 */
	class DrivingReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			String action = arg1.getAction();
			if (action == null || arg0 == null) {
				return;
			}
			if ("location_driving_action".equals(action)) {
				if (SelfReportPrefs.isSelfReporting(SelfReportDrivingAct.this, mainApp)) {
					if (!SelfReportPrefs
							.isMidWait(SelfReportDrivingAct.this)
								&& !SelfReportPrefs
										.isArriveClicked(SelfReportDrivingAct.this)) {
						Log.e(logTag,"show distance");
						Message msg = new Message();
						msg.what = 10;
						uiHandler.sendMessage(msg);
						return;
					}
				}
			}
			// Takes the same arrival path as the slider but without the permission check.
			if ("arrive_btn_click".equals(action)) {
				if(confirmTooShort()){
					return;
				}
				tryArrive();
			}
		}
	}
	
	/**
	 * 抵达目的地
	 */
	private void tryArrive(){
		if(priceRule==null||!pageLoaded){
			Toast.makeText(SelfReportDrivingAct.this, "加载价格中请稍候", Toast.LENGTH_SHORT).show();
			return;
		}


		mainApp.appState.locationClient.startLocation();
		// 标记抵达按钮被点击
		SelfReportPrefs.setArriveClicked(SelfReportDrivingAct.this,true);
		// Sends any points not yet uploaded before the arrival fix.
		new Thread(mRealTrackTask).start();
		if (loadingDialog != null && !isFinishing()) {
			loadingDialog.setMessage("刷新中，请稍候");
			loadingDialog.show();
			loadingDialog.setCancelable(false);
		}
		// recordLocation enables the slider again.
		arriveSlider.setClickable(false);
		ArrayList<LocationPoint> allLoc = SelfReportPrefs.loadDrivingLocAllData(SelfReportDrivingAct.this);
		// 最近三个点都在一分钟内则直接记录，否则等待定位
		if (allLoc.size() > 3
				&& System.currentTimeMillis() / 1000
						- (allLoc.get(allLoc.size() - 1).timestamp) < 60
				&& System.currentTimeMillis() / 1000
						- (allLoc.get(allLoc.size() - 2).timestamp) < 60
				&& System.currentTimeMillis() / 1000
						- (allLoc.get(allLoc.size() - 3).timestamp) < 60) {
			recordLocation();
		} else {
			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					autoArrive();
				}
			}, 3500);
		}
	}
	
	private void autoArrive() {
		recordLocation();
	}
	
	/**
	 * Set by uiHandler case 6, once the price rule has been applied.
	 */
	private boolean pageLoaded = false;
	/**
	 * Copies the rule's tuning values into app state and ConfigPrefs, and stores the raw rule JSON
	 * for this order. It then queues message 6, whose handler relies on couponList set here.
	 * realTrackTime takes effect only at the next initOrder, because the timer is already
	 * scheduled.
	 */
	private void applyPriceInfo() {
		DriverAppData appInfo = mainApp.appState;

		appInfo.isMuted = priceRule.daohangMulti;
		appInfo.pendingCode = priceRule.daohangStrategy;
		ConfigPrefs.setNeedRecord(activityContext, priceRule.needRecord);
		ConfigPrefs.setHideOutNotice(activityContext, priceRule.hideOutNotice);
		ConfigPrefs.setOutAddTime(context, priceRule.outAddTime);
		ConfigPrefs.setIsJP(priceRule.open_jiupian, context);
		ConfigPrefs.setDisWaitSu("" + priceRule.disWaitsu, context);
		ConfigPrefs.setDisu("" + priceRule.disDisu, context);
		ConfigPrefs.setDisuWait(priceRule.disuWait, context);
		ConfigPrefs.setDisRaduis(priceRule.disRaduis, context);
		ConfigPrefs.setGpsRaduisLow(priceRule.gpsRaduisLow, context);
		ConfigPrefs.setDisStepMax("" + priceRule.disStepmax, context);
		ConfigPrefs.setLowRaduisSpeed(priceRule.lowRaduisSpeed, context);
		ConfigPrefs.setDisRaduisLow("" + priceRule.disRaduisLow, context);
		ConfigPrefs.setDisDisuLow("" + priceRule.disDisuLow, context);
		ConfigPrefs.setDisStepMaxLow("" + priceRule.disStepmaxLow, context);
		SelfReportPrefs.setDjPrices(activityContext, currentOrder.order_id+"", priceRule.rawJson.toString());
		ConfigPrefs.setRealTrackTime(context, priceRule.realTrackTime);
		mainApp.getAppState().couponList = priceRule.outRegionPoints;
		mainApp.getAppState().isShowAll = priceRule.saveWxd;
		uiHandler.sendEmptyMessage(6);
	}
	
	/**
	 * One callback serves three requests, told apart by resultCode: 442 for price, 408 for the
	 * pending list and 445 for real-track replies.
	 */
	private ResultCallback priceListener = new ResultCallback()
	{
		@Override
		public void onResult(ApiResult result) {
			if (result.resultCode == 442) {
				onPriceLoaded(result);
			}
			else if (result.resultCode == 408) {
				onPendingOrders(result);
			}
			else if (result.resultCode == 445) {
				onDistanceReply(result);
			}
		}
	};
	
	private Runnable pendingOrderTask = new Runnable() {
		@Override
		public void run() {
			ApiDispatcher.getInstance().partnerViewList(priceListener, mainApp.appConfig,
					ApiParams.buildUserActionPageParams(mainApp.getAppState().partner.mToken,
							mainApp.getAppState().partner.mID, "pending_order", 1L));
		}
	};
	
	private Runnable priceQueryTask = new Runnable() {
		@Override
		public void run() {
			// An exception while sending the request leads to message 8, which closes the screen.
			try {
				ApiDispatcher.getInstance().price(priceListener, mainApp.appConfig, ApiParams.buildUidOrderParams(mainApp.getAppState().partner.mToken, currentOrder.order_id));
			} catch (Exception e) {
				uiHandler.sendEmptyMessage(8);
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Seconds of driving: the value from getDrivingDistance plus extraSeconds. It is divided by 60
	 * to get minutes.
	 */
	double travelSeconds = 0;
	/**
	 * The value from DistanceHelper.calcDistance or TrackHelper.calcTrackDistance, after
	 * computeFee's adjustments. It drives the out-of-city banner and is sent as the fee field of
	 * real-track uploads.
	 */
	double fee = 0;
	String distanceStr;
	private long trackStartTime;
	

	/**
	 * Rebuilds all fare text from the stored points. It returns early until the rule has loaded.
	 * Order: distance, extra fee figure, price without and with the second flag, coupon text,
	 * distance or time display, then the mid-way button.
	 */
	public void refreshFeeDisplay() {
		if(priceRule==null){
			return;
		}
		ArrayList<LocationPoint> allPoint = SelfReportPrefs.loadDrivingLocData(this);
		// appState.radius receives the number of stored points.
		mainApp.appState.radius = allPoint.size();
		distanceStr = TrackHelper.formatDistanceWithExtra(activityContext, allPoint, mainApp.getAppState().isSoundOn);
		travelSeconds = SelfReportPrefs.getDrivingDistance(activityContext) + this.extraSeconds;
		double distance = computeFee(allPoint, distanceStr, mainApp.getAppState().isSoundOn);
		CECostPrice costPrice = new CECostPrice();
		trackStartTime = SelfReportPrefs.calcNaviTrackDistance(allPoint);
		double price = FareCalculator.calcTotalPrice(trackStartTime,
				travelSeconds, this, priceRule, costPrice,
				distanceStr, false, currentOrder, distance,allPoint);
		priceText.setText(NumberFormatter.formatPrice(price));
		if (priceRule != null) {
			CECostPrice costPrice2 = new CECostPrice();
			double price2 = FareCalculator.calcTotalPrice(trackStartTime,
					travelSeconds, this, priceRule, costPrice2,
					distanceStr, true, currentOrder, distance,allPoint);
			// The second total adds countPrices. The negated test also turns NaN into 0, so the
			// displayed total is never negative or NaN.
			price2+=priceRule.countPrices;
			if(!(price2>0)){
				price2 = 0;
			}
			totalText.setText(""+NumberFormatter.formatPrice(price2));
			showCouponInfo(priceRule);
		}else{
			totalText.setText(price+"");
		}
		updateDistance(distanceStr, travelSeconds);
		updateConfirmButton(allPoint);
	}
	
	/**
	 * Non-Business orders subtract the original out-of-city threshold from the total distance. The
	 * helper's value is the upper limit. Example: threshold 20, total 25.4, helper value 8 gives
	 * 5.4, and with helper value 3 it gives 3.
	 */
	private double computeFee(ArrayList<LocationPoint> allPoint,String distanceStr, boolean needVPN) {
		if(currentOrder.order_type==OrderType.Business ){
			fee = DistanceHelper.calcDistance(allPoint,priceRule,needVPN);
		}else{
			fee = TrackHelper.calcTrackDistance(allPoint, needVPN);
			if(priceRule.oriOutQbDistance>0&&fee>0){
				double l = 0;
				try{
					l = new BigDecimal(distanceStr).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
				}catch(Exception ex){
				}
				double top = fee;
				if(l>priceRule.oriOutQbDistance){
					fee = TimeUtil.min(l - priceRule.oriOutQbDistance, top);
					fee = NumberFormatter.roundTwoDecimals(fee);
				}else{
					// At or below the threshold the value becomes 0. If the last point is tagged
					// 1, its index is set to 1 and the track is saved.
					fee = 0;
					if(allPoint.size()>0&&allPoint.get(allPoint.size()-1).count==1){
						allPoint.get(allPoint.size()-1).index = 1;
						SelfReportPrefs.saveDrivingLocData(this, allPoint);
					}
				}
				// deltaFee is how much was cut. extraSeconds is recalculated when it is not yet
				// positive, or when the cut is at least 0.01.
				deltaFee = top - fee;
				if(extraSeconds<= 0 || Math.abs(deltaFee) >= 0.01){
					this.extraSeconds = SelfReportPrefs.calcLimitedTrackDistance(allPoint, deltaFee,this);
				}
			}
		}
		if(mainApp.getAppState().couponList!=null&&mainApp.getAppState().couponList.size()>0){
			// With a fence loaded, timestamp 0 makes markWaitStart use the current time for a
			// first crossing.
			this.markWaitStart(distanceStr, priceRule, fee, 0l);//标记出城
		}
		applyShortTripDiscount();
		double outCity = FareCalculator.calcSurcharge(currentOrder, this, priceRule,fee, distanceStr, allPoint);
		feeValueText.setText(""+fee);
		if(outCity>0){
			bonusText.setVisibility(View.VISIBLE);
		}else{
			bonusText.setVisibility(View.GONE);
		}
		bonusText.setText("+"+NumberFormatter.formatPrice(outCity)+"元");
		
		// A positive overflow multiplier from onDistanceReply replaces the surcharge text with a
		// percentage, e.g. 0.2 gives 20%.
		if(mainApp.getAppState().distance>0){
			bonusText.setVisibility(View.VISIBLE);
			bonusText.setText("上浮"+NumberFormatter.formatPrice(mainApp.getAppState().distance*100)+"%");
		}
		// The banner appears for non-Business orders when the value is above 0, and for Business
		// orders when it is above outQbDistance.
		if(currentOrder.order_type != OrderType.Business  && fee>0 || 
				currentOrder.order_type == OrderType.Business  && fee > priceRule.outQbDistance ){
			bonusLayout.setVisibility(View.VISIBLE);
			// isSyncing stays true once set, so the 15-second vibration and spoken notice happen
			// once for the app state. The notice can be turned off by hideOutNotice.
			if(!mainApp.getAppState().isSyncing&&fee>0){
				mainApp.getAppState().isSyncing = true;
				if(!ConfigPrefs.getHideOutNotice(context)){
					try{
						mainApp.getAppState().vibrate(this, uiHandler, 15000);
						SoundPlayHelper.playPrompt(mainApp, 12, activityContext,new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								if(mainApp.getAppState().distance>0){
									BaiDuPlayer.getIntance().play("您已出城，当前总里程已超过"+priceRule.outQbDistance+"公里且出城跨区，需加收"+NumberFormatter.formatPrice(mainApp.getAppState().distance)+"倍作为司机补贴，敬请知悉。"
										+ "您已出城，当前总里程已超过"+priceRule.outQbDistance+"公里且出城跨区，需加收"+NumberFormatter.formatPrice(mainApp.getAppState().distance)+"倍作为司机补贴，敬请知悉。");
								}else if(currentOrder.order_type==OrderType.Business){
									BaiDuPlayer.getIntance().play("当前位置距离实际出发地超过"+priceRule.outQbDistance+"公里,出城每"+NumberFormatter.formatPrice(priceRule.outDistancePlus)+"公里加收"+NumberFormatter.formatPrice(priceRule.outDistancePrice)+"元作为司机补贴。"
										+ "当前位置距离实际出发地超过"+priceRule.outQbDistance+"公里,出城每"+NumberFormatter.formatPrice(priceRule.outDistancePlus)+"公里加收"+NumberFormatter.formatPrice(priceRule.outDistancePrice)+"元作为司机补贴。");
								}else if(priceRule.outDistancePrice>0){
									BaiDuPlayer.getIntance().play("您已出城，城外每"+NumberFormatter.formatPrice(priceRule.outDistancePlus)+"公里加收"+NumberFormatter.formatPrice(priceRule.outDistancePrice)+"元作为司机补贴。"
									 +	"您已出城，城外每"+NumberFormatter.formatPrice(priceRule.outDistancePlus)+"公里加收"+NumberFormatter.formatPrice(priceRule.outDistancePrice)+"元作为司机补贴。");
								}else if(priceRule.outendQbDistance>0){
									BaiDuPlayer.getIntance().play("您已出城,全程计费调整为"+NumberFormatter.formatPrice(priceRule.outendQbDistance)+"公里起步，超出后每" + NumberFormatter.formatPrice(priceRule.distancePlus) + "公里加收"+NumberFormatter.formatPrice(priceRule.distancePrice)+"元。"
											+ "您已出城,全程计费调整为"+NumberFormatter.formatPrice(priceRule.outendQbDistance)+"公里起步，超出后每" + NumberFormatter.formatPrice(priceRule.distancePlus) + "公里加收"+NumberFormatter.formatPrice(priceRule.distancePrice)+"元。");
								}else{
									BaiDuPlayer.getIntance().play("您已出城，请知悉。");
								}
							}
						});
					}catch(Exception ex){
					}
				}
			}
		}else{
			bonusLayout.setVisibility(View.GONE);
		}

		return fee;
	}
	
	double deltaFee;
	/**
	 * A pickup fee comes first. A percentage coupon takes priority over a fixed-amount coupon. An
	 * empty result hides the view.
	 */
	private void showCouponInfo(DjPriceConfig rule) {
		String text = "";
		if (rule.jiejia > 0) {
			text = "含接驾费" + NumberFormatter.formatPrice(rule.jiejia) + "元";
			if (rule.couponDiscount > 0) {
				text += "\r\n券"
						+ NumberFormatter.formatPrice(rule.couponDiscount)
						+ "折最高抵"
						+ NumberFormatter.formatPrice(rule.couponDiscountMax)
						+ "元";
			} else if (rule.coupon > 0) {
				text += "\r\n券抵" + NumberFormatter.formatPrice(rule.coupon)
						+ "元";
			}
		} else if (rule.couponDiscount > 0) {
			text = "\r\n券"
					+ NumberFormatter.formatPrice(rule.couponDiscount)
					+ "折最高抵"
					+ NumberFormatter.formatPrice(rule.couponDiscountMax)
					+ "元";
		} else if (rule.coupon > 0) {
			text = "\r\n券抵" + NumberFormatter.formatPrice(rule.coupon)
					+ "元";
		}
		if (!TextUtils.isEmpty(text)) {
			couponText.setVisibility(View.VISIBLE);
			couponText.setText(text);
		} else {
			couponText.setVisibility(View.GONE);
		}
	}

	/**
	 * Confirms an errand delivery. Without a password it is a plain confirmation; with one, the
	 * driver types the four-character code. Submission follows the same freshness rule as
	 * showArriveDialog.
	 */
	private void showVerifyCodeDialog() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View myView = inflater.inflate(R.layout.report_card_layout, null);
		VerifyCodeView codeView = (VerifyCodeView)myView.findViewById(R.id.code_view);
		codeView.setInputCompleteListener(new VerifyCodeView.InputCompleteListener() {
			@Override
			public void onIncomplete() {
			}
			@Override
			public void onComplete() {
				// Each completed entry is saved to prefs. The OK button reads it back from there,
				// not from the view.
				SelfReportPrefs.setSelfCheckOutPWD(activityContext, codeView.getEditContent().toString());
			}
		});
		verifyDialog = new AlertDialog.Builder(this).create();
		verifyDialog.setButton(DialogInterface.BUTTON1, "确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				String entry = SelfReportPrefs.getSelfCheckOutPWD(activityContext);
				// With a password, anything other than four characters keeps the dialog open
				// through setDialogShowing(false) and shows a toast.
				if (!TextUtils.isEmpty(currentOrder.password) && (TextUtils.isEmpty(entry) || entry.length() != 4)) {
					setDialogShowing(false, verifyDialog);
					Toast.makeText(SelfReportDrivingAct.this, "格式不对，请重新输入验证码", 0).show();
				} else {
					setDialogShowing(true, verifyDialog);
					if(System.currentTimeMillis() / 1000-lastLocateTime<60){
						((SelfReportDrivingAct)activityContext).submitOrderData();
					}else if(Math.abs(mileage-Double.parseDouble(TrackHelper.formatDistanceWithExtra(activityContext, SelfReportPrefs.loadDrivingLocData(SelfReportDrivingAct.this), mainApp.getAppState().isSoundOn)))<1){
						((SelfReportDrivingAct)activityContext).submitOrderData();
					}else{
						Toast.makeText(SelfReportDrivingAct.this, "页面已超时，请重新点【抵达客户目的地】！！", 0).show();
					}
				}
			}
		});
		if(TextUtils.isEmpty(currentOrder.password)){
			verifyDialog.setTitle("提示");
			verifyDialog.setMessage("确认快件已送达客户本人?如虚假签收引起投诉将严厉处罚。");
		}else{
			verifyDialog.setTitle("请输入客户收件密码");
			// Clears any code left from an earlier attempt before the dialog opens.
			SelfReportPrefs.setSelfCheckOutPWD(activityContext, "");
			verifyDialog.setView(myView);
			verifyDialog.setButton(DialogInterface.BUTTON2, "重发密码给客户",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// Keeps the dialog open after the resend click, and sends at most one resend
					// until its reply clears resendingCode.
					setDialogShowing(false, verifyDialog);
					if(!resendingCode){
						resendingCode = true;
						mainApp.appState.executor.execute(new Runnable() {
							@Override
							public void run() {
								ApiDispatcher.getInstance().editOrder(resendListener,mainApp.appConfig,
										ApiParams.buildSendPwdParams(mainApp.getAppState().partner.mToken, currentOrder.order_id, "1"));
							}
						});	
					}
				}
			});
		}
		verifyDialog.setButton(DialogInterface.BUTTON3, "取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// Restores normal closing, and clears the arrival flag so location refreshes
				// resume.
				setDialogShowing(true, verifyDialog);
				SelfReportPrefs.setArriveClicked(mainApp, false);
			}
		});
		if (!isFinishing()) {
		    verifyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					SelfReportPrefs.setArriveClicked(mainApp, false);
				}
		   	});
			verifyDialog.show();
		}
	};
	
	// 通过反射改写 mShowing，控制点击按钮后对话框是否关闭
	private void setDialogShowing(boolean whether, Dialog dialog) {
		// Sets the private mShowing field declared on the superclass of the dialog's class, which
		// is Dialog for an AlertDialog. With false, the dismiss that follows a button click sees
		// the dialog as not showing and leaves it open. Failures are printed and ignored.
		try {
			if (whether) {
				Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
				field.setAccessible(true);
				field.set(dialog, true);
			} else {
				Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
				field.setAccessible(true);
				field.set(dialog, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Shows the total of finished waits. Example: 4000 seconds gives 01"06"40.
	 */
	private void refreshDuration() {
		int duration = (int) SelfReportPrefs.getSelfReportDrivingMidWaitTime(this);
		NumberFormat formatter = new DecimalFormat("00");
		String hour = String.valueOf(formatter.format(duration / 3600));
		String minute = String.valueOf(formatter.format((duration % 3600) / 60));
		String seconds = String.valueOf(formatter.format(duration % 60));
		durationText.setText(hour + "\"" + minute + "\"" + seconds);
	}
	
	private void validateOrder() {
		if (currentOrder == null) {
			Toast.makeText(activityContext, "请重试", 0).show();
			finish();
		}
		try {
			int couponId = currentOrder.coupon;
			double amount = currentOrder.discount;
		} catch (Exception ex) {
			Toast.makeText(activityContext, "请重试", 0).show();
			finish();
		}
	}
	
	/**
	 * Totals under 60 seconds show 0, and other totals round up to minutes: 61 gives 2 and 120
	 * gives 2. Errands show the rule's distance text instead.
	 */
	private void refreshWaitMinutes() {
		long waitTime = SelfReportPrefs.getSelfReportDrivingMidWaitTime(this);
		if (waitTime < 60) {
			waitTime = 0;
		}
		if (currentOrder != null && currentOrder.order_type == OrderType.Paotui) {
			if (priceRule != null && !TextUtils.isEmpty(priceRule.distance)) {
				waitMinutesText.setText(priceRule.distance);
			}
		} else {
			waitMinutesText.setText((int) (Math.ceil(waitTime / 60.0)) + "");
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.e(logTag, "onResume");
		refreshWaitMinutes();
		if(!firstResume){
			// From the second resume on, loadOrderTask runs on the app executor.
			app.appState.executor.execute(loadOrderTask);
		}
		firstResume = false;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.e(logTag, "onPause");
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionUtil.handlePermissionsResult(requestCode, permissions, grantResults, this, false);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		PermissionUtil.requestMissingPermissions(PermissionUtil.permissions,this);
	}
	
	/**
	 * Only failures are shown to the driver. Success is only logged by trackHandler.
	 */
	private ResultCallback trackListener = new ResultCallback() {
		@Override
		public void onResult(ApiResult result) {
			Log.e(logTag, "mOrderTrackCoreListener "+ result.resultType);
			if (result.resultType == 200) {
				trackHandler.obtainMessage(trackOkWhat, result.message).sendToTarget();
			} else {
				trackHandler.obtainMessage(trackFailWhat, result.message).sendToTarget();
			}
		}
	};
	
	private final int trackOkWhat = 41;
	private final int trackFailWhat = 42;
	
	private Handler trackHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.e(logTag, "mOrderTrackHandler " + msg.what);
			if (msg.what == trackFailWhat) {
				Toast.makeText(activityContext,
						"行驶轨迹上传失败， " + "错误信息: " + (String) msg.obj,
						Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * How many stored points the server has already received, read from prefs before each upload.
	 */
	public int uploadedCount = 0;
	// 实时轨迹上传
	private Runnable mRealTrackTask = new Runnable() {
		@Override
		public void run() {
			try {
				Log.e(logTag, "mRealTrackTask");
				// The task stops the whole track timer once the order is no longer self-reporting.
				if (!SelfReportPrefs.isSelfReporting(activityContext,app)) {
					timer.cancel();
					return;
				}
				if(!realTrackEnabled)return;
				ArrayList<LocationPoint> allPoint = SelfReportPrefs.loadDrivingLocAllData(context);
				uploadedCount = SelfReportPrefs.getRealTrackInd(activityContext);
				SelfReportPrefs.setRealTrackLen(activityContext, uploadedCount);
				// Nothing new since the last upload means no request.
				if(uploadedCount==allPoint.size()){
					return;
				}
				realTrackEnabled = false;
				// The stored index moves to the current point count before the request is sent.
				// Example: index 40 with 55 points sends from offset 40 and stores 55.
				SelfReportPrefs.setRealTrackInd(activityContext, allPoint.size());
				
				String countByTime = priceRule!=null&&priceRule.countByTime?"true":"false";
				int totalMinutes = (int)Math.ceil(travelSeconds/60.0);
				ApiDispatcher.getInstance().realTrack(priceListener,mainApp.appConfig,ApiParams.buildRealTrackParams(trackStartTime,mainApp.getAppState().partner.mToken, currentOrder.order_id, allPoint, uploadedCount,0,distanceStr,countByTime,totalMinutes,""+fee, bonusText.getText().toString()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	private Runnable trackUploadTask = new Runnable() {
		@Override
		public void run() {
			// Sends the full stored track once the finish request succeeds.
			ApiDispatcher.getInstance().orderTrack(trackListener,mainApp.appConfig,ApiParams.buildTrackParams(mainApp.getAppState().partner.mToken, currentOrder.order_id, SelfReportPrefs.loadDrivingLocData(activityContext),""));
		}
	};
	
	private ResultCallback editOrderArriveListener = new ResultCallback() {
		@Override
		public void onResult(ApiResult result) {
			Log.e(logTag, "mEditOrderArriveListener "+ result.resultType);
			// On success the server timestamp replaces the local stop time before arriveHandler
			// opens the cost page.
			if (result.resultType == 200) {
				handleServerTime(result.timestamp);
				SelfReportPrefs.setSelfReportDrivingStopTime(SelfReportDrivingAct.this, result.timestamp);
				arriveHandler.obtainMessage(4, result).sendToTarget();
			} else if(result.resultType == 8001){
				arriveHandler.obtainMessage(11, result.message).sendToTarget();
			}else{
				arriveHandler.obtainMessage(5, result.message).sendToTarget();
			}
		}
	};
	
	private ResultCallback resendListener = new ResultCallback() {
		@Override
		public void onResult(ApiResult result) {
			Log.e(logTag, "mEditOrderArriveListener "+ result.resultType);
			// Success and failure both reach arriveHandler, as codes 12 and 13, and both show the
			// server message.
			if (result.resultType == 200) {
				arriveHandler.obtainMessage(msgEditError, result.message).sendToTarget();
			}else{
				arriveHandler.obtainMessage(msgTrackError, result.message).sendToTarget();
			}
		}
	};

	/**
	 * What 2 ends a mid-way wait and restores driving. What 3 only closes the loading dialog after
	 * a rejected wait update.
	 */
	private Handler editOrderHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				if (loadingDialog != null && !isFinishing() && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				SelfReportPrefs.setSelfReportState(SelfReportDrivingAct.this, 4);
				SelfReportPrefs.setMidWait(SelfReportDrivingAct.this, false);
				statusText.setText("驾驶中");
				progressView.setVisibility(View.GONE);
				contactText.setVisibility(View.VISIBLE);
				pendingView.setVisibility(View.VISIBLE);
				doneView.setVisibility(View.GONE);
				
				if(tickTask!=null){
					tickTask.cancel();
				}
				// The tick stops and location sampling restarts on a new Timer with a fresh
				// drivingTask.
				mainApp.drivingTimer.cancel();
				mainApp.locationTimer.cancel();
				mainApp.locationTimer = new Timer();
				if(mainApp.drivingTask!=null){
					mainApp.drivingTask.cancel();
				}
				mainApp.resetDrivingTask();
				mainApp.locationTimer.schedule(mainApp.drivingTask,3000,ConfigPrefs.getDbLocScan(context)*1000);//3s
				
				// The finished segment is added to the total and appended to the wait detail as
				// "start:seconds;". Example: total 300, start 1000, now 1180 gives a total of 480
				// and appends "1000:180;".
				long waitSegment = System.currentTimeMillis() / 1000 - SelfReportPrefs.getSelfReportMidWaitStartTime(SelfReportDrivingAct.this);
				long newtime = SelfReportPrefs.getSelfReportDrivingMidWaitTime(SelfReportDrivingAct.this) + waitSegment;
				SelfReportPrefs.setSelfReportDrivingMidWaitTime(SelfReportDrivingAct.this, newtime);
				String waitDetail = SelfReportPrefs.getWaitDetail(SelfReportDrivingAct.this) +  SelfReportPrefs.getSelfReportMidWaitStartTime(SelfReportDrivingAct.this) + ":" + (waitSegment) + ";";
				SelfReportPrefs.setWaitDetail(SelfReportDrivingAct.this, waitDetail);
				refreshWaitMinutes();
				refreshFeeDisplay(); //费用计算刷新
				
				// An inspection order allows only one station visit. This flag makes
				// updateMidwayButton switch to the return-trip label.
				if(currentOrder.order_type.equals(OrderType.Daijianche))
					SelfReportPrefs.setDjcFlag(SelfReportDrivingAct.this, currentOrder.order_id+"", true);
				
				updateMidwayButton();
				mainApp.appState.executor.execute(new Runnable() {
					@Override
					public void run() {
						ApiDispatcher.getInstance().editOrder(
								editOrderListener,
								mainApp.appConfig,
								ApiParams.buildWaitPointParams(
										mainApp.getAppState().partner.mToken,
										currentOrder.order_id,
										String.valueOf(SelfReportPrefs
												.getSelfReportDrivingMidWaitTime(SelfReportDrivingAct.this)),
										null, null, null,
										mainApp.getAppState().getDriverGeo().mLatitude
												+ "",
										mainApp.getAppState().getDriverGeo().mLongitude
												+ "",
										mainApp.getAppState().getDriverGeo().mPositionName));
					}
				});		
				// Clearing the history gives the next wait's auto-exit check a fresh start.
				mainApp.getAppState().geoHistory = null;
				break;
			case 3:
				if (loadingDialog != null && !isFinishing() && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				break;
			}
		}
	};
	
	/**
	 * Sends the finish request from values in prefs and the extra fee fields. submitOrderData
	 * writes those prefs before queueing this, and arriveHandler case 5 may run it once more.
	 */
	private Runnable arriveUploadTask = new Runnable() {
		@Override
		public void run() {
			ApiDispatcher.getInstance().editOrder(
				editOrderArriveListener,
				mainApp.appConfig,
				ApiParams.buildFinishOrderParams(
					mainApp.getAppState().partner.mToken, currentOrder.order_id,
						null,null, 
						null,null, 
						null,null, 
						null,null, 
						null,null, 
						String.valueOf(SelfReportPrefs.getSelfReportDrivingStopTime(SelfReportDrivingAct.this)),
						null,
						SelfReportPrefs.getSelfCheckOutStopLoc(SelfReportDrivingAct.this),
						null,null,
						SelfReportPrefs.getSelfInputDistance(SelfReportDrivingAct.this),
						SelfReportPrefs.getSelfCheckOutDistance(SelfReportDrivingAct.this),
						null,null,null,
						null,null,null,
						null,null,null,
						null,null,null,
						String.valueOf(SelfReportPrefs.getSelfCheckOutStopLat(SelfReportDrivingAct.this)),
						String.valueOf(SelfReportPrefs.getSelfCheckOutStopLng(SelfReportDrivingAct.this)),
						SelfReportPrefs.getWaitDetail(SelfReportDrivingAct.this),
						extraFee, extraMileage, extraRemark,
						SelfReportPrefs.getSelfCheckOutPWD(activityContext)));
		}
	};
	
	//到达目的地 其他费用
	public    double extraFee = 0;
	/**
	 * Filled only by showExtraFeeDialog. Otherwise 0, 0 and an empty string are sent.
	 */
	public double extraMileage = 0;
	public String extraRemark = "";
	/**
	 * Distance chosen by recordLocation. Both confirm dialogs compare a fresh recomputation with
	 * it, and submitOrderData stores it as the check-out distance.
	 */
	private double mileage ;
	/*
	 * 记录抵达时的定位点，计算里程、出城数据后弹出确认对话框
	 */
	protected void recordLocation() {
		// Builds the arrival point from appState's last fix. speed carries the fix radius as text
		// and becomes the AMapLocation accuracy; address carries the direction; count carries
		// oddNodes.
		arriveSlider.setClickable(true);	
		lastLocateTime = System.currentTimeMillis() / 1000;
		LocationPoint curLoc = new LocationPoint();
		curLoc.latitude = mainApp.appState.lastLatLng.latitude;
		curLoc.longitude = mainApp.appState.lastLatLng.longitude;
		curLoc.timestamp = System.currentTimeMillis() / 1000;
		curLoc.speed = "" + mainApp.getAppState().getDriverGeo().mRadius;
		curLoc.accuracy = mainApp.getAppState().getDriverGeo().mSpeed;// 存速度
		curLoc.type = mainApp.getAppState().getDriverGeo().mLocType;// 存类型
		curLoc.address = mainApp.getAppState().getDriverGeo().mDirection;
		curLoc.count = mainApp.getAppState().getDriverGeo().oddNodes;
		ArrayList<LocationPoint> allLoc2 = SelfReportPrefs.loadDrivingLocData(activityContext);
		AMapLocation loc = new AMapLocation("lsw");
		try {
			loc.setAccuracy(Float.parseFloat(curLoc.speed));
		} catch (Exception ex) {
			loc.setAltitude(-1);
		}
		loc.setLatitude(curLoc.latitude);
		loc.setLongitude(curLoc.longitude);
		loc.setLocationType(curLoc.type);

		if (TrackHelper.isLocationValid(this, loc, mainApp.getAppState(), curLoc,
				SelfReportPrefs
						.loadDrivingLocAllData(SelfReportDrivingAct.this),
				allLoc2)) {
			// A point that passes TrackHelper's check is appended. With isAlarmOn, real
			// coordinates, type 1 to 5 and radius within DisRaduis, two more copies are added,
			// three in all.
			allLoc2.add(curLoc);
			if (mainApp.appState.isAlarmOn
					&& (curLoc.latitude != 0
					|| curLoc.longitude != 0)) {// 有真实数据才进行补点
				try {
					if (curLoc.type <= 5
							&& curLoc.type != 0
							&& Double.parseDouble(curLoc.speed) <= ConfigPrefs
									.getDisRaduis(context)) {
						allLoc2.add(curLoc);
						allLoc2.add(curLoc);
					}
				} catch (Exception ex) {
				}
			}
		}
		SelfReportPrefs.saveDrivingLocData(SelfReportDrivingAct.this, allLoc2);
		if (priceRule.countByTime) {
			mileage = Double.parseDouble(TrackHelper.formatDistanceWithExtra(activityContext, allLoc2,mainApp.getAppState().isSoundOn));
		}else{
			try{
				previousMileage = Double.parseDouble(distanceText.getText().toString());
				mileage = Double.parseDouble(TrackHelper.formatDistanceWithExtra(activityContext, allLoc2,mainApp.getAppState().isSoundOn));
			}catch(Exception ex){
				if(previousMileage>0.0){
					mileage = previousMileage;
				}
			}
			if(Math.abs(mileage-previousMileage)<=1){
				mileage = previousMileage;
			}
		}
		String milage = mileage+"";
		if (loadingDialog != null && !isFinishing() && loadingDialog.isShowing()&&!isDestroyed()) {
			loadingDialog.dismiss();
		}
		// Cost time in minutes to one decimal: (stored seconds + extraSeconds) / 60. Example: 754
		// seconds gives "12.6".
		String driverCostTime = String.format("%.1f", (SelfReportPrefs.getDrivingDistance(activityContext)+this.extraSeconds)/60.0);
		SelfReportPrefs.setSelfInputCostTime(mainApp, driverCostTime);
		SelfReportPrefs.setSelfInputDistance(mainApp, milage);
		
		Double outFee = 0d;
		Double outDistance = 0.0;
		// Out-of-city time is computed only when a crossing time has been recorded.
		long timeInCity = SelfReportPrefs.getOutCityTime(activityContext)>0?SelfReportPrefs.calcNaviTrackDistance(allLoc2):0;
		if(currentOrder.order_type==OrderType.Business){
			outDistance = DistanceHelper.calcDistance(allLoc2,priceRule,mainApp.getAppState().isSoundOn);
			outFee = FareCalculator.calcSurcharge(currentOrder, this, priceRule,outDistance, milage, allLoc2);
		}else{
			outDistance = TrackHelper.calcTrackDistance(allLoc2,mainApp.getAppState().isSoundOn);
			// Same cut as computeFee, but with mileage as the total. Example: threshold 20,
			// mileage 23 and helper value 5 give 3.0.
			if(priceRule.oriOutQbDistance>0&&outDistance>0){
				double l = this.mileage;
				double top = outDistance;
				if(l>priceRule.oriOutQbDistance){
					outDistance = TimeUtil.min(l - priceRule.oriOutQbDistance, top);
					outDistance = NumberFormatter.roundTwoDecimals(outDistance);
				}else{
					outDistance = 0.0;
				}
				
			}
			outFee = FareCalculator.calcSurcharge(currentOrder, this, priceRule,outDistance, milage, allLoc2);
		}
		// These values are stored for SelfReportCostAct and the spoken summary built in
		// openCostPage.
		SelfReportPrefs.setOutDistance(this, outDistance);
		SelfReportPrefs.setAllOutCityTime(this, timeInCity );
		SelfReportPrefs.setOutFee(this, outFee);
		SelfReportPrefs.setOverflowPrice(this, mainApp.getAppState().distance*100);
		if (currentOrder != null && OrderType.Paotui == currentOrder.order_type) {
			showVerifyCodeDialog();
		} else {
			showArriveDialog(outDistance, allLoc2);
		}

		refreshFeeDisplay();
    }
	
	/**
	 * The distance text shown before arrival. recordLocation keeps it when the recomputed value
	 * differs by 1 km or less.
	 */
	private double previousMileage = 0.0;
	/**
	 * 点击中途等候按钮事件
	 */
	View.OnClickListener midwayClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			new AlertDialog.Builder(activityContext)
					.setTitle("提示")
					.setMessage(currentOrder.order_type.equals(OrderType.Daijianche)?"确认已到达检测站？确认后将通知相关工作人员，将无法修改。":"请确认是否中途等待,当中途等待时不打表！")
					.setPositiveButton("确定",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface,int i) {
							startWaiting(true);
						}
					})
					.setNeutralButton("取消",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,	int which) {
							dialog.dismiss();
						}
					}).show();
		}
	};
	
	/**
	 * Replaces appState.seenIds with the ids of the pending orders; duplicates collapse in the
	 * set. A null list leaves the earlier set unchanged.
	 */
	protected void onPendingOrders(ApiResult result) {
		if (result.resultType == 200) {
			CEDJDataBox databox = (CEDJDataBox) result.payload;
			if (databox.mPendingOrderList != null) {
				HashSet<String> seenids = new HashSet<String>();
				for (int x = 0; x != databox.mPendingOrderList.size(); x++) {
					OrderInfo order = new OrderInfo();
					order.initWithCEDJOrderInfo(databox.mPendingOrderList
							.get(x));
					seenids.add(order.order_id + "");
				}
				mainApp.appState.seenIds = seenids;
			}
		}
	}
	
	/**
	 * priceRule is set on the callback's thread. Applying it and the UI work that follows run on
	 * the main thread.
	 */
	protected void onPriceLoaded(ApiResult result) {
		if (result.resultType == 200) {
			priceRule = (DjPriceConfig) result.payload;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					applyPriceInfo();
				}
			});
		} else {
			uiHandler.sendEmptyMessage(7);
		}
	}

	/**
	 * Takes a new fix and fetches the rule again, which runs uiHandler case 6 and saveOrderFees
	 * again.
	 */
	protected void refreshLocation() {
		Toast.makeText(this, "刷新中，请稍候", 0).show();
		mainApp.appState.locationClient.startLocation();
		new Thread(priceQueryTask).start();
	}
	
	private ResultCallback editOrderListener = new ResultCallback() {
		@Override
		public void onResult(ApiResult result) {
			Log.e(logTag, "mEditOrderListener "+ result.resultType);
			if (result.resultType == 200) {
				// Successful wait updates only sync the server time. Failures close the loading
				// dialog through editOrderHandler what 3.
				handleServerTime(result.timestamp);
			} else {
				editOrderHandler.obtainMessage(3, result.message).sendToTarget();
			}
		}
	};
	
	/**
	 * State 5 and the wait flag stop broadcast refreshes. A new drivingTimer replaces the
	 * cancelled one, and the tick starts at once with a one-second period.
	 */
	protected void startWaiting(boolean recordLocation) {
		SelfReportPrefs.setSelfReportState(this, 5);
		SelfReportPrefs.setMidWait(this, true);
		
		pendingView.setVisibility(View.GONE);
		contactText.setVisibility(View.GONE);
		progressView.setVisibility(View.VISIBLE);
		doneView.setVisibility(View.VISIBLE);

		if(currentOrder.order_type.equals(OrderType.Daijianche)){
			statusText.setText("检测场检车中");
		}else{
			statusText.setText("中途等候");
		}
		
		if(mainApp.drivingTask!=null){
			mainApp.drivingTask.cancel();
		}
		mainApp.locationTimer.cancel();
		mainApp.drivingTimer.cancel();
		mainApp.drivingTimer = new Timer();
		
		if(tickTask!=null){
			tickTask.cancel();
		}
		// With false, as when onCreate resumes an unfinished wait, the saved wait location and
		// start time are kept, so the clock continues from the original start.
		if (recordLocation) {
			DriverGeo geo = new DriverGeo();
			geo.mLatitude = mainApp.getAppState().getDriverGeo().mLatitude;
			geo.mLongitude = mainApp.getAppState().getDriverGeo().mLongitude;
			PrefsHelper.INSTANCE.put(this, "wait_location", gson.toJson(geo));
			SelfReportPrefs.setSelfReportMidWaitStartTime(this, System.currentTimeMillis() / 1000);
		}
		tickTask = new TickTask();
		mainApp.drivingTimer.schedule(tickTask, 0, 1000);
		refreshDuration();

		mainApp.appState.executor.execute(new Runnable() {
			@Override
			public void run() {
				ApiDispatcher.getInstance().editOrder(editOrderListener,mainApp.appConfig,ApiParams.buildWaitPointParams(mainApp.getAppState().partner.mToken, currentOrder.order_id, null,
						mainApp.getAppState().getDriverGeo().mLatitude + "",mainApp.getAppState().getDriverGeo().mLongitude + "",mainApp.getAppState().getDriverGeo().mPositionName,
						null, null, null));

			}
		});
	}

	/**
	 * Uploads resume on any reply, success or not. On success it plays the server's voice text,
	 * stores discha, sets the overflow multiplier (percent / 100, e.g. 15 gives 0.15) and switches
	 * the counting mode.
	 */
	private void onDistanceReply(ApiResult result) {
		CEDistance distance = (CEDistance) result.payload;
		realTrackEnabled = true;
		if (result.resultType == 200) {
			if(!TextUtils.isEmpty(distance.voice))
			{
				BaiDuPlayer.getIntance().play(distance.voice);
			}
			ConfigPrefs.setDisCha(distance.discha, context);
			if (distance.hasoverflow_price && mainApp.getAppState().distance!=(distance.overflow_price/100.0)) {
				mainApp.getAppState().distance = (distance.overflow_price/100.0);
			}
			if(priceRule!=null&&distance.hasovercount_bytime&&priceRule.countByTime!=distance.count_bytime){
				priceRule.countByTime=distance.count_bytime;
				// A changed counting mode triggers a fare refresh through uiHandler what 9.
				uiHandler.sendEmptyMessage(9);
			}
		}
	}
	
	/**
	 * 向用户展示乘客到达目的地的提示
	 */
	private void showArriveDialog(double distanceValue,
			ArrayList<LocationPoint> locations) {
		String title;
		// The title shows minutes or distance as stored by recordLocation, plus the out-of-city
		// distance when positive.
		if(priceRule.countByTime){
			title = "本次打表时长" + SelfReportPrefs.getSelfInputCostTime(mainApp) + "分";
		}else{
			title = "本次打表里程" + SelfReportPrefs.getSelfInputDistance(mainApp)
				+ "公里";
		}
		
		if (distanceValue > 0) {
			title += ",出城" + distanceValue + "公里";
		}
		title += "。如里程异常，请与客户协商，按车载里程表或地图导航计算的公里数收费，并在报单最后一步备注说明。";

		AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
		builder.setTitle("提示");
		builder.setMessage(title);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Same freshness rule as the password dialog: within 60 seconds, or within 1 km of
				// mileage, otherwise the driver must slide again.
				if((System.currentTimeMillis() / 1000-lastLocateTime)<60){
					((SelfReportDrivingAct)activityContext).submitOrderData();
				}else if(Math.abs(mileage-Double.parseDouble(TrackHelper.formatDistanceWithExtra(activityContext, SelfReportPrefs.loadDrivingLocData(SelfReportDrivingAct.this), mainApp.getAppState().isSoundOn)))<1){
					((SelfReportDrivingAct)activityContext).submitOrderData();
				}else{
					Toast.makeText(SelfReportDrivingAct.this, "页面已超时，请重新点【抵达客户目的地】！！", 0).show();
				}
			}
		});
		builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SelfReportPrefs.setArriveClicked(mainApp, false);
			}
		});
		// Offered only when the rule's needMoreMoney set isCaptureOn. That path submits from the
		// extra fee dialog.
		if(mainApp.getAppState().isCaptureOn){
			builder.setNegativeButton("添加其他费用",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					showExtraFeeDialog();//其它费用弹框
				}
			});
		}
		if (!isFinishing()) 
		{
			final Dialog dialog =builder.create();
			// Closing the dialog in any way clears the arrival flag, so location refreshes resume.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					SelfReportPrefs.setArriveClicked(mainApp, false);
				}
			});
			dialog.show();
		}
	}
	
	/**
	 * 点击到达目的地其它收费
	 */
	private void showExtraFeeDialog() {
		Dialog dialog = new StyledDialog(activityContext, R.layout.dialog_extra_fee /* extra fee dialog layout */) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				TextView positiveButton = (TextView) findViewById(R.id.btn_ok);
				TextView negativeButton = (TextView) findViewById(R.id.btn_cancel);
				final EditText extraFeeEditText = (EditText) findViewById(R.id.extra_eidt);
				final EditText extraMileageEditText = (EditText) findViewById(R.id.extra_distance);
				final EditText extraRemarkEditText = (EditText) findViewById(R.id.edit_remark);
				negativeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dismiss();
					}
				});
				positiveButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Empty fields leave the current values of extraFee, extraMileage and
						// extraRemark in place.
						if (!TextUtils.isEmpty(extraFeeEditText.getText().toString())) {
							extraFee = Double.parseDouble(extraFeeEditText.getText().toString());
						}
						if (!TextUtils.isEmpty(extraMileageEditText.getText().toString())) {
							extraMileage = Double.parseDouble(extraMileageEditText.getText().toString());
						}
						if (!TextUtils.isEmpty(extraRemarkEditText.getText().toString())) {
							extraRemark = extraRemarkEditText.getText().toString();
						}
						dismiss();
						submitOrderData();
					}
				});
			}
		};
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	/**
	 * 向订单接口提交所有的数据
	 */
	public void submitOrderData() {
		loadingDialog.setMessage("正在提交，请稍等...");			
		loadingDialog.show();
		new Thread(new Runnable() {	
			@Override
			public void run() {									
				SelfReportPrefs.setSelfCheckOutStopLoc(SelfReportDrivingAct.this,
						mainApp.getAppState().appInfo.mDriverGeo.mPositionName);
				SelfReportPrefs.setSelfCheckOutStopLat(SelfReportDrivingAct.this, mainApp.appState.lastLatLng.latitude);
            	SelfReportPrefs.setSelfCheckOutStopLng(SelfReportDrivingAct.this, mainApp.appState.lastLatLng.longitude);
				// 更新停止打表时间
				SelfReportPrefs.setSelfReportDrivingStopTime(
						SelfReportDrivingAct.this,
						System.currentTimeMillis() / 1000);
				SelfReportPrefs.setDrivingTimeTaskRunning(
						SelfReportDrivingAct.this, false);
				
				SelfReportPrefs.setSelfCheckOutDistance(SelfReportDrivingAct.this, ""+mileage);
				
				mainApp.appState.executor.execute(arriveUploadTask);
			}
		}).start();
	}
}
