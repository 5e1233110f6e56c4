/*
 * Turns a JSON object whose values are arrays of strings into named areas of spaces. initWithJson
 * stores each key's list in spacesM, which a TreeMap keeps sorted by key, and records the keys in
 * keyL in the order json.keys() yields them. It then rebuilds areas from keyL.
 */
package com.gartetia.taxi.core.entity;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CEStationSpaces implements Serializable{
	
	private static final long serialVersionUID = 1L;

	public TreeMap<String , ArrayList<String>> spacesM;

	public ArrayList<String> keyL;

	// The areas in keyL order, each with the spaces spacesM holds for it.
	public ArrayList<Area> areas;

	public static class Area implements Serializable {

		private static final long serialVersionUID = 1L;

		public String name;

		public ArrayList<String> spaces;
	}
	
	public CEStationSpaces(){
		
		spacesM = new TreeMap<String, ArrayList<String>>();
		
		keyL = new ArrayList<String>();

		areas = new ArrayList<Area>();
	}
	
	public void initWithJson(JSONObject json)
			/**///由JSONObject初始化
			throws JSONException, MalformedURLException, ParseException {
		
		// On an empty object all three collections stay empty, because areas is still cleared
		// below.
		Iterator sIt = json.keys();
		
		while (sIt.hasNext()) {
			
			String sName = (String) sIt.next();

			ArrayList<String> lineL = new ArrayList<String>();
			
			JSONArray enA = json.getJSONArray(sName);

			// Each element is cast to String, so a number or nested value in the array throws
			// ClassCastException.
			for (int j = 0; j < enA.length(); j++)
				lineL.add( (String) enA.get(j) );
			
			spacesM.put(sName,lineL);

			keyL.add(sName);
		}

		// Only areas is cleared; keyL is never cleared, so a second call appends its keys after
		// the earlier ones and areas is rebuilt from all of them.
		areas.clear();
		for (String key : keyL) {
			Area area = new Area();
			area.name = key;
			// The Area holds the same list object that spacesM maps, so a change through either
			// one shows in both.
			area.spaces = spacesM.get(key);
			areas.add(area);
		}
	}
	
}
