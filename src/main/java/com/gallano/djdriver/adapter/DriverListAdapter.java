/*
 * Shows nearby drivers (CEDJPartner) as rows with name, distance, order count, years of driving
 * and native place. setPartners replaces the whole list with the results of each entry's clone()
 * and then refreshes the list. getView reuses each recycled row through a ListViewHolder that is
 * kept in the view's tag, and bindView fills it. The rows show what was passed to the last
 * setPartners call.
 */
package com.gallano.djdriver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartetia.taxi.core.djentity.CEDJPartner;
import com.gallano.djdriver.R;

import java.util.ArrayList;
import java.util.List;

public class DriverListAdapter extends BaseAdapter {
    private Context context;
    private List<CEDJPartner> partners;

    public DriverListAdapter(Context context) {
        this.context = context;
        this.partners = new ArrayList<CEDJPartner>();
    }

    private void bindView(ListViewHolder holder, CEDJPartner partner) {
        holder.name.setText(partner.mName);

        // mDistance is divided by 1000 and shown with one decimal; for example, 1500 becomes 1.5.
        // String.format uses the default locale, so some locales show a comma as the decimal
        // separator.
        String strDistance = String.format("距您%.1f公里", partner.mDistance / 1000.0);
        holder.distance.setText(strDistance);

        String strOrderNum = String.format("代驾%d次", partner.mOrderCount);
        holder.orderCount.setText(strOrderNum);

        String strAge = String.format("驾龄%d年", partner.mYear);
        holder.age.setText(strAge);

        holder.domicile.setText("籍贯:" + partner.mDomicile);

        if(partner.mCompany == null || partner.mCompany.length() == 0) {
            holder.company.setVisibility(View.GONE);
        } else {
            holder.company.setText("所属公司:" + partner.mCompany);
            holder.company.setVisibility(View.GONE);
        }
    }

    public void setPartners(List<CEDJPartner> partners) {
        // A null list is ignored and leaves the current rows unchanged; an empty list clears them.
        if (null != partners) {
            this.partners.clear();
            for (int i = 0; i != partners.size(); ++i) {
                this.partners.add((CEDJPartner) partners.get(i).clone());
            }
            // Must follow the refill so that the ListView asks again for getCount and the rows.
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return partners.size();
    }

    @Override
    public Object getItem(int i) {
        return partners.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final CEDJPartner partner = partners.get(i);
        ListViewHolder holder;
        // The view is inflated and its children looked up only once; recycled rows get their
        // holder back from the tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.cell_drivers_order, null);
            holder = new ListViewHolder();
            holder.name = (TextView) view.findViewById(R.id.tv_name);
            holder.distance = (TextView) view.findViewById(R.id.tv_distance);
            holder.orderCount = (TextView) view.findViewById(R.id.tv_order_count);
            holder.age = (TextView) view.findViewById(R.id.tv_driver_age);
            holder.domicile = (TextView) view.findViewById(R.id.tv_maintain);
            holder.company = (TextView) view.findViewById(R.id.tv_company);

            view.setTag(holder);
        } else {
            holder = (ListViewHolder) view.getTag();
        }
        bindView(holder, partner);

        return view;
    }

    class ListViewHolder {
        TextView name;
        TextView distance;
        TextView orderCount;
        TextView age;
        TextView domicile;
        TextView company;
    }
}
