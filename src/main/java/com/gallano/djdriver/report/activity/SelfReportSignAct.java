/*
 * Customer signature screen built on the order-reporting base: after the base onCreate, it wires
 * clear, agreement and submit buttons and at once shows the service agreement in a WebView dialog.
 * Submitting asks for confirmation, then uploadTask posts the pad's bitmap on a new thread. The
 * upload sends the bitmap as multipart field sign_img together with uid and orderid. The outcome
 * goes to uploadHandler: message 1 opens SelfReportDrivingAct and finishes this screen, and any
 * other message shows a failure toast.
 */
package com.gallano.djdriver.report.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetia.taxi.core.ServerUrls;
import com.gallano.djdriver.R;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.util.SelfReportPrefs;
import com.gallano.djdriver.util.HttpUtils;
import com.gallano.djdriver.sign.SignaturePad;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SelfReportSignAct extends SelfReportBaseAct {

	private View clearButton;
	private TextView agreementText;
	private View submitButton;
	private SignaturePad signaturePad;
	private MainApp mainApp;

	/**
	 * One listener serves all three buttons and dispatches on the clicked view's id.
	 */
	View.OnClickListener buttonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.btn_clear:
				signaturePad.clear();
				break;

			case R.id.txt_agreement:
				showAgreement();
				break;
			case R.id.btn_submit:
				confirmSignature();
				break;
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs first so the base class loads the order and starts the server-time check before
		// this layout is set.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
		mainApp = (MainApp) getApplication();
		clearButton = findViewById(R.id.btn_clear);
		clearButton.setOnClickListener(buttonListener);
		signaturePad = (SignaturePad) findViewById(R.id.signature_pad);
		agreementText = (TextView) findViewById(R.id.txt_agreement);
		// The underline flag is OR'd in so the text view's existing paint flags are kept.
		agreementText.setPaintFlags(agreementText.getPaintFlags()
				| Paint.UNDERLINE_TEXT_FLAG);
		agreementText.setOnClickListener(buttonListener);
		submitButton = findViewById(R.id.btn_submit);
		submitButton.setOnClickListener(buttonListener);

		// The agreement dialog opens on every create, before the driver touches any button.
		showAgreement();
	}
    //显示协议
	protected void showAgreement() {
		final WebView webView = new WebView(this);
		webView.loadUrl("file:///android_asset/xieyi.html");
		// Returning true after loading the URL in the same view keeps followed links inside the
		// dialog's WebView.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		ContextThemeWrapper context = null;
		// API 11 and later use the Holo light dialog theme; older versions fall back to the plain
		// light no-title theme.
		if (Build.VERSION.SDK_INT >= 11) {
			context = new ContextThemeWrapper(this,
					android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		} else {
			context = new ContextThemeWrapper(this,
					android.R.style.Theme_Light_NoTitleBar);
		}

		// The button's listener is empty; the click only dismisses the dialog.
		// setCancelable(false) below stops the back key from closing it.
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(MainApp.appName + "服务协议")
				.setView(webView)
				.setNeutralButton("我已认真阅读，并同意该协议",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).create();
		dialog.setCancelable(false);
		dialog.show();

	}

	protected void confirmSignature() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("签字是否清晰？不允许代签，一经发现从严处理。");
		builder.setTitle("客户签字");
		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Upload runs on a plain new thread rather than the app executor; the
						// toast shows right away, before any result.
						new Thread(uploadTask).start();
						Toast.makeText(SelfReportSignAct.this, "正在上传...",
								Toast.LENGTH_SHORT).show();
					}
				});
		builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();

	}

	/**
	 * Runs off the main thread and reports only through uploadHandler messages. What 1 means
	 * success; what 2 means failure and carries the error text in obj.
	 */
	private Runnable uploadTask = new Runnable() {

		@Override
		public void run() {

			String spostUrl = ServerUrls.apiDataUrl + "?type=edit_order";
			HashMap<String, String> params = new HashMap<String, String>();
			HttpUtils.addClientHeaders(params, mainApp.appConfig);
			params.put("uid",
					mainApp.getAppState().partner.mToken);
			// The order id is read from preferences again, not from the order field; concatenating
			// with an empty string turns a null id into the text "null".
			String orderStr = SelfReportPrefs.getDrivingOrderId(SelfReportSignAct.this);
			params.put("orderid", orderStr+"");
			boolean success = false;
			ArrayList<String> fileKeyList = new ArrayList<String>();
			fileKeyList.add("sign_img");
			ArrayList<Bitmap> fileDataList = new ArrayList<Bitmap>();
			fileDataList.add(signaturePad.getSignatureBitmap());
			String resultJsonString = HttpUtils.postMultipart(spostUrl, params,
					fileKeyList, fileDataList);
			String errorMessage = "";
			// When postMultipart returns FAIL_MARKER, errorMessage stays empty and the failure
			// message below is sent.
			if (!resultJsonString.equals(HttpUtils.FAIL_MARKER)) {
				try {
					JSONObject resultJson = new JSONObject(resultJsonString);
					// The error text is read before the code; if either key is missing,
					// JSONException skips the rest and success stays false.
					errorMessage = resultJson.getString("error");
					int code = resultJson.getInt("code");
					// Only code 200 counts as success; any other code falls through to the failure
					// message, which carries the server's error text.
					switch (code) {
					case 200: {
						success = true;
						Message message = new Message();
						message.what = 1;
						uploadHandler.sendMessage(message);
					}
						break;
					default: {

					}
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			// One path covers all three failures: network failure, unparsable JSON and a non-200
			// code.
			if (!success) {
				// 上传失败
				Message message = new Message();
				message.what = 2;
				message.obj = errorMessage;
				uploadHandler.sendMessage(message);
			}
		}
	};

	/**
	 * Created during construction, so it is bound to that thread's looper; the toasts and the
	 * activity switch therefore run there, not on the upload thread.
	 */
	Handler uploadHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				Toast.makeText(SelfReportSignAct.this, "上传成功",
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(SelfReportSignAct.this,
						SelfReportDrivingAct.class);
				startActivity(intent);
				finish();
				break;

			// The toast appends msg.obj, which is empty when no error text came back.
			default:
				Toast.makeText(
						SelfReportSignAct.this,
						"上传失败，" + msg.obj, Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

}
