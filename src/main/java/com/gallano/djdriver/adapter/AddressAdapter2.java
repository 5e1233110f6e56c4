/*
 * Backs a list of address entries, each row showing name, mobile and address with edit and delete
 * controls. The caller fills the public items list and supplies a Handler. getView casts every
 * item to CEDJAddressList.Addrs, and bindView wires three actions on each row. Tapping the row
 * hands the entry back to the activity that started this screen and finishes it. Edit opens
 * AddContacts with the entry, and delete asks for confirmation before posting the entry id to the
 * caller's Handler; the adapter itself never changes items.
 */
package com.gallano.djdriver.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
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

public class AddressAdapter2 extends BaseAdapter {

    /**
     * Filled and refreshed by the owner, and read directly by getCount and getItem. The adapter
     * never calls notifyDataSetChanged itself, so whoever changes the list must do so.
     */
    public ArrayList<Object> items = new ArrayList<>();
    Activity activity;
    private MainApp app;
    /**
     * Receives delete requests as message what = 100 with the entry id in obj. This adapter only
     * sends to it and never handles messages.
     */
    public Handler handler;

    public AddressAdapter2(Context context, Handler handler) {
        // The context must be an Activity, because rows call startActivity, setResult and finish
        // on it; any other Context fails this cast.
        activity = (Activity)context;
        app = (MainApp) activity.getApplication();
        this.handler = handler;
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

    /**
     * Caches a row's child views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    class AddressHolder {
        TextView nameView;
        TextView mobileView;
        TextView addressView;
        TextView itemView;
        TextView editView;
        TextView deleteView;
    }

    /**
     * Runs on every getView, recycled rows included. Each listener is replaced here so that it
     * refers to the entry now shown, not the one the view was first built for.
     */
    private void bindView(AddressHolder holder, CEDJAddressList.Addrs adres) {
        holder.addressView.setText(adres.address);
        holder.nameView.setText(adres.name);
        holder.mobileView.setText(adres.mobile);
        // Joins name and mobile with a hyphen, so name "A" and mobile "123" give "A-123". Nothing
        // in this adapter reads the tag back.
        holder.itemView.setTag(adres.name + "-" + adres.mobile);
        holder.editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickGuard.isClickAllowed()) {
                    Intent intent = new Intent(activity, AddContacts.class);
                    // Edit passes the entry under the key "adres", while row selection uses
                    // "addrs", so each receiver must read its own key.
                    intent.putExtra("adres", adres);
                    activity.startActivity(intent);
                }
            }
        });
        DeleteClickListener deleteListener = new DeleteClickListener(this, adres);
        holder.deleteView.setOnClickListener(deleteListener);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickGuard.isClickAllowed()) {
                    Intent intent = new Intent();
                    intent.putExtra("addrs", adres);
                    // Returns RESULT_OK with the entry to whichever activity started this one for
                    // a result, then closes this screen.
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
            }
        });
    }

    /**
     * The entry is fixed when the listener is built. An open dialog therefore still deletes the
     * entry that was tapped, even if the row is rebound in the meantime.
     */
    class DeleteClickListener implements View.OnClickListener {
        final AddressAdapter2 adapter;
        final CEDJAddressList.Addrs addrs;
        DeleteClickListener(AddressAdapter2 adapter, CEDJAddressList.Addrs addrs) {
            this.adapter = adapter;
            this.addrs = addrs;
        }
        @Override
        public void onClick(View v) {
            if (ClickGuard.isClickAllowed()) {
                // The negative button has a null listener, so it just closes the dialog; only the
                // positive button leads to a delete message.
                AlertDialog alertDialog = new AlertDialog.Builder(adapter.activity)
                    .setTitle("提示")
                    .setMessage("请确认是否删除此商户？")
                    .setPositiveButton("确定", new DeleteConfirmListener(this))
                    .setNegativeButton("取消", null)
                    .create();
                alertDialog.show();
            }
        }
        class DeleteConfirmListener implements DialogInterface.OnClickListener {
            final DeleteClickListener owner;
            DeleteConfirmListener(DeleteClickListener owner) {
                this.owner = owner;
            }
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismisses first, then posts. obtainMessage ties the message to this handler, and
                // sendMessage queues it, so the removal runs on the handler's thread after this
                // click returns.
                dialog.dismiss();
                Message msg = owner.adapter.handler.obtainMessage();
                msg.what = 100;
                msg.obj = owner.addrs.id;
                owner.adapter.handler.sendMessage(msg);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every item is cast to Addrs here, so items must hold only Addrs objects.
        final CEDJAddressList.Addrs address = (CEDJAddressList.Addrs)getItem(position);
        AddressHolder holder;
        // A null convertView means there is no row to recycle, so a new row is inflated and its
        // holder is stored as the tag. Otherwise the holder saved earlier is reused.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.address_item2, parent, false);
            holder = new AddressHolder();
            holder.nameView = (TextView)convertView.findViewById(R.id.name);
            holder.mobileView = (TextView)convertView.findViewById(R.id.phone);
            holder.addressView = (TextView)convertView.findViewById(R.id.address);
            holder.itemView = (TextView) convertView.findViewById(R.id.lyt_address);
            holder.editView = (TextView) convertView.findViewById(R.id.edit);
            holder.deleteView = (TextView) convertView.findViewById(R.id.delete);
            convertView.setTag(holder);
        } else {
            holder = (AddressHolder) convertView.getTag();
        }
        bindView(holder, address);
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
