/*
 * Shows a driver's reported orders as list rows, each bound from a copy of an OrderInfo held by
 * the adapter. The owning fragment supplies the context and the application object. updateAdapter
 * fills the list, and getView reuses rows through a ViewHolder, rebinding every field with
 * initControls and setImg on each call. Taps on the track link, the image count and the
 * image-chooser link write into shared application state, and the track link also sets preference
 * flags, before switching tab or starting an activity.
 */
package com.gallano.djdriver.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetia.taxi.core.djentity.CEDJBase;
import com.gallano.djdriver.R;
import com.gallano.djdriver.activity.ShowImgAct;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.entity.DrivingLocDataC;
import com.gallano.djdriver.entity.OrderInfo;
import com.gallano.djdriver.fragment.RptedOrderFragment;
import com.gallano.djdriver.util.SelfReportSP;
import com.cf.mediachooser.BucketHomeFragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class RptedOrderAdapter extends BaseAdapter {
	RptedOrderFragment mFragment;
	Context mContext;
	List<OrderInfo> mOrders;
	MainApp mMainApp;

	/**
	 * Both the context and the application come from the fragment's activity, so the fragment must
	 * be attached when the adapter is built.
	 */
	public RptedOrderAdapter(RptedOrderFragment f) {
		mFragment = f;
		mContext = mFragment.getActivity();
		mMainApp = (MainApp) mFragment.getActivity().getApplication();
		mOrders = new ArrayList<>();
	}

	/**
	 * A null list leaves the current rows untouched, while an empty list clears them; rows hold
	 * the result of each order's clone() rather than the caller's objects.
	 */
	public void updateAdapter(List<OrderInfo> ol) {
		if (ol != null) {
			mOrders.clear();
			for (OrderInfo o : ol) {
				mOrders.add((OrderInfo) o.clone());
			}
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Swaps in a new empty list instead of clearing the old one, so the count is zero on the next
	 * layout.
	 */
	public void resetAdapter() {
		mOrders = new ArrayList<>();
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mOrders.size();
	}

	@Override
	public Object getItem(int index) {
		return mOrders.get(index);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change whenever the list contents change.
		return position;
	}

	private void initControls(ViewHolder holder, final OrderInfo order) {
		holder.orderNoTv.setText(order.order_no);
		// Any type not listed here falls to the default label.
		switch (order.order_type) {
		case RDrunk:
			holder.orderTypeTv.setText("预约酒后");
			break;
		case Business:
			holder.orderTypeTv.setText("预约商务");
			break;
		case Long:
			holder.orderTypeTv.setText("预约长途");
			break;
		case Training:
			holder.orderTypeTv.setText("预约陪练");
			break;
		case Baoche:
			holder.orderTypeTv.setText("预约包车");
			break;
		default:
			holder.orderTypeTv.setText("普通代驾");
			break;
		}

		holder.userNameTv.setText(order.user_name);
		holder.userTelTv.setText(order.user_mobile);
		holder.createFromV.setText(order.create_from_name);
		// order_time is in seconds and is scaled to milliseconds for formatting, so 60 becomes
		// 60000.
		holder.orderTimeTv.setText(DateFormat.format("MM月dd日  kk:mm",
				order.order_time * 1000L));
		holder.startLocTv.setText(order.startloc);
		holder.imgChooseV.setPaintFlags(holder.imgChooseV.getPaintFlags()
				| Paint.UNDERLINE_TEXT_FLAG);
		holder.drivingTrackV.setPaintFlags(holder.drivingTrackV.getPaintFlags()
				| Paint.UNDERLINE_TEXT_FLAG);
		holder.drivingTrackV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ArrayList<DrivingLocDataC> track = SelfReportSP
						.getDrivingTrack(mContext,
								String.valueOf(order.order_id));
				// An empty stored track only shows a toast; nothing in the app state or
				// preferences changes.
				if (track.size() > 0) {
					// The track and all three preference flags are written before setCurrentTab(1)
					// runs.
					mMainApp.getAppState().drivingTrack = track;
					SelfReportSP.setIsFromSelfReportDrivingTabLocation(
							mContext, true);
					SelfReportSP.setIsFromSelfReportDrivingMain(mContext, true);
					SelfReportSP.setIsDrivingTrackShow(mContext, true);
					mMainApp.tabHost.setCurrentTab(1);
				} else {
					Toast.makeText(mContext, "无行驶路线", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		this.setImg(holder, order);
	}

	private void setImg(ViewHolder holder, final OrderInfo order) {
		String imgDis = "未上传图片";
		final int imgSize = order.imgL.size();
		// With three image entries the label reports three uploaded images, and the tag holds a
		// three-element JSON array string that ShowImgAct receives under "img".
		if (imgSize > 0) {
			holder.imgNumAllV.setVisibility(View.VISIBLE);
			imgDis = "已上传" + imgSize + "张图片";
			JSONArray ja = new JSONArray();
			for (int i = 0; i < imgSize; i++) {
				ja.put(order.imgL.get(i));
			}
			holder.imgNumV.setPaintFlags(holder.imgNumV.getPaintFlags()
					| Paint.UNDERLINE_TEXT_FLAG);
			holder.imgNumV.setTag(ja.toString());
			holder.imgNumV.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, ShowImgAct.class);
					String imgS = (String) v.getTag();
					// Guards against an empty tag, which the no-images branch sets.
					if (TextUtils.isEmpty(imgS)) {
						return;
					}
					intent.putExtra("img", imgS);
					mContext.startActivity(intent);
				}
			});
		} else {
			// Recycled rows keep their old tag and listener, so the no-images case resets both to
			// an empty tag and a do-nothing listener.
			holder.imgNumAllV.setVisibility(View.GONE);
			holder.imgNumV.setTag("");
			holder.imgNumV.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}
		holder.imgNumV.setText(imgDis);
		holder.imgChooseV.setTag(Integer.valueOf(order.order_id));
		holder.imgChooseV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The order id is passed through appState.uploadImgOrderIdStr rather than the
				// intent, and auto-accept is turned off, both before the chooser starts.
				mMainApp.appState.needToImgChooseFolder = true;
				Intent intent = new Intent(mContext,
						BucketHomeFragmentActivity.class);
				mMainApp.appState.uploadImgOrderIdStr = String
						.valueOf(order.order_id);
				mMainApp.appState.isAutoAccept = false;
				mContext.startActivity(intent);
			}
		});
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final OrderInfo order = mOrders.get(position);
		ViewHolder holder;
		// Only a fresh row is inflated and has its views looked up; a recycled one returns the
		// holder stored in its tag here.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.ls_rpted_order_item, null);
			holder = new ViewHolder();
			holder.orderTypeTv = (TextView) convertView
					.findViewById(R.id.order_type_tv);
			holder.imgNumV = (TextView) convertView.findViewById(R.id.order_img_info);
			holder.orderNoTv = (TextView) convertView.findViewById(R.id.order_no_tv);
			holder.userNameTv = (TextView) convertView.findViewById(R.id.user_name_tv);
			holder.userTelTv = (TextView) convertView.findViewById(R.id.user_tel_tv);
			holder.orderTimeTv = (TextView) convertView
					.findViewById(R.id.order_time_tv);
			holder.startLocTv = (TextView) convertView.findViewById(R.id.start_loc_tv);
			holder.drivingTrackV = (TextView) convertView
					.findViewById(R.id.order_driving_track);
			holder.imgNumAllV = convertView.findViewById(R.id.show_img_all);
			holder.imgChooseV = (TextView) convertView
					.findViewById(R.id.urpt_order_img_to_choose);
			holder.createFromV = (TextView) convertView
					.findViewById(R.id.order_create_from_v);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		this.initControls(holder, order);
		return convertView;
	}

	/**
	 * Caches one row's views so findViewById runs once per inflated row; imgNumAllV is a plain
	 * View because it is only shown or hidden.
	 */
	class ViewHolder {
		TextView orderTypeTv;
		TextView orderNoTv;
		TextView userNameTv;
		TextView userTelTv;
		TextView orderTimeTv;
		TextView startLocTv;
		TextView imgNumV;
		TextView drivingTrackV;
		View imgNumAllV;
		TextView imgChooseV;
		TextView createFromV;
	}
}
