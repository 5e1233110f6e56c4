/*
 * Shows an order's accident photo slots in two-column grids and lets the driver photograph and
 * upload a photo for each slot. onCreate reads the order id and display texts from the launching
 * Intent, then loadOrderTask fetches the order on the app executor; orderCallback saves it to
 * UnreportedOrderStore and posts it to uiHandler, which builds the grids through
 * showImageSections, fillImageLayout and addImageRows. Tapping a cell stores its "key#name" tag in
 * pendingImageTag and opens the camera, and onActivityResult then calls uploadPhotos, which sends
 * the photo file with that key and name. Leaving goes through confirmExit, which sets RESULT_OK
 * only when the loaded order does not flag need_zipai.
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
import android.graphics.Paint;
import android.net.Uri;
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
import com.gallano.djdriver.entity.ApiParams;
import com.gallano.djdriver.entity.OrderInfo;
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
 * @ Description: 展示事故照片
 */

public class AccidentPhotosAct extends Root implements View.OnClickListener {
    private String logTag = getClass().getSimpleName();
    private Context activityContext; //activity实例
    private MainApp app; //当前应用

    private ProgressDialog progressDialog;
    /**
     * Message codes handled by uiHandler: msgLoaded carries the loaded OrderInfo in msg.obj,
     * msgFailed carries an error string.
     */
    private final int msgLoaded = 5;
    private final int msgFailed = 6;
    /**
     * Created in initViews; every successfully loaded order is saved here under the partner's ID.
     */
    private UnreportedOrderStore orderStore;

    /**
     * Null until the first msgLoaded; confirmExit does nothing while it is null, so back and
     * confirm are ignored until the order arrives.
     */
    private OrderInfo orderInfo;

    //要调取订单接口所需参数
    private String orderId;

    private LinearLayout zipaiLayout; //照片布局
    private LinearLayout optionLayout;
    /**
     * Same list as orderInfo.zdy_zipai_imgs, reassigned on each msgLoaded.
     */
    public ArrayList<CEDJOrder.ZipaiTitle> zipaiImages;
    public String cameraUrl;
    public String zipaiNotice;
    private Uri photoUri;
    /**
     * Tag "key#name" of the tapped photo cell; saved in onSaveInstanceState so the upload still
     * knows its slot if the activity is recreated while the camera is open.
     */
    String pendingImageTag;

    private Button addMoreButton;
    private Button confirmButton;
    private TextView sampleLink;
    private TextView noticeText;

    //加载订单任务
    private Runnable loadOrderTask = new Runnable() {
        @Override
        public void run() {
            // Runs on app.appState.executor; the result comes back through orderCallback.
            ApiDispatcher.getInstance().partnerViewOrder(orderCallback,
                    app.appConfig,
                    ApiParams.buildUserActionReportParams(app.getAppState().partner.mToken,
                            app.getAppState().partner.mID, "order_detail", orderId, 0)
            );
        }
    };


    //加载订单回调
    private ResultCallback orderCallback = new ResultCallback() {
        @Override
        public void onResult(ApiResult result) {
            // Only results with code 408 are handled; within those, type 200 means the order
            // payload is present and anything else is reported through msgFailed with
            // result.message.
            if (result.resultCode == 408) {
                if (result.resultType == 200) {
                    CEDJOrderInfo cedjOrderInfo = (CEDJOrderInfo) result.payload;
                    OrderInfo entity = new OrderInfo();
                    entity.initWithCEDJOrderInfo(cedjOrderInfo);
                    // Saved before the UI message is posted, so the store gets the order whatever
                    // state the screen is in.
                    orderStore.save(app.getAppState().partner.mID,entity);
                    // Handing the entity to uiHandler keeps all view work inside handleMessage.
                    uiHandler.obtainMessage(msgLoaded,entity).sendToTarget();
                } else {
                    uiHandler.obtainMessage(msgFailed,result.message).sendToTarget();
                }
            }
        }
    };


    /**
     * Each branch dismisses the progress dialog only when it is showing and the activity is
     * neither finishing nor destroyed.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgFailed:
                    if(progressDialog!=null){
                        if(!isFinishing()&&progressDialog.isShowing()){
                            if(!isDestroyed()){
                                progressDialog.dismiss();
                            }
                        }
                    }
                    // The error dialog's only button closes the screen, so a failed load ends the
                    // activity once the driver confirms.
                    if (!AccidentPhotosAct.this.isFinishing()) {
                        new AlertDialog.Builder(AccidentPhotosAct.this.activityContext)
                                .setTitle("提示").setMessage((String) msg.obj).setNeutralButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        AccidentPhotosAct.this.finish();
                                    }
                                }).show();
                    }
                    break;
                case msgLoaded:
                    if(progressDialog!=null){
                        if(!isFinishing()&&progressDialog.isShowing()){
                            if(!isDestroyed()){
                                progressDialog.dismiss();
                            }
                        }
                    }
                    AccidentPhotosAct.this.orderInfo = (OrderInfo) msg.obj;
                    zipaiImages = orderInfo.zdy_zipai_imgs;
                    showImageSections();
                    break;
                // Shows msg.obj in a dialog; confirming reloads the order, and because
                // fillImageLayout clears each layout first the grids are rebuilt rather than
                // duplicated.
                case 1000:
                    if (!((Activity) AccidentPhotosAct.this.context).isFinishing()){
                        new AlertDialog.Builder(AccidentPhotosAct.this.context)
                                .setTitle("提示").setMessage("" + msg.obj).setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        progressDialog.show();
                                        app.appState.executor.execute(loadOrderTask);
                                    }
                                }).show();
                    }
                    if(progressDialog!=null){
                        if(!isFinishing()&&progressDialog.isShowing()){
                            if(!isDestroyed()){
                                progressDialog.dismiss();
                            }
                        }
                    }
                    break;
                // Shows msg.obj in an "upload failed" toast and leaves the screen as it is.
                case 1001:
                    if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                        if (!isDestroyed()) {
                            progressDialog.dismiss();

                        }
                    }
                    if (!isFinishing()) {
                        Toast.makeText(AccidentPhotosAct.this, "上传失败，" + msg.obj, Toast.LENGTH_SHORT).show();
                    }
            }

        }
    };

    /**
     * zipaiLayout gets the non-option list and optionLayout the option list; passing isOption true
     * lets an option slot that already has a photo reveal optionLayout.
     */
    private void showImageSections() {
        if (zipaiImages != null && zipaiImages.size() > 0) {
            fillImageLayout(zipaiLayout,orderInfo.zdy_zipai_imgs,false);
        }
        if (orderInfo.zdy_option_imgs != null && orderInfo.zdy_option_imgs.size() > 0) {
            fillImageLayout(optionLayout,orderInfo.zdy_option_imgs,true);
        }
    }
    /**
     * Builds two-cell rows for one group: rows = ceil(size / 2), e.g. 5 slots give 3 rows and the
     * last row's right cell is hidden. Only the first row shows a heading, taken from
     * segment.get(0).t. Each cell is tagged "k#v" so onClick can open the camera for it; cells
     * whose image URL i is set also load a thumbnail and get a link to the large image.
     */
    private void addImageRows(ArrayList<CEDJOrder.ZipaiTitle> segment, final LinearLayout zipaiLayout,final boolean isOption) {
        int rows = segment.size() % 2 == 0 ? segment.size() / 2 : segment.size() / 2 + 1;

        for (int i = 0; i < rows; i++) {
            View itemView = LayoutInflater.from(this).inflate(R.layout.cell_zipai_item_2line, null);
            final RelativeLayout leftZipai = (RelativeLayout) itemView.findViewById(R.id.zipai_left_img);
            final RelativeLayout rightZipai = (RelativeLayout) itemView.findViewById(R.id.zipai_right_img);
            TextView title = (TextView) itemView.findViewById(R.id.title);
            if(i==0&&!TextUtils.isEmpty(segment.get(0).t)){
                title.setVisibility(View.VISIBLE);
                title.setText(segment.get(0).t);
            }else{
                title.setVisibility(View.GONE);
            }

            TextView leftTitle = (TextView) itemView.findViewById(R.id.zipai_left_title);
            TextView rightTitle = (TextView) itemView.findViewById(R.id.zipai_right_title);
            ImageView leftImg = (ImageView) itemView.findViewById(R.id.thumb_left);
            ImageView rightImg = (ImageView) itemView.findViewById(R.id.thumb_right);
            TextView leftView = (TextView) itemView.findViewById(R.id.view_left);
            TextView rightView = (TextView) itemView.findViewById(R.id.view_right);
            int start = i * 2;
            final CEDJOrder.ZipaiTitle zipai = segment.get(start);
            leftTitle.setText(zipai.v);
            // The "#" separator is what uploadPhotos splits on to recover the key and the name.
            leftZipai.setTag(zipai.k+"#"+zipai.v);
            leftView.setText("查看"+zipai.v+"大图");
            leftZipai.setOnClickListener(this);
            if (!TextUtils.isEmpty(zipai.i)) {
                // displayImage loads asynchronously; imageLoadListener makes the thumbnail visible
                // when it arrives.
                ImageLoader.getInstance().displayImage(zipai.i, leftImg, imageLoadListener);
                leftTitle.setVisibility(View.GONE);
                leftView.setVisibility(View.VISIBLE);
                // An option slot that already has a photo makes the option section visible and
                // hides addMoreButton without the driver tapping it.
                if(isOption){
                    addMoreButton.setVisibility(View.GONE);
                    zipaiLayout.setVisibility(View.VISIBLE);
                }
                leftView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showFullImage(zipai.i);
                    }
                });
            } else {
                leftTitle.setVisibility(View.VISIBLE);
                leftView.setVisibility(View.INVISIBLE);
            }
            // In an odd-sized group the last slot has no partner, so the right cell is hidden.
            if (start + 1 < segment.size()) {
                final CEDJOrder.ZipaiTitle zipai2 = segment.get(start + 1);
                rightTitle.setText(zipai2.v);
                rightZipai.setTag(zipai2.k+"#"+zipai2.v);
                rightZipai.setVisibility(View.VISIBLE);
                rightZipai.setOnClickListener(this);
                rightView.setText("查看"+zipai2.v+"大图");
                if (!TextUtils.isEmpty(zipai2.i)) {
                    ImageLoader.getInstance().displayImage(zipai2.i, rightImg, imageLoadListener);
                    rightTitle.setVisibility(View.GONE);
                    if(isOption){
                        addMoreButton.setVisibility(View.GONE);
                        zipaiLayout.setVisibility(View.VISIBLE);
                    }
                    rightView.setVisibility(View.VISIBLE);
                    rightView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showFullImage(zipai2.i);
                        }
                    });
                } else {
                    rightTitle.setVisibility(View.VISIBLE);
                    rightView.setVisibility(View.INVISIBLE);
                }
            } else {
                // An empty tag makes onClick's default branch skip this cell.
                rightZipai.setTag("");
                rightZipai.setOnClickListener(null);
                rightZipai.setVisibility(View.INVISIBLE);
                rightView.setVisibility(View.INVISIBLE);
                rightView.setOnClickListener(null);
            }
            zipaiLayout.addView(itemView);
        }
    }
    /**
     * Thumbnails are made visible only when loading completes; failures and cancels leave the view
     * as it was.
     */
    private ImageLoadingListener imageLoadListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String name, View view) {

        }

        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
            ImageView imageView = (ImageView) view;
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(bitmap);
        }

        @Override
        public void onLoadingCancelled(String s, View view) {

        }
    };

    /**
     * Expects activityContext to be set already, since the ProgressDialog is built on it; onCreate
     * calls this before showing the dialog and starting the load.
     */
    private void initViews() {
        Intent it = getIntent();
        orderStore = new UnreportedOrderStore(this);
        // Cancelable, so the driver can dismiss the wait dialog with back while a request runs.
        progressDialog = new ProgressDialog(activityContext);
        progressDialog.setCancelable(true);
        progressDialog.setMessage("请稍候");
        ViewStateHelper.showRetryButton(this,
                findViewById(R.id.stub_import_place_holder),
                it.getStringExtra("zdy_zipai_title"),
                3
        );
        orderId = it.getStringExtra("order_id");
        cameraUrl = it.getStringExtra("camera_url");
        zipaiNotice = it.getStringExtra("zdy_zipai_notice");
        zipaiLayout = (LinearLayout) findViewById(R.id.zipai_layout);

        //顶部菜单
        ImageView back = (ImageView) findViewById(R.id.top_ctrl_back);
        //设置事件
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });

        confirmButton = (Button) findViewById(R.id.confirm_btn);
        confirmButton.setOnClickListener(this);
        optionLayout = (LinearLayout) findViewById(R.id.option_layout);

        addMoreButton = (Button) findViewById(R.id.add_more_btn);
        addMoreButton.setOnClickListener(this);
        addMoreButton.setText(Html.fromHtml("<u>选拍更多照片</u>"));
        sampleLink = (TextView) findViewById(R.id.camera_sample);
        noticeText = (TextView) findViewById(R.id.notice_text);
        // The notice and the sample link keep their layout's default state unless the matching
        // Intent extra is non-empty.
        if (!TextUtils.isEmpty(zipaiNotice)) {
            noticeText.setVisibility(View.VISIBLE);
            noticeText.setText(zipaiNotice);
        }
        if (!TextUtils.isEmpty(cameraUrl)) {
            sampleLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
            sampleLink.setOnClickListener(this);
            sampleLink.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Splits the list into groups, starting a new group at each item with a non-empty heading t,
     * and renders each group with addImageRows. E.g. A(t="X"), B, C(t="Y"), D gives [A,B] and
     * [C,D]; a first item without t still opens the first group. The layout is cleared first, so
     * calling this again after a reload replaces the rows.
     */
    private void fillImageLayout(LinearLayout zipaiLayout,ArrayList<CEDJOrder.ZipaiTitle> imageSegment,boolean isOption){
        zipaiLayout.removeAllViews();
        ArrayList<CEDJOrder.ZipaiTitle> imageRows = new ArrayList<>();
        for (int i = 0; i < imageSegment.size(); i++) {
            CEDJOrder.ZipaiTitle zipai = imageSegment.get(i);
            if (!TextUtils.isEmpty(zipai.t) && imageRows.size() > 0) {
                addImageRows(imageRows, zipaiLayout,isOption);
                imageRows.clear();
            }
            imageRows.add(imageSegment.get(i));
        }
        if (imageRows.size() > 0) {
            addImageRows(imageRows, zipaiLayout,isOption);
        }
    }
    /**
     * Asks for confirmation before leaving and does nothing until orderInfo is loaded. When
     * need_zipai is set, confirming closes the screen without a result; otherwise confirming
     * returns RESULT_OK to the caller.
     */
    private void confirmExit(){
        if(!this.isFinishing()&&orderInfo!=null){
            if(orderInfo.need_zipai){
                new AlertDialog.Builder(context).setTitle("提示").setMessage("必传照片尚未全部拍完，请逐一核实！确定返回可下次再拍。")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                finish();
                            }
                        }).show();
            }else{
                new AlertDialog.Builder(context).setTitle("提示").setMessage("确认已全部拍完照片？请逐一核实确认，返回后将不能再修改。")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                setResult(RESULT_OK);
                                finish();
                            }
                        }).show();
            }
        }

    }
    /**
     * Starts the camera with request code 100, writing into a file from
     * FileUtil.getImageFile("phone"), and only when external storage is mounted.
     */
    private void openCamera() {

        try {
            Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
            getImageByCamera.putExtra("autofocus", true);
            getImageByCamera.putExtra("fullScreen", false);
            getImageByCamera.putExtra("showActionIcons", false);
            if (Environment.getExternalStorageState()
                    .equals(Environment.MEDIA_MOUNTED)) {
                File Img = FileUtil.getImageFile("phone");
                photoUri = Uri.fromFile(Img);
                if (android.os.Build.VERSION.SDK_INT < 24) {
                    getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                } else {
                    Uri uri = FileProvider.getUriForFile(context.getApplicationContext(), "com.gallano.djdriver.fileprovider", Img);
                    getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    getImageByCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    getImageByCamera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                }
                startActivityForResult(getImageByCamera, 100);
            } else {
                Toast.makeText(this, "未检测到CDcard，拍照不可用!", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            // Any exception while building or launching the capture Intent shows a permission hint
            // and requests CAMERA with request code 1.
            Toast.makeText(this, "请在手机设置打开摄像头权限.", Toast.LENGTH_LONG).show();
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);

        }
    }
    /**
     * ShowImgAct receives the single URL as a one-element JSON array string in the "img" extra.
     */
    private void showFullImage(String url) {
        JSONArray imgs = new JSONArray();
        imgs.put(url);

        Intent it2 = new Intent(this, ShowImgAct.class);

        if (!TextUtils.isEmpty(imgs.toString())) {
            it2.putExtra("img", imgs.toString());
            startActivity(it2);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK; a cancelled capture uploads nothing.
        if (100==requestCode && resultCode == -1) {
            // photoUri is lost if the activity was recreated while the camera was open, so it is
            // rebuilt with the same FileUtil call that openCamera uses.
            if (photoUri == null) {
                photoUri = Uri.fromFile(FileUtil.getImageFile("phone"));
            }
            // Asks the media scanner to index the new file before it is uploaded.
            this.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", photoUri));
            uploadPhotos();
        }

    }


    @Override
    public void onClick(View v) {
        // Fixed controls are matched by id; every other view that reaches here is a photo cell
        // registered in addImageRows.
        switch (v.getId()) {
            case R.id.camera_sample:
                // WebViewCAct gets its title, flag and URL through the shared app state, so these
                // must be set before it starts.
                app.getAppState().webTitle = "查看拍摄范例";
                app.getAppState().webFlag = false;
                app.getAppState().webUrl = cameraUrl;
                Intent it = new Intent(activityContext, WebViewCAct.class);
                activityContext.startActivity(it);
                break;
            case R.id.add_more_btn:
                addMoreButton.setVisibility(View.GONE);
                optionLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.confirm_btn:
                confirmExit();
                break;
            default:
                // photo cells carry "key#name" as tag; empty tag means no cell
                if (!TextUtils.isEmpty(v.getTag().toString())) {
                    pendingImageTag = v.getTag().toString();
                    openCamera();
                }
                break;
        }

    }
    /**
     * Restores pendingImageTag, then sets app and activityContext before initViews needs them, and
     * only then shows the progress dialog and starts loading the order on the executor.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            pendingImageTag = savedInstanceState.getString("pendingImageTag");
        }
        app = (MainApp) this.getApplication();
        this.setContentView(R.layout.activity_accident_photos);
        activityContext = this;


        initViews();
        progressDialog.show();
        app.appState.executor.execute(loadOrderTask);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("pendingImageTag", pendingImageTag);
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    /**
     * Sends the photo at photoUri as a single image to ServerUrls.uploadUrl with
     * ?type=upload_imgs, passing uiHandler to HttpUtils.uploadImagesAsync. It needs
     * pendingImageTag from a cell tap and photoUri from openCamera; with a tag of "k1#Front" the
     * request carries names[]=Front and imgtype=k1.
     */
    protected void uploadPhotos() {


        progressDialog.show();

        String uploadUrl = ServerUrls.uploadUrl;

        uploadUrl = uploadUrl + "?type=upload_imgs";

        final HashMap<String, String> params = new HashMap<String, String>();

        HttpUtils.addClientHeaders(params, app.appConfig);

        // uid carries the partner token, not the partner ID.
        params.put("uid", app.getAppState().partner.mToken);
        params.put("orderid", orderId + "");
        params.put("imgtype", "zipai"); //上传类型
        params.put("names[]", pendingImageTag.split("#")[1]);
        // A HashMap keeps one value per key, so this replaces the "zipai" value set above with the
        // key part of the tag.
        params.put("imgtype", pendingImageTag.split("#")[0]);

        final ArrayList<String> imgs = new ArrayList<>();
        imgs.add(photoUri.getPath());

        HttpUtils.uploadImagesAsync(uploadUrl, params, imgs, uiHandler,app);



    }

    /**
     * Back goes through the same confirmation as the top back button and the confirm button.
     */
    @Override
    public void onBackPressed() {
        confirmExit();
    }


}
