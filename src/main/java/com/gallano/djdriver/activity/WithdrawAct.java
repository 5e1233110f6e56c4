/*
 * Runs a withdrawal screen. On each resume it fetches the partner's payout account, and
 * showAccountInfo fills the views, picks a payout method and pre-fills the amount. The activity is
 * the ResultCallback for every request, and onResult routes each ApiResult by resultCode and
 * resultType onto the UI thread, to the account, bind, withdraw and auth handlers. Requests run on
 * mainApp.appState.executor and carry the partner token from app state. WeChat is bound through
 * UMShareAPI and authListener, while Alipay and bank accounts are typed into dialogs; all three
 * end in submitBind. A withdrawal must pass amountWatcher, then validateWithdraw, then a confirm
 * dialog that shows the fee, before withdrawRunnable sends it.
 */
package com.gallano.djdriver.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.AuthTask;
import com.gartetia.taxi.core.ApiDispatcher;
import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.entity.PaymentSettings;
import com.gallano.djdriver.R;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.entity.ApiParams;
import com.gallano.djdriver.selfcheck.ViewStateHelper;
import com.gallano.djdriver.util.NumberFormatter;
import com.gallano.djdriver.util.ClickGuard;
import com.gallano.djdriver.widget.StyledDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.Log;

import java.util.Map;

/**
 * Serves as its own click, result and radio-check listener, so the click, network and selection
 * paths all share the fields below, chiefly account and openId.
 */
public class WithdrawAct extends Root implements View.OnClickListener,
		ResultCallback, CompoundButton.OnCheckedChangeListener {

	private MainApp mainApp;
	private String className = getClass().getSimpleName();
    private EditText etAmount;
    private TextView tvFeeInfo;
    private Button btnSubmit, btnBindWechat,btnBindAlipay;
	private ImageView ivAvatar,ivStatus;
	private TextView tvUserName,tvWechatName,tvCardName;
    private RadioButton rbAlipay, rbWechat;
	private TextView tvNotice,tvAlipayAccount;

	private Context activityContext;
	private ProgressDialog progressDialog;
    private RelativeLayout layoutOpenId;

    private LinearLayout layoutWechat;
    private LinearLayout layoutAlipay;
	/**
	 * Last account passed to showAccountInfo, and null until the first load. validateWithdraw
	 * tolerates null, and the fee step of the confirm dialog reads it.
	 */
	private PaymentSettings account;
	/**
	 * Copied by the openid row click. It is set from account.outId on each load and from the
	 * openid in the WeChat profile data.
	 */
	private String openId;

    /**
     * Runs on the UI thread for code 499 with resultType 200. The cast requires the payload to be
     * a PaymentSettings.
     */
    private void onAccountInfo(ApiResult result) {
		PaymentSettings account = (PaymentSettings) result.payload;
		showAccountInfo(account);
	}

	/**
	 * Handles a failed account load. The spinner is dismissed only while the activity is alive and
	 * the dialog is showing, so it is never touched after the window has gone.
	 */
	private void showError(ApiResult result) {
		if (progressDialog != null && !this.isFinishing()
				&& progressDialog.isShowing() && !isDestroyed()) {
			progressDialog.dismiss();
		}
		Toast.makeText(activityContext, result.message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * A non-null payload counts as success. The spinner is shown again and the account is reloaded
	 * so the new binding appears, and that reload's showAccountInfo hides the spinner.
	 */
	private void onBindSuccess(ApiResult result) {
		if (result.payload != null) {
			if (!this.isFinishing()) {
				progressDialog.show();
			}
			mainApp.appState.executor.execute(loadUserRunnable);
			new AlertDialog.Builder(activityContext)
					.setMessage(
							TextUtils.isEmpty(result.message) ? "绑定成功"
									: result.message)
					.setPositiveButton("确定", null).create().show();
		} else {
			new AlertDialog.Builder(activityContext)
					.setMessage("绑定失败").setPositiveButton("确定", null).create()
					.show();
		}
	}

    private void onBindFailed(ApiResult result) {
        if (progressDialog != null && !this.isFinishing()
                && progressDialog.isShowing() && !isDestroyed()) {
            progressDialog.dismiss();
        }
        new AlertDialog.Builder(activityContext)
                .setMessage(TextUtils.isEmpty(result.message)?"绑定失败":result.message)
                .setPositiveButton("确定", null).create()
                .show();
    }

    /**
     * The spinner shown by the confirm button stays up here. The reload refreshes the balance and
     * the amount field, and its showAccountInfo dismisses the spinner.
     */
    private void onWithdrawSuccess(ApiResult result) {
        mainApp.appState.executor.execute(loadUserRunnable);
        new AlertDialog.Builder(activityContext)
                .setMessage(
                        TextUtils.isEmpty(result.message) ? "提现成功"
                                : result.message)
                .setPositiveButton("确定", null).create().show();
    }

    private void onWithdrawFailed(ApiResult result) {
        if (progressDialog != null && !this.isFinishing()
                && progressDialog.isShowing() && !isDestroyed()) {
            progressDialog.dismiss();
        }
        new AlertDialog.Builder(activityContext)
                .setMessage(TextUtils.isEmpty(result.message)?"提现失败":result.message)
                .setPositiveButton("确定", null).create()
                .show();
    }

    /**
     * Written by onAuthSuccess before authRunnable's thread is started, so the thread sees the
     * value through Thread.start ordering.
     */
    String authInfo;
	/**
	 * authV2 waits until the user finishes in the Alipay flow, so it runs on a thread of its own.
	 * The result map is then posted to handler with what set to 1.
	 */
	Runnable authRunnable=new Runnable() {
		@Override
		public void run() {
			// 构造AuthTask 对象
			AuthTask authTask = new AuthTask(WithdrawAct.this);
			// 调用授权接口，获取授权结果
			Map<String, String> result = authTask.authV2(authInfo, true);

			Message msg = new Message();
			msg.what = 1;
			msg.obj = result;
			handler.sendMessage(msg);
		}
	};
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	/**
	 * Stores the payload text as authInfo and starts a new thread for authRunnable. Each
	 * successful auth reply starts one more thread.
	 */
	private void onAuthSuccess(ApiResult result) {
		if (progressDialog != null && !this.isFinishing()
				&& progressDialog.isShowing() && !isDestroyed()) {
			progressDialog.dismiss();
		}
		authInfo = result.payload.toString();
		Thread  authThread= new Thread(authRunnable);
		authThread.start();
		return;
	}
	private void onAuthFailed(ApiResult result) {
		if (progressDialog != null && !this.isFinishing()
				&& progressDialog.isShowing() && !isDestroyed()) {
			progressDialog.dismiss();
		}
		Toast.makeText(activityContext, result.message, Toast.LENGTH_SHORT).show();
	}



	/**
	 * Sends the bind request with the partner token, the fixed "1" and bindType, and the reply
	 * comes back through onResult. It is called only from the executor task that submitBind
	 * queues.
	 */
	private void bindThirdParty(String nickname, String avatar, String openid, String bindType) {
		ApiDispatcher.getInstance().authorizedLogin(this, mainApp.appConfig,
				ApiParams.buildOutBindParams(nickname,avatar,openid, mainApp
						.getAppState().partner.mToken,
                        "1", bindType));
	}


	private TextView tvHint;
	private LinearLayout layoutBank;
	private RadioButton rbBank;
	private ImageView ivIcon;
	private TextView tvBankName;
	private Button btnRebindBank;
	private TextView tvBankCard;

	/**
	 * The message text is built in onCreate from the current amount field, the checked method and
	 * account. The cancel and confirm handlers are attached only after that succeeds.
	 */
	private void showWithdrawConfirm() {
		Dialog dialog = new StyledDialog(activityContext, R.layout.dialog_withdraw_confirm) {

			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				LinearLayout layoutConfirm = (LinearLayout) findViewById(R.id.layout_confirm);
				TextView tv = (TextView) findViewById(R.id.message);
				try {
					double amount = Double.parseDouble(etAmount
                            .getText().toString());
					// The base fee is 0.6% of the amount. For example, 100 gives 0.6. The amount 1
					// gives 0.006, which the floor below lifts to 0.01 if it is under a cent after
					// rounding.
					double fee = amount * 0.006;
                    try {
                        fee = NumberFormatter.roundTwoDecimals(fee);
                        if (fee< 0.01){
                            fee = 0.01;
                        }
                        // With a free quota, only the excess is charged, and this replaces the
                        // rounded, floored value. For example, freeBalance 50 and amount 100 give
                        // (100-50)*0.006 = 0.3, while amount 30 gives a negative excess and a fee
                        // of 0.
                        if (account.freeBalance > 0) {
                            fee = (amount - account.freeBalance)* 0.006 > 0 ? (amount - account.freeBalance)* 0.006 : 0;
                        }
                        // The label and account shown follow the checked method. WeChat with
                        // account.outName is used whenever neither Alipay nor bank is checked.
                        String userName,card;
                        if (rbAlipay.isChecked()) {
                            userName = "支付宝用户";
                            card = account.alipayOutId;
                        } else if (rbBank.isChecked()) {
                            userName = "银行卡用户";
                            card = account.bankOutId;
                        } else {
                            userName = "微信用户";
                            card = account.outName;

                        }
						tv.setText(Html
								.fromHtml("本次提现"
										+ "：<font color='#25abe9'>"
										+ etAmount.getText().toString()
								+"元 </font>,手续费"
										+ "<font color='#25abe9'>"
                                        + NumberFormatter.formatPrice(fee)+"元 </font>,实际到账"
										+ "<font color='#25abe9'>"
                                        + NumberFormatter.formatPrice(amount - fee)+"元 </font>,提现至"+ userName
										+ "<font color='#25abe9'>【"
										+ card
										+ "】 </font>。是否确认提现。"));
					} catch (Exception e) {
                        // Any failure while building the text, such as account still being null,
                        // leaves the message empty, yet the dialog still opens with working
                        // buttons.
                        tv.setText("");
                    }
                }
                catch (Exception e) {
                    // An amount that does not parse toasts and returns before the cancel and
                    // confirm handlers are attached.
                    Toast.makeText(activityContext, "提现金额输入有误，请重新输入", Toast.LENGTH_LONG).show();
                    tv.setText("");
                    return;
                }

				((LinearLayout) findViewById(R.id.layout_cancel))
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (!WithdrawAct.this.isFinishing() && isShowing()) {
									dismiss();
								}
							}
						});

				layoutConfirm.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The request runs on the executor, and the spinner stays up until the
						// withdraw reply's handler or the account reload hides it.
						progressDialog.show();
						mainApp.appState.executor.execute(withdrawRunnable);
						if (!WithdrawAct.this.isFinishing() && isShowing()) {
							dismiss();
						}
					}

				});
			}

		};
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Fetches the payout account using the partner token and source "djdriver". onResume, a bind
	 * success and a withdraw success all queue it.
	 */
	private Runnable loadUserRunnable = new Runnable() {

		@Override
		public void run() {
			ApiDispatcher.getInstance().partnerAccount(
					WithdrawAct.this, mainApp.appConfig,
                            ApiParams.buildSourceParams(mainApp.getAppState().partner.mToken,"djdriver"));
		}

	};

	/**
	 * Reads the amount and the radio states when it runs on the executor thread. The method label
	 * falls back to bank when neither Alipay nor WeChat is checked.
	 */
	private Runnable withdrawRunnable = new Runnable() {

		@Override
		public void run() {
			ApiDispatcher.getInstance().withdraw(
					WithdrawAct.this, mainApp.appConfig,
					ApiParams.buildPaymentParams(
							etAmount.getText().toString(),
                                    "djdriver", mainApp.appState.partner.mToken,
							rbAlipay.isChecked()?"支付宝":(rbWechat.isChecked()?"微信":"银行卡")));
		}

	};

    /**
     * Checks run in order and stop at the first failure, each with its own toast. First the amount
     * must parse and be at least 1, so "0.5" is refused and "abc" gets the invalid-amount toast.
     * Then a method must be checked, and the shown account text for that method must be present.
     * The WeChat and bank checks pass while account is still null.
     */
    private boolean validateWithdraw() {
		try {
            if (Double.parseDouble(etAmount.getText().toString())< 1) {
                Toast.makeText(activityContext, "最低提现金额不能小于1元", Toast.LENGTH_LONG).show();
                return false;
            }
        } catch (Exception e) {
            Toast.makeText(activityContext, "金额有误，请重新输入", Toast.LENGTH_LONG).show();
            return false;
        }
        if (!rbAlipay.isChecked() && !rbWechat.isChecked()&&!rbBank.isChecked()) {
            Toast.makeText(activityContext, "请选择提现方式", Toast.LENGTH_LONG).show();
            return false;
        }

		if (rbAlipay.isChecked() && TextUtils.isEmpty(tvAlipayAccount.getText().toString().trim())) {
			Toast.makeText(activityContext, "请输入支付宝登录手机号和邮箱", Toast.LENGTH_LONG).show();
			return false;
		}

		if (rbWechat.isChecked() && (account != null &&!account.isBind)) {
			Toast.makeText(activityContext, "请重新绑定微信用户", Toast.LENGTH_LONG).show();
			return false;
		}

		if (rbBank.isChecked() && (account != null && TextUtils.isEmpty(tvBankCard.getText().toString().toString()))) {
			Toast.makeText(activityContext, "请输入您的本人银行卡卡号", Toast.LENGTH_LONG).show();
			return false;
		}
        return true;
	}

	/**
	 * Turns the submit button on only for 0 < amount <= appState.getMoney(). With 80 available, 50
	 * enables it, while 90 or 0 disable it. Text that fails to parse, including empty text, is
	 * swallowed and leaves the button as it was.
	 */
	TextWatcher amountWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			try {
				if (Double.parseDouble(s.toString())> 0) {
                    if(Double.parseDouble(s.toString())<=mainApp.appState.getMoney()){
						btnSubmit.setBackgroundResource(R.drawable.btn_bg);
						btnSubmit.setClickable(true);
                    }
                    else{
						btnSubmit.setBackgroundResource(R.drawable.btn_disable_bg);
						btnSubmit.setClickable(false);
                    }
                } else {
					btnSubmit.setBackgroundResource(R.drawable.btn_disable_bg);
					btnSubmit.setClickable(false);
                }
            } catch (Exception e) {
            }
		}

	};

	/**
	 * Must run after setContentView. It makes this activity the listener for the buttons, the
	 * openid row and all three radio buttons, and attaches amountWatcher before showAccountInfo
	 * first writes the amount.
	 */
	private void initViews() {
		ViewStateHelper.showRetryButton(this,findViewById(R.id.title_wrapper), "账户提现", 3);
		// Created once here. onResume shows it straight away, so initViews has to run in onCreate
		// before the first resume.
		progressDialog = new ProgressDialog(ApiParams.wrapDialogContext(this));
		progressDialog.setMessage("请稍候...");
		tvUserName = (TextView) findViewById(R.id.tv_user_name);
		ivAvatar = (ImageView) findViewById(com.gallano.djdriver.R.id.icon);
		ivStatus=(ImageView)findViewById(R.id.iv_wechat_status);
		tvWechatName = (TextView) findViewById(R.id.tv_wechat_name);
		btnBindWechat = (Button) findViewById(R.id.btn_bind);
		btnBindWechat.setOnClickListener(this);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(this);
		etAmount = (EditText) findViewById(R.id.et_amount);
		etAmount.addTextChangedListener(amountWatcher);
		layoutOpenId = (RelativeLayout) findViewById(R.id.layout_openid);
		layoutOpenId.setOnClickListener(this);
		tvNotice = (TextView) findViewById(R.id.tv_notice);

        rbAlipay = (RadioButton) findViewById(R.id.rb_alipay);
        rbAlipay.setOnCheckedChangeListener(this);
        rbWechat = (RadioButton) findViewById(R.id.rb_wechat);
        rbWechat.setOnCheckedChangeListener(this);
		tvAlipayAccount=(TextView)findViewById(R.id.tv_alipay_name);
		btnBindAlipay=(Button)findViewById(R.id.btn_bind_alipay);
		btnBindAlipay.setOnClickListener(this);
        tvFeeInfo = (TextView) findViewById(R.id.tv_fee_info);
		tvCardName=(TextView)findViewById(R.id.tv_card_name);
        layoutWechat = (LinearLayout) findViewById(R.id.layout_wechat);
        layoutAlipay = (LinearLayout) findViewById(R.id.layout_alipay);
        layoutBank = (LinearLayout) findViewById(R.id.layout_bank);
        rbBank = (RadioButton) findViewById(R.id.rb_bank);
        ivIcon = (ImageView) findViewById(R.id.iv_icon);
        tvHint = (TextView) findViewById(R.id.tv_hint);
        tvBankName=(TextView)findViewById(R.id.tv_bank_name);
        btnRebindBank=(Button)findViewById(R.id.btn_bind_bank);
        tvBankCard=(TextView)findViewById(R.id.tv_bank_card);
		rbBank.setOnCheckedChangeListener(this);
		btnRebindBank.setOnClickListener(this);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mainApp and activityContext are set before initViews and before any runnable or listener
		// reads them.
		mainApp = (MainApp) this.getApplication();
		setContentView(R.layout.a_withdraw);
		activityContext = this;
		initViews();
	}

    /**
     * Swaps icon and nickName back into bindThirdParty's nickname-then-avatar order. Alipay and
     * bank binds pass null icon and nickname with the typed text as openId, and the WeChat bind
     * passes a null bindType.
     */
    public void submitBind(final String icon, final String nickName, final String openId, final String bindType){
        mainApp.appState.executor.execute(new Runnable() {
            @Override
            public void run() {
                bindThirdParty(nickName,icon,openId,bindType);
            }
        });
    }
	UMShareAPI shareApi;
	/**
	 * Calls alipay2 with the partner token, two empty strings and the partner mobile from app
	 * state.
	 */
	private Runnable loadAccountRunnable = new Runnable() {

		@Override
		public void run() {
			ApiDispatcher.getInstance().alipay2(
					WithdrawAct.this, mainApp.appConfig,
							ApiParams.buildPayParams(mainApp.getAppState().partner.mToken, "", "",
									mainApp.getAppState().partner.mMobile));
		}

	};

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

	@Override
	public void onResult(final ApiResult result) {
		if (result.resultCode == 499) {
			if (result.resultType == 200) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						WithdrawAct.this.onAccountInfo(result);
					}

				});

			} else {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						WithdrawAct.this.showError(result);
					}

				});

			}
		} else if (result.resultCode == 494) {
			if (result.resultType == 200) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						WithdrawAct.this.onBindSuccess(result);
					}

				});
			} else {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						WithdrawAct.this.onBindFailed(result);
					}

				});
			}
        } else if (result.resultCode == 501) {
            if (result.resultType == 200) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WithdrawAct.this.onWithdrawSuccess(result);
                    }

                });
            } else {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        WithdrawAct.this.onWithdrawFailed(result);
                    }

                });
            }
        }else if (result.resultCode == 495) {
			if (result.resultType == 200) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						WithdrawAct.this.onAuthSuccess(result);
					}

				});
			} else {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						WithdrawAct.this.onAuthFailed(result);
					}

				});
			}
        }
	}

	@Override
	public void onResume() {
		super.onResume();
		progressDialog.show();
		mainApp.appState.executor.execute(loadUserRunnable);
	}

	@Override
	public void onDestroy() {
		// Frees UMShareAPI's hold on this activity once the screen is gone.
		super.onDestroy();
		UMShareAPI.get(this).release();
	}


	/**
	 * Non-empty text is bound as the openid with bind type "alipay". Empty text only toasts, and
	 * the dialog closes in both cases.
	 */
	private void showAlipayBindDialog() {
		final AlertDialog.Builder bindAlipayDialog;
		final EditText etInput;
		final View dialogView;
		dialogView = LayoutInflater.from(this).inflate(
				R.layout.dialog_edittext, null);
		etInput = (EditText) dialogView.findViewById(R.id.et_sign_content);
		etInput.requestFocus();
		bindAlipayDialog = new AlertDialog.Builder(this).setMessage("请输入您本人的支付宝登录手机号或者邮箱")
				.setView(dialogView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (!TextUtils.isEmpty(etInput.getText().toString())) {
							submitBind(null,null,etInput.getText().toString(),"alipay");
						} else {
							Toast.makeText(activityContext, "请输入支付宝登录手机号和邮箱", Toast.LENGTH_LONG).show();
						}
					}
				}).setNeutralButton("取消", null);
		bindAlipayDialog.create().show();
	}

	/**
	 * Restricts input to digits and binds the text with bind type "bank". The local name
	 * bindAlipayDialog is reused from the Alipay dialog.
	 */
	private void showBankBindDialog() {
		final AlertDialog.Builder bindAlipayDialog;
		final EditText etInput;
		final View dialogView;
		dialogView = LayoutInflater.from(this).inflate(
				R.layout.dialog_edittext, null);
		etInput = (EditText) dialogView.findViewById(R.id.et_sign_content);
		etInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		etInput.requestFocus();
		bindAlipayDialog = new AlertDialog.Builder(this).setMessage("请输入您的本人银行卡卡号")
				.setView(dialogView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (!TextUtils.isEmpty(etInput.getText().toString())) {
							submitBind(null,null,etInput.getText().toString(),"bank");
						} else {
							Toast.makeText(activityContext, "请输入您的本人银行卡卡号", Toast.LENGTH_LONG).show();
						}
					}
				}).setNeutralButton("取消", null);
		bindAlipayDialog.create().show();
	}



	/**
	 * Receives the WeChat authorization and profile callbacks that start with the bind button's
	 * getPlatformInfo call.
	 */
	private UMAuthListener authListener = new UMAuthListener() {
		@Override
		public void onStart(SHARE_MEDIA platform) {
		}

		// On action 2 the openid from the map is stored and bound together with the avatar and
		// nickname. On action 0, platform info is requested again with this same listener.
		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			// profile data is available
			if(action==2){
				Log.e("", "data=" + data.keySet());
				//可获取的数据如下：
				String avatar=data.get("profile_image_url");
				String nickName=data.get("screen_name");
				String province=data.get("province");
				String gender=data.get("gender");
				openId=data.get("openid");
				submitBind(avatar, nickName, openId, null);
			} else if (action == 0) {
				shareApi.getPlatformInfo(WithdrawAct.this, platform, authListener);
			}
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			// Hides the spinner shown by the bind button before toasting the platform name.
			if (progressDialog != null && !WithdrawAct.this.isFinishing()
					&& progressDialog.isShowing() && !isDestroyed()) {
				progressDialog.dismiss();
			}
			Toast.makeText(activityContext, platform + "授权有异常", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			if (progressDialog != null && !WithdrawAct.this.isFinishing()
					&& progressDialog.isShowing() && !isDestroyed()) {
				progressDialog.dismiss();
			}
			Toast.makeText(activityContext, platform + " 授权取消了", Toast.LENGTH_SHORT).show();
		}
	};
    /**
     * Stores account and openId first, then shows or hides each method row, fills texts, sets the
     * amount and fee notice, and chooses a method. Dismissing the spinner comes last.
     */
    private void showAccountInfo(PaymentSettings account) {
		openId = account.outId;
		this.account = account;

		if(account.hideBank){
			layoutBank.setVisibility(View.GONE);
		}
		else{
			layoutBank.setVisibility(View.VISIBLE);
		}

		if(account.hideWeixin){
			layoutWechat.setVisibility(View.GONE);
		}
		else{
			layoutWechat.setVisibility(View.VISIBLE);
		}

		if(account.hideAlipay){
			layoutAlipay.setVisibility(View.GONE);
		}
		else{
			layoutAlipay.setVisibility(View.VISIBLE);
		}

		// Each text is replaced only when the new value is non-empty, so an empty field keeps
		// whatever the view already showed.
		if(!TextUtils.isEmpty(account.bankDesc)) {
			tvBankName.setText(account.bankDesc);
		}


		if(!TextUtils.isEmpty(account.bankOutId)) {
			tvBankCard.setText(account.bankOutId);
		}

		if(!TextUtils.isEmpty(account.weixinDesc)) {
			tvUserName.setText(account.weixinDesc);
		}

		if(!TextUtils.isEmpty(account.alipayDesc)) {
			tvCardName.setText(account.alipayDesc);
		}

		if (!TextUtils.isEmpty(account.content)) {
			tvNotice.setText(Html.fromHtml("<font color='#FF0000'>提现说明：<br></font>" + account.content));
		}
		// Setting the balance fires amountWatcher, which sets the submit button's state for that
		// amount.
		etAmount.setText(account.balance);
		etAmount.setSelection(etAmount.getText().length());// 将光标移至文字末尾
		// A free quota switches the notice to red quota text. Otherwise the grey daily-limit text
		// is shown.
		if(account.freeBalance>0){
			tvFeeInfo.setText("免费提现额度" + NumberFormatter.formatPrice(account.freeBalance)+"元   \n超出千分之六手续费");
			tvFeeInfo.setTextColor(Color.RED);
		}
		else{
			tvFeeInfo.setText("每日限提2次限额3000元\n每笔千分之六手续费");
			tvFeeInfo.setTextColor(Color.parseColor("#999999"));
		}

        tvWechatName.setText(account.outName);
        if (account.isBind) {
            btnBindWechat.setText("重新绑定");
        } else {
            btnBindWechat.setText("点击绑定微信账号");
        }
		// A bound Alipay account checks Alipay, and a bound bank card then checks bank, which
		// unchecks Alipay through onCheckedChanged. With both bound and no default payment, bank
		// ends up checked.
		if (!TextUtils.isEmpty(account.alipayOutId)) {
			tvAlipayAccount.setText(account.alipayOutId);
			btnBindAlipay.setText("重新绑定");
			rbAlipay.setChecked(true);
		}
		if (!TextUtils.isEmpty(account.bankOutId)) {
			tvBankCard.setText(account.bankOutId);
			btnRebindBank.setText("重新绑定");
			rbBank.setChecked(true);
		}
		// A default payment overrides the choice above. Alipay or WeChat is picked only if that
		// row is not hidden, and any other case picks bank unless bank is hidden. For example,
		// "微信" with hideWeixin set falls through to bank.
		if (!TextUtils.isEmpty(account.defPayment)) {
			if("支付宝".equals(account.defPayment)&&!account.hideAlipay){
				rbAlipay.setChecked(true);
			}
			else if("微信".equals(account.defPayment)&&!account.hideWeixin){
				rbWechat.setChecked(true);
			}
			else if(!account.hideBank){
				rbBank.setChecked(true);
			}
		}
		// Loads the avatar asynchronously, so it can arrive after the spinner has already been
		// dismissed below.
		if (!TextUtils.isEmpty(account.outAvatar)) {

			ImageLoader.getInstance().loadImage(account.outAvatar, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String s, View view) {

				}

				@Override
				public void onLoadingFailed(String s, View view, FailReason failReason) {

				}

				@Override
				public void onLoadingComplete(String s, View view, Bitmap bitmap) {
					// The bitmap may be null here, and the status icon shows the correct or error
					// drawable to match.
					ivAvatar.setBackgroundDrawable(new BitmapDrawable(bitmap));
					if(bitmap!=null){
						ivStatus.setImageDrawable(getResources().getDrawable(R.drawable.correct));
					}
					else{
						ivStatus.setImageDrawable(getResources().getDrawable(R.drawable.error));
					}
				}

				@Override
				public void onLoadingCancelled(String s, View view) {

				}
			});
		}
		// Closes the spinner opened by onResume, by a bind success or by the confirm button.
		if (progressDialog != null && !this.isFinishing()
				&& progressDialog.isShowing() && !isDestroyed()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Keeps at most one of the three methods checked by unchecking the other two. The
	 * setChecked(false) calls re-enter this method with isChecked false, and those calls do
	 * nothing.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked){
			if(buttonView.getId()==R.id.rb_alipay){
				if(rbWechat.isChecked()){
					rbWechat.setChecked(false);
				}
				if(rbBank.isChecked()){
					rbBank.setChecked(false);
				}
			}
			else if(buttonView.getId()==R.id.rb_wechat){
				if(rbAlipay.isChecked()){
					rbAlipay.setChecked(false);
				}
				if(rbBank.isChecked()){
					rbBank.setChecked(false);
				}
			}
			else{
				if(rbAlipay.isChecked()){
					rbAlipay.setChecked(false);
				}
				if(rbWechat.isChecked()){
					rbWechat.setChecked(false);
				}
			}
		}
	}

    @Override
	public void onClick(View v) {
		// ClickGuard can drop a click before any branch runs, so rapid taps do not open two
		// dialogs or send two requests.
		if(!ClickGuard.isClickAllowed()){
			return;
		}
		switch (v.getId()) {
			case R.id.btn_submit:
				if (validateWithdraw()) {
					showWithdrawConfirm();
				}
				break;
			case R.id.btn_bind:
				// After the notice is confirmed, WeChat profile retrieval starts with the spinner
				// showing, and authListener continues the flow.
				if (!((Activity) activityContext).isFinishing()) {
					new AlertDialog.Builder(this).setTitle("温馨提示")
							.setMessage("如需绑定新的微信账号，请先在微信里退出老账号，登录新账号后，再到司机端进行绑定方能生效！")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									progressDialog.show();
									// shareApi is kept in the field because authListener reuses it
									// when it requests platform info again on action 0.
									UMShareConfig config = new UMShareConfig();
									config.isNeedAuthOnGetUserInfo(true);
									shareApi = UMShareAPI.get(activityContext);
									shareApi.setShareConfig(config);
									shareApi.getPlatformInfo(WithdrawAct.this, SHARE_MEDIA.WEIXIN, authListener);
									dialog.dismiss();
								}
							})
							.setNeutralButton("取消", null).create().show();
				}
				break;
			case R.id.btn_bind_alipay:
				if (!((Activity) activityContext).isFinishing()) {
					showAlipayBindDialog();
				}
				break;
			case R.id.layout_openid:
				// Copies only a non-empty openid. ClipData is used above API level 11, and the
				// older text clipboard at 11 and below.
				if (!TextUtils.isEmpty(openId)) {

					if (Build.VERSION.SDK_INT > 11) {
						ClipData clip = ClipData.newPlainText("text", openId);
						((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(clip);
					} else {
						android.text.ClipboardManager cmb = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						cmb.setText(openId);
					}
					Toast.makeText(activityContext, "微信openid已复制到粘贴板", Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.btn_bind_bank:
				if (!((Activity) activityContext).isFinishing()) {
					showBankBindDialog();
				}
				break;
			default:
				break;
	  }
	}

}
