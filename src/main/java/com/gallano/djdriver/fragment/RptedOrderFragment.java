/*
 * Shows a paged list of the signed-in partner's orders. A load starts on resume, or when the
 * fragment becomes visible while attached. The load resets the page and runs a task on the app
 * executor that asks ApiDispatcher.partnerViewList for page currentPage + 1. The result callback
 * stores currentPage, pageTotal and the converted orders in ReportedOrderStore, then sends a
 * message to the handler. The handler reads the orders back from the store and switches the
 * loading, empty, refresh and footer views. The callback and the handler share currentPage,
 * pageTotal and orderStore, so the store must be written before the message is sent.
 */
package com.gallano.djdriver.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetia.taxi.core.ApiDispatcher;
import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gallano.djdriver.R;
import com.gallano.djdriver.adapter.ReportedOrderAdapter;
import com.gallano.djdriver.activity.OrderDetailAct;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.order.ReportedOrderStore;
import com.gallano.djdriver.cui.Main4Act;
import com.gallano.djdriver.entity.OrderInfo;
import com.gallano.djdriver.entity.ApiParams;
import com.gallano.djdriver.util.SelfReportPrefs;
import com.gallano.djdriver.service.BroadcastListenerService;

import java.util.ArrayList;
import java.util.List;

public class RptedOrderFragment extends Fragment  {
	private final String tag = getClass().getSimpleName();
	/**
	 * Public and set from outside; when true, each load uses buildQianfeiParams with an extra "1"
	 * argument instead of buildUserActionPageParams.
	 */
	public boolean hasReportedFilter;
    private MainApp app;
    /**
     * Last page number reported by the server, or 0 before any result; every request asks for this
     * value plus one.
     */
    private long currentPage;
    /**
     * Page count reported by the server; while currentPage is below it, the load-more footer stays
     * attached.
     */
    private long pageTotal;
    private ReportedOrderStore orderStore;
    public ReportedOrderAdapter orderAdapter;
    private ListView orderListView;
    private TextView loadMoreView;
    private LinearLayout footerLoadingLayout;
    private View footerView;
    private LinearLayout loadingLayout;
    private LinearLayout emptyLayout;
    private TextView messageView;
    private LinearLayout refreshLayout;
    /**
     * Needs orderAdapter, which initData creates in onCreate, so it must run after onCreate, as
     * onViewCreated does.
     */
    private void initViews(View v) {
        int[] viewIds = {R.id.fragment_customer_state_loading,
                R.id.fragment_customer_state_empty,
                R.id.fragment_customer_state_refresh,
        };

        orderListView = v.findViewById(R.id.fragment_customer_listview);
        orderListView.setAdapter(orderAdapter);
        orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // With a footer attached, the adapter count includes it as the last position; with
                // 5 orders the count is 6, so a click at i = 5 is ignored.
                if (orderListView.getFooterViewsCount() > 0 && i >= adapterView.getAdapter().getCount() - 1) {
                    // Last footer.
                    return;
                }

                // Clears the app-wide current order before the detail screen opens, which then
                // gets only the order id.
                app.appState.currentOrder = null;

                Intent it = new Intent(getActivity(), OrderDetailAct.class);
                // The id is joined to an empty string so the extra is passed as a String.
                it.putExtra("order_id", ""+ ((OrderInfo)adapterView.getAdapter().getItem(i)).order_id);
                it.putExtra("tag",true);
                startActivity(it);
            }
        });
        orderListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        });


        // Inflated without a parent; the handler attaches it only while more pages remain, and
        // showLoadingState detaches it.
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.view_listview_footer, null);
        loadMoreView = footerView.findViewById(R.id.view_listview_footer_button);
        loadMoreView.setOnClickListener(refreshClickListener);
        footerLoadingLayout = footerView.findViewById(R.id.view_listview_footer_loading);

        // Indexes match the order of viewIds: loading, empty, refresh.
        loadingLayout = v.findViewById(viewIds[0]);
        emptyLayout = v.findViewById(viewIds[1]);
        refreshLayout = v.findViewById(viewIds[2]);
        refreshLayout.setOnClickListener(refreshClickListener);
        messageView = v.findViewById(R.id.fragment_customer_text_message);
    }

    /**
     * Runs in onCreate and assumes the host activity's application is a MainApp.
     */
    private void initData() {
        currentPage = 0;
        pageTotal = 0;
        app = (MainApp) getActivity().getApplication();
        orderStore = new ReportedOrderStore(getActivity());
        orderAdapter = new ReportedOrderAdapter(this);
    }

    /**
     * Clearing the adapter and dropping the footer keeps rows and the load-more button from the
     * last load off screen during a reload.
     */
    private void showLoadingState() {
        emptyLayout.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        if (orderListView.getFooterViewsCount() > 0) {
            orderListView.removeFooterView(footerView);
        }
        orderAdapter.clear();
    }

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public RptedOrderFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rpt_order, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initViews(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("djdrivder_Log==》","onResume");
        // Reloads from page 1 on every resume, so returning from the detail screen refreshes the
        // list.
        loadOrders();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.e("djdrivder_Log==》",""+isVisibleToUser);
        if(isVisibleToUser){
            // This hint can arrive before the fragment is attached, when the views are not yet
            // built; isAdded skips the load in that case.
            if(isAdded()){
                loadOrders();
            }
        }
    }

    /**
     * The handler also handles a literal 8010 message, which the callback uses for an invalid
     * token.
     */
    private final int msgOrdersLoaded = 0;
    private final int msgLoadFailed = 1;
    /**
     * Created with the no-argument Handler constructor, so messages run on the looper of the
     * thread that builds the fragment, where the views can be changed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgLoadFailed:
                    // If there is footer view, on failure, show footer view.
                    // If there is no footer view, show refresh view.
                    if (orderListView.getFooterViewsCount() > 0) {
                        footerLoadingLayout.setVisibility(View.GONE);
                        loadMoreView.setVisibility(View.VISIBLE);
                    } else {
                        loadingLayout.setVisibility(View.GONE);
                        orderListView.setVisibility(View.GONE);
                        // Shows the server message followed by a tap-to-refresh prompt.
                        messageView.setText(msg.obj + "，点击刷新");
                        refreshLayout.setVisibility(View.VISIBLE);
                    }
                    if(getActivity() != null && !TextUtils.isEmpty((String)msg.obj)) {
                        // Shows the toast only while the host's selected tab is the my-order tab.
                        if(Main4Act.selectedTab == Main4Act.TAB_ENUM.TAB_MY_ORDER.ordinal()) {
                            ApiParams.showLongToast(getActivity(),(String)msg.obj);
                        }
                    }
                    break;
                case msgOrdersLoaded:
                    // Reads every stored order for the partner rather than just the last page, so
                    // the list holds all pages loaded so far.
                    List<OrderInfo> orderList = orderStore.getOrders(app.getAppState().partner.mID);
                    orderAdapter.setOrders(orderList);
                    // The empty and loading states change only for the first page; later pages
                    // only update the footer.
                    if (currentPage <= 1) {
                        loadingLayout.setVisibility(View.GONE);
                        if (orderList.size() <= 0) {
                            // Orders load completed.
                            // No order so far, show empty view.
                            // visibility state: empty->load.
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                        }
                    }

                    // For example, currentPage 2 and pageTotal 5 keep the footer with its
                    // load-more button, and currentPage 5 of 5 removes it.
                    if (currentPage < pageTotal) {
                        // Orders load completed.
                        // There are more orders, show footer view.
                        if (orderListView.getFooterViewsCount() <= 0) {
                            // visibility state: gone(footer)->load.
                            // Set footer view, and re-set adapter.
                            footerLoadingLayout.setVisibility(View.GONE);
                            loadMoreView.setVisibility(View.VISIBLE);
                            orderListView.addFooterView(footerView);
                            orderListView.setAdapter(orderAdapter);
                        } else {
                            // visibility state: load(footer)->load.
                            footerLoadingLayout.setVisibility(View.GONE);
                            loadMoreView.setVisibility(View.VISIBLE);
                        }

                    } else {
                        // Orders load completed.
                        // There are no more orders, no need for footer view.
                        if (orderListView.getFooterViewsCount() > 0) {
                            // visibility state: load(footer)->gone.
                            // Remove footer view.
                            orderListView.removeFooterView(footerView);
                        }
                    }

                    orderListView.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                    break;
                // Token rejected: starts BroadcastListenerService with the message as the
                // invalid_token extra.
                case 8010:
                    if(getActivity() != null) {
                        Intent en_intent = new Intent();
                        en_intent.setClass(getActivity(), BroadcastListenerService.class);
                        en_intent.putExtra("invalid_token", (String) msg.obj);
                        // From API 26, the platform limits starting services from the background,
                        // so startForegroundService is used there.
                        if(26 <= Build.VERSION.SDK_INT) {
                            getActivity().getApplicationContext().startForegroundService(en_intent);
                        } else {
                            getActivity().getApplicationContext().startService(en_intent);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Always restarts from page 1; hasReportedFilter chooses the task that builds the request.
     */
    public synchronized void loadOrders() {
        Log.e("djdrivder_Log==》","loadOrder");
        // Display loading data view.
        showLoadingState();
        currentPage = 0;

        if(hasReportedFilter){
            app.appState.executor.execute(loadNextPageTask);
        }else {
            app.appState.executor.execute(loadFirstPageTask);
        }
    }

    /**
     * Runs when hasReportedFilter is true; it requests page currentPage + 1 with
     * buildQianfeiParams.
     */
    private Runnable loadNextPageTask = new Runnable() {
        @Override
        public void run() {
            ApiDispatcher.getInstance().partnerViewList(orderCallback, app.appConfig,
                    ApiParams.buildQianfeiParams(app.getAppState().partner.mToken, app.getAppState().partner.mID,
                            "view_order", currentPage + 1,"1"));
        }
    };

    /**
     * Runs when hasReportedFilter is false; it requests page currentPage + 1 with
     * buildUserActionPageParams.
     */
    private Runnable loadFirstPageTask = new Runnable() {
        @Override
        public void run() {
            ApiDispatcher.getInstance().partnerViewList(orderCallback, app.appConfig,
                    ApiParams.buildUserActionPageParams(app.getAppState().partner.mToken, app.getAppState().partner.mID,
                            "view_order", currentPage + 1));
        }
    };

    /**
     * Shared by the refresh view and the footer button; neither resets currentPage, so a failed
     * page is retried. For example, if page 2 loaded and page 3 failed, a tap asks for page 3
     * again.
     */
    private View.OnClickListener refreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.fragment_customer_state_refresh:
                    refreshLayout.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.VISIBLE);
                    orderListView.setVisibility(View.VISIBLE);
                    break;
                case R.id.view_listview_footer_button:
                    loadMoreView.setVisibility(View.GONE);
                    footerLoadingLayout.setVisibility(View.VISIBLE);
                    break;
            }
            if(hasReportedFilter){
                app.appState.executor.execute(loadNextPageTask);
            }else {
                app.appState.executor.execute(loadFirstPageTask);
            }
        }
    };

    private ResultCallback orderCallback = new ResultCallback() {
        @Override
        public void onResult(ApiResult ret) {
            // Only result code 408 is handled; any other code sends no message, so the views keep
            // their current state.
            if (ret.resultCode == 408) {
                if (ret.resultType == 200) {
                    CEDJDataBox page = (CEDJDataBox) ret.payload;
                    // Saves the money value from each page of results into the app state.
                    app.appState.setMoney(getActivity(),page.mMoney);
                    // Written on the callback's thread before the handler message is sent; the
                    // handler reads these values to decide on the footer.
                    currentPage = page.mPage;
                    pageTotal = page.mPageTotal;

                    List<OrderInfo> orderList = new ArrayList<>();

                    SelfReportPrefs.removeStaleDrivingTracks(getActivity(), orderList);

                    // Converts each server order into an OrderInfo, keeping the server's order.
                    for (int i = 0; i != page.mOrderList.size(); i++) {
                        OrderInfo o = new OrderInfo();
                        o.initWithCEDJOrderInfo(page.mOrderList.get(i));
                        orderList.add(o);
                    }

                    // Page 1 (or 0) replaces the partner's stored orders; later pages are added
                    // one by one. For example, pages 1 and 2 with 10 orders each leave 20 in the
                    // store.
                    if (currentPage<=1){
                        orderStore.replaceAll(app.getAppState().partner.mID,orderList);
                    } else {
                        for (OrderInfo orderInfo : orderList) {
                            orderStore.insert(app.getAppState().partner.mID, orderInfo);
                        }
                    }

                    // Success to load orders.
                    handler.sendEmptyMessage(msgOrdersLoaded);
                } else if (ret.resultType == 8010) {
                    // invalid token
                    handler.obtainMessage(8010, ret.message).sendToTarget();
                } else {
                    // Any other result type counts as a failure; the server message becomes the
                    // text shown in the refresh view or toast.
                    handler.obtainMessage(msgLoadFailed, ret.message).sendToTarget();
                }
            }
        }
    };
}
