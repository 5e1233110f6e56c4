/*
 * Shows the partner's two pay-code images, one for weixin and one for alipay, and lets each be
 * opened full screen, replaced through the media chooser, or deleted after a confirmation dialog.
 * Every resume posts an "skm" request on the app executor. Its reply reaches this activity's
 * onResult, which moves to the UI thread and binds the returned partner record into the views.
 * Deletes use the same sendSkmRequest entry but reply to the separate requestListener, which
 * reloads the codes on success. partnerInfo holds the last loaded record and gates the panel and
 * view taps, so only the delete dialogs work before a load succeeds.
 */
package com.gallano.djdriver.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetia.taxi.core.ApiDispatcher;
import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.CEDJAudit_partner;
import com.gartetia.taxi.core.ResultCallback;
import com.gallano.djdriver.R;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.entity.ApiParams;
import com.gallano.djdriver.selfcheck.ViewStateHelper;
import com.cf.mediachooser.BucketHomeFragmentActivity;
import com.cf.mediachooser.ChooserConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.json.JSONArray;

/**
 * Serves as the callback for load replies and as the single click listener for every tappable
 * view, dispatching on view ID.
 */
public class PayCodeUploadAct extends Root implements ResultCallback, View.OnClickListener {

    private Context  context;
    private MainApp  app;

    /**
     * Every state (loading, empty URI, failure) shows the same default drawable, and loaded images
     * are cached in memory and on disk.
     */
    private DisplayImageOptions imageOptions;
    /**
     * Set only by bindPartnerInfo; stays null until the first successful load, so the click
     * handlers check it before using it.
     */
    private CEDJAudit_partner   partnerInfo;
    private TextView            noticeText;
    private ImageView           headerImage;
    private LinearLayout        headerLayout;
    private RelativeLayout      alipayPanel;
    private ImageView           alipayImage;
    private LinearLayout        alipayLayout;
    private TextView            alipayHint;
    private LinearLayout        weixinLayout;
    private ImageView           weixinImage;
    private TextView            weixinHint;
    private TextView            deleteAlipayButton;
    private RelativeLayout      weixinPanel;
    private TextView            deleteWeixinButton;
    private Button              submitButton;
    private ProgressDialog      progressDialog;
    private LinearLayout        weixinSection;
    private TextView            weixinViewButton;
    private LinearLayout        alipaySection;
    private TextView            alipayViewButton;

    /**
     * Must run after setContentView, since every lookup here needs the inflated layout; it also
     * sets context, which onCreate uses afterwards.
     */
    private void initViews(){
        context = this;
        app     = (MainApp) getApplication();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在提交，请稍等...");
        // Cancelable, so the user can dismiss the dialog with back while a request is still
        // running.
        progressDialog.setCancelable(true);
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.bg_default)
                .showImageForEmptyUri(R.drawable.bg_default)
                .showImageOnFail(R.drawable.bg_default)
                .cacheInMemory(true).cacheOnDisk(true).build();
        headerLayout  = (LinearLayout)findViewById(R.id.layoutHaedBanner);
        headerImage   = findViewById(R.id.imgHeadBanner);
        noticeText    = findViewById(R.id.textGfFacePayNotice);
        alipayLayout  = findViewById(R.id.layoutZfbFacePay);
        alipayPanel   = findViewById(R.id.alipaySkm);
        alipayImage   = findViewById(R.id.imgAliFacePayDetail);
        alipayHint    = findViewById(R.id.textAliFacePayNotice);
        weixinLayout  = findViewById(R.id.layoutWeixinFacePay);
        weixinPanel   = findViewById(R.id.weixinSkm);
        weixinImage   = findViewById(R.id.imgWeixinFacePayDetail);
        weixinHint    = findViewById(R.id.textWeixinFacePayNotice);
        submitButton  = (Button) findViewById(R.id.btnSubmitfp);

        weixinSection = (LinearLayout) findViewById(R.id.weixinSection);
        weixinViewButton = (TextView) findViewById(R.id.weixinViewButton);
        alipaySection = (LinearLayout) findViewById(R.id.alipaySection);
        alipayViewButton = (TextView) findViewById(R.id.alipayViewButton);

        weixinViewButton.setOnClickListener(this);
        alipayViewButton.setOnClickListener(this);

        // All these views share onClick, which tells them apart by resource ID, so a new tappable
        // view also needs a case there.
        submitButton.setOnClickListener(this);
        alipayPanel.setOnClickListener(this);
        weixinPanel.setOnClickListener(this);

        deleteWeixinButton = (TextView) findViewById(R.id.deleteWeixinButton);
        deleteAlipayButton = (TextView) findViewById(R.id.deleteAlipayButton);

        deleteWeixinButton.setOnClickListener(this);
        deleteAlipayButton.setOnClickListener(this);
    }

    // A non-null code deletes that pay code, otherwise the pay codes are loaded
    private void sendSkmRequest(String dtype, String dcode) {
        // Both branches show the same progress dialog with a different message; whichever handler
        // processes the reply dismisses it.
        if( dcode != null ) {
            progressDialog.setMessage("删除中");
            // The dialog is shown only while the activity is alive, because showing a dialog on a
            // finishing or destroyed activity's window can fail.
            if( progressDialog != null && !isFinishing() ) {
                if (!progressDialog.isShowing() && !isDestroyed()) {
                    progressDialog.show();
                }
            }
            // Delete replies go to requestListener rather than to this activity, so they trigger a
            // reload instead of a rebind.
            app.appState.executor.execute(() -> deleteCode(dtype, dcode) );
        }else{
            progressDialog.setMessage("加载中");
            if( progressDialog != null && !isFinishing() ) {
                if (!progressDialog.isShowing() && !isDestroyed()) {
                    progressDialog.show();
                }
            }
            // dcode is null on this path and is passed through as is; the reply goes to onResult,
            // which binds the record.
            app.appState.executor.execute(() -> loadCode(dtype, dcode));
        }
    }

    private void deleteCode(String dtype, String dcode) {
        ApiDispatcher.getInstance().auditPartner( requestListener, app.appConfig,
                ApiParams.buildDtypeParams(app.getAppState().partner.mToken, dtype, dcode));
    }

    private void loadCode(String dtype, String dcode) {
        ApiDispatcher.getInstance().auditPartner( this, app.appConfig,
                ApiParams.buildDtypeParams(app.getAppState().partner.mToken, dtype, dcode));
    }

    private void onConfirmDeleteWeixin(DialogInterface dialog, int which) {
        // The dcode names the code to remove, using the same names as the partnerInfo fields that
        // hold the image URLs.
        sendSkmRequest("delete", "weixinskm");
    }

    private void onConfirmDeleteAlipay(DialogInterface dialog, int which) {
        sendSkmRequest("delete", "alipayskm");
    }

    /**
     * Kept apart from the activity's own onResult so that a delete reply, which carries no partner
     * record to bind, leads to a fresh load instead.
     */
    ResultCallback requestListener = new ResultCallback() {
        private void showDeleteSuccess() {
            if( progressDialog != null && !isFinishing() ) {
                if (progressDialog.isShowing() && !isDestroyed()) {
                    progressDialog.dismiss();
                }
            }

            Toast.makeText(PayCodeUploadAct.this, "删除成功", Toast.LENGTH_SHORT).show();
            // Reloading updates the screen from the server state; for example, after deleting the
            // weixin code the new record has an empty weixinskm, so that section is hidden.
            sendSkmRequest("skm", null);
        }

        private void showRequestError(ApiResult result) {
            if( progressDialog != null && !isFinishing() ) {
                if (progressDialog.isShowing() && !isDestroyed()) {
                    progressDialog.dismiss();
                }
            }

            Toast.makeText(PayCodeUploadAct.this, result.message, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResult(final ApiResult result) {
            // Only result code 518 is handled, and result type 200 counts as success; any other
            // code falls through with no action.
            switch(result.resultCode) {
                case 518:
                    if( result.resultType == 200 ) {
                        runOnUiThread( () -> showDeleteSuccess() );
                    }else {
                        runOnUiThread( () -> showRequestError(result) );
                    }
                    break;
            }
        }
    };

    private void bindPartnerInfo(ApiResult result) {
        if( progressDialog != null && !isFinishing() ) {
            if (progressDialog.isShowing() && !isDestroyed()) {
                progressDialog.dismiss();
            }
        }

        // The payload is cast straight to the partner type; a null payload takes the else branch
        // and shows a toast instead of binding.
        partnerInfo = (CEDJAudit_partner) result.payload;
        if( partnerInfo != null ){
            // The notice is rendered as HTML, so markup sent in it shows as formatted text.
            noticeText.setText(Html.fromHtml(partnerInfo.notice));
            if( !TextUtils.isEmpty(partnerInfo.status) ){
                // Status "1" or "99" greys out and disables the submit button and makes both
                // sections visible. The image checks below can still hide a section again.
                if( partnerInfo.status.equals("1") || partnerInfo.status.equals("99") ){
                    // 禁用提交按钮
                    submitButton.setClickable(false);
                    submitButton.setBackgroundResource(R.drawable.bg_btn_gray);
                    weixinSection.setVisibility(View.VISIBLE);
                    alipaySection.setVisibility(View.VISIBLE);
                }
            }
            // 图片加载
            if(  !TextUtils.isEmpty(partnerInfo.weixinskm) ){
                // The hint stays visible until the image listener's onLoadingComplete hides it, so
                // a failed load leaves the hint showing.
                ImageLoader.getInstance().displayImage(partnerInfo.weixinskm, weixinImage, imageOptions, imageLoadListener);
                weixinSection.setVisibility(View.VISIBLE);
            }else{
                // The old image is cleared so a code deleted since the last load does not linger;
                // with status "1" and an empty weixinskm, the weixin section still ends up hidden.
                weixinImage.setImageDrawable(null);
                weixinHint.setVisibility(View.VISIBLE);
                weixinSection.setVisibility(View.GONE);
            }
            if( !TextUtils.isEmpty(partnerInfo.alipayskm) ){
                ImageLoader.getInstance().displayImage(partnerInfo.alipayskm, alipayImage, imageOptions,imageLoadListener);
                alipaySection.setVisibility(View.VISIBLE);
            }else {
                alipayImage.setImageDrawable(null);
                alipayHint.setVisibility(View.VISIBLE);
                alipaySection.setVisibility(View.GONE);
            }
        }else{
            Toast.makeText(this, "参数异常", Toast.LENGTH_SHORT).show();
        }
    }

    private void showLoadError(ApiResult result) {
        if( progressDialog != null && !isFinishing() ) {
            if (progressDialog.isShowing() && !isDestroyed()) {
                progressDialog.dismiss();
            }
        }

        Toast.makeText(this, result.message, Toast.LENGTH_SHORT).show();
    }

    private ImageLoadingListener imageLoadListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // One listener serves both images, so the loaded view's ID decides which hint to hide.
            ImageView imageView = (ImageView) view;
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(loadedImage);
            if( imageView.getId() == R.id.imgWeixinFacePayDetail ){
                weixinHint.setVisibility(View.GONE);
            }else if( imageView.getId() == R.id.imgAliFacePayDetail ){
                alipayHint.setVisibility(View.GONE);
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };

    /**
     * Wraps the single URL in a JSON array and passes its string form as the "img" extra; returns
     * false on every path.
     */
    private boolean showFullImage(View view, String url) {
        JSONArray picArrays = new JSONArray();
        picArrays.put(url);
        Intent intent = new Intent( this, ShowImgAct.class );
        // For example, the URL "u" becomes the string ["u"] with JSON escaping applied.
        String picUrl = picArrays.toString();
        if( !TextUtils.isEmpty(picUrl) ){
            intent.putExtra("img", picUrl);
            startActivity(intent);
        }else{
            return false;
        }

        return false;
    }

    @Override
    public void onResult(final ApiResult result) {
        // Same result-code rule as requestListener; the UI work is posted to the UI thread because
        // it touches views.
        switch(result.resultCode) {
            case 518:
                if( result.resultType == 200 ) {
                    runOnUiThread( () -> bindPartnerInfo(result));
                }else {
                    runOnUiThread( () -> showLoadError(result));
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.alipaySkm:
            case R.id.weixinSkm:
                // A panel tap opens the chooser only after a load has produced a record with a
                // non-empty status.
                if( partnerInfo != null && !TextUtils.isEmpty(partnerInfo.status) ) {
                    app.appState.needToImgChooseFolder = true;
                    Intent intent = new Intent(context, BucketHomeFragmentActivity.class);
                    // The tapped panel's tag is stored as a string; a view with no tag yields
                    // "null" from String.valueOf.
                    app.appState.lastCity = String.valueOf(v.getTag());
                    app.appState.isAutoAccept = false;
                    // Limits the chooser to one image.
                    ChooserConfig.maxCount = 1;
                    context.startActivity(intent);
                    // startActivity only queues the launch, so this reset runs before the chooser
                    // opens.
                    ChooserConfig.selectedCount = 0;
                }
                break;
            case R.id.weixinViewButton:
                if( partnerInfo != null && !TextUtils.isEmpty(partnerInfo.weixinskm) ){
                    showFullImage(v, partnerInfo.weixinskm);
                }
                break;
            case R.id.alipayViewButton:
                if( partnerInfo != null && !TextUtils.isEmpty(partnerInfo.alipayskm) ){
                    showFullImage(v, partnerInfo.alipayskm);
                }
                break;
            case R.id.deleteAlipayButton:
                // A null negative listener just dismisses the dialog; only the positive button
                // sends the delete.
                new AlertDialog.Builder(PayCodeUploadAct.this)
                        .setTitle("提示")
                        .setMessage("确认删除支付宝收款码？")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", (dialog, which) -> onConfirmDeleteAlipay(dialog, which)).setCancelable(true).show();
                break;
            case R.id.deleteWeixinButton:
                new AlertDialog.Builder(PayCodeUploadAct.this)
                        .setTitle("提示")
                        .setMessage("确认删除微信收款码？")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", (dialog, which) -> onConfirmDeleteWeixin(dialog, which)).setCancelable(true).show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_paycode_upload);

        initViews();

        // Must follow initViews, which sets context; before that the cast would get null.
        ViewStateHelper.showActionCodeButton((Activity) context, findViewById(R.id.btnActionCode), "个人收款码设置", 1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the codes are fetched again when the user returns from the
        // chooser or the full-image screen.
        sendSkmRequest("skm", null);
    }
}
