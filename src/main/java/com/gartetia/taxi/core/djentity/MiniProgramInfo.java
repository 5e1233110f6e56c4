/*
 * Copies title, appid, pagepath and productid from a JSON object into public strings, each only
 * when its key is present, so an absent key leaves the field null or at its earlier value.
 */
package com.gartetia.taxi.core.djentity;

import org.json.JSONObject;

public class MiniProgramInfo {

	public void initWithJson(JSONObject map) {

		if (map.has("title")) {
			title = map.optString("title");
		}

		if (map.has("appid")) {
			appId = map.optString("appid");
		}
		if (map.has("pagepath")) {
			pagePath = map.optString("pagepath");
		}
		if (map.has("productid")) {
			productId = map.optString("productid");
		}
	}

	public String title;
	public String appId;
	public String pagePath;
	public String productId;
}
