/*
 * Shows a RecyclerView list of nearby orders and runs two server flows for them: grabbing
 * currentOrder and returning (ignoring) an order the driver taps. grabOrderTask sends the grab
 * request. grabCallback sorts the reply by resultType and posts a message code to uiHandler, which
 * updates or dismisses loadingDialog, notifies BroadcastListenerService and, on success, records
 * the order and opens its detail screen. The return flow runs showReturnConfirm,
 * onReturnConfirmed, then requestReturnOrder on app.appState.executor, then onReturnResult, and
 * ends in handleIgnored on the UI thread, which tells the OnOrderIgnoredListener. Both flows share
 * loadingDialog and the order lists kept in app.appState.
 */
package com.gallano.djdriver.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateFormat;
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
import com.gartetia.taxi.core.djentity.CEDJBase;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gallano.djdriver.R;
import com.gallano.djdriver.activity.OnGoingOrderDetailAct;
import com.gallano.djdriver.activity.OrderDetailAct;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.cui.OrderPushCNearbyFrag;
import com.gallano.djdriver.entity.ApiParams;
import com.gallano.djdriver.entity.OrderInfo;
import com.gallano.djdriver.order.UnreportedOrderStore;
import com.gallano.djdriver.selfcheck.OrderListUtil;
import com.gallano.djdriver.service.BroadcastListenerService;
import com.gallano.djdriver.util.AppUtils;
import com.gallano.djdriver.util.QrCodeUtil;
import com.gallano.djdriver.util.TimeUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The context passed in must be an Activity, because the return flow casts it to one to call
 * runOnUiThread and isFinishing.
 */
public class NearbyOrderAdapter extends RecyclerView.Adapter<NearbyOrderAdapter.OrderViewHolder> {

    public Context context;
    /**
     * Backing data for the list; getItemCount and onBindViewHolder read it by position, and it is
     * public so the owner can fill or replace it.
     */
    public ArrayList<OrderInfo> orders = new ArrayList<>();
    /**
     * The order grabOrderTask asks for and that the success and failure messages report, so it
     * must be set before the task runs.
     */
    public OrderInfo currentOrder;
    public ResultCallback grabCallback;
    /**
     * One dialog shared by the grab and return flows; each flow sets its own message before it is
     * shown.
     */
    public ProgressDialog loadingDialog;
    public MainApp app;
    private UnreportedOrderStore orderService;
    private OnOrderIgnoredListener listener;
    /**
     * Set true when a grab request is sent and back to false only by the alert and failure
     * messages; the success path leaves it true.
     */
    private boolean grabbing = false;
    /**
     * Builds the grab request from the driver's token and current position plus
     * currentOrder.order_id, and hands the reply to grabCallback.
     */
    public Runnable grabOrderTask = new Runnable() {
        @Override
        public void run() {
            grabbing = true;
            ApiDispatcher.getInstance().grabOrder(grabCallback, app.appConfig, ApiParams.buildPosOrderMobileParams(
                    app.getAppState().partner.mToken,
                    app.getAppState().getDriverGeo().mLatitude,
                    app.getAppState().getDriverGeo().mLongitude,
                    app.getAppState().getDriverGeo().mPositionName,
                    currentOrder.order_id,
                    ""));
        }
    };
    /**
     * Message codes that grabCallback posts to uiHandler so that the dialog, toasts and activity
     * starts happen on the handler's thread.
     */
    private final int msgSuccess = 0;
    private final int msgAlert = 1;
    private final int msgFailure = 2;
    private final int msgLoading = 3;
    private final int msgProgress = 4;
    private final int msgReserved = 5;
    /**
     * Assigned in the constructor after grabCallback; the callback reads this field only when a
     * reply arrives, so it is already set by then.
     */
    private Handler uiHandler;

    /**
     * The MainApp instance comes from the fragment's activity, not from context, so the fragment
     * must already be attached.
     */
    public NearbyOrderAdapter(Context context, OrderPushCNearbyFrag fragment, OnOrderIgnoredListener listener) {
        this.context = context;
        this.listener = listener;
        app = (MainApp) fragment.getActivity().getApplication();
        loadingDialog = new ProgressDialog(context, R.style.style_progressdialog);
        loadingDialog.setMessage("抢单中请稍候...");
        orderService = new UnreportedOrderStore(context);

        // Each server resultType maps to one message code: 200 to success, 8011 to failure, 8001
        // to progress plus a resend, and any other value to an alert.
        this.grabCallback = new ResultCallback() {
            @Override
            public void onResult(ApiResult result) {
                int rt = result.resultType;
                if (rt == 200) {
                    CEDJDataBox dataBox = (CEDJDataBox) result.payload;
                    OrderInfo info = new OrderInfo();
                    // The order saved in app state is rebuilt from the server payload, so
                    // markOrderGrabbed later stores this server version rather than currentOrder.
                    info.initWithCEDJOrderInfo(dataBox.mNewOrder);
                    CEDJBase.OrderType type = info.order_type;
                    if (type == CEDJBase.OrderType.Parking || type == CEDJBase.OrderType.Pickup
                            || type == CEDJBase.OrderType.RDrunk) {
                    }
                    // Saved before the success message is posted, so when the handler calls
                    // markOrderGrabbed, getOrderInfo already returns this order.
                    app.getAppState().setOrderInfo(context.getApplicationContext(), info);
                    uiHandler.obtainMessage(msgSuccess, result.message).sendToTarget();
                } else if (rt == 8011) {
                    uiHandler.obtainMessage(msgFailure, result.message).sendToTarget();
                } else if (rt == 8001) {
                    // show the server's message and send the grab request again
                    uiHandler.obtainMessage(msgProgress, result.message).sendToTarget();
                    // Sends the same request again for the unchanged currentOrder; the dialog
                    // stays open with the server's text until some other code arrives.
                    app.appState.executor.execute(grabOrderTask);
                } else {
                    uiHandler.obtainMessage(msgAlert, result.message).sendToTarget();
                }
            }
        };

        // The no-argument Handler binds to the Looper of the thread that builds the adapter, which
        // is where all of these UI steps run.
        this.uiHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case msgSuccess:
                        loadingDialog.dismiss();
                        Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
                        try {
                            Intent bsService = new Intent();
                            bsService.putExtra("grab_order_success", true);
                            bsService.putExtra("order_type", currentOrder.order_type.ordinal());
                            bsService.setClass(context, BroadcastListenerService.class);
                            // From Android O onward a service started from the background must be
                            // started as a foreground service, so the call depends on the SDK
                            // level.
                            if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
                                context.startForegroundService(bsService);
                            } else {
                                context.startService(bsService);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs before the scheduled list is touched, so the order is stored and
                        // removed from OrderListUtil's list even if the detail screen fails to
                        // open.
                        markOrderGrabbed();
                        List<OrderInfo> schedOrders = app.appState.scheduledOrders;
                        // With a non-empty list, updateOrderList replaces any entry that has the
                        // same id; otherwise a new list is made that holds only this order.
                        if (schedOrders != null && schedOrders.size() > 0) {
                            updateOrderList();
                        } else {
                            app.appState.scheduledOrders = new ArrayList<>();
                            app.appState.scheduledOrders.add(currentOrder);
                            // seenIds is kept as the string ids of the scheduled orders, so it is
                            // cleared and refilled whenever the list changes.
                            app.appState.seenIds.clear();
                            app.appState.seenIds.add("" + currentOrder.order_id);
                        }
                        // order_id is passed as a String, built by concatenating with an empty
                        // string.
                        Intent i = new Intent(context, OrderDetailAct.class);
                        i.putExtra("order_id", "" + currentOrder.order_id);
                        i.putExtra("tag", false);
                        i.putExtra("ongoing", true);
                        context.startActivity(i);
                        break;
                    // Used for every resultType other than 200, 8011 and 8001; it clears grabbing
                    // so another grab can start.
                    case msgAlert:
                        loadingDialog.dismiss();
                        new AlertDialog.Builder(context).setTitle("提示")
                                .setMessage((String) msg.obj)
                                .setNeutralButton("知道了", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                        grabbing = false;
                        break;
                    // Dismissing the dialog can throw, for example when its window is gone, so the
                    // error is logged to analytics and the toast and service notice still run.
                    case msgFailure:
                        try {
                            if (loadingDialog.isShowing())
                                loadingDialog.dismiss();
                        } catch (Exception exp) {
                            MobclickAgent.onEvent(context, "MSG_GRABED_loadingPd_Exp", "");
                            exp.printStackTrace();
                        }
                        Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
                        Intent bsService = new Intent();
                        bsService.putExtra("grab_order_failure", true);
                        bsService.putExtra("order_type", currentOrder.order_type.ordinal());
                        bsService.setClass(context, BroadcastListenerService.class);
                        if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
                            context.startForegroundService(bsService);
                        } else {
                            context.startService(bsService);
                        }
                        grabbing = false;
                        break;
                    // Only swaps the dialog text; the resend itself was already queued by
                    // grabCallback.
                    case msgProgress:
                        loadingDialog.setMessage((String) msg.obj);
                        break;
                }
            }
        };
    }

    /**
     * Saves the grabbed order under the partner id, sets two app-state flags, and drops the order
     * from OrderListUtil's list.
     */
    private void markOrderGrabbed() {
        orderService.insert(app.getAppState().partner.mID, app.getAppState().getOrderInfo());
        app.appState.isGuideShown = true;
        app.appState.isReconnecting = true;
        OrderListUtil.removeOrder(app, app.getAppState().getOrderInfo().order_id);
    }

    /**
     * Puts currentOrder at the end of scheduledOrders with no duplicate id. Example: ids [5, 9]
     * and current 9 gives deletePos 1, so the list becomes [5, 9] with 9 as the new object and
     * seenIds becomes {"5", "9"}.
     */
    private void updateOrderList() {
        int deletePos = -1;
        // The loop does not stop at the first match, so deletePos ends at the last matching index
        // and only that one entry is removed.
        for (int i = 0; i < app.appState.scheduledOrders.size(); i++) {
            if (currentOrder.order_id == app.appState.scheduledOrders.get(i).order_id) {
                deletePos = i;
            }
        }
        if (deletePos != -1) app.appState.scheduledOrders.remove(deletePos);
        app.appState.scheduledOrders.add(currentOrder);
        app.appState.seenIds.clear();
        for (int i = 0; i < app.appState.scheduledOrders.size(); i++) {
            app.appState.seenIds.add("" + app.appState.scheduledOrders.get(i).order_id);
        }
    }

    /**
     * Unlike the tap on the whole row, this adds the "click" extra set to true.
     */
    private void openOrderDetail(OrderInfo order, View v) {
        Intent intent = new Intent(context, OnGoingOrderDetailAct.class);
        intent.putExtra("OrderInfo", order);
        intent.putExtra("click", true);
        context.startActivity(intent);
    }

    /**
     * The negative choice passes a null listener, so the dialog just closes and nothing is sent.
     */
    private void showReturnConfirm(final OrderInfo order, View v) {
        new AlertDialog.Builder(context).setTitle("提示")
                .setMessage("确定返回不接单吗？")
                .setPositiveButton("确定", (dialog, which) -> onReturnConfirmed(order, dialog, which))
                .setNeutralButton("取消", null).show();
    }

    /**
     * The network call must not run on the UI thread, so it is handed to the shared app executor.
     */
    private void onReturnConfirmed(final OrderInfo order, DialogInterface dialog, int whichButton) {
        app.appState.executor.execute(new Runnable() {
            public void run() {
                requestReturnOrder(order);
            }
        });
    }

    /**
     * Runs on an executor thread, so showing the dialog is posted back to the UI thread, and only
     * while the Activity is not finishing.
     */
    private void requestReturnOrder(OrderInfo order) {
        try {
            loadingDialog.setMessage("回收中请稍候...");
            if (!((Activity) context).isFinishing()) {
                ((Activity) context).runOnUiThread(() -> showLoading());
            }
            // The reply goes to onReturnResult, which does not check the result, so the order is
            // removed whatever the server returns.
            ApiDispatcher.getInstance().pushCancel(result -> onReturnResult(order, result), app.appConfig,
                    ApiParams.buildOrderIdOnlyParams(app.getAppState().partner.mToken, order.order_id));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the API callback thread; the list change happens here and the UI work is posted
     * to the Activity's UI thread.
     */
    private void onReturnResult(OrderInfo order, ApiResult result) {
        OrderListUtil.removeOrder(app, order.order_id);
        ((Activity) context).runOnUiThread(() -> handleIgnored());
    }

    private void showLoading() {
        loadingDialog.show();
    }

    /**
     * Tells the listener first, then shows the toast, then dismisses the dialog only if the
     * Activity is still alive and the dialog is showing.
     */
    private void handleIgnored() {
        listener.onIgnored();
        Toast.makeText(context, "已忽略", Toast.LENGTH_SHORT).show();
        if (!((Activity) context).isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the row is not attached here and RecyclerView adds it later.
        View v = LayoutInflater.from(context).inflate(R.layout.item_nearby_order, null);
        return new OrderViewHolder(v);
    }

    @Override
    public void onBindViewHolder(OrderViewHolder holder, int position) {
        // Rows are recycled, so every optional view below is set to VISIBLE or GONE on each bind
        // to clear state left by the last order shown.
        OrderInfo order = orders.get(position);

        if (TextUtils.isEmpty(order.address)) {
            holder.addressText.setVisibility(View.GONE);
        } else {
            holder.addressText.setVisibility(View.VISIBLE);
            holder.addressText.setText(order.address);
        }

        // Values 1 and 2 pick the label; a value above 2 shows the view without setting its text
        // here.
        if (order.is_youtui > 0) {
            holder.youtuiText.setVisibility(View.VISIBLE);
            if (order.is_youtui == 1) {
                holder.youtuiText.setText("优推");
            } else if (order.is_youtui == 2) {
                holder.youtuiText.setText("推广优先");
            }
        } else {
            holder.youtuiText.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(order.type_name)) {
            holder.typeText.setText(order.type_name);
            holder.typeText.setVisibility(View.VISIBLE);
        } else {
            holder.typeText.setVisibility(View.GONE);
        }

        // The listed types show start_time with an optional countdown; any other type, Drunk
        // included, takes the default branch and shows order_time.
        switch (order.order_type) {
            case RDrunk:
                bindTimeText(holder, order.start_time);
                break;
            case Paotui:
                bindTimeText(holder, order.start_time);
                break;
            case Daijianche:
                bindTimeText(holder, order.start_time);
                break;
            case Long:
                bindTimeText(holder, order.start_time);
                break;
            case Baoche:
                bindTimeText(holder, order.start_time);
                break;
            case Training:
                bindTimeText(holder, order.start_time);
                break;
            case Business:
                bindTimeText(holder, order.start_time);
                break;
            case Parking:
            case Pickup:
                bindTimeText(holder, order.start_time);
                break;
            // order_time is in seconds, so it is multiplied by 1000 for DateFormat.
            default:
                if (order.order_time != 0) {
                    holder.timeText.setText(DateFormat.format("MM月dd日 HH:mm", order.order_time * 1000L));
                } else {
                    // A zero order_time is replaced with the current time in seconds and written
                    // back to the order, so later binds show the same time.
                    order.order_time = System.currentTimeMillis() / 1000;
                    holder.timeText.setText(DateFormat.format("MM月dd日 HH:mm", order.order_time * 1000L));
                }
                holder.countdownText.setVisibility(View.GONE);
                holder.countdownText.setText("实时");
                break;
        }

        if (order.isLm) {
            holder.platformText.setText("联盟");
            holder.platformText.setBackgroundResource(R.drawable.green_half_circle);
        } else {
            holder.platformText.setText("平台");
            holder.platformText.setBackgroundResource(R.drawable.blue_half_circle);
        }

        if (order.reward > 0) {
            holder.rewardText.setVisibility(View.VISIBLE);
            holder.rewardText.setText("奖励" + order.reward + "元");
        } else {
            holder.rewardText.setVisibility(View.GONE);
        }

        if (order.one_origin > 0) {
            holder.oneOriginText.setVisibility(View.VISIBLE);
            holder.oneOriginText.setText("一口价" + order.one_origin);
        } else {
            holder.oneOriginText.setVisibility(View.GONE);
        }

        // Hidden for null, empty or "0"; any other value, such as "15", is shown inside the
        // pickup-fee label.
        if (TextUtils.isEmpty(order.jiejia)) {
            holder.jiejiaText.setVisibility(View.GONE);
        } else {
            if ("0".equals(order.jiejia)) {
                holder.jiejiaText.setVisibility(View.GONE);
            } else {
                holder.jiejiaText.setVisibility(View.VISIBLE);
                holder.jiejiaText.setText("接驾费" + order.jiejia + "元");
            }
        }

        updateProgressBar(holder, order);
        // Formatted to one decimal place, so 3.26 shows as 3.3.
        holder.distanceText.setText(String.format("%.1f", Double.valueOf(order.user_distance)));
        holder.distanceText.setTypeface(MainApp.bodyFont);
        holder.priceText.setTypeface(MainApp.bodyFont);
        holder.unitText.setTypeface(MainApp.bodyFont);

        // Prefers user_pos and falls back to startloc when user_pos is null or empty.
        String startloc = order.user_pos;
        startloc = TextUtils.isEmpty(startloc) ? order.startloc : startloc;
        holder.startLocText.setText(startloc);

        if (order.yongjin > 0) {
            holder.yongjinContainer.setVisibility(View.VISIBLE);
            holder.yongjinText.setText("" + order.yongjin);
            holder.yongjinText.setTypeface(MainApp.bodyFont);
        } else {
            holder.yongjinContainer.setVisibility(View.GONE);
        }

        holder.divider.setVisibility(View.GONE);
        if (order.assign_push) {
            holder.assignBadge.setVisibility(View.VISIBLE);
        } else {
            holder.assignBadge.setVisibility(View.GONE);
        }

        if (order.order_type == CEDJBase.OrderType.Parking) {
            holder.actionText.setText("接车");
            holder.actionText.setVisibility(View.VISIBLE);
        } else if (order.order_type == CEDJBase.OrderType.Pickup) {
            holder.actionText.setText("还车");
            holder.actionText.setVisibility(View.VISIBLE);
        } else {
            holder.actionText.setVisibility(View.GONE);
        }

        // A new listener is set on each bind so that it refers to the order now at this position;
        // this tap sends only the OrderInfo extra.
        holder.detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, OnGoingOrderDetailAct.class);
                intent.putExtra("OrderInfo", order);
                context.startActivity(intent);
            }
        });

        // Clicks on the icon ask for confirmation before the order is returned to the server.
        holder.detailButton.setOnClickListener(v -> openOrderDetail(order, v));
        holder.icon.setOnClickListener(v -> showReturnConfirm(order, v));
    }

    // The bar width shrinks with the time left since the order was received
    private void updateProgressBar(OrderViewHolder holder, OrderInfo order) {
        int totalMillis;
        int remainingMillis;
        // Drunk orders use a 60-second window and all other types a 300-second one; remaining is
        // the window minus the time elapsed since receiveTime.
        switch (order.order_type) {
            case Drunk:
                totalMillis = 60000;
                remainingMillis = (int) (System.currentTimeMillis() - order.receiveTime) - totalMillis;
                remainingMillis = -remainingMillis;
                break;
            default:
                totalMillis = 300000;
                remainingMillis = (int) (System.currentTimeMillis() - order.receiveTime) - totalMillis;
                remainingMillis = -remainingMillis;
                break;
        }
        // Example: a non-Drunk order received 15 s ago has remaining 285000, so the ratio is 0.95
        // and the bar is 0.95 times the screen width minus 25 dp, drawn 3 dp high.
        double ratio = remainingMillis / (double) totalMillis;
        int screenWidth = AppUtils.getScreenWidth(context);
        int barWidth = (int) ((screenWidth - QrCodeUtil.dp2px(context, 25.0F)) * ratio);
        holder.progressBar.setVisibility(View.VISIBLE);
        int barHeight = QrCodeUtil.dp2px(context, 3.0F);
        holder.progressBar.setLayoutParams(new RelativeLayout.LayoutParams(barWidth, barHeight));
    }

    /**
     * startTime is in epoch seconds and is converted to milliseconds for formatting.
     */
    private void bindTimeText(OrderViewHolder holder, long startTime) {
        String timeStr = TimeUtil.formatMonthDayTime(startTime * 1000L);
        holder.timeText.setText(timeStr);

        long now = System.currentTimeMillis() / 1000;
        long diff = startTime - now;
        // The countdown appears only when the start is from 1 to 3599 seconds away, so the hour
        // part is always 00.
        if (diff <= 0 || diff >= 3600) {
            holder.countdownText.setVisibility(View.GONE);
        } else {
            // Example: diff 1325 gives 0 hours, 1325 % 3600 / 60 = 22 minutes and 1325 % 60 = 5
            // seconds, shown as "00:22:05".
            DecimalFormat decimalFormat = new DecimalFormat("00");
            String h = String.valueOf(decimalFormat.format(diff / 3600));
            String m = String.valueOf(decimalFormat.format((diff % 3600) / 60));
            String s = String.valueOf(decimalFormat.format(diff % 60));
            holder.countdownText.setText(h + ":" + m + ":" + s);
            holder.countdownText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // The item count is read from orders each time, so it follows whatever list the owner has
        // set.
        return orders.size();
    }

    /**
     * Looks up every child view once when a row is created, so each bind reuses the same
     * references instead of searching the layout again.
     */
    public static class OrderViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView addressText;
        public TextView youtuiText;
        public TextView jiejiaText;
        public TextView typeText;
        public TextView platformText;
        public TextView countdownText;
        public TextView rewardText;
        public TextView distanceText;
        public TextView timeText;
        public TextView startLocText;
        public View divider;
        public View yongjinContainer;
        public TextView yongjinText;
        public View assignBadge;
        public TextView actionText;
        public LinearLayout detailLayout;
        public TextView oneOriginText;
        public View progressBar;
        public ImageView detailButton;
        public TextView priceText;
        public TextView unitText;

        public OrderViewHolder(View v) {
            super(v);
            icon = (ImageView) v.findViewById(R.id.icon);
            addressText = (TextView) v.findViewById(R.id.address);
            youtuiText = (TextView) v.findViewById(R.id.youtuiTime);
            jiejiaText = (TextView) v.findViewById(R.id.jiejia);
            typeText = (TextView) v.findViewById(R.id.type);
            platformText = (TextView) v.findViewById(R.id.isLM);
            countdownText = (TextView) v.findViewById(R.id.countdown);
            rewardText = (TextView) v.findViewById(R.id.rewardmoney);
            distanceText = (TextView) v.findViewById(R.id.distance);
            timeText = (TextView) v.findViewById(R.id.time);
            startLocText = (TextView) v.findViewById(R.id.startLoc);
            divider = v.findViewById(R.id.divider);
            yongjinContainer = v.findViewById(R.id.layoutYongjin);
            yongjinText = (TextView) v.findViewById(R.id.yongjin);
            assignBadge = v.findViewById(R.id.assign_tag);
            actionText = (TextView) v.findViewById(R.id.actionType);
            detailLayout = (LinearLayout) v.findViewById(R.id.llDetail);
            oneOriginText = (TextView) v.findViewById(R.id.oneOrigin);
            progressBar = v.findViewById(R.id.pbTime);
            detailButton = (ImageView) v.findViewById(R.id.detail);
            priceText = (TextView) v.findViewById(R.id.price);
            unitText = (TextView) v.findViewById(R.id.text);
        }
    }

    /**
     * Called on the UI thread from handleIgnored after a return request completes, so the owner
     * can refresh its list.
     */
    public interface OnOrderIgnoredListener {
        void onIgnored();
    }
}
