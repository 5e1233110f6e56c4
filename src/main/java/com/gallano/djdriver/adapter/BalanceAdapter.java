/*
 * Lists wallet money-log entries, one row each, showing the balance after the change, the time,
 * the signed change amount and the entry type. The owner fills the public items list. getView
 * casts each item to WalletInfo.MoneyLog, and bindView writes its fields into the cached row
 * views. The showBalance flag is fixed at construction and only changes how the balance number is
 * printed.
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

public class BalanceAdapter extends BaseAdapter {

    public ArrayList<Object> items = new ArrayList<Object>();
    private MainApp app;
    /**
     * Set once in the constructor. True prints the balance narrowed to int; false prints lastMoney
     * as it is.
     */
    private boolean showBalance;

    public BalanceAdapter(Context context, boolean showBalance) {
        activity = (Activity)context;
        this.showBalance = showBalance;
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
    private Activity activity;

    private void bindView(RecordHolder holder, WalletInfo.MoneyLog moneyLog, int position) {
        if (!showBalance) {
            holder.amountView.setText("余额："  + moneyLog.lastMoney);
        } else {
            // The (int) cast drops any fraction, so a balance of 12.75 is shown as 12.
            holder.amountView.setText("余额："  + (int)moneyLog.lastMoney);
        }
        // A numeric createTime is parsed as a long and formatted by TimeUtil, and the raw text is
        // shown if parsing fails. When createTime is null or empty the time view is not written,
        // so a recycled row keeps its earlier text.
        if (!TextUtils.isEmpty(moneyLog.createTime)) {
            try {
                long createTime = Long.parseLong(moneyLog.createTime);
                holder.timeView.setText(TimeUtil.formatDateTimeSeconds(createTime));
            } catch (Exception e) {
                holder.timeView.setText(moneyLog.createTime);
            }
        }
        // The color depends on the sign text. Any string containing "+" gets the first color, and
        // every other value, including one with no sign at all, gets the second.
        if (moneyLog.changeMoney.contains("+")) {
            holder.titleView.setTextColor(Color.parseColor("#ff8000"));
        } else {
            holder.titleView.setTextColor(Color.parseColor("#25abe9"));
        }
        holder.titleView.setText(moneyLog.changeMoney);
        holder.remarkView.setText(moneyLog.type);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WalletInfo.MoneyLog moneyLog = (WalletInfo.MoneyLog)getItem(position);
        RecordHolder holder;
        // A new row stores its holder as the tag; a recycled row reads it back instead of looking
        // the views up again.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.dj_balance_item, parent, false);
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
