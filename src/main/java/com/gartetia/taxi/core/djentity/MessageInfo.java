/*
 * Holds one message's fields as raw text read from JSON, mapping snake_case keys such as
 * "create_time" and "city_ids" onto camelCase fields. Each field is set only when its key exists,
 * so it stays null on a fresh object or keeps an earlier value on a repeated call.
 */
package com.gartetia.taxi.core.djentity;

import org.json.JSONObject;

public class MessageInfo {
    public String id;
    public String cate;
    public String attr;
    public String title;
    public String content;
    public String createTime;
    public String cityIds;
    public String color;
    public String beginTime;
    public String endTime;
    public String image;
    public String top;
    public String mobile;
    public String isRead;

    /**
     * No field is parsed: times, the top and isRead values and the city id list stay as the
     * response's text, and the lowercase key "isread" fills isRead, so any conversion is left to
     * callers.
     */
    public void initWithJson(JSONObject json) {
        if (json.has("isread")) {
            isRead = json.optString("isread");
        }

        if (json.has("id")) {
            id = json.optString("id");
        }

        if (json.has("cate")) {
            cate = json.optString("cate");
        }

        if (json.has("attr")) {
            attr = json.optString("attr");
        }

        if (json.has("content")) {
            content = json.optString("content");
        }

        if (json.has("create_time")) {
            createTime = json.optString("create_time");
        }
        if (json.has("title")) {
            title = json.optString("title");
        }

        if (json.has("city_ids")) {
            cityIds = json.optString("city_ids");
        }
        if (json.has("color")) {
            color = json.optString("color");
        }
        if (json.has("begin_time")) {
            beginTime = json.optString("begin_time");
        }
        if (json.has("end_time")) {
            endTime = json.optString("end_time");
        }
        if (json.has("image")) {
            image = json.optString("image");
        }
        if (json.has("top")) {
            top = json.optString("top");
        }
        if (json.has("mobile")) {
            mobile = json.optString("mobile");
        }
    }
}
