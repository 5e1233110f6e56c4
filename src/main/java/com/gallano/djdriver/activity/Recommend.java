/*
 * Lets the signed-in partner recommend a new driver or passenger by phone number. initData picks
 * the type from the "recommend_type" extra and builds the UI Handler. initViews fills the widgets
 * for that type, and onCreate then fetches the explanatory text on a background thread. Every
 * ApiDispatcher call passes this activity as the ResultCallback. onResult packs each reply into a
 * Message keyed by its result code (107, 105 or 106), and handleMessage applies it on the thread
 * that created the Handler. The cancelled flag, set when the progress dialog is cancelled, makes
 * onResult drop replies until the next submit clears it.
 */
package com.gallano.djdriver.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartetia.taxi.core.ApiDispatcher;
import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.entity.CERule;
import com.gallano.djdriver.R;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.entity.ApiParams;

/**
 * 推荐司机或乘客
 */
public class Recommend extends Root implements ResultCallback {
    /**
     * 推荐类型
     */
    enum RecommendType{
        Driver,
        Passenger
    }
    private final String tag = this.getClass().getSimpleName();
    private MainApp app;
    private SessionReceiver sessionReceiver;
    /**
     * Stays null when the extra is neither empty nor "Driver"/"Passenger"; every type == Driver
     * check then takes the passenger branch.
     */
    private RecommendType type;
    
    private Button backButton, submitButton;
    private TextView titleView;
    private EditText phoneInput;
    private TextView messageView;
    private TextView subtitleView;
    private ProgressBar progressBar;
    private ProgressDialog progressDialog;
    
    /**
     * 任务是否取消
     */
    private boolean cancelled;
    
    /**
     * 消息处理 
     */
    private Handler handler;

    /**
     * 请求接口
     */
    private void requestRecommend(){
        // getRule is started from a worker thread, while submit calls the dispatcher directly on
        // the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The two calls differ only in the action name passed to buildActionOnlyParams.
                if (type == RecommendType.Driver){
                    ApiDispatcher.getInstance().getRule(Recommend.this, 
                            app.appConfig, ApiParams.buildActionOnlyParams("recommend_partner"));
                }else{
                    ApiDispatcher.getInstance().getRule(Recommend.this,
                            app.appConfig, ApiParams.buildActionOnlyParams("recommend_user"));
                }
                
            }
        }).start();
    }

    /**
     * 注册登出及用户失效的广播接收
     */
    private void registerLoginReceiver() {
        // These are the same two actions Root's MReceiver listens for, so both receivers get each
        // broadcast.
        IntentFilter filter = new IntentFilter();
        filter.addAction("login_out_action");
        filter.addAction("invalid_user_action");
        sessionReceiver = new SessionReceiver();
        // Registered on the activity itself and released in onDestroy before Root unregisters its
        // own receiver.
        registerReceiver(sessionReceiver, filter);
    }
    

    
    /**
     * 初始化各控件参数
     */
    private void initViews(){
        // 标题
        titleView = (TextView)findViewById(R.id.recommend_title);
        // Reads type, so initData must already have run.
        subtitleView  = (TextView)findViewById(R.id.recommend_subtitle);
        if (type == RecommendType.Driver){
            titleView.setText(getResources().getString(R.string.recommend_driver));
            subtitleView.setText(getResources().getString(R.string.recommend_driver_subtitle));
        }else{
            titleView.setText(getResources().getString(R.string.recommend_passenger));
            subtitleView.setText(getResources().getString(R.string.recommend_passenger_subtitle));
        }
        backButton = (Button)findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        phoneInput = (EditText)findViewById(R.id.input_phone);
        phoneInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves the event unconsumed, so the editor's default handling
                // for the action still runs after submit.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submit();
                }
                return false;
            }
        });
        messageView = (TextView)findViewById(R.id.send_message);
        progressBar = (ProgressBar)findViewById(R.id.progress_recommend);
        
        submitButton = (Button)findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        
        // 发送弹出对话框
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在提交，请稍等...");  
        // Cancelling does not stop the dispatched request. It only sets cancelled, so onResult
        // discards whatever reply arrives later.
        progressDialog.setCancelable(true);    
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelled = true;
            }
        });
    }
    
    @SuppressLint("HandlerLeak")
    private void initData(){
        // Cleared on each creation so a fresh screen accepts replies.
        cancelled = false;
        app = (MainApp) getApplication();
        
        // 获得推荐类型
        String ty = getIntent().getStringExtra("recommend_type");
        // A missing or empty extra defaults to Driver.
        if (ty == null || ty.equals("")){
            this.type = RecommendType.Driver;
        }else{
            if(ty.equals("Driver")){
                this.type = RecommendType.Driver;
            }else if(ty.equals("Passenger")){
                this.type = RecommendType.Passenger;
            }
            
        }
        
        //异步消息处理，更新UI需要用到；
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // The text fetch: the progress bar is hidden on either outcome. On success (arg1
                // 0) obj is the CERule payload and its mMsg is shown; on failure obj is the error
                // string, shown as a toast, with the default message put in its place.
                if ( msg.what== 107){
                    progressBar.setVisibility(View.GONE);
                    if (msg.arg1 == 0){
                        CERule ce =  (CERule)msg.obj;
                        messageView.setText(ce.mMsg);
                    }else{
                        ApiParams.showLongToast(Recommend.this,(String)msg.obj);
                        messageView.setText(getResources().getString(R.string.recommend_default_message));
                    }
                }else if ( msg.what== 105){
                    // On success the server message is toasted and the screen closes; on failure
                    // it is toasted and the user can edit the number and retry.
                    if (msg.arg1 == 0){ // succ
                        ApiParams.showLongToast(Recommend.this, (String)msg.obj);
                        finish();
                    }else{ // fail
                        ApiParams.showLongToast(Recommend.this, (String)msg.obj);
                    }
                }else if ( msg.what== 106){
                    // Handled exactly like 105.
                    if (msg.arg1 == 0){ // succ
                        ApiParams.showLongToast(Recommend.this, (String)msg.obj);
                        finish();
                    }else{ // fail
                        ApiParams.showLongToast(Recommend.this, (String)msg.obj);
                    }
                }
            } 
        };
        
        
    }
    
    private void submit(){
        // Counts characters only. For example, a 10-character entry shows the toast and no request
        // is sent.
        if ( phoneInput.getText().length() != 11){
            ApiParams.showShortToast(Recommend.this, "请填写正确的手机号码");
        }else{
            // Reset so that a cancel from an earlier attempt does not swallow this reply.
            cancelled = false;
            progressDialog.show();
            if (type == RecommendType.Driver){
                // Both branches build the same parameters from the current partner's mID and the
                // typed number; only the dispatcher method differs with type.
                ApiDispatcher.getInstance().recommendPartner(Recommend.this, app.appConfig, 
                        ApiParams.buildNewMobileParams(app.getAppState().partner.mID, phoneInput.getText().toString()));
            }else{
                ApiDispatcher.getInstance().recommendUser(Recommend.this, app.appConfig,
                        ApiParams.buildNewMobileParams(app.getAppState().partner.mID, phoneInput.getText().toString()));
            }
            
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend);
        // 顺序 data - views - register
        initData();
        // Views must exist before requestRecommend, because its reply is written into progressBar
        // and messageView.
        initViews();
        registerLoginReceiver();
        
        requestRecommend();
    }

    @Override
    public void onDestroy() {
        // Must pair with registerLoginReceiver; unregistering a receiver that was never registered
        // throws.
        unregisterReceiver(sessionReceiver);
        super.onDestroy();
    }

    @Override
    public void onResult(ApiResult result) {
        // A cancelled submit drops every result, including a late reply to the text fetch.
        if (cancelled){ // 已取消
            return ;
        }
        // The dialog is shown only by submit, so isShowing skips the dismiss for the initial
        // fetch. The finishing and destroyed checks avoid dismissing a dialog whose window is
        // gone.
        if (progressDialog != null && !isFinishing() && progressDialog.isShowing()
                && !this.isDestroyed()) {
            progressDialog.dismiss();
        }
        
        // resultType 200 marks success and maps to arg1 0, anything else to 1. For 107 the success
        // object is the payload, while 105 and 106 send the message text either way.
        if (result.resultCode == 107) {
            Message msg = new Message();
            msg.what = 107; 
            
            if (result.resultType == 200){
                msg.arg1 = 0;
                msg.obj = result.payload;
            }else{
                msg.arg1 = 1;
                msg.obj = result.message;
            }
            // UI widgets are touched only inside handleMessage, never directly here.
            handler.sendMessage(msg);
        }else if (result.resultCode == 105) {
            Message msg = new Message();
            msg.what = 105;
            if (result.resultType == 200){ // 成功
                msg.arg1 = 0;
                msg.obj = result.message;
            }else{ // 失败
                msg.arg1 = 1;
                msg.obj = result.message;
            }
            handler.sendMessage(msg);
        }else if (result.resultCode == 106) {
            Message msg = new Message();
            msg.what = 106;
            if (result.resultType == 200){ // 成功
                msg.arg1 = 0;
                msg.obj = result.message;
            }else{ // 失败
                msg.arg1 = 1;
                msg.obj = result.message;
            }
            handler.sendMessage(msg);
        }
        
    }

    /**
     * Logout just closes the screen. An invalid user opens Login with the reason passed through;
     * CLEAR_TOP with SINGLE_TOP drops activities above an existing Login and reuses it. This
     * activity then finishes.
     */
    class SessionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("login_out_action")) {
                finish();
            } else if (intent.getAction().equals("invalid_user_action")) {
                Intent loginIntent = new Intent();
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                loginIntent.putExtra("login_out_reason", intent.getStringExtra("login_out_reason"));
                loginIntent.setClass(Recommend.this, Login.class);
                startActivity(loginIntent);
                finish();
            }
        }
    }
}
