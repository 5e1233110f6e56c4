/*
 * Reads a calendar payload: three labels at the top level and, under a data object, week and month
 * arrays of key/value entries. parseJson sets each label only when its key exists. It builds a new
 * weekList or monthList only when data holds that array, so a list whose key is missing keeps its
 * previous value, which is null on a fresh instance. WeekEntry and MonthEntry parse the same
 * fields and are inner classes, so parseJson creates them through the enclosing instance.
 */
package com.gartetia.taxi.core.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日历对应的数据
 */
public class CalendarData {

	public String weekName;

	public String monthName;

	public String description;

	public List<WeekEntry> weekList;

	public List<MonthEntry> monthList;

	public void parseJson(JSONObject json) throws JSONException {

		if (json.has("week_name"))
			weekName = json.optString("week_name");

		if (json.has("month_name"))
			monthName = json.optString("month_name");

		if (json.has("desc"))
			description = json.optString("desc");

		if (json.has("data")) {

			JSONObject data = json.optJSONObject("data");

			if (data.has("week")) {
				// getJSONArray throws JSONException when week is present but is not an array, and
				// that exception leaves parseJson.
				JSONArray week = data.getJSONArray("week");
				weekList = new ArrayList<CalendarData.WeekEntry>();

				for (int i = 0; i < week.length(); i++) {
					WeekEntry item = new WeekEntry();

					item.parseJson(week.getJSONObject(i));

					weekList.add(item);
				}
			}

			if (data.has("month")) {
				JSONArray month = data.getJSONArray("month");
				// The list keeps the order of the month array; an array of two objects gives two
				// entries.
				monthList = new ArrayList<CalendarData.MonthEntry>();

				for (int i = 0; i < month.length(); i++) {
					MonthEntry item = new MonthEntry();

					item.parseJson(month.getJSONObject(i));

					monthList.add(item);
				}
			}

		}
	}

	public class WeekEntry {

		/**
		 * Starts true and stays true unless the entry carries k1_ok; optBoolean gives false for a
		 * value that is neither a boolean nor a "true"/"false" string.
		 */
		public boolean key1Ok = true;

		public String key1;

		public String value1;

		public String key2;

		public String value2;

		public void parseJson(JSONObject json) {
			if (json.has("k1_ok")) {
				key1Ok = json.optBoolean("k1_ok");
			}

			if (json.has("k1"))
				key1 = json.optString("k1");

			if (json.has("v1"))
				value1 = json.optString("v1");

			if (json.has("k2"))
				key2 = json.optString("k2");

			if (json.has("v2"))
				value2 = json.optString("v2");
		}
	}

	public class MonthEntry {

		public boolean key1Ok = true;

		public String key1;

		public String value1;

		public String key2;

		public String value2;

		public void parseJson(JSONObject json) {
			if (json.has("k1_ok")) {
				key1Ok = json.optBoolean("k1_ok");
			}

			if (json.has("k1"))
				key1 = json.optString("k1");

			if (json.has("v1"))
				value1 = json.optString("v1");

			if (json.has("k2"))
				key2 = json.optString("k2");

			if (json.has("v2"))
				value2 = json.optString("v2");
		}
	}

}
