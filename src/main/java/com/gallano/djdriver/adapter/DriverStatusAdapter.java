/*
 * Shows drivers (CEDJPartner) with a working or idle status badge, a five-star rating built from
 * mLevel2, distance, order count, years of driving and driver ID. setPartners replaces the list
 * with the results of each entry's clone() and refreshes the list. getView reuses each row through
 * a StatusViewHolder stored in the view's tag, and bindView rebuilds the row's content on every
 * call.
 */
package com.gallano.djdriver.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartetia.taxi.core.djentity.CEDJPartner;
import com.gallano.djdriver.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class DriverStatusAdapter extends BaseAdapter {
    private Context context;
    private List<CEDJPartner> partners;
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.default_head)
            .cacheInMemory(true).cacheOnDisk(true).showImageForEmptyUri(R.drawable.default_head)
            .build();

    public DriverStatusAdapter(Context context) {
        this.context = context;
        this.partners = new ArrayList<CEDJPartner>();
    }

    private void bindView(StatusViewHolder holder, CEDJPartner partner) {
        holder.name.setText(partner.mName);

        // The comparison ignores case, so "working" also counts. Any other status shows as idle.
        // mStatus must not be null, or this line throws.
        if (partner.mStatus.equalsIgnoreCase("WORKING")) {
            holder.status.setText("服务中");
            holder.status.setBackgroundResource(R.drawable.icon_busy);
        } else {
            // Among idle drivers, only mIsBack equal to 1 adds the return-trip note.
            if(partner.mIsBack == 1) {
                holder.status.setText("空闲(结伴返程)");
            } else {
                holder.status.setText("空闲");
            }

            holder.status.setBackgroundResource(R.drawable.icon_leisure);
        }

        // Clears the stars first because recycled rows keep their old star views; without this,
        // each rebind would add five more.
        holder.stars.removeAllViews();
        // The whole part gives the full stars, and half is true when the fraction is at least 0.5.
        // For example, 3.5 gives three full stars, a half star at index 3 and one outline. 3.4
        // gives three full stars and two outlines. 5.0 or more gives five full stars, because i
        // never reaches level.
        long level = (int) Math.floor(partner.mLevel2);
        boolean half = partner.mLevel2 >= Math.floor(partner.mLevel2) + 0.5f;
        for (int i = 0; i != 5; ++i) {
            if (i < level) {
                ImageView p = new ImageView(context);
                p.setImageResource(R.drawable.star);
                holder.stars.addView(p);
            } else if (i == level) {
                ImageView p = new ImageView(context);
                if (half)
                    p.setImageResource(R.drawable.half_star);
                else
                    p.setImageResource(R.drawable.star_stroke);

                holder.stars.addView(p);
            } else {
                ImageView p = new ImageView(context);
                p.setImageResource(R.drawable.star_stroke);
                holder.stars.addView(p);
            }
        }

        // mDistance is shown in units of 1000 with one decimal; for example, 2000 shows as 2.0.
        // The formatting uses the default locale.
        String strDistance = String.format("距您%.1f公里", partner.mDistance / 1000.0);
        holder.distance.setText(strDistance);

        String strOrderNum = String.format("代驾%d次", partner.mOrderCount);
        holder.orderCount.setText(strOrderNum);

        String strAge = String.format("驾龄%d年", partner.mYear);
        holder.age.setText(strAge);
        if (!TextUtils.isEmpty(partner.mDriverID)) {
            holder.driverId.setText(partner.mDriverID + "");
        }

        if(partner.mCompany == null || partner.mCompany.length() == 0) {
            holder.company.setVisibility(View.GONE);
        } else {
            holder.company.setText("所属公司:" + partner.mCompany);
            holder.company.setVisibility(View.GONE);
        }

    }

    /**
     * A null list is ignored and keeps the current rows. Otherwise the list is cleared, refilled
     * from each entry's clone(), and the ListView is told to redraw.
     */
    public void setPartners(List<CEDJPartner> partners) {
        if (null != partners) {
            this.partners.clear();
            for (int i = 0; i != partners.size(); ++i) {
                this.partners.add((CEDJPartner) partners.get(i).clone());
            }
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
        StatusViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.cell_drivers_status2, null);
            holder = new StatusViewHolder();
            holder.avatar = (ImageView) view.findViewById(R.id.iv_avatar);
            holder.name = (TextView) view.findViewById(R.id.tv_name);
            holder.status = (TextView) view.findViewById(R.id.tv_status);
            holder.stars = (LinearLayout) view.findViewById(R.id.ll_stars);
            holder.distance = (TextView) view.findViewById(R.id.tv_distance);
            holder.orderCount = (TextView) view.findViewById(R.id.tv_order_count);
            holder.age = (TextView) view.findViewById(R.id.tv_driver_age);
            holder.driverId = (TextView) view.findViewById(R.id.tv_maintain);

            holder.company = (TextView) view.findViewById(R.id.tv_company);

            view.setTag(holder);
        } else {
            holder = (StatusViewHolder) view.getTag();
        }
        bindView(holder, partner);

        return view;
    }

    class StatusViewHolder {
        ImageView avatar;
        TextView name;
        TextView status;
        LinearLayout stars;
        TextView distance;
        TextView orderCount;
        TextView age;
        TextView driverId;
        TextView company;
    }
}
