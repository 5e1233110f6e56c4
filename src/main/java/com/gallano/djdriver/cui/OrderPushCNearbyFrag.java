/*
 * Shows the pushed orders that are still fresh in a RecyclerView and keeps them expiring on time.
 * reloadOrders rebuilds the list from app.appState.historyOrders, keeping Drunk orders received
 * under one minute ago and other orders under five minutes. It mirrors the result into
 * appState.orderHistory for the alert sound logic and restarts a one-second Timer. Each
 * RefreshTask tick, posted through handler, prunes expired orders from historyOrders, the adapter
 * and orderHistory, and toggles the empty view. When exactly one order remains and the map is
 * ready outside a trip, the tick opens that order's detail screen. cancelTimers stops the ticking.
 */
package com.gallano.djdriver.cui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gallano.djdriver.R;
import com.gallano.djdriver.activity.OnGoingOrderDetailAct;
import com.gallano.djdriver.adapter.NearbyOrderAdapter;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.entity.OrderInfo;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class OrderPushCNearbyFrag extends Fragment {

	private static final String TAG = OrderPushCNearbyFrag.class.getSimpleName();
	Context context;
    MainApp app;
    RecyclerView recyclerView;
    NearbyOrderAdapter adapter;

    private View emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this.getActivity();
        // Needs an attached activity at onCreate, since app is taken from it.
        app = (MainApp) getActivity().getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.order_push_c_nearby_frag, container,
                false);
    }
    
    @Override
    public void onResume() {
    	super.onResume();


        Log.e(TAG, "onResume");
    	// Each return to the page rebuilds the list and restarts the timer.
    	reloadOrders();
    	
    
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView)view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter gets this fragment and a callback that rebuilds the list.
        adapter = new NearbyOrderAdapter(context, OrderPushCNearbyFrag.this, () -> onNearbyRefresh());
        recyclerView.setAdapter(adapter);
        emptyView = view.findViewById(R.id.no_nearby_order);
    }

    /**
     * Both callbacks only rebuild the list: this one goes to an adapter created lazily in
     * reloadOrders, onNearbyRefresh to the one from onViewCreated.
     */
    private void onNearbyUpdate() {
        reloadOrders();
    }
    
    private void onNearbyRefresh() {
        reloadOrders();
    }

	public void reloadOrders(){
        final String tag = TAG;
        Log.e(tag, "doResume");
        if (getActivity() != null) {
            Log.d(tag, "null != getActivity() ");
            // Recreates the adapter when it is missing; this still relies on recyclerView having
            // been found in onViewCreated.
            if (adapter == null ) {
                adapter = new NearbyOrderAdapter(context, OrderPushCNearbyFrag.this, () -> onNearbyUpdate());
                recyclerView.setAdapter(adapter);
            }

            adapter.orders.clear();

            // The adapter list and orderHistory are cleared and refilled together so they hold the
            // same orders; historyOrders itself is not changed here.
            app.appState.orderHistory.clear();
            // Drunk orders stay listed for one minute, all others for five.
            for (int i = 0; i < app.appState.historyOrders.size(); i++) {
                OrderInfo orderInfo = app.appState.historyOrders.get(i);
                // Example: an order received 90 seconds ago is dropped if Drunk (90 s is not under
                // 60 s) but kept for any other type (90 s is under 300 s).
                switch (orderInfo.order_type){
                    case Drunk:
                        if (System.currentTimeMillis()
                                - orderInfo.receiveTime < 1000 * 60) {
                            adapter.orders.add(app.appState.historyOrders.get(i));
                            app.appState.orderHistory.add(app.appState.historyOrders.get(i));
                        }
                        break;
                    default:
                        if (System.currentTimeMillis()
                                - orderInfo.receiveTime < 1000 * 60 * 5) {
                            adapter.orders.add(app.appState.historyOrders.get(i));
                            app.appState.orderHistory.add(app.appState.historyOrders.get(i));
                        }
                        break;
                }

            }

            if (adapter.orders.size() > 0) {
                adapter.notifyDataSetChanged();
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
            // A cancelled java.util.Timer cannot schedule again, so both task and timer are
            // replaced; cancelling first leaves only one timer ticking.
            cancelTimers();
            refreshTask = new RefreshTask();
            refreshTimer = new Timer();
            // Delay 0 and period 1000 ms, so the first tick runs at once and then every second.
            refreshTimer.schedule(refreshTask, 0, 1000);
        } else {
            Log.d(tag, "null == getActivity() ");
        }


    }
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Reloads only once onViewCreated has created the adapter, because the visibility hint can
		// arrive before the view exists.
		if (isVisibleToUser) {
			if (adapter != null) {
				reloadOrders();
			}
		}

	}
	RefreshTask refreshTask = new RefreshTask();

	
	
	// Drops expired orders every second and opens the detail screen for a single order.
	class RefreshTask extends TimerTask {
		public void run() {
			// TimerTask runs on the Timer's own thread, so the work is posted to handler and runs
			// on the looper of the thread that created this fragment.
			handler.post(new Runnable(){
				public void run() {
                    boolean isTimeout = false;
                    ArrayList<OrderInfo> availableOrders = new ArrayList<>();
                    for (OrderInfo orderInfo : app.appState.historyOrders) {
                        switch (orderInfo.order_type){
                            case Drunk:
                                if (System.currentTimeMillis()
                                        - orderInfo.receiveTime < 1000 * 60) {
                                    availableOrders.add(orderInfo);
                                }else {
                                    isTimeout = true;
                                }
                                break;
                            default:
                                if (System.currentTimeMillis()
                                        - orderInfo.receiveTime < 1000 * 60 * 5) {
                                    availableOrders.add(orderInfo);
                                }else {
                                    isTimeout = true;
                                }
                                break;
                        }

                    }

                    // The shared lists are rewritten only when something expired; for example, a
                    // Drunk order at 61 seconds triggers it, while ticks with no expiry leave the
                    // lists untouched.
                    if (isTimeout) {
                        app.getAppState().historyOrders.clear();
                        app.getAppState().historyOrders.addAll(availableOrders);
                        adapter.orders.clear();
                        adapter.orders.addAll(availableOrders);

                        app.appState.orderHistory.clear();
                        app.appState.orderHistory.addAll(availableOrders);
                    }

                    if (adapter.orders.size() > 0) {
						adapter.notifyDataSetChanged();
						recyclerView.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
					} else {
						recyclerView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}

                    if (adapter.orders.size() == 1){
                        if (app.getAppState().isMapReady && !app.getAppState().isTripStarted){
                            // isMapReady is cleared before launching, so the detail screen opens
                            // once per ready map rather than on every tick.
                            app.getAppState().isMapReady = false;
                            Intent intent = new Intent(context, OnGoingOrderDetailAct.class);
                            intent.putExtra("OrderInfo", adapter.orders.get(0));
                            context.startActivity(intent);
                        }
                    }

				}
			});
		
		}
	}
	
	
	Timer refreshTimer = new Timer();
	/**
	 * Cancels the task and the timer in separate try blocks so a failure on one does not skip the
	 * other.
	 */
	public void cancelTimers() {

		try {
			if (refreshTask != null)
				refreshTask.cancel();

			
		} catch (Exception e) {

			e.printStackTrace();
		}
		try {
			if (refreshTimer != null)
				refreshTimer.cancel();
		} catch (Exception e) {

			e.printStackTrace();
		}

	}
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

		}
	};

}
