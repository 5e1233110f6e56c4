/*
 * Shows an order's required and optional self-photos in a two-column grid, lets the user take a
 * photo for any slot and uploads it. onCreate builds the views and runs orderDetailTask on the app
 * executor, and orderDetailCallback hands the loaded OrderInfo to the handler, which draws the
 * grid on the UI thread. Tapping a cell stores that slot's "key#label" tag in currentUploadTag and
 * opens the camera. onActivityResult then uploads the file at photoUri. The upload also reports
 * back through the same handler.
 */
package com.gallano.djdriver.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetia.taxi.core.ApiDispatcher;
import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.ServerUrls;
import com.gartetia.taxi.core.djentity.CEDJOrder;
import com.gartetia.taxi.core.djentity.CEDJOrderInfo;
import com.gallano.djdriver.R;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.order.UnreportedOrderStore;
import com.gallano.djdriver.cui.WebViewCAct;
import com.gallano.djdriver.entity.OrderInfo;
import com.gallano.djdriver.entity.ApiParams;
import com.gallano.djdriver.selfcheck.ViewStateHelper;
import com.gallano.djdriver.util.FileUtil;
import com.gallano.djdriver.util.HttpUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * 订单自拍照片拍摄与上传界面
 */

public class DjcZipaiImg extends Root implements View.OnClickListener{
    /**
     * Not read anywhere in the shown code.
     */
    private String className = getClass().getSimpleName();
    private MainApp mainApp;
    private Context activityContext;

    /**
     * Set from the loaded OrderInfo; refreshImageViews only runs when this list is non-empty.
     */
    public ArrayList<CEDJOrder.ZipaiTitle> zipaiTitles;
    private LinearLayout zipaiImageContainer;
    private Button backButton,morePhotosButton;

    boolean imagesLoaded=false;
    /**
     * Read from the "order_id" extra; it is used by both the detail request and the upload.
     */
    private String orderId;
    /**
     * Each successfully loaded order detail is saved here under the partner ID before the grid is
     * drawn.
     */
    private UnreportedOrderStore orderStore;
    private ProgressDialog progressDialog;
    /**
     * File URI of the photo being taken. Its getPath() is the file that gets uploaded, even on API
     * 24+ where the camera gets a FileProvider URI instead.
     */
    private Uri photoUri;
    /**
     * Holds the tapped cell's tag, "k#v", for example "a1#front". uploadImages splits it on "#"
     * into the name and the image type. It survives activity recreation through the saved instance
     * state.
     */
    String currentUploadTag;

    private TextView exampleLinkView;
    public String cameraUrl;
    private LinearLayout optionImageContainer;
    private OrderInfo orderInfo;

    /**
     * These what-codes are kept apart from 1000 and 1001, which the handler also receives after an
     * upload because it is passed to HttpUtils.uploadImagesAsync.
     */
    private final int MSG_LOAD_SUCCESS =5;
    private final int MSG_LOAD_FAILED=6;
    /**
     * Runs on the app executor, off the UI thread. The result comes back only through
     * orderDetailCallback, so the grid is redrawn by the handler and not here.
     */
    private Runnable orderDetailTask = new Runnable() {
        @Override
        public void run() {
            MainApp app = mainApp;
            ApiDispatcher.getInstance().partnerViewOrder(orderDetailCallback, mainApp.appConfig, ApiParams.buildUserActionReportParams(app.getAppState().partner.mToken, mainApp.getAppState().partner.mID, "order_detail",orderId,0));
        }
    };

    private ResultCallback orderDetailCallback=new ResultCallback() {
        @Override
        public void onResult(ApiResult result) {
            // Only a result with resultCode 408 is handled. Any other code is ignored, and the
            // progress dialog stays up until the user cancels it.
            if(result.resultCode==408){
                // A resultType of 200 builds an OrderInfo, stores it and posts MSG_LOAD_SUCCESS.
                // Any other resultType posts the server message with MSG_LOAD_FAILED.
                if(result.resultType==200){
                    CEDJOrderInfo orderInfoDetail = (CEDJOrderInfo)result.payload;
                    OrderInfo info = new OrderInfo();
                    info.initWithCEDJOrderInfo(orderInfoDetail);
                    orderStore.save(mainApp.getAppState().partner.mID, info);
                    handler.obtainMessage(MSG_LOAD_SUCCESS,info).sendToTarget();
                }else{
                    handler.obtainMessage(MSG_LOAD_FAILED,result.message).sendToTarget();
                }
            }
        }
    };


    /**
     * Moves every network result onto the UI thread: order-detail success or failure (5/6), upload
     * failure (1001) and the prompt-then-reload case (1000).
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_LOAD_SUCCESS:
                    // The isFinishing and isDestroyed checks avoid dismissing a dialog whose
                    // window is already gone.
                    if(progressDialog!=null&&!isFinishing()&&progressDialog.isShowing()&&!DjcZipaiImg.this.isDestroyed())
                        progressDialog.dismiss();
                    orderInfo = (OrderInfo) msg.obj;
                    zipaiTitles=orderInfo.zdy_zipai_imgs;
                    // If there are no required slots, no rows are drawn at all, including the
                    // optional ones.
                    if(zipaiTitles!=null&&zipaiTitles.size()>0){
                        refreshImageViews();
                    }
                    break;

                case MSG_LOAD_FAILED:
                    if(null!=progressDialog&&!isFinishing()&&progressDialog.isShowing()&&!DjcZipaiImg.this.isDestroyed()){
                        progressDialog.dismiss();
                    }

                    // The app cannot work without the order detail, so the failure dialog closes
                    // the activity once the user confirms.
                    if(!isFinishing()){
                        new AlertDialog.Builder(activityContext)
                            .setTitle("提示")
                            .setMessage((String)msg.obj)
                            .setNeutralButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }}
                                )
                            .show();
                    }
                    break;
                // 上传失败
                case 1001:
                    if(progressDialog!=null&&!isFinishing()&&progressDialog.isShowing()&&!DjcZipaiImg.this.isDestroyed()){
                        progressDialog.dismiss();

                    }
                    if(!isFinishing()){
                        Toast.makeText(DjcZipaiImg.this,"上传失败，"+msg.obj,Toast.LENGTH_SHORT).show();
                    }
                    break;
                // 提示后重新加载订单详情
                case 1000:
                    // Confirming this dialog shows progress again and reruns orderDetailTask. The
                    // fresh detail then comes back as MSG_LOAD_SUCCESS and redraws the grid with
                    // the new photo URLs.
                    if(!((Activity)context).isFinishing()){
                        new AlertDialog.Builder(context)
                                .setTitle("提示")
                                .setMessage(""+msg.obj)
                                .setPositiveButton("确定",new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        progressDialog.show();
                                        mainApp.appState.executor.execute(orderDetailTask);
                                    }
                                }
                                )
                                .show();
                    }
                    if(null!=progressDialog&&!isFinishing()&&progressDialog.isShowing()&&!DjcZipaiImg.this.isDestroyed()){
                        progressDialog.dismiss();
                    }
                default:
                    break;

            }
        }
    };



    @Override
    public void onCreate(Bundle b){
        super.onCreate(b);
        // currentUploadTag is restored here because the activity may be recreated while the camera
        // app is in front. photoUri is not saved and is rebuilt in onActivityResult.
        if(b!=null){
            currentUploadTag=b.getString("currentUploadTag");
        }
        mainApp = (MainApp)this.getApplication();

        setContentView(R.layout.activity_zipaiimg);
        activityContext = this;
        initViews();
        // The dialog is shown before the request starts, and the handler dismisses it when the
        // result arrives.
        progressDialog.show();
        mainApp.appState.executor.execute(orderDetailTask);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("currentUploadTag", currentUploadTag);
    }

    /**
     * Must run before progressDialog is used, since onCreate calls show() right after this and
     * every handler branch relies on the dialog existing.
     */
    private void initViews(){
        Intent intent = getIntent();
        orderStore = new UnreportedOrderStore(this);

        progressDialog = new ProgressDialog(activityContext);
        progressDialog.setCancelable(true);
        progressDialog.setMessage("请稍候");
        ViewStateHelper.showRetryButton(
                this, findViewById(R.id.root_data_loading_indicator), intent.getStringExtra("zdy_zipai_title"), 3);
        orderId=intent.getStringExtra("order_id");
        cameraUrl=intent.getStringExtra("camera_url");
        zipaiImageContainer = (LinearLayout)findViewById(R.id.id_zipai_img);

        ImageView backBtn =(ImageView) findViewById(R.id.toolbar_back_iv);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmFinish();
            }
        });
        backButton = (Button) findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        optionImageContainer = (LinearLayout)findViewById(R.id.id_option_img);
        morePhotosButton = (Button) findViewById(R.id.more_photos_btn);
        morePhotosButton.setOnClickListener(this);
        morePhotosButton.setText(Html.fromHtml("<u>选拍更多照片</u>"));
        exampleLinkView = (TextView)findViewById(R.id.exampleBtn);
        // The "view example" link only appears when a camera_url extra was supplied.
        if(!TextUtils.isEmpty(cameraUrl)){
            exampleLinkView.setText(Html.fromHtml("<u>查看拍摄范例</u>"));
            exampleLinkView.setOnClickListener(this);
            exampleLinkView.setVisibility(View.VISIBLE);
        }

    }

    private void refreshImageViews() {
        fillImageRows(zipaiImageContainer, orderInfo.zdy_zipai_imgs,false);
        fillImageRows(optionImageContainer, orderInfo.zdy_option_imgs,true);
    }

    /**
     * Clears the container and lays out zipaiImages two per row. zipaiImages must not be null.
     * Each cell's tag is "k#v", which onClick later uses to choose the upload slot. Cells with an
     * image URL (i) show the photo and a link to view it full size, while cells without one show
     * only the label.
     */
    private void fillImageRows(LinearLayout fillContainer, ArrayList<CEDJOrder.ZipaiTitle> zipaiImages, boolean isOptional) {
        fillContainer.removeAllViews();
        // 每行两张照片
        int rows;
        // Rounds the row count up. For example, 5 slots give 5/2+1 = 3 rows, with the last right
        // cell blank, and 4 slots give 2 rows. An empty list gives 0 rows and leaves the container
        // empty.
        if(zipaiImages.size()%2==0){
            rows= zipaiImages.size()/2;
        }else{
            rows=zipaiImages.size()/2+1;
        }
        for(int row=0;row<rows;row++){
            View row3png = LayoutInflater.from(this).inflate(
                    R.layout.row_zipai_img, null);
            RelativeLayout rl1 = (RelativeLayout) row3png.findViewById(R.id.rl_1);
            RelativeLayout rl2 = (RelativeLayout) row3png.findViewById(R.id.rl_2);
            TextView titleLeft = (TextView)row3png.findViewById(R.id.zipai_title_left);
            final TextView titleRight = (TextView)row3png.findViewById(R.id.zipai_title_right);
            ImageView zpLeft = (ImageView)row3png.findViewById(R.id.zipai_left);
            ImageView zpRight = (ImageView)row3png.findViewById(R.id.zipai_right);
            TextView smallLinkleft=(TextView)row3png.findViewById(R.id.smallLink_left);
            TextView smallLinkRight=(TextView)row3png.findViewById(R.id.smallLink_right);

            int left=row*2;
            final CEDJOrder.ZipaiTitle leftTitle = zipaiImages.get(left);
            titleLeft.setText(leftTitle.v);
            rl1.setTag(leftTitle.k+"#"+leftTitle.v);
            smallLinkleft.setText("查看"+leftTitle.v+"大图");
            rl1.setOnClickListener(this);
            if(!TextUtils.isEmpty(leftTitle.i)){

                ImageLoader.getInstance().displayImage(leftTitle.i, zpLeft, imageLoadingListener);
                titleLeft.setVisibility(View.GONE);
                smallLinkleft.setVisibility(View.VISIBLE);
                // Once any optional slot already has a photo, the optional section is shown at
                // once and the "more photos" button is hidden.
                if(isOptional){
                    morePhotosButton.setVisibility(View.GONE);
                    fillContainer.setVisibility(View.VISIBLE);
                }
                smallLinkleft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showImage(leftTitle.i);
                    }
                });

            }else{
                titleLeft.setVisibility(View.VISIBLE);
                smallLinkleft.setVisibility(View.INVISIBLE);
            }
            // The right cell exists only when the count is odd and this is not the last row, or
            // the count is even. For example, with 3 slots, row 1 has left index 2 and 2+1 is not
            // less than 3, so the else branch blanks the cell.
            if(left+1<zipaiImages.size()){
                final CEDJOrder.ZipaiTitle rightTitle=zipaiImages.get(left+1);
                titleRight.setText(rightTitle.v);
                rl2.setTag(rightTitle.k+"#"+rightTitle.v);
                rl2.setVisibility(View.VISIBLE);
                rl2.setOnClickListener(this);
                smallLinkRight.setText("查看"+rightTitle.v+"大图");
                if(!TextUtils.isEmpty(rightTitle.i)){
                    ImageLoader.getInstance().displayImage(rightTitle.i, zpRight, imageLoadingListener);
                    titleRight.setVisibility(View.GONE);
                    if(isOptional){
                        morePhotosButton.setVisibility(View.GONE);
                        fillContainer.setVisibility(View.VISIBLE);
                    }
                    smallLinkRight.setVisibility(View.VISIBLE);
                    smallLinkRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showImage(rightTitle.i);
                        }
                    });
                }else{
                    titleRight.setVisibility(View.VISIBLE);
                    smallLinkRight.setVisibility(View.INVISIBLE);
                }

            }else{
                // The empty tag and null listener keep the blank cell from opening the camera.
                // onClick's default branch also returns on an empty tag.
                rl2.setTag("");
                rl2.setOnClickListener(null);
                rl2.setVisibility(View.INVISIBLE);
                smallLinkRight.setVisibility(View.INVISIBLE);
                smallLinkRight.setOnClickListener(null);
            }
            fillContainer.addView(row3png);
        }

    }
    /**
     * Only onLoadingComplete acts: it makes the target ImageView visible and sets the bitmap.
     * Failures leave the cell showing its label.
     */
    private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view,
                                    FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            ImageView imageView = (ImageView) view;
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(loadedImage);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };

    /**
     * Does nothing until the order detail has loaded, so back presses are ignored while orderInfo
     * is null. When need_zipai is set, confirming just finishes with no result. Otherwise it
     * returns RESULT_OK, and the message warns that no more changes can be made.
     */
    private void confirmFinish() {
        if(isFinishing()||orderInfo==null){
            return;
        }
        if(orderInfo.need_zipai){
            new AlertDialog.Builder(context)
                    .setTitle("提示")
                    .setMessage("必传照片尚未全部拍完，请逐一核实！确定返回可下次再拍。")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .show();
        }else{
            new AlertDialog.Builder(context)
                    .setTitle("提示")
                    .setMessage("确认已全部拍完照片？请逐一核实确认，返回后将不能再修改。")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    })
                    .show();
        }
    }

    private void openCamera(){
        try {
            Intent intent  = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra("autofocus", true); // 自动对焦
            intent.putExtra("fullScreen", false); // 全屏
            intent.putExtra("showActionIcons", false);

            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

                File file=FileUtil.getImageFile("phone");
                photoUri = Uri.fromFile(file);
                // 指定存储路径，这样就可以保存原图了
                if (Build.VERSION.SDK_INT < 24) {
                    // 从文件中创建uri
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                }else{
                    //兼容android7.0 使用共享文件的形式
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context.getApplicationContext(),"com.gallano.djdriver.fileprovider",file));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                startActivityForResult(intent, 100);
            } else {
                Toast.makeText(this, "未检测到CDcard，拍照不可用!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, "请在手机设置打开摄像头权限.", Toast.LENGTH_LONG).show();
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CAMERA},1);
        }

    }
    /**
     * Wraps the single URL in a JSON array, for example ["<url>"], and passes it to ShowImgAct as
     * the "img" extra.
     */
    private void showImage(String imgUrl) {
        JSONArray array = new JSONArray();
        array.put(imgUrl);
        Intent intent = new Intent(this, ShowImgAct.class);
        if (!TextUtils.isEmpty(array.toString())) {
            intent.putExtra("img", array.toString());
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful capture from openCamera (request 100) triggers an upload. A cancelled
        // capture leaves everything unchanged.
        if (requestCode == 100 && resultCode==RESULT_OK){
            if(photoUri==null){

                // Rebuilds the URI with the same FileUtil.getImageFile("phone") call that
                // openCamera used, in case the activity was recreated and photoUri was lost.
                photoUri = Uri.fromFile(FileUtil.getImageFile("phone"));
            }
            // Asks the media scanner to index the new file so it appears in the gallery, and then
            // uploads it.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri);
            sendBroadcast(intent);
            uploadImages();
        }
    }
    @Override
    public void onBackPressed() {
       confirmFinish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_btn:
                confirmFinish();
                break;
            // Only reveals the optional section. The optional rows were already filled when the
            // detail loaded.
            case R.id.more_photos_btn:
                morePhotosButton.setVisibility(View.GONE);
                optionImageContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.exampleBtn:
                // The web page's title, flag and URL are passed through shared app-state fields,
                // not intent extras, and are set before WebViewCAct starts.
                mainApp.getAppState().webTitle = "查看拍摄范例";
                mainApp.getAppState().webFlag = false;
                mainApp.getAppState().webUrl = cameraUrl;
                Intent loginintent = new Intent(activityContext, WebViewCAct.class);
                activityContext.startActivity(loginintent);
                break;
            default:
                // Any other click comes from a grid cell. Its tag names the slot that the next
                // photo belongs to.
                if(TextUtils.isEmpty(v.getTag().toString())){
                    return;
                }
                currentUploadTag=(String) v.getTag().toString();
                openCamera();
                break;
        }
    }
    /**
     * Sends the captured file to the upload endpoint, with the slot's label as names[] and its key
     * as imgtype. The result arrives on the handler, which shows a toast for 1001 and a dialog and
     * reload for 1000. currentUploadTag and photoUri must both be set by this point.
     */
    protected void uploadImages() {
        progressDialog.show();
        String apiUrl = ServerUrls.uploadUrl+"?type=upload_imgs";
        HashMap<String, String> params = new HashMap<>();
        HttpUtils.addClientHeaders(params, mainApp.appConfig);
        params.put("uid", mainApp.getAppState().partner.mToken);
        params.put("orderid", orderId+"");
        params.put("imgtype", "zipai");
        params.put("names[]",currentUploadTag.split("#")[1]);
        // This replaces the earlier "zipai" entry under the same key, so the imgtype that is sent
        // is the tag's part before "#".
        params.put("imgtype", currentUploadTag.split("#")[0]);
        ArrayList<String> imgs = new ArrayList<>();
        imgs.add(photoUri.getPath());

        HttpUtils.uploadImagesAsync(apiUrl, params, imgs,handler,mainApp);
    }
}
