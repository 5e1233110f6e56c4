/*
 * Shows a driver's promotion page: it fetches promotion figures and share texts from the server,
 * fills the page's counters and reward lines, and offers link, SMS, QR-code and poster sharing
 * plus entries to web pages and other screens. onCreate shows a progress dialog and runs
 * loadDataTask on the app executor. dataCallback stores the answer in tgData and posts message 1
 * or 2 to handler, which updates the views on the handler's thread. Message 1 also starts
 * loadShareImage, and only the end of its background download sets dataLoaded, so poster and SMS
 * sharing stay blocked until then. shareUrl and shareTitle are shared state: each share path sets
 * them just before opening its share board, and the board callbacks read them.
 */
package com.gallano.djdriver.hongbao;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetia.taxi.core.ApiDispatcher;
import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.ServerUrls;
import com.gartetia.taxi.core.entity.CEDJtuiguang;
import com.gartetia.taxi.core.entity.CEText;
import com.gallano.djdriver.activity.MyPromotionAct;
import com.gallano.djdriver.app.AppConsts;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.cui.FragAct;
import com.gallano.djdriver.cui.InviteFriendFrag;
import com.gallano.djdriver.cui.Main4Act;
import com.gallano.djdriver.cui.WebViewFrag;
import com.gallano.djdriver.entity.ApiParams;
import com.gallano.djdriver.selfcheck.ViewStateHelper;
import com.gallano.djdriver.util.AppUtils;
import com.gallano.djdriver.util.ClipboardHelper;
import com.gallano.djdriver.util.FormatUtil;
import com.gallano.djdriver.util.HttpUtils;
import com.gallano.djdriver.util.NumberFormatter;
import com.gallano.djdriver.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class TuiGuangFrag extends Fragment {

	/**
	 * Application object: its appState supplies flags, texts and the executor, and the web-entry
	 * clicks write page settings into it.
	 */
	private MainApp app;
	private Context context;

	private View layoutInvite, layoutSms;
	private TextView tvMonthFanli, tvMonthKehuNum, tvMonthYoutuiScore, tvMonthDaijiaoNum;
	private TextView tvFanli,  tvKehuNum, tvYoutuiScore, tvDaijiaoNum;
	private TextView tvPartnerText, tvReward, tvJoinReward, tvNewCustomerReward, tvMptgReward, tvMptgRewardSecond;
	private View viewDaijiao;

	// 分享
	private ShareAction smsShareAction, inviteShareAction;
	/**
	 * Poster image downloaded by loadShareImage, shared by showPosterShareDialog and recycled in
	 * onDestroy.
	 */
	private Bitmap shareBitmap;
	private UMImage wechatImage;
	private UMShareListener shareListener;

	/**
	 * Both fragments are created once with this fragment and reused on every switch to them.
	 */
	private Fragment inviteFragment = new InviteFriendFrag();
	public Fragment webViewFragment = new WebViewFrag();

	/**
	 * Becomes true only after the poster download finishes, not when tgData arrives; isDataReady
	 * checks it.
	 */
	private boolean dataLoaded=false;
	private String tag = this.getClass().getSimpleName();
	/**
	 * Start empty and are overwritten by whichever share path runs; shareText is derived from
	 * shareTitle in the board callbacks, and only the copy button uses it.
	 */
	private String shareUrl="", shareTitle="", shareText="";
	private String rewardText;
	private ProgressDialog loadingDialog;
	private FragAct activity;

	/**
	 * Stays null until the first request with result type 200 arrives.
	 */
	private CEDJtuiguang tgData;

	/**
	 * Runs off the main thread: reads the partner token, builds uid-only params and issues the
	 * promotion request, whose answer arrives at dataCallback. onCreate runs it on the executor;
	 * the link-share click reruns it on a new thread.
	 */
	private Runnable loadDataTask = new Runnable() {
		@Override
		public void run() {
			String mToken = app.getAppState().partner.mToken;
			HashMap<String, String> params = ApiParams.buildUidOnly(mToken);
			ApiDispatcher.getInstance().tuiguang(dataCallback, app.appConfig, params);
		}
	};

	/**
	 * Needs tgData to be set; shareBySms ensures this through isDataReady, because dataLoaded only
	 * turns true after tgData has been stored.
	 */
	private void fillShareFields() {
		CEText tx = tgData.ceText;
		shareUrl = tx.link_share_url;
		shareTitle = tx.link_share_title;
	}

	/**
	 * Both boards list the same five platforms. The invite board adds two custom buttons whose
	 * keywords handleShareBoardClick matches. The SMS board forwards every pick to shareWebLink.
	 * Needs activity, so onCreate calls it after assigning that field.
	 */
	private void initShareActions() {
		smsShareAction = new ShareAction(activity)
				.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
						SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
						SHARE_MEDIA.SMS)
				.setShareboardclickCallback((s, share_media) -> shareWebLink(s, share_media));

		inviteShareAction = new ShareAction(activity)
				.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
						SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
						SHARE_MEDIA.SMS)
				.addButton("saoma_name", "saoma_name_key", "saoma", "saoma")
				.addButton("copy_name", "copy_name_key", "copy", "copy")
				.setShareboardclickCallback((snsPlatform, share_media) -> handleShareBoardClick(snsPlatform, share_media));
	}

	/**
	 * Builds a web share from shareUrl and shareTitle, with the app name as description and a
	 * thumbnail decoded from a drawable on each call, and shares it to the picked platform; the
	 * outcome goes to shareListener.
	 */
	private void shareWebLink(SnsPlatform snsPlatform, final SHARE_MEDIA media) {
		if(TextUtils.isEmpty(shareTitle)) {
			shareText = app.appState.defaultShareTitle;
		} else {
			shareText = shareTitle;
		}

		if(TextUtils.isEmpty(shareText))
			shareText = getResources().getString(R.string.app_name);

		Bitmap thumb = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.share_vdj);

		UMWeb web = new UMWeb(shareUrl);
		web.setTitle(shareTitle);
		web.setDescription(getResources().getString(R.string.app_name));
		UMImage umImage = new UMImage((Activity) context, thumb);
		web.setThumb(umImage);
		new ShareAction(getActivity()).withMedia(web)
				.withText(shareTitle)
				.setPlatform(media)
				.setCallback(shareListener)
				.share();
	}

	/**
	 * Handles picks on the invite board, where the caller has already put the invite URL and text
	 * into shareUrl and shareTitle.
	 */
	private void handleShareBoardClick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
		if(TextUtils.isEmpty(shareTitle)) {
			shareText = app.appState.defaultShareTitle;
		} else {
			shareText = shareTitle;
		}

		if(TextUtils.isEmpty(shareText))
			shareText = getResources().getString(R.string.app_name);

		Bitmap thumb = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.share_vdj);

		// Custom buttons arrive with a null platform and are told apart by keyword; each returns
		// early, so no web share is built for them.
		if (share_media == null) {
			if (snsPlatform.mKeyword.equals("saoma_name_key")) {
				Intent intent = new Intent(context, EWMAct.class);
				intent.putExtra("invite_link", tgData.ceText.partner_invite_url);
				intent.putExtra("shareType", true);
				startActivity(intent);
				return;
			} else if (snsPlatform.mKeyword.equals("copy_name_key")) {
				// Pastes as two lines, the share text above the link.
				ClipboardHelper.copyText(shareText + "\n" + shareUrl, getActivity());
				Toast.makeText((Activity)context, "复制成功", Toast.LENGTH_SHORT).show();
				return;
			}
		}

		UMWeb web = new UMWeb(shareUrl);
		web.setTitle(shareTitle);
		web.setDescription(getResources().getString(R.string.app_name));
		UMImage umImage = new UMImage((Activity) context, thumb);
		web.setThumb(umImage);
		new ShareAction(getActivity()).withMedia(web)
				.withText(shareTitle)
				.setPlatform(share_media)
				.setCallback(shareListener)
				.share();
	}

	/**
	 * Never touches views itself; it only posts messages, so the UI work runs on the handler's
	 * thread.
	 */
	private ResultCallback dataCallback = new ResultCallback() {

		@Override
		public void onResult(ApiResult result) {

			// 只处理推广数据请求
			if(result.resultCode != 528){
				return ;
			}

			if(result.resultType == 200){
				// tgData is stored before the message is posted, so the handler always finds it
				// set for message 1.
				tgData = (CEDJtuiguang) result.payload;
				handler.obtainMessage(1, result.message).sendToTarget();
			} else {
				handler.obtainMessage(2, result.message).sendToTarget();
			}
		}

	};

	/**
	 * A no-argument Handler binds to the looper of the thread that creates the fragment. It reads
	 * tgData and the TextViews found in onViewCreated, so the view must already exist when message
	 * 1 arrives.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case 1:
				// Starts the background poster download first, so it runs while the views are
				// being filled.
				loadShareImage();
				// The dialog is dismissed only while it is still showing and the activity is not
				// finishing. On failure (message 2) it is dismissed the same way before the toast.
				if (null != loadingDialog
						&& loadingDialog.isShowing()
						&& !activity.isFinishing()) {
					loadingDialog.dismiss();
				}

				// Views are only hidden here, never shown again, so a cleared flag has no effect
				// until the view is rebuilt.
				if (app.getAppState().hideDaijiao) {
					viewDaijiao.setVisibility(View.GONE);
				}

				// If FormatUtil.isWhole accepts the value, the int cast drops the fraction, so an
				// income of 5.0 shows as 5; 5.5 keeps its decimal.
				if(FormatUtil.isWhole(tgData.daijiao_tg_income)) {
					rewardText = "" + (int)tgData.daijiao_tg_income;
				} else {
					rewardText = "" + tgData.daijiao_tg_income;
				}

				// With income 5 and push score 3, the line reads the new-customer reward, then a
				// per-order reward of 5 yuan plus 3 points.
				if (tgData.daijiao_tg_income > 0) {
					tvReward.setText(tgData.XkReward + "，" + "单单奖" + rewardText + "元"
							+ "+" + tgData.daijiao_tg_push_score + "个积点（若下单优推给您）");
				} else {
					// Adds an amount clause only when the other income is positive, formatted by
					// NumberFormatter.formatPrice; at 0 the price part is an empty string.
					String price = tgData.daijiao_tgsd_income > 0 ? "及" + NumberFormatter.formatPrice(tgData.daijiao_tgsd_income) + "元" : "";
					tvReward.setText(tgData.XkReward + price + "，" + "单单奖" + tgData.daijiao_tg_push_score + "个积点（若下单优推给您）");
				}

				tvMptgReward.setText(tgData.mptgXkReward + "（若下单优推给您）");
				tvMptgRewardSecond.setText(tgData.mptgXkReward + "（若下单优推给您）");

				// Falls back to 10 points when the stored score is zero or negative.
				if (app.getAppState().newCustomerScore > 0) {
					tvNewCustomerReward.setText("新客户每成功一单奖励" + app.getAppState().newCustomerScore + "个积点");
				} else {
					tvNewCustomerReward.setText("新客户每成功一单奖励" + 10 + "个积点");
				}

				// Falls back to a 500-point text when no join reward text is set.
				if (!TextUtils.isEmpty(app.appState.joinRewardText)) {
					tvJoinReward.setText(app.appState.joinRewardText);
				} else {
					tvJoinReward.setText("成功入职奖励" + 500 + "个积点");
				}

				if (app.getAppState().hideInviteEntries) {
					layoutInvite.setVisibility(View.GONE);
					layoutSms.setVisibility(View.GONE);
				}

				// When the partner text is empty the layout's own text stays.
				if (!TextUtils.isEmpty(app.getAppState().partnerRewardText)) {
					tvPartnerText.setText(app.getAppState().partnerRewardText + "（若下单优推给您）");
				}

				tvMonthFanli.setText(tgData.month_fanli);
				tvFanli.setText(tgData.fanli);

				tvMonthYoutuiScore.setText(tgData.month_youtui_score);
				tvYoutuiScore.setText(tgData.youtui_score);

				tvMonthKehuNum.setText(tgData.month_kehu_num);
				tvKehuNum.setText(tgData.kehu_num);

				tvMonthDaijiaoNum.setText(tgData.month_daijiao_num);
				tvDaijiaoNum.setText(tgData.daijiao_num);

				break;
			case 2:
				if (null != loadingDialog
						&& loadingDialog.isShowing()
						&& !activity.isFinishing()) {
					loadingDialog.dismiss();
				}
				Toast.makeText((Activity)context, "获取分享失败，请返回重试!", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = (MainApp) getActivity().getApplication();
		context = getActivity();
		activity = (FragAct) getActivity();

		shareListener = new ShareResultListener(activity);
		initShareActions();

		loadingDialog = new ProgressDialog(ApiParams.wrapDialogContext(activity));
		loadingDialog.setMessage("请稍候...");
		loadingDialog.show();

		// The request runs on the shared executor; its result comes back through dataCallback.
		app.appState.executor.execute(loadDataTask);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		return inflater.inflate(R.layout.frag_tui_guang, container, false);
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		if(shareBitmap!=null && !shareBitmap.isRecycled()){
			shareBitmap.recycle();
			shareBitmap = null;
		}

		System.gc();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ViewStateHelper.showActionCodeButton((Activity)context, view, "我要推广", 1);

		tvPartnerText = view.findViewById(R.id.tv_partner_text);
		layoutInvite = view.findViewById(R.id.tvInviteWxt);
		layoutSms = view.findViewById(R.id.layout_sms);
		tvJoinReward = view.findViewById(R.id.tv_join_reward);
		tvNewCustomerReward = view.findViewById(R.id.tv_new_customer_reward);
		tvMptgReward = view.findViewById(R.id.tv_mptg_reward);
		tvMptgRewardSecond = view.findViewById(R.id.tv_mptg_reward_second);
		tvReward = view.findViewById(R.id.tv_reward);

		View viewWxjl = view.findViewById(R.id.viewWxjl);
		viewWxjl.setVisibility(View.GONE);

		View linkShareButton = view.findViewById(R.id.tvLinkShare);
		linkShareButton.setOnClickListener(clickListener);

		view.findViewById(R.id.viewWxjl).setOnClickListener(clickListener);
		view.findViewById(R.id.layout_invite).setOnClickListener(clickListener);
		view.findViewById(R.id.viewInvite).setOnClickListener(clickListener);
		view.findViewById(R.id.viewFzxdm).setOnClickListener(clickListener);

		view.findViewById(R.id.viewKffwp).setOnClickListener(clickListener);
		view.findViewById(R.id.viewShop).setOnClickListener(clickListener);
		view.findViewById(R.id.tvInviteHcx).setOnClickListener(clickListener);
		layoutInvite.setOnClickListener(clickListener);
		view.findViewById(R.id.layout_daijiao).setOnClickListener(clickListener);

		// The hint is set once from appState when the view is created.
		TextView tkdHint = view.findViewById(R.id.viewTkdHint);
		tkdHint.setText(app.getAppState().tkdHintText);
		view.findViewById(R.id.tvDownloadEWM).setOnClickListener(clickListener);
		layoutSms.setOnClickListener(clickListener);
		view.findViewById(R.id.tv_order_xdm).setOnClickListener(clickListener);

		tvMonthFanli = view.findViewById(R.id.tv_month_fanli);
		tvMonthYoutuiScore = view.findViewById(R.id.tv_month_youtui_score);
		tvMonthKehuNum = view.findViewById(R.id.tv_month_kehu_num);
		tvMonthDaijiaoNum = view.findViewById(R.id.tv_month_daijiao_num);
		tvFanli = view.findViewById(R.id.tv_fanli);
		tvYoutuiScore = view.findViewById(R.id.tv_youtui_score);
		tvKehuNum = view.findViewById(R.id.tv_kehu_num);
		tvDaijiaoNum = view.findViewById(R.id.tv_daijiao_num);

		btnPromotion = view.findViewById(R.id.btn_promotion);
		btnPromotion.setOnClickListener(clickListener);

		// Same view as the layout_daijiao entry; message 1 hides it when hideDaijiao is set.
		viewDaijiao = view.findViewById(R.id.layout_daijiao);
	}

	/**
	 * Shows a wait toast and returns false until the poster download has finished.
	 */
	protected boolean isDataReady() {
		if(!dataLoaded) {
			Toast.makeText((Activity)context, "请稍候...", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * Copies the poster share title to the clipboard and asks the user to confirm before sharing
	 * the poster image.
	 */
	protected void showPosterShareDialog() {
		if(!isDataReady()) {
			return;
		}

		AppUtils.copyToClipboard(context, tgData.ceText.ewm_share_title);

		new AlertDialog.Builder((Activity) context)
				.setMessage("工号及邀请文字已复制，请粘贴到【这一刻的想法】和二维码一起分享。")
				.setTitle("提示")
				.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								// Shares 800 ms after the confirm tap; shareBitmap is read when
								// the delayed task runs.
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										wechatImage = new UMImage(activity, shareBitmap);
										new ShareAction(getActivity()).withText("示例应用")
												.withMedia(wechatImage)
												.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
												.setCallback(shareListener)
												.share();
									}
								}, 800);
							}
						})
				.setNeutralButton("取消", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}

				}).show();
	}

	/**
	 * Copies the SMS text to the clipboard, then opens the SMS board, whose picks share the link
	 * through shareWebLink.
	 */
	protected void shareBySms() {

		if(!isDataReady()){
			return ;
		}

		fillShareFields();

		String smsContent = tgData.ceText.sms_share;
		AppUtils.copyToClipboard(context, smsContent);
		smsShareAction.open();
	}

	/**
	 * Swaps the hosting activity's content to the invite fragment.
	 */
	protected void openShare() {
		((FragAct)getActivity()).switchFragment(inviteFragment);
	}

	/**
	 * Dispatches by view id. The web entries write a title, a URL, a location mode and flag into
	 * app and set pageIndex to 1 before switching to webViewFragment.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			FragAct a=(FragAct)getActivity();
			switch (v.getId()) {
				case R.id.viewKffwp:
					app.deviceInfo="赚钱攻略";
					app.lastAddress=ServerUrls.mainSiteUrl+"/partner/share/help.php?view=1";

					app.locationMode=5;
					app.locationEnabled=true;

					a.pageIndex=1;
					a.switchFragment(webViewFragment);
					break;
				case R.id.viewShop:
					app.deviceInfo="商家登记";
					app.lastAddress=ServerUrls.mainSiteUrl+"/mx/partner/index.php";

					app.locationMode=5;
					app.locationEnabled=true;

					a.pageIndex=1;
					a.switchFragment(webViewFragment);
					break;
				case R.id.viewInvite:
					app.deviceInfo="提成机制";
					app.lastAddress=ServerUrls.mainSiteUrl+"/partner/share/help.php?view=2";

					app.locationMode=5;
					app.locationEnabled=true;

					a.pageIndex=1;
					a.switchFragment(webViewFragment);
					break;
				case R.id.viewWxjl:
					app.deviceInfo="赚钱记录";
					app.lastAddress=ServerUrls.mainSiteUrl+"/partner/weixin.php";

					app.locationMode=5;
					// Differs from the other web entries only in setting locationEnabled to false.
					app.locationEnabled=false;

					a.pageIndex=1;
					a.switchFragment(webViewFragment);
					break;
				// This entry and tv_order_xdm both open OrderXDMAct.
				case R.id.viewFzxdm:
					Intent intent = new Intent(context, OrderXDMAct.class);
					context.startActivity(intent);
					break;
				case R.id.layout_sms:
					shareBySms();
					break;
				case R.id.tvLinkShare:
					// Without an invite URL and text, the request is sent again and no board
					// opens; the user has to tap again after the data arrives.
					if (tgData == null
							|| tgData.ceText == null
							|| TextUtils.isEmpty(tgData.ceText.partner_invite_url)
							|| TextUtils.isEmpty(tgData.ceText.partner_invite_text)) {
						new Thread(loadDataTask).start();
						return;
					}

					// Points shareUrl and shareTitle at the invite link before the board opens,
					// because the board callback reads them.
					shareUrl = tgData.ceText.partner_invite_url;
					shareTitle = tgData.ceText.partner_invite_text;
					inviteShareAction.open();
					break;
				case R.id.tvDownloadEWM:
					showPosterShareDialog();
					break;
				case R.id.tvInviteWxt:
					// Does nothing when there is no invite link.
					if (tgData != null && !TextUtils.isEmpty(tgData.invite_link)) {
						Intent intent7 = new Intent(context, EWMAct.class);
						intent7.putExtra("invite_link", tgData.invite_link);
						startActivity(intent7);
					}
					break;
				case R.id.tvInviteHcx:
					app.deviceInfo="客户登记";
					app.lastAddress= AppConsts.partnerBindUrl;

					app.locationMode=5;
					app.locationEnabled=true;

					a.pageIndex=1;
					a.switchFragment(webViewFragment);
					break;
				// This entry does nothing until the data request has succeeded and tgData is set.
				case R.id.layout_daijiao:
					if (tgData == null) {
						break;
					}
					Intent i1 = new Intent(context, DaiJiaoAct.class);
					i1.putExtra("daijiao_sh_income", tgData.daijiao_sh_income);
					startActivity(i1);
					break;
				case R.id.layout_invite:
					openShare();
					break;
				case R.id.tv_order_xdm:
					Intent intent2 = new Intent(activity, OrderXDMAct.class);
					context.startActivity(intent2);
					break;
				case R.id.btn_promotion:
					Intent intent3 = new Intent(activity, MyPromotionAct.class);
					// tgData goes along as the "tg" extra; it is still null if the button is
					// pressed before a successful answer.
					intent3.putExtra("tg", tgData);
					context.startActivity(intent3);
					break;
				default:
					break;
			}

		}
	};
	private Button btnPromotion;

	/**
	 * Downloads the poster image on the executor and then sets dataLoaded, whatever the download
	 * returned.
	 */
	protected void loadShareImage() {
		app.appState.executor.execute(new Runnable() {
			public void run() {
				shareBitmap = HttpUtils.downloadBitmap(tgData.ceText.ewm_share_img);

				dataLoaded = true;
			}
		});
	}

	/**
	 * Holds the activity only weakly, so a pending share callback does not keep it alive; the
	 * toasts use the referenced activity.
	 */
	private class ShareResultListener implements UMShareListener {

		private WeakReference<FragAct> activityRef;

		@Override
		public void onStart(SHARE_MEDIA share_media) {

		}

		@Override
		public void onResult(SHARE_MEDIA share_media) {
			// Records in appState that a share succeeded.
			app.appState.shareSucceeded = true;

			Toast.makeText(activityRef.get(), "分享成功啦", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SHARE_MEDIA share_media, Throwable throwable) {
			Toast.makeText(activityRef.get(), share_media + " 分享失败啦", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA share_media) {
			Toast.makeText(activityRef.get(), share_media + " 分享取消了", Toast.LENGTH_SHORT).show();
		}

		private ShareResultListener(FragAct activity) {
			activityRef = new WeakReference<>(activity);
		}
	}

}
