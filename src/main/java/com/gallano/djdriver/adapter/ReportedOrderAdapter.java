/*
 * Shows orders that have already been reported, one row per order. The adapter keeps its own list,
 * and setOrders fills it with the result of clone() for each source entry. Rows show source,
 * income, user and location details and a count of uploaded pictures. Tapping the picture link
 * opens ShowImgAct with the URLs as a JSON array string. Tapping the report link sets several
 * app-state fields and opens BucketHomeFragmentActivity.
 */
package com.gallano.djdriver.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallano.djdriver.R;
import com.gallano.djdriver.activity.ShowImgAct;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.entity.OrderInfo;
import com.gallano.djdriver.fragment.RptedOrderFragment;
import com.cf.mediachooser.BucketHomeFragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ReportedOrderAdapter extends BaseAdapter {
    List<OrderInfo> orders;
    Context context;
    MainApp app;
    RptedOrderFragment fragment;

    /**
     * The fragment must be attached, since its activity supplies both the context and the MainApp.
     */
    public ReportedOrderAdapter(RptedOrderFragment fragment) {
        this.fragment = fragment;
        this.context = fragment.getActivity();
        this.app = (MainApp) fragment.getActivity().getApplication();
        orders = new ArrayList<OrderInfo>();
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
    public long getItemId(int arg0) {
        return arg0;
    }

    /**
     * Recycles the row view, reusing the holder stored in its tag, then fills it through
     * bindOrder.
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final OrderInfo info = orders.get(position);
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.rpted_order_item, null);
            holder = new ViewHolder();
            holder.platformBadgeView = (TextView) view.findViewById(R.id.rpted_flag_source_badge);
            holder.typeNameView = (TextView) view.findViewById(R.id.rpted_order_item_typename);
            holder.endLocView = (TextView) view.findViewById(R.id.tv_end_loc);
            holder.qianfeiView = (TextView) view.findViewById(R.id.tv_qianfei);
            holder.youtuiView = (TextView) view.findViewById(R.id.order_is_youtui);
            holder.fromNameView = (TextView) view.findViewById(R.id.order_list_from);
            holder.imageButton = (TextView) view.findViewById(R.id.rpted_order_item_picture_button);// picture
            holder.orderNoView = (TextView) view.findViewById(R.id.rpted_order_item_no);
            holder.userNameView = (TextView) view.findViewById(R.id.rpted_order_item_user_name);
            holder.userMobileView = (TextView) view.findViewById(R.id.rpted_order_item_user_mobile);
            holder.orderTimeView = (TextView) view.findViewById(R.id.order_item_order_timestamp);// order_time
            holder.startLocView = (TextView) view.findViewById(R.id.rpted_di_order_item_start_loc);
            holder.hintView = (TextView) view.findViewById(R.id.rpted_o_pictures_hint);
            holder.imageContainer = view.findViewById(R.id.ll_has_img);
            holder.reportView = (TextView) view.findViewById(R.id.tv_report);
            holder.createFromNameView = (TextView) view.findViewById(R.id.order_list_from_order_list_from_name);
            holder.incomeView = (TextView) view.findViewById(R.id.rpted_order_item_income);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        bindOrder(holder, info);
        return view;
    }

    private void bindOrder(ViewHolder holder, final OrderInfo info) {
        // The end location is hidden when it is empty or when hide_show_topos is set.
        if (TextUtils.isEmpty(info.endloc) || info.hide_show_topos) {
            holder.endLocView.setVisibility(View.GONE);
        } else {
            holder.endLocView.setText(info.endloc);
            holder.endLocView.setVisibility(View.VISIBLE);
        }
        if (info.is_qianfei) {
            holder.qianfeiView.setVisibility(View.VISIBLE);
        } else {
            holder.qianfeiView.setVisibility(View.GONE);
        }

        if (info.is_youtui > 0) {
            holder.youtuiView.setVisibility(View.VISIBLE);
            switch (info.is_youtui) {
            case 1:
                holder.youtuiView.setText("优推");
                break;
            case 2:
                holder.youtuiView.setText("推广优先");
                break;
            }
        } else {
            holder.youtuiView.setVisibility(View.GONE);
        }

        holder.orderNoView.setText(info.order_no);

        String text;
        if (!info.isLm) {// 平台
            holder.platformBadgeView.setBackgroundResource(R.drawable.pt_bg);
            text = "平台";

        } else {
            holder.platformBadgeView.setBackgroundResource(R.drawable.lm_bg);
            text = "联盟";
        }
        holder.platformBadgeView.setText(text);

        // This is the default income text; Paotui orders overwrite it below.
        holder.incomeView.setText("收入" + info.income + "元");
        if (!TextUtils.isEmpty(info.type_name)) {
            holder.typeNameView.setText(info.type_name);
            holder.typeNameView.setVisibility(View.VISIBLE);
        } else {
            holder.typeNameView.setVisibility(View.GONE);
        }

        // For Paotui the amount is followed by the distance; for example, income "25" and distance
        // 3 give "25元/3公里", and an empty income gives "/3公里".
        switch (info.order_type) {
        case Paotui:
            String str = "";
            if (!TextUtils.isEmpty(info.income)) {
                str += info.income + "元";
            }
            str += "/" + info.distance + "公里";
            holder.incomeView.setText(str);
            break;
        default:
            break;
        }

        holder.fromNameView.setText(info.list_from_name + "订单");

        holder.userNameView.setText(info.user_name);
        holder.userMobileView.setText(info.user_mobile);

        holder.createFromNameView.setText(info.create_from_name);
        holder.orderTimeView.setText(DateFormat.format("MM月dd日  kk:mm", info.order_time * 1000L));
        holder.startLocView.setText(info.startloc);

        // The underline flag is OR-ed in, so binding the same recycled row again leaves it
        // unchanged.
        holder.reportView.setPaintFlags(holder.reportView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        holder.hintView.setPaintFlags(holder.hintView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        holder.hintView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        bindImages(holder, info);
    }

    /**
     * Reads info.imgL, which must not be null. URLs are joined into a JSON array string kept in
     * the button's tag, and the click handler reads that tag to start the viewer.
     */
    private void bindImages(ViewHolder holder, final OrderInfo info) {
        int imgCount = info.imgL.size();
        String text;
        if (imgCount > 0) {
            holder.imageContainer.setVisibility(View.VISIBLE);
            text = "已上传" + imgCount + "张图片";
            JSONArray urlList = new JSONArray();
            for (int i = 0; i < imgCount; i++) {
                urlList.put(info.imgL.get(i));
            }
            holder.imageButton.setPaintFlags(holder.imageButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            holder.imageButton.setTag(urlList.toString());
            holder.imageButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ShowImgAct.class);
                    String imgList = (String) v.getTag();
                    if (!TextUtils.isEmpty(imgList)) {
                        intent.putExtra("img", imgList);
                        context.startActivity(intent);
                    }
                }
            });
        } else {
            // The tag and listener are reset so a recycled row does not keep the previous order's
            // URLs or click action.
            text = "未上传图片";
            holder.imageContainer.setVisibility(View.GONE);
            holder.imageButton.setTag("");
            holder.imageButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    return;
                }
            });
        }
        holder.imageButton.setText(text);

        // The tag carries the order id to the click handler, which stores it as a string in app
        // state before opening the next screen.
        holder.reportView.setTag(info.order_id);// 抓图用的order_id
        holder.reportView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets isEnabledLocation, lastCity and isAutoAccept in shared app state before
                // starting BucketHomeFragmentActivity.
                app.appState.isEnabledLocation = true;
                Intent intent = new Intent(context, BucketHomeFragmentActivity.class);
                app.appState.lastCity = String.valueOf(v.getTag());
                app.appState.isAutoAccept = false;
                context.startActivity(intent);
            }
        });
    }

    class ViewHolder {
        TextView platformBadgeView;
        TextView typeNameView;
        TextView qianfeiView;
        TextView endLocView;
        TextView youtuiView;

        TextView fromNameView;

        TextView imageButton;

        TextView orderNoView;
        TextView userNameView;
        TextView userMobileView;
        TextView orderTimeView;

        TextView startLocView;
        TextView hintView;
        TextView reportView;
        View imageContainer;
        TextView createFromNameView, incomeView;
    }

    /**
     * Replaces the list with a new empty one instead of clearing the old instance.
     */
    public void clear() {
        orders = new ArrayList<OrderInfo>();
        notifyDataSetChanged();
    }

    /**
     * A null source leaves the current rows unchanged; otherwise the list is emptied and refilled
     * entry by entry.
     */
    public void setOrders(List<OrderInfo> source) {
        if (source != null) {
            orders.clear();
            for (OrderInfo info : source) {
                orders.add((OrderInfo) info.clone());
            }
            notifyDataSetChanged();
        }
    }
}
