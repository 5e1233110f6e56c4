/*
 * Shows a driver's referral QR card. On creation it fills in the driver id, name and an income
 * figure taken from the intent, shows a notice dialog, and starts loading the avatar behind a
 * progress dialog that cannot be cancelled. loadAvatar either reuses the cached avatar or
 * downloads it on the app's executor. In both cases it posts message 101050 to the handler, which
 * builds a 500x500 QR code of the shared daijiaoUrl with the avatar or launcher icon as logo,
 * shows it, and ends the progress dialog. The save button captures the whole window as a PNG
 * through saveQrImage, and onDestroy recycles both bitmaps.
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
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetia.taxi.core.ApiDispatcher;
import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gallano.djdriver.R;
import com.gallano.djdriver.activity.Root;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.entity.ApiParams;
import com.gallano.djdriver.selfcheck.ViewStateHelper;
import com.gallano.djdriver.util.FormatUtil;
import com.gallano.djdriver.util.HttpUtils;
import com.gallano.djdriver.util.QrCodeUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DaiJiaoAct extends Root implements ResultCallback {
    private String tag = getClass().getSimpleName();
    /**
     * Shown in initViews and dismissed only in the 101050 branch of the handler, so the screen
     * stays blocked until the avatar step finishes.
     */
    public ProgressDialog progressDialog;
    private ProgressBar progressBar;
    private TextView saveButton;
    /**
     * Built on the main thread by the handler, written to storage by the doload_fan click, and
     * recycled in onDestroy.
     */
    private Bitmap qrBitmap;
    /**
     * Written by the executor thread in loadAvatar and read by the handler only after that thread
     * posts 101050.
     */
    private Bitmap avatarBitmap;
    private ImageView avatarView;
    private ImageView photoView;
    private ImageView qrView;
    private TextView nameView;
    private TextView driverIdView;
    private ImageView qrImageView;
    private TextView incomeView;
    private MainApp app;

    @Override
    public void onResult(ApiResult result) {
        // Only a result with resultCode 424 and resultType 200 is used; its payload is cast to
        // CEDJDataBox, and every other result is ignored.
        if (result.resultCode == 424
                && result.resultType == 200) {
            CEDJDataBox _box = (CEDJDataBox) result.payload;
            // Copies id, name and avatar URL into the shared app state, where the handler and
            // loadAvatar read them.
            app.getAppState().partnerConfig.driver_id = _box.mPartnerConfig.driver_id;
            app.getAppState().partner.mName=_box.mPartnerConfig.Name;
            app.appState.partner.mAvatar = _box.mPartnerConfig.avatar;
        }
    }

    /**
     * Asks ApiDispatcher for partner config with this activity as the callback, so the answer
     * arrives in onResult; the params come from the stored token and promotion version.
     */
    private Runnable requestRunnable = new Runnable() {

        @Override
        public void run() {
            ApiDispatcher
                    .getInstance()
                    .partnerConfig(
                            DaiJiaoAct.this,
                            DaiJiaoAct.this.app.appConfig,
                            ApiParams.buildPromotionParams(
                                    app.getAppState().partner.mToken,
                                    app.getAppState().getPartnerConfig().mPromotionVersion));
        }
    };
    /**
     * Built without a Looper argument, so it binds to the thread that constructs the activity, the
     * main thread. Messages posted from the executor therefore run where views may be touched.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    // Rereads driver id and name from app state and restarts the avatar chain,
                    // which ends in message 101050.
                    driverIdView.setText(app.getAppState().partnerConfig.driver_id);
                    nameView.setText(app.getAppState().partner.mName);
                    loadAvatar();
                    break;
                case 101050:
                    // 头像加载完成
                    if (!TextUtils.isEmpty(app.getAppState().daijiaoUrl)) {
                        if (avatarBitmap != null) {
                            qrView.setImageBitmap(avatarBitmap);
                            // 生成二维码。显示二维码
                            qrBitmap = QrCodeUtil.createQrCodeWithLogo(
                                    app.getAppState().daijiaoUrl, 500, 500,
                                    avatarBitmap);
                        } else {
                            // Reached when the download failed or returned null, so the launcher
                            // icon stands in as the QR logo.
                            qrBitmap = QrCodeUtil.createQrCodeWithLogo(
                                    app.getAppState().daijiaoUrl, 500, 500,
                                    BitmapFactory.decodeResource(
                                            getResources(),
                                            R.drawable.ic_launcher));
                        }
                    }
                    qrImageView.setImageBitmap(qrBitmap);
                    // Runs whether or not a code was built, so the dialog always closes once the
                    // avatar step reports back.
                    progressDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };


    private void initViews() {
        // Must come first, because the later lines read app.getAppState().
        app = (MainApp)getApplication();
        driverIdView = (TextView) findViewById(R.id.side_tv_driver_id);
        ViewStateHelper.showRetryButton(this,
                findViewById(R.id.act_root_layer), "代叫电子吊牌",
                3);
        progressDialog = new ProgressDialog(DaiJiaoAct.this);
        progressDialog.setMessage("请稍候...");
        progressDialog.setCancelable(false);
        progressBar = (ProgressBar) findViewById(R.id.side_pb_load);
        avatarView = (ImageView) findViewById(R.id.side_iv_avatar);
        saveButton = ((TextView) findViewById(R.id.act_img_share_button));
        saveButton.setText("保存");
        saveButton.setOnClickListener(clickListener);
        saveButton.setVisibility(View.VISIBLE);
        qrView = (ImageView) findViewById(R.id.qr_iv_avatar);
        nameView = (TextView) findViewById(R.id.qr_tv_name);
        driverIdView = (TextView) findViewById(R.id.side_tv_driver_id);

        progressBar = (ProgressBar) findViewById(R.id.side_pb_load);
        photoView = (ImageView) findViewById(R.id.iv_price_introduction);
        qrImageView = (ImageView) findViewById(R.id.side_iv_avatar);
        incomeView = (TextView) findViewById(R.id.tv_me_daijiao_my_income_9267);
        progressDialog.show();
        // The figure comes from the "daijiao_sh_income" extra and defaults to 0 when the extra is
        // absent.
        double _price = getIntent().getDoubleExtra("daijiao_sh_income", 0);
        String prices = "";
        // When FormatUtil.isWhole accepts the value, the int cast drops the fraction, so 5.0 is
        // shown as "5". Otherwise Double's own form is used, so 5.5 stays "5.5".
        if (FormatUtil.isWhole(_price)) {
            prices = (int) _price + "";
        } else {
            prices = _price + "";
        }
        // Html.fromHtml turns the b and tt tags into bold monospace styling around the amount.
        incomeView.setText(Html.fromHtml("扫码派单立返 <b><tt>" + prices + "</tt></b> 元到微信账户"));
        // The registration notice opens on every creation of the activity, on top of the progress
        // dialog.
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage(
                        "务必让代叫员【微信扫码关注公众号】以后，再点【派单返现】完成注册，方算推广成功！如代叫员之前已注册，推广无效。")
                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();

        driverIdView.setText(app.getAppState().partnerConfig.driver_id);
        nameView.setText(app.getAppState().partner.mName);
        // Starts the chain that ends in the QR code being drawn and the progress dialog closing.
        loadAvatar();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initViews, since every findViewById there depends on
        // it.
        setContentView(R.layout.act_driver_daijiao_qr);
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The image view is handed to QrCodeUtil.clearImage before the bitmaps it may show are
        // recycled.
        QrCodeUtil.clearImage(qrImageView);
        // The isRecycled check avoids recycling twice, and nulling the field drops the reference.
        if (qrBitmap != null && !qrBitmap.isRecycled()) {
            qrBitmap.recycle();
            qrBitmap = null;
        }
        if (avatarBitmap != null && !avatarBitmap.isRecycled()) {
            avatarBitmap.recycle();
            avatarBitmap = null;
        }
        System.gc();
    }

    public void loadAvatar() {
        // A cached avatar skips the network; message 101050 is posted straight away.
        if (avatarBitmap == null) {
            app.getAppState().executor.execute(new Runnable() {

                @Override
                public void run() {
                    try {
                        avatarBitmap = HttpUtils
                                .downloadBitmap(app.appState.partner.mAvatar);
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

    /**
     * 保存二维码
     *
     * @param bitmap
     */
    public void saveQrImage(Bitmap bitmap, String name) {
        // 先将android的默认文件位置拿到
        File dir = new File(Environment.getExternalStorageDirectory(),
                "DCIM/Camera");
        // mkdir creates only the Camera folder itself, not any missing parent folders.
        if (!dir.exists()) {
            dir.mkdir();
        }
        // 新建一个文件
        File file = new File(dir, name);
        // An earlier file with the same name is deleted, so each save replaces it.
        if (file.exists()) {
            file.delete();
        }
        try {
            // 开一个输出流指向这个文件
            FileOutputStream fos = new FileOutputStream(file);

            // bitmap是你要保存的图片文件
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            fos.flush();
            // 在关闭
            fos.close();
            // The success toast is reached only after the stream has been written and closed
            // without an exception.
            Toast.makeText(this, "二维码下载成功,请在相册中查看", Toast.LENGTH_LONG).show();
            // The media-scanner broadcast lets the gallery index the new file.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
            sendBroadcast(intent);
        } catch (FileNotFoundException e2) {
            e2.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.doload_fan:
                    // Saves the generated QR code alone, as opposed to the full-screen capture
                    // below.
                    saveQrImage(qrBitmap, "代叫助手二维码.png");
                    break;
                // Lays out the decor view at the display size, turns on its drawing cache, and
                // copies that cache into a new bitmap, so the saved image is the whole visible
                // card.
                case R.id.act_img_share_button:
                    try {
                        Bitmap _share_bitmap = null;
                        View view = getWindow().getDecorView();
                        WindowManager wm = getWindowManager();
                        Display mDisplay = wm.getDefaultDisplay();
                        int w = mDisplay.getWidth();
                        int h = mDisplay.getHeight();
                        view.layout(0, 0, w, h);
                        view.setDrawingCacheEnabled(true);
                        _share_bitmap = Bitmap.createBitmap(view
                                .getDrawingCache());
                        saveQrImage(_share_bitmap, "司机端代叫二维码.png");
                    } catch (Exception e) {
                        Toast.makeText(DaiJiaoAct.this, "保存失败,请退出应用重新保存",
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                // Opens the shared linkUrl with ACTION_VIEW, leaving the system to pick a handler.
                case R.id.iv_me_daijiao_qr_close_5daf:
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(app.getAppState().linkUrl);
                    intent.setData(content_url);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

}
