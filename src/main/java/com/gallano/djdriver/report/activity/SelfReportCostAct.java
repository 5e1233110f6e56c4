/*
 * Shows the cashier screen for the order the driver has just finished, then hands off to
 * SelfReportCheckOutAct. onCreate must call loadOrder before initViews2: loadOrder reads the
 * stored order and the application object, and initViews2 needs both before it queues
 * loadOrderTask2 on the app executor. The bill comes back through costCoreListener into
 * costHandler, where MSG_SHOW_COST rebuilds the fee rows, the total, the payment options and the
 * one-time spoken announcement. Payment broadcasts reach PayResultReceiver and messageHandler, and
 * they end in a notice dialog that refreshes the bill. Each settle path stores a time through
 * ConfigPrefs.setZiPaiTimeout, sets isReceiptSent and starts checkout with the last can_screen
 * value.
 */
package com.gallano.djdriver.report.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetia.taxi.core.ApiDispatcher;
import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.ServerUrls;
import com.gartetia.taxi.core.djentity.CECostPrice;
import com.gartetia.taxi.core.djentity.CECountPrice;
import com.gartetia.taxi.core.djentity.CEDJBase.OrderType;
import com.gartetia.taxi.core.djentity.CEDJCostPriceNvs;
import com.gartetia.taxi.core.djentity.DjPriceConfig;
import com.gallano.djdriver.entity.KeywordLibrary;
import com.gallano.djdriver.R;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.order.UnreportedOrderStore;
import com.gallano.djdriver.cui.Main4Act;
import com.gallano.djdriver.entity.OrderInfo;
import com.gallano.djdriver.entity.ApiParams;
import com.gallano.djdriver.entity.LocationPoint;
import com.gallano.djdriver.selfcheck.FareCalculator;
import com.gallano.djdriver.util.ConfigPrefs;
import com.gallano.djdriver.util.SelfReportPrefs;
import com.gallano.djdriver.util.ChineseNumberUtil;
import com.gallano.djdriver.util.FormatUtil;
import com.gallano.djdriver.util.SoundPlayHelper;
import com.gallano.djdriver.util.NumberFormatter;
import com.gallano.djdriver.util.TrackHelper;
import com.gallano.djdriver.util.QrCodeUtil;
import com.gallano.djdriver.widget.CouponCodeDialog;
import com.baidu.tts.sample.BaiDuPlayer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.ref.SoftReference;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * One activity answers the clicks of most of its own views through the single switch in onClick,
 * and initViews2 binds the view fields below. Background work runs on app.appState.executor, and
 * the results return through two handlers, so all view changes happen on the main thread.
 */
public class SelfReportCostAct extends SelfReportBaseAct implements
		OnClickListener {

	/**
	 * Holds the simple name of the runtime class and is used as the tag for every Log.e call here.
	 */
	private final String logTag = this.getClass().getSimpleName();

    private MainApp app;		
    private ImageView backButton;
	
	/**
	 * Set once by loadOrder. currentOrder stays null when the store has no order for the saved id,
	 * and initViews2 then finishes the activity.
	 */
	private UnreportedOrderStore orderLoader;
	private OrderInfo currentOrder;
	private Context context;
	/**
	 * Set to false by loadOrder and to true when the progress dialog is cancelled.
	 */
	private boolean cancelled;
	private TextView titleText;

	private Button qrPayButton;
	private RelativeLayout skmLayout;
	private ImageView skmImage;
	private LinearLayout itemsLayout;
	private RelativeLayout scanLayout;
	private Button settleButton;
	private ImageView qrImage;
	private ImageView qrCloseButton;
	private TextView totalText;
	private TextView couponText;
	private TextView tjpayTipText;
	private RelativeLayout saomaLayout;
	private TextView hideSaomaText;
	private TextView saomaLabel;
	private TextView saomaTipText;
	private LinearLayout bottomLayout;
	private TextView settleText;
	private RelativeLayout unpaidLayout;
	private TextView unpaidHintText;
	private RelativeLayout cashLayout;
	private View contentView;
	private View checkoutView;
	private View loadingView;	
	private View emptyLayout;
	/**
	 * Dismissed only by MSG_FINISH and MSG_TOAST_DISMISS, and only while it is showing and the
	 * activity is not finishing.
	 */
	private ProgressDialog progressDialog;
	
	private PayResultReceiver payReceiver;
	/**
	 * Becomes true after a successful bill response and false after a failed one. confirmSettle
	 * refuses to continue while it is false. A local fare calculation does not set it.
	 */
	private boolean costLoaded;
	
	/**
	 * Copied from the CECountPrice extra of the last successful bill, and passed on as the
	 * can_screen extra on every route into checkout.
	 */
	private boolean canScreen;
    /**
     * MSG_FINISH, MSG_TOAST_DISMISS, MSG_RETRY, MSG_TOAST and MSG_PAY_RESULT go to messageHandler.
     * MSG_SHOW_COST, MSG_LOCAL_CALC and MSG_ERROR_DIALOG go to costHandler.
     */
    private static final int MSG_FINISH         = 0;
    private static final int MSG_TOAST_DISMISS  = 1;
    private static final int MSG_SHOW_COST      = 2;
    private static final int MSG_LOCAL_CALC     = 3;
    private static final int MSG_RETRY          = 6;
    private static final int MSG_TOAST		    = 7;  
    private static final int MSG_PAY_RESULT     = 8;
    private static final int MSG_ERROR_DIALOG   = 9;
    
    /**
     * Starts as an empty instance, not null. Each successful response replaces it with the
     * response payload.
     */
    private CECostPrice costPrice = new CECostPrice();
    private boolean paid = false;
    /**
     * Written into tjpayTipText only when it is not empty, so a later empty value leaves the
     * earlier text on screen.
     */
    private String tjpayTip;
    
	/**
	 * Only the "user_pay_action" action is handled. Its "data" string extra goes to messageHandler
	 * as MSG_PAY_RESULT, and handlePayResult parses it there. Other actions, or a null action or
	 * context, are ignored.
	 */
	class PayResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action == null || context == null)
				return;
			Log.e(logTag, "BroadReceiverC onReceive");
			if ("user_pay_action".equals(action)) {
				Message msg = new Message();
				msg.obj = intent.getStringExtra("data");
				msg.what = MSG_PAY_RESULT; 
				messageHandler.sendMessage(msg);
			}
		} 
	}
      
	/**
	 * Called once from onCreate. onDestroy unregisters the same receiver instance, so registration
	 * must have happened before the activity can be destroyed.
	 */
	private void registerPayReceiver() {
		IntentFilter inFilter = new IntentFilter();
		inFilter.addAction("user_pay_action");
		payReceiver = new PayResultReceiver();
		// From API 33 a runtime receiver must say whether it is exported; RECEIVER_NOT_EXPORTED
		// limits delivery to broadcasts sent from inside this app, as the signature permission
		// that senders must hold does before API 33.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(payReceiver, inFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(payReceiver, inFilter, KeywordLibrary.RECEIVER_PERMISSION, null);
		}
	}

	/**
	 * Binds the views and starts the first bill request. It must run after loadOrder(), because it
	 * reads currentOrder and app, and it finishes the activity when no order was found.
	 */
	private void initViews2() {

        // These views and listeners are bound before the null-order check, so they exist even when
        // the activity finishes at once.
        couponText = (TextView) findViewById(R.id.cost_core_coupon_lable);	
		qrPayButton = (Button) findViewById(R.id.btn_qr_pay);
        qrPayButton.setOnClickListener(this);
        
		settleButton = (Button) findViewById(R.id.btn_settle);
		settleButton.setOnClickListener(this);
		
        backButton = (ImageView) findViewById(R.id.cost_core_back);
        backButton.setOnClickListener(this);
        skmImage = (ImageView) findViewById(R.id.img_pay_qr);

		emptyLayout = findViewById(R.id.lay_cost_empty);
		skmLayout = (RelativeLayout) findViewById(R.id.lay_skm);
        skmLayout.setOnClickListener(this);
		saomaTipText = (TextView) findViewById(R.id.saoma_tip2);
		titleText = (TextView) findViewById(R.id.order_status);
		contentView = findViewById(R.id.lay_cost_report_content);
		// Tapping the report content reloads the bill through refreshOrder.
		contentView.setOnClickListener(this.refreshClickListener );
		
		itemsLayout = (LinearLayout) findViewById(R.id.costreport_items_layout);
		tjpayTipText = (TextView) findViewById(R.id.cost_core_tjpay_tip);
		scanLayout = (RelativeLayout) findViewById(R.id.lay_qrcode_main);
		qrImage = (ImageView) findViewById(R.id.img_qr_code);
		qrCloseButton = (ImageView) findViewById(R.id.cost_core_qrcode_close);
		bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        qrCloseButton.setOnClickListener(this);
        
        // The dialog can be cancelled with back. Cancelling only sets the cancelled flag.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在提交，请稍等...");
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancelled = true;
			}  	
        });                
        totalText = (TextView) findViewById(R.id.costreport_total_value);
    	checkoutView = findViewById(R.id.sv_lay_checkout);
    	loadingView = findViewById(R.id.lay_load);
        
        // With no stored order nothing below can work: every later step reads currentOrder fields. The
        // views after this point stay unbound, so callers must not touch them after finish().
        if(currentOrder == null) {
        	Toast.makeText(this, "请重试!", Toast.LENGTH_SHORT).show();
        	finish();
        	return;
        }

        saomaLabel = (TextView) findViewById(R.id.sans_and_alipay);
		saomaLayout = (RelativeLayout) findViewById(R.id.lay_saoma);
		hideSaomaText = (TextView) findViewById(R.id.txt_hide_saoma);
		saomaLayout.setOnClickListener(this);
	      	        
        // Hides the bill and shows the loading view, then starts the bill request. Its result is
        // applied through costHandler on the main looper, so it runs after onCreate returns, and
        // the views bound below are set by then.
        checkoutView.setVisibility(View.GONE);
    	loadingView.setVisibility(View.VISIBLE);  
    	app.appState.executor.execute(loadOrderTask2);
    	
    	settleText = (TextView)findViewById(R.id.costreport_settle); 
    	
    	unpaidHintText = (TextView)findViewById(R.id.unpaid_hint); 
    	// Html.fromHtml turns the hint ("customer has not paid?") into underlined link-style text.
    	unpaidHintText.setText(Html.fromHtml("<u>客户未支付？</u>"));
    	
    	unpaidLayout = (RelativeLayout)findViewById(R.id.btn_cost_settle_unpaid); 
        unpaidLayout.setOnClickListener(this);
        
        cashLayout = (RelativeLayout)findViewById(R.id.lay_cash); 
        cashLayout.setOnClickListener(this);
        
        // The underlined "show bill" text shares the QR close button's case in onClick, so it also
        // hides the scan panel and shows the fee rows again.
        TextView ct_view =  (TextView)findViewById(R.id.txt_sure_correct);
        ct_view.setOnClickListener(this);
        ct_view.setText(Html.fromHtml("<u>显示账单</u>"));
	}
	
    /**
     * Settle action for a bill that is not zero. It is blocked until a bill has loaded at least
     * once. Paotui orders branch on pay_daofu: with pay_daofu the payment QR is shown, without it
     * a cash confirmation is asked. All other orders go to checkout with isReceiptSent = false.
     */
    private void confirmSettle() {
		// Until a bill has loaded, the dialog offers a refresh ("刷新账单") or a later retry, and
		// nothing is settled.
		if(!costLoaded) {
	    	new AlertDialog.Builder(this)
			.setTitle("提示")
			.setMessage("网络异常，联网后刷新账单方可提交！")
			.setPositiveButton("刷新账单", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {		                 
					refreshOrder();
				}
				})  	
			.setNeutralButton("稍后再试", null)
			.show();	
			return;
    	}
        
        // Paotui orders paid on delivery (pay_daofu) open the payment QR panel instead of a settle
        // dialog.
        if((currentOrder.order_type == OrderType.Paotui) && (costPrice != null) && (costPrice.pay_daofu)) {
           	showQrCode();
           	return;
        }
        
    	if((currentOrder.order_type == OrderType.Paotui) && (costPrice != null) && (!costPrice.pay_daofu)) {
        	new AlertDialog.Builder(this)
		    .setTitle("提示")
		    .setMessage("确认发件人已付现金？")
		    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {		                 

		        }
		    })
		    .setNeutralButton("取消", null)
	    	.show();
        	return;
        }
	    	
        // The plain path for orders that are not Paotui: after "确认结算？" is confirmed, checkout
        // starts with isReceiptSent false.
        new AlertDialog.Builder(this)
	    .setTitle("提示")
	    .setMessage("确认结算？")
	    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {		                 
		    	// Each path into checkout stores the current epoch time in seconds, then isReceiptSent, and
		    	// then starts SelfReportCheckOutAct with can_screen from the last bill.
		    	ConfigPrefs.setZiPaiTimeout(SelfReportCostAct.this, System.currentTimeMillis()/1000);
		    	app.getAppState().isReceiptSent = false;
	            Intent intent = new Intent(SelfReportCostAct.this, SelfReportCheckOutAct.class);
	            intent.putExtra("can_screen", canScreen);
	            startActivity(intent);
		        finish();
	        }
	    })
	    .setNeutralButton("取消", null)
    	.show();
    }
    
    /**
     * Action for "customer has not paid". Every path opens a confirmation dialog and on OK goes to
     * checkout. Paotui with pay_daofu sets isReceiptSent = false; the other paths set it true.
     */
    private void confirmUnpaidSettle() {
    	if((currentOrder.order_type == OrderType.Paotui) && (costPrice != null) && (costPrice.pay_daofu)) {
        	new AlertDialog.Builder(this)
		    .setTitle("提示")
		    .setMessage("确认发件人已付现金？")
		    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {		                 
			    	ConfigPrefs.setZiPaiTimeout(SelfReportCostAct.this, System.currentTimeMillis()/1000);
			    	app.getAppState().isReceiptSent = false;
			    	Intent intent2 = new Intent(SelfReportCostAct.this, SelfReportCheckOutAct.class);
		            intent2.putExtra("can_screen", canScreen);
		            startActivity(intent2);
			        finish();
		        }
		    })
		    .setNeutralButton("取消", null)
	    	.show();
        	return;
        }
        
		// Shown only when is_self_order is 1. Any other value shows the shorter text, which warns
		// that the order was not placed on the platform and the customer may not be able to pay
		// online.
		String msg ="确认同意客户未支付订单？请尽可能当面结清以免造成损失。注：如客户已微信或支付宝转账到您的个人账户请选【客户已付现金】";
    	if((currentOrder.order_type == OrderType.Paotui) && (costPrice != null) && (!costPrice.pay_daofu)) {
        	new AlertDialog.Builder(this)
		    .setTitle("提示")
		    .setMessage(costPrice.is_self_order == 1 ?  msg: "本订单为非平台下单，客户可能无法在线支付，请尽量当面结清。确认同意客户未支付？")
		    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {		                 
			    	ConfigPrefs.setZiPaiTimeout(SelfReportCostAct.this, System.currentTimeMillis()/1000);
			    	app.getAppState().isReceiptSent = true;
			    	Intent intent = new Intent(SelfReportCostAct.this, SelfReportCheckOutAct.class);
		            intent.putExtra("can_screen", canScreen);
		            startActivity(intent);
			        finish();
		        }
		    })
		    .setNeutralButton("取消", null)
	    	.show();
        	return;
        }
    	// Orders that are not Paotui get the same dialog text and the same outcome as Paotui
    	// without pay_daofu, and isReceiptSent becomes true.
    	new AlertDialog.Builder(this)
	    .setTitle("提示")
	    .setMessage(costPrice.is_self_order == 1 ? msg :"本订单为非平台下单，客户可能无法在线支付，请尽量当面结清。确认同意客户未支付？")
	    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {		                 
		    	ConfigPrefs.setZiPaiTimeout(SelfReportCostAct.this, System.currentTimeMillis()/1000);
		    	app.getAppState().isReceiptSent = true;
		    	Intent intent = new Intent(SelfReportCostAct.this, SelfReportCheckOutAct.class);
	            intent.putExtra("can_screen", canScreen);
	            startActivity(intent);
		        finish();
	        }
	    })
	    .setNeutralButton("取消", null)
    	.show();
    }
    
    /**
     * Also assigns app, which initViews2 and every later step read. A missing or non-numeric
     * stored order id raises an exception in Integer.valueOf, which is swallowed, so the lookup
     * runs with id 0 for the current partner's mID.
     */
    private void loadOrder() {
    	int orderId = 0;
    	app = (MainApp)getApplication();
    	cancelled = false;
    	orderLoader = new UnreportedOrderStore(this);
    	try {
    		orderId = Integer.valueOf(SelfReportPrefs.getDrivingOrderId(this));
    	} catch(Exception ex) {
    	}
    	// currentOrder can end up null here; initViews2 checks for this.
    	currentOrder = orderLoader.getOrder(app.getAppState().partner.mID, orderId);
    }

	/**
	 * Held through a SoftReference, so the collector may drop the bitmap under memory pressure.
	 * showQrCode rebuilds it whenever the reference is empty.
	 */
	private SoftReference<Object> payQrCache;
	/**
	 * Builds the payment QR only when the cache is empty. It uses costPrice.pay_url if that is
	 * set; otherwise it encodes the site's order pay page with order_no as id. Both versions are
	 * square, dp2px(context, 800) on each side. With no order_no, or when QR creation throws, the
	 * activity finishes.
	 */
	private void showQrCode() {
        if(payQrCache == null ||  payQrCache.get() == null) {
    		if(costPrice == null || TextUtils.isEmpty(costPrice.pay_url)) {
        		if(TextUtils.isEmpty(currentOrder.order_no)) {
                	Toast.makeText(this, "请重试!", Toast.LENGTH_SHORT).show();
                	finish();
                	return;
        		}		
                String url = ServerUrls.mainSiteUrl + "/m/pay/order.php?id="+currentOrder.order_no 
                        + "&firstinit=1&source=ewm" ;  
        		try {
    			    payQrCache = new SoftReference<Object>(QrCodeUtil.createQrCode(url, QrCodeUtil.dp2px(context, 800), QrCodeUtil.dp2px(context, 800)));
        		} catch(Exception ex) {
        			finish();
        		}
            } else {
        		try {
        			payQrCache = new SoftReference<Object>(QrCodeUtil.createQrCode(costPrice.pay_url, QrCodeUtil.dp2px(context, 800), QrCodeUtil.dp2px(context, 800)));
        		} catch(Exception ex) {
        			finish();
        		}
            }
        }
    	qrImage.setImageBitmap((Bitmap)payQrCache.get());
        // Displays the panel over the fee rows; see showQrPanel.
        showQrPanel();
    }

    /**
     * Runs after every bill display. When hide_saoma is set, the saoma area is shown plain white
     * and loses its click listener. Otherwise a non-empty saoma_tip opens the QR panel through
     * performClick, which reaches onClick's lay_saoma case.
     */
    private void updateSaomaState() {
    	if (costPrice.hide_saoma) {
    		hideSaomaText.setVisibility(View.VISIBLE);
    		saomaLayout.setBackgroundColor(Color.WHITE);
    		saomaLayout.setOnClickListener(null);
    		saomaLabel.setVisibility(View.GONE);
    	}  else {
    		hideSaomaText.setVisibility(View.GONE);
    		saomaLabel.setVisibility(View.VISIBLE);
    		if (!TextUtils.isEmpty(costPrice.saoma_tip)) {
        		saomaLayout.performClick();
    		}
    	}
    	// With only_saomapay set, the QR panel is opened and its close button is hidden.
    	if (costPrice.only_saomapay) {
    		saomaLayout.performClick();
            qrCloseButton.setVisibility(View.GONE);    		
    	}
    }
    			
	/**
	 * weixinQrCache keeps the image loaded while skmImage carries tag "1", and alipayQrCache keeps
	 * the image loaded under any other tag. imageLoadListener fills both.
	 */
	private SoftReference<Object> weixinQrCache;
	private SoftReference<Object> alipayQrCache;
	/**
	 * Toggles between the two receipt codes. A tag of "1" means the weixin code is on screen, so
	 * the alipay code is shown with tag "2". Any other tag shows the weixin code with tag "1". For
	 * example, lay_skm passes "2" and so shows weixin first; btn_qr_pay then passes "1" and
	 * switches to alipay. If the target URL is empty, nothing changes.
	 */
	private void showSkm(String skmTag) {
		if(!TextUtils.isEmpty(skmTag) && skmTag.equals("1")){
			if (!TextUtils.isEmpty(costPrice.alipay_skm)) {
    			skmImage.setTag("2");
    			qrPayButton.setText("使用微信收款");
    			// A cached bitmap is reused; otherwise ImageLoader fetches the URL and the
    			// listener caches the result.
    			if(alipayQrCache != null && alipayQrCache.get() != null)
    				skmImage.setImageBitmap((Bitmap)alipayQrCache.get());
					else ImageLoader.getInstance().displayImage(costPrice.alipay_skm, skmImage, imageLoadListener);
		   	}
        } else {
    	   if(!TextUtils.isEmpty(costPrice.weixin_skm)) {
    		   skmImage.setTag("1");
    		   qrPayButton.setText("使用支付宝收款");
    		   if(weixinQrCache !=null && weixinQrCache.get() != null)
	   				skmImage.setImageBitmap((Bitmap)weixinQrCache.get());
	   			else ImageLoader.getInstance().displayImage(costPrice.weixin_skm, skmImage, imageLoadListener);
    	   }
        }
	}
	
	/**
	 * Only completion is handled: the view becomes visible, gets the bitmap, and the bitmap is
	 * cached under the view's tag as it stands when loading completes.
	 */
	private ImageLoadingListener imageLoadListener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {     
		}
		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {     
	    }
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {     
			ImageView imgView = (ImageView) view;  
			imgView.setVisibility(View.VISIBLE);
			imgView.setImageBitmap(loadedImage);
			if (view.getTag().equals("1")) {
				weixinQrCache = new SoftReference<Object>(loadedImage);
			} else {
				alipayQrCache = new SoftReference<Object>(loadedImage);
			}
		}
		@Override
		public void onLoadingCancelled(String imageUri, View view) {	
		}
	};
    
	/**
	 * Called from onDestroy. Each cached bitmap is recycled only if it is not already recycled,
	 * and its reference is set to null only in that case.
	 */
	private void releaseBitmaps() {
    	QrCodeUtil.clearImage(qrImage);
    	QrCodeUtil.clearImage(skmImage);
		
		if(weixinQrCache !=null && weixinQrCache.get() != null) {
			if (!((Bitmap)weixinQrCache.get()).isRecycled()){
				((Bitmap)weixinQrCache.get()).recycle();
				weixinQrCache = null;
			}
		}
		if(alipayQrCache !=null && alipayQrCache.get() != null) {
			if (!((Bitmap)alipayQrCache.get()).isRecycled()){
				((Bitmap)alipayQrCache.get()).recycle();
				alipayQrCache = null;
			}
		}
		
        if(payQrCache !=null &&  payQrCache.get() != null) {
			if (!((Bitmap)payQrCache.get()).isRecycled()){
				((Bitmap)payQrCache.get()).recycle();
				payQrCache = null;
			}
		}
        System.gc();
	}
	
	/**
	 * Shared by the report content view and the "刷新账单" text in the title bar.
	 */
	private OnClickListener refreshClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			refreshOrder();
		}
	};
	
	/**
	 * Swaps the fee rows and the bottom bar for the empty layout. The cost_core_back click
	 * reverses this. While costPrice is null it only shows a loading toast.
	 */
	private void showEmptyState() {
		if (costPrice == null) {
			Toast.makeText(this, "正在加载，请稍候.!", Toast.LENGTH_SHORT).show();
			return;
		}
    	emptyLayout.setVisibility(View.VISIBLE);
        itemsLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE); 		
	}
	
	/**
	 * Fades the tip from fully opaque to transparent over 5000 ms. It is then set INVISIBLE, so it
	 * keeps its layout space.
	 */
	private void showSaomaTip(String saomaTip) {
	    saomaTipText.setVisibility(View.VISIBLE);
		AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.0f);
		alphaAnimation.setDuration(5000);
		saomaTipText.setAnimation(alphaAnimation);
        saomaTipText.setText(saomaTip); 
		alphaAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation anim) {
			}
			@Override
			public void onAnimationRepeat(Animation anim) {
			}
			@Override
			public void onAnimationEnd(Animation anim) {
				saomaTipText.setVisibility(View.INVISIBLE);
			}
		});
	}
	
    /**
     * Text from the optional "music" intent extra, added into the spoken end-of-service message.
     * It stays empty when the extra is absent.
     */
    private String musicPath = "";	
	/**
	 * initViews2 may call finish() when no order is stored, yet the steps after it still run, so
	 * the receiver is registered and onDestroy has one to unregister.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_cost_core_v2);
		context = this;
		
        if(!TextUtils.isEmpty(getIntent().getStringExtra("music"))) {
         	musicPath = getIntent().getStringExtra("music");
    	}  
						
        loadOrder();
		initViews2();
	    showOrderStatus("收银台");
		SelfReportPrefs.setDriving(context, false);
		TextView refreshTxt = (TextView)findViewById(R.id.txt_selfreport_opera);
		refreshTxt.setText("刷新账单");
		refreshTxt.setVisibility(View.VISIBLE);
		refreshTxt.setOnClickListener(refreshClickListener );
		
		SelfReportPrefs.setSelfReportState(this, 6);
		registerPayReceiver();
		// Each new cashier screen starts with isReceiptSent false; the settle paths overwrite it
		// before checkout.
		app.getAppState().isReceiptSent = false; 
	}
    
	/**
	 * The receiver is unregistered before super.onDestroy, and the bitmaps are released last.
	 */
	@Override
	public void onDestroy() {
		unregisterReceiver(payReceiver);  
		super.onDestroy();
		releaseBitmaps();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
        Log.e(logTag, "onResume");
	}	
    
	/**
	 * Only the first bill display scrolls the report to the bottom, 100 ms after the message is
	 * handled.
	 */
	private boolean firstLoad = true;
	
    /**
     * On resultType 200 the payload and the CECountPrice extra are stored, and costLoaded is set
     * before MSG_SHOW_COST is posted, so the handler reads the new values. Any other resultType
     * clears costLoaded and posts the server message for the error dialog.
     */
    private ResultCallback costCoreListener = new ResultCallback() {
		@Override
		public void onResult(ApiResult apiResult) {
			Log.e(logTag, "mCostCoreListener " + apiResult.resultType);
			if (apiResult.resultType == 200) {
				costPrice = (CECostPrice)apiResult.payload;
				CECountPrice cp = (CECountPrice)apiResult.extra;
				tjpayTip = cp.tjpay_tip;
				canScreen = cp.can_screen;
				costLoaded = true;
				costHandler.obtainMessage(MSG_SHOW_COST, apiResult.message).sendToTarget();
			} else {
				costLoaded = false;
				costHandler.obtainMessage(MSG_ERROR_DIALOG, apiResult.message).sendToTarget();
			}
		}
	};
			  
	/**
	 * Covers the fee rows and the bottom bar with the scan layout, and starts the fading tip when
	 * saoma_tip is set.
	 */
	protected void showQrPanel() {
		scanLayout.setVisibility(View.VISIBLE);
		if(!TextUtils.isEmpty(costPrice.saoma_tip)) {
			showSaomaTip(costPrice.saoma_tip);
		}
        itemsLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE); 
	}
	
	/**
	 * Created during construction on the main thread, so it uses the main looper and may touch
	 * views.
	 */
	private Handler costHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		    Log.e(logTag, "mCostHandler " + msg.what);
			switch (msg.what) {
			case MSG_SHOW_COST:
				
				// A refresh may start while the QR panel is open, so the bill view is restored
				// here and the flag is cleared.
				if(refreshing) {
					refreshing = false;
					scanLayout.setVisibility(View.GONE);
			        itemsLayout.setVisibility(View.VISIBLE);
			        bottomLayout.setVisibility(View.VISIBLE); 
				}
				
				// msg2 stays empty without a coupon. With order_pay_coupon 5 it reads "在线支付立减" +
				// formatPrice(5) + "元". The spoken message reuses it only when there is no
				// saoma_tip.
				String msg2 = "";
				if(costPrice.order_pay_coupon > 0) {
					msg2 = "在线支付立减" + NumberFormatter.formatPrice(costPrice.order_pay_coupon) + "元";
					couponText.setText(msg2);
					couponText.setVisibility(View.VISIBLE);
				} else {
					couponText.setVisibility(View.GONE);
				}
					
				if(!TextUtils.isEmpty(tjpayTip)) {
					tjpayTipText.setText((tjpayTip));
				}
				totalText.setText(costPrice.total_n_desc);
				
				// hide_cash removes the cash layout, which is also the settle button for a zero
				// total.
				if(costPrice.hide_cash) {
				   if(!TextUtils.isEmpty(costPrice.hide_saoma_tip))
					    hideSaomaText.setText(costPrice.hide_saoma_tip);
				
				   cashLayout.setVisibility(View.GONE);
				} else cashLayout.setVisibility(View.VISIBLE);

				if(costPrice.show_skm) {
				   skmLayout.setVisibility(View.VISIBLE);
				} else skmLayout.setVisibility(View.GONE);

		    	checkoutView.setVisibility(View.VISIBLE);
		    	loadingView.setVisibility(View.GONE); 
		    	// Old rows are removed first, so repeated refreshes do not stack duplicate fee
		    	// rows.
		    	itemsLayout.removeAllViews();
				if (costPrice.is_self_order >= 0) {
					unpaidLayout.setVisibility(View.VISIBLE);
				} else unpaidLayout.setVisibility(View.GONE);  

				// "-" marks a total that is not set yet. total_n_desc replaces it, or else the
				// "应付金额" row below does. If "-" is still there after the loop, mTotal is used.
				totalText.setText("-");
				if(!TextUtils.isEmpty(costPrice.total_n_desc)) {
				    totalText.setText(costPrice.total_n_desc);
				    totalText.setTextSize(20);
				}
					
				// Numeric values get a sign and "元". For example, "12.5" becomes "+ " +
				// formatPrice(12.5) + "元", "-3" becomes formatPrice(-3) + "元" with no plus, and
				// "0" gets no plus. Text that does not parse, such as the rows from buildNvs, is
				// shown unchanged.
				if (costPrice.mNvs != null && costPrice.mNvs.size() > 0) {
					for (CEDJCostPriceNvs nvs : costPrice.mNvs) {
						View item = LayoutInflater.from(context).inflate(R.layout.item_cost_nv, null);
						TextView nameText = (TextView) item.findViewById(R.id.costreport_name_text);
						TextView valueText = (TextView) item.findViewById(R.id.costreport_value_text);
						nameText.setText(nvs.mName);
						
						double value = 0.0;
						String showStr = nvs.mValue;
						try {
							value = Double.parseDouble(nvs.mValue);
							if(value > 0) {
								showStr = "+ " + NumberFormatter.formatPrice(value) + "元";
							} else {
								showStr = NumberFormatter.formatPrice(value) + "元";
							}
						} catch(Exception ex) {
							showStr =  nvs.mValue;
						}
						valueText.setText(showStr);
						
						// The payable row becomes the large total only when total_n_desc is empty,
						// and then it is not added as a row. Its raw mValue is shown, not the
						// formatted one.
						if((nvs.mName.equals("应付金额")) && (TextUtils.isEmpty(costPrice.total_n_desc))) {
							totalText.setText(nvs.mValue);
							totalText.setTextSize(48);
						} else {
							itemsLayout.addView(item);
						}
					}
				}
				
				if(totalText.getText().toString().equals("-")) {		
					// The per-order flag "order_End" plus order_id makes the announcement and the
					// tip happen once per order. Later refreshes skip them because the flag is set
					// just below.
					if (!SelfReportPrefs.isOrderStarted(context, "order_End" + currentOrder.order_id)) {
					    // A zero mTotal plays SoundPlayHelper prompt 5, with any exception
					    // ignored. Paotui orders stay silent. Other orders hear mTotal in Chinese
					    // digits, with msg2 only when there is no saoma_tip, plus musicPath and
					    // syt_msg.
					    if(costPrice.mTotal == 0) {
						    try {
                                SoundPlayHelper.playPrompt(app, 5,  context,  null);
				            } catch(Exception ex) {
			                }   
					    } else  {			    	
					    	if(currentOrder.order_type == OrderType.Paotui) {
					    	} else {
						        if (TextUtils.isEmpty(costPrice.saoma_tip)) {
							        BaiDuPlayer.getIntance().play("服务结束，本次代驾费" 
                                            + ChineseNumberUtil.toChineseDigits(costPrice.mTotal + "") +  "元。" + msg2 + musicPath + costPrice.syt_msg );
							    } else {
                                BaiDuPlayer.getIntance().play("服务结束，本次代驾费" 
                                            + ChineseNumberUtil.toChineseDigits(costPrice.mTotal + "") +  "元。" + musicPath  + "您可请司机出示账单上的二维码，并使用微信或支付宝扫码支付。" + costPrice.syt_msg);
							    }
					    	}
					    }

						if (!TextUtils.isEmpty(costPrice.saoma_tip)) {
			                showSaomaTip(costPrice.saoma_tip);
			    		} 
		    	 	    SelfReportPrefs.putFlag(context, "order_End" + currentOrder.order_id, true);
					}
					// With no text total from the server, the string form of mTotal is shown.
					totalText.setText(costPrice.mTotal + "");
				} else {

					if (!SelfReportPrefs.isOrderStarted(context,  "order_End"  + currentOrder.order_id)) {
						// In this branch only the exact text "0" counts as a zero total, and the
						// spoken text never includes msg2.
						if("0".equals(totalText.getText().toString())) {
						    try {
                                SoundPlayHelper.playPrompt(app, 5,  context,  null);
				            } catch(Exception ex) {
			                }   
					    } else if(currentOrder.order_type == OrderType.Paotui) {
					    	
					    } else {
                            if (TextUtils.isEmpty(costPrice.saoma_tip)) {
						        BaiDuPlayer.getIntance().play("服务结束，本次代驾费" 
                                            + ChineseNumberUtil.toChineseDigits(costPrice.mTotal + "") +  "元。" + musicPath + costPrice.syt_msg );
						    } else {
								BaiDuPlayer.getIntance().play("服务结束，本次代驾费" 
                                            + ChineseNumberUtil.toChineseDigits(costPrice.mTotal + "") +  "元。" + musicPath  + "您可请司机出示账单上的二维码，并使用微信或支付宝扫码支付。" + costPrice.syt_msg);
						    }
					    }
					    
						if (!TextUtils.isEmpty(costPrice.saoma_tip)) {
			                showSaomaTip(costPrice.saoma_tip);
			    		}

		    			SelfReportPrefs.putFlag(context, "order_End" + currentOrder.order_id, true);
					}
				}
				
				// Runs after the total is set, so an automatic QR opening happens on top of the
				// finished bill.
				updateSaomaState();
				
	        	// When mOneOrigin is 0 and mUseCoupon is 1, an extra row labelled "优惠券" (coupon)
	        	// is added. Its underlined "绑定优惠券" (bind coupon) link opens CouponCodeDialog for
	        	// this order.
	        	if(Double.valueOf(costPrice.mOneOrigin) == 0 && costPrice.mUseCoupon == 1) {
	    	    	View item = LayoutInflater.from(context).inflate(R.layout.item_cost_nv, null);
					TextView nameText = (TextView) item.findViewById(R.id.costreport_name_text);
					TextView valueText = (TextView) item.findViewById(R.id.costreport_value_text);
					nameText.setText("优惠券");
					valueText.setPaintFlags(valueText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
					valueText.setText("绑定优惠券");
					valueText.setTag(currentOrder.order_id);
					valueText.setOnClickListener((OnClickListener) v -> {
						new CouponCodeDialog(SelfReportCostAct.this, R.style.MyDialog, SelfReportCostAct.this, String.valueOf(currentOrder.order_id)).show();
					});
					itemsLayout.addView(item);
				} 			
				
		    	try {
		    		// A total that parses to zero turns the screen into a one-tap "完成结算". Text
		    		// that is not numeric is ignored by the catch. The label keeps trailing
		    		// spaces, which onClick trims before comparing it with "完成结算".
		    		if(Double.parseDouble(totalText.getText().toString()) == 0) {
						saomaLayout.setVisibility(View.GONE);
					    scanLayout.setVisibility(View.GONE);
	                    itemsLayout.setVisibility(View.VISIBLE);
	                    bottomLayout.setVisibility(View.VISIBLE);
	                    findViewById(R.id.btn_cost_settle_unpaid).setVisibility(View.GONE);
	                    
	                    findViewById(R.id.lay_cash).setBackgroundResource(R.drawable.green_e9f6ed);
	                    settleText.setText("完成结算      ");
	                    
	                    Drawable drawable= getResources().getDrawable(R.drawable.icon_cost_finish);
	                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
	                    settleText.setCompoundDrawables(drawable, null, null, null);
	                    settleText.setTextSize(20);
	                    settleText.setTextColor(getResources().getColor(R.color.green_37bb65));
	                    boolean payNotified = errorShown;
		    		}
		    	} catch(Exception ex) {
		    	}
		    	// Cleared after every bill display; handlePayResult sets it again.
		    	errorShown = false;
	    	
		    	if(firstLoad) {
		    		firstLoad = false;
		    		costHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							((ScrollView)findViewById(R.id.scroll_cost_report)).fullScroll(View.FOCUS_DOWN);
						}
		    		}, 100);
		    	} 
		    	
	    		// Paotui orders without pay_daofu skip the cashier and go straight to checkout. isReceiptSent
	    		// is true unless the total is zero.
	    		if((currentOrder.order_type == OrderType.Paotui) && !(costPrice.pay_daofu)) {
	    			if(Double.parseDouble(totalText.getText().toString()) == 0)	
	    				app.getAppState().isReceiptSent = false;
			        else app.getAppState().isReceiptSent = true;
			        Intent intent = new Intent(SelfReportCostAct.this, SelfReportCheckOutAct.class);
	                intent.putExtra("can_screen", canScreen);
	                ConfigPrefs.setZiPaiTimeout(SelfReportCostAct.this, System.currentTimeMillis()/1000);
	                startActivity(intent);
    	  		    finish();
	    	    }
		    	
                // After the Paotui redirect above has called finish(), isFinishing() is true here,
                // so the confirm_tip dialog is skipped. Both of its buttons only dismiss it.
                if(!TextUtils.isEmpty(costPrice.confirm_tip)) {
                    if(isFinishing() || isDestroyed()) {
                       return;
                    } 
			        new AlertDialog.Builder(SelfReportCostAct.this)
					.setTitle("重要提示")
					.setMessage(costPrice.confirm_tip)
					.setPositiveButton("确定",  null)  
					.setNeutralButton("取消",  null)
					.show();
                }
				break;
				
			// The dialog offers a refresh, but its "本地计算代驾费" (local fare) button only closes it.
			// The local calculation below runs either way, unless the activity is finishing.
			case MSG_LOCAL_CALC:
				String localCalcMsg = (String)msg.obj;
				if(!((Activity) context).isFinishing()) {
					new AlertDialog.Builder(SelfReportCostAct.this)
					.setTitle("提示")
					.setMessage(localCalcMsg)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {	
						@Override
						public void onClick(DialogInterface dialog, int which) {
							refreshOrder();
						}
					})  
					.setNeutralButton("本地计算代驾费", null) 
					.show();
	    		}
				
				ArrayList<LocationPoint> locs = SelfReportPrefs.loadDrivingLocData(SelfReportCostAct.this);
				Toast.makeText(SelfReportCostAct.this, "本地计算代驾费", Toast.LENGTH_SHORT).show();
				String outDistance = SelfReportPrefs.getSelfInputDistance(SelfReportCostAct.this.context);
                DjPriceConfig newPrice = SelfReportPrefs.getDjPriceInfo(SelfReportCostAct.this.context, String.valueOf(currentOrder.order_id));
				// Stays -1 when no cost time is stored or it is not numeric.
				double costTime = -1;
				
				try {
					costTime = Double.parseDouble(SelfReportPrefs.getSelfInputCostTime(SelfReportCostAct.this.context));
				} catch (Exception ex) {
				}

				// FareCalculator receives two distances from the same stored points: the
				// navigation-track distance and the one TrackHelper computes with lackPathBugFlag.
				// costPrice is passed in, and buildNvs then turns its fields into rows.
				long baiduDistance = SelfReportPrefs.calcNaviTrackDistance(locs);
				double staticDistance = TrackHelper.calcTrackDistance(locs, app.getAppState().lackPathBugFlag);
				FareCalculator.calcTotalPrice(baiduDistance, costTime,  context, newPrice, costPrice, outDistance, true, currentOrder, staticDistance, locs);
				buildNvs(newPrice);
				// The local result reuses the normal display path. costLoaded is left unchanged,
				// so confirmSettle still asks for a bill refresh after a failed request.
				costHandler.obtainMessage(MSG_SHOW_COST, "").sendToTarget();
				break;
				
			// The OK button retries the bill. "返回工作台" (back to workbench) brings Main4Act to the
			// front; with CLEAR_TOP and SINGLE_TOP an existing instance on the stack is reused and
			// the activities above it are cleared.
			case MSG_ERROR_DIALOG:
				if(((Activity) context).isFinishing())  return;
		        new AlertDialog.Builder(SelfReportCostAct.this)
				.setTitle("提示")
				.setMessage((String)msg.obj)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						refreshOrder();
					}
				})  
				.setNeutralButton("返回工作台", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent head = new Intent(SelfReportCostAct.this, Main4Act.class);      
					    head.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					    head.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);    
					    head.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
					    startActivity(head);
					    finish();
					}
				})
				.show();				
				break;
				
			default:
				break;
			}
		};
	};

	// Rebuilds the fee items from a locally calculated price
	private void buildNvs(DjPriceConfig cfg) {
		if (costPrice.mNvs == null) costPrice.mNvs = new ArrayList<>();
		costPrice.mNvs.clear();
		CEDJCostPriceNvs nvs = new CEDJCostPriceNvs();
		if (cfg.countByTime) {
			nvs.mName = "行驶时长";
			double value = -1;
			try {
				value = Double.parseDouble(SelfReportPrefs.getSelfInputCostTime(SelfReportCostAct.this.context));
			} catch (Exception ex) {
			}
			nvs.mValue = (int) (value / 60) + "\"" + new DecimalFormat("00").format(value % 60);
			nvs.mValue = costPrice.mQbValue;
			costPrice.mNvs.add(nvs);
		}
		nvs.mName = "起步时间";
		nvs.mValue = costPrice.mQbValue;
		costPrice.mNvs.add(nvs);
		nvs = new CEDJCostPriceNvs();
		nvs.mName = "起步价  " + costPrice.mQbDistance + "公里内";
		nvs.mValue = "+ " + costPrice.mQb + "元";
		costPrice.mNvs.add(nvs);
		nvs = new CEDJCostPriceNvs();
		nvs.mName = "超出 " + FormatUtil.formatDecimal(costPrice.mDistanceValue) + "公里";
		nvs.mValue = "+ " + FormatUtil.formatDecimal(costPrice.mDistance) + "元";
		costPrice.mNvs.add(nvs);
		nvs = new CEDJCostPriceNvs();
		nvs.mName = "等候  " + costPrice.mWaitValue + "分钟";
		nvs.mValue = "+ " + costPrice.mWait + "元";
		costPrice.mNvs.add(nvs);
		nvs = new CEDJCostPriceNvs();
		nvs.mName = "应付金额";
		// The payable amount adds cfg.jiejia to mTotal. For example, 40 and 5 give the string form
		// of 45, which formatDecimalString then formats.
		nvs.mValue = FormatUtil.formatDecimalString((costPrice.mTotal + cfg.jiejia)+"");
		costPrice.mNvs.add(nvs);
	}

	/**
	 * refreshing tells the next MSG_SHOW_COST to close the QR panel and show the rows again. The
	 * bottom bar is made visible at once, while the bill area stays hidden behind the loading view
	 * until the response is handled.
	 */
	private void refreshOrder() {
		refreshing = true;
    	checkoutView.setVisibility(View.GONE);
    	emptyLayout.setVisibility(View.GONE);
    	loadingView.setVisibility(View.VISIBLE);  
    	bottomLayout.setVisibility(View.VISIBLE);  
    	app.appState.executor.execute(loadOrderTask2);
	}
		
	/**
	 * Runs on the executor and only reads currentOrder, so it must not be queued before loadOrder
	 * has found an order. It sends the stored self-report values (real order time, mid-trip wait
	 * cast to int, input distance, checkout start, cost time, out distance and fee, overflow
	 * price, out-of-city time) and the order's shuangYue flag. countPrices reports back to
	 * costCoreListener.
	 */
	private Runnable loadOrderTask2 = new Runnable() {
		@Override
		public void run() {
			int shuangYueFlag = SelfReportPrefs.getShuangYueFlag(context, currentOrder.order_id + "");
			ApiDispatcher.getInstance().countPrices(costCoreListener, app.appConfig, 
					 ApiParams.buildOrderBillParams(app.getAppState().partner.mToken, currentOrder.order_id, 
					SelfReportPrefs.getSelfReportRealOrderTime(SelfReportCostAct.this), 
					(int)SelfReportPrefs.getSelfReportDrivingMidWaitTime(SelfReportCostAct.this), 
					SelfReportPrefs.getSelfInputDistance(SelfReportCostAct.this), 
					SelfReportPrefs.getSelfCheckOutStartTime(SelfReportCostAct.this) , 
					SelfReportPrefs.getSelfInputCostTime(SelfReportCostAct.this), 
					SelfReportPrefs.getOutDistance(SelfReportCostAct.this),			
					SelfReportPrefs.getOutFee(SelfReportCostAct.this),
					SelfReportPrefs.getOverflowPrice(SelfReportCostAct.this),
					SelfReportPrefs.getAllOutCityTime(SelfReportCostAct.this), shuangYueFlag));			
		}
	};

	/**
	 * Set by handlePayResult and cleared by each bill display.
	 */
	private boolean errorShown = false;
    /**
     * Handles toasts, closing, retries and payment results.
     */
    private Handler messageHandler = new Handler() {
		@Override
        public void handleMessage(Message msg) {		
			switch (msg.what) {
				// Dismisses the progress dialog if it is showing, clears the wait-start flag and
				// closes the screen.
				case MSG_FINISH:
					if(progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
		                progressDialog.dismiss(); 
			        } 
					Toast.makeText(SelfReportCostAct.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
					SelfReportPrefs.setWaitStartTimeInit(SelfReportCostAct.this, false);
				    finish();
					break;
			        
				case MSG_TOAST_DISMISS:
					if(progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
			            progressDialog.dismiss(); 
		            }
					Toast.makeText(SelfReportCostAct.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
					break;
					
		        // Reloads like refreshOrder but leaves refreshing unset and emptyLayout untouched,
		        // so an open QR panel stays open when the new bill is shown.
		        case MSG_RETRY:
		        	Toast.makeText(SelfReportCostAct.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
		    		checkoutView.setVisibility(View.GONE);
		            loadingView.setVisibility(View.VISIBLE);  
		    		app.appState.executor.execute(loadOrderTask2);
					break;
						
				case MSG_TOAST:
					Toast.makeText(SelfReportCostAct.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
					break;
					
				case MSG_PAY_RESULT:
					handlePayResult(msg);
					break;
			}
		}
	};
	
    /**
     * Only resultCode 441 is acted on: resultType 200 reloads the bill through MSG_RETRY, and
     * anything else shows the message as a toast. Other codes are dropped.
     */
    ResultCallback payStatusListener = new ResultCallback() {
		@Override
		public void onResult(ApiResult apiResult) {
			if (apiResult.resultCode == 441) {
				if (apiResult.resultType == 200) {
					messageHandler.obtainMessage(MSG_RETRY, apiResult.message).sendToTarget();
				} else {
					messageHandler.obtainMessage(MSG_TOAST, apiResult.message).sendToTarget();
				}
			}
		}
    };        
	 
    /**
     * Set by refreshOrder and cleared by the next MSG_SHOW_COST.
     */
    boolean refreshing  = false;
	/**
	 * Wraps the context in a Holo light dialog theme on API 11 and later. The scan panel is hidden
	 * before parsing, so the fee rows show even if the JSON is malformed or has no "msg"; in that
	 * case the exception is printed and no dialog appears.
	 */
	protected void handlePayResult(Message msg) {
    	errorShown = true;
    	Context ctx = SelfReportCostAct.this;
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
	        ctx = new ContextThemeWrapper(ctx, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
     	} else {
        	ctx = new ContextThemeWrapper(ctx, android.R.style.Theme_Light_NoTitleBar);		
    	}
    	
		scanLayout.setVisibility(View.GONE);
        itemsLayout.setVisibility(View.VISIBLE);

		try {
			JSONObject jsonObj = new JSONObject((String)msg.obj);	
			String errorMsg = jsonObj.getString("msg");
			// The dialog cannot be dismissed with back. Its only button cancels the app state's e0
			// when it is set, with errors printed, and then reloads the bill.
			Dialog dialog = new AlertDialog.Builder(ctx)
	        .setTitle("支付通知")
	        .setMessage("\n" + errorMsg + "\n")
	        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int whichButton) {
					if (app.getAppState().e0 != null) {
						try {
							app.getAppState().e0.cancel();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
	        		refreshOrder();
	        		dialog.dismiss();
	        	}
            }).create();
	        dialog.setCancelable(false);
            dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The close icon and the "显示账单" link both return from the QR panel to the fee rows and
			// the bottom bar.
			case R.id.cost_core_qrcode_close:
			case R.id.txt_sure_correct:
    			scanLayout.setVisibility(View.GONE);
			    itemsLayout.setVisibility(View.VISIBLE);
			    bottomLayout.setVisibility(View.VISIBLE);
				break;
				
		    // Passes the tag of the code on screen, so each tap switches to the other receipt
		    // code.
		    case R.id.btn_qr_pay:
	    	    showSkm(skmImage.getTag().toString());
	    	    break;
			    
			// Hides the fee rows behind the empty layout and shows the weixin code first.
			case R.id.lay_skm:
    		    showEmptyState();
		        showSkm("2");
    		    break;
    			
			case R.id.cost_core_back:
    	    	emptyLayout.setVisibility(View.GONE);
            	itemsLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE); 
	    	    break;
	    	    
	    	case R.id.btn_settle:
			case R.id.lay_cash:
		    	// The label is trimmed before this equality test. Otherwise the
		    	// normal settle checks in confirmSettle run.
		    	if("完成结算".equals(settleText.getText().toString().trim())) {
		    		new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("确认结算？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {		                 
					    	ConfigPrefs.setZiPaiTimeout(SelfReportCostAct.this, System.currentTimeMillis()/1000);
					    	app.getAppState().isReceiptSent = false;
					        Intent intent = new Intent(SelfReportCostAct.this, SelfReportCheckOutAct.class);
				            intent.putExtra("can_screen", canScreen);
				            startActivity(intent);
					        finish();
					    }
					})
					.setNeutralButton("取消", null)
			    	.show();	
				} else {
			    	confirmSettle();
				}
	    		break;	
	    		
	    	// Reached by a tap, or by performClick from updateSaomaState.
	    	case R.id.lay_saoma:
	        	showQrCode();
	    		break;
	    		
	    	case R.id.btn_cost_settle_unpaid:
	    		confirmUnpaidSettle();
	    		break;	
		}
	}

	/**
	 * Sends payParam with the partner token and the order id to orderCoupon on the executor. The
	 * result goes to payStatusListener, which may reload the bill or show a toast.
	 */
	public void sendPaymentRequest(final String payCommand, final String payParam) {
		app.appState.executor.execute(new Runnable() {
			@Override
			public void run() {
		        ApiDispatcher.getInstance().orderCoupon(payStatusListener, app.appConfig, 
				                    ApiParams.buildCouponParams(app.getAppState().partner.mToken, String.valueOf(currentOrder.order_id), payParam)); 
			}
		});
	}
}
