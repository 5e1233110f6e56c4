/*
 * Drives the driver login screen, with two modes: mobile number plus password, and a mobile-only
 * mode reached through the forget-password link that sends a request through partnerPassword.
 * onCreate either hands off to Splashing when auto-login is stored, or runs initData,
 * requestPermissions and initViews in that order, since initViews reads the app and prefs fields
 * that initData sets. Network calls run off the UI thread through ApiDispatcher and come back
 * through onResult, which packs each result into a Message for mainHandler. The what field carries
 * the result code (401 for login, 411 for the mobile-only request) and arg1 carries the outcome,
 * and mainHandler turns that into dialogs or navigation.
 */
package com.gallano.djdriver.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.SubscriptionInfo;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.gartetia.taxi.core.ApiDispatcher;
import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gallano.djdriver.R;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.cui.Main4Act;
import com.gallano.djdriver.entity.ApiParams;
import com.gallano.djdriver.selfcheck.ViewStateHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the buttons and links, the editor listener for the password
 * field's Done key, and the ResultCallback that ApiDispatcher reports back to.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class Login extends Root implements
		OnClickListener, OnEditorActionListener, ResultCallback {
	private final String tag = getClass().getSimpleName();
	private ProgressDialog loadingDialog;
	private EditText mobileInput;
	private EditText passwordInput;
	private TextView forgetPasswordView;
	private CheckBox rememberPasswordBox;
	private Button loginButton;
	private Button clearButton;
	private TextView helpView;
	private Button loginModeButton;
	private SharedPreferences prefs;
	private String mobile = "";
	private Context context;
	private LinearLayout phoneLayout;
	private RelativeLayout passwordLayout;
	/**
	 * True in mobile-plus-password mode. The forget-password link sets it false, which changes
	 * what the login button does, the enable rule in phoneWatcher and what back does.
	 */
	private boolean passwordLoginMode = true;
	/**
	 * Set by cancelling the loading dialog so that onResult drops the pending response, and reset
	 * by startLogin before each attempt.
	 */
	private boolean loginCancelled;

	/**
	 * Built in initData and run on a fresh thread for each login attempt.
	 */
	private Runnable loginTask;
	private MainApp app;

	boolean flag = false;

	List<SubscriptionInfo> subscriptionInfoList = null;
	int subscriptionIndex = -1;

	private static String backgroundLocationPermission = "android.permission.ACCESS_BACKGROUND_LOCATION";

	/**
	 * The full set of runtime permissions the screen asks for. requestPermissions asks only for
	 * those not yet granted.
	 */
	private String[] permissions = new String[] {
			Manifest.permission.READ_CONTACTS, backgroundLocationPermission,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION,

			Manifest.permission.WRITE_EXTERNAL_STORAGE,//写权限
			Manifest.permission.ACCESS_NETWORK_STATE,
			Manifest.permission.INTERNET,// 联网

			Manifest.permission.READ_CALL_LOG,
			Manifest.permission.MODIFY_AUDIO_SETTINGS,
			Manifest.permission.REQUEST_INSTALL_PACKAGES,
			Manifest.permission.WRITE_SETTINGS,
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.ACCESS_WIFI_STATE,
			Manifest.permission.CHANGE_WIFI_STATE,
			Manifest.permission.RECORD_AUDIO,
			Manifest.permission.ACCESS_COARSE_LOCATION
			, Manifest.permission.CAMERA };

	/**
	 * Collects every permission that checkSelfPermission reports as not granted and asks for all
	 * of them in one request with code 1. When everything is already granted, no request is made.
	 * The permiss array only gives toArray its element type and size.
	 */
	private void requestPermissions() {

		List<String> pList = new ArrayList<String>();

		for (int p = 0; p < permissions.length; p++) {
			if (ContextCompat.checkSelfPermission(this, permissions[p]) != PackageManager.PERMISSION_GRANTED) {
				pList.add(permissions[p]);
			}
		}

		String[] permiss = new String[pList.size()];

		if (!pList.isEmpty())
			ActivityCompat.requestPermissions(Login.this, pList.toArray(permiss), 1);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 1) {
			for (int gr : grantResults) {
				if (gr != PackageManager.PERMISSION_GRANTED) {
					break;
				}
			}
		}
	}

	/**
	 * Reads is_auto_login from the same app_settings file that onLoginSucceeded writes. When it is
	 * set, the method opens Splashing, finishes this activity and returns true so that onCreate
	 * skips all setup.
	 */
	private boolean autoLoginIfEnabled() {
		SharedPreferences settings = getSharedPreferences("app_settings",
				MODE_PRIVATE);
		if (settings.getBoolean("is_auto_login", false)) {
			Intent s = new Intent(Login.this, Splashing.class);
			startActivity(s);
			finish();
			return true;
		}
		return false;
	}

	/**
	 * Switches the header to a back arrow for the mobile-only mode. Tapping the arrow restores the
	 * password-mode layout, the same way onBackPressed does.
	 */
	private void showBackNavigation() {

		findViewById(R.id.header_sms_bar).setVisibility(View.GONE);
		TextView tvActionBarTitle = (TextView) findViewById(R.id.txt_title_action);
		tvActionBarTitle.setText("");

		tvActionBarTitle.setVisibility(View.VISIBLE);
		ImageView forHidden = (ImageView) findViewById(R.id.img_title_action);
		forHidden.setVisibility(View.VISIBLE);
		forHidden.setImageResource(R.drawable.jinwang_back);
		forHidden.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clearInputs();
				passwordLoginMode = true;
				ViewStateHelper.showErrorText(Login.this,
						findViewById(R.id.error_tip), "");
				phoneLayout.setVisibility(View.VISIBLE);
				loginButton.setText("");
				clearButton.setVisibility(View.VISIBLE);
				passwordLayout.setVisibility(View.VISIBLE);

			}
		});
	}

	/**
	 * Shared success path for mainHandler's 401/arg1 0 case without face check and for
	 * onActivityResult 1002/100. It dismisses the dialog only while the activity is alive,
	 * persists the flags, marks the app logged in, then replaces this screen with Main4Act.
	 * DriverStatus is passed as true unless the status is "OFFLINE".
	 */
	private void onLoginSucceeded() {
		if (loadingDialog != null && !isFinishing()) {
			if (loadingDialog.isShowing() && !isDestroyed()) {
				loadingDialog.dismiss();
			}
		}

		// With is_auto_login now true, the next launch of Login goes straight to Splashing through
		// autoLoginIfEnabled.
		prefs.edit().putBoolean("is_auto_login", true).commit();
		prefs.edit().putBoolean("is_remember_psd", rememberPasswordBox.isChecked()).commit();
		prefs.edit().putBoolean("is_invalid_user_handled", false).commit();

		app.getAppState().setLoggedIn(app.getApplicationContext(), true);

		Intent intent;
		intent = new Intent(this, Main4Act.class);
		if (!app.getAppState().getDriverStatus().equals("OFFLINE")) {
			intent.putExtra("DriverStatus", true);
		}

		startActivity(intent);
		finish();
	}

	/**
	 * onCreate calls this only when no login_out_reason extra arrived.
	 */
	private void clearLogoutFlag() {
		app.appState.loggedOut = false;

	}

	/**
	 * Mobile must be exactly 11 characters and the password at least 6, the same rule phoneWatcher
	 * uses. For example, a 10-character mobile fails the first check and a toast is shown before
	 * the password is looked at.
	 */
	private boolean validateInputs() {
		if (mobileInput.getText().toString().length() != 11) {
			ApiParams.showLongToast(this, "\u624b\u673a\u53f7\u7801\u4e0d\u5408\u6cd5");
			return false;
		}
		if (passwordInput.getText().toString().length() < 6) {
			ApiParams.showLongToast(this, "");
			return false;
		}
		return true;
	}

	private void clearInputs() {
		mobileInput.setText("");
		passwordInput.setText("");
	}

	/**
	 * Hides the keyboard, shows the loading dialog and runs loginTask on a new thread. The reply
	 * reaches onResult, which forwards it to mainHandler.
	 */
	private void startLogin() {
		View focusedView = getCurrentFocus();
		// A throwaway View stands in when nothing has focus, so that getWindowToken has a
		// receiver.
		if (focusedView == null)
			focusedView = new View(this);

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(focusedView.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);

		// Cleared so that a cancel from an earlier attempt does not swallow this attempt's result.
		loginCancelled = false;

		loadingDialog.setMessage("\u6b63\u5728\u767b\u5f55\uff0c\u8bf7\u7a0d\u7b49...");
		if (loadingDialog != null && !isFinishing() && !loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		Thread loginThread = new Thread(loginTask);
		loginThread.start();
	}

	/**
	 * Reached through navHandler message 1001.
	 */
	protected void openGuide() {
		Intent s = new Intent(Login.this, GuideActivity.class);
		startActivity(s);
		finish();
	}

	/**
	 * Reached through navHandler message 1000. It starts a fresh Login and finishes the current
	 * one.
	 */
	protected void restartLogin() {
		Intent s = new Intent(Login.this, Login.class);
		startActivity(s);
		finish();
	}

	/**
	 * Needs initData to have run first, because it reads app and prefs. Both input fields share
	 * phoneWatcher, so editing either one updates the login button. The mobile field is prefilled
	 * from the saved partner. The password field is prefilled only when is_remember_psd is set.
	 */
	public void initViews() {

		clearButton = (Button) findViewById(R.id.clear_button);
		clearButton.setOnClickListener(this);
		loginButton = (Button) findViewById(R.id.button_login);
		loginButton.setOnClickListener(this);
		phoneLayout = (LinearLayout) findViewById(R.id.phone_linearlayout);

		passwordLayout = (RelativeLayout) findViewById(R.id.password_linearlayout);
		ViewStateHelper.showErrorText(this, findViewById(R.id.error_tip), "");

		mobileInput = (EditText) findViewById(R.id.mobile_input);
		passwordInput = (EditText) findViewById(R.id.password_input);
		mobileInput.addTextChangedListener(phoneWatcher);
		passwordInput.addTextChangedListener(phoneWatcher);

		if (app.getAppState().partner != null && app.getAppState().partner.mMobile != null) {
			mobileInput.setText(app.getAppState().partner.mMobile);
		}
		// Shows the keyboard on the mobile field after a 1000 ms delay posted to mainHandler.
		mainHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(mobileInput, 0);

			}
		}, 1000);
		if (prefs.getBoolean("is_remember_psd", false) && app.getAppState().partner != null
				&& app.getAppState().partner.mPassword != null) {
			passwordInput.setText(app.getAppState().partner.mPassword);
		} else {
			passwordInput.setText("");
		}

		passwordInput.setOnEditorActionListener(this);
		forgetPasswordView = (TextView) findViewById(R.id.forget_password);
		forgetPasswordView.setOnClickListener(this);
		rememberPasswordBox = (CheckBox) findViewById(R.id.remeber_password_checkBox);
		rememberPasswordBox.setChecked(prefs.getBoolean("is_remember_psd",
				false));
		loginModeButton = (Button) findViewById(R.id.login_password_model);
		loginModeButton.setOnClickListener(this);
		helpView = (TextView) findViewById(R.id.help_tip);
		helpView.setOnClickListener(this);

		// Cancelable by the user, and cancelling sets loginCancelled so that the late response is
		// ignored.
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setCancelable(true);
		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				loginCancelled = true;
			}
		});

	}

	/**
	 * Runs before requestPermissions and initViews. context must already be assigned because
	 * initDeviceInfo receives it. initDeviceInfo is called only when deviceId equals the literal
	 * "00000000".
	 */
	@TargetApi(Build.VERSION_CODES.O)
	public void initData() {
		loginCancelled = false;
		app = (MainApp) getApplication();
		if ("00000000".equals(app.appConfig.deviceId)) {
			app.initDeviceInfo(context);
		}

		// Reads both fields when the thread runs, not when the task is built, so it sends whatever
		// text the fields hold at that moment.
		loginTask = new Runnable() {
			@RequiresApi(api = Build.VERSION_CODES.O)
			@Override
			public void run() {
				ApiDispatcher.getInstance().partnerLogin(
						Login.this,
						app.appConfig,
						ApiParams.buildLoginParams(mobileInput.getText().toString(),
								passwordInput.getText().toString(), app.appConfig));

			}
		};
		prefs = getSharedPreferences("app_settings", MODE_PRIVATE);
	}

	/**
	 * When autoLoginIfEnabled returns true, the activity has already finished and no layout is
	 * inflated.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (!autoLoginIfEnabled()) {
			context = this;
			setContentView(R.layout.activity_login);
			initData();
			requestPermissions();
			initViews();
			// A login_out_reason extra is shown as a dialog whose positive button opens the dial
			// prompt. The logout flag stays set in that case.
			if (getIntent().hasExtra("login_out_reason")) {
				new AlertDialog.Builder(this)
						.setTitle("")
						.setMessage(getIntent().getStringExtra("login_out_reason"))
						.setPositiveButton("",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										ApiParams.showDialPrompt(Login.this, "");
									}
								}).setNeutralButton("", null).create().show();
			} else {
				clearLogoutFlag();
			}
		}
	}

	/**
	 * A result of 100 for request 1002 is treated as a completed login.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1002 && resultCode == 100) {
			onLoginSucceeded();
		}
	}

	/**
	 * Dispatches by view id. The login button's action depends on passwordLoginMode.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击登录
		case R.id.button_login:
			if (passwordLoginMode) {
				// 密码登录
				if (validateInputs()) {
					startLogin();
				}
			} else {
				// In mobile-only mode, a wrong-length number is reported as a toast through
				// mainHandler's what 0 case. A valid number runs sendCodeTask on the app executor.
				if (mobileInput.getText().toString().length() != 11) {
					Message message1 = new Message();
					message1.what = 0;
					message1.obj = "\u8bf7\u586b\u5199\u6b63\u786e\u7684\u624b\u673a\u53f7\u7801";
					mainHandler.sendMessage(message1);
				} else {
					app.appState.executor.execute(sendCodeTask);
				}
			}
			break;
		// 帮助
		case R.id.help_tip:
			ApiParams.showDialPrompt(this, "");
			break;
		// 清除已保存的密码
		case R.id.clear_button:
			new AlertDialog.Builder(context)
			.setTitle("")
			.setMessage(
					"")
			.setPositiveButton("",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(
								DialogInterface dialog,
								int which) {

							SharedPreferences prf = context
									.getSharedPreferences(
											"",
											Context.MODE_PRIVATE);
							prf.edit().clear().commit();

							ApiParams
									.showLongToast(
											Login.this,
											"");
							mobileInput.setText("");
							passwordInput
									.setText("");
							app.getAppState().partner = null;

						}
					}).setNeutralButton("", null)
			.show();
			break;
		// 点击进入忘记密码
		case R.id.forget_password:
			final EditText editText = new EditText(Login.this);
			editText.setInputType(InputType.TYPE_CLASS_PHONE);
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
			// Enters mobile-only mode by hiding the password row, the phone layout and the clear
			// button, and by clearing both fields.
			passwordLoginMode = false;
			showBackNavigation();
			clearButton.setVisibility(View.GONE);
			phoneLayout.setVisibility(View.GONE);
			loginButton.setText("");
			clearInputs();


			passwordLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}

	}

	/**
	 * Sends the mobile number through partnerPassword. onResult sends a 411 result code to
	 * handleLoginCodeResult.
	 */
	private Runnable sendCodeTask = new Runnable() {
		@Override
		public void run() {
			ApiDispatcher.getInstance().partnerPassword(
					Login.this,
					app.appConfig,
					ApiParams.buildMobileParams(mobileInput.getText()
							.toString()));
		}
	};

	/**
	 * Created on the thread that builds the activity, so its cases run on the UI thread. what 0
	 * shows msg.obj as a toast, 411 goes to handleLoginCodeResult and 401 handles the login
	 * outcome set in arg1 by onResult.
	 */
	private Handler mainHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 0:
				ApiParams.showLongToast(Login.this, (String) msg.obj);

				break;
			case 411:
				handleLoginCodeResult(msg);
				break;
			case 401: {
				if (loadingDialog != null && !isFinishing()) {
					if (loadingDialog.isShowing() && !isDestroyed()) {
						loadingDialog.dismiss();
					}

				}
				// arg1 0 carries the CEDJDataBox. need_face shows a prompt first. Otherwise login
				// completes at once.
				if (msg.arg1 == 0) { // success
					CEDJDataBox box = (CEDJDataBox) msg.obj;
					if (box.need_face) {
						new AlertDialog.Builder(context).setTitle("").
								setMessage("\u8bf7\u8fdb\u884c\u4eba\u8138\u8bc6\u522b")
								.setPositiveButton("",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												startFaceRecognition();
											}
										}).setNeutralButton("", null)
								.setCancelable(true).create().show();
					} else {
						onLoginSucceeded();
					}
				} else if (msg.arg1 == 1) {
					if (!((Activity) context).isFinishing()) {
						new AlertDialog.Builder(context)
								.setTitle("")
								.setMessage((String) msg.obj)
								.setPositiveButton("\u8054\u7cfb\u5f53\u5730\u53f8\u7ba1",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												ApiParams.showDialPrompt(Login.this, mobile);

											}
										}).setNeutralButton("", null)
								.setCancelable(false).create().show();
					}

				} else if (msg.arg1 == 2) {

					if (!isDestroyed() && !isFinishing())
						new AlertDialog.Builder(context)
								.setTitle("")
								.setMessage((String) msg.obj)
								.setPositiveButton("",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												startActivity(new Intent(
														Login.this,
														Main4Act.class));
												finish();
											}
										}).setCancelable(false).create().show();
				}
			}
			break;
			default:
				break;
			}
		}
	};

	/**
	 * On success (arg1 0) it toasts the message and returns to password mode with cleared fields.
	 * Otherwise it only toasts.
	 */
	private void handleLoginCodeResult(Message msg) {
		if (msg.arg1 == 0) {
			ApiParams.showLongToast(this, (String) msg.obj);
			clearInputs();
			passwordLoginMode = true;
			ViewStateHelper.showErrorText(this,
					findViewById(R.id.error_tip), "");
			phoneLayout.setVisibility(View.VISIBLE);
			loginButton.setText("");
			passwordLayout.setVisibility(View.VISIBLE);
		} else {
			ApiParams.showLongToast(this, (String) msg.obj);
		}
	}

	/**
	 * Maps an API result into a mainHandler message. For example, resultCode 401 with resultType
	 * 200 and a payload gives arg1 0, stores the returned partner with the password just typed and
	 * saves it according to the checkbox. Any other resultType, or a null payload, gives arg1 1
	 * and logged-out state. Codes other than 401 and 411 are still sent with what set to the code.
	 */
	@Override
	public void onResult(ApiResult result) {
		// Drops the response when the user cancelled the loading dialog.
		if (loginCancelled)
			return;

		Message msg = new Message();
		msg.what = result.resultCode;
		if (result.resultCode == 401) {
			Object payload = result.payload;
			// Keeps the payload's mobile for the dial button in the arg1 1 dialog.
			if ((CEDJDataBox) payload != null) {
				mobile = ((CEDJDataBox) payload).mobile;
			}
			if (result.resultType != 200 && result.resultType != 8008) {
				msg.arg1 = 1;
				msg.obj = result.message;
				app.getAppState().setLoggedIn(app.getApplicationContext(), false);
			} else {
				if (payload != null) {
					msg.arg1 = 0;
					msg.obj = payload;
					app.getAppState().partner = ((CEDJDataBox) msg.obj).mPartner;
					app.getAppState().partner.mPassword = passwordInput.getText().toString();
					app.getAppState().savePartnerInfo(this, rememberPasswordBox.isChecked());
				} else {
					msg.arg1 = 1;
					msg.obj = result.message;
					app.getAppState().setLoggedIn(app.getApplicationContext(), false);
				}
				// 8008 overrides whichever arg1 was set above, marking the app logged in and
				// sending the arg1 2 dialog path.
				if (result.resultType == 8008) {
					if ("".contains(result.message)) {
						app.appState.loginForbidden = true;
					}
					msg.arg1 = 2;
					msg.obj = result.message;
					app.getAppState().setLoggedIn(app.getApplicationContext(), true);
				}
			}
		} else if (result.resultCode == 411) {
			if (result.resultType == 200) {
				msg.arg1 = 0;
				msg.obj = result.message;
			} else {
				msg.arg1 = 1;
				msg.obj = result.message;
			}
		}
		mainHandler.sendMessage(msg);
	}

	/**
	 * Navigation handler: what 1000 restarts this screen and 1001 opens the guide.
	 */
	private Handler navHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				restartLogin();
				break;
			case 1001:
				openGuide();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Back closes the screen in password mode. In mobile-only mode it restores the password layout
	 * instead, like the header back arrow.
	 */
	@Override
	public void onBackPressed() {
		if (passwordLoginMode) {
			finish();
		} else {
			passwordLoginMode = true;
			clearInputs();
			clearButton.setVisibility(View.VISIBLE);
			phoneLayout.setVisibility(View.VISIBLE);
			loginButton.setText("");
			passwordLayout.setVisibility(View.VISIBLE);
			ViewStateHelper.showErrorText(this,
					findViewById(R.id.error_tip), "");
		}
	}

	/**
	 * Greys out the login button and makes it unclickable until the inputs are long enough for the
	 * current mode. In password mode, an 11-character mobile with a 5-character password stays
	 * grey and a 6-character one turns blue. In mobile-only mode, only the 11-character mobile
	 * matters.
	 */
	TextWatcher phoneWatcher = new TextWatcher() {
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
			if ((passwordLoginMode)) {
				if (!(mobileInput.getText().toString().length() == 11
						&& passwordInput.getText().toString().length() >= 6)) {
					loginButton.setClickable(false);
					loginButton
							.setBackgroundResource(R.drawable.button_grey_bg);
					return;
				}
				loginButton.setBackgroundResource(R.drawable.button_blue_bg);
				loginButton.setClickable(true);
			} else {
				if (!(mobileInput.getText().toString().length() == 11)) {
					loginButton.setClickable(false);
					loginButton
							.setBackgroundResource(R.drawable.button_grey_bg);
					return;
				}
				loginButton.setBackgroundResource(R.drawable.button_blue_bg);
				loginButton.setClickable(true);
			}

		}
	};

	/**
	 * The Done key on the password field goes through the same validation and startLogin path as
	 * the button. Returning false leaves the default IME handling in place.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			if (validateInputs()) {
				startLogin();
			}
		}
		return false;
	}

	private void startFaceRecognition() {

	}
}
