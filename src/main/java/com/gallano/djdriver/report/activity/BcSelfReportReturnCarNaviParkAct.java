/*
 * Shows the driver's route to the order's destination, the time elapsed since the stored
 * navigation start and the distance travelled, and lets the driver confirm arrival at the car
 * park. onCreate loads the order by the id kept in SelfReportSP, sets the self-report flags and
 * registers a receiver whose location broadcasts redraw the map and distance. One timer ticks
 * every second through timeHandler to refresh the clock. A second timer polls the server every 10
 * seconds, and matching replies replace currentOrder and post MSG_ORDER_UPDATED to mainHandler.
 * After the driver confirms arrival, mainHandler treats the next update as the submission result,
 * and a COMPLETE status stops polling and opens BcSelfReportReturnCarReportAct.
 */
package com.gallano.djdriver.report.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetia.taxi.core.CoreMsg;
import com.gartetia.taxi.core.CoreMsgListener;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gallano.djdriver.R;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.entity.OrderInfo;
import com.gallano.djdriver.entity.DrivingLocDataC;

import com.gallano.djdriver.util.DistanceFormatter;
import com.gallano.djdriver.util.PopupNotifyer;
import com.gallano.djdriver.util.SelfReportSP;
import com.gallano.djdriver.util.TimeUtil;
import com.gallano.djdriver.widget.MapAppChooserDialog;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.gallano.djdriver.util.MapAppFinder;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

//驶向停车场
public class BcSelfReportReturnCarNaviParkAct extends ZsSelfReportBaseAct implements CoreMsgListener, OnGetRoutePlanResultListener{
	final String tag = getClass().getSimpleName();

	/**
	 * MSG_TICK and MSG_DONE share a value, but MSG_TICK only goes to timeHandler and MSG_DONE only
	 * goes to reportHandler.
	 */
	private final int MSG_NONE = 0, MSG_TICK = 1, MSG_ORDER_UPDATED = 8, MSG_DONE = 1;

	// 导航到目的地
	private View naviView;
	private TextView elapsedTimeView;
	private TextView distanceView;
	// 开始收车
	private View startButton;
	
	ProgressDialog progressDialog;
	BaiduMap baiduMap;
	RoutePlanSearch routeSearch = null;
	private ArrayList<String> mapApps = new ArrayList<String>();
	private com.gallano.djdriver.order.UnreportedOrderStore dbHelper;
	MainApp mainApp;
	Context activityContext;
	NaviPreReceiver naviPreReceiver;
	Timer elapsedTimer = new Timer();
	ElapsedTimeTask elapsedTask = new ElapsedTimeTask();
	/**
	 * startTime is in milliseconds. orderStartTime is compared with the current time divided by
	 * 1000, so it holds epoch seconds.
	 */
	long startTime = 0, orderStartTime = 0, lastUpdateTime = 0;
	String distanceText = "", durationText = "";
	/**
	 * While this is true, refreshUnreadCount leaves the clock label unchanged. The clock therefore
	 * freezes once the arrival dialog opens, and it resumes if the driver cancels.
	 */
	boolean arrived = false;
	OrderInfo currentOrder;
	PollTask pollTask = new PollTask();
	Timer pollTimer = new Timer();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_bc_self_report_return_car_navi_park);
		mainApp = (MainApp) getApplication();
		activityContext = this;
		// loadOrder must run before initViews, because initViews checks currentOrder and
		// showOrderInfo reads it.
		initContactViews();
		loadOrder();
		initViews();

		SelfReportSP.setIsNaviPre(activityContext, true);
		SelfReportSP.setIsSelfReporting(activityContext, true);
		
		// Stores self-report state 207 for this screen. The fee screen stores 212 and the
		// signature screen stores 211.
		SelfReportSP.setSelfReportState(activityContext, 207);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("location_navi_pre_action");
		naviPreReceiver = new NaviPreReceiver();
		// The receiver stays registered until onDestroy. Each broadcast with this action calls
		// updateDistance, but only while the isNaviPre flag is true.
		registerReceiver(naviPreReceiver, filter);
		
		initContent();
	}

	private void initViews() {
		naviView = findViewById(R.id.navi_v);
		naviView.setOnClickListener(clickListener);
		elapsedTimeView = (TextView) findViewById(R.id.navi_time);
		distanceView = (TextView) findViewById(R.id.navi_dis);
		startButton = findViewById(R.id.start_btn);
		startButton.setOnClickListener(clickListener);
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在提交，请稍等...");

		// initMap must come before updateDistance, which clears and redraws baiduMap.
		initMap();
		refreshUnreadCount();
		updateDistance();
		
		if (currentOrder == null) {
			Toast.makeText(activityContext, "请重新进入", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			showOrderInfo();
			// The first tick comes after 10 ms, then one each second. Ticks run on the timer
			// thread and reach the label only through timeHandler.
			elapsedTimer.schedule(elapsedTask, 10, 1000);
		}
	}

	final void showOrderInfo() {
		// The note view becomes visible only when discountdesc is non-empty. It is never hidden
		// here.
		if (!TextUtils.isEmpty(currentOrder.discountdesc)) {
			findViewById(R.id.beizhu_v).setVisibility(View.VISIBLE);
		}
		((TextView) findViewById(R.id.custom_loc)).setText(order.topos);
	}

	private void initMap() {
		MapView mapView = (MapView) findViewById(R.id.navi_map_v);
		baiduMap = mapView.getMap();
		baiduMap.setMyLocationEnabled(true);
		
		routeSearch = RoutePlanSearch.newInstance();
		routeSearch.setOnGetRoutePlanResultListener(this);

		planWalkingRoute();
	}

	private void planWalkingRoute() {
		if (currentOrder == null) {
			Toast.makeText(activityContext, "请重试", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			// The start-icon marker sits on the order destination and the end-icon marker sits on
			// the driver's last known position.
			LatLng ll = new LatLng(currentOrder.topos_lat, currentOrder.topos_lng);
			BitmapDescriptor startBD = BitmapDescriptorFactory.fromResource(R.drawable.map_start_icon);
			OverlayOptions startSO = new MarkerOptions().position(ll).icon(startBD);
			LatLng ll2 = new LatLng(mainApp.appState.lastLatLng.latitude, mainApp.appState.lastLatLng.longitude);
			BitmapDescriptor endBD = BitmapDescriptorFactory.fromResource(R.drawable.map_end_icon);
			OverlayOptions endSO = new MarkerOptions().position(ll2).icon(endBD);
			
			MapStatusUpdate status = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(ll).zoom(16).build());
			baiduMap.setMapStatus(status);
	
			MyLocationData locData = new MyLocationData.Builder().direction(100).latitude(mainApp.appState.lastLatLng.latitude).longitude(mainApp.appState.lastLatLng.longitude).build();
			baiduMap.setMyLocationData(locData);
			PlanNode stNode = PlanNode.withLocation(ll2);
			PlanNode enNode =  PlanNode.withLocation(ll);
			// The walking search runs from the driver's position to the destination. Its answer
			// arrives asynchronously in onGetWalkingRouteResult.
			routeSearch.walkingSearch((new WalkingRoutePlanOption()).from(stNode).to(enNode));
		}
	}
	
	private void loadOrder() {
		dbHelper = new com.gallano.djdriver.order.UnreportedOrderStore(this);
		// The stored id must be numeric text, or Integer.valueOf throws.
		int orderId = Integer.valueOf(SelfReportSP.getDrivingOrderId(activityContext));
		currentOrder = dbHelper.getOrder(mainApp.getAppState().partner.mID, orderId);
		if (currentOrder == null) {
			Toast.makeText(activityContext, "请重试", Toast.LENGTH_SHORT).show();
			finish();
		}
		startTime = System.currentTimeMillis();
		orderStartTime = SelfReportSP.getSelfReportNaviTime(activityContext);
		// Polling starts only when the order is present. It runs at once and then every 10 seconds
		// until a completed status cancels it.
		if (currentOrder != null) {
			// Each run starts a new thread, so a slow request does not hold the timer thread.
			pollTimer.schedule(pollTask, 0, 10000);
		}
		// A pending notice is added to noticeMsgs and shown 3 seconds later through mainHandler.
		if (!TextUtils.isEmpty(mainApp.appState.noticeMsg)) {
			mainApp.appState.noticeMsgs.add(mainApp.appState.noticeMsg);
			mainHandler.postDelayed(new Runnable(){
				@Override
				public void run() {
					// The isNaviPre flag is read when the runnable runs, after onCreate has
					// already set it, not when the runnable is scheduled.
					PopupNotifyer.show(activityContext, 
							getResources().getText(R.string.strHeadDiaoDu), 
							getResources().getText(R.string.strContentDiaoDu), getResources().getText(R.string.aotu_cls),
							mainApp.appState.noticeMsg,
							!SelfReportSP.getIsNaviPre(activityContext), "",
							5 * 1000, MainApp.disNotifyer);
				}}, 3 * 1000);
		}
	}
	
    @Override
    public void onPause() {
    	super.onPause();
    }

    protected void acquireScreenLock() {
    	// The list of installed map apps is looked up only while it is empty, so an empty result
    	// is looked up again on the next tap.
    	if(mapApps.size() == 0){
    		mapApps = MapAppFinder.getInstalledMapApps(activityContext);
    	}
    	if(mapApps.size() > 0){
    		new MapAppChooserDialog(activityContext, R.style.SelfReportDlg, mapApps).show();
    	}else{
    		// A duration of 0 is Toast.LENGTH_SHORT.
    		Toast.makeText(activityContext, "请先下载百度地图、高德地图等应用", 0).show();
    	}
    }

	public void releaseScreenLock() {
		arrived = true;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		long el = System.currentTimeMillis() / 1000 - orderStartTime;

		distanceText = DistanceFormatter.format(SelfReportSP.getDrivingLocDataS(activityContext), 3);

		String pingjun = "";
		if (el > 0) {
			// The distance is read as kilometres, as in the distance label, and turned into metres
			// per minute. For example, 1.5 over 900 s gives 1500 / 900 * 60 = 100.0.
			double dp = Double.valueOf(distanceText) * 1000 / el * 60;
			pingjun = String.format("%.1f", dp);
		}
		durationText = String.valueOf(el);
		builder.setMessage("现在时间是【" + TimeUtil.getCurrentDateTime() + "】，"
				+ "您当前位置是【" + mainApp.getAppState().getDriverGeo().mPosition + "】，"
				+ "您确定已到达停车场了？确定后不可修改！还没到请点取消！");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
		    	progressDialog.show();
		    	// The request runs on the app executor rather than the UI thread. Its reply comes
		    	// back through coreListener.
		    	mainApp.appState.executor.execute(resumeRunnable);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				arrived = false;
			}
		});
		builder.show();
	}

	protected void refreshUnreadCount() {
		// For example, el = 3725 s gives 3725 / 3600 = 1 hour, 125 / 60 = 2 minutes and 125 % 60 =
		// 5 seconds, shown as 01:02:05.
		long el = System.currentTimeMillis() / 1000 - SelfReportSP.getSelfReportNaviTime(activityContext);
		NumberFormat fmt = new DecimalFormat("00");
		String t = fmt.format(el / 3600) + ":" + fmt.format(((el % 3600) / 60))
				+ ":" + fmt.format((el % 3600) % 60);
		if (!arrived)
			elapsedTimeView.setText("耗时：" + t);
	}

    @Override
    public void onDestroy() {
    	// Timer.cancel has no effect on a timer that is already cancelled, so a pollTimer stopped
    	// by a COMPLETE status is fine here.
    	elapsedTimer.cancel();
    	pollTimer.cancel();
    	unregisterReceiver(naviPreReceiver);
        super.onDestroy();
	}

    public void updateDistance() {
		String disString = DistanceFormatter.format(SelfReportSP.getDrivingLocDataS(activityContext), 3);
		distanceView.setText("行进距离：" + disString + "公里");

    	// The map is cleared first so that the markers and route redrawn by planWalkingRoute do
    	// not pile up on each broadcast.
    	baiduMap.clear();
    	planWalkingRoute();
		
        List<LatLng> latlngs = new ArrayList<LatLng>();
        ArrayList<DrivingLocDataC> pointsTmp = SelfReportSP.getDrivingLocDataS(activityContext);
        int n = pointsTmp.size();
        // The count is of points past the stored driving index. For example, 10 points with index
        // 7 give 3 and move the camera, while index 9 gives 1 and leaves it.
        int nDistance = n - SelfReportSP.getDrivingPointInd(activityContext);
        int i = 0;
        if (nDistance >= 2) {
        	Log.e(tag, "n NaviPre pointN  = " + n + " " + SelfReportSP.getDrivingPointInd(activityContext) + " " + nDistance);
	        for (i = 0; i < n; i++) {
	        	double lat = pointsTmp.get(i).latitude;
	        	double lng = pointsTmp.get(i).longitude;
	        	latlngs.add(new LatLng(lat,lng));
	            }
	        MapStatusUpdate status = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(new LatLng(mainApp.appState.getDriverGeo().mLatitude, mainApp.appState.getDriverGeo().mLongitude)).zoom(16).build());
	        baiduMap.animateMapStatus(status);
        }
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.navi_v:
					acquireScreenLock();
					break;
				case R.id.start_btn:
					releaseScreenLock();
				default:
					break;
			}
		}
	};
	private Runnable resumeRunnable = new Runnable() {
		public void run() {
			// sReported is set before the request, so mainHandler handles the next
			// MSG_ORDER_UPDATED as this submission's result.
			if (server.ServerInit(activityContext)) {
				sReported = true;
				if (!server.request(BcSelfReportReturnCarNaviParkAct.this, coreListener)) {
					mainHandler.obtainMessage(MSG_FAIL).sendToTarget();
				}
			}else{
				mainHandler.obtainMessage(MSG_FAIL).sendToTarget();
			}
		}
	};
	
	Runnable renew5Runnable = new Runnable() {
		public void run() {
			if (server.ServerInit(activityContext)) {
				if (!server.request(BcSelfReportReturnCarNaviParkAct.this, coreListener)) {
					mainHandler.obtainMessage(MSG_FAIL).sendToTarget();
				}
			}else{
				mainHandler.obtainMessage(MSG_FAIL).sendToTarget();
			}
			// The repost comes after both branches, so once posted this repeats every 60 seconds
			// whatever the outcome.
			mainHandler.postDelayed(this, 60 * 1000);
		}
	};
	CoreMsgListener coreListener = new CoreMsgListener() {
		public void onCoreMsg(CoreMsg msg) {
			switch (msg.mEventType) {
			case 408:
				switch (msg.mEventCode) {
				case 200:
					CEDJDataBox box5 = (CEDJDataBox) msg.mEventObject;
					// A null pending list ends the handling without a message. A non-null list
					// clears needPendingRefresh and noticeMsgs before it is searched.
					if (box5.mPendingOrderList != null) {
						mainApp.appState.needPendingRefresh = false;
						mainApp.appState.noticeMsgs.clear();

				        for (int i = 0; i != box5.mPendingOrderList.size(); ++i) {
				            final OrderInfo info5 = new OrderInfo();
				            info5.initWithCEDJOrderInfo(box5.mPendingOrderList.get(i));
				            if (info5.order_id == currentOrder.order_id) {
				            	currentOrder = info5;
				            	order = info5;
				            	Message msg2 = new Message();
				            	msg2.what = MSG_ORDER_UPDATED;
				            	// The update goes through submitHandler, which dismisses the
				            	// progress dialog before forwarding it to mainHandler. No message
				            	// is sent when no order id matches.
				            	submitHandler.sendMessage(msg2);
								break;
				            }
						}
						return;
					}
				}
				break;
			}
		}
	};
	
	Handler timeHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// Case 1 is MSG_TICK, sent each second by ElapsedTimeTask.
					refreshUnreadCount();
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult arg0) {
		
	}
	@Override
	public void onGetTransitRouteResult(TransitRouteResult arg0) {
		
	}
	@Override
	public void onGetWalkingRouteResult(final WalkingRouteResult result) {
		// Any error, including an ambiguous address, shows the toast. Only NO_ERROR draws a route.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(activityContext, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
        }
        if (result == null) {
            return;
        }
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            //起终点或途经点地址有岐义
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
        	WalkingRouteOverlay overlay = new WalkingRouteOverlay(baiduMap);
        	// The first route line becomes the overlay, and marker clicks on the map go to the
        	// overlay.
        	baiduMap.setOnMarkerClickListener(overlay);
            overlay.setData(result.getRouteLines().get(0));
            overlay.addToMap();
        }
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.e(tag, "onResume");
	    // needResumeRefresh is consumed once. The refresh request then runs on the executor.
	    if (mainApp.appState.needResumeRefresh) {
	    	mainApp.appState.needResumeRefresh = false;
	    	mainApp.appState.executor.execute(mapRunnable);
	    } else {
	    	// Without a refresh, sReported is set, so the next order update is treated as a
	    	// submission result.
	    	sReported = true;
	    }
	}

	@Override
	public void onCoreMsg(CoreMsg msg) {
		if (msg.mEventType == 408 && msg.mEventCode == 200) {
			CEDJDataBox box = (CEDJDataBox) msg.mEventObject;
			if (box.mPendingOrderList != null) {
				mainApp.appState.needPendingRefresh = false;
				mainApp.appState.noticeMsgs.clear();
				for (int i = 0; i != box.mPendingOrderList.size(); ++i) {
					OrderInfo info = new OrderInfo();
					info.initWithCEDJOrderInfo(box.mPendingOrderList.get(i));
					if (info.order_id == currentOrder.order_id) {
						currentOrder = info;
						order = info;
						break;
					}
				}
				// Unlike the listener fields, this posts MSG_ORDER_UPDATED whenever the list is
				// non-null, even when no order id matched.
				mainHandler.obtainMessage(MSG_ORDER_UPDATED).sendToTarget();
				return;
			}
		}
	}
	
	private Runnable mapRunnable = new Runnable() {
		public void run() {
			if (server.ServerInit(activityContext)) {
				// The reply goes to coreListener, and sReported makes mainHandler judge it as a
				// report result.
				sReported = true;
				server.requestWithView(getWindow().getDecorView(), 
						BcSelfReportReturnCarNaviParkAct.this, coreListener);
	    	}else{
	    		reportHandler.obtainMessage(MSG_FAIL).sendToTarget();
	    	}
		}
	};
	Handler mainHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 6:
					PopupNotifyer.show(activityContext, 
							getResources().getText(R.string.strHeadDiaoDu), 
							getResources().getText(R.string.strContentDiaoDu), getResources().getText(R.string.aotu_cls),
							mainApp.appState.noticeMsg,
							!SelfReportSP.getIsNaviPre(activityContext), "",
							5 * 1000, MainApp.disNotifyer);
					break;
				case MSG_ORDER_UPDATED:
					// Without an Integer in obj the status is -1, which is never COMPLETE, so the
					// failure branch runs.
					int status = msg.obj == null ? -1 : (Integer)(msg.obj);
					String statusinfo = msg.getData() == null ? "" : msg.getData().getString("statusinfo");
					int testcode = msg.getData() == null ? 0 : msg.getData().getInt("testcode");
					boolean l_isCommError = msg.getData() == null ? false : msg.getData().getBoolean("isCommError");
			    	// A communication error reports failure whatever sReported holds, and it
			    	// leaves sReported unchanged.
			    	if (l_isCommError) {
			    		reportHandler.obtainMessage(MSG_FAIL).sendToTarget();
			    		break;
			    	}
			    	
			        // Clearing sReported here means only one update counts for each submission or
			        // resume.
			        if (sReported) {
			            sReported = false;
			            if (status != OrderInfo.ORDER_STATUS.COMPLETE) {
			            	reportHandler.obtainMessage(MSG_FAIL).sendToTarget();
			            	makeSrvError(192);
			            } else {
			            	// Polling stops before the next screen opens. The same Timer cannot be
			            	// scheduled again afterwards.
			            	pollTimer.cancel();
			    			Toast.makeText(activityContext, "提交成功", Toast.LENGTH_SHORT).show();
							startActivity(new Intent(activityContext, BcSelfReportReturnCarReportAct.class));
							reportHandler.obtainMessage(MSG_DONE).sendToTarget();
			            }
			        }
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	private Runnable pollRunnable = new Runnable() {
		public void run() {
			// The boolean result of the request is ignored. Replies reach coreListener2.
			if (server.ServerInit(activityContext)) {
				server.request(BcSelfReportReturnCarNaviParkAct.this, coreListener2);
			}
		}
	};
	
    class ElapsedTimeTask extends TimerTask {
		@Override
		public void run() {
			Message msg = new Message();
			msg.what = MSG_TICK;
			timeHandler.sendMessage(msg);
		}
    }
    
    class NaviPreReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("location_navi_pre_action")) {
                // Broadcasts are ignored once the isNaviPre flag is false.
                if (SelfReportSP.getIsNaviPre(activityContext)) {
                    updateDistance();
                }
            }
        }
    }
    
	CoreMsgListener coreListener2 = new CoreMsgListener() {
		public void onCoreMsg(CoreMsg msg) {
			switch (msg.mEventType) {
			case 408:
				switch (msg.mEventCode) {
				case 200:
					CEDJDataBox box5 = (CEDJDataBox) msg.mEventObject;
					if (box5.mPendingOrderList != null) {
						mainApp.appState.needPendingRefresh = false;
						mainApp.appState.noticeMsgs.clear();

				        for (int i = 0; i != box5.mPendingOrderList.size(); ++i) {
				            final OrderInfo info5 = new OrderInfo();
				            info5.initWithCEDJOrderInfo(box5.mPendingOrderList.get(i));
				            if (info5.order_id == currentOrder.order_id) {
				            	currentOrder = info5;
				            	order = info5;
				            	// This path posts straight to mainHandler, so the progress dialog
				            	// stays as it is.
				            	mainHandler.obtainMessage(MSG_ORDER_UPDATED).sendToTarget();
								break;
				            }
						}
						return;
					}
				}
				break;
			}
		}
	};

	// Result of the arrival submission: close the progress dialog and pass it on.
	Handler submitHandler = new Handler() {
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			// The what and obj values are forwarded unchanged. An absent obj therefore becomes
			// status -1 in mainHandler.
			mainHandler.obtainMessage(msg.what, msg.obj).sendToTarget();
			super.handleMessage(msg);
		}
	};
	
	class PollTask extends TimerTask {
		@Override
		public void run() {
			Thread t = new Thread(pollRunnable);
			t.start();
		}
	}
}
