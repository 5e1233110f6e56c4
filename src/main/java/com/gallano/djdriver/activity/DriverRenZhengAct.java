/*
 * Runs the screen where a driver uploads and reviews verification images. It loads the current
 * audit record from the server, shows each stored image in its slot, and lets the user pick a new
 * image for a slot or open a stored one full-screen. It submits the record for audit only after
 * checking that every required image is present. Both load and submit go through
 * ApiDispatcher.auditPartner on the app executor, with the action "img" to load and "audit" to
 * submit. Answers come back to onResult, which moves all view work onto the UI thread. The
 * submitPending flag, shared with ToastRunnable, marks that the next answer belongs to a submit
 * rather than a plain load.
 */
package com.gallano.djdriver.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetia.taxi.core.CEDJAudit_partner;
import com.gartetia.taxi.core.ApiDispatcher;
import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.ResultCallback;
import com.gallano.djdriver.R;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.entity.ApiParams;
import com.gallano.djdriver.selfcheck.ViewStateHelper;
import com.gallano.djdriver.util.QrCodeUtil;
import com.cf.mediachooser.BucketHomeFragmentActivity;
import com.cf.mediachooser.ChooserConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.json.JSONArray;

/**
 * Acts as the listener for its own requests and for every tappable slot, so onResult and onClick
 * are the two entry points after creation.
 */
public class DriverRenZhengAct extends Root implements ResultCallback, View.OnClickListener {

    /**
     * Supplies the executor, the config and the partner token for requests, plus the shared state
     * fields written before the chooser opens.
     */
    private MainApp app;

    /**
     * Holds the record from the last successful answer. It is null until the first load answers,
     * which is why nearly every click path checks it first.
     */
    private CEDJAudit_partner auditData;
    /**
     * Holds the same object as this, assigned in onCreate before any other use.
     */
    private Context context;

    /**
     * Created in onCreate, so it already exists when onResume first calls loadAuditData. It is
     * dismissed either by the success path in onResult or by ToastRunnable.
     */
    ProgressDialog loadingDialog;
    /**
     * Set only after the user confirms a submit, and cleared by whichever result path handles the
     * next answer. While it is set, a successful answer also toasts the server message; a plain
     * load stays silent. ToastRunnable reads it directly, so it is package-visible.
     */
    boolean submitPending = false;

    private ImageView photoImage;
    private EditText nameEdit, idNumberEdit;

    private RelativeLayout licenseFrontRow, licenseBackRow, idFrontRow, idBackRow;
    private RelativeLayout companyCard;
    private Button submitButton;

    private TextView licenseFrontView, licenseFrontHint;
    private TextView licenseBackView, licenseBackHint;
    private TextView idFrontView, idFrontHint;
    private TextView idBackView, idBackHint;
    private TextView companyIdHint;

    private RelativeLayout photoRow;

    private RelativeLayout companyRow;

    private ImageView licenseFrontImage, licenseBackImage;
    private ImageView idFrontImage, idBackImage, companyIdImage;

    private RelativeLayout vehicleRow;
    private RelativeLayout insuranceRow;
    private TextView sjjzdjxyHint;
    private TextView sjjzdjxy2Hint;
    private TextView sjjzdjxy3Hint;
    private ImageView sjjzdjxyImage;
    private ImageView sjjzdjxy2Image;
    private ImageView sjjzdjxy3Image;

    private TextView sjjzdjxyButton;
    private TextView sjjzdjxy2Button;
    private TextView sjjzdjxy3Button;
    private TextView scsfzzmButton;

    private ImageView jklmImage;
    private TextView jklmHint;
    private RelativeLayout jklmRow;

    private ImageView hsjcbgImage;
    private TextView hsjcbgHint;
    private RelativeLayout hsjcbgRow;

    private LinearLayout healthLayout;

    private TextView jklmButton;
    private TextView hsjcbgButton;

    private ImageView xqktbgImage;
    private TextView xqktbgLabel;
    private RelativeLayout xqktbgRow;
    private TextView xqktbgHint;
    private TextView xqktbgButton;
    private TextView xqktbgCaption;

    private RelativeLayout extraRow;

    private TextView noticeText;
    private LinearLayout noticeLayout;

    private LinearLayout gzzLayout;
    private LinearLayout jzxyLayout;


    /**
     * Shows the loading dialog, then sends the "img" request off the UI thread so the network call
     * does not block it. The answer arrives in onResult under result code 518.
     */
    private void loadAuditData() {

        loadingDialog.show();
        app.appState.executor.execute(new Runnable() {
            @Override
            public void run() {
                ApiDispatcher.getInstance().auditPartner(DriverRenZhengAct.this, app.appConfig, ApiParams.buildActionParams(app.getAppState().partner.mToken, "img"));
            }
        });

    }

    /**
     * Resizes one row from the display width so slot heights scale with the device. Only the
     * height changes; the width stays as the layout declares it.
     */
    private void adjustLayoutHeight(RelativeLayout layout) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;

        ViewGroup.LayoutParams params = layout.getLayoutParams();
        // Sets the height to half the screen width minus 30 dp. For example, if the width is 1080
        // pixels and 30 dp converts to 90 pixels, the height is 540 - 90 = 450 pixels.
        params.height = (width / 2) - QrCodeUtil.dp2px(context, 30.0F);
        layout.setLayoutParams(params);
    }

    /**
     * Every displayImage call uses these options: one placeholder for loading, empty URIs and
     * failures, with caching both in memory and on disk.
     */
    private DisplayImageOptions imageDisplayOptions;

    /**
     * Binds views and click listeners, so it must run after setContentView. Rows that open the
     * chooser and buttons that open the viewer all use this activity as their listener, and
     * onClick tells them apart by view id.
     */
    private void initViews() {

        ViewStateHelper.showRetryButton(this, findViewById(R.id.ViewState), "司机资料上传", 3);

        ImageView backBtn = (ImageView)findViewById(R.id.navigation_leftbutton);
        backBtn.setImageResource(R.mipmap.nav_back);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DriverRenZhengAct.this.finish();
            }
        });

        imageDisplayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.LOOK_PIC)
                .showImageForEmptyUri(R.mipmap.LOOK_PIC)
                .showImageOnFail(R.mipmap.LOOK_PIC)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        photoImage = (ImageView) findViewById(R.id.face_photo);
        noticeText = (TextView) findViewById(R.id.TextView01);
        noticeLayout = (LinearLayout) findViewById(R.id.layout_notice);

        nameEdit = (EditText) findViewById(R.id.editText0);
        idNumberEdit = (EditText) findViewById(R.id.editText1);

        licenseFrontRow = (RelativeLayout) findViewById(R.id.RelativeLayout10);
        licenseFrontRow.setOnClickListener(this);
        licenseBackRow = (RelativeLayout) findViewById(R.id.RelativeLayout11);
        licenseBackRow.setOnClickListener(this);

        idFrontRow = (RelativeLayout) findViewById(R.id.RelativeLayout0);
        idFrontRow.setOnClickListener(this);
        idBackRow = (RelativeLayout) findViewById(R.id.RelativeLayout1);
        idBackRow.setOnClickListener(this);

        submitButton = (Button) findViewById(R.id.button);
        submitButton.setOnClickListener(this);

        licenseFrontHint = (TextView)findViewById(R.id.TextView_17);
        licenseBackHint = (TextView)findViewById(R.id.TextView_6);
        idFrontHint = (TextView)findViewById(R.id.TextView_8);
        idBackHint = (TextView)findViewById(R.id.TextView_10);
        companyIdHint = (TextView)findViewById(R.id.TextView_12);


        photoRow = (RelativeLayout)findViewById(R.id.RelativeLayout_photo);
        photoRow.setOnClickListener(this);


        companyCard = (RelativeLayout) findViewById(R.id.company_info);
        companyCard.setOnClickListener(this);

        licenseFrontImage = (ImageView)findViewById(R.id.imageView_17);
        licenseBackImage = (ImageView)findViewById(R.id.imageView_6);

        idFrontImage = (ImageView)findViewById(R.id.imageView_8);
        idBackImage = (ImageView)findViewById(R.id.imageView_10);

        companyIdImage = (ImageView)findViewById(R.id.imageView_12);

        licenseFrontView = (TextView)findViewById(R.id.TextView_17_1);
        licenseBackView = (TextView)findViewById(R.id.TextView_17_2);
        idFrontView = (TextView)findViewById(R.id.TextView_17_3);
        idBackView = (TextView)findViewById(R.id.TextView_17_4);

        licenseFrontView.setOnClickListener(this);
        licenseBackView.setOnClickListener(this);
        idFrontView.setOnClickListener(this);
        idBackView.setOnClickListener(this);

        // company_info is looked up a second time here, so companyRow and companyCard point to the
        // same view, and the same listener is set on it again.
        companyRow = (RelativeLayout) findViewById(R.id.company_info);
        companyRow.setOnClickListener(this);


        vehicleRow = (RelativeLayout)findViewById(R.id.RelativeLayout8);
        vehicleRow.setOnClickListener(this);

        insuranceRow = (RelativeLayout)findViewById(R.id.RelativeLayout14);
        insuranceRow.setOnClickListener(this);

        sjjzdjxyHint = (TextView)findViewById(R.id.TextView_57);
        sjjzdjxy2Hint = (TextView)findViewById(R.id.TextView_49);
        sjjzdjxy3Hint = (TextView)findViewById(R.id.TextView_55);

        sjjzdjxyImage = (ImageView)findViewById(R.id.imageView_57);
        sjjzdjxy2Image = (ImageView)findViewById(R.id.imageView_49);
        sjjzdjxy3Image = (ImageView)findViewById(R.id.imageView_55);

        sjjzdjxyButton = (TextView)findViewById(R.id.TextView_57_1);
        sjjzdjxyButton.setOnClickListener(this);

        sjjzdjxy2Button = (TextView)findViewById(R.id.TextView_49_1);
        sjjzdjxy2Button.setOnClickListener(this);

        sjjzdjxy3Button = (TextView)findViewById(R.id.TextView_55_1);
        sjjzdjxy3Button.setOnClickListener(this);

        scsfzzmButton = (TextView)findViewById(R.id.TextView_12_1);
        scsfzzmButton.setOnClickListener(this);


        jklmImage = (ImageView)findViewById(R.id.imageView_jklm);
        jklmHint = (TextView)findViewById(R.id.TextView_jklm);
        jklmRow = (RelativeLayout)findViewById(R.id.RelativeLayout_jklm);
        jklmRow.setOnClickListener(this);


        hsjcbgImage = (ImageView)findViewById(R.id.imageView_hsjcbg);
        hsjcbgHint = (TextView)findViewById(R.id.TextView_hsjcbg);
        hsjcbgRow = (RelativeLayout)findViewById(R.id.RelativeLayout_hsjcbg);
        hsjcbgRow.setOnClickListener(this);

        healthLayout = (LinearLayout)findViewById(R.id.LinearLayout_hsjc);

        hsjcbgButton = (TextView)findViewById(R.id.TextView_hsjcbg_1);
        hsjcbgButton.setOnClickListener(this);

        jklmButton = (TextView)findViewById(R.id.TextView_jklm_1);
        jklmButton.setOnClickListener(this);

        xqktbgImage = (ImageView)findViewById(R.id.imageView_xqktbg);
        xqktbgLabel = (TextView)findViewById(R.id.textView_xqktbg);

        xqktbgRow = (RelativeLayout)findViewById(R.id.RelativeLayout_xqktbg);
        xqktbgRow.setOnClickListener(this);
        // Uses the same id as xqktbgLabel, so both fields hold one view. onLoadingComplete hides
        // that view once the xqktbg image has loaded.
        xqktbgHint = (TextView)findViewById(R.id.textView_xqktbg);
        xqktbgButton = (TextView)findViewById(R.id.TextView_xqktbg_1);
        xqktbgButton.setOnClickListener(this);
        xqktbgCaption = (TextView)findViewById(R.id.TextView_tapexq);

        extraRow = (RelativeLayout)findViewById(R.id.relativeLayout_extra_row);

        gzzLayout = (LinearLayout)findViewById(R.id.LinearLayout_gzz);
        jzxyLayout = (LinearLayout)findViewById(R.id.LinearLayout_jzxy);


        // Sizing runs once, from the display width at creation time.
        adjustLayoutHeight(idFrontRow);
        adjustLayoutHeight(idBackRow);
        adjustLayoutHeight(licenseBackRow);
        adjustLayoutHeight(licenseFrontRow);
        adjustLayoutHeight(vehicleRow);
        adjustLayoutHeight(insuranceRow);
        adjustLayoutHeight(companyRow);
        adjustLayoutHeight(photoRow);

        adjustLayoutHeight(jklmRow);
        adjustLayoutHeight(hsjcbgRow);
        adjustLayoutHeight(xqktbgRow);
        adjustLayoutHeight(extraRow);

    }


    /**
     * All displayImage calls in onResult share this listener. On success it shows the target image
     * view and hides the hint text of the slot whose id matches. On failure or cancel the hint
     * stays and the placeholder from imageDisplayOptions remains.
     */
    private ImageLoadingListener imageLoadingListener = new ImageLoadingListener(){

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // The cast holds because every displayImage call in onResult passes an ImageView.
            ImageView imageView =(ImageView)view;
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(loadedImage);

            if (imageView.getId() == R.id.imageView_17){
                licenseFrontHint.setVisibility(View.GONE);
            } else if (imageView.getId() == R.id.imageView_6){
                licenseBackHint.setVisibility(View.GONE);
            } else if (imageView.getId() == R.id.imageView_8){
                idFrontHint.setVisibility(View.GONE);
            } else if (imageView.getId() == R.id.imageView_10){
                idBackHint.setVisibility(View.GONE);
            } else if (imageView.getId() == R.id.imageView_12){
                companyIdHint.setVisibility(View.GONE);
            } else if (imageView.getId() == R.id.imageView_57){
                sjjzdjxyHint.setVisibility(View.GONE);
            } else if (imageView.getId() == R.id.imageView_49) {
                sjjzdjxy2Hint.setVisibility(View.GONE);
            } else if (imageView.getId() == R.id.imageView_55) {
                sjjzdjxy3Hint.setVisibility(View.GONE);
            } else if (imageView.getId() == R.id.imageView_jklm) {
                jklmHint.setVisibility(View.GONE);
            } else if (imageView.getId() == R.id.imageView_hsjcbg) {
                hsjcbgHint.setVisibility(View.GONE);
            } else if (imageView.getId() == R.id.imageView_xqktbg) {
                xqktbgHint.setVisibility(View.GONE);
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };


    /**
     * Opens ShowImgAct with the single path wrapped in a one-element JSON array, passed as text in
     * the "img" extra.
     */
    private boolean showImageViewer(View v, String path) {


        JSONArray images = new JSONArray();
        images.put(path);

        Intent intent = new Intent(this, ShowImgAct.class);

        // A JSONArray holding one element never serialises to an empty string, so this check
        // passes whenever it is reached.
        if (!TextUtils.isEmpty(images.toString())) {
            intent.putExtra("img", images.toString());
            startActivity(intent);
        }

        return false;
    }


    /**
     * Checks every required URL before asking for confirmation. The jszfm, jszzm, sfzfm and sfzzm
     * images are always required. The three sjjzdjxy images are required unless hide_jzxy, and
     * jklm, hsjcbg and xqktbg when has_health. Any gap shows the same toast and returns without a
     * request. For example, with hide_jzxy false and only sjjzdjxy3 empty, the first check passes
     * and the second one stops the submit.
     */
    protected void submitAudit() {

        // A null auditData fails here too, so tapping submit before the first load has answered
        // only shows the toast.
        if (auditData == null
                || TextUtils.isEmpty(auditData.jszfm)
                || TextUtils.isEmpty(auditData.jszzm)
                || (!auditData.hide_gzz && TextUtils.isEmpty(auditData.scsfzzm))
                || TextUtils.isEmpty(auditData.sfzfm)
                || TextUtils.isEmpty(auditData.sfzzm)
                ) {
            Toast.makeText(context, "请检查是否所有资料都已上传，均不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!auditData.hide_jzxy && (TextUtils.isEmpty(auditData.sjjzdjxy) || TextUtils.isEmpty(auditData.sjjzdjxy2) || TextUtils.isEmpty(auditData.sjjzdjxy3))) {
            Toast.makeText(context, "请检查是否所有资料都已上传，均不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }

        // scsfzzm is already required by the first check when hide_gzz is false, so this check never changes the result.
        if (!auditData.hide_gzz && TextUtils.isEmpty(auditData.scsfzzm)) {
            Toast.makeText(context, "请检查是否所有资料都已上传，均不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }

        if (auditData.has_health && (TextUtils.isEmpty(auditData.jklm) || TextUtils.isEmpty(auditData.hsjcbg) || TextUtils.isEmpty(auditData.xqktbg)) ){
            Toast.makeText(context, "请检查是否所有资料都已上传，均不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }

        // Only the positive button sends the request. The neutral button has no listener, so it
        // just closes the dialog.
        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage("确认资料是否都正确，提交审核后将无法修改！")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Set before dispatching, so that when the answer comes back the handling
                        // path knows to show the server message and then clear the flag.
                        submitPending = true;
                        loadingDialog.show();
                        app.appState.executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                ApiDispatcher.getInstance().auditPartner(DriverRenZhengAct.this, app.appConfig, ApiParams.buildActionParams(app.getAppState().partner.mToken, "audit"));
                            }
                        });
                    }
                })
                .setNeutralButton("取消", null)
                .show();

    }

    /**
     * Acts only on result code 518; any other code is ignored. A resultType of 200 rebuilds the
     * screen from the payload. Any other type is handed to ResponseRunnable, which dismisses the
     * dialog and toasts the message.
     */
    @Override
    public void onResult(final ApiResult result) {

        switch (result.resultCode) {

            case 518: {
                if (result.resultType == 200) {

                    // View changes must run on the main thread, and the request runs on the
                    // executor, so all screen updates go through runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Dismissing a dialog whose activity is finishing or destroyed can
                            // fail because its window is gone, so both states are checked first.
                            // The isShowing check skips the call when the user has already
                            // cancelled the dialog.
                            if (loadingDialog != null && !isFinishing() && loadingDialog.isShowing() && !isDestroyed()) {
                                loadingDialog.dismiss();
                            }

                            if (submitPending) {
                                submitPending = false;
                                Toast.makeText(DriverRenZhengAct.this, result.message, Toast.LENGTH_SHORT).show();
                            }

                            // The payload is assumed to be a CEDJAudit_partner. The hide_gzz and
                            // hide_jzxy reads below come before the null check, so they test for
                            // null themselves.
                            auditData = (CEDJAudit_partner) result.payload;

                            if (auditData != null && auditData.hide_gzz) {
                                gzzLayout.setVisibility(View.GONE);
                            } else {
                                gzzLayout.setVisibility(View.VISIBLE);
                            }

                            if (auditData != null && auditData.hide_jzxy) {
                                jzxyLayout.setVisibility(View.GONE);
                            } else {
                                jzxyLayout.setVisibility(View.VISIBLE);
                            }

                            if (auditData != null){

                                // The health section appears only when has_health is true,
                                // matching the three extra images submitAudit then requires.
                                if (auditData.has_health){
                                    healthLayout.setVisibility(View.VISIBLE);
                                } else {
                                    healthLayout.setVisibility(View.GONE);
                                }

                                noticeText.setText(auditData.notice);

                                // A status of "1" or "99" locks the form. The submit button stops
                                // taking clicks and gets a different background. licenseFrontView,
                                // licenseBackView, idFrontView and idBackView are all shown so the
                                // stored images can still be opened.
                                if (!TextUtils.isEmpty(auditData.status) && (auditData.status.equals("1") || auditData.status.equals("99"))) {
                                    //禁用提交按钮
                                    submitButton.setClickable(false);
                                    submitButton.setBackgroundResource(R.mipmap.btn_submit2);
                                    licenseFrontView.setVisibility(View.VISIBLE);
                                    licenseBackView.setVisibility(View.VISIBLE);
                                    idFrontView.setVisibility(View.VISIBLE);
                                    idBackView.setVisibility(View.VISIBLE);

                                }

                                // The button label follows the same status. "99" and "1" each get
                                // their own text, and an empty or any other status keeps the
                                // submit wording.
                                if (!TextUtils.isEmpty(auditData.status) && auditData.status.equals("99")){
                                    submitButton.setText("审核中");
                                } else if (!TextUtils.isEmpty(auditData.status) && auditData.status.equals("1")){
                                    submitButton.setText(("已审核通过"));
                                } else {
                                    submitButton.setText("提交审核");
                                }

                                // Each filled URL loads into its slot, and paired view buttons are
                                // toggled so that only slots with an image keep a visible button.
                                // Example: status "99" with jszzm set and jszfm empty. The status
                                // branch shows both buttons, this branch hides licenseBackView,
                                // and the next branch is skipped, so only the front button stays
                                // visible.
                                if (!TextUtils.isEmpty(auditData.jszzm)) {

                                    ImageLoader.getInstance().displayImage(auditData.jszzm, licenseFrontImage, imageDisplayOptions, imageLoadingListener);
                                    licenseFrontView.setVisibility(View.VISIBLE);
                                    licenseBackView.setVisibility(View.INVISIBLE);

                                }

                                if (!TextUtils.isEmpty(auditData.jszfm)) {

                                    ImageLoader.getInstance().displayImage(auditData.jszfm, licenseBackImage, imageDisplayOptions, imageLoadingListener);
                                    licenseBackView.setVisibility(View.VISIBLE);
                                    // If only the back image exists, the front button is hidden
                                    // here. When both exist, the front button keeps the visibility
                                    // set by the branch above.
                                    if(TextUtils.isEmpty(auditData.jszzm)) {
                                        licenseFrontView.setVisibility(View.INVISIBLE);
                                    }

                                }

                                // The ID images are paired in the same way as jszzm and jszfm.
                                if (!TextUtils.isEmpty(auditData.sfzzm)) {

                                    ImageLoader.getInstance().displayImage(auditData.sfzzm, idFrontImage, imageDisplayOptions, imageLoadingListener);
                                    idFrontView.setVisibility(View.VISIBLE);
                                    idBackView.setVisibility(View.INVISIBLE);

                                }
                                if (!TextUtils.isEmpty(auditData.sfzfm)) {

                                    ImageLoader.getInstance().displayImage(auditData.sfzfm, idBackImage, imageDisplayOptions, imageLoadingListener);
                                    idBackView.setVisibility(View.VISIBLE);
                                    if(TextUtils.isEmpty(auditData.sfzzm)) {
                                        idFrontView.setVisibility(View.INVISIBLE);
                                    }
                                }


                                // sjjzdjxy and sjjzdjxy2 are paired the same way. sjjzdjxy3 and
                                // scsfzzm only ever show their own buttons and never hide a
                                // neighbour.
                                if (!TextUtils.isEmpty(auditData.sjjzdjxy)) {

                                    ImageLoader.getInstance().displayImage(auditData.sjjzdjxy, sjjzdjxyImage, imageDisplayOptions, imageLoadingListener);
                                    sjjzdjxyButton.setVisibility(View.VISIBLE);
                                    sjjzdjxy2Button.setVisibility(View.INVISIBLE);
                                }
                                if (!TextUtils.isEmpty(auditData.sjjzdjxy2)) {

                                    ImageLoader.getInstance().displayImage(auditData.sjjzdjxy2, sjjzdjxy2Image, imageDisplayOptions, imageLoadingListener);
                                    sjjzdjxy2Button.setVisibility(View.VISIBLE);
                                    if(TextUtils.isEmpty(auditData.sjjzdjxy)) {
                                        sjjzdjxyButton.setVisibility(View.INVISIBLE);
                                    }
                                }
                                if (!TextUtils.isEmpty(auditData.sjjzdjxy3)) {

                                    ImageLoader.getInstance().displayImage(auditData.sjjzdjxy3, sjjzdjxy3Image, imageDisplayOptions, imageLoadingListener);
                                    sjjzdjxy3Button.setVisibility(View.VISIBLE);
                                }

                                if (!TextUtils.isEmpty(auditData.scsfzzm)) {

                                    ImageLoader.getInstance().displayImage(auditData.scsfzzm, companyIdImage, imageDisplayOptions, imageLoadingListener);
                                    scsfzzmButton.setVisibility(View.VISIBLE);
                                }

                                // jklm and hsjcbg are paired. xqktbg instead hides xqktbgCaption
                                // when its image is present.
                                if (!TextUtils.isEmpty(auditData.jklm)) {

                                    ImageLoader.getInstance().displayImage(auditData.jklm, jklmImage, imageDisplayOptions, imageLoadingListener);
                                    jklmButton.setVisibility(View.VISIBLE);
                                    hsjcbgButton.setVisibility(View.INVISIBLE);
                                }

                                if (!TextUtils.isEmpty(auditData.hsjcbg)) {

                                    ImageLoader.getInstance().displayImage(auditData.hsjcbg, hsjcbgImage, imageDisplayOptions, imageLoadingListener);
                                    hsjcbgButton.setVisibility(View.VISIBLE);
                                    if(TextUtils.isEmpty(auditData.jklm)) {
                                        jklmButton.setVisibility(View.INVISIBLE);
                                    }
                                }

                                if (!TextUtils.isEmpty(auditData.xqktbg)) {

                                    ImageLoader.getInstance().displayImage(auditData.xqktbg, xqktbgImage, imageDisplayOptions, imageLoadingListener);
                                    xqktbgButton.setVisibility(View.VISIBLE);
                                    xqktbgCaption.setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                    });

                } else {
                    // ResponseRunnable posts a ToastRunnable, which dismisses the dialog, clears
                    // submitPending and shows the failure message.
                    runOnUiThread(new ResponseRunnable(this, result));
                }
            }
        }
    }

    /**
     * Routes each tap by view id. Image rows open the media chooser, the submit button validates
     * and submits, and the small view buttons open the stored image full-screen.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.RelativeLayout10:
            case R.id.RelativeLayout11:
            case R.id.RelativeLayout0:
            case R.id.RelativeLayout1:

            case R.id.company_info:
            case R.id.RelativeLayout8:
            case R.id.RelativeLayout14:
            case R.id.RelativeLayout_photo:
            case R.id.RelativeLayout_xqktbg:
            case R.id.RelativeLayout_jklm:
            case R.id.RelativeLayout_hsjcbg:
                // open the media chooser for the tapped slot unless the audit is in progress
                if (auditData != null && (TextUtils.isEmpty(auditData.status) || !auditData.status.equals("99"))) {

                    // Nothing opens while auditData is null or while status is "99"; a status of
                    // "1" still lets the chooser open. The tapped view's tag is stored as text,
                    // and String.valueOf turns a missing tag into "null".
                    app.appState.needToImgChooseFolder = true;
                    Intent intent = new Intent(context, BucketHomeFragmentActivity.class);
                    app.appState.lastCity = String.valueOf(v.getTag());
                    app.appState.isAutoAccept = false;

                    // Limits the pick to one image per tap.
                    ChooserConfig.maxCount = 1;

                    context.startActivity(intent);

                    // startActivity only queues the launch, so this reset runs before the chooser
                    // screen starts.
                    ChooserConfig.selectedCount = 0;

                }
                break;




            case R.id.button:
                submitAudit();
                break;
            case R.id.TextView_17_1:
            case R.id.TextView_17_2:
            case R.id.TextView_17_3:
            case R.id.TextView_17_4:

                // Each of these four buttons maps to one stored field. An empty field leaves path
                // null, so the tap does nothing.
                if (auditData != null) {

                    String path = null;

                    int id = v.getId();
                    if (id == R.id.TextView_17_1) {
                        if (!TextUtils.isEmpty(auditData.jszzm))
                            path = auditData.jszzm;
                    } else if (id  == R.id.TextView_17_2) {
                        if (!TextUtils.isEmpty(auditData.jszfm))
                            path = auditData.jszfm;
                    } else if (id  == R.id.TextView_17_3) {
                        if (!TextUtils.isEmpty(auditData.sfzzm))
                            path = auditData.sfzzm;
                    } else if (id  == R.id.TextView_17_4) {
                        if (!TextUtils.isEmpty(auditData.sfzfm))
                            path = auditData.sfzfm;
                    }

                    if (!TextUtils.isEmpty(path)) {
                        showImageViewer(v, path);
                    }
                }
                break;

            case R.id.TextView_57_1:
            case R.id.TextView_49_1:
            case R.id.TextView_55_1:
            case R.id.TextView_12_1:

                // Uses the same lookup for the three sjjzdjxy images and scsfzzm.
                if (auditData != null) {

                    String path = null;

                    int id = v.getId();
                    if (id == R.id.TextView_57_1) {
                        if (!TextUtils.isEmpty(auditData.sjjzdjxy))
                            path = auditData.sjjzdjxy;
                    } else if (id  == R.id.TextView_49_1) {
                        if (!TextUtils.isEmpty(auditData.sjjzdjxy2))
                            path = auditData.sjjzdjxy2;
                    } else if (id  == R.id.TextView_55_1) {
                        if (!TextUtils.isEmpty(auditData.sjjzdjxy3))
                            path = auditData.sjjzdjxy3;
                    } else if (id  == R.id.TextView_12_1) {
                        if (!TextUtils.isEmpty(auditData.scsfzzm))
                            path = auditData.scsfzzm;
                    }

                    if (!TextUtils.isEmpty(path)) {
                        showImageViewer(v, path);
                    }
                }
                break;

            // Each health button maps to one field and uses the same empty check.
            case R.id.TextView_jklm_1:
                if (auditData != null) {
                    if (!TextUtils.isEmpty(auditData.jklm)) {
                        showImageViewer(v, auditData.jklm);
                    }
                }
                break;

            case R.id.TextView_hsjcbg_1:
                if (auditData != null) {
                    if (!TextUtils.isEmpty(auditData.hsjcbg)) {
                        showImageViewer(v, auditData.hsjcbg);
                    }
                }
                break;

            case R.id.TextView_xqktbg_1:
                if (auditData != null) {
                    if (!TextUtils.isEmpty(auditData.xqktbg)) {
                        showImageViewer(v, auditData.xqktbg);
                    }
                }
                break;


        }
    }

    /**
     * Order matters here. context and app are set before initViews and adjustLayoutHeight read
     * them, and loadingDialog exists before onResume calls loadAuditData.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sel_driver_info);

        context = this;
        app = (MainApp)getApplication();

        loadingDialog = new ProgressDialog(context);
        loadingDialog.setMessage(("请稍候..."));
        // Cancelling the dialog does not stop the request. Its answer still reaches onResult,
        // where the isShowing check skips the dismiss.
        loadingDialog.setCancelable(true);

        initViews();

    }

    /**
     * Reloads on every resume, including the first one after onCreate and each return from the
     * chooser or the image viewer, so the slots show the latest server state.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadAuditData();
    }


}
