/*
 * A side-menu fragment lists navigation rows. A tap on a row either swaps the content area of the
 * hosting MainAct to another fragment or starts a separate activity. Each select or open method
 * first restyles the rows: the chosen one gets the selected icon, text colour and background, and
 * the rest go back to their normal look. Web-backed items then set the public pageTitle, url,
 * webMode and menuMode fields before showing the shared web fragment. The header shows the
 * driver's name, a masked mobile number, a round avatar downloaded in the background and a
 * promotions badge, all read from the application's shared state.
 */
package com.gallano.djdriver.cui;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartetia.taxi.core.djentity.CEDJPartnerConfig;
import com.gallano.djdriver.R;
import com.gallano.djdriver.activity.OrderAct;
import com.gallano.djdriver.activity.OrderAdd;
import com.gallano.djdriver.app.AppConsts;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.app.DriverAppData;
import com.gallano.djdriver.fragment.JSDriverFragment;
import com.gallano.djdriver.util.ConfigPrefs;
import com.gallano.djdriver.util.UrlHelper;
import com.gallano.djdriver.util.HttpUtils;
import com.gallano.djdriver.util.QrCodeUtil;
import com.gallano.djdriver.hongbao.TuiGuangFrag;

public class LeftSlidingMenuFragment extends Fragment implements View.OnClickListener {
	private TextView textMobile;
	private TextView textName;
	private View rowMoreFunc;
	private View rowOrderCenter;
	private View rowYuyueCenter;
	private View rowServiceHelp;
	private View rowNotice;
	private ImageView imgAvatar;
	private View rowSaomaPayment;
	private View rowWebSite;
	private View rowPointsMall;
	private View rowRecharge;
	/**
	 * The fragment most recently passed to showFragment. It starts as a plain empty Fragment until
	 * a menu item picks one, and onClick shows it again after every tap.
	 */
	public Fragment currentFragment = new Fragment();
	private TextView txt_noticeCount;
	/**
	 * This is the hosting activity itself. Later code casts it to MainAct, so the fragment can
	 * only be attached to a MainAct.
	 */
	private Context context;
	private MainApp app;
	private MainAct mainActivity;
	private TextView txt_noticeCount_driverCenter;
	
	public Bitmap avatar;
	public Handler handler;
	private ImageView imgServiceGuide;
	private ImageView imgPointsMall;
	private ImageView imgOrderCenter;
	private ImageView img_yuyueCenter;
	private ImageView imgSaomaPayment;
	private ImageView imgNoticeMessage;
	private ImageView imgWebSite;
	private ImageView imgRecharge;
	private ImageView imgMoreFunction;
	private TextView textOrderCenter;
	private TextView textServiceGuide;
	private TextView textPointsMall;
	private TextView textYuyueCenter;
	private TextView textSaomaPayment;
	private TextView textNoticeMessage;
	private TextView textWebSite;
	private TextView textRecharge;
	private TextView textMoreFunction;
	/**
	 * Text and background colours for the selected row, loaded once in onCreate.
	 */
	int textColor;
	/**
	 * The unselected text colours, taken from the order-center label in bindViews before any row
	 * is restyled. Every row's text goes back to this when it is deselected.
	 */
	ColorStateList textOriColorStateList;
	int bgColor;

	/**
	 * One instance of each content fragment is created with this fragment and reused on every
	 * switch, so each keeps its own state between visits.
	 */
	public Fragment commentFragment = new CommentFrag();
	public Fragment moreFragment = new MoreCFrag();
	public Fragment webViewFragment = new WebViewFrag();
	public Fragment driverCenterFragment = new DriverCenterFrag();
	public Fragment yueCenterFragment = new YuyuedatingCFrag();
	public Fragment daijiaUploadLocFragment = new JSDriverFragment();
	public Fragment daijiaTuiGuangFragment = new TuiGuangFrag();
	
	/**
	 * Public page settings that the select methods fill in just before showWebFragment. Every
	 * assignment here sets menuMode to 1. webMode is true for the service guide and points mall
	 * and false for the forum and notices.
	 */
	public String pageTitle = "";
	public boolean webMode = true;
	public int menuMode = 1;
	public String url = "";
	
	public LeftSlidingMenuFragment() {

	}

	/**
	 * Caches the application, the activity and the selected-row colours before onCreateView runs,
	 * because the click handlers and refreshUserInfo rely on them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The casts assume the application is a MainApp and the host is a MainAct. Any other host
		// throws ClassCastException here.
		app = (MainApp) this.getActivity().getApplication();
		mainActivity = (MainAct) this.getActivity();
		context = this.getActivity();
		
		textColor = getActivity().getResources().getColor(R.color.left_menu_item_selected_fg);
		bgColor = getActivity().getResources().getColor(R.color.left_menu_item_selected_bg);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView;
		// The inflated view is not attached to the container here; the framework attaches the
		// returned view itself.
		contentView = inflater.inflate(R.layout.main_menu, container, false);

		textMobile = (TextView) contentView.findViewById(R.id.mobile);
		textName = (TextView) contentView.findViewById(R.id.name);

		rowOrderCenter = contentView.findViewById(R.id.orderCenter);
		rowOrderCenter.setOnClickListener(this);
		
		rowYuyueCenter = contentView.findViewById(R.id.yuyueCenter);
		rowYuyueCenter.setOnClickListener(this);
		
		// result is not used; the driver center row is clickable in every case
		TextUtils.isEmpty(((MainAct) this.context).app.getAppState().partner.mDriverID);
		// This row has no field of its own. Its id is still handled in onClick, which opens the
		// driver-center fragment.
		contentView.findViewById(R.id.driverCenter).setOnClickListener(this);

		rowServiceHelp = contentView.findViewById(R.id.driver_api_doc);
		rowServiceHelp.setOnClickListener(this);

		rowNotice = contentView.findViewById(R.id.notice);
		rowNotice.setOnClickListener(this);
		
		rowSaomaPayment = contentView.findViewById(R.id.bbs);
		rowSaomaPayment.setOnClickListener(this);

		contentView.findViewById(R.id.orderadd).setOnClickListener(this);
		
		rowPointsMall = contentView.findViewById(R.id.pointsMall);
		rowPointsMall.setOnClickListener(this);
		
		rowWebSite = contentView.findViewById(R.id.daijiaTuiGuang);
		rowWebSite.setOnClickListener(this);
		
		rowRecharge = contentView.findViewById(R.id.recharge);
		rowRecharge.setOnClickListener(this);
		
		rowMoreFunc = contentView.findViewById(R.id.moreFunction);
		rowMoreFunc.setOnClickListener(this);
		
		// The avatar view has to be found before refreshUserInfo, because refreshUserInfo starts
		// loadAvatar and the handler later draws into this view.
		imgAvatar = contentView.findViewById(R.id.avatar);
		// bindViews has to run before refreshUserInfo, which writes to the badge views that
		// bindViews finds. It also records the unselected text colour before anything is restyled.
		bindViews(contentView);
		refreshUserInfo();
 
		// For app type 2, five rows are hidden. Their click listeners stay set, but hidden views
		// get no taps.
		if(MainApp.appType==2){
			rowSaomaPayment.setVisibility(View.GONE);
			rowNotice.setVisibility(View.GONE);
			rowWebSite.setVisibility(View.GONE);
			rowPointsMall.setVisibility(View.GONE);
			contentView.findViewById(R.id.orderadd).setVisibility(View.GONE);
		}
		
		return contentView;
	}
	
	@Override
	public void onClick(View v) {
		// Each case first restyles the rows and then shows a fragment or starts an activity. An id
		// not listed here falls through to the re-show below.
		int id = v.getId();
		
		switch(id) {
		case R.id.driver_api_doc:
			
			selectServiceGuide();
			
			break;
			
		case R.id.bbs:
			
			selectForum();
			
			break;
			
		case R.id.pointsMall:
			
			selectPointsMall();
			
			break;
			
		case R.id.daijiaTuiGuang:
			
			selectTuiGuang();
			
			break;
			
		case R.id.moreFunction:
			
			selectMore();
			
			break;
			
		case R.id.notice:
			
			selectNotice();
			
			break;
			
		case R.id.orderCenter:
			
			openOrders();
			
			break;
		case R.id.yuyueCenter:

			selectYuyue();
			
			break;
		case R.id.driverCenter:
			
			selectDriverCenter();
			
			break;
		
		case R.id.recharge:
			
			openRecharge();
			
			break;
		
		case R.id.orderadd:
			
			openOrderAdd();
			
			break;
		}
		
		// Shows currentFragment again after every tap. Items that start an activity (orders,
		// recharge, order add) leave currentFragment unchanged, so the content behind the new
		// activity stays on the fragment picked earlier. Items that already called showFragment
		// get the same fragment switched in a second time.
		showFragment(currentFragment);
	}
	
	/**
	 * Starts the order-add activity with a sub_act_type extra of 6 and a push-left transition. It
	 * changes no row styling.
	 */
	private void openOrderAdd() {
		Intent intent = new Intent(this.context, OrderAdd.class);
		// The receiving activity reads this key; the value 6 is passed through as it stands.
		intent.putExtra("sub_act_type", 6);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Highlights the service-guide row and deselects all the others. It then points the shared web
	 * fragment at the guide page with webMode on.
	 */
	private void selectServiceGuide() {
		imgOrderCenter.setImageResource(R.drawable.order_center_icon_normal);
		textOrderCenter.setTextColor(textOriColorStateList);
		rowOrderCenter.setBackgroundResource(R.drawable.row);
		
		imgSaomaPayment.setImageResource(R.drawable.bbs_icon_normal);
		textSaomaPayment.setTextColor(textOriColorStateList);
		rowSaomaPayment.setBackgroundResource(R.drawable.row);
		
		imgServiceGuide.setImageResource(R.drawable.service_guide_icon_selected);
		textServiceGuide.setTextColor(textColor);
		rowServiceHelp.setBackgroundColor(bgColor);
		
		imgNoticeMessage.setImageResource(R.drawable.notice_message_icon_normal);
		textNoticeMessage.setTextColor(textOriColorStateList);
		rowNotice.setBackgroundResource(R.drawable.row);
		
		imgPointsMall.setImageResource(R.drawable.points_mall_icon_normal);
		textPointsMall.setTextColor(textOriColorStateList);
		rowPointsMall.setBackgroundResource(R.drawable.row);
		
		imgRecharge.setImageResource(R.drawable.recharge_icon_normal);
		textRecharge.setTextColor(textOriColorStateList);
		rowRecharge.setBackgroundResource(R.drawable.row);
		
		imgWebSite.setImageResource(R.drawable.website_icon_normal);
		textWebSite.setTextColor(textOriColorStateList);
		rowWebSite.setBackgroundResource(R.drawable.row);
		
		imgMoreFunction.setImageResource(R.drawable.more_function_icon_normal);
		textMoreFunction.setTextColor(textOriColorStateList);
		rowMoreFunc.setBackgroundResource(R.drawable.row);


		// These four fields must be set before showWebFragment, so the web fragment sees this
		// item's title and address when it is switched in.
		webMode = true;
		pageTitle = "服务指南";
		url = "http://m.driverapp.example/static/protocol/service_driver.htm";
		menuMode = 1;
		
		showWebFragment();
	}
	
	/**
	 * Forum item. It clears the promotions badge first, then highlights the forum row and loads
	 * the forum page in the web fragment with webMode off.
	 */
	private void selectForum() {
		// Clearing happens before the restyle, so both badges are hidden even if showing the web
		// fragment fails afterwards.
		clearNewPromotions();
		
		imgOrderCenter.setImageResource(R.drawable.order_center_icon_normal);
		textOrderCenter.setTextColor(textOriColorStateList);
		rowOrderCenter.setBackgroundResource(R.drawable.row);
		
		imgSaomaPayment.setImageResource(R.drawable.bbs_icon_selected);
		textSaomaPayment.setTextColor(textColor);
		rowSaomaPayment.setBackgroundColor(bgColor);
		
		imgServiceGuide.setImageResource(R.drawable.service_guide_icon_normal);
		textServiceGuide.setTextColor(textOriColorStateList);
		rowServiceHelp.setBackgroundResource(R.drawable.row);
		
		imgNoticeMessage.setImageResource(R.drawable.notice_message_icon_normal);
		textNoticeMessage.setTextColor(textOriColorStateList);
		rowNotice.setBackgroundResource(R.drawable.row);
		
		imgPointsMall.setImageResource(R.drawable.points_mall_icon_normal);
		textPointsMall.setTextColor(textOriColorStateList);
		rowPointsMall.setBackgroundResource(R.drawable.row);
		
		imgRecharge.setImageResource(R.drawable.recharge_icon_normal);
		textRecharge.setTextColor(textOriColorStateList);
		rowRecharge.setBackgroundResource(R.drawable.row);
		
		imgWebSite.setImageResource(R.drawable.website_icon_normal);
		textWebSite.setTextColor(textOriColorStateList);
		rowWebSite.setBackgroundResource(R.drawable.row);
		
		imgMoreFunction.setImageResource(R.drawable.more_function_icon_normal);
		textMoreFunction.setTextColor(textOriColorStateList);
		rowMoreFunc.setBackgroundResource(R.drawable.row);
		
		webMode = false;
		pageTitle = "司机论坛";
		url = "http://m.driverapp.example/partner/bbs.php";
		menuMode = 1;
		
		showWebFragment();
	}

	/**
	 * Highlights the row bound as rowWebSite and shows the TuiGuangFrag fragment directly rather
	 * than the web fragment, so the page fields are left as they were.
	 */
	private void selectTuiGuang() {
		imgOrderCenter.setImageResource(R.drawable.order_center_icon_normal);
		textOrderCenter.setTextColor(textOriColorStateList);
		rowOrderCenter.setBackgroundResource(R.drawable.row);
		
		imgSaomaPayment.setImageResource(R.drawable.bbs_icon_normal);
		textSaomaPayment.setTextColor(textOriColorStateList);
		rowSaomaPayment.setBackgroundResource(R.drawable.row);
		
		imgServiceGuide.setImageResource(R.drawable.service_guide_icon_normal);
		textServiceGuide.setTextColor(textOriColorStateList);
		rowServiceHelp.setBackgroundResource(R.drawable.row);
		
		imgNoticeMessage.setImageResource(R.drawable.notice_message_icon_normal);
		textNoticeMessage.setTextColor(textOriColorStateList);
		rowNotice.setBackgroundResource(R.drawable.row);
		
		imgPointsMall.setImageResource(R.drawable.points_mall_icon_normal);
		textPointsMall.setTextColor(textOriColorStateList);
		rowPointsMall.setBackgroundResource(R.drawable.row);
		
		imgRecharge.setImageResource(R.drawable.recharge_icon_normal);
		textRecharge.setTextColor(textOriColorStateList);
		rowRecharge.setBackgroundResource(R.drawable.row);
		
		imgWebSite.setImageResource(R.drawable.website_icon_selected);
		textWebSite.setTextColor(textColor);
		rowWebSite.setBackgroundColor(bgColor);
		
		imgMoreFunction.setImageResource(R.drawable.more_function_icon_normal);
		textMoreFunction.setTextColor(textOriColorStateList);
		rowMoreFunc.setBackgroundResource(R.drawable.row);
		
		showFragment(daijiaTuiGuangFragment);
	}
	
	/**
	 * Highlights the points-mall row and loads its page in the shared web fragment with webMode
	 * on.
	 */
	private void selectPointsMall() {
		imgOrderCenter.setImageResource(R.drawable.order_center_icon_normal);
		textOrderCenter.setTextColor(textOriColorStateList);
		rowOrderCenter.setBackgroundResource(R.drawable.row);
		
		imgSaomaPayment.setImageResource(R.drawable.bbs_icon_normal);
		textSaomaPayment.setTextColor(textOriColorStateList);
		rowSaomaPayment.setBackgroundResource(R.drawable.row);
		
		imgServiceGuide.setImageResource(R.drawable.service_guide_icon_normal);
		textServiceGuide.setTextColor(textOriColorStateList);
		rowServiceHelp.setBackgroundResource(R.drawable.row);
		
		imgNoticeMessage.setImageResource(R.drawable.notice_message_icon_normal);
		textNoticeMessage.setTextColor(textOriColorStateList);
		rowNotice.setBackgroundResource(R.drawable.row);
		
		imgPointsMall.setImageResource(R.drawable.points_mall_icon_selected);
		textPointsMall.setTextColor(textColor);
		rowPointsMall.setBackgroundColor(bgColor);
		
		imgRecharge.setImageResource(R.drawable.recharge_icon_normal);
		textRecharge.setTextColor(textOriColorStateList);
		rowRecharge.setBackgroundResource(R.drawable.row);
		
		imgWebSite.setImageResource(R.drawable.website_icon_normal);
		textWebSite.setTextColor(textOriColorStateList);
		rowWebSite.setBackgroundResource(R.drawable.row);
		
		imgMoreFunction.setImageResource(R.drawable.more_function_icon_normal);
		textMoreFunction.setTextColor(textOriColorStateList);
		rowMoreFunc.setBackgroundResource(R.drawable.row);

		pageTitle = "积分商城";
		webMode = true;
		
		url = "http://m.driverapp.example/duiba/jump.php";
		
		menuMode = 1;
		
		showWebFragment();
	}
	
	/**
	 * Highlights the more-function row and switches to the reused MoreCFrag instance.
	 */
	private void selectMore() {
		imgOrderCenter.setImageResource(R.drawable.order_center_icon_normal);
		textOrderCenter.setTextColor(textOriColorStateList);
		rowOrderCenter.setBackgroundResource(R.drawable.row);
		
		imgSaomaPayment.setImageResource(R.drawable.bbs_icon_normal);
		textSaomaPayment.setTextColor(textOriColorStateList);
		rowSaomaPayment.setBackgroundResource(R.drawable.row);
		
		imgServiceGuide.setImageResource(R.drawable.service_guide_icon_normal);
		textServiceGuide.setTextColor(textOriColorStateList);
		rowServiceHelp.setBackgroundResource(R.drawable.row);
		
		imgNoticeMessage.setImageResource(R.drawable.notice_message_icon_normal);
		textNoticeMessage.setTextColor(textOriColorStateList);
		rowNotice.setBackgroundResource(R.drawable.row);
		
		imgPointsMall.setImageResource(R.drawable.points_mall_icon_normal);
		textPointsMall.setTextColor(textOriColorStateList);
		rowPointsMall.setBackgroundResource(R.drawable.row);
		
		imgRecharge.setImageResource(R.drawable.recharge_icon_normal);
		textRecharge.setTextColor(textOriColorStateList);
		rowRecharge.setBackgroundResource(R.drawable.row);
		
		imgWebSite.setImageResource(R.drawable.website_icon_normal);
		textWebSite.setTextColor(textOriColorStateList);
		rowWebSite.setBackgroundResource(R.drawable.row);
		
		imgMoreFunction.setImageResource(R.drawable.more_function_icon_selected);
		textMoreFunction.setTextColor(textColor);
		rowMoreFunc.setBackgroundColor(bgColor);
		
		showFragment(moreFragment);
	}

	/**
	 * Notice item. It clears the promotion count like the forum item, highlights the notice row
	 * and loads the app's base URL into the web fragment with webMode off.
	 */
	private void selectNotice() {
		clearNewPromotions();
		
		imgOrderCenter.setImageResource(R.drawable.order_center_icon_normal);
		textOrderCenter.setTextColor(textOriColorStateList);
		rowOrderCenter.setBackgroundResource(R.drawable.row);

		imgSaomaPayment.setImageResource(R.drawable.bbs_icon_normal);
		textSaomaPayment.setTextColor(textOriColorStateList);
		rowSaomaPayment.setBackgroundResource(R.drawable.row);

		imgServiceGuide.setImageResource(R.drawable.service_guide_icon_normal);
		textServiceGuide.setTextColor(textOriColorStateList);
		rowServiceHelp.setBackgroundResource(R.drawable.row);

		imgNoticeMessage.setImageResource(R.drawable.notice_message_icon_sel);
		textNoticeMessage.setTextColor(textColor);
		rowNotice.setBackgroundColor(bgColor);
		
		imgPointsMall.setImageResource(R.drawable.points_mall_icon_normal);
		textPointsMall.setTextColor(textOriColorStateList);
		rowPointsMall.setBackgroundResource(R.drawable.row);
		
		imgRecharge.setImageResource(R.drawable.recharge_icon_normal);
		textRecharge.setTextColor(textOriColorStateList);
		rowRecharge.setBackgroundResource(R.drawable.row);
		
		imgWebSite.setImageResource(R.drawable.website_icon_normal);
		textWebSite.setTextColor(textOriColorStateList);
		rowWebSite.setBackgroundResource(R.drawable.row);
		
		imgMoreFunction.setImageResource(R.drawable.more_function_icon_normal);
		textMoreFunction.setTextColor(textOriColorStateList);
		rowMoreFunc.setBackgroundResource(R.drawable.row);
		
		webMode = false;
		pageTitle = "公告";
		// The address comes from UrlHelper at tap time, not from a constant, so it follows the
		// app's current base URL.
		url = UrlHelper.getBaseUrl(((MainAct )this.context).app);
		menuMode = 1;
		
		showWebFragment();
	}
	
	/**
	 * Resets the icons and text colours of every listed row to normal, but changes no row
	 * backgrounds. No row gets the selected look before the driver-center fragment is shown.
	 */
	private void selectDriverCenter() {
		imgOrderCenter.setImageResource(R.drawable.order_center_icon_normal);
		textOrderCenter.setTextColor(textOriColorStateList);
		
		imgSaomaPayment.setImageResource(R.drawable.bbs_icon_normal);
		textSaomaPayment.setTextColor(textOriColorStateList);
		
		imgServiceGuide.setImageResource(R.drawable.service_guide_icon_normal);
		textServiceGuide.setTextColor(textOriColorStateList);
		
		imgNoticeMessage.setImageResource(R.drawable.notice_message_icon_normal);
		textNoticeMessage.setTextColor(textOriColorStateList);
		
		imgPointsMall.setImageResource(R.drawable.points_mall_icon_normal);
		textPointsMall.setTextColor(textOriColorStateList);
		
		imgRecharge.setImageResource(R.drawable.recharge_icon_normal);
		textRecharge.setTextColor(textOriColorStateList);
		
		imgWebSite.setImageResource(R.drawable.website_icon_normal);
		textWebSite.setTextColor(textOriColorStateList);
		
		imgMoreFunction.setImageResource(R.drawable.more_function_icon_normal);
		textMoreFunction.setTextColor(textOriColorStateList);
		
		menuMode = 1;
		
		showFragment(driverCenterFragment);
	}

	/**
	 * Resets the promotions count in three places: the preference flag, the partner config saved
	 * back through the app state, and both badge views. It needs onCreateView to have run, because
	 * it writes to the badge views.
	 */
	public void clearNewPromotions() {
		ConfigPrefs.setNeedShowNotice(app, context, false);
		// The config is changed and then handed back through setPartnerConfig, so the zero count
		// is stored and not only changed on the in-memory copy.
		CEDJPartnerConfig config = app.getAppState().getPartnerConfig();
		config.mNewPromotions = 0L;
		app.getAppState().setPartnerConfig(context, config);
		// Both the menu badge and the driver-center badge are hidden, matching what
		// refreshUserInfo shows for a count of 0.
		txt_noticeCount.setVisibility(View.GONE);
		txt_noticeCount_driverCenter.setVisibility(View.GONE);
	}
	
	/**
	 * Highlights the recharge row and opens the web activity. The activity's title and address
	 * travel through the shared app state, not through intent extras.
	 */
	public void openRecharge() {
		imgOrderCenter.setImageResource(R.drawable.order_center_icon_normal);
		textOrderCenter.setTextColor(textOriColorStateList);
		rowOrderCenter.setBackgroundResource(R.drawable.row);
		
		imgSaomaPayment.setImageResource(R.drawable.bbs_icon_normal);
		textSaomaPayment.setTextColor(textOriColorStateList);
		rowSaomaPayment.setBackgroundResource(R.drawable.row);
		
		imgServiceGuide.setImageResource(R.drawable.service_guide_icon_normal);
		textServiceGuide.setTextColor(textOriColorStateList);
		rowServiceHelp.setBackgroundResource(R.drawable.row);
		
		imgNoticeMessage.setImageResource(R.drawable.notice_message_icon_normal);
		textNoticeMessage.setTextColor(textOriColorStateList);
		rowNotice.setBackgroundResource(R.drawable.row);
		
		imgPointsMall.setImageResource(R.drawable.points_mall_icon_normal);
		textPointsMall.setTextColor(textOriColorStateList);
		rowPointsMall.setBackgroundResource(R.drawable.row);
		
		imgRecharge.setImageResource(R.drawable.recharge_icon_selected);
		textRecharge.setTextColor(textColor);
		rowRecharge.setBackgroundColor(bgColor);
		
		imgWebSite.setImageResource(R.drawable.website_icon_normal);
		textWebSite.setTextColor(textOriColorStateList);
		rowWebSite.setBackgroundResource(R.drawable.row);
		
		imgMoreFunction.setImageResource(R.drawable.more_function_icon_normal);
		textMoreFunction.setTextColor(textOriColorStateList);
		rowMoreFunc.setBackgroundResource(R.drawable.row);
		
		// These app-state fields have to be written before startActivity. The started activity can
		// only pick them up if they are already set.
		DriverAppData appState = app.appState;
		appState.pushTitle = "充值";
		appState.isSoundEnabled = true;
		appState.pushContent = AppConsts.payUrl;
		
		Intent intent = new Intent(this.context, WebViewCAct.class);
		context.startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	/**
	 * Highlights the order-center row and starts the order activity with a push-left transition.
	 * currentFragment stays as it was.
	 */
	public void openOrders() {
		imgOrderCenter.setImageResource(R.drawable.order_center_icon_selected);
		textOrderCenter.setTextColor(textColor);
		rowOrderCenter.setBackgroundColor(bgColor);
		
		imgSaomaPayment.setImageResource(R.drawable.bbs_icon_normal);
		textSaomaPayment.setTextColor(textOriColorStateList);
		rowSaomaPayment.setBackgroundResource(R.drawable.row);
		
		imgServiceGuide.setImageResource(R.drawable.service_guide_icon_normal);
		textServiceGuide.setTextColor(textOriColorStateList);
		rowServiceHelp.setBackgroundResource(R.drawable.row);
		
		imgNoticeMessage.setImageResource(R.drawable.notice_message_icon_normal);
		textNoticeMessage.setTextColor(textOriColorStateList);
		rowNotice.setBackgroundResource(R.drawable.row);
		
		imgPointsMall.setImageResource(R.drawable.points_mall_icon_normal);
		textPointsMall.setTextColor(textOriColorStateList);
		rowPointsMall.setBackgroundResource(R.drawable.row);
		
		imgRecharge.setImageResource(R.drawable.recharge_icon_normal);
		textRecharge.setTextColor(textOriColorStateList);
		rowRecharge.setBackgroundResource(R.drawable.row);
		
		imgWebSite.setImageResource(R.drawable.website_icon_normal);
		textWebSite.setTextColor(textOriColorStateList);
		rowWebSite.setBackgroundResource(R.drawable.row);
		
		imgMoreFunction.setImageResource(R.drawable.more_function_icon_normal);
		textMoreFunction.setTextColor(textOriColorStateList);
		rowMoreFunc.setBackgroundResource(R.drawable.row);
		
		Intent intent = new Intent(this.context, OrderAct.class);
		context.startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	/**
	 * Restyles every listed row to its normal look and switches to the reservation fragment. The
	 * yuyue row's own icon and label are not restyled by any method here.
	 */
	public void selectYuyue() {
		imgOrderCenter.setImageResource(R.drawable.order_center_icon_normal);
		textOrderCenter.setTextColor(textOriColorStateList);
		rowOrderCenter.setBackgroundResource(R.drawable.row);
		
		imgSaomaPayment.setImageResource(R.drawable.bbs_icon_normal);
		textSaomaPayment.setTextColor(textOriColorStateList);
		rowSaomaPayment.setBackgroundResource(R.drawable.row);
		
		imgServiceGuide.setImageResource(R.drawable.service_guide_icon_normal);
		textServiceGuide.setTextColor(textOriColorStateList);
		rowServiceHelp.setBackgroundResource(R.drawable.row);
		
		imgNoticeMessage.setImageResource(R.drawable.notice_message_icon_normal);
		textNoticeMessage.setTextColor(textOriColorStateList);
		rowNotice.setBackgroundResource(R.drawable.row);
		
		imgPointsMall.setImageResource(R.drawable.points_mall_icon_normal);
		textPointsMall.setTextColor(textOriColorStateList);
		rowPointsMall.setBackgroundResource(R.drawable.row);
		
		imgRecharge.setImageResource(R.drawable.recharge_icon_normal);
		textRecharge.setTextColor(textOriColorStateList);
		rowRecharge.setBackgroundResource(R.drawable.row);
		
		imgWebSite.setImageResource(R.drawable.website_icon_normal);
		textWebSite.setTextColor(textOriColorStateList);
		rowWebSite.setBackgroundResource(R.drawable.row);
		
		imgMoreFunction.setImageResource(R.drawable.more_function_icon_normal);
		textMoreFunction.setTextColor(textOriColorStateList);
		rowMoreFunc.setBackgroundResource(R.drawable.row);
		
		showFragment(yueCenterFragment);
	}
	
	/**
	 * Shows the driver avatar. A cached bitmap is reposted to the handler at once; otherwise it is
	 * downloaded and rounded on the app's executor. Message 101050 is sent in both cases, so
	 * handler must be set before the first call, which comes from onCreateView.
	 */
	public void loadAvatar() {
		if (avatar == null) {
			// Runs off the main thread, because the download blocks; the view is only touched
			// later through the handler.
			app.getAppState().executor.execute(new Runnable() {
				@Override
				public void run() {
					avatar = HttpUtils.downloadBitmap(app.appState.partner.mAvatar);
					// A failed download leaves avatar null and sends no message, so the next call
					// tries the download again.
					if(avatar==null) return;
					try {
						// If rounding throws, avatar still holds the square download and no
						// message is sent. A later call then takes the else branch and shows that
						// unrounded bitmap.
						avatar = QrCodeUtil.toRoundBitmap(avatar);
						// asks the handler to show the new avatar
						handler.sendEmptyMessage(101050);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			handler.sendEmptyMessage(101050);
		}
	}
	
	/**
	 * Fills the header from the partner data: the name with the driver ID, the masked mobile
	 * number, the avatar and the promotions badges. It returns at once when the fragment has no
	 * activity, because context-derived state and the views may be gone.
	 */
	public void refreshUserInfo() {
		if(getActivity()==null) return;
		// Joins the name and the driver ID with two spaces, for example "Li" and "D001" become "Li
		// D001".
		textName.setText(((MainAct ) this.context).app.getAppState().partner.mName + "  "
				+ ((MainAct ) this.context).app.getAppState().partner.mDriverID);
		String mobile = "";
		try {
			mobile = ((MainAct ) this.context).app.getAppState().partner.mMobile;
			// Keeps the first three characters and everything from index 7 onward. For example,
			// "13812345678" becomes "138****5678". A null number or one shorter than 7 characters
			// throws here, and the catch leaves the field empty.
			mobile = mobile.substring(0, 3) + "****" + mobile.substring(7);
		} catch (Exception e) {
			e.printStackTrace();
			mobile = "";
		}
		textMobile.setText(mobile);
		loadAvatar();
		
		// A count of 0 or less hides both badges; their text is still set, so it is current if
		// they are shown later. A count of 3 shows "3" on both.
		if (app.getAppState().getPartnerConfig().mNewPromotions<=0L) {
			txt_noticeCount.setText("" + ((MainAct ) this.context).app.getAppState().getPartnerConfig().mNewPromotions);
			txt_noticeCount.setVisibility(View.GONE);
			
			txt_noticeCount_driverCenter.setText("" + ((MainAct ) this.context).app.getAppState().getPartnerConfig().mNewPromotions);
			txt_noticeCount_driverCenter.setVisibility(View.GONE);
		} else {
			txt_noticeCount.setText("" + ((MainAct ) this.context).app.getAppState().getPartnerConfig().mNewPromotions);
			txt_noticeCount.setVisibility(View.VISIBLE);
			
			txt_noticeCount_driverCenter.setText("" + ((MainAct ) this.context).app.getAppState().getPartnerConfig().mNewPromotions);
			txt_noticeCount_driverCenter.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Draws whatever avatar holds, which can be null before the first download ends. It has to run
	 * on the main thread.
	 */
	public void updateAvatarView() {
		imgAvatar.setImageBitmap(avatar);
	}
	
	/**
	 * Records the fragment and then asks MainAct to display it. The onClick re-show depends on the
	 * fragment being recorded first.
	 */
	public void showFragment(Fragment fragment) {
		currentFragment = fragment;
		// Before onCreate, context is null: the choice is remembered in currentFragment but
		// nothing is switched, and nothing throws.
		if(this.context==null) return;
		((MainAct ) this.context).switchFragment(fragment);
	}
	
	/**
	 * Public entry points let other code switch the content area without a menu tap and without
	 * changing row styling.
	 */
	public void showCommentFragment(){
		showFragment(commentFragment);
	}
	
	public void showMoreFragment(){
		showFragment(moreFragment);
	}
	
	public void showWebFragment() {
		this.showFragment(webViewFragment);
	}
	
	/**
	 * Finds the icon, label and badge views for each row. It hides both badges until
	 * refreshUserInfo decides whether they show.
	 */
	private void bindViews(View view) {
		imgOrderCenter = view.findViewById(R.id.img_orderCenter);
		imgSaomaPayment = view.findViewById(R.id.img_saomaPayment);
		imgServiceGuide = view.findViewById(R.id.img_serviceGuide);
		imgNoticeMessage = view.findViewById(R.id.img_noticeMessage);
		imgPointsMall = view.findViewById(R.id.img_pointsMall);
		imgWebSite = view.findViewById(R.id.img_webSite);
		imgRecharge = view.findViewById(R.id.img_recharge);
		img_yuyueCenter = view.findViewById(R.id.img_yuyueCenter);
		imgMoreFunction = view.findViewById(R.id.img_moreFunction);
		textOrderCenter = view.findViewById(R.id.txt_orderCenter);
		textSaomaPayment = view.findViewById(R.id.txt_saomaPayment);
		textServiceGuide = view.findViewById(R.id.txt_serviceGuide);
		textNoticeMessage = view.findViewById(R.id.txt_noticeMessage);
		textPointsMall = view.findViewById(R.id.txt_pointsMall);
		textWebSite = view.findViewById(R.id.txt_webSite);
		textRecharge = view.findViewById(R.id.txt_recharge);
		textYuyueCenter = view.findViewById(R.id.txt_yuyueCenter);
		textMoreFunction = view.findViewById(R.id.txt_moreFunction);
		// This has to be read before any select method changes a label colour. Otherwise the
		// "normal" colour would already be the selected one.
		textOriColorStateList = textOrderCenter.getTextColors();
		txt_noticeCount = view.findViewById(R.id.txt_noticeCount);
		txt_noticeCount.setVisibility(View.GONE);
		txt_noticeCount_driverCenter = view.findViewById(R.id.txt_noticeCount_driverCenter);
		txt_noticeCount_driverCenter.setVisibility(View.GONE);
	}
}
