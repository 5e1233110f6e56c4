/*
 * Shows a single order's details to the driver and runs the actions on it: starting service,
 * cancelling with a reason, proof photos, cancelling a fixed price with a customer code, adding
 * drivers and calling contacts. onCreate binds the views and reads the launch intent. onResume
 * then queues refreshOrderTask and reloadTask on the app executor. Their callbacks pass results to
 * uiHandler or runOnUiThread, so views are only touched on the main thread. The loaded OrderInfo
 * sits in orderInfo, and bindClickListeners attaches its listeners only after an order has loaded,
 * because they read it. State in mContext.appState, lastCity above all, carries photo mode between
 * this screen, the camera and the album picker.
 */
package com.gallano.djdriver.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetia.taxi.core.ApiDispatcher;
import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.CoreMisc;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.ServerUrls;
import com.gartetia.taxi.core.djentity.CEDJBase;
import com.gartetia.taxi.core.djentity.CEDJCostPriceNvs;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gartetia.taxi.core.djentity.CEDJOrder;
import com.gartetia.taxi.core.djentity.CEDJOrderInfo;
import com.gartetia.taxi.core.entity.CEDriverStatus;
import com.gartetia.taxi.core.entity.PriceNotice;
import com.gallano.djdriver.R;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.cui.Main4Act;
import com.gallano.djdriver.cui.WebViewCAct;
import com.gallano.djdriver.entity.ApiParams;
import com.gallano.djdriver.entity.OrderInfo;
import com.gallano.djdriver.order.UnreportedOrderStore;
import com.gallano.djdriver.selfcheck.ViewStateHelper;
import com.gallano.djdriver.util.ConfigPrefs;
import com.gallano.djdriver.util.DialogUtil;
import com.gallano.djdriver.util.FileUtil;
import com.gallano.djdriver.util.HttpUtils;
import com.gallano.djdriver.util.NumberFormatter;
import com.gallano.djdriver.util.OrderNavigator;
import com.gallano.djdriver.util.PermissionUtil;
import com.gallano.djdriver.util.QrCodeUtil;
import com.gallano.djdriver.util.RecordServiceStarter;
import com.gallano.djdriver.util.SelfReportPrefs;
import com.gallano.djdriver.util.SoundPlayHelper;
import com.gallano.djdriver.util.TimeUtil;
import com.gallano.djdriver.widget.CouponCodeDialog;
import com.gallano.djdriver.widget.CustomSlideToUnlockView;
import com.gallano.djdriver.widget.StyledDialog;
import com.gallano.djdriver.widget.VerifyCodeView;
import com.baidu.tts.sample.BaiDuPlayer;
import com.baidu.tts.sample.BaiDuPlayerListener;
import com.bigkoo.pickerview.OptionsPickerView;
import com.cf.mediachooser.BucketHomeFragmentActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import widget.picker.model.PickerOption;

/**
 * Implements ResultCallback so that cancel (405), cancel-reason config (424) and code-resend
 * (200001) responses all come back through the single onResult below, told apart by resultCode.
 */
public class OrderDetailAct extends Root implements ResultCallback {

	private String className = getClass().getSimpleName();

	/**
	 * Text views bound once in initViews and filled by bindOrderDetails, bindPriceDetail and
	 * bindRewardInfo each time the order reloads; several also carry a phone number or coordinates
	 * in their tag for their click listeners.
	 */
	private TextView addressText, priceStartText, typeNameText, groupAdminText,
			discountText, orderTypeText, sourceTagText, timeText, destLabel,
			pickupTimeLabel, startLabel, startTimeText, startLocText,
			photoButton, orderNoText, cancelOrderButton, copyOrderNoButton,
			baodanText, typeText, createFromText, callTimeText,
			addDriverButton, settleButton, userNameText, payDescText,
			customerCallText, discountDescText, priceErrorText, moreOpsButton,
			rewardText, commissionPercentText, commissionSuffixText,
			distanceLimitText, toposText, priceDetailText, orderTimeText,
			businessTimeText, ewmPayText, ddNameText, ddExtraText, remarkText,
			whopayText, commentText, endMobileText, successTimesText,
			distanceYuguText, costTimeYuguText, taxiDistanceText;

	/**
	 * Public so code outside this activity can reach the recommendation and arrears labels;
	 * bindOrderDetails sets their visibility from is_youtui and is_qianfei.
	 */
	public TextView youtuiLabelText, youtuiText, qianfeiText;

	TextView groupRoleTitle;

	private RelativeLayout contactLayout;

	private ImageView chatButton, callButton, vipIcon, orderTypeIcon;

	/**
	 * Message codes for uiHandler; they must stay final with constant initializers so they count
	 * as constant variables and can serve as case labels in its switch. The literal codes 1, 2,
	 * 1000 and 1001 are handled there as well.
	 */
	private final int msgOrderLoaded = 5;
	private final int msgOrderLoadFailed = 6;
	private final int msgUploadSucceeded = 9;
	private final int msgUploadFailed = 10;

	/**
	 * isTagged comes from the intent extra "tag" and is also forced true when the loaded status is
	 * ORDER_STATUS_BAO; it switches the screen to its read-only layout. hasImages turns true once
	 * loadCapturedPhotos finds any image.
	 */
	private boolean isAddOrder, hasImages = false, isTagged = false;
	private CustomSlideToUnlockView slideUnlockView;

	private LinearLayout detailsLayout, moreInfoLayout, priceListLayout,
			addressLayout, payDescLayout, customerCallLayout, baodanLayout,
			rewardInfoLayout, rewardLayout, commissionLayout, contentLayout,
			endMobileLayout, successTimesLayout, businessTimeLayout,
			startTimeLayout, distanceYuguLayout, groupAdminLayout,
			distanceLimitLayout, taxiDistanceLayout, costTimeYuguLayout,
			toposLayout, qianfeiLayout, bottomActionLayout, nvsLayout,
			zipaiTypeLayout, ddLayout, ddExtraLayout, pswpLayout, whopayLayout,
			commentLayout;

	LinearLayout groupMemberLayout, groupMemberContainer;

	private ImageView firstToggleIcon, secondToggleIcon;

	private LinearLayout orderMapLayout;
	private View nvsDividerView;
	private WebView webView;
	private Button refundButton;

	/**
	 * Local store of orders keyed by partner ID: orderCallback saves each loaded order into it,
	 * and a successful cancel deletes the order from it.
	 */
	private UnreportedOrderStore orderHelper;
	private OptionsPickerView driverCountPicker;
	private ArrayList<PickerOption> driverCountOptions = new ArrayList<>();

	/**
	 * Guards the resend-code button against overlapping requests; set before a send and cleared
	 * when msgCodeResent or msgCodeResendFailed arrives.
	 */
	private boolean isCodeResending = false;

	/**
	 * Runs orderCoupon in the background with the current order and the given id; the response
	 * goes to settleCallback, which acts only on resultCode 441.
	 */
	public void requestCancelOrder(String imei, String id) {
		mContext.appState.executor.execute(new Runnable() {
			@Override
			public void run() {
				ApiDispatcher.getInstance().orderCoupon(settleCallback,
						mContext.appConfig, ApiParams.buildCouponParams(
								mContext.getAppState().partner.mToken,
								String.valueOf(orderInfo.order_id),
								id));
			}
		});
	}

	/**
	 * Shows the server message of a failed push-receive call; it must be called on the main
	 * thread, so handleCancelResult reaches it through runOnUiThread.
	 */
	private void showResultToast(ApiResult result) {
		Toast.makeText(this, result.message, Toast.LENGTH_LONG).show();
	}

	/**
	 * The view's tag holds the discount description as HTML. Only the href of its first <a>
	 * element is used, and it is opened in Activities under the extra "beizhu_url".
	 */
	protected void openBeizhuLink(View v) {
		String beizhu = (String) v.getTag();
		if (!TextUtils.isEmpty(beizhu)) {
			try {
				// Wrapping the text in <p> gives the fragment a single root element, so an XML
				// parser can read it. Text that is not well formed XML throws and is caught below.
				String content = "<p>" + beizhu + "</p>";
				InputStream xmlInputStream = new ByteArrayInputStream(
						content.getBytes());
				DocumentBuilderFactory mFactory = DocumentBuilderFactory
						.newInstance();
				// 不解析 DOCTYPE 和外部实体
				try {
					mFactory.setFeature(
							"http://apache.org/xml/features/disallow-doctype-decl",
							true);
				} catch (Exception ignored) {
				}
				// With entity references unexpanded, the text keeps any entities as nodes instead
				// of having them replaced during the parse.
				mFactory.setExpandEntityReferences(false);
				DocumentBuilder mDocumentBuilder = mFactory
						.newDocumentBuilder();
				Document mDoucument = mDocumentBuilder.parse(xmlInputStream);
				// If there is no <a> element, or it has no href, the null from item(0) or
				// getNamedItem throws; the catch below swallows it and nothing opens.
				NodeList mNodes = mDoucument.getElementsByTagName("a");
				Node mNode = mNodes.item(0);
				NamedNodeMap namedNodeMap = mNode.getAttributes();
				Node hrefNode = namedNodeMap.getNamedItem("href");
				String url = hrefNode.getNodeValue();

				if (!TextUtils.isEmpty(url)) {
					Intent i = new Intent(ctx, Activities.class);
					i.putExtra("beizhu_url", url);
					ctx.startActivity(i);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Opens the cancel popup once the server's reason list is cached. Parking and Pickup orders
	 * use blockedPhones (filled from parking_cancel_reasons); every other type uses phoneHistory
	 * (filled from cancel_reasons). If the needed list is empty, queryRateTask fetches config and
	 * returns, and onResult case 424 calls this method again when the list arrives.
	 */
	protected void showCancelReasonDialog() {
		if (orderInfo.order_type == CEDJBase.OrderType.Parking
				|| orderInfo.order_type == CEDJBase.OrderType.Pickup) {
			// Returning here keeps an empty popup from showing; the 424 result either re-enters
			// this method or shows a network toast.
			if (mContext.appState.blockedPhones.size() == 0) {
				mContext.appState.executor.execute(queryRateTask);
				return;
			}
		} else {
			if (mContext.appState.phoneHistory.size() == 0) {
				mContext.appState.executor.execute(queryRateTask);
				return;
			}
		}
		// Prompt selection: the default warning about points and cancel rate is replaced for
		// orders whose ordersrc is the direct-call marker, and replaced again, last one winning,
		// for multi-driver orders with no group leader listed.
		String promp_text = "如非客户原因，销单将扣除积点计入销单率影响评分。";

		if (!TextUtils.isEmpty(orderInfo.ordersrc)
				&& orderInfo.ordersrc.equals("客户直接呼叫")) {
			promp_text = "本订单为老客户直接呼叫自动产生的订单，销单不扣积点不算销单率。";
		}

		// Example: taxi_num 3 and groupAdmin null means this driver leads the group, so the leader
		// warning is shown even when ordersrc matched the direct-call text.
		if (orderInfo.taxi_num > 1 && orderInfo.groupAdmin == null) {
			promp_text = "您为组长，如客户仍需代驾，请勿私自销单，联系客服重新指派组长。";
		}

		showCancelPopup(orderInfo, promp_text);
	}

	/**
	 * Text-to-speech listener that starts the same new-assignment announcement again on each
	 * completion, passing itself as the listener, so once started the message keeps repeating.
	 */
	BaiDuPlayerListener ttsListenerd = new BaiDuPlayerListener() {

		@Override
		public void onCompletion(String utteranceId) {
			BaiDuPlayer.getIntance().play("给您指派了一个新订单", ttsListenerd);
		}
	};

	/**
	 * Asks the server for the fare rules of orderId; the result arrives in priceNoticeCallback,
	 * which binds the price table on the UI thread.
	 */
	private Runnable reloadTask = new Runnable() {
		@Override
		public void run() {
			ApiDispatcher.getInstance().orderPrice(priceNoticeCallback,
					mContext.appConfig, ApiParams.buildIdOnlyParams(
							mContext.getAppState().partner.mToken, orderId));
		}
	};

	/**
	 * Main-thread dispatcher for all background results: the callbacks post a code and a message
	 * object here, and each case updates views, dialogs or local prefs. It is created at field
	 * setup, so it binds to the looper of the thread that builds the activity.
	 */
	private Handler uiHandler = new Handler() {
		@RequiresApi(api = Build.VERSION_CODES.O)
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The upload success toast is followed by a fresh order fetch so the detail view shows
			// the new state; settleCallback sends codes 9 and 10 and priceNoticeCallback also
			// sends 10.
			case msgUploadSucceeded:
				Toast.makeText(OrderDetailAct.this, (String) msg.obj, Toast.LENGTH_SHORT)
						.show();
				mContext.appState.executor.execute(refreshOrderTask);
				break;
			case msgUploadFailed:
				Toast.makeText(OrderDetailAct.this, (String) msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;
			// Order load success, sent only by orderCallback with a populated OrderInfo. Binding
			// runs in a fixed order: details first, because they can set isTagged, then listeners
			// that read isTagged and orderInfo, then stored photos.
			case msgOrderLoaded:

				if (loadingDialog != null && !isFinishing()
						&& loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}

				// Replaces the shared orderInfo that every listener and dialog reads; from here on
				// they see the newly loaded data.
				orderInfo = (OrderInfo) msg.obj;

				if (orderInfo != null) {
					if (!isTagged)
						saveRecentOrder(orderInfo);

					contentLayout.setVisibility(View.VISIBLE);

				} else {
					Toast.makeText(OrderDetailAct.this, "加载失败", Toast.LENGTH_SHORT).show();
				}

				// Runs on each load, so bindClickListeners replaces earlier listeners rather than
				// stacking them.
				bindOrderDetails();
				bindClickListeners();
				// 加载历史已拍照片
				loadCapturedPhotos();
				// A cancel requested through the intent extra "cencal_order" waits for the first
				// successful load, because the cancel popup reads order_type and order_id; the
				// flag is cleared so later reloads don't reopen it.
				if (cancelPendingFlag) {
					cancelPendingFlag = false;
					showCancelReasonDialog();
				}

				break;
			// Load failure clears the pending dispatch id and resets app state before showing the
			// server message; tapping OK closes this screen.
			case msgOrderLoadFailed:
				mContext.getAppState().dispatchOrderId = "";
				mContext.getAppState().resetAll(mContext,
						OrderDetailAct.this);

				if (loadingDialog != null && !isFinishing()
						&& loadingDialog.isShowing()
						&& !OrderDetailAct.this.isDestroyed()) {
					loadingDialog.dismiss();
				}
				if (!OrderDetailAct.this.isFinishing()) {
					AlertDialog.Builder build = new AlertDialog.Builder(ctx)
							.setTitle("提示").setMessage((String) msg.obj);
					build.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							});
					build.show();
				}

				break;

			// After a successful cancel the local self-report data for this order is wiped: report
			// state, contact record and saved photo paths (set to an empty list). The cancel time
			// is stored in seconds.
			case msgCancelSucceeded:
				ConfigPrefs.setCencalOrderRecordTime(ctx, System.currentTimeMillis() / 1000);

				SelfReportPrefs.clearOrderReport(ctx, orderInfo.order_id + "");
				SelfReportPrefs.clearOrderContact(ctx, orderInfo.order_id + "");
				SelfReportPrefs.setSelfServiceImgPaths(ctx, orderInfo.order_id + "", new ArrayList<>());

				Toast.makeText(OrderDetailAct.this, (String) msg.obj, Toast.LENGTH_SHORT)
						.show();
				// Starts the record service in its confirm mode with code 8 before closing the
				// screen.
				RecordServiceStarter.startConfirmRecord(OrderDetailAct.this, 8);

				finish();
				break;

			case msgCancelFailed:
				Toast.makeText(OrderDetailAct.this, (String) msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;

			// Code 1 comes from orderCallback when resultCode is not 408 but the call succeeded;
			// showRetryDialog lets the driver reload both order and prices.
			case 1:
				if (loadingDialog != null && !isFinishing()
						&& loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				showRetryDialog(msg);
				break;
			// Code 2 is the failure counterpart of code 1 and only shows the message.
			case 2:
				if (loadingDialog != null && !isFinishing()
						&& loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				showErrorDialog(msg);
				break;
			// Code 1001 is handled as an upload failure. When lastCity is "1" (self-photo mode)
			// the slider hint goes back to the start-service text so the driver can slide again;
			// uploadPhotos passes uiHandler to HttpUtils.uploadImagesAsync.
			case 1001:
				if (loadingDialog != null && !isFinishing()
						&& loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				if (mContext.appState.lastCity.equals("1")) {
					slideUnlockView.setTextHint("右滑 开始服务");
				}
				if (!isFinishing())
					Toast.makeText(ctx,
							"上传失败，" + msg.obj, Toast.LENGTH_SHORT).show();
				break;

			// Code 1000 is handled as an upload success; refreshAfterPhoto either resets the
			// slider hint or reloads stored photos, depending on lastCity.
			case 1000:
				Toast.makeText(ctx, "上传成功", Toast.LENGTH_SHORT).show();
				refreshAfterPhoto();
				break;

			// Clears isCodeResending so the resend button works again; code 13 below clears it
			// too.
			case msgCodeResent:
				isCodeResending = false;
				Toast.makeText(OrderDetailAct.this, (String) msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;

			case msgCodeResendFailed:
				Toast.makeText(OrderDetailAct.this, (String) msg.obj, Toast.LENGTH_SHORT)
						.show();
				isCodeResending = false;
				break;
			// After the customer code is accepted, the flag is set back to true so dismiss really
			// closes the verify dialog, which its button handlers had kept open. Order and prices
			// then reload to show the cancelled fixed price.
			case msgFeeCancelSucceeded:
				if (!OrderDetailAct.this.isFinishing()) {
					if (verifyCodeDialog != null) {
						setDialogShowingFlag(true, verifyCodeDialog);
						verifyCodeDialog.dismiss();
					}
				}

				mContext.appState.executor.execute(refreshOrderTask);
				mContext.appState.executor.execute(reloadTask);
				Toast.makeText(OrderDetailAct.this, (String) msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;

			case msgFeeCancelFailed:
				Toast.makeText(OrderDetailAct.this, (String) msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Sends the cancel request with the reason and wait-fee choices gathered by showCancelPopup;
	 * it reads waitFeeCheckBox, which that popup assigns, and the answer comes back to onResult
	 * case 405.
	 */
	private Runnable submitCancelTask = new Runnable() {
		@Override
		public void run() {
			// waitMinutes is cut to whole minutes by the int cast; waitFee goes as-is;
			// cancelWaitFeeFlag is "1" or empty.
			ApiDispatcher.getInstance().cancelOrder(
					OrderDetailAct.this,
					mContext.appConfig,
					ApiParams.buildForceOfflineParams(cancelWaitFeeFlag,
							mContext.getAppState().partner.mToken, selectedOrderId,
							cancelRemark, waitFeeCheckBox.isChecked() ? 1 : 0,
							"" + (int) waitMinutes, "" + waitFee));
		}
	};

	/**
	 * Fetches the full order with the "order_detail" action; queryOrderMode is sent as 1 or 0. The
	 * answer goes to orderCallback.
	 */
	private Runnable refreshOrderTask = new Runnable() {
		@Override
		public void run() {
			// The same partnerViewOrder call is made by confirmCustomerSettled with set-pay
			// params, so both responses go through orderCallback's branches.
			ApiDispatcher.getInstance().partnerViewOrder(orderCallback,
					mContext.appConfig, ApiParams.buildUserActionReportParams(
							mContext.getAppState().partner.mToken, mContext.getAppState().partner.mID,
							"order_detail", orderId, queryOrderMode ? 1 : 0));
		}
	};

	/**
	 * Handles only resultCode 441 and turns resultType 200 into the upload-success message; any
	 * other code is ignored.
	 */
	ResultCallback settleCallback = new ResultCallback() {
		@Override
		public void onResult(ApiResult result) {

			if (result.resultCode == 441) {
				if (result.resultType == 200) {
					uiHandler.obtainMessage(msgUploadSucceeded, result.message)
							.sendToTarget();
				} else {

					uiHandler.obtainMessage(msgUploadFailed, result.message)
							.sendToTarget();
				}
			}

		}
	};

	/**
	 * Result of checking the customer code that cancels the fixed price; resultType 200 means
	 * success, and any other value passes the server message to the failure case.
	 */
	private ResultCallback verifyCallback = new ResultCallback() {
		@Override
		public void onResult(ApiResult result) {
			if (result.resultType == 200) {
				uiHandler.obtainMessage(msgFeeCancelSucceeded,
						result.message).sendToTarget();
			} else {

				uiHandler.obtainMessage(msgFeeCancelFailed, result.message)
						.sendToTarget();
			}
		}
	};

	/**
	 * resultCode 408 carries a CEDJOrderInfo payload. It is converted, saved to the local store
	 * for this partner, then posted as msgOrderLoaded. Other codes map to message 1 on success or
	 * 2 on failure, which is also how driver-count edits are reported.
	 */
	private ResultCallback orderCallback = new ResultCallback() {
		@Override
		public void onResult(ApiResult result) {
			if (result.resultCode == 408) {
				if (result.resultType == 200) {
					CEDJOrderInfo orderData = (CEDJOrderInfo) result.payload;
					OrderInfo info = new OrderInfo();
					info.initWithCEDJOrderInfo(orderData);
					// The store write happens on the callback thread before the UI is told, so the
					// saved copy is already current when the screen binds it.
					orderHelper.save(mContext.getAppState().partner.mID, info);
					uiHandler.obtainMessage(msgOrderLoaded, info).sendToTarget();
				} else {
					uiHandler.obtainMessage(msgOrderLoadFailed, result.message)
							.sendToTarget();
				}
			} else if (result.resultType == 200) {
				// Message 1 leads to a retry dialog, message 2 to a plain error dialog.
				uiHandler.obtainMessage(1, result.message).sendToTarget();
			} else {
				uiHandler.obtainMessage(2, result.message).sendToTarget();
			}
		}
	};

	/**
	 * Acts only on resultCode 512. A PriceNotice payload is bound on the UI thread; on failure the
	 * no-rules label is shown and the message goes to the upload-failure toast case.
	 */
	public ResultCallback priceNoticeCallback = new ResultCallback() {
		@Override
		public void onResult(ApiResult result) {
			if (result.resultCode == 512) {
				if (result.resultType == 200) {
					PriceNotice priceNotice = (PriceNotice) result.payload;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							bindPriceDetail(priceNotice);
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							priceErrorText.setVisibility(View.VISIBLE);
						}
					});
					uiHandler.obtainMessage(msgUploadFailed, result.message)
							.sendToTarget();
				}
			}
		}
	};

	/**
	 * Fetches partner config to get the cancel reason lists, sending the cached promotion version;
	 * the answer reaches onResult case 424.
	 */
	private Runnable queryRateTask = new Runnable() {
		@Override
		public void run() {
			ApiDispatcher.getInstance().partnerConfig(
					OrderDetailAct.this,
					mContext.appConfig,
					ApiParams.buildPromotionParams(mContext.getAppState().partner.mToken,
							mContext.getAppState().getPartnerConfig().mPromotionVersion));
		}
	};

	/**
	 * Shared callback for cancel, config and code-resend calls. It may run off the main thread, so
	 * view and dialog work goes through uiHandler.
	 */
	@Override
	public void onResult(ApiResult result) {
		switch (result.resultCode) {
		// Cancel result. On success the local driver status is changed only if the server reports
		// a different one; a broadcast service then starts with pendingText "orderauto".
		case 405:
			if (loadingDialog != null && !isFinishing()
					&& loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}

			if (result.resultType == 200) {
				// 销单后根据返回的司机状态更新本地状态
				CEDJDataBox dataBox = (CEDJDataBox) result.payload;
				if (!CEDriverStatus.getStatus_string(
						dataBox.mDriverStatus.getDriverStatus())
						.equalsIgnoreCase(mContext.appState.getDriverStatus())) {

					mContext.appState.setDriverStatus(mContext.getApplicationContext(), "tag",
							CEDriverStatus.getStatus_string(dataBox.mDriverStatus
									.getDriverStatus()));
					mContext.appState.pendingText = "orderauto";
					ApiParams.startBroadcastService(ctx);
				}

				// Removes the cancelled order from the local store so it no longer shows as open.
				orderHelper.deleteByOrderId(mContext.appState.partner.mID,
						selectedOrderId);

				// A missing or non-numeric stored driving-order id makes valueOf throw; curOrderId
				// then stays 0 and the driving flag is left as it is.
				int curOrderId = 0;
				try {
					curOrderId = Integer.valueOf(SelfReportPrefs.getDrivingOrderId(OrderDetailAct.this));
				} catch (Exception exp) {

				}
				// Ends driving mode only when the cancelled order is the one being driven.
				if (selectedOrderId == curOrderId)
					SelfReportPrefs.setDriving(OrderDetailAct.this, false);

				// Both app timers are stopped, since a cancelled order needs no more wait or order
				// timing.
				mContext.waitTimer.cancel();
				mContext.orderTimer.cancel();

				uiHandler.obtainMessage(msgCancelSucceeded, result.message)
						.sendToTarget();
			} else {
				uiHandler.obtainMessage(msgCancelFailed, result.message)
						.sendToTarget();
			}
			break;
		// Config result: both reason lists are replaced by copies from the payload. If the list
		// this order type needs is still empty, a toast asks the driver to check the network and
		// the popup is not opened again, so showCancelReasonDialog does not loop.
		case 424:
			if (result.resultType == 200) {
				CEDJDataBox dataBox = (CEDJDataBox) result.payload;
				// Copies are stored so later edits to the payload lists don't reach the cached
				// lists.
				mContext.appState.phoneHistory = new ArrayList<>(
						dataBox.mPartnerConfig.cancel_reasons);
				mContext.appState.blockedPhones = new ArrayList<>(
						dataBox.mPartnerConfig.parking_cancel_reasons);

				// Same choice as showCancelReasonDialog: Parking and Pickup use blockedPhones, all
				// other types use phoneHistory.
				boolean noReasons = (orderInfo.order_type == CEDJBase.OrderType.Parking
						|| orderInfo.order_type == CEDJBase.OrderType.Pickup)
						? mContext.appState.blockedPhones.size() == 0
						: mContext.appState.phoneHistory.size() == 0;
				if (noReasons) {
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							ApiParams.showLongToast(OrderDetailAct.this,
									"请检查网络重新获取!!!");
						}
					});
					// Leaves the switch without posting showCancelReasonDialog.
					break;
				}
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						showCancelReasonDialog();
					}
				});
			} else {
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						ApiParams.showLongToast(OrderDetailAct.this,
								"请检查网络重新获取!!!");
					}
				});
			}
			break;
		// Result of the send-code request from the fixed-price flow; both branches clear
		// isCodeResending through uiHandler.
		case 200001:
			if (result.resultType == 200) {
				uiHandler.obtainMessage(msgCodeResent, result.message)
						.sendToTarget();
			} else {
				uiHandler.obtainMessage(msgCodeResendFailed, result.message)
						.sendToTarget();
			}
			break;
		}
	}

	/**
	 * Retake button of the photo quality dialog: sets lastCity back to "1" so the next result is
	 * again handled as a self-photo, then reopens the camera.
	 */
	private void confirmRetake(DialogInterface i, int j) {

		i.dismiss();
		mContext.appState.lastCity = "1";
		launchCamera();
	}

	/**
	 * Confirm button of the photo quality dialog: uploads the photo already at photoUri with the
	 * zipai params built in uploadPhotos.
	 */
	private void confirmUpload(String url, HashMap<String, String> params,
			DialogInterface d, int id) {
		d.dismiss();
		d.dismiss();

		uploadWithFile(url, params);

	}

	/**
	 * One listener for several views, told apart by id. Phone views keep their number in the tag
	 * and open a dial prompt; coupon_prefix_tv keeps the discount HTML in its tag for
	 * openBeizhuLink; order_start opens the report page.
	 */
	View.OnClickListener contactClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.order_start)
				openOrderActions();
			else if (v.getId() == R.id.received_price
					|| v.getId() == R.id.delivery_goods
					|| v.getId() == R.id.generation_tv
					|| v.getId() == R.id.customer_tv
					|| v.getId() == R.id.recipient_people) {
				String mobile = v.getTag().toString();
				ApiParams.showDialPrompt(ctx, mobile);
			} else if (v.getId() == R.id.coupon_prefix_tv) {
				openBeizhuLink(v);
			}
		}
	};

	private TextView priceErrorTextUnused;
	/**
	 * Restarts the shared alert player after a one-second pause on the completion thread and sets
	 * it to loop. If that throws, SoundPlayHelper plays prompt 10 with this same listener.
	 */
	private MediaPlayer.OnCompletionListener playbackListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mpAmusing) {
			try {
				Log.d("log.d", "回调");
				Thread.sleep(1000);
				mContext.getAppState().alertPlayer.start();
				mContext.getAppState().alertPlayer.setLooping(true);
			} catch (Exception e) {
				Log.d("log.dorderdetailact11", e.getMessage());
				SoundPlayHelper.playPrompt(mContext, 10, ctx, playbackListener);
			}
		}
	};

	private Dialog groupNoticeDialog;

	/**
	 * cancelPendingFlag and isOngoingMode come from intent extras; orderZpType picks the text of
	 * the dispatch dialog.
	 */
	private boolean cancelPendingFlag;
	private boolean isOngoingMode = false;
	public boolean isDispatched;
	private int orderZpType;

	/**
	 * Reads the launch extras into fields, shows the loading dialog until msgOrderLoaded or a
	 * failure dismisses it, then picks one path: a dispatch dialog when the app's dispatchOrderId
	 * matches this order, or a record-service start for ongoing or newly added orders.
	 */
	private void readIntentExtras() {
		Intent extras = getIntent();
		orderZpType = extras.getIntExtra("order_zp_type", 0);
		orderId = extras.getStringExtra("order_id");
		isAddOrder = extras.getBooleanExtra("order_add_act", false);
		isTagged = extras.getBooleanExtra("tag", false);
		isOngoingMode = extras.getBooleanExtra("ongoing", false);
		queryOrderMode = extras.getBooleanExtra("query_order", false);
		isDispatched = extras.getBooleanExtra("zhipai", false);
		cancelPendingFlag = extras.getBooleanExtra("cencal_order", false);
		// loadingDialog must already exist, which is why onCreate calls initViews before this
		// method.
		loadingDialog.show();
		// The dispatch check comes first, so an order that is both dispatched and ongoing only
		// gets the dialog and does not reset the record times.
		if (!TextUtils.isEmpty(mContext.getAppState().dispatchOrderId)
				&& mContext.getAppState().dispatchOrderId.equals(orderId)) {
			showDispatchDialog();
		} else if (isOngoingMode || isAddOrder) {
			// Both stored times are reset to 0 before recording starts for an order that is in
			// service.
			ConfigPrefs.setCencalOrderRecordTime(ctx, 0L);
			ConfigPrefs.setStopDrivingTime(ctx, 0L);

			RecordServiceStarter.startRecord(this);
		}
		// Swaps in an empty intent so the extras are not read again; onNewIntent sets the new
		// intent and calls this method again.
		setIntent(new Intent());
	}

	/**
	 * Attaches the click handlers that read orderInfo. It runs after each successful load, so
	 * every handler sees the latest order and isTagged as already set by bindOrderDetails.
	 */
	@SuppressLint("NewApi")
	private void bindClickListeners() {

		endMobileText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ApiParams.showDialPrompt(ctx, orderInfo.end_mobile);
			}
		});

		ewmPayText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ctx, DriverEWMpay.class);
				intent.putExtra("order_no", "" + orderInfo.order_no);
				intent.putExtra("need_paymoney", "" + orderInfo.need_paymoney);
				ctx.startActivity(intent);
			}
		});

		// Map links are only wired when MainApp.appType is 1 and the order is not in its tagged
		// state. Coordinates travel in the view tag as "lat#lng", for example "30.5#114.3".
		if (MainApp.appType == 1 && !isTagged) {
			startLocText.setTag(orderInfo.r_lat + "#" + orderInfo.r_lng);
			startLocText.setBackgroundResource(R.drawable.xuxian_xia_tv);
			startLocText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String tag = (String) v.getTag();
					// The tag is split on '#' to get back the two doubles, which are then written
					// to appState.bearing and appState.heading for the map screen.
					double r_lat = Double.valueOf(tag.split("#")[0]);
					double r_lng = Double.valueOf(tag.split("#")[1]);
					mContext.appState.isUpdating = true;
					mContext.appState.bearing = r_lat;
					mContext.appState.heading = r_lng;
					Intent i_0 = new Intent(ctx, MapNaviAct.class);
					// Paotui orders skip the user marker extras, so the map opens without the
					// customer point.
					if (orderInfo.order_type != CEDJBase.OrderType.Paotui) { // 如果是跑腿，不需要设置
						i_0.putExtra("showUser", true);
						i_0.putExtra("latitude", orderInfo.r_lat);
						i_0.putExtra("longitude", orderInfo.r_lng);
						i_0.putExtra("fromOrderDetail", true);
					}
					startActivity(i_0);
				}
			});

			toposText.setTag(orderInfo.topos_lat + "#"
					+ orderInfo.topos_lng);
			toposText.setBackgroundResource(R.drawable.xuxian_xia_tv);

			toposText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String tag = (String) v.getTag();
					double r_lat = Double.valueOf(tag.split("#")[0]);
					double r_lng = Double.valueOf(tag.split("#")[1]);
					mContext.appState.isUpdating = true;
					mContext.appState.bearing = r_lat;
					mContext.appState.heading = r_lng;
					Intent i_0 = new Intent(ctx, MapNaviAct.class);
					if (orderInfo.order_type != CEDJBase.OrderType.Paotui) { // 如果是跑腿，不需要设置
						i_0.putExtra("showUser", true);

					}
					startActivity(i_0);
				}
			});
		}
		// Both photo entry points, this button and the more-menu item, open the same
		// camera-or-album chooser.
		photoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPhotoSourceDialog();
			}
		});

		cancelOrderButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmCustomerSettled();
			}
		});

		copyOrderNoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				copyOrderNo();
			}
		});

		// The toggle state sits in the icon's tag: 1 means expanded and 2 collapsed, so the first
		// tap on an expanded section hides it and shows the expand icon. The initial tag has to
		// come from the layout, since parseInt of a missing tag would throw.
		firstToggleIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: tag 1 hides detailsLayout and stores 2; the next tap finds 2, shows the
				// layout and stores 1 again.
				if (Integer
						.parseInt(firstToggleIcon.getTag().toString()) == 1) {
					detailsLayout.setVisibility(View.GONE);
					firstToggleIcon.setTag(Integer.valueOf(2));
					firstToggleIcon.setImageDrawable(getResources()
							.getDrawable(R.drawable.xiala));
				} else {
					detailsLayout.setVisibility(View.VISIBLE);
					firstToggleIcon.setTag(Integer.valueOf(1));
					firstToggleIcon.setImageDrawable(getResources()
							.getDrawable(R.drawable.shouqi));
				}

			}
		});
		secondToggleIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Integer.parseInt(secondToggleIcon.getTag()
						.toString()) == 1) {
					moreInfoLayout.setVisibility(View.GONE);
					secondToggleIcon.setTag(Integer.valueOf(2));
					secondToggleIcon.setImageDrawable(getResources()
							.getDrawable(R.drawable.xiala));
				} else {
					moreInfoLayout.setVisibility(View.VISIBLE);
					secondToggleIcon.setTag(Integer.valueOf(1));
					secondToggleIcon.setImageDrawable(getResources()
							.getDrawable(R.drawable.shouqi));
				}

			}
		});

		// The same button has two jobs: in the tagged state it opens the route web page for
		// order_no; otherwise it opens the driver-count picker built in initViews.
		addDriverButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The web screen reads its title, flag and URL from app state, so they are set
				// before the activity starts.
				if (isTagged) {
					mContext.getAppState().webTitle = "行驶路线";
					mContext.getAppState().webFlag = false;
					mContext.getAppState().webUrl = ServerUrls.mainSiteUrl
							+ "/user/order_track.php?order_id="
							+ orderInfo.order_no + "&view=point";
					Intent intent = new Intent(ctx, WebViewCAct.class);
					ctx.startActivity(intent);
				} else {
					driverCountPicker.show();
				}
			}
		});

		// settleButton starts the cancel flow: first a warning dialog, then
		// showCancelReasonDialog, which may fetch the reason list before showing anything.
		settleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(ctx)
						.setTitle("提示")
						.setMessage(
								"如由于您的原因服务不了，请先联系客服或当地司管改派，确定要继续销单？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										showCancelReasonDialog();
									}

								})
						.setNeutralButton("取消", null).show();

			}
		});

		chatButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				callCustomer(view);

			}
		});

		// Dials the customer number stored in callButton's tag, then reports the driver's current
		// position for that call in the background with no result callback.
		contactLayout.setOnClickListener(new View.OnClickListener() {
			private void reportDriverLocation(String mobile) {

				ApiDispatcher.getInstance().call(null, mContext.appConfig,
						ApiParams.buildOrderPosMobileParams(mContext.getAppState().partner.mToken,
								orderInfo.order_id,
								"" + mContext.getAppState().getDriverGeo().mLatitude,
								"" + mContext.getAppState().getDriverGeo().mLongitude,
								mContext.getAppState().getDriverGeo().pos, mobile));
			}

			@Override
			public void onClick(View v) {
				String contactMobile = callButton.getTag().toString();

				// For an order flagged is_invalid_mobile the tag text is only shown in a dialog
				// and not dialled.
				if (orderInfo.is_invalid_mobile) {
					new AlertDialog.Builder(ctx)
							.setMessage(contactMobile)
							.setPositiveButton("知道了", ((dialog, which) -> {
							})).show();
				} else {
					ApiParams.dialPhone(ctx, contactMobile);
					// The report runs on the executor, so the network call does not block the
					// dial.
					mContext.appState.executor.execute(() -> reportDriverLocation(contactMobile));
				}
			}
		});

		// Opens the image viewer with all order images as a JSON array. Names are added only when
		// their count equals the image count, so the viewer never gets mismatched lists.
		findViewById(R.id.check).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int len = orderInfo.imgL.size();
						int name_len = orderInfo.imgs_name.size();
						JSONArray imgs = new JSONArray();
						JSONArray imgs_name = new JSONArray();
						for (int i = 0; i < len; i++) {
							imgs.put(orderInfo.imgL.get(i));
						}
						if (name_len > 0 && orderInfo.imgs_name.size() == len) {
							for (int i = 0; i < name_len; i++) {
								imgs_name.put(orderInfo.imgs_name.get(i));
							}
						}
						Intent intent = new Intent(ctx, ShowImgAct.class);
						// An empty JSONArray serializes to "[]", which passes this isEmpty check.
						if (!TextUtils.isEmpty(imgs.toString())) {
							intent.putExtra("img", imgs.toString());
							if (!TextUtils.isEmpty(imgs_name.toString())) {
								intent.putExtra("imgs_name", imgs_name.toString());
							}
							ctx.startActivity(intent);
						}
					}
				});

		// Shown only for fixed-price orders (yikoujia > 0). After confirming, the verify dialog
		// opens at once while the send-code request runs in the background; its result reaches
		// onResult case 200001.
		refundButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(ctx)
						.setMessage(
								"确定需要取消一口价计费？如客户行程有变，如更改目的地或需要送人，可与客户协商取消，按正常打表计费。")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										showVerifyCodeDialog();

										// Set before sending so a tap on "resend" in the dialog is
										// ignored until this first request returns.
										isCodeResending = true;
										mContext.appState.executor
												.execute(new Runnable() {
													@Override
													public void run() {
														ApiDispatcher
																.getInstance()
																.editOrder(
																		OrderDetailAct.this,
																		mContext.appConfig,
																		ApiParams
																				.buildYkjSendCodeParams(
																						mContext.getAppState().partner.mToken,
																						orderInfo.order_id,
																						"1"));
													}
												});
									}

								})
						.setNeutralButton("取消", null).show();
			}
		});
	}

	/**
	 * Created in initViews and shown around each network action; several handlers dismiss it only
	 * when it is showing and the activity is not finishing.
	 */
	private ProgressDialog loadingDialog;

	/**
	 * Rebuilds the price section from a PriceNotice: it clears the error label and old rows, picks
	 * the discount banner, inflates one row per price option and joins the notices into a single
	 * text.
	 */
	private void bindPriceDetail(PriceNotice pn) {

		priceErrorText.setVisibility(View.GONE);
		priceListLayout.removeAllViews();

		// hasThdt wins over hasCtth, so only one discount banner text is shown even if both flags
		// are set.
		if (pn.hasThdt) {
			discountText.setVisibility(View.VISIBLE);
			discountText.setText("特惠短途" + pn.thdtNotice);
		} else if (pn.hasCtth) {
			discountText.setVisibility(View.VISIBLE);
			discountText.setText("包公里一口价" + pn.ctthNotice);
		}
		// qbjNotice can hold HTML, so it is rendered through Html.fromHtml after the base-fare
		// label.
		if (TextUtils.isEmpty(pn.qbjNotice)) {
			priceStartText.setText("起步价");
		} else {
			priceStartText.setText(Html.fromHtml("起步价" + pn.qbjNotice));
		}

		// Each option adds one inflated row. The selected option uses price_detail_text on
		// price_detail_bg_2; the others use the yellow subtitle color on price_detail_bg_1.
		if (pn.priceOptions.size() > 0) {
			for (int i = 0; i < pn.priceOptions.size(); i++) {
				View v = LayoutInflater.from(ctx).inflate(R.layout.item_price_detail,
						null);
				PriceNotice.PriceOption po = pn.priceOptions.get(i);
				TextView price_time = (TextView) v.findViewById(R.id.time_tv);
				TextView price_text = (TextView) v.findViewById(R.id.price_tv);
				TextView price_desc = (TextView) v.findViewById(R.id.duantu_price_tv);

				// Inside a row the description shows thdtPrice first, then ctthPrice, and is
				// hidden when both are empty.
				if (po.selected) {
					if (!TextUtils.isEmpty(po.thdtPrice)) {
						price_desc.setVisibility(View.VISIBLE);
						price_desc.setTextColor(getResources().getColor(
								R.color.price_detail_text));
						price_desc.setText(po.thdtPrice);
						price_desc.setBackgroundColor(getResources().getColor(
								R.color.price_detail_bg_2));
					} else if (!TextUtils.isEmpty(po.ctthPrice)) {
						price_desc.setVisibility(View.VISIBLE);
						price_desc.setTextColor(getResources().getColor(
								R.color.price_detail_text));
						price_desc.setText(po.ctthPrice);
						price_desc.setBackgroundColor(getResources().getColor(
								R.color.price_detail_bg_2));
					} else {
						price_desc.setVisibility(View.GONE);
					}

					price_text.setTextColor(getResources().getColor(
							R.color.price_detail_text));
					price_text.setText(po.price);
					price_text.setBackgroundColor(getResources().getColor(
							R.color.price_detail_bg_2));

					price_time.setTextColor(getResources().getColor(
							R.color.price_detail_text));
					price_time.setText(po.time);
					price_time.setBackgroundColor(getResources().getColor(
							R.color.price_detail_bg_2));

				} else {
					if (!TextUtils.isEmpty(po.thdtPrice)) {
						price_desc.setVisibility(View.VISIBLE);
						price_desc.setTextColor(getResources().getColor(
								com.gallano.djdriver.R.color.amap_navi_color_forbidden_yellow_subtitle));
						price_desc.setText(po.thdtPrice);
						price_desc.setBackgroundColor(getResources().getColor(
								R.color.price_detail_bg_1));
					} else if (!TextUtils.isEmpty(po.ctthPrice)) {
						price_desc.setVisibility(View.VISIBLE);
						price_desc.setTextColor(getResources().getColor(
								com.gallano.djdriver.R.color.amap_navi_color_forbidden_yellow_subtitle));
						price_desc.setText(po.ctthPrice);
						price_desc.setBackgroundColor(getResources().getColor(
								R.color.price_detail_bg_1));
					} else {
						price_desc.setVisibility(View.GONE);
					}

					price_text.setTextColor(getResources().getColor(
							com.gallano.djdriver.R.color.amap_navi_color_forbidden_yellow_subtitle));
					price_text.setText(po.price);
					price_text.setBackgroundColor(getResources().getColor(
							R.color.price_detail_bg_1));

					price_time.setTextColor(getResources().getColor(
							com.gallano.djdriver.R.color.amap_navi_color_forbidden_yellow_subtitle));
					price_time.setText(po.time);
					price_time.setBackgroundColor(getResources().getColor(
							R.color.price_detail_bg_1));

				}

				priceListLayout.addView(v);
			}

		}

		// Notices are joined with newlines and no trailing one: ["a", "b"] gives "a\nb", and an
		// empty list gives an empty text.
		String notice = "";
		for (int i = 0; i < pn.notices.size(); i++) {
			if (i == pn.notices.size() - 1) {
				notice += pn.notices.get(i);
			} else {
				notice += pn.notices.get(i) + "\n";
			}
		}

		priceDetailText.setText(notice);
	}

	/**
	 * Fills the detail views from orderInfo and picks between the in-service layout and the tagged
	 * (read-only) layout. It can set isTagged, open the dispatch, group and accident dialogs, and
	 * close the screen for cancelled orders.
	 */
	@SuppressLint("InflateParams")
	private void bindOrderDetails() {

		if (!TextUtils.isEmpty(orderInfo.taxi_distance_desc)) {
			taxiDistanceLayout.setVisibility(View.VISIBLE);
			taxiDistanceText.setText(orderInfo.taxi_distance_desc);
		} else {
			taxiDistanceLayout.setVisibility(View.GONE);
		}

		// need_confirm from the server opens the dispatch dialog too, even when the intent did not
		// mark the order as dispatched.
		if (orderInfo.need_confirm) {
			showDispatchDialog();
		}
		if (!TextUtils.isEmpty(orderInfo.costtime_yugu)) {
			costTimeYuguLayout.setVisibility(View.VISIBLE);
			costTimeYuguText.setText(orderInfo.costtime_yugu);
		} else {
			costTimeYuguLayout.setVisibility(View.GONE);
		}
		// 业务类型

		if (!TextUtils.isEmpty(orderInfo.type_name)) {
			typeNameText.setText(orderInfo.type_name);
			typeNameText.setVisibility(View.VISIBLE);
		} else {
			typeNameText.setVisibility(View.GONE);
		}

		// Paotui orders hide the driving-rules map and pick an icon in priority order: tagged,
		// then a start time set, then goto_time present, otherwise the default icon.
		if (orderInfo.order_type == CEDJBase.OrderType.Paotui) {
			orderMapLayout.setVisibility(View.GONE);
			if (isTagged)
				orderTypeIcon.setImageResource(R.drawable.order_type4);
			else if (orderInfo.start_time > 0)
				orderTypeIcon
						.setImageResource(R.drawable.order_type2);
			else if (!TextUtils.isEmpty(orderInfo.goto_time))
				orderTypeIcon.setImageResource(R.drawable.order_type);
			else
				orderTypeIcon.setImageResource(R.drawable.order_type3);
		}

		// Paotui orders also get their own labels for time and addresses here.
		bindOrderTypeText();

		// 追加状态判断
		if (orderInfo.order_status.equals(CoreMisc.TXOrderStatus.ORDER_STATUS_CENCAL)
				|| orderInfo.order_status
						.equals(CoreMisc.TXOrderStatus.ORDER_STATUS_TIMEOUT)) {

			// A cancelled or timed-out order hides the action bar and shows a dialog that clears
			// the dispatch id, resets app state and closes the screen.
			bottomActionLayout.setVisibility(View.GONE);
			if (!isFinishing())
				new AlertDialog.Builder(ctx)
						.setTitle("提示")
						.setMessage("订单已取消!")
						.setPositiveButton("知道了",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										mContext.getAppState().dispatchOrderId = "";
										mContext.getAppState().resetAll(mContext,
												OrderDetailAct.this);
										OrderDetailAct.this.finish();
									}
								}).show();

		} else if (orderInfo.order_status
				.equals(CoreMisc.TXOrderStatus.ORDER_STATUS_BAO)) {
			// The ORDER_STATUS_BAO status switches the rest of this method, and bindClickListeners
			// after it, to the tagged layout.
			isTagged = true;
		}

		if (TextUtils.isEmpty(orderInfo.distance_limit)) {
			distanceLimitLayout.setVisibility(View.GONE);
		} else {
			distanceLimitLayout.setVisibility(View.VISIBLE);
			distanceLimitText.setText(orderInfo.distance_limit + "公里");
		}

		// The destination row is hidden both when topos is empty and when the server sets
		// hide_show_topos.
		if (TextUtils.isEmpty(orderInfo.topos)
				|| orderInfo.hide_show_topos) {
			toposLayout.setVisibility(View.GONE);
		} else {
			toposLayout.setVisibility(View.VISIBLE);
			toposText.setText(orderInfo.topos);
		}

		// The recipient row shows "name-phone" when both exist, otherwise whichever is present; it
		// is tappable only when a phone exists, through the phone tag.
		if (!TextUtils.isEmpty(orderInfo.dd_name)
				|| !TextUtils.isEmpty(orderInfo.dd_phone)) {
			ddLayout.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(orderInfo.dd_name)) {
				ddNameText
						.setText(orderInfo.dd_name
								+ (TextUtils.isEmpty(orderInfo.dd_phone) ? ""
										: ("-" + orderInfo.dd_phone)));
			} else {
				ddNameText.setText(orderInfo.dd_phone);
			}
			if (!TextUtils.isEmpty(orderInfo.dd_phone)) {

				// recipient_people is one of the phone ids handled by contactClickListener.
				ddNameText.setTag(orderInfo.dd_phone);
				ddNameText.setOnClickListener(contactClickListener);
			}
		}

		if (!TextUtils.isEmpty(orderInfo.pswp)) {
			pswpLayout.setVisibility(View.VISIBLE);
			remarkText.setText(orderInfo.pswp);
		}
		if (!TextUtils.isEmpty(orderInfo.comment)) {
			commentLayout.setVisibility(View.VISIBLE);
			commentText.setText(orderInfo.comment);
		}

		// Hint reset on every bind; it becomes the continue-service text below if service already
		// started for this order.
		slideUnlockView.setTextHint("右滑 开始服务");

		if (!TextUtils.isEmpty(orderInfo.address)) {
			addressLayout.setVisibility(View.VISIBLE);
			addressText.setText(orderInfo.address);
		} else {
			addressLayout.setVisibility(View.GONE);
		}

		startLocText.setText(orderInfo.startloc);
		// Counts above 100 are capped in the text: 150 shows as "100+", 7 shows as 7.
		if (orderInfo.success_times > 0) {
			successTimesText.setText("第"
					+ (orderInfo.success_times > 100 ? "100+"
							: orderInfo.success_times) + "次下单");
			successTimesLayout.setVisibility(View.VISIBLE);
		} else {
			successTimesLayout.setVisibility(View.GONE);
		}

		// The in-service state names the add button by order type and links the third-party
		// payer's phone; the tagged state turns the same button into the route link.
		if (!isTagged) {
			successTimesText.setTextColor(getResources().getColor(R.color.price_detail_text));
			if (orderInfo.order_type == CEDJBase.OrderType.Paotui) {
				addDriverButton.setText("增派跑腿员");
			} else {
				addDriverButton.setText("增派代驾员");
			}

			// 第三方付款
			if (!TextUtils.isEmpty(orderInfo.whopay)) {
				whopayLayout.setVisibility(View.VISIBLE);
				whopayText.setText(orderInfo.whopay);
				whopayText.setBackgroundResource(R.drawable.xuxian_xia_tv);
				whopayText.setTag(orderInfo.whopay_mobile);

				whopayText.setOnClickListener(contactClickListener);
			}

		} else {
			successTimesText.setTextColor(getResources().getColor(R.color.order_details_text));
			addDriverButton.setText("行驶路线");
		}

		// Server times are in seconds and DateFormat needs milliseconds, hence the multiplication
		// by 1000L.
		orderTimeText.setText(DateFormat.format("MM月dd日  kk:mm",
				orderInfo.order_time * 1000L));

		// With a start time set, business orders show the hours from start_time to end_time;
		// without one, the hours from order_time to end_time, and the start-time row is hidden.
		if (orderInfo.start_time > 0) {

			if (orderInfo.order_type == CEDJBase.OrderType.Business) {
				businessTimeLayout.setVisibility(View.VISIBLE);
				businessTimeText.setText(TimeUtil.hoursBetween(""
						+ orderInfo.start_time, "" + orderInfo.end_time)
						+ "左右");
			} else
				businessTimeLayout.setVisibility(View.GONE);

			startTimeLayout.setVisibility(View.VISIBLE);
			startTimeText.setText(DateFormat.format("MM月dd日  kk:mm",
					orderInfo.start_time * 1000L));

		} else {

			if (orderInfo.order_type == CEDJBase.OrderType.Business) {
				businessTimeLayout.setVisibility(View.VISIBLE);
				businessTimeText.setText(TimeUtil.hoursBetween(""
						+ orderInfo.order_time, "" + orderInfo.end_time)
						+ "左右");
			} else
				businessTimeLayout.setVisibility(View.GONE);

			startTimeLayout.setVisibility(View.GONE);
			startTimeText.setText(DateFormat.format("MM月dd日  kk:mm",
					orderInfo.order_time * 1000L));

		}

		orderNoText.setText(orderInfo.order_no);

		if (!TextUtils.isEmpty(orderInfo.baodan_no)) {
			baodanText.setText(orderInfo.baodan_no);
		} else {
			baodanLayout.setVisibility(View.GONE);
		}

		typeText.setText(orderInfo.type_name);

		// The source badge shows only whether the order is a platform or alliance order; the
		// incoming create_from_name is replaced here and shown in createFromText instead.
		String source = orderInfo.create_from_name;
		if (!orderInfo.isLm) {
			sourceTagText.setBackgroundResource(R.drawable.order_blue_selector);
			source = "平台";
		} else {
			sourceTagText.setBackgroundResource(R.drawable.order_green_selector);
			source = "联盟";
		}
		sourceTagText.setText(source);

		// The discount description is kept in the tag as raw HTML for openBeizhuLink and shown
		// rendered; it is hidden in the tagged state.
		if (isTagged
				|| (orderInfo.discountdesc == null || orderInfo.discountdesc
						.equals(""))) {
			discountDescText.setVisibility(View.GONE);
		} else {
			discountDescText.setTag(orderInfo.discountdesc);
			discountDescText.setText(Html
					.fromHtml(orderInfo.discountdesc));
			discountDescText.setOnClickListener(contactClickListener);
			discountDescText.setVisibility(View.VISIBLE);
		}

		if (isTagged || TextUtils.isEmpty(orderInfo.pay_descs)) {
			payDescLayout.setVisibility(View.GONE);
		} else {
			payDescText.setText(orderInfo.pay_descs);
			payDescLayout.setVisibility(View.VISIBLE);
		}

		// The fallback number row opens a dial prompt through contactClickListener, using the
		// dj_mobile stored in its tag.
		if (isTagged || TextUtils.isEmpty(orderInfo.dj_mobile)) {
			customerCallLayout.setVisibility(View.GONE);
		} else {
			customerCallLayout.setVisibility(View.VISIBLE);
			customerCallText.setText("如联系不到客户点击拨打");
			customerCallText.setOnClickListener(contactClickListener);
			customerCallText.setTag(orderInfo.dj_mobile);
		}

		createFromText.setText(orderInfo.create_from_name);
		callTimeText.setText(DateFormat.format("MM月dd日  kk:mm",
				orderInfo.call_time * 1000L));
		moreOpsButton.setText("更多操作");

		// For non-Paotui orders the menu opens only when it has an item to show: stored images,
		// isAutoAccept, or a coupon option.
		View.OnClickListener moreOpsClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (orderInfo.order_type == CEDJBase.OrderType.Paotui) {
					showMoreMenu(findViewById(R.id.pop));
				} else {
					if (hasImages || mContext.appState.isAutoAccept || orderInfo.mUseCoupon == 1 || orderInfo.mUseCoupon == 1)
						showMoreMenu(findViewById(R.id.pop));
				}
			}
		};

		moreOpsButton.setOnClickListener(moreOpsClickListener);

		// The title-bar entry follows the same rule, while Paotui orders always show it, since
		// their menu has the route or edit and photo items.
		if (orderInfo.order_type != CEDJBase.OrderType.Paotui) {
			if (hasImages || mContext.appState.isAutoAccept
					|| orderInfo.mUseCoupon == 1 || orderInfo.mUseCoupon == 1) {
				findViewById(R.id.title_right_text).setVisibility(View.VISIBLE);
			} else
				findViewById(R.id.title_right_text).setVisibility(View.GONE);
		} else {
			moreOpsButton.setVisibility(View.VISIBLE);
		}

		// The order id in photoButton's tag is later copied into appState.lastCity by the photo
		// chooser, which marks a normal order photo as opposed to the "1" self-photo mode.
		photoButton.setTag(Integer.valueOf(orderInfo.order_id));
		settleButton.setTag(Integer.valueOf(orderInfo.order_id));
		// If service was already marked started for this order, the cancel button is hidden and
		// the slider offers to continue.
		if (SelfReportPrefs.isServiceStarted(ctx, "" + orderInfo.order_id)) {

			settleButton.setVisibility(View.GONE);
			slideUnlockView.setTextHint("右滑 继续服务");
		}
		if (TextUtils.isEmpty(orderInfo.user_name)) {

			userNameText.setText(orderInfo.user_mobile);
		} else {
			userNameText.setText(orderInfo.user_name);
		}

		// chatButton keeps the whole OrderInfo in its tag, which callCustomer reads back.
		chatButton.setTag(orderInfo);
		callButton.setTag(orderInfo.user_mobile);

		if (orderInfo.mVip != 0) {
			vipIcon.setVisibility(View.VISIBLE);
		}

		// Untagged orders show the fixed-price cancel button when yikoujia > 0, store the pickup
		// point in appState for navigation, and show group, contact and action areas; tagged
		// orders show the fee breakdown and the end contact instead.
		if (!isTagged) {
			if (orderInfo.yikoujia > 0) {
				refundButton.setVisibility(View.VISIBLE);
			} else {
				refundButton.setVisibility(View.GONE);
			}

			// bearing and heading hold the pickup latitude and longitude, matching the map links
			// set in bindClickListeners.
			mContext.appState.bearing = orderInfo.r_lat;
			mContext.appState.heading = orderInfo.r_lng;

			bindGroupInfo(orderInfo);
			contactLayout.setVisibility(View.VISIBLE);
			bottomActionLayout.setVisibility(View.VISIBLE);

			nvsLayout.setVisibility(View.GONE);
			// 预估距离
			if (!TextUtils.isEmpty(orderInfo.distance_yugu)) {
				distanceYuguLayout.setVisibility(View.VISIBLE);
				distanceYuguText.setText(orderInfo.distance_yugu);
			} else {
				distanceYuguLayout.setVisibility(View.GONE);
			}
		}

		else {
			// In the tagged state the end mobile is underlined only when present; its click
			// listener is always attached in bindClickListeners.
			refundButton.setVisibility(View.GONE);
			distanceYuguLayout.setVisibility(View.GONE);
			nvsLayout.setVisibility(View.VISIBLE);

			bottomActionLayout.setVisibility(View.GONE);

			contactLayout.setVisibility(View.GONE);

			if (!TextUtils.isEmpty(orderInfo.end_mobile)) {
				endMobileText.getPaint().setFlags(
						Paint.UNDERLINE_TEXT_FLAG);
				endMobileLayout.setVisibility(View.VISIBLE);
			} else {
				endMobileLayout.setVisibility(View.GONE);
			}
		}

		// 订单优推标记
		if (orderInfo.is_youtui > 0) {
			// is_youtui 1 and 2 each have a label; any other positive value leaves the view
			// visible with its previous text.
			youtuiText.setVisibility(View.VISIBLE);
			if (orderInfo.is_youtui == 1) {
				youtuiText.setText("优推");
			} else if (orderInfo.is_youtui == 2) {
				youtuiText.setText("推广优先");
			}
		} else {
			youtuiText.setVisibility(View.GONE);
		}

		// Rows are removed before the fee items are added, so repeated loads don't duplicate them.
		bindRewardInfo();
		//附加信息区刷新
		nvsLayout.removeAllViews();
		// One row per CEDJCostPriceNvs. The item named for driver income is colored blue so it
		// stands out; the divider shows only when at least one item exists.
		if (orderInfo.mNvs != null && orderInfo.mNvs.size() > 0) {
			nvsDividerView.setVisibility(View.VISIBLE);
			for (CEDJCostPriceNvs cp : orderInfo.mNvs) {
				View v = LayoutInflater.from(ctx).inflate(
						R.layout.item_order_details, null);

				TextView nvsName = ((TextView) v.findViewById(R.id.price_name));
				TextView nvsValue = ((TextView) v.findViewById(R.id.price_value));

				nvsName.setText(cp.mName);
				nvsValue.setText(cp.mValue);
				if (cp.mName.equals("司机收入")) {
					((TextView) v.findViewById(R.id.price_name))
							.setTextColor(Color.parseColor("#25abe9"));
					((TextView) v.findViewById(R.id.price_value))
							.setTextColor(Color.parseColor("#25abe9"));
				}
				nvsLayout.addView(v);
			}
		} else {
			nvsDividerView.setVisibility(View.GONE);
		}

		// Arrears orders bring back the contact area and the settle and QR-pay actions, even in
		// the tagged state where contactLayout was hidden above.
		if (orderInfo.is_qianfei) {
			qianfeiLayout.setVisibility(View.VISIBLE);

			contactLayout.setVisibility(View.VISIBLE);
			qianfeiText.setVisibility(View.VISIBLE);

			cancelOrderButton.setVisibility(View.VISIBLE);
			ewmPayText.setVisibility(View.VISIBLE);

		} else {
			qianfeiLayout.setVisibility(View.GONE);
			qianfeiText.setVisibility(View.GONE);
			cancelOrderButton.setVisibility(View.GONE);
		}

		// Runs last so the accident dialog sits on top of the dialogs opened during binding.
		showAccidentPhotoDialog();
	}

	/**
	 * Popups and their input: cancelRemark and selectedOrderId are filled by showCancelPopup and
	 * read by submitCancelTask and the 405 handler.
	 */
	private PopupWindow cancelPopup;
	public String cancelRemark;
	public int selectedOrderId;

	private PopupWindow moreMenuPopup;

	/**
	 * Exact slider hint texts; uploadPhotos and slideCallback compare the current hint with these
	 * strings to tell which proof photo is required, so they must match the hint text character
	 * for character.
	 */
	public String zipaiBoxPrompt = "右滑 服务前先点击后备箱垫拍照";
	public String zipaiSeatPrompt = "右滑 服务前先点击车座套拍照";

	public String selfPhotoPrompt = "右滑 服务前先点击自拍";

	/**
	 * 读取并设置订单类型文本
	 */
	private void bindOrderTypeText() {
		orderTypeText.setText(orderInfo.type_name);
		// Only Paotui changes anything: it relabels time and address fields for pickup and
		// delivery and hides the self-photo type row.
		switch (orderInfo.order_type) {
		case Paotui:
			pickupTimeLabel.setText("取件时间");
			destLabel.setText("收件地址");
			startLabel.setText("发件地址");
			zipaiTypeLayout.setVisibility(View.GONE);
			orderTypeIcon.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * In the untagged state, reward and commission rows are hidden when their value is 0; the
	 * whole block hides when both are 0, and the suffix appears only when both are non-zero.
	 */
	private void bindRewardInfo() {
		if (!isTagged) {
			rewardText.setText("" + orderInfo.reward);
			commissionPercentText.setText(orderInfo.yongjin + "%");
			if (orderInfo.reward == 0) {
				rewardLayout.setVisibility(View.GONE);
			}
			if (orderInfo.yongjin == 0) {
				commissionLayout.setVisibility(View.GONE);
			}
			// Example: reward 20 and yongjin 0 hide the commission row but keep the reward row and
			// the block.
			if (orderInfo.yongjin == 0 && orderInfo.reward == 0) {
				rewardInfoLayout.setVisibility(View.GONE);
			}
			if (orderInfo.yongjin != 0 && orderInfo.reward != 0) {
				commissionSuffixText.setText(",需付佣金");
			}
		} else {
			rewardInfoLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the title-bar dropdown from the menu layout, shows only the items that apply and
	 * sizes its background to the number of visible items.
	 */
	private void showMoreMenu(View parentView) {
		View menuView = LayoutInflater.from(ctx).inflate(R.layout.popup_more_menu,
				null);

		RelativeLayout couponLayout = (RelativeLayout) menuView
				.findViewById(R.id.bind_coupons_lay);

		LinearLayout takePhotoLayout = (LinearLayout) menuView
				.findViewById(R.id.upload_phone_lay);
		LinearLayout showImagesLayout = (LinearLayout) menuView
				.findViewById(R.id.check_phone_lay);
		LinearLayout goMapLayout = (LinearLayout) menuView
				.findViewById(R.id.check_route_lay);

		LinearLayout editOrderLayout = (LinearLayout) menuView
				.findViewById(R.id.add_driver_lay);

		LinearLayout buttomLayout = (LinearLayout) menuView
				.findViewById(R.id.pop_bg);
		// width counts visible rows: Paotui starts at 2 for its route or edit item plus the photo
		// item, and images and coupon add one each.
		int width;
		if (orderInfo.order_type == CEDJBase.OrderType.Paotui) {
			if (isTagged) {
				goMapLayout.setVisibility(View.VISIBLE);
				takePhotoLayout.setVisibility(View.VISIBLE);
			} else {
				editOrderLayout.setVisibility(View.VISIBLE);
				takePhotoLayout.setVisibility(View.VISIBLE);
			}
			width = 2;
		} else {
			width = 0;
		}
		// isAutoAccept is cleared when the album picker opens, so this condition then depends on
		// hasImages alone.
		if (hasImages || mContext.appState.isAutoAccept) {
			showImagesLayout.setVisibility(View.VISIBLE);
			width++;
		} else {
			showImagesLayout.setVisibility(View.GONE);
		}
		if (orderInfo.mUseCoupon == 1) {
			couponLayout.setVisibility(View.VISIBLE);
			width++;
		} else {
			couponLayout.setVisibility(View.GONE);
		}

		// 按显示的菜单项数量设置高度
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) buttomLayout
				.getLayoutParams();
		// About 50 dp per row: for example a Paotui order with images and no coupon gives width 3
		// and 150 dp. Counts not listed fall back to 50 dp.
		if (width == 3) {
			params.height = QrCodeUtil.dp2px(context, 150.0F);
		} else if (width == 2) {
			params.height = QrCodeUtil.dp2px(context, 100.0F);
		} else if (width == 4) {
			params.height = QrCodeUtil.dp2px(context, 200.0F);
		} else if (width == 5) {
			params.height = QrCodeUtil.dp2px(context, 250.0F);
		} else {
			params.height = QrCodeUtil.dp2px(context, 50.0F);
		}
		buttomLayout.setLayoutParams(params);

		// Same route page as the add button shows in the tagged state.
		goMapLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.getAppState().webTitle = "行驶路线";
				mContext.getAppState().webFlag = false;

				mContext.getAppState().webUrl = ServerUrls.mainSiteUrl
						+ "/user/order_track.php?order_id="
						+ orderInfo.order_no + "&view=point";
				Intent intent = new Intent(ctx, WebViewCAct.class);
				ctx.startActivity(intent);
			}
		});

		// Opens the Paotui edit screen with the numeric order id under "orderid".
		editOrderLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ctx, PaotuiOrder.class);
				intent.putExtra("orderid", orderInfo.order_id);
				ctx.startActivity(intent);
			}
		});

		showImagesLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int len = orderInfo.imgL.size();
				int name_len = orderInfo.imgs_name.size();
				JSONArray imgs = new JSONArray();
				JSONArray imgs_name = new JSONArray();
				for (int i = 0; i < len; i++) {
					imgs.put(orderInfo.imgL.get(i));
				}
				if (name_len > 0 && orderInfo.imgs_name.size() == len) {
					for (int i = 0; i < name_len; i++) {
						imgs_name.put(orderInfo.imgs_name.get(i));
					}
				}

				Intent intent = new Intent(ctx, ShowImgAct.class);
				if (!TextUtils.isEmpty(imgs.toString())) {
					intent.putExtra("img", imgs.toString());
					if (!TextUtils.isEmpty(imgs_name.toString())) {
						intent.putExtra("imgs_name", imgs_name.toString());
					}
					ctx.startActivity(intent);
				}
			}
		});

		takePhotoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (moreMenuPopup != null && moreMenuPopup.isShowing()
						&& !isFinishing()) {
					moreMenuPopup.dismiss();
				}
				showPhotoSourceDialog();
			}
		});

		couponLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (moreMenuPopup != null && moreMenuPopup.isShowing()
						&& !isFinishing()) {
					moreMenuPopup.dismiss();
				}

				CouponCodeDialog dialog = new CouponCodeDialog(
						ctx, R.style.DialogTheme, ctx,
						String.valueOf(orderInfo.order_id));
				dialog.show();
			}
		});

		WindowManager windowManager = (WindowManager) getSystemService("window");
		// Focusable popup sized to its content. Setting a background drawable lets an outside tap
		// or back press dismiss it, and the touch interceptor passes every event through.
		moreMenuPopup = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		moreMenuPopup.setTouchable(true);
		moreMenuPopup.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		moreMenuPopup.setBackgroundDrawable(new BitmapDrawable());

		moreMenuPopup.showAsDropDown(parentView);
	}

	/**
	 * More uiHandler case labels; like the codes above they must stay compile-time constants.
	 */
	private final int msgCancelSucceeded = 3;
	private final int msgCancelFailed = 4;
	private final int msgCodeResent = 12;
	private final int msgCodeResendFailed = 13;
	private final int msgFeeCancelSucceeded = 14;
	private final int msgFeeCancelFailed = 15;

	/**
	 * Shows the multi-driver notice and contact rows. The leader text goes to the driver whose
	 * taxi_id equals group_zz, the member text to the others, and the dialog object is kept so
	 * reloads re-show it instead of stacking new ones.
	 */
	private void bindGroupInfo(OrderInfo orderInfo) {
		// 组长提示
		if (orderInfo.group_zz > 0) {
			// taxi_id is a string, so group_zz is turned into text before the compare: taxi_id
			// "88" and group_zz 88 select the leader text.
			if (orderInfo.taxi_id.equals("" + orderInfo.group_zz)) {
				cancelReasonText = "客户需要" + orderInfo.taxi_num
						+ "个代驾，您是接单司机之一。同时您被指定为组长，除了提供代驾服务，还负责沟通客户、联系其他司机就位。";
			} else {
				cancelReasonText = "客户需要" + orderInfo.taxi_num
						+ "个代驾，您是接单司机之一。作为组员，请您及时联系组长，并做好服务准备。有任何问题请联系组长，组长负责与客户沟通。";
			}

			// The first call creates and shows the dialog; later calls show it again only if it
			// was closed.
			if (groupNoticeDialog == null && !((Activity) ctx).isFinishing()) {
				groupNoticeDialog = new AlertDialog.Builder(ctx)
						.setTitle("提示").setMessage(cancelReasonText)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
			} else {
				if (!((Activity) ctx).isFinishing() && !groupNoticeDialog.isShowing()) {
					groupNoticeDialog.show();
				}
			}
		}

		// A non-empty groupAdmin means this driver is a member: the first admin becomes the
		// contact-leader row and adding drivers is hidden.
		ArrayList<CEDJOrder.GroupInfo> groupAdmin = orderInfo.groupAdmin;
		ArrayList<CEDJOrder.GroupInfo> groupMembers = null;
		if (groupAdmin != null && groupAdmin.size() > 0) {
			groupRoleTitle.setText("联系组长");
			groupMemberLayout.setVisibility(View.GONE);
			groupMembers = orderInfo.groupAdmin;
			addDriverButton.setVisibility(View.GONE);
			groupAdminLayout.setVisibility(View.VISIBLE);
			groupAdminText.setText(groupMembers.get(0).name + "("
					+ groupMembers.get(0).mobile + ")");
			groupAdminText.setOnClickListener(contactClickListener);
			groupAdminText.setTag(groupMembers.get(0).mobile);
		}

		// groupUsers, when present, replaces the list and the title, so a leader sees member rows
		// instead.
		if (orderInfo.groupUsers != null) {
			groupRoleTitle.setText("联系组员");
			groupMemberLayout.setVisibility(View.VISIBLE);
			groupMembers = orderInfo.groupUsers;
		}

		// Each member row opens a dial prompt for its own mobile; old rows are removed first so
		// reloads don't repeat them.
		if (groupMembers != null) {
			groupMemberContainer.removeAllViews();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 0, 0);
			for (final CEDJOrder.GroupInfo member : groupMembers) {
				LinearLayout memberView = (LinearLayout) LayoutInflater.from(ctx)
						.inflate(R.layout.item_member, null);
				memberView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ApiParams.showDialPrompt(ctx, member.mobile);
					}
				});
				TextView phoneText = (TextView) memberView
						.findViewById(R.id.group_info_tel_tv);
				TextView nameText = (TextView) memberView
						.findViewById(R.id.group_info_name_tv);

				phoneText.setText(member.mobile);
				nameText.setText(member.name);

				memberView.setPadding(0, 0, 0, 0);
				groupMemberContainer.addView(memberView, params);
			}
		} else {
			groupMemberLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Filled by bindWaitFee and sent by submitCancelTask with the cancel request.
	 */
	public double waitFee = 0.0;
	public double waitMinutes = 0.0;

	private String cancelWaitFeeFlag;

	/**
	 * Builds the full-screen cancel popup. The reason list depends on the order type, the prompt
	 * comes from showCancelReasonDialog, and the confirm button collects the reason and starts
	 * submitCancelTask.
	 */
	private void showCancelPopup(OrderInfo info, String prompt_text) {

		// 清除用户选择的销单理由
		selectedOrderId = orderInfo.order_id;
		// The remark is cleared so a popup reopened after a failed attempt does not reuse the old
		// reason.
		cancelRemark = "";
		View menuView = LayoutInflater.from(ctx).inflate(
				R.layout.popup_cancel, null);
		// Sets up the popup's title bar through ViewStateHelper with mode 3.
		ViewStateHelper.showRetryButton(this, menuView.findViewById(R.id.title_all), "取消订单", 3);
		((TextView) menuView.findViewById(R.id.title_mid_text)).setText("取消订单");

		ImageView closeView = (ImageView) menuView.findViewById(R.id.title_left);
		waitFeeCheckBox = (CheckBox) menuView.findViewById(R.id.waite_price_cb);
		bindWaitFee(waitFeeCheckBox);

		closeView.setImageResource(R.drawable.header_back);
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cancelPopup != null && !isFinishing()
						&& cancelPopup.isShowing())
					cancelPopup.dismiss();
			}
		});

		final RadioGroup rg = (RadioGroup) menuView
				.findViewById(R.id.reason_container_rgp);
		final CheckBox cancelWaitFeeBox = (CheckBox) menuView
				.findViewById(R.id.offline_cb);

		RadioButton rb = null;
		RadioGroup.LayoutParams params;

		// Each cached reason becomes a RadioButton in the group; the last one is treated as the
		// free-text entry by the confirm handler below.
		if (orderInfo.order_type != CEDJBase.OrderType.Parking && orderInfo.order_type != CEDJBase.OrderType.Pickup)
		{
			for (String s : mContext.appState.phoneHistory) {
				rb = new RadioButton(ctx);
				rb.setPadding(QrCodeUtil.dp2px(this, 9.0F), 0, 0, 0);
				rb.setButtonDrawable(getResources().getDrawable(
						R.drawable.radiobutton));
				rb.setText(s);
				rb.setTextColor(Color.parseColor("#666666"));

				params = new RadioGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);

				params.setMargins(0, 10, 0, 10);

				rg.addView(rb, params);
			}
		}
		else
		{
			for (String s : mContext.appState.blockedPhones) {
				rb = new RadioButton(ctx);
				rb.setText(s);
				rb.setTextSize(15.0F);
				rb.setGravity(Gravity.CENTER);
				rb.setButtonDrawable(getResources().getDrawable(
						R.drawable.radiobutton));
				rb.setTextColor(Color.parseColor("#666666"));

				params = new RadioGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);

				params.setMargins(0, 10, 0, 10);
				rb.setPadding(QrCodeUtil.dp2px(this, 9.0F), 0, 0, 0);
				rg.addView(rb, params);
			}
		}
		TextView priceDetailDesc = (TextView) menuView.findViewById(R.id.cancel_order_info);
		priceDetailDesc.setText(prompt_text);

		// 备注其他原因
		final TextView remarkText = (TextView) menuView
				.findViewById(R.id.memo_et);

		// The cancel button and the back arrow both just close the popup without sending anything.
		menuView.findViewById(R.id.cancel).setOnClickListener(v -> dismissMoreMenu(v));

		menuView.findViewById(R.id.determine).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 检查是否选择了原因
				String finalCancelReason = "";
				// Finds the checked reason. The last button uses only the typed remark; any other
				// gives "reason。remark". Example: with reasons ["A", "B", "Other"], choosing A
				// with remark "late" sends "A。late".
				for (int i = 0; i < rg.getChildCount(); i++) {
					RadioButton rb = (RadioButton) rg.getChildAt(i);
					if (rb.isChecked()) {
						if (i == rg.getChildCount() - 1) {
							finalCancelReason = remarkText.getText().toString();
						} else {
							finalCancelReason = rb.getText() + "。"
									+ remarkText.getText().toString();
						}
						break;
					}
				}

				// No checked button, or the last button with an empty remark, leaves the reason
				// empty, and the request is not sent.
				if (TextUtils.isEmpty(finalCancelReason)) {
					ApiParams.showLongToast(OrderDetailAct.this, "请填写销单理由");
					return;
				}

				// Fields are set before the task is queued because submitCancelTask reads them on
				// the executor thread.
				cancelWaitFeeFlag = cancelWaitFeeBox.isChecked() ? "1" : "";
				cancelRemark = finalCancelReason;
				loadingDialog.show();
				mContext.appState.executor.execute(submitCancelTask);
			}
		});

		WindowManager windowManager = (WindowManager) getSystemService("window");
		// The popup fills the screen and is focusable, so it takes input until dismissed.
		cancelPopup = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		cancelPopup.setTouchable(true);
		cancelPopup.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		cancelPopup.setBackgroundDrawable(new BitmapDrawable());

		// Anchored under cencal_lay, and only while the activity is still alive.
		if (!OrderDetailAct.this.isFinishing() && cancelPopup != null)
			cancelPopup.showAsDropDown(findViewById(R.id.cencal_lay));
	}

	/**
	 * Holds the group notice text built in bindGroupInfo.
	 */
	private String cancelReasonText;

	/**
	 * Computes the wait fee only when the stored waiting order is this one. Minutes run from the
	 * stored ready time, in seconds, to now; free minutes, billing step and price per step are
	 * read per order from SelfReportPrefs.
	 */
	private void bindWaitFee(CheckBox waitFeeRadio) {
		// 计算是否可以收取等侯费
		if (SelfReportPrefs.getWaitOrderId(ctx) == orderInfo.order_id) {
			// Seconds since the epoch, the same unit as the stored ready time.
			long current = System.currentTimeMillis() / 1000;
			if (current > SelfReportPrefs.getSelfReportReadyTime(OrderDetailAct.this)) {
				waitMinutes = (current - SelfReportPrefs
						.getSelfReportReadyTime(OrderDetailAct.this)) / 60.0;
				// When the free period equals the step, every full step counts from zero: free 30,
				// step 30, price 10 and 75 minutes waited give floor(2.5) = 2 steps, so 20.
				if (SelfReportPrefs.getFirstWait(ctx, "" + orderInfo.order_id) == SelfReportPrefs.getWaitPlus(ctx, "" + orderInfo.order_id)) {
					if (waitMinutes >= SelfReportPrefs.getFirstWait(ctx, "" + orderInfo.order_id)) {
						double hour = Math.floor(waitMinutes / SelfReportPrefs.getWaitPlus(ctx, "" + orderInfo.order_id));
						waitFee = hour * SelfReportPrefs.getWaitPrice(ctx, "" + orderInfo.order_id);
					}
				} else if (waitMinutes > SelfReportPrefs.getFirstWait(ctx, "" + orderInfo.order_id)) {
					// Otherwise only time past the free period counts, rounded up to whole steps:
					// free 20, step 10, price 5 and 35 minutes give ceil(1.5) = 2 steps, so 10.
					double hour_over_free = waitMinutes
							- SelfReportPrefs.getFirstWait(ctx, "" + orderInfo.order_id);
					hour_over_free = (hour_over_free / SelfReportPrefs.getWaitPlus(ctx, ""
							+ orderInfo.order_id));
					hour_over_free = Math.ceil(hour_over_free);
					waitFee = hour_over_free * SelfReportPrefs.getWaitPrice(ctx, "" + orderInfo.order_id);

				}
			}

			// A fee below 3 keeps the checkbox hidden; otherwise its text gets the formatted fee
			// and the whole minutes waited.
			if (waitFee < 3) {
				waitFeeRadio.setVisibility(View.GONE);
			} else {
				waitFeeRadio.setText("是否向客户收取等候费" + NumberFormatter.formatPrice(waitFee) + "元" + "（已等候" + (int) waitMinutes + "分钟）");
				waitFeeRadio.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Accident orders (is_shigu) get a dialog that cannot be cancelled and leads to the accident
	 * photo screen with the custom titles, images, camera URL and notice, using request code 1.
	 */
	private void showAccidentPhotoDialog() {
		if (orderInfo.is_shigu) {
			Dialog dialog = new AlertDialog.Builder(ctx)
					.setTitle("提示")
					.setMessage(
							orderInfo.zdy_zipai_title + "！请按范例仔细拍摄，以免影响理赔。")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									// Cleared so onResume reloads the order when the driver comes
									// back from the accident photos.
									photoRetakePending = false;
									Intent i = new Intent(OrderDetailAct.this,
											AccidentPhotosAct.class);
									i.putExtra("zdy_zipai_imgs",
											orderInfo.zdy_zipai_imgs);
									i.putExtra("zdy_zipai_title",
											orderInfo.zdy_zipai_title);
									i.putExtra("order_id", "" + orderInfo.order_id);
									i.putExtra("camera_url",
											orderInfo.camera_url);
									i.putExtra("zdy_zipai_notice",
											orderInfo.zdy_zipai_notice);

									startActivityForResult(i, 1);
								}

							}).create();
			dialog.setCancelable(false);
			if (!isFinishing())
				dialog.show();
		}
	}

	/**
	 * When true, onResume skips the order and price reload; it is set during a self-photo upload
	 * and after a camera failure.
	 */
	public boolean photoRetakePending;

	private void dismissMoreMenu(View v) {
		if (cancelPopup != null)
			if (!isFinishing() && cancelPopup.isShowing())
				cancelPopup.dismiss();

	}

	/**
	 * After the driver confirms the customer has paid, partnerViewOrder is sent with set-pay value
	 * "1"; the answer goes through orderCallback and, on 408, rebinds the whole screen.
	 */
	private void confirmCustomerSettled() {
		new AlertDialog.Builder(ctx)
				.setTitle("提示")
				.setMessage("确认客户已结清？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								loadingDialog.show();
								mContext.appState.executor.execute(new Runnable() {
									@Override
									public void run() {
										ApiDispatcher
												.getInstance()
												.partnerViewOrder(
														orderCallback,
														mContext.appConfig,
														ApiParams
																.buildSetPayParams(
																		mContext.getAppState().partner.mToken,
																		mContext.getAppState().partner.mID,
																		"order_detail",
																		orderId,
																		"1"));
									}
								});
							}
						})
				.setNeutralButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

							}
						}).show();

	}

	/**
	 * Moves the order to the end of appState.scheduledOrders and rebuilds seenIds from the list.
	 * The loop keeps the last matching index, so only that entry is removed before the new copy is
	 * added.
	 */
	private void saveRecentOrder(OrderInfo orderInfo) {
		int postionIndex = -1;
		for (int i = 0; i < mContext.appState.scheduledOrders.size(); i++) {
			if (orderInfo.order_id == mContext.appState.scheduledOrders.get(i).order_id) {
				postionIndex = i;
			}
		}
		// Example: ids [5, 7, 9] with order 7 become [5, 9, 7], and seenIds becomes ["5", "9",
		// "7"].
		if (postionIndex != -1) {
			mContext.appState.scheduledOrders.remove(postionIndex);
		}
		mContext.appState.scheduledOrders.add(orderInfo);
		// seenIds is rebuilt from the list instead of patched, so it always matches
		// scheduledOrders in content and order.
		mContext.appState.seenIds.clear();
		for (int i = 0; i < mContext.appState.scheduledOrders.size(); i++) {
			mContext.appState.seenIds.add("" + mContext.appState.scheduledOrders.get(i).order_id);
		}
	}

	/**
	 * Only acts when the order has no chat group. It calls the first group admin when an admin
	 * list exists, otherwise the customer's mobile.
	 */
	protected void callCustomer(View v) {
		OrderInfo orderInfo = (OrderInfo) v.getTag();
		if (TextUtils.isEmpty(orderInfo.mChatGroup)) {
			ArrayList<CEDJOrder.GroupInfo> groupAdmin = orderInfo.groupAdmin;
			if (groupAdmin != null) {
				// 只拨打第一位组长
				Iterator<CEDJOrder.GroupInfo> iterator = groupAdmin.iterator();
				// An empty admin list dials nobody, because the user mobile branch is taken only
				// when groupAdmin is null.
				if (iterator.hasNext()) {
					CEDJOrder.GroupInfo member = iterator.next();
					ApiParams.showDialPrompt(ctx, member.mobile);
				}
			} else {
				ApiParams.showDialPrompt(ctx, orderInfo.user_mobile);
			}
		}
	}

	private OrderInfo orderInfo;

	/**
	 * Error dialog for load code 2; it shows the message and does nothing when OK is tapped.
	 */
	protected void showErrorDialog(Message msg) {
		new AlertDialog.Builder(ctx).setTitle("提示")
				.setMessage((String) msg.obj)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).setCancelable(true).show();
	}

	/**
	 * Dialog for load code 1 that cannot be cancelled; OK queues both the order and the price
	 * fetch again.
	 */
	protected void showRetryDialog(Message msg) {
		new AlertDialog.Builder(ctx).setTitle("提示")
				.setMessage((String) msg.obj)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mContext.appState.executor.execute(refreshOrderTask);
						mContext.appState.executor.execute(reloadTask);
					}
				}).setCancelable(false).show();
	}

	/**
	 * File URI of the last camera shot; its path is what gets uploaded, even on API 24+ where the
	 * camera received a content URI.
	 */
	private Uri photoUri;

	/**
	 * Uploads the latest camera photo for orderId. With lastCity "1" it is a self-photo: the
	 * slider hint picks the photo name and a quality dialog must be confirmed first. Otherwise it
	 * is a normal order photo uploaded at once.
	 */
	protected void uploadPhotos() {
		loadingDialog.show();

		String url = ServerUrls.uploadUrl + "?type=upload_imgs";

		HashMap<String, String> params = new HashMap<>();

		// Default client params are added first, so the uid and orderid put after them win on a
		// key clash.
		HttpUtils.addClientHeaders(params, mContext.appConfig);// 加入系统默认参数
		params.put("uid", mContext.getAppState().partner.mToken);
		params.put("orderid", orderId);

		String prompt = "";
		// "1" marks self-photo mode; the photo chooser sets lastCity to the order id instead,
		// which takes the else branch.
		if (mContext.appState.lastCity.equals("1"))
		{
			params.put("imgtype", "zipai");
			photoRetakePending = true;// 是否需要重新拍照
			// The hint text, set by the slider, tells which proof photo this is; anything other
			// than the trunk-mat or seat-cover prompt counts as a driver selfie.
			if (slideUnlockView.getTextHint().toString().equals(zipaiBoxPrompt))// 后备箱垫拍照
			{
				params.put("names[]", "后备箱垫拍照");
				prompt = "请确保您的后备箱垫拍照清晰可见！如不合规将有对应处罚。";
			}
			else if (slideUnlockView.getTextHint().toString().equals(zipaiSeatPrompt))
			{
				params.put("names[]", "车座套拍照");
				prompt = "请确保您的车座套拍照清晰可见！如不合规将有对应处罚。";
			}
			else
			{
				params.put("names[]", "司机自拍");
				prompt = "请确保您的自拍照里上半身、工装、头盔等清晰可见！如不合规将有对应处罚。";
			}

		} else {
			params.put("names[]", "订单详情拍照图");
		}

		// Only zipai uploads wait for the driver's choice; the loading dialog is closed so the
		// confirm or retake dialog can take input.
		if (!TextUtils.isEmpty(params.get("imgtype"))
				&& params.get("imgtype").equals("zipai")) {

			if (!isFinishing()) {
				loadingDialog.dismiss();
				final String url_2 = url;
				final HashMap<String, String> params_2 = params;
				new AlertDialog.Builder(ctx)
						.setTitle("质检完成提示")
						.setMessage(prompt)
						.setPositiveButton("确定", (dialog, which) -> confirmUpload(url_2, params_2, dialog, which))
						.setNeutralButton("重拍", (dialog, which) -> confirmRetake(dialog, which))
						.show();
			}
		}

		else {
			// Normal photos report back through uiHandler codes, handled as 1000 and 1001.
			ArrayList<String> imgPathList = new ArrayList<>();
			imgPathList.add(photoUri.getPath());
			HttpUtils.uploadImagesAsync(url, params, imgPathList, uiHandler, mContext);
		}
	}

	/**
	 * Starts the zipai upload with no handler, then refreshes straight away without waiting for
	 * its result.
	 */
	private void uploadWithFile(String url, HashMap<String, String> params) {

		loadingDialog.show();

		ArrayList<String> imgNames = new ArrayList<>();
		imgNames.add(photoUri.getPath());

		HttpUtils.uploadImagesAsync(url, params, imgNames, null, mContext);

		refreshAfterPhoto();
	}

	/**
	 * In self-photo mode this resets the slider to the start-service hint; for normal photos it
	 * reloads stored images. Either way the loading dialog is closed.
	 */
	private void refreshAfterPhoto() {

		if (mContext.appState.lastCity.equals("1"))
		{
			slideUnlockView.setTextHint("右滑 开始服务");

		} else {
			loadCapturedPhotos();
		}

		if (loadingDialog != null && !isFinishing()
				&& loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Moves images the album picker left in appState.tagList into this order's image list. This
	 * happens only when lastCity holds this order's id, and tagList is set to null afterwards so a
	 * second resume does not add them again.
	 */
	private void loadCapturedPhotos() {

		// 查看是否有自拍，后备箱垫拍照数据存在，加载照片--
		if (orderInfo != null) {
			// 加载后备箱拍照
			if (("" + orderInfo.order_id)
					.equals(mContext.appState.lastCity)
					&& mContext.appState.tagList != null) {
				// Example: lastCity "1234", order_id 1234 and a tagList of two paths add two
				// images and show the view buttons.
				for (int i = 0; i < mContext.appState.tagList.size(); i++) {
					orderInfo.imgL.add(mContext.appState.tagList.get(i));
				}
				mContext.appState.tagList = null;
			}

			// Any image, loaded or added, turns on the more-menu entry and the view-images button.
			if (orderInfo.imgL.size() > 0) {

				hasImages = true;
				findViewById(R.id.title_right_text).setVisibility(View.VISIBLE);
				findViewById(R.id.check).setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The verify dialog stays open across button taps by means of setDialogShowingFlag until the
	 * code is accepted or the driver cancels.
	 */
	private AlertDialog verifyCodeDialog;

	/**
	 * Dialog for the customer's 4-character code. VerifyCodeView writes the full input to
	 * SelfReportPrefs on completion, and the confirm button reads it back from there.
	 */
	private void showVerifyCodeDialog()
	{
		LayoutInflater factory = LayoutInflater.from(this);
		final View tv = factory.inflate(
				R.layout.dialog_verify_code, null);
		final VerifyCodeView codeView = (VerifyCodeView) tv.findViewById(R.id.verify_code_view);
		codeView.setInputCompleteListener(new VerifyCodeView.InputCompleteListener() {
			@Override
			public void onComplete() {
				SelfReportPrefs.setOrderDetailYKJPWD(ctx, codeView.getEditContent().toString());
			}

			@Override
			public void onIncomplete() {

			}
		});
		verifyCodeDialog = new AlertDialog.Builder(this).create();

		// Clears any earlier stored code so a stale value can't pass the length check.
		SelfReportPrefs.setOrderDetailYKJPWD(ctx, "");
		verifyCodeDialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

						String verifyCode = SelfReportPrefs.getOrderDetailYKJPWD(ctx);
						// Marking the dialog as not showing makes the automatic dismiss after this
						// click do nothing, so the dialog stays open whether or not the code is
						// valid.
						setDialogShowingFlag(false, verifyCodeDialog);
						// Exactly 4 characters are required: "123" or an empty value brings the
						// format toast, "1234" is sent with editOrder and checked in
						// verifyCallback.
						if (TextUtils.isEmpty(verifyCode)
								|| verifyCode.length() != 4) {
							Toast.makeText(OrderDetailAct.this, "格式不对，请重新输入验证码",
									Toast.LENGTH_SHORT).show();
						} else {
							final String verifyCode_2 = verifyCode;

							mContext.appState.executor.execute(new Runnable() {
								@Override
								public void run() {
									ApiDispatcher.getInstance().editOrder(
											verifyCallback,
											mContext.appConfig,
											ApiParams.buildYkjVerifyCodeParams(
													mContext.getAppState().partner.mToken,
													orderInfo.order_id,
													verifyCode_2));
								}
							});

						}
					}
				});

		verifyCodeDialog.setTitle("请输入客户验证码取消一口价计费");

		verifyCodeDialog.setView(tv);
		// Resend keeps the dialog open the same way and sends only when no request is in flight.
		verifyCodeDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "重发验证码",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						setDialogShowingFlag(false, verifyCodeDialog);
						if (!isCodeResending) {
							isCodeResending = true;
							mContext.appState.executor.execute(new Runnable() {
								@Override
								public void run() {
									ApiDispatcher.getInstance().editOrder(
											OrderDetailAct.this,
											mContext.appConfig,
											ApiParams.buildYkjSendCodeParams(
													mContext.getAppState().partner.mToken,
													orderInfo.order_id, "1"));
								}
							});
						}
					}
				});
		verifyCodeDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Restores the showing flag so this explicit dismiss closes the dialog.
						setDialogShowingFlag(true, verifyCodeDialog);
						verifyCodeDialog.dismiss();
					}
				});

		// Can't be cancelled by back or an outside tap; only the buttons close it.
		if (!OrderDetailAct.this.isFinishing()) {
			verifyCodeDialog.setCancelable(false);
			verifyCodeDialog.show();
		}
	}

	// 通过反射修改对话框的 mShowing，控制点击按钮后对话框是否关闭
	private void setDialogShowingFlag(boolean isShowing, Dialog dialog) {
		// mShowing is looked up on the dialog's superclass, since AlertDialog subclasses Dialog,
		// which declares it. If reflection fails, the error is printed and the dialog keeps its
		// default close behavior.
		if (isShowing) {
			Field field;
			try {
				field = dialog.getClass().getSuperclass()
						.getDeclaredField("mShowing");// 获取父类DeclaredField
														// mShowing字段
				field.setAccessible(true);// 设置权限
				field.set(dialog, Boolean.TRUE);// 设置true
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			Field field;
			try {
				field = dialog.getClass().getSuperclass()
						.getDeclaredField("mShowing");
				field.setAccessible(true);
				field.set(dialog, Boolean.FALSE);// 设置false
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Opens the report page for the current order; reached by the order_start id in
	 * contactClickListener.
	 */
	private void openOrderActions() {
		OrderNavigator.openReportPage(ctx, mContext, orderInfo, false);
	}

	/**
	 * orderId is the string id from the intent and is used in every request built here;
	 * queryOrderMode comes from the "query_order" extra.
	 */
	protected String orderId;
	public boolean queryOrderMode;

	/**
	 * Returns to the main screen on the my-order tab and sets TabOrder.currentTab from the order
	 * state: 1 for ongoing or untagged orders, 2 for tagged ones.
	 */
	private void returnToOrderList() {
		if (isOngoingMode)
			TabOrder.currentTab = 1;
		else if (!isTagged)
			TabOrder.currentTab = 1;
		else
			TabOrder.currentTab = 2;

		// CLEAR_TOP with SINGLE_TOP brings back the existing main activity instead of stacking a
		// new one.
		Intent intent = new Intent(this, Main4Act.class);

		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Tells listeners of the "ongoing" broadcast that the return came from the detail screen.
		Intent broadCastIntent = new Intent("ongoing");
		broadCastIntent.putExtra("orderDetail", true);
		sendBroadcast(broadCastIntent);
		intent.putExtra("tabIndex", Main4Act.TAB_ENUM.TAB_MY_ORDER.ordinal());
		startActivity(intent);

		finish();

	}

	/**
	 * ctx is this activity and mContext the app object; both are set in onCreate before any view
	 * or dialog is built.
	 */
	private Context ctx;
	private MainApp mContext;
	private AlertDialog dispatchDialog;

	/**
	 * Looks up every view, builds the loading dialog, web view, back button and driver-count
	 * picker, and hides the content until an order loads. It relies on ctx already being set.
	 */
	private void initViews()
	{
		addressText = (TextView) findViewById(R.id.address_tv);
		addressLayout = (LinearLayout) findViewById(R.id.address_lay);
		priceStartText = (TextView) findViewById(R.id.qbj_notice);
		orderMapLayout = (LinearLayout) findViewById(R.id.dj_rules_lay);
		typeNameText = (TextView) findViewById(R.id.order_type);
		nvsDividerView = findViewById(R.id.line);
		orderTypeIcon = (ImageView) findViewById(R.id.paotui_img);
		zipaiTypeLayout = (LinearLayout) findViewById(R.id.take_phone_lay);
		groupAdminLayout = (LinearLayout) findViewById(R.id.customer_lay);
		groupAdminText = (TextView) findViewById(R.id.customer_tv);
		discountText = (TextView) findViewById(R.id.thdt_notice);
		orderTypeText = (TextView) findViewById(R.id.order_countdown_tv);
		sourceTagText = (TextView) findViewById(R.id.order_create_from_v);
		baodanLayout = (LinearLayout) findViewById(R.id.bx_lay);
		qianfeiText = (TextView) findViewById(R.id.order_qianfei);
		youtuiText = (TextView) findViewById(R.id.yt_tag_wc);
		youtuiLabelText = (TextView) findViewById(R.id.yt_tag);
		webView = (WebView) findViewById(R.id.web);
		timeText = (TextView) findViewById(com.gallano.djdriver.R.id.time);
		destLabel = (TextView) findViewById(R.id.end_address_tv);
		destLabel.setText("    目的地");
		pickupTimeLabel = (TextView) findViewById(R.id.appointment_time_tv);
		startLabel = (TextView) findViewById(R.id.address);
		startLabel.setText("    出发地");
		detailsLayout = (LinearLayout) findViewById(com.gallano.djdriver.R.id.order_detail_lay);
		moreInfoLayout = (LinearLayout) findViewById(R.id.order_show_lay);
		startTimeText = (TextView) findViewById(R.id.setout_time);
		startLocText = (TextView) findViewById(R.id.setout_address);
		photoButton = (TextView) findViewById(R.id.upload_photo);
		secondToggleIcon = (ImageView) findViewById(R.id.order_show_im);
		orderNoText = (TextView) findViewById(R.id.order_num);
		cancelOrderButton = (TextView) findViewById(R.id.settlement);
		copyOrderNoButton = (TextView) findViewById(R.id.copy);
		baodanText = (TextView) findViewById(R.id.insurance_num);
		typeText = (TextView) findViewById(R.id.service_type);
		createFromText = (TextView) findViewById(R.id.order_source);
		callTimeText = (TextView) findViewById(R.id.call_time);
		firstToggleIcon = (ImageView) findViewById(com.gallano.djdriver.R.id.order_detail_im);
		vipIcon = (ImageView) findViewById(R.id.order_vip_tv);
		addDriverButton = (TextView) findViewById(R.id.add_driver);
		qianfeiLayout = (LinearLayout) findViewById(R.id.qianfei_lay);
		settleButton = (TextView) findViewById(R.id.order_cancel);
		bottomActionLayout = (LinearLayout) findViewById(R.id.ongoing_lay);
		slideUnlockView = (CustomSlideToUnlockView) findViewById(R.id.order_start);
		// The slider's unlock callback is slideCallback, which picks the photo or start-service
		// path from the current hint.
		slideUnlockView.setmCallBack(slideCallback);
		orderHelper = new UnreportedOrderStore(this);
		contactLayout = (RelativeLayout) findViewById(R.id.order_name_rl);
		callButton = (ImageView) findViewById(R.id.order_call);
		chatButton = (ImageView) findViewById(R.id.order_chat);
		nvsLayout = (LinearLayout) findViewById(R.id.income_lay);
		userNameText = (TextView) findViewById(R.id.order_name_tv);
		payDescLayout = (LinearLayout) findViewById(R.id.vouchers_lay);
		customerCallLayout = (LinearLayout) findViewById(R.id.generation_lay);
		payDescText = (TextView) findViewById(R.id.vouchers_tv);
		customerCallText = (TextView) findViewById(R.id.generation_tv);
		groupMemberLayout = (LinearLayout) findViewById(R.id.contact_group_ll);
		groupRoleTitle = (TextView) findViewById(R.id.contact_group_tv);
		groupMemberContainer = (LinearLayout) findViewById(R.id.contact_group_tel_ll);
		discountDescText = (TextView) findViewById(R.id.coupon_prefix_tv);
		priceErrorText = (TextView) findViewById(R.id.not_rules_tv);
		contentLayout = (LinearLayout) findViewById(R.id.all_view);
		moreOpsButton = (TextView) findViewById(R.id.title_right_text);
		rewardInfoLayout = (LinearLayout) findViewById(R.id.income_note);
		rewardText = (TextView) findViewById(R.id.reward_tv);
		commissionPercentText = (TextView) findViewById(R.id.yongjin);
		commissionSuffixText = (TextView) findViewById(R.id.xfyj_tv);
		rewardLayout = (LinearLayout) findViewById(R.id.reward_ll);
		commissionLayout = (LinearLayout) findViewById(R.id.yongjin_ll);
		distanceLimitText = (TextView) findViewById(R.id.distance_limit_long);
		distanceLimitLayout = (LinearLayout) findViewById(R.id.distance_limit_long_lay);
		toposText = (TextView) findViewById(R.id.end_address);
		toposLayout = (LinearLayout) findViewById(R.id.end_address_lay);
		priceListLayout = (LinearLayout) findViewById(R.id.time_price_lay);
		priceDetailText = (TextView) findViewById(R.id.notice_tv);
		orderTimeText = (TextView) findViewById(R.id.appointment_time);
		startTimeLayout = (LinearLayout) findViewById(R.id.setout_time_lay);
		businessTimeText = (TextView) findViewById(R.id.bs_time);
		businessTimeLayout = (LinearLayout) findViewById(R.id.bs_time_lay);
		ewmPayText = (TextView) findViewById(R.id.ewm_pay);
		ddNameText = (TextView) findViewById(R.id.recipient_people);
		ddExtraText = (TextView) findViewById(R.id.recipient_pwd);
		remarkText = (TextView) findViewById(R.id.delivery_goods);
		whopayText = (TextView) findViewById(R.id.received_price);
		commentText = (TextView) findViewById(R.id.paottui_comment);
		// Content stays hidden until msgOrderLoaded makes it visible with a loaded order.
		contentLayout.setVisibility(View.GONE);
		loadingDialog = new ProgressDialog(ctx);
		loadingDialog.setCancelable(true);
		loadingDialog.setMessage("请稍候");
		((TextView) findViewById(R.id.title_mid_text)).setText("订单详情");
		webView.getSettings();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(params);
		// Starts the web view zoomed out at 25% with wide viewport and zoom enabled, and the
		// client below keeps link navigation inside this view.
		webView.setInitialScale(25);
		WebSettings settings = webView.getSettings();
		settings.setUseWideViewPort(true);
		settings.setSupportZoom(true);
		settings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		ImageView backView = (ImageView) findViewById(R.id.title_left);
		backView.setImageResource(R.drawable.header_back);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnToOrderList();
			}
		});
		// 代驾人数选择器：1~4 位
		driverCountOptions.clear();
		// Offers 1 to 4 drivers as labels like "2位代驾".
		for (int i = 1; i < 5; i++) {
			driverCountOptions.add(new PickerOption(i + "位代驾"));
		}
		driverCountPicker = new OptionsPickerView<>(ctx);
		driverCountPicker.setPicker(driverCountOptions);
		driverCountPicker.setTitle("代驾人数");
		driverCountPicker.setCyclic(false);
		driverCountPicker.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2, int options3) {
				// Gets the number back from the label: splitting "3位代驾" on "位代驾" leaves "3", which
				// parses to 3.
				int driverCount = Integer.parseInt(driverCountOptions.get(options1).getText()
						.split("位代驾")[0].toString().trim());
				loadingDialog.setCancelable(false);
				loadingDialog.show();
				mContext.appState.executor.execute(new Runnable() {
					@Override
					public void run() {
						// The edit result goes through orderCallback, so it appears as a reload
						// (408) or as message 1 or 2.
						ApiDispatcher.getInstance().editOrder(orderCallback,
								mContext.appConfig,
								ApiParams.buildTaxiNumParams(mContext.getAppState().partner.mToken,
										orderInfo.order_id, driverCount));
					}
				});
			}
		});
		ddLayout = (LinearLayout) findViewById(R.id.recipient_people_lay);
		ddExtraLayout = (LinearLayout) findViewById(R.id.recipient_pwd_lay);
		pswpLayout = (LinearLayout) findViewById(R.id.delivery_goods_lay);
		whopayLayout = (LinearLayout) findViewById(R.id.received_price_lay);
		commentLayout = (LinearLayout) findViewById(R.id.paottui_comment_lay);
		endMobileText = (TextView) findViewById(R.id.call_user_mobile);
		endMobileLayout = (LinearLayout) findViewById(R.id.call_user_mobile_lay);
		successTimesText = (TextView) findViewById(R.id.order_number_tv);
		successTimesLayout = (LinearLayout) findViewById(R.id.order_number_lay);
		distanceYuguLayout = (LinearLayout) findViewById(R.id.distance_yugu_lay);
		distanceYuguText = (TextView) findViewById(R.id.distance_yugu);
		costTimeYuguLayout = (LinearLayout) findViewById(R.id.costtime_yugu_lay);
		costTimeYuguText = (TextView) findViewById(R.id.costtime_yugu_tv);
		refundButton = (Button) findViewById(R.id.cecal_ykj_btn);
		taxiDistanceLayout = (LinearLayout) findViewById(R.id.order_taxi_distance_desc_lay);
		taxiDistanceText = (TextView) findViewById(R.id.order_taxi_distance_desc_tv);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_order_detail);

		// ctx must be set before initViews, because the ProgressDialog and picker are built from
		// it; initViews must come before readIntentExtras, which shows that dialog.
		ctx = this;
		mContext = (MainApp) getApplication();

		// 初始化组件
		initViews();
		// 读取传入的信息
		readIntentExtras();
	}

	@Override
	protected void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		// The new intent replaces the current one so readIntentExtras reads its extras, then
		// clears it again.
		setIntent(newIntent);
		readIntentExtras();
	}

	/**
	 * Every return to the screen reloads the order and prices unless a photo retake is pending;
	 * stored images are picked up first, so a return from the album adds them.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (!isFinishing() && moreMenuPopup != null
				&& moreMenuPopup.isShowing() && !isDestroyed()) {
			moreMenuPopup.dismiss();
		}

		// Clears the navigation flag the map links set before opening the map.
		mContext.appState.isUpdating = false;

		loadCapturedPhotos();

		if (!photoRetakePending) {
			mContext.appState.executor.execute(refreshOrderTask);
			mContext.appState.executor.execute(reloadTask);

		}
	}

	/**
	 * Dismisses popups and the dispatch dialog that may still be attached, but only while the
	 * activity is not finishing.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (cancelPopup != null && cancelPopup.isShowing() && !isFinishing())
			cancelPopup.dismiss();

		if (dispatchDialog != null && dispatchDialog.isShowing()
				&& !isFinishing()) {
			dispatchDialog.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A single back press goes to the order list instead of the default finish; repeated key
		// events fall through.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			returnToOrderList();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shows a dialog for an assigned order that cannot be cancelled. Its text is picked from
	 * orderZpType 1 to 4, any other value gets the default platform text, and it is built only
	 * once.
	 */
	private void showDispatchDialog() {
		if (dispatchDialog == null) {

			String msg = "\n星途平台给您指派了一个新订单！\n";
			if (orderZpType == 1) {
				msg = "\n客户扫码给您指派了一个新订单！\n";
			} else if (orderZpType == 2) {
				msg = "\n远航平台给您指派了一个新订单！\n";
			} else if (orderZpType == 3) {
				msg = "\n支付宝代驾给您指派了一个新订单！\n";
			} else if (orderZpType == 4) {
				msg = "\n腾讯出行给您指派了一个新订单！\n";
			}
			dispatchDialog = new AlertDialog.Builder(ctx).setTitle("指派订单")
					.setMessage(msg).setPositiveButton("立即处理", null).create();
			dispatchDialog.setCancelable(false);
		}

		if (dispatchDialog != null && !dispatchDialog.isShowing()
				&& !isFinishing()) {

			dispatchDialog.show();
			Button btn = dispatchDialog
					.getButton(DialogInterface.BUTTON_POSITIVE);
			// Replacing the positive button's listener after show stops the automatic dismiss, so
			// the dialog stays until handleCancelResult gets a success.
			btn.setOnClickListener((v) -> acceptReassign(v));
		}
	}

	/**
	 * Clears the dispatch id, resets app state and confirms receipt in the background.
	 */
	private void acceptReassign(View v) {
		mContext.getAppState().dispatchOrderId = "";
		mContext.getAppState().resetAll(mContext, this);
		mContext.appState.executor.execute(() -> requestVerifyState());
	}

	/**
	 * Sends uid and order id to pushReceive; the lambda sends the result to handleCancelResult.
	 */
	private void requestVerifyState() {

		HashMap mParams = new HashMap<>();
		mParams.put("uid", mContext.getAppState().partner.mToken);
		mParams.put("order_id", orderId);
		ApiDispatcher.getInstance().pushReceive(
				(result) -> handleCancelResult(result),
				mContext.appConfig, mParams);
	}

	/**
	 * On success the dispatch dialog is closed; any other result shows the server message on the
	 * UI thread and leaves the dialog open for another try.
	 */
	private void handleCancelResult(ApiResult result) {
		if (result.resultType == 200) {
			if (dispatchDialog != null && dispatchDialog.isShowing() && !isDestroyed() && !isFinishing())
				dispatchDialog.dismiss();
			return;
		}
		runOnUiThread(() -> showResultToast(result));
	}

	/**
	 * Chooser between camera and album. Both store photoButton's tag, the order id, in
	 * appState.lastCity, which loadCapturedPhotos and uploadPhotos later read as a normal order
	 * photo.
	 */
	private void showPhotoSourceDialog() {
		Dialog dialog = new StyledDialog(this, R.layout.dialog_photo_source) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				TextView cameraTapBar = (TextView) findViewById(R.id.take_photo);
				TextView albumTapBar = (TextView) findViewById(R.id.local_photo);
				((TextView) findViewById(R.id.cencal)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
				cameraTapBar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
						OrderDetailAct.this.mContext.appState.lastCity = String.valueOf((Object) OrderDetailAct.this.photoButton.getTag());
						OrderDetailAct.this.launchCamera();
					}
				});
				albumTapBar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tells the picker to open its folder chooser and clears isAutoAccept
						// before leaving for the album.
						OrderDetailAct.this.mContext.appState.needToImgChooseFolder = true;
						Intent intent = new Intent(OrderDetailAct.this.ctx,
								BucketHomeFragmentActivity.class);
						OrderDetailAct.this.mContext.appState.lastCity = String.valueOf((Object) OrderDetailAct.this.photoButton.getTag());
						OrderDetailAct.this.mContext.appState.isAutoAccept = false;
						OrderDetailAct.this.ctx.startActivity(intent);
						dismiss();
					}
				});
			}
		};
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Slider handler: after a permission check, the hint text decides between the selfie,
	 * seat-cover and trunk-mat photo dialogs and the normal start.
	 */
	CustomSlideToUnlockView.SlideListener slideCallback = new CustomSlideToUnlockView.SlideListener() {
		// Sets self-photo mode before opening the camera, as the seat-cover and trunk-mat
		// confirmations below also do.
		private void onPermissionConfirm(DialogInterface dialog, int which) {

			mContext.appState.lastCity = "1";
			launchCamera();
		}

		@Override
		public void onUnlock() {
			// When permissions are still missing, the request is left to PermissionUtil and the
			// slide does nothing this time.
			if (PermissionUtil.requestMissingPermissions(PermissionUtil.permissions, OrderDetailAct.this))
				return;

			if (slideUnlockView.getTextHint().toString().equals(selfPhotoPrompt))
			{
				DialogUtil.showConfirmDialog(ctx, "司机着装检查", "请您将手机前置摄像头对准您的上半身，确保照片里您的上半身、工装、头盔等清晰可见。请认真对待如不合规将有相应处罚。", (dialog, which) -> onPermissionConfirm(dialog, which));
			}
			else if (slideUnlockView.getTextHint().toString().equals(zipaiSeatPrompt))
			{
				new AlertDialog.Builder(ctx)
				.setTitle("车座套使用检查")
				.setMessage(
						"请将车座套套好在客户车座椅上，拍照上传。请认真对待如不合规将有相应处罚。")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mContext.appState.lastCity = "1";
								launchCamera();
							}
						}).show();
			}
			else if (slideUnlockView.getTextHint().toString().equals(zipaiBoxPrompt))
			{
				new AlertDialog.Builder(ctx)
				.setTitle("后备箱垫使用检查")
				.setMessage(
						"请将后备箱垫铺好在客户后备箱后，拍照上传。请认真对待如不合规将有相应处罚。")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mContext.appState.lastCity = "1";
								launchCamera();
							}
						}).show();
			}
			else
			{
				// Booked orders that are not Drunk type ask for confirmation when no order is
				// being driven yet, since starting blocks other orders; everything else starts at
				// once.
				if (orderInfo.is_yuyue && TextUtils.isEmpty(SelfReportPrefs.getDrivingOrderId(ctx)) && (orderInfo.order_type != CEDJBase.OrderType.Drunk))
				{
					AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
					dialog.setMessage("本订单为预约单，预约时间为：" + DateFormat.format("MM月dd日  kk:mm", orderInfo.order_time * 1000L)
							+ "，点击【开始服务】后将不能服务其它订单，确认开始服务吗？");
					dialog.setTitle("提示");
					dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							startOrder();
						}
					});
					dialog.setNeutralButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					dialog.create();
					dialog.show();
				}
				else
					startOrder();
			}
		}

		@Override
		public void onProgress(int locationX) {
		}
	};

	/**
	 * Opens the camera with output to a new image file and request code 100. The front camera is
	 * asked for when zipai_front is set; without mounted storage only a toast appears.
	 */
	private void launchCamera() {
		try {
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			if (orderInfo != null && orderInfo.zipai_front)// 开启前置摄像头
			{
				intent.putExtra("android.intent.extras.CAMERA_FACING", 1);// 0代表后置摄像头，1代表前置摄像头
			}
			intent.putExtra("autofocus", true); // 自动对焦
			intent.putExtra("fullScreen", false);
			intent.putExtra("showActionIcons", false);

			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {

				File file = FileUtil.getImageFile("phone");
				photoUri = Uri
						.fromFile(file);

				int currentapiVersion = android.os.Build.VERSION.SDK_INT;
				if (currentapiVersion < 24) // 兼容处理
					intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);// 指定照片存储位置与文件名
				else {
					Uri uri = FileProvider.getUriForFile(ctx.getApplicationContext(), "com.gallano.djdriver.fileprovider", file);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);// 指定照片存储位置与文件名
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				}
				// The result arrives in onActivityResult with code 100, which uploads the photo at
				// photoUri.
				startActivityForResult(intent, 100);
			} else {
				Toast.makeText(OrderDetailAct.this, "未检测到CDcard，拍照不可用!",
						Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {
			// A failure in self-photo mode resets the slider and sets photoRetakePending, so
			// onResume does not reload the order over the retry.
			if (mContext.appState.lastCity.equals("1"))
			{
				slideUnlockView.setTextHint("右滑 开始服务");
				photoRetakePending = true;
			}

			Toast.makeText(ctx, "请在手机设置打开摄像头权限.", Toast.LENGTH_LONG).show();
			// Asks for the camera permission with request code 1 after the toast.
			ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, 1);

		}
	}

	/**
	 * Assigned in showCancelPopup and read by submitCancelTask, so it stays null until the cancel
	 * popup has been built.
	 */
	public CheckBox waitFeeCheckBox;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Camera result: on RESULT_OK the media scanner is told about the file and uploadPhotos
		// runs. If photoUri was lost, a fresh image file URI is rebuilt from FileUtil.
		if (requestCode == 100) {

			if (resultCode == Activity.RESULT_OK) {
				if (photoUri == null) {
					photoUri = Uri
							.fromFile(FileUtil.getImageFile("phone"));
				}

				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
						photoUri));
				uploadPhotos();
			}

		} else if (requestCode == PermissionUtil.requestCode) {
			// Coming back from the permission settings page checks permissions again.
			PermissionUtil.requestMissingPermissions(PermissionUtil.permissions, this);
		}
	}

	/**
	 * Marks service started for this order and opens the report page. Parking and Pickup orders
	 * keep this screen open; other types close it.
	 */
	protected void startOrder() {
		SelfReportPrefs.markServiceStarted(this, "" + orderInfo.order_id);

		if (orderInfo.order_type == CEDJBase.OrderType.Parking) {
			OrderNavigator.openReportPage(ctx, mContext, orderInfo, false);
			return;
		}
		if (orderInfo.order_type == CEDJBase.OrderType.Pickup) {
			OrderNavigator.openReportPage(ctx, mContext, orderInfo, false);
			return;
		}
		OrderNavigator.openReportPage(ctx, mContext, orderInfo, false);

		finish();
	}

	@SuppressLint("NewApi")
	public void copyOrderNo() {
		// API levels above 11 use the content ClipboardManager; older ones use the text
		// ClipboardManager.
		if (Build.VERSION.SDK_INT > 11) {
			ClipData clipData = ClipData.newPlainText("text", orderNoText.getText().toString().trim());
			((ClipboardManager) getSystemService("clipboard")).setPrimaryClip(clipData);
		} else {
			((android.text.ClipboardManager) getSystemService("clipboard")).setText(orderNoText.getText().toString().trim());
		}
		Toast.makeText(getApplicationContext(), "复制成功", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Passes permission answers to PermissionUtil with false as its last argument.
		PermissionUtil.handlePermissionsResult(requestCode, permissions, grantResults, this, false);
	}
}
