/*
 * Shows an order QR code that is fetched from the server, built with the driver's avatar or the
 * bundled logo as its centre image, and rebuilt on a timer. orderTask sends the xdm request: with
 * source "duantu" when the "duantu" extra is set, and with the token alone otherwise. onResult
 * turns a 505 success into qrContent and calls loadQrBitmap, which posts message 101050 so the
 * handler draws the code. A Timer posts message 1 every ten minutes to repeat the fetch. onDestroy
 * cancels the timer, queues a help call, clears scanOrderFlag and recycles the bitmaps.
 */
package com.gallano.djdriver.hongbao;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetia.taxi.core.ApiDispatcher;
import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gartetia.taxi.core.ResultCallback;
import com.gallano.djdriver.R;
import com.gallano.djdriver.activity.Root;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.cui.PriceSwitchActivity;
import com.gallano.djdriver.entity.ApiParams;
import com.gallano.djdriver.selfcheck.ViewStateHelper;
import com.gallano.djdriver.util.HttpUtils;
import com.gallano.djdriver.util.QrCodeUtil;
import com.gallano.djdriver.util.TimeUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class OrderXDMAct extends Root implements ResultCallback {
	public ProgressDialog loadingDialog;
	private TextView btnPrice, noticeText;
	private ProgressBar pb;
	private ImageView qr, tmp_avatar;
	/**
	 * avatar_bitmap is downloaded once and reused by every later rebuild. qr_bitmap is replaced on
	 * each rebuild.
	 */
	private Bitmap qr_bitmap, avatar_bitmap;
	private String tag = getClass().getSimpleName(), qrContent, driverId;
	private MainApp mainApp;
	/**
	 * Set from the "duantu" extra. It picks the nav title, the request parameters and the extras
	 * passed to the price screen.
	 */
	public boolean isDuantu;
	/**
	 * Created with the activity and cancelled in onDestroy; its tasks run on the Timer's own
	 * background thread.
	 */
	private Timer timer = new Timer();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.onecode_xdm);
		initViews();
		// Queued only after initViews, because onResult needs mainApp and dismisses loadingDialog,
		// and both are set there.
		mainApp.appState.executor.execute(orderTask);
	}

	private void initViews() {
		mainApp = (MainApp) getApplication();
		isDuantu = getIntent().getBooleanExtra("duantu", false);
		if (isDuantu) {
			ViewStateHelper.showRetryButton(this, findViewById(R.id.navButton), "一品代驾", 3);
		} else {
			ViewStateHelper.showRetryButton(this, findViewById(R.id.navButton), "扫码开单", 3);
		}
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage("请稍候...");
		loadingDialog.setCancelable(false);
		loadingDialog.show();
		pb = (ProgressBar) findViewById(R.id.pb);
		tmp_avatar = (ImageView) findViewById(R.id.tmp_avatar);
		qr = (ImageView) findViewById(R.id.ewm);
		// Refresh the order code every 10 minutes
		timer.schedule(refreshTask, 10 * 60 * 1000, 10 * 60 * 1000);
		noticeText = (TextView) findViewById(R.id.noticeText);
		noticeText.setText("首次为客户开单奖励" + mainApp.getAppState().firstOrderPoints + "个积点。");
		startFadeOut();
		btnPrice = (TextView) findViewById(R.id.btnPrice);
		btnPrice.setText("价格表");
		btnPrice.setVisibility(View.VISIBLE);
		btnPrice.setOnClickListener(priceClickListener);
	}

	/**
	 * This runs on the Timer thread, so it only posts message 1 and leaves the dialog and the
	 * request to the handler. The first run comes 600000 ms after initViews, then every 600000 ms.
	 */
	private TimerTask refreshTask = new TimerTask() {
		@Override
		public void run() {
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}
	};
	/**
	 * Both branches open PriceSwitchActivity with orderType 1. Duantu mode adds map_to_price
	 * "duantu"; otherwise sub_create_from is "saoma".
	 */
	private View.OnClickListener priceClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnPrice:
				if (isDuantu) {
					Intent intent = new Intent(OrderXDMAct.this, PriceSwitchActivity.class);
					intent.putExtra("orderType", 1);
					intent.putExtra("map_to_price", "duantu");
					startActivity(intent);
				} else {
					Intent intent = new Intent(OrderXDMAct.this, PriceSwitchActivity.class);
					intent.putExtra("orderType", 1);
					intent.putExtra("sub_create_from", "saoma");
					startActivity(intent);
				}
				break;
			}
		}
	};

	/**
	 * Sends the help parameters with (null, "1") and no callback. Only onDestroy calls it.
	 */
	private void requestRefresh() {
		ApiDispatcher.getInstance().reportLocation(null, mainApp.appConfig, ApiParams.buildHelpParams(mainApp.getAppState().partner.mToken, null, "1"));
	}

	@Override
	public void onResult(final ApiResult result) {
		// A failed 424 result shows the server's message as a toast; runOnUiThread moves it to the
		// main thread.
		if (result.resultCode == 424) {
			if (result.resultType == 200) {
				driverId = ((CEDJDataBox) result.payload).mPartnerConfig.driver_id;
				handler.sendEmptyMessage(10);
			} else {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(OrderXDMAct.this, result.message, Toast.LENGTH_LONG).show();

					}
				});
			}
		} else if (result.resultCode == 505) {
			// On the main thread, and only if the screen is not closing: the dialog is closed
			// before the code is built. Because of that, handler case 101050 checks isShowing
			// before it dismisses again.
			if (result.resultType == 200) {

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (!isFinishing()) {
							loadingDialog.dismiss();

							qrContent = (String) result.payload;
							// An empty or null payload gets a toast and no rebuild, so the code
							// from before stays on screen.
							if (TextUtils.isEmpty(qrContent)) {
								Toast.makeText(OrderXDMAct.this, "未获取到二维码", Toast.LENGTH_LONG).show();
							} else {
								loadQrBitmap();
							}
						}
					}
				});
			} else {
				if (!isFinishing()) {
					loadingDialog.dismiss();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							new AlertDialog.Builder(OrderXDMAct.this).setTitle("提示").setMessage(result.message).setPositiveButton("刷新", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									loadingDialog.show();
									mainApp.appState.executor.execute(orderTask);
								}
							}).setNeutralButton("取消", null).show();
						}
					});
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Queued after super.onDestroy; it runs on the shared executor, not on this screen's
		// thread.
		mainApp.appState.executor.execute(() -> requestRefresh());
		mainApp.getAppState().scanOrderFlag = false;
		if (null != timer)
			timer.cancel();
		QrCodeUtil.clearImage(qr);
		if (null != qr_bitmap && !qr_bitmap.isRecycled()) {
			qr_bitmap.recycle();
			qr_bitmap = null;
		}

		if (null != avatar_bitmap && !avatar_bitmap.isRecycled()) {
			avatar_bitmap.recycle();
			avatar_bitmap = null;
		}
		System.gc();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Cleared on every return to the front, and again in onDestroy.
		mainApp.getAppState().scanOrderFlag = false;
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack:
				Intent browserIntent = new Intent();
				browserIntent.setAction(Intent.ACTION_VIEW);
				browserIntent.setData(Uri.parse(mainApp.getAppState().webUrl));
				startActivity(browserIntent);
				break;
			case R.id.btnPrice:
				saveBitmap(qr_bitmap, "司机端二维码.png");
				break;
			}
		}
	};

	/**
	 * Created on the main thread with the activity. Message 1 from the timer and message 101050
	 * from loadQrBitmap both end up here.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				loadingDialog.show();
				mainApp.appState.executor.execute(orderTask);
				break;
			case 101050:
				TextView tip = (TextView) findViewById(R.id.protect_tip);
				// The end time is recomputed on each build, so every refresh moves it forward. For
				// example, with helpTimeoutMins 20, a build at 10:00 shows 10:20 and a rebuild at
				// 10:10 shows 10:30.
				tip.setText("截止到" + TimeUtil.formatHourMinute(System.currentTimeMillis() + mainApp.getAppState().helpTimeoutMins * 60 * 1000) + "为报单保护时间，平台暂时不会为您线上派单。离开当前页面平台会正常派单。");
				if (null != avatar_bitmap) {
					qr_bitmap = QrCodeUtil.createQrCodeWithLogo(qrContent, 500, 500, avatar_bitmap);
				} else {
					qr_bitmap = QrCodeUtil.createQrCodeWithLogo(qrContent, 500, 500, BitmapFactory.decodeResource(getResources(), R.drawable.logo));
				}
				// This checks whether createQrCodeWithLogo returned null; if it did, the user sees
				// a toast and the old image stays.
				if (null != qr_bitmap) {
					qr.setImageBitmap(qr_bitmap);
				} else {
					Toast.makeText(OrderXDMAct.this, "二维码生成异常", Toast.LENGTH_LONG).show();
				}
				if (loadingDialog.isShowing())
					loadingDialog.dismiss();
				break;
			}
		}
	};

	private Runnable orderTask = new Runnable() {

		@Override
		public void run() {
			// Duantu mode sends the token with source "duantu"; any other mode sends only the
			// token.
			ApiDispatcher.getInstance().xdm(OrderXDMAct.this, mainApp.appConfig, isDuantu ? ApiParams.buildSourceParams(mainApp.getAppState().partner.mToken, "duantu") : ApiParams.buildUidOnlyMap(mainApp.getAppState().partner.mToken));
		}
	};

	/**
	 * Once an avatar has been downloaded, refreshes skip the network and post 101050 at once. A
	 * null result leaves avatar_bitmap null, so the next refresh tries the download again.
	 */
	public void loadQrBitmap() {
		if (avatar_bitmap == null) {
			mainApp.getAppState().executor.execute(new Runnable() {
				@Override
				public void run() {
					try {
						avatar_bitmap = HttpUtils.downloadBitmap(mainApp.appState.partner.mAvatar);
						if (avatar_bitmap == null) {
							handler.sendEmptyMessage(101050);
						} else {
							handler.sendEmptyMessage(101050);
						}
					} catch (Exception e) {
						// The failure toast is moved to the main thread, and the code is still
						// built with the bundled logo.
						runOnUiThread(() -> showBitmapError(e));
						handler.sendEmptyMessage(101050);
					}
				}
			});
		} else {
			handler.sendEmptyMessage(101050);
		}
	}

	private void showBitmapError(Exception e) {
		Toast.makeText(OrderXDMAct.this, "获取二维码Bitmap异常" + e.getMessage(), Toast.LENGTH_LONG).show();
	}

	/**
	 * Writes a PNG at quality 100 into DCIM/Camera under external storage, replacing any file of
	 * the same name, then broadcasts a media scan so the image shows in the gallery. mkdir creates
	 * only the last folder. On an IO error the stack trace is printed and no toast appears.
	 */
	public void saveBitmap(Bitmap bm, String picName) {
		// 创建文件路径
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		if (!file.exists()) {
			file.mkdir();
		}
		// 创建图片对象
		File f = new File(file, picName);
		if (f.exists()) {
			f.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(f);
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
			Toast.makeText(OrderXDMAct.this, "下单码下载成功,请在相册中查看", Toast.LENGTH_LONG).show();
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri uri = Uri.fromFile(f);
			intent.setData(uri);
			sendBroadcast(intent);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fades the notice from opaque to transparent over 5000 ms. The end listener sets it
	 * invisible; without that, the view would become fully visible again once the animation
	 * finished.
	 */
	public void startFadeOut() {
		AlphaAnimation aa = new AlphaAnimation(1, 0);
		aa.setDuration(5 * 1000);
		noticeText.setAnimation(aa);
		aa.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				noticeText.setVisibility(View.INVISIBLE);
			}
		});
	}
}
