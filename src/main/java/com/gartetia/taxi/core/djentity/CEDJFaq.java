/*
 * Parses one FAQ entry, with its id, title and content, from JSON.
 */
package com.gartetia.taxi.core.djentity;

import java.net.MalformedURLException;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the "user_faq" reply's "faq" list: a question and its answer.
 */
public class CEDJFaq extends CEDJBase {

    private static final long serialVersionUID = 1L;

    public String mId;
    public String mTitle;
    public String mContent;

    public CEDJFaq() {
        mId = "";
        mTitle = "";
        mContent = "";
    }

    public void initWithJson(JSONObject obj)
            throws JSONException, MalformedURLException, ParseException
    {
        // optString yields an empty string for an absent key, so a missing field is cleared rather
        // than kept from an earlier parse.
        mId = obj.optString("id");
        mTitle = obj.optString("title");
        mContent = obj.optString("content");
    }
}
