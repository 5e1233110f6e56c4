/*
 * Runs an account top-up screen where the user picks a preset amount or types one, picks one of
 * three payment methods, and submits. submitRecharge checks the amount against the app-wide
 * minimum and asks for confirmation above 1000. It then starts one of three requests that run off
 * the main thread through ApiDispatcher, with this activity as the ResultCallback. onResult sorts
 * replies by result code and either posts to resultHandler or uses runOnUiThread, so dialogs,
 * toasts and launches of the WeChat pay, mini program, Alipay and UnionPay SDKs happen on the main
 * thread. The fields amount and payType are the state shared by the click handler, the text
 * watcher and the submit path, and each resume also queues a partner configuration request.
 */
package com.gallano.djdriver.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.pay.demo.util.AuthResult;
import com.alipay.sdk.pay.demo.util.PayResult;
import com.gallano.djdriver.R;
import com.gartetia.taxi.core.ApiDispatcher;
import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gartetia.taxi.core.djentity.CEDJPay;
import com.gartetia.taxi.core.djentity.MiniProgramInfo;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.entity.WxPayRequest;
import com.gartetia.taxi.core.entity.UnionPayParams;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.cui.WebViewCAct;
import com.gallano.djdriver.entity.ApiParams;
import com.gallano.djdriver.selfcheck.ViewStateHelper;
import com.gallano.djdriver.util.AppInstallChecker;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements ResultCallback so every ApiDispatcher request started here reports back through
 * onResult, often from a worker thread.
 */
public class TopUpAct extends Root implements View.OnClickListener, ResultCallback {
    private String className = getClass().getSimpleName();
    private ProgressDialog progressDialog;
    /**
     * Chosen amount in yuan. -1 is set when the custom field is tapped and tells submitRecharge
     * and updateSubmitButton to parse amountInput again, while 0 means nothing usable was chosen
     * or parsed.
     */
    private double amount;
    private MainApp app;
    private Button amount30Button, amount50Button, amount100Button, amount200Button,
            amount300Button, submitButton;
    private Context activityContext;
    private EditText amountInput;
    /**
     * Preset amount buttons that highlightSelected walks so only the tapped one, or the input,
     * shows the selected style.
     */
    private List<Button> selectableButtons = new ArrayList<>();

    private ImageView unionPayCheck, wechatPayCheck, bankPayCheck;

    private RelativeLayout unionPayRow, wechatPayRow, bankPayRow;
    private TextView promotionView;
    private LinearLayout bannerLayout;
    /**
     * Stays 0 until a method control is tapped; 1, 2 and 3 pick the three request paths in
     * submitRecharge.
     */
    private int payType;

    /**
     * Set by selectBankType in onCreate and sent as bank_type by payWithBank.
     */
    public String bankType;
    private TextView balanceText;

    private TextView bankPayLabel;
    /**
     * Kept as a field after sendWeChatPay creates it for the request's app id.
     */
    private IWXAPI wxApi;

    /**
     * Message codes for resultHandler; they stay distinct from each other and from 1 and 2, which
     * the handler also switches on. Being final ints with constant initializers is what lets them
     * serve as case labels.
     */
    private final int wechatPayMsg = 4;
    private final int payFailMsg = 3;
    private final int unionPayMsg = 5;
    private final int errorMsg = 6;

    /**
     * Checks amount, payment method, Alipay presence and large-amount confirmation in that order,
     * stopping at the first failure; e.g. with a minimum of 50, picking the 30 button shows the
     * minimum toast and sends nothing.
     */
    private void submitRecharge() {
        // -1 means the custom field was tapped last, so its text is parsed now; empty or
        // unparsable text becomes 0, which fails the next check whenever the minimum is above 0.
        if (amount == -1) {
            try {
                amount = Double.parseDouble(amountInput.getText().toString());
            } catch (Exception ex) {
                amount = 0;
            }
        }
        if (amount < app.appState.minChargeMoney) {
            Toast.makeText(activityContext, "充值金额不能小于" + app.appState.minChargeMoney + "元", Toast.LENGTH_LONG).show();
            return;
        }
        // payType is still 0 if no method row or icon has been tapped.
        if (this.payType <= 0) {
            Toast.makeText(activityContext, "请选择支付方式", Toast.LENGTH_LONG).show();
            return;
        }
        // 方式 2 需要先确认支付宝已安装
        if (this.payType == 2) {
            // Method 2 ends in the Alipay SDK, so without the Alipay app a download dialog is
            // shown instead of sending a request.
            if (!AppInstallChecker.isAlipayInstalled(activityContext)) {
                String url = "https://mobile.alipay.com/index.htm";
                showDownloadDialog("未检测到支付宝，请下载安装!!!", url);
                return;
            }
        }
        // 确认大金额
        if (!confirmLargeAmount()) {
            return;
        }

        if (this.payType == 1) {
            payWithUnionPay();

        } else if (this.payType == 2) {
            payWithWeChat();

        } else {

            payWithBank();
        }
    }

    /**
     * Method 1 path: shows the wait dialog, then runs unionPayTask, which calls
     * ApiDispatcher.wxPayApp, on the shared executor; a later handler or onResult branch closes
     * the dialog.
     */
    private void payWithUnionPay() {
        progressDialog.show();
        app.appState.executor.execute(unionPayTask);

    }

    /**
     * Two-button prompt: cancel only dismisses, while download opens url through ACTION_VIEW in
     * whichever app handles it.
     */
    private void showDownloadDialog(String msg, final String url) {
        new AlertDialog.Builder(activityContext).setTitle("提示").setMessage(msg).setPositiveButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setNeutralButton("下载", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent();
                i.setAction("android.intent.action.VIEW");
                i.setData(Uri.parse(url));
                startActivity(i);
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * The title and URL reach WebViewCAct through shared app state fields, not intent extras, and
     * they are written before startActivity.
     */
    private void openPromotion() {
        Intent intent = new Intent(this, WebViewCAct.class);
        app.getAppState().webTitle = app.getAppState().payhdMsg;
        app.getAppState().webFlag = false;
        app.getAppState().webUrl = app.getAppState().payhdUrl;
        startActivity(intent);
    }

    /**
     * Method 2 path: runs wechatPayTask, which calls ApiDispatcher.alipay2, on the shared executor
     * behind the wait dialog.
     */
    private void payWithWeChat() {
        progressDialog.show();
        app.appState.executor.execute(wechatPayTask);
    }

    /**
     * Starts Alipay checkout with the order string from a code-495 reply. payV2 blocks until the
     * user finishes, so it runs on its own thread, and the result map returns to the main thread
     * as message 1.
     */
    protected void payWithAlipay(final String payInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(TopUpAct.this);
                // true lets the SDK show its own loading view while it works.
                Map<String, String> result = alipay.payV2(payInfo, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                resultHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Method 3 path: sends money, mobile and bank_type to ApiDispatcher.unionPay on a new thread;
     * money is the double's string form, so 30 is sent as "30.0".
     */
    private void payWithBank() {
        progressDialog.show();

        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("money", "" + amount);
        params.put("mobile", app.getAppState().partner.mMobile);
        params.put("bank_type", bankType);
        new Thread(new Runnable() {

            @Override
            public void run() {
                ApiDispatcher.getInstance().unionPay(TopUpAct.this, app.appConfig, params);
            }
        }).start();
    }

    /**
     * Copies the WxPayRequest from a code-460 reply into a PayReq and hands it to the WeChat app;
     * registerApp is called with the same app id before sendReq.
     */
    private void sendWeChatPay(WxPayRequest ppParams) {
        wxApi = WXAPIFactory.createWXAPI(activityContext, ppParams.appId);
        wxApi.registerApp(ppParams.appId);
        PayReq request = new PayReq();
        request.appId = ppParams.appId; // 应用APPID
        request.partnerId = ppParams.partnerId; // 商户号
        request.prepayId = ppParams.prepayId; // 预支付订单号
        request.nonceStr = ppParams.nonceStr; // 随机字符串
        request.timeStamp = ppParams.timestamp; // 时间戳
        request.packageValue = ppParams.packageValue;
        request.sign = ppParams.sign;
        wxApi.sendReq(request);
    }

    /**
     * Used for a code-460 order with no WeChat app-pay data: opens the mini program named by
     * productId at pagePath, through the opensdk API classes, a separate package from the IWXAPI
     * field used for PayReq.
     */
    private void launchMiniProgram(MiniProgramInfo miniProgramInfo) {
        com.tencent.mm.opensdk.openapi.IWXAPI api = com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(this,
                miniProgramInfo.appId);

        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = miniProgramInfo.productId; // 小程序原始ID
        req.path = miniProgramInfo.pagePath;
        // Targets the released mini program, not a development or preview build.
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;

        api.sendReq(req);
    }

    /**
     * Reads amount when it runs, not when it was queued, so it sends whatever value the screen
     * holds at that moment, along with the token, an empty string and the mobile number.
     */
    private Runnable wechatPayTask = new Runnable() {

        @Override
        public void run() {
            ApiDispatcher.getInstance().alipay2(TopUpAct.this, app.appConfig,
                    ApiParams.buildPayParams(app.getAppState().partner.mToken, "" + amount, "", app.getAppState().partner.mMobile));
        }
    };
    /**
     * Used by payType 1; sends amount, mobile and token through buildXiaoappParams to wxPayApp.
     */
    private Runnable unionPayTask = new Runnable() {

        @Override
        public void run() {
            ApiDispatcher.getInstance().wxPayApp(TopUpAct.this, app.appConfig,
                    ApiParams.buildXiaoappParams("" + amount, app.getAppState().partner.mMobile, app.appState.partner.mToken));
        }
    };

    /**
     * Created during field initialization on the main thread, so handleMessage runs there; worker
     * threads and onResult post here instead of touching views.
     */
    @SuppressLint("HandlerLeak")
    private Handler resultHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {//支付宝返回信息
                    // msg.obj is the map returned by payV2 in payWithAlipay; no dismiss is needed
                    // because the wait dialog closed before that call started.
                    PayResult result = new PayResult((Map<String, String>) msg.obj);
                    result.getResult();
                    String resultStatus = result.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(activityContext, "充值" + amount + "元成功!", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activityContext, "充值失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case 2: {
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Toast.makeText(activityContext,
                                "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();

                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(activityContext,
                                "授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();

                    }
                    break;
                }
                case payFailMsg: {
                    // Each of these branches closes the wait dialog only if it exists, the
                    // activity is not finishing and the dialog is showing, which avoids dismissing
                    // a dialog whose window is going away.
                    if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) progressDialog.dismiss();
                    Toast.makeText(activityContext, "充值失败", Toast.LENGTH_SHORT).show();
                    break;
                }
                case wechatPayMsg: {
                    if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) progressDialog.dismiss();
                    // WeChat app-pay data takes priority, and the mini program is opened only when
                    // ceDriverWXPay is null; a null payload does nothing beyond closing the
                    // dialog.
                    CEDJPay payParams = (CEDJPay) msg.obj;
                    if (payParams != null) {
                        if (payParams.ceDriverWXPay != null) {
                            sendWeChatPay(payParams.ceDriverWXPay);
                        } else {
                            if (payParams.mXiaoAppPay != null) {
                                launchMiniProgram(payParams.mXiaoAppPay);
                            }
                        }
                    }
                    break;
                }
                case unionPayMsg: {
                    // Recorded in shared app state before the plugin is launched.
                    app.getAppState().unionPayStarted = true;
                    if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) progressDialog.dismiss();
                    UnionPayParams params = (UnionPayParams) msg.obj;
                    // Passes only the trade number and mode from the reply to the UnionPay plugin,
                    // with null for the other two string arguments.
                    UPPayAssistEx.startPay(TopUpAct.this, null, null, params.tradeNo, params.mode);
                    break;
                }
                case errorMsg: {
                    if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) progressDialog.dismiss();
                    // msg.obj is the server message string set by the failure branch of onResult
                    // for code 504.
                    Toast.makeText(TopUpAct.this, (String) msg.obj, Toast.LENGTH_LONG).show()
                    ;
                    break;
                }
                default:
                    break;
            }
        }

        ;
    };

    /**
     * Picks the method-3 channel once, at creation: "ysf" with its label when the UnionPay wallet
     * app is installed, otherwise "mr". payWithBank later reads the result from bankType.
     */
    private String selectBankType() {
        if (UPPayAssistEx.checkWalletInstalled(this)) {
            bankType = "ysf";
            bankPayLabel.setText("云闪付");
        } else {
            bankPayLabel.setText("银联支付");
            bankType = "mr";
        }
        return bankType;
    }

    /**
     * Binds views and listeners and fills the balance and promotion lines from app state, so it
     * needs setContentView done and app already set.
     */
    private void initViews() {
        ViewStateHelper.showRetryButton(this, findViewById(R.id.root), "账户充值", 3);
        bannerLayout = (LinearLayout) findViewById(R.id.banner_layout);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("请稍等...");
        amount30Button = (Button) findViewById(R.id.amout_30_button);
        amount30Button.setOnClickListener(this);
        amount50Button = (Button) findViewById(R.id.amout_50_button);
        amount50Button.setOnClickListener(this);
        amount100Button = (Button) findViewById(R.id.amout_100_button);
        amount100Button.setOnClickListener(this);
        amount200Button = (Button) findViewById(R.id.amout_200_button);
        amount200Button.setOnClickListener(this);
        amount300Button = (Button) findViewById(R.id.amout_300_button);
        amount300Button.setOnClickListener(this);
        amountInput = (EditText) findViewById(R.id.amount_input);
        // Tapping the field, not typing into it, is what marks it selected and sets amount to -1.
        amountInput.setOnClickListener(this);
        // The watcher keeps amount in step with typing, so submit can become enabled without
        // another tap.
        amountInput.addTextChangedListener(amountWatcher);
        selectableButtons.add(amount30Button);
        selectableButtons.add(amount50Button);
        selectableButtons.add(amount100Button);
        selectableButtons.add(amount200Button);
        selectableButtons.add(amount300Button);
        unionPayCheck = (ImageView) findViewById(R.id.union_pay_check);
        unionPayRow = (RelativeLayout) findViewById(R.id.union_pay_row);
        wechatPayCheck = (ImageView) findViewById(R.id.wechat_pay_check);
        wechatPayRow = (RelativeLayout) findViewById(R.id.wechat_pay_row);

        submitButton = (Button) findViewById(R.id.submit_button);
        // Methods 1 and 2 take taps on the whole row, while method 3 is chosen through its check
        // icon below.
        unionPayRow.setOnClickListener(this);
        wechatPayRow.setOnClickListener(this);
        promotionView = (TextView) findViewById(R.id.promotion_text_view);
        // The promotion line shows only when payhdMsg is set, and is underlined and clickable only
        // when payhdUrl is also set.
        if (!TextUtils.isEmpty(app.getAppState().payhdMsg)) {
            promotionView.setText(app.getAppState().payhdMsg);
            promotionView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(app.getAppState().payhdUrl)) {
                promotionView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                promotionView.setOnClickListener(this);
            }
        } else {
            promotionView.setVisibility(View.GONE);
        }
        bankPayCheck = (ImageView) findViewById(R.id.bank_pay_check);
        bankPayCheck.setOnClickListener(this);
        bankPayRow = (RelativeLayout) findViewById(R.id.bank_pay_row);
        bankPayLabel = (TextView) findViewById(R.id.bank_pay_text_view);

        balanceText = (TextView) findViewById(R.id.balance_value);
        // The Html markup colours the mobile number and balance red; onResult rebuilds the same
        // string after a balance refresh.
        String balance = "充值账号:  <font color='#ff0000'>" + app.getAppState().partner.mMobile
                + "   </font>(余额:  <font color='#ff0000'>" + app.getAppState().getMoney() + "</font>  元)";
        balanceText.setText(Html.fromHtml(balance));
        // With a minimum of 200 the banner is hidden; with exactly 100 it stays.
        if (100 < app.appState.minChargeMoney) {//最低充值金额大于100时不显示banner
            bannerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true to let submitRecharge continue. Above 1000, e.g. 1500, it shows a confirm
     * dialog and returns false, and the confirm button then calls the same payWith method
     * submitRecharge would, since the earlier checks have already passed.
     */
    private boolean confirmLargeAmount() {
        if (amount > 1000) {
            new AlertDialog.Builder(activityContext).setTitle("提示")
                    .setMessage("确认充值" + amount + "元？金额较大请留意").setPositiveButton("取消", null).setNeutralButton("确认充值", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (payType == 1) {
                        payWithUnionPay();
                    } else if (payType == 2) {
                        payWithWeChat();
                    } else {
                        payWithBank();
                    }
                }
            }).show();
            return false;
        }
        return true;
    }


    /**
     * Gives v the selected style if it is a preset button or the input and gives every other one
     * the default style, then checks again whether submit can be enabled.
     */
    private void highlightSelected(View v) {
        for (int i = 0; i < selectableButtons.size(); i++) {
            if (v == selectableButtons.get(i)) {
                selectableButtons.get(i).setTextColor(getResources().getColor(R.color.navi_footer_settings_night_selector));
                selectableButtons.get(i).setBackgroundResource(R.drawable.login_edit_text_background);
            } else {
                selectableButtons.get(i).setBackgroundResource(R.drawable.login_edit_text_background_default);
                selectableButtons.get(i).setTextColor(getResources().getColor(R.color.setting_radio_text_color_day_selector));
            }
        }
        if (v == amountInput) {
            ((EditText) (v)).setTextColor(getResources().getColor(R.color.navi_footer_settings_night_selector));
            v.setBackgroundResource(R.drawable.login_edit_text_background);
        } else {
            amountInput.setTextColor(getResources().getColor(R.color.setting_radio_text_color_day_selector));
            amountInput.setBackgroundResource(R.drawable.login_edit_text_background_default);
        }
        updateSubmitButton();
    }

    /**
     * Enables submit only when a method is chosen and amount is positive. The listener is set here
     * and nowhere else and is never removed, which is why submitRecharge checks the values again.
     */
    private void updateSubmitButton() {
        // Same -1 re-parse as in submitRecharge; an empty field gives 0.0 and leaves the button
        // unchanged.
        if (amount == -1) {
            try {
                amount = Double.parseDouble(amountInput.getText().toString());
            } catch (Exception ex) {
                amount = 0.0;
            }
        }
        if (payType <= 0 || amount <= 0) {
            return;
        }
        submitButton.setBackgroundResource(R.drawable.nav_discovery_submit);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onResult(final ApiResult result) {
        // Callbacks arrive on a worker thread, so every branch either posts to resultHandler or
        // uses runOnUiThread before touching views. Result code 460 carries a CEDJPay order, and
        // any other resultType becomes a payFailMsg message that reports the failure.
        if (result.resultCode == 460) {
            if (result.resultType == 200) {
                CEDJPay params = (CEDJPay) result.payload;
                Message msg = new Message();
                msg.what = wechatPayMsg;
                msg.obj = params;
                resultHandler.sendMessage(msg);
            } else {
                Message msg = new Message();
                msg.what = payFailMsg;
                resultHandler.sendMessage(msg);
            }
        } else if (result.resultCode == 495) {
            if (result.resultType == 200) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) progressDialog.dismiss();
                        payWithAlipay(result.payload.toString());
                    }
                });
            } else {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) progressDialog.dismiss();
                        Toast.makeText(activityContext, result.message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } else if (result.resultCode == 504) {
            if (result.resultType == 200) {
                CEDJDataBox params = (CEDJDataBox) result.payload;
                Message msg = new Message();
                msg.what = unionPayMsg;
                msg.obj = params.ylpay;
                resultHandler.sendMessage(msg);
            } else {
                Message msg = new Message();
                msg.what = errorMsg;
                msg.obj = result.message;
                resultHandler.sendMessage(msg);
            }
        } else if (result.resultCode == 424) {
            if (result.resultType == 200) {
                CEDJDataBox params = (CEDJDataBox) result.payload;
                app.getAppState().partner.mDriverID = params.mPartnerConfig.driver_id;
                app.getAppState().setMoney(this, params.mPartnerConfig.mMoney);
                app.getAppState().tixianMoney = params.mPartnerConfig.tixian_money;
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        String balance = "充值账号:  <font color='#ff0000'>"
                                + app.getAppState().partner.mMobile + "   </font>(余额:  <font color='#ff0000'>"
                                + app.getAppState().getMoney() + "</font>  元)";
                        balanceText.setText(Html.fromHtml(balance));
                    }
                });

            }
        }
    }

    /**
     * Only afterTextChanged does work, and it skips an empty field, so clearing the text keeps the
     * last parsed amount. Typing also updates amount while a preset button stays highlighted,
     * since highlighting is not changed here.
     */
    TextWatcher amountWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                try {
                    amount = Double.parseDouble(amountInput.getText().toString());
                } catch (Exception ex) {
                    amount = 0;
                }
                updateSubmitButton();
            }
        }
    };

    /**
     * One listener for every clickable view, dispatched by id: preset buttons set amount, the
     * input sets -1, the three method controls set payType 1 to 3 and swap the check icons, and
     * submit and promotion start their actions.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.amout_30_button:
                amount = 30;
                highlightSelected(v);
                break;
            case R.id.amout_50_button:
                amount = 50;
                highlightSelected(v);
                break;
            case R.id.amout_100_button:
                amount = 100;
                highlightSelected(v);
                break;
            case R.id.amout_200_button:
                amount = 200;
                highlightSelected(v);
                break;
            case R.id.amout_300_button:
                amount = 300;
                highlightSelected(v);
                break;
            case R.id.amount_input:
                amount = -1;
                highlightSelected(v);
                break;
            case R.id.union_pay_row:
                payType = 1;
                wechatPayCheck.setImageResource(R.drawable.common_grey_circle);
                unionPayCheck.setImageResource(R.drawable.common_circle_yellow);
                bankPayCheck.setImageResource(R.drawable.common_grey_circle);
                updateSubmitButton();
                break;
            case R.id.wechat_pay_row:
                payType = 2;
                wechatPayCheck.setImageResource(R.drawable.common_circle_yellow);
                unionPayCheck.setImageResource(R.drawable.common_grey_circle);
                bankPayCheck.setImageResource(R.drawable.common_grey_circle);
                updateSubmitButton();
                break;
            case R.id.bank_pay_check:
                payType = 3;
                wechatPayCheck.setImageResource(R.drawable.common_grey_circle);
                unionPayCheck.setImageResource(R.drawable.common_grey_circle);
                bankPayCheck.setImageResource(R.drawable.common_circle_yellow);
                updateSubmitButton();
                break;
            case R.id.submit_button:
                submitRecharge();
                break;
            case R.id.promotion_text_view:
                openPromotion();
                break;
            default:
                break;
        }
    }

    /**
     * app and activityContext are set before initViews, which reads app state, and selectBankType
     * follows initViews because it writes bankPayLabel, which initViews finds.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (MainApp) getApplication();
        activityContext = this;
        setContentView(R.layout.activity_topup);
        initViews();
        selectBankType();
    }

    /**
     * Queues promotionTask on the shared executor on every resume, including returns from a
     * payment app; its reply comes back through onResult.
     */
    @Override
    public void onResume() {
        super.onResume();
        app.appState.executor.execute(promotionTask);
    }

    /**
     * Sends the token and the stored mPromotionVersion from the partner config to
     * ApiDispatcher.partnerConfig.
     */
    private Runnable promotionTask = new Runnable() {

        @Override
        public void run() {
            ApiDispatcher.getInstance().partnerConfig(TopUpAct.this, app.appConfig,
                    ApiParams.buildPromotionParams(app.getAppState().partner.mToken, app.getAppState().getPartnerConfig().mPromotionVersion));
        }
    };
}
