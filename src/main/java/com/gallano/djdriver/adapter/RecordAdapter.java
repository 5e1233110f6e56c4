/*
 * Lists wallet money-log entries showing the time, a preformatted balance string, the change
 * amount and the entry type. The owner fills the public items list. getView inflates or reuses a
 * row, and bindView copies one WalletInfo.MoneyLog into it. The amount is taken from lastMoneyStr
 * as given, and the change amount always uses one color.
 */
package com.gallano.djdriver.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartetia.taxi.core.entity.WalletInfo;
import com.gallano.djdriver.R;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.util.TimeUtil;

import java.util.ArrayList;

public class RecordAdapter extends BaseAdapter {

    private MainApp app;
    public ArrayList<Object> items = new ArrayList<Object>();
    private Activity activity;

    public RecordAdapter(Context context) {
        activity = (Activity)context;
        app = (MainApp) activity.getApplication();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class RecordHolder {
        TextView timeView;
        TextView remarkView;
        TextView amountView;
        TextView titleView;
    }

    private void bindView(RecordHolder holder, WalletInfo.MoneyLog moneyLog, int position) {
        // A numeric createTime is parsed as a long and formatted by TimeUtil, and any parse
        // failure falls back to the raw string. A null or empty value leaves the time view
        // untouched, so a recycled row shows its previous time.
        if (!TextUtils.isEmpty(moneyLog.createTime)) {
            try {
                long createTime = Long.parseLong(moneyLog.createTime);
                holder.timeView.setText(TimeUtil.formatDateTimeSeconds(createTime));
            } catch (Exception e) {
                holder.timeView.setText(moneyLog.createTime);
            }
        }
        // Set on every bind, whatever the sign of changeMoney.
        holder.titleView.setTextColor(Color.parseColor("#ff8000"));
        // Shown without any conversion, so the balance format comes entirely from the entry.
        holder.amountView.setText(moneyLog.lastMoneyStr);
        holder.titleView.setText(moneyLog.changeMoney);
        holder.remarkView.setText(moneyLog.type);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each item is cast to MoneyLog, so items must hold only MoneyLog objects.
        WalletInfo.MoneyLog moneyLog = (WalletInfo.MoneyLog)getItem(position);
        RecordHolder holder;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.money_log_item, parent, false);
            holder = new RecordHolder();
            holder.timeView = (TextView)convertView.findViewById(R.id.tv_time);
            holder.remarkView = (TextView)convertView.findViewById(R.id.tv_remark);
            holder.titleView = (TextView)convertView.findViewById(R.id.tv_title);
            holder.amountView = (TextView)convertView.findViewById(R.id.tv_amount);
            convertView.setTag(holder);
        } else {
            holder = (RecordHolder) convertView.getTag();
        }
        bindView(holder, moneyLog, position);
        return convertView;
    }

    private LayoutInflater inflater;

    @Override
    public int getViewTypeCount() {
        // Declares two types, 0 for String items and 1 for all others, which fits the 0 to count
        // minus one range ListView expects.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if (item instanceof String) {
            return 0;
        }
        return 1;
    }
}
