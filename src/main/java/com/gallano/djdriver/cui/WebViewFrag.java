/*
 * Shows a web page inside the app and bridges it to native actions: sharing, WeChat and UnionPay
 * payment, and signing a service protocol. The start address comes from app.lastAddress, with the
 * login token appended. The WebViewClient keeps pageUrl, pageTitle and loadFailed current and
 * shows or hides the title, share and reload views. Links with the "pay" and "unionpay" schemes
 * are parsed into order fields and sent to the server in the background; the reply goes through
 * payCallback to payHandler, which starts WeChat or UnionPay. For the protocol page, the agree
 * button unlocks after a countdown and opens a signature popup; the confirmed signature uploads on
 * a worker thread, and uiHandler records the signed state and leaves the page.
 */
package com.gallano.djdriver.cui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetia.taxi.core.ApiDispatcher;
import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.ServerUrls;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gartetia.taxi.core.djentity.CEDJPay;
import com.gartetia.taxi.core.djentity.MiniProgramInfo;
import com.gartetia.taxi.core.entity.UnionPayParams;
import com.gartetia.taxi.core.entity.WxPayRequest;
import com.gallano.djdriver.R;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.entity.ApiParams;
import com.gallano.djdriver.selfcheck.ViewStateHelper;
import com.gallano.djdriver.service.BroadcastListenerService;
import com.gallano.djdriver.sign.SignaturePad;
import com.gallano.djdriver.util.HttpUtils;
import com.gallano.djdriver.util.ProtocolHelper;
import com.gallano.djdriver.util.QrCodeUtil;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.unionpay.UPPayAssistEx;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by a FragAct, since onCreate casts getActivity() to it and reads MainApp from its
 * application.
 */
public class WebViewFrag extends Fragment {

    private View reloadView;
    private View shareView;
    private WebView webView;
    private TextView titleView;
    private boolean payPageOpened = false;
    private boolean loaded = false;
    private View agreeButton;
    private TextView agreeText;
    private String defaultTitle = "";
    /**
     * URL of the current page; reloadPage and the share board both reuse it, and every in-page
     * navigation replaces it.
     */
    private String pageUrl = "";
    /**
     * Last real document title; stays at its previous value when the WebView reports a URL instead
     * of a title.
     */
    private String pageTitle = "";
    /**
     * Set by onReceivedError and cleared at each page start; while set, onPageFinished keeps the
     * share button hidden.
     */
    private boolean loadFailed = false;
    private ProgressBar progressBar;
    private ProgressDialog progressDialog;
    /**
     * Message codes for payHandler; MSG_WX_PAY carries a CEDJPay, and MSG_WX_PAY_FAILED carries
     * nothing.
     */
    private final int MSG_WX_PAY = 40, MSG_WX_PAY_FAILED = 41;
    /**
     * orderNo, mobile, amount and orderId are filled from the last parsed payment link and read
     * later by payTask or requestUnionPay on other threads.
     */
    private String orderNo;
    private String mobile;
    private String amount;
    private String orderId;
    /**
     * Chooses whether requestUnionPay sends "id" (orderId) or "mobile".
     */
    private boolean useOrderId = false;
    /**
     * MSG_UNION_PAY carries UnionPayParams; MSG_PAY_ERROR carries the server message string.
     */
    private final int MSG_UNION_PAY = 42, MSG_PAY_ERROR = 43;
    private CountDownTimer agreeTimer = null;

    private MainApp app;
    private FragAct activity;
    private ShareAction shareAction;
    private UMShareListener shareListener;

    private Context context;
    private PopupWindow signPopup;
    private SignaturePad signaturePad;
    private View confirmButton,clearButton,cancelButton, popupAnchor;
    private IWXAPI wxApi;

    /**
     * shareAction is built in onCreate, so this only works after onCreate has run.
     */
    private void openShare()
    {
        shareAction.open();
    }

    /**
     * Cancels any running timer first, so repeated calls never leave two timers updating the same
     * text.
     */
    private void startAgreeCountdown() {
        if (agreeTimer != null) {
            agreeTimer.cancel();
            agreeTimer = null;
        }

        // Runs for 30 s and ticks every second; the remaining seconds use integer division, so
        // 12,400 ms left shows 12.
        agreeTimer = new CountDownTimer(30*1000, 1000) {

            public void onTick(long millisUntilFinished) {
                agreeText.setText("我已认真阅读，并同意该协议 " + (millisUntilFinished/1000) + "秒");
            }

            public void onFinish() {
                agreeText.setText("我已认真阅读，并同意该协议 ");
                // This is the only place the agree button becomes clickable again after
                // onViewCreated disables it.
                agreeButton.setClickable(true);
            }
        }.start();
    }

    /**
     * Built without an explicit Looper, so it runs on the thread that creates the fragment; worker
     * threads post here to touch views.
     */
    private Handler uiHandler = new Handler() {
        @RequiresApi(api = Build.VERSION_CODES.O)
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:   // load page
                    // Message 100 is sent after every in-page navigation and makes the
                    // title_bar_r1 view visible; a click on that view calls exitPage.
                    reloadView.setVisibility(View.VISIBLE);
                    break;
                case 101:   // page loaded
                    // Message 101 comes from onProgressChanged when progress reaches 100.
                    progressBar.setVisibility(View.GONE);
                    break;
                case 8010:     // invalid token
                    // The server error text goes to BroadcastListenerService as the
                    // "invalid_token" extra; from Android O on, the service must be started as a
                    // foreground service.
                    if (getActivity() != null) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), BroadcastListenerService.class);
                        intent.putExtra("invalid_token", (String) msg.obj);
                        if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT)
                            getActivity().getApplicationContext().startForegroundService(intent);
                        else
                            getActivity().getApplicationContext().startService(intent);
                    }
                    break;
                case 11:    // upload sign succeeds
                    // UI feedback only runs while the activity is alive, but the state updates
                    // below always run.
                    if (getActivity() != null && ! getActivity().isFinishing()) {
                        progressDialog.dismiss();
                        Toast.makeText(getActivity(), "上传成功", Toast.LENGTH_SHORT).show();
                        if (signPopup != null)
                            signPopup.dismiss();
                    }
                    app.appState.needSignProtocol = false;
                    app.appState.protocolSigned = true;
                    // needSignProtocol is now false, so handleBack goes back in history or exits
                    // instead of finishing the activity.
                    ProtocolHelper.saveProtocol(context, app.appState.partner.mMobile, app.lastAddress);
                    handleBack();
                    break;
                case 12:    // upload sign failed
                    // msg.obj is the server's error text, or an empty string if the request or
                    // parsing failed first.
                    progressDialog.dismiss();
                    if (signPopup != null)
                        signPopup.dismiss();
                    Toast.makeText(getActivity(), "上传失败，" + (String)msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shared by the title bar, the agree button and the signature popup buttons; it dispatches on
     * view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.title_bar_close)
            {
                handleBack();
            }
            else if (view.getId() == R.id.title_bar_r1)
            {
                exitPage();
            }
            else if (view.getId() == R.id.reload_button)
            {
                reloadPage();
            }
            else if (view.getId() == R.id.share_button)
            {
                openShare();
            }
            else if (view.getId() == R.id.service_protocol_agree)   // 显示签名页面
            {
                showSignPopup();
            }
            else if (view.getId() == R.id.service_protocol_sign_clear)   // 清除签名
            {
                signaturePad.clear();
            }
            else if (view.getId() == R.id.service_protocol_sign_confirm) {   // 提交签名
                showSignDialog();
            }
            else if (view.getId() == R.id.service_protocol_sign_cancel) {   // 签名返回
                // The cancel button only gets this listener inside showSignPopup, so signPopup is
                // set whenever this runs.
                signPopup.dismiss();
            }
        }
    };

    /**
     * Runs on a plain thread started from showSignDialog and sends every outcome to uiHandler as
     * message 11, 8010 or 12.
     */
    private Runnable signUploadTask = new Runnable() {
        @Override
        public void run() {
            String url = ServerUrls.uploadUrl + "?type=upload_imgs";
            HashMap<String, String> params = new HashMap<>();
            HttpUtils.addClientHeaders(params, app.appConfig);
            params.put("uid", app.getAppState().partner.mToken);
            params.put("imgtype", "partner_protocol_sign");    // protocol sign
            ArrayList<String> flags = new ArrayList<>();
            flags.add("sign_img");
            ArrayList<Bitmap> bmList = new ArrayList<>();
            Bitmap sign = signaturePad.getSignatureBitmap();
            // The signature bitmap is scaled with a target of 800 before it is uploaded.
            Bitmap signImg = QrCodeUtil.scaleBitmap(sign, 800);
            bmList.add(signImg);

            String strResult = HttpUtils.postMultipart(url, params, flags, bmList);
            boolean failed = true;
            String errorMsg = "";

            // FAIL_MARKER skips parsing, so failed stays true and message 12 goes out with an
            // empty message.
            if (! HttpUtils.FAIL_MARKER.equals(strResult)) {
                try {
                    JSONObject jResult = new JSONObject(strResult);
                    // Both "error" and "code" are required; if either is missing, a JSONException
                    // is thrown and the upload counts as failed.
                    errorMsg = jResult.getString("error");
                    int resultCode = jResult.getInt("code");
                    // Cleared before branching, so a code of 8010 sends only the 8010 message and
                    // not message 12 as well; any other code sets it back.
                    failed = false;

                    if (resultCode == 200) {
                        Message msg = new Message();
                        msg.what = 11;
                        uiHandler.sendMessage(msg);
                    } else if (resultCode == 8010) {
                        Message msg = new Message();
                        msg.obj = errorMsg;
                        msg.what = 8010;
                        uiHandler.sendMessage(msg);
                    } else
                        failed = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                    failed = true;
                }
            }

            if (failed) {
                Message msg = new Message();
                msg.what = 12;
                msg.obj = errorMsg;
                uiHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Inflates a new layout on every call, so the pad starts empty and the buttons are wired
     * again; the pad shows pageTitle as its heading.
     */
    private void showSignPopup() {
        View popView = LayoutInflater.from(context).inflate(R.layout.fragment_protocol_sign, null);

        confirmButton = popView.findViewById(R.id.service_protocol_sign_confirm);
        confirmButton.setOnClickListener(clickListener);
        clearButton = popView.findViewById(R.id.service_protocol_sign_clear);
        clearButton.setOnClickListener(clickListener);
        signaturePad = (SignaturePad) popView.findViewById(R.id.signature_pad);
        signaturePad.setProtocolTitle(pageTitle);

        cancelButton = popView.findViewById(R.id.service_protocol_sign_cancel);
        cancelButton.setOnClickListener(clickListener);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Full-screen and focusable, so it takes input until it is dismissed.
        signPopup = new PopupWindow(popView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        signPopup.setTouchable(true);
        signPopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        signPopup.setBackgroundDrawable(new BitmapDrawable());    // 要为popWindow设置一个背景才有效
        // popupAnchor is looked up in onViewCreated, so this needs the view to exist.
        signPopup.showAsDropDown(popupAnchor);
    }

    /**
     * Copies the server-signed fields unchanged into a PayReq; the app id is registered before
     * sendReq.
     */
    private void startWxPay(WxPayRequest wxpIn)
    {
        wxApi = WXAPIFactory.createWXAPI(getActivity(), wxpIn.appId);
        wxApi.registerApp(wxpIn.appId);
        PayReq req = new PayReq();
        req.appId = wxpIn.appId;
        req.partnerId = wxpIn.partnerId;
        req.prepayId =  wxpIn.prepayId;
        req.nonceStr =  wxpIn.nonceStr;
        req.timeStamp = wxpIn.timestamp;
        req.packageValue =  wxpIn.packageValue;
        req.sign =  wxpIn.sign;
        wxApi.sendReq(req);
    }

    private void launchMiniProgram(MiniProgramInfo wxpIn){
        String appId = wxpIn.appId;
        // Uses the opensdk API, unlike startWxPay; productId becomes the mini program userName,
        // and the release build is always opened.
        com.tencent.mm.opensdk.openapi.IWXAPI api = com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(getActivity(), appId);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = wxpIn.productId;
        req.path = wxpIn.pagePath;
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }

    /**
     * Gives "ysf" when the UnionPay wallet is installed and "mr" otherwise, and stores it in
     * payType, which requestUnionPay sends as bank_type.
     */
    private String detectPayType() {
        if (UPPayAssistEx.checkWalletInstalled(getActivity()))
            payType = "ysf";
        else
            payType = "mr";

        return payType;
    }

    /**
     * ApiDispatcher calls this; resultCode tells which request replied (504 unionPay, 460
     * wxPayApp) and resultType 200 means success. Work is handed to payHandler so the views are
     * touched on its thread.
     */
    ResultCallback payCallback = new ResultCallback() {
        @Override
        public void onResult(ApiResult ret) {
            if (ret.resultCode == 504) {    // 银联支付
                if (ret.resultType == 200) {
                    CEDJDataBox dataBox = (CEDJDataBox) ret.payload;
                    Message msgCEDJPay = new Message();
                    msgCEDJPay.what = MSG_UNION_PAY;
                    // Only the ylpay part of the data box is forwarded, and MSG_UNION_PAY casts it
                    // to UnionPayParams.
                    msgCEDJPay.obj = dataBox.ylpay;
                    payHandler.sendMessage(msgCEDJPay);
                } else {
                    Message msgError = new Message();
                    msgError.what = MSG_PAY_ERROR;
                    msgError.obj = ret.message;
                    payHandler.sendMessage(msgError);
                }
            } else if (ret.resultCode == 460) {  // 微信小程序支付
                if (ret.resultType == 200) {
                    CEDJPay wxInfo = (CEDJPay) ret.payload;

                        Message msgCEDJPay = new Message();
                        msgCEDJPay.what = MSG_WX_PAY;
                        msgCEDJPay.obj = wxInfo;
                        payHandler.sendMessage(msgCEDJPay);
                } else {
                    Message msgCEDJPay = new Message();
                    msgCEDJPay.what = MSG_WX_PAY_FAILED;
                    payHandler.sendMessage(msgCEDJPay);
                }
            }
        }
    };

    /**
     * Runs on app.appState.executor with the orderNo and mobile parsed from the most recent "pay"
     * link.
     */
    private Runnable payTask = new Runnable() {
        @Override
        public void run() {
            ApiDispatcher.getInstance().wxPayApp(payCallback, app.appConfig,
                    ApiParams.buildXiaoappParams(orderNo, mobile, app.appState.partner.mToken));
        }
    };
    /**
     * Written only by detectPayType, so bank_type holds whatever the page's last getUnionPayType
     * call stored.
     */
    public String payType;   // 银联支付方式：ysf 或 mr
    /**
     * Each case dismisses the progress dialog that the payment link opened, and then shows the
     * result or hands off to the payment app.
     */
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WX_PAY:
                    progressDialog.dismiss();
                    CEDJPay wxData = (CEDJPay) msg.obj;
                    if (wxData != null) {
                        // Direct app payment wins; the mini program is launched only when no
                        // app-pay data is present.
                        if (wxData.ceDriverWXPay != null)
                            startWxPay(wxData.ceDriverWXPay);
                        else if (wxData.mXiaoAppPay != null)
                            launchMiniProgram(wxData.mXiaoAppPay);
                    }
                    break;
                case MSG_WX_PAY_FAILED:
                    progressDialog.dismiss();
                    reloadView.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), "获取微信数据失败", Toast.LENGTH_LONG).show();
                    break;
                case MSG_PAY_ERROR:
                    progressDialog.dismiss();
                    Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_LONG).show();
                    break;
                case MSG_UNION_PAY:
                    progressDialog.dismiss();
                    UnionPayParams payParams = (UnionPayParams) msg.obj;
                    // The trade number and mode come straight from the server's union pay data.
                    UPPayAssistEx.startPay(getActivity(), null, null, payParams.tradeNo, payParams.mode);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * The params are built on the calling thread from the fields the last "unionpay" link set, and
     * then sent from a new thread.
     */
    private void requestUnionPay() {
        final HashMap<String, String> params = new HashMap<>();
        params.put("money", amount);

        if (useOrderId)
            params.put("id", orderId);
        else
            params.put("mobile", mobile);

        params.put("bank_type", payType);

        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiDispatcher.getInstance().unionPay(payCallback, app.appConfig, params);
            }
        }).start();
    }

    /**
     * Leaving the page is handed to ViewStateHelper along with app.locationMode.
     */
    protected void exitPage() {
        ViewStateHelper.dispatchAction(activity, app.locationMode);
    }

    protected void reloadPage() {
        titleView.setText("加载中...");
        webView.loadUrl(pageUrl);
    }

    /**
     * While the protocol is unsigned, back closes the whole activity rather than stepping back
     * through history; after signing, it goes back a page or exits.
     */
    protected void handleBack() {
        if (app.appState.needSignProtocol)
            getActivity().finish();
        else if (webView.canGoBack())
            webView.goBack();
        else
            exitPage();
    }

    /**
     * The title bar's close icon becomes a back arrow that calls handleBack; title_bar_r1 exits,
     * and reload_button is made visible to reload pageUrl.
     */
    public void initTitleBar(Activity context, View rootView, String strTitle) {
        rootView.findViewById(R.id.title_bar_home).setVisibility(View.GONE);
        TextView view = (TextView) rootView.findViewById(R.id.title_bar_txt_title);
        view.setText(strTitle);
        view.setVisibility(View.VISIBLE);

        ImageView closeView = (ImageView) rootView.findViewById(R.id.title_bar_close);
        closeView.setImageResource(R.drawable.ic_back_android);
        closeView.setOnClickListener(clickListener);

        reloadView = rootView.findViewById(R.id.title_bar_r1);
        reloadView.setOnClickListener(clickListener);
        shareView = rootView.findViewById(R.id.share_button);
        shareView.setOnClickListener(clickListener);

        rootView.findViewById(R.id.reload_button).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.reload_button).setOnClickListener(clickListener);
    }

    /**
     * On confirm, the upload thread starts and the progress dialog shows; uiHandler dismisses it
     * on message 11 or 12.
     */
    protected void showSignDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setMessage("请确保是本人签名且字迹清晰！审核不合格需要重签。");
        dialogBuilder.setTitle("司机签字");
        dialogBuilder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                new Thread(signUploadTask).start();

                progressDialog.show();
            }
        });
        dialogBuilder.setNeutralButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        dialogBuilder.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Caches the application, host activity and context, which the handlers, tasks and popup
        // use later.
        app = (MainApp) getActivity().getApplication();
        activity = (FragAct) getActivity();
        context = getActivity();

        shareListener = new ShareCallback(activity);
        // The share board offers five platforms; each tap builds a fresh web share of the current
        // pageUrl and pageTitle, with the icon as thumbnail.
        shareAction = new ShareAction(activity).setDisplayList(
                SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SMS)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        String title = TextUtils.isEmpty(pageTitle) ? app.appState.shareTitle : pageTitle;
                        if (TextUtils.isEmpty(title))
                            title = getResources().getString(R.string.app_name);

                        Bitmap webIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_share_web);
                        UMWeb web = new UMWeb(pageUrl);
                        web.setTitle(pageTitle);//标题
                        web.setDescription("微代驾司机端");//描述
                        web.setThumb(new UMImage(activity, webIcon));  //缩略图
                        new ShareAction(getActivity()).withMedia(web)
                                .withText(pageTitle)
                                .setPlatform(share_media)
                                .setCallback(shareListener)
                                .share();
                    }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.web_view_frag, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // app.deviceInfo is used as the initial title and, below, as the test for whether the
        // protocol agree button appears.
        initTitleBar(activity, rootView, app.deviceInfo);
        popupAnchor = rootView.findViewById(R.id.un_time_guide);

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("请稍等...");
        progressDialog.setCancelable(true);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        progressBar.setIndeterminate(true);

        titleView = (TextView) rootView.findViewById(R.id.title_bar_txt_title);

        agreeButton = rootView.findViewById(R.id.service_protocol_agree);
        agreeText = (TextView) rootView.findViewById(R.id.service_protocol_agree_text);
        agreeButton.setOnClickListener(clickListener);
        // The agree button shows only when a signature is still needed and the title text contains
        // the protocol marker; it is disabled right after the countdown starts and re-enabled by
        // onFinish.
        if (app.appState.needSignProtocol && app.deviceInfo.contains("服务协议")) {
            agreeButton.setVisibility(View.VISIBLE);
            startAgreeCountdown();
            agreeButton.setClickable(false);
        } else {
            agreeButton.setVisibility(View.GONE);
        }

        webView = (WebView) rootView.findViewById(R.id.web_view);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Pages can call window.wdj.getUnionPayType(); this runs detectPayType off the main
        // thread.
        webView.addJavascriptInterface(new JsBridge(), "wdj");
        webView.setDownloadListener(new DownloadHandler());     // 设置download 接口
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    uiHandler.sendEmptyMessage(101);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                try {
                    // When a page has no title, the WebView reports its URL, which starts with
                    // "http", so the old pageTitle is kept; a null title falls into the catch.
                    if (!view.getTitle().startsWith("http"))
                        pageTitle = view.getTitle();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (TextUtils.isEmpty(pageTitle))
                    titleView.setText(app.deviceInfo);
                else
                    titleView.setText(pageTitle);

                // 置分享可用
                if (! loadFailed && app.locationEnabled)
                    shareView.setVisibility(View.VISIBLE);

                // The error page resets loadFailed in onPageStarted, so it has to be excluded from
                // sharing explicitly here.
                if ("file:///android_asset/error.html".equals(url)) {
                    shareView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loadFailed = false;
                titleView.setText("加载中...");
                // 禁用分享
                shareView.setVisibility(View.INVISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Replaces the failed content with the bundled error page; loading it triggers
                // onPageStarted and onPageFinished again.
                view.stopLoading();
                view.clearView();
                loadFailed = true;
                titleView.setText("加载失败");
                shareView.setVisibility(View.INVISIBLE);
                webView.loadUrl("file:///android_asset/error.html");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 以pay开头，表示要进行微信支付
                if(url.startsWith("pay"))
                {
                    System.out.println(url);
                    // For "pay:wx:A100|x:555", splitting on ':' gives [pay, wx, A100|x, 555], so
                    // orderNo is A100 and mobile is 555.
                    orderNo = url.split("\\:")[2].split("\\|")[0];
                    mobile =  url.split("\\:")[3];
                    if (null != orderNo && null != mobile) {

                        progressDialog.show();
                        app.appState.executor.execute(payTask);
                    }
                    return true;
                }

                // 以unionpay开头，表示进行银联支付
                if(url.startsWith("unionpay")) {
                    System.out.println(url);
                    // For "unionpay:p:25.00|m:order77", amount is 25.00 and theRest is
                    // "m:order77". Its value after ':' starts with "order", so orderId becomes 77;
                    // "unionpay:p:25.00|m:555" sets mobile to 555 instead.
                    amount = url.split("\\:")[2].split("\\|")[0];
                    String theRest =  url.split("\\|")[1];
                    String moOrId = theRest.split("\\:")[1];
                    if (moOrId.startsWith("order")) {
                        orderId = theRest.split("order")[1];
                        useOrderId = true;
                    } else {
                        useOrderId = false;
                        mobile = moOrId;
                    }

                    if (null != amount) {
                        progressDialog.show();
                        requestUnionPay();
                    }
                    return true;
                }

                if (url.indexOf("http://m.driver-service.example/m/pay/index.php") >= 0)
                    payPageOpened = true;

                // mailto, geo and tel links are handed to the system rather than loaded in the
                // WebView.
                if (url.startsWith("mailto:") || url.startsWith("geo:")|| url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }

                // Alipay links are opened by an external app; if starting it fails, the URL is
                // still consumed so the WebView never tries to load it.
                if (url.startsWith("alipays")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                                .parse(url));
                        startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        return true;
                    }
                }

                // Every other URL loads in this WebView and becomes pageUrl, so reload and share
                // use the page being viewed.
                pageUrl = url;
                view.loadUrl(pageUrl);
                uiHandler.sendEmptyMessage(100);
                return true;
            }
        });

        String mainUrl = app.lastAddress;
        // Login parameters are appended only for a logged-in user and only if uid= is not already
        // present. For example, "page?x=1" becomes "page?x=1&uid=T&mobile=M&client_version=V", and
        // "page" gets "?" instead of "&".
        if (! TextUtils.isEmpty(mainUrl) && app.getAppState().isLoggedIn() && ! mainUrl.contains("uid=")) {
            if (mainUrl.indexOf("?") >= 0)
                mainUrl += "&";
            else
                mainUrl += "?";
            mainUrl = mainUrl + "uid=" + app.getAppState().partner.mToken + "&mobile=" + app.getAppState().partner.mMobile + "&client_version=" + app.appConfig.appVersion;
        }

        pageUrl = mainUrl;
        // With no address nothing is loaded, and the WebView stays empty apart from the toast.
        if (TextUtils.isEmpty(pageUrl)) {
            Toast.makeText(getActivity(), "地址为空,无法加载", Toast.LENGTH_SHORT).show();
            return;
        }

        webView.loadUrl(pageUrl);
    }

    public class JsBridge {
        @JavascriptInterface
        public String getUnionPayType() {
            return detectPayType();
        }
    }

    /**
     * Holds the activity weakly, so the toasts receive whatever activityRef.get() returns, which
     * is null once the activity is collected.
     */
    private class ShareCallback implements UMShareListener {
        private WeakReference<FragAct> activityRef;
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Only a successful share sets appState.shareSucceeded; errors and cancels just show a
            // toast.
            app.appState.shareSucceeded = true;
            Toast.makeText(activityRef.get(), "分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(activityRef.get(), platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(activityRef.get(), platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }

        private ShareCallback(FragAct activity) {
            activityRef = new WeakReference<>(activity);
        }
    }

    /**
     * Downloads are not fetched in-app; the URL goes to the system as an ACTION_VIEW intent.
     */
    private class DownloadHandler implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }
}
