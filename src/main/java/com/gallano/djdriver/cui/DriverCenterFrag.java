/*
 * Shows the driver's personal centre: points, balance, income, ratings, order counts, online time
 * and a star level, plus links to income detail, points detail and recharge pages. onCreate builds
 * a cancelable progress dialog and onViewCreated finds the views, wires the clicks and fills
 * points and balance from app state. Each onResume shows the dialog and runs loadPartnerTask on
 * the app executor; a result accepted by partnerListener is stored in partnerInfo and message 100
 * goes to handler, which dismisses the dialog and fills the remaining views. The three link
 * buttons put a title, a show-title flag and a URL into shared app state, then start WebViewCAct.
 */
package com.gallano.djdriver.cui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartetia.taxi.core.ApiDispatcher;
import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gartetia.taxi.core.djentity.CEDJPartnerInfo;
import com.gallano.djdriver.R;
import com.gallano.djdriver.app.AppConsts;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.entity.ApiParams;
import com.gallano.djdriver.selfcheck.ViewStateHelper;

public class DriverCenterFrag extends Fragment {

	private Context context;
	private MainApp app;

	private final String tag = this.getClass().getSimpleName();
	
	private TextView totalIncomeView; //累计收入
	private TextView monthIncomeView; //本月收入
	private TextView evaluateCountView; //客户评价
	private TextView goodRateView; //好评率
	private TextView balanceView; //账户余额
	private TextView pointsView; //我的积分
	private TextView ontimeOrderView; //准点接单
	private TextView cancelOrderView; //取消订单
	private TextView onlineTimeView; //当前上线
	private TextView totalOrdersView; //累计接单
	private TextView speedView; //接单速度
	private LinearLayout levelLayout; //等级栏
	private ProgressDialog progressDialog;

	/**
	 * An ARGB colour: white with a partial alpha of 0x52. It is applied to the static label texts
	 * in onViewCreated.
	 */
	private int textColor = 0x52FFFFFF;
	
	/**
	 * Null until the first accepted partner result. It is written by partnerListener and read by
	 * updatePartnerInfo only after handler receives message 100.
	 */
	private CEDJPartnerInfo partnerInfo;
	
	/**
	 * Runs on the app executor. It sends the partner's token as the uid parameter and reports the
	 * result to partnerListener.
	 */
	private Runnable loadPartnerTask = new Runnable() {
		
		@Override
		public void run() {
			ApiDispatcher.getInstance().partnerInfo(partnerListener, app.appConfig, 
				ApiParams.buildUidMap(app.getAppState().partner.mToken));
		}
	};
	
	/**
	 * Created without a Looper argument, so it binds to the looper of the thread that constructs
	 * the fragment. The view updates therefore run on that thread and not in the API callback.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 100) updatePartnerInfo();
		}
	};
	
	ResultCallback partnerListener = new ResultCallback() {
		
		@Override
		public void onResult(ApiResult ret) {
			// Only code 448 with type 200 is used. For any other result partnerInfo stays
			// unchanged and the progress dialog stays up until the user cancels it.
			if (ret.resultCode == 448 && ret.resultType == 200) {
				partnerInfo = ((CEDJDataBox)ret.payload).partnerInfo;
				handler.sendEmptyMessage(100);
			}
		}
	};
	
	// 绑定控件的点击事件监听器
	private void bindClickListeners(View contentView) {
        contentView.findViewById(R.id.income_detail).setOnClickListener(clickListener);
        contentView.findViewById(R.id.menu).setOnClickListener(clickListener);
        contentView.findViewById(R.id.recharge).setOnClickListener(clickListener);
        contentView.findViewById(R.id.points_detail).setOnClickListener(clickListener);
	}

	/**
	 * Reads values already held in app state, so it needs no network call. A balance of 12.34 is
	 * shown as "12.4元" only if it rounds that way; 12.34 itself prints as "12.3元" because of the
	 * one-decimal format.
	 */
	private void updateScoreViews() {
		pointsView.setText(app.appState.getDriverScore() + "分");
		balanceView.setText(String.format("%.1f",app.appState.getMoney())+"元");
	}
	
	OnClickListener clickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// One listener serves all four buttons bound in bindClickListeners. It picks the
			// action by view id, and ids not listed here do nothing.
			if(v.getId() == R.id.income_detail)
				openIncomeDetail();
			else if(v.getId() == R.id.menu)
				openMenu();
			else if (v.getId() == R.id.recharge)
				openRecharge();
			else if (v.getId() == R.id.points_detail)
				openPointsDetail();
		}
	};
	
	/**
	 * Closes the dialog opened in onResume, then copies each partnerInfo field into its view. The
	 * numeric fields are prefixed with "" so setText gets a String and not an int, which it would
	 * treat as a resource id.
	 */
	protected void updatePartnerInfo() {
		progressDialog.dismiss();
		evaluateCountView.setText("客户评价" + partnerInfo.total_evalutes + "个");
		goodRateView.setText("好评率" + partnerInfo.good_evalute_percent + "%");
		ontimeOrderView.setText("" + partnerInfo.ontime_order);
		cancelOrderView.setText("" + partnerInfo.cancel_order);
		totalOrdersView.setText("" + partnerInfo.total_orders);
		speedView.setText("" + partnerInfo.speed);
		monthIncomeView.setText(partnerInfo.month_income);
		setLevelStars(levelLayout, partnerInfo.level);
		totalIncomeView.setText(""+partnerInfo.total_income);
		// Divides the online value by 3600 and keeps one decimal, so 5400 shows as "1.5h".
		onlineTimeView.setText(String.format("%.1f",Double.valueOf(partnerInfo.total_online)/3600)+"h");
	}

	/**
	 * The centre is shown in FragAct, which has no side menu: the menu button closes the screen.
	 */
	protected void openMenu() {
		((Activity) context).finish();
	}

	/**
	 * WebViewCAct is started after the three app-state fields are set, so the state holds this
	 * page's title and URL when the activity opens.
	 */
	protected void openIncomeDetail() {
		app.getAppState().webTitle="收入明细";;
		app.getAppState().webShowTitle=true;
		app.getAppState().webUrl=AppConsts.commissionUrl;
		Intent it = new Intent(context, WebViewCAct.class);
		context.startActivity(it);
	}

	protected void openPointsDetail() {
		app.getAppState().webTitle="积分明细";
		app.getAppState().webShowTitle=true;
		app.getAppState().webUrl=AppConsts.scoreUrl;
		context.startActivity(new Intent(context, WebViewCAct.class));
		
	}

	protected void openRecharge() {
		app.getAppState().webTitle="充值";
		app.getAppState().webShowTitle=true;
		app.getAppState().webUrl=AppConsts.payUrl;
		context.startActivity(new Intent(context, WebViewCAct.class));
		
	}

	/**
	 * Fills the first five child ImageViews of layout, so the layout needs at least five. With fl
	 * = 3.7 the floor is 3: stars 0 to 2 are full, star 3 is half because 0.7 >= 0.5, and star 4
	 * is empty. With fl = 2.3, star 2 is empty because 0.3 < 0.5.
	 */
	protected void setLevelStars(LinearLayout layout, final double fl) {
		for (int i = 0; i < 5; i++) {
			if (i < (int) Math.floor(fl)){
				((ImageView) layout.getChildAt(i)).setImageResource(R.drawable.ic_xing_red_selected);
			}
			else if(i == (int) Math.floor(fl)){
				if(fl - Math.floor(fl) >= 0.5)
					((ImageView) layout.getChildAt(i)).setImageResource(R.drawable.ic_xing_red_half_selected);
				else
					((ImageView) layout.getChildAt(i)).setImageResource(R.drawable.ic_xing_unselect);
			}else
				((ImageView) layout.getChildAt(i)).setImageResource(R.drawable.ic_xing_unselect);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		app = (MainApp) getActivity().getApplication();
		
		// Built once and reused by every onResume. Being cancelable, it lets the user back out
		// when no accepted result arrives.
		progressDialog = new ProgressDialog(context);
		progressDialog.setCancelable(true);
		progressDialog.setMessage("请稍候");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.frag_driver_center, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume, so the partner data is fetched again each time the screen returns
		// to the foreground. The views it fills were already bound in onViewCreated.
		progressDialog.show();
		app.appState.executor.execute(loadPartnerTask);
	}
	
	@Override
	public void onViewCreated(View contentView, Bundle savedInstanceState) {
		super.onViewCreated(contentView, savedInstanceState);
		
		ViewStateHelper.showActionCodeButton(
				(Activity)context, contentView, "司机中心", 
				1);
		
		((TextView)contentView.findViewById(R.id.up_none_color)).setTextColor(textColor);
		((TextView)contentView.findViewById(R.id.kf_none_color)).setTextColor(textColor);
		((TextView)contentView.findViewById(R.id.good_rate)).setTextColor(textColor);
		((TextView)contentView.findViewById(R.id.ed_none_color)).setTextColor(textColor);
		((TextView)contentView.findViewById(R.id.ms_none_color)).setTextColor(textColor);
		((TextView)contentView.findViewById(R.id.ml_none_color)).setTextColor(textColor);
		((TextView)contentView.findViewById(R.id.zj_none_color)).setTextColor(textColor);
		((TextView)contentView.findViewById(R.id.wf_none_color)).setTextColor(textColor);
		((TextView)contentView.findViewById(R.id.sjd_none_color)).setTextColor(textColor);
		((TextView)contentView.findViewById(R.id.time_none_color)).setTextColor(textColor);
		
		// These fields must be set before updatePartnerInfo runs; onViewCreated comes before
		// onResume, which starts the load.
		totalIncomeView = (TextView)contentView.findViewById(R.id.total_income);
		monthIncomeView = (TextView)contentView.findViewById(R.id.month_income);
		evaluateCountView = (TextView)contentView.findViewById(R.id.evaluate_count);
		goodRateView = (TextView)contentView.findViewById(R.id.good_rate);
		balanceView = (TextView)contentView.findViewById(R.id.balance);
		pointsView = (TextView)contentView.findViewById(R.id.points);
		ontimeOrderView = (TextView)contentView.findViewById(R.id.ontime_order);
		cancelOrderView = (TextView)contentView.findViewById(R.id.cancel_order);
		onlineTimeView = (TextView)contentView.findViewById(R.id.online_time);
		totalOrdersView = (TextView)contentView.findViewById(R.id.total_orders);
		speedView = (TextView)contentView.findViewById(R.id.speed);
		levelLayout = (LinearLayout)contentView.findViewById(R.id.star_level_layout);

		bindClickListeners(contentView);
		// Needs app, which onCreate set earlier in the lifecycle.
		updateScoreViews();
	}
}
