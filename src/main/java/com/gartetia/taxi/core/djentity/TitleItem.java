/*
 * Holds id, title, color and creation time as text from JSON, with "create_time" filling
 * createTime. A field is set only when its key exists, so absent keys leave it unchanged.
 */
package com.gartetia.taxi.core.djentity;

import org.json.JSONObject;

public class TitleItem {
    public String id;
    public String title;
    public String color;
    public String createTime;

    public void initWithJson(JSONObject json) {
        if (json.has("id")) {
            id = json.optString("id");
        }

        if (json.has("title")) {
            title = json.optString("title");
        }

        if (json.has("color")) {
            color = json.optString("color");
        }

        if (json.has("create_time")) {
            createTime = json.optString("create_time");
        }
    }


}
