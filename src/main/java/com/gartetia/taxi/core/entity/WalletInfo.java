/*
 * Holds wallet amounts, texts and money logs, parsed from two JSON shapes. parseDetail expects
 * order_logs as an object of day keys, each mapping to an array, and reads it through parseArrays
 * and MoneyLog.parseWithDay. parseSummary expects order_logs as a flat array and reads it through
 * MoneyLog.parseJson. Both read the scalar fields first, so a bad number throws before any list is
 * touched. MoneyLog and TypeItem are inner classes created inside these parsers.
 */
package com.gartetia.taxi.core.entity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletInfo {

	public String num;

	public double tixians;

	public double tixianMoney;

	public String note;

	public double balance;

	public double tgMoney;

	public String jzr;

	public String rules;

	public String guangkong;

	public String url;

	public String koufen;

	public String djfText;

	public List<MoneyLog> orderLogs;

	public List<TypeItem> typeArr;

	/**
	 * Builds orderLogs and typeArr for parseDetail. Each present key replaces its list with a new
	 * one, and the logs of all days are flattened into one list in the order keys() yields the
	 * days.
	 */
	private void parseArrays(JSONObject json) throws JSONException {

		try {
			if (json.has("order_logs")) {
				orderLogs = new ArrayList<WalletInfo.MoneyLog>();

				JSONArray emptyLogs = json.optJSONArray("order_logs");
				// An empty order_logs array is treated as an empty object and gives an empty list;
				// any other value that is not an object makes getJSONObject throw.
				JSONObject p1 = (emptyLogs != null && emptyLogs.length() == 0) ? new JSONObject()
						: json.getJSONObject("order_logs");

				Iterator<String> dayKey = p1.keys();

				while (dayKey.hasNext()) {
					List<MoneyLog> dayLog = new ArrayList<WalletInfo.MoneyLog>();
					String day = dayKey.next().toString();

					JSONArray j = (JSONArray) p1.getJSONArray(day);

					for (int i = 0; i < j.length(); i++) {
						MoneyLog item = new MoneyLog();
						// Example: {"d1":[a,b],"d2":[c]} gives three logs, with a and b stamped d1
						// and c stamped d2.
						item.parseWithDay(j.getJSONObject(i), day);

						orderLogs.add(item);
					}
				}
			}

			if (json.has("type_arr")) {
				typeArr = new ArrayList<WalletInfo.TypeItem>();
				JSONArray j = (JSONArray) json.getJSONArray("type_arr");

				for (int i = 0; i < j.length(); i++) {
					TypeItem item = new TypeItem();

					item.parseJson(j.getJSONObject(i));

					typeArr.add(item);
				}
			}
		} catch (Exception e) {
			// Every exception, including cast errors, leaves as a JSONException whose message is
			// the original exception's toString text; lists already filled keep their items.
			throw new JSONException(String.valueOf(e));
		}
	}

	/**
	 * getDouble throws JSONException for a present value that is not numeric, which exits the
	 * method before parseArrays runs.
	 */
	public void parseDetail(JSONObject json) throws JSONException {

		if (json.has("tg_money"))
			tgMoney = json.getDouble("tg_money");

		if (json.has("balance"))
			balance = json.getDouble("balance");

		if (json.has("tixians"))
			tixians = json.getDouble("tixians");

		if (json.has("tixian_money"))
			tixianMoney = json.getDouble("tixian_money");

		if (json.has("num"))
			num = json.getString("num");

		if (json.has("note"))
			note = json.getString("note");
		if (json.has("rules"))
			this.rules = json.optString("rules");
		if (json.has("url"))
			this.url = json.optString("url");

		parseArrays(json);
	}

	/**
	 * Reads the summary shape, which adds texts such as djf (stored in djfText) and koufen, and
	 * takes order_logs as a plain array without day keys.
	 */
	public void parseSummary(JSONObject json) throws JSONException {
		if (json.has("guangkong"))
			this.guangkong = json.optString("guangkong");
		if (json.has("rules"))
			this.rules = json.optString("rules");
		if (json.has("url"))
			this.url = json.optString("url");
		if (json.has("jzr"))
			this.jzr = json.optString("jzr");
		if (json.has("djf"))
			this.djfText = json.optString("djf");
		if (json.has("koufen"))
			this.koufen = json.optString("koufen");

		if (json.has("tg_money"))
			tgMoney = json.getDouble("tg_money");

		if (json.has("balance"))
			balance = json.getDouble("balance");

		if (json.has("tixians"))
			tixians = json.getDouble("tixians");

		if (json.has("tixian_money"))
			tixianMoney = json.getDouble("tixian_money");

		if (json.has("num"))
			num = json.getString("num");

		if (json.has("note"))
			note = json.getString("note");

		// Exceptions in this block are caught and discarded, so a bad entry leaves orderLogs or
		// typeArr holding the items parsed before it, and the method returns normally.
		try {

			if (json.has("order_logs")) {
				orderLogs = new ArrayList<WalletInfo.MoneyLog>();

				JSONArray j = (JSONArray) json.getJSONArray("order_logs");

				for (int i = 0; i < j.length(); i++) {
					MoneyLog item = new MoneyLog();

					item.parseJson(j.getJSONObject(i));

					orderLogs.add(item);
				}
			}

			if (json.has("type_arr")) {
				typeArr = new ArrayList<WalletInfo.TypeItem>();
				JSONArray j = (JSONArray) json.getJSONArray("type_arr");

				for (int i = 0; i < j.length(); i++) {
					TypeItem item = new TypeItem();

					item.parseJson(j.getJSONObject(i));

					typeArr.add(item);
				}
			}
		} catch (Exception e) {

		}

	}

	public class MoneyLog {

		public double lastMoney;

		public String lastMoneyStr;

		public String type;

		public String changeMoney;

		public String createTime;

		public String day;

		public void parseJson(JSONObject json) throws JSONException {

			if (json.has("last_money"))
				lastMoney = json.optDouble("last_money");

			if (json.has("type"))
				type = json.getString("type");

			if (json.has("change_money"))
				changeMoney = json.getString("change_money");

			if (json.has("create_time"))
				createTime = json.getString("create_time");
		}

		/**
		 * Like parseJson, but also reads last_moneyS into lastMoneyStr and stamps the given day;
		 * logs built by parseJson keep day and lastMoneyStr null.
		 */
		public void parseWithDay(JSONObject json, String day)
				throws JSONException {

			if (json.has("last_moneyS"))
				lastMoneyStr = json.getString("last_moneyS");

			if (json.has("last_money"))
				lastMoney = json.optDouble("last_money");

			if (json.has("type"))
				type = json.getString("type");

			if (json.has("change_money"))
				changeMoney = json.getString("change_money");

			if (json.has("create_time"))
				createTime = json.getString("create_time");

			this.day = day;
		}

	}

	public class TypeItem {

		public String type;

		public String typeName;

		public void parseJson(JSONObject json) throws JSONException {
			if (json.has("type"))
				type = json.getString("type");

			if (json.has("type_name"))
				typeName = json.getString("type_name");

		}
	}
}
