/*
 * Holds promotion and referral statistics from one JSON reply; every field is copied only when its
 * key is present, so an absent key leaves a string null, a number 0, or the value from an earlier
 * call.
 */
package com.gartetia.taxi.core.entity;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class CEDJtuiguang implements Serializable{
	
	public String mptgXkReward;
	public String fanli;
	public String kehu_num;
	public String youtui_score;
	/**
	 * Income values are doubles read with optDouble, so a non-numeric value gives NaN, while
	 * counts such as kehu_num stay as the server's text.
	 */
	public double daijiao_tgsd_income;
	public String daijiao_num;
	public String month_fanli;
	public String month_kehu_num;
	public String month_youtui_score;
	public String month_daijiao_num;
	public String invite_link;
	public CEText ceText;
	public double daijiao_sh_income;
	public double kehu_tg_income;
	public double daijiao_tg_income;
	public int daijiao_tg_push_score;

	/**
	 * These five names match their JSON keys exactly, capitals included; has() is case-sensitive,
	 * so "tjregscore" would not match.
	 */
	public int SjRewardMonth;
	public int TjOrderScore;
	public int TjRegScore;
	public int TjSjScore;
	public int TjUserScore;
	public String XkReward;




	private static final long serialVersionUID = 1L;
	
	public CEDJtuiguang() {
	}
	
	public void initWithJson(JSONObject jb) throws JSONException, MalformedURLException,
			ParseException {
		if(jb.has("mptgXkReward")) {
			mptgXkReward = jb.optString("mptgXkReward");
		}
		if(jb.has("fanli")) {
			fanli = jb.optString("fanli");
		}
		if(jb.has("kehu_num")) {
			kehu_num = jb.optString("kehu_num");
		}
		if(jb.has("youtui_score")) {
			youtui_score = jb.optString("youtui_score");
		}
		if(jb.has("daijiao_tgsd_income")) {
			daijiao_tgsd_income = jb.optDouble("daijiao_tgsd_income");
		}
		if(jb.has("daijiao_num")) {
			daijiao_num = jb.optString("daijiao_num");
		}
		if(jb.has("month_fanli")) {
			month_fanli = jb.optString("month_fanli");
		}
		if(jb.has("month_kehu_num")) {
			month_kehu_num = jb.optString("month_kehu_num");
		}
		if(jb.has("month_youtui_score")) {
			month_youtui_score = jb.optString("month_youtui_score");
		}
		if(jb.has("month_daijiao_num")) {
			month_daijiao_num = jb.optString("month_daijiao_num");
		}
		if(jb.has("invite_link")) {
			invite_link = jb.optString("invite_link");
		}
		// The nested text object is handed to a new CEText only when present; otherwise ceText
		// stays null or keeps its previous object.
		if(jb.has("text")){
			JSONObject ctext = jb.optJSONObject("text");
			ceText = new CEText();
			ceText.initWithJson(ctext);
		}
		if(jb.has("daijiao_sh_income")) {
			daijiao_sh_income = jb.optDouble("daijiao_sh_income");
		}
		if(jb.has("kehu_tg_income")) {
			kehu_tg_income = jb.optDouble("kehu_tg_income");
		}
		if(jb.has("daijiao_tg_income")) {
			daijiao_tg_income = jb.optDouble("daijiao_tg_income");
		}
		// optInt truncates a fractional score, e.g. 12.8 becomes 12.
		if(jb.has("daijiao_tg_push_score")) {
			daijiao_tg_push_score = jb.optInt("daijiao_tg_push_score");
		}
		if (jb.has("TjRegScore")) {
			TjRegScore = jb.optInt("TjRegScore");
		}
		if (jb.has("TjOrderScore")){
			TjOrderScore = jb.optInt("TjOrderScore");
		}
		if (jb.has("TjUserScore")){
			TjUserScore = jb.optInt("TjUserScore");
		}
		if (jb.has("XkReward")){
			XkReward = jb.optString("XkReward");
		}
		if (jb.has("TjSjScore")){
			TjSjScore = jb.optInt("TjSjScore");
		}
		if (jb.has("SjRewardMonth")) {
			SjRewardMonth = jb.optInt("SjRewardMonth");
		}
	}
	


}
