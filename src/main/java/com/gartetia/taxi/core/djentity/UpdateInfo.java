/*
 * Parses an update notice in its constructor; force stays 0 unless present, and each string ends
 * as "" rather than null when its key is missing.
 */
package com.gartetia.taxi.core.djentity;

import org.json.JSONObject;

public class UpdateInfo {

	public UpdateInfo(JSONObject object){
		if(object.has("force")){
			force = object.optInt("force");
		}
		url = object.optString("url");
		title = object.optString("title");
		content = object.optString("content");
		version = object.optString("version");
		minVersion = object.optString("min_version");
	}

	public int force;
	public String url = "";
	public String title = "";
	public String content = "";
	public String version = "";
	public String minVersion = "";

}
