/*
 * Holds invite texts and one integer from JSON; the three strings change only when their keys
 * exist, while invite_fanl is overwritten on every call.
 */
package com.gartetia.taxi.core.djentity;

import java.net.MalformedURLException;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class CEDJText extends CEDJBase {
    private static final long serialVersionUID = 2L;

    public String mTextID = null;
    public String mInviteText = null;
    public String mInviteTextWeibo = null;
    public int invite_fanl = 0;

    public CEDJText() {
        mTextID = "";
        mInviteText = "";
        mInviteTextWeibo = "";
    }

    @Override
    public void initWithJson(JSONObject json) throws JSONException, MalformedURLException, ParseException {
        if (json.has("textid")) {
            mTextID = json.getString("textid");
        }
        if (json.has("invite_text")) {
            mInviteText = json.getString("invite_text");
        }
        if (json.has("invite_text_weibo")) {
            mInviteTextWeibo = json.getString("invite_text_weibo");
        }
        // Reads key "invite_fanli" into invite_fanl; with no has guard, a missing or non-numeric
        // value sets it to 0 instead of keeping an earlier value.
        invite_fanl = json.optInt("invite_fanli");
    }
}
