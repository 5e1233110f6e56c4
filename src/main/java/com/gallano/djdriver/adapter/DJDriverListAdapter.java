/*
 * Binds a list of partner records to list rows, each row showing name, busy or idle status, a
 * five-star rating, distance, order count, driving years, hometown and an optional company.
 * Callers push data in through updateAdapter, which replaces the held list and triggers a redraw.
 * getView then inflates or reuses a row and hands it, with its record, to initControls.
 * initControls overwrites every field, so a recycled row never keeps a previous driver's values.
 */
package com.gallano.djdriver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartetia.taxi.core.djentity.CEDJPartner;
import com.gallano.djdriver.R;

import java.util.ArrayList;
import java.util.List;

public class DJDriverListAdapter extends BaseAdapter {

	private Context mContext;
	private List<CEDJPartner> mDrivers;

	class ViewHolder {
		TextView nameTv;
		TextView statusTv;
		LinearLayout driverLevelLl;
		TextView distanceTv;
		TextView timesTv;
		TextView yearTv;
		TextView hometownTv;
		TextView companyTv;
	}

	public DJDriverListAdapter(Context context) {
		mContext = context;
		mDrivers = new ArrayList<CEDJPartner>();
	}

	/**
	 * A null list is ignored and the current rows stay; otherwise the list is emptied and refilled
	 * with the result of clone() for each entry, so the adapter holds those objects rather than
	 * the caller's.
	 */
	public void updateAdapter(List<CEDJPartner> drivers) {
		if (drivers == null) return;
		
		mDrivers.clear();
		for (int i = 0; i != drivers.size(); ++i) {
			CEDJPartner p = (CEDJPartner) drivers.get(i).clone();
			mDrivers.add(p);
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDrivers.size();
	}

	@Override
	public Object getItem(int pos) {
		return mDrivers.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	private void initControls(ViewHolder holder, CEDJPartner cur_driver) {
		holder.nameTv.setText(cur_driver.mName);
		// Any status other than WORKING, compared without case, counts as idle; mIsBack equal to 1
		// adds the return-trip note to the idle label.
		if (cur_driver.mStatus.equalsIgnoreCase("WORKING")) {
			holder.statusTv.setText("服务中");
			holder.statusTv.setTextColor(mContext.getResources().getColor(R.color.red));
		} else {
			if (cur_driver.mIsBack == 1) {
				holder.statusTv.setText("空闲(结伴返程)");
			} else {
				holder.statusTv.setText("空闲");
			}
			holder.statusTv.setTextColor(mContext.getResources().getColor(R.color.green));
		}
		
		// The whole part gives full stars and a fraction of at least .5 gives one half star: 3.7
		// yields three on, one half and one off, while 5.0 or more never makes i equal the level,
		// so all five are on.
		int driver_level = (int) Math.floor(cur_driver.mLevel2);
		boolean b_half = cur_driver.mLevel2 >= Math.floor(cur_driver.mLevel2) + 0.5;

		// Stars are rebuilt on each bind because a reused row still holds the ImageViews of its
		// previous record.
		holder.driverLevelLl.removeAllViews();
		for (int i = 0; i != 5; ++i) {
			if (i < driver_level) {
				ImageView t_star = new ImageView(mContext);
				t_star.setImageResource(R.drawable.star_on);
				holder.driverLevelLl.addView(t_star);
			} else if (i == driver_level) {
				ImageView t_star = new ImageView(mContext);
				if (b_half) {
					t_star.setImageResource(R.drawable.star_half);
				} else {
					t_star.setImageResource(R.drawable.star_off);
				}
				holder.driverLevelLl.addView(t_star);
			} else {
				ImageView t_star = new ImageView(mContext);
				t_star.setImageResource(R.drawable.star_off);
				holder.driverLevelLl.addView(t_star);
			}
		}
		
		// mDistance is divided by 1000 and shown to one decimal, so 2350 appears as 2.4.
		holder.distanceTv.setText(String.format("距离:%.1f公里", cur_driver.mDistance / 1000.0));
		holder.timesTv.setText(String.format("代驾:%d次", cur_driver.mOrderCount));
		holder.yearTv.setText(String.format("驾龄:%d年", cur_driver.mYear));
		holder.hometownTv.setText("籍贯:" + cur_driver.mDomicile);
		if (cur_driver.mCompany == null || cur_driver.mCompany.length() == 0) {
			holder.companyTv.setVisibility(View.GONE);
		} else {
			holder.companyTv.setText("所属公司:" + cur_driver.mCompany);
			holder.companyTv.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		CEDJPartner cur_driver = mDrivers.get(pos);

		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.ls_dj_driver_item, null);
			holder = new ViewHolder();
			holder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
			holder.statusTv = (TextView) convertView.findViewById(R.id.status_tv);
			holder.driverLevelLl = (LinearLayout) convertView.findViewById(R.id.level_ll);
			holder.distanceTv = (TextView) convertView.findViewById(R.id.distance_tv);
			holder.timesTv = (TextView) convertView.findViewById(R.id.times_tv);
			holder.yearTv = (TextView) convertView.findViewById(R.id.year_tv);
			holder.hometownTv = (TextView) convertView.findViewById(R.id.hometown_tv);
			holder.companyTv = (TextView) convertView.findViewById(R.id.company_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		initControls(holder, cur_driver);
		
		return convertView;
	}
}
