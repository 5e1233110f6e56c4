/*
 * Holds app-wide constants: a push-service type enum, a channel id, and page and API addresses
 * built by appending paths to ServerUrls.mainSiteUrl.
 */
package com.gallano.djdriver.app;

import com.gartetia.taxi.core.ServerUrls;

public class AppConsts {
    public enum PushServiceType {
        PST_BDY,
        PST_KDY,
        PST_MI
    }

    /**
     * Unlike the URL fields, this is not final, so other code can reassign it at runtime.
     */
    public static String channelId = "41";

    /**
     * These strings are built once, when the class is loaded, so later changes to mainSiteUrl do
     * not reach them.
     */
    public final static String apiNoticeUrl = ServerUrls.mainSiteUrl + "/api_notice.php";

    public final static String complaintUrl = ServerUrls.mainSiteUrl
            + "/toushu.php";

    public final static String scoreUrl = ServerUrls.mainSiteUrl + "/m/w/score.php";
    public final static String commissionUrl = ServerUrls.mainSiteUrl + "/union/Commission.html?source=djdriver";
    public final static String cashUrl = ServerUrls.mainSiteUrl + "/union/cash.html?source=djdriver";
    public final static String partnerBindUrl = ServerUrls.mainSiteUrl + "/mx/partner/bind.php";
    public final static String inviteLogUrl = ServerUrls.mainSiteUrl + "/m/w/invite_log.php";
    public final static String payUrl = ServerUrls.mainSiteUrl + "/m/pay/index.php?source=djdriver_client&is_alipay_app=1";
    public final static String clientPriceListUrl = ServerUrls.mainSiteUrl + "/m/w/client_pricelist.php";

    /**
     * The trailing "?" lets callers append query parameters directly; orderDetailUrl follows the
     * same rule.
     */
    public final static String clientPriceListQueryUrl = ServerUrls.mainSiteUrl + "/m/w/client_pricelist.php?";
    public final static String orderDetailUrl = ServerUrls.mainSiteUrl + "/api/order_detail.php?";
}
