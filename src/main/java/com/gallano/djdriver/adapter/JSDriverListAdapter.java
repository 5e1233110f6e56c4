/*
 * Binds partner records to list rows showing name, distance, order count, driving years, hometown
 * and an optional company line. updateAdapter replaces the held records and asks for a redraw.
 * getView inflates or reuses a row, caching its views in a ViewHolder tag, before initControls
 * fills them.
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

public class JSDriverListAdapter extends BaseAdapter {

	private Context mContext;
	private List<CEDJPartner> mDrivers;

	class ViewHolder {
		TextView nameTv;
		TextView distanceTv;
		TextView timesTv;
		TextView yearTv;
		TextView hometownTv;
		TextView companyTv;
	}

	public JSDriverListAdapter(Context context) {
		mContext = context;
		mDrivers = new ArrayList<CEDJPartner>();
	}

	/**
	 * A null list leaves the current rows untouched; otherwise the stored list is cleared and
	 * refilled with clone() of each entry before notifyDataSetChanged.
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
		// Distance is divided by 1000 and printed with one decimal, e.g. 1280 shows as 1.3.
		holder.distanceTv.setText(String.format("距离:%.1f公里", cur_driver.mDistance / 1000.0));
		holder.timesTv.setText(String.format("代驾:%d次", cur_driver.mOrderCount));
		holder.yearTv.setText(String.format("驾龄:%d年", cur_driver.mYear));
		holder.hometownTv.setText("籍贯:" + cur_driver.mDomicile);
		// Visibility is set in both branches, since a recycled row may still carry the previous
		// record's company state.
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
		// Only a fresh inflate looks up the child views; a reused row gets them back from its tag,
		// which saves repeated findViewById calls.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.ls_js_driver_item, null);
			holder = new ViewHolder();
			holder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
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
