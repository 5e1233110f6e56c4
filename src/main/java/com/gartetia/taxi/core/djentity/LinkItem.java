/*
 * Holds a title, url and color read from JSON; each is set only when its key exists, so absent
 * keys leave null on a fresh object.
 */
package com.gartetia.taxi.core.djentity;

import org.json.JSONObject;

public class LinkItem {
    public String title;
    public String url;
    public String color;

    public void initWithJson(JSONObject json) {
        if (json.has("title")) {
            title = json.optString("title");
        }

        if (json.has("url")) {
            url = json.optString("url");
        }

        if (json.has("color")) {
            color = json.optString("color");
        }
    }
}
