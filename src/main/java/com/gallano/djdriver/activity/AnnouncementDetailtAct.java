/*
 * Shows one announcement, fetched by the id from the launching intent, and lets the driver mark it
 * as read. onCreate sets the app-wide mustReadAnnouncement flag, builds the views and hands
 * loadDetailTask to the app executor. onResult is the callback for both API requests and tells
 * them apart by resultCode: on 517 it fills the title, time and WebView, and on any other code it
 * treats the reply as the read submission. An unread announcement starts a 15-second countdown
 * before the read button can be pressed, and pressing it clears the flag and runs submitReadTask.
 * While the flag is set and the button lacks the already-read label, back navigation is blocked
 * with a hint dialog.
 */
package com.gallano.djdriver.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetia.taxi.core.ApiDispatcher;
import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.djentity.MessageInfo;
import com.gallano.djdriver.R;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.entity.ApiParams;
import com.gallano.djdriver.selfcheck.ViewStateHelper;

public class AnnouncementDetailtAct extends Root implements ResultCallback,
        View.OnClickListener {

    private TextView titleView;
    private TextView timeView;
    private WebView contentView;
    private LinearLayout contentLayout;
    private Button closeButton;
    private Button readButton;
    private String announcementId;
    /**
     * Read from the toStation intent extra, which defaults to 0. After a successful read
     * submission the screen finishes with no result when this is 1, and with RESULT_OK otherwise.
     */
    public int toStation;
    private ProgressDialog progressDialog;
    private MainApp app;
    private Context context;

    /**
     * Marks the announcement read through noticeList, with this activity as the callback and page
     * 1, flag 0 and the announcement id as parameters. It reads announcementId and the partner
     * token when it runs on the executor, so onCreate must set them before the task is queued.
     */
    private Runnable submitReadTask = new Runnable() {
        @Override
        public void run() {
            ApiDispatcher.getInstance().noticeList(
                    AnnouncementDetailtAct.this,
                    app.appConfig,
                    ApiParams.buildMessageParams(app.getAppState().partner.mToken,
                            1, 0, announcementId));
        }
    };

    /**
     * Fetches the detail for announcementId. Its reply reaches onResult, which handles resultCode
     * 517 as the detail branch.
     */
    private Runnable loadDetailTask = new Runnable() {
        @Override
        public void run() {
            ApiDispatcher.getInstance().notice(
                    AnnouncementDetailtAct.this,
                    app.appConfig,
                    ApiParams.buildUidIdParams(app.getAppState().partner.mToken,
                            announcementId));
        }
    };

    private CountDownTimer readCountDown = null;

    private ResultCallback submitCallback = new ResultCallback() {
        @Override
        public void onResult(ApiResult result) {
            if (result.resultType == 200) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setResult(Activity.RESULT_OK);
                        finish();
                        Toast.makeText(context, result.message,
                                Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, result.message,
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    };

    private void initViews() {
        ViewStateHelper.showRetryButton(AnnouncementDetailtAct.this,
                findViewById(R.id.title_layout), "公告详情", 3);
        ((ImageView) findViewById(R.id.detail_back))
                .setOnClickListener(AnnouncementDetailtAct.this);

        // The dialog is shown at once because onCreate queues loadDetailTask right after
        // initViews. The reply branches in onResult dismiss it.
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(true);
        progressDialog.setMessage("请稍候");
        progressDialog.show();

        titleView = (TextView) findViewById(R.id.title);
        contentView = (WebView) findViewById(R.id.content);
        WebSettings setting = contentView.getSettings();
        setting.setDefaultTextEncodingName("UTF -8");
        contentLayout = (LinearLayout) findViewById(R.id.detail_layout);
        closeButton = (Button) findViewById(R.id.btn_close);
        closeButton.setOnClickListener(this);
        readButton = (Button) findViewById(R.id.btn_read);
        readButton.setOnClickListener(this);
        timeView = (TextView) findViewById(R.id.time);
    }

    private void startReadCountDown() {
        // Cancelling any earlier timer first keeps two countdowns from writing to the button at
        // the same time.
        if (readCountDown != null) {
            readCountDown.cancel();
            readCountDown = null;
        }
        // Counts 15 s in 1 s steps. onTick keeps the button unclickable and shows the whole
        // seconds left by integer division, so 14,950 ms shows 14. onFinish restores the plain
        // label and makes the button clickable.
        readCountDown = new CountDownTimer(15 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                readButton.setClickable(false);
                readButton.setText("我已阅读   " + millisUntilFinished / 1000 + " 秒");
            }

            @Override
            public void onFinish() {
                readButton.setClickable(true);
                readButton.setText("我已阅读");
            }
        };
        readCountDown.start();
    }

    private void showReadHintDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示").setMessage("请点击【我已阅读】，返回上一页面。")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    @Override
    public void onResult(ApiResult result) {
        // resultCode 517 is handled as the detail reply, and every other code falls to the
        // read-submission branch.
        if (result.resultCode == 517) {
            if (result.resultType == 200) {
                final MessageInfo info = (MessageInfo) result.payload;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null payload leaves the screen unchanged, and the progress dialog also
                        // stays up.
                        if (info != null) {
                            // Dismissal is skipped once the activity is finishing or destroyed, so
                            // the dialog is not touched while its window is being torn down.
                            if (progressDialog != null
                                    && !AnnouncementDetailtAct.this
                                    .isFinishing()) {
                                if (progressDialog.isShowing()
                                        && !isDestroyed()) {
                                    progressDialog.dismiss();
                                }
                            }

                            // An isRead value of "1" counts as already read: the button gets the
                            // label that onBackPressed and onClick compare against, a gray
                            // background and no clickability. Any other value, including empty or
                            // null, starts the countdown instead.
                            if (!TextUtils.isEmpty(info.isRead)
                                    && info.isRead.equals("1")) {
                                readButton.setText("您已阅读");
                                readButton.setBackgroundResource(R.drawable.driver_dark_gray_btn_bg);
                                readButton.setClickable(false);
                            } else {
                                readButton.setClickable(true);
                                startReadCountDown();
                            }

                            // The charset is given in the MIME type so the WebView decodes the
                            // HTML content as UTF-8.
                            contentView.loadData(info.content,
                                    "text/html; charset=UTF-8", null);// 乱码调解
                            titleView.setText(info.title);
                            timeView.setText(info.createTime);
                        }
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null
                                && !AnnouncementDetailtAct.this.isFinishing()) {
                            if (progressDialog.isShowing() && !isDestroyed()) {
                                progressDialog.dismiss();
                            }
                        }
                        Toast.makeText(context, result.message,
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } else {
            if (result.resultType == 200) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null
                                && !AnnouncementDetailtAct.this.isFinishing()) {
                            if (progressDialog.isShowing() && !isDestroyed()) {
                                progressDialog.dismiss();
                            }
                        }
                        // toStation 1 closes with no result. Otherwise RESULT_OK goes back, and
                        // the announcement list reacts to it by reloading its current page.
                        if (toStation == 1) {
                            AnnouncementDetailtAct.this.finish();
                        } else {
                            Intent intent = new Intent();
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                        Toast.makeText(context, "提交成功", Toast.LENGTH_SHORT)
                                .show();
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null
                                && !AnnouncementDetailtAct.this.isFinishing()) {
                            if (progressDialog.isShowing() && !isDestroyed()) {
                                progressDialog.dismiss();
                            }
                        }
                        Toast.makeText(context, result.message,
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * Back is allowed when the must-read flag is clear or the button already shows the
     * already-read label from onResult. Otherwise the hint dialog appears and the press is
     * consumed.
     */
    @Override
    public void onBackPressed() {
        // 必须阅读且尚未阅读时，提示点击【我已阅读】
        if (app.getAppState().mustReadAnnouncement) {
            if (!readButton.getText().toString().equals("您已阅读")) {
                showReadHintDialog();
                return;
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                finish();
                break;
            // The title-bar back arrow applies the same must-read check as onBackPressed, but ends
            // with finish().
            case R.id.detail_back:
                // 必须阅读且尚未阅读时，提示点击【我已阅读】
                if (app.getAppState().mustReadAnnouncement) {
                    if (!readButton.getText().toString().equals("您已阅读")) {
                        showReadHintDialog();
                        return;
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
                break;
            case R.id.btn_read:
                // The flag is cleared before the request is sent, so back navigation is no longer
                // blocked even if the submission reply reports an error.
                app.getAppState().mustReadAnnouncement = false;
                app.appState.executor.execute(submitReadTask);
                // The dialog stays up until onResult's submission branch dismisses it.
                progressDialog.show();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_announcemant_detail);
        context = this;
        app = (MainApp) getApplication();
        // This is set true on every open, and the read button's handler clears it.
        app.getAppState().mustReadAnnouncement = true;
        announcementId = getIntent().getStringExtra("id");
        toStation = getIntent().getIntExtra("toStation", 0);

        initViews();
        app.appState.executor.execute(loadDetailTask);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from updating readButton after the activity is
        // gone.
        if (readCountDown != null) {
            readCountDown.cancel();
            readCountDown = null;
        }
    }
}
