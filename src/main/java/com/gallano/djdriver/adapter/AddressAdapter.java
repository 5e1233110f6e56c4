/*
 * Shows saved addresses (CEDJAddressList.Addrs) as list rows and turns each row's three buttons
 * into actions. Edit opens AddContacts with the entry. Select hands the entry back as the hosting
 * activity's RESULT_OK result and finishes that activity. Delete goes through DeleteClickListener
 * and DeleteConfirmListener, which post the entry's id to the handler given here. Callers fill the
 * public items list directly, and nothing in the adapter calls notifyDataSetChanged. The
 * constructor casts the context to Activity and its application to MainApp, so any other context
 * throws ClassCastException.
 */
package com.gallano.djdriver.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartetia.taxi.core.entity.CEDJAddressList;
import com.gallano.djdriver.R;
import com.gallano.djdriver.activity.AddContacts;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.util.ClickGuard;

import java.util.ArrayList;

public class AddressAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Holds plain Objects, but getView casts every entry to CEDJAddressList.Addrs, so a row of any
     * other type throws ClassCastException when it is drawn.
     */
    public ArrayList<Object> items = new ArrayList<Object>();
    private MainApp app;
    public Handler handler;
    /**
     * Package-private so DeleteClickListener can build its confirmation dialog on this activity.
     */
    Activity activity;

    public AddressAdapter(Context context, Handler handler) {
        this.activity = (Activity) context;
        this.app = (MainApp) activity.getApplication();
        this.handler = handler;
        this.inflater = LayoutInflater.from(context);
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

    /**
     * Sets every text and every listener again on each call, so a recycled row cannot keep the
     * listeners of the entry it showed before. Each listener captures the addrs of the current
     * position.
     */
    private void bindView(AddressViewHolder holder, final CEDJAddressList.Addrs addrs) {

        holder.address.setText(addrs.address);
        holder.name.setText(addrs.name);
        holder.mobile.setText(addrs.mobile);

        // The tag is the name and mobile joined by a dash; for example, name "A" and mobile "123"
        // give "A-123".
        holder.selectView.setTag(addrs.name + "-" + addrs.mobile);

        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ClickGuard.isClickAllowed()) {
                    // start edit activity.
                    Intent intent = new Intent(activity, AddContacts.class);

                    // The whole entry goes in as an extra under "adres", which differs from the
                    // "addrs" key used for the selection result.
                    intent.putExtra("adres", addrs);

                    activity.startActivity(intent);
                }
            }
        });

        holder.deleteButton.setOnClickListener(new DeleteClickListener(this, addrs));

        holder.selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ClickGuard.isClickAllowed()) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("addrs", addrs);

                    // The result is set before finish so that the calling activity receives it in
                    // onActivityResult.
                    activity.setResult(Activity.RESULT_OK, resultIntent);
                    activity.finish();
                }
            }
        });
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final CEDJAddressList.Addrs addrs = (CEDJAddressList.Addrs) getItem(position);

        AddressViewHolder holder;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.cell_address, parent, false);

            holder = new AddressViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.mobile = (TextView) convertView.findViewById(R.id.mobile);
            holder.address = (TextView) convertView.findViewById(R.id.address);
            holder.selectView = (TextView) convertView.findViewById(R.id.selectView);
            holder.editButton = (TextView) convertView.findViewById(R.id.edit_button);
            holder.deleteButton = (TextView) convertView.findViewById(R.id.delete_button);

            convertView.setTag(holder);
        } else {
            holder = (AddressViewHolder) convertView.getTag();
        }

        bindView(holder, addrs);

        return convertView;
    }

    /**
     * Rows holding a String are type 0 and all other rows are type 1, so the list only hands
     * getView a recycled view of the same type.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if (item instanceof String) {
            return 0;
        } else {
            return 1;
        }
    }

    class AddressViewHolder {
        TextView name;
        TextView mobile;
        TextView address;
        TextView selectView;
        TextView editButton;
        TextView deleteButton;
    }
}
