/*
 * Carries per-request client settings, each preset to a default except authToken, which stays null
 * until set.
 */
package com.gartetia.taxi.core;

public class RequestParams {
	public String platform = "android";
	public String channel = "GW";
	public String userRole = "passenger";
	public String deviceId = "00000000";
	public String osType = "android";
	public String appVersion = "1.0";
	public int protocolVersion = 1;
	public String authToken;
}
