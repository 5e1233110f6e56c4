/*
 * Reads the intent extras in URL_KEYS order to pick one page address and its title, then loads
 * that page in a WebView with JavaScript on. Links open inside the same WebView, and a signed-in
 * driver's account is added to the address as query parameters. Back steps through the page
 * history before it leaves the screen.
 */
package com.gallano.djdriver.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.gallano.djdriver.R;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.entity.KeywordLibrary;

/**
 * Web page screen of the old menus. The caller passes the page under one of the extra keys of
 * KeywordLibrary (beizhu_url, notice_url, recharge_url, ...); "title_url" comes with its own
 * "title". The first key found is shown.
 */
public class Activities extends Root {

	/**
	 * Order matters here. The lookup stops at the first non-empty extra, and each index pairs with
	 * the same index in TITLES, so the two arrays must stay the same length and in step.
	 */
	private static final String[] URL_KEYS = { KeywordLibrary.BEIZHU_URL, KeywordLibrary.NOTICE_URL,
			KeywordLibrary.RECHARGE_URL, KeywordLibrary.INCOME_DETAIL_URL, KeywordLibrary.SCORE_DETAIL_URL,
			KeywordLibrary.PUNISH_URL, KeywordLibrary.INVITE_PAY_URL, KeywordLibrary.MORE_KEHUDENGJI_URL,
			KeywordLibrary.MORE_BBS, KeywordLibrary.MORE_WECHAT, KeywordLibrary.TITLE_URL };

	/**
	 * The last entry is empty because TITLE_URL takes its title from the TITLE extra instead.
	 */
	private static final String[] TITLES = { "备注", "公告活动", "充值", "收入明细", "积分明细", "处罚记录",
			"邀请奖励", "客户登记", "司机论坛", "微信公众号", "" };

	private MainApp app;
	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_activities);
		app = (MainApp) getApplication();

		// If no key has a non-empty value, url ends as the last extra read (null or empty) and
		// title stays empty, so the title is blank and no page is loaded.
		String url = null;
		String title = "";
		for (int i = 0; i < URL_KEYS.length; i++) {
			url = getIntent().getStringExtra(URL_KEYS[i]);
			if (!TextUtils.isEmpty(url)) {
				// "title_url" is the one key whose title comes with it.
				title = KeywordLibrary.TITLE_URL.equals(URL_KEYS[i])
						? getIntent().getStringExtra(KeywordLibrary.TITLE) : TITLES[i];
				break;
			}
		}

		((TextView) findViewById(R.id.activities_title)).setText(title);
		findViewById(R.id.activities_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		webView = (WebView) findViewById(R.id.activities_web);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link clicks inside this WebView rather than handing them to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(withAccount(url));
		}
	}

	/**
	 * Like WebViewCAct: a signed-in driver's uid, mobile and client version go along as query
	 * parameters.
	 */
	private String withAccount(String url) {
		// If the app state, the login or the partner is missing, the address is returned
		// unchanged.
		if (app.getAppState() == null || !app.getAppState().isLoggedIn() || app.getAppState().partner == null) {
			return url;
		}
		// The separator depends on whether the address already has a query: one containing ?a=1
		// gets &uid=..., one with no ? gets ?uid=....
		url += url.indexOf("?") >= 0 ? "&" : "?";
		return url + "uid=" + app.getAppState().partner.mToken + "&mobile=" + app.getAppState().partner.mMobile
				+ "&client_version=" + app.appConfig.appVersion;
	}

	@Override
	public void onBackPressed() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
