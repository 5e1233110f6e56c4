/*
 * Shows one web page under a title bar and takes the title and address from two overridable
 * methods, so a subclass changes the page by overriding them. Back steps through the page's
 * history before closing the screen.
 */
package com.gallano.djdriver.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.gallano.djdriver.R;
import com.gartetia.taxi.core.ServerUrls;

/**
 * About page of the old more tab (activity.Main): a titled web page; TabPriceWeb and
 * ActivityListAct show other pages the same way.
 */
public class About extends Root {

	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_about);

		((TextView) findViewById(R.id.about_title)).setText(pageTitle());
		findViewById(R.id.about_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		webView = (WebView) findViewById(R.id.about_web);
		webView.getSettings().setJavaScriptEnabled(true);
		// With a WebViewClient set, links open inside this view instead of in an outside browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(pageUrl());
	}

	protected String pageTitle() {
		return "关于我们";
	}

	protected String pageUrl() {
		// Built from ServerUrls.mainSiteUrl each time the screen is created.
		return ServerUrls.mainSiteUrl + "/static/about.php";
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
