/*
 * Changes the driver's password. validateInput checks the three fields locally; if they pass,
 * submitTask runs on a new thread and calls ApiDispatcher.partnerLogin2 with parameters built from
 * the stored mobile number and the old and new passwords. The result reaches onResult, which saves
 * any returned partner and posts a Message to resultHandler; the handler shows the server message
 * and, on success, returns to Main4Act. Cancelling the progress dialog sets a flag that makes a
 * late result be ignored.
 */
package com.gallano.djdriver.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.gartetia.taxi.core.ApiDispatcher;
import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gallano.djdriver.R;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.cui.Main4Act;
import com.gallano.djdriver.entity.ApiParams;
import com.gallano.djdriver.selfcheck.ViewStateHelper;

public class ModifyPsd extends Root implements View.OnClickListener,
        ResultCallback {
    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    private Button submitButton;
    private ProgressDialog progressDialog;
    private MainApp app;
    /**
     * Built in initHandlers; it reads the EditText contents only when it runs on the worker
     * thread.
     */
    private Runnable submitTask;
    /**
     * Created on the main thread, so handleMessage shows toasts and navigates on the UI thread
     * even when onResult is called from elsewhere.
     */
    private Handler resultHandler;
    /**
     * Set by the dialog's cancel listener and reset on each submit.
     */
    private boolean cancelled;

    private void goToMain() {
        app.appState.isSmsSent = true;
        
        Intent in = new Intent(ModifyPsd.this, Main4Act.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing Main4Act and removes the activities above
        // it.
        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        in.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(in);
        finish();
    }

    private void initViews() {
    	ViewStateHelper.showRetryButton(this, findViewById(R.id.header_footer),"修改密码",2);

        oldPasswordInput = (EditText) findViewById(R.id.old_password_input);
        newPasswordInput = (EditText) findViewById(R.id.new_password_input);
        confirmPasswordInput = (EditText) findViewById(R.id.confirm_password_input);
        submitButton = (Button) findViewById(R.id.pwd_reset_submitt_btn);
        submitButton.setOnClickListener(ModifyPsd.this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在提交，请稍等...");
        // Being cancelable lets the user dismiss the dialog, which sets cancelled; the request
        // itself keeps running.
        progressDialog.setCancelable(true);

        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelled = true;
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private void initHandlers() {

    	findViewById(R.id.head_back).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
			}
    	});

        // app is assigned here, before initViews, because onCreate calls initHandlers first.
        app = (MainApp) getApplication();
        cancelled = false;

        submitTask = new Runnable() {
            @Override
            public void run() {
                ApiDispatcher.getInstance().partnerLogin2(ModifyPsd.this, app.appConfig,
                        ApiParams.buildChangeMobileParams(app.getAppState().partner.mMobile, oldPasswordInput.getText().toString(),
                        		newPasswordInput.getText().toString()));
            }
        };

        resultHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only what 409 is handled: arg1 0 marks success and leaves the screen, and any
                // other arg1 only shows the message.
                if (msg.what == 409) {
                    if (msg.arg1 == 0) {
                        ApiParams.showLongToast(ModifyPsd.this,(String)msg.obj);
                        goToMain();
                    }
                    else {
                        ApiParams.showLongToast(ModifyPsd.this,(String)msg.obj);
                    }
                }
            }
        };
    }

    /**
     * Checks run in order: empty fields, then mismatch, then length. For example, "abc" entered
     * twice passes the first two checks and fails the third with length 3. The first failing check
     * shows its toast and returns false.
     */
    private boolean validateInput() {
        if (oldPasswordInput.getText().toString().equals("") ||
            newPasswordInput.getText().toString().equals("")||
            confirmPasswordInput.getText().toString().equals("")) {
            ApiParams.showShortToast(ModifyPsd.this,"请输入完整信息");
            return false;
        }
        if(!newPasswordInput.getText().toString().equals(
        		confirmPasswordInput.getText().toString())){
            ApiParams.showShortToast(ModifyPsd.this,"两次输入的新密码不一致");
            return false;
        }
        if (newPasswordInput.getText().toString().length() < 6) {
            ApiParams.showShortToast(ModifyPsd.this,"密码请至少6位");
            return false;
        }
        return true;
    }

    @Override
    public void onResult(ApiResult result) {
        // After a cancel the result is dropped; the cancel has already dismissed the dialog.
        if (cancelled) return;
        // The dialog is dismissed only while the activity is still alive and the dialog is
        // showing.
        if (progressDialog != null && !this.isFinishing() && progressDialog.isShowing() && !this.isDestroyed()) {
            progressDialog.dismiss();
        }
        // Only resultCode 409 produces a message; any other code just dismisses the dialog.
        if (result.resultCode == 409) {
        	Message msg = new Message();
            msg.what = result.resultCode;
            // resultType 200 is treated as success: the payload is cast to CEDJDataBox and its
            // partner is saved before the message is posted.
            if (result.resultType == 200) {
                CEDJDataBox dataBox = (CEDJDataBox) result.payload;
                // 保存设置
                app.getAppState().partner = dataBox.mPartner;
                app.getAppState().savePartnerInfo(this,false);
                msg.arg1 = 0;
                msg.obj = result.message;
            }
            else {
                msg.arg1 = 1;
                msg.obj = result.message;
            }
            resultHandler.sendMessage(msg);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_password_activity);

        initHandlers();

        // 初始化视图
        initViews();
    }
    @Override
    public void onBackPressed(){
        // goToMain starts Main4Act and finishes this screen before the default back handling runs.
        goToMain();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            goToMain();
            break;
        case R.id.pwd_reset_submitt_btn:
            if (!validateInput()) return;
            // Cleared here so that a cancel on an earlier submit does not hide this result.
            cancelled = false;
            progressDialog.show();
            // The network call runs off the main thread; its result comes back through onResult.
            new Thread(submitTask).start();
            break;
        }
    }
}
