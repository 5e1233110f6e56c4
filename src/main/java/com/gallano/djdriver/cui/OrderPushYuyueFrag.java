/*
 * Shows the server's list of waiting orders and lets the driver filter it by order type and sort
 * it by time or by distance. onResume, pull-to-refresh and becoming visible all post
 * fetchOrdersTask to the app executor. The response callback converts each order, leaves out those
 * found by OrderListUtil.findValidOrder, stores the driver-to-pickup distance, and then calls
 * showOrders on the UI thread. showOrders rebuilds displayOrders from fetchedOrders using the
 * current filter and sort modes, so the sort buttons and the filter dialog re-run it without a new
 * fetch. While the fragment is resumed, a one-second timer pushes displayOrders into the adapter.
 */
package com.gallano.djdriver.cui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.gartetia.taxi.core.ApiDispatcher;
import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gallano.djdriver.R;
import com.gallano.djdriver.adapter.OrderGrabAdapter;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.entity.ApiParams;
import com.gallano.djdriver.entity.OrderInfo;
import com.gallano.djdriver.selfcheck.OrderListUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.Timer;

@SuppressLint("NewApi")
public class OrderPushYuyueFrag extends Fragment {
	private static final String TAG = OrderPushYuyueFrag.class.getSimpleName();
	Context context;
	MainApp app;
	FragAct fragAct;
	OrderGrabAdapter adapter;
	PullToRefreshListView listView;
	private View emptyView;
	private ImageView timeSortIcon;
	private ImageView distanceSortIcon;
	private TextView filterText;
	private ProgressDialog progressDialog;
	/**
	 * Sort mode scale: 1 is ascending, 2 is descending and 3 is off. Each toggle method sets the
	 * other mode to 3, so only one sort key is active at a time.
	 */
	public int distanceMode = 3;
	public String orderTypeFilter = "全部";
	public int timeSortMode = 1;
	/**
	 * showOrders compares orderTypeFilter against these exact strings, so a label changed here
	 * must also be changed there. filterIndex indexes this array.
	 */
	String[] filterOptions = new String[] { "全部", "日常代驾", "预约代驾", "长途商务", "包车服务" };
	private int filterIndex = 0;
	/**
	 * Each successful response replaces this list with a new one, and showOrders reads from it.
	 */
	private ArrayList<OrderInfo> fetchedOrders = new ArrayList<OrderInfo>();
	/**
	 * Both objects are recreated in onResume because a cancelled Timer or TimerTask cannot be
	 * scheduled again; java.util.Timer throws IllegalStateException if you try.
	 */
	OrderPushYuyueFrag.RefreshTask refreshTask = new OrderPushYuyueFrag.RefreshTask();
	Timer refreshTimer = new Timer();

	/**
	 * This is the list the adapter receives in onViewCreated. showOrders clears and refills it in
	 * place so that the same reference stays shared.
	 */
	public ArrayList<OrderInfo> displayOrders = new ArrayList<OrderInfo>();
	private Runnable fetchOrdersTask = new Runnable() {

		@Override
		public void run() {
			// Requests page 1 of "parking_waiting" with a page size of 200, using the partner
			// token and ID. It runs on the executor thread, and the reply comes back through
			// responseListener.
			ApiDispatcher
					.getInstance()
					.partnerViewList(
							responseListener,
							app.appConfig,
							ApiParams.buildUserActionPageSizeParams(app
									.getAppState().partner.mToken, app
									.getAppState().partner.mID,
									"parking_waiting", 1L, 200));
		}

	};
	ResultCallback responseListener = new ResultCallback() {
		@Override
		public void onResult(ApiResult result) {
			// The progress dialog is dismissed on the UI thread whatever the result, unless the
			// fragment is no longer attached.
			fragAct.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (fragAct == null) {
						return;
					}
					if (getActivity() == null) {
						return;
					}
					progressDialog.dismiss();
				}
			});
			// Only this code and type pair counts as success. Any other result leaves
			// fetchedOrders and the list unchanged.
			if (result.resultCode == 408 && result.resultType == 200) {
				fetchedOrders = new ArrayList<OrderInfo>();
				CEDJDataBox payload = (CEDJDataBox) result.payload;

				if (payload.mOrderList != null) {
					for (int i = 0; i != payload.mOrderList.size(); i++) {
						OrderInfo orderInfo = new OrderInfo();
						orderInfo
								.initWithCEDJOrderInfo(payload.mOrderList.get(i));

						// Orders for which findValidOrder returns a match are left out of the
						// list.
						if (OrderListUtil.findValidOrder(app,
								orderInfo.order_id) != null) {
							continue;
						}

						LatLng latLng = null;

						// The pickup point is user_lat/user_lng when both are above 0.1, otherwise
						// r_lat/r_lng. For example, user 0,0 falls back to the r_ coordinates.
						if (orderInfo.user_lat > 0.1 && orderInfo.user_lng > 0.1) {
							latLng = new LatLng(orderInfo.user_lat,
									orderInfo.user_lng);
						} else {
							latLng = new LatLng(orderInfo.r_lat, orderInfo.r_lng);
						}

						LatLng driverPosLatLng = new LatLng(app.getAppState().getDriverGeo().mLatitude, 
								app.getAppState().getDriverGeo().mLongitude);

						// Straight-line distance in metres between the pickup point and the
						// driver's current position.
						float passengerDistanceInMeter = AMapUtils.calculateLineDistance(latLng,
								driverPosLatLng);

						// The metres are turned into kilometres with one decimal, e.g. 2345 m
						// gives "2.3" and then 2.3; the format always uses a dot as separator.
						orderInfo.user_distance = Double.valueOf(String.format(Locale.US, "%.1f", passengerDistanceInMeter / 1000f));
						fetchedOrders.add(orderInfo);
					}
				}

				// showOrders touches views, so it is posted to the UI thread after the list has
				// been fully built here.
				fragAct.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showOrders();
						updateOrderCount();
					}
				});
			}
		}
	};

	/**
	 * Each cancel is wrapped in its own try block, so a failure in the first still lets the timer
	 * be cancelled.
	 */
	private void stopRefreshTimer() {
		try {
			if (refreshTask != null) {
				refreshTask.cancel();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (refreshTimer != null) {
				refreshTimer.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void bindViews(View view) {
		view.findViewById(R.id.ll_time_sort).setOnClickListener(clickListener);
		timeSortIcon = (ImageView) view.findViewById(R.id.iv_time_icon);
		view.findViewById(R.id.ll_distance_sort).setOnClickListener(
				clickListener);
		distanceSortIcon = (ImageView) view.findViewById(R.id.iv_distance_icon);
		view.findViewById(R.id.ll_order_type_filter).setOnClickListener(
				clickListener);
		filterText = (TextView) view.findViewById(R.id.tv_order_type_filter);
		// Must run after the two icon fields are looked up, since it sets images on them.
		updateSortIcons();
	}

	/**
	 * Mode 1 shows the ascending image, 2 the descending image and 3 the unsorted image. Any other
	 * value leaves the icon as it is.
	 */
	private void updateSortIcons() {
		if (timeSortMode == 1) {
			timeSortIcon.setImageResource(R.drawable.shengxupailie);
		} else if (timeSortMode == 2) {
			timeSortIcon.setImageResource(R.drawable.jiangxupailie);
		} else if (timeSortMode == 3) {
			timeSortIcon.setImageResource(R.drawable.weipaixu);
		}

		if (distanceMode == 1) {
			distanceSortIcon.setImageResource(R.drawable.shengxupailie);
		} else if (distanceMode == 2) {
			distanceSortIcon.setImageResource(R.drawable.jiangxupailie);
		} else if (distanceMode == 3) {
			distanceSortIcon.setImageResource(R.drawable.weipaixu);
		}
	}

	private void updateOrderCount() {
		// Stores the count of fetched orders, taken before filtering, in retryTimes.
		app.getAppState().retryTimes = fetchedOrders.size();
	}

	/**
	 * Cycles 1 to 2 and 2 to 1, and goes from 3 to 1. distanceMode is reset to 3 so the comparator
	 * in showOrders uses time.
	 */
	private void toggleTimeSort() {
		if (timeSortMode == 1) {
			timeSortMode = 2;
			distanceMode = 3;
		} else if (timeSortMode == 2) {
			timeSortMode = 1;
			distanceMode = 3;
		} else if (timeSortMode == 3) {
			timeSortMode = 1;
			distanceMode = 3;
		}
		updateSortIcons();
		showOrders();
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_time_sort:
				toggleTimeSort();
				break;
			case R.id.ll_distance_sort:
				toggleDistanceSort();
				break;
			case R.id.ll_order_type_filter:
				showFilterDialog();
				break;
			}
		}
	};
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	/**
	 * The dialog preselects filterIndex. Picking an item updates the filter and its label and
	 * re-runs showOrders on the data already fetched. "取消" changes nothing.
	 */
	private void showFilterDialog() {
		new AlertDialog.Builder(context)
				.setTitle("请选择")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setSingleChoiceItems(filterOptions, filterIndex,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								filterIndex = which;
								orderTypeFilter = filterOptions[filterIndex];
								filterText.setText(orderTypeFilter);
								dialog.dismiss();
								showOrders();
							}
						}).setNeutralButton("取消", null).show();
	}

	/**
	 * The host activity must be a FragAct, otherwise the cast throws ClassCastException.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		app = (MainApp) getActivity().getApplication();
		fragAct = (FragAct) getActivity();
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("刷新中...");
		progressDialog.setCancelable(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_order_push_yuyue,
				container, false);
	}

	@Override
	public void onPause() {
		super.onPause();
		stopRefreshTimer();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e(TAG, "onResume");
		// Shows the dialog and starts a fetch, then redraws at once from current data. After that
		// it restarts the timer with no initial delay and a 1000 ms period.
		progressDialog.show();
		app.appState.executor.execute(fetchOrdersTask);
		showOrders();
		stopRefreshTimer();
		refreshTask = new OrderPushYuyueFrag.RefreshTask();
		refreshTimer= new Timer();
		refreshTimer.schedule(refreshTask, 0, 1 * 1000);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView = (PullToRefreshListView) view
				.findViewById(R.id.listview);
		listView.getLoadingLayoutProxy().setLoadingDrawable(
				getResources().getDrawable(R.drawable.null_bg));
		// A pull only starts a fetch. The pull spinner is closed by showOrders through
		// onRefreshComplete, and only when the list is not empty.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				progressDialog.show();
				app.appState.executor.execute(fetchOrdersTask);
			}
		});
		adapter = new OrderGrabAdapter(context, displayOrders, this);
		listView.setAdapter(adapter);
		emptyView = view.findViewById(R.id.iv_empty);
		bindViews(view);
	}

	/**
	 * Runs on the Timer's thread, so the adapter call is posted through uiHandler instead of being
	 * made directly.
	 */
	class RefreshTask extends java.util.TimerTask {
		@Override
		public void run() {
			uiHandler.post(new Runnable() {

				@Override
				public void run() {
					try {
						if (adapter != null) {
							adapter.setOrders(displayOrders, adapter);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Filters fetchedOrders by orderTypeFilter, sorts the result by the active mode, and copies it
	 * into displayOrders.
	 */
	public void showOrders() {
		Log.e(TAG, "showOrders");
		ArrayList<OrderInfo> filteredOrders = new ArrayList<OrderInfo>();

		for (OrderInfo info : fetchedOrders) {
			// Each named type passes when the filter equals its label or "全部". Types without a
			// case pass only under "全部".
			switch (info.order_type) {
			case RDrunk:
				if (orderTypeFilter.equals("预约代驾")
						|| orderTypeFilter.equals("全部")) {
					filteredOrders.add(info);
				}
				break;
			case Drunk:
				if (orderTypeFilter.equals("日常代驾")
						|| orderTypeFilter.equals("全部")) {
					filteredOrders.add(info);
				}
				break;
			case Business:
				if (orderTypeFilter.equals("长途商务")
						|| orderTypeFilter.equals("全部")) {
					filteredOrders.add(info);
				}
				break;
			case Baoche:
				if (orderTypeFilter.equals("包车服务")
						|| orderTypeFilter.equals("全部")) {
					filteredOrders.add(info);
				}
				break;
			default:
				if (orderTypeFilter.equals("全部")) {
					filteredOrders.add(info);
				}
			}
		}

		Collections.sort(filteredOrders, new Comparator<OrderInfo>() {
			@Override
			public int compare(OrderInfo lhs, OrderInfo rhs) {
				// When time sorting is on, order_time is used, or start_time if order_time is 0.
				// Equal keys compare as 0, so the stable sort keeps them in fetched order.
				if (timeSortMode != 3) {
					long t1 = (lhs.order_time != 0) ? lhs.order_time : lhs.start_time;
					long t2 = (rhs.order_time != 0) ? rhs.order_time : rhs.start_time;
					if (timeSortMode == 1) {
						// Ascending example: lhs has order_time 0 and start_time 100, rhs has
						// order_time 50. Then 100 > 50 returns 1, so lhs goes after rhs.
						return t1 > t2 ? 1 : (t1 < t2 ? -1 : 0);
					} else {
						return t1 > t2 ? -1 : (t1 < t2 ? 1 : 0);
					}
				} else {
					// Distance mode 1 sorts nearest first; any other value sorts farthest first.
					if (distanceMode == 1) {
						return Double.compare(lhs.user_distance, rhs.user_distance);
					} else {
						return Double.compare(rhs.user_distance, lhs.user_distance);
					}
				}
			}
		});

		displayOrders.clear();
		displayOrders.addAll(filteredOrders);

		// Visibility depends on the adapter's orders list. The pull spinner is closed only in the
		// non-empty branch.
		if (adapter.orders.size() > 0) {
			adapter.setOrders(displayOrders, adapter);
			listView.setVisibility(View.VISIBLE);
			listView.onRefreshComplete();
			emptyView.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Does nothing when detached. Otherwise it cycles 1 to 2 and 2 to 1, goes from 3 to 1, and
	 * switches time sorting off.
	 */
	public void toggleDistanceSort() {
		if (getActivity() == null) {
			return;
		}
		if (distanceMode == 1) {
			distanceMode = 2;
			timeSortMode = 3;
		} else if (distanceMode == 2) {
			distanceMode = 1;
			timeSortMode = 3;
		} else if (distanceMode == 3) {
			distanceMode = 1;
			timeSortMode = 3;
		}

		updateSortIcons();
		showOrders();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The adapter is null until onViewCreated runs, so a visibility change before then does
		// not start a fetch.
		if (isVisibleToUser && adapter != null) {
			progressDialog.show();
			app.appState.executor.execute(fetchOrdersTask);
		}
	}
}
