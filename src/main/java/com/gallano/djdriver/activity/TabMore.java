/*
 * Builds the driver's "more" tab: a list of entries that open web pages or other screens, a
 * 15-step volume control, a work-SIM switch, logout, and invite-text sharing. Button presses go
 * through one shared click listener. Network requests run on the app's executor and report to one
 * ResultCallback, which picks the branch by result code and hands UI work to a main-thread Handler
 * as messages. The requestCancelled flag and a single ProgressDialog tie a request to its reply.
 * initAudio must run before initViews, because the view setup reads the preferences, app state and
 * volume level that it loads.
 */
package com.gallano.djdriver.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetia.taxi.core.ApiDispatcher;
import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.ServerUrls;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gartetia.taxi.core.djentity.CEDJPartnerConfig;
import com.gartetia.taxi.core.djentity.CEDJText;
import com.gallano.djdriver.R;
import com.gallano.djdriver.app.AppConsts;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.entity.ApiParams;
import com.gallano.djdriver.service.BroadcastListenerService;
import com.gallano.djdriver.util.ConfigPrefs;
import com.gallano.djdriver.util.ProtocolHelper;
import com.gallano.djdriver.util.UrlHelper;

public class TabMore extends Root
{
	private MainApp app;
	private TextView cardText;
	private View bbsEntryView;
	private View secondEntryView;
	private TextView drIdText;
	private SharedPreferences prefs;
	private AudioManager audioManager;
	private SoundPool soundPool;
	private Button volumeUpButton;
	private Button volumeDownButton;
	private LinearLayout volumeBar;
	private LinearLayout promotionLayout;

	/**
	 * Sound id returned by SoundPool.load in initAudio; it is played as a click on each
	 * volume-button press.
	 */
	private int clickSoundId;
	/**
	 * System maximum for STREAM_MUSIC; the screen's own 0..15 level is scaled onto 0..maxVolume.
	 */
	private int maxVolume;
	private Toast toast;
	private TextView punishView;
	private PushTestReceiver pushTestReceiver;
	private LinearLayout updateLayout;
	private TextView incomeView;
	private TextView aboutView;
	private Button logoutButton;
	private TextView promotionBadge;
	private TextView invitePayView;
	private TextView modifyPsdView;
	private final String className=getClass().getSimpleName();
	private TextView rechargeView;
	/**
	 * Level on the screen's 0..15 scale, one step per strip in volumeBar; it is converted to
	 * system units only when applied or saved.
	 */
	private int volumeLevel;
	private TextView familyNumberView;
	private Context context;
	private ProgressDialog progressDialog;
	/**
	 * Set true when the progress dialog is cancelled and reset before each request. While it is
	 * true, responseListener ignores every result, including the promotion refresh started in
	 * onResume.
	 */
	private boolean requestCancelled;
	private TextView reportOrderView;
	private TextView nameText;
	private TextView customerRegView;
	private TextView scoreView;
	private LinearLayout inviteLayout;
	private TextView inviteCodeText;
	private final int MSG_REFRESH=0;
	private final int MSG_SHARE_INVITE=2;
	private final int MSG_TOAST=3;
	private final int MSG_UNUSED=1;
	private boolean checkingUpdate=false;
	private boolean pushChecking=false;
	/**
	 * Written in the 424 branch of responseListener and shown by the MSG_REFRESH handler.
	 */
	private String drId;
	AlertDialog pushTestDialog;
	
	private View.OnClickListener clickListener=new View.OnClickListener()
	{
		@Override
		public void onClick(View p1)
		{
			// The switch-card id has no case here; the check after the switch handles it.
			switch(p1.getId())
			{
			case R.id.more_bbs:
				Intent intent=new Intent(TabMore.this,Activities.class);
				intent.putExtra("more_bbs",ServerUrls.mainSiteUrl+"/partner/bbs.php");
				startActivity(intent);
				break;
			case R.id.more_kehudengji:
				Intent customerRegIntent= new Intent(TabMore.this, Activities.class);
				customerRegIntent.putExtra("more_kehudengji_url", AppConsts.partnerBindUrl);
				startActivity(customerRegIntent);
				break;
			case R.id.more_shangjiaregiter:
				Intent shopRegIntent= new Intent(TabMore.this, Activities.class);
				shopRegIntent.putExtra("title", "商家登记");
				shopRegIntent.putExtra("title_url", ServerUrls.mainSiteUrl+"/mx/partner/index.php");
				startActivity(shopRegIntent);
				break;
			case R.id.more_check_map:
				showComingSoon();
				break;
			case R.id.more_wechat:
				Intent wechatIntent=new Intent(TabMore.this,Activities.class);
				wechatIntent.putExtra("more_wechat",ServerUrls.mainSiteUrl+"/partner/weixin.php");
				startActivity(wechatIntent);
				break;
			case R.id.more_promotion:
				// The count is zeroed and saved before the page opens, so onResume finds zero and
				// hides the badge on return. New server counts are later added onto this stored
				// value in the 424 branch.
				CEDJPartnerConfig appt=app.getAppState().getPartnerConfig();
				appt.mNewPromotions=0;
				app.getAppState().setPartnerConfig(TabMore.this,appt);//更新活动角标计数
				
				Intent intentProm=new Intent(TabMore.this,Activities.class);
				intentProm.putExtra("notice_url",UrlHelper.getBaseUrl(app));
				
				startActivity(intentProm);
				break;
			case R.id.more_report_order:
				startActivity(new Intent(TabMore.this,ReportOrderAct.class));

				break;
			case R.id.more_score:
				Intent scoreIntent=new Intent(TabMore.this,Activities.class);
				scoreIntent.putExtra("score_detail_url",AppConsts.scoreUrl);
				startActivity(scoreIntent);
				break;
			case R.id.more_punish:
				Intent punishIntent=new Intent(TabMore.this,Activities.class);
				punishIntent.putExtra("punish_url",AppConsts.complaintUrl);
				startActivity(punishIntent);
				break;
			case R.id.more_income:
				Intent incomeIntent=new Intent(TabMore.this,Activities.class);
				incomeIntent.putExtra("income_detail_url",AppConsts.commissionUrl);
				startActivity(incomeIntent);
				break;
			case R.id.more_invite_pay:
				Intent invitePayIntent=new Intent(TabMore.this,Activities.class);
				invitePayIntent.putExtra("invite_pay_url",AppConsts.inviteLogUrl);
				startActivity(invitePayIntent);
				break;
			case R.id.more_invite:
				// Cleared so an earlier cancel does not make responseListener drop this reply,
				// which arrives as result code 432.
				requestCancelled=false;
				progressDialog.setMessage("正在获取邀请文字内容，请稍等...");
				progressDialog.show();
				app.appState.executor.execute(inviteCodeTask);
				break;
			case R.id.more_recharge:
				Intent rechargeIntent=new Intent(TabMore.this,Activities.class);
				rechargeIntent.putExtra("recharge_url",AppConsts.payUrl);
				startActivity(rechargeIntent);
				break;
			case R.id.more_family_number:
				startActivity(new Intent(TabMore.this,FamilyNumber.class));
				break;
			case R.id.more_modify_password:
				startActivity(new Intent(TabMore.this,ModifyPsd.class));
				break;
			case R.id.more_volume_down:
				// Both buttons keep volumeLevel within 0..15, but updateVolumeBars and the click
				// sound still run at the limits, so the stream volume is reapplied even when
				// nothing changed.
				if(volumeLevel>0)
					volumeLevel--;
				updateVolumeBars(volumeLevel);
				soundPool.play(clickSoundId,1,1,0,0,1);
				break;
			case R.id.more_volume_up:
				if(volumeLevel<15)
					volumeLevel++;
				updateVolumeBars(volumeLevel);
				soundPool.play(clickSoundId,1,1,0,0,1);
				break;
			case R.id.more_update:
				checkingUpdate=true;
				requestCancelled=false;
				progressDialog.setMessage("正在检查版本更新...");
				progressDialog.show();
				break;
			case R.id.more_phone_service:
				callService();
				break;
			case R.id.more_about:
				startActivity(new Intent(TabMore.this,About.class));
				break;
			case R.id.more_logout:
				new AlertDialog.Builder(TabMore.this)
					.setTitle("提示")
					.setMessage("确定要退出登录？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface p1,int p2)
						{
							// Steps run in order: mark the driver offline, turn off auto-login in
							// the same "app_settings" file used by prefs, broadcast the logout
							// action, clear the notification whose id is R.string.app_name, then
							// tell BroadcastListenerService with a "login_out" extra.
							app.getAppState().setDriverStatus(TabMore.this,className,"OFFLINE");
							SharedPreferences pref=getSharedPreferences("app_settings",MODE_PRIVATE);
							pref.edit().putBoolean("is_auto_login",false).commit();
							ApiParams.sendBroadcastAction(TabMore.this,"login_out_action");
							//系统通知
							NotificationManager notificationManager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
							notificationManager.cancel(R.string.app_name);
							final Intent intent=new Intent(TabMore.this,BroadcastListenerService.class);
							intent.putExtra("login_out","");
							//Android 8.0 及以上用startForegroundService，否则startService
                            if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
                            	startForegroundService(intent);
                            }else{
                            	startService(intent);
                            }
							// The activity is finished first, and the app's alarm is cancelled
							// after that.
							finish();
							app.cancelAlarm();
						}
					})
					.setNeutralButton("取消",null)
					.show();
				break;
			}
			if(p1.getId()==R.id.more_switch_card)
				switchCard();
		}
	};

	private Runnable inviteCodeTask=new Runnable()
	{
		@Override
		public void run()
		{
			// The token is sent with the current date formatted as yyyyMMdd; the reply comes back
			// through responseListener.
			ApiDispatcher.getInstance().text(responseListener,app.appConfig,
				ApiParams.buildUuidParams(app.appState.partner.mToken,DateFormat.format("yyyyMMdd",System.currentTimeMillis())+""));
		}
	};

	private Runnable promotionTask=new Runnable()
	{
		@Override
		public void run()
		{
			// Sends the token and the promotion version stored in the partner config; the reply is
			// handled by the 424 branch.
			ApiDispatcher.getInstance().partnerConfig(responseListener,app.appConfig,
				ApiParams.buildPromotionParams(app.getAppState().partner.mToken,app.getAppState().getPartnerConfig().mPromotionVersion));
		}
	};

	// 用本地缓存的邀请文字数据重新解析
	private Runnable inviteTextTask=new Runnable()
	{
		@Override
		public void run()
		{
			// This task is only queued when the cached value is non-empty, so the empty default is
			// never sent.
			String textId=prefs.getString("invite_text","");
			ApiDispatcher.getInstance().textCached(responseListener,app.appConfig,textId);
		}
	};

	/**
	 * A Handler built without an explicit Looper binds to the thread that builds the activity, so
	 * these messages run on the UI thread even when posted from executor callbacks.
	 */
	private Handler uiHandler=new Handler()
	{
		@Override
		public void handleMessage(Message m)
		{
			switch(m.what)
			{
			case MSG_REFRESH:
				// This uses > 0 while onResume uses != 0, so a negative count shows the badge
				// there but hides it here.
				if(app.getAppState().getPartnerConfig().mNewPromotions>0)
				{
					promotionBadge.setText(""+app.getAppState().getPartnerConfig().mNewPromotions);
					promotionBadge.setVisibility(View.VISIBLE);
				}else{
					
					promotionBadge.setText(""+app.getAppState().getPartnerConfig().mNewPromotions);
					promotionBadge.setVisibility(View.GONE);
				}
				drIdText.setText(drId);
				break;
			// m.obj carries the invite text taken from the 432 reply.
			case MSG_SHARE_INVITE:
				Intent shareIntent=new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT,(String)m.obj);
				startActivity(Intent.createChooser(shareIntent,"分享邀请码"));
				break;
			case MSG_TOAST:
				toast=Toast.makeText(TabMore.this,(String)m.obj,Toast.LENGTH_LONG);
				toast.show();
				break;
			}
		}
	};
	private ResultCallback responseListener=new ResultCallback()
	{
		@Override
		public void onResult(ApiResult p1)
		{
			// A cancelled request leaves the dialog already dismissed, so the reply is dropped
			// before any state or UI change.
			if(requestCancelled)return;
			// The dismiss only runs while the activity is still alive, so a late reply does not
			// touch the dialog of a finished or destroyed screen.
			if(progressDialog!=null&&!isFinishing()&&progressDialog.isShowing()&&!isDestroyed())progressDialog.dismiss();
			switch(p1.resultCode)
			{
			case 424:		// 推广
				if(p1.resultType!=200)
					break;
				CEDJDataBox promotionBox=(CEDJDataBox)p1.payload;
				// The unseen count already stored locally is added to the server's count. For
				// example, 2 stored and 3 in the reply are saved as 5, until the promotion entry
				// is clicked and the count is zeroed.
				promotionBox.mPartnerConfig.mNewPromotions+=app.getAppState().getPartnerConfig().mNewPromotions;
				app.getAppState().serverOnlineTime=promotionBox.mPartnerConfig.mOnlineTime;
				app.getAppState().updateOnlineTime(TabMore.this);
				sendBroadcast(new Intent("driver_status_update_action"));//更新服务器在线时间
				// The merged config is saved before MSG_REFRESH is sent, so the handler reads the
				// new count from app state.
				app.getAppState().setPartnerConfig(TabMore.this,promotionBox.mPartnerConfig);
				drId=promotionBox.mPartnerConfig.driver_id;
				uiHandler.sendEmptyMessage(MSG_REFRESH);//UI更新放在主线程
				break;
			case 432:		// 邀请
				if(p1.resultType==200)
				{
					CEDJDataBox inviteBox=(CEDJDataBox)p1.payload;
					// A reply only counts as usable if the tip text object and the invite text
					// exist and the text is non-empty.
					if(inviteBox.mTipText!=null&&inviteBox.mTipText.mInviteText!=null&&!inviteBox.mTipText.mInviteText.equals(""))
					{
						// The whole JSON reply is cached, not just the text, so inviteTextTask can
						// have it parsed again later.
						prefs.edit().putString("invite_text",inviteBox.mJson).commit();
						uiHandler.obtainMessage(MSG_SHARE_INVITE,inviteBox.mTipText.mInviteText).sendToTarget();
					}else if(!prefs.getString("invite_text","").equals(""))
						app.appState.executor.execute(inviteTextTask);
					else
						uiHandler.obtainMessage(MSG_TOAST,"数据解析错误").sendToTarget();
				}else if(!prefs.getString("invite_text","").equals(""))
					app.appState.executor.execute(inviteTextTask);
				else
					uiHandler.obtainMessage(MSG_TOAST,p1.message).sendToTarget();
				break;
			}
		}
	};


	private void updateVolumeBars(int max)
	{
		// Strips whose index is below max are painted green and the rest are painted grey. With
		// max 4, strips 0 to 3 turn green.
		for(int i=0;i!=volumeBar.getChildCount();i++)
		{
			if(i<max)
				volumeBar.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.button_green));
			else
				volumeBar.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.widget_line_color));
		}
		// The pref is stored in system units, not in the 0..15 level; initAudio converts it back
		// with toLevel.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,toSystemVolume(volumeLevel),0);
		prefs.edit().putInt("default_volume",toSystemVolume(volumeLevel)).commit();
	}

	private int toSystemVolume(int level)
	{
		// Scales a 0..15 level to system units with rounding. With maxVolume 25, level 7 gives
		// 7/15*25 = 11.67, which rounds to 12.
		return(int)Math.round(level*1.0/15*maxVolume);
	}

	private int toLevel(int vol)
	{
		// This is the inverse of toSystemVolume. With maxVolume 25, volume 12 gives 15/25*12 =
		// 7.2, which rounds to 7, so the round trip keeps the level.
		return(int)Math.round(15*1.0/maxVolume*vol);
	}

	private void initViews()
	{
		bbsEntryView=(TextView)findViewById(R.id.more_bbs);
		bbsEntryView.setOnClickListener(clickListener);
		secondEntryView=(TextView)findViewById(R.id.more_second_entry);
		secondEntryView.setOnClickListener(clickListener);
		findViewById(R.id.more_shangjiaregiter).setOnClickListener(clickListener);
		findViewById(R.id.more_wechat).setOnClickListener(clickListener);
		cardText=(TextView)findViewById(R.id.more_card_index);
		findViewById(R.id.more_switch_card).setOnClickListener(clickListener);
		findViewById(R.id.more_push_check).setOnClickListener(clickListener);
		// The label is derived from the stored SIM index: index 0 gives 1%2+1 = "卡2", and index 1
		// gives 2%2+1 = "卡1". switchCard uses the same mapping.
		int card=ConfigPrefs.getWorkSimIndex(context)+1;
		card=(card)%2+1;
		cardText.setText("卡" +card);
		promotionLayout=(LinearLayout)findViewById(R.id.more_promotion);
		promotionLayout.setOnClickListener(clickListener);
		punishView=(TextView)findViewById(R.id.more_punish);
		punishView.setOnClickListener(clickListener);
		promotionBadge=(TextView)findViewById(R.id.red_dot_promotion);
		scoreView=(TextView)findViewById(R.id.more_score);
		scoreView.setOnClickListener(clickListener);
		incomeView=(TextView)findViewById(R.id.more_income);
		incomeView.setOnClickListener(clickListener);
		customerRegView=(TextView)findViewById(R.id.more_kehudengji);
		customerRegView.setOnClickListener(clickListener);
		invitePayView=(TextView)findViewById(R.id.more_invite_pay);
		invitePayView.setOnClickListener(clickListener);
		rechargeView=(TextView)findViewById(R.id.more_recharge);
		rechargeView.setOnClickListener(clickListener);
		inviteLayout=(LinearLayout)findViewById(R.id.more_invite);
		inviteLayout.setOnClickListener(clickListener);
		inviteCodeText=(TextView)findViewById(R.id.more_invite_code);
		inviteCodeText.setText(app.getAppState().partner.mInviteCode);
		familyNumberView=(TextView)findViewById(R.id.more_family_number);
		familyNumberView.setOnClickListener(clickListener);
		modifyPsdView=(TextView)findViewById(R.id.more_modify_password);
		modifyPsdView.setOnClickListener(clickListener);
		reportOrderView=(TextView)findViewById(R.id.more_report_order);
		reportOrderView.setOnClickListener(clickListener);
		findViewById(R.id.more_check_map).setOnClickListener(clickListener);
		nameText=(TextView)findViewById(R.id.main_name);
		nameText.setText(app.appState.partner.mName);
		updateLayout=(LinearLayout)findViewById(R.id.more_update);
		updateLayout.setOnClickListener(clickListener);
		findViewById(R.id.more_phone_service).setOnClickListener(clickListener);
		aboutView=(TextView)findViewById(R.id.more_about);
		aboutView.setOnClickListener(clickListener);
		logoutButton=(Button)findViewById(R.id.more_logout);
		logoutButton.setOnClickListener(clickListener);
		drIdText = (TextView) findViewById(R.id.more_drid_id);
		// Built once and reused. Cancelling it clears pushChecking, and PushTestReceiver dismisses
		// it when the test broadcast arrives.
		pushTestDialog=new AlertDialog.Builder(this).setTitle("提示")
			.setMessage("检测推送中，请稍候...")
			.setNeutralButton("取消", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface p1,int p2)
				{
					pushChecking=false;
				}
			}).create();
		// One dialog is shared by the invite and update entries. Cancelling it, by back press or
		// touch outside, sets requestCancelled.
		progressDialog=new ProgressDialog(this);
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface p1)
			{
				requestCancelled=true;
			}
		});
		volumeUpButton=(Button)findViewById(R.id.more_volume_up);
		volumeUpButton.setOnClickListener(clickListener);
		volumeDownButton=(Button)findViewById(R.id.more_volume_down);
		volumeDownButton.setOnClickListener(clickListener);
		volumeBar=(LinearLayout)findViewById(R.id.more_volume_bar);
		// Exactly 15 strips are added to match the 0..15 level range. Each strip is 2dp wide with
		// 1dp side margins, and heights grow by 1.5dp per strip.
		for(int i=0;i<15;i++)
		{
			View strip=new View(this);
			// The +0.5 rounds dp to pixels. At density 2, the width is (int)4.5 = 4 px, the first
			// strip is (int)3.5 = 3 px tall, and the last is (int)45.5 = 45 px tall.
			LinearLayout.LayoutParams ll=new LinearLayout.LayoutParams((int)(getResources().getDisplayMetrics().density*2.0f+0.5f),(int)((i+1)*1.5*getResources().getDisplayMetrics().density+0.5));
			ll.setMargins((int)(getResources().getDisplayMetrics().density+0.5f),0,(int)(getResources().getDisplayMetrics().density+0.5f),0);
			strip.setLayoutParams(ll);
			strip.setBackgroundColor(getResources().getColor(R.color.widget_line_color));
			volumeBar.addView(strip);
			
		}
		// This paints the initial state and also writes the saved volume back to STREAM_MUSIC when
		// the screen opens.
		updateVolumeBars(volumeLevel);
	}

	
	private void initAudio()
	{
		requestCancelled=false;
		app = (MainApp) getApplication();
		// These are the same "app_settings" preferences that the logout path edits.
		prefs=getSharedPreferences("app_settings",MODE_PRIVATE);
		audioManager=(AudioManager)getSystemService(AUDIO_SERVICE);
		soundPool=new SoundPool(10,AudioManager.STREAM_MUSIC,5);
		clickSoundId=soundPool.load(this,R.raw.shutter,0);
		maxVolume=audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// When no volume is saved, the default is maxVolume, which toLevel maps to level 15, so
		// every strip shows green.
		volumeLevel=toLevel(prefs.getInt("default_volume",maxVolume));
	}
	
	/**
	 * Confirming toggles the stored index with (index+1)%2, turning 0 into 1 and 1 into 0. The
	 * label is then recomputed as (index+1)%2+1, so a new index of 1 shows "卡1" and a new index of
	 * 0 shows "卡2".
	 */
	protected void switchCard()
	{
		new AlertDialog.Builder(this)
			.setTitle("提示")
			.setMessage("切换工作号？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener(){
			
				@Override
				public void onClick(DialogInterface p1, int p2){
					int card=ConfigPrefs.getWorkSimIndex(context)+1;
					card=(card)%2;//卡编号切换2卡循环
					ConfigPrefs.setWorkSimIndex(context,card);
					card=(card+1)%2+1;
					cardText.setText("卡" +card);
				}
			})
			.setNeutralButton("取消", null)
			.show();
	}
	
	protected void showComingSoon()
	{
		new AlertDialog.Builder(this)
			.setTitle("提示")
			.setMessage("敬请期待")
			.setPositiveButton("确定", new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface p1, int p2)
					{
						p1.dismiss();
					}
			})
			.setNeutralButton("取消", null)
			.show();
	}

	/**
	 * Passes the partner's stored mobile number, together with the protocol ProtocolHelper looks
	 * up for it, to ProtocolHelper's dialog.
	 */
	protected void callService()
	{
		String psn = app.appState.partner.mMobile;
		ProtocolHelper.showProtocolDialog(this,psn,ProtocolHelper.getProtocol(this,psn),null);
	}

	/**
	 * Handles the "push_test_c" broadcast registered in onCreate and reports the push-channel
	 * check as successful.
	 */
	class PushTestReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context p1,Intent p2)
		{
			// Skipped while the activity is finishing, so no dialog is built on a closing window.
			if(!isFinishing())
			{
				pushChecking=false;
				pushTestDialog.dismiss();
				new AlertDialog.Builder(TabMore.this)
					.setTitle("提示")
					.setMessage("推送通道畅通，可正常接单。")
					.setNeutralButton("确定", null)
					.create()
					.show();
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		// Back presses go to the parent activity that embeds this tab, not to this activity.
		getParent().onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		context=this;
		// context must be set and initAudio must run first, because initViews reads context, app,
		// prefs and volumeLevel.
		initAudio();
		initViews();
		IntentFilter iif=new IntentFilter();
		iif.addAction("push_test_c");
		pushTestReceiver=new PushTestReceiver();
		registerReceiver(pushTestReceiver,iif);
	}

	@Override
	public void onDestroy()
	{
		// This unregisters the receiver registered in onCreate; the two calls must stay paired.
		unregisterReceiver(pushTestReceiver);
		super.onDestroy();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The badge is first drawn from the stored count, then refreshed from the server through
		// promotionTask on every resume.
		if(app.getAppState().getPartnerConfig().mNewPromotions!=0)
		{
			promotionBadge.setText(""+app.getAppState().getPartnerConfig().mNewPromotions);
			promotionBadge.setVisibility(View.VISIBLE);
		}else{
			promotionBadge.setVisibility(View.GONE);
		}
		app.appState.executor.execute(promotionTask);
	}
}
