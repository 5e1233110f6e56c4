/*
 * Shows location suggestions (LocationItem) as rows with a district, a place text and a history
 * icon for history entries. The adapter keeps the caller's list itself rather than a copy, so
 * changes to that list appear once the caller calls notifyDataSetChanged.
 */
package com.gallano.djdriver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallano.djdriver.R;
import com.gallano.djdriver.entity.LocationItem;

import java.util.List;

public class LocationAdapter extends BaseAdapter {
    private Context context;
    private List<LocationItem> locations;

    public LocationAdapter(Context context, List<LocationItem> locations) {
        this.context = context;
        this.locations = locations;
    }

    /** The list the adapter shows (the caller's own list). */
    public List<LocationItem> getData() {
        return locations;
    }

    @Override
    public int getCount() {
        return locations.size();
    }

    @Override
    public Object getItem(int i) {
        return locations.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Only a new row is inflated, but the children are looked up again on every call because
        // no holder is stored.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.cell_poi_item, null);
        }
        ImageView historyInfo = (ImageView) view.findViewById(R.id.iv_history);
        TextView distinct = (TextView) view.findViewById(R.id.tv_distinct);
        TextView pio_info = (TextView) view.findViewById(R.id.tv_poi_info);
        if (locations.get(i).isHistory) {
            historyInfo.setBackgroundResource(R.drawable.icon_history);
        }
        // The district goes into tv_distinct and the key into tv_poi_info.
        distinct.setText(locations.get(i).district);
        pio_info.setText(locations.get(i).key);
        return view;
    }
}
