/*
 * Returns the partner config's notice URL, or a fixed default URL when that value is null or
 * empty.
 */
package com.gallano.djdriver.util;

import android.text.TextUtils;

import com.gallano.djdriver.app.MainApp;

public class UrlUtilC {

	public static String getNoticteUrl(MainApp mainApp) {
		return (!TextUtils.isEmpty(mainApp.getAppState().getPartnerConfig().mUrl) ? mainApp.getAppState().getPartnerConfig().mUrl
				: "http://www.notice-service.example/api_notice.php");
	}
}
