/*
 * Shows the orders this driver has dispatched and reloads them on create, on resume, from the
 * title refresh button, from pull-to-refresh and from the adapter's refresh callback. Each reload
 * goes through loadOrders, which skips the call while one is in flight, then runs loadRunnable on
 * the shared executor. loadCallback clears the in-flight flag, stores paging data and posts a
 * message to uiHandler. uiHandler then shows the list, an error view or a toast on the UI thread.
 */
package com.gallano.djdriver.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetia.taxi.core.ApiDispatcher;
import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gartetia.taxi.core.djentity.CEDJOrderInfo;
import com.gallano.djdriver.R;
import com.gallano.djdriver.adapter.OrderAdapter;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.entity.ApiParams;
import com.gallano.djdriver.selfcheck.ViewStateHelper;
import com.gallano.djdriver.util.ListViewGlowRemover;
import com.gallano.djdriver.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class SendOrderRecordAct extends Root{
	private final String tag = getClass().getSimpleName();
    private OrderAdapter orderAdapter;
    private PullToRefreshListView orderList;
    private LinearLayout emptyLayout;
    private ImageView emptyIcon;
    private TextView emptyText;
    private MainApp app;
    private ProgressDialog progressDialog ;
    private Context context;
    private final String loadingMessage = "数据加载中，请稍等...";
	/**
	 * Set in loadOrders and cleared only in loadCallback. Because onCreate and onResume both load,
	 * the second call is usually skipped while the first is still running.
	 */
	private boolean loading;

	private final int requestTypeCode =           0x2;
	private final int pageSize = 10;
	private final int typeFirst = 0;
	private final int typeSecond =                1;
	private final int typeThird =                 2 ;
	/**
	 * Both values are copied from each successful reply.
	 */
	private long currentPage; //当前请求页码
	private long pageTotal; //总页数
	private MainApp mainApp;
	private String orderType="TRIP";
	private void bindRefreshButton() {
        View refreshButton = this.findViewById(R.id.title_refresh);
        
        refreshButton.setOnClickListener(new View.OnClickListener() {
           public void onClick(View arg0) {
                loadOrders(true);
            }
        });
    }

    /**
     * showProgress is false for pull-to-refresh and adapter refreshes, which have their own
     * feedback, and true for screen entry and the title button.
     */
    private void loadOrders(boolean showProgress) {
    	if(loading){
    		//当前正在加载数据
    		return;
    	}

    	loading = true;

         if (showProgress) {
        	 progressDialog.show();
         }
         mainApp.appState.executor.execute(loadRunnable);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
    	super.onCreate(savedInstanceState);
    	
        this.setContentView(R.layout.listview_layout);
        mainApp = (MainApp) this.getApplication();
        context = this;
    	initViews();
    	bindRefreshButton();
        orderAdapter = new OrderAdapter(this);
        orderAdapter.setRefreshListener(new OrderAdapter.RefreshListener() {
                                            @Override
                                            public void onRefresh() {
                                                loadOrders(false);
                                            }
                                        }
        );
        loadOrders(true);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        loadOrders(true);
    }
    
    public void initViews() { 
        app = (MainApp) getApplication();
		ViewStateHelper.showRetryButton(this,findViewById(R.id.signin_layout),"我派的单",3);

		orderList = (PullToRefreshListView) findViewById(R.id.zteListView);

        emptyLayout = (LinearLayout) findViewById(R.id.emptyLayout);
        emptyIcon = (ImageView) findViewById(R.id.emptyIcon);
        emptyText = (TextView) findViewById(R.id.emptyText);

		ListViewGlowRemover.removeEdgeGlow(orderList); //禁用滑动蓝条
		orderList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				 loadOrders(false);
			}
		});
    	// Not cancelable, so it stays until loadCallback dismisses it.
    	progressDialog = new ProgressDialog(ApiParams.wrapDialogContext(this));
    	progressDialog.setCancelable(false);
    	progressDialog.setMessage(loadingMessage);
	}
    
    /**
     * An empty or null list swaps the list for the "no orders" view. Otherwise the orders are
     * copied into an Object list for the adapter, and the adapter is set again so the list redraws
     * from its first row.
     */
    protected void showOrders(List<CEDJOrderInfo> orders) {
        if(orders == null || orders.size() == 0){
            orderList.setVisibility(View.GONE);
            emptyIcon.setImageResource(R.drawable.empty_no_order);
            emptyLayout.setVisibility(View.VISIBLE);
            return;
        }else {
            orderList.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
        
        ArrayList<Object> objOrders = new ArrayList<Object>();

        for (CEDJOrderInfo order : orders) {
            objOrders.add(order);
        }

        orderAdapter.orders = objOrders;
        orderList.setAdapter(orderAdapter);

    }

    private Runnable loadRunnable = new Runnable() {
		@Override
		public void run() {
			// Always requests page 1 with up to pageSize (10) entries of type "TRIP".
			ApiDispatcher.getInstance().userView(loadCallback,
					app.appConfig,
					ApiParams.buildOrderListParams(
							app.getAppState().partner.mToken,
							app.getAppState().partner.mID, "view_order", 1L, pageSize, orderType,"djdriver"));
		}
	};//在线程池中执行的加载任务
	private ResultCallback loadCallback =new ResultCallback() {
		@Override
		public void onResult(ApiResult result) {
			// The dialog is dismissed only if it is showing and the activity is neither finishing
			// nor destroyed.
			if (progressDialog != null && !SendOrderRecordAct.this.isFinishing())
				if (progressDialog.isShowing() && !SendOrderRecordAct.this.isDestroyed()) {
					progressDialog.dismiss();
				}
			loading = false;
			final int resultType = result.resultType;
			// Replies map to handler codes: 200 gives 0 to show the list, 8010 gives 2 for a toast
			// only, and anything else gives 1 for the error view.
			if (resultType == 200) { // 请求成功，返回值正常
				CEDJDataBox dataBox = (CEDJDataBox)result.payload;
				currentPage = dataBox.mPage;  //当前页码
				pageTotal = dataBox.mPageTotal;  //总页数
				uiHandler.obtainMessage(0, dataBox.mUserOrderList).sendToTarget(); //显示列表数据
			} else if(resultType == 8010){
				uiHandler.obtainMessage(2,   result.message).sendToTarget(); //只提示信息
			} else { // 请求失败，或返回值异常
				uiHandler.obtainMessage(1,   result.message).sendToTarget(); //显示错误信息
			}
		}
	};

	private Handler uiHandler = new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0: //当前有数据，刷新列表
					// onRefreshComplete is called in every case so the pull-to-refresh header
					// is reset.
					orderList.onRefreshComplete();
					// A null list from the server becomes an empty list, so showOrders shows the
					// empty view.
					List<CEDJOrderInfo> orderEntities = (List<CEDJOrderInfo>) msg.obj;
					List<CEDJOrderInfo> orders = new ArrayList<CEDJOrderInfo>(); //orders 添加到 showOrders
					
					if (orderEntities != null) {
						for (CEDJOrderInfo order : orderEntities) {
							orders.add(order);
						}
					}

					showOrders(orders);
					break;
				case 1: //请求失败，显示错误信息
					orderList.onRefreshComplete();
					// The failure message replaces the empty-view text and the list is hidden
					// until a later successful load.
					orderList.setVisibility(View.GONE);
					emptyIcon.setImageResource(R.drawable.load_failed);
					emptyText.setText((String) msg.obj);
					emptyLayout.setVisibility(View.VISIBLE);
					break;
				case 2: //仅提示信息
					orderList.onRefreshComplete();
					// The current list is left as it is. Only the message is shown.
					Toast.makeText(SendOrderRecordAct.this,(String) msg.obj, Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};

}
