/*
 * Shows a list of strings as a single choice. Tapping a label stores its position as selectedIndex
 * and redraws, so the chosen label is dark grey and all others are light grey. The context must be
 * an Activity because it is cast to one.
 */
package com.gallano.djdriver.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallano.djdriver.R;
import com.gallano.djdriver.app.MainApp;

import java.util.ArrayList;
import java.util.List;

public class StringChoiceAdapter extends BaseAdapter {
    public List<String> items = new ArrayList<String>();
    private LayoutInflater inflater;
    private Activity activity;
    private MainApp app;
    /**
     * Starts at 0, so the first item is selected at first; the value is not range-checked, and an
     * index outside the list highlights nothing.
     */
    public int selectedIndex = 0;

    public StringChoiceAdapter(Context context, List<String> items) {
        this.activity = (Activity) context;
        this.items = items;
        app = (MainApp) activity.getApplication();
        inflater = LayoutInflater.from(context);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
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

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.oi_cancel_reason_item, parent, false);
            holder = new ViewHolder();
            holder.label = (TextView) view.findViewById(R.id.cancel_reason_item_reason_text);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.label.setText(items.get(position));
        // Colour is set on both branches because recycled rows keep the colour from their previous
        // position.
        if (getSelectedIndex() == position) {
            holder.label.setTextColor(Color.parseColor("#666666"));
        } else {
            holder.label.setTextColor(Color.parseColor("#c6c6c6"));
        }
        // A new listener per bind captures this row's final position.
        holder.label.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                setSelectedIndex(position);
                notifyDataSetChanged();
            }
        });
        return view;
    }

    class ViewHolder {
        TextView label;

    }

}
