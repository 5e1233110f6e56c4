/*
 * Holds title, url and tip text from JSON; a field is set only when its key exists and otherwise
 * stays null on a fresh object.
 */
package com.gartetia.taxi.core.djentity;

import org.json.JSONObject;

public class TipLink {
    public String title;
    public String url;
    public String tip;

    public void initWithJson(JSONObject json) {
        if (json.has("title")) {
            title = json.optString("title");
        }

        if (json.has("url")) {
            url = json.optString("url");
        }

        if (json.has("tip")) {
            tip = json.optString("tip");
        }
    }
}
