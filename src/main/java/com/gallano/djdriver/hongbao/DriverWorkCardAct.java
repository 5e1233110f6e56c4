/*
 * Shows a driver's electronic work badge, with name, driver id and avatar read from the shared app
 * state. loadAvatar downloads the avatar on the app's executor and posts message 101050. The
 * handler then shows the avatar and closes the progress dialog, which cannot be cancelled. The
 * save button captures the whole window and writes it through FileUtil.saveBitmap. A dialog path
 * reads a work number and runs the partnerConfig request on a new thread. onResult stores the
 * returned driver data in app state and sends message 10 to refresh the labels and reload the
 * avatar. onDestroy recycles the bitmaps.
 */
package com.gallano.djdriver.hongbao;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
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
import com.gallano.djdriver.util.FileUtil;
import com.gallano.djdriver.util.HttpUtils;
import com.gallano.djdriver.util.QrCodeUtil;

public class DriverWorkCardAct extends Root implements ResultCallback {
    private String tag = getClass().getSimpleName();
    public ProgressDialog progressDialog;
    private ProgressBar progressBar;
    private TextView saveButton;
    private Bitmap cardBitmap;
    private Bitmap avatarBitmap;
    private ImageView avatarView;
    private ImageView photoView;
    private TextView nameView;
    private TextView driverIdView;
    /**
     * Set from the dialog input on the main thread and read by requestRunnable on the thread
     * started right after.
     */
    private String workNo;
    private MainApp app;


    @Override
    public void onResult(ApiResult result) {
        // Only a result with resultCode 424 and resultType 200 is used, and its payload is cast to
        // CEDJDataBox.
        if (result.resultCode == 424
                && result.resultType == 200) {
            CEDJDataBox _box = (CEDJDataBox) result.payload;
            app.getAppState().partnerConfig.driver_id = _box.mPartnerConfig.driver_id;
            app.getAppState().partner.mName=_box.mPartnerConfig.Name;
            app.appState.partner.mAvatar = _box.mPartnerConfig.avatar;
            // Unlike the referral card screen, this screen also stores the mobile number.
            app.getAppState().partner.mMobile=_box.mPartnerConfig.mobile;
            // The label refresh goes through handler message 10 instead of touching views directly
            // in the callback.
            handler.sendEmptyMessage(10);
        }
    }

    /**
     * Requests partner config for the entered workNo with the stored token; the answer comes back
     * through onResult.
     */
    private Runnable requestRunnable = new Runnable() {

        @Override
        public void run() {
            ApiDispatcher
                    .getInstance()
                    .partnerConfig(DriverWorkCardAct.this,
                            DriverWorkCardAct.this.app.appConfig,
                            ApiParams.buildUserNoParams(app.getAppState().partner.mToken, workNo));
        }
    };
    /**
     * Bound to the main thread's looper at construction, so both messages update views on the UI
     * thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    driverIdView.setText("工号: " + app.getAppState().partnerConfig.driver_id);
                    driverIdView.setText(app.getAppState().partnerConfig.driver_id);
                    nameView.setText(app.getAppState().partner.mName);
                    loadAvatar();
                    break;
                // avatarBitmap is null after a failed download, which clears the image view.
                case 101050:
                    avatarView.setImageBitmap(avatarBitmap);
                    // The only place the progress dialog is dismissed.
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
        saveButton = ((TextView) findViewById(R.id.act_img_share_button));
        saveButton.setText("保存");
        saveButton.setVisibility(View.VISIBLE);
        nameView = (TextView) findViewById(R.id.qr_tv_name);
        driverIdView = (TextView) findViewById(R.id.side_tv_driver_id);
        ViewStateHelper.showRetryButton(this,
                findViewById(R.id.act_root_layer), "电子工牌",
                3);
        progressDialog = new ProgressDialog(DriverWorkCardAct.this);
        progressDialog.setMessage("请稍候...");
        progressDialog.setCancelable(false);
        progressBar = (ProgressBar) findViewById(R.id.side_pb_load);
        photoView = (ImageView) findViewById(R.id.iv_price_introduction);
        avatarView = (ImageView) findViewById(R.id.ewm_img);

        // Stays up until loadAvatar's worker posts 101050.
        progressDialog.show();
        driverIdView.setText(app.getAppState().partnerConfig.driver_id);
        nameView.setText(app.getAppState().partner.mName);
        loadAvatar();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_driver_work_card);
        // initViews must run before bindListeners, because it assigns saveButton, which
        // bindListeners dereferences.
        initViews();
        bindListeners();
    }

    private void bindListeners() {
        // Only the save button is wired to clickListener here.
        saveButton.setOnClickListener(clickListener);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The avatar view is handed to QrCodeUtil.clearImage before the bitmaps are recycled.
        QrCodeUtil.clearImage(avatarView);
        // The isRecycled check avoids recycling twice, and nulling the field drops the reference.
        if (cardBitmap != null && !cardBitmap.isRecycled()) {
            cardBitmap.recycle();
            cardBitmap = null;
        }
        if (avatarBitmap != null && !avatarBitmap.isRecycled()) {
            avatarBitmap.recycle();
            avatarBitmap = null;
        }
        System.gc();
    }

    public void loadAvatar() {
        // Unlike the referral card screen, this downloads on every call, even when avatarBitmap is
        // already set, and replaces the old reference.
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
    }


    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.act_img_share_button:
                    // The action is chosen by the button's text; initViews sets it to "保存", which
                    // selects the capture branch.
                    String content = ((TextView) v).getText().toString();
                    if (content.equals("保存")) {
                        try {
                            Bitmap _share_bitmap = null;
                            View view = getWindow().getDecorView();
                            WindowManager wm = getWindowManager();
                            Display mDisplay = wm.getDefaultDisplay();
                            int w = mDisplay.getWidth();
                            int h = mDisplay.getHeight();
                            // Lays out the decor view at the display size and reads its drawing
                            // cache, so the saved badge is the whole visible screen.
                            view.layout(0, 0, w, h);
                            view.setDrawingCacheEnabled(true);
                            _share_bitmap = Bitmap.createBitmap(view
                                    .getDrawingCache());
                            FileUtil.saveBitmap(_share_bitmap, "司机工牌.png",
                                    DriverWorkCardAct.this);
                        } catch (Exception e) {
                            Toast.makeText(DriverWorkCardAct.this,
                                    "保存失败,请退出应用重新保存", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // The typed work number is read only when the positive button is pressed.
                        final EditText input = new EditText(DriverWorkCardAct.this);
                        new AlertDialog.Builder(DriverWorkCardAct.this)
                                .setTitle("请输入工号")
                                .setIcon(android.R.drawable.sym_def_app_icon)
                                .setView(input)
                                .setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                workNo = input.getText()
                                                        .toString();
                                                // Empty input shows a toast and sends no request.
                                                if (!TextUtils
                                                        .isEmpty(workNo)) {
                                                    new Thread(requestRunnable)
                                                            .start();
                                                } else {
                                                    Toast.makeText(getApplicationContext(), "工号不能为空", Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        }).show();
                        new Thread(requestRunnable).start();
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
