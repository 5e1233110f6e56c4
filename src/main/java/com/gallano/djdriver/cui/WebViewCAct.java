/*
 * Hosts a web page inside an Android WebView and turns special links and JavaScript calls from
 * that page into native actions: WeChat pay or mini-program launch, UnionPay, Alipay hand-off,
 * sharing through Umeng, and binding a WeChat account. Page navigation runs through the
 * WebViewClient, which records currentUrl for reload and sharing and drives the title bar and
 * share button. Payment and binding requests run on background threads and report to the shared
 * resultCallback. That callback routes each result by resultCode to payHandler or runOnUiThread,
 * so views are only touched on the main thread. The closeOnResume flag in app state makes the page
 * finish itself when the user returns from an external payment app.
 */
package com.gallano.djdriver.cui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetia.taxi.core.ApiDispatcher;
import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gartetia.taxi.core.djentity.CEDJPay;
import com.gartetia.taxi.core.djentity.MiniProgramInfo;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.entity.WxPayRequest;
import com.gartetia.taxi.core.entity.UnionPayParams;
import com.gallano.djdriver.R;
import com.gallano.djdriver.activity.Root;
import com.gallano.djdriver.app.AppConsts;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.entity.ApiParams;
import com.gallano.djdriver.selfcheck.ViewStateHelper;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.unionpay.UPPayAssistEx;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class WebViewCAct extends Root {

    private MainApp mainApp;
    /**
     * Message "what" values used only by payHandler, one per payment outcome; resultCallback picks
     * one and posts it from whatever thread delivers the API result.
     */
    private final int msgWxPay = 0x28;
    private final int msgWxError = 0x29;
    private final int msgUnionPay = 0x2a;
    private final int msgPayError = 0x2b;
    /**
     * Posted by ShowAppBridge.showApp to move the WeChat authorization start from the JavaScript
     * thread onto the main thread.
     */
    private final int msg1001 = 1001;
    /**
     * Shared by every title-bar button registered in initTitleBar; buttons whose id matches no
     * branch, such as top_btn_extra, do nothing.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.top_btn_left) {
                goBackOrExit();
            } else if (view.getId() == R.id.top_btn_close) {
                exitPage();
            } else if (view.getId() == R.id.top_btn_refresh) {
                reload();
            } else if (view.getId() == R.id.top_btn_share) {
                openShareBoard();
            }
        }
    };
    private UMShareListener shareListener;
    /**
     * Built once in onCreate and opened by the share button; its board callback builds a fresh
     * ShareAction for the chosen platform on each click.
     */
    private ShareAction shareAction;
    private WebView webView;
    private ProgressBar progressBar;
    private View closeButton;
    private TextView titleView;
    private View shareButton;
    private View extraButton;
    private Activity activity;
    private ProgressDialog progressDialog;
    private String pageTitle = "";
    /**
     * Set by onReceivedError and cleared by onPageStarted; onPageFinished only shows the share
     * button while it is false.
     */
    private boolean hasLoadError;
    private Bitmap shareThumb;
    /**
     * Chooses whether requestUnionPay sends the parsed orderId as "id" or the parsed mobile as
     * "mobile".
     */
    private boolean isOrderPay = false;

    /**
     * Written by both the "pay" and the "unionpay" link parsers, so it holds whichever link was
     * followed last.
     */
    private String mobile;
    private IWXAPI wxApi;
    private String payMoney;
    private String orderId;
    /**
     * Stays null until the page calls getUnionPayType; requestUnionPay sends whatever value it
     * holds as bank_type.
     */
    public String payType;

    private Context context;
    private String payOrderId;

    /**
     * Result codes compared against ApiResult.resultCode in resultCallback to tell the WeChat pay
     * reply from the UnionPay reply.
     */
    private static final int msgWxPayCode = 460;
    private static final int msgUnionPayCode = 504;
    /**
     * Guards against starting a second WeChat authorization while one is running; cleared on auth
     * error or cancel and when the bind result arrives.
     */
    private boolean isBinding = false;


    /**
     * Hands any download the page starts to the system as an ACTION_VIEW intent, so another app
     * opens the URL instead of the WebView fetching it.
     */
    private class ExternalDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * Runs on the main thread: 0x64 reveals the close button once the user follows a link, and
     * 0x65 hides the progress bar when loading reaches 100.
     */
    private Handler progressHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x64:
                    closeButton.setVisibility(View.VISIBLE);
                    break;
                case 0x65:
                    progressBar.setVisibility(View.GONE);
                    break;
            }
        }
    };

    public View rootView;

    /**
     * The order matters: rootView must be found before initWebView, and progressDialog must exist
     * before any page link can show it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainApp = (MainApp) getApplication();
        activity = this;
        context = this;
        setContentView(R.layout.activity_weibsitec);
        rootView = findViewById(R.id.web_root_view);

        // Holds the activity through a WeakReference, so the toasts in its callbacks go through
        // activityRef.get().
        shareListener = new ShareResultListener(this);
        /*分享界面初始化*/
        shareAction = new ShareAction(this)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                        SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
                        SHARE_MEDIA.SMS)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {

                        // Falls back from the loaded page's title to the configured webTitle, then
                        // to the app name when both are empty.
                        String title = TextUtils.isEmpty(pageTitle) ? mainApp.appState.webTitle : pageTitle;
                        if (TextUtils.isEmpty(title)) {
                            title = getResources().getString(com.gallano.djdriver.R.string.app_name);
                        }
                        Bitmap iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
                        // Shares currentUrl, the last URL the WebView was told to load, with the
                        // launcher icon as thumbnail and the app name as description.
                        UMWeb web = new UMWeb(currentUrl);
                        web.setTitle(pageTitle);//标题
                        web.setDescription(getResources().getString(com.gallano.djdriver.R.string.app_name));//描述
                        web.setThumb(new UMImage(activity, iconBitmap));  //缩略图
                        // Each platform pick starts a new share whose outcome is reported to
                        // shareListener.
                        new ShareAction(WebViewCAct.this).withMedia(web)
                                .withText(pageTitle)
                                .setPlatform(share_media)
                                .setCallback(shareListener)
                                .share();
                    }
                });
        shareThumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        // Shown while a payment or binding request is pending; cancelable, so the user can dismiss
        // it if no result comes back.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("请稍等...");
        progressDialog.setCancelable(true);

        // Runs last because it needs rootView, mainApp state and the handlers already set up
        // above.
        initWebView();
    }

    /**
     * Sets up the title bar first, because the WebViewClient callbacks below use titleView,
     * shareButton and closeButton, which are assigned there. It then configures the WebView,
     * installs the clients and JavaScript bridges, and loads the start URL.
     */
    public void initWebView() {

        /*初始化导航栏*/
        initTitleBar(this, rootView, mainApp.appState.webTitle);
        /*初始化进度条*/
        progressBar = (ProgressBar) rootView.findViewById(R.id.webView_progress);
        progressBar.setIndeterminate(true);
        // Pages whose URL contains commissionUrl start with the progress bar hidden.
        if (mainApp.appState.webUrl.contains(AppConsts.commissionUrl)) {
            progressBar.setVisibility(View.GONE);
        }

        /*标题栏*/
        titleView = (TextView) rootView.findViewById(R.id.web_title);

        // The extra button is wired up but hidden, and clickListener has no branch for its id.
        extraButton = rootView.findViewById(R.id.top_btn_extra);
        extraButton.setOnClickListener(clickListener);
        /*额外按钮标志*/
        extraButton.setVisibility(View.GONE);

        /*初始化网页控件*/
        webView = (WebView) rootView.findViewById(R.id.mWebView);
        // JavaScript, DOM storage and window.open are enabled because the page drives payments and
        // binding through the bridges and custom links; caching is off, so each load hits the
        // network.
        WebSettings webSettings = webView.getSettings();
        webView.setDownloadListener(new ExternalDownloadListener());
        /*网页支持js脚本*/
        webSettings.setJavaScriptEnabled(true);
        /*网页支持文件管理*/
        webSettings.setAllowFileAccess(true);
        /*不支持缩放*/
        webSettings.setSupportZoom(false);

        //添加双击放大或缩小
        webSettings.setBuiltInZoomControls(true);
        /*webview支持js脚本被window.open打开*/
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        /**
         * 指定缓存模式：LOAD_DEFAULT，LOAD_NORMAL，LOAD_CACHE_ELSE_NETWORK，LOAD_NO_CACHE，
         * LOAD_CACHE_ONLY
         */
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        /*允许本地缓存*/
        webSettings.setDomStorageEnabled(true);

        /*适应手机屏幕*/
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        /*允许从网络获取图片*/
        webSettings.setBlockNetworkImage(false);

        // 5.0的系统
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        /*下载管理*/
        webView.setDownloadListener(new ExternalDownloadListener());
        /*网页进度控制*/
        webView.setWebChromeClient(new WebChromeClient() {

            // When progress reaches 100 the bar is hidden through progressHandler, not directly.
            public void onProgressChanged(WebView view, int newProgress) {

                if (100 == newProgress) {
                    progressHandler.sendEmptyMessage(0x65);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                try {
                    // A title that begins with "http" is taken to be the URL itself and not a real
                    // page title, so pageTitle keeps its previous value; any exception while
                    // reading the title is logged and ignored.
                    if (!view.getTitle().startsWith("http"))
                        pageTitle = view.getTitle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(pageTitle))
                    titleView.setText(mainApp.appState.webTitle);
                else
                    titleView.setText(pageTitle);
                // The share button appears only when this load had no error and the app state
                // enables web sharing.
                if (!hasLoadError && mainApp.appState.webShareEnabled) {
                    shareButton.setVisibility(View.VISIBLE);
                }
                // Loading error.html passes through onPageStarted, which resets hasLoadError, so
                // the error page is caught here by URL to keep the share button hidden.
                if ("file:///android_asset/error.html".equals(url)) {
                    shareButton.setVisibility(View.INVISIBLE);
                }

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap   favicon) {
                // Each new load clears the error flag, shows the loading title and hides sharing
                // until onPageFinished decides again.
                hasLoadError = false;
                titleView.setText("加载中...");
                shareButton.setVisibility(View.INVISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Stops the failed load and shows the bundled error page; this uses the older
                // error callback, which reports failures by code and URL.
                view.stopLoading();
                view.clearView();
                hasLoadError = true;
                titleView.setText("加载失败");
                shareButton.setVisibility(View.INVISIBLE);
                webView.loadUrl("file:///android_asset/error.html");
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling makes any page with a certificate error fail to load, never proceed.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Parses links of the form scheme:a:ID|b:MOBILE; for example "pay:a:42|b:555"
                // splits on ":" into ["pay","a","42|b","555"], giving payOrderId "42" and mobile
                // "555". The request then runs payRunnable on the app executor, and the link is
                // not loaded.
                if (url.startsWith("pay")) {
                    System.out.println(url);
                    payOrderId = url.split("\\:")[2].split("\\|")[0];
                    mobile = url.split("\\:")[3];
                    if (payOrderId != null && mobile != null) {
                        progressDialog.show();
                        mainApp.appState.executor.execute(payRunnable);
                    }
                    return true;
                }
                // For "unionpay:a:10|x:555" the amount is "10" (third ":" part, cut at "|"), and
                // the part after "|" is "x:555", whose value "555" becomes mobile.
                if (url.startsWith("unionpay")) {
                    System.out.println(url);
                    payMoney = url.split("\\:")[2].split("\\|")[0];
                    String mobileOrId = url.split("\\|")[1];
                    String type = mobileOrId.split("\\:")[1];
                    // For "unionpay:a:10|x:order7" the value "order7" starts with "order", so the
                    // text after "order", "7", becomes orderId and the request is sent as an order
                    // payment.
                    if (type.startsWith("order")) {
                        orderId = mobileOrId.split("order")[1];
                        isOrderPay = true;
                    } else {
                        isOrderPay = false;
                        mobile = mobileOrId.split("\\:")[1];
                    }

                    if (payMoney != null) {
                        progressDialog.show();
                        requestUnionPay();
                    }
                    return true;
                }

                if (url.indexOf("http://m.driverpay.example/m/pay/index.php") >= 0) {
                    isPayPage = true;
                }

                // Mail, map and phone links are handed to the system and never loaded in the
                // WebView.
                if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                    return true;
                } else if (url.startsWith("alipays")) { // 处理支付宝支付
                    try {
                        // Set before leaving for the Alipay app so onResume closes this page when
                        // the user comes back; if no activity can open the link the exception is
                        // swallowed and nothing is loaded.
                        mainApp.getAppState().closeOnResume = true;
                        Intent intent;
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        return true;
                    }
                }

                // Every other link is loaded in this same WebView and recorded so reload and
                // sharing use it; 0x64 then reveals the close button.
                currentUrl = url;
                view.loadUrl(currentUrl);
                progressHandler.sendEmptyMessage(0x64);
                return true;
            }
        });

        // The page reaches these objects as window.wdj and window.mibiao; their methods run on a
        // WebView background thread, not the main thread.
        webView.addJavascriptInterface(new JsPayBridge(), "wdj");
        webView.addJavascriptInterface(new ShowAppBridge(), "mibiao");

        /**
         * 加载网页
         */

        String loadUrl = mainApp.appState.webUrl;

        // When logged in, uid, mobile and client_version are appended with "&" if the URL already
        // has a query and "?" if not; for example "x?a=1" becomes "x?a=1&uid=…" and "x" becomes
        // "x?uid=…".
        if (mainApp.getAppState().isLoggedIn()) {
            if (loadUrl.indexOf("?") >= 0) loadUrl += "&";
            else loadUrl += "?";

            loadUrl += "uid=" + mainApp.getAppState().partner.mToken + "&mobile=" + mainApp.getAppState().partner.mMobile + "&client_version=" + mainApp.appConfig.appVersion;
        }
        // Keeping the full URL, parameters included, lets reload repeat the logged-in request
        // exactly.
        currentUrl = loadUrl;
        webView.loadUrl(loadUrl);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so the share and WeChat authorization callbacks started through
        // UMShareAPI get delivered.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Last URL this activity loaded itself; reload and the share board both read it.
     */
    private String currentUrl = "";
    private boolean isPayPage = false;
    private boolean isReady = false;
    private String pendingUrl = "";


    /**
     * Shows the platform board configured in onCreate; the chosen platform is handled by its
     * ShareBoardlistener.
     */
    private void openShareBoard() {
        shareAction.open();
    }


    /**
     * Looks the bars up inside the given view and stores closeButton and shareButton in fields, so
     * it must run before any page event that changes their visibility.
     */
    public void initTitleBar(Activity activity, View view, String pageTitle) {

        //左边标题栏
        view.findViewById(R.id.top_left).setVisibility(View.GONE);

        //中间标题栏
        TextView titleView = (TextView) view.findViewById(R.id.web_title);
        titleView.setText(pageTitle);
        titleView.setVisibility(View.VISIBLE);

        //返回按钮
        ImageView backIcon = (ImageView) view.findViewById(R.id.top_btn_left);
        backIcon.setImageResource(R.mipmap.nav_back);
        backIcon.setOnClickListener(clickListener);
        //关闭按钮
        closeButton = view.findViewById(R.id.top_btn_close);
        closeButton.setOnClickListener(clickListener);
        shareButton = view.findViewById(R.id.top_btn_share);
        shareButton.setOnClickListener(clickListener);
        //刷新按钮
        View refreshButton = view.findViewById(R.id.top_btn_refresh);
        refreshButton.setVisibility(View.VISIBLE);
        refreshButton.setOnClickListener(clickListener);
    }

    /**
     * Walks back through WebView history first and only leaves the page when there is nothing to
     * go back to.
     */
    protected void goBackOrExit() {


        if (webView.canGoBack()) {
            webView.goBack();
        } else
            exitPage();
    }

    /**
     * Reloads currentUrl, not the WebView's own history entry, so the request is repeated with the
     * parameters added at startup.
     */
    protected void reload() {

        titleView.setText("加载中...");
        webView.loadUrl(currentUrl);
    }

    /**
     * Leaving is delegated to ViewStateHelper with action 1 and does not call finish here.
     */
    protected void exitPage() {

        ViewStateHelper.dispatchAction(activity, 1);
    }

    public void onResume() {

        super.onResume();
        // Clears the flag before finishing so it fires only once, after returning from an Alipay
        // or UnionPay hand-off.
        if (mainApp.getAppState().closeOnResume) {
            mainApp.getAppState().closeOnResume = false;
            finish();
        }


    }


    public void onDestroy() {

        super.onDestroy();
        // Frees the Umeng share resources held for this activity.
        UMShareAPI.get(this).release();
    }




    /**
     * Only a successful share changes state, setting shareSucceeded in app state; the other
     * callbacks just show a toast.
     */
    private class ShareResultListener implements UMShareListener {

        private WeakReference<WebViewCAct> activityRef;

        private ShareResultListener(WebViewCAct  activity) {
            this.activityRef = new WeakReference<WebViewCAct>(activity);
        }


        /**
         * 分享开始的回调
         *
         * @param platform 平台类型
         */
        public void onStart(SHARE_MEDIA platform) {

        }

        /**
         * 分享成功的回调
         *
         * @param platform 平台类型
         */
        public void onResult(SHARE_MEDIA platform) {

            mainApp.appState.shareSucceeded = true;
            Toast.makeText(activityRef.get(), "分享成功啦", Toast.LENGTH_SHORT).show();
        }

        /**
         * 分享失败的回调
         *
         * @param platform 平台类型
         * @param throwable 错误原因
         */
        public void onError(SHARE_MEDIA platform, Throwable throwable) {

            Toast.makeText(activityRef.get(), platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        /**
         * 分享取消的回调
         *
         * @param platform 平台类型
         */
        public void onCancel(SHARE_MEDIA platform) {

            Toast.makeText(activityRef.get(), platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * 保存微信公众号二维码
     *
     * @param QRcodeName 文件名
     */
    public void saveQrCode(String QRcodeName) {
        // Copies the bundled wxgzg image into DCIM/Camera as a PNG, overwriting any file of the
        // same name; mkdir creates only that last folder level.
        File sdCardDir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        if (!sdCardDir.exists()) {
            sdCardDir.mkdir();
        }
        File file = new File(sdCardDir, QRcodeName);
        if (file.exists()) {
            file.delete();
        }

        try {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wxgzg);
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            Toast.makeText(WebViewCAct.this, "二维码下载成功,请在相册中查看", Toast.LENGTH_LONG).show();
            // The media-scanner broadcast makes the new file show up in the gallery without
            // waiting for a rescan.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);//发送广播通知更新相册
            intent.setData(Uri.fromFile(file));
            sendBroadcast(intent);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * Exposed to page JavaScript as "wdj"; the page reads the UnionPay type and triggers saving of
     * the bundled QR image.
     */
    public class JsPayBridge {
        @JavascriptInterface
        public String getUnionPayType() {

            return resolvePayType();
        }


        @JavascriptInterface
        public void saveimg() {
            saveQrCode("示例公众号二维码.png");
        }

    }

    /**
     * Returns "ysf" when the UnionPay wallet app is installed and "mr" otherwise, and stores the
     * value in payType for the next UnionPay request.
     */
    private String resolvePayType() {
        if (UPPayAssistEx.checkWalletInstalled(this)) {
            payType = "ysf";  //有钱包返回ysf
        } else {
            payType = "mr";//没钱包返回mr
        }
        return payType;
    }

    /**
     * Exposed as "mibiao"; showApp starts WeChat authorization for account binding.
     */
    public class ShowAppBridge {

        @JavascriptInterface
        public void showApp() {
            // The flag is set here on the JavaScript thread, so repeated calls before the flow
            // ends post msg1001 only once.
            if (!isBinding) {

                isBinding = true;
                payHandler.sendEmptyMessage(msg1001);
            }
        }
    }

    /**
     * Created when the activity is built on the main thread, so every case here may touch views;
     * background callbacks post to it with the msg constants above.
     */
    private Handler payHandler = new Handler() {
        public void handleMessage(Message message) {

            switch (message.what) {
                case msgWxPay:
                    CEDJPay mPayResponse = (CEDJPay) message.obj;
                    progressDialog.dismiss();
                    // A direct WeChat pay payload takes priority; the mini-program payload is used
                    // only when the pay payload is null.
                    if (mPayResponse != null) {
                        if (mPayResponse.ceDriverWXPay != null) {
                            payWithWeChat(mPayResponse.ceDriverWXPay);
                        } else if (mPayResponse.mXiaoAppPay != null) {
                            launchMiniProgram(mPayResponse.mXiaoAppPay);
                        }

                    }
                    break;

                case msgWxError:
                    closeButton.setVisibility(View.GONE);
                    Toast.makeText(WebViewCAct.this, "获取微信数据失败", Toast.LENGTH_LONG).show();
                    break;

                case msgUnionPay:
                    //跳支付
                    mainApp.getAppState().closeOnResume = true;
                    progressDialog.dismiss();
                    UnionPayParams ylpay_one = (UnionPayParams) message.obj;
                    // The trade number and mode come from the server reply; the two null arguments
                    // are passed as they stand.
                    UPPayAssistEx.startPay(WebViewCAct.this, null, null, ylpay_one.tradeNo, ylpay_one.mode);
                    break;
                case msgPayError:
                    progressDialog.dismiss();
                    Toast.makeText(WebViewCAct.this, (String) message.obj, Toast.LENGTH_LONG).show();
                    break;
                // Asks Umeng for WeChat user info with authorization forced; the reply arrives in
                // authListener, which goes on to binding.
                case msg1001:
                    progressDialog.show();
                    UMShareConfig config = new UMShareConfig();
                    config.isNeedAuthOnGetUserInfo(true);
                    UMShareAPI mShareAPI = UMShareAPI.get(context);
                    mShareAPI.setShareConfig(config);
                    mShareAPI.getPlatformInfo(WebViewCAct.this, SHARE_MEDIA.WEIXIN, authListener);
                    break;
            }
        }

    };

    /**
     * The WeChat API is created and registered with the appId from the server reply, then every
     * signed field is copied unchanged into PayReq, since the signature covers them.
     */
    private void payWithWeChat(WxPayRequest weChatPayParams) {
        wxApi = WXAPIFactory.createWXAPI(this, weChatPayParams.appId);
        /*注册api调用*/
        wxApi.registerApp(weChatPayParams.appId);
        PayReq weChatPayReq = new PayReq();
        weChatPayReq.appId = weChatPayParams.appId;
        weChatPayReq.partnerId = weChatPayParams.partnerId;
        weChatPayReq.prepayId = weChatPayParams.prepayId;
        weChatPayReq.nonceStr = weChatPayParams.nonceStr;
        weChatPayReq.timeStamp = weChatPayParams.timestamp;
        weChatPayReq.packageValue = weChatPayParams.packageValue;
        weChatPayReq.sign = weChatPayParams.sign;
        wxApi.sendReq(weChatPayReq);
    }

    /**
     * 调用微信小程序
     */
    private void launchMiniProgram(MiniProgramInfo info) {
        // Uses the open SDK classes, not the ones used for paying, and always opens the release
        // build of the mini program given by productId and pagePath.
        com.tencent.mm.opensdk.openapi.IWXAPI api = com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(this, info.appId);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        //拉起小程序页面的可带参路径，不填默认拉起小程序首页，对于小游戏，可以只传入 query 部分，来实现传参效果，
        //如：传入 "?foo=bar"。
        req.path = info.pagePath;
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_RELEASE;
        req.userName = info.productId;  // 填小程序原始id
        api.sendReq(req);
    }


    /**
     * Sends "id" for order payments and "mobile" otherwise, plus amount and bank_type; the call
     * runs on a new thread and answers through resultCallback.
     */
    private void requestUnionPay() {
        final HashMap<String, String> map = new HashMap<>();
        map.put("money", payMoney);
        if (isOrderPay) {
            map.put("id", orderId);
        } else {
            map.put("mobile", mobile);
        }
        map.put("bank_type", payType);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiDispatcher.getInstance().unionPay(resultCallback, mainApp.appConfig, map);
            }
        }).start();
    }

    /**
     * Runs on the app executor with the order id and mobile parsed from the "pay" link and the
     * partner token.
     */
    private Runnable payRunnable = new Runnable() {
        @Override
        public void run() {
            ApiDispatcher.getInstance().wxPayApp(resultCallback, mainApp.appConfig,
                    ApiParams.buildXiaoappParams(payOrderId,
                            mobile, mainApp.appState.partner.mToken));
        }
    };

    /**
     * Sends the profile from WeChat authorization together with the partner token on the app
     * executor; the reply reaches resultCallback.
     */
    public void bindWeChatAccount(final String headimgurl, final String nickname, final String openid) {
        mainApp.appState.executor.execute(new Runnable() {
            @Override
            public void run() {
                ApiDispatcher.getInstance().authorizedLogin(resultCallback, mainApp.appConfig,
                        ApiParams.buildOutBindParams(nickname, headimgurl, openid, mainApp.getAppState().partner.mToken, "1", null));
            }
        });
    }

    /**
     * Ends the flow started by msg1001: error and cancel dismiss the dialog and clear isBinding,
     * while completion starts the bind request.
     */
    private UMAuthListener authListener = new UMAuthListener() {
        /**
         * @desc 授权成功的回调
         * @param platform 平台名称
         * @param action 行为序号
         * @param data 用户资料返回
         */
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // Only action 2 carries the profile data used for binding; other actions leave the
            // dialog showing and isBinding set.
            if (action == 2) {
                Log.e("", "data received");
                String headimgurl = data.get("profile_image_url");  // 头像
                String nickname = data.get("screen_name");  //昵称
                String province = data.get("province"); // 省份
                String sex = data.get("gender"); // 性别
                String openid = data.get("openid"); // 微信的openid
                bindWeChatAccount(headimgurl, nickname, openid);
            }
        }

        /**
         * @desc 授权失败的回调
         * @param platform 平台名称
         * @param action 行为序号
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            progressDialog.dismiss();
            isBinding = false;
            Toast.makeText(context, platform + "授权有异常", Toast.LENGTH_SHORT).show();
        }

        /**
         * @desc 授权取消的回调
         * @param platform 平台名称
         * @param action 行为序号
         */
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            progressDialog.dismiss();
            isBinding = false;
            Toast.makeText(context, platform + " 授权取消了", Toast.LENGTH_SHORT).show();
        }

        /**
         * @desc 授权开始的回调
         * @param platform 平台名称
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }
    };

    /**
     * Shared by the WeChat pay, UnionPay and bind requests and may be called off the main thread,
     * so each branch posts to payHandler or runOnUiThread before touching views.
     */
    ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResult(final ApiResult result) {
            int resultCode = result.resultCode;
            switch (resultCode) {
                // A resultType of 200 passes the CEDJPay payload on; any other type becomes a
                // WeChat data error message.
                case msgWxPayCode:
                    if (result.resultType == 200) {
                        CEDJPay mPayResponse = (CEDJPay) result.payload;
                        Message msg = new Message();
                        msg.what = msgWxPay;
                        msg.obj = mPayResponse;
                        payHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = msgWxError;
                        payHandler.sendMessage(msg);
                    }
                    break;
                // On success only the ylpay part of the data box is passed on; on failure the
                // server message is shown as a toast.
                case msgUnionPayCode:
                    if (result.resultType == 200) {
                        CEDJDataBox box = (CEDJDataBox) result.payload;
                        Message msg = new Message();
                        msg.what = msgUnionPay;
                        msg.obj = box.ylpay;
                        payHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = msgPayError;
                        msg.obj = result.message;
                        payHandler.sendMessage(msg);
                    }
                    break;

                // Code 494 is handled inline on the UI thread: success with a payload replaces and
                // saves the partner, failure shows the server message, and both clear isBinding.
                case 494:

                    if (result.resultType == 200) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                isBinding = false;

                                if (result.payload != null) {
                                    CEDJDataBox box = (CEDJDataBox) result.payload;
                                    mainApp.getAppState().partner = box.mPartner;
                                    mainApp.getAppState().savePartnerInfo(WebViewCAct.this, false);
                                    ApiParams.showLongToast(WebViewCAct.this, "绑定成功");
                                    // Calls the page's show function with "111", then reloads
                                    // currentUrl so the page picks up the new binding.
                                    webView.loadUrl("javascript:show('" + 111 + "')");
                                    reload();
                                } else
                                    ApiParams.showLongToast(WebViewCAct.this, "绑定失败");
                            }
                        });

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                progressDialog.dismiss();
                                isBinding = false;
                                ApiParams.showLongToast(WebViewCAct.this, result.message);
                            }
                        });
                    }
                    break;


            }
        }
    };


}
