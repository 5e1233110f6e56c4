/*
 * Holds a price explanation: flags and notices tied to thdt and ctth, a list of priced options,
 * and a list of notice lines. parseJson sets the scalar fields only for present keys. It replaces
 * priceOptions or notices with a new list only when qb or notice is present, so each list stays
 * null until such a payload arrives. PriceOption parses one element of qb and, as an inner class,
 * is created through the PriceNotice that parses it.
 */
package com.gartetia.taxi.core.entity;

import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 价格说明
 */
public class PriceNotice {

	public String duantuQbDiscount;

	public List<PriceOption> priceOptions;

	public List<String> notices;

	public boolean hasThdt;

	public boolean hasCtth;

	public String thdtNotice;

	public String ctthNotice;

	public String qbjNotice;
	
	
	public PriceNotice() {

	}

	public void parseJson(JSONObject json) throws JSONException,
			MalformedURLException, ParseException {

		if (json.has("thdt_notice"))
			thdtNotice = json.optString("thdt_notice");

		if (json.has("ctth_notice"))
			ctthNotice = json.optString("ctth_notice");

		if (json.has("has_thdt"))
			hasThdt = json.optBoolean("has_thdt");

		if (json.has("has_ctth"))
			hasCtth = json.optBoolean("has_ctth");

		if (json.has("qbj_notice"))
			this.qbjNotice = json.optString("qbj_notice");

		if (json.has("duantu_qbdis"))
			this.duantuQbDiscount = json.optString("duantu_qbdis");

		if (json.has("qb")) {
			JSONArray qb = json.optJSONArray("qb");
			this.priceOptions = new ArrayList<PriceNotice.PriceOption>();

			// Options keep the array order; a qb of three objects yields three entries, each with
			// selected false unless that object sets it.
			for (int i = 0; i < qb.length(); i++) {
				PriceOption item = new PriceOption();

				item.parseJson(qb.optJSONObject(i));

				this.priceOptions.add(item);
			}
		}

		if (json.has("notice")) {
			this.notices = new ArrayList<String>();

			JSONArray array = json.optJSONArray("notice");

			for (int i = 0; i < array.length(); i++) {
				// Each element is cast to String, so a number or object inside notice throws
				// ClassCastException.
				this.notices.add((String) array.opt(i));
			}

		}
	}

	public class PriceOption {
		public String time;

		public String price;

		public boolean selected;

		public String thdtPrice;

		public String ctthPrice;

		public PriceOption() {

		}

		public void parseJson(JSONObject json) throws JSONException,
				MalformedURLException, ParseException {

			if (json.has("ctth_price"))
				ctthPrice = json.optString("ctth_price");

			if (json.has("thdt_price"))
				thdtPrice = json.optString("thdt_price");

			if (json.has("time"))
				time = json.optString("time");

			if (json.has("price"))
				price = json.optString("price");

			// optBoolean gives false for a value that is not boolean-like, the same as when the
			// key is absent.
			if (json.has("selected"))
				selected = json.optBoolean("selected");
		}
	}

}
