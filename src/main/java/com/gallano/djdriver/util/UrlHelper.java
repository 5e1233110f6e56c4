/*
 * Picks the API base URL: the partner config's URL when it is non-empty, otherwise the default
 * notice URL from AppConsts.
 */
package com.gallano.djdriver.util;

import android.text.TextUtils;

import com.gallano.djdriver.app.AppConsts;
import com.gallano.djdriver.app.MainApp;

public class UrlHelper {

    public static String getBaseUrl(MainApp app) {
        String baseUrl = AppConsts.apiNoticeUrl;//默认链接
        if (!TextUtils.isEmpty(app.getAppState().getPartnerConfig().mUrl)
                ) {
            baseUrl = app.getAppState().getPartnerConfig().mUrl;//特殊链接 -- 如果存在的时候
        }
        return baseUrl;
    }

}
