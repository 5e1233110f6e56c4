/*
 * Turns a list of OrderInfo into rows of an order list, one recycled row layout per order. getView
 * inflates a row once and caches its views in a holder, then bindOrder fills every field. Rows are
 * reused, so each field is set on every bind and each optional view is switched to visible or gone
 * in both branches. bindCountdown supplies the time text and countdown shared by the reserved
 * order types.
 */
package com.gallano.djdriver.widget;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartetia.taxi.core.djentity.CEDJBase;
import com.gallano.djdriver.R;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.cui.YuyuedatingCFrag;
import com.gallano.djdriver.entity.OrderInfo;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends BaseAdapter {

	private YuyuedatingCFrag fragment ;
	private Context context ;
	private MainApp app ;

	/**
	 * The context must be an Activity, as it is cast to one to reach the application.
	 */
	public OrderListAdapter(YuyuedatingCFrag f,Context c) {
		this.fragment =f ;
		this.context  = c ;
		this.app = (MainApp)((Activity)this.context).getApplication() ;
	}

	/**
	 * For the new-order popup (OrderEx), which has no fragment.
	 */
	public OrderListAdapter(Context c, Application application) {
		// fragment stays null when this constructor is used.
		this.context = c ;
		this.app = (MainApp) application ;
	}

	/**
	 * Replaced by reference in setOrders; getCount, getItem and getView read it on every call, so
	 * it must not be null.
	 */
	public List<OrderInfo> orders = new ArrayList<OrderInfo>();

	/**
	 * Keeps the caller's list itself (no copy), so orders the caller adds later show after
	 * refresh().
	 */
	public void setOrders(List<OrderInfo> orders) {
		this.orders = orders ;
		notifyDataSetChanged() ;
	}

	/**
	 * Only notifies the list; the caller changes the list contents itself beforehand.
	 */
	public void refresh() {
		notifyDataSetChanged() ;
	}

	class OrderViewHolder{
		//主标题
		TextView title ;
		//来源
		TextView sourceName ;
		//状态标签
		TextView statusLabel ;
		//奖励金额
		TextView rewardView ;
		//距离
		TextView distanceView ;
		//上车时间
		TextView timeView ;
		//位置信息
		TextView locationView ;
		//隐藏标志
		View hiddenBadge ;
		//佣金布局
		View commissionLayout ;
		//佣金内容
		TextView commissionText ;
		View assignPushIndicator ;
		//操作提示
		TextView actionLabel ;
	}

	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Object getItem(int arg0) {
		return orders.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	/**
	 * order_time is in Unix seconds: it is multiplied by 1000 for display and compared with the
	 * current time in seconds. The countdown is hours:minutes:seconds without padding; with 3725
	 * seconds left, 3725/3600 = 1, 3725%3600 = 125, 125/60 = 2 and 125%60 = 5, giving "1:2:5". A
	 * time now or in the past hides the label.
	 */
	private void bindCountdown(OrderViewHolder viewHolder,long order_time){
		viewHolder.timeView.setText(DateFormat.format("MM月dd日 HH:mm",order_time * 1000));
		long b = order_time - (System.currentTimeMillis() / 1000) ;
		if(b>0){
			String countdownText = b/3600 + ":" + b%3600/60 + ":" + b%3600%60 ;
			viewHolder.statusLabel.setText(countdownText) ;
			viewHolder.statusLabel.setVisibility(View.VISIBLE) ;
		}else{
			viewHolder.statusLabel.setVisibility(View.GONE) ;
		}
	}

	private void bindOrder(OrderViewHolder viewHolder,int position,OrderInfo data){
		// Reserved types count down to start_time, Pickup and Parking count down to order_time,
		// and any other type is shown as real-time.
		switch(data.order_type){
			case RDrunk:{
				viewHolder.title.setText("预约代驾") ;
				bindCountdown(viewHolder, data.start_time) ;
				break ;
			}
			case Business:{
				viewHolder.title.setText("预约商务") ;
				bindCountdown(viewHolder, data.start_time) ;
				break ;
			}
			case Long:{
				viewHolder.title.setText("预约长途") ;
				bindCountdown(viewHolder, data.start_time) ;
				break ;
			}
			case Training:{
				viewHolder.title.setText("预约陪练") ;
				bindCountdown(viewHolder, data.start_time) ;
				break ;
			}
			case Baoche:{
				viewHolder.title.setText("包车服务") ;
				bindCountdown(viewHolder, data.start_time) ;
				break ;
			}
			case Paotui:{
				viewHolder.title.setText("同城跑腿") ;
				bindCountdown(viewHolder, data.start_time) ;
				break ;
			}
			case Daijianche:{
				viewHolder.title.setText("代验车") ;
				bindCountdown(viewHolder, data.start_time) ;
				break ;
			}
			case Pickup:
			case Parking:{
				viewHolder.title.setText("泊车") ;
				bindCountdown(viewHolder, data.order_time) ;
				break ;
			}
			default:{
				viewHolder.title.setText("日常代驾") ;
				// A zero order_time is replaced with the current time and written back into the
				// order, so later binds of the same object show that fixed time rather than a
				// moving clock.
				if(0!=data.order_time){
					viewHolder.timeView.setText(DateFormat.format("MM月dd日 HH:mm",data.order_time * 1000));
				}else{
					data.order_time = System.currentTimeMillis()/1000 ;
					viewHolder.timeView.setText(DateFormat.format("MM月dd日 HH:mm",data.order_time * 1000));
				}
				viewHolder.statusLabel.setVisibility(View.VISIBLE) ;
				viewHolder.statusLabel.setText("实时") ;
				break ;
			}
		}
		viewHolder.sourceName.setText(data.create_from_name);
		if(data.reward>0){
			viewHolder.rewardView.setVisibility(View.VISIBLE) ;
			viewHolder.rewardView.setText("奖励"+data.reward+"元") ;
		}else{
			viewHolder.rewardView.setVisibility(View.GONE) ;
		}
		viewHolder.distanceView.setText("距您"+data.distance+"公里");
		String locationText = "";
		// Prefers user_pos and falls back to startloc when it is null or empty.
		if (!TextUtils.isEmpty(data.user_pos)) {
			locationText = data.user_pos;
		} else {
			locationText = data.startloc;
		}
		viewHolder.locationView.setText(locationText);
		if (data.yongjin > 0){
			viewHolder.commissionLayout.setVisibility(View.VISIBLE);
			viewHolder.commissionText.setText(data.yongjin+"%") ;
		}else{
			viewHolder.commissionLayout.setVisibility(View.GONE) ;
		}
		viewHolder.hiddenBadge.setVisibility(View.GONE) ;
		if(data.assign_push){
			viewHolder.assignPushIndicator.setVisibility(View.VISIBLE) ;
		}else{
			viewHolder.assignPushIndicator.setVisibility(View.GONE) ;
		}
		// Pickup and Parking share a title above but get different action labels here.
		if(CEDJBase.OrderType.Parking==data.order_type){
			viewHolder.actionLabel.setText("接车") ;
			viewHolder.actionLabel.setVisibility(View.VISIBLE) ;
		}else if(CEDJBase.OrderType.Pickup==data.order_type){
			viewHolder.actionLabel.setText("还车") ;
			viewHolder.actionLabel.setVisibility(View.VISIBLE) ;
		}else{
			viewHolder.actionLabel.setVisibility(View.GONE) ;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderViewHolder viewHolder = null ;
		// A new row is inflated without a parent and tagged with its holder; a recycled row hands
		// that holder back, so the view lookups run once per row view.
		if(convertView==null){
			convertView = LayoutInflater.from(this.context).inflate(R.layout.reservation_dating_order_item,null) ;
			viewHolder = new OrderViewHolder() ;
			viewHolder.title = (TextView) convertView.findViewById(R.id.order_reservation_name) ;
			viewHolder.sourceName = (TextView) convertView.findViewById(R.id.source_name) ;
			viewHolder.statusLabel = (TextView) convertView.findViewById(R.id.order_status) ;
			viewHolder.rewardView = (TextView) convertView.findViewById(R.id.award_view) ;
			viewHolder.distanceView = (TextView) convertView.findViewById(R.id.distance) ;
			viewHolder.timeView = (TextView) convertView.findViewById(R.id.time) ;
			viewHolder.locationView = (TextView) convertView.findViewById(R.id.location) ;
			viewHolder.hiddenBadge = convertView.findViewById(R.id.hidden_badge) ;
			viewHolder.commissionLayout = convertView.findViewById(R.id.commission_layout) ;
			viewHolder.commissionText = (TextView) convertView.findViewById(R.id.commission) ;
			viewHolder.assignPushIndicator = convertView.findViewById(R.id.order_assign_push) ;
			viewHolder.actionLabel = (TextView)convertView.findViewById(R.id.action_label) ;
			convertView.setTag(viewHolder) ;
		}else{
			viewHolder = (OrderViewHolder) convertView.getTag() ;
		}
		bindOrder(viewHolder, position, orders.get(position)) ;
		return convertView;
	}

}
