/*
 * Holds the six identity values, either the defaults below or copies taken from a RequestParams.
 */
package com.gartetia.taxi.core;

/**
 * Client identity that the Command classes send with every call (CommandBase.addDefaultData):
 * client_agent, market, client_app, uuid, client_ua and client_version. The defaults are those of
 * RequestParams, which carries the same identity for the request classes.
 */
public class CoreData {
	public String mClientAgent = "android";
	public String mMarket = "GW";
	public String mClientApp = "passenger";
	public String mDevice_uuid = "00000000";
	public String mDevice_ua = "android";
	public String mAppVersion = "1.0";

	public CoreData() {
	}

	/**
	 * Takes the identity from the RequestParams the app already fills (MainApp.appConfig).
	 */
	public CoreData(RequestParams rp) {
		// A null RequestParams leaves every default in place; otherwise each field is replaced,
		// even by a null value from rp.
		if (rp != null) {
			mClientAgent = rp.platform;
			mMarket = rp.channel;
			mClientApp = rp.userRole;
			mDevice_uuid = rp.deviceId;
			mDevice_ua = rp.osType;
			mAppVersion = rp.appVersion;
		}
	}
}
