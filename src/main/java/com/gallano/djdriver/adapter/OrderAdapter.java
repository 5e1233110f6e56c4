/*
 * Lists orders grouped under date headers and lets the user cancel an order or act on it through a
 * contact button. The owner fills the public orders list, and bindOrderItem sets each row's date
 * header, creation time, status, fee and buttons. Cancelling goes through CancelOrderDialog, which
 * shows a progress dialog and calls requestCancelOrder. That method queues the ApiDispatcher call
 * on the app's executor, and responseListener routes the result back either through handler
 * messages or runOnUiThread. The 438 and 471 result paths each dismiss the shared progressDialog
 * and toast the server message, and some of them also call refreshListener.
 */
package com.gallano.djdriver.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetia.taxi.core.ApiDispatcher;
import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.djentity.CEDJOrder;
import com.gartetia.taxi.core.djentity.CEDJOrderInfo;
import com.gallano.djdriver.R;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.entity.ApiParams;
import com.gallano.djdriver.util.TimeUtil;
import com.gallano.djdriver.widget.StyledDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class OrderAdapter extends BaseAdapter {

    /**
     * Filled by the owner in display order. bindOrderItem compares each order's YMD with the
     * previous entry's, so orders of the same day must sit next to each other to share one header.
     */
    public ArrayList<Object> orders = new ArrayList<Object>();
    private MainApp app;

    public OrderAdapter(Context c) {
        // Must be an Activity, because toasts, runOnUiThread and the dialogs all use it.
        activity = (Activity)c;
        app = (MainApp) activity.getApplication();
        inflater = LayoutInflater.from(c);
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
     * Caches the row's child views. dateHeader and dateDivider are toggled so that exactly one of
     * them shows on each row.
     */
    class OrderHolder {
        TextView dateView;
        TextView createTimeView;
        TextView statusView;
        Button contactButton;
        Button cancelButton;
        View dateHeader;
        View dateDivider;
        TextView feeView;
    }
    Activity activity;
    /**
     * Holds the progress dialog of the latest cancel request. Each confirm replaces it, and the
     * result paths dismiss whatever it holds at that time.
     */
    ProgressDialog progressDialog;

    /**
     * Passes R.layout.dialog_cancel_order into the constructor's themeResId parameter and on to
     * StyledDialog. Tapping outside closes the dialog without sending a request.
     */
    private void showCancelDialog(CEDJOrderInfo info) {
        CancelOrderDialog cancelOrderDialog = new CancelOrderDialog(this, activity,
                R.layout.dialog_cancel_order, info);
        cancelOrderDialog.setCanceledOnTouchOutside(true);
        cancelOrderDialog.show();
    }
    class CancelOrderDialog extends StyledDialog {

        /**
         * Kept so the nested listeners can reach the adapter's progressDialog and
         * requestCancelOrder.
         */
        final OrderAdapter adapter;
        final CEDJOrderInfo info;
        CancelOrderDialog(OrderAdapter adapter, Context context, int themeResId, CEDJOrderInfo info) {
            super(context, themeResId);
            this.adapter = adapter;
            this.info = info;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            TextView txtOk = (TextView) findViewById( R.id.btn_ok );
            TextView txtCancel = (TextView) findViewById( R.id.btn_cancel );
            txtCancel.setOnClickListener(new DismissClickListener(this));

            txtOk.setOnClickListener(new CancelConfirmListener(this));
        }
        /**
         * Closes the dialog with no request sent.
         */
        class DismissClickListener implements View.OnClickListener {
            final CancelOrderDialog dialog;
            DismissClickListener(CancelOrderDialog dialog){this.dialog = dialog;}
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }
        class CancelConfirmListener implements View.OnClickListener {
            final CancelOrderDialog dialog;
            CancelConfirmListener(CancelOrderDialog dialog) {this.dialog = dialog;}
            public void onClick(View v) {
                // The progress dialog is shown before the request is queued, so any response
                // already finds progressDialog set. The show call makes it non-cancelable, but
                // setCancelable(true) then overrides that, so the back key can close it.
                adapter.progressDialog = ProgressDialog.show(ApiParams.wrapDialogContext(adapter.activity),
                        "请等待", "正在请求取消行程... ", true, false);
                adapter.progressDialog.setCancelable(true);
                // The order id comes from the info captured when the dialog was built, not from
                // any row shown now.
                dialog.adapter.requestCancelOrder(dialog.info.mOrder.mID);
                dialog.dismiss();
            }
        }
    }
    /**
     * Handed to ApiDispatcher from an executor task, so all UI work goes through the handler or
     * runOnUiThread rather than being done here. Results whose resultCode is neither 438 nor 471
     * are ignored.
     */
    ResultCallback responseListener = new ResultCallback() {
        @Override
        public void onResult(ApiResult dispatchResult) {
            // For resultCode 438, resultType 200 selects handler message 0 and any other type
            // selects message 1. Both messages carry the server message as obj.
            if (dispatchResult.resultCode == 438) {
                if (dispatchResult.resultType == 200) {
                    // YES
                    handler.obtainMessage(0, dispatchResult.message).sendToTarget();
                } else {
                    // NO
                    handler.obtainMessage(1, dispatchResult.message).sendToTarget();
                }
            } else if (dispatchResult.resultCode == 471) {
                // For resultCode 471, resultType 200 dismisses the progress dialog, toasts and
                // asks the owner to refresh. Type 8010 and every other type dismiss and toast but
                // do not refresh.
                if (dispatchResult.resultType == 200) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Dismissal is skipped once the activity is finishing, or when the
                            // dialog is already closed, for example by the back key.
                            if (progressDialog != null
                                    && !activity.isFinishing()) {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                            Toast.makeText(activity, dispatchResult.message, Toast.LENGTH_SHORT).show();
                            if (refreshListener != null) {
                                refreshListener.onRefresh();
                            }
                        }
                    });

                } else if (dispatchResult.resultType == 8010) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null
                                    && !activity.isFinishing()) {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                            if (progressDialog != null
                                    && !activity.isFinishing()) {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                            Toast.makeText(activity, dispatchResult.message, Toast.LENGTH_SHORT).show();
                        }
                    });

                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null
                                    && !activity.isFinishing()) {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }

                            Toast.makeText(activity, dispatchResult.message, Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }
        }
    };

    final void requestCancelOrder(final int orderId){
        // The token and params are read on the calling thread, and only the ApiDispatcher call
        // runs on the executor. For orderId 57 the params are orderid "57" and uid set to the
        // partner token.
        final String mToken = app.getAppState().partner.mToken;
        final HashMap<String, String> params = new HashMap<>();
        params.put("orderid", "" + orderId);
        params.put("uid", mToken);

        Runnable task = new Runnable() {
            @Override
            public void run() {
                // The result arrives through responseListener, not as a return value.
                ApiDispatcher.getInstance().userCancelOrder(responseListener, app.appConfig, params);
            }
        };
        app.appState.executor.execute(task);
    }

    private void bindOrderItem(OrderHolder holder, final CEDJOrderInfo info, int position) {
        // Splits YMD on hyphens and shows its second and third parts joined by 月, so parts a-b-c
        // show as b月c. With fewer than three parts, ArrayIndexOutOfBoundsException is caught below
        // and the raw YMD is shown.
        String[] ms = info.mOrder.YMD.split("-");
        // The first row always gets a header. Later rows get one only when their YMD differs from
        // the previous order's, and otherwise show the divider. Both branches set all three views,
        // because a recycled row carries its old state.
        if (position == 0) {
            holder.dateView.setVisibility(View.VISIBLE);
            holder.dateHeader.setVisibility(View.VISIBLE);
            holder.dateDivider.setVisibility(View.GONE);
            try {
                holder.dateView.setText(ms[1] + "月" + ms[2]);
            } catch (Exception e) {
                holder.dateView.setText(info.mOrder.YMD);
            }

        } else  {
            CEDJOrderInfo last = (CEDJOrderInfo) orders.get(position-1);
            if (info.mOrder.YMD.equals(last.mOrder.YMD)) {
                holder.dateView.setVisibility(View.GONE);
                holder.dateHeader.setVisibility(View.GONE);
                holder.dateDivider.setVisibility(View.VISIBLE);
            } else {
                try {
                    holder.dateView.setText(ms[1] + "月" + ms[2]);
                } catch (Exception e) {
                    holder.dateView.setText(info.mOrder.YMD);
                }
                holder.dateView.setVisibility(View.VISIBLE);
                holder.dateHeader.setVisibility(View.VISIBLE);
                holder.dateDivider.setVisibility(View.GONE);
            }
        }

        // Multiplication binds before string concatenation, so mCreateTime is scaled by 1000
        // first. For example, 1500 becomes the string "1500000", which is then passed to
        // TimeUtil.formatTimestamp.
        holder.createTimeView.setText(TimeUtil.formatTimestamp("" + (info.mOrder.mCreateTime) * 1000L));

        // Status strings are compared exactly. A status other than WAITING, COMING, CANCEL, BAO or
        // COMPLETE leaves the status text, contact button and fee view as the recycled row had
        // them.
        if (info.mOrder.mOrderStatus.equals("WAITING")) {
            holder.statusView.setText("等待接单");
            holder.contactButton.setVisibility(View.GONE);
            holder.feeView.setVisibility(View.GONE);

        } else if (info.mOrder.mOrderStatus.equals("COMING")) {
            holder.statusView.setText("正在服务");
            holder.contactButton.setVisibility(View.VISIBLE);
            holder.feeView.setVisibility(View.GONE);
        } else if (info.mOrder.mOrderStatus.equals("CANCEL")) {
            holder.statusView.setText("订单取消");
            holder.feeView.setVisibility(View.GONE);
            holder.contactButton.setVisibility(View.GONE);
        } else if (info.mOrder.mOrderStatus.equals("BAO")
                || info.mOrder.mOrderStatus.equals("COMPLETE")) {
            holder.statusView.setText("服务完成");
            // The income line appears only for finished orders with a non-empty order_unionfanli,
            // so "12" shows as 收入12元.
            if (!TextUtils.isEmpty(info.mOrder.order_unionfanli)) {
                holder.feeView.setVisibility(View.VISIBLE);
                holder.feeView.setText("收入" + info.mOrder.order_unionfanli + "元");
            } else {
                holder.feeView.setVisibility(View.GONE);
            }
            holder.contactButton.setVisibility(View.GONE);
        }

        if (info.mOrder.can_cancel) {
            holder.cancelButton.setVisibility(View.VISIBLE);
        } else {
            holder.cancelButton.setVisibility(View.GONE);
        }

        // Runs after the status block and overrides it. When push_type is anything but "all", null
        // included, the contact button is shown with the push label whatever the status. For "all"
        // the status block's visibility stands and only the label changes.
        if (!"all".equals(info.mOrder.push_type)) {
            holder.contactButton.setVisibility(View.VISIBLE);
            holder.contactButton.setText("推送全部司机");
        } else {
            holder.contactButton.setText("联系司机");
        }

        // At tap time the click repeats the push_type test on the captured info. It then either
        // calls pushOrder or opens a call dialog for the partner's mobile.
        holder.contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!"all".equals(info.mOrder.push_type)) {
                    pushOrder(info.mOrder);
                } else {
                    ApiParams.showCallDialog(activity, info.mPartner.mMobile);
                }
            }
        });

        holder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCancelDialog(info);
            }
        });

    }

    private void pushOrder(CEDJOrder order) {
    }
    /**
     * Created as a field, so this Handler binds to the looper of the thread that constructs the
     * adapter, and handleMessage runs there. Both cases dismiss the progress dialog, toast the
     * server message and refresh; they differ only in the order of the toast and the refresh.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0 : {
                    if (progressDialog != null
                            && !activity.isFinishing()) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }

                    Toast.makeText(activity, (String)msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                case 1 : {
                    if (progressDialog != null
                            && !activity.isFinishing()) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                    Toast.makeText(activity, (String)msg.obj, Toast.LENGTH_SHORT).show();
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                    break;
                }
            }
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CEDJOrderInfo info = (CEDJOrderInfo) getItem(position);
        OrderHolder holder;
        // A new row stores its holder as the tag, and a recycled row reads it back.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.dj_order_item, parent, false);
            holder = new OrderHolder();
            holder.dateView = (TextView) convertView.findViewById(R.id.tv_date);

            holder.createTimeView = (TextView)convertView.findViewById(R.id.tv_time);
            holder.statusView = (TextView)convertView.findViewById(R.id.tv_remark);
            holder.contactButton = (Button)convertView.findViewById(R.id.btn_contact);
            holder.cancelButton = (Button)convertView.findViewById(R.id.tv_cancel);
            holder.dateHeader = convertView.findViewById(R.id.dateHeader);
            holder.dateDivider = convertView.findViewById(R.id.dateDivider);
            holder.feeView = (TextView)convertView.findViewById(R.id.tv_title);
            convertView.setTag(holder);
        } else {
            holder = (OrderHolder) convertView.getTag();
        }
        bindOrderItem(holder, info, position);
        return convertView;
    }

    private LayoutInflater inflater;
    /**
     * Type constants for getItemViewType. String items get headerViewType and all others
     * itemViewType, both within the two types getViewTypeCount declares.
     */
    private final int itemViewType = 1;
    private final int headerViewType = 0;

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if (item instanceof String) {
            return headerViewType;
        }
        return itemViewType;
    }

    /**
     * Lets the owner reload orders after a cancel result. It is called from handler cases 0 and 1
     * and from the resultCode 471, resultType 200 path.
     */
    public interface RefreshListener {
        void onRefresh();
    }
    /**
     * Null until setRefreshListener is called; every call site checks for null first.
     */
    public RefreshListener refreshListener;

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

}
