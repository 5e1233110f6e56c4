/*
 * Gives the About page a fixed title and the base address that UrlHelper derives from the
 * application object.
 */
package com.gallano.djdriver.activity;

import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.util.UrlHelper;

/**
 * Activity list of the old status tab: the notice/promotion page of the partner config, or the default notice page.
 */
public class ActivityListAct extends About {

	@Override
	protected String pageTitle() {
		return "活动";
	}

	@Override
	protected String pageUrl() {
		return UrlHelper.getBaseUrl((MainApp) getApplication());
	}
}
