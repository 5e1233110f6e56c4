/*
 * Shows a pull-to-refresh list of orders filtered by parking lot and order type and sorted by
 * time. On resume it fetches the partner config on the shared executor. That result fills the
 * parking spinner and starts an order fetch, whose result is turned into OrderInfo objects and
 * passed through applyFilters into the adapter. ApiDispatcher results arrive in onResult and are
 * forwarded as messages to handler, which does all the view work. A Timer, recreated on each
 * resume and cancelled on pause, redraws the list every second.
 */
package com.gallano.djdriver.cui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.gartetia.taxi.core.ApiDispatcher;
import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.djentity.CEDJBase;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gartetia.taxi.core.djentity.CEParking;
import com.gallano.djdriver.R;
import com.gallano.djdriver.activity.OnGoingOrderDetailAct;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.entity.ApiParams;
import com.gallano.djdriver.entity.OrderInfo;
import com.gallano.djdriver.widget.OrderListAdapter;
import com.gallano.djdriver.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class YuyuedatingCFrag extends Fragment implements ResultCallback {
	public  ProgressDialog loadingDialog;
	private Spinner         parkingSpinner;
	private PullToRefreshListView	orderListView;
	public  OrderListAdapter 	orderAdapter;
	private View            emptyView;

	private boolean         cancelled = false;

	private Spinner typeSpinner;
	private Spinner sortSpinner;



	private Context context;
	private MainApp app;
	private final String tag = this.getClass().getSimpleName();

	// ------------- data --------------------
	private ArrayList<String> 	parkingNames = new ArrayList<String>();
	public  List<OrderInfo> 	orders = new ArrayList<OrderInfo>();
	/**
	 * The filters hold the selected spinner texts. For parking and type, the 全部 option means that
	 * field is not filtered.
	 */
	public  String parkingFilter = "";
	public  String typeFilter = "全部";
	public  String sortFilter = "时间由近及远";
	ArrayList<String> typeOptions = new ArrayList<String>();
	ArrayList<String> sortOptions = new ArrayList<String>();

	/**
	 * Lets the type spinner ignore its first selection callback, which the spinner fires for its
	 * initial item, so only later changes run applyFilters.
	 */
	private boolean firstSelection = true;
	//---------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		app = (MainApp) getActivity().getApplication();
		typeOptions = new ArrayList<String>();
		typeOptions.add("全部");
		// The two extra type options are added only when MainApp.appType is 2; otherwise the type
		// spinner offers only the all option.
		if (MainApp.appType == 2) {
			typeOptions.add("接车");
			typeOptions.add("还车");
		}
		sortOptions = new ArrayList<String>();
		sortOptions.add("时间由近及远");
		sortOptions.add("时间由远及近");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_yuyuedating_c, container, false);
	}

	@Override
	public void onPause() {
		super.onPause();
		cancelTimers();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e(tag, "onResume");
		
		loadingDialog.setTitle("刷新中");
		// The dialog is shown only while the fragment is marked visible, but the config fetch runs
		// either way, and its result goes on to refresh the orders.
		if (visibleToUser) loadingDialog.show();
		app.appState.executor.execute(loadParkingsTask);
		
		// The old timer and task are cancelled first, since a cancelled Timer or TimerTask cannot
		// be scheduled again. The fresh pair fires at once and then every 1000 ms.
		cancelTimers();
		refreshTask = new RefreshTask();
		refreshTimer = new Timer();
		refreshTimer.schedule(refreshTask, 0, 1000);//每秒执行一次
	}
	
	private void cancelTimers() {
		// Each cancel is guarded on its own, so a failure in one still lets the other run.
		try {
			if (refreshTask != null) refreshTask.cancel();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			if (refreshTimer != null) refreshTimer.cancel();
		} catch (Exception ex) {
			ex.printStackTrace();
		}		
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// loadingDialog is created here, before onResume uses it; cancelling it only sets the
		// cancelled flag.
		loadingDialog = new ProgressDialog(context);
		loadingDialog.setCancelable(true);
		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface arg0) {
				cancelled = true;
			}
		});
		initSpinners(view);
		// The adapter keeps its own orders list, which applyFilters replaces with the filtered and
		// sorted subset.
		orderAdapter = new OrderListAdapter(this, context);
		orderListView = (PullToRefreshListView)view.findViewById(R.id.orderListView);
		orderListView.setAdapter(orderAdapter);
		orderListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
            	refreshOrders();
            }
        });
		orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view,
	                                int position, long id) {
	        	Intent intent = new Intent(getActivity(), OnGoingOrderDetailAct.class);
	    		intent.putExtra("OrderInfo", orderAdapter.orders.get(position - 1));  //！！！注意！！！ 因为有header, 所以需要-1, 才能得到正确的位置
	    		startActivity(intent);
	        }
	    });
		
		emptyView = view.findViewById(R.id.emptyView);
		emptyView.setVisibility(View.GONE);
		emptyView.setOnClickListener(refreshClickListener);
	}
	
	View.OnClickListener refreshClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId()==R.id.emptyView) {
				refreshOrders();
			}
		}
	};

	private void initSpinners(View view) {
		parkingSpinner = (Spinner)view.findViewById(R.id.parkingSpinner);
		
		typeSpinner = (Spinner)view.findViewById(R.id.typeSpinner);
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(
        		context, android.R.layout.simple_spinner_item, typeOptions);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeSpinner.setAdapter(spinnerAdapter);
		typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	        @Override
	        public void onItemSelected(AdapterView<?> parent, View view,
	                                int position, long id) {
	        	typeFilter = typeOptions.get(position);
	        	if (firstSelection==false) {
	        		applyFilters();
	        	}
	        	firstSelection = false;
	        }
	        public void onNothingSelected(AdapterView<?> parent) {
	        } 
	    });
		
		sortSpinner = (Spinner)view.findViewById(R.id.sortSpinner);
        spinnerAdapter = new ArrayAdapter<String>(
        		context, android.R.layout.simple_spinner_item, sortOptions);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sortSpinner.setAdapter(spinnerAdapter);
		sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	        @Override
	        public void onItemSelected(AdapterView<?> parent, View view,
	                                int position, long id) {
	        	sortFilter = sortOptions.get(position);
	        	// Every sort selection refilters, including the first one.
	        	applyFilters();
	        }

	        public void onNothingSelected(AdapterView<?> parent) {
	        } 
	    });
	}
	
	// ------------ APP LOGIC --------------------------------
	private Runnable loadParkingsTask = new Runnable() {
		@Override
		public void run() {
			// Requests the partner config using the stored token and promotion version; the reply
			// is handled in onResult's promotion list case.
			ApiDispatcher.getInstance().partnerConfig(YuyuedatingCFrag.this,
					app.appConfig,
					ApiParams.buildPromotionParams(app.getAppState().partner.mToken,
							app.getAppState().getPartnerConfig().mPromotionVersion));
		}
	};
	private Runnable loadOrdersTask = new Runnable() {
		@Override
		public void run() {
			// Requests the parking_waiting list for this partner, passing 1L and 200; the reply is
			// handled in onResult's order list case.
			ApiDispatcher.getInstance().partnerViewList(YuyuedatingCFrag.this,
					app.appConfig,
					ApiParams.buildUserActionPageSizeParams(app.getAppState().partner.mToken,
							app.getAppState().partner.mID,
							"parking_waiting", 1L, 200));
		}
	};
	
	@Override
	public void onResult(ApiResult retVal) {
		// Only replies with resultType 200 are used. A failed config reply is dropped without
		// notice, while a failed order list posts an error toast. View work happens only through
		// handler messages.
		switch (retVal.resultCode) {
		case 424: { // promotion list
			if (retVal.resultType==200) {
				CEDJDataBox data = (CEDJDataBox)retVal.payload;
				// The order fetch starts before the parking names are posted, so the order request
				// overlaps the spinner update.
				refreshOrders();
				Message msg = new Message();
				msg.what = MSG_ON_PROMOTION_LIST;
				msg.obj = data.mPartnerConfig.parkings;
				handler.sendMessage(msg);
			}
			break;
		}
		case 408: { // order list
			if (retVal.resultType==200) {
				// A new list is built and assigned rather than the old one cleared. A null
				// mOrderList leaves it empty, so applyFilters shows the empty view.
				orders = new ArrayList<OrderInfo>();
				CEDJDataBox data = (CEDJDataBox)retVal.payload;
				if (data.mOrderList!=null) {
					for (int i=0; i!=data.mOrderList.size(); ++i) {
						OrderInfo order = new OrderInfo();
						order.initWithCEDJOrderInfo(data.mOrderList.get(i));
						orders.add(order);
					}
				}
				handler.sendEmptyMessage(MSG_ON_ORDER_LIST);
			} else {
				handler.sendEmptyMessage(MSG_ON_ORDER_LOAD_ERROR);
			}
			break;
		}
		}
	}
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ON_PROMOTION_LIST: {
				showParkings((ArrayList<CEParking>)msg.obj);
				break;
			}
			case MSG_ON_ORDER_LIST: {
				loadingDialog.dismiss();
				applyFilters();
				break;
			}
			case MSG_ON_ORDER_LOAD_ERROR : {
				Toast.makeText(context, "加载订单失败", Toast.LENGTH_SHORT).show();
				break;
			}
			}
		}
	};
	private final int MSG_ON_PROMOTION_LIST = 100;
	private final int MSG_ON_ORDER_LIST = 101;
	private final int MSG_ON_ORDER_LOAD_ERROR = 102;
	
	/**
	 * 显示停车场列表
	 */
	protected void showParkings(ArrayList<CEParking> parkings) {
		// 全部 is always at index 0, so spinner positions map one-to-one onto parkingNames, and
		// choosing it turns off parking filtering.
		parkingNames = new ArrayList<String>();
		parkingNames.add("全部");
		for (CEParking p : parkings) {
			parkingNames.add(p.name);
		}
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(
        		context, android.R.layout.simple_spinner_item, parkingNames);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		parkingSpinner.setAdapter(spinnerAdapter);
		parkingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	        @Override
	        public void onItemSelected(AdapterView<?> parent, View view,
	                                int position, long id) {
	        	parkingFilter = parkingNames.get(position);
	        	applyFilters();
	        }

	        public void onNothingSelected(AdapterView<?> parent) {
	        } 
	    });   
	}
	
	/**
	 * @category sort orders
	 */
	protected void applyFilters() {
		// Rebuilds the adapter's list from the full orders every time, so the filters always apply
		// to the whole set, not to the previous result.
		orderAdapter.orders = new ArrayList<OrderInfo>();
		orderListView.onRefreshComplete();
		// The type filter maps 接车 to OrderType.Parking and every other value to Pickup; when 全部 is
		// chosen, the type test is skipped entirely.
		CEDJBase.OrderType order_type = CEDJBase.OrderType.Pickup;
		if (typeFilter.equals("接车")) {
			order_type = CEDJBase.OrderType.Parking;
		}
		for (OrderInfo order : orders) {
			boolean isParkingOk = false, isTypeOk = false;
			// Parking matches on a substring: an order passes if the parking name appears anywhere
			// in its startloc.
			isParkingOk = parkingFilter.equals("全部") || order.startloc.contains(parkingFilter);
			isTypeOk = typeFilter.equals("全部") || order_type==order.order_type;
			if (isParkingOk && isTypeOk) {
				orderAdapter.orders.add(order);
			}
		}
		// With the first sort option, an order with order_time 5 comes before one with 9
		// (ascending); any other option reverses that. Equal times keep their relative order,
		// because Collections.sort is stable.
		Collections.sort(orderAdapter.orders, new Comparator<OrderInfo>() {
			@Override
			public int compare(OrderInfo o1, OrderInfo o2) {
				if (o1.order_time == o2.order_time) {
					return 0;
				}
				if (o1.order_time > o2.order_time) {
					return sortFilter.equals("时间由近及远") ? 1 : -1;
				} else {
					return sortFilter.equals("时间由近及远") ? -1 : 1;
				}
			}	
		});
		// An empty result swaps the list for the empty view, which calls refreshOrders when
		// clicked; otherwise the adapter is reattached and notified.
		if (orderAdapter.orders.size()==0) {
			emptyView.setVisibility(View.VISIBLE);
			orderListView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			orderListView.setVisibility(View.VISIBLE);
			orderListView.setAdapter(orderAdapter);
			orderAdapter.notifyDataSetChanged();
		}
	}
	
	public void refreshOrders() {
		// Showing the dialog is posted to handler, so refreshOrders works from threads other than
		// handler's, as when onResult calls it. The fetch itself runs on the executor.
		handler.post(new Runnable() {
			@Override
			public void run() {
				loadingDialog.setTitle("刷新中");
				loadingDialog.show();
            }
		});
		app.appState.executor.execute(loadOrdersTask);
	}
	
	/**
	 * These field values give cancelTimers something to cancel before the first resume; onResume
	 * replaces them.
	 */
	RefreshTask refreshTask = new RefreshTask();
	Timer refreshTimer = new Timer();

	class RefreshTask extends TimerTask {
	    @Override
	    public void run() {
	    	// TimerTask runs on the Timer's own thread, so the redraw is posted to handler. Rows
	    	// are redrawn every second without reloading any data.
	    	handler.post(new Runnable() {
				@Override
				public void run() {
					orderAdapter.notifyDataSetChanged();
	            }
			});
	    };
	}
	
	private boolean visibleToUser = false;
	/**
	 * visibleToUser为false时, onResume不显示loadingDialog
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		this.visibleToUser = isVisibleToUser;
	}
}
