/*
 * Takes the page address and title from the two app-state fields and falls back to the account
 * detail page when they are unset. It adds the signed-in driver's identity to the query, then
 * loads the result in a WebView whose history back steps through.
 */
package com.gallano.djdriver.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.gallano.djdriver.R;
import com.gallano.djdriver.app.AppConsts;
import com.gallano.djdriver.app.DriverAppData;
import com.gallano.djdriver.app.MainApp;

/**
 * Account centre: the driver's account web pages. Callers that want a given page set
 * appState.pushTitle (the page URL, e.g. AppConsts.cashUrl or commissionUrl) and
 * appState.pushContent (its title) before starting it; the links and dialogs that set nothing get
 * the account detail page (commissionUrl). Both fields are cleared once read, so a later plain
 * start does not reopen an old page.
 */
public class AccountCenter extends Root {

	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_account_center);
		MainApp app = (MainApp) getApplication();
		DriverAppData state = app.getAppState();

		String url = state.pushTitle;
		String title = state.pushContent;
		// pushTitle is reset to null and pushContent to "", both states that TextUtils.isEmpty
		// treats as unset.
		state.pushTitle = null;
		state.pushContent = "";
		if (TextUtils.isEmpty(url)) {
			url = AppConsts.commissionUrl;
		}
		if (TextUtils.isEmpty(title)) {
			title = "账户明细";
		}

		((TextView) findViewById(R.id.account_center_title)).setText(title);
		findViewById(R.id.account_center_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// As in WebViewCAct, a signed-in driver's uid, mobile and client version go along.
		if (state.isLoggedIn() && state.partner != null) {
			// Chooses the joiner by whether a query is already present: ".../cash.php" gets
			// "?uid=...", while ".../cash.php?a=1" gets "&uid=...".
			url += url.indexOf("?") >= 0 ? "&" : "?";
			url += "uid=" + state.partner.mToken + "&mobile=" + state.partner.mMobile
					+ "&client_version=" + app.appConfig.appVersion;
		}

		webView = (WebView) findViewById(R.id.account_center_web);
		webView.getSettings().setJavaScriptEnabled(true);
		// Keeps link clicks inside this view, so back can return through them.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
	}

	@Override
	public void onBackPressed() {
		// The screen closes only when the page has no history left.
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
