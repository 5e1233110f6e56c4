/*
 * Binds a list of order records to list rows on a driver's order screen. Each row is filled
 * through a cached view holder, and its controls lead to calls, chat, reporting, cancelling,
 * coupon binding and image screens. updateAdapter stores clones of the given orders. getView
 * inflates a row or reuses one, and initControls resets every field, then chooses labels and
 * visible rows by order type. It hands group contacts, coupons and images to helper methods. A
 * shared click listener reads each view's tag to find the order, phone number or note to act on,
 * and the self-report click records mOrderId for the ready-go task.
 */
package com.gallano.djdriver.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetia.taxi.core.CoreData;
import com.gartetia.taxi.core.CoreLayer;
import com.gartetia.taxi.core.CoreMsg;
import com.gartetia.taxi.core.CoreMsgListener;
import com.gartetia.taxi.core.djentity.CEDJBase.OrderType;
import com.gartetia.taxi.core.djentity.CEDJOrder.GroupInfo;
import com.gallano.djdriver.R;
import com.gallano.djdriver.activity.Activities;
import com.gallano.djdriver.activity.OrderReport;
import com.gallano.djdriver.activity.ShowImgAct;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.entity.AppUtils;
import com.gallano.djdriver.entity.OrderInfo;
import com.gallano.djdriver.fragment.UrptOrderFragment;
import com.gallano.djdriver.util.SelfReportSP;
import com.gallano.djdriver.util.SelfReportUtil;
import com.gallano.djdriver.util.SystemUtilC;
import com.gallano.djdriver.widget.SelfReportCouponDlg;
import com.gallano.djdriver.widget.UserLocClickListener;
import com.cf.mediachooser.BucketHomeFragmentActivity;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.utils.MsgUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UrptOrderAdapter extends BaseAdapter{
	/**
	 * These are the two `what` codes that mReadyGoListener posts to mReadyGoHandler, one for an
	 * event code of 200 and one for any other code.
	 */
	final static int MSG_READY_GO_SUCCESS = 1;
	final static int MSG_READY_GO_FAILED  = 2;
	private List<OrderInfo> mOrders;
	private Context mContext;
	private UrptOrderFragment mFragment;
	private MainApp mMainApp;
	/**
	 * This holds the order id of the last self-report click. mReadyGoTask reads it when it runs,
	 * so it always refers to the order clicked most recently.
	 */
	private int mOrderId;
	
	/**
	 * This one listener serves the self-report, cancel, phone, coupon-note and contact views of
	 * every row, and the view id picks the action. Each view's tag is set in initControls, so the
	 * tag's type has to match the cast or parse used here.
	 */
	private OnClickListener mClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.self_report_btn:
				// The button's tag is an Integer order id, so toString followed by parseInt gets
				// the same number back.
				int orderId = Integer.parseInt(v.getTag().toString());
				mOrderId = orderId;
				OrderInfo orderInfo = getOrderInfo(orderId);
				OrderType orderType = orderInfo.order_type;
				// Drunk and RDrunk orders whose client agent isn't "budan" go through
				// SelfReportUtil, and both branches of the stored flag make the same call. Every
				// other order opens the OrderReport screen with its id.
				if ((orderType == OrderType.Drunk || orderType == OrderType.RDrunk) &&
						!orderInfo.mClientAgent.equals("budan")) {
					if (orderType == OrderType.Drunk || orderType == OrderType.RDrunk) {
						boolean isSelfReporting = SelfReportSP.getIsSelfReporting(mContext, mMainApp);
						if (isSelfReporting) {
							SelfReportUtil.toSelfReport(mContext, mMainApp, orderInfo, false);
						} else {
							SelfReportUtil.toSelfReport(mContext, mMainApp, orderInfo, false);
						}
					}
				} else {
					Intent intent = new Intent(mContext, OrderReport.class);
					intent.putExtra("order_id", orderId);
					mContext.startActivity(intent);
				}
				break;
			case R.id.cancel_btn:
				int cancelOrderId = Integer.parseInt(v.getTag().toString());
				// The chosen order is passed to the fragment, which owns the cancel dialog, with
				// an empty string as the second argument.
				mFragment.showCancelOrderDialog(getOrderInfo(cancelOrderId), "");
				break;
			case R.id.user_tel_iv:
			case R.id.user_tel_tv:
				// Both the phone icon and the number text carry the customer's mobile number as
				// their tag.
				String mobile = v.getTag().toString();
				AppUtils.makeCall(mContext, mobile);
				break;
			case R.id.coupon_tv:
				dealBeiZhu(v);
				break;
			case R.id.contact_btn:
				// The contact button's tag is the OrderInfo object itself, not an id, so the
				// handler can read the chat group and mobile number directly.
				OrderInfo order = (OrderInfo)v.getTag();
				if (!TextUtils.isEmpty(order.mChatGroup)) {
					//有聊天群组，可以联系，不然直接打电话
					Intent intent = new Intent(mContext, ChatActivity.class);
					intent.putExtra("chatType", 2);
					intent.putExtra("groupId", order.mChatGroup);
					intent.putExtra("orderid", String.valueOf(order.order_id));
					intent.putExtra("mobile", order.user_mobile);
					mContext.startActivity(intent);
				} else {
					AppUtils.makeCall(mContext, order.user_mobile);
				}				
				break;
			}
		}
		
	};

	/**
	 * The context and MainApp come from the fragment's activity, so the fragment must already be
	 * attached when the adapter is built. The list starts empty until updateAdapter is called.
	 */
	public UrptOrderAdapter(UrptOrderFragment fragment) {
		this.mFragment = fragment;
		this.mContext = mFragment.getActivity();
		this.mOrders = new ArrayList<OrderInfo>();
		this.mMainApp = (MainApp)fragment.getActivity().getApplication();
	}
	
	public void setFragment(UrptOrderFragment fragment) {
		this.mFragment = fragment;
	}
	
	/**
	 * A null list is ignored and the current rows stay. An empty list clears every row. Each order
	 * is stored as the result of its clone(), not as the caller's object.
	 */
	public void updateAdapter(List<OrderInfo> lists) {
		if (lists != null) {
			mOrders.clear();
			for (OrderInfo order : lists) {
				mOrders.add((OrderInfo)order.clone());
			}
			notifyDataSetChanged();
		}
	}
	
	public void resetAdapter() {
		// This swaps in a fresh list rather than clearing the old one, then redraws with zero
		// rows.
		mOrders = new ArrayList<OrderInfo>();
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mOrders.size();
	}

	@Override
	public Object getItem(int position) {
		return mOrders.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, not the order id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderInfo order;
		// A new row is inflated and its child views are looked up once into a ViewHolder kept in
		// the row's tag. Reused rows skip the lookups, so initControls must set every state a row
		// can show.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.ls_urpt_order_item, null);
			ViewHolder holder = new ViewHolder();
			
			holder.orderTypeTv = (TextView) convertView.findViewById(R.id.order_type_tv);
			holder.orderIdTv = (TextView) convertView.findViewById(R.id.order_id_tv);
			holder.userNameTv = (TextView) convertView.findViewById(R.id.user_name_tv);
			holder.userTelLl = (LinearLayout) convertView.findViewById(R.id.user_tel_ll);
			holder.userTelIv = (ImageView) convertView.findViewById(R.id.user_tel_iv);
			holder.userTelTv = (TextView) convertView.findViewById(R.id.user_tel_tv);
			// The underline flag is added to the existing paint flags so that the others are kept.
			holder.userTelTv.setPaintFlags(holder.userTelTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			holder.callTimeTv = (TextView) convertView.findViewById(R.id.call_time_tv);
			holder.reserveTimePrefixTv = (TextView) convertView.findViewById(R.id.reserve_time_prefix_tv);
			holder.reserveTimeTv = (TextView) convertView.findViewById(R.id.reserve_time_tv);
			holder.durationPrefixTv = (TextView) convertView.findViewById(R.id.duration_prefix_tv);
			holder.durationTv = (TextView) convertView.findViewById(R.id.duration_tv);
			holder.carTypeParentLl = (LinearLayout) convertView.findViewById(R.id.car_type_parent_ll);
			holder.carTypeTv = (TextView) convertView.findViewById(R.id.car_type_tv);
			holder.transTypeParentLl = (LinearLayout) convertView.findViewById(R.id.trans_type_parent_ll);
			holder.transTypeTv = (TextView) convertView.findViewById(R.id.trans_type_tv);
			holder.startLocPrefixTv = (TextView) convertView.findViewById(R.id.start_loc_prefix_tv);
			holder.startLocTv = (TextView) convertView.findViewById(R.id.start_loc_tv);
			holder.startLocTv.setPaintFlags(holder.startLocTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			holder.createFromV = (TextView) convertView.findViewById(R.id.order_create_from_v);
			holder.endLocPrefixTv = (TextView) convertView.findViewById(R.id.end_loc_prefix_tv);
			holder.endLocTv = (TextView) convertView.findViewById(R.id.end_loc_tv);
			holder.yhjAllV = (View) convertView.findViewById(R.id.urpt_order_yhj_all);
			holder.yhjBindV = (TextView) convertView.findViewById(R.id.urpt_order_yhj_bind);
			holder.imgChooseV = (TextView) convertView.findViewById(R.id.urpt_order_img_to_choose);
			holder.imgNumAllV = (View) convertView.findViewById(R.id.urpt_order_img_info);
			holder.imgNumV = (TextView) convertView.findViewById(R.id.urpt_order_img_info_num);
			holder.budgetParentLl = (LinearLayout) convertView.findViewById(R.id.budget_parent_ll);
			holder.budgetTv = (TextView) convertView.findViewById(R.id.budget_tv);
			holder.couponPrefixTv = (TextView) convertView.findViewById(R.id.coupon_prefix_tv);
			holder.couponTv = (TextView) convertView.findViewById(R.id.coupon_tv);
			
			holder.contactGroupLl = (LinearLayout) convertView.findViewById(R.id.contact_group_ll);
			holder.contactGroupTv = (TextView) convertView.findViewById(R.id.contact_group_tv);
			holder.contactGroupTelLl = (LinearLayout) convertView.findViewById(R.id.contact_group_tel_ll);
			
			holder.contactBtn = (Button) convertView.findViewById(R.id.contact_btn);
			holder.selfReportBtn = (Button) convertView.findViewById(R.id.self_report_btn);
			holder.cancelBtn = (Button) convertView.findViewById(R.id.cancel_btn);
			holder.msgUnreadV = (TextView) convertView.findViewById(R.id.msg_unread_v);
			
			convertView.setTag(holder);
			
		}
		ViewHolder holder = (ViewHolder)convertView.getTag();
		order = mOrders.get(position);
		initControls(holder, order);		
		return convertView;
	}
	
	/**
	 * Fields are first set to defaults, and most optional rows are set to GONE. The order-type
	 * switch then turns on the rows that type uses. Without the resets, a reused row would keep
	 * rows from the order it showed before.
	 */
	private void initControls(ViewHolder holder, OrderInfo order) {
		holder.orderIdTv.setText(new StringBuilder().append(order.order_no).toString());
		holder.orderIdTv.setTag(new StringBuilder().append(order.order_no).toString());
		// A long press copies the order number held in the tag to the clipboard. Returning false
		// leaves the event unconsumed.
		holder.orderIdTv.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				SystemUtilC.setClip(mContext, (String)v.getTag());
				Toast.makeText(mContext, "订单流水号已复制", Toast.LENGTH_SHORT).show();
				return false;
			}
		});
		holder.userNameTv.setText(order.user_name);
		holder.userTelIv.setOnClickListener(mClickListener);
		holder.userTelIv.setTag(order.user_mobile);
		holder.userTelTv.setOnClickListener(mClickListener);
		holder.userTelTv.setTag(order.user_mobile);
		holder.userTelTv.setText(order.user_mobile);
		holder.createFromV.setText(order.create_from_name);
		// This hides the phone row when groupAdmin is set and shows it otherwise, so a reused
		// row is shown again for a later order without one.
		if (order.groupAdmin != null) {
			holder.userTelLl.setVisibility(View.GONE);
		} else {
			holder.userTelLl.setVisibility(View.VISIBLE);
		}
		// call_time is treated as seconds and multiplied by 1000 for DateFormat, which takes
		// milliseconds.
		holder.callTimeTv.setText(DateFormat.format("MM月dd日 kk:mm", (long)order.call_time * 1000));
		holder.reserveTimePrefixTv.setVisibility(View.GONE);
		holder.reserveTimeTv.setVisibility(View.GONE);
		holder.durationPrefixTv.setVisibility(View.GONE);
		// The span is shown in hours and minutes. For example, 5430 seconds gives 5430/3600 = 1
		// hour and 5430%3600/60 = 30 minutes. The text is filled for every order, but only the
		// Training case makes it visible.
		holder.durationTv.setText(String.format("%d小时%d分钟",
				((long)(order.end_time - order.start_time)) / 3600,
				((long)(order.end_time - order.start_time)) % 3600 / 60));
		holder.durationTv.setVisibility(View.GONE);
		holder.carTypeParentLl.setVisibility(View.GONE);
		holder.carTypeTv.setText(order.car_type);
		holder.transTypeParentLl.setVisibility(View.GONE);
		holder.transTypeTv.setText(order.trans_type);
		holder.startLocTv.setText(order.startloc);
		// Tapping the start address gives the listener the order's r_lat and r_lng.
		UserLocClickListener userLocClickListener = new UserLocClickListener(mMainApp, order.r_lat, order.r_lng);
		holder.startLocTv.setOnClickListener(userLocClickListener);
		holder.endLocPrefixTv.setVisibility(View.GONE);
		holder.endLocTv.setText(order.endloc);
		holder.endLocTv.setVisibility(View.GONE);
		holder.budgetParentLl.setVisibility(View.GONE);
		holder.budgetTv.setText(new StringBuilder().append(order.budget).append("元").toString());
		holder.couponPrefixTv.setVisibility(View.GONE);
		// The coupon note shows only when discountdesc is non-empty. The raw string goes into the
		// tag so that dealBeiZhu can parse it, and the visible text is rendered from it as HTML.
		if (order.discountdesc != null && !order.discountdesc.equals("")) {
			holder.couponTv.setTag(order.discountdesc);
			holder.couponTv.setText(Html.fromHtml(order.discountdesc));
			holder.couponTv.setOnClickListener(mClickListener);
			holder.couponTv.setVisibility(View.VISIBLE);
			holder.couponPrefixTv.setVisibility(View.VISIBLE);
		} else {
			holder.couponTv.setVisibility(View.GONE);
			holder.couponPrefixTv.setVisibility(View.GONE);
		}
		
		// The order type sets the label and which optional rows appear. RDrunk and the default
		// case also show the chat group's unread message count.
		switch (order.order_type) {
		case RDrunk:
			holder.orderTypeTv.setText("预约酒后");
			holder.reserveTimeTv.setText(DateFormat.format("MM月dd日 kk:mm",
					(long)(order.order_time) * 1000));
			holder.reserveTimeTv.setVisibility(View.VISIBLE);
			holder.reserveTimePrefixTv.setVisibility(View.VISIBLE);
			int unReadCount = MsgUtil.getUnreadMsgCount(order.mChatGroup);
			if (unReadCount > 0) {
				holder.msgUnreadV.setVisibility(View.VISIBLE);
				holder.msgUnreadV.setText(String.valueOf(unReadCount));
			} else {
				holder.msgUnreadV.setVisibility(View.GONE);
			}
			
			break;
		case Training:
			holder.orderTypeTv.setText("预约陪练");
			holder.reserveTimeTv.setText(DateFormat.format("MM月dd日 kk:mm",
					(long)(order.order_time) * 1000));
			holder.reserveTimeTv.setVisibility(View.VISIBLE);
			holder.reserveTimePrefixTv.setVisibility(View.VISIBLE);
			holder.durationTv.setVisibility(View.VISIBLE);
			holder.durationPrefixTv.setVisibility(View.VISIBLE);
			holder.transTypeParentLl.setVisibility(View.VISIBLE);
			break;
		case Long:
			holder.orderTypeTv.setText("预约长途");
			holder.reserveTimeTv.setText(DateFormat.format("MM月dd日 kk:mm",
					(long)(order.order_time) * 1000));
			holder.reserveTimeTv.setVisibility(View.VISIBLE);
			holder.reserveTimePrefixTv.setVisibility(View.VISIBLE);
			// For Long and Baoche orders, the end-location row is reused to show distance_limit
			// under a mileage prefix instead of the destination.
			holder.endLocPrefixTv.setText("里程数:");
			holder.endLocTv.setText(order.distance_limit);
			holder.endLocTv.setVisibility(View.VISIBLE);
			holder.endLocPrefixTv.setVisibility(View.VISIBLE);
			break;
		case Business:
			holder.orderTypeTv.setText("预约商务");
			// Business orders show a range that runs from order_time to end_time, with both
			// converted from seconds to milliseconds.
			holder.reserveTimeTv.setText(DateFormat.format("MM月dd日 kk:mm",
					(long)(order.order_time) * 1000)
									+ "-" +
					DateFormat.format("MM月dd日 kk:mm",
								(long)(order.end_time) * 1000));
			holder.reserveTimeTv.setVisibility(View.VISIBLE);
			holder.reserveTimePrefixTv.setVisibility(View.VISIBLE);
					
			break;
		case Baoche:
			holder.orderTypeTv.setText("预约包车");
			holder.reserveTimeTv.setText(DateFormat.format("MM月dd日 kk:mm",
					(long)(order.order_time) * 1000));
			holder.reserveTimeTv.setVisibility(View.VISIBLE);
			holder.reserveTimePrefixTv.setVisibility(View.VISIBLE);
			holder.endLocPrefixTv.setText("里程数:");
			holder.endLocTv.setText(order.distance_limit);
			holder.endLocTv.setVisibility(View.VISIBLE);
			holder.endLocPrefixTv.setVisibility(View.VISIBLE);
			holder.carTypeParentLl.setVisibility(View.VISIBLE);
			holder.budgetParentLl.setVisibility(View.VISIBLE);
			break;
		default:
			// Any other order shows a reserve time only when order_time is greater than zero.
			if (order.order_time > 0) {
				//预约单这个字段有值
				holder.reserveTimeTv.setText(DateFormat.format("MM月dd日 kk:mm",
						(long)(order.order_time) * 1000));
				holder.reserveTimeTv.setVisibility(View.VISIBLE);
				holder.reserveTimePrefixTv.setVisibility(View.VISIBLE);
			}
			int unReadCount2 = MsgUtil.getUnreadMsgCount(order.mChatGroup);
			if (unReadCount2 > 0) {
				holder.msgUnreadV.setVisibility(View.VISIBLE);
				holder.msgUnreadV.setText(String.valueOf(unReadCount2));
			} else {
				holder.msgUnreadV.setVisibility(View.GONE);
			}
			holder.orderTypeTv.setText("普通代驾");
			break;
		}
		holder.yhjBindV.setPaintFlags(holder.yhjBindV.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		holder.yhjBindV.setText("绑定优惠券");
		holder.imgChooseV.setPaintFlags(holder.imgChooseV.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		setGroupInfo(holder, order);
		setYhj(holder, order);
		setImg(holder, order);
		holder.contactBtn.setTag(order);
		holder.contactBtn.setOnClickListener(mClickListener);
		holder.selfReportBtn.setTag(Integer.valueOf(order.order_id));
		holder.selfReportBtn.setOnClickListener(mClickListener);
		holder.cancelBtn.setTag(Integer.valueOf(order.order_id));
		holder.cancelBtn.setOnClickListener(mClickListener);
	}
	
	/**
	 * When the order has images, their entries are packed into a JSON array string stored in the
	 * count view's tag, and a tap passes that string to ShowImgAct. When it has none, the area is
	 * hidden and an empty listener replaces any listener left on the reused row.
	 */
	private void setImg(ViewHolder holder, final OrderInfo order) {
		String imgDis = "未上传图片";
		int imgSize = order.imgL.size();
		if (imgSize > 0) {
			holder.imgNumAllV.setVisibility(View.VISIBLE);
			imgDis = "已上传" + imgSize + "张图片";
			JSONArray imgJson = new JSONArray();
			for (int i = 0; i < imgSize; i++) {
				imgJson.put(order.imgL.get(i));
			}
			holder.imgNumV.setPaintFlags(holder.imgNumV.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			holder.imgNumV.setTag(imgJson.toString());
			holder.imgNumV.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, ShowImgAct.class);
					String imgS = (String)v.getTag();
					if (!TextUtils.isEmpty(imgS)) {
						intent.putExtra("img", imgS);
						mContext.startActivity(intent);
					}
				}
			});
		} else {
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
		// Picking images sets shared app state before the media chooser opens: the choose-folder
		// flag, the order id as a string for the upload, and auto-accept turned off.
		holder.imgChooseV.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mMainApp.appState.needToImgChooseFolder = true;
				Intent intent = new Intent(mContext, BucketHomeFragmentActivity.class);
				mMainApp.appState.uploadImgOrderIdStr = String.valueOf(order.order_id);
				mMainApp.appState.isAutoAccept = false;
				mContext.startActivity(intent);
			}
		});
	}

	/**
	 * The coupon-binding area shows only when mUseCoupon is 1. A tap opens SelfReportCouponDlg
	 * with the fragment and the order id as a string.
	 */
	private void setYhj(ViewHolder holder, final OrderInfo order) {
		if (order.mUseCoupon == 1) {
			holder.yhjAllV.setVisibility(View.VISIBLE);
			holder.yhjBindV.setTag(Integer.valueOf(order.order_id));
			holder.yhjBindV.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SelfReportCouponDlg dlg = new SelfReportCouponDlg(mContext, R.style.SelfReportDlg,
							mFragment, String.valueOf(order.order_id));
					dlg.show();
				}
			});
		} else {
			holder.yhjAllV.setVisibility(View.GONE);
		}
	}
	
	/**
	 * If both groupAdmin and groupUsers are set, the members win because they are checked second.
	 * For example, with both lists present, the row is labelled for members and lists groupUsers.
	 */
	private void setGroupInfo(ViewHolder holder, OrderInfo order) {
		ArrayList<GroupInfo> showData = null;  //要显示的数据，因为组长和组员都使用这块布局，类型一样，故写一起
		if (order.groupAdmin != null) {  //订单包含组长信息
			holder.contactGroupTv.setText("联系组长:");
			showData = order.groupAdmin;
		}
		if (order.groupUsers != null) {  //订单包含组员信息
			holder.contactGroupTv.setText("联系组员:");
			showData = order.groupUsers;
		}
		if (showData != null) {
			// The phone container is emptied before it is filled, because a reused row still holds
			// the entries of its earlier order.
			holder.contactGroupTelLl.removeAllViews();
			holder.contactGroupLl.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams phoneLL = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			phoneLL.setMargins(0, 0, 0, 0);
			// Each contact gets its own inflated item showing the mobile number and the name in
			// brackets. A tap dials that member's number.
			for (final GroupInfo groupInfo : showData) {
				LinearLayout groupTelItemLl = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.order_group_info_item, null);
				groupTelItemLl.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AppUtils.makeCall(mContext, groupInfo.mobile);
					}
				});
				TextView groupInfoTelTv = (TextView) groupTelItemLl.findViewById(R.id.group_info_tel_tv);
				groupInfoTelTv.setPaintFlags(groupInfoTelTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
				groupInfoTelTv.setText(groupInfo.mobile);
				TextView groupInfoNameTv = (TextView) groupTelItemLl.findViewById(R.id.group_info_name_tv);
				groupInfoNameTv.setText("(" + groupInfo.name + ")");
				groupTelItemLl.setPadding(0, 0, 0, 0);
				holder.contactGroupTelLl.addView(groupTelItemLl, phoneLL);
			}
		} else {  //订单未包含组长或组员信息
			holder.contactGroupLl.setVisibility(View.GONE);
		}
	}

	class ViewHolder {
		TextView orderTypeTv;
		TextView orderIdTv;
		TextView userNameTv;
		LinearLayout userTelLl;
		ImageView userTelIv;  //图标
		TextView userTelTv;   //电话号码
		TextView createFromV;  //下单渠道
		TextView callTimeTv;  //呼叫时间
		TextView reserveTimePrefixTv;
		TextView reserveTimeTv;  //预约时间
		TextView durationPrefixTv;
		TextView durationTv; //时长
		LinearLayout carTypeParentLl;    //车型ll,预约包车有车型
		TextView carTypeTv;   //车型
		LinearLayout transTypeParentLl;
		TextView transTypeTv;       //变速箱类型
		TextView startLocPrefixTv;
		TextView startLocTv;    //起始地点
		TextView endLocPrefixTv;
		TextView endLocTv;  //目的地
		View yhjAllV;     //优惠券的整个view
		TextView yhjBindV;
		TextView imgChooseV;
		View imgNumAllV;  //图片数据的整个view
		TextView imgNumV;
		LinearLayout budgetParentLl;  //预算ll，预约包车有预算
		TextView budgetTv;  //预算
		TextView couponPrefixTv;
		TextView couponTv;   //备注
		LinearLayout contactGroupLl;
		TextView contactGroupTv;
        LinearLayout contactGroupTelLl;
		Button contactBtn;
		Button selfReportBtn;
		Button cancelBtn;
		TextView msgUnreadV;
	}
	
	/**
	 * This returns the first stored order with a matching id by a linear scan, or null when none
	 * matches.
	 */
	private OrderInfo getOrderInfo(int orderId) {
		OrderInfo newOrderInfo = null;
		
		if (this.mOrders != null) {
			for (int i = 0; i < this.mOrders.size(); i++) {
				if (this.mOrders.get(i).order_id == orderId) {
					newOrderInfo = this.mOrders.get(i);
					return newOrderInfo;
				}
			}
		}
		
		return newOrderInfo;
	}
	
	/**
	 * This sends the ready-go request with the partner token, mOrderId and the last known latitude
	 * and longitude. Its result arrives at mReadyGoListener.
	 */
	private Runnable mReadyGoTask = new Runnable() {
		
		@Override
		public void run() {
			CoreLayer.getInstance().doReadyGo(mReadyGoListener, new CoreData(mMainApp.appConfig), AppUtils.getDoReadyGoParams(
					mMainApp.getAppState().partner.mToken, mOrderId,
					mMainApp.appState.lastLatLng.latitude,
					mMainApp.appState.lastLatLng.longitude,
					mMainApp.appState.appInfo.mDriverGeo.mPosition));
		}
	};
	
	private CoreMsgListener mReadyGoListener = new CoreMsgListener() {
		@Override
		public void onCoreMsg(CoreMsg msg) {
			// Event code 200 counts as success. Any other code is posted as a failure, and each
			// message carries the event text.
			if (msg.mEventCode == 200) {
				mReadyGoHandler.obtainMessage(MSG_READY_GO_SUCCESS, msg.mEventMsg).sendToTarget();
			} else {
				mReadyGoHandler.obtainMessage(MSG_READY_GO_FAILED, msg.mEventMsg).sendToTarget();
			}
		}
	};
	
	/**
	 * The no-argument Handler uses the Looper of the thread that builds the adapter, so
	 * handleMessage runs there and not on the thread that ran the core request.
	 */
	private Handler mReadyGoHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_READY_GO_FAILED:
				//失败后重试
				mMainApp.appState.executor.execute(mReadyGoTask);
				break;
			case MSG_READY_GO_SUCCESS:
				break;				
			}
		}
	};
	
	/**
	 * The note is wrapped in a `<p>` element so that an HTML fragment parses as one XML document.
	 * The href of its first `<a>` element is then opened in the Activities screen. A parse error
	 * or a missing link or href ends in the catch block, and no screen opens.
	 */
	protected void dealBeiZhu(View v) {
		String beizhu_data=(String)v.getTag();
		if (!TextUtils.isEmpty(beizhu_data)) {
			try {
				beizhu_data = "<p>" + beizhu_data + "</p>";
				DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();     
				DocumentBuilder dombuilder = domfac.newDocumentBuilder();
				// getBytes with no argument encodes the string in the platform's default charset
				// before it is parsed.
				InputStream is = new ByteArrayInputStream(beizhu_data.getBytes());
				Document doc = dombuilder.parse(is);
				Element root = doc.getDocumentElement();
				NodeList stores = root.getElementsByTagName("a");
				
				Node store = stores.item(0);
				NamedNodeMap attrs = store.getAttributes();
				String url = attrs.getNamedItem("href").getNodeValue();
				
				if (!TextUtils.isEmpty(url)) {
					Intent intent = new Intent(mContext, Activities.class);
					intent.putExtra("beizhu_url", url);
					mContext.startActivity(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
}
