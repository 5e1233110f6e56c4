/*
 * Lists scheduled orders offered to the driver and runs the grab request for one chosen order.
 * grabTask reads currentOrder and sends the grab request with the driver's token and position.
 * grabCallback turns the result code into a message for resultHandler. resultHandler is bound to
 * the looper of the thread that built the adapter, and it does all the dialog, toast, service and
 * navigation work. A result of 8001 updates the dialog text and resubmits grabTask, so requests
 * repeat until some other code arrives. On success the handler records the order, merges it into
 * the app state's scheduledOrders and seenIds, and opens the detail screen. getView and bindItem
 * render the rows apart from this flow.
 */
package com.gallano.djdriver.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetia.taxi.core.ApiDispatcher;
import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.djentity.CEDJBase.OrderType;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gallano.djdriver.R;
import com.gallano.djdriver.activity.OnGoingOrderDetailAct;
import com.gallano.djdriver.activity.OrderDetailAct;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.cui.OrderPushYuyueFrag;
import com.gallano.djdriver.order.UnreportedOrderStore;
import com.gallano.djdriver.entity.ApiParams;
import com.gallano.djdriver.entity.OrderInfo;
import com.gallano.djdriver.selfcheck.OrderListUtil;
import com.gallano.djdriver.service.BroadcastListenerService;
import com.gallano.djdriver.util.TimeUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class OrderGrabAdapter extends BaseAdapter {
    /**
     * What codes for resultHandler; it acts on 0, 1, 2 and 4, and any other value reaches its
     * empty default branch.
     */
    private final int MSG_SUCCESS = 0, MSG_SHOW_DIALOG = 1, MSG_FAILED = 2, MSG_STATE_3 = 3, MSG_PROGRESS_UPDATE = 4, MSG_STATE_5 = 5;
    /**
     * Store that confirmGrab writes each grabbed order into, keyed by the partner id.
     */
    private UnreportedOrderStore grabber;
    /**
     * Set when grabTask starts and cleared only on the MSG_SHOW_DIALOG and MSG_FAILED paths.
     */
    private boolean grabbing = false;
    /**
     * Order being grabbed; grabTask reads its order_id and the handler reads its type and id, so
     * it must be set before grabTask runs.
     */
    public OrderInfo currentOrder;
    /**
     * Assigned the caller's list reference in the constructor, so changes the caller makes to that
     * list show up here after a notify.
     */
    public ArrayList<OrderInfo> orders = new ArrayList<OrderInfo>();
    public Context context;
    public MainApp app;
    public ProgressDialog loadingDialog;

    public OrderGrabAdapter(Context context, ArrayList<OrderInfo> orders, OrderPushYuyueFrag fragment) {
        super();
        this.context = context;
        this.orders = orders;
        // The fragment must be attached, or getActivity() returns null and this throws.
        this.app = (MainApp) fragment.getActivity().getApplication();
        loadingDialog = new ProgressDialog(context, R.style.ProgressDialog);
        loadingDialog.setMessage("抢单中请稍候...");
        grabber = new UnreportedOrderStore(context);
    }

    /**
     * Sends one grab request for currentOrder using the driver's partner token and current
     * latitude, longitude and position name from app state.
     */
    public Runnable grabTask = new Runnable() {
        @Override
        public void run() {
            grabbing = true;
            ApiDispatcher.getInstance().grabOrder(grabCallback, app.appConfig,
                    ApiParams.buildPosOrderMobileParams(app.getAppState().partner.mToken, app.getAppState().getDriverGeo().mLatitude, app.getAppState().getDriverGeo().mLongitude,
                            app.getAppState().getDriverGeo().mPositionName, currentOrder.order_id, ""));
        }
    };

    /**
     * Maps the server result code to a handler message, so no UI is touched here whatever thread
     * delivers the result.
     */
    public ResultCallback grabCallback = new ResultCallback() {

        @Override
        public void onResult(ApiResult result) {
            switch (result.resultType) {
            case 200: {
                CEDJDataBox box = (CEDJDataBox) result.payload;
                OrderInfo order = new OrderInfo();
                order.initWithCEDJOrderInfo(box.mNewOrder);
                if (order.order_type == OrderType.Parking || order.order_type == OrderType.Pickup || order.order_type == OrderType.RDrunk) {
                }
                // Stores the order built from the response before the success message is posted,
                // because confirmGrab reads it back through getOrderInfo().
                app.getAppState().setOrderInfo(context.getApplicationContext(), order);
                resultHandler.obtainMessage(MSG_SUCCESS, result.message).sendToTarget();
                break;
            }
            // 8011 ends the attempt as a failure; the server message is shown as a toast.
            case 8011: {
                resultHandler.obtainMessage(MSG_FAILED, result.message).sendToTarget();
                break;
            }
            // 8001 shows the server message as progress text and queues another grab on the app
            // executor; each further 8001 repeats this.
            case 8001: {
                resultHandler.obtainMessage(MSG_PROGRESS_UPDATE, result.message).sendToTarget();
                app.appState.executor.execute(grabTask);
                break;
            }
            // Any other code, including errors, is shown in a dismissable alert with the server
            // message.
            default:
                resultHandler.obtainMessage(MSG_SHOW_DIALOG, result.message).sendToTarget();
                break;
            }
        }
    };
    /**
     * Handles grab outcomes on the looper thread; the success path relies on app state already
     * holding the grabbed order.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_SUCCESS:
                loadingDialog.dismiss();
                Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
                // If the service fails to start, the exception is only printed, so recording and
                // navigation below still happen.
                try {
                    Intent intent = new Intent();
                    intent.putExtra("grab_order_success", true);
                    // Sent as an enum ordinal, so the receiver depends on the declaration order of
                    // OrderType.
                    intent.putExtra("order_type", currentOrder.order_type.ordinal());
                    intent.setClass(context, BroadcastListenerService.class);
                    // From API 26 the foreground start is used, and the platform then requires the
                    // service to call startForeground within its time limit.
                    if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
                        context.startForegroundService(intent);
                    } else {
                        context.startService(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                confirmGrab();
                // A non-empty list gets the order merged without duplicates. Otherwise a new
                // one-item list is made and seenIds is reset to just this id; for example, order
                // 42 gives ["42"].
                if (app.appState.scheduledOrders != null && app.appState.scheduledOrders.size() > 0) {
                    addToOngoingList();
                } else {
                    app.appState.scheduledOrders = new ArrayList<OrderInfo>();
                    app.appState.scheduledOrders.add(currentOrder);
                    app.appState.seenIds.clear();
                    app.appState.seenIds.add("" + currentOrder.order_id);
                }

                // Opens the order detail with the id as a string and the ongoing flag set.
                Intent intent = new Intent(context, OrderDetailAct.class);
                intent.putExtra("order_id", "" + currentOrder.order_id);
                intent.putExtra("tag", false);
                intent.putExtra("ongoing", true);
                context.startActivity(intent);

                break;
            case MSG_SHOW_DIALOG:
                loadingDialog.dismiss();
                new AlertDialog.Builder(context).setTitle("提示").setMessage((String) msg.obj)
                        .setNeutralButton("知道了", new AlertDialog.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                arg0.dismiss();
                            }
                        }).show();
                // Clearing the flag here and in MSG_FAILED marks the attempt as finished after an
                // error.
                grabbing = false;
                break;
            // Only the dialog text changes; the dialog stays up while grabTask retries.
            case MSG_PROGRESS_UPDATE:
                loadingDialog.setMessage((String) msg.obj);
                break;
            case MSG_FAILED: {
                // Dismiss is guarded by isShowing, and any exception it throws is reported as an
                // analytics event instead of crashing the failure path.
                try {
                    if (loadingDialog.isShowing())
                        loadingDialog.dismiss();
                } catch (Exception e) {
                    MobclickAgent.onEvent(context, "MSG_GRABED_loadingPd_Exp", "");
                    e.printStackTrace();
                }
                Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
                // Same service notification as success, with the failure flag instead.
                Intent failIntent = new Intent();
                failIntent.putExtra("grab_order_failure", true);
                failIntent.putExtra("order_type", currentOrder.order_type.ordinal());
                failIntent.setClass(OrderGrabAdapter.this.context, BroadcastListenerService.class);
                if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
                    OrderGrabAdapter.this.context.startForegroundService(failIntent);
                } else {
                    OrderGrabAdapter.this.context.startService(failIntent);
                }
                grabbing = false;
                break;
            }
            default:
                break;
            }
        }
    };

    /**
     * Inserts the app-state order (set in grabCallback) under the partner id, sets two app-state
     * flags, then removes the order from OrderListUtil's list by id.
     */
    private void confirmGrab() {
        grabber.insert(app.getAppState().partner.mID, app.getAppState().getOrderInfo());
        app.appState.isGuideShown = true;
        app.appState.isReconnecting = true;
        OrderListUtil.removeOrder(app, app.getAppState().getOrderInfo().order_id);
    }

    /**
     * Moves currentOrder to the end of scheduledOrders and rebuilds seenIds from the result. For
     * ids [5, 7] and current 5: position becomes 0, the list becomes [7] and then [7, 5], and
     * seenIds becomes "7", "5". Only the last matching index is removed.
     */
    private void addToOngoingList() {
        int position = -1;
        for (int i = 0; i < app.appState.scheduledOrders.size(); i++) {
            if (currentOrder.order_id == app.appState.scheduledOrders.get(i).order_id) {
                position = i;
            }
        }
        // 如果原ongoing列表有此单，删去
        if (position != -1) {
            app.appState.scheduledOrders.remove(position);
        }
        app.appState.scheduledOrders.add(currentOrder);
        app.appState.seenIds.clear();
        for (int i = 0; i < app.appState.scheduledOrders.size(); i++) {
            app.appState.seenIds.add("" + app.appState.scheduledOrders.get(i).order_id);
        }
    }

    /**
     * Caches a row's views so findViewById runs once per inflated row.
     */
    class OrderViewHolder {
        TextView addressView, distanceView, rewardView, typeView, oneOriginView, timeView, actionView, countdownView, jiejiaView, kmView, kmUnitView, sourceView, yongjinView, tagView;

        View hideView;
        LinearLayout detailLayout;

        ImageView detailButton;
        View yongjinContainer, assignPushView;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Only the adapter passed in is notified, so the list redraws only when that argument is this
     * instance.
     */
    public void setOrders(ArrayList<OrderInfo> orders, OrderGrabAdapter adapter) {
        this.orders = orders;
        adapter.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        final OrderInfo info = orders.get(position);
        OrderViewHolder holder;
        // Inflates and fills a holder only when no recycled row is given; otherwise it reuses the
        // holder stored in the row's tag.
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.ongoing_order_item, null);
            holder = new OrderViewHolder();
            holder.jiejiaView = (TextView) v.findViewById(R.id.order_jiejia);
            holder.typeView = (TextView) v.findViewById(R.id.djcfrag_order_item_type);
            holder.sourceView = (TextView) v.findViewById(R.id.djcfrag_order_item_source);
            holder.countdownView = (TextView) v.findViewById(R.id.djcfrag_order_item_countdown);
            holder.rewardView = (TextView) v.findViewById(R.id.djcfrag_order_item_reward);
            holder.distanceView = (TextView) v.findViewById(R.id.tv_km);
            holder.timeView = (TextView) v.findViewById(R.id.time);
            holder.addressView = (TextView) v.findViewById(R.id.djcfrag_order_item_address);
            holder.hideView = v.findViewById(R.id.hide_view);
            holder.yongjinContainer = v.findViewById(R.id.yongjin_container);
            holder.yongjinView = (TextView) v.findViewById(R.id.et_yongJin);
            holder.assignPushView = v.findViewById(R.id.rl_assign_push);
            holder.actionView = v.findViewById(R.id.order_item_action);
            holder.detailLayout = v.findViewById(R.id.djcfrag_order_item_detail);
            holder.oneOriginView = v.findViewById(R.id.djcfrag_order_one_origin);
            holder.detailButton = v.findViewById(R.id.detail_btn_right);
            holder.kmView = v.findViewById(R.id.km);
            holder.kmUnitView = v.findViewById(R.id.text);
            holder.tagView = v.findViewById(R.id.tag);

            v.setTag(holder);
        } else {
            holder = (OrderViewHolder) v.getTag();
        }
        bindItem(holder, info);
        return v;
    }

    /**
     * Each optional field is set to both VISIBLE and GONE on its branches because recycled rows
     * keep the state from the order shown before.
     */
    private void bindItem(OrderViewHolder holder, final OrderInfo info) {
        if (info.is_youtui > 0) {
            holder.tagView.setVisibility(View.VISIBLE);
            switch (info.is_youtui) {
            case 1:
                holder.tagView.setText("优推");
                break;
            case 2:
                holder.tagView.setText("推广优先");
                break;
            }
        } else {
            holder.tagView.setVisibility(View.GONE);
        }

        // Scheduled types show the date and a countdown from order_time; Parking and Pickup count
        // down from start_time instead; any other type is labelled as real-time.
        switch (info.order_type) {
        case RDrunk:
            holder.typeView.setText("预约代驾");
            bindCountdown(holder, info.order_time);
            break;
        case Business:
            holder.typeView.setText("长途商务");
            bindCountdown(holder, info.order_time);
            break;
        case Long:
            holder.typeView.setText("预约长途");
            bindCountdown(holder, info.order_time);
            break;
        case Training:
            holder.typeView.setText("预约陪练");
            bindCountdown(holder, info.order_time);
            break;
        case Baoche:
            holder.typeView.setText("包车服务");
            bindCountdown(holder, info.order_time);
            break;
        case Paotui:
            holder.typeView.setText("同城跑腿");
            bindCountdown(holder, info.order_time);
            break;
        case Daijianche:
            holder.typeView.setText("代验车");
            bindCountdown(holder, info.order_time);
            break;
        case Parking:
        case Pickup:
            holder.typeView.setText("泊车");
            bindCountdown(holder, info.start_time);
            break;
        default:
            holder.typeView.setText("日常代驾");
            // order_time is in seconds, so it is multiplied by 1000 to get the milliseconds
            // DateFormat expects.
            holder.timeView.setText(DateFormat.format("MM月dd日 HH:mm", info.order_time * 1000L));
            // Visibility is set again here because a recycled row may have had it hidden by
            // bindCountdown.
            holder.countdownView.setVisibility(View.VISIBLE);
            holder.countdownView.setText("实时");
            break;
        }

        if (info.isLm) {
            holder.sourceView.setText("联盟");
            holder.sourceView.setBackgroundResource(R.drawable.lm_bg);
        } else {
            holder.sourceView.setText("平台");
            holder.sourceView.setBackgroundResource(R.drawable.pt_bg);
        }

        if (info.reward > 0) {
            holder.rewardView.setVisibility(View.VISIBLE);
            holder.rewardView.setText("奖励" + info.reward + "元");
        } else {
            holder.rewardView.setVisibility(View.GONE);
        }

        if (info.one_origin > 0) {
            holder.oneOriginView.setVisibility(View.VISIBLE);
            holder.oneOriginView.setText("一口价" + info.one_origin);
        } else {
            holder.oneOriginView.setVisibility(View.GONE);
        }

        // The pickup fee is hidden both when empty and when it equals "0".
        if (TextUtils.isEmpty(info.jiejia)) {
            holder.jiejiaView.setVisibility(View.GONE);
        } else {
            if ("0".equals(info.jiejia)) {
                holder.jiejiaView.setVisibility(View.GONE);
            } else {
                holder.jiejiaView.setVisibility(View.VISIBLE);
                holder.jiejiaView.setText("接驾费" + info.jiejia + "元");
            }
        }

        // One decimal place; for example, 12.04 is shown as "12.0".
        holder.distanceView.setText(String.format("%.1f", info.user_distance));
        holder.distanceView.setTypeface(MainApp.bodyFont);
        holder.kmView.setTypeface(MainApp.bodyFont);
        holder.kmUnitView.setTypeface(MainApp.bodyFont);

        // Falls back to startloc when user_pos is null or empty.
        String address = "";
        if (!TextUtils.isEmpty(info.user_pos)) {
            address = info.user_pos;
        } else {
            address = info.startloc;
        }
        holder.addressView.setText(address);

        if (info.yongjin > 0) {
            holder.yongjinContainer.setVisibility(View.VISIBLE);
            holder.yongjinView.setText(info.yongjin + "");
            holder.yongjinView.setTypeface(MainApp.bodyFont);
        } else {
            holder.yongjinContainer.setVisibility(View.GONE);
        }

        holder.hideView.setVisibility(View.GONE);
        if (info.assign_push) {
            holder.assignPushView.setVisibility(View.VISIBLE);
        } else {
            holder.assignPushView.setVisibility(View.GONE);
        }

        // Only Parking and Pickup show an action label, with different text for each.
        if (info.order_type == OrderType.Parking) {
            holder.actionView.setText("接车");
            holder.actionView.setVisibility(View.VISIBLE);
        } else if (info.order_type == OrderType.Pickup) {
            holder.actionView.setText("还车");
            holder.actionView.setVisibility(View.VISIBLE);
        } else {
            holder.actionView.setVisibility(View.GONE);
        }
        // Listeners are rebuilt on every bind so they capture this row's info; the detail button
        // differs only by the extra "click" flag.
        holder.detailLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderGrabAdapter.this.context, OnGoingOrderDetailAct.class);
                intent.putExtra("OrderInfo", info);
                intent.putExtra("YUYUE", true);
                OrderGrabAdapter.this.context.startActivity(intent);
            }
        });
        holder.detailButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderGrabAdapter.this.context, OnGoingOrderDetailAct.class);
                intent.putExtra("OrderInfo", info);
                intent.putExtra("click", true);
                intent.putExtra("YUYUE", true);
                OrderGrabAdapter.this.context.startActivity(intent);
            }
        });
    }

    /**
     * Shows the date from a time in seconds, and shows an HH:MM:SS countdown only when 0 <
     * remaining < 3600 seconds; for example, 1000 seconds left gives "00:16:40".
     */
    private void bindCountdown(OrderViewHolder holder, long time) {
        String ymd = TimeUtil.formatMonthDayTime(time * 1000L);
        holder.timeView.setText(ymd);

        long current = System.currentTimeMillis() / 1000;
        long _time = time - current;
        // Past times and times an hour or more away hide the countdown, so the hour part shown is
        // always "00".
        if (_time <= 0 || _time >= 3600) {
            holder.countdownView.setVisibility(View.GONE);
        } else {
            DecimalFormat format = new DecimalFormat("00");
            String hour = String.valueOf(format.format(_time / 3600));
            String minute = String.valueOf(format.format(_time % 3600 / 60));
            String second = String.valueOf(format.format(_time % 60));
            holder.countdownView.setText(hour + ":" + minute + ":" + second);
            holder.countdownView.setVisibility(View.VISIBLE);
        }
    }
}
