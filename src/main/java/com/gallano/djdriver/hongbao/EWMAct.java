/*
 * Shows the driver's QR code screen in one of two modes, chosen by the "shareType" intent extra,
 * and encodes the "invite_link" extra into a 500 by 500 code. On creation it queues background
 * work on the app's shared executor: a help call (non-share mode only), a partnerConfig call that
 * answers through onResult, and an avatar download. Background results reach the views only
 * through the handler. Message 10 rewrites the id label, and message 101050 builds the code and
 * closes the loading dialog. onDestroy queues the paired release call in non-share mode and
 * recycles both bitmaps.
 */
package com.gallano.djdriver.hongbao;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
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
import com.gallano.djdriver.entity.ApiParams;
import com.gallano.djdriver.selfcheck.ViewStateHelper;
import com.gallano.djdriver.util.FileUtil;
import com.gallano.djdriver.util.HttpUtils;
import com.gallano.djdriver.util.QrCodeUtil;
import com.gallano.djdriver.util.TimeUtil;

/**
 * onResult only stores the id and posts to the handler, so views are changed on the thread that
 * created the handler.
 */
public class EWMAct extends Root implements ResultCallback {
	public ProgressDialog loadingDialog;
	private TextView nameTxt, driverIdText, tipText, saveButton;
	private ProgressBar pb;
	private ImageView qr, avatar, tmp_avatar;
	private Bitmap qr_bitmap, avatar_bitmap;
	private MainApp mainApp;
	private String tag = getClass().getSimpleName(), invite_link, driver_id;
	/**
	 * Read once from the "shareType" extra in initViews. It decides whether the help and release
	 * calls are sent and whether the code gets a centre image.
	 */
	private boolean isShare;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_ewm);
		initViews();
		bindListeners();
	}

	private void bindListeners() {
		saveButton.setOnClickListener(clickListener);
	}

	private void initViews() {
		mainApp = (MainApp) getApplication();
		tipText = (TextView) findViewById(R.id.tip0);
		// Both extras are read before any work is queued, because handler case 101050 reads
		// invite_link and isShare.
		isShare = getIntent().getBooleanExtra("shareType", false);
		invite_link = getIntent().getStringExtra("invite_link");
		// Non-share mode only. onDestroy queues the matching releaseQrCode under the same
		// condition.
		if (!isShare)
			mainApp.appState.executor.execute(() -> requestQrCode());
		mainApp.appState.executor.execute(requestTask);

		saveButton = (TextView) findViewById(R.id.btnPrice);
		saveButton.setText("保存");
		saveButton.setVisibility(View.VISIBLE);
		avatar = (ImageView) findViewById(R.id.avatar);
		nameTxt = (TextView) findViewById(R.id.name);
		driverIdText = (TextView) findViewById(R.id.driverId);
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage("请稍候...");
		// The user cannot dismiss this dialog, so it stays up until handler case 101050 runs.
		// loadQrBitmap posts that message after a download, after a download exception, or at once
		// when the avatar is already held.
		loadingDialog.setCancelable(false);
		pb = (ProgressBar) findViewById(R.id.pb);
		tmp_avatar = (ImageView) findViewById(R.id.tmp_avatar);
		qr = (ImageView) findViewById(R.id.ewm);
		loadingDialog.show();
		// The label starts from the cached partner config. Handler case 10 later replaces it with
		// "工号: " plus the id from onResult.
		driverIdText.setText(mainApp.getAppState().partnerConfig.driver_id);
		nameTxt.setText(mainApp.getAppState().partner.mName);
		loadQrBitmap();
		if (isShare) {
			tipText.setText("扫码加入微代驾，时间自由订单多，开豪车赚大钱！");
			ViewStateHelper.showRetryButton(this, findViewById(R.id.navButton), "推荐司机入职", 3);
		} else {
			tipText.setText(Html.fromHtml(mainApp.getAppState().hongbaoTitle));
			ViewStateHelper.showRetryButton(this, findViewById(R.id.navButton), "红包电子吊牌", 3);
			TextView tipText1 = (TextView) findViewById(R.id.tip1);
			// The end of the protection window is now plus helpTimeoutMins in milliseconds; for
			// example, 15 minutes adds 15 * 60 * 1000 = 900000 ms. The time is computed once, when
			// the screen opens.
			tipText1.setText("截止到" + TimeUtil.formatHourMinute(System.currentTimeMillis() + mainApp.getAppState().helpTimeoutMins * 60 * 1000) + "为报单保护时间，平台暂时不会为您线上派单。离开当前页面平台会正常派单。");
			tipText1.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Passes null as the callback, so this screen gets no reply. releaseQrCode sends the reverse
	 * argument pair (null, "1") instead of ("2", null).
	 */
	private void requestQrCode() {
		ApiDispatcher.getInstance().reportLocation(null, mainApp.appConfig, ApiParams.buildHelpParams(mainApp.getAppState().partner.mToken, "2", null));
	}

	private void releaseQrCode() {
		ApiDispatcher.getInstance().reportLocation(null, mainApp.appConfig, ApiParams.buildHelpParams(mainApp.getAppState().partner.mToken, null, "1"));
	}

	/**
	 * Sends the cached promotion version with the token; this activity is the callback, so the
	 * reply arrives in onResult.
	 */
	private Runnable requestTask = new Runnable() {
		@Override
		public void run() {
			ApiDispatcher.getInstance().partnerConfig(EWMAct.this, mainApp.appConfig, ApiParams.buildPromotionParams(mainApp.getAppState().partner.mToken, mainApp.getAppState().getPartnerConfig().mPromotionVersion));
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (!isShare)
			mainApp.appState.executor.execute(() -> releaseQrCode());
		QrCodeUtil.clearImage(qr);
		// Each bitmap is checked for null and for being recycled already, since a failed download
		// leaves avatar_bitmap null.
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
			// Lays the window's root view out to the full display size and reads its drawing
			// cache. The saved picture is therefore the whole screen: code, avatar, name and id.
			case R.id.btnPrice:
				try {
					// Capture the whole window and save it as an image
					View view = getWindow().getDecorView();
					Display display = getWindowManager().getDefaultDisplay();
					view.layout(0, 0, display.getWidth(), display.getHeight());

					view.setDrawingCacheEnabled(true);

					FileUtil.saveBitmapToAlbum(Bitmap.createBitmap(view.getDrawingCache()), "司机端二维码.png", EWMAct.this);
				} catch (Exception e) {
					Toast.makeText(EWMAct.this, "保存失败,请退出应用重新保存", Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	};

	@Override
	public void onResult(ApiResult result) {
		// Only code 424 with type 200 is acted on; any other result is ignored and the cached id
		// stays shown.
		if (result.resultCode == 424 && result.resultType == 200) {
			driver_id = ((CEDJDataBox) result.payload).mPartnerConfig.driver_id;
			handler.sendEmptyMessage(10);
		}
	}

	/**
	 * Built with the activity on the main thread, so its messages are handled there, where views
	 * may be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				driverIdText.setText("工号: " + driver_id);
				break;
			case 101050:
				// With an empty invite_link no code is built, and qr_bitmap keeps its previous
				// value (null the first time). The dialog is still dismissed.
				if (!TextUtils.isEmpty(invite_link)) {
					// A downloaded avatar is shown in the avatar view and, in non-share mode, also
					// becomes the code's centre image. Without one, non-share mode uses the
					// bundled logo; share mode always gets a plain code.
					if (null != avatar_bitmap) {
						avatar.setImageBitmap(avatar_bitmap);
						if (isShare) {
							qr_bitmap = QrCodeUtil.createQrCode(invite_link, 500, 500);
						} else
							qr_bitmap = QrCodeUtil.createQrCodeWithLogo(invite_link, 500, 500, avatar_bitmap);
					} else {
						if (isShare)
							qr_bitmap = QrCodeUtil.createQrCode(invite_link, 500, 500);
						else
							qr_bitmap = QrCodeUtil.createQrCodeWithLogo(invite_link, 500, 500, BitmapFactory.decodeResource(getResources(), R.drawable.logo));
					}

				}
				qr.setImageBitmap(qr_bitmap);
				loadingDialog.dismiss();
				break;
			}
		}
	};

	/**
	 * Downloads the avatar on the executor only while none is held. The worker thread writes
	 * avatar_bitmap and then posts 101050, so the handler reads it afterwards.
	 */
	public void loadQrBitmap() {
		if (avatar_bitmap == null) {
			mainApp.getAppState().executor.execute(new Runnable() {
				@Override
				public void run() {
					try {
						avatar_bitmap = HttpUtils.downloadBitmap(mainApp.appState.partner.mAvatar);
						handler.sendEmptyMessage(101050);
					} catch (Exception e) {
						handler.sendEmptyMessage(101050);
					}
				}
			});
		} else {
			handler.sendEmptyMessage(101050);
		}
	}
}
