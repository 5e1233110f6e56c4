/*
 * Holds the server's version fields on the app side. Every string starts empty, and a null source
 * leaves those defaults in place.
 */
package com.cf.update;

/**
 * The version offered by the server (the "version" object of partner_config, read into
 * com.gartetia.taxi.core.djentity.UpdateInfo), plus the message UpdateChecker reports with it.
 */
public class UpdateInfo {

	/**
	 * 1 makes UpdateDialogAct treat the update as forced; any other value does not.
	 */
	public int force;
	public String url = "";
	public String title = "";
	public String content = "";
	public String version = "";
	public String minVersion = "";
	/** What the checker has to tell the user, e.g. that the app is up to date. */
	public String message = "";

	public UpdateInfo() {
	}

	public UpdateInfo(com.gartetia.taxi.core.djentity.UpdateInfo info) {
		if (info != null) {
			force = info.force;
			url = info.url;
			title = info.title;
			content = info.content;
			version = info.version;
			minVersion = info.minVersion;
		}
	}
}
