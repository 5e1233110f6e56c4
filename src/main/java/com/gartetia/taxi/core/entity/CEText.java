/*
 * Holds share and invite texts read from a JSON object. initWithJson copies each known key into
 * its field only when the key is present, so an absent key keeps whatever the field already held.
 * That is an empty string for most fields, null for the two partner_ fields, and a preset value
 * for ewm_share_url.
 */
package com.gartetia.taxi.core.entity;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class CEText implements Serializable {

	private static final long serialVersionUID = 1L;

	public String textid = "";

	public String invite_text = "";

	public String invite_text_weibo = "";

	public String link_share_stitle = "";

	public String link_share_title = "";

	public String link_share_url = "";

	public String link_share_img = "";

	public String sms_share = "";

	public String ewm_share_title = "";

	public String ewm_share_img = "";

	/**
	 * This is the only field with a non-empty default, and it survives unless the JSON supplies
	 * ewm_share_url.
	 */
	public String ewm_share_url = "http://m.sharelink.example/";
	
	/**
	 * Unlike most of the text fields, this has no initializer, so it stays null unless the JSON
	 * carries partner_invite_text.
	 */
	public String partner_invite_text;

	public String partner_invite_url;

	/**
	 * If any getString call throws, the fields assigned before it keep their new values and the
	 * later fields are left unchanged.
	 */
	public void initWithJson(JSONObject json)
			/**///由json初始化
			throws JSONException, MalformedURLException, ParseException {

		if (json.has("partner_invite_text"))
			this.partner_invite_text = json.getString("partner_invite_text");

		if (json.has("partner_invite_url"))
			this.partner_invite_url = json.getString("partner_invite_url");

		if (json.has("textid"))
			this.textid = json.getString("textid");

		if (json.has("invite_text"))
			this.invite_text = json.getString("invite_text");

		if (json.has("invite_text_weibo"))
			this.invite_text_weibo = json.getString("invite_text_weibo");

		if (json.has("link_share_stitle"))
			this.link_share_stitle = json.getString("link_share_stitle");

		if (json.has("link_share_title"))
			this.link_share_title = json.getString("link_share_title");

		if (json.has("link_share_url"))
			this.link_share_url = json.getString("link_share_url");

		if (json.has("link_share_img"))
			this.link_share_img = json.getString("link_share_img");

		if (json.has("sms_share"))
			this.sms_share = json.getString("sms_share");

		if (json.has("ewm_share_title"))
			this.ewm_share_title = json.getString("ewm_share_title");

		if (json.has("ewm_share_img"))
			this.ewm_share_img = json.getString("ewm_share_img");

		if (json.has("ewm_share_url"))
			this.ewm_share_url = json.getString("ewm_share_url");
	}
}
