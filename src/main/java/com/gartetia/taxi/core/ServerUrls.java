/*
 * Holds mutable static endpoint strings plus an environment number. Derived values are computed
 * once when the class initializes.
 */
package com.gartetia.taxi.core;

public class ServerUrls {
	public static String apiHost = "papi.service.example";
	public static String statusUrl = "https://status.service.example/api/data.php";
	public static String trackUrl = "https://track.service.example/api/data.php";
	public static String nearbyUrl = "https://nearby.service.example/api/data.php";
	public static String mainSiteUrl = "https://m.service.example";
	public static String apiHostAlias = "papi.service.example";
	/**
	 * Built from apiHostAlias at class initialization, so assigning apiHostAlias later does not
	 * update this value.
	 */
	public static String apiDataUrl = "https://" + apiHostAlias + "/api/data.php";
	public static String recordUrl = "https://record.service.example/api/data.php";
	public static String trackUrlAlt = "https://track.service.example/api/data.php";
	public static String uploadUrl = "https://upload.service.example/api/data.php";
	public static int environment = 1;
	/**
	 * Like apiDataUrl, this is fixed when the class initializes, and since it is final it cannot
	 * be reassigned.
	 */
	public static final String apiDataUrlConst = "https://" + apiHostAlias + "/api/data.php";
	/**
	 * Made from mainSiteUrl as it stands at initialization, followed by a fixed path.
	 */
	public static final String payOrderUrl = mainSiteUrl + "/m/pay/wepay/order.php";
}
