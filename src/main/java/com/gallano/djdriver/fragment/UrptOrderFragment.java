/*
 * Shows the driver's pending orders in a pull-to-refresh list and lets the driver cancel an order,
 * hand it back, or apply a coupon. Each server request runs as a Runnable on the app's shared
 * executor through ApiDispatcher, which reports back to onResult with this fragment as the
 * ResultCallback. onResult branches on resultCode and posts messages to the handler, which updates
 * views, SelfReportPrefs and the shared app state. The list reloads on resume, on pull, on a tap
 * on the error tip, on a "user_pay_action" broadcast and after successful actions. The public id
 * and reason fields carry dialog input to the request tasks, so they must be set before a task
 * runs.
 */
package com.gallano.djdriver.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetia.taxi.core.ApiDispatcher;
import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.djentity.CEDJBase;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gartetia.taxi.core.entity.CEDriverStatus;
import com.gallano.djdriver.entity.KeywordLibrary;
import com.gallano.djdriver.R;
import com.gallano.djdriver.adapter.OrderListAdapter;
import com.gallano.djdriver.activity.OrderDetailAct;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.order.UnreportedOrderStore;
import com.gallano.djdriver.cui.Main4Act;
import com.gallano.djdriver.entity.ApiParams;
import com.gallano.djdriver.entity.OrderInfo;
import com.gallano.djdriver.service.BroadcastListenerService;
import com.gallano.djdriver.util.ConfigPrefs;
import com.gallano.djdriver.util.SelfReportPrefs;
import com.gallano.djdriver.widget.OrderEditDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fragment that is also the callback for every request it starts, so all server replies arrive at
 * onResult.
 */
public class UrptOrderFragment extends Fragment implements ResultCallback
{
    private final String tag = this.getClass().getSimpleName();
    /**
     * Codes for handler messages, in msg.what. The handler also takes the raw codes 7, 8 and 8010,
     * which have no named constant.
     */
    private final int MSG_ORDERS_LOADED = 0;
    private final int MSG_SHOW_TIP = 1;
    private final int MSG_REFRESH_DONE = 2;
    private final int MSG_TOAST = 3;
    private final int MSG_STOP_REFRESH = 4;
    private final int MSG_RETRY_LOAD = 5;
    private final int MSG_ERROR_TOAST = 6;

    /**
     * Shown while a cancel or hand-back request runs. Cancelling it sets cancelled, but the
     * request keeps going.
     */
    public ProgressDialog progressDialog;
    private PullToRefreshListView listView;
    public OrderListAdapter adapter;
    private LinearLayout tipLayout;
    private LinearLayout loadingLayout;
    private LinearLayout noOrderLayout;
    private TextView tipText;
    private UnreportedOrderStore orderDao;
    private Context context;
    public MainApp app;
    private Toast toast;
    /**
     * Once set, a cancel-order reply (code 405) is ignored. The confirm button of the cancel
     * dialog clears it again before each new request.
     */
    private boolean cancelled;
    /**
     * Written by showCancelOrderDialog on the UI thread. Read by cancelOrderTask on an executor
     * thread, and again in onResult to delete the order from the local store.
     */
    public int cancelOrderId;
    public String cancelReason;
    /**
     * Set when the hand-back dialog opens. Read by repushOrderTask and by handleReturnResult to
     * match the saved driving order.
     */
    public int repushOrderId;
    public String repushReason;
    private PayResultReceiver payReceiver;

    /**
     * Runs on the Timer's own thread, so it posts the adapter redraw through the handler rather
     * than touching the list directly.
     */
    class RefreshTask extends TimerTask
    {
        @Override
        public void run()
        {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Only starting values: onResume cancels both and makes new ones, because a Timer or TimerTask
     * that has been cancelled cannot be scheduled again.
     */
    RefreshTask refreshTask = new RefreshTask();
    Timer refreshTimer = new Timer();

    public OrderEditDialog actionHelper = new OrderEditDialog();

    /**
     * Reloads the order list whenever the "user_pay_action" broadcast arrives. Registration is
     * limited to this action in registerPayReceiver.
     */
    class PayResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (null == action || null == context) {
                return;
            }

            Log.e(tag, "BroadReceiverC onReceive");

            if ("user_pay_action".equals(action)) {
                // Clears the current rows and shows the loading view before the request, so stale
                // orders are not shown while it runs.
                showLoading();
                app.appState.executor.execute(loadOrdersTask);
            }
        }
    }

    public UrptOrderFragment() {
    }

    /**
     * Setup that needs the activity but not the views. The receiver registered here lives until
     * onDestroy, so it spans the fragment's whole life, not just its view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        context = getActivity();

        // Must come before initViews, because initViews hands the adapter created here to the
        // list.
        initState();

        registerPayReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.urpt_order_page, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Views are looked up only here, so showLoading and the handler's view work depend on this
        // having run first.
        initViews(view);
    }

    @Override
    public void onDestroy() {
        // Unregisters with the same context used to register in onCreate, before the super call.
        context.unregisterReceiver(payReceiver);

        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Stops the one-second redraw while the fragment is not visible.
        cancelTimers();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume. The views are already bound, since onViewCreated comes before
        // onResume.
        showLoading();
        app.appState.executor.execute(loadOrdersTask);

        // Clears any timer left from an earlier resume so only one redraw loop ever runs.
        cancelTimers();

        refreshTask = new RefreshTask();
        refreshTimer = new Timer();
        // First redraw at once (delay 0), then every 1000 ms until onPause.
        refreshTimer.schedule(refreshTask, 0, 1000);
    }

    /**
     * Reached through handler code 8. msg.obj must be a String, because the cast is unchecked.
     */
    protected void showErrorDialog(final Message message) {
        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage((String) message.obj)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setCancelable(true)
                .show();
    }

    /**
     * Reached through handler code 7. show() does not block, so the reload starts at once rather
     * than when the button is pressed.
     */
    protected void showNoticeAndReload(final Message message) {
        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage((String) message.obj)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setCancelable(true)
                .show();
        showLoading();
        app.appState.executor.execute(loadOrdersTask);
    }

    /**
     * Unlike the other reload paths, this does not call showLoading, so the current rows stay
     * until the reply arrives.
     */
    public void reloadOrders() {
        app.appState.executor.execute(loadOrdersTask);
    }

    public void initViews(View view) {
        listView = (PullToRefreshListView) view.findViewById(R.id.list_view);
        listView.setAdapter(adapter);
        listView.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.refresh_indicator));
        // A pull reloads from the server. The spinner is stopped by MSG_STOP_REFRESH, which
        // onResult sends only from the success branch of the order-list reply.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                showLoading();
                app.appState.executor.execute(loadOrdersTask);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), OrderDetailAct.class);
                // The tapped row's order id goes to the detail screen as a String, built by string
                // concatenation, together with a false "tag" flag.
                final OrderInfo order = (OrderInfo) parent.getAdapter().getItem(position);
                intent.putExtra("order_id", "" + order.order_id);
                intent.putExtra("tag", false);
                startActivity(intent);
            }
        });

        // Created once per view. The cancel listener only raises the cancelled flag that onResult
        // checks for cancel replies.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelled = true;
            }
        });

        loadingLayout = (LinearLayout) view.findViewById(R.id.loading_view);
        noOrderLayout = (LinearLayout) view.findViewById(R.id.no_order_layout);

        tipLayout = (LinearLayout) view.findViewById(R.id.err_ll);
        // Tapping the error tip hides it, shows the loading view and reloads. Unlike showLoading,
        // it keeps the adapter's current rows.
        tipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.VISIBLE);

                app.appState.executor.execute(loadOrdersTask);
            }
        });
        tipText = (TextView) view.findViewById(R.id.err_tip_text);
    }

    /**
     * Must run on the handler's thread after initViews, since it touches views and clears the
     * adapter.
     */
    private void showLoading() {
        noOrderLayout.setVisibility(View.GONE);
        tipLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);

        adapter.clearOrders();
    }

    /** Dismisses the progress dialog only while the activity is alive. */
    private void dismissProgress() {
        if ((null != progressDialog) && (!((Activity) context).isFinishing())
                && progressDialog.isShowing() && !((Activity) context).isDestroyed()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Handles the hand-back reply (code 450). On success it compares the ids as strings: for
     * example, a repushOrderId of 42 becomes "42", and if the saved driving order id is also "42",
     * self-reporting is switched off. The list then reloads. Both branches dismiss the progress
     * dialog and show a toast on the handler's thread.
     */
    private void handleReturnResult(final ApiResult result) {
        if (result.resultType == 200) {
            String drivingOderId = SelfReportPrefs.getDrivingOrderId(context);
            if (String.valueOf(repushOrderId).equals(drivingOderId)) {
                SelfReportPrefs.setSelfReporting(context, false);
            }
            app.appState.executor.execute(loadOrdersTask);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    dismissProgress();
                    // need to update ui on java ui thread
                    Toast.makeText(context, "成功丢回大厅，正在重新加载订单", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dismissProgress();
                    // need to update ui on java ui thread
                    Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Created with no Looper argument, so it runs on the looper of the thread that builds the
     * fragment. All view changes from timers and callbacks go through it.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // invalid token
                case 8010:
                    if (getActivity() != null) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), BroadcastListenerService.class);
                        intent.putExtra("invalid_token", (String)msg.obj);

                        // From API 26 on, a service started from a possibly background context
                        // must use startForegroundService.
                        if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
                            getActivity().getApplicationContext().startForegroundService(intent);
                        } else {
                            getActivity().getApplicationContext().startService(intent);
                        }

                    }
                    break;

                case MSG_ERROR_TOAST :
                    Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;

                // Sent after a successful coupon request. It toasts the server message, hides the
                // list and reloads.
                case MSG_RETRY_LOAD :
                    Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    loadingLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    app.appState.executor.execute(loadOrdersTask);
                    break;

                case MSG_STOP_REFRESH:
                    listView.onRefreshComplete();
                    break;

                case MSG_TOAST :
                    toast = Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT);
                    toast.show();
                    break;
                // Sent after a successful cancel. onResult has already deleted that order from the
                // local store, so the list updates at once, before the server reload finishes.
                case MSG_REFRESH_DONE:
                    List<OrderInfo> orders = orderDao.getOrders(app.getAppState().partner.mID);
                    adapter.setOrders(orders);
                    if (orders.size() == 0)
                        noOrderLayout.setVisibility(View.VISIBLE);

                    toast = Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT);
                    toast.show();

                    // Reload orders
                    app.appState.executor.execute(loadOrdersTask);
                    break;

                case MSG_ORDERS_LOADED:
                    loadingLayout.setVisibility(View.GONE);

                    // The loaded list is kept in shared app state, so other code sees the same
                    // orders this screen shows.
                    app.appState.scheduledOrders = (List<OrderInfo>) msg.obj;

                    // seenIds is rebuilt in onResult before this message is sent. For example, if
                    // the saved driving id is "42" and the loaded ids are {"40","41"}, the saved
                    // id is cleared. An already empty id is left alone.
                    if( !app.appState.seenIds.contains(SelfReportPrefs.getDrivingOrderId(context))
                            && !TextUtils.isEmpty(SelfReportPrefs.getDrivingOrderId(context)) ) {

                        SelfReportPrefs.setDrivingOrderId(context, "");
                    }

                    // With no pending orders, self-report state is reset to 1, the three stored
                    // location lists are emptied and driving is set to false. Recording stops only
                    // if it is running and all three record times are zero.
                    if (app.appState.scheduledOrders.size()==0) {
                        SelfReportPrefs.setSelfReportState(context, 1);
                        SelfReportPrefs.saveDrivingLocDataFenglin(context, new ArrayList<>());
                        SelfReportPrefs.saveDrivingLocData(context, new ArrayList<>());
                        SelfReportPrefs.saveDrivingLocAllData(context, new ArrayList<>());
                        SelfReportPrefs.setDriving(context, false);
                        if (ConfigPrefs.getRecordTime(context)==0 && ConfigPrefs.getConfirmRecordTime(context)==0
                                && ConfigPrefs.getCancelOrderRecordTime(context)==0 && app.getAppState().isRecording) {
                            app.getAppState().stopRecording();
                        }
                    }

                    // Runs after scheduledOrders is replaced, so it receives the freshly loaded
                    // list.
                    SelfReportPrefs.removeStaleDjPrices(getActivity(), app.appState.scheduledOrders);

                    adapter.setOrders(app.appState.scheduledOrders);
                    // onResult leaves isPaused true only when the server list had at least one
                    // order. An empty list with isPaused false shows the no-order view. An empty
                    // list with isPaused true sends code 1, which is MSG_SHOW_TIP.
                    if (app.appState.scheduledOrders.size() == 0 && !app.appState.isPaused) {
                        noOrderLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else if (app.appState.scheduledOrders.size() == 0 && app.appState.isPaused) {
                        handler.obtainMessage(1, "获取订单错误").sendToTarget();
                    } else {
                        noOrderLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }

                    break;

                // The toast appears only when the fragment is attached, the text is not empty and
                // the order tab is the selected tab. The error tip, with a fixed suffix added to
                // the text, is shown in every case.
                case MSG_SHOW_TIP:
                    if (null != getActivity() && !TextUtils.isEmpty((String) msg.obj)) {
                        if (Main4Act.selectedTab == Main4Act.TAB_ENUM.TAB_MY_ORDER.ordinal()) {
                            ApiParams.showLongToast(getActivity(), (String) msg.obj);
                        }
                    }

                    loadingLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);

                    tipText.setText(msg.obj + "，点击刷新");
                    tipLayout.setVisibility(View.VISIBLE);
                    break;

                // Raw codes with no named constant: 7 shows a notice and reloads, and 8 shows a
                // plain error dialog.
                case 7:
                    showNoticeAndReload(msg);
                    break;

                case 8:
                    showErrorDialog(msg);
                    break;
            }
        }
    };

    /**
     * Asks for page 1 of "pending_order" with the partner's token and id. It runs on an executor
     * thread, and the reply comes back through onResult.
     */
    private Runnable loadOrdersTask = new Runnable() {
        public void run() {
            ApiDispatcher.getInstance().partnerViewList(UrptOrderFragment.this, app.appConfig,
                    ApiParams.buildUserActionPageParams(
                            app.getAppState().partner.mToken, app.getAppState().partner.mID,
                            "pending_order", 1l));
        }
    };

    /**
     * Needs getActivity() to be non-null, which holds in onCreate. The adapter receives this
     * fragment.
     */
    public void initState() {
        cancelled = false;
        app = (MainApp) getActivity().getApplication();
        orderDao = new UnreportedOrderStore(getActivity());
        adapter = new OrderListAdapter(this);
    }

    /**
     * From API 33 on, a runtime-registered receiver must declare whether it is exported, and this
     * one is not. On older versions the KeywordLibrary permission limits who can send the
     * broadcast.
     */
    private void registerPayReceiver() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("user_pay_action");

        payReceiver = new PayResultReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(payReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(payReceiver, intentFilter, KeywordLibrary.RECEIVER_PERMISSION, null);
        }
    }

    /**
     * Reads cancelOrderId and cancelReason when it runs, not when it is created, so the dialog
     * must set them before queuing it.
     */
    private Runnable cancelOrderTask = new Runnable() {
        public void run() {
            ApiDispatcher.getInstance().cancelOrder(UrptOrderFragment.this, app.appConfig,
                    ApiParams.buildMemoParams(
                            app.getAppState().partner.mToken, cancelOrderId, cancelReason));
        }
    };

    /**
     * Builds the cancel dialog. For Parking and Pickup orders the options come from
     * appState.blockedPhones, and for any other type from appState.phoneHistory. Each string is
     * added as a radio button after whatever the layout already holds.
     */
    public void showCancelOrderDialog(OrderInfo order, String phone) {
        cancelOrderId = order.order_id;
        // Cleared so a reason from an earlier dialog is never sent for this order.
        cancelReason = "";

        final View v = LayoutInflater.from(getActivity()).inflate(R.layout.cancel_order_dialog, null);
        final RadioGroup cancelRadios = (RadioGroup) v.findViewById(R.id.cancel_radios);
        if (order.order_type == CEDJBase.OrderType.Parking ||
                order.order_type == CEDJBase.OrderType.Pickup) {
            for (String s : app.appState.blockedPhones) {
                RadioButton r = new RadioButton(context);
                r.setText(s);
                r.setTextColor(Color.parseColor("#000000"));

                cancelRadios.addView(r, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        } else {
            for (String s : app.appState.phoneHistory) {
                RadioButton r = new RadioButton(context);
                r.setText(s);
                r.setTextColor(Color.parseColor("#000000"));

                cancelRadios.addView(r, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }

        TextView textView = (TextView) v.findViewById(R.id.cancel_order_customer_phone);
        textView.setText(phone);

        final TextView reasonInput = (TextView) v.findViewById(R.id.cancel_order_reason);

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle("取消订单")
                .setView(v)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The last radio button takes the typed reason only.
                                String temp = "";
                                // Takes the first checked button. For example, with options A, B,
                                // C, checking B and typing "x" gives "B。x". Checking the last
                                // button C gives just "x". If nothing is checked, or C is checked
                                // with no text, the reason is empty, a toast asks for a reason and
                                // no request is sent.
                                for (int j = 0; j < cancelRadios.getChildCount(); ++j) {
                                    RadioButton rb = (RadioButton) cancelRadios.getChildAt(j);
                                    if (rb.isChecked()) {
                                        if (j == cancelRadios.getChildCount() - 1) {
                                            temp = reasonInput.getText().toString();
                                        } else {
                                            temp = rb.getText() + "。" + reasonInput.getText().toString();
                                        }

                                        break;
                                    }
                                }

                                final String reason = temp;
                                if (TextUtils.isEmpty(reason)) {
                                    ApiParams.showLongToast(getActivity(), "请填写销单理由");
                                } else {
                                    // The reason is stored and cancelled is cleared before the
                                    // task is queued, so the task reads this reason and the reply
                                    // is not dropped.
                                    cancelReason = reason;
                                    cancelled = false;
                                    progressDialog.show();
                                    app.appState.executor.execute(cancelOrderTask);
                                }
                            }
                        })
                .setNeutralButton("取消", null).create();

        dialog.show();
        // Keeps the soft keyboard hidden when the dialog opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public void showOrderActions(OrderInfo order) {
        // Passes this fragment and the order to the shared OrderEditDialog, which shows the
        // order's action choices.
        actionHelper.show2(this, order);
    }

    public void showRepushDialog(OrderInfo order) {
        final View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_urpt_order, null);
        final TextView reasonInput = (TextView) v.findViewById(R.id.reason_edit);
        // Taken when the dialog opens, not when it is confirmed. Opening another hand-back dialog
        // overwrites it.
        repushOrderId = order.order_id;

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle("重新推送")
                .setView(v)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                repushReason = reasonInput.getText().toString();

                                // An empty reason only shows a toast and sends no request.
                                if (TextUtils.isEmpty(repushReason)) {
                                    ApiParams.showLongToast(getActivity(), "请填写放弃此订单原因");
                                } else {
                                    progressDialog.show();
                                    app.appState.executor.execute(repushOrderTask);
                                }
                            }
                        })
                .setNeutralButton("取消", null)
                .create();

        dialog.show();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Sends the order back with its reason. The reply arrives in onResult with code 450 and goes
     * to handleReturnResult.
     */
    private Runnable repushOrderTask = new Runnable() {
        @Override
        public void run() {
            ApiDispatcher.getInstance().throwOrder(UrptOrderFragment.this, app.appConfig,
                    ApiParams.buildOrderCommentParams(
                            app.getAppState().partner.mToken, repushOrderId, repushReason));
        }
    };

    /**
     * Sends the coupon id and code on the executor. The reply, code 441, becomes MSG_RETRY_LOAD on
     * success or MSG_ERROR_TOAST otherwise.
     */
    public void submitOrderAction(final String couponId, final String couponCode) {
        app.appState.executor.execute(new Runnable() {
            @Override
            public void run() {
                ApiDispatcher.getInstance().orderCoupon(
                        UrptOrderFragment.this, app.appConfig,
                        ApiParams.buildCouponParams(
                                app.getAppState().partner.mToken,
                                couponId,
                                couponCode));
            }
        });
    }

    /**
     * May run off the UI thread, so every view change is sent to the handler rather than done
     * here.
     */
    @Override
    public void onResult(final ApiResult result) {
        // 408: pending orders, 405: cancel order, 441: coupon, 450: repush order
        if (result.resultCode == 408) {
            if (result.resultType == 200) {
                CEDJDataBox dataBox = (CEDJDataBox) result.payload;
                // The balance is updated on every successful list reply, before the pending-order
                // list is checked.
                app.appState.setMoney(getActivity(), dataBox.mMoney);

                if (dataBox.mPendingOrderList != null) {
                    // isPaused starts false and turns true once any order is added. For example, 3
                    // server orders give receiveCount 3, isPaused true and three ids in seenIds.
                    app.appState.isPaused = false;
                    app.appState.seenIds.clear();

                    List<OrderInfo> orders = new ArrayList<>();

                    app.appState.receiveCount = dataBox.mPendingOrderList.size();
                    for (int i = 0; i != dataBox.mPendingOrderList.size(); ++i) {
                        OrderInfo order = new OrderInfo();
                        order.initWithCEDJOrderInfo(dataBox.mPendingOrderList.get(i));

                        orders.add(order);

                        app.appState.isPaused = true;
                        app.appState.seenIds.add(String.valueOf(order.order_id));
                    }

                    // update order store!
                    orderDao.replaceAll(app.getAppState().partner.mID, orders);

                    Message msg = new Message();
                    msg.what = MSG_ORDERS_LOADED;
                    msg.obj = orders;
                    handler.sendMessage(msg);
                } else {
                    handler.obtainMessage(MSG_SHOW_TIP, "数据解析错误").sendToTarget();
                }

                // Ends the pull-to-refresh spinner after any successful reply, whether or not it
                // held a list.
                handler.obtainMessage(MSG_STOP_REFRESH, "").sendToTarget();
            } else if (result.resultType == 8010) {
                // Passes the server message on to the handler's 8010 branch.
                handler.obtainMessage(8010, result.message).sendToTarget();
            } else {
                handler.obtainMessage(MSG_SHOW_TIP, result.message).sendToTarget();
            }
        } else if (result.resultCode == 405) {
            // The user dismissed the progress dialog, so the reply is ignored and the list is not
            // refreshed.
            if (cancelled) {
                return;
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    dismissProgress();
                }
            });

            if (result.resultType == 200) {
                CEDJDataBox dataBox = (CEDJDataBox) result.payload;
                // Updates the stored driver status only when the server's status string differs,
                // ignoring case.
                if (!CEDriverStatus.getStatus_string(dataBox.mDriverStatus.getDriverStatus()).equalsIgnoreCase(app.appState.getDriverStatus())) {
                    app.appState.setDriverStatus(app.getApplicationContext(), "tag", CEDriverStatus.getStatus_string(dataBox.mDriverStatus.getDriverStatus()));
                }

                orderDao.deleteByOrderId(app.appState.partner.mID, cancelOrderId);

                // An empty or non-numeric saved id throws NumberFormatException, which is caught
                // here, so driveOrderId stays 0.
                int driveOrderId = 0;
                try {
                    driveOrderId =Integer.valueOf(SelfReportPrefs.getDrivingOrderId(getActivity()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (cancelOrderId == driveOrderId) {
                    SelfReportPrefs.setSelfReporting(getActivity(), false);
                }

                // Any successful cancel stops the app-wide driving task and location timer, not
                // only when the cancelled order was the one being driven.
                app.drivingTask.cancel();
                app.locationTimer.cancel();

                handler.obtainMessage(MSG_REFRESH_DONE, result.message).sendToTarget();
            } else {
                handler.obtainMessage(MSG_TOAST, result.message).sendToTarget();
            }
        } else if (result.resultCode == 441) {
            if (result.resultType == 200) {
                handler.obtainMessage(MSG_RETRY_LOAD, result.message).sendToTarget();
            } else {
                handler.obtainMessage(MSG_ERROR_TOAST, result.message).sendToTarget();
            }
        }
        else if (result.resultCode == 450) {
            handleReturnResult(result);
        }
    }

    /**
     * Each cancel has its own try, so a failure cancelling the task does not stop the timer from
     * being cancelled.
     */
    private void cancelTimers() {
        try {
            if (refreshTask != null) {
                refreshTask.cancel();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            if (refreshTimer != null) {
                refreshTimer.cancel();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
